// Stand-in for the Herald web service (and the fallback webhook): a loopback receiver that checks the token and prints each JSON body it accepts.
package host;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class HeraldReceiver {
    private HeraldReceiver() {}

    /** Args: [PORT] [TOKEN_ENV] [--unavailable]; the token is the value of TOKEN_ENV (default AGES_HERALD_TOKEN). */
    public static void main(String[] args) throws IOException {
        int port = 8787;
        String env = "AGES_HERALD_TOKEN";
        boolean unavailable = false;
        for (String a : args) {
            if (a.equals("--unavailable")) unavailable = true;
            else if (a.matches("\\d+")) port = Integer.parseInt(a);
            else env = a;
        }
        start(port, System.getenv(env), unavailable);
        System.out.println("[herald] listening on 127.0.0.1:" + port);
    }

    /** POST /webhook takes webhook bodies without a token; every other path wants "Authorization: Bearer TOKEN". */
    public static HttpServer start(int port, String token, boolean unavailable) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean webhook = exchange.getRequestURI().getPath().startsWith("/webhook");
            boolean authorized = webhook || (token != null && ("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization")));
            int status = unavailable ? 503 : !authorized ? 401 : 200;
            if (status == 200) System.out.println((webhook ? "[webhook] " : "[herald] ") + body.replace('\n', ' '));
            else System.out.println("[herald] answered " + status);
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        http.start();
        return http;
    }
}
