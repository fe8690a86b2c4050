/*
 * Checks the wire format of the discovery messages in four ways. One test builds a packet from a
 * MessageStruct and parses it back, and another puts head and body elements together by hand and
 * reads the bytes at fixed offsets. A third runs the MyClass demo and searches its captured
 * console output, and the last converts MAC text to bytes and back.
 */
package com.velletia.multicast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class MessageTest {

	@Test
	public void buildAndParseRoundTripEveryFieldThroughAZeroFilledBuffer() {
		MessageStruct sent = new MessageStruct("XHWL", 3, 1734500000123L, 7, "0A-1B-2C-3D-4E-5F", 1,
				"门口摄像机", "some data", "");
		byte[] packet = Message.buildMessageHead(sent).toByteData();
		// Copying into 1024 bytes leaves zeros after the packet, as a receive buffer would, and
		// the equal toString below shows that the parse takes nothing from them.
		byte[] buffer = Arrays.copyOf(packet, 1024);

		MessageStruct got = new MessageStruct();
		Message.parserMessage(buffer, got);

		assertEquals(sent.toString(), got.toString());
		// The extra field is sent as an empty string and comes back as one, while a null
		// deviceName and a null data come back null.
		assertEquals("", got.extra);

		MessageStruct withoutBody = new MessageStruct();
		Message.parserMessage(Arrays.copyOf(Message.buildMessageHead(new MessageStruct("XHWL", 1, 5L, 1,
				"02-00-00-00-00-01", 0, null, null, null)).toByteData(), 2048), withoutBody);
		assertEquals(5L, withoutBody.sequenceId);
		assertNull(withoutBody.deviceName);
		assertNull(withoutBody.data);
	}

	@Test
	public void testMessageLayoutPutsTheFieldsWhereItsCommentsSay() {
		BodyElement name = new BodyElement(33, "My Computer", 6, 2);
		// The elements are added out of order, yet the assertions expect them laid out by the
		// second argument. Sizes 4, 1, 8, 1, 6 and 1 for slots 0 to 5 give a 21-byte head, put the
		// slot 4 MAC at 4+1+8+1 = 14 up to 20, and start the body at 21.
		byte[] message = new Message()
				.addElement(name)
				.addElement(new HeadElement<byte[]>(6, 4, ByteUtils.macToByte("02-00-00-00-00-01")))
				.addElement(new HeadElement<byte[]>(4, 0, "XHWL".getBytes()))
				.addElement(new HeadElement<byte[]>(1, 1, new byte[]{1}))
				.addElement(new HeadElement<byte[]>(8, 2, new byte[8]))
				.addElement(new HeadElement<byte[]>(1, 3, new byte[]{1}))
				.addElement(new HeadElement<byte[]>(1, 5, new byte[]{1}))
				.toByteData();

		// The body takes the 33 bytes given as the BodyElement's first argument, so the whole
		// message is 21 + 33 = 54 bytes.
		assertEquals(21 + 33, message.length);
		assertEquals("XHWL", new String(message, 0, 4, StandardCharsets.UTF_8));
		assertEquals("02-00-00-00-00-01", ByteUtils.byteToMac(Arrays.copyOfRange(message, 14, 20)));
		byte[] names = Arrays.copyOfRange(message, 21, 54);
		// The body opens with its length as two little-endian bytes (33 gives 0x21 then 0x00).
		// Next comes the byte 2, the BodyElement's last argument, and then the 11 UTF-8 bytes of
		// "My Computer" at body offsets 3 to 13.
		assertEquals(33, (names[0] & 0xFF) | ((names[1] & 0xFF) << 8));
		assertEquals(2, names[2]);
		assertEquals("My Computer", new String(names, 3, 11, StandardCharsets.UTF_8));
		assertEquals("My Computer", new BodyElement(names).getValue());
	}

	@Test
	public void myClassDemoPrintsTheParsedMessage() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output is captured so the demo's prints can be searched; the finally puts System.out
		// back even if the demo throws.
		System.setOut(new PrintStream(printed, true));
		try {
			MyClass.main(new String[0]);
			MyClass.testMessage();
		} finally {
			System.setOut(out);
		}
		String text = printed.toString();
		assertTrue(text, text.contains("02-00-00-00-00-01"));
		assertTrue(text, text.contains("deviceName=my computer, data=null, extra="));
		assertTrue(text, text.contains("names:My Computer"));
		assertTrue(text, text.contains("25668"));
	}

	@Test
	public void macTextAndBytesConvertBothWays() {
		byte[] bytes = ByteUtils.macToByte("ff:01:a0:00:7e:10");
		assertArrayEquals(new byte[]{(byte) 0xFF, 1, (byte) 0xA0, 0, 0x7E, 0x10}, bytes);
		// Colon-separated lower-case input comes back upper-case and separated by dashes.
		assertEquals("FF-01-A0-00-7E-10", ByteUtils.byteToMac(bytes));
		// The high byte comes first, so 1 becomes 0, 0, 0, 1.
		assertArrayEquals(new byte[]{0, 0, 0, 1}, ByteUtils.intToByteArray(1));
	}
}
