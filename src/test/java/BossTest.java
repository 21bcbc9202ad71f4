/*
 * Drives stage 4 to its two bosses by setting the spawn record and stage clock directly, then
 * follows the game's own thread through each fight. Every test starts a fresh normal-mode game and
 * sets the player to power level 8. The mid-boss test checks that the escort loop rewinds the
 * clock until the boss falls. The final-boss test follows the warning, walk-in, fall, sweep, outro
 * and results screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

// The bosses of stage 4, reached by moving the stage clock on
public class BossTest extends GameTest {

    @Before
    public void play() {
        start();
        toTitle();
        newGame(false);
        canvas.player.type = 8;
    }

    // The stage's spawn record and tick, in that order so no record is skipped or doubled
    static void jump(int record, int tick) {
        canvas.spawnIndex = record;
        canvas.stageTick = tick;
    }

    /**
     * Returns the first active enemy of the kind that is not already dying, or null when none is
     * in play.
     */
    static GameObject boss(int kind) {
        for (GameObject e : canvas.enemies) {
            if (e.active && !e.dying && e.kind == kind) {
                return e;
            }
        }
        return null;
    }

    // Keeps the player under the boss, firing, until it falls
    static void shootDown(GameObject boss) {
        // At hp 1, the first hit that lands with damage 1 or more fells the boss.
        boss.hp = 1;
        waitFor("the boss to fall", () -> {
            // The x is clamped to 12..116, the field bounds the edge test finds, so the player is
            // never placed outside the field.
            canvas.player.x = Math.max(12, Math.min(116, boss.x));
            return boss.dying;
        });
    }

    @Test
    public void midBossLoopsItsEscortsUntilItFalls() {
        jump(51, 680);
        waitFor("the mid boss", () -> boss(34) != null);
        assertTrue(canvas.midBossAlive);
        // A tick below 710 with the record at 53 or earlier means the loop has rewound at least
        // once. RulesTest shows 961 going back to 700 with record 52.
        waitFor("the rewind", () -> canvas.stageTick < 710 && canvas.spawnIndex <= 53);
        shootDown(boss(34));
        assertFalse(canvas.midBossAlive);
        // The fall jumps the clock and record past the loop, to 1000 and 73.
        assertTrue(canvas.stageTick >= 1000);
        assertTrue(canvas.spawnIndex >= 73);
    }

    @Test
    public void finalBossWalksThePlayerInAndItsFallEndsTheStage() {
        // Starting at x 20 makes the walk-in to (64, 110) a real move to check.
        canvas.player.x = 20;
        jump(118, 1500);
        waitFor("the warning", () -> canvas.walkingIn);
        waitFor("the walk-in", () -> Math.abs(canvas.player.x - 64) <= 2 && Math.abs(canvas.player.y - 110) <= 2);
        waitFor("the final boss", () -> boss(35) != null && canvas.finalBossAlive);
        GameObject boss = boss(35);
        waitFor("the end of the walk-in", () -> !canvas.walkingIn);
        waitFor("an escort or a shot", () -> active(canvas.enemyBullets) > 0);
        shootDown(boss);
        // The fall leaves every other enemy either gone or dying and clears all enemy shots.
        for (GameObject e : canvas.enemies) {
            assertTrue(!e.active || e.dying);
        }
        assertEquals(0, active(canvas.enemyBullets));
        assertTrue(canvas.stageCleared);
        assertFalse(canvas.finalBossAlive);
        waitFor("the outro flight", () -> canvas.flyingOut);
        int y = canvas.player.y;
        waitFor("the flight up", () -> canvas.player.y < y - 20);
        waitFor("the results screen", () -> canvas.gameState == 4);
    }
}
