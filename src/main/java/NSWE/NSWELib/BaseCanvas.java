package NSWE.NSWELib;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * BaseCanvas represents a class derived from Canvas.
 * It is a base which provides operations which are needed by all derived classes of BaseCanvas.
 *
 */
public class BaseCanvas extends FullCanvas implements CommandListener {
    protected Timer timer; // The timer
    protected int m_nCanvasWidth = this.getWidth(); // The canvas width
    protected int m_nCanvasHeight = this.getHeight(); // The canvas height
    private Image m_DoubleBuffer; // Doublebuffer for drawing
    private Graphics m_DoubleBufferAccess; // handle of the doublebuffer
    protected Command startCommand = new Command("Start", Command.SCREEN, 1); // The start command for menus
    protected Command stopCommand = new Command("Stop", Command.SCREEN, 1); // The stop command for menus
    protected MyRandom RandomGenerator = new MyRandom(); // The random generator

    /**
     * Constructor
     */
    public BaseCanvas() {
        // Only a platform without built-in double buffering gets the offscreen image; paint()
        // relies on the same check, so the buffer is non-null exactly when it is used.
        if (!isDoubleBuffered()) {
            m_DoubleBuffer = Image.createImage(m_nCanvasWidth, m_nCanvasHeight);
            m_DoubleBufferAccess = m_DoubleBuffer.getGraphics();
        }
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This here is a work around, a special implementation for transparency of an image, because
     * J2ME does not support a transparency mask out of the box
     *
     * @param g Graphics object
     * @param in_Image The image to draw
     * @param in_ClipArea The ClipArea which gets only drawn on the screen -> transparency
     * @param in_nXPos Position where to draw the image to on the screen
     * @param in_nYPos Position where to draw the image to on the screen
     */
    public void DrawTransparentImage(Graphics g, Image in_Image, int[][] in_ClipArea, int in_nXPos,
                                     int in_nYPos) {
        for (int i = 0; i < in_ClipArea.length; i++) {
            // Each row is {x, y, width, height} relative to the image origin; the whole image is
            // drawn once per rectangle, so only the clipped part of each pass reaches the screen.
            g.setClip(in_ClipArea[i][0] + in_nXPos, in_ClipArea[i][1] + in_nYPos,
                    in_ClipArea[i][2], in_ClipArea[i][3]);
            g.drawImage(in_Image, in_nXPos, in_nYPos, 0);
        }
        // The clip is restored to the full canvas afterwards, replacing any clip the caller had
        // set before the call.
        g.setClip(0, 0, m_nCanvasWidth, m_nCanvasHeight);
    }

    /**
     * A poor method to go back to the StartScene from everywhere in the game
     */
    public void GoBackToMainMenu() {
    }

    public void SendMenuCommand(int in_nCommand) {
    }

    protected void paint(Graphics g) {
        if (isDoubleBuffered()) {
            SetupScene(g);
        } else {
            // The scene is drawn offscreen first and then copied in one call, so a partly drawn
            // frame is never shown.
            SetupScene(m_DoubleBufferAccess);
            g.drawImage(m_DoubleBuffer, 0, 0, 0);
        }

    }

    /**
     * This here is actually the base class's drawing method,
     * can be overwritten by derived classes
     *
     * @param g Graphics object to draw the scene on
     */
    public void SetupScene(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, m_nCanvasWidth, m_nCanvasHeight);
        // HCENTER at x 0 centres the text on the left edge, so about half of it lies off screen.
        g.drawString("BaseClassDraw", 0, 0, Graphics.HCENTER | Graphics.BASELINE);
    }

    /**
     * Releases the timer and the menu commands
     */
    void destroy() {
        timer = null;
        startCommand = null;
        stopCommand = null;
    }

    /**
     * Can be overwritten, starts the game and enables the timer
     */
    public void StartGame() {
    }

    /**
     * Can be overwritten, pauses the game ior normal processing
     *
     * @param in_bFlag not used by the base implementation
     */
    public void PauseGame(boolean in_bFlag) {
        // Throws if no timer is running, so this must only be reached after StartGame has created
        // one.
        timer.cancel();
        timer = null;
        // Swapping the commands leaves only Start offered while paused.
        removeCommand(stopCommand);
        addCommand(startCommand);
    }

    /**
     * Can be overwritten, used to reset the member variable
     * Frequently used for the newgame menu option
     */
    public void ResetValues() {
    }

    /**
     * Handles the Start and Stop commands and the back command
     *
     * @param c Command to perform
     * @param s Object which reacted on the action
     */
    public void commandAction(Command c, Displayable s) {
        int commandType = c.getCommandType();
        if (commandType == Command.SCREEN) {
            String commandName = c.getLabel();
            // Commands are matched by label, so renaming "Start" or "Stop" in the fields above
            // breaks this dispatch.
            if (commandName.equals("Start")) {
                StartGame();
            } else if (commandName.equals("Stop")) {
                PauseGame(true);
            }
        } else if (commandType == Command.BACK) {
            GoBackToMainMenu();
        }
    }

    private void jbInit() throws Exception {
    }

    /**
     * Random generator with a bounded nextInt
     *
     */
    public class MyRandom extends Random {
        public int nextInt(int n) {
            for (; ; ) {
                // Rejection sampling: bits is uniform in 0..2^31-1; a draw from the incomplete
                // last block of n values overflows the sum below to negative and is retried, so
                // every result 0..n-1 is equally likely. n must be positive.
                int bits = next(31);
                int val = bits % n;
                if (bits - val + (n - 1) >= 0) return val;
            }
        }
    }
}
