/*
 * Lists the radio stations of the selected category and lets the user play, search, refresh,
 * favorite or share them. onCreateView wires the list, pull-to-refresh, scroll and click
 * listeners, then starts the first load if a connection check passes. RadioLoadTask fetches the
 * JSON off the main thread and, back on it, refills radios, copies it into allRadios and rebuilds
 * the adapter. The search box filters allRadios into radios by name, and clicks and context menu
 * rows index radios as currently shown. Playback goes through MainActivity and the static
 * AudioHelper fields, and favorites go through FavoriteDatabase.
 */
package com.norvemex.banglaradioapp.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norvemex.banglaradioapp.R;
import com.norvemex.banglaradioapp.activities.MainActivity;
import com.norvemex.banglaradioapp.adapters.RadioAdapter;
import com.norvemex.banglaradioapp.api.ApiClient;
import com.norvemex.banglaradioapp.api.ApiConfig;
import com.norvemex.banglaradioapp.models.Radio;
import com.norvemex.banglaradioapp.utilities.AdManager;
import com.norvemex.banglaradioapp.utilities.AudioHelper;
import com.norvemex.banglaradioapp.utilities.FavoriteDatabase;
import com.norvemex.banglaradioapp.utilities.NetworkChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the stations of one category, fetched as JSON from the API with
 * ApiConfig.SELECTED_CATEGORY_ID as cat_id. radios is the list on screen and may be filtered.
 * allRadios keeps the last full load so a search can be undone.
 */
