package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Finds Bluetooth GPS receivers for BluetoothScreen: a device inquiry, then a search of each device
 * for a serial port service (UUID 0x1101). state 1 is busy, 4 a GPS just listed (selectedIndex,
 * getDeviceName), 3 done; mode 7 once a connected receiver sends NMEA.
 */
public final class BluetoothModel extends Content implements DiscoveryListener, Runnable
{
	public int state;
	public int mode;
	/** Connection URLs of the GPS services found */
	public Vector devices;
	public StreamConnection connection;
	private Vector found = new Vector();
	private DiscoveryAgent agent;
	private String name;
	private String url;
	private int search = -1;
	/** The screen showing the model, laid out again on each change */
	public BaseScreen view;

	public BluetoothModel(int id, GameContext context)
	{
		super(id, context);
	}

	private void setState(int s)
	{
		state = s;
		if (view != null) view.updateLayout();
	}

	public final void scan()
	{
		stop();
		devices = new Vector();
		found.removeAllElements();
		setState(1);
		try {
			agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
			agent.startInquiry(DiscoveryAgent.GIAC, this);
		} catch (BluetoothStateException e) {
			setState(3);
		}
	}

	public final void connect(int index)
	{
		url = (String)devices.elementAt(index);
		setState(1);
		new Thread(this).start();
	}

	public final void run()
	{
		try {
			connection = (StreamConnection)Connector.open(url);
			InputStream in = connection.openInputStream();
			// A receiver counts as connected once the first NMEA sentence starts.
			for (int c; (c = in.read()) != '$';) {
				if (c < 0) throw new IOException();
			}
			mode = 7;
			GpsSource.name = name;
		} catch (IOException e) {
			connection = null;
		}
		setState(3);
	}

	public final void stop()
	{
		if (state != 1 && state != 4 || agent == null) return;
		setState(3);
		agent.cancelInquiry(this);
		if (search >= 0) agent.cancelServiceSearch(search);
	}

	public final int selectedIndex()
	{
		return devices == null ? -1 : devices.size() - 1;
	}

	public final String getDeviceName()
	{
		return name;
	}

	public final void deviceDiscovered(RemoteDevice dev, DeviceClass cls)
	{
		found.addElement(dev);
	}

	public final void inquiryCompleted(int type)
	{
		if (state != 3) next();
	}

	public final void servicesDiscovered(int id, ServiceRecord[] records)
	{
		RemoteDevice dev = records[0].getHostDevice();
		try {
			name = dev.getFriendlyName(false);
		} catch (IOException e) {
			name = dev.getBluetoothAddress();
		}
		devices.addElement(records[0].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false));
		setState(4);
	}

	public final void serviceSearchCompleted(int id, int code)
	{
		search = -1;
		if (state != 3) next();
	}

	/** Searches the next device found; state 3 when none is left. */
	private void next()
	{
		while (!found.isEmpty()) {
			RemoteDevice dev = (RemoteDevice)found.elementAt(0);
			found.removeElementAt(0);
			try {
				search = agent.searchServices(null, new UUID[] {new UUID(0x1101)}, dev, this);
				return;
			} catch (BluetoothStateException e) {
			}
		}
		setState(3);
	}
}
