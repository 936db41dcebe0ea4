/*
 * Stand-in for the portal's sign-in service, which this project does not rebuild. It serves the
 * sign-in form and answers a sign-in with a profile made from what was sent, refusing an empty
 * name or password with 403. The wire format is the one unnamed.RegistrationForm describes.
 *
 * Run with the JDK alone: java stubs/PortalStub.java [port]   (port 8765 by default)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class PortalStub {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/form", exchange -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            writeAll(out, "text", "name", "Name");
            writeAll(out, "password", "password", "Password");
            writeAll(out, "choice", "level", "Level");
            out.writeByte(3);
            writeAll(out, "Beginner", "1", "Player", "2", "Expert", "3");
            writeAll(out, "fixed", "client", "tangram");
            reply(exchange, 200, bytes.toByteArray());
        });
        server.createContext("/login", exchange -> {
            Map<String, String> sent = new HashMap<>();
            DataInputStream in = new DataInputStream(exchange.getRequestBody());
            try {
                while (true) {
                    sent.put(in.readUTF(), in.readUTF());
                }
            } catch (EOFException end) {
            }
            String name = sent.getOrDefault("name", "");
            if (name.isEmpty() || sent.getOrDefault("password", "").isEmpty()) {
                reply(exchange, 403, "Name and password are required".getBytes("UTF-8"));
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            writeAll(out, name, "Newcomer", "1", sent.getOrDefault("level", "1"), sent.getOrDefault("appId", ""));
            out.write(("session:" + name + ":" + System.currentTimeMillis()).getBytes("UTF-8"));
            reply(exchange, 200, bytes.toByteArray());
        });
        server.start();
        System.out.println("Portal stand-in at http://localhost:" + port);
    }

    private static void writeAll(DataOutputStream out, String... values) throws IOException {
        for (String value : values) {
            out.writeUTF(value);
        }
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
