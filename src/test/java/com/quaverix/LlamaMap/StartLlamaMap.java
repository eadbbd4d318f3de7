/*
 * Runs the app's start-up path on the JVM. One helper builds any activity from the class its
 * intent names: first the manifest's launcher, then the activity the launcher starts for a result.
 * That second screen is measured and laid out at a fixed 480x800, drawn into a bitmap and saved as
 * a PNG, while the app's log goes to standard output.
 */
package com.quaverix.LlamaMap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, with Robolectric as Android's host: starts the manifest's launcher activity, then the
 * activity that it asks for with the intent it gives, prints the app's log and writes a picture of
 * that screen to target/llamamap.png. Run with: mvn -q test -Dtest=StartLlamaMap
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLlamaMap {

    static Activity start(Intent intent) throws ClassNotFoundException {
        // Loads the class named in the intent's component, so whichever activity the intent
        // targets is built.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        // Sends Log output to standard output so the app's messages appear in the run.
        ShadowLog.stream = System.out;
        Context app = RuntimeEnvironment.getApplication();
        Activity launcher = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Takes the intent the launcher started for a result; its result is never delivered back.
        Activity screen = start(shadowOf(launcher).getNextStartedActivityForResult().intent);

        View root = screen.getWindow().getDecorView();
        // With no real screen the window is unmeasured, so it is measured and laid out at exactly
        // 480x800 before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A path relative to the working directory; the target folder must already exist, or
        // opening the stream fails.
        File picture = new File("target", "llamamap.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The map screen is drawn in " + picture.getAbsolutePath());
    }
}
