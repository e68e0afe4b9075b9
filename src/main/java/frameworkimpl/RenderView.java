/*
 * Owns the render thread. resume starts a thread that loops calling runFrame and copying the frame
 * buffer onto the surface, scaled to the canvas's clip bounds. pause clears the running flag and
 * joins the thread. Each resume makes a new thread, so calls must alternate, starting with resume.
 */
package frameworkimpl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Runs the frames on a thread of its own and shows the frame buffer scaled to the view.
 */
public class RenderView extends SurfaceView implements Runnable {

    private final GameActivity game;
    private final Bitmap frameBuffer;
    private final SurfaceHolder holder;

    private Thread renderThread;
    /**
     * Volatile so the render loop sees the false that pause writes from the UI thread.
     */
    private volatile boolean running = false;

    public RenderView(GameActivity game, Bitmap frameBuffer) {
        super(game);
        this.game = game;
        this.frameBuffer = frameBuffer;
        this.holder = getHolder();
    }

    public void resume() {
        running = true;
        renderThread = new Thread(this);
        renderThread.start();
    }

    public void pause() {
        running = false;

        try {
            renderThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void run() {
        Rect dst = new Rect();
        long startTime = System.nanoTime();

        while (running) {
            // Seconds since the previous pass, e.g. 16,666,667 ns gives about 0.0167; the first
            // frame's value is near zero.
            float deltaTime = (System.nanoTime() - startTime) / 1000000000.0f;
            startTime = System.nanoTime();

            game.runFrame(deltaTime);

            // With no surface yet there is no canvas: the frame still ran, and the loop waits
            // about a frame before the next.
            Canvas canvas = holder.lockCanvas();

            if (canvas == null) {
                try {
                    Thread.sleep(16);
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }

            canvas.getClipBounds(dst);
            // A null source takes the whole frame buffer, stretched to fill the clip bounds.
            canvas.drawBitmap(frameBuffer, null, dst, null);
            holder.unlockCanvasAndPost(canvas);
        }
    }
}
