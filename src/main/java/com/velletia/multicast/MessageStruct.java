package com.velletia.multicast;

/**
 * One message: the head fields, then deviceName, data and extra, which travel as body elements
 * (a null one is left out of the message and stays null when parsed).
 */
public class MessageStruct {
	public String profile;
	public int deviceType;
	public long sequenceId;
	public int version;
	public String mac;
	/** 0 is a broadcast, 1 a request (data), 2 an ACK. */
	public int broadcastType;
	public String deviceName;
	public String data;
	public String extra;

	public MessageStruct() {
	}

	public MessageStruct(String profile, int deviceType, long sequenceId, int version, String mac,
			int broadcastType, String deviceName, String data, String extra) {
		this.profile = profile;
		this.deviceType = deviceType;
		this.sequenceId = sequenceId;
		this.version = version;
		this.mac = mac;
		this.broadcastType = broadcastType;
		this.deviceName = deviceName;
		this.data = data;
		this.extra = extra;
	}

	@Override
	public String toString() {
		return "MessageStruct{profile=" + profile + ", deviceType=" + deviceType
				+ ", sequenceId=" + sequenceId + ", version=" + version + ", mac=" + mac
				+ ", broadcastType=" + broadcastType + ", deviceName=" + deviceName
				+ ", data=" + data + ", extra=" + extra + "}";
	}
}
