/*
 * Builds list rows for stations. Each row shows the name, the category name and a logo that
 * Picasso loads from the upload folder through ApiClient.address, with the launcher icon shown
 * until the logo arrives.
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
import com.norvemex.banglaradioapp.models.Radio;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Rows over the very list it is given, so clear() empties the fragment's own list.
 */
public class RadioAdapter extends ArrayAdapter<Radio> {

    /**
     * Row layout; it must hold radio_name, radio_category and radio_logo, or findViewById returns
     * null and getView throws.
     */
    private final int resource;

    public RadioAdapter(Context context, int resource, List<Radio> radios) {
        super(context, resource, radios);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row keeps the previous station's texts and image until they are overwritten
        // below, so every field is set on each call.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        Radio radio = getItem(position);
        ((TextView) row.findViewById(R.id.radio_name)).setText(radio.getRadioName());
        ((TextView) row.findViewById(R.id.radio_category)).setText(radio.getCategoryName());
        Picasso.with(getContext())
                .load(ApiClient.address("https://files.example/bangla_radio_app/upload/" + radio.getRadioImage()))
                .placeholder(R.mipmap.ic_launcher)
                .into((ImageView) row.findViewById(R.id.radio_logo));
        return row;
    }
}
