package unnamed;

/**
 * The controller as ResourceDownloader asks it: the application's properties.
 */
public interface Controller extends AppContext {
  String getProperty(String key);
}
