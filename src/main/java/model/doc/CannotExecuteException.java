package model.doc;

/**
 * Thrown when an edit of the document cannot be carried out.
 */
public class CannotExecuteException extends Exception {

	public CannotExecuteException(Throwable cause) {
		// Wraps the document's own failure, such as a BadLocationException.
		super(cause);
	}

}
