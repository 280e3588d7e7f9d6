/*
 * Entry MIDlet whose constructor stores itself in the static instance, caches the Display and
 * makes a new ShootGameCanvas current; its lifecycle callbacks do nothing.
 */
package NorvaRen;

import app.menu.LoadingCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class NorvaRenMidlet extends MIDlet {


    private ShootGameCanvas mainScreen;
    public LoadingCanvas loadingScreen;


    public Display display;

    private volatile Thread thread = null;


    public static NorvaRenMidlet instance;

    public NorvaRenMidlet() {
        //设置类的静态变量
        instance = this;
        //获取当前设备屏幕信息
        display = Display.getDisplay(this);
        //进入游戏界面
        mainScreen = new ShootGameCanvas(this);
        Display.getDisplay(this).setCurrent(mainScreen);
    }


    @Override
    public void startApp() {
    }

    @Override
    public void pauseApp() {
    }

    @Override
    public void destroyApp(boolean unconditional) {
    }

    /**
     * Works only after construction has set instance; it notifies the platform, then clears that
     * reference.
     */
    public static void exit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
