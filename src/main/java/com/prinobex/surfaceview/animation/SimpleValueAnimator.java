/*
 * Contract for a cancellable timed animation that notifies registered listeners.
 */
package com.prinobex.surfaceview.animation;

public interface SimpleValueAnimator {

    void startAnimation(long duration);
    void cancelAnimation();
    boolean isAnimationStarted();

    void addAnimatorListener(SimpleValueAnimatorListener listener);
}
