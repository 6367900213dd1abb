package uk.co.calvanex.system.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import uk.co.calvanex.system.engine.OnlineAuthorization;
import uk.co.calvanex.system.iface.Configuration;
import uk.co.calvanex.system.iface.IOnlineAuthorizationReply;
import uk.co.calvanex.system.iface.IPosEngine;

/**
 * A till's card authorisation handed by OnlineAuthorization (no beanstore.onlineServer: the online
 * server of its own process) to ProtoBaseTCPGatewayEx, whose ProtoBase gateway this test plays on
 * loopback: lines "field,value" up to a 0x04 byte each way.
 */
public class ProtoBaseTCPGatewayTest {
	private ServerSocket gateway;
	private ProtoBaseTCPGatewayEx client;
	private OnlineAuthorization authorization;
	private IPosEngine engine;

	@Before
	public void start() throws Exception {
		gateway = new ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress());
		engine = (IPosEngine) Configuration.getConfigInfo();
		client = new ProtoBaseTCPGatewayEx();
		client.setHost("127.0.0.1");
		client.setPort(gateway.getLocalPort());
		client.setTerminalName("TILL7");
		client.initialize(engine);
		authorization = new OnlineAuthorization();
		authorization.initialize(engine);
	}

	@After
	public void stop() throws Exception {
		gateway.close();
	}

	/**
	 * Answers one request with reply and returns the request's lines.
	 */
	private List<String> answer(String reply) throws Exception {
		Socket s = gateway.accept();
		InputStream in = s.getInputStream();
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != 0x04 && b >= 0;)
			request.write(b);
		OutputStream out = s.getOutputStream();
		out.write((reply + "\u0004").getBytes("ISO-8859-1"));
		out.flush();
		s.close();
		return Arrays.asList(request.toString("ISO-8859-1").split("\r?\n"));
	}

	private IOnlineAuthorizationReply sale(final String account, String reply, List<String>[] request) throws Exception {
		final IOnlineAuthorizationReply[] result = new IOnlineAuthorizationReply[1];
		Thread till = new Thread() {
			public void run() {
				try {
					result[0] = authorization.saleManual("77", account, "0500", engine.newCurrency(null, 12.5), false);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		till.start();
		request[0] = answer(reply);
		till.join(10000);
		return result[0];
	}

	@Test
	public void gatewayApprovesOrDeclinesTheSale() throws Exception {
		List<String>[] request = new List[1];
		IOnlineAuthorizationReply reply = sale("4508234908377504", "1003,0\n1009,00\n1004,APPROVED\n0006,654321", request);
		assertTrue(request[0].containsAll(Arrays.asList("1,2", "3,4508234908377504", "4,0500", "7,77", "109,TILL7", "115,010")));
		assertTrue(reply.isCommunicated());
		assertTrue(reply.isAuthorized());
		assertEquals("654321", reply.getAuthorizationNumber());
		assertEquals("APPROVED", reply.getResponseMessage());

		reply = sale("4000000000000002", "1003,60\n1009,05\n1004,DECLINED", request);
		assertTrue(reply.isCommunicated());
		assertFalse(reply.isAuthorized());
		assertEquals("05", reply.getResponseCode());
	}

	@Test
	public void replyWithoutStatusFieldIsNotCommunicated() throws Exception {
		List<String>[] request = new List[1];
		IOnlineAuthorizationReply reply = sale("4508234908377504", "1010,HOST DOWN", request);
		assertFalse(reply.isCommunicated());
		assertFalse(reply.isAuthorized());
		assertEquals("HOST DOWN", reply.getResponseMessage());
	}

	@Test
	public void noGatewayMeansNotCommunicated() throws Exception {
		gateway.close();
		IOnlineAuthorizationReply reply = authorization.saleManual("78", "4508234908377504", "0500",
			engine.newCurrency(null, 12.5), false);
		assertFalse(reply.isCommunicated());
		assertFalse(reply.isAuthorized());
	}
}
