package NorvaRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import app.menu.MenuCanvas;

/** Job 4: each stage's boss comes after tick 944, fires its pattern, and its death moves on. */
public class BossTest {
    /** Plays the current stage's boss in and kills it; returns the codes of the bullets it fired. */
    static String fightBoss(ShootGameCanvas canvas, int pattern, int points) throws Exception {
        ViewState player = PlayTest.player(canvas);
        Handset.set(canvas, "elapsedTicks", new Integer(944));
        Handset.tick(canvas, 1);
        ViewState boss = (ViewState) Handset.get(canvas, "boss");
        assertTrue(boss.active);
        assertEquals(pattern, boss.pattern);
        while (!((Boolean) Handset.get(canvas, "bossReady")).booleanValue()) {
            Handset.tick(canvas, 1);
        }
        StringBuffer codes = new StringBuffer();
        ViewState[] bullets = PlayTest.slots(canvas, "enemyBullets");
        for (int t = 0; t < 80; t++) {
            Handset.tick(canvas, 1);
            player.hitPoints = 1000000;
            for (int i = 0; i < bullets.length; i++) {
                String code = " " + bullets[i].pattern;
                if (bullets[i].active && codes.toString().indexOf(code) < 0) {
                    codes.append(code);
                }
            }
        }
        // a hit on the boss's box with its last hit point
        int stage = Handset.num(canvas, "stage");
        int score = Handset.num(canvas, "score");
        boss.hitPoints = 1;
        canvas.handleHit(PlayTest.slots(canvas, "shotsA")[0], boss, false, true);
        // the explosion scene plays before the next title card
        assertTrue(boss.exploding && ((Boolean) Handset.get(canvas, "levelClear")).booleanValue());
        assertEquals(stage + 1, Handset.num(canvas, "stage"));
        assertEquals(score + points, Handset.num(canvas, "score"));
        for (int i = 0; i < 60 && Handset.num(canvas, "screenState") == 1; i++) {
            Handset.tick(canvas, 1);
        }
        assertEquals(0, Handset.num(canvas, "screenState"));
        return codes.toString();
    }

    @Test
    public void threeBossesThenThePassScreen() throws Exception {
        ShootGameCanvas canvas = Handset.play();
        assertTrue(fightBoss(canvas, 11, 1500).indexOf(" 110") >= 0);
        // the stage 2 title card, then its own map
        assertEquals(2, Handset.num(canvas, "stage"));
        Handset.tick(canvas, 1);
        canvas.keyPressed(Handset.SELECT);
        assertEquals(4, Handset.num(canvas, "screenState"));
        // the map fades in from the right
        Handset.tick(canvas, 1);
        assertEquals(Handset.colour("/res/map2.png"), Handset.pixel(canvas, 175, 100));
        Handset.tick(canvas, 20);
        assertEquals(1, Handset.num(canvas, "screenState"));
        assertTrue(fightBoss(canvas, 12, 2000).indexOf(" 130") >= 0);

        assertEquals(3, Handset.num(canvas, "stage"));
        Handset.tick(canvas, 1);
        canvas.keyPressed(Handset.SELECT);
        Handset.tick(canvas, 1);
        assertEquals(Handset.colour("/res/map3.png"), Handset.pixel(canvas, 175, 100));
        Handset.tick(canvas, 20);
        assertTrue(fightBoss(canvas, 13, 3000).indexOf(" 155") >= 0);

        // stage 3 won: the pass screen, and 6500 points ask for a name
        assertEquals(4, Handset.num(canvas, "stage"));
        ShootGameCanvas.NameEntryForm form = (ShootGameCanvas.NameEntryForm) Handset.waitShown(ShootGameCanvas.NameEntryForm.class);
        assertEquals(Handset.colour("/res/pass.png"), Handset.pixel(canvas, 175, 100));
        form.nameField.setString("Win");
        MIDletBridge.getMIDletAccess(NorvaRenMidlet.instance).getDisplayAccess().commandAction(form.saveCommand, form);
        Handset.waitShown(MenuCanvas.class);
        assertEquals("Win", canvas.scoreStore.getTopName());
        // back on the pass screen any key opens the menu again
        Handset.press(Handset.SOFT2);
        Handset.waitShown(ShootGameCanvas.class);
        Handset.stopThreads(canvas);
        Handset.press(Handset.SELECT);
        // a new game after the win spawns its enemies with stage 1's unit of hit points
        MenuTest.choose((MenuCanvas) Handset.waitShown(MenuCanvas.class), 1);
        Handset.waitState(canvas, -1);
        assertEquals(10, Handset.num(canvas, "hitPointUnit"));
    }
}
