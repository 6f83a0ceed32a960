/*
 * Sends an ASN.1 request to one engine or to every engine and turns the replies into a single
 * ResMessage. send and sendAll both run sendMessage. sendMessage gets channels from ChannelManager
 * and calls writeChannel on each one, which DER-encodes the request, writes it and reads a single
 * reply. Each channel is closed after use. In all-engine mode the separate results are merged into
 * one. The static sendRequest overloads build the request, send it to a single engine and turn a
 * non-zero result code into a VSException.
 */
package com.seltavel.vestsign.external.net;

import com.seltavel.javarose.standard.asn1.ASN1Object;
import com.seltavel.snowchannel.SnowChannel;
import com.seltavel.snowchannel.SnowChannelException;
import com.seltavel.snowchannel.SnowMessage;
import com.seltavel.vestsign.base.asn1.ASN1Message;
import com.seltavel.vestsign.base.asn1.ReqMessage;
import com.seltavel.vestsign.base.asn1.ResMessage;
import com.seltavel.vestsign.exception.VSException;
import com.seltavel.vestsign.external.VSConfig;
import com.seltavel.vestsign.log.VSLog;

import java.io.IOException;
import java.util.ArrayList;

public class MessageSender {

	public ResMessage send(ReqMessage reqMessage) throws VSException {

		return sendMessage(reqMessage, false);
	}

	public ResMessage sendAll(ReqMessage reqMessage) throws VSException {
		return sendMessage(reqMessage, true);
	}

	/**
	 * When isAll is false there is at most one channel, and any failure is rethrown as it is; when
	 * isAll is true, failures are collected instead.
	 */
	private ResMessage sendMessage(ReqMessage reqMsg, boolean isAll)
			throws VSException {

		VSLog.debug("sendMessage start");
		ArrayList<SnowChannel> channels = null;

		if (isAll) {
			channels = ChannelManager.getChannels();
		} else {
			channels = new ArrayList<SnowChannel>();
			SnowChannel tmpChannel = ChannelManager.getChannel();
			if(tmpChannel != null) {
				channels.add(tmpChannel);
			}
		}

		// No usable channel in either mode ends here with CHANNEL_NOT_EXIST_CHANNEL_ERROR.
		if (channels == null || channels.isEmpty()) {
			VSLog.error("error code:"+VSException.ErrorContents.CHANNEL_NOT_EXIST_CHANNEL_ERROR.getCode()+", msg:"+VSException.ErrorContents.CHANNEL_NOT_EXIST_CHANNEL_ERROR.getMessage());
			throw new VSException(
					VSException.ErrorContents.CHANNEL_NOT_EXIST_CHANNEL_ERROR);
		}

		ArrayList<ResMessage> resMsgs = new ArrayList<ResMessage>();

		for (SnowChannel aChannel : channels) {

			ResMessage resMsg = null;

			try {

				resMsg = writeChannel(aChannel, reqMsg);

				resMsgs.add(resMsg);
			} catch (VSException vfe) {
				vfe.printStackTrace();
				VSLog.fatal(vfe);
				if (!isAll) {
					throw vfe;
				}
				// a failed engine is folded into the answer like an engine's error
				resMsgs.add(new ResMessage(reqMsg.getType(), vfe.getErrorCode(), vfe.getMessage()));
			} finally {

				// Each channel is closed whether or not its exchange worked, and an error on close
				// is ignored.
				if (aChannel != null) {
					try {
						aChannel.close();
					} catch (IOException e) {
					}
				}
			}

		}// end for

		ResMessage retResMsg = null;
		// Non-zero results are joined in channel order. For example, results 0, then 12 with
		// "bad", give code -9000 and message "[12]bad.", while all zeros give code 0 and an empty
		// message.
		if (isAll) {
			StringBuffer msgBuffer = new StringBuffer();
			for (ResMessage aResMsg : resMsgs) {

				if (aResMsg.getResultCode() != 0) {
					msgBuffer.append("[").append(aResMsg.getResultCode())
							.append("]");
					msgBuffer.append(aResMsg.getResultMessage()).append(".");
				}

			}

			if (msgBuffer.length() > 0) {
				retResMsg = new ResMessage(reqMsg.getType(), -9000,
						msgBuffer.toString());
			} else {
				retResMsg = new ResMessage(reqMsg.getType(), 0, "");
			}
		} else {
			// In single mode a failure has already been rethrown, so the list holds exactly one
			// reply here.
			retResMsg = resMsgs.get(0);
		}// end if
		return retResMsg;
	}

