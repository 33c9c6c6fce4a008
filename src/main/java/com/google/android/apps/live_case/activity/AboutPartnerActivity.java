/*
 * Shows the news campaigns for one artist, picked by the intent's "caseOrdinal" extra, in a
 * RecyclerView driven by NewsAdapter. Each onStart sends a Volley GET tagged
 * "AboutPartnerActivity", and onStop cancels every request with that tag. A successful response is
 * decoded, parsed from a JSON array into Campaign objects, sorted newest first and passed to the
 * adapter. A failure is logged and adds an empty item only when the adapter holds nothing. The
 * adapter's retry callback reaches the activity only between onResume and onPause.
 */
package com.google.android.apps.live_case.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.android.apps.live_case.Analytics;
import com.google.android.apps.live_case.R;
import com.google.android.apps.live_case.artists.ArtistRegistry;
import com.google.android.apps.live_case.cards.NewsAdapter;
import com.google.android.apps.live_case.network.VolleyHelper;
import com.google.android.apps.live_case.model.Campaign;
import com.google.android.apps.live_case.utility.ArtistPreferences;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutPartnerActivity extends BaseArtistActivity implements Response.ErrorListener, NewsAdapter.RetryListener {
    /**
     * Resolved once in onCreate and then used for the title, the request URL and headers, and
     * analytics.
     */
    private ArtistRegistry.ArtistId artist;
    private NewsAdapter newsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_coordinatorlayout);
        super.setupToolbar();

        // A missing extra falls back to 0, so the first registry entry is shown; the value indexes
        // ArtistRegistry.artists directly.
        final int caseOrdinal = getIntent().getIntExtra("caseOrdinal", 0);
        artist = ArtistRegistry.artists.get(caseOrdinal).getId();
        getSupportActionBar().setTitle(ArtistRegistry.artists.get(caseOrdinal).getStringResource(this, "nav_about_title"));

        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(AboutPartnerActivity.this));
        // The adapter must exist before onStart, because loadNews calls showProgress on it.
        newsAdapter = new NewsAdapter(AboutPartnerActivity.this, artist);

        recyclerView.setAdapter(newsAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Analytics.trackArtistScreenView(this, R.string.analytics_screen_about_partner, artist);

        // Paired with the null in onPause, so retries from the adapter are handled only while the
        // activity is in the foreground.
        newsAdapter.setListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        newsAdapter.setListener(null);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so coming back from a stopped state fetches the news again.
        loadNews();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The tag must match the one set in loadNews; cancelling keeps a late response from
        // reaching the adapter after the activity stops.
        VolleyHelper.getInstance(this).getRequestQueue().cancelAll("AboutPartnerActivity");
    }

    @Override
    public void onAboutRequested(ArtistRegistry.ArtistId artist, boolean withoutTransition) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("AboutPartnerActivity", "Error retrieving Ardent Lume Updates", error);
        // A failed reload leaves earlier items on screen and adds the empty placeholder only when
        // nothing is shown yet.
        if (!newsAdapter.hasItems()) {
            newsAdapter.addEmptyItem();
        }
    }

    private void loadNews() {
        RequestQueue rq = VolleyHelper.getInstance(this).getRequestQueue();
        // Passing this activity as the ErrorListener routes network and parse failures to
        // onErrorResponse.
        Request req = new NewsItemRequest(this, artist);
        req.setTag("AboutPartnerActivity");
        rq.add(req);
        newsAdapter.showProgress();
    }

    @Override
    public void onRetry() {
        loadNews();
        newsAdapter.showProgress();
    }

    private class NewsItemRequest extends Request {

        public NewsItemRequest(Response.ErrorListener listener, ArtistRegistry.ArtistId artistToRequest) {
            // The URL joins the base URL and news endpoint resources, then "&", then the campaign
            // query resource formatted with the artist's query value.
            super(Request.Method.GET, getString(R.string.api_endpoint_base_url) + getString(
                            R.string.news_items_endpoint) + "&" +
                    String.format(getString(R.string.query_campaign),
                            ArtistPreferences.getArtistQueryValue(AboutPartnerActivity.this, artistToRequest)), listener);
        }

        @Override
        protected Response<List<Campaign>> parseNetworkResponse(NetworkResponse  response) {
            Response result;
            try {
                // The charset comes from the Content-Type header; Volley's HttpHeaderParser falls
                // back to ISO-8859-1 when none is given.
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                List<Campaign> newsItems = parseJson(jsonString);
                // Using the response's cache headers lets Volley cache the result as the server
                // directs.
                result = Response.success(newsItems, HttpHeaderParser.parseCacheHeaders(response));
            }
            catch (Exception e) {
                // Any exception, whether from JSON or from building a Campaign, becomes a
                // ParseError, so it ends up in onErrorResponse.
                result = Response.error(new ParseError(e));
            }
            return result;
        }

        @Override
        protected void deliverResponse(Object data) {
            // The raw Request type delivers an Object; here it is the List<Campaign> built in
            // parseNetworkResponse.
            deliverNews((List<Campaign>) data);
        }

        protected void deliverNews(List<Campaign> data) {
            // A null or empty list shows the empty state, but setItems below still receives that
            // same value, null included.
            if (data == null || data.size() == 0) {
                Log.d("NewsItemRequest", "news items are null");
                newsAdapter.hideProgress();
            }
            else {
                Log.d("NewsItemRequest", "setting " + data.size() + " news items");
                // Sorts the list in place before the adapter gets it.
                Collections.sort(data, new NewsItemDateComparator());
            }

            newsAdapter.setItems(data);
        }

        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> params = new HashMap<>();

            // Uses the activity's artist field, not the constructor's artistToRequest, for the
            // header name and value.
            String id = ArtistRegistry.artists.get(artist.ordinal())
                    .getStringResource(AboutPartnerActivity.this, "artist_website_id_key");
            String value = ArtistRegistry.artists.get(artist.ordinal())
                    .getStringResource(AboutPartnerActivity.this, "artist_website_id_token");
            params.put(id, value);

            return params;
        }

        private List<Campaign> parseJson(String jsonString) throws ParseException, JSONException {
            List<Campaign> result = new ArrayList<>();

            // The body must be a top-level JSON array, or a JSONException is thrown; an empty
            // array gives an empty list and the empty state.
            JSONArray sourceJson = new JSONArray(jsonString);
            for (int i = 0; i < sourceJson.length(); i++) {
                JSONObject obj = sourceJson.getJSONObject(i);
                result.add(new Campaign(obj));
            }
            return result;
        }
    }

    /**
     * A simple comparator which orders by newest items first.
     */
    private class NewsItemDateComparator implements Comparator<Campaign> {
        /**
         * Reverses the natural order of pubDate: for a January item lhs and a March item rhs,
         * March.compareTo(January) is positive, so January sorts after March.
         */
        @Override
        public int compare(Campaign lhs, Campaign rhs) {
            return compareDates(lhs, rhs);
        }

        public int compareDates(Campaign lhs, Campaign rhs) {
            return rhs.getPubDate().compareTo(lhs.getPubDate());
        }
    }
}
