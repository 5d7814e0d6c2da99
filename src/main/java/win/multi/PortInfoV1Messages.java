/*
 * Provides the message catalog that PortInfoV1 finds by appending "Messages" to its own class
 * name. Each key maps to a text that starts with the key itself, and {0}-style placeholders are
 * filled from the arguments passed to logMessage. ListResourceBundle serves lookups from the array
 * that getContents returns.
 */
package win.multi;

import java.util.ListResourceBundle;

public class PortInfoV1Messages extends ListResourceBundle {

  private static final String COPYRIGHT =
    "IBM Confidential OCO Source Materials " +
    "5724-F82 " +
    "(C) Copyright IBM Corp. 2005. " +
    "The source code for this program is not published or otherwise " +
    "divested of its trade secrets, irrespective of what has been " +
    "deposited with the U.S. Copyright Office.";


	public static final String CLASS_NAME = "win.multi.PortInfoV1Messages";

  /**
   * keys to locate the message
   */
  public static final String description = "description";
	/**
	 * These IDs are the same strings PortInfoV1 passes to logMessage and CollectorException. 100E
	 * and 102E take placeholder arguments; the W entries take none.
	 */
	public static final String HCVWM0100E="HCVWM0100E";
	public static final String HCVWM0101W="HCVWM0101W";
	public static final String HCVWM0102E="HCVWM0102E";
	public static final String HCVWM0103W="HCVWM0103W";
	public static final String HCVWM0104W="HCVWM0104W";

  /**
   * this function returns a two-dimensional array of objects
   */
  public Object[][] getContents() {
    // Returns the shared static array itself. ListResourceBundle builds its key lookup from it, so
    // keys should not repeat.
    return contents_;
  }

  /**
   * message texts by key
   */
  private static final Object[][] contents_ = {

    {description, "Description: This collector returns information for each port on the system.\n" +
     "Command: PortInfo.exe."},

	{HCVWM0100E,HCVWM0100E+" "+
			"Error while retrieving Windows Firewall configuration: The executable file {0} exited with code {1} and returned the following error message: {2}."},
	{HCVWM0101W, HCVWM0101W+" "+
			"Windows Firewall not installed. Empty row will be returned."},
	{HCVWM0102E, HCVWM0102E+" "+
			"Error occured while executing or parsing the script {0} output: {1}."},
	{HCVWM0103W, HCVWM0103W+" "+
			"Windows Firewall service not running. Empty row will be returned."},
	{HCVWM0104W, HCVWM0104W+" "+
			"Windows Firewall is disabled. Empty row will be returned."},

  };

}
