/*
 * Pairs an ad unit id with the priority that orders it.
 */
package com.pelsaza.matching;

public class AdUnit {
    public String id;
    public int priority;

    public AdUnit(String id, int priority, int networkid) {
        this.id = id;
        this.priority = priority;
    }
}
