package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The map's view state: the centre (microdegrees), the zoom (0 nearest to 12), the image the
 * server drew for it with half a view to spare on each side, the POIs near the centre and the
 * markers placed on the map. A pan inside the image only cuts the view out again; past its edge,
 * and on a zoom, the server is asked for a new image (MapRequest) and the POIs (PositionRecord).
 */
public final class MapModel extends Content implements MessageListener {
	public boolean needsRedraw;
	public int pendingMode;
	public int pendingAction;
	public int offsetStep;
	public DisplayItem[] items = new DisplayItem[0];
	public int count;
	private final Projection projector = new Projection();
	private int zoom = 5;
	private int lat;
	private int lon;
	private int width;
	private int height;
	private Image image;
	private MapRequest imageRequest;
	private MapRequest request;
	private PositionRecord poiRequest;
	private PoiItem[] pois;
	private final GpsFix fix = new GpsFix();
	private boolean enabled = true;

	public MapModel(int id, GameContext context) {
		super(id, context);
	}

	private MapCanvas view() {
		return (MapCanvas) Screens.viewOf(this);
	}

	private boolean locate() {
		((Engine) engine).session.refreshWithin(fix, 60);
		return fix.latE6 != Integer.MIN_VALUE;
	}

	public final void setSize(int w, int h) {
		width = w;
		height = h;
		if (locate()) {
			lat = fix.latE6;
			lon = fix.lngE6;
		}
		load();
	}

	public final Projection getProjector() {
		return projector;
	}

	public final int getZoom() {
		return zoom;
	}

	public final int getCount() {
		return count;
	}

	// Metres across the view; a microdegree is about a ninth of a metre
	public final int getViewSpan() {
		return width * Projection.unitsPerPixel(zoom) / 9;
	}

	public final PoiItem[] getContexts() {
		return pois;
	}

	public final DisplayItem getOriginContext() {
		return Clipboard.item;
	}

	public final Object getPending() {
		return request;
	}

	public final String getHint() {
		return null;
	}

	public final void setEnabled(boolean on) {
		enabled = on;
	}

	public final void showMessage(String text, int type) {
		engine.showMessage(null, text, type);
	}

	/**
	 * The view cut out of the image at the centre; the projector then places points on it.
	 */
	public final Image loadMapImage() {
		if (image == null) return null;
		int scale = Projection.unitsPerPixel(zoom);
		int x = (image.getWidth() - width) / 2 + (lon - imageRequest.longitude) / scale;
		int y = (image.getHeight() - height) / 2 - (lat - imageRequest.latitude) / scale;
		projector.set(lat, lon, zoom, width, height);
		return Image.createImage(image, x, y, width, height, 0);
	}

	// Moves the map image by dx, dy pixels: 1 when a new image is asked for, 0 when the view was cut again
	public final int pan(int step, int dx, int dy) {
		return panTo(zoom, dx, dy);
	}

	public final int panTo(int newZoom, int dx, int dy) {
		int scale = Projection.unitsPerPixel(zoom);
		lat += dy * scale;
		lon -= dx * scale;
		zoom = newZoom < 0 ? 0 : newZoom > 12 ? 12 : newZoom;
		return show();
	}

	private int show() {
		int scale = Projection.unitsPerPixel(zoom);
		if (image != null && request == null && imageRequest.zoom == zoom
				&& Math.abs(lon - imageRequest.longitude) / scale <= (image.getWidth() - width) / 2
				&& Math.abs(lat - imageRequest.latitude) / scale <= (image.getHeight() - height) / 2) {
			redraw(view());
			return 0;
		}
		return load();
	}

	// A drag (mode 2) ends when the view is drawn again
	private static void redraw(MapCanvas view) {
		view.reset(1, false);
		view.onMapChanged(true);
	}

