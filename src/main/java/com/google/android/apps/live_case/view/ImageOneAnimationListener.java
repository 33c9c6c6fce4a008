/*
 * Runs when firstSet ends, which leaves image1 faded out. It advances currentIndex, loads the next
 * image into the hidden image1, and starts secondSet to fade it back in, so the two listeners keep
 * the cycle going.
 */
package com.google.android.apps.live_case.view;

import android.animation.Animator;

class ImageOneAnimationListener implements Animator.AnimatorListener {
	final TransitionImageView transitionView;

	ImageOneAnimationListener(final TransitionImageView transView) {
		transitionView = transView;
	}

	@Override
	public void onAnimationStart(final Animator animation) {
	}

	@Override
	public void onAnimationEnd(final Animator animation) {
		// The index wraps around, so with 3 images it runs 2, 0, 1, 2.
		transitionView.currentIndex =
				(transitionView.currentIndex + 1) % transitionView.images.length;
		// With exactly two images, image1 already holds the right image: index 1 wraps to 0, and
		// image1 has shown images[0] since setImagesRes.
		if (transitionView.images.length > 2) {
			transitionView.image1
					.setImageResource(transitionView.images[transitionView.currentIndex]);
		}
		transitionView.secondSet.setDuration(transitionView.durationMs);
		transitionView.secondSet.start();
	}

	@Override
	public void onAnimationCancel(final Animator animation) {
	}

	@Override
	public void onAnimationRepeat(final Animator animation) {
	}
}
