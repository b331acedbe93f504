/*
 * Base activity that keeps a now-playing bar in step with the audio service. It listens for local
 * AudioUpdate broadcasts, stores the reported state in AudioHelper.state, and builds, toggles or
 * hides the bar from it. A subclass must call setContentView, with a layout holding main_bar,
 * after super.onCreate. onCreate registers the receiver and fetches the broadcast manager that
 * setContentView uses to replay the current state. The bar's buttons send play, pause and stop
 * actions through ServiceLauncher, and setPlayback is the shared way to start or stop a stream
 * with the loading indicator.
 */
package com.norvemex.banglaradioapp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.norvemex.banglaradioapp.R;
import com.norvemex.banglaradioapp.api.ApiClient;
import com.norvemex.banglaradioapp.models.Radio;
import com.norvemex.banglaradioapp.services.ServiceLauncher;
import com.norvemex.banglaradioapp.utilities.AudioHelper;
import com.norvemex.banglaradioapp.utilities.LoadingDialog;

public class PlayerBarActivity extends AppCompatActivity implements View.OnClickListener {
    private LocalBroadcastManager localBroadcastManager;
    ImageView logoView;
    TextView stationNameView;
    ImageView playButton;
    ImageView pauseButton;
    ImageView stopButton;
    private RelativeLayout mainBar;
    /**
     * Set from the current radio's name each time initMainBar builds the bar.
     */
    protected String station;

    public String getStation() {
        return station;
    }

    public void setStation(String station) {
        this.station = station;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver,
                new IntentFilter("com.banglaradioapp.audio.AudioUpdate"));
        // setContentView uses this field, so it must be set before a subclass lays out its
        // content.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

    }


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        mainBar = (RelativeLayout) findViewById(R.id.main_bar);


        // Replays a non-stopped state to this activity's own receiver, so a newly created screen
        // shows the bar for a stream already running. The receiver was registered in onCreate,
        // before this call.
        if (AudioHelper.state != 0) {
            Intent in = new Intent("com.banglaradioapp.audio.AudioUpdate");
            in.putExtra("status", AudioHelper.state);
            localBroadcastManager.sendBroadcast(in);
        }

    }

    @Override
    protected void onDestroy() {
        localBroadcastManager.unregisterReceiver(statusReceiver);
        super.onDestroy();
    }


    public void initMainBar() {
        Radio currentRadio = AudioHelper.getCurrentRadio();
        // AudioHelper.getCurrentRadio() must return a radio here. Its name becomes both the
        // station field and the bar title.
        setStation(currentRadio.getRadioName());
        logoView = (ImageView) findViewById(R.id.main_bar_logo);
        stationNameView = (TextView) findViewById(R.id.main_bar_station);
        playButton = (ImageView) findViewById(R.id.main_play);
        pauseButton = (ImageView) findViewById(R.id.main_pause);
        stopButton = (ImageView) findViewById(R.id.main_stop);

        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);

        // Picasso loads the radio's image into the logo view, shows the launcher icon until it
        // arrives, and fits and center-crops it to the view.
        Picasso.with(this)
                .load(ApiClient.address("https://files.example/bangla_radio_app/upload/" + currentRadio.getRadioImage()))
                .placeholder(R.mipmap.ic_launcher)
                .fit()
                .centerCrop()
                .into(logoView);
        stationNameView.setText(currentRadio.getRadioName());




    }

    // state 1: playing, 2: paused, 0: stopped
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                // A missing extra stores -1. That matches none of the branches below but counts as
                // not stopped in checks against 0.
                AudioHelper.state = intent.getIntExtra("status", -1);
                if (AudioHelper.state == 1) {
                    LoadingDialog.getInstance().hideLoading();
                    // A hidden bar is first filled from AudioHelper's current radio. Otherwise
                    // only the buttons swap so pause is shown.
                    if (mainBar.getVisibility() != View.VISIBLE) {
                        initMainBar();
                        mainBar.setVisibility(View.VISIBLE);
                    } else {
                        playButton.setVisibility(View.GONE);
                        pauseButton.setVisibility(View.VISIBLE);
                    }
                } else if (AudioHelper.state == 2) {
                    LoadingDialog.getInstance().hideLoading();
                    if (mainBar.getVisibility() != View.VISIBLE) {
                        initMainBar();
                        mainBar.setVisibility(View.VISIBLE);
                    }
                    pauseButton.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                } else if (AudioHelper.state == 0) {
                    // A stopped state only hides the bar. It does not hide the loading indicator.
                    mainBar.setVisibility(View.GONE);
                }
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_play:
                // The buttons swap at once, before the service confirms. The following status
                // broadcast sets the same visibility again.
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
                ServiceLauncher.startServiceAction(this, "com.banglaradioapp.action.PLAY");
                break;
            case R.id.main_pause:
                pauseButton.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                ServiceLauncher.startServiceAction(this, "com.banglaradioapp.action.PAUSE");
                break;
            case R.id.main_stop:
                mainBar.setVisibility(View.GONE);
                // setPlayback(false) also hides the bar, and the service's later state 0 update
                // hides it once more.
                setPlayback(false);
                break;
        }
    }


    public void setPlayback(boolean shouldPlay) {
        if (shouldPlay == false) {
            // The loading indicator is shown only when a list switches stations (switchingStation); the
            // new station's state 1 or 2 update hides it. The bar is hidden whether or not the
            // stop action has taken effect.
            if (AudioHelper.switchingStation) {
                LoadingDialog.getInstance().showLoading(this);
            }
            ServiceLauncher.startServiceAction(this, "com.banglaradioapp.action.STOP");
            mainBar.setVisibility(View.GONE);
        } else {
            // The indicator stays up until the service reports state 1 or 2, which hides it in
            // statusReceiver.
            LoadingDialog.getInstance().showLoading(this);
            ServiceLauncher.startServiceAction(this, "com.banglaradioapp.action.PLAYBACK");
        }
    }
}
