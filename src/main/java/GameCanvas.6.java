import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Full-screen 128 by 128 game canvas. paint draws according to screenState. Progress lives in the
 * record store "dragon1": record 1 holds the flags, record 2 the score table, and records 3 to 8
 * one 40-byte state each for levels 2 to 7.
 */
public final class GameCanvas extends FullCanvas implements Runnable {

    public static int frameCount = 0;

    public boolean paused = false;
    public boolean ready = false;
    public static int coins = 0;

    public int frameTick = 0;
    protected byte[] dataBuffer = null;
    public final short[] moveDataSizes = {(short)0x008B, (short)0x0091, (short)0x00BA};
    static final short[] fireDelays = {(short)0x0917, (short)0x0CA2, (short)0x0AF5};
    protected byte phase = 0;
	protected short[] enemyTypes = null;
    public final int[] hpMaxes = {0x03C0, 0x0488, 0x04AB};
    public final int[] phaseRestartTicks = {0x02BC, 0x0410, 0x03EA};
    public final int[] heights = {0x0034, 0x0037, 0x0056};
    public final int[] phaseEndTicksB = {0x071C, 0x08C0, 0x092E};
    public final int[] costs = {0x0651, 0x0834, 0x0834};
    public final int[] widths = {0x0077, 0x0085, 0x00AF};
    public String message = null;
    public String caption = null;
    public boolean muted = false;
    public boolean inMenu = false;
    public boolean finished = false;
    public int screenState;
    public int cameraX;
    public int[] itemSlots;
    public int delay;
    public boolean bossActive;
    public int timer;
    public int bombs;
    public boolean autoCollect;
    public boolean bossActive2;
    public boolean key3Held;
    public boolean jumpHeld;
    public boolean attackHeld;
    public boolean moveRight;
    public boolean downHeld;
    public int ammoCount;
    public boolean formationBlocked;
    public boolean bossActive3 = false;
    public int blinkCounter;
    public boolean deathPending;
    public int deathTimer;
    public int difficulty = 1;
    public int nextLevel = 1;
    public boolean levelOver;
    public boolean exitGame;
    public boolean flash;
    public boolean dead;
    public int comboLevel;
    public int hudAlpha;
    public boolean isHard = false;
    public Sprite player = null;
    public boolean transitioning;
    public boolean hitFlash2;
    public boolean fromMenu;
    public Sprite[] particles = null;
    public int elapsedTicks;
    public boolean hudVisible;
    public int comboTimer;
    public boolean comboActive;
    /**
     * Record 1 of the store. flags[0] and flags[3] count unlocked stages (1 to 3). flags[2] == 0
     * picks which of the two the stage menu uses, and flags[1] == 1 selects the sound-on menu. A
     * new store starts at {1, 1, 0, 1}.
     */
    public byte[] flags = new byte[4];
    public int lifeCount;
    private boolean inTransition = false;
    protected final Font font = Font.getFont(0, 0, 8);
    protected final Font normalFont = Font.getFont(0, 0, 0);
    /**
     * Depends on font being set up first, since fields initialise in declaration order, so this
     * line must stay below font. With a 12-pixel font it is 115, which leaves a 13-pixel bar at
     * the bottom.
     */
    int baselineY = 128 - font.getHeight() - 1;
    private Midlet midlet = null;
    protected RecordStore recordStore;
	protected int saveX, saveY, saveW, saveH, cursorSlot, stateA, stateB, stateC, stateD, stateE;
    /**
     * Despite its name, this holds the five high scores in descending order, stored as record 2 at
     * 4 bytes each.
     */
    public int[] cooldowns = new int[5];
    protected static final String[] menuTexts = {"继续","执行","读取","说明","高分榜","选项","关于","退出"};
    protected static final String[] difficultyNames = {"简单模式", "困难模式"};
    protected static final String[] stageMenuTexts = {"菜单","第4关","第5关","第6关"};
	protected static final String[] soundOnMenu = {"菜单","声音  开"};
	protected static final String[] soundOffMenu = {"菜单","声音  关"};
    private int helpPage;

