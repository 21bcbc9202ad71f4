import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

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

    public int num4 = 0;

    public int[] frameTable;

    public int frameCount;

    public boolean flag1 = false;

    public int result = 0;

    public int nums = 0;

    public boolean pickup_all = false;

    public boolean flag4 = false;

    public boolean flag5 = false;

    public boolean bg1 = false;

    public boolean flag6 = false;

    public boolean hit = false;

    public boolean shoot1 = false;

    public int num6 = 0;

    public boolean flag = false;

    public int num3;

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
    public int key;
    public int pickup_num;
    public int num7;
    public int[] bufferX;
    public int[] bufferY;
    public int originX;
    public int originY;
    public int speed;
    public int energy = 0;
    public int power;
    public int weapon;
    public int weaponLevel;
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
    public boolean cleared = false;
    public boolean started = false;
    public GameObject player = null;
    public GameObject[] enemies = null;
    public GameObject[] bullets = null;
    public GameObject[] enemyBullets = null;
    public GameObject[] items = null;
    public int enemyCount = 0;
    public int bulletCount;
    public boolean loaded = false;
    public int itemCount = 0;
    public boolean moving = false;
    public int keyCode;
    public int lastKeyCode;
    public int menuIndex;
    public int menuTop;
    public int helpPage;
    public int helpLine;
    public int screenX;
    public int screenY;
    public int drawX;
    public int drawY;
    public int animFrame;
    public int animDelay;
    public int fadeLevel;
    public boolean shaking = false;
    public boolean warned = false;
    public int shakeX;
    public int shakeY;
    public int warnTimer;
    public boolean spawned = false;
    public boolean help_flag = false;
    public int bonus;
    public int bonusX;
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
    public byte[] settings = new byte[4];
    public int settingIndex;
    private boolean keyHeld = false;
    public short prevItem;
    public short itemCode;
    public short itemKind;
    public short itemFrame;
    public short itemTimer;
    public int[][] pos = {{64, -6}, {64, -6}, {64, -6}, {64, -6}, {64, -6}};

    public final short[] item = {-17, 7, 22, -22, 11, 17, -7, -2, 2, -11};
    public int itemIndex;
    protected short[] levelData = {12, 9, 17};
    /**
     * This holds 49 fixed images plus one per levelData[2] entry: 49 + 17 = 66 slots.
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
    protected final Font smallFont = Font.getFont(0, 0, 8);
    protected final Font mediumFont = Font.getFont(0, 0, 0);
    /**
     * This puts a line of small text one pixel above y = 128. With a 10-pixel font, the text
     * starts at y = 117.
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


    private int helpScroll = 0;
    DirectGraphics directGraphics;
    private int lastKey;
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

        // Both saved values are loaded before initialize() runs.
        initialize();

    }


    // Reads the resource into the buffer and records in map3 the offset after each -101 separator byte
    private void loadOffsets(String paramString, byte[] paramArrayOfByte1) {

        int s = 1;

        this.is = getClass().getResourceAsStream(paramString);

        try {
            this.is.read(paramArrayOfByte1);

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
            InputStream localInputStream = getClass().getResourceAsStream(
                    paramString);
            // Skipped entries still have their headers parsed, so every skipped header must also
            // be a valid 5-digit number.
            for (int i = 0; i < paramInt3; i++) {
                localInputStream.read(arrayOfByte);
                int j = Integer
                        .parseInt(new String(arrayOfByte));
                localInputStream.skip(j);
            }

            int i = paramInt2;
            int k = paramInt1;
            while (i > 0) {
                localInputStream.read(arrayOfByte);

                int m;
                // The 5-byte header is read as ASCII decimal text. For example, "01234" gives a
                // 1234-byte image that follows right after the header.
                byte[] arrayOfByte1 = new byte[m = Integer.parseInt(new String(arrayOfByte))];

                localInputStream.read(arrayOfByte1);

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

}
