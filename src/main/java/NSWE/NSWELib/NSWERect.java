/*
 * A rectangle whose edges are inclusive: both setters keep width and height in step with the
 * edges, using right = left + width - 1. SetRelative(10, 0, 5, 3) gives right 14 and bottom 2, and
 * Set(10, 0, 14, 2) gives width 5 and height 3. Writing the public edge fields directly does not
 * update the stored size.
 */
package NSWE.NSWELib;

public class NSWERect
{
	public int m_nLeft;
	public int m_nRight;
	public int m_nTop;
	public int m_nBottom;
	
	private int m_nWidth;
	private int m_nHeight;

	public int GetWidth()
	{
		return(m_nWidth);
	}
	
	public int GetHeight()
	{
		return(m_nHeight);
	}
	
	public void Set(int in_nLeft, int in_nTop, int in_nRight, int in_nBottom)
	{
	  m_nLeft = in_nLeft;
	  m_nRight = in_nRight;
	  m_nTop = in_nTop;
	  m_nBottom = in_nBottom;
	  
	  m_nWidth = m_nRight - m_nLeft + 1;
	  m_nHeight = m_nBottom - m_nTop + 1;
	}
	
	public void SetRelative(int in_nLeft, int in_nTop, int in_nWidth, int in_nHeight)
	{
    m_nLeft = in_nLeft;
    m_nTop = in_nTop;
	  
	  m_nRight = m_nLeft + in_nWidth - 1;
	  m_nBottom = m_nTop + in_nHeight - 1;
	  
	  m_nWidth = in_nWidth;
	  m_nHeight = in_nHeight;
	}
}
