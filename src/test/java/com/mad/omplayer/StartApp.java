package com.mad.omplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.mad.omplayer.Service.MusicPlayerService_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, the Android host here, doing only the device's part: it
 * creates the player service the app starts, launches the launcher activity as the launcher does
 * and saves the screen shown as target/screen.png. -Dlastfm.endpoint points the app at a Last.fm
 * stand-in. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        OMPlayerApp app = (OMPlayerApp) RuntimeEnvironment.getApplication();
        String endpoint = System.getProperty("lastfm.endpoint");
        if (endpoint != null) {
            app.getSharedPreferences().edit().putString(OMPlayerApp.LASTFM_ENDPOINT, endpoint).commit();
        }
        Robolectric.buildService(MusicPlayerService_.class, shadowOf(app).getNextStartedService()).create();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + activity.getClass().getSimpleName() + " saved as target/screen.png");
    }
}