	private ResMessage writeChannel(SnowChannel channel, ReqMessage reqMsg)
			throws VSException {
		ResMessage resMsg = null;
		
		// With tcpDump on, the channel traffic is written to standard output.
		if(VSConfig.getInstance().isTcpDump()) {
			channel.setDump(System.out);
		}
	
		
		byte[] reqByteMsg = null;

		try {
			reqByteMsg = reqMsg.getEncoded("DER");
		} catch (IOException e) {
			throw new VSException(
					VSException.ErrorContents.ASN_ENCODED_ERROR, e);
		}

		SnowMessage reqSnowMsg = new SnowMessage();
		// The request goes out as a LOGIN command whose only value is the DER bytes.
		reqSnowMsg.setCommand(SnowMessage.Command.LOGIN);
		reqSnowMsg.addValue(reqByteMsg);

		SnowMessage resSnowMsg;
		try {
			channel.write(reqSnowMsg);
		
			resSnowMsg = null;
		} catch (IOException e) {
			throw new VSException(
					VSException.ErrorContents.CHANNEL_WRITE_ERROR, e);
		} catch (SnowChannelException e) {
			throw new VSException(
					VSException.ErrorContents.CHANNEL_WRITE_ERROR, e);
		}

		try {
			resSnowMsg = channel.read();
			
			
		} catch (IOException e) {
			throw new VSException(
					VSException.ErrorContents.CHANNEL_READ_ERROR, e);
		} catch (SnowChannelException e) {
			throw new VSException(
					VSException.ErrorContents.CHANNEL_READ_ERROR, e);
		}

		// The reply's first value is taken as the DER bytes of a ResMessage.
		byte[] res = (byte[]) resSnowMsg.getValue(0);
		resMsg = ResMessage.getInstance(res);

		if (resMsg.getResultCode() != 0) {
			VSLog.error(" writeChannel error!! : " + resMsg.getResultCode() + ":"
					+ resMsg.getResultMessage());
		} else {
			VSLog.debug("Tcp ok!! : ");
		}

		return resMsg;

	}

	/**
	 * A result code of 12 with message "bad" becomes CHANNEL_PASSED_BY_VALIDATOR_ERROR with text
	 * "[12:bad]"; only code 0 returns the reply.
	 */
	public static ResMessage sendRequest(MessageSender sender,
			ASN1Message.MessageType msgType, ASN1Object reqBody) throws VSException {
		// build the request message
		ReqMessage reqMsg = new ReqMessage(msgType, reqBody);

		// send it to the server
		ResMessage resMsg = sender.send(reqMsg);
		
		int resultCode = resMsg.getResultCode();
		String resultMsg = resMsg.getResultMessage();

		// a non-zero result code is turned into an exception
		if (resultCode != 0) {
			VSLog.info("[resultCode : " + resultCode + "][resultMessage : "+ resultMsg +"]");
			StringBuffer appendMsg = new StringBuffer();
			appendMsg.append("[").append(resultCode).append(":")
			.append(resultMsg).append("]");

			throw new VSException(VSException.ErrorContents.CHANNEL_PASSED_BY_VALIDATOR_ERROR,appendMsg.toString());
		}
		
		return resMsg;
	}

	public static ResMessage sendRequest(MessageSender sender,
			ASN1Message.MessageType msgType) throws VSException {
		// Sends the request with a null body.
		return sendRequest(sender, msgType, null);
	}

	public static ResMessage sendRequest(ASN1Message.MessageType msgType, ASN1Object reqBody)
			throws VSException {
		// Each call makes a new sender, and the request goes to the first engine that accepts a
		// channel.
		MessageSender sender = new MessageSender();
		return sendRequest(sender, msgType, reqBody);
	}

	public static ResMessage sendRequest(ASN1Message.MessageType msgType)
			throws VSException {
		return sendRequest(msgType, null);
	}

}
