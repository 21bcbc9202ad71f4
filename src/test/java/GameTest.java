/*
 * Shared harness for the test classes. It starts or restarts the MIDlet in MicroEmulator and keeps
 * the current MIDlet and its canvas in static fields that every test reads. Keys go in through the
 * canvas's own handlers, while the game thread runs, so the helpers poll with a 20-second limit
 * rather than expect a change at once. Tests first call start, then toTitle, then usually newGame.
 * Record-store helpers write and read 4-byte ints, and reflection reaches private canvas members.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

// Runs the game in MicroEmulator's headless runner, with the emulator's memory record store, and
// drives its canvas the way the phone does: keys in, the game's own thread runs the rest.
// Each test class runs in a JVM of its own (see pom.xml), since the purchase flag is static.
abstract class GameTest {

    static Midlet midlet;

    static GameCanvas canvas;

    // Starts the MIDlet: the first call launches the emulator, later calls are the next start
    static void start() {
        // With no emulator yet, this is the first start in this JVM. Headless loads Midlet through
        // the system class loader, with record stores kept in memory.
        if (MIDletBridge.getMicroEmulator() == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Midlet"});
        } else {
            // The running game is paused before initMIDlet builds a fresh MIDlet. The in-memory
            // stores outlive this restart, which is how tests see saved settings at the next
            // start.
            midlet.gameCanvas.pauseGame();
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        // Both fields are read again, so references taken before a restart go stale.
        midlet = (Midlet) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.gameCanvas;
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(String what, Condition condition) {
        // A condition that holds at once returns without sleeping. Otherwise it is polled every 10
        // ms until the deadline.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            pause(10);
        }
    }

    static void pause(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    // A short press, as a finger gives it: a game tick or two between press and release
    static void press(int keyCode) {
        canvas.keyPressed(keyCode);
        pause(200);
        canvas.keyReleased(keyCode);
        pause(100);
    }

    static void toTitle() {
        // The title counts as ready only once a left soft label is set, not merely when state 2 is
        // entered.
        waitFor("the title screen", () -> canvas.gameState == 2 && canvas.leftSoftLabel != null);
    }

    static void putInt(String store, int value) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeInt(value);
        RecordStore rs = RecordStore.openRecordStore(store, true);
        // For an empty store, addRecord makes the value record 1. Otherwise record 1 is
        // overwritten, so the int always sits in record 1.
        if (rs.getNumRecords() == 0) {
            rs.addRecord(bytes.toByteArray(), 0, 4);
        } else {
            rs.setRecord(1, bytes.toByteArray(), 0, 4);
        }
        rs.closeRecordStore();
    }

    static int readInt(String store, int id, int offset) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, true);
        byte[] b = rs.getRecord(id);
        rs.closeRecordStore();
        // Reads big-endian, as DataOutputStream writes it: bytes 0, 0, 1, 2 read as 258.
        return (b[offset] & 255) << 24 | (b[offset + 1] & 255) << 16 | (b[offset + 2] & 255) << 8 | (b[offset + 3] & 255);
    }

    static int active(GameObject[] pool) {
        int n = 0;
        for (GameObject g : pool) {
            if (g.active) {
                n++;
            }
        }
        return n;
    }

    // The canvas's private members, for the rules the jobs rest on
    static Object call(String name, Object... args) throws Exception {
        for (Method m : GameCanvas.class.getDeclaredMethods()) {
            // Matched on name and argument count only. The int arguments arrive boxed, and invoke
            // unboxes them.
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(canvas, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    static int privateInt(String name) throws Exception {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(canvas);
    }

    // From the title: 执行, the chosen difficulty, and the intro skipped with the right soft key
    static void newGame(boolean hard) {
        // On the title, -5 opens the difficulty menu directly.
        press(-5);
        if (hard) {
            // One step down picks the second difficulty, which sets settings[2] to 1.
            press(-2);
        }
        press(-5);
        waitFor("play", () -> canvas.gameState == 3);
        press(-7);
        // The intro is over once boom is clear and the stage clock has started.
        waitFor("the end of the intro", () -> !canvas.boom && canvas.stageTick > 0);
    }
}
