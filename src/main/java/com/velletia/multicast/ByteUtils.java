/*
 * Converts values to bytes for the message head: a MAC string to six bytes and back, and an int to
 * four big-endian bytes.
 */
package com.velletia.multicast;

import java.nio.ByteBuffer;

public class ByteUtils {

	public static byte[] intToByteArray(int value) {
		return ByteBuffer.allocate(4).putInt(value).array();
	}

	/**
	 * "02-00-00-00-00-01" (or with ':') to its 6 bytes; null gives 6 zero bytes.
	 */
	public static byte[] macToByte(String mac) {
		byte[] bytes = new byte[6];
		if (mac == null) {
			return bytes;
		}
		String[] parts = mac.split("[-:]");
		// Missing parts stay zero and parts past six are ignored, so "0A-1B" gives 0A 1B 00 00 00
		// 00.
		for (int i = 0; i < bytes.length && i < parts.length; i++) {
			bytes[i] = (byte) Integer.parseInt(parts[i], 16);
		}
		return bytes;
	}

	public static String byteToMac(byte[] bytes) {
		StringBuilder mac = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0) {
				mac.append('-');
			}
			mac.append(String.format("%02X", bytes[i] & 0xFF));
		}
		return mac.toString();
	}
}
