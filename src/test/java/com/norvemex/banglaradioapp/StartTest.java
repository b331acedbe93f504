/*
 * Checks the launch path and the main screen's fixed parts. The launcher intent must resolve to
 * MainActivity, starting must send a CONNECT service action, three tabs must appear, the playback
 * bar must start hidden, and the toolbar button must open the drawer. Other tests check that the
 * floating buttons and drawer items start store, share and settings activities, that the recent
 * item brings in a new TabsFragment, that starting creates AdManager's interstitial, and that
 * settings lists the version. Every test except the settings one builds MainActivity through
 * start() from AppTestBase.
 */
package com.norvemex.banglaradioapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceActivity;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdView;
import com.norvemex.banglaradioapp.activities.MainActivity;
import com.norvemex.banglaradioapp.fragments.TabsFragment;
import com.norvemex.banglaradioapp.preferences.SettingsActivity;
import com.norvemex.banglaradioapp.utilities.AdManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

public class StartTest extends AppTestBase {

    @Test
    public void startsWithToolbarTabsHiddenBarAndDrawer() throws Exception {
        // The manifest's launcher entry must resolve to MainActivity.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        start();
        assertEquals("com.banglaradioapp.action.CONNECT", shadowOf(app()).getNextStartedService().getAction());
        // The tabs are filled after start, so their count is waited for before their titles are
        // read.
        pump(() -> ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount() == 3);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(activity.getString(R.string.tab1), tabs.getTabAt(0).getText());
        assertEquals(activity.getString(R.string.tab2), tabs.getTabAt(1).getText());
        assertEquals(activity.getString(R.string.tab3), tabs.getTabAt(2).getText());
        assertEquals(View.GONE, activity.findViewById(R.id.main_bar).getVisibility());
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        // Five matches the five drawer ids used in the tests below: update, rate, more, setting
        // and recent.
        assertEquals(5, ((NavigationView) activity.findViewById(R.id.main_drawer)).getMenu().size());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The drawer toggle is found as an ImageButton child of the toolbar rather than by id, and
        // every such child gets a click.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // Nothing draws under Robolectric, so the drawer's slide is stepped here as drawing would.
        pump(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.START);
        });
    }

    @Test
    public void categoriesTabLoadsTheInterstitial() throws Exception {
        // Clears AdManager's static interstitialAd by reflection so that a value left by an
        // earlier test in the same JVM can't satisfy the wait. If the field is renamed,
        // getDeclaredField throws NoSuchFieldException.
        Field interstitial = AdManager.class.getDeclaredField("interstitialAd");
        interstitial.setAccessible(true);
        interstitial.set(null, null);
        start();
        // Only checks that an interstitial object exists; the InterstitialAd here never loads an
        // ad.
        pump(() -> AdManager.getInterstitialAd() != null);
    }

    /**
     * Takes either a view id or a drawer menu id, since findViewById gives null for an id that no
     * view has and the menu then runs it. Returns the started intent's action plus its data
     * string, or its MIME type when it has no data. For example, the share button gives
     * "android.intent.action.SEND text/plain". If nothing was started, the intent is null and this
     * throws NullPointerException.
     */
    private String opened(int viewOrDrawerItem) {
        View button = activity.findViewById(viewOrDrawerItem);
        if (button != null) {
            button.performClick();
        } else {
            ((NavigationView) activity.findViewById(R.id.main_drawer)).getMenu().performIdentifierAction(viewOrDrawerItem, 0);
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getAction() + " " + (intent.getData() != null ? intent.getDataString() : intent.getType());
    }

    @Test
    public void buttonsAndDrawerItemsOpenStorePagesShareAndSettings() throws Exception {
        start();
        String details = "android.intent.action.VIEW https://play.google.com/store/apps/details?id=com.norvemex.banglaradioapp";
        String developer = "android.intent.action.VIEW https://play.google.com/store/apps/developer?id=Norvemex";
        assertEquals(details, opened(R.id.fab_rate));
        assertEquals(developer, opened(R.id.fab_more));
        assertEquals("android.intent.action.SEND text/plain", opened(R.id.fab_share));
        assertEquals(details, opened(R.id.drawer_update));
        assertEquals(details, opened(R.id.drawer_rate));
        assertEquals(developer, opened(R.id.drawer_more));
        ((NavigationView) activity.findViewById(R.id.main_drawer)).getMenu().performIdentifierAction(R.id.drawer_setting, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerRecentShowsTheTabsAgain() throws Exception {
        start();
        pump(() -> true);
        // Kept so the wait can tell a new TabsFragment from the one already shown; an equal
        // instance doesn't count.
        TabsFragment before = fragment(TabsFragment.class);
        ((NavigationView) activity.findViewById(R.id.main_drawer)).getMenu().performIdentifierAction(R.id.drawer_recent, 0);
        pump(() -> fragment(TabsFragment.class) != null && fragment(TabsFragment.class) != before);
        // The new fragment must have created its view, not only have been added.
        assertNotNull(fragment(TabsFragment.class).getView());
    }

    @Test
    public void settingsScreenShowsTheVersion() {
        // setup() runs create, start, postCreate, resume and visible, so the preferences exist
        // before findPreference is called.
        PreferenceActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A missing "version" key would make findPreference give null, and this line would throw
        // instead of failing the assert.
        assertEquals("1.0", settings.findPreference("version").getSummary());
        assertEquals(settings.getString(R.string.app_name), settings.findPreference("version").getTitle());
    }
}
