import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet as MicroEmulator does, once for the test class's JVM, and sends keys to App.
 */
final class Emu
{
	static void start() throws Exception
	{
		if (Application.canvas == null)
		{
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Application" });
		}
	}

	/** Presses a key and waits until App's loop has handled it. */
	static void press(int... keys) throws Exception
	{
		for (int key : keys)
		{
			Application.canvas.keyPressed(key);
			for (int i = 0; i < 100 && (Application.cancelKey || Application.selectKey || Application.fireKey
					|| Application.upPressed || Application.downPressed || Application.charKey
					|| Application.backspaceKey); ++i)
			{
				Thread.sleep(10);
			}
			Thread.sleep(120);
		}
	}

	static Object get(Class<?> c, Object o, String name) throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
