/*
 * Checks that when the configured log location is a path ending in .log, VSLog writes directly
 * into that file rather than into a directory.
 */
package com.seltavel.vestsign.log;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seltavel.vestsign.TestEnv;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class VSLogFileTest {

	private static final File LOG_FILE = new File("target/test-env/logfile/client.log");

	@BeforeAll
	static void setUp() throws Exception {
		TestEnv.setUp("logfile", LOG_FILE.getPath());
		// Deletes any file left by an earlier run, so waitFor cannot match old lines.
		LOG_FILE.delete();
	}

	@Test
	void aLogDirEndingInDotLogIsTheLogFile() throws Exception {
		VSLog.info("line in the named file");
		// Polls because the writer thread may not have flushed yet; the line must carry the level
		// and thread-id prefix.
		assertTrue(VSLogTest.waitFor(LOG_FILE, "line in the named file").contains("|I|TID("));
	}
}
