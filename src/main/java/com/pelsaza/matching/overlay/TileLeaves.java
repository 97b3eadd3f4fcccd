/*
 * Builds the screen backdrop: a full-screen background image plus four leaf images placed at the
 * corners, all parented to this node. This node's scale is set to the screen size, and the
 * children are laid out in that same unit around the centre, with the top leaves at positive y.
 */
package com.pelsaza.matching.overlay;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelsaza.matching.GameContext;
import com.pelsaza.matching.scene.ImageNode;
import com.pelsaza.matching.scene.SceneNode;
import com.pelsaza.matching.scene.Vector2;

public class TileLeaves extends SceneNode{
    public void addLeaves(GameContext game) {
        SceneNode leaves = this;
        leaves.setScale(game.scaler.getScreenSize());

        ViewGroup layer = game.scaler.getContainer();

        ImageNode bg;
        bg = new ImageNode(game, "bg", layer);
        bg.image.setScaleType(ImageView.ScaleType.FIT_XY);
        bg.setPosition(new Vector2(0.0,0.0));
        // Scale does not pass to children (only size does), so the background copies the parent's
        // scale to fill the screen.
        bg.setScale(leaves.getScale());
        // Z -10 keeps the background behind the leaves at -9.
        bg.image.setZ(-10);
        bg.setParent(leaves);

        ImageNode leafTopLeft;

        leafTopLeft = new ImageNode(game, "leaf_t_l", layer);
        leafTopLeft.image.setScaleType(ImageView.ScaleType.FIT_XY);
        leafTopLeft.setScale(new Vector2(1.5,1.5));
        // Going half the screen out from the centre and back by half the leaf puts the leaf's
        // edges on the screen's edges; with a width of 10 and a leaf scale of 1.5, x = -5 + 0.75 =
        // -4.25, so the leaf spans -5 to -3.5.
        leafTopLeft.setPosition(new Vector2(-0.5*leaves.getScale().x+0.5*leafTopLeft.getScale().x, 0.5*leaves.getScale().y-0.5*leafTopLeft.getScale().y));
        leafTopLeft.image.setZ(-9);
        leafTopLeft.setParent(leaves);

        ImageNode leafTopRight;

        leafTopRight = new ImageNode(game, "leaf_t_r", layer);
        leafTopRight.image.setScaleType(ImageView.ScaleType.FIT_XY);
        leafTopRight.setScale(new Vector2(1.5,1.5));
        leafTopRight.setPosition(new Vector2(0.5*leaves.getScale().x-0.5*leafTopRight.getScale().x, 0.5*leaves.getScale().y-0.5*leafTopRight.getScale().y));
        leafTopRight.image.setZ(-9);
        leafTopRight.setParent(leaves);

        ImageNode leafBottomRight;

        leafBottomRight = new ImageNode(game, "leaf_b_r", layer);
        leafBottomRight.image.setScaleType(ImageView.ScaleType.FIT_XY);
        leafBottomRight.setScale(new Vector2(1.0,1.0));
        leafBottomRight.setPosition(new Vector2(0.5*leaves.getScale().x-0.5*leafBottomRight.getScale().x, -0.5*leaves.getScale().y+0.5*leafBottomRight.getScale().y));
        leafBottomRight.image.setZ(-9);
        leafBottomRight.setParent(leaves);

        ImageNode leafBottomLeft;

        leafBottomLeft = new ImageNode(game, "leaf_b_l", layer);
        leafBottomLeft.image.setScaleType(ImageView.ScaleType.FIT_XY);
        leafBottomLeft.setScale(new Vector2(1.0,1.0));
        leafBottomLeft.setPosition(new Vector2(-0.5*leaves.getScale().x+0.5*leafBottomLeft.getScale().x, -0.5*leaves.getScale().y+0.5*leafBottomLeft.getScale().y));
        leafBottomLeft.image.setZ(-9);
        leafBottomLeft.setParent(leaves);
    }
}
