package com.velletia.multicast;

/**
 * A fixed-length field of the message head: its bytes are cut or zero-padded to length, and
 * index orders it in the message.
 */
public class HeadElement<T> {
	private final int length;
	private final int index;
	private final T value;

	public HeadElement(int length, int index, T value) {
		this.length = length;
		this.index = index;
		this.value = value;
	}

	public int getIndex() {
		return index;
	}

	public byte[] toByteData() {
		byte[] data = new byte[length];
		byte[] bytes = (byte[]) value;
		System.arraycopy(bytes, 0, data, 0, Math.min(bytes.length, length));
		return data;
	}
}
