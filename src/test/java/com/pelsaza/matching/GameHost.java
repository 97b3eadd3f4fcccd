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
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // frames come as the clock moves on, one each 16 ms, as on a device; the game's frame
        // callback posts itself again, so frames that ran without the clock would never end
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
    }

    /** Runs the main looper until the game's worker threads (setup, level load) have finished. */
    public void settle() {
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (!workerRunning()) {
                shadowOf(Looper.getMainLooper()).idle();
                if (!workerRunning()) return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    private static boolean workerRunning() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : e.getValue()) {
                String name = frame.getClassName();
                if (name.endsWith("GameSetupTask") || name.endsWith("LevelLoadTask")) return true;
            }
        }
        return false;
    }

    /** Runs the given number of frames of about 1/60 s each, then waits for any level load. */
    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
        }
        settle();
    }

    /** A finger down and up at a screen point, as a person's tap reaches the window. */
    public void tap(float x, float y) {
        View root = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        root.dispatchTouchEvent(down);
        down.recycle();
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(up);
        up.recycle();
        settle();
    }

    /** The texts of every TextView that is shown on the screen. */
    public java.util.List<String> shownTexts() {
        java.util.List<String> texts = new java.util.ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, java.util.List<String> texts) {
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
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
