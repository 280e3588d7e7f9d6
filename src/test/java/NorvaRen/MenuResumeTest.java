/*
 * Goes through loading, character select and the title card with the MIDlet's own threads running.
 * It then stays in the menu for twelve seconds, resumes, and checks that shots are fired again
 * within a second.
 */
package NorvaRen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.menu.MenuCanvas;

/** Job 6: 返回游戏 after a while in the menu, with the threads the MIDlet started, and play goes on. */
public class MenuResumeTest {
    @Test
    public void resumeAfterAWhileInTheMenuGoesOnFiring() throws Exception {
        ShootGameCanvas canvas = Handset.start();
        Handset.set(canvas, "loadingTick", new Integer(90));
        Handset.waitState(canvas, -2);
        // Three presses: the first leaves the loading picture, the second confirms the figure and
        // the third leaves the title card for play.
        Handset.press(Handset.SELECT);
        Handset.press(Handset.SELECT);
        Handset.press(Handset.SELECT);
        Thread.sleep(3000);
        ((ViewState) Handset.get(canvas, "player")).hitPoints = 1000000;
        MenuCanvas menu = MenuTest.openMenu();
        assertTrue(canvas.menuLocked);
        Thread.sleep(12000);
        MenuTest.choose(menu, 0);
        assertSame(canvas, Handset.waitShown(ShootGameCanvas.class));
        assertFalse(canvas.menuLocked);
        ViewState[] shots = (ViewState[]) Handset.get(canvas, "shotsA");
        // Every shot slot is cleared first, so any slot found active after the wait was fired
        // after resuming.
        for (int i = 0; i < shots.length; i++) {
            shots[i].reset();
        }
        Thread.sleep(1000);
        int fired = 0;
        for (int i = 0; i < shots.length; i++) {
            fired += shots[i].active ? 1 : 0;
        }
        assertTrue(fired > 0);
    }
}
