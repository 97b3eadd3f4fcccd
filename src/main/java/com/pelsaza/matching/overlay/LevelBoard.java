/*
 * Builds and keeps the tile layout of a level as a layered graph. A tile added over earlier
 * overlapping tiles records them as predecessors, becomes their successor and sits one level
 * higher. Only tiles that overlap nothing go into the tiles list; the others are held only through
 * these links. layoutLevel recycles the current tiles into a view pool keyed by order and fits the
 * new positions, with a tiles bar beneath them, into the backdrop. It then assigns orders in
 * triplets at random and re-adds every tile through addTile. attach must be called first, because
 * it sets the game, backdrop and container used by the other methods.
 */
package com.pelsaza.matching.overlay;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelsaza.matching.scene.ImageNode;
import com.pelsaza.matching.scene.SceneNode;
import com.pelsaza.matching.scene.TextNode;
import com.pelsaza.matching.scene.Vector2;

import java.util.ArrayList;
import java.util.HashMap;

public class LevelBoard
{

	public ViewGroup container;
	private BoardController game;
	public ImageNode tilesBar;

	/**
	 * Start inverted so the first tile compared sets real bounds.
	 */
	public Vector2 minCorner = new Vector2(1000, 1000);
	public Vector2 maxCorner = new Vector2(-1000, -1000);

	public ArrayList<TileGraphNode> tiles = new ArrayList<>();

	private SceneNode backdrop;

	private HashMap<Integer, ArrayList<Tile>> viewPool = new HashMap<>();
	public double scale = 1;

	/**
	 * Random shift of 0 to 99, added to each order before it wraps at 21.
	 */
	int offset = 0;
	int colorCount = 8;

	public void attach(BoardController game, SceneNode backdr)
	{
		this.game = game;
		this.backdrop = backdr;
		this.container = game.context.scaler.getContainer();
		TileGraphNode.serialCounter = 1;
	}

	public void refreshTileViews()
	{
		final ArrayList<TileGraphNode> sorted = new ArrayList<>();

		TileGraphNode.collectSorted(tiles, sorted, new SpriteFilter()
		{
			@Override
			public boolean accept(Tile b)
			{
				return true;
			}
		});

		for (int i = 0; i < sorted.size(); i++)
		{
			// Hands each tile 10, 15, 20, and so on in collectSorted order.
			sorted.get(i).tile.refresh(i * 5 + 10);
		}
	}

	private ArrayList<SceneNode> hints = new ArrayList<>();

