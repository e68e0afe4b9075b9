/*
 * A loaded sound effect that can be played at a chosen volume.
 */
package framework;

public interface Sound {

    /**
     * Plays at full volume.
     */
    void play();

    void play(float volume);
}
