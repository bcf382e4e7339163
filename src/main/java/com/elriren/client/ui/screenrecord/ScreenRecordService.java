/*
 * A bound service that records the screen. The binding activity gets the service through
 * ScreenRecordBinder, hands it a MediaProjection and the sizes with setMediaProject and setConfig,
 * and then calls startRecord and stopRecord. startRecord prepares a MediaRecorder, points a
 * virtual display at its surface and starts recording; stopRecord releases both. The running flag
 * turns repeated starts or stops into false returns, and onDestroy stops any recording and the
 * projection.
 */
package com.elriren.client.ui.screenrecord;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.elriren.client.R;

import java.io.File;
import java.io.IOException;

/**
 * Records the screen to <external storage>/<app_name>/<millis>.mp4, the folder
 * LocalVideoListActivity lists. Bound by WorkModleActivity, which hands over the MediaProjection.
 */
public class ScreenRecordService extends Service {
    private static final String TAG = ScreenRecordService.class.getSimpleName();
    private MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    private File outFile;
    private boolean running;
    /**
     * Set by setConfig before startRecord. The same width and height size both the encoder and the
     * virtual display, so the mirrored frames match the encoded size.
     */
    private int width;
    private int height;
    private int dpi;

    public class ScreenRecordBinder extends Binder {
        public ScreenRecordService getScreenRecordService() {
            return ScreenRecordService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ScreenRecordBinder();
    }

    public void setMediaProject(MediaProjection project) {
        mediaProjection = project;
        // Android 14 refuses a capture without a callback; a stop from the system ends the file.
        if (project != null) {
            project.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    stopRecord();
                }
            }, null);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void setConfig(int width, int height, int dpi) {
        this.width = width;
        this.height = height;
        this.dpi = dpi;
    }

    /**
     * Returns false with nothing changed when there is no projection or a recording is already
     * running, and true once the recorder has started.
     */
    public boolean startRecord() {
        // No projection when the user refused the capture request.
        if (mediaProjection == null || running) {
            return false;
        }
        try {
            initRecorder();
        } catch (IOException e) {
            Log.e(TAG, " " + e.getMessage());
            // The partly set-up recorder is released and cleared, so the next start builds a fresh
            // one.
            mediaRecorder.release();
            mediaRecorder = null;
            return false;
        }
        // The display is created after prepare, because the recorder's input surface exists only
        // from then on.
        virtualDisplay = mediaProjection.createVirtualDisplay(TAG, width, height, dpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
        mediaRecorder.start();
        running = true;
        return true;
    }

    public boolean stopRecord() {
        if (!running) {
            return false;
        }
        // Cleared first, so a second call from the projection's onStop callback or from onDestroy
        // returns early instead of stopping twice.
        running = false;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // Nothing valid was recorded: the file is unusable.
            Log.e(TAG, " " + e.getMessage());
            outFile.delete();
        }
        mediaRecorder.release();
        mediaRecorder = null;
        // The display is released after the recorder is finished with the file, and both fields
        // are cleared for the next start.
        virtualDisplay.release();
        virtualDisplay = null;
        return true;
    }

    private void initRecorder() throws IOException {
        mediaRecorder = new MediaRecorder();
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/" + getString(R.string.app_name) + "/");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // Each start writes a new file named by the current time in milliseconds, so earlier
        // recordings are kept.
        outFile = new File(dir, System.currentTimeMillis() + ".mp4");
        // Sound only when the microphone permission was granted.
        boolean audio = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
        // The audio flag is checked twice because MediaRecorder needs the source set before the
        // output format and the encoder after it, and both or neither.
        if (audio) {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(outFile.getAbsolutePath());
        mediaRecorder.setVideoSize(width, height);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (audio) {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        // Video bit rate of 5 × 1024 × 1024 = 5,242,880 bits per second, at 30 frames per second.
        mediaRecorder.setVideoEncodingBitRate(5 * 1024 * 1024);
        mediaRecorder.setVideoFrameRate(30);
        mediaRecorder.prepare();
    }

    @Override
    public void onDestroy() {
        // The activity unbinds in its onDestroy and drops the pending stop: finish the file here.
        stopRecord();
        if (mediaProjection != null) {
            mediaProjection.stop();
        }
        super.onDestroy();
    }
}
