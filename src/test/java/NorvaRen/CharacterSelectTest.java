/*
 * Drives the character select through the emulator's key events, once with the arrow keys and once
 * with digits 4, 6 and 5. It checks which figure is highlighted, that confirming gives the title
 * card on stage 1 with three lives, and that the card paints the chosen figure's picture.
 */
package NorvaRen;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 2: a figure is chosen on the character select, and the stage 1 title card follows. */
public class CharacterSelectTest {
    @Test
    public void arrowsMoveTheHighlightAndSelectConfirms() throws Exception {
        ShootGameCanvas canvas = Handset.select();
        Handset.press(Handset.RIGHT);
        assertEquals(1, Handset.num(canvas, "selectedFigure"));
        Handset.press(Handset.LEFT);
        assertEquals(0, Handset.num(canvas, "selectedFigure"));
        Handset.press(Handset.SELECT);
        assertEquals(0, Handset.num(canvas, "screenState"));
        assertEquals(0, Handset.num(canvas, "characterIndex"));
        assertEquals(1, Handset.num(canvas, "stage"));
        assertEquals(3, Handset.num(canvas, "lives"));
        // the title card shows the figure chosen
        Handset.stopThreads(canvas);
        // The point 45, 95 falls inside the figure's picture on the title card, and each
        // placeholder picture is one flat colour, so this one pixel tells which figure was drawn.
        assertEquals(Handset.colour("/res/woman.png"), Handset.pixel(canvas, 45, 95));
    }

    @Test
    public void digitsFourAndSixMoveTheHighlightAndFiveConfirms() throws Exception {
        ShootGameCanvas canvas = Handset.select();
        Handset.press(Canvas.KEY_NUM6);
        assertEquals(1, Handset.num(canvas, "selectedFigure"));
        Handset.press(Canvas.KEY_NUM4);
        assertEquals(0, Handset.num(canvas, "selectedFigure"));
        Handset.press(Canvas.KEY_NUM6);
        // Six first moved the highlight to index 1, so five confirms the second figure and
        // characterIndex becomes 1.
        Handset.press(Canvas.KEY_NUM5);
        assertEquals(0, Handset.num(canvas, "screenState"));
        assertEquals(1, Handset.num(canvas, "characterIndex"));
        Handset.stopThreads(canvas);
        assertEquals(Handset.colour("/res/man.png"), Handset.pixel(canvas, 45, 95));
    }
}
