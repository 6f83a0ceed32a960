/*
 * Checks how MessageSender reports engines that fail. send throws when its request gets no answer,
 * while sendAll folds the failures into one response. setUp runs a fake engine on ENGINE_PORT that
 * accepts each connection and closes it at once. SECOND_ENGINE_PORT stays closed until the test
 * starts a real engine there, so the last sendAll shows an engine that was down being reached on a
 * later call.
 */
package com.seltavel.vestsign.external.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.seltavel.vestsign.TestEnv;
import com.seltavel.vestsign.base.asn1.ASN1Message.MessageType;
import com.seltavel.vestsign.base.asn1.ReqMessage;
import com.seltavel.vestsign.base.asn1.ResMessage;
import com.seltavel.vestsign.exception.VSException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MessageSenderFailureTest {

	/** The first engine hangs up on every request; the second is not started yet. */
	@BeforeAll
	static void setUp() throws Exception {
		TestEnv.setUp("sendfail", null);
		// Listens only on the loopback address, with a backlog of 50.
		final ServerSocket hangUp = new ServerSocket(TestEnv.ENGINE_PORT, 50, InetAddress.getLoopbackAddress());
		Thread engine = new Thread(() -> {
			// Loops until accept throws, for example when the socket closes, and then the thread
			// returns.
			while (true) {
				try {
					hangUp.accept().close();
				} catch (IOException e) {
					return;
				}
			}
		});
		// Daemon thread, so the endless accept loop does not keep the JVM alive after the tests
		// finish.
		engine.setDaemon(true);
		engine.start();
	}

	@Test
	void reportsFailedEnginesAndRetriesOneThatWasDown() throws Exception {
		ReqMessage request = new ReqMessage(MessageType.NONE_SERVICE);
		VSException failed = assertThrows(VSException.class, () -> new MessageSender().send(request));
		assertEquals(-203, failed.getErrorCode());

		// sendAll returns a folded response instead of throwing; only the first engine's error
		// text appears while the second engine is still down.
		ResMessage folded = new MessageSender().sendAll(request);
		assertEquals(-9000, folded.getResultCode());
		assertEquals("[-203]Channel read error. .", folded.getResultMessage());

		TestEnv.startEngine(TestEnv.SECOND_ENGINE_PORT);
		// Once the second engine runs, its refusal is appended after the first engine's error, in
		// engine order.
		assertEquals("[-203]Channel read error. .[-1]unsupported request type.", new MessageSender().sendAll(request).getResultMessage());
	}
}
