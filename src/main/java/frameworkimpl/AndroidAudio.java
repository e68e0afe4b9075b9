/*
 * Implements Audio over one SoundPool created with the activity. newSound loads an asset into that
 * pool and wraps the returned id in an AndroidSound, which later plays through the same pool.
 */
package frameworkimpl;

import java.io.IOException;

import android.app.Activity;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import framework.Audio;
import framework.Sound;

/**
 * Loads sounds from the assets into a SoundPool.
 */
public class AndroidAudio implements Audio {

    private final AssetManager assets;
    private final SoundPool soundPool;

    public AndroidAudio(Activity activity) {
        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        assets = activity.getAssets();
        soundPool = new SoundPool.Builder().setMaxStreams(20).build();
    }

    @Override
    public Sound newSound(String fileName) {
        try {
            return new AndroidSound(soundPool, soundPool.load(assets.openFd(fileName), 0));
        } catch (IOException e) {
            // An unreadable asset becomes an unchecked exception, so loading stops at the first
            // bad file.
            throw new RuntimeException("Couldn't load sound '" + fileName + "'", e);
        }
    }
}
