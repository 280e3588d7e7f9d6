/*
 * Draws a full-screen menu on a fixed 176 by 204 pixel layout and turns key presses into selection
 * moves, listener callbacks or text scrolling. The screen field picks what paint draws and how
 * keyPressed reacts: 0 is the item list, 1 the wrapped text set up by showText. keyPressed updates
 * the selection and the visible window (firstVisible, lastVisible), and paint reads them to place
 * the list, the highlight bar and the scroll thumb. showText splits the body with wrapText into
 * the shared lines vector, which paint draws offset by scrollY. Choosing an item or going back is
 * reported to the listener, and goBack returns the display to the parent screen.
 */
package app.menu;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import lib.MenuListener;

/**
 * Full-screen menu with two screens: 0 shows the selectable item list, 1 shows scrollable wrapped
 * text set by showText.
 */
public class MenuCanvas extends Canvas {
    private MIDlet midlet;
    private Displayable parent;
    private MenuListener listener;
    private int width;
    private int height;
    private String[] items;
    private Font boldFont;
    private Font plainFont;
    private int selectedColor;
    private int itemColor;
    private int titleColor;
    private int barColor;
    private int backgroundColor;
    private int lightColor;
    private int accentColor;
    private int scrollColor;
    private final int activeState;
    private final int idleState;
    private int screen;
    private String title;
    private String body;
    private int selectedIndex;
    private int itemsY;
    /**
     * Row pitch of the list, the bold font height plus 2; it is also the line spacing on the text
     * screen.
     */
    private int lineHeight;
    /**
     * y of the first list row while firstVisible is 0.
     */
    private int listTop;
    private int visibleRows;
    /**
     * First and last item indices of the visible window; keyPressed moves both together so the
     * window keeps visibleRows rows, except when the UP wrap clamps firstVisible to 0.
     */
    private int firstVisible;
    private int lastVisible;
    private int offset;
    private int textY;
    private int textX;
    private int textTop;
    private int textWidth;
    private int textHeight;
    private String wordSeparator;
    private int fontHeight;
    private int sampleWidth;
    private int itemSpacing;
    private int topMargin;
    private int bottomMargin;
    private int leftMargin;
    Vector lines;
    int textPadding;
    /**
     * Baseline offset for the text screen; showText resets it to textTop and UP or DOWN moves it
     * by the plain font height plus 5.
     */
    int scrollY;

    /**
     * index must lie within items; the whole canvas is repainted to show the new text.
     */
    public void updateItem(int index, String value) {
        this.items[index] = value;
        this.repaint(0, 0, this.width, this.height);
    }

