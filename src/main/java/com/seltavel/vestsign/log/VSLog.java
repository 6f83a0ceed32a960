package com.seltavel.vestsign.log;

import com.seltavel.javarose.standard.cert.SGCertificate;
import com.seltavel.vestsign.exception.VSException;
import com.seltavel.vestsign.external.VSConfig;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * <PRE>
 * 사용자가 요청한 작업처리중 log를 기록하는 클래스
 * 
 * </PRE>
 */
public class VSLog {

	/**
	 * 시간 형식
	 */
	private static final String DEFAULT_DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";

	/**
	 * 파일 이름에 지정될 날짜 정보 포맷
	 */
	private static final String DATE_FORMAT = "yyyyMMdd";

	/**
	 * Not read anywhere in this class.
	 */
	private static final int MAX_LOG_COLUM_PER_LINE_LENGTH = 200;
	/**
	 * 개행
	 */
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	/**
	 * 구분자
	 */
	private static final String LOG_SEPARATOR = "|";

	/**
	 * Appended unchanged after every timestamp in format().
	 */
	private static final String LOG_TIMEZONE = " KST";

	/**
	 * Task codes become the first field of an audit line. auditLog writes them as given.
	 */
	private static final String LOG_TASK_VERIFY = "SV";

	private static final String LOG_TASK_CERT_STATUS = "CS";
	
	private static final String LOG_TASK_VID_VERIFY = "VV";
	
	private static final String LOG_TASK_UCPID_VERIFY = "UV";

	/* constants for representing log level */
	public static final int LOG_NONE = 0;
	/**
	 * Levels are ordered. A message is written only when the configured level is greater than or
	 * equal to its own, so LOG_NONE writes nothing and LOG_DEBUG writes everything.
	 */
	public static final int LOG_FATAL = 1;
	public static final int LOG_ERROR = 2;
	public static final int LOG_WARNING = 3;
	public static final int LOG_INFO = 4;
	public static final int LOG_DEBUG = 5;

	/* static variables for logging configuration */
	private static String logDir = "./logs/";
	private static String logPrefix = "vestsign_";
	private static String logSuffix = ".log";
	/**
	 * This default holds only until the static block reads VSConfig. With LOG_FATAL, only fatal
	 * messages pass.
	 */
	private static int  logLevel = LOG_FATAL;

	/**
	 * Audit settings are kept apart from the normal log. Audit lines are written whatever logLevel
	 * is.
	 */
	private static String auditLogDir = "./logs/";
	private static String auditLogPrefix = "vestsign_";
	private static String auditLogSuffix = ".log";

	/* variables for current log file name */
	private static String mFileName = null;
	/**
	 * Both file names are rebuilt on every write, so the date in the name follows the day of the
	 * latest write.
	 */
	private static String mAuditFileName = null;

	/**
	 * Normal and audit jobs share this one queue, and a single executer thread drains it.
	 */
	private static VSLimitQueue mQueue = new VSLimitQueue();

	/**
	 * Created lazily by the first write, not in the static block.
	 */
	private static VSJobExecuter mJobExecuter = null;
     
	static {
		// If VSConfig cannot be loaded, the catch leaves the defaults above in place. Any other
		// exception escapes the static initializer and fails class initialization.
		ClassLoader classLoader = VSLog.class.getClassLoader();
		try {
			classLoader.loadClass("com.seltavel.vestsign.external.VSConfig");
			logDir = VSConfig.getInstance().getLogDir();
			logPrefix = VSConfig.getInstance().getLogPrefix();
			logSuffix = VSConfig.getInstance().getLogSuffix();
			logLevel =  VSConfig.getInstance().getLogLevel();
			auditLogDir = VSConfig.getInstance().getAuditLogDir();
			auditLogPrefix = VSConfig.getInstance().getAuditLogPrefix();
			auditLogSuffix = VSConfig.getInstance().getAuditLogSuffix();
		} catch(ClassNotFoundException e) {
			// VSConfig가 없으면 기본 설정을 사용한다.
		}

		// Runs after the config is read, so the configured audit directory is the one created. The
		// normal log directory is not created here.
		initDirectory();
	}
	

	/**
	 * <PRE>
	 * 감사로그 디렉토리가 없으면 생성한다.
	 * </PRE>
	 */
	private static void initDirectory()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(auditLogDir);		

		if ( !sb.toString().endsWith(File.separator) )
			sb.append(File.separator);

		File file = new File(sb.toString());
		
