/*
 * Tests the client's message queue against a local server that runs on a fresh copy of the stub
 * data for each test. It covers the inbox sync, the room list with a page of entries, and refused
 * requests. setUp copies the data, sets the device id and request path, and starts the server and
 * the Connection singleton; tearDown stops both and deletes the copy. send() submits one message
 * and collects its reply frames and errors until onComplete. It returns the first frame as a
 * stream, which the tests parse in the order the app's readers use.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import server.Server;

/** The inbox sync, room list paging and error frames through the records and the connection. */
public class RecordsTest {
    private Path data;
    private Server server;
    /**
     * Each entry pairs the reply type with its body bytes; send() clears this list and errors
     * before each message.
     */
    private final List<Object[]> frames = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        data = Files.createTempDirectory("records");
        // A relative path, so the tests must run from the project root.
        Path from = Paths.get("stubs/server/data");
        // The walk's stream is used as an Iterable through a method reference; each regular file
        // is copied under the same relative path, and its parent folders are created first.
        for (Path p : (Iterable<Path>) Files.walk(from)::iterator) {
            if (!Files.isDirectory(p)) Files.copy(p, Files.createDirectories(data.resolve(from.relativize(p)).getParent()).resolve(p.getFileName()));
        }
        // The device id names the inbox folder that the sync test writes into under the copied
        // data.
        ResourceIds.deviceId = "SAMSUNG_TOUCH_EMULATOR";
        Requests.setPath("/s/");
        server = new Server(0, data);
        server.start();
        Connection.create(null, "http://127.0.0.1:" + server.port());
        Connection.getInstance().start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        Connection.getInstance().interrupt();
        // Reverse path order puts every child ahead of its folder, so folders are empty by the
        // time they are deleted.
        Files.walk(data).sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
    }

    private DataInputStream send(Message m) throws Exception {
        frames.clear();
        errors.clear();
        CountDownLatch done = new CountDownLatch(1);
        Connection.getInstance().queue.submit(m, new MessageListener() {
            // type is widened to int so that assertEquals with an int literal compares two
            // Integers; a boxed Byte would never equal them.
            public void onMessage(Message s, byte type, byte[] d) { frames.add(new Object[] {(int) type, d}); }
            public void onError(Message s, byte code, String detail) { errors.add(code + " " + detail); }
            public void onComplete(Message s) { done.countDown(); }
        }, 10);
        // Only onComplete counts the latch down, and the wait ends after five seconds without
        // failing, so a missing completion shows up in the assertions instead.
        done.await(5, TimeUnit.SECONDS);
        // Null when no frame came back, as with requests that only reach onError.
        return frames.isEmpty() ? null : frame(0);
    }

    private DataInputStream frame(int i) {
        return new DataInputStream(new ByteArrayInputStream((byte[]) frames.get(i)[1]));
    }

    /** Reply 24's one section, as ContentLoader reads it: its value, then the entries' titles. */
    private List<String> sync(AppRecord sync) throws Exception {
        DataInputStream in = send(sync);
        assertEquals(24, frames.get(0)[0]);
        assertEquals(1, in.readByte());
        assertEquals(2, in.readByte());
        // The value is stored back into the request, so the next sync asks only for entries newer
        // than it.
        sync.values[0] = in.readInt();
        assertEquals(0, in.readShort());
        List<String> titles = new ArrayList<>();
        // The short gives the number of entries, and the loop reads exactly that many.
        for (int n = in.readShort(); titles.size() < n; ) {
            EntryRecord e = new EntryRecord();
            e.readFrom(in, false);
            titles.add(e.title + "/" + e.label + "/" + e.item.description + "/" + e.item.longText);
        }
        return titles;
    }

    @Test
    public void syncSendsTheEntriesNewerThanTheTimeSentThenOnlyNewOnes() throws Exception {
        AppRecord sync = new AppRecord();
        sync.kinds[0] = 2;
        sync.entryCount = 1;
        assertEquals("[News/Server/The map of the city was updated./http://127.0.0.1:18080/s/news, "
                + "Meeting/Anna/See you at the station at ten./, Welcome/Server/Your inbox is set up./]", sync(sync).toString());
        // The value equals the name of the newest entry file, and a repeat sync with it returns
        // nothing.
        assertEquals(1700000300, sync.values[0]);
        assertEquals("[]", sync(sync).toString());
        // The three lines become the title, label and description, and longText stays empty.
        Files.write(data.resolve("inbox/SAMSUNG_TOUCH_EMULATOR/1700000400.txt"), "Later\nBob\nOn my way.\n".getBytes());
        assertEquals("[Later/Bob/On my way./]", sync(sync).toString());
        // After the new file, only its entry comes back and the value moves up to its name.
        assertEquals(1700000400, sync.values[0]);
    }

    @Test
    public void roomListThenAPageOfFiveEntries() throws Exception {
        RequestData rooms = new RequestData();
        rooms.configure(1, null, null, new Vector());
        DataInputStream in = send(rooms);
        assertEquals(31, frames.get(0)[0]);
        in.readInt();
        assertEquals(1, in.readByte());
        in.readUTF();
        assertEquals(2, in.readByte());

        NetMessage page = new NetMessage();
        page.opcode = 100;
        page.kind = 1;
        page.startIndex = 1;
        page.count = 5;
        send(page);
        // Five entries come back as ten frames, a type 9 then a type 7 for each entry.
        assertEquals(10, frames.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(9, frames.get(2 * i)[0]);
            assertEquals(7, frames.get(2 * i + 1)[0]);
            SlotEntry entry = new SlotEntry(null, -1, true);
            entry.read(frame(2 * i));
            assertEquals(i + 1, entry.index);
            DataInputStream update = frame(2 * i + 1);
            // The update frame starts with the entry's id, which is read off before the rest of
            // the frame.
            assertEquals(entry.id, update.readInt());
            entry.readFrom(update);
            // Indexes are counted from 1, and the entry at index i + 1 holds the text numbered i +
            // 2.
            assertArrayEquals(("Text of entry " + (i + 2) + ".").getBytes(), entry.payload);
        }
    }

    @Test
    public void refusedRequestsReachOnErrorThenComplete() throws Exception {
        NetMessage page = new NetMessage();
        page.opcode = 100;
        page.kind = 1;
        page.startIndex = 5;
        page.count = 5;
        send(page);
        // Starting at index 5 is refused with code -95, while the same request from index 1
        // succeeds; the byte code prints as a signed number.
        assertEquals("[-95 bad page]", errors.toString());
        // setUp sets the id again before each test, so this change does not carry over.
        ResourceIds.deviceId = "nobody";
        TaskRecord task = new TaskRecord();
        task.pendingB = 2;
        send(task);
        assertEquals("[-95 unknown device nobody]", errors.toString());
        // Both refusals reach onError alone, with no frames.
        assertEquals(0, frames.size());
    }
}
