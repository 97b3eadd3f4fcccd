/*
 * Builds a fixed dialog telling the player a newer version exists, with a title, a message and a
 * green "Update" button. Tapping the button calls openStore(), which asks the system to open the
 * app's store listing. close() is emptied out, so this popup offers no way to dismiss it from
 * here.
 */
package com.pelsaza.matching.popup;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.pelsaza.matching.GameContext;
import com.pelsaza.matching.scene.ImageNode;
import com.pelsaza.matching.scene.TextNode;
import com.pelsaza.matching.scene.Vector2;

public class UpdatePopup extends BasePopup {

	ViewGroup container;

    public UpdatePopup(final GameContext game) {
        super(game);
        container = game.scaler.getContainer();
        // The side is capped by both width and height; on a 1080 by 1920 screen it is min(972,
        // 960) = 960, giving a 960 by 768 popup.
        double side = Math.min(game.scaler.getScreenSize().x * 0.9, game.scaler.getScreenSize().y * 0.5);
        Vector2 scale = new Vector2(side, side * 0.8);
        setScale(scale);
        ImageNode image = new ImageNode(game, "popup_2", container);
        image.image.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
        image.setPosition(new Vector2(0, 0));
        image.setScale(getScale());
        image.image.setZ(game.renderer.baseZ);
        image.setParent(this);
        this.children2.add(image);

        TextNode title = new TextNode(game, container);
        title.setParent(this);
        title.setScale(new Vector2(scale.x * 0.6, scale.x * 0.12));
        title.setPosition(new Vector2(0, scale.y * 0.43));
        title.setText("New Version");
        title.label.setTranslationZ(game.renderer.baseZ + 1);
        this.children2.add(title);

        TextNode comment = new TextNode(game, container);
        comment.setParent(this);
        comment.setScale(new Vector2(scale.x * 0.8, scale.x * 0.2));
        comment.setPosition(new Vector2(0, scale.y * 0.1));
        comment.setText("There is a new\nversion available");
        comment.label.setTranslationZ(game.renderer.baseZ + 1);
        this.children2.add(comment);

        ImageNode btnUpdate = new ImageNode(game, "btn_green", container);
        btnUpdate.image.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
        btnUpdate.setScale(new Vector2(scale.x * 0.155 * 3, scale.x * 0.155));
        // The button is three times as wide as tall and is raised by 0.7 of its own height from
        // near the bottom edge.
        btnUpdate.setPosition(new Vector2(0, (scale.y * -0.46) + btnUpdate.getScale().y * 0.7));
        btnUpdate.image.setTranslationZ(game.renderer.baseZ + 1);
        btnUpdate.setParent(this);
        btnUpdate.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStore();
            }
        });
        this.children2.add(btnUpdate);

        TextNode binUpdate = new TextNode(game, container);
        binUpdate.setParent(this);
        binUpdate.setScale(new Vector2(btnUpdate.getScale().x * 0.6, btnUpdate.getScale().y * 0.6));
        // The text follows the button's position, nudged up by 5% of the button height to sit
        // centred on it.
        binUpdate.setPosition(new Vector2(btnUpdate.getPosition().x, btnUpdate.getPosition().y + btnUpdate.getScale().y * 0.05));
        binUpdate.setText("Update");
        binUpdate.label.setTranslationZ(game.renderer.baseZ + 2);
        this.children2.add(binUpdate);
    }

    /**
     * The empty body runs none of BasePopup's close logic, so a close() call leaves this popup as
     * it is.
     */
    @Override
    public void close() {
    }

    /**
     * Tries the store app's scheme first, then the public web page; a failure of both is swallowed
     * and nothing happens.
     */
    private void openStore() {
        try {
            game.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.pelsaza.matching")));
        } catch (Exception anfe) {
            // No store app available: fall back to the web page
            try {
                game.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.pelsaza.matching")));
            } catch (Exception anfe2) {}
        }
    }
}
