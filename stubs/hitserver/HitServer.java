/*
 * Replacement for the usage-hit server that MyApplication.reportUrl names (that server cannot be
 * had): takes each POST from MyApplication.sendHit, undoes the app's encoding (Base64 with the
 * letters' case swapped) and prints the hit's JSON. Start: java stubs/hitserver/HitServer.java [port]
 */
package hitserver;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class HitServer {

    static String decode(String body) {
        StringBuilder swapped = new StringBuilder(body.length());
        for (char ch : body.toCharArray()) {
            swapped.append(Character.isUpperCase(ch) ? Character.toLowerCase(ch) : Character.toUpperCase(ch));
        }
        return new String(Base64.getMimeDecoder().decode(swapped.toString()), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                System.out.println("hit: " + decode(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            } catch (IllegalArgumentException e) {
                System.out.println("hit that does not decode: " + e.getMessage());
            }
            byte[] reply = "ok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        System.out.println("usage-hit server on http://localhost:" + port + "/hit");
    }
}
