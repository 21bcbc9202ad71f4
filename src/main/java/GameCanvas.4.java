import com.nokia.mid.ui.FullCanvas;

public final class GameCanvas extends FullCanvas implements Runnable {

    public static int tick = 0;
    public boolean paused = false;
    public boolean ended = false;
    public static int counter = 0;
    public int frameTick = 0;
    protected byte[] dataBuffer = null;

    public final short[] moveDataSizes = {139, 145, 186};

    static final short[] fireDelays = {2327, 3234, 2805};

    protected byte phase = 0;
    protected short[] enemyTypes = null;

    public final int[] phaseEndTicksB = {1820, 2240, 2350};

    public final int[] costs = {1617, 2100, 2100};

    public final int[] widths = {119, 133, 175};

    public boolean muted = false;
    public boolean helpShown = false;
    public boolean titleShown = false;
    public int returnState = 0;
    public int selectedChar = 0;
    public int timer = 0;
    public boolean keyHandled = false;
    /**
     * Scratch slot indices. Entry 0 is the particle search cursor and the first claimed slot;
     * entries 1 to 3 hold the extra slots claimed by spawnEvent, so at least four entries are
     * needed.
     */
    public int[] bulletTimers;
    /**
     * Index into enemies of the enemy that spawns the shots and receives the events.
     */
    public int activeEnemy;

    public Sprite player = null;
    public Sprite[] enemies = null;
    /**
     * Must hold at least 40 entries, because every free-slot search scans indices 0 to 39.
     */
    public Sprite[] particles = null;
    /**
     * spawnEvent overwrites this with the number of particle slots claimed by the current event,
     * and uses it as an index into bulletTimers.
     */
    public int bossHp;
    /**
     * spawnEvent overwrites this with its loop index over the claimed slots.
     */
    public int bossMaxHp;
    public int dirX;
    public int dirY;
    public int barTarget;
    /**
     * The fire methods use this to choose spawn offsets and shot look; 57 places the muzzle to the
     * left and 58 to the right.
     */
    public short bonusCombo;
    // horizontal offsets cycled through by event 17
    public final short[] offsetTable = {-17, 7, 22, -22, 11, 17, -7, -2, 2, -11};
    /**
     * Cursor into offsetTable for event 17; it is kept within 0 to 9.
     */
    public int bossPhase2;

    /**
     * Launches one shot from the first free of the 40 particles, placed 10 px beside the active
     * enemy (to the left when bonusCombo is 57, otherwise to the right) and 15 px above it. shot 1
     * to 7 picks a direction with vx stepping from 3 down to -4 and vy always positive; other
     * values do nothing and leave bulletTimers[0] unchanged. On return bulletTimers[0] holds the
     * slot used, or 40 if every particle was busy and nothing fired.
     */
    private void fireAimed(int shot) {
        if (shot >= 1 && shot <= 7) {
            bulletTimers[0] = 0;
            while (bulletTimers[0] < 40) {
                if (!particles[bulletTimers[0]].inUse) {
                    particles[bulletTimers[0]].setPosition(bonusCombo == 57 ? enemies[activeEnemy].posX - 10 : enemies[activeEnemy].posX + 10, enemies[activeEnemy].posY - 15);
                    // The look depends on enemies[barTarget], not on the firing enemy: mode below
                    // 2 gives the kind-5 3x3 shot, otherwise the kind-7 6x6 one.
                    if (enemies[barTarget].mode < 2) {
                        this.setCurrentShotParams(5, 3, 3, 1);
                        particles[bulletTimers[0]].shotType = 2;
                    } else {
                        this.setCurrentShotParams(7, 6, 6, 1);
                        particles[bulletTimers[0]].shotType = 0;
                    }
                    switch (shot) {
                        case 1:
                            particles[bulletTimers[0]].vx = 3;
                            particles[bulletTimers[0]].vy = 2;
                            return;
                        case 2:
                            particles[bulletTimers[0]].vx = 2;
                            particles[bulletTimers[0]].vy = 3;
                            return;
                        case 3:
                            particles[bulletTimers[0]].vx = 2;
                            particles[bulletTimers[0]].vy = 5;
                            return;
                        case 4:
                            particles[bulletTimers[0]].vx = 0;
                            particles[bulletTimers[0]].vy = 6;
                            return;
                        case 5:
                            particles[bulletTimers[0]].vx = -2;
                            particles[bulletTimers[0]].vy = 5;
                            return;
                        case 6:
                            particles[bulletTimers[0]].vx = -3;
                            particles[bulletTimers[0]].vy = 4;
                            return;
                        case 7:
                            particles[bulletTimers[0]].vx = -4;
                            particles[bulletTimers[0]].vy = 2;
                            return;
                        default:
                            break;
                    }
                }
                bulletTimers[0]++;
            }
        }
    }

