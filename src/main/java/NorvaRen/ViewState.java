package NorvaRen;

/**
 * Mutable state record. Every setter marks it active; reset and explode clear active and frame and
 * differ only in the exploding flag.
 */
public class ViewState {
    public int x, y, width, height, points;
    public int frame, tick, delay;
    public int pivotX, pivotY, scale;
    public int offset, index, count;
    public boolean active, exploding;
    public int kind;

    public ViewState() {
        reset();
    }

    public void reset() {
        active = false;
        exploding = false;
        frame = 0;
    }

    public void explode() {
        active = false;
        exploding = true;
        frame = 0;
    }

    public void setBounds(int x, int y, int width, int height, int points) {
        active = true;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.points = points;
        this.tick = 0;
    }

    /**
     * Same as the five-argument form except tick starts at offset instead of zero.
     */
    public void spawnInFormation(int x, int y, int width, int height, int points, int offset, boolean cancel) {
        active = true;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.points = points;
        this.tick = offset;
    }

    public void spawn(int x, int y, int width, int height, int points, int index) {
        active = true;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.points = points;
        this.tick = 0;
        this.index = index;
    }

    /**
     * Setters overwrite only the fields they name, so a reused object keeps earlier width, height
     * and other values.
     */
    public void setPosition(int x, int y) {
        active = true;
        this.x = x;
        this.y = y;
        this.tick = 0;
    }

    /**
     * The third argument goes to offset, not tick; tick still restarts at zero.
     */
    public void launch(int x, int y, int tick) {
        active = true;
        this.x = x;
        this.y = y;
        this.tick = 0;
        this.offset = tick;
    }

    /**
     * Arguments are stored as they come: frame into x, frameIndex into y, paintType into pivotX,
     * anchor into pivotY.
     */
    public void setPivot(int frame, int frameIndex, int paintType, int anchor, int scale) {
        active = true;
        this.x = frame;
        this.y = frameIndex;
        this.pivotX = paintType;
        this.pivotY = anchor;
        this.scale = scale;
        this.tick = 0;
    }
}
