/*
 * Stand-in for the Nokia UI API's Sound, which no registry serves. There is no speaker to drive:
 * it keeps the playing / stopped state a phone's sound has, playing for a time that grows with
 * the tune's length and the loop count.
 */
package com.nokia.mid.sound;

public class Sound {

    private final int length;

    private long endTime;

    /**
     * The type is ignored and the data is only measured, while Nokia's Sound decodes it and plays
     * it.
     */
    public Sound(byte[] data, int type) {
        this.length = data.length;
    }

    public void play(int loops) {
        // a tune byte lasts about 20 ms; 0 loops means forever
        this.endTime = loops == 0 ? Long.MAX_VALUE
                : System.currentTimeMillis() + 20L * this.length * loops;
    }

    public void stop() {
        this.endTime = 0;
    }

    public int getState() {
        // 0 is SOUND_PLAYING, 1 SOUND_STOPPED
        return System.currentTimeMillis() < this.endTime ? 0 : 1;
    }
}
