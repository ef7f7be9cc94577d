import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet, and the UI state that HighScoreScreen shares with App: the input flags that App's
 * keys set and handleInput reads, and the text helpers.
 */
public class Application extends MIDlet implements DialogListener
{
	static Application midlet;
	static App canvas;
	static boolean needsRedraw;
	static boolean canUpload = true;

	static boolean upPressed;
	static boolean downPressed;
	static boolean charKey;
	static boolean backspaceKey;
	static boolean selectKey;
	static boolean fireKey;
	static boolean cancelKey;

	private static Font font;

	protected void startApp()
	{
		if (canvas == null)
		{
			midlet = this;
			font = Font.getDefaultFont();
			canvas = new App();
			Localizer.load("text.txt");
			Sprite.loadAll();
			SessionManager.load();
			HighScoreScreen.setColors(0x80c0ff, 0xffffff, 0x000080);
			HighScoreScreen.nameChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
			App.show(new String[] { text("SPLASH") }, 6);
			new Thread(canvas).start();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
		canvas.running = false;
	}

	/**
	 * The About dialog's soft key: back to the menu.
	 */
	public void onSoftKey(int index)
	{
		Display.getDisplay(this).setCurrent(canvas);
		App.showMenu();
	}

	static void clearInput()
	{
		upPressed = downPressed = charKey = backspaceKey = selectKey = fireKey = cancelKey = false;
	}

	static int lineHeight()
	{
		return font.getHeight();
	}

	static int textWidth(String s)
	{
		return font.stringWidth(s);
	}

	static String text(String key)
	{
		return Localizer.text(key);
	}

	static void drawText(String s, int x, int y, int anchor)
	{
		drawTextOn(App.graphics, s, x, y, anchor);
	}

	static void drawTextOn(Graphics g, String s, int x, int y, int anchor)
	{
		if (s != null)
		{
			g.setFont(font);
			g.setColor(0x000000);
			g.drawString(s, x, y, anchor);
		}
	}

	/**
	 * One line without its end ('\n', and any '\r'), or null at the end of the stream.
	 */
	static String readLine(InputStream in, boolean utf8) throws IOException
	{
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n')
		{
			if (b != '\r')
			{
				line.write(b);
			}
		}
		if (b == -1 && line.size() == 0)
		{
			return null;
		}
		return utf8 ? new String(line.toByteArray(), "UTF-8") : new String(line.toByteArray());
	}
}
