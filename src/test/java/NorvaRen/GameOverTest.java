package NorvaRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import app.menu.MenuCanvas;

/** Job 5: the last life lost shows the game-over screen and, for a top-five score, the name form. */
public class GameOverTest {
    /** Puts an enemy bullet on the player with one hit point left on the last life, and runs the tick. */
    static void loseLastLife(ShootGameCanvas canvas, int score) throws Exception {
        Handset.set(canvas, "lives", new Integer(1));
        Handset.set(canvas, "score", new Integer(score));
        Handset.set(canvas, "playerHidden", Boolean.FALSE);
        ViewState player = (ViewState) Handset.get(canvas, "player");
        player.hitPoints = 1;
        ViewState bullet = ((ViewState[]) Handset.get(canvas, "enemyBullets"))[0];
        bullet.setPosition(player.x + 4, player.y + 10);
        bullet.pattern = 0;
        Handset.tick(canvas, 1);
    }

    @Test
    public void topFiveScoreIsSavedUnderTheNameGiven() throws Exception {
        ShootGameCanvas canvas = Handset.play();
        loseLastLife(canvas, 70);
        assertEquals(2, Handset.num(canvas, "screenState"));
        assertNull(canvas.uiThread);
        ShootGameCanvas.NameEntryForm form = (ShootGameCanvas.NameEntryForm) Handset.waitShown(ShootGameCanvas.NameEntryForm.class);
        assertEquals("恭喜进入前五名", form.getTitle());
        assertEquals(3, form.nameField.getMaxSize());
        // keys on the form reach it through the emulator's event thread, which must survive them
        Handset.press(Handset.DOWN);
        Handset.press(Handset.UP);
        form.nameField.setString("Bob");
        assertEquals("保存", form.saveCommand.getLabel());
        MIDletBridge.getMIDletAccess(NorvaRenMidlet.instance).getDisplayAccess().commandAction(form.saveCommand, form);
        Handset.waitShown(MenuCanvas.class);
        assertTrue(canvas.menuLocked);
        assertEquals("Bob", canvas.scoreStore.getName(2));
        assertEquals(70, canvas.scoreStore.getScore(2));
        assertEquals("1: 老大100_2: 老二80_3: Bob70_4: 老三60_5: 老四40", Handset.call(canvas, "buildScoreText"));
    }

    @Test
    public void scoreNotAboveTheLowestShowsOnlyTheGameOverScreen() throws Exception {
        ShootGameCanvas canvas = Handset.play();
        int lowest = canvas.scoreStore.getLowestScore();
        loseLastLife(canvas, lowest);
        assertEquals(2, Handset.num(canvas, "screenState"));
        Thread.sleep(500);
        assertSame(canvas, Handset.current());
        Handset.press(Canvas.KEY_NUM5);
        Handset.waitShown(MenuCanvas.class);
    }
}
