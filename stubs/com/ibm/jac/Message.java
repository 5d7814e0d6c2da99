/*
 * Plain stand-in for the host program's Message: one table's rows, or the error text that
 * replaces them.
 */
package com.ibm.jac;

import java.util.Vector;

public class Message {
	private String tableName;
	private String errorText;
	private Vector dataVector = new Vector();

	public Message(String tableName) {
		this(tableName, null);
	}

	public Message(String tableName, String errorText) {
		this.tableName = tableName;
		this.errorText = errorText;
	}

	public String getTableName() {
		return tableName;
	}

	public String getErrorText() {
		return errorText;
	}

	/**
	 * @return a String[] of column names first, then an Object[] per row
	 */
	public Vector getDataVector() {
		return dataVector;
	}
}
