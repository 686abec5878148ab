package model;

/**
 * Shows the user that a long task of the model is still going on.
 */
public interface ProgressHandler {

	/**
	 * This is called through Globals.showProgress, at most once every PROGRESS_DELAY ms.
	 */
	void showProgress();

}
