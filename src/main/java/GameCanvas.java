/*
 * Runs a small vertical shooter on a 128 by 128 full-screen canvas. run() loops on its own thread
 * through splash, loading, title, play and results states, updating the world and calling
 * repaint() each pass. paint() and the key callbacks run on the UI thread and reach the loop only
 * through shared fields: gameState, the held-key flags and the pending flags that the loop
 * consumes on its next pass. Each stage is driven by a byte script: spawnTicks says when each
 * record spawns, spawnActors fills a pool slot, and updatePlayer steps that enemy through its
 * record, calling spawnEvent and the fire methods to fill enemyBullets. Hits go through
 * damageEnemy and checkPlayerDeath, while loadProgress and saveProgress keep settings, high scores
 * and per-level player state in a record store.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStoreException;
import com.nokia.mid.ui.DirectUtils;

/**
 * Main game canvas; runs the game loop on its own thread.
 *
 * Full-screen Nokia canvas holding the game state. Sprites live in fixed pools that are switched
 * on and off through their active flags rather than being created and dropped.
 *
 * Full-screen 128 by 128 game canvas. paint draws according to gameState. Progress lives in the
 * record store "dragon1": record 1 holds the flags, record 2 the score table, and records 3 to 8
 * one 40-byte state each for levels 2 to 7.
 *
 * Several methods use the fields enemyIndex, shotIndex and bulletIndex as loop counters.
 * drawHitFlash, spawnEnemyParticle and drawEnemySprite read the sprite chosen by enemyIndex, so
 * a caller must set it first and must not run another enemyIndex loop (drawNumber,
 * drawEnemyBullets, updateParticles) in between.
 */
public final class GameCanvas extends FullCanvas implements Runnable {

    // 1 when the "LZY2-QX" record holds the value 1
    public static int counter = 0;

    /**
     * While true, paint hands the whole screen to midlet.overlay.draw and keyPressed hands every
     * key to midlet.overlay.playSound, so the game neither draws itself nor reads keys. The
     * results state sets it when counter is not 1, and the '*' key (code 42) sets it during play.
     */
    public boolean isPause = false;

    /**
     * When set, the next showNotify only clears it and returns, skipping the resume handling that
     * would restore pausedState and open the pause menu.
     */
    public boolean isEnterCards = false;

    // value kept in the "LZY2-SJ" record
    public static int tick = 0;

    /**
     * Counts fully charged releases in the current stage. keyReleased adds one when fire is let go
     * at chargeLevel 12, handleInput stops charging once the count reaches 3, and prepareStage
     * sets it back to 0.
     */
    public int chargeShotsUsed = 0;

    /**
     * Raw bytes of the current stage script, filled by loadOffsets and read only through readByte,
     * using the record start offsets held in recordOffsets.
     */
    protected byte[] stageData = null;

    /**
     * These are the recordOffsets sizes per mode, each one more than the number of separators its
     * file may contain.
     */
    public final short[] recordCounts = {139, 145, 186};

    /**
     * These are the byte sizes of the three "/MoveN.dat" files. stageData is allocated with
     * exactly this length.
     */
    static final short[] stageDataSizes = {2327, 3234, 2805};

    /**
     * Remembers which mode's script is in stageData: 1 after mode 1 and 16 after mode 2, otherwise
     * 0. loadStageData skips the file read when it matches the current mode.
     */
    protected byte loadedStageMarker = 0;

    /**
     * recordOffsets[r] is the index in stageData where script record r begins. Entry 0 is 0 and
     * each later entry is the byte after a separator, so spawnIndex and an enemy's type index it
     * directly.
     */
    protected short[] recordOffsets = null;

    /**
     * One row per mode giving the stageTick at which each script record spawns, with the row index
     * equal to spawnIndex. The run loop spawns while the entry at spawnIndex equals stageTick, so
     * equal neighbours spawn on the same tick and a row must never decrease, or every later record
     * would wait for a tick already passed. Each row ends with a value larger than the matching
     * finalLoopEndTick, so spawning halts there.
     */
    public final short[][] spawnTicks = {
            //1
            {35, 50, 75, 90, 90, 140, 140, 155, 155, 175, 210, 240, 260,
                    260, 270, 270, 310, 320, 320, 350, 350, 370, 370, 370,
                    390, 390, 425, 425, 465, 465, 510, 510, 520, 530, 530,
                    540, 550, 550, 560, 570, 570, 580, 600, 600, 610, 620,
                    620, 630, 630, 630, 630, 690, 710, 710, 755, 755, 755,
                    755, 755, 780, 790, 800, 820, 820, 865, 875, 885, 890,
                    890, 910, 910, 930, 930, 1030, 1030, 1030, 1050, 1050,
                    1080, 1080, 1100, 1100, 1100, 1120, 1120, 1140, 1140,
                    1140, 1160, 1160, 1180, 1180, 1230, 1230, 1240, 1240,
                    1240, 1250, 1250, 1260, 1260, 1280, 1300, 1300, 1315,
                    1315, 1330, 1330, 1340, 1340, 1355, 1355, 1387, 1387,
                    1400, 1400, 1420, 1420, 1555, 1620, 1620, 1640, 1640,
                    1660, 1660, 1660, 1680, 1680, 1700, 1710, 1710, 1730,
                    1730, 1750, 1750, 1780, 1780, 1800, 1800, 3000},
            //2
            {40, 50, 75, 90, 110, 125, 140, 175, 180, 210, 220, 230, 240,
                    260, 290, 310, 325, 360, 375, 395, 420, 440, 472, 480,
                    510, 520, 525, 540, 545, 560, 560, 560, 570, 586, 610,
                    635, 659, 676, 694, 715, 750, 755, 755, 755, 780, 780,
                    785, 785, 810, 820, 835, 840, 845, 850, 1000, 1050, 1055,
                    1070, 1085, 1090, 1093, 1099, 1150, 1150, 1160, 1160, 1170,
                    1170, 1245, 1250, 1275, 1311, 1320, 1335, 1356, 1374, 1384,
                    1390, 1390, 1390, 1410, 1410, 1410, 1431, 1440, 1459, 1490,
                    1495, 1495, 1495, 1500, 1500, 1505, 1505, 1505, 1506, 1506,
                    1550, 1552, 1580, 1580, 1590, 1615, 1644, 1660, 1660, 1660,
                    1670, 1680, 1680, 1680, 1710, 1710, 1710, 1710, 1710, 1710,
                    1740, 1740, 1740, 1780, 1780, 1780, 1780, 1780, 1780, 1810,
                    1810, 1813, 1813, 1816, 1816, 2070, 2120, 2120, 2120, 2150,
                    2150, 2150, 2210, 2210, 2214, 2214, 2218, 2218, 30000},
            //3
            {40, 40, 60, 70, 70, 85, 85, 100, 113, 120, 130,
                    140, 145, 170, 180, 220, 220, 240, 265, 270, 280, 280, 320,
                    320, 330, 355, 360, 370, 375, 380, 390, 410, 415, 420, 450,
                    455, 470, 479, 480, 485, 492, 500, 510, 520, 540, 540, 545,
                    545, 545, 545, 545, 580, 590, 600, 600, 600, 615, 615, 655,
                    655, 665, 665, 669, 670, 670, 700, 713, 715, 720, 725, 740,
                    740, 750, 750, 750, 750, 780, 800, 805, 815, 815, 835, 835,
                    875, 880, 1000, 1010, 1015, 1024, 1030, 1037, 1047, 1058,
                    1070, 1081, 1086, 1097, 1112, 1127, 1140, 1160, 1180, 1225,
                    1225, 1240, 1240, 1255, 1255, 1270, 1270, 1280, 1310, 1310,
                    1320, 1320, 1350, 1350, 1380, 1395, 1395, 1430, 1435, 1445,
                    1445, 1455, 1455, 1459, 1490, 1495, 1497, 1498, 1499, 1510,
                    1510, 1515, 1519, 1530, 1530, 1545, 1548, 1549, 1560, 1560,
                    1600, 1615, 1615, 1645, 1680, 1685, 1700, 1700, 1715, 1715,
                    1750, 1755, 1757, 1759, 1765, 1765, 1767, 1768, 1769, 1780,
                    1780, 1785, 1789, 1795, 1795, 1835, 1840, 2075, 2075, 2075,
                    2075, 2075, 2135, 2151, 2178, 2190, 2213, 2234, 2257, 2270,
                    2295, 2315, 2330, 13000}
    };

    // stage tick thresholds and restart points for the boss loops, one entry per stage
    public final int[] midLoopEndTick = {960, 1160, 1195};

    /**
     * updatePhase rewinds stageTick to this value and spawnIndex to midLoopStartRecord whenever a
     * mid boss is alive and stageTick passes midLoopEndTick, so the escort waves replay until the
     * boss dies. In mode 1, passing 960 goes back to tick 700 and record 52, whose spawnTicks
     * entry 710 is the first after 700, so records 52 onward repeat.
     */
    public final int[] midLoopStartTick = {700, 1040, 1002};

    /**
     * Each start record must be the first record whose spawnTicks entry lies after the paired
     * start tick, or records would be skipped or fire late. Mode 2 pairs 1040 with record 55 (tick
     * 1050) and mode 3 pairs 1002 with record 86 (tick 1010).
     */
    public final int[] midLoopStartRecord = {52, 55, 86};

    /**
     * Upper tick of the final-boss loop, tested by updatePhase in the same way as midLoopEndTick
     * but while finalBossAlive is set.
     */
    public final int[] finalLoopEndTick = {1820, 2240, 2350};

    /**
     * Tick the final-boss loop rewinds to. In mode 1, passing 1820 returns to 1617 and record 119,
     * whose entry 1620 is the next one after 1617.
     */
    public final int[] finalLoopStartTick = {1617, 2100, 2100};

    /**
     * Record index paired with finalLoopStartTick; spawnIndex is set to it on each rewind.
     */
    public final int[] finalLoopStartRecord = {119, 133, 175};

    /**
     * Left corner label drawn by drawBottomBar, where null draws nothing. updateSoftKeys rewrites
     * both labels from gameState on every paint, so values written elsewhere last one frame at
     * most.
     */
    public String leftSoftLabel = null;

    /**
     * Right corner label, set together with leftSoftLabel by setSoftKeyLabels.
     */
    public String rightSoftLabel = null;

    /**
     * Set by handleSelectKey when a stage row is chosen. The run loop then resets the player,
     * loads the saved state for the chosen level, prepares the stage and clears the flag, all on
     * the game thread.
     */
    public boolean loadLevelPending = false;

    /**
     * Set when the new-game difficulty menu is confirmed. The run loop resets the player, prepares
     * stage 1, raises boom so the intro page shows first, and clears the flag.
     */
    public boolean newGamePending = false;

    /**
     * Set by returnToMainMenu. The title state of the run loop then resets the player and reloads
     * stage 1 under the loading text and clears it; selectMenuItem also reads it to decide whether
     * the last entry exits.
     */
    public boolean titleResetPending = false;

    /**
     * Raised by every key press and release and by pauseGame. The run loop consumes it once per
     * pass, firing the charged shot when chargeReady is set and the player is not dying, and
     * clearing chargeReady either way.
     */
    public boolean chargeReleasePending = false;

    /**
     * Screen state: 1 loading, 2 title, 3 play, 4 stage results, 6 help, 7 about, 8 high scores, 9
     * hidden and 2000 splash. run, paint, keyPressed and updateSoftKeys all switch on it.
     */
    public int gameState = 0;

    /**
     * State that the help, about and high-score screens return to when closed; selectMenuItem
     * stores gameState here before switching.
     */
    public int returnState = 0;

    // 主角动画帧编号
    public int playerAnimFrame = 0;

    // Power-up item bar slots, 0 means empty
    public int[] itemBar;

    /**
     * Last key code pressed in play or on the results screen. keyReleased writes 16 and several
     * paths write 100 after acting; no check here responds to either value, so one press is not
     * acted on twice.
     */
    public int pressedKey;

    /**
     * Set by any key on the results screen; the run loop consumes it to show the next result line
     * at once instead of waiting for resultStepTimer.
     */
    public boolean resultKeyPressed = false;

    /**
     * Frames since the last result line appeared. A new line appears once it passes 2 or on a key
     * press, and it starts at 3 so the first line shows on the next frame.
     */
    public int resultStepTimer = 0;

    // Frames since the last volley
    public int framesSinceVolley = 0;

    /**
     * Each held flag is set by keyPressed and cleared by keyReleased. Every press in play clears
     * all of them first, so only the most recent key counts as held.
     */
    public boolean nextItemHeld = false;

    public boolean upHeld = false;

    public boolean useItemHeld = false;

    public boolean leftHeld = false;

    public boolean chargeKeyHeld = false;

    public boolean rightHeld = false;

    public boolean downHeld = false;

    // Number of items held in the item bar
    public int itemBarCount = 0;

    /**
     * True on ticks where a movement key was held; the run loop then advances playerAnimFrame an
     * extra step, and flyingOut forces it on.
     */
    public boolean playerMoving = false;

    /**
     * Paint frames since the dash item was used; drawPlayer advances it on every paint and ends
     * dashing once it reaches 100.
     */
    public int dashTimer;

    /**
     * bombTimer lengthens the hit columns of checkContactA and checkContactB.
     */
    public int bombTimer = 0;

    /**
     * True during the bomb's charging phase. While set, checkContactA runs each tick with a column
     * that grows upward and fireVolley is blocked; after 50 ticks the run loop switches to
     * blastActive.
     */
    public boolean bombActive = false;

    /**
     * Paint frames since the beam item started. drawBeam advances it and ends the beam at 36, and
     * drawBackground reads it for the flashing pattern.
     */
    public int beamFrame = 0;

    /**
     * True while the beam item is in effect; checkProximityHits then deals 1 damage per tick along
     * the player's row, column and both diagonals.
     */
    public boolean beamActive = false;

    /**
     * Current stage number. initArrays and resetPlayer set it to 0 and each prepareStage adds 1
     * before loading, so stage 1 is mode 1; per-mode tables are indexed with mode - 1.
     */
    public int mode;
    /**
     * Counts updatePhase calls while no boss is alive and the stage is not cleared. Even values
     * set driftStep, and paint shows the start label while it is below 25.
     */
    public int timer = 0;
    /**
     * Ticks since the stage was cleared; updatePhase starts the fly-out after 80 and opens the
     * results after 105.
     */
    public int outroTimer;
    /**
     * While true the intro page shows instead of play and the run loop only counts introTick; it
     * ends after 160 ticks or on the right soft key or '#'.
     */
    public boolean boom = false;
    /**
     * Set by the boss warning. While true, input is ignored and stepPlayerTowards walks the player
     * to (64, 110) at 3 pixels per tick until the stage's fixed release tick.
     */
    public boolean walkingIn = false;
    /**
     * Set 80 ticks after the stage is cleared; the player then rises 10 pixels per tick until the
     * results open at tick 105.
     */
    public boolean flyingOut = false;
    /**
     * Ticks spent on the intro page; drawStoryTitle fades by it and drawSkipFrame blinks its hint
     * on it.
     */
    public int introTick = 0;
    /**
     * Selected entry of the title or in-game menu. The title menu uses 1 to 7 and the in-game menu
     * 0 to 7, where 0 resumes play.
     */
    public int menuCursor = 1;
    /**
     * Selected row of the stage menu. Row 0 closes the menu, and row c loads saved level c + 1, or
     * c + 4 when settings[2] is set.
     */
    public int stageCursor = 1;
    /**
     * In-game menu flag for states 3 and 4. While set, the run loop does no game update and paint
     * draws the menu list instead of the playfield.
     */
    public boolean pause_flag;
    /**
     * Open stage menu; keyPressed routes keys to handleSelectKey while the higher-priority menus
     * are closed.
     */
    public boolean stageMenuOpen = false;
    /**
     * Open sound menu; it is the last of the four overlays keyPressed checks, so it only gets keys
     * when the other three are closed.
     */
    public boolean soundMenuOpen = false;
    /**
     * Charge meter from 0 to 12, raised by 2 per tick of held fire. drawChargeCells fills one cell
     * per unit, and the tick after it reaches 12 sets chargeReady.
     */
    public int chargeLevel = 0;
    /**
     * Must be set before charging counts: the first held tick only arms and zeroes chargeLevel.
     * prepareStage clears it.
     */
    public boolean chargeArmed = false;
    /**
     * A full charge waiting for release. The run loop fires the charged shot on the next
     * chargeReleasePending and clears this flag either way.
     */
    public boolean chargeReady = false;
    /**
     * True while the charged column is out; checkShotHits uses it and drawChargeShot ends it after
     * 51 paint frames.
     */
    public boolean chargeShotActive = false;
    // Frames since the charged shot was released; the shot's length grows with it up to 15
    public int chargeShotTimer;
    // Index into the player bullet array
    public int bulletIndex;
    /**
     * Shared scratch index. spawnActors leaves the chosen enemy slot here for spawnActor;
     * updateSprites and the init and clear loops use it as their counter; showLoadingProgress uses
     * it to pass the loading bar width to paint.
     */
    public int slotIndex;
    // Player bullet slots chosen for the current volley
    public int[] volleySlots;
    /**
     * Scratch slot indices. Entry 0 is the shot search cursor and the first claimed slot;
     * entries 1 to 3 hold the extra slots claimed by spawnEvent, so at least four entries are
     * needed.
     */
    public int[] shotSlots;
    /**
     * Shared loop index for the enemy pool. updatePlayer, faceDirection, drawColumn and the span
     * drawers read the current enemy through it, while drawEnemies, drawEffects and
     * drawScoreDigits reuse it for other pools.
     */
    public int enemyIndex;
    public int originY;
    public int speed;
    /**
     * Next script record to spawn. It indexes both spawnTicks[mode - 1] and recordOffsets, and
     * becomes the spawned enemy's type, which updatePlayer uses to read that record's steps.
     */
    public int spawnIndex = 0;
    /**
     * Shared loop index for player bullets in checkBulletHits and for enemy bullets in
     * checkPlayerCollisions; useItemSlot, drawBombColumn, drawBlast and drawItemIcons reuse it as
     * well.
     */
    public int shotIndex;
    // Index into the enemy sprite array
    public int targetIndex;
    // Index into the item sprite array
    public int pickupIndex;
    // Index into the item bar
    public int itemBarIndex;
    public int life;
    public int maxLife;
    /**
     * Index of the selected item bar slot, kept below itemBarCount except when the bar is empty,
     * where it stays 0.
     */
    public int itemBarCursor = 0;
    /**
     * Play ticks since the stage began; the spawn table, boss loops, image releases and boss
     * warning are all keyed on it. updatePhase and damageEnemy may set it backward or forward.
     */
    public int stageTick = 0;
    /**
     * Ticks since the item cursor last moved; handleInput needs more than 4 before the next move.
     */
    public int slotSwitchTicks;
    /**
     * Ticks since an item was last used; useItemSlot needs more than 4 before the next use.
     */
    public int itemUseTicks;
    public int bossY;
    /**
     * Intro page number; only page 0 has behaviour, counting introTick and drawing the title.
     */
    public int introPage = 0;
    /**
     * gameState saved by pauseGame when the canvas is hidden and restored by showNotify.
     */
    public int pausedState = 0;
    /**
     * Set when a power pickup raises the power level; drawPlayer then shows the mirrored glow pair
     * for 15 frames.
     */
    public boolean levelUpGlow = false;
    // Widened collision range around the player
    public boolean dashing = false;
    /**
     * Set by drawPlayer 35 frames after the player dies. paint then hides the player and shows the
     * failed label, and the left soft key opens the menu.
     */
    public boolean gameOver = false;
    /**
     * The player sprite. type holds the power level 0 to 8, hp runs 0 to 19 with death below 0,
     * and damage is what contact deals to enemies.
     */
    public GameObject player = null;
    /**
     * Enemy pool with slots 0 to 23 in use. Slots are reused by switching active, and partnerIndex
     * and bossIndex refer to slots of this array.
     */
    public GameObject[] enemies = null;
    /**
     * Player bullet pool with slots 0 to 24 in use; fireVolley claims inactive slots and moveShots
     * retires them once off screen.
     */
    public GameObject[] bullets = null;
    /**
     * Enemy bullet pool with slots 0 to 39 in use; type picks the behaviour in updateSprites and
     * the image in drawEnemies.
     */
    public GameObject[] enemyBullets = null;
    /**
     * Pickup pool with slots 0 to 4 in use. powerUp 1 raises the power level, 2 restores hp, and 3
     * to 5 go into the item bar.
     */
    public GameObject[] items = null;
    /**
     * Set to 1 when the loading state finishes; drawLoadingScreen stops drawing the progress bar
     * once it is non-zero.
     */
    public int loadingDone = 0;
    /**
     * spawnEvent overwrites this with the number of shot slots claimed by the current event,
     * and uses it as an index into shotSlots.
     */
    public int claimedCount;
    /**
     * Set when a final boss dies. Spawning stops, updatePhase runs the outro, and the beam and
     * column damage in paintSprites no longer hurt the player.
     */
    public boolean stageCleared = false;
    /**
     * Paint frames since the last hit. drawPlayer clears immune once it passes 22, and canAct
     * blinks the player by it.
     */
    public int immuneTimer = 0;
    // Player is temporarily immune after a hit
    // 图片闪烁
    public boolean immune = false;
    /**
     * Loop index over claimed shot slots for setShotParams, which writes through
     * shotSlots[claimedIndex].
     */
    public int claimedIndex;
    /**
     * Sign of the x component split off by aimAt, aimSprite and faceDirection; as a field, each
     * call overwrites it.
     */
    public int signX;
    public int signY;
    /**
     * Shared cursor: the span drawers step the x of each beam piece with it, and updatePlayer
     * keeps the pseudo-random shot index for kinds 41, 42, 57 and 58 in it.
     */
    public int spanX;
    /**
     * Copy of a kind 49 enemy's lastHeading taken while it is painted; the trail pieces are read
     * from the trailPos entries after it.
     */
    public int trailIndex;
    /**
     * Counter for the five stacked segments drawn by drawColumn.
     */
    public int segmentIndex;
    public int screenX;
    /**
     * Spawn records fired this stage; the results use it as the denominator of accuracy, and
     * prepareStage resets it.
     */
    public int spawnCount;
    // One point for each destroyed enemy
    public int enemiesKilled;
    /**
     * Kill percentage computed once on the results screen as enemiesKilled * 100 / spawnCount, or
     * 0 when nothing spawned.
     */
    public int accuracy;
    /**
     * accuracy * 100 * mode, added to the score on the results screen; 80 percent in mode 2 gives
     * 16000.
     */
    public int accuracyBonus;
    /**
     * (hp + 1) * 200 * mode, added to the score on the results screen; hp 10 in mode 2 gives 4400.
     */
    public int lifeBonus;
    /**
     * Score before the result bonuses, kept so drawHud can show it above the total.
     */
    public int baseScore;
    /**
     * True while a mid boss (kind 34, 41 or 49) is alive. It drives the tick loop in updatePhase,
     * the boss step loop in updatePlayer and the boss gauge.
     */
    public boolean midBossAlive = false;
    /**
     * True while a final boss (kind 35, 42 or 50) is alive; used like midBossAlive but with the
     * final-loop tables.
     */
    public boolean finalBossAlive = false;
    /**
     * Slot of the latest mid or final boss. drawBossGauge reads its hp, each destroyed kind 55
     * raises its state, and a dying kind 55 waits for it to go inactive.
     */
    public int bossIndex;
    /**
     * checkContactB uses blastX as the x position of its hit column.
     */
    public int blastX;
    /**
     * checkContactB uses blastY as the lower y limit of its hit column.
     */
    public int blastY;
    /**
     * True for the 16 ticks after a bomb detonates, while checkContactB hits everything above
     * blastY near blastX.
     */
    public boolean blastActive = false;
    /**
     * Whether the title menu list is open in state 2. The title music is stopped while it is open,
     * and showNotify reopens it after a hide.
     */
    public boolean titleMenuOpen = false;
    /**
     * Slot of the last kind 47 spawned, so the kind 48 spawned next can link to it through
     * partnerIndex.
     */
    public int partnerSlot;
    /**
     * Blink counter for the full charge bar, counted modulo 5 by drawChargeCells.
     */
    public int chargeBlink;
    /**
     * Damage of the current hit, written before damageEnemy is called so the kind 46 branch can
     * add back exactly what was taken.
     */
    public int hitDamage;
    /**
     * Set when the third stage's results start. The right soft key then returns to the title
     * instead of continuing, and its label changes.
     */
    public boolean gameCompleted = false;
    /**
     * Place of the bullet being set up in the current volley: 0 for the centre and 1 to 4 for side
     * bullets. fireShot stores it in the bullet's direction for drawing.
     */
    public int volleyIndex;
    /**
     * Set by updatePhase on every second tick while no boss is alive. The following paint's
     * updateParticles and the next tick's updateSprites then move dying bullets and light
     * particles down one pixel.
     */
    public boolean driftStep;
    /**
     * Particle pool with slots 0 to 14 in use, filled by spawnEnemyParticle and
     * spawnPlayerParticle and animated by updateParticles.
     */
    public GameObject[] effects = null;
    /**
     * Cursor of the difficulty menu opened for a new game, 0 or 1; confirming stores it in
     * settings[2].
     */
    public int newGameDifficulty;
    /**
     * Open new-game difficulty menu; it has the highest priority when keyPressed routes keys to
     * the overlays.
     */
    public boolean newGameMenuOpen = false;
    /**
     * Cursor of the difficulty menu opened before the stage menu; confirming stores it in
     * settings[2].
     */
    public int loadDifficulty;
    /**
     * Open load difficulty menu, routed to handleModeKey when the new-game menu is closed.
     */
    public boolean loadMenuOpen = false;
    // settings[1] != 0 turns sound on
    /**
     * settings[2] switches on both the 2.5 times kill score and the extra point of damage per enemy
     * bullet.
     */
    /**
     * Record 1 of the store. settings[0] and settings[3] count unlocked stages (1 to 3). settings[2] == 0
     * picks which of the two the stage menu uses, and settings[1] == 1 selects the sound-on menu. A
     * new store starts at {1, 1, 0, 1}.
     */
    // [0] and [3]: highest selectable entry per mode, [1]: sound on/off, [2]: selected mode
    public byte[] settings = new byte[4];
    /**
     * Number of result lines shown, rising from 0 to 11. drawHud draws that many, and the right
     * soft key only leaves the results once it passes 10.
     */
    public int resultStep;
    /**
     * True while a reload is in progress. paint shows the loading text instead of the game, and
     * showNotify clears it if the canvas was hidden meanwhile.
     */
    private boolean levelLoading = false;
    /**
     * Movement action of the current script step, read by updatePlayer each tick.
     */
    public short stepAction;
    /**
     * Length of the current step: the step ends on the tick where the enemy's stepTick equals it.
     */
    public short stepTicks;
    /**
     * Event of the current step, passed to spawnEvent on the step's last tick when non-zero.
     */
    public short stepEvent;
    /**
     * Kind byte of the record being stepped; it picks the per-kind behaviour in updatePlayer and
     * the spawn point and look in the fire methods.
     */
    public short scriptKind;
    /**
     * Index of the record's last step; the enemy leaves play when that step ends.
     */
    public short lastStep;
    /**
     * Ring of the last five positions of a kind 49 boss, written by updatePlayer at slot
     * lastHeading and read by paintSprites for the trailing body pieces. The starting points lie
     * above the top edge.
     */
    public int[][] trailPos = {{64, -6}, {64, -6}, {64, -6}, {64, -6}, {64, -6}};

    // horizontal offsets cycled through by event 17
    public final short[] patternOffsets = {-17, 7, 22, -22, 11, 17, -7, -2, 2, -11};
    /**
     * Cursor into item for event 17; it is kept within 0 to 9.
     */
    public int patternIndex;
    /**
     * Images per stage set. Mode 1 loads the first count from Stages45.dat, mode 2 the second
     * after skipping the first count plus 4, and mode 3 the third from Stage6.dat; the boss loads
     * also use these counts as skip offsets into the same files.
     */
    protected short[] stageImageCounts = {12, 9, 17};
    /**
     * This holds 49 fixed images plus one per stageImageCounts[2] entry: 49 + 17 = 66 slots.
     */
    /**
     * This holds 66 slots with the initial stageImageCounts (49 + 17), and indices drawn here reach 61.
     * The length is fixed at construction, so later changes to stageImageCounts do not resize it.
     */
    /**
     * Slots 0-48 hold fixed images. Stage images start at 49, sized for the largest stage set
     * (stageImageCounts[2] = 17).
     */
    protected Image[] image = new Image[49 + stageImageCounts[2]];
    /**
     * Images from the head of compressedPng.dat. Slot 0 is drawn by paintSlogan, slots 3 and 4 by
     * drawMenuButtons, and drawLoadingScreen puts /sp.png into slot 1. The loading state releases
     * slot 0 and the title state slots 1 and 2.
     */
    protected Image[] hudImages = new Image[5];
    /**
     * Boss images, loaded on first need by paintSprites into slots 3 and up; prepareStage clears
     * slots 1 to 9, and damageEnemy and selectMenuItem release some of them.
     */
    protected Image[] bossImages = new Image[10];
    /**
     * Eight tone sounds read from /0.ott to /7.ott. Index 0 is started on the title, 1 by pickups,
     * 2 by the dash, 3 by the charge shot and bomb, 4 by the beam, 5 by boss warnings, 6 by kills
     * and 7 on the results screen.
     */
    public Sound[] sound = new Sound[8];
    /**
     * Index of the sound last played. handleSoundKey sets it to -1 while sound is off and restores
     * resumeSound when sound is turned back on.
     */
    public int currentSound = 0;
    /**
     * Index restored into currentSound when sound is turned back on outside the title state.
     */
    public int resumeSound = 0;
    /**
     * Stream shared by loadOffsets and loadSounds while a resource is read; set back to null when
     * reading finishes.
     */
    InputStream is = null;
    /**
     * The small font sets the menu row height, the bottom bar height and most text.
     */
    protected final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Medium font for screen titles and the centred play labels.
     */
    protected final Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /**
     * Depends on smallFont being set up first, since fields initialise in declaration order, so
     * this line must stay below smallFont. With a 12-pixel font it is 115, which leaves a 13-pixel bar at
     * the bottom.
     */
    int bottomTextY = 128 - smallFont.getHeight() - 1;

    /**
     * Owning application, used for its overlay and to exit.
     */
    private Midlet midlet = null;

    /**
     * Game loop thread; startGame creates it only while it is null, so the loop is started once.
     */
    private Thread thread;

    /**
     * Cleared by pauseGame and set again by showNotify, so a second hide does not overwrite
     * pausedState with 9 and showNotify knows a saved state is waiting.
     */
    public boolean resumed = true;

    /**
     * True while the canvas is hidden.
     */
    public boolean paused = false;

    /**
     * Image of the kind 34 boss, loaded from /040601.png the first time that boss is painted.
     */
    private Image midBossImage = null;

    /**
     * Number of pickups placed so far by a two- or three-pickup drop; the pickup's order picks its
     * powerUp and direction.
     */
    int dropIndex;

    /**
     * Handle to the dragon1 store while a load or save runs; each use opens and closes it.
     */
    protected RecordStore rs;
    /**
     * Copies of the player state that saveProgress takes before writing them out.
     */
    protected int savedType, savedScore, savedSlot0, savedSlot1;
    protected int savedSlot2, savedSlot3;
    /**
     * Item count, cursor and hp copies, written by saveProgress in the same record.
     */
    protected int savedSlot4, savedItemCount, savedItemBarCursor, savedHp;
    /**
     * The five high scores in descending order, stored as record 2 at 4 bytes each.
     */
    public int[] highScores = new int[5];

    /**
     * In-game menu entries indexed by menuCursor. The title menu draws from entry 1, so entry 0,
     * which resumes, is offered only in play and on the results screen.
     */
    protected static final String[] menuStrings = {"继续", "执行", "读取",
            "说明", "高分榜", "选项", "关于", "退出"};

    /**
     * The two difficulty choices, indexed by newGameDifficulty or loadDifficulty.
     */
    protected static final String[] difficultyStrings = {"简单模式", "困难模式"};

    /**
     * Stage menu rows. Entry 0 closes the menu, and only the unlock count plus one rows are shown,
     * so locked stages stay hidden.
     */
    protected static final String[] stageSelectStrings = {"菜单", "第4关", "第5关",
            "第6关"};
    /**
     * Sound menu rows for sound on; soundOffStrings is shown instead while settings[1] is not 1.
     */
    protected static final String[] soundOnStrings = {"菜单", "声音  开"};
    protected static final String[] soundOffStrings = {"菜单", "声音  关"};
    /**
     * Help page from 0 to 8, moved by handleListKey and reset to 0 when the help screen closes.
     */
    private int helpIndex;
    public static final String[] str = {
            //help1
            " \u9f99\u4e4b\u7ffc\u7684\u4f7f\u7528\u65b9\u6cd5 & \u662f\u4e0a\u4e0b\u5de6\u53f3\u79fb\u52a8\u548c & \u653b\u51fb\u3002\u653b\u51fb\u65b9\u5f0f\u5206 & \u57fa\u672c\u653b\u51fb\u3001\u7279\u6b8a & \u653b\u51fb\u3001\u5fc5\u6740\u6280\u4e09\u79cd\u3002&\u6309#\u952e\u5347\u7ea7\u6b66\u5668,",
            //help2
            " \u53ef\u7528\u5347\u7ea7\u6b21\u6570&\u53f3\u4e0b\u89d2\u663e\u793a;&*\u952e\u8d2d\u4e70\u6b66\u5668\u5347\u7ea7& <1> [\u57fa\u672c\u653b\u51fb]",
            //help3
            " \u81ea\u52a8\u55b7\u706b\uff0c\u653b\u51fb\u529b & \u4e0d\u662f\u5f88\u5f3a\u3002& <2> [\u7279\u6b8a\u653b\u51fb] & \u7834\u574f\u6307\u5b9a\u654c\u4eba\u7684\u540c & \u65f6\uff0c\u53ef\u4ee5\u5229\u7528\u6240\u83b7 & \u7684\u6b66\u5668\u589e\u52a0\u653b\u51fb\u529b",
            //help4
            " \u3002\u6b66\u5668\u4e5f\u5206\u597d\u51e0\u79cd & \uff0c\u53ef\u4ee5\u5c06\u7ea2\u8272\u7684\u57fa & \u672c\u653b\u51fb\u5347\u7ea7\u5230\u7b2c9\u7ea7 & \uff0c\u6709\u7684\u662f\u5728\u7d27\u6025\u72b6 & \u6001\u65f6\u4f7f\u7528\u3002\u6b66\u5668\u6709 & \u7ea2\u8272\u3001\u84dd\u8272\u3001\u9ec4\u8272",
            //help5
            " \u4e09\u79cd\u989c\u8272\u3002\u4f7f\u7528\u7ea2 & \u8272\u65f6\uff0c\u55b7\u706b\u6301\u7eed\u4e00 & \u5b9a\u7a0b\u5ea6\uff1b\u84dd\u8272\u5f62\u6210 & \u9632\u62a4\u5899\uff0c\u4fdd\u62a4\u706b\u9f99 & \uff1b\u9ec4\u8272\u55b7\u51fa\u95ea\u7535\u3002 & \u6b66\u5668\u53ef\u6536\u96c65\u4e2a\uff0c",
            //help6
            " \u4f7f\u7528\u65f6\u6309\u6570\u5b57\u952e1 & \u9009\u62e9\u8981\u4f7f\u7528\u7684\u6b66\u5668\u3002 & <3> [\u5fc5\u6740\u6280] & \u6309\u6570\u5b57\u952e5\u5373\u53ef\u3002 & \u753b\u9762\u5de6\u8fb9\u663e\u793a\u6b66\u5668 & \u80fd\u91cf\u503c\u60c5\u51b5\uff0c\u84c4\u6ee1",
            //help7
            " \u4e4b\u540e\u653e\u624b\u5c31\u53ef\u4ee5\u55b7 & \u706b\u7130\uff0c\u53d7\u5230\u653b\u51fb\u4e5f & \u4e0d\u5f71\u54cd\u586b\u5145\u3002& [\u4f7f\u7528\u65b9\u6cd5] & <1> \u79fb\u52a8\uff1a & \u6570\u5b57\u952e2\u30014\u30016\u30018",
            //help8
            " <2> \u4e3a\u4e86\u4f7f\u7528\u5fc5\u6740 & \u6280\u800c\u79ef\u84c4\u80fd\u91cf\u503c\u65f6 & \u6309\u6570\u5b57\u952e5\uff0c\u53d1\u5c04 & \u65f6\u653e\u624b\u5373\u53ef\u3002&\u6bcf\u51733\u6b21& <3> \u9009\u62e9\u6b66\u5668\u662f\u6570",
            //help9
            " \u5b57\u952e1\uff0c\u4f7f\u7528\u6b66\u5668&\u662f\u6570\u5b57\u952e3\u3002\u83b7\u5f97 & \u84dd\u8272\u751f\u547d\u7403\u53ef\u4ee5\u589e & \u52a0\u4f53\u529b\u3002& <4>\u6e38\u620f\u4e2d\u547c\u53eb\u83dc & \u5355\u4e3a\u5de6\u8f6f\u952e\u3002"};


