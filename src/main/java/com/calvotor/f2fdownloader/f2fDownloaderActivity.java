/*
 * Decides whether the expansion file the app needs is already on the device, and fetches it
 * through the downloader service when it is not. onCreate takes one of three paths: it starts the
 * next activity at once, it launches the download service and builds the progress UI, or it checks
 * storage permission and then validates the file. The service calls back through
 * onServiceConnected, onDownloadStateChanged and onDownloadProgress, which drive the dashboard,
 * the pause button and the cellular prompt. State 5 runs the background validation, and its
 * success calls startGame. A lazily built static list of expected files feeds both the instance
 * checks and the static path helpers.
 */
package com.calvotor.f2fdownloader;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.IOException;
import java.util.Vector;

/**
 * Acts as the download client, so the service's Messenger callbacks land in the IDownloaderClient
 * methods below on this activity.
 */
public class f2fDownloaderActivity extends ComponentActivity implements
        IDownloaderClient, ActivityCompat.OnRequestPermissionsResultCallback {

    private static final float SMOOTHING_FACTOR = 0.005F;

    private static final String LOG_TAG = "f2f-Downloader";
    /**
     * Extra keys that startGame uses to hand the main and patch file names to the next activity.
     */
    public static final String MAIN_OBB_NAME = "MAIN_OBB_NAME";
    public static final String PATH_OBB_NAME = "PATH_OBB_NAME";
    /**
     * Created only in initializeDownloadUI, so it stays null when no download is needed and
     * onStart and onStop then skip connecting.
     */
    private IStub mDownloaderClientStub;
    private TextView mStatusText;
    private TextView mProgressFraction;
    private TextView mAverageSpeed;
    private ProgressBar mPB;
    private TextView mTimeRemaining;
    private View mDashboard;
    private View mCellMessage;
    private Button mPauseButton;
    private Button mWiFiSettingsButton;

    /**
     * Mirrors the pause button's label; the click handler reads it to choose between sending
     * continue or pause.
     */
    private boolean mStatePaused;
    /**
     * Last state shown, starting at 0; setState compares against it so the status text is
     * rewritten only when the state actually changes.
     */
    private int mState;

    /**
     * Null until onServiceConnected builds the proxy, which is why every button handler checks it
     * before calling.
     */
    private IDownloaderService mRemoteService;
    private boolean mCancelValidation;
    /**
     * Set once state 5 has started validation, so a repeated state 5 does not start it again;
     * state 4 clears it.
     */
    private boolean hasDownloadComplete;
    private View mRootLayout ;
    /**
     * Target of startGame, shared by every instance; setNextActivity sets it, otherwise startGame
     * resolves it by name the first time it runs.
     */
    public static Class<?> nextActivityClass ;


    private ViewGroup mGeneralLayout ;

    /**
     * One expected expansion file: whether it is the main or patch file, the version used to build
     * its name, and the size passed to the existence check.
     */
    public static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        public XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }

    }

    /**
     * Built on first use by getxAPKS and shared by the static helpers, so it exists even when no
     * activity has been created.
     */
    private static Vector<XAPKFile> xAPKS  = null;

    /**
     * Fills the list once, with a single main entry at BuildConfig.OBB_VERSION and size 0; later
     * calls return the same Vector.
     */
    private static Vector<XAPKFile> getxAPKS() {
        if(xAPKS == null){
            xAPKS = new Vector<>();
            Log.e(LOG_TAG, "BUILD CONFIG OOB_VERSION = 71");
            xAPKS.add(new f2fDownloaderActivity.XAPKFile(true, BuildConfig.OBB_VERSION, 0));
            Log.w(LOG_TAG, "WARNING : BUILD CONFIG PATCH_VERSION = 0 , DONT USE PATH OBB IN APP ");
        }
        return xAPKS;
    }

    /**
     * Maps the numeric state to a string resource through Helpers for the status line.
     */
    private void setState(int newState) {
        if (mState != newState) {
            mState = newState;
            mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
        }
    }

    /**
     * The label shows the action the next click will take: while paused it reads resume, while
     * running it reads pause.
     */
    private void setButtonPausedState(boolean paused) {
        mStatePaused = paused;
        int stringResourceID = paused ? R.string.text_button_resume :
                R.string.text_button_pause;
        mPauseButton.setText(stringResourceID);
    }

    static final int CODE_PERMISSION_REQUEST = 202;
    static final int CODE_OPEN_APP_INFO = 203;
    private static final String LOG_TAG_PERMISSION = "F2F_PERMISSION";
    static final String PERMISSION_STATUS_KEY  = "permission_status";
    SharedPreferences permissionStatus ;
    /**
     * Registered in a field initializer because the Activity Result API needs registration before
     * the activity is started. A grant goes on to validation; a denial opens the dialog that sends
     * the user to the app settings.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    validateXAPKZipFiles();
                } else {
                    showSettingDialog();
                }
            });

    Activity mActivityRef = null;

    private String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    private String PERMISSION_STORAGE_DISABLED_TITLE ;
    private String PERMISSION_STORAGE_DISABLED_MESSAGE ;
    private String PERMISSION_STORAGE_DISABLED_MESSAGE_DENY_ALL;
    private String PERMISSION_STORAGE_INITIAL_TEXT;
    private String PERMISSION_STORAGE_INITIAL_TITLE;

    private String TEXT_RETRY ;
    private String TEXT_SETTINGS ;
    private String TEXT_CANCEL ;
    private String TEXT_OK ;

    /**
     * Stops at the first missing file and returns false; an empty list returns true.
     */
    boolean xAPKFilesDelivered() {
        for (XAPKFile xf : getxAPKS()) {
            String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
            boolean fileExists = Helpers.doesFileExist(this, fileName, xf.mFileSize, false);
            if (!fileExists) return false;
        }
        return true;
    }

    /**
     * Only status 2 fails the check, so any other status counts as readable, including that of a
     * file that does not exist.
     */
    boolean xAPKFilesReadable() {
        for (XAPKFile xf : getxAPKS()) {
            String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
            int fileStatus = Helpers.getFileStatus(this, fileName);
            // status 2 means the file exists but cannot be read
            if (fileStatus == 2) return false;
        }
        return true;
    }

    /**
     * Runs the same existence check as xAPKFilesDelivered on a worker thread. onPostExecute runs
     * on the UI thread and calls startGame only on success; a failure leaves the current screen as
     * it is.
     */
    void validateXAPKZipFiles() {
        AsyncTask<Object, DownloadProgressInfo, Boolean> validationTask = new AsyncTask<Object, DownloadProgressInfo, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected Boolean doInBackground(Object... params) {
                for (XAPKFile xf : getxAPKS()) {
                    String fileName = Helpers.getExpansionAPKFileName(f2fDownloaderActivity.this, xf.mIsMain, xf.mFileVersion);
                    boolean fileExists = Helpers.doesFileExist(f2fDownloaderActivity.this, fileName, xf.mFileSize, false);
                    if (!fileExists) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            protected void onProgressUpdate(DownloadProgressInfo... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                if (isSuccess) {
                    startGame();
                }
                super.onPostExecute(isSuccess);
            }
        };

        // The argument is never read; doInBackground works only from getxAPKS.
        validationTask.execute(new Object());
    }

    /**
     * Called only from launchDownloader, inside onCreate, so the stub already exists when onStart
     * first connects it.
     */
    private void initializeDownloadUI() {
        // The stub receives the service's messages and passes them to this activity's client
        // callbacks.
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, f2fDownloaderService.class);
        mRootLayout.setBackgroundColor(0xFF696969);

        mGeneralLayout.setVisibility(View.VISIBLE);
        mPB = findViewById(R.id.progressBar);
        mStatusText = findViewById(R.id.statusText);
        mProgressFraction = findViewById(R.id.progressAsFraction);
        mAverageSpeed = findViewById(R.id.progressAverageSpeed);
        mTimeRemaining = findViewById(R.id.progressTimeRemaining);
        mDashboard = findViewById(R.id.downloaderDashboard);
        mPauseButton = findViewById(R.id.pauseButton);
        mWiFiSettingsButton = findViewById(R.id.wifiSettingsButton);


        // Flips the label and mStatePaused even when the service is not yet connected and no
        // request was sent.
        mPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStatePaused) {
                    if (null != mRemoteService) {
                        mRemoteService.requestContinueDownload();
                    }
                } else {
                    if (null != mRemoteService) {
                        mRemoteService.requestPauseDownload();
                    }
                }
                setButtonPausedState(!mStatePaused);
            }
        });

        mWiFiSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        // Lets the download use cellular data, resumes it, then swaps the cellular prompt back for
        // the progress view.
        Button resumeOnCell = findViewById(R.id.resumeOverCellular);
        resumeOnCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mRemoteService) {
                    mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                    mRemoteService.requestContinueDownload();
                }
                mCellMessage.setVisibility(View.GONE);
                mDownloaderProcess.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds an intent that reopens this activity and wraps it in an immutable PendingIntent for
     * the service's notification. If the service reports that a download is needed, the progress
     * UI is built; otherwise this method does nothing more.
     */
    private void launchDownloader() {
        try {
            Intent launchIntent = getIntent();
            Intent intentToLaunchThisActivityFromNotification =
                    new Intent(this, this.getClass());
            // With CLEAR_TOP, tapping the notification brings an existing copy of this activity
            // forward instead of stacking a new one.
            intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Copies the launch action and categories so the notification relaunch matches how the
            // activity was first started.
            intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());
            if (launchIntent.getCategories() != null) {
                for (String category : launchIntent.getCategories()) {
                    intentToLaunchThisActivityFromNotification.addCategory(category);
                }
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    this, 0, intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_IMMUTABLE);
            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent,
                    f2fDownloaderService.class);
            if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                initializeDownloadUI();
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Only logged, so the screen stays hidden with no further step.
            Log.e(LOG_TAG, "Cannot find own package! MAYDAY!");
            e.printStackTrace();
        }
    }

    /**
     * The layout starts hidden on a black background until the download UI is built. With the
     * downloader on (BuildConfig.USE_DOWNLOADER), a missing expansion file is downloaded first and
     * a delivered one is validated once storage can be read. startGame then starts the next
     * activity and finishes this one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityRef = this ;
        setContentView(R.layout.downloader);

        mRootLayout = findViewById(R.id.rootLayout);
        mGeneralLayout = findViewById(R.id.general_layout);
        mCellMessage = findViewById(R.id.approveCellular);
        mDownloaderProcess = findViewById(R.id.downloaderProcess);
        // Stays invisible until initializeDownloadUI shows it; on the direct and validation paths
        // it is never shown.
        mGeneralLayout.setVisibility(View.INVISIBLE);
        mRootLayout.setBackgroundColor(0xFF000000);

        if (!BuildConfig.USE_DOWNLOADER) {
            startGame();
        } else if (!xAPKFilesDelivered()) {
            launchDownloader();
        } else if (checkPermission()) {
            validateXAPKZipFiles();
        }
    }

    @Override
    protected void onStart() {
        // Connecting in onStart and disconnecting in onStop ties service updates to the time the
        // activity is visible.
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.connect(this);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.disconnect(this);
        }
        super.onStop();
    }

    /**
     * Wraps the service Messenger in a proxy, then hands the service this stub's Messenger so it
     * can send progress and state back.
     */
    @Override
    public void onServiceConnected(Messenger m) {
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        if(mRemoteService != null){
            mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
        }
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Every text value is prefixed with a space before it is set.
        mAverageSpeed.setText(" "+getString(R.string.kilobytes_per_second,
                Helpers.getSpeedString(progress.mCurrentSpeed)));
        mTimeRemaining.setText(" "+Helpers.getTimeRemaining(progress.mTimeRemaining));

        // byte counts are scaled down so they fit the ProgressBar's int range
        mPB.setMax((int) (progress.mOverallTotal >> 8));
        mPB.setProgress((int) (progress.mOverallProgress >> 8));
        // The percentage uses long arithmetic with truncating division: 750,000,000 * 100 /
        // 3,000,000,000 gives 25.
        mProgressFraction.setText(" "+Helpers.getDownloadProgressString
                (progress.mOverallProgress,
                        progress.mOverallTotal)+ " ( "+ Long.toString(progress.mOverallProgress * 100 / progress.mOverallTotal) +"% )");
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        // Runs before the switch, so the status text is updated even for state 5, which returns
        // early.
        setState(newState);
        boolean showDashboard = true;
        boolean showCellMessage = false;
        boolean paused;
        boolean indeterminate;

        // numeric download state codes reported by the downloader service
        switch (newState) {
            // States 1, 2 and 3 fall through to one branch: running, with an indeterminate bar.
            case 1:

            case 2:

            case 3:
                paused = false;
                indeterminate = true;
                break;

            case 4:
                // Clearing the flag here lets a later state 5 run validation again.
                this.hasDownloadComplete = false;

                paused = false;
                indeterminate = false;
                break;

            case 7:

            case 12:

            case 14:
                paused = true;
                indeterminate = false;
                break;

            // States 8 to 11 swap the dashboard for the cellular approval prompt and mark the
            // download paused.
            case 8:

            case 9:

            case 10:

            case 11:
                showDashboard = false;
                showCellMessage = true;
                paused = true;
                indeterminate = false;
                break;

            // States 15, 16, 18 and 19 hide the dashboard without showing the cellular prompt.
            case 15:

            case 16:

            case 18:

            case 19:
                showDashboard = false;
                paused = true;
                indeterminate = false;
                break;
            // Returns before the visibility, bar and button updates, so they keep their last
            // values.
            case 5:
                if(!hasDownloadComplete) {
                    validateXAPKZipFiles();
                }
                hasDownloadComplete = true;
                return;

            default:
                // Any state without its own case is shown as paused with an indeterminate bar.
                paused = true;
                indeterminate = true;
                break;
        }

        int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
        // Visibility is set only when it differs from the current value.
        if (mDashboard.getVisibility() != newDashboardVisibility) {
            mDashboard.setVisibility(newDashboardVisibility);
        }
        int cellMessageVisibility = showCellMessage ? View.VISIBLE : View.GONE;
        if (mCellMessage.getVisibility() != cellMessageVisibility) {
            mCellMessage.setVisibility(cellMessageVisibility);
            // The progress view is toggled only when the prompt's visibility changes, and it is
            // always set to the opposite of the prompt.
            mDownloaderProcess.setVisibility(showCellMessage ? View.GONE : View.VISIBLE);
        }

        mPB.setIndeterminate(indeterminate);
        setButtonPausedState(paused);
    }

    /**
     * Passes each expected file's name as an extra: the main file under MAIN_OBB_NAME and any
     * other under PATH_OBB_NAME. A later entry of the same kind would overwrite an earlier one.
     * finish() takes this activity off the back stack, so Back does not return to it.
     */
    private void startGame(){

        Intent intent = new Intent();
        if(nextActivityClass == null) {
            try {
                // Used only when setNextActivity has not been called first; if the lookup throws,
                // the stack trace is printed and the field stays null.
                nextActivityClass = Class.forName("com.fenrovio.fox.FoxActivity_Core");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        for (XAPKFile xf : getxAPKS()) {
            String zipFileOutside = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
            if(xf.mIsMain) {
                intent.putExtra(MAIN_OBB_NAME, zipFileOutside);
            }else{
                intent.putExtra(PATH_OBB_NAME, zipFileOutside);
            }
        }
        intent.setClass(this, nextActivityClass);
        startActivity(intent);
        finish();
    }

    /**
     * Must be called before startGame runs to replace the default target; being static, it applies
     * to every instance.
     */
    public static void setNextActivity(Class<?> nextClass) {
        nextActivityClass = nextClass;
    }

    @Override
    protected void onDestroy() {
        this.mCancelValidation = true;
        super.onDestroy();
    }

    /**
     * Found in onCreate; kept visible opposite the cellular prompt by the state and
     * cellular-button handlers.
     */
    private View mDownloaderProcess;


    void showSettingDialog(){
        Log.d(LOG_TAG_PERMISSION, "permission denied, go to settings!");
        // Shown after a denial: the positive button opens the app settings, while the negative
        // button and the dismiss listener finish the activity.
        showMessageOKCancel(PERMISSION_STORAGE_DISABLED_TITLE,
                PERMISSION_STORAGE_DISABLED_MESSAGE_DENY_ALL,
                TEXT_SETTINGS,
                TEXT_CANCEL,
                (dialog, which) -> {
                    gotoAppInfo();
                },
                (dialog, which) -> {finish();},
                (dialog) -> {finish(); }
        );
    }

    /**
     * Opens this package's details page; if no activity handles that, falls back to the general
     * list of installed apps.
     */
    private void gotoAppInfo() {
        try {

            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + this.getPackageName()));

            startActivity(intent);


        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            startActivity(intent);
        }
    }

    /**
     * Below API 17 the dismiss listener is not attached, so dismissing does not call
     * dismissListener. On API 33 and later, a back callback at overlay priority cancels the
     * dialog, which also triggers the dismiss listener.
     */
    private void showMessageOKCancel(String title, String message, String okLabel, String cancelLabel, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener, DialogInterface.OnDismissListener dismissListener) {
        AlertDialog alertDialog  ;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            alertDialog =  new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(okLabel, okListener)
                    .setNegativeButton(cancelLabel, cancelListener)
                    .setOnDismissListener(dismissListener)
                    .create();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                AlertDialog finalAlertDialog = alertDialog;
                alertDialog.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                        OnBackInvokedDispatcher.PRIORITY_OVERLAY,
                        () -> {
                            Log.d("SSEGA", "AlerDialog Android T OnBackInvoke");
                            finalAlertDialog.cancel();
                        }
                );
            }
        }
        else{
            alertDialog =  new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(okLabel, okListener)
                    .setNegativeButton(cancelLabel, cancelListener)
                    .create();
        }

        alertDialog.show();
    }

    /**
     * setCancelable(false) blocks Back and outside taps, yet on API 33 and later the registered
     * back callback still cancels the dialog.
     */
    private void showMessageOK(String title,String message, String okLabel, DialogInterface.OnClickListener okListener) {

        AlertDialog alertDialog =  new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okLabel, okListener)
                .setCancelable(false)
                .create();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            alertDialog.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_OVERLAY,
                    () -> {
                        Log.d("SSEGA", "AlerDialog Android T OnBackInvoke");
                        alertDialog.cancel();
                    }
            );
        }
        alertDialog.show();
    }


    /**
     * Returns true only when the permission is not needed (API 29 and later) or already granted.
     * Otherwise it asks, directly or after the rationale dialog's OK, and returns false. The
     * answer arrives later through requestPermissionLauncher.
     */
    private boolean checkPermission() {
        Log.d(LOG_TAG_PERMISSION, "Should we show an explanation? 0");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            return true;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Log.d(LOG_TAG_PERMISSION, "Should we show an explanation?");
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Log.d(LOG_TAG_PERMISSION, "Show an explanation to the user *asynchronously*");
                showMessageOK(PERMISSION_STORAGE_INITIAL_TITLE,
                        PERMISSION_STORAGE_INITIAL_TEXT,
                        TEXT_OK,
                        (dialog, which) -> {

                            requestPermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        });
            } else {
                Log.d(LOG_TAG_PERMISSION, "No explanation needed, we can request the permission.");
                requestPermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                return false;
            }
            return false;
        }
        return true;
    }


    /**
     * Returns the first entry's expansion file name, or an empty string when the list is empty.
     */
    public static String getNameObb(Context context){
        if(getxAPKS().size() <= 0) return "";
        return Helpers.getExpansionAPKFileName(context,
                getxAPKS().elementAt(0).mIsMain,
                getxAPKS().elementAt(0).mFileVersion);
    }
    /**
     * The save directory with a trailing slash added, ready for a file name to be appended.
     */
    public static String getSavePathObb(Context context){
        return Helpers.getSaveFilePath(context)+"/";
    }

    /**
     * With the single entry built by getxAPKS, index 0 gives its full save path and index 1 gives
     * an empty string.
     */
    public static String getFullPathObb(Context context, int fileIndex){
        if(fileIndex < getxAPKS().size() && getxAPKS().size() > 0)
            return Helpers.generateSaveFileName(context, Helpers.getExpansionAPKFileName(context,
                getxAPKS().elementAt(fileIndex).mIsMain,
                getxAPKS().elementAt(fileIndex).mFileVersion));
        else
            return "";
    }

    /**
     * Counts the expected files that AssetManager.openFd can open from the APK's assets, and
     * returns true only when every one opens; an empty list also returns true. openFd works only
     * for assets stored uncompressed, so a compressed or missing file counts as absent. A failed
     * lookup of the app's own package aborts with a RuntimeException.
     */
    private boolean haveOBBfileInRawDir(){
        PackageManager pm = this.getPackageManager();
        try {
            pm.getApplicationInfo(this.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to locate assets, aborting...");
        }

        int nbObbFilesInAssets = 0;
        int fileCount = getxAPKS().size();
        for (XAPKFile xf : getxAPKS()) {
            String zipFileOutside = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
            try {
                AssetFileDescriptor fd = this.getAssets().openFd(zipFileOutside);
                long fileOffset = fd.getStartOffset();
                long fileSize = fd.getLength();
                // The descriptor is closed right away because opening it is all the count needs.
                fd.close();
                nbObbFilesInAssets ++;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return  nbObbFilesInAssets == fileCount;
    }
}
