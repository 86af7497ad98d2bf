/*
 * Stand-in for the parent or master node of the archive: an HTTP server on 127.0.0.1 that keeps the
 * body of each POST (reports, configurations sent to it) by path and answers 200, and answers a GET
 * with its configuration (properties text). It prints each POST it keeps on one line (new lines shown as \n).
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ParentNodeStandIn
{
	/** "&lt;path&gt; &lt;body&gt;" of each POST */
	public final List<String> received = Collections.synchronizedList(new ArrayList<>());
	private final HttpServer server;

	public ParentNodeStandIn(int port, String configuration) throws Exception
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", ex -> {
			if ("POST".equals(ex.getRequestMethod())) {
				String kept = ex.getRequestURI().getPath() + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				received.add(kept);
				System.out.println("POST " + kept.replace("\n", "\\n"));
				ex.sendResponseHeaders(200, -1);
			} else {
				byte[] cfg = configuration.getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
				ex.sendResponseHeaders(200, cfg.length);
				ex.getResponseBody().write(cfg);
			}
			ex.close();
		});
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}

	public static void main(String[] args) throws Exception
	{
		new ParentNodeStandIn(Integer.parseInt(args[0]), args.length > 1 ? args[1].replace(";", "\n") : "");
		System.out.println("Parent node stand-in on 127.0.0.1:" + args[0]);
	}
}
