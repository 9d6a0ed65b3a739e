import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The points table: ten scores with names, best first, as score and name pairs in record 1 of the
 * "HighScores" store. An empty slot has the name "XXX" and score 0. The table is read once and
 * kept until reset.
 */
public final class HighScoreStore {

	static int[] scores;

	static String[] names;

	private HighScoreStore() {
	}

	private static void load() {
		if (names != null) {
			return;
		}
		scores = new int[10];
		names = new String[10];
		for (int i = 0; i < 10; i++) {
			names[i] = "XXX";
		}
		try {
			DataInputStream dis = SaveStore.readRecord("HighScores");
			for (int i = 0; dis != null && i < 10; i++) {
				scores[i] = dis.readInt();
				names[i] = dis.readUTF();
			}
		} catch (IOException e) {
			System.out.println(e);
		}
	}

	/**
	 * Puts the score after every score that is not lower, dropping the last slot.
	 */
	static void add(int score, String name) {
		load();
		int slot = 0;
		while (slot < 10 && scores[slot] >= score) {
			slot++;
		}
		if (slot == 10) {
			return;
		}
		for (int i = 9; i > slot; i--) {
			scores[i] = scores[i - 1];
			names[i] = names[i - 1];
		}
		scores[slot] = score;
		names[slot] = name;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			for (int i = 0; i < 10; i++) {
				dos.writeInt(scores[i]);
				dos.writeUTF(names[i]);
			}
			dos.close();
			SaveStore.writeRecord("HighScores", baos.toByteArray());
		} catch (IOException e) {
			System.out.println(e);
		}
	}

	static String getName(int slot) {
		load();
		return names[slot];
	}

	static int getScore(int slot) {
		load();
		return scores[slot];
	}

	/**
	 * Drops the copy in memory, so the next call reads the store again.
	 */
	static void reset() {
		names = null;
	}
}