	public void layoutLevel(ArrayList<TileGraphNode> sorted, int levelIndex, int wrapCount, int totalTypes)
	{
		if (tilesBar == null)
		{
			tilesBar = new ImageNode(game.context, "tiles_bar", container);
			tilesBar.image.setScaleType(ImageView.ScaleType.FIT_XY);
			tilesBar.setParent(backdrop);
		}

		tilesBar.setVisible(true);

		ArrayList<TileGraphNode> allTiles = new ArrayList<>();

		TileGraphNode.collectSorted(tiles, allTiles, new SpriteFilter()
		{
			@Override
			public boolean accept(Tile b)
			{
				return true;
			}
		});

		// Old tiles leave the graph and return their views to the pool before the new layout is
		// placed.
		for (int i = 0; i < allTiles.size(); i++)
		{
			removeTile(allTiles.get(i));
			recycleTile(allTiles.get(i));
		}

		offset = (int) (Math.random() * 100);

		ArrayList<TileGraphNode> tiles = new ArrayList<>();

		TileGraphNode.collectSorted(sorted, tiles, new SpriteFilter()
		{
			@Override
			public boolean accept(Tile b)
			{
				return true;
			}
		});

		minCorner = new Vector2(1000, 1000);
		maxCorner = new Vector2(-1000, -1000);

		for (int i = 0; i < tiles.size(); i++)
		{
			TileGraphNode tile = tiles.get(i);

			minCorner.x = Math.min(tile.x, minCorner.x);
			minCorner.y = Math.min(tile.y, minCorner.y);

			maxCorner.x = Math.max(tile.x, maxCorner.x);
			maxCorner.y = Math.max(tile.y, maxCorner.y);

		}

		Vector2 borderSize = new Vector2(maxCorner.x - minCorner.x, maxCorner.y - minCorner.y);

		tilesBar.setScale(new Vector2(7.1, 1.2));
		tilesBar.setPosition(new Vector2(minCorner.x + borderSize.x * 0.5, minCorner.y - 2.5));
		// Pushes the lower bound down to the bar's bottom edge, so the fit below covers the bar as
		// well.
		minCorner.y = tilesBar.getWorldPosition().y - tilesBar.getWorldSize().y * 0.5;
		Vector2 parentSize = backdrop.getWorldSize();

		borderSize = new Vector2(maxCorner.x - minCorner.x, maxCorner.y - minCorner.y);

		borderSize.x += 1.1;
		borderSize.y += 1.1;

		// Only shrinks: a parent width of 6 and a border of 8 give 0.75, and a border of 5 gives
		// 1.
		double scaleX = parentSize.x * 1 < borderSize.x ? parentSize.x * 1 / borderSize.x : 1;

		// Also keeps the bar within 90% of the parent width.
		if (tilesBar.getWorldSize().x > 0.9 * parentSize.x)
		{
			scaleX = Math.min(scaleX, 0.9 * parentSize.x / tilesBar.getWorldSize().x);
		}

		double scaleY = borderSize.y > parentSize.y * 1 ? parentSize.y * 1 / borderSize.y : 1;
		scale = Math.min(scaleX, scaleY);

		// This local hides the offset field; it recentres the tiles on the origin before scaling,
		// and the order shift below reads this.offset.
		Vector2 offset = new Vector2((maxCorner.x + minCorner.x) * 0.5, (maxCorner.y + minCorner.y) * 0.5);

		for (int i = 0; i < tiles.size(); i++)
		{
			TileGraphNode tile = tiles.get(i);

			tile.x -= offset.x;
			tile.y -= offset.y;

			tile.x *= scale;
			tile.y *= scale;
		}

		Vector2 tilesPos = tilesBar.getWorldPosition();
		Vector2 tilesSize = tilesBar.getWorldSize();

		tilesPos.x -= offset.x;
		tilesPos.y -= offset.y;

		tilesPos.x *= scale;
		tilesPos.y *= scale;

		tilesPos.x *= 1 / backdrop.getWorldScale().y;
		tilesPos.y *= 1 / backdrop.getWorldScale().y;

		// The bar is stretched 8% wider and 50% taller than the scaled tile bounds.
		tilesSize.x *= 1.08 * scale;
		tilesSize.y *= 1.5 * scale;

		tilesBar.setPosition(tilesPos);
		tilesBar.setScale(tilesSize);

		// Level 1 creates the dark hint panel and its text only once; later levels hide them.
		if (game.levelNumber == 1)
		{
			if (hints.size() == 0)
			{
				ImageNode i2 = new ImageNode(game.context, "tiles_bar", container);
				i2.image.setScaleType(ImageView.ScaleType.FIT_XY);
				i2.image.setColorFilter(Color.argb(125, 0, 0, 0), PorterDuff.Mode.MULTIPLY)
				;
				i2.setParent(backdrop);
				i2.setScale(new Vector2(tilesSize.x * 0.7, tilesSize.y * 0.7));
				i2.setPosition(new Vector2(tilesPos.x, tilesPos.y - tilesSize.y * 0.8));
				i2.image.setTranslationZ(-6);
				hints.add(i2);

				TextNode t = new TextNode(game.context, container);
				t.setParent(backdrop);
				t.setScale(new Vector2(i2.getScale().x * 0.95, i2.getScale().y * 0.7));
				t.setPosition(new Vector2(i2.getPosition().x, i2.getPosition().y + i2.getScale().y * 0.05));
				t.setText("Tap 3 tiles of the same kind");
				t.label.setTranslationZ(-5);
				hints.add(t);
			}
		}
		else
		{
			if (hints.size() > 0)
			{
				for (SceneNode n : hints)
				{
					n.setVisible(false);
				}
			}
		}

		// A count that is not a multiple of 3 logs the shortfall and adds no tiles; e.g. 10 tiles
		// reports 2 missing, and the old tiles are already gone.
		if (tiles.size() % 3 != 0)
		{
			Log.e("game", "invalid level - doesnt devide by 3 , missing " + (3 - tiles.size() % 3 ));
		}
		else
		{
			int triplets = tiles.size() / 3;
			colorCount = totalTypes;

			// colorCount keeps the unincremented value, while the extra slot still receives
			// triplets.
			if (wrapCount > 0)
			{
				totalTypes++;
			}

			// tiles of each type come in multiples of three
			int[] ai = new int[totalTypes];

			int layer = 0;

			// Hands out triplets round-robin; e.g. 7 triplets over 3 orders give 9, 6 and 6 tiles.
			while (triplets > 0)
			{
				ai[layer] += 3;
				layer = (layer + 1) % totalTypes;
				triplets--;
			}

			layer = 0;

			// Draws tiles in random order and fills the lowest order first, so orders land on
			// random positions; the counts sum to the tile count, so layer stays in range.
			while (tiles.size() > 0)
			{
				int index = (int) (Math.random() * tiles.size());
				TileGraphNode node = tiles.get(index);
				tiles.remove(index);

				while (ai[layer] == 0)
				{
					layer++;
				}

				node.order = layer;
				ai[layer]--;
			}

			ArrayList<TileGraphNode> ordered = new ArrayList<>();

			// Collected again from sorted, because the loop above emptied the local list.
			TileGraphNode.collectSorted(sorted, ordered, new SpriteFilter()
			{
				@Override
				public boolean accept(Tile b)
				{
					return true;
				}
			});
			TileGraphNode.serialCounter = 1;

			for (int i = 0; i < ordered.size(); i++)
			{
				// Shifted and wrapped into 0 to 20; e.g. layer 2 with offset 40 gives 42 % 21 = 0.
				int order = ordered.get(i).order + this.offset;
				order %= 21;

				addTile(ordered.get(i).x, ordered.get(i).y, order, scale * 0.05);
			}

			refreshTileViews();

		}

	}

