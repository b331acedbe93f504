/*
 * Drives one MediaPlayer from start commands: each action either prepares a fresh player for
 * AudioHelper's current radio, resumes or pauses the prepared one, or releases it. Preparation is
 * asynchronous, so playing is reported only from onPrepared, and any failure goes through onError,
 * which releases the player. report stores each status in state so that a CONNECT can repeat the
 * latest one.
 */
package com.norvemex.banglaradioapp.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.norvemex.banglaradioapp.utilities.AudioHelper;

import java.io.IOException;

/**
 * Streams AudioHelper's current radio. After each change it sends the local broadcast
 * "com.banglaradioapp.audio.AudioUpdate" with "status": 1 playing, 2 paused, 0 stopped.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    private MediaPlayer mediaPlayer;
    /**
     * True only from onPrepared until the next release; PLAY and PAUSE touch the player only while
     * it is set.
     */
    private boolean prepared;
    /**
     * Last status sent; 0 until the first report.
     */
    private int state;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A switch on a null String throws, so a missing intent becomes an empty action and a
        // missing action becomes the text "null"; neither matches a case.
        String action = intent == null ? "" : String.valueOf(intent.getAction());
        switch (action) {
            case "com.banglaradioapp.action.PLAYBACK":
                startPlayback();
                break;
            case "com.banglaradioapp.action.PLAY":
                // A player released by STOP or onError is rebuilt rather than started.
                if (prepared) {
                    mediaPlayer.start();
                    report(1);
                } else {
                    startPlayback();
                }
                break;
            case "com.banglaradioapp.action.PAUSE":
                if (prepared && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    report(2);
                }
                break;
            case "com.banglaradioapp.action.STOP":
                release();
                // switchingStation is set by a list that switches stations: the stop is then followed
                // by the newly picked radio.
                if (AudioHelper.switchingStation) {
                    AudioHelper.switchingStation = false;
                    startPlayback();
                } else {
                    report(0);
                }
                break;
            case "com.banglaradioapp.action.CONNECT":
                // Lets a screen that attaches later learn the last status.
                report(state);
                break;
        }
        return START_NOT_STICKY;
    }

    private void startPlayback() {
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(AudioHelper.getCurrentRadio().getRadioUrl());
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // Takes the same path as an asynchronous failure: release, then report 2. A null
            // current radio also ends here, since its NullPointerException is a RuntimeException.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        prepared = true;
        player.start();
        report(1);
    }

    /**
     * A stream that fails reports paused, so the loading dialog closes and play can retry it.
     */
    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        release();
        report(2);
        // true marks the error as handled, so MediaPlayer does not also call an
        // OnCompletionListener.
        return true;
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    private void report(int status) {
        state = status;
        Intent update = new Intent("com.banglaradioapp.audio.AudioUpdate");
        update.putExtra("status", status);
        LocalBroadcastManager.getInstance(this).sendBroadcast(update);
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }
}
