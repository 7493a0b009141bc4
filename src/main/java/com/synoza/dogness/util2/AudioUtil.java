/*
 * Audio helpers that add up the play time of a list of files by opening a short-lived MediaPlayer
 * for each one, build a microphone recorder set to 8 kHz AMR narrowband, and stop and release such
 * a recorder when recording ends.
 */
package com.synoza.dogness.util2;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;

import java.io.File;

public class AudioUtil {

  /**
   * 获取全部音频的长度
   *
   * @return long 返回音频的长度 单位s
   */
  public static long getTotalDuration(final Context context, final String[] listFile, final String voicePath) {
    long audioLength = 0;
    if (listFile != null && listFile.length > 0) {
      for (int i = 0; i < listFile.length; i++) {
        try {
          // Each path is voicePath + "/" + name, and a new player is made and released for each
          // file. If a file fails, for example because create gives back null and
          // setAudioStreamType then throws, the catch below skips that file and it adds nothing to
          // the sum.
          MediaPlayer mediaPlayer = MediaPlayer.create(context, Uri.parse(voicePath + "/" + listFile[i]));
          mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
          int duration = mediaPlayer.getDuration();
          audioLength += duration;
          mediaPlayer.release();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    // Durations add up in milliseconds and integer division turns the sum into whole seconds,
    // dropping the remainder: files of 1500 ms and 2700 ms give 4200 / 1000 = 4.
    return audioLength/1000;
  }

  public static MediaRecorder createRecorder() {
    MediaRecorder myRecorder = new MediaRecorder();
    myRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
    myRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
    myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
    // The returned recorder has no output file yet. Callers set one and call prepare before start.
    myRecorder.setAudioSamplingRate(8000);
    return myRecorder;
  }

  public static void stopRecorder(File saveFilePath, MediaRecorder myRecorder) {
    // The recorder is stopped only when the file exists. It is released in every case.
    if (saveFilePath != null && saveFilePath.exists()) {
      myRecorder.stop();
    }
    if (myRecorder != null) {
      myRecorder.release();
    }
  }

}
