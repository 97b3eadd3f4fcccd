/*
 * Links tile nodes into a directed graph in which a node counts as free once its successors list
 * is empty, and detach unlinks a node from both sides of its neighbours' lists. collectSorted
 * walks from a set of start nodes along successor links, gathers the nodes whose tile the filter
 * accepts, and sorts the result by level and then by y.
 */
package com.pelsaza.matching.overlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TileGraphNode {
    public ArrayList<TileGraphNode> predecessors = new ArrayList<TileGraphNode>();
    public ArrayList<TileGraphNode> successors = new ArrayList<TileGraphNode>();
    public static short serialCounter = 0;
    /**
     * The static short counter wraps to negative serials after 32767 nodes.
     */
    public int serial = ++serialCounter;

    public Tile tile;

    public double x,y;
    public int level;
    public int order;

    public static void collectSorted(
            ArrayList<TileGraphNode> boundaryNodes,
            ArrayList<TileGraphNode> sorted,
            SpriteFilter filter) {

        ArrayList<TileGraphNode> rlst = new ArrayList<TileGraphNode>();

        for(int i = 0; i < boundaryNodes.size(); i++) {

            if(filter.accept(boundaryNodes.get(i).tile))
                if(!sorted.contains(boundaryNodes.get(i)))
                    sorted.add(boundaryNodes.get(i));

            for(int q = 0; q < boundaryNodes.get(i).successors.size(); q++) {
                if(!rlst.contains(boundaryNodes.get(i).successors.get(q)))
                    rlst.add(boundaryNodes.get(i).successors.get(q));
            }
        }
        // Each pass builds the next layer of successors, deduplicated only within that layer,
        // while sorted.contains keeps each node once overall. Recursion stops at an empty layer,
        // so successor links must not form a cycle, and only the deepest call sorts. The order is
        // lower level first, then larger y first.
        if(rlst.size()>0)
            collectSorted(rlst, sorted, filter);
        else
            Collections.sort(sorted, new Comparator<TileGraphNode>() {
                @Override
                public int compare(TileGraphNode a, TileGraphNode b) {
                    if(a.level > b.level) return 1;
                    if(a.level < b.level) return -1;

                    if(a.y < b.y) return 1;
                    if(a.y > b.y) return -1;

                    return 0;
                }
            });
    }

    public boolean isFree() {
        return successors.size()==0;
    }

    public void detach() {
        for(int i = 0; i < predecessors.size(); i++)
            predecessors.get(i).successors.remove(this);
        for(int i = 0; i < successors.size(); i++)
            successors.get(i).predecessors.remove(this);
    }
}
