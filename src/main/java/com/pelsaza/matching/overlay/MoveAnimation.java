/*
 * Slides a tile toward its slot in the tray at a fixed speed, then hands control back to the
 * board. Construction marks the tile as animating and attaches the animation under the board. Each
 * update recomputes the slot from the tile's index in placedTiles, so the target follows if that
 * index changes. On arrival it snaps into place, detaches, clears the flag and calls
 * resolveMatches().
 */
package com.pelsaza.matching.overlay;

import com.pelsaza.matching.scene.SceneNode;
import com.pelsaza.matching.scene.Vector2;

public class MoveAnimation extends SceneNode {
    private TileGraphNode target;
    BoardController game;

    public MoveAnimation(BoardController board, TileGraphNode target) {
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

        final int slotIndex = game.placedTiles.indexOf(target);
        Vector2 size = target.tile.getScale();
        // destination slot in the row of seven placed tiles
        Vector2 slotPos = game.tileBoard.tilesBar.getPosition();
        // With maxTraySize 7 and tile width 1, slot 0 is at x = -2.895 and each later slot is 0.95
        // further along.
        slotPos.x = -game.maxTraySize * size.x * 0.97 * 0.5 + slotIndex * size.x * 0.95 + 0.5 * size.x;
        slotPos.y += size.x * 0.1;

        Vector2 pos_cur = target.tile.getPosition();
        Vector2 v = new Vector2(slotPos.x - pos_cur.x, slotPos.y - pos_cur.y);
        double d = Vector2.distance(pos_cur, slotPos);
        // Speed is 15 units per second, so at dt 1/60 the tile moves 0.25 per update; once it is
        // within that distance it snaps, so it never overshoots.
        double step = 15 * dt;

        if (d > step) {
            v = v.normalized();
            v.x *= step;
            v.y *= step;
            pos_cur.x += v.x;
            pos_cur.y += v.y;
            target.tile.setPosition(pos_cur);
        } else {
            target.tile.setPosition(slotPos);
            detach();
            target.tile.animating = false;
            game.resolveMatches();
        }
    }
}
