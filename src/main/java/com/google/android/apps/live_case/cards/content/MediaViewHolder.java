/*
 * Binds a Campaign into a media card. The first image loads into a large image view, and the title
 * and message fill the header and description. Media entries split into link buttons in one
 * container and JavaScript-enabled WebViews in another. The share button is wired to
 * ShareClickListener when the campaign has media and to ShareFallbackListener otherwise. The
 * header, description and share button are package-visible so MediaImageListener can reveal them
 * once the image loads.
 */
package com.google.android.apps.live_case.cards.content;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.model.Campaign;
import com.google.android.apps.live_case.model.MediaData;

public class MediaViewHolder extends RecyclerView.ViewHolder {

    private ImageView artistImage;
    TextView artistImageHeader;
    TextView artistImageDescription;
    private LinearLayout mediaContainer;
    private LinearLayout linkContainer;
    Button shareButton;

    public MediaViewHolder(View view) {
        super(view);

        shareButton =(Button) view.findViewById(R.id.shareImageButton);
        artistImage = (ImageView) view.findViewById(R.id.artistImage);
        artistImageHeader= (TextView) view.findViewById(R.id.artistImageHeader);
        artistImageDescription = (TextView) view.findViewById(R.id.artistImageDescription);
        mediaContainer = (LinearLayout) view.findViewById(R.id.media_container);
        linkContainer = (LinearLayout) view.findViewById(R.id.link_container);
    }

    public void bind(final Context context, final Campaign campaign) {

        //clear any old entries
        mediaContainer.removeAllViews();
        linkContainer.removeAllViews();

        // The share button is hidden at the start of each bind; the image branch, the media branch
        // and the image listener can show it again.
        shareButton.setVisibility(View.GONE);

        if(campaign.getImages() != null && campaign.getImages().size() > 0) {
            // Only the first image is shown, scaled with fitCenter to fit inside the view; the
            // listener reveals the text views and the share button once it loads.
            Glide.with(context)
                    .load(campaign.getImages().get(0).getUrl())
                    .fitCenter()
                    .listener(new MediaImageListener(this))
                    .into(artistImage);

            // These texts are written again by the title and message checks below, which also
            // decide their visibility.
            artistImageDescription.setText(campaign.getMessage());
            artistImageHeader.setText(campaign.getTitle());
            artistImage.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
        } else {
            // With no image the share button stays hidden unless the media branch below shows it.
            artistImage.setVisibility(View.GONE);
        }

        if (campaign.getTitle() != null && !campaign.getTitle().isEmpty()) {
            artistImageHeader.setText(campaign.getTitle());
            artistImageHeader.setVisibility(View.VISIBLE);
        } else {
            artistImageHeader.setVisibility(View.GONE);
        }

        if(campaign.getMessage() != null && !campaign.getMessage().isEmpty()) {
            artistImageDescription.setText(campaign.getMessage());
            artistImageDescription.setVisibility(View.VISIBLE);
        } else {
            artistImageDescription.setVisibility(View.GONE);
        }



        final float marginDp = 24f;
        final float displayDimension = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginDp, itemView.getResources().getDisplayMetrics());


        final float minWebHeightDP = 300f;
        // Minimum WebView height: 300dp, for example 787 px at density 2.625 after truncation.
        final int minWebHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minWebHeightDP, itemView.getResources().getDisplayMetrics());

        if(campaign.getMedia() != null && campaign.getMedia().size() > 0) {
            int webviewCount = 0;

            for (MediaData data : campaign.getMedia()) {
                if(data.isLink()) {
                    // The button is inflated against linkContainer for its layout params but not
                    // attached (false); addView attaches it.
                    Button linkButton = (Button)
                            LayoutInflater.from(context).inflate(R.layout.row_about_button, linkContainer, false);

                    linkButton.setText(data.getTitle());
                    linkButton.setOnClickListener(new LinkClickListener(this, data, context));
                    linkContainer.addView(linkButton);
                } else {
                    final WebView webView = new WebView(context);
                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    webView.setLayoutParams(imageParams);
                    webView.setMinimumHeight(minWebHeight);
                    webView.getSettings().setJavaScriptEnabled(true);

                    // The HTML is wrapped in a body with zero margin and padding, so the WebView's
                    // default body margin adds no space around it.
                    String noPaddingHtml = "<body style=\"margin:0;padding:0\">" + data.getContent() + "</body>";
                    // The null base and history URLs mean the wrapped HTML is rendered as given,
                    // decoded as UTF-8.
                    webView.loadDataWithBaseURL(null,noPaddingHtml, "text/html", "utf-8", null);
                    mediaContainer.addView(webView);
                    webviewCount++;
                }

            }

            // Reserves 300dp per WebView before their pages have measured; three WebViews at
            // density 2.0 give 1800 px.
            mediaContainer.setMinimumHeight(webviewCount*minWebHeight);
            mediaContainer.setVisibility(View.VISIBLE);
            linkContainer.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
            // A new listener holding the current campaign replaces the one set by any earlier
            // bind.
            shareButton.setOnClickListener(new ShareClickListener(this, campaign, context));
        } else {
            // The fallback listener shares the first image, so the button is visible here only if
            // an image was found above or the image listener has run.
            mediaContainer.setVisibility(View.GONE);
            //case that there are not media files.
            shareButton.setOnClickListener(new ShareFallbackListener(this, context, campaign));
        }
    }
}
