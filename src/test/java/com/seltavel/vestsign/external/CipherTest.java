/*
 * Exercises Cipher in five ways. It round-trips every algorithm, mode and padding constant, checks
 * fixed ciphertexts for single blocks, runs CFB with 8-bit feedback, covers the password, base64
 * and file forms, and tries a wrong key. KEY and IV are fixed 16-byte values, so each result
 * repeats. passwordKeyAndIv rebuilds the key and IV that the password forms derive, so their
 * output can be compared with the explicit-key form.
 */
package com.seltavel.vestsign.external;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.seltavel.vestsign.TestEnv;
import com.seltavel.vestsign.exception.VSException;
import com.seltavel.vestsign.util.VSBase64;
import com.seltavel.vestsign.util.VSHex;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CipherTest {

	/**
	 * Sixteen bytes each: a 128-bit key and one block of IV.
	 */
	private static final byte[] KEY = VSHex.decode("000102030405060708090a0b0c0d0e0f");
	private static final byte[] IV = VSHex.decode("0f0e0d0c0b0a09080706050403020100");

	@BeforeAll
	static void setUp() throws Exception {
		TestEnv.setUp("cipher", null);
	}

	@Test
	void everyAlgorithmModeAndPaddingRoundTrips() throws Exception {
		// Exactly 32 bytes, two 16-byte blocks, so no padding is needed when padding is off.
		byte[] plain = "32 bytes of plain text to cipher".getBytes();
		// Assumes the algorithm, mode and padding constants are consecutive integers from the
		// first named to the last.
		for (int algorithm = Cipher.ALGORITHM_SEED; algorithm <= Cipher.ALGORITHM_LEA; algorithm++) {
			for (int mode = Cipher.MODE_ECB; mode <= Cipher.MODE_CTR; mode++) {
				for (int padding = Cipher.PADDING_NONE; padding <= Cipher.PADDING_PKCS7; padding++) {
					Cipher cipher = new Cipher(algorithm, mode, padding);
					byte[] encrypted = cipher.encrypt(plain, KEY, IV);
					String what = algorithm + "/" + mode + "/" + padding;
					// Without padding the output stays 32 bytes. With padding a whole extra block
					// is added because the input is already block-aligned, 32 + 16 = 48, and the
					// test expects this for every mode.
					assertEquals(padding == Cipher.PADDING_NONE ? 32 : 48, encrypted.length, what);
					// Only the first 32 bytes are compared, so the padded case also checks that
					// the data blocks changed.
					assertFalse(Arrays.equals(plain, Arrays.copyOf(encrypted, 32)), what);
					assertArrayEquals(plain, cipher.decrypt(encrypted, KEY, IV), what);
				}
			}
		}
	}

	@Test
	void knownAnswersAndBitBlockSize() throws Exception {
		byte[] plain = VSHex.decode("00112233445566778899aabbccddeeff");
		// Single-block ECB with no padding against fixed expected ciphertexts; the SEED case
		// encrypts KEY as the plaintext under sixteen zero bytes as the key.
		assertEquals("69c4e0d86a7b0430d8cdb78070b4c55a", VSHex.encode(new Cipher(Cipher.ALGORITHM_AES, Cipher.MODE_ECB, Cipher.PADDING_NONE).encrypt(plain, KEY, IV)));
		assertEquals("d718fbd6ab644c739da95f3be6451778", VSHex.encode(new Cipher(Cipher.ALGORITHM_ARIA, Cipher.MODE_ECB, Cipher.PADDING_NONE).encrypt(plain, KEY, IV)));
		assertEquals("5ebac6e0054e166819aff1cc6d346cdb", VSHex.encode(new Cipher(Cipher.ALGORITHM_SEED, Cipher.MODE_ECB, Cipher.PADDING_NONE)
				.encrypt(KEY, new byte[16], IV)));

		// CFB with an 8-bit block size takes a partial block without padding
		Cipher cfb8 = new Cipher(Cipher.ALGORITHM_SEED, Cipher.MODE_CFB, Cipher.PADDING_NONE);
		// 8-bit feedback makes each byte its own segment, so 5 input bytes give 5 output bytes.
		cfb8.setBitBlockSize(8);
		byte[] encrypted = cfb8.encrypt("abcde".getBytes(), KEY, IV);
		assertEquals(5, encrypted.length);
		// The default feedback size gives different bytes for the same input, which shows the
		// setting takes effect.
		assertFalse(Arrays.equals(encrypted, new Cipher(Cipher.ALGORITHM_SEED, Cipher.MODE_CFB, Cipher.PADDING_NONE).encrypt("abcde".getBytes(), KEY, IV)));
		assertEquals("abcde", new String(cfb8.decrypt(encrypted, KEY, IV)));
	}

	@Test
	void passwordBase64AndFileForms() throws Exception {
		Cipher cipher = new Cipher();
		// Returns base64 text, as the comparison below decodes it.
		String encrypted = cipher.encrypt("plain text", "password");
		assertEquals("plain text", cipher.decrypt(encrypted, "password"));
		byte[][] keyIv = passwordKeyAndIv("password");
		// The password form equals the explicit form with the key and IV from passwordKeyAndIv,
		// using the algorithm, mode and padding of new Cipher().
		assertArrayEquals(VSBase64.decode(encrypted), cipher.encrypt("plain text".getBytes(), keyIv[0], keyIv[1]));

		// The base64 forms take and return base64 for the data, key and IV.
		String base64 = cipher.encryptBase64(VSBase64.encode("plain"), VSBase64.encode(KEY), VSBase64.encode(IV));
		assertEquals(VSBase64.encode("plain"), cipher.decryptBase64(base64, VSBase64.encode(KEY), VSBase64.encode(IV)));

		File plain = new File(TestEnv.dir, "plain.txt");
		File sealed = new File(TestEnv.dir, "plain.enc");
		File opened = new File(TestEnv.dir, "plain.dec");
		Files.write(plain.toPath(), "file content".getBytes());
		cipher.encryptFile(plain.getPath(), sealed.getPath(), "password");
		// The encrypted file holds only the ciphertext, byte for byte what the password-derived
		// key produces.
		assertArrayEquals(cipher.encrypt("file content".getBytes(), keyIv[0], keyIv[1]), Files.readAllBytes(sealed.toPath()));
		cipher.decryptFile(sealed.getPath(), opened.getPath(), "password");
		assertEquals("file content", new String(Files.readAllBytes(opened.toPath())));
		// The same file paths are reused with an explicit key and IV, overwriting the earlier
		// output.
		cipher.encryptFile(plain.getPath(), sealed.getPath(), KEY, IV);
		cipher.decryptFile(sealed.getPath(), opened.getPath(), KEY, IV);
		assertEquals("file content", new String(Files.readAllBytes(opened.toPath())));
	}

	/** The password forms take the IV from SHA-256(password) and the key from the SHA-256 of that hash. */
	private static byte[][] passwordKeyAndIv(String password) throws Exception {
		// Both values are the first 16 bytes of 32-byte digests.
		byte[] hash = TestEnv.sha256(password.getBytes());
		return new byte[][] { Arrays.copyOf(TestEnv.sha256(hash), 16), Arrays.copyOf(hash, 16) };
	}

	@Test
	void wrongKeyFailsToDecrypt() throws Exception {
		Cipher cipher = new Cipher(Cipher.ALGORITHM_SEED);
		byte[] encrypted = cipher.encrypt("secret".getBytes(), KEY, IV);
		// Passing the IV as the key makes decrypt throw VSException with code -422 instead of
		// returning bytes.
		assertEquals(-422, assertThrows(VSException.class, () -> cipher.decrypt(encrypted, IV, IV)).getErrorCode());
	}
}
