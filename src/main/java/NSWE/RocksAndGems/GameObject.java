package NSWE.RocksAndGems;

import NSWE.NSWELib.NSWERect;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameObject
{
	int							m_nX;																// the x position in the inflated level where the object
																										// will be drawn
	int							m_nY;																// the y position in the inflated level where the object
																										// will be drawn
	int							m_nType;															// the type of object

	int							m_nSpeed;															// the speed the object moves at
	int							m_nMovingSidewardsDirection;										// -1 means we are moving left, 1 means we moving to the right,
																									// 0 means we not moving sidewards
	int							m_nMovingUpDownDirection;											// -1 means we are moving up, 1 means we moving down, 0 means we
																									// not moving up/down at all
	int							m_nHitpoints;														// how many hitpoints the object has available

	int							m_nState;															// stores some important state info
	Image						m_Image;															// image used for this gameobject
	int							m_nAnchor;															// anchor used for displaying gameobject
	int							m_nDisplayXOffset;													// x offset when drawing image
	int							m_nDisplayYOffset;													// y offset when drawing image
	int							m_nFrameWidth;														// the width of a frame of the animation we want to render
	int							m_nFrameHeight;														// the height of a frame of the animation we want to render
	NSWERect					m_LastAffectedRectangle				= new NSWERect();				// last rectangle modified in LCD
	int							m_nAnimationStart;
	int							m_nAnimationLength;
	int							m_nAnimationSpeed;													// how long to wait before changing to the next animation frame
	int							m_nCurrentAnimationCount;											// how long did we spend sitting on the current animation frame
	int							m_nCurrentFrame;
	boolean						m_bAnimationStarted;
	int							m_nCurrentFrameXPosition;
	int							m_nCurrentFrameYPosition;
	int							m_nFramesPerRow;
	int							m_nFramesPerCol;

	public void Initialize( Image in_Image, int in_nAnchor, int in_nXOffset, int in_nYOffset, int in_nFrameWidth, int in_nFrameHeight )
	{
		m_Image = in_Image;
		m_nAnchor = in_nAnchor;
		m_nDisplayXOffset = in_nXOffset;
		m_nDisplayYOffset = in_nYOffset;
		m_nFrameWidth = in_nFrameWidth;
		m_nFrameHeight = in_nFrameHeight;

		m_bAnimationStarted = false;
		// Integer division drops any partial frame at the image's right or bottom edge. Frame
		// sizes must be non-zero.
		m_nFramesPerRow = m_Image.getWidth() / m_nFrameWidth;
		m_nFramesPerCol = m_Image.getHeight() / m_nFrameHeight;
	}

	/**
	 * These parameters are the screen size that the clip is restored to, not the object's size.
	 */
	public void DrawAtCurrentPosition( Graphics g, int m_nWidth, int m_nHeight )
	{
		// remember the new lastaffectedrect
		m_LastAffectedRectangle.SetRelative( m_nX + m_nDisplayXOffset, m_nY + m_nDisplayYOffset - m_nFrameHeight, m_nFrameWidth, m_nFrameHeight );

		// only draw in the changed area
		g.setClip( m_LastAffectedRectangle.m_nLeft, m_LastAffectedRectangle.m_nTop, m_LastAffectedRectangle.GetWidth(), m_LastAffectedRectangle.GetHeight() );

		// draw the relevant part of the gameobject image at its current position
		g.drawImage( m_Image, m_nX + m_nDisplayXOffset - m_nCurrentFrameXPosition * m_nFrameWidth, m_nY + m_nDisplayYOffset + (m_nFramesPerCol - m_nCurrentFrameYPosition - 1) * m_nFrameHeight, m_nAnchor );

		// reset the clipping area
		g.setClip( 0, 0, m_nWidth, m_nHeight );
	}

	public void StartAnimation( int in_nAnimationStart, int in_nAnimationLength, int in_nAnimationSpeed )
	{
		m_nAnimationStart = in_nAnimationStart;
		m_nAnimationLength = in_nAnimationLength;
		m_nAnimationSpeed = in_nAnimationSpeed;
		m_nCurrentAnimationCount = 0;
		m_nCurrentFrame = m_nAnimationStart;
		m_bAnimationStarted = true;
		// Frames are numbered row by row, e.g. frame 5 with 4 per row is column 1, row 1.
		m_nCurrentFrameXPosition = m_nAnimationStart % m_nFramesPerRow;
		m_nCurrentFrameYPosition = m_nAnimationStart / m_nFramesPerRow;
	}

	public void StopAnimation( boolean in_bResetAnimation )
	{
		m_nCurrentAnimationCount = 0;
		m_bAnimationStarted = false;

		// Without a reset, the object keeps showing the frame it stopped on.
		if( in_bResetAnimation == true )
		{
			m_nCurrentFrame = m_nAnimationStart;
			m_nCurrentFrameXPosition = m_nAnimationStart % m_nFramesPerRow;
			m_nCurrentFrameYPosition = m_nAnimationStart / m_nFramesPerRow;
		}
	}

	public void Animate()
	{
		// A single-frame animation never advances, so it is skipped.
		if( m_bAnimationStarted == false || m_nAnimationLength == 1 )
			return;

		m_nCurrentAnimationCount++;

		// The speed counts calls to Animate, not elapsed time. A speed of 0 or 1 advances every
		// call.
		if( m_nCurrentAnimationCount >= m_nAnimationSpeed )
		{
			// we have shown the current frame long enough - jump to the next
			m_nCurrentAnimationCount = 0;
			m_nCurrentFrame++;

			// check for looping
			if( m_nCurrentFrame >= (m_nAnimationStart + m_nAnimationLength) )
				m_nCurrentFrame = m_nAnimationStart;

			m_nCurrentFrameXPosition = m_nCurrentFrame % m_nFramesPerRow;
			m_nCurrentFrameYPosition = m_nCurrentFrame / m_nFramesPerRow;
		}
	}

	public NSWERect GetLastAffectedRectangle()
	{
		return m_LastAffectedRectangle;
	}

	public int GetCurrentFrame()
	{
		return m_nCurrentFrame;
	}
}
