/*
 * Shows one page of twelve levels as a 3 by 4 grid, with a sound toggle and previous and next
 * buttons across up to three pages. pageIndex starts at GameProgress.currentWorld. Each page
 * change calls GameProgress.loadWorld, so that GameProgress.stars, which present reads for lock
 * and star state, matches the page, and it restarts the fade-in. update handles touches in two
 * steps: a press records the button or unlocked cell under the finger, and a release acts, opening
 * a level only if it lands on the cell that was pressed.
 */
package com.pellania.bubbleshooter;

import java.util.List;

import assets.Assets;
import framework.Game;
import framework.Graphics;
import framework.Input;
import framework.Screen;
import frameworkimpl.GameActivity;

public class LevelSelectScreen extends Screen {

    /**
     * Top-left corner of the grid. Each cell is 100 px square on a 130 px pitch, leaving 30 px
     * gaps between cells.
     */
    private int gridX = 60;
    private int gridY = 124;

    /**
     * Each highlight is 0 or 5. It shifts its button 5 px right and down while pressed.
     */
    private int soundHighlight = 0;
    private int nextHighlight = 0;
    private int prevHighlight = 0;

    /**
     * 255 means fully opaque. A page change sets it to 0, and present raises it again at 500 per
     * second.
     */
    private int fadeAlpha = 255;
    /**
     * -1 means no cell is selected. A press sets these only on an unlocked cell.
     */
    private int selectedCol = -1;
    private int selectedRow = -1;

    private int pageIndex = 0;

    private float fadeTime = 0;

