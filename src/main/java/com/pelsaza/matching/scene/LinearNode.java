/*
 * Wraps a LinearLayout as a scene node, keeping its pixel position, size and rotation in step with
 * the node on each update. It hides the layout with INVISIBLE, which keeps its layout slot.
 */
package com.pelsaza.matching.scene;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelsaza.matching.GameContext;

public class LinearNode extends SceneNode {
    public LinearLayout layout;

    private GameContext game;

    public LinearNode(GameContext gameContext, ViewGroup parentView) {
        game = gameContext;

        dirty = true;
        layout = new LinearLayout(game.activity);
        parentView.addView(layout);
    }

    @Override
    public void setVisible(boolean b) {
        if(b)
            layout.setVisibility(View.VISIBLE);
        else
            layout.setVisibility(View.INVISIBLE);
        super.setVisible(b);
    }

    @Override
    public void update(double deltaTime) {
        float newWidth = (int)game.scaler.scaleValue(getWorldSize().x);
        float newHeight = (int)game.scaler.scaleValue(getWorldSize().y);
        float newX = (float)game.scaler.xToScreen(getWorldPosition().x) - 0.5f*newWidth;
        float newY = (float)game.scaler.yToScreen(getWorldPosition().y) - 0.5f*newHeight;
        if((int)newX != (int)layout.getX() || (int)newY != (int)layout.getY()) {
            layout.setX(newX);
            layout.setY(newY);
        }

        // Rotation is compared in whole degrees, so a change from 10.2 to 10.8 is not pushed,
        // while a change from 10.8 to 11.1 is.
        if((int)super.getRotation() != (int)layout.getRotation()) {
            layout.setRotation((float)getRotation());
        }

        // Layout params change only on a whole-pixel size change, which avoids a layout pass on
        // every frame.
        if((int)newWidth != layout.getLayoutParams().width || (int)newHeight != layout.getLayoutParams().height) {
            layout.getLayoutParams().width = (int)newWidth;
            layout.getLayoutParams().height = (int)newHeight;
            layout.requestLayout();
        }

        super.update(deltaTime);
    }
}
