/*
 * Holds one board piece and drives its animation through a small state machine. By kind it picks
 * one of three shared sprite sheets and a sequence on it. update moves it each tick: looping idle,
 * falling, rising, or a one-shot effect. render draws it relative to a cell position. Change
 * states only through setState, so that the sequence follows the state. Falling and rising move
 * the actor's own y, while idle and the effect draw at the caller's y.
 */
import javax.microedition.lcdui.Graphics;

//#########################################################################
//#                        ACTOR CLASS                                    #
//#########################################################################
public final class Actor {

    public int kind = -1; // Kind of Actor, selects the sprite sheet and sequences
    private PuzzleCanvas canvas = null;
    private Animation animation = null; // Main animation
    private Animation stateAnim = null; // Animation played in state 3
    /**
     * Current mode: 0 idle loop, 1 falling, 2 rising, 3 one-shot effect.
     */
    public int state = 0;
    /**
     * Top position where rising stops; the caller sets it before entering state 2.
     */
    public int minY = 0;
    public boolean finished = false;
    public boolean dead = false;
    /**
     * Own vertical pixel position, used for drawing only in states 1 and 2.
     */
    public int y = 0;

    public Actor(PuzzleCanvas aCanvas, int actorType) {
        finished = false;
        dead = false;
        this.canvas = aCanvas;
        kind = actorType;

        // Set animation
        if (kind >= 0 && kind <= 3) {
            // Each kind owns three consecutive sequences on its sheet, one per state 0 to 2. Kind
            // 2 starts at 6, kind 5 at (5-4)*3 = 3, and kind 9 on the effect sheet at 3.
            animation = new Animation(Loader.npcSprite);
            animation.setSequence(kind * 3);
        }
        else if (kind >= 4 && kind <= 7) {
            animation = new Animation(Loader.goldSprite);
            animation.setSequence((kind - 4) * 3);
        }
         else {
            animation = new Animation(Loader.baozhaSprite);
            animation.setSequence((kind - 8) * 3);
        }

        // The one-shot effect always uses sequence 6 of the effect sheet, whatever the kind.
        stateAnim = new Animation(Loader.baozhaSprite);
        stateAnim.setSequence(6);

        setState(0);
    }

    public final void update() {
        switch (state) {
            case 0: // Normal
                animation.advanceLoop();
                break;
            case 1: // Falling
                animation.advanceOnce();
                // Drops 40 pixels per tick and stops at 190 (5*38). From 10 it reaches 170 after
                // four ticks and is clamped on the fifth, after which dead hides it.
                y += 40;
                if (y >= 5 * 38) {
                    y = 5 * 38;
                    dead = true;
                }
                break;
            case 2: // Rising
                animation.advanceOnce();
                // Climbs 40 per tick. For example, y 100 with minY 20 goes to 60, then is clamped
                // at 20 and returns to idle.
                y -= 40;
                if (y <= minY) {
                    y = minY;
                    setState(0);
                }
                break;
            case 3: // Plays stateAnim once, then finished
                if (stateAnim.advanceOnce()) {
                    finished = true;
                }
                break;
        }
    }

    public final void render(Graphics aGraphics, int anX, int aY) {
        if (dead || finished) {
            return;
        }
        switch (state) {
            case 0: // Normal
                // Character kinds 0 to 3 are drawn 27 pixels below the cell top, all others 13.
                if (kind >= 0 && kind <= 3) {
                    animation.drawAt(aGraphics, anX + 13, aY + 27);
                } else {
                    animation.drawAt(aGraphics, anX + 13, aY + 13);
                }
                break;
            case 1: // Falling
            case 2: // Rising
                if (kind >= 0 && kind <= 3) {
                    // While falling or rising, the caller's y is ignored and the actor's own y is
                    // used.
                    animation.drawAt(aGraphics, anX + 13, y + 27);
                } else {
                    animation.drawAt(aGraphics, anX + 13, y + 13);
                }
                break;
            case 3:
                stateAnim.drawAt(aGraphics, anX + 13, aY + 13);
                break;
        }
    }

    public final boolean isCompatible(int actorType) {
        // Kind 8 matches anything. Kinds 0 to 3 match their counterpart four higher, so 1 matches
        // 5 and 3 matches 7. Kind 9 matches only 9 and 8.
        if (actorType == 8 || kind == 8) {
            return true;
        }
        if ((kind == 0 || kind == 4) && (actorType == 0 || actorType == 4)) {
            return true;
        }
        if ((kind == 1 || kind == 5) && (actorType == 1 || actorType == 5)) {
            return true;
        }
        if ((kind == 2 || kind == 6) && (actorType == 2 || actorType == 6)) {
            return true;
        }
        if ((kind == 3 || kind == 7) && (actorType == 3 || actorType == 7)) {
            return true;
        }
        if (kind == 9 && actorType == 9) {
            return true;
        }

        return false;
    }

    public final void setState(int newState) {
        state = newState;
        if (state == 3) {
            stateAnim.setSequence(6);
        } else {
            if (kind >= 0 && kind <= 3) {
                // Adds the state to the kind's base sequence, so kind 6 in state 1 plays sequence
                // 4.
                animation.setSequence(kind * 3 + state);
            } else if (kind >= 4 && kind <= 7) {
                animation.setSequence((kind - 4) * 3 + state);
            } else {
                animation.setSequence((kind - 8) * 3 + state);
            }
        }
    }
}
