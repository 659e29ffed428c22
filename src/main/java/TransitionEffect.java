/*
 * Draws a screen transition as an 8-by-6 grid of 40-pixel black squares over a 320x240 area, each
 * column's squares shrinking or growing in a staggered wave. reset() arms the shared static
 * arrays, advance() steps them once per frame, and render() draws their current state.
 */
import javax.microedition.lcdui.Graphics;

final class TransitionEffect {

    private static int[] columnSizes = new int[8];
    private static int[] columnTimers = new int[8];
    private static int[] columnAlpha = new int[8];
    private static boolean fadingIn = true;

    public static void reset() {
        fadingIn = true;
        for (int i = 0; i < 8; i++) {
            columnAlpha[i] = 0xFF;
            // Negative timers stagger the columns, so column i starts changing i ticks later.
            columnTimers[i] = -i;
            columnSizes[i] = 40;
        }
    }

    public static void advance() {
        if (fadingIn) {
            for (int i = 0; i < 8; i++) {
                columnTimers[i]++;
                if (columnTimers[i] > 0) {
                    // Alpha drops 28 per tick: at timer 4 it is 143, giving size 40*143/255=22.
                    columnAlpha[i] = 0xFF - columnTimers[i] * 28;
                    if (columnAlpha[i] < 0) {
                        columnAlpha[i] = 0;
                    }
                    columnSizes[i] = 40 * columnAlpha[i] / 0xFF;
                }
            }
        } else {
            for (int i = 0; i < 8; i++) {
                columnTimers[i]++;
                if (columnTimers[i] > 0) {
                    columnAlpha[i] = columnTimers[i] * 28;
                    if (columnAlpha[i] > 0xFF) {
                        columnAlpha[i] = 0xFF;
                    }
                    columnSizes[i] = 40 * columnAlpha[i] / 0xFF;
                }
            }
        }
    }

    public static void render(Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        for (int row = 0; row < 6; row++) {

            for (int col = 0; col < 8; col++) {
                // Hidden columns still translate so later columns stay aligned.
                if (columnAlpha[col] == 0) {
                    graphics.translate(40, 0);
                } else {
                    // The clip centres a square of the column's size in its cell, so fillRect
                    // paints only that square.
                    graphics.setClip((40 - columnSizes[col]) / 2, (40 - columnSizes[col]) / 2, columnSizes[col], columnSizes[col]);
                    graphics.setColor(0x000000);
                    graphics.fillRect(0, 0, 40, 240);
                    graphics.translate(40, 0);
                }
            }
            graphics.translate(0, 40);
            graphics.translate(-graphics.getTranslateX(), 0);
        }

        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
    }
}
