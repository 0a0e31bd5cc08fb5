/*
 * Stand-in for the program's own server, which cannot be had: answers the client's POSTs on /s/ in
 * the framing of unnamed.Connection, serving the resource sets in its data folder.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;

public final class Server {
    private final HttpServer http;
    private final Path data;

    public Server(int port, Path data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/s/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        Server s = new Server(args.length > 0 ? Integer.parseInt(args[0]) : 18080,
                Paths.get(args.length > 1 ? args[1] : "stubs/server/data"));
        s.start();
        System.out.println("server on http://127.0.0.1:" + s.port() + "/s/");
    }

    public void start() { http.start(); }

    public void stop() { http.stop(0); }

    public int port() { return http.getAddress().getPort(); }

    private void handle(HttpExchange ex) throws IOException {
        DataInputStream in = new DataInputStream(ex.getRequestBody());
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(reply);
        try {
            byte type = in.readByte();
            if (type != 11) throw new IOException("unknown request type " + type);
            handshake(in, out);
        } catch (IOException e) {
            reply.reset();
            frame(out, -3, o -> o.writeUTF(String.valueOf(e.getMessage())));
        }
        ex.sendResponseHeaders(200, reply.size());
        ex.getResponseBody().write(reply.toByteArray());
        ex.close();
    }

    interface Body { void write(DataOutputStream out) throws IOException; }

    private static void frame(DataOutputStream out, int type, Body body) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        body.write(new DataOutputStream(b));
        out.writeByte(type);
        out.writeInt(b.size());
        b.writeTo(out);
    }

    /** Type 11: reply 15 lists the sets whose version differs from the client's, then one 16 a file. */
    private void handshake(DataInputStream in, DataOutputStream out) throws IOException {
        byte version = in.readByte();
        in.readUTF();
        String locale = in.readUTF();
        in.readUTF();
        in.readUTF();
        in.readInt();
        Map<String, Path> changed = new LinkedHashMap<>();
        Map<String, String> versions = new HashMap<>();
        for (int n = in.readShort(), i = 0; i < n; i++) {
            String name = in.readUTF(), has = in.readUTF();
            if (version == 2) in.readShort();
            Path dir = data.resolve("sets").resolve(locale).resolve(name);
            if (!Files.isDirectory(dir)) dir = data.resolve("sets").resolve(name);
            Path ver = dir.resolveSibling(name + ".ver");
            if (!Files.isDirectory(dir) || !Files.exists(ver)) continue;
            String v = new String(Files.readAllBytes(ver), "UTF-8").trim();
            if (!v.equals(has)) {
                changed.put(name, dir);
                versions.put(name, v);
            }
        }
        Map<String, List<Path>> files = new HashMap<>();
        for (Map.Entry<String, Path> e : changed.entrySet()) {
            try (Stream<Path> s = Files.walk(e.getValue())) {
                // Tables (*.bin) go first: the client reads the sound table before the sounds.
                files.put(e.getKey(), s.filter(Files::isRegularFile).sorted(Comparator
                        .comparing((Path p) -> !p.toString().endsWith(".bin")).thenComparing(Path::toString))
                        .collect(Collectors.toList()));
            }
        }
        frame(out, 15, o -> {
            o.writeShort(changed.size());
            for (String name : changed.keySet()) {
                o.writeUTF(name);
                o.writeUTF(versions.get(name));
                o.writeShort(files.get(name).size());
            }
            o.writeShort(0);
        });
        for (Map.Entry<String, Path> e : changed.entrySet()) {
            for (Path f : files.get(e.getKey())) {
                byte[] bytes = Files.readAllBytes(f);
                frame(out, 16, o -> {
                    o.writeUTF(e.getKey());
                    o.writeUTF(e.getValue().relativize(f).toString().replace(File.separatorChar, '/'));
                    o.writeByte(1);
                    o.writeUTF("");
                    o.writeInt(bytes.length);
                    o.write(bytes);
                });
            }
        }
    }
}
