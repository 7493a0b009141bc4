/*
 * Plays one audio file at a time through a single MediaPlayer held in static state, so every
 * caller shares the same player, pause flag and completion callback. play creates the player on
 * first use, or stops and resets the existing one, before loading the new path. pause and resume
 * toggle the paused flag, and stop ends playback and fires the current callback. release frees the
 * player so the next play builds a new one.
 */
package com.synoza.dogness.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class AudioPlayer
{

    private static MediaPlayer player;
    private static boolean paused;
    /**
     * Holds only the latest play call's callback, which fires on natural completion, on stop, or
     * when loading fails.
     */
    private static CompletionCallback callback;
    private static MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener()
    {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer)
        {
            if (callback != null)
            {
                callback.onFinished();
            }
        }
    };

    public static void play(final String filePath, final CompletionCallback callback)
    {
        if (player == null)
        {
            player = new MediaPlayer();
            player.setOnCompletionListener(completionListener);
            player.setOnErrorListener(new MediaPlayer.OnErrorListener()
            {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra)
                {
                    // Resetting returns the player to its idle state so a later play can set a new
                    // data source; returning false makes MediaPlayer also invoke the completion
                    // listener.
                    player.reset();
                    return false;
                }
            });
        }
        else
        {
            // stop runs before the callback is replaced, so the previous caller is told its
            // playback ended.
            stop();
            player.reset();
        }

        try
        {
            AudioPlayer.callback = callback;
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(filePath);
            // prepare is synchronous and blocks the calling thread until the file is ready.
            player.prepare();
            player.start();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            if (callback != null)
            {
                callback.onFinished();
            }
        }
    }

    public static void pause()
    {
        if (player != null && player.isPlaying())
        {
            player.pause();
            paused = true;
        }
    }

    public static void resume()
    {
        if (player != null && paused)
        {
            player.start();
            paused = false;
        }
    }

    public static void stop()
    {
        // isPlaying is false while paused, so the paused flag is what lets a paused track be
        // stopped.
        if (player != null && (player.isPlaying() || paused))
        {
            player.stop();
            if (callback != null)
            {
                callback.onFinished();
            }
            paused = false;
        }
    }

    public static void release()
    {  
        if (player != null)
        {  
            player.release();
            player = null;
        }  
    }  
}
