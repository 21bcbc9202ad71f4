/*
 * Runs the results screen and the later stages with LZY2-QX holding 1, the full game bought.
 * dragon1 is deleted before each start, so every test begins from the default records. The first
 * test clears stage 4 in hard mode, checks the bonus sums and that the results panel is painted,
 * then goes on to stage 5. The second loads stage 6 in normal mode, clears it, and returns to the
 * title with the score saved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

// The results screen and the stages after it, with the full game already bought
public class PurchasedTest extends GameTest {

    @Before
    public void bought() throws Exception {
        // Written once, since the store outlives the restarts.
        if (midlet == null) {
            start();
            toTitle();
            putInt("LZY2-QX", 1);
        }
        RecordStore.deleteRecordStore("dragon1");
        start();
        toTitle();
    }

    @Test
    public void resultsAddTheBonusesThenHardModeGoesOnToItsNextLevel() throws Exception {
        newGame(true);
        // lifeBonus is (hp + 1) * 200, so hp 10 gives 2200.
        canvas.player.hp = 10;
        // the final boss has fallen
        canvas.stageCleared = true;
        waitFor("the results screen", () -> canvas.gameState == 4);
        // With the purchase stored, the results screen runs without the offer pause.
        assertFalse(canvas.isPause);
        waitFor("the last step", () -> canvas.resultStep > 10);
        // stage 4's panel draws its lines inside the frame
        Image shot = Image.createImage(128, 128);
        canvas.paint(shot.getGraphics());
        int[] inside = new int[116 * 106];
        shot.getRGB(inside, 0, 116, 6, 6, 116, 106);
        boolean drawn = false;
        for (int rgb : inside) {
            drawn |= (rgb & 0xFFFFFF) != 0;
        }
        assertTrue(drawn);
        // accuracy is kills * 100 / spawns, or 0 when nothing spawned. 7 kills of 10 give 70 and
        // an accuracy bonus of 7000.
        int accuracy = canvas.spawnCount == 0 ? 0 : canvas.enemiesKilled * 100 / canvas.spawnCount;
        assertEquals(accuracy, canvas.accuracy);
        assertEquals(accuracy * 100, canvas.accuracyBonus);
        assertEquals((canvas.player.hp + 1) * 200, canvas.lifeBonus);
        assertEquals(canvas.baseScore + canvas.accuracyBonus + canvas.lifeBonus, canvas.player.score);
        assertEquals("下一关", canvas.rightSoftLabel);
        // -7 goes on to stage 5, mode 2.
        press(-7);
        waitFor("stage 5", () -> canvas.gameState == 3);
        assertEquals(2, canvas.mode);
        // hard mode keeps its own unlock count and saves to the levels + 4
        assertEquals(1, canvas.settings[0]);
        assertEquals(2, canvas.settings[3]);
        assertEquals(canvas.player.hp, readInt("dragon1", 7, 36));
    }

    @Test
    public void completingStageSixReturnsToTheTitleWithTheScoreInTheTable() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("dragon1", true);
        // Settings bytes 3, 1, 0, 1: three normal stages unlocked, sound on, normal difficulty and
        // one hard stage.
        rs.setRecord(1, new byte[] {3, 1, 0, 1}, 0, 4);
        rs.closeRecordStore();
        start();
        toTitle();
        // 读取, normal mode, 第6关
        press(-6);
        // -2 selects 读取. -5 opens it, -5 picks normal mode, and one up brings the stage cursor to
        // 3.
        press(-2);
        press(-5);
        press(-5);
        press(-1);
        assertEquals(3, canvas.stageCursor);
        press(-5);
        waitFor("stage 6", () -> canvas.gameState == 3 && canvas.mode == 3 && !canvas.loadLevelPending);
        // A large score makes this game's score the top entry of the table.
        canvas.player.score = 777777;
        canvas.stageCleared = true;
        waitFor("the last step", () -> canvas.gameState == 4 && canvas.resultStep > 10);
        // Clearing stage 6 completes the game. The score goes to the top of the table and to bytes
        // 0-3 of record 2.
        assertTrue(canvas.gameCompleted);
        assertEquals("标题", canvas.rightSoftLabel);
        int score = canvas.player.score;
        assertEquals(score, canvas.highScores[0]);
        assertEquals(score, readInt("dragon1", 2, 0));
        press(-7);
        waitFor("the title", () -> canvas.gameState == 2 && !canvas.titleResetPending);
        assertEquals("菜单", canvas.leftSoftLabel);
    }
}
