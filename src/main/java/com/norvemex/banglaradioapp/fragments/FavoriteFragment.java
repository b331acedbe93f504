/*
 * Lists the stations saved in the local favorites database and plays, shares or removes them.
 * onCreateView reads every stored favorite into favorites and builds the adapter over that list.
 * Its tap handler first confirms connectivity. It then either opens the URL with ACTION_VIEW, or
 * hands a copy of the station to AudioHelper and asks MainActivity to start or switch playback.
 * The context menu offers sharing and removal; removal deletes by id, reads the whole list back
 * from the database and rebuilds the adapter. The database is read only when the view is created
 * and after a removal.
 */
package com.norvemex.banglaradioapp.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvemex.banglaradioapp.R;
import com.norvemex.banglaradioapp.activities.MainActivity;
import com.norvemex.banglaradioapp.adapters.RadioAdapter;
import com.norvemex.banglaradioapp.models.Radio;
import com.norvemex.banglaradioapp.utilities.AudioHelper;
import com.norvemex.banglaradioapp.utilities.FavoriteDatabase;
import com.norvemex.banglaradioapp.utilities.NetworkChecker;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFragment extends Fragment {

	ArrayList<Radio> allFavorites;
	ListView favoriteList;
	RadioAdapter favoriteAdapter;
	TextView emptyView;
	FavoriteDatabase favoriteStore;
	Radio selectedRadio;
	/**
	 * This is the list the adapter shows, and every position in the tap and menu handlers indexes
	 * it. After a removal it is replaced, not edited.
	 */
	List<Radio> favorites;
	String selectedId, selectedName,selectedCategory,selectedUrl,selectedImage;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.activity_favorite, container, false);
		this.favoriteList = (ListView)rootView.findViewById(R.id.list_radio_fav);		 
		this.emptyView = (TextView)rootView.findViewById(R.id.textView1);
		// Because favorites are read when the view is created, stations added from the station
		// list show up here only when this view is created again or after a removal here.
		this.favoriteStore = new FavoriteDatabase(getActivity());
		allFavorites=new ArrayList<Radio>();
		this.favorites = this.favoriteStore.getAllFavorites();
		allFavorites.addAll(favorites);
		this.refreshList();
		
		registerForContextMenu(this.favoriteList);
		this.favoriteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, final int position,
					long id) { 
				// The connectivity check wraps both branches, so an offline tap only shows a
				// toast, even for a URL that would open elsewhere.
				NetworkChecker.checkConnection(getActivity(), new NetworkChecker.ConnectionCallback() {
					@Override
					public void onConnected() {
						// position is final so the callback can read it; it indexes favorites, not
						// the adapter.
						selectedRadio = favorites.get(position);
						// Entries whose URL starts with this prefix are not played: playback is
						// stopped, the URL goes to ACTION_VIEW, and AudioHelper's current station
						// is left unchanged.
						if (selectedRadio.getRadioUrl().startsWith("https://play.google.com")) {
							((MainActivity)getActivity()).setPlayback(false);
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
									Uri.parse(selectedRadio.getRadioUrl()));
							startActivity(intent);
							return;
						}
						// copyRadioAt sets selectedRadio again to the same entry, and the copy,
						// not the list item, is what AudioHelper receives.
						Radio currentRadio = copyRadioAt(position);
						AudioHelper.setCurrentRadio(currentRadio);
						String radioName = selectedRadio.getRadioName();
						// With state 0 the player is started with true. Otherwise only a different
						// station name sets switchingStation and updates the player. Tapping the current
						// station does nothing, and stations are compared by name, not id.
						if( AudioHelper.state == 0) {
							((MainActivity)getActivity()).setPlayback(true);
						}else {
							if( !radioName.equals(((MainActivity)getActivity()).getStation())) {
								AudioHelper.switchingStation = true;
								((MainActivity)getActivity()).setPlayback(false);
							}
						}
					}

					@Override
					public void onDisconnected() {
						Toast.makeText(getActivity(), getString(R.string.no_internet_connection),Toast.LENGTH_SHORT).show();
					}
				});
			}  
		});
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {		
		super.onActivityCreated(savedInstanceState);
		registerForContextMenu(favoriteList);
	}
	
	public void refreshList() {
		// A new adapter is made on each call so the view follows favorites after it is replaced by
		// a fresh list from the database.
		this.favoriteAdapter = new RadioAdapter(getActivity(),R.layout.lsv_item_list_radio, this.favorites);
		this.favoriteList.setAdapter(this.favoriteAdapter);
		// INVISIBLE rather than GONE keeps the empty label's space in the layout while entries are
		// shown.
		if (this.favorites.size() == 0) {
			this.emptyView.setVisibility(View.VISIBLE);
		} else {
			this.emptyView.setVisibility(View.INVISIBLE);
		}
	}
	
	public Radio copyRadioAt(int pos) {
		// The five fields are copied one by one; a field that Radio gains reaches AudioHelper only
		// if it is copied here too.
		Radio radio = new Radio();
		selectedRadio = this.favorites.get(pos);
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
        // info.position indexes favorites the same way a tap does, and the header shows that
        // station's name.
        selectedRadio = this.favorites.get(pos);
        selectedName = selectedRadio.getRadioName();
        menu.setHeaderTitle(String.valueOf(selectedName));
	    MenuInflater inflater = getActivity().getMenuInflater();
	    inflater.inflate(R.menu.context, menu);
	    // Every station here is already a favorite, so the item is always titled for removal, and
	    // onContextItemSelected removes without checking the title.
	    menu.findItem(R.id.menu_context_favorite).setTitle(R.string.option_unset_favorite);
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
		// The position is read again from the chosen item's menu info rather than carried over
		// from onCreateContextMenu.
		selectedRadio = this.favorites.get(pos);
        selectedName = selectedRadio.getRadioName();
        selectedCategory = selectedRadio.getCategoryName();
        selectedId = selectedRadio.getRadioId();
        selectedImage = selectedRadio.getRadioImage();
        selectedUrl = selectedRadio.getRadioUrl();
        
		// Share sends plain text with the station name and a store address built from this app's
		// package name, through ACTION_SEND and without a chooser.
		switch (item.getItemId()) {case R.id.menu_context_share:
          Intent i = new Intent();
          i.setAction(Intent.ACTION_SEND);
          i.putExtra(Intent.EXTRA_TEXT, "I'm Listening "+ selectedName +"\n I Would like to share this with you. Here You Can Download This Application from PlayStore: https://play.google.com/store/apps/details?id=" +getActivity().getPackageName());    
          i.setType("text/plain");
          startActivity(i);
	  break;	
		case R.id.menu_context_favorite:
			// Only the id is needed to delete. The list is then read back whole, so positions
			// match the database again.
			this.favoriteStore.deleteFavorite(new Radio(selectedId));
			this.favorites = this.favoriteStore.getAllFavorites();
			this.refreshList();
			Toast.makeText(getActivity(), getString(R.string.favorite_removed),
					Toast.LENGTH_SHORT).show();
			break;		
		} 		
		// Once the tab is visible, any item id is reported as handled, including ids matched by
		// neither case.
		return true;
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
