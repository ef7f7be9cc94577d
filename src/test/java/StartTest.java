/*
 * After start the screen is the splash, state 6, with a 40-pixel-high logo; the left soft key
 * opens the menu on item 0 with a cursor image.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest
{
	@Test
	public void splashThenMenu() throws Exception
	{
		Emu.start();
		assertEquals(6, Emu.get(HighScoreScreen.class, null, "state"));
		assertEquals(40, ((javax.microedition.lcdui.Image)Emu.get(HighScoreScreen.class, null, "logoImage")).getHeight());
		Emu.press(App.LEFT_SOFT_KEY);
		assertEquals(1, Emu.get(HighScoreScreen.class, null, "state"));
		assertEquals(0, HighScoreScreen.selectedIndex);
		assertNotNull(Emu.get(HighScoreScreen.class, null, "cursorImage"));
	}
}
