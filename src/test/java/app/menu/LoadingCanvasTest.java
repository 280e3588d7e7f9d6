/*
 * Shows a LoadingCanvas on the MIDlet's display, starts it and paints it into a 176x220 image to
 * read single pixels. The splash picture's colour is expected at the centre first, then the box
 * picture's colour at the corner once progress has stepped along, and stop must freeze progress.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import NorvaRen.Handset;
import NorvaRen.NorvaRenMidlet;

/** Job 9: a MIDlet shows a LoadingCanvas and starts it; stop() waits for the last step. */
public class LoadingCanvasTest {
    /**
     * Reads one pixel after a full paint and drops the alpha byte so it compares with
     * Handset.colour.
     */
    static int centre(LoadingCanvas canvas, int x, int y) {
        Image screen = Image.createImage(176, 220);
        canvas.paint(screen.getGraphics());
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    @Test(timeout = 20000)
    public void splashThenABlockSteppingAlongTheBarUntilStop() throws Exception {
        Handset.start();
        // With these arguments the test expects progress to step 0, 10, 20 and then back to 0.
        LoadingCanvas loading = new LoadingCanvas(30, 6, 10, 0, 0, "");
        Display.getDisplay(NorvaRenMidlet.instance).setCurrent(loading);
        loading.start();
        assertEquals(Handset.colour("/res/first.png"), centre(loading, 88, 110));

        // one step a tick, back to the start after the last one
        int last = 0;
        int wraps = 0;
        while (wraps < 2) {
            int progress = Handset.num(loading, "progress");
            // Negative and repeated readings are skipped; each new value must be the last plus 10,
            // or 0 after 20, and the second return to 0 ends the loop.
            if (progress >= 0 && progress != last) {
                assertEquals(last == 20 ? 0 : last + 10, progress);
                wraps += progress == 0 ? 1 : 0;
                last = progress;
            }
            Thread.sleep(20);
        }
        assertEquals(Handset.colour("/res/box.png"), centre(loading, 2, 2));

        // After stop, progress holds at its last step, 20, and timer is null; the 1.2 second wait
        // checks that nothing moves it later.
        loading.stop();
        assertEquals(20, Handset.num(loading, "progress"));
        assertNull(Handset.get(loading, "timer"));
        Thread.sleep(1200);
        assertEquals(20, Handset.num(loading, "progress"));
    }
}
