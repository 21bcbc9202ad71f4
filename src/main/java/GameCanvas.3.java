import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {

    public static int counter = 0;
    public boolean paused = false;
    public boolean ready = false;
    public static int tick = 0;
    public int counter2 = 0;

    protected byte phase = 0;

    public final int[] hpMaxes = {960, 1160, 1195};
    public final int[] phaseRestartTicks = {700, 1040, 1002};
    public final int[] heights = {52, 55, 86};
    public final int[] phaseEndTicksB = {1820, 2240, 2350};
    public final int[] costs = {1617, 2100, 2100};
    public final int[] widths = {119, 133, 175};

    public String message = null;
    public String caption = null;
    public boolean fireHeld = false;
    public boolean inMenu = false;
    public boolean finished = false;
    public boolean paintRequested = false;

    public int menuIndex = 0;
    public int cursorX2 = 0;
    public int animFrame = 0;

    // Power-up item bar slots, 0 means empty
    public int[] itemSlots;

    public int delay;
    public int timer = 0;

    // Frames since the last volley
    public int bombs = 0;

    public boolean stateFlag = false;
    public boolean attackHeld = false;

    // Number of items held in the item bar
    public int ammoCount = 0;

    /**
     * chainCount lengthens the hit columns of checkContactA and checkContactB.
     */
    public int chainCount = 0;
    public boolean formationBlocked = false;
    public boolean bossActive3 = false;
    public boolean dead = false;

    // The charge strength
    public int charge;

    // Index into the player bullet array
    public int activeBulletIndex;

    // Player bullet slots chosen for the current volley
    public int[] bulletSlots;
    public int[] bulletSlotsB;

    public int activeIndex;
    public int frameIndex = 0;
    public int bulletIndex;

    // Index into the enemy sprite array
    public int enemyIdx;

    // Index into the item sprite array
    public int itemIndex;

    // Index into the item bar
    public int maxHitPoints;

    public int bossTimer = 0;
    public boolean poweredUp = false;

    // Widened collision range around the player
    public boolean autoCollect = false;

    public Sprite player = null;
    public Sprite[] sprites = null;
    public Sprite[] bullets = null;
    public Sprite[] enemies = null;
    public Sprite[] effects = null;

    public int fadeTimer;
    public boolean bossPhase = false;
    public int blinkTimer = 0;

    // Player is temporarily immune after a hit
    public boolean hitFlash = false;

    // One point for each destroyed enemy
    public int bonusScore;

    public boolean bossSpawned = false;
    public boolean altSpawnLocked = false;
    /**
     * A kill of kind 55 advances the stage of the sprite at this index.
     */
    public int bossIndex;
    /**
     * checkContactB uses loadTotal as the x position of its hit column.
     */
    public int loadTotal;
    /**
     * checkContactB uses loadStep as the lower y limit of its hit column.
     */
    public int loadStep;
    /**
     * Every caller of damageEnemy sets this to the hp just taken, so kind 46 can give it back.
     */
    public int damage;
    public int menuSelection;
    /**
     * flags[2] switches on both the 2.5 times kill score and the extra point of damage per enemy
     * bullet.
     */
    public byte[] flags = new byte[4];
    protected Image[] altSprites = new Image[10];
    int bufferState;

    private void fireVolley() {
        // A volley needs at least five frames since the last one, as counted in bombs. Any of the
        // blocking flags also stops it.
        if (formationBlocked || attackHeld || dead || bossActive3 || player.dying || bombs <= 4) {
            return;
        }
        bulletSlots[0] = 0;
        while (bulletSlots[0] < 25) {
            // Find an inactive player bullet and fire it
            if (!bullets[bulletSlots[0]].active) {
                // This returns after a free slot is found, so menuIndex 2 blocks firing without
                // resetting bombs.
                if (menuIndex == 2) {
                    return;
                }
                menuSelection = 0;
                bombs = 0;
                // type % 3 picks the shot kind, which sets radius and damage. type / 3 picks the
                // power level: 0 fires one bullet, 1 fires three and 2 fires five. collectPickups
                // keeps type at 8 or below, so the level never exceeds 2.
                if (player.type % 3 == 0) {
                    fireShot(2, 3, 3);
                } else if (player.type % 3 == 1) {
                    fireShot(4, 5, 4);
                } else if (player.type % 3 == 2) {
                    fireShot(6, 7, 5);
                }
                menuSelection = 1;
                if (player.type / 3 == 0) {
                    return;
                }
                // menuSelection doubles as the bullet's place in the volley and picks its start
                // offset in fireShot. Slot menuSelection + 1 is written before the count check, so
                // bulletSlots needs at least six elements.
                bulletSlots[menuSelection] = bulletSlots[0] + 1;
                // Higher power levels add side bullets
                while (bulletSlots[menuSelection] < 25) {
                    if (!bullets[bulletSlots[menuSelection]].active) {
                        if (player.type % 3 == 0) {
                            fireShot(2, 2, 3);
                        } else if (player.type % 3 == 1) {
                            fireShot(4, 4, 4);
                        } else if (player.type % 3 == 2) {
                            fireShot(6, 6, 5);
                        }
                        bulletSlots[menuSelection + 1] = bulletSlots[menuSelection] + 1;
                        menuSelection++;
                        if (player.type / 3 == 1 && menuSelection == 3) {
                            return;
                        }
                        if (player.type / 3 == 2 && menuSelection == 5) {
                            return;
                        }
                    }
                    bulletSlots[menuSelection]++;
                }
            }
            bulletSlots[0]++;
        }
    }

    // Set up one player bullet of the current volley
    private void fireShot(int radiusX, int radiusY, int dmg) {
        // Position and direction are set only for places 0 to 4. Any other place keeps the
        // bullet's previous values.
        bullets[bulletSlots[menuSelection]].type = player.type % 3;
        bullets[bulletSlots[menuSelection]].slot = menuSelection;
        bullets[bulletSlots[menuSelection]].radiusX = radiusX;
        bullets[bulletSlots[menuSelection]].radiusY = radiusY;
        bullets[bulletSlots[menuSelection]].damage = dmg;
        // Start position and direction depend on the bullet's place in the volley
        switch (menuSelection) {
            // Place 0 flies straight up at 9. Places 1 and 2 spread by 1 at speed 8, and places 3
            // and 4 spread by 2 at speed 7, so wider bullets climb more slowly.
            case 0:
                bullets[bulletSlots[menuSelection]].setPosition(player.x, player.y - 9);
                bullets[bulletSlots[menuSelection]].dx = 0;
                bullets[bulletSlots[menuSelection]].dy = -9;
                return;
            case 1:
                bullets[bulletSlots[menuSelection]].setPosition(player.x - 1, player.y - 8);
                bullets[bulletSlots[menuSelection]].dx = -1;
                bullets[bulletSlots[menuSelection]].dy = -8;
                return;
            case 2:
                bullets[bulletSlots[menuSelection]].setPosition(player.x + 1, player.y - 8);
                bullets[bulletSlots[menuSelection]].dx = 1;
                bullets[bulletSlots[menuSelection]].dy = -8;
                return;
            case 3:
                bullets[bulletSlots[menuSelection]].setPosition(player.x - 2, player.y - 7);
                bullets[bulletSlots[menuSelection]].dx = -2;
                bullets[bulletSlots[menuSelection]].dy = -7;
                return;
            case 4:
                bullets[bulletSlots[menuSelection]].setPosition(player.x + 2, player.y - 7);
                bullets[bulletSlots[menuSelection]].dx = 2;
                bullets[bulletSlots[menuSelection]].dy = -7;
                return;
            default:
                return;
        }
    }

    // Move player bullets until they leave the screen area
    private void moveShots() {
        activeBulletIndex = 0;
        while (activeBulletIndex < 25) {
            if (bullets[activeBulletIndex].active) {
                // Bounds are tested before moving, so a bullet is retired one step after it leaves
                // x 2 to 130 or y 2 to 148.
                if (bullets[activeBulletIndex].y < 2 || bullets[activeBulletIndex].x < 2 || bullets[activeBulletIndex].x > 130 || bullets[activeBulletIndex].y > 148) {
                    bullets[activeBulletIndex].active = false;
                } else {
                    bullets[activeBulletIndex].x += bullets[activeBulletIndex].dx;
                    bullets[activeBulletIndex].y += bullets[activeBulletIndex].dy;
                }
            }
            activeBulletIndex++;
        }
    }

    // Advance the animation of living enemies
    private void animateEnemies() {
        activeIndex = 0;
        while (activeIndex < 24) {
            if (sprites[activeIndex].active && !sprites[activeIndex].dying) {
                // Animation frames run 0 to 11. updatePlayer is called while activeIndex still
                // points at this enemy.
                sprites[activeIndex].frame = (sprites[activeIndex].frame + 1) % 12;
                updatePlayer();
            }
            activeIndex++;
        }
    }

    // Charged shot against enemies and enemy bullets
    private void checkShotHits() {
        enemyIdx = 0;
        while (enemyIdx < 24) {
            if (sprites[enemyIdx].active && !sprites[enemyIdx].dying && player.active && !isInvulnerable()) {

                // The charged beam is tested as a column of boxes, stepping the charge down by 3
                // from at most 15. A charge of 7 tests 7, 4 and 1. At 15 the box is centred 61
                // above the player with half width 25 and half height 7; at 0 it sits 9 above with
                // half width 3.
                fadeTimer = charge;
                if (fadeTimer > 15) {
                    fadeTimer = 15;
                }
                damage = 2;
                while (fadeTimer >= 0) {
                    if (distance(player.x, sprites[enemyIdx].x) <= 3 + (fadeTimer * 3) / 2 + sprites[enemyIdx].radiusX) {
                        if (distance(player.y - 9 - (fadeTimer * 7) / 2, sprites[enemyIdx].y) <= fadeTimer / 2 + sprites[enemyIdx].radiusY) {
                            sprites[enemyIdx].hp -= damage;
                            damageEnemy();
                            // The break limits each enemy to one hit of 2 per call, however many
                            // boxes overlap it.
                            break;
                        }
                    }
                    fadeTimer -= 3;
                }
            }
            enemyIdx++;
        }
        // enemyIdx is reused here to index the enemy bullet array.
        enemyIdx = 0;
        while (enemyIdx < 40) {
            // Enemy bullets of type 6 ignore the beam. Types 4, 5, 7 and 10 are set dying instead
            // of vanishing at once.
            if (enemies[enemyIdx].active && player.active && enemies[enemyIdx].type != 6) {
                fadeTimer = charge;
                if (fadeTimer > 15) {
                    fadeTimer = 15;
                }
                while (fadeTimer >= 0) {
                    if (distance(player.x, enemies[enemyIdx].x) <= 3 + (fadeTimer * 3) / 2 + enemies[enemyIdx].radiusX) {
                        if (distance(player.y - 10 - (fadeTimer * 7) / 2, enemies[enemyIdx].y) <= fadeTimer / 2 + enemies[enemyIdx].radiusY) {
                            if (enemies[enemyIdx].type == 4 || enemies[enemyIdx].type == 5 || enemies[enemyIdx].type == 7 || enemies[enemyIdx].type == 10) {
                                enemies[enemyIdx].dying = true;
                            } else {
                                enemies[enemyIdx].active = false;
                            }
                        }
                    }
                    fadeTimer -= 3;
                }
            }
            enemyIdx++;
        }
    }

    private void checkContactA() {
        enemyIdx = 0;
        while (enemyIdx < 24) {
            if (sprites[enemyIdx].active && !sprites[enemyIdx].dying && player.active && !isInvulnerable()) {
                if (distance(player.x, sprites[enemyIdx].x) <= 6 + sprites[enemyIdx].radiusX) {
                    // The hit column grows upward with chainCount. With chainCount 3 it is centred
                    // 18 above the player and spans from 6 to 30 above. With chainCount 0 its
                    // height is only the enemy's own radiusY.
                    if (distance(player.y - 6 - chainCount * 4, sprites[enemyIdx].y) <= chainCount * 4 + sprites[enemyIdx].radiusY) {
                        damage = 2;
                        sprites[enemyIdx].hp -= damage;
                        damageEnemy();
                    }
                }
            }
            enemyIdx++;
        }
        enemyIdx = 0;
        while (enemyIdx < 40) {
            if (enemies[enemyIdx].active && player.active) {
                if (distance(player.x, enemies[enemyIdx].x) <= 6 + enemies[enemyIdx].radiusX) {
                    if (distance(player.y - 5 - chainCount * 4, enemies[enemyIdx].y) <= chainCount * 4 + enemies[enemyIdx].radiusY) {
                        if (enemies[enemyIdx].type == 4) {
                            enemies[enemyIdx].dying = true;
                        } else {
                            enemies[enemyIdx].active = false;
                        }
                    }
                }
            }
            enemyIdx++;
        }
    }

    private void checkContactB() {
        enemyIdx = 0;
        while (enemyIdx < 24) {
            if (sprites[enemyIdx].active && !sprites[enemyIdx].dying && player.active && !isInvulnerable()) {
                // This column is placed at loadTotal and loadStep rather than at the player, and
                // it has no upper end. Everything above loadStep + radiusY - 5 * chainCount and
                // within 8 + radiusX across is hit.
                if (distance(loadTotal, sprites[enemyIdx].x) <= 8 + sprites[enemyIdx].radiusX) {
                    if (sprites[enemyIdx].y < loadStep + sprites[enemyIdx].radiusY - 5 * chainCount) {
                        damage = 2;
                        sprites[enemyIdx].hp -= damage;
                        damageEnemy();
                    }
                }
            }
            enemyIdx++;
        }
        enemyIdx = 0;
        while (enemyIdx < 40) {
            if (enemies[enemyIdx].active && player.active) {
                if (distance(loadTotal, enemies[enemyIdx].x) <= 8 + enemies[enemyIdx].radiusX) {
                    // Enemy bullets use 6 * chainCount here instead of 5.
                    if (enemies[enemyIdx].y < loadStep + enemies[enemyIdx].radiusY - 6 * chainCount) {
                        if (enemies[enemyIdx].type == 4) {
                            enemies[enemyIdx].dying = true;
                        } else {
                            enemies[enemyIdx].active = false;
                        }
                    }
                }
            }
            enemyIdx++;
        }
    }

    private void checkProximityHits() {
        enemyIdx = 0;
        while (enemyIdx < 24) {
            if (sprites[enemyIdx].active && !sprites[enemyIdx].dying && player.active && !isInvulnerable()) {
                // The tests are joined by or, so an enemy passes when it is close on either axis
                // alone, not only inside a box around the player. Each call takes 1 hp.
                if (distance(player.x, sprites[enemyIdx].x) < 5 + sprites[enemyIdx].radiusX
                        || distance(player.y, sprites[enemyIdx].y) < 5 + sprites[enemyIdx].radiusY
                        || distance(distance(player.x, sprites[enemyIdx].x), distance(player.y, sprites[enemyIdx].y)) < 3 + (sprites[enemyIdx].radiusX + sprites[enemyIdx].radiusY) / 2) {
                    damage = 1;
                    sprites[enemyIdx].hp -= damage;
                    damageEnemy();
                }
            }
            enemyIdx++;
        }
        enemyIdx = 0;
        while (enemyIdx < 40) {
            if (enemies[enemyIdx].active && player.active) {
                if (distance(player.x, enemies[enemyIdx].x) < 5 + enemies[enemyIdx].radiusX
                        || distance(player.y, enemies[enemyIdx].y) < 5 + enemies[enemyIdx].radiusY
                        || distance(distance(player.x, enemies[enemyIdx].x), distance(player.y, enemies[enemyIdx].y)) < 3 + (enemies[enemyIdx].radiusX + enemies[enemyIdx].radiusY) / 2) {
                    if (enemies[enemyIdx].type == 4) {
                        enemies[enemyIdx].dying = true;
                    } else {
                        enemies[enemyIdx].active = false;
                    }
                }
            }
            enemyIdx++;
        }
    }

    // Finish enemies whose dying animation has run long enough
    private void removeDeadEnemies() {
        enemyIdx = 0;
        while (enemyIdx < 24) {
            if (sprites[enemyIdx].active && sprites[enemyIdx].dying) {
                // Dying enemies are handed to update only after their counter passes 12.
                if (sprites[enemyIdx].counter > 12) {
                    sprites[enemyIdx].update();
                }
            }
            enemyIdx++;
        }
    }

    // Collision between player bullets and enemies
    private void checkBulletHits() {
        bulletIndex = 0;
        while (bulletIndex < 25) {
            if (bullets[bulletIndex].active) {
                enemyIdx = 0;
                while (enemyIdx < 24) {
                    if (sprites[enemyIdx].active && !sprites[enemyIdx].dying && player.active && !isInvulnerable()) {
                        if (distance(bullets[bulletIndex].x, sprites[enemyIdx].x) <= bullets[bulletIndex].radiusX + sprites[enemyIdx].radiusX) {
                            if (distance(bullets[this.bulletIndex].y, sprites[this.enemyIdx].y) <= bullets[this.bulletIndex].radiusY + sprites[this.enemyIdx].radiusY) {
                                // A bullet is used up by its first hit, and the break moves on to
                                // the next bullet, so one bullet never hits two enemies.
                                bullets[this.bulletIndex].active = false;
                                damage = bullets[this.bulletIndex].damage;
                                sprites[this.enemyIdx].hp -= damage;
                                damageEnemy();
                                // Knock a surviving enemy back from the hit point
                                if (!sprites[this.enemyIdx].dying) {
                                    sprites[this.enemyIdx].knocked = true;
                                    sprites[this.enemyIdx].knockTimer = 0;
                                    // Knockback is the offset from the enemy to the bullet. The
                                    // vertical part is halved, except for kinds 15 and 18.
                                    sprites[this.enemyIdx].knockX = bullets[this.bulletIndex].x - sprites[this.enemyIdx].x;
                                    sprites[this.enemyIdx].knockY = (bullets[this.bulletIndex].y - sprites[this.enemyIdx].y) / 2;
                                    if (sprites[this.enemyIdx].kind == 15 || sprites[this.enemyIdx].kind == 18) {
                                        sprites[this.enemyIdx].knockY = bullets[this.bulletIndex].y - sprites[this.enemyIdx].y;
                                    }
                                    break;
                                }
                                break;
                            }
                        }
                    }
                    enemyIdx++;
                }
            }
            bulletIndex++;
        }
    }

    // Whether the current enemy cannot be hit right now
    private boolean isInvulnerable() {
        // This reads sprites[enemyIdx], so the caller must set enemyIdx first. Kinds 57 and 58 can
        // never be hit, kinds 35 and 40 only up to stage 3, and kind 50 only from stage 2.
        if ((sprites[enemyIdx].kind == 35 && sprites[enemyIdx].stage > 3) || (sprites[enemyIdx].kind == 40 && sprites[enemyIdx].stage > 3)) {
            return true;
        }
        if ((sprites[this.enemyIdx].kind == 50 && sprites[this.enemyIdx].stage < 2) || sprites[this.enemyIdx].kind == 57 || sprites[this.enemyIdx].kind == 58) {
            return true;
        }
        return false;
    }

    /**
     * Callers must take the hit off hp and store the same amount in damage before calling, with
     * enemyIdx on the struck enemy. The kind 46 branch relies on damage to undo that subtraction
     * exactly.
     */
    private void damageEnemy() {
        // This enemy heals the damage back while in a later stage
        if (sprites[this.enemyIdx].kind == 46 && sprites[this.enemyIdx].stage > 0) {
            sprites[this.enemyIdx].hp += this.damage;
            return;
        }
        // While the player is dying, kills are neither scored nor marked dying, but the hp already
        // taken by the caller stays taken.
        if (player.dying) {
            return;
        }
        if (sprites[this.enemyIdx].hp <= 0) {
            this.bonusScore++;
            playSound(6);
            if (player.active) {
                if (flags[2] == 0) {
                    player.score += sprites[this.enemyIdx].score;
                } else {
                    // With flags[2] set, the reward is multiplied by 2.5 and rounded down, so 41
                    // becomes 102.
                    player.score += (sprites[this.enemyIdx].score * 5) / 2;
                }
            }
            // Marking the enemy dying before the boss sweep keeps the sweep below from counting it
            // a second time in bonusScore.
            sprites[this.enemyIdx].dying = true;
            // A defeated boss takes all other enemies and enemy bullets with it
            if (sprites[this.enemyIdx].boss && sprites[this.enemyIdx].kind != 55 && sprites[this.enemyIdx].kind != 57 && sprites[this.enemyIdx].kind != 58) {
                for (int i = 0; i < 24; ++i) {
                    if (sprites[i].active && !sprites[i].dying) {
                        this.bonusScore++;
                        sprites[i].dying = true;
                    }
                }

                for (int i = 0; i < 40; ++i) {
                    if (this.enemies[i].active) {
                        this.enemies[i].active = false;
                    }
                }
                // releaseMenuImage is called only when altSprites[3] is loaded, and true is passed
                // on the last call of each group.
                if (sprites[this.enemyIdx].kind == 35 || sprites[this.enemyIdx].kind == 42 || sprites[this.enemyIdx].kind == 50) {
                    this.altSpawnLocked = false;
                    this.bossPhase = true;
                    switch (sprites[enemyIdx].kind) {
                        case 42:
                            if (altSprites[3] != null) {
                                releaseMenuImage((short) 3, false);
                                releaseMenuImage((short) 4, true);
                            }
                            break;
                        case 50:
                            if (altSprites[3] != null) {
                                releaseMenuImage((short) 3, false);
                                releaseMenuImage((short) 4, false);
                                releaseMenuImage((short) 5, false);
                                releaseMenuImage((short) 6, false);
                                releaseMenuImage((short) 7, false);
                                releaseMenuImage((short) 8, false);
                                releaseMenuImage((short) 9, true);
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    // Kinds 34, 41 and 49 stop the sound, clear bossSpawned and set frameIndex and
                    // bossTimer.
                    if (this.sprites[this.enemyIdx].kind == 34) {
                        this.stopSound();
                        this.bossSpawned = false;
                        this.frameIndex = 73;
                        this.bossTimer = 1000;
                    } else if (this.sprites[this.enemyIdx].kind == 41) {
                        this.stopSound();
                        this.bossSpawned = false;
                        this.releaseMenuImage((short) 3, false);
                        this.frameIndex = 68;
                        this.bossTimer = 1200;
                    } else if (this.sprites[this.enemyIdx].kind == 49) {
                        this.stopSound();
                        this.bossSpawned = false;
                        this.releaseMenuImage((short) 3, false);
                        this.releaseMenuImage((short) 4, false);
                        this.releaseMenuImage((short) 5, false);
                        this.releaseMenuImage((short) 6, false);
                        this.releaseMenuImage((short) 7, false);
                        this.releaseMenuImage((short) 8, true);
                        this.frameIndex = 102;
                        this.bossTimer = 1200;
                    }
                }
            } else if (sprites[this.enemyIdx].kind == 55) {
                ++this.sprites[this.bossIndex].stage;
            }
            // The enemy drops items
            if (sprites[this.enemyIdx].powerUp > 0) {
                this.spawnEnemyShots();
            }
            // Release a linked partner
            if ((sprites[this.enemyIdx].kind == 47 || sprites[this.enemyIdx].kind == 48) && sprites[this.enemyIdx].linked) {
                sprites[sprites[this.enemyIdx].partnerIndex].linked = false;
            }
        }
    }

    // Spawn the items dropped by the current enemy
    private void spawnEnemyShots() {
        // powerUp 1 to 5 drops that one item, 6 to 11 drops two and 12 or more drops three. Pairs
        // and triples come from the tables below: 8 gives items 1 and 4, and 12 gives 4, 5 and 2.
        // Only five item slots exist, so if too few are free the remaining items are not dropped.
        if (sprites[enemyIdx].powerUp < 6) {
            // One item
            itemIndex = 0;
            while (itemIndex < 5) {
                if (!effects[itemIndex].active) {
                    effects[itemIndex].setPosition(sprites[enemyIdx].x, sprites[enemyIdx].y);
                    effects[itemIndex].powerUp = sprites[enemyIdx].powerUp;
                    // The single item's direction comes from animFrame: it goes right when
                    // animFrame is even and up when it is divisible by 3. An item spawned within 5
                    // of the top goes down at 2 instead.
                    effects[itemIndex].dx = (animFrame % 2 == 0) ? 2 : -2;
                    effects[itemIndex].dy = (animFrame % 3 == 0) ? -1 : 1;
                    if (effects[itemIndex].y < 5) {
                        effects[itemIndex].dy = 2;
                    }
                    // Items 1 and 2 get radiusX 9 and bar items 3 to 5 get 10. radiusX serves both
                    // axes when the item is picked up.
                    if (effects[itemIndex].powerUp <= 2) {
                        effects[itemIndex].radiusX = 9;
                        return;
                    }
                    effects[itemIndex].radiusX = 10;
                    return;
                }
                itemIndex++;
            }
        } else if (sprites[enemyIdx].powerUp < 12) {
            // Two items
            bufferState = 0;
            itemIndex = 0;
            while (itemIndex < 5) {
                if (!effects[itemIndex].active) {
                    effects[itemIndex].setPosition(sprites[enemyIdx].x, sprites[enemyIdx].y);
                    // The first item of a pair goes right and the second goes left, both moving
                    // down.
                    effects[itemIndex].dx = (bufferState == 0) ? 2 : -2;
                    effects[itemIndex].dy = 1;
                    if (bufferState == 0) {
                        switch (sprites[enemyIdx].powerUp) {
                            case 6:
                                effects[itemIndex].powerUp = 2;
                                break;
                            case 7:
                                effects[itemIndex].powerUp = 1;
                                break;
                            case 8:
                                effects[itemIndex].powerUp = 1;
                                break;
                            case 9:
                                effects[itemIndex].powerUp = 1;
                                break;
                            case 10:
                                effects[itemIndex].powerUp = 2;
                                break;
                            case 11:
                                effects[itemIndex].powerUp = 5;
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (sprites[enemyIdx].powerUp) {
                            case 6:
                                effects[itemIndex].powerUp = 1;
                                break;
                            case 7:
                                effects[itemIndex].powerUp = 3;
                                break;
                            case 8:
                                effects[itemIndex].powerUp = 4;
                                break;
                            case 9:
                                effects[itemIndex].powerUp = 5;
                                break;
                            case 10:
                                effects[itemIndex].powerUp = 4;
                                break;
                            case 11:
                                effects[itemIndex].powerUp = 3;
                                break;
                            default:
                                break;
                        }
                    }
                    if (effects[itemIndex].powerUp <= 2) {
                        effects[itemIndex].radiusX = 9;
                    } else {
                        effects[itemIndex].radiusX = 10;
                    }
                    ++bufferState;
                    if (bufferState == 2) {
                        return;
                    }
                }
                ++itemIndex;
            }
        } else {
            // Three items
            bufferState = 0;
            itemIndex = 0;
            while (itemIndex < 5) {
                if (!effects[itemIndex].active) {
                    effects[itemIndex].setPosition(sprites[enemyIdx].x, sprites[enemyIdx].y);
                    // The first item of a triple goes left and the others go right. Only the
                    // second moves up.
                    effects[itemIndex].dx = (bufferState == 0) ? -2 : 2;
                    effects[itemIndex].dy = (bufferState == 1) ? -1 : 1;
                    if (bufferState == 0) {
                        switch (sprites[enemyIdx].powerUp) {
                            case 12:
                                effects[itemIndex].powerUp = 4;
                                break;
                            case 13:
                                effects[itemIndex].powerUp = 1;
                                break;
                            case 14:
                                effects[itemIndex].powerUp = 4;
                                break;
                            default:
                                break;
                        }
                    } else if (bufferState == 1) {
                        switch (sprites[enemyIdx].powerUp) {
                            case 12:
                                effects[itemIndex].powerUp = 5;
                                break;
                            case 13:
                                effects[itemIndex].powerUp = 2;
                                break;
                            case 14:
                                effects[itemIndex].powerUp = 1;
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (sprites[enemyIdx].powerUp) {
                            case 12:
                                effects[itemIndex].powerUp = 2;
                                break;
                            case 13:
                                effects[itemIndex].powerUp = 3;
                                break;
                            case 14:
                                effects[itemIndex].powerUp = 2;
                                break;
                            default:
                                break;
                        }
                    }
                    if (effects[itemIndex].powerUp <= 2) {
                        effects[itemIndex].radiusX = 9;
                    } else {
                        effects[itemIndex].radiusX = 10;
                    }
                    bufferState++;
                    if (bufferState == 3) {
                        return;
                    }
                }
                itemIndex++;
            }
        }
    }

    // Move the items; an item vanishes after bouncing off the edges 7 times
    private void moveEnemyShots() {
        itemIndex = 0;
        while (itemIndex < 5) {
            if (effects[itemIndex].active) {
                bounceShot();
                if (effects[itemIndex].counter < 7) {
                    effects[itemIndex].x += effects[itemIndex].dx;
                    effects[itemIndex].y += effects[itemIndex].dy;
                } else {
                    effects[itemIndex].active = false;
                    // After one item expires, the remaining items are not moved in this call.
                    return;
                }
            }
            itemIndex++;
        }
    }

    // Reverse the item's direction at the screen edges and count the bounces
    private void bounceShot() {
        // Edges are tested before moving, with limits 0 and 128 on both axes. Every counted bounce
        // brings the item closer to the limit of 7 checked in moveEnemyShots.
        if (effects[itemIndex].x <= 0) {
            effects[itemIndex].dx = 0 - effects[itemIndex].dx;
            ++effects[itemIndex].counter;
        }
        if (effects[itemIndex].x >= 128) {
            effects[itemIndex].dx = 0 - effects[itemIndex].dx;
            ++effects[itemIndex].counter;
        }
        // While fewer than two bounces have been counted, reaching the top turns the item down at
        // speed 2 without counting.
        if (effects[itemIndex].y <= 0) {
            if (effects[itemIndex].counter < 2) {
                effects[itemIndex].dy = 2;
            } else {
                effects[itemIndex].dy = 0 - effects[itemIndex].dy;
                ++effects[itemIndex].counter;
            }
        }
        if (effects[itemIndex].y >= 128) {
            effects[itemIndex].dy = 0 - effects[itemIndex].dy;
            ++effects[itemIndex].counter;
        }
    }

    // Collisions of the player with enemy bullets and enemies
    private void checkPlayerCollisions() {
        bulletIndex = 0;
        while (bulletIndex < 40) {
            if (enemies[bulletIndex].active && player.active) {
                // With autoCollect, the player clears enemy bullets within 10 of either side and
                // takes no damage from them. In the sprite loop below, the player also hits
                // enemies without being hurt.
                if (autoCollect) {
                    if (distance(enemies[bulletIndex].x, player.x) <= enemies[bulletIndex].radiusX + 10) {
                        if (distance(enemies[bulletIndex].y, player.y) <= enemies[bulletIndex].radiusY + 10) {
                            if (enemies[bulletIndex].type == 4) {
                                enemies[bulletIndex].dying = true;
                            } else {
                                enemies[bulletIndex].active = false;
                            }
                        }
                    }
                } else if (distance(enemies[bulletIndex].x, player.x) <= enemies[bulletIndex].radiusX + player.radiusX) {
                    if (distance(enemies[bulletIndex].y, player.y) <= enemies[bulletIndex].radiusY + player.radiusY) {
                        if (enemies[bulletIndex].type == 4) {
                            enemies[bulletIndex].dying = true;
                        } else {
                            enemies[bulletIndex].active = false;
                        }
                        // While hitFlash is on, the bullet still vanishes but costs no hp and no
                        // power level.
                        if (!hitFlash) {
                            // With flags[2] set, each bullet costs one more hp.
                            if (flags[2] == 0) {
                                player.hp -= enemies[bulletIndex].damage;
                            } else {
                                player.hp -= enemies[bulletIndex].damage + 1;
                            }
                            checkPlayerDeath();
                            if (!player.dying) {
                                // Knock the player back from the hit point
                                player.knocked = true;
                                player.knockTimer = 0;
                                player.knockX = (enemies[bulletIndex].x - player.x) / 2;
                                player.knockY = (enemies[bulletIndex].y - player.y) / 2;
                            }
                        }
                    }
                }
            }
            bulletIndex++;
        }

        enemyIdx = 0;
        while (enemyIdx < 24) {
            // Only kinds accepted by isFlagged can be touched. isInvulnerable is called after
            // enemyIdx is set for this enemy.
            if (sprites[enemyIdx].active && player.active && !isInvulnerable() && isFlagged(sprites[enemyIdx].kind)) {
                if (autoCollect) {
                    if (distance(sprites[enemyIdx].x, player.x) <= sprites[enemyIdx].radiusX + 10) {
                        if (distance(sprites[enemyIdx].y, player.y) <= sprites[enemyIdx].radiusY + 10) {
                            damage = player.damage;
                            sprites[enemyIdx].hp -= damage;
                            damageEnemy();
                        }
                    }
                } else if (distance(sprites[enemyIdx].x, player.x) <= sprites[enemyIdx].radiusX + player.radiusX) {
                    if (distance(sprites[enemyIdx].y, player.y) <= sprites[enemyIdx].radiusY + player.radiusY) {
                        if (!sprites[enemyIdx].dying) {
                            damage = player.damage;
                            sprites[enemyIdx].hp -= damage;
                            damageEnemy();
                            if (!hitFlash) {
                                player.hp -= sprites[enemyIdx].damage;
                                checkPlayerDeath();
                            }
                        }
                    }
                }
            }
            enemyIdx++;
        }
    }

    // Handle a hit on the player: death when HP falls below zero, otherwise lose a power level
    private void checkPlayerDeath() {
        if (player.dying) {
            return;
        }
        // Restarting blinkTimer makes the immunity count from this hit.
        blinkTimer = 0;
        hitFlash = true;
        // Death needs hp below zero, so a player left at exactly 0 survives.
        if (player.hp < 0) {
            stopSound();
            player.counter = 0;
            player.dying = true;
            player.active = false;
            resetState();
            spawnBurst(1);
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
        // Any hit that does not kill costs one power level, down to 0.
        if (player.type > 0) {
            --player.type;
        }
    }

    // Pick up items touching the player
    private void collectPickups() {
        if (!player.active) {
            return;
        }
        itemIndex = 0;
        while (itemIndex < 5) {
            // The vertical test also uses the item's radiusX, the only radius spawnEnemyShots
            // sets.
            if (effects[itemIndex].active
                    && distance(effects[itemIndex].x, player.x) <= effects[itemIndex].radiusX + player.radiusX + 4
                    && distance(effects[itemIndex].y, player.y) <= effects[itemIndex].radiusX + player.radiusY + 4
                    && player.active) {
                effects[itemIndex].active = false;
                playSound(1);
                // A power item collected at type 8 has no effect and gives no score.
                if (effects[itemIndex].powerUp == 1 && player.type < 8) {
                    // Power level up
                    player.score += 100;
                    player.powered = true;
                    player.frame = 0;
                    player.type++;
                    poweredUp = true;
                } else if (effects[itemIndex].powerUp == 2) {
                    // Restore HP
                    player.score += 100;
                    player.powered = true;
                    player.frame = 0;
                    // HP rises by 8 and ends at 19 at most: 10 becomes 18, and 11 or more becomes
                    // 19.
                    if (player.hp >= 11) {
                        player.hp = 19;
                    } else {
                        player.hp += 8;
                    }
                } else if (effects[itemIndex].powerUp >= 3 && effects[itemIndex].powerUp <= 5) {
                    // Bar items score 200 even when all five slots are full and the item is lost.
                    player.score += 200;
                    // Put the item into the first empty slot of the item bar
                    maxHitPoints = 0;
                    while (maxHitPoints < 5) {
                        if (itemSlots[maxHitPoints] == 0) {
                            ammoCount++;
                            itemSlots[maxHitPoints] = effects[itemIndex].powerUp;
                            // Returning here ends collection for this call, so another touching
                            // item is picked up on a later call.
                            return;
                        }
                        maxHitPoints++;
                    }
                }
            }
            itemIndex++;
        }
    }
}
