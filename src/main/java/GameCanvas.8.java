import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {
public static int counter = 0;
public boolean paused =false;
public boolean ended =false;
public static int coins =0;
 
public int counter2 = 0; 
 protected byte[] dataBuffer = null;
 public final short[] moveDataSizes = new short[]{139 , 145 , 186};

 protected byte phase = 0;



public final int[] hpMaxes = { 960,  1160 , 1195 };


public final int[] phaseRestartTicks = { 700, 1040 , 1002 };

 public boolean finished = false;
     public boolean paintRequested = false;
       public int menuIndex = 0;
        public int cursorX2 = 0;


public int[] itemSlots;



public int spriteCursor;

public boolean dashing = false;

public Sprite player = null;
public Sprite[] enemies = null;
public boolean stageCleared = false;
public int drawX;
public int col;
public boolean charging = false;
public boolean releasing = false;

public int barTarget;
/**
 * These are five anchor points, indexed modulo 5 by type 49, and all start at (64, -6).
 */
public int[][] anchors = new int[][] { { 64, -6 }, { 64, -6 }, { 64, -6 },  { 64, -6 }, {64,-6} };



protected short[] imageIndexes = { 12, 9,  17};




/**
 * This holds 66 slots with the initial imageIndexes (49 + 17), and indices drawn here reach 61.
 * The length is fixed at construction, so later changes to imageIndexes do not resize it.
 */
protected Image[] gameImages = new Image[ 49 + imageIndexes[2] ];


protected Image[] tiles = new Image[10];
private Image backBuffer = null;


DirectGraphics directGraphics;


/**
 * kind 0 draws index itself, kinds 1 and 2 draw index - 1, and kinds 3 and 4 draw index - 2. The
 * even kinds 2 and 4 mirror horizontally. Any other kind draws nothing.
 */
private void drawSpriteFrame(int index, int kind, int x, int y) {
        switch(kind) {
            case 0:
                directGraphics.drawImage(gameImages[index], x, y, 3, 0);
                break;
            case 1:
                directGraphics.drawImage(gameImages[index - 1], x, y, 3, 0);
                break;
            case 2:
                directGraphics.drawImage(gameImages[index - 1], x, y, 3, 8192);
                break;
            case 3:
                directGraphics.drawImage(gameImages[index - 2], x, y, 3, 0);
                break;
            case 4:
                directGraphics.drawImage(gameImages[index - 2], x, y, 3, 8192);
        }
    }

    /**
     * This draws the enemy at spriteCursor by frame. Frames 0-3 show image 52 and frames 4-7 show
     * image 53. Frames 8-10 show image 52 mirrored, and 11 and up show image 53 mirrored. 8192 is
     * DirectGraphics.FLIP_HORIZONTAL, and anchor 3 (HCENTER | VCENTER) centres the image on the
     * point.
     */
    private void drawFlagFrame(int frame) {
        if (frame < 4) {
            directGraphics.drawImage(gameImages[52], enemies[spriteCursor].x, enemies[spriteCursor].y, 3, 0);
        } else if (frame < 8) {
            directGraphics.drawImage(gameImages[53], enemies[spriteCursor].x, enemies[spriteCursor].y, 3, 0);
        } else if (frame < 11) {
            directGraphics.drawImage(gameImages[52], enemies[spriteCursor].x, enemies[spriteCursor].y, 3, 8192);
        } else {
            directGraphics.drawImage(gameImages[53], enemies[spriteCursor].x, enemies[spriteCursor].y, 3, 8192);
        }
    }

    /**
     * This is the same cycle with longer steps: frames 0-4, 5-8, 9-12, then 13 and up.
     */
    private void drawFlagFrameAlt(int frame) {
        if (frame < 5) {
            directGraphics.drawImage(gameImages[52], enemies[spriteCursor].x, enemies[spriteCursor].y, 3, 0);
        } else if (frame < 9) {
            directGraphics.drawImage(gameImages[53], enemies[spriteCursor].x, enemies[spriteCursor].y, 3, 0);
        } else if (frame < 13) {
            directGraphics.drawImage(gameImages[52], enemies[spriteCursor].x, enemies[spriteCursor].y, 3, 8192);
        } else {
            directGraphics.drawImage(gameImages[53], enemies[spriteCursor].x, enemies[spriteCursor].y, 3, 8192);
        }
    }

    private void drawFlippedImage(int index, int x, int y) {
        directGraphics.drawImage(gameImages[index], x, y, 3, 8192);
    }

    private void paintSprites(Graphics g) {
        int i;

        // spriteCursor is a field because drawFlagFrame, drawFlagFrameAlt and drawColumn read the
        // current enemy through it. It must index that enemy whenever they run. Both passes expect
        // enemies to hold at least 24 non-null entries.
        spriteCursor = 0;
        while (spriteCursor < 24) {
            if (enemies[spriteCursor].active && !isFlagged(enemies[spriteCursor].type)) {
                switch (enemies[spriteCursor].type) {
                    case 21:
                    case 30:
                        // A live enemy leaves the switch through this break. A dying one falls
                        // through to the flash and gets no particle burst.
                        if (!enemies[spriteCursor].dying) {
                            drawAimLine(player.x - enemies[spriteCursor].x, player.y - enemies[spriteCursor].y);
                            if (gameImages[50] != null) {
                                drawPair(50, enemies[spriteCursor].x - 9, enemies[spriteCursor].y - 9, 9);
                            }

                            drawRotated(57, enemies[spriteCursor].angle, enemies[spriteCursor].x, enemies[spriteCursor].y);
                            break;
                        }

                        drawHitFlash(g, 0, 0);
                        ++enemies[spriteCursor].deathFrame;

                        break;
                    case 22:
                    case 31:
                        if (!enemies[spriteCursor].dying) {
                            drawAimLine(player.x - enemies[spriteCursor].x, player.y - enemies[spriteCursor].y);
                            if (gameImages[51] != null) {
                                drawPair(51, enemies[spriteCursor].x - 12, enemies[spriteCursor].y - 11, 12);
                            }

                            drawRotated(59, enemies[spriteCursor].angle, enemies[spriteCursor].x, enemies[spriteCursor].y);
                            break;
                        }

                        drawHitFlash(g, 0, 0);
                        ++enemies[spriteCursor].deathFrame;

                        break;
                    case 34:
                        if (!enemies[spriteCursor].dying) {
                            // The image loads on first need, and nothing is drawn on that frame. A
                            // failed load is ignored and leaves backBuffer null, so loading is
                            // tried again on every frame.
                            if (this.backBuffer == null) {
                                try {
                                    this.backBuffer = Image.createImage("/040601.png");
                                } catch (Exception ex) {
                                }
                            } else {
                                g.drawImage(this.backBuffer, enemies[spriteCursor].x, enemies[spriteCursor].y, 3);
                            }
                        } else {
                            drawHitFlash(g, 0, 0);
                            // deathFrame is 0 only on the first dying frame, so each burst is
                            // spawned once. The counter is advanced right after. The other types
                            // follow the same rule.
                            if (enemies[spriteCursor].deathFrame == 0) {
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

                            ++enemies[spriteCursor].deathFrame;
                            // A dying type 34 clears charging, as type 41 does. Types 35 and 42
                            // clear releasing instead.
                            charging = false;
                        }

                        break;
                    case 36:
                        if (!enemies[spriteCursor].dying) {
                            g.drawImage(gameImages[49], enemies[spriteCursor].x, enemies[spriteCursor].y, 3);
                        } else {
                            drawHitFlash(g, 0, 0);
                            if (enemies[spriteCursor].deathFrame == 0) {
                                spawnEnemyParticle(-6, -3, 1, 1);
                                spawnEnemyParticle(2, 3, 2, 2);
                                spawnEnemyParticle(-5, 2, 3, 2);
                            }

                            ++enemies[spriteCursor].deathFrame;
                        }
                        break;
                    case 37:
                    case 59:
                        if (!enemies[spriteCursor].dying) {
                            // state picks the frame: 0 gives 51, 1-2 give 50, and 3-4 give 49.
                            drawPair(51 - (enemies[spriteCursor].state + 1) / 2, enemies[spriteCursor].x - 11, enemies[spriteCursor].y - 14, 11);
                        } else {
                            // This type passes 10 as the last argument, where every other type
                            // passes 0.
                            drawHitFlash(g, 0, 10);
                            if (enemies[spriteCursor].deathFrame == 0) {
                                spawnEnemyParticle(-3, 6, 1, 1);
                                spawnEnemyParticle(4, 3, 3, 2);
                                spawnEnemyParticle(-2, -2, 5, 2);
                            }

                            ++enemies[spriteCursor].deathFrame;
                        }

                        break;
                    case 38:
                        if (!enemies[spriteCursor].dying) {
                            // This alternates images 52 and 53 every four ticks.
                            g.drawImage(gameImages[52 + enemies[spriteCursor].animTick / 4 % 2], enemies[spriteCursor].x, enemies[spriteCursor].y, 3);
                        } else {
                            drawHitFlash(g, 0, 0);
                            if (enemies[spriteCursor].deathFrame == 0) {
                                spawnEnemyParticle(2, 4, 1, 1);
                                spawnEnemyParticle(-3, 2, 2, 2);
                                spawnEnemyParticle(-2, -2, 3, 2);
                            }

                            ++enemies[spriteCursor].deathFrame;
                        }

                        break;
                    case 39:
                        if (!enemies[spriteCursor].dying) {
                            drawPair(54 + enemies[spriteCursor].animTick / 4 % 2, enemies[spriteCursor].x - 12, enemies[spriteCursor].y - 13, 12);
                        } else {
                            drawHitFlash(g, 0, 0);
                            if (enemies[spriteCursor].deathFrame == 0) {
                                spawnEnemyParticle(-3, 5, 1, 1);
                                spawnEnemyParticle(3, -4, 2, 2);
                                spawnEnemyParticle(-3, -3, 4, 2);
                                spawnEnemyParticle(3, 3, 4, 2);
                            }

                            ++enemies[spriteCursor].deathFrame;
                        }

                        break;
                    case 41:
                        if (!enemies[spriteCursor].dying) {
                            if (tiles[3] == null) {
                                // Nothing is drawn on the frame that loads. Only tiles[3] is
                                // tested, so a load made by another type into that slot also
                                // counts here. With the initial imageIndexes the offset is 12 + 4
                                // + 9 = 25; type 42 uses 26.
                                loadImages("Stages45.dat", tiles, 3, 1, imageIndexes[0] + 4 + imageIndexes[1]);
                            } else {
                                // The sprite bobs between y + 1 and y + 2, switching every two
                                // ticks.
                                g.drawImage(tiles[3], enemies[spriteCursor].x, enemies[spriteCursor].y + enemies[spriteCursor].animTick / 2 % 2 + 1, 3);
                            }
                        } else {
                            drawHitFlash(g, 0, 0);
                            if (enemies[spriteCursor].deathFrame == 0) {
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

                            ++enemies[spriteCursor].deathFrame;
                            charging = false;
                        }

                        break;
                }

                // The hit overlay plays images 36, 36, 37, 37, 38, 38 (36 + hitFrame / 2) over six
                // paints. It then clears itself and resets hitFrame for the next hit.
                if (enemies[spriteCursor].showHit) {
                    g.drawImage(gameImages[36 + enemies[spriteCursor].hitFrame / 2], enemies[spriteCursor].x + enemies[spriteCursor].hitOffsetX, enemies[spriteCursor].y + enemies[spriteCursor].hitOffsetY, 3);
                    ++enemies[spriteCursor].hitFrame;
                    if (enemies[spriteCursor].hitFrame > 5) {
                        enemies[spriteCursor].showHit = false;
                        enemies[spriteCursor].hitFrame = 0;
                    }
                }
            }

            ++spriteCursor;
        }

        spriteCursor = 0;

        // Flagged types are drawn in this second pass, after all the others, so they appear on
        // top.
        while (spriteCursor < 24) {
            if (enemies[spriteCursor].active && isFlagged(enemies[spriteCursor].type)) {
                switch (enemies[spriteCursor].type) {
                    case 29:
                        if (!enemies[spriteCursor].dying) {
                            drawPair(49, enemies[spriteCursor].x - 16, enemies[spriteCursor].y - 15, 16);
                            // Anchor 17 is HCENTER | TOP, so the image's top edge sits at y - 11.
                            g.drawImage(gameImages[55 + enemies[spriteCursor].animTick / 3 % 2], enemies[spriteCursor].x, enemies[spriteCursor].y - 11, 17);
                        } else {
                            drawHitFlash(g, 0, 0);
                            if (enemies[spriteCursor].deathFrame == 0) {
                                spawnEnemyParticle(1, 7, 1, 1);
                                spawnEnemyParticle(-12, -5, 1, 2);
                                spawnEnemyParticle(9, -5, 3, 2);
                                spawnEnemyParticle(0, -5, 3, 1);
                            }

                            ++enemies[spriteCursor].deathFrame;
                        }

                        break;
                    case 32:
                    case 52:
                    case 53:
                        if (!enemies[spriteCursor].dying) {
                            // animTick % 2 switches the frame on every tick.
                            drawPair(52 + enemies[spriteCursor].animTick%2, enemies[spriteCursor].x - 12, enemies[spriteCursor].y - 12, 12);
                        } else {
                            drawHitFlash(g, 0, 0);
                            ++enemies[spriteCursor].deathFrame;
                        }

                        break;
                    case 33:
                    case 54:
                        if (!enemies[spriteCursor].dying) {
                            drawPair(54 , enemies[spriteCursor].x - 12, enemies[spriteCursor].y - 12, 12);
                        } else {
                            drawHitFlash(g, 0, 0);
                            ++enemies[spriteCursor].deathFrame;
                        }

                        break;
                    case 35:
                        if (!enemies[spriteCursor].dying) {
                            if (tiles[5] == null) {
                                // This load is tested through tiles[5], not tiles[3]. The offset
                                // is imageIndexes[0], which is 12 initially.
                                loadImages("Stages45.dat", tiles, 3, 4, imageIndexes[0] + 0);
                            } else {
                                if (enemies[spriteCursor].state < 2) {
                                    drawPair(5, enemies[spriteCursor].x - 35, enemies[spriteCursor].y - 18 + 0, 35);
                                } else if (enemies[spriteCursor].state < 4) {
                                    drawPair(6, enemies[spriteCursor].x - 35, enemies[spriteCursor].y - 18 + 0, 35);
                                } else {
                                    drawPair(6, enemies[spriteCursor].x - 35, enemies[spriteCursor].y - 18 + 0, 35);
                                }
                            }
                        } else {
                            drawHitFlash(g, 0, 0);
                            if (enemies[spriteCursor].deathFrame == 0) {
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

                            ++enemies[spriteCursor].deathFrame;
                            releasing = false;
                        }

                        break;
                    case 40:
                        if (!enemies[spriteCursor].dying) {
                            if (enemies[spriteCursor].state < 4) {
                                g.drawImage(gameImages[56], enemies[spriteCursor].x, enemies[spriteCursor].y, 3);
                            } else {
                                g.drawImage(gameImages[57], enemies[spriteCursor].x, enemies[spriteCursor].y, 3);
                            }
                        } else {
                            drawHitFlash(g, 0, 0);
                            if (enemies[spriteCursor].deathFrame == 0) {
                                spawnEnemyParticle(2, 4, 1, 1);
                                spawnEnemyParticle(-1, -3, 3, 1);
                            }

                            ++enemies[spriteCursor].deathFrame;
                        }

                        break;
                    case 42:
                        // animTick advances here, during paint, and wraps at 10 even while dying
                        // or still loading. Then / 4 % 2 gives frame 3 for ticks 0-3 and 8-9 and
                        // frame 4 for ticks 4-7, which is six paints against four.
                        enemies[spriteCursor].animTick = (enemies[spriteCursor].animTick + 1) % 10;
                        if (!enemies[spriteCursor].dying) {
                            if (tiles[3] == null) {
                                loadImages("Stages45.dat", tiles, 3, 2, imageIndexes[0] + 4 + imageIndexes[1] + 1);
                            } else {
                                // Frame 3 sits at y - 24 and frame 4 at y - 12, so the sprite
                                // jumps 12 pixels as it alternates.
                                drawPair(3 + enemies[spriteCursor].animTick / 4 % 2, enemies[spriteCursor].x - 45, enemies[spriteCursor].animTick / 4 % 2 == 0 ? enemies[spriteCursor].y - 24 : enemies[spriteCursor].y - 12, 45);
                            }
                        } else {
                            drawHitFlash(g, 0, 0);
                            if (enemies[spriteCursor].deathFrame == 0) {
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

                            ++enemies[spriteCursor].deathFrame;
                            releasing = false;
                        }

                        break;
                    case 43:
                        if (!enemies[spriteCursor].dying) {
                            drawPair(49 + enemies[spriteCursor].animTick / 4 % 2, enemies[spriteCursor].x - 18, enemies[spriteCursor].y - 10, 18);
                        } else {
                            drawHitFlash(g, 0, 0);
                            if (enemies[spriteCursor].deathFrame == 0) {
                                spawnEnemyParticle(17, -3, 3, 2);
                                spawnEnemyParticle(-21, 6, 4, 2);
                            }

                            ++enemies[spriteCursor].deathFrame;
                        }

                        break;
                    case 44:
                        if (!enemies[spriteCursor].dying) {
                            // States other than 0 to 2 draw nothing.
                            switch (enemies[spriteCursor].state) {
                                case 0:
                                    drawPair(51, enemies[spriteCursor].x - 15, enemies[spriteCursor].y - 13, 15);
                                    break;
                                case 1:
                                    drawFlagFrame(enemies[spriteCursor].animFrame);
                                    break;
                                case 2:
                                    drawFlagFrameAlt(enemies[spriteCursor].animFrame);
                            }
                        } else {
                            drawHitFlash(g, 0, 0);
                            if (enemies[spriteCursor].deathFrame == 0) {
                                spawnEnemyParticle(4, 1, 1, 1);
                                spawnEnemyParticle(-3, -4, 1, 2);
                                spawnEnemyParticle(6, -7, 3, 1);
                                spawnEnemyParticle(-5, 5, 4, 2);
                            }

                            ++enemies[spriteCursor].deathFrame;
                        }

                        break;
                    case 45:
                        if (!enemies[spriteCursor].dying) {
                            // The sprite is drawn only on even states, so stepping state makes it
                            // blink.
                            if (enemies[spriteCursor].state % 2 == 0) {
                                g.drawImage(gameImages[54], enemies[spriteCursor].x, enemies[spriteCursor].y, 3);
                            }
                        } else {
                            drawHitFlash(g, 0, 0);
                            ++enemies[spriteCursor].deathFrame;
                        }

                        break;
                    case 46:
                        if (!enemies[spriteCursor].dying) {
                            g.drawImage(gameImages[55], enemies[spriteCursor].x, enemies[spriteCursor].y, 3);
                            // The overlay pair 61 is added only in states 1 and 2.
                            switch (enemies[spriteCursor].state) {
                                case 1:
                                case 2:
                                    drawPair(61, enemies[spriteCursor].x - 14, enemies[spriteCursor].y - 15, 14);
                                    break;
                                case 0:
                            }
                        } else {
                            drawHitFlash(g, 0, 0);
                            ++enemies[spriteCursor].deathFrame;
                        }

                        break;
                    case 47:
                        if (!enemies[spriteCursor].dying) {
                            if (enemies[spriteCursor].linked) {
                                drawSwingLeft(g);
                                // When linked, this hurts a player strictly between this enemy's x
                                // and the x of the enemy at linkIndex, if the y distance is under
                                // hitHeight + 3. Dashing or a cleared stage exempts the player.
                                // The 3 damage repeats on every painted frame of overlap.
                                if (!dashing && !stageCleared && player.x < enemies[enemies[spriteCursor].linkIndex].x && player.x > enemies[spriteCursor].x && distance(player.y, enemies[spriteCursor].y) < player.hitHeight + 3) {
                                    player.hp -= 3;
                                    checkPlayerDeath();
                                }
                            } else {
                                drawSwingRight(g);
                                // When unlinked, the reach has no far bound: any x to the right of
                                // this enemy counts.
                                if (!dashing && !stageCleared && player.x > enemies[spriteCursor].x && distance(player.y, enemies[spriteCursor].y) < player.hitHeight + 3) {
                                    player.hp -= 3;
                                    checkPlayerDeath();
                                }
                            }

                            g.drawImage(gameImages[56 + enemies[spriteCursor].animTick / 4 % 2], enemies[spriteCursor].x, enemies[spriteCursor].y, 3);
                        } else {
                            drawHitFlash(g, 0, 0);
                            ++enemies[spriteCursor].deathFrame;
                        }

                        break;
                    case 48:
                        if (!enemies[spriteCursor].dying) {
                            if (!enemies[spriteCursor].linked) {
                                drawSwingBack(g);
                                // Type 48 hurts only while unlinked, and only a player to its
                                // left.
                                if (!dashing && !stageCleared && player.x < enemies[spriteCursor].x && distance(player.y, enemies[spriteCursor].y) < player.hitHeight + 3) {
                                    player.hp -= 3;
                                    checkPlayerDeath();
                                }
                            }

                            drawFlippedImage(56 + enemies[spriteCursor].animTick / 4 % 2, enemies[spriteCursor].x, enemies[spriteCursor].y);
                        } else {
                            drawHitFlash(g, 0, 0);
                            ++enemies[spriteCursor].deathFrame;
                        }

                        break;
                    case 49:
                        if (!enemies[spriteCursor].dying) {
                            // Every type 49 overwrites drawX with its anchorIndex here.
                            drawX = enemies[spriteCursor].anchorIndex;
                            if (tiles[3] == null) {
                                loadImages("Stage6.dat", tiles, 3, 6, imageIndexes[2]);
                            } else {
                                // The four trailing parts use the next four anchors after
                                // anchorIndex, wrapping at 5. For example, anchorIndex 3 draws
                                // anchors 4, 0, 1 and 2. The head is drawn at the enemy's own
                                // position.
                                drawPair(5, anchors[(drawX + 1) % 5][0] - 14, anchors[(drawX + 1) % 5][1] - 14, 14);
                                drawPair(5, anchors[(drawX + 2) % 5][0] - 14 , anchors[(drawX + 2) % 5][1] - 14 , 14);
                                drawPair(4, anchors[(drawX + 3) % 5][0] - 14 , anchors[(drawX + 3) % 5][1] - 14 , 14);
                                drawPair(4, anchors[(drawX + 4) % 5][0] - 14 , anchors[(drawX + 4) % 5][1] - 14 , 14);
                                drawPair(3, enemies[spriteCursor].x - 14 , enemies[spriteCursor].y - 14 , 14);
                            }
                        } else {
                            drawHitFlash(g, 0, 0);
                            if (enemies[spriteCursor].deathFrame == 0) {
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

                            ++enemies[spriteCursor].deathFrame;
                        }

                        break;
                    case 50:
                        if (!enemies[spriteCursor].dying) {
							if (tiles[3] == null) {
                                // The offset is 17 + 6 = 23 with the initial imageIndexes, while
                                // type 49 uses 17.
                                loadImages("Stage6.dat", tiles, 3, 7, imageIndexes[2]+6);
                            } else {
								drawPair(3, enemies[spriteCursor].x-64 , enemies[spriteCursor].y-25 , 64);
							}
                        } else {
                            drawHitFlash(g, 0, 0);
                            if (enemies[spriteCursor].deathFrame == 0) {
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

                            ++enemies[spriteCursor].deathFrame;
                        }

                        break;
                    case 55:
                        if (!enemies[spriteCursor].dying) {

                            i = enemies[spriteCursor].state;
                            // Only states 1 to 12 draw and hit. State 0 and anything above 12
                            // leave the column invisible and harmless.
                            if (i > 0 && i <= 12) {
                                int dir;
                                int dx;
                                int dy;
                                // Each run of three states picks a frame base and an offset.
                                // States 1-3 use base 3, shifted 8 left. States 4-6 use base 6,
                                // shifted 7 up. States 7-9 use base 9, shifted 7 down. States
                                // 10-12 use base 12, shifted 8 right.
                                if (enemies[spriteCursor].state < 4) {
                                    dir = 3;
                                    dx = -8;
                                    dy = 0;
                                } else if (enemies[spriteCursor].state < 7) {
                                    dir = 6;
                                    dx = 0;
                                    dy = -7;
                                } else if (enemies[spriteCursor].state < 10) {
                                    dir = 9;
                                    dx = 0;
                                    dy = 7;
                                } else {
                                    dir = 12;
                                    dx = 8;
                                    dy = 0;
                                }

                                drawColumn(dir, dx, dy);

                                // States 1, 4, 7 and 10 (state % 3 == 1) never hurt. States 3, 6,
                                // 9 and 12 reach hitWidth + 20 from x + dx, and the others reach
                                // hitWidth + 7. The player must also be below y + dy. The 14
                                // damage is taken on every painted frame the test holds.
                                if (!dashing && !stageCleared && enemies[spriteCursor].state % 3 != 1 && distance(player.x, enemies[spriteCursor].x + dx) <= (enemies[spriteCursor].state % 3 == 0 ? player.hitWidth + 20 : player.hitWidth + 7) && player.y > enemies[spriteCursor].y + dy) {
                                    player.hp -= 14;
                                    checkPlayerDeath();
                                }
                            }
                        } else {
                            // Unlike the other types, a dying type 55 draws no hit flash.
                            if (enemies[spriteCursor].deathFrame == 0) {
                                spawnEnemyParticle(13, 8, 1, 2);
                                spawnEnemyParticle(-5, 10, 2, 1);
                                spawnEnemyParticle(0, 1, 4, 1);
                                spawnEnemyParticle(0, 15, 6, 2);
                                spawnEnemyParticle(5, 6, 8, 1);
                                spawnEnemyParticle(-13, 8, 10, 2);
                            }

                            ++enemies[spriteCursor].deathFrame;
                            // Once deathFrame passes 11 it restarts at -6. The count runs 0 to 11,
                            // then loops -6 to 11, which is 18 paints. Each return to 0 spawns the
                            // particle burst again, so a dying type 55 keeps bursting until it is
                            // switched off.
                            if (enemies[spriteCursor].deathFrame > 11) {
                                enemies[spriteCursor].deathFrame = -6;
                            }

                            // A dying type 55 stays active, looping its death frames, until the
                            // enemy at barTarget goes inactive. Only then is this slot freed.
                            if (!enemies[barTarget].active) {
                                enemies[spriteCursor].active = false;
                            }
                        }

                        break;
                }

                if (enemies[spriteCursor].showHit) {
                    // For type 46 the overlay shows only in state 0, but hitFrame still advances.
                    // In other states the effect runs out unseen.
                    if (enemies[spriteCursor].type != 46 || enemies[spriteCursor].state == 0) {
                        g.drawImage(gameImages[36 + enemies[spriteCursor].hitFrame / 2], enemies[spriteCursor].x + enemies[spriteCursor].hitOffsetX, enemies[spriteCursor].y + enemies[spriteCursor].hitOffsetY, 3);
                    }

                    ++enemies[spriteCursor].hitFrame;
                    if (enemies[spriteCursor].hitFrame > 5) {
                        enemies[spriteCursor].showHit = false;
                        enemies[spriteCursor].hitFrame = 0;
                    }
                }
            }

            ++spriteCursor;
        }
    }
	// Draws the head piece, then five stacked segments below it.
	private void drawColumn(int frame ,int offsetX,int offsetY){
		// The head frame is frame + 4 - state. With bases 3, 6, 9 and 12 it stays in 4..6; for
		// example, state 5 gives 6 + 4 - 5 = 5.
		int frame2 = frame + 4 - enemies[spriteCursor].state;
		// Each part is skipped until its own tile slot (4 or 7) is loaded, so the head and the
		// segments can start showing on different frames.
		if (tiles[4] != null) {
		drawPair(frame2, enemies[spriteCursor].x + offsetX - 15, enemies[spriteCursor].y + offsetY, 15);
		}
		// The segment frame is frame + 7 - state, which stays in 7..9; for example, state 5 gives
		// 8.
		frame2 = frame + 7 - enemies[spriteCursor].state;
		if (tiles[7] != null) {
			col = 0;
			// The segments sit 20 pixels apart, starting 19 below the head: offsets 19, 39, 59, 79
			// and 99.
			while (col < 5) {
				drawPair(frame2, enemies[spriteCursor].x + offsetX - 15, enemies[spriteCursor].y + offsetY + 19 + col * 20, 15);
				++col;
			}
		}
	}
	

}
