/*
 * Starts the MIDlet through Handset and polls the canvas's screenState field every 50 ms, keeping
 * each change, until it reaches -2 or 300 polls pass. It then checks the order of states, that
 * loadingTick reached at least 90, that the UI thread is still alive and that no thread died with
 * an uncaught exception.
 */
package NorvaRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Job 1: the MIDlet starts on the logo, then the loading bar, then the loading picture. */
public class StartTest {
    @Test
    public void passesFromLogoToLoadingBarToLoadingPicture() throws Exception {
        final List thrown = new ArrayList();
        // Installed before start so exceptions thrown on the game's own threads are collected in
        // thrown, which must stay empty.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                thrown.add(e);
            }
        });
        ShootGameCanvas canvas = Handset.start();
        assertSame(canvas, Handset.current());
        List states = new ArrayList();
        for (int i = 0; i < 300; i++) {
            Integer state = (Integer) Handset.get(canvas, "screenState");
            // Only changes are kept, so a state seen over many polls appears once in the list.
            if (states.isEmpty() || !states.get(states.size() - 1).equals(state)) {
                states.add(state);
            }
            if (state.intValue() == -2) {
                break;
            }
            Thread.sleep(50);
        }
        assertEquals("[-888, -444, -2]", states.toString());
        assertTrue(Handset.num(canvas, "loadingTick") >= 90);
        assertTrue(canvas.uiThread.isAlive());
        assertEquals("[]", thrown.toString());
    }
}