    public void paint(Graphics graphics) {
        graphics.setColor(this.backgroundColor);
        graphics.fillRect(0, 0, this.width, this.height);
        graphics.setColor(this.lightColor);
        graphics.setClip(0, 0, this.width, this.height);
        graphics.setFont(boldFont);
        graphics.setColor(this.titleColor);
        switch (this.screen) {
            case 0:
                // Overwrites the title, so the text screen relies on showText setting it again.
                this.title = "-=菜单=-";
                graphics.drawString(this.title, this.width / 2, 2, Graphics.HCENTER | Graphics.TOP);
                graphics.drawLine(5, this.lineHeight + 2, this.width - 5, this.lineHeight + 2);
                // Clips to the list area below the title rule so rows scrolled outside the window
                // are not drawn.
                graphics.setClip(0, this.lineHeight + 4, this.width, this.visibleRows * this.lineHeight + 10);
                // Shifts the list up by the hidden rows; for example firstVisible 2 with
                // lineHeight 16 puts item 0 at 28 - 32 = -4, outside the clip.
                this.itemsY = this.listTop - this.firstVisible * this.lineHeight;

                graphics.setColor(this.barColor);
                // The bar starts one pixel above the selected row's text.
                graphics.fillRect(0, this.itemsY - 1 + this.selectedIndex * this.lineHeight, this.width, this.lineHeight);
                int index = 0;
                // Every item is drawn; the clip set above hides those outside the window.
                while (index < this.items.length) {
                    if (index == this.selectedIndex) {
                        graphics.setColor(this.selectedColor);
                        graphics.setFont(this.boldFont);
                        graphics.drawString(new StringBuffer().append("* ").append(this.items[index]).append(" *").toString(), this.width / 2, this.itemsY + this.lineHeight * index, Graphics.HCENTER | Graphics.TOP);
                    } else {
                        graphics.setColor(this.itemColor);
                        graphics.setFont(this.plainFont);
                        graphics.drawString(this.items[index], this.width / 2, this.itemsY + this.lineHeight * index, Graphics.HCENTER | Graphics.TOP);
                    }
                    ++index;
                }
                graphics.setColor(this.accentColor);
                graphics.fillRect(this.width - 5, this.listTop, 5, this.visibleRows * this.lineHeight + 10);
                if (this.items.length > this.visibleRows) {
                    graphics.setColor(this.scrollColor);
                    // The track of visibleRows * lineHeight + 10 pixels is split into one slot per
                    // item with integer division before multiplying; a 170-pixel track and 12
                    // items give a 14-pixel thumb, placed 70 pixels down for item 5.
                    graphics.fillRect(this.width - 5 + 1, this.listTop + (this.visibleRows * this.lineHeight + 10) / this.items.length * this.selectedIndex, 3, (this.visibleRows * this.lineHeight + 10) / this.items.length);
                }
                // Restores the full clip so the labels at the bottom edge can be drawn.
                graphics.setClip(0, 0, this.width, this.height);
                graphics.setColor(this.titleColor);
                graphics.drawString("返回", 0, this.height, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawString("选择", this.width, this.height, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case 1:
                graphics.setColor(this.backgroundColor);
                graphics.fillRect(0, 0, this.width, this.height);
                graphics.setColor(this.titleColor);
                graphics.drawString(this.title, this.width / 2, this.textY, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("回菜单", 0, this.height, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawString("回游戏", this.width, this.height, Graphics.BOTTOM | Graphics.RIGHT);
                graphics.setColor(this.lightColor);
                // Only the text area shows; lines scrolled above textTop or below textTop +
                // textHeight are cut off.
                graphics.setClip(this.textX, this.textTop, this.textWidth, this.textHeight);
                index = 0;
                while (index < this.lines.size()) {
                    // Baselines start one line below scrollY, so after showText the first line
                    // sits at textTop + lineHeight; x is textPadding / 2, half the padding
                    // wrapText took off the width.
                    graphics.drawString((String)this.lines.elementAt(index), 0 + this.textPadding / 2, this.scrollY + this.lineHeight * (index + 1), Graphics.LEFT | Graphics.BASELINE);
                    ++index;
                }
                graphics.setClip(0, 0, this.width, this.height);
                break;
            default:
                break;
        }
    }


    public MenuCanvas(MIDlet midlet, Displayable parent, MenuListener listener, String[] items) {
        this.lines = new Vector();
        this.textPadding = 8;
        this.boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.selectedColor = 3394662;
        this.itemColor = 16777215;
        this.titleColor = 16776960;
        this.barColor = 474943;
        this.backgroundColor = 0;
        this.lightColor = 16777215;
        this.accentColor = 16776960;
        this.scrollColor = 6513962;
        this.activeState = 1;
        this.idleState = 0;
        this.screen = 0;
        this.wordSeparator = "_";
        this.fontHeight = this.plainFont.getHeight();
        this.sampleWidth = this.plainFont.stringWidth("aa");
        this.setFullScreenMode(true);
        // The layout uses these fixed sizes rather than getWidth or getHeight, and every position
        // below is derived from them.
        this.width = 176;
        this.height = 204;
        System.out.println(this.getHeight());
        this.selectedIndex = 0;
        this.itemsY = 20;
        this.lineHeight = this.boldFont.getHeight() + 2;
        this.listTop = 28;
        // Rows that fit between the title line and the bottom labels; with a 14-pixel bold font
        // lineHeight is 16 and (204 - 16 - 4 - 20) / 16 gives 10.
        this.visibleRows = (this.height - this.lineHeight - 4 - 20) / this.lineHeight;
        this.firstVisible = 0;
        this.lastVisible = this.firstVisible + this.visibleRows - 1;
        this.offset = 0;
        this.textY = 5;
        this.textX = 4;
        this.textTop = this.textY + 20;
        this.textWidth = this.width;
        // The text area is 204 - 28 - 20 = 156 pixels tall and starts at textTop, which is 25.
        this.textHeight = this.height - 28 - 20;
        this.midlet = midlet;
        this.parent = parent;
        this.listener = listener;
        this.items = items;
    }

    // splits the text into lines at "_" or where a line would exceed the given width
    public Vector wrapText(Font font, String txt, int length) {
        // Clears and refills the same vector that paint reads and returns it, so the caller's
        // result and this.lines are one object; empty text leaves it empty.
        this.lines.removeAllElements();
        int lineStart = 0;
        int charCount = 0;
        // Example: "ab_cd" with ample width adds "ab" when pos reaches the separator at 2,
        // restarts at 3, and adds "cd" at the last character, whose lineEnd includes it.
        for (int pos = 0; pos < txt.length(); pos++) {
            charCount++;
            if (pos >= txt.length() - 1 || txt.substring(pos, pos + 1).equals(this.wordSeparator) || font.substringWidth(txt, lineStart, charCount) > length) {
                int lineEnd;
                if (pos >= txt.length() - 1) {
                    lineEnd = pos + 1;
                } else {
                    // On a separator or an overflow the current character is left out of the
                    // finished line.
                    lineEnd = pos;
                }
                this.lines.addElement(txt.substring(lineStart, lineEnd));
                // A separator is skipped and charCount becomes 0; after an overflow the line
                // restarts at the character that did not fit, so charCount becomes 1 to count it.
                if (txt.substring(pos, pos + 1).equals(this.wordSeparator)) {
                    lineStart = pos + 1;
                } else {
                    lineStart = pos;
                }
                charCount = pos + 1 - lineStart;
            }
        }
        return this.lines;
    }

    /**
     * Every key press repaints the whole area.
     */
    protected void keyPressed(int key) {
        // getGameAction maps the key to UP, DOWN or FIRE for the navigation and selection checks.
        int action = this.getGameAction(key);
        switch (this.screen) {
            case 0:
                switch (action) {
                    case UP:
                        --this.selectedIndex;
                        // Moving up from the first item wraps to the last and moves the window to
                        // end there, clamped to 0 when the list is shorter than visibleRows.
                        if (this.selectedIndex < 0) {
                            this.selectedIndex = this.items.length - 1;
                            this.lastVisible = this.items.length - 1;
                            this.firstVisible = this.lastVisible - this.visibleRows + 1;
                            if (this.firstVisible < 0) {
                                this.firstVisible = 0;
                            }
                        } else if (this.selectedIndex < this.firstVisible) {
                            --this.firstVisible;
                            --this.lastVisible;
                        }
                        break;
                    case DOWN:
                        ++this.selectedIndex;
                        // Moving down past the last item wraps to the first and resets the window
                        // to the top.
                        if (this.selectedIndex >= this.items.length) {
                            this.selectedIndex = 0;
                            this.firstVisible = 0;
                            this.lastVisible = this.firstVisible + this.visibleRows - 1;
                        } else if (this.selectedIndex > this.lastVisible) {
                            ++this.firstVisible;
                            ++this.lastVisible;
                        }
                        break;
                    default:
                        break;
                }
                // Key code 22 or -22, or the FIRE action, reports the selected index and its item
                // text to the listener.
                if (key == 22 || key == -22 || action == FIRE) {
                    this.listener.menuAction(this.selectedIndex, this.items[this.selectedIndex]);
                }
                // Key code 21 or -21 leaves the menu through goBack.
                if (key == 21 || key == -21) {
                    this.goBack();
                }
                break;
            case 1:
                // On the text screen 22 or -22 also leaves the menu, while 21 or -21 only returns
                // to the list.
                if (key == 22 || key == -22) {
                    this.screen = 0;
                    this.goBack();
                } else if (key == 21 || key == -21) {
                    this.screen = 0;
                } else {
                    if (action == UP) {
                        // UP stops once scrollY is no longer below textTop, the start position set
                        // by showText, so the text cannot move down past where it began.
                        if (this.scrollY < this.textTop) {
                            this.scrollY += this.plainFont.getHeight() + 5;
                        }
                    }
                    if (action == DOWN) {
                        // DOWN stops once scrollY reaches -(lines - visibleRows) * lineHeight; for
                        // 15 lines, 10 rows and lineHeight 16 that limit is -80.
                        if (this.scrollY > -(this.lines.size() - this.visibleRows) * this.lineHeight) {
                            this.scrollY -= this.plainFont.getHeight() + 5;
                        }
                    }
                }
                break;
            default:
                break;
        }
        this.repaint(0, 0, this.width, this.height);
    }

    public void show() {
        Display.getDisplay(this.midlet).setCurrent(this);
    }

    /**
     * With no listener nothing happens, not even the switch to the parent; otherwise the listener
     * gets index -1 and a null item before the display changes.
     */
    public void goBack() {
        if (this.listener != null) {
            this.listener.menuAction(-1, null);
            Display.getDisplay(this.midlet).setCurrent(this.parent);
        }
    }

    /**
     * Wraps the body once here to textWidth - textPadding, which is 168 pixels, resets the scroll
     * to textTop and switches to screen 1.
     */
    public void showText(String title, String body) {
        this.title = title;
        this.body = body;
        this.scrollY = this.textTop;
        this.lines = this.wrapText(this.plainFont, this.body, this.textWidth - this.textPadding);
        this.screen = 1;
        this.repaint();
    }
}
