/*
 * Builds an eight-tile sprite sheet whose tiles each carry a distinct colour number. It draws
 * frames onto a blank image and reads back one pixel and the clip, so each check shows which tile
 * was drawn and where. The sheet helper calls Handset.start before any image is made.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import NorvaRen.Handset;

/** The sprite sheets the game draws: frame layout, anchors and sequences. */
public class AnimatedSpriteTest {
    /** A 64x32 sheet of 16x16 tiles, tile n filled with colour n + 1. */
    static AnimatedSprite sheet() throws Exception {
        Handset.start();
        Image image = Image.createImage(64, 32);
        Graphics g = image.getGraphics();
        for (int n = 0; n < 8; n++) {
            g.setColor(n + 1);
            // Tile n sits at column n % 4 and row n / 4, so tile 5 lands at 16,16, the origin that
            // frameX[5] and frameY[5] are checked against.
            g.fillRect(n % 4 * 16, n / 4 * 16, 16, 16);
        }
        return AnimatedSprite.create(image, 0, 0, 64, 32, 16, 16);
    }

    /** Draws frame f anchored at 40, 40 and returns the colour number drawn there and the clip. */
    static String draw(AnimatedSprite sprite, int f, int anchor) {
        Image screen = Image.createImage(100, 100);
        Graphics g = screen.getGraphics();
        sprite.drawFrame(g, f, 40, 40, anchor);
        int[] rgb = new int[1];
        // Sampling 8 pixels inside the clip's top-left corner lands in the middle of a 16x16
        // frame, so the colour read is that frame's tile number plus one.
        screen.getRGB(rgb, 0, 1, g.getClipX() + 8, g.getClipY() + 8, 1, 1);
        return (rgb[0] & 0xffffff) + "@" + g.getClipX() + "," + g.getClipY() + "," + g.getClipWidth() + "," + g.getClipHeight();
    }

    @Test
    public void framesAreNumberedRowByRow() throws Exception {
        AnimatedSprite sprite = sheet();
        assertEquals(8, sprite.getFrameCount());
        assertEquals(16, sprite.frameX[5]);
        assertEquals(16, sprite.frameY[5]);
        assertEquals("6@40,40,16,16", draw(sprite, 5, 0));
        // Each row is x, y, width, height, tile width, tile height: 24 does not divide 64, 80 runs
        // past the 64-wide image, and x is negative; create must refuse every one with
        // IllegalArgumentException.
        int[][] bad = { { 0, 0, 64, 32, 24, 16 }, { 0, 0, 80, 32, 16, 16 }, { -16, 0, 64, 32, 16, 16 } };
        for (int i = 0; i < bad.length; i++) {
            try {
                AnimatedSprite.create(sprite.image, bad[i][0], bad[i][1], bad[i][2], bad[i][3], bad[i][4], bad[i][5]);
                fail("sheet " + i);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    @Test
    public void anchorsShiftTheFrameAndASequenceMapsTheIndex() throws Exception {
        AnimatedSprite sprite = sheet();
        // With centre anchors the 16x16 frame starts 8 left of and 8 above 40,40; RIGHT and BOTTOM
        // move it a full 16, to 24,24.
        assertEquals("1@32,32,16,16", draw(sprite, 0, Graphics.HCENTER | Graphics.VCENTER));
        assertEquals("1@24,24,16,16", draw(sprite, 0, Graphics.RIGHT | Graphics.BOTTOM));
        // When HCENTER and RIGHT are both set, x stays at the centred 32 while BOTTOM still gives
        // y 24.
        assertEquals("1@32,24,16,16", draw(sprite, 0, Graphics.HCENTER | Graphics.RIGHT | Graphics.BOTTOM));
        // Sequence index 0 now maps to tile 7, colour 8; in this two-entry sequence two steps
        // forward from index 0 wrap back to 0, and one step back wraps to 1.
        sprite.setSequence(new int[] { 7, 2 });
        assertEquals("8@40,40,16,16", draw(sprite, 0, 0));
        sprite.nextFrame();
        sprite.nextFrame();
        assertEquals(0, sprite.getCurrentIndex());
        sprite.previousFrame();
        assertEquals(1, sprite.getCurrentIndex());
    }
}
