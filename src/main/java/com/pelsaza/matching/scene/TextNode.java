/*
 * Shows outlined text as a scene node by keeping a white label and four black copies in one parent
 * view, sharing font, text, autosizing and visibility. Each update turns the node's world position
 * and size into whole pixels through the scaler and applies them to all five views, with each step
 * running only when the pixel values change.
 */
package com.pelsaza.matching.scene;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.pelsaza.matching.GameContext;

public class TextNode extends SceneNode {
    public TextView label;

    private GameContext game;
    // black copies offset diagonally behind the label form its outline
    private TextView shadowTopLeft, shadowTopRight, shadowBottomLeft, shadowBottomRight;

    public TextNode(GameContext gameContext, ViewGroup parentView) {
        game = gameContext;

        label = new TextView(game.activity);
        label.setTextColor(Color.WHITE);

        // The font is read from the app's assets once and shared by all five views.
        Typeface myTypeface = Typeface.createFromAsset(game.activity.getAssets(), "font.ttf");
        label.setTypeface(myTypeface);
        label.setGravity(Gravity.CENTER);

        // Text is autosized uniformly to fill the view, from 1 to 1000 in steps of 1; the last
        // argument picks the unit (1 is TypedValue.COMPLEX_UNIT_DIP).
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(label,1, 1000, 1, 1);
        // The label is added before its copies, so at equal Z the copies would draw over it; the
        // translationZ set in update is what puts them behind.
        parentView.addView(label);

        shadowTopLeft = new TextView(game.activity);
        shadowTopLeft.setTextColor(Color.BLACK);
        shadowTopLeft.setTypeface(myTypeface);
        shadowTopLeft.setGravity(Gravity.CENTER);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(shadowTopLeft,1, 1000, 1, 1);
        parentView.addView(shadowTopLeft);

        shadowTopRight = new TextView(game.activity);
        shadowTopRight.setTextColor(Color.BLACK);
        shadowTopRight.setTypeface(myTypeface);
        shadowTopRight.setGravity(Gravity.CENTER);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(shadowTopRight,1, 1000, 1, 1);
        parentView.addView(shadowTopRight);

        shadowBottomLeft = new TextView(game.activity);
        shadowBottomLeft.setTextColor(Color.BLACK);
        shadowBottomLeft.setTypeface(myTypeface);
        shadowBottomLeft.setGravity(Gravity.CENTER);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(shadowBottomLeft,1, 1000, 1, 1);
        parentView.addView(shadowBottomLeft);

        shadowBottomRight = new TextView(game.activity);
        shadowBottomRight.setTextColor(Color.BLACK);
        shadowBottomRight.setTypeface(myTypeface);
        shadowBottomRight.setGravity(Gravity.CENTER);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(shadowBottomRight,1, 1000, 1, 1);
        parentView.addView(shadowBottomRight);
    }

    public void setText(String text) {
        // All five views get the same text, so the outline keeps the shape of the label's glyphs.
        label.setText(text);

        shadowTopLeft.setText(text);
        shadowTopRight.setText(text);

        shadowBottomLeft.setText(text);
        shadowBottomRight.setText(text);
    }

    @Override
    public void update(double deltaTime) {
        // Width and height are truncated to whole pixels before the top-left corner is worked out.
        float newWidth = (int)game.scaler.scaleValue(getWorldSize().x);
        float newHeight = (int)game.scaler.scaleValue(getWorldSize().y);
        float newX = (float)game.scaler.xToScreen(getWorldPosition().x) - 0.5f*newWidth;
        float newY = (float)game.scaler.yToScreen(getWorldPosition().y) - 0.5f*newHeight;

        // Only a whole-pixel move repositions the views, and the copies' lower Z is set only here,
        // so until the label first moves to a new pixel the copies keep whatever Z they had.
        if((int)newX != (int)label.getX() || (int)newY != (int)label.getY()) {
            label.setX(newX);
            label.setY(newY);

            // The offsets are 2 pixels on each axis; with the label at (80, 40) the copies sit at
            // (78, 38), (82, 38), (78, 42) and (82, 42).
            shadowTopLeft.setX(newX-2);
            shadowTopLeft.setY(newY-2);
            // The copies go one step below the label's current translationZ, so raising the
            // label's Z later leaves them at their old Z until the next move.
            shadowTopLeft.setTranslationZ(label.getTranslationZ() -1);

            shadowTopRight.setX(newX+2);
            shadowTopRight.setY(newY-2);
            shadowTopRight.setTranslationZ(label.getTranslationZ() -1);

            shadowBottomLeft.setX(newX-2);
            shadowBottomLeft.setY(newY+2);
            shadowBottomLeft.setTranslationZ(label.getTranslationZ() -1);

            shadowBottomRight.setX(newX+2);
            shadowBottomRight.setY(newY+2);
            shadowBottomRight.setTranslationZ(label.getTranslationZ() -1);
        }

        // Every copy takes the label's pixel size, so their autosized text matches the label's.
        if((int)newWidth != label.getLayoutParams().width || (int)newHeight != label.getLayoutParams().height) {
            label.getLayoutParams().width = (int)newWidth;
            label.getLayoutParams().height = (int)newHeight;
            label.requestLayout();

            shadowTopLeft.getLayoutParams().width = (int)newWidth;
            shadowTopLeft.getLayoutParams().height = (int)newHeight;
            shadowTopLeft.requestLayout();

            shadowTopRight.getLayoutParams().width = (int)newWidth;
            shadowTopRight.getLayoutParams().height = (int)newHeight;
            shadowTopRight.requestLayout();

            shadowBottomLeft.getLayoutParams().width = (int)newWidth;
            shadowBottomLeft.getLayoutParams().height = (int)newHeight;
            shadowBottomLeft.requestLayout();

            shadowBottomRight.getLayoutParams().width = (int)newWidth;
            shadowBottomRight.getLayoutParams().height = (int)newHeight;
            shadowBottomRight.requestLayout();
        }

        if((int)newX != (int)label.getX() || (int)newY != (int)label.getY()) {
            label.setX(newX);
            label.setY(newY);

            shadowTopLeft.setX(newX-2);
            shadowTopLeft.setY(newY-2);
            shadowTopLeft.setTranslationZ(label.getTranslationZ() -1);

            shadowTopRight.setX(newX+2);
            shadowTopRight.setY(newY-2);
            shadowTopRight.setTranslationZ(label.getTranslationZ() -1);

            shadowBottomLeft.setX(newX-2);
            shadowBottomLeft.setY(newY+2);
            shadowBottomLeft.setTranslationZ(label.getTranslationZ() -1);

            shadowBottomRight.setX(newX+2);
            shadowBottomRight.setY(newY+2);
            shadowBottomRight.setTranslationZ(label.getTranslationZ() -1);
        }

        super.update(deltaTime);
    }

    @Override
    public void setVisible(boolean b) {
        // INVISIBLE hides all five views but keeps their layout slots.
        if(b) {
            label.setVisibility(View.VISIBLE);
            shadowTopLeft.setVisibility(View.VISIBLE);
            shadowTopRight.setVisibility(View.VISIBLE);
            shadowBottomLeft.setVisibility(View.VISIBLE);
            shadowBottomRight.setVisibility(View.VISIBLE);
        }
        else {
            label.setVisibility(View.INVISIBLE);
            shadowTopLeft.setVisibility(View.INVISIBLE);
            shadowTopRight.setVisibility(View.INVISIBLE);
            shadowBottomLeft.setVisibility(View.INVISIBLE);
            shadowBottomRight.setVisibility(View.INVISIBLE);
        }
        super.setVisible(b);
    }
}
