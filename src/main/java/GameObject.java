// One actor: the player, an enemy, a player or enemy shot, a pickup or a particle. GameCanvas
// keeps them in fixed pools and reuses a slot once active is false.
public final class GameObject {

    // The slot is in use: the actor is alive or in play
    public boolean active;

    // Centre position in pixels
    public int x;

    /**
     * Grows downward: the outro flight up lowers y, and the field's top bound is near 18.
     */
    public int y;

    // Velocity in pixels per tick; enemy shots move speed times this
    public int dx;

    /**
     * A positive dy moves the actor down the screen.
     */
    public int dy;

    // Step size of scripted moves, or the multiplier on dx and dy of an enemy shot
    public int speed;

    // Half the width and height of the hit box
    public int halfWidth;

    /**
     * A hit lands when the centres differ by at most the sum of both half sizes on each axis. A
     * shot of half size 2 by 3 meets an 8 by 8 enemy up to 10 px off in x and 11 in y.
     */
    public int halfHeight;

    // Hit points; the player's run from 0 to 19
    public int hp;

    // Damage dealt on a hit or on contact
    public int damage;

    // Kill reward of an enemy, or the player's score
    public int score;

    // Actor kind 29-59 of an enemy; picks its stats, script and look
    public int kind;

    // Script record of an enemy, power level 0-8 of the player, or shot type of a shot
    public int type;

    // Record byte 4 of an enemy: the items it drops; the item code of a pickup
    public int powerUp;

    // Current script step of an enemy and the tick within it
    public int step;

    /**
     * setPosition zeroes step and stageTick, so a reused slot always starts its script at the top.
     */
    public int stepTick;

    // Per-kind phase of an enemy, or the image step of an enemy shot
    public int state;

    // Fire-pattern counter, 0 when idle
    public int effectStep;

    // effectStep counts up while set, down otherwise
    public boolean forward;

    // Picks the alternate fire pattern
    public boolean alternate;

    // Free-running animation counter; the age of an enemy shot
    public int frame;

    // Death animation, bounce or burst counter, fresh at each spawn
    public int counter;

    // The death or break-up animation is running
    public boolean dying;

    // Heading 0-11 of an enemy shot, facing 0-7 of an enemy, or the volley place of a player shot
    public int direction;

    // Heading an enemy shot turns from; kind 49's next trail anchor
    public int lastHeading;

    // Boss or boss part: loops its script, and a fallen boss sweeps the others
    public boolean boss;

    // Kinds 47 and 48 are joined to the partner at partnerIndex
    public boolean linked;

    public int partnerIndex;

    // Hit overlay: shown for six paints at the offset of the hit from the centre
    public boolean showHit;

    /**
     * setPosition sets this to 0, so each new actor starts with no overlay.
     */
    public int hitFrame;

    /**
     * The hit's x minus the target's x. A shot 10 px right of the centre gives 10.
     */
    public int hitOffsetX;

    public int hitOffsetY;

    // The player's pickup glow
    public boolean powered;

    // Cleared on each new stage; the player's weapon effects are drawn only while it is clear
    public boolean hidden;

    // Cleared on a new game
    public boolean armed;

    // Cleared when kind 42 spawns
    public boolean canFire;

    // Puts the actor into play at (x, y) with its death, hit overlay, script and counters fresh;
    // callers set the rest after this call
    public void setPosition(int x, int y) {
        // Only position and the flags below are set here. kind, hp, size, score and powerUp keep
        // the slot's old values, so a caller that skips them inherits the previous actor's.
        this.x = x;
        this.y = y;
        this.active = true;
        // Clearing dying and showHit keeps a reused slot from carrying the last actor's death or
        // hit overlay into its new life.
        this.dying = false;
        this.showHit = false;
        this.hitFrame = 0;
        this.counter = 0;
        // The script restarts at step 0, tick 0.
        this.step = 0;
        this.stepTick = 0;
        this.effectStep = 0;
        // boss is cleared here, so a caller that spawns a boss must set it after this call, as the
        // tests do.
        this.boss = false;
    }

    // Called once the death animation of a dying enemy has run out: frees the slot
    public void update() {
        // Only the slot flag changes. Position and the other fields stay until the next
        // setPosition.
        this.active = false;
    }
}
