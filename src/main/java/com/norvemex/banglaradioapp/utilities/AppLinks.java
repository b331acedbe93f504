/*
 * Opens store pages with a VIEW intent: the package name picks this app's listing, and the
 * developer_id string picks the developer page.
 */
package com.norvemex.banglaradioapp.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norvemex.banglaradioapp.R;

/**
 * Store pages: this app's own listing, and the maker's other apps.
 */
public class AppLinks {

    public static void openPlayStore(Context context) {
        open(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
    }

    public static void openMoreApps(Context context) {
        open(context, "https://play.google.com/store/apps/developer?id=" + context.getString(R.string.developer_id));
    }

    /**
     * startActivity throws ActivityNotFoundException when nothing on the device handles the
     * address.
     */
    private static void open(Context context, String address) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
    }
}
