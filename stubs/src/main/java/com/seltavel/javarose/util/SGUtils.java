package com.seltavel.javarose.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the maker's javarose SGUtils: reads and writes whole files.
 */
public class SGUtils {

	public static byte[] readFile(String path) throws IOException {
		return Files.readAllBytes(new File(path).toPath());
	}

	public static void saveFile(String path, byte[] data) throws IOException {
		Files.write(new File(path).toPath(), data);
	}
}
