/*
 * Blends a background color across onboarding pages as the ViewPager scrolls. The color resources
 * are resolved once, and each interpolated ARGB value is passed to a ColorCallback. As a page
 * transformer it also records, per GatekeeperView index, how close each page is to the centre.
 */
package com.google.android.apps.live_case.view.onboarding;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

public class ColorPageListener
		implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {

	private ColorCallback listener;
	private int[] colors;
	private float[] weights;
	private ArgbEvaluator evaluator;

	public interface ColorCallback {

		void onColorChanged(int color);
	}

	public ColorPageListener(final Context context, final ColorCallback colorCallback, final
	int[] colorResIds) {
		listener = colorCallback;
		colors = new int[colorResIds.length];
		weights = new float[colorResIds.length];
		for (int i = 0; i < colorResIds.length; i++) {
			colors[i] = ContextCompat.getColor(context, colorResIds[i]);
			weights[i] = 0.0f;
		}
		// The first page starts fully weighted, so colorResIds needs at least one entry.
		weights[0] = 1.0f;
		evaluator = new ArgbEvaluator();
	}

	@Override
	public void transformPage(final View page, final float position) {
		if (position >= -1.0f && position <= 1.0f) {
			weights[((GatekeeperView) page).getIndex()] = 1.0f - Math.abs(position);
		}
	}

	@Override
	public void onPageScrolled(final int pos, final float offset, final int offsetPx) {
		if (listener != null) {
			// Position 2 blends with its own color. Any other position blends toward the next one:
			// pos 0 at offset 0.5 gives the midpoint of colors 0 and 1.
			final int nextPos = (pos != 2) ? pos + 1 : pos;
			final int nextColor = colors[nextPos];
			final int newColor =
					(Integer) evaluator.evaluate(offset, colors[pos], nextColor);
			listener.onColorChanged(newColor);
		}
	}

	@Override
	public void onPageSelected(final int position) {
	}

	@Override
	public void onPageScrollStateChanged(final int state) {
	}
}
