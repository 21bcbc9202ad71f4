import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

/**
 * Main game canvas; runs the game loop on its own thread.
 */
public final class GameCanvas extends FullCanvas implements Runnable
{
    public static int counter=0;
    public boolean paused=false;
    public boolean ended=false;
    public static int coins=0;
    public int frameTick=0;
    
    protected byte[] buffer=null;
    	
    public final short[] moveDataSizes={139,145,186};

    final static short[] fireDelays=new short[]{2327,3234,2805};
        
    protected byte mode=0;
    
    protected short[] enemyTypes = null;
    
    // stage tick thresholds and restart points for the boss loops, one entry per stage
    public final int[] hpMaxes={960,1160,1195};
    public final int[] phaseRestartTicks={700,1040,1002};
    
    public final int[] timeLimits={52,55,86};
    public final int[] scoreGoals={1820,2240,2350};
    public final int[] scoreTargets = {1617,2100,2100};
    public final int[] spawnDelays = {119,133,175};
    
	public String titleText=null;
	public String menuText=null;
    
    public boolean muted=false;
    public boolean helpShown=false;
    public boolean finished=false;
    public boolean keyHandled=false;
    public int screenState=0;
    public int cameraX=0;
    public int[] ammoCounts;
    public int lastKey;
    public boolean fireHeld=false;
    public int resultTick=0;
    public int comboCount=0;
    public boolean keySelect=false;
    public boolean keyUp=false;
    public boolean keyUseItem=false;
    public boolean keyLeft=false;
    public boolean keyFire=false;
    public boolean keyRight=false;
    public boolean keyDown=false;
    public int itemCount=0;
    public boolean moving=false;
    public int dashTimer;
    public int effectTimer=0;
    public boolean bombActive = false;
    public int beamTimer = 0;
    public boolean beamActive = false;
    public int stageNumber;
    public int fireTick = 0;
    public int outroTick;
    public boolean introActive=false;
    public boolean warningShown=false;
    public boolean flyingOut=false;
    public int introTick=0;
    public int menuCursor=1;
    public int nextLevel=1;
    public boolean inMenu;
    public boolean inShop=false;
    public int energyLevel=0;
    public boolean chargeStarted=false;
    public boolean chargeReady=false;
    public boolean chargeShotActive = false;
    public int chargeShotTick;
    public int loopIndex;
    public int targetIndex;
    public int spawnIndex=0;
    public int slotIndex;
    public int selectedItem=0;
    public int stageTick=0;
    public int selectDelay;
    public int useDelay;
    public int introStep=0;
    public int returnState=0;
    public boolean dashing=false;
    public boolean noticeShown=false;
    public Sprite player = null;
    public Sprite[] enemies=null;
    public int loadingState=0;
    public boolean transitioning=false;
    public int blinkTimer=0;
    public boolean blinking=false;
    public int spawnedCount;
    public int killedCount;
    public int accuracyPct;
    public int accuracyBonus;
    public int lifeBonus;
    public int previousScore;
    public boolean midBossActive=false;
    public boolean finalBossActive=false;
    public int bossIndex;
    public int blastX;
    public int blastY;
    public boolean blastActive=false;
    public boolean menuOpen=false;
    public int partnerIndex;
    public int bossPhase;
    public boolean gameCompleted=false;
    public boolean fired;
    public byte[] toggles=new byte[4];
    public int resultStep;
    private boolean inTransition=false;
    public int bossPattern;
    
protected Image[] gameImages = new Image[0x31+imageCounts[2]],hudImages = new Image[0x5];

    private Midlet midlet=null;
    private Thread gameThread;
    public boolean running=true;
    public boolean hidden=false;
    private int fadeProgress=0;
    
