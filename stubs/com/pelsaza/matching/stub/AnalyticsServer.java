// Stand-in for the analytics server that AnalyticsClient posts its reports to: the JDK's own HTTP
// server on a loopback port. It keeps each posted JSON body, hands it to a listener if one is set,
// and answers 200. Point the game at it with the system property analytics.url = url().
package com.pelsaza.matching.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class AnalyticsServer implements AutoCloseable {
  private final HttpServer server;
  private final List<String> bodies = new ArrayList<>();
  private volatile Consumer<String> listener;

  private AnalyticsServer(HttpServer server) {
    this.server = server;
  }

  /** Starts a server on a free loopback port. */
  public static AnalyticsServer start() throws IOException {
    HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    AnalyticsServer stub = new AnalyticsServer(http);
    http.createContext("/", exchange -> {
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      synchronized (stub.bodies) {
        stub.bodies.add(body);
      }
      Consumer<String> l = stub.listener;
      if (l != null) {
        l.accept(body);
      }
      byte[] answer = "{}".getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "application/json");
      exchange.sendResponseHeaders(200, answer.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(answer);
      }
    });
    http.start();
    return stub;
  }

  /** The address to post to, for analytics.url. */
  public String url() {
    return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/tile";
  }

  /** Every body received so far, oldest first. */
  public List<String> bodies() {
    synchronized (bodies) {
      return new ArrayList<>(bodies);
    }
  }

  /** Called with each body as it arrives (on the server's thread). */
  public void onReport(Consumer<String> listener) {
    this.listener = listener;
  }

  @Override
  public void close() {
    server.stop(0);
  }
}
