/*
 * Each test gets a fresh stub server on its own port, with the app's addresses pointed at it
 * through the api.server property and AudioHelper's static fields reset. start builds the service
 * first and then the activity. pump is the only place where started-service intents reach that
 * service, so tests that play audio must pump. Helpers find fragments through nested managers,
 * read the station names a list holds and drive context menus the way a user would.
 */
package com.norvemex.banglaradioapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvemex.banglaradioapp.activities.MainActivity;
import com.norvemex.banglaradioapp.fragments.RadioListFragment;
import com.norvemex.banglaradioapp.services.AudioService;
import com.norvemex.banglaradioapp.utilities.AudioHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/**
 * Starts the stub API server and MainActivity as the launcher does, and plays the system's part
 * for the audio service: each intent the app starts is handed to one AudioService.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Relative path, so tests must run with the module directory as the working directory; its
     * tab-separated lines feed both the stub server and the media player setup.
     */
    private static final Path DATA = Path.of("stubs/api/stations.tsv");

    protected ApiServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected ServiceController<AudioService> service;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(0, DATA);
        server.start();
        // ApiClient.address reads this on every call, so each app request made after this line
        // goes to this test's server.
        System.setProperty("api.server", "http://127.0.0.1:" + server.port());
        // These statics outlive a test, so a stream, a pending switch or a state left by the
        // previous test would leak into this one.
        AudioHelper.state = 0;
        AudioHelper.switchingStation = false;
        AudioHelper.setCurrentRadio(null);
        // Robolectric's media player plays only the addresses it is told of: the stub data's streams.
        for (String line : Files.readAllLines(DATA)) {
            String[] fields = line.split("\t");
            // Only lines tagged station carry a stream; field 5 is its address, registered as an
            // hour long with no preparation delay.
            if (fields[0].equals("station")) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fields[5]), new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
            }
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected MainActivity start() {
        // Created before the activity so that intents sent during its setup have a service to go
        // to at the next pump.
        service = Robolectric.buildService(AudioService.class).create();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    protected ListView latest() throws InterruptedException {
        start();
        pump(() -> fragment(RadioListFragment.class).getView() != null);
        ListView list = fragment(RadioListFragment.class).getView().findViewById(R.id.list_radio);
        // Waits until the load has filled all 13 rows.
        pump(() -> names(list).size() == 13);
        return list;
    }

    protected void tab(int position) throws InterruptedException {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(position);
        // An always-true condition makes one pass: the looper is idled and queued service intents
        // are delivered once.
        pump(() -> true);
    }

    protected MenuItem menuItem(int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /** Runs the main looper and the service until the condition holds, for 10 s at most. */
    protected void pump(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            // Intents for other services are taken off the queue and dropped.
            while ((intent = shadowOf(app()).getNextStartedService()) != null) {
                if (intent.getComponent().getClassName().equals(AudioService.class.getName())) {
                    service.get().onStartCommand(intent, 0, 1);
                    // Idled again so the service's broadcasts and posts reach the activity before
                    // the next intent.
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
            if (condition.getAsBoolean()) {
                return;
            }
            // A real sleep lets background loads progress; idleFor then moves the looper clock 50
            // ms so delayed posts can run.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("condition not reached");
    }

    /** The fragment of the given class shown in the activity or in its tabs. */
    protected <T extends Fragment> T fragment(Class<T> type) {
        // Searched breadth first. The list grows while it is walked, so an index loop is used,
        // since a for-each would throw ConcurrentModificationException.
        List<Fragment> all = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            Fragment fragment = all.get(i);
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            all.addAll(fragment.getChildFragmentManager().getFragments());
        }
        return null;
    }

    /** Long-presses a row of a list, then picks an item of its context menu, as a user does. */
    protected void contextItem(ListView list, int position, int itemId) throws InterruptedException {
        pump(() -> list.getChildCount() > position);
        list.showContextMenuForChild(list.getChildAt(position));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getItemId() == itemId) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The station names a list shows. */
    protected static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // No adapter gives an empty list, as in the offline tests.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // A fresh row per position, so every entry is read, not only the rows on screen.
            View row = adapter.getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.radio_name)).getText().toString());
        }
        return names;
    }
}
