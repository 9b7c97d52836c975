/*
 * Draws debug figures black on white boxes at the top left: free heap memory and elapsed times
 * kept in ten slots. Call StartTimer then StopTimer on a slot before PrintTimer, which otherwise
 * shows the raw start time.
 */
package NSWE.NSWELib;

import javax.microedition.lcdui.Graphics;

public class NSWEDebug {
    long nHeap;
    long[] Timers = new long[10];

    public NSWEDebug() {
    }

    public void PrintHeap(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, 50, 20);
        nHeap = Runtime.getRuntime().freeMemory();
        g.setColor(0, 0, 0);
        g.drawString(Long.toString(nHeap), 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    public void StartTimer(int in_nTimer) {
        Timers[in_nTimer] = System.currentTimeMillis();
    }

    public void StopTimer(int in_nTimer) {
        Timers[in_nTimer] = System.currentTimeMillis() - Timers[in_nTimer];
    }

    public void PrintTimer(int in_nTimer, Graphics g) {
        g.setColor(255, 255, 255);
        // Even slots draw at x 0 and odd ones at x 60, so two timers can show at once.
        if (in_nTimer % 2 == 0) {
            g.fillRect(0, 0, 50, 20);
            g.setColor(0, 0, 0);
            g.drawString(Long.toString(Timers[in_nTimer]), 0, 0, Graphics.LEFT | Graphics.TOP);
        } else {
            g.fillRect(60, 0, 100, 20);
            g.setColor(0, 0, 0);
            g.drawString(Long.toString(Timers[in_nTimer]), 60, 0, Graphics.LEFT | Graphics.TOP);
        }
    }
}
