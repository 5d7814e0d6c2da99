/*
 * Plain stand-in for the host program's start: loads the collector class named on the command
 * line, prints its description, runs it and prints each message.
 */
package com.ibm.jac;

import java.util.Arrays;
import java.util.Iterator;

public class Host {

	public static void main(String[] args) throws Exception {
		CollectorV2 collector = (CollectorV2) Class.forName(args[0]).newInstance();
		System.out.println("Release: " + collector.getReleaseNumber());
		System.out.println("Compatible OS: " + Arrays.asList(collector.getCompatibleOS()));
		System.out.println(collector.getDescription());
		System.out.println("Parameters: " + collector.getParameters());
		CollectorV2.CollectorTable[] tables = collector.getTables();
		for (int i = 0; i < tables.length; i++) {
			System.out.println("Table " + tables[i].getName() + ": " + tables[i].getColumns());
		}
		Message[] messages = collector.executeV2();
		for (int i = 0; i < messages.length; i++) {
			System.out.println("Message " + messages[i].getTableName() + ":");
			if (messages[i].getErrorText() != null) {
				System.out.println(messages[i].getErrorText());
			}
			for (Iterator it = messages[i].getDataVector().iterator(); it.hasNext();) {
				System.out.println(Arrays.asList((Object[]) it.next()));
			}
		}
	}
}
