/*
 * Binds a Campaign into an article card. The title and message show only when non-empty, images go
 * into a carousel, and each media entry becomes a link button or a JavaScript-enabled WebView that
 * renders inline HTML, all stacked in one container. A running flag records whether the latest
 * entry was a link. It decides the top margin of the next WebView and the bottom margin of the
 * content container. Each bind empties the container first, so rebinding a recycled holder does
 * not stack old views.
 */
package com.google.android.apps.live_case.cards.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.model.Campaign;
import com.google.android.apps.live_case.model.MediaData;
import com.google.android.apps.live_case.view.Carousel;

public class ArticleViewHolder extends RecyclerView.ViewHolder {

    private final TextView titleText;
    private final TextView messageText;
    private final Carousel imageCarousel;
    private final LinearLayout mediaContainer;
    private final View contentContainer;
    private final View divider;

    public ArticleViewHolder(View view) {
        super(view);
        contentContainer = view.findViewById(R.id.content_container);
        titleText = ((TextView) view.findViewById(R.id.title));
        messageText = ((TextView) view.findViewById(R.id.message));
        imageCarousel = ((Carousel) view.findViewById(R.id.image_carousel));
        mediaContainer = (LinearLayout) view.findViewById(R.id.media_container);
        divider = view.findViewById(R.id.divider);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void bind(final Context context, final Campaign campaign) {

        //clear any old entries
        mediaContainer.removeAllViews();

        if (campaign.getTitle() != null && !campaign.getTitle().isEmpty()) {
            titleText.setText(campaign.getTitle());
            titleText.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.GONE);
        }

        if (campaign.getMessage() != null && !campaign.getMessage().isEmpty()) {
            messageText.setText(campaign.getMessage());
            messageText.setVisibility(View.VISIBLE);
        } else {
            messageText.setVisibility(View.GONE);
        }

        // The carousel is hidden here, then set again in one of the two branches below.
        imageCarousel.setVisibility(View.GONE);

        if (campaign.getImages() != null && campaign.getImages().size() > 0) {
            imageCarousel.setImages(campaign.getImages());
            imageCarousel.setVisibility(View.VISIBLE);
        } else {
            // With no images the carousel is given null instead of keeping the list from an
            // earlier bind.
            imageCarousel.setImages(null);
            imageCarousel.setVisibility(View.GONE);
        }

        final float marginDp = 24f;
        // 24dp in pixels, used for the WebView top margin and the content bottom margin; at
        // density 2.0 it is 48 px, truncated to int where applied.
        final float displayDimension = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginDp, itemView.getResources().getDisplayMetrics());


        final float minWebHeightDP = 300f;
        // Each WebView is at least 300dp tall; at density 3.0 that is 900 px.
        final int minWebHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minWebHeightDP, itemView.getResources().getDisplayMetrics());
        // True only while the most recently processed media entry was a link; it stays false when
        // there is no media.
        boolean hasText = false;
        if (campaign.getMedia() != null && campaign.getMedia().size() > 0) {
            int webviewCount = 0;

            for (MediaData data : campaign.getMedia()) {
                if (data.isLink()) {
                    Button linkButton = (Button)
                            LayoutInflater.from(context).inflate(R.layout.row_about_button, mediaContainer, false);

                    linkButton.setText(data.getTitle());
                    linkButton.setOnClickListener(new UrlClickListener(this, data, context));
                    mediaContainer.addView(linkButton);
                    hasText = true;
                } else {
                    final WebView webView = new WebView(context);
                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    // A WebView gets the 24dp top margin only when the entry just before it was
                    // not a link, and a WebView that comes first also gets it. Example: link,
                    // WebView gives no margin; WebView, WebView gives both a margin.
                    if (!hasText) {
                        imageParams.topMargin = (int) displayDimension;
                    }
                    webView.setLayoutParams(imageParams);
                    webView.setMinimumHeight(minWebHeight);
                    webView.getSettings().setJavaScriptEnabled(true);
                    Log.i("MEDIA", data.getContent());
                    // The null base and history URLs mean the HTML string is rendered as given,
                    // decoded as UTF-8.
                    webView.loadDataWithBaseURL(null, data.getContent(), "text/html", "utf-8", null);
                    mediaContainer.addView(webView);
                    webviewCount++;
                    // Reset so that a following WebView also gets its top margin and the bottom
                    // margin applies if this is the last entry.
                    hasText = false;
                }

            }

            // Reserves 300dp per WebView before the pages have measured; two WebViews at density
            // 2.0 give 1200 px.
            mediaContainer.setMinimumHeight(webviewCount * minWebHeight);
            mediaContainer.setVisibility(View.VISIBLE);
        } else {
            mediaContainer.setVisibility(View.GONE);
        }

        //if the last media item is a link, no margin. Otherwise, add margin.
        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentContainer.getLayoutParams();
        // With no media hasText stays false, so the 24dp bottom margin applies as it does after a
        // trailing WebView. The cast above needs contentContainer's parent to be a FrameLayout, or
        // bind throws ClassCastException.
        if (hasText) {
            layoutParams.bottomMargin = 0;
        } else {
            layoutParams.bottomMargin = (int) displayDimension;
        }
        contentContainer.setLayoutParams(layoutParams);
    }
}
