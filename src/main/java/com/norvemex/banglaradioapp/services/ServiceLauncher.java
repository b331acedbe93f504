/*
 * Sends an action to the audio service as a start command, using the intent AudioHelper builds.
 */
package com.norvemex.banglaradioapp.services;

import android.content.Context;

import com.norvemex.banglaradioapp.utilities.AudioHelper;

public class ServiceLauncher {

    public static void startServiceAction(Context context, String action) {
        context.startService(AudioHelper.createAudioIntent(context, action));
    }
}
