package unnamed;

/**
 * The places of the directions: the one the map opened them for (original), the one the route
 * keeps to (anchor), the one the commands act on (current), the map's list of places and the
 * travel mode (0 drive, 1 walk).
 */
public final class RoutePlaces {
	public DisplayItem original;
	public DisplayItem anchor;
	public DisplayItem current;
	public MapModel listing;
	public byte travelMode;
}