    /**
     * Level 0 or 1 loads flags and scores; level 2 and up loads that level's record into player,
     * item slots and counters. On a first run only the records are created, whatever level is.
     */
    private void loadProgress(int level) {
        System.gc();
        sleep(20);
        try {
        	recordStore = RecordStore.openRecordStore("dragon1", true);
            byte[] saveData = new byte[0x28];
            byte[] emptyData = new byte[0x14];
            // Fewer than two records counts as a first run. Records are then added in this order:
            // flags as id 1, the score table as id 2, and six 40-byte level records as ids 3 to 8.
            // Later reads rely on those ids.
            if (recordStore.getNumRecords() < 2) {
                flags[0] = 1;
                flags[1] = 1;
                flags[2] = 0;
                flags[3] = 1;
                for (int idx = saveData.length - 1; idx >= 0; idx--) {
                    saveData[idx] = 0;
                }
                recordStore.addRecord(flags, 0, flags.length);
                recordStore.addRecord(emptyData, 0, emptyData.length);
                recordStore.addRecord(saveData, 0, saveData.length);
                recordStore.addRecord(saveData, 0, saveData.length);
                recordStore.addRecord(saveData, 0, saveData.length);
                recordStore.addRecord(saveData, 0, saveData.length);
                recordStore.addRecord(saveData, 0, saveData.length);
                recordStore.addRecord(saveData, 0, saveData.length);
                //初始状态
                writeInt(saveData, 0, 0x00000006);
                writeInt(saveData, 4, 0x00000000);
                writeInt(saveData, 8, 0x00000003);
                writeInt(saveData, 0xC, 0x00000004);
                writeInt(saveData, 0x10, 0x00000005);
                writeInt(saveData, 0x14, 0x00000000);
                writeInt(saveData, 0x18, 0x00000000);
                writeInt(saveData, 0x1C, 0x00000003);
                writeInt(saveData, 0x20, 0x00000000);
                writeInt(saveData, 0x24, 0x00000013);
                // The same start state goes to records 3 and 6, the records loaded for levels 2
                // and 5: 6 lives, score 0, item slots 3, 4, 5, 0, 0, 3 ammo, combo 0 and energy
                // 19.
                recordStore.setRecord(3, saveData, 0, saveData.length);
                recordStore.setRecord(6, saveData, 0, saveData.length);
            } else if (level < 2) {
            	// Levels 0 and 1 load only the unlock flags and the score table, not player state.
            	flags = recordStore.getRecord(1);
            	byte[] record = recordStore.getRecord(2);
                for (int idx = 0; idx < 5; idx++) {
                    cooldowns[idx] = readInt(record, 4 * idx);
                }
            } else {
                byte[] progressData = recordStore.getRecord(level + 1);
                player.lives = readInt(progressData, 0);
                player.score = readInt(progressData, 4);
                itemSlots[0] = readInt(progressData, 8);
                itemSlots[1] = readInt(progressData, 0xC);
                itemSlots[2] = readInt(progressData, 0x10);
                itemSlots[3] = readInt(progressData, 0x14);
                itemSlots[4] = readInt(progressData, 0x18);
                ammoCount = readInt(progressData, 0x1C);
                comboLevel = readInt(progressData, 0x20);
                player.energy = readInt(progressData, 0x24);
                // The stored score is read and then dropped, so a loaded level always starts at
                // score 0.
                player.score = 0;
            }
            recordStore.closeRecordStore();
        }
        catch (RecordStoreException e) {
        }
    }

