/*
 * Opens SnowChannel connections to the engines listed in VSConfig, either to one engine or to
 * every engine. init fills the shared static engine list once, and only while that list is null or
 * empty. Both getChannel and getChannels call init before they read the list. getChannel tries the
 * engines in list order and stops at the first channel it creates. getChannels creates a channel
 * to each engine and marks an engine not live when its connection fails with an IOException.
 */
package com.seltavel.vestsign.external.net;

import com.seltavel.snowchannel.SnowChannel;
import com.seltavel.snowchannel.SnowChannelFactory;
import com.seltavel.snowchannel.filter.SecureFilter;
import com.seltavel.vestsign.external.EngineInfo;
import com.seltavel.vestsign.external.VSConfig;
import com.seltavel.vestsign.log.VSLog;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Creates SnowChannels to the engines listed in the configuration.
 */
public class ChannelManager {
	private static ArrayList<EngineInfo> engineInfos = null;
	private static int position = 0;

	/**
	 * Copies the engine list from the configuration and marks each engine's live state.
	 */
	private synchronized static void init() {

		if (engineInfos == null || engineInfos.isEmpty()) {
			VSLog.debug("ChannelManager engineInfos init..");

			// ArrayList.clone copies the list but not its elements, so setLive changes the same
			// EngineInfo objects that VSConfig holds.
			engineInfos = (ArrayList<EngineInfo>) VSConfig.getInstance().getEngines().clone();

			for (EngineInfo aEngine : engineInfos) {
				aEngine.setLive(isTestOkChannel(aEngine));
			}
		}
	}

	/**
	 * Every engine is currently treated as reachable.
	 * @param aEngine engine to check
	 * @return always true
	 */
	private static boolean isTestOkChannel(EngineInfo aEngine) {
		return true;
	}


	/**
	 * Returns a channel to the first engine a channel could be created for, or null.
	 */
	public static SnowChannel getChannel() {
		// The list is built lazily on first use, under the class lock.
		init();
		
		SnowChannel channel = null;
		for (int i=0; i < engineInfos.size(); i++) {
			EngineInfo aEngine = engineInfos.get(i);

			String ip = null;
			int port = 0;
			
			try {
				ip = aEngine.getServerIp();
				port = aEngine.getServerPort();
				channel = SnowChannelFactory.CreateChannel(ip, port);
				// Every channel from this method gets a read/write timeout of 10, and gets the
				// secure filter only in secure mode.
				channel.setReadWriteTimeout(10L);
				if(VSConfig.getInstance().isSecureMode()) {
					channel.addFilter(new SecureFilter());
				}
			} catch (IOException e) {
				VSLog.error("["+ip+":"+port+"] connection refused." );
			} catch (com.seltavel.snowchannel.SecurityException e) {
				VSLog.error("["+ip+":"+port+"] SecurityException occured.");
			}

			// A non-null channel ends the search, so later engines are tried only when earlier
			// ones throw.
			if (channel != null) {
				VSLog.info("["+ip+":"+port+"] connection success." );
				break;
			}
		}

		return channel;
	}

	private static int nextPosition() {
		int retIdx = position;
		position++;
		if (position >= engineInfos.size()) {
			position = 0;
		}
		return retIdx;
	}
	
	public static ArrayList<SnowChannel> getChannels() {
		init();
		ArrayList<SnowChannel> channels = new ArrayList<SnowChannel>();

		for (EngineInfo aEngine : engineInfos) {

			// An engine is skipped only when it is marked not live and isTestOkChannel also
			// rejects it.
			if (!aEngine.isLive() && !isTestOkChannel(aEngine)) {
				continue;
			}

			SnowChannel channel = null;

			try {
				String ip = aEngine.getServerIp();
				int port = aEngine.getServerPort();
				channel = SnowChannelFactory.CreateChannel(ip, port);
				if (VSConfig.getInstance().isSecureMode()) {
					channel.addFilter(new SecureFilter());
				}
				// A channel is added only after its filter is attached, so a failed engine adds
				// nothing and the result may be empty but is never null.
				channels.add(channel);

			} catch (IOException e) {
				e.printStackTrace();

				VSLog.fatal(e);

				// Only an IOException marks the engine not live; a SecurityException leaves its
				// flag unchanged.
				aEngine.setLive(false);
			} catch (com.seltavel.snowchannel.SecurityException e) {
				e.printStackTrace();

				VSLog.fatal(e);
			}
		}

		return channels;
	}
}
