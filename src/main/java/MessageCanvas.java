import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Ticker;
import javax.microedition.lcdui.game.GameCanvas;

public class MessageCanvas extends GameCanvas
{
	private DialogListener listener;
	private Font font = Font.getDefaultFont();
	private String text = "";
	private String[] lines = new String[0];
	private String title;
	private Image background;

	private int scrollOffset;
	private int visibleLines;

	private final String[] softKeyLabels = new String[2];

	private int width;
	private int height;

	public MessageCanvas(DialogListener l, String title)
	{
		super(false);
		setFullScreenMode(true);
		listener = l;
		this.title = title;
		if (Config.backgroundImage != null && Config.backgroundImage.length() > 0)
		{
			try
			{
				InputStream in = getClass().getResourceAsStream(Config.backgroundImage);
				try
				{
					background = Image.createImage(in);
				}
				finally
				{
					in.close();
				}
			}
			catch (IOException e)
			{
			}
		}
		// The background must be loaded before this call, since the line count depends on whether
		// it is present.
		sizeChanged(getWidth(), getHeight());
	}

	protected void sizeChanged(int w, int h)
	{
		super.sizeChanged(w, h);
		width = w;
		height = h;
		scrollOffset = 0;
		// Rows that fit between the title and soft-key rows, each a pixel taller than the font as
		// render draws them. E.g. a 320 px height with a 16 px font gives 16, or 15 when the
		// ticker is shown.
		visibleLines = (height - 2 * font.getHeight()) / (font.getHeight() + 1);
		if (background == null)
		{
			--visibleLines; // leave room for ticker - not in background mode
		}
		// Rewrapping also resets the scroll position to the top.
		setText(text); // recreate the lines array with the new size
		refresh();
	}

	public void setSoftKey(int index, String label)
	{
		softKeyLabels[index] = label;
		refresh();
	}

	public void clearSoftKey(int index)
	{
		softKeyLabels[index] = null;
		refresh();
	}

	public void setText(String s)
	{
		if (s == null) s = "text is null!";
		text = s;
		lines = wrapText(s, width - 2);
		scrollOffset = 0;
		refresh();
	}

	public void setTicker(Ticker t)
	{
		// With a background the ticker is never shown, matching the extra line counted in
		// sizeChanged.
		if (background == null)
		{
			super.setTicker(t);
		}
	}

	private void refresh()
	{
		render();
		flushGraphics();
	}

	protected void render()
	{
		Graphics g = getGraphics();

		g.setFont(font);
		g.setColor(0xffffff);
		g.fillRect(0, 0, width, height);

		// Empty text draws only the background, with no title or soft keys.
		if (lines.length == 0 && background != null)
		{
			// no text - just draw the background image centered
			g.drawImage(background, width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);
			return;
		}

		g.setColor(0);

		int y = 0;

		// draw the title
		if (title != null && title.trim().length() > 0)
		{
			g.drawString(title, width / 2, y, Graphics.TOP | Graphics.HCENTER);
			y += font.getHeight();
			g.drawLine(0, y, width, y);
		}

		// draw the text
		for (int i = scrollOffset;i < lines.length;++i)
		{
			g.drawString(lines[i], width / 2, y, Graphics.TOP | Graphics.HCENTER);
			y += font.getHeight() + 1;
		}

		int by = height - font.getHeight();

		// draw the soft keys
		g.setColor(0xffffff);
		g.fillRect(0, by, width, font.getHeight());
		g.setColor(0);
		g.drawLine(0, by, width, by);
		if (softKeyLabels[0] != null)
		{
			g.drawString(softKeyLabels[0], 1, by, Graphics.TOP | Graphics.LEFT);
		}

		if (softKeyLabels[1] != null)
		{
			g.drawString(softKeyLabels[1], width, by, Graphics.TOP | Graphics.RIGHT);
		}
	}

