/*
 * Splits discovery and messaging over two sockets and several threads that meet at one queue. A
 * daemon Timer task queues a broadcast packet every 2 s until getBroadcastTimes() is reached, and
 * sendMessage queues addressed data packets. BroadcastReceiver queues an ACK for each broadcast or
 * request it receives. BroadcastSender is the only one that takes from the queue and sends. The
 * receiver sorts incoming datagrams by broadcast type into the ReceiverCallBack methods, and an
 * ACK ends the timer early. exit() closes both sockets.
 */
package com.velletia.multicast;

import android.util.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 广播 功能：
 * 1. 广播 2.收集 3.发送 4.接收
 */
public class MulticastAgent {

	/**
	 * One unbounded queue is shared by the timer, the receiver and sendMessage, so offer() keeps
	 * every packet until the sender sends it.
	 */
	private BroadcastConfig mBroadcastConfig;
	/**
	 * Built before the sender, because the sender's constructor closes this receiver if its own
	 * bind fails.
	 */
	private BroadcastReceiver mReceiver;
	private BroadcastSender mBroadcastSender;
	private ReceiverCallBack mReceiverCallBack;
	private BroadcastCallBack mBroadcastCallBack;
	private BlockingQueue<DatagramPacket> queueMessage = new LinkedBlockingQueue<>();

	/**
	 * times also counts the run that finds the limit reached. With getBroadcastTimes() of 3, runs
	 * 0 to 2 queue a packet, and run 3, about 6 s after the first, cancels and calls
	 * onBroadcastEnd.
	 */
	private TimerTask mTimerTask = new TimerTask() {
		int times = 0;

		@Override
		public void run() {
			if (times < mBroadcastConfig.getBroadcastTimes()) {
				DatagramPacket packet = buildBroadcastPackage();
				// A null packet means the broadcast address did not resolve. That run still counts
				// toward times.
				if (null != packet) {
					queueMessage.offer(packet);
				}
			} else {
				cancel();
				if (null != mBroadcastCallBack) mBroadcastCallBack.onBroadcastEnd();
			}
			times++;
		}
	};

	/**
	 * Each thread's constructor throws IllegalStateException if its port cannot be bound.
	 */
	public MulticastAgent(BroadcastConfig config) {
		mBroadcastConfig = config;
		mReceiver = new BroadcastReceiver();
		mBroadcastSender = new BroadcastSender();
	}

	/**
	 * @param packet
	 * @return 为广播信息回应
	 */
	private DatagramPacket packACKPacket(DatagramPacket packet) {
		// The reply reuses the request's sequenceId and is addressed to the requester's IP on the
		// configured port, not its source port.
		MessageStruct structRequest = new MessageStruct();
		Message.parserMessage(Arrays.copyOf(packet.getData(), packet.getLength()), structRequest);
		Message mMessage = Message.buildMessageHead(new MessageStruct(mBroadcastConfig.getProfile(),
				mBroadcastConfig.getDeviceType(), structRequest.sequenceId, 1,
				mBroadcastConfig.getMac(), 2,
				mBroadcastConfig.getDeviceName(), null, null));
		byte[] buffer = mMessage.toByteData();
		DatagramPacket responseData = new DatagramPacket(buffer, buffer.length, packet.getAddress(),
				mBroadcastConfig.getPort());
		return responseData;
	}

	/**
	 * The sender leaves take() on the interrupt. The receiver's blocking receive ends when its
	 * socket is closed.
	 */
	public synchronized void exit() {
		if (null != mReceiver) {
			mReceiver.exit();
		}
		if (null != mBroadcastSender) {
			mBroadcastSender.exit();
		}
	}

	private boolean verityACKPacket(MessageStruct mMessageStruct) {
		return "XHWL".equalsIgnoreCase(mMessageStruct.profile)
				&& 2 == mMessageStruct.broadcastType;
	}

	private boolean verityREQPacket(MessageStruct mMessageStruct) {
		return "XHWL".equalsIgnoreCase(mMessageStruct.profile)
				&& 1 == mMessageStruct.broadcastType;
	}
	/**
	 * All three checks share the profile test and differ only in broadcastType: 0 is a broadcast,
	 * 1 a request, 2 an ACK.
	 */
	private boolean verityBroadcastPacket(MessageStruct mMessageStruct) {
		return "XHWL".equalsIgnoreCase(mMessageStruct.profile)
				&& 0 == mMessageStruct.broadcastType;
	}


	/**
	 * Sends the first broadcast at once and then every 2000 ms. The Timer thread is a daemon, so
	 * it does not keep the process alive.
	 */
	public void broadcast(BroadcastCallBack mBroadcastCallBack) {
		this.mBroadcastCallBack = mBroadcastCallBack;
		// A TimerTask can be scheduled only once, so a second broadcast() on the same agent makes
		// schedule throw IllegalStateException.
		new Timer(true).schedule(mTimerTask, 0, 2000);
	}

