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
 * Full-screen 128 by 128 game canvas. paint draws according to selectedItem. Progress lives in the
 * record store "dragon1": record 1 holds the flags, record 2 the score table, and records 3 to 8
 * one 40-byte state each for levels 2 to 7.
 *
 * Several methods use the fields originX, power and pickup_num as loop counters.
 * drawHitFlash, spawnEnemyParticle and drawEnemySprite read the sprite chosen by originX, so
 * a caller must set it first and must not run another originX loop (drawNumber,
 * drawEnemyBullets, updateParticles) in between.
 */
public final class GameCanvas extends FullCanvas implements Runnable {

    // 1 when the "LZY2-QX" record holds the value 1
    public static int counter = 0;

    public boolean isPause = false;

    public boolean isEnterCards = false;

    // value kept in the "LZY2-SJ" record
    public static int tick = 0;

    public int counter2 = 0;

    protected byte[] map = null;

    /**
     * These are the map3 sizes per mode, each one more than the number of separators its file may
     * contain.
     */
    public final short[] num_len = {139, 145, 186};

    /**
     * These are the byte sizes of the three "/MoveN.dat" files. map is allocated with exactly this
     * length.
     */
    static final short[] length = {2327, 3234, 2805};

    protected byte num1 = 0;

    protected short[] map3 = null;

