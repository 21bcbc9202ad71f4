import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the billing service's purchase screen, which cannot be had here. It shows what is
 * offered and answers every purchase unpaid; nothing here unlocks the full game or upgrades.
 * While the game's pause flag is set, the canvas draws this screen and hands it every key.
 */
public final class PurchaseScreen {

    // the offer: 0 the full game, 1 weapon upgrades
    public int volume = 0;

    // 1 while the offer is open
    public int audioMode = 0;

    private boolean answered = false;

    private final Midlet midlet;

    PurchaseScreen(Midlet midlet) {
        this.midlet = midlet;
    }

    public void draw(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, 128, 128);
        g.setColor(0xFFFFFF);
        g.drawString(this.volume == 0 ? "购买完整版游戏" : "购买武器升级", 64, 30, Graphics.TOP | Graphics.HCENTER);
        if (this.answered) {
            g.drawString("未付费", 64, 60, Graphics.TOP | Graphics.HCENTER);
        } else {
            g.drawString("确定", 2, 126, Graphics.BOTTOM | Graphics.LEFT);
        }
        g.drawString("返回", 126, 126, Graphics.BOTTOM | Graphics.RIGHT);
    }

    // the game's keyPressed hands over every key while paused
    public void playSound(int keyCode) {
        GameCanvas canvas = this.midlet.gameCanvas;
        if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
            // the billing service answers: not paid
            this.answered = true;
        } else if (keyCode == -7) {
            this.answered = false;
            this.audioMode = 0;
            if (this.volume == 0) {
                // the results screen would only open the offer again
                this.midlet.destroyApp(false);
                this.midlet.notifyDestroyed();
                return;
            }
            canvas.isPause = false;
        }
        canvas.repaint();
    }
}