	private int load() {
		if (!enabled || width <= 0) return 0;
		RequestQueue queue = ((Engine) engine).getRequestQueue();
		if (request != null) queue.cancel(request);
		request = new MapRequest();
		request.latitude = lat;
		request.longitude = lon;
		request.zoom = (byte) zoom;
		request.width = (short) (width * 2);
		request.height = (short) (height * 2);
		poiRequest = new PositionRecord();
		poiRequest.xPos = lat;
		poiRequest.yPos = lon;
		queue.submit(poiRequest, this, 1);
		queue.submit(request, this, 1);
		return 1;
	}

	public final void zoomIn() {
		if (zoom > 0) panTo(zoom - 1, 0, 0);
	}

	public final void zoomOut() {
		if (zoom < 12) panTo(zoom + 1, 0, 0);
	}

	// Centres on the GPS position: -1 without one
	public final int requestLocate() {
		if (!locate()) return -1;
		lat = fix.latE6;
		lon = fix.lngE6;
		return show();
	}

	/**
	 * The GPS position on the projector: -1 without one, 1 for a current fix, 0 for an older one.
	 */
	public final int updateLocation(Projection p) {
		if (!locate()) return -1;
		p.project(fix.latE6, fix.lngE6, 0);
		return fix.count == 1 ? 1 : 0;
	}

	public final boolean hasPoiAt(int x, int y) {
		for (int i = 0; pois != null && i < pois.length; i++) {
			projector.project(pois[i].latitude, pois[i].longitude, 0);
			if (Math.abs(projector.screenX - x) <= MapCanvas.snapRadius && Math.abs(projector.screenY - y) <= MapCanvas.snapRadius) return true;
		}
		return false;
	}

	public final void open(DisplayItem item, String title) {
		((DirectionsController) engine).openDirections(item);
	}

	public final void openDetails(DisplayItem item, Image icon, String title) {
		String text = item.getLabel(true);
		if (item.getHint().length() > 0) text += "\n" + item.getHint();
		if (item.getSubtitle().length() > 0) text += "\n" + item.getSubtitle();
		engine.showMessage(title, text, 0);
	}

	// Places the item as a marker
	public final void submit(DisplayItem item) {
		DisplayItem[] a = new DisplayItem[count + 1];
		System.arraycopy(items, 0, a, 0, count);
		a[count] = item.copy();
		items = a;
		count++;
		changed(2);
	}

	public final void remove(DisplayItem item) {
		for (int i = 0; i < count; i++) {
			if (items[i] == item || items[i].isSameAs(item)) {
				DisplayItem[] a = new DisplayItem[count - 1];
				System.arraycopy(items, 0, a, 0, i);
				System.arraycopy(items, i + 1, a, i, count - i - 1);
				items = a;
				count--;
				changed(2);
				return;
			}
		}
	}

	public final void clearAll() {
		items = new DisplayItem[0];
		count = 0;
		pois = null;
	}

	private void changed(int mode) {
		pendingMode = mode;
		view().onModelChanged();
	}

	public final void onMessage(Message source, byte type, byte[] data) {
		if (source == request && type == 17) {
			image = Image.createImage(data, 0, data.length);
			imageRequest = request;
		} else if (source == poiRequest && type == 18) {
			Vector found = ActionDispatcher.parse(new String(data));
			pois = new PoiItem[found.size()];
			found.copyInto(pois);
			needsRedraw = true;
		}
	}

	public final void onError(Message source, byte code, String detail) {
		if (source == request) {
			showMessage(StringTable.format(8, "<app_name>", ServerParams.appName), 0);
		}
	}

	public final void onComplete(Message source) {
		if (source != request) return;
		request = null;
		MapCanvas view = view();
		redraw(view);
		view.updateMarkers();
	}

	// The places as the map's markers, centred on the first
	public final void showPlaces(DisplayItem[] places) {
		items = places;
		count = places.length;
		lat = places[0].latitude;
		lon = places[0].longitude;
		changed(2);
		show();
	}
}
