/*
 * Runs the start-up screen: it decides whether to download, update or reuse the local database,
 * starts the data loads, and acts as the dispatcher that opens every other screen. onCreate
 * registers messageReceiver for eight download broadcasts, then calls startLoadingProcess, which
 * branches on the network state and on whether a database exists. The download and date requests
 * it makes report back through messageReceiver, which starts kmz and profile downloads, reruns the
 * check or calls launch. launch waits until both the downloadingKmz and downloadingProfile flags
 * are false, then prepares the data on a background thread and opens the ad screen or the home
 * screen. onActivityResult reads the finished screen's result URI to pick the next one.
 */
package ch.belletro.estavayer.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.belletro.estavayer.Constants;
import ch.belletro.estavayer.R;
import ch.belletro.estavayer.singelton.Database;
import ch.belletro.estavayer.singelton.Manager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RootActivity extends Activity {

    /**
     * Set in onCreate and used for dialogs and strings; the receiver also reads it as
     * RootActivity._context to build file paths under the app's data directory.
     */
    public static Context _context;

    private ImageView screenBackgroundImageView;
    private ProgressBar loadingProgressBar;
    private TextView loadingTextView;

    /**
     * Each flag is set just before its download is requested and cleared only by that download's
     * success broadcast; launch returns at once while either one is true.
     */
    private Boolean downloadingKmz = false;
    private Boolean downloadingProfile = false;

// -------------------------------------------------------------------------------------------------
// INIT
// -------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root);

        _context = this;

        initView();

        // One receiver serves all eight actions and onReceive tells them apart by action.
        // Registration happens before startLoadingProcess, so broadcasts from downloads started
        // there have a listener.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(Constants.kNotificationDatabaseDownloadSuccess));
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(Constants.kNotificationDatabaseDownloadError));
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(Constants.kNotificationDatabaseDateSuccess));
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(Constants.kNotificationDatabaseDateError));

        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(Constants.kNotificationKmzDownloadSuccess));
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(Constants.kNotificationKmzDownloadError));

        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(Constants.kNotificationProfileDownloadSuccess));
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(Constants.kNotificationProfileDownloadError));

        startLoadingProcess();
    }

    private void initView() {
        screenBackgroundImageView = (ImageView) findViewById(R.id.screenBackgroundImageView);
        // The splash image resource comes from the Manager singleton rather than from the layout.
        screenBackgroundImageView.setImageResource(Manager.sharedInstance().generalSplashImage);
        loadingProgressBar = (ProgressBar) findViewById(R.id.loadingProgressBar);
        loadingTextView = (TextView) findViewById(R.id.loadingTextView);
    }

    private void startLoadingProcess() {
        loadingTextView.setText(_context.getString(R.string.checking_data));
        //Check if wifi or cell connected.
        if (Manager.sharedInstance().isNetworkConnected) {
            // Online branch: with a local database, it either offers the pending update or asks
            // for the online date; without one, it offers the first download.
            if (Database.sharedInstance().isDatabaseFounded) {
                if (Database.sharedInstance().isDatabaseUpdateNeeded()) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_context);
                    alertDialogBuilder.setTitle(_context.getString(R.string.update_database));
                    alertDialogBuilder
                            .setMessage(_context.getString(R.string.request_upload))
                            .setCancelable(false)
                            .setPositiveButton(_context.getString(R.string.OK),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The kmz and profile data are cleared before the new
                                            // database is requested; the download-success handler
                                            // then fetches whichever of them it finds missing.
                                            loadingTextView.setText(_context.getString(R.string.download_data));
                                            //Clean folder kmz and profile.
                                            Manager.sharedInstance().cleanKmzAndProfile();
                                            Database.sharedInstance().downloadDatabase();
                                            Database.sharedInstance().disableDatabaseUpdateForNextLaunch();
                                        }
                                    })
                            .setNegativeButton(_context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Declining the update keeps the current local database and
                                    // goes straight on to launch.
                                    launch();
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else {
                    // The answer arrives as the date success or date error broadcast, and
                    // messageReceiver either reruns this check or calls launch.
                    Database.sharedInstance().downloadDatabaseOnlineDate();
                }
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_context);
                alertDialogBuilder.setTitle(_context.getString(R.string.no_database));
                alertDialogBuilder
                        .setMessage(_context.getString(R.string.request_download))
                        .setCancelable(false)
                        .setPositiveButton(_context.getString(R.string.OK),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        loadingTextView.setText(_context.getString(R.string.download_data));
                                        // Only the database is requested here; kmz and profile
                                        // downloads follow from the success broadcast.
                                        Database.sharedInstance().downloadDatabase();
                                    }
                                })
                        .setNegativeButton(_context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Declining the first download only shows this notice, whose OK
                                // does nothing, so the activity stays on the loading screen.
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_context);
                                alertDialogBuilder.setTitle(_context.getString(R.string.no_database));
                                alertDialogBuilder
                                        .setMessage(_context.getString(R.string.download_database_next_time))
                                        .setCancelable(false)
                                        .setPositiveButton(_context.getString(R.string.OK),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                    }
                                                });
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        } else {
            if (Database.sharedInstance().isDatabaseFounded) {
                // Offline with a local database: the data is used as it is, with no update check.
                launch();
            } else {
                // Offline without a database there is nothing to show, so only an informational
                // dialog appears and its OK does nothing.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_context);
                alertDialogBuilder.setTitle(_context.getString(R.string.no_connection));
                alertDialogBuilder
                        .setMessage(_context.getString(R.string.internet_required_first_time))
                        .setCancelable(false)
                        .setPositiveButton(_context.getString(R.string.OK),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }
    }

// -------------------------------------------------------------------------------------------------
// CALLBACK METHODS
// -------------------------------------------------------------------------------------------------

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Child screens finish with RESULT_OK and a data URI whose string names the next screen.
        // Each branch starts that screen with request code 0, so its result comes back here too
        // and this activity stays underneath as the router; an unknown code or another result code
        // opens nothing.
        if (resultCode == RESULT_OK) {
            String code = data.getData().toString();
            if (code.equals(Constants.kCurrentActivityFinishedGoToHome)) {
                startActivityForResult(new Intent("ch.belletro.estavayer.view.HomeActivity"), 0);
            } else if (code.equals(Constants.kCurrentActivityFinishedGoToSearch)) {
                startActivityForResult(new Intent("ch.belletro.estavayer.view.SearchActivity"), 0);
            } else if (code.equals(Constants.kCurrentActivityFinishedGoToFavorite)) {
                startActivityForResult(new Intent("ch.belletro.estavayer.view.FavoriteActivity"), 0);
            } else if (code.equals(Constants.kCurrentActivityFinishedGoToOther)) {
                startActivityForResult(new Intent("ch.belletro.estavayer.view.OtherActivity"), 0);
            } else if (code.equals(Constants.kScreenAdActivityFinished)) {
                startActivityForResult(new Intent("ch.belletro.estavayer.view.HomeActivity"), 0);
            }
        }
    }

    private void launch() {
        // Called once per finished download; with both kmz and profile downloading, the first
        // success handler returns here and the second one proceeds.
        if (downloadingProfile || downloadingKmz) {
            return;
        }
        loadingTextView.setText(_context.getString(R.string.loading));
        // The data is built off the main thread. buildAllTypeDataGenericShortArray runs after
        // generateAllDataType, and the gold-partner list read below is checked only after both
        // calls.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Manager.sharedInstance().generateAllDataType();
                Manager.sharedInstance().buildAllTypeDataGenericShortArray();
                // The full-screen ad is shown only when online, when kFullScreenAd is set and when
                // there is at least one gold partner, since ScreenAdActivity picks its image from
                // that same list.
                if (Manager.sharedInstance().isNetworkConnected && Constants.kFullScreenAd) {
                    if (Manager.sharedInstance().getTypeData(Constants.kTypePartnersGold).genericShortArray.size() > 0) {
                        startActivityForResult(new Intent("ch.belletro.estavayer.view.ScreenAdActivity"), 0);
                    } else {
                        startActivityForResult(new Intent("ch.belletro.estavayer.view.HomeActivity"), 0);
                    }
                } else {
                    startActivityForResult(new Intent("ch.belletro.estavayer.view.HomeActivity"), 0);
                }
            }
        });
        thread.start();
    }

