import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.rms.RecordStore;

/**
 * Keeps the session id, the player's name and the high-score table in one record of a
 * RecordStore.
 */
final public class SessionManager
{
	private static final String STORE = "session";
	private static String sessionId;

	/**
	 * Reads the saved record, if any. A first start gets a fresh table and a new session id, and
	 * saves them.
	 */
	static void load()
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore(STORE, true);
			if (rs.getNumRecords() > 0)
			{
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
				sessionId = in.readUTF();
				HighScoreScreen.playerName = in.readUTF();
				String[] names = new String[in.readInt()];
				int[] scores = new int[names.length];
				for (int i = 0;i < names.length;++i)
				{
					names[i] = in.readUTF();
					scores[i] = in.readInt();
				}
				HighScoreScreen.setScores(names, scores);
			}
			rs.closeRecordStore();
		}
		catch (Exception e)
		{
		}
		HighScoreScreen.ensureScores();
		if (sessionId == null)
		{
			sessionId = Integer.toHexString(new Random().nextInt());
			save();
		}
	}

	static void save()
	{
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bos);
			out.writeUTF(sessionId);
			out.writeUTF(HighScoreScreen.playerName);
			out.writeInt(HighScoreScreen.names.length);
			for (int i = 0;i < HighScoreScreen.names.length;++i)
			{
				out.writeUTF(HighScoreScreen.names[i]);
				out.writeInt(HighScoreScreen.scores[i]);
			}
			byte[] data = bos.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(STORE, true);
			if (rs.getNumRecords() == 0)
			{
				rs.addRecord(data, 0, data.length);
			}
			else
			{
				rs.setRecord(1, data, 0, data.length);
			}
			rs.closeRecordStore();
		}
		catch (Exception e)
		{
		}
	}

	static String getSessionId()
	{
		return sessionId;
	}
}
