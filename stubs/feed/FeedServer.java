import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the horoscope feed's server, which can't be had here: on this machine, it answers a
 * GET of /hor_rss.xml with the RSS file that it is given. Java's http.proxyHost and http.proxyPort
 * point the app's feed address at it. Run: java stubs/feed/FeedServer.java PORT FILE
 */
public class FeedServer {

	public static void main(String[] args) throws Exception {
		byte[] feed = Files.readAllBytes(Paths.get(args[1]));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/hor_rss.xml", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "application/rss+xml; charset=UTF-8");
			exchange.sendResponseHeaders(200, feed.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(feed);
			}
		});
		server.start();
		System.out.println("Feed server on port " + args[0]);
	}
}
