/*
 * Keeps playback state in static fields that the whole app shares, and builds intents aimed at
 * AudioService.
 */
package com.norvemex.banglaradioapp.utilities;

import android.content.Context;
import android.content.Intent;

import com.norvemex.banglaradioapp.models.Radio;
import com.norvemex.banglaradioapp.services.AudioService;

public class AudioHelper {

    public static int state;
    public static boolean switchingStation;

    private static Radio currentRadio;

    /**
     * The only data the intent carries is the action string, which the caller chooses.
     */
    public static Intent createAudioIntent(Context context, String action){
        Intent intent = new Intent(context, AudioService.class);
        intent.setAction(action);

        return intent;
    }

    public static void setCurrentRadio(Radio radio) {
        currentRadio = radio;
    }

    public static Radio getCurrentRadio(){
        return currentRadio;
    }
}