    public LevelSelectScreen(Game app) {
        super(app);

        pageIndex = GameProgress.currentWorld;

        // If the cast or the callback throws, the trace is printed and the screen is still built.
        try {
            ((GameActivity)app).onLevelSelectShown();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override public void pause() {}
    @Override public void resume() {}
    @Override public void dispose() {}

    @Override
    public boolean backPressed() {

        // Steps back one page. On the first page it returns false and leaves the key unhandled
        // here.
        if(pageIndex > 0) {


            if (GameProgress.soundEnabled) {
                Assets.click.play(1.0f);
            }

            fadeAlpha = 0;
            fadeTime = 0f;

            GameProgress.loadWorld(--pageIndex);

            return true;
        }

        return false;
    }

    /**
     * Bounds are exclusive, so (20, 8, 70, 70) accepts x 21..88 and y 9..76.
     */
    private boolean hitTest(Input.TouchEvent e, int x, int y, int width, int height){

        return e.x > x && e.x < x + width - 1 && e.y > y && e.y < y + height - 1;
    }

    @Override
    public void present(float deltaTime) {

        Graphics d = app.getGraphics();

        d.clear(-1);
        d.fillRect(0, 0, 480, 64, 0xff000000, 0xff);

        for(int n = 0; n < 4; n++){
            for(int i = 0; i < 3; i++){

                // levelSlot indexes the current page's stars (0 to 11), while levelIndex is the
                // number shown on the label. For example, row 2, column 1 on page 1 gives slot 7
                // and the label 20.
                int levelSlot = i + n*3;
                int levelIndex = levelSlot + pageIndex * 12;

                // The pressed cell is drawn 5 px lower and further right than the others, as if
                // pushed in.
                if(n == selectedRow && i == selectedCol){

                    int stars = GameProgress.stars[levelSlot];

                    if(stars == -1) {
                        d.drawFramedRect(gridX + i * 130 + 5, gridY + n * 130 + 5, 100, 100, 0xff000000, 0xff808080, fadeAlpha);
                        d.drawImage(Assets.lock, gridX + i * 130 + 34 + 5, gridY + n * 130 + 50 + 5, fadeAlpha);
                    } else {
                        d.drawFramedRect(gridX + i * 130 + 5, gridY + n * 130 + 5, 100, 100, 0xff000000, 0xffffffff, fadeAlpha);

                        d.drawImage(Assets.starFrame, gridX + i * 130 + 26 + 5, gridY + n * 130 + 60 + 5, fadeAlpha);
                        // The region width is stars * 16, so a level with 0 stars gets a
                        // zero-width region.
                        d.drawImageRegion(Assets.stars, gridX + i * 130 + 26 + 5, gridY + n * 130 + 60 + 5, 0, 0, stars * 16, 16, fadeAlpha);
                    }

                    d.drawTextCentered(String.valueOf(levelIndex + 1), gridX + i * 130 + 5, gridX + i * 130 + 100 + 5, gridY + n * 130 + 50 + 5, 100, 0xff666666, 34, fadeAlpha);

                }else {

                    int stars = GameProgress.stars[levelSlot];

                    if(stars == -1) {
                        d.drawFramedRect(gridX + i * 130, gridY + n * 130, 100, 100, 0xff000000, 0xff808080, fadeAlpha);
                        d.drawImage(Assets.lock, gridX + i * 130 + 34, gridY + n * 130 + 50, fadeAlpha);

                    } else {
                        d.drawFramedRect(gridX + i * 130, gridY + n * 130, 100, 100, 0xff000000, 0xffffffff, fadeAlpha);

                        d.drawImage(Assets.starFrame, gridX + i * 130 + 26, gridY + n * 130 + 60, fadeAlpha);
                        d.drawImageRegion(Assets.stars, gridX + i * 130 + 26, gridY + n * 130 + 60, 0, 0, stars * 16, 16, fadeAlpha);
                    }

                    d.drawTextCentered(String.valueOf(levelIndex + 1), gridX + i * 130, gridX + i * 130 + 100, gridY + n * 130 + 50, 100, 0xff666666, 34, fadeAlpha);
                }
            }
        }

        if(GameProgress.soundEnabled){

            // Sound toggle. Its icon reflects soundEnabled, and soundHighlight nudges it while
            // pressed.
            d.drawImageRegion(Assets.sprites, soundHighlight+12, soundHighlight+6, 0, 0, 50, 50, 0xff);
        } else {

            d.drawImageRegion(Assets.sprites, soundHighlight+12, soundHighlight+6, 0, 50, 50, 50, 0xff);
        }

        // Next shows on pages 0 and 1, and previous on pages 1 and 2, matching the limits that
        // update checks.
        if(pageIndex == 0) {

            d.drawImageRegion(Assets.buttons, 330+nextHighlight, 640+nextHighlight, 0, 140, 70, 70, 0xff);

        } else if(pageIndex == 1){

            d.drawImageRegion(Assets.buttons, 80+prevHighlight, 640+prevHighlight, 0, 210, 70, 70, 0xff);
            d.drawImageRegion(Assets.buttons, 330+nextHighlight, 640+nextHighlight, 0, 140, 70, 70, 0xff);

        } else {

            d.drawImageRegion(Assets.buttons, 80+prevHighlight, 640+prevHighlight, 0, 210, 70, 70, 0xff);
        }

        // The fade follows elapsed time, not frame count. After 0.25 s the alpha is 125, and it
        // reaches the cap of 255 at about 0.51 s.
        if(fadeAlpha < 255){

            fadeTime += deltaTime;

            fadeAlpha = (int)(fadeTime * 500);

            if(fadeAlpha > 255){
                fadeAlpha = 255;
            }
        }

        // Labels the page starting from 1.
        d.drawTextCentered(String.valueOf(pageIndex + 1), 0, 480, 685, 480, 0xff888888, 26, 0xff);
    }

    @Override
    public void update(float deltaTime) {

        List<Input.TouchEvent> touches = app.getInput().getTouchEvents();
        app.getInput().getKeyEvents();

        int len = touches.size();

        for(int n = 0; n < len; n++){

            Input.TouchEvent event = touches.get(n);

            // touch up
            if(event.type == 1){

                // The click only plays when sound is switched on, since it would be silent when
                // switching off.
                if(hitTest(event, 20, 8, 70, 70)) {

                    if(GameProgress.soundEnabled) {
                        GameProgress.soundEnabled = false;
                    }else {
                        GameProgress.soundEnabled = true;
                        Assets.click.play(1.0f);
                    }

                }else if(hitTest(event, 330, 640, 70, 70)){

                    // pageIndex < 2 caps the screen at three pages.
                    if(pageIndex < 2) {

                        if(GameProgress.soundEnabled) {
                            Assets.click.play(1.0f);
                        }

                        fadeAlpha = 0;
                        fadeTime = 0f;

                        GameProgress.loadWorld(++pageIndex);
                    }
                } else if(hitTest(event, 80, 640, 70, 70)){

                    if(pageIndex > 0) {

                        if(GameProgress.soundEnabled) {
                            Assets.click.play(1.0f);
                        }

                        fadeAlpha = 0;
                        fadeTime = 0f;

                        GameProgress.loadWorld(--pageIndex);
                    }
                } else if(hitTest(event, gridX, gridY, 180*2, 130*3 + 100)){

                    // The grid test accepts x 61 to 418 and y 125 to 612, so rows run 0 to 3 and
                    // columns 0 to 2. Touches in the 30 px gaps count toward the cell to their
                    // left or above.
                    int row = (event.y - gridY) / 130;
                    int col = (event.x - gridX) / 130;

                    // A release opens a level only on the cell recorded at press time. Locked
                    // cells never set the selection, so they never match. The slot is absolute:
                    // page 2, row 1, column 2 gives 3 + 2 + 24 = 29.
                    if(row == selectedRow && col == selectedCol){

                        if(GameProgress.soundEnabled) {
                            Assets.click.play(1.0f);
                        }

                        int levelSlot = selectedRow * 3 + selectedCol + (pageIndex * 12);
                        app.setScreen(new PlayScreen(app, levelSlot));
                    }
                }

                // Any release clears all highlights and the selection, so opening a level always
                // needs a fresh press.
                soundHighlight = 0;
                nextHighlight = 0;
                prevHighlight = 0;
                selectedCol = -1;
                selectedRow = -1;

            // touch down
            } else if(event.type == 0){

                // Only soundHighlight is reset on press. Next and prev are cleared on release.
                soundHighlight = 0;

                if(hitTest(event, 20, 8, 70, 70)){

                    soundHighlight = 5;

                } else if(hitTest(event, 330, 640, 70, 70)){

                    nextHighlight = 5;

                } else if(hitTest(event, 80, 640, 70, 70)){

                    prevHighlight = 5;

                } else if(hitTest(event, gridX, gridY, 180*2, 130*3 + 100)){

                    selectedRow = (event.y - gridY) / 130;
                    selectedCol = (event.x - gridX) / 130;

                    // A page-relative slot is used here because stars only holds the current page.
                    int levelSlot = selectedRow * 3 + selectedCol;

                    // Pressing a locked cell drops the selection, so no pressed frame is drawn and
                    // no release can open it.
                    if(GameProgress.stars[levelSlot] == -1){

                        selectedRow = -1;
                        selectedCol = -1;
                    }

                }
            }
        }


    }
}
