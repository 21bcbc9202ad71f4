/*
 * Checks the game with no full-game purchase stored. The results screen after stage 4 stops at a
 * purchase offer, and '*' opens an upgrade offer that takes keys away from the game. '#' spends
 * stored upgrades on the power level, and hiding the canvas parks the game. The first setup stores
 * 2 in LZY2-SJ before the restart that reads it, so GameCanvas.tick starts at 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

// The trial wall, the upgrade offer and interruption, with no purchase in the record store
public class PurchaseTest extends GameTest {

    @Before
    public void play() throws Exception {
        // The emulator must be running before the store can be written. The second start then
        // reads the stored count.
        if (midlet == null) {
            start();
            // two upgrades bought earlier
            putInt("LZY2-SJ", 2);
        }
        start();
        toTitle();
        newGame(false);
    }

    @Test
    public void resultsScreenStaysAtTheWallAndItsBackKeyEndsTheGame() {
        // the final boss has fallen: the outro, then the results screen
        canvas.stageCleared = true;
        waitFor("the full-game offer", () -> canvas.gameState == 4 && canvas.isPause);
        // The results wall shows the overlay with volume 0. The '*' offer shows it with volume 1
        // and audioMode 1.
        assertEquals(0, midlet.overlay.volume);
        pause(500);
        assertEquals(0, canvas.resultStep);
        // Behind the offer, resultStep and GameCanvas.counter stay 0, and -5 changes neither.
        assertEquals(0, GameCanvas.counter);
        press(-5);
        assertEquals(0, GameCanvas.counter);
        assertTrue(canvas.isPause);
        press(-7);
        // -7 on the wall ends the game, so a different MIDlet becomes current.
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void starOpensTheUpgradeOfferAnsweredUnpaid() {
        int upgrades = GameCanvas.tick;
        // 42 is the '*' key.
        press(42);
        assertTrue(canvas.isPause);
        assertEquals(1, midlet.overlay.volume);
        assertEquals(1, midlet.overlay.audioMode);
        // keys go to the offer, not the game
        press(-5);
        // The -5 went to the offer: the upgrade count and GameCanvas.counter are unchanged and the
        // game stays paused.
        assertEquals(upgrades, GameCanvas.tick);
        assertEquals(0, GameCanvas.counter);
        assertTrue(canvas.isPause);
        press(-7);
        // -7 declines the offer: play resumes in state 3 with audioMode back at 0.
        assertFalse(canvas.isPause);
        assertEquals(0, midlet.overlay.audioMode);
        assertEquals(3, canvas.gameState);
    }

    @Test
    public void hashSpendsOneUpgradeUpToPowerLevelEight() {
        assertEquals(2, GameCanvas.tick);
        assertEquals(6, canvas.player.type);
        // 35 is the '#' key: power 6 becomes 7 and the count drops from 2 to 1.
        press(35);
        assertEquals(7, canvas.player.type);
        assertEquals(1, GameCanvas.tick);
        canvas.player.type = 8;
        // At level 8, the key neither raises the power level nor spends an upgrade.
        press(35);
        assertEquals(8, canvas.player.type);
        assertEquals(1, GameCanvas.tick);
        // The static count is put back to 2 for the tests that follow in this JVM.
        GameCanvas.tick = 2;
    }

    @Test
    public void hidePausesAndShowResumesIntoTheMenu() {
        canvas.keyPressed(-3);
        // Hiding while left is held sets state 9, clears leftHeld and stops the stage clock.
        canvas.hideNotify();
        assertEquals(9, canvas.gameState);
        assertFalse(canvas.leftHeld);
        int tick = canvas.stageTick;
        pause(500);
        assertEquals(tick, canvas.stageTick);
        // showNotify returns to state 3 with the pause menu open, and -5 then resumes the clock.
        canvas.showNotify();
        assertEquals(3, canvas.gameState);
        assertTrue(canvas.pause_flag);
        press(-5);
        waitFor("play", () -> canvas.stageTick > tick);

        canvas.returnToMainMenu();
        toTitle();
        waitFor("the title", () -> !canvas.titleResetPending);
        // At the title, hide and show keep state 2 and leave the title menu open.
        canvas.hideNotify();
        canvas.showNotify();
        assertEquals(2, canvas.gameState);
        assertTrue(canvas.titleMenuOpen);
    }
}
