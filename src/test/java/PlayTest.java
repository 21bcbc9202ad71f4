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

    static void hold(int keyCode, int ms) {
        canvas.keyPressed(keyCode);
        pause(ms);
        canvas.keyReleased(keyCode);
        pause(100);
    }

    static int highestVolleyPlace() {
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
        canvas.player.hp = 19;
        hold(-3, 2500);
        assertTrue(canvas.player.x < 12 && canvas.player.x > 6);
        canvas.player.hp = 19;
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
        int[] widest = {0, 2, 4};
        for (int level = 0; level < 3; level++) {
            canvas.player.type = level * 3 + 1;
            pause(1500);
            canvas.player.type = level * 3 + 1;
            assertEquals(widest[level], highestVolleyPlace());
            for (GameObject b : canvas.bullets) {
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
            waitFor("a full charge", () -> canvas.charging);
            assertEquals(12, canvas.frameTick);
            canvas.keyReleased(-5);
            waitFor("the charged shot", () -> canvas.shielded);
            assertEquals(shot, canvas.counter2);
            waitFor("its end", () -> !canvas.shielded);
        }
        canvas.keyPressed(-5);
        pause(1500);
        assertFalse(canvas.charging);
        assertEquals(0, canvas.frameTick);
        canvas.keyReleased(-5);
    }

    @Test
    public void itemKeysSelectAndUseTheBarItems() {
        // a new game holds bomb (3), beam (4) and dash (5)
        assertEquals(3, canvas.num6);
        // a selection waits five updates after the last
        pause(500);
        press(49);
        waitFor("the next item", () -> canvas.scrollX == 1);
        press(51);
        waitFor("the beam", () -> canvas.LIFE_BAR);
        assertEquals(2, canvas.num6);
        assertEquals(3, canvas.frameTable[0]);
        assertEquals(5, canvas.frameTable[1]);
        assertEquals(0, canvas.frameTable[2]);
        waitFor("the beam's end", () -> !canvas.LIFE_BAR);
        press(51);
        waitFor("the dash", () -> canvas.cleared);
        assertEquals(0, canvas.scrollX);
        pause(500);
        press(51);
        waitFor("the bomb", () -> canvas.room_flag);
        assertEquals(0, canvas.num6);
        waitFor("the blast", () -> canvas.spawned);
        assertEquals(canvas.player.x, canvas.shakeY);
    }

    @Test
    public void pickupsRaiseThePowerLevelAndHealthAndFillTheBar() {
        canvas.player.type = 2;
        canvas.player.hp = 15;
        canvas.frameTable[1] = 0;
        canvas.frameTable[2] = 0;
        canvas.num6 = 1;
        int score = canvas.player.score;
        drop(1);
        waitFor("the power item", () -> canvas.player.type == 3);
        drop(2);
        waitFor("the health item", () -> canvas.player.hp == 19);
        drop(5);
        waitFor("the dash item", () -> canvas.num6 == 2);
        assertEquals(5, canvas.frameTable[1]);
        assertTrue(canvas.player.score >= score + 400);
    }

    static void drop(int code) {
        GameObject item = canvas.items[0];
        item.powerUp = code;
        item.halfWidth = 9;
        item.setPosition(canvas.player.x, canvas.player.y);
    }

    @Test
    public void enemiesMoveFireAndHurtThePlayer() {
        waitFor("an enemy", () -> active(canvas.enemies) > 0);
        waitFor("an enemy shot", () -> active(canvas.enemyBullets) > 0);
        int type = canvas.player.type;
        // stand still under the next enemy shot
        GameObject shot = null;
        for (GameObject b : canvas.enemyBullets) {
            if (b.active) {
                shot = b;
            }
        }
        canvas.player.x = shot.x;
        canvas.player.y = shot.y;
        waitFor("the hit", () -> canvas.moving);
        assertTrue(canvas.player.hp < 19);
        assertEquals(type - 1, canvas.player.type);
        assertTrue(canvas.player.showHit);
    }

    @Test
    public void deathEndsInTheMenuAndEntersTheScore() {
        canvas.player.score = 1234;
        canvas.player.hp = 0;
        waitFor("an enemy shot", () -> active(canvas.enemyBullets) > 0);
        canvas.moving = false;
        for (GameObject b : canvas.enemyBullets) {
            if (b.active) {
                canvas.player.x = b.x;
                canvas.player.y = b.y;
                break;
            }
        }
        waitFor("death", () -> canvas.player.dying);
        assertTrue(canvas.player.score >= 1234);
        assertEquals(canvas.player.score, canvas.time[0]);
        waitFor("the failed screen", () -> canvas.started && "菜单".equals(canvas.name));
        press(-6);
        assertTrue(canvas.pause_flag);
        assertEquals("选择", canvas.name);
    }
}
