package win.multi;

import any.common.CollectorException;
import any.common.ParseException;
import any.common.PropertiesRuntimeParser;
import any.common.ScriptRuntime;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.sql.Types;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

/*
 * NAME: "win.multi.PortInfoV1"
 * DESCRIPTION: This collector returns the Windows Firewall port configuration.
 * COLLECTED BY: Windows Scripting, WMI scripts
 */
public class PortInfoV1 extends CollectorV2 {

	/**
	 * The catalog name is the runtime class name plus "Messages", so a subclass would look up its
	 * own bundle rather than PortInfoV1Messages.
	 */
	private final String COLLECTOR_MESSAGE_CATALOG = (this.getClass().getName())
			+ "Messages";
	
	private static final String[] COMPATIBLE_OS = { "Windows Server 2003",
			"Windows XP", "Windows 2000 (unknown)","Windows Vista" ,
			"Windows Server 2008" };

	private static final int RELEASE = 4;

	private static final String[] TABLENAME = { "WIN_PORT_INFO_V1" };

	private static final String[] PARAMETERS = {};

	private static final String DESCRIPTION = "Description: This collector returns information of Windows Firewall port configuration"
			+ "\n"
			+ "Tool: WMI and Windows Scripting Host"
			+ "\n"
			+ "Scripts: PortInfo.vbs, windowsfw.vbs";
	private static final int SCRIPT_ERR_DEFAULT=-1;
	private static final int SCRIPT_ERR_NOFWMGR=-2;
	private static final int SCRIPT_ERR_NOLOCALPOLICY=-3;
	private static final int SCRIPT_ERR_NOCURRPROFILE=-4;

	private static final String PORT="port";
	private static final String REMOTE_ADDRESS="remote_address";
	private static final String BUILTIN="builtin";
	private static final String IP_VERSION="ip_version";
	private static final String SCOPE="scope";
	private static final String PROTOCOL="protocol";
	private static final String ENABLED="enabled";
	private static final String PORT_NUMBER="port_number";
	private static final String PORT_NAME="port_name";

	private static final String PORTINFO_VBS = "PortInfo.vbs";
	private static final String CHECKFW_VBS = "windowsfw.vbs";

	/**
	 * One column array per entry in TABLENAME, matched by index; each column's position must match
	 * the row index filled in getOpenedPorts.
	 */
	private static final CollectorTable.Column[][] TABLE_DEFINITION = {

		{
	 		new CollectorTable.Column("NAME", Types.VARCHAR, 256),
	 		new CollectorTable.Column("NUMBER", Types.BIGINT, 0),
	 		new CollectorTable.Column("ENABLED", Types.SMALLINT, 0), 
	 		new CollectorTable.Column("PROTOCOL", Types.VARCHAR, 20),
	 		new CollectorTable.Column("SCOPE", Types.VARCHAR, 30),
	 		new CollectorTable.Column("IP_VERSION", Types.VARCHAR, 20),
	 		new CollectorTable.Column("BUILT_IN", Types.SMALLINT, 0),
	 		new CollectorTable.Column("REMOTE_ADDRESSES", Types.VARCHAR, 512),

		}
	};

	//Interface methods
	public String[] getCompatibleOS() {
		return COMPATIBLE_OS;
	}

	/**
	 * Get the release number.
	 * 
	 * @return release number
	 */
	public int getReleaseNumber() {
		return RELEASE;
	}

	/**
	 * Get a description about this collector.
	 * 
	 * @return description
	 */
	public String getDescription() {
		return DESCRIPTION;
	}

	/**
	 * Get the parameters.
	 * 
	 * @return parameters - the parameters which are needed to start the
	 *         collector.
	 */
	public Vector getParameters() {
		Vector vector = new Vector();
		vector.addAll(Arrays.asList(PARAMETERS));
		return vector;
	}

	/**
	 * Get the tables.
	 * 
	 * @return CollectorTable[] - the tables which this collector creates.
	 */
	public CollectorTable[] getTables() {
		// Builds a fresh CollectorTable per call, so internalExecute gets column definitions that
		// nothing else shares.
		CollectorTable[] result = new CollectorTable[TABLENAME.length];
		for (int i = 0; i < TABLENAME.length; i++) {
			result[i] = new CollectorTable(TABLENAME[i]);
			for (int j = 0; j < TABLE_DEFINITION[i].length; j++) {
				result[i].addColumn(TABLE_DEFINITION[i][j]);
			}
		}
		return result;
	}