    /**
     * Spawns the actor described by the current spawn record into the first free enemy slot.
     */
    private void spawnActors()
    {
        loopIndex=0;
        // Uses the first inactive of the 24 slots and stops after one spawn. If all slots are
        // busy, nothing is spawned. spawnActor reads loopIndex, so it must still hold the chosen
        // slot.
        while(loopIndex<24)
        {
            if(!enemies[loopIndex].active)
            {
                enemies[loopIndex].type=readByte(spawnIndex,3);
                switch(enemies[loopIndex].type)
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
                    spawnActor(14,12,1,270,0,40000);
                    enemies[loopIndex].special=true;
                    bossIndex=loopIndex;
                    if(screenState==3 && !noticeShown)
                    {
                        playSound(5);
                    }
                    midBossActive=true;
                    return;
                case 35:
                    spawnActor(26,10,3,318,4,85000);
                    enemies[loopIndex].special=true;
                    bossIndex=loopIndex;
                    bossPattern=0;
                    finalBossActive=true;
                    enemies[loopIndex].pattern=3;
                    return;
                case 36:
                    spawnActor(8,9,0,10,0,5000);
                    return;
                case 37:
                case 59:
                    spawnActor(7,14,0,18,0,5350);
                    enemies[loopIndex].phase=0;
                    enemies[loopIndex].pattern=0;
                    return;
                case 38:
                    spawnActor(8,10,2,13,0,5700);
                    enemies[loopIndex].pattern=0;
                    return;
                case 39:
                    spawnActor(8,12,1,13,0,5930);
                    return;
                case 40:
                    spawnActor(3,8,6,5,5,5240);
                    enemies[loopIndex].pattern=5;
                    enemies[loopIndex].phase=1;
                    return;
                case 41:
                    spawnActor(20,18,1,450,0,57000);
                    enemies[loopIndex].special=true;
                    bossIndex=loopIndex;
                    midBossActive=true;
                    if(!noticeShown)
                    {
                        playSound(5);
                    }
                    return;
                case 42:
                    spawnActor(26,16,3,540,4,100000);
                    enemies[loopIndex].special=true;
                    bossIndex=loopIndex;
                    enemies[loopIndex].pattern=0;
                    finalBossActive=true;
                    enemies[loopIndex].linked=false;
                    enemies[loopIndex].canFire=false;
                    return;
                case 43:
                    spawnActor(16,12,3,12,5,6000);
                    return;
                case 44:
                    spawnActor(12,12,2,12,5,6350);
                    enemies[loopIndex].pattern=0;
                    enemies[loopIndex].phase=0;
                    return;
                case 45:
                    spawnActor(4,4,2,11,0,6700);
                    enemies[loopIndex].pattern=0;
                    return;
                case 46:
                    spawnActor(7,7,3,6,6,6390);
                    enemies[loopIndex].pattern=0;
                    return;
                case 47:
                    spawnActor(7,7,1,6,3,6240);
                    partnerIndex=loopIndex;
                    enemies[loopIndex].linked=true;
                    return;
                case 48:
                    // pairs with the last actor spawned as type 47
                    spawnActor(7,7,1,6,3,6240);
                    enemies[loopIndex].partner=partnerIndex;
                    enemies[partnerIndex].partner=loopIndex;
                    enemies[loopIndex].linked=true;
                    return;
                case 49:
                    spawnActor(13,13,6,283,5,67000);
                    enemies[loopIndex].special=true;
                    bossIndex=loopIndex;
                    midBossActive=true;
                    enemies[loopIndex].stepCounter=0;
                    enemies[loopIndex].partner=0;
                    enemies[loopIndex].phase=0;
                    if(!noticeShown)
                    {
                        playSound(5);
                    }
                    return;
                case 50:
                    spawnActor(12,15,1,550,12,150000);
                    enemies[loopIndex].special=true;
                    enemies[loopIndex].pattern=0;
                    bossIndex=loopIndex;
                    finalBossActive=true;
                    return;
                case 55:
                    spawnActor(12,8,2,100,12,50000);
                    enemies[loopIndex].special=true;
                    enemies[loopIndex].pattern=0;
                    return;
                case 57:
                    spawnActor(0,0,2,10000,0,0);
                    enemies[loopIndex].phase=0;
                    enemies[loopIndex].special=true;
                    return;
                case 58:
                    spawnActor(0,0,2,10000,0,0);
                    enemies[loopIndex].phase=0;
                    enemies[loopIndex].special=true;
                    return;
                default:
                    return;
                }
            }
            loopIndex++;
        }
    }
    
    /**
     * Returns the category of an actor type; categories above 1 are bosses.
     */
    private static int actorCategory(final int kind)
    {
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
        if(kind==29||kind==32||kind==33||kind==35||kind==40||kind==42||
           kind==43||kind==44||kind==45||kind==46||kind==47||kind==48||
           kind==49||kind==50||kind==52||kind==53||kind==54||kind==55||
           kind==56||kind==57||kind==58)
            return true;
        return false;
    }
    
    /**
     * Fills the slot at loopIndex from spawn record spawnIndex: field 0 is x (offset by 64), field
     * 1 is y and field 4 is the image index. In stage 1 the listed records are also shifted down
     * by 123.
     */
    private void spawnActor(int hitWidth, int hitHeight, int attack, int hp, int speed, int score) {
        if (stageNumber == 1) {
        	if (spawnIndex == 59 || spawnIndex == 60 || spawnIndex == 61 || spawnIndex == 64 || spawnIndex == 65 || spawnIndex == 66 || spawnIndex == 118) {
        		 enemies[loopIndex].setPosition(readByte(spawnIndex,0)+64,readByte(spawnIndex,1)+123); 
        	} else {
            enemies[loopIndex].setPosition(readByte(spawnIndex,0)+64,readByte(spawnIndex,1)); 
        	}
            } else {
                enemies[loopIndex].setPosition(readByte(spawnIndex,0)+64,readByte(spawnIndex,1)); 
            }        
        enemies[loopIndex].imageIndex=readByte(spawnIndex,4);
        enemies[loopIndex].level=spawnIndex;
        enemies[loopIndex].hitWidth=hitWidth;
        enemies[loopIndex].hitHeight=hitHeight;
        enemies[loopIndex].attack=attack;
        enemies[loopIndex].speed=speed;
        // Score is stored divided by 100, so 4000 becomes 40 and any remainder below 100 is
        // dropped.
        enemies[loopIndex].score=score/100;
        // hit points scale with difficulty and, for non-bosses, with the player's level
        if(toggles[2]==0) {
        	if(actorCategory(enemies[loopIndex].type)>1) {
        		enemies[loopIndex].hp=hp;
        	}
        	else {
        		if(player.level<3) {
        			enemies[loopIndex].hp=hp;
        		}
        		else if(player.level<6) {
        			enemies[loopIndex].hp=hp*3/2;
        		}
        		else {
        			enemies[loopIndex].hp=hp*2;
        		}
        	}
        }else {
        	if(actorCategory(enemies[loopIndex].type)>1) {
        		enemies[loopIndex].hp=hp*3/2;
        	}
        	else {
        		if(player.level<3) {
        			enemies[loopIndex].hp=hp*3/2;
        		}
        		else if(player.level<6) {
        			enemies[loopIndex].hp=hp*9/4;
        		}
        		else {
        			enemies[loopIndex].hp=hp*3;
        		}
        	}
        }
        	    
    }
    
   /**
    * Moves 3 pixels on one axis per call, vertical first, and stops within 2 pixels of the target
    * on each axis.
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
    private boolean isNearActor() {
		// The player must be within hitWidth+40 horizontally and strictly between 9 above and 68
		// below the actor's y.
		if (distance(enemies[targetIndex].x, player.x) <= player.hitWidth + 40 && enemies[targetIndex].y - 9 < player.y
				&& enemies[targetIndex].y + 68 > player.y)
			return true;
		return false;
	}
       private boolean canAct() {
    	// While blinking, two of every eight ticks (blinkTimer%8 of 0 or 1) refuse action.
    	if(player.hurt && player.hurtTimer>13) return false;
    	if(!blinking) return true;
    	if(blinkTimer%8<2) return false;
    	return true;
    }

	private static int distance(int a, int b) {
        if (a >= b) {
            return a - b;
        }
        return b - a;
    }    

	protected final void showNotify()
	{
		// A set ended flag is consumed here and skips the resume logic once.
		if(ended){ended=false;return;}
		hidden=false;
		// Only a paused game restores its saved screen. The title screen reopens its menu, and the
		// game or results screen opens the pause menu unless a transition was interrupted.
		if (!running)
		{
			screenState=returnState;
			switch (screenState)
			{
			case 2:
				if (!menuOpen) { menuOpen=true; menuCursor=1; }
				if(inTransition) inTransition=false;
				
				playSound(0);
				break;
			case 3:
			case 4:
				if (inTransition) {
							inTransition=false;
				}else
				if (!inMenu){inMenu=true;	   if(noticeShown){menuCursor=1;}else{menuCursor=0;} }
				break;
			}
		}
		running = true;
	}
	
	protected final void hideNotify() {
		hidden=true;
		pauseGame();
	}

	protected final void startGame() {
		showNotify();
		// The thread is created only once; later calls just resume.
		if (gameThread == null) {
			gameThread = new Thread(this);
			gameThread.start();
		}
		running = true;
	}

	/**
	 * Acts only once per pause. It clears held direction and fire keys and discards charge so
	 * nothing stays pressed on resume, and it parks the loop in state 9 with the old state kept in
	 * returnState.
	 */
	protected final void pauseGame() {
		if (running) {
			running = false;
			
		keyUp=false; 
		keyLeft=false; keyFire=false; 
		keyHandled=true; energyLevel=0; 
		keyRight=keyDown=false;
			  
			returnState=screenState;
                	screenState=9;
			
			stopSound();
                }
	}

	private void setStateAndWait(int s)
	{
		// The loading step reuses loopIndex to pass s to the next repaint, then waits 100 ms.
		loopIndex=(short)s;
		repaint();
		delay(0x64);
	}
    
    /**
     * Main loop: loads the resources, then runs the screen state machine until the application exits.
     */
    public final void run()
    {
        screenState=1;
        loadImages("compressedPng.dat",hudImages,0,hudImages.length,0);

        for(;;)
        {
            switch(screenState)
            {
            case 1: // loading
                releaseHudImage((short)0);
                repaint();
                setStateAndWait(0xa);
                loadImages("compressedPng.dat",gameImages,0,0x31,5);
                setStateAndWait(0x14);
                setStateAndWait(0x1e);
                resetPlayer();
                setStateAndWait(0x28);
                loadSounds();
                setStateAndWait(0x32);
                loadLevel(1);
                setStateAndWait(0x3c); 
                setStateAndWait(0x48);

                loadingState=1;
                screenState=2;

                showTitleScreen();

                repaint();
                delay( 0x32 );
                continue;

            case 2:
                releaseHudImage((short)2);
                releaseHudImage((short)1);
                if(finished)
                {
                    inTransition=true;
                    repaint();
                    delay(10);
                    clearLevel();
                    resetPlayer();
                    inTransition=false;
                    
                    playSound(0);
                    menuCursor=1;
                	inMenu=false;
                    stageTick=2;
                    menuOpen=false;
                    introActive=false;
                    finished=false;
                }
                player.y=110;
                if(menuOpen)
                {
                    stopSound();
                }
                else
                {
                    playSound(0);
                }
                if(inShop)
                {
                    delay(80);
                    repaint();
                    continue;
                }
                break;

            case 3:
                break;
           case 4: // stage results
                // Until counter equals 1, the results screen only repaints and does not advance.
                if(counter!=1)
                {
                	midlet.audio.volume=0;
                    midlet.audio.enabled=1;
                paused=true;
                
                repaint();
                continue;
                }
                if(inMenu){stopSound();} else playSound(7);
		// Runs once per results screen because stageTick is set to 1 at the end of this block.
		// Example: 45 of 60 spawned killed gives 75%, which in stage 2 is a 15000 accuracy bonus,
		// and 3 hp gives a (3+1)*200*2 = 1600 life bonus.
		if(stageTick==0)
                {
			 // A zero spawn count would divide by zero, so accuracy is 0 then.
			 if(spawnedCount==0) accuracyPct=0; 
			 else accuracyPct=killedCount*100/spawnedCount;
					
					  accuracyBonus=accuracyPct*100*stageNumber;
					  lifeBonus=(player.hp+1)*200*stageNumber;
					  previousScore=player.score;
					  player.score=previousScore+accuracyBonus+lifeBonus;
					  
					  if(player.score>9999999) player.score=9999999;
					
				// The next level is loaded now, while results are shown: stageNumber+1 in normal
				// mode and stageNumber+4 in the other. After stage 3 the game is marked completed
				// and level 1 is loaded.
				resultTick=3; if(stageNumber!=3){ resetPlayer(); if(toggles[2]==0){ startLevel(stageNumber+1); } else startLevel(stageNumber+4); } else {stageNumber=stageNumber+1; gameCompleted=true; finishStage(); startLevel(1);  }
				  stageTick=1; }
            if(inMenu) {
                repaint();
                delay(50);
                continue;
            }
            
                // The exit key leaves only after all result steps have been shown. Before that, it
                // jumps straight to the last step. Setting lastKey to 100 stops one press from
                // acting twice.
                if(!inMenu && lastKey==-7 && resultStep>10 )
		{
                    inTransition=true;
                	
                	stopSound();
                    repaint();
                    delay(100);
                    inTransition=false;
                    
                    if(gameCompleted){

                        lastKey=100;		    				
                        menuOpen=false;
                        screenState=2; // back to the title screen
                        clearLevel();
                        resetPlayer();
                        menuCursor=1;
                        inMenu=false;
                        stageTick=2;
                        playSound(0);
                    }else{
            		screenState=3; stageTick=-1;
                    }
            		stopSound();
		}else
		if(lastKey==-7){                 
            stopSound();
                 resultStep=11; lastKey=100; }
  		if(resultStep<11)
  		{
  			// A step is shown on every third pass, or sooner when fire is pressed.
  			if(fireHeld || resultTick>2) { resultStep++;fireHeld=false; resultTick=0; }
  			resultTick++;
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
                // Two units per 25 ms pass, so from 0 the fade takes 150 passes before returning
                // to loading.
                if(fadeProgress<=298){
                	 fadeProgress+=2; repaint(); delay(25); continue;
                }
                screenState=1;
                showTitleScreen();
                continue;

            default:
                continue;
            }

            // states 2 and 3 run the game update below
            if(inMenu)
            {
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
            
            // Replaces the current level with level nextLevel+1 (nextLevel+4 in the other mode)
            // while inTransition is drawn.
            if (muted) {
                inTransition=true;
                repaint();
                delay(50);
                clearLevel();
                if(toggles[2]==0) { loadLevel(nextLevel+1); } else loadLevel(nextLevel+4); 
                stageNumber=nextLevel-1;
                resetPlayer();
                player.y=110;
                muted=false;
                stopSound();
                inTransition=false;
            }
            
            if (helpShown) {
                clearLevel();
                resetPlayer();
                player.y=110;
                introActive=true;
                introStep=0;                
                helpShown=false;
                stopSound();
            }  
		
		if (keyHandled)
		{
			keyHandled = false;
			
			// A key release fires the charge shot only when charging finished and the player is
			// not hurt. Any partial charge is dropped.
			if (chargeReady && !player.hurt)
			{
				chargeShotActive = true;
				chargeShotTick = 0;
				bossPhase=0;playSound(3);
			}
			chargeReady=false;
		}
		
		// release images no longer needed late in the stage
		if (stageNumber==2 && stageTick==1950)
		{
			// gameImages[49] is the marker that these images are still loaded, so this release
			// runs only once.
			if(gameImages[49]!=null) { gameImages[49]=null;gameImages[50]=null;gameImages[51]=null;gameImages[52]=null;gameImages[53]=null;gameImages[54]=null;gameImages[55]=null; System.gc(); delay(50);}
		}
		else
		if (stageNumber==3 && stageTick==1970)
		{
			if(gameImages[49]!=null) { gameImages[49]=null;gameImages[50]=null;gameImages[55]=null;gameImages[56]=null;gameImages[57]=null;gameImages[61]=null;gameImages[62]=null;gameImages[63]=null;gameImages[64]=null;gameImages[65]=null; System.gc(); delay(50);}
		}
		
		if ((stageNumber==1 && stageTick==1610)||
				(stageNumber==2 && stageTick==2090)||
				(stageNumber==3 && stageTick==2120) )
		{
			 warningShown=false;
		}
		
		if (!introActive) 
		{
			// Boss warning: a dead player gets the menu instead. Otherwise the player is walked to
			// (64,110) until warningShown is cleared 100, 170 or 180 ticks later depending on the
			// stage.
			if(  (stageNumber==1 && stageTick==1510)||
					(stageNumber==2 && stageTick==1920) || 
					(stageNumber==3 && stageTick==1940) ) 
			{
				if(!player.active){
					fired=false;
					inMenu=true;
					menuCursor=1;
				}
				else
				{
					warningShown = true; chargeReady = false; bossPhase=0; playSound(5);
				}
			}

 			if(warningShown)
 			{
				// move the player into position for the boss
 				moving=false;energyLevel=0;
				stepPlayerTowards(64, 110);
			}
 			else
 			if (flyingOut)
 			{
 				moving=true; energyLevel=0;
				player.y-=10;
            }
 			else
			{
				handleInput();
		fireVolley();
            }

			moveShots();
			animateEnemies();
			
			// Spawns every record whose tick equals the current stageTick, so records must be
			// sorted by tick, and several records sharing a tick spawn in one update. spawnIndex
			// still advances when no slot is free, so such a record is lost.
			if(!transitioning) while(scoreTable[stageNumber-1][spawnIndex]==stageTick){ spawnedCount++; spawnActors(); spawnIndex++; }
 			
			updateSprites();
            moveEnemyShots();
            if(chargeShotActive)
            {
            	updateChargeShot();
            }
			// A bomb detonates after 50 ticks at the player's position at that moment. The blast
			// then lasts 16 more ticks, and comboCount restarts at -4.
			if(bombActive){checkContactA(); effectTimer++; if(effectTimer>50){blastX=player.x; blastY=player.y; bombActive=false; blastActive=true; effectTimer=0; comboCount=-4; }}
			if(blastActive){checkContactB(); effectTimer++; if(effectTimer>16){blastActive=false; effectTimer=0;} }
			if(beamActive){checkProximityHits();}
			checkBulletHits();
            // Cleared before updatePhase may set it again, so it stays true through the next
            // update's input, shots and hit checks.
            fired=false;
			updatePhase();
			checkPlayerCollisions();
			removeDeadEnemies();
			collectPickups();
			stageTick++;
			if(moving)
			{
				cameraX++;
			}
			comboCount++;
			selectDelay++;
			useDelay++;
		}
		else
		{ 
			// The intro ends after 160 ticks or on key -7 or 35.
			if(introStep==0) { introTick++; player.y=110; if(introTick>160 || lastKey==-7 || lastKey==35) introActive=false; }
			
		}
		if(noticeShown && lastKey==-6)
		{
			menuCursor=1;
			inMenu=true;
		}
		repaint();
		delay( 80 );
	}
    }

	/**
	 * An interrupted sleep is ignored, so the delay may end early.
	 */
	private static void delay(int ms) {try{Thread.sleep(ms);} catch(java.lang.InterruptedException ie) { }}
	
	private void setResourcePaths(String t, String m){ titleText=t;menuText=m;}
	
    private void updatePhase() {
    	if(midBossActive) {
    		// Rewinds the stage while the mid boss is alive. For stage 1, passing tick 960 returns
    		// to tick 700 and spawn record 52, so the records in that range repeat until the boss
    		// is gone.
    		if(stageTick>hpMaxes[stageNumber-1]) {stageTick=phaseRestartTicks[stageNumber-1];spawnIndex=timeLimits[stageNumber-1];return;}
    	 }else if(finalBossActive) {
    		 // The same loop for the final boss: in stage 1, passing tick 1820 returns to tick
    		 // 1617 and spawn record 119.
    		 if(stageTick>scoreGoals[stageNumber-1]) {stageTick=scoreTargets[stageNumber-1];spawnIndex=spawnDelays[stageNumber-1];return;}
    	 }
    	 else if(!transitioning) {
        fireTick++;
        if (fireTick%2 == 0) {
            fired = true;
        }}
        else {
        	// Outro timeline: 80 ticks of waiting, then 25 ticks flying up 10 pixels per tick,
        	// then the results screen (state 4).
        	outroTick++;
        	if(outroTick>80) flyingOut=true;
        	// stageTick is set to -1 because the increment at the end of this update leaves it at
        	// 0, which the results screen needs in order to add the bonus exactly once.
        	if(outroTick>105) { flyingOut=false; stageTick=-1;resultStep=0; screenState=4;  }
        }
    }
    
    private void handleInput() {
        if (!player.active || player.hurt)return;
        	moving = false;
            if (keySelect) {
            	// Only moves to the next slot if it holds a nonzero item. The modulo wraps from
            	// the last item back to slot 0.
            	if(itemCount!=0 && selectDelay>4 && ammoCounts[(selectedItem + 1)%itemCount]!=0) {
            		selectedItem = (selectedItem + 1)%itemCount;
            		selectDelay=0;
            	}
            }
            
            if (keyUseItem) {
            	useItemSlot();
            }
            
            if (keyUp) {
            	moving = true;
                // Bounds are tested before the 6-pixel step, so the position can overshoot a limit
                // by up to 5 pixels.
                if (player.y > 18) {
                    player.y -= 6;
                }
            }
            if (keyDown) {
            	moving = true;
            	if (player.y < 108) {
                    player.y += 6;
                }
            }
            if (keyRight) {
            	moving = true;
            	if (player.x < 116) {
                    player.x += 6;
                }
            }
            if (keyLeft) {
            	moving = true;
            	if (player.x > 12) {
                    player.x -= 6;
                }
            }
            // The first press only arms charging. Later updates add 2 up to 12, so charge is ready
            // six updates after arming. The press is ignored while a charge shot, bomb, blast or
            // beam is active.
            if (frameTick < 3 && keyFire) {
            	if (chargeShotActive || bombActive|| blastActive || beamActive) {
                    energyLevel = 0;
                    return;
                }
                if (!chargeStarted) {
					 energyLevel = 0;
					 chargeStarted = true;
					 return;
				}
				
            	if (energyLevel < 12) {
                    energyLevel += 2;
                } else {
                    chargeReady = true;
                }
            }
        
    }
    
    /**
     * Item codes 3, 4 and 5 start a bomb, beam or dash. A blocked use returns before the item is
     * removed, so it is kept. Other codes are removed with no effect.
     */
    private void useItemSlot() {
    	if(itemCount==0 || useDelay<=4) return;
    	if(ammoCounts[selectedItem]==3) {
    		if(chargeShotActive|| bombActive|| blastActive || beamActive) return; else { playSound(3);effectTimer=0; bombActive=true; }
    	}else if(ammoCounts[selectedItem]==4) {
    		if(chargeShotActive||bombActive|| blastActive|| beamActive) return; else {playSound(4);beamTimer=0; beamActive=true;  }
    	}else if(ammoCounts[selectedItem]==5) {
    		if(dashing) return;
    		playSound(2);dashing=true;dashTimer=0; 
    	}
    	
    	// remove the used item and close the gap in the list
    	if(itemCount==(selectedItem + 1)) {
    		ammoCounts[selectedItem]=0;
    		itemCount=itemCount-1;
    	}
    	else {
    		slotIndex = selectedItem;
    		while(slotIndex<itemCount-1) {
    			ammoCounts[slotIndex]=ammoCounts[slotIndex+1];
    			slotIndex++;
    		}
    		ammoCounts[slotIndex]=0;
    		itemCount=itemCount-1;
    	}
    	// Keeps the selection inside the list when the last entry was used.
    	if(selectedItem==itemCount && selectedItem!=0) selectedItem=selectedItem-1;
    	useDelay=0;
    }
}
