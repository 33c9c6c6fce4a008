/*
 * Lays out one onboarding page with an image, a title and body text, filled from resource ids.
 * bindContent picks one of three layouts. The first page, recognised by its title resource, shows
 * a large separate title and a GIF loaded through Glide. Other pages show a static image and a
 * title, and drop the body when its id is 0. bindContentWithMargins also sets a bottom margin on
 * the scroller for large fonts, a zoomed display or the German country setting. ColorPageListener
 * reads back the index set here.
 */
package com.google.android.apps.live_case.view.onboarding;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.utility.TypefaceCache;

import java.util.Locale;

public class GatekeeperView extends RelativeLayout {

	public ScrollView scroller;
	public ImageView image;
	public TextView firstTitle;
	public TextView titleText;
	public TextView bodyText;
	/**
	 * Page position set by whoever builds the pages. ColorPageListener uses it to index its
	 * weights array, so it must fall within that array.
	 */
	private int index;
	private final int typeFirst = 1;
	private final int typeSecond = 2;

	public GatekeeperView(final Context context) {
		super(context);
		initViews();
	}

	public GatekeeperView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public GatekeeperView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public void setIndex(final int position) {
		index = position;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Every constructor ends here. Both titles get the thin face and the body the light face from
	 * TypefaceCache, all in one text color.
	 */
	private void initViews() {
		inflate(getContext(), R.layout.view_gatekeeper_main, this);

		image = (ImageView) findViewById(R.id.image);
		firstTitle = (TextView) findViewById(R.id.first_page_title_text);
		titleText = (TextView) findViewById(R.id.title_text);
		bodyText = (TextView) findViewById(R.id.body_text);
		scroller = (ScrollView) findViewById(R.id.scroller);

		// set fonts & colors for the following views
		final int mainTextColor = getResources().getColor(R.color.onboarding_gatekeeper_main_text);
		//first page title
		firstTitle.setTextColor(mainTextColor);
		firstTitle.setTypeface(TypefaceCache.getTypeface(getContext(), "Roboto-Thin"));

		//title
		titleText.setTextColor(mainTextColor);
		titleText.setTypeface(TypefaceCache.getTypeface(getContext(), "Roboto-Thin"));

		//information
		bodyText.setTextColor(mainTextColor);
		bodyText.setTypeface(TypefaceCache.getTypeface(getContext(), "Roboto-Light"));
	}

	public void bindContent(final int imageVal, final int titleVal, final int bodyVal) {
		// first page: large title and body, image loaded through Glide
		if (titleVal == R.string.onboarding_gatekeeper_1_title) {
			firstTitle.setVisibility(View.VISIBLE);
			firstTitle.setText(titleVal);
			// setTextSize with only a float uses scaled pixels, so the user's font scale still
			// applies.
			firstTitle.setTextSize(32f);
			firstTitle.setFocusable(true);
			titleText.setVisibility(View.GONE);
			bodyText.setText(bodyVal);
			bodyText.setFocusable(true);
			// load the on-boarding image from imageVal
			Glide.with(image.getContext())
					.load(Integer.valueOf(imageVal))
					.asGif().diskCacheStrategy(DiskCacheStrategy.NONE)
					.into(image);
		} else {
			if (bodyVal == 0) {
				// no body text - remove body from layout
				image.setImageResource(imageVal);
				titleText.setText(titleVal);
				titleText.setFocusable(true);
				bodyText.setVisibility(View.GONE);
			} else {
				// normal text page - show image, title, and body
				image.setImageResource(imageVal);
				titleText.setText(titleVal);
				titleText.setFocusable(true);
				bodyText.setText(bodyVal);
				bodyText.setFocusable(true);
				// Only the full text page narrows the body, with 12 px side margins, and only when
				// the font scale is above 1.0.
				if (getResources().getConfiguration().fontScale > 1.0f) {
					setBodyMargins();
				}
			}
		}
		// Every page uses its title string as the image's content description.
		image.setContentDescription(getResources().getString(titleVal));
		image.setFocusable(true);
	}

	public void bindContentWithMargins(final int imageVal, final int titleVal, final int bodyVal, final int firstPageMargin) {
		bindContent(imageVal, titleVal, bodyVal);

		final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		boolean screenDensityChanged = false;
		// DENSITY_DEVICE_STABLE exists only from API 24, so on older devices the display never
		// counts as zoomed. For example, a stable 420 dpi with a current 480 dpi counts as zoomed.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			final int stableDensity = DisplayMetrics.DENSITY_DEVICE_STABLE;
			if (stableDensity != -1 && stableDensity < displayMetrics.densityDpi) {
				screenDensityChanged = true;
			}
		}

        /* margins are set for large text, a screen density modified up
         * (meaning zoomed in) or a German locale                        */
		final boolean adjustMargins = (
				(getResources().getConfiguration().fontScale > 1.0f)
						|| screenDensityChanged);

		// The country check applies even when neither large text nor zoom does. A null scroller
		// skips all margin changes.
		if (scroller != null && (adjustMargins || Locale.getDefault().getISO3Country().equalsIgnoreCase("DEU"))) {
			final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scroller.getLayoutParams();
			if (titleVal == R.string.onboarding_gatekeeper_1_title) {
				// Bottom margins, including firstPageMargin and the 24 below, are raw pixels,
				// not dp.
				params.setMargins(0, 0, 0, firstPageMargin);
			} else {
				params.setMargins(0, 0, 0, 24);
			}
			scroller.setLayoutParams(params);
		}
	}

	private void setBodyMargins() {
		final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bodyText.getLayoutParams();
		final int horizontalMarginsInPx = 12;
		params.setMargins(horizontalMarginsInPx, 0, horizontalMarginsInPx, 0);
	}

}
