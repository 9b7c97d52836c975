/*
 * Stand-in for the Nokia UI class com.nokia.mid.ui.FullCanvas, which no package registry serves.
 * It is a plain MIDP 2.0 Canvas switched to full-screen mode, so getWidth() and getHeight() give
 * the whole display.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Lacks Nokia's KEY_SOFTKEY constants.
 */
public abstract class FullCanvas extends Canvas
{
	protected FullCanvas()
	{
		setFullScreenMode(true);
	}
}
