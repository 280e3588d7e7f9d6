package NorvaRen;

/**
 * Mutable state record. Every setter marks it active; reset and explode clear active and frame and
 * differ only in the exploding flag.
 */
public class ViewState {
    public int x, y, hitPoints, damage, points;
    public int frame, tick, delay;
    public int pattern, stepX, stepY;
    public int offset, countdown, count;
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

    public void spawn(int x, int y, int hitPoints, int damage, int points) {
        active = true;
        this.x = x;
        this.y = y;
        this.hitPoints = hitPoints;
        this.damage = damage;
        this.points = points;
        this.tick = 0;
    }

    /**
     * Same as the five-argument form except tick starts at offset instead of zero.
     */
    public void spawnInFormation(int x, int y, int hitPoints, int damage, int points, int offset, boolean cancel) {
        active = true;
        this.x = x;
        this.y = y;
        this.hitPoints = hitPoints;
        this.damage = damage;
        this.points = points;
        this.tick = offset;
    }

    public void spawn(int x, int y, int hitPoints, int damage, int points, int countdown) {
        active = true;
        this.x = x;
        this.y = y;
        this.hitPoints = hitPoints;
        this.damage = damage;
        this.points = points;
        this.tick = 0;
        this.countdown = countdown;
    }

    /**
     * Setters overwrite only the fields they name, so a reused object keeps earlier hit points,
     * damage and other values.
     */
    public void setPosition(int x, int y) {
        active = true;
        this.x = x;
        this.y = y;
        this.tick = 0;
    }

    public void launch(int x, int y, int offset) {
        active = true;
        this.x = x;
        this.y = y;
        this.tick = 0;
        this.offset = offset;
    }

    public void setMotion(int x, int y, int pattern, int stepX, int stepY) {
        active = true;
        this.x = x;
        this.y = y;
        this.pattern = pattern;
        this.stepX = stepX;
        this.stepY = stepY;
        this.tick = 0;
    }
}
