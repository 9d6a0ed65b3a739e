/**
 * The on-screen keyboard of name entry, laid over key.png: three rows of ten 16-pixel keys. The
 * last two keys delete a letter and end the entry; every other key types its letter.
 */
final class MenuSelector {

	private static final String KEYS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ.-";

	private static final int COLUMNS = 10;

	private static final int ROWS = 3;

	static String name = "";

	static String selectedName = "";

	static int column;

	static int row;

	static int scrollX;

	static int scrollY;

	private MenuSelector() {
	}

	/**
	 * 0 left, 1 right, 2 up and 3 down move the highlight, wrapping at the edges; 4 presses the
	 * highlighted key. Only the done key returns true.
	 */
	static boolean navigate(int action) {
		switch (action) {
		case 0:
			column = (column + COLUMNS - 1) % COLUMNS;
			break;
		case 1:
			column = (column + 1) % COLUMNS;
			break;
		case 2:
			row = (row + ROWS - 1) % ROWS;
			break;
		case 3:
			row = (row + 1) % ROWS;
			break;
		case 4:
			int key = row * COLUMNS + column;
			if (key < KEYS.length()) {
				name = name + KEYS.charAt(key);
			} else if (key == KEYS.length()) {
				if (name.length() > 0) {
					name = name.substring(0, name.length() - 1);
				}
			} else {
				selectedName = name;
				return true;
			}
		}
		return false;
	}
}
