/*
 * Loads every image and sound into the static fields of Assets and Sounds, reads saved progress,
 * then switches to the level select screen, all inside its first update. A missing asset throws
 * from newImage or newSound, so no later field is set and the switch never happens. Because update
 * does all the work and replaces itself, present draws nothing.
 */
package assets;

import android.app.Activity;

import com.pellania.bubbleshooter.GameProgress;
import com.pellania.bubbleshooter.LevelSelectScreen;

import framework.Audio;
import framework.Game;
import framework.Graphics;
import framework.Screen;

/**
 * Loads the art, the sounds and the saved progress in its first frame, then shows level select.
 */
public class LoadingScreen extends Screen {

    public LoadingScreen(Game app) {
        super(app);
    }

    @Override
    public void update(float deltaTime) {
        Graphics g = app.getGraphics();
        Audio a = app.getAudio();

        Assets.sprites = g.newImage("sprites.png");
        Assets.buttons = g.newImage("buttons.png");
        Assets.target = g.newImage("target.png");
        Assets.cannon = g.newImage("cannon.png");
        Assets.launcher = g.newImage("launcher.png");
        Assets.lock = g.newImage("lock.png");
        Assets.starFrame = g.newImage("starframe.png");
        Assets.stars = g.newImage("stars.png");

        Assets.click = a.newSound("click.wav");
        Assets.finish = a.newSound("finish.wav");
        Sounds.bounce = a.newSound("bounce.wav");
        Sounds.hit = a.newSound("hit.wav");
        Sounds.shoot = a.newSound("shoot.wav");
        Sounds.star = a.newSound("star.wav");
        Sounds.complete = a.newSound("complete.wav");

        // The new object is discarded, so only what the GameProgress constructor does with these
        // private preferences matters; the cast requires the running Game to be an Activity.
        new GameProgress(((Activity) app).getPreferences(Activity.MODE_PRIVATE));

        // Comes last so every asset field is already set when the new screen starts running.
        app.setScreen(new LevelSelectScreen(app));
    }

    @Override
    public void present(float deltaTime) {
    }

    @Override public void pause() {}
    @Override public void resume() {}
    @Override public void dispose() {}

    @Override
    public boolean backPressed() {
        // A back press while loading is left unused, so GameActivity passes it to the system.
        return false;
    }
}
