/*
 * Builds a fixed rate-us popup: a background sized from the screen, an exit button that closes the
 * popup, a title, a message, and a green button with its own label. All of these are added to the
 * scaler's container and to children2, and positioned relative to the panel. Elements above the
 * background get a higher Z.
 */
package com.pelsaza.matching.popup;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelsaza.matching.GameContext;
import com.pelsaza.matching.scene.ImageNode;
import com.pelsaza.matching.scene.TextNode;
import com.pelsaza.matching.scene.Vector2;

public class RateUsPanel extends BasePopup {

    /**
     * The view that every child image and label of this popup is added to.
     */
    ViewGroup container;

    public RateUsPanel(final GameContext context) {
        super(context);
        container = context.scaler.getContainer();

        // Popup background
        double diff = Math.min(context.scaler.getScreenSize().x*0.9, context.scaler.getScreenSize().y*0.5);
        double scale = 0.75;
        Vector2 size = new Vector2(diff*scale, diff*scale);
        setScale(size);
        // scale comes to 1.2 × diff (4/3 × 0.9), so button sizes follow the screen. With diff 960,
        // scale is 1152 and the exit button is 115.2 square.
        scale = diff * 1.3333333333333333333333;
        scale *= 0.9;

        ImageNode back = new ImageNode(context, "popup", container);
        back.image.setScaleType(ImageView.ScaleType.FIT_XY);
        back.setPosition(new Vector2(0,0));
        // The background takes the panel's own scale, so it always fills the panel.
        back.setScale(getScale());
        back.image.setZ(context.renderer.baseZ);
        back.setParent(this);
        children2.add(back);

        // exit button
        ImageNode exit = new ImageNode(context, "btn_exit", container);
        exit.image.setScaleType(ImageView.ScaleType.FIT_XY);
        exit.setScale(new Vector2(scale * 0.1, scale * 0.1));
        // The exit button's centre is 0.53 of the panel width out, less half its own size. With
        // size 720 and exit 115.2: x = 381.6 − 57.6 = 324, y = 360 − 57.6 = 302.4.
        exit.setPosition(new Vector2(size.x*0.53 - exit.getScale().x*0.5, size.y*0.5 - exit.getScale().y*0.5));
        exit.image.setTranslationZ(context.renderer.baseZ+1);
        exit.setParent(this);
        exit.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        children2.add(exit);

        TextNode title = new TextNode(context, container);
        title.setParent(this);
        title.setScale(new Vector2(size.x*0.6, size.x*0.12));
        title.setPosition(new Vector2(0,size.y*0.43));
        title.setText("Rate Us");
        title.label.setTranslationZ(context.renderer.baseZ+1);
        children2.add(title);

        TextNode messageText = new TextNode(context, container);
        messageText.setParent(this);
        messageText.setScale(new Vector2(size.x*0.9, size.x*0.3));
        messageText.setPosition(new Vector2(0,size.y*0.1));
        messageText.setText("if you like the game show your love and rate us 5 Stars!");
        messageText.label.setTranslationZ(context.renderer.baseZ+1);
        children2.add(messageText);

        ImageNode rateButton = new ImageNode(context, "btn_green", container);
        rateButton.image.setScaleType(ImageView.ScaleType.FIT_XY);
        rateButton.setScale(new Vector2(scale * 0.12 * 3.0, scale * 0.12));
        // The button is placed near the panel's lower edge, and its own height is used to pull it
        // back inward (115.2 × 0.12 × ... scales with the screen).
        rateButton.setPosition(new Vector2(0, -size.y*0.4+rateButton.getScale().y*0.7));
        rateButton.image.setTranslationZ(context.renderer.baseZ+1);
        rateButton.setParent(this);
        rateButton.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        children2.add(rateButton);
        TextNode rateText = new TextNode(context, container);
        rateText.setParent(this);
        rateText.setScale(new Vector2(rateButton.getScale().x*0.8, rateButton.getScale().y*0.6));
        // The label is parented to the panel, so it copies the button's position itself and is
        // nudged by 5% of the button height. Z baseZ+2 keeps it above the button at baseZ+1.
        rateText.setPosition(new Vector2(rateButton.getPosition().x, rateButton.getPosition().y+rateButton.getScale().y * 0.05));
        rateText.setText("Rate Us");
        rateText.label.setTranslationZ(context.renderer.baseZ+2);
        children2.add(rateText);

    }
}
