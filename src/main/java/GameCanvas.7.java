import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Several methods use the fields spriteCursor, spawnCount and playerY as loop counters.
 * drawHitFlash, spawnEnemyParticle and drawEnemySprite read the sprite chosen by spriteCursor, so
 * a caller must set it first and must not run another spriteCursor loop (drawNumber,
 * drawEnemyBullets, updateParticles) in between.
 */
public final class GameCanvas extends FullCanvas implements Runnable {

    public static int     counter        = 0;
    public boolean        paused         = false;
    public boolean        ready          = false;
    public static int     tick           = 0;
    public int            counter2       = 0;
    protected byte[]      dataBuffer     = null;
    public final short[]  moveDataSizes  = {139, 145, 186};
    static final short[]  fireDelays     = {2327, 3234, 2805};
    protected byte        phase          = 0;
    public final int[]    hpMaxes        = {960, 1160, 1195};
    public final int[]    phaseRestartTicks = {700, 1040, 1002};
    public final int[]    heights        = {52, 55, 86};
    public final int[]    phaseEndTicksB = {1820, 2240, 2350};
    public final int[]    costs          = {1617, 2100, 2100};
    public final int[]    widths         = {119, 133, 175};

    public String         message        = null;
    public String         caption        = null;
    public boolean        fireHeld       = false;
    public boolean        inMenu         = false;
    public int            animFrame      = 0;                        // 主角动画帧编号
    public boolean        bossActive2    = false;
    public int            cursorX;
    public int            chainCount     = 0;
    public int            frameCount     = 0;
    public boolean        shownMessage   = false;
    public int            stageNumber;
    public boolean        bossPresent    = false;
    public int            charge;
    public int            playerY;
    public int            activeBulletIndex;
    public int            spriteCursor;
    public int            lifeCount      = 0;
    public int            spawnCount;
    public boolean        wasFiring      = false;
    public boolean        dashing        = false;
    public boolean        noticeShown    = false;
    public Sprite         player         = null;
    public Sprite[]       sprites        = null;
    public Sprite[]       bullets        = null;
    public Sprite[]       enemies        = null;
    public int            loadingState   = 0;
    public int            blinkTimer     = 0;
    public boolean        blinking       = false;         // 图片闪烁
    public int            accuracyPct;
    public int            combatStat;
    public int            levelBonus;
    public int            previousScore;
    public int            loadTotal;
    public int            loadStep;
    public boolean        fired;
    public Sprite[]       particles      = null;

    protected Image[]     gameImages     = new Image[49 + imageIndexes[2]];
    protected Image[]     hudImages      = new Image[5];
    protected Image[]     altSprites     = new Image[10];
    /**
     * Face 0, style 0 and size 8 are the system face, plain style and small size.
     */
    protected final Font  font           = Font.getFont(0, 0, 8);

    private int           frameParity    = 0; // 动画帧轮播

    DirectGraphics        directGraphics;



    private void drawHud(Graphics graphics, int level) {
        // Nothing is drawn once lifeCount is 0 or less. Levels above 11 draw as 11 and levels
        // below 1 draw nothing. Level 3 draws the accuracy percentage, the 杀伤力 label and the stage
        // line.
        if (lifeCount <= 0) {
            return;
        }
        if(level>11){
          level = 11;
        }else if (level < 1){
           return;
        }
        graphics.setFont(font);
        // cases fall through so that a higher level also draws every lower line
        switch (level) {
        case 11:
          drawNumber(graphics, 104, 102, player.score);
        case 10:
          drawOutlinedText(graphics, 13, 98, "合计 : ", 16719872, 7942929);
        case 9:
          drawNumber(graphics, 104, 89, previousScore);
        case 8:
          drawOutlinedText(graphics, 13, 85, "分数 : ", 7339884, 230144);
        case 7:
          drawOutlinedText(graphics, 50, 75, "=", 7339884, 230144);
          drawNumber(graphics, 104, 77, levelBonus);
        case 6:
          this.drawHealthBar(graphics);
        case 5:
          drawOutlinedText(graphics,13, 63, "生命力", 7339884, 230144);
        case 4:
          drawOutlinedText(graphics, 50, 53, "=", 7339884, 230144);
          drawNumber(graphics, 104, 55, combatStat);
        case 3:
          drawNumber(graphics, 94, 43, accuracyPct);
          drawOutlinedText(graphics, 104, 42, "%", 7339884, 230144);
        case 2:
          drawOutlinedText(graphics, 13, 41, "杀伤力", 7339884, 230144);
        case 1:
          // Shows stageNumber + 2, so stage number 1 reads "关卡 3".
          drawOutlinedText(graphics, 13, 18, new StringBuffer().append("关卡 ").append(stageNumber + 2).toString(), 16579836, 254);
          drawOutlinedText(graphics, 72, 18, "成绩", 16579836, 254);
          break;
        default:
          break;
        }        
    }

