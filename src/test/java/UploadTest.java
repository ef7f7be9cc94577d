/*
 * Drives the upload from the high-score table against a local HttpServer whose address replaces
 * SCRIPT in the text table; the server keeps the last request's query for checking.
 */
import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class UploadTest
{
	private String query;

	/** A server on this machine that answers every request with the given code and body. */
	private HttpServer serve(final int code, final String body) throws Exception
	{
		Emu.start();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			query = exchange.getRequestURI().getQuery();
			exchange.sendResponseHeaders(code, body.length());
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body.getBytes());
			}
		});
		server.start();
		Localizer.table.put("SCRIPT", "http://127.0.0.1:" + server.getAddress().getPort() + "/scores");
		return server;
	}

	private void upload(String[] names, int[] scores) throws Exception
	{
		HighScoreScreen.setScores(names, scores);
		Emu.press(App.LEFT_SOFT_KEY, App.LEFT_SOFT_KEY, App.RIGHT_SOFT_KEY); // menu, OK on high scores
		// OK on the table opens upload phase 1; OK again sends, and the loop waits up to five
		// seconds for phase 2 to end.
		Emu.press(App.RIGHT_SOFT_KEY);
		assertEquals(1, Emu.get(HighScoreScreen.class, null, "phase"));
		Emu.press(App.RIGHT_SOFT_KEY);
		for (int i = 0; i < 100 && (Integer)Emu.get(HighScoreScreen.class, null, "phase") == 2; ++i)
		{
			Thread.sleep(50);
		}
	}

	@Test
	public void replyReplacesAndSavesTheTable() throws Exception
	{
		// Lines without "-*-" or with a bad score are skipped, so ZED 90 and BOB 70 become rows 0
		// and 1 and the table is padded with 0 to 20 rows.
		HttpServer server = serve(200, "ZED-*-90\nno separator\nAL-*-x\nBOB-*-70\n");
		upload(new String[] { "BOB", "AL", "BOB", "---" }, new int[] { 50, 40, 30, 0 });
		server.stop(0);
		// Only the first row of each name is sent: the second BOB and the "---" row are not.
		assertEquals("rr=" + SessionManager.getSessionId() + "&tmp=---&n0=BOB&s0=50&n1=AL&s1=40", query);
		assertEquals(2, Emu.get(HighScoreScreen.class, null, "state"));
		assertEquals("ZED", HighScoreScreen.names[0]);
		assertEquals(70, HighScoreScreen.scores[1]);
		assertEquals(0, HighScoreScreen.scores[2]);
		assertEquals(20, HighScoreScreen.names.length);
		// Reloading after nulling names shows the reply's table was saved.
		HighScoreScreen.names = null;
		SessionManager.load();
		assertEquals("BOB", HighScoreScreen.names[1]);
	}

	@Test
	public void failureShowsErrorThenTheOldTable() throws Exception
	{
		String[] names = { "AL" };
		HttpServer server = serve(500, "ZED-*-90\n");
		upload(names, new int[] { 40 });
		server.stop(0);
		// A 500 reply ends in phase 3; OK goes back to phase 0 with the old array kept.
		assertEquals(3, Emu.get(HighScoreScreen.class, null, "phase"));
		Emu.press(App.RIGHT_SOFT_KEY);
		assertEquals(0, Emu.get(HighScoreScreen.class, null, "phase"));
		assertSame(names, HighScoreScreen.names);

		upload(names, new int[] { 40 }); // the server is down now
		assertEquals(3, Emu.get(HighScoreScreen.class, null, "phase"));
		// The left soft key also leaves the error with the table kept.
		Emu.press(App.LEFT_SOFT_KEY);
		assertSame(names, HighScoreScreen.names);
	}
}