    // 动画帧轮播
    private int flickerFrame = 0;
    /**
     * DirectGraphics wrapper taken in drawLoadingScreen; the flipped and rotated drawing helpers
     * go through it.
     */
    DirectGraphics directGraphics;
    /**
     * Score digits still to draw, consumed by drawScoreDigits.
     */
    private int scoreRemainder;
    /**
     * Left shift applied to all the HUD bars and cells, moving them 15 pixels left of their base
     * x.
     */
    private static int hudShiftX = 15;
    /**
     * Counter modulo 8 for blinking the boss gauge when low.
     */
    int bossBarBlink = 0;
    /**
     * Boss gauge fill width in pixels, recomputed on each paint by drawBossGauge.
     */
    int bossBarWidth;
    /**
     * Counter modulo 8 for blinking the life bar when low.
     */
    int lifeBarBlink = 0;

    /**
     * Splash progress from 0 up to 300 in steps of 2; run advances it every 25 ms, and paintSlogan
     * uses it to reveal the logo and the slogan.
     */
    private int splashProgress = 0;

    /**
     * Reads two one-int records before the loop can start. LZY2-QX sets counter to 1 when it holds
     * 1, and LZY2-SJ sets tick when it holds a non-zero value. Each store is created if missing,
     * and any failure is printed and leaves the static at its earlier value. initArrays then
     * builds the player and every pool, so they exist before run touches them.
     */
    public GameCanvas(Midlet midlet) {
        try {
            // openRecordStore with true creates the store when missing, so on a first run
            // getNumRecords is 0 and counter keeps its default.
            RecordStore store = RecordStore.openRecordStore("LZY2-QX", true);

            int i = store.getNumRecords();

            if (i > 0) {
                int shu_zu = 1;

                byte[] arrayOfByte = store.getRecord(shu_zu);

                ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(
                        arrayOfByte);

                DataInputStream localDataInputStream = new DataInputStream(
                        localByteArrayInputStream);
                // readInt takes the first four bytes big-endian; a record shorter than that
                // throws, and the catch leaves counter unchanged.
                int s = localDataInputStream.readInt();
                if (s == 1) {
                    counter = 1;
                }
            }
            store.closeRecordStore();

        } catch (Exception localException) {
            localException.printStackTrace();
        }
        try {
            RecordStore store = RecordStore.openRecordStore("LZY2-SJ", true);

            int i = store.getNumRecords();

            if (i > 0) {
                int shu_zu = 1;

                byte[] arrayOfByte = store.getRecord(shu_zu);

                ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(
                        arrayOfByte);

                DataInputStream localDataInputStream = new DataInputStream(
                        localByteArrayInputStream);
                int s = localDataInputStream.readInt();
                // Zero counts as no value, so tick keeps its previous value.
                if (s != 0) {
                    tick = s;
                }
            }
            store.closeRecordStore();

        } catch (Exception localException) {
            localException.printStackTrace();
        }

        System.out.println("property:" + counter);


        this.midlet = midlet;

        // Both saved values are loaded before initArrays() runs.
        initArrays();

    }


    // Reads the resource into the buffer and records in recordOffsets the offset after each -101 separator byte
    private void loadOffsets(String path, byte[] buffer) {

        // s is the next free slot of recordOffsets; slot 0 is reserved for offset 0, the start of
        // the first record.
        int s = 1;

        // getResourceAsStream returns null for a missing resource; the read then throws and the
        // empty catch leaves the buffer and offsets partly filled.
        this.is = getClass().getResourceAsStream(path);

        try {
            // One read may return fewer bytes than asked for, so read on until the buffer is full
            // or the file ends.
            int n = 0, r;
            while (n < buffer.length
                    && (r = this.is.read(buffer, n, buffer.length - n)) > 0) {
                n += r;
            }

            // Example: bytes 10 20 -101 30 -101 give recordOffsets {0, 3, 5}, so record 1 starts
            // at byte 3.
            this.recordOffsets[0] = 0;
            // The scan stops one byte before the end, so a separator in the last byte is never
            // recorded; a record starting after it would hold no bytes anyway.
            for (int i = 0; i < stageDataSizes[(this.mode - 1)] - 1; i++)
                if (buffer[i] == -101) {
                    // recordOffsets needs one more slot than there are separators, which is what recordCounts
                    // gives per mode. Too many separators throw, and the catch below hides that.
                    this.recordOffsets[(s++)] = (short) (i + 1);
                }
            this.is.close();

            this.is = null;

        } catch (Exception e) {
        }
    }

    /**
     * Returns the byte at offset in the given record. The records are located through the offsets
     * that loadOffsets stored in recordOffsets.
     */
    private int readByte(int record, int offset) {
        // The byte is sign-extended, so stored values 128 to 255 come back as -128 to -1.
        // spawnActor adds 64 to field 0, so a stored -20 places the enemy at x 44.
        return this.stageData[(this.recordOffsets[record] + offset)];
    }

    /**
     * Loads the current mode's script into stageData and its record offsets, reusing what is
     * already there when the marker matches.
     */
    private void loadStageData() {

        // The cached stageData is reused when loadedStageMarker already marks the current mode: 1 for mode 1, 16 for
        // mode 2. In that case the file is not read again.
        if (((this.loadedStageMarker == 1) && (this.mode == 1))
                || ((this.loadedStageMarker == 16) && (this.mode == 2))
                || ((this.loadedStageMarker == 256) && (this.mode == 3))) {
            return;
        }

        // Dropping both arrays before the collection lets the old script be freed before a new
        // buffer of a different size is allocated.
        this.stageData = null;
        this.recordOffsets = null;

        System.gc();

        delay(20);

        // The buffer is exactly the file size for this mode, so loadOffsets can fill it and scan
        // all of it.
        this.stageData = new byte[stageDataSizes[(this.mode - 1)]];

        this.recordOffsets = new short[recordCounts[(this.mode - 1)]];

        try {
            // Mode 1 reads /Move4.dat, mode 2 /Move5.dat and mode 3 /Move6.dat.
            loadOffsets("/Move" + (this.mode + 3) + ".dat", this.stageData);
        } catch (Exception e) {
        }

        // The marker is set even when reading failed, so a failed read is not retried while the
        // mode stays the same.
        if (this.mode == 1) {
            this.loadedStageMarker = 1;
        } else if (this.mode == 2) {
            this.loadedStageMarker = 16;
        } else if (this.mode == 3) {
            this.loadedStageMarker = 0;
        }

        System.gc();

        delay(10);

    }

    /**
     * With collect set, the image is freed right away by a garbage collection followed by
     * delay(50). Without it, only the reference is cleared.
     */
    private void releaseBossImage(short index, boolean collect) {
        // Clearing the reference lets the image be collected; callers releasing several slots pass
        // collect only on the last one, so the pause happens once.
        if (this.bossImages[index] != null) {
            this.bossImages[index] = null;
        }

        if (collect) {
            System.gc();
            delay(50);
        }
    }

    /**
     * Only clears the reference so the image can be collected once its screen is no longer shown.
     */
    private void releaseHudImage(short index) {
        if (this.hudImages[index] != null) {
            this.hudImages[index] = null;
        }
    }

