/*
 * Keeps level progress in static fields shared by the screens and mirrors it to SharedPreferences
 * under the keys "star" and "score" followed by a level number. The constructor must run first,
 * because every static method reads prefs. stars caches one world as 13 entries starting at level
 * currentWorld * 12. A value of -1 marks a locked level, and the thirteenth entry is the next
 * world's first level, so finishing a world's last level can unlock it.
 */
package com.pellania.bubbleshooter;

import android.content.SharedPreferences;

public class GameProgress {

    static SharedPreferences prefs;

    public static int[] stars = {0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    public static boolean soundEnabled = true;

    static int currentWorld = 0;

    public GameProgress(SharedPreferences p){

        prefs = p;
        loadProgress();
    }

    public static void saveResult(int levelSlot, int stars, int score){

        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("star" + levelSlot, stars);
        edit.commit();

        edit.putInt("score" + levelSlot, score);
        edit.commit();

        // Turns the absolute slot into an index into stars. With currentWorld 1, slot 15 becomes
        // 3, and the unlocked next level is saved as star16.
        levelSlot -= currentWorld * 12;

        GameProgress.stars[levelSlot] = stars;

        // unlock the following level
        if(GameProgress.stars[levelSlot + 1] == -1){

            GameProgress.stars[levelSlot + 1] = 0;

            edit.putInt("star" + (levelSlot + 1 + currentWorld * 12), 0);
            edit.commit();
        }
    }

    public static int getScore(int levelSlot){

        return prefs.getInt("score" + levelSlot, 0);
    }

    public static void loadWorld(int world){

        if(world == 0){

            // Only world 0 defaults its first entry to 0, so the very first level starts unlocked.
            stars[0] = prefs.getInt("star0", 0);

            for(int n = 1; n < 13; n++){

                stars[n] = prefs.getInt("star" + n, -1);
            }

        } else {

            int levelSlot = world * 12;

            for(int n = 0; n < 13; n++){

                stars[n] = prefs.getInt("star" + (n + levelSlot), -1);
            }
        }

        currentWorld = world;
    }

    private void loadProgress(){

        stars[0] = prefs.getInt("star0", 0);

        for(int n = 1; n < 13; n++){

            stars[n] = prefs.getInt("star" + n, -1);
        }

        soundEnabled = prefs.getBoolean("soundEnabled", true);
    }

}
