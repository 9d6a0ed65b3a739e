/*
 * Sets the static row, column and name fields of MenuSelector directly, calls navigate with codes
 * 0 to 4, and checks how the highlight wraps and what selecting a cell does. These fields are
 * shared statics, so each test sets the ones it depends on before calling navigate.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuSelectorTest {

    @Test
    public void theHighlightWrapsAtEveryEdge() {
        // Codes 0 and 1 move the column across ten columns, 0 to 9, and codes 2 and 3 move the row
        // across three rows, 0 to 2; each wraps at both ends.
        MenuSelector.column = 0;
        MenuSelector.row = 0;
        MenuSelector.navigate(0);
        assertEquals(9, MenuSelector.column);
        MenuSelector.navigate(1);
        assertEquals(0, MenuSelector.column);
        MenuSelector.navigate(2);
        assertEquals(2, MenuSelector.row);
        MenuSelector.navigate(3);
        assertEquals(0, MenuSelector.row);
    }

    @Test
    public void lettersAreTypedDeleteRemovesTheLastAndDoneEnds() {
        MenuSelector.name = "";
        MenuSelector.row = 2;
        MenuSelector.column = 7;
        assertFalse(MenuSelector.navigate(4));
        MenuSelector.column = 8;
        assertFalse(MenuSelector.navigate(4));
        assertFalse(MenuSelector.navigate(4));
        // After two presses at row 2, column 8 the name is empty again, and code 4 has returned
        // false each time.
        assertEquals("", MenuSelector.name);
        MenuSelector.row = 0;
        MenuSelector.column = 2;
        // Row 0 counts letters from column 0, so column 2 types C.
        MenuSelector.navigate(4);
        MenuSelector.row = 2;
        MenuSelector.column = 9;
        assertTrue(MenuSelector.navigate(4));
        assertEquals("C", MenuSelector.selectedName);
    }
}
