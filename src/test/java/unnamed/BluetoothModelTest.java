package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.OutputStream;

import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

/** Runs on BlueCove's in-process emulator; a second emulated device plays the GPS receiver. */
public class BluetoothModelTest {
    @BeforeClass
    public static void startEmulator() throws Exception {
        EmulatorTestsHelper.startInProcessServer();
        // The phone's stack serves every thread that has none of its own, as the model's do.
        EmulatorTestsHelper.useThreadLocalEmulator();
        BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
    }

    @AfterClass
    public static void stopEmulator() {
        EmulatorTestsHelper.stopInProcessServer();
    }

    private static void waitForState(BluetoothModel m, int state) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; m.state != state && System.currentTimeMillis() < end;) {
            Thread.sleep(50);
        }
        assertEquals(state, m.state);
    }

    @Test
    public void scansListsAndConnectsToAGpsReceiver() throws Exception {
        Thread gps = EmulatorTestsHelper.runNewEmulatorStack(new Runnable() {
            public void run() {
                try {
                    StreamConnectionNotifier n = (StreamConnectionNotifier) Connector.open("btspp://localhost:" + new UUID(0x1101) + ";name=GPS");
                    StreamConnection c = n.acceptAndOpen();
                    OutputStream out = c.openOutputStream();
                    out.write("$GPGGA,123519.000,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47\r\n".getBytes());
                    out.flush();
                    Thread.sleep(500);
                    c.close();
                    n.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    BlueCoveImpl.shutdownThreadBluetoothStack();
                }
            }
        });
        BluetoothModel m = new BluetoothModel(111, null);
        m.scan();
        assertEquals(1, m.state);
        waitForState(m, 3);
        assertEquals(1, m.devices.size());
        assertEquals(0, m.selectedIndex());
        assertNotNull(m.getDeviceName());
        m.connect(0);
        waitForState(m, 3);
        assertEquals(7, m.mode);
        assertNotNull(m.connection);
        gps.join();
    }

    @Test
    public void scanWithNoReceiverAroundListsNothing() throws Exception {
        BluetoothModel m = new BluetoothModel(111, null);
        m.scan();
        waitForState(m, 3);
        assertEquals(0, m.devices.size());
        assertEquals(-1, m.selectedIndex());
    }
}
