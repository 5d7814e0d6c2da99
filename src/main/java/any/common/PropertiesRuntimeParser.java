package any.common;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/*
 * Runs a ScriptRuntime and parses its output: a line "[name]" starts a node, each "key=value"
 * line after it is one of its properties, blank lines are skipped.
 */
public class PropertiesRuntimeParser {

	private ScriptRuntime scriptRuntime;
	private String errorMessage;
	// node name -> ArrayList of its nodes, in output order
	private HashMap nodes = new HashMap();

	public PropertiesRuntimeParser(ScriptRuntime scriptRuntime) {
		this.scriptRuntime = scriptRuntime;
	}

	public ScriptRuntime getScriptRuntime() {
		return scriptRuntime;
	}

	/**
	 * @return the script's error output
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * @return the nodes of that name in output order, or null when there is none
	 */
	public ArrayList getNodesWithName(String name) {
		return (ArrayList) nodes.get(name);
	}

	public void runAndParse(String charsetName) throws CollectorException, ParseException {
		// Nodes are never cleared, so a second call appends to the first call's nodes.
		scriptRuntime.run();
		errorMessage = decode(scriptRuntime.getErrorOutput(), charsetName).trim();
		// \R splits on \r\n, \n or \r alike, so output with either ending parses the same.
		String[] lines = decode(scriptRuntime.getOutput(), charsetName).split("\\R");
		Node node = null;
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			int equals = line.indexOf('=');
			// A header is tested first, so "[a=b]" is a node; "[port] " with a trailing space is
			// not and throws.
			if (line.startsWith("[") && line.endsWith("]")) {
				String name = line.substring(1, line.length() - 1);
				if (!nodes.containsKey(name))
					nodes.put(name, new ArrayList());
				// A repeated header adds another node under that name rather than merging into the
				// first one.
				node = new Node();
				((ArrayList) nodes.get(name)).add(node);
			} else if (node != null && equals > 0) {
				// Key and value are not trimmed; the value keeps later '=' ("port_name=a=b" gives
				// "a=b"); a repeated key overwrites.
				node.setProperty(line.substring(0, equals), line.substring(equals + 1));
			} else if (line.trim().length() > 0) {
				throw new ParseException("line " + (i + 1) + " is neither a node nor a property: "
						+ line);
			}
		}
	}

	private static String decode(byte[] bytes, String charsetName) {
		// An unknown charset name throws an unchecked exception here, not a ParseException.
		String text = new String(bytes, Charset.forName(charsetName));
		// skip a byte-order mark
		return text.startsWith("\uFEFF") ? text.substring(1) : text;
	}

	public static class Node extends Properties {
	}
}
