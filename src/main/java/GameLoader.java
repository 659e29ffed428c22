/*
 * Shows the first screen full-screen, makes itself current on the MIDlet's display as soon as it
 * is built, and waits for a soft key. paint draws a centred question with one answer in each
 * bottom corner. keyPressed stores the answer in the static soundOn, which outlives this canvas,
 * and then calls changeCanvas on the MIDlet to move on.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * 首屏：询问是否开启声音，左软键是，右软键否
 */
public final class GameLoader extends Canvas {

    // 是否开启声音，由 IMidlet.changeCanvas 交给游戏
    static boolean soundOn = true;
    private IMidlet midlet;

    public GameLoader(IMidlet midlet, Displayable next) {
        this.midlet = midlet;
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
    }

    protected final void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xffffff);
        g.drawString("\u662f\u5426\u5f00\u542f\u58f0\u97f3\uff1f", getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
        g.drawString("\u662f", 0, getHeight(), Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("\u5426", getWidth(), getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
    }

    protected final void keyPressed(int key) {
        // Only the two soft keys count, and any other key leaves the question on screen.
        if (key == -6 || key == -7) {
            soundOn = (key == -6);
            midlet.changeCanvas();
        }
    }

    public final void release() {
        midlet = null;
    }
}
