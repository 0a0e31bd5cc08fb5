/*
 * Supplies device-specific services on top of AppMidlet. It maps key codes, sets up the settings
 * and storage tables, and reads device identifiers and audio parameters into caller-supplied
 * parallel arrays. It also reports the firmware text and device name, builds the position source,
 * drives the backlight and creates the resource player. Several results are built on first use and
 * cached in fields, and many methods take a different path when emulator is set.
 */
package unnamed;

import com.samsung.util.LCDLight;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.LocalDevice;
import javax.microedition.location.Criteria;

public abstract class DeviceContext extends AppMidlet {
	private static Class jsClass;

	// maps the device's soft and navigation key codes to internal key values
	public final int mapKey(int keyCode) {
		int res = 0;
		switch (keyCode) {
		// Negative codes are shifted left by 16 bits so they cannot clash with positive codes,
		// which pass through unchanged; for example, -6 becomes 48 << 16 = 3145728.
		case -1:
			res = 1 << 16;
			break;
		case -2:
			res = 3 << 16;
			break;
		case -3:
			res = 2 << 16;
			break;
		case -4:
			res = 4 << 16;
			break;
		case -5:
			res = 5 << 16;
			break;
		case -6:
			res = 48 << 16;
			break;
		case -7:
			res = 64 << 16;
			break;
		case -8:
			res = 80 << 16;
			break;
		case -11:
			res = 32 << 16;
			break;
		default:
			if (keyCode > 0)
				res = keyCode;
			else {
				// An unknown negative code is logged and maps to 0.
				System.out.println("Unknown keycode=" + keyCode);
			}
			break;
		}
		return res;
	}

	/**
	 * This returns a key only when keyCode repeats lastKey, mapped as in the one-argument form; in
	 * every other case it returns 0.
	 */
	public final int mapKey(int keyCode, int lastKey, int mode) {
		int res = 0;
		if (keyCode == lastKey) {
			if (keyCode > 0)
				res = keyCode;
			else
				res = mapKey(keyCode);
		}
		return res;
	}

	protected final void initSettings() {
		// Defaults must be bound to the RMS tables before load, and the language is read only
		// after load.
		Defaults.init(getRmsStores());
		Defaults.load();
		this.localeCode = Defaults.language;
	}

	public final LookupTable getRmsStores() {
		if (this.rmsStores == null) {
			this.rmsStores = new DefaultLookupTable();
		}
		return this.rmsStores;
	}

	/**
	 * The result is fixed on the first call, so later changes to forceOffline have no effect. In
	 * forced-offline mode the RMS table is replaced by a file table, rooted at a fixed path on the
	 * emulator and with no root otherwise.
	 */
	public final LookupTable getResourceStores() {
		if (this.resourceStores == null) {
			this.resourceStores = getRmsStores();
			if (AppSettings.forceOffline) {
				if (this.emulator) {
					this.resourceStores = new FileLookupTable("file:///root1/");
				} else {
					this.resourceStores = new FileLookupTable(null);
				}

			}

		}

		return this.resourceStores;
	}

	/**
	 * values needs at least as many slots as codes. Entries are filled from index 0, and each is
	 * added only while codes has room: the Bluetooth address, then IMSI, then IMEI. With codes of
	 * length 2 and an address present, IMEI is skipped and the method returns 2. Bluetooth
	 * failures are swallowed.
	 */
	public final int readDeviceIds(byte[] codes, String[] values) {
		int count = 0;
		String val;
		if (codes.length > 0)
			try {
				if (((val = LocalDevice.getLocalDevice()
						.getBluetoothAddress()) != null)
						&& (val.length() > 0)) {
					codes[0] = 8;
					values[0] = val;
					count++;
				}
			} catch (Exception e) {
			}
		if (codes.length > count) {
			val = this.emulator ? "000000000000000" : System
					.getProperty("device.imsi");
			if ((val != null) && (val.trim().length() > 0)) {
				codes[count] = 9;
				values[count] = val;
				count++;
				// Parsed without its surrounding spaces; a value that is still not a number
				// leaves imsiValue as it was.
				try {
					Defaults.imsiValue = Long.parseLong(val.trim());
				} catch (NumberFormatException e) {
				}
			}
		}
		if (codes.length > count) {
			val = this.emulator ? "000000000000000" : System
					.getProperty("device.imei");
			if ((val != null) && (val.trim().length() > 0)) {
				codes[count] = 7;
				values[count] = val;
				count++;
				Defaults.imei = val;
			}
		}
		return count;
	}

