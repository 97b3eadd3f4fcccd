/*
 * Briefly darkens a tile's image and then fades it back to full brightness over 0.2 seconds, after
 * which it clears the filter and detaches itself. It also detaches early if the tile, its parent
 * or its image is gone.
 */
package com.pelsaza.matching.overlay;

import android.graphics.Color;
import android.graphics.PorterDuff;

import com.pelsaza.matching.scene.SceneNode;

public class ColorFadeOverlay extends SceneNode
{
	private Tile tileView;

	public ColorFadeOverlay(BoardController game, Tile view)
	{
		this.tileView = view;
		super.setParent(game);
	}

	double elapsed = 0;

	@Override
	public void update(double delta)
	{
		super.update(delta);

		if (tileView == null || tileView.getParent() == null || tileView.image == null)
		{
			detach();
			return;
		}

		elapsed += delta;
		// Progress reaches 1 after 0.2 s; e.g. at 0.1 s val=0.5, so the gray level is 0.5*122+123
		// = 184.
		double val = elapsed / 0.2f;
		val = Math.min(1.0, val);

		if (val < 1)
		{
			int value = (int) (val * 122) + 123;
			tileView.image.setColorFilter(Color.rgb(value, value, value), PorterDuff.Mode.MULTIPLY);
		}
		else
		{
			// The last step clears the filter instead of applying level 245, so the tile ends at
			// its normal colour.
			tileView.image.clearColorFilter();
			detach();
		}
	}

	public void detach()
	{
		super.setParent(null);
	}
}
