/*
 * Renders the main screen in a Robolectric test at a fixed 360x640dp xhdpi size with native
 * graphics, saves it as a PNG and prints a one-line summary. AppHost launches the activity and
 * provides the service whose mode is reported, and the host is destroyed once the output is
 * written.
 */
package com.zallevio.library;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: runs ActivityMain in its host, writes target/screen.png and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        ActivityMain activity = host.launch().get();
        View root = activity.getWindow().getDecorView();
        StoperSurface surface = activity.findViewById(AppResources.Ids.stoper_surface);

        // The bitmap takes the decor view's laid-out size, so the launch must already have laid
        // the window out; a zero width or height would make createBitmap throw.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        root.draw(canvas);
        int[] place = new int[2];
        // The surface's x and y in window pixels become the offset at which its separately drawn
        // dial is pasted onto the screenshot.
        surface.getLocationInWindow(place);
        Bitmap dial = Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888);
        // The dial is painted through drawClock onto a bitmap of the surface's own size and
        // composited over the screenshot, so the saved image shows the clock as drawClock renders
        // it.
        surface.drawClock(new Canvas(dial));
        canvas.drawBitmap(dial, place[0], place[1], null);
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The summary takes the main clock's time, formatted with hundredths, and reports its
        // count field as the lap total.
        StopwatchDialView clock = surface.getMainClock();
        System.out.println("Screen: " + activity.getSupportActionBar().getTitle()
                + " | mode " + host.service.getMode()
                + " | time " + new TimeFormatter().formatWithHundredths(clock.time)
                + " | laps " + clock.count
                + " | written to target/screen.png");
        host.destroy();
    }
}
