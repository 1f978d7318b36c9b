/*
 * Sets the view's close-button pressed flag to the given value, then invalidates the view so it
 * redraws with that state.
 */
package com.norvinex.adUnitJAR.display;

class CloseButtonRunnable implements Runnable {
    final AFSushiView	sushiView;
    private final boolean	pushed;

    CloseButtonRunnable(AFSushiView sushiView, boolean _pushed) {
        this.sushiView = sushiView;
        this.pushed = _pushed;
    }

    public void run() {
        sushiView.m_bCloseButtonPushed = this.pushed;
        sushiView.invalidate();
    }
}
