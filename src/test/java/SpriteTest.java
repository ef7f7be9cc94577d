/*
 * Checks Sprite lookups by name, animation frames and timing, and image loading from packs and
 * resources, on the packs that the started MIDlet loads.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The sprite calls that the game makes, on the packs that the start loads.
 */
public class SpriteTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Emu.start();
	}

	@Test
	public void createFindsTheExactNameThenTheNameWithoutItsNumber()
	{
		// "tree-01" falls back to the 24-high "tree", while "walk-02" has its own 16-high entry
		// and "rock-01" matches neither.
		Sprite tree = Sprite.create("tree");
		assertEquals(16, tree.width);
		assertEquals(24, tree.height);
		assertEquals(24, Sprite.create("tree-01").height);
		assertEquals(16, Sprite.create("walk-02").height);
		assertNull(Sprite.create("rock-01"));
	}

	@Test
	public void createAnimationSkipsFramesThatThePackLacks()
	{
		// The frame names come back lower-case and stop at walk-03, the last frame the pack holds.
		Sprite walk = Sprite.createAnimation("WALK");
		assertArrayEquals(new String[] { "walk-01", "walk-02", "walk-03" }, walk.frameNames);
		assertEquals(12, walk.frameWidths[2]);
	}

	@Test
	public void drawOnShowsFrameZeroForThreeCallsThenEachFrameForTwo()
	{
		Sprite walk = Sprite.createAnimation("WALK");
		Image screen = Image.createImage(12, 16);
		Graphics g = screen.getGraphics();
		int[] pixel = new int[1];
		int[] frameColours = { 0x202060, 0xc8c8c8, 0x808080 };
		// The frame expected after each call: frame 0 for three calls, then two calls each, then
		// frame 0 again; the pixel at (5,5) tells frames apart by colour.
		int[] frames = { 0, 0, 0, 1, 1, 2, 2, 0 };
		for (int i = 0; i < 4; ++i)
		{
			walk.drawOn(0, 0, g);
		}
		assertEquals(0, walk.frameIndex);
		walk.reset();
		for (int i = 0; i < frames.length; ++i)
		{
			walk.drawOn(0, 0, g);
			screen.getRGB(pixel, 0, 1, 5, 5, 1, 1);
			assertEquals("call " + i, frameColours[frames[i]], pixel[0] & 0xffffff);
			// cycleDone is set only on the seventh call, the last one showing frame 2.
			assertEquals("call " + i, i == 6, walk.cycleDone);
		}
	}

	@Test
	public void loadFromPackAndLoadResourceImage()
	{
		// The dop pack holds logo and base but not tree, which comes back null; bg is read from
		// the plain resource.
		Image logo = Sprite.loadFromPack("logo", "dop");
		assertEquals(96, logo.getWidth());
		assertEquals(40, logo.getHeight());
		assertEquals(9, Sprite.loadFromPack("base", "dop").getHeight());
		assertNull(Sprite.loadFromPack("tree", "dop"));
		assertEquals(64, Sprite.loadResourceImage("bg").getWidth());
		assertNull(Sprite.loadResourceImage("nothing"));
	}

	@Test
	public void loadFromPackPassesAnEarlierImageLongerThanTheStreamSkipsAtOnce() throws Exception
	{
		// all.pck with a 30000-byte image "pad" put first, written beside it on the class path
		File all = new File(Localizer.class.getResource("/all.pck").toURI());
		File big = new File(all.getParentFile(), "big.pck");
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(Files.readAllBytes(all.toPath())));
		DataOutputStream out = new DataOutputStream(new FileOutputStream(big));
		// The copy keeps the layout read here: a short count, UTF names, a short-length palette,
		// then eight bytes per image, eight zero ones added for pad.
		int count = in.readShort();
		out.writeShort(count + 1);
		out.writeUTF("pad");
		for (int i = 0; i < count; ++i)
		{
			out.writeUTF(in.readUTF());
		}
		byte[] palette = new byte[in.readShort()];
		in.readFully(palette);
		out.writeShort(palette.length);
		out.write(palette);
		byte[] sizes = new byte[8 + count * 8];
		in.readFully(sizes, 8, count * 8);
		out.write(sizes);
		// pad's image goes before the copied ones as a short length and 30000 bytes.
		out.writeShort(30000);
		out.write(new byte[30000]);
		byte[] images = new byte[in.available()];
		in.readFully(images);
		out.write(images);
		out.close();
		try
		{
			int[] expected = new int[16 * 24];
			int[] actual = new int[16 * 24];
			// The tree must read the same from both packs, so the loader has to pass all of pad's
			// bytes.
			Sprite.loadFromPack("tree", "all").getRGB(expected, 0, 16, 0, 0, 16, 24);
			Sprite.loadFromPack("tree", "big").getRGB(actual, 0, 16, 0, 0, 16, 24);
			assertArrayEquals(expected, actual);
		}
		finally
		{
			big.delete();
		}
	}
}
