package com.seltavel.vestsign.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * <PRE>
 * 설정 파일 경로와 파일 읽기를 위한 유틸리티 클래스
 * </PRE>
 */
public class VSUtil {

	/** 플랫폼의 파일 구분자 */
	public static final String FILE_SEPERATOR = File.separator;

	/**
	 * <PRE>
	 * 파일 전체를 읽어 반환한다.
	 * </PRE>
	 * 
	 * @param path
	 *            파일 경로
	 * @return byte[] 파일 내용
	 */
	public static byte[] readFile(String path) throws IOException {
		return Files.readAllBytes(new File(path).toPath());
	}
}