    // Each entry in the resource is a 5-character decimal length followed by that many image bytes;
    // skips the first skip entries, then loads count images into images from index start
    private void loadImages(String path, Image[] images,
                            int start, int count, int skip) {
        // Each entry header is five ASCII digits turned into a String for parseInt, so a header of
        // 01234 means 1234 image bytes follow.
        byte[] header = new byte[5];
        try {
            // readFully and skipBytes go on until every byte is read or skipped; a plain read or
            // skip may stop short.
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(
                    path));
            // Skipped entries are read past one at a time, since each length is known only from
            // its own header.
            for (int i = 0; i < skip; i++) {
                in.readFully(header);
                int j = Integer
                        .parseInt(new String(header));
                in.skipBytes(j);
            }

            int i = count;
            int k = start;
            while (i > 0) {
                in.readFully(header);

                int m;
                // data is sized to the entry length m, and createImage decodes all m bytes.
                byte[] data = new byte[m = Integer.parseInt(new String(header))];

                in.readFully(data);

                // images needs slots start through start + count - 1. If
                // anything fails, the remaining slots keep their previous contents, because the
                // exception is ignored.
                images[k] = Image.createImage(data, 0, m);

                i--;
                k++;
            }
            // The stream is closed only on success; an exception leaves it to be collected.
            in.close();
        } catch (Exception e) {
        }
    }

    /**
     * Plays sound index once, after stopping a different current sound. Indices 0 and 7 are only
     * started when that sound is in state 1, the Sound API's stopped state, so music already
     * playing is not restarted by the per-frame calls.
     */
    private void playSound(int index) {

        // Nothing plays while sound is off, while the game is paused, or while item 2 is selected
        // with titleMenuOpen set.
        if ((this.settings[1] == 0)
                || ((this.gameState == 2) && (this.titleMenuOpen))
                || (this.pause_flag)) {
            return;
        }
        // While sound 5 is current and not stopped, every other request is dropped, so the boss
        // warning plays to its end.
        if ((this.currentSound == 5) && (this.sound[this.currentSound].getState() != 1)) {

            return;
        }
        // Asking for a different index stops the current one first; asking for the same index does
        // not.
        if (index != this.currentSound) {
            stopSound();
        }
        if ((index != 0) && (index != 7)) {
            this.currentSound = index;
            this.sound[this.currentSound].play(1);
        } else if (this.sound[index].getState() == 1) {
            this.currentSound = index;
            this.sound[this.currentSound].play(1);
        }
    }

    /**
     * Does nothing while sound is off or the current sound is already stopped, so callers can
     * invoke it every frame.
     */
    private void stopSound() {
        if ((this.settings[1] == 0) || (this.sound[this.currentSound].getState() == 1)) {
            return;
        }
        // Any exception from stop is ignored.
        if (this.currentSound >= 0) try {
            this.sound[this.currentSound].stop();
        } catch (Exception e) {
        }
    }


    
    /**
     * Spawns the actor described by the current spawn record into the first free enemy slot.
     */
    private void spawnActors()
    {
        slotIndex=0;
        // Uses the first inactive of the 24 slots and stops after one spawn. If all slots are
        // busy, nothing is spawned. spawnActor reads slotIndex, so it must still hold the chosen
        // slot.
        while(slotIndex<24)
        {
            if(!enemies[slotIndex].active)
            {
                // The kind byte of the record picks the arguments of spawnActor(hitWidth,
                // hitHeight, attack, hp, speed, score): hit box half sizes, contact damage, base
                // hp, speed and score.
                enemies[slotIndex].kind=readByte(spawnIndex,3);
                switch(enemies[slotIndex].kind)
                {
                case 29:
                    spawnActor(12,6,3,11,4,4000);
                    return;
                case 30:
                    spawnActor(4,8,2,8,0,4370);
                    return;
                case 31:
                    spawnActor(5,6,2,11,0,4700);
                    return;
                case 32:
                case 52:
                case 53:
                    spawnActor(9,9,3,7,6,4930);
                    return;
                case 33:
                case 54:
                    spawnActor(6,9,3,7,6,4240);
                    return;
                case 34:
                    // Kind 34 is stage 1's mid boss. It takes bossIndex and starts the mid-boss
                    // loop, and the warning plays only in play (state 3), not while the stage runs
                    // behind the title menu.
                    spawnActor(14,12,1,270,0,40000);
                    enemies[slotIndex].boss=true;
                    bossIndex=slotIndex;
                    if(gameState==3 && !gameOver)
                    {
                        playSound(5);
                    }
                    midBossAlive=true;
                    return;
                case 35:
                    // Kind 35 is stage 1's final boss. State 3 starts it in the range
                    // isInvulnerable still lets be hit, and patternIndex restarts event 17's
                    // offsets.
                    spawnActor(26,10,3,318,4,85000);
                    enemies[slotIndex].boss=true;
                    bossIndex=slotIndex;
                    patternIndex=0;
                    finalBossAlive=true;
                    enemies[slotIndex].state=3;
                    return;
                case 36:
                    spawnActor(8,9,0,10,0,5000);
                    return;
                case 37:
                case 59:
                    spawnActor(7,14,0,18,0,5350);
                    enemies[slotIndex].effectStep=0;
                    enemies[slotIndex].state=0;
                    return;
                case 38:
                    spawnActor(8,10,2,13,0,5700);
                    enemies[slotIndex].state=0;
                    return;
                case 39:
                    spawnActor(8,12,1,13,0,5930);
                    return;
                case 40:
                    spawnActor(3,8,6,5,5,5240);
                    enemies[slotIndex].state=5;
                    enemies[slotIndex].effectStep=1;
                    return;
                case 41:
                    // Kind 41 is stage 2's mid boss; its warning plays unless the game is over,
                    // with no check of gameState.
                    spawnActor(20,18,1,450,0,57000);
                    enemies[slotIndex].boss=true;
                    bossIndex=slotIndex;
                    midBossAlive=true;
                    if(!gameOver)
                    {
                        playSound(5);
                    }
                    return;
                case 42:
                    // Kind 42 is stage 2's final boss. It starts unlinked with canFire off, and
                    // its firing comes from the script events that set effectStep and alternate.
                    spawnActor(26,16,3,540,4,100000);
                    enemies[slotIndex].boss=true;
                    bossIndex=slotIndex;
                    enemies[slotIndex].state=0;
                    finalBossAlive=true;
                    enemies[slotIndex].linked=false;
                    enemies[slotIndex].canFire=false;
                    return;
                case 43:
                    spawnActor(16,12,3,12,5,6000);
                    return;
                case 44:
                    spawnActor(12,12,2,12,5,6350);
                    enemies[slotIndex].state=0;
                    enemies[slotIndex].effectStep=0;
                    return;
                case 45:
                    spawnActor(4,4,2,11,0,6700);
                    enemies[slotIndex].state=0;
                    return;
                case 46:
                    spawnActor(7,7,3,6,6,6390);
                    enemies[slotIndex].state=0;
                    return;
                case 47:
                    // Kind 47 remembers its slot in partnerSlot so the kind 48 spawned next links
                    // to it; paintSprites draws a beam between the two while both are linked.
                    spawnActor(7,7,1,6,3,6240);
                    partnerSlot=slotIndex;
                    enemies[slotIndex].linked=true;
                    return;
                case 48:
                    // pairs with the last actor spawned as type 47
                    spawnActor(7,7,1,6,3,6240);
                    // Both sides point at each other, so whichever dies first can unlink the
                    // survivor in damageEnemy.
                    enemies[slotIndex].partnerIndex=partnerSlot;
                    enemies[partnerSlot].partnerIndex=slotIndex;
                    enemies[slotIndex].linked=true;
                    return;
                case 49:
                    // Kind 49 is stage 3's mid boss; lastHeading 0 starts its trail ring at
                    // trailPos[0].
                    spawnActor(13,13,6,283,5,67000);
                    enemies[slotIndex].boss=true;
                    bossIndex=slotIndex;
                    midBossAlive=true;
                    enemies[slotIndex].lastHeading=0;
                    enemies[slotIndex].partnerIndex=0;
                    enemies[slotIndex].effectStep=0;
                    if(!gameOver)
                    {
                        playSound(5);
                    }
                    return;
                case 50:
                    // Kind 50 is stage 3's final boss. It is shielded while its state is below 2,
                    // and each destroyed kind 55 raises that state by one.
                    spawnActor(12,15,1,550,12,150000);
                    enemies[slotIndex].boss=true;
                    enemies[slotIndex].state=0;
                    bossIndex=slotIndex;
                    finalBossAlive=true;
                    return;
                case 55:
                    // Kind 55 is boss-marked but does not take bossIndex or a boss-alive flag, so
                    // its death only raises the state of the boss at bossIndex and does not clear
                    // the screen.
                    spawnActor(12,8,2,100,12,50000);
                    enemies[slotIndex].boss=true;
                    enemies[slotIndex].state=0;
                    return;
                case 57:
                    // Kinds 57 and 58 have no hit box, score 0 and are always shielded by
                    // isInvulnerable; they only act through the firing code in updatePlayer.
                    spawnActor(0,0,2,10000,0,0);
                    enemies[slotIndex].effectStep=0;
                    enemies[slotIndex].boss=true;
                    return;
                case 58:
                    spawnActor(0,0,2,10000,0,0);
                    enemies[slotIndex].effectStep=0;
                    enemies[slotIndex].boss=true;
                    return;
                // An unlisted kind leaves only the kind field written in the free slot; no other
                // field of that slot is set here.
                default:
                    return;
                }
            }
            slotIndex++;
        }
    }

    
    /**
     * Returns the category of an actor type; categories above 1 are bosses.
     */
    private static int actorCategory(final int kind)
    {
        // Category 1 are regular kinds, 2 the stage 2 bosses and 3 the other bosses plus kind 55,
        // with 0 for the rest. spawnActor only tests for categories above 1, which skip the
        // power-level hp scaling.
        if((kind>=29 && kind<=33) || (kind>=36 && kind<=37) || (kind>=43 && kind<=48) ||
                (kind>=52 && kind<=54) || (kind>=57 && kind<=59))
        {
            return 1;
        }
        if(kind==34 || kind==35 || kind==49 || kind==50 || kind==55)
        {
            return 3;
        }
        if(kind==41 || kind==42)
        {
            return 2;
        }
        if(kind==38 || kind==39 || kind==40)
        {
            return 0;
        }
        return 0;
    }

    /**
     * Returns whether the actor type is one of the flagged types.
     */
    private static boolean isFlagged(final int kind)
    {
        // Flagged kinds are painted in the second pass of paintSprites, over the unflagged ones,
        // and are the only kinds that trade contact damage with the player in
        // checkPlayerCollisions.
        if(kind==29||kind==32||kind==33||kind==35||kind==40||kind==42||
           kind==43||kind==44||kind==45||kind==46||kind==47||kind==48||
           kind==49||kind==50||kind==52||kind==53||kind==54||kind==55||
           kind==56||kind==57||kind==58)
            return true;
        return false;
    }

    
    /**
     * Fills the slot at slotIndex from spawn record spawnIndex: field 0 is x (offset by 64), field
     * 1 is y and field 4 is the image index. In stage 1 the listed records are also shifted down
     * by 123.
     */
    private void spawnActor(int hitWidth, int hitHeight, int attack, int hp, int speed, int score) {
        // In stage 1 the seven listed records have y raised by 123, reaching positions a signed
        // byte alone cannot hold, since it tops out at 127.
        if (mode == 1) {
        	if (spawnIndex == 59 || spawnIndex == 60 || spawnIndex == 61 || spawnIndex == 64 || spawnIndex == 65 || spawnIndex == 66 || spawnIndex == 118) {
        		 enemies[slotIndex].setPosition(readByte(spawnIndex,0)+64,readByte(spawnIndex,1)+123); 
        	} else {
            enemies[slotIndex].setPosition(readByte(spawnIndex,0)+64,readByte(spawnIndex,1)); 
        	}
            } else {
                enemies[slotIndex].setPosition(readByte(spawnIndex,0)+64,readByte(spawnIndex,1)); 
            }        
        // Byte 4 of the record is the drop code for spawnEnemyShots, and the record index becomes
        // type so updatePlayer can read this record's steps.
        enemies[slotIndex].powerUp=readByte(spawnIndex,4);
        enemies[slotIndex].type=spawnIndex;
        enemies[slotIndex].halfWidth=hitWidth;
        enemies[slotIndex].halfHeight=hitHeight;
        enemies[slotIndex].damage=attack;
        enemies[slotIndex].speed=speed;
        // Score is kept in hundreds: 4000 becomes 40.
        enemies[slotIndex].score=score/100;
        // hit points scale with difficulty and, for non-bosses, with the player's level
        if(settings[2]==0) {
        	if(actorCategory(enemies[slotIndex].kind)>1) {
        		enemies[slotIndex].hp=hp;
        	}
        	else {
        		if(player.type<3) {
        			enemies[slotIndex].hp=hp;
        		}
        		else if(player.type<6) {
        			enemies[slotIndex].hp=hp*3/2;
        		}
        		else {
        			enemies[slotIndex].hp=hp*2;
        		}
        	}
        }else {
        	if(actorCategory(enemies[slotIndex].kind)>1) {
        		enemies[slotIndex].hp=hp*3/2;
        	}
        	else {
        		if(player.type<3) {
        			enemies[slotIndex].hp=hp*3/2;
        		}
        		else if(player.type<6) {
        			enemies[slotIndex].hp=hp*9/4;
        		}
        		else {
        			enemies[slotIndex].hp=hp*3;
        		}
        	}
        }
        	    
    }

    
   /**
    * Moves the player 3 pixels along one axis per call, y first, and stops once both axes are
    * within 2 pixels. From y 104 toward 110 it goes to 107 and then 110, after which x is worked
    * on.
    */
   private void stepPlayerTowards(int targetX, int targetY) {
    if (player.y >= targetY + 3) {
        player.y -= 3;
    } else if (player.y <= targetY - 3) {
        player.y += 3;
    } else if (player.x >= targetX + 3) {
        player.x -= 3;
    } else if (player.x <= targetX - 3) {
        player.x += 3;
    }
    
}

    /**
     * Tests whether the player is close below the enemy at enemyIndex: x within halfWidth + 40 and
     * y strictly between 9 above and 68 below the enemy. Kind 44 uses it to start its dive.
     */
    private boolean isNearActor() {
		if (distance(enemies[enemyIndex].x, player.x) <= player.halfWidth + 40 && enemies[enemyIndex].y - 9 < player.y
				&& enemies[enemyIndex].y + 68 > player.y)
			return true;
		return false;
	}

       /**
        * Decides whether drawPlayer draws the player this frame; a dying player is hidden after 13
        * dying frames.
        */
       private boolean canAct() {
    	// While blinking, two of every eight ticks (immuneTimer%8 of 0 or 1) refuse action.
    	if(player.dying && player.counter>13) return false;
    	// Not blinking, so the player is drawn.
    	if(!immune) return true;
    	if(immuneTimer%8<2) return false;
    	return true;
    }

	/**
	 * Absolute difference of two ints; every hit test here compares it with summed half sizes.
	 */
	private static int distance(int a, int b) {
        if (a >= b) {
            return a - b;
        }
        return b - a;
    }    

	/**
	 * Called when the canvas becomes visible and by startGame. Only after a pauseGame, while
	 * resumed is false, does it restore the saved state.
	 */
	protected final void showNotify()
	{
		if(isEnterCards){isEnterCards=false;return;}
		paused=false;
		if (!resumed)
		{
			gameState=pausedState;
			switch (gameState)
			{
			// Returning to the title reopens the menu at entry 1 and drops a reload flag that was
			// showing its text.
			case 2:
				if (!titleMenuOpen) { titleMenuOpen=true; menuCursor=1; }
				if(levelLoading) levelLoading=false;
				
				playSound(0);
				break;
			case 3:
			case 4:
				// A hide during a reload only clears the loading flag; otherwise play or results
				// come back with the pause menu, on entry 1 after game over and on entry 0
				// (resume) otherwise.
				if (levelLoading) {
							levelLoading=false;
				}else
				if (!pause_flag){pause_flag=true;	   if(gameOver){menuCursor=1;}else{menuCursor=0;} }
				break;
			}
		}
		resumed = true;
	}

	
	/**
	 * Called when the canvas is hidden; pauseGame parks the loop in state 9.
	 */
	protected final void hideNotify() {
		paused=true;
		pauseGame();
	}

	/**
	 * Starts the loop thread once; resumed is set again afterwards so a later hide can pause.
	 */
	protected final void startGame() {
		showNotify();
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
		resumed = true;
	}

	/**
	 * Acts only once per pause. It clears held direction and fire keys and discards charge so
	 * nothing stays pressed on resume, and it parks the loop in state 9 with the old state kept in
	 * pausedState.
	 */
	protected final void pauseGame() {
		if (resumed) {
			resumed = false;
			
		upHeld=false; 
		leftHeld=false; chargeKeyHeld=false; 
		chargeReleasePending=true; chargeLevel=0; 
		rightHeld=downHeld=false;
			  
			pausedState=gameState;
                	gameState=9;
			
			stopSound();
                }
	}

	/**
	 * Moves the loading bar: the value lands in slotIndex, which drawLoadingScreen uses as the
	 * fill width.
	 */
	private void showLoadingProgress(int s)
	{
		// The loading step reuses slotIndex to pass s to the next repaint, then waits 100 ms.
		slotIndex=s;
		repaint();
		delay(100);
	}

    
    /**
     * Main loop: loads the resources, then runs the screen state machine until the application exits.
     */
    public final void run()
    {
        // Splash first: state 2000 advances splashProgress and moves to state 1 once it passes
        // 298.
        gameState=2000;
        // Loads all five HUD entries from the head of compressedPng.dat; the loading state later
        // skips these five to reach the game images.
        loadImages("compressedPng.dat",hudImages,0,hudImages.length,0);

        for(;;)
        {
            switch(gameState)
            {
            case 1: // loading
                releaseHudImage((short)0);
                repaint();
                showLoadingProgress(10);
                // The 49 fixed game images are the next 49 entries of the same file.
                loadImages("compressedPng.dat",image,0,49,5);
                showLoadingProgress(20);
                showLoadingProgress(30);
                // mode is 0 here, so prepareStage makes it 1 and loads stage 1's script and
                // images; the title then runs that stage behind its menu.
                prepareStage();
                showLoadingProgress(40);
                loadSounds();
                showLoadingProgress(50);
                // Level 1 reads the settings and high scores, or creates the store with default
                // records on the first run.
                loadProgress(1);
                showLoadingProgress(60); 
                showLoadingProgress(72);

                loadingDone=1;
                gameState=2;

                // Labels depend on the state, so they are refreshed right after switching to the
                // title.
                updateSoftKeys();

                repaint();
                delay( 50 );
                continue;

            case 2:
                // Loading-screen images are not drawn on the title, so they are released on every
                // title pass.
                releaseHudImage((short)2);
                releaseHudImage((short)1);
                // A return to the title from play or results resets the player and reloads stage 1
                // under the loading text, then restarts the title music with the menu closed.
                if(titleResetPending)
                {
                    levelLoading=true;
                    repaint();
                    delay(10);
                    resetPlayer();
                    prepareStage();
                    levelLoading=false;
                    
                    playSound(0);
                    menuCursor=1;
                	pause_flag=false;
                    stageTick=2;
                    titleMenuOpen=false;
                    boom=false;
                    titleResetPending=false;
                }
                // The player is pinned at y 110 on the title while the stage script runs behind
                // the menu.
                player.y=110;
                if(titleMenuOpen)
                {
                    stopSound();
                }
                else
                {
                    playSound(0);
                }
                if(stageMenuOpen)
                {
                    delay(80);
                    repaint();
                    continue;
                }
                // break leaves the switch into the shared update below, so the title runs the
                // stage update in the background; fireVolley returns in state 2, so no shots are
                // fired.
                break;

            case 3:
                // Play also continues into the shared update.
                break;
           case 4: // stage results
                // When counter is not 1 the results are replaced by the overlay: isPause is set
                // and each pass only repaints, without touching the result state.
                if(counter!=1)
                {
                	midlet.overlay.volume=0;
                    midlet.overlay.audioMode=1;
                isPause=true;
                
                repaint();
                continue;
                }
                // Result music is only started while sound 7 is stopped, so calling this every
                // pass keeps it repeating.
                if(pause_flag){stopSound();} else playSound(7);
		// stageTick is 0 only on the first results pass: updatePhase set it to -1 and the play
		// update's increment brought it to 0. The block below therefore runs once and leaves
		// stageTick at 1.
		if(stageTick==0)
                {
			 // Example: 80 kills of 100 spawns in mode 2 with 10 hp left gives accuracy 80,
			 // accuracyBonus 16000 and lifeBonus 4400.
			 if(spawnCount==0) accuracy=0; 
			 else accuracy=enemiesKilled*100/spawnCount;
					
					  accuracyBonus=accuracy*100*mode;
					  lifeBonus=(player.hp+1)*200*mode;
					  baseScore=player.score;
					  player.score=baseScore+accuracyBonus+lifeBonus;
					  
					  // The cap keeps the total within the seven digits drawNumber and
					  // drawScoreDigits can show.
					  if(player.score>9999999) player.score=9999999;
					
				// The next level is loaded now, while results are shown: mode+1 in normal
				// mode and mode+4 in the other. After stage 3 the game is marked completed
				// and level 1 is loaded.
				resultStepTimer=3; if(mode!=3){ prepareStage(); if(settings[2]==0){ saveProgress(mode+1); } else saveProgress(mode+4); } else {mode=mode+1; gameCompleted=true; updateScoreTable(); saveProgress(1);  }
				  stageTick=1; }
            if(pause_flag) {
                repaint();
                delay(50);
                continue;
            }
            
                // The exit key leaves only after all result steps have been shown. Before that, it
                // jumps straight to the last step. Setting pressedKey to 100 stops one press from
                // acting twice.
                if(!pause_flag && pressedKey==-7 && resultStep>10 )
		{
                    levelLoading=true;
                	
                	stopSound();
                    repaint();
                    delay(100);
                    levelLoading=false;
                    
                    // After the last stage, the right soft key goes back to the title with a fresh
                    // player and stage 1.
                    if(gameCompleted){

                        pressedKey=100;		    				
                        titleMenuOpen=false;
                        gameState=2; // back to the title screen
                        resetPlayer();
                        prepareStage();
                        menuCursor=1;
                        pause_flag=false;
                        stageTick=2;
                        playSound(0);
                    }else{
            		// Otherwise play resumes on the stage prepared on the first results pass; -1
            		// becomes 0 with the play update's first increment.
            		gameState=3; stageTick=-1;
                    }
            		stopSound();
		}else
		if(pressedKey==-7){                 
            stopSound();
                 resultStep=11; pressedKey=100; }
  		// A new result line appears after three passes or on any key, up to 11.
  		if(resultStep<11)
  		{
  			if(resultKeyPressed || resultStepTimer>2) { resultStep++;resultKeyPressed=false; resultStepTimer=0; }
  			resultStepTimer++;
  		}
  			stageTick++;
	       
                repaint();
                delay( 50 );
		continue;

            case 6:
            case 7:
            case 8:
            case 9:
                repaint();
                delay(150);
                continue;

            case 2000:
                if(splashProgress<=298){
                	 // Each pass adds 2 and sleeps 25 ms, so the splash lasts about 150 passes.
                	 splashProgress+=2; repaint(); delay(25); continue;
                }
                gameState=1;
                updateSoftKeys();
                continue;

            // Unknown states only spin; the loop never exits.
            default:
                continue;
            }

            // states 2 and 3 run the game update below
            if(pause_flag)
            {
                // While paused no update runs. stageTick does not advance, so the collection below
                // happens on every paused pass when the pause began on a multiple of 50, and not
                // at all otherwise.
                stopSound();
                repaint();
                delay(100);
                if(stageTick%50==0)
                {
                    System.gc();
                    delay(10);
                }
                continue;
            }
            
            // Replaces the current level with level stageCursor+1 (stageCursor+4 in the other mode)
            // while levelLoading is drawn.
            if (loadLevelPending) {
                // Reloads under the loading text; resetPlayer runs first so loadProgress writes
                // the saved state over a clean player.
                levelLoading=true;
                repaint();
                delay(50);
                // resetPlayer also zeroes mode, and mode is then set to stageCursor - 1 so
                // prepareStage's increment lands on stageCursor. Example: cursor 2 loads level 3
                // (record 4), written when stage 1 was cleared, and plays mode 2.
                resetPlayer();
                if(settings[2]==0) { loadProgress(stageCursor+1); } else loadProgress(stageCursor+4); 
                mode=stageCursor-1;
                prepareStage();
                player.y=110;
                loadLevelPending=false;
                stopSound();
                levelLoading=false;
            }
            
            if (newGamePending) {
                // A new game starts stage 1 with the default player and shows the intro page
                // first.
                resetPlayer();
                prepareStage();
                player.y=110;
                boom=true;
                introPage=0;                
                newGamePending=false;
                stopSound();
            }  
		
		if (chargeReleasePending)
		{
			chargeReleasePending = false;
			
			// A charge that reached full fires on the next key event; the charged column then
			// lasts 51 paint frames.
			if (chargeReady && !player.dying)
			{
				chargeShotActive = true;
				chargeShotTimer = 0;
				chargeBlink=0;playSound(3);
			}
			chargeReady=false;
		}
		
		// release images no longer needed late in the stage
		if (mode==2 && stageTick==1950)
		{
			// image[49] is the marker that these images are still loaded, so this release
			// runs only once.
			if(image[49]!=null) { image[49]=null;image[50]=null;image[51]=null;image[52]=null;image[53]=null;image[54]=null;image[55]=null; System.gc(); delay(50);}
		}
		else
		if (mode==3 && stageTick==1970)
		{
			// Mode 3 frees images its later stage no longer draws; image[49] again marks whether
			// the release already ran.
			if(image[49]!=null) { image[49]=null;image[50]=null;image[55]=null;image[56]=null;image[57]=null;image[61]=null;image[62]=null;image[63]=null;image[64]=null;image[65]=null; System.gc(); delay(50);}
		}
		
		// The walk to the boss position ends here, 100, 170 or 180 ticks after the warning.
		if ((mode==1 && stageTick==1610)||
				(mode==2 && stageTick==2090)||
				(mode==3 && stageTick==2120) )
		{
			 walkingIn=false;
		}
		
		if (!boom) 
		{
			// Boss warning: a dead player gets the menu instead. Otherwise the player is walked to
			// (64,110) until walkingIn is cleared 100, 170 or 180 ticks later depending on the
			// stage.
			if(  (mode==1 && stageTick==1510)||
					(mode==2 && stageTick==1920) || 
					(mode==3 && stageTick==1940) ) 
			{
				// A dead player gets the menu on entry 1 instead of the boss walk.
				if(!player.active){
					driftStep=false;
					pause_flag=true;
					menuCursor=1;
				}
				else
				{
					walkingIn = true; chargeReady = false; chargeBlink=0; playSound(5);
				}
			}

 			if(walkingIn)
 			{
				// move the player into position for the boss
 				playerMoving=false;chargeLevel=0;
				stepPlayerTowards(64, 110);
			}
 			else
 			if (flyingOut)
 			{
 				playerMoving=true; chargeLevel=0;
				player.y-=10;
            }
 			else
			{
				// handleInput moves the player and charges; fireVolley then fires when allowed.
				handleInput();
		fireVolley();
            }

			// Order per tick: player bullets move, enemies step their scripts, due records spawn,
			// enemy bullets and pickups move, then the hit checks run, so an enemy spawned this
			// tick can already be hit.
			moveShots();
			animateEnemies();
			
			// Every record whose tick equals stageTick spawns now, including runs of equal ticks;
			// spawnCount counts records, whether or not a free slot was found.
			if(!stageCleared) while(spawnTicks[mode-1][spawnIndex]==stageTick){ spawnCount++; spawnActors(); spawnIndex++; }
 			
			updateSprites();
            moveEnemyShots();
            if(chargeShotActive)
            {
            	// The charged column hits with its current length, which drawChargeShot grows
            	// during paint.
            	checkShotHits();
            }
			// A bomb detonates after 50 ticks at the player's position at that moment. The blast
			// then lasts 16 more ticks, and framesSinceVolley restarts at -4.
			if(bombActive){checkContactA(); bombTimer++; if(bombTimer>50){blastX=player.x; blastY=player.y; bombActive=false; blastActive=true; bombTimer=0; framesSinceVolley=-4; }}
			// After 16 blast ticks the bomb is over and another special can be used.
			if(blastActive){checkContactB(); bombTimer++; if(bombTimer>16){blastActive=false; bombTimer=0;} }
			// The beam stops when drawBeam clears beamActive after 36 paints.
			if(beamActive){checkProximityHits();}
			checkBulletHits();
            // driftStep is cleared before updatePhase, which may set it again; it then holds
            // through this pass's paint and the next pass's updateSprites.
            driftStep=false;
			updatePhase();
			checkPlayerCollisions();
			// Enemies whose death animation has run are finished after all hits are applied.
			removeDeadEnemies();
			collectPickups();
			// stageTick advances after the spawn check. After an updatePhase rewind it continues
			// from the start tick plus one, so in mode 1 record 52 spawns again at tick 710.
			stageTick++;
			if(playerMoving)
			{
				playerAnimFrame++;
			}
			// framesSinceVolley counts play ticks; fireVolley needs it above 4, allowing one
			// volley every five ticks.
			framesSinceVolley++;
			slotSwitchTicks++;
			itemUseTicks++;
		}
		else
		{ 
			// The intro counts ticks and keeps the player at y 110; after 160 ticks, or on the
			// right soft key or '#', play begins.
			if(introPage==0) { introTick++; player.y=110; if(introTick>160 || pressedKey==-7 || pressedKey==35) boom=false; }
			
		}
		// After game over the left soft key opens the menu on entry 1.
		if(gameOver && pressedKey==-6)
		{
			menuCursor=1;
			pause_flag=true;
		}
		repaint();
		// Each pass sleeps 80 ms after requesting a repaint, which sets the pace of play.
		delay( 80 );
	}
    }

	/**
	 * Sleeps and ignores interruption, so pacing simply resumes.
	 */
	private static void delay(int ms) {try{Thread.sleep(ms);} catch(java.lang.InterruptedException ie) { }}

	
	/**
	 * Sets both corner labels; null hides one.
	 */
	private void setSoftKeyLabels(String t, String m){ leftSoftLabel=t;rightSoftLabel=m;}

	
    /**
     * Runs once per play tick. While a boss lives the stage tick loops within that boss's table
     * bounds; with no boss it advances timer; after a clear it runs the outro timer.
     */
    private void updatePhase() {
    	if(midBossAlive) {
    		// Returning here skips the timer, so driftStep stays false and the drift of dying
    		// bullets and particles pauses during boss fights.
    		if(stageTick>midLoopEndTick[mode-1]) {stageTick=midLoopStartTick[mode-1];spawnIndex=midLoopStartRecord[mode-1];return;}
    	 }else if(finalBossAlive) {
    		 if(stageTick>finalLoopEndTick[mode-1]) {stageTick=finalLoopStartTick[mode-1];spawnIndex=finalLoopStartRecord[mode-1];return;}
    	 }
    	 else if(!stageCleared) {
        timer++;
        if (timer%2 == 0) {
            driftStep = true;
        }}
        else {
        	outroTimer++;
        	// Outro: 25 ticks of flying out, then the results state.
        	if(outroTimer>80) flyingOut=true;
        	// stageTick -1 plus the caller's increment gives 0, the value the results state waits
        	// for to compute the bonuses once.
        	if(outroTimer>105) { flyingOut=false; stageTick=-1;resultStep=0; gameState=4;  }
        }
    }

    
    /**
     * Applies held keys for one tick: item cursor, item use, 6-pixel moves and charging. Nothing
     * happens while the player is inactive or dying.
     */
    private void handleInput() {
        if (!player.active || player.dying)return;
        	playerMoving = false;
            if (nextItemHeld) {
            	// The cursor moves to the next slot, wrapping, only if that slot holds an item.
            	// With 3 items and cursor 2 the next slot is (2 + 1) % 3 = 0.
            	if(itemBarCount!=0 && slotSwitchTicks>4 && itemBar[(itemBarCursor + 1)%itemBarCount]!=0) {
            		itemBarCursor = (itemBarCursor + 1)%itemBarCount;
            		slotSwitchTicks=0;
            	}
            }
            
            if (useItemHeld) {
            	useItemSlot();
            }
            
            if (upHeld) {
            	playerMoving = true;
                // Each bound is tested before the 6-pixel step, so y can end as low as 13 at the
                // top; the other edges work the same way.
                if (player.y > 18) {
                    player.y -= 6;
                }
            }
            if (downHeld) {
            	playerMoving = true;
            	if (player.y < 108) {
                    player.y += 6;
                }
            }
            if (rightHeld) {
            	playerMoving = true;
            	if (player.x < 116) {
                    player.x += 6;
                }
            }
            if (leftHeld) {
            	playerMoving = true;
            	if (player.x > 12) {
                    player.x -= 6;
                }
            }
            // Charging is blocked after three full charges in the stage and while another special
            // is active, which also drops the current charge.
            if (chargeShotsUsed < 3 && chargeKeyHeld) {
            	if (chargeShotActive || bombActive|| blastActive || beamActive) {
                    chargeLevel = 0;
                    return;
                }
                if (!chargeArmed) {
					 chargeLevel = 0;
					 chargeArmed = true;
					 return;
				}
				
            	// Six held ticks after arming fill the meter as 2, 4 and so on up to 12, and the
            	// seventh sets chargeReady.
            	if (chargeLevel < 12) {
                    chargeLevel += 2;
                } else {
                    chargeReady = true;
                }
            }
        
    }

    
    /**
     * Uses the selected item: 3 starts the bomb, 4 the beam and 5 the dash. A blocked item returns
     * before removal, so it stays in the bar.
     */
    private void useItemSlot() {
    	if(itemBarCount==0 || itemUseTicks<=4) return;
    	if(itemBar[itemBarCursor]==3) {
    		if(chargeShotActive|| bombActive|| blastActive || beamActive) return; else { playSound(3);bombTimer=0; bombActive=true; }
    	}else if(itemBar[itemBarCursor]==4) {
    		if(chargeShotActive||bombActive|| blastActive|| beamActive) return; else {playSound(4);beamFrame=0; beamActive=true;  }
    	}else if(itemBar[itemBarCursor]==5) {
    		if(dashing) return;
    		playSound(2);dashing=true;dashTimer=0; 
    	}
    	
    	// remove the used item and close the gap in the list
    	if(itemBarCount==(itemBarCursor + 1)) {
    		itemBar[itemBarCursor]=0;
    		itemBarCount=itemBarCount-1;
    	}
    	else {
    		shotIndex = itemBarCursor;
    		while(shotIndex<itemBarCount-1) {
    			itemBar[shotIndex]=itemBar[shotIndex+1];
    			shotIndex++;
    		}
    		itemBar[shotIndex]=0;
    		itemBarCount=itemBarCount-1;
    	}
    	// If the cursor was on the last item it moves back one so it stays on an item.
    	if(itemBarCursor==itemBarCount && itemBarCursor!=0) itemBarCursor=itemBarCursor-1;
    	itemUseTicks=0;
    }

    /**
     * Fires one volley from free bullet slots. The power level type picks bullet size and damage
     * by type % 3 and the count by type / 3: 1, 3 or 5 bullets.
     */
    private void fireVolley() {
        // A volley needs at least five frames since the last one, as counted in framesSinceVolley. Any of the
        // blocking flags also stops it.
        if (bombActive || chargeKeyHeld || chargeShotActive || beamActive || player.dying || framesSinceVolley <= 4) {
            return;
        }
        volleySlots[0] = 0;
        while (volleySlots[0] < 25) {
            // Find an inactive player bullet and fire it
            if (!bullets[volleySlots[0]].active) {
                // This returns after a free slot is found, so gameState 2 blocks firing without
                // resetting framesSinceVolley.
                if (gameState == 2) {
                    return;
                }
                volleyIndex = 0;
                framesSinceVolley = 0;
                // Example: type 7 has type % 3 = 1, giving a 4 by 5 centre bullet with damage 4,
                // and type / 3 = 2, giving five bullets.
                if (player.type % 3 == 0) {
                    fireShot(2, 3, 3);
                } else if (player.type % 3 == 1) {
                    fireShot(4, 5, 4);
                } else if (player.type % 3 == 2) {
                    fireShot(6, 7, 5);
                }
                volleyIndex = 1;
                if (player.type / 3 == 0) {
                    return;
                }
                // volleyIndex is the bullet's place in the volley and picks its start
                // offset in fireShot. Slot volleyIndex + 1 is written before the count check, so
                // volleySlots needs at least six elements.
                volleySlots[volleyIndex] = volleySlots[0] + 1;
                // Higher power levels add side bullets
                while (volleySlots[volleyIndex] < 25) {
                    if (!bullets[volleySlots[volleyIndex]].active) {
                        if (player.type % 3 == 0) {
                            fireShot(2, 2, 3);
                        } else if (player.type % 3 == 1) {
                            fireShot(4, 4, 4);
                        } else if (player.type % 3 == 2) {
                            fireShot(6, 6, 5);
                        }
                        // The next search starts just past the slot taken, so side bullets never
                        // reuse it.
                        volleySlots[volleyIndex + 1] = volleySlots[volleyIndex] + 1;
                        volleyIndex++;
                        if (player.type / 3 == 1 && volleyIndex == 3) {
                            return;
                        }
                        if (player.type / 3 == 2 && volleyIndex == 5) {
                            return;
                        }
                    }
                    volleySlots[volleyIndex]++;
                }
            }
            volleySlots[0]++;
        }
    }

    // Set up one player bullet of the current volley
    private void fireShot(int radiusX, int radiusY, int dmg) {
        // type % 3 selects the drawn image and direction the frame; drawEnemyBullets reads both.
        bullets[volleySlots[volleyIndex]].type = player.type % 3;
        bullets[volleySlots[volleyIndex]].direction = volleyIndex;
        bullets[volleySlots[volleyIndex]].halfWidth = radiusX;
        bullets[volleySlots[volleyIndex]].halfHeight = radiusY;
        bullets[volleySlots[volleyIndex]].damage = dmg;
        // Start position and direction depend on the bullet's place in the volley
        switch (volleyIndex) {
            case 0:
                bullets[volleySlots[volleyIndex]].setPosition(player.x, player.y - 9);
                bullets[volleySlots[volleyIndex]].dx = 0;
                bullets[volleySlots[volleyIndex]].dy = -9;
                return;
            // Odd places go left and even places right, each pair one step wider and one slower
            // upward: places 1 and 2 move (-1, -8) and (1, -8), places 3 and 4 (-2, -7) and (2,
            // -7).
            case 1:
                bullets[volleySlots[volleyIndex]].setPosition(player.x - 1, player.y - 8);
                bullets[volleySlots[volleyIndex]].dx = -1;
                bullets[volleySlots[volleyIndex]].dy = -8;
                return;
            case 2:
                bullets[volleySlots[volleyIndex]].setPosition(player.x + 1, player.y - 8);
                bullets[volleySlots[volleyIndex]].dx = 1;
                bullets[volleySlots[volleyIndex]].dy = -8;
                return;
            case 3:
                bullets[volleySlots[volleyIndex]].setPosition(player.x - 2, player.y - 7);
                bullets[volleySlots[volleyIndex]].dx = -2;
                bullets[volleySlots[volleyIndex]].dy = -7;
                return;
            case 4:
                bullets[volleySlots[volleyIndex]].setPosition(player.x + 2, player.y - 7);
                bullets[volleySlots[volleyIndex]].dx = 2;
                bullets[volleySlots[volleyIndex]].dy = -7;
                return;
            default:
                return;
        }
    }

    // Move player bullets until they leave the screen area
    private void moveShots() {
        bulletIndex = 0;
        while (bulletIndex < 25) {
            if (bullets[bulletIndex].active) {
                // The bounds test comes before the move, so a bullet that leaves this tick is
                // drawn once outside and retired on the next tick.
                if (bullets[bulletIndex].y < 2 || bullets[bulletIndex].x < 2 || bullets[bulletIndex].x > 130 || bullets[bulletIndex].y > 148) {
                    bullets[bulletIndex].active = false;
                } else {
                    bullets[bulletIndex].x += bullets[bulletIndex].dx;
                    bullets[bulletIndex].y += bullets[bulletIndex].dy;
                }
            }
            bulletIndex++;
        }
    }

    // Advance the animation of living enemies
    private void animateEnemies() {
        enemyIndex = 0;
        while (enemyIndex < 24) {
            if (enemies[enemyIndex].active && !enemies[enemyIndex].dying) {
                // Animation frames run 0 to 11. updatePlayer is called while enemyIndex still
                // points at this enemy.
                enemies[enemyIndex].frame = (enemies[enemyIndex].frame + 1) % 12;
                updatePlayer();
            }
            enemyIndex++;
        }
    }

    // Charged shot against enemies and enemy bullets
    private void checkShotHits() {
        targetIndex = 0;
        while (targetIndex < 24) {
            if (enemies[targetIndex].active && !enemies[targetIndex].dying && player.active && !isInvulnerable()) {

                // Walks the column's segments from the far end back to the player in steps of 3.
                // With chargeShotTimer 6, segment 6 is centred 30 above the player reaching 12
                // across and 3 up and down beyond the enemy's half size, segment 3 is 19 above
                // with 7 and 1, and segment 0 is 9 above with 3 and 0.
                claimedCount = chargeShotTimer;
                if (claimedCount > 15) {
                    claimedCount = 15;
                }
                hitDamage = 2;
                while (claimedCount >= 0) {
                    if (distance(player.x, enemies[targetIndex].x) <= 3 + (claimedCount * 3) / 2 + enemies[targetIndex].halfWidth) {
                        if (distance(player.y - 9 - (claimedCount * 7) / 2, enemies[targetIndex].y) <= claimedCount / 2 + enemies[targetIndex].halfHeight) {
                            enemies[targetIndex].hp -= hitDamage;
                            damageEnemy();
                            // One hit per enemy per tick, however many segments overlap it.
                            break;
                        }
                    }
                    claimedCount -= 3;
                }
            }
            targetIndex++;
        }
        // targetIndex is reused here to index the enemy bullet array.
        targetIndex = 0;
        while (targetIndex < 40) {
            // Type 6 bullets are not touched by the column.
            if (enemyBullets[targetIndex].active && player.active && enemyBullets[targetIndex].type != 6) {
                claimedCount = chargeShotTimer;
                if (claimedCount > 15) {
                    claimedCount = 15;
                }
                while (claimedCount >= 0) {
                    if (distance(player.x, enemyBullets[targetIndex].x) <= 3 + (claimedCount * 3) / 2 + enemyBullets[targetIndex].halfWidth) {
                        if (distance(player.y - 10 - (claimedCount * 7) / 2, enemyBullets[targetIndex].y) <= claimedCount / 2 + enemyBullets[targetIndex].halfHeight) {
                            // These types get a dying state and play their end animation; the rest
                            // vanish at once.
                            if (enemyBullets[targetIndex].type == 4 || enemyBullets[targetIndex].type == 5 || enemyBullets[targetIndex].type == 7 || enemyBullets[targetIndex].type == 10) {
                                enemyBullets[targetIndex].dying = true;
                            } else {
                                enemyBullets[targetIndex].active = false;
                            }
                        }
                    }
                    claimedCount -= 3;
                }
            }
            targetIndex++;
        }
    }

    /**
     * Bomb charging phase: 2 damage per tick to enemies, and removal of enemy bullets, within 6
     * pixels plus the target's half width of the player's x, in a column above the player that
     * grows 4 pixels each tick.
     */
    private void checkContactA() {
        targetIndex = 0;
        while (targetIndex < 24) {
            if (enemies[targetIndex].active && !enemies[targetIndex].dying && player.active && !isInvulnerable()) {
                if (distance(player.x, enemies[targetIndex].x) <= 6 + enemies[targetIndex].halfWidth) {
                    // The hit column grows upward with bombTimer. With bombTimer 3 it is centred
                    // 18 above the player and spans from 6 to 30 above. With bombTimer 0 its
                    // height is only the enemy's own radiusY.
                    if (distance(player.y - 6 - bombTimer * 4, enemies[targetIndex].y) <= bombTimer * 4 + enemies[targetIndex].halfHeight) {
                        hitDamage = 2;
                        enemies[targetIndex].hp -= hitDamage;
                        damageEnemy();
                    }
                }
            }
            targetIndex++;
        }
        targetIndex = 0;
        while (targetIndex < 40) {
            if (enemyBullets[targetIndex].active && player.active) {
                if (distance(player.x, enemyBullets[targetIndex].x) <= 6 + enemyBullets[targetIndex].halfWidth) {
                    // Bullets use a centre one pixel lower than enemies, and only type 4 plays its
                    // dying animation here.
                    if (distance(player.y - 5 - bombTimer * 4, enemyBullets[targetIndex].y) <= bombTimer * 4 + enemyBullets[targetIndex].halfHeight) {
                        if (enemyBullets[targetIndex].type == 4) {
                            enemyBullets[targetIndex].dying = true;
                        } else {
                            enemyBullets[targetIndex].active = false;
                        }
                    }
                }
            }
            targetIndex++;
        }
    }

    /**
     * Blast phase: 2 damage per tick for 16 ticks to everything in a column above the fixed point
     * blastX, blastY.
     */
    private void checkContactB() {
        targetIndex = 0;
        while (targetIndex < 24) {
            if (enemies[targetIndex].active && !enemies[targetIndex].dying && player.active && !isInvulnerable()) {
                // This column is placed at blastX and blastY rather than at the player, and
                // it has no upper end. Everything above blastY + radiusY - 5 * bombTimer and
                // within 8 + radiusX across is hit.
                if (distance(blastX, enemies[targetIndex].x) <= 8 + enemies[targetIndex].halfWidth) {
                    if (enemies[targetIndex].y < blastY + enemies[targetIndex].halfHeight - 5 * bombTimer) {
                        hitDamage = 2;
                        enemies[targetIndex].hp -= hitDamage;
                        damageEnemy();
                    }
                }
            }
            targetIndex++;
        }
        targetIndex = 0;
        while (targetIndex < 40) {
            if (enemyBullets[targetIndex].active && player.active) {
                if (distance(blastX, enemyBullets[targetIndex].x) <= 8 + enemyBullets[targetIndex].halfWidth) {
                    // Enemy bullets use 6 * bombTimer here instead of 5.
                    if (enemyBullets[targetIndex].y < blastY + enemyBullets[targetIndex].halfHeight - 6 * bombTimer) {
                        if (enemyBullets[targetIndex].type == 4) {
                            enemyBullets[targetIndex].dying = true;
                        } else {
                            enemyBullets[targetIndex].active = false;
                        }
                    }
                }
            }
            targetIndex++;
        }
    }

    /**
     * Beam: 1 damage per tick to any enemy on the player's column, on its row, or near either
     * diagonal through the player, so the beam reaches across the whole screen along those lines.
     */
    private void checkProximityHits() {
        targetIndex = 0;
        while (targetIndex < 24) {
            if (enemies[targetIndex].active && !enemies[targetIndex].dying && player.active && !isInvulnerable()) {
                // The third test compares |dx - dy| with the average half size, which is small
                // only near a 45 degree line; an enemy 30 right and 32 up is 2 off the diagonal.
                if (distance(player.x, enemies[targetIndex].x) < 5 + enemies[targetIndex].halfWidth
                        || distance(player.y, enemies[targetIndex].y) < 5 + enemies[targetIndex].halfHeight
                        || distance(distance(player.x, enemies[targetIndex].x), distance(player.y, enemies[targetIndex].y)) < 3 + (enemies[targetIndex].halfWidth + enemies[targetIndex].halfHeight) / 2) {
                    hitDamage = 1;
                    enemies[targetIndex].hp -= hitDamage;
                    damageEnemy();
                }
            }
            targetIndex++;
        }
        targetIndex = 0;
        while (targetIndex < 40) {
            if (enemyBullets[targetIndex].active && player.active) {
                if (distance(player.x, enemyBullets[targetIndex].x) < 5 + enemyBullets[targetIndex].halfWidth
                        || distance(player.y, enemyBullets[targetIndex].y) < 5 + enemyBullets[targetIndex].halfHeight
                        || distance(distance(player.x, enemyBullets[targetIndex].x), distance(player.y, enemyBullets[targetIndex].y)) < 3 + (enemyBullets[targetIndex].halfWidth + enemyBullets[targetIndex].halfHeight) / 2) {
                    if (enemyBullets[targetIndex].type == 4) {
                        enemyBullets[targetIndex].dying = true;
                    } else {
                        enemyBullets[targetIndex].active = false;
                    }
                }
            }
            targetIndex++;
        }
    }

    // Finish enemies whose dying animation has run long enough
    private void removeDeadEnemies() {
        targetIndex = 0;
        while (targetIndex < 24) {
            if (enemies[targetIndex].active && enemies[targetIndex].dying) {
                // paintSprites advances counter on each dying frame, so the sprite is handed to
                // its own update after 13 painted death frames.
                if (enemies[targetIndex].counter > 12) {
                    enemies[targetIndex].update();
                }
            }
            targetIndex++;
        }
    }

    // Collision between player bullets and enemies
    private void checkBulletHits() {
        shotIndex = 0;
        while (shotIndex < 25) {
            if (bullets[shotIndex].active) {
                targetIndex = 0;
                while (targetIndex < 24) {
                    if (enemies[targetIndex].active && !enemies[targetIndex].dying && player.active && !isInvulnerable()) {
                        // Boxes overlap when both axis distances are within the summed half sizes;
                        // a bullet of half width 3 hits an enemy of half width 9 when the centres
                        // are 12 or less apart in x.
                        if (distance(bullets[shotIndex].x, enemies[targetIndex].x) <= bullets[shotIndex].halfWidth + enemies[targetIndex].halfWidth) {
                            if (distance(bullets[this.shotIndex].y, enemies[this.targetIndex].y) <= bullets[this.shotIndex].halfHeight + enemies[this.targetIndex].halfHeight) {
                                bullets[this.shotIndex].active = false;
                                hitDamage = bullets[this.shotIndex].damage;
                                enemies[this.targetIndex].hp -= hitDamage;
                                damageEnemy();
                                // Knock a surviving enemy back from the hit point
                                if (!enemies[this.targetIndex].dying) {
                                    enemies[this.targetIndex].showHit = true;
                                    enemies[this.targetIndex].hitFrame = 0;
                                    // The hit flash is drawn at the impact point relative to the
                                    // enemy, at half the y offset for most kinds and the full
                                    // offset for kinds 15 and 18.
                                    enemies[this.targetIndex].hitOffsetX = bullets[this.shotIndex].x - enemies[this.targetIndex].x;
                                    enemies[this.targetIndex].hitOffsetY = (bullets[this.shotIndex].y - enemies[this.targetIndex].y) / 2;
                                    if (enemies[this.targetIndex].kind == 15 || enemies[this.targetIndex].kind == 18) {
                                        enemies[this.targetIndex].hitOffsetY = bullets[this.shotIndex].y - enemies[this.targetIndex].y;
                                    }
                                    break;
                                }
                                break;
                            }
                        }
                    }
                    targetIndex++;
                }
            }
            shotIndex++;
        }
    }

    // Whether the current enemy cannot be hit right now
    private boolean isInvulnerable() {
        // This reads enemies[targetIndex], so the caller must set targetIndex first. Kinds 57 and 58 can
        // never be hit, kinds 35 and 40 only up to stage 3, and kind 50 only from stage 2.
        if ((enemies[targetIndex].kind == 35 && enemies[targetIndex].state > 3) || (enemies[targetIndex].kind == 40 && enemies[targetIndex].state > 3)) {
            // Kinds 35 and 40 are shielded once their state passes 3.
            return true;
        }
        if ((enemies[this.targetIndex].kind == 50 && enemies[this.targetIndex].state < 2) || enemies[this.targetIndex].kind == 57 || enemies[this.targetIndex].kind == 58) {
            // Kind 50 is shielded while its state is below 2, which damageEnemy raises with each
            // destroyed kind 55; kinds 57 and 58 are always shielded.
            return true;
        }
        return false;
    }

    /**
     * Callers must take the hit off hp and store the same amount in damage before calling, with
     * weapon on the struck enemy. The kind 46 branch relies on damage to undo that subtraction
     * exactly.
     */
    private void damageEnemy() {
        // This enemy heals the damage back while in a later stage
        if (enemies[this.targetIndex].kind == 46 && enemies[this.targetIndex].state > 0) {
            // The subtraction made by the caller is undone, so a kind 46 with state above 0 takes
            // no damage.
            enemies[this.targetIndex].hp += this.hitDamage;
            return;
        }
        // While the player is dying no kill is processed and no score is given.
        if (player.dying) {
            return;
        }
        // hp at 0 or below kills. The kill counts toward accuracy even when no score is added
        // because the player is inactive.
        if (enemies[this.targetIndex].hp <= 0) {
            this.enemiesKilled++;
            playSound(6);
            if (player.active) {
                if (settings[2] == 0) {
                    player.score += enemies[this.targetIndex].score;
                } else {
                    // With settings[2] set, the reward is multiplied by 2.5 and rounded down, so 41
                    // becomes 102.
                    player.score += (enemies[this.targetIndex].score * 5) / 2;
                }
            }
            // Marking the enemy dying before the boss sweep keeps the sweep below from counting it
            // a second time in enemiesKilled.
            enemies[this.targetIndex].dying = true;
            // A defeated boss takes all other enemies and enemy bullets with it
            if (enemies[this.targetIndex].boss && enemies[this.targetIndex].kind != 55 && enemies[this.targetIndex].kind != 57 && enemies[this.targetIndex].kind != 58) {
                // Every other living enemy is marked dying and also counted in enemiesKilled.
                for (int i = 0; i < 24; ++i) {
                    if (enemies[i].active && !enemies[i].dying) {
                        this.enemiesKilled++;
                        enemies[i].dying = true;
                    }
                }

                for (int i = 0; i < 40; ++i) {
                    if (this.enemyBullets[i].active) {
                        this.enemyBullets[i].active = false;
                    }
                }
                // releaseBossImage is called only when bossImages[3] is loaded, and true is passed
                // on the last call of each group.
                if (enemies[this.targetIndex].kind == 35 || enemies[this.targetIndex].kind == 42 || enemies[this.targetIndex].kind == 50) {
                    // A final boss ends the stage: spawning stops and updatePhase starts the
                    // outro.
                    this.finalBossAlive = false;
                    this.stageCleared = true;
                    switch (enemies[targetIndex].kind) {
                        case 42:
                            if (bossImages[3] != null) {
                                releaseBossImage((short) 3, false);
                                releaseBossImage((short) 4, true);
                            }
                            break;
                        case 50:
                            if (bossImages[3] != null) {
                                releaseBossImage((short) 3, false);
                                releaseBossImage((short) 4, false);
                                releaseBossImage((short) 5, false);
                                releaseBossImage((short) 6, false);
                                releaseBossImage((short) 7, false);
                                releaseBossImage((short) 8, false);
                                releaseBossImage((short) 9, true);
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    // Kinds 34, 41 and 49 stop the sound, clear midBossAlive and set spawnIndex and
                    // stageTick.
                    if (this.enemies[this.targetIndex].kind == 34) {
                        // A mid boss kill skips the rest of its loop by jumping the script. Kind
                        // 34 jumps to record 73, whose tick 1030 is the first after 1000 in mode
                        // 1's row; kinds 41 and 49 jump to records 68 and 102, whose ticks 1245
                        // and 1225 are the first after 1200.
                        this.stopSound();
                        this.midBossAlive = false;
                        this.spawnIndex = 73;
                        this.stageTick = 1000;
                    } else if (this.enemies[this.targetIndex].kind == 41) {
                        this.stopSound();
                        this.midBossAlive = false;
                        this.releaseBossImage((short) 3, false);
                        this.spawnIndex = 68;
                        this.stageTick = 1200;
                    } else if (this.enemies[this.targetIndex].kind == 49) {
                        this.stopSound();
                        this.midBossAlive = false;
                        this.releaseBossImage((short) 3, false);
                        this.releaseBossImage((short) 4, false);
                        this.releaseBossImage((short) 5, false);
                        this.releaseBossImage((short) 6, false);
                        this.releaseBossImage((short) 7, false);
                        this.releaseBossImage((short) 8, true);
                        this.spawnIndex = 102;
                        this.stageTick = 1200;
                    }
                }
            } else if (enemies[this.targetIndex].kind == 55) {
                // Kind 55 raises the state of the boss at bossIndex, the kind 50 that is shielded
                // below state 2.
                ++this.enemies[this.bossIndex].state;
            }
            // The enemy drops items
            if (enemies[this.targetIndex].powerUp > 0) {
                this.spawnEnemyShots();
            }
            // Release a linked partner
            if ((enemies[this.targetIndex].kind == 47 || enemies[this.targetIndex].kind == 48) && enemies[this.targetIndex].linked) {
                // The partner loses its link, so its beam is drawn to the screen edge from then
                // on.
                enemies[enemies[this.targetIndex].partnerIndex].linked = false;
            }
        }
    }

    // Spawn the items dropped by the current enemy
    private void spawnEnemyShots() {
        // Drop codes 1 to 5 give one pickup of that kind, 6 to 11 two and 12 and up three. Each
        // uses the first free of the five pickup slots, so a busy pool gives fewer.
        if (enemies[targetIndex].powerUp < 6) {
            // One item
            pickupIndex = 0;
            while (pickupIndex < 5) {
                if (!items[pickupIndex].active) {
                    items[pickupIndex].setPosition(enemies[targetIndex].x, enemies[targetIndex].y);
                    items[pickupIndex].powerUp = enemies[targetIndex].powerUp;
                    // The single item's direction comes from playerAnimFrame: it goes right when
                    // playerAnimFrame is even and up when it is divisible by 3. An item spawned within 5
                    // of the top goes down at 2 instead.
                    items[pickupIndex].dx = (playerAnimFrame % 2 == 0) ? 2 : -2;
                    items[pickupIndex].dy = (playerAnimFrame % 3 == 0) ? -1 : 1;
                    if (items[pickupIndex].y < 5) {
                        items[pickupIndex].dy = 2;
                    }
                    if (items[pickupIndex].powerUp <= 2) {
                        // Kinds 1 and 2 get half size 9 and bar items 10; collectPickups uses
                        // halfWidth on both axes.
                        items[pickupIndex].halfWidth = 9;
                        return;
                    }
                    items[pickupIndex].halfWidth = 10;
                    return;
                }
                pickupIndex++;
            }
        } else if (enemies[targetIndex].powerUp < 12) {
            // Two items
            dropIndex = 0;
            pickupIndex = 0;
            while (pickupIndex < 5) {
                if (!items[pickupIndex].active) {
                    items[pickupIndex].setPosition(enemies[targetIndex].x, enemies[targetIndex].y);
                    // Example code 7: the first pickup moves right with kind 1 and the second
                    // moves left with kind 3.
                    items[pickupIndex].dx = (dropIndex == 0) ? 2 : -2;
                    items[pickupIndex].dy = 1;
                    if (dropIndex == 0) {
                        switch (enemies[targetIndex].powerUp) {
                            case 6:
                                items[pickupIndex].powerUp = 2;
                                break;
                            case 7:
                                items[pickupIndex].powerUp = 1;
                                break;
                            case 8:
                                items[pickupIndex].powerUp = 1;
                                break;
                            case 9:
                                items[pickupIndex].powerUp = 1;
                                break;
                            case 10:
                                items[pickupIndex].powerUp = 2;
                                break;
                            case 11:
                                items[pickupIndex].powerUp = 5;
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (enemies[targetIndex].powerUp) {
                            case 6:
                                items[pickupIndex].powerUp = 1;
                                break;
                            case 7:
                                items[pickupIndex].powerUp = 3;
                                break;
                            case 8:
                                items[pickupIndex].powerUp = 4;
                                break;
                            case 9:
                                items[pickupIndex].powerUp = 5;
                                break;
                            case 10:
                                items[pickupIndex].powerUp = 4;
                                break;
                            case 11:
                                items[pickupIndex].powerUp = 3;
                                break;
                            default:
                                break;
                        }
                    }
                    if (items[pickupIndex].powerUp <= 2) {
                        items[pickupIndex].halfWidth = 9;
                    } else {
                        items[pickupIndex].halfWidth = 10;
                    }
                    ++dropIndex;
                    if (dropIndex == 2) {
                        return;
                    }
                }
                ++pickupIndex;
            }
        } else {
            // Three items
            dropIndex = 0;
            pickupIndex = 0;
            while (pickupIndex < 5) {
                if (!items[pickupIndex].active) {
                    items[pickupIndex].setPosition(enemies[targetIndex].x, enemies[targetIndex].y);
                    // The three pickups spread as (-2, 1), (2, -1) and (2, 1).
                    items[pickupIndex].dx = (dropIndex == 0) ? -2 : 2;
                    items[pickupIndex].dy = (dropIndex == 1) ? -1 : 1;
                    if (dropIndex == 0) {
                        switch (enemies[targetIndex].powerUp) {
                            case 12:
                                items[pickupIndex].powerUp = 4;
                                break;
                            case 13:
                                items[pickupIndex].powerUp = 1;
                                break;
                            case 14:
                                items[pickupIndex].powerUp = 4;
                                break;
                            default:
                                break;
                        }
                    } else if (dropIndex == 1) {
                        switch (enemies[targetIndex].powerUp) {
                            case 12:
                                items[pickupIndex].powerUp = 5;
                                break;
                            case 13:
                                items[pickupIndex].powerUp = 2;
                                break;
                            case 14:
                                items[pickupIndex].powerUp = 1;
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (enemies[targetIndex].powerUp) {
                            case 12:
                                items[pickupIndex].powerUp = 2;
                                break;
                            case 13:
                                items[pickupIndex].powerUp = 3;
                                break;
                            case 14:
                                items[pickupIndex].powerUp = 2;
                                break;
                            default:
                                break;
                        }
                    }
                    if (items[pickupIndex].powerUp <= 2) {
                        items[pickupIndex].halfWidth = 9;
                    } else {
                        items[pickupIndex].halfWidth = 10;
                    }
                    dropIndex++;
                    if (dropIndex == 3) {
                        return;
                    }
                }
                pickupIndex++;
            }
        }
    }

    // Move the items; an item vanishes after bouncing off the edges 7 times
    private void moveEnemyShots() {
        // Moves the pickups and retires them after seven counted bounces.
        pickupIndex = 0;
        while (pickupIndex < 5) {
            if (items[pickupIndex].active) {
                bounceShot();
                if (items[pickupIndex].counter < 7) {
                    items[pickupIndex].x += items[pickupIndex].dx;
                    items[pickupIndex].y += items[pickupIndex].dy;
                } else {
                    // The method returns after retiring one pickup, so later slots skip their move
                    // on that tick.
                    items[pickupIndex].active = false;
                    return;
                }
            }
            pickupIndex++;
        }
    }

    // Reverse the item's direction at the screen edges and count the bounces
    private void bounceShot() {
        if (items[pickupIndex].x <= 0) {
            items[pickupIndex].dx = 0 - items[pickupIndex].dx;
            ++items[pickupIndex].counter;
        }
        if (items[pickupIndex].x >= 128) {
            items[pickupIndex].dx = 0 - items[pickupIndex].dx;
            ++items[pickupIndex].counter;
        }
        // The first two times a pickup meets the top edge it is sent down at 2 without counting a
        // bounce, so pickups dropped near the top come back into view.
        if (items[pickupIndex].y <= 0) {
            if (items[pickupIndex].counter < 2) {
                items[pickupIndex].dy = 2;
            } else {
                items[pickupIndex].dy = 0 - items[pickupIndex].dy;
                ++items[pickupIndex].counter;
            }
        }
        if (items[pickupIndex].y >= 128) {
            items[pickupIndex].dy = 0 - items[pickupIndex].dy;
            ++items[pickupIndex].counter;
        }
    }

    // Collisions of the player with enemy bullets and enemies
    private void checkPlayerCollisions() {
        shotIndex = 0;
        while (shotIndex < 40) {
            if (enemyBullets[shotIndex].active && player.active) {
                // While dashing, the player clears enemy bullets within 10 of either side and
                // takes no damage from them. In the sprite loop below, the player also hits
                // enemies without being hurt.
                if (dashing) {
                    if (distance(enemyBullets[shotIndex].x, player.x) <= enemyBullets[shotIndex].halfWidth + 10) {
                        if (distance(enemyBullets[shotIndex].y, player.y) <= enemyBullets[shotIndex].halfHeight + 10) {
                            if (enemyBullets[shotIndex].type == 4) {
                                enemyBullets[shotIndex].dying = true;
                            } else {
                                enemyBullets[shotIndex].active = false;
                            }
                        }
                    }
                } else if (distance(enemyBullets[shotIndex].x, player.x) <= enemyBullets[shotIndex].halfWidth + player.halfWidth) {
                    if (distance(enemyBullets[shotIndex].y, player.y) <= enemyBullets[shotIndex].halfHeight + player.halfHeight) {
                        if (enemyBullets[shotIndex].type == 4) {
                            enemyBullets[shotIndex].dying = true;
                        } else {
                            enemyBullets[shotIndex].active = false;
                        }
                        // While immune is on, the bullet still vanishes but costs no hp and no
                        // power level.
                        if (!immune) {
                            // With settings[2] set, each bullet costs one more hp.
                            if (settings[2] == 0) {
                                // Example: a bullet with damage 3 costs 3 hp normally and 4 with
                                // settings[2] set; checkPlayerDeath then starts the immunity.
                                player.hp -= enemyBullets[shotIndex].damage;
                            } else {
                                player.hp -= enemyBullets[shotIndex].damage + 1;
                            }
                            checkPlayerDeath();
                            if (!player.dying) {
                                // Knock the player back from the hit point
                                player.showHit = true;
                                player.hitFrame = 0;
                                player.hitOffsetX = (enemyBullets[shotIndex].x - player.x) / 2;
                                player.hitOffsetY = (enemyBullets[shotIndex].y - player.y) / 2;
                            }
                        }
                    }
                }
            }
            shotIndex++;
        }

        targetIndex = 0;
        while (targetIndex < 24) {
            // Only kinds accepted by isFlagged can be touched. isInvulnerable is called after
            // targetIndex is set for this enemy.
            if (enemies[targetIndex].active && player.active && !isInvulnerable() && isFlagged(enemies[targetIndex].kind)) {
                if (dashing) {
                    if (distance(enemies[targetIndex].x, player.x) <= enemies[targetIndex].halfWidth + 10) {
                        if (distance(enemies[targetIndex].y, player.y) <= enemies[targetIndex].halfHeight + 10) {
                            // A dashing player deals player.damage every tick of overlap and takes
                            // nothing back.
                            hitDamage = player.damage;
                            enemies[targetIndex].hp -= hitDamage;
                            damageEnemy();
                        }
                    }
                } else if (distance(enemies[targetIndex].x, player.x) <= enemies[targetIndex].halfWidth + player.halfWidth) {
                    if (distance(enemies[targetIndex].y, player.y) <= enemies[targetIndex].halfHeight + player.halfHeight) {
                        if (!enemies[targetIndex].dying) {
                            hitDamage = player.damage;
                            enemies[targetIndex].hp -= hitDamage;
                            damageEnemy();
                            if (!immune) {
                                // Contact also costs the player the enemy's damage unless immune;
                                // the enemy takes player.damage first.
                                player.hp -= enemies[targetIndex].damage;
                                checkPlayerDeath();
                            }
                        }
                    }
                }
            }
            targetIndex++;
        }
    }

    // Handle a hit on the player: death when HP falls below zero, otherwise lose a power level
    private void checkPlayerDeath() {
        // Called after hp is reduced; a player already dying is left alone.
        if (player.dying) {
            return;
        }
        // Restarting immuneTimer makes the immunity count from this hit.
        immuneTimer = 0;
        immune = true;
        // Death is hp below 0, so 0 hp still lives. The score enters the table and the high scores
        // are saved at once, then ten delayed particles burst around the player.
        if (player.hp < 0) {
            stopSound();
            player.counter = 0;
            player.dying = true;
            player.active = false;
            updateScoreTable();
            saveProgress(1);
            spawnPlayerParticle(6, 16, 1, 3);
            spawnPlayerParticle(-3, -2, 1, 4);
            spawnPlayerParticle(5, -8, 3, 4);
            spawnPlayerParticle(-4, 10, 4, 3);
            spawnPlayerParticle(5, -8, 5, 4);
            spawnPlayerParticle(-5, -10, 6, 3);
            spawnPlayerParticle(10, 15, 6, 4);
            spawnPlayerParticle(-10, 15, 7, 4);
            spawnPlayerParticle(2, 4, 8, 3);
            spawnPlayerParticle(-2, -3, 9, 4);
            return;
        }
        // A survived hit costs one power level, down to 0.
        if (player.type > 0) {
            --player.type;
        }
    }

    // Pick up items touching the player
    private void collectPickups() {
        if (!player.active) {
            return;
        }
        pickupIndex = 0;
        while (pickupIndex < 5) {
            if (items[pickupIndex].active
                    && distance(items[pickupIndex].x, player.x) <= items[pickupIndex].halfWidth + player.halfWidth + 4
                    && distance(items[pickupIndex].y, player.y) <= items[pickupIndex].halfWidth + player.halfHeight + 4
                    && player.active) {
                items[pickupIndex].active = false;
                playSound(1);
                // A power pickup at power 8 matches no branch: it vanishes with its sound but
                // gives no score.
                if (items[pickupIndex].powerUp == 1 && player.type < 8) {
                    // Power level up
                    player.score += 100;
                    player.powered = true;
                    player.frame = 0;
                    player.type++;
                    levelUpGlow = true;
                } else if (items[pickupIndex].powerUp == 2) {
                    // Restore HP
                    player.score += 100;
                    player.powered = true;
                    player.frame = 0;
                    // hp never passes 19: from 11 up it becomes 19, and below that adding 8
                    // reaches at most 18.
                    if (player.hp >= 11) {
                        player.hp = 19;
                    } else {
                        player.hp += 8;
                    }
                } else if (items[pickupIndex].powerUp >= 3 && items[pickupIndex].powerUp <= 5) {
                    player.score += 200;
                    // Put the item into the first empty slot of the item bar
                    itemBarIndex = 0;
                    // With all five bar slots full the item is lost, but its 200 points are
                    // already given.
                    while (itemBarIndex < 5) {
                        if (itemBar[itemBarIndex] == 0) {
                            itemBarCount++;
                            itemBar[itemBarIndex] = items[pickupIndex].powerUp;
                            return;
                        }
                        itemBarIndex++;
                    }
                }
            }
            pickupIndex++;
        }
    }

    /**
     * Launches one shot from the first free of the 40 enemyBullets, placed 10 px beside the active
     * enemy (to the left when scriptKind is 57, otherwise to the right) and 15 px above it. shot 1
     * to 7 picks a direction with vx stepping from 3 down to -4 and vy always positive; other
     * values do nothing and leave shotSlots[0] unchanged. On return shotSlots[0] holds the
     * slot used, or 40 if every shot slot was busy and nothing fired.
     */
    private void fireAimed(int shot) {
        if (shot >= 1 && shot <= 7) {
            shotSlots[0] = 0;
            while (shotSlots[0] < 40) {
                if (!enemyBullets[shotSlots[0]].active) {
                    enemyBullets[shotSlots[0]].setPosition(scriptKind == 57 ? enemies[enemyIndex].x - 10 : enemies[enemyIndex].x + 10, enemies[enemyIndex].y - 15);
                    // The look depends on enemies[bossIndex], not on the firing enemy: mode below
                    // 2 gives the kind-5 3x3 shot, otherwise the kind-7 6x6 one.
                    if (enemies[bossIndex].state < 2) {
                        this.setCurrentShotParams(5, 3, 3, 1);
                        enemyBullets[shotSlots[0]].type = 2;
                    } else {
                        this.setCurrentShotParams(7, 6, 6, 1);
                        enemyBullets[shotSlots[0]].type = 0;
                    }
                    switch (shot) {
                        case 1:
                            enemyBullets[shotSlots[0]].dx = 3;
                            enemyBullets[shotSlots[0]].dy = 2;
                            return;
                        case 2:
                            enemyBullets[shotSlots[0]].dx = 2;
                            enemyBullets[shotSlots[0]].dy = 3;
                            return;
                        case 3:
                            enemyBullets[shotSlots[0]].dx = 2;
                            enemyBullets[shotSlots[0]].dy = 5;
                            return;
                        case 4:
                            enemyBullets[shotSlots[0]].dx = 0;
                            enemyBullets[shotSlots[0]].dy = 6;
                            return;
                        case 5:
                            enemyBullets[shotSlots[0]].dx = -2;
                            enemyBullets[shotSlots[0]].dy = 5;
                            return;
                        case 6:
                            enemyBullets[shotSlots[0]].dx = -3;
                            enemyBullets[shotSlots[0]].dy = 4;
                            return;
                        case 7:
                            enemyBullets[shotSlots[0]].dx = -4;
                            enemyBullets[shotSlots[0]].dy = 2;
                            return;
                        default:
                            break;
                    }
                }
                shotSlots[0]++;
            }
        }
    }

    /**
     * Same slot search and return rule as fireAimed. shot 1 to 10 walks a symmetric fan from (5,
     * 1) through (3, 3) to (-5, 1), with vy always positive. The spawn point and shot size come
     * from scriptKind; for values other than 38, 41, 42, 44, 57 and 58, only the velocity is
     * written.
     */
    private void fireSpread(int shot) {
        if (shot >= 1 && shot <= 10) {
            shotSlots[0] = 0;
            while (shotSlots[0] < 40) {
                if (!enemyBullets[shotSlots[0]].active) {
                    if (scriptKind == 38) {
                        enemyBullets[shotSlots[0]].setPosition(enemies[enemyIndex].x, enemies[enemyIndex].y + 5);
                        this.setCurrentShotParams(6, 3, 3, 1);
                        enemyBullets[shotSlots[0]].type = 2;
                    } else if (scriptKind == 41) {
                        enemyBullets[shotSlots[0]].setPosition(enemies[enemyIndex].x, enemies[enemyIndex].y + 10);
                        this.setCurrentShotParams(6, 3, 3, 1);
                        enemyBullets[shotSlots[0]].type = 2;
                    } else if (scriptKind == 42) {
                        enemyBullets[shotSlots[0]].setPosition(enemies[enemyIndex].x, enemies[enemyIndex].y + 8);
                        this.setCurrentShotParams(6, 6, 6, 1);
                        enemyBullets[shotSlots[0]].type = 0;
                    } else if (scriptKind == 44) {
                        enemyBullets[shotSlots[0]].setPosition(enemies[enemyIndex].x, enemies[enemyIndex].y + 3);
                        this.setCurrentShotParams(6, 3, 3, 1);
                        enemyBullets[shotSlots[0]].type = 2;
                    } else if (scriptKind == 57 || scriptKind == 58) {
                        enemyBullets[shotSlots[0]].setPosition(scriptKind == 57 ? enemies[enemyIndex].x - 10 : enemies[enemyIndex].x + 10, enemies[enemyIndex].y - 15);
                        if (enemies[bossIndex].state < 2) {
                            this.setCurrentShotParams(5, 3, 3, 1);
                            enemyBullets[shotSlots[0]].type = 2;
                        } else {
                            this.setCurrentShotParams(7, 6, 6, 1);
                            enemyBullets[shotSlots[0]].type = 0;
                        }
                    }
                    switch (shot) {
                        case 1:
                            enemyBullets[shotSlots[0]].dx = 5;
                            enemyBullets[shotSlots[0]].dy = 1;
                            return;
                        case 2:
                            enemyBullets[shotSlots[0]].dx = 4;
                            enemyBullets[shotSlots[0]].dy = 2;
                            return;
                        case 3:
                            enemyBullets[shotSlots[0]].dx = 3;
                            enemyBullets[shotSlots[0]].dy = 3;
                            return;
                        case 4:
                            enemyBullets[shotSlots[0]].dx = 2;
                            enemyBullets[shotSlots[0]].dy = 4;
                            return;
                        case 5:
                            enemyBullets[shotSlots[0]].dx = 1;
                            enemyBullets[shotSlots[0]].dy = 5;
                            return;
                        case 6:
                            enemyBullets[shotSlots[0]].dx = -1;
                            enemyBullets[shotSlots[0]].dy = 5;
                            return;
                        case 7:
                            enemyBullets[shotSlots[0]].dx = -2;
                            enemyBullets[shotSlots[0]].dy = 4;
                            return;
                        case 8:
                            enemyBullets[shotSlots[0]].dx = -3;
                            enemyBullets[shotSlots[0]].dy = 3;
                            return;
                        case 9:
                            enemyBullets[shotSlots[0]].dx = -4;
                            enemyBullets[shotSlots[0]].dy = 2;
                            return;
                        case 10:
                            enemyBullets[shotSlots[0]].dx = -5;
                            enemyBullets[shotSlots[0]].dy = 1;
                            return;
                        default:
                            break;
                    }
                }
                shotSlots[0]++;
            }
        }
    }

    /**
     * Fires one radial bullet from the first free enemy bullet slot. Shots 1 to 8 go down, then
     * round through left, up and right via the diagonals, 4 pixels per axis step, and 9 repeats
     * straight down. Kind 59 fires from 10 above the enemy; each bullet has damage 4, half size 5
     * and speed 1.
     */
    private void fireRadial(int shot) {
        if (shot >= 1 && shot <= 9) {
            shotSlots[0] = 0;
            while (shotSlots[0] < 40) {
                if (!enemyBullets[shotSlots[0]].active) {
                    if (scriptKind == 59) {
                        enemyBullets[shotSlots[0]].setPosition(enemies[enemyIndex].x, enemies[enemyIndex].y - 10);
                    } else {
                        enemyBullets[shotSlots[0]].setPosition(enemies[enemyIndex].x, enemies[enemyIndex].y);
                    }
                    this.setCurrentShotParams(4, 5, 5, 1);
                    enemyBullets[shotSlots[0]].type = 0;
                    switch (shot) {
                        case 1:
                        case 9:
                            enemyBullets[shotSlots[0]].dx = 0;
                            enemyBullets[shotSlots[0]].dy = 4;
                            return;
                        case 2:
                            enemyBullets[shotSlots[0]].dx = -3;
                            enemyBullets[shotSlots[0]].dy = 3;
                            return;
                        case 3:
                            enemyBullets[shotSlots[0]].dx = -4;
                            enemyBullets[shotSlots[0]].dy = 0;
                            return;
                        case 4:
                            enemyBullets[shotSlots[0]].dx = -3;
                            enemyBullets[shotSlots[0]].dy = -3;
                            return;
                        case 5:
                            enemyBullets[shotSlots[0]].dx = 0;
                            enemyBullets[shotSlots[0]].dy = -4;
                            return;
                        case 6:
                            enemyBullets[shotSlots[0]].dx = 3;
                            enemyBullets[shotSlots[0]].dy = -3;
                            return;
                        case 7:
                            enemyBullets[shotSlots[0]].dx = 4;
                            enemyBullets[shotSlots[0]].dy = 0;
                            return;
                        case 8:
                            enemyBullets[shotSlots[0]].dx = 3;
                            enemyBullets[shotSlots[0]].dy = 3;
                            return;
                        default:
                            break;
                    }
                }
                shotSlots[0]++;
            }
        }
    }

    /**
     * Fires one of twelve directions: shot 1 goes straight down at 6 and each next shot turns
     * about 30 degrees, through left at 4, up at 7 and right at 10. The hit box stretches along
     * the travel direction, 2 by 8 straight down and 8 by 2 sideways, and direction keeps the shot
     * number for drawing.
     */
    private void fireBurst(int shot) {
        if (shot >= 1 && shot <= 12) {
            shotSlots[0] = 0;
            while (shotSlots[0] < 40) {
                if (!enemyBullets[shotSlots[0]].active) {
                    enemyBullets[shotSlots[0]].setPosition(enemies[enemyIndex].x, enemies[enemyIndex].y);
                    enemyBullets[shotSlots[0]].type = 9;
                    enemyBullets[shotSlots[0]].direction = shot;
                    switch (shot) {
                        case 1:
                            this.setCurrentShotParams(4, 2, 8, 1);
                            enemyBullets[shotSlots[0]].dx = 0;
                            enemyBullets[shotSlots[0]].dy = 6;
                            return;
                        case 2:
                            this.setCurrentShotParams(4, 3, 5, 1);
                            enemyBullets[shotSlots[0]].dx = -3;
                            enemyBullets[shotSlots[0]].dy = 5;
                            return;
                        case 3:
                            this.setCurrentShotParams(4, 5, 3, 1);
                            enemyBullets[shotSlots[0]].dx = -5;
                            enemyBullets[shotSlots[0]].dy = 3;
                            return;
                        case 4:
                            this.setCurrentShotParams(4, 8, 2, 1);
                            enemyBullets[shotSlots[0]].dx = -6;
                            enemyBullets[shotSlots[0]].dy = 0;
                            return;
                        case 5:
                            this.setCurrentShotParams(4, 5, 3, 1);
                            enemyBullets[shotSlots[0]].dx = -5;
                            enemyBullets[shotSlots[0]].dy = -3;
                            return;
                        case 6:
                            this.setCurrentShotParams(4, 3, 5, 1);
                            enemyBullets[shotSlots[0]].dx = -3;
                            enemyBullets[shotSlots[0]].dy = -5;
                            return;
                        case 7:
                            this.setCurrentShotParams(4, 2, 8, 1);
                            enemyBullets[shotSlots[0]].dx = 0;
                            enemyBullets[shotSlots[0]].dy = -6;
                            return;
                        case 8:
                            this.setCurrentShotParams(4, 3, 5, 1);
                            enemyBullets[shotSlots[0]].dx = 3;
                            enemyBullets[shotSlots[0]].dy = -5;
                            return;
                        case 9:
                            this.setCurrentShotParams(4, 5, 3, 1);
                            enemyBullets[shotSlots[0]].dx = 5;
                            enemyBullets[shotSlots[0]].dy = -3;
                            return;
                        case 10:
                            this.setCurrentShotParams(4, 8, 2, 1);
                            enemyBullets[shotSlots[0]].dx = 6;
                            enemyBullets[shotSlots[0]].dy = 0;
                            return;
                        case 11:
                            this.setCurrentShotParams(4, 5, 3, 1);
                            enemyBullets[shotSlots[0]].dx = 5;
                            enemyBullets[shotSlots[0]].dy = 3;
                            return;
                        case 12:
                            this.setCurrentShotParams(4, 3, 5, 1);
                            enemyBullets[shotSlots[0]].dx = 3;
                            enemyBullets[shotSlots[0]].dy = 5;
                            return;
                        default:
                            break;
                    }
                }
                shotSlots[0]++;
            }
        }
    }

    /**
     * Handles one scripted event for the active enemy. It claims the first free shot slot of the
     * 40, applies the event, then applies the variant's shot look and returns, so the outer loop
     * body runs at most once. When all 40 enemyBullets are in use nothing happens at all, including
     * events 24 to 45 that only change the enemy's movement state. claimedCount holds the
     * number of claimed slots, whose indices sit in shotSlots[0] up to shotSlots[claimedCount -
     * 1].
     */
    private void spawnEvent(int variant, short event) {
        shotSlots[0] = 0;
        while (shotSlots[0] < 40) {
            if (!enemyBullets[shotSlots[0]].active) {
                switch (event) {
                    case 1:
                        // Variant 1 fires from 10 below the enemy and others from 3 below; variant
                        // 0 also clears forward, so the enemy's later sweeps count down.
                        if (variant == 1) {
                            enemyBullets[shotSlots[0]].setPosition(enemies[enemyIndex].x, enemies[enemyIndex].y + 10);
                        } else {
                            enemyBullets[shotSlots[0]].setPosition(enemies[enemyIndex].x, enemies[enemyIndex].y + 3);
                        }
                        enemyBullets[shotSlots[0]].dx = 0;
                        enemyBullets[shotSlots[0]].dy = 1;
                        claimedCount = 1;
                        if (variant == 0) {
                            enemies[enemyIndex].forward = false;
                        }
                        break;
                    case 2:
                        enemyBullets[shotSlots[0]].setPosition(enemies[enemyIndex].x, enemies[enemyIndex].y + 3);
                        enemyBullets[shotSlots[0]].dx = -1;
                        enemyBullets[shotSlots[0]].dy = 2;
                        claimedCount = 1;
                        // Search for a second free slot starting just past the first.
                        // shotSlots[1] holds the candidate index; when a slot is taken, the
                        // index after it is stored in the next entry and claimedCount grows. If no free
                        // slot is found before 40, only one shot is spawned and claimedCount stays
                        // 1.
                        shotSlots[claimedCount] = shotSlots[0] + 1;
                        while (shotSlots[claimedCount] < 40 && claimedCount < 2) {
                            if (!enemyBullets[shotSlots[claimedCount]].active) {
                                enemyBullets[shotSlots[claimedCount]].setPosition(enemies[enemyIndex].x, enemies[enemyIndex].y + 3);
                                enemyBullets[shotSlots[claimedCount]].dx = 1;
                                enemyBullets[shotSlots[claimedCount]].dy = 2;
                                shotSlots[claimedCount + 1] = shotSlots[claimedCount] + 1;
                                claimedCount++;
                            }
                            shotSlots[claimedCount]++;
                        }
                        break;
                    case 3:
                        enemyBullets[shotSlots[0]].setPosition(enemies[enemyIndex].x, enemies[enemyIndex].y + 3);
                        enemyBullets[shotSlots[0]].dx = -1;
                        enemyBullets[shotSlots[0]].dy = 2;
                        claimedCount = 1;
                        // Same search as event 2 but for up to three slots, so it can write as far
                        // as shotSlots[3]; shotSlots needs at least four entries.
                        shotSlots[claimedCount] = shotSlots[0] + 1;
                        while (shotSlots[claimedCount] < 40 && claimedCount < 3) {
                            if (!enemyBullets[shotSlots[claimedCount]].active) {
                                enemyBullets[shotSlots[claimedCount]].setPosition(enemies[enemyIndex].x, enemies[enemyIndex].y + 3);
                                if (claimedCount == 1) {
                                    enemyBullets[shotSlots[claimedCount]].dx = 0;
                                    enemyBullets[shotSlots[claimedCount]].dy = 2;
                                } else if (claimedCount == 2) {
                                    enemyBullets[shotSlots[claimedCount]].dx = 1;
                                    enemyBullets[shotSlots[claimedCount]].dx = 0;
                                    enemyBullets[shotSlots[claimedCount]].dy = 2;
                                }
                                shotSlots[claimedCount + 1] = shotSlots[claimedCount] + 1;
                                claimedCount++;
                            }
                            shotSlots[claimedCount]++;
                        }
                        break;
                    case 5:
                        // Reset to 0 first because aimAt writes to the slot at
                        // shotSlots[claimedCount], and with 0 that is the slot just found. Afterwards
                        // claimedCount is set to 1 so variants 52 and 54 type exactly that one slot.
                        claimedCount = 0;
                        if (variant == 37) {
                            enemyBullets[shotSlots[claimedCount]].setPosition(enemies[enemyIndex].x, enemies[enemyIndex].y - 9);
                        } else {
                            enemyBullets[shotSlots[claimedCount]].setPosition(enemies[enemyIndex].x, enemies[enemyIndex].y);
                        }
                        // The aim runs from the enemy to a point 3 above the player.
                        aimAt(player.x - enemies[enemyIndex].x, player.y - enemies[enemyIndex].y - 3);
                        claimedCount = 1;
                        break;
                    case 12:
                        if (variant == 39) {
                            enemyBullets[shotSlots[0]].setPosition(enemies[enemyIndex].x, enemies[enemyIndex].y + 6);
                            enemyBullets[shotSlots[0]].lastHeading = 0;
                            // Event 12 aims a turning bullet whose first turn starts from
                            // lastHeading, so its first aim moves at most one heading step from
                            // it: 0 for most variants and 3 for variant 50.
                            this.aimSprite(player.x - enemies[enemyIndex].x, player.y - enemies[enemyIndex].y - 10, shotSlots[0]);
                        } else if (variant == 36) {
                            enemyBullets[shotSlots[0]].setPosition(enemies[enemyIndex].x + 3, enemies[enemyIndex].y);
                            enemyBullets[shotSlots[0]].lastHeading = 0;
                            this.aimSprite(player.x - enemies[enemyIndex].x - 3, player.y - enemies[enemyIndex].y, shotSlots[0]);
                        } else if (variant == 50) {
                            enemyBullets[shotSlots[0]].setPosition(enemies[enemyIndex].x, enemies[enemyIndex].y + 22);
                            enemyBullets[shotSlots[0]].lastHeading = 3;
                            this.aimSprite(player.x - enemies[enemyIndex].x, player.y - enemies[enemyIndex].y - 8, shotSlots[0]);
                        } else {
                            enemyBullets[shotSlots[0]].setPosition(enemies[enemyIndex].x, enemies[enemyIndex].y);
                            enemyBullets[shotSlots[0]].lastHeading = 0;
                            this.aimSprite(player.x - enemies[enemyIndex].x, player.y - enemies[enemyIndex].y, shotSlots[0]);
                        }
                        claimedCount = 1;
                        break;
                    case 14:
                        if (variant == 50) {
                            enemyBullets[shotSlots[0]].setPosition(enemies[enemyIndex].x, enemies[enemyIndex].y + 16);
                            enemyBullets[shotSlots[0]].lastHeading = 9;
                            this.aimSprite(player.x - enemies[enemyIndex].x, player.y - enemies[enemyIndex].y - 10, shotSlots[0]);
                        } else {
                            enemyBullets[shotSlots[0]].setPosition(enemies[enemyIndex].x, enemies[enemyIndex].y + 3);
                            enemyBullets[shotSlots[0]].lastHeading = 0;
                            this.aimSprite(player.x - enemies[enemyIndex].x, player.y - enemies[enemyIndex].y - 3, shotSlots[0]);
                        }
                        claimedCount = 1;
                        break;
                    case 17: //bullet pattern
                        // patternIndex must be 0 to 9 on entry to index the ten entries of
                        // item. It advances once per spawn and wraps after 9, so ten spawns
                        // in a row use every offset once. This event leaves claimedCount as it was.
                        enemyBullets[shotSlots[0]].setPosition(enemies[enemyIndex].x + patternOffsets[patternIndex], enemies[enemyIndex].y + 6);
                        enemyBullets[shotSlots[0]].dx = 0;
                        enemyBullets[shotSlots[0]].dy = 1;
                        patternIndex++;
                        if (patternIndex > 9) {
                            patternIndex = 0;
                        }
                        break;
                    // Events 20 to 23 start aimed turning bullets from the enemy's upper corners,
                    // 3 pixels left or right and 9 or 6 up, aiming from that corner to the player.
                    case 20:
                        enemyBullets[shotSlots[0]].setPosition(enemies[enemyIndex].x - 3, enemies[enemyIndex].y - 9);
                        enemyBullets[shotSlots[0]].lastHeading = 0;
                        this.aimSprite(player.x - enemies[enemyIndex].x + 3, player.y - enemies[enemyIndex].y + 9, shotSlots[0]);
                        claimedCount = 1;
                        break;
                    case 21:
                        enemyBullets[shotSlots[0]].setPosition(enemies[enemyIndex].x + 3, enemies[enemyIndex].y - 9);
                        enemyBullets[shotSlots[0]].lastHeading = 0;
                        this.aimSprite(player.x - enemies[enemyIndex].x - 3, player.y - enemies[enemyIndex].y + 9, shotSlots[0]);
                        claimedCount = 1;
                        break;
                    case 22:
                        enemyBullets[shotSlots[0]].setPosition(enemies[enemyIndex].x - 3, enemies[enemyIndex].y - 6);
                        enemyBullets[shotSlots[0]].lastHeading = 0;
                        this.aimSprite(player.x - enemies[enemyIndex].x + 3, player.y - enemies[enemyIndex].y + 6, shotSlots[0]);
                        claimedCount = 1;
                        break;
                    case 23:
                        enemyBullets[shotSlots[0]].setPosition(enemies[enemyIndex].x + 3, enemies[enemyIndex].y - 6);
                        enemyBullets[shotSlots[0]].lastHeading = 0;
                        this.aimSprite(player.x - enemies[enemyIndex].x - 3, player.y - enemies[enemyIndex].y + 6, shotSlots[0]);
                        claimedCount = 1;
                        break;
                    case 24:
                        // Events 24 to 45 only change the enemy's firing and movement fields, yet
                        // they still run only when a bullet slot is free.
                        enemies[enemyIndex].forward = true;
                        enemies[enemyIndex].effectStep = 1;
                        enemies[enemyIndex].alternate = false;
                        break;
                    case 25:
                        enemies[enemyIndex].forward = false;
                        enemies[enemyIndex].effectStep = 10;
                        enemies[enemyIndex].alternate = false;
                        break;
                    case 26:
                        enemies[enemyIndex].effectStep = 1;
                        enemies[enemyIndex].alternate = true;
                        break;
                    // Event 28 starts state 2 firing only from the resting state 0.
                    case 28:
                        if (enemies[enemyIndex].state == 0) {
                            enemies[enemyIndex].state = 2;
                            enemies[enemyIndex].effectStep = 0;
                        }
                        break;
                    case 29:
                        // Event 29 spawns a shot moving at (0, 1), then falls into event 30 to
                        // start the enemy advancing.
                        enemyBullets[shotSlots[0]].setPosition(enemies[enemyIndex].x, enemies[enemyIndex].y);
                        enemyBullets[shotSlots[0]].dx = 0;
                        enemyBullets[shotSlots[0]].dy = 1;
                        claimedCount = 1;
                        // falls through
                    case 30:
                        enemies[enemyIndex].forward = true;
                        enemies[enemyIndex].effectStep = 1;
                        break;
                    case 31:
                        enemies[enemyIndex].forward = false;
                        enemies[enemyIndex].effectStep = 9;
                        break;
                    case 33:
                        enemies[enemyIndex].forward = true;
                        enemies[enemyIndex].effectStep = 1;
                        enemies[enemyIndex].alternate = false;
                        break;
                    case 34:
                        enemies[enemyIndex].forward = false;
                        enemies[enemyIndex].effectStep = 1;
                        enemies[enemyIndex].alternate = false;
                        break;
                    case 35:
                        enemies[enemyIndex].forward = true;
                        enemies[enemyIndex].effectStep = 1;
                        enemies[enemyIndex].alternate = true;
                        break;
                    case 36:
                        enemies[enemyIndex].forward = false;
                        enemies[enemyIndex].effectStep = 1;
                        enemies[enemyIndex].alternate = true;
                        break;
                    // Events 37 to 40 put the enemy into states 1, 4, 7 and 10 with effectStep 1.
                    case 37:
                        enemies[enemyIndex].state = 1;
                        enemies[enemyIndex].effectStep = 1;
                        break;
                    case 38:
                        enemies[enemyIndex].state = 4;
                        enemies[enemyIndex].effectStep = 1;
                        break;
                    case 39:
                        enemies[enemyIndex].state = 7;
                        enemies[enemyIndex].effectStep = 1;
                        break;
                    case 40:
                        enemies[enemyIndex].state = 10;
                        enemies[enemyIndex].effectStep = 1;
                        break;
                    case 41:
                        enemies[enemyIndex].alternate = true;
                        enemies[enemyIndex].effectStep = 1;
                        break;
                    case 42:
                        enemies[enemyIndex].alternate = false;
                        enemies[enemyIndex].effectStep = 1;
                        enemies[enemyIndex].forward = true;
                        break;
                    case 43:
                        enemies[enemyIndex].alternate = false;
                        enemies[enemyIndex].effectStep = 10;
                        enemies[enemyIndex].forward = false;
                        break;
                    case 44:
                        enemies[enemyIndex].forward = true;
                        enemies[enemyIndex].effectStep = 1;
                        break;
                    case 45:
                        enemies[enemyIndex].forward = false;
                        enemies[enemyIndex].effectStep = 17;
                        break;
                    default:
                        break;
                }
                // Shot size and look are chosen by variant after the event switch has placed the
                // shot. For variants not listed here the slot keeps whatever kind, size and
                // type it had before.
                switch (variant) {
                    // Variants 30 and 32 give damage 5, half size 3 and speed 2.
                    case 30:
                    case 32:
                        this.setCurrentShotParams(5, 3, 3, 2);
                        enemyBullets[shotSlots[0]].type = 2;
                        return;
                    case 31:
                    case 37:
                        this.setCurrentShotParams(5, 6, 6, 2);
                        enemyBullets[shotSlots[0]].type = 0;
                        return;
                    case 33:
                        this.setCurrentShotParams(4, 3, 3, 2);
                        enemyBullets[shotSlots[0]].type = 2;
                        return;
                    case 34:
                        this.setCurrentShotParams(4, 3, 3, 1);
                        enemyBullets[shotSlots[0]].type = 10;
                        enemyBullets[shotSlots[0]].frame = 0;
                        enemyBullets[shotSlots[0]].hp = 10;
                        return;
                    // Variant 35 gives type 6, the bullet that grows and shrinks in updateSprites,
                    // with damage 10.
                    case 35:
                        this.setCurrentShotParams(10, 5, 5, 2);
                        enemyBullets[shotSlots[0]].type = 6;
                        enemyBullets[shotSlots[0]].state = 0;
                        enemyBullets[shotSlots[0]].frame = 0;
                        return;
                    case 36:
                        this.setCurrentShotParams(3, 3, 3, 1);
                        enemyBullets[shotSlots[0]].type = 4;
                        enemyBullets[shotSlots[0]].frame = 0;
                        return;
                    case 39:
                        this.setCurrentShotParams(4, 3, 3, 1);
                        enemyBullets[shotSlots[0]].type = 4;
                        enemyBullets[shotSlots[0]].frame = 0;
                        return;
                    // Variant 45 gives type 8, a 14-pixel bullet that shrinks as drawEnemies
                    // advances its frame.
                    case 45:
                        this.setCurrentShotParams(5, 14, 14, 2);
                        enemyBullets[shotSlots[0]].type = 8;
                        enemyBullets[shotSlots[0]].frame = 0;
                        break;
                    case 50:
                        this.setCurrentShotParams(5, 3, 3, 1);
                        enemyBullets[shotSlots[0]].type = 4;
                        enemyBullets[shotSlots[0]].frame = 0;
                        return;
                    case 52:
                    case 54:
                        // Types every slot the event claimed: claimedIndex walks 0 to claimedCount - 1 and
                        // setShotParams writes through shotSlots[claimedIndex]. Event 2 can yield
                        // two slots and event 3 three; the count is whatever claimedCount holds when
                        // this runs.
                        claimedIndex = 0;
                        while (claimedIndex < claimedCount) {
                            this.setShotParams(3, 3, 3, 2);
                            enemyBullets[shotSlots[claimedIndex]].type = 2;
                            claimedIndex++;
                        }
                        break;
                    case 53:
                        this.setCurrentShotParams(5, 3, 3, 2);
                        enemyBullets[shotSlots[0]].type = 4;
                        enemyBullets[shotSlots[0]].frame = 0;
                        return;
                    default:
                        break;
                }
                return;
            }
            shotSlots[0]++;
        }
    }

    /**
     * Writes to the slot at shotSlots[claimedIndex]; it is used while claimedIndex walks through the
     * claimed slots.
     */
    private void setShotParams(int kind, int width, int height, int lane) {
        // The four parameters land in damage, halfWidth, halfHeight and speed; speed multiplies dx
        // and dy in updateSprites, so 2 doubles the bullet's pace.
        enemyBullets[shotSlots[claimedIndex]].damage = kind;
        enemyBullets[shotSlots[claimedIndex]].halfWidth = width;
        enemyBullets[shotSlots[claimedIndex]].halfHeight = height;
        enemyBullets[shotSlots[claimedIndex]].speed = lane;
    }

    /**
     * Writes to the slot at shotSlots[0], the one the current search just found.
     */
    private void setCurrentShotParams(int kind, int width, int height, int lane) {
        enemyBullets[shotSlots[0]].damage = kind;
        enemyBullets[shotSlots[0]].halfWidth = width;
        enemyBullets[shotSlots[0]].halfHeight = height;
        enemyBullets[shotSlots[0]].speed = lane;
    }

    // Picks one of a few fixed velocity vectors closest to the direction (dx, dy).
    private void aimAt(int dx, int dy) {
        // Signs are split off so the slope tests below work on magnitudes; the chosen vector gets
        // its signs back at the end. The result goes to the slot at shotSlots[claimedCount], so the
        // caller must set claimedCount first.
        if (dx < 0) {
            signX = -1;
            dx = 0 - dx;
        } else {
            signX = 1;
        }
        if (dy < 0) {
            signY = -1;
            dy = 0 - dy;
        } else {
            signY = 1;
        }
        // Example: dx 10 and dy -20 give signY -1 and dy 20; 20 is below 60, but 3 * 20 >= 5 * 10,
        // so the vector is (1, 3), returned as (1, -3).
        if (dy >= 6 * dx) {
            enemyBullets[shotSlots[claimedCount]].dx = 0;
            enemyBullets[shotSlots[claimedCount]].dy = 3;
        } else if (3 * dy >= 5 * dx) {
            enemyBullets[shotSlots[claimedCount]].dx = 1;
            enemyBullets[shotSlots[claimedCount]].dy = 3;
        } else if (5 * dy >= 3 * dx) {
            enemyBullets[shotSlots[claimedCount]].dx = 2;
            enemyBullets[shotSlots[claimedCount]].dy = 2;
        } else if (6 * dy >= dx) {
            enemyBullets[shotSlots[claimedCount]].dx = 3;
            enemyBullets[shotSlots[claimedCount]].dy = 1;
        } else {
            enemyBullets[shotSlots[claimedCount]].dx = 3;
            enemyBullets[shotSlots[claimedCount]].dy = 0;
        }
        enemyBullets[shotSlots[claimedCount]].dx *= signX;
        enemyBullets[shotSlots[claimedCount]].dy *= signY;
    }

	/**
	 * Gives bullet index one of twelve headings, 0 straight down, 3 left, 6 up and 9 right, as the
	 * table at the end shows, and turns it at most one step from lastHeading per call, so homing
	 * bullets curve rather than snap.
	 */
	private void aimSprite(int dx, int dy, int index) {
		if (dx < 0) {
			signX = -1;
			dx = 0 - dx;
		} else {
			signX = 1;
		}

		if (dy < 0) {
			signY = -1;
			dy = 0 - dy;
		} else {
			signY = 1;
		}

		// Slope bands for the down-right quadrant pick 0, 11, 10 or 9, and the sign flips mirror
		// the result. Example: dx -4 and dy 10 give 11 (10 >= 4 but 10 < 20), and the x mirror
		// turns it into 1, the (-1, 2) vector.
		if (dy >= 5 * dx) {
			enemyBullets[index].direction = 0;
		} else if (dy >= dx) {
			enemyBullets[index].direction = 11;
		} else if (5 * dy >= dx) {
			enemyBullets[index].direction = 10;
		} else {
			enemyBullets[index].direction = 9;
		}

		if (signX == -1) {
			enemyBullets[index].direction = (12 - enemyBullets[index].direction) % 12;
		}

		if (signY == -1) {
			enemyBullets[index].direction = (12 - enemyBullets[index].direction + 6) % 12;
		}

		// turn at most one step towards the target heading
		if (enemyBullets[index].lastHeading != enemyBullets[index].direction) {
			// Turns toward the target the shorter way round: from 0 toward 3 it steps to 1, and
			// from 0 toward 9 it steps to 11.
			if (enemyBullets[index].lastHeading < 6) {
				if ((enemyBullets[index].lastHeading + 6) % 12 > enemyBullets[index].direction
						&& enemyBullets[index].lastHeading < enemyBullets[index].direction) {
					enemyBullets[index].direction = (enemyBullets[index].lastHeading + 1) % 12;
				} else {
					enemyBullets[index].direction = (enemyBullets[index].lastHeading + 11) % 12;
				}

				enemyBullets[index].lastHeading = enemyBullets[index].direction;
			} else if ((enemyBullets[index].lastHeading + 6) % 12 <= enemyBullets[index].direction
					&& enemyBullets[index].lastHeading >= enemyBullets[index].direction) {
				enemyBullets[index].direction = (enemyBullets[index].lastHeading + 11) % 12;
				enemyBullets[index].lastHeading = enemyBullets[index].direction;
			} else {
				enemyBullets[index].direction = (enemyBullets[index].lastHeading + 1) % 12;
				enemyBullets[index].lastHeading = enemyBullets[index].direction;
			}
		}

		switch (enemyBullets[index].direction) {
		case 0:
			enemyBullets[index].dx = 0;
			enemyBullets[index].dy = 3;
			break;
		case 1:
			enemyBullets[index].dx = -1;
			enemyBullets[index].dy = 2;
			break;
		case 2:
			enemyBullets[index].dx = -2;
			enemyBullets[index].dy = 1;
			break;
		case 3:
			enemyBullets[index].dx = -3;
			enemyBullets[index].dy = 0;
			break;
		case 4:
			enemyBullets[index].dx = -2;
			enemyBullets[index].dy = -1;
			break;
		case 5:
			enemyBullets[index].dx = -1;
			enemyBullets[index].dy = -2;
			break;
		case 6:
			enemyBullets[index].dx = 0;
			enemyBullets[index].dy = -3;
			break;
		case 7:
			enemyBullets[index].dx = 1;
			enemyBullets[index].dy = -2;
			break;
		case 8:
			enemyBullets[index].dx = 2;
			enemyBullets[index].dy = -1;
			break;
		case 9:
			enemyBullets[index].dx = 3;
			enemyBullets[index].dy = 0;
			break;
		case 10:
			enemyBullets[index].dx = 2;
			enemyBullets[index].dy = 1;
			break;
		case 11:
			enemyBullets[index].dx = 1;
			enemyBullets[index].dy = 2;
		}
	}

	/**
	 * Advances all 40 enemy bullet slots. The loop index is the field slotIndex, so it reads 40 once the
	 * loop ends.
	 */
	private void updateSprites() {
		// Runs per-type behaviour for each active enemy bullet, then moves it or retires it off
		// screen.
		for (slotIndex = 0; slotIndex < 40; ++slotIndex) {
			if (enemyBullets[slotIndex].active) {
				if (enemyBullets[slotIndex].dying && driftStep) {
					++enemyBullets[slotIndex].y;
				}

				// Type 4 bullets home in and are destroyed by one touch of a player bullet; they
				// re-aim every fifth frame until frame 60, then fly straight.
				if (enemyBullets[slotIndex].type == 4) {
					// a hit enemy is neither checked nor moved
					if (enemyBullets[slotIndex].dying) {
						continue;
					}

					for (int k = 0; k < 25; ++k) {
						if (bullets[k].active
								&& player.active
								&& distance(enemyBullets[slotIndex].x,
										bullets[k].x) <= enemyBullets[slotIndex].halfWidth
										+ bullets[k].halfWidth + 2
								&& distance(enemyBullets[slotIndex].y,
										bullets[k].y) <= enemyBullets[slotIndex].halfHeight
										+ bullets[k].halfHeight + 2) {
							enemyBullets[slotIndex].dying = true;
							bullets[k].active = false;
						}
					}

					++enemyBullets[slotIndex].frame;
					if (enemyBullets[slotIndex].frame % 5 == 0
							&& enemyBullets[slotIndex].frame < 60 && player.active) {
						aimSprite(
								player.x - enemyBullets[slotIndex].x,
								player.y - enemyBullets[slotIndex].y,
								slotIndex);
					}
				} else if (enemyBullets[slotIndex].type == 10) {
					// Type 10 homes the same way but has hp, set to 10 by variant 34, and loses
					// each player bullet's damage.
					if (enemyBullets[slotIndex].dying) {
						continue;
					}

					for (int k = 0; k < 25; ++k) {
						if (bullets[k].active
								&& player.active
								&& distance(enemyBullets[slotIndex].x,
										bullets[k].x) <= enemyBullets[slotIndex].halfWidth
										+ bullets[k].halfWidth + 2
								&& distance(enemyBullets[slotIndex].y,
										bullets[k].y) <= enemyBullets[slotIndex].halfHeight
										+ bullets[k].halfHeight + 2) {
							bullets[k].active = false;
							enemyBullets[slotIndex].hp -= bullets[k].damage;
							if (enemyBullets[slotIndex].hp <= 0) {
								enemyBullets[slotIndex].dying = true;
							}
						}
					}

					++enemyBullets[slotIndex].frame;
					if (enemyBullets[slotIndex].frame % 5 == 0
							&& enemyBullets[slotIndex].frame < 60 && player.active) {
						aimSprite(
								player.x - enemyBullets[slotIndex].x,
								player.y - enemyBullets[slotIndex].y,
								slotIndex);
					}
				} else if (enemyBullets[slotIndex].type == 6) {
					// Type 6 runs through states 0 to 7 by frame count, widening its hit box up to
					// 7 and shrinking again, and is retired at frame 46.
					if (enemyBullets[slotIndex].frame < 15) {
						enemyBullets[slotIndex].state = 0;
					} else if (enemyBullets[slotIndex].frame < 22) {
						enemyBullets[slotIndex].state = 1;
					} else if (enemyBullets[slotIndex].frame < 25) {
						enemyBullets[slotIndex].halfWidth = 4;
						enemyBullets[slotIndex].halfHeight = 4;
						enemyBullets[slotIndex].state = 2;
					} else if (enemyBullets[slotIndex].frame < 28) {
						enemyBullets[slotIndex].halfWidth = 5;
						enemyBullets[slotIndex].halfHeight = 5;
						enemyBullets[slotIndex].state = 3;
					} else if (enemyBullets[slotIndex].frame < 35) {
						enemyBullets[slotIndex].halfWidth = 7;
						enemyBullets[slotIndex].halfHeight = 7;
						enemyBullets[slotIndex].state = 4;
					} else if (enemyBullets[slotIndex].frame < 40) {
						enemyBullets[slotIndex].halfWidth = 6;
						enemyBullets[slotIndex].halfHeight = 6;
						enemyBullets[slotIndex].state = 5;
					} else if (enemyBullets[slotIndex].frame < 43) {
						enemyBullets[slotIndex].halfWidth = 5;
						enemyBullets[slotIndex].halfHeight = 5;
						enemyBullets[slotIndex].state = 6;
					} else if (enemyBullets[slotIndex].frame < 46) {
						enemyBullets[slotIndex].state = 7;
					} else {
						enemyBullets[slotIndex].active = false;
					}

					++enemyBullets[slotIndex].frame;
				} else if (enemyBullets[slotIndex].type == 8) {
					// Type 8 shrinks its hit box as its frame, advanced by drawEnemies, passes 3,
					// 7 and 11.
					if (enemyBullets[slotIndex].frame > 11) {
						enemyBullets[slotIndex].halfWidth = 2;
						enemyBullets[slotIndex].halfHeight = 2;
					} else if (enemyBullets[slotIndex].frame > 7) {
						enemyBullets[slotIndex].halfWidth = 4;
						enemyBullets[slotIndex].halfHeight = 4;
					} else if (enemyBullets[slotIndex].frame > 3) {
						enemyBullets[slotIndex].halfWidth = 5;
						enemyBullets[slotIndex].halfHeight = 5;
					}
				}

				// A bullet inside 0 to 128 on both axes moves by speed times its step; one outside
				// is retired without moving.
				if (enemyBullets[slotIndex].y <= 128
						&& enemyBullets[slotIndex].x >= 0
						&& enemyBullets[slotIndex].x <= 128
						&& enemyBullets[slotIndex].y >= 0) {
					enemyBullets[slotIndex].x += enemyBullets[slotIndex].speed
							* enemyBullets[slotIndex].dx;
					enemyBullets[slotIndex].y += enemyBullets[slotIndex].speed
							* enemyBullets[slotIndex].dy;
				} else {
					enemyBullets[slotIndex].active = false;
				}
			}
		}

	}

	/**
	 * Runs one tick of the scripted sprite enemies[enemyIndex].
	 */
	private void updatePlayer() {
		// Bosses repeat the middle of their script: once step passes the stage's end step it jumps
		// back, so a stage 1 mid boss returns to step 2 after step 7.
		if (enemies[enemyIndex].boss) {
			if (mode == 1) {
				if (midBossAlive && enemies[enemyIndex].step > 7) {
					enemies[enemyIndex].step = 2;
					enemies[enemyIndex].stepTick = 0;
				} else if (finalBossAlive && enemies[enemyIndex].step > 32) {
					enemies[enemyIndex].step = 5;
					enemies[enemyIndex].stepTick = 0;
				}
			} else if (mode == 2) {
				if (midBossAlive) {
					if (enemies[enemyIndex].step > 12) {
						enemies[enemyIndex].step = 2;
						enemies[enemyIndex].stepTick = 0;
					}
				} else if (finalBossAlive && enemies[enemyIndex].step > 12) {
					enemies[enemyIndex].step = 2;
					enemies[enemyIndex].stepTick = 0;
				}
			} else if (mode == 3) {
				if (midBossAlive && enemies[enemyIndex].step > 27) {
					enemies[enemyIndex].step = 2;
					enemies[enemyIndex].stepTick = 0;
				} else if (finalBossAlive) {
					if (enemies[enemyIndex].kind == 55
							&& enemies[enemyIndex].step > 6) {
						enemies[enemyIndex].step = 3;
						enemies[enemyIndex].stepTick = 0;
					}

					if (enemies[enemyIndex].step > 5) {
						enemies[enemyIndex].step = 2;
						enemies[enemyIndex].stepTick = 0;
					}
				}
			}

		}

		// Step s reads its action, length and event from bytes 3s + 2, 3s + 3 and 3s + 4 of the
		// record, while header bytes 2 and 3 hold the last step index and the kind.
		stepAction = (short) this.readByte(enemies[enemyIndex].type,
				enemies[enemyIndex].step * 3 + 2);
		stepTicks = (short) this.readByte(enemies[enemyIndex].type,
				enemies[enemyIndex].step * 3 + 3);
		stepEvent = (short) this.readByte(enemies[enemyIndex].type,
				enemies[enemyIndex].step * 3 + 4);
		scriptKind = (short) this.readByte(enemies[enemyIndex].type, 3);
		lastStep = (short) this.readByte(enemies[enemyIndex].type, 2);
		// Action 34 raises state by one on every second tick up to 5, and action 35 lowers it down
		// to 0.
		if (stepAction == 34 && enemies[enemyIndex].stepTick % 2 == 1) {
			++enemies[enemyIndex].state;
			if (enemies[enemyIndex].state > 5) {
				enemies[enemyIndex].state = 5;
			}
		}

		if (stepAction == 35 && enemies[enemyIndex].stepTick % 2 == 1) {
			--enemies[enemyIndex].state;
			if (enemies[enemyIndex].state < 0) {
				enemies[enemyIndex].state = 0;
			}
		}

		// A step lasts stepTicks + 1 calls. With stepTicks 4, stepTick runs 0..4. The action for
		// this call was read before the step advances, so the last call still uses the old action.
		if (enemies[enemyIndex].stepTick == stepTicks) {
			// The step's event fires once, on its last tick, before moving on.
			if (stepEvent != 0) {
				this.spawnEvent(scriptKind, stepEvent);
			}

			// After the last step the enemy leaves play.
			if (enemies[enemyIndex].step == lastStep) {
				enemies[enemyIndex].active = false;
				return;
			}

			++enemies[enemyIndex].step;
			enemies[enemyIndex].stepTick = -1;
		}

		++enemies[enemyIndex].stepTick;
		// only kinds 37 and 59 fall through to the frame update below the switch
		frameUpdate: {
			switch (scriptKind) {
			case 37:
				break;
			case 41:
			case 42:
				// Kinds 41 and 42 with alternate set fire a spread shot chosen from stageTick
				// every tick, for 15 ticks.
				if (enemies[enemyIndex].effectStep > 0 && enemies[enemyIndex].alternate) {
					++enemies[enemyIndex].effectStep;
					if (enemies[enemyIndex].effectStep > 15) {
						enemies[enemyIndex].effectStep = 0;
					}

					// Gives a spread width of 2..9. For example, stageTick 3 gives 15 % 8 + 2 = 9.
					spanX = stageTick * 5 % 8 + 2;
					this.fireSpread(spanX);
				}
				// falls through
			case 38:
				// Without alternate they sweep the spread from effectStep 1 to 10 or back, one
				// shot per tick, and stop at 0; kind 38 always sweeps.
				if (enemies[enemyIndex].effectStep > 0
						&& (scriptKind == 38 || scriptKind != 38
								&& !enemies[enemyIndex].alternate)) {
					if (enemies[enemyIndex].effectStep > 10) {
						enemies[enemyIndex].effectStep = 0;
					} else {
						this.fireSpread(enemies[enemyIndex].effectStep);
						if (enemies[enemyIndex].forward) {
							++enemies[enemyIndex].effectStep;
						} else {
							--enemies[enemyIndex].effectStep;
						}
					}
				}
				break frameUpdate;
			case 44:
				// Kind 44 dives when the player is near: 15 ticks down at 3 pixels per tick with
				// contact damage 7, then back to 5. State 2 fires one spread shot per tick, first
				// counting down from 10 and then up again.
				if (enemies[enemyIndex].state == 0) {
					if (this.isNearActor()) {
						enemies[enemyIndex].state = 1;
						enemies[enemyIndex].effectStep = 0;
					} else {
						enemies[enemyIndex].damage = 5;
					}
				}

				if (enemies[enemyIndex].state == 1) {
					if (enemies[enemyIndex].effectStep >= 14) {
						enemies[enemyIndex].state = 0;
						enemies[enemyIndex].damage = 5;
					}

					enemies[enemyIndex].y += 3;
					enemies[enemyIndex].damage = 7;
					++enemies[enemyIndex].effectStep;
				} else if (enemies[enemyIndex].state == 2) {
					if (enemies[enemyIndex].effectStep >= 16) {
						enemies[enemyIndex].state = 0;
					}

					++enemies[enemyIndex].effectStep;
					this.fireSpread(enemies[enemyIndex].effectStep < 9 ? 11 - enemies[enemyIndex].effectStep
							: enemies[enemyIndex].effectStep - 8);
				}
				break frameUpdate;
			case 45:
				// Kind 45 starts a countdown on movement action 2; about ten ticks later it fires
				// event 29 and leaves play.
				if (enemies[enemyIndex].state == 0 && stepAction == 2) {
					enemies[enemyIndex].state = 1;
				}

				if (enemies[enemyIndex].state > 0) {
					++enemies[enemyIndex].state;
				}

				if (enemies[enemyIndex].state > 10) {
					this.spawnEvent(scriptKind, (short) 29);
					enemies[enemyIndex].active = false;
				}
				break frameUpdate;
			case 46:
				// Kind 46 fires radial shots while effectStep is 1 to 9, stepping it by its
				// forward flag, with state 2 while firing, state 1 on action 27 and 0 otherwise.
				if (enemies[enemyIndex].effectStep > 0) {
					if (enemies[enemyIndex].effectStep > 9) {
						enemies[enemyIndex].effectStep = 0;
					} else {
						enemies[enemyIndex].state = 2;
						this.fireRadial(enemies[enemyIndex].effectStep);
						if (enemies[enemyIndex].forward) {
							++enemies[enemyIndex].effectStep;
						} else {
							--enemies[enemyIndex].effectStep;
						}
					}
				} else if (stepAction == 27) {
					enemies[enemyIndex].state = 1;
				} else {
					enemies[enemyIndex].state = 0;
				}
				break frameUpdate;
			case 47:
			case 48:
				// Kinds 47 and 48 sink one extra pixel per tick on top of their action.
				++enemies[enemyIndex].y;
				break frameUpdate;
			case 49:
				// lastHeading must be 0..4 on entry because it indexes trailPos.
				trailPos[enemies[enemyIndex].lastHeading][0] = enemies[enemyIndex].x;
				trailPos[enemies[enemyIndex].lastHeading][1] = enemies[enemyIndex].y;
				enemies[enemyIndex].lastHeading = (enemies[enemyIndex].lastHeading + 1) % 5;
				// One burst shot per tick, numbered (effectStep + 8) % 10 + 1: effectStep 1 gives
				// shot 10, 2 gives 1 and 3 gives 2.
				if (enemies[enemyIndex].effectStep > 0) {
					if (!enemies[enemyIndex].alternate) {
						if (enemies[enemyIndex].forward) {
							this.fireBurst((enemies[enemyIndex].effectStep + 8) % 10 + 1);
						} else {
							this.fireBurst((enemies[enemyIndex].effectStep + 8) % 10 + 1);
						}

						if (enemies[enemyIndex].effectStep >= 5) {
							enemies[enemyIndex].effectStep = 0;
						} else {
							++enemies[enemyIndex].effectStep;
						}
					} else {
						if (enemies[enemyIndex].forward) {
							this.fireBurst((enemies[enemyIndex].effectStep + 8) % 10 + 1);
						} else {
							this.fireBurst((enemies[enemyIndex].effectStep + 8) % 10 + 1);
						}

						if (enemies[enemyIndex].effectStep >= 13) {
							enemies[enemyIndex].effectStep = 0;
						} else {
							++enemies[enemyIndex].effectStep;
						}
					}
				}
				break frameUpdate;
			case 55:
				// Kind 55 raises state at effectStep 6 and 8, lowers it at 19 and 21 and sets it
				// to 0 at 23; paintSprites draws and damages by that state.
				if (enemies[enemyIndex].state > 0 && enemies[enemyIndex].state < 13) {
					if (enemies[enemyIndex].effectStep != 6
							&& enemies[enemyIndex].effectStep != 8) {
						if (enemies[enemyIndex].effectStep != 19
								&& enemies[enemyIndex].effectStep != 21) {
							if (enemies[enemyIndex].effectStep == 23) {
								enemies[enemyIndex].state = 0;
							}
						} else {
							--enemies[enemyIndex].state;
						}
					} else {
						++enemies[enemyIndex].state;
					}

					++enemies[enemyIndex].effectStep;
				}
				break frameUpdate;
			case 57:
			case 58:
				// Kinds 57 and 58 act on every third stageTick: with alternate they fire ten aimed
				// shots picked from stageTick, otherwise a spread sweep like kind 38.
				if (stageTick % 3 == 0 && enemies[enemyIndex].effectStep > 0) {
					if (enemies[enemyIndex].alternate) {
						if (enemies[enemyIndex].effectStep >= 10) {
							enemies[enemyIndex].effectStep = -1;
						}

						// Gives an aimed width of 1..7, fired on every third stageTick value.
						spanX = stageTick * 5 % 7 + 1;
						this.fireAimed(spanX);
						++enemies[enemyIndex].effectStep;
					} else if (enemies[enemyIndex].effectStep > 10) {
						enemies[enemyIndex].effectStep = 0;
					} else {
						this.fireSpread(enemies[enemyIndex].effectStep);
						if (enemies[enemyIndex].forward) {
							++enemies[enemyIndex].effectStep;
						} else {
							--enemies[enemyIndex].effectStep;
						}
					}
				}
				break frameUpdate;
			case 59:
				if (enemies[enemyIndex].effectStep > 0) {
					if (enemies[enemyIndex].effectStep > 17) {
						enemies[enemyIndex].effectStep = 0;
					} else {
						// effectStep 1 to 17 maps to shots by (effectStep - 1) % 8 + 1, running
						// the eight directions twice plus one more downward shot.
						this.fireRadial((enemies[enemyIndex].effectStep - 1) % 8 + 1);
						if (enemies[enemyIndex].forward) {
							++enemies[enemyIndex].effectStep;
						} else {
							--enemies[enemyIndex].effectStep;
						}
					}
				}
				break;
			default:
				break frameUpdate;
			}

			// Only kinds 37 and 59 reach this, setting state from the action: 30 gives 1, 31 gives
			// 2 and 8 gives 0.
			if (stepAction == 30) {
				enemies[enemyIndex].state = 1;
			} else if (stepAction == 31) {
				enemies[enemyIndex].state = 2;
			} else if (stepAction == 8) {
				enemies[enemyIndex].state = 0;
			}
		}

		// While a boss lives or the stage is cleared, actions 4 to 8 and 27 lose one pixel of
		// downward motion, and actions 0 to 3 are unchanged because the -1 here cancels their +1.
		// Action 8 thus holds the enemy still instead of sinking it by 1.
		if ((midBossAlive || finalBossAlive || stageCleared)
				&& (stepAction <= 8 || stepAction == 27)) {
			--enemies[enemyIndex].y;
		}

		// Actions 0 to 3 move by speed along one axis, 4 to 7 diagonally by speed - 1 with an
		// extra downward pixel, 9 to 16 repeat those without it, and 18 to 25 use mixed steps of
		// speed - 1 and speed - 3.
		switch (stepAction) {
		case 0:
			enemies[enemyIndex].x += enemies[enemyIndex].speed;
			if (midBossAlive || finalBossAlive || stageCleared) {
				++enemies[enemyIndex].y;
			}
			break;
		case 1:
			enemies[enemyIndex].x -= enemies[enemyIndex].speed;
			if (midBossAlive || finalBossAlive || stageCleared) {
				++enemies[enemyIndex].y;
			}
			break;
		case 2:
		case 32:
			enemies[enemyIndex].y += enemies[enemyIndex].speed;
			if (midBossAlive || finalBossAlive || stageCleared) {
				++enemies[enemyIndex].y;
			}
			break;
		case 3:
			enemies[enemyIndex].y -= enemies[enemyIndex].speed;
			if (midBossAlive || finalBossAlive || stageCleared) {
				++enemies[enemyIndex].y;
			}
			break;
		case 4:
			enemies[enemyIndex].x += enemies[enemyIndex].speed - 1;
			enemies[enemyIndex].y += enemies[enemyIndex].speed - 1;
			++enemies[enemyIndex].y;
			break;
		case 5:
			enemies[enemyIndex].x -= enemies[enemyIndex].speed - 1;
			enemies[enemyIndex].y += enemies[enemyIndex].speed - 1;
			++enemies[enemyIndex].y;
			break;
		case 6:
			enemies[enemyIndex].x += enemies[enemyIndex].speed - 1;
			enemies[enemyIndex].y -= enemies[enemyIndex].speed - 1;
			++enemies[enemyIndex].y;
			break;
		case 7:
			enemies[enemyIndex].x -= enemies[enemyIndex].speed - 1;
			enemies[enemyIndex].y -= enemies[enemyIndex].speed - 1;
			++enemies[enemyIndex].y;
			break;
		case 8:
		case 30:
		case 31:
		case 34:
			++enemies[enemyIndex].y;
			break;
		case 9:
			enemies[enemyIndex].x += enemies[enemyIndex].speed;
			break;
		case 10:
			enemies[enemyIndex].x -= enemies[enemyIndex].speed;
			break;
		case 11:
			enemies[enemyIndex].y += enemies[enemyIndex].speed;
			break;
		case 12:
			enemies[enemyIndex].y -= enemies[enemyIndex].speed;
			break;
		case 13:
			enemies[enemyIndex].x += enemies[enemyIndex].speed - 1;
			enemies[enemyIndex].y += enemies[enemyIndex].speed - 1;
			break;
		case 14:
			enemies[enemyIndex].x -= enemies[enemyIndex].speed - 1;
			enemies[enemyIndex].y += enemies[enemyIndex].speed - 1;
			break;
		case 15:
			enemies[enemyIndex].x += enemies[enemyIndex].speed - 1;
			enemies[enemyIndex].y -= enemies[enemyIndex].speed - 1;
			break;
		case 16:
			enemies[enemyIndex].x -= enemies[enemyIndex].speed - 1;
			enemies[enemyIndex].y -= enemies[enemyIndex].speed - 1;
			break;
		case 17:
			// Actions 17 and 38 only turn the frame, and action 33 holds still.
			if (scriptKind == 4) {
				enemies[enemyIndex].frame = (enemies[enemyIndex].frame + 4) % 16;
			}
			break;
		case 18:
			enemies[enemyIndex].x += enemies[enemyIndex].speed - 3;
			enemies[enemyIndex].y += enemies[enemyIndex].speed - 1;
			break;
		case 19:
			enemies[enemyIndex].x += enemies[enemyIndex].speed - 1;
			enemies[enemyIndex].y += enemies[enemyIndex].speed - 3;
			break;
		case 20:
			enemies[enemyIndex].x -= enemies[enemyIndex].speed - 3;
			enemies[enemyIndex].y += enemies[enemyIndex].speed - 1;
			break;
		case 21:
			enemies[enemyIndex].x -= enemies[enemyIndex].speed - 1;
			enemies[enemyIndex].y += enemies[enemyIndex].speed - 3;
			break;
		case 22:
			enemies[enemyIndex].x += enemies[enemyIndex].speed - 3;
			enemies[enemyIndex].y -= enemies[enemyIndex].speed - 1;
			break;
		case 23:
			enemies[enemyIndex].x += enemies[enemyIndex].speed - 1;
			enemies[enemyIndex].y -= enemies[enemyIndex].speed - 3;
			break;
		case 24:
			enemies[enemyIndex].x -= enemies[enemyIndex].speed - 3;
			enemies[enemyIndex].y -= enemies[enemyIndex].speed - 1;
			break;
		case 25:
			enemies[enemyIndex].x -= enemies[enemyIndex].speed - 1;
			enemies[enemyIndex].y -= enemies[enemyIndex].speed - 3;
			break;
		case 27:
			if (scriptKind == 1) {
				enemies[enemyIndex].frame = (enemies[enemyIndex].frame + 1) % 16;
			}

			++enemies[enemyIndex].y;
			break;
		case 33:
			break;
		case 35:
			--enemies[enemyIndex].y;
			break;
		case 38:
			enemies[enemyIndex].frame = (enemies[enemyIndex].frame + 4) % 16;
			break;
		default:
			break;
		}

	}

	private void loadSounds() {
		// Exact byte sizes of /0.ott to /7.ott, so readFully fills each buffer from its file.
		int[] soundSizes = new int[] { 116, 18, 70, 41, 23, 97, 25, 61 };
		Object unusedRef = null;

		try {
			for (int index = 0; index < 8; ++index) {
				is = this.getClass()
						.getResourceAsStream("/" + index + ".ott");

				byte[] soundData = new byte[soundSizes[index]];
				new DataInputStream(is).readFully(soundData);
				is.close();
				// Type 1 is the Sound API's tone format, used for these ringtone files.
				sound[index] = new Sound(soundData, 1);
			}

			is = null;
		} catch (Exception e) {
			// A failure ends the loop, leaving later entries of sound as they were.
			System.out.println("Error caught: " + e.toString());
		}
	}

    /**
     * Level below 2 reads settings and high scores; level 2 or more reads that level's saved state
     * from record level + 1. A store with fewer than 2 records is first filled with defaults, and
     * nothing is read on that call.
     */
    private void loadProgress(int level) {
        System.gc();
        delay(20);
        try {
        	rs = RecordStore.openRecordStore("dragon1", true);
            byte[] saveData = new byte[40];
            byte[] emptyData = new byte[20];
            // A fresh store gets eight records: settings, a 20-byte score table of zeros and six
            // zeroed 40-byte states.
            if (rs.getNumRecords() < 2) {
                settings[0] = 1;
                settings[1] = 1;
                settings[2] = 0;
                settings[3] = 1;
                for (int idx = saveData.length - 1; idx >= 0; idx--) {
                    saveData[idx] = 0;
                }
                rs.addRecord(settings, 0, settings.length);
                rs.addRecord(emptyData, 0, emptyData.length);
                rs.addRecord(saveData, 0, saveData.length);
                rs.addRecord(saveData, 0, saveData.length);
                rs.addRecord(saveData, 0, saveData.length);
                rs.addRecord(saveData, 0, saveData.length);
                rs.addRecord(saveData, 0, saveData.length);
                rs.addRecord(saveData, 0, saveData.length);
                //初始状态
                writeInt(saveData, 0, 6);
                writeInt(saveData, 4, 0);
                writeInt(saveData, 8, 3);
                writeInt(saveData, 12, 4);
                writeInt(saveData, 16, 5);
                writeInt(saveData, 20, 0);
                writeInt(saveData, 24, 0);
                writeInt(saveData, 28, 3);
                writeInt(saveData, 32, 0);
                writeInt(saveData, 36, 19);
                // The same start state goes to records 3 and 6, the records loaded for levels 2
                // and 5: power level 6, score 0, item slots 3, 4, 5, 0, 0, 3 items, cursor 0 and hp
                // 19.
                rs.setRecord(3, saveData, 0, saveData.length);
                rs.setRecord(6, saveData, 0, saveData.length);
            } else if (level < 2) {
            	settings = rs.getRecord(1);
            	byte[] record = rs.getRecord(2);
                for (int idx = 0; idx < 5; idx++) {
                    highScores[idx] = readInt(record, 4 * idx);
                }
            } else {
                // Score is read and then zeroed, so a loaded stage always starts at 0 points.
                byte[] progressData = rs.getRecord(level + 1);
                player.type = readInt(progressData, 0);
                player.score = readInt(progressData, 4);
                itemBar[0] = readInt(progressData, 8);
                itemBar[1] = readInt(progressData, 12);
                itemBar[2] = readInt(progressData, 16);
                itemBar[3] = readInt(progressData, 20);
                itemBar[4] = readInt(progressData, 24);
                itemBarCount = readInt(progressData, 28);
                itemBarCursor = readInt(progressData, 32);
                player.hp = readInt(progressData, 36);
                player.score = 0;
            }
            // A RecordStoreException is swallowed, and player fields read before it keep their new
            // values.
            rs.closeRecordStore();
        }
        catch (RecordStoreException e) {
        }
    }

    /**
     * Level 0 writes settings to record 1, level 1 the high scores to record 2, and level 2 or
     * more may raise an unlock count and then writes the player state to record level + 1.
     */
    private void saveProgress(int level) {
        if (level < 2) {
            try {
            	rs = RecordStore.openRecordStore("dragon1", true);
                if (level == 0) {
                    rs.setRecord(1, settings, 0, settings.length);
                } else {
                	byte[] saveData = new byte[20];
                    for (int idx = 0; idx < 5; idx++) {
                        // Five big-endian ints, highest first, the layout loadProgress reads back.
                        writeInt(saveData, 4 * idx, highScores[idx]);
                    }
                    rs.setRecord(2, saveData, 0, saveData.length);
                }
                rs.closeRecordStore();
            }
            catch (RecordStoreException e) {
            }
            return;
        } else if (level < 5) {
            // Raises the unlock count by at most one per save and never above 3, which matches the
            // four entries of stageSelectStrings shown as count + 1. Example: saving level 3 with
            // settings[0] at 1 makes it 2, and saving level 3 again leaves it at 2.
            if (settings[0] < level - 1 && (settings[0]) < 3) {
                settings[0] = (byte)(settings[0] + 1);
                try {
                	rs = RecordStore.openRecordStore("dragon1", true);
                    rs.setRecord(1, settings, 0, settings.length);
                    rs.closeRecordStore();
                }
                catch (RecordStoreException e) {
                }
            }
        } else if (settings[3] < level - 4 && (settings[3]) < 3) {
            // Same rule for levels 5 and up, using settings[3] and level - 4.
            settings[3] = (byte)(settings[3] + 1);
            try {
            	rs = RecordStore.openRecordStore("dragon1", true);
                rs.setRecord(1, settings, 0, settings.length);
                rs.closeRecordStore();
            }
            catch (RecordStoreException e) {
            }
        }
        // The state saved is the player as the results begin; clearing stage 1 in normal mode
        // writes level 3, record 4, which stage menu row 2 loads.
        savedType = player.type;
        savedScore = player.score;
        savedSlot0 = itemBar[0];
        savedSlot1 = itemBar[1];
        savedSlot2 = itemBar[2];
        savedSlot3 = itemBar[3];
        savedSlot4 = itemBar[4];
        savedItemCount = itemBarCount;
        savedItemBarCursor = itemBarCursor;
        savedHp = player.hp;
        try {
            rs = RecordStore.openRecordStore("dragon1", true);
            // Layout must match the offsets read in loadProgress: ten big-endian ints holding
            // power level, score, five item slots, itemBarCount, itemBarCursor and hp. Level n goes to
            // record n + 1, so levels 2 to 7 use records 3 to 8.
            byte[] progressData = new byte[40];
            writeInt(progressData, 0, savedType);
            writeInt(progressData, 4, savedScore);
            writeInt(progressData, 8, savedSlot0);
            writeInt(progressData, 12, savedSlot1);
            writeInt(progressData, 16, savedSlot2);
            writeInt(progressData, 20, savedSlot3);
            writeInt(progressData, 24, savedSlot4);
            writeInt(progressData, 28, savedItemCount);
            writeInt(progressData, 32, savedItemBarCursor);
            writeInt(progressData, 36, savedHp);
            rs.setRecord(level + 1, progressData, 0, progressData.length);
            rs.closeRecordStore();
        }
        catch (RecordStoreException e) {
        }
    }

    // Inserts the player's score into the sorted table of the five best scores
    private void updateScoreTable() {
        // Inserts above the first lower score and shifts the rest down, dropping the old fifth.
        // Example: 500 400 300 200 100 with 350 becomes 500 400 350 300 200. A tie goes below the
        // equal score, and a score not above the fifth is not entered.
        for (int idx = 0; idx < 5; idx++) {
            if (highScores[idx] < player.score) {
                if (4 != idx) {
                    int[] temp = new int[4 - idx];
                    System.arraycopy(highScores, idx, temp, 0, temp.length);
                    System.arraycopy(temp, 0, highScores, idx + 1, temp.length);
                }
                highScores[idx] = player.score;
                return;
            }
        }
    }

    // Big-endian 32-bit read
    private static int readInt(byte[] buffer, int offset) {
        // Each byte is masked with 255 so sign extension does not spread into the higher bytes.
        return (buffer[0 + offset] & 255) << 24 | (buffer[1 + offset] & 255) << 16 | (buffer[2 + offset] & 255) << 8 | (buffer[3 + offset] & 255) << 0;
    }

    // Big-endian 32-bit write
    private static void writeInt(byte[] buffer, int offset, int value) {
        // Stores value high byte first; readInt reverses it.
        buffer[0 + offset] = (byte)(value >> 24 & 255);
        buffer[1 + offset] = (byte)(value >> 16 & 255);
        buffer[2 + offset] = (byte)(value >> 8 & 255);
        buffer[3 + offset] = (byte)(value >> 0 & 255);
    }

    protected final void paint(Graphics graphics) {
        // While paused, only the overlay is drawn and updateSoftKeys is not called.
        if (isPause) {
            midlet.overlay.draw(graphics);
            return;
        }
        // Labels are recomputed from state on every paint, so changes made by keys show without
        // extra calls.
        updateSoftKeys();
        graphics.setClip(0, 0, 128, 128);
        // A gameState with no case here draws nothing.
        switch (gameState) {
            // Play draw order: background, non-bullet sprites, particles, the player's specials,
            // player bullets, HUD bars and player, score, pickups, boss gauge, enemy bullets, then
            // the item bar.
            case 3:
                // A pending stage load shows black until the run loop raises levelLoading.
                if (loadLevelPending && !levelLoading) {
                    clearScreen(graphics);
                } else if (!pause_flag) {
                    // The intro page shows while boom is set, and the loading text while
                    // reloading.
                    if (!boom && !levelLoading) {
                    	
                        drawBackground(graphics);
                        paintSprites(graphics);
                        updateParticles(graphics);
                        if (!player.hidden) {
                            if (chargeShotActive) {
                                drawChargeShot(graphics);
                            }
                            if (bombActive) {
                                drawBombColumn(graphics);
                            }
                            if (blastActive) {
                                drawBlast(graphics);
                            }
                            if (beamActive) {
                                drawBeam(graphics);
                            }
                        }
                        drawEnemyBullets();
                        drawChargeCells(graphics);
                        drawLifeMeter(graphics);
                        // 如果困难模式了取消绘制
                        if (!gameOver) {
                            drawPlayer(graphics);
                            if (stageCleared) {
                                drawClearedLabel(graphics);
                            }
                            if (timer < 25) {
                                drawStartLabel(graphics);
                            }
                        }
                        drawScoreDigits(graphics);
                        drawEffects(graphics);
                        drawBossBar(graphics);
                        drawEnemies(graphics);
                        drawItemIcons(graphics);
                        drawItemCursor(graphics);
                        if (gameOver) {
                        	drawFailedLabel(graphics);
                        }
                    } else if (levelLoading) {
                        drawLoadingText(graphics);
                    } else {
                        drawSkipFrame(graphics);
                        drawStoryPanel(graphics);
                    }
                } else {
                	//used to be 执行  ->>重新开始
                    menuStrings[1] = "重新开始";
                    // The in-game menu shows all eight entries from 0; textColor -1 skips the
                    // extra redraw of the selected entry.
                    drawMenuList(graphics, menuStrings, menuCursor, 0, menuStrings.length, 0x00CEFFFF, 0x00404040, 0x00000000, 0x00FFFFFF, 0x00000000, 0x008080FF, -1);
                    drawMenuOverlays(graphics);
                    drawBottomBar(graphics);
                }
                // Over play, the hint and the count of remaining '#' upgrades held in tick are
                // drawn.
                if (!pause_flag && !boom && !levelLoading) {
                    graphics.setFont(smallFont);
                    graphics.setColor(0x00FFFFFF);
                    // The text ends at x 126.
                    graphics.drawString("*键买武器", 126, 88, Graphics.RIGHT | Graphics.BOTTOM);
                    graphics.drawString(new StringBuffer().append("可用").append(tick).append("次").toString(), 126, 108, Graphics.RIGHT | Graphics.BOTTOM);
                }
                break;
            case 1:
                drawLoadingScreen(graphics);
                break;
            case 2:
                if (levelLoading) {
                    drawLoadingText(graphics);
                    return;
                } else {
                    drawBackground(graphics);
                    paintSprites(graphics);
                    drawChargeCells(graphics);
                    drawMenuButtons(graphics);
                    if (titleMenuOpen) {
                        // The title menu starts at entry 1 and shows seven entries.
                        drawMenuList(graphics, menuStrings, menuCursor, 1, menuStrings.length - 1, 0x00CEFFFF, 0x00404040, 0x00000000, 0x00FFFFFF, 0x00000000, 0x008080FF, -1);
                        drawMenuOverlays(graphics);
                    }
                    drawBottomBar(graphics);
                }

                break;
            case 4:
                if (levelLoading) {
                    drawLoadingText(graphics);
                    return;
                } else {
                    drawFrameBorder(graphics);
                    // drawHud draws resultStep lines of the result table.
                    drawHud(graphics, resultStep);
                    if (pause_flag) {
                        drawMenuList(graphics, menuStrings, menuCursor, 0, menuStrings.length, 0x00CEFFFF, 0x00404040, 0x00000000, 0x00FFFFFF, 0x00000000, 0x008080FF, -1);
                        drawMenuOverlays(graphics);
                    }
                    drawBottomBar(graphics);
                }
                break;
            case 6:
                drawHelp(graphics);
                drawBottomBar(graphics);
                break;
            case 7:
                drawAbout(graphics);
                drawBottomBar(graphics);
                break;
            case 8:
                drawHighScores(graphics);
                drawBottomBar(graphics);
                break;
            case 2000:
                paintSlogan(graphics);
                break;
        }
    }

    private static void clearScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 128);
    }

    private void drawHighScores(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 128);
        graphics.setFont(mediumFont);
        graphics.setColor(0x00FF0000);
        graphics.drawString("高分榜", 64, 7, Graphics.HCENTER | Graphics.TOP);
        graphics.setFont(smallFont);
        graphics.setColor(0x00FFFFFF);
        // Five rows 15 pixels apart from y 30, with the rank at x 16 and the score at x 32.
        for (int idx = 0; idx < 5; idx++) {
            graphics.drawString(new StringBuffer().append(String.valueOf(idx + 1)).append(".").toString(), 16, 30 + idx * 15, 0);
            graphics.drawString(new StringBuffer().append(highScores[idx]).append(" ").append("分").toString(), 32, 30 + idx * 15, 0);
        }
    }

    private void drawAbout(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 128);
        graphics.setFont(mediumFont);
        graphics.setColor(0x00FF0000);
        graphics.drawString("关于", 64, 4, Graphics.HCENTER | Graphics.TOP);
        graphics.setFont(smallFont);
        // Lines are stacked one small-font height plus 1 apart from y 20, each with a shadow
        // outline.
        drawShadowedText(graphics, "公司名称", 64, 20 + (smallFont.getHeight() + 1) * 0, 0, 0x00FFFFFF, Graphics.HCENTER | Graphics.TOP, smallFont);
        drawShadowedText(graphics, "示例软件", 64, 20 + (smallFont.getHeight() + 1) * 1, 0, 0x00FFFFFF, Graphics.HCENTER | Graphics.TOP, smallFont);
        drawShadowedText(graphics, "客服", 64, 20 + (smallFont.getHeight() + 1) * 2, 0, 0x00FFFFFF, Graphics.HCENTER | Graphics.TOP, smallFont);
        drawShadowedText(graphics, "000-00000000", 64, 20 + (smallFont.getHeight() + 1) * 3, 0, 0x00FFFFFF, Graphics.HCENTER | Graphics.TOP, smallFont);
        drawShadowedText(graphics, "service@games.example", 64, 20 + (smallFont.getHeight() + 1) * 4, 0, 0x00FFFFFF, Graphics.HCENTER | Graphics.TOP, smallFont);
        drawShadowedText(graphics, "www.games.example", 64, 20 + (smallFont.getHeight() + 1) * 5, 0, 0x00FFFFFF, Graphics.HCENTER | Graphics.TOP, smallFont);
    }

    /**
     * Draws the text eight times in shadowColor around (x, y) and once in textColor on top, giving
     * a one-pixel outline, then sets the font back to smallFont.
     */
    private void drawShadowedText(Graphics graphics, String text, int x, int y, int shadowColor, int textColor, int anchor, Font textFont) {
        graphics.setClip(0, 0, 128, 128);
        graphics.setFont(textFont);
        graphics.setColor(shadowColor);
        graphics.drawString(text, x - 1, y - 1, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x + 1, y - 1, anchor);
        graphics.drawString(text, x - 1, y + 1, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.drawString(text, x + 1, y + 1, anchor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.setColor(textColor);
        graphics.drawString(text, x, y, anchor);
        graphics.setFont(smallFont);
    }

    private void drawBottomBar(Graphics graphics) {
        graphics.setClip(0, 0, 128, 128);
        graphics.setColor(0x00499090);
        // The bar fills from bottomTextY to the bottom edge.
        graphics.fillRect(0, bottomTextY, 128, 128 - bottomTextY);
        graphics.setColor(0);
        graphics.setFont(smallFont);
        if (leftSoftLabel != null) {
            // The message and caption sit in the two bottom corners.
            graphics.drawString(leftSoftLabel, 2, 126, Graphics.LEFT | Graphics.BOTTOM);
        }
        if (rightSoftLabel != null) {
            graphics.drawString(rightSoftLabel, 122, 126, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    // Draws text line by line, '&' marks a line break
    private static void drawWrappedText(Graphics graphics, int x, int y, int lineHeight, String text) {
        int startIdx = 0;
        int lineSpacing = 0;
        graphics.setClip(0, 0, 128, 128);
        int nextIdx;
        do {
        	nextIdx = text.indexOf("&", startIdx);
        	// Anchor 20 is TOP | LEFT. The last segment runs to the end of the string, so "a&b"
        	// draws a at y and b one lineHeight lower.
        	graphics.drawSubstring(text, startIdx, nextIdx == -1 ? text.length() - startIdx : nextIdx - startIdx, x, y, 20);
            startIdx = nextIdx + 1;
            y+= lineHeight;
        } while (nextIdx != -1);
    }

    private void drawHelp(Graphics graphics) {
        graphics.setClip(0, 0, 128, 128);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 128);
        graphics.setColor(0xff, 0xff, 0xff);
        graphics.setFont(smallFont);
        drawWrappedText(graphics, 6, 8, 17, str[helpIndex]);
        graphics.setColor(4868709);
        // The scroll strip at x 124 spans the screen above the bottom bar.
        graphics.fillRect(124, 0, 10, bottomTextY);
        graphics.setColor(0xff);
        // The thumb is one eighth of the strip, so pages 0 to 7 fit. Example: bottomTextY 115 gives
        // a 14-pixel thumb, placed at y 42 on page 3.
        graphics.fillRect(124, bottomTextY / 8 * helpIndex, 10, bottomTextY / 8);
    }

    private void drawMenuOverlays(Graphics graphics) {
        if (newGameMenuOpen) {
            drawMenuList(graphics, difficultyStrings, newGameDifficulty, 0, 2, 0x00CEFFFF, 0x00404040, 0x00000000, 0x00FFFFFF, 0x00000000, 0x008080FF, -1);
        }
        if (loadMenuOpen) {
            drawMenuList(graphics, difficultyStrings, loadDifficulty, 0, 2, 0x00CEFFFF, 0x00404040, 0x00000000, 0x00FFFFFF, 0x00000000, 0x008080FF, -1);
        }
        if (stageMenuOpen) {
            // The stage menu shows one row more than the unlock count of the selected mode, so a
            // count of 2 lists rows 0 to 2.
            drawMenuList(graphics, stageSelectStrings, stageCursor, 0, settings[2] == 0 ? settings[0] + 1 : settings[3] + 1, 0x00CEFFFF, 0x00404040, 0x00000000, 0x00FFFFFF, 0x00000000, 0x008080FF, -1);
        }
        if (soundMenuOpen) {
            drawMenuList(graphics, settings[1] == 1 ? soundOnStrings : soundOffStrings, 1, 0, 2, 0x00CEFFFF, 0x00404040, 0x00000000, 0x00FFFFFF, 0x00000000, 0x008080FF, -1);
        }
    }

    /**
     * Draws a menu panel whose bottom edge sits on bottomTextY and which grows upward, 7 pixels
     * taller than its rows. selectedIndex must be below startIndex + itemCount, and menuItems must
     * hold that many entries. A textColor of -1 skips redrawing the selected entry; any other
     * value redraws it in outerColor.
     */
    private void drawMenuList(Graphics graphics, String[] menuItems, int selectedIndex, int startIndex, int itemCount, int outerColor, int innerColor, int shadowColor, int highlightColor, int lineColor, int fillColor, int textColor) {
        // With a 12-pixel font, 8 entries need 103 pixels, under bottomTextY 115, so nothing
        // scrolls; a longer list is cut to (bottomTextY - 7) / height rows and shifted to keep the
        // selection visible.
        int menuHeight = itemCount * smallFont.getHeight() + 7;
        if (selectedIndex < startIndex) {
            selectedIndex = startIndex;
        }
        if (menuHeight > bottomTextY) {
            itemCount = (bottomTextY - 7) / smallFont.getHeight();
            menuHeight = itemCount * smallFont.getHeight() + 7;
            if (selectedIndex - startIndex >= itemCount) {
                startIndex = selectedIndex - itemCount + 1;
            }
        }
        drawMenuPanel(graphics, bottomTextY, menuHeight, outerColor, innerColor, shadowColor, highlightColor);
        graphics.setColor(fillColor);
        // The highlight sits on the selected row counted from the first row shown.
        graphics.fillRect(3, bottomTextY - menuHeight + 3 + smallFont.getHeight() * (selectedIndex - startIndex), 121, smallFont.getHeight());
        graphics.setFont(smallFont);
        graphics.setColor(lineColor);
        int lineY = bottomTextY - menuHeight + 3;
        for (int idx = startIndex; idx < startIndex + itemCount; idx++) {
            graphics.drawString(menuItems[idx], 10, lineY, Graphics.LEFT | Graphics.TOP);
            lineY += smallFont.getHeight();
        }
        if (textColor != -1) {
            graphics.setColor(outerColor);
            graphics.drawString(menuItems[selectedIndex], 10, bottomTextY - menuHeight + 3 + smallFont.getHeight() * (selectedIndex - startIndex), Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Fills the panel from y - height to y with colorA, then the offset colorB and colorC layers
     * and the colorD face 3 pixels inside, all near full width.
     */
    private static void drawMenuPanel(Graphics graphics, int y, int height, int colorA, int colorB, int colorC, int colorD) {
        graphics.setClip(0, 0, 128, 128);
        graphics.setColor(colorA);
        graphics.fillRect(0, y - height, 128, height);
        graphics.setColor(colorB);
        graphics.fillRect(4, y - height + 4, 123, height - 5);
        graphics.setColor(colorC);
        graphics.fillRect(2, y - height + 2, 123, height - 5);
        graphics.setColor(colorD);
        graphics.fillRect(3, y - height + 3, 121, height - 7);
    }

    private void drawStoryPanel(Graphics graphics) {
        graphics.setColor(0x00FFFFFF);
        graphics.setFont(smallFont);
        graphics.setClip(10, 18, 118, 86);
        // The title is drawn only while introPage is 0; the clip keeps it inside the bordered
        // frame.
        if (introPage == 0) {
            drawStoryTitle(graphics);
        }
    }

    // Fades the title in and out over the tick counter
    private void drawStoryTitle(Graphics graphics) {
        graphics.setFont(mediumFont);
        // Fades in over ticks 0 to 40 in four steps, holds white until 120, and fades out by 150.
        if (introTick < 10) {
            graphics.setColor(0);
        } else if (introTick < 20) {
            graphics.setColor(0x00444444);
        } else if (introTick < 30) {
            graphics.setColor(0x00888888);
        } else if (introTick < 40) {
            graphics.setColor(0x00CCCCCC);
        } else if (introTick < 120) {
            graphics.setColor(0x00FFFFFF);
        } else if (introTick < 130) {
            graphics.setColor(0x00CCCCCC);
        } else if (introTick < 140) {
            graphics.setColor(0x00888888);
        } else if (introTick < 150) {
            graphics.setColor(0x00444444);
        } else {
            graphics.setColor(0);
        }
        graphics.drawString("故事 2", 64, 64, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Black screen with a double white frame ending at y 114, above the bottom bar.
     */
    private static void drawFrameBorder(Graphics graphics) {
        graphics.setColor(0);
        graphics.setClip(0, 0, 128, 128);
        graphics.fillRect(0, 0, 128, 128);
        graphics.setColor(0x00FFFFFF);
        graphics.setClip(3, 3, 124, 124);
        graphics.drawLine(3, 3, 124, 3);
        graphics.drawLine(3, 3, 3, 114);
        graphics.drawLine(3, 114, 124, 114);
        graphics.drawLine(124, 3, 124, 114);
        graphics.drawLine(5, 5, 122, 5);
        graphics.drawLine(5, 5, 5, 112);
        graphics.drawLine(5, 112, 122, 112);
        graphics.drawLine(122, 5, 122, 112);
    }

    private void drawSkipFrame(Graphics graphics) {
        graphics.setColor(0);
        graphics.setClip(0, 0, 128, 128);
        graphics.fillRect(0, 0, 128, 128);
        graphics.setColor(0x00FFFFFF);
        graphics.setClip(3, 3, 124, 124);
        graphics.drawLine(3, 3, 124, 3);
        graphics.drawLine(3, 3, 3, 124);
        graphics.drawLine(3, 124, 124, 124);
        graphics.drawLine(124, 3, 124, 124);
        graphics.drawLine(5, 5, 122, 5);
        graphics.drawLine(5, 5, 5, 122);
        graphics.drawLine(5, 122, 122, 122);
        graphics.drawLine(122, 5, 122, 122);
        // The skip hint shows for 4 ticks and hides for 4.
        if (introTick / 4 % 2 == 0) {
            graphics.setClip(0, 0, 128, 128);
            graphics.setFont(smallFont);
            graphics.drawString("跳过: #", 128 - smallFont.getHeight() * 4, 128 - smallFont.getHeight() - 6, 0);
        }
    }



    private void drawHud(Graphics graphics, int level) {
        // Nothing is drawn while resultStep is 0 or less. Levels above 11 draw as 11 and levels
        // below 1 draw nothing. Level 3 draws the accuracy percentage, the 杀伤力 label and the stage
        // line.
        if (resultStep <= 0) {
            return;
        }
        if(level>11){
          level = 11;
        }else if (level < 1){
           return;
        }
        graphics.setFont(smallFont);
        // cases fall through so that a higher level also draws every lower line
        switch (level) {
        case 11:
          drawNumber(graphics, 104, 102, player.score);
        case 10:
          drawOutlinedText(graphics, 13, 98, "合计 : ", 16719872, 7942929);
        case 9:
          drawNumber(graphics, 104, 89, baseScore);
        case 8:
          drawOutlinedText(graphics, 13, 85, "分数 : ", 7339884, 230144);
        case 7:
          drawOutlinedText(graphics, 50, 75, "=", 7339884, 230144);
          drawNumber(graphics, 104, 77, lifeBonus);
        case 6:
          this.drawHealthBar(graphics);
        case 5:
          drawOutlinedText(graphics,13, 63, "生命力", 7339884, 230144);
        case 4:
          drawOutlinedText(graphics, 50, 53, "=", 7339884, 230144);
          drawNumber(graphics, 104, 55, accuracyBonus);
        case 3:
          drawNumber(graphics, 94, 43, accuracy);
          drawOutlinedText(graphics, 104, 42, "%", 7339884, 230144);
        case 2:
          drawOutlinedText(graphics, 13, 41, "杀伤力", 7339884, 230144);
        case 1:
          // Shows mode + 2, so stage number 1 reads "关卡 3".
          drawOutlinedText(graphics, 13, 18, new StringBuffer().append("关卡 ").append(mode + 2).toString(), 16579836, 254);
          drawOutlinedText(graphics, 72, 18, "成绩", 16579836, 254);
          break;
        default:
          break;
        }        
    }

    /** 血条 */
    private void drawHealthBar(Graphics graphics) {
        // Negative hp is written back as 0 before drawing. At 2 pixels per point, hp 19 fills 38
        // pixels of the track.
        if (player.hp < 0) {
            player.hp = 0;
        }
        graphics.setColor(458496);
        graphics.fillRect(72, 68, player.hp * 2, 2);
        graphics.setColor(8407092);
        graphics.fillRect(73 + player.hp * 2, 68, 38 - player.hp * 2, 2);
        graphics.setColor(16777215);
        graphics.drawRoundRect(71, 67, 39, 3, 3, 3);
    }

    /**
     * Four offset copies in outlineColor, then the text in color on top; anchor 0 means TOP |
     * LEFT.
     */
    private static void drawOutlinedText(Graphics graphics, int x, int y, String text, int color, int outlineColor) {
        graphics.setColor(outlineColor);
        graphics.drawString(text, x - 1, y, 0);
        graphics.drawString(text, x + 1, y, 0);
        graphics.drawString(text, x, y + 1, 0);
        graphics.drawString(text, x, y - 1, 0);
        graphics.setColor(color);
        graphics.drawString(text, x, y, 0);
    }

    /** 数字绘制 */
    private void drawNumber(Graphics graphics, int x, int y, int value) {
        // Draws right to left, 7 pixels per digit, from image 35, a strip of digits 1 to 9
        // followed by 0: digit d sits at source x 7d - 7 and 0 at 63. Example: 305 draws 5 at x, 0
        // at x - 7 and 3 at x - 14. At most seven digits are drawn.
        int remaining = value;
        for (this.enemyIndex = 0; this.enemyIndex < 7; ++this.enemyIndex) {
            if (remaining == 0) {
                // Only a value of 0 reaches here with enemyIndex 0, and it draws a single zero.
                // Otherwise leading zeros are not drawn.
                if (this.enemyIndex == 0) {
                    this.drawClippedImage(graphics, x - 7 * this.enemyIndex, y, this.image[35], 63, 0, 7, 6);
                }
                return;
            }

            int digit = remaining % 10;
            if (remaining % 10 != 0) {
                this.drawClippedImage(graphics, x - 7 * this.enemyIndex, y, this.image[35], digit * 7 - 7, 0, 7, 6);
            } else {
                this.drawClippedImage(graphics, x - 7 * this.enemyIndex, y, this.image[35], 63, 0, 7, 6);
            }

            remaining /= 10;
        }

    }

    private void drawLoadingScreen(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 128, 128);

        try {
            // The picture is created from /sp.png on every paint of the loading state; a failure
            // leaves the slot as it was.
            this.hudImages[1] = Image.createImage("/sp.png");
        } catch (Exception e) {
        }
        graphics.drawImage(this.hudImages[1], 0, 0, Graphics.LEFT | Graphics.TOP);
        // directGraphics is taken here, during loading, before any flipped or rotated drawing
        // needs it.
        this.directGraphics = DirectUtils.getDirectGraphics(graphics);
        graphics.setFont(this.smallFont);
        graphics.setColor(0);
        graphics.drawString("载入中...", 28, 82, 0);
        if (this.loadingDone == 0) {
            graphics.setColor(0);
            // The outline is 73 wide from x 28. The fill starts at 29 and fits inside for
            // slotIndex 0 to 72.
            graphics.drawRect(28, 95, 73, 6);
            graphics.setColor(16711680);
            graphics.fillRect(29, 96, this.slotIndex , 5);
        }

    }

    private void drawLoadingText(Graphics graphics) {
        clearScreen(graphics);
        graphics.setColor(16777215);
        graphics.setFont(this.smallFont);
        // The text is centred on x 64, the middle of the 128-pixel screen.
        graphics.drawString("载入中...", 64, 80, Graphics.HCENTER | Graphics.TOP);
    }

    private void drawMenuButtons(Graphics graphics) {
        graphics.drawImage(this.hudImages[3], 64, 64, Graphics.HCENTER | Graphics.VCENTER);
        graphics.drawImage(this.hudImages[4], 64, 106, Graphics.HCENTER | Graphics.VCENTER);
    }

    private void drawBackground(Graphics graphics) {
        graphics.setColor(0);
        graphics.setClip(0, 0, 128, 128);
        graphics.fillRect(0, 0, 128, 128);
        // A dead player also ends the beam and its flashing.
        if (!this.player.active) {
            this.beamActive = false;
        }

        // while flashing, some frames of every 16 stay black
        if (!this.beamActive || this.beamFrame % 16 != 0 && this.beamFrame % 16 != 1 && this.beamFrame % 16 != 4 && this.beamFrame % 16 != 5 && this.beamFrame % 16 != 6 && this.beamFrame % 16 != 7 && this.beamFrame % 16 != 10 && this.beamFrame % 16 != 11) {
            // Eight of every 16 beam frames skip the stage colour and stay black, so the screen
            // flashes while the beam lasts.
            switch (this.mode) {
                case 1:
                    graphics.setColor(40, 70 ,77);
                    graphics.fillRect(0, 0, 128, 128);  //底色
                    break;
                case 2:
                	graphics.setColor(66, 78 ,58);
                    graphics.fillRect(0, 0, 128, 128);  //底色
                    break;
                case 3:
                    graphics.setColor(3, 0, 41);
                    graphics.fillRect(0, 0, 128, 128);
                default:
                    break;
            }
        }
    }

    /** 主角飞机 */
    private void drawPlayer(Graphics graphics) {
        // playerAnimFrame runs 0 to 11. Frames 0-3 draw image 0, 4-5 image 1, 6-10 image 2 and 11 image
        // 1. Nothing is drawn while canAct() is false.
        ++this.playerAnimFrame;
        if (this.playerAnimFrame >= 12) {
            this.playerAnimFrame = 0;
        }

        if (this.playerAnimFrame < 4 && this.canAct()) {
            graphics.drawImage(this.image[0], this.player.x, this.player.y, Graphics.HCENTER | Graphics.VCENTER);
        } else if (this.playerAnimFrame < 6 && this.canAct()) {
            graphics.drawImage(this.image[1], this.player.x, this.player.y, Graphics.HCENTER | Graphics.VCENTER);
        } else if (this.playerAnimFrame < 11 && this.canAct()) {
            graphics.drawImage(this.image[2], this.player.x, this.player.y, Graphics.HCENTER | Graphics.VCENTER);
        } else if (this.playerAnimFrame <= 12 && this.canAct()) {
            graphics.drawImage(this.image[1], this.player.x, this.player.y, Graphics.HCENTER | Graphics.VCENTER);
        }
        // Immunity lasts 23 paint frames from a hit: checkPlayerDeath resets immuneTimer to 0, and
        // immune clears once the timer passes 22.
        if (this.immune) {
            if (this.immuneTimer > 22) {
                this.immune = false;
                this.immuneTimer = -1;
            }
            ++this.immuneTimer;
        }
        if (this.levelUpGlow && this.player.powered) {
            // frame is not reset here, so a new hit needs it set below 15 first. Frames 0-7
            // draw image 21 and frames 8-14 draw image 22, as a pair 12 pixels apart.
            if (this.player.frame < 15) {
                this.spawnPair( 21 + this.player.frame / 8, this.player.x - 12, this.player.y - 12, 12);
            } else {
                this.player.powered = false;
                this.levelUpGlow = false;
            }

            ++this.player.frame;
        } else if (this.player.powered) {
            if (this.player.frame < 15) {
                graphics.drawImage(this.image[23], this.player.x, this.player.y, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                this.levelUpGlow = false;
            }

            ++this.player.frame;
        }
        if (this.player.dying) {
            ++this.player.counter;
            // After 35 dying frames the player goes inactive and gameOver is set.
            if (this.player.counter >= 35) {
                this.player.active = false;
                this.gameOver = true;
            }
        }
        if (this.dashing) {
            // Image 20 shows for dashTimer below 82, for 85-87, for 91-93 and from 97 up, and is
            // hidden in the gaps, giving a flicker. Dashing ends once dashTimer reaches 100.
            if (this.dashTimer < 82) {
                graphics.drawImage(this.image[20], this.player.x, this.player.y - 1, Graphics.HCENTER | Graphics.VCENTER);
            } else if (this.dashTimer >= 85) {
                if (this.dashTimer < 88) {
                    graphics.drawImage(this.image[20], this.player.x, this.player.y - 1, Graphics.HCENTER | Graphics.VCENTER);
                } else if (this.dashTimer >= 91) {
                    if (this.dashTimer < 94) {
                        graphics.drawImage(this.image[20], this.player.x, this.player.y - 1, Graphics.HCENTER | Graphics.VCENTER);
                    } else if (this.dashTimer >= 97) {
                        graphics.drawImage(this.image[20], this.player.x, this.player.y - 1, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
            }

            if (this.dashTimer >= 100) {
                this.dashing = false;
            }

            ++this.dashTimer;
        }

        if (this.player.showHit) {
            // hitFrame 0 to 5 shows images 39, 40 and 41 for two frames each, and then the
            // effect ends.
            graphics.drawImage(this.image[ 39 + this.player.hitFrame / 2], this.player.x + this.player.hitOffsetX, this.player.y + this.player.hitOffsetY, Graphics.HCENTER | Graphics.VCENTER);
            ++this.player.hitFrame;
            if (this.player.hitFrame > 5) {
                this.player.showHit = false;
                this.player.hitFrame = 0;
            }
        }

    }


    private void drawChargeShot(Graphics graphics) {
        // Timer values above 15 fold to 15, 13 or 14 by their remainder modulo 3. Example: timer 7
        // draws segments 7, 4 and 1.
        for(this.bulletIndex = this.chargeShotTimer; this.bulletIndex > 15 && this.bulletIndex % 3 == 0; this.bulletIndex = 15) {
            ;
        }

        while(this.bulletIndex > 15 && this.bulletIndex % 3 == 1) {
            this.bulletIndex = 13;
        }

        while(this.bulletIndex > 15 && this.bulletIndex % 3 == 2) {
            this.bulletIndex = 14;
        }

        // Each segment is two images side by side that sit 4 pixels higher and 1 pixel further
        // apart per step; segments up to 12 use image 12 or 13 by (s + 2) / 8, and 13 to 15 use
        // image 13.
        while(this.bulletIndex >= 0) {
            if (this.bulletIndex <= 12) {
                graphics.drawImage(image[(bulletIndex + 2) / 8 + 12], player.x - 4 - bulletIndex - 11, player.y - 21 - bulletIndex * 4, 0);
                graphics.drawImage(image[(bulletIndex + 2) / 8 + 12], player.x - 6 + bulletIndex + 2, player.y - 21 - bulletIndex * 4, 0);
            } else if (this.bulletIndex <= 15) {
                graphics.drawImage(image[13], player.x - 4 - bulletIndex - 11, player.y - 21 - bulletIndex * 4, 0);
                graphics.drawImage(image[13], player.x - 6 + bulletIndex + 2, player.y - 21 - bulletIndex * 4, 0);
            }

            this.bulletIndex -= 3;
        }

        ++this.chargeShotTimer;
        // charge counts up to 51, then resets to 0 and clears chargeShotActive.
        if (this.chargeShotTimer > 50) {
            this.chargeShotActive = false;
            this.chargeShotTimer = 0;
        }

    }

    /** 敌机子弹 */
    private void drawEnemyBullets() {
        // Draws the 25 player bullets.
        for(this.enemyIndex = 0; this.enemyIndex < 25; ++this.enemyIndex) {
            if (this.bullets[this.enemyIndex].active) {
                // type % 3 picks image base 5, 8 or 11, and drawSpriteFrame picks the frame and
                // flip from the bullet's place in the volley.
                switch(this.bullets[this.enemyIndex].type % 3) {
                    case 0:
                    this.drawSpriteFrame(5, bullets[this.enemyIndex].direction, bullets[this.enemyIndex].x, bullets[this.enemyIndex].y);
                    break;
                    case 1:
                    this.drawSpriteFrame(8, bullets[this.enemyIndex].direction, bullets[this.enemyIndex].x, bullets[this.enemyIndex].y);
                    break;
                    case 2:
                    this.drawSpriteFrame(11, bullets[this.enemyIndex].direction, bullets[this.enemyIndex].x, bullets[this.enemyIndex].y);
                    break;
                    default:
                    break;
                }
            }
        }

    }

    /** 能量蓄积效果 */
    private void drawBombColumn(Graphics graphics) {
        this.shotIndex = this.bombTimer;
        // bombTimer 10 draws a 40-pixel strip of image 14 at y-55, one image 15 at y-35, then an
        // 8-pixel strip at y-15. A count of 4 or less draws only the first strip.
        this.drawClippedImage(graphics, player.x - 11, player.y - this.shotIndex * 5 - 5, this.image[14], 0, 0, 22, this.shotIndex * 4);
        if (this.shotIndex <= 4) {
            return;
        }

        for(this.shotIndex -= 4; this.shotIndex > 4; this.shotIndex -= 4) {
            graphics.drawImage(this.image[15], player.x - 11, player.y - this.shotIndex * 5 - 5, 0);
        }

        this.drawClippedImage(graphics, player.x - 11, player.y - this.shotIndex * 5 - 5, this.image[15], 0, 0, 22, this.shotIndex * 4);
    }


    private void drawBlast(Graphics graphics) {
        // Six copies of image 15 are drawn 22 pixels apart going up, the lowest at blastY - 30 -
        // bombTimer*5.
        for(this.shotIndex = 0; this.shotIndex < 6; ++this.shotIndex) {
            graphics.drawImage(this.image[15], this.blastX - 11, this.blastY - this.shotIndex * 22 - 30 - this.bombTimer * 5, 0);
        }

    }

    private void drawBeam(Graphics graphics) {
        // After 36 frames (beamFrame 0 to 35) beamActive is cleared, which also ends the
        // background flashing.
        if (this.beamFrame >= 36) {
            this.beamActive = false;
        } else {
            // flickerFrame alternates 0 and 1 each frame, so every image here swaps within the pair
            // 16/17 or 18/19. beamFrame is not reset here, and drawBackground flashes on the same
            // beamFrame while beamActive is set.
            this.flickerFrame = this.beamFrame % 2;
            // Vertical arms use drawFrame's rotation, horizontal arms draw the 16/17 pair
            // unrotated, and diagonal arms use the 18/19 pair, in rings going outward from the
            // player.
            this.drawFrame(2 * 8, player.x - 5, player.y + 12 + 26 - 26);
            this.drawFrame(2 * 8, player.x - 5, player.y - 12 - 26 - 26);
            graphics.drawImage(this.image[2 * 8 + this.flickerFrame], player.x + 14 + 26 - 26, player.y - 5, 0);
            graphics.drawImage(this.image[2 * 8 + this.flickerFrame], player.x - 14 - 26 - 26, player.y - 5, 0);
            graphics.drawImage(this.image[2 * 9 + this.flickerFrame], player.x + 8 + 20 - 20, player.y + 8 + 20 - 20, 0);
            this.drawFrame(2 * 9, player.x - 9 - 20 - 20, player.y + 9 + 20 - 20);
            this.drawFrame(2 * 9, player.x + 9 + 20 - 20, player.y - 9 - 20 - 20);
            graphics.drawImage(this.image[2 * 9 + this.flickerFrame], player.x - 9 - 20 - 20, player.y - 9 - 20 - 20, 0);
            this.drawFrame(2 * 8, player.x - 8, player.y + 6 + 26 - 26 + 52);
            this.drawFrame(2 * 8, player.x - 8, player.y - 6 - 26 - 26 - 13 * 4);
            graphics.drawImage(this.image[2 * 8 + this.flickerFrame], player.x + 14 + 26 - 26 + 52, player.y - 5, 0);
            graphics.drawImage(this.image[2 * 8 + this.flickerFrame], player.x - 14 - 26 - 26 - 52, player.y - 5, 0);
            graphics.drawImage(this.image[2 * 9 + this.flickerFrame], player.x + 8 + 20 - 20 + 40, player.y + 7 + 10 - 10 + 40, 0);
            this.drawFrame(2 * 9, player.x - 29 - 10 - 10 - 40, player.y + 8 + 20 - 20 + 40);
            this.drawFrame(2 * 9, player.x + 9 + 10 - 10 + 40, player.y - 8 - 20 - 20 - 40);
            graphics.drawImage(this.image[2 * 9 + this.flickerFrame], player.x - 5 - 20 - 20 - 40, player.y - 5 - 20 - 20 - 40, 0);

            this.drawFrame(2 * 8, player.x - 8, player.y + 8 + 20 - 20 + 40 + 40);
            this.drawFrame(2 * 8, player.x - 8, player.y - 8 - 20 - 20 - 40 - 40);
            graphics.drawImage(this.image[2 * 9 + this.flickerFrame], player.x + 8 + 20 - 20 + 40 + 40, player.y + 4 + 20 - 20 + 40 + 40, 0);
            this.drawFrame(2 * 9, player.x - 4 - 20 - 20 - 40 - 40, player.y + 7 + 20 - 20 + 40 + 40);
            this.drawFrame(2 * 9, player.x + 12 + 20 - 20 + 40 + 40 - 3, player.y - 7 - 20 - 20 - 40 - 40);
            graphics.drawImage(this.image[2 * 9 + this.flickerFrame], player.x - 4 - 20 - 20 - 40 - 40, player.y - 4 - 20 - 20 - 40 - 40, 0);
            ++this.beamFrame;
        }

    }

    // 被击打画面效果
    private void drawHitFlash(Graphics graphics, int dx, int dy) {
        // Four explosion images cover counters 0 to 12; neighbouring ranges share their end
        // values, so counters 4, 6 and 9 draw two images.
        if (0 <= this.enemies[this.enemyIndex].counter && this.enemies[this.enemyIndex].counter <= 4) {
            graphics.drawImage(this.image[24], this.enemies[this.enemyIndex].x - 7 + dx, this.enemies[this.enemyIndex].y - 7 + dy, 0);
        }

        if (4 <= this.enemies[this.enemyIndex].counter && this.enemies[this.enemyIndex].counter <= 6) {
            graphics.drawImage(this.image[25], this.enemies[this.enemyIndex].x - 7 + dx, this.enemies[this.enemyIndex].y - 7 + dy, 0);
        }

        if (6 <= this.enemies[this.enemyIndex].counter && this.enemies[this.enemyIndex].counter <= 9) {
            graphics.drawImage(this.image[26], this.enemies[this.enemyIndex].x - 7 + dx, this.enemies[this.enemyIndex].y - 7 + dy, 0);
        }

        if (9 <= this.enemies[this.enemyIndex].counter && this.enemies[this.enemyIndex].counter <= 12) {
            graphics.drawImage(this.image[27], this.enemies[this.enemyIndex].x - 7 + dx, this.enemies[this.enemyIndex].y - 7 + dy, 0);
        }

    }

    /** Puts a particle into the first free slot, relative to the current sprite. */
    private void spawnEnemyParticle(int dx, int dy, int delay, int kind) {
        for(int slot = 0; slot < 15; ++slot) {
            if (!this.effects[slot].active) {
                this.effects[slot].x = this.enemies[this.enemyIndex].x + dx;
                // The position is relative to enemies[enemyIndex], so the cursor must point at
                // the source sprite.
                this.effects[slot].y = this.enemies[this.enemyIndex].y + dy;
                this.effects[slot].active = true;
                // A negative counter is the delay in paint frames before the particle appears;
                // with all 15 slots busy the particle is dropped.
                this.effects[slot].counter = 0 - delay;
                this.effects[slot].kind = kind;
                return;
            }
        }

    }

    /** Puts a particle into the first free slot, relative to the player. */
    private void spawnPlayerParticle(int dx, int dy, int delay, int kind) {
        for(int slot = 0; slot < 15; ++slot) {
            if (!this.effects[slot].active) {
                this.effects[slot].x = this.player.x + dx;
                this.effects[slot].y = this.player.y + dy;
                this.effects[slot].active = true;
                this.effects[slot].counter = 0 - delay;
                this.effects[slot].kind = kind;
                return;
            }
        }

    }

    /** 刷新效果 */
    private void updateParticles(Graphics graphics) {
        for(this.enemyIndex = 0; this.enemyIndex < 15; ++this.enemyIndex) {
            if (this.effects[this.enemyIndex].active) {
                // Kinds below 3 drift down with driftStep; the player's death particles use kinds
                // 3 and 4 and stay put.
                if (this.driftStep && this.effects[this.enemyIndex].kind < 3) {
                    this.effects[this.enemyIndex].y++;
                }

                if (this.effects[this.enemyIndex].counter < 0) {
                    ++this.effects[this.enemyIndex].counter;
                } else {
                    if (0 <= this.effects[this.enemyIndex].counter && this.effects[this.enemyIndex].counter <= 4) {
                        graphics.drawImage(this.image[24], this.effects[this.enemyIndex].x - 7, this.effects[this.enemyIndex].y - 7, 0);
                    }

                    if (4 <= this.effects[this.enemyIndex].counter && this.effects[this.enemyIndex].counter <= 6) {
                        graphics.drawImage(this.image[25], this.effects[this.enemyIndex].x - 7, this.effects[this.enemyIndex].y - 7, 0);
                    }

                    if (6 <= this.effects[this.enemyIndex].counter && this.effects[this.enemyIndex].counter <= 9) {
                        graphics.drawImage(this.image[26], this.effects[this.enemyIndex].x - 7, this.effects[this.enemyIndex].y - 7, 0);
                    }

                    if (9 <= this.effects[this.enemyIndex].counter && this.effects[this.enemyIndex].counter <= 12) {
                        graphics.drawImage(this.image[27], this.effects[this.enemyIndex].x - 7, this.effects[this.enemyIndex].y - 7, 0);
                    }

                    ++this.effects[this.enemyIndex].counter;
                    // A particle lives 13 drawn frames after its delay.
                    if (this.effects[this.enemyIndex].counter > 12) {
                        this.effects[this.enemyIndex].active = false;
                    }
                }
            }
        }

    }

    /** Draws an image and its horizontally flipped copy beside it. */
    private void spawnPair(int image, int x, int y, int spacing) {
        // The tests reduce to image >= 10. Those indexes read image and lower ones read
        // bossImages, whose ten slots cover 0 to 9. The second copy uses manipulation 0x2000, the
        // horizontal flip.
        if (image - 5 >= 3 && image - 3 >= 2 && image - 3 >= 3 && image != 3 && image - 4 >= 6) {
            this.directGraphics.drawImage(this.image[image], x, y, 0, 0);
            this.directGraphics.drawImage(this.image[image], x + spacing, y, 0, 0x2000);
        } else {
            this.directGraphics.drawImage(this.bossImages[image], x, y, 0, 0);
            this.directGraphics.drawImage(this.bossImages[image], x + spacing, y, 0, 0x2000);
        }
    }

    private void drawFrame(int image, int x, int y) {
        // Manipulation 90 rotates the image, and flickerFrame picks image or image + 1.
        this.directGraphics.drawImage(this.image[image + this.flickerFrame], x, y, 0, 90);
    }

    private void drawRotated(int image, int direction, int x, int y) {
        // Even directions use image and odd ones use image + 1. The pairs get rotations 0, 270,
        // 180 and 90. The image is centred on x, y. Directions outside 0 to 7 draw nothing.
        switch(direction) {
        case 0:
            this.directGraphics.drawImage(this.image[image], x, y, Graphics.HCENTER | Graphics.VCENTER, 0);
            break;
        case 1:
            this.directGraphics.drawImage(this.image[image + 1], x, y, Graphics.HCENTER | Graphics.VCENTER, 0);
            break;
        case 2:
            this.directGraphics.drawImage(this.image[image], x, y, Graphics.HCENTER | Graphics.VCENTER, 270);
            break;
        case 3:
            this.directGraphics.drawImage(this.image[image + 1], x, y, Graphics.HCENTER | Graphics.VCENTER, 270);
            break;
        case 4:
            this.directGraphics.drawImage(this.image[image], x, y, Graphics.HCENTER | Graphics.VCENTER, 180);
            break;
        case 5:
            this.directGraphics.drawImage(this.image[image + 1], x, y, Graphics.HCENTER | Graphics.VCENTER, 180);
            break;
        case 6:
            this.directGraphics.drawImage(this.image[image], x, y, Graphics.HCENTER | Graphics.VCENTER, 90);
            break;
        case 7:
            this.directGraphics.drawImage(this.image[image + 1], x, y, Graphics.HCENTER | Graphics.VCENTER, 90);
            break;
        default:
            break;
        }

    }

    private void drawEnemySprite(int image, int direction) {
        // Image 6 reads bossImages slots 6 to 8, and every other base reads image. Each
        // rotation covers three directions using image, image + 1 and image + 2. Directions
        // outside 0 to 11 draw nothing. The position comes from enemyBullets[enemyIndex].
        if (image == 6) {
            switch(direction) {
            case 0:
                this.directGraphics.drawImage(this.bossImages[image], this.enemyBullets[this.enemyIndex].x, this.enemyBullets[this.enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER, 0);
                break;
            case 1:
                this.directGraphics.drawImage(this.bossImages[image + 1], this.enemyBullets[this.enemyIndex].x, this.enemyBullets[this.enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER, 0);
                break;
            case 2:
                this.directGraphics.drawImage(this.bossImages[image + 2], this.enemyBullets[this.enemyIndex].x, this.enemyBullets[this.enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER, 0);
                break;
            case 3:
                this.directGraphics.drawImage(this.bossImages[image], this.enemyBullets[this.enemyIndex].x, this.enemyBullets[this.enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER, 270);
                break;
            case 4:
                this.directGraphics.drawImage(this.bossImages[image + 1], this.enemyBullets[this.enemyIndex].x, this.enemyBullets[this.enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER, 270);
                break;
            case 5:
                this.directGraphics.drawImage(this.bossImages[image + 2], this.enemyBullets[this.enemyIndex].x, this.enemyBullets[this.enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER, 270);
                break;
            case 6:
                this.directGraphics.drawImage(this.bossImages[image], this.enemyBullets[this.enemyIndex].x, this.enemyBullets[this.enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER, 180);
                break;
            case 7:
                this.directGraphics.drawImage(this.bossImages[image + 1], this.enemyBullets[this.enemyIndex].x, this.enemyBullets[this.enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER, 180);
                break;
            case 8:
                this.directGraphics.drawImage(this.bossImages[image + 2], this.enemyBullets[this.enemyIndex].x, this.enemyBullets[this.enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER, 180);
                break;
            case 9:
                this.directGraphics.drawImage(this.bossImages[image], this.enemyBullets[this.enemyIndex].x, this.enemyBullets[this.enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER, 90);
                break;
            case 10:
                this.directGraphics.drawImage(this.bossImages[image + 1], this.enemyBullets[this.enemyIndex].x, this.enemyBullets[this.enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER, 90);
                break;
            case 11:
                this.directGraphics.drawImage(this.bossImages[image + 2], this.enemyBullets[this.enemyIndex].x, this.enemyBullets[this.enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER, 90);
                break;
            default:
                break;
            }
        } else {
            switch(direction) {
            case 0:
                this.directGraphics.drawImage(this.image[image], this.enemyBullets[this.enemyIndex].x, this.enemyBullets[this.enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER, 0);
                break;
            case 1:
                this.directGraphics.drawImage(this.image[image + 1], this.enemyBullets[this.enemyIndex].x, this.enemyBullets[this.enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER, 0);
                break;
            case 2:
                this.directGraphics.drawImage(this.image[image + 2], this.enemyBullets[this.enemyIndex].x, this.enemyBullets[this.enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER, 0);
                break;
            case 3:
                this.directGraphics.drawImage(this.image[image], this.enemyBullets[this.enemyIndex].x, this.enemyBullets[this.enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER, 270);
                break;
            case 4:
                this.directGraphics.drawImage(this.image[image + 1], this.enemyBullets[this.enemyIndex].x, this.enemyBullets[this.enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER, 270);
                break;
            case 5:
                this.directGraphics.drawImage(this.image[image + 2], this.enemyBullets[this.enemyIndex].x, this.enemyBullets[this.enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER, 270);
                break;
            case 6:
                this.directGraphics.drawImage(this.image[image], this.enemyBullets[this.enemyIndex].x, this.enemyBullets[this.enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER, 180);
                break;
            case 7:
                this.directGraphics.drawImage(this.image[image + 1], this.enemyBullets[this.enemyIndex].x, this.enemyBullets[this.enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER, 180);
                break;
            case 8:
                this.directGraphics.drawImage(this.image[image + 2], this.enemyBullets[this.enemyIndex].x, this.enemyBullets[this.enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER, 180);
                break;
            case 9:
                this.directGraphics.drawImage(this.image[image], this.enemyBullets[this.enemyIndex].x, this.enemyBullets[this.enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER, 90);
                break;
            case 10:
                this.directGraphics.drawImage(this.image[image + 1], this.enemyBullets[this.enemyIndex].x, this.enemyBullets[this.enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER, 90);
                break;
            case 11:
                this.directGraphics.drawImage(this.image[image + 2], this.enemyBullets[this.enemyIndex].x, this.enemyBullets[this.enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER, 90);
                break;
            default:
                break;
            }
        }

    }


/**
 * kind is the bullet's place in the volley: 0 draws image index, 1 and 2 draw index - 1 plain and
 * flipped, 3 and 4 draw index - 2 plain and flipped, 8192 being the horizontal flip.
 */
private void drawSpriteFrame(int index, int kind, int x, int y) {
        switch(kind) {
            case 0:
                directGraphics.drawImage(image[index], x, y, Graphics.HCENTER | Graphics.VCENTER, 0);
                break;
            case 1:
                directGraphics.drawImage(image[index - 1], x, y, Graphics.HCENTER | Graphics.VCENTER, 0);
                break;
            case 2:
                directGraphics.drawImage(image[index - 1], x, y, Graphics.HCENTER | Graphics.VCENTER, 8192);
                break;
            case 3:
                directGraphics.drawImage(image[index - 2], x, y, Graphics.HCENTER | Graphics.VCENTER, 0);
                break;
            case 4:
                directGraphics.drawImage(image[index - 2], x, y, Graphics.HCENTER | Graphics.VCENTER, 8192);
        }
    }

    /**
     * This draws the enemy at enemyIndex by frame. Frames 0-3 show image 52 and frames 4-7 show
     * image 53. Frames 8-10 show image 52 mirrored, and 11 and up show image 53 mirrored. 8192 is
     * DirectGraphics.FLIP_HORIZONTAL, and the image is centred on the point.
     */
    private void drawFlagFrame(int frame) {
        if (frame < 4) {
            directGraphics.drawImage(image[52], enemies[enemyIndex].x, enemies[enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER, 0);
        } else if (frame < 8) {
            directGraphics.drawImage(image[53], enemies[enemyIndex].x, enemies[enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER, 0);
        } else if (frame < 11) {
            directGraphics.drawImage(image[52], enemies[enemyIndex].x, enemies[enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER, 8192);
        } else {
            directGraphics.drawImage(image[53], enemies[enemyIndex].x, enemies[enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER, 8192);
        }
    }

    /**
     * Same as drawFlagFrame with thresholds 5, 9 and 13.
     */
    private void drawFlagFrameAlt(int frame) {
        if (frame < 5) {
            directGraphics.drawImage(image[52], enemies[enemyIndex].x, enemies[enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER, 0);
        } else if (frame < 9) {
            directGraphics.drawImage(image[53], enemies[enemyIndex].x, enemies[enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER, 0);
        } else if (frame < 13) {
            directGraphics.drawImage(image[52], enemies[enemyIndex].x, enemies[enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER, 8192);
        } else {
            directGraphics.drawImage(image[53], enemies[enemyIndex].x, enemies[enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER, 8192);
        }
    }

    /**
     * Draws the image centred and mirrored.
     */
    private void drawFlippedImage(int index, int x, int y) {
        directGraphics.drawImage(image[index], x, y, Graphics.HCENTER | Graphics.VCENTER, 8192);
    }

    private void paintSprites(Graphics g) {
        int i;

        // enemyIndex is a field because drawFlagFrame, drawFlagFrameAlt and drawColumn read the
        // current enemy through it. It must index that enemy whenever they run. Both passes expect
        // enemies to hold at least 24 non-null entries.
        enemyIndex = 0;
        while (enemyIndex < 24) {
            // First pass: kinds isFlagged rejects.
            if (enemies[enemyIndex].active && !isFlagged(enemies[enemyIndex].kind)) {
                switch (enemies[enemyIndex].kind) {
                    case 21:
                    case 30:
                        if (!enemies[enemyIndex].dying) {
                            // Turret kinds face the player through faceDirection before the
                            // rotated image is drawn; the base pair is drawn only while its stage
                            // image is loaded.
                            faceDirection(player.x - enemies[enemyIndex].x, player.y - enemies[enemyIndex].y);
                            if (image[50] != null) {
                                spawnPair(50, enemies[enemyIndex].x - 9, enemies[enemyIndex].y - 9, 9);
                            }

                            drawRotated(57, enemies[enemyIndex].direction, enemies[enemyIndex].x, enemies[enemyIndex].y);
                            break;
                        }

                        drawHitFlash(g, 0, 0);
                        // Dying sprites show the explosion and advance counter, which
                        // removeDeadEnemies checks.
                        ++enemies[enemyIndex].counter;

                        break;
                    case 22:
                    case 31:
                        if (!enemies[enemyIndex].dying) {
                            faceDirection(player.x - enemies[enemyIndex].x, player.y - enemies[enemyIndex].y);
                            if (image[51] != null) {
                                spawnPair(51, enemies[enemyIndex].x - 12, enemies[enemyIndex].y - 11, 12);
                            }

                            drawRotated(59, enemies[enemyIndex].direction, enemies[enemyIndex].x, enemies[enemyIndex].y);
                            break;
                        }

                        drawHitFlash(g, 0, 0);
                        ++enemies[enemyIndex].counter;

                        break;
                    case 34:
                        if (!enemies[enemyIndex].dying) {
                            // The image loads on first need, and nothing is drawn on that frame. A
                            // failed load is ignored and leaves midBossImage null, so loading is
                            // tried again on every frame.
                            if (this.midBossImage == null) {
                                try {
                                    this.midBossImage = Image.createImage("/040601.png");
                                } catch (Exception ex) {
                                }
                            } else {
                                g.drawImage(this.midBossImage, enemies[enemyIndex].x, enemies[enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER);
                            }
                        } else {
                            drawHitFlash(g, 0, 0);
                            // counter is 0 only on the first dying frame, so each burst is
                            // spawned once. The counter is advanced right after. The other types
                            // follow the same rule.
                            if (enemies[enemyIndex].counter == 0) {
                                spawnEnemyParticle(8, 7, 1, 1);
                                spawnEnemyParticle(-14, -9, 1, 2);
                                spawnEnemyParticle(4, -13, 3, 2);
                                spawnEnemyParticle(-1, 12, 4, 1);
                                spawnEnemyParticle(12, 0, 5, 2);
                                spawnEnemyParticle(4, -7, 5, 2);
                                spawnEnemyParticle(-13, 11, 8, 1);
                                spawnEnemyParticle(-2, -14, 9, 2);
                                spawnEnemyParticle(2, 3, 9, 2);
                                spawnEnemyParticle(-4, 6, 10, 1);
                                spawnEnemyParticle(0, 12, 12, 2);
                                spawnEnemyParticle(-7, -8, 14, 1);
                            }

                            ++enemies[enemyIndex].counter;
                            // A dying type 34 clears midBossAlive, as type 41 does. Types 35 and 42
                            // clear finalBossAlive instead.
                            midBossAlive = false;
                        }

                        break;
                    case 36:
                        if (!enemies[enemyIndex].dying) {
                            g.drawImage(image[49], enemies[enemyIndex].x, enemies[enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER);
                        } else {
                            drawHitFlash(g, 0, 0);
                            if (enemies[enemyIndex].counter == 0) {
                                spawnEnemyParticle(-6, -3, 1, 1);
                                spawnEnemyParticle(2, 3, 2, 2);
                                spawnEnemyParticle(-5, 2, 3, 2);
                            }

                            ++enemies[enemyIndex].counter;
                        }
                        break;
                    case 37:
                    case 59:
                        if (!enemies[enemyIndex].dying) {
                            // Image 51 for state 0, 50 for states 1 and 2 and 49 for 3 and 4, by
                            // 51 - (state + 1) / 2.
                            spawnPair(51 - (enemies[enemyIndex].state + 1) / 2, enemies[enemyIndex].x - 11, enemies[enemyIndex].y - 14, 11);
                        } else {
                            drawHitFlash(g, 0, 10);
                            if (enemies[enemyIndex].counter == 0) {
                                spawnEnemyParticle(-3, 6, 1, 1);
                                spawnEnemyParticle(4, 3, 3, 2);
                                spawnEnemyParticle(-2, -2, 5, 2);
                            }

                            ++enemies[enemyIndex].counter;
                        }

                        break;
                    case 38:
                        if (!enemies[enemyIndex].dying) {
                            // frame / 4 % 2 alternates two images every four frames.
                            g.drawImage(image[52 + enemies[enemyIndex].frame / 4 % 2], enemies[enemyIndex].x, enemies[enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER);
                        } else {
                            drawHitFlash(g, 0, 0);
                            if (enemies[enemyIndex].counter == 0) {
                                spawnEnemyParticle(2, 4, 1, 1);
                                spawnEnemyParticle(-3, 2, 2, 2);
                                spawnEnemyParticle(-2, -2, 3, 2);
                            }

                            ++enemies[enemyIndex].counter;
                        }

                        break;
                    case 39:
                        if (!enemies[enemyIndex].dying) {
                            spawnPair(54 + enemies[enemyIndex].frame / 4 % 2, enemies[enemyIndex].x - 12, enemies[enemyIndex].y - 13, 12);
                        } else {
                            drawHitFlash(g, 0, 0);
                            if (enemies[enemyIndex].counter == 0) {
                                spawnEnemyParticle(-3, 5, 1, 1);
                                spawnEnemyParticle(3, -4, 2, 2);
                                spawnEnemyParticle(-3, -3, 4, 2);
                                spawnEnemyParticle(3, 3, 4, 2);
                            }

                            ++enemies[enemyIndex].counter;
                        }

                        break;
                    case 41:
                        if (!enemies[enemyIndex].dying) {
                            if (bossImages[3] == null) {
                                // Nothing is drawn on the frame that loads. Only bossImages[3] is
                                // tested, so a load made by another type into that slot also
                                // counts here. With the initial stageImageCounts the offset is 12 + 4
                                // + 9 = 25; type 42 uses 26.
                                loadImages("Stages45.dat", bossImages, 3, 1, stageImageCounts[0] + 4 + stageImageCounts[1]);
                            } else {
                                g.drawImage(bossImages[3], enemies[enemyIndex].x, enemies[enemyIndex].y + enemies[enemyIndex].frame / 2 % 2 + 1, Graphics.HCENTER | Graphics.VCENTER);
                            }
                        } else {
                            drawHitFlash(g, 0, 0);
                            if (enemies[enemyIndex].counter == 0) {
                                spawnEnemyParticle(8, -10, 1, 1);
                                spawnEnemyParticle(-13, 9, 2, 2);
                                spawnEnemyParticle(2, -12, 4, 2);
                                spawnEnemyParticle(-1, 12, 5, 1);
                                spawnEnemyParticle(9, 0, 5, 2);
                                spawnEnemyParticle(9, -7, 5, 2);
                                spawnEnemyParticle(-12, 10, 8, 1);
                                spawnEnemyParticle(-11, -8, 9, 2);
                                spawnEnemyParticle(2, 8, 9, 2);
                                spawnEnemyParticle(-3, 5, 6, 1);
                                spawnEnemyParticle(0, 8, 7, 2);
                                spawnEnemyParticle(-1, -6, 8, 1);
                            }

                            ++enemies[enemyIndex].counter;
                            midBossAlive = false;
                        }

                        break;
                }

                // The hit flash shows images 36 to 38 for two frames each.
                if (enemies[enemyIndex].showHit) {
                    g.drawImage(image[36 + enemies[enemyIndex].hitFrame / 2], enemies[enemyIndex].x + enemies[enemyIndex].hitOffsetX, enemies[enemyIndex].y + enemies[enemyIndex].hitOffsetY, Graphics.HCENTER | Graphics.VCENTER);
                    ++enemies[enemyIndex].hitFrame;
                    if (enemies[enemyIndex].hitFrame > 5) {
                        enemies[enemyIndex].showHit = false;
                        enemies[enemyIndex].hitFrame = 0;
                    }
                }
            }

            ++enemyIndex;
        }

        enemyIndex = 0;

        while (enemyIndex < 24) {
            // Second pass: flagged kinds, drawn over the first pass.
            if (enemies[enemyIndex].active && isFlagged(enemies[enemyIndex].kind)) {
                switch (enemies[enemyIndex].kind) {
                    case 29:
                        if (!enemies[enemyIndex].dying) {
                            spawnPair(49, enemies[enemyIndex].x - 16, enemies[enemyIndex].y - 15, 16);
                            // The image's top edge sits at y - 11.
                            g.drawImage(image[55 + enemies[enemyIndex].frame / 3 % 2], enemies[enemyIndex].x, enemies[enemyIndex].y - 11, Graphics.HCENTER | Graphics.TOP);
                        } else {
                            drawHitFlash(g, 0, 0);
                            if (enemies[enemyIndex].counter == 0) {
                                spawnEnemyParticle(1, 7, 1, 1);
                                spawnEnemyParticle(-12, -5, 1, 2);
                                spawnEnemyParticle(9, -5, 3, 2);
                                spawnEnemyParticle(0, -5, 3, 1);
                            }

                            ++enemies[enemyIndex].counter;
                        }

                        break;
                    case 32:
                    case 52:
                    case 53:
                        if (!enemies[enemyIndex].dying) {
                            // frame % 2 switches the frame on every tick.
                            spawnPair(52 + enemies[enemyIndex].frame%2, enemies[enemyIndex].x - 12, enemies[enemyIndex].y - 12, 12);
                        } else {
                            drawHitFlash(g, 0, 0);
                            ++enemies[enemyIndex].counter;
                        }

                        break;
                    case 33:
                    case 54:
                        if (!enemies[enemyIndex].dying) {
                            spawnPair(54 , enemies[enemyIndex].x - 12, enemies[enemyIndex].y - 12, 12);
                        } else {
                            drawHitFlash(g, 0, 0);
                            ++enemies[enemyIndex].counter;
                        }

                        break;
                    case 35:
                        if (!enemies[enemyIndex].dying) {
                            if (bossImages[5] == null) {
                                // This load is tested through bossImages[5], not bossImages[3]. The offset
                                // is stageImageCounts[0], which is 12 initially.
                                loadImages("Stages45.dat", bossImages, 3, 4, stageImageCounts[0] + 0);
                            } else {
                                if (enemies[enemyIndex].state < 2) {
                                    spawnPair(5, enemies[enemyIndex].x - 35, enemies[enemyIndex].y - 18 + 0, 35);
                                } else if (enemies[enemyIndex].state < 4) {
                                    spawnPair(6, enemies[enemyIndex].x - 35, enemies[enemyIndex].y - 18 + 0, 35);
                                } else {
                                    spawnPair(6, enemies[enemyIndex].x - 35, enemies[enemyIndex].y - 18 + 0, 35);
                                }
                            }
                        } else {
                            drawHitFlash(g, 0, 0);
                            if (enemies[enemyIndex].counter == 0) {
                                spawnEnemyParticle(18, 6, 1, 1);
                                spawnEnemyParticle(-18, -8, 1, 2);
                                spawnEnemyParticle(3, -21, 3, 2);
                                spawnEnemyParticle(-12, 8, 4, 1);
                                spawnEnemyParticle(0, 7, 5, 2);
                                spawnEnemyParticle(3, -8, 5, 2);
                                spawnEnemyParticle(2, -2, 5, 1);
                                spawnEnemyParticle(-2, 2, 5, 2);
                                spawnEnemyParticle(15, 8, 9, 2);
                                spawnEnemyParticle(-14, 4, 6, 1);
                                spawnEnemyParticle(1, 4, 8, 2);
                            }

                            ++enemies[enemyIndex].counter;
                            finalBossAlive = false;
                        }

                        break;
                    case 40:
                        if (!enemies[enemyIndex].dying) {
                            // Kind 40 changes image once its state reaches 4, where isInvulnerable
                            // starts shielding it.
                            if (enemies[enemyIndex].state < 4) {
                                g.drawImage(image[56], enemies[enemyIndex].x, enemies[enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER);
                            } else {
                                g.drawImage(image[57], enemies[enemyIndex].x, enemies[enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER);
                            }
                        } else {
                            drawHitFlash(g, 0, 0);
                            if (enemies[enemyIndex].counter == 0) {
                                spawnEnemyParticle(2, 4, 1, 1);
                                spawnEnemyParticle(-1, -3, 3, 1);
                            }

                            ++enemies[enemyIndex].counter;
                        }

                        break;
                    case 42:
                        // frame advances here, during paint, and wraps at 10 even while dying
                        // or still loading. Then / 4 % 2 gives frame 3 for ticks 0-3 and 8-9 and
                        // frame 4 for ticks 4-7, which is six paints against four.
                        enemies[enemyIndex].frame = (enemies[enemyIndex].frame + 1) % 10;
                        if (!enemies[enemyIndex].dying) {
                            if (bossImages[3] == null) {
                                loadImages("Stages45.dat", bossImages, 3, 2, stageImageCounts[0] + 4 + stageImageCounts[1] + 1);
                            } else {
                                spawnPair(3 + enemies[enemyIndex].frame / 4 % 2, enemies[enemyIndex].x - 45, enemies[enemyIndex].frame / 4 % 2 == 0 ? enemies[enemyIndex].y - 24 : enemies[enemyIndex].y - 12, 45);
                            }
                        } else {
                            drawHitFlash(g, 0, 0);
                            if (enemies[enemyIndex].counter == 0) {
                                spawnEnemyParticle(5, 13, 1, 1);
                                spawnEnemyParticle(-43, -6, 1, 2);
                                spawnEnemyParticle(40, 5, 3, 2);
                                spawnEnemyParticle(25, -20, 4, 1);
                                spawnEnemyParticle(1, -4, 5, 2);
                                spawnEnemyParticle(-5, 10, 5, 2);
                                spawnEnemyParticle(-38, 4, 8, 1);
                                spawnEnemyParticle(40, 3, 9, 2);
                                spawnEnemyParticle(2, 5, 9, 2);
                                spawnEnemyParticle(-4, 11, 10, 1);
                                spawnEnemyParticle(0, -30, 12, 2);
                                spawnEnemyParticle(-7, -14, 14, 1);
                            }

                            ++enemies[enemyIndex].counter;
                            finalBossAlive = false;
                        }

                        break;
                    case 43:
                        if (!enemies[enemyIndex].dying) {
                            spawnPair(49 + enemies[enemyIndex].frame / 4 % 2, enemies[enemyIndex].x - 18, enemies[enemyIndex].y - 10, 18);
                        } else {
                            drawHitFlash(g, 0, 0);
                            if (enemies[enemyIndex].counter == 0) {
                                spawnEnemyParticle(17, -3, 3, 2);
                                spawnEnemyParticle(-21, 6, 4, 2);
                            }

                            ++enemies[enemyIndex].counter;
                        }

                        break;
                    case 44:
                        if (!enemies[enemyIndex].dying) {
                            // Kind 44 draws its normal pair in state 0 and the dive frames by
                            // effectStep in states 1 and 2.
                            switch (enemies[enemyIndex].state) {
                                case 0:
                                    spawnPair(51, enemies[enemyIndex].x - 15, enemies[enemyIndex].y - 13, 15);
                                    break;
                                case 1:
                                    drawFlagFrame(enemies[enemyIndex].effectStep);
                                    break;
                                case 2:
                                    drawFlagFrameAlt(enemies[enemyIndex].effectStep);
                            }
                        } else {
                            drawHitFlash(g, 0, 0);
                            if (enemies[enemyIndex].counter == 0) {
                                spawnEnemyParticle(4, 1, 1, 1);
                                spawnEnemyParticle(-3, -4, 1, 2);
                                spawnEnemyParticle(6, -7, 3, 1);
                                spawnEnemyParticle(-5, 5, 4, 2);
                            }

                            ++enemies[enemyIndex].counter;
                        }

                        break;
                    case 45:
                        if (!enemies[enemyIndex].dying) {
                            // Kind 45 blinks by its counting state during the countdown.
                            if (enemies[enemyIndex].state % 2 == 0) {
                                g.drawImage(image[54], enemies[enemyIndex].x, enemies[enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER);
                            }
                        } else {
                            drawHitFlash(g, 0, 0);
                            ++enemies[enemyIndex].counter;
                        }

                        break;
                    case 46:
                        if (!enemies[enemyIndex].dying) {
                            g.drawImage(image[55], enemies[enemyIndex].x, enemies[enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER);
                            // The extra pair shows in states 1 and 2, when kind 46 fires or takes
                            // no damage.
                            switch (enemies[enemyIndex].state) {
                                case 1:
                                case 2:
                                    spawnPair(61, enemies[enemyIndex].x - 14, enemies[enemyIndex].y - 15, 14);
                                    break;
                                case 0:
                            }
                        } else {
                            drawHitFlash(g, 0, 0);
                            ++enemies[enemyIndex].counter;
                        }

                        break;
                    case 47:
                        if (!enemies[enemyIndex].dying) {
                            if (enemies[enemyIndex].linked) {
                                drawLinkedSpan(g);
                                // When linked, this hurts a player strictly between this enemy's x
                                // and the x of the enemy at partnerIndex, if the y distance is under
                                // hitHeight + 3. Dashing or a cleared stage exempts the player.
                                // The 3 damage repeats on every painted frame of overlap.
                                if (!dashing && !stageCleared && player.x < enemies[enemies[enemyIndex].partnerIndex].x && player.x > enemies[enemyIndex].x && distance(player.y, enemies[enemyIndex].y) < player.halfHeight + 3) {
                                    player.hp -= 3;
                                    checkPlayerDeath();
                                }
                            } else {
                                drawSpanToRightEdge(g);
                                if (!dashing && !stageCleared && player.x > enemies[enemyIndex].x && distance(player.y, enemies[enemyIndex].y) < player.halfHeight + 3) {
                                    player.hp -= 3;
                                    checkPlayerDeath();
                                }
                            }

                            g.drawImage(image[56 + enemies[enemyIndex].frame / 4 % 2], enemies[enemyIndex].x, enemies[enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER);
                        } else {
                            drawHitFlash(g, 0, 0);
                            ++enemies[enemyIndex].counter;
                        }

                        break;
                    case 48:
                        if (!enemies[enemyIndex].dying) {
                            if (!enemies[enemyIndex].linked) {
                                drawSpanFromLeftEdge(g);
                                // An unlinked kind 48 draws its beam to the left edge and hurts a
                                // player anywhere left of it on its row.
                                if (!dashing && !stageCleared && player.x < enemies[enemyIndex].x && distance(player.y, enemies[enemyIndex].y) < player.halfHeight + 3) {
                                    player.hp -= 3;
                                    checkPlayerDeath();
                                }
                            }

                            drawFlippedImage(56 + enemies[enemyIndex].frame / 4 % 2, enemies[enemyIndex].x, enemies[enemyIndex].y);
                        } else {
                            drawHitFlash(g, 0, 0);
                            ++enemies[enemyIndex].counter;
                        }

                        break;
                    case 49:
                        if (!enemies[enemyIndex].dying) {
                            // Every type 49 overwrites trailIndex with its lastHeading here.
                            trailIndex = enemies[enemyIndex].lastHeading;
                            if (bossImages[3] == null) {
                                loadImages("Stage6.dat", bossImages, 3, 6, stageImageCounts[2]);
                            } else {
                                // The four trailing parts use the next four trailPos entries after
                                // lastHeading, wrapping at 5. For example, lastHeading 3 draws
                                // trailPos 4, 0, 1 and 2. The head is drawn at the enemy's own
                                // position.
                                spawnPair(5, trailPos[(trailIndex + 1) % 5][0] - 14, trailPos[(trailIndex + 1) % 5][1] - 14, 14);
                                spawnPair(5, trailPos[(trailIndex + 2) % 5][0] - 14 , trailPos[(trailIndex + 2) % 5][1] - 14 , 14);
                                spawnPair(4, trailPos[(trailIndex + 3) % 5][0] - 14 , trailPos[(trailIndex + 3) % 5][1] - 14 , 14);
                                spawnPair(4, trailPos[(trailIndex + 4) % 5][0] - 14 , trailPos[(trailIndex + 4) % 5][1] - 14 , 14);
                                spawnPair(3, enemies[enemyIndex].x - 14 , enemies[enemyIndex].y - 14 , 14);
                            }
                        } else {
                            drawHitFlash(g, 0, 0);
                            if (enemies[enemyIndex].counter == 0) {
                                spawnEnemyParticle(8, 10, 1, 1);
                                spawnEnemyParticle(-9, -9, 1, 2);
                                spawnEnemyParticle(7, -14, 3, 2);
                                spawnEnemyParticle(-1, 5, 4, 1);
                                spawnEnemyParticle(9, 0, 5, 2);
                                spawnEnemyParticle(9, -7, 5, 2);
                                spawnEnemyParticle(-7, 5, 5, 1);
                                spawnEnemyParticle(-2, -11, 9, 2);
                                spawnEnemyParticle(2, 3, 4, 2);
                                spawnEnemyParticle(-2, 3, 10, 1);
                                spawnEnemyParticle(0, 5, 12, 2);
                                spawnEnemyParticle(-7, -5, 10, 1);
                            }

                            ++enemies[enemyIndex].counter;
                        }

                        break;
                    case 50:
                        if (!enemies[enemyIndex].dying) {
							if (bossImages[3] == null) {
                                // The offset is 17 + 6 = 23 with the initial stageImageCounts, while
                                // type 49 uses 17.
                                loadImages("Stage6.dat", bossImages, 3, 7, stageImageCounts[2]+6);
                            } else {
								spawnPair(3, enemies[enemyIndex].x-64 , enemies[enemyIndex].y-25 , 64);
							}
                        } else {
                            drawHitFlash(g, 0, 0);
                            if (enemies[enemyIndex].counter == 0) {
                                spawnEnemyParticle(44, 14, 1, 1);
                                spawnEnemyParticle(-18, -20, 1, 2);
                                spawnEnemyParticle(12, -15, 3, 2);
                                spawnEnemyParticle(-45, 8, 2, 1);
                                spawnEnemyParticle(7, -42, 3, 2);
                                spawnEnemyParticle(-24, 8, 2, 1);
                                spawnEnemyParticle(50, 0, 5, 2);
                                spawnEnemyParticle(59, -34, 4, 2);
                                spawnEnemyParticle(-22, 12, 6, 1);
                                spawnEnemyParticle(-15, -15, 7, 2);
                                spawnEnemyParticle(15, 5, 9, 2);
                                spawnEnemyParticle(-21, -23, 7, 2);
                                spawnEnemyParticle(2, -32, 7, 2);
                                spawnEnemyParticle(-14, 11, 10, 1);
                                spawnEnemyParticle(30, 15, 12, 2);
                                spawnEnemyParticle(-52, -24, 10, 1);
                                spawnEnemyParticle(12, 12, 9, 2);
                                spawnEnemyParticle(-7, -14, 9, 1);
                            }

                            ++enemies[enemyIndex].counter;
                        }

                        break;
                    case 55:
                        if (!enemies[enemyIndex].dying) {

                            // States 1 to 12 pick the column's base frame, 3, 6, 9 or 12, and its
                            // offset; drawColumn subtracts state from these bases.
                            i = enemies[enemyIndex].state;
                            if (i > 0 && i <= 12) {
                                int dir;
                                int dx;
                                int dy;
                                if (enemies[enemyIndex].state < 4) {
                                    dir = 3;
                                    dx = -8;
                                    dy = 0;
                                } else if (enemies[enemyIndex].state < 7) {
                                    dir = 6;
                                    dx = 0;
                                    dy = -7;
                                } else if (enemies[enemyIndex].state < 10) {
                                    dir = 9;
                                    dx = 0;
                                    dy = 7;
                                } else {
                                    dir = 12;
                                    dx = 8;
                                    dy = 0;
                                }

                                drawColumn(dir, dx, dy);

                                // The column hurts only on states whose remainder by 3 is 0 or 2,
                                // reaching 20 pixels across at remainder 0 and 7 at 2, for any
                                // player below its top; 14 damage each painted frame.
                                if (!dashing && !stageCleared && enemies[enemyIndex].state % 3 != 1 && distance(player.x, enemies[enemyIndex].x + dx) <= (enemies[enemyIndex].state % 3 == 0 ? player.halfWidth + 20 : player.halfWidth + 7) && player.y > enemies[enemyIndex].y + dy) {
                                    player.hp -= 14;
                                    checkPlayerDeath();
                                }
                            }
                        } else {
                            if (enemies[enemyIndex].counter == 0) {
                                spawnEnemyParticle(13, 8, 1, 2);
                                spawnEnemyParticle(-5, 10, 2, 1);
                                spawnEnemyParticle(0, 1, 4, 1);
                                spawnEnemyParticle(0, 15, 6, 2);
                                spawnEnemyParticle(5, 6, 8, 1);
                                spawnEnemyParticle(-13, 8, 10, 2);
                            }

                            ++enemies[enemyIndex].counter;
                            // Once counter passes 11 it restarts at -6. The count runs 0 to 11,
                            // then loops -6 to 11, which is 18 paints. Each return to 0 spawns the
                            // particle burst again, so a dying type 55 keeps bursting until it is
                            // switched off.
                            if (enemies[enemyIndex].counter > 11) {
                                enemies[enemyIndex].counter = -6;
                            }

                            // A dying type 55 stays active, looping its death frames, until the
                            // enemy at bossIndex goes inactive. Only then is this slot freed.
                            if (!enemies[bossIndex].active) {
                                enemies[enemyIndex].active = false;
                            }
                        }

                        break;
                }

                if (enemies[enemyIndex].showHit) {
                    if (enemies[enemyIndex].kind != 46 || enemies[enemyIndex].state == 0) {
                        g.drawImage(image[36 + enemies[enemyIndex].hitFrame / 2], enemies[enemyIndex].x + enemies[enemyIndex].hitOffsetX, enemies[enemyIndex].y + enemies[enemyIndex].hitOffsetY, Graphics.HCENTER | Graphics.VCENTER);
                    }

                    ++enemies[enemyIndex].hitFrame;
                    if (enemies[enemyIndex].hitFrame > 5) {
                        enemies[enemyIndex].showHit = false;
                        enemies[enemyIndex].hitFrame = 0;
                    }
                }
            }

            ++enemyIndex;
        }
    }

	// Draws the head piece, then five stacked segments below it.
	private void drawColumn(int frame ,int offsetX,int offsetY){
		// Example: frame 3 with state 2 draws the head with image 5 and the segments with image 8,
		// both below 10, so spawnPair reads them from bossImages.
		int frame2 = frame + 4 - enemies[enemyIndex].state;
		if (bossImages[4] != null) {
		spawnPair(frame2, enemies[enemyIndex].x + offsetX - 15, enemies[enemyIndex].y + offsetY, 15);
		}
		frame2 = frame + 7 - enemies[enemyIndex].state;
		if (bossImages[7] != null) {
			segmentIndex = 0;
			while (segmentIndex < 5) {
				spawnPair(frame2, enemies[enemyIndex].x + offsetX - 15, enemies[enemyIndex].y + offsetY + 19 + segmentIndex * 20, 15);
				++segmentIndex;
			}
		}
	}

    private void drawLinkedSpan(Graphics graphics) {
      // Beam pieces every 6 pixels from 24 right of this enemy to 24 left of its partner, with end
      // caps at both sides; the partner's cap is mirrored.
      spanX = enemies[enemyIndex].x + 24;
      while (spanX < enemies[enemies[enemyIndex].partnerIndex].x - 24) {
        graphics.drawImage(image[64 + enemies[enemyIndex].frame / 4 % 2], spanX,
            enemies[enemyIndex].y - 3, 0);
        spanX += 6;
      }
      graphics.drawImage(image[62 + enemies[enemyIndex].frame / 4 % 2],
          enemies[enemyIndex].x + 12, enemies[enemyIndex].y - 3, 0);
      drawFlippedImage(62 + enemies[enemyIndex].frame / 4 % 2,
          enemies[enemies[enemyIndex].partnerIndex].x - 18,
          enemies[enemyIndex].y);
    }

    private void drawSpanToRightEdge(Graphics graphics) {
      spanX = enemies[enemyIndex].x + 24;
      // Pieces run to x 130, just past the screen edge.
      while (spanX < 130) {
        graphics.drawImage(image[64 + enemies[enemyIndex].frame / 4 % 2], spanX,
            enemies[enemyIndex].y - 3, 0);
        spanX += 6;
      }
      graphics.drawImage(image[62 + enemies[enemyIndex].frame / 4 % 2],
          enemies[enemyIndex].x + 12, enemies[enemyIndex].y - 3, 0);
    }

    private void drawSpanFromLeftEdge(Graphics graphics) {
      spanX = 0;
      while (spanX < enemies[enemyIndex].x - 24) {
        graphics.drawImage(image[64 + enemies[enemyIndex].frame / 4 % 2], spanX,
            enemies[enemyIndex].y - 3, 0);
        // Pieces here are spaced 4 pixels apart.
        spanX += 4;
      }
      drawFlippedImage(62 + enemies[enemyIndex].frame / 4 % 2, enemies[enemyIndex].x - 18,
          enemies[enemyIndex].y);
    }

    // Picks one of eight facing directions for the current sprite from the vector (dx, dy).
    private void faceDirection(int dx, int dy) {
      if (dx < 0) {
        signX = -1;
        dx = 0 - dx;
      } else {
        signX = 1;
      }
      if (dy < 0) {
        signY = -1;
        dy = 0 - dy;
      } else {
        signY = 1;
      }
      if (2 * dy >= 5 * dx) {
        enemies[enemyIndex].direction = 0;
      } else if (5 * dy >= 2 * dx) {
        enemies[enemyIndex].direction = 7;
      } else {
        enemies[enemyIndex].direction = 6;
      }
      if (signX == -1) {
        enemies[enemyIndex].direction = (8 - enemies[enemyIndex].direction) % 8;
      }
      if (signY == -1) {
        enemies[enemyIndex].direction = (8 - enemies[enemyIndex].direction + 4) % 8;
      }
    }

    private void drawEnemies(Graphics graphics) {
      // enemyIndex is a shared field, not a local. Every draw helper that loops on it overwrites
      // whatever a caller left there. Only slots 0-39 of the 41-slot pool are visited.
      for (enemyIndex = 0; enemyIndex < 40; enemyIndex++) {
        if (enemyBullets[enemyIndex].active) {
          switch (enemyBullets[enemyIndex].type) {
            case 4:
            case 10:
              if (!enemyBullets[enemyIndex].dying) {
                drawEnemySprite(46, enemyBullets[enemyIndex].direction);
              } else {
                enemyBullets[enemyIndex].counter++;
                if (0 <= enemyBullets[enemyIndex].counter && enemyBullets[enemyIndex].counter <= 4) {
                  graphics.drawImage(image[25], enemyBullets[enemyIndex].x,
                      enemyBullets[enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER);
                }
                if (4 <= enemyBullets[enemyIndex].counter && enemyBullets[enemyIndex].counter <= 8) {
                  graphics.drawImage(image[26], enemyBullets[enemyIndex].x,
                      enemyBullets[enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER);
                }
                if (8 <= enemyBullets[enemyIndex].counter && enemyBullets[enemyIndex].counter <= 12) {
                  graphics.drawImage(image[27], enemyBullets[enemyIndex].x,
                      enemyBullets[enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER);
                }
                if (enemyBullets[enemyIndex].counter >= 12) {
                  enemyBullets[enemyIndex].active = false;
                }
              }
              break;
            case 9:
              // Stage images in bossImages are cleared by prepareStage, so this type draws only
              // while slot 6 is loaded.
              if (bossImages[6] != null) {
                drawEnemySprite(6, enemyBullets[enemyIndex].direction - 1);
              }
              break;
            case 0:
              graphics.drawImage(image[42], enemyBullets[enemyIndex].x,
                  enemyBullets[enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER);
              break;
            case 2:
              graphics.drawImage(image[43], enemyBullets[enemyIndex].x,
                  enemyBullets[enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER);
              break;
            case 6:
              if (enemyBullets[enemyIndex].state == 0 || (enemyBullets[enemyIndex].state == 1
                  && enemyBullets[enemyIndex].frame % 2 == 0)) {
                graphics.drawImage(image[44], enemyBullets[enemyIndex].x,
                    enemyBullets[enemyIndex].y,
                    Graphics.HCENTER | Graphics.VCENTER);
              } else if (enemyBullets[enemyIndex].state == 2) {
                graphics.drawImage(image[44], enemyBullets[enemyIndex].x,
                    enemyBullets[enemyIndex].y,
                    Graphics.HCENTER | Graphics.VCENTER);
              } else if (enemyBullets[enemyIndex].state == 3 || enemyBullets[enemyIndex].state == 6) {
                graphics.drawImage(image[45], enemyBullets[enemyIndex].x,
                    enemyBullets[enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER);
              } else if (enemyBullets[enemyIndex].state == 4) {
                graphics.drawImage(bossImages[3], enemyBullets[enemyIndex].x,
                    enemyBullets[enemyIndex].y,
                    Graphics.HCENTER | Graphics.VCENTER);
              } else if (enemyBullets[enemyIndex].state == 5) {
                graphics.drawImage(bossImages[4], enemyBullets[enemyIndex].x,
                    enemyBullets[enemyIndex].y,
                    Graphics.HCENTER | Graphics.VCENTER);
              } else if (enemyBullets[enemyIndex].state == 7) {
                graphics.drawImage(image[45], enemyBullets[enemyIndex].x,
                    enemyBullets[enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER);
              }
              break;
            case 8:
              if (enemyBullets[enemyIndex].frame <= 15) {
                graphics.drawImage(image[58 + enemyBullets[enemyIndex].frame / 4 % 3],
                    enemyBullets[enemyIndex].x, enemyBullets[enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER);
                enemyBullets[enemyIndex].frame++;
              } else {
                enemyBullets[enemyIndex].active = false;
              }
              break;
          }
        }
      }
    }

    private void drawEffects(Graphics graphics) {
      for (enemyIndex = 0; enemyIndex < 5; enemyIndex++) {
        if (items[enemyIndex].active) {
          graphics.drawImage(
              image[28 + items[enemyIndex].powerUp - 1], items[enemyIndex].x,
              items[enemyIndex].y, Graphics.HCENTER | Graphics.VCENTER);
        }
      }
    }

    private void drawScoreDigits(Graphics graphics) {
      scoreRemainder = player.score;
      int i = 116;
      for (enemyIndex = 0; enemyIndex < 7; enemyIndex++) {
        if (scoreRemainder == 0) {
          if (enemyIndex == 0) {
            drawClippedImage(graphics, i - 7 * enemyIndex, 3, image[35], 63, 0, 7, 6);
          }
          break;
        }
        if (scoreRemainder % 10 != 0) {
          drawClippedImage(graphics, i - 7 * enemyIndex, 3, image[35],
              scoreRemainder % 10 * 7 - 7, 0, 7, 6);
        } else {
          drawClippedImage(graphics, i - 7 * enemyIndex, 3, image[35], 63, 0, 7, 6);
        }
        scoreRemainder /= 10;
      }
    }

    private void drawItemCursor(Graphics graphics) {
      if (itemBarCount != 0) {
        graphics.setColor(0xFFFFFF);
        // The frame surrounds slot number coins, at the same positions drawItemIcons uses. Slot 0
        // is at x=115.
        graphics.drawRect(128 - 13 * (itemBarCursor + 1), 116, 12, 11);
      }
    }

    private void drawItemIcons(Graphics graphics) {
      // shotIndex is reused as the loop variable, so its previous value is lost. Slot 0 is rightmost
      // (x=115) and slot 4 at x=63. Value 0 means empty, and value v uses image 27+v.
      for (shotIndex = 0; shotIndex < 5; shotIndex++) {
        if (itemBar[shotIndex] != 0) {
          graphics
              .drawImage(image[30 + itemBar[shotIndex] - 3], 128 - 13 * (shotIndex + 1), 117,
                  0);
        }
      }
    }

    private void drawBossBar(Graphics graphics) {
      if ((midBossAlive || finalBossAlive) && !gameOver) {
        drawBossGauge(graphics);
      }
    }

    private void drawBossGauge(Graphics graphics) {
      switch (mode) {
        case 1:
          bossBarWidth = midBossAlive ? enemies[bossIndex].hp / 3
              : enemies[bossIndex].hp * 2 / 7;
          break;
        case 2:
          bossBarWidth = midBossAlive ? enemies[bossIndex].hp / 5 : enemies[bossIndex].hp / 6;
          break;
        case 3:
          bossBarWidth = midBossAlive
              ? enemies[bossIndex].hp * 12 / 37
              : (enemies[bossIndex].hp + (enemies[bossIndex + 1].boss
                  ? enemies[bossIndex + 1].hp : 0)
                  + (enemies[bossIndex + 2].boss
                  ? enemies[bossIndex + 2].hp : 0)) * 6 / 50;
          break;
        default:
          bossBarWidth = 0;
      }

      // settings[2] is the setting stored by handleSettingsKey. When it is set, the gauge shows two
      // thirds, so 60 becomes 40.
      if (settings[2] != 0) {
        bossBarWidth = bossBarWidth * 2 / 3;
      }

      bossBarBlink = (bossBarBlink + 1) % 8;

      if (bossBarWidth <= 20 && bossBarBlink >= 5) {
        graphics.setColor(0xFF6E70);
      } else {
        graphics.setColor(0x535970);
      }

      // The track is 90 px wide. The fill starts at x=23-hudShiftX (8 with hudShiftX 15) and the
      // dark remainder follows it.
      graphics.fillRect(23 + bossBarWidth - hudShiftX, 14, 90 - bossBarWidth, 2);

      graphics.setColor(0xFFF000);
      graphics.fillRect(23 - hudShiftX, 14, bossBarWidth, 2);

      graphics.setColor(0xFFFFFF);
      graphics.drawRoundRect(22 - hudShiftX, 13, 89, 3, 3, 3);
    }

    private void drawLifeMeter(Graphics graphics) {
      // The clamp writes back to player.hp, so painting also enforces the 0-19 range. At 2 px
      // per point, full power fills the 38 px inside the 39 px frame.
      if (player.hp > 19) {
        player.hp = 19;
      }
      if (player.hp < 0) {
        player.hp = 0;
      }

      lifeBarBlink = (lifeBarBlink + 1) % 8;

      if (player.hp <= 4 && lifeBarBlink >= 5 && player.active) {
        graphics.setColor(0xFF6034);
        graphics.fillRect(23 + player.hp * 2 - hudShiftX, 5, 38 - player.hp * 2, 2);
      } else {
        graphics.setColor(0x804834);
        graphics.fillRect(23 + player.hp * 2 - hudShiftX, 5, 38 - player.hp * 2, 2);
      }

      graphics.setColor(0x06FF00);
      graphics.fillRect(23 - hudShiftX, 5, player.hp * 2, 2);

      graphics.setColor(0xFFFFFF);
      graphics.drawRoundRect(22 - hudShiftX, 4, 39, 3, 3, 3);
    }

    private void drawChargeCells(Graphics graphics) {
      if (!chargeReady) {
        for (int i = 0; i < 12; i++) {
          // Twelve 3 px cells. The first chargeLevel cells use the filled half of image 33 (srcX
          // 0) and the rest use the empty half (srcX 3).
          if (i < chargeLevel) {
            drawClippedImage(graphics, 20 + i * 3 - hudShiftX, 120, image[33], 0, 0, 3, 5);
          } else {
            drawClippedImage(graphics, 20 + i * 3 - hudShiftX, 120, image[33], 3, 0, 3, 5);
          }
        }
      } else {
        // chargeBlink is the blink counter of the full bar: full cells on 4 of every 5 paints.
        // prepareStage resets it.
        chargeBlink = (chargeBlink + 1) % 5;
        if (chargeBlink < 4) {
          for (int i = 0; i < 12; i++) {
            drawClippedImage(graphics, 20 + i * 3 - hudShiftX, 120, image[34], 0, 0, 3, 5);
          }
        } else {
          for (int i = 0; i < 12; i++) {
            drawClippedImage(graphics, 20 + i * 3 - hudShiftX, 120, image[33], 3, 0, 3, 5);
          }
        }
      }
    }

    // Draws centered text with a one-pixel outline in shadowColor.
    private void drawShadowedText(Graphics graphics, String text, int mainColor,
        int shadowColor) {
      graphics.setFont(mediumFont);

      // The four offset copies go first so the main text lands on top, centred
      // on x=64.
      graphics.setColor(shadowColor);
      graphics.drawString(text, 63, 64, Graphics.HCENTER | Graphics.TOP);
      graphics.drawString(text, 65, 64, Graphics.HCENTER | Graphics.TOP);
      graphics.drawString(text, 64, 65, Graphics.HCENTER | Graphics.TOP);
      graphics.drawString(text, 64, 63, Graphics.HCENTER | Graphics.TOP);

      graphics.setColor(mainColor);
      graphics.drawString(text, 64, 64, Graphics.HCENTER | Graphics.TOP);
    }

    private void drawStartLabel(Graphics graphics) {
      drawShadowedText(graphics, "\u5f00\u59cb", 0xFCFCFC, 0xFE);
    }

    private void drawFailedLabel(Graphics graphics) {
      drawShadowedText(graphics, "\u95ef\u5173\u5931\u8d25", 0xFF2000, 0x793311);
      drawFailureDetail(graphics);
    }

    // The score reached, below the failed label
    private void drawFailureDetail(Graphics graphics) {
      drawShadowedText(graphics, "\u5f97\u5206 " + player.score, 64, 84, 0x793311, 0xFF2000, Graphics.HCENTER | Graphics.TOP, smallFont);
    }

    private void drawClearedLabel(Graphics graphics) {
      drawShadowedText(graphics, "\u95ef\u5173\u6210\u529f", 0xFCFCFC, 0xFE);
    }

    // Draws the w x h region at (srcX, srcY) of the image at (x, y).
    private static void drawClippedImage(Graphics graphics, int x, int y, Image image, int srcX,
        int srcY, int w,
        int h) {
      graphics.setClip(x, y, w, h);
      graphics.drawImage(image, x - srcX, y - srcY, 0);
      graphics.setClip(0, 0, 128, 128);
    }

    private void initArrays() {
      player = new GameObject();
      bullets = new GameObject[26];
      enemies = new GameObject[25];
      enemyBullets = new GameObject[41];
      items = new GameObject[6];
      effects = new GameObject[16];
      itemBar = new int[5];
      volleySlots = new int[26];
      shotSlots = new int[41];
      player.halfWidth = 1;
      player.halfHeight = 1;
      player.damage = 2;
      player.dying = false;
      for (slotIndex = 0; slotIndex < 26; slotIndex++) {
        bullets[slotIndex] = new GameObject();
      }
      for (slotIndex = 0; slotIndex < 25; slotIndex++) {
        enemies[slotIndex] = new GameObject();
      }
      for (slotIndex = 0; slotIndex < 41; slotIndex++) {
        enemyBullets[slotIndex] = new GameObject();
      }
      for (slotIndex = 0; slotIndex < 6; slotIndex++) {
        items[slotIndex] = new GameObject();
      }
      for (slotIndex = 0; slotIndex < 16; slotIndex++) {
        effects[slotIndex] = new GameObject();
      }
      for (slotIndex = 0; slotIndex < 5; slotIndex++) {
        itemBar[slotIndex] = 0;
      }
      mode = 0;
    }

    private void resetPlayer() {
      player.active = true;
      player.type = 6;
      player.hp = 19;
      player.dying = false;
      player.score = 0;
      player.armed = false;
      // Starting items 3, 4 and 5 map to images 30-32 in drawItemIcons.
      itemBar[0] = 3;
      itemBar[1] = 4;
      itemBar[2] = 5;
      for (slotIndex = 3; slotIndex < 5; slotIndex++) {
        itemBar[slotIndex] = 0;
      }
      mode = 0;
      itemBarCursor = 0;
      itemBarCount = 3;
      gameCompleted = false;
    }

    private void prepareStage() {
      chargeShotsUsed = 0;
      mode++;
      System.gc();
      delay(20);
      loadStageData();
      timer = 0;
      player.x = 64;
      player.y = 110;
      spawnIndex = 0;
      stageTick = 0;
      for (int i = 1; i < 10; i++) {
        if (bossImages[i] != null) {
          bossImages[i] = null;
        }
      }
      for (int i = 49; i < 49 + stageImageCounts[2]; i++) {
        if (image[i] != null) {
          image[i] = null;
        }
      }
      System.gc();
      delay(50);
      if (mode == 1) {
        // Mode 1 loads 12 images from offset 0, mode 2 loads 9 from offset 16 (12+4), and any
        // later mode loads 17 from the other file. All go into image starting at 49.
        loadImages("Stages45.dat", image, 49, stageImageCounts[0], 0);
      } else if (mode == 2) {
        loadImages("Stages45.dat", image, 49, stageImageCounts[1], stageImageCounts[0] + 4);
      } else {
        loadImages("Stage6.dat", image, 49, stageImageCounts[2], 0);
      }
      System.gc();
      delay(20);
      for (slotIndex = 0; slotIndex < 25; slotIndex++) {
        bullets[slotIndex].active = false;
      }
      for (slotIndex = 0; slotIndex < 24; slotIndex++) {
        enemies[slotIndex].active = false;
      }
      for (slotIndex = 0; slotIndex < 40; slotIndex++) {
        enemyBullets[slotIndex].active = false;
      }
      for (slotIndex = 0; slotIndex < 5; slotIndex++) {
        items[slotIndex].active = false;
      }
      for (slotIndex = 0; slotIndex < 15; slotIndex++) {
        effects[slotIndex].active = false;
      }
      bombActive = false;
      blastActive = false;
      beamActive = false;
      midBossAlive = false;
      finalBossAlive = false;
      chargeArmed = false;
      chargeShotActive = false;
      levelUpGlow = false;
      dashing = false;
      gameOver = false;
      stageCleared = false;
      immune = false;
      chargeReady = false;
      chargeBlink = 0;
      chargeReleasePending = false;
      chargeLevel = 0;
      boom = false;
      walkingIn = false;
      flyingOut = false;
      introTick = 0;
      pause_flag = false;
      stageMenuOpen = false;
      spawnCount = 0;
      enemiesKilled = 0;
      pressedKey = 16;
      outroTimer = 0;
      player.hidden = false;
    }

    protected final void keyPressed(int keyCode) {
      if (isPause) {
        midlet.overlay.playSound(keyCode);
        return;
      }
      switch (gameState) {
        case 1:
          repaint();
          return;
        case 2:
          // Overlay priority when several flags are set: newGameMenuOpen, then loadMenuOpen, then
          // stageMenuOpen, then the remaining case.
          if (loadMenuOpen || soundMenuOpen || newGameMenuOpen || stageMenuOpen) {
            if (newGameMenuOpen) {
              handleSettingsKey(keyCode);
            } else if (loadMenuOpen) {
              handleModeKey(keyCode);
            } else if (stageMenuOpen) {
              handleSelectKey(keyCode);
            } else {
              handleSoundKey(keyCode);
            }
          } else if (!titleMenuOpen && (keyCode == -5 || keyCode == 53 || keyCode == -7)) {
            beginReset();
            titleMenuOpen = true;
            menuCursor = 1;
          } else if (titleMenuOpen) {
            handleCursorKey(keyCode);
          } else if (keyCode == -6) {
            titleMenuOpen = true;
          }
          return;
        case 3:
          if (pause_flag) {
            if (loadMenuOpen || soundMenuOpen || newGameMenuOpen || stageMenuOpen) {
              if (newGameMenuOpen) {
                handleSettingsKey(keyCode);
              } else if (loadMenuOpen) {
                handleModeKey(keyCode);
              } else if (stageMenuOpen) {
                handleSelectKey(keyCode);
              } else {
                handleSoundKey(keyCode);
              }
            } else {
              handleMenuKey(keyCode);
            }
            return;
          }
          if (keyCode == 35 && tick > 0 &&
              player.type <
                  8) {
            player.type++;
            tick--;
          }
          if (keyCode == 42) {
            midlet.overlay.volume = 1;
            midlet.overlay.audioMode = 1;
            isPause = true;
            repaint();
          }
          pressedKey = keyCode;
          nextItemHeld = leftHeld = rightHeld = chargeKeyHeld = useItemHeld = upHeld =
              downHeld = false;
          chargeReleasePending = true;
          switch (keyCode) {
            case -1:
            case 50:
              upHeld = true;
              return;

            case -2:
            case 56:
              downHeld = true;
              return;

            case -3:
            case 52:
              leftHeld = true;
              return;

            case -4:
            case 54:
              rightHeld = true;
              return;

            case -5:
            case 53:
              chargeKeyHeld = true;
              return;

            case 49:
              nextItemHeld = true;
              return;

            case 51:
              useItemHeld = true;
              return;

            case -6:
              stopSound();
              pause_flag = true;
              menuCursor = 0;
              return;
          }
          break;
        case 4:
          pressedKey = keyCode;
          if (pause_flag) {
            if (loadMenuOpen || soundMenuOpen || newGameMenuOpen || stageMenuOpen) {
              if (newGameMenuOpen) {
                handleSettingsKey(keyCode);
              } else if (loadMenuOpen) {
                handleModeKey(keyCode);
              } else if (stageMenuOpen) {
                handleSelectKey(keyCode);
              } else {
                handleSoundKey(keyCode);
              }
            } else {
              handleMenuKey(keyCode);
            }
            return;
          }
          // The left soft key opens the in-level menu here only once stageTick is non-zero.
          if (keyCode == -6 &&
              stageTick != 0) {
            stopSound();
            pause_flag = true;
            menuCursor = 0;
          }
          resultKeyPressed = true;
          return;
        case 6:
          handleListKey(keyCode);
          break;
        case 7:
          if (keyCode == -7 || keyCode == -5 || keyCode == 53) {
            gameState = returnState;
          }
          break;
        case 8:
          if (keyCode == -7 || keyCode == -5 || keyCode == 53) {
            gameState = returnState;
          }
          break;
      }
    }

    private void updateSoftKeys() {
      switch (gameState) {
        case 1:
          setSoftKeyLabels(null, null);
          return;
        case 2:
          if (titleMenuOpen) {
            setSoftKeyLabels("\u9009\u62e9", "\u8fd4\u56de");
          } else {
            setSoftKeyLabels("\u83dc\u5355", "\u6267\u884c");
          }
          return;
        case 3:
          // Soft-key labels follow the same state order keyPressed checks, so pause_flag must be
          // tested first.
          if (pause_flag) {
            setSoftKeyLabels("\u9009\u62e9", "\u8fd4\u56de");
          } else if (gameOver) {
            setSoftKeyLabels("\u83dc\u5355", null);
          } else {
            setSoftKeyLabels(null, null);
          }
          return;
        case 4:
          if (pause_flag) {
            setSoftKeyLabels("\u9009\u62e9", "\u8fd4\u56de");
          } else if (resultStep > 10) {
            if (gameCompleted) {
              setSoftKeyLabels("\u83dc\u5355", "\u6807\u9898");
            } else {
              setSoftKeyLabels("\u83dc\u5355", "\u4e0b\u4e00\u5173");
            }
          } else {
            setSoftKeyLabels("\u83dc\u5355", "\u8df3\u8fc7");
          }
          return;
        case 6:
        case 7:
        case 8:
          setSoftKeyLabels(null, "\u8fd4\u56de");
          return;
      }
    }

    private void handleSettingsKey(int keyCode) {
      switch (keyCode) {
        case -1:
        case -2:
        case 50:
        case 56:
          // Up/down toggles the choice between 0 and 1. Confirm stores it in settings[2] and resumes
          // play, while the right soft key closes without storing.
          if (newGameDifficulty == 0) {
            newGameDifficulty = 1;
          } else {
            newGameDifficulty = 0;
          }
          break;
        case -5:
        case -6:
        case 53:
          settings[2] = (byte) newGameDifficulty;
          saveProgress(0);
          boom = true;
          gameState = 3;
          pause_flag = false;
          newGameMenuOpen = false;
          newGamePending = true;
          break;
        case -7:
          newGameMenuOpen = false;
          break;
      }
    }

    private void handleListKey(int keyCode) {
      switch (keyCode) {
        case -2:
        case 56:
          helpIndex++;
          // helpIndex stays within 0-8.
          if (helpIndex > 8) {
            helpIndex = 8;
          }
          break;

        case -1:
        case 50:
          helpIndex--;
          if (helpIndex < 0) {
            helpIndex = 0;
          }
          break;

        case -7:
        case 53:
          helpIndex = 0;
          gameState = returnState;
          break;
      }
    }

    private void handleCursorKey(int keyCode) {
      switch (keyCode) {
        case -5:
        case -6:
        case 53:
          selectMenuItem();
          return;
        case -7:
          titleMenuOpen = false;
          return;
        case -2:
        case 56:
          // menuCursor wraps within 1-7: down from 7 goes to 1, up from 1 goes to 7.
          menuCursor++;
          if (menuCursor == 8) {
            menuCursor = 1;
          }
          break;
        case -1:
        case 50:
          menuCursor--;
          if (menuCursor == 0) {
            menuCursor = 7;
          }
          break;
      }
    }

    // Moves through the eight in-game menu entries, wrapping at both ends.
    private void handleMenuKey(int keyCode) {
        if (keyCode != -1 && keyCode != 50) {
            if (keyCode != -2 && keyCode != 56) {
                if (keyCode == 53 || keyCode == -6 || keyCode == -5) {
                    selectMenuItem();
                    return;
                }
                if (keyCode == -7) {
                    pause_flag = false;
                }
            } else {
                menuCursor++;
                if (menuCursor == 8) {
                    menuCursor = 0;
                    return;
                }
            }
        } else {
            menuCursor--;
            if (menuCursor == -1) {
                menuCursor = 7;
                return;
            }
        }
    }

    private void selectMenuItem() {
        if (menuCursor == 0) {
            pause_flag = false;
            pressedKey = 100;
            return;
        }
        if (menuCursor == 1) {
            beginReset();
            return;
        }
        if (menuCursor == 2) {
            loadDifficulty = 0;
            loadMenuOpen = true;
            return;
        }
        if (menuCursor == 3) {
            returnState = gameState;
            gameState = 6;
            return;
        }
        if (menuCursor == 4) {
            returnState = gameState;
            gameState = 8;
            return;
        }
        if (menuCursor == 5) {
            soundMenuOpen = true;
            return;
        }
        if (menuCursor == 6) {
            releaseBossImage((short) 3, false);
            releaseBossImage((short) 4, true);
            returnState = gameState;
            gameState = 7;
            return;
        }
        if (menuCursor == 7) {
            // Exits the application only in state 2 before titleResetPending is set. Otherwise
            // returnToMainMenu sets both, so choosing this entry again does not exit.
            if (gameState == 2 && !titleResetPending) {
                stopSound();
                midlet.destroyApp(false);
                midlet.notifyDestroyed();
                return;
            }
            returnToMainMenu();
        }
    }

    private void beginReset() {
        newGameDifficulty = 0;
        newGameMenuOpen = true;
        introTick = 0;
    }

    // Toggles between the two modes and stores the choice on confirm.
    private void handleModeKey(int keyCode) {
        if (keyCode != -1 && keyCode != -2 && keyCode != 50 && keyCode != 56) {
            if (keyCode != 53 && keyCode != -6 && keyCode != -5) {
                if (keyCode == -7) {
                    loadMenuOpen = false;
                }
                return;
            }
            settings[2] = (byte) loadDifficulty;
            saveProgress(0);
            loadMenuOpen = false;
            stageMenuOpen = true;
            stageCursor = 0;
            return;
        }
        if (loadDifficulty == 0) {
            loadDifficulty = 1;
            return;
        }
        loadDifficulty = 0;
    }

    private void handleSelectKey(int keyCode) {
        byte lastIndex;
        if (settings[2] == 0) {
            lastIndex = settings[0];
        } else {
            lastIndex = settings[3];
        }
        if (keyCode != -1 && keyCode != 50) {
            if (keyCode != -2 && keyCode != 56) {
                if (keyCode == 53 || keyCode == -6 || keyCode == -5) {
                    if (stageCursor > 0) {
                        gameState = 3;
                        loadLevelPending = true;
                        pause_flag = false;
                    }
                    stageMenuOpen = false;
                    return;
                }
                if (keyCode == -7) {
                    stageMenuOpen = false;
                }
            } else {
                stageCursor++;
                if (stageCursor == lastIndex + 1) {
                    stageCursor = 0;
                    return;
                }
            }
        } else {
            stageCursor--;
            if (stageCursor == -1) {
                stageCursor = lastIndex;
                return;
            }
        }
    }

    private void handleSoundKey(int keyCode) {
        if (keyCode != 53 && keyCode != -6 && keyCode != -5) {
            if (keyCode == -7) {
                soundMenuOpen = false;
                saveProgress(0);
            }
            return;
        }
        settings[1] = (byte) (1 - settings[1]);
        // In state 2 the change is heard at once; elsewhere only currentSound changes, with -1
        // while sound is off and resumeSound restored when it is turned back on.
        if (gameState == 2) {
            if (settings[1] == 1) {
                playSound(0);
                return;
            }
            stopSound();
            return;
        }
        if (settings[1] == 1) {
            currentSound = resumeSound;
            return;
        }
        currentSound = -1;
    }

    public final void returnToMainMenu() {
        titleResetPending = true;
        gameState = 2;
    }

    @Override
    protected final void keyRepeated(int keyCode) {
    }

    @Override
    protected final void keyReleased(int keyCode) {
        switch (keyCode) {
            case -5:
            case 53:
                // Counted before chargeLevel is reset to 0 below.
                if (chargeLevel == 12) {
                    chargeShotsUsed++;
                }
                chargeKeyHeld = false;
                playerMoving = false;
                chargeReleasePending = true;
                chargeLevel = 0;
                break;
            case -4:
            case 54:
                rightHeld = false;
                break;
            case -3:
            case 52:
                leftHeld = false;
                break;
            case -2:
            case 56:
                downHeld = false;
                break;
            case -1:
            case 50:
                upHeld = false;
                break;
            case 49:
                nextItemHeld = false;
                break;
            case 51:
                useItemHeld = false;
                break;
        }
        if (gameState == 4 && keyCode == -6 && !pause_flag) {
            delay(50);
        }
        pressedKey = 16;
    }

    private void paintSlogan(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, 128, 128);

        // The image shows only while splashProgress is 110..297. At 298 it jumps to 300 and the
        // frame ends after the white fill, without text or bar.
        if (splashProgress >= 110 && splashProgress <= 298) {
            if (splashProgress == 298) {
                splashProgress += 2;
                return;
            }
            g.translate(0, 0);
            g.setClip(0, 0, 128, 128);
            g.drawImage(hudImages[0], 6, 24, Graphics.LEFT | Graphics.TOP);
        }

        g.setColor(0xff0000);
        g.setFont(smallFont);
        g.drawString("\u79fb\u52a8\u4e92\u8fde   \u65e0\u9650\u53ef\u80fd", 64, 98, Graphics.HCENTER | Graphics.TOP);

        // White bar that uncovers the slogan as splashProgress grows
        g.setColor(0xffffff);
        // Covers x from splashProgress to the right edge; at 64 the left half of the slogan shows,
        // and from 128 up the width is zero or negative, so nothing is covered.
        g.fillRect(splashProgress, 98, 128 - splashProgress, 15);
    }
}