    /**
     * Same slot search and return rule as fireAimed. shot 1 to 10 walks a symmetric fan from (5,
     * 1) through (3, 3) to (-5, 1), with vy always positive. The spawn point and shot size come
     * from bonusCombo; for values other than 38, 41, 42, 44, 57 and 58, only the velocity is
     * written.
     */
    private void fireSpread(int shot) {
        if (shot >= 1 && shot <= 10) {
            bulletTimers[0] = 0;
            while (bulletTimers[0] < 40) {
                if (!particles[bulletTimers[0]].inUse) {
                    if (bonusCombo == 38) {
                        particles[bulletTimers[0]].setPosition(enemies[activeEnemy].posX, enemies[activeEnemy].posY + 5);
                        this.setCurrentShotParams(6, 3, 3, 1);
                        particles[bulletTimers[0]].shotType = 2;
                    } else if (bonusCombo == 41) {
                        particles[bulletTimers[0]].setPosition(enemies[activeEnemy].posX, enemies[activeEnemy].posY + 10);
                        this.setCurrentShotParams(6, 3, 3, 1);
                        particles[bulletTimers[0]].shotType = 2;
                    } else if (bonusCombo == 42) {
                        particles[bulletTimers[0]].setPosition(enemies[activeEnemy].posX, enemies[activeEnemy].posY + 8);
                        this.setCurrentShotParams(6, 6, 6, 1);
                        particles[bulletTimers[0]].shotType = 0;
                    } else if (bonusCombo == 44) {
                        particles[bulletTimers[0]].setPosition(enemies[activeEnemy].posX, enemies[activeEnemy].posY + 3);
                        this.setCurrentShotParams(6, 3, 3, 1);
                        particles[bulletTimers[0]].shotType = 2;
                    } else if (bonusCombo == 57 || bonusCombo == 58) {
                        particles[bulletTimers[0]].setPosition(bonusCombo == 57 ? enemies[activeEnemy].posX - 10 : enemies[activeEnemy].posX + 10, enemies[activeEnemy].posY - 15);
                        if (enemies[barTarget].mode < 2) {
                            this.setCurrentShotParams(5, 3, 3, 1);
                            particles[bulletTimers[0]].shotType = 2;
                        } else {
                            this.setCurrentShotParams(7, 6, 6, 1);
                            particles[bulletTimers[0]].shotType = 0;
                        }
                    }
                    switch (shot) {
                        case 1:
                            particles[bulletTimers[0]].vx = 5;
                            particles[bulletTimers[0]].vy = 1;
                            return;
                        case 2:
                            particles[bulletTimers[0]].vx = 4;
                            particles[bulletTimers[0]].vy = 2;
                            return;
                        case 3:
                            particles[bulletTimers[0]].vx = 3;
                            particles[bulletTimers[0]].vy = 3;
                            return;
                        case 4:
                            particles[bulletTimers[0]].vx = 2;
                            particles[bulletTimers[0]].vy = 4;
                            return;
                        case 5:
                            particles[bulletTimers[0]].vx = 1;
                            particles[bulletTimers[0]].vy = 5;
                            return;
                        case 6:
                            particles[bulletTimers[0]].vx = -1;
                            particles[bulletTimers[0]].vy = 5;
                            return;
                        case 7:
                            particles[bulletTimers[0]].vx = -2;
                            particles[bulletTimers[0]].vy = 4;
                            return;
                        case 8:
                            particles[bulletTimers[0]].vx = -3;
                            particles[bulletTimers[0]].vy = 3;
                            return;
                        case 9:
                            particles[bulletTimers[0]].vx = -4;
                            particles[bulletTimers[0]].vy = 2;
                            return;
                        case 10:
                            particles[bulletTimers[0]].vx = -5;
                            particles[bulletTimers[0]].vy = 1;
                            return;
                        default:
                            break;
                    }
                }
                bulletTimers[0]++;
            }
        }
    }

