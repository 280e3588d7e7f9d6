/*
 * Plays stage 1 with both game threads stopped, so each offscreen paint is one tick and the state
 * is read or set by reflection. player keeps the figure alive with huge hit points, and slots
 * fetches an object-slot array by field name. The tests cover scrolling, moving 8 pixels a tick,
 * shots moving 10 a tick, the enemy waves up to tick 701, hits and scoring, the carrier's bonus
 * and weapon pickups, the volley's working references, extra lives and the digit keys.
 */
package NorvaRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 3: a stage plays: moving, firing, the enemies, hits, bonus items and extra lives. */
public class PlayTest {
    static ViewState player(ShootGameCanvas canvas) throws Exception {
        ViewState player = (ViewState) Handset.get(canvas, "player");
        // enough hit points that no enemy ends the run
        player.hitPoints = 1000000;
        return player;
    }

    static ViewState[] slots(ShootGameCanvas canvas, String name) throws Exception {
        return (ViewState[]) Handset.get(canvas, name);
    }

    @Test
    public void stageOnePlays() throws Exception {
        ShootGameCanvas canvas = Handset.play();
        ViewState player = player(canvas);
        // The background scrolls on every tick, so a single tick must change scrollX.
        int scrollX = Handset.num(canvas, "scrollX");
        Handset.tick(canvas, 1);
        assertTrue(Handset.num(canvas, "scrollX") != scrollX);

        int x = player.x;
        // The key is held for two ticks and then released: 2 × 8 gives 16 pixels, and the tick
        // after the release adds nothing.
        canvas.keyPressed(Handset.RIGHT);
        Handset.tick(canvas, 2);
        canvas.keyReleased(Handset.RIGHT);
        Handset.tick(canvas, 1);
        assertEquals(x + 16, player.x);

        // fireShots is called by reflection; the first shot starts at the player's x, and the next
        // tick moves it 10 to the right.
        Handset.call(canvas, "fireShots");
        ViewState shot = slots(canvas, "shotsA")[0];
        assertTrue(shot.active);
        assertEquals(player.x, shot.x);
        Handset.tick(canvas, 1);
        assertEquals(player.x + 10, shot.x);

        boolean swoopers = false, rowOfFive = false, rowOfThree = false, enemyFire = false;
        ViewState[] enemies = slots(canvas, "enemies");
        ViewState[] enemyShots = slots(canvas, "enemyBullets");
        // Runs until tick 701 so that both carrier waves have come, and tops up the hit points
        // each tick so that the player survives every hit.
        while (Handset.num(canvas, "elapsedTicks") < 701) {
            Handset.tick(canvas, 1);
            player.hitPoints = 1000000;
            for (int i = 0; i < 3; i++) {
                // Only the first three enemy slots are checked for patterns 0 and 2.
                swoopers |= enemies[i].active && (enemies[i].pattern == 0 || enemies[i].pattern == 2);
            }
            for (int i = 0; i < enemyShots.length; i++) {
                enemyFire |= enemyShots[i].active;
            }
            rowOfFive |= ((Boolean) Handset.get(canvas, "row5Active")).booleanValue();
            rowOfThree |= ((Boolean) Handset.get(canvas, "row3Active")).booleanValue();
            // The check runs at 351 and 701, right after the carrier ticks, when slot 0 must hold
            // an active pattern 1 enemy.
            if (Handset.num(canvas, "elapsedTicks") == 351 || Handset.num(canvas, "elapsedTicks") == 701) {
                // the carriers come on ticks 350 and 700
                assertTrue(enemies[0].active);
                assertEquals(1, enemies[0].pattern);
            }
        }
        assertTrue(swoopers && rowOfFive && rowOfThree && enemyFire);
        // No life may be lost over the whole run.
        assertEquals(3, Handset.num(canvas, "lives"));
    }

