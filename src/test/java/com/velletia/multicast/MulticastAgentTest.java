/*
 * Runs MulticastAgent instances over loopback on fresh ports and records each callback as a line
 * of text in one shared list, which the tests poll for expected lines. In one test two agents send
 * to each other's receive port, find each other, exchange a message and free their ports on exit.
 * The other two check that a broadcast nobody answers ends after its configured count, and that a
 * receive port already bound fails when the agent is made.
 */
package com.velletia.multicast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.net.DatagramSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Under Robolectric, since MulticastAgent logs through android.util.Log. */
@RunWith(RobolectricTestRunner.class)
public class MulticastAgentTest {
	/**
	 * Callbacks add to this list from the agents' threads while the test thread streams over it,
	 * hence a copy-on-write list.
	 */
	private final List<String> events = new CopyOnWriteArrayList<>();

	/**
	 * Binding port 0 lets the system pick a free port, which is released again when the socket
	 * closes.
	 */
	private static int freePort() throws Exception {
		try (DatagramSocket socket = new DatagramSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private MulticastAgent agent(String name, int receivePort, int sendPort, int port, int broadcastTimes) {
		MulticastAgent agent = new MulticastAgent(new BroadcastConfig().setBroadcastAddress("127.0.0.1")
				.setReceivePort(receivePort).setSendPort(sendPort).setPort(port)
				.setBroadcastTimes(broadcastTimes).setDeviceName(name));
		agent.listenDataReceive(new MulticastAgent.ReceiverCallBack() {
			public void onReceiveData(String ip, MessageStruct message) {
				events.add(name + " data " + message.deviceName + " " + message.data);
			}
			public void onReceiveBroadcast(String ip, MessageStruct message) {
				events.add(name + " broadcast " + ip + " " + message.broadcastType);
			}
			public void onReceiveResponse(String ip, MessageStruct message) {
				events.add(name + " response " + message.deviceName + " " + message.broadcastType);
			}
		});
		return agent;
	}

	private MulticastAgent.BroadcastCallBack broadcastCallBack(String name) {
		return new MulticastAgent.BroadcastCallBack() {
			public void onBroadcast() { events.add(name + " onBroadcast"); }
			public void onBroadcastEnd() { events.add(name + " onBroadcastEnd"); }
		};
	}

	private long count(String event) {
		return events.stream().filter(event::equals).count();
	}

	/**
	 * Polls every 20 ms for up to 10 s until the event has appeared at least the given number of
	 * times. It then asserts, so a slow run fails with the whole event list in the message.
	 */
	private void await(String event, int times) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (count(event) < times && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue(event + " in " + events, count(event) >= times);
	}

	@Test
	public void twoAgentsFindEachOtherExchangeAMessageAndExit() throws Exception {
		int a = freePort(), aSend = freePort(), b = freePort(), bSend = freePort();
		// Each agent's target port is the other's receive port, so A's broadcast reaches B and B's
		// answer reaches A.
		MulticastAgent first = agent("A", a, aSend, b, 10);
		MulticastAgent second = agent("B", b, bSend, a, 10);
		first.start();
		second.start();
		first.broadcast(broadcastCallBack("A"));

		// The trailing numbers are broadcastType: B sees A's broadcast as type 0, and A logs B's
		// answer as a response of type 2.
		await("B broadcast 127.0.0.1 0", 1);
		await("A response B 2", 1);
		await("A onBroadcast", 1);
		await("A onBroadcastEnd", 1);
		// The 2.5 s wait gives any repeated broadcast time to arrive, so a count of exactly one on
		// B shows that the answer ended the repeats.
		Thread.sleep(2500);
		assertEquals("the ACK stops the timer: " + events, 1, count("B broadcast 127.0.0.1 0"));

		first.sendMessage("hello", "127.0.0.1");
		await("B data A hello", 1);
		// The data message draws a second type 2 response on A, raising that event's count to 2.
		await("A response B 2", 2);

		first.exit();
		second.exit();
		Thread.sleep(200);
		// Binding each port again works only if the agents released it on exit; a port still held
		// throws here and fails the test.
		for (int port : new int[]{a, aSend, b, bSend}) {
			new DatagramSocket(port).close();
		}
	}

	@Test
	public void unansweredBroadcastEndsAfterBroadcastTimes() throws Exception {
		MulticastAgent agent = agent("A", freePort(), freePort(), freePort(), 1);
		agent.start();
		agent.broadcast(broadcastCallBack("A"));
		await("A onBroadcastEnd", 1);
		// With broadcastTimes 1 and no peer, only the start and end callbacks arrive, in that
		// order.
		assertEquals(List.of("A onBroadcast", "A onBroadcastEnd"), events);
		agent.exit();
	}

	@Test
	public void aReceivePortInUseFailsWhenTheAgentIsMade() throws Exception {
		try (DatagramSocket taken = new DatagramSocket(0)) {
			// Making the agent already throws IllegalStateException, before start is called.
			assertThrows(IllegalStateException.class, () -> agent("A", taken.getLocalPort(), freePort(), freePort(), 1));
		}
	}
}