    /**
     * shot 1 to 8 walk eight directions 45 degrees apart, starting at (0, 4) and stepping through
     * (-4, 0), (0, -4) and (4, 0); shot 9 repeats direction 1. Every shot gets the same kind-4 5x5
     * look.
     */
    private void fireRadial(int shot) {
        if (shot >= 1 && shot <= 9) {
            bulletTimers[0] = 0;
            while (bulletTimers[0] < 40) {
                if (!particles[bulletTimers[0]].inUse) {
                    if (bonusCombo == 59) {
                        particles[bulletTimers[0]].setPosition(enemies[activeEnemy].posX, enemies[activeEnemy].posY - 10);
                    } else {
                        particles[bulletTimers[0]].setPosition(enemies[activeEnemy].posX, enemies[activeEnemy].posY);
                    }
                    this.setCurrentShotParams(4, 5, 5, 1);
                    particles[bulletTimers[0]].shotType = 0;
                    switch (shot) {
                        case 1:
                        case 9:
                            particles[bulletTimers[0]].vx = 0;
                            particles[bulletTimers[0]].vy = 4;
                            return;
                        case 2:
                            particles[bulletTimers[0]].vx = -3;
                            particles[bulletTimers[0]].vy = 3;
                            return;
                        case 3:
                            particles[bulletTimers[0]].vx = -4;
                            particles[bulletTimers[0]].vy = 0;
                            return;
                        case 4:
                            particles[bulletTimers[0]].vx = -3;
                            particles[bulletTimers[0]].vy = -3;
                            return;
                        case 5:
                            particles[bulletTimers[0]].vx = 0;
                            particles[bulletTimers[0]].vy = -4;
                            return;
                        case 6:
                            particles[bulletTimers[0]].vx = 3;
                            particles[bulletTimers[0]].vy = -3;
                            return;
                        case 7:
                            particles[bulletTimers[0]].vx = 4;
                            particles[bulletTimers[0]].vy = 0;
                            return;
                        case 8:
                            particles[bulletTimers[0]].vx = 3;
                            particles[bulletTimers[0]].vy = 3;
                            return;
                        default:
                            break;
                    }
                }
                bulletTimers[0]++;
            }
        }
    }

