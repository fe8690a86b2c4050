/*
 * A console main that prints the sizes and round trips of the pieces a message header is made of:
 * UTF-8 profile bytes, an int, an 8-byte millisecond time and a MAC. It then builds and parses one
 * full message. testMessage assembles a message from separate elements and reads fields back at
 * fixed byte offsets. intToByte decodes two bytes as a little-endian value. None of it touches the
 * network.
 */
package com.velletia.multicast;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class MyClass {
	
	public static void main(String[] args){
		byte[] profile = "jane doe is ".getBytes();
		byte[] b;
		try {
			b = "XHWL".getBytes("UTF-8");
			System.out.println("length:" + b.length);
			
			byte[] right = ByteUtils.intToByteArray(1);
			System.out.println("right:" + right.length);
			
			long time = System.currentTimeMillis();
			System.out.println("time:" + time);
			// ByteBuffer is big-endian by default, so wrapping the same 8 bytes returns the
			// original time.
			byte[] timeData = ByteBuffer.allocate(8).putLong(time).array();
		
			System.out.println("timedata:" + timeData.length);
			
			long timeb = ByteBuffer.wrap(timeData).getLong();
			System.out.println("time:" + timeb);

			byte[] macByte = ByteUtils.macToByte("02-00-00-00-00-01");
			System.out.println("macByte:" + macByte.length);
			System.out.println(ByteUtils.byteToMac(macByte));
			
			testBuildAndParse();
			intToByte();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}

	public static void intToByte(){
		 byte[] b = new byte[]{
		           0x44,0x64         
		 }; 
		 // The low byte comes first: 0x44 | (0x64 << 8) = 0x6444 = 25668. The & 0x00FF masks stop
		 // bytes of 0x80 or more from sign-extending.
		 System.out.println((b[0]&0x00FF)|((b[1]&0x00FF)<<8)); 
	}
	public static void startSlaver(){
	}
	
	public static void testMessage(){
		HeadElement<byte[]> element1 = new HeadElement<byte[]>(4, 0, "XHWL".getBytes());
		byte[] tmp = {(byte)(1)};
		HeadElement<byte[]> element2 = new HeadElement<byte[]>(1, 1, tmp);
		long time = System.currentTimeMillis();
		HeadElement<byte[]> element3 = new HeadElement<byte[]>(8, 2, ByteBuffer.allocate(8).putLong(time).array());
		byte[] tmp1 = {(byte)(1)};
		HeadElement<byte[]> element4 = new HeadElement<byte[]>(1, 3, tmp1);
		HeadElement<byte[]> element5 = new HeadElement<byte[]>(6, 4, ByteUtils.macToByte("02-00-00-00-00-01"));
		byte[] tmp2 = {(byte)(1)};
		HeadElement<byte[]> element6 = new HeadElement<byte[]>(1, 5, tmp2);
		
		BodyElement element7 = new BodyElement(33, "My Computer", 6, 2);
		
		Message mMessage = new Message();
		byte[] message = mMessage.addElement(element1)
				.addElement(element2)
				.addElement(element3)
				.addElement(element4)
				.addElement(element5)
				.addElement(element6)
				.addElement(element7)
				.toByteData();
		System.out.println("length:" + message.length);
		// These offsets assume the elements sit in the order they were added. Sizes 4+1+8+1 place
		// the MAC at 14, and adding 6+1 places the body at 21.
		byte[] temp = new byte[4];//profile
		System.arraycopy(message, 0, temp, 0, 4);
		System.out.println("profile:" + new String(temp));

		byte[] mac = new byte[6];//mac
		System.arraycopy(message, 14, mac, 0, 6);
		System.out.println("profile:" + ByteUtils.byteToMac(mac));
		
		byte[] names = new byte[33];//name
		System.arraycopy(message, 21, names, 0, 33);
		BodyElement body = new BodyElement(names);
		System.out.println("names:" + body.getValue());
		
		byte[] temp1 = new byte[2];
		System.arraycopy(names, 0, temp1, 0, 2);
		byte[] temp2 = new byte[11];
		// Reads 11 bytes, the length of "My Computer", starting 3 bytes into the 33-byte body.
		System.arraycopy(names, 3, temp2, 0, 11);
		System.out.println(new String(temp2));
		
	}
	
	public static void testBuildAndParse(){
		// Builds a message from one struct, parses its bytes into a fresh struct and prints that,
		// so the fields can be compared by eye.
		Message msg = Message.buildMessageHead(
				new MessageStruct("XHWL", 1, 
						System.currentTimeMillis(), 0x1, "02-00-00-00-00-01", 
						0, "my computer", null,
						""));
		MessageStruct struct = new MessageStruct();
		Message.parserMessage(msg.toByteData(), struct);
		
		System.out.println("message:" + struct.toString());
	}
}