	private DatagramPacket buildBroadcastPackage() {
		// The third argument, the slot where packACKPacket puts the echoed sequenceId, is the
		// current time in milliseconds. Type 0 marks the packet as a broadcast.
		Message mMessage = Message.buildMessageHead(new MessageStruct("XHWL",
				1, System.currentTimeMillis(), 1,
				mBroadcastConfig.getMac(), 0, mBroadcastConfig.getDeviceName(),
				null, null));
		byte[] buffer = mMessage.toByteData();
		DatagramPacket packet;
		try {
			// getByName may resolve a host name on the timer thread. On failure the method returns
			// null.
			packet = new DatagramPacket(buffer, buffer.length, InetAddress.getByName(mBroadcastConfig.getBroadcastAddress()),
					mBroadcastConfig.getPort());
			return packet;
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void listenDataReceive(ReceiverCallBack mCallBack) {
		this.mReceiverCallBack = mCallBack;
	}

	/**
	 * Both threads need their sockets from the constructor, which throws if a bind failed.
	 */
	public void start() {
		Log.d("MulticastAgent", "start: ");
		mBroadcastSender.start();
		mReceiver.start();
	}

	/**
	 * Type 1 is a data request. It is queued rather than sent; the sender thread sends it.
	 */
	public void sendMessage(String msg, String ip) {
		Message mMessage = Message.buildMessageHead(new MessageStruct("XHWL",
				1, System.currentTimeMillis(), 1,
				mBroadcastConfig.getMac(), 1, mBroadcastConfig.getDeviceName(),
				msg, null));
		byte[] buffer = mMessage.toByteData();
		DatagramPacket packet;
		try {
			// An ip that cannot be resolved is only printed. Nothing is queued and the caller is
			// not told.
			packet = new DatagramPacket(buffer, buffer.length, InetAddress.getByName(ip),
					mBroadcastConfig.getPort());
			queueMessage.offer(packet);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

	public interface ReceiverCallBack {
		/**
		 * @param ip 是发送数据 的源IP地址
		 * @param message 是数据
		 */
		void onReceiveData(String ip, MessageStruct message);

		void onReceiveBroadcast(String ip, MessageStruct message);

		/**
		 * @param ip 是发送数据 的源IP地址
		 * @param message 是数据
		 */
		void onReceiveResponse(String ip, MessageStruct message);
	}

	public interface BroadcastCallBack {
		void onBroadcast();

		void onBroadcastEnd();
	}

	/**
	 * Listens on getReceivePort() and passes every reply to the shared queue instead of sending
	 * it, so replies leave from the sender's socket.
	 */
	public class BroadcastReceiver extends Thread {

		private boolean receive = true;
		private DatagramSocket mSocket;

		public BroadcastReceiver() {
			try {
				mSocket = new DatagramSocket(mBroadcastConfig.getReceivePort());
			} catch (SocketException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public void run() {
			// Only the first getLength() bytes of this 2048-byte buffer are parsed after each
			// receive.
			byte[] buffer = new byte[2048];
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			while (receive) {
				try {
					// Prints the whole buffer before each receive, so the output shows the
					// previous datagram's bytes, or zeros the first time.
					System.out.println(new String(packet.getData()));
					mSocket.receive(packet);
					MessageStruct ms = new MessageStruct();
					Message.parserMessage(Arrays.copyOf(packet.getData(), packet.getLength()), ms);
					if (verityBroadcastPacket(ms)) {
						if (null != mReceiverCallBack) {
							mReceiverCallBack.onReceiveBroadcast(
									packet.getAddress().getHostAddress(), ms);
						}
						// The ACK for a broadcast is queued and sent by BroadcastSender to the
						// broadcaster's IP on the configured port.
						queueMessage.offer(packACKPacket(packet));
					} else if (verityACKPacket(ms)) {
						if (null != mReceiverCallBack) {
							// The broadcast timer stops only when a receiver callback is
							// registered. cancel() is true only while broadcasting, so the first
							// ACK ends it.
							if (mTimerTask.cancel() && null != mBroadcastCallBack) mBroadcastCallBack.onBroadcastEnd();
							mReceiverCallBack.onReceiveResponse(
									packet.getAddress().getHostAddress(), ms);
						}
					} else if (verityREQPacket(ms)) {
						if (null != mReceiverCallBack) {
							mReceiverCallBack.onReceiveData(
									packet.getAddress().getHostAddress(), ms);
						}
						// 回复信息
						queueMessage.offer(packACKPacket(packet));
					}
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
				} catch (InterruptedIOException e1) {
					receive = false;
					e1.printStackTrace();
				} catch (SocketException e2) {
					// A receive on a socket closed by exit() throws SocketException, and this ends
					// the loop.
					receive = false;
					e2.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			mSocket.close();
		}

		public void exit() {
			// The interrupt alone does not unblock a DatagramSocket receive. The close that
			// follows does.
			this.interrupt();
			if (null != mSocket) {
				mSocket.close();
			}
		}

	}

	/**
	 * Binds getSendPort() and is the only thread that sends queued packets.
	 */
	public class BroadcastSender extends Thread {
		private DatagramSocket socket = null;
		private boolean send = true;

		public BroadcastSender() {
			if (null == socket) {
				try {
					socket = new DatagramSocket(
							mBroadcastConfig.getSendPort());
				} catch (SocketException e) {
					// Releases the receiver's port, which is already bound, before the failure
					// propagates.
					mReceiver.exit();
					throw new IllegalStateException(e);
				}
			}
		}

		@Override
		public void run() {

			while (send) {
				try {
					// Blocks until a packet is queued. The interrupt from exit() ends the loop
					// here.
					DatagramPacket mMessageBody = queueMessage.take();
					socket.send(mMessageBody);

					if (null != mBroadcastCallBack) {
						if (mMessageBody.getAddress()
								.getHostAddress()
								.equals(mBroadcastConfig.getBroadcastAddress())) {
							mBroadcastCallBack.onBroadcast();
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					send = false;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			socket.close();
		}

		public void exit() {
			socket.close();
			this.interrupt();
		}
	}

}