	/**
	 * "AP-Collector main"
	 * 
	 * @return Message[] - the messages which should be transfered to AP-Server
	 */
	public Message[] executeV2() {
		// Collector errors return their own messages; any other exception is turned into generic
		// error messages, so this method never throws.
		try {
			return internalExecute();
		} catch (CollectorException ce) {
			return ce.getErrorMessages(this);
		} catch (Exception e) {
			return CollectorException.createErrorMessagesFromException(this, e);
		}
	}


	/**
	 * get port information
	 * Create a Message object [] using CollectorTable[]
	 * 
	 * @return
	 * @throws CollectorException
	 */
	private Message[] internalExecute() throws CollectorException {
		CollectorTable[] collectorTables = getTables();
		Vector[] tableColumns = new Vector[TABLENAME.length];
		Message msgs[] = new Message[TABLENAME.length];
		for (int i = 0; i < TABLENAME.length; ++i) {
			// -- create a message and a data vector
			msgs[i] = new Message(TABLENAME[i]);
			// Column names are copied into the first data-vector entry, so every data row must
			// follow in this same order.
			tableColumns[i] = collectorTables[i].getColumns();

			// -- get the column names
			String[] columnNames = new String[tableColumns[i].size()];
			for (int j = 0; j < tableColumns[i].size(); ++j) {
				// -- copy the column names
				columnNames[j] = ((CollectorTable.Column) tableColumns[i]
						.elementAt(j)).getName();
			}

			// -- add the column names to the data vector (FIRST entry of data
			// vector)
			msgs[i].getDataVector().addElement(columnNames);
		}

		// -- get the opened ports into the data vector
		getOpenedPorts(msgs[0].getDataVector());
		
		return msgs;
	}

	/**
	 * Call PortInfo.vbs
	 * Parse the result, and add to the vector
	 * @param dataVector
	 * @throws CollectorException
	 */
	private void getOpenedPorts(Vector dataVector) throws CollectorException {
		ScriptRuntime rt = new ScriptRuntime(PORTINFO_VBS, this);
		// The //U switch makes the script host write Unicode output, which is why the parser
		// decodes UTF-16LE.
		rt.addArgument("//U");

		PropertiesRuntimeParser parser = new PropertiesRuntimeParser(rt);
		// -- run script and then parse output of ScriptRuntime
		try {
			parser.runAndParse("UTF-16LE");

			int exitValue = parser.getScriptRuntime().getExitValue();

			// A non-zero exit is only tolerated for the three firewall-state codes, and only if
			// the second script confirms an expected state; everything else ends in HCVWM0100E.
			if(exitValue !=0){
				//when port scan is not supported, PortInfo.vbs returns a non-zero value and outputs nothing.

				switch(exitValue){
				case SCRIPT_ERR_NOCURRPROFILE:
				case SCRIPT_ERR_NOFWMGR:
				case SCRIPT_ERR_NOLOCALPOLICY:
					//an expected firewall state yields an empty result
					if(checkWindowsFirewallExpectedState())
						return;
					// Falls through to the error below when the firewall state check does not
					// return true.
					break;
				default:
				}			

				//if expected windows firewall installation state is not matched, we run into this part.
				String message = "Error while retrieving Windows Firewall configuration: The executable file {0} exited with code {1} and returned the following error message: {2}.";
				Object[] args = new Object[] {PORTINFO_VBS,exitValue+"",parser.getErrorMessage()};
				String messageId = "HCVWM0100E";
				logMessage(messageId, COLLECTOR_MESSAGE_CATALOG, message, args);
				throw new CollectorException(messageId, COLLECTOR_MESSAGE_CATALOG,
						message, args);
			}

			AbstractList portNodes = parser
					.getNodesWithName(PORT);
			// Missing port nodes leave only the header row, which is a valid empty result.
			if (portNodes != null) {
				for (Iterator it = portNodes.iterator(); it.hasNext();) {
					PropertiesRuntimeParser.Node node = (PropertiesRuntimeParser.Node) it
							.next();
					// Row indexes follow TABLE_DEFINITION: name, number, enabled, protocol, scope,
					// IP version, built-in, remote addresses.
					Object[] row=new Object [8];
					row[0]=node.getProperty(PORT_NAME);
					// A missing or non-numeric property makes these constructors throw; executeV2
					// turns that into error messages.
					row[1]=new Long(node.getProperty(PORT_NUMBER));
					row[2]=new Short(node.getProperty(ENABLED));
					row[3]=node.getProperty(PROTOCOL);
					row[4]=node.getProperty(SCOPE);
					row[5]=node.getProperty(IP_VERSION);
					row[6]=new Short(node.getProperty(BUILTIN));
					row[7]=node.getProperty(REMOTE_ADDRESS);
					dataVector.addElement(row);
				}
			}
		} catch (ParseException pe) {
			stackTrace(pe, this, "getOpenedPorts");
			// Parse failures are rethrown as a CollectorException naming the port script, so
			// executeV2 returns its messages.
			throw pe.getCollectorException(PORTINFO_VBS);
		}

	}
	
