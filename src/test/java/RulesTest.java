/*
 * Calls the canvas's private rules by reflection, with the game thread parked by hideNotify so
 * nothing moves between a call and its check. Setup empties all four pools and resets the player
 * to (64, 100), hp 10, power 4 and score 0, with no immunity or dash, in normal mode. Each test
 * builds the few actors it needs in low pool slots. The checks cover hit boxes, kill rewards, the
 * boss sweep, damage and immunity, the item bar, the score table, saved levels and the stage-clock
 * rewinds.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

// The rules the jobs rest on, called on a game whose thread is parked by hideNotify
public class RulesTest extends GameTest {

    @Before
    public void parkedGame() {
        // Only the first test starts a game; the later ones reuse it and reset the state below.
        if (midlet == null) {
            start();
            toTitle();
            newGame(false);
        }
        // The thread is parked before the resets so it cannot overwrite them.
        canvas.hideNotify();
        for (GameObject[] pool : new GameObject[][] {canvas.bullets, canvas.enemies, canvas.enemyBullets, canvas.items}) {
            for (GameObject g : pool) {
                g.active = false;
            }
        }
        canvas.player.active = true;
        canvas.player.dying = false;
        canvas.player.x = 64;
        canvas.player.y = 100;
        canvas.player.hp = 10;
        canvas.player.type = 4;
        canvas.player.score = 0;
        canvas.immune = false;
        canvas.dashing = false;
        canvas.settings[2] = 0;
    }

    /**
     * Puts enemy slot 0 at (64, 40) with an 8 by 8 half size. setPosition goes first, since it
     * clears the boss flag and the script state.
     */
    static GameObject enemy(int kind, int hp, int score) {
        GameObject e = canvas.enemies[0];
        e.setPosition(64, 40);
        e.kind = kind;
        e.hp = hp;
        e.score = score;
        e.halfWidth = 8;
        e.halfHeight = 8;
        e.powerUp = 0;
        e.boss = false;
        e.state = 0;
        return e;
    }

    /**
     * Puts a player shot in slot 0 with a 2 by 3 half size.
     */
    static GameObject bullet(int x, int y, int damage) {
        GameObject b = canvas.bullets[0];
        b.setPosition(x, y);
        b.halfWidth = 2;
        b.halfHeight = 3;
        b.damage = damage;
        return b;
    }

    @Test
    public void bulletsHitWithinBothHalfSizesAndKillAtZeroHp() throws Exception {
        GameObject e = enemy(30, 7, 43);
        // An x gap of 10 equals 2 + 8, the edge of a hit. Damage 3 takes hp from 7 to 4 and spends
        // the shot.
        bullet(64 + 10, 40, 3);
        call("checkBulletHits");
        assertEquals(4, e.hp);
        assertTrue(e.showHit);
        assertEquals(10, e.hitOffsetX);
        assertFalse(canvas.bullets[0].active);
        // One pixel further, at 11, the shot misses and hp stays 4.
        bullet(64 + 11, 40, 3);
        call("checkBulletHits");
        assertEquals(4, e.hp);
        // A y gap of 11 equals 3 + 8 and still hits. Damage 4 takes hp from 4 to 0, which kills
        // and pays the score of 43.
        bullet(64, 40 - 11, 4);
        call("checkBulletHits");
        assertTrue(e.dying);
        assertEquals(43, canvas.player.score);
        // hard mode pays 2.5 times, rounded down
        canvas.settings[2] = 1;
        e = enemy(30, 1, 43);
        bullet(64, 40, 3);
        call("checkBulletHits");
        // 43 * 2.5 = 107.5, paid as 107.
        assertEquals(43 + 107, canvas.player.score);
    }

    @Test
    public void aFallenBossSweepsItsEscortsAndTheirShots() throws Exception {
        // An escort of kind 30 in slot 1 and an enemy shot in slot 5 are in play when the boss
        // falls.
        GameObject escort = canvas.enemies[1];
        escort.setPosition(20, 20);
        escort.kind = 30;
        canvas.enemyBullets[5].setPosition(30, 30);
        GameObject boss = enemy(34, 1, 400);
        boss.boss = true;
        canvas.midBossAlive = true;
        bullet(64, 40, 5);
        call("checkBulletHits");
        assertTrue(escort.dying);
        assertFalse(canvas.enemyBullets[5].active);
        assertFalse(canvas.midBossAlive);
        // The mid boss's fall sets the clock to 1000 and the record to 73, the same jump BossTest
        // sees.
        assertEquals(1000, canvas.stageTick);
        assertEquals(73, canvas.spawnIndex);
        // kind 35 may not be hit past its third phase
        boss = enemy(35, 1, 850);
        boss.state = 4;
        bullet(64, 40, 5);
        call("checkBulletHits");
        // With hp 1 and damage 5, only the phase rule keeps it alive.
        assertFalse(boss.dying);
    }

    @Test
    public void enemyShotsCostHpAndAPowerLevelThenTheBlinkProtects() throws Exception {
        GameObject shot = canvas.enemyBullets[0];
        shot.setPosition(64, 100);
        shot.halfWidth = 2;
        shot.halfHeight = 2;
        shot.damage = 3;
        // A shot on the player's centre: damage 3 takes hp from 10 to 7 and power from 4 to 3, and
        // starts immunity.
        call("checkPlayerCollisions");
        assertEquals(7, canvas.player.hp);
        assertEquals(3, canvas.player.type);
        assertTrue(canvas.immune);
        shot.setPosition(64, 100);
        // The same shot while immune does nothing.
        call("checkPlayerCollisions");
        assertEquals(7, canvas.player.hp);
        // hard mode: one more; below zero is death
        canvas.immune = false;
        canvas.settings[2] = 1;
        canvas.player.hp = 3;
        shot.setPosition(64, 100);
        call("checkPlayerCollisions");
        // In hard mode the damage is 3 + 1 = 4, so hp 3 becomes -1 and the player leaves play with
        // dying set.
        assertEquals(-1, canvas.player.hp);
        assertTrue(canvas.player.dying);
        assertFalse(canvas.player.active);
    }

    @Test
    public void usingAnItemClosesTheGapInTheBar() throws Exception {
        canvas.itemBar[0] = 3;
        canvas.itemBar[1] = 4;
        canvas.itemBar[2] = 5;
        canvas.itemBar[3] = 0;
        canvas.itemBar[4] = 0;
        canvas.itemBarCount = 3;
        canvas.itemBarCursor = 0;
        // itemUseTicks is set to 10 before each use that must go through.
        canvas.itemUseTicks = 10;
        canvas.chargeShotActive = canvas.bombActive = canvas.blastActive = canvas.beamActive = false;
        call("useItemSlot");
        assertTrue(canvas.bombActive);
        // Using slot 0's bomb shifts the beam and dash down one slot.
        assertArrayEquals(new int[] {4, 5, 0, 0, 0}, canvas.itemBar);
        // a second bomb or beam waits for the first
        call("useItemSlot");
        // The beam now in slot 0 meets the running bomb and stays, so the count is still 2.
        assertEquals(2, canvas.itemBarCount);
        canvas.bombActive = false;
        canvas.itemBarCursor = 1;
        canvas.itemUseTicks = 10;
        call("useItemSlot");
        assertTrue(canvas.dashing);
        assertArrayEquals(new int[] {4, 0, 0, 0, 0}, canvas.itemBar);
        // Using the dash in slot 1 leaves only the beam and moves the cursor back to 0.
        assertEquals(0, canvas.itemBarCursor);
    }

    @Test
    public void scoreTableKeepsTheFiveBestWithTiesBelow() throws Exception {
        canvas.highScores = new int[] {50, 40, 30, 20, 10};
        canvas.player.score = 35;
        call("updateScoreTable");
        // 35 goes in above 30, and 10 falls off the end.
        assertArrayEquals(new int[] {50, 40, 35, 30, 20}, canvas.highScores);
        canvas.player.score = 40;
        call("updateScoreTable");
        // A tie with 40 goes below the old 40.
        assertArrayEquals(new int[] {50, 40, 40, 35, 30}, canvas.highScores);
        canvas.player.score = 30;
        call("updateScoreTable");
        // A tie with the lowest entry stays out of a full table.
        assertArrayEquals(new int[] {50, 40, 40, 35, 30}, canvas.highScores);
    }

    @Test
    public void savedLevelsReadBackAndUnlockOneStageAtATime() throws Exception {
        canvas.settings[0] = 1;
        canvas.player.type = 7;
        canvas.player.hp = 12;
        canvas.itemBar = new int[] {5, 4, 3, 0, 0};
        canvas.itemBarCount = 3;
        canvas.itemBarCursor = 2;
        call("saveProgress", 4);
        // Each saveProgress(4) raises the normal unlock count by one, 1 to 2 to 3, and then stops
        // at 3.
        assertEquals(2, canvas.settings[0]);
        call("saveProgress", 4);
        assertEquals(3, canvas.settings[0]);
        call("saveProgress", 4);
        assertEquals(3, canvas.settings[0]);
        canvas.player.type = 0;
        canvas.player.hp = 0;
        canvas.itemBar = new int[5];
        canvas.itemBarCount = 0;
        canvas.itemBarCursor = 0;
        // Loading level 4 restores the power level, hp, the whole bar, its count and its cursor.
        call("loadProgress", 4);
        assertEquals(7, canvas.player.type);
        assertEquals(12, canvas.player.hp);
        assertArrayEquals(new int[] {5, 4, 3, 0, 0}, canvas.itemBar);
        assertEquals(3, canvas.itemBarCount);
        assertEquals(2, canvas.itemBarCursor);
        call("loadProgress", 1);
        // Loading another level leaves the unlock count as it was.
        assertEquals(3, canvas.settings[0]);
    }

    @Test
    public void theMidBossLoopRewindsTheStageClock() throws Exception {
        canvas.mode = 1;
        canvas.midBossAlive = true;
        canvas.stageTick = 961;
        // In mode 1 with the mid boss alive, tick 961 rewinds to 700 with the record at 52.
        call("updatePhase");
        assertEquals(700, canvas.stageTick);
        assertEquals(52, canvas.spawnIndex);
        canvas.midBossAlive = false;
        canvas.finalBossAlive = true;
        canvas.stageTick = 1821;
        // With the final boss alive, tick 1821 rewinds to 1617 with the record at 119.
        call("updatePhase");
        assertEquals(1617, canvas.stageTick);
        assertEquals(119, canvas.spawnIndex);
        canvas.finalBossAlive = false;
    }
}
