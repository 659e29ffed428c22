/*
 * Loads binary sprite data from the resource "/name.dat" and pairs it with an image that is
 * already loaded. Animation reads the arrays filled here (regions, frames, sequences,
 * sequenceTimes) and sets the public drawing fields before each draw. The static helpers draw one
 * image region with a flip transform, clipped to that region's rectangle.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteSheet {

    public Image image;
    short[] regions;
    public short[][] frames;
    private byte[][] frameOffsets;
    private byte[][] frameBounds;
    public short[][] sequences;
    short[][] sequenceTimes;
    public int sequence;
    public int frameIndex;
    public boolean mirrored;
    public int drawX;
    public int drawY;
    private short[] sequenceLengths;
    private short[] frameTable;
    private short originX = 0;
    private short originY = 0;

    private void readData(DataInputStream in) throws IOException {
        // The header of two shorts, an int and a string is skipped.
        in.readShort(); // unused
        in.readShort(); // unused
        in.readInt(); // unused
        in.readUTF(); // unused
        // Region count times four shorts: the x, y, width and height of each image rectangle.
        regions = new short[in.readShort() << 2];
        readShorts(in, regions, 0, regions.length);
        short nFrames = in.readShort();
        frames = new short[nFrames][];
        for (int i = 0; i < nFrames; i++) {
            int nFrameTiles = in.readUnsignedShort();
            frames[i] = new short[nFrameTiles << 2];
            readShorts(in, frames[i], 0, frames[i].length);
        }
        frameOffsets = new byte[nFrames][4];
        frameBounds = new byte[nFrames][4];
        for (int i = 0; i < nFrames; i++) {
            frameOffsets[i] = readBytes(in, 4);
            // Corner pairs become position plus size, so bytes 2, 3, 10, 8 become 2, 3, 8, 5.
            frameOffsets[i][2] -= frameOffsets[i][0];
            frameOffsets[i][3] -= frameOffsets[i][1];
        }
        for (int i = 0; i < nFrames; i++) {
            frameBounds[i] = readBytes(in, 4);
            frameBounds[i][2] -= frameBounds[i][0];
            frameBounds[i][3] -= frameBounds[i][1];
        }
        int nSeqs = in.readUnsignedShort();
        sequenceLengths = new short[nSeqs];
        sequences = new short[nSeqs][];
        sequenceTimes = new short[nSeqs][];
        frameTable = new short[nSeqs << 2];
        for (int i = 0; i < nSeqs; i++) {
            int seqLength = in.readUnsignedShort();
            sequenceLengths[i] = (short) seqLength;
            sequences[i] = new short[seqLength];
            sequenceTimes[i] = new short[seqLength];
            for (int j = 0; j < seqLength; j++) {
                // Each entry is a frame id followed by its duration in ticks.
                sequences[i][j] = in.readShort();
                sequenceTimes[i][j] = in.readShort();
            }
        }
        // One byte per sequence is skipped, then four shorts per sequence go into frameTable.
        readBytes(in, nSeqs);
        readShorts(in, frameTable, 0, frameTable.length);
        if (sequence != 0) {
            sequence = frameIndex = 0;
        }
        mirrored = false;
    }

    public static SpriteSheet load(String name, Image image) {
        // Sprite sheet data
        String dataPath = "/" + name + ".dat";
        SpriteSheet s = null;
        // Any failure, including a missing resource, is printed. The sheet is returned as far as
        // it was filled, without its image if reading failed.
        try {
            s = new SpriteSheet();
            DataInputStream in = new DataInputStream("".getClass().getResourceAsStream(dataPath));
            s.readData(in);
            in.close();
            s.image = image;
            s.image.getWidth();
            s.image.getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return s;
    }

    public static void drawRegion(Graphics aGraphics, Image sprite, int sheetX, int sheetY, int w, int h, int transform, int x, int y, int anchor) {
        int height = h;
        int width = w;
        int yy = y;
        int xx = x;
        // The anchor argument is ignored; top-left is always used
        anchor = Graphics.TOP | Graphics.LEFT;
        if ((anchor & Graphics.RIGHT) != 0) {
            xx -= width;
        } else if ((anchor & Graphics.HCENTER) != 0) {
            xx -= width / 2;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            yy -= height;
        } else if ((anchor & Graphics.VCENTER) != 0) {
            yy -= height / 2;
        }
        // Transforms 0 to 3 keep width and height. Higher values rotate by 90 degrees, so the clip
        // swaps them.
        if (transform < 4) {
            aGraphics.setClip(xx, yy, w, h);
            aGraphics.clipRect(xx, yy, w, h);

        } else {
            aGraphics.setClip(xx, yy, h, w);
            aGraphics.clipRect(xx, yy, h, w);
        }
        aGraphics.drawRegion(sprite, sheetX, sheetY, w, h, transform,
                xx, yy, Graphics.TOP | Graphics.LEFT);
        // The clip is reset to a fixed 320 by 240 area from the origin after each tile.
        aGraphics.setClip(0, 0, 320, 240);

    }

    static int flipFlags(boolean mirror_x, boolean mirror_y) {
        // No flip gives TRANS_NONE, x only gives TRANS_MIRROR, y only gives TRANS_MIRROR_ROT180 (a
        // vertical flip), and both give TRANS_ROT180.
        return !mirror_x && !mirror_y
                ? Sprite.TRANS_NONE
                : mirror_x && !mirror_y
                ? Sprite.TRANS_MIRROR
                : !mirror_x && mirror_y
                ? Sprite.TRANS_MIRROR_ROT180
                : Sprite.TRANS_ROT180;
    }

    private static byte[] readBytes(DataInputStream in, int length) throws IOException {
        byte[] array = new byte[length];
        in.readFully(array, 0, length);
        return array;
    }

    private static void readShorts(DataInputStream in, short[] s,
            int offset, int length) throws IOException {
        // Fills entries 0 to length-1 with big-endian shorts.
        for (int i = 0; i < length; i++) {
            s[i] = in.readShort();
        }
    }

}
