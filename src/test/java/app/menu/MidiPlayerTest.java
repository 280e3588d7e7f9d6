/*
 * Runs MidiPlayer calls with System.out captured, then checks the state of the Player it holds,
 * read through Handset. A resource that loads must print nothing and pass through closed, started
 * and prefetched states as expected; one that does not load must print something and leave no
 * player.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.media.Player;

import org.junit.Test;

import NorvaRen.Handset;

/** Job 10: MidiPlayer plays a MIDI resource once or looping, through the null sound device. */
public class MidiPlayerTest {
    /**
     * Swaps System.out for an in-memory stream and restores it in finally, so a failing call still
     * puts the console back.
     */
    static String printedBy(Runnable calls) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            calls.run();
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    public void playsOnceAndLoopingRewindsStopsAndReleases() throws Exception {
        Handset.start();
        final MidiPlayer music = new MidiPlayer("/res/ready.mid");
        // Filled inside the Runnable and checked only after output is restored.
        final int[] states = new int[4];
        assertEquals("", printedBy(new Runnable() {
            public void run() {
                try {
                    music.play();
                    Player once = (Player) Handset.get(music, "player");
                    // played once to the end of its silent bar: the emulator closes the player
                    for (int i = 0; i < 50 && once.getState() != Player.CLOSED; i++) {
                        Thread.sleep(100);
                    }
                    states[0] = once.getState();
                    music.release();
                    music.setLooping(true);
                    music.play();
                    // The player field is read again after the second play, so the looping checks
                    // use whatever player that play set.
                    Player looping = (Player) Handset.get(music, "player");
                    Thread.sleep(300);
                    states[1] = looping.getState();
                    // stop leaves the looping player prefetched, not closed, and rewind then play
                    // starts that same player again.
                    music.stop();
                    states[2] = looping.getState();
                    music.rewind();
                    music.play();
                    states[3] = looping.getState();
                    music.release();
                } catch (Exception e) {
                    // Checked exceptions from sleep and play are wrapped so they fail the test
                    // through run.
                    throw new RuntimeException(e);
                }
            }
        }));
        assertEquals(Player.CLOSED, states[0]);
        assertEquals(Player.STARTED, states[1]);
        assertEquals(Player.PREFETCHED, states[2]);
        assertEquals(Player.STARTED, states[3]);
        // After release the player field is null.
        assertNull(Handset.get(music, "player"));
    }

    @Test
    public void aMissingResourceIsOnlyReported() throws Exception {
        Handset.start();
        final MidiPlayer music = new MidiPlayer("/res/none.mid");
        // Each call must cope with no player having been made; only the printed report and the
        // null player are checked.
        String printed = printedBy(new Runnable() {
            public void run() {
                music.play();
                music.rewind();
                music.stop();
                music.release();
            }
        });
        assertEquals(true, printed.length() > 0);
        assertNull(Handset.get(music, "player"));
    }
}
