import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;

/**
 * Full-screen Nokia canvas holding the game state. Sprites live in fixed pools that are switched
 * on and off through their active flags rather than being created and dropped.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
	public static int counter = 0;
	public boolean paused = false;
	public boolean ready = false;

	public static int tick = 0;
	public int counter2 = 0;

	protected byte[] dataBuffer = null;
	public final short[] moveDataSizes = { 139, 145, 186 };
	static final short[] fireDelays = { 2327, 3234, 2805 };

	protected byte phase = (byte) 0;

	protected short[] enemyTypes = null;
	public final int[] phaseEndTicksB = { 1820, 2240, 2350 };

	public final int[] costs = { 1617, 2100, 2100 };
	public final int[] widths = { 119, 133, 175 };

	public boolean fireHeld = false;
	public boolean inMenu = false;
	public boolean bossActive = false;
	public int timer = 0;
	public int bombs = 0;
	public boolean autoCollect = false;
	public int mode;
	public int enemyCount;
	public int activeIndex;
	public int bossTimer = 0;
	public Sprite player = null;
	public Sprite[] sprites = null;
	public Sprite[] bullets = null;
	public Sprite[] enemies = null;
	public boolean bossPhase = false;
	public int dirX;
	public int dirY;
	public int pixelsX;
	public boolean bossSpawned = false;
	public boolean altSpawnLocked = false;
	public boolean fired;
	public Sprite[] particles = null;
	public short bonusScore2;
	public short bonusLives;
	public short bonusTime;
	public short bonusCombo;
	public short bonusMultiplier;

	/**
	 * Five-entry ring of recent positions, written by kind 49 sprites in updatePlayer using
	 * lastHeading as the write index.
	 */
	public int[][] anchors = { { 64, -6 }, { 64, -6 }, { 64, -6 },
			{ 64, -6 }, { 64, -6 } };

	public Sound[] sounds = new Sound[8];
	InputStream resourceStream = null;

	/**
	 * Points enemy index towards the offset (dx, dy) using twelve headings. Heading 0 is straight
	 * down, 3 is left, 6 is up and 9 is right. Each heading's velocity has a Manhattan length of
	 * 3.
	 */
	private void aimSprite(int dx, int dy, int index) {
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

		// Picks the heading in the lower-right quadrant from the slope of the absolute offsets.
		// For example, dx 10 and dy 3 gives 5*3 >= 10, so heading 10.
		if (dy >= 5 * dx) {
			enemies[index].heading = 0;
		} else if (dy >= dx) {
			enemies[index].heading = 11;
		} else if (5 * dy >= dx) {
			enemies[index].heading = 10;
		} else {
			enemies[index].heading = 9;
		}

		if (dirX == -1) {
			// Mirrors left-right. In the example above, a negative dx turns heading 10 into 2,
			// which is velocity (-2, 1).
			enemies[index].heading = (12 - enemies[index].heading) % 12;
		}

		if (dirY == -1) {
			// Mirrors up-down, as (18 - h) % 12. With dx 0 and dy -10, heading 0 becomes 6, which
			// is velocity (0, -3).
			enemies[index].heading = (12 - enemies[index].heading + 6) % 12;
		}

		// turn at most one step towards the target heading
		if (enemies[index].lastHeading != enemies[index].heading) {
			if (enemies[index].lastHeading < 6) {
				if ((enemies[index].lastHeading + 6) % 12 > enemies[index].heading
						&& enemies[index].lastHeading < enemies[index].heading) {
					enemies[index].heading = (enemies[index].lastHeading + 1) % 12;
				} else {
					enemies[index].heading = (enemies[index].lastHeading + 11) % 12;
				}

				enemies[index].lastHeading = enemies[index].heading;
			} else if ((enemies[index].lastHeading + 6) % 12 <= enemies[index].heading
					&& enemies[index].lastHeading >= enemies[index].heading) {
				enemies[index].heading = (enemies[index].lastHeading + 11) % 12;
				enemies[index].lastHeading = enemies[index].heading;
			} else {
				enemies[index].heading = (enemies[index].lastHeading + 1) % 12;
				enemies[index].lastHeading = enemies[index].heading;
			}
		}

		// The heading is always 0..11 here, so every case sets both velocities.
		switch (enemies[index].heading) {
		case 0:
			enemies[index].velX = 0;
			enemies[index].velY = 3;
			break;
		case 1:
			enemies[index].velX = -1;
			enemies[index].velY = 2;
			break;
		case 2:
			enemies[index].velX = -2;
			enemies[index].velY = 1;
			break;
		case 3:
			enemies[index].velX = -3;
			enemies[index].velY = 0;
			break;
		case 4:
			enemies[index].velX = -2;
			enemies[index].velY = -1;
			break;
		case 5:
			enemies[index].velX = -1;
			enemies[index].velY = -2;
			break;
		case 6:
			enemies[index].velX = 0;
			enemies[index].velY = -3;
			break;
		case 7:
			enemies[index].velX = 1;
			enemies[index].velY = -2;
			break;
		case 8:
			enemies[index].velX = 2;
			enemies[index].velY = -1;
			break;
		case 9:
			enemies[index].velX = 3;
			enemies[index].velY = 0;
			break;
		case 10:
			enemies[index].velX = 2;
			enemies[index].velY = 1;
			break;
		case 11:
			enemies[index].velX = 1;
			enemies[index].velY = 2;
		}
	}

	/**
	 * Advances all 40 enemy slots. The loop index is the field enemyCount, so it reads 40 once the
	 * loop ends.
	 */
	private void updateSprites() {
		for (enemyCount = 0; enemyCount < 40; ++enemyCount) {
			if (enemies[enemyCount].active) {
				// Hit enemies sink one pixel per call while fired is set. The continue statements
				// below skip everything else for them, including the bounds check.
				if (enemies[enemyCount].hit && fired) {
					++enemies[enemyCount].y;
				}

				if (enemies[enemyCount].type == 4) {
					// a hit enemy is neither checked nor moved
					if (enemies[enemyCount].hit) {
						continue;
					}

					// A bullet hits when the two boxes overlap, with 2 pixels of slack on each
					// axis. It only counts while the player is active, and the bullet is used up.
					for (int k = 0; k < 25; ++k) {
						if (bullets[k].active
								&& player.active
								&& distance(enemies[enemyCount].x,
										bullets[k].x) <= enemies[enemyCount].halfWidth
										+ bullets[k].halfWidth + 2
								&& distance(enemies[enemyCount].y,
										bullets[k].y) <= enemies[enemyCount].halfHeight
										+ bullets[k].halfHeight + 2) {
							enemies[enemyCount].hit = true;
							bullets[k].active = false;
						}
					}

					++enemies[enemyCount].timer;
					// Re-aims every fifth tick only while timer is below 60, at timers 5, 10, …,
					// 55. After that the enemy keeps its last heading.
					if (enemies[enemyCount].timer % 5 == 0
							&& enemies[enemyCount].timer < 60 && player.active) {
						aimSprite(
								player.x - enemies[enemyCount].x,
								player.y - enemies[enemyCount].y,
								enemyCount);
					}
				} else if (enemies[enemyCount].type == 10) {
					if (enemies[enemyCount].hit) {
						continue;
					}

					for (int k = 0; k < 25; ++k) {
						if (bullets[k].active
								&& player.active
								&& distance(enemies[enemyCount].x,
										bullets[k].x) <= enemies[enemyCount].halfWidth
										+ bullets[k].halfWidth + 2
								&& distance(enemies[enemyCount].y,
										bullets[k].y) <= enemies[enemyCount].halfHeight
										+ bullets[k].halfHeight + 2) {
							bullets[k].active = false;
							// Type 10 absorbs bullet power until its health reaches zero. Type 4
							// is marked hit by its first bullet.
							enemies[enemyCount].health -= bullets[k].power;
							if (enemies[enemyCount].health <= 0) {
								enemies[enemyCount].hit = true;
							}
						}
					}

					++enemies[enemyCount].timer;
					if (enemies[enemyCount].timer % 5 == 0
							&& enemies[enemyCount].timer < 60 && player.active) {
						aimSprite(
								player.x - enemies[enemyCount].x,
								player.y - enemies[enemyCount].y,
								enemyCount);
					}
				} else if (enemies[enemyCount].type == 6) {
					// Timed animation, which also resizes the hitbox. It grows from 4 to 7,
					// shrinks back to 5, and the slot frees itself once timer reaches 46.
					if (enemies[enemyCount].timer < 15) {
						enemies[enemyCount].frame = 0;
					} else if (enemies[enemyCount].timer < 22) {
						enemies[enemyCount].frame = 1;
					} else if (enemies[enemyCount].timer < 25) {
						enemies[enemyCount].halfWidth = 4;
						enemies[enemyCount].halfHeight = 4;
						enemies[enemyCount].frame = 2;
					} else if (enemies[enemyCount].timer < 28) {
						enemies[enemyCount].halfWidth = 5;
						enemies[enemyCount].halfHeight = 5;
						enemies[enemyCount].frame = 3;
					} else if (enemies[enemyCount].timer < 35) {
						enemies[enemyCount].halfWidth = 7;
						enemies[enemyCount].halfHeight = 7;
						enemies[enemyCount].frame = 4;
					} else if (enemies[enemyCount].timer < 40) {
						enemies[enemyCount].halfWidth = 6;
						enemies[enemyCount].halfHeight = 6;
						enemies[enemyCount].frame = 5;
					} else if (enemies[enemyCount].timer < 43) {
						enemies[enemyCount].halfWidth = 5;
						enemies[enemyCount].halfHeight = 5;
						enemies[enemyCount].frame = 6;
					} else if (enemies[enemyCount].timer < 46) {
						enemies[enemyCount].frame = 7;
					} else {
						enemies[enemyCount].active = false;
					}

					++enemies[enemyCount].timer;
				} else if (enemies[enemyCount].type == 8) {
					// The hitbox shrinks as timer rises. Timer is not advanced in this branch.
					if (enemies[enemyCount].timer > 11) {
						enemies[enemyCount].halfWidth = 2;
						enemies[enemyCount].halfHeight = 2;
					} else if (enemies[enemyCount].timer > 7) {
						enemies[enemyCount].halfWidth = 4;
						enemies[enemyCount].halfHeight = 4;
					} else if (enemies[enemyCount].timer > 3) {
						enemies[enemyCount].halfWidth = 5;
						enemies[enemyCount].halfHeight = 5;
					}
				}

				// The 0..128 bounds are checked before moving. A step that carries the enemy
				// outside is therefore only caught on the next call.
				if (enemies[enemyCount].y <= 128
						&& enemies[enemyCount].x >= 0
						&& enemies[enemyCount].x <= 128
						&& enemies[enemyCount].y >= 0) {
					enemies[enemyCount].x += enemies[enemyCount].speed
							* enemies[enemyCount].velX;
					enemies[enemyCount].y += enemies[enemyCount].speed
							* enemies[enemyCount].velY;
				} else {
					enemies[enemyCount].active = false;
				}
			}
		}

	}

	/**
	 * Runs one tick of the scripted sprite sprites[activeIndex].
	 */
	private void updatePlayer() {
		if (sprites[activeIndex].looping) {
			if (mode == 1) {
				if (bossSpawned && sprites[activeIndex].step > 7) {
					sprites[activeIndex].step = 2;
					sprites[activeIndex].stepTick = 0;
				} else if (altSpawnLocked && sprites[activeIndex].step > 32) {
					sprites[activeIndex].step = 5;
					sprites[activeIndex].stepTick = 0;
				}
			} else if (mode == 2) {
				if (bossSpawned) {
					if (sprites[activeIndex].step > 12) {
						sprites[activeIndex].step = 2;
						sprites[activeIndex].stepTick = 0;
					}
				} else if (altSpawnLocked && sprites[activeIndex].step > 12) {
					sprites[activeIndex].step = 2;
					sprites[activeIndex].stepTick = 0;
				}
			} else if (mode == 3) {
				if (bossSpawned && sprites[activeIndex].step > 27) {
					sprites[activeIndex].step = 2;
					sprites[activeIndex].stepTick = 0;
				} else if (altSpawnLocked) {
					if (sprites[activeIndex].kind == 55
							&& sprites[activeIndex].step > 6) {
						sprites[activeIndex].step = 3;
						sprites[activeIndex].stepTick = 0;
					}

					if (sprites[activeIndex].step > 5) {
						sprites[activeIndex].step = 2;
						sprites[activeIndex].stepTick = 0;
					}
				}
			}

		}

		// Each step of a script takes three bytes at offset 3*step+2: the action, the tick count
		// and a value that is passed on with the kind. Offsets 2 and 3 also hold the last step and
		// the kind, so for step 0 they are the same bytes.
		bonusScore2 = (short) this.readByte(sprites[activeIndex].type,
				sprites[activeIndex].step * 3 + 2);
		bonusLives = (short) this.readByte(sprites[activeIndex].type,
				sprites[activeIndex].step * 3 + 3);
		bonusTime = (short) this.readByte(sprites[activeIndex].type,
				sprites[activeIndex].step * 3 + 4);
		bonusCombo = (short) this.readByte(sprites[activeIndex].type, 3);
		bonusMultiplier = (short) this.readByte(sprites[activeIndex].type, 2);
		if (bonusScore2 == 34 && sprites[activeIndex].stepTick % 2 == 1) {
			++sprites[activeIndex].frame;
			if (sprites[activeIndex].frame > 5) {
				sprites[activeIndex].frame = 5;
			}
		}

		if (bonusScore2 == 35 && sprites[activeIndex].stepTick % 2 == 1) {
			--sprites[activeIndex].frame;
			if (sprites[activeIndex].frame < 0) {
				sprites[activeIndex].frame = 0;
			}
		}

		// A step lasts bonusLives + 1 calls. With bonusLives 4, stepTick runs 0..4. The action for
		// this call was read before the step advances, so the last call still uses the old action.
		if (sprites[activeIndex].stepTick == bonusLives) {
			if (bonusTime != 0) {
				this.readByte(bonusCombo, bonusTime);
			}

			// The last step ends the sprite at once, without movement or firing on this call.
			if (sprites[activeIndex].step == bonusMultiplier) {
				sprites[activeIndex].active = false;
				return;
			}

			++sprites[activeIndex].step;
			// Set to -1 so that the increment below starts the new step at 0.
			sprites[activeIndex].stepTick = -1;
		}

		++sprites[activeIndex].stepTick;
		// only kinds 37 and 59 fall through to the frame update below the switch
		frameUpdate: {
			switch (bonusCombo) {
			case 37:
				break;
			case 41:
			case 42:
				if (sprites[activeIndex].effectStep > 0 && sprites[activeIndex].alternate) {
					++sprites[activeIndex].effectStep;
					if (sprites[activeIndex].effectStep > 15) {
						sprites[activeIndex].effectStep = 0;
					}

					// Gives a spread width of 2..9. For example, bossTimer 3 gives 15 % 8 + 2 = 9.
					pixelsX = bossTimer * 5 % 8 + 2;
					this.fireSpread(pixelsX);
				}
				// falls through
			case 38:
				// Kinds 41 and 42 reach here only after falling through. The alternate variant has
				// already fired above, so only the non-alternate one fires here.
				if (sprites[activeIndex].effectStep > 0
						&& (bonusCombo == 38 || bonusCombo != 38
								&& !sprites[activeIndex].alternate)) {
					if (sprites[activeIndex].effectStep > 10) {
						sprites[activeIndex].effectStep = 0;
					} else {
						this.fireSpread(sprites[activeIndex].effectStep);
						if (sprites[activeIndex].forward) {
							++sprites[activeIndex].effectStep;
						} else {
							--sprites[activeIndex].effectStep;
						}
					}
				}
				break frameUpdate;
			case 44:
				if (sprites[activeIndex].frame == 0) {
					if (this.isNearActor()) {
						sprites[activeIndex].frame = 1;
						sprites[activeIndex].effectStep = 0;
					} else {
						sprites[activeIndex].power = 5;
					}
				}

				if (sprites[activeIndex].frame == 1) {
					if (sprites[activeIndex].effectStep >= 14) {
						sprites[activeIndex].frame = 0;
						sprites[activeIndex].power = 5;
					}

					sprites[activeIndex].y += 3;
					sprites[activeIndex].power = 7;
					++sprites[activeIndex].effectStep;
				} else if (sprites[activeIndex].frame == 2) {
					if (sprites[activeIndex].effectStep >= 16) {
						sprites[activeIndex].frame = 0;
					}

					++sprites[activeIndex].effectStep;
					// Counts the spread down from 10 to 3 for effectStep 1..8, then up from 1 for
					// effectStep 9 onwards.
					this.fireSpread(sprites[activeIndex].effectStep < 9 ? 11 - sprites[activeIndex].effectStep
							: sprites[activeIndex].effectStep - 8);
				}
				break frameUpdate;
			case 45:
				if (sprites[activeIndex].frame == 0 && bonusScore2 == 2) {
					sprites[activeIndex].frame = 1;
				}

				if (sprites[activeIndex].frame > 0) {
					++sprites[activeIndex].frame;
				}

				if (sprites[activeIndex].frame > 10) {
					this.readByte(bonusCombo, (short) 29);
					sprites[activeIndex].active = false;
				}
				break frameUpdate;
			case 46:
				if (sprites[activeIndex].effectStep > 0) {
					if (sprites[activeIndex].effectStep > 9) {
						sprites[activeIndex].effectStep = 0;
					} else {
						sprites[activeIndex].frame = 2;
						this.fireRadial(sprites[activeIndex].effectStep);
						if (sprites[activeIndex].forward) {
							++sprites[activeIndex].effectStep;
						} else {
							--sprites[activeIndex].effectStep;
						}
					}
				} else if (bonusScore2 == 27) {
					sprites[activeIndex].frame = 1;
				} else {
					sprites[activeIndex].frame = 0;
				}
				break frameUpdate;
			case 47:
			case 48:
				++sprites[activeIndex].y;
				break frameUpdate;
			case 49:
				// lastHeading must be 0..4 on entry because it indexes anchors.
				anchors[sprites[activeIndex].lastHeading][0] = sprites[activeIndex].x;
				anchors[sprites[activeIndex].lastHeading][1] = sprites[activeIndex].y;
				sprites[activeIndex].lastHeading = (sprites[activeIndex].lastHeading + 1) % 5;
				if (sprites[activeIndex].effectStep > 0) {
					if (!sprites[activeIndex].alternate) {
						if (sprites[activeIndex].forward) {
							// Maps effectStep 1 to 10 and 2..5 to 1..4. The non-alternate run
							// resets after 5 and the alternate run after 13.
							this.fireBurst((sprites[activeIndex].effectStep + 8) % 10 + 1);
						} else {
							this.fireBurst((sprites[activeIndex].effectStep + 8) % 10 + 1);
						}

						if (sprites[activeIndex].effectStep >= 5) {
							sprites[activeIndex].effectStep = 0;
						} else {
							++sprites[activeIndex].effectStep;
						}
					} else {
						if (sprites[activeIndex].forward) {
							this.fireBurst((sprites[activeIndex].effectStep + 8) % 10 + 1);
						} else {
							this.fireBurst((sprites[activeIndex].effectStep + 8) % 10 + 1);
						}

						if (sprites[activeIndex].effectStep >= 13) {
							sprites[activeIndex].effectStep = 0;
						} else {
							++sprites[activeIndex].effectStep;
						}
					}
				}
				break frameUpdate;
			case 55:
				// Only frames 1..12 animate. Frames go up at effectStep 6 and 8, down at 19 and
				// 21, and back to 0 at 23.
				if (sprites[activeIndex].frame > 0 && sprites[activeIndex].frame < 13) {
					if (sprites[activeIndex].effectStep != 6
							&& sprites[activeIndex].effectStep != 8) {
						if (sprites[activeIndex].effectStep != 19
								&& sprites[activeIndex].effectStep != 21) {
							if (sprites[activeIndex].effectStep == 23) {
								sprites[activeIndex].frame = 0;
							}
						} else {
							--sprites[activeIndex].frame;
						}
					} else {
						++sprites[activeIndex].frame;
					}

					++sprites[activeIndex].effectStep;
				}
				break frameUpdate;
			case 57:
			case 58:
				if (bossTimer % 3 == 0 && sprites[activeIndex].effectStep > 0) {
					if (sprites[activeIndex].alternate) {
						if (sprites[activeIndex].effectStep >= 10) {
							// Set to -1 so that the increment below leaves 0, which ends the aimed
							// burst.
							sprites[activeIndex].effectStep = -1;
						}

						// Gives an aimed width of 1..7, fired on every third bossTimer value.
						pixelsX = bossTimer * 5 % 7 + 1;
						this.fireAimed(pixelsX);
						++sprites[activeIndex].effectStep;
					} else if (sprites[activeIndex].effectStep > 10) {
						sprites[activeIndex].effectStep = 0;
					} else {
						this.fireSpread(sprites[activeIndex].effectStep);
						if (sprites[activeIndex].forward) {
							++sprites[activeIndex].effectStep;
						} else {
							--sprites[activeIndex].effectStep;
						}
					}
				}
				break frameUpdate;
			case 59:
				if (sprites[activeIndex].effectStep > 0) {
					if (sprites[activeIndex].effectStep > 17) {
						sprites[activeIndex].effectStep = 0;
					} else {
						// Cycles 1..8 twice as effectStep runs from 1 to 17.
						this.fireRadial((sprites[activeIndex].effectStep - 1) % 8 + 1);
						if (sprites[activeIndex].forward) {
							++sprites[activeIndex].effectStep;
						} else {
							--sprites[activeIndex].effectStep;
						}
					}
				}
				break;
			default:
				break frameUpdate;
			}

			if (bonusScore2 == 30) {
				sprites[activeIndex].frame = 1;
			} else if (bonusScore2 == 31) {
				sprites[activeIndex].frame = 2;
			} else if (bonusScore2 == 8) {
				sprites[activeIndex].frame = 0;
			}
		}

		// While any of these flags is set, this cancels the one-pixel drift added below for
		// actions 0..8 and 27. Otherwise actions 4..8 and 27 drift down one pixel per tick.
		// Actions 30, 31 and 34 always drift down.
		if ((bossSpawned || altSpawnLocked || bossPhase)
				&& (bonusScore2 <= 8 || bonusScore2 == 27)) {
			--sprites[activeIndex].y;
		}

		switch (bonusScore2) {
		case 0:
			sprites[activeIndex].x += sprites[activeIndex].speed;
			if (bossSpawned || altSpawnLocked || bossPhase) {
				++sprites[activeIndex].y;
			}
			break;
		case 1:
			sprites[activeIndex].x -= sprites[activeIndex].speed;
			if (bossSpawned || altSpawnLocked || bossPhase) {
				++sprites[activeIndex].y;
			}
			break;
		case 2:
		case 32:
			sprites[activeIndex].y += sprites[activeIndex].speed;
			if (bossSpawned || altSpawnLocked || bossPhase) {
				++sprites[activeIndex].y;
			}
			break;
		case 3:
			sprites[activeIndex].y -= sprites[activeIndex].speed;
			if (bossSpawned || altSpawnLocked || bossPhase) {
				++sprites[activeIndex].y;
			}
			break;
		case 4:
			// Diagonals move speed - 1 on each axis.
			sprites[activeIndex].x += sprites[activeIndex].speed - 1;
			sprites[activeIndex].y += sprites[activeIndex].speed - 1;
			++sprites[activeIndex].y;
			break;
		case 5:
			sprites[activeIndex].x -= sprites[activeIndex].speed - 1;
			sprites[activeIndex].y += sprites[activeIndex].speed - 1;
			++sprites[activeIndex].y;
			break;
		case 6:
			sprites[activeIndex].x += sprites[activeIndex].speed - 1;
			sprites[activeIndex].y -= sprites[activeIndex].speed - 1;
			++sprites[activeIndex].y;
			break;
		case 7:
			sprites[activeIndex].x -= sprites[activeIndex].speed - 1;
			sprites[activeIndex].y -= sprites[activeIndex].speed - 1;
			++sprites[activeIndex].y;
			break;
		case 8:
		case 30:
		case 31:
		case 34:
			++sprites[activeIndex].y;
			break;
		case 9:
			sprites[activeIndex].x += sprites[activeIndex].speed;
			break;
		case 10:
			sprites[activeIndex].x -= sprites[activeIndex].speed;
			break;
		case 11:
			sprites[activeIndex].y += sprites[activeIndex].speed;
			break;
		case 12:
			sprites[activeIndex].y -= sprites[activeIndex].speed;
			break;
		case 13:
			sprites[activeIndex].x += sprites[activeIndex].speed - 1;
			sprites[activeIndex].y += sprites[activeIndex].speed - 1;
			break;
		case 14:
			sprites[activeIndex].x -= sprites[activeIndex].speed - 1;
			sprites[activeIndex].y += sprites[activeIndex].speed - 1;
			break;
		case 15:
			sprites[activeIndex].x += sprites[activeIndex].speed - 1;
			sprites[activeIndex].y -= sprites[activeIndex].speed - 1;
			break;
		case 16:
			sprites[activeIndex].x -= sprites[activeIndex].speed - 1;
			sprites[activeIndex].y -= sprites[activeIndex].speed - 1;
			break;
		case 17:
			if (bonusCombo == 4) {
				// Timer wraps in 0..15.
				sprites[activeIndex].timer = (sprites[activeIndex].timer + 4) % 16;
			}
			break;
		case 18:
			// These shallow diagonals use speed - 3 on one axis. That term is negative when speed
			// is below 3, which reverses that axis.
			sprites[activeIndex].x += sprites[activeIndex].speed - 3;
			sprites[activeIndex].y += sprites[activeIndex].speed - 1;
			break;
		case 19:
			sprites[activeIndex].x += sprites[activeIndex].speed - 1;
			sprites[activeIndex].y += sprites[activeIndex].speed - 3;
			break;
		case 20:
			sprites[activeIndex].x -= sprites[activeIndex].speed - 3;
			sprites[activeIndex].y += sprites[activeIndex].speed - 1;
			break;
		case 21:
			sprites[activeIndex].x -= sprites[activeIndex].speed - 1;
			sprites[activeIndex].y += sprites[activeIndex].speed - 3;
			break;
		case 22:
			sprites[activeIndex].x += sprites[activeIndex].speed - 3;
			sprites[activeIndex].y -= sprites[activeIndex].speed - 1;
			break;
		case 23:
			sprites[activeIndex].x += sprites[activeIndex].speed - 1;
			sprites[activeIndex].y -= sprites[activeIndex].speed - 3;
			break;
		case 24:
			sprites[activeIndex].x -= sprites[activeIndex].speed - 3;
			sprites[activeIndex].y -= sprites[activeIndex].speed - 1;
			break;
		case 25:
			sprites[activeIndex].x -= sprites[activeIndex].speed - 1;
			sprites[activeIndex].y -= sprites[activeIndex].speed - 3;
			break;
		case 27:
			if (bonusCombo == 1) {
				sprites[activeIndex].timer = (sprites[activeIndex].timer + 1) % 16;
			}

			++sprites[activeIndex].y;
			break;
		case 33:
			break;
		case 35:
			--sprites[activeIndex].y;
			break;
		case 38:
			sprites[activeIndex].timer = (sprites[activeIndex].timer + 4) % 16;
			break;
		default:
			break;
		}

	}

	/**
	 * Loads the eight tones /0.ott to /7.ott into sounds, using the fixed byte lengths in
	 * soundSizes. Format 1 is Sound.FORMAT_TONE.
	 */
	private void loadSounds() {
		int[] soundSizes = new int[] { 116, 18, 70, 41, 23, 97, 25, 61 };
		Object unusedRef = null;

		try {
			for (int index = 0; index < 8; ++index) {
				resourceStream = this.getClass()
						.getResourceAsStream("/" + index + ".ott");

				byte[] soundData = new byte[soundSizes[index]];
				resourceStream.read(soundData, 0, soundSizes[index]);
				resourceStream.close();
				sounds[index] = new Sound(soundData, 1);
			}

			resourceStream = null;
		} catch (Exception e) {
			System.out.println("Error caught: " + e.toString());
		}
	}
}
