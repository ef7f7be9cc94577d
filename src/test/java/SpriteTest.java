import static org.junit.Assert.*;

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
			assertEquals("call " + i, i == 6, walk.cycleDone);
		}
	}

	@Test
	public void loadFromPackAndLoadResourceImage()
	{
		Image logo = Sprite.loadFromPack("logo", "dop");
		assertEquals(96, logo.getWidth());
		assertEquals(40, logo.getHeight());
		assertEquals(9, Sprite.loadFromPack("base", "dop").getHeight());
		assertNull(Sprite.loadFromPack("tree", "dop"));
		assertEquals(64, Sprite.loadResourceImage("bg").getWidth());
		assertNull(Sprite.loadResourceImage("nothing"));
	}
}
