package any.common;

/*
 * A script output that is not in the expected format.
 */
public class ParseException extends Exception {

	public ParseException(String message) {
		super(message);
	}

	public CollectorException getCollectorException(String scriptName) {
		// The message goes in as an argument, so braces in a parsed line are not read as a
		// pattern.
		return new CollectorException("HCVCO0002E", null,
				"The output of the script {0} could not be parsed: {1}",
				new Object[] {scriptName, getMessage()});
	}
}
