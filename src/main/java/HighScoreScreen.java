/*
 * Lays out, draws and drives a set of full-screen text views on a MIDP canvas: a selectable menu
 * (state 1), a high-score table (2), help text (3), name entry (4), message dialogs (5 and 7) and
 * a logo splash (6). showScreen must run first; it picks the state and computes the shared static
 * geometry and the lines to show. paint then draws from those fields, and handleInput moves the
 * selection or scroll offset and sets the confirmed and cancelled flags. A separate phase counter
 * runs the score upload: an agreement dialog, a wait message, the upload itself and an optional
 * error dialog, each overriding state until phase 4 rebuilds the table. Because every field is
 * static, only one screen is active at a time.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A class for showing text messages, with or without a name and
// score, high-score tables, and a list menu.

final public class HighScoreScreen {

	/**
	 * Base spacing in pixels; setColors recomputes it as 1 + width/32 with a floor of 4, so a
	 * 176-pixel-wide screen gives 1 + 5 = 6.
	 */
	private static int padUnit = 4;

	// Variables for confirmation dialogs
	private static int  phase = 0;
	
	// Variables for displaying a text message, agreement message,
	// high-score table, etc.
	private static String[] lines;
	private static String title;
	/**
	 * Parallel to scores; addScore keeps both in descending score order, and ensureScores sizes
	 * both to 20.
	 */
	static  String[] names;
	static  int[] scores;
	private static int  frameColor;
	private static int  accentColor;
	private static int  bgColor;
	/**
	 * Panel top-left corner; textX and textY mark the first text row, and paint positions the
	 * frame, cursor, title and scroll bar from these.
	 */
	private static int  originX;
	private static int  originY;
	private static int  textX;
	private static int  textY;
	private static int  panelHeight;
	private static int  areaWidth;
	/**
	 * listHeight is the height of the text rows only, visibleRows is how many rows fit in it, and
	 * firstVisible is the index of the top line shown.
	 */
	private static int  listHeight;
	private static int  textWidth;
	private static int  rowHeight;
	private static int  visibleRows;
	static  int  firstVisible;
	private static boolean centerText;
	private static boolean paddedLayout;
	private static int  state;
	/**
	 * Menu cursor row in state 1, but an index into nameChars in state 4; -1 hides the cursor.
	 */
	static  int  selectedIndex;
	static  boolean confirmed;
	static  boolean cancelled;
	private static Image cursorImage;
	// Logo image for Splash screen
	private static Image logoImage;
	// Name entry variables
	static  String playerName = "PLAYER";
	/**
	 * Alphabet that up and down cycle through during name entry; showScreen starts the cursor at
	 * the position of playerName's last character in this string.
	 */
	static  String nameChars;
	static  int score;

	// Soft key labels
	private static String leftLabel = null;
	private static String rightLabel = null;

	/**
	 * Resets every view field, applies the layout for the given state, trims the text area to a
	 * whole number of rows, builds lines, and shrinks the panel when there are fewer lines than
	 * rows. Text arrives as separate paragraphs or menu items.
	 */
	static void showScreen(String[] text, int screenState) {
		state = screenState;

		// Initialize all view variables to 0 to prevent them from
		// retaining values between calls.
		title = null;
		cancelled = false;
		confirmed = false;
		visibleRows = 0;
		firstVisible = 0;
		textWidth = 0;
		listHeight = 0;
		areaWidth = 0;
		panelHeight = 0;
		textX = 0;
		textY = 0;
		originX = 0;
		originY = 0;
		selectedIndex = -1;

		paddedLayout = false;
		centerText = false;
		lines = null;
		logoImage = null;
		cursorImage = null;
		leftLabel = null;
		rightLabel = null;
		// Set before the switch because the per-state layouts are measured in rows.
		rowHeight = Application.lineHeight() + padUnit;

		// Configure the settings for the current screen.
		switch (state) {
		case 1:
			cursorImage = Sprite.loadFromPack("base", "dop");
			selectedIndex = 0;
			// The menu has no title, so its rows start at the top of the screen.
			listHeight = panelHeight = App.height - (padUnit << 1);
			areaWidth = App.width;
			break;
		case 3:
			// Help screens use the high-score layout with their own
			// title.
			title = Application.text("HELP");
			centerText = false;
		case 2:
			if (title == null) {
				title = Application.text("HIGHSCORES");
			}
			textY = originY + rowHeight;
			panelHeight = App.height;
			areaWidth = App.width;
			listHeight = panelHeight - (textY - originY);
			break;
		case 4:
			// Name entry leaves two rows at the top, which paint fills with the heading and the
			// name box.
			selectedIndex = nameChars.indexOf(playerName.charAt(playerName.length() - 1));
			paddedLayout = true;
			centerText = true;
			panelHeight = App.height;
			areaWidth = App.width;
			textY = originY + (rowHeight << 1);
			listHeight = panelHeight - (rowHeight << 1);
			break;
		case 5:
		case 7:
			paddedLayout = true;
			centerText = true;
			panelHeight = App.height;
			areaWidth = App.width - (padUnit << 1);
			originX = textX = padUnit;
			textY = originY + rowHeight;
			listHeight = panelHeight - (rowHeight << 1);
			break;
		case 6:
			centerText = true;
			logoImage = Sprite.loadFromPack("logo", "dop");
			areaWidth = App.width - (padUnit << 1);
			originX = textX = padUnit;
			// Moves the panel below the logo image, with two pads of gap.
			originY = textY = logoImage.getHeight() + (padUnit << 1);
			listHeight = panelHeight = App.height - originY;
			break;
		}
		
		// Leaves a padUnit-wide strip right of the area, where paint draws the scroll bar.
		areaWidth -= padUnit;

		// Fit panel to rows of text
		panelHeight -= Application.lineHeight();
		listHeight -= Application.lineHeight();
		listHeight -= padUnit << 1;

		textY += padUnit;
		textX += padUnit;
		// Example: lineHeight 12 and padUnit 4 give rowHeight 16. For the table on a 208-pixel
		// screen, listHeight becomes 208 - 16 - 12 - 8 = 172. That gives 10 rows with a remainder
		// of 12, which is then cut from listHeight (160) and panelHeight (196 to 184).
		visibleRows = listHeight / rowHeight;
		if (paddedLayout) {
			// Centred layouts split the leftover pixels, moving the panel down by half of them.
			originY += ((listHeight % rowHeight) >> 1);
			textY += ((listHeight % rowHeight) >> 1);
		}
		panelHeight -= listHeight % rowHeight;
		listHeight -= listHeight % rowHeight;

		// Break the reply text into appropriately sized lines.
		textWidth = areaWidth - (padUnit << 1);
		// Menu items and high-score lines are not wrapped; anything
		// too long is cut off instead.
		switch (state) {
		case 1:
			// Menu items are truncated in the caller's own array, since lines refers to it
			// directly.
			lines = text;

			for (int i = 0; lines != null && i < lines.length; ++i) {
				if (Application.textWidth(lines[i]) > textWidth) {
					int j = lines[i].length();
					while (Application.textWidth(lines[i].substring(0, j) + "...") > textWidth) {
						--j;
					}
					lines[i] = lines[i].substring(0, j) + "...";
				}
			}
			break;
		case 2:
			if (scores != null && names != null) {
				// The table shows only as many rows as the shorter of the two arrays.
				lines = new String[(scores.length > names.length ? names.length : scores.length)];

				for (int i = 0; i < scores.length && i < names.length; ++i) {
					// This local shadows the static score field. Dots are added before the number
					// until one more would overflow, giving a right-aligned look such as
					// "ANNA......120".
					String score = "." + scores[i];
					if (Application.textWidth(names[i] + score) < textWidth) {
						// The score will fit on the screen without
						// cutting off any of the name, so pad the
						// score with periods while another one still
						// fits.
						while (Application.textWidth(names[i] + "." + score) <= textWidth) {
							score = "." + score;
						}
						lines[i] = names[i] + score;
					} else {
						// The name must be cut off, so add some
						// periods after the part of the name that is
						// cut.
						int j = names[i].length();
						// Drops characters from the end of the name until the name plus ".." and
						// the score fits.
						while (Application.textWidth(names[i].substring(0, j) +
								".." + score) > textWidth) {
							--j;
						}
						lines[i] = names[i].substring(0, j) + ".." + score;
					}
				}
			}
			break;
		default:
			lines = wrapText(text, textWidth);
		break;
		}

		// If the number of lines is less than the maximum, resize
		// the panels to fit their contents.
		if (lines != null && lines.length <= visibleRows) {
			originX += padUnit >> 1;
			textX += padUnit >> 1;
			int adjust = (visibleRows - lines.length) * rowHeight;
			panelHeight -= adjust;
			listHeight -= adjust;
			if (paddedLayout) {
				originY += adjust >> 1;
				textY += adjust >> 1;
			}
			visibleRows = lines.length;
		}

		System.gc();

		// Clear pending input
		Application.clearInput();

		// Repaint.
		Application.needsRedraw = true;
	}

	/**
	 * Inserts before the first entry with a strictly lower score and shifts the rest down,
	 * dropping the last entry. Equal scores land after existing ones, and a score lower than every
	 * entry is not added. Exceptions, such as null arrays, are swallowed.
	 */
	static void addScore(String name, int score) {
		try {
			for (int i = 0; i < names.length; ++i) {
				if (scores[i] < score) {
					System.arraycopy(names, i, names, i + 1,
							names.length - i - 1);
					System.arraycopy(scores, i, scores, i + 1,
							scores.length - i - 1);
					names[i] = name;
					scores[i] = score;
					return;
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * Also recomputes padUnit, so call this before showScreen for the layout to use the new
	 * spacing.
	 */
	static void setColors(int accentColor, int backColor, int frameColor) {
		HighScoreScreen.accentColor = accentColor;
		HighScoreScreen.bgColor = backColor;
		HighScoreScreen.frameColor = frameColor;
		padUnit = 1 + (App.width >> 5);
		if (padUnit < 4) {
			padUnit = 4;
		}
	}

	/**
	 * Does nothing until a screen is set. During an upload the phase temporarily swaps state to a
	 * dialog for this frame only; state is set back to 2 at the end.
	 */
	static void paint() {
		if (state == 0) {
			return;
		}

		// Handle state changes
		switch (phase) {
		case 1:
			state = 5;
			break;
		case 2:
			state = 7;
			break;
		case 3:
			state = 7;
			break;
		}

		try {
			// Draw the text area, including a frame.
			switch (state) {
			case 6:
				// Clear screen with white
				App.graphics.setColor(0xffffff);
				App.graphics.fillRect(0, 0, App.width, App.height);
				if (logoImage != null) {
					// Centres the logo horizontally and vertically in the strip above originY.
					App.graphics.drawImage(logoImage,
							(App.width - logoImage.getWidth()) >> 1,
							(originY - logoImage.getHeight()) >> 1,
							Graphics.TOP | Graphics.LEFT);
				}
			}

			switch (state) {
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				// Outer frame panel, then the inner background inset by padUnit; the menu and the
				// table draw no panel.
				App.drawPanel(originX + 2, originY + 2, areaWidth - 4,
						panelHeight - 4, padUnit - 3,
						frameColor, accentColor);
				App.drawPanel(originX + padUnit, originY + padUnit,
						areaWidth - (padUnit << 1), panelHeight - (padUnit << 1),
						0, bgColor, bgColor);
				break;
			}

			// Draw the title, if any
			if (title != null) {
				App.graphics.setColor(0x000000);
				// Underlines the first row at textY and centres the title in the space above it.
				App.graphics.drawLine(textX, textY, textX + textWidth, textY);
				Application.drawText(title, textX + (textWidth >> 1),
						originY + padUnit + (rowHeight >> 1),
						Graphics.BASELINE | Graphics.HCENTER);
			}

			// Draw the cursor.
			if (selectedIndex >= 0 && state != 4) {
				// Centres the cursor image in the selected row relative to the scroll offset. Name
				// entry is excluded because selectedIndex points into nameChars there.
				int cursorPosition = textY + (rowHeight * (selectedIndex -
						firstVisible)) + ((rowHeight - cursorImage.getHeight()) >> 1);
				App.graphics.drawImage(cursorImage, originX, cursorPosition,
						Graphics.TOP | Graphics.LEFT);
			}

			// Draw the text.
			if (lines != null) {
				int drawX;
				int alignment;
				if (centerText) {
					drawX = textX + (textWidth >> 1);
					alignment = Graphics.BASELINE | Graphics.HCENTER;
				} else {
					drawX = textX;
					alignment = Graphics.BASELINE | Graphics.LEFT;
				}
				// Draws at most visibleRows lines starting at firstVisible, with each baseline at
				// the middle of its row.
				for (int i = firstVisible, drawY = textY;
						i < firstVisible + visibleRows &&
						i < lines.length;
						++i, drawY += rowHeight) {
					Application.drawText(lines[i], drawX, drawY + (rowHeight >> 1),
							alignment);
				}
			}

			if (state == 4) {
				int top = originY + padUnit;
				String title;

				// The heading shows the pending score when it is positive, and otherwise a plain
				// name prompt.
				if (score > 0) {
					title = Application.text("SCORE") + " " + score;
				} else {
					title = Application.text("NAME");
				}
				Application.drawTextOn(App.graphics, title, App.width >> 1,
						top + (rowHeight >> 1),
						Graphics.BASELINE | Graphics.HCENTER);

				top += rowHeight;
				// The name box is as wide as ten W characters, centred on the screen.
				final int nameWidth = Application.textWidth("WWWWWWWWWW");

				App.graphics.setColor(accentColor);
				App.graphics.fillRoundRect((App.width - nameWidth) >> 1, top,
						nameWidth, rowHeight, 8, 8);

				Application.drawTextOn(App.graphics, playerName, App.width >> 1,
						top + (rowHeight >> 1),
						Graphics.BASELINE | Graphics.HCENTER);
			}

			// Draw the scroll bar
			if (lines != null && lines.length > 0 &&
					lines.length > visibleRows) {
				// Draw the background
				int scrollWidth = (padUnit / 3);
				int thickness = (padUnit - scrollWidth) >> 2;
				if (thickness <= 0) {
					thickness = 1;
				}
				// The thumb height scales with the visible fraction. Example: panelHeight 184 with
				// 10 of 25 lines shown gives 73. The divisor lines.length - visibleRows is
				// positive by the condition above, so the thumb reaches the bottom (111) at
				// firstVisible 15.
				int scrollHeight = (panelHeight * visibleRows) / lines.length;
				App.drawPanel(originX + areaWidth + scrollWidth + thickness,
						originY, (padUnit - scrollWidth) - (thickness << 1),
						panelHeight, 0, bgColor, bgColor);

				// Draw the foreground
				int position = ((panelHeight - scrollHeight) *
						firstVisible) / (lines.length - visibleRows);
				App.drawPanel(originX + areaWidth + scrollWidth,
						position + originY, padUnit - scrollWidth, scrollHeight,
						thickness, accentColor, frameColor);
			}

			// Draw the soft key labels for the current screen.
			switch (state) {
			case 1:
				rightLabel = Application.text("OK");
				break;
			case 2:
				leftLabel = Application.text("MENU");
				if (scores != null && names != null && scores.length > 0 &&
						names.length > 0 && scores[0] > 0 &&
						names[0].length() > 0 && Application.canUpload) {
					rightLabel = Application.text("UPLOAD");
				}
				break;
			case 3:
				rightLabel = Application.text("DOWN");
				// Fall through to case 4
			case 4:
			case 6:
				leftLabel = Application.text("MENU");
				break;
			case 5:
				rightLabel = Application.text("YES");
				leftLabel = Application.text("NO");
				break;
			}
			Application.drawText(leftLabel, 0, App.height,
					Graphics.BOTTOM | Graphics.LEFT);
			Application.drawText(rightLabel, App.width, App.height,
					Graphics.BOTTOM | Graphics.RIGHT);
		} catch (Exception e) {}

		// Handle old state
		if (phase > 0) {
			// Returns to the table underneath the dialog that was drawn for this frame.
			state = 2;
			confirmed = false;
			cancelled = false;
		}
	}

	/**
	 * Clears the one-shot flags, applies the phase's dialog state, handles one pending key, clears
	 * input, and then advances the upload phase.
	 */
	static void handleInput() {
		confirmed = false;
		cancelled = false;

		if (state == 0) {
			return;
		}

		// Handle new state
		switch (phase) {
		case 1:
			state = 5;
			break;
		case 2:
			state = 7;
			break;
		case 3:
			state = 6;
			break;
		}

		// Check for cursor movement
		input: {
			if (Application.upPressed) {
				switch (state) {
				case 1:
					--selectedIndex;
					if (selectedIndex < 0) {
						// Wraps to the last item and scrolls so it sits on the bottom row.
						// Example: 12 items and 8 rows give selectedIndex 11 and firstVisible 4.
						firstVisible = 1 - visibleRows +
								(selectedIndex = lines.length - 1);
					} else {
						if (selectedIndex < firstVisible) {
							firstVisible = selectedIndex;
						}
					}
					break input;
				case 2:
				case 3:
				case 5:
				case 6:
				case 7:
					break;
				case 4:
					// Up steps forward through nameChars, wrapping, and replaces the name's last
					// character with the new one.
					if (++selectedIndex >= nameChars.length()) {
						selectedIndex = 0;
					}
					playerName = playerName.substring(0, playerName.length() - 1) +
							nameChars.charAt(selectedIndex);
					break;
				default:
					break input;
				}
				if (firstVisible > 0) {
					--firstVisible;
				}

			} else if (Application.downPressed) {
				switch (state) {
				case 1:
					++selectedIndex;
					if (selectedIndex >= lines.length) {
						firstVisible = 0;
						selectedIndex = 0;
					} else {
						if (selectedIndex >= firstVisible + visibleRows) {
							++firstVisible;
						}
					}
					break input;
				case 2:
				case 3:
				case 5:
				case 6:
				case 7:
					break;
				case 4:
					if (--selectedIndex < 0) {
						selectedIndex = nameChars.length() - 1;
					}
					playerName = playerName.substring(0, playerName.length() - 1) +
							nameChars.charAt(selectedIndex);
					break;
				default:
					break input;
				}
				// Scrolls down only while lines remain below the last visible row.
				if (firstVisible + visibleRows < lines.length) {
					++firstVisible;
				}
			} else if (Application.charKey && state == 4) {
				// A character key appends the current letter, up to 7 characters; backspace always
				// keeps at least one.
				if (playerName.length() < 7) {
					playerName = playerName + nameChars.charAt(selectedIndex);
				}
			} else if (Application.backspaceKey && state == 4) {
				if (playerName.length() > 1) {
					playerName = playerName.substring(0, playerName.length() - 1);
				}
			} else if (Application.selectKey || Application.fireKey) {
				switch (state) {
				case 2:
					if (scores != null && names != null && scores.length > 0 &&
							names.length > 0 && scores[0] > 0 &&
							names[0].length() > 0 && phase == 0 && Application.canUpload) {
						phase = 1;
						showScreen(new String[]{Application.text("AGREE")}, 5);
					}
					break;
				case 3:
					// Help pages down a whole screen, clamped so the last page is full.
					firstVisible += visibleRows;
					if (firstVisible + visibleRows > lines.length) {
						firstVisible = lines.length - visibleRows;
					}
					break;
				default:
					confirmed = true;
					break;
				}
			} else if (Application.cancelKey) {
				cancelled = true;
			}
		}
		Application.clearInput();

		// Check for commands
		switch (phase) {
		case 1:
			// Confirming moves to phase 2 and shows the wait message; the upload itself runs on
			// the following call, not this one.
			if (cancelled) {
				phase = 4;
			}
			if (confirmed) {
				phase = 2;
				showScreen(new String[]{Application.text("WAIT"),
						Application.text("SENDDATA")}, 7);
			}
			break;
		case 2:
			// Success saves the session and finishes; failure shows an error dialog that any
			// confirm or cancel dismisses.
			if (uploadScores()) {
				phase = 4;
				SessionManager.save();
			} else {
				phase = 3;
				showScreen(new String[]{Application.text("ERROR")}, 7);
			}
			break;
		case 3:
			if (confirmed || cancelled) {
				phase = 4;
			}
			break;
		}

		// Handle old state
		if (phase > 0) {
			// While an upload is in progress, state stays 2 between frames. Phase 4 resets the
			// phase and rebuilds the table screen from the possibly updated names and scores.
			state = 2;
			confirmed = false;
			cancelled = false;
			if (phase == 4) {
				phase = 0;
				showScreen(null, 2);
			}
		}
	}

	// Divide a block of text into an array of lines that will fit on
	// the screen width.
	static String[] wrapText(String[] items, int lineWidth) {
		// Returns null for no input, and an empty array when lineWidth is no wider than "WWW" or
		// the wrap throws.
		if (items == null || items.length == 0) {
			return null;
		}

		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < items.length; ++i) {
			// Ends every item with a newline, so each item starts on a fresh line.
			buf.append(items[i] + '\n');
		}

		String text = buf.toString();
		buf = null;

		String[] result = new String[0];
		if (lineWidth <= Application.textWidth("WWW") || text == null) {
			return result;
		}

		try {
			Vector vector = new Vector();
			int i = 0;
			int j = 0;
			int lineEnd;

			while (i < text.length()) {
				// Grows the piece one character at a time. j stops just past a newline, or one
				// character back from the first length that no longer fits.
				j = i + 1;
				// Find the longest piece that fits, stopping at a
				// newline character.
				while (j <= text.length()) {
					if (Application.textWidth(text.substring(i, j)) > lineWidth) {
						--j;
						break;
					} else if (text.charAt(j - 1) == '\n') {
						break;
					}
					++j;
				}
				// End of the longest piece that fits
				lineEnd = j;

				// Look backwards for a break point, such as a space,
				// a newline character or punctuation. Spaces and
				// newline characters are dropped at the break.
				while (j > i) {
					boolean gotBreak = false;
					switch (text.charAt(j - 1)) {
					case '\n':
					case ' ':
						vector.addElement(text.substring(i, j - 1));
						gotBreak = true;
						break;
					case '.':
					case '-':
						int atIndex = text.substring(i, j).lastIndexOf('@');
						int spaceIndex = text.substring(i, j).lastIndexOf(' ');
						int commaIndex = text.substring(i, j).lastIndexOf(',');
						int exclamationIndex = text.substring(i, j).lastIndexOf('!');
						int questionIndex = text.substring(i, j).lastIndexOf('?');
						int colonIndex = text.substring(i, j).lastIndexOf(':');
						int semicolonIndex = text.substring(i, j).lastIndexOf(';');
						int ampersandIndex = text.substring(i, j).lastIndexOf('&');
						// Give preference to e-mail addresses.
						if (atIndex <= -1 || atIndex <= spaceIndex || atIndex <= commaIndex ||
								atIndex <= exclamationIndex || atIndex <= questionIndex ||
								atIndex <= colonIndex || atIndex <= semicolonIndex ||
								atIndex <= ampersandIndex) {
							vector.addElement(text.substring(i, j));
							gotBreak = true;
						}
						break;
					case ':':
					case ';':
					case ',':
					case '?':
					case '!':
					case '@':
					case '&':
						vector.addElement(text.substring(i, j));
						gotBreak = true;
						break;
					}
					if (gotBreak) {
						break;
					}
					--j;
				}

				// No break point found, so hyphenate the word.
				if (j == i && lineEnd > i) {
					j = lineEnd - 1;
					vector.addElement(text.substring(i, j) + "-");
				}

				i = j;
				// Skips spaces at the start of the next line.
				while (i < text.length() && text.charAt(i) == ' ') {
					++i;
				}
			}

			result = new String[vector.size()];
			vector.copyInto(result);
			vector = null;

		} catch (Exception e) {}

		return result;
	}

	/**
	 * Needs a non-empty scores array, and checks it against the last, lowest entry, requiring a
	 * strictly greater score. It also stores newScore for the name-entry heading.
	 */
	static boolean isHighScore(int newScore) {
		int lowestScore = scores[scores.length - 1];
		score = newScore;
		if (lowestScore < newScore) {
			return true;
		}
		return false;
	}

	/**
	 * Replaces both arrays with 20 blank entries when either is missing or their lengths differ,
	 * using the EMPTY text or a single space as the placeholder name.
	 */
	static void ensureScores() {
		if (scores == null || names == null ||
				scores.length != names.length) {
			scores = new int[20];
			names = new String[20];
			String nobody;
			if ((nobody = Application.text("EMPTY")) == null || nobody.length() == 0) {
				nobody = " ";
			}
			for (int i = 0; i < names.length; ++i) {
				names[i] = nobody;
				scores[i] = 0;
			}
		}
	}

	/**
	 * Sends each distinct name with a positive score as numbered query parameters, then on HTTP
	 * 200 replaces the table with the name and score lines the server sends back.
	 */
	private static boolean uploadScores() {
		HttpConnection conn = null;
		InputStream inStream = null;
		boolean success = false;

		String scriptUrl = Application.text("SCRIPT") +
				"?rr=" + SessionManager.getSessionId() + "&tmp=" + Application.text("EMPTY");
		String[] knownNames = new String[scores.length];
		int count = 0;

		// Stops at the first non-positive score, since the table is kept in descending order.
		for (int i = 0; i < scores.length && scores[i] > 0; ++i) {
			// Ensure no duplicates
			boolean duplicate = false;
			for (int j = 0; j < count; ++j) {
				if (knownNames[j] != null && names[i].equals(knownNames[j])) {
					duplicate = true;
					break;
				}
			}
			if (!duplicate) {
				knownNames[count] = names[i];
				// Names are appended without encoding, numbered only by count, so duplicates leave
				// no gaps.
				scriptUrl += "&n" + count + "=" + names[i] + "&s" + count + "=" + scores[i];
				++count;
			}
		}

		knownNames = null;

		try {
			// The display is cleared while the connection opens and set back to the canvas
			// afterwards; the outer catch restores the canvas too if opening throws.
			Display.getDisplay(Application.midlet).setCurrent(null);
			conn = (HttpConnection) Connector.open(scriptUrl, Connector.READ_WRITE, true);
			Display.getDisplay(Application.midlet).setCurrent(Application.canvas);
			conn.setRequestMethod(HttpConnection.POST);
			conn.setRequestProperty("Content-Type", "text/xml");
			conn.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
			conn.setRequestProperty("Accept-Language", "en");
			conn.setRequestProperty("Accept-Charset", "utf-8; q=0.8");
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Connection", "close");

			// Get an InputStream for the data.
			inStream = conn.openInputStream();

			if (conn.getResponseCode() == HttpConnection.HTTP_OK) {
				success = true;
				DataInputStream dis =
						new DataInputStream(inStream);

				// Replace the table with the scores sent back
				String[] oldNames = names;
				int[] oldScores = scores;
				// Nulling scores makes ensureScores build a fresh blank table, while the old
				// arrays are kept for a restore.
				scores = null;
				ensureScores();
				String sep = "-*-";
				try {
					String line = Application.readLine(dis, false);
					while (line != null) {
						int whereSep;
						// Each reply line is a name, then the separator, then a decimal score; for
						// example "ANNA-*-120" adds ANNA with 120. Lines without the separator, or
						// with an unparseable score, are skipped.
						if ((whereSep = line.indexOf(sep)) > -1) {
							try {
								int score = Integer.parseInt(
										line.substring(whereSep + sep.length(),
														line.length()), 10);
								addScore(line.substring(0, whereSep), score);
							} catch (Exception e) {}
						}
						line = Application.readLine(dis, false);
					}
				} catch (Exception e) {
					// A reply that breaks off keeps the old table and counts as a failure.
					names = oldNames;
					scores = oldScores;
					success = false;
				}

				dis.close();
				System.gc();
			}
		} catch (Exception e) {
			Display.getDisplay(Application.midlet).setCurrent(Application.canvas);
		} finally {
			try {
				if (inStream != null) inStream.close();
			} catch (Exception e) {}
			try {
				if (conn != null) conn.close();
			} catch (Exception e) {}
			conn = null;
			inStream = null;
			scriptUrl = null;
		}
		// True when the server answered 200 and its whole reply was read.
		return success;
	}

	/**
	 * Stores the given arrays directly as the table; their lengths are not checked here, and
	 * ensureScores rebuilds the table when they differ.
	 */
	static void setScores(String[] n, int[] s) {
		scores = s;
		names = n;
	}

}
