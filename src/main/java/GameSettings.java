import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;

/**
 * The key bindings. keyCodes holds the game actions LEFT, RIGHT, UP, DOWN and FIRE from index 1,
 * which RallyCanvas turns into key codes in place. Stored values are name and number pairs in
 * record 1 of the "KeySettings" store.
 */
public final class GameSettings {

	static int[] keyCodes = { 0, Canvas.LEFT, Canvas.RIGHT, Canvas.UP, Canvas.DOWN, Canvas.FIRE };

	private GameSettings() {
	}

	/**
	 * Gives 0 for a name never written.
	 */
	static int read(String name) {
		try {
			DataInputStream dis = SaveStore.readRecord("KeySettings");
			while (dis != null && dis.available() > 0) {
				String key = dis.readUTF();
				int value = dis.readInt();
				if (key.equals(name)) {
					return value;
				}
			}
		} catch (IOException e) {
			System.out.println(e);
		}
		return 0;
	}

	static void write(String name, int value) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			DataInputStream dis = SaveStore.readRecord("KeySettings");
			// Every other pair is copied over, then this one is written last.
			while (dis != null && dis.available() > 0) {
				String key = dis.readUTF();
				int oldValue = dis.readInt();
				if (!key.equals(name)) {
					dos.writeUTF(key);
					dos.writeInt(oldValue);
				}
			}
			dos.writeUTF(name);
			dos.writeInt(value);
			dos.close();
			SaveStore.writeRecord("KeySettings", baos.toByteArray());
		} catch (IOException e) {
			System.out.println(e);
		}
	}
}
