/*
 * Shows a swipeable row of images loaded from URLs, with a strip of indicator views below it.
 * setImages swaps in a fresh adapter holding the list and rebuilds one indicator per image. The
 * carousel listens to its own ViewPager, so onPageSelected moves the selected state from
 * selectedIndicator to the indicator at the new position. The private adapter inflates one
 * ImageView per page and fills it through Glide.
 */
package com.google.android.apps.live_case.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.model.ImageData;

import java.util.ArrayList;
import java.util.List;

public class Carousel extends LinearLayout implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private ImageAdapter adapter;
	private LinearLayout indicatorContainer;
	private ImageView selectedIndicator;

	public Carousel(final Context context) {
		super(context);
		initViews();
	}

	public Carousel(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public Carousel(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	/**
	 * Every constructor runs this. The layout must be inflated before the pager and container can
	 * be looked up, and the page listener is registered once because later adapter swaps reuse the
	 * same pager.
	 */
	private void initViews() {
		inflate(getContext(), R.layout.view_carousel, this);
		viewPager = (ViewPager) findViewById(R.id.image_viewpager);
		adapter = new ImageAdapter();
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(this);
		indicatorContainer = (LinearLayout) findViewById(R.id.indicator_container);
	}

	/**
	 * A new adapter is set instead of updating the old one, so the pager rebuilds all its pages
	 * for the new list.
	 */
	private void resetAdapter() {
		adapter = new ImageAdapter();
		viewPager.setAdapter(adapter);
	}

	public void setImages(final List<ImageData> images) {
		resetAdapter();
		adapter.setItems(images);
		indicatorContainer.removeAllViews();
		// Indicators are built only for two or more images. With null, an empty list or one image,
		// the strip stays empty and hidden. For three images, three indicators are inflated and
		// the first is marked selected.
		if (images != null && images.size() > 1) {
			final LayoutInflater inflater = LayoutInflater.from(getContext());
			for (int i = 0; i < images.size(); i++) {
				final ImageView indicator =
						(ImageView) inflater.inflate(R.layout.row_carousel_indicator, indicatorContainer, false);
				indicatorContainer.addView(indicator);

				if (i == 0) {
					selectedIndicator = indicator;
					selectedIndicator.setSelected(true);
				}
			}
			indicatorContainer.setVisibility(View.VISIBLE);
		} else {
			indicatorContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(final int position) {
		// The bounds check covers selections while the strip is empty, such as a single-image
		// list.
		if (indicatorContainer.getChildCount() > position) {
			final ImageView newSelected = (ImageView) indicatorContainer.getChildAt(position);
			if (!newSelected.equals(selectedIndicator)) {
				if (selectedIndicator != null) {
					selectedIndicator.setSelected(false);
				}
				selectedIndicator = newSelected;
				selectedIndicator.setSelected(true);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(final int state) {

	}

	private class ImageAdapter extends PagerAdapter {

		private List<ImageData> images;

		public ImageAdapter() {
			images = new ArrayList<>(0);
		}

		/**
		 * A null list becomes an empty one, so getCount never meets null. A given list is stored
		 * as is, not copied.
		 */
		public void setItems(final List<ImageData> list) {
			if (list == null) {
				images = new ArrayList<>(0);
			} else {
				images = list;
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(final View view, final Object o) {
			// instantiateItem returns the page view itself as its key, so matching by identity is
			// enough.
			return view == o;
		}

		@Override
		public CharSequence getPageTitle(final int position) {
			return images.get(position).getName();
		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			// Each page is inflated unattached and then added to the container by hand, which the
			// adapter must do itself. Glide fills it asynchronously, center-cropped and
			// cross-faded, from the item's URL.
			final ImageView view = (ImageView) LayoutInflater.from(container.getContext())
					.inflate(R.layout.row_about_image, container, false);
			Glide.with(getContext())
					.load(images.get(position).getUrl())
					.centerCrop()
					.crossFade()
					.into(view);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(final ViewGroup container, final int position, final Object object) {
			final ImageView view = (ImageView) object;
			view.setImageBitmap(null); // release the bitmap before removing the page
			container.removeView(view);
		}
	}
}
