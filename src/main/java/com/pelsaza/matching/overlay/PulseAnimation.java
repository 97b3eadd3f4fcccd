/*
 * Briefly enlarges and darkens a matched tile, then reports the match to the board. The tile is
 * marked as animating while the pulse runs. Once 0.1 s has passed, it restores size 1, clears the
 * flag, detaches and calls onTileMatched().
 */
package com.pelsaza.matching.overlay;

import android.graphics.Color;
import android.graphics.PorterDuff;

import com.pelsaza.matching.scene.SceneNode;
import com.pelsaza.matching.scene.Vector2;

public class PulseAnimation extends SceneNode {
    double elapsed = 0;
    private TileGraphNode target;
    BoardController game;

    public PulseAnimation(BoardController board, TileGraphNode target) {
        this.target = target;
        this.game = board;
        target.tile.animating = true;
        super.setParent(board);
    }

    private void detach() {
        super.setParent(null);
    }

    @Override
    public void update(double dt) {
        super.update(dt);
        if (target == null || target.tile == null) {
            detach();
            return;
        }

        game.scheduleTrayCheck(0.3f);

        elapsed += dt;
        final double duration = 0.1f;
        double f = elapsed / duration;
        f = Math.min(1, f);
        if (f < 1) {
            // Scale grows linearly to 1.3; darkening starts at f = 0.7, so at f = 0.85 it is 127
            // and the filter is gray 128.
            double scale = 1 + f * 0.30;
            target.tile.setSize(new Vector2(scale, scale));
            int value = 255;
            // darken during the last part of the pulse
            int darkening = (int) (Math.min(1, Math.max(0, (f - 0.7) / 0.30)) * 255);
            value -= darkening;
            target.tile.image.setColorFilter(Color.rgb(value, value, value), PorterDuff.Mode.MULTIPLY);
        } else {
            detach();

            target.tile.animating = false;
            target.tile.setSize(new Vector2(1, 1));
            game.onTileMatched(target);
        }
    }
}
