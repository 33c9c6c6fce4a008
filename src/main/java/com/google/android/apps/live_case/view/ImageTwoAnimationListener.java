/*
 * Does the same for secondSet. Once image2 has faded out, it advances currentIndex, reloads the
 * hidden image2 and restarts firstSet.
 */
package com.google.android.apps.live_case.view;

import android.animation.Animator;

class ImageTwoAnimationListener implements Animator.AnimatorListener {
    final TransitionImageView transitionView;

    ImageTwoAnimationListener(final TransitionImageView transView) {
        transitionView = transView;
    }

    @Override
    public void onAnimationStart(final Animator animation) {
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        transitionView.currentIndex =
                (transitionView.currentIndex + 1) % transitionView.images.length;
        // A trace with three images from setImagesRes: image1 gets 2 after the first fade and
        // image2 gets 0 here, so the images show as 0, 1, 2, 0.
        if (transitionView.images.length > 2) {
            transitionView.image2
                    .setImageResource(transitionView.images[transitionView.currentIndex]);
        }
        transitionView.firstSet.setDuration(transitionView.durationMs);
        transitionView.firstSet.start();
    }

    @Override
    public void onAnimationCancel(final Animator animation) {
    }

    @Override
    public void onAnimationRepeat(final Animator animation) {
    }
}
