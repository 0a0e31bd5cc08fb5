/*
 * Tests location sources that replay the file named by the location.track system property, one
 * "lat,lng" line per fix. Each test writes its track to a temporary file, starts a Profile, and
 * polls its fix count until the expected fixes arrive. The After hook clears the property, so a
 * test that sets no track starts with none.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GpsLocationSourceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clearTrack() {
        System.clearProperty("location.track");
    }

    /**
     * The TemporaryFolder rule deletes the file after the test; only the system property tells the
     * source where the track is.
     */
    private void track(String lines) throws Exception {
        File f = tmp.newFile();
        FileWriter w = new FileWriter(f);
        w.write(lines);
        w.close();
        System.setProperty("location.track", f.getPath());
    }

    /**
     * Polls every 50 ms for up to five seconds, then asserts that copyLastFix returns exactly n,
     * so both a timeout and an extra fix fail the test.
     */
    private static GpsFix waitForFixes(Profile p, int n) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; p.getFixCount() < n && System.currentTimeMillis() < end;) {
            Thread.sleep(50);
        }
        GpsFix fix = new GpsFix();
        assertEquals(n, p.copyLastFix(fix));
        return fix;
    }

    @Test
    public void emulatorSourceFollowsTheTrack() throws Exception {
        track("52.52,13.405\n52.521,13.406\n");
        Profile p = new EmulatorProfile();
        p.start(0);
        assertEquals(1, p.getState());
        GpsFix fix = waitForFixes(p, 1);
        // Degrees come back as millionths: 52.52 becomes 52520000.
        assertEquals(52520000, fix.latE6);
        assertEquals(13405000, fix.lngE6);
        fix = waitForFixes(p, 2);
        assertEquals(52521000, fix.latE6);
        assertEquals(13406000, fix.lngE6);
        assertEquals(1, fix.count);
        // Accuracy 10 m and 15 m average 12.5 m, which counts as 8 satellites.
        assertEquals(8, fix.satellites);
        // After stop the state is 0 and the fix count is still 2 after a 1.5 s wait.
        p.stop();
        assertEquals(0, p.getState());
        Thread.sleep(1500);
        assertEquals(2, p.getFixCount());
    }

    @Test
    public void startedTwiceStopsItsFixes() throws Exception {
        track("52.52,13.405\n");
        Profile p = new EmulatorProfile();
        p.start(0);
        // A second start on a running source; after stop the count must not grow, so nothing keeps
        // producing fixes.
        p.start(0);
        waitForFixes(p, 1);
        p.stop();
        int n = p.getFixCount();
        Thread.sleep(1500);
        assertEquals(n, p.getFixCount());
    }

    @Test
    public void zeroPositionIsALostFix() throws Exception {
        track("0,0\n");
        Profile p = new GpsLocationSource(false, false);
        p.start(0);
        GpsFix fix = waitForFixes(p, 1);
        // A "0,0" line is reported as a lost fix: count 2, satellites -1 and latitude
        // Integer.MIN_VALUE.
        assertEquals(2, fix.count);
        assertEquals(-1, fix.satellites);
        assertEquals(Integer.MIN_VALUE, fix.latE6);
    }

    @Test
    public void noProviderLeavesTheSourceIdle() throws Exception {
        Profile p = new GpsLocationSource(false, false);
        p.start(0);
        // With no track property, start leaves the state at 0; an empty track file also leaves it
        // idle, and copyLastFix returns 0 and leaves the latitude at Integer.MIN_VALUE.
        assertEquals(0, p.getState());
        track("");
        p.start(0);
        assertEquals(0, p.getState());
        GpsFix fix = new GpsFix();
        assertEquals(0, p.copyLastFix(fix));
        assertEquals(Integer.MIN_VALUE, fix.latE6);
    }
}
