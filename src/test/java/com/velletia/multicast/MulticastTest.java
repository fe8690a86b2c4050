/*
 * Tests Multicast, the side that broadcasts and waits for answers, on loopback against a Slave and
 * against a plain socket bound to port 8100 that acts as the peer. Callbacks from both go into
 * thread-safe lists, and a latch opens at Multicast's first response. The first test runs the
 * whole exchange with a real Slave. The second feeds Multicast hand-made replies to show which
 * ones it accepts, that it answers each valid request, and that it stops answering once stopped.
 */
package com.velletia.multicast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Multicast and Slave over loopback; the Slave keeps its port 8100. */
public class MulticastTest {
	/**
	 * Multicast is configured to send here, so the second test binds this port itself and fails if
	 * something else holds it.
	 */
	private static final int SLAVE_PORT = 8100;

	private final List<String> events = new CopyOnWriteArrayList<>();
	/**
	 * The first onResponse opens it, so waiting on it waits for any response, not a particular
	 * one.
	 */
	private final CountDownLatch found = new CountDownLatch(1);

	private Multicast multicast(int broadcastTimes) {
		Multicast multicast = new Multicast(new BroadcastConfig().setBroadcastAddress("127.0.0.1")
				.setPort(SLAVE_PORT).setBroadcastTimes(broadcastTimes).setMac("02-00-00-00-00-09"));
		multicast.listenMessage(new Multicast.ResponseCallBack() {
			public void onBroadcastStart() { events.add("start"); }
			public void onBroadcast() { events.add("broadcast"); }
			public void onResponse(String ip, MessageStruct message) {
				events.add("response " + message.broadcastType + " " + message.sequenceId + " " + message.extra);
				found.countDown();
			}
			public void onBroadcastEnd() { events.add("end"); }
		});
		return multicast;
	}

	/**
	 * Only getLength() bytes are copied, so the parse sees this datagram alone and nothing left in
	 * the reused buffer from a longer one.
	 */
	private static MessageStruct receive(DatagramSocket socket, DatagramPacket packet) throws IOException {
		socket.receive(packet);
		MessageStruct ms = new MessageStruct();
		Message.parserMessage(Arrays.copyOf(packet.getData(), packet.getLength()), ms);
		return ms;
	}

	/**
	 * The MAC and device name stay fixed, while profile, type, sequence id and extra vary per call
	 * so that each acceptance rule can be tested on its own.
	 */
	private static void send(DatagramSocket socket, String profile, int type, long sequenceId, InetAddress to, int port,
			String extra) throws IOException {
		byte[] data = Message.buildMessageHead(new MessageStruct(profile, 1, sequenceId, 1, "02-00-00-00-00-02", type,
				"peer", null, extra)).toByteData();
		socket.send(new DatagramPacket(data, data.length, to, port));
	}

	@Test
	public void multicastFindsSlaveWhichAnswersThenSendsOneDataMessage() throws Exception {
		try (DatagramSocket dataReceiver = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			dataReceiver.setSoTimeout(10000);
			List<String> slaveEvents = new CopyOnWriteArrayList<>();
			// The Slave's port is the data receiver's, so once the Slave has answered, its data
			// message reaches that socket.
			Slave slave = new Slave(new BroadcastConfig().setPort(dataReceiver.getLocalPort())
					.setMac("02-00-00-00-00-01").setDeviceName("slave"));
			slave.addCallback(new Slave.CallBack() {
				public void onDiscover(String ip, MessageStruct message) {
					slaveEvents.add("discover " + ip + " " + message.broadcastType + " " + message.mac);
				}
				public void onResponse() { slaveEvents.add("response"); }
			});
			slave.start();
			Multicast multicast = multicast(3);
			multicast.start();
			try {
				assertTrue(found.await(10, TimeUnit.SECONDS));
				assertEquals("start", events.get(0));
				assertEquals("broadcast", events.get(1));
				assertTrue(events.get(2), events.get(2).startsWith("response 2 "));

				MessageStruct data = receive(dataReceiver, new DatagramPacket(new byte[2048], 2048));
				assertEquals(1, data.broadcastType);
				assertEquals("这个是一个测试的 data", data.data);
				assertEquals("slave", data.deviceName);
				slave.join(5000);
				// The Slave reports the discover broadcast with type 0 and the MAC configured on
				// Multicast, then its response; join lets its thread finish before the list is
				// read.
				assertEquals(Arrays.asList("discover 127.0.0.1 0 02-00-00-00-00-09", "response"), slaveEvents);
			} finally {
				// Both are stopped in the finally block so a failed assertion does not leave their
				// threads running.
				multicast.stopBroadcast();
				slave.stopW();
			}
		}
	}

