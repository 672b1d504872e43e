package com.adobe.framework;

/**
 * Base64 encoding of byte arrays, handed on to java.util.Base64.
 */
public class Base64 {

	public static String encodeBytes(byte[] inBytes) {
		return java.util.Base64.getEncoder().encodeToString(inBytes);
	}

	/**
	 * Text that is not Base64 throws IllegalArgumentException.
	 */
	public static byte[] decode(String inString) {
		return java.util.Base64.getDecoder().decode(inString);
	}
}
