/*
 * Brute-force check of all 36 levels: each BubbleLevel is fresh per shot, optionally advanced in
 * time, aimed, fired, then stepped at 30 frames a second.
 */
package com.pellania.bubbleshooter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LevelsTest {

    /**
     * Shoots at tilts from -85 to 85 degrees, after a delay on the levels whose target moves, and
     * runs BubbleLevel until the shot ends.
     */
    @Test
    public void everyLevelIsWinnableAndEveryShotEnds() {
        // The GameProgress instance is not kept; only the constructor's effect on shared state
        // matters.
        new GameProgress(RuntimeEnvironment.getApplication().getSharedPreferences("levels", 0));
        GameProgress.soundEnabled = false;

        for (int level = 0; level < 36; level++) {
            boolean won = false;

            // Delays run 0 to 6.5 seconds in half-second steps, and every tilt is still swept at a
            // delay before the loop stops on a win.
            for (float delay = 0; delay < 7 && !won; delay += 0.5f) {
                for (float tilt = -85; tilt <= 85; tilt += 0.5f) {
                    BubbleLevel game = new BubbleLevel(level);
                    for (float time = 0; time < delay; time += 1 / 30f) {
                        game.update(1 / 30f);
                    }
                    game.tilt = tilt;
                    game.shoot();

                    // The 3000-frame cap allows 100 seconds of game time, so a shot that never
                    // ends fails the assertion below.
                    for (int frame = 0; frame < 3000 && game.shooting; frame++) {
                        game.update(1 / 30f);
                    }
                    assertFalse("level " + (level + 1) + " tilt " + tilt, game.shooting);
                    won |= game.hitTarget;
                }
            }
            // Fails only if no tilt at any delay hit the target.
            assertTrue("level " + (level + 1), won);
        }
    }
}
