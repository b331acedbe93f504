/*
 * Drives the main screen's station list, playback bar and back-key dialog under Robolectric, and
 * checks them against AudioHelper's static state, switchingStation and current radio. Each test
 * taps a row of the latest list from AppTestBase, hands pump a condition, then asserts on views,
 * dialogs, toasts or started intents. Across these tests, state 1 goes with a visible bar and
 * pause button, 2 with the play button shown, and 0 with the bar gone. Row 0 is a store link,
 * while rows 1 and 2 are expected to play Radio Padma and Nazrul Geeti.
 */
package com.norvemex.banglaradioapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvemex.banglaradioapp.utilities.AudioHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

public class PlaybackTest extends AppTestBase {

    private View bar() {
        return activity.findViewById(R.id.main_bar);
    }

    private String barStation() {
        return ((TextView) activity.findViewById(R.id.main_bar_station)).getText().toString();
    }

    /** Taps a station of the latest list and waits for the service to report it playing. */
    private ListView play(int position) throws InterruptedException {
        ListView list = latest();
        shadowOf(list).performItemClick(position);
        // Requiring the visible bar as well as state 1 lets callers assert on bar views as soon as
        // this returns.
        pump(() -> AudioHelper.state == 1 && bar().getVisibility() == View.VISIBLE);
        return list;
    }

    @Test
    public void tappedStationShowsLoadingThenBarWithItsName() throws Exception {
        ListView list = latest();
        shadowOf(list).performItemClick(1);
        // Read straight after the click and before any pumping, so this is the loading dialog that
        // the tap opened.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        pump(() -> AudioHelper.state == 1);
        assertFalse(loading.isShowing());
        assertEquals(View.VISIBLE, bar().getVisibility());
        assertEquals("Radio Padma", barStation());
        assertEquals("Radio Padma", activity.getStation());
    }

    @Test
    public void barButtonsPausePlayAndStop() throws Exception {
        play(1);
        activity.findViewById(R.id.main_pause).performClick();
        // Pause is expected to land in state 2 and swap the pause button for main_play; the next
        // click swaps them back.
        pump(() -> AudioHelper.state == 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_play).getVisibility());
        activity.findViewById(R.id.main_play).performClick();
        pump(() -> AudioHelper.state == 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_pause).getVisibility());
        activity.findViewById(R.id.main_stop).performClick();
        pump(() -> AudioHelper.state == 0);
        assertEquals(View.GONE, bar().getVisibility());
    }

    @Test
    public void anotherStationReplacesThePlayingOneAndThePlayingOneIsIgnored() throws Exception {
        ListView list = play(1);
        shadowOf(list).performItemClick(2);
        pump(() -> AudioHelper.state == 1 && "Nazrul Geeti".equals(barStation()));
        // The flag must be cleared again once the new station plays.
        assertFalse(AudioHelper.switchingStation);
        // A repeated tap on row 2, which is already playing, must leave the started-service queue
        // empty and keep Nazrul Geeti as the current radio.
        shadowOf(list).performItemClick(2);
        assertNull(shadowOf(app()).peekNextStartedService());
        assertEquals("Nazrul Geeti", AudioHelper.getCurrentRadio().getRadioName());
    }

    @Test
    public void storeLinkOpensItsAddressInsteadOfPlaying() throws Exception {
        ListView list = latest();
        shadowOf(list).performItemClick(0);
        // The store row opens its page through an ACTION_VIEW intent, which is read before
        // pumping.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.norvemex.banglaradioapp", view.getDataString());
        // The always-true condition gives pump nothing to wait for; the point is that state stays
        // 0 afterwards, so no playback began.
        pump(() -> true);
        assertEquals(0, AudioHelper.state);
    }

    @Test
    public void failedStreamClosesLoadingAndLeavesPlayToRetry() throws Exception {
        // Makes Robolectric's media player throw on this data source. It only takes effect if this
        // is the exact URL the app plays for row 1.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://streams.example/padma"), new IOException("unreachable"));
        ListView list = latest();
        shadowOf(list).performItemClick(1);
        Dialog loading = ShadowDialog.getLatestDialog();
        // A failed start is expected in state 2, the same state as pause, so the play button is
        // left for a retry.
        pump(() -> AudioHelper.state == 2);
        assertFalse(loading.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_play).getVisibility());
    }

    @Test
    public void ringingCallPausesAndIdleLineResumes() throws Exception {
        // Granted before playback starts; refusedPhonePermissionSaysSo covers the denied case.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        play(1);
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // Robolectric's TelephonyManager shadow reports the new call state to the app. Ringing
        // must pause (state 2) and idle must resume (state 1).
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        pump(() -> AudioHelper.state == 2);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        pump(() -> AudioHelper.state == 1);
    }

    @Test
    public void refusedPhonePermissionSaysSo() throws Exception {
        start();
        // Calls the activity's permission-result handler directly with a denial, without any
        // request having been shown.
        activity.onRequestPermissionsResult(888, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backWhilePlayingOffersCloseWhichStopsTheStream() throws Exception {
        play(1);
        // Back must be consumed (onKeyDown returns true) and must show an alert instead of
        // leaving.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // The negative button is the close choice: it must both stop playback (state 0) and finish
        // the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        pump(() -> AudioHelper.state == 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWhilePlayingMinimiseOnlyFinishes() throws Exception {
        play(1);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The positive button only finishes the activity, and playback stays at state 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pump(activity::isFinishing);
        assertEquals(1, AudioHelper.state);
        // Once destroyed, the screen no longer follows the service.
        controller.pause().stop().destroy();
        // Sent by hand on the local broadcast manager with the action and status extra that this
        // test expects a live screen to act on. A bar that stays visible after status 0 shows that
        // nothing reacted.
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("com.banglaradioapp.audio.AudioUpdate").putExtra("status", 0));
        pump(() -> true);
        assertEquals(View.VISIBLE, bar().getVisibility());
    }
}
