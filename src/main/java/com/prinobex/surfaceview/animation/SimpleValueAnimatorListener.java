/*
 * Callbacks an animator calls when it starts, on each progress update, and when it finishes.
 */
package com.prinobex.surfaceview.animation;

public interface SimpleValueAnimatorListener {

    void onAnimationUpdated(float percentage);
    void onAnimationStarted();
    void onAnimationFinished();

}
