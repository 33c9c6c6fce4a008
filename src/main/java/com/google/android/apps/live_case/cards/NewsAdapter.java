/*
 * Shows an artist's news feed, which is a list of Campaign items plus optional error rows, with a
 * placeholder row while the list is empty. getItemCount reports one row for an empty list, and
 * getItemViewType turns it into a progress or no-content row depending on the loading flag. In a
 * non-empty list, a TextItem becomes a header, an EmptyItem becomes an error row with a retry
 * button, and everything else becomes a news row whose layout follows the artist's CardLayout.
 * Callers fill the list with setItems, may append an error row with addEmptyItem, and learn of
 * retries through RetryListener.
 */
package com.google.android.apps.live_case.cards;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry;
import com.google.android.apps.live_case.cards.content.ArticleViewHolder;
import com.google.android.apps.live_case.cards.content.CardHolder;
import com.google.android.apps.live_case.cards.content.ErrorViewHolder;
import com.google.android.apps.live_case.cards.content.ItemHolder;
import com.google.android.apps.live_case.cards.content.MediaViewHolder;
import com.google.android.apps.live_case.cards.content.TextViewHolder;
import com.google.android.apps.live_case.model.Campaign;
import com.google.android.apps.live_case.model.EmptyItem;
import com.google.android.apps.live_case.model.Item;
import com.google.android.apps.live_case.model.TextItem;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter {

    /**
     * These values are view type keys only; the negative ones mark rows that appear when there are
     * no news rows to show.
     */
    private static final int VIEWTYPE_PROGRESS = -1;
    private static final int VIEWTYPE_ARTIST = 0;
    private static final int VIEWTYPE_NEWS = 1;
    private static final int VIEWTYPE_NOT_FOUND = -2;
    private static final int VIEWTYPE_NO_CONTENT = -3;

    private List<Item> items = new ArrayList<>(0);
    private final ArtistRegistry.ArtistId artistId;
    /**
     * Chooses between the progress placeholder and the no-content placeholder; it is read only
     * while the list is empty.
     */
    private boolean loading = false;

    public interface RetryListener {
        void onRetry();
    }
    /**
     * Null until setListener; RetryClickListener reads it at click time.
     */
    RetryListener listener;

    public NewsAdapter(Context context, ArtistRegistry.ArtistId artistId) {
        this.artistId = artistId;
    }

    /**
     * Copies the campaigns into a fresh list, so later changes to the caller's list do not show
     * here. Null gives an empty list and therefore a placeholder row.
     */
    public void setItems(List<Campaign> items) {
        if (items != null) {
            this.items = new ArrayList<>();
            this.items.addAll(items);
        } else {
            this.items = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row, the placeholder. For example, three items give 3,
        // and no items give 1.
        return items == null || items.size() == 0 ? 1 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;

        switch (viewType) {
            case VIEWTYPE_NO_CONTENT:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_about_no_content, parent, false);
                viewHolder = new ItemHolder(view);
                break;
            case VIEWTYPE_NOT_FOUND:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_about_artist_error, parent, false);
                viewHolder = new ErrorViewHolder(view);
                break;
            case VIEWTYPE_ARTIST:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_about_header, parent, false);
                viewHolder = new TextViewHolder(view);
                break;
            case VIEWTYPE_PROGRESS:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_about_progress, parent, false);
                viewHolder = new CardHolder(view);
                break;
            default:
                // News rows take their layout from the artist. FULL_BLEED_SHARE and
                // CARD_VIEW_SHARE both use MediaViewHolder with different layouts, and any other
                // style uses ArticleViewHolder.
                ArtistRegistry.CardLayout style = ArtistRegistry.artists.get(artistId.ordinal()).getLayoutType();
                switch (style) {
                    case FULL_BLEED_SHARE:
                        view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.row_news_image, parent, false);
                        viewHolder = new MediaViewHolder(view);
                        break;
                    case CARD_VIEW_SHARE:
                        view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.row_news_image_card_share, parent, false);
                        viewHolder = new MediaViewHolder(view);
                        break;
                    default:
                        view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.row_news_item, parent, false);
                        viewHolder = new ArticleViewHolder(view);
                        break;
                }
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // With no items, the single placeholder row needs no binding, so nothing happens.
        if (items != null && items.size() != 0) {
            Item item = items.get(position);
            // A Campaign row may use either holder type depending on the artist's layout, so the
            // holder's type is tested rather than assumed.
            if (item instanceof Campaign) {
                // The casts below rely on getItemViewType having picked the matching view type for this
                // position.
                if (holder instanceof ArticleViewHolder) {
                    ((ArticleViewHolder) holder).bind(holder.itemView.getContext(), (Campaign) item);
                } else if (holder instanceof MediaViewHolder) {
                    ((MediaViewHolder) holder).bind(holder.itemView.getContext(), (Campaign) item);
                }
            } else if (item instanceof TextItem) {
                ((TextViewHolder) holder).bind((TextItem) item);
            } else if (item instanceof EmptyItem) {
                ((ErrorViewHolder) holder).bind(artistId);
                ((ErrorViewHolder) holder).getRetryButton().setOnClickListener(new RetryClickListener(this));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // When the list has content, position indexes items directly, so this lookup and the count
        // from getItemCount() must agree.
        if (items == null || items.size() == 0) {
            if (loading) {
                return VIEWTYPE_PROGRESS;
            } else {
                return VIEWTYPE_NO_CONTENT;
            }
        }
        if (items.get(position) instanceof TextItem) {
            return VIEWTYPE_ARTIST;
        }
        if (items.get(position) instanceof EmptyItem) {
            return VIEWTYPE_NOT_FOUND;
        }
        return VIEWTYPE_NEWS;
    }

    /**
     * True once setItems or addEmptyItem has put anything in the list.
     */
    public boolean hasItems() {
        return items != null && items.size() > 0;
    }

    /**
     * Appends an error row after any existing items; tapping its retry button calls the
     * RetryListener.
     */
    public void addEmptyItem() {
        items.add(new EmptyItem());
        notifyDataSetChanged();
    }

    /**
     * Only sets the flag and does not notify, so the placeholder changes only after something else
     * triggers a rebind, such as setItems.
     */
    public void showProgress() {
        loading = true;
    }

    /**
     * Likewise leaves the visible placeholder as it is until the next rebind.
     */
    public void hideProgress() {
        loading = false;
    }

    public void setListener(NewsAdapter.RetryListener listener) {
        this.listener = listener;
    }
}
