package com.midalia.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Checks the API for a newer app version and, when one exists, downloads the
 * APK directly and launches the system installer.
 *
 * Flow:
 *  1. check() asks the API for the latest version.
 *  2. If it differs from the installed version, an update dialog is shown.
 *  3. On "Update Now", the "Install unknown apps" permission is checked; if it
 *     is not granted yet, the user is sent to the system settings for it, and
 *     on coming back the check is made again.
 *  4. The APK is downloaded in a background thread with a progress dialog.
 *  5. When the download finishes, the system installer is launched.
 */
public class UpdateChecker {

    /** Called when the app should carry on without updating: no newer version,
     *  an error, or an optional update that was skipped or failed. */
    public interface OnNoUpdateListener {
        void onNoUpdate();
    }

    /**
     * Fixed file name, so each download replaces the previous one in the app's external downloads
     * folder.
     */
    private static final String APK_FILE_NAME = "acmegames_update.apk";

    /**
     * Query the API for the latest version. Shows an update dialog if the
     * server version differs from the installed one; otherwise (or on error)
     * calls {@code listener.onNoUpdate()}.
     */
    public static void check(Activity activity, OnNoUpdateListener listener) {
        // The version query uses the user-data endpoint with an empty token; the JSON reply is
        // read by handleVersionResponse.
        String url = ApiConfig.userDataUrl("") + "&get_app_version=yes";

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                url, null,
                new ActivityResponseListener(activity, listener, 23),
                new MultiActionListener(0, listener)
        );
        VolleyQueue.get(activity).add(request);
    }

    public static void handleVersionResponse(Activity activity, OnNoUpdateListener listener,
                                             JSONObject res) {
        try {
            // A missing "version" falls back to the installed version, so the check below then
            // treats the app as up to date.
            String latest     = res.optString("version", currentVersion(activity));
            String current    = currentVersion(activity);
            // Only the integer 1 marks the update as required; any other value, or none, makes it
            // optional.
            boolean requires  = res.optInt("is_require", 0) == 1;
            String downloadUrl = res.optString("share_link", "");
            String msg        = res.optString("apk_massage", "");
            if (msg.isEmpty()) msg = "New update available!";

            // Any string difference from the installed versionName counts as an update; without a
            // download link no dialog is shown.
            if (!latest.equals(current) && !downloadUrl.isEmpty()) {
                showUpdateDialog(activity, msg, downloadUrl, requires, latest, listener);
            } else {
                if (listener != null) listener.onNoUpdate();
            }
        } catch (Exception e) {
            // Any failure while reading the reply lets the app carry on as if no update exists.
            Log.e("UpdateChecker", "Parse error: " + e.getMessage());
            if (listener != null) listener.onNoUpdate();
        }
    }

    /**
     * Returns "0" when the package info cannot be read.
     */
    private static String currentVersion(Activity activity) {
        try {
            return activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception ignored) { return "0"; }
    }

    public static void onCheckError(OnNoUpdateListener listener, VolleyError error) {
        Log.e("UpdateChecker", "API Error: " + error.toString());
        if (listener != null) listener.onNoUpdate();
    }

    private static void showUpdateDialog(Activity activity, String msg,
                                         String downloadUrl, boolean required, String latest,
                                         OnNoUpdateListener listener) {
        // Returns without calling the listener once the activity is finishing, since a dialog
        // cannot be shown on it.
        if (activity.isFinishing()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Update Available v" + latest);
        builder.setMessage(msg);
        // Not cancelable, so the user must pick a button; a required update offers only "Update
        // Now".
        builder.setCancelable(false);

        builder.setPositiveButton("Update Now", (d, w) ->
                startDownloadAndInstall(activity, downloadUrl, required, listener));

        if (!required) {
            builder.setNegativeButton("Later", new DialogClickListener(0, listener));
        }

        builder.show();
    }

    public static void onUpdateDismissed(OnNoUpdateListener listener,
                                         DialogInterface dialog, int which) {
        dialog.dismiss();
        if (listener != null) listener.onNoUpdate();
    }

    /**
     * Asks for the "install unknown apps" permission if it is missing;
     * otherwise downloads the APK with a progress dialog and installs it.
     */
    private static void startDownloadAndInstall(Activity activity, String url,
                                                boolean required, OnNoUpdateListener listener) {
        // handleVersionResponse already skips empty links; this guards direct calls.
        if (url == null || url.isEmpty()) {
            Toast.makeText(activity, "Download link not available", Toast.LENGTH_SHORT).show();
            // Required updates never call onNoUpdate, so the caller does not continue past them.
            if (!required && listener != null) listener.onNoUpdate();
            return;
        }

        // Installing the APK needs the per-app "install unknown apps" permission.
        if (!activity.getPackageManager().canRequestPackageInstalls()) {
            AlertDialog ask = new AlertDialog.Builder(activity)
                    .setTitle("Permission needed")
                    .setMessage("To install the update, please allow Acme Games to "
                            + "install unknown apps.")
                    .setCancelable(false)
                    .setPositiveButton("Allow", new DialogClickListener(1, activity))
                    .setNegativeButton("Cancel", (d, w) -> {
                        if (!required && listener != null) listener.onNoUpdate();
                    })
                    .show();
            // Returns without downloading. Once the dialog is answered and the user is back from
            // the settings screen that "Allow" opens, the download is tried again.
            ((LifecycleOwner) activity).getLifecycle().addObserver(new LifecycleEventObserver() {
                private boolean left;

                @Override
                public void onStateChanged(@NonNull LifecycleOwner owner, @NonNull Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_STOP && !ask.isShowing()) left = true;
                    if (event == Lifecycle.Event.ON_RESUME && left) {
                        owner.getLifecycle().removeObserver(this);
                        startDownloadAndInstall(activity, url, required, listener);
                    }
                }
            });
            return;
        }

        // installApk shares this file through the FileProvider, so the provider's paths must cover
        // this directory.
        File apkFile = new File(
                activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                APK_FILE_NAME);
        if (apkFile.exists()) apkFile.delete();

        ProgressDialog pd = new ProgressDialog(activity);
        pd.setTitle("Downloading update");
        pd.setMessage("Starting download…");
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMax(100);
        pd.setProgress(0);
        pd.setIndeterminate(false);
        // Only runDownload dismisses this dialog, on success or on failure.
        pd.setCancelable(false);
        pd.show();

        downloadApk(activity, url, apkFile, pd, required, listener);
    }

    private static void downloadApk(Activity activity, String url, File dest,
                                    ProgressDialog pd, boolean required, OnNoUpdateListener listener) {
        // Progress and results are posted to the main looper because dialogs and toasts must be
        // touched on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());

        // Network I/O has to stay off the main thread, where Android rejects it.
        new Thread(() -> runDownload(url, dest, handler, activity, pd, required, listener),
                "UpdateDownload").start();
    }

    /** Downloads the APK on the calling thread and posts progress and the result to the handler. */
    public static void runDownload(String url, File dest, Handler handler, Activity activity,
                                   ProgressDialog pd, boolean required, OnNoUpdateListener listener) {
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            URL apkUrl = new URL(url);
            conn = (HttpURLConnection) apkUrl.openConnection();
            // A stall of more than 15 s while connecting or between reads fails the download.
            conn.setConnectTimeout(15_000);
            conn.setReadTimeout(15_000);
            conn.setInstanceFollowRedirects(true);
            conn.connect();

            int code = conn.getResponseCode();
            // Only 200 is accepted; other codes go to the catch, which deletes the file.
            if (code != HttpURLConnection.HTTP_OK)
                throw new IOException("Server returned HTTP " + code);

            long totalBytes = conn.getContentLengthLong(); // -1 if unknown
            in = conn.getInputStream();
            out = new FileOutputStream(dest);

            byte[] buffer = new byte[8192];
            int bytesRead;
            long downloaded = 0;
            long lastUiUpdate = 0L;

            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
                downloaded += bytesRead;

                // Update the progress bar at most every 150 ms so we don't flood
                // the main-thread handler with thousands of tiny messages.
                long now = System.currentTimeMillis();
                if (now - lastUiUpdate >= 150) {
                    // The posted lambda needs effectively final copies of the running counters.
                    final long dl = downloaded, total = totalBytes;
                    handler.post(() -> updateProgress(activity, pd, dl, total));
                    lastUiUpdate = now;
                }
            }
            // The file must be complete and closed before the archive check reads it; out is
            // nulled so finally does not close it again.
            out.flush();
            out.close();
            out = null;

            // A mismatch goes to the catch, deleting the file and reporting a failed download.
            if (!matchesInstalledApp(activity, dest))
                throw new IOException("Downloaded APK does not match the installed app");

            // Download complete — show final progress, dismiss dialog and launch installer.
            final long finalDownloaded = downloaded;
            handler.post(() -> {
                // Skips the install if the activity finished during the download.
                if (!isAlive(activity)) return;
                updateProgress(activity, pd, finalDownloaded, totalBytes);
                safeDismiss(pd);
                installApk(activity, dest, required, listener);
            });

        } catch (Exception e) {
            Log.e("UpdateChecker", "Download error: " + e.getMessage());
            // Partial or rejected files are removed so they can never be installed later.
            if (dest.exists()) dest.delete();
            handler.post(() -> {
                // Dismissed before the liveness check so the dialog closes even when the activity
                // is finishing.
                safeDismiss(pd);
                if (!isAlive(activity)) return;
                Toast.makeText(activity, "Download failed. Please try again.",
                        Toast.LENGTH_LONG).show();
                if (!required) {
                    if (listener != null) listener.onNoUpdate();
                }
            });
        } finally {
            try { if (in  != null) in.close();   } catch (Exception ignored) {}
            try { if (out != null) out.close();  } catch (Exception ignored) {}
            if (conn != null) conn.disconnect();
        }
    }

    /** Returns true if the APK has this app's package name and the same signing certificates. */
    private static boolean matchesInstalledApp(Activity activity, File apk) {
        PackageManager pm = activity.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        // getPackageArchiveInfo gives null when the file cannot be parsed as an APK.
        if (archive == null || !activity.getPackageName().equals(archive.packageName)) return false;
        try {
            PackageInfo installed = pm.getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // The certificate sets must be equal, ignoring order; an APK without signatures never
            // matches.
            return archive.signatures != null && archive.signatures.length > 0
                    && installed.signatures != null
                    && new HashSet<>(Arrays.asList(archive.signatures))
                            .equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Formats raw byte count as a human-readable MB string, e.g. "12.3". */
    private static String formatMegabytes(long bytes) {
        // Example: 12,897,485 bytes / 1,048,576 gives "12.3"; Locale.US keeps a dot as decimal
        // separator.
        return String.format(Locale.US, "%.1f", bytes / (1024.0 * 1024.0));
    }

    private static void updateProgress(Activity activity, ProgressDialog pd,
                                       long downloaded, long total) {
        // Progress posts that arrive after the dialog is gone are dropped.
        if (!isAlive(activity) || pd == null || !pd.isShowing()) return;

        if (total > 0) {
            // Example: 5,000,000 of 20,000,000 bytes gives 25; min caps it at 100 if more bytes
            // arrive than Content-Length stated.
            int percent = (int) Math.min(100, downloaded * 100L / total);
            pd.setIndeterminate(false);
            pd.setProgress(percent);
            pd.setMessage(percent + "%  ("
                    + formatMegabytes(downloaded) + " / " + formatMegabytes(total) + " MB)");
        } else {
            // Content-Length unknown — show indeterminate spinner with MB counter.
            pd.setIndeterminate(true);
            pd.setMessage(formatMegabytes(downloaded) + " MB downloaded…");
        }
    }

    private static void installApk(Activity activity, File apkFile,
                                   boolean required, OnNoUpdateListener listener) {
        try {
            // The authority must match the provider declared as package name plus ".fileprovider".
            Uri uri = FileProvider.getUriForFile(
                    activity,
                    activity.getPackageName() + ".fileprovider",
                    apkFile);

            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK runs the installer in its own task; the read grant lets it open the content
            // URI.
            install.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(install);

            // For required updates, close the app once the installer is launched.
            if (required) activity.finishAffinity();

        } catch (Exception e) {
            Log.e("UpdateChecker", "Install error: " + e.getMessage());
            Toast.makeText(activity, "Could not start installer.", Toast.LENGTH_LONG).show();
            // Required updates stay blocked when the installer cannot start.
            if (!required && listener != null) listener.onNoUpdate();
        }
    }

    public static void openUnknownSourcesSettings(Activity activity,
                                                  DialogInterface d, int which) {
        // Opens the "install unknown apps" switch for this package only.
        Intent intent = new Intent(
                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    private static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    private static void safeDismiss(ProgressDialog pd) {
        try {
            if (pd != null && pd.isShowing()) pd.dismiss();
        } catch (Exception ignored) {}
    }

}
