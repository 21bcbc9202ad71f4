/*
 * Starts the game and samples gameState every 5 ms, for up to 20 s, until it reaches 2, logging
 * each distinct state. State 2000 must come before state 1; then the title soft-key labels, the
 * menu key -6 and the cursor key -2 are checked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StartTest extends GameTest {

    @Test
    public void startsThroughSplashAndLoadingToTheTitleMenu() {
        start();
        List<Integer> states = new ArrayList<Integer>();
        long end = System.currentTimeMillis() + 20000;
        while (canvas.gameState != 2 && System.currentTimeMillis() < end) {
            if (states.isEmpty() || states.get(states.size() - 1) != canvas.gameState) {
                states.add(canvas.gameState);
            }
            pause(5);
        }
        assertTrue(states.toString(), states.contains(2000));
        // If state 1 was never seen, indexOf gives -1, and the assertion fails.
        assertTrue(states.toString(), states.indexOf(2000) < states.indexOf(1));
        toTitle();
        assertEquals("菜单", canvas.leftSoftLabel);
        assertEquals("执行", canvas.rightSoftLabel);

        press(-6);
        assertTrue(canvas.titleMenuOpen);
        press(-2);
        assertEquals(2, canvas.menuCursor);
    }
}
