/*
 * Holds one engine server's IP and port, fixed at construction, and a live flag that stays false
 * until setLive changes it.
 */
package com.seltavel.vestsign.external;

/**
 * VestSign engine 서버의 주소와 연결 가능 여부
 */
public class EngineInfo {

	private String serverIp = null;
	private int serverPort = 0;
	private boolean live = false;

	public EngineInfo(String serverIp, int serverPort) {
		this.serverIp = serverIp;
		this.serverPort = serverPort;
	}

	public String getServerIp() {
		return serverIp;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setLive(boolean live) {
		this.live = live;
	}

	public boolean isLive() {
		return live;
	}

	@Override
	public String toString() {
		// A null IP prints as the text null, because string concatenation renders null that way.
		return "[" + serverIp + ":" + serverPort + "]";
	}
}