    /**
     * Level 0 saves the flags and level 1 the score table. Other levels may raise an unlock count
     * and then store the current player state for that level.
     */
    private void saveProgress(int level) {
        if (level < 2) {
            try {
            	recordStore = RecordStore.openRecordStore("dragon1", true);
                if (level == 0) {
                    recordStore.setRecord(1, flags, 0, flags.length);
                } else {
                	byte[] saveData = new byte[0x14];
                    for (int idx = 0; idx < 5; idx++) {
                        writeInt(saveData, 4 * idx, cooldowns[idx]);
                    }
                    recordStore.setRecord(2, saveData, 0, saveData.length);
                }
                recordStore.closeRecordStore();
            }
            catch (RecordStoreException e) {
            }
            return;
        } else if (level < 5) {
            // Raises the unlock count by at most one per save and never above 3, which matches the
            // four entries of stageMenuTexts shown as count + 1. Example: saving level 3 with
            // flags[0] at 1 makes it 2, and saving level 3 again leaves it at 2.
            if (flags[0] < level - 1 && (flags[0]) < 3) {
                flags[0] = (byte)(flags[0] + 1);
                try {
                	recordStore = RecordStore.openRecordStore("dragon1", true);
                    recordStore.setRecord(1, flags, 0, flags.length);
                    recordStore.closeRecordStore();
                }
                catch (RecordStoreException e) {
                }
            }
        } else if (flags[3] < level - 4 && (flags[3]) < 3) {
            // Same rule for levels 5 and up, using flags[3] and level - 4.
            flags[3] = (byte)(flags[3] + 1);
            try {
            	recordStore = RecordStore.openRecordStore("dragon1", true);
                recordStore.setRecord(1, flags, 0, flags.length);
                recordStore.closeRecordStore();
            }
            catch (RecordStoreException e) {
            }
        }
        saveX = player.lives;
        saveY = player.score;
        saveW = itemSlots[0];
        saveH = itemSlots[1];
        cursorSlot = itemSlots[2];
        stateA = itemSlots[3];
        stateB = itemSlots[4];
        stateC = ammoCount;
        stateD = comboLevel;
        stateE = player.energy;
        try {
            recordStore = RecordStore.openRecordStore("dragon1", true);
            // Layout must match the offsets read in loadProgress: ten big-endian ints holding
            // lives, score, five item slots, ammoCount, comboLevel and energy. Level n goes to
            // record n + 1, so levels 2 to 7 use records 3 to 8.
            byte[] progressData = new byte[40];
            writeInt(progressData, 0, saveX);
            writeInt(progressData, 4, saveY);
            writeInt(progressData, 8, saveW);
            writeInt(progressData, 12, saveH);
            writeInt(progressData, 16, cursorSlot);
            writeInt(progressData, 20, stateA);
            writeInt(progressData, 24, stateB);
            writeInt(progressData, 28, stateC);
            writeInt(progressData, 32, stateD);
            writeInt(progressData, 36, stateE);
            recordStore.setRecord(level + 1, progressData, 0, progressData.length);
            recordStore.closeRecordStore();
        }
        catch (RecordStoreException e) {
        }
    }

    // Inserts the player's score into the sorted table of the five best scores
    private void updateScoreTable() {
        for (int idx = 0; idx < 5; idx++) {
            // The first strictly lower entry is replaced, so a tie goes below the existing score.
            // Example: {50,40,30,20,10} with score 35 becomes {50,40,35,30,20}, and the lowest
            // entry drops off. A score no higher than the fifth leaves the table unchanged. The
            // table reaches storage only through saveProgress(1).
            if (cooldowns[idx] < player.score) {
                if (4 != idx) {
                    int[] temp = new int[4 - idx];
                    System.arraycopy(cooldowns, idx, temp, 0, temp.length);
                    System.arraycopy(temp, 0, cooldowns, idx + 1, temp.length);
                }
                cooldowns[idx] = player.score;
                return;
            }
        }
    }

    // Big-endian 32-bit read
    private static int readInt(byte[] buffer, int offset) {
        // offset to offset + 3 must lie inside buffer. The sign is kept: bytes FF FF FF FE read as
        // -2.
        return (buffer[0 + offset] & 255) << 24 | (buffer[1 + offset] & 255) << 16 | (buffer[2 + offset] & 255) << 8 | (buffer[3 + offset] & 255) << 0;
    }

    // Big-endian 32-bit write
    private static void writeInt(byte[] buffer, int offset, int value) {
        buffer[0 + offset] = (byte)(value >> 24 & 255);
        buffer[1 + offset] = (byte)(value >> 16 & 255);
        buffer[2 + offset] = (byte)(value >> 8 & 255);
        buffer[3 + offset] = (byte)(value >> 0 & 255);
    }

