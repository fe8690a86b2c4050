package com.velletia.multicast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A text field of the message body, length bytes in all: a 2-byte little-endian length (the
 * whole element's), a type byte, then the UTF-8 text, zero-padded to length.
 */
public class BodyElement {
	public static final int HEADER_LENGTH = 3;

	private final int length;
	private final String value;
	private final int index;
	private final int type;

	public BodyElement(int length, String value, int index, int type) {
		this.length = length;
		this.value = value;
		this.index = index;
		this.type = type;
	}

	/**
	 * Reads an element back from its bytes, starting at its length field.
	 */
	public BodyElement(byte[] data) {
		length = (data[0] & 0xFF) | ((data[1] & 0xFF) << 8);
		type = data[2] & 0xFF;
		index = 0;
		int end = Math.min(length, data.length);
		while (end > HEADER_LENGTH && data[end - 1] == 0) {
			end--;
		}
		value = new String(Arrays.copyOfRange(data, HEADER_LENGTH, Math.max(end, HEADER_LENGTH)),
				StandardCharsets.UTF_8);
	}

	public String getValue() {
		return value;
	}

	public int getIndex() {
		return index;
	}

	public int getType() {
		return type;
	}

	public byte[] toByteData() {
		byte[] data = new byte[length];
		data[0] = (byte) length;
		data[1] = (byte) (length >> 8);
		data[2] = (byte) type;
		byte[] text = value.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(text, 0, data, HEADER_LENGTH, Math.min(text.length, length - HEADER_LENGTH));
		return data;
	}
}
