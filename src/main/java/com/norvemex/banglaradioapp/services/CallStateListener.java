package com.norvemex.banglaradioapp.services;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.norvemex.banglaradioapp.utilities.AudioHelper;

/**
 * Pauses a playing stream while a call rings or is active, and resumes it once the line is idle,
 * but only when it was this listener that paused it.
 */
public class CallStateListener extends PhoneStateListener {

    private final Context context;
    private boolean pausedByCall;

    public CallStateListener(Context context) {
        this.context = context;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
            if (AudioHelper.state == 1) {
                ServiceLauncher.startServiceAction(context, "com.banglaradioapp.action.PAUSE");
                pausedByCall = true;
            }
        } else if (state == TelephonyManager.CALL_STATE_IDLE && pausedByCall) {
            pausedByCall = false;
            ServiceLauncher.startServiceAction(context, "com.banglaradioapp.action.PLAY");
        }
    }
}
