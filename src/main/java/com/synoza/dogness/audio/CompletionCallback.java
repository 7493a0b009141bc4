/*
 * Callback that a caller supplies to learn when audio playback has ended.
 */
package com.synoza.dogness.audio;

public interface CompletionCallback
{
    void onFinished();
}
