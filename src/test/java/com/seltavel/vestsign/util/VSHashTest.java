/*
 * Checks VSHash digests of "abc" for each algorithm from ALGORITHM_MD2 upward in hex, and once in
 * Base64. It also checks the error for an unknown algorithm and round trips through VSHex and
 * VSBase64.
 */
package com.seltavel.vestsign.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.seltavel.vestsign.TestEnv;
import com.seltavel.vestsign.exception.VSException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class VSHashTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestEnv.setUp("hash", null);
	}

	@Test
	void everyAlgorithmHashesAbc() throws Exception {
		// One expected digest per algorithm. The lengths are 32, 32, 32, 40, 56, 64, 96 and 128
		// hex digits, which are the sizes of MD2, MD4, MD5, SHA-1, SHA-224, SHA-256, SHA-384 and
		// SHA-512.
		String[] expected = { "da853b0d3f88d99b30283a69e6ded6bb", "a448017aaf21d8525fc10ae87aa6729d", "900150983cd24fb0d6963f7d28e17f72",
				"a9993e364706816aba3e25717850c26c9cd0d89d", "23097d223405d8228642a477bda255b32aadbce4bda0b3f7e36c9da7",
				"ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
				"cb00753f45a35e8bb5a03d699ac65007272c32ab0eded1631a8b605a43ff5bed8086072ba1e7cc2358baeca134c825a7",
				"ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f" };
		for (int i = 0; i < expected.length; i++) {
			// ALGORITHM_MD2 + i depends on the eight algorithm constants being consecutive
			// integers in the same order as this array.
			assertEquals(expected[i], VSHash.hash("abc", VSHash.ALGORITHM_MD2 + i, VSHash.ENCODE_HEX));
		}
		// These are the same bytes as the sixth hex entry, encoded in Base64 instead of hex.
		assertEquals("ungWv48Bz+pBQUDeXa4iI7ADYaOWF3qctBD/YfIAFa0=", VSHash.hash("abc", VSHash.ALGORITHM_SHA256, VSHash.ENCODE_BASE64));
	}

	@Test
	void unknownAlgorithmThrows() {
		// Algorithm 9 must match no constant; the byte[] overload throws VSException with code
		// -901.
		assertEquals(-901, assertThrows(VSException.class, () -> VSHash.hash("abc".getBytes(), 9)).getErrorCode());
	}

	@Test
	void hexAndBase64RoundTrip() {
		// Includes 0x00, so hex must keep leading zeros. Four bytes make one full 3-byte Base64
		// group plus one byte, which gives two '=' padding characters.
		byte[] data = { 0, 1, (byte) 0xfe, (byte) 0xff };
		assertEquals("0001feff", VSHex.encode(data));
		assertArrayEquals(data, VSHex.decode("0001feff"));
		assertEquals("AAH+/w==", VSBase64.encode(data));
		assertArrayEquals(data, VSBase64.decode("AAH+/w=="));
		// decodeBytes takes the encoded text as bytes and must give back the original string.
		assertEquals("abc", new String(VSBase64.decodeBytes(VSBase64.encode("abc").getBytes())));
	}
}
