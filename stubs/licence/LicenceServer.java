/*
 * Stand-in for the licence activation server that ActivateUtil asks (test host only): a tiny
 * HTTP server on the loopback address, on an ephemeral port, that refuses every activation with
 * returnCode 1002. It never grants one.
 */
package licence;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class LicenceServer {

	private static final byte[] REFUSAL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<activate><returnCode>1002</returnCode></activate>\n"
			.getBytes(StandardCharsets.UTF_8);

	private final HttpServer server;

	private LicenceServer(HttpServer server) {
		this.server = server;
	}

	public static LicenceServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			exchange.sendResponseHeaders(200, REFUSAL.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(REFUSAL);
			}
		});
		server.start();
		return new LicenceServer(server);
	}

	/** The address to give ActivateUtil's setting, ending where the MAC address is appended. */
	public String url() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":"
				+ server.getAddress().getPort() + "/Activate/ActivateServlet?MAC_ADDR=";
	}

	public void stop() {
		server.stop(0);
	}
}
