/*
 * Gives a screen the touches and keys gathered since its previous call; AndroidInput fills both
 * lists from the view's listeners.
 */
package framework;

import java.util.List;

import android.view.KeyEvent;

public interface Input {

    class TouchEvent {

        /**
         * 0: touch down, 1: touch up, 2: touch dragged.
         */
        public int type;

        /**
         * In frame buffer pixels.
         */
        public int x, y;
    }

    /**
     * The touches that came since the last call.
     */
    List<TouchEvent> getTouchEvents();

    /**
     * The keys that came since the last call.
     */
    List<KeyEvent> getKeyEvents();
}