// --------------------------------------------------------------------------------------------
// BROADCAST MESSAGE RECEIVER
// --------------------------------------------------------------------------------------------

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == Constants.kNotificationDatabaseDownloadSuccess) {
                // Example: kmz missing and profile present sets only downloadingKmz and requests
                // the kmz, and launch runs when the kmz success broadcast clears the flag. With
                // both missing, both downloads run at once and launch waits for both success
                // handlers. With both present, launch runs immediately.
                if (!Manager.sharedInstance().isKmzFounded()) {
                    downloadingKmz = true;
                    Manager.sharedInstance().downloadKmz();
                    if (!Manager.sharedInstance().isProfileFounded()) {
                        downloadingProfile = true;
                        Manager.sharedInstance().downloadProfile();
                    }
                } else {
                    if (!Manager.sharedInstance().isProfileFounded()) {
                        downloadingProfile = true;
                        Manager.sharedInstance().downloadProfile();
                    } else {
                        launch();
                    }
                }
            } else if (intent.getAction() == Constants.kNotificationDatabaseDateSuccess) {
                try {
                    // The "message" extra is parsed with kDatabaseDateLastModifiedFormat in
                    // English; any exception here, such as a missing extra or a string that does
                    // not match the format, ends in the catch block and launches with the local
                    // data.
                    String message = intent.getStringExtra("message");
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Constants.kDatabaseDateLastModifiedFormat, Locale.ENGLISH);
                    Date databaseOnlineDate = simpleDateFormat.parse(message);
                    // A newer online date marks the database for update and reruns
                    // startLoadingProcess, which asks isDatabaseUpdateNeeded again and can then
                    // show the update dialog.
                    if (databaseOnlineDate.after(Database.sharedInstance().databaseDate)) {
                        Database.sharedInstance().notifyDatabaseUpdateForNextLaunch();
                        startLoadingProcess();
                    } else {
                        launch();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    launch();
                }
            } else if (intent.getAction() == Constants.kNotificationProfileDownloadSuccess) {
                try {
                    // After a successful profile download, the archive trails/profile/profile.zip
                    // under the app's data directory is deleted. A failure there is only logged,
                    // and the flag is cleared and launch called either way.
                    File file = new File(RootActivity._context.getPackageManager().getPackageInfo(RootActivity._context.getPackageName(), 0).applicationInfo.dataDir + File.separator + "trails" + File.separator + "profile" + File.separator + "profile.zip");
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                downloadingProfile = false;
                launch();
            } else if (intent.getAction() == Constants.kNotificationKmzDownloadSuccess) {
                try {
                    // Same as the profile case, for trails/kmz/kmz.zip and the kmz flag.
                    File file = new File(RootActivity._context.getPackageManager().getPackageInfo(RootActivity._context.getPackageName(), 0).applicationInfo.dataDir + File.separator + "trails" + File.separator + "kmz" + File.separator + "kmz.zip");
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                downloadingKmz = false;
                launch();
            } else if (intent.getAction() == Constants.kNotificationDatabaseDownloadError) {
                // A failed database download shows an error dialog with an empty OK handler and
                // does not call launch.
                loadingTextView.setText(context.getString(R.string.error_download));
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_context);
                alertDialogBuilder.setTitle(_context.getString(R.string.error_download));
                alertDialogBuilder.setMessage(_context.getString(R.string.database_error_download))
                        .setCancelable(false)
                        .setPositiveButton(_context.getString(R.string.OK),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else if (intent.getAction() == Constants.kNotificationDatabaseDateError) {
                // The online date is unknown, so the local database is used as it is.
                loadingTextView.setText(context.getString(R.string.error_download));
                launch();
            } else if (intent.getAction() == Constants.kNotificationProfileDownloadError) {
                loadingTextView.setText(context.getString(R.string.error_download));
                try {
                    // On a profile download error, the trails/profile entry is deleted;
                    // File.delete removes a directory only when it is empty. The
                    // downloadingProfile flag is not changed here.
                    File file = new File(RootActivity._context.getPackageManager().getPackageInfo(RootActivity._context.getPackageName(), 0).applicationInfo.dataDir + File.separator + "trails" + File.separator + "profile");
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction() == Constants.kNotificationKmzDownloadError) {
                loadingTextView.setText(context.getString(R.string.error_download));
                try {
                    File file = new File(RootActivity._context.getPackageManager().getPackageInfo(RootActivity._context.getPackageName(), 0).applicationInfo.dataDir + File.separator + "trails" + File.separator + "kmz");
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // One unregister call removes the receiver from all eight filters it was registered with.
        LocalBroadcastManager.getInstance(_context).unregisterReceiver(messageReceiver);
        super.onDestroy();
    }

}