    /**
     * Twelve directions 30 degrees apart at a speed of about 6: (0, ±6), (±3, ±5), (±5, ±3) and
     * (±6, 0). The shot box is stretched along the motion: 2x8 for vertical, 8x2 for horizontal,
     * and 3x5 or 5x3 in between. The direction field records the shot number.
     */
    private void fireBurst(int shot) {
        if (shot >= 1 && shot <= 12) {
            bulletTimers[0] = 0;
            while (bulletTimers[0] < 40) {
                if (!particles[bulletTimers[0]].inUse) {
                    particles[bulletTimers[0]].setPosition(enemies[activeEnemy].posX, enemies[activeEnemy].posY);
                    particles[bulletTimers[0]].shotType = 9;
                    particles[bulletTimers[0]].direction = shot;
                    switch (shot) {
                        case 1:
                            this.setCurrentShotParams(4, 2, 8, 1);
                            particles[bulletTimers[0]].vx = 0;
                            particles[bulletTimers[0]].vy = 6;
                            return;
                        case 2:
                            this.setCurrentShotParams(4, 3, 5, 1);
                            particles[bulletTimers[0]].vx = -3;
                            particles[bulletTimers[0]].vy = 5;
                            return;
                        case 3:
                            this.setCurrentShotParams(4, 5, 3, 1);
                            particles[bulletTimers[0]].vx = -5;
                            particles[bulletTimers[0]].vy = 3;
                            return;
                        case 4:
                            this.setCurrentShotParams(4, 8, 2, 1);
                            particles[bulletTimers[0]].vx = -6;
                            particles[bulletTimers[0]].vy = 0;
                            return;
                        case 5:
                            this.setCurrentShotParams(4, 5, 3, 1);
                            particles[bulletTimers[0]].vx = -5;
                            particles[bulletTimers[0]].vy = -3;
                            return;
                        case 6:
                            this.setCurrentShotParams(4, 3, 5, 1);
                            particles[bulletTimers[0]].vx = -3;
                            particles[bulletTimers[0]].vy = -5;
                            return;
                        case 7:
                            this.setCurrentShotParams(4, 2, 8, 1);
                            particles[bulletTimers[0]].vx = 0;
                            particles[bulletTimers[0]].vy = -6;
                            return;
                        case 8:
                            this.setCurrentShotParams(4, 3, 5, 1);
                            particles[bulletTimers[0]].vx = 3;
                            particles[bulletTimers[0]].vy = -5;
                            return;
                        case 9:
                            this.setCurrentShotParams(4, 5, 3, 1);
                            particles[bulletTimers[0]].vx = 5;
                            particles[bulletTimers[0]].vy = -3;
                            return;
                        case 10:
                            this.setCurrentShotParams(4, 8, 2, 1);
                            particles[bulletTimers[0]].vx = 6;
                            particles[bulletTimers[0]].vy = 0;
                            return;
                        case 11:
                            this.setCurrentShotParams(4, 5, 3, 1);
                            particles[bulletTimers[0]].vx = 5;
                            particles[bulletTimers[0]].vy = 3;
                            return;
                        case 12:
                            this.setCurrentShotParams(4, 3, 5, 1);
                            particles[bulletTimers[0]].vx = 3;
                            particles[bulletTimers[0]].vy = 5;
                            return;
                        default:
                            break;
                    }
                }
                bulletTimers[0]++;
            }
        }
    }

