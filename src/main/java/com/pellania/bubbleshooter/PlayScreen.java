/*
 * Plays one level in three phases. In Ready, dragging aims the cannon and tapping the launcher
 * fires, while game.update runs each frame until game.levelOver moves the screen to Scoring.
 * Scoring advances the star animation until game.scoreRunning turns true, then calls checkScore
 * and switches to GameEnded. GameEnded waits for scoreRunning to clear, then offers menu, retry
 * and next-level buttons, each of which may try an ad through counters on GameActivity. present
 * chooses what to draw from the same phase value.
 */
package com.pellania.bubbleshooter;

import java.util.List;

import assets.Assets;
import framework.Game;
import framework.Graphics;
import framework.Input;
import framework.Screen;
import frameworkimpl.GameActivity;

public class PlayScreen extends Screen {

    /**
     * This screen reads the level's flags and writes its aim, drag and round fields directly.
     */
    BubbleLevel game;

    static int menuPresses = 0;
    int resetPresses = 0;
    int levelUpPresses = 0;

    Phase phase = Phase.Ready;
    /**
     * Set once a drag has moved more than 10 px. While it is set, a release does not fire.
     */
    boolean dragging = false;

    enum Phase {Ready, Scoring, GameEnded};

    public PlayScreen(Game app, int level) {
        super(app);

        game = new BubbleLevel(level);

        ((GameActivity)app).onPlayScreenShown();
    }

    /**
     * When no ad is ready, each call counts adCounter up, and adReady is set each time the count
     * hits a multiple of 18 (18, 36, 54, 72, 90). Once adCounter reaches 91 it stops counting, so
     * these calls set adReady no more.
     */
    private void maybeShowAd(){
        if(GameActivity.adReady){
            ((BubbleShooter)app).showAdOnUiThread();
        } else {
            if(GameActivity.adCounter < 91){
                GameActivity.adCounter++;

                if(GameActivity.adCounter % 18 == 0) {
                    GameActivity.adReady = true;
                }
            }
        }
    }

    /**
     * Leaves for level select from any phase, even mid-shot.
     */
    @Override
    public boolean backPressed() {

        app.setScreen(new LevelSelectScreen(app));
        return true;
    }

    @Override
    public void present(float deltaTime) {

        Graphics d = app.getGraphics();

        d.clear(-1);
        d.fillRect(0, 0, 480, 64, 0xff000000, 0xff);

        drawLauncher();

        if(phase == Phase.Ready){

            drawHud();

        } else if (phase == Phase.Scoring){

            drawScoring();

        } else if (phase == Phase.GameEnded){

            drawHud();
            drawGameEnded();
        }
    }

    private void drawScoring(){

        Graphics d = app.getGraphics();

        d.drawTextCentered(String.valueOf(game.score), 0, 480, 45, 480, 0xffffffff, 32, 0xff);

        // shotsLeft is 4 after resetRound. Each remaining shot gets a star bounced by starOffsets
        // and a "+20000" label faded by starAlphas. Used shots show the empty icon.
        for(int n = 0; n < game.shotsLeft; n++){

            // starOffsets[n] shifts each remaining star vertically to bounce it.
            d.drawImageRegion(Assets.sprites, 340 + n * 25, 19 + game.starOffsets[n], 0, 100, 25, 25, 0xff);

            d.drawTextCentered("+20000", 270 + n * 25, 420 + n * 25, 125, 150, 0xffff0000, 20, game.starAlphas[n]);
        }

        for(int n = game.shotsLeft; n < 4; n++){

            d.drawImageRegion(Assets.sprites, 340 + n * 25, 19, 25, 100, 25, 25, 255);
        }
    }

    private void drawGameEnded(){

        Graphics d = app.getGraphics();

        // An alpha of 200 dims the whole play area behind the result panel.
        d.fillRect(0, 0, 480, 725, 0xff000000, 200);
        d.drawFramedRect(50, 235, 380, 290, 0xff000000, 0xff000000, 0xff);

        d.drawTextCentered(String.valueOf(game.displayedScore), 0, 480, 290, 480, 0xffffffff, 30, 0xff);

        // Fills starCount of the three slots, and the rest show the empty star.
        for(int n = 0; n < game.starCount; n++){

            d.drawImageRegion(Assets.sprites, 145 + n * 70, 315, 0, 150, 50, 50, 0xff);
        }

        for(int n = game.starCount; n < 3; n++){

            d.drawImageRegion(Assets.sprites, 145 + n * 70, 315, 0, 200, 50, 50, 0xff);
        }

        // While scoreRunning is true, the panel shows only the score and stars. The high score,
        // the buttons and touch handling in handleGameEndedInput all wait until it turns false.
        if(game.newHighScore && !game.scoreRunning){

            d.drawImageRegion(Assets.sprites, 310, 365, 0, 250, 50, 50, 0xff);
        }

        if(!game.scoreRunning){

            d.drawTextCentered(app.getString(R.string.maxscore) + " " + game.highScore, 0, 480, 400, 480, 0xff888888, 22, 0xff);
        }

        if(!game.scoreRunning){

            d.drawImageRegion(Assets.buttons, 105, 435, 0, 0, 70, 70, 0xff);
            d.drawImageRegion(Assets.buttons, 205, 435, 0, 70, 70, 70, 0xff);

            // The next button needs a nonzero high score and a level below 36. The tap handler
            // repeats the same test, so the hidden button also can't be pressed.
            if(game.highScore != 0 && game.levelIndex + 1 < 36){

                d.drawImageRegion(Assets.buttons, 305, 435, 0, 140, 70, 70, 0xff);
            }
        }

    }

