/*
 * Checks HighScoreScreen's table rules, menu cutting and scrolling, text wrapping in
 * HighScoreScreen and MessageCanvas, and the saved record, on one MIDlet started before all tests.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The score table's rules, text wrapping, and the record that keeps the table.
 */
public class RulesTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Emu.start();
	}

	@Test
	public void addScoreKeepsOlderEqualScoresAheadAndDropsTheLast()
	{
		HighScoreScreen.setScores(new String[] { "A", "B", "C", "D" }, new int[] { 100, 50, 50, 10 });
		// N ties the two 50s and goes after them, and D, now fifth, falls off the four-row table.
		HighScoreScreen.addScore("N", 50);
		assertArrayEquals(new String[] { "A", "B", "C", "N" }, HighScoreScreen.names);
		assertArrayEquals(new int[] { 100, 50, 50, 50 }, HighScoreScreen.scores);
		// 200 tops the table, pushing N out.
		HighScoreScreen.addScore("T", 200);
		assertArrayEquals(new String[] { "T", "A", "B", "C" }, HighScoreScreen.names);
		// A score equal to the last row's 50 is not added.
		HighScoreScreen.addScore("L", 50);
		assertArrayEquals(new String[] { "T", "A", "B", "C" }, HighScoreScreen.names);

		// isHighScore needs more than the last row's score, and stores the accepted one in score.
		assertFalse(HighScoreScreen.isHighScore(50));
		assertTrue(HighScoreScreen.isHighScore(51));
		assertEquals(51, HighScoreScreen.score);
	}

	@Test
	public void menuCutsLongItemsAndScrollsWithItsCursor() throws Exception
	{
		String[] items = new String[12];
		for (int i = 0; i < items.length; ++i)
		{
			items[i] = "Item " + i;
		}
		String longItem = "An item far too long for the width of this screen";
		items[1] = longItem;
		// showScreen cuts items in the array passed in, so items[1] is read back cut: the longest
		// head plus "..." within textWidth, one more character overflowing.
		HighScoreScreen.showScreen(items, 1);
		int width = (Integer)Emu.get(HighScoreScreen.class, null, "textWidth");
		assertTrue(items[1], items[1].endsWith("...") && longItem.startsWith(items[1].substring(0, items[1].length() - 3)));
		assertTrue(Application.textWidth(items[1]) <= width);
		assertTrue(Application.textWidth(longItem.substring(0, items[1].length() - 2) + "...") > width);
		assertEquals("Item 0", items[0]);

		int rows = (Integer)Emu.get(HighScoreScreen.class, null, "visibleRows");
		assertTrue(rows < items.length);
		// Up from 0 wraps to 11 and scrolls so the cursor sits on the last visible row.
		Emu.press(Canvas.KEY_NUM2);
		assertEquals(11, HighScoreScreen.selectedIndex);
		assertEquals(12 - rows, HighScoreScreen.firstVisible);
		Emu.press(Canvas.KEY_NUM8);
		assertEquals(0, HighScoreScreen.firstVisible);
		// The window scrolls by one only when the cursor moves below its last row: rows downs from
		// 0 give index rows and first row 1.
		for (int i = 0; i < rows; ++i)
		{
			Emu.press(Canvas.KEY_NUM8);
		}
		assertEquals(rows, HighScoreScreen.selectedIndex);
		assertEquals(1, HighScoreScreen.firstVisible);
	}

	@Test
	public void ensureScoresRebuildsOnlyAMissingOrUnevenTable()
	{
		String[] names = { "A" };
		// An equal-length table is kept as the same array; unequal lengths rebuild it to 20 rows,
		// ending with "---" and 0.
		HighScoreScreen.setScores(names, new int[] { 5 });
		HighScoreScreen.ensureScores();
		assertSame(names, HighScoreScreen.names);
		HighScoreScreen.setScores(names, new int[] { 5, 4 });
		HighScoreScreen.ensureScores();
		assertEquals(20, HighScoreScreen.names.length);
		assertEquals("---", HighScoreScreen.names[19]);
		assertEquals(0, HighScoreScreen.scores[19]);
	}

	@Test
	public void wrapTextBreaksAtSpacesAndPunctuationAndHyphenatesLongWords()
	{
		// The width fits "aaaa bbbb ", so "cc" moves to its own line, the space at the break is
		// dropped, and each input string starts a new line.
		int w = Application.textWidth("aaaa bbbb ");
		assertArrayEquals(new String[] { "aaaa bbbb", "cc", "next" },
				HighScoreScreen.wrapText(new String[] { "aaaa bbbb cc", "next" }, w));
		// A break comes after the comma; the over-long word is split into pieces ending in '-'
		// that rejoin to the word.
		String[] lines = HighScoreScreen.wrapText(new String[] { "aaaa,bbbbbbbbbbbbbbbbbbbb" }, w);
		assertEquals("aaaa,", lines[0]);
		String joined = "";
		for (int i = 1; i < lines.length - 1; ++i)
		{
			assertTrue(lines[i].endsWith("-"));
			joined += lines[i].substring(0, lines[i].length() - 1);
		}
		assertTrue(lines.length > 2);
		assertEquals("bbbbbbbbbbbbbbbbbbbb", joined + lines[lines.length - 1]);
		assertNull(HighScoreScreen.wrapText(null, w));
		assertEquals(0, HighScoreScreen.wrapText(new String[] { "a" }, Application.textWidth("WWW")).length);
	}

	private static String[] wrap(MessageCanvas dialog, String text) throws Exception
	{
		dialog.setText(text);
		String[] lines = (String[])Emu.get(MessageCanvas.class, dialog, "lines");
		for (int i = 0; i < lines.length; ++i)
		{
			// Every wrapped line fits the canvas width less two pixels.
			assertTrue(lines[i], Application.textWidth(lines[i]) <= dialog.getWidth() - 2);
		}
		return lines;
	}

	@Test
	public void messageCanvasWrapsAtSpacesAndNewlines() throws Exception
	{
		MessageCanvas dialog = new MessageCanvas(Application.midlet, "T");
		// A newline ends a line and the space after it is dropped; "\n\n" at the end leaves one
		// empty line.
		assertArrayEquals(new String[] { "one", "two", "" }, wrap(dialog, "one\n two\n\n"));
		String sentence = "ab cd ef gh ij kl mn op qr st uv wx yz ab cd ef gh ij kl mn op qr st uv wx yz";
		String[] lines = wrap(dialog, sentence);
		StringBuffer joined = new StringBuffer(lines[0]);
		for (int i = 1; i < lines.length; ++i)
		{
			joined.append(' ').append(lines[i]);
		}
		assertTrue(lines.length > 1);
		// Rejoining with single spaces rebuilds the sentence, so lines break only at spaces and
		// each break uses one up.
		assertEquals(sentence, joined.toString());
		String word = "wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww";
		lines = wrap(dialog, word);
		assertTrue(lines.length > 1);
		// A word wider than the screen is cut into two or three pieces, with no hyphen added.
		assertEquals(word, lines[0] + lines[1] + (lines.length > 2 ? lines[2] : ""));
		assertEquals(0, wrap(dialog, "").length);
	}

	@Test
	public void messageCanvasScrollsItsLastLineAboveTheSoftKeysAndTheRightTapFiresTheRightKey() throws Exception
	{
		final int[] fired = { -1 };
		MessageCanvas dialog = new MessageCanvas(new DialogListener()
		{
			public void onSoftKey(int index)
			{
				fired[0] = index;
			}
		}, "T");
		// 31 lines of letters with descenders; 31 downs scroll to the end.
		String text = "gpqy";
		for (int i = 0; i < 30; ++i)
		{
			text += "\ngpqy";
		}
		dialog.setText(text);
		for (int i = 0; i < 31; ++i)
		{
			dialog.keyPressed(Canvas.KEY_NUM8);
		}
		// Each line's ink is a band of rows between the title and the soft keys; a line that the
		// soft-key bar covers gives a shorter last band.
		Image screen = (Image)Emu.get(GameCanvas.class, dialog, "offscreenBuffer");
		int fh = Font.getDefaultFont().getHeight();
		int[] row = new int[dialog.getWidth()];
		Vector bands = new Vector();
		int band = 0;
		for (int y = fh + 1; y < dialog.getHeight() - fh; ++y)
		{
			boolean ink = false;
			screen.getRGB(row, 0, row.length, 0, y, row.length, 1);
			for (int x = 0; x < row.length; ++x)
			{
				ink |= (row[x] & 0xffffff) != 0xffffff;
			}
			if (ink)
			{
				++band;
			}
			else if (band > 0)
			{
				bands.addElement(new Integer(band));
				band = 0;
			}
		}
		if (band > 0)
		{
			bands.addElement(new Integer(band));
		}
		assertTrue(bands.size() > 2);
		// Equal first and last bands mean the last line is drawn whole above the soft-key bar.
		assertEquals(bands.toString(), bands.firstElement(), bands.lastElement());

		dialog.setSoftKey(0, "L");
		dialog.setSoftKey(1, "R");
		// A tap at the bottom-right corner fires soft key 1.
		dialog.pointerPressed(dialog.getWidth() - 1, dialog.getHeight() - 1);
		assertEquals(1, fired[0]);
	}

	@Test
	public void sessionKeepsTableNameAndIdInTheRecordStore()
	{
		String id = SessionManager.getSessionId();
		assertNotNull(id);
		HighScoreScreen.setScores(new String[] { "AL", "BO" }, new int[] { 7, 3 });
		HighScoreScreen.playerName = "AL";
		SessionManager.save();
		// Clearing the table and name before load shows they come back from the record, with the
		// same session id.
		HighScoreScreen.setScores(null, null);
		HighScoreScreen.playerName = "X";
		SessionManager.load();
		assertArrayEquals(new String[] { "AL", "BO" }, HighScoreScreen.names);
		assertArrayEquals(new int[] { 7, 3 }, HighScoreScreen.scores);
		assertEquals("AL", HighScoreScreen.playerName);
		assertEquals(id, SessionManager.getSessionId());
	}
}
