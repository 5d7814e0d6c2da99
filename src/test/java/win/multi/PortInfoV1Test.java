/*
 * Tests the PortInfoV1 collector end to end: machine writes each script's output, error output and
 * exit value as files, and run executes the collector with System.err captured, returning its
 * single message's error text and the log. Each case must call machine before run, and later calls
 * overwrite the same files, so one test method can check several machines in turn.
 */
package win.multi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

/*
 * Runs the collector against the cscript stand-in, which answers from the files that each case
 * writes into $CSCRIPT_ANSWERS.
 */
public class PortInfoV1Test {

	/**
	 * When CSCRIPT_ANSWERS is unset, getenv returns null and the File constructor throws, so the
	 * class fails to load.
	 */
	private static final File ANSWERS = new File(System.getenv("CSCRIPT_ANSWERS"));

	/**
	 * The header row, which is the first element of the message's data vector.
	 */
	private static final String[] COLUMNS = { "NAME", "NUMBER", "ENABLED", "PROTOCOL", "SCOPE",
			"IP_VERSION", "BUILT_IN", "REMOTE_ADDRESSES" };

	/** Describes the machine: each script's output, error output and exit value. */
	private static void machine(String portInfo, String error, int exit, String windowsFw)
			throws Exception {
		// Files.write creates no parent folders, so the folder must exist first.
		ANSWERS.mkdirs();
		Files.write(new File(ANSWERS, "PortInfo.vbs.out").toPath(), portInfo.getBytes("UTF-8"));
		Files.write(new File(ANSWERS, "PortInfo.vbs.err").toPath(), error.getBytes("UTF-8"));
		// The exit value is written as decimal text, so -2 becomes "-2".
		Files.write(new File(ANSWERS, "PortInfo.vbs.exit").toPath(), ("" + exit).getBytes());
		Files.write(new File(ANSWERS, "windowsfw.vbs.out").toPath(), windowsFw.getBytes("UTF-8"));
	}

	/** Runs the collector; returns its one message's error text, or null, and what it logged. */
	private static String[] run(Vector rows) {
		// The old stream is kept so that the finally block restores it even when an assertion
		// fails.
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log));
		try {
			Message[] messages = new PortInfoV1().executeV2();
			assertEquals(1, messages.length);
			assertEquals("WIN_PORT_INFO_V1", messages[0].getTableName());
			rows.addAll(messages[0].getDataVector());
			// The error text is null when the collector succeeded.
			return new String[] { messages[0].getErrorText(), log.toString() };
		} finally {
			System.setErr(err);
		}
	}

	@Test
	public void collectsOpenedPortsInOutputOrder() throws Exception {
		// This output covers a byte-order mark, CRLF and LF endings, a blank line between nodes,
		// and a value that contains '='. For "port_name=a=b" the split is at the first '=' (index
		// 9), which gives the key "port_name" and the value "a=b".
		machine("\uFEFF[port]\r\nport_name=Web\r\nport_number=80\r\nenabled=1\r\nprotocol=TCP\r\n"
				+ "scope=All\r\nip_version=Any\r\nbuiltin=0\r\nremote_address=*\r\n\r\n"
				+ "[port]\nport_name=a=b\nport_number=53\nenabled=0\nprotocol=UDP\n"
				+ "scope=Custom\nip_version=IPv4\nbuiltin=1\nremote_address=LocalSubnet\n", "", 0, "");
		Vector rows = new Vector();
		assertEquals(null, run(rows)[0]);
		assertEquals(3, rows.size());
		assertArrayEquals(COLUMNS, (Object[]) rows.get(0));
		assertArrayEquals(new Object[] { "Web", new Long(80), new Short((short) 1), "TCP", "All",
				"Any", new Short((short) 0), "*" }, (Object[]) rows.get(1));
		assertArrayEquals(new Object[] { "a=b", new Long(53), new Short((short) 0), "UDP",
				"Custom", "IPv4", new Short((short) 1), "LocalSubnet" }, (Object[]) rows.get(2));

		// Output with no nodes still yields the header row alone.
		machine("", "", 0, "");
		rows.clear();
		assertEquals(null, run(rows)[0]);
		assertEquals(1, rows.size());
	}

	@Test
	public void expectedFirewallStatesGiveTheColumnNamesAlone() throws Exception {
		// Each case holds the script's exit value, the windowsfw.vbs output, and text that the log
		// must contain.
		String[][] cases = {
				{ "-2", "[NOT INSTALLED]\n[INSTALLED]\nserviceState=Running\nenabled=1\n",
						"HCVWM0101W Windows Firewall not installed." },
				{ "-3", "[INSTALLED]\nserviceState=Stopped\nenabled=1\n",
						"HCVWM0103W Windows Firewall service not running." },
				{ "-4", "[INSTALLED]\nenabled=1\n", "HCVWM0103W" },
				{ "-4", "[INSTALLED]\nserviceState=running\nenabled=0\n",
						"HCVWM0104W Windows Firewall is disabled." },
				{ "-2", "[INSTALLED]\nserviceState=Running\n", "HCVWM0104W" } };
		for (int i = 0; i < cases.length; i++) {
			machine("", "", Integer.parseInt(cases[i][0]), cases[i][1]);
			Vector rows = new Vector();
			String[] result = run(rows);
			assertEquals(null, result[0]);
			assertEquals(1, rows.size());
			assertTrue(result[1], result[1].contains(cases[i][2]));
		}
	}

	@Test
	public void failuresBecomeErrorMessages() throws Exception {
		String running = "[INSTALLED]\nserviceState=Running\nenabled=1\n";
		// runAndParse trims the error output, so "Access denied\r\n" appears as "Access denied".
		machine("", "Access denied\r\n", 1, running);
		assertEquals("HCVWM0100E Error while retrieving Windows Firewall configuration: The executable"
				+ " file PortInfo.vbs exited with code 1 and returned the following error message:"
				+ " Access denied.", run(new Vector())[0]);

		machine("", "", -2, running);
		assertTrue(run(new Vector())[0].startsWith("HCVWM0100E"));

		machine("", "", -3, "");
		assertTrue(run(new Vector())[0].contains("exited with code -3"));

		machine("", "", -4, "enabled\n");
		String[] result = run(new Vector());
		assertTrue(result[0].startsWith("HCVWM0100E"));
		assertTrue(result[1], result[1].contains("HCVWM0102E Error occured while executing or parsing"
				+ " the script windowsfw.vbs output: line 1 is neither a node nor a property: enabled."));

		// A property before any "[name]" line has no node to join, so it is a ParseException.
		machine("port_number=80\n", "", 0, "");
		assertEquals("HCVCO0002E The output of the script PortInfo.vbs could not be parsed: line 1 is"
				+ " neither a node nor a property: port_number=80", run(new Vector())[0]);

		// Parsing "eighty" throws NumberFormatException, and its toString fills {0} of the
		// HCVCO0003E text.
		machine("[port]\nport_number=eighty\n", "", 0, "");
		assertEquals("HCVCO0003E Unexpected error: java.lang.NumberFormatException: For input string:"
				+ " \"eighty\"", run(new Vector())[0]);
	}
}
