/*
 * Base scene-graph node: a tree of nodes with local position, scale, size and rotation, where size
 * multiplies the node's own world size and the positions and sizes of its descendants, while scale
 * affects only the node itself. Getters return copies; setters store the passed vector and mark
 * the node dirty. update clears dirty and recurses into the children.
 */
package com.pelsaza.matching.scene;

import java.util.ArrayList;

public class SceneNode {
    public boolean dirty = true;
    public boolean visible = true;
    private SceneNode parent = null;
    private ArrayList<SceneNode> children = new ArrayList<SceneNode>();
    private Vector2 position = new Vector2(0.0, 0.0);
    private Vector2 scale = new Vector2(0.1, 0.1);
    private double rotation = 0.0;
    private Vector2 size = new Vector2(1.0, 1.0);

    public void setParent(SceneNode parent) {
        dirty = true;
        SceneNode p = this.parent;
        // Leaving the old parent first keeps a node in at most one children list, and passing null
        // makes it a root.
        if (p != null) p.children.remove(this);
        this.parent = parent;
        if (parent != null) parent.children.add(this);
    }

    public void update(double deltaTime) {
        dirty = false;
        // Children are iterated from a copy, so a child may reparent itself or others during
        // update without disturbing the loop.
        SceneNode[] childrenCopy = new SceneNode[children.size()];
        childrenCopy = children.toArray(childrenCopy);
        for (SceneNode node : childrenCopy) {
            node.update(deltaTime);
        }
    }

    public Vector2 getPosition() {
        return new Vector2(this.position.x, this.position.y);
    }

    public Vector2 getSize() {
        return new Vector2(this.size.x, this.size.y);
    }

    public Vector2 getScale() {
        return new Vector2(this.scale.x, this.scale.y);
    }

    public Vector2 getWorldPosition() {
        Vector2 rslt = new Vector2(0, 0);
        SceneNode current = this;

        // Each ancestor's size scales everything summed so far: a child at 0.5 under a parent of
        // size 2 placed at 1 gives 0.5*2 + 1 = 2.
        while (current != null) {
            rslt.x += current.position.x;
            rslt.y += current.position.y;
            if (current.parent != null) {
                rslt.x *= current.parent.size.x;
                rslt.y *= current.parent.size.y;
            }
            current = current.parent;
        }
        return rslt;
    }

    public Vector2 getWorldScale() {
        Vector2 rslt = new Vector2(size.x, size.y);
        SceneNode current = parent;

        while (current != null) {
            rslt.x *= current.size.x;
            rslt.y *= current.size.y;
            current = current.parent;
        }
        return rslt;
    }

    public Vector2 getWorldSize() {
        Vector2 worldscale = getWorldScale();
        return new Vector2(scale.x*worldscale.x, scale.y*worldscale.y);
    }

    public SceneNode getParent() {
        return parent;
    }

    public void setSize(Vector2 size) {
        dirty = true;
        // Stores the reference, so later changes to the passed vector take effect without marking
        // the node dirty.
        this.size = size;
    }

    public void setScale(Vector2 scale) {
        dirty = true;
        this.scale = scale;
    }

    public void setPosition(Vector2 position) {
        dirty = true;
        this.position = position;
    }

    public double getRotation() {
        return rotation;
    }

    public void setRotation(double rotation) {
        dirty = true;
        this.rotation = rotation;
    }

    public void setVisible(boolean b) {
        visible = b;
    }
}
