package clui;

import model.ExceptionHandler;
import model.ProgressHandler;

/**
 * Reports the model's progress as dots on standard output and its exceptions on standard error.
 */
public class CommandLineProgressAndExceptionHandler implements ProgressHandler, ExceptionHandler {

	/**
	 * Only a dot, with no newline, so that repeated reports stay on one line.
	 */
	@Override
	public void showProgress() {
		// No newline, so the dots follow the line they report on
		System.out.print(".");
	}

	@Override
	public void showException(String message, Exception e) {
		System.err.println(message);
		// The stack trace also goes to standard error, after the message.
		e.printStackTrace();
	}

}
