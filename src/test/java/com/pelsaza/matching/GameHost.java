/*
 * Drives MainActivity under Robolectric for the tests. The constructor points analytics at a dead
 * port unless a test already chose one, pauses the Choreographer, builds the activity and runs
 * frames until the board exists. frames() moves the main looper clock on in 17 ms steps and then
 * calls settle(). settle() alternates between idling the looper and checking, from every thread's
 * stack trace, whether setup, level load or analytics work is still running. tap() sends touches
 * through the window. The view walkers find shown texts and images. tapFreeTile picks a tile,
 * using an exhaustive clearing search (clears) when the board holds at most 64 tiles.
 */
package com.pelsaza.matching;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The host's part of running MainActivity under Robolectric: media info for MediaPlayer, waiting
 * for the game's own worker threads, running frames, touching the screen and taking screenshots.
 */
public class GameHost {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    public GameHost() {
        // no test reaches the fixed analytics address: unless a test or the start points
        // analytics.url elsewhere, reports go to a loopback port where nothing listens
        if (System.getProperty("analytics.url") == null) {
            System.setProperty("analytics.url", "http://127.0.0.1:1/");
        }
        // Every data source reports a 1000 ms duration and prepares with no delay, so the game's
        // MediaPlayer calls find media info for whatever they load.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // frames come as the clock moves on, one each 16 ms, as on a device; the game's frame
        // callback posts itself again, so frames that ran without the clock would never end
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // the setup thread may not have begun to run yet, and what it hands to the main thread
        // runs as the clock moves on: run frames until it has installed the board
        long end = System.currentTimeMillis() + 20000;
        do {
            frames(1);
        } while (activity.tileGame == null && System.currentTimeMillis() < end);
    }

    /**
     * Runs the main looper until the game's worker threads (setup, level load, analytics posts)
     * have finished.
     */
    public void settle() {
        // Gives up quietly after 20 s of real time or when interrupted, so a worker that never
        // ends only slows the test down.
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (!workerRunning()) {
                // A second idle and check are needed because idling can run main-thread work that
                // starts a new worker, for example a level load begun by a finished setup.
                shadowOf(Looper.getMainLooper()).idle();
                if (!workerRunning()) return;
            }
            try {
                // Workers run on real threads, so the loop waits in real time before checking
                // again.
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /**
     * A thread counts as a worker when any frame of its stack belongs to a class whose name ends
     * with GameSetupTask or LevelLoadTask, or starts with the AnalyticsClient class name. The
     * check matches at any depth, so a thread deep inside LevelLoadTask.run counts.
     */
    private static boolean workerRunning() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            // The calling thread is skipped because its own stack would always match the test's
            // callers.
            if (e.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : e.getValue()) {
                String name = frame.getClassName();
                if (name.endsWith("GameSetupTask") || name.endsWith("LevelLoadTask")) return true;
                // an analytics report being posted (its answer is handled on that thread)
                if (name.startsWith("com.pelsaza.matching.overlay.AnalyticsClient")) return true;
            }
        }
        return false;
    }