    @Test
    public void aHitExplodesTheEnemyAndScores() throws Exception {
        ShootGameCanvas canvas = Handset.play();
        player(canvas);
        ViewState enemy = slots(canvas, "enemyRow5")[0];
        enemy.spawnInFormation(120, 100, 1, 10, 100, 0, true);
        // The row of five is flagged active together with its first slot, so that the tick handles
        // that row.
        Handset.set(canvas, "row5Active", Boolean.TRUE);
        ViewState shot = slots(canvas, "shotsA")[0];
        shot.setPosition(100, 100);
        int score = Handset.num(canvas, "score");
        Handset.tick(canvas, 1);
        assertTrue(enemy.exploding);
        assertFalse(shot.active);
        // The score rises by 100, the fifth argument given to spawnInFormation.
        assertEquals(score + 100, Handset.num(canvas, "score"));
    }

    /**
     * Drops an item of the given kind onto the player, with bonusCounter zeroed and pattern 0, and
     * runs one tick; the item must be inactive afterwards, so it was collected.
     */
    static void pickUp(ShootGameCanvas canvas, int kind) throws Exception {
        ViewState player = player(canvas);
        ViewState item = (ViewState) Handset.get(canvas, "bonusItem");
        item.setPosition(player.x, player.y);
        item.kind = kind;
        item.pattern = 0;
        Handset.set(canvas, "bonusCounter", new Integer(0));
        Handset.tick(canvas, 1);
        assertFalse(item.active);
    }

    @Test
    public void aDestroyedCarrierDropsItsBonusAndPickupsSwitchOrRaiseTheWeapon() throws Exception {
        ShootGameCanvas canvas = Handset.play();
        ViewState player = player(canvas);
        ViewState carrier = slots(canvas, "enemies")[0];
        // The enemy is made a carrier with kind 2 and pattern 1; handleHit destroys it directly,
        // and the bonus it drops takes the carrier's kind.
        carrier.spawn(120, 60, 1, 10, 500, 2);
        carrier.kind = 2;
        carrier.pattern = 1;
        canvas.handleHit(slots(canvas, "shotsA")[0], carrier, true, false);
        ViewState item = (ViewState) Handset.get(canvas, "bonusItem");
        assertTrue(carrier.exploding && item.active);
        assertEquals(2, item.kind);

        // the spread gun starts at level 2: its volley is three bullets
        assertEquals(1, Handset.num(canvas, "weaponType"));
        assertEquals(2, Handset.num(canvas, "weaponLevel"));
        // A kind 1 pickup at spread level 2 raises the level to 3 with fire delay 300; at level 3
        // a second kind 1 pickup adds 3000 points instead.
        pickUp(canvas, 1);
        assertEquals(3, Handset.num(canvas, "weaponLevel"));
        assertEquals(300, Handset.num(canvas, "fireDelay"));
        int score = Handset.num(canvas, "score");
        pickUp(canvas, 1);
        assertEquals(3, Handset.num(canvas, "weaponLevel"));
        assertEquals(score + 3000, Handset.num(canvas, "score"));

        // the laser keeps the level; its contact damage follows it
        pickUp(canvas, 2);
        assertEquals(2, Handset.num(canvas, "weaponType"));
        assertEquals(3, Handset.num(canvas, "weaponLevel"));
        assertEquals(60, player.damage);
        assertEquals(100, Handset.num(canvas, "fireDelay"));
        // Kind 1 taken while the laser is on switches back to the spread gun rather than raising
        // the level, and contact damage drops back to 10.
        pickUp(canvas, 1);
        assertEquals(1, Handset.num(canvas, "weaponType"));
        assertEquals(10, player.damage);

        // a level 3 spread volley fills the fourth bullet too; the laser fires one shot only
        ViewState[][] volley = { slots(canvas, "shotsA"), slots(canvas, "shotsB"), slots(canvas, "shotsC"), slots(canvas, "shotsD") };
        // All 20 slots of each of the four shot arrays are cleared, so the spread volley lands in
        // index 0 of each array.
        for (int v = 0; v < 4; v++) {
            for (int i = 0; i < 20; i++) {
                volley[v][i].reset();
            }
        }
        Handset.call(canvas, "fireShots");
        assertTrue(volley[0][0].active && volley[1][0].active && volley[2][0].active && volley[3][0].active);
        // Only weaponType changes for the laser shot, so the next free index, 1, shows whether
        // arrays B and D were used.
        Handset.set(canvas, "weaponType", new Integer(2));
        Handset.call(canvas, "fireShots");
        assertTrue(volley[0][1].active && !volley[1][1].active && !volley[3][1].active);
    }

