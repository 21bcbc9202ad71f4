/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves: wraps a MIDP Graphics
 * in a DirectGraphics that draws flipped and rotated images through Graphics.drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils {

    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
                        transform(manipulation), x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
            }
        };
    }

    // Nokia rotates counter-clockwise, MIDP's Sprite transforms clockwise
    static int transform(int manipulation) {
        switch (manipulation) {
            case 0x2000:
                return Sprite.TRANS_MIRROR;
            case 90:
                return Sprite.TRANS_ROT270;
            case 180:
                return Sprite.TRANS_ROT180;
            case 270:
                return Sprite.TRANS_ROT90;
            // Any other value, such as FLIP_VERTICAL or a flip combined with a rotation, draws
            // unchanged here, while Nokia's DirectGraphics applies it.
            default:
                return Sprite.TRANS_NONE;
        }
    }
}
