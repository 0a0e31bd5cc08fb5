package unnamed;

/**
 * Maps device key codes to the codes the canvas dispatches.
 */
public interface AppListener {
	public int mapKey(int keyCode);

	// Maps a released key, given the last pressed key and the mapping mode
	public int mapKey(int keyCode, int lastKey, int mode);
}
