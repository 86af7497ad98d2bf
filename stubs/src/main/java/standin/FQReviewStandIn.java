/*
 * Stand-in for the FQReview service: an HTTP server on 127.0.0.1 that answers 200 to each PUT and keeps
 * its body, and 405 to other methods. It prints each PUT body it keeps.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FQReviewStandIn
{
	public final List<String> puts = Collections.synchronizedList(new ArrayList<>());
	private final HttpServer server;

	public FQReviewStandIn(int port) throws Exception
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", ex -> {
			if ("PUT".equals(ex.getRequestMethod())) {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				puts.add(body);
				System.out.println("PUT " + ex.getRequestURI().getPath() + " " + body);
				ex.sendResponseHeaders(200, -1);
			} else {
				ex.sendResponseHeaders(405, -1);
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
		new FQReviewStandIn(Integer.parseInt(args[0]));
		System.out.println("FQReview stand-in on 127.0.0.1:" + args[0]);
	}
}
