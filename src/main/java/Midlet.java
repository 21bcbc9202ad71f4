/*
 * Builds the purchase overlay, then the canvas, which receives this MIDlet. On start it shows the
 * canvas and starts its game. Pause and destroy both only pause the game.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Creates the game canvas, shows it and runs its thread. The purchase screen of the billing
 * service is reached by the canvas through overlay.
 */
public final class Midlet extends MIDlet {

    public PurchaseScreen overlay = null;

    GameCanvas gameCanvas = null;

    public Midlet() {
        this.overlay = new PurchaseScreen(this);
        this.gameCanvas = new GameCanvas(this);
    }

    protected void startApp() {
        Display.getDisplay(this).setCurrent(this.gameCanvas);
        this.gameCanvas.startGame();
    }

    protected void pauseApp() {
        this.gameCanvas.pauseGame();
    }

    protected void destroyApp(boolean unconditional) {
        this.gameCanvas.pauseGame();
    }
}
