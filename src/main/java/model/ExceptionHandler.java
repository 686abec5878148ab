package model;

/**
 * Shows the user an exception that the model could not recover from.
 */
public interface ExceptionHandler {

	/**
	 * The message says what the model was doing, and e holds the cause.
	 */
	void showException(String message, Exception e);

}
