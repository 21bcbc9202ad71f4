/*
 * Walks the title menu and the in-game menu by key presses on a running game. Each press is
 * checked against the flags, cursors, soft-key labels and game states it leads to. Every test
 * after the first deletes dragon1 before restarting, so start writes the default records again
 * with one stage unlocked. The saved records are also read back, to check what a first start
 * writes and what the load menu restores.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

// Title menu entries (state 2), the in-game menu and the soft-key labels
public class MenuTest extends GameTest {

    @Before
    public void startAtTitleOnAFirstRun() throws Exception {
        // A null midlet means no earlier start in this JVM, so there is nothing to delete yet.
        if (midlet != null) {
            RecordStore.deleteRecordStore("dragon1");
        }
        start();
        toTitle();
    }

    // Opens the title menu and moves the cursor from 执行 (1) to the entry
    static void choose(int entry) {
        // -6 opens the title menu with the cursor on entry 1.
        press(-6);
        for (int i = 1; i < entry; i++) {
            press(-2);
        }
        press(-5);
    }

    @Test
    public void newGameAsksTheDifficultyThenStartsStageFour() {
        press(-5);
        assertTrue(canvas.newGameMenuOpen);
        press(-2);
        press(-5);
        waitFor("play", () -> canvas.gameState == 3);
        assertEquals(1, canvas.mode);
        // Mode 1 is stage 4, and the second difficulty entry stores 1 in settings[2].
        assertEquals(1, canvas.settings[2]);
    }

    @Test
    public void loadOffersOnlyTheUnlockedStagesAndStartsTheChosenOne() throws Exception {
        choose(2);
        assertTrue(canvas.loadMenuOpen);
        press(-5);
        assertTrue(canvas.stageMenuOpen);
        // one stage unlocked: entries 0 (back) and 1 (第4关), then the list wraps
        press(-2);
        press(-2);
        // Two downs bring the cursor to 0 and one up wraps it to 1, so the list holds just these
        // two entries.
        assertEquals(0, canvas.stageCursor);
        press(-1);
        assertEquals(1, canvas.stageCursor);
        press(-5);
        waitFor("stage 4", () -> canvas.gameState == 3 && canvas.mode == 1 && !canvas.loadLevelPending);
        // the saved start state of record 3
        assertEquals(readInt("dragon1", 3, 0), canvas.player.type);
        assertEquals(readInt("dragon1", 3, 36), canvas.player.hp);
    }

    @Test
    public void helpShowsNinePagesAndGoesBack() throws Exception {
        choose(3);
        assertEquals(6, canvas.gameState);
        for (int i = 0; i < 10; i++) {
            press(-2);
        }
        // Ten downs over nine pages stop at the last page, 8, so paging does not wrap.
        assertEquals(8, privateInt("helpIndex"));
        press(-1);
        assertEquals(7, privateInt("helpIndex"));
        press(-7);
        assertEquals(2, canvas.gameState);
        // Leaving help resets the page to 0.
        assertEquals(0, privateInt("helpIndex"));
    }

    @Test
    public void highScoresAndAboutOpenAndClose() {
        choose(4);
        assertEquals(8, canvas.gameState);
        assertEquals(null, canvas.leftSoftLabel);
        assertEquals("返回", canvas.rightSoftLabel);
        press(-7);
        // Back returns to the still-open title menu, which keeps its cursor. Two downs from entry
        // 4 reach entry 6, and -5 opens state 7.
        assertEquals(2, canvas.gameState);
        press(-2);
        press(-2);
        press(-5);
        assertEquals(7, canvas.gameState);
        press(-7);
        assertEquals(2, canvas.gameState);
        assertEquals("选择", canvas.leftSoftLabel);
    }

    @Test
    public void optionsToggleSoundAndKeepItAtTheNextStart() throws Exception {
        choose(5);
        assertTrue(canvas.soundMenuOpen);
        press(-5);
        // Pressing -5 on the options entry toggles sound, taking settings[1] from 1 to 0.
        assertEquals(0, canvas.settings[1]);
        press(-7);
        assertFalse(canvas.soundMenuOpen);
        start();
        toTitle();
        // The restart reloads settings from dragon1, so the 0 survives.
        assertEquals(0, canvas.settings[1]);
        // sound off: nothing plays
        call("playSound", 0);
        assertEquals(1, canvas.sound[0].getState());
        choose(5);
        press(-5);
        press(-7);
        // Toggling again restores 1, the default the later tests expect.
        assertEquals(1, canvas.settings[1]);
    }

    @Test
    public void exitEndsTheMidlet() {
        press(-6);
        press(-1);
        // Up from entry 1 wraps to the last entry, 7, and -5 there ends the game.
        assertEquals(7, canvas.menuCursor);
        press(-5);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void inGameMenuResumesRestartsAndReturnsToTheTitle() {
        newGame(false);
        press(-6);
        assertTrue(canvas.pause_flag);
        assertEquals("选择", canvas.leftSoftLabel);
        // The in-game menu opens on entry 0, which resumes play.
        assertEquals(0, canvas.menuCursor);
        press(-5);
        assertFalse(canvas.pause_flag);
        pause(500);
        int tick = canvas.stageTick;
        // 重新开始: the difficulty again, then the stage from its start
        press(-6);
        // Entry 1, 重新开始, opens the difficulty menu again.
        press(-2);
        press(-5);
        assertTrue(canvas.newGameMenuOpen);
        press(-5);
        // The restart runs the intro again (boom set) from an earlier stage tick.
        waitFor("the restart", () -> canvas.stageTick < tick && canvas.boom);
        press(-7);
        waitFor("play", () -> !canvas.boom);
        // 退出
        press(-6);
        // Up from entry 0 wraps to the last entry, 退出.
        press(-1);
        press(-5);
        // A clear titleResetPending means the return to the title has finished.
        waitFor("the title", () -> canvas.gameState == 2 && !canvas.titleResetPending);
        assertEquals("菜单", canvas.leftSoftLabel);
    }

    @Test
    public void firstStartWritesTheDefaultRecords() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("dragon1", true);
        // A first start writes eight records. Record 1 holds four settings bytes: the normal
        // unlock count, sound, difficulty and the hard unlock count.
        assertEquals(8, rs.getNumRecords());
        byte[] settings = rs.getRecord(1);
        rs.closeRecordStore();
        assertEquals(1, settings[0]);
        assertEquals(1, settings[1]);
        assertEquals(0, settings[2]);
        assertEquals(1, settings[3]);
        // Level records hold the power level at offset 0 and hp at offset 36. The defaults differ
        // by record: hp 19 in record 6 and 0 in record 4.
        assertEquals(6, readInt("dragon1", 3, 0));
        assertEquals(19, readInt("dragon1", 6, 36));
        assertEquals(0, readInt("dragon1", 4, 36));
    }
}
