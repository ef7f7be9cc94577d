import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The full-screen canvas and its loop. Keys set Application's input flags; each tick
 * HighScoreScreen handles them, the menu acts on what was confirmed or cancelled, and the screen
 * is painted.
 */
public class App extends GameCanvas implements Runnable
{
	static final int LEFT_SOFT_KEY = -6;
	static final int RIGHT_SOFT_KEY = -7;

	static Graphics graphics;
	static int width;
	static int height;

	// The screen that the menu opened last; the upload's own screens run inside the table's.
	static int screen;

	volatile boolean running = true;

	App()
	{
		super(false);
		setFullScreenMode(true);
		graphics = getGraphics();
		width = getWidth();
		height = getHeight();
	}

	static void show(String[] text, int state)
	{
		screen = state;
		HighScoreScreen.showScreen(text, state);
	}

	static void showMenu()
	{
		show(Localizer.split(Application.text("ITEMS"), ';'), 1);
	}

	static void drawPanel(int x, int y, int w, int h, int border, int borderColor, int fillColor)
	{
		if (border > 0)
		{
			graphics.setColor(borderColor);
			graphics.fillRect(x, y, w, h);
		}
		graphics.setColor(fillColor);
		graphics.fillRect(x + border, y + border, w - (border << 1), h - (border << 1));
	}

	protected void keyPressed(int keyCode)
	{
		int action = 0;
		try
		{
			action = getGameAction(keyCode);
		}
		catch (Exception e)
		{
		}
		if (keyCode == LEFT_SOFT_KEY)
		{
			Application.cancelKey = true;
		}
		else if (keyCode == RIGHT_SOFT_KEY)
		{
			Application.selectKey = true;
		}
		else if (keyCode == KEY_POUND)
		{
			Application.charKey = true;
		}
		else if (keyCode == KEY_STAR)
		{
			Application.backspaceKey = true;
		}
		else if (keyCode == KEY_NUM2 || action == UP)
		{
			Application.upPressed = true;
		}
		else if (keyCode == KEY_NUM8 || action == DOWN)
		{
			Application.downPressed = true;
		}
		else if (keyCode == KEY_NUM5 || action == FIRE)
		{
			Application.fireKey = true;
		}
	}

	public void run()
	{
		while (running)
		{
			HighScoreScreen.handleInput();
			if (HighScoreScreen.confirmed || HighScoreScreen.cancelled)
			{
				navigate();
			}
			graphics.setColor(0xffffff);
			graphics.fillRect(0, 0, width, height);
			HighScoreScreen.paint();
			flushGraphics();
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	/**
	 * The menu opens its items; every other screen goes back to the menu, the name entry after
	 * saving the name.
	 */
	private void navigate()
	{
		if (screen != 1)
		{
			if (screen == 4)
			{
				SessionManager.save();
			}
			showMenu();
			return;
		}
		if (!HighScoreScreen.confirmed)
		{
			return;
		}
		switch (HighScoreScreen.selectedIndex)
		{
		case 0:
			show(null, 2);
			break;
		case 1:
			show(Localizer.split(Application.text("HELPTEXT"), '|'), 3);
			break;
		case 2:
			// The lines below the name box; the down key scrolls them, so the name screen needs some.
			show(new String[] { Application.text("NAMEHELP") }, 4);
			break;
		case 3:
			MessageCanvas about = new MessageCanvas(Application.midlet, Application.text("ABOUT"));
			about.setText(Application.text("ABOUTTEXT"));
			about.setSoftKey(0, Application.text("BACK"));
			Display.getDisplay(Application.midlet).setCurrent(about);
			break;
		case 4:
			Application.midlet.destroyApp(true);
			Application.midlet.notifyDestroyed();
			break;
		}
	}
}
