/*
 * Answers one discovery broadcast on fixed UDP port 8100 and then stops. run() receives a
 * datagram, and if it carries the expected profile with broadcast type 0, it reports it and
 * replies to the sender's address and port with the same fields and type 2. It then sends one test
 * data message to the sender's IP on the configured port. That message goes through a one-slot
 * queue filled by sendMessage and emptied by run. After the first datagram, matched or not, the
 * loop ends. stopW() closes the socket from outside.
 */
package com.velletia.multicast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class Slave extends Thread{
	
	private DatagramSocket mSocket;
	private CallBack mCallBack;
	/**
	 * Volatile because stopW() writes it from another thread.
	 */
	private volatile boolean openFlag = false;
	private volatile boolean match = false;
	/**
	 * Has a capacity of one. offer() drops a message if one is already waiting, and reports
	 * nothing.
	 */
	private BlockingQueue<byte[]> queueMessage = new ArrayBlockingQueue<byte[]>(1);
	private BroadcastConfig mBroadcastConfig;
	
	public Slave(BroadcastConfig config){
		mBroadcastConfig = config;
		try {
			mSocket = new DatagramSocket(8100);
		} catch (SocketException e) {
			throw new IllegalStateException(e);
		}
		
	}
	
	@Override
	public void run() {
		super.run();
		byte[] buffer = new byte[2048];
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		openFlag = true;
		while(openFlag){
			try {
				mSocket.receive(packet);
				
				MessageStruct ms = new MessageStruct();
				if(verifySearchData(packet, ms)){
					if(null != mCallBack) mCallBack.onDiscover(packet.getAddress().getHostAddress(), ms);
					DatagramPacket response = packSearchRespData(packet,ms);
					mSocket.send(response);
					if(null != mCallBack) mCallBack.onResponse();
					match = true;
				}
				
				if(match){
					sendMessage("这个是一个测试的 data");
					try {
						// take() returns at once, because sendMessage on the line above has just
						// queued the message.
						byte[] message1 = queueMessage.take();
						DatagramPacket mPacket = new DatagramPacket(message1, message1.length, packet.getAddress(), mBroadcastConfig.getPort());
						mSocket.send(mPacket);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				openFlag = false;//暂时变成要是一个数据包时就退出
				
			} catch (IOException e) {
				e.printStackTrace();
				// A closed socket (stopW) fails every receive, so the loop ends.
				if (mSocket.isClosed()) openFlag = false;
			}
		}
	}
	/**
	 * 校验广播信息
	 */
	private boolean verifySearchData(DatagramPacket packet,MessageStruct ms){
		Message.parserMessage(packet.getData(), ms);
		return "XHWL".equals(ms.profile) 
				&& ms.broadcastType == 0;
	}
	
	private DatagramPacket packSearchRespData(DatagramPacket packet, MessageStruct ms){
		// Changes the parsed struct in place, so the reply echoes every field, sequence id
		// included, with only broadcastType changed to 2, the value MulticastAgent treats as an
		// ACK.
		ms.broadcastType = 2;
		byte[] response = Message.buildMessageHead(ms).toByteData();
		// getSocketAddress sends the reply to the sender's source port. The data message uses the
		// configured port instead.
		return new DatagramPacket(response, response.length, packet.getSocketAddress());
	}
	
	/**
	 * 发送消息
	 * @param message
	 */
	public void sendMessage(String message){
		Message mMessage = Message.buildMessageHead(new MessageStruct("XHWL", 1,
				System.currentTimeMillis(), 0x01, mBroadcastConfig.getMac(), 1, 
				mBroadcastConfig.getDeviceName(), message, null));
		byte[] msg = mMessage.toByteData();
		queueMessage.offer(msg);
	}
	
	public void stopW(){
		openFlag = false;
		mSocket.close();
	}
	
	public void addCallback(CallBack callback){
		mCallBack = callback;
	}
	
	public interface CallBack{
		void onDiscover(String ip, MessageStruct message);
		void onResponse();
	}
	
}