    /**
     * Handles one scripted event for the active enemy. It claims the first free particle of the
     * 40, applies the event, then applies the variant's shot look and returns, so the outer loop
     * body runs at most once. When all 40 particles are in use nothing happens at all, including
     * events 24 to 45 that only change the enemy's movement state. bossHp is reused here as the
     * number of claimed slots, whose indices sit in bulletTimers[0] up to bulletTimers[bossHp -
     * 1].
     */
    private void spawnEvent(int variant, short event) {
        bulletTimers[0] = 0;
        while (bulletTimers[0] < 40) {
            if (!particles[bulletTimers[0]].inUse) {
                switch (event) {
                    case 1:
                        if (variant == 1) {
                            particles[bulletTimers[0]].setPosition(enemies[activeEnemy].posX, enemies[activeEnemy].posY + 10);
                        } else {
                            particles[bulletTimers[0]].setPosition(enemies[activeEnemy].posX, enemies[activeEnemy].posY + 3);
                        }
                        particles[bulletTimers[0]].vx = 0;
                        particles[bulletTimers[0]].vy = 1;
                        bossHp = 1;
                        if (variant == 0) {
                            enemies[activeEnemy].advancing = false;
                        }
                        break;
                    case 2:
                        particles[bulletTimers[0]].setPosition(enemies[activeEnemy].posX, enemies[activeEnemy].posY + 3);
                        particles[bulletTimers[0]].vx = -1;
                        particles[bulletTimers[0]].vy = 2;
                        bossHp = 1;
                        // Search for a second free slot starting just past the first.
                        // bulletTimers[1] holds the candidate index; when a slot is taken, the
                        // index after it is stored in the next entry and bossHp grows. If no free
                        // slot is found before 40, only one particle is spawned and bossHp stays
                        // 1.
                        bulletTimers[bossHp] = bulletTimers[0] + 1;
                        while (bulletTimers[bossHp] < 40 && bossHp < 2) {
                            if (!particles[bulletTimers[bossHp]].inUse) {
                                particles[bulletTimers[bossHp]].setPosition(enemies[activeEnemy].posX, enemies[activeEnemy].posY + 3);
                                particles[bulletTimers[bossHp]].vx = 1;
                                particles[bulletTimers[bossHp]].vy = 2;
                                bulletTimers[bossHp + 1] = bulletTimers[bossHp] + 1;
                                bossHp++;
                            }
                            bulletTimers[bossHp]++;
                        }
                        break;
                    case 3:
                        particles[bulletTimers[0]].setPosition(enemies[activeEnemy].posX, enemies[activeEnemy].posY + 3);
                        particles[bulletTimers[0]].vx = -1;
                        particles[bulletTimers[0]].vy = 2;
                        bossHp = 1;
                        // Same search as event 2 but for up to three slots, so it can write as far
                        // as bulletTimers[3]; bulletTimers needs at least four entries.
                        bulletTimers[bossHp] = bulletTimers[0] + 1;
                        while (bulletTimers[bossHp] < 40 && bossHp < 3) {
                            if (!particles[bulletTimers[bossHp]].inUse) {
                                particles[bulletTimers[bossHp]].setPosition(enemies[activeEnemy].posX, enemies[activeEnemy].posY + 3);
                                if (bossHp == 1) {
                                    particles[bulletTimers[bossHp]].vx = 0;
                                    particles[bulletTimers[bossHp]].vy = 2;
                                } else if (bossHp == 2) {
                                    particles[bulletTimers[bossHp]].vx = 1;
                                    particles[bulletTimers[bossHp]].vx = 0;
                                    particles[bulletTimers[bossHp]].vy = 2;
                                }
                                bulletTimers[bossHp + 1] = bulletTimers[bossHp] + 1;
                                bossHp++;
                            }
                            bulletTimers[bossHp]++;
                        }
                        break;
                    case 5:
                        // Reset to 0 first because aimAt writes to the slot at
                        // bulletTimers[bossHp], and with 0 that is the slot just found. Afterwards
                        // bossHp is set to 1 so variants 52 and 54 type exactly that one slot.
                        bossHp = 0;
                        if (variant == 37) {
                            particles[bulletTimers[bossHp]].setPosition(enemies[activeEnemy].posX, enemies[activeEnemy].posY - 9);
                        } else {
                            particles[bulletTimers[bossHp]].setPosition(enemies[activeEnemy].posX, enemies[activeEnemy].posY);
                        }
                        aimAt(player.posX - enemies[activeEnemy].posX, player.posY - enemies[activeEnemy].posY - 3);
                        bossHp = 1;
                        break;
                    case 12:
                        if (variant == 39) {
                            particles[bulletTimers[0]].setPosition(enemies[activeEnemy].posX, enemies[activeEnemy].posY + 6);
                            particles[bulletTimers[0]].frameBase = 0;
                            this.aimSprite(player.posX - enemies[activeEnemy].posX, player.posY - enemies[activeEnemy].posY - 10, bulletTimers[0]);
                        } else if (variant == 36) {
                            // The x shift of 3 at spawn is taken back out of the aim delta, so the
                            // aim is measured from the spawn point.
                            particles[bulletTimers[0]].setPosition(enemies[activeEnemy].posX + 3, enemies[activeEnemy].posY);
                            particles[bulletTimers[0]].frameBase = 0;
                            this.aimSprite(player.posX - enemies[activeEnemy].posX - 3, player.posY - enemies[activeEnemy].posY, bulletTimers[0]);
                        } else if (variant == 50) {
                            particles[bulletTimers[0]].setPosition(enemies[activeEnemy].posX, enemies[activeEnemy].posY + 22);
                            particles[bulletTimers[0]].frameBase = 3;
                            this.aimSprite(player.posX - enemies[activeEnemy].posX, player.posY - enemies[activeEnemy].posY - 8, bulletTimers[0]);
                        } else {
                            particles[bulletTimers[0]].setPosition(enemies[activeEnemy].posX, enemies[activeEnemy].posY);
                            particles[bulletTimers[0]].frameBase = 0;
                            this.aimSprite(player.posX - enemies[activeEnemy].posX, player.posY - enemies[activeEnemy].posY, bulletTimers[0]);
                        }
                        bossHp = 1;
                        break;
                    case 14:
                        if (variant == 50) {
                            particles[bulletTimers[0]].setPosition(enemies[activeEnemy].posX, enemies[activeEnemy].posY + 16);
                            particles[bulletTimers[0]].frameBase = 9;
                            this.aimSprite(player.posX - enemies[activeEnemy].posX, player.posY - enemies[activeEnemy].posY - 10, bulletTimers[0]);
                        } else {
                            particles[bulletTimers[0]].setPosition(enemies[activeEnemy].posX, enemies[activeEnemy].posY + 3);
                            particles[bulletTimers[0]].frameBase = 0;
                            this.aimSprite(player.posX - enemies[activeEnemy].posX, player.posY - enemies[activeEnemy].posY - 3, bulletTimers[0]);
                        }
                        bossHp = 1;
                        break;
                    case 17: //bullet pattern
                        // bossPhase2 must be 0 to 9 on entry to index the ten entries of
                        // offsetTable. It advances once per spawn and wraps after 9, so ten spawns
                        // in a row use every offset once. This event leaves bossHp as it was.
                        particles[bulletTimers[0]].setPosition(enemies[activeEnemy].posX + offsetTable[bossPhase2], enemies[activeEnemy].posY + 6);
                        particles[bulletTimers[0]].vx = 0;
                        particles[bulletTimers[0]].vy = 1;
                        bossPhase2++;
                        if (bossPhase2 > 9) {
                            bossPhase2 = 0;
                        }
                        break;
                    case 20:
                        particles[bulletTimers[0]].setPosition(enemies[activeEnemy].posX - 3, enemies[activeEnemy].posY - 9);
                        particles[bulletTimers[0]].frameBase = 0;
                        // The +3 and +9 move the aim origin to the spawn point (enemy x - 3, y -
                        // 9), so the shot heads at the player from where it appears. Events 21 to
                        // 23 follow the same pattern with their own offsets.
                        this.aimSprite(player.posX - enemies[activeEnemy].posX + 3, player.posY - enemies[activeEnemy].posY + 9, bulletTimers[0]);
                        bossHp = 1;
                        break;
                    case 21:
                        particles[bulletTimers[0]].setPosition(enemies[activeEnemy].posX + 3, enemies[activeEnemy].posY - 9);
                        particles[bulletTimers[0]].frameBase = 0;
                        this.aimSprite(player.posX - enemies[activeEnemy].posX - 3, player.posY - enemies[activeEnemy].posY + 9, bulletTimers[0]);
                        bossHp = 1;
                        break;
                    case 22:
                        particles[bulletTimers[0]].setPosition(enemies[activeEnemy].posX - 3, enemies[activeEnemy].posY - 6);
                        particles[bulletTimers[0]].frameBase = 0;
                        this.aimSprite(player.posX - enemies[activeEnemy].posX + 3, player.posY - enemies[activeEnemy].posY + 6, bulletTimers[0]);
                        bossHp = 1;
                        break;
                    case 23:
                        particles[bulletTimers[0]].setPosition(enemies[activeEnemy].posX + 3, enemies[activeEnemy].posY - 6);
                        particles[bulletTimers[0]].frameBase = 0;
                        this.aimSprite(player.posX - enemies[activeEnemy].posX - 3, player.posY - enemies[activeEnemy].posY + 6, bulletTimers[0]);
                        bossHp = 1;
                        break;
                    case 24:
                        enemies[activeEnemy].advancing = true;
                        enemies[activeEnemy].timer = 1;
                        enemies[activeEnemy].reversed = false;
                        break;
                    case 25:
                        enemies[activeEnemy].advancing = false;
                        enemies[activeEnemy].timer = 10;
                        enemies[activeEnemy].reversed = false;
                        break;
                    case 26:
                        enemies[activeEnemy].timer = 1;
                        enemies[activeEnemy].reversed = true;
                        break;
                    case 28:
                        // Only an enemy in mode 0 switches to mode 2; any other mode is left
                        // alone, so repeating this event has no further effect.
                        if (enemies[activeEnemy].mode == 0) {
                            enemies[activeEnemy].mode = 2;
                            enemies[activeEnemy].timer = 0;
                        }
                        break;
                    case 29:
                        // Event 29 spawns a particle moving at (0, 1), then falls into event 30 to
                        // start the enemy advancing.
                        particles[bulletTimers[0]].setPosition(enemies[activeEnemy].posX, enemies[activeEnemy].posY);
                        particles[bulletTimers[0]].vx = 0;
                        particles[bulletTimers[0]].vy = 1;
                        bossHp = 1;
                        // falls through
                    case 30:
                        enemies[activeEnemy].advancing = true;
                        enemies[activeEnemy].timer = 1;
                        break;
                    case 31:
                        enemies[activeEnemy].advancing = false;
                        enemies[activeEnemy].timer = 9;
                        break;
                    case 33:
                        enemies[activeEnemy].advancing = true;
                        enemies[activeEnemy].timer = 1;
                        enemies[activeEnemy].reversed = false;
                        break;
                    case 34:
                        enemies[activeEnemy].advancing = false;
                        enemies[activeEnemy].timer = 1;
                        enemies[activeEnemy].reversed = false;
                        break;
                    case 35:
                        enemies[activeEnemy].advancing = true;
                        enemies[activeEnemy].timer = 1;
                        enemies[activeEnemy].reversed = true;
                        break;
                    case 36:
                        enemies[activeEnemy].advancing = false;
                        enemies[activeEnemy].timer = 1;
                        enemies[activeEnemy].reversed = true;
                        break;
                    case 37:
                        enemies[activeEnemy].mode = 1;
                        enemies[activeEnemy].timer = 1;
                        break;
                    case 38:
                        enemies[activeEnemy].mode = 4;
                        enemies[activeEnemy].timer = 1;
                        break;
                    case 39:
                        enemies[activeEnemy].mode = 7;
                        enemies[activeEnemy].timer = 1;
                        break;
                    case 40:
                        enemies[activeEnemy].mode = 10;
                        enemies[activeEnemy].timer = 1;
                        break;
                    case 41:
                        enemies[activeEnemy].reversed = true;
                        enemies[activeEnemy].timer = 1;
                        break;
                    case 42:
                        enemies[activeEnemy].reversed = false;
                        enemies[activeEnemy].timer = 1;
                        enemies[activeEnemy].advancing = true;
                        break;
                    case 43:
                        enemies[activeEnemy].reversed = false;
                        enemies[activeEnemy].timer = 10;
                        enemies[activeEnemy].advancing = false;
                        break;
                    case 44:
                        enemies[activeEnemy].advancing = true;
                        enemies[activeEnemy].timer = 1;
                        break;
                    case 45:
                        enemies[activeEnemy].advancing = false;
                        enemies[activeEnemy].timer = 17;
                        break;
                    default:
                        break;
                }
                // Shot size and look are chosen by variant after the event switch has placed the
                // particle. For variants not listed here the slot keeps whatever kind, size and
                // shotType it had before.
                switch (variant) {
                    case 30:
                    case 32:
                        this.setCurrentShotParams(5, 3, 3, 2);
                        particles[bulletTimers[0]].shotType = 2;
                        return;
                    case 31:
                    case 37:
                        this.setCurrentShotParams(5, 6, 6, 2);
                        particles[bulletTimers[0]].shotType = 0;
                        return;
                    case 33:
                        this.setCurrentShotParams(4, 3, 3, 2);
                        particles[bulletTimers[0]].shotType = 2;
                        return;
                    case 34:
                        this.setCurrentShotParams(4, 3, 3, 1);
                        particles[bulletTimers[0]].shotType = 10;
                        particles[bulletTimers[0]].frame = 0;
                        particles[bulletTimers[0]].counter = 10;
                        return;
                    case 35:
                        this.setCurrentShotParams(10, 5, 5, 2);
                        particles[bulletTimers[0]].shotType = 6;
                        particles[bulletTimers[0]].mode = 0;
                        particles[bulletTimers[0]].frame = 0;
                        return;
                    case 36:
                        this.setCurrentShotParams(3, 3, 3, 1);
                        particles[bulletTimers[0]].shotType = 4;
                        particles[bulletTimers[0]].frame = 0;
                        return;
                    case 39:
                        this.setCurrentShotParams(4, 3, 3, 1);
                        particles[bulletTimers[0]].shotType = 4;
                        particles[bulletTimers[0]].frame = 0;
                        return;
                    case 45:
                        this.setCurrentShotParams(5, 14, 14, 2);
                        particles[bulletTimers[0]].shotType = 8;
                        particles[bulletTimers[0]].frame = 0;
                        // This break reaches the return after the switch, so it ends the call like
                        // the other cases.
                        break;
                    case 50:
                        this.setCurrentShotParams(5, 3, 3, 1);
                        particles[bulletTimers[0]].shotType = 4;
                        particles[bulletTimers[0]].frame = 0;
                        return;
                    case 52:
                    case 54:
                        // Types every slot the event claimed: bossMaxHp walks 0 to bossHp - 1 and
                        // setShotParams writes through bulletTimers[bossMaxHp]. Event 2 can yield
                        // two slots and event 3 three; the count is whatever bossHp holds when
                        // this runs.
                        bossMaxHp = 0;
                        while (bossMaxHp < bossHp) {
                            this.setShotParams(3, 3, 3, 2);
                            particles[bulletTimers[bossMaxHp]].shotType = 2;
                            bossMaxHp++;
                        }
                        break;
                    case 53:
                        this.setCurrentShotParams(5, 3, 3, 2);
                        particles[bulletTimers[0]].shotType = 4;
                        particles[bulletTimers[0]].frame = 0;
                        return;
                    default:
                        break;
                }
                return;
            }
            bulletTimers[0]++;
        }
    }

