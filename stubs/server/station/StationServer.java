/*
 * Stand-in for the station-list server, which can't be had here: a small HTTP server on this
 * machine's loopback that serves a station file at the path of the app's urlmain string.
 */
package station;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

public class StationServer {

	/** Serves the file at the url's port and path until stop(0) is called. */
	public static HttpServer start(String url, String file) throws IOException {
		URL at = new URL(url);
		byte[] body = Files.readAllBytes(Paths.get(file));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), at.getPort()), 0);
		server.createContext(at.getPath(), exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}
}
