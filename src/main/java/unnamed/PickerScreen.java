package unnamed;

/**
 * Screen 601: the places the directions can act on, their own place and the map's markers; the
 * one chosen becomes their current place.
 */
public final class PickerScreen extends Menu {
	private DirectionsController owner;
	private DisplayItem[] places;

	public PickerScreen(int id) {
		super(id, null, 0);
	}

	public final void open(DirectionsController controller) {
		owner = controller;
		MapModel map = controller.route.listing;
		places = new DisplayItem[map.count + 1];
		places[0] = controller.route.original;
		System.arraycopy(map.items, 0, places, 1, map.count);
		clearItems();
		for (int i = 0; i < places.length; i++) addItem(new Item(i, places[i].getLabel(false)));
		controller.showScreen(this);
	}

	protected final void onItemAction(Item item) {
		owner.route.current = places[item.id];
		owner.showPreviousScreen();
	}
}
