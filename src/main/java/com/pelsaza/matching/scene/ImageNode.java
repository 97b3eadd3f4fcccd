/*
 * Mirrors a scene node onto an Android ImageView. Each update turns world position and size into
 * pixels through the scaler, pushes them to the view only when the whole-pixel values change, then
 * updates the children.
 */
package com.pelsaza.matching.scene;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelsaza.matching.GameContext;

public class ImageNode extends SceneNode {
    public ImageView image;

    private GameContext game;

    public ImageNode(GameContext gameContext, String assetID, ViewGroup parentView) {

        game = gameContext;
        dirty = true;
        image = game.resources.createImageView(assetID);
        // The view joins the given parent view at once, but its position and size are set only by
        // the first update.
        parentView.addView(image);
    }

    public void setImage(String assetID) {
        try {
            // Any failure is logged under the engine tag, and the current bitmap stays.
            image.setImageBitmap(game.resources.getBitmap(assetID));
        }
        catch(Exception e) {
            Log.e("engine", "id "+assetID+" exception: "+e.getMessage());
        }
    }

    @Override
    public void update(double deltaTime) {
        float newWidth = (int)game.scaler.scaleValue(getWorldSize().x);
        float newHeight = (int)game.scaler.scaleValue(getWorldSize().y);
        // View X and Y are the top-left corner, so half the pixel size is taken off the centre; a
        // centre at 100 px with a width of 40 gives 80.
        float newX = (float)game.scaler.xToScreen(getWorldPosition().x) - 0.5f*newWidth;
        float newY = (float)game.scaler.yToScreen(getWorldPosition().y) - 0.5f*newHeight;
        if((int)newX != (int)image.getX() || (int)newY != (int)image.getY()) {
            image.setX(newX);
            image.setY(newY);
        }

        if(Math.abs(super.getRotation()-image.getRotation()) > 0.001) {
            image.setRotation((float)getRotation());
        }

        if((int)newWidth != image.getLayoutParams().width || (int)newHeight != image.getLayoutParams().height) {
            image.getLayoutParams().width = (int)newWidth;
            image.getLayoutParams().height = (int)newHeight;
            image.requestLayout();
        }

        super.update(deltaTime);
    }

    @Override
    public void setVisible(boolean b) {
        if(b)
            image.setVisibility(View.VISIBLE);
        else
            image.setVisibility(View.INVISIBLE);
        super.setVisible(b);
    }
}
