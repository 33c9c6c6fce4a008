/*
 * Full-screen, non-cancelable onboarding dialog with three swipeable instruction pages and a
 * button that advances them, reporting completion through OnFinishedListener when pressed on the
 * last page. onCreateView restores the stack-exists flag, then initViews wires the button, store
 * link and pager, and the adapter is attached last. The fragment listens to the pager itself to
 * show, hide and slide the button and link, while a ColorPageListener recolors the root through
 * onColorChanged. On a fresh start the root stays invisible until a GatekeeperLayoutListener sees
 * the first layout and calls revealContent for a circular reveal.
 */
package com.google.android.apps.live_case.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.apps.live_case.Analytics;
import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.utility.TypefaceCache;
import com.google.android.apps.live_case.utility.WallpaperUtils;
import com.google.android.apps.live_case.view.onboarding.ColorPageListener;
import com.google.android.apps.live_case.view.onboarding.GatekeeperView;

import java.util.HashMap;
import java.util.Map;

public class GatekeeperFragment extends DialogFragment
        implements ViewPager.OnPageChangeListener, View.OnClickListener, ColorPageListener.ColorCallback {

    private final AnimatorSet animatorSet = new AnimatorSet();
    private ObjectAnimator firstAnimator = new ObjectAnimator();
    private ObjectAnimator secondAnimator = new ObjectAnimator();

    /** Root view; its background follows the page colors. */
    View root;

    /** Container for the store link. */
    private RelativeLayout storeLinkBackground;

    /**
     * The link to the case product page.
     */
    protected TextView storeLinkView;

    /** Adapter for the page contents. Pages display instructions. */
    private GatekeeperPagerAdapter pagerAdapter;

    /** Listener that colors the pages while they scroll. **/
    private ColorPageListener pageTransformer;

    /** The view pager of the onboarding pages. */
    protected ViewPager viewPager;

    /** The page switch button. */
    private Button nextButton;

    /**
     * The "stack exists" flag from the saved state or the launching intent.
     */
    private boolean stackExists;

    /**
     * Listener notified when the user advances past the last page.
     */
    public interface OnFinishedListener {
        /**
         * Runs on each press of the button on the last page, so it can fire more than once.
         */
        void onFinished();
    }

    /**
     * Null until setOnFinishedListener is called; goToNextPage then does nothing on the last page.
     */
    private OnFinishedListener onFinishedListener;

    /**
     * Receives the blended background color from the ColorPageListener built in initViews with one
     * color per page.
     */
    @Override
    public void onColorChanged(int color) {
        root.setBackgroundColor(color);
    }

    // Page scroll callback.
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // positionOffset runs from 0 to 1 while swiping from page 0 to page 1, so both views move
        // down in proportion; e.g. bottoms 900 and 1000 give offset 1900 and a 950-pixel shift
        // halfway.
        int offset = nextButton.getBottom() + storeLinkBackground.getBottom();
        // slide the button and the store link out while leaving the first page
        if (position == 0) {
            nextButton.setTranslationY(offset * positionOffset);
            storeLinkBackground.setTranslationY(offset * positionOffset);
        } else if (position == 1 && positionOffset == 0) {
            // Once page 1 has settled the offset is exactly 0, so this resets the button's
            // translation to 0; the store link keeps its shift but onPageSelected hides it there.
            nextButton.setTranslationY(positionOffset);
        }
    }

    // Page selection callback.
    @Override
    public void onPageSelected(int position) {
        // Re-read on every selection rather than cached.
        boolean anyArtistAvailable = WallpaperUtils.isAnyArtistAvailable(getContext());
        if (position == 0) {
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setText(R.string.get_started);
            storeLinkBackground.setVisibility(View.VISIBLE);
            storeLinkView.setVisibility(View.VISIBLE);
        } else if (position == 2 && !anyArtistAvailable) {
            storeLinkBackground.setVisibility(View.GONE);
            storeLinkView.setVisibility(View.GONE);
            nextButton.setVisibility(View.INVISIBLE);
            nextButton.setText(R.string.next);
        } else if (position == 1) {
            storeLinkBackground.setVisibility(View.GONE);
            storeLinkView.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setText(R.string.next);
        } else if (position == 2) {
            storeLinkBackground.setVisibility(View.GONE);
            storeLinkView.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setText(R.string.next);
        }
    }

    // Scroll state callback.
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Pages are keyed by their Integer position rather than by the view: instantiateItem returns
     * the position as the key object, pageViews maps it to the view, and isViewFromObject and
     * destroyItem look the view up through that key.
     */
    private class GatekeeperPagerAdapter extends PagerAdapter {

        private Map<Integer, GatekeeperView> pageViews;

        public GatekeeperPagerAdapter() {
            super();
            // Capacity for the three positions that can ever be keys.
            pageViews = new HashMap<Integer, GatekeeperView>(3);
        }

        // Page count.
        @Override
        public int getCount() {
            // Fixed at three; goToNextPage and showLastPage derive the last index 2 from this.
            return 3;
        }

        // Pages are keyed by their position.
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object is the boxed position from instantiateItem, and the match is by reference
            // to the stored view.
            return view == pageViews.get(object);
        }

        // Creates the page for a position.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GatekeeperView gatekeeperView;
            // Any position other than 1 and 2, in practice 0, gets the first page, which also
            // reserves the store link's height as a margin.
            switch (position) {
                case 1:
                    gatekeeperView = new GatekeeperView(container.getContext());
                    gatekeeperView.bindContent(R.drawable.step2_gatekeeper,
                            R.string.onboarding_gatekeeper_2_title, 0);
                    // The screen view is logged when the pager creates the page, which ViewPager
                    // does for a neighbouring page before it is shown and again after destroying
                    // it.
                    Analytics.trackScreenView(GatekeeperFragment.this.getContext(),
                            R.string.analytics_screen_gatekeeper_snap_on);
                    break;
                case 2:
                    gatekeeperView = new GatekeeperView(container.getContext());
                    gatekeeperView.bindContent(R.drawable.step3_gatekeeper,
                            R.string.onboarding_gatekeeper_3_title,
                            R.string.onboarding_gatekeeper_3_text);
                    Analytics.trackScreenView(GatekeeperFragment.this.getContext(),
                            R.string.analytics_screen_gatekeeper_activate);
                    break;
                default:
                    gatekeeperView = new GatekeeperView(container.getContext());
                    gatekeeperView.bindContentWithMargins(R.drawable.step1_gatekeeper,
                            R.string.onboarding_gatekeeper_1_title,
                            R.string.onboarding_gatekeeper_1_text,
                            storeLinkBackground.getMeasuredHeight());
                    Analytics.trackScreenView(GatekeeperFragment.this.getContext(),
                            R.string.analytics_screen_gatekeeper_overview);
                    break;
            }
            gatekeeperView.setIndex(position);
            container.addView(gatekeeperView);
            // Replaces any view stored earlier for the same position.
            pageViews.put(position, gatekeeperView);
            return position;
        }

        // Removes the page for a position.
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the map entry and the child together keeps pageViews holding only attached
            // views.
            container.removeView(pageViews.remove(object));
        }
    }

    public static GatekeeperFragment newInstance() {
        return new GatekeeperFragment();
    }

    public void setOnFinishedListener(OnFinishedListener onFinishedListener) {
        this.onFinishedListener = onFinishedListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A frameless dialog in a Holo light theme; setCancelable(false) keeps back presses and
        // outside taps from dismissing it.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keep the activity from animating in
        getActivity().overridePendingTransition(R.anim.do_not_move, R.anim.do_not_move);

        View view = inflater.inflate(R.layout.fragment_gatekeeper, container, false);

        // Saved state wins over the intent extras; with neither, stackExists keeps its false
        // default.
        if (savedInstanceState != null) {
            stackExists = savedInstanceState.getBoolean("stack exists");
        } else if (getActivity().getIntent().getExtras() != null) {
            stackExists = getActivity().getIntent().getExtras().getBoolean("stack exists", false);
        }

        // One color per page for ColorPageListener; the first two entries are the same color.
        final int[] bgResource = {
                R.color.onboarding_gatekeeper_bg_color_0,
                R.color.onboarding_gatekeeper_bg_color_0,
                R.color.onboarding_gatekeeper_bg_color_1 };

        // initViews assigns viewPager, which the next lines use, and storeLinkBackground, which
        // the adapter reads when building page 0.
        initViews(savedInstanceState, view, bgResource);

        pagerAdapter = new GatekeeperPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        return view;
    }

    protected void initViews(Bundle savedInstanceState, View view, int[] bgResource) {
        nextButton = view.findViewById(R.id.next_button);
        nextButton.setOnClickListener(this);

        storeLinkBackground = view.findViewById(R.id.store_link_background);
        storeLinkView = view.findViewById(R.id.store_link);
        storeLinkView.setTypeface(TypefaceCache.getTypeface(getContext(), "Roboto-Light"));
        storeLinkView.setText(makeLinkedText(getContext()
                .getString(R.string.onboarding_gatekeeper_1_link_lead)));
        // Without LinkMovementMethod the URLSpan in the text would not receive taps.
        storeLinkView.setMovementMethod(LinkMovementMethod.getInstance());

        viewPager = view.findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(this);
        // The same listener serves as page transformer and page-change listener, with this
        // fragment as its ColorCallback.
        pageTransformer = new ColorPageListener(getContext(), this, bgResource);
        // false keeps the normal page drawing order.
        viewPager.setPageTransformer(false, pageTransformer);
        viewPager.addOnPageChangeListener(pageTransformer);

        root = view.findViewById(R.id.root);

        // After a restore the root stays visible and no reveal runs, so re-creation does not
        // replay the entrance.
        if (savedInstanceState == null) {
            // prepare to run entrance animation
            root.setVisibility(View.INVISIBLE);
            // and start animation as soon as layout is done
            ViewTreeObserver viewTreeObserver = root.getViewTreeObserver();
            // If the observer is not alive no reveal is scheduled and the root stays INVISIBLE.
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(new GatekeeperLayoutListener(this));
            }
        }
    }

    final void revealContent() {
        int cx = (root.getLeft() + root.getRight()) / 2;
        int cy = (root.getTop() + root.getBottom()) / 2;
        float startRadius = 0;
        // The radius is the larger side: a 1080x1920 root gives 1920 from the center, above the
        // half-diagonal of about 1101, so the circle covers the corners.
        float endRadius = Math.max(root.getWidth(), root.getHeight());

        // set up reveal animation
        Animator reveal = ViewAnimationUtils.createCircularReveal(root, cx, cy, startRadius,
                endRadius);
        reveal.setDuration(600L);
        reveal.setInterpolator(new FastOutSlowInInterpolator());

        // show the view and run the reveal
        root.setVisibility(View.VISIBLE);
        // The root is made visible just before start so the reveal has something to show.
        reveal.start();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("screen index", viewPager.getCurrentItem());
        // Read back by the savedInstanceState branch of onCreateView after re-creation.
        outState.putBoolean("stack exists", stackExists);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        // Only next_button is handled; clicks from other ids are ignored.
        switch (v.getId()) {
            case R.id.next_button:
                goToNextPage();
                break;
        }
    }

    private void goToNextPage() {
        int currentItem = viewPager.getCurrentItem();
        // With three pages the last index is 2, where a press reports completion instead of
        // moving; >= also covers an index past the end.
        if (currentItem >= viewPager.getAdapter().getCount() - 1) {
            // fire the finished event
            if (onFinishedListener != null) {
                onFinishedListener.onFinished();
            }
        } else {
            // true animates the scroll, which drives onPageScrolled and then onPageSelected.
            viewPager.setCurrentItem(currentItem + 1, true);
        }
    }

    /**
     * Builds the text for the bottom link, making the case link title in it clickable.
     *
     * @param pageString The full text of the link; may include the link title and preceding text.
     * @return The text with the link span, or pageString itself if it lacks the link title.
     */
    private CharSequence makeLinkedText(String pageString) {
        SpannableString ss = new SpannableString(pageString);
        // Find the link within the full page text.
        String linkText = getResources()
                .getString(R.string.onboarding_gatekeeper_get_a_case);
        int linkTitleLength = linkText.length();
        // indexOf finds the first occurrence only; e.g. lead text "Need one? Get a case" with
        // title "Get a case" gives position 10 and spans over 10 to 20.
        int position = pageString.indexOf(linkText);
        if (position < 0) {
            // String did not contain requested link; do not set span.
            return pageString;
        }

        // Get the link target
        String uri = getResources()
                .getString(R.string.onboarding_gatekeeper_case_sub_url);

        // Open the case page when the link is tapped.
        URLSpan span = new URLSpan(uri) {
            @Override
            public void onClick(View widget) {
                openCaseSubUrl();
            }
        };
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the link.
        ss.setSpan(span, position, position + linkTitleLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.blue_primary)), position,
                linkTitleLength + position, 0);

        return ss;
    }

    /**
     * Called from the link span's onClick; opens the case URL with whatever app handles
     * ACTION_VIEW for it.
     */
    void openCaseSubUrl() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(
                Uri.parse(getResources()
                        .getString(
                                R.string.onboarding_gatekeeper_case_sub_url)));
        getContext().startActivity(intent);
    }

    /** Jumps to the last page. */
    public void showLastPage() {
        int lastIndex = viewPager.getAdapter().getCount() - 1;
        viewPager.setCurrentItem(lastIndex);
        // Calling onPageSelected directly sets the button and link states even when the pager was
        // already on that page and fires no selection event; otherwise it runs twice and only
        // reapplies the same states.
        this.onPageSelected(lastIndex);
    }
}
