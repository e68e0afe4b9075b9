/*
 * Runs the real game under Robolectric, feeding it gestures parsed from a system property and
 * saving a PNG of the frame buffer after each wait. The render thread keeps running throughout,
 * while runFor advances the main looper's clock in step with real time, so work the game posts to
 * the UI thread also runs. Each gesture is split into its end points, point scales them into view
 * pixels, and touch dispatches them with one shared down time.
 */
package com.pellania.bubbleshooter;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.time.Duration;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game under Robolectric, its host here: mvn -B -q test -Dtest=Launch
 * -Dtouches="x,y x1,y1>x2,y2" (taps and drags in frame buffer pixels), -Dwait=seconds (2).
 * Writes the frame buffer to target/screen-N.png after loading and after each gesture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        ActivityController<BubbleShooter> controller = Robolectric.buildActivity(BubbleShooter.class).setup();
        BubbleShooter game = controller.get();
        View view = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        float wait = Float.parseFloat(System.getProperty("wait", "2"));
        String touches = System.getProperty("touches", "").trim();
        // An empty property yields no gestures, so only screen-0 is written; otherwise gestures
        // are split on whitespace.
        String[] gestures = touches.isEmpty() ? new String[0] : touches.split("\\s+");

        // Runs gestures.length + 1 rounds: round 0 captures the screen after loading, and round n
        // captures it after gesture n.
        for (int n = 0; n <= gestures.length; n++) {
            if (n > 0) {
                gesture(view, gestures[n - 1]);
            }
            runFor(wait);

            // Holding the activity's lock, the one runFrame takes, keeps a frame from drawing
            // while the buffer is compressed and the screen is read.
            synchronized (game) {
                try (FileOutputStream out = new FileOutputStream("target/screen-" + n + ".png")) {
                    game.getFrameBuffer().compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("screen-" + n + ".png: " + game.getCurrentScreen().getClass().getSimpleName());
            }
        }
        controller.pause().stop().destroy();
    }

    /**
     * Lets the game thread and the main looper run, the looper's clock following real time.
     */
    private static void runFor(float seconds) throws InterruptedException {
        for (long end = System.nanoTime() + (long) (seconds * 1e9); System.nanoTime() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private static void gesture(View view, String gesture) {
        String[] ends = gesture.split(">");
        float[] from = point(view, ends[0]);
        // A gesture with no '>' has the same start and end point, which makes it a tap.
        float[] to = point(view, ends[ends.length - 1]);
        long down = SystemClock.uptimeMillis();

        touch(view, down, MotionEvent.ACTION_DOWN, from[0], from[1]);
        // A tap sends no moves; a drag gets five evenly spaced moves ending on its target.
        for (int step = 1; ends.length > 1 && step <= 5; step++) {
            touch(view, down, MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * step / 5, from[1] + (to[1] - from[1]) * step / 5);
        }
        touch(view, down, MotionEvent.ACTION_UP, to[0], to[1]);
    }

    /**
     * A point in frame buffer pixels, scaled to the view as a finger's would be.
     */
    private static float[] point(View view, String xy) {
        String[] v = xy.split(",");
        return new float[] {Float.parseFloat(v[0]) * view.getWidth() / 480, Float.parseFloat(v[1]) * view.getHeight() / 800};
    }

    private static void touch(View view, long down, int action, float x, float y) {
        // Every event carries the down time of the gesture's ACTION_DOWN, so together they form
        // one press.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
