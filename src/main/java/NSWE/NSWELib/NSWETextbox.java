/*
 * Shows one line of text centred on a filled rectangle that Setup sizes and places, working out
 * any dimension or position passed as -1. Setup stores the colours, font and text and marks the
 * box active. Update counts the display time down for non-static boxes and calls Shutdown once it
 * runs out. Draw fills the rectangle and then draws the string, using the font and text that Setup
 * sets and Shutdown nulls.
 */
package NSWE.NSWELib;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class NSWETextbox
{
	public final int			c_nTextboxTypeStatic			= 0;
	public final int			c_nTextboxTypeDuration			= 1;

	public final int			c_nTextboxUpdated				= 0;
	public final int			c_nTextboxFinished				= 1;

	// canvas to output messages on
	private NSWERect			m_OutputCanvas					= new NSWERect();
	private Font				m_FontToUse;
	private int					m_nCanvasRed;
	private int					m_nCanvasGreen;
	private int					m_nCanvasBlue;
	private int					m_nFontRed;
	private int					m_nFontGreen;
	private int					m_nFontBlue;
	String						m_SingleString;
	private boolean				m_bActive						= false;

	// type of textbox
	private int					m_nType;

	// how long to display the message
	private int					m_nDuration;

	public NSWETextbox()
	{
	}

	public void Setup( int in_nType, int in_nDuration, String in_SingleString, int in_nX, int in_nY, int in_nWidth, int in_nHeight, int in_nCanvasRed, int in_nCanvasGreen, int in_nCanvasBlue, int in_nFontFamily, int in_nFontStyle, int in_nFontSize, int in_nFontRed, int in_nFontGreen, int in_nFontBlue, int in_nCanvasWidth, int in_nCanvasHeight )
	{
		m_nType = in_nType;
		m_nDuration = in_nDuration;
		m_nCanvasRed = in_nCanvasRed;
		m_nCanvasGreen = in_nCanvasGreen;
		m_nCanvasBlue = in_nCanvasBlue;
		m_nFontRed = in_nFontRed;
		m_nFontBlue = in_nFontBlue;
		m_nFontGreen = in_nFontGreen;
		m_FontToUse = Font.getFont( in_nFontFamily, in_nFontStyle, in_nFontSize );
		m_SingleString = in_SingleString;
		m_bActive = true;

		// Width and height must be resolved before the centring below, because the centred
		// position is computed from them.
		if( in_nWidth == -1 )
			in_nWidth = m_FontToUse.stringWidth( m_SingleString ) + 8;

		if( in_nHeight == -1 )
			in_nHeight = m_FontToUse.getHeight() + m_FontToUse.getHeight() / 2;

		if( in_nX == -1 )
			in_nX = (in_nCanvasWidth - in_nWidth) / 2;

		if( in_nY == -1 )
			in_nY = (in_nCanvasHeight - in_nHeight) / 2;

		m_OutputCanvas.SetRelative( in_nX, in_nY, in_nWidth, in_nHeight );
	}

	public boolean IsActive()
	{
		return m_bActive;
	}

	public int Update( int in_nTimeFrame )
	{
		// only if durational display do we need to check for finish condition
		if( m_nType != c_nTextboxTypeStatic )
		{
			m_nDuration -= in_nTimeFrame;

			// Leftover time can go negative, e.g. 1000 with steps of 300 leaves 700, 400, 100 and
			// then -200, so the box finishes on the fourth update.
			if( m_nDuration <= 0 )
			{
				Shutdown();

				return c_nTextboxFinished;
			}
		}

		return c_nTextboxUpdated;
	}

	public void Shutdown()
	{
		m_FontToUse = null;
		m_SingleString = null;
		m_bActive = false;
	}

	public void Draw( Graphics g )
	{
		g.setColor( m_nCanvasRed, m_nCanvasGreen, m_nCanvasBlue );
		g.fillRect( m_OutputCanvas.m_nLeft, m_OutputCanvas.m_nTop, m_OutputCanvas.GetWidth(), m_OutputCanvas.GetHeight() );
		g.setColor( m_nFontRed, m_nFontGreen, m_nFontBlue );
		g.setFont( m_FontToUse );
		// The baseline sits half a font height below the rectangle's middle, and the BOTTOM anchor
		// places the text there, so the text is centred vertically.
		g.drawString( m_SingleString, m_OutputCanvas.m_nLeft + m_OutputCanvas.GetWidth() / 2, m_OutputCanvas.m_nTop + m_OutputCanvas.GetHeight() / 2 + m_FontToUse.getHeight() / 2, Graphics.BOTTOM | Graphics.HCENTER );
	}
}
