import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {
    public static int screenDensity = 0;
    public boolean debugMode = false;
    public boolean gameOver = false;
    public int frameCounter = 0;
    public final int[] colorBase = {0x77, 0x85, 0xaf};
    public String menuContainer = null;
    public String sharedA = null;
    public boolean isMuted = false;
    public boolean missionCompleted = false;
    public boolean keyProcessed = false;
    public int state = 0;
    public int previousState = 0;
    public int inputDelay;
    public boolean keyAction = false;
    public boolean keyUp = false;
    public boolean keyB = false;
    public boolean keyA = false;
    public boolean keySharp = false;
    public boolean keyStar = false;
    public boolean keyDown = false;
    public int counter = 0;
    public boolean fireHeld = false;
    public int resetTick = 0;
    public int menuIndex = 1;
    public int selectIndex = 1;
    public boolean menuOpen;
    public boolean selectOpen = false;
    public boolean soundMenuOpen = false;
    public int gamePhase = 0;
    public int resetStep;
    public boolean resetPending = false;
    public int modeIndex;
    public boolean modeMenuOpen = false;
    // [0] and [3]: highest selectable entry per mode, [1]: sound on/off, [2]: selected mode
    public byte[] settings = new byte[4];
    protected Image[] images = new Image[5];
    public int currentTrack = 0;
    public int savedTrack = 0;
    protected final Font defaultFont = Font.getFont(0, 0, 8);
    private Midlet midlet = null;
    private int sloganReveal = 0;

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
                    menuOpen = false;
                }
            } else {
                menuIndex++;
                if (menuIndex == 8) {
                    menuIndex = 0;
                    return;
                }
            }
        } else {
            menuIndex--;
            if (menuIndex == -1) {
                menuIndex = 7;
                return;
            }
        }
    }

    private void selectMenuItem() {
        if (menuIndex == 0) {
            menuOpen = false;
            inputDelay = 100;
            return;
        }
        if (menuIndex == 1) {
            beginReset();
            return;
        }
        if (menuIndex == 2) {
            modeIndex = 0;
            modeMenuOpen = true;
            return;
        }
        if (menuIndex == 3) {
            previousState = state;
            state = 6;
            return;
        }
        if (menuIndex == 4) {
            previousState = state;
            state = 8;
            return;
        }
        if (menuIndex == 5) {
            soundMenuOpen = true;
            return;
        }
        if (menuIndex == 6) {
            applySetting((short) 3, false);
            applySetting((short) 4, true);
            previousState = state;
            state = 7;
            return;
        }
        if (menuIndex == 7) {
            // Exits the application only in state 2 before missionCompleted is set. Otherwise
            // returnToMainMenu sets both, so choosing this entry again does not exit.
            if (state == 2 && !missionCompleted) {
                stopSound();
                midlet.destroyApp(false);
                midlet.notifyDestroyed();
                return;
            }
            returnToMainMenu();
        }
    }

    private void beginReset() {
        resetStep = 0;
        resetPending = true;
        resetTick = 0;
    }

    // Toggles between the two modes and stores the choice on confirm.
    private void handleModeKey(int keyCode) {
        // With only two modes, either up or down flips the choice.
        if (keyCode != -1 && keyCode != -2 && keyCode != 50 && keyCode != 56) {
            if (keyCode != 53 && keyCode != -6 && keyCode != -5) {
                if (keyCode == -7) {
                    modeMenuOpen = false;
                }
                return;
            }
            settings[2] = (byte) modeIndex;
            saveSettings(0);
            modeMenuOpen = false;
            selectOpen = true;
            selectIndex = 0;
            return;
        }
        if (modeIndex == 0) {
            modeIndex = 1;
            return;
        }
        modeIndex = 0;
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
                    if (selectIndex > 0) {
                        state = 3;
                        isMuted = true;
                        menuOpen = false;
                    }
                    selectOpen = false;
                    return;
                }
                if (keyCode == -7) {
                    selectOpen = false;
                }
            } else {
                selectIndex++;
                // Wraps after lastIndex, so entries run 0..lastIndex inclusive; with lastIndex 3
                // the order is 0, 1, 2, 3, 0. The bound comes from settings[0] or settings[3],
                // chosen by the mode in settings[2].
                if (selectIndex == lastIndex + 1) {
                    selectIndex = 0;
                    return;
                }
            }
        } else {
            selectIndex--;
            if (selectIndex == -1) {
                selectIndex = lastIndex;
                return;
            }
        }
    }

    private void handleSoundKey(int keyCode) {
        if (keyCode != 53 && keyCode != -6 && keyCode != -5) {
            if (keyCode == -7) {
                soundMenuOpen = false;
                // Settings are written only when this menu closes, not on each toggle.
                saveSettings(0);
            }
            return;
        }
        // Flips between 0 and 1, which only holds while the stored value is 0 or 1.
        settings[1] = (byte) (1 - settings[1]);
        // In state 2 the change is heard at once; elsewhere only currentTrack changes, with -1
        // while sound is off and savedTrack restored when it is turned back on.
        if (state == 2) {
            if (settings[1] == 1) {
                playSound(0);
                return;
            }
            stopSound();
            return;
        }
        if (settings[1] == 1) {
            currentTrack = savedTrack;
            return;
        }
        currentTrack = -1;
    }

    public final void returnToMainMenu() {
        missionCompleted = true;
        state = 2;
    }

    @Override
    protected final void keyRepeated(int keyCode) {
    }

    @Override
    protected final void keyReleased(int keyCode) {
        switch (keyCode) {
            case -5:
            case 53:
                // Counted before gamePhase is reset to 0 below.
                if (gamePhase == 12) {
                    frameCounter++;
                }
                keySharp = false;
                fireHeld = false;
                keyProcessed = true;
                gamePhase = 0;
                break;
            case -4:
            case 54:
                keyStar = false;
                break;
            case -3:
            case 52:
                keyA = false;
                break;
            case -2:
            case 56:
                keyDown = false;
                break;
            case -1:
            case 50:
                keyUp = false;
                break;
            case 49:
                keyAction = false;
                break;
            case 51:
                keyB = false;
                break;
        }
        if (state == 4 && keyCode == -6 && !menuOpen) {
            delay(50);
        }
        // Every release sets this, overriding the 100 set when entry 0 is chosen.
        inputDelay = 16;
    }

    private void paintSlogan(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, 128, 128);

        // The image shows only while sloganReveal is 110..297. At 298 it jumps to 300 and the
        // frame ends after the white fill, without text or bar.
        if (sloganReveal >= 110 && sloganReveal <= 298) {
            if (sloganReveal == 298) {
                sloganReveal += 2;
                return;
            }
            g.translate(0, 0);
            g.setClip(0, 0, 128, 128);
            g.drawImage(images[0], 6, 24, 20);
        }

        g.setColor(0xff0000);
        g.setFont(defaultFont);
        g.drawString("\u79fb\u52a8\u4e92\u8fde   \u65e0\u9650\u53ef\u80fd", 64, 98, Graphics.HCENTER | Graphics.TOP);

        // White bar that uncovers the slogan as sloganReveal grows
        g.setColor(0xffffff);
        // Covers x from sloganReveal to the right edge; at 64 the left half of the slogan shows,
        // and from 128 up the width is zero or negative, so nothing is covered.
        g.fillRect(sloganReveal, 98, 128 - sloganReveal, 15);
    }
}
