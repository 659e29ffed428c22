/*
 * Plays one sequence of a SpriteSheet frame by frame. A tick counter counts down the current
 * frame's duration, and advanceLoop or advanceOnce step the frame index when it runs out. Drawing
 * copies this animation's sequence and frame into the sheet's shared fields, then composes the
 * frame from its tiles. Several Animations can share one sheet, because each sets those fields
 * just before it draws.
 */
import javax.microedition.lcdui.Graphics;

public final class Animation {

    private SpriteSheet sheet = null;
    /**
     * Ticks left before the current frame ends; reloaded from sheet.sequenceTimes for each new
     * frame.
     */
    private short frameTicks; // remaining ticks to advance frame
    private int sequence;
    private int frameIndex;
    private int x;
    private int y;

    public Animation(SpriteSheet sheet) {
        this.sheet = sheet;
        if (sheet != null) {
            // Starts with the duration of sequence 0, frame 0, because sequence is 0 and
            // setSequence(0) would return early.
            frameTicks = sheet.sequenceTimes[0][0];
        }
    }

    public final void setX(int anX) {
        x = anX;
    }

    public final void setY(int aY) {
        y = aY;
    }

    public final void setSequence(int newSeq) {
        // Requesting the current sequence does not restart it, so calling this every tick keeps
        // the frame position.
        if ((sequence == newSeq) || (sheet == null)) {
            return;
        }

        sequence = newSeq;
        frameIndex = 0;
        frameTicks = sheet.sequenceTimes[sequence][frameIndex];
    }

    public final void resetFrame(int paType) {
        // Only the index is cleared; the tick counter keeps its value.
        frameIndex = 0;
    }

    public final void drawAtPosition(Graphics aGraphics, int iX, int aY) {
        // Copies this animation's state into the shared sheet fields.
        sheet.drawX = x;
        sheet.drawY = y;
        sheet.sequence = sequence;
        sheet.mirrored = false;
        sheet.frameIndex = frameIndex;

        // The sheet's position is shifted for drawing and restored afterwards
        int savedX = sheet.drawX, savedY = sheet.drawY;
        // Draws at the animation's own x,y shifted back by the given offset, so x 100 with iX 30
        // lands at 70. The sheet values are restored at the end.
        sheet.drawX -= iX;
        sheet.drawY -= aY;

        if (sheet.frameIndex >= 0 && sheet.frameIndex <= sheet.sequences[sheet.sequence].length) {
            int fdx = sheet.drawX, fdy = sheet.drawY;
            boolean m = sheet.mirrored;
            int t;

            int frameId = sheet.sequences[sheet.sequence][sheet.frameIndex];
            short[] f = sheet.frames[frameId];
            for (int i = 0; i < f.length; i += 4) {
                t = (f[i] & 0xffff) << 2;
                int transform = f[i + 1] & 0xffff;
                int sx = sheet.regions[t];
                int sy = sheet.regions[t + 1];
                int sw = sheet.regions[t + 2];
                int sh = sheet.regions[t + 3];
                boolean flip_current_x = m ^ ((transform & 1) != 0);
                boolean flip_current_y = false ^ ((transform & 2) != 0);
                int cdx = fdx;
                if (m) {
                    cdx -= f[i + 2];
                } else {
                    cdx += f[i + 2];
                }
                int cdy = fdy + f[i + 3];
                cdx -= flip_current_x ? sw : 0;
                cdy -= flip_current_y ? sh : 0;
                transform = SpriteSheet.flipFlags(flip_current_x , flip_current_y);
                SpriteSheet.drawRegion(aGraphics, sheet.image, sx, sy, sw, sh, transform, cdx, cdy, Graphics.TOP | Graphics.LEFT);
            }
        }

        sheet.drawX = savedX;
        sheet.drawY = savedY;
    }

    public final void drawAt(Graphics aGraphics, int anX, int aY) {
        sheet.sequence = sequence;
        sheet.mirrored = false;
        sheet.frameIndex = frameIndex;

        if (sheet.frameIndex < 0 || sheet.frameIndex > sheet.sequences[sheet.sequence].length) {
            return;
        }

        int fdx = anX, fdy = aY;
        boolean m = sheet.mirrored;
        int t;

        int frameId = sheet.sequences[sheet.sequence][sheet.frameIndex];
        short[] f = sheet.frames[frameId];
        for (int i = 0; i < f.length; i += 4) {
            // Each tile takes four shorts: region index, transform bits, then x and y offsets from
            // the draw point. The region index times four locates its x, y, width and height in
            // regions.
            t = (f[i] & 0xffff) << 2;
            int transform = f[i + 1] & 0xffff;
            int sx = sheet.regions[t];
            int sy = sheet.regions[t + 1];
            int sw = sheet.regions[t + 2];
            int sh = sheet.regions[t + 3];
            // Bit 0 flips horizontally and bit 1 vertically. m is false here, so only the tile's
            // own bits count.
            boolean flip_current_x = m ^ ((transform & 1) != 0);
            boolean flip_current_y = false ^ ((transform & 2) != 0);
            int cdx = fdx;
            if (m) {
                cdx -= f[i + 2];
            } else {
                cdx += f[i + 2];
            }
            int cdy = fdy + f[i + 3];
            // A flipped tile is moved back by its width or height, so its offset marks the far
            // edge rather than the near one.
            cdx -= flip_current_x ? sw : 0;
            cdy -= flip_current_y ? sh : 0;
            transform = SpriteSheet.flipFlags(flip_current_x , flip_current_y);
            SpriteSheet.drawRegion(aGraphics, sheet.image, sx, sy, sw, sh, transform, cdx, cdy, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Moves to next frame in loop when timer expires. Returns true when the
     * sequence wraps around to its first frame.
     */
    public final boolean advanceLoop() {
        // Example with times 2 and 3: two calls end frame 0 and three more end frame 1. That last
        // call wraps to frame 0 and returns true.
        if (--frameTicks <= 0) {
            if (++frameIndex >= sheet.sequences[sequence].length) {
                frameIndex = 0;
                frameTicks = sheet.sequenceTimes[sequence][frameIndex];
                return true;
            }
            frameTicks = sheet.sequenceTimes[sequence][frameIndex];
        }
        return false;
    }

    /**
     * Moves to next frame until last frame is reached. Returns true when last
     * frame is shown.
     */
    public final boolean advanceOnce() {
        if (--frameTicks <= 0) {
            // On the last frame the index stays put; once its time runs out, every later call
            // returns true.
            if (frameIndex >= sheet.sequences[sequence].length - 1) {
                return true;
            } else {
                frameIndex++;
                frameTicks = sheet.sequenceTimes[sequence][frameIndex];
            }
        }
        return false;
    }

    public final boolean isFinished() {
        // Checks, without changing anything, whether the next advanceOnce call would return true.
        if (frameTicks - 1 <= 0 && frameIndex >= sheet.sequences[sequence].length - 1) {
            return true;
        }

        return false;
    }
}
