package unnamed;

/**
 * The other versions' name for AppSettings.
 */
public final class AppConfig extends AppSettings {
}
