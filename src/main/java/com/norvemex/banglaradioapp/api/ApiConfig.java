package com.norvemex.banglaradioapp.api;

/**
 * The category picked in CategoryFragment, read by CategoryRadioFragment for its cat_id.
 */
public class ApiConfig {

    public static int SELECTED_CATEGORY_ID;
    public static String SELECTED_CATEGORY_NAME;
}
