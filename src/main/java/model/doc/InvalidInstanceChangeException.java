package model.doc;

/**
 * Thrown when a file's normalised tag is malformed.
 */
public class InvalidInstanceChangeException extends Exception {

	public InvalidInstanceChangeException(String message) {
		// The message names the missing part and quotes the tag.
		super(message);
	}

}
