import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Images are decoded once into a shared cache keyed by image name. Sprites hold only names and look
 * the image up on every draw.
 */
final public class Sprite
{
	private static Hashtable imageCache = new Hashtable();

	final boolean animated;
	final int width;
	final int height;

	private String imageName;

	final String[] frameNames;
	final int[] frameWidths;
	final int[] frameHeights;

	int frameIndex;
	private int frameCount;

	private int frameDelay = 2;
	private int tickCounter;

	/**
	 * playing starts false, so a new animation stays on its first frame until reset() is called.
	 */
	private boolean playing;
	
	boolean cycleDone;

	private static Graphics graphics;

	private Sprite(String imgName, int w, int h)
	{
		imageName = imgName;
		width = w;
		height = h;
		frameNames = null;
		frameWidths = null;
		frameHeights = null;
		animated = false;
	}

	private Sprite(int maxFrames)
	{
		imageName = null;
		width = 0;
		height = 0;
		frameNames = new String[maxFrames];
		frameWidths = new int[maxFrames];
		frameHeights = new int[maxFrames];
		animated = true;
	}

	final void reset()
	{
		playing = true;
		tickCounter = 0;
		frameIndex = 0;
	}

	/**
	 * Draws on the shared graphics. Call this each tick, for animations etc.
	 */
	final void draw(int x, int y)
	{
		drawOn(x, y, graphics);
	}

	final void drawOn(int x, int y, Graphics g)
	{
		if (imageCache == null) return;
		try
		{
			Image im = null;
			String imName;
			if (animated)
			{
				if (frameNames == null || frameNames.length == 0)
				{
					return;
				}
				// The frame is read before advancing, so a change shows on the next call. With
				// frameDelay 2, frame 0 is drawn on three calls after reset() and every later
				// frame on two.
				imName = frameNames[frameIndex];
				// cycleDone is true only for the single call in which the index wraps back to
				// frame 0.
				cycleDone = false;
				// advance to the next frame every frameDelay ticks
				if (playing && tickCounter == frameDelay)
				{
					tickCounter = 0;
					++frameIndex;
					if (frameIndex == frameNames.length)
					{
						frameIndex = 0;
						cycleDone = true;
					}
				}
				++tickCounter;
			}
			else
			{
				imName = imageName;
			}
			im = (Image)imageCache.get(imName);
			if (im == null)
			{
				return;
			}
			// With no Graphics the frame counter still advances, so timing holds while nothing is
			// drawn.
			if (g != null)
			{
				g.drawImage(im, x, y, Graphics.TOP | Graphics.LEFT);
			}
		}
		catch (Exception e)
		{
		}
	}

	static void setGraphics(Graphics g)
	{
		graphics = g;
	}

	static void loadAll()
	{
		graphics = App.graphics;

		// Replacing the cache drops every image from an earlier load.
		imageCache = new Hashtable();
		DataInputStream  dataInputStream = new DataInputStream(Localizer.open("all.pck"));

		try
		{
			short numImages = dataInputStream.readShort();
			String[] imgNames = new String[numImages];
			for (int i = 0;i < numImages;++i)
			{
				imgNames[i] = dataInputStream.readUTF();
			}

			// shared PLTE chunk
			short palLength = dataInputStream.readShort();
			// The palette bytes are copied into each PNG unchanged, so they must already form a
			// complete PLTE chunk with its length, type and CRC.
			byte[] palette = new byte[palLength];
			dataInputStream.readFully(palette);

			// read in 8 bytes for each image: width, height and IHDR CRC
			short[] imgWidths = new short[numImages];
			short[] imgHeights = new short[numImages];
			int[] headerCrcs = new int[numImages];
			for (int i = 0;i < numImages;++i)
			{
				imgWidths[i] = dataInputStream.readShort();
				imgHeights[i] = dataInputStream.readShort();
				headerCrcs[i] = dataInputStream.readInt();
			}

			// read in and generate an image for each image in the pack
			for (int i = 0;i < numImages;++i)
			{
				// Lengths are signed shorts, so each block must stay under 32768 bytes. A larger
				// one gives a negative array size, and the swallowed exception leaves all later
				// images unloaded.
				short imLength = dataInputStream.readShort();
				byte[] imageData = new byte[imLength];
				dataInputStream.readFully(imageData);

				// we need to create a PNG so we can pass it to createImage -
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(bos);
				dos.writeInt(0x89504e47);dos.writeInt(0x0d0a1a0a);	// PNG magic bits

				/* 1. IHDR chunk */
				dos.writeInt(13);							// length of data section
				dos.writeInt(0x49484452);					// 'IHDR'
				dos.writeInt(imgWidths[i]);					// image width
				dos.writeInt(imgHeights[i]);				// image height
				dos.writeInt(0x08030000);					// bitdepth (8) / colour type (3, palette) / compression method (0) / filter method (0)
				dos.writeByte(0);							// interlace method
				// The IHDR CRC comes from the pack and covers only the fields written above, so
				// changing the depth, colour type or interlace bytes invalidates every stored CRC.
				dos.writeInt(headerCrcs[i]); 				// CRC

				// 2. PLTE chunk
				dos.write(palette);

				// 3. IDAT chunks
				dos.write(imageData);

				// 4. IEND chunk
				dos.writeInt(0);							// length of data section (none)
				dos.writeInt(0x49454E44);					// 'IEND' 
				dos.writeInt(0xaE426082);					// CRC

				dos.close();
				byte[] ba = bos.toByteArray();
				bos.close();
	
				Image image = Image.createImage(ba, 0, ba.length);
				imageCache.put(imgNames[i], image);
				// Collecting after each image lets the temporary PNG buffers go before the next
				// one is built.
				System.gc();
			}

			dataInputStream.close();
		}
		catch (Exception e)
		{
			try
			{
				dataInputStream.close();
			}
			catch (Exception closeFailed)
			{
			}
		}
		System.gc();
	}

