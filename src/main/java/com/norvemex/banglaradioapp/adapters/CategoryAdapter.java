/*
 * Turns each Category into a grid cell. getView reuses or inflates the given layout and writes the
 * name. It then asks Picasso to fetch the category image from the upload folder, passing the
 * address through ApiClient.address so that a configured api.server replaces its host.
 */
package com.norvemex.banglaradioapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvemex.banglaradioapp.R;
import com.norvemex.banglaradioapp.api.ApiClient;
import com.norvemex.banglaradioapp.models.Category;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CategoryAdapter extends ArrayAdapter<Category> {

    /**
     * Layout id inflated for each new cell; it must contain category_name and category_image.
     */
    private final int resource;

    public CategoryAdapter(Context context, int resource, List<Category> categories) {
        super(context, resource, categories);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        if (cell == null) {
            // attachToRoot is false because the AdapterView adds the returned cell itself.
            cell = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        Category category = getItem(position);
        ((TextView) cell.findViewById(R.id.category_name)).setText(category.getCategoryName());
        Picasso.with(getContext())
                .load(ApiClient.address("https://files.example/bangla_radio_app/upload/" + category.getCategoryImage()))
                .placeholder(R.mipmap.ic_launcher)
                .into((ImageView) cell.findViewById(R.id.category_image));
        return cell;
    }
}
