/*
 * Runnable that only invalidates the given view, requesting a redraw when it runs.
 */
package com.norvinex.adUnitJAR.display;

class InvalidateRunnable implements Runnable {
    final AFSushiView sushiView;

    InvalidateRunnable(AFSushiView _sushiView) {
        sushiView = _sushiView;
    }

    public void run() {
        sushiView.invalidate();
    }
}