    private void drawHud(){

        Graphics d = app.getGraphics();

        d.drawTextCentered(String.valueOf(game.score), 0, 480, 45, 480, 0xffffffff, 32, 0xff);

        for(int n = 0; n < game.shotsLeft; n++){

            d.drawImageRegion(Assets.sprites, 340 + n * 25, 19, 0, 100, 25, 25, 0xff);
        }

        for(int n = game.shotsLeft; n < 4; n++){

            d.drawImageRegion(Assets.sprites, 340 + n * 25, 19, 25, 100, 25, 25, 0xff);
        }
    }

    private void drawLauncher(){

        Graphics d = app.getGraphics();

        d.drawText("level " + (game.levelIndex + 1), 20, 42, 0xff888888, 22);

        if(!game.targetDone) {
            d.drawImageRegion(Assets.target, game.targetX, game.targetY, game.spriteOffset, 0, 64, 64, 0xff);
        }

        d.drawRotatedImage(Assets.cannon, 190, 554 + game.swayOffset, 50, 106 - game.swayOffset, game.tilt);
        d.drawCircle(240, 660, 42, 0xff000000, 0xff);

        // The launcher uses the region at x 42 while a ball is in flight or no shots remain, and
        // the region at x 0 when a shot is ready.
        if(game.shooting) {
            d.drawImageRegion(Assets.launcher, 220, 640, 42, 0, 42, 42, 0xff);
            d.fillCircle(game.ballX, game.ballY, 5, 0xffff0000, 0xff);
        } else if(game.shotsLeft != 0){
            d.drawImageRegion(Assets.launcher, 220, 640, 0, 0, 42, 42, 0xff);
        } else {
            d.drawImageRegion(Assets.launcher, 220, 640, 42, 0, 42, 42, 0xff);
        }

        d.drawLines(game.wallSegments, 0xffbbbbbb, game.valueCount);
    }

    @Override
    public void update(float deltaTime) {

        List<Input.TouchEvent> touches = app.getInput().getTouchEvents();
        app.getInput().getKeyEvents();

        if(phase == Phase.Ready){
            handleReadyInput(touches, deltaTime);

        } else if(phase == Phase.Scoring) {

            // The switch happens in the first frame where scoreRunning is true. The finish sound
            // plays only when sound is on and the score is nonzero.
            game.updateStarAnimation(deltaTime);

            if(game.scoreRunning){

                if(GameProgress.soundEnabled && game.score != 0) {

                    Assets.finish.play(0.5f);
                }
                phase = Phase.GameEnded;
                game.checkScore();
            }

        } else if(phase == Phase.GameEnded){

            handleGameEndedInput(touches, deltaTime);
        }

    }

