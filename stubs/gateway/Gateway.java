// Stand-in for the operator's WAP gateway that ShootGameCanvas.fetchRemoteText asks for a text.
// A small HTTP server on 127.0.0.1 that answers GET /common/connect.jsp with a text made from the
// request it received. Run it with the JDK alone: java stubs/gateway/Gateway.java PORT
// and point the game's request at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class Gateway {
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/common/connect.jsp", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                String query = exchange.getRequestURI().getQuery();
                String gameId = query != null && query.startsWith("gameid=") ? query.substring(7) : "";
                String text = "gameid " + gameId + " via " + exchange.getRequestHeaders().getFirst("X-Online-Host") + "\n";
                byte[] body = text.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        System.out.println("gateway stand-in on 127.0.0.1:" + port);
    }
}