    protected final void paint(Graphics graphics) {
        // While paused, only the overlay is drawn and syncState is not called.
        if (paused) {
            midlet.overlay.draw(graphics);
            return;
        }
        syncState();
        // Every screen assumes a 128 by 128 display. The clip is reset because helpers leave
        // narrower clips behind.
        graphics.setClip(0, 0, 128, 128);
        // A screenState with no case here draws nothing.
        switch (screenState) {
            case 3:
                // Only a black screen while muted is set outside a transition.
                if (muted && !inTransition) {
                    clearScreen(graphics);
                } else if (!levelOver) {
                    if (!deathPending && !inTransition) {
                    	
                        drawBackground(graphics);
                        paintSprites(graphics);
                        updateParticles(graphics);
                        if (!player.inactive) {
                            if (dead) {
                                drawSwing(graphics);
                            }
                            if (formationBlocked) {
                                drawPowerGauge(graphics);
                            }
                            if (hitFlash2) {
                                drawCharges(graphics);
                            }
                            if (bossActive3) {
                                drawBoss(graphics);
                            }
                        }
                        updateEffects();
                        drawStatusBar(graphics);
                        drawShots(graphics);
                        // 如果困难模式了取消绘制
                        if (!isHard) {
                            drawPlayer(graphics);
                            if (transitioning) {
                                drawPhaseEffect(graphics);
                            }
                            if (blinkCounter < 25) {
                                drawTimerOverlay(graphics);
                            }
                        }
                        drawExplosions(graphics);
                        drawPickups(graphics);
                        drawEnemyShots(graphics);
                        drawEnemies(graphics);
                        drawProjectiles(graphics);
                        drawIndicators(graphics);
                        if (isHard) {
                        	drawStoryPanel(graphics);
                        }
                    } else if (inTransition) {
                        drawLoadingText(graphics);
                    } else {
                        drawSkipFrame(graphics);
                        drawTimerPanel(graphics);
                    }
                } else {
                	//used to be 执行  ->>重新开始
                    menuTexts[1] = "重新开始";
                    drawMenuList(graphics, menuTexts, difficulty, 0, menuTexts.length, 0x00CEFFFF, 0x00404040, 0x00000000, 0x00FFFFFF, 0x00000000, 0x008080FF, -1);
                    drawMenuOverlays(graphics);
                    drawBottomBar(graphics);
                }
                // The shop hint shows only during play, not on the level-over menu, after a death
                // or during a transition.
                if (!levelOver && !deathPending && !inTransition) {
                    graphics.setFont(font);
                    graphics.setColor(0x00FFFFFF);
                    // Anchor 0x28 is RIGHT | BOTTOM, so the text ends at x 126.
                    graphics.drawString("*键买武器", 126, 88, 0x28);
                    graphics.drawString(new StringBuffer().append("可用").append(coins).append("次").toString(), 126, 108, 0x28);
                }
                break;
            case 1:
                drawLoadingScreen(graphics);
                break;
            case 2:
                if (inTransition) {
                    drawLoadingText(graphics);
                    return;
                } else {
                    drawBackground(graphics);
                    paintSprites(graphics);
                    drawStatusBar(graphics);
                    drawMenuButtons(graphics);
                    if (fromMenu) {
                        // Starts at index 1, so the first entry is never offered here.
                        drawMenuList(graphics, menuTexts, difficulty, 1, menuTexts.length - 1, 0x00CEFFFF, 0x00404040, 0x00000000, 0x00FFFFFF, 0x00000000, 0x008080FF, -1);
                        drawMenuOverlays(graphics);
                    }
                    drawBottomBar(graphics);
                }

                break;
            case 4:
                if (inTransition) {
                    drawLoadingText(graphics);
                    return;
                } else {
                    drawFrameBorder(graphics);
                    drawHud(graphics, lifeCount);
                    if (levelOver) {
                        drawMenuList(graphics, menuTexts, difficulty, 0, menuTexts.length, 0x00CEFFFF, 0x00404040, 0x00000000, 0x00FFFFFF, 0x00000000, 0x008080FF, -1);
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
        graphics.setFont(normalFont);
        graphics.setColor(0x00FF0000);
        graphics.drawString("高分榜", 64, 7, 17);
        graphics.setFont(font);
        graphics.setColor(0x00FFFFFF);
        for (int idx = 0; idx < 5; idx++) {
            graphics.drawString(new StringBuffer().append(String.valueOf(idx + 1)).append(".").toString(), 16, 30 + idx * 15, 0);
            graphics.drawString(new StringBuffer().append(cooldowns[idx]).append(" ").append("分").toString(), 32, 30 + idx * 15, 0);
        }
    }

    private void drawAbout(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 128);
        graphics.setFont(normalFont);
        graphics.setColor(0x00FF0000);
        graphics.drawString("关于", 64, 4, 17);
        graphics.setFont(font);
        drawShadowedText(graphics, "公司名称", 64, 20 + (font.getHeight() + 1) * 0, 0, 0x00FFFFFF, 17, font);
        drawShadowedText(graphics, "示例软件", 64, 20 + (font.getHeight() + 1) * 1, 0, 0x00FFFFFF, 17, font);
        drawShadowedText(graphics, "客服", 64, 20 + (font.getHeight() + 1) * 2, 0, 0x00FFFFFF, 17, font);
        drawShadowedText(graphics, "000-00000000", 64, 20 + (font.getHeight() + 1) * 3, 0, 0x00FFFFFF, 17, font);
        drawShadowedText(graphics, "service@games.example", 64, 20 + (font.getHeight() + 1) * 4, 0, 0x00FFFFFF, 17, font);
        drawShadowedText(graphics, "www.games.example", 64, 20 + (font.getHeight() + 1) * 5, 0, 0x00FFFFFF, 17, font);
    }

    /**
     * Draws text in shadowColor at the eight surrounding offsets and then in textColor on top,
     * giving a one-pixel outline. Leaves the clip at full screen and the font set to font,
     * whatever textFont was.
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
        graphics.setFont(font);
    }

    private void drawBottomBar(Graphics graphics) {
        graphics.setClip(0, 0, 128, 128);
        graphics.setColor(0x00499090);
        graphics.fillRect(0, baselineY, 128, 128 - baselineY);
        graphics.setColor(0);
        graphics.setFont(font);
        if (message != null) {
            // Anchor 36 is LEFT | BOTTOM and 0x28 is RIGHT | BOTTOM, placing message and caption
            // in the two bottom corners.
            graphics.drawString(message, 2, 126, 36);
        }
        if (caption != null) {
            graphics.drawString(caption, 122, 126, 0x28);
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
        	// Each '&' ends a line; once none are left, the rest of the string is drawn. A
        	// trailing '&' gives one more empty line.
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
        graphics.setFont(font);
        drawWrappedText(graphics, 6, 8, 17, helpTexts[helpPage]);
        graphics.setColor(4868709);
        graphics.fillRect(124, 0, 10, baselineY);
        graphics.setColor(0xff);
        // The thumb is one eighth of the strip, so pages 0 to 7 fit. Example: baselineY 115 gives
        // a 14-pixel thumb, placed at y 42 on page 3.
        graphics.fillRect(124, baselineY / 8 * helpPage, 10, baselineY / 8);
    }

    private void drawMenuOverlays(Graphics graphics) {
        if (hudVisible) {
            drawMenuList(graphics, difficultyNames, elapsedTicks, 0, 2, 0x00CEFFFF, 0x00404040, 0x00000000, 0x00FFFFFF, 0x00000000, 0x008080FF, -1);
        }
        if (comboActive) {
            drawMenuList(graphics, difficultyNames, comboTimer, 0, 2, 0x00CEFFFF, 0x00404040, 0x00000000, 0x00FFFFFF, 0x00000000, 0x008080FF, -1);
        }
        if (exitGame) {
            // Shows "菜单" plus one row per unlocked stage; counts of up to 3 keep this within the
            // four entries.
            drawMenuList(graphics, stageMenuTexts, nextLevel, 0, flags[2] == 0 ? flags[0] + 1 : flags[3] + 1, 0x00CEFFFF, 0x00404040, 0x00000000, 0x00FFFFFF, 0x00000000, 0x008080FF, -1);
        }
        if (flash) {
            drawMenuList(graphics, flags[1] == 1 ? soundOnMenu : soundOffMenu, 1, 0, 2, 0x00CEFFFF, 0x00404040, 0x00000000, 0x00FFFFFF, 0x00000000, 0x008080FF, -1);
        }
    }

    /**
     * Draws a menu panel whose bottom edge sits on baselineY and which grows upward, 7 pixels
     * taller than its rows. selectedIndex must be below startIndex + itemCount, and menuItems must
     * hold that many entries. A textColor of -1 skips redrawing the selected entry; any other
     * value redraws it in outerColor.
     */
    private void drawMenuList(Graphics graphics, String[] menuItems, int selectedIndex, int startIndex, int itemCount, int outerColor, int innerColor, int shadowColor, int highlightColor, int lineColor, int fillColor, int textColor) {
        int menuHeight = itemCount * font.getHeight() + 7;
        if (selectedIndex < startIndex) {
            selectedIndex = startIndex;
        }
        if (menuHeight > baselineY) {
            itemCount = (baselineY - 7) / font.getHeight();
            menuHeight = itemCount * font.getHeight() + 7;
            // When the list is cut down to fit, the window scrolls so the selected entry is the
            // last visible row. Example: if 9 rows fit and selectedIndex is 11 with startIndex 0,
            // rows 3 to 11 are shown.
            if (selectedIndex - startIndex >= itemCount) {
                startIndex = selectedIndex - itemCount + 1;
            }
        }
        drawMenuPanel(graphics, baselineY, menuHeight, outerColor, innerColor, shadowColor, highlightColor);
        graphics.setColor(fillColor);
        graphics.fillRect(3, baselineY - menuHeight + 3 + font.getHeight() * (selectedIndex - startIndex), 121, font.getHeight());
        graphics.setFont(font);
        graphics.setColor(lineColor);
        int lineY = baselineY - menuHeight + 3;
        for (int idx = startIndex; idx < startIndex + itemCount; idx++) {
            graphics.drawString(menuItems[idx], 10, lineY, 0x14);
            lineY += font.getHeight();
        }
        if (textColor != -1) {
            graphics.setColor(outerColor);
            graphics.drawString(menuItems[selectedIndex], 10, baselineY - menuHeight + 3 + font.getHeight() * (selectedIndex - startIndex), 0x14);
        }
    }

    /**
     * Each layer covers part of the one before. colorC leaves a one-pixel rim around the colorD
     * interior, and colorB, offset two pixels right and down, shows beyond its right and bottom
     * edges, all on a colorA backdrop.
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

    private void drawTimerPanel(Graphics graphics) {
        graphics.setColor(0x00FFFFFF);
        graphics.setFont(font);
        graphics.setClip(10, 18, 118, 86);
        // The title is drawn only while hudAlpha is 0; the clip keeps it inside the bordered
        // frame.
        if (hudAlpha == 0) {
            drawStoryTitle(graphics);
        }
    }

    // Fades the title in and out over the tick counter
    private void drawStoryTitle(Graphics graphics) {
        graphics.setFont(normalFont);
        // Steps of ten ticks: black until 10, brightening to white at 40, held until 120, then
        // fading back to black from 150 on. The fade relies on the black screen drawn beneath it.
        if (deathTimer < 10) {
            graphics.setColor(0);
        } else if (deathTimer < 20) {
            graphics.setColor(0x00444444);
        } else if (deathTimer < 30) {
            graphics.setColor(0x00888888);
        } else if (deathTimer < 0x28) {
            graphics.setColor(0x00CCCCCC);
        } else if (deathTimer < 120) {
            graphics.setColor(0x00FFFFFF);
        } else if (deathTimer < 130) {
            graphics.setColor(0x00CCCCCC);
        } else if (deathTimer < 140) {
            graphics.setColor(0x00888888);
        } else if (deathTimer < 150) {
            graphics.setColor(0x00444444);
        } else {
            graphics.setColor(0);
        }
        graphics.drawString("故事 2", 64, 64, 17);
    }

    private static void drawFrameBorder(Graphics graphics) {
        graphics.setColor(0);
        graphics.setClip(0, 0, 128, 128);
        graphics.fillRect(0, 0, 128, 128);
        graphics.setColor(0x00FFFFFF);
        graphics.setClip(3, 3, 124, 124);
        graphics.drawLine(3, 3, 124, 3);
        graphics.drawLine(3, 3, 3, 114);
        // The bottom lines stop at 114 and 112, leaving room for the bottom bar; drawSkipFrame
        // draws the same border down to 124.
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
        // Blinks the prompt, shown for four ticks and hidden for four. The clip is reset so the
        // border clip does not cut the prompt.
        if (deathTimer / 4 % 2 == 0) {
            graphics.setClip(0, 0, 128, 128);
            graphics.setFont(font);
            // The x position allows four font heights for the text width.
            graphics.drawString("跳过: #", 128 - font.getHeight() * 4, 128 - font.getHeight() - 6, 0);
        }
    }
}
