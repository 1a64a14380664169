/*
 * Feeds MessageBox key codes and checks the code of each reply, for a box with only OK and for one
 * that asks yes or no.
 */
package unnamed;

import static org.junit.Assert.assertEquals;


import org.junit.BeforeClass;
import org.junit.Test;

public class MessageBoxTest {

    @BeforeClass
    public static void fixedFonts() {
        TestDevice.install();
    }

    @Test
    public void okBoxClosesOnConfirmAndOnBack() {
        MessageBox box = new MessageBox();
        box.setOkMessage("done");
        // Key 0 gives 2, while keys 21, 5 and 22 all give 1.
        assertEquals(2, box.handleKey2(0).code);
        assertEquals(1, box.handleKey2(21).code);
        assertEquals(1, box.handleKey2(5).code);
        assertEquals(1, box.handleKey2(22).code);
    }

    @Test
    public void arrowBoxAnswersYesOnConfirmAndNoOnBack() {
        MessageBox box = new MessageBox();
        box.setArrowMessage("sure?");
        // Unlike the OK box, 21 and 5 give 0 here, while 22 still gives 1.
        assertEquals(0, box.handleKey2(21).code);
        assertEquals(0, box.handleKey2(5).code);
        assertEquals(1, box.handleKey2(22).code);
        assertEquals(2, box.handleKey2(3).code);
    }
}
