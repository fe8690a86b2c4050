/*
 * Broadcasts a discovery message from one thread and, once a peer acknowledges it, keeps the same
 * socket open to answer requests. run() sends the broadcast up to getBroadcastTimes() times and
 * waits receiveTimeOut ms for a reply after each send. A valid ACK sets waitMessage and moves
 * control to a second loop, which answers every valid REQ from any sender with an ACK built by
 * packACKPacket. stopBroadcast(), called from another thread, clears both flags and closes the
 * socket, which ends whichever loop is running. Events raised before listenMessage() is called are
 * not reported.
 */
package com.velletia.multicast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class Multicast extends Thread {
	/**
	 * Five seconds in milliseconds. setSoTimeout applies it so each receive in run() returns and
	 * the next broadcast can go out.
	 */
	private int receiveTimeOut = 5 * 1000;
	private int BROADCAST_TIMES = 10;

	/**
	 * Set only after an ACK in the first loop. It keeps the second loop alive until
	 * stopBroadcast() clears it.
	 */
	private volatile boolean waitMessage = false;
	/**
	 * Volatile because stopBroadcast() writes it from a thread other than run().
	 */
	private volatile boolean stopBroadcast = false;
	private BlockingQueue<String> queueMessage = new ArrayBlockingQueue<>(1);

	private DatagramSocket socket = null;
	private boolean open = false;

	private ResponseCallBack mResponseCallBack;
	
	private BroadcastConfig mBroadcastConfig;

	/**
	 * The socket binds to any free local port. If binding fails, the exception is only printed and
	 * socket stays null.
	 */
	public Multicast(BroadcastConfig config) {
		mBroadcastConfig = config;		
		if (null == socket) {
			try {
				socket = new DatagramSocket();
			} catch (SocketException e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	public void run() {

		try {
			// 设置超时 进行下一次广播
			socket.setSoTimeout(receiveTimeOut);
			// 第一次广播。并判断是否有人收到
			Message mMessage = Message.buildMessageHead(new MessageStruct(
					"XHWL",
					1,
					System.currentTimeMillis(), 1, mBroadcastConfig.getMac(), 0,
					mBroadcastConfig.getDeviceName(), null, null));
			byte[] buffer = mMessage.toByteData();
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length,
					InetAddress.getByName(mBroadcastConfig.getBroadcastAddress()), mBroadcastConfig.getPort());

			// One 1024-byte buffer serves every receive in both loops, so a longer datagram is
			// truncated to 1024 bytes.
			byte[] responseBuffer = new byte[1024];
			DatagramPacket response = new DatagramPacket(responseBuffer,
					responseBuffer.length);

			if (null != mResponseCallBack) {
				mResponseCallBack.onBroadcastStart();
			}
			// With getBroadcastTimes() of 10 and no reply, this sends ten times and waits up to 5
			// s after each, about 50 s, then falls through with waitMessage still false.
			for (int i = 0; i < mBroadcastConfig.getBroadcastTimes(); i++) {
				if (stopBroadcast) {
					break;
				}
				socket.send(packet);
				if (null != mResponseCallBack) {
					mResponseCallBack.onBroadcast();
				}
				try {
					// A datagram that is not an ACK still uses up this pass, so the next broadcast
					// goes out at once instead of after the rest of the timeout.
					socket.receive(response);
					MessageStruct mMessageStruct = new MessageStruct();
					// The 1024-byte buffer is reused, so only the bytes received are parsed.
					Message.parserMessage(Arrays.copyOf(response.getData(), response.getLength()), mMessageStruct);
					// An ACK counts only when a callback is registered. Without one, every pass
					// runs out and the second loop is skipped.
					if (null != mResponseCallBack) {
						if (verityACKPacket(mMessageStruct)) {
							mResponseCallBack.onResponse(response.getAddress()
									.getHostAddress(), mMessageStruct);
							waitMessage = true;
							break;
						}
					}
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
				} catch (Exception ex) {
					if (ex instanceof InterruptedException) {
						stopBroadcast = true;
					}
				}
			}

			// Each REQ gets an ACK that echoes its sequence id. A receive timeout only loops
			// again. stopBroadcast() closes the socket, which makes receive throw SocketException;
			// the loop then ends and onBroadcastEnd is called.
			while (waitMessage) {
				try {
					socket.receive(response);
					MessageStruct mMessageStruct = new MessageStruct();
					Message.parserMessage(Arrays.copyOf(response.getData(), response.getLength()), mMessageStruct);
					if (null != mResponseCallBack) {
						if (verityREQPacket(mMessageStruct)) {
							mResponseCallBack.onResponse(response.getAddress()
									.getHostAddress(), mMessageStruct);
							// The reply goes to the requester's IP but to the configured port, not
							// to the port the request came from.
							DatagramPacket requestPacket = packACKPacket(response);
							socket.send(requestPacket);
						}
					}
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
				} catch (SocketException e) {
					// A SocketException after stopBroadcast() is the expected way out. Otherwise
					// it is rethrown to the outer handler, which skips onBroadcastEnd.
					if (!stopBroadcast) {
						throw e;
					}
				}
			}
			// Closing a DatagramSocket that is already closed has no effect, so this is harmless
			// after stopBroadcast().
			socket.close();
			if (null != mResponseCallBack) {
				mResponseCallBack.onBroadcastEnd();
			}

		} catch (SocketException e1) {
			e1.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses the received datagram again only to copy its sequenceId into a reply that carries
	 * this device's profile, type, MAC and name.
	 */
	private DatagramPacket packACKPacket(DatagramPacket packet) {
		MessageStruct structRequest = new MessageStruct();
		Message.parserMessage(Arrays.copyOf(packet.getData(), packet.getLength()), structRequest);
		Message mMessage = Message.buildMessageHead(new MessageStruct(
				mBroadcastConfig.getProfile(),
				mBroadcastConfig.getDeviceType(),
				structRequest.sequenceId, 1, mBroadcastConfig.getMac(),
				2, mBroadcastConfig.getDeviceName(),
				null, null));
		byte[] buffer = mMessage.toByteData();
		DatagramPacket responseData = new DatagramPacket(buffer,
				buffer.length, packet.getAddress(), mBroadcastConfig.getPort());
		return responseData;
	}

	/**
	 * 停止广播，如果需要防止阻塞的话，可以以线程的方式执行 || broadcast is blocking method
	 */
	public synchronized void stopBroadcast() {
		// Clearing waitMessage first lets the second loop stop. Closing the socket also wakes a
		// receive that is blocked.
		waitMessage = false;
		stopBroadcast = true;
		if (null != socket) {
			socket.close();
		}
	}

	/**
	 * The profile is compared ignoring case. broadcastType 2 marks an ACK here, and 1 marks a
	 * request in verityREQPacket.
	 */
	private boolean verityACKPacket(MessageStruct mMessageStruct) {
		return "XHWL"
				.equalsIgnoreCase(mMessageStruct.profile)
				&& 2 == mMessageStruct.broadcastType;
	}

	private boolean verityREQPacket(MessageStruct mMessageStruct) {
		return "XHWL"
				.equalsIgnoreCase(mMessageStruct.profile)
				&& 1 == mMessageStruct.broadcastType;
	}

	/**
	 * 回调接口
	 */
	public interface ResponseCallBack {
		void onBroadcastStart();

		void onBroadcast();

		void onResponse(String ip, MessageStruct message);

		void onBroadcastEnd();
	}

	public void listenMessage(ResponseCallBack mCallBack) {
		// A plain field write. Calling this before start() guarantees the run thread sees it.
		this.mResponseCallBack = mCallBack;
	}

}
