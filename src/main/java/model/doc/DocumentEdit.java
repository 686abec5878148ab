package model.doc;

/**
 * A change to the document, made when it is executed.
 */
public interface DocumentEdit {

	/**
	 * Failures of the document come out as CannotExecuteException.
	 */
	void execute() throws CannotExecuteException;

}
