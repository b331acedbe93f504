/*
 * Checks first-start registration: an "Initializing" progress dialog, a token from InstanceID that
 * reaches the server's token list, and the token plus is_registered and appVersion stored in the
 * GCM shared preferences. A second start must repeat none of it. Two tests break registration, one
 * by stopping the server and one by shadowing InstanceID.getToken to throw. Both expect the dialog
 * closed and is_registered left false.
 */
package com.norvemex.banglaradioapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.iid.InstanceID;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

public class RegistrationTest extends AppTestBase {

    /**
     * Opened again on each call; the app must write to the same preferences name for these reads
     * to see it.
     */
    private SharedPreferences gcm() {
        return app().getSharedPreferences("GCM", Context.MODE_PRIVATE);
    }

    @Test
    public void firstStartRegistersTokenOnceAndStoresIt() throws Exception {
        start();
        Dialog initializing = ShadowDialog.getLatestDialog();
        assertEquals("Initializing", shadowOf((ProgressDialog) initializing).getMessage());
        // Both the stored flag and the closed dialog are required before the asserts below run.
        pump(() -> gcm().getBoolean("is_registered", false) && !initializing.isShowing());
        assertEquals(1, server.tokens.size());
        assertEquals(server.tokens.get(0), gcm().getString("registration_id", ""));
        assertEquals(1, gcm().getInt("appVersion", 0));

        // After destroy and a fresh start, the latest dialog must still be the first start's one,
        // so no new Initializing dialog appeared, and the server must still hold one token.
        controller.pause().stop().destroy();
        start();
        pump(() -> true);
        assertSame(initializing, ShadowDialog.getLatestDialog());
        assertEquals(1, server.tokens.size());
    }

    @Test
    public void failedRegistrationClosesDialogAndStaysUnregistered() throws Exception {
        // Stopping the server before start makes the token post fail, while InstanceID still hands
        // out a token.
        server.stop();
        start();
        Dialog initializing = ShadowDialog.getLatestDialog();
        pump(() -> !initializing.isShowing());
        assertFalse(gcm().getBoolean("is_registered", false));
    }

    /** Play services' InstanceID when its service can't be reached. */
    @Implements(InstanceID.class)
    public static class UnreachableInstanceID {
        @Implementation
        protected String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
    }

    @Test
    @Config(shadows = UnreachableInstanceID.class)
    public void tokenFailureClosesDialogAndStaysUnregistered() throws Exception {
        start();
        Dialog initializing = ShadowDialog.getLatestDialog();
        pump(() -> !initializing.isShowing());
        assertFalse(gcm().getBoolean("is_registered", false));
        // getToken fails before anything is posted, so the server must have received no token.
        assertTrue(server.tokens.isEmpty());
    }
}
