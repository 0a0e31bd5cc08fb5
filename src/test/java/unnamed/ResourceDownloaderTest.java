/*
 * Tests ResourceDownloader against a local Server on a free port, which serves a temporary copy of
 * stubs/server/data. During each test, user.home points at a temporary folder holding the root1
 * folder that FileLookupTable writes into. setUp sets the static state the downloader reads
 * (ResourceReader.store, ResourceIds, the request path), starts the server and starts the
 * Connection singleton's thread against it. tearDown stops both and restores user.home. Every
 * download() call sends the four sets through the connection's queue. The tests cover a first
 * fetch, a refetch after server files change, a stopped server, a malformed reply, record sizes in
 * a file store, and an error reply for an unknown request.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import server.Server;

public class ResourceDownloaderTest {
    private static final String[] SETS = {"images", "sounds", "countries", "poi"};
    /**
     * JUnit 4 builds a new instance per test, so this reads the real home before each setUp
     * replaces it, and tearDown can put it back.
     */
    private final String home = System.getProperty("user.home");
    private Path dir;
    private Path data;
    private Server server;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("net");
        // Made before user.home is redirected; it matches the root1 folder named by the store URL
        // set below.
        Files.createDirectories(dir.resolve(".microemulator/filesystem/root1"));
        System.setProperty("user.home", dir.toString());
        data = dir.resolve("data");
        // The data is copied because the first test rewrites server files. Files.walk gives each
        // directory before its contents, so directories exist before their files are copied.
        for (File f : Files.walk(Paths.get("stubs/server/data")).map(Path::toFile).toArray(File[]::new)) {
            Path to = data.resolve(Paths.get("stubs/server/data").relativize(f.toPath()));
            if (f.isDirectory()) Files.createDirectories(to); else Files.copy(f.toPath(), to);
        }
        // These statics are shared by every test, so each setUp sets them again before any
        // download.
        ResourceReader.store = new FileLookupTable("file:///root1/");
        ResourceIds.deviceId = "dev1";
        ResourceIds.platform = "test";
        Requests.setPath("/s/");
        // Port 0 lets the system pick a free port, which server.port() then reports to connect.
        server = new Server(0, data);
        server.start();
        connect(server.port());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Interrupts the singleton's thread started in connect, so the next test runs against a
        // new connection.
        Connection.getInstance().interrupt();
        System.setProperty("user.home", home);
        // Paths are sorted in reverse order, so "dir/data/x" comes before "dir/data" and each
        // folder is empty when it is deleted.
        Files.walk(dir).sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
    }

    private static void connect(int port) {
        Connection.create(null, "http://127.0.0.1:" + port);
        Connection.getInstance().start();
    }

    private static int download() {
        // Passes a controller that drops status updates and answers null for every property.
        return new ResourceDownloader(new Controller() {
            public void readStatus(GpsStatus status) {}
            public String getProperty(String key) { return null; }
        }).download(Connection.getInstance().queue, SETS, true, "en");
    }

    /**
     * Reads the server's own copy, so stored entries can be compared byte for byte.
     */
    private byte[] file(String path) throws Exception {
        return Files.readAllBytes(data.resolve("sets").resolve(path));
    }

    @Test
    public void handshakeStoresTheSetsAndLaterOnlyWhatChanged() throws Exception {
        assertEquals(2, download());
        assertArrayEquals(file("images/i/0.png"), ResourceReader.readEntry("images", "/i/0.png"));
        assertArrayEquals(file("sounds/s/0.wav"), ResourceReader.readEntry("sounds", "/s/0.wav"));
        assertTrue(ResourceReader.hasContent("poi"));

        // Only images gets a new version ("2"), so only its entry picks up {1, 2}. poi/p/0.txt is
        // rewritten to {3}, but its set version is unchanged, so the stored entry stays "0\n" as
        // checked below.
        Files.write(data.resolve("sets/images.ver"), "2".getBytes());
        Files.write(data.resolve("sets/images/i/0.png"), new byte[] {1, 2});
        Files.write(data.resolve("sets/poi/p/0.txt"), new byte[] {3});
        assertEquals(2, download());
        assertArrayEquals(new byte[] {1, 2}, ResourceReader.readEntry("images", "/i/0.png"));
        assertArrayEquals("0\n".getBytes(), ResourceReader.readEntry("poi", "/p/0.txt"));
    }

    @Test
    public void serverDownFailsTheDownloadAndKeepsNothing() {
        // Stopping the server first makes the connection fail, so the download reports 0 and
        // stores no images.
        server.stop();
        assertEquals(0, download());
        assertFalse(ResourceReader.hasContent("images"));
    }

    @Test
    public void badReplyFailsTheDownload() throws Exception {
        // A bare HttpServer on the same /s/ path answers every request with a three-byte body that
        // the download must reject.
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bad.createContext("/s/", ex -> {
            ex.sendResponseHeaders(200, 3);
            ex.getResponseBody().write(new byte[] {15, 0, 0});
            ex.close();
        });
        bad.start();
        // Points the connection at the bad server. The original Server keeps running until
        // tearDown stops it.
        connect(bad.getAddress().getPort());
        try {
            assertEquals(0, download());
        } finally {
            // Stopped in finally, so a failed assert does not leave the port bound.
            bad.stop(0);
        }
    }

    @Test
    public void aFileStoreSizesItsLastRecord() {
        ByteStream store = ResourceReader.store.getEntry("sizes", true);
        // Record ids start at 1: the 3-byte record gets id 1 and the 2-byte record gets id 2,
        // which is what the size checks below expect.
        store.addRecord(new byte[] {1, 2, 3}, 0, 3);
        store.addRecord(new byte[] {4, 5}, 0, 2);
        assertEquals(3, store.getRecordSize(1));
        assertEquals(2, store.getRecordSize(2));
        store.forceClose();
    }

    @Test
    public void unknownRequestComesBackAsAnErrorThenCompletes() throws Exception {
        List<String> heard = new ArrayList<>();
        Connection.getInstance().queue.submit(new ByteMessage(), new MessageListener() {
            public void onMessage(Message source, byte type, byte[] d) { heard.add("frame " + type); }
            public void onError(Message source, byte code, String detail) { heard.add(code + " " + detail); }
            // Synchronized because notify() needs the listener's monitor.
            public synchronized void onComplete(Message source) { heard.add("done"); notify(); }
        }, 10);
        // Polls for at most 50 × 20 ms until an error and a completion have both arrived.
        for (int i = 0; i < 50 && heard.size() < 2; i++) Thread.sleep(20);
        // The error is expected first and the completion second, with no frame in between.
        assertEquals("[-3 unknown request type 22, done]", heard.toString());
    }
}