	/**
	 * Tries the exact name, then the name without its last three characters, e.g. "tree-01" falls
	 * back to "tree". Returns null if neither is cached.
	 */
	private static String resolveName(String name)
	{
		Image im = (Image)imageCache.get(name);
		if (im == null && name.length() > 3)
		{
			name = name.substring(0, name.length() - 3);
			im = (Image)imageCache.get(name);
		}
		if (im != null) return name;
		return null;
	}

	static Sprite create(String name)
	{
		Sprite s = null;
		if (imageCache == null)
		{
			return null;
		}
		String imgName;
		if ((imgName = resolveName(name)) != null) s = new Sprite(imgName, ((Image)imageCache.get(imgName)).getWidth(), ((Image)imageCache.get(imgName)).getHeight());

		return s;
	}

	/**
	 * Frames are the ';'-separated names from the localized text. Names not in the cache are
	 * skipped, so the arrays are filled exactly and frameIndex wraps at the found count.
	 */
	static Sprite createAnimation(String name)
	{
		if (imageCache == null)
		{
			return null;
		}
		String animationString = Localizer.text(name);
		String[] imageNames = Localizer.split(animationString, ';');
		String[] names = new String[imageNames.length]; // the names of all the images found in the cache
		int nameCount = 0;
		for (int i = 0;i < names.length;++i)
		{
			names[i] = resolveName(imageNames[i]);
			if (names[i] != null)
			{
				++nameCount;
			}
		}

		Sprite s = new Sprite(nameCount);
		for (int i = 0;i < names.length;++i)
		{
			if (names[i] != null)
			{
				int w = ((Image)imageCache.get(names[i])).getWidth();
				int h = ((Image)imageCache.get(names[i])).getHeight();
				s.frameWidths[s.frameCount] = w;
				s.frameHeights[s.frameCount] = h;
				s.frameNames[s.frameCount++] = names[i];
			}
		}
		return s;
	}

	/**
	 * Loads one image without caching it. Returns null when the name is not in the pack or reading
	 * fails.
	 */
	static Image loadFromPack(String imgName, String pack)
	{
		DataInputStream dataInputStream = null;
		try
		{
			int actualIndex = -1;
			dataInputStream = new DataInputStream(Localizer.open(pack+".pck"));
			short numImages = dataInputStream.readShort();
			String[] imgNames = new String[numImages];
			for (int i = 0;i < numImages;++i)
			{
				imgNames[i] = dataInputStream.readUTF();
				// Every name is read, since the palette follows the whole list. With duplicates
				// the last match is used.
				if (imgNames[i].equals(imgName)) actualIndex = i;
			}
			if (actualIndex == -1)
			{
				dataInputStream.close();
				return null;
			}
			
			// shared PLTE chunk
			short palLength = dataInputStream.readShort();
			byte[] palette = new byte[palLength];
			dataInputStream.readFully(palette);

			// read in 8 bytes for each image: width, height and IHDR CRC
			short[] imgWidths = new short[numImages];
			short[] imgHeights = new short[numImages];
			int[] headerCrcs = new int[numImages];
			for (int i = 0;i < numImages;++i)
			{
				imgWidths[i] = dataInputStream.readShort();
				imgHeights[i] = dataInputStream.readShort();
				headerCrcs[i] = dataInputStream.readInt();
			}

			// skip to the image we want to load
			for (int i = 0;i < actualIndex;++i)
			{
				// Each earlier image is length-prefixed, so skipping its length lands on the next
				// one.
				dataInputStream.readFully(new byte[dataInputStream.readShort()]);
			}

			// do it - load in and generate an image
			short imLength = dataInputStream.readShort();
			byte[] imageData = new byte[imLength];
			dataInputStream.readFully(imageData);

			dataInputStream.close();

			// we need to create a PNG so we can pass it to createImage -
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeInt(0x89504e47);dos.writeInt(0x0d0a1a0a);	// PNG magic bits

			/* 1. IHDR chunk */
			dos.writeInt(13);							// length of data section
			dos.writeInt(0x49484452);					// 'IHDR'
			dos.writeInt(imgWidths[actualIndex]);		// image width (needs to match data)
			dos.writeInt(imgHeights[actualIndex]);		// image height (needs to match data)
			dos.writeInt(0x08030000);					// bitdepth (8) / colour type (3, palette) / compression method (0) / filter method (0)
			dos.writeByte(0);							// interlace method
			dos.writeInt(headerCrcs[actualIndex]); 				// CRC

			// 2. PLTE chunk
			dos.write(palette);

			// 3. IDAT chunks
			dos.write(imageData);

			// 4. IEND chunk
			dos.writeInt(0);							// length of data section (none)
			dos.writeInt(0x49454E44);					// 'IEND' 
			dos.writeInt(0xaE426082);					// CRC

			dos.close();
			byte[] ba = bos.toByteArray();
			bos.close();
			return Image.createImage(ba, 0, ba.length);
		}
		catch (Exception e)
		{
			try
			{
				dataInputStream.close();
			}
			catch (Exception closeFailed)
			{
			}
		}
		return null;
	}

	/**
	 * Tries a PNG first, then a JPEG. Returns null if neither can be created.
	 */
	static Image loadResourceImage(String path)
	{
		Image im = null;
		try
		{
			im = Image.createImage("/" + path + ".png");
		}
		catch (Exception e)
		{
			try
			{
				im = Image.createImage("/" + path + ".jpg");
			}
			catch (Exception e1)
			{
			}
		}
		return im;
	}

}
