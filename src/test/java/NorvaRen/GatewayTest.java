/*
 * Checks fetchRemoteText in two ways. In the first, a gateway process is started on a free port
 * and its reply text is expected verbatim. In the second, the proxy points at a port nothing
 * listens on, and the busy text comes back instead.
 */
package NorvaRen;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import org.junit.Test;

/**
 * Job 8: fetchRemoteText gets its text from the gateway stand-in (stubs/gateway) on this machine;
 * the JVM's proxy setting points the request there, so the gateway's own address is never reached.
 */
public class GatewayTest {
    /**
     * Binding to port 0 lets the system pick an unused port; the socket is closed again so that
     * the gateway can take the port, or so that it is left unanswered.
     */
    static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    static void proxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(port));
    }

    @Test
    public void theTextComesFromTheGateway() throws Exception {
        int port = freePort();
        Process gateway = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/gateway/Gateway.java", Integer.toString(port)).redirectErrorStream(true).start();
        try {
            // Waits for the gateway's first line of output before any request is sent, so the
            // request does not race the process start-up.
            new BufferedReader(new InputStreamReader(gateway.getInputStream())).readLine();
            ShootGameCanvas canvas = Handset.start();
            proxy(port);
            assertEquals("gameid GAME_ID via wap.game.example\n", canvas.fetchRemoteText());
        } finally {
            gateway.destroy();
        }
    }

    @Test
    public void noAnswerGivesTheBusyText() throws Exception {
        ShootGameCanvas canvas = Handset.start();
        proxy(freePort());
        assertEquals("网络忙，请稍候再试!", canvas.fetchRemoteText());
    }
}
