/*
 * Drives one MediaPlayer, held as a lazily created singleton, that plays clips pulled out of a
 * journal's "sdata.dat" archive into a temp file. playFile and playPageSound extract the entry,
 * then prepareFile resets the player and prepares it asynchronously. The prepared listener starts
 * playback on its own. Completion handling switches between listeners: the default one runs
 * completionCallback when looping is set, runWhenCompleted installs a one-shot callback, and
 * playPageSound installs one that notifies the podcast listener. The phrase lists are static and
 * filled by setPhrases. pause and resume keep the position and paused flag consistent.
 */
package com.meldaro.kids.journal.sound.music;

import android.content.Context;
import android.media.MediaPlayer;

import com.meldaro.kids.journal.entity.Journal;
import com.meldaro.kids.journal.entity.PageTextAndSound;
import com.meldaro.kids.journal.sound.podcasts.PlaybackListener;
import com.meldaro.kids.journal.util.AppUtils;
import com.meldaro.kids.journal.util.CatalogFiles;
import com.meldaro.kids.journal.util.StringUtils;
import com.meldaro.kids.journal.viewer.JournalActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MusicPlayer {

    /**
     * Ссылка на экземпляр синглтона
     */
    private static volatile MusicPlayer instance;

    /**
     * Shared by every instance and replaced in place by setPhrases; playNextPhrase draws from it.
     */
    public static final List<String> correctPhrases = new ArrayList<String>();

    public static final List<String> wrongPhrases = new ArrayList<String>();

    /**
     * Инстанс объекта для синхронизации в средине для блока синглтона
     */
    private static final Object lock = new Object();

    // индекс последней воспроизведённой фразы
    private static int lastIndex = -1;

    private final Random random = new Random();

    // запускать ли действие при окончании проигрывания
    private boolean looping = false;

    // основной аудиоплеер
    final MediaPlayer player;

    /**
     * Starts true. pause sets it, and playPageSound and resume clear it. playFile leaves it as it
     * is.
     */
    private boolean paused = true;

    /**
     * Saved by pause and seekTo, and restored by resume; it is 0 until one of them runs.
     */
    private int position;

    // действие при окончании проигрывания
    private Runnable completionCallback;

    private PlaybackListener podcastCallback;

    // слушатель окончания проигрывания файла
    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer player) {
            // looping only decides whether completionCallback runs here; it does not make
            // MediaPlayer repeat the clip.
            if (looping) {
                if (completionCallback != null) {
                    completionCallback.run();
                }
            }
        }
    };

    protected MusicPlayer() {
        player = new MediaPlayer();
        // слушатель готовности начать воспроизведение
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // Starts playback as soon as preparing ends. onPlaybackStarted is a hook for subclasses and
            // runs after start.
            public void onPrepared(MediaPlayer player) {
                // сразу запускаем при готовности
                player.start();
                onPlaybackStarted(player);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false makes MediaPlayer call the current completion listener after an
                // error, so completion callbacks also fire on failed playback.
                return false;
            }
        });
    }

    protected void onPlaybackStarted(MediaPlayer player) {
    }

    /**
     * Возвращает имя временного аудио-файла
     *
     * @return имя временного файла
     */
    protected String getTempFileName() {
        // Used by playFile for extraction and by releasePlayer for deletion; playPageSound passes
        // the same literal itself.
        return "temp.mp3";
    }

    /**
     * Only stops while actually playing, so a paused player is left paused rather than stopped.
     */
    public static void stopPlayback() {
        if (instance != null && instance.player.isPlaying()) {
            instance.player.stop();
        }
    }

    public int getDuration() {
        return player.getDuration();
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public boolean isPaused() {
        return paused;
    }

    public void pause() {
        // The guard keeps a second pause from overwriting the saved position.
        if (player.isPlaying() && !paused) {
            position = player.getCurrentPosition();
            paused = true;
            player.pause(); // приостанавливаем
        }
    }

    public void playNextPhrase() {
        // The chosen index goes into the static lastIndex, so the next call avoids repeating it;
        // -1 means no phrase yet or an empty list.
        lastIndex = playRandomPhrase(lastIndex, correctPhrases);
    }

    /**
     * Подготавливает указанный файл для воспроизведения
     *
     * @param fileName имя файла
     */
    private void prepareFile(String fileName) {
        // reset puts the player into the idle state so setDataSource is valid whatever state it
        // was in. prepareAsync returns at once and playback starts later in onPrepared. On any
        // exception only the trace is printed and nothing plays.
        try {
            player.reset(); // сбрасываем аудиоплеер
            player.setDataSource(fileName); // устанавливаем данные для воспроизведения
            player.prepareAsync(); // асинхронно начинаем подготовку к воспроизведению
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (SecurityException e) {
            e.printStackTrace();
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * While playing, the one-shot listener runs the callback at the end and then reinstalls the
     * default listener, replacing any podcast listener set by playPageSound. When not playing,
     * including when paused, the callback runs immediately on this thread.
     */
    public void runWhenCompleted(final Runnable callback) {
        if (player.isPlaying()) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    callback.run();
                    player.setOnCompletionListener(completionListener);
                }
            });
        }
        else {
            callback.run();
        }
    }

    /**
     * With three phrases and current 1, the loop redraws until it gets 0 or 2. At least two
     * phrases exist here, so another index always exists and the loop ends. A current of -1
     * accepts the first draw. With a single phrase it plays every time and returns 0.
     */
    private int playRandomPhrase(int current, List<String> phrases) {
        if (phrases.size() == 0) {
            return -1; // фраз нет, ничего не делаем
        }
        if (phrases.size() == 1) {
            playFile(phrases.get(0)); // воспроизводим единственную фразу в одноэлементной коллекции
            return 0;
        }
        // во всех остальных случаях выбор наугад
        int newIndex;
        do {
            newIndex = random.nextInt(phrases.size());
        }
        while (newIndex == current); // вновь выбранная фраза не должна совпадать с текущей
        playFile(phrases.get(newIndex));
        return newIndex;
    }

    /**
     * Always builds an audible player; whichever of this and obtainInstance runs first decides the
     * singleton's type.
     */
    public static MusicPlayer getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new MusicPlayer();
                }
            }
        }
        return instance;
    }

    public static MusicPlayer obtainInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    // The sound preference is read only here, so the player type stays fixed until
                    // release.
                    instance = AppUtils.isSoundEnabled(context) ? new MusicPlayer() : new SilentMusicPlayer();
                }
            }
        }
        return instance;
    }

    /**
     * Frees the MediaPlayer and the temp file and clears the singleton, so the next getInstance or
     * obtainInstance creates a fresh player.
     */
    public static void release() {
        if (instance != null) {
            instance.releasePlayer();
            instance = null;
        }
    }

    public static void stopAndRelease() {
        stopPlayback();
        release();
    }

    public static void setPhrases(Journal journal) {
        // The lists are cleared and refilled rather than replaced, because they are final shared
        // fields.
        correctPhrases.clear();
        correctPhrases.addAll(journal.getCorrectPhrases());
        wrongPhrases.clear();
        wrongPhrases.addAll(journal.getWrongPhrases());
    }

    /**
     * Takes the first text-and-sound entry of page 0 and casts it to PageTextAndSound, using the
     * journal's own id for the archive path. The whole call is skipped while something plays.
     */
    public void playPageSound(Journal journal) {
        // воспроизводим только если не воспроизводится сейчас
        if (!player.isPlaying()) {
            PageTextAndSound textAndSound = (PageTextAndSound) journal.getPageAtPosition(0).getTextAndSounds().get(0);
            // пустое имя файла - ничего не воспроизводим
            String name = textAndSound.sound;
            if (StringUtils.isBlank(name)) {
                return;
            }
            File file = CatalogFiles.extractZipEntry(name, CatalogFiles.buildPath(
                    "sdata.dat", journal.id), "temp.mp3");
            if (file != null) {
                prepareFile(file.getAbsolutePath());
                // paused is cleared only when extraction produced a file, but the completion
                // listener below is installed either way.
                paused = false;
            }
            // This replaces the default listener, so completionCallback does not run at the end of
            // a page sound.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (podcastCallback != null) {
                        podcastCallback.onPlaybackReset();
                    }
                }
            });
        }
    }

    /**
     * Воспроизводит указанный в пределах файла данных сказки аудио-фрагмент
     *
     * @param clip имя аудио-фрагмента (в пределах архива)
     */
    public void playFile(String clip) {
        // пустое имя файла - ничего не воспроизводим
        if (StringUtils.isBlank(clip)) {
            return;
        }
        // The default listener is installed before extraction, so it is in place even if the file
        // is missing. The archive is located through JournalActivity.journalId, and each clip
        // overwrites the previous temp file.
        player.setOnCompletionListener(completionListener);
        // получаем аудио из архива, помещаем в файл
        File file = CatalogFiles.extractZipEntry(clip, CatalogFiles.buildPath(
                "sdata.dat", JournalActivity.journalId), getTempFileName());
        if (file != null) {
            prepareFile(file.getAbsolutePath());
        }
    }

    /**
     * After this the MediaPlayer cannot be used, which is why release also drops the singleton.
     */
    void releasePlayer() {
        player.release();
        CatalogFiles.deleteFile(getTempFileName());
    }

    public void resume() {
        // Only acts after pause or playPageSound set things up and nothing is playing. It seeks
        // back to the saved position before starting.
        if (!player.isPlaying() && paused) {
            player.seekTo(position);
            paused = false;
            player.start(); // возобновляем
        }
    }

    public void seekTo(int position) {
        // Storing the position means a later resume restarts from here instead of from the last
        // pause.
        this.position = position;
        player.seekTo(position);
    }

    public void setLooping(boolean enabled) {
        looping = enabled;
    }

    public void setCompletionCallback(Runnable completionCallback) {
        this.completionCallback = completionCallback;
    }

    public void setPodcastCallback(PlaybackListener podcastCallback) {
        this.podcastCallback = podcastCallback;
    }
}
