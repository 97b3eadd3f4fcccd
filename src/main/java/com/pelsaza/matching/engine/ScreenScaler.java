/*
 * Maps between screen pixels and a world coordinate system that is 10 units tall, centred on the
 * screen, with y pointing up. Width in units follows the screen's aspect ratio. measureScreen must
 * run before any conversion, since until then both sizes are 10 by 10 and the scale is 1. It also
 * lazily creates the full-screen layout that holds the game's views.
 */
package com.pelsaza.matching.engine;

import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelsaza.matching.GameContext;
import com.pelsaza.matching.scene.Vector2;

public class ScreenScaler
{
    private GameContext game;
    private Vector2 screenSize = new Vector2( 10, 10 );
    private Vector2 unitSize =  new Vector2( 10, 10 );
    private ViewGroup container;

    /**
     * Returns a copy of the world size in units, not in pixels.
     */
    public Vector2 getScreenSize()
    {
        return new Vector2 ( unitSize.x, unitSize.y );
    }

    public ScreenScaler(
        GameContext _game
    )
    {
        game = _game;
    }

    /**
     * Gives pixels per world unit; on a 1080x1920 screen that is 1920 / 10 = 192.
     */
    private double scaleFactor ()
    {
        return screenSize.y /
            unitSize.y;
    }

    public void measureScreen()
    {
        DisplayMetrics metrics =
            new DisplayMetrics();
        game.activity
                .getWindowManager ()
                .getDefaultDisplay()
                .getMetrics( metrics );
        screenSize.x = metrics.widthPixels;
        screenSize.y = metrics.heightPixels;

        unitSize.y = 10;
        // On 1080x1920 the width becomes 10 * 1080 / 1920 = 5.625 units.
        unitSize.x = unitSize.y *
                screenSize.x /
                screenSize.y;
    }
    /**
     * Created on first call and added to rootView, which must already be set on the GameContext.
     */
    public ViewGroup getContainer()
    {
        if ( container == null )
        {
            container = createLayout();
        }
        return container;
    }

    public ViewGroup createLayout()
    {
        RelativeLayout _layout =
            new RelativeLayout(
                game.activity
            );
        _layout.setLayoutParams(
            new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        );
        game.rootView.addView( _layout );

        return _layout;
    }


    public double scaleValue(
        double value
    )
    {
        return value * scaleFactor();
    }

    /**
     * Moves the origin to the screen centre and flips y, then divides by the scale. On 1080x1920,
     * a tap at (540, 0) gives (0, 960) and then (0, 5), the top centre.
     */
    public Vector2 screenToWorld(
        int x,
        int y
    )
    {
        Vector2 v =
                new Vector2(
                        x - (int) (screenSize.x * 0.5),
                        (int)screenSize.y -
                                y -
                                (int) (screenSize.y *
                                        .5
                                )
                );

        v.x *= 1.0 / scaleFactor ();
        v.y *= 1.0 / scaleFactor ();

        return v;
    }

    /**
     * The inverse of the y mapping: world y = 5 on 1920 pixels gives 1920 - 960 - 960 = 0, the top
     * edge.
     */
    public double yToScreen(
        double value
    )
    {
        return screenSize.y -
            value * scaleFactor () -
            screenSize.y * 0.5;
    }

    /**
     * World x = 0 maps to the horizontal centre, 540 on a 1080-pixel-wide screen.
     */
    public double xToScreen(
        double value
    )
    {
        return value * scaleFactor () +
            screenSize.x * 0.5;
    }

}
