package com.seltavel.snowchannel;

import java.io.IOException;
import java.net.Socket;

/**
 * Stand-in for the maker's SnowChannelFactory: connects a SnowChannel over TCP.
 */
public class SnowChannelFactory {

	public static SnowChannel CreateChannel(String ip, int port) throws IOException {
		return new SnowChannel(new Socket(ip, port));
	}
}
