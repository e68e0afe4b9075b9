/*
 * Static slots for the images and menu sounds, null until LoadingScreen's first update assigns
 * them.
 */
package assets;

import framework.Image;
import framework.Sound;

/**
 * The images and the menu sounds, filled by LoadingScreen.
 */
public class Assets {

    public static Image sprites, buttons, target, cannon, launcher, lock, starFrame, stars;

    public static Sound click, finish;
}