    /**
     * Writes to the slot at bulletTimers[bossMaxHp]; it is used while bossMaxHp walks through the
     * claimed slots.
     */
    private void setShotParams(int kind, int width, int height, int lane) {
        particles[bulletTimers[bossMaxHp]].kind = kind;
        particles[bulletTimers[bossMaxHp]].width = width;
        particles[bulletTimers[bossMaxHp]].height = height;
        particles[bulletTimers[bossMaxHp]].lane = lane;
    }

    /**
     * Writes to the slot at bulletTimers[0], the one the current search just found.
     */
    private void setCurrentShotParams(int kind, int width, int height, int lane) {
        particles[bulletTimers[0]].kind = kind;
        particles[bulletTimers[0]].width = width;
        particles[bulletTimers[0]].height = height;
        particles[bulletTimers[0]].lane = lane;
    }

    // Picks one of a few fixed velocity vectors closest to the direction (dx, dy).
    private void aimAt(int dx, int dy) {
        // Signs are split off so the slope tests below work on magnitudes; the chosen vector gets
        // its signs back at the end. The result goes to the slot at bulletTimers[bossHp], so the
        // caller must set bossHp first.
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
        // The thresholds on |dy| / |dx| are 6, 5/3, 3/5 and 1/6, giving five vectors from straight
        // vertical to straight horizontal. Example: dx = -10, dy = 20 fails 20 >= 60 but passes 60
        // >= 50, so it picks (1, 3), which becomes (-1, 3). dx = dy = 0 passes the first test and
        // gives (0, 3).
        if (dy >= 6 * dx) {
            particles[bulletTimers[bossHp]].vx = 0;
            particles[bulletTimers[bossHp]].vy = 3;
        } else if (3 * dy >= 5 * dx) {
            particles[bulletTimers[bossHp]].vx = 1;
            particles[bulletTimers[bossHp]].vy = 3;
        } else if (5 * dy >= 3 * dx) {
            particles[bulletTimers[bossHp]].vx = 2;
            particles[bulletTimers[bossHp]].vy = 2;
        } else if (6 * dy >= dx) {
            particles[bulletTimers[bossHp]].vx = 3;
            particles[bulletTimers[bossHp]].vy = 1;
        } else {
            particles[bulletTimers[bossHp]].vx = 3;
            particles[bulletTimers[bossHp]].vy = 0;
        }
        particles[bulletTimers[bossHp]].vx *= dirX;
        particles[bulletTimers[bossHp]].vy *= dirY;
    }
}
