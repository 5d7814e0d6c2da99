/*
 * Plain stand-in for the host program's collector API, which can't be had here: the members that
 * the collectors call, with the host's log written to standard error.
 */
package com.ibm.jac;

import java.sql.JDBCType;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

public abstract class CollectorV2 {

	public abstract String[] getCompatibleOS();

	public abstract int getReleaseNumber();

	public abstract String getDescription();

	public abstract Vector getParameters();

	public abstract CollectorTable[] getTables();

	public abstract Message[] executeV2();

	/**
	 * Logs the catalog's text for msgId, else msgId and the given text, formatted with args.
	 */
	public void logMessage(String msgId, String catalog, String text, Object[] args) {
		try {
			text = ResourceBundle.getBundle(catalog).getString(msgId);
		} catch (MissingResourceException e) {
			text = msgId + " " + text;
		}
		System.err.println(MessageFormat.format(text, args));
	}

	public void stackTrace(Throwable throwable, Object source, String method) {
		System.err.println(source.getClass().getName() + "." + method + ":");
		throwable.printStackTrace();
	}

	public static class CollectorTable {
		private String name;
		private Vector columns = new Vector();

		public CollectorTable(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void addColumn(Column column) {
			columns.addElement(column);
		}

		public Vector getColumns() {
			return columns;
		}

		public static class Column {
			private String name;
			private int type;
			private int length;

			/**
			 * @param type one of java.sql.Types
			 */
			public Column(String name, int type, int length) {
				this.name = name;
				this.type = type;
				this.length = length;
			}

			public String getName() {
				return name;
			}

			public String toString() {
				return name + " " + JDBCType.valueOf(type) + "(" + length + ")";
			}
		}
	}
}
