/*
 * Shows the latest stations from a remote JSON feed in a list. The list can be searched by name
 * and refreshed, and a station can be played, shared or marked as a favorite. RadioLoadTask
 * fetches on a background thread and parses on the main thread into radios, then copies them into
 * allRadios. allRadios keeps the full set, while radios holds what the adapter shows. A search
 * rebuilds radios from allRadios; a first load, a swipe or the refresh item rebuilds both. A tap
 * hands a copy of the station to AudioHelper and asks MainActivity to start or switch playback. A
 * long-press checks FavoriteDatabase to decide whether the favorite item adds or removes.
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
import com.norvemex.banglaradioapp.models.Radio;
import com.norvemex.banglaradioapp.utilities.AudioHelper;
import com.norvemex.banglaradioapp.utilities.FavoriteDatabase;
import com.norvemex.banglaradioapp.utilities.NetworkChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioListFragment extends Fragment {

	/**
	 * The full result of the last parse; filterRadios reads from it and never changes it.
	 */
	private ArrayList<Radio> allRadios;
	ListView radioList;
	/**
	 * What the adapter shows and what every position indexes. It is cleared and refilled in place,
	 * so the same list object is kept throughout.
	 */
	List<Radio> radios;
	RadioAdapter radioAdapter;
	FavoriteDatabase favoriteStore;
	ProgressBar progressBar;
	Radio selectedRadio;
	String selectedId, selectedName,selectedCategory,selectedUrl,selectedImage;
	/**
	 * The title chosen in onCreateContextMenu, read back in onContextItemSelected to tell an add
	 * from a remove, so the menu has to be built before an item is picked.
	 */
	CharSequence favoriteMenuTitle=null;

	SwipeRefreshLayout refreshLayout=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_list_radio, container, false);
		// Without this, onCreateOptionsMenu below is not called and the search view is never set
		// up.
		setHasOptionsMenu(true);
		refreshLayout=(SwipeRefreshLayout)rootView.findViewById(R.id.swipeRefreshLayout);
		refreshLayout.setColorSchemeResources(R.color.orange,R.color.green,R.color.red);
		this.radioList = (ListView)rootView.findViewById(R.id.list_radio);
		this.progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
		
		this.radios = new ArrayList<Radio>();
		this.favoriteStore = new FavoriteDatabase(getActivity());

		allRadios =new ArrayList<Radio>();
		if (allRadios.size() == 0) {
			NetworkChecker.checkConnection(getContext(),new NetworkChecker.ConnectionCallback(){
				@Override
				public void onConnected() {
					new RadioLoadTask().execute("https://api.example/bangla_radio_app/api.php?latest=100");	
				}
				@Override
				public void onDisconnected() {
					Toast.makeText(getActivity(), getString(R.string.no_internet_connection),Toast.LENGTH_SHORT).show();
				}
			});
		}	
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// After 3000 ms the spinner is stopped before the load starts, so while fetching
				// only the progress bar from onPreExecute is shown.
				new Handler().postDelayed(new Runnable(){
					public void run() {
						refreshLayout.setRefreshing(false);
						if (radioAdapter != null) {
							// radioAdapter stays null until refreshList first runs.
							radioAdapter.clear();	
						}	
						new RadioLoadTask().execute("https://api.example/bangla_radio_app/api.php?latest=100");
					}
				},3000);
			}	
		});
		
		this.radioList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {}
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2,int arg3) {
				// Swipe refresh is enabled only when position 0 is first and its top edge is at 0.
				// Example: a list scrolled by 10 pixels has a first child top of -10, so a pull
				// scrolls the list and refresh stays off. An empty list also keeps refresh off.
				boolean enable = false;
				if (radioList != null && radioList.getChildCount() > 0) {				 
					boolean firstItemVisible = radioList.getFirstVisiblePosition() == 0;
					boolean topOfFirstItemVisible = radioList.getChildAt(0).getTop() == 0;	
					enable = firstItemVisible && topOfFirstItemVisible;
				}
				refreshLayout.setEnabled(enable);	
			}
		}); 
		this.radioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Indexes radios, so during a search the position refers to the filtered list.
				selectedRadio = radios.get(position);
				if (selectedRadio.getRadioUrl().startsWith("https://play.google.com")) {
					((MainActivity)getActivity()).setPlayback(false);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedRadio.getRadioUrl()));
					startActivity(intent);
				}else {

					// In every playback branch the copy is stored in AudioHelper before
					// setPlayback is called; the list entry itself is not handed over.
					Radio currentRadio = copyRadioAt(position);
					AudioHelper.setCurrentRadio(currentRadio);
					String radioName = selectedRadio.getRadioName();
					if( AudioHelper.state == 0) {
						((MainActivity)getActivity()).setPlayback(true);
					}else {
						if( !radioName.equals(((MainActivity)getActivity()).getStation())) {
							AudioHelper.switchingStation = true;
							((MainActivity)getActivity()).setPlayback(false);
						}
					}
				}	
			}
		});
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {		
		super.onActivityCreated(savedInstanceState);
		// Registering here routes long-presses on the list to onCreateContextMenu below.
		registerForContextMenu(radioList);
	}

	public Radio copyRadioAt( int pos) {
		Radio radio = new Radio();
		selectedRadio = this.radios.get(pos);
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
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int pos = info.position;
        selectedRadio = this.radios.get(pos);
        selectedName = selectedRadio.getRadioName();
		selectedId = selectedRadio.getRadioId();
        menu.setHeaderTitle(String.valueOf(selectedName));
	    MenuInflater inflater = getActivity().getMenuInflater();
	    inflater.inflate(R.menu.context, menu);
		
		// The lookup runs on every long-press, so the title follows favorites added here or
		// removed in the favorites tab.
		List<Radio> favoriteList = this.favoriteStore.findFavoritesById(selectedId);
		if (favoriteList.size() == 0) {
		    menu.findItem(R.id.menu_context_favorite).setTitle(R.string.option_set_favorite);
		    favoriteMenuTitle=menu.findItem(R.id.menu_context_favorite).getTitle();
		} else if (favoriteList.get(0).getRadioId().equals(selectedId)) {
			menu.findItem(R.id.menu_context_favorite).setTitle(R.string.option_unset_favorite);
			favoriteMenuTitle=menu.findItem(R.id.menu_context_favorite).getTitle();
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Every attached fragment is offered the item, the tabs' before the category screen's;
		// only the tab on screen acts on it.
		if (!getUserVisibleHint()) {
			return false;
		}
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		final int pos = info.position;
		selectedRadio = this.radios.get(pos);
		selectedName = selectedRadio.getRadioName();
		selectedCategory = selectedRadio.getCategoryName();
		// All five fields are captured because an insert stores all of them, while a delete needs
		// only the id.
		selectedId = selectedRadio.getRadioId();
		selectedImage = selectedRadio.getRadioImage();
		selectedUrl = selectedRadio.getRadioUrl();
		switch (item.getItemId()) {case R.id.menu_context_share:
          Intent i = new Intent();
          i.setAction(Intent.ACTION_SEND);
          i.putExtra(Intent.EXTRA_TEXT, "I'm Listening "+ selectedName +"\n I Would like to share this with you. Here You Can Download This Application from PlayStore https://play.google.com/store/apps/details?id=" +getActivity().getPackageName());    
          i.setType("text/plain");
          startActivity(i);
	  break;
            case R.id.menu_context_favorite:
			// Both branches compare against resource strings; a stored title that matches neither
			// stores or removes nothing.
			if (favoriteMenuTitle.equals(getString(R.string.option_set_favorite))) { //Favorite Add Seting					
				this.favoriteStore.insertFavorite(new Radio(selectedId, selectedName, selectedCategory, selectedUrl, selectedImage));
				Toast.makeText(getActivity(), getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
			} else if (favoriteMenuTitle.equals(getString(R.string.option_unset_favorite))) {
				this.favoriteStore.deleteFavorite(new Radio(selectedId));
				Toast.makeText(getActivity(), getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
			}			
			break;
		} 
		// Once the tab is visible, every item id is reported as handled.
		return true;
	}
	
	public void refreshList() {
		// Built over radios itself, and built again after every parse and every search.
		this.radioAdapter = new RadioAdapter(getActivity(),R.layout.lsv_item_list_radio, this.radios);
		this.radioList.setAdapter(this.radioAdapter);
	}
	
	private class RadioLoadTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute () {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}
		
		protected String fetchRadioJson(String... params) {
			return ApiClient.fetchJson(params[0]);
		}
		@Override
	    protected String doInBackground(String... params) {
			return fetchRadioJson(params);
	    }
		@Override
		protected void onPostExecute(String result) {
			// A result that comes after the fragment has left its activity is dropped.
			if (isAdded()) {
				parseRadios(result);
			}
		}       
		/**
		 * Parsed stations replace radios and allRadios. Entries parsed before a JSONException are
		 * kept, and the adapter is still rebuilt.
		 */
		protected void parseRadios( String result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.INVISIBLE);
			if (result == null || result.length() == 0) {
				Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
				return;
			}
			// Cleared only after the empty check, so a failed fetch leaves the current rows on
			// screen.
			radios.clear();
			try {
				JSONObject jsonObj = new JSONObject(result);
				JSONArray jsonArray = jsonObj.getJSONArray("Json");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonRadio = jsonArray.getJSONObject(i);
					Radio radio = new Radio();
					radio.setRadioName(jsonRadio.getString("radio_name")); 
					radio.setCategoryName(jsonRadio.getString("category_name"));
					radio.setRadioId(jsonRadio.getString("id"));
					radio.setRadioImage(jsonRadio.getString("radio_image"));
					radio.setRadioUrl(jsonRadio.getString("radio_url"));
					radios.add(radio);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// allRadios is refilled from radios, so a reload drops any search result. Example:
			// with 100 stations loaded and a query showing 3, a refresh shows all 100.
			allRadios.clear();
			allRadios.addAll(radios );
			refreshList();
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu, menu);
		SearchView searchView=(SearchView)MenuItemCompat.getActionView(menu.findItem(R.id.search));
		final MenuItem searchItem = menu.findItem(R.id.search);
		searchView.setQueryHint(getResources().getString(R.string.search));
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean queryTextFocused) {
				// On losing focus the search collapses and its text is set to empty without
				// submitting.
				if (!queryTextFocused) {
					searchItem.collapseActionView();
					searchView.setQuery("", false);
				}
			}
		});	
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
			@Override
			public boolean onQueryTextChange(String newText) {
				// Lowercased with the default locale, the same way filterRadios lowercases station
				// names before comparing.
				String wordToBeSearched = newText.toLowerCase(Locale.getDefault());
				filterRadios(wordToBeSearched);
				return false;	
			}
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning true marks the submit as handled, so filtering happens only as text
				// changes.
				return true;
			}
		});
  }
	
	public void filterRadios(String wordToBeSearched) {
		// Matching is a substring test on lowercased names. Example: the query FM becomes fm and
		// matches Star FM but not Radio Today. An empty query copies all of allRadios back.
		wordToBeSearched = wordToBeSearched.toLowerCase(Locale.getDefault());
		radios.clear();
		if( wordToBeSearched.length() == 0 ) {
			radios.addAll(allRadios );
		}else{
			for (Radio searchedRadio: allRadios) {
				String radioName = searchedRadio.getRadioName().toLowerCase(Locale.getDefault());
				if( radioName.contains(wordToBeSearched)) {
					radios.add(searchedRadio);
				}
			}	
		}	
		refreshList();
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Clears the shown rows at once and reloads, with no connectivity check and without the
		// swipe's delay.
		case R.id.refresh:
			if (radioAdapter != null) {
				radioAdapter.clear();
			}			
			new RadioLoadTask().execute("https://api.example/bangla_radio_app/api.php?latest=100");
			return true;
		default:
			// Returning false leaves other items to the activity or other fragments.
			return false;
		}
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	}
	
}
