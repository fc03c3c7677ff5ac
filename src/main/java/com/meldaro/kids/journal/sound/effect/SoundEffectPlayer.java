/*
 * Plays a short click from the app's assets through a one-stream SoundPool held as a lazily
 * created singleton. Each getInstance call stores the caller's context and the current
 * music-stream volume in static fields. loadClickSound then loads the asset with that context, and
 * the pool's load-complete listener stops the tracked streams, plays the sample at the stored
 * volume and unloads it. The sound preference is read only when the singleton is first built, and
 * release drops the pool and the instance so the next getInstance builds a new one.
 */
package com.meldaro.kids.journal.sound.effect;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;

import com.meldaro.disney.sofia.R;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Deprecation warnings are suppressed for the three-argument SoundPool constructor and
 * PreferenceManager used below.
 */
@SuppressWarnings("deprecation")
public class SoundEffectPlayer {

    /**
     * Volume handed to play. getInstance resets it to 1, then overwrites it with the music
     * stream's volume when a context and AudioManager are available.
     */
    private static int streamVolume = 1;

    private static volatile SoundEffectPlayer instance;

    private static final Object lock = new Object();

    // ссылка на последний переданный контекст
    private static Context lastContext;

    private final Set<Integer> activeStreamIds;

    private SoundPool soundPool;

    protected SoundEffectPlayer() {

        // Allows one stream at a time on the music stream; the last argument is the source
        // quality.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

        // слушатель окончания загрузки звука
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            // Each completed load leads to one play and then an unload, so every loadClickSound
            // call reads and decodes the asset again.
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                // после загрузки звука сразу воспроизводим его
                playSound(streamVolume, sampleId);
                // удаляем звук из пула
                pool.unload(sampleId);
            }
        });

        activeStreamIds = new HashSet<Integer>();
    }

    /**
     * stopAll works on the current singleton, so an earlier click is cut off first. The new stream
     * id is kept so that the next stopAll can stop it.
     */
    private void playSound(int volume, Integer soundId) {
        // останавливаем все воспроизводимые звуки
        stopAll();
        if (soundPool == null) {
            return;
        }
        int streamId = soundPool.play(soundId, volume, volume, 1, 0, 1);
        activeStreamIds.add(streamId);
    }

    /**
     * Creation is double-checked under lock, but the context and volume update below runs on every
     * call, not only the first.
     */
    public static SoundEffectPlayer getInstance(Context context) {
        lastContext = context;
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    // A change to the sound preference only takes effect after release() has
                    // cleared this instance.
                    instance = isSoundEnabled(context) ? new SoundEffectPlayer() : new SilentSoundEffectPlayer();
                }
            }
        }
        streamVolume = 1;
        if (context != null) {
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audio != null) {
                streamVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
        }
        return instance;
    }

    private static boolean isSoundEnabled(Context context) {

        if (context == null) {
            return true;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(context.getString(R.string.key_use_sound), true);
    }

    /**
     * Uses the same class lock as stopAll, so stopping and tearing down don't interleave.
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.releasePlayer();
            instance = null;
        }
    }

    private void releasePlayer() {
        soundPool.release();
        soundPool = null;

    }

    public static synchronized void stopAll() {
        if (instance != null) {
            for (Integer streamId : instance.activeStreamIds) {
                instance.soundPool.stop(streamId);
            }
            instance.activeStreamIds.clear();
        }
    }

    /**
     * Reads the context kept by the last getInstance, so that call must have passed a non-null
     * context. After release the pool is null and this returns without loading. If the asset is
     * missing, only the IOException is printed.
     */
    public synchronized void loadClickSound() {
        if (soundPool == null) {
            return;
        }
        try {
            AssetFileDescriptor descriptor = lastContext.getAssets().openFd("correct_click.mp3");
            // The pool keeps its own copy of the descriptor, so this one is closed after loading.
            soundPool.load(descriptor, 1);
            descriptor.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
}