    /** 血条 */
    private void drawHealthBar(Graphics graphics) {
        // Health is clamped first because the widths below are computed from it. The filled part
        // is health*2 wide from x 72 and the rest starts at 73 + health*2. Health 10 fills 20
        // pixels and leaves 18 empty. The frame's 38-pixel inside holds health 0 to 19.
        if (player.health < 0) {
            player.health = 0;
        }
        graphics.setColor(458496);
        graphics.fillRect(72, 68, player.health * 2, 2);
        graphics.setColor(8407092);
        graphics.fillRect(73 + player.health * 2, 68, 38 - player.health * 2, 2);
        graphics.setColor(16777215);
        graphics.drawRoundRect(71, 67, 39, 3, 3, 3);
    }

    private static void drawOutlinedText(Graphics graphics, int x, int y, String text, int color, int outlineColor) {
        // The four one-pixel offset copies in the outline colour go first and the main colour goes
        // last, so the outline shows only around the glyphs. Anchor 0 is top-left.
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
        // Digits are drawn right to left, each 7 pixels left of the last, with at most seven
        // digits; values are expected to be non-negative. In the strip, digit d starts at d*7-7
        // and zero at 63. 305 at x draws 5 at x, 0 at x-7 and 3 at x-14.
        int remaining = value;
        for (this.spriteCursor = 0; this.spriteCursor < 7; ++this.spriteCursor) {
            if (remaining == 0) {
                // Only a value of 0 reaches here with spriteCursor 0, and it draws a single zero.
                // Otherwise leading zeros are not drawn.
                if (this.spriteCursor == 0) {
                    this.drawTiled(graphics, x - 7 * this.spriteCursor, y, this.gameImages[35], 63, 0, 7, 6);
                }
                return;
            }

            int digit = remaining % 10;
            if (remaining % 10 != 0) {
                this.drawTiled(graphics, x - 7 * this.spriteCursor, y, this.gameImages[35], digit * 7 - 7, 0, 7, 6);
            } else {
                this.drawTiled(graphics, x - 7 * this.spriteCursor, y, this.gameImages[35], 63, 0, 7, 6);
            }

            remaining /= 10;
        }

    }

    private void drawLoadingScreen(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 128, 128);

