/*
 * Starts the server in @BeforeClass, so its address property is set before Robolectric creates the
 * application for the test. Providers are set up before the activity is built. The test waits for
 * the feed to fill and then for two seconds more before drawing the decor view into a bitmap and
 * saving it as a PNG.
 */
package com.dranotro.video_app.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotro.video_app.R;
import com.dranotro.video_app.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android does (MyApplication, then the launcher MainActivity) under Robolectric,
 * against the stand-in server, and writes a picture of the home screen to target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @BeforeClass
    public static void startServer() {
        Host.server();
    }

    @Test
    public void start() throws Exception {
        Host.startProviders();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The result is not checked, so a screenshot is written even if the feed stays empty for
        // the full 10 s.
        Host.waitFor(() -> {
            RecyclerView feed = activity.findViewById(R.id.recyclerview);
            return feed != null && feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0;
        });
        // Here waitFor serves only as a two-second pump of the main looper, so images fetched in
        // the background can be bound before drawing.
        long imagesLoaded = System.currentTimeMillis() + 2000;
        Host.waitFor(() -> System.currentTimeMillis() > imagesLoaded);
        View screen = activity.getWindow().getDecorView();
        // Native graphics mode makes draw produce real pixels. The qualifiers give 360x640 dp at
        // xhdpi (2x), which is a 720x1280 px window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen written to " + png.getAbsolutePath());
    }
}
