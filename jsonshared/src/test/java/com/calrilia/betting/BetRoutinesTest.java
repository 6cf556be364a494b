/*
 * Tests that cancelBets calls the exchange only when the list holds a non-empty bet id, using a
 * replacement ProxySelector to count requests. The default selector is JVM-wide, so the test saves
 * it and restores it in finally.
 */
package com.calrilia.betting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.Test;

class BetRoutinesTest {

	@Test
	void cancelIsSentOnlyWhenThereIsABetId() {
		// Every exchange call asks the proxy selector for its address first; the dead proxy keeps
		// it off the network.
		List<URI> sent = new ArrayList<URI>();
		// Saved so the finally block can put it back for the tests that follow.
		ProxySelector normal = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				sent.add(uri);
				return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
			}
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			BetRoutines betRoutines = new BetRoutines("1.23", false);
			betRoutines.cancelBets(new LinkedList<String>());
			// Blank ids count as no bet, so neither an empty list nor two blanks sends a request.
			betRoutines.cancelBets(new LinkedList<String>(List.of("", "")));
			assertTrue(sent.isEmpty());
			// One real id among blanks gives exactly one request, and its path ends in the
			// cancelOrders operation.
			betRoutines.cancelBets(new LinkedList<String>(List.of("", "3123")));
			assertEquals(1, sent.size());
			assertTrue(sent.get(0).getPath().endsWith("/cancelOrders/"));
		} finally {
			ProxySelector.setDefault(normal);
		}
	}
}
