package com.seltavel.javarose.crypto;

/**
 * Stand-in for the maker's javarose SGCrypto: remembers the operation mode, nothing more.
 */
public class SGCrypto {

	private static int operationMode = 0;

	public static void setOperationMode(int mode) {
		operationMode = mode;
	}

	public static int getOperationMode() {
		return operationMode;
	}
}
