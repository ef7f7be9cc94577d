/*
 * Checks the menu's screens through Emu key presses, reading HighScoreScreen's private fields by
 * reflection; the tests share one started MIDlet.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.Test;

/**
 * Each menu item opens its screen from the list menu, and each screen goes back to it.
 */
public class MenuTest
{
	@Before
	public void toMenu() throws Exception
	{
		Emu.start();
		// A cancel elsewhere opens the menu and one on the menu is ignored, so two reach state 1
		// from the splash or any screen left open.
		Emu.press(App.LEFT_SOFT_KEY, App.LEFT_SOFT_KEY);
		assertEquals(1, field("state"));
	}

	static Object field(String name) throws Exception
	{
		return Emu.get(HighScoreScreen.class, null, name);
	}

	@Test
	public void menuWrapsAround() throws Exception
	{
		// Up from item 0 wraps to the fifth and last item, and down from it wraps back to 0.
		Emu.press(Canvas.KEY_NUM2);
		assertEquals(4, HighScoreScreen.selectedIndex);
		Emu.press(Canvas.KEY_NUM8);
		assertEquals(0, HighScoreScreen.selectedIndex);
	}

	@Test
	public void tablePadsScoresWithDotsAndCutsLongNames() throws Exception
	{
		String longName = "A NAME FAR TOO LONG FOR THE TABLE";
		HighScoreScreen.setScores(new String[] { "AL", longName }, new int[] { 120, 5 });
		// OK on item 0 opens the table: each line is name, dots and score filling textWidth, and a
		// long name is cut so its head plus "...5" fits.
		Emu.press(App.RIGHT_SOFT_KEY);
		String[] lines = (String[])field("lines");
		int width = (Integer)field("textWidth");
		assertTrue(lines[0], lines[0].matches("AL\\.\\.+120"));
		assertTrue(Application.textWidth(lines[0]) <= width);
		assertTrue(Application.textWidth("." + lines[0]) > width);
		assertTrue(lines[1], lines[1].endsWith("...5"));
		assertTrue(longName.startsWith(lines[1].substring(0, lines[1].length() - 4)));
		assertTrue(Application.textWidth(lines[1]) <= width);
		Emu.press(App.LEFT_SOFT_KEY);
		assertEquals(1, field("state"));
	}

	@Test
	public void helpPagesForward() throws Exception
	{
		// Item 1 opens the help; each OK pages forward by visibleRows, and paging stops at last,
		// where the final page shows full.
		Emu.press(Canvas.KEY_NUM8, App.RIGHT_SOFT_KEY);
		assertEquals(3, field("state"));
		int rows = (Integer)field("visibleRows");
		int last = ((String[])field("lines")).length - rows;
		assertTrue(last > rows);
		Emu.press(App.RIGHT_SOFT_KEY);
		assertEquals(rows, HighScoreScreen.firstVisible);
		Emu.press(App.RIGHT_SOFT_KEY, App.RIGHT_SOFT_KEY, Canvas.KEY_NUM5);
		assertEquals(last, HighScoreScreen.firstVisible);
		Emu.press(App.LEFT_SOFT_KEY);
		assertEquals(1, field("state"));
	}

	@Test
	public void nameEntryCyclesAddsAndRemovesLettersAndIsSaved() throws Exception
	{
		HighScoreScreen.playerName = "A";
		// Item 2 is the name entry; up and down step the last character through nameChars, so two
		// downs from "B" wrap to "9".
		Emu.press(Canvas.KEY_NUM8, Canvas.KEY_NUM8, App.RIGHT_SOFT_KEY);
		Emu.press(Canvas.KEY_NUM2);
		assertEquals("B", HighScoreScreen.playerName);
		Emu.press(Canvas.KEY_NUM8, Canvas.KEY_NUM8);
		assertEquals("9", HighScoreScreen.playerName);
		// Seven '#' on a one-character name give only seven characters, and seven '*' then leave
		// one.
		for (int i = 0; i < 7; ++i)
		{
			Emu.press(Canvas.KEY_POUND);
		}
		assertEquals("9999999", HighScoreScreen.playerName);
		for (int i = 0; i < 7; ++i)
		{
			Emu.press(Canvas.KEY_STAR);
		}
		assertEquals("9", HighScoreScreen.playerName);
		Emu.press(Canvas.KEY_STAR, Canvas.KEY_POUND, Canvas.KEY_NUM5);
		assertEquals(1, field("state"));
		HighScoreScreen.playerName = "X";
		SessionManager.load();
		assertEquals("99", HighScoreScreen.playerName);
	}

	@Test
	public void aboutScrollsAndItsSoftKeyGoesBackToTheMenu() throws Exception
	{
		// Two ups from item 0 wrap to item 3, About, whose MessageCanvas replaces the canvas;
		// scrolling clamps at last and 0.
		Emu.press(Canvas.KEY_NUM2, Canvas.KEY_NUM2, App.RIGHT_SOFT_KEY);
		Display display = Display.getDisplay(Application.midlet);
		MessageCanvas about = (MessageCanvas)display.getCurrent();
		int last = ((String[])Emu.get(MessageCanvas.class, about, "lines")).length
				- (Integer)Emu.get(MessageCanvas.class, about, "visibleLines");
		assertTrue(last > 0);
		for (int i = 0; i <= last; ++i)
		{
			about.keyPressed(Canvas.KEY_NUM8);
		}
		assertEquals(last, Emu.get(MessageCanvas.class, about, "scrollOffset"));
		for (int i = 0; i <= last; ++i)
		{
			about.keyPressed(Canvas.KEY_NUM2);
		}
		assertEquals(0, Emu.get(MessageCanvas.class, about, "scrollOffset"));
		// Application.onSoftKey ignores the index, so this tap returns to the menu; the sleep lets
		// the display switch.
		about.pointerPressed(about.getWidth() - 1, about.getHeight() - 1);
		Thread.sleep(200);
		assertSame(Application.canvas, display.getCurrent());
		assertEquals(1, field("state"));
	}
}
