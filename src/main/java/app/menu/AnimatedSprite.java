/*
 * Cuts a rectangular region of one image into equal tiles and draws one tile at a time by clipping
 * to the tile and offsetting the whole image. create checks the region and precomputes each tile's
 * source corner in row-major order. The current index steps through those frames directly, or
 * through an optional sequence array that maps indices to frames.
 */
package app.menu;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite {
    public Image image;
    public int frameWidth, frameHeight;
    public int currentIndex, sequenceLength;
    public int[] sequence;
    protected int[] frameX, frameY;
    private static final int ANCHOR = Graphics.TOP | Graphics.LEFT;

    private AnimatedSprite() {
    }

    public static AnimatedSprite create(Image img, int sx, int sy, int sw, int sh, int tw, int th) {
        int iw = img.getWidth();
        int ih = img.getHeight();

        // Rejects a region outside the image or one not evenly split by the tile size; a 64x32
        // region with 16x16 tiles gives 4 columns, 2 rows, 8 frames.
        if (sx < 0 || sy < 0 || sw <= 0 || sh <= 0 || sx + sw > iw || sy + sh > ih
                || tw <= 0 || th <= 0 || sw % tw != 0 || sh % th != 0) {
            throw new IllegalArgumentException();
        }

        AnimatedSprite spr = new AnimatedSprite();
        spr.image = img;
        spr.frameWidth = tw;
        spr.frameHeight = th;

        int cols = sw / tw;
        int rows = sh / th;
        int count = cols * rows;

        spr.frameX = new int[count];
        spr.frameY = new int[count];

        for (int i = rows; --i >= 0; ) {
            for (int j = cols; --j >= 0; ) {
                // Frame i*cols+j is the tile at column j, row i: with 4 columns, frame 6 is at
                // (sx+32, sy+16).
                spr.frameX[i * cols + j] = sx + tw * j;
                spr.frameY[i * cols + j] = sy + th * i;
            }
        }

        spr.sequenceLength = count;
        return spr;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getSequenceLength() {
        return sequenceLength;
    }

    public int getFrameCount() {
        return frameX.length;
    }

    public void nextFrame() {
        currentIndex++;
        if (currentIndex >= sequenceLength) currentIndex = 0;
    }

    public void previousFrame() {
        currentIndex--;
        if (currentIndex < 0) currentIndex = sequenceLength - 1;
    }

    public void setCurrentIndex(int index) {
        this.currentIndex = index;
    }

    /**
     * The sequence length replaces the frame count as the wrap limit for nextFrame and
     * previousFrame, and each entry must be a valid frame number.
     */
    public void setSequence(int[] seq) {
        this.sequenceLength = seq.length;
        this.sequence = seq;
    }

    public void draw(Graphics g, int x, int y, int t) {
        drawFrame(g, currentIndex, x, y, t);
    }

    public void drawFrame(Graphics g, int f, int x, int y, int t) {
        // Anchor bits move x and y to the top-left corner; any anchor without HCENTER/RIGHT or
        // VCENTER/BOTTOM is drawn as top-left.
        if ((t & Graphics.HCENTER) != 0) x -= frameWidth / 2;
        else if ((t & Graphics.RIGHT) != 0) x -= frameWidth;
        if ((t & Graphics.VCENTER) != 0) y -= frameHeight / 2;
        else if ((t & Graphics.BOTTOM) != 0) y -= frameHeight;

        if (sequence != null) {
            f = sequence[f];
        }
        g.setClip(x, y, frameWidth, frameHeight);
        // Drawing the full image shifted back by the frame's source corner, under a one-frame
        // clip, leaves only that tile visible at (x, y).
        g.drawImage(image, x - frameX[f], y - frameY[f], ANCHOR);
    }
}
