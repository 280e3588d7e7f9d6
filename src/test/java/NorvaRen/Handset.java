package NorvaRen;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts NorvaRenMidlet once per JVM in the headless emulator with the handset device, and drives
 * its canvas: keys, single game ticks and reflective reads of its state.
 */
public class Handset {
    public static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, SELECT = -20, SOFT1 = -21, SOFT2 = -22;

    public static ShootGameCanvas start() throws Exception {
        if (NorvaRenMidlet.instance == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "-d",
                    "org/microemu/device/default/handset.xml", "NorvaRen.NorvaRenMidlet"});
        }
        for (int i = 0; i < 100 && current() == null; i++) {
            Thread.sleep(50);
        }
        return (ShootGameCanvas) get(NorvaRenMidlet.instance, "mainScreen");
    }

    /**
     * Brings the game to character select: from the loading picture on the first call, by the
     * menu's restart item after that.
     */
    public static ShootGameCanvas select() throws Exception {
        final ShootGameCanvas canvas = start();
        if (num(canvas, "screenState") < -2) {
            set(canvas, "loadingTick", new Integer(90));
            waitState(canvas, -2);
            press(SELECT);
        } else {
            // on the event thread, as the menu's own key press does
            Display.getDisplay(NorvaRenMidlet.instance).callSerially(new Runnable() {
                public void run() {
                    canvas.menuAction(1, "");
                }
            });
        }
        waitState(canvas, -1);
        return canvas;
    }

    /** Brings a new game to play on stage 1, with the figure last highlighted, both threads stopped and no repaint pending. */
    public static ShootGameCanvas play() throws Exception {
        ShootGameCanvas canvas = select();
        press(SELECT);
        waitState(canvas, 0);
        stopThreads(canvas);
        canvas.keyPressed(SELECT);
        // the repaints the threads and the key asked for run now, not between the test's own ticks
        canvas.serviceRepaints();
        for (int i = 0; i < 40 && (num(canvas, "screenState") != 1 || !((Boolean) get(canvas, "entered")).booleanValue()); i++) {
            tick(canvas, 1);
        }
        return canvas;
    }

    public static void waitState(ShootGameCanvas canvas, int state) throws Exception {
        for (int i = 0; i < 200 && num(canvas, "screenState") != state; i++) {
            Thread.sleep(50);
        }
        if (num(canvas, "screenState") != state) {
            throw new AssertionError("screen state " + num(canvas, "screenState"));
        }
    }

    public static Object call(Object target, String name) throws Exception {
        java.lang.reflect.Method m = target.getClass().getDeclaredMethod(name, new Class[0]);
        m.setAccessible(true);
        return m.invoke(target, new Object[0]);
    }

    public static Displayable current() {
        return Display.getDisplay(NorvaRenMidlet.instance).getCurrent();
    }

    /**
     * A key as the handset sends it: through the emulator's event thread to the current screen. The
     * display is taken once, since the press may end the MIDlet before its release is sent.
     */
    public static void press(int key) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess(NorvaRenMidlet.instance).getDisplayAccess();
        display.keyPressed(key);
        display.keyReleased(key);
        Thread.sleep(300);
    }

    /** Waits until the screen shown is of the given class, or fails after about 5 s. */
    public static Displayable waitShown(Class type) throws Exception {
        for (int i = 0; i < 100 && !type.isInstance(current()); i++) {
            Thread.sleep(50);
        }
        if (!type.isInstance(current())) {
            throw new AssertionError("shown: " + current());
        }
        return current();
    }

    /** Stops both game threads the way game over does; the test then runs the ticks itself. */
    public static void stopThreads(ShootGameCanvas canvas) throws Exception {
        Thread ui = canvas.uiThread;
        Thread game = canvas.gameThread;
        canvas.uiThread = null;
        canvas.gameThread = null;
        if (ui != null) {
            ui.join(3000);
        }
        if (game != null) {
            game.join(3000);
        }
    }

    /** Runs n game ticks: each paint in play is one tick. */
    public static void tick(ShootGameCanvas canvas, int n) {
        Image screen = Image.createImage(176, 220);
        for (int i = 0; i < n; i++) {
            canvas.paint(screen.getGraphics());
        }
    }

    /** The colour at x, y of the canvas painted offscreen (a paint in play is also a tick). */
    public static int pixel(ShootGameCanvas canvas, int x, int y) {
        Image screen = Image.createImage(176, 220);
        canvas.paint(screen.getGraphics());
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /** The flat colour of a placeholder picture. */
    public static int colour(String picture) throws Exception {
        int[] rgb = new int[1];
        Image.createImage(picture).getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0] & 0xffffff;
    }

    public static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target);
    }

    public static int num(Object target, String name) throws Exception {
        return field(target, name).getInt(target);
    }

    public static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target, value);
    }

    private static Field field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