    @Test
    public void aVolleyLeavesThePaintLoopsObjectsAlone() throws Exception {
        ShootGameCanvas canvas = Handset.play();
        Handset.set(canvas, "weaponLevel", new Integer(3));
        // the game thread fires while the paint thread is inside a loop over these
        String[] loop = { "shot", "other", "bulletB", "bulletC", "bulletD", "bulletF" };
        // The same object is put in every working field, so any reassignment inside fireShots
        // shows up as a changed reference.
        ViewState moving = new ViewState();
        for (int i = 0; i < loop.length; i++) {
            Handset.set(canvas, loop[i], moving);
        }
        Handset.call(canvas, "fireShots");
        // At level 3 the volley fills array D as well as array A.
        assertTrue(slots(canvas, "shotsA")[0].active && slots(canvas, "shotsD")[0].active);
        for (int i = 0; i < loop.length; i++) {
            assertSame(loop[i], moving, Handset.get(canvas, loop[i]));
        }
    }

    @Test
    public void anExtraLifeEach30000Points() throws Exception {
        ShootGameCanvas canvas = Handset.play();
        player(canvas);
        Handset.set(canvas, "score", new Integer(29990));
        // 29990 is below the first step of 30000, so lives stay at 3.
        Handset.tick(canvas, 1);
        assertEquals(3, Handset.num(canvas, "lives"));
        Handset.set(canvas, "score", new Integer(30000));
        Handset.tick(canvas, 1);
        assertEquals(4, Handset.num(canvas, "lives"));
        // A second tick at the same score pays nothing more, because the next step is now 60000.
        Handset.tick(canvas, 1);
        assertEquals(4, Handset.num(canvas, "lives"));
        // a jump over several steps pays one life a tick, up to nine
        Handset.set(canvas, "score", new Integer(210000));
        // From 4 lives, four ticks pay the steps at 60000, 90000, 120000 and 150000, which gives
        // 8; four more ticks would reach 12, but lives stop at 9.
        Handset.tick(canvas, 4);
        assertEquals(8, Handset.num(canvas, "lives"));
        Handset.tick(canvas, 4);
        assertEquals(9, Handset.num(canvas, "lives"));
    }

    @Test
    public void digitsMoveTheFigureLikeTheArrows() throws Exception {
        ShootGameCanvas canvas = Handset.play();
        ViewState player = player(canvas);
        // Each row gives a key and the expected dx and dy: 8 and 2 move down and up, 6 and 4 move
        // right and left, 8 pixels for each tick the key is held, as the arrows do.
        int[][] moves = { { Canvas.KEY_NUM8, 0, 8 }, { Canvas.KEY_NUM2, 0, -8 }, { Canvas.KEY_NUM6, 8, 0 },
                { Canvas.KEY_NUM4, -8, 0 }, { Handset.DOWN, 0, 8 }, { Handset.UP, 0, -8 }, { Handset.LEFT, -8, 0 } };
        for (int m = 0; m < moves.length; m++) {
            int x = player.x, y = player.y;
            canvas.keyPressed(moves[m][0]);
            // The key is released only after the tick, so exactly one tick of movement is
            // measured.
            Handset.tick(canvas, 1);
            canvas.keyReleased(moves[m][0]);
            assertEquals(x + moves[m][1], player.x);
            assertEquals(y + moves[m][2], player.y);
        }
    }
}
