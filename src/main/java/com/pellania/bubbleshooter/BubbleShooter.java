package com.pellania.bubbleshooter;

import assets.LoadingScreen;
import framework.Screen;
import frameworkimpl.GameActivity;

public class BubbleShooter extends GameActivity {

    @Override
    public Screen getStartScreen() {
        return new LoadingScreen(this);
    }

    /**
     * Keeps the sound choice made on level select, which GameProgress loads at the next start.
     * prefs is null until the loading screen has run.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (GameProgress.prefs != null) {
            GameProgress.prefs.edit().putBoolean("soundEnabled", GameProgress.soundEnabled).commit();
        }
    }

    /**
     * Hands showAd to the UI thread, so this may be called from any thread.
     */
    public void showAdOnUiThread(){

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAd();
            }
        });
    }
}
