/*
 * Drives BubbleShooter end to end under Robolectric. start builds the activity, waits for
 * LoadingScreen to give way to level select, then pauses it so the render thread is joined and
 * each test steps frames itself. Progress and ad statics outlive activities in one JVM, so they
 * are reset before each test, and restart resets GameProgress's statics before rebuilding. Touches
 * go to the render view scaled from frame buffer pixels, which AndroidInput maps back;
 * recordSounds swaps the sound fields for ones that log their names.
 */
package com.pellania.bubbleshooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import assets.Assets;
import assets.Sounds;
import framework.Screen;
import framework.Sound;
import frameworkimpl.GameActivity;

/**
 * The game's jobs, played through BubbleShooter as a user would: the app starts on its own render
 * thread, which is then paused so that the test runs each frame, and touches go in through the
 * view in frame buffer pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

    private ActivityController<BubbleShooter> controller;
    private BubbleShooter game;
    private final List<String> played = new ArrayList<String>();

    @Before
    public void freshProcess() {
        // Each test starts in world 0 with no pending ad, a zero ad count and zero menu presses,
        // whatever the previous test left.
        GameProgress.currentWorld = 0;
        GameActivity.adCounter = 0;
        GameActivity.adReady = false;
        PlayScreen.menuPresses = 0;
    }

    private void start() throws InterruptedException {
        controller = Robolectric.buildActivity(BubbleShooter.class).setup();
        game = controller.get();

        // The switch happens on the render thread's first frame, so this polls for at most 1000 ×
        // 10 ms = 10 s.
        for (int n = 0; n < 1000 && !(game.getCurrentScreen() instanceof LevelSelectScreen); n++) {
            Thread.sleep(10);
        }
        // Pausing joins the render thread, so from here only frames() advances the game; idling
        // then runs anything posted to the UI thread.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Leaves the app and starts it again, with the statics of a new process.
     */
    private void restart() throws InterruptedException {
        // The activity was left paused, so it is resumed before the full teardown.
        controller.resume().pause().stop().destroy();
        // Resets the statics by hand before start has LoadingScreen load the saved values into
        // them again.
        GameProgress.stars = new int[] {0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        GameProgress.soundEnabled = true;
        start();
    }

    private Screen screen() {
        return game.getCurrentScreen();
    }

    private void frames(int count) {
        for (int n = 0; n < count; n++) {
            // The screen is looked up for each call, so a screen swapped by update is the one that
            // presents, as in runFrame; each step is 1/30 s.
            screen().update(1 / 30f);
            screen().present(1 / 30f);
        }
    }

    private void touch(int action, int x, int y) {
        View view = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // Converts frame buffer pixels to view pixels; e.g. x 240 on a 1080-wide view becomes 540,
        // which AndroidInput turns back into 240.
        MotionEvent event = MotionEvent.obtain(now, now, action, x * view.getWidth() / 480f, y * view.getHeight() / 800f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        // One frame lets the current screen read the queued down and up.
        frames(1);
    }

    private void back() {
        // The activity turns the back key into onBackPressed, and so into the screen's
        // backPressed, with no frame needed.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private PlayScreen play() {
        return (PlayScreen) screen();
    }

    /**
     * Fires straight up, which hits the target on level 1, and runs until the end-of-level
     * buttons show.
     */
    private void shootAndFinish() {
        tap(240, 660);
        // Stops after 600 frames, 20 s of game time, so a level that never ends can't hang the
        // test.
        for (int n = 0; n < 600 && (play().phase != PlayScreen.Phase.GameEnded || play().game.scoreRunning); n++) {
            frames(1);
        }
    }

    private Sound recorder(final String name) {
        return new Sound() {
            @Override
            public void play() {
                // Both overloads log the name, so tests can check the order and count of sounds
                // played.
                played.add(name);
            }

            @Override
            public void play(float volume) {
                played.add(name);
            }
        };
    }

    private void recordSounds() {
        Assets.click = recorder("click");
        Assets.finish = recorder("finish");
        Sounds.bounce = recorder("bounce");
        Sounds.hit = recorder("hit");
        Sounds.shoot = recorder("shoot");
        Sounds.star = recorder("star");
        Sounds.complete = recorder("complete");
    }

    private SharedPreferences prefs() {
        return game.getPreferences(GameActivity.MODE_PRIVATE);
    }

    @Test
    public void startLoadsArtAndProgressThenShowsLevelSelect() throws Exception {
        start();
        // Written while the app runs; restart then proves LoadingScreen reads progress from these
        // preferences.
        prefs().edit().putInt("star0", 2).putInt("star1", 0).commit();
        restart();

        assertTrue(screen() instanceof LevelSelectScreen);
        assertNotNull(Assets.stars);
        assertNotNull(Sounds.complete);
        assertEquals(2, GameProgress.stars[0]);
        assertEquals(0, GameProgress.stars[1]);
        assertEquals(-1, GameProgress.stars[2]);

        frames(1);
        // The sound icon's green and a locked cell's grey.
        assertEquals(0xff2e7d32, game.getFrameBuffer().getPixel(37, 14));
        assertEquals(0xff808080, game.getFrameBuffer().getPixel(400, 140));
    }

    @Test
    public void levelSelectPlaysAnOpenCellOnlyOnPressAndReleaseThere() throws Exception {
        start();

        // With fresh progress this cell can't be opened, so the tap must keep level select.
        tap(320, 170);
        assertTrue("locked", screen() instanceof LevelSelectScreen);

        // Pressing on an open cell but releasing 130 px below it must not open the level.
        touch(MotionEvent.ACTION_DOWN, 100, 170);
        touch(MotionEvent.ACTION_UP, 100, 300);
        frames(1);
        assertTrue("released elsewhere", screen() instanceof LevelSelectScreen);

        tap(100, 170);
        assertEquals(0, play().game.levelIndex);
    }

    @Test
    public void worldsPageWithTheirOwnUnlocksAndBackLeavesFromTheFirst() throws Exception {
        start();
        // Index 12 is read as the first level of world 1: once paged there, stars[0] holds that
        // saved 0.
        prefs().edit().putInt("star12", 0).commit();

        // 360, 670 pages forward and 110, 670 back; each page loads that world's stars.
        tap(360, 670);
        tap(360, 670);
        assertEquals(2, GameProgress.currentWorld);
        assertEquals(-1, GameProgress.stars[0]);

        tap(110, 670);
        assertEquals(1, GameProgress.currentWorld);
        assertEquals(0, GameProgress.stars[0]);

        // In world 1, back pages down and keeps the activity; in world 0 it is left unused, so the
        // activity finishes.
        back();
        assertEquals(0, GameProgress.currentWorld);
        assertFalse(game.isFinishing());

        back();
        assertTrue(game.isFinishing());
    }

    @Test
    public void soundToggleIsKeptAndSilencesTheGame() throws Exception {
        start();
        // 40, 30 toggles sound; restart then shows the setting comes back from preferences.
        tap(40, 30);
        assertFalse(GameProgress.soundEnabled);

        restart();
        assertFalse(GameProgress.soundEnabled);

        // Recorders are installed after restart, since loading assigns the sound fields again.
        recordSounds();
        tap(100, 170);
        shootAndFinish();
        assertEquals(100000, play().game.score);
        // A whole level with sound off plays nothing at all.
        assertEquals("[]", played.toString());

        // 140, 470 goes to the menu silently; turning sound back on plays one click, from the
        // toggle itself.
        tap(140, 470);
        tap(40, 30);
        assertTrue(GameProgress.soundEnabled);
        assertEquals("[click]", played.toString());
    }

    private void drag(int fromX, int fromY, int toX, int toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        for (int step = 1; step <= 4; step++) {
            // Moves in quarter steps, e.g. 240 to 280 passes x 250, 260, 270 and 280.
            touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 4, fromY + (toY - fromY) * step / 4);
        }
        touch(MotionEvent.ACTION_UP, toX, toY);
        frames(1);
    }

    /**
     * Fires and runs until the shot has ended.
     */
    private void fire() {
        tap(240, 660);
        // Runs until the shot ends, for at most 900 frames (30 s).
        for (int n = 0; n < 900 && play().game.shooting; n++) {
            frames(1);
        }
    }

    @Test
    public void dragTurnsTheCannonWithin85DegreesAndATapFires() throws Exception {
        start();
        tap(100, 170);

        // A 40 px drag turns the cannon about 2.3 degrees without firing.
        drag(240, 300, 280, 300);
        assertEquals(2.3f, play().game.tilt, 0.1f);
        assertEquals(4, play().game.shotsLeft);

        // A 450 px drag would turn past the limit, so the tilt stops at exactly 85.
        drag(20, 600, 470, 600);
        assertEquals(85f, play().game.tilt, 0f);

        // A tap, unlike a drag, fires: one shot is used and the shot is in flight.
        tap(240, 660);
        assertEquals(3, play().game.shotsLeft);
        assertTrue(play().game.shooting);
    }

    @Test
    public void targetMovesOnLevels30To36Only() throws Exception {
        start();
        // Indices start at 0, so 28 is the level before the moving ones; after 30 frames its
        // target is still at x 208.
        game.setScreen(new PlayScreen(game, 28));
        frames(30);
        assertEquals(208, play().game.targetX);

        game.setScreen(new PlayScreen(game, 29));
        // Index 29, the first moving level, must have moved right within 30 frames.
        int startX = play().game.targetX;
        frames(30);
        assertTrue(play().game.targetX > startX);
    }

    @Test
    public void scoringAddsUnusedShotsAwardsStarsAndSavesABetterResult() throws Exception {
        start();
        tap(100, 170);

        // A glancing hit scores by its accuracy, then 20000 for each of the 3 unused shots.
        drag(240, 300, 280, 300);
        tap(240, 660);
        // Waits up to 300 frames for the shot to leave Ready, then reads what the glancing hit
        // scored.
        for (int n = 0; n < 300 && play().phase == PlayScreen.Phase.Ready; n++) {
            frames(1);
        }
        int hitScore = play().game.score;
        assertTrue(hitScore > 0 && hitScore < 30000);
        shootAndFinish();
        assertEquals(hitScore + 60000, play().game.score);
        // Two stars; newHighScore stays false for this first result, yet the stars are saved and
        // star1 is written as 0.
        assertEquals(2, play().game.starCount);
        assertFalse(play().game.newHighScore);
        assertEquals(2, prefs().getInt("star0", -1));
        assertEquals(0, prefs().getInt("star1", -1));

        // Retry: a straight hit is better, so it is saved as the new best.
        tap(240, 470);
        shootAndFinish();
        // A straight first shot scores 100000, earning three stars and a new best, and both are
        // saved.
        assertEquals(100000, play().game.score);
        assertEquals(3, play().game.starCount);
        assertTrue(play().game.newHighScore);
        assertEquals(3, prefs().getInt("star0", -1));
        assertEquals(100000, prefs().getInt("score0", -1));
    }

    @Test
    public void endOfLevelButtonsRetryNextAndMenu() throws Exception {
        start();
        tap(100, 170);
        shootAndFinish();

        // 240, 470 retries: back to Ready with 4 shots and no score.
        tap(240, 470);
        assertEquals(PlayScreen.Phase.Ready, play().phase);
        assertEquals(4, play().game.shotsLeft);
        assertEquals(0, play().game.score);

        shootAndFinish();
        // 340, 470 is next, opening index 1 with 4 fresh shots.
        tap(340, 470);
        assertEquals(1, play().game.levelIndex);
        assertEquals(4, play().game.shotsLeft);

        // Level 2 blocks the straight shot: four misses leave no score, so next does nothing.
        for (int n = 0; n < 4; n++) {
            fire();
        }
        // 150 frames give the level time to reach its end phase after the last shot.
        frames(150);
        assertEquals(PlayScreen.Phase.GameEnded, play().phase);
        tap(340, 470);
        assertEquals(1, play().game.levelIndex);

        tap(140, 470);
        assertTrue(screen() instanceof LevelSelectScreen);
    }

    @Test
    public void nextStopsAfterTheLastLevel() throws Exception {
        start();
        // Index 35 gets a saved score and world 2 is selected before its screen opens; after the
        // level ends, next must stay on 35.
        prefs().edit().putInt("score35", 50000).commit();
        GameProgress.currentWorld = 2;
        game.setScreen(new PlayScreen(game, 35));

        for (int n = 0; n < 4; n++) {
            fire();
        }
        frames(150);
        tap(340, 470);
        assertEquals(35, play().game.levelIndex);
    }

    @Test
    public void lastLevelOfAWorldUnlocksTheNextWorld() throws Exception {
        start();
        // One star on index 11 must open world 1: after paging, its first cell has 0 stars and
        // opens index 12.
        GameProgress.saveResult(11, 1, 30000);

        tap(360, 670);
        assertEquals(0, GameProgress.stars[0]);
        tap(100, 170);
        assertEquals(12, play().game.levelIndex);
    }

    @Test
    public void backDuringPlayGoesToLevelSelect() throws Exception {
        start();
        tap(100, 170);

        // The play screen uses the back press, so the activity stays.
        back();
        assertTrue(screen() instanceof LevelSelectScreen);
        assertFalse(game.isFinishing());
    }

    @Test
    public void everyEighteenthTryFromTheThirdPressReadiesAnAdThatTheNextShows() throws Exception {
        start();
        // Starts at 17, so the next counted try reaches 18.
        GameActivity.adCounter = 17;
        tap(100, 170);
        // Idling runs the Runnable from onPlayScreenShown on the UI thread, which logs the hidden
        // banner.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("banner hidden", lastAdLog());

        shootAndFinish();
        tap(240, 470);
        shootAndFinish();
        tap(240, 470);
        // The first two retries leave the count at 17.
        assertEquals(17, GameActivity.adCounter);
        assertFalse(GameActivity.adReady);

        shootAndFinish();
        tap(240, 470);
        // The third retry counts, reaching 18, and readies an ad.
        assertEquals(18, GameActivity.adCounter);
        assertTrue(GameActivity.adReady);

        shootAndFinish();
        tap(240, 470);
        // The next retry shows it: adReady clears and the interstitial is logged.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GameActivity.adReady);
        assertEquals("interstitial shown", lastAdLog());

        shootAndFinish();
        // The menu returns to level select, whose banner call is posted and logged once the looper
        // idles.
        tap(140, 470);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("banner shown", lastAdLog());
    }

    private String lastAdLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AdNetwork");
        // The last entry under the AdNetwork tag; with no entries, get(-1) throws.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void progressIsKeptAcrossRestarts() throws Exception {
        start();
        tap(100, 170);
        // Finishing level 0 saves 3 stars and 100000; after restart they come back from
        // preferences, with star1 at 0.
        shootAndFinish();

        restart();
        assertEquals(3, GameProgress.stars[0]);
        assertEquals(0, GameProgress.stars[1]);
        tap(100, 170);
        assertEquals(100000, play().game.highScore);
    }
}