	/**
	 * Each call refreshes every view, so clearing n tiles triggers n refreshes.
	 */
	public void removeTile(final TileGraphNode tile)
	{

		if (tile != null)
		{
			tile.detach();

			if (tiles.contains(tile))
			{
				tiles.remove(tile);
			}
		}

		refreshTileViews();
	}

	public TileGraphNode findTileAt(final Vector2 pos)
	{
		ArrayList<TileGraphNode> tiles2 = new ArrayList<>();

		TileGraphNode.collectSorted(tiles, tiles2, new SpriteFilter()
		{
			@Override
			public boolean accept(Tile b)
			{
				return Tile.containsPoint(b, pos);
			}
		});

		// Returns the last match in collectSorted order, or null when no tile contains pos.
		return tiles2.size() > 0 ? tiles2.get(tiles2.size() - 1) : null;
	}

	/**
	 * Rounds to the nearest multiple of increment; e.g. 1.23 with 0.05 gives round(24.6) * 0.05 =
	 * 1.25.
	 */
	public static double snap(double val, double increment)
	{
		return Math.round(val * (1 / increment)) * increment;
	}



	public TileGraphNode addTile(double x, double y, int order, double increments)
	{

		TileGraphNode l = new TileGraphNode();
		l.x = snap(x, increments);
		l.y = snap(y, increments);
		l.order = order;

		// The view is needed before the overlap test, because Tile.overlaps compares views.
		Tile tileView = obtainView(order);
		tileView.setParent(backdrop);
		l.tile = tileView;
		tileView.node = l;
		tileView.refresh(0);


		ArrayList<TileGraphNode> overTiles = new ArrayList<>();

		TileGraphNode.collectSorted(tiles, overTiles, new SpriteFilter()
		{
			@Override
			public boolean accept(Tile b)
			{
				return Tile.overlaps(tileView, b);
			}
		});

		if (overTiles.size() == 0)
		{
			l.level = 0;
			tiles.add(l);
		}
		else
		{
			// One level above the last overlapping tile in collectSorted order; e.g. overlaps at
			// levels 0 and 2, listed in that order, give level 3.
			l.level = overTiles.get(overTiles.size() - 1).level + 1;
			l.predecessors.addAll(overTiles);

			for (int i = 0; i < overTiles.size(); i++)
			{
				overTiles.get(i).successors.add(l);
			}
		}

		refreshTileViews();

		return l;
	}

	/**
	 * Expects node.tile to be set; the view is hidden and unlinked in both directions so it can be
	 * reused.
	 */
	public void recycleTile(TileGraphNode node)
	{
		if (!viewPool.containsKey(node.order))
		{
			viewPool.put(node.order, new ArrayList<Tile>());
		}
		viewPool.get(node.order).add(node.tile);

		Tile tile = node.tile;
		tile.setVisible(false);
		tile.node = null;
		node.tile = null;
	}

	/**
	 * A pooled view is taken from the front of its list and reset to unit size and visible; both
	 * paths rescale it to the current layout scale times 1.05.
	 */
	public Tile obtainView(int order)
	{
		Tile tile;

		if (viewPool.containsKey(order) && viewPool.get(order).size() > 0)
		{
			tile = viewPool.get(order).get(0);
			viewPool.get(order).remove(tile);
			tile.setSize(new Vector2(1.0, 1.0));
			tile.setVisible(true);
		}
		else
		{
			tile = new Tile(game.context, order);
		}

		tile.setScale(new Vector2(scale * 1.05, scale * 1.05));
		return tile;
	}

	/**
	 * Same removal and pooling as in layoutLevel, then hides the bar if it exists.
	 */
	public void clearTiles()
	{
		final ArrayList<TileGraphNode> sorted = new ArrayList<>();

		TileGraphNode.collectSorted(tiles, sorted, new SpriteFilter()
		{
			@Override
			public boolean accept(Tile b)
			{
				return true;
			}
		});

		for (int i = 0; i < sorted.size(); i++)
		{
			removeTile(sorted.get(i));
			recycleTile(sorted.get(i));
		}

		if (tilesBar != null)
		{
			tilesBar.setVisible(false);
		}
	}

}
