package com.seltavel.vestsign.log;

import java.io.PrintWriter;

/**
 * Holds one formatted line for one file. The executer supplies the writer.
 */
public class VSLogJob implements VSJob {

	/** 로그를 기록할 로그 메시지 */
	private String logMsg = null;

	private String fileName = null;

	private boolean empty = false;


	/**
	 * <PRE>
	 * 생성자이다.
	 * </PRE>
	 * 
	 * @param logMsg
	 *            기록할 로그메시지
	 * @param fileName
	 *            로그 파일이름
	 */
	public VSLogJob(String logMsg, String fileName) {
		this.logMsg = logMsg;
		this.fileName = fileName;
	}

	public void execute(PrintWriter os) {
		// Locking on the class object makes writes from all VSLogJob instances run one at a time.
		synchronized (getClass()) {
			VSLog.write(os, logMsg, fileName);
		}
	}

	public String getFileName() {
		return fileName;
	}

	public void setEmpty(boolean empty) {
		this.empty = empty;
	}

	public boolean getEmpty() {
		return empty;
	}

}
