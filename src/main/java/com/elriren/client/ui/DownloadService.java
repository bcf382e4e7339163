/*
 * IntentService that downloads an update APK described by a serialized UpdateInfo extra into the
 * app's cache directory. It shows progress in a notification, then hands a valid file to the
 * package installer. onHandleIntent runs the steps in order: it checks that the file name stays
 * inside the cache directory, streams the file with down, checks that PackageManager can parse the
 * archive, and only then calls downFinish. The notification builder and manager are set per intent
 * and shared by the progress and finish methods, which all post under notification id 0 so each
 * update replaces the last.
 */
package com.elriren.client.ui;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.elriren.client.R;
import com.elriren.client.bean.UpdateInfo;
import com.elriren.client.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends IntentService {

    /**
     * Read buffer of 10 KB per chunk.
     */
    private static final int BUFFER_SIZE = 10 * 1024;

    private static final String WHOLE_APK = "%s.apk";

    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;

    public static final String TAG = "DownloadService";


    public DownloadService() {
        super("DownloadService");
    }

    private File getCacheDirectory(Context context) {
        return context.getCacheDir();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(this);
        // Uses the application label resource as the notification title.
        String appName = getString(getApplicationInfo().labelRes);
        int icon = getApplicationInfo().icon;
        UpdateInfo info = (UpdateInfo) intent.getSerializableExtra(TAG);
        mBuilder.setContentTitle(appName).setSmallIcon(icon);
        File directory = getCacheDirectory(this);
        // The name from UpdateInfo is used as is. For example, name "app" becomes "app.apk".
        String fileName = String.format(WHOLE_APK, info.name);
        // Rejects names whose canonical path resolves outside the cache directory, for example one
        // containing "../", before any network or file work.
        if (!isInsideDirectory(directory, new File(directory, fileName))) {
            Log.e(TAG, "invalid apk file name");
            return;
        }
        // down logs and swallows its own errors, so a failed or partial download is caught only by
        // the archive check that follows.
        down(directory, fileName, info.url);
        if (isApkCanInstall(new File(directory, fileName).getAbsolutePath())) {
            downFinish(new File(directory, fileName));
        } else {
            Log.e("oh fuck", "patch is invalid");
        }
    }


    private boolean isInsideDirectory(File directory, File file) {
        try {
            // The trailing separator stops a sibling such as "cache2" from matching the prefix
            // "cache".
            String base = directory.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void downFinish(File file) {
        mBuilder.setContentText(getString(R.string.download_success)).setProgress(0, 0, false);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // As in AppUtils.installApplication: the installer gets the private file through the provider.
        intent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this, AppUtils.FILE_PROVIDER, file) : Uri.fromFile(file), "application/vnd.android.package-archive");
        // The read-grant flag lets the installer open the content URI that is used on Android N
        // and above.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PendingIntent pendingIntent = PendingIntent.getActivity(DownloadService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);
        Notification notification = mBuilder.build();
        // Auto-cancel removes the notification once it is tapped; id 0 replaces the progress
        // notification.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        mNotifyManager.notify(0, notification);
        // Also starts the installer at once; the notification is there in case that screen is
        // dismissed.
        AppUtils.installApplication(getApplicationContext(), file);
    }

    private void updateProgress(int percent) {
        mBuilder.setContentText(getString(R.string.download_progress, percent)).setProgress(100, percent, false);
        // An empty intent, so tapping the progress notification opens nothing.
        PendingIntent pendingintent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(pendingintent);
        mNotifyManager.notify(0, mBuilder.build());
    }

    private void down(File directory, String fileName, String urlString) {
        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) (new URL(urlString).openConnection());
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.connect();
            // getContentLength returns -1 when the server sends no length; the percent then stays
            // 0.
            long length = connection.getContentLength();
            long dowloadSize = 0L;
            int percent = 0;
            int oldPercent = 0;
            inputStream = connection.getInputStream();
            File cacheFile = new File(directory, fileName);
            // Removes any earlier file with the same name before writing.
            cacheFile.delete();
            fileOutputStream = new FileOutputStream(cacheFile);
            byte[] buffer = new byte[BUFFER_SIZE];
            int readLength;
            while ((readLength = inputStream.read(buffer)) != -1) {
                dowloadSize += readLength;
                fileOutputStream.write(buffer, 0, readLength);
                // Example: length 2,000,000 and 500,000 bytes downloaded gives 500,000 * 100 /
                // 2,000,000 = 25.
                percent = length > 0 ? (int) (dowloadSize * 100 / length) : 0;
                // Posts only when the whole percent changes, so the notification is updated at
                // most about 100 times rather than once per chunk.
                if (percent != oldPercent) {
                    updateProgress(percent);
                }
                oldPercent = percent;
            }
        } catch (Exception e) {
            Log.e(TAG, "download apk file error", e);
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 验证下载是否可用
     */
    private boolean isApkCanInstall(String file) {
        try {
            PackageManager pm = getPackageManager();
            // A null result means the file can't be parsed as an APK, for example because it is
            // truncated or is not an archive.
            PackageInfo info = pm.getPackageArchiveInfo(file, PackageManager.GET_ACTIVITIES);
            if (info == null) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }

    }
}
