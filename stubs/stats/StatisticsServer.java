// Stand-in for the statistics server that GameHelper reports wins to: a small HTTP server on this machine. Runs reach
// it by pointing the JVM's http.proxyHost and http.proxyPort at it, so the host name in the code stays.
package stats;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class StatisticsServer {
  /** Each report received: its page and its decoded fields, e.g. "StatisticS.aspx 22||5||name||1200||2||0||1". */
  public final BlockingQueue<String> reports = new LinkedBlockingQueue<>();
  private final HttpServer server;

  public StatisticsServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    for (String page : new String[] {"StatisticS.aspx", "StatisticMode.aspx"}) {
      server.createContext("/" + page, exchange -> {
        String info = URLDecoder.decode(exchange.getRequestURI().getRawQuery().replace("info=", ""), StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
        reports.add(page + " " + new String(Base64.getDecoder().decode(info), StandardCharsets.US_ASCII));
      });
    }
    server.start();
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }
}
