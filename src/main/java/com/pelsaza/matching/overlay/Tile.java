/*
 * Draws one board tile as an image tied to a TileGraphNode: refresh first recolours it by whether
 * its node is free, then moves it to the node's coordinates. Static helpers test overlap by centre
 * distance and hits by the tile's square in world space.
 */
package com.pelsaza.matching.overlay;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ImageView;

import com.pelsaza.matching.GameContext;
import com.pelsaza.matching.scene.ImageNode;
import com.pelsaza.matching.scene.Vector2;

public class Tile extends ImageNode {
    public TileGraphNode node;
    public boolean animating;

    private boolean wasFree = true;

    private ColorFadeOverlay fadeOverlay = null;

    private GameContext gameContext;

    /**
     * Compares local positions only, against 90% of a's width; with a scale x of 1.0, centres 0.85
     * apart overlap and centres 0.95 apart do not.
     */
    public static boolean overlaps(Tile a, Tile b) {
        double abdist = Vector2.distance(a.getPosition(), b.getPosition());
        double border = a.getScale().x*0.9;

        return abdist < border;
    }

    public Tile(GameContext gameContext, int id) {
        super(gameContext, "tile_" + (id + 1), gameContext.board.tileBoard.container);
        this.gameContext = gameContext;
        image.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    private void moveToNode() {
        setPosition(new Vector2(node.x, node.y));
    }

    public void updateAppearance(int translationZ) {
        if(fadeOverlay != null) fadeOverlay.detach();
        fadeOverlay = null;

        boolean isFree = node.isFree();

        // wasFree starts true, so a tile that is already free on its first call gets no fade; only
        // a change from blocked to free starts one, and a blocked tile is darkened with a grey
        // multiply filter.
        if(isFree && !wasFree) {
            fadeOverlay = new ColorFadeOverlay(gameContext.board, this);
        }
        else if(isFree) image.clearColorFilter();
        else
            image.setColorFilter(Color.rgb(123,123,123), PorterDuff.Mode.MULTIPLY);

        wasFree = isFree;

        image.setTranslationZ(translationZ);
    }

    public static boolean containsPoint(Tile tile, Vector2 point) {
        double size = tile.getWorldSize().x*0.5;
        Vector2 position = tile.getWorldPosition();

        return (point.x < position.x+size && point.x > position.x-size) && (point.y < position.y+size && point.y > position.y-size);
    }

    public void refresh(int translationZ) {
        updateAppearance(translationZ);
        moveToNode();
    }
}