    private void handleReadyInput(List<Input.TouchEvent> touches, float deltaTime){

        int len = touches.size();

        for (int n = 0; n < len; n++) {

            Input.TouchEvent event = touches.get(n);

            // 1: touch up, 0: touch down, 2: touch dragged
            if(event.type == 1){

                // The tap zone is x 166 to 314 and y 586 to 734, with exclusive bounds, around the
                // launcher at (240, 660). A release that ends a drag never fires.
                if(!dragging && (event.x > 165 && event.x < 315 && event.y > 585 && event.y < 735)){

                    // No shot can start while a ball is flying, while fading is on, or when all
                    // four shots are used.
                    if(!game.shooting && !game.fading){

                        if(game.shotsLeft > 0){

                            game.swayTime = 0;
                            game.swaying = true;

                            game.shotsLeft--;
                            game.shoot();
                        }
                    }
                }
                // Every release ends a drag, so the next drag must again pass the 10 px threshold.
                dragging = false;

            } else if(event.type == 0){

                // Presses on the top bar (y up to 64) are ignored, and dragStart keeps its old
                // value.
                if (event.y > 64) {

                    game.dragStart[0] = event.x;
                    game.dragStart[1] = event.y;
                }

            } else if(event.type == 2) {

                if (event.y > 64) {

                    if (dragging) {

                        game.dragDelta[0] = event.x - game.dragStart[0];
                        game.dragDelta[1] = event.y - game.dragStart[1];

                        // Gives the touch's angle from the launcher centre, in degrees, with y
                        // flipped because screen y grows downward. For example, (340, 560) gives
                        // 45. Angles below the horizontal are clamped: under -90 becomes 180 and
                        // -90 to 0 becomes 0.
                        double angle = Math.atan2(660 - event.y, event.x - 240);
                        angle = angle / Math.PI * 180;

                        if (angle < 0) {

                            if (angle < -90) {
                                angle = 180;
                            } else if (angle < 0) {
                                angle = 0;
                            }
                        }

                        // Tilt moves opposite to the angle swept since the drag began. If a drag
                        // starts with tilt 10 at 45 degrees and reaches 90, tilt becomes 10 - 45 =
                        // -35, then is clamped to the range -85 to 85.
                        float dif = (float) angle - game.lastAngle;

                        game.tilt = game.pendingAngle - dif;

                        if (game.tilt < -85) {
                            game.tilt = -85;
                        }

                        if (game.tilt > 85) {
                            game.tilt = 85;
                        }

                    } else if (Math.abs(game.dragStart[0] - event.x) > 10 || Math.abs(game.dragStart[1] - event.y) > 10) {

                        // The drag starts only after moving more than 10 px on either axis. It
                        // restarts from this point and snapshots the tilt and angle, so later
                        // motion is measured relative to here.
                        dragging = true;

                        game.dragStart[0] = event.x;
                        game.dragStart[1] = event.y;

                        game.pendingAngle = game.tilt;

                        double angle = Math.atan2(660 - event.y, event.x - 240);
                        game.lastAngle = (int) (angle / Math.PI * 180);
                    }
                }
            }
        }

        // Runs after input so a shot fired this frame is already in motion. levelOver then hands
        // the screen to Scoring.
        game.update(deltaTime);

        if(this.game.levelOver){

            phase = Phase.Scoring;
        }
    }

    private void handleGameEndedInput(List<Input.TouchEvent> touches, float deltaTime){

        // Touches are dropped while the count runs, so taps made during it are lost.
        if(game.scoreRunning){

            game.updateStars(deltaTime);

            return;
        }

        int len = touches.size();

        for (int n = 0; n < len; n++) {

            Input.TouchEvent event = touches.get(n);

            // touch up
            if (event.type == 1) {

                // The three buttons are 70 px squares with inclusive bounds at x 105, 205 and 305,
                // matching where drawGameEnded draws them.
                if (event.x >= 105 && event.x <= 175 && event.y >= 435 && event.y <= 505) {

                    if (GameProgress.soundEnabled) {
                        Assets.click.play(1.0f);
                    }

                    // The menu counter is static, as this screen is replaced; the others belong to
                    // this screen instance. An ad is tried from the third press of a button onward.
                    app.setScreen(new LevelSelectScreen(app));
                    resetRound();

                    if (menuPresses > 1) {
                        maybeShowAd();
                    }

                    menuPresses++;
                }

                // These are separate ifs, but the bounds don't overlap, so a tap matches at most
                // one button.
                if (event.x >= 205 && event.x <= 275 && event.y >= 435 && event.y <= 505) {

                    if (GameProgress.soundEnabled) {
                        Assets.click.play(1.0f);
                    }

                    resetRound();
                    phase = Phase.Ready;

                    if(resetPresses > 1) {
                        maybeShowAd();
                    }
                    resetPresses++;
                }

                if (event.x >= 305 && event.x <= 375 && event.y >= 435 && event.y <= 505) {

                    // This return also ends the loop, so any later touches in this frame are
                    // skipped.
                    if (game.highScore == 0 || game.levelIndex + 1 >= 36) {
                        return;
                    }

                    if (GameProgress.soundEnabled) {
                        Assets.click.play(1.0f);
                    }

                    // Increments levelIndex before loading. GameProgress is then reloaded for the
                    // world of the new level, so level index 12 gives world 1.
                    game.loadLevel(++game.levelIndex);

                    int world = game.levelIndex / 12;
                    GameProgress.loadWorld(world);
                    GameProgress.currentWorld = world;

                    resetRound();
                    phase = Phase.Ready;

                    if(levelUpPresses > 1) {
                        maybeShowAd();
                    }
                    levelUpPresses++;
                }
            }
        }
    }

    /**
     * Restores the round for a new try: four shots, zero score, starsAwarded 1, aim centred and
     * all flags cleared. levelIndex is left unchanged, so retry replays the same level.
     */
    public void resetRound(){

        phase = Phase.Ready;

        game.tilt = 0;
        game.scoreRunning = false;
        game.fading = false;
        game.shotsLeft = 4;
        game.levelOver = false;
        game.targetDone = false;
        game.spriteOffset = 0;
        game.hitTarget = false;
        game.displayedScore = 0;
        game.score = 0;
        game.starsAwarded = 1;
        game.shooting = false;
    }

    @Override public void pause() {}
    @Override public void resume() {}
    @Override public void dispose() {}

}
