/*
 * Base class for screens. GameActivity calls update and present under its lock on the render
 * thread, and calls pause, resume and dispose as the activity lifecycle and setScreen require.
 */
package framework;

/**
 * One screen of the game. The game calls update then present once a frame, with the seconds
 * elapsed since the last frame.
 */
public abstract class Screen {

    protected final Game app;

    public Screen(Game app) {
        this.app = app;
    }

    public abstract void update(float deltaTime);

    public abstract void present(float deltaTime);

    public abstract void pause();

    public abstract void resume();

    public abstract void dispose();

    /**
     * Returns whether the screen used the back press. An unused press goes to the system.
     */
    public abstract boolean backPressed();
}