	protected void keyPressed(int k)
	{
		// key code 0 triggers the soft keys (also sent by pointerPressed)
		if (k == 0)
		{
			// The left label takes precedence. With no labels, key 0 falls through to the normal
			// handling below.
			if (softKeyLabels[0] != null)
			{
				listener.onSoftKey(0);
				refresh();
				return;
			}
			if (softKeyLabels[1] != null)
			{
				listener.onSoftKey(1);
				refresh();
				return;
			}
		}

		int ga = 0;
		try
		{
			// Codes with no game action, such as 0, can throw. ga then stays 0, which matches none
			// of FIRE, UP or DOWN.
			ga = getGameAction(k);
		}
		catch (Exception e)
		{
			// no ga available
		}

		if (k == KEY_NUM5 || ga == FIRE)
		{
			if (softKeyLabels[0] != null)
			{
				listener.onSoftKey(0);
			}
			else if (softKeyLabels[1] != null)
			{
				listener.onSoftKey(1);
			}
			refresh();
		}
		else
		{
			if (k == KEY_NUM2 || ga == UP)
			{
				if (scrollOffset > 0)
				{
					--scrollOffset;
					refresh();
				}
			}
			if (k == KEY_NUM8 || ga == DOWN)
			{
				// Scrolling stops once the last line is in the visible rows, so text that already
				// fits never scrolls.
				if (scrollOffset < lines.length - visibleLines)
				{
					++scrollOffset;
					refresh();
				}
			}
		}
	}

	protected void pointerPressed(int x, int y)
	{
		if (y > height - font.getHeight() * 2)
		{
			// The right third fires the right label when it is set; otherwise both thirds send key
			// 0, so the labels that are set decide which soft key fires, left first. The middle
			// third is ignored.
			if (x < width / 3) // left or right third of the bottom area acts as a soft key
			{
				keyPressed(0);
			}
			else if (x > width * 2 / 3)
			{
				if (softKeyLabels[1] != null)
				{
					listener.onSoftKey(1);
					refresh();
				}
				else
				{
					keyPressed(0);
				}
			}
		}
	}

	/**
	 * Splits on '\n', then breaks each piece at the last space that fits, or else before the
	 * overflowing character. Leading spaces of wrapped lines are dropped, empty input gives no
	 * lines and a trailing '\n' adds none. E.g. "aa bb cc" at width 30 with 6 px characters gives
	 * "aa bb" and "cc".
	 */
	private String[] wrapText(String text, int lineWidth)
	{
		int lineStart = 0;
		String[] lineStrs = new String[0];
		String tempText = "";
		Vector lineVec = new Vector();
		// loop over each line to wrap each line

		while (text.length() != 0)
		{
			lineStart = 0;
			int lineEnd = text.indexOf('\n');
			if (lineEnd == -1)
			{
				lineEnd = text.length();
			}
			//If the line doesn't contain a returnline then we should be getting the whole 
			//String up to the end of the line.
			String tempStr = text.substring(lineStart, lineEnd);
			if (lineEnd == text.length())
			{
				text = "";
			}
			else
			{
				text = text.substring(lineEnd + 1, text.length());
			}
			int usedWidth = 0;
			int pos = 0;
			int breakPos = 0;
			while (pos < tempStr.length())
			{
				char c = tempStr.charAt(pos);
				usedWidth += font.charWidth(c);
				if (c == ' ')
				{
					breakPos = pos; //Mark last space position
				}
				if (usedWidth > lineWidth)
				{
					// Reached max line length, mark
					// last space as end if not at start
					// of line, else at position before
					// this char.
					if (breakPos == 0)
					{
						breakPos = pos;
					}
					// Add the still fitting string to 
					// the array that will be returned
					tempText = tempStr.substring(lineStart, breakPos);
					if (tempText.length() > 0 && tempText.charAt(0) == ' ')
					{
						tempText = tempText.substring(1, tempText.length());
					}
					lineVec.addElement(tempText);
					// Reset for next round on the rest of the line
					tempStr = tempStr.substring(breakPos, tempStr.length());
					lineStart = 0;
					pos = 0;
					usedWidth = 0;
					breakPos = 0;
				}
				else
				{
					// Still possible to fit more on the line, continue with next char.
					pos++;
				}
			}
			//Add last line
			if (tempStr.length() > 0 && tempStr.charAt(0) == ' ')
			{
				tempStr = tempStr.substring(1, tempStr.length());
			}
			lineVec.addElement(tempStr);
		}
		//Return the vector's values as an array
		lineStrs = new String[lineVec.size()];
		lineVec.copyInto(lineStrs);
		return lineStrs;
	}
}
