/*
 * Builds a MenuCanvas over the started game canvas with items named item0, item1 and so on, and a
 * listener that appends each reported item number and text to heard. Tests drive it through
 * keyPressed, wrapText and showText, then read private fields such as selectedIndex, firstVisible,
 * screen and scrollY through Handset to check paging, wrapping and scrolling.
 */
package app.menu;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.Test;

import NorvaRen.Handset;
import NorvaRen.NorvaRenMidlet;
import lib.MenuListener;

/** The menu the game opens: wrapping, list paging and key handling. */
public class MenuCanvasTest {
    /**
     * Collects item:text pairs in call order; JUnit makes a new instance for each test method, so
     * it starts empty each time.
     */
    final StringBuffer heard = new StringBuffer();

    MenuCanvas menu(int count) throws Exception {
        Canvas game = Handset.start();
        String[] items = new String[count];
        for (int i = 0; i < count; i++) {
            items[i] = "item" + i;
        }
        return new MenuCanvas(NorvaRenMidlet.instance, game, new MenuListener() {
            public void menuAction(int item, String text) {
                heard.append(item).append(':').append(text).append(' ');
            }
        }, items);
    }

    @Test
    public void wrapsAtTheSeparatorAndAtTheWidth() throws Exception {
        MenuCanvas menu = menu(3);
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // An underscore breaks a line, so two underscores leave an empty line between, and an
        // empty string gives no lines at all.
        assertEquals("[ab, cd]", menu.wrapText(font, "ab_cd", 168).toString());
        assertEquals("[ab, , cd]", menu.wrapText(font, "ab__cd", 168).toString());
        assertEquals("[]", menu.wrapText(font, "", 168).toString());
        String line = "0123456789";
        // The width given is exactly one ten-digit run, so thirty digits split into three lines of
        // ten.
        String wrapped = menu.wrapText(font, line + line + line, font.stringWidth(line)).toString();
        assertEquals("[0123456789, 0123456789, 0123456789]", wrapped);
    }

    @Test
    public void theListPagesAndWrapsAround() throws Exception {
        MenuCanvas menu = menu(20);
        int rows = Handset.num(menu, "visibleRows");
        // Pressing down visibleRows times moves the selection one past the first page, scrolling
        // the window by one.
        for (int i = 0; i < rows; i++) {
            menu.keyPressed(Handset.DOWN);
        }
        assertEquals(rows, Handset.num(menu, "selectedIndex"));
        assertEquals(1, Handset.num(menu, "firstVisible"));
        // rows + 1 presses up: rows of them reach item 0 and the last one wraps.
        for (int i = 0; i <= rows; i++) {
            menu.keyPressed(Handset.UP);
        }
        // up from the first item goes to the last and shows the final page
        assertEquals(19, Handset.num(menu, "selectedIndex"));
        assertEquals(20 - rows, Handset.num(menu, "firstVisible"));
        // Down from the last item wraps to 0 and resets the window to the top.
        menu.keyPressed(Handset.DOWN);
        assertEquals(0, Handset.num(menu, "selectedIndex"));
        assertEquals(0, Handset.num(menu, "firstVisible"));
    }

    @Test
    public void keysSelectGoBackAndScrollTheText() throws Exception {
        MenuCanvas menu = menu(6);
        menu.keyPressed(Handset.DOWN);
        menu.keyPressed(Handset.SELECT);
        menu.keyPressed(Handset.SOFT2);
        menu.keyPressed(Handset.SOFT1);
        // DOWN then SELECT reports item 1, SOFT2 reports it again, and SOFT1 reports -1 with no
        // text.
        assertEquals("1:item1 1:item1 -1:null ", heard.toString());

        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 30; i++) {
            text.append("line").append(i).append('_');
        }
        // Thirty underscore-separated lines give the text screen, screen 1, something to scroll.
        menu.showText("title", text.toString());
        assertEquals(1, Handset.num(menu, "screen"));
        int top = Handset.num(menu, "scrollY");
        menu.keyPressed(Handset.UP);
        // At the top UP leaves scrollY unchanged; scrolling down makes scrollY more negative.
        assertEquals(top, Handset.num(menu, "scrollY"));
        for (int i = 0; i < 100; i++) {
            menu.keyPressed(Handset.DOWN);
        }
        int bottom = Handset.num(menu, "scrollY");
        // down stops once the last lines are in view
        assertEquals(true, bottom < top && bottom > -(30 - Handset.num(menu, "visibleRows") + 2) * Handset.num(menu, "lineHeight"));
        menu.keyPressed(Handset.UP);
        assertEquals(true, Handset.num(menu, "scrollY") > bottom);
        // SOFT1 and SOFT2 each leave the text screen for the list, and between them add one more
        // -1 report to heard.
        menu.keyPressed(Handset.SOFT1);
        assertEquals(0, Handset.num(menu, "screen"));
        menu.showText("title", "x");
        menu.keyPressed(Handset.SOFT2);
        assertEquals(0, Handset.num(menu, "screen"));
        assertEquals("1:item1 1:item1 -1:null -1:null ", heard.toString());
    }
}
