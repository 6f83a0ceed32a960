/*
 * Checks PasswordUtil's command line. Given a password it prints an encrypted form that
 * GetDecryptedPassword turns back into the original, and with no argument it prints a usage line.
 */
package com.seltavel.vestsign.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seltavel.vestsign.TestEnv;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class PasswordUtilTest {

	@Test
	void encryptedPasswordDecryptsBack() throws Exception {
		String out = TestEnv.captureOut(() -> PasswordUtil.main(new String[] { "vestsign1234" }));
		// Captures the lowercase hex text inside the printed brackets.
		Matcher m = Pattern.compile("Encrypted Password \\[([0-9a-f]+)\\]").matcher(out);
		assertTrue(m.find(), out);
		// 32 hex digits are 16 bytes of ciphertext for the 12-character password.
		assertEquals(32, m.group(1).length());
		assertEquals("vestsign1234", new String(PasswordUtil.GetDecryptedPassword(m.group(1))));
	}

	@Test
	void noArgumentPrintsUsage() {
		assertTrue(TestEnv.captureOut(() -> PasswordUtil.main(new String[0])).startsWith("usage : java PassUtil [password]"));
	}
}
