/*
 * Backs the keyboard's two-page pager. Each page is created on demand with a four-column grid, and
 * loadKeys fills that grid's KeyGridAdapter from Artist3KeyboardTable according to the page's
 * KeyboardCategory. Page 0 shows recently used keys, and page 1 shows keys queried by its
 * category's localized title. A tap flows from KeyGridAdapter into onKeySelected and on to the
 * KeyboardHost, which shares the key and may call back into refreshPage or selectTab. The grids,
 * layoutManagers and adapters arrays are indexed by page position and filled only in
 * instantiateItem, so refreshPage and clearKeys need those pages to have been created first.
 */
package com.google.android.apps.live_case.artists.artist3.keyboard;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.artist3.db.Artist3KeyboardTable;
import com.google.android.apps.live_case.artists.artist3.keyboard.grid.KeyGridAdapter;
import com.google.android.apps.live_case.artists.artist3.model.Artist3KeyboardImageKey;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class KeyboardPagerAdapter extends PagerAdapter implements KeyGridAdapter.KeySelectionListener {

    /**
     * Must not exceed the two KeyboardCategory values, because instantiateItem and refreshPage
     * index that enum by page position.
     */
    private final int pageCount = 2;
    private final int columns = 4;
    private String[] titles = new String[]{"Recent", "Marlow"};

    /**
     * Held weakly so the adapter does not keep the context or the host alive; get() returns null
     * once the referent has been collected.
     */
    private WeakReference<Context> contextRef;
    private WeakReference<KeyboardHost> hostRef;
    private RecyclerView[] grids;
    private GridLayoutManager[] layoutManagers;
    private KeyGridAdapter[] adapters;

    /**
     * Maps each page position, by ordinal, to a string resource that names the page; loadKeys
     * recognises the recent page by comparing the title resource against group_a_title.
     */
    public enum KeyboardCategory {

        GROUP_A(R.string.group_a_title, R.layout.keyboard_group_a),
        GROUP_B(R.string.group_b_title, R.layout.keyboard_group_a);

        private int titleRes;

        public int getTitleRes() {
            return titleRes;
        }

        private int layoutRes;

        KeyboardCategory(int titleRes, int layoutRes) {
            this.titleRes = titleRes;
            this.layoutRes = layoutRes;
        }
    }

    public interface KeyboardHost {
         void onKeyShared(Artist3KeyboardImageKey artist3KeyboardImageKey, KeyboardPagerAdapter keyboardPagerAdapter, Context context);
         void selectTab(int index);
    }

    public KeyboardPagerAdapter(Context context, KeyboardHost host) {
        super();
        this.contextRef = new WeakReference<>(context);
        this.hostRef = new WeakReference<>(host);
        // The arrays are sized to the page count, and each slot stays null until instantiateItem
        // creates that page.
        grids = new RecyclerView[pageCount];
        layoutManagers = new GridLayoutManager[pageCount];
        adapters = new KeyGridAdapter[pageCount];
    }

    // Number of pages
    @Override
    public int getCount() {
        return pageCount;
    }

    // Whether the page view belongs to the given key object
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    // Page title; tabs use icons instead
    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }


    // Creates the key grid page for the given position
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The position picks the category by ordinal, so 0 is GROUP_A (the recent page) and 1 is
        // GROUP_B.
        KeyboardCategory category = KeyboardCategory.values()[position];

        // The page is inflated with attachToRoot set to false, so the explicit addView below is
        // the only place it gets attached to the container.
        View root = LayoutInflater.from(contextRef.get()).inflate(
                R.layout.fragment_keyboard_page, container, false);

        grids[position] = root.findViewById(R.id.keyboard_grid);

        adapters[position] = new KeyGridAdapter(contextRef.get(), this);
        layoutManagers[position] = new GridLayoutManager(contextRef.get(), columns);

        grids[position].setLayoutManager(layoutManagers[position]);

        // Keys are read synchronously from the table while the page is built; for page 0 this may
        // also make the host select tab 0.
        adapters[position].setKeys(loadKeys(category.getTitleRes()));
        grids[position].setAdapter(adapters[position]);

        container.addView(root);
        // The root view itself serves as the page key, which is what the identity test in
        // isViewFromObject and the cast in destroyItem rely on.
        return root;
    }

    // Removes the page view for the given position
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Passes a grid tap to the host together with this adapter, so that after sharing the host can
     * call refreshPage on it.
     */
    @Override
    public void onKeySelected(Artist3KeyboardImageKey key) {
        if (hostRef != null) {
            hostRef.get().onKeyShared(key, this, contextRef.get());
        }
    }

    /**
     * Requires that the page has already been instantiated, because its adapter slot is filled
     * only there; after reloading the keys it asks the grid to redraw.
     */
    public void refreshPage(int page) {
        KeyboardCategory category = KeyboardCategory.values()[page];
        adapters[page].setKeys(loadKeys(category.getTitleRes()));
        adapters[page].notifyDataSetChanged();
    }



    /**
     * Chooses the query by titleRes. For group_a_title it reads the recently used keys, passing a
     * count of 10. For any other title it resolves the string, for example group_b_title to its
     * text, and reads the keys whose page title equals that text.
     */
    public List<Artist3KeyboardImageKey> loadKeys(int titleRes) {
        String categoryName = contextRef.get().getString(titleRes);
        List<Artist3KeyboardImageKey> keys;

        if (titleRes == R.string.group_a_title) {
            keys = Artist3KeyboardTable.readAll(Artist3KeyboardTable.queryRecentlyUsed(contextRef.get(), 10));

            // A non-empty recent list makes the host switch to the recent tab, while an empty list
            // leaves the current tab selected.
            if (keys.size() > 0 && hostRef.get() != null) {
                hostRef.get().selectTab(0);
            }
        } else {
            keys = Artist3KeyboardTable.readAll(Artist3KeyboardTable.queryByPageTitle(contextRef.get(), categoryName));

            // Logs each key's id and last-used date; the list is returned unchanged.
            for (Artist3KeyboardImageKey k : keys) {
                Log.d("TAG","Key: " + k.getKeyId() + " last used: " + k.getDateLastUsed());
            }
        }
        return keys;
    }

    /**
     * Empties the grid on every page without touching the stored keys, so every adapter slot must
     * have been created by instantiateItem beforehand.
     */
    public void clearKeys()
    {
        for(int i = 0; i < adapters.length; i++)
        {
            adapters[i].setKeys(new ArrayList<>());
            adapters[i].notifyDataSetChanged();
        }
    }


}
