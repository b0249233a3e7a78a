/*
 * Keeps one shared MediaPlayer. play releases any current player, builds a new one that prepares
 * url asynchronously and starts it once ready; stop releases it. playVoice wraps play with a
 * looping sound wave animation that stops when the clip ends.
 */
package com.elviza.oupeng.common;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.widget.ImageView;

import com.elviza.oupeng.R;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Plays one voice clip at a time.
 */
public class AudioPlayer {
    private static final AudioPlayer INSTANCE = new AudioPlayer();
    private MediaPlayer mediaPlayer;

    public interface PlayCompleteListener {
        void onComplete();
    }

    public static AudioPlayer getInstance() {
        return INSTANCE;
    }

    /** Stops any clip that plays and plays url; listener hears when it ends or cannot play. */
    public void play(String url, final PlayCompleteListener listener) {
        // Releasing the old player does not call its listener, so a clip cut off by a newer one
        // never reports completion.
        stop();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(MediaPlayer::start);
        mediaPlayer.setOnCompletionListener(player -> {
            // Releases the finished player before telling the listener, so the listener may start
            // another clip at once.
            stop();
            listener.onComplete();
        });
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            stop();
            listener.onComplete();
        }
    }

    /** Plays url while imageView shows the sound wave animation. */
    public void playVoice(String url, ImageView imageView, Context context, final PlayCompleteListener listener) {
        List<Drawable> frames = Arrays.asList(context.getDrawable(R.drawable.sound_wave_left1),
                context.getDrawable(R.drawable.sound_wave_left2), context.getDrawable(R.drawable.sound_wave_left3));
        // Three frames at 200 ms each, so one wave cycle takes 600 ms.
        final AnimationDrawable animation = AppUtils.createAnimationDrawable(frames, true, 200);
        imageView.setImageDrawable(animation);
        animation.start();
        play(url, () -> {
            animation.stop();
            listener.onComplete();
        });
    }

    public boolean isPlaying() {
        // False while the clip is still preparing, since the player starts only once prepared.
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
