/*
 * Runs the home screen: it lays out the toolbar, navigation drawer, ad banner and three floating
 * buttons, puts a TabsFragment in the frame container, and inherits the now-playing bar from
 * PlayerBarActivity. During creation it hooks a CallStateListener to call-state changes, asking
 * for the phone-state permission first on Android 6.0 and later, and every resume asks the
 * playback service to connect. When a network check reports a connection and no valid registration
 * is stored, it fetches a GCM token on a background thread and posts it to register.php. On a 200
 * reply it records the token, app version and a registered flag in the "GCM" preferences. A
 * non-cancelable progress dialog covers that work and is cancelled by whichever path ends it.
 */
package com.norvemex.banglaradioapp.activities;

import cz.msebera.android.httpclient.Header;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.iid.InstanceID;
import com.norvemex.banglaradioapp.R;
import com.norvemex.banglaradioapp.fragments.TabsFragment;
import com.norvemex.banglaradioapp.gcm.GcmRegistrar;
import com.norvemex.banglaradioapp.preferences.SettingsActivity;
import com.norvemex.banglaradioapp.services.CallStateListener;
import com.norvemex.banglaradioapp.services.ServiceLauncher;
import com.norvemex.banglaradioapp.utilities.AdManager;
import com.norvemex.banglaradioapp.utilities.AppLinks;
import com.norvemex.banglaradioapp.utilities.AudioHelper;
import com.norvemex.banglaradioapp.utilities.NetworkChecker;

public class MainActivity extends PlayerBarActivity {

    DrawerLayout drawerLayout;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    NavigationView navigationView;
    Toolbar toolbar;


    /**
     * Created only by startRegistration and cancelled by every registration path that ends. It is
     * null before that, so only code reached from startRegistration may touch it.
     */
    private ProgressDialog progressDialog;
    /**
     * Written on the main thread by startRegistration and on a worker thread by
     * registerInBackground. handleResult reads it on the main thread after the worker is done.
     */
    private String registrationId;
    /**
     * Computed once in onCreate and read later by the network callback to decide whether
     * registration should start.
     */
    private boolean registered;

    FloatingActionButton moreFab, rateFab, shareFab;
    SharedPreferences preferences;

    private TelephonyManager telephonyManager;
    private CallStateListener callStateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        moreFab = (FloatingActionButton) findViewById(R.id.fab_more);
        rateFab = (FloatingActionButton) findViewById(R.id.fab_rate);
        shareFab = (FloatingActionButton) findViewById(R.id.fab_share);

        moreFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLinks.openMoreApps(v.getContext());
            }
        });

        rateFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLinks.openPlayStore(v.getContext());
            }
        });
        shareFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                // Appending getPackageName() makes the shared store page match whatever package is
                // installed.
                share.putExtra(Intent.EXTRA_TEXT, "I Would like to share this with you. Here You Can Download This Application from PlayStore https://play.google.com/store/apps/details?id=" + getPackageName());
                share.setType("text/plain");
                startActivity(share);
            }
        });

        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Shows the shared interstitial only if AdManager already holds one that has finished
        // loading. Nothing here waits for a load or starts one.
        if (AdManager.getInterstitialAd() != null) {
            if (AdManager.getInterstitialAd().isLoaded()) {
                AdManager.getInterstitialAd().show();
            }
        }




        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The listener exists from here on but only receives call states once one of the branches
        // below calls listen. Before Android 6.0 the permission is granted at install, so it can
        // attach at once.
        callStateListener = new CallStateListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPhoneStatePermission();
        } else {
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }


        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.main_drawer);


        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // TabsFragment is the starting content. The drawer's recent item swaps in a fresh one with
        // the same replace.
        fragmentTransaction.replace(R.id.frame_container, new TabsFragment()).commit();


        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                // The listener checks the item and closes the drawer itself, then returns false at
                // the end. Each id is tested in its own if, and update and rate both open the same
                // store page.
                menuItem.setChecked(true);
                drawerLayout.closeDrawers();

                //shift the frame
                if (menuItem.getItemId() == R.id.drawer_recent) {
                    fragmentManager.beginTransaction().replace(R.id.frame_container, new TabsFragment()).commit();
                }
                //rate and update
                if (menuItem.getItemId() == R.id.drawer_update) {
                    AppLinks.openPlayStore(MainActivity.this);
                }

                if (menuItem.getItemId() == R.id.drawer_rate) {
                    AppLinks.openPlayStore(MainActivity.this);
                }
                if (menuItem.getItemId() == R.id.drawer_more) {
                    AppLinks.openMoreApps(MainActivity.this);
                }

                //settings screen
                if (menuItem.getItemId() == R.id.drawer_setting) {
                    Intent in = new Intent(getBaseContext(), SettingsActivity.class);
                    startActivity(in);
                }
                return false;
            }
        });

        /* Setup the drawer */
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // Makes the toolbar's drawer icon match the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();


        /*
        checkpoint for gcm registration
         */
        SharedPreferences sharedPreferences = getSharedPreferences("GCM", Context.MODE_PRIVATE);
        // Both parts must hold, and getRegistrationId also clears is_registered when the app
        // version changed. Example: the stored appVersion is 3 and the installed versionCode is 4,
        // so the call returns "" and writes is_registered=false; registered becomes false and
        // registration runs again.
        registered = sharedPreferences.getBoolean("is_registered", false) && !getRegistrationId().isEmpty();
        // Only a reported connection can start registration, and only when no valid stored
        // registration was found.
        NetworkChecker.checkConnection(this, new NetworkChecker.ConnectionCallback() {
            @Override
            public void onConnected() {
                // can now start the registration
                if (!registered) {
                    startRegistration();
                }
            }

            @Override
            public void onDisconnected() {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                alertDialog.setCancelable(true);
                alertDialog.setIcon(R.drawable.fail);
                alertDialog.setTitle("সতর্ক!!!");
                // The neutral button's handler is empty; pressing it just dismisses the dialog.
                alertDialog.setNeutralButton("ঠিক আছে!", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                alertDialog.setMessage("ইন্টারনেট সংযোগ নেই। লিস্ট আপডেট এবং দেখানোর জন্য ইন্টারনেটের সাথে সংযুক্ত হোন...");
                alertDialog.show();
            }

        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home button takes the same route as a back press.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer only closes on this press.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
            return;
        }
        // Each press pops one back-stack entry. Once the stack is empty, the default handler
        // finishes the activity.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // State 0 means stopped, so the prompt appears while a station is playing or paused.
        // Returning true consumes the key, so the default back handling does not run for it.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && AudioHelper.state != 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.app_name));
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setMessage("আপনি কি অ্যাপ টি বন্ধ অথবা মিনিমাইজ করতে চাচ্ছেন?");
            builder.setNegativeButton("বন্ধ", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Stops playback before finishing, which also hides the bar. onDestroy can
                    // then unhook the call listener once AudioHelper.state reports stopped.
                    setPlayback(false);
                    finish();
                }
            });
            builder.setPositiveButton("মিনিমাইজ", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Finishes without asking for a stop, so AudioHelper.state stays non-zero and
                    // onDestroy keeps the call listener attached.
                    finish();
                }
            });
            builder.show();
            return true;
        }


        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so the service is asked to connect each time
        // the screen comes back.
        ServiceLauncher.startServiceAction(this, "com.banglaradioapp.action.CONNECT");
    }

    @Override
    protected void onDestroy() {
        // A stream that plays on after "minimise" keeps the listener, so a call still pauses it.
        if (AudioHelper.state == 0) {
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();

    }


    private void requestPhoneStatePermission() {

        // With the permission already held, this skips both requests and attaches the listener at
        // the end.
        int hasPhoneStatePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if (hasPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
            // Both branches send the same request with code 888. The rationale check changes
            // nothing, and the result comes back through onRequestPermissionsResult.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 888);
                return;
            }

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 888);
            return;
        }

        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 888: {
                // An empty result array, as for an interrupted request, counts as a denial. The
                // listener then stays detached and only a toast appears.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

                } else {

                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }


    /*
    GCM REGISTRATION PROCEDURE
     */


    // Check if Google Playservices is installed in Device or not
    private boolean checkPlayServices() {
        // When Play services not found in device
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int result = googleApiAvailability.isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS returns false. A resolvable problem first shows the
        // platform's fix-up dialog with request code 999, but registration still stops for this
        // launch.
        if (result != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(result)) {
                // Show Error dialog to install Play services
                googleApiAvailability.getErrorDialog(this, result, 999).show();
            } else {
                Log.i("GCM", "This device does not support for Google Play Service! ");
                return false;
            }
            return false;
        }
        // When Play services is installed
        return true;
    }


    // get the installed app version
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // The versionCode saved by storeRegistrationId is compared with this value to detect
            // an app update.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private String getRegistrationId() {
        // get previous registration id
        SharedPreferences prefs = getSharedPreferences("GCM", Context.MODE_PRIVATE);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            Log.i("GCM", "Registration not found.");
            return "";
        }
        // check if app was updated to new version or not , If yes then new Registration id required
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(this);
        if (registeredVersion != currentVersion) {
            // Only is_registered is reset. registration_id and appVersion stay stored until a new
            // successful registration overwrites them.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("is_registered", false);
            editor.apply();
            editor.clear();

            return "";
        }
        //return previous Registration id
        return registrationId;
    }


    // If Registration id is not Exist then Register Background
    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {

                    // getToken blocks on the network, so it runs in doInBackground. A failure here
                    // is caught and becomes the message passed to handleResult.
                    registrationId = InstanceID.getInstance(getApplicationContext()).getToken("YOUR_GCM_SENDER_ID", "GCM", null);
                    if (!registrationId.isEmpty()) {
                        // The post is only queued here. Its reply arrives later on the main
                        // looper, after onPostExecute has already run.
                        sendRegistrationToServer(registrationId);

                    }
                } catch (Exception ex) {
                    // msg stays empty both on success and when the token was empty; handleResult
                    // tells these apart through registrationId.
                    msg = "Error :" + ex.getMessage();
                    ex.printStackTrace();

                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                // onPostExecute runs on the main thread, so handleResult can cancel the dialog
                // directly.
                handleResult(msg);
            }
        }.execute(null, null, null);
    }


    // With an error or an empty token nothing was posted, so the dialog is closed here; a posted
    // token closes it from the server callbacks.
    protected void handleResult(String msg) {
        if (!msg.isEmpty() || registrationId.isEmpty()) {
            progressDialog.cancel();
        }
    }

    // Store Registration ID In App
    private void storeRegistrationId(Context context, String registrationId) {
        final SharedPreferences prefs = getSharedPreferences("GCM", Context.MODE_PRIVATE);
        int appVersion = getAppVersion(context);
        Log.i("GCM", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        // The id and version are saved together so that getRegistrationId can later reject the id
        // after an app update.
        editor.putString("registration_id", registrationId);
        editor.putInt("appVersion", appVersion);
        editor.apply();
    }


    // After obtain registration id send it to Server
    private void sendRegistrationToServer(final String token) {
        RequestParams params = new RequestParams();
        params.put("token", token);

        // A handler bound to the main looper delivers the callbacks on the main thread, so the
        // runOnUiThread calls below run the cancel straight away.
        GcmRegistrar.post("register.php", params, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Log.d("MainActivity", "onSuccess: GCM registration success");
                try {
                    // Only status 200 marks the device registered and stores the token. Any other
                    // success status just closes the dialog, so the next launch tries again.
                    if (statusCode == 200) {
                        SharedPreferences sharedPreferences = getSharedPreferences("GCM", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("is_registered", true);
                        editor.apply();
                        editor.clear();
                        // Writes through a separate editor from the is_registered flag. Both use
                        // apply, so they are saved asynchronously.
                        storeRegistrationId(getApplicationContext(), token);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.cancel();
                            }
                        });


                    }
                    else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.cancel();
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRetry(int statusCode) {
                onFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Log.e("MainActivity", "onFailure: GCM registration failed");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.cancel();
                    }
                });

            }


            @Override
            public void onFinish() {
                // onFinish follows both success and failure, so cancel can run more than once for
                // one request.
                progressDialog.cancel();
            }
        });
    }

    private void startRegistration() {
        // check device for Play Services APK.
        progressDialog = ProgressDialog.show(this, "", "Initializing", true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        if (checkPlayServices()) {
            // Keeps the stored id in the field. An empty result means none was stored or it
            // belongs to an older app version.
            registrationId = getRegistrationId();
            if (registrationId.isEmpty()) {
                registerInBackground();

            } else {
                progressDialog.cancel();
            }
        } else {
            progressDialog.cancel();
        }
    }


}
