/*
 * Builds the main menu overlay: a logo, a green play button showing the next level number, and a
 * settings button. buildUi() must run before show(), which reads the stored level, moves the play
 * button clear of the banner and refreshes its label. hide() and show() toggle every node in
 * nodes. Taps are ignored while any panel is open.
 */
package com.pelsaza.matching.overlay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelsaza.matching.GameContext;
import com.pelsaza.matching.R;
import com.pelsaza.matching.scene.ImageNode;
import com.pelsaza.matching.scene.SceneNode;
import com.pelsaza.matching.scene.TextNode;
import com.pelsaza.matching.scene.Vector2;
import com.pelsaza.matching.popup.PanelManager;

import java.util.ArrayList;

public class MenuOverlay extends SceneNode {
    GameContext game;

    public MenuOverlay(GameContext game) {
        this.game = game;
    }

    private boolean canInteract() {
        if (game.renderer.currentPanel != null)
            return false;
        return true;
    }

    /**
     * Before buildUi() the nodes list is empty, so this does nothing.
     */
    public void hide() {
        for (SceneNode n : nodes)
            n.setVisible(false);
    }

    TextNode levelLabel;
    ImageNode greenButton;
    ArrayList<SceneNode> nodes = new ArrayList<>();

    public void buildUi() {
        super.setScale(game.scaler.getScreenSize());
        ViewGroup container = game.scaler.getContainer();

        Vector2 size = getScale();

        ImageNode logo = new ImageNode(game, "logo", container);
        logo.setScale(new Vector2(0.8 * size.x, 0.8 * size.x));
        logo.setPosition(new Vector2(0, size.y * 0.25));
        logo.image.setZ(-8);
        logo.setParent(this);
        nodes.add(logo);

        greenButton = new ImageNode(game, "btn_green", container);
        greenButton.image.setScaleType(ImageView.ScaleType.FIT_XY);
        greenButton.setScale(new Vector2(0.6 * size.x, 0.2 * size.x));
        greenButton.setPosition(new Vector2(0, -0.35 * size.y));
        greenButton.image.setTranslationZ(-8);
        greenButton.setParent(this);

        greenButton.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!canInteract()) return;
                game.board.context.audio.playSound(R.raw.click);
                // The level to load is the stored "mlc" value plus one, the same number the label
                // shows.
                int level = game.prefs.loadInt("mlc");
                level++;
                game.board.loadLevel(level);
            }
        });

        nodes.add(greenButton);

        levelLabel = new TextNode(game, container);
        levelLabel.setParent(greenButton);
        levelLabel.setScale(new Vector2(greenButton.getScale().x * 0.6, greenButton.getScale().y * 0.6));
        levelLabel.setPosition(new Vector2(0, 0.05 * greenButton.getScale().y));
        levelLabel.setText("Level 1");
        levelLabel.label.setTranslationZ(-6);
        nodes.add(levelLabel);

        ImageNode settings = new ImageNode(game, "btn_settings", container);
        settings.image.setScaleType(ImageView.ScaleType.FIT_XY);
        settings.setScale(new Vector2(size.x * 0.13, size.x * 0.13));
        // Places settings in a corner, inset by 0.7 of its size; with width 10 it is 1.3 wide at x
        // = 5 - 0.91 = 4.09.
        settings.setPosition(new Vector2(size.x * 0.5 - settings.getScale().x * 0.7, size.y * 0.5 - settings.getScale().y * 0.7));
        settings.image.setTranslationZ(-8);
        settings.setParent(this);

        settings.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!canInteract()) return;
                game.board.context.audio.playSound(R.raw.click);
                game.renderer.pushPanel(PanelManager.PanelType.settingsPanel);
                game.renderer.popPanel();
            }
        });

        nodes.add(settings);
    }

    public void show()
    {
        // Needs buildUi() first, because refreshLevelLabel() reads greenButton.
        refreshLevelLabel();
        for (SceneNode n : nodes)
            n.setVisible(true);
    }

    public void refreshLevelLabel() {
        // The button's base y of -0.35 screen height is raised by the full banner offset; height
        // 20 and offset 1 give y = -6.
        double offset = 5 - game.scaler.screenToWorld(0, game.board.bannerHeight).y;
        greenButton.setPosition(new Vector2(0, -0.35 * super.getScale().y + offset));
        int level = game.prefs.loadInt("mlc");
        level += 1;
        levelLabel.setText("Level " + level);
        // On level 1 the menu loads the level straight away, without a tap, unless the board has
        // needsForceUpdate set.
        if (level == 1) {
            if (!game.board.needsForceUpdate)
                game.board.loadLevel(level);
        }
    }
}
