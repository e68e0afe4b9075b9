/*
 * Builds the frame buffer, view, graphics, input and audio in onCreate, then ties the current
 * screen to the activity's lifecycle. On resume, the screen resumes before the render thread
 * starts; on pause, the thread is stopped and joined before the screen pauses. The render thread
 * calls runFrame and screens call setScreen, both under the activity's lock, so a screen is never
 * swapped in the middle of a step; back presses take the same lock.
 */
package frameworkimpl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import ads.AdNetwork;
import framework.Audio;
import framework.Game;
import framework.Graphics;
import framework.Input;
import framework.Screen;

/**
 * Runs the game's screens: a 480 x 800 frame buffer, drawn and updated each frame by RenderView's
 * thread, shown scaled to the view.
 */
public abstract class GameActivity extends Activity implements Game {

    /**
     * Set when an interstitial is ready, which the next end-of-level press shows.
     */
    public static boolean adReady = false;

    /**
     * Counts the end-of-level tries; every 18th readies an interstitial.
     */
    public static int adCounter = 0;

    Bitmap frameBuffer;
    RenderView renderView;
    Graphics graphics;
    Input input;
    Audio audio;
    Screen screen;

    public abstract Screen getStartScreen();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        frameBuffer = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        renderView = new RenderView(this, frameBuffer);
        graphics = new AndroidGraphics(getAssets(), frameBuffer);
        input = new AndroidInput(renderView, 480, 800);
        audio = new AndroidAudio(this);
        // getStartScreen runs after graphics, input and audio exist, so the first screen can
        // already reach them through the Game methods.
        screen = getStartScreen();

        setContentView(renderView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        screen.resume();
        renderView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Joining the thread first means no frame runs while or after the screen pauses.
        renderView.pause();
        screen.pause();

        if (isFinishing()) {
            // The screen is disposed only when the activity is leaving for good; a plain pause
            // keeps it for onResume.
            screen.dispose();
        }
    }

    /**
     * The screen gets the back press first; one it does not use closes the activity.
     */
    @Override
    public void onBackPressed() {
        boolean used;

        // Locked so the press can't land in the middle of a frame on the render thread.
        synchronized (this) {
            used = screen.backPressed();
        }

        if (!used) {
            super.onBackPressed();
        }
    }

    /**
     * One frame: the screen's update, then its present into the frame buffer.
     */
    synchronized void runFrame(float deltaTime) {
        screen.update(deltaTime);
        // The field is read again here, so if update called setScreen, this frame already presents
        // the new screen.
        screen.present(deltaTime);
    }

    @Override
    public synchronized void setScreen(Screen screen) {
        // The old screen is paused and disposed, and the new one is resumed, before it becomes
        // current.
        this.screen.pause();
        this.screen.dispose();
        screen.resume();
        this.screen = screen;
    }

    public Screen getCurrentScreen() {
        return screen;
    }

    public Bitmap getFrameBuffer() {
        return frameBuffer;
    }

    @Override
    public Graphics getGraphics() {
        return graphics;
    }

    @Override
    public Input getInput() {
        return input;
    }

    @Override
    public Audio getAudio() {
        return audio;
    }

    /**
     * Shows the interstitial that adReady announced, and clears adReady.
     */
    public void showAd() {
        AdNetwork.showInterstitial();
        adReady = false;
    }

    /**
     * Screens are built on the game thread, so the banner is handed to the UI thread.
     */
    public void onLevelSelectShown() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdNetwork.showBanner();
            }
        });
    }

    public void onPlayScreenShown() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdNetwork.hideBanner();
            }
        });
    }
}
