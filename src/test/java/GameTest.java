import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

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
        if (MIDletBridge.getMicroEmulator() == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Midlet"});
        } else {
            midlet.gameCanvas.pauseGame();
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        midlet = (Midlet) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.gameCanvas;
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(String what, Condition condition) {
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

    // A short press, as a finger gives it: one game tick between press and release
    static void press(int keyCode) {
        canvas.keyPressed(keyCode);
        pause(100);
        canvas.keyReleased(keyCode);
        pause(100);
    }

    static void toTitle() {
        waitFor("the title screen", () -> canvas.selectedItem == 2 && canvas.name != null);
    }

    static void putInt(String store, int value) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeInt(value);
        RecordStore rs = RecordStore.openRecordStore(store, true);
        if (rs.getNumRecords() == 0) {
            rs.addRecord(bytes.toByteArray(), 0, 4);
        } else {
            rs.setRecord(1, bytes.toByteArray(), 0, 4);
        }
        rs.closeRecordStore();
    }
}
