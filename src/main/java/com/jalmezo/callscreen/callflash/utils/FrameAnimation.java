/*
 * Runs on the main looper: each post shows one frame, advances the index and reposts itself after
 * delay milliseconds, and the constructor queues the first post.
 */
package com.jalmezo.callscreen.callflash.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/** Shows drawable frames on an ImageView one after another, looping, until release(). */
public class FrameAnimation {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageView imageView;
    private final int[] frames;
    private final int delay;
    private int index;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // After release, or with no frames, the loop stops without reposting.
            if (imageView == null || frames.length == 0) return;
            imageView.setImageResource(frames[index]);
            // Wraps to the first frame: with 3 frames the index runs 0, 1, 2, 0.
            index = (index + 1) % frames.length;
            handler.postDelayed(this, delay);
        }
    };

    public FrameAnimation(ImageView imageView, int[] frames, int delay) {
        this.imageView = imageView;
        this.frames = frames == null ? new int[0] : frames;
        this.delay = delay;
        handler.post(next);
    }

    public void release() {
        // Removing the pending post first stops the loop; clearing the view also stops a post
        // already running.
        handler.removeCallbacks(next);
        imageView = null;
    }
}
