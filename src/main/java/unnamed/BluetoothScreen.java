/*
 * Drives a device menu from the state of its BluetoothModel. The scan and connect commands call
 * the model, and refreshState reacts to model.state by clearing the list, adding a row for the
 * selected device or enabling connect. onResult schedules this screen's timer with the screen as
 * listener, and its tick runs reloadView. initItems must run before refreshState, which uses the
 * items and icon it creates.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Menu screen for Bluetooth device discovery and connection,
 * backed by a {@link BluetoothModel}.
 */
public final class BluetoothScreen extends Menu implements ScreenListener, BackKeyListener
{
	/** Bluetooth content */
	private BluetoothModel model;

	/** Bluetooth icon */
	private Image bluetoothIcon;

	/** Timer of this screen */
	Timer deviceList;

	/** Item to connect to the selected device */
	private Item connectItem;

	/** Item that starts a scan */
	private Item scanItem;

	/** Item shown in the wait dialog */
	private Item helpItem;

	public BluetoothScreen(Content c)
	{
		super(111, StringTable.get(181), 1);
		model = (BluetoothModel)c;
		deviceList = new Timer(121);
	}

	public final void initItems()
	{
		super.initMenu();
		scanItem = new Item((short)388);

		connectItem = new Item((short)412);

		showNotice(5);

		addCommand(scanItem);
		addCommand(connectItem);

		helpItem = new Item((short)506, -1, -15);
		bluetoothIcon = ImageLoader.load("/i/general/bluetooth.png");

	}

	public final void refreshState()
	{
		switch(model.state)
		{
		case 1:
			clearOptions();
			updateSelection(true);
			connectItem.enabled = false;
			updateItems();
			// connect stays disabled here and is enabled again in state 3 only when the model
			// reports a selected index of 0 or more.
			showWaitDialog(this, StringTable.get(139), helpItem, 0);
			break;
		case 3:
			resetSelection(true);
			if(model.selectedIndex() >= 0)
			{
				connectItem.enabled = true;
				updateItems();
			}
			if(model.mode == 7)
			{
				engine.showMessage(null, StringTable.get(130), 4, -1);
				// Setting mode back to 0 shows the message once, not on every later refresh in
				// state 3.
				model.mode = 0;
			}
			break;
		case 4:
			// The row id is the model's selected index, which onOptionSelected and the connect
			// command pass to model.connect.
			addOption(new MenuItem(this, model.selectedIndex(), bluetoothIcon, model.getDeviceName(), 0));
			updateSelection(true);
			break;
		default:
		}
		super.refreshState();
	}

	public final void onItemSelected(Item evt)
	{
		if(evt == connectItem)
		{
			MenuItem item = getSelection();
			if(item != null) model.connect(item.id);
		}
		else if(evt == scanItem) model.scan();
	}

	protected final void layoutContent()
	{
		refreshState();
	}

	public final void reloadView(boolean sys)
	{

		// Cancels any tick scheduled by onResult before the model is stopped; the notice appears
		// when the device list is null or empty.
		TaskScheduler.cancel(deviceList);
		resetSelection(true);
		model.stop();
		if(model.devices == null || model.devices.isEmpty()) {
			engine.showNotice(1);
		}
	}

	protected final void onOptionSelected(MenuItem item)
	{
		model.connect(item.id);
	}

	public final void onResult(int ref_key)
	{

		TaskScheduler.submit(deviceList, this, ref_key);
	}

	public final boolean onTimer(int timerId)
	{
		reloadView(false);
		return false;
	}
}
