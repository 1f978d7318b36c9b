/*
 * Sets the view's action-button pressed flag to the given value, then invalidates the view so the
 * next draw shows that state.
 */
package com.norvinex.adUnitJAR.display;

class ActionButtonRunnable implements Runnable {
    final AFSushiView	sushiView;
    private final boolean				pushed;

    ActionButtonRunnable(AFSushiView _sushiView, boolean _pushed) {
        sushiView = _sushiView;
        pushed = _pushed;
    }

    public void run() {
        sushiView.m_bActionButtonPushed = pushed;
        sushiView.invalidate();
    }
}
