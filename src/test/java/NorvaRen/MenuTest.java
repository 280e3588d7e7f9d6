/*
 * Tests the in-game menu that the left soft key opens: the restart item, then the ranking, contact
 * and help text screens, and the soft keys that leave them. Other tests share openMenu and choose.
 * choose presses down until the menu's selectedIndex equals the item, so the item must be one the
 * list can reach.
 */
package NorvaRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.util.Vector;

import org.junit.Test;

import app.menu.MenuCanvas;

/** Job 6: the in-game menu, its items and its text screens. */
public class MenuTest {
    static MenuCanvas openMenu() throws Exception {
        Handset.press(Handset.SOFT1);
        return (MenuCanvas) Handset.waitShown(MenuCanvas.class);
    }

    static void choose(MenuCanvas menu, int item) throws Exception {
        while (Handset.num(menu, "selectedIndex") != item) {
            Handset.press(Handset.DOWN);
        }
        Handset.press(Handset.SELECT);
    }

    @Test
    public void restartGoesBackToCharacterSelectWithThreeLives() throws Exception {
        ShootGameCanvas canvas = Handset.play();
        Handset.set(canvas, "lives", new Integer(1));
        Handset.set(canvas, "score", new Integer(45000));
        // With lives at 1, a score of 45000 pays one extra life on this tick, giving 2, so the
        // restart's reset back to three can be seen.
        Handset.tick(canvas, 1);
        assertEquals(2, Handset.num(canvas, "lives"));
        choose(openMenu(), 1);
        Handset.waitShown(ShootGameCanvas.class);
        assertEquals(-1, Handset.num(canvas, "screenState"));
        assertEquals(3, Handset.num(canvas, "lives"));
        assertEquals(0, Handset.num(canvas, "score"));
        assertEquals(1, Handset.num(canvas, "stage"));
        // the next game pays its first extra life at 30000 again
        canvas = Handset.play();
        // The restart also reset the extra-life step, so 30000 in a fresh game pays a life again
        // and lives go from 3 to 4.
        Handset.set(canvas, "score", new Integer(30000));
        Handset.tick(canvas, 1);
        assertEquals(4, Handset.num(canvas, "lives"));
    }

    @Test
    public void textScreensScrollAndLeaveToTheListOrTheGame() throws Exception {
        ShootGameCanvas canvas = Handset.play();
        MenuCanvas menu = openMenu();
        choose(menu, 2);
        // Item 2 opens text screen 1, the ranking, with one line for each of the five stored
        // scores.
        assertEquals(1, Handset.num(menu, "screen"));
        assertEquals("排行榜", Handset.get(menu, "title"));
        assertEquals(5, ((Vector) Handset.get(menu, "lines")).size());
        assertEquals("1: 老大100", ((Vector) Handset.get(menu, "lines")).elementAt(0));
        // The left soft key returns to the item list and keeps the menu on screen.
        Handset.press(Handset.SOFT1);
        assertEquals(0, Handset.num(menu, "screen"));
        assertSame(menu, Handset.current());

        choose(menu, 4);
        assertEquals("客服信息", Handset.get(menu, "title"));
        // The contact lines include an empty separator line, and they are compared through the
        // Vector's toString form.
        assertEquals("[客服电话:, 8000000000, , Email:, support@company.example]", Handset.get(menu, "lines").toString());
        Handset.press(Handset.SOFT1);

        choose(menu, 3);
        assertEquals("游戏帮助", Handset.get(menu, "title"));
        // the line breaks follow the desktop's fonts; joined, the lines are the text without its separators
        StringBuffer joined = new StringBuffer();
        Vector lines = (Vector) Handset.get(menu, "lines");
        for (int i = 0; i < lines.size(); i++) {
            joined.append(lines.elementAt(i));
        }
        assertEquals("游戏简介:威震天带领着邪恶的狂派入侵赛博特并将疯狂蔓延全宇宙，擎天柱带领着博派与威震天展开一场宇宙战争！"
                + "操作说明:游戏开始时左右键或数字键4,6 来切换机器人;方向键和数字2.4.6.8控制机器人的移动.", joined.toString());
        // down scrolls one step only where the text overflows the screen, up comes back and stops at the top
        int top = Handset.num(menu, "scrollY");
        // Starting from the top, one down and then two ups must end at the starting scroll whether
        // or not down moved it; the extra up checks that scrolling stops at the top.
        Handset.press(Handset.DOWN);
        Handset.press(Handset.UP);
        Handset.press(Handset.UP);
        assertEquals(top, Handset.num(menu, "scrollY"));
        // The right soft key leaves the text screen straight for the game, unlocks the menu and
        // puts the menu back on its list screen.
        Handset.press(Handset.SOFT2);
        assertSame(canvas, Handset.waitShown(ShootGameCanvas.class));
        assertFalse(canvas.menuLocked);
        assertEquals(0, Handset.num(menu, "screen"));
    }
}
