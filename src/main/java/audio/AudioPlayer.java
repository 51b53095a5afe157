package audio;

import android.media.MediaPlayer;

/** The import editor's player of a sound (the AI generating panel's); released with the panel's ticker. */
public class AudioPlayer {
    public MediaPlayer player;

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
