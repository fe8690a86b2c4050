/*
 * Turns a MessageStruct into bytes and back. buildMessageHead adds the six head fields at indices
 * 0 to 5 and each non-null text as a body element after them, and toByteData joins all elements in
 * index order. parserMessage reads the head at its fixed offsets and walks the body by each
 * element's length field.
 */
package com.velletia.multicast;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * A message is its elements in index order: the 21-byte head (profile 4 bytes, deviceType 1,
 * sequenceId 8, version 1, MAC 6, broadcastType 1), then the body elements.
 */
public class Message {
	public static final int HEAD_LENGTH = 21;
	public static final int TYPE_DEVICE_NAME = 2;
	public static final int TYPE_DATA = 3;
	public static final int TYPE_EXTRA = 4;

	/**
	 * Sorted by index, so elements come out in index order whatever order they were added in; a
	 * repeated index replaces the earlier element.
	 */
	private final Map<Integer, byte[]> elements = new TreeMap<>();

	public Message addElement(HeadElement<byte[]> element) {
		elements.put(element.getIndex(), element.toByteData());
		return this;
	}

	public Message addElement(BodyElement element) {
		elements.put(element.getIndex(), element.toByteData());
		return this;
	}

	public byte[] toByteData() {
		int size = 0;
		for (byte[] element : elements.values()) {
			size += element.length;
		}
		ByteBuffer buffer = ByteBuffer.allocate(size);
		for (byte[] element : elements.values()) {
			buffer.put(element);
		}
		return buffer.array();
	}

	public static Message buildMessageHead(MessageStruct ms) {
		Message message = new Message()
				.addElement(new HeadElement<byte[]>(4, 0, ms.profile.getBytes(StandardCharsets.UTF_8)))
				.addElement(new HeadElement<byte[]>(1, 1, new byte[]{(byte) ms.deviceType}))
				.addElement(new HeadElement<byte[]>(8, 2, ByteBuffer.allocate(8).putLong(ms.sequenceId).array()))
				.addElement(new HeadElement<byte[]>(1, 3, new byte[]{(byte) ms.version}))
				.addElement(new HeadElement<byte[]>(6, 4, ByteUtils.macToByte(ms.mac)))
				.addElement(new HeadElement<byte[]>(1, 5, new byte[]{(byte) ms.broadcastType}));
		// Body indices continue after the head's 5 and only grow for present texts, so a null text
		// leaves no gap.
		int index = 6;
		String[] texts = {ms.deviceName, ms.data, ms.extra};
		int[] types = {TYPE_DEVICE_NAME, TYPE_DATA, TYPE_EXTRA};
		for (int i = 0; i < texts.length; i++) {
			if (texts[i] != null) {
				int length = BodyElement.HEADER_LENGTH + texts[i].getBytes(StandardCharsets.UTF_8).length;
				message.addElement(new BodyElement(length, texts[i], index++, types[i]));
			}
		}
		return message;
	}

	/**
	 * Fills ms from a received buffer; the body ends at the buffer's end or at a zero length, as
	 * in a zero-filled receive buffer.
	 */
	public static void parserMessage(byte[] data, MessageStruct ms) {
		// A buffer shorter than the head leaves ms unchanged.
		if (data.length < HEAD_LENGTH) {
			return;
		}
		int profileEnd = 4;
		// Trailing zero padding is dropped, so "AB" sent as A B 0 0 reads back as "AB".
		while (profileEnd > 0 && data[profileEnd - 1] == 0) {
			profileEnd--;
		}
		ms.profile = new String(data, 0, profileEnd, StandardCharsets.UTF_8);
		// Single-byte fields read back as 0 to 255; a deviceType of 300 travels as its low byte
		// and reads back as 44.
		ms.deviceType = data[4] & 0xFF;
		ms.sequenceId = ByteBuffer.wrap(data, 5, 8).getLong();
		ms.version = data[13] & 0xFF;
		ms.mac = ByteUtils.byteToMac(Arrays.copyOfRange(data, 14, 20));
		ms.broadcastType = data[20] & 0xFF;
		int offset = HEAD_LENGTH;
		while (offset + BodyElement.HEADER_LENGTH <= data.length) {
			int length = (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8);
			// A length under 3, such as the zeros after the last element, or one that runs past
			// the buffer ends the body; a text whose element never came keeps its earlier value in
			// ms.
			if (length < BodyElement.HEADER_LENGTH || offset + length > data.length) {
				break;
			}
			BodyElement body = new BodyElement(Arrays.copyOfRange(data, offset, offset + length));
			if (body.getType() == TYPE_DEVICE_NAME) {
				ms.deviceName = body.getValue();
			} else if (body.getType() == TYPE_DATA) {
				ms.data = body.getValue();
			} else if (body.getType() == TYPE_EXTRA) {
				ms.extra = body.getValue();
			}
			offset += length;
		}
	}
}