	@Test
	public void multicastTakesOnlyAValidAckThenAcksEachValidRequestUntilStopped() throws Exception {
		try (DatagramSocket peer = new DatagramSocket(SLAVE_PORT, InetAddress.getLoopbackAddress())) {
			peer.setSoTimeout(10000);
			Multicast multicast = multicast(5);
			multicast.start();
			DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
			try {
				// Each receive takes one type 0 broadcast, and packet keeps the sender's address
				// and port for the replies below.
				assertEquals(0, receive(peer, packet).broadcastType);
				// A type 2 answer with the wrong profile and a type 1 with the right profile are
				// both ignored: the broadcasts go on, and no response event comes until the type 2
				// "XHWL" reply with sequence 3.
				send(peer, "ABCD", 2, 1, packet.getAddress(), packet.getPort(), null);
				assertEquals(0, receive(peer, packet).broadcastType);
				send(peer, "XHWL", 1, 2, packet.getAddress(), packet.getPort(), null);
				assertEquals(0, receive(peer, packet).broadcastType);
				send(peer, "XHWL", 2, 3, packet.getAddress(), packet.getPort(), null);
				assertTrue(found.await(10, TimeUnit.SECONDS));
				// The three broadcasts received above give three broadcast events before the
				// response, well within the five allowed.
				assertEquals(Arrays.asList("start", "broadcast", "broadcast", "broadcast", "response 2 3 null"), events);

				InetAddress address = packet.getAddress();
				int port = packet.getPort();
				peer.setSoTimeout(1000);
				// A wrong-profile request and a type 0 request get no reply. The first datagram
				// received back is the ack for sequence 42, with type 2, the same sequence id and
				// Multicast's own MAC.
				send(peer, "ABCD", 1, 40, address, port, null);
				send(peer, "XHWL", 0, 41, address, port, null);
				send(peer, "XHWL", 1, 42, address, port, "an extra longer than none");
				MessageStruct ack = receive(peer, packet);
				assertEquals(2, ack.broadcastType);
				assertEquals(42, ack.sequenceId);
				assertEquals("02-00-00-00-00-09", ack.mac);
				// The response callback carries the request's extra, so a non-empty extra shows up
				// in the event and a missing one prints as null.
				assertEquals("response 1 42 an extra longer than none", events.get(events.size() - 1));
				send(peer, "XHWL", 1, 43, address, port, null);
				assertEquals(43, receive(peer, packet).sequenceId);
				assertEquals("response 1 43 null", events.get(events.size() - 1));

				// The thread waits in receive again when it is stopped.
				multicast.stopBroadcast();
				multicast.join(5000);
				// join returning with "end" as the last event shows the thread finished after
				// stopBroadcast.
				assertEquals("end", events.get(events.size() - 1));
				send(peer, "XHWL", 1, 44, address, port, null);
				// With a 1 s timeout, a SocketTimeoutException is the passing outcome: no ack came
				// for sequence 44.
				try {
					receive(peer, packet);
					fail("answered after stopBroadcast");
				} catch (SocketTimeoutException expected) {
				}
			} finally {
				// Stopping again in the finally block still stops the broadcast when an assertion
				// failed before the earlier stop.
				multicast.stopBroadcast();
			}
		}
	}
}
