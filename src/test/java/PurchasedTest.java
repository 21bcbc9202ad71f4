import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

// The game started with the full game already bought
public class PurchasedTest extends GameTest {

    @Test
    public void resultsScreenGoesOnToTheNextStage() throws Exception {
        start();
        putInt("LZY2-QX", 1);
        start();
        toTitle();
        newGame(false);
        canvas.loaded = true;
        waitFor("the results screen", () -> canvas.selectedItem == 4);
        assertFalse(canvas.isPause);
        // all the steps, then the right soft key goes on
        waitFor("the last step", () -> canvas.settingIndex > 10);
        assertEquals("下一关", canvas.string);
        press(-7);
        waitFor("stage 5", () -> canvas.selectedItem == 3);
        assertEquals(2, canvas.mode);
        assertEquals(2, canvas.settings[0]);
    }
}
