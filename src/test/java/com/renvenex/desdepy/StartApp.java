/*
 * Launches ActiInicio, waits until it has asked for another activity, and starts that activity
 * through Host.startNextActivity. Once listaMedios has an adapter and at least one laid-out row,
 * it prints the visible texts of the window and draws the window into a PNG.
 */
package com.renvenex.desdepy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): the stub server and the app in its host. ActiInicio is launched as
 * Android's launcher would; it prints what the main screen shows and saves it as target/pantalla.png.
 * Not one of the tests: run with mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.prepare();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), ActiInicio.class);
        Robolectric.buildActivity(ActiInicio.class, launcher).setup();
        // Robolectric records the intents an activity starts without launching them, so the next
        // screen has to be started by hand on the following line.
        assertTrue(Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Activity main = Host.startNextActivity();
        ListView list = main.findViewById(R.id.listaMedios);
        // Both an adapter and at least one child are required, so the printout and picture include
        // rows of the list and not just an empty screen.
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0));
        View screen = main.getWindow().getDecorView();
        System.out.println("== " + main.getClass().getSimpleName());
        print(screen);
        // The bitmap takes the size of the decor view. NATIVE graphics mode on the class makes
        // draw produce real pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory; FileOutputStream throws if target does
        // not exist there.
        try (FileOutputStream out = new FileOutputStream("target/pantalla.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== target/pantalla.png");
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only TextViews with non-empty text are printed, buttons included, since they are
        // TextViews; empty ones print nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
