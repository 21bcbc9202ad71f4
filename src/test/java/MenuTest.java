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
        if (midlet != null) {
            RecordStore.deleteRecordStore("dragon1");
        }
        start();
        toTitle();
    }

    // Opens the title menu and moves the cursor from 执行 (1) to the entry
    static void choose(int entry) {
        press(-6);
        for (int i = 1; i < entry; i++) {
            press(-2);
        }
        press(-5);
    }

    @Test
    public void newGameAsksTheDifficultyThenStartsStageFour() {
        press(-5);
        assertTrue(canvas.effectsOn);
        press(-2);
        press(-5);
        waitFor("play", () -> canvas.selectedItem == 3);
        assertEquals(1, canvas.mode);
        assertEquals(1, canvas.settings[2]);
    }

    @Test
    public void loadOffersOnlyTheUnlockedStagesAndStartsTheChosenOne() throws Exception {
        choose(2);
        assertTrue(canvas.flashing);
        press(-5);
        assertTrue(canvas.isReady);
        // one stage unlocked: entries 0 (back) and 1 (第4关), then the list wraps
        press(-2);
        press(-2);
        assertEquals(0, canvas.subStage);
        press(-1);
        assertEquals(1, canvas.subStage);
        press(-5);
        waitFor("stage 4", () -> canvas.selectedItem == 3 && canvas.mode == 1 && !canvas.enter_select);
        // the saved start state of record 3
        assertEquals(readInt("dragon1", 3, 0), canvas.player.type);
        assertEquals(readInt("dragon1", 3, 36), canvas.player.hp);
    }

    @Test
    public void helpShowsNinePagesAndGoesBack() throws Exception {
        choose(3);
        assertEquals(6, canvas.selectedItem);
        for (int i = 0; i < 10; i++) {
            press(-2);
        }
        assertEquals(8, privateInt("shuzu"));
        press(-1);
        assertEquals(7, privateInt("shuzu"));
        press(-7);
        assertEquals(2, canvas.selectedItem);
        assertEquals(0, privateInt("shuzu"));
    }

    @Test
    public void highScoresAndAboutOpenAndClose() {
        choose(4);
        assertEquals(8, canvas.selectedItem);
        assertEquals(null, canvas.name);
        assertEquals("返回", canvas.string);
        press(-7);
        assertEquals(2, canvas.selectedItem);
        press(-2);
        press(-2);
        press(-5);
        assertEquals(7, canvas.selectedItem);
        press(-7);
        assertEquals(2, canvas.selectedItem);
        assertEquals("选择", canvas.name);
    }

    @Test
    public void optionsToggleSoundAndKeepItAtTheNextStart() throws Exception {
        choose(5);
        assertTrue(canvas.isActive);
        press(-5);
        assertEquals(0, canvas.settings[1]);
        press(-7);
        assertFalse(canvas.isActive);
        start();
        toTitle();
        assertEquals(0, canvas.settings[1]);
        // sound off: nothing plays
        call("playSound", 0);
        assertEquals(1, canvas.sound[0].getState());
        choose(5);
        press(-5);
        press(-7);
        assertEquals(1, canvas.settings[1]);
    }

    @Test
    public void exitEndsTheMidlet() {
        press(-6);
        press(-1);
        assertEquals(7, canvas.stage);
        press(-5);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void inGameMenuResumesRestartsAndReturnsToTheTitle() {
        newGame(false);
        press(-6);
        assertTrue(canvas.pause_flag);
        assertEquals("选择", canvas.name);
        assertEquals(0, canvas.stage);
        press(-5);
        assertFalse(canvas.pause_flag);
        pause(500);
        int tick = canvas.scrollY;
        // 重新开始: the difficulty again, then the stage from its start
        press(-6);
        press(-2);
        press(-5);
        assertTrue(canvas.effectsOn);
        press(-5);
        waitFor("the restart", () -> canvas.scrollY < tick && canvas.boom);
        press(-7);
        waitFor("play", () -> !canvas.boom);
        // 退出
        press(-6);
        press(-1);
        press(-5);
        waitFor("the title", () -> canvas.selectedItem == 2 && !canvas.isEnd);
        assertEquals("菜单", canvas.name);
    }

    @Test
    public void firstStartWritesTheDefaultRecords() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("dragon1", true);
        assertEquals(8, rs.getNumRecords());
        byte[] settings = rs.getRecord(1);
        rs.closeRecordStore();
        assertEquals(1, settings[0]);
        assertEquals(1, settings[1]);
        assertEquals(0, settings[2]);
        assertEquals(1, settings[3]);
        assertEquals(6, readInt("dragon1", 3, 0));
        assertEquals(19, readInt("dragon1", 6, 36));
        assertEquals(0, readInt("dragon1", 4, 36));
    }
}
