import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {
    public static int counter = 0;
    public boolean paused = false;
    public boolean ready = false;
    public static int tick = 0;
    public int counter2 = 0;
    protected byte[] dataBuffer = null;
    protected byte phase = 0;
    public final int[] heights = {52, 55, 86};
    public final int[] phaseEndTicksB = {1820, 2240, 2350};
    public final int[] costs = {1617, 2100, 2100};
    public final int[] widths = {119, 133, 175};
    public String message = null;
    public String caption = null;
    public boolean fireHeld = false;
    public boolean inMenu = false;
    public boolean paintRequested = false;
    public int menuIndex = 0;
    public int cursorX2 = 0;
    public int animFrame = 0;
    public int[] itemSlots;
    public int lastKey;
    public boolean bossActive = false;
    public int timer = 0;
    public int bombs = 0;
    public boolean autoCollect = false;
    public boolean bossActive2 = false;
    public boolean key3Held = false;
    public boolean jumpHeld = false;
    public boolean attackHeld = false;
    public boolean moveRight = false;
    public boolean downHeld = false;
    public int ammoCount = 0;
    public boolean formationBlocked = false;
    public boolean bossActive3 = false;
    public int mode;
    public int blinkCounter = 0;
    public int exitTimer;
    public boolean deathPending = false;
    public boolean isDead = false;
    public boolean hasWeapon = false;
    public int deathTimer = 0;
    public int difficulty = 1;
    public boolean levelOver;
    public boolean exitGame = false;
    public boolean flash = false;
    public int fireHoldTicks = 0;
    public boolean jumpReady = false;
    public boolean bonusActive = false;
    public boolean dead = false;
    public int activeBulletIndex;
    public int[] bulletSlots;
    public int[] bulletSlotsB;
    public int bulletCount;
    public int frameIndex = 0;
    public int cameraX;
    public int coins = 0;
    public int bossTimer = 0;
    public boolean hitFlash = false;
    public boolean bouncing = false;
    public boolean isHard = false;
    public Sprite player = null;
    public Sprite[] sprites = null;
    public Sprite[] bullets = null;
    public Sprite[] enemies = null;
    public Sprite[] effects = null;
    public boolean bossPhase = false;
    public boolean blinking = false;
    public int dirX;
    public int dirY;
    public int anchorIndex;
    public int maxBonus;
    public int bonusScore;
    public boolean bossSpawned = false;
    public boolean altSpawnLocked = false;
    public int bossIndex;
    public boolean hitFlash2 = false;
    public boolean fromMenu = false;
    public int menuKey;
    public boolean backPressed = false;
    public Sprite[] particles = null;
    public int elapsedTicks;
    public boolean hudVisible = false;
    public boolean comboActive = false;
    public byte[] flags = new byte[4];
    public int lifeCount;
    protected short[] imageIndexes = {12, 9, 17};
    /**
     * Slots 0-48 hold fixed images. Stage images start at 49, sized for the largest stage set
     * (imageIndexes[2] = 17).
     */
    protected Image[] gameImages = new Image[49 + imageIndexes[2]];
    protected Image[] altSprites = new Image[10];
    protected final Font normalFont = Font.getFont(0, 0, 0);
    private Midlet midlet = null;
    private int pendingAction;
    private int barOffset;
    /**
     * Subtracted from every HUD bar x position, which shifts the bars left by 15 px.
     */
    private static int frameDelay = 15;
    int idleTicks = 0;
    int gaugeFill;
    int retryCount = 0;

    private void drawLinkedSpan(Graphics graphics) {
      // Tiles every 6 px between the two linked sprites, 24 px in from each. frame/4%2 swaps
      // images 64 and 65 every 4 frames, with 62/63 as end caps. partnerIndex must be a valid
      // sprites index.
      anchorIndex = sprites[bulletCount].posX + 24;
      while (anchorIndex < sprites[sprites[bulletCount].partnerIndex].posX - 24) {
        graphics.drawImage(gameImages[64 + sprites[bulletCount].frame / 4 % 2], anchorIndex,
            sprites[bulletCount].posY - 3, 0);
        anchorIndex += 6;
      }
      graphics.drawImage(gameImages[62 + sprites[bulletCount].frame / 4 % 2],
          sprites[bulletCount].posX + 12, sprites[bulletCount].posY - 3, 0);
      drawFlippedImage(62 + sprites[bulletCount].frame / 4 % 2,
          sprites[sprites[bulletCount].partnerIndex].posX - 18,
          sprites[bulletCount].posY);
    }

    private void drawSpanToRightEdge(Graphics graphics) {
      anchorIndex = sprites[bulletCount].posX + 24;
      // Runs to x=130, past the 128 px screen edge, so the last tile reaches the border.
      while (anchorIndex < 130) {
        graphics.drawImage(gameImages[64 + sprites[bulletCount].frame / 4 % 2], anchorIndex,
            sprites[bulletCount].posY - 3, 0);
        anchorIndex += 6;
      }
      graphics.drawImage(gameImages[62 + sprites[bulletCount].frame / 4 % 2],
          sprites[bulletCount].posX + 12, sprites[bulletCount].posY - 3, 0);
    }

    private void drawSpanFromLeftEdge(Graphics graphics) {
      anchorIndex = 0;
      while (anchorIndex < sprites[bulletCount].posX - 24) {
        graphics.drawImage(gameImages[64 + sprites[bulletCount].frame / 4 % 2], anchorIndex,
            sprites[bulletCount].posY - 3, 0);
        anchorIndex += 4;
      }
      drawFlippedImage(62 + sprites[bulletCount].frame / 4 % 2, sprites[bulletCount].posX - 18,
          sprites[bulletCount].posY);
    }

    // Picks one of eight facing directions for the current sprite from the vector (dx, dy).
    private void faceDirection(int dx, int dy) {
      if (dx < 0) {
        dirX = -1;
        dx = 0 - dx;
      } else {
        dirX = 1;
      }
      if (dy < 0) {
        dirY = -1;
        dy = 0 - dy;
      } else {
        dirY = 1;
      }
      // Sectors by slope: dy/dx at least 2.5 gives 0, at least 0.4 gives 7, flatter gives 6. For
      // example, dx=1, dy=3 gives 0 (6 >= 5). A zero vector also gives 0.
      if (2 * dy >= 5 * dx) {
        sprites[bulletCount].direction = 0;
      } else if (5 * dy >= 2 * dx) {
        sprites[bulletCount].direction = 7;
      } else {
        sprites[bulletCount].direction = 6;
      }
      // Mirrors left: 0 stays 0, 7 becomes 1, 6 becomes 2.
      if (dirX == -1) {
        sprites[bulletCount].direction = (8 - sprites[bulletCount].direction) % 8;
      }
      // Mirrors up: 0 becomes 4, 7 becomes 5, 1 becomes 3, and 6 and 2 stay put. So (-1, -3) ends
      // at 4.
      if (dirY == -1) {
        sprites[bulletCount].direction = (8 - sprites[bulletCount].direction + 4) % 8;
      }
    }

    private void drawEnemies(Graphics graphics) {
      // bulletCount is a shared field, not a local. Every draw helper that loops on it overwrites
      // whatever a caller left there. Only slots 0-39 of the 41-slot pool are visited.
      for (bulletCount = 0; bulletCount < 40; bulletCount++) {
        if (enemies[bulletCount].active) {
          switch (enemies[bulletCount].type) {
            case 4:
            case 10:
              if (!enemies[bulletCount].triggered) {
                drawEnemySprite(46, enemies[bulletCount].direction);
              } else {
                // Painting advances the animation, so its speed follows the paint rate. At anim 4
                // and 8 two images overlap. At 12 the last image is drawn and the enemy is
                // switched off.
                enemies[bulletCount].anim++;
                if (0 <= enemies[bulletCount].anim && enemies[bulletCount].anim <= 4) {
                  graphics.drawImage(gameImages[25], enemies[bulletCount].posX,
                      enemies[bulletCount].posY, 3);
                }
                if (4 <= enemies[bulletCount].anim && enemies[bulletCount].anim <= 8) {
                  graphics.drawImage(gameImages[26], enemies[bulletCount].posX,
                      enemies[bulletCount].posY, 3);
                }
                if (8 <= enemies[bulletCount].anim && enemies[bulletCount].anim <= 12) {
                  graphics.drawImage(gameImages[27], enemies[bulletCount].posX,
                      enemies[bulletCount].posY, 3);
                }
                if (enemies[bulletCount].anim >= 12) {
                  enemies[bulletCount].active = false;
                }
              }
              break;
            case 9:
              // Stage images in altSprites are cleared by prepareStage, so this type draws only
              // while slot 6 is loaded.
              if (altSprites[6] != null) {
                drawEnemySprite(6, enemies[bulletCount].direction - 1);
              }
              break;
            case 0:
              graphics.drawImage(gameImages[42], enemies[bulletCount].posX,
                  enemies[bulletCount].posY, 3);
              break;
            case 2:
              graphics.drawImage(gameImages[43], enemies[bulletCount].posX,
                  enemies[bulletCount].posY, 3);
              break;
            case 6:
              if (enemies[bulletCount].subtype == 0 || (enemies[bulletCount].subtype == 1
                  && enemies[bulletCount].frame % 2 == 0)) {
                graphics.drawImage(gameImages[44], enemies[bulletCount].posX,
                    enemies[bulletCount].posY,
                    3);
              } else if (enemies[bulletCount].subtype == 2) {
                graphics.drawImage(gameImages[44], enemies[bulletCount].posX,
                    enemies[bulletCount].posY,
                    3);
              } else if (enemies[bulletCount].subtype == 3 || enemies[bulletCount].subtype == 6) {
                graphics.drawImage(gameImages[45], enemies[bulletCount].posX,
                    enemies[bulletCount].posY, 3);
              } else if (enemies[bulletCount].subtype == 4) {
                graphics.drawImage(altSprites[3], enemies[bulletCount].posX,
                    enemies[bulletCount].posY,
                    3);
              } else if (enemies[bulletCount].subtype == 5) {
                graphics.drawImage(altSprites[4], enemies[bulletCount].posX,
                    enemies[bulletCount].posY,
                    3);
              } else if (enemies[bulletCount].subtype == 7) {
                graphics.drawImage(gameImages[45], enemies[bulletCount].posX,
                    enemies[bulletCount].posY, 3);
              }
              break;
            case 8:
              // Frames 0-3 use image 58, 4-7 use 59, 8-11 use 60 and 12-15 use 58 again. At frame
              // 16 the slot is freed.
              if (enemies[bulletCount].frame <= 15) {
                graphics.drawImage(gameImages[58 + enemies[bulletCount].frame / 4 % 3],
                    enemies[bulletCount].posX, enemies[bulletCount].posY, 3);
                enemies[bulletCount].frame++;
              } else {
                enemies[bulletCount].active = false;
              }
              break;
          }
        }
      }
    }

    private void drawEffects(Graphics graphics) {
      for (bulletCount = 0; bulletCount < 5; bulletCount++) {
        if (effects[bulletCount].active) {
          // variant is 1-based: variant 1 draws image 28.
          graphics.drawImage(
              gameImages[28 + effects[bulletCount].variant - 1], effects[bulletCount].posX,
              effects[bulletCount].posY, 3);
        }
      }
    }

    private void drawScoreDigits(Graphics graphics) {
      // Right-aligned from x=116, 7 px per digit, with no leading zeros. For score 305: 5 at x=116
      // (srcX 28), 0 at 109 (srcX 63), 3 at 102 (srcX 14). Only the low 7 digits fit, and the
      // score is assumed non-negative.
      barOffset = player.score;
      int i = 116;
      for (bulletCount = 0; bulletCount < 7; bulletCount++) {
        if (barOffset == 0) {
          // A zero score still shows one "0" digit.
          if (bulletCount == 0) {
            drawClippedImage(graphics, i - 7 * bulletCount, 3, gameImages[35], 63, 0, 7, 6);
          }
          break;
        }
        if (barOffset % 10 != 0) {
          drawClippedImage(graphics, i - 7 * bulletCount, 3, gameImages[35],
              barOffset % 10 * 7 - 7, 0, 7, 6);
        } else {
          drawClippedImage(graphics, i - 7 * bulletCount, 3, gameImages[35], 63, 0, 7, 6);
        }
        barOffset /= 10;
      }
    }

    private void drawComboBox(Graphics graphics) {
      if (ammoCount != 0) {
        graphics.setColor(0xFFFFFF);
        // The frame surrounds slot number coins, at the same positions drawAmmoIcons uses. Slot 0
        // is at x=115.
        graphics.drawRect(128 - 13 * (coins + 1), 116, 12, 11);
      }
    }

    private void drawAmmoIcons(Graphics graphics) {
      // cameraX is reused as the loop variable, so its previous value is lost. Slot 0 is rightmost
      // (x=115) and slot 4 at x=63. Value 0 means empty, and value v uses image 27+v.
      for (cameraX = 0; cameraX < 5; cameraX++) {
        if (itemSlots[cameraX] != 0) {
          graphics
              .drawImage(gameImages[30 + itemSlots[cameraX] - 3], 128 - 13 * (cameraX + 1), 117,
                  0);
        }
      }
    }

    private void drawChargeBar(Graphics graphics) {
      if ((bossSpawned || altSpawnLocked) && !isHard) {
        drawChargeGauge(graphics);
      }
    }

    private void drawChargeGauge(Graphics graphics) {
      switch (mode) {
        case 1:
          // Multiply before divide keeps integer precision. For example, power 100 gives 100*2/7 =
          // 28 px.
          gaugeFill = bossSpawned ? sprites[bossIndex].power / 3
              : sprites[bossIndex].power * 2 / 7;
          break;
        case 2:
          gaugeFill = bossSpawned ? sprites[bossIndex].power / 5 : sprites[bossIndex].power / 6;
          break;
        case 3:
          gaugeFill = bossSpawned
              ? sprites[bossIndex].power * 12 / 37
              : (sprites[bossIndex].power + (sprites[bossIndex + 1].engaged
                  ? sprites[bossIndex + 1].power : 0)
                  + (sprites[bossIndex + 2].engaged
                  ? sprites[bossIndex + 2].power : 0)) * 6 / 50;
          break;
        default:
          gaugeFill = 0;
      }

      // flags[2] is the setting stored by handleSettingsKey. When it is set, the gauge shows two
      // thirds, so 60 becomes 40.
      if (flags[2] != 0) {
        gaugeFill = gaugeFill * 2 / 3;
      }

      // Cycles 0-7, so a low gauge flashes on 3 of every 8 paints.
      idleTicks = (idleTicks + 1) % 8;

      if (gaugeFill <= 20 && idleTicks >= 5) {
        graphics.setColor(0xFF6E70);
      } else {
        graphics.setColor(0x535970);
      }

      // The track is 90 px wide. The fill starts at x=23-frameDelay (8 with frameDelay 15) and the
      // dark remainder follows it.
      graphics.fillRect(23 + gaugeFill - frameDelay, 14, 90 - gaugeFill, 2);

      graphics.setColor(0xFFF000);
      graphics.fillRect(23 - frameDelay, 14, gaugeFill, 2);

      graphics.setColor(0xFFFFFF);
      graphics.drawRoundRect(22 - frameDelay, 13, 89, 3, 3, 3);
    }

    private void drawLifeMeter(Graphics graphics) {
      // The clamp writes back to player.power, so painting also enforces the 0-19 range. At 2 px
      // per point, full power fills the 38 px inside the 39 px frame.
      if (player.power > 19) {
        player.power = 19;
      }
      if (player.power < 0) {
        player.power = 0;
      }

      retryCount = (retryCount + 1) % 8;

      // Flashes only at power 4 or less while the player is active.
      if (player.power <= 4 && retryCount >= 5 && player.active) {
        graphics.setColor(0xFF6034);
        graphics.fillRect(23 + player.power * 2 - frameDelay, 5, 38 - player.power * 2, 2);
      } else {
        graphics.setColor(0x804834);
        graphics.fillRect(23 + player.power * 2 - frameDelay, 5, 38 - player.power * 2, 2);
      }

      graphics.setColor(0x06FF00);
      graphics.fillRect(23 - frameDelay, 5, player.power * 2, 2);

      graphics.setColor(0xFFFFFF);
      graphics.drawRoundRect(22 - frameDelay, 4, 39, 3, 3, 3);
    }

    private void drawEnergyBlocks(Graphics graphics) {
      if (!bonusActive) {
        for (int i = 0; i < 12; i++) {
          // Twelve 3 px cells. The first fireHoldTicks cells use the filled half of image 33 (srcX
          // 0) and the rest use the empty half (srcX 3).
          if (i < fireHoldTicks) {
            drawClippedImage(graphics, 20 + i * 3 - frameDelay, 120, gameImages[33], 0, 0, 3, 5);
          } else {
            drawClippedImage(graphics, 20 + i * 3 - frameDelay, 120, gameImages[33], 3, 0, 3, 5);
          }
        }
      } else {
        // menuKey doubles as the bonus blink counter: full cells on 4 of every 5 paints.
        // prepareStage resets it.
        menuKey = (menuKey + 1) % 5;
        if (menuKey < 4) {
          for (int i = 0; i < 12; i++) {
            drawClippedImage(graphics, 20 + i * 3 - frameDelay, 120, gameImages[34], 0, 0, 3, 5);
          }
        } else {
          for (int i = 0; i < 12; i++) {
            drawClippedImage(graphics, 20 + i * 3 - frameDelay, 120, gameImages[33], 3, 0, 3, 5);
          }
        }
      }
    }

    // Draws centered text with a one-pixel outline in shadowColor.
    private void drawShadowedText(Graphics graphics, String text, int mainColor,
        int shadowColor) {
      graphics.setFont(normalFont);

      // The four offset copies go first so the main text lands on top. Anchor 17 is HCENTER|TOP,
      // centred on x=64.
      graphics.setColor(shadowColor);
      graphics.drawString(text, 63, 64, 17);
      graphics.drawString(text, 65, 64, 17);
      graphics.drawString(text, 64, 65, 17);
      graphics.drawString(text, 64, 63, 17);

      graphics.setColor(mainColor);
      graphics.drawString(text, 64, 64, 17);
    }

    private void drawStartLabel(Graphics graphics) {
      drawShadowedText(graphics, "\u5f00\u59cb", 0xFCFCFC, 0xFE);
    }

    private void drawFailedLabel(Graphics graphics) {
      drawShadowedText(graphics, "\u95ef\u5173\u5931\u8d25", 0xFF2000, 0x793311);
      drawFailureDetail(graphics);
    }

    private void drawClearedLabel(Graphics graphics) {
      drawShadowedText(graphics, "\u95ef\u5173\u6210\u529f", 0xFCFCFC, 0xFE);
    }

    // Draws the w x h region at (srcX, srcY) of the image at (x, y).
    private static void drawClippedImage(Graphics graphics, int x, int y, Image image, int srcX,
        int srcY, int w,
        int h) {
      // Assumes a 128x128 screen. The clip is reset to the full screen afterwards, not restored,
      // so any clip a caller set is lost. The image is shifted by (srcX, srcY) so only the w x h
      // cell shows.
      graphics.setClip(x, y, w, h);
      graphics.drawImage(image, x - srcX, y - srcY, 0);
      graphics.setClip(0, 0, 128, 128);
    }

    private void initArrays() {
      player = new Sprite();
      // Each pool has one more element than the loops in prepareStage, drawEnemies and drawEffects
      // visit.
      bullets = new Sprite[26];
      sprites = new Sprite[25];
      enemies = new Sprite[41];
      effects = new Sprite[6];
      particles = new Sprite[16];
      itemSlots = new int[5];
      bulletSlots = new int[26];
      bulletSlotsB = new int[41];
      player.stepX = 1;
      player.stepY = 1;
      player.kind = 2;
      player.triggered = false;
      for (activeBulletIndex = 0; activeBulletIndex < 26; activeBulletIndex++) {
        bullets[activeBulletIndex] = new Sprite();
      }
      for (activeBulletIndex = 0; activeBulletIndex < 25; activeBulletIndex++) {
        sprites[activeBulletIndex] = new Sprite();
      }
      for (activeBulletIndex = 0; activeBulletIndex < 41; activeBulletIndex++) {
        enemies[activeBulletIndex] = new Sprite();
      }
      for (activeBulletIndex = 0; activeBulletIndex < 6; activeBulletIndex++) {
        effects[activeBulletIndex] = new Sprite();
      }
      for (activeBulletIndex = 0; activeBulletIndex < 16; activeBulletIndex++) {
        particles[activeBulletIndex] = new Sprite();
      }
      for (activeBulletIndex = 0; activeBulletIndex < 5; activeBulletIndex++) {
        itemSlots[activeBulletIndex] = 0;
      }
      mode = 0;
    }

    private void resetPlayer() {
      player.active = true;
      player.type = 6;
      // 19 is the ceiling drawLifeMeter clamps to.
      player.power = 19;
      player.triggered = false;
      player.score = 0;
      player.armed = false;
      // Starting items 3, 4 and 5 map to images 30-32 in drawAmmoIcons.
      itemSlots[0] = 3;
      itemSlots[1] = 4;
      itemSlots[2] = 5;
      for (activeBulletIndex = 3; activeBulletIndex < 5; activeBulletIndex++) {
        itemSlots[activeBulletIndex] = 0;
      }
      // prepareStage increments mode before loading, so the first stage after a reset is mode 1.
      mode = 0;
      coins = 0;
      ammoCount = 3;
      backPressed = false;
    }

    private void prepareStage() {
      counter2 = 0;
      mode++;
      System.gc();
      delay(20);
      loadStageData();
      blinkCounter = 0;
      player.posX = 64;
      player.posY = 110;
      frameIndex = 0;
      bossTimer = 0;
      // References are dropped and collected before loading, so old and new stage images are never
      // held together.
      for (int i = 1; i < 10; i++) {
        if (altSprites[i] != null) {
          altSprites[i] = null;
        }
      }
      for (int i = 49; i < 49 + imageIndexes[2]; i++) {
        if (gameImages[i] != null) {
          gameImages[i] = null;
        }
      }
      System.gc();
      delay(50);
      if (mode == 1) {
        // Mode 1 loads 12 images from offset 0, mode 2 loads 9 from offset 16 (12+4), and any
        // later mode loads 17 from the other file. All go into gameImages starting at 49.
        loadImages("Stages45.dat", gameImages, 49, imageIndexes[0], 0);
      } else if (mode == 2) {
        loadImages("Stages45.dat", gameImages, 49, imageIndexes[1], imageIndexes[0] + 4);
      } else {
        loadImages("Stage6.dat", gameImages, 49, imageIndexes[2], 0);
      }
      System.gc();
      delay(20);
      for (activeBulletIndex = 0; activeBulletIndex < 25; activeBulletIndex++) {
        bullets[activeBulletIndex].active = false;
      }
      for (activeBulletIndex = 0; activeBulletIndex < 24; activeBulletIndex++) {
        sprites[activeBulletIndex].active = false;
      }
      for (activeBulletIndex = 0; activeBulletIndex < 40; activeBulletIndex++) {
        enemies[activeBulletIndex].active = false;
      }
      for (activeBulletIndex = 0; activeBulletIndex < 5; activeBulletIndex++) {
        effects[activeBulletIndex].active = false;
      }
      for (activeBulletIndex = 0; activeBulletIndex < 15; activeBulletIndex++) {
        particles[activeBulletIndex].active = false;
      }
      formationBlocked = false;
      hitFlash2 = false;
      bossActive3 = false;
      bossSpawned = false;
      altSpawnLocked = false;
      jumpReady = false;
      dead = false;
      hitFlash = false;
      bouncing = false;
      isHard = false;
      bossPhase = false;
      blinking = false;
      bonusActive = false;
      menuKey = 0;
      paintRequested = false;
      fireHoldTicks = 0;
      deathPending = false;
      isDead = false;
      hasWeapon = false;
      deathTimer = 0;
      levelOver = false;
      exitGame = false;
      maxBonus = 0;
      bonusScore = 0;
      lastKey = 16;
      exitTimer = 0;
      player.hidden = false;
    }

    protected final void keyPressed(int keyCode) {
      // While paused, every key goes to the host canvas and nothing below runs.
      if (paused) {
        midlet.canvas.playSound(keyCode);
        return;
      }
      switch (menuIndex) {
        case 1:
          repaint();
          return;
        case 2:
          // Overlay priority when several flags are set: hudVisible, then comboActive, then
          // exitGame, then the remaining case.
          if (comboActive || flash || hudVisible || exitGame) {
            if (hudVisible) {
              handleSettingsKey(keyCode);
            } else if (comboActive) {
              handleSelectKey(keyCode);
            } else if (exitGame) {
              handleMenuKey(keyCode);
            } else {
              toggleAudioKey(keyCode);
            }
          } else if (!fromMenu && (keyCode == -5 || keyCode == 53 || keyCode == -7)) {
            resetCounters();
            fromMenu = true;
            difficulty = 1;
          } else if (fromMenu) {
            handleCursorKey(keyCode);
          } else if (keyCode == -6) {
            fromMenu = true;
          }
          return;
        case 3:
          if (levelOver) {
            if (comboActive || flash || hudVisible || exitGame) {
              if (hudVisible) {
                handleSettingsKey(keyCode);
              } else if (comboActive) {
                handleSelectKey(keyCode);
              } else if (exitGame) {
                handleMenuKey(keyCode);
              } else {
                toggleAudioKey(keyCode);
              }
            } else {
              moveSelection(keyCode);
            }
            return;
          }
          // '#' spends one tick to raise player.type. type starts at 6, so at most two raises.
          if (keyCode == 35 && tick > 0 &&
              player.type <
                  8) {
            player.type++;
            tick--;
          }
          if (keyCode == 42) {
            midlet.canvas.ready = 1;
            midlet.canvas.audioMode = 1;
            paused = true;
            repaint();
          }
          lastKey = keyCode;
          // All direction and action flags are cleared first, so only the latest key is ever held.
          autoCollect = jumpHeld = moveRight = attackHeld = key3Held = bossActive2 =
              downHeld = false;
          paintRequested = true;
          switch (keyCode) {
            case -1:
            case 50:
              bossActive2 = true;
              return;

            case -2:
            case 56:
              downHeld = true;
              return;

            case -3:
            case 52:
              jumpHeld = true;
              return;

            case -4:
            case 54:
              moveRight = true;
              return;

            case -5:
            case 53:
              attackHeld = true;
              return;

            case 49:
              autoCollect = true;
              return;

            case 51:
              key3Held = true;
              return;

            case -6:
              stopSound();
              levelOver = true;
              difficulty = 0;
              return;
          }
          break;
        case 4:
          lastKey = keyCode;
          if (levelOver) {
            if (comboActive || flash || hudVisible || exitGame) {
              if (hudVisible) {
                handleSettingsKey(keyCode);
              } else if (comboActive) {
                handleSelectKey(keyCode);
              } else if (exitGame) {
                handleMenuKey(keyCode);
              } else {
                toggleAudioKey(keyCode);
              }
            } else {
              moveSelection(keyCode);
            }
            return;
          }
          // The left soft key opens the in-level menu here only once bossTimer is non-zero.
          if (keyCode == -6 &&
              bossTimer != 0) {
            stopSound();
            levelOver = true;
            difficulty = 0;
          }
          bossActive = true;
          return;
        case 6:
          handleListKey(keyCode);
          break;
        case 7:
          if (keyCode == -7 || keyCode == -5 || keyCode == 53) {
            menuIndex = cursorX2;
          }
          break;
        case 8:
          if (keyCode == -7 || keyCode == -5 || keyCode == 53) {
            menuIndex = cursorX2;
          }
          break;
      }
    }

    private void updateSoftKeys() {
      switch (menuIndex) {
        case 1:
          setResourcePaths(null, null);
          return;
        case 2:
          if (fromMenu) {
            setResourcePaths("\u9009\u62e9", "\u8fd4\u56de");
          } else {
            setResourcePaths("\u83dc\u5355", "\u6267\u884c");
          }
          return;
        case 3:
          // Soft-key labels follow the same state order keyPressed checks, so levelOver must be
          // tested first.
          if (levelOver) {
            setResourcePaths("\u9009\u62e9", "\u8fd4\u56de");
          } else if (isHard) {
            setResourcePaths("\u83dc\u5355", null);
          } else {
            setResourcePaths(null, null);
          }
          return;
        case 4:
          if (levelOver) {
            setResourcePaths("\u9009\u62e9", "\u8fd4\u56de");
          } else if (lifeCount > 10) {
            if (backPressed) {
              setResourcePaths("\u83dc\u5355", "\u6807\u9898");
            } else {
              setResourcePaths("\u83dc\u5355", "\u4e0b\u4e00\u5173");
            }
          } else {
            setResourcePaths("\u83dc\u5355", "\u8df3\u8fc7");
          }
          return;
        case 6:
        case 7:
        case 8:
          setResourcePaths(null, "\u8fd4\u56de");
          return;
      }
    }

    private void handleSettingsKey(int keyCode) {
      switch (keyCode) {
        case -1:
        case -2:
        case 50:
        case 56:
          // Up/down toggles the choice between 0 and 1. Confirm stores it in flags[2] and resumes
          // play, while the right soft key closes without storing.
          if (elapsedTicks == 0) {
            elapsedTicks = 1;
          } else {
            elapsedTicks = 0;
          }
          break;
        case -5:
        case -6:
        case 53:
          flags[2] = (byte) elapsedTicks;
          applyVolume(0);
          deathPending = true;
          menuIndex = 3;
          levelOver = false;
          hudVisible = false;
          inMenu = true;
          break;
        case -7:
          hudVisible = false;
          break;
      }
    }

    private void handleListKey(int keyCode) {
      switch (keyCode) {
        case -2:
        case 56:
          pendingAction++;
          // pendingAction stays within 0-8.
          if (pendingAction > 8) {
            pendingAction = 8;
          }
          break;

        case -1:
        case 50:
          pendingAction--;
          if (pendingAction < 0) {
            pendingAction = 0;
          }
          break;

        case -7:
        case 53:
          pendingAction = 0;
          menuIndex = cursorX2;
          break;
      }
    }

    private void handleCursorKey(int keyCode) {
      switch (keyCode) {
        case -5:
        case -6:
        case 53:
          activateSelection();
          return;
        case -7:
          fromMenu = false;
          return;
        case -2:
        case 56:
          // difficulty wraps within 1-7: down from 7 goes to 1, up from 1 goes to 7.
          difficulty++;
          if (difficulty == 8) {
            difficulty = 1;
          }
          break;
        case -1:
        case 50:
          difficulty--;
          if (difficulty == 0) {
            difficulty = 7;
          }
          break;
      }
    }

}
