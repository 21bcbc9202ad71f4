/*
 * Plays stage 4 in normal mode through key presses and direct field writes while the game thread
 * runs. It checks edge stops, volley width, the charged shot, the item bar, pickups, enemy hits
 * and death. The thread may change hp and power level during a wait, so the tests set them again
 * just before the check that needs them. Timing rests on real sleeps: a hold of 2.5 to 3 s must
 * reach an edge.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

// Playing stage 4: keys in, the game's own thread does the rest
public class PlayTest extends GameTest {

    @Before
    public void play() {
        start();
        toTitle();
        newGame(false);
    }

    /**
     * Keeps the key down for ms, then waits 100 ms after release so the thread sees the release
     * before the next step.
     */
    static void hold(int keyCode, int ms) {
        canvas.keyPressed(keyCode);
        pause(ms);
        canvas.keyReleased(keyCode);
        pause(100);
    }

    static int highestVolleyPlace() {
        // Returns -1 when no player shot is active, or else the largest volley place among them.
        int place = -1;
        for (GameObject b : canvas.bullets) {
            if (b.active) {
                place = Math.max(place, b.direction);
            }
        }
        return place;
    }

    @Test
    public void movingStopsAtTheEdgesOfThePlayField() {
        // hp is refilled before each hold so enemy hits during the move do not end the game.
        canvas.player.hp = 19;
        hold(-3, 2500);
        // Each edge is checked as a narrow band at its bound, not as an exact value.
        assertTrue(canvas.player.x < 12 && canvas.player.x > 6);
        canvas.player.hp = 19;
        // 54 is the '6' key and moves right. 50, the '2' key, moves up toward smaller y.
        hold(54, 3000);
        assertTrue(canvas.player.x >= 116 && canvas.player.x < 122);
        canvas.player.hp = 19;
        hold(50, 2500);
        assertTrue(canvas.player.y <= 18 && canvas.player.y > 12);
        canvas.player.hp = 19;
        hold(-2, 2500);
        assertTrue(canvas.player.y >= 108 && canvas.player.y < 114);
    }

    @Test
    public void volleysWidenWithThePowerLevel() {
        // The highest volley place per level: power 1 fires only place 0, power 4 reaches 2 and
        // power 7 reaches 4.
        int[] widest = {0, 2, 4};
        for (int level = 0; level < 3; level++) {
            canvas.player.type = level * 3 + 1;
            pause(1500);
            // Set again after the wait, since a hit meanwhile lowers the power level by one.
            canvas.player.type = level * 3 + 1;
            assertEquals(widest[level], highestVolleyPlace());
            for (GameObject b : canvas.bullets) {
                // Shots more than 20 px above the player must be of type 1 at every level.
                if (b.active && b.y < canvas.player.y - 20) {
                    assertEquals(1, b.type);
                }
            }
        }
    }

    @Test
    public void holdingFireChargesAndReleasingFiresTheChargedShotThreeTimesAStage() {
        for (int shot = 1; shot <= 3; shot++) {
            canvas.keyPressed(-5);
            waitFor("a full charge", () -> canvas.chargeReady);
            // A full charge reads 12.
            assertEquals(12, canvas.chargeLevel);
            canvas.keyReleased(-5);
            waitFor("the charged shot", () -> canvas.chargeShotActive);
            // Each release counts one more charged shot: 1, 2, 3.
            assertEquals(shot, canvas.chargeShotsUsed);
            waitFor("its end", () -> !canvas.chargeShotActive);
        }
        canvas.keyPressed(-5);
        pause(1500);
        // A fourth hold charges nothing: after 1.5 s chargeReady is false and the level is still
        // 0.
        assertFalse(canvas.chargeReady);
        assertEquals(0, canvas.chargeLevel);
        canvas.keyReleased(-5);
    }

    @Test
    public void itemKeysSelectAndUseTheBarItems() {
        // a new game holds bomb (3), beam (4) and dash (5)
        assertEquals(3, canvas.itemBarCount);
        // a selection waits five updates after the last
        pause(500);
        // 49, the '1' key, moves the cursor to the next item. 51, the '3' key, uses the selected
        // one.
        press(49);
        waitFor("the next item", () -> canvas.itemBarCursor == 1);
        press(51);
        waitFor("the beam", () -> canvas.beamActive);
        // Using the beam in slot 1 removes it and shifts the dash down, leaving 3, 5, 0.
        assertEquals(2, canvas.itemBarCount);
        assertEquals(3, canvas.itemBar[0]);
        assertEquals(5, canvas.itemBar[1]);
        assertEquals(0, canvas.itemBar[2]);
        waitFor("the beam's end", () -> !canvas.beamActive);
        // The cursor stays on 1, now the dash. Using it leaves only the bomb and moves the cursor
        // back to 0.
        press(51);
        waitFor("the dash", () -> canvas.dashing);
        assertEquals(0, canvas.itemBarCursor);
        pause(500);
        press(51);
        waitFor("the bomb", () -> canvas.bombActive);
        assertEquals(0, canvas.itemBarCount);
        waitFor("the blast", () -> canvas.blastActive);
        // The blast is centred on the player's x.
        assertEquals(canvas.player.x, canvas.blastX);
    }

    @Test
    public void pickupsRaiseThePowerLevelAndHealthAndFillTheBar() {
        // Power 2, hp 15 and a bar with only its first item set the starting point for the three
        // pickups.
        canvas.player.type = 2;
        canvas.player.hp = 15;
        canvas.itemBar[1] = 0;
        canvas.itemBar[2] = 0;
        canvas.itemBarCount = 1;
        int score = canvas.player.score;
        // Code 1 raises the power level by one, from 2 to 3. Code 2 brings hp from 15 to 19. Code
        // 5 puts a dash into slot 1, the next free slot.
        drop(1);
        waitFor("the power item", () -> canvas.player.type == 3);
        drop(2);
        waitFor("the health item", () -> canvas.player.hp == 19);
        drop(5);
        waitFor("the dash item", () -> canvas.itemBarCount == 2);
        assertEquals(5, canvas.itemBar[1]);
        // The three pickups together add at least 400 to the score.
        assertTrue(canvas.player.score >= score + 400);
    }

    static void drop(int code) {
        // Reuses item slot 0. halfWidth is set before setPosition, which leaves size alone, and
        // the item is placed on the player so the next pickup check takes it.
        GameObject item = canvas.items[0];
        item.powerUp = code;
        item.halfWidth = 9;
        item.setPosition(canvas.player.x, canvas.player.y);
    }

    @Test
    public void enemiesMoveFireAndHurtThePlayer() {
        waitFor("an enemy", () -> active(canvas.enemies) > 0);
        waitFor("an enemy shot", () -> active(canvas.enemyBullets) > 0);
        // This is the power level before the hit; one hit must lower it by exactly one.
        int type = canvas.player.type;
        // stand still under the next enemy shot
        GameObject shot = null;
        for (GameObject b : canvas.enemyBullets) {
            if (b.active) {
                shot = b;
            }
        }
        // Moving onto the last active enemy shot found makes it hit on the next collision check.
        canvas.player.x = shot.x;
        canvas.player.y = shot.y;
        waitFor("the hit", () -> canvas.immune);
        assertTrue(canvas.player.hp < 19);
        assertEquals(type - 1, canvas.player.type);
        assertTrue(canvas.player.showHit);
    }

    @Test
    public void deathEndsInTheMenuAndEntersTheScore() {
        canvas.player.score = 1234;
        // With hp 0, the next hit takes it below zero, which RulesTest shows is death.
        canvas.player.hp = 0;
        waitFor("an enemy shot", () -> active(canvas.enemyBullets) > 0);
        // Immunity from an earlier hit is cleared so the shot can land.
        canvas.immune = false;
        for (GameObject b : canvas.enemyBullets) {
            if (b.active) {
                canvas.player.x = b.x;
                canvas.player.y = b.y;
                break;
            }
        }
        waitFor("death", () -> canvas.player.dying);
        assertTrue(canvas.player.score >= 1234);
        // By the time dying is seen, the score is already in the table as its top entry.
        assertEquals(canvas.player.score, canvas.highScores[0]);
        waitFor("the failed screen", () -> canvas.gameOver && "菜单".equals(canvas.leftSoftLabel));
        press(-6);
        assertTrue(canvas.pause_flag);
        assertEquals("选择", canvas.leftSoftLabel);
    }
}