	public final String getOptionalText() {
		String optional;
		if (!this.emulator) {
			if ((optional = System.getProperty("device.version")) == null)
				optional = "SAMSUNG_FW_NOT_FOUND";
			// The version property is trimmed, and so is the fallback text.
			optional = optional.trim();
		} else {
			optional = "SAMSUNG_EMULATOR";
		}
		return optional;
	}

	public final String getDeviceName() {
		String name = null;
		if (!this.emulator) {
			try {
				LocalDevice dev;
				if ((dev = LocalDevice.getLocalDevice()) != null) {
					name = dev.getFriendlyName();
				}
			} catch (BluetoothStateException e) {
			}
		}
		// The app id is used when Bluetooth gives no name or the lookup fails, and always on the
		// emulator.
		if ((name == null) || (name.length() == 0)) {
			name = getAppId();
		}
		return name;
	}

	public final Profile createLocationSource() {
		if (this.emulator) {
			// The emulator gets a new profile on each call; it is not cached.
			return new EmulatorProfile();
		}
		if (this.positionSource == null) {
			this.positionSource = new GpsLocationSource(false, false);
			Criteria cri;
			(cri = new Criteria()).setCostAllowed(true);
			cri.setSpeedAndCourseRequired(true);
			cri.setAltitudeRequired(true);
			cri.setAddressInfoRequired(false);
			// In the Location API, 0 for accuracy and response time means no requirement.
			cri.setHorizontalAccuracy(0);
			cri.setVerticalAccuracy(0);
			cri.setPreferredResponseTime(0);
			cri.setPreferredPowerConsumption(3);
			((GpsLocationSource) this.positionSource).criteria = cri;
		}
		return this.positionSource;
	}

	public final void onResume() {
		StoreTask task;
		(task = new StoreTask(111, this.controller, true)).execute();
		// The task is executed and then completed within this call.
		task.complete();
	}

	public final Player createResources() {
		// The player is built once, and the "js" class is loaded on first use and kept in a static
		// field.
		if (this.resourceBundle == null)
			this.resourceBundle = new JsPlayer(this.controller, 1,
					this.localeTag, (jsClass == null) ? (jsClass = loadClass("js"))
							: jsClass, false, false);
		return this.resourceBundle;
	}

	public final void setBacklight(byte mode) {
		try {
			if (this.emulator) {
				return;
			}
			// Mode 1 turns the light on; any other value turns it off. Any Throwable, such as one
			// raised when the API is missing, is ignored.
			if (mode != 1)
				LCDLight.off();
			else
				LCDLight.on(268435455);
		} catch (Throwable t) {
		}
	}

	/**
	 * This always writes four fixed entries, so both arrays need at least four slots, and it
	 * returns 4.
	 */
	public final byte getAudioFormat(byte[] codes, String[] values) {
		int count = 0;
		codes[count] = 1;
		values[count] = "MP3";
		count++;
		codes[count] = 4;
		values[count] = "32";
		count++;
		codes[count] = 2;
		values[count] = "4";
		count++;
		codes[count] = 10;
		values[count] = "22050";
		count++;
		return (byte) count;
	}

	public boolean readCellInfo(StringBuffer mobileCountryCode, StringBuffer mobileNetworkCode,
			StringBuffer systemCountryCode, StringBuffer systemNetworkCode, StringBuffer locationAreaCode,
			StringBuffer cellId, StringBuffer fullCellIdentity) {
		// This always returns false and leaves the buffers untouched.
		return false;
	}

	private static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// A missing class is rethrown as an Error, so callers of createResources get no
			// checked exception.
			throw new NoClassDefFoundError(e
					.getMessage());
		}
	}
}
