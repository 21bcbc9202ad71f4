/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only the member the
 * game calls. DirectUtils hands out the working implementation.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    // manipulation: 0, FLIP_HORIZONTAL (0x2000) or a counter-clockwise rotation of 90, 180 or 270
    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
