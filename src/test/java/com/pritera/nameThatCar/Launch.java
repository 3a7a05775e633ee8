/*
 * Resolves the launcher activity from the package manager instead of naming it, and saves its
 * window as a PNG. It then presses its first button and builds the game from the intent that press
 * fired. It steps and renders forty ticks into one bitmap. Native graphics mode and the fixed
 * 480x800 dp mdpi screen make the pictures real pixels at a set size.
 */
package com.pritera.nameThatCar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would and writes its screens under target/ (run: mvn test -Dtest=Launch).
 * Robolectric's SurfaceView has no surface, so this does the host's part of the game loop.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class Launch {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.pritera.nameThatCar");
        // asSubclass throws ClassCastException at once if the launcher is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity intro = Robolectric.buildActivity(launcher, launch).setup().get();
        save(intro.getWindow().getDecorView(), "intro.png");

        ((ViewGroup) ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        Intent play = shadowOf(intro).getNextStartedActivity();
        NameThatCar game = Robolectric.buildActivity(NameThatCar.class, play).setup().get();
        NameThatCar.Panel panel = (NameThatCar.Panel) game.rl.getChildAt(0);
        // One bitmap is drawn into on every tick, so game.png shows what the canvas holds after
        // tick 40.
        Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        for (int tick = 0; tick < 40; tick++) {
            panel.updatePhysics();
            panel.onDraw(new Canvas(frame));
        }
        write(frame, "game.png");
    }

    private static void save(View view, String name) throws Exception {
        // The decor view must already be laid out by setup(), since a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        write(bitmap, name);
    }

    private static void write(Bitmap bitmap, String name) throws Exception {
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file.getAbsolutePath());
    }
}
