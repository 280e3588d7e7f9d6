/*
 * Plays a MIDI resource from the classpath through a player created on first use, once or looping
 * without end depending on the looping flag when play is called. release closes the player so the
 * next play builds a new one.
 */
package app.menu;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MidiPlayer {
    private Player player = null;
    private String resourcePath = null;
    private boolean looping = false;

    public MidiPlayer(String path) {
        this.resourcePath = path;
    }

    private void createPlayer() {
        try {
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream(this.resourcePath), "audio/midi");
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

    }

    /**
     * Exceptions are ignored, including those from a player not yet created.
     */
    public void stop() {
        try {
            this.player.stop();
        } catch (Exception e) {
        }

    }

    public void rewind() {
        try {
            this.player.setMediaTime(0L);
        } catch (Exception e) {
        }

    }

    public void setLooping(boolean loop) {
        this.looping = loop;
    }

    /**
     * realize and prefetch run before setLoopCount, and a count of -1 repeats the media until
     * stopped.
     */
    public void play() {
        if (this.player == null) {
            this.createPlayer();
        }

        try {
            if (!this.looping) {
                this.player.realize();
                this.player.prefetch();
                // once, also after an earlier looping play of this player
                this.player.setLoopCount(1);
                this.player.start();
            } else {
                this.player.realize();
                this.player.prefetch();
                this.player.setLoopCount(-1);
                this.player.start();
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

    }

    /**
     * Pauses the calling thread 200 ms after closing.
     */
    public void release() {
        if (this.player != null) {
            this.player.close();
            this.player = null;
            try {
                Thread.sleep(200L);
            } catch (Exception e) {
            }
        }

    }
}
