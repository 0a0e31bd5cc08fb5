/*
 * Stand-in for the program's own server, which cannot be had: answers the client's POSTs on /s/ in
 * the framing of unnamed.Connection, serving the resource sets, inboxes and room lists in its data
 * folder; the map's images are plain grids it draws.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.*;

public final class Server {
    private final HttpServer http;
    private final Path data;
    private final AtomicInteger sessions = new AtomicInteger();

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
            if (type == 11) handshake(in, out);
            else if (type == 15) sync(in, out);
            else if (type == 16) task(in, out);
            else if (type == 21) rooms(in, out);
            else if (type == 6) stream(in, out);
            else if (type == 12) mapImage(in, out);
            else if (type == 10) pois(in, out);
            else if (type == 13) route(in, out);
            else throw new IOException("unknown request type " + type);
        } catch (IOException e) {
            reply.reset();
            frame(out, e instanceof Refused ? ((Refused) e).code : -3, o -> o.writeUTF(String.valueOf(e.getMessage())));
        }
        ex.sendResponseHeaders(200, reply.size());
        ex.getResponseBody().write(reply.toByteArray());
        ex.close();
    }

    /** A request the server turns down: error frame with this code. */
    static final class Refused extends IOException {
        final int code;
        Refused(int code, String why) { super(why); this.code = code; }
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

    private Path device(DataInputStream in) throws IOException {
        in.readByte();
        String id = in.readUTF();
        Path box = data.resolve("inbox").resolve(id);
        if (!Files.isDirectory(box)) throw new Refused(-95, "unknown device " + id);
        return box;
    }

    /** Lines of a file, or an empty list. */
    private static List<String> lines(Path p) throws IOException {
        return Files.exists(p) ? Files.readAllLines(p, java.nio.charset.StandardCharsets.UTF_8) : new ArrayList<>();
    }

    /** Numbered files of a folder (<n>.txt) by number, highest first. */
    private static TreeMap<Integer, Path> numbered(Path dir) throws IOException {
        TreeMap<Integer, Path> m = new TreeMap<>(Comparator.reverseOrder());
        if (Files.isDirectory(dir)) try (Stream<Path> s = Files.list(dir)) {
            s.filter(p -> p.getFileName().toString().matches("\\d+\\.txt")).forEach(p ->
                    m.put(Integer.valueOf(p.getFileName().toString().replace(".txt", "")), p));
        }
        return m;
    }

    /**
     * Type 15 (device, ops of kind and value): reply 24 has a section per op; for kind 2 (value: the
     * client's last server time) the inbox files inbox/<device>/<time>.txt newer than it, newest
     * first, with the newest time as value. A file is title, label, text and an optional link line.
     */
    private void sync(DataInputStream in, DataOutputStream out) throws IOException {
        Path box = device(in);
        int n = in.readByte();
        byte[] kinds = new byte[n];
        int[] values = new int[n];
        List<List<Path>> found = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            kinds[i] = in.readByte();
            values[i] = in.readInt();
            SortedMap<Integer, Path> newer = numbered(box).headMap(values[i]);
            found.add(kinds[i] == 2 ? new ArrayList<>(newer.values()) : new ArrayList<>());
            if (kinds[i] == 2 && !newer.isEmpty()) values[i] = newer.firstKey();
        }
        frame(out, 24, o -> {
            o.writeByte(n);
            for (int i = 0; i < n; i++) {
                o.writeByte(kinds[i]);
                o.writeInt(values[i]);
                o.writeShort(0);
                o.writeShort(found.get(i).size());
            }
            for (List<Path> section : found) {
                for (Path p : section) {
                    List<String> l = lines(p);
                    o.writeUTF(l.get(0));
                    o.writeUTF(l.get(1));
                    o.writeByte(14);
                    for (String f : new String[] {l.get(0), l.get(1), l.get(2), "", "", l.size() > 3 ? l.get(3) : "", ""}) o.writeUTF(f);
                    for (int k = 0; k < 6; k++) o.writeInt(Integer.MIN_VALUE);
                    o.writeByte(2);
                }
            }
        });
    }

    /** Type 16 (device, pending counts A, B, C): reply 25 gives pendingB new ids. */
    private void task(DataInputStream in, DataOutputStream out) throws IOException {
        device(in);
        in.readInt();
        int b = Math.max(0, Math.min(127, in.readInt()));
        long base = System.currentTimeMillis();
        frame(out, 25, o -> {
            o.writeByte(b);
            for (int i = 0; i < b; i++) o.writeLong(base + i);
        });
    }

    /**
     * Type 21: reply 31 lists the slots rooms/<n>.txt (title, subtitle, then an entry a line:
     * label|refId|flags|text), after a new session id and the lines of rooms/notice.txt.
     */
    private void rooms(DataInputStream in, DataOutputStream out) throws IOException {
        Map<Integer, Path> slots = numbered(data.resolve("rooms"));
        if (slots.isEmpty()) throw new Refused(-95, "no rooms");
        List<String> notice = lines(data.resolve("rooms/notice.txt"));
        Map<Integer, List<String>> files = new TreeMap<>();
        for (Map.Entry<Integer, Path> e : slots.entrySet()) files.put(e.getKey(), lines(e.getValue()));
        int session = sessions.incrementAndGet();
        frame(out, 31, o -> {
            o.writeInt(session);
            o.writeByte(notice.size());
            for (String s : notice) o.writeUTF(s);
            o.writeByte(files.size());
            for (Map.Entry<Integer, List<String>> e : files.entrySet()) {
                int style = e.getKey();
                List<String> l = e.getValue();
                List<String[]> entries = l.subList(2, l.size()).stream().map(x -> x.split("\\|", 4)).collect(Collectors.toList());
                IntSummaryStatistics refs = entries.stream().mapToInt(x -> Integer.parseInt(x[1])).filter(r -> r != -1).summaryStatistics();
                o.writeByte(style);
                o.writeByte(style);
                o.writeUTF(l.get(0));
                o.writeUTF(l.get(1));
                o.writeByte(0);
                o.writeInt(refs.getCount() > 0 ? refs.getMin() : 0);
                o.writeInt(refs.getCount() > 0 ? refs.getMax() : 0);
                o.writeInt(entries.size());
                for (int i = 0; i < entries.size(); i++) {
                    String[] x = entries.get(i);
                    o.writeShort(i);
                    o.writeUTF(x[0]);
                    o.writeByte(x[1].equals("-1") ? 0 : 1);
                    o.writeInt(Integer.parseInt(x[1]));
                    o.writeInt(style * 100 + i);
                    o.writeInt(Integer.parseInt(x[2]));
                }
            }
        });
    }

    /**
     * Type 6, opcode 100 (kind: the slot, startIndex and count: up to 5 entries): a 9 (index, id)
     * then a 7 (id, text as payload) for each entry asked.
     */
    private void stream(DataInputStream in, DataOutputStream out) throws IOException {
        in.readByte();
        byte opcode = in.readByte();
        in.readByte();
        in.readByte();
        in.readByte();
        byte slot = in.readByte();
        in.readInt();
        in.readInt();
        in.readByte();
        short start = in.readShort(), count = in.readShort();
        if (opcode != 100) throw new Refused(-95, "unknown opcode " + opcode);
        List<String> l = lines(data.resolve("rooms/" + slot + ".txt"));
        if (l.isEmpty()) throw new Refused(-95, "unknown slot " + slot);
        if (start < 0 || count < 1 || count > 5 || start + count > l.size() - 2) throw new Refused(-95, "bad page");
        for (int i = start; i < start + count; i++) {
            int index = i, id = slot * 100 + i;
            byte[] text = l.get(i + 2).split("\\|", 4)[3].getBytes("UTF-8");
            frame(out, 9, o -> {
                o.writeShort(index);
                o.writeInt(id);
            });
            frame(out, 7, o -> {
                o.writeInt(id);
                o.writeInt(text.length);
                o.write(text);
            });
        }
    }

    /**
     * Type 12 (centre lat, lon in microdegrees, zoom, width, height): reply 17, a PNG of that size
     * with a grid every 64 pixels on whole multiples of the grid step, north up, 4 << zoom
     * microdegrees a pixel, as the client projects.
     */
    private void mapImage(DataInputStream in, DataOutputStream out) throws IOException {
        in.readByte();
        int lat = in.readInt(), lon = in.readInt(), scale = 4 << in.readByte(), w = in.readShort(), h = in.readShort();
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(0xF2EFE9));
        g.fillRect(0, 0, w, h);
        g.setColor(new java.awt.Color(0xB8C4CC));
        long step = 64L * scale, west = lon - (long) w / 2 * scale, north = lat + (long) h / 2 * scale;
        for (long x = Math.floorDiv(west, step) * step; x < west + (long) w * scale; x += step) g.drawLine((int) ((x - west) / scale), 0, (int) ((x - west) / scale), h);
        for (long y = Math.floorDiv(north, step) * step; y > north - (long) h * scale; y -= step) g.drawLine(0, (int) ((north - y) / scale), w, (int) ((north - y) / scale));
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", png);
        frame(out, 17, o -> o.write(png.toByteArray()));
    }

    /**
     * Type 10 (lat, lon in microdegrees): reply 18, the 20 POIs of pois.txt (lat|lon|name|short
     * description|full description|phone|image a line) nearest the point, as location tags.
     */
    private void pois(DataInputStream in, DataOutputStream out) throws IOException {
        in.readByte();
        int lat = in.readInt(), lon = in.readInt();
        String[] tags = {"latitude", "longitude", "name", "shortdescription", "fulldescription", "phonenumber", "img"};
        StringBuilder xml = new StringBuilder("<locations>");
        lines(data.resolve("pois.txt")).stream().filter(l -> !l.trim().isEmpty()).map(l -> l.split("\\|", -1))
                .sorted(Comparator.comparingDouble(p -> Math.hypot(Integer.parseInt(p[0]) - lat, Integer.parseInt(p[1]) - lon)))
                .limit(20).forEach(p -> {
                    xml.append("<location>");
                    for (int i = 0; i < tags.length; i++) xml.append('<').append(tags[i]).append('>').append(p[i].replace("&", "&amp;").replace("<", "&lt;")).append("</").append(tags[i]).append('>');
                    xml.append("</location>");
                });
        byte[] bytes = xml.append("</locations>").toString().getBytes("UTF-8");
        frame(out, 18, o -> o.write(bytes));
    }

    /**
     * Type 13 (origin lat, lon, destination lat, lon in microdegrees, mode, flags): reply 19, a
     * route along the origin's meridian to the destination's latitude, then along it to the
     * destination, a point every 2000 microdegrees: its text (length and mode), a short count, then
     * per point lat, lon, maneuver icon (201 go on, 202 left, 203 right, 204 arrive), speed limit (50
     * driving, 0 walking) and the maneuver's text. No roads: a plain stand-in for routing.
     */
    private void route(DataInputStream in, DataOutputStream out) throws IOException {
        in.readByte();
        int oLat = in.readInt(), oLon = in.readInt(), dLat = in.readInt(), dLon = in.readInt(), mode = in.readByte();
        List<int[]> pts = new ArrayList<>();
        pts.add(new int[] {oLat, oLon, 201});
        leg(pts, oLat, oLon, dLat, oLon);
        if (oLat != dLat && oLon != dLon) pts.get(pts.size() - 1)[2] = Integer.signum(dLat - oLat) * Integer.signum(dLon - oLon) > 0 ? 203 : 202;
        leg(pts, dLat, oLon, dLat, dLon);
        pts.get(pts.size() - 1)[2] = 204;
        String[] texts = {"Go on", "Turn left", "Turn right", "Arrive"};
        long metres = (Math.abs((long) dLat - oLat) + Math.abs((long) dLon - oLon)) / 9;
        frame(out, 19, o -> {
            o.writeUTF(String.format("%d.%d km, %s", metres / 1000, metres % 1000 / 100, mode == 1 ? "walking" : "driving"));
            o.writeShort(pts.size());
            for (int[] p : pts) {
                o.writeInt(p[0]);
                o.writeInt(p[1]);
                o.writeShort(p[2]);
                o.writeShort(mode == 1 ? 0 : 50);
                o.writeUTF(texts[p[2] - 201]);
            }
        });
    }

    private static void leg(List<int[]> pts, int lat0, int lon0, int lat1, int lon1) {
        int n = (int) Math.max(Math.abs((long) lat1 - lat0), Math.abs((long) lon1 - lon0)) / 2000;
        for (int i = 1; i <= n + 1 && (lat0 != lat1 || lon0 != lon1); i++) {
            int[] last = pts.get(pts.size() - 1);
            int lat = i > n ? lat1 : lat0 + (int) ((long) (lat1 - lat0) * i / (n + 1)), lon = i > n ? lon1 : lon0 + (int) ((long) (lon1 - lon0) * i / (n + 1));
            if (last[0] != lat || last[1] != lon) pts.add(new int[] {lat, lon, 201});
        }
    }
}
