/*
 * Scales a view, and optionally fades it, between a resting state at progress 0 and a full state
 * at progress 1. setProgress applies a progress value directly. setVisible either jumps to that
 * value or runs a TimeAnimator that moves from the current progress over durationMs on an
 * accelerate-decelerate curve. When fading is on, a ViewPropertyAnimator also animates alpha.
 */
package ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeAnimator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Implements configurable hover-fade animation
 */
public class ViewFadeAnimator implements TimeAnimator.TimeListener {
    private final View view;
    private final float scaleRange;
    public boolean fadeEnabled = false;
    /**
     * Alpha at progress 0, rising to full opacity at 1; for example, 0.8 at progress 0.5 gives
     * 0.9.
     */
    public float restingAlpha = 0.8f;
    private float progress = 0;
    private final TimeAnimator timer = new TimeAnimator();
    private float startProgress;
    private float progressDelta;
    private final int durationMs;
    private ViewPropertyAnimator animator;
    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();

    /**
     * @param scaleRange zoom effect scale range. New scale = 1 + (scaleRange - 1) * progress.
     *                   if {@param scaleRange} is equal to 1 there is no zoom effect.
     */
    public ViewFadeAnimator(View view, float scaleRange, int durationMs) {
        this.view = view;
        this.durationMs = durationMs;
        // Stored minus one, so 1.2 becomes 0.2 and progress 0.5 scales the view by 1.1.
        this.scaleRange = scaleRange - 1;
        timer.setTimeListener(this);
    }

    /**
     * Sets view visibility level. View is visible when visible is true.
     * Animate determines if we change visibility instantaneously.
     */
    public void setVisible(boolean isVisible, boolean animate) {
        // Stopping the timer and cancelling the alpha animator first keeps an earlier transition
        // from overwriting the new target.
        stopTimer();
        float progress = isVisible ? 1 : 0;
        float targetAlpha = restingAlpha + (1 - restingAlpha) * progress;
        if (animator != null) {
            animator.cancel();
        }
        // With animate true the target is applied within this call; with it false a timed
        // transition runs, and only if the progress actually changes.
        if (animate) {
            setProgress(progress);
            if (fadeEnabled) {
                view.setAlpha(targetAlpha);
            }
        } else if (this.progress != progress) {
            startProgress = this.progress;
            progressDelta = progress - this.progress;
            timer.start();
            if (fadeEnabled) {
                animator = view.animate();
                animator.alpha(targetAlpha);
                animator.setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Cleared so that a later call does not cancel an animation that has
                        // already finished.
                        animator = null;
                    }
                });
            }
        }
    }

    public void setProgress(float progress) {
        this.progress = progress;
        float scale = 1 + scaleRange * progress;
        view.setScaleX(scale);
        view.setScaleY(scale);
        if (fadeEnabled) {
            view.setAlpha(restingAlpha + progress * (1 - restingAlpha));
        }
    }

    @Override
    public void onTimeUpdate(TimeAnimator animation, long totalTimeMs, long deltaTimeMs) {
        float timeProgress;
        // Reaching durationMs ends the timer and pins the result to the exact target; a zero
        // duration ends on the first tick without dividing.
        if (totalTimeMs >= durationMs) {
            timer.end();
            timeProgress = 1;
        } else {
            timeProgress = (float) ((double) (totalTimeMs) / (double) (durationMs));
        }
        if (interpolator != null) {
            // For example, 150 of 300 ms gives 0.5, which the curve keeps at 0.5; from a start of
            // 0 with delta 1, that sets progress to 0.5.
            timeProgress = interpolator.getInterpolation(timeProgress);
        }
        setProgress(startProgress + timeProgress * progressDelta);
    }

    private void stopTimer() {
        timer.end();
    }
}
