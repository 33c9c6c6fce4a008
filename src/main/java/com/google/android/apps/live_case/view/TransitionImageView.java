package com.google.android.apps.live_case.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.apps.live_case.R;

/**
 * Cross-fades between two stacked ImageViews. firstSet and secondSet restart each other from their
 * end listeners, so once started the cycle runs until the view leaves its window.
 */
public class TransitionImageView extends RelativeLayout {

	final AnimatorSet firstSet = new AnimatorSet();
	final AnimatorSet secondSet = new AnimatorSet();
	final int durationMs = 2000;
	ImageView image1, image2;
	int[] images;
	// The index of the image last loaded: image2 holds images[1] after setImagesRes.
	int currentIndex = 1;
	private Context context;

	public TransitionImageView(final Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public TransitionImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public TransitionImageView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	private void initViews() {
		inflate(getContext(), R.layout.view_transition_image, this);
		image1 = (ImageView) findViewById(R.id.image1);
		image2 = (ImageView) findViewById(R.id.image2);
	}

	/**
	 * The array must be non-null. The first two resources are preloaded into the two views, so a
	 * two-image cycle needs no further swaps.
	 */
	public void setImagesRes(final int[] imagesRes) {
		images = imagesRes;
		if (images.length > 0) {
			if (images.length >= 1) {
				image1.setImageResource(images[0]);
			}
			if (images.length >= 2) {
				image2.setImageResource(images[1]);
			}
		}

	}

	public void startTransition() {
		// This needs setImagesRes called first with at least two images. A single image never
		// animates.
		if (images.length > 1) {
			// Alpha overshoots by 0.2 at both ends. Of the 1.4 span, only 1.0 lies inside the 0..1
			// range.
			final ObjectAnimator image1FadeOut = ObjectAnimator.ofFloat(image1, "alpha", 1.2f, -0.2f);
			final ObjectAnimator image1FadeIn = ObjectAnimator.ofFloat(image1, "alpha", -0.2f, 1.2f);
			final ObjectAnimator image2FadeOut = ObjectAnimator.ofFloat(image2, "alpha", 1.2f, -0.2f);
			final ObjectAnimator image2FadeIn = ObjectAnimator.ofFloat(image2, "alpha", -0.2f, 1.2f);

			// firstSet fades image1 out while image2 fades in, and secondSet does the reverse.
			firstSet.playTogether(image1FadeOut, image2FadeIn);
			secondSet.playTogether(image2FadeOut, image1FadeIn);
			firstSet.addListener(new ImageOneAnimationListener(this));
			secondSet.addListener(new ImageTwoAnimationListener(this));
			firstSet.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancelling also ends a set, so the listeners go first, or they would start the other one.
		firstSet.removeAllListeners();
		secondSet.removeAllListeners();
		firstSet.cancel();
		secondSet.cancel();
	}
}
