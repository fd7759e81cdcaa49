// Stand-in for OnCompletionListener of the ExoMedia 4 library (com.devbrackets.android.exomedia), which no
// registry serves (only 5.x, a rewrite with other members). Written from ExoWrapperVideoFragment's calls.
package com.devbrackets.android.exomedia.listener;

/**
 * Told when playback reaches the end of the video.
 */
public interface OnCompletionListener {

    void onCompletion();
}
