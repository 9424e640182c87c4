/*
 * Starts and stops the web service through LocalServer, checking the status sequence, the
 * five-character PIN, a redirect on the root path, and the error code when port 8080 is already
 * taken.
 */
package com.garbedex.joikushare.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JoikushareWebServiceTest {
  private final LocalServer server = new LocalServer();

  @After
  public void tearDown() {
    server.stop();
  }

  @Test
  public void startsAnswersAndStops() throws Exception {
    server.start();
    String pin = server.controller.getPin();
    assertEquals(5, pin.length());
    assertEquals(302, server.get("/").getResponseCode());

    server.stop();
    // Status 103 is awaited for up to 5000 ms before the full sequence is compared.
    server.host.await(() -> server.statuses.contains(103), 5000);
    assertEquals(Arrays.asList(100, 101, 102, 103), server.statuses);
    // The PIN survives a stop.
    assertEquals(pin, server.controller.getPin());
  }

  @Test
  public void failingStartReportsErrorAndKeepsPin() throws Exception {
    // Holding 8080 on the loopback address makes start fail, which reports code 999 yet still
    // leaves a PIN.
    ServerSocket taken = new ServerSocket(8080, 1, InetAddress.getByName("127.0.0.1"));
    try {
      server.start();
      assertTrue(server.codes.contains(999));
      assertNotNull(server.controller.getPin());
    } finally {
      taken.close();
    }
  }

  @Test
  public void startsOnResolvedAddress() throws Exception {
    server.start(new InetSocketAddress("127.0.0.1", 8080));
    // A resolved address gives the same 100, 101 start sequence as the unresolved one.
    assertEquals(Arrays.asList(100, 101), server.statuses);
    assertEquals(302, server.get("/index.html").getResponseCode());
  }
}