    /**
     * Each row is non-decreasing and ends in a value far above the rest: 3000, 30000 and 13000.
     */
    public final short[][] num_data = {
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
    public final int[] hp_long = {960, 1160, 1195};

    public final int[] timer_max = {700, 1040, 1002};

    public final int[] height = {52, 55, 86};

    public final int[] state = {1820, 2240, 2350};

    public final int[] length_len = {1617, 2100, 2100};

    public final int[] width = {119, 133, 175};

    public String name = null;

    public String string = null;

    public boolean enter_select = false;

    public boolean ban_flag = false;

    public boolean isEnd = false;

    public boolean PAINT_FLAG = false;

    public int selectedItem = 0;

    public int tick1 = 0;

    // 主角动画帧编号
    public int num4 = 0;

    // Power-up item bar slots, 0 means empty
    public int[] frameTable;

    public int frameCount;

    public boolean flag1 = false;

    public int result = 0;

    // Frames since the last volley
    public int nums = 0;

    public boolean pickup_all = false;

    public boolean flag4 = false;

    public boolean flag5 = false;

    public boolean bg1 = false;

    public boolean flag6 = false;

    public boolean hit = false;

    public boolean shoot1 = false;

    // Number of items held in the item bar
    public int num6 = 0;

    public boolean flag = false;

    public int num3;

    /**
     * flag_2 lengthens the hit columns of checkContactA and checkContactB.
     */
    public int flag_2 = 0;

    public boolean room_flag = false;

    public int key_flag = 0;

    public boolean LIFE_BAR = false;

    public int mode;
    public int timer = 0;
    public int timer2;
    public boolean boom = false;
    public boolean isRunning = false;
    public boolean dragon = false;
    public int select = 0;
    public int stage = 1;
    public int subStage = 1;
    public boolean pause_flag;
    public boolean isReady = false;
    public boolean isActive = false;
    public int frameTick = 0;
    public boolean blink = false;
    public boolean charging = false;
    public boolean shielded = false;
    // The charge strength
    public int key;
    // Index into the player bullet array
    public int pickup_num;
    public int num7;
    // Player bullet slots chosen for the current volley
    public int[] bufferX;
    /**
     * Scratch slot indices. Entry 0 is the particle search cursor and the first claimed slot;
     * entries 1 to 3 hold the extra slots claimed by spawnEvent, so at least four entries are
     * needed.
     */
    public int[] bufferY;
    /**
     * Index into enemies of the enemy that spawns the shots and receives the events.
     */
    public int originX;
    public int originY;
    public int speed;
    public int energy = 0;
    public int power;
    // Index into the enemy sprite array
    public int weapon;
    // Index into the item sprite array
    public int weaponLevel;
    // Index into the item bar
    public int upgrades;
    public int life;
    public int maxLife;
    public int scrollX = 0;
    public int scrollY = 0;
    public int bossLife;
    public int bossX;
    public int bossY;
    public int hitCount = 0;
    public int killCount = 0;
    public boolean locked = false;
    // Widened collision range around the player
    public boolean cleared = false;
    public boolean started = false;
    public GameObject player = null;
    public GameObject[] enemies = null;
    public GameObject[] bullets = null;
    /**
     * Must hold at least 40 entries, because every free-slot search scans indices 0 to 39.
     */
    public GameObject[] enemyBullets = null;
    public GameObject[] items = null;
    public int enemyCount = 0;
    /**
     * spawnEvent overwrites this with the number of particle slots claimed by the current event,
     * and uses it as an index into bufferY.
     */
    public int bulletCount;
    public boolean loaded = false;
    public int itemCount = 0;
    // Player is temporarily immune after a hit
    // 图片闪烁
    public boolean moving = false;
    /**
     * spawnEvent overwrites this with its loop index over the claimed slots.
     */
    public int keyCode;
    public int lastKeyCode;
    public int menuIndex;
    public int menuTop;
    public int helpPage;
    public int helpLine;
    public int screenX;
    public int screenY;
    // One point for each destroyed enemy
    public int drawX;
    public int drawY;
    public int animFrame;
    public int animDelay;
    public int fadeLevel;
    public boolean shaking = false;
    public boolean warned = false;
    /**
     * A kill of kind 55 advances the stage of the sprite at this index.
     */
    public int shakeX;
    /**
     * checkContactB uses shakeY as the x position of its hit column.
     */
    public int shakeY;
    /**
     * checkContactB uses warnTimer as the lower y limit of its hit column.
     */
    public int warnTimer;
    public boolean spawned = false;
    public boolean help_flag = false;
    public int bonus;
    public int bonusX;
    /**
     * Every caller of damageEnemy sets this to the hp just taken, so kind 46 can give it back.
     */
    public int bonusY;
    public boolean saved = false;
    public int saveSlot;
    public boolean dirty;
    public GameObject[] effects = null;
    public int effectCount;
    public boolean effectsOn = false;
    public int spriteFrame;
    public boolean flashing = false;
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
    public int settingIndex;
    private boolean keyHeld = false;
    public short prevItem;
    public short itemCode;
    public short itemKind;
    /**
     * The fire methods use this to choose spawn offsets and shot look; 57 places the muzzle to the
     * left and 58 to the right.
     */
    public short itemFrame;
    public short itemTimer;
    /**
     * Five-entry ring of recent positions, written by kind 49 sprites in updatePlayer using
     * lastHeading as the write index.
     */
    /**
     * These are five anchor points, indexed modulo 5 by type 49, and all start at (64, -6).
     */
    public int[][] pos = {{64, -6}, {64, -6}, {64, -6}, {64, -6}, {64, -6}};

    // horizontal offsets cycled through by event 17
    public final short[] item = {-17, 7, 22, -22, 11, 17, -7, -2, 2, -11};
    /**
     * Cursor into item for event 17; it is kept within 0 to 9.
     */
    public int itemIndex;
    protected short[] levelData = {12, 9, 17};
    /**
     * This holds 49 fixed images plus one per levelData[2] entry: 49 + 17 = 66 slots.
     */
    /**
     * This holds 66 slots with the initial levelData (49 + 17), and indices drawn here reach 61.
     * The length is fixed at construction, so later changes to levelData do not resize it.
     */
    /**
     * Slots 0-48 hold fixed images. Stage images start at 49, sized for the largest stage set
     * (levelData[2] = 17).
     */
    protected Image[] image = new Image[49 + levelData[2]];
    protected Image[] tubiao = new Image[5];
    protected Image[] image2 = new Image[10];
    public Sound[] sound = new Sound[8];
    public int currentSound = 0;
    public int x1 = 0;
    InputStream is = null;
    /**
     * The arguments are MIDP constants: face 0 is FACE_SYSTEM, style 0 is STYLE_PLAIN, size 8 is
     * SIZE_SMALL. On the next line, size 0 is SIZE_MEDIUM.
     */
    /**
     * Face 0, style 0 and size 8 are the system face, plain style and small size.
     */
    protected final Font smallFont = Font.getFont(0, 0, 8);
    protected final Font mediumFont = Font.getFont(0, 0, 0);
    /**
     * This puts a line of small text one pixel above y = 128. With a 10-pixel font, the text
     * starts at y = 117.
     */
    /**
     * Depends on font being set up first, since fields initialise in declaration order, so this
     * line must stay below font. With a 12-pixel font it is 115, which leaves a 13-pixel bar at
     * the bottom.
     */
    int bottomTextY = 128 - smallFont.getHeight() - 1;

    private Midlet midlet = null;

    private Thread thread;

    public boolean flag3 = true;

    public boolean paused = false;

    private Image image1 = null;

    int i1;

    protected RecordStore rs;
    protected int x3, y1, x2, y2;
    protected int i2, i3;
    protected int highScore, lastScore, bestStage, playTime;
    /**
     * Despite its name, this holds the five high scores in descending order, stored as record 2 at
     * 4 bytes each.
     */
    public int[] time = new int[5];

    protected static final String[] menu_string = {"继续", "执行", "读取",
            "说明", "高分榜", "选项", "关于", "退出"};

    protected static final String[] difficulty_string = {"简单模式", "困难模式"};

    protected static final String[] select_string = {"菜单", "第4关", "第5关",
            "第6关"};
    protected static final String[] sss = {"菜单", "声音  开"};
    protected static final String[] sss1 = {"菜单", "声音  关"};
    private int shuzu;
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
    private int helpScroll = 0;
    DirectGraphics directGraphics;
    private int lastKey;
    /**
     * Subtracted from every HUD bar x position, which shifts the bars left by 15 px.
     */
    private static int m_timer = 15;
    int timer3 = 0;
    int key1;
    int num89 = 0;

    private int ppp = 0;

    public GameCanvas(Midlet paramMidlet) {
        try {
            // Passing true creates the store if it is missing. A first run therefore finds zero
            // records and keeps the default.
            RecordStore store = RecordStore.openRecordStore("LZY2-QX", true);

            int i = store.getNumRecords();

            // Only record 1 is read, and only its first int is used.
            if (i > 0) {
                int shu_zu = 1;

                byte[] arrayOfByte = store.getRecord(shu_zu);

                ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(
                        arrayOfByte);

                DataInputStream localDataInputStream = new DataInputStream(
                        localByteArrayInputStream);
                int s = localDataInputStream.readInt();
                // Any stored value other than 1 leaves counter at its default of 0.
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
                // A stored 0 leaves tick at its current value.
                if (s != 0) {
                    tick = s;
                }
            }
            store.closeRecordStore();

        } catch (Exception localException) {
            localException.printStackTrace();
        }

        System.out.println("property:" + counter);


        this.midlet = paramMidlet;

        // Both saved values are loaded before initArrays() runs.
        initArrays();

    }


    // Reads the resource into the buffer and records in map3 the offset after each -101 separator byte
    private void loadOffsets(String paramString, byte[] paramArrayOfByte1) {

        int s = 1;

        this.is = getClass().getResourceAsStream(paramString);

        try {
            // One read may return fewer bytes than asked for, so read on until the buffer is full
            // or the file ends.
            int n = 0, r;
            while (n < paramArrayOfByte1.length
                    && (r = this.is.read(paramArrayOfByte1, n, paramArrayOfByte1.length - n)) > 0) {
                n += r;
            }

            // Record 0 always starts at offset 0. Record n starts just after the n-th -101 byte.
            this.map3[0] = (short) 0;
            // The last byte is never scanned. A separator there would only yield an offset equal
            // to the buffer length, with no record after it.
            for (int i = 0; i < length[(this.mode - 1)] - 1; i++)
                if (paramArrayOfByte1[i] == -101) {
                    // map3 needs one more slot than there are separators, which is what num_len
                    // gives per mode. Too many separators throw, and the catch below hides that.
                    this.map3[(s++)] = (short) (i + 1);
                }
            this.is.close();

            this.is = null;

        } catch (Exception localException) {
        }
    }

    /**
     * Returns byte paramInt2 of record paramInt1. The records are located through the offsets that
     * loadOffsets stored in map3.
     */
    private int readByte(int paramInt1, int paramInt2) {
        return this.map[(this.map3[paramInt1] + paramInt2)];
    }

    private void loadStageData() {

        // The cached map is reused when num1 already marks the current mode: 1 for mode 1, 16 for
        // mode 2. In that case the file is not read again.
        if (((this.num1 == 1) && (this.mode == 1))
                || ((this.num1 == 16) && (this.mode == 2))
                || ((this.num1 == 256) && (this.mode == 3))) {
            return;
        }

        // The old buffers are dropped and garbage-collected before the new ones are allocated.
        // Otherwise both stage tables would be on the heap at once.
        this.map = null;
        this.map3 = null;

        System.gc();

        delay(20);

        // mode must be 1 to 3, because every per-mode table here is indexed with mode - 1.
        this.map = new byte[length[(this.mode - 1)]];

        this.map3 = new short[num_len[(this.mode - 1)]];

        try {
            // The resource name is derived from the mode: mode 1 reads "/Move4.dat", mode 2
            // "/Move5.dat", mode 3 "/Move6.dat".
            loadOffsets("/Move" + (this.mode + 3) + ".dat", this.map);
        } catch (Exception localException) {
        }

        // The marker is set only after the load is attempted. A failure inside loadOffsets is
        // swallowed, so the marker is set even then.
        if (this.mode == 1) {
            this.num1 = 1;
        } else if (this.mode == 2) {
            this.num1 = 16;
        } else if (this.mode == 3) {
            this.num1 = 0;
        }

        System.gc();

        delay(10);

    }

    /**
     * With paramBoolean set, the image is freed right away by a garbage collection followed by
     * delay(50). Without it, only the reference is cleared.
     */
    private void releaseMenuImage(short index, boolean paramBoolean) {
        if (this.image2[index] != null) {
            this.image2[index] = null;
        }

        if (paramBoolean) {
            System.gc();
            delay(50);
        }
    }

    private void releaseHudImage(short index) {
        if (this.tubiao[index] != null) {
            this.tubiao[index] = null;
        }
    }

    // Each entry in the resource is a 5-character decimal length followed by that many image bytes;
    // skips paramInt3 entries, then loads paramInt2 images into the array starting at paramInt1
    private void loadImages(String paramString, Image[] paramArrayOfImage,
                            int paramInt1, int paramInt2, int paramInt3) {
        byte[] arrayOfByte = new byte[5];
        try {
            // readFully and skipBytes go on until every byte is read or skipped; a plain read or
            // skip may stop short.
            DataInputStream localInputStream = new DataInputStream(getClass().getResourceAsStream(
                    paramString));
            // Skipped entries still have their headers parsed, so every skipped header must also
            // be a valid 5-digit number.
            for (int i = 0; i < paramInt3; i++) {
                localInputStream.readFully(arrayOfByte);
                int j = Integer
                        .parseInt(new String(arrayOfByte));
                localInputStream.skipBytes(j);
            }

            int i = paramInt2;
            int k = paramInt1;
            while (i > 0) {
                localInputStream.readFully(arrayOfByte);

                int m;
                // The 5-byte header is read as ASCII decimal text. For example, "01234" gives a
                // 1234-byte image that follows right after the header.
                byte[] arrayOfByte1 = new byte[m = Integer.parseInt(new String(arrayOfByte))];

                localInputStream.readFully(arrayOfByte1);

                // paramArrayOfImage needs slots paramInt1 through paramInt1 + paramInt2 - 1. If
                // anything fails, the remaining slots keep their previous contents, because the
                // exception is ignored.
                paramArrayOfImage[k] = Image.createImage(arrayOfByte1, 0, m);

                i--;
                k++;
            }
            localInputStream.close();
        } catch (Exception localException) {
        }
    }

    private void playSound(int index) {

        // Nothing plays while sound is off, while the game is paused, or while item 2 is selected
        // with help_flag set.
        if ((this.settings[1] == 0)
                || ((this.selectedItem == 2) && (this.help_flag))
                || (this.pause_flag)) {
            return;
        }
        // A getState() of 1 is Sound.SOUND_STOPPED. While sound 5 is still playing, no other sound
        // can start or interrupt it.
        if ((this.currentSound == 5) && (this.sound[this.currentSound].getState() != 1)) {

            return;
        }
        // Switching to a different sound stops the current one first, so only one Sound is ever
        // driven at a time.
        if (index != this.currentSound) {
            stopSound();
        }
        // Every index except 0 and 7 restarts on each call. play(1) plays the sound once.
        if ((index != 0) && (index != 7)) {
            this.currentSound = index;
            this.sound[this.currentSound].play(1);
        } else if (this.sound[index].getState() == 1) {
            this.currentSound = index;
            this.sound[this.currentSound].play(1);
        }
    }

    private void stopSound() {
        // There is nothing to stop when sound is disabled or the current sound has already
        // stopped.
        if ((this.settings[1] == 0) || (this.sound[this.currentSound].getState() == 1)) {
            return;
        }
        if (this.currentSound >= 0) try {
            this.sound[this.currentSound].stop();
        } catch (Exception localException) {
        }
    }


    
    /**
     * Spawns the actor described by the current spawn record into the first free enemy slot.
     */
    private void spawnActors()
    {
        num7=0;
        // Uses the first inactive of the 24 slots and stops after one spawn. If all slots are
        // busy, nothing is spawned. spawnActor reads num7, so it must still hold the chosen
        // slot.
        while(num7<24)
        {
            if(!enemies[num7].active)
            {
                enemies[num7].kind=readByte(energy,3);
                switch(enemies[num7].kind)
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
                    enemies[num7].boss=true;
                    shakeX=num7;
                    if(selectedItem==3 && !started)
                    {
                        playSound(5);
                    }
                    shaking=true;
                    return;
                case 35:
                    spawnActor(26,10,3,318,4,85000);
                    enemies[num7].boss=true;
                    shakeX=num7;
                    itemIndex=0;
                    warned=true;
                    enemies[num7].state=3;
                    return;
                case 36:
                    spawnActor(8,9,0,10,0,5000);
                    return;
                case 37:
                case 59:
                    spawnActor(7,14,0,18,0,5350);
                    enemies[num7].effectStep=0;
                    enemies[num7].state=0;
                    return;
                case 38:
                    spawnActor(8,10,2,13,0,5700);
                    enemies[num7].state=0;
                    return;
                case 39:
                    spawnActor(8,12,1,13,0,5930);
                    return;
                case 40:
                    spawnActor(3,8,6,5,5,5240);
                    enemies[num7].state=5;
                    enemies[num7].effectStep=1;
                    return;
                case 41:
                    spawnActor(20,18,1,450,0,57000);
                    enemies[num7].boss=true;
                    shakeX=num7;
                    shaking=true;
                    if(!started)
                    {
                        playSound(5);
                    }
                    return;
                case 42:
                    spawnActor(26,16,3,540,4,100000);
                    enemies[num7].boss=true;
                    shakeX=num7;
                    enemies[num7].state=0;
                    warned=true;
                    enemies[num7].linked=false;
                    enemies[num7].canFire=false;
                    return;
                case 43:
                    spawnActor(16,12,3,12,5,6000);
                    return;
                case 44:
                    spawnActor(12,12,2,12,5,6350);
                    enemies[num7].state=0;
                    enemies[num7].effectStep=0;
                    return;
                case 45:
                    spawnActor(4,4,2,11,0,6700);
                    enemies[num7].state=0;
                    return;
                case 46:
                    spawnActor(7,7,3,6,6,6390);
                    enemies[num7].state=0;
                    return;
                case 47:
                    spawnActor(7,7,1,6,3,6240);
                    bonus=num7;
                    enemies[num7].linked=true;
                    return;
                case 48:
                    // pairs with the last actor spawned as type 47
                    spawnActor(7,7,1,6,3,6240);
                    enemies[num7].partnerIndex=bonus;
                    enemies[bonus].partnerIndex=num7;
                    enemies[num7].linked=true;
                    return;
                case 49:
                    spawnActor(13,13,6,283,5,67000);
                    enemies[num7].boss=true;
                    shakeX=num7;
                    shaking=true;
                    enemies[num7].lastHeading=0;
                    enemies[num7].partnerIndex=0;
                    enemies[num7].effectStep=0;
                    if(!started)
                    {
                        playSound(5);
                    }
                    return;
                case 50:
                    spawnActor(12,15,1,550,12,150000);
                    enemies[num7].boss=true;
                    enemies[num7].state=0;
                    shakeX=num7;
                    warned=true;
                    return;
                case 55:
                    spawnActor(12,8,2,100,12,50000);
                    enemies[num7].boss=true;
                    enemies[num7].state=0;
                    return;
                case 57:
                    spawnActor(0,0,2,10000,0,0);
                    enemies[num7].effectStep=0;
                    enemies[num7].boss=true;
                    return;
                case 58:
                    spawnActor(0,0,2,10000,0,0);
                    enemies[num7].effectStep=0;
                    enemies[num7].boss=true;
                    return;
                default:
                    return;
                }
            }
            num7++;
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
     * Fills the slot at num7 from spawn record energy: field 0 is x (offset by 64), field
     * 1 is y and field 4 is the image index. In stage 1 the listed records are also shifted down
     * by 123.
     */
    private void spawnActor(int hitWidth, int hitHeight, int attack, int hp, int speed, int score) {
        if (mode == 1) {
        	if (energy == 59 || energy == 60 || energy == 61 || energy == 64 || energy == 65 || energy == 66 || energy == 118) {
        		 enemies[num7].setPosition(readByte(energy,0)+64,readByte(energy,1)+123); 
        	} else {
            enemies[num7].setPosition(readByte(energy,0)+64,readByte(energy,1)); 
        	}
            } else {
                enemies[num7].setPosition(readByte(energy,0)+64,readByte(energy,1)); 
            }        
        enemies[num7].powerUp=readByte(energy,4);
        enemies[num7].type=energy;
        enemies[num7].halfWidth=hitWidth;
        enemies[num7].halfHeight=hitHeight;
        enemies[num7].damage=attack;
        enemies[num7].speed=speed;
        // Score is stored divided by 100, so 4000 becomes 40 and any remainder below 100 is
        // dropped.
        enemies[num7].score=score/100;
        // hit points scale with difficulty and, for non-bosses, with the player's level
        if(settings[2]==0) {
        	if(actorCategory(enemies[num7].kind)>1) {
        		enemies[num7].hp=hp;
        	}
        	else {
        		if(player.type<3) {
        			enemies[num7].hp=hp;
        		}
        		else if(player.type<6) {
        			enemies[num7].hp=hp*3/2;
        		}
        		else {
        			enemies[num7].hp=hp*2;
        		}
        	}
        }else {
        	if(actorCategory(enemies[num7].kind)>1) {
        		enemies[num7].hp=hp*3/2;
        	}
        	else {
        		if(player.type<3) {
        			enemies[num7].hp=hp*3/2;
        		}
        		else if(player.type<6) {
        			enemies[num7].hp=hp*9/4;
        		}
        		else {
        			enemies[num7].hp=hp*3;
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
		if (distance(enemies[originX].x, player.x) <= player.halfWidth + 40 && enemies[originX].y - 9 < player.y
				&& enemies[originX].y + 68 > player.y)
			return true;
		return false;
	}

       private boolean canAct() {
    	// While blinking, two of every eight ticks (itemCount%8 of 0 or 1) refuse action.
    	if(player.dying && player.counter>13) return false;
    	if(!moving) return true;
    	if(itemCount%8<2) return false;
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
		if(isEnterCards){isEnterCards=false;return;}
		paused=false;
		// Only a paused game restores its saved screen. The title screen reopens its menu, and the
		// game or results screen opens the pause menu unless a transition was interrupted.
		if (!flag3)
		{
			selectedItem=killCount;
			switch (selectedItem)
			{
			case 2:
				if (!help_flag) { help_flag=true; stage=1; }
				if(keyHeld) keyHeld=false;
				
				playSound(0);
				break;
			case 3:
			case 4:
				if (keyHeld) {
							keyHeld=false;
				}else
				if (!pause_flag){pause_flag=true;	   if(started){stage=1;}else{stage=0;} }
				break;
			}
		}
		flag3 = true;
	}

	
	protected final void hideNotify() {
		paused=true;
		pauseGame();
	}

	protected final void startGame() {
		showNotify();
		// The thread is created only once; later calls just resume.
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
		flag3 = true;
	}

	/**
	 * Acts only once per pause. It clears held direction and fire keys and discards charge so
	 * nothing stays pressed on resume, and it parks the loop in state 9 with the old state kept in
	 * killCount.
	 */
	protected final void pauseGame() {
		if (flag3) {
			flag3 = false;
			
		flag4=false; 
		bg1=false; flag6=false; 
		PAINT_FLAG=true; frameTick=0; 
		hit=shoot1=false;
			  
			killCount=selectedItem;
                	selectedItem=9;
			
			stopSound();
                }
	}

	private void setStateAndWait(int s)
	{
		// The loading step reuses num7 to pass s to the next repaint, then waits 100 ms.
		num7=(short)s;
		repaint();
		delay(0x64);
	}

    
    /**
     * Main loop: loads the resources, then runs the screen state machine until the application exits.
     */
    public final void run()
    {
        selectedItem=2000;
        loadImages("compressedPng.dat",tubiao,0,tubiao.length,0);

        for(;;)
        {
            switch(selectedItem)
            {
            case 1: // loading
                releaseHudImage((short)0);
                repaint();
                setStateAndWait(0xa);
                loadImages("compressedPng.dat",image,0,0x31,5);
                setStateAndWait(0x14);
                setStateAndWait(0x1e);
                prepareStage();
                setStateAndWait(0x28);
                loadSounds();
                setStateAndWait(0x32);
                loadProgress(1);
                setStateAndWait(0x3c); 
                setStateAndWait(0x48);

                enemyCount=1;
                selectedItem=2;

                updateSoftKeys();

                repaint();
                delay( 0x32 );
                continue;

            case 2:
                releaseHudImage((short)2);
                releaseHudImage((short)1);
                if(isEnd)
                {
                    keyHeld=true;
                    repaint();
                    delay(10);
                    resetPlayer();
                    prepareStage();
                    keyHeld=false;
                    
                    playSound(0);
                    stage=1;
                	pause_flag=false;
                    scrollY=2;
                    help_flag=false;
                    boom=false;
                    isEnd=false;
                }
                player.y=110;
                if(help_flag)
                {
                    stopSound();
                }
                else
                {
                    playSound(0);
                }
                if(isReady)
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
                	midlet.overlay.volume=0;
                    midlet.overlay.audioMode=1;
                isPause=true;
                
                repaint();
                continue;
                }
                if(pause_flag){stopSound();} else playSound(7);
		// Runs once per results screen because scrollY is set to 1 at the end of this block.
		// Example: 45 of 60 spawned killed gives 75%, which in stage 2 is a 15000 accuracy bonus,
		// and 3 hp gives a (3+1)*200*2 = 1600 life bonus.
		if(scrollY==0)
                {
			 // A zero spawn count would divide by zero, so accuracy is 0 then.
			 if(screenY==0) drawY=0; 
			 else drawY=drawX*100/screenY;
					
					  animFrame=drawY*100*mode;
					  animDelay=(player.hp+1)*200*mode;
					  fadeLevel=player.score;
					  player.score=fadeLevel+animFrame+animDelay;
					  
					  if(player.score>9999999) player.score=9999999;
					
				// The next level is loaded now, while results are shown: mode+1 in normal
				// mode and mode+4 in the other. After stage 3 the game is marked completed
				// and level 1 is loaded.
				result=3; if(mode!=3){ prepareStage(); if(settings[2]==0){ saveProgress(mode+1); } else saveProgress(mode+4); } else {mode=mode+1; saved=true; updateScoreTable(); saveProgress(1);  }
				  scrollY=1; }
            if(pause_flag) {
                repaint();
                delay(50);
                continue;
            }
            
                // The exit key leaves only after all result steps have been shown. Before that, it
                // jumps straight to the last step. Setting frameCount to 100 stops one press from
                // acting twice.
                if(!pause_flag && frameCount==-7 && settingIndex>10 )
		{
                    keyHeld=true;
                	
                	stopSound();
                    repaint();
                    delay(100);
                    keyHeld=false;
                    
                    if(saved){

                        frameCount=100;		    				
                        help_flag=false;
                        selectedItem=2; // back to the title screen
                        resetPlayer();
                        prepareStage();
                        stage=1;
                        pause_flag=false;
                        scrollY=2;
                        playSound(0);
                    }else{
            		selectedItem=3; scrollY=-1;
                    }
            		stopSound();
		}else
		if(frameCount==-7){                 
            stopSound();
                 settingIndex=11; frameCount=100; }
  		if(settingIndex<11)
  		{
  			// A step is shown on every third pass, or sooner when fire is pressed.
  			if(flag1 || result>2) { settingIndex++;flag1=false; result=0; }
  			result++;
  		}
  			scrollY++;
	       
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
                if(ppp<=298){
                	 ppp+=2; repaint(); delay(25); continue;
                }
                selectedItem=1;
                updateSoftKeys();
                continue;

            default:
                continue;
            }

            // states 2 and 3 run the game update below
            if(pause_flag)
            {
                stopSound();
                repaint();
                delay(100);
                if(scrollY%50==0)
                {
                    System.gc();
                    delay(10);
                }
                continue;
            }
            
            // Replaces the current level with level subStage+1 (subStage+4 in the other mode)
            // while keyHeld is drawn.
            if (enter_select) {
                keyHeld=true;
                repaint();
                delay(50);
                resetPlayer();
                if(settings[2]==0) { loadProgress(subStage+1); } else loadProgress(subStage+4); 
                mode=subStage-1;
                prepareStage();
                player.y=110;
                enter_select=false;
                stopSound();
                keyHeld=false;
            }
            
            if (ban_flag) {
                resetPlayer();
                prepareStage();
                player.y=110;
                boom=true;
                hitCount=0;                
                ban_flag=false;
                stopSound();
            }  
		
		if (PAINT_FLAG)
		{
			PAINT_FLAG = false;
			
			// A key release fires the charge shot only when charging finished and the player is
			// not hurt. Any partial charge is dropped.
			if (charging && !player.dying)
			{
				shielded = true;
				key = 0;
				bonusX=0;playSound(3);
			}
			charging=false;
		}
		
		// release images no longer needed late in the stage
		if (mode==2 && scrollY==1950)
		{
			// image[49] is the marker that these images are still loaded, so this release
			// runs only once.
			if(image[49]!=null) { image[49]=null;image[50]=null;image[51]=null;image[52]=null;image[53]=null;image[54]=null;image[55]=null; System.gc(); delay(50);}
		}
		else
		if (mode==3 && scrollY==1970)
		{
			if(image[49]!=null) { image[49]=null;image[50]=null;image[55]=null;image[56]=null;image[57]=null;image[61]=null;image[62]=null;image[63]=null;image[64]=null;image[65]=null; System.gc(); delay(50);}
		}
		
		if ((mode==1 && scrollY==1610)||
				(mode==2 && scrollY==2090)||
				(mode==3 && scrollY==2120) )
		{
			 isRunning=false;
		}
		
		if (!boom) 
		{
			// Boss warning: a dead player gets the menu instead. Otherwise the player is walked to
			// (64,110) until isRunning is cleared 100, 170 or 180 ticks later depending on the
			// stage.
			if(  (mode==1 && scrollY==1510)||
					(mode==2 && scrollY==1920) || 
					(mode==3 && scrollY==1940) ) 
			{
				if(!player.active){
					dirty=false;
					pause_flag=true;
					stage=1;
				}
				else
				{
					isRunning = true; charging = false; bonusX=0; playSound(5);
				}
			}

 			if(isRunning)
 			{
				// move the player into position for the boss
 				flag=false;frameTick=0;
				stepPlayerTowards(64, 110);
			}
 			else
 			if (dragon)
 			{
 				flag=true; frameTick=0;
				player.y-=10;
            }
 			else
			{
				handleInput();
		fireVolley();
            }

			moveShots();
			animateEnemies();
			
			// Spawns every record whose tick equals the current scrollY, so records must be
			// sorted by tick, and several records sharing a tick spawn in one update. energy
			// still advances when no slot is free, so such a record is lost.
			if(!loaded) while(num_data[mode-1][energy]==scrollY){ screenY++; spawnActors(); energy++; }
 			
			updateSprites();
            moveEnemyShots();
            if(shielded)
            {
            	checkShotHits();
            }
			// A bomb detonates after 50 ticks at the player's position at that moment. The blast
			// then lasts 16 more ticks, and nums restarts at -4.
			if(room_flag){checkContactA(); flag_2++; if(flag_2>50){shakeY=player.x; warnTimer=player.y; room_flag=false; spawned=true; flag_2=0; nums=-4; }}
			if(spawned){checkContactB(); flag_2++; if(flag_2>16){spawned=false; flag_2=0;} }
			if(LIFE_BAR){checkProximityHits();}
			checkBulletHits();
            // Cleared before updatePhase may set it again, so it stays true through the next
            // update's input, shots and hit checks.
            dirty=false;
			updatePhase();
			checkPlayerCollisions();
			removeDeadEnemies();
			collectPickups();
			scrollY++;
			if(flag)
			{
				num4++;
			}
			nums++;
			bossLife++;
			bossX++;
		}
		else
		{ 
			// The intro ends after 160 ticks or on key -7 or 35.
			if(hitCount==0) { select++; player.y=110; if(select>160 || frameCount==-7 || frameCount==35) boom=false; }
			
		}
		if(started && frameCount==-6)
		{
			stage=1;
			pause_flag=true;
		}
		repaint();
		delay( 80 );
	}
    }

	/**
	 * An interrupted sleep is ignored, so the delay may end early.
	 */
	private static void delay(int ms) {try{Thread.sleep(ms);} catch(java.lang.InterruptedException ie) { }}

	
	private void setResourcePaths(String t, String m){ name=t;string=m;}

	
    private void updatePhase() {
    	if(shaking) {
    		// Rewinds the stage while the mid boss is alive. For stage 1, passing tick 960 returns
    		// to tick 700 and spawn record 52, so the records in that range repeat until the boss
    		// is gone.
    		if(scrollY>hp_long[mode-1]) {scrollY=timer_max[mode-1];energy=height[mode-1];return;}
    	 }else if(warned) {
    		 // The same loop for the final boss: in stage 1, passing tick 1820 returns to tick
    		 // 1617 and spawn record 119.
    		 if(scrollY>state[mode-1]) {scrollY=length_len[mode-1];energy=width[mode-1];return;}
    	 }
    	 else if(!loaded) {
        timer++;
        if (timer%2 == 0) {
            dirty = true;
        }}
        else {
        	// Outro timeline: 80 ticks of waiting, then 25 ticks flying up 10 pixels per tick,
        	// then the results screen (state 4).
        	timer2++;
        	if(timer2>80) dragon=true;
        	// scrollY is set to -1 because the increment at the end of this update leaves it at
        	// 0, which the results screen needs in order to add the bonus exactly once.
        	if(timer2>105) { dragon=false; scrollY=-1;settingIndex=0; selectedItem=4;  }
        }
    }

    
    private void handleInput() {
        if (!player.active || player.dying)return;
        	flag = false;
            if (pickup_all) {
            	// Only moves to the next slot if it holds a nonzero item. The modulo wraps from
            	// the last item back to slot 0.
            	if(num6!=0 && bossLife>4 && frameTable[(scrollX + 1)%num6]!=0) {
            		scrollX = (scrollX + 1)%num6;
            		bossLife=0;
            	}
            }
            
            if (flag5) {
            	useItemSlot();
            }
            
            if (flag4) {
            	flag = true;
                // Bounds are tested before the 6-pixel step, so the position can overshoot a limit
                // by up to 5 pixels.
                if (player.y > 18) {
                    player.y -= 6;
                }
            }
            if (shoot1) {
            	flag = true;
            	if (player.y < 108) {
                    player.y += 6;
                }
            }
            if (hit) {
            	flag = true;
            	if (player.x < 116) {
                    player.x += 6;
                }
            }
            if (bg1) {
            	flag = true;
            	if (player.x > 12) {
                    player.x -= 6;
                }
            }
            // The first press only arms charging. Later updates add 2 up to 12, so charge is ready
            // six updates after arming. The press is ignored while a charge shot, bomb, blast or
            // beam is active.
            if (counter2 < 3 && flag6) {
            	if (shielded || room_flag|| spawned || LIFE_BAR) {
                    frameTick = 0;
                    return;
                }
                if (!blink) {
					 frameTick = 0;
					 blink = true;
					 return;
				}
				
            	if (frameTick < 12) {
                    frameTick += 2;
                } else {
                    charging = true;
                }
            }
        
    }

    
    /**
     * Item codes 3, 4 and 5 start a bomb, beam or dash. A blocked use returns before the item is
     * removed, so it is kept. Other codes are removed with no effect.
     */
    private void useItemSlot() {
    	if(num6==0 || bossX<=4) return;
    	if(frameTable[scrollX]==3) {
    		if(shielded|| room_flag|| spawned || LIFE_BAR) return; else { playSound(3);flag_2=0; room_flag=true; }
    	}else if(frameTable[scrollX]==4) {
    		if(shielded||room_flag|| spawned|| LIFE_BAR) return; else {playSound(4);key_flag=0; LIFE_BAR=true;  }
    	}else if(frameTable[scrollX]==5) {
    		if(cleared) return;
    		playSound(2);cleared=true;num3=0; 
    	}
    	
    	// remove the used item and close the gap in the list
    	if(num6==(scrollX + 1)) {
    		frameTable[scrollX]=0;
    		num6=num6-1;
    	}
    	else {
    		power = scrollX;
    		while(power<num6-1) {
    			frameTable[power]=frameTable[power+1];
    			power++;
    		}
    		frameTable[power]=0;
    		num6=num6-1;
    	}
    	// Keeps the selection inside the list when the last entry was used.
    	if(scrollX==num6 && scrollX!=0) scrollX=scrollX-1;
    	bossX=0;
    }

    private void fireVolley() {
        // A volley needs at least five frames since the last one, as counted in nums. Any of the
        // blocking flags also stops it.
        if (room_flag || flag6 || shielded || LIFE_BAR || player.dying || nums <= 4) {
            return;
        }
        bufferX[0] = 0;
        while (bufferX[0] < 25) {
            // Find an inactive player bullet and fire it
            if (!bullets[bufferX[0]].active) {
                // This returns after a free slot is found, so selectedItem 2 blocks firing without
                // resetting nums.
                if (selectedItem == 2) {
                    return;
                }
                saveSlot = 0;
                nums = 0;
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
                saveSlot = 1;
                if (player.type / 3 == 0) {
                    return;
                }
                // saveSlot doubles as the bullet's place in the volley and picks its start
                // offset in fireShot. Slot saveSlot + 1 is written before the count check, so
                // bufferX needs at least six elements.
                bufferX[saveSlot] = bufferX[0] + 1;
                // Higher power levels add side bullets
                while (bufferX[saveSlot] < 25) {
                    if (!bullets[bufferX[saveSlot]].active) {
                        if (player.type % 3 == 0) {
                            fireShot(2, 2, 3);
                        } else if (player.type % 3 == 1) {
                            fireShot(4, 4, 4);
                        } else if (player.type % 3 == 2) {
                            fireShot(6, 6, 5);
                        }
                        bufferX[saveSlot + 1] = bufferX[saveSlot] + 1;
                        saveSlot++;
                        if (player.type / 3 == 1 && saveSlot == 3) {
                            return;
                        }
                        if (player.type / 3 == 2 && saveSlot == 5) {
                            return;
                        }
                    }
                    bufferX[saveSlot]++;
                }
            }
            bufferX[0]++;
        }
    }

    // Set up one player bullet of the current volley
    private void fireShot(int radiusX, int radiusY, int dmg) {
        // Position and direction are set only for places 0 to 4. Any other place keeps the
        // bullet's previous values.
        bullets[bufferX[saveSlot]].type = player.type % 3;
        bullets[bufferX[saveSlot]].direction = saveSlot;
        bullets[bufferX[saveSlot]].halfWidth = radiusX;
        bullets[bufferX[saveSlot]].halfHeight = radiusY;
        bullets[bufferX[saveSlot]].damage = dmg;
        // Start position and direction depend on the bullet's place in the volley
        switch (saveSlot) {
            // Place 0 flies straight up at 9. Places 1 and 2 spread by 1 at speed 8, and places 3
            // and 4 spread by 2 at speed 7, so wider bullets climb more slowly.
            case 0:
                bullets[bufferX[saveSlot]].setPosition(player.x, player.y - 9);
                bullets[bufferX[saveSlot]].dx = 0;
                bullets[bufferX[saveSlot]].dy = -9;
                return;
            case 1:
                bullets[bufferX[saveSlot]].setPosition(player.x - 1, player.y - 8);
                bullets[bufferX[saveSlot]].dx = -1;
                bullets[bufferX[saveSlot]].dy = -8;
                return;
            case 2:
                bullets[bufferX[saveSlot]].setPosition(player.x + 1, player.y - 8);
                bullets[bufferX[saveSlot]].dx = 1;
                bullets[bufferX[saveSlot]].dy = -8;
                return;
            case 3:
                bullets[bufferX[saveSlot]].setPosition(player.x - 2, player.y - 7);
                bullets[bufferX[saveSlot]].dx = -2;
                bullets[bufferX[saveSlot]].dy = -7;
                return;
            case 4:
                bullets[bufferX[saveSlot]].setPosition(player.x + 2, player.y - 7);
                bullets[bufferX[saveSlot]].dx = 2;
                bullets[bufferX[saveSlot]].dy = -7;
                return;
            default:
                return;
        }
    }

    // Move player bullets until they leave the screen area
    private void moveShots() {
        pickup_num = 0;
        while (pickup_num < 25) {
            if (bullets[pickup_num].active) {
                // Bounds are tested before moving, so a bullet is retired one step after it leaves
                // x 2 to 130 or y 2 to 148.
                if (bullets[pickup_num].y < 2 || bullets[pickup_num].x < 2 || bullets[pickup_num].x > 130 || bullets[pickup_num].y > 148) {
                    bullets[pickup_num].active = false;
                } else {
                    bullets[pickup_num].x += bullets[pickup_num].dx;
                    bullets[pickup_num].y += bullets[pickup_num].dy;
                }
            }
            pickup_num++;
        }
    }

    // Advance the animation of living enemies
    private void animateEnemies() {
        originX = 0;
        while (originX < 24) {
            if (enemies[originX].active && !enemies[originX].dying) {
                // Animation frames run 0 to 11. updatePlayer is called while originX still
                // points at this enemy.
                enemies[originX].frame = (enemies[originX].frame + 1) % 12;
                updatePlayer();
            }
            originX++;
        }
    }

    // Charged shot against enemies and enemy bullets
    private void checkShotHits() {
        weapon = 0;
        while (weapon < 24) {
            if (enemies[weapon].active && !enemies[weapon].dying && player.active && !isInvulnerable()) {

                // The charged beam is tested as a column of boxes, stepping the charge down by 3
                // from at most 15. A charge of 7 tests 7, 4 and 1. At 15 the box is centred 61
                // above the player with half width 25 and half height 7; at 0 it sits 9 above with
                // half width 3.
                bulletCount = key;
                if (bulletCount > 15) {
                    bulletCount = 15;
                }
                bonusY = 2;
                while (bulletCount >= 0) {
                    if (distance(player.x, enemies[weapon].x) <= 3 + (bulletCount * 3) / 2 + enemies[weapon].halfWidth) {
                        if (distance(player.y - 9 - (bulletCount * 7) / 2, enemies[weapon].y) <= bulletCount / 2 + enemies[weapon].halfHeight) {
                            enemies[weapon].hp -= bonusY;
                            damageEnemy();
                            // The break limits each enemy to one hit of 2 per call, however many
                            // boxes overlap it.
                            break;
                        }
                    }
                    bulletCount -= 3;
                }
            }
            weapon++;
        }
        // weapon is reused here to index the enemy bullet array.
        weapon = 0;
        while (weapon < 40) {
            // Enemy bullets of type 6 ignore the beam. Types 4, 5, 7 and 10 are set dying instead
            // of vanishing at once.
            if (enemyBullets[weapon].active && player.active && enemyBullets[weapon].type != 6) {
                bulletCount = key;
                if (bulletCount > 15) {
                    bulletCount = 15;
                }
                while (bulletCount >= 0) {
                    if (distance(player.x, enemyBullets[weapon].x) <= 3 + (bulletCount * 3) / 2 + enemyBullets[weapon].halfWidth) {
                        if (distance(player.y - 10 - (bulletCount * 7) / 2, enemyBullets[weapon].y) <= bulletCount / 2 + enemyBullets[weapon].halfHeight) {
                            if (enemyBullets[weapon].type == 4 || enemyBullets[weapon].type == 5 || enemyBullets[weapon].type == 7 || enemyBullets[weapon].type == 10) {
                                enemyBullets[weapon].dying = true;
                            } else {
                                enemyBullets[weapon].active = false;
                            }
                        }
                    }
                    bulletCount -= 3;
                }
            }
            weapon++;
        }
    }

    private void checkContactA() {
        weapon = 0;
        while (weapon < 24) {
            if (enemies[weapon].active && !enemies[weapon].dying && player.active && !isInvulnerable()) {
                if (distance(player.x, enemies[weapon].x) <= 6 + enemies[weapon].halfWidth) {
                    // The hit column grows upward with flag_2. With flag_2 3 it is centred
                    // 18 above the player and spans from 6 to 30 above. With flag_2 0 its
                    // height is only the enemy's own radiusY.
                    if (distance(player.y - 6 - flag_2 * 4, enemies[weapon].y) <= flag_2 * 4 + enemies[weapon].halfHeight) {
                        bonusY = 2;
                        enemies[weapon].hp -= bonusY;
                        damageEnemy();
                    }
                }
            }
            weapon++;
        }
        weapon = 0;
        while (weapon < 40) {
            if (enemyBullets[weapon].active && player.active) {
                if (distance(player.x, enemyBullets[weapon].x) <= 6 + enemyBullets[weapon].halfWidth) {
                    if (distance(player.y - 5 - flag_2 * 4, enemyBullets[weapon].y) <= flag_2 * 4 + enemyBullets[weapon].halfHeight) {
                        if (enemyBullets[weapon].type == 4) {
                            enemyBullets[weapon].dying = true;
                        } else {
                            enemyBullets[weapon].active = false;
                        }
                    }
                }
            }
            weapon++;
        }
    }

    private void checkContactB() {
        weapon = 0;
        while (weapon < 24) {
            if (enemies[weapon].active && !enemies[weapon].dying && player.active && !isInvulnerable()) {
                // This column is placed at shakeY and warnTimer rather than at the player, and
                // it has no upper end. Everything above warnTimer + radiusY - 5 * flag_2 and
                // within 8 + radiusX across is hit.
                if (distance(shakeY, enemies[weapon].x) <= 8 + enemies[weapon].halfWidth) {
                    if (enemies[weapon].y < warnTimer + enemies[weapon].halfHeight - 5 * flag_2) {
                        bonusY = 2;
                        enemies[weapon].hp -= bonusY;
                        damageEnemy();
                    }
                }
            }
            weapon++;
        }
        weapon = 0;
        while (weapon < 40) {
            if (enemyBullets[weapon].active && player.active) {
                if (distance(shakeY, enemyBullets[weapon].x) <= 8 + enemyBullets[weapon].halfWidth) {
                    // Enemy bullets use 6 * flag_2 here instead of 5.
                    if (enemyBullets[weapon].y < warnTimer + enemyBullets[weapon].halfHeight - 6 * flag_2) {
                        if (enemyBullets[weapon].type == 4) {
                            enemyBullets[weapon].dying = true;
                        } else {
                            enemyBullets[weapon].active = false;
                        }
                    }
                }
            }
            weapon++;
        }
    }

    private void checkProximityHits() {
        weapon = 0;
        while (weapon < 24) {
            if (enemies[weapon].active && !enemies[weapon].dying && player.active && !isInvulnerable()) {
                // The tests are joined by or, so an enemy passes when it is close on either axis
                // alone, not only inside a box around the player. Each call takes 1 hp.
                if (distance(player.x, enemies[weapon].x) < 5 + enemies[weapon].halfWidth
                        || distance(player.y, enemies[weapon].y) < 5 + enemies[weapon].halfHeight
                        || distance(distance(player.x, enemies[weapon].x), distance(player.y, enemies[weapon].y)) < 3 + (enemies[weapon].halfWidth + enemies[weapon].halfHeight) / 2) {
                    bonusY = 1;
                    enemies[weapon].hp -= bonusY;
                    damageEnemy();
                }
            }
            weapon++;
        }
        weapon = 0;
        while (weapon < 40) {
            if (enemyBullets[weapon].active && player.active) {
                if (distance(player.x, enemyBullets[weapon].x) < 5 + enemyBullets[weapon].halfWidth
                        || distance(player.y, enemyBullets[weapon].y) < 5 + enemyBullets[weapon].halfHeight
                        || distance(distance(player.x, enemyBullets[weapon].x), distance(player.y, enemyBullets[weapon].y)) < 3 + (enemyBullets[weapon].halfWidth + enemyBullets[weapon].halfHeight) / 2) {
                    if (enemyBullets[weapon].type == 4) {
                        enemyBullets[weapon].dying = true;
                    } else {
                        enemyBullets[weapon].active = false;
                    }
                }
            }
            weapon++;
        }
    }

    // Finish enemies whose dying animation has run long enough
    private void removeDeadEnemies() {
        weapon = 0;
        while (weapon < 24) {
            if (enemies[weapon].active && enemies[weapon].dying) {
                // Dying enemies are handed to update only after their counter passes 12.
                if (enemies[weapon].counter > 12) {
                    enemies[weapon].update();
                }
            }
            weapon++;
        }
    }

    // Collision between player bullets and enemies
    private void checkBulletHits() {
        power = 0;
        while (power < 25) {
            if (bullets[power].active) {
                weapon = 0;
                while (weapon < 24) {
                    if (enemies[weapon].active && !enemies[weapon].dying && player.active && !isInvulnerable()) {
                        if (distance(bullets[power].x, enemies[weapon].x) <= bullets[power].halfWidth + enemies[weapon].halfWidth) {
                            if (distance(bullets[this.power].y, enemies[this.weapon].y) <= bullets[this.power].halfHeight + enemies[this.weapon].halfHeight) {
                                // A bullet is used up by its first hit, and the break moves on to
                                // the next bullet, so one bullet never hits two enemies.
                                bullets[this.power].active = false;
                                bonusY = bullets[this.power].damage;
                                enemies[this.weapon].hp -= bonusY;
                                damageEnemy();
                                // Knock a surviving enemy back from the hit point
                                if (!enemies[this.weapon].dying) {
                                    enemies[this.weapon].showHit = true;
                                    enemies[this.weapon].hitFrame = 0;
                                    // Knockback is the offset from the enemy to the bullet. The
                                    // vertical part is halved, except for kinds 15 and 18.
                                    enemies[this.weapon].hitOffsetX = bullets[this.power].x - enemies[this.weapon].x;
                                    enemies[this.weapon].hitOffsetY = (bullets[this.power].y - enemies[this.weapon].y) / 2;
                                    if (enemies[this.weapon].kind == 15 || enemies[this.weapon].kind == 18) {
                                        enemies[this.weapon].hitOffsetY = bullets[this.power].y - enemies[this.weapon].y;
                                    }
                                    break;
                                }
                                break;
                            }
                        }
                    }
                    weapon++;
                }
            }
            power++;
        }
    }

    // Whether the current enemy cannot be hit right now
    private boolean isInvulnerable() {
        // This reads enemies[weapon], so the caller must set weapon first. Kinds 57 and 58 can
        // never be hit, kinds 35 and 40 only up to stage 3, and kind 50 only from stage 2.
        if ((enemies[weapon].kind == 35 && enemies[weapon].state > 3) || (enemies[weapon].kind == 40 && enemies[weapon].state > 3)) {
            return true;
        }
        if ((enemies[this.weapon].kind == 50 && enemies[this.weapon].state < 2) || enemies[this.weapon].kind == 57 || enemies[this.weapon].kind == 58) {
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
        if (enemies[this.weapon].kind == 46 && enemies[this.weapon].state > 0) {
            enemies[this.weapon].hp += this.bonusY;
            return;
        }
        // While the player is dying, kills are neither scored nor marked dying, but the hp already
        // taken by the caller stays taken.
        if (player.dying) {
            return;
        }
        if (enemies[this.weapon].hp <= 0) {
            this.drawX++;
            playSound(6);
            if (player.active) {
                if (settings[2] == 0) {
                    player.score += enemies[this.weapon].score;
                } else {
                    // With settings[2] set, the reward is multiplied by 2.5 and rounded down, so 41
                    // becomes 102.
                    player.score += (enemies[this.weapon].score * 5) / 2;
                }
            }
            // Marking the enemy dying before the boss sweep keeps the sweep below from counting it
            // a second time in drawX.
            enemies[this.weapon].dying = true;
            // A defeated boss takes all other enemies and enemy bullets with it
            if (enemies[this.weapon].boss && enemies[this.weapon].kind != 55 && enemies[this.weapon].kind != 57 && enemies[this.weapon].kind != 58) {
                for (int i = 0; i < 24; ++i) {
                    if (enemies[i].active && !enemies[i].dying) {
                        this.drawX++;
                        enemies[i].dying = true;
                    }
                }

                for (int i = 0; i < 40; ++i) {
                    if (this.enemyBullets[i].active) {
                        this.enemyBullets[i].active = false;
                    }
                }
                // releaseMenuImage is called only when image2[3] is loaded, and true is passed
                // on the last call of each group.
                if (enemies[this.weapon].kind == 35 || enemies[this.weapon].kind == 42 || enemies[this.weapon].kind == 50) {
                    this.warned = false;
                    this.loaded = true;
                    switch (enemies[weapon].kind) {
                        case 42:
                            if (image2[3] != null) {
                                releaseMenuImage((short) 3, false);
                                releaseMenuImage((short) 4, true);
                            }
                            break;
                        case 50:
                            if (image2[3] != null) {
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
                    // Kinds 34, 41 and 49 stop the sound, clear shaking and set energy and
                    // scrollY.
                    if (this.enemies[this.weapon].kind == 34) {
                        this.stopSound();
                        this.shaking = false;
                        this.energy = 73;
                        this.scrollY = 1000;
                    } else if (this.enemies[this.weapon].kind == 41) {
                        this.stopSound();
                        this.shaking = false;
                        this.releaseMenuImage((short) 3, false);
                        this.energy = 68;
                        this.scrollY = 1200;
                    } else if (this.enemies[this.weapon].kind == 49) {
                        this.stopSound();
                        this.shaking = false;
                        this.releaseMenuImage((short) 3, false);
                        this.releaseMenuImage((short) 4, false);
                        this.releaseMenuImage((short) 5, false);
                        this.releaseMenuImage((short) 6, false);
                        this.releaseMenuImage((short) 7, false);
                        this.releaseMenuImage((short) 8, true);
                        this.energy = 102;
                        this.scrollY = 1200;
                    }
                }
            } else if (enemies[this.weapon].kind == 55) {
                ++this.enemies[this.shakeX].state;
            }
            // The enemy drops items
            if (enemies[this.weapon].powerUp > 0) {
                this.spawnEnemyShots();
            }
            // Release a linked partner
            if ((enemies[this.weapon].kind == 47 || enemies[this.weapon].kind == 48) && enemies[this.weapon].linked) {
                enemies[enemies[this.weapon].partnerIndex].linked = false;
            }
        }
    }

    // Spawn the items dropped by the current enemy
    private void spawnEnemyShots() {
        // powerUp 1 to 5 drops that one item, 6 to 11 drops two and 12 or more drops three. Pairs
        // and triples come from the tables below: 8 gives items 1 and 4, and 12 gives 4, 5 and 2.
        // Only five item slots exist, so if too few are free the remaining items are not dropped.
        if (enemies[weapon].powerUp < 6) {
            // One item
            weaponLevel = 0;
            while (weaponLevel < 5) {
                if (!items[weaponLevel].active) {
                    items[weaponLevel].setPosition(enemies[weapon].x, enemies[weapon].y);
                    items[weaponLevel].powerUp = enemies[weapon].powerUp;
                    // The single item's direction comes from num4: it goes right when
                    // num4 is even and up when it is divisible by 3. An item spawned within 5
                    // of the top goes down at 2 instead.
                    items[weaponLevel].dx = (num4 % 2 == 0) ? 2 : -2;
                    items[weaponLevel].dy = (num4 % 3 == 0) ? -1 : 1;
                    if (items[weaponLevel].y < 5) {
                        items[weaponLevel].dy = 2;
                    }
                    // Items 1 and 2 get radiusX 9 and bar items 3 to 5 get 10. radiusX serves both
                    // axes when the item is picked up.
                    if (items[weaponLevel].powerUp <= 2) {
                        items[weaponLevel].halfWidth = 9;
                        return;
                    }
                    items[weaponLevel].halfWidth = 10;
                    return;
                }
                weaponLevel++;
            }
        } else if (enemies[weapon].powerUp < 12) {
            // Two items
            i1 = 0;
            weaponLevel = 0;
            while (weaponLevel < 5) {
                if (!items[weaponLevel].active) {
                    items[weaponLevel].setPosition(enemies[weapon].x, enemies[weapon].y);
                    // The first item of a pair goes right and the second goes left, both moving
                    // down.
                    items[weaponLevel].dx = (i1 == 0) ? 2 : -2;
                    items[weaponLevel].dy = 1;
                    if (i1 == 0) {
                        switch (enemies[weapon].powerUp) {
                            case 6:
                                items[weaponLevel].powerUp = 2;
                                break;
                            case 7:
                                items[weaponLevel].powerUp = 1;
                                break;
                            case 8:
                                items[weaponLevel].powerUp = 1;
                                break;
                            case 9:
                                items[weaponLevel].powerUp = 1;
                                break;
                            case 10:
                                items[weaponLevel].powerUp = 2;
                                break;
                            case 11:
                                items[weaponLevel].powerUp = 5;
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (enemies[weapon].powerUp) {
                            case 6:
                                items[weaponLevel].powerUp = 1;
                                break;
                            case 7:
                                items[weaponLevel].powerUp = 3;
                                break;
                            case 8:
                                items[weaponLevel].powerUp = 4;
                                break;
                            case 9:
                                items[weaponLevel].powerUp = 5;
                                break;
                            case 10:
                                items[weaponLevel].powerUp = 4;
                                break;
                            case 11:
                                items[weaponLevel].powerUp = 3;
                                break;
                            default:
                                break;
                        }
                    }
                    if (items[weaponLevel].powerUp <= 2) {
                        items[weaponLevel].halfWidth = 9;
                    } else {
                        items[weaponLevel].halfWidth = 10;
                    }
                    ++i1;
                    if (i1 == 2) {
                        return;
                    }
                }
                ++weaponLevel;
            }
        } else {
            // Three items
            i1 = 0;
            weaponLevel = 0;
            while (weaponLevel < 5) {
                if (!items[weaponLevel].active) {
                    items[weaponLevel].setPosition(enemies[weapon].x, enemies[weapon].y);
                    // The first item of a triple goes left and the others go right. Only the
                    // second moves up.
                    items[weaponLevel].dx = (i1 == 0) ? -2 : 2;
                    items[weaponLevel].dy = (i1 == 1) ? -1 : 1;
                    if (i1 == 0) {
                        switch (enemies[weapon].powerUp) {
                            case 12:
                                items[weaponLevel].powerUp = 4;
                                break;
                            case 13:
                                items[weaponLevel].powerUp = 1;
                                break;
                            case 14:
                                items[weaponLevel].powerUp = 4;
                                break;
                            default:
                                break;
                        }
                    } else if (i1 == 1) {
                        switch (enemies[weapon].powerUp) {
                            case 12:
                                items[weaponLevel].powerUp = 5;
                                break;
                            case 13:
                                items[weaponLevel].powerUp = 2;
                                break;
                            case 14:
                                items[weaponLevel].powerUp = 1;
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (enemies[weapon].powerUp) {
                            case 12:
                                items[weaponLevel].powerUp = 2;
                                break;
                            case 13:
                                items[weaponLevel].powerUp = 3;
                                break;
                            case 14:
                                items[weaponLevel].powerUp = 2;
                                break;
                            default:
                                break;
                        }
                    }
                    if (items[weaponLevel].powerUp <= 2) {
                        items[weaponLevel].halfWidth = 9;
                    } else {
                        items[weaponLevel].halfWidth = 10;
                    }
                    i1++;
                    if (i1 == 3) {
                        return;
                    }
                }
                weaponLevel++;
            }
        }
    }

    // Move the items; an item vanishes after bouncing off the edges 7 times
    private void moveEnemyShots() {
        weaponLevel = 0;
        while (weaponLevel < 5) {
            if (items[weaponLevel].active) {
                bounceShot();
                if (items[weaponLevel].counter < 7) {
                    items[weaponLevel].x += items[weaponLevel].dx;
                    items[weaponLevel].y += items[weaponLevel].dy;
                } else {
                    items[weaponLevel].active = false;
                    // After one item expires, the remaining items are not moved in this call.
                    return;
                }
            }
            weaponLevel++;
        }
    }

    // Reverse the item's direction at the screen edges and count the bounces
    private void bounceShot() {
        // Edges are tested before moving, with limits 0 and 128 on both axes. Every counted bounce
        // brings the item closer to the limit of 7 checked in moveEnemyShots.
        if (items[weaponLevel].x <= 0) {
            items[weaponLevel].dx = 0 - items[weaponLevel].dx;
            ++items[weaponLevel].counter;
        }
        if (items[weaponLevel].x >= 128) {
            items[weaponLevel].dx = 0 - items[weaponLevel].dx;
            ++items[weaponLevel].counter;
        }
        // While fewer than two bounces have been counted, reaching the top turns the item down at
        // speed 2 without counting.
        if (items[weaponLevel].y <= 0) {
            if (items[weaponLevel].counter < 2) {
                items[weaponLevel].dy = 2;
            } else {
                items[weaponLevel].dy = 0 - items[weaponLevel].dy;
                ++items[weaponLevel].counter;
            }
        }
        if (items[weaponLevel].y >= 128) {
            items[weaponLevel].dy = 0 - items[weaponLevel].dy;
            ++items[weaponLevel].counter;
        }
    }

    // Collisions of the player with enemy bullets and enemies
    private void checkPlayerCollisions() {
        power = 0;
        while (power < 40) {
            if (enemyBullets[power].active && player.active) {
                // With cleared, the player clears enemy bullets within 10 of either side and
                // takes no damage from them. In the sprite loop below, the player also hits
                // enemies without being hurt.
                if (cleared) {
                    if (distance(enemyBullets[power].x, player.x) <= enemyBullets[power].halfWidth + 10) {
                        if (distance(enemyBullets[power].y, player.y) <= enemyBullets[power].halfHeight + 10) {
                            if (enemyBullets[power].type == 4) {
                                enemyBullets[power].dying = true;
                            } else {
                                enemyBullets[power].active = false;
                            }
                        }
                    }
                } else if (distance(enemyBullets[power].x, player.x) <= enemyBullets[power].halfWidth + player.halfWidth) {
                    if (distance(enemyBullets[power].y, player.y) <= enemyBullets[power].halfHeight + player.halfHeight) {
                        if (enemyBullets[power].type == 4) {
                            enemyBullets[power].dying = true;
                        } else {
                            enemyBullets[power].active = false;
                        }
                        // While moving is on, the bullet still vanishes but costs no hp and no
                        // power level.
                        if (!moving) {
                            // With settings[2] set, each bullet costs one more hp.
                            if (settings[2] == 0) {
                                player.hp -= enemyBullets[power].damage;
                            } else {
                                player.hp -= enemyBullets[power].damage + 1;
                            }
                            checkPlayerDeath();
                            if (!player.dying) {
                                // Knock the player back from the hit point
                                player.showHit = true;
                                player.hitFrame = 0;
                                player.hitOffsetX = (enemyBullets[power].x - player.x) / 2;
                                player.hitOffsetY = (enemyBullets[power].y - player.y) / 2;
                            }
                        }
                    }
                }
            }
            power++;
        }

        weapon = 0;
        while (weapon < 24) {
            // Only kinds accepted by isFlagged can be touched. isInvulnerable is called after
            // weapon is set for this enemy.
            if (enemies[weapon].active && player.active && !isInvulnerable() && isFlagged(enemies[weapon].kind)) {
                if (cleared) {
                    if (distance(enemies[weapon].x, player.x) <= enemies[weapon].halfWidth + 10) {
                        if (distance(enemies[weapon].y, player.y) <= enemies[weapon].halfHeight + 10) {
                            bonusY = player.damage;
                            enemies[weapon].hp -= bonusY;
                            damageEnemy();
                        }
                    }
                } else if (distance(enemies[weapon].x, player.x) <= enemies[weapon].halfWidth + player.halfWidth) {
                    if (distance(enemies[weapon].y, player.y) <= enemies[weapon].halfHeight + player.halfHeight) {
                        if (!enemies[weapon].dying) {
                            bonusY = player.damage;
                            enemies[weapon].hp -= bonusY;
                            damageEnemy();
                            if (!moving) {
                                player.hp -= enemies[weapon].damage;
                                checkPlayerDeath();
                            }
                        }
                    }
                }
            }
            weapon++;
        }
    }

    // Handle a hit on the player: death when HP falls below zero, otherwise lose a power level
    private void checkPlayerDeath() {
        if (player.dying) {
            return;
        }
        // Restarting itemCount makes the immunity count from this hit.
        itemCount = 0;
        moving = true;
        // Death needs hp below zero, so a player left at exactly 0 survives.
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
        weaponLevel = 0;
        while (weaponLevel < 5) {
            // The vertical test also uses the item's radiusX, the only radius spawnEnemyShots
            // sets.
            if (items[weaponLevel].active
                    && distance(items[weaponLevel].x, player.x) <= items[weaponLevel].halfWidth + player.halfWidth + 4
                    && distance(items[weaponLevel].y, player.y) <= items[weaponLevel].halfWidth + player.halfHeight + 4
                    && player.active) {
                items[weaponLevel].active = false;
                playSound(1);
                // A power item collected at type 8 has no effect and gives no score.
                if (items[weaponLevel].powerUp == 1 && player.type < 8) {
                    // Power level up
                    player.score += 100;
                    player.powered = true;
                    player.frame = 0;
                    player.type++;
                    locked = true;
                } else if (items[weaponLevel].powerUp == 2) {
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
                } else if (items[weaponLevel].powerUp >= 3 && items[weaponLevel].powerUp <= 5) {
                    // Bar items score 200 even when all five slots are full and the item is lost.
                    player.score += 200;
                    // Put the item into the first empty slot of the item bar
                    upgrades = 0;
                    while (upgrades < 5) {
                        if (frameTable[upgrades] == 0) {
                            num6++;
                            frameTable[upgrades] = items[weaponLevel].powerUp;
                            // Returning here ends collection for this call, so another touching
                            // item is picked up on a later call.
                            return;
                        }
                        upgrades++;
                    }
                }
            }
            weaponLevel++;
        }
    }

    /**
     * Launches one shot from the first free of the 40 enemyBullets, placed 10 px beside the active
     * enemy (to the left when itemFrame is 57, otherwise to the right) and 15 px above it. shot 1
     * to 7 picks a direction with vx stepping from 3 down to -4 and vy always positive; other
     * values do nothing and leave bufferY[0] unchanged. On return bufferY[0] holds the
     * slot used, or 40 if every particle was busy and nothing fired.
     */
    private void fireAimed(int shot) {
        if (shot >= 1 && shot <= 7) {
            bufferY[0] = 0;
            while (bufferY[0] < 40) {
                if (!enemyBullets[bufferY[0]].active) {
                    enemyBullets[bufferY[0]].setPosition(itemFrame == 57 ? enemies[originX].x - 10 : enemies[originX].x + 10, enemies[originX].y - 15);
                    // The look depends on enemies[shakeX], not on the firing enemy: mode below
                    // 2 gives the kind-5 3x3 shot, otherwise the kind-7 6x6 one.
                    if (enemies[shakeX].state < 2) {
                        this.setCurrentShotParams(5, 3, 3, 1);
                        enemyBullets[bufferY[0]].type = 2;
                    } else {
                        this.setCurrentShotParams(7, 6, 6, 1);
                        enemyBullets[bufferY[0]].type = 0;
                    }
                    switch (shot) {
                        case 1:
                            enemyBullets[bufferY[0]].dx = 3;
                            enemyBullets[bufferY[0]].dy = 2;
                            return;
                        case 2:
                            enemyBullets[bufferY[0]].dx = 2;
                            enemyBullets[bufferY[0]].dy = 3;
                            return;
                        case 3:
                            enemyBullets[bufferY[0]].dx = 2;
                            enemyBullets[bufferY[0]].dy = 5;
                            return;
                        case 4:
                            enemyBullets[bufferY[0]].dx = 0;
                            enemyBullets[bufferY[0]].dy = 6;
                            return;
                        case 5:
                            enemyBullets[bufferY[0]].dx = -2;
                            enemyBullets[bufferY[0]].dy = 5;
                            return;
                        case 6:
                            enemyBullets[bufferY[0]].dx = -3;
                            enemyBullets[bufferY[0]].dy = 4;
                            return;
                        case 7:
                            enemyBullets[bufferY[0]].dx = -4;
                            enemyBullets[bufferY[0]].dy = 2;
                            return;
                        default:
                            break;
                    }
                }
                bufferY[0]++;
            }
        }
    }

    /**
     * Same slot search and return rule as fireAimed. shot 1 to 10 walks a symmetric fan from (5,
     * 1) through (3, 3) to (-5, 1), with vy always positive. The spawn point and shot size come
     * from itemFrame; for values other than 38, 41, 42, 44, 57 and 58, only the velocity is
     * written.
     */
    private void fireSpread(int shot) {
        if (shot >= 1 && shot <= 10) {
            bufferY[0] = 0;
            while (bufferY[0] < 40) {
                if (!enemyBullets[bufferY[0]].active) {
                    if (itemFrame == 38) {
                        enemyBullets[bufferY[0]].setPosition(enemies[originX].x, enemies[originX].y + 5);
                        this.setCurrentShotParams(6, 3, 3, 1);
                        enemyBullets[bufferY[0]].type = 2;
                    } else if (itemFrame == 41) {
                        enemyBullets[bufferY[0]].setPosition(enemies[originX].x, enemies[originX].y + 10);
                        this.setCurrentShotParams(6, 3, 3, 1);
                        enemyBullets[bufferY[0]].type = 2;
                    } else if (itemFrame == 42) {
                        enemyBullets[bufferY[0]].setPosition(enemies[originX].x, enemies[originX].y + 8);
                        this.setCurrentShotParams(6, 6, 6, 1);
                        enemyBullets[bufferY[0]].type = 0;
                    } else if (itemFrame == 44) {
                        enemyBullets[bufferY[0]].setPosition(enemies[originX].x, enemies[originX].y + 3);
                        this.setCurrentShotParams(6, 3, 3, 1);
                        enemyBullets[bufferY[0]].type = 2;
                    } else if (itemFrame == 57 || itemFrame == 58) {
                        enemyBullets[bufferY[0]].setPosition(itemFrame == 57 ? enemies[originX].x - 10 : enemies[originX].x + 10, enemies[originX].y - 15);
                        if (enemies[shakeX].state < 2) {
                            this.setCurrentShotParams(5, 3, 3, 1);
                            enemyBullets[bufferY[0]].type = 2;
                        } else {
                            this.setCurrentShotParams(7, 6, 6, 1);
                            enemyBullets[bufferY[0]].type = 0;
                        }
                    }
                    switch (shot) {
                        case 1:
                            enemyBullets[bufferY[0]].dx = 5;
                            enemyBullets[bufferY[0]].dy = 1;
                            return;
                        case 2:
                            enemyBullets[bufferY[0]].dx = 4;
                            enemyBullets[bufferY[0]].dy = 2;
                            return;
                        case 3:
                            enemyBullets[bufferY[0]].dx = 3;
                            enemyBullets[bufferY[0]].dy = 3;
                            return;
                        case 4:
                            enemyBullets[bufferY[0]].dx = 2;
                            enemyBullets[bufferY[0]].dy = 4;
                            return;
                        case 5:
                            enemyBullets[bufferY[0]].dx = 1;
                            enemyBullets[bufferY[0]].dy = 5;
                            return;
                        case 6:
                            enemyBullets[bufferY[0]].dx = -1;
                            enemyBullets[bufferY[0]].dy = 5;
                            return;
                        case 7:
                            enemyBullets[bufferY[0]].dx = -2;
                            enemyBullets[bufferY[0]].dy = 4;
                            return;
                        case 8:
                            enemyBullets[bufferY[0]].dx = -3;
                            enemyBullets[bufferY[0]].dy = 3;
                            return;
                        case 9:
                            enemyBullets[bufferY[0]].dx = -4;
                            enemyBullets[bufferY[0]].dy = 2;
                            return;
                        case 10:
                            enemyBullets[bufferY[0]].dx = -5;
                            enemyBullets[bufferY[0]].dy = 1;
                            return;
                        default:
                            break;
                    }
                }
                bufferY[0]++;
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
            bufferY[0] = 0;
            while (bufferY[0] < 40) {
                if (!enemyBullets[bufferY[0]].active) {
                    if (itemFrame == 59) {
                        enemyBullets[bufferY[0]].setPosition(enemies[originX].x, enemies[originX].y - 10);
                    } else {
                        enemyBullets[bufferY[0]].setPosition(enemies[originX].x, enemies[originX].y);
                    }
                    this.setCurrentShotParams(4, 5, 5, 1);
                    enemyBullets[bufferY[0]].type = 0;
                    switch (shot) {
                        case 1:
                        case 9:
                            enemyBullets[bufferY[0]].dx = 0;
                            enemyBullets[bufferY[0]].dy = 4;
                            return;
                        case 2:
                            enemyBullets[bufferY[0]].dx = -3;
                            enemyBullets[bufferY[0]].dy = 3;
                            return;
                        case 3:
                            enemyBullets[bufferY[0]].dx = -4;
                            enemyBullets[bufferY[0]].dy = 0;
                            return;
                        case 4:
                            enemyBullets[bufferY[0]].dx = -3;
                            enemyBullets[bufferY[0]].dy = -3;
                            return;
                        case 5:
                            enemyBullets[bufferY[0]].dx = 0;
                            enemyBullets[bufferY[0]].dy = -4;
                            return;
                        case 6:
                            enemyBullets[bufferY[0]].dx = 3;
                            enemyBullets[bufferY[0]].dy = -3;
                            return;
                        case 7:
                            enemyBullets[bufferY[0]].dx = 4;
                            enemyBullets[bufferY[0]].dy = 0;
                            return;
                        case 8:
                            enemyBullets[bufferY[0]].dx = 3;
                            enemyBullets[bufferY[0]].dy = 3;
                            return;
                        default:
                            break;
                    }
                }
                bufferY[0]++;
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
            bufferY[0] = 0;
            while (bufferY[0] < 40) {
                if (!enemyBullets[bufferY[0]].active) {
                    enemyBullets[bufferY[0]].setPosition(enemies[originX].x, enemies[originX].y);
                    enemyBullets[bufferY[0]].type = 9;
                    enemyBullets[bufferY[0]].direction = shot;
                    switch (shot) {
                        case 1:
                            this.setCurrentShotParams(4, 2, 8, 1);
                            enemyBullets[bufferY[0]].dx = 0;
                            enemyBullets[bufferY[0]].dy = 6;
                            return;
                        case 2:
                            this.setCurrentShotParams(4, 3, 5, 1);
                            enemyBullets[bufferY[0]].dx = -3;
                            enemyBullets[bufferY[0]].dy = 5;
                            return;
                        case 3:
                            this.setCurrentShotParams(4, 5, 3, 1);
                            enemyBullets[bufferY[0]].dx = -5;
                            enemyBullets[bufferY[0]].dy = 3;
                            return;
                        case 4:
                            this.setCurrentShotParams(4, 8, 2, 1);
                            enemyBullets[bufferY[0]].dx = -6;
                            enemyBullets[bufferY[0]].dy = 0;
                            return;
                        case 5:
                            this.setCurrentShotParams(4, 5, 3, 1);
                            enemyBullets[bufferY[0]].dx = -5;
                            enemyBullets[bufferY[0]].dy = -3;
                            return;
                        case 6:
                            this.setCurrentShotParams(4, 3, 5, 1);
                            enemyBullets[bufferY[0]].dx = -3;
                            enemyBullets[bufferY[0]].dy = -5;
                            return;
                        case 7:
                            this.setCurrentShotParams(4, 2, 8, 1);
                            enemyBullets[bufferY[0]].dx = 0;
                            enemyBullets[bufferY[0]].dy = -6;
                            return;
                        case 8:
                            this.setCurrentShotParams(4, 3, 5, 1);
                            enemyBullets[bufferY[0]].dx = 3;
                            enemyBullets[bufferY[0]].dy = -5;
                            return;
                        case 9:
                            this.setCurrentShotParams(4, 5, 3, 1);
                            enemyBullets[bufferY[0]].dx = 5;
                            enemyBullets[bufferY[0]].dy = -3;
                            return;
                        case 10:
                            this.setCurrentShotParams(4, 8, 2, 1);
                            enemyBullets[bufferY[0]].dx = 6;
                            enemyBullets[bufferY[0]].dy = 0;
                            return;
                        case 11:
                            this.setCurrentShotParams(4, 5, 3, 1);
                            enemyBullets[bufferY[0]].dx = 5;
                            enemyBullets[bufferY[0]].dy = 3;
                            return;
                        case 12:
                            this.setCurrentShotParams(4, 3, 5, 1);
                            enemyBullets[bufferY[0]].dx = 3;
                            enemyBullets[bufferY[0]].dy = 5;
                            return;
                        default:
                            break;
                    }
                }
                bufferY[0]++;
            }
        }
    }

    /**
     * Handles one scripted event for the active enemy. It claims the first free particle of the
     * 40, applies the event, then applies the variant's shot look and returns, so the outer loop
     * body runs at most once. When all 40 enemyBullets are in use nothing happens at all, including
     * events 24 to 45 that only change the enemy's movement state. bulletCount is reused here as the
     * number of claimed slots, whose indices sit in bufferY[0] up to bufferY[bulletCount -
     * 1].
     */
    private void spawnEvent(int variant, short event) {
        bufferY[0] = 0;
        while (bufferY[0] < 40) {
            if (!enemyBullets[bufferY[0]].active) {
                switch (event) {
                    case 1:
                        if (variant == 1) {
                            enemyBullets[bufferY[0]].setPosition(enemies[originX].x, enemies[originX].y + 10);
                        } else {
                            enemyBullets[bufferY[0]].setPosition(enemies[originX].x, enemies[originX].y + 3);
                        }
                        enemyBullets[bufferY[0]].dx = 0;
                        enemyBullets[bufferY[0]].dy = 1;
                        bulletCount = 1;
                        if (variant == 0) {
                            enemies[originX].forward = false;
                        }
                        break;
                    case 2:
                        enemyBullets[bufferY[0]].setPosition(enemies[originX].x, enemies[originX].y + 3);
                        enemyBullets[bufferY[0]].dx = -1;
                        enemyBullets[bufferY[0]].dy = 2;
                        bulletCount = 1;
                        // Search for a second free slot starting just past the first.
                        // bufferY[1] holds the candidate index; when a slot is taken, the
                        // index after it is stored in the next entry and bulletCount grows. If no free
                        // slot is found before 40, only one particle is spawned and bulletCount stays
                        // 1.
                        bufferY[bulletCount] = bufferY[0] + 1;
                        while (bufferY[bulletCount] < 40 && bulletCount < 2) {
                            if (!enemyBullets[bufferY[bulletCount]].active) {
                                enemyBullets[bufferY[bulletCount]].setPosition(enemies[originX].x, enemies[originX].y + 3);
                                enemyBullets[bufferY[bulletCount]].dx = 1;
                                enemyBullets[bufferY[bulletCount]].dy = 2;
                                bufferY[bulletCount + 1] = bufferY[bulletCount] + 1;
                                bulletCount++;
                            }
                            bufferY[bulletCount]++;
                        }
                        break;
                    case 3:
                        enemyBullets[bufferY[0]].setPosition(enemies[originX].x, enemies[originX].y + 3);
                        enemyBullets[bufferY[0]].dx = -1;
                        enemyBullets[bufferY[0]].dy = 2;
                        bulletCount = 1;
                        // Same search as event 2 but for up to three slots, so it can write as far
                        // as bufferY[3]; bufferY needs at least four entries.
                        bufferY[bulletCount] = bufferY[0] + 1;
                        while (bufferY[bulletCount] < 40 && bulletCount < 3) {
                            if (!enemyBullets[bufferY[bulletCount]].active) {
                                enemyBullets[bufferY[bulletCount]].setPosition(enemies[originX].x, enemies[originX].y + 3);
                                if (bulletCount == 1) {
                                    enemyBullets[bufferY[bulletCount]].dx = 0;
                                    enemyBullets[bufferY[bulletCount]].dy = 2;
                                } else if (bulletCount == 2) {
                                    enemyBullets[bufferY[bulletCount]].dx = 1;
                                    enemyBullets[bufferY[bulletCount]].dx = 0;
                                    enemyBullets[bufferY[bulletCount]].dy = 2;
                                }
                                bufferY[bulletCount + 1] = bufferY[bulletCount] + 1;
                                bulletCount++;
                            }
                            bufferY[bulletCount]++;
                        }
                        break;
                    case 5:
                        // Reset to 0 first because aimAt writes to the slot at
                        // bufferY[bulletCount], and with 0 that is the slot just found. Afterwards
                        // bulletCount is set to 1 so variants 52 and 54 type exactly that one slot.
                        bulletCount = 0;
                        if (variant == 37) {
                            enemyBullets[bufferY[bulletCount]].setPosition(enemies[originX].x, enemies[originX].y - 9);
                        } else {
                            enemyBullets[bufferY[bulletCount]].setPosition(enemies[originX].x, enemies[originX].y);
                        }
                        aimAt(player.x - enemies[originX].x, player.y - enemies[originX].y - 3);
                        bulletCount = 1;
                        break;
                    case 12:
                        if (variant == 39) {
                            enemyBullets[bufferY[0]].setPosition(enemies[originX].x, enemies[originX].y + 6);
                            enemyBullets[bufferY[0]].lastHeading = 0;
                            this.aimSprite(player.x - enemies[originX].x, player.y - enemies[originX].y - 10, bufferY[0]);
                        } else if (variant == 36) {
                            // The x shift of 3 at spawn is taken back out of the aim delta, so the
                            // aim is measured from the spawn point.
                            enemyBullets[bufferY[0]].setPosition(enemies[originX].x + 3, enemies[originX].y);
                            enemyBullets[bufferY[0]].lastHeading = 0;
                            this.aimSprite(player.x - enemies[originX].x - 3, player.y - enemies[originX].y, bufferY[0]);
                        } else if (variant == 50) {
                            enemyBullets[bufferY[0]].setPosition(enemies[originX].x, enemies[originX].y + 22);
                            enemyBullets[bufferY[0]].lastHeading = 3;
                            this.aimSprite(player.x - enemies[originX].x, player.y - enemies[originX].y - 8, bufferY[0]);
                        } else {
                            enemyBullets[bufferY[0]].setPosition(enemies[originX].x, enemies[originX].y);
                            enemyBullets[bufferY[0]].lastHeading = 0;
                            this.aimSprite(player.x - enemies[originX].x, player.y - enemies[originX].y, bufferY[0]);
                        }
                        bulletCount = 1;
                        break;
                    case 14:
                        if (variant == 50) {
                            enemyBullets[bufferY[0]].setPosition(enemies[originX].x, enemies[originX].y + 16);
                            enemyBullets[bufferY[0]].lastHeading = 9;
                            this.aimSprite(player.x - enemies[originX].x, player.y - enemies[originX].y - 10, bufferY[0]);
                        } else {
                            enemyBullets[bufferY[0]].setPosition(enemies[originX].x, enemies[originX].y + 3);
                            enemyBullets[bufferY[0]].lastHeading = 0;
                            this.aimSprite(player.x - enemies[originX].x, player.y - enemies[originX].y - 3, bufferY[0]);
                        }
                        bulletCount = 1;
                        break;
                    case 17: //bullet pattern
                        // itemIndex must be 0 to 9 on entry to index the ten entries of
                        // item. It advances once per spawn and wraps after 9, so ten spawns
                        // in a row use every offset once. This event leaves bulletCount as it was.
                        enemyBullets[bufferY[0]].setPosition(enemies[originX].x + item[itemIndex], enemies[originX].y + 6);
                        enemyBullets[bufferY[0]].dx = 0;
                        enemyBullets[bufferY[0]].dy = 1;
                        itemIndex++;
                        if (itemIndex > 9) {
                            itemIndex = 0;
                        }
                        break;
                    case 20:
                        enemyBullets[bufferY[0]].setPosition(enemies[originX].x - 3, enemies[originX].y - 9);
                        enemyBullets[bufferY[0]].lastHeading = 0;
                        // The +3 and +9 move the aim origin to the spawn point (enemy x - 3, y -
                        // 9), so the shot heads at the player from where it appears. Events 21 to
                        // 23 follow the same pattern with their own offsets.
                        this.aimSprite(player.x - enemies[originX].x + 3, player.y - enemies[originX].y + 9, bufferY[0]);
                        bulletCount = 1;
                        break;
                    case 21:
                        enemyBullets[bufferY[0]].setPosition(enemies[originX].x + 3, enemies[originX].y - 9);
                        enemyBullets[bufferY[0]].lastHeading = 0;
                        this.aimSprite(player.x - enemies[originX].x - 3, player.y - enemies[originX].y + 9, bufferY[0]);
                        bulletCount = 1;
                        break;
                    case 22:
                        enemyBullets[bufferY[0]].setPosition(enemies[originX].x - 3, enemies[originX].y - 6);
                        enemyBullets[bufferY[0]].lastHeading = 0;
                        this.aimSprite(player.x - enemies[originX].x + 3, player.y - enemies[originX].y + 6, bufferY[0]);
                        bulletCount = 1;
                        break;
                    case 23:
                        enemyBullets[bufferY[0]].setPosition(enemies[originX].x + 3, enemies[originX].y - 6);
                        enemyBullets[bufferY[0]].lastHeading = 0;
                        this.aimSprite(player.x - enemies[originX].x - 3, player.y - enemies[originX].y + 6, bufferY[0]);
                        bulletCount = 1;
                        break;
                    case 24:
                        enemies[originX].forward = true;
                        enemies[originX].effectStep = 1;
                        enemies[originX].alternate = false;
                        break;
                    case 25:
                        enemies[originX].forward = false;
                        enemies[originX].effectStep = 10;
                        enemies[originX].alternate = false;
                        break;
                    case 26:
                        enemies[originX].effectStep = 1;
                        enemies[originX].alternate = true;
                        break;
                    case 28:
                        // Only an enemy in mode 0 switches to mode 2; any other mode is left
                        // alone, so repeating this event has no further effect.
                        if (enemies[originX].state == 0) {
                            enemies[originX].state = 2;
                            enemies[originX].effectStep = 0;
                        }
                        break;
                    case 29:
                        // Event 29 spawns a particle moving at (0, 1), then falls into event 30 to
                        // start the enemy advancing.
                        enemyBullets[bufferY[0]].setPosition(enemies[originX].x, enemies[originX].y);
                        enemyBullets[bufferY[0]].dx = 0;
                        enemyBullets[bufferY[0]].dy = 1;
                        bulletCount = 1;
                        // falls through
                    case 30:
                        enemies[originX].forward = true;
                        enemies[originX].effectStep = 1;
                        break;
                    case 31:
                        enemies[originX].forward = false;
                        enemies[originX].effectStep = 9;
                        break;
                    case 33:
                        enemies[originX].forward = true;
                        enemies[originX].effectStep = 1;
                        enemies[originX].alternate = false;
                        break;
                    case 34:
                        enemies[originX].forward = false;
                        enemies[originX].effectStep = 1;
                        enemies[originX].alternate = false;
                        break;
                    case 35:
                        enemies[originX].forward = true;
                        enemies[originX].effectStep = 1;
                        enemies[originX].alternate = true;
                        break;
                    case 36:
                        enemies[originX].forward = false;
                        enemies[originX].effectStep = 1;
                        enemies[originX].alternate = true;
                        break;
                    case 37:
                        enemies[originX].state = 1;
                        enemies[originX].effectStep = 1;
                        break;
                    case 38:
                        enemies[originX].state = 4;
                        enemies[originX].effectStep = 1;
                        break;
                    case 39:
                        enemies[originX].state = 7;
                        enemies[originX].effectStep = 1;
                        break;
                    case 40:
                        enemies[originX].state = 10;
                        enemies[originX].effectStep = 1;
                        break;
                    case 41:
                        enemies[originX].alternate = true;
                        enemies[originX].effectStep = 1;
                        break;
                    case 42:
                        enemies[originX].alternate = false;
                        enemies[originX].effectStep = 1;
                        enemies[originX].forward = true;
                        break;
                    case 43:
                        enemies[originX].alternate = false;
                        enemies[originX].effectStep = 10;
                        enemies[originX].forward = false;
                        break;
                    case 44:
                        enemies[originX].forward = true;
                        enemies[originX].effectStep = 1;
                        break;
                    case 45:
                        enemies[originX].forward = false;
                        enemies[originX].effectStep = 17;
                        break;
                    default:
                        break;
                }
                // Shot size and look are chosen by variant after the event switch has placed the
                // particle. For variants not listed here the slot keeps whatever kind, size and
                // type it had before.
                switch (variant) {
                    case 30:
                    case 32:
                        this.setCurrentShotParams(5, 3, 3, 2);
                        enemyBullets[bufferY[0]].type = 2;
                        return;
                    case 31:
                    case 37:
                        this.setCurrentShotParams(5, 6, 6, 2);
                        enemyBullets[bufferY[0]].type = 0;
                        return;
                    case 33:
                        this.setCurrentShotParams(4, 3, 3, 2);
                        enemyBullets[bufferY[0]].type = 2;
                        return;
                    case 34:
                        this.setCurrentShotParams(4, 3, 3, 1);
                        enemyBullets[bufferY[0]].type = 10;
                        enemyBullets[bufferY[0]].frame = 0;
                        enemyBullets[bufferY[0]].hp = 10;
                        return;
                    case 35:
                        this.setCurrentShotParams(10, 5, 5, 2);
                        enemyBullets[bufferY[0]].type = 6;
                        enemyBullets[bufferY[0]].state = 0;
                        enemyBullets[bufferY[0]].frame = 0;
                        return;
                    case 36:
                        this.setCurrentShotParams(3, 3, 3, 1);
                        enemyBullets[bufferY[0]].type = 4;
                        enemyBullets[bufferY[0]].frame = 0;
                        return;
                    case 39:
                        this.setCurrentShotParams(4, 3, 3, 1);
                        enemyBullets[bufferY[0]].type = 4;
                        enemyBullets[bufferY[0]].frame = 0;
                        return;
                    case 45:
                        this.setCurrentShotParams(5, 14, 14, 2);
                        enemyBullets[bufferY[0]].type = 8;
                        enemyBullets[bufferY[0]].frame = 0;
                        // This break reaches the return after the switch, so it ends the call like
                        // the other cases.
                        break;
                    case 50:
                        this.setCurrentShotParams(5, 3, 3, 1);
                        enemyBullets[bufferY[0]].type = 4;
                        enemyBullets[bufferY[0]].frame = 0;
                        return;
                    case 52:
                    case 54:
                        // Types every slot the event claimed: keyCode walks 0 to bulletCount - 1 and
                        // setShotParams writes through bufferY[keyCode]. Event 2 can yield
                        // two slots and event 3 three; the count is whatever bulletCount holds when
                        // this runs.
                        keyCode = 0;
                        while (keyCode < bulletCount) {
                            this.setShotParams(3, 3, 3, 2);
                            enemyBullets[bufferY[keyCode]].type = 2;
                            keyCode++;
                        }
                        break;
                    case 53:
                        this.setCurrentShotParams(5, 3, 3, 2);
                        enemyBullets[bufferY[0]].type = 4;
                        enemyBullets[bufferY[0]].frame = 0;
                        return;
                    default:
                        break;
                }
                return;
            }
            bufferY[0]++;
        }
    }

    /**
     * Writes to the slot at bufferY[keyCode]; it is used while keyCode walks through the
     * claimed slots.
     */
    private void setShotParams(int kind, int width, int height, int lane) {
        enemyBullets[bufferY[keyCode]].damage = kind;
        enemyBullets[bufferY[keyCode]].halfWidth = width;
        enemyBullets[bufferY[keyCode]].halfHeight = height;
        enemyBullets[bufferY[keyCode]].speed = lane;
    }

    /**
     * Writes to the slot at bufferY[0], the one the current search just found.
     */
    private void setCurrentShotParams(int kind, int width, int height, int lane) {
        enemyBullets[bufferY[0]].damage = kind;
        enemyBullets[bufferY[0]].halfWidth = width;
        enemyBullets[bufferY[0]].halfHeight = height;
        enemyBullets[bufferY[0]].speed = lane;
    }

    // Picks one of a few fixed velocity vectors closest to the direction (dx, dy).
    private void aimAt(int dx, int dy) {
        // Signs are split off so the slope tests below work on magnitudes; the chosen vector gets
        // its signs back at the end. The result goes to the slot at bufferY[bulletCount], so the
        // caller must set bulletCount first.
        if (dx < 0) {
            lastKeyCode = -1;
            dx = 0 - dx;
        } else {
            lastKeyCode = 1;
        }
        if (dy < 0) {
            menuIndex = -1;
            dy = 0 - dy;
        } else {
            menuIndex = 1;
        }
        // The thresholds on |dy| / |dx| are 6, 5/3, 3/5 and 1/6, giving five vectors from straight
        // vertical to straight horizontal. Example: dx = -10, dy = 20 fails 20 >= 60 but passes 60
        // >= 50, so it picks (1, 3), which becomes (-1, 3). dx = dy = 0 passes the first test and
        // gives (0, 3).
        if (dy >= 6 * dx) {
            enemyBullets[bufferY[bulletCount]].dx = 0;
            enemyBullets[bufferY[bulletCount]].dy = 3;
        } else if (3 * dy >= 5 * dx) {
            enemyBullets[bufferY[bulletCount]].dx = 1;
            enemyBullets[bufferY[bulletCount]].dy = 3;
        } else if (5 * dy >= 3 * dx) {
            enemyBullets[bufferY[bulletCount]].dx = 2;
            enemyBullets[bufferY[bulletCount]].dy = 2;
        } else if (6 * dy >= dx) {
            enemyBullets[bufferY[bulletCount]].dx = 3;
            enemyBullets[bufferY[bulletCount]].dy = 1;
        } else {
            enemyBullets[bufferY[bulletCount]].dx = 3;
            enemyBullets[bufferY[bulletCount]].dy = 0;
        }
        enemyBullets[bufferY[bulletCount]].dx *= lastKeyCode;
        enemyBullets[bufferY[bulletCount]].dy *= menuIndex;
    }

	/**
	 * Points enemy index towards the offset (dx, dy) using twelve headings. Heading 0 is straight
	 * down, 3 is left, 6 is up and 9 is right. Each heading's velocity has a Manhattan length of
	 * 3.
	 */
	private void aimSprite(int dx, int dy, int index) {
		if (dx < 0) {
			lastKeyCode = -1;
			dx = 0 - dx;
		} else {
			lastKeyCode = 1;
		}

		if (dy < 0) {
			menuIndex = -1;
			dy = 0 - dy;
		} else {
			menuIndex = 1;
		}

		// Picks the heading in the lower-right quadrant from the slope of the absolute offsets.
		// For example, dx 10 and dy 3 gives 5*3 >= 10, so heading 10.
		if (dy >= 5 * dx) {
			enemyBullets[index].direction = 0;
		} else if (dy >= dx) {
			enemyBullets[index].direction = 11;
		} else if (5 * dy >= dx) {
			enemyBullets[index].direction = 10;
		} else {
			enemyBullets[index].direction = 9;
		}

		if (lastKeyCode == -1) {
			// Mirrors left-right. In the example above, a negative dx turns heading 10 into 2,
			// which is velocity (-2, 1).
			enemyBullets[index].direction = (12 - enemyBullets[index].direction) % 12;
		}

		if (menuIndex == -1) {
			// Mirrors up-down, as (18 - h) % 12. With dx 0 and dy -10, heading 0 becomes 6, which
			// is velocity (0, -3).
			enemyBullets[index].direction = (12 - enemyBullets[index].direction + 6) % 12;
		}

		// turn at most one step towards the target heading
		if (enemyBullets[index].lastHeading != enemyBullets[index].direction) {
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

		// The heading is always 0..11 here, so every case sets both velocities.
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
	 * Advances all 40 enemy slots. The loop index is the field num7, so it reads 40 once the
	 * loop ends.
	 */
	private void updateSprites() {
		for (num7 = 0; num7 < 40; ++num7) {
			if (enemyBullets[num7].active) {
				// Hit enemies sink one pixel per call while fired is set. The continue statements
				// below skip everything else for them, including the bounds check.
				if (enemyBullets[num7].dying && dirty) {
					++enemyBullets[num7].y;
				}

				if (enemyBullets[num7].type == 4) {
					// a hit enemy is neither checked nor moved
					if (enemyBullets[num7].dying) {
						continue;
					}

					// A bullet hits when the two boxes overlap, with 2 pixels of slack on each
					// axis. It only counts while the player is active, and the bullet is used up.
					for (int k = 0; k < 25; ++k) {
						if (bullets[k].active
								&& player.active
								&& distance(enemyBullets[num7].x,
										bullets[k].x) <= enemyBullets[num7].halfWidth
										+ bullets[k].halfWidth + 2
								&& distance(enemyBullets[num7].y,
										bullets[k].y) <= enemyBullets[num7].halfHeight
										+ bullets[k].halfHeight + 2) {
							enemyBullets[num7].dying = true;
							bullets[k].active = false;
						}
					}

					++enemyBullets[num7].frame;
					// Re-aims every fifth tick only while timer is below 60, at timers 5, 10, …,
					// 55. After that the enemy keeps its last heading.
					if (enemyBullets[num7].frame % 5 == 0
							&& enemyBullets[num7].frame < 60 && player.active) {
						aimSprite(
								player.x - enemyBullets[num7].x,
								player.y - enemyBullets[num7].y,
								num7);
					}
				} else if (enemyBullets[num7].type == 10) {
					if (enemyBullets[num7].dying) {
						continue;
					}

					for (int k = 0; k < 25; ++k) {
						if (bullets[k].active
								&& player.active
								&& distance(enemyBullets[num7].x,
										bullets[k].x) <= enemyBullets[num7].halfWidth
										+ bullets[k].halfWidth + 2
								&& distance(enemyBullets[num7].y,
										bullets[k].y) <= enemyBullets[num7].halfHeight
										+ bullets[k].halfHeight + 2) {
							bullets[k].active = false;
							// Type 10 absorbs bullet power until its health reaches zero. Type 4
							// is marked hit by its first bullet.
							enemyBullets[num7].hp -= bullets[k].damage;
							if (enemyBullets[num7].hp <= 0) {
								enemyBullets[num7].dying = true;
							}
						}
					}

					++enemyBullets[num7].frame;
					if (enemyBullets[num7].frame % 5 == 0
							&& enemyBullets[num7].frame < 60 && player.active) {
						aimSprite(
								player.x - enemyBullets[num7].x,
								player.y - enemyBullets[num7].y,
								num7);
					}
				} else if (enemyBullets[num7].type == 6) {
					// Timed animation, which also resizes the hitbox. It grows from 4 to 7,
					// shrinks back to 5, and the slot frees itself once timer reaches 46.
					if (enemyBullets[num7].frame < 15) {
						enemyBullets[num7].state = 0;
					} else if (enemyBullets[num7].frame < 22) {
						enemyBullets[num7].state = 1;
					} else if (enemyBullets[num7].frame < 25) {
						enemyBullets[num7].halfWidth = 4;
						enemyBullets[num7].halfHeight = 4;
						enemyBullets[num7].state = 2;
					} else if (enemyBullets[num7].frame < 28) {
						enemyBullets[num7].halfWidth = 5;
						enemyBullets[num7].halfHeight = 5;
						enemyBullets[num7].state = 3;
					} else if (enemyBullets[num7].frame < 35) {
						enemyBullets[num7].halfWidth = 7;
						enemyBullets[num7].halfHeight = 7;
						enemyBullets[num7].state = 4;
					} else if (enemyBullets[num7].frame < 40) {
						enemyBullets[num7].halfWidth = 6;
						enemyBullets[num7].halfHeight = 6;
						enemyBullets[num7].state = 5;
					} else if (enemyBullets[num7].frame < 43) {
						enemyBullets[num7].halfWidth = 5;
						enemyBullets[num7].halfHeight = 5;
						enemyBullets[num7].state = 6;
					} else if (enemyBullets[num7].frame < 46) {
						enemyBullets[num7].state = 7;
					} else {
						enemyBullets[num7].active = false;
					}

					++enemyBullets[num7].frame;
				} else if (enemyBullets[num7].type == 8) {
					// The hitbox shrinks as timer rises. Timer is not advanced in this branch.
					if (enemyBullets[num7].frame > 11) {
						enemyBullets[num7].halfWidth = 2;
						enemyBullets[num7].halfHeight = 2;
					} else if (enemyBullets[num7].frame > 7) {
						enemyBullets[num7].halfWidth = 4;
						enemyBullets[num7].halfHeight = 4;
					} else if (enemyBullets[num7].frame > 3) {
						enemyBullets[num7].halfWidth = 5;
						enemyBullets[num7].halfHeight = 5;
					}
				}

				// The 0..128 bounds are checked before moving. A step that carries the enemy
				// outside is therefore only caught on the next call.
				if (enemyBullets[num7].y <= 128
						&& enemyBullets[num7].x >= 0
						&& enemyBullets[num7].x <= 128
						&& enemyBullets[num7].y >= 0) {
					enemyBullets[num7].x += enemyBullets[num7].speed
							* enemyBullets[num7].dx;
					enemyBullets[num7].y += enemyBullets[num7].speed
							* enemyBullets[num7].dy;
				} else {
					enemyBullets[num7].active = false;
				}
			}
		}

	}

	/**
	 * Runs one tick of the scripted sprite enemies[originX].
	 */
	private void updatePlayer() {
		if (enemies[originX].boss) {
			if (mode == 1) {
				if (shaking && enemies[originX].step > 7) {
					enemies[originX].step = 2;
					enemies[originX].stepTick = 0;
				} else if (warned && enemies[originX].step > 32) {
					enemies[originX].step = 5;
					enemies[originX].stepTick = 0;
				}
			} else if (mode == 2) {
				if (shaking) {
					if (enemies[originX].step > 12) {
						enemies[originX].step = 2;
						enemies[originX].stepTick = 0;
					}
				} else if (warned && enemies[originX].step > 12) {
					enemies[originX].step = 2;
					enemies[originX].stepTick = 0;
				}
			} else if (mode == 3) {
				if (shaking && enemies[originX].step > 27) {
					enemies[originX].step = 2;
					enemies[originX].stepTick = 0;
				} else if (warned) {
					if (enemies[originX].kind == 55
							&& enemies[originX].step > 6) {
						enemies[originX].step = 3;
						enemies[originX].stepTick = 0;
					}

					if (enemies[originX].step > 5) {
						enemies[originX].step = 2;
						enemies[originX].stepTick = 0;
					}
				}
			}

		}

		// Each step of a script takes three bytes at offset 3*step+2: the action, the tick count
		// and a value that is passed on with the kind. Offsets 2 and 3 also hold the last step and
		// the kind, so for step 0 they are the same bytes.
		prevItem = (short) this.readByte(enemies[originX].type,
				enemies[originX].step * 3 + 2);
		itemCode = (short) this.readByte(enemies[originX].type,
				enemies[originX].step * 3 + 3);
		itemKind = (short) this.readByte(enemies[originX].type,
				enemies[originX].step * 3 + 4);
		itemFrame = (short) this.readByte(enemies[originX].type, 3);
		itemTimer = (short) this.readByte(enemies[originX].type, 2);
		if (prevItem == 34 && enemies[originX].stepTick % 2 == 1) {
			++enemies[originX].state;
			if (enemies[originX].state > 5) {
				enemies[originX].state = 5;
			}
		}

		if (prevItem == 35 && enemies[originX].stepTick % 2 == 1) {
			--enemies[originX].state;
			if (enemies[originX].state < 0) {
				enemies[originX].state = 0;
			}
		}

		// A step lasts itemCode + 1 calls. With itemCode 4, stepTick runs 0..4. The action for
		// this call was read before the step advances, so the last call still uses the old action.
		if (enemies[originX].stepTick == itemCode) {
			if (itemKind != 0) {
				this.spawnEvent(itemFrame, itemKind);
			}

			// The last step ends the sprite at once, without movement or firing on this call.
			if (enemies[originX].step == itemTimer) {
				enemies[originX].active = false;
				return;
			}

			++enemies[originX].step;
			// Set to -1 so that the increment below starts the new step at 0.
			enemies[originX].stepTick = -1;
		}

		++enemies[originX].stepTick;
		// only kinds 37 and 59 fall through to the frame update below the switch
		frameUpdate: {
			switch (itemFrame) {
			case 37:
				break;
			case 41:
			case 42:
				if (enemies[originX].effectStep > 0 && enemies[originX].alternate) {
					++enemies[originX].effectStep;
					if (enemies[originX].effectStep > 15) {
						enemies[originX].effectStep = 0;
					}

					// Gives a spread width of 2..9. For example, scrollY 3 gives 15 % 8 + 2 = 9.
					menuTop = scrollY * 5 % 8 + 2;
					this.fireSpread(menuTop);
				}
				// falls through
			case 38:
				// Kinds 41 and 42 reach here only after falling through. The alternate variant has
				// already fired above, so only the non-alternate one fires here.
				if (enemies[originX].effectStep > 0
						&& (itemFrame == 38 || itemFrame != 38
								&& !enemies[originX].alternate)) {
					if (enemies[originX].effectStep > 10) {
						enemies[originX].effectStep = 0;
					} else {
						this.fireSpread(enemies[originX].effectStep);
						if (enemies[originX].forward) {
							++enemies[originX].effectStep;
						} else {
							--enemies[originX].effectStep;
						}
					}
				}
				break frameUpdate;
			case 44:
				if (enemies[originX].state == 0) {
					if (this.isNearActor()) {
						enemies[originX].state = 1;
						enemies[originX].effectStep = 0;
					} else {
						enemies[originX].damage = 5;
					}
				}

				if (enemies[originX].state == 1) {
					if (enemies[originX].effectStep >= 14) {
						enemies[originX].state = 0;
						enemies[originX].damage = 5;
					}

					enemies[originX].y += 3;
					enemies[originX].damage = 7;
					++enemies[originX].effectStep;
				} else if (enemies[originX].state == 2) {
					if (enemies[originX].effectStep >= 16) {
						enemies[originX].state = 0;
					}

					++enemies[originX].effectStep;
					// Counts the spread down from 10 to 3 for effectStep 1..8, then up from 1 for
					// effectStep 9 onwards.
					this.fireSpread(enemies[originX].effectStep < 9 ? 11 - enemies[originX].effectStep
							: enemies[originX].effectStep - 8);
				}
				break frameUpdate;
			case 45:
				if (enemies[originX].state == 0 && prevItem == 2) {
					enemies[originX].state = 1;
				}

				if (enemies[originX].state > 0) {
					++enemies[originX].state;
				}

				if (enemies[originX].state > 10) {
					this.spawnEvent(itemFrame, (short) 29);
					enemies[originX].active = false;
				}
				break frameUpdate;
			case 46:
				if (enemies[originX].effectStep > 0) {
					if (enemies[originX].effectStep > 9) {
						enemies[originX].effectStep = 0;
					} else {
						enemies[originX].state = 2;
						this.fireRadial(enemies[originX].effectStep);
						if (enemies[originX].forward) {
							++enemies[originX].effectStep;
						} else {
							--enemies[originX].effectStep;
						}
					}
				} else if (prevItem == 27) {
					enemies[originX].state = 1;
				} else {
					enemies[originX].state = 0;
				}
				break frameUpdate;
			case 47:
			case 48:
				++enemies[originX].y;
				break frameUpdate;
			case 49:
				// lastHeading must be 0..4 on entry because it indexes pos.
				pos[enemies[originX].lastHeading][0] = enemies[originX].x;
				pos[enemies[originX].lastHeading][1] = enemies[originX].y;
				enemies[originX].lastHeading = (enemies[originX].lastHeading + 1) % 5;
				if (enemies[originX].effectStep > 0) {
					if (!enemies[originX].alternate) {
						if (enemies[originX].forward) {
							// Maps effectStep 1 to 10 and 2..5 to 1..4. The non-alternate run
							// resets after 5 and the alternate run after 13.
							this.fireBurst((enemies[originX].effectStep + 8) % 10 + 1);
						} else {
							this.fireBurst((enemies[originX].effectStep + 8) % 10 + 1);
						}

						if (enemies[originX].effectStep >= 5) {
							enemies[originX].effectStep = 0;
						} else {
							++enemies[originX].effectStep;
						}
					} else {
						if (enemies[originX].forward) {
							this.fireBurst((enemies[originX].effectStep + 8) % 10 + 1);
						} else {
							this.fireBurst((enemies[originX].effectStep + 8) % 10 + 1);
						}

						if (enemies[originX].effectStep >= 13) {
							enemies[originX].effectStep = 0;
						} else {
							++enemies[originX].effectStep;
						}
					}
				}
				break frameUpdate;
			case 55:
				// Only frames 1..12 animate. Frames go up at effectStep 6 and 8, down at 19 and
				// 21, and back to 0 at 23.
				if (enemies[originX].state > 0 && enemies[originX].state < 13) {
					if (enemies[originX].effectStep != 6
							&& enemies[originX].effectStep != 8) {
						if (enemies[originX].effectStep != 19
								&& enemies[originX].effectStep != 21) {
							if (enemies[originX].effectStep == 23) {
								enemies[originX].state = 0;
							}
						} else {
							--enemies[originX].state;
						}
					} else {
						++enemies[originX].state;
					}

					++enemies[originX].effectStep;
				}
				break frameUpdate;
			case 57:
			case 58:
				if (scrollY % 3 == 0 && enemies[originX].effectStep > 0) {
					if (enemies[originX].alternate) {
						if (enemies[originX].effectStep >= 10) {
							// Set to -1 so that the increment below leaves 0, which ends the aimed
							// burst.
							enemies[originX].effectStep = -1;
						}

						// Gives an aimed width of 1..7, fired on every third scrollY value.
						menuTop = scrollY * 5 % 7 + 1;
						this.fireAimed(menuTop);
						++enemies[originX].effectStep;
					} else if (enemies[originX].effectStep > 10) {
						enemies[originX].effectStep = 0;
					} else {
						this.fireSpread(enemies[originX].effectStep);
						if (enemies[originX].forward) {
							++enemies[originX].effectStep;
						} else {
							--enemies[originX].effectStep;
						}
					}
				}
				break frameUpdate;
			case 59:
				if (enemies[originX].effectStep > 0) {
					if (enemies[originX].effectStep > 17) {
						enemies[originX].effectStep = 0;
					} else {
						// Cycles 1..8 twice as effectStep runs from 1 to 17.
						this.fireRadial((enemies[originX].effectStep - 1) % 8 + 1);
						if (enemies[originX].forward) {
							++enemies[originX].effectStep;
						} else {
							--enemies[originX].effectStep;
						}
					}
				}
				break;
			default:
				break frameUpdate;
			}

			if (prevItem == 30) {
				enemies[originX].state = 1;
			} else if (prevItem == 31) {
				enemies[originX].state = 2;
			} else if (prevItem == 8) {
				enemies[originX].state = 0;
			}
		}

		// While any of these flags is set, this cancels the one-pixel drift added below for
		// actions 0..8 and 27. Otherwise actions 4..8 and 27 drift down one pixel per tick.
		// Actions 30, 31 and 34 always drift down.
		if ((shaking || warned || loaded)
				&& (prevItem <= 8 || prevItem == 27)) {
			--enemies[originX].y;
		}

		switch (prevItem) {
		case 0:
			enemies[originX].x += enemies[originX].speed;
			if (shaking || warned || loaded) {
				++enemies[originX].y;
			}
			break;
		case 1:
			enemies[originX].x -= enemies[originX].speed;
			if (shaking || warned || loaded) {
				++enemies[originX].y;
			}
			break;
		case 2:
		case 32:
			enemies[originX].y += enemies[originX].speed;
			if (shaking || warned || loaded) {
				++enemies[originX].y;
			}
			break;
		case 3:
			enemies[originX].y -= enemies[originX].speed;
			if (shaking || warned || loaded) {
				++enemies[originX].y;
			}
			break;
		case 4:
			// Diagonals move speed - 1 on each axis.
			enemies[originX].x += enemies[originX].speed - 1;
			enemies[originX].y += enemies[originX].speed - 1;
			++enemies[originX].y;
			break;
		case 5:
			enemies[originX].x -= enemies[originX].speed - 1;
			enemies[originX].y += enemies[originX].speed - 1;
			++enemies[originX].y;
			break;
		case 6:
			enemies[originX].x += enemies[originX].speed - 1;
			enemies[originX].y -= enemies[originX].speed - 1;
			++enemies[originX].y;
			break;
		case 7:
			enemies[originX].x -= enemies[originX].speed - 1;
			enemies[originX].y -= enemies[originX].speed - 1;
			++enemies[originX].y;
			break;
		case 8:
		case 30:
		case 31:
		case 34:
			++enemies[originX].y;
			break;
		case 9:
			enemies[originX].x += enemies[originX].speed;
			break;
		case 10:
			enemies[originX].x -= enemies[originX].speed;
			break;
		case 11:
			enemies[originX].y += enemies[originX].speed;
			break;
		case 12:
			enemies[originX].y -= enemies[originX].speed;
			break;
		case 13:
			enemies[originX].x += enemies[originX].speed - 1;
			enemies[originX].y += enemies[originX].speed - 1;
			break;
		case 14:
			enemies[originX].x -= enemies[originX].speed - 1;
			enemies[originX].y += enemies[originX].speed - 1;
			break;
		case 15:
			enemies[originX].x += enemies[originX].speed - 1;
			enemies[originX].y -= enemies[originX].speed - 1;
			break;
		case 16:
			enemies[originX].x -= enemies[originX].speed - 1;
			enemies[originX].y -= enemies[originX].speed - 1;
			break;
		case 17:
			if (itemFrame == 4) {
				// Timer wraps in 0..15.
				enemies[originX].frame = (enemies[originX].frame + 4) % 16;
			}
			break;
		case 18:
			// These shallow diagonals use speed - 3 on one axis. That term is negative when speed
			// is below 3, which reverses that axis.
			enemies[originX].x += enemies[originX].speed - 3;
			enemies[originX].y += enemies[originX].speed - 1;
			break;
		case 19:
			enemies[originX].x += enemies[originX].speed - 1;
			enemies[originX].y += enemies[originX].speed - 3;
			break;
		case 20:
			enemies[originX].x -= enemies[originX].speed - 3;
			enemies[originX].y += enemies[originX].speed - 1;
			break;
		case 21:
			enemies[originX].x -= enemies[originX].speed - 1;
			enemies[originX].y += enemies[originX].speed - 3;
			break;
		case 22:
			enemies[originX].x += enemies[originX].speed - 3;
			enemies[originX].y -= enemies[originX].speed - 1;
			break;
		case 23:
			enemies[originX].x += enemies[originX].speed - 1;
			enemies[originX].y -= enemies[originX].speed - 3;
			break;
		case 24:
			enemies[originX].x -= enemies[originX].speed - 3;
			enemies[originX].y -= enemies[originX].speed - 1;
			break;
		case 25:
			enemies[originX].x -= enemies[originX].speed - 1;
			enemies[originX].y -= enemies[originX].speed - 3;
			break;
		case 27:
			if (itemFrame == 1) {
				enemies[originX].frame = (enemies[originX].frame + 1) % 16;
			}

			++enemies[originX].y;
			break;
		case 33:
			break;
		case 35:
			--enemies[originX].y;
			break;
		case 38:
			enemies[originX].frame = (enemies[originX].frame + 4) % 16;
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
				is = this.getClass()
						.getResourceAsStream("/" + index + ".ott");

				byte[] soundData = new byte[soundSizes[index]];
				new DataInputStream(is).readFully(soundData);
				is.close();
				sound[index] = new Sound(soundData, 1);
			}

			is = null;
		} catch (Exception e) {
			System.out.println("Error caught: " + e.toString());
		}
	}

    /**
     * Level 0 or 1 loads flags and scores; level 2 and up loads that level's record into player,
     * item slots and counters. On a first run only the records are created, whatever level is.
     */
    private void loadProgress(int level) {
        System.gc();
        delay(20);
        try {
        	rs = RecordStore.openRecordStore("dragon1", true);
            byte[] saveData = new byte[0x28];
            byte[] emptyData = new byte[0x14];
            // Fewer than two records counts as a first run. Records are then added in this order:
            // flags as id 1, the score table as id 2, and six 40-byte level records as ids 3 to 8.
            // Later reads rely on those ids.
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
                rs.setRecord(3, saveData, 0, saveData.length);
                rs.setRecord(6, saveData, 0, saveData.length);
            } else if (level < 2) {
            	// Levels 0 and 1 load only the unlock flags and the score table, not player state.
            	settings = rs.getRecord(1);
            	byte[] record = rs.getRecord(2);
                for (int idx = 0; idx < 5; idx++) {
                    time[idx] = readInt(record, 4 * idx);
                }
            } else {
                byte[] progressData = rs.getRecord(level + 1);
                player.type = readInt(progressData, 0);
                player.score = readInt(progressData, 4);
                frameTable[0] = readInt(progressData, 8);
                frameTable[1] = readInt(progressData, 0xC);
                frameTable[2] = readInt(progressData, 0x10);
                frameTable[3] = readInt(progressData, 0x14);
                frameTable[4] = readInt(progressData, 0x18);
                num6 = readInt(progressData, 0x1C);
                scrollX = readInt(progressData, 0x20);
                player.hp = readInt(progressData, 0x24);
                // The stored score is read and then dropped, so a loaded level always starts at
                // score 0.
                player.score = 0;
            }
            rs.closeRecordStore();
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
            	rs = RecordStore.openRecordStore("dragon1", true);
                if (level == 0) {
                    rs.setRecord(1, settings, 0, settings.length);
                } else {
                	byte[] saveData = new byte[0x14];
                    for (int idx = 0; idx < 5; idx++) {
                        writeInt(saveData, 4 * idx, time[idx]);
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
            // four entries of select_string shown as count + 1. Example: saving level 3 with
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
        x3 = player.type;
        y1 = player.score;
        x2 = frameTable[0];
        y2 = frameTable[1];
        i2 = frameTable[2];
        i3 = frameTable[3];
        highScore = frameTable[4];
        lastScore = num6;
        bestStage = scrollX;
        playTime = player.hp;
        try {
            rs = RecordStore.openRecordStore("dragon1", true);
            // Layout must match the offsets read in loadProgress: ten big-endian ints holding
            // lives, score, five item slots, num6, scrollX and energy. Level n goes to
            // record n + 1, so levels 2 to 7 use records 3 to 8.
            byte[] progressData = new byte[40];
            writeInt(progressData, 0, x3);
            writeInt(progressData, 4, y1);
            writeInt(progressData, 8, x2);
            writeInt(progressData, 12, y2);
            writeInt(progressData, 16, i2);
            writeInt(progressData, 20, i3);
            writeInt(progressData, 24, highScore);
            writeInt(progressData, 28, lastScore);
            writeInt(progressData, 32, bestStage);
            writeInt(progressData, 36, playTime);
            rs.setRecord(level + 1, progressData, 0, progressData.length);
            rs.closeRecordStore();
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
            if (time[idx] < player.score) {
                if (4 != idx) {
                    int[] temp = new int[4 - idx];
                    System.arraycopy(time, idx, temp, 0, temp.length);
                    System.arraycopy(temp, 0, time, idx + 1, temp.length);
                }
                time[idx] = player.score;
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
        // While paused, only the overlay is drawn and updateSoftKeys is not called.
        if (isPause) {
            midlet.overlay.draw(graphics);
            return;
        }
        updateSoftKeys();
        // Every screen assumes a 128 by 128 display. The clip is reset because helpers leave
        // narrower clips behind.
        graphics.setClip(0, 0, 128, 128);
        // A selectedItem with no case here draws nothing.
        switch (selectedItem) {
            case 3:
                // Only a black screen while muted is set outside a transition.
                if (enter_select && !keyHeld) {
                    clearScreen(graphics);
                } else if (!pause_flag) {
                    if (!boom && !keyHeld) {
                    	
                        drawBackground(graphics);
                        paintSprites(graphics);
                        updateParticles(graphics);
                        if (!player.hidden) {
                            if (shielded) {
                                drawSwing(graphics);
                            }
                            if (room_flag) {
                                drawCharges(graphics);
                            }
                            if (spawned) {
                                drawPowerGauge(graphics);
                            }
                            if (LIFE_BAR) {
                                drawBoss(graphics);
                            }
                        }
                        drawEnemyBullets();
                        drawEnergyBlocks(graphics);
                        drawLifeMeter(graphics);
                        // 如果困难模式了取消绘制
                        if (!started) {
                            drawPlayer(graphics);
                            if (loaded) {
                                drawClearedLabel(graphics);
                            }
                            if (timer < 25) {
                                drawStartLabel(graphics);
                            }
                        }
                        drawScoreDigits(graphics);
                        drawEffects(graphics);
                        drawChargeBar(graphics);
                        drawEnemies(graphics);
                        drawAmmoIcons(graphics);
                        drawComboBox(graphics);
                        if (started) {
                        	drawFailedLabel(graphics);
                        }
                    } else if (keyHeld) {
                        drawLoadingText(graphics);
                    } else {
                        drawSkipFrame(graphics);
                        drawTimerPanel(graphics);
                    }
                } else {
                	//used to be 执行  ->>重新开始
                    menu_string[1] = "重新开始";
                    drawMenuList(graphics, menu_string, stage, 0, menu_string.length, 0x00CEFFFF, 0x00404040, 0x00000000, 0x00FFFFFF, 0x00000000, 0x008080FF, -1);
                    drawMenuOverlays(graphics);
                    drawBottomBar(graphics);
                }
                // The shop hint shows only during play, not on the level-over menu, after a death
                // or during a transition.
                if (!pause_flag && !boom && !keyHeld) {
                    graphics.setFont(smallFont);
                    graphics.setColor(0x00FFFFFF);
                    // Anchor 0x28 is RIGHT | BOTTOM, so the text ends at x 126.
                    graphics.drawString("*键买武器", 126, 88, 0x28);
                    graphics.drawString(new StringBuffer().append("可用").append(tick).append("次").toString(), 126, 108, 0x28);
                }
                break;
            case 1:
                drawLoadingScreen(graphics);
                break;
            case 2:
                if (keyHeld) {
                    drawLoadingText(graphics);
                    return;
                } else {
                    drawBackground(graphics);
                    paintSprites(graphics);
                    drawEnergyBlocks(graphics);
                    drawMenuButtons(graphics);
                    if (help_flag) {
                        // Starts at index 1, so the first entry is never offered here.
                        drawMenuList(graphics, menu_string, stage, 1, menu_string.length - 1, 0x00CEFFFF, 0x00404040, 0x00000000, 0x00FFFFFF, 0x00000000, 0x008080FF, -1);
                        drawMenuOverlays(graphics);
                    }
                    drawBottomBar(graphics);
                }

                break;
            case 4:
                if (keyHeld) {
                    drawLoadingText(graphics);
                    return;
                } else {
                    drawFrameBorder(graphics);
                    drawHud(graphics, settingIndex);
                    if (pause_flag) {
                        drawMenuList(graphics, menu_string, stage, 0, menu_string.length, 0x00CEFFFF, 0x00404040, 0x00000000, 0x00FFFFFF, 0x00000000, 0x008080FF, -1);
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
        graphics.drawString("高分榜", 64, 7, 17);
        graphics.setFont(smallFont);
        graphics.setColor(0x00FFFFFF);
        for (int idx = 0; idx < 5; idx++) {
            graphics.drawString(new StringBuffer().append(String.valueOf(idx + 1)).append(".").toString(), 16, 30 + idx * 15, 0);
            graphics.drawString(new StringBuffer().append(time[idx]).append(" ").append("分").toString(), 32, 30 + idx * 15, 0);
        }
    }

    private void drawAbout(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 128);
        graphics.setFont(mediumFont);
        graphics.setColor(0x00FF0000);
        graphics.drawString("关于", 64, 4, 17);
        graphics.setFont(smallFont);
        drawShadowedText(graphics, "公司名称", 64, 20 + (smallFont.getHeight() + 1) * 0, 0, 0x00FFFFFF, 17, smallFont);
        drawShadowedText(graphics, "示例软件", 64, 20 + (smallFont.getHeight() + 1) * 1, 0, 0x00FFFFFF, 17, smallFont);
        drawShadowedText(graphics, "客服", 64, 20 + (smallFont.getHeight() + 1) * 2, 0, 0x00FFFFFF, 17, smallFont);
        drawShadowedText(graphics, "000-00000000", 64, 20 + (smallFont.getHeight() + 1) * 3, 0, 0x00FFFFFF, 17, smallFont);
        drawShadowedText(graphics, "service@games.example", 64, 20 + (smallFont.getHeight() + 1) * 4, 0, 0x00FFFFFF, 17, smallFont);
        drawShadowedText(graphics, "www.games.example", 64, 20 + (smallFont.getHeight() + 1) * 5, 0, 0x00FFFFFF, 17, smallFont);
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
        graphics.setFont(smallFont);
    }

    private void drawBottomBar(Graphics graphics) {
        graphics.setClip(0, 0, 128, 128);
        graphics.setColor(0x00499090);
        graphics.fillRect(0, bottomTextY, 128, 128 - bottomTextY);
        graphics.setColor(0);
        graphics.setFont(smallFont);
        if (name != null) {
            // Anchor 36 is LEFT | BOTTOM and 0x28 is RIGHT | BOTTOM, placing message and caption
            // in the two bottom corners.
            graphics.drawString(name, 2, 126, 36);
        }
        if (string != null) {
            graphics.drawString(string, 122, 126, 0x28);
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
        graphics.setFont(smallFont);
        drawWrappedText(graphics, 6, 8, 17, str[shuzu]);
        graphics.setColor(4868709);
        graphics.fillRect(124, 0, 10, bottomTextY);
        graphics.setColor(0xff);
        // The thumb is one eighth of the strip, so pages 0 to 7 fit. Example: bottomTextY 115 gives
        // a 14-pixel thumb, placed at y 42 on page 3.
        graphics.fillRect(124, bottomTextY / 8 * shuzu, 10, bottomTextY / 8);
    }

    private void drawMenuOverlays(Graphics graphics) {
        if (effectsOn) {
            drawMenuList(graphics, difficulty_string, effectCount, 0, 2, 0x00CEFFFF, 0x00404040, 0x00000000, 0x00FFFFFF, 0x00000000, 0x008080FF, -1);
        }
        if (flashing) {
            drawMenuList(graphics, difficulty_string, spriteFrame, 0, 2, 0x00CEFFFF, 0x00404040, 0x00000000, 0x00FFFFFF, 0x00000000, 0x008080FF, -1);
        }
        if (isReady) {
            // Shows "菜单" plus one row per unlocked stage; counts of up to 3 keep this within the
            // four entries.
            drawMenuList(graphics, select_string, subStage, 0, settings[2] == 0 ? settings[0] + 1 : settings[3] + 1, 0x00CEFFFF, 0x00404040, 0x00000000, 0x00FFFFFF, 0x00000000, 0x008080FF, -1);
        }
        if (isActive) {
            drawMenuList(graphics, settings[1] == 1 ? sss : sss1, 1, 0, 2, 0x00CEFFFF, 0x00404040, 0x00000000, 0x00FFFFFF, 0x00000000, 0x008080FF, -1);
        }
    }

    /**
     * Draws a menu panel whose bottom edge sits on bottomTextY and which grows upward, 7 pixels
     * taller than its rows. selectedIndex must be below startIndex + itemCount, and menuItems must
     * hold that many entries. A textColor of -1 skips redrawing the selected entry; any other
     * value redraws it in outerColor.
     */
    private void drawMenuList(Graphics graphics, String[] menuItems, int selectedIndex, int startIndex, int itemCount, int outerColor, int innerColor, int shadowColor, int highlightColor, int lineColor, int fillColor, int textColor) {
        int menuHeight = itemCount * smallFont.getHeight() + 7;
        if (selectedIndex < startIndex) {
            selectedIndex = startIndex;
        }
        if (menuHeight > bottomTextY) {
            itemCount = (bottomTextY - 7) / smallFont.getHeight();
            menuHeight = itemCount * smallFont.getHeight() + 7;
            // When the list is cut down to fit, the window scrolls so the selected entry is the
            // last visible row. Example: if 9 rows fit and selectedIndex is 11 with startIndex 0,
            // rows 3 to 11 are shown.
            if (selectedIndex - startIndex >= itemCount) {
                startIndex = selectedIndex - itemCount + 1;
            }
        }
        drawMenuPanel(graphics, bottomTextY, menuHeight, outerColor, innerColor, shadowColor, highlightColor);
        graphics.setColor(fillColor);
        graphics.fillRect(3, bottomTextY - menuHeight + 3 + smallFont.getHeight() * (selectedIndex - startIndex), 121, smallFont.getHeight());
        graphics.setFont(smallFont);
        graphics.setColor(lineColor);
        int lineY = bottomTextY - menuHeight + 3;
        for (int idx = startIndex; idx < startIndex + itemCount; idx++) {
            graphics.drawString(menuItems[idx], 10, lineY, 0x14);
            lineY += smallFont.getHeight();
        }
        if (textColor != -1) {
            graphics.setColor(outerColor);
            graphics.drawString(menuItems[selectedIndex], 10, bottomTextY - menuHeight + 3 + smallFont.getHeight() * (selectedIndex - startIndex), 0x14);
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
        graphics.setFont(smallFont);
        graphics.setClip(10, 18, 118, 86);
        // The title is drawn only while hitCount is 0; the clip keeps it inside the bordered
        // frame.
        if (hitCount == 0) {
            drawStoryTitle(graphics);
        }
    }

    // Fades the title in and out over the tick counter
    private void drawStoryTitle(Graphics graphics) {
        graphics.setFont(mediumFont);
        // Steps of ten ticks: black until 10, brightening to white at 40, held until 120, then
        // fading back to black from 150 on. The fade relies on the black screen drawn beneath it.
        if (select < 10) {
            graphics.setColor(0);
        } else if (select < 20) {
            graphics.setColor(0x00444444);
        } else if (select < 30) {
            graphics.setColor(0x00888888);
        } else if (select < 0x28) {
            graphics.setColor(0x00CCCCCC);
        } else if (select < 120) {
            graphics.setColor(0x00FFFFFF);
        } else if (select < 130) {
            graphics.setColor(0x00CCCCCC);
        } else if (select < 140) {
            graphics.setColor(0x00888888);
        } else if (select < 150) {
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
        if (select / 4 % 2 == 0) {
            graphics.setClip(0, 0, 128, 128);
            graphics.setFont(smallFont);
            // The x position allows four font heights for the text width.
            graphics.drawString("跳过: #", 128 - smallFont.getHeight() * 4, 128 - smallFont.getHeight() - 6, 0);
        }
    }



    private void drawHud(Graphics graphics, int level) {
        // Nothing is drawn once energy is 0 or less. Levels above 11 draw as 11 and levels
        // below 1 draw nothing. Level 3 draws the accuracy percentage, the 杀伤力 label and the stage
        // line.
        if (energy <= 0) {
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
          drawNumber(graphics, 104, 89, fadeLevel);
        case 8:
          drawOutlinedText(graphics, 13, 85, "分数 : ", 7339884, 230144);
        case 7:
          drawOutlinedText(graphics, 50, 75, "=", 7339884, 230144);
          drawNumber(graphics, 104, 77, animDelay);
        case 6:
          this.drawHealthBar(graphics);
        case 5:
          drawOutlinedText(graphics,13, 63, "生命力", 7339884, 230144);
        case 4:
          drawOutlinedText(graphics, 50, 53, "=", 7339884, 230144);
          drawNumber(graphics, 104, 55, animFrame);
        case 3:
          drawNumber(graphics, 94, 43, drawY);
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
        // Health is clamped first because the widths below are computed from it. The filled part
        // is health*2 wide from x 72 and the rest starts at 73 + health*2. Health 10 fills 20
        // pixels and leaves 18 empty. The frame's 38-pixel inside holds health 0 to 19.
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
        for (this.originX = 0; this.originX < 7; ++this.originX) {
            if (remaining == 0) {
                // Only a value of 0 reaches here with originX 0, and it draws a single zero.
                // Otherwise leading zeros are not drawn.
                if (this.originX == 0) {
                    this.drawClippedImage(graphics, x - 7 * this.originX, y, this.image[35], 63, 0, 7, 6);
                }
                return;
            }

            int digit = remaining % 10;
            if (remaining % 10 != 0) {
                this.drawClippedImage(graphics, x - 7 * this.originX, y, this.image[35], digit * 7 - 7, 0, 7, 6);
            } else {
                this.drawClippedImage(graphics, x - 7 * this.originX, y, this.image[35], 63, 0, 7, 6);
            }

            remaining /= 10;
        }

    }

    private void drawLoadingScreen(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 128, 128);

        try {
            // The image is reloaded on every call. A failed load leaves the previous tubiao[1]
            // in place.
            this.tubiao[1] = Image.createImage("/sp.png");
        } catch (Exception e) {
        }
        graphics.drawImage(this.tubiao[1], 0, 0, 20);
        // directGraphics is taken from the Graphics passed here. spawnPair, drawFrame, drawRotated
        // and drawEnemySprite draw through it, so they need it set first.
        this.directGraphics = DirectUtils.getDirectGraphics(graphics);
        graphics.setFont(this.smallFont);
        graphics.setColor(0);
        graphics.drawString("载入中...", 28, 82, 0);
        if (this.enemyCount == 0) {
            graphics.setColor(0);
            // The outline is 73 wide from x 28. The fill starts at 29 and fits inside for
            // num7 0 to 72.
            graphics.drawRect(28, 95, 73, 6);
            graphics.setColor(16711680);
            graphics.fillRect(29, 96, this.num7 , 5);
        }

    }

    private void drawLoadingText(Graphics graphics) {
        clearScreen(graphics);
        graphics.setColor(16777215);
        graphics.setFont(this.smallFont);
        // Anchor 17 centres the text horizontally on x 64, the middle of the 128-pixel screen.
        graphics.drawString("载入中...", 64, 80, 17);
    }

    private void drawMenuButtons(Graphics graphics) {
        // Anchor 3 centres each image on the given point.
        graphics.drawImage(this.tubiao[3], 64, 64, 0x03);
        graphics.drawImage(this.tubiao[4], 64, 106, 0x03);
    }

    private void drawBackground(Graphics graphics) {
        graphics.setColor(0);
        // The clip is reset to the whole screen so an earlier clip cannot limit this or later
        // drawing.
        graphics.setClip(0, 0, 128, 128);
        graphics.fillRect(0, 0, 128, 128);
        // An inactive player ends the flashing.
        if (!this.player.active) {
            this.LIFE_BAR = false;
        }

        // while flashing, some frames of every 16 stay black
        if (!this.LIFE_BAR || this.key_flag % 16 != 0 && this.key_flag % 16 != 1 && this.key_flag % 16 != 4 && this.key_flag % 16 != 5 && this.key_flag % 16 != 6 && this.key_flag % 16 != 7 && this.key_flag % 16 != 10 && this.key_flag % 16 != 11) {
            // The coloured background shows on frames 2, 3, 8, 9 and 12 to 15 of each 16. A stage
            // without a case stays black.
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
        // num4 runs 0 to 11. Frames 0-3 draw image 0, 4-5 image 1, 6-10 image 2 and 11 image
        // 1. Nothing is drawn while canAct() is false.
        ++this.num4;
        if (this.num4 >= 12) {
            this.num4 = 0;
        }

        if (this.num4 < 4 && this.canAct()) {
            graphics.drawImage(this.image[0], this.player.x, this.player.y, 3);
        } else if (this.num4 < 6 && this.canAct()) {
            graphics.drawImage(this.image[1], this.player.x, this.player.y, 3);
        } else if (this.num4 < 11 && this.canAct()) {
            graphics.drawImage(this.image[2], this.player.x, this.player.y, 3);
        } else if (this.num4 <= 12 && this.canAct()) {
            graphics.drawImage(this.image[1], this.player.x, this.player.y, 3);
        }
        if (this.moving) {
            // The timer is set to -1 and then incremented, so the next blink counts from 0. A
            // blink lasts until the timer passes 22.
            if (this.itemCount > 22) {
                this.moving = false;
                this.itemCount = -1;
            }
            ++this.itemCount;
        }
        if (this.locked && this.player.powered) {
            // frame is not reset here, so a new hit needs it set below 15 first. Frames 0-7
            // draw image 21 and frames 8-14 draw image 22, as a pair 12 pixels apart.
            if (this.player.frame < 15) {
                this.spawnPair( 21 + this.player.frame / 8, this.player.x - 12, this.player.y - 12, 12);
            } else {
                this.player.powered = false;
                this.locked = false;
            }

            ++this.player.frame;
        } else if (this.player.powered) {
            if (this.player.frame < 15) {
                graphics.drawImage(this.image[23], this.player.x, this.player.y, 3);
            } else {
                this.locked = false;
            }

            ++this.player.frame;
        }
        if (this.player.dying) {
            ++this.player.counter;
            // After 35 dying frames the player goes inactive and started is set.
            if (this.player.counter >= 35) {
                this.player.active = false;
                this.started = true;
            }
        }
        if (this.cleared) {
            // Image 20 shows for num3 below 82, for 85-87, for 91-93 and from 97 up, and is
            // hidden in the gaps, giving a flicker. Dashing ends once num3 reaches 100.
            if (this.num3 < 82) {
                graphics.drawImage(this.image[20], this.player.x, this.player.y - 1, 3);
            } else if (this.num3 >= 85) {
                if (this.num3 < 88) {
                    graphics.drawImage(this.image[20], this.player.x, this.player.y - 1, 3);
                } else if (this.num3 >= 91) {
                    if (this.num3 < 94) {
                        graphics.drawImage(this.image[20], this.player.x, this.player.y - 1, 3);
                    } else if (this.num3 >= 97) {
                        graphics.drawImage(this.image[20], this.player.x, this.player.y - 1, 3);
                    }
                }
            }

            if (this.num3 >= 100) {
                this.cleared = false;
            }

            ++this.num3;
        }

        if (this.player.showHit) {
            // hitFrame 0 to 5 shows images 39, 40 and 41 for two frames each, and then the
            // effect ends.
            graphics.drawImage(this.image[ 39 + this.player.hitFrame / 2], this.player.x + this.player.hitOffsetX, this.player.y + this.player.hitOffsetY, 3);
            ++this.player.hitFrame;
            if (this.player.hitFrame > 5) {
                this.player.showHit = false;
                this.player.hitFrame = 0;
            }
        }

    }


    private void drawSwing(Graphics graphics) {
        // The three loops each run at most once. A charge above 15 becomes 13, 14 or 15 with the
        // same remainder modulo 3, so the drawn rows keep their phase. Charge 20 gives 14, and
        // rows 14, 11, 8, 5 and 2 are drawn.
        for(this.pickup_num = this.key; this.pickup_num > 15 && this.pickup_num % 3 == 0; this.pickup_num = 15) {
            ;
        }

        while(this.pickup_num > 15 && this.pickup_num % 3 == 1) {
            this.pickup_num = 13;
        }

        while(this.pickup_num > 15 && this.pickup_num % 3 == 2) {
            this.pickup_num = 14;
        }

        while(this.pickup_num >= 0) {
            if (this.pickup_num <= 12) {
                graphics.drawImage(image[(pickup_num + 2) / 8 + 12], player.x - 4 - pickup_num - 11, player.y - 21 - pickup_num * 4, 0);
                graphics.drawImage(image[(pickup_num + 2) / 8 + 12], player.x - 6 + pickup_num + 2, player.y - 21 - pickup_num * 4, 0);
            } else if (this.pickup_num <= 15) {
                graphics.drawImage(image[13], player.x - 4 - pickup_num - 11, player.y - 21 - pickup_num * 4, 0);
                graphics.drawImage(image[13], player.x - 6 + pickup_num + 2, player.y - 21 - pickup_num * 4, 0);
            }

            this.pickup_num -= 3;
        }

        ++this.key;
        // charge counts up to 51, then resets to 0 and clears shielded.
        if (this.key > 50) {
            this.shielded = false;
            this.key = 0;
        }

    }

    /** 敌机子弹 */
    private void drawEnemyBullets() {
        for(this.originX = 0; this.originX < 25; ++this.originX) {
            if (this.bullets[this.originX].active) {
                // A negative type gives a negative remainder in Java and falls to default, so that
                // bullet is not drawn. Only the first 25 slots are scanned.
                switch(this.bullets[this.originX].type % 3) {
                    case 0:
                    this.drawSpriteFrame(5, bullets[this.originX].direction, bullets[this.originX].x, bullets[this.originX].y);
                    break;
                    case 1:
                    this.drawSpriteFrame(8, bullets[this.originX].direction, bullets[this.originX].x, bullets[this.originX].y);
                    break;
                    case 2:
                    this.drawSpriteFrame(11, bullets[this.originX].direction, bullets[this.originX].x, bullets[this.originX].y);
                    break;
                    default:
                    break;
                }
            }
        }

    }

    /** 能量蓄积效果 */
    private void drawCharges(Graphics graphics) {
        this.power = this.flag_2;
        // flag_2 10 draws a 40-pixel strip of image 14 at y-55, one image 15 at y-35, then an
        // 8-pixel strip at y-15. A count of 4 or less draws only the first strip.
        this.drawClippedImage(graphics, player.x - 11, player.y - this.power * 5 - 5, this.image[14], 0, 0, 22, this.power * 4);
        if (this.power <= 4) {
            return;
        }

        for(this.power -= 4; this.power > 4; this.power -= 4) {
            graphics.drawImage(this.image[15], player.x - 11, player.y - this.power * 5 - 5, 0);
        }

        this.drawClippedImage(graphics, player.x - 11, player.y - this.power * 5 - 5, this.image[15], 0, 0, 22, this.power * 4);
    }


    private void drawPowerGauge(Graphics graphics) {
        // Six copies of image 15 are drawn 22 pixels apart going up, the lowest at warnTimer - 30 -
        // flag_2*5.
        for(this.power = 0; this.power < 6; ++this.power) {
            graphics.drawImage(this.image[15], this.shakeY - 11, this.warnTimer - this.power * 22 - 30 - this.flag_2 * 5, 0);
        }

    }

    private void drawBoss(Graphics graphics) {
        // After 36 frames (key_flag 0 to 35) LIFE_BAR is cleared, which also ends the
        // background flashing.
        if (this.key_flag >= 36) {
            this.LIFE_BAR = false;
        } else {
            // helpScroll alternates 0 and 1 each frame, so every image here swaps within the pair
            // 16/17 or 18/19. key_flag is not reset here, and drawBackground flashes on the same
            // key_flag while LIFE_BAR is set.
            this.helpScroll = this.key_flag % 2;
            this.drawFrame(2 * 8, player.x - 5, player.y + 12 + 26 - 26);
            this.drawFrame(2 * 8, player.x - 5, player.y - 12 - 26 - 26);
            graphics.drawImage(this.image[2 * 8 + this.helpScroll], player.x + 14 + 26 - 26, player.y - 5, 0);
            graphics.drawImage(this.image[2 * 8 + this.helpScroll], player.x - 14 - 26 - 26, player.y - 5, 0);
            graphics.drawImage(this.image[2 * 9 + this.helpScroll], player.x + 8 + 20 - 20, player.y + 8 + 20 - 20, 0);
            this.drawFrame(2 * 9, player.x - 9 - 20 - 20, player.y + 9 + 20 - 20);
            this.drawFrame(2 * 9, player.x + 9 + 20 - 20, player.y - 9 - 20 - 20);
            graphics.drawImage(this.image[2 * 9 + this.helpScroll], player.x - 9 - 20 - 20, player.y - 9 - 20 - 20, 0);
            this.drawFrame(2 * 8, player.x - 8, player.y + 6 + 26 - 26 + 52);
            this.drawFrame(2 * 8, player.x - 8, player.y - 6 - 26 - 26 - 13 * 4);
            graphics.drawImage(this.image[2 * 8 + this.helpScroll], player.x + 14 + 26 - 26 + 52, player.y - 5, 0);
            graphics.drawImage(this.image[2 * 8 + this.helpScroll], player.x - 14 - 26 - 26 - 52, player.y - 5, 0);
            graphics.drawImage(this.image[2 * 9 + this.helpScroll], player.x + 8 + 20 - 20 + 40, player.y + 7 + 10 - 10 + 40, 0);
            this.drawFrame(2 * 9, player.x - 29 - 10 - 10 - 40, player.y + 8 + 20 - 20 + 40);
            this.drawFrame(2 * 9, player.x + 9 + 10 - 10 + 40, player.y - 8 - 20 - 20 - 40);
            graphics.drawImage(this.image[2 * 9 + this.helpScroll], player.x - 5 - 20 - 20 - 40, player.y - 5 - 20 - 20 - 40, 0);

            this.drawFrame(2 * 8, player.x - 8, player.y + 8 + 20 - 20 + 40 + 40);
            this.drawFrame(2 * 8, player.x - 8, player.y - 8 - 20 - 20 - 40 - 40);
            graphics.drawImage(this.image[2 * 9 + this.helpScroll], player.x + 8 + 20 - 20 + 40 + 40, player.y + 4 + 20 - 20 + 40 + 40, 0);
            this.drawFrame(2 * 9, player.x - 4 - 20 - 20 - 40 - 40, player.y + 7 + 20 - 20 + 40 + 40);
            this.drawFrame(2 * 9, player.x + 12 + 20 - 20 + 40 + 40 - 3, player.y - 7 - 20 - 20 - 40 - 40);
            graphics.drawImage(this.image[2 * 9 + this.helpScroll], player.x - 4 - 20 - 20 - 40 - 40, player.y - 4 - 20 - 20 - 40 - 40, 0);
            ++this.key_flag;
        }

    }

    // 被击打画面效果
    private void drawHitFlash(Graphics graphics, int dx, int dy) {
        // The timer ranges share their end values, so at 4, 6 and 9 two images are drawn. A timer
        // outside 0 to 12 draws nothing.
        if (0 <= this.enemies[this.originX].counter && this.enemies[this.originX].counter <= 4) {
            graphics.drawImage(this.image[24], this.enemies[this.originX].x - 7 + dx, this.enemies[this.originX].y - 7 + dy, 0);
        }

        if (4 <= this.enemies[this.originX].counter && this.enemies[this.originX].counter <= 6) {
            graphics.drawImage(this.image[25], this.enemies[this.originX].x - 7 + dx, this.enemies[this.originX].y - 7 + dy, 0);
        }

        if (6 <= this.enemies[this.originX].counter && this.enemies[this.originX].counter <= 9) {
            graphics.drawImage(this.image[26], this.enemies[this.originX].x - 7 + dx, this.enemies[this.originX].y - 7 + dy, 0);
        }

        if (9 <= this.enemies[this.originX].counter && this.enemies[this.originX].counter <= 12) {
            graphics.drawImage(this.image[27], this.enemies[this.originX].x - 7 + dx, this.enemies[this.originX].y - 7 + dy, 0);
        }

    }

    /** Puts a particle into the first free slot, relative to the current sprite. */
    private void spawnEnemyParticle(int dx, int dy, int delay, int kind) {
        // If all 15 slots are busy, the particle is dropped. The timer starts at -delay, so the
        // particle stays hidden for delay frames.
        for(int slot = 0; slot < 15; ++slot) {
            if (!this.effects[slot].active) {
                this.effects[slot].x = this.enemies[this.originX].x + dx;
                // The position is relative to enemies[originX], so the cursor must point at
                // the source sprite.
                this.effects[slot].y = this.enemies[this.originX].y + dy;
                this.effects[slot].active = true;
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
        for(this.originX = 0; this.originX < 15; ++this.originX) {
            if (this.effects[this.originX].active) {
                // While fired is set, kinds 0 to 2 move down one pixel per frame, during their
                // delay too.
                if (this.dirty && this.effects[this.originX].kind < 3) {
                    this.effects[this.originX].y++;
                }

                if (this.effects[this.originX].counter < 0) {
                    ++this.effects[this.originX].counter;
                } else {
                    if (0 <= this.effects[this.originX].counter && this.effects[this.originX].counter <= 4) {
                        graphics.drawImage(this.image[24], this.effects[this.originX].x - 7, this.effects[this.originX].y - 7, 0);
                    }

                    if (4 <= this.effects[this.originX].counter && this.effects[this.originX].counter <= 6) {
                        graphics.drawImage(this.image[25], this.effects[this.originX].x - 7, this.effects[this.originX].y - 7, 0);
                    }

                    if (6 <= this.effects[this.originX].counter && this.effects[this.originX].counter <= 9) {
                        graphics.drawImage(this.image[26], this.effects[this.originX].x - 7, this.effects[this.originX].y - 7, 0);
                    }

                    if (9 <= this.effects[this.originX].counter && this.effects[this.originX].counter <= 12) {
                        graphics.drawImage(this.image[27], this.effects[this.originX].x - 7, this.effects[this.originX].y - 7, 0);
                    }

                    // A particle is visible for timer 0 to 12, thirteen frames, and then its slot
                    // is freed. Delay 3 gives 3 hidden frames followed by 13 drawn ones.
                    ++this.effects[this.originX].counter;
                    if (this.effects[this.originX].counter > 12) {
                        this.effects[this.originX].active = false;
                    }
                }
            }
        }

    }

    /** Draws an image and its horizontally flipped copy beside it. */
    private void spawnPair(int image, int x, int y, int spacing) {
        // The tests reduce to image >= 10. Those indexes read image and lower ones read
        // image2, whose ten slots cover 0 to 9. The second copy uses manipulation 0x2000, the
        // horizontal flip.
        if (image - 5 >= 3 && image - 3 >= 2 && image - 3 >= 3 && image != 3 && image - 4 >= 6) {
            this.directGraphics.drawImage(this.image[image], x, y, 0, 0);
            this.directGraphics.drawImage(this.image[image], x + spacing, y, 0, 0x2000);
        } else {
            this.directGraphics.drawImage(this.image2[image], x, y, 0, 0);
            this.directGraphics.drawImage(this.image2[image], x + spacing, y, 0, 0x2000);
        }
    }

    private void drawFrame(int image, int x, int y) {
        // Manipulation 90 rotates the image, and helpScroll picks image or image + 1.
        this.directGraphics.drawImage(this.image[image + this.helpScroll], x, y, 0, 90);
    }

    private void drawRotated(int image, int direction, int x, int y) {
        // Even directions use image and odd ones use image + 1. The pairs get rotations 0, 270,
        // 180 and 90. Anchor 3 centres the image on x, y. Directions outside 0 to 7 draw nothing.
        switch(direction) {
        case 0:
            this.directGraphics.drawImage(this.image[image], x, y, 3, 0);
            break;
        case 1:
            this.directGraphics.drawImage(this.image[image + 1], x, y, 3, 0);
            break;
        case 2:
            this.directGraphics.drawImage(this.image[image], x, y, 3, 270);
            break;
        case 3:
            this.directGraphics.drawImage(this.image[image + 1], x, y, 3, 270);
            break;
        case 4:
            this.directGraphics.drawImage(this.image[image], x, y, 3, 180);
            break;
        case 5:
            this.directGraphics.drawImage(this.image[image + 1], x, y, 3, 180);
            break;
        case 6:
            this.directGraphics.drawImage(this.image[image], x, y, 3, 90);
            break;
        case 7:
            this.directGraphics.drawImage(this.image[image + 1], x, y, 3, 90);
            break;
        default:
            break;
        }

    }

    private void drawEnemySprite(int image, int direction) {
        // Image 6 reads image2 slots 6 to 8, and every other base reads image. Each
        // rotation covers three directions using image, image + 1 and image + 2. Directions
        // outside 0 to 11 draw nothing. The position comes from enemyBullets[originX].
        if (image == 6) {
            switch(direction) {
            case 0:
                this.directGraphics.drawImage(this.image2[image], this.enemyBullets[this.originX].x, this.enemyBullets[this.originX].y, 3, 0);
                break;
            case 1:
                this.directGraphics.drawImage(this.image2[image + 1], this.enemyBullets[this.originX].x, this.enemyBullets[this.originX].y, 3, 0);
                break;
            case 2:
                this.directGraphics.drawImage(this.image2[image + 2], this.enemyBullets[this.originX].x, this.enemyBullets[this.originX].y, 3, 0);
                break;
            case 3:
                this.directGraphics.drawImage(this.image2[image], this.enemyBullets[this.originX].x, this.enemyBullets[this.originX].y, 3, 270);
                break;
            case 4:
                this.directGraphics.drawImage(this.image2[image + 1], this.enemyBullets[this.originX].x, this.enemyBullets[this.originX].y, 3, 270);
                break;
            case 5:
                this.directGraphics.drawImage(this.image2[image + 2], this.enemyBullets[this.originX].x, this.enemyBullets[this.originX].y, 3, 270);
                break;
            case 6:
                this.directGraphics.drawImage(this.image2[image], this.enemyBullets[this.originX].x, this.enemyBullets[this.originX].y, 3, 180);
                break;
            case 7:
                this.directGraphics.drawImage(this.image2[image + 1], this.enemyBullets[this.originX].x, this.enemyBullets[this.originX].y, 3, 180);
                break;
            case 8:
                this.directGraphics.drawImage(this.image2[image + 2], this.enemyBullets[this.originX].x, this.enemyBullets[this.originX].y, 3, 180);
                break;
            case 9:
                this.directGraphics.drawImage(this.image2[image], this.enemyBullets[this.originX].x, this.enemyBullets[this.originX].y, 3, 90);
                break;
            case 10:
                this.directGraphics.drawImage(this.image2[image + 1], this.enemyBullets[this.originX].x, this.enemyBullets[this.originX].y, 3, 90);
                break;
            case 11:
                this.directGraphics.drawImage(this.image2[image + 2], this.enemyBullets[this.originX].x, this.enemyBullets[this.originX].y, 3, 90);
                break;
            default:
                break;
            }
        } else {
            switch(direction) {
            case 0:
                this.directGraphics.drawImage(this.image[image], this.enemyBullets[this.originX].x, this.enemyBullets[this.originX].y, 3, 0);
                break;
            case 1:
                this.directGraphics.drawImage(this.image[image + 1], this.enemyBullets[this.originX].x, this.enemyBullets[this.originX].y, 3, 0);
                break;
            case 2:
                this.directGraphics.drawImage(this.image[image + 2], this.enemyBullets[this.originX].x, this.enemyBullets[this.originX].y, 3, 0);
                break;
            case 3:
                this.directGraphics.drawImage(this.image[image], this.enemyBullets[this.originX].x, this.enemyBullets[this.originX].y, 3, 270);
                break;
            case 4:
                this.directGraphics.drawImage(this.image[image + 1], this.enemyBullets[this.originX].x, this.enemyBullets[this.originX].y, 3, 270);
                break;
            case 5:
                this.directGraphics.drawImage(this.image[image + 2], this.enemyBullets[this.originX].x, this.enemyBullets[this.originX].y, 3, 270);
                break;
            case 6:
                this.directGraphics.drawImage(this.image[image], this.enemyBullets[this.originX].x, this.enemyBullets[this.originX].y, 3, 180);
                break;
            case 7:
                this.directGraphics.drawImage(this.image[image + 1], this.enemyBullets[this.originX].x, this.enemyBullets[this.originX].y, 3, 180);
                break;
            case 8:
                this.directGraphics.drawImage(this.image[image + 2], this.enemyBullets[this.originX].x, this.enemyBullets[this.originX].y, 3, 180);
                break;
            case 9:
                this.directGraphics.drawImage(this.image[image], this.enemyBullets[this.originX].x, this.enemyBullets[this.originX].y, 3, 90);
                break;
            case 10:
                this.directGraphics.drawImage(this.image[image + 1], this.enemyBullets[this.originX].x, this.enemyBullets[this.originX].y, 3, 90);
                break;
            case 11:
                this.directGraphics.drawImage(this.image[image + 2], this.enemyBullets[this.originX].x, this.enemyBullets[this.originX].y, 3, 90);
                break;
            default:
                break;
            }
        }

    }


/**
 * kind 0 draws index itself, kinds 1 and 2 draw index - 1, and kinds 3 and 4 draw index - 2. The
 * even kinds 2 and 4 mirror horizontally. Any other kind draws nothing.
 */
private void drawSpriteFrame(int index, int kind, int x, int y) {
        switch(kind) {
            case 0:
                directGraphics.drawImage(image[index], x, y, 3, 0);
                break;
            case 1:
                directGraphics.drawImage(image[index - 1], x, y, 3, 0);
                break;
            case 2:
                directGraphics.drawImage(image[index - 1], x, y, 3, 8192);
                break;
            case 3:
                directGraphics.drawImage(image[index - 2], x, y, 3, 0);
                break;
            case 4:
                directGraphics.drawImage(image[index - 2], x, y, 3, 8192);
        }
    }

    /**
     * This draws the enemy at originX by frame. Frames 0-3 show image 52 and frames 4-7 show
     * image 53. Frames 8-10 show image 52 mirrored, and 11 and up show image 53 mirrored. 8192 is
     * DirectGraphics.FLIP_HORIZONTAL, and anchor 3 (HCENTER | VCENTER) centres the image on the
     * point.
     */
    private void drawFlagFrame(int frame) {
        if (frame < 4) {
            directGraphics.drawImage(image[52], enemies[originX].x, enemies[originX].y, 3, 0);
        } else if (frame < 8) {
            directGraphics.drawImage(image[53], enemies[originX].x, enemies[originX].y, 3, 0);
        } else if (frame < 11) {
            directGraphics.drawImage(image[52], enemies[originX].x, enemies[originX].y, 3, 8192);
        } else {
            directGraphics.drawImage(image[53], enemies[originX].x, enemies[originX].y, 3, 8192);
        }
    }

    /**
     * This is the same cycle with longer steps: frames 0-4, 5-8, 9-12, then 13 and up.
     */
    private void drawFlagFrameAlt(int frame) {
        if (frame < 5) {
            directGraphics.drawImage(image[52], enemies[originX].x, enemies[originX].y, 3, 0);
        } else if (frame < 9) {
            directGraphics.drawImage(image[53], enemies[originX].x, enemies[originX].y, 3, 0);
        } else if (frame < 13) {
            directGraphics.drawImage(image[52], enemies[originX].x, enemies[originX].y, 3, 8192);
        } else {
            directGraphics.drawImage(image[53], enemies[originX].x, enemies[originX].y, 3, 8192);
        }
    }

    private void drawFlippedImage(int index, int x, int y) {
        directGraphics.drawImage(image[index], x, y, 3, 8192);
    }

    private void paintSprites(Graphics g) {
        int i;

        // originX is a field because drawFlagFrame, drawFlagFrameAlt and drawColumn read the
        // current enemy through it. It must index that enemy whenever they run. Both passes expect
        // enemies to hold at least 24 non-null entries.
        originX = 0;
        while (originX < 24) {
            if (enemies[originX].active && !isFlagged(enemies[originX].kind)) {
                switch (enemies[originX].kind) {
                    case 21:
                    case 30:
                        // A live enemy leaves the switch through this break. A dying one falls
                        // through to the flash and gets no particle burst.
                        if (!enemies[originX].dying) {
                            faceDirection(player.x - enemies[originX].x, player.y - enemies[originX].y);
                            if (image[50] != null) {
                                spawnPair(50, enemies[originX].x - 9, enemies[originX].y - 9, 9);
                            }

                            drawRotated(57, enemies[originX].direction, enemies[originX].x, enemies[originX].y);
                            break;
                        }

                        drawHitFlash(g, 0, 0);
                        ++enemies[originX].counter;

                        break;
                    case 22:
                    case 31:
                        if (!enemies[originX].dying) {
                            faceDirection(player.x - enemies[originX].x, player.y - enemies[originX].y);
                            if (image[51] != null) {
                                spawnPair(51, enemies[originX].x - 12, enemies[originX].y - 11, 12);
                            }

                            drawRotated(59, enemies[originX].direction, enemies[originX].x, enemies[originX].y);
                            break;
                        }

                        drawHitFlash(g, 0, 0);
                        ++enemies[originX].counter;

                        break;
                    case 34:
                        if (!enemies[originX].dying) {
                            // The image loads on first need, and nothing is drawn on that frame. A
                            // failed load is ignored and leaves image1 null, so loading is
                            // tried again on every frame.
                            if (this.image1 == null) {
                                try {
                                    this.image1 = Image.createImage("/040601.png");
                                } catch (Exception ex) {
                                }
                            } else {
                                g.drawImage(this.image1, enemies[originX].x, enemies[originX].y, 3);
                            }
                        } else {
                            drawHitFlash(g, 0, 0);
                            // counter is 0 only on the first dying frame, so each burst is
                            // spawned once. The counter is advanced right after. The other types
                            // follow the same rule.
                            if (enemies[originX].counter == 0) {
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

                            ++enemies[originX].counter;
                            // A dying type 34 clears charging, as type 41 does. Types 35 and 42
                            // clear releasing instead.
                            shaking = false;
                        }

                        break;
                    case 36:
                        if (!enemies[originX].dying) {
                            g.drawImage(image[49], enemies[originX].x, enemies[originX].y, 3);
                        } else {
                            drawHitFlash(g, 0, 0);
                            if (enemies[originX].counter == 0) {
                                spawnEnemyParticle(-6, -3, 1, 1);
                                spawnEnemyParticle(2, 3, 2, 2);
                                spawnEnemyParticle(-5, 2, 3, 2);
                            }

                            ++enemies[originX].counter;
                        }
                        break;
                    case 37:
                    case 59:
                        if (!enemies[originX].dying) {
                            // state picks the frame: 0 gives 51, 1-2 give 50, and 3-4 give 49.
                            spawnPair(51 - (enemies[originX].state + 1) / 2, enemies[originX].x - 11, enemies[originX].y - 14, 11);
                        } else {
                            // This type passes 10 as the last argument, where every other type
                            // passes 0.
                            drawHitFlash(g, 0, 10);
                            if (enemies[originX].counter == 0) {
                                spawnEnemyParticle(-3, 6, 1, 1);
                                spawnEnemyParticle(4, 3, 3, 2);
                                spawnEnemyParticle(-2, -2, 5, 2);
                            }

                            ++enemies[originX].counter;
                        }

                        break;
                    case 38:
                        if (!enemies[originX].dying) {
                            // This alternates images 52 and 53 every four ticks.
                            g.drawImage(image[52 + enemies[originX].frame / 4 % 2], enemies[originX].x, enemies[originX].y, 3);
                        } else {
                            drawHitFlash(g, 0, 0);
                            if (enemies[originX].counter == 0) {
                                spawnEnemyParticle(2, 4, 1, 1);
                                spawnEnemyParticle(-3, 2, 2, 2);
                                spawnEnemyParticle(-2, -2, 3, 2);
                            }

                            ++enemies[originX].counter;
                        }

                        break;
                    case 39:
                        if (!enemies[originX].dying) {
                            spawnPair(54 + enemies[originX].frame / 4 % 2, enemies[originX].x - 12, enemies[originX].y - 13, 12);
                        } else {
                            drawHitFlash(g, 0, 0);
                            if (enemies[originX].counter == 0) {
                                spawnEnemyParticle(-3, 5, 1, 1);
                                spawnEnemyParticle(3, -4, 2, 2);
                                spawnEnemyParticle(-3, -3, 4, 2);
                                spawnEnemyParticle(3, 3, 4, 2);
                            }

                            ++enemies[originX].counter;
                        }

                        break;
                    case 41:
                        if (!enemies[originX].dying) {
                            if (image2[3] == null) {
                                // Nothing is drawn on the frame that loads. Only image2[3] is
                                // tested, so a load made by another type into that slot also
                                // counts here. With the initial levelData the offset is 12 + 4
                                // + 9 = 25; type 42 uses 26.
                                loadImages("Stages45.dat", image2, 3, 1, levelData[0] + 4 + levelData[1]);
                            } else {
                                // The sprite bobs between y + 1 and y + 2, switching every two
                                // ticks.
                                g.drawImage(image2[3], enemies[originX].x, enemies[originX].y + enemies[originX].frame / 2 % 2 + 1, 3);
                            }
                        } else {
                            drawHitFlash(g, 0, 0);
                            if (enemies[originX].counter == 0) {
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

                            ++enemies[originX].counter;
                            shaking = false;
                        }

                        break;
                }

                // The hit overlay plays images 36, 36, 37, 37, 38, 38 (36 + hitFrame / 2) over six
                // paints. It then clears itself and resets hitFrame for the next hit.
                if (enemies[originX].showHit) {
                    g.drawImage(image[36 + enemies[originX].hitFrame / 2], enemies[originX].x + enemies[originX].hitOffsetX, enemies[originX].y + enemies[originX].hitOffsetY, 3);
                    ++enemies[originX].hitFrame;
                    if (enemies[originX].hitFrame > 5) {
                        enemies[originX].showHit = false;
                        enemies[originX].hitFrame = 0;
                    }
                }
            }

            ++originX;
        }

        originX = 0;

        // Flagged types are drawn in this second pass, after all the others, so they appear on
        // top.
        while (originX < 24) {
            if (enemies[originX].active && isFlagged(enemies[originX].kind)) {
                switch (enemies[originX].kind) {
                    case 29:
                        if (!enemies[originX].dying) {
                            spawnPair(49, enemies[originX].x - 16, enemies[originX].y - 15, 16);
                            // Anchor 17 is HCENTER | TOP, so the image's top edge sits at y - 11.
                            g.drawImage(image[55 + enemies[originX].frame / 3 % 2], enemies[originX].x, enemies[originX].y - 11, 17);
                        } else {
                            drawHitFlash(g, 0, 0);
                            if (enemies[originX].counter == 0) {
                                spawnEnemyParticle(1, 7, 1, 1);
                                spawnEnemyParticle(-12, -5, 1, 2);
                                spawnEnemyParticle(9, -5, 3, 2);
                                spawnEnemyParticle(0, -5, 3, 1);
                            }

                            ++enemies[originX].counter;
                        }

                        break;
                    case 32:
                    case 52:
                    case 53:
                        if (!enemies[originX].dying) {
                            // frame % 2 switches the frame on every tick.
                            spawnPair(52 + enemies[originX].frame%2, enemies[originX].x - 12, enemies[originX].y - 12, 12);
                        } else {
                            drawHitFlash(g, 0, 0);
                            ++enemies[originX].counter;
                        }

                        break;
                    case 33:
                    case 54:
                        if (!enemies[originX].dying) {
                            spawnPair(54 , enemies[originX].x - 12, enemies[originX].y - 12, 12);
                        } else {
                            drawHitFlash(g, 0, 0);
                            ++enemies[originX].counter;
                        }

                        break;
                    case 35:
                        if (!enemies[originX].dying) {
                            if (image2[5] == null) {
                                // This load is tested through image2[5], not image2[3]. The offset
                                // is levelData[0], which is 12 initially.
                                loadImages("Stages45.dat", image2, 3, 4, levelData[0] + 0);
                            } else {
                                if (enemies[originX].state < 2) {
                                    spawnPair(5, enemies[originX].x - 35, enemies[originX].y - 18 + 0, 35);
                                } else if (enemies[originX].state < 4) {
                                    spawnPair(6, enemies[originX].x - 35, enemies[originX].y - 18 + 0, 35);
                                } else {
                                    spawnPair(6, enemies[originX].x - 35, enemies[originX].y - 18 + 0, 35);
                                }
                            }
                        } else {
                            drawHitFlash(g, 0, 0);
                            if (enemies[originX].counter == 0) {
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

                            ++enemies[originX].counter;
                            warned = false;
                        }

                        break;
                    case 40:
                        if (!enemies[originX].dying) {
                            if (enemies[originX].state < 4) {
                                g.drawImage(image[56], enemies[originX].x, enemies[originX].y, 3);
                            } else {
                                g.drawImage(image[57], enemies[originX].x, enemies[originX].y, 3);
                            }
                        } else {
                            drawHitFlash(g, 0, 0);
                            if (enemies[originX].counter == 0) {
                                spawnEnemyParticle(2, 4, 1, 1);
                                spawnEnemyParticle(-1, -3, 3, 1);
                            }

                            ++enemies[originX].counter;
                        }

                        break;
                    case 42:
                        // frame advances here, during paint, and wraps at 10 even while dying
                        // or still loading. Then / 4 % 2 gives frame 3 for ticks 0-3 and 8-9 and
                        // frame 4 for ticks 4-7, which is six paints against four.
                        enemies[originX].frame = (enemies[originX].frame + 1) % 10;
                        if (!enemies[originX].dying) {
                            if (image2[3] == null) {
                                loadImages("Stages45.dat", image2, 3, 2, levelData[0] + 4 + levelData[1] + 1);
                            } else {
                                // Frame 3 sits at y - 24 and frame 4 at y - 12, so the sprite
                                // jumps 12 pixels as it alternates.
                                spawnPair(3 + enemies[originX].frame / 4 % 2, enemies[originX].x - 45, enemies[originX].frame / 4 % 2 == 0 ? enemies[originX].y - 24 : enemies[originX].y - 12, 45);
                            }
                        } else {
                            drawHitFlash(g, 0, 0);
                            if (enemies[originX].counter == 0) {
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

                            ++enemies[originX].counter;
                            warned = false;
                        }

                        break;
                    case 43:
                        if (!enemies[originX].dying) {
                            spawnPair(49 + enemies[originX].frame / 4 % 2, enemies[originX].x - 18, enemies[originX].y - 10, 18);
                        } else {
                            drawHitFlash(g, 0, 0);
                            if (enemies[originX].counter == 0) {
                                spawnEnemyParticle(17, -3, 3, 2);
                                spawnEnemyParticle(-21, 6, 4, 2);
                            }

                            ++enemies[originX].counter;
                        }

                        break;
                    case 44:
                        if (!enemies[originX].dying) {
                            // States other than 0 to 2 draw nothing.
                            switch (enemies[originX].state) {
                                case 0:
                                    spawnPair(51, enemies[originX].x - 15, enemies[originX].y - 13, 15);
                                    break;
                                case 1:
                                    drawFlagFrame(enemies[originX].effectStep);
                                    break;
                                case 2:
                                    drawFlagFrameAlt(enemies[originX].effectStep);
                            }
                        } else {
                            drawHitFlash(g, 0, 0);
                            if (enemies[originX].counter == 0) {
                                spawnEnemyParticle(4, 1, 1, 1);
                                spawnEnemyParticle(-3, -4, 1, 2);
                                spawnEnemyParticle(6, -7, 3, 1);
                                spawnEnemyParticle(-5, 5, 4, 2);
                            }

                            ++enemies[originX].counter;
                        }

                        break;
                    case 45:
                        if (!enemies[originX].dying) {
                            // The sprite is drawn only on even states, so stepping state makes it
                            // blink.
                            if (enemies[originX].state % 2 == 0) {
                                g.drawImage(image[54], enemies[originX].x, enemies[originX].y, 3);
                            }
                        } else {
                            drawHitFlash(g, 0, 0);
                            ++enemies[originX].counter;
                        }

                        break;
                    case 46:
                        if (!enemies[originX].dying) {
                            g.drawImage(image[55], enemies[originX].x, enemies[originX].y, 3);
                            // The overlay pair 61 is added only in states 1 and 2.
                            switch (enemies[originX].state) {
                                case 1:
                                case 2:
                                    spawnPair(61, enemies[originX].x - 14, enemies[originX].y - 15, 14);
                                    break;
                                case 0:
                            }
                        } else {
                            drawHitFlash(g, 0, 0);
                            ++enemies[originX].counter;
                        }

                        break;
                    case 47:
                        if (!enemies[originX].dying) {
                            if (enemies[originX].linked) {
                                drawLinkedSpan(g);
                                // When linked, this hurts a player strictly between this enemy's x
                                // and the x of the enemy at partnerIndex, if the y distance is under
                                // hitHeight + 3. Dashing or a cleared stage exempts the player.
                                // The 3 damage repeats on every painted frame of overlap.
                                if (!cleared && !loaded && player.x < enemies[enemies[originX].partnerIndex].x && player.x > enemies[originX].x && distance(player.y, enemies[originX].y) < player.halfHeight + 3) {
                                    player.hp -= 3;
                                    checkPlayerDeath();
                                }
                            } else {
                                drawSpanToRightEdge(g);
                                // When unlinked, the reach has no far bound: any x to the right of
                                // this enemy counts.
                                if (!cleared && !loaded && player.x > enemies[originX].x && distance(player.y, enemies[originX].y) < player.halfHeight + 3) {
                                    player.hp -= 3;
                                    checkPlayerDeath();
                                }
                            }

                            g.drawImage(image[56 + enemies[originX].frame / 4 % 2], enemies[originX].x, enemies[originX].y, 3);
                        } else {
                            drawHitFlash(g, 0, 0);
                            ++enemies[originX].counter;
                        }

                        break;
                    case 48:
                        if (!enemies[originX].dying) {
                            if (!enemies[originX].linked) {
                                drawSpanFromLeftEdge(g);
                                // Type 48 hurts only while unlinked, and only a player to its
                                // left.
                                if (!cleared && !loaded && player.x < enemies[originX].x && distance(player.y, enemies[originX].y) < player.halfHeight + 3) {
                                    player.hp -= 3;
                                    checkPlayerDeath();
                                }
                            }

                            drawFlippedImage(56 + enemies[originX].frame / 4 % 2, enemies[originX].x, enemies[originX].y);
                        } else {
                            drawHitFlash(g, 0, 0);
                            ++enemies[originX].counter;
                        }

                        break;
                    case 49:
                        if (!enemies[originX].dying) {
                            // Every type 49 overwrites helpPage with its lastHeading here.
                            helpPage = enemies[originX].lastHeading;
                            if (image2[3] == null) {
                                loadImages("Stage6.dat", image2, 3, 6, levelData[2]);
                            } else {
                                // The four trailing parts use the next four pos entries after
                                // lastHeading, wrapping at 5. For example, lastHeading 3 draws
                                // pos 4, 0, 1 and 2. The head is drawn at the enemy's own
                                // position.
                                spawnPair(5, pos[(helpPage + 1) % 5][0] - 14, pos[(helpPage + 1) % 5][1] - 14, 14);
                                spawnPair(5, pos[(helpPage + 2) % 5][0] - 14 , pos[(helpPage + 2) % 5][1] - 14 , 14);
                                spawnPair(4, pos[(helpPage + 3) % 5][0] - 14 , pos[(helpPage + 3) % 5][1] - 14 , 14);
                                spawnPair(4, pos[(helpPage + 4) % 5][0] - 14 , pos[(helpPage + 4) % 5][1] - 14 , 14);
                                spawnPair(3, enemies[originX].x - 14 , enemies[originX].y - 14 , 14);
                            }
                        } else {
                            drawHitFlash(g, 0, 0);
                            if (enemies[originX].counter == 0) {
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

                            ++enemies[originX].counter;
                        }

                        break;
                    case 50:
                        if (!enemies[originX].dying) {
							if (image2[3] == null) {
                                // The offset is 17 + 6 = 23 with the initial levelData, while
                                // type 49 uses 17.
                                loadImages("Stage6.dat", image2, 3, 7, levelData[2]+6);
                            } else {
								spawnPair(3, enemies[originX].x-64 , enemies[originX].y-25 , 64);
							}
                        } else {
                            drawHitFlash(g, 0, 0);
                            if (enemies[originX].counter == 0) {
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

                            ++enemies[originX].counter;
                        }

                        break;
                    case 55:
                        if (!enemies[originX].dying) {

                            i = enemies[originX].state;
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
                                if (enemies[originX].state < 4) {
                                    dir = 3;
                                    dx = -8;
                                    dy = 0;
                                } else if (enemies[originX].state < 7) {
                                    dir = 6;
                                    dx = 0;
                                    dy = -7;
                                } else if (enemies[originX].state < 10) {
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
                                if (!cleared && !loaded && enemies[originX].state % 3 != 1 && distance(player.x, enemies[originX].x + dx) <= (enemies[originX].state % 3 == 0 ? player.halfWidth + 20 : player.halfWidth + 7) && player.y > enemies[originX].y + dy) {
                                    player.hp -= 14;
                                    checkPlayerDeath();
                                }
                            }
                        } else {
                            // Unlike the other types, a dying type 55 draws no hit flash.
                            if (enemies[originX].counter == 0) {
                                spawnEnemyParticle(13, 8, 1, 2);
                                spawnEnemyParticle(-5, 10, 2, 1);
                                spawnEnemyParticle(0, 1, 4, 1);
                                spawnEnemyParticle(0, 15, 6, 2);
                                spawnEnemyParticle(5, 6, 8, 1);
                                spawnEnemyParticle(-13, 8, 10, 2);
                            }

                            ++enemies[originX].counter;
                            // Once counter passes 11 it restarts at -6. The count runs 0 to 11,
                            // then loops -6 to 11, which is 18 paints. Each return to 0 spawns the
                            // particle burst again, so a dying type 55 keeps bursting until it is
                            // switched off.
                            if (enemies[originX].counter > 11) {
                                enemies[originX].counter = -6;
                            }

                            // A dying type 55 stays active, looping its death frames, until the
                            // enemy at shakeX goes inactive. Only then is this slot freed.
                            if (!enemies[shakeX].active) {
                                enemies[originX].active = false;
                            }
                        }

                        break;
                }

                if (enemies[originX].showHit) {
                    // For type 46 the overlay shows only in state 0, but hitFrame still advances.
                    // In other states the effect runs out unseen.
                    if (enemies[originX].kind != 46 || enemies[originX].state == 0) {
                        g.drawImage(image[36 + enemies[originX].hitFrame / 2], enemies[originX].x + enemies[originX].hitOffsetX, enemies[originX].y + enemies[originX].hitOffsetY, 3);
                    }

                    ++enemies[originX].hitFrame;
                    if (enemies[originX].hitFrame > 5) {
                        enemies[originX].showHit = false;
                        enemies[originX].hitFrame = 0;
                    }
                }
            }

            ++originX;
        }
    }

	// Draws the head piece, then five stacked segments below it.
	private void drawColumn(int frame ,int offsetX,int offsetY){
		// The head frame is frame + 4 - state. With bases 3, 6, 9 and 12 it stays in 4..6; for
		// example, state 5 gives 6 + 4 - 5 = 5.
		int frame2 = frame + 4 - enemies[originX].state;
		// Each part is skipped until its own tile slot (4 or 7) is loaded, so the head and the
		// segments can start showing on different frames.
		if (image2[4] != null) {
		spawnPair(frame2, enemies[originX].x + offsetX - 15, enemies[originX].y + offsetY, 15);
		}
		// The segment frame is frame + 7 - state, which stays in 7..9; for example, state 5 gives
		// 8.
		frame2 = frame + 7 - enemies[originX].state;
		if (image2[7] != null) {
			helpLine = 0;
			// The segments sit 20 pixels apart, starting 19 below the head: offsets 19, 39, 59, 79
			// and 99.
			while (helpLine < 5) {
				spawnPair(frame2, enemies[originX].x + offsetX - 15, enemies[originX].y + offsetY + 19 + helpLine * 20, 15);
				++helpLine;
			}
		}
	}

    private void drawLinkedSpan(Graphics graphics) {
      // Tiles every 6 px between the two linked sprites, 24 px in from each. frame/4%2 swaps
      // images 64 and 65 every 4 frames, with 62/63 as end caps. partnerIndex must be a valid
      // sprites index.
      menuTop = enemies[originX].x + 24;
      while (menuTop < enemies[enemies[originX].partnerIndex].x - 24) {
        graphics.drawImage(image[64 + enemies[originX].frame / 4 % 2], menuTop,
            enemies[originX].y - 3, 0);
        menuTop += 6;
      }
      graphics.drawImage(image[62 + enemies[originX].frame / 4 % 2],
          enemies[originX].x + 12, enemies[originX].y - 3, 0);
      drawFlippedImage(62 + enemies[originX].frame / 4 % 2,
          enemies[enemies[originX].partnerIndex].x - 18,
          enemies[originX].y);
    }

    private void drawSpanToRightEdge(Graphics graphics) {
      menuTop = enemies[originX].x + 24;
      // Runs to x=130, past the 128 px screen edge, so the last tile reaches the border.
      while (menuTop < 130) {
        graphics.drawImage(image[64 + enemies[originX].frame / 4 % 2], menuTop,
            enemies[originX].y - 3, 0);
        menuTop += 6;
      }
      graphics.drawImage(image[62 + enemies[originX].frame / 4 % 2],
          enemies[originX].x + 12, enemies[originX].y - 3, 0);
    }

    private void drawSpanFromLeftEdge(Graphics graphics) {
      menuTop = 0;
      while (menuTop < enemies[originX].x - 24) {
        graphics.drawImage(image[64 + enemies[originX].frame / 4 % 2], menuTop,
            enemies[originX].y - 3, 0);
        menuTop += 4;
      }
      drawFlippedImage(62 + enemies[originX].frame / 4 % 2, enemies[originX].x - 18,
          enemies[originX].y);
    }

    // Picks one of eight facing directions for the current sprite from the vector (dx, dy).
    private void faceDirection(int dx, int dy) {
      if (dx < 0) {
        lastKeyCode = -1;
        dx = 0 - dx;
      } else {
        lastKeyCode = 1;
      }
      if (dy < 0) {
        menuIndex = -1;
        dy = 0 - dy;
      } else {
        menuIndex = 1;
      }
      // Sectors by slope: dy/dx at least 2.5 gives 0, at least 0.4 gives 7, flatter gives 6. For
      // example, dx=1, dy=3 gives 0 (6 >= 5). A zero vector also gives 0.
      if (2 * dy >= 5 * dx) {
        enemies[originX].direction = 0;
      } else if (5 * dy >= 2 * dx) {
        enemies[originX].direction = 7;
      } else {
        enemies[originX].direction = 6;
      }
      // Mirrors left: 0 stays 0, 7 becomes 1, 6 becomes 2.
      if (lastKeyCode == -1) {
        enemies[originX].direction = (8 - enemies[originX].direction) % 8;
      }
      // Mirrors up: 0 becomes 4, 7 becomes 5, 1 becomes 3, and 6 and 2 stay put. So (-1, -3) ends
      // at 4.
      if (menuIndex == -1) {
        enemies[originX].direction = (8 - enemies[originX].direction + 4) % 8;
      }
    }

    private void drawEnemies(Graphics graphics) {
      // originX is a shared field, not a local. Every draw helper that loops on it overwrites
      // whatever a caller left there. Only slots 0-39 of the 41-slot pool are visited.
      for (originX = 0; originX < 40; originX++) {
        if (enemyBullets[originX].active) {
          switch (enemyBullets[originX].type) {
            case 4:
            case 10:
              if (!enemyBullets[originX].dying) {
                drawEnemySprite(46, enemyBullets[originX].direction);
              } else {
                // Painting advances the animation, so its speed follows the paint rate. At anim 4
                // and 8 two images overlap. At 12 the last image is drawn and the enemy is
                // switched off.
                enemyBullets[originX].counter++;
                if (0 <= enemyBullets[originX].counter && enemyBullets[originX].counter <= 4) {
                  graphics.drawImage(image[25], enemyBullets[originX].x,
                      enemyBullets[originX].y, 3);
                }
                if (4 <= enemyBullets[originX].counter && enemyBullets[originX].counter <= 8) {
                  graphics.drawImage(image[26], enemyBullets[originX].x,
                      enemyBullets[originX].y, 3);
                }
                if (8 <= enemyBullets[originX].counter && enemyBullets[originX].counter <= 12) {
                  graphics.drawImage(image[27], enemyBullets[originX].x,
                      enemyBullets[originX].y, 3);
                }
                if (enemyBullets[originX].counter >= 12) {
                  enemyBullets[originX].active = false;
                }
              }
              break;
            case 9:
              // Stage images in image2 are cleared by prepareStage, so this type draws only
              // while slot 6 is loaded.
              if (image2[6] != null) {
                drawEnemySprite(6, enemyBullets[originX].direction - 1);
              }
              break;
            case 0:
              graphics.drawImage(image[42], enemyBullets[originX].x,
                  enemyBullets[originX].y, 3);
              break;
            case 2:
              graphics.drawImage(image[43], enemyBullets[originX].x,
                  enemyBullets[originX].y, 3);
              break;
            case 6:
              if (enemyBullets[originX].state == 0 || (enemyBullets[originX].state == 1
                  && enemyBullets[originX].frame % 2 == 0)) {
                graphics.drawImage(image[44], enemyBullets[originX].x,
                    enemyBullets[originX].y,
                    3);
              } else if (enemyBullets[originX].state == 2) {
                graphics.drawImage(image[44], enemyBullets[originX].x,
                    enemyBullets[originX].y,
                    3);
              } else if (enemyBullets[originX].state == 3 || enemyBullets[originX].state == 6) {
                graphics.drawImage(image[45], enemyBullets[originX].x,
                    enemyBullets[originX].y, 3);
              } else if (enemyBullets[originX].state == 4) {
                graphics.drawImage(image2[3], enemyBullets[originX].x,
                    enemyBullets[originX].y,
                    3);
              } else if (enemyBullets[originX].state == 5) {
                graphics.drawImage(image2[4], enemyBullets[originX].x,
                    enemyBullets[originX].y,
                    3);
              } else if (enemyBullets[originX].state == 7) {
                graphics.drawImage(image[45], enemyBullets[originX].x,
                    enemyBullets[originX].y, 3);
              }
              break;
            case 8:
              // Frames 0-3 use image 58, 4-7 use 59, 8-11 use 60 and 12-15 use 58 again. At frame
              // 16 the slot is freed.
              if (enemyBullets[originX].frame <= 15) {
                graphics.drawImage(image[58 + enemyBullets[originX].frame / 4 % 3],
                    enemyBullets[originX].x, enemyBullets[originX].y, 3);
                enemyBullets[originX].frame++;
              } else {
                enemyBullets[originX].active = false;
              }
              break;
          }
        }
      }
    }

    private void drawEffects(Graphics graphics) {
      for (originX = 0; originX < 5; originX++) {
        if (items[originX].active) {
          // variant is 1-based: variant 1 draws image 28.
          graphics.drawImage(
              image[28 + items[originX].powerUp - 1], items[originX].x,
              items[originX].y, 3);
        }
      }
    }

    private void drawScoreDigits(Graphics graphics) {
      // Right-aligned from x=116, 7 px per digit, with no leading zeros. For score 305: 5 at x=116
      // (srcX 28), 0 at 109 (srcX 63), 3 at 102 (srcX 14). Only the low 7 digits fit, and the
      // score is assumed non-negative.
      lastKey = player.score;
      int i = 116;
      for (originX = 0; originX < 7; originX++) {
        if (lastKey == 0) {
          // A zero score still shows one "0" digit.
          if (originX == 0) {
            drawClippedImage(graphics, i - 7 * originX, 3, image[35], 63, 0, 7, 6);
          }
          break;
        }
        if (lastKey % 10 != 0) {
          drawClippedImage(graphics, i - 7 * originX, 3, image[35],
              lastKey % 10 * 7 - 7, 0, 7, 6);
        } else {
          drawClippedImage(graphics, i - 7 * originX, 3, image[35], 63, 0, 7, 6);
        }
        lastKey /= 10;
      }
    }

    private void drawComboBox(Graphics graphics) {
      if (num6 != 0) {
        graphics.setColor(0xFFFFFF);
        // The frame surrounds slot number coins, at the same positions drawAmmoIcons uses. Slot 0
        // is at x=115.
        graphics.drawRect(128 - 13 * (scrollX + 1), 116, 12, 11);
      }
    }

    private void drawAmmoIcons(Graphics graphics) {
      // power is reused as the loop variable, so its previous value is lost. Slot 0 is rightmost
      // (x=115) and slot 4 at x=63. Value 0 means empty, and value v uses image 27+v.
      for (power = 0; power < 5; power++) {
        if (frameTable[power] != 0) {
          graphics
              .drawImage(image[30 + frameTable[power] - 3], 128 - 13 * (power + 1), 117,
                  0);
        }
      }
    }

    private void drawChargeBar(Graphics graphics) {
      if ((shaking || warned) && !started) {
        drawChargeGauge(graphics);
      }
    }

    private void drawChargeGauge(Graphics graphics) {
      switch (mode) {
        case 1:
          // Multiply before divide keeps integer precision. For example, power 100 gives 100*2/7 =
          // 28 px.
          key1 = shaking ? enemies[shakeX].hp / 3
              : enemies[shakeX].hp * 2 / 7;
          break;
        case 2:
          key1 = shaking ? enemies[shakeX].hp / 5 : enemies[shakeX].hp / 6;
          break;
        case 3:
          key1 = shaking
              ? enemies[shakeX].hp * 12 / 37
              : (enemies[shakeX].hp + (enemies[shakeX + 1].boss
                  ? enemies[shakeX + 1].hp : 0)
                  + (enemies[shakeX + 2].boss
                  ? enemies[shakeX + 2].hp : 0)) * 6 / 50;
          break;
        default:
          key1 = 0;
      }

      // settings[2] is the setting stored by handleSettingsKey. When it is set, the gauge shows two
      // thirds, so 60 becomes 40.
      if (settings[2] != 0) {
        key1 = key1 * 2 / 3;
      }

      // Cycles 0-7, so a low gauge flashes on 3 of every 8 paints.
      timer3 = (timer3 + 1) % 8;

      if (key1 <= 20 && timer3 >= 5) {
        graphics.setColor(0xFF6E70);
      } else {
        graphics.setColor(0x535970);
      }

      // The track is 90 px wide. The fill starts at x=23-m_timer (8 with m_timer 15) and the
      // dark remainder follows it.
      graphics.fillRect(23 + key1 - m_timer, 14, 90 - key1, 2);

      graphics.setColor(0xFFF000);
      graphics.fillRect(23 - m_timer, 14, key1, 2);

      graphics.setColor(0xFFFFFF);
      graphics.drawRoundRect(22 - m_timer, 13, 89, 3, 3, 3);
    }

    private void drawLifeMeter(Graphics graphics) {
      // The clamp writes back to player.power, so painting also enforces the 0-19 range. At 2 px
      // per point, full power fills the 38 px inside the 39 px frame.
      if (player.hp > 19) {
        player.hp = 19;
      }
      if (player.hp < 0) {
        player.hp = 0;
      }

      num89 = (num89 + 1) % 8;

      // Flashes only at power 4 or less while the player is active.
      if (player.hp <= 4 && num89 >= 5 && player.active) {
        graphics.setColor(0xFF6034);
        graphics.fillRect(23 + player.hp * 2 - m_timer, 5, 38 - player.hp * 2, 2);
      } else {
        graphics.setColor(0x804834);
        graphics.fillRect(23 + player.hp * 2 - m_timer, 5, 38 - player.hp * 2, 2);
      }

      graphics.setColor(0x06FF00);
      graphics.fillRect(23 - m_timer, 5, player.hp * 2, 2);

      graphics.setColor(0xFFFFFF);
      graphics.drawRoundRect(22 - m_timer, 4, 39, 3, 3, 3);
    }

    private void drawEnergyBlocks(Graphics graphics) {
      if (!charging) {
        for (int i = 0; i < 12; i++) {
          // Twelve 3 px cells. The first frameTick cells use the filled half of image 33 (srcX
          // 0) and the rest use the empty half (srcX 3).
          if (i < frameTick) {
            drawClippedImage(graphics, 20 + i * 3 - m_timer, 120, image[33], 0, 0, 3, 5);
          } else {
            drawClippedImage(graphics, 20 + i * 3 - m_timer, 120, image[33], 3, 0, 3, 5);
          }
        }
      } else {
        // bonusX doubles as the bonus blink counter: full cells on 4 of every 5 paints.
        // prepareStage resets it.
        bonusX = (bonusX + 1) % 5;
        if (bonusX < 4) {
          for (int i = 0; i < 12; i++) {
            drawClippedImage(graphics, 20 + i * 3 - m_timer, 120, image[34], 0, 0, 3, 5);
          }
        } else {
          for (int i = 0; i < 12; i++) {
            drawClippedImage(graphics, 20 + i * 3 - m_timer, 120, image[33], 3, 0, 3, 5);
          }
        }
      }
    }

    // Draws centered text with a one-pixel outline in shadowColor.
    private void drawShadowedText(Graphics graphics, String text, int mainColor,
        int shadowColor) {
      graphics.setFont(mediumFont);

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

    // The score reached, below the failed label
    private void drawFailureDetail(Graphics graphics) {
      drawShadowedText(graphics, "\u5f97\u5206 " + player.score, 64, 84, 0x793311, 0xFF2000, 17, smallFont);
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
      player = new GameObject();
      // Each pool has one more element than the loops in prepareStage, drawEnemies and drawEffects
      // visit.
      bullets = new GameObject[26];
      enemies = new GameObject[25];
      enemyBullets = new GameObject[41];
      items = new GameObject[6];
      effects = new GameObject[16];
      frameTable = new int[5];
      bufferX = new int[26];
      bufferY = new int[41];
      player.halfWidth = 1;
      player.halfHeight = 1;
      player.damage = 2;
      player.dying = false;
      for (num7 = 0; num7 < 26; num7++) {
        bullets[num7] = new GameObject();
      }
      for (num7 = 0; num7 < 25; num7++) {
        enemies[num7] = new GameObject();
      }
      for (num7 = 0; num7 < 41; num7++) {
        enemyBullets[num7] = new GameObject();
      }
      for (num7 = 0; num7 < 6; num7++) {
        items[num7] = new GameObject();
      }
      for (num7 = 0; num7 < 16; num7++) {
        effects[num7] = new GameObject();
      }
      for (num7 = 0; num7 < 5; num7++) {
        frameTable[num7] = 0;
      }
      mode = 0;
    }

    private void resetPlayer() {
      player.active = true;
      player.type = 6;
      // 19 is the ceiling drawLifeMeter clamps to.
      player.hp = 19;
      player.dying = false;
      player.score = 0;
      player.armed = false;
      // Starting items 3, 4 and 5 map to images 30-32 in drawAmmoIcons.
      frameTable[0] = 3;
      frameTable[1] = 4;
      frameTable[2] = 5;
      for (num7 = 3; num7 < 5; num7++) {
        frameTable[num7] = 0;
      }
      // prepareStage increments mode before loading, so the first stage after a reset is mode 1.
      mode = 0;
      scrollX = 0;
      num6 = 3;
      saved = false;
    }

    private void prepareStage() {
      counter2 = 0;
      mode++;
      System.gc();
      delay(20);
      loadStageData();
      timer = 0;
      player.x = 64;
      player.y = 110;
      energy = 0;
      scrollY = 0;
      // References are dropped and collected before loading, so old and new stage images are never
      // held together.
      for (int i = 1; i < 10; i++) {
        if (image2[i] != null) {
          image2[i] = null;
        }
      }
      for (int i = 49; i < 49 + levelData[2]; i++) {
        if (image[i] != null) {
          image[i] = null;
        }
      }
      System.gc();
      delay(50);
      if (mode == 1) {
        // Mode 1 loads 12 images from offset 0, mode 2 loads 9 from offset 16 (12+4), and any
        // later mode loads 17 from the other file. All go into image starting at 49.
        loadImages("Stages45.dat", image, 49, levelData[0], 0);
      } else if (mode == 2) {
        loadImages("Stages45.dat", image, 49, levelData[1], levelData[0] + 4);
      } else {
        loadImages("Stage6.dat", image, 49, levelData[2], 0);
      }
      System.gc();
      delay(20);
      for (num7 = 0; num7 < 25; num7++) {
        bullets[num7].active = false;
      }
      for (num7 = 0; num7 < 24; num7++) {
        enemies[num7].active = false;
      }
      for (num7 = 0; num7 < 40; num7++) {
        enemyBullets[num7].active = false;
      }
      for (num7 = 0; num7 < 5; num7++) {
        items[num7].active = false;
      }
      for (num7 = 0; num7 < 15; num7++) {
        effects[num7].active = false;
      }
      room_flag = false;
      spawned = false;
      LIFE_BAR = false;
      shaking = false;
      warned = false;
      blink = false;
      shielded = false;
      locked = false;
      cleared = false;
      started = false;
      loaded = false;
      moving = false;
      charging = false;
      bonusX = 0;
      PAINT_FLAG = false;
      frameTick = 0;
      boom = false;
      isRunning = false;
      dragon = false;
      select = 0;
      pause_flag = false;
      isReady = false;
      screenY = 0;
      drawX = 0;
      frameCount = 16;
      timer2 = 0;
      player.hidden = false;
    }

    protected final void keyPressed(int keyCode) {
      // While paused, every key goes to the host canvas and nothing below runs.
      if (isPause) {
        midlet.overlay.playSound(keyCode);
        return;
      }
      switch (selectedItem) {
        case 1:
          repaint();
          return;
        case 2:
          // Overlay priority when several flags are set: effectsOn, then flashing, then
          // isReady, then the remaining case.
          if (flashing || isActive || effectsOn || isReady) {
            if (effectsOn) {
              handleSettingsKey(keyCode);
            } else if (flashing) {
              handleModeKey(keyCode);
            } else if (isReady) {
              handleSelectKey(keyCode);
            } else {
              handleSoundKey(keyCode);
            }
          } else if (!help_flag && (keyCode == -5 || keyCode == 53 || keyCode == -7)) {
            beginReset();
            help_flag = true;
            stage = 1;
          } else if (help_flag) {
            handleCursorKey(keyCode);
          } else if (keyCode == -6) {
            help_flag = true;
          }
          return;
        case 3:
          if (pause_flag) {
            if (flashing || isActive || effectsOn || isReady) {
              if (effectsOn) {
                handleSettingsKey(keyCode);
              } else if (flashing) {
                handleModeKey(keyCode);
              } else if (isReady) {
                handleSelectKey(keyCode);
              } else {
                handleSoundKey(keyCode);
              }
            } else {
              handleMenuKey(keyCode);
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
            midlet.overlay.volume = 1;
            midlet.overlay.audioMode = 1;
            isPause = true;
            repaint();
          }
          frameCount = keyCode;
          // All direction and action flags are cleared first, so only the latest key is ever held.
          pickup_all = bg1 = hit = flag6 = flag5 = flag4 =
              shoot1 = false;
          PAINT_FLAG = true;
          switch (keyCode) {
            case -1:
            case 50:
              flag4 = true;
              return;

            case -2:
            case 56:
              shoot1 = true;
              return;

            case -3:
            case 52:
              bg1 = true;
              return;

            case -4:
            case 54:
              hit = true;
              return;

            case -5:
            case 53:
              flag6 = true;
              return;

            case 49:
              pickup_all = true;
              return;

            case 51:
              flag5 = true;
              return;

            case -6:
              stopSound();
              pause_flag = true;
              stage = 0;
              return;
          }
          break;
        case 4:
          frameCount = keyCode;
          if (pause_flag) {
            if (flashing || isActive || effectsOn || isReady) {
              if (effectsOn) {
                handleSettingsKey(keyCode);
              } else if (flashing) {
                handleModeKey(keyCode);
              } else if (isReady) {
                handleSelectKey(keyCode);
              } else {
                handleSoundKey(keyCode);
              }
            } else {
              handleMenuKey(keyCode);
            }
            return;
          }
          // The left soft key opens the in-level menu here only once scrollY is non-zero.
          if (keyCode == -6 &&
              scrollY != 0) {
            stopSound();
            pause_flag = true;
            stage = 0;
          }
          flag1 = true;
          return;
        case 6:
          handleListKey(keyCode);
          break;
        case 7:
          if (keyCode == -7 || keyCode == -5 || keyCode == 53) {
            selectedItem = tick1;
          }
          break;
        case 8:
          if (keyCode == -7 || keyCode == -5 || keyCode == 53) {
            selectedItem = tick1;
          }
          break;
      }
    }

    private void updateSoftKeys() {
      switch (selectedItem) {
        case 1:
          setResourcePaths(null, null);
          return;
        case 2:
          if (help_flag) {
            setResourcePaths("\u9009\u62e9", "\u8fd4\u56de");
          } else {
            setResourcePaths("\u83dc\u5355", "\u6267\u884c");
          }
          return;
        case 3:
          // Soft-key labels follow the same state order keyPressed checks, so pause_flag must be
          // tested first.
          if (pause_flag) {
            setResourcePaths("\u9009\u62e9", "\u8fd4\u56de");
          } else if (started) {
            setResourcePaths("\u83dc\u5355", null);
          } else {
            setResourcePaths(null, null);
          }
          return;
        case 4:
          if (pause_flag) {
            setResourcePaths("\u9009\u62e9", "\u8fd4\u56de");
          } else if (settingIndex > 10) {
            if (saved) {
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
          // Up/down toggles the choice between 0 and 1. Confirm stores it in settings[2] and resumes
          // play, while the right soft key closes without storing.
          if (effectCount == 0) {
            effectCount = 1;
          } else {
            effectCount = 0;
          }
          break;
        case -5:
        case -6:
        case 53:
          settings[2] = (byte) effectCount;
          saveProgress(0);
          boom = true;
          selectedItem = 3;
          pause_flag = false;
          effectsOn = false;
          ban_flag = true;
          break;
        case -7:
          effectsOn = false;
          break;
      }
    }

    private void handleListKey(int keyCode) {
      switch (keyCode) {
        case -2:
        case 56:
          shuzu++;
          // shuzu stays within 0-8.
          if (shuzu > 8) {
            shuzu = 8;
          }
          break;

        case -1:
        case 50:
          shuzu--;
          if (shuzu < 0) {
            shuzu = 0;
          }
          break;

        case -7:
        case 53:
          shuzu = 0;
          selectedItem = tick1;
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
          help_flag = false;
          return;
        case -2:
        case 56:
          // difficulty wraps within 1-7: down from 7 goes to 1, up from 1 goes to 7.
          stage++;
          if (stage == 8) {
            stage = 1;
          }
          break;
        case -1:
        case 50:
          stage--;
          if (stage == 0) {
            stage = 7;
          }
          break;
      }
    }

    // Moves through the eight in-game menu entries, wrapping at both ends.
    private void handleMenuKey(int keyCode) {
        // Up is the arrow (-1) or key 2 (50), down is -2 or 8 (56). Key 5, the left soft key (-6)
        // or the centre key (-5) confirms, and the right soft key (-7) closes.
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
                stage++;
                if (stage == 8) {
                    stage = 0;
                    return;
                }
            }
        } else {
            stage--;
            if (stage == -1) {
                stage = 7;
                return;
            }
        }
    }

    private void selectMenuItem() {
        if (stage == 0) {
            pause_flag = false;
            frameCount = 100;
            return;
        }
        if (stage == 1) {
            beginReset();
            return;
        }
        if (stage == 2) {
            spriteFrame = 0;
            flashing = true;
            return;
        }
        if (stage == 3) {
            tick1 = selectedItem;
            selectedItem = 6;
            return;
        }
        if (stage == 4) {
            tick1 = selectedItem;
            selectedItem = 8;
            return;
        }
        if (stage == 5) {
            isActive = true;
            return;
        }
        if (stage == 6) {
            releaseMenuImage((short) 3, false);
            releaseMenuImage((short) 4, true);
            tick1 = selectedItem;
            selectedItem = 7;
            return;
        }
        if (stage == 7) {
            // Exits the application only in state 2 before isEnd is set. Otherwise
            // returnToMainMenu sets both, so choosing this entry again does not exit.
            if (selectedItem == 2 && !isEnd) {
                stopSound();
                midlet.destroyApp(false);
                midlet.notifyDestroyed();
                return;
            }
            returnToMainMenu();
        }
    }

    private void beginReset() {
        effectCount = 0;
        effectsOn = true;
        select = 0;
    }

    // Toggles between the two modes and stores the choice on confirm.
    private void handleModeKey(int keyCode) {
        // With only two modes, either up or down flips the choice.
        if (keyCode != -1 && keyCode != -2 && keyCode != 50 && keyCode != 56) {
            if (keyCode != 53 && keyCode != -6 && keyCode != -5) {
                if (keyCode == -7) {
                    flashing = false;
                }
                return;
            }
            settings[2] = (byte) spriteFrame;
            saveProgress(0);
            flashing = false;
            isReady = true;
            subStage = 0;
            return;
        }
        if (spriteFrame == 0) {
            spriteFrame = 1;
            return;
        }
        spriteFrame = 0;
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
                    // Entry 0 only closes the list; any higher entry starts play by switching to
                    // state 3 and closing the in-game menu.
                    if (subStage > 0) {
                        selectedItem = 3;
                        enter_select = true;
                        pause_flag = false;
                    }
                    isReady = false;
                    return;
                }
                if (keyCode == -7) {
                    isReady = false;
                }
            } else {
                subStage++;
                // Wraps after lastIndex, so entries run 0..lastIndex inclusive; with lastIndex 3
                // the order is 0, 1, 2, 3, 0. The bound comes from settings[0] or settings[3],
                // chosen by the mode in settings[2].
                if (subStage == lastIndex + 1) {
                    subStage = 0;
                    return;
                }
            }
        } else {
            subStage--;
            if (subStage == -1) {
                subStage = lastIndex;
                return;
            }
        }
    }

    private void handleSoundKey(int keyCode) {
        if (keyCode != 53 && keyCode != -6 && keyCode != -5) {
            if (keyCode == -7) {
                isActive = false;
                // Settings are written only when this menu closes, not on each toggle.
                saveProgress(0);
            }
            return;
        }
        // Flips between 0 and 1, which only holds while the stored value is 0 or 1.
        settings[1] = (byte) (1 - settings[1]);
        // In state 2 the change is heard at once; elsewhere only currentSound changes, with -1
        // while sound is off and x1 restored when it is turned back on.
        if (selectedItem == 2) {
            if (settings[1] == 1) {
                playSound(0);
                return;
            }
            stopSound();
            return;
        }
        if (settings[1] == 1) {
            currentSound = x1;
            return;
        }
        currentSound = -1;
    }

    public final void returnToMainMenu() {
        isEnd = true;
        selectedItem = 2;
    }

    @Override
    protected final void keyRepeated(int keyCode) {
    }

    @Override
    protected final void keyReleased(int keyCode) {
        switch (keyCode) {
            case -5:
            case 53:
                // Counted before frameTick is reset to 0 below.
                if (frameTick == 12) {
                    counter2++;
                }
                flag6 = false;
                flag = false;
                PAINT_FLAG = true;
                frameTick = 0;
                break;
            case -4:
            case 54:
                hit = false;
                break;
            case -3:
            case 52:
                bg1 = false;
                break;
            case -2:
            case 56:
                shoot1 = false;
                break;
            case -1:
            case 50:
                flag4 = false;
                break;
            case 49:
                pickup_all = false;
                break;
            case 51:
                flag5 = false;
                break;
        }
        if (selectedItem == 4 && keyCode == -6 && !pause_flag) {
            delay(50);
        }
        // Every release sets this, overriding the 100 set when entry 0 is chosen.
        frameCount = 16;
    }

    private void paintSlogan(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, 128, 128);

        // The image shows only while ppp is 110..297. At 298 it jumps to 300 and the
        // frame ends after the white fill, without text or bar.
        if (ppp >= 110 && ppp <= 298) {
            if (ppp == 298) {
                ppp += 2;
                return;
            }
            g.translate(0, 0);
            g.setClip(0, 0, 128, 128);
            g.drawImage(tubiao[0], 6, 24, 20);
        }

        g.setColor(0xff0000);
        g.setFont(smallFont);
        g.drawString("\u79fb\u52a8\u4e92\u8fde   \u65e0\u9650\u53ef\u80fd", 64, 98, Graphics.HCENTER | Graphics.TOP);

        // White bar that uncovers the slogan as ppp grows
        g.setColor(0xffffff);
        // Covers x from ppp to the right edge; at 64 the left half of the slogan shows,
        // and from 128 up the width is zero or negative, so nothing is covered.
        g.fillRect(ppp, 98, 128 - ppp, 15);
    }
}
