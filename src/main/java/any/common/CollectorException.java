package any.common;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/*
 * A collector failure that carries its message id, catalog, text and arguments, and turns them
 * into one error message per table of the collector.
 */
public class CollectorException extends Exception {

	private String msgId;
	private String catalog;
	private String text;
	private Object[] args;

	public CollectorException(String msgId, String catalog, String text, Object[] args) {
		// The exception's own message formats the bare text without the message id;
		// getErrorMessages adds the id when the catalog lacks the text.
		super(MessageFormat.format(text, args));
		this.msgId = msgId;
		this.catalog = catalog;
		this.text = text;
		this.args = args;
	}

	/**
	 * @return one error message per table, with the catalog's text for the message id (the given
	 *         text where the catalog lacks it) formatted with the arguments
	 */
	public Message[] getErrorMessages(CollectorV2 collector) {
		String pattern;
		try {
			// getBundle throws NullPointerException for a null catalog, and the catch takes that
			// too, so a null catalog always gives msgId and text.
			pattern = ResourceBundle.getBundle(catalog).getString(msgId);
		} catch (RuntimeException e) {
			// no catalog, or no text for msgId in it
			pattern = msgId + " " + text;
		}
		// Every table gets the same error text.
		String errorText = MessageFormat.format(pattern, args);
		CollectorV2.CollectorTable[] tables = collector.getTables();
		Message[] messages = new Message[tables.length];
		for (int i = 0; i < tables.length; i++) {
			messages[i] = new Message(tables[i].getName(), errorText);
		}
		return messages;
	}

	public static Message[] createErrorMessagesFromException(CollectorV2 collector,
			Exception exception) {
		// The exception is formatted by its toString, e.g. "java.lang.NumberFormatException: For
		// input string: "eighty"".
		return new CollectorException("HCVCO0003E", null, "Unexpected error: {0}",
				new Object[] {exception}).getErrorMessages(collector);
	}
}