		if ( !file.isDirectory() ) {
			// mkdir creates only the last path element, so the parent directories must already
			// exist.
			file.mkdir();
			System.out.println(sb.toString() + " create audit log directory...");
		}
		else {
			System.out.println(sb.toString() + " is directory");
		}
	}

	/**
	 * <PRE>
	 * 로그 파일 이름을 정하고 로그 큐와 작업 실행기를 준비한다.
	 * </PRE>
	 * 
	 * @return Date 기록 기준 시각
	 */
	private synchronized static Date initLog()
	{
		// Called on every normal write. It is synchronized so the file name and the lazy executer
		// start are not raced.
		Date d = new Date();

		// A logDir ending in ".log" is taken as a full file path and gets no date in its name.
		if (!logDir.endsWith(".log"))
		{
		    StringBuffer sb = new StringBuffer();
			String aFileSeparator = "";

			// Keeps the separator from being doubled. Both "./logs/" and "./logs" give
			// "./logs/vestsign_<yyyyMMdd>.log".
			if ((logDir.endsWith(File.separator)))
				aFileSeparator = "";
			else
				aFileSeparator = File.separator;
			DateTimeFormatter dtf = DateTimeFormat.forPattern(DATE_FORMAT);
			sb.append(logDir).append(aFileSeparator).append(logPrefix).
					append(dtf.print(d.getTime())).append(logSuffix);
					
			mFileName = sb.toString();
		}
		else
			mFileName = logDir;
		
		// initialize log queue and job executer
		if (mQueue == null) {
			mQueue = new VSLimitQueue();
		}

		// Only the first caller starts the thread. It is a daemon, so it does not keep the JVM
		// running.
		if (mJobExecuter == null) {
			mJobExecuter = new VSJobExecuter(mQueue);
			mJobExecuter.setDaemon(true);
			mJobExecuter.start();
		}

		return d;
	}

	/**
	 * <PRE>
	 * 감사로그 파일 이름을 정하고 로그 큐와 작업 실행기를 준비한다.
	 * </PRE>
	 * 
	 * @return Date 기록 기준 시각
	 */
	private synchronized static Date initAudit()
	{
		// Unlike initLog, this path always adds the date, even when auditLogDir ends in ".log".
		Date d = new Date();

		StringBuffer sb = new StringBuffer();
		String aFileSeparator = "";

		if ((auditLogDir.endsWith(File.separator)))
			aFileSeparator = "";
		else
			aFileSeparator = File.separator;
		DateTimeFormatter dtf = DateTimeFormat.forPattern(DATE_FORMAT);

		sb.append(auditLogDir).append(aFileSeparator).append(auditLogPrefix).
			append(dtf.print(d.getTime())).append(auditLogSuffix);

		mAuditFileName = sb.toString();
		
		// initialize log queue and job executer
		if (mQueue == null)
			mQueue = new VSLimitQueue();
		
		if (mJobExecuter == null) {
			mJobExecuter = new VSJobExecuter(mQueue);
			mJobExecuter.setDaemon(true);
			mJobExecuter.start();
		}

		return d;
	}

	/**
	 * <PRE>
	 * 설정된 로그 레벨을 반환한다.
	 * @return int 로그 레벨
	 * </PRE>
	 */
	private static int getConfLogLevel() {
		return logLevel;
	}

	/**
	 * <PRE>
	 * 입력된 메시지를 기록한다.
	 * @param aMessage 기록할 메시지
	 * @param aLogLevel 로그 레벨
	 * </PRE>
	 */
	private static void log(int aLogLevel, String aMessage) {
		// The level check runs before initLog, so a filtered message never starts the executer.
		if (getConfLogLevel() >= aLogLevel) {

			Date d = initLog();

			// A null message throws NullPointerException here. Each line becomes its own job with
			// the same prefix, and a trailing "\r" is dropped, so CRLF and LF input log alike.
			String[] aLogLines = aMessage.split("\n");

				for (String aLine : aLogLines) {
					if (aLine.endsWith("\r"))
						aLine = aLine.substring(0, aLine.length() - 1);

					// formatting
					String aFormatted = format(aLogLevel, aLine, d);
					// Not null here, because initLog has just created it if needed.
					mJobExecuter.putJob(new VSLogJob(aFormatted,
							mFileName));
				}
		}
 	}

	/**
	 * <PRE>
	 * 디버그 레벨로 로그를 기록한다.
	 * @param aMessage 기록할 메시지
	 * </PRE>
	 */
	public static void debug(String aMessage) {
		log(LOG_DEBUG, aMessage);
	}

	public static void debugBytesAsString(byte [] aMessage) {
		// Returns early to skip building the String when debug output is off. The bytes are
		// decoded with the platform default charset.
		if (logLevel < LOG_DEBUG) {
			return;
		}

		debug(new String(aMessage));
	}
	/**
	 * <PRE>
	 * 심각 레벨로 로그를 기록한다.
	 * @param aThrowable 기록할 에러
	 * </PRE>
	 */
	public static void fatal(Throwable aThrowable) {
		if (aThrowable instanceof VSException) {

			VSException aVSException = (VSException) aThrowable;
			int aErrorCode = aVSException.getErrorCode();

			fatal("VSException occured : " + aErrorCode);
		}
		StringWriter aStringWriter = new StringWriter();
		PrintWriter aPrintWriter = new PrintWriter(aStringWriter);
		aThrowable.printStackTrace(aPrintWriter);
		fatal(aStringWriter.toString());
	}

	/**
	 * <PRE>
	 * 심각 레벨로 로그를 기록한다.
	 * @param aMessage 기록할 메시지
	 * </PRE>
	 */
	public static void fatal(String aMessage) {
		StackTraceElement aElements[] = Thread.currentThread().getStackTrace();
		StringBuffer sb = new StringBuffer();

		sb.append(aElements[2].getClassName().substring(aElements[2].getClassName().lastIndexOf(".")+1));
		sb.append("[").append(aElements[2].getLineNumber()).append("] > ")
				.append(aMessage);
		
		log(LOG_FATAL, sb.toString());
	}

	/**
	 * <PRE>
	 * 오류 레벨로 로그를 기록한다.
	 * @param aThrowable 기록할 에러
	 * </PRE>
	 */
	public static void error(Throwable aThrowable) {
		if (aThrowable instanceof VSException) {
			VSException aVSException = (VSException) aThrowable;
			int aErrorCode = aVSException.getErrorCode();

			error("VSException occured : " + aErrorCode);
		}
		StringWriter aStringWriter = new StringWriter();
		PrintWriter aPrintWriter = new PrintWriter(aStringWriter);
		aThrowable.printStackTrace(aPrintWriter);
		error(aStringWriter.toString());
	}

	/**
	 * <PRE>
	 * 오류 레벨로 로그를 기록한다.
	 * </PRE>
	 */
	public static void error(String aMessage) {
		// Uses the same caller tag as fatal(String).
		StackTraceElement aElements[] = Thread.currentThread().getStackTrace();

		StringBuffer sb = new StringBuffer();
		sb.append(aElements[2].getClassName().substring(aElements[2].getClassName().lastIndexOf(".")+1));
		sb.append("[").append(aElements[2].getLineNumber()).append("] > ").append(aMessage);

		log(LOG_ERROR, sb.toString());
	}

	/**
	 * <PRE>
	 * 경고 레벨로 로그를 기록한다.
	 * @param aMessage 기록할 메시지
	 * </PRE>
	 */
	public static void warning(String aMessage) {
		log(LOG_WARNING, aMessage);
	}

	/**
	 * <PRE>
	 * 정보 레벨로 로그를 기록한다.
	 * @param aMessage 기록할 메시지
	 * </PRE>
	 */
	public static void info(String aMessage) {
		log(LOG_INFO, aMessage);
	}

		/**
	 * <PRE>
	 * 파일에 메시지를 기록한다.
	 * @param msg 기록할 메시지
	 * @param fileName 로그 파일이름
	 * </PRE>
	 */
	public static void write(PrintWriter os, String msg, String fileName) {
		// Flushes after each line so it shows at once. Any exception is printed and swallowed and
		// does not reach the caller.
		try {
			os.write(msg);
			os.write(LINE_SEPARATOR);
			os.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * <PRE>
	 * 인증서검증 요청에 대한 감사로그 정보를 기록한다.
	 * </PRE>
	 * @param errCode 에러코드
	 * @param errMsg 에러메시지
	 */
	public static void auditVerifyLog(int errCode, String errMsg, SGCertificate cert) {
		auditLog(LOG_TASK_VERIFY, errCode, errMsg, cert);
	}

	/**
	 * <PRE>
	 * 인증서상태확인 요청에 대한 감사로그 정보를 기록한다.
	 * </PRE>
	 * @param errCode 에러코드
	 * @param errMsg 에러메시지
	 */
	public static void auditCertStatusLog(int errCode, String errMsg, SGCertificate cert) {
		auditLog(LOG_TASK_CERT_STATUS, errCode, errMsg, cert);
	}

	/**
	 * <PRE>
	 * 가입자식별정보 확인 요청에 대한 감사로그 정보를 기록한다.
	 * </PRE>
	 * @param errCode 에러코드
	 * @param errMsg 에러메시지
	 */
	public static void auditVidVerifyLog(int errCode, String errMsg, SGCertificate cert) {
		auditLog(LOG_TASK_VID_VERIFY, errCode, errMsg, cert);
	}
	
	/**
	 * Passes no certificate, so subjectDN, issuerDN and serial are written empty.
	 */
	public static void auditUcpidVerifyLog(int errCode, String errMsg) {
		auditLog(LOG_TASK_UCPID_VERIFY, errCode, errMsg, null);
	}

	/**
	 * <PRE>
	 * 입력된 메시지를 기록한다.
	 * </PRE>
	 */
	public static void auditLog(String task, int errCode, String errMsg, SGCertificate cert) {
		// Not filtered by logLevel. Every call queues one line.
		Date d = initAudit();
		
		String aFormatted = null;
		
		String subject = null;
		String issuer = null;
		String serial = null;
		
		StringBuffer sb = new StringBuffer();

		// A null certificate or message leaves empty parentheses, as in
		// "SV|code(0)|message()|subjectDN()|issuerDN()|serial()".
		if(cert != null)
		{
			subject = cert.getSubject();
			issuer = cert.getIssuer();
			serial = cert.getSerial().toString();
		}
		
		sb.append(task).append(LOG_SEPARATOR);
		sb.append("code(").append(errCode).append(")").append(LOG_SEPARATOR);
		sb.append("message(").append(errMsg==null?"":errMsg).append(")").append(LOG_SEPARATOR);
		sb.append("subjectDN(").append(subject==null?"":subject).append(")").append(LOG_SEPARATOR);
		sb.append("issuerDN(").append(issuer==null?"":issuer).append(")").append(LOG_SEPARATOR);
		sb.append("serial(").append(serial==null?"":serial).append(")");

		// LOG_DEBUG+1 falls into format's default branch, so the level field is empty, as in "...
		// KST||TID(0012)|SV|code(...)...".
		aFormatted = format(LOG_DEBUG+1, sb.toString(), d);
		
		mJobExecuter.putJob(new VSLogJob(aFormatted,
				mAuditFileName));
	}

	/**
	 * <PRE>
	 * date,tid,로그구분,메세지
	 * </PRE>
	 * 
	 * @param aLogLevel
	 * @param aMessage
	 * @return String
	 */
	private static String format(int aLogLevel, String aMessage, Date d) {
		// Builds "<yyyy/MM/dd HH:mm:ss> KST|I|TID(0012)|msg".
		StringBuffer aBuffer = new StringBuffer();

		String aLevelString = "";

		/* timestamp */
		DateTimeFormatter dtf = DateTimeFormat.forPattern(DEFAULT_DATE_FORMAT);
		aBuffer.append(dtf.print(System.currentTimeMillis()));
		
		aBuffer.append(LOG_TIMEZONE);

		/* log level */
		switch (aLogLevel) {
		case LOG_NONE:
			aLevelString = "N";
			break;
		case LOG_FATAL:
			aLevelString = "F";
			break;
		case LOG_ERROR:
			aLevelString = "E";
			break;
		case LOG_WARNING:
			aLevelString = "W";
			break;
		case LOG_INFO:
			aLevelString = "I";
			break;
		case LOG_DEBUG:
			aLevelString = "D";
			break;
		default:
			aLevelString = "";
			break;
		}

		aBuffer.append(LOG_SEPARATOR).append(aLevelString).append(LOG_SEPARATOR);
		
		String aThreadId = String.valueOf(Thread.currentThread().getId());
		StringBuffer aFormattedId = new StringBuffer("TID(");
		
		// Pads the thread id with zeros to at least 4 digits. 12 becomes "0012", and 12345 stays
		// "12345".
		for (int i = aThreadId.length() ; i < 4 ; i = i + 1)
			aFormattedId.append('0');
		
		aFormattedId.append(aThreadId).append(")");
		
		aBuffer.append(aFormattedId.toString());
		aBuffer.append(LOG_SEPARATOR);

		/* message */
		aBuffer.append(aMessage);

		/* return concated result */
		return aBuffer.toString();
	}
}
