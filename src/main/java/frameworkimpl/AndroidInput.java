/*
 * Listens to the render view's touches and keys on the UI thread and queues them. The screen's
 * thread takes each queue whole through getTouchEvents or getKeyEvents. Touches are mapped from
 * view pixels to the frame buffer size given to the constructor. Every append and every swap holds
 * the instance lock, so an event is never lost between the two threads.
 */
package frameworkimpl;

import java.util.ArrayList;
import java.util.List;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import framework.Input;

/**
 * Collects the view's touches, scaled to frame buffer pixels, and its keys.
 */
public class AndroidInput implements Input, View.OnTouchListener, View.OnKeyListener {

    private final int width, height;

    private List<TouchEvent> touchEvents = new ArrayList<TouchEvent>();
    private List<KeyEvent> keyEvents = new ArrayList<KeyEvent>();

    public AndroidInput(View view, int width, int height) {
        this.width = width;
        this.height = height;

        view.setOnTouchListener(this);
        view.setOnKeyListener(this);
        // The view must hold focus for the key listener to receive keys.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        TouchEvent touch = new TouchEvent();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touch.type = 0;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touch.type = 1;
                break;
            case MotionEvent.ACTION_MOVE:
                touch.type = 2;
                break;
            default:
                // Other actions, such as a second finger going down or up, are consumed without
                // queuing anything.
                return true;
        }

        // Scales view pixels to frame buffer pixels; for example, x 540 on a 1080-wide view with
        // width 480 gives 240.
        touch.x = (int) (event.getX() * width / view.getWidth());
        touch.y = (int) (event.getY() * height / view.getHeight());

        // Only the append takes the lock, so it can't interleave with getTouchEvents swapping the
        // list.
        synchronized (this) {
            touchEvents.add(touch);
        }
        return true;
    }

    /**
     * Records the key and leaves it to the activity (the back key goes to the screen from there).
     */
    @Override
    public synchronized boolean onKey(View view, int keyCode, KeyEvent event) {
        keyEvents.add(event);
        return false;
    }

    /**
     * Hands over the list and starts a new one, so a caller still reading its list keeps it.
     */
    @Override
    public synchronized List<TouchEvent> getTouchEvents() {
        List<TouchEvent> events = touchEvents;
        touchEvents = new ArrayList<TouchEvent>();
        return events;
    }

    @Override
    public synchronized List<KeyEvent> getKeyEvents() {
        List<KeyEvent> events = keyEvents;
        keyEvents = new ArrayList<KeyEvent>();
        return events;
    }
}