        try {
            // The image is reloaded on every call. A failed load leaves the previous hudImages[1]
            // in place.
            this.hudImages[1] = Image.createImage("/sp.png");
        } catch (Exception e) {
        }
        graphics.drawImage(this.hudImages[1], 0, 0, 20);
        // directGraphics is taken from the Graphics passed here. spawnPair, drawFrame, drawRotated
        // and drawEnemySprite draw through it, so they need it set first.
        this.directGraphics = DirectUtils.getDirectGraphics(graphics);
        graphics.setFont(this.font);
        graphics.setColor(0);
        graphics.drawString("载入中...", 28, 82, 0);
        if (this.loadingState == 0) {
            graphics.setColor(0);
            // The outline is 73 wide from x 28. The fill starts at 29 and fits inside for
            // activeBulletIndex 0 to 72.
            graphics.drawRect(28, 95, 73, 6);
            graphics.setColor(16711680);
            graphics.fillRect(29, 96, this.activeBulletIndex , 5);
        }

    }

    private void drawLoadingText(Graphics graphics) {
        drawLoadingBackground(graphics);
        graphics.setColor(16777215);
        graphics.setFont(this.font);
        // Anchor 17 centres the text horizontally on x 64, the middle of the 128-pixel screen.
        graphics.drawString("载入中...", 64, 80, 17);
    }

    private void drawMenuButtons(Graphics graphics) {
        // Anchor 3 centres each image on the given point.
        graphics.drawImage(this.hudImages[3], 64, 64, 0x03);
        graphics.drawImage(this.hudImages[4], 64, 106, 0x03);
    }

    private void drawBackground(Graphics graphics) {
        graphics.setColor(0);
        // The clip is reset to the whole screen so an earlier clip cannot limit this or later
        // drawing.
        graphics.setClip(0, 0, 128, 128);
        graphics.fillRect(0, 0, 128, 128);
        // An inactive player ends the flashing.
        if (!this.player.active) {
            this.shownMessage = false;
        }

        // while flashing, some frames of every 16 stay black
        if (!this.shownMessage || this.frameCount % 16 != 0 && this.frameCount % 16 != 1 && this.frameCount % 16 != 4 && this.frameCount % 16 != 5 && this.frameCount % 16 != 6 && this.frameCount % 16 != 7 && this.frameCount % 16 != 10 && this.frameCount % 16 != 11) {
            // The coloured background shows on frames 2, 3, 8, 9 and 12 to 15 of each 16. A stage
            // without a case stays black.
            switch (this.stageNumber) {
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
        // animFrame runs 0 to 11. Frames 0-3 draw image 0, 4-5 image 1, 6-10 image 2 and 11 image
        // 1. Nothing is drawn while canAct() is false.
        ++this.animFrame;
        if (this.animFrame >= 12) {
            this.animFrame = 0;
        }

        if (this.animFrame < 4 && this.canAct()) {
            graphics.drawImage(this.gameImages[0], this.player.x, this.player.y, 3);
        } else if (this.animFrame < 6 && this.canAct()) {
            graphics.drawImage(this.gameImages[1], this.player.x, this.player.y, 3);
        } else if (this.animFrame < 11 && this.canAct()) {
            graphics.drawImage(this.gameImages[2], this.player.x, this.player.y, 3);
        } else if (this.animFrame <= 12 && this.canAct()) {
            graphics.drawImage(this.gameImages[1], this.player.x, this.player.y, 3);
        }
        if (this.blinking) {
            // The timer is set to -1 and then incremented, so the next blink counts from 0. A
            // blink lasts until the timer passes 22.
            if (this.blinkTimer > 22) {
                this.blinking = false;
                this.blinkTimer = -1;
            }
            ++this.blinkTimer;
        }
        if (this.wasFiring && this.player.hit) {
            // hitTimer is not reset here, so a new hit needs it set below 15 first. Frames 0-7
            // draw image 21 and frames 8-14 draw image 22, as a pair 12 pixels apart.
            if (this.player.hitTimer < 15) {
                this.spawnPair( 21 + this.player.hitTimer / 8, this.player.x - 12, this.player.y - 12, 12);
            } else {
                this.player.hit = false;
                this.wasFiring = false;
            }

            ++this.player.hitTimer;
        } else if (this.player.hit) {
            if (this.player.hitTimer < 15) {
                graphics.drawImage(this.gameImages[23], this.player.x, this.player.y, 3);
            } else {
                this.wasFiring = false;
            }

            ++this.player.hitTimer;
        }
        if (this.player.dying) {
            ++this.player.timer;
            // After 35 dying frames the player goes inactive and noticeShown is set.
            if (this.player.timer >= 35) {
                this.player.active = false;
                this.noticeShown = true;
            }
        }
        if (this.dashing) {
            // Image 20 shows for cursorX below 82, for 85-87, for 91-93 and from 97 up, and is
            // hidden in the gaps, giving a flicker. Dashing ends once cursorX reaches 100.
            if (this.cursorX < 82) {
                graphics.drawImage(this.gameImages[20], this.player.x, this.player.y - 1, 3);
            } else if (this.cursorX >= 85) {
                if (this.cursorX < 88) {
                    graphics.drawImage(this.gameImages[20], this.player.x, this.player.y - 1, 3);
                } else if (this.cursorX >= 91) {
                    if (this.cursorX < 94) {
                        graphics.drawImage(this.gameImages[20], this.player.x, this.player.y - 1, 3);
                    } else if (this.cursorX >= 97) {
                        graphics.drawImage(this.gameImages[20], this.player.x, this.player.y - 1, 3);
                    }
                }
            }

            if (this.cursorX >= 100) {
                this.dashing = false;
            }

            ++this.cursorX;
        }

        if (this.player.effect) {
            // effectFrame 0 to 5 shows images 39, 40 and 41 for two frames each, and then the
            // effect ends.
            graphics.drawImage(this.gameImages[ 39 + this.player.effectFrame / 2], this.player.x + this.player.effectOffsetX, this.player.y + this.player.effectOffsetY, 3);
            ++this.player.effectFrame;
            if (this.player.effectFrame > 5) {
                this.player.effect = false;
                this.player.effectFrame = 0;
            }
        }

    }


    private void drawSwing(Graphics graphics) {
        // The three loops each run at most once. A charge above 15 becomes 13, 14 or 15 with the
        // same remainder modulo 3, so the drawn rows keep their phase. Charge 20 gives 14, and
        // rows 14, 11, 8, 5 and 2 are drawn.
        for(this.playerY = this.charge; this.playerY > 15 && this.playerY % 3 == 0; this.playerY = 15) {
            ;
        }

        while(this.playerY > 15 && this.playerY % 3 == 1) {
            this.playerY = 13;
        }

        while(this.playerY > 15 && this.playerY % 3 == 2) {
            this.playerY = 14;
        }

        while(this.playerY >= 0) {
            if (this.playerY <= 12) {
                graphics.drawImage(gameImages[(playerY + 2) / 8 + 12], player.x - 4 - playerY - 11, player.y - 21 - playerY * 4, 0);
                graphics.drawImage(gameImages[(playerY + 2) / 8 + 12], player.x - 6 + playerY + 2, player.y - 21 - playerY * 4, 0);
            } else if (this.playerY <= 15) {
                graphics.drawImage(gameImages[13], player.x - 4 - playerY - 11, player.y - 21 - playerY * 4, 0);
                graphics.drawImage(gameImages[13], player.x - 6 + playerY + 2, player.y - 21 - playerY * 4, 0);
            }

            this.playerY -= 3;
        }

        ++this.charge;
        // charge counts up to 51, then resets to 0 and clears bossPresent.
        if (this.charge > 50) {
            this.bossPresent = false;
            this.charge = 0;
        }

    }

    /** 敌机子弹 */
    private void drawEnemyBullets() {
        for(this.spriteCursor = 0; this.spriteCursor < 25; ++this.spriteCursor) {
            if (this.bullets[this.spriteCursor].active) {
                // A negative type gives a negative remainder in Java and falls to default, so that
                // bullet is not drawn. Only the first 25 slots are scanned.
                switch(this.bullets[this.spriteCursor].type % 3) {
                    case 0:
                    this.drawSpriteFrame(5, bullets[this.spriteCursor].direction, bullets[this.spriteCursor].x, bullets[this.spriteCursor].y);
                    break;
                    case 1:
                    this.drawSpriteFrame(8, bullets[this.spriteCursor].direction, bullets[this.spriteCursor].x, bullets[this.spriteCursor].y);
                    break;
                    case 2:
                    this.drawSpriteFrame(11, bullets[this.spriteCursor].direction, bullets[this.spriteCursor].x, bullets[this.spriteCursor].y);
                    break;
                    default:
                    break;
                }
            }
        }

    }

    /** 能量蓄积效果 */
    private void drawCharges(Graphics graphics) {
        this.spawnCount = this.chainCount;
        // chainCount 10 draws a 40-pixel strip of image 14 at y-55, one image 15 at y-35, then an
        // 8-pixel strip at y-15. A count of 4 or less draws only the first strip.
        this.drawTiled(graphics, player.x - 11, player.y - this.spawnCount * 5 - 5, this.gameImages[14], 0, 0, 22, this.spawnCount * 4);
        if (this.spawnCount <= 4) {
            return;
        }

        for(this.spawnCount -= 4; this.spawnCount > 4; this.spawnCount -= 4) {
            graphics.drawImage(this.gameImages[15], player.x - 11, player.y - this.spawnCount * 5 - 5, 0);
        }

        this.drawTiled(graphics, player.x - 11, player.y - this.spawnCount * 5 - 5, this.gameImages[15], 0, 0, 22, this.spawnCount * 4);
    }


    private void drawPowerGauge(Graphics graphics) {
        // Six copies of image 15 are drawn 22 pixels apart going up, the lowest at loadStep - 30 -
        // chainCount*5.
        for(this.spawnCount = 0; this.spawnCount < 6; ++this.spawnCount) {
            graphics.drawImage(this.gameImages[15], this.loadTotal - 11, this.loadStep - this.spawnCount * 22 - 30 - this.chainCount * 5, 0);
        }

    }

    private void drawBoss(Graphics graphics) {
        // After 36 frames (frameCount 0 to 35) shownMessage is cleared, which also ends the
        // background flashing.
        if (this.frameCount >= 36) {
            this.shownMessage = false;
        } else {
            // frameParity alternates 0 and 1 each frame, so every image here swaps within the pair
            // 16/17 or 18/19. frameCount is not reset here, and drawBackground flashes on the same
            // frameCount while shownMessage is set.
            this.frameParity = this.frameCount % 2;
            this.drawFrame(2 * 8, player.x - 5, player.y + 12 + 26 - 26);
            this.drawFrame(2 * 8, player.x - 5, player.y - 12 - 26 - 26);
            graphics.drawImage(this.gameImages[2 * 8 + this.frameParity], player.x + 14 + 26 - 26, player.y - 5, 0);
            graphics.drawImage(this.gameImages[2 * 8 + this.frameParity], player.x - 14 - 26 - 26, player.y - 5, 0);
            graphics.drawImage(this.gameImages[2 * 9 + this.frameParity], player.x + 8 + 20 - 20, player.y + 8 + 20 - 20, 0);
            this.drawFrame(2 * 9, player.x - 9 - 20 - 20, player.y + 9 + 20 - 20);
            this.drawFrame(2 * 9, player.x + 9 + 20 - 20, player.y - 9 - 20 - 20);
            graphics.drawImage(this.gameImages[2 * 9 + this.frameParity], player.x - 9 - 20 - 20, player.y - 9 - 20 - 20, 0);
            this.drawFrame(2 * 8, player.x - 8, player.y + 6 + 26 - 26 + 52);
            this.drawFrame(2 * 8, player.x - 8, player.y - 6 - 26 - 26 - 13 * 4);
            graphics.drawImage(this.gameImages[2 * 8 + this.frameParity], player.x + 14 + 26 - 26 + 52, player.y - 5, 0);
            graphics.drawImage(this.gameImages[2 * 8 + this.frameParity], player.x - 14 - 26 - 26 - 52, player.y - 5, 0);
            graphics.drawImage(this.gameImages[2 * 9 + this.frameParity], player.x + 8 + 20 - 20 + 40, player.y + 7 + 10 - 10 + 40, 0);
            this.drawFrame(2 * 9, player.x - 29 - 10 - 10 - 40, player.y + 8 + 20 - 20 + 40);
            this.drawFrame(2 * 9, player.x + 9 + 10 - 10 + 40, player.y - 8 - 20 - 20 - 40);
            graphics.drawImage(this.gameImages[2 * 9 + this.frameParity], player.x - 5 - 20 - 20 - 40, player.y - 5 - 20 - 20 - 40, 0);

            this.drawFrame(2 * 8, player.x - 8, player.y + 8 + 20 - 20 + 40 + 40);
            this.drawFrame(2 * 8, player.x - 8, player.y - 8 - 20 - 20 - 40 - 40);
            graphics.drawImage(this.gameImages[2 * 9 + this.frameParity], player.x + 8 + 20 - 20 + 40 + 40, player.y + 4 + 20 - 20 + 40 + 40, 0);
            this.drawFrame(2 * 9, player.x - 4 - 20 - 20 - 40 - 40, player.y + 7 + 20 - 20 + 40 + 40);
            this.drawFrame(2 * 9, player.x + 12 + 20 - 20 + 40 + 40 - 3, player.y - 7 - 20 - 20 - 40 - 40);
            graphics.drawImage(this.gameImages[2 * 9 + this.frameParity], player.x - 4 - 20 - 20 - 40 - 40, player.y - 4 - 20 - 20 - 40 - 40, 0);
            ++this.frameCount;
        }

    }

    // 被击打画面效果
    private void drawHitFlash(Graphics graphics, int dx, int dy) {
        // The timer ranges share their end values, so at 4, 6 and 9 two images are drawn. A timer
        // outside 0 to 12 draws nothing.
        if (0 <= this.sprites[this.spriteCursor].timer && this.sprites[this.spriteCursor].timer <= 4) {
            graphics.drawImage(this.gameImages[24], this.sprites[this.spriteCursor].x - 7 + dx, this.sprites[this.spriteCursor].y - 7 + dy, 0);
        }

        if (4 <= this.sprites[this.spriteCursor].timer && this.sprites[this.spriteCursor].timer <= 6) {
            graphics.drawImage(this.gameImages[25], this.sprites[this.spriteCursor].x - 7 + dx, this.sprites[this.spriteCursor].y - 7 + dy, 0);
        }

        if (6 <= this.sprites[this.spriteCursor].timer && this.sprites[this.spriteCursor].timer <= 9) {
            graphics.drawImage(this.gameImages[26], this.sprites[this.spriteCursor].x - 7 + dx, this.sprites[this.spriteCursor].y - 7 + dy, 0);
        }

        if (9 <= this.sprites[this.spriteCursor].timer && this.sprites[this.spriteCursor].timer <= 12) {
            graphics.drawImage(this.gameImages[27], this.sprites[this.spriteCursor].x - 7 + dx, this.sprites[this.spriteCursor].y - 7 + dy, 0);
        }

    }

    /** Puts a particle into the first free slot, relative to the current sprite. */
    private void spawnEnemyParticle(int dx, int dy, int delay, int kind) {
        // If all 15 slots are busy, the particle is dropped. The timer starts at -delay, so the
        // particle stays hidden for delay frames.
        for(int slot = 0; slot < 15; ++slot) {
            if (!this.particles[slot].active) {
                this.particles[slot].x = this.sprites[this.spriteCursor].x + dx;
                // The position is relative to sprites[spriteCursor], so the cursor must point at
                // the source sprite.
                this.particles[slot].y = this.sprites[this.spriteCursor].y + dy;
                this.particles[slot].active = true;
                this.particles[slot].timer = 0 - delay;
                this.particles[slot].kind = kind;
                return;
            }
        }

    }

    /** Puts a particle into the first free slot, relative to the player. */
    private void spawnPlayerParticle(int dx, int dy, int delay, int kind) {
        for(int slot = 0; slot < 15; ++slot) {
            if (!this.particles[slot].active) {
                this.particles[slot].x = this.player.x + dx;
                this.particles[slot].y = this.player.y + dy;
                this.particles[slot].active = true;
                this.particles[slot].timer = 0 - delay;
                this.particles[slot].kind = kind;
                return;
            }
        }

    }

    /** 刷新效果 */
    private void updateParticles(Graphics graphics) {
        for(this.spriteCursor = 0; this.spriteCursor < 15; ++this.spriteCursor) {
            if (this.particles[this.spriteCursor].active) {
                // While fired is set, kinds 0 to 2 move down one pixel per frame, during their
                // delay too.
                if (this.fired && this.particles[this.spriteCursor].kind < 3) {
                    this.particles[this.spriteCursor].y++;
                }

                if (this.particles[this.spriteCursor].timer < 0) {
                    ++this.particles[this.spriteCursor].timer;
                } else {
                    if (0 <= this.particles[this.spriteCursor].timer && this.particles[this.spriteCursor].timer <= 4) {
                        graphics.drawImage(this.gameImages[24], this.particles[this.spriteCursor].x - 7, this.particles[this.spriteCursor].y - 7, 0);
                    }

                    if (4 <= this.particles[this.spriteCursor].timer && this.particles[this.spriteCursor].timer <= 6) {
                        graphics.drawImage(this.gameImages[25], this.particles[this.spriteCursor].x - 7, this.particles[this.spriteCursor].y - 7, 0);
                    }

                    if (6 <= this.particles[this.spriteCursor].timer && this.particles[this.spriteCursor].timer <= 9) {
                        graphics.drawImage(this.gameImages[26], this.particles[this.spriteCursor].x - 7, this.particles[this.spriteCursor].y - 7, 0);
                    }

                    if (9 <= this.particles[this.spriteCursor].timer && this.particles[this.spriteCursor].timer <= 12) {
                        graphics.drawImage(this.gameImages[27], this.particles[this.spriteCursor].x - 7, this.particles[this.spriteCursor].y - 7, 0);
                    }

                    // A particle is visible for timer 0 to 12, thirteen frames, and then its slot
                    // is freed. Delay 3 gives 3 hidden frames followed by 13 drawn ones.
                    ++this.particles[this.spriteCursor].timer;
                    if (this.particles[this.spriteCursor].timer > 12) {
                        this.particles[this.spriteCursor].active = false;
                    }
                }
            }
        }

    }

    /** Draws an image and its horizontally flipped copy beside it. */
    private void spawnPair(int image, int x, int y, int spacing) {
        // The tests reduce to image >= 10. Those indexes read gameImages and lower ones read
        // altSprites, whose ten slots cover 0 to 9. The second copy uses manipulation 0x2000, the
        // horizontal flip.
        if (image - 5 >= 3 && image - 3 >= 2 && image - 3 >= 3 && image != 3 && image - 4 >= 6) {
            this.directGraphics.drawImage(this.gameImages[image], x, y, 0, 0);
            this.directGraphics.drawImage(this.gameImages[image], x + spacing, y, 0, 0x2000);
        } else {
            this.directGraphics.drawImage(this.altSprites[image], x, y, 0, 0);
            this.directGraphics.drawImage(this.altSprites[image], x + spacing, y, 0, 0x2000);
        }
    }

    private void drawFrame(int image, int x, int y) {
        // Manipulation 90 rotates the image, and frameParity picks image or image + 1.
        this.directGraphics.drawImage(this.gameImages[image + this.frameParity], x, y, 0, 90);
    }

    private void drawRotated(int image, int direction, int x, int y) {
        // Even directions use image and odd ones use image + 1. The pairs get rotations 0, 270,
        // 180 and 90. Anchor 3 centres the image on x, y. Directions outside 0 to 7 draw nothing.
        switch(direction) {
        case 0:
            this.directGraphics.drawImage(this.gameImages[image], x, y, 3, 0);
            break;
        case 1:
            this.directGraphics.drawImage(this.gameImages[image + 1], x, y, 3, 0);
            break;
        case 2:
            this.directGraphics.drawImage(this.gameImages[image], x, y, 3, 270);
            break;
        case 3:
            this.directGraphics.drawImage(this.gameImages[image + 1], x, y, 3, 270);
            break;
        case 4:
            this.directGraphics.drawImage(this.gameImages[image], x, y, 3, 180);
            break;
        case 5:
            this.directGraphics.drawImage(this.gameImages[image + 1], x, y, 3, 180);
            break;
        case 6:
            this.directGraphics.drawImage(this.gameImages[image], x, y, 3, 90);
            break;
        case 7:
            this.directGraphics.drawImage(this.gameImages[image + 1], x, y, 3, 90);
            break;
        default:
            break;
        }

    }

    private void drawEnemySprite(int image, int direction) {
        // Image 6 reads altSprites slots 6 to 8, and every other base reads gameImages. Each
        // rotation covers three directions using image, image + 1 and image + 2. Directions
        // outside 0 to 11 draw nothing. The position comes from enemies[spriteCursor].
        if (image == 6) {
            switch(direction) {
            case 0:
                this.directGraphics.drawImage(this.altSprites[image], this.enemies[this.spriteCursor].x, this.enemies[this.spriteCursor].y, 3, 0);
                break;
            case 1:
                this.directGraphics.drawImage(this.altSprites[image + 1], this.enemies[this.spriteCursor].x, this.enemies[this.spriteCursor].y, 3, 0);
                break;
            case 2:
                this.directGraphics.drawImage(this.altSprites[image + 2], this.enemies[this.spriteCursor].x, this.enemies[this.spriteCursor].y, 3, 0);
                break;
            case 3:
                this.directGraphics.drawImage(this.altSprites[image], this.enemies[this.spriteCursor].x, this.enemies[this.spriteCursor].y, 3, 270);
                break;
            case 4:
                this.directGraphics.drawImage(this.altSprites[image + 1], this.enemies[this.spriteCursor].x, this.enemies[this.spriteCursor].y, 3, 270);
                break;
            case 5:
                this.directGraphics.drawImage(this.altSprites[image + 2], this.enemies[this.spriteCursor].x, this.enemies[this.spriteCursor].y, 3, 270);
                break;
            case 6:
                this.directGraphics.drawImage(this.altSprites[image], this.enemies[this.spriteCursor].x, this.enemies[this.spriteCursor].y, 3, 180);
                break;
            case 7:
                this.directGraphics.drawImage(this.altSprites[image + 1], this.enemies[this.spriteCursor].x, this.enemies[this.spriteCursor].y, 3, 180);
                break;
            case 8:
                this.directGraphics.drawImage(this.altSprites[image + 2], this.enemies[this.spriteCursor].x, this.enemies[this.spriteCursor].y, 3, 180);
                break;
            case 9:
                this.directGraphics.drawImage(this.altSprites[image], this.enemies[this.spriteCursor].x, this.enemies[this.spriteCursor].y, 3, 90);
                break;
            case 10:
                this.directGraphics.drawImage(this.altSprites[image + 1], this.enemies[this.spriteCursor].x, this.enemies[this.spriteCursor].y, 3, 90);
                break;
            case 11:
                this.directGraphics.drawImage(this.altSprites[image + 2], this.enemies[this.spriteCursor].x, this.enemies[this.spriteCursor].y, 3, 90);
                break;
            default:
                break;
            }
        } else {
            switch(direction) {
            case 0:
                this.directGraphics.drawImage(this.gameImages[image], this.enemies[this.spriteCursor].x, this.enemies[this.spriteCursor].y, 3, 0);
                break;
            case 1:
                this.directGraphics.drawImage(this.gameImages[image + 1], this.enemies[this.spriteCursor].x, this.enemies[this.spriteCursor].y, 3, 0);
                break;
            case 2:
                this.directGraphics.drawImage(this.gameImages[image + 2], this.enemies[this.spriteCursor].x, this.enemies[this.spriteCursor].y, 3, 0);
                break;
            case 3:
                this.directGraphics.drawImage(this.gameImages[image], this.enemies[this.spriteCursor].x, this.enemies[this.spriteCursor].y, 3, 270);
                break;
            case 4:
                this.directGraphics.drawImage(this.gameImages[image + 1], this.enemies[this.spriteCursor].x, this.enemies[this.spriteCursor].y, 3, 270);
                break;
            case 5:
                this.directGraphics.drawImage(this.gameImages[image + 2], this.enemies[this.spriteCursor].x, this.enemies[this.spriteCursor].y, 3, 270);
                break;
            case 6:
                this.directGraphics.drawImage(this.gameImages[image], this.enemies[this.spriteCursor].x, this.enemies[this.spriteCursor].y, 3, 180);
                break;
            case 7:
                this.directGraphics.drawImage(this.gameImages[image + 1], this.enemies[this.spriteCursor].x, this.enemies[this.spriteCursor].y, 3, 180);
                break;
            case 8:
                this.directGraphics.drawImage(this.gameImages[image + 2], this.enemies[this.spriteCursor].x, this.enemies[this.spriteCursor].y, 3, 180);
                break;
            case 9:
                this.directGraphics.drawImage(this.gameImages[image], this.enemies[this.spriteCursor].x, this.enemies[this.spriteCursor].y, 3, 90);
                break;
            case 10:
                this.directGraphics.drawImage(this.gameImages[image + 1], this.enemies[this.spriteCursor].x, this.enemies[this.spriteCursor].y, 3, 90);
                break;
            case 11:
                this.directGraphics.drawImage(this.gameImages[image + 2], this.enemies[this.spriteCursor].x, this.enemies[this.spriteCursor].y, 3, 90);
                break;
            default:
                break;
            }
        }

    }

}
