// Stand-in for OnPreparedListener of the ExoMedia 4 library (com.devbrackets.android.exomedia), which no
// registry serves (only 5.x, a rewrite with other members). Written from ExoWrapperVideoFragment's calls.
package com.devbrackets.android.exomedia.listener;

/**
 * Told when the video is ready to play.
 */
public interface OnPreparedListener {

    void onPrepared();
}
