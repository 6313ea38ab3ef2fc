/*
 * Collects ObjectAnimators from one or more per-view builders into one shared list and plays them
 * together as a single AnimatorSet. animate() creates the ViewAnimator with its first builder, and
 * andAnimate hands that same ViewAnimator to a builder for another view, so every property ends up
 * in one list. Duration, interpolator and the stop listener live on the ViewAnimator. They are
 * read only when start() builds the set, so they must be set before start() is called.
 */
package com.jalmezo.callscreen.callflash.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs property animations of one or more views together, e.g.
 * {@code ViewAnimator.animate(a).dp().translationY(0, 72).andAnimate(b).translationX(0, 52).duration(300).start()}.
 */
public class ViewAnimator {
    /**
     * Shared by every builder of this ViewAnimator; each property() call appends one animator.
     */
    private final List<Animator> animators = new ArrayList<>();
    /**
     * In milliseconds; setDuration on the set applies it to every child animator, overriding their
     * own durations.
     */
    private long duration = 300;
    /**
     * When null, the AnimatorSet keeps its default interpolator.
     */
    private Interpolator interpolator;
    private AnimationListener.Stop stopListener;

    public static AnimationBuilder animate(View view) {
        return new AnimationBuilder(new ViewAnimator(), view);
    }

    public ViewAnimator duration(long ms) {
        duration = ms;
        return this;
    }

    public ViewAnimator decelerate() {
        interpolator = new DecelerateInterpolator();
        return this;
    }

    public ViewAnimator onStop(AnimationListener.Stop listener) {
        stopListener = listener;
        return this;
    }

    public ViewAnimator start() {
        AnimatorSet set = new AnimatorSet();
        // start() builds a new set from the current list each time, so calling it again replays
        // every animation.
        set.playTogether(animators);
        set.setDuration(duration);
        if (interpolator != null) {
            set.setInterpolator(interpolator);
        }
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // AnimatorSet also reports an end after a cancel, so the listener runs in both
                // cases.
                if (stopListener != null) {
                    stopListener.onStop();
                }
            }
        });
        set.start();
        return this;
    }

    /** Adds the animations of one view; values after dp() are dp and converted to px. */
    public static class AnimationBuilder {
        private final ViewAnimator animator;
        private final View view;
        /**
         * Each builder has its own flag, so a builder from andAnimate starts with dp off until
         * dp() is called on it.
         */
        private boolean dp;

        AnimationBuilder(ViewAnimator animator, View view) {
            this.animator = animator;
            this.view = view;
        }

        public AnimationBuilder dp() {
            dp = true;
            return this;
        }

        public AnimationBuilder translationX(float... x) {
            return property("translationX", x);
        }

        public AnimationBuilder translationY(float... y) {
            return property("translationY", y);
        }

        public AnimationBuilder andAnimate(View view) {
            return new AnimationBuilder(animator, view);
        }

        /**
         * A builder has no duration, onStop or start of its own; this returns the ViewAnimator
         * that has them.
         */
        public ViewAnimator decelerate() {
            return animator.decelerate();
        }

        private AnimationBuilder property(String name, float... values) {
            // The copy keeps the caller's varargs array from being scaled in place.
            float[] px = values.clone();
            if (dp) {
                // With a density of 2.0, translationY(0, 72) becomes 0 to 144 px.
                float density = view.getContext().getResources().getDisplayMetrics().density;
                for (int i = 0; i < px.length; i++) {
                    px[i] *= density;
                }
            }
            // ObjectAnimator finds the setter by the property name, so "translationX" drives
            // setTranslationX.
            animator.animators.add(ObjectAnimator.ofFloat(view, name, px));
            return this;
        }
    }
}
