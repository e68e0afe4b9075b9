/*
 * Static slots for the in-play sounds, null until LoadingScreen assigns them.
 */
package assets;

import framework.Sound;

/**
 * The sounds of play, filled by LoadingScreen.
 */
public class Sounds {

    public static Sound bounce, hit, shoot, star, complete;
}
