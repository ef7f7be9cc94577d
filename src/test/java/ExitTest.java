/*
 * From the splash, the left soft key opens the menu, up wraps from its first item to its last, and
 * firing that item must end the MIDlet.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
	@Test
	public void lastMenuItemEndsTheMidlet() throws Exception
	{
		Emu.start();
		Emu.press(App.LEFT_SOFT_KEY);
		assertSame(Application.midlet, MIDletBridge.getCurrentMIDlet());
		Emu.press(Canvas.KEY_NUM2, Canvas.KEY_NUM5);
		assertNotSame(Application.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
