/*
 * Checks each stage's spawn script twice, once as raw resource bytes and once as the game loads
 * it. The raw file must fit its stage buffer and hold one record per spawn tick. Every loaded
 * record's kind must be one that spawnActors knows. Each stage's mid and final bosses must both
 * appear, in that order, ahead of their loops, and no boss record may fall inside a replayed
 * range. The canvas mode is switched for each stage and put back in finally.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import org.junit.Test;

public class StageScriptTest extends GameTest {

    // Kinds spawnActors knows, and the mid and final boss of each stage
    static final String KINDS = " 29 30 31 32 33 34 35 36 37 38 39 40 41 42 43 44 45 46 47 48 49 50 52 53 54 55 57 58 59 ";

    static final int[] MID = {34, 41, 49};

    static final int[] FINAL = {35, 42, 50};

    @Test
    public void eachStageScriptHasItsBossesAndLoopsReplayOnlyEscorts() throws Exception {
        start();
        toTitle();
        int mode = canvas.mode;
        try {
            for (int m = 1; m <= 3; m++) {
                // Stage m reads Move(m+3).dat, so stages 1 to 3 use Move4 to Move6.
                String file = "/Move" + (m + 3) + ".dat";
                // The whole file fits the buffer and has one record per spawn tick
                InputStream in = GameCanvas.class.getResourceAsStream(file);
                int size = 0;
                int separators = 0;
                for (int b = in.read(); b >= 0; b = in.read(), size++) {
                    // 0x9B only separates records, so n records give n - 1 separators; 12 records
                    // need 11.
                    separators += b == 0x9B ? 1 : 0;
                }
                in.close();
                assertTrue(file + " size " + size, size <= GameCanvas.stageDataSizes[m - 1]);
                assertEquals(file, canvas.recordCounts[m - 1] - 1, separators);

                // Set before loadStageData, which is called with no stage argument.
                canvas.mode = m;
                call("loadStageData");
                int mid = -1;
                int last = -1;
                short[] ticks = canvas.spawnTicks[m - 1];
                for (int i = 0; i < canvas.recordCounts[m - 1]; i++) {
                    int kind = (Integer) call("readByte", i, 3);
                    // The spaces around the kind keep 3 from matching inside " 35 ".
                    assertTrue(file + " record " + i + " kind " + kind, KINDS.contains(" " + kind + " "));
                    boolean boss = kind == MID[m - 1] || kind == FINAL[m - 1];
                    // Only the first record of each boss kind is kept.
                    if (kind == MID[m - 1] && mid < 0) {
                        mid = i;
                    }
                    if (kind == FINAL[m - 1] && last < 0) {
                        last = i;
                    }
                    // Records replayed while the mid boss lives, and while the final boss lives
                    boolean midLoop = i >= canvas.midLoopStartRecord[m - 1] && ticks[i] <= canvas.midLoopEndTick[m - 1];
                    boolean finalLoop = i >= canvas.finalLoopStartRecord[m - 1] && ticks[i] <= canvas.finalLoopEndTick[m - 1];
                    assertFalse(file + " record " + i + " is a boss in a loop", boss && (midLoop || finalLoop));
                }
                assertTrue(file + " mid boss " + mid, mid >= 0 && mid < canvas.midLoopStartRecord[m - 1]);
                // Because mid is at least 0 here, last > mid also proves the final boss was found;
                // a missing one leaves last at -1.
                assertTrue(file + " final boss " + last, last > mid && last < canvas.finalLoopStartRecord[m - 1]);
            }
        } finally {
            canvas.mode = mode;
        }
    }
}
