/*
 * Holds one sprite's position, movement values and animation state, and draws its current frame
 * from a sprite sheet cut into equal cells. Initialize must run first: it stores the sheet and
 * works out how many cells fit per row and column, and StartAnimation, StopAnimation and Animate
 * all divide by that. Animate is called once per tick to step through a run of frame indices.
 * DrawAtCurrentPosition then clips to that frame's box and keeps the box as the last affected
 * rectangle.
 */
package NSWE.maptest;

import NSWE.NSWELib.NSWERect;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameObject
	{
		// General data
		int m_nX;
		int m_nY;
		int m_nType;
		int m_nSpeed;
		int m_nMovingSidewardsDirection;
		int m_nMovingUpDownDirection;
		int m_nHitpoints;
		int m_nState;

		// Image data
		Image m_Image;
		int m_nAnchor;
		int m_nDisplayXOffset;
		int m_nDisplayYOffset;
		int m_nFrameWidth;
		int m_nFrameHeight;

		// Bounding box
		NSWERect m_LastAffectedRectangle = new NSWERect();

		// animation data
		int m_nAnimationStart;
		int m_nAnimationLength;
		int m_nAnimationSpeed;
		int m_nCurrentAnimationCount;
		int m_nCurrentFrame;
		boolean m_bAnimationStarted;
		int m_nCurrentFrameXPosition;
		int m_nCurrentFrameYPosition;
		int m_nFramesPerRow;
		int m_nFramesPerCol;

		public void Initialize(Image in_Image, int in_nAnchor, int in_nXOffset, int in_nYOffset, int in_nFrameWidth, int in_nFrameHeight)
		{
			m_Image = in_Image;
			m_nAnchor = in_nAnchor;
			m_nDisplayXOffset = in_nXOffset;
			m_nDisplayYOffset = in_nYOffset;
			m_nFrameWidth = in_nFrameWidth;
			m_nFrameHeight = in_nFrameHeight;

			m_bAnimationStarted = false;
			// Integer division drops any partial cell, and a frame width or height of zero throws
			// ArithmeticException; a 64x32 sheet of 16x16 frames gives 4 per row and 2 per column.
			m_nFramesPerRow = m_Image.getWidth()/m_nFrameWidth;
			m_nFramesPerCol = m_Image.getHeight()/m_nFrameHeight;
		}

		public void DrawAtCurrentPosition(Graphics g, int m_nWidth, int m_nHeight)
		{
			// Update bounding box
			m_LastAffectedRectangle.SetRelative(m_nX + m_nDisplayXOffset, m_nY + m_nDisplayYOffset - m_nFrameHeight, m_nFrameWidth, m_nFrameHeight);

			g.setClip(m_LastAffectedRectangle.m_nLeft, m_LastAffectedRectangle.m_nTop, m_LastAffectedRectangle.GetWidth(), m_LastAffectedRectangle.GetHeight());
			// The clip runs from one frame height above the drawing point down to it, so only one
			// cell of the whole sheet shows; the horizontal term shifts the current column left
			// onto the box, and with a bottom anchor the vertical term lands the current row's
			// bottom on that point.
			g.drawImage(m_Image, m_nX+m_nDisplayXOffset-m_nCurrentFrameXPosition*m_nFrameWidth, m_nY+m_nDisplayYOffset+(m_nFramesPerCol-m_nCurrentFrameYPosition-1)*m_nFrameHeight, m_nAnchor);
			// Restores a clip of the size passed in, so later drawing is not cut to this sprite's
			// box.
			g.setClip(0, 0, m_nWidth, m_nHeight);
		}

		public void StartAnimation(int in_nAnimationStart, int in_nAnimationLength, int in_nAnimationSpeed)
		{
			m_nAnimationStart = in_nAnimationStart;
			m_nAnimationLength = in_nAnimationLength;
			m_nAnimationSpeed = in_nAnimationSpeed;
			m_nCurrentAnimationCount = 0;
			m_nCurrentFrame = m_nAnimationStart;
			m_bAnimationStarted = true;
			// Frame indices run row by row: with 4 frames per row, index 6 is column 2, row 1.
			m_nCurrentFrameXPosition = m_nAnimationStart % m_nFramesPerRow;
			m_nCurrentFrameYPosition = m_nAnimationStart / m_nFramesPerRow;
		}

		public void StopAnimation(boolean in_bResetAnimation)
		{
			m_nCurrentAnimationCount = 0;
			m_bAnimationStarted = false;
			if (in_bResetAnimation)
			{
				m_nCurrentFrame = m_nAnimationStart;
				m_nCurrentFrameXPosition = m_nAnimationStart % m_nFramesPerRow;
				m_nCurrentFrameYPosition = m_nAnimationStart / m_nFramesPerRow;
			}
		}

		/**
		 * The frame changes on every m_nAnimationSpeed-th call and wraps after the run; start 2,
		 * length 3, speed 2 shows 2, then 3 after the second call, then 4, then back to 2. A speed
		 * of 0 or 1 advances on every call.
		 */
		public void Animate()
		{
			if (!m_bAnimationStarted || m_nAnimationLength == 1)
				return;

			m_nCurrentAnimationCount++;
			if (m_nCurrentAnimationCount >= m_nAnimationSpeed)
			{
				m_nCurrentAnimationCount = 0;
				m_nCurrentFrame++;

				if (m_nCurrentFrame >= m_nAnimationStart+m_nAnimationLength)
					m_nCurrentFrame = m_nAnimationStart;

				m_nCurrentFrameXPosition = m_nCurrentFrame % m_nFramesPerRow;
				m_nCurrentFrameYPosition = m_nCurrentFrame / m_nFramesPerRow;
			}
		}

		/**
		 * Returns the rectangle object itself, which the next draw overwrites.
		 */
		public NSWERect GetLastAffectedRectangle()
		{
			return m_LastAffectedRectangle;
		}

		public int GetCurrentFrame()
		{
			return m_nCurrentFrame;
		}
	}
