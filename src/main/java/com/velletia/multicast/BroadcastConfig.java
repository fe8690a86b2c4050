package com.velletia.multicast;

/**
 * Settings of Multicast, MulticastAgent and Slave. Each setter returns the config, so a caller
 * can set what it needs in one chain.
 */
public class BroadcastConfig {
	private String profile = "XHWL";
	private int deviceType = 1;
	private String mac = "00-00-00-00-00-00";
	private String deviceName = "";
	private String broadcastAddress = "255.255.255.255";
	private int port = 8100;
	private int receivePort = 8100;
	private int sendPort = 8101;
	private int broadcastTimes = 10;

	public String getProfile() {
		return profile;
	}

	public BroadcastConfig setProfile(String profile) {
		this.profile = profile;
		return this;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public BroadcastConfig setDeviceType(int deviceType) {
		this.deviceType = deviceType;
		return this;
	}

	public String getMac() {
		return mac;
	}

	public BroadcastConfig setMac(String mac) {
		this.mac = mac;
		return this;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public BroadcastConfig setDeviceName(String deviceName) {
		this.deviceName = deviceName;
		return this;
	}

	/** Where discovery is sent; tests and runs here point it at 127.0.0.1. */
	public String getBroadcastAddress() {
		return broadcastAddress;
	}

	public BroadcastConfig setBroadcastAddress(String broadcastAddress) {
		this.broadcastAddress = broadcastAddress;
		return this;
	}

	/** The port that broadcasts, replies and messages are sent to. */
	public int getPort() {
		return port;
	}

	public BroadcastConfig setPort(int port) {
		this.port = port;
		return this;
	}

	public int getReceivePort() {
		return receivePort;
	}

	public BroadcastConfig setReceivePort(int receivePort) {
		this.receivePort = receivePort;
		return this;
	}

	public int getSendPort() {
		return sendPort;
	}

	public BroadcastConfig setSendPort(int sendPort) {
		this.sendPort = sendPort;
		return this;
	}

	public int getBroadcastTimes() {
		return broadcastTimes;
	}

	public BroadcastConfig setBroadcastTimes(int broadcastTimes) {
		this.broadcastTimes = broadcastTimes;
		return this;
	}
}
