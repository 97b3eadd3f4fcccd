/*
 * Predicate that decides whether a given Tile is accepted.
 */
package com.pelsaza.matching.overlay;

public interface SpriteFilter {
    boolean accept(Tile t);
}
