package NorvaRen;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 6: 退出游戏 ends the MIDlet. Alone in its JVM, since the emulator does not start it again. */
public class ExitTest {
    @Test
    public void exitItemEndsTheMidlet() throws Exception {
        Handset.play();
        NorvaRenMidlet midlet = NorvaRenMidlet.instance;
        assertNotNull(MIDletBridge.getMIDletContext(midlet));
        MenuTest.choose(MenuTest.openMenu(), 5);
        for (int i = 0; i < 40 && MIDletBridge.getMIDletContext(midlet) != null; i++) {
            Thread.sleep(50);
        }
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
