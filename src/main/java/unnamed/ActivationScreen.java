/*
 * Works out which resource directories must be fetched for a language, runs the download through a
 * ResourceDownloader, and then acts on the result. When AppSettings.showStatus is set, all four
 * directories are requested and the stored "version" entry is removed. Otherwise only directories
 * without a bundled .ver resource are requested. run, from Runnable, passes pendingName to
 * validate and turns the result code into saving the locale, switching language or showing a
 * message. cancelDownload cancels the downloader's pending request and notifies its lock.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

/**
 * Fetches missing language resources and applies the selected language.
 */
public final class ActivationScreen extends Content implements CancelListener, Runnable {

	/**
	 * Every directory that validate checks or requests. Each one counts as bundled only if
	 * a "/<dir>.ver" resource exists.
	 */
	private final String[] resourceDirs = {"images", "sounds", "countries", "poi"};

	/**
	 * Created once in the constructor and reused by every validate call; cancelDownload reads and
	 * resets its request, requester, status and lock fields directly.
	 */
	private ResourceDownloader downloader = null;
	public String currentName;
	public String pendingName;
	/**
	 * Cleared by prepare. When true, validate shows the language-specific progress text whatever
	 * the listMode, and run shows message 54 instead of 48 after a result of 0.
	 */
	public boolean loadFailed = false;

	/**
	 * Set true by prepare, and false by run only when validate returned 1.
	 */
	public boolean running = true;

	public ActivationScreen(int engine, GameContext content) {
		super(engine, content);
		this.downloader = new ResourceDownloader(content);
	}

    // returns the downloader's result, or 2 when nothing was downloaded
	public final int validate(String languageName) {
		int result;
		// run download routine only if there is something to download
		String[] dirs = null;
		boolean needsDownload = false;
		// Status mode forces a full refresh: every directory is requested, and the "version"
		// storage entry is dropped after the progress display appears.
		if (AppSettings.showStatus) {
			if (loadFailed) {
				engine.showProgress(this, StringTable.format(161,
						"<language>", TextUtils.lookupLocalized(languageName)));
			} else if (AppSettings.listMode == 2
					|| AppSettings.listMode == 0) {
				engine.showProgress(this, StringTable.format(161,
						"<language>", TextUtils.lookupLocalized(languageName)));
			} else {
				engine.showProgress(this, StringTable.get(147));
			}
			((Engine) engine).storage.remove("version");
			dirs = resourceDirs;
			needsDownload = true;
		} else {
			// Each directory is probed on the classpath. Those with a .ver resource are marked
			// present in the resource index, and the rest are collected. Example: if only /poi.ver
			// is absent, dirs becomes {"poi"}.
			Vector missingResources = new Vector();
			for (int i = 0; i < resourceDirs.length; i++) {
				String dir = resourceDirs[i];
				String verLocation = "/" + dir + ".ver";
				final InputStream verStream = getClass().getResourceAsStream(verLocation);
				if (verStream == null) {
					missingResources.addElement(dir);
				} else {
					try {
						// The stream is opened only to test that the resource exists, so it is
						// closed at once and any close error is ignored.
						verStream.close();
					} catch (Exception e) {
					}
					String dir2 = dir;
					this.engine.getResourceIndex().markPresent(dir2);
				}
			}
			// Progress is shown only when something is missing; if nothing is missing, dirs stays
			// null and validate returns 2 without downloading.
			if (missingResources.size() > 0) {
				needsDownload = true;
				dirs = new String[missingResources.size()];
				for (int i = 0; i < missingResources.size(); i++) {
					dirs[i] = (String) missingResources.elementAt(i);
				}
				engine.showProgress(this, StringTable.get(147));
			}
		}
		if (needsDownload && dirs != null) {
			// The progress display is hidden after the downloader returns, whatever code it
			// returns.
			result = downloader.download(((Engine) engine).getDownloadContext(), dirs, true, languageName);
			engine.setProgressVisible(false);
		} else {
			result = 2;
		}
		return result;
	}

	// Readies the loader for a new run
	public final void prepare() {
		loadFailed = false;
		running = true;
	}

    public final void cancelDownload(boolean userCancelled) {
        ResourceDownloader downloader = this.downloader;
        // Does nothing when no request is pending. Otherwise the request is cancelled and cleared,
        // status becomes 1, and the lock is notified so a thread waiting on it wakes.
        if (downloader.request != null) {
            downloader.requester.cancel(downloader.request);
            downloader.request = null;
            downloader.status = 1;
            synchronized (downloader.lock) {
                downloader.lock.notify();
            }
        }
    }

	public final void run() {
		final int res = validate(pendingName);
		boolean switchCountry = false;
		boolean switchCountryExit = false;
		// Result 0 saves the locale and takes the message path. Result 1 switches without exiting.
		// Any other value, including the 2 for "nothing downloaded", also saves the locale but
		// takes the exit path.
		if (res == 0) {
			switchCountry = false;
			Defaults.savedLocale = AppMidlet.localeCode;
			Defaults.changed = true;
		} else if (res == 1) {
			switchCountry = true;
			switchCountryExit = false;
		} else {
			switchCountry = true;
			switchCountryExit = true;
			Defaults.savedLocale = AppMidlet.localeCode;
			Defaults.changed = true;
		}
        final Engine eng = (Engine) engine;
        final String currentCode = currentName;
        final String nextCode = pendingName;
        // The current and pending names are stored, and change 1 is announced, only when language
        // info is loaded.
        if (eng.languageInfo != null) {
            eng.languageInfo.current = currentCode;
            eng.languageInfo.pending = nextCode;
            eng.storeLanguageInfo();
            eng.notifyChange(1);
        }
		// On the exit path with a different pending name, the old language data is cleared, a
		// language reset is flagged and message 117 is shown; with the same name, the previous
		// screen returns instead.
		if (switchCountryExit && !currentName.equals(pendingName)) {
            eng.clearLanguageData();
            Defaults.languageReset = true;
			Defaults.changed = true;
			engine.finishLanguageSwitch(false);
            engine.showMessage(null, StringTable.format(117, "<app_name>",
					ServerParams.appName), -1, -1);
		} else {
			if (switchCountryExit) {
				engine.finishLanguageSwitch(false);
                eng.showPreviousScreen();
			} else if (switchCountry) {
				running = false;
				engine.finishLanguageSwitch(true);
			} else {
				Logger.getInstance().clear();
				if (loadFailed) {
					engine.showMessage(null, StringTable.format(54,
								"<app_name>", ServerParams.appName), -1, -1);
				} else {
					engine.showMessage(null, StringTable.format(48,
							"<app_name>", ServerParams.appName), -1, -1);
				}
			}
		}
	}
}
