package unnamed;

/**
 * A handler of the POI data's tags (PoiItem, ActionCommand, ParameterEntry).
 */
public interface ActionListener {
}
