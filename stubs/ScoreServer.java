// Stand-in for the game's score server, which is not part of this project. It listens on this
// machine only (port 8765, or the first argument), takes the names and scores of a request's
// n0/s0, n1/s1 ... parameters, keeps the best score of each name in memory, and answers 200 with
// its whole table, best first, as "name-*-score" lines.
// Start: java stubs/ScoreServer.java
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ScoreServer
{
	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		Map<String, Integer> best = new HashMap<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			Map<String, String> params = new HashMap<>();
			String query = exchange.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&"))
			{
				int eq = pair.indexOf('=');
				if (eq > 0)
				{
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
			StringBuilder reply = new StringBuilder();
			synchronized (best)
			{
				for (int i = 0; params.containsKey("n" + i); ++i)
				{
					try
					{
						best.merge(params.get("n" + i), Integer.parseInt(params.get("s" + i)), Math::max);
					}
					catch (NumberFormatException e)
					{
					}
				}
				best.entrySet().stream()
						.sorted((a, b) -> b.getValue() - a.getValue())
						.forEach(e -> reply.append(e.getKey()).append("-*-").append(e.getValue()).append('\n'));
			}
			byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
		System.out.println("score server stand-in on http://127.0.0.1:" + port + "/");
	}
}
