/*
 * Log job that writes its content for a named file, with an empty flag the queue sets.
 */
package com.seltavel.vestsign.log;

import java.io.PrintWriter;

public interface VSJob {
	void execute(PrintWriter os);
	String getFileName();
	void setEmpty(boolean empty);
	boolean getEmpty();
}
