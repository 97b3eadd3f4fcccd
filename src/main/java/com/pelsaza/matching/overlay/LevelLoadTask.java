/*
 * Runs on a background thread and only posts a LevelApplyRunnable for its board and level to the
 * UI thread.
 */
package com.pelsaza.matching.overlay;

class LevelLoadTask implements Runnable {
    final BoardController board;
    final int level;
    LevelLoadTask(BoardController board, int level) {
        this.board = board;
        this.level = level;
    }

    @Override
    public void run() {
        board.context.activity.runOnUiThread(new LevelApplyRunnable(this));
    }
}