public class CategoryRadioFragment extends Fragment {
    ListView listView;
    RadioAdapter adapter;
    List<Radio> radios;
    String radioName, categoryName, radioId, radioImage, radioUrl;
    FavoriteDatabase favoriteManager;
    /**
     * Set by onCreateContextMenu to the title it gave the favorite item, then compared in
     * onContextItemSelected to choose between adding and removing, so the menu must be built
     * before one of its items is picked.
     */
    CharSequence favoriteMenuTitle = null;
    SwipeRefreshLayout swipeRefresh = null;
    ProgressBar progressBar;
    /**
     * Overwritten by each click, context menu event and copyRadioAt call, so it holds the station
     * last touched.
     */
    Radio selectedRadio;
    /**
     * Written only by parseRadioList; filterRadios reads it and never changes it.
     */
    private ArrayList<Radio> allRadios;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_radio_by_category, container, false);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(R.color.orange, R.color.green, R.color.red);
        listView = (ListView) view.findViewById(R.id.list_radio);
        // Both lists exist before any load, so the listeners and the task can clear and fill them
        // without null checks.
        radios = new ArrayList<Radio>();
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        favoriteManager = new FavoriteDatabase(getActivity());
        allRadios = new ArrayList<Radio>();
        registerForContextMenu(listView);

        // The first load runs only when the check reports a connection; otherwise a toast is shown
        // and the list stays empty until a refresh.
        NetworkChecker.checkConnection(getActivity(), new NetworkChecker.ConnectionCallback() {
            @Override
            public void onConnected() {
                // The category id is read from the static ApiConfig field when the request is
                // built, so it must be set before this view is created.
                new RadioLoadTask().execute("https://radio.example/bangla_radio_app/api.php?cat_id=" + ApiConfig.SELECTED_CATEGORY_ID);
            }

            @Override
            public void onDisconnected() {
                Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position is a row in the current, possibly filtered, radios list, not in allRadios.
                selectedRadio = radios.get(position);
                // Play Store links open in the store instead of the player
                if (selectedRadio.getRadioUrl().startsWith("https://play.google.com")) {
                    ((MainActivity) getActivity()).setPlayback(false);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(selectedRadio.getRadioUrl())));
                } else {
                    // AudioHelper gets a new Radio with the same five fields, not the entry held
                    // in radios.
                    AudioHelper.setCurrentRadio(copyRadioAt(position));
                    String station = selectedRadio.getRadioName();
                    // If AudioHelper.state is 0, playback is started. Otherwise, for a station
                    // whose name differs from MainActivity.getStation(), switchingStation is set
                    // before playback is stopped. A click on the station already playing changes
                    // nothing.
                    if (AudioHelper.state == 0) {
                        ((MainActivity) getActivity()).setPlayback(true);
                    } else if (!station.equals(((MainActivity) getActivity()).getStation())) {
                        AudioHelper.switchingStation = true;
                        ((MainActivity) getActivity()).setPlayback(false);
                    }
                }
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload starts 3000 ms after the pull. At that moment the spinner is hidden
                // and the old rows are cleared from the adapter, which is still null if no load
                // has finished.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                        if (adapter != null) {
                            adapter.clear();
                        }
                        new RadioLoadTask().execute("https://radio.example/bangla_radio_app/api.php?cat_id=" + ApiConfig.SELECTED_CATEGORY_ID);
                    }
                }, 3000);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // Pull-to-refresh is enabled only at the very top of the list, meaning row 0 is
                // first and its top edge is at 0. For example, a top of -12 after a small scroll
                // disables it, and a list with no child views also leaves it disabled.
                boolean verticalScroll = false;
                if (listView != null && listView.getChildCount() > 0) {
                    boolean firstVisibleItemZero = listView.getFirstVisiblePosition() == 0;
                    boolean topReachedZero = listView.getChildAt(0).getTop() == 0;
                    verticalScroll = firstVisibleItemZero && topReachedZero;
                }
                swipeRefresh.setEnabled(verticalScroll);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerForContextMenu(listView);

    }

    /**
     * Builds a new Radio from the five fields of radios at position and also sets selectedRadio to
     * that entry; a position outside radios throws.
     */
    public Radio copyRadioAt(int position) {
        Radio radio = new Radio();
        selectedRadio = radios.get(position);
        radio.setRadioName(selectedRadio.getRadioName());
        radio.setCategoryName(selectedRadio.getCategoryName());
        radio.setRadioId(selectedRadio.getRadioId());
        radio.setRadioImage(selectedRadio.getRadioImage());
        radio.setRadioUrl(selectedRadio.getRadioUrl());
        return radio;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Context menus are registered only on listView, so menuInfo carries the long-pressed row
        // position.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int listPosition = info.position;
        selectedRadio = radios.get(listPosition);

        radioName = selectedRadio.getRadioName();
        radioId = selectedRadio.getRadioId();
        menu.setHeaderTitle(String.valueOf(radioName));
        getActivity().getMenuInflater().inflate(R.menu.context, menu);

        // The favorite item reads "set" when FavoriteDatabase finds no station with this id. It
        // reads "unset" when the first match has this id. The chosen title is kept for
        // onContextItemSelected.
        List<Radio> results = this.favoriteManager.findFavoritesById(radioId);
        if (results.size() == 0) {
            menu.findItem(R.id.menu_context_favorite).setTitle(R.string.option_set_favorite);
            favoriteMenuTitle = menu.findItem(R.id.menu_context_favorite).getTitle();
        } else if (results.get(0).getRadioId().equals(radioId)) {
            menu.findItem(R.id.menu_context_favorite).setTitle(R.string.option_unset_favorite);
            favoriteMenuTitle = menu.findItem(R.id.menu_context_favorite).getTitle();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The station fields are read again from the row the item was chosen for.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int listPosition = info.position;
        selectedRadio = radios.get(listPosition);
        radioName = selectedRadio.getRadioName();
        categoryName = selectedRadio.getCategoryName();
        radioId = selectedRadio.getRadioId();
        radioImage = selectedRadio.getRadioImage();
        radioUrl = selectedRadio.getRadioUrl();

        switch (item.getItemId()) {
            case R.id.menu_context_favorite:
                // The decision rests on the title stored when the menu opened, compared with the
                // two string resources.
                if (favoriteMenuTitle.equals(getString(R.string.option_set_favorite))) {
                    this.favoriteManager.insertFavorite(new Radio(radioId, radioName, categoryName, radioUrl, radioImage));
                    Toast.makeText(getActivity(), getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                } else if (favoriteMenuTitle.equals(getString(R.string.option_unset_favorite))) {
                    this.favoriteManager.deleteFavorite(new Radio(radioId));
                    Toast.makeText(getActivity(), getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.menu_context_share:
                // Shares plain text naming the station, plus a store link built from this app's
                // package name.
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_TEXT, "I'm Listening " + radioName + "\n I Would like to share this with you. Here You Can Download This Application from PlayStore https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                i.setType("text/plain");
                startActivity(i);
                break;
        }
        // Returns true for every item, handled or not.
        return true;
    }

    /**
     * Builds a new RadioAdapter over radios on each call. This is what makes changes to radios
     * appear on screen, after a search and after each load.
     */
    public void refreshAdapter() {
        adapter = new RadioAdapter(getActivity(),
                R.layout.lsv_item_list_radio, radios);
        listView.setAdapter(adapter);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        final MenuItem searchItem = menu.findItem(R.id.search);
        searchView.setQueryHint(getResources().getString(R.string.search));
        // Losing focus collapses the search view and empties the query. The empty query then
        // reaches onQueryTextChange, which restores the full list.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean queryTextFocused) {
                if (!queryTextFocused) {
                    searchItem.collapseActionView();
                    searchView.setQuery("", false);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Submitting does nothing extra, because filtering already ran on each change of
                // the text.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                query = query.toLowerCase(Locale.getDefault());
                filterRadios(query);
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });
    }

    /**
     * Rebuilds radios from allRadios. An empty query restores every station. Otherwise a station
     * is kept when its lowercased name contains the query, using the default locale. For example,
     * the query "fm" keeps "City FM" and drops "Radio One".
     */
    public void filterRadios(String query) {
        query = query.toLowerCase(Locale.getDefault());
        // Cleared first so repeated searches never stack entries.
        radios.clear();

        if (query.length() == 0) {
            radios.addAll(allRadios);
        } else {

            for (Radio radio : allRadios) {
                if (radio.getRadioName().toLowerCase(Locale.getDefault()).contains(query)) {
                    radios.add(radio);
                }
            }
        }
        refreshAdapter();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Unlike pull-to-refresh, this reloads at once, with no delay.
            case R.id.refresh:
                if (adapter != null) {
                    adapter.clear();
                }
                new RadioLoadTask().execute("https://radio.example/bangla_radio_app/api.php?cat_id=" + ApiConfig.SELECTED_CATEGORY_ID);
                break;
            default:
                // False lets the activity or other fragments handle the items this fragment
                // doesn't know.
                result = false;
                break;
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {

        // An interstitial that has finished loading is shown as the fragment is destroyed, before
        // super.onDestroy runs.
        if (AdManager.getInterstitialAd() != null && AdManager.getInterstitialAd().isLoaded()) {
            AdManager.getInterstitialAd().show();
        }

        super.onDestroy();
    }

    /**
     * Takes the request URL. onPreExecute shows the progress bar on the main thread, the download
     * runs in the background, and the result is parsed back on the main thread.
     */
    private class RadioLoadTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... uri) {
            return downloadContent(uri);
        }

        protected String downloadContent(String... uri) {
            // Only the first URL passed to execute is fetched.
            return ApiClient.fetchJson(uri[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // A result that comes after the fragment has left its activity is dropped.
            if (isAdded()) {
                parseRadioList(result);
            }
        }

        /**
         * Parsed stations replace radios, so a load that overlaps another lists each station once.
         */
        protected void parseRadioList(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.INVISIBLE);
            // A null or empty response is treated as having no connection, and radios and
            // allRadios keep their previous contents.
            if (result == null || result.length() == 0) {
                Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            } else {
                radios.clear();
                try {
                    JSONObject json = new JSONObject(result);
                    // Expects an object whose "Json" array holds entries with radio_name,
                    // category_name, id, radio_image and radio_url. If an entry lacks a key,
                    // getString throws, and only the entries before it are kept. For example, a
                    // third entry without radio_url leaves two stations.
                    JSONArray radioList = json.getJSONArray("Json");
                    for (int i = 0; i < radioList.length(); i++) {
                        JSONObject jsonobject = radioList.getJSONObject(i);
                        Radio radio = new Radio();
                        radio.setRadioName(jsonobject.getString("radio_name"));
                        radio.setCategoryName(jsonobject.getString("category_name"));
                        radio.setRadioId(jsonobject.getString("id"));
                        radio.setRadioImage(jsonobject.getString("radio_image"));
                        radio.setRadioUrl(jsonobject.getString("radio_url"));

                        radios.add(radio);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // allRadios is replaced with this load, so later searches start from it. Any
                // search text still typed no longer filters the list, because radios now holds
                // every parsed station.
                allRadios.clear();
                allRadios.addAll(radios);
                refreshAdapter();
            }
        }
    }
}
