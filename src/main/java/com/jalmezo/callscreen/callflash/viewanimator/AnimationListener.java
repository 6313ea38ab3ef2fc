package com.jalmezo.callscreen.callflash.viewanimator;

/**
 * Callbacks of {@link ViewAnimator}.
 */
public interface AnimationListener {
    /**
     * Called once when the whole set ends, which also happens after a cancel.
     */
    interface Stop {
        void onStop();
    }
}