    /** Runs the given number of frames of about 1/60 s each, then waits for any level load. */
    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            // 17 ms is just over the 16 ms frame delay, so each step reaches at least one frame.
            // For example, 60 steps move the clock 1.02 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
        }
        settle();
    }

    /** A finger down and up at a screen point, as a person's tap reaches the window. */
    public void tap(float x, float y) {
        View root = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // Both events share one down time, with the up 50 ms later and no meta state. Sending them
        // to the decor view routes them as real touches, so only what is on top at that point
        // receives them.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        root.dispatchTouchEvent(down);
        down.recycle();
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(up);
        up.recycle();
        // Settling lets any load or report that the tap started finish before the caller checks
        // the result.
        settle();
    }

    /** The texts of every TextView that is shown on the screen. */
    public java.util.List<String> shownTexts() {
        java.util.List<String> texts = new java.util.ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, java.util.List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree; bounds and alpha are not checked.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof android.widget.TextView) {
            texts.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }

    /** Draws the whole window into a PNG file. */
    public void screenshot(String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The root must already be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The shown ImageViews that show the pack image of that name (a button as a person sees it). */
    public java.util.List<android.widget.ImageView> shownImages(String name) {
        // Views are matched by bitmap identity, so only a view holding this exact pack Bitmap is
        // found, not a copy or a scaled one.
        Bitmap bitmap = activity.tileGame.context.resources.getBitmap(name);
        java.util.List<android.widget.ImageView> found = new java.util.ArrayList<>();
        collectImages(activity.getWindow().getDecorView(), bitmap, found);
        return found;
    }

    private static void collectImages(View view, Bitmap bitmap, java.util.List<android.widget.ImageView> found) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof android.widget.ImageView) {
            android.graphics.drawable.Drawable d = ((android.widget.ImageView) view).getDrawable();
            if (d instanceof android.graphics.drawable.BitmapDrawable
                    && ((android.graphics.drawable.BitmapDrawable) d).getBitmap() == bitmap) {
                found.add((android.widget.ImageView) view);
            }
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectImages(group.getChildAt(i), bitmap, found);
        }
    }

    /**
     * Taps a free board tile at its screen point, then runs frames: with match, the first of taps
     * that clear the board, else one of a kind that the free tiles and the tray make three of, else
     * of the kind the tray holds most of; without,
     * one of a kind the tray holds fewer than two of. False when there is none or the tap took no
     * tile.
     */
    public boolean tapFreeTile(boolean match) {
        // In sorted order, each free tile is ranked by its kind: 10 when the tray and the free
        // tiles hold three or more of it, plus the number already in the tray. For example, two in
        // the tray and one free gives 12, while one in the tray gives 1 or 11. With match, a
        // strictly higher rank wins, so the first tile of equal rank stays. Without match, the
        // first free tile whose kind the tray holds fewer than two of is kept.
        com.pelsaza.matching.overlay.BoardController game = activity.tileGame;
        java.util.ArrayList<com.pelsaza.matching.overlay.TileGraphNode> tiles = new java.util.ArrayList<>();
        com.pelsaza.matching.overlay.TileGraphNode.collectSorted(game.tileBoard.tiles, tiles, tile -> true);
        com.pelsaza.matching.overlay.TileGraphNode best = null;
        int bestCount = -1;
        for (com.pelsaza.matching.overlay.TileGraphNode t : tiles) {
            if (!t.isFree()) continue;
            int inTray = 0, free = 0;
            for (com.pelsaza.matching.overlay.TileGraphNode p : game.placedTiles) if (p.order == t.order) inTray++;
            for (com.pelsaza.matching.overlay.TileGraphNode o : tiles) if (o.isFree() && o.order == t.order) free++;
            // a kind that three can be made of now first, then the one the tray holds most of
            int rank = (inTray + free >= 3 ? 10 : 0) + inTray;
            if (match ? rank > bestCount : best == null && inTray < 2) {
                best = t;
                bestCount = rank;
            }
        }
        java.util.List<com.pelsaza.matching.overlay.TileGraphNode> path = new java.util.ArrayList<>();
        // The exhaustive search needs one bit per tile in a long, hence the 64-tile limit. When it
        // finds a clearing order, that order's first tap replaces the ranked choice.
        if (match && !tiles.isEmpty() && tiles.size() <= 64 && clears(tiles, game.placedTiles, 0L, new java.util.HashSet<>(), path)) {
            best = path.get(0);
        }
        if (best == null) return false;
        com.pelsaza.matching.engine.ScreenScaler scaler = game.context.scaler;
        tap((float) scaler.xToScreen(best.tile.getWorldPosition().x), (float) scaler.yToScreen(best.tile.getWorldPosition().y));
        // 40 frames let the tile reach the tray and any three alike clear before the board is
        // counted again.
        frames(40);
        java.util.ArrayList<com.pelsaza.matching.overlay.TileGraphNode> left = new java.util.ArrayList<>();
        com.pelsaza.matching.overlay.TileGraphNode.collectSorted(game.tileBoard.tiles, left, tile -> true);
        // The result is true only when the board lost tiles, so a tap on a tile the game refused
        // returns false.
        return left.size() < tiles.size();
    }

    /**
     * Looks for taps that clear the board (tiles, the ones in taken already tapped) while the tray
     * never holds seven; the taps go into path.
     */
    private static boolean clears(java.util.List<com.pelsaza.matching.overlay.TileGraphNode> tiles,
            java.util.List<com.pelsaza.matching.overlay.TileGraphNode> tray, long taken,
            java.util.Set<Long> tried, java.util.List<com.pelsaza.matching.overlay.TileGraphNode> path) {
        // Every bit set means every tile has been tapped, which counts as a clear even before the
        // tray check below.
        if (Long.bitCount(taken) == tiles.size()) return true;
        // A search that succeeds returns at once, so any taken set seen again has already failed
        // or is still being searched; the memo keys on the set, not on the order of taps.
        if (!tried.add(taken)) return false;
        // Kinds are counted by order, so orders must be below 64.
        int[] kinds = new int[64];
        for (com.pelsaza.matching.overlay.TileGraphNode t : tray) kinds[t.order]++;
        for (int i = 0; i < tiles.size(); i++) if ((taken >> i & 1) != 0) kinds[tiles.get(i).order]++;
        int held = 0;
        // Three alike clear, so only each kind's count mod 3 stays in the tray; a state left
        // holding six or more, such as two each of three kinds, is dropped.
        for (int k : kinds) held += k % 3;
        if (held >= 6) return false;
        for (int i = 0; i < tiles.size(); i++) {
            if ((taken >> i & 1) != 0) continue;
            boolean free = true;
            // A tile is free when every successor that is in this list has already been taken; a
            // successor not in the list (indexOf gives -1) is ignored.
            for (com.pelsaza.matching.overlay.TileGraphNode above : tiles.get(i).successors) {
                int a = tiles.indexOf(above);
                if (a >= 0 && (taken >> a & 1) == 0) free = false;
            }
            if (!free) continue;
            path.add(tiles.get(i));
            if (clears(tiles, tray, taken | 1L << i, tried, path)) return true;
            // Backtracks by dropping the last tap before the next candidate is tried.
            path.remove(path.size() - 1);
        }
        return false;
    }

    /** Taps the middle of the shown TextView with this text (a button's label). */
    public void tapText(String text) {
        // When no shown TextView has this text, found is null and getLocationInWindow throws a
        // NullPointerException.
        android.widget.TextView found = findText(activity.getWindow().getDecorView(), text);
        int[] at = new int[2];
        found.getLocationInWindow(at);
        // The tap lands at the view's centre, in window coordinates.
        tap(at[0] + found.getWidth() / 2f, at[1] + found.getHeight() / 2f);
    }

    private static android.widget.TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().equals(text)) {
            return (android.widget.TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            // Children are searched from last to first, so the view drawn on top wins when two
            // shown views have the same text.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                android.widget.TextView found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The running game's BoardController (MainActivity.tileGame), for tests outside this package. */
    public com.pelsaza.matching.overlay.BoardController board() {
        return activity.tileGame;
    }
}
