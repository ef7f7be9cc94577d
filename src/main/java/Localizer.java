/*
 * Loads a text table of KEY=value lines from a jar resource into a static Hashtable and splits
 * strings on one character; before load runs, text gives "" for every key.
 */
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Jar resources and the text table, a UTF-8 file of KEY=value lines.
 */
final public class Localizer
{
	static Hashtable table = new Hashtable();

	static InputStream open(String name)
	{
		return Localizer.class.getResourceAsStream("/" + name);
	}

	static void load(String name)
	{
		table = new Hashtable();
		try
		{
			InputStream in = open(name);
			String line;
			while ((line = Application.readLine(in, true)) != null)
			{
				int eq = line.indexOf('=');
				// eq > 0 skips lines without '=' or starting with it; only the first '=' splits,
				// so "A=b=c" maps A to "b=c".
				if (eq > 0)
				{
					table.put(line.substring(0, eq), line.substring(eq + 1));
				}
			}
			in.close();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * The value of key, or "" when the table lacks it.
	 */
	static String text(String key)
	{
		String s = (String)table.get(key);
		return s == null ? "" : s;
	}

	static String[] split(String s, char sep)
	{
		Vector parts = new Vector();
		int start = 0;
		int end;
		// Each separator ends a part, so "a;;b" gives three parts and "" gives one empty part.
		while ((end = s.indexOf(sep, start)) != -1)
		{
			parts.addElement(s.substring(start, end));
			start = end + 1;
		}
		parts.addElement(s.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}
}
