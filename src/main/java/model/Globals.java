package model;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The program-wide state: the setup folder, its settings and the handlers that report to the
 * user.
 */
public class Globals {

	/** The least number of milliseconds between two progress reports. */
	public static int PROGRESS_DELAY = 0;

	private static File setupFolder;
	private static Globals instance;

	private final Properties settings = new Properties();
	private ExceptionHandler exceptionHandler;
	private ProgressHandler progressHandler;
	private long lastProgress;

	/**
	 * Sets the folder that the model reads its files from; called before the first getInstance.
	 */
	public static void setSetupFolder(File folder) {
		setupFolder = folder;
	}

	public static File getSetupFolder() {
		return setupFolder;
	}

	/**
	 * The one instance; its first call reads settings.properties from the setup folder, where a
	 * missing file means the defaults.
	 */
	public static Globals getInstance() {
		// Settings are read only once, so a setSetupFolder call after this does not change them.
		if (instance == null) {
			instance = new Globals();
			// A null setup folder makes this a plain relative path, resolved against the working
			// directory.
			File file = new File(setupFolder, "settings.properties");
			if (file.isFile()) {
				try (InputStream in = new FileInputStream(file)) {
					instance.settings.load(in);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
		}
		return instance;
	}

	/**
	 * The setting searchSubfolders: whether Driver takes the input folder's subfolders too.
	 */
	public boolean isSearchSubfolders() {
		// A missing setting, or any value but "true" in any case, gives false.
		return Boolean.parseBoolean(settings.getProperty("searchSubfolders"));
	}

	public void setExceptionHandler(ExceptionHandler handler) {
		exceptionHandler = handler;
	}

	public void setProgressHandler(ProgressHandler handler) {
		progressHandler = handler;
	}

	public void showException(String message, Exception e) {
		// setExceptionHandler must be called first, because the handler is used without a check.
		exceptionHandler.showException(message, e);
	}

	/**
	 * Tells the progress handler that work goes on, at most once every PROGRESS_DELAY ms.
	 */
	public void showProgress() {
		long now = System.currentTimeMillis();
		// With PROGRESS_DELAY 0 every call reports. lastProgress starts at 0, so the first call
		// reports too.
		if (now - lastProgress >= PROGRESS_DELAY) {
			lastProgress = now;
			// setProgressHandler must be called first, because the model reports progress while it
			// loads its lists.
			progressHandler.showProgress();
		}
	}

}
