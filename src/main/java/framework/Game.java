/*
 * The services a running game offers its screens: drawing, input, audio, screen changes and
 * strings.
 */
package framework;

/**
 * What a screen asks of the game that runs it.
 */
public interface Game {

    Graphics getGraphics();

    Input getInput();

    Audio getAudio();

    void setScreen(Screen screen);

    String getString(int resId);
}
