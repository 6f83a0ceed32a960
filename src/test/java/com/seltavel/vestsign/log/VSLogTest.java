/*
 * Checks the daily job log and the audit log that VSLog produces. A signature made with a TestEnv
 * certificate is verified to produce audit entries, debug and info lines are logged, and the files
 * named for today's date are polled until the expected text appears. setUp empties the logs
 * directory first, so only lines from this run are found.
 */
package com.seltavel.vestsign.log;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seltavel.vestsign.TestEnv;
import com.seltavel.vestsign.external.Sign;
import com.seltavel.vestsign.external.SignVerifier;
import com.seltavel.vestsign.util.VSBase64;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class VSLogTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestEnv.setUp("log", null);
		// Clears the daily files from earlier runs so the waits below only see this run's lines.
		for (File file : new File(TestEnv.dir, "logs").listFiles()) {
			file.delete();
		}
	}

	/** Waits for the log writer thread to write the text to the file, and returns the file's content. */
	static String waitFor(File file, String text) throws Exception {
		String content = "";
		// Polls every 50 ms up to 100 times, about 5 seconds in all. If the text never appears it
		// returns the last content read, so callers must assert on the result.
		for (int i = 0; i < 100 && !content.contains(text); i++) {
			Thread.sleep(50);
			content = file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
		}
		return content;
	}

	@Test
	void writesJobLinesAtTheLevelAndAuditLines() throws Exception {
		// 4294967396 is 2^32 + 100, so the serial in the audit line is a value that does not fit
		// in an int.
		TestEnv.Pki signer = TestEnv.pki(4294967396L, -1, 365);
		TestEnv.startEngine(TestEnv.ENGINE_PORT);
		SignVerifier verifier = new SignVerifier(
				new Sign().sign("logged", VSBase64.encode(signer.cert), VSBase64.encode(signer.key), TestEnv.PASSWORD, 0), 0);
		verifier.verify();
		// Logged below the configured level, so this line must not reach the file, while the info
		// line after it must.
		VSLog.debug("debug line above the level");
		VSLog.info("info line at the level");

		// The log file names carry the local date as yyyyMMdd.
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		String log = waitFor(new File(TestEnv.dir, "logs/vestsign_" + day + ".log"), "info line at the level");
		// Expected line shape: date and time with KST, the level letter I, a four-digit thread id,
		// then the message, separated by pipes.
		assertTrue(log.matches("(?s).*\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d KST\\|I\\|TID\\(\\d{4}\\)\\|info line at the level.*"), log);
		assertFalse(log.contains("debug line above the level"), log);

		// Waits for the |CS| entry; the |SV| entry is then looked for in the same content.
		String audit = waitFor(new File(TestEnv.dir, "logs/audit_" + day + ".log"), "|CS|");
		String subject = "subjectDN(CN=user4294967396,OU=personal,O=yessign,C=KR)|issuerDN(CN=user4294967396,OU=personal,O=yessign,C=KR)|serial(4294967396)";
		assertTrue(audit.contains("|SV|code(0)|message()|" + subject), audit);
		assertTrue(audit.contains("|CS|code(0)|message(valid certificate)|" + subject), audit);
	}
}
