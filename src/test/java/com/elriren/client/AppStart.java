/*
 * Runs the whole app in Robolectric against the two local servers, then inspects the first screen.
 * start writes each server's address into the preferences before the launcher activity is built,
 * so the app's first reads already point at them. Afterwards printTexts walks the view tree, and a
 * software draw of the decor view produces the PNG.
 */
package com.elriren.client;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elriren.client.utils.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import backend.BackendServer;
import sonar.SonarDevice;

/**
 * The start command (README): starts the backend and sonar device stand-ins and the launcher activity of the
 * manifest on the real App, prints the texts on the screen and writes a picture of it to
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The sonar stand-in answers the live sonar screen, found through the "sonar_address" setting.
        SonarDevice device = SonarDevice.start(0);
        // Port 0 lets the device pick a free port, which is read back for the setting and the log
        // line.
        SharePreferenceUtil.setValue(RuntimeEnvironment.getApplication(), SimUtils.ADDRESS, "127.0.0.1:" + device.getPort());
        System.out.println("Sonar device: 127.0.0.1:" + device.getPort());
        // The backend stand-in answers every data call, through the "server_url" setting.
        BackendServer server = BackendServer.start();
        // Stored before the activity is built, so the screen's first request already goes to this
        // server.
        SharePreferenceUtil.setValue(RuntimeEnvironment.getApplication(), "server_url", server.getBaseUrl());
        System.out.println("Backend: " + server.getBaseUrl());
        // Limited to the app's package, so only its own launcher entry matches.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // The first matching entry is used; with none, get(0) throws IndexOutOfBoundsException.
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        // setup moves the activity through create, start, resume and visible.
        Activity activity = Robolectric.buildActivity(launcher).setup().get();
        // Runs the tasks posted to the main looper during start, so what the screen shows
        // afterwards is included.
        ShadowLooper.idleMainLooper();

        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + launcher.getName());
        printTexts(root);
        // Sized to the laid-out decor view; a width or height of 0 would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The class-wide NATIVE graphics mode makes this draw produce real pixels.
        root.draw(new Canvas(bitmap));
        // Relative to the directory the test runs in.
        File png = new File("target/start-screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /**
     * Depth-first walk that prints every non-empty TextView, buttons included, since they extend
     * TextView.
     */
    private static void printTexts(View view) {
        // A hidden or fully clipped view is skipped together with its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