	/**
	 * Returns true only when the firewall is not installed, its service is not running, or it is
	 * disabled; any other state or a script failure returns false so the caller reports an error.
	 */
	private boolean checkWindowsFirewallExpectedState(){
		//expected Windows Firewall configuration state as an empty row.
		//system property "os.name" should be something like: Windows XP
		String osname = System.getProperty("os.name");
		boolean isVistaOS=false;
		
		// Matching is case-insensitive on the os.name prefix, e.g. "Windows Server 2008 R2" counts
		// as the newer firewall service.
		osname=osname.toLowerCase();
		if(osname.startsWith("Windows Vista".toLowerCase()) || osname.startsWith("Windows Server 2008".toLowerCase()))
			isVistaOS=true;

		//build "ScriptRuntime"
		ScriptRuntime rt = new ScriptRuntime(CHECKFW_VBS, this);
		rt.addArgument("//U");
		String fwservice="SharedAccess";
		// The service name passed to the script depends on the OS: MpsSvc for Vista and Server
		// 2008, SharedAccess otherwise.
		if(isVistaOS)
			fwservice="MpsSvc";
		rt.addArgument(fwservice);
		
		PropertiesRuntimeParser parser = new PropertiesRuntimeParser(rt);
		
		// -- run script and then parse output of ScriptRuntime
		String errorMsg=null;
		try {
			parser.runAndParse("UTF-16LE");

			String msgId="";
			String msg="";

			// A NOT INSTALLED node is checked first and wins over any INSTALLED nodes.
			ArrayList notInstalledNodes=parser.getNodesWithName("NOT INSTALLED");
			if(notInstalledNodes!=null && notInstalledNodes.size()>0){
				msgId="HCVWM0101W";
				msg="Windows Firewall not installed. Empty row will be returned.";
				logMessage(msgId, COLLECTOR_MESSAGE_CATALOG, msg, null);
				return true;
			}
			ArrayList instNodes=parser.getNodesWithName("INSTALLED");
			// Neither node present counts as unknown state, so the caller still fails.
			if(instNodes==null || instNodes.size()==0){
				errorMsg="No enough info about Windows Firewall state";	
			}
			else{
				for(Iterator it=instNodes.iterator();it.hasNext();){
					PropertiesRuntimeParser.Node node=(PropertiesRuntimeParser.Node)it.next();
					String serviceState=node.getProperty("serviceState");
					// A missing service state is treated the same as a stopped service.
					if(serviceState==null || !serviceState.equalsIgnoreCase("Running")){
						msgId="HCVWM0103W";
						msg="Windows Firewall service not running. Empty row will be returned.";
						logMessage(msgId, COLLECTOR_MESSAGE_CATALOG, msg, null);
						return true;
					}
					String enabled=node.getProperty("enabled");
					//enabled key may be missing.
					if(enabled==null || enabled.equals("0")){
						msgId="HCVWM0104W";
						msg="Windows Firewall is disabled. Empty row will be returned.";
						logMessage(msgId, COLLECTOR_MESSAGE_CATALOG, msg, null);
						return true;
					}
				}//forloop
			}
		} catch (ParseException pe) {
			stackTrace(pe, this, "checkWindowsFirewallExpectedState");
			errorMsg=pe.getMessage();
		} catch (CollectorException ce) {
			errorMsg=ce.getMessage();
			stackTrace(ce, this, "checkWindowsFirewallExpectedState");
		}

		// Only logged here; the caller throws HCVWM0100E afterwards.
		if(null!=errorMsg){
			String msgId = "HCVWM0102E";
			String message = "Error occured while executing or parsing the script {0} output: {1}.";
			Object[] args = new Object[] {CHECKFW_VBS,errorMsg};
			logMessage(msgId, COLLECTOR_MESSAGE_CATALOG, message, args);
		}

		return false;
	}

}
