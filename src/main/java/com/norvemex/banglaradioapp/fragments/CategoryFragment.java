/*
 * Shows radio categories in a grid and opens a station list for a tapped category. onCreateView
 * checks connectivity and starts CategoryLoadTask, which fetches through ApiClient on a background
 * thread. The result is parsed on the main thread into categories, and only then is the adapter
 * bound. A tap writes the category's id and name into ApiConfig's static fields, then replaces the
 * category container with a CategoryRadioFragment and adds that to the back stack. When the tab is
 * hidden, setUserVisibleHint pops the top entry of the activity's back stack, if there is one.
 */
package com.norvemex.banglaradioapp.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norvemex.banglaradioapp.R;
import com.norvemex.banglaradioapp.adapters.CategoryAdapter;
import com.norvemex.banglaradioapp.api.ApiClient;
import com.norvemex.banglaradioapp.api.ApiConfig;
import com.norvemex.banglaradioapp.models.Category;
import com.norvemex.banglaradioapp.utilities.AdManager;
import com.norvemex.banglaradioapp.utilities.NetworkChecker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends Fragment {
	/**
	 * Filled by parseCategories in JSON order; grid positions index straight into it, and the
	 * adapter is built over this same list.
	 */
	List<Category> categories;
	GridView categoryGrid;
	CategoryAdapter categoryAdapter;
	ProgressBar progressBar; 
	Category selectedCategory;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		 
		
		View rootView = inflater.inflate(R.layout.fragment_category, container, false);
		this.categoryGrid = (GridView) rootView.findViewById(R.id.grid_radio_category);
		this.progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar_category);
		
		this.categories = new ArrayList<Category>();
		if (categories.size() == 0) {
			// The load starts only from onConnected. When offline only a toast appears, and the
			// grid is left without an adapter.
			NetworkChecker.checkConnection(getContext(), new NetworkChecker.ConnectionCallback() {
				@Override
				public void onConnected() {
					new CategoryLoadTask().execute("https://api.example/bangla_radio_app/api.php");
				}
				@Override
				public void onDisconnected() {
					Toast.makeText(getActivity(), getString(R.string.no_internet_connection),Toast.LENGTH_SHORT).show();
				}
			});
		}
		//load interstitial ads
		AdManager.loadAd(getActivity(), getResources().getString(R.string.admob_interstitial_id));
		//register callbacks
		this.categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		        // position comes from the grid and matches categories because bindCategoryAdapter
		        // builds the adapter over that list.
		        selectedCategory = categories.get(position);
				// Both static fields are written before the transaction commits, and they are the
				// only data passed on here; the new fragment gets no arguments bundle.
				ApiConfig.SELECTED_CATEGORY_ID = selectedCategory.getCategoryId();
				ApiConfig.SELECTED_CATEGORY_NAME = selectedCategory.getCategoryName();
				
				CategoryRadioFragment categoryRadioFragment = new CategoryRadioFragment();
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				// Replacing the container and adding the step to the back stack lets Back, or
				// setUserVisibleHint below, return to the grid.
				ft = ft.replace(R.id.relativeLayoutCategory, categoryRadioFragment); 
				ft.addToBackStack(null);
				ft.commit();
		    }
		});

		return rootView;
	}
	
	
	public void bindCategoryAdapter() {
		// Built over the live categories list, so it shows whatever entries were added before any
		// JSONException.
		this.categoryAdapter = new CategoryAdapter(getActivity(),R.layout.lsv_item_category, this.categories); 
		this.categoryGrid.setAdapter(this.categoryAdapter);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	} 	
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Nothing happens when the tab becomes visible, or before the fragment has an activity;
        // only hiding it with an activity present reaches the pop.
        if (visible || getActivity() == null) {
            return;
        }
        FragmentManager f = getActivity().getSupportFragmentManager();
        // popBackStack removes only the top entry and runs asynchronously; with an empty stack the
        // call is skipped.
        if ( f.getBackStackEntryCount()> 0 )
        {
        	f.popBackStack();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

	private class CategoryLoadTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute () {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}
		 
		/**
		 * Only params[0] is read; any further arguments passed to execute are ignored.
		 */
		protected String fetchCategoryJson(String... params) {
			return ApiClient.fetchJson(params[0]);
		}
		
		@Override
	    protected String doInBackground(String... params) {
			return fetchCategoryJson(params);
	    }

		@Override
		protected void onPostExecute(String result) {
			// A result that comes after the fragment has left its activity is dropped.
			if (isAdded()) {
				parseCategories(result);
			}
		}
       
		protected void parseCategories( String result) {
			super.onPostExecute(result);
			// The bar is hidden before the empty check, so a failed fetch ends with the bar hidden
			// and a toast.
			progressBar.setVisibility(View.INVISIBLE);
			if (result == null || result.length() == 0) {
				Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject jsonObj = new JSONObject(result);
				JSONArray jsonArray = jsonObj.getJSONArray("Json");
				// Example: if the array has three objects and the second lacks cid, one category
				// is added, control jumps to the catch, and the grid then binds with that single
				// entry.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonRadio = jsonArray.getJSONObject(i);
					Category category = new Category();
					category.setCategoryName(jsonRadio.getString("category_name"));
					category.setCategoryId(jsonRadio.getInt("cid"));
					category.setCategoryImage(jsonRadio.getString("category_image"));
					categories.add(category);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			bindCategoryAdapter();	
		}
	}
}
