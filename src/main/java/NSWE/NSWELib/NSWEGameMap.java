/*
 * Keeps a tile map read from a MIDP record store and paints a scrolling window of it into an
 * offscreen image, which is then copied onto the caller's Graphics. Initialize makes the two
 * offscreen images, DoOneTimeInit(0) and then (1) allocate the tile cache and load the tile
 * images, SetupLocal reads a map record and sizes the window, and SetPosition or the Adjust
 * methods move the centre before Draw. SetupLocal and Draw use objects made by the earlier steps,
 * so that call order is needed. Draw repaints only cells whose tile byte differs from what the
 * cache says is already painted, and shifts the image by one tile when the window scrolls. Tile
 * reads, writes and painting use only the sector buffer at [0][0].
 */
package NSWE.NSWELib;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class NSWEGameMap
{
    /**
     * Three tile edge lengths in pixels; ChangeTileSize cycles 6, 11, 16 and GetTile picks the
     * matching block of 23 images for each.
     */
    public int                              c_nSmallestTileSize = 6;
    private int                             c_nMediumTileSize = 11;
    private int                             c_nLargeTileSize = 16;
    private int                             m_nTileSize = c_nLargeTileSize;
    /**
     * Keeps the chosen size so that SetupLocal restores it when the next map is set up.
     */
    private int                             m_nLastTileSize = m_nTileSize;
    //
    private Image                           m_ContainerBuffer;
    private Graphics                        m_ContainerBufferAccess;
    /**
     * Copy target for scrolling: Draw copies the container here and back at a one-tile offset,
     * because MIDP's drawImage rejects drawing an image onto its own Graphics.
     */
    private Image                           m_SwapBuffer;
    private Graphics                        m_SwapBufferAccess;
    /**
     * Holds 69 images in three blocks of 23, indexed by tile byte: 0-22 for 6 px, 23-45 for the
     * medium size, 46-68 for 16 px.
     */
    private Image[]                         m_TileArray;
    /**
     * Map size in tiles, sectors times tiles per sector, set in SetupLocal.
     */
    private int                             m_nMapWidthTiles;
    private int                             m_nMapHeightTiles;
    private int                             m_nTotalNumberOfSectors;
    private int                             m_nMapWidthSectors;
    private int                             m_nMapHeightSectors;
    private int                             m_nSectorWidthTiles;
    private int                             m_nSectorHeightTiles;
    private byte[]                          m_byMapArray;
    /**
     * Sector tile bytes, row-major with m_nSectorWidthTiles as the stride; [0][0] is the whole map
     * for a single-sector map, otherwise the 3x3 grid around the centre's sector, indexed
     * [row][column].
     */
    private byte[][][]                      m_bySectorArray = new byte[3][3][];
    /**
     * Sector numbers that VerifyPositions loaded into the matching m_bySectorArray slot.
     */
    private int[][]                         m_nSectorArray = new int[3][3];
    private int                             m_nMapDisplayWidth;
    private int                             m_nMapDisplayHeight;
    private int                             m_nMapDisplayXOffset;

    public int GetMapDisplayXOffset() { return(m_nMapDisplayXOffset); }

    public int GetMapDisplayYOffset() { return(m_nMapDisplayYOffset); }

    private int                             m_nMapDisplayYOffset;
    private int                             m_nCanvasWidth;
    private int                             m_nCanvasHeight;
    private int[]                           m_nAvailableTilesSizeX;
    private int[]                           m_nAvailableTilesSizeY;
    /**
     * Tiles across and down in the visible window, derived from the display size and tile size and
     * capped to fit the 29-entry cache.
     */
    private int                             m_nNumberOfTilesPerRow;
    private int                             m_nNumberOfTilesPerColumn;
    /**
     * Tile byte last painted at each window cell of the container buffer, indexed [column][row];
     * 0xff marks a cell as unknown so Draw repaints it. Allocated 29x29 by DoOneTimeInit(0).
     */
    private byte[][]                        m_nOldTileArray = null;
    /**
     * Window origin in map tiles at the last Draw; a difference from the new origin makes Draw
     * shift the painted image.
     */
    private int                             m_nOldLeft;
    private int                             m_nOldTop;
    /**
     * Set once VerifyPositions has read the single-sector map; SetupLocal clears it so the next
     * position check reads the map again.
     */
    private boolean                         m_bSectorLoaded;
    private String                          m_strSectorDatabaseName;
    private int                             m_nCenterXPosition;
    private int                             m_nCenterYPosition;
    private int                             m_nSingleSectorNumber;
    
    /**
     * Writes a tile byte into a single-sector map and leaves multi-sector maps unchanged.
     * Coordinates are not checked; the index is y times the sector width plus x, so (3, 2) in a
     * 20-wide sector is element 43.
     */
    public void ChangeTileType(int in_nX, int in_nY, byte in_nNewTile)
    {
        if (m_nTotalNumberOfSectors == 1)
        {
            m_bySectorArray[0][0][in_nY * m_nSectorWidthTiles + in_nX] = in_nNewTile; 
        }
    }
    
    /**
     * Creates both offscreen images at canvas size, filled black and red; it must run before
     * SetupLocal, ChangeTileSize and Draw, which paint through these two Graphics objects.
     */
    public void Initialize(int in_nWidth, int in_nHeight)
    {
        m_ContainerBuffer = Image.createImage(in_nWidth, in_nHeight);
        m_ContainerBufferAccess = m_ContainerBuffer.getGraphics();
        m_ContainerBufferAccess.setColor(0, 0, 0);
        m_ContainerBufferAccess.fillRect(0, 0, in_nWidth, in_nHeight);
        m_SwapBuffer = Image.createImage(in_nWidth, in_nHeight);
        m_SwapBufferAccess = m_SwapBuffer.getGraphics();
        m_SwapBufferAccess.setColor(255, 0, 0);
        m_SwapBufferAccess.fillRect(0, 0, in_nWidth, in_nHeight);
        m_nCanvasWidth = in_nWidth;
        m_nCanvasHeight = in_nHeight;
    }
    
    /**
     * Returns -1 for coordinates outside the sector and for every multi-sector map; otherwise the
     * tile byte, sign-extended, so a stored 0xff also reads as -1.
     */
    public int GetTileType(int in_nX, int in_nY)
    {
        if (m_nTotalNumberOfSectors == 1)
        {
            if ((in_nX >= 0) && (in_nX < m_nSectorWidthTiles) && (in_nY >= 0) && (in_nY < m_nSectorHeightTiles))
                return(m_bySectorArray[0][0][in_nY * m_nSectorWidthTiles + in_nX]);
            else
                return(-1);
        }
        else
            return(-1);
    }
    
    /**
     * Maps a tile byte to its image in the block for the current size: byte 3 gives index 3 at 6
     * px, 26 at 11 px and 49 at 16 px. Any size other than 6 or 11 uses the 16 px block, which
     * only DoOneTimeInit(1) fills.
     */
    public Image GetTile(int in_nIndex)
    {
        if (m_nTileSize == c_nSmallestTileSize)
            return(m_TileArray[in_nIndex]);
        else
            if (m_nTileSize == c_nMediumTileSize)
                return(m_TileArray[23 + in_nIndex]);
            else
                return(m_TileArray[46 + in_nIndex]);
    }
    
    public int GetTileSize() { return(m_nTileSize); }

    public void Draw(Graphics g)
    {
        int nX;
        int nY;        
        
        // Window origin is the centre minus half the window, clamped so the window stays inside
        // the map: centre 28, 15 tiles per row and a map 30 wide give 21, then 30 - 15 = 15. A map
        // narrower than the window gives a negative value that is raised to 0.
        int nLeft = m_nCenterXPosition - m_nNumberOfTilesPerRow / 2; 
        int nTop = m_nCenterYPosition - m_nNumberOfTilesPerColumn / 2;
        
        if (nLeft < 0)
            nLeft = 0;
        
        if (nTop < 0)
            nTop = 0;
            
        if ((nLeft + m_nNumberOfTilesPerRow) >= m_nMapWidthTiles)
        {
            nLeft = m_nMapWidthTiles - m_nNumberOfTilesPerRow;
            
            if (nLeft < 0)
                nLeft = 0;
        }
        
        if ((nTop + m_nNumberOfTilesPerColumn) >= m_nMapHeightTiles)
        {
            nTop = m_nMapHeightTiles - m_nNumberOfTilesPerColumn;

            if (nTop < 0)
                nTop = 0;
        }
        
        nX = 0;
        nY = 0;
        
        // On a scroll the painted image is moved one tile and the cache with it, so cache and
        // pixels keep describing the same cells; the cells left behind keep their old pixels and
        // cache bytes, and the repaint loop below redraws every cell whose byte differs. A jump of
        // several tiles works the same way, because mismatched cells are simply repainted.
        if ((nLeft != m_nOldLeft) || (nTop != m_nOldTop))
        {
            int nLeftTarget = 0;
            int nTopTarget = 0;
            int nClipLeft = 0;
            int nClipRight = 0;
            int nClipTop = 0;
            int nClipBottom = 0;
            
            // Window moved left: pixels shift one tile right, and the clip starting at x = tile
            // size keeps column 0 from being overwritten. The cache loop runs from the right end
            // so no entry is read after it has been overwritten.
            if (nLeft < m_nOldLeft)
            {
                nLeftTarget = m_nTileSize;
                
                nClipLeft = m_nTileSize;
                nClipRight = m_nNumberOfTilesPerRow * m_nTileSize;
                nClipTop = 0;
                nClipBottom = m_nNumberOfTilesPerColumn * m_nTileSize;
                
                // Move array contents right
                for (int tx = m_nNumberOfTilesPerRow - 1; tx > 0; tx--)
                {
                    for (int ty = 0; ty < m_nNumberOfTilesPerColumn; ty++)
                    {
                        m_nOldTileArray[tx][ty] = m_nOldTileArray[tx - 1][ty];
                    }
                }
            }
            
            // Window moved right: pixels shift one tile left, the clip stops before the last
            // column, and the cache loop runs from the left end.
            if (nLeft > m_nOldLeft)
            {
                nLeftTarget = -m_nTileSize;
                
                nClipLeft = 0;
                nClipRight = (m_nNumberOfTilesPerRow - 1) * m_nTileSize;
                nClipTop = 0;
                nClipBottom = m_nNumberOfTilesPerColumn * m_nTileSize;
                
                // Move array contents left
                for (int tx = 0; tx < m_nNumberOfTilesPerRow - 1; tx++)
                {
                    for (int ty = 0; ty < m_nNumberOfTilesPerColumn; ty++)
                    {
                        m_nOldTileArray[tx][ty] = m_nOldTileArray[tx + 1][ty];
                    }
                }
            }

            // Vertical moves follow the same pattern; when both axes change, these clip values
            // replace the horizontal ones.
            if (nTop < m_nOldTop)
            {
                nTopTarget = m_nTileSize;

                nClipLeft = 0;
                nClipRight = m_nNumberOfTilesPerRow * m_nTileSize;
                nClipTop = m_nTileSize;
                nClipBottom = m_nNumberOfTilesPerColumn * m_nTileSize;
                
                // Move array contents down
                for (int tx = 0; tx < m_nNumberOfTilesPerRow; tx++)
                {
                    for (int ty = m_nNumberOfTilesPerColumn - 1; ty > 0; ty--)
                    {
                        m_nOldTileArray[tx][ty] = m_nOldTileArray[tx][ty - 1];
                    }
                }
            }

            if (nTop > m_nOldTop)
            {
                nTopTarget = -m_nTileSize;

                nClipLeft = 0;
                nClipRight = m_nNumberOfTilesPerRow * m_nTileSize;
                nClipTop = 0;
                nClipBottom = (m_nNumberOfTilesPerColumn - 1) * m_nTileSize;
                                
                // Move array contents up
                for (int tx = 0; tx < m_nNumberOfTilesPerRow; tx++)
                {
                    for (int ty = 0; ty < m_nNumberOfTilesPerColumn - 1; ty++)
                    {
                        m_nOldTileArray[tx][ty] = m_nOldTileArray[tx][ty + 1];
                    }
                }
            }
            
            // Copy the container into the swap buffer, draw it back offset by nLeftTarget and
            // nTopTarget under the clip, then reopen the clip to the full buffer for the tile
            // painting below.
            m_SwapBufferAccess.drawImage(m_ContainerBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            m_ContainerBufferAccess.setClip(nClipLeft, nClipTop, nClipRight, nClipBottom);
            m_ContainerBufferAccess.drawImage(m_SwapBuffer, nLeftTarget, nTopTarget, Graphics.TOP | Graphics.LEFT);
            m_ContainerBufferAccess.setClip(0, 0, m_ContainerBuffer.getWidth(), m_ContainerBuffer.getHeight());
        }
        
        // Stored after the shift so that the next call compares against this frame's origin.
        m_nOldLeft = nLeft;
        m_nOldTop = nTop;
        
        int i = 0;
        int j = 0;
        byte byTileNumber = 0;
        
        try
        {
            // Rows and columns beyond the sector data are skipped, but nX and nY still advance so
            // each cell keeps its pixel position; cache indices j - nLeft and i - nTop stay below
            // the window counts, at most 29.
            for (i = nTop; i < nTop + m_nNumberOfTilesPerColumn; i++)
            {
                if (i < m_nSectorHeightTiles)
                {
                    for (j = nLeft; j < nLeft + m_nNumberOfTilesPerRow; j++)
                    {
                        if (j < m_nSectorWidthTiles)
                        {
                            // Only cells whose map byte differs from the cached byte are painted,
                            // and the cache is then set to match; after a reset to 0xff, every
                            // cell holding another value is painted.
                            if (m_nOldTileArray[j - nLeft][i - nTop] != m_bySectorArray[0][0][i * m_nSectorWidthTiles + j])
                            {
                                byTileNumber = m_bySectorArray[0][0][i * m_nSectorWidthTiles + j];
                                
                                m_ContainerBufferAccess.drawImage(GetTile(byTileNumber), nX, nY, Graphics.TOP | Graphics.LEFT);
                                m_nOldTileArray[j - nLeft][i - nTop] = m_bySectorArray[0][0][i * m_nSectorWidthTiles + j];
                            }
                        }
                        
                        nX += m_nTileSize;
                    }
                }
                nX = 0;
                nY += m_nTileSize;
            }
        }
        catch (Exception e)
        {
            // Any exception, such as a null tile image or an index outside the sector or image
            // arrays, ends painting for this frame; the values are printed and the buffer is still
            // shown.
            System.out.println("tile number: " + byTileNumber);
            System.out.println("sector width, height: " + m_nSectorWidthTiles + " " + m_nSectorHeightTiles);
            System.out.println("number of tiles: " + m_nNumberOfTilesPerRow + " " + m_nNumberOfTilesPerColumn);
            
            System.out.println("Top: " + nTop);
            System.out.println("Left: " + nLeft);
            System.out.println("i" + i);
            System.out.println("j" + j);
        }
        
        // The container is copied at the offsets set by CalculateMapDisplayOffsets.
        g.drawImage(m_ContainerBuffer, m_nMapDisplayXOffset, m_nMapDisplayYOffset, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Sector number, counted row-major from 0, of the sector holding a tile: with 10x8-tile
     * sectors and 4 sectors per row, tile (25, 17) lies in sector column 2, row 2, so 2 * 4 + 2 =
     * 10.
     */
    public int GetSector(int in_nX, int in_nY)
    {
        int nW = in_nX / m_nSectorWidthTiles;
        int nH = in_nY / m_nSectorHeightTiles;

        int nSector = nH * m_nMapWidthSectors + nW; 
        
        return(nSector);
    }
    
    /**
     * Reads one sector; record ids start at 1, so sector n is record n + 1. Returns null when the
     * store cannot be opened or the read fails, since those exceptions are swallowed.
     */
    public byte[] GetSectorFromDatabase(int in_nSector)
    {
        // Get sector from database
        byte[] bySectorArray = null;
        
        try
        {
            RecordStore  SectorsDatabase = RecordStore.openRecordStore(m_strSectorDatabaseName, false);        
                 
            // The store is closed even when the record is missing or fails to read.
            try
            {
                bySectorArray = SectorsDatabase.getRecord(in_nSector + 1);
            }
            finally
            {
                SectorsDatabase.closeRecordStore();                                                
            }
        }
        catch (Exception e)
        {
        }
        
        return(bySectorArray);
    }
    
    /**
     * Clamps the centre into the map, then loads map data: a single-sector map is read once until
     * SetupLocal clears the flag, while a multi-sector map reloads all nine surrounding sectors on
     * every call.
     */
    public void VerifyPositions()
    {
        if (m_nCenterXPosition < 0)
            m_nCenterXPosition = 0;

        if (m_nCenterXPosition >= m_nMapWidthTiles)
            m_nCenterXPosition = m_nMapWidthTiles - 1;

        if (m_nCenterYPosition < 0)
            m_nCenterYPosition = 0;

        if (m_nCenterYPosition >= m_nMapHeightTiles)
            m_nCenterYPosition = m_nMapHeightTiles - 1;
        
        if (m_nTotalNumberOfSectors == 1)
        {
            if (! m_bSectorLoaded)
            {
                // Passing the stored number minus 1 reads back the record id that SetupLocal read,
                // since GetSectorFromDatabase adds 1: entry 5 gives sector 4 and record 5.
                m_bySectorArray[0][0] = GetSectorFromDatabase(m_nSingleSectorNumber - 1);
                
                m_bSectorLoaded = true;
            }
        }
        else
        {
            // Work out which sector the centre subject resides in
            int nCenterSector = GetSector(m_nCenterXPosition, m_nCenterYPosition);
            
            int nLeft;
            int nTop;
            
            // Start offset of the 3x3 block in sectors, chosen so the block stays inside the map:
            // 0 in the first column, -2 in the last, -1 elsewhere. With 5 sectors per row and the
            // centre in column 4, the block covers columns 2, 3 and 4.
            if (m_nCenterXPosition / m_nSectorWidthTiles == 0)
                nLeft = 0;
            else                
                if (m_nCenterXPosition / m_nSectorWidthTiles == m_nMapWidthSectors - 1)
                    nLeft = -2;                    
                else                
                    nLeft = -1;
        
            if (m_nCenterYPosition / m_nSectorHeightTiles == 0)
                nTop = 0;
            else                
                if (m_nCenterYPosition / m_nSectorHeightTiles == m_nMapHeightSectors - 1)
                    nTop = -2;                    
                else                
                    nTop = -1;
        
            int nStartLeft = nLeft;
            
            // Fetch 3x3 sector array
            for (int i = 0; i < 3; i++)
            {
                for (int j = 0; j < 3; j++)
                {
                    // Row-major arithmetic: each row step moves by a full map row of sectors.
                    int nSector = nCenterSector + nLeft + nTop * m_nMapWidthSectors;
                    
                    m_bySectorArray[i][j] = GetSectorFromDatabase(nSector);
                    m_nSectorArray[i][j] = nSector;
                    
                    nLeft++;
                }
                
                nTop++;
                nLeft = nStartLeft;
            }
        }
    }
    
    /**
     * Converts a map x to a window column, using the same origin as Draw: centre 20, 15 tiles per
     * row and a 30-wide map give origin 13, so x = 18 returns 5. The upper bound is inclusive, so
     * one column past the window returns 15; anything else returns -1.
     */
    public int GetLeftBorderPosition(int in_nX)
    {
        int nLeft = m_nCenterXPosition - m_nNumberOfTilesPerRow / 2; 

        if (nLeft < 0)
            nLeft = 0;
        
        if ((nLeft + m_nNumberOfTilesPerRow) >= m_nMapWidthTiles)
        {
            nLeft = m_nMapWidthTiles - m_nNumberOfTilesPerRow;
        }
        
        if (in_nX >= nLeft && in_nX <= nLeft + m_nNumberOfTilesPerRow)
        {
            return(in_nX - nLeft);
        }
        
        return(-1);
    }
    
    /**
     * Vertical counterpart of GetLeftBorderPosition, with the same origin as Draw and the same
     * inclusive upper bound.
     */
    public int GetUpperBorderPosition(int in_nY)
    {
        int nUp = m_nCenterYPosition - m_nNumberOfTilesPerColumn / 2;

        if (nUp < 0)
            nUp = 0;
        
        if ((nUp + m_nNumberOfTilesPerColumn) >= m_nMapHeightTiles)
        {
            nUp = m_nMapHeightTiles - m_nNumberOfTilesPerColumn;
        }
        
        if (in_nY >= nUp && in_nY <= nUp + m_nNumberOfTilesPerColumn)
        {
            return(in_nY - nUp);
        }
        
        return(-1);
    }
    
    /**
     * Window column where the centre tile appears, matching Draw's clamped origin: near the left
     * edge it is the centre itself, in the middle it is half the row count, and near the right
     * edge it is the count minus the tiles left to the map edge. With 15 tiles per row and a
     * 30-wide map, centre 5 gives 5, centre 22 gives 7, and centre 27 gives 15 - 3 = 12, since
     * Draw's origin is 15.
     */
    public int GetScreenCenterPositionX()
    {
        int nCenter = m_nCenterXPosition;

        // A window wider than the map starts at column 0, so the map column is also the screen
        // column.
        if (m_nNumberOfTilesPerRow > m_nMapWidthTiles)
            return(nCenter);
        
        if (nCenter > m_nNumberOfTilesPerRow / 2)
        {
            if (nCenter >= (m_nMapWidthTiles - (m_nNumberOfTilesPerRow / 2)))
            {
                nCenter = m_nNumberOfTilesPerRow - (m_nMapWidthTiles - nCenter);
            }
            else
            {
                nCenter = m_nNumberOfTilesPerRow / 2;
            }                                        
        }
        
        return(nCenter);
    }
    
    /**
     * Vertical counterpart of GetScreenCenterPositionX, with the same three cases.
     */
    public int GetScreenCenterPositionY()
    {
        int nCenter = m_nCenterYPosition;

        if (m_nNumberOfTilesPerColumn > m_nMapHeightTiles)
            return(nCenter);
        
        if (nCenter > m_nNumberOfTilesPerColumn / 2)
        {
            if (nCenter >= (m_nMapHeightTiles - (m_nNumberOfTilesPerColumn / 2)))
            {
                nCenter = m_nNumberOfTilesPerColumn - (m_nMapHeightTiles - nCenter);
            }
            else
            {
                nCenter = m_nNumberOfTilesPerColumn / 2;
            }                                        
        }
        
        return(nCenter);
    }
    
    public int GetMapWidthTiles() { return(m_nMapWidthTiles); }
    
    public int GetMapHeightTiles() { return(m_nMapHeightTiles); }
    
    /**
     * Jumps to a new centre: marks every cache cell unknown so the next Draw repaints the whole
     * window, then clamps the centre and loads data. Needs the 29x29 cache that DoOneTimeInit(0)
     * allocates.
     */
    public void SetPosition(int in_nX, int in_nY)
    {
        m_nCenterXPosition = in_nX;
        m_nCenterYPosition = in_nY;
        
        // Reset old tile array
        int MAX_TILES = 29;

        for (int tx = 0; tx < MAX_TILES; tx++)
        {
            for (int ty = 0; ty < MAX_TILES; ty++)
                m_nOldTileArray[tx][ty] = (byte) 0xff;
        }
        
        VerifyPositions();
    }
    
    /**
     * Relative move; VerifyPositions clamps the result, so an offset past the map edge stops at
     * the edge tile.
     */
    public void AdjustXPosition(int in_nOffset)
    {
        m_nCenterXPosition += in_nOffset;
        
        VerifyPositions();        
    }
    
    
    public void AdjustYPosition(int in_nOffset)
    {
        m_nCenterYPosition += in_nOffset;
        
        VerifyPositions();
    }
        
    /**
     * Steps to the next size in the cycle 6, 11, 16, 6 and rebuilds the window: a 176-pixel-wide
     * display holds 29, 16 or 11 tiles per row at those sizes. The whole cache is marked unknown
     * and both buffers are cleared, so the next Draw repaints everything at the new size.
     */
    public void ChangeTileSize()
    {
        if (m_nTileSize == c_nSmallestTileSize)
            m_nTileSize = c_nMediumTileSize;
        else
            if (m_nTileSize == c_nMediumTileSize)
                m_nTileSize = c_nLargeTileSize;
            else
                m_nTileSize = c_nSmallestTileSize;
        
        // Remembered so that SetupLocal for the next map keeps this size.
        m_nLastTileSize = m_nTileSize;
        
        boolean bEvenNumberOfTiles = true;
            
        m_nNumberOfTilesPerRow = m_nMapDisplayWidth / m_nTileSize;
        m_nNumberOfTilesPerColumn = m_nMapDisplayHeight / m_nTileSize;

        // This caps both counts so they fit in the 29-entry cache.
        if (m_nNumberOfTilesPerRow > 29)
            m_nNumberOfTilesPerRow = 29;

        // A column count of 29 or more drops to 14; for example, 200 pixels at 6 px gives 33, then
        // 14.
        if (m_nNumberOfTilesPerColumn >= 29)
            m_nNumberOfTilesPerColumn = 14;
        
        if (! bEvenNumberOfTiles)
        {
            if (m_nNumberOfTilesPerRow % 2 == 0)
                m_nNumberOfTilesPerRow = m_nNumberOfTilesPerRow - 1;
            
            if (m_nNumberOfTilesPerColumn % 2 == 0)
                m_nNumberOfTilesPerColumn = m_nNumberOfTilesPerColumn - 1;
        }

        for (int tx = 0; tx < 29; tx++)
        {
            for (int ty = 0; ty < 29; ty++)
                m_nOldTileArray[tx][ty] = (byte) 0xff;
        }
       
        // Re-init container and swap buffer
        m_ContainerBufferAccess.setColor(0, 0, 0);
        m_ContainerBufferAccess.fillRect(0, 0, m_nCanvasWidth, m_nCanvasHeight);
        m_SwapBufferAccess.setColor(255, 0, 0);
        m_SwapBufferAccess.fillRect(0, 0, m_nCanvasWidth, m_nCanvasHeight);
        
        CalculateMapDisplayOffsets();
    }
    
    /**
     * Centres the drawn tiles in the display area, replacing any offsets given to SetupLocal: with
     * a 176-pixel width, 16 px tiles and a map 8 tiles wide, 176 - 128 = 48 spare pixels give an x
     * offset of 24. Counts are limited to the map size, so a small map is centred rather than
     * drawn at the left.
     */
    public void CalculateMapDisplayOffsets()
    {
        // Calculate map display offset based on current tile size, visible width and height
        int nTilesWidth = m_nNumberOfTilesPerRow;
        
        if (nTilesWidth > m_nMapWidthTiles)
            nTilesWidth = m_nMapWidthTiles;
        
        int nTilesHeight = m_nNumberOfTilesPerColumn;
        
        if (nTilesHeight > m_nMapHeightTiles)
            nTilesHeight = m_nMapHeightTiles; 
        
        int nSpareSpaceWidth = m_nMapDisplayWidth - nTilesWidth * m_nTileSize;
        int nSpareSpaceHeight = m_nMapDisplayHeight - nTilesHeight * m_nTileSize;
        
        m_nMapDisplayXOffset = nSpareSpaceWidth / 2;
        m_nMapDisplayYOffset = nSpareSpaceHeight / 2;
    }
        
    /**
     * Loading is split into two segments the caller runs in order: 0 allocates the cache, a first
     * sector buffer and the 69-slot image array and loads the first two image blocks; 1 loads the
     * 16 px images into slots 46-68, using the array made by segment 0; other values do nothing.
     */
    public void DoOneTimeInit(int in_nSegment)
    {
        switch(in_nSegment)
        {
            case 0:
                // Calculate max size of sector
                int nMaximumWidth = 29;
                int nMaximumHeight = 29;
                
                // 29 tiles is the largest window the cache can hold, so the window is capped to it.
                // SetupLocal replaces the sector buffer with an array of the map's own size.
                m_nOldTileArray = new byte[nMaximumWidth][nMaximumHeight];
                m_bySectorArray[0][0] = new byte[nMaximumWidth * nMaximumHeight];

                int nMaximumNumberOfTiles = 0;
                
                try
                {
                    // 23 slots per size, one per tile byte 0-22; slots set to null have no image,
                    // so GetTile returns null for those bytes.
                    nMaximumNumberOfTiles = 23;

                    m_TileArray = new Image[3 * nMaximumNumberOfTiles];
                    
                    m_TileArray[0] = Image.createImage("/tile_empty_6.png");
                    m_TileArray[1] = Image.createImage("/tile_grass_6.png");
                    m_TileArray[2] = Image.createImage("/tile_rock_6.png");
                    m_TileArray[3] = Image.createImage("/tile_diamond_6.png");
                    m_TileArray[4] = Image.createImage("/tile_player_6.png");
                    m_TileArray[5] = Image.createImage("/tile_exitclosed_6.png");
                    m_TileArray[6] = Image.createImage("/tile_exitopen_6.png");
                    m_TileArray[7] = null;
                    m_TileArray[8] = null;
                    m_TileArray[9] = null;
                    m_TileArray[10] = null;
                    m_TileArray[11] = null;
                    m_TileArray[12] = Image.createImage("/tile_wall_6.png");
                    m_TileArray[13] = Image.createImage("/tile_alienempty_6.png");
                    m_TileArray[14] = null;
                    m_TileArray[15] = Image.createImage("/tile_aliendiamonds_6.png");
                    m_TileArray[16] = Image.createImage("/tile_explosion_6.png");
                    m_TileArray[17] = Image.createImage("/tile_steelwall_6.png");
                    m_TileArray[18] = Image.createImage("/tile_rock_6.png");
                    m_TileArray[19] = Image.createImage("/tile_diamond_6.png");
                    m_TileArray[20] = null;
                    m_TileArray[21] = null;
                    m_TileArray[22] = Image.createImage("/tile_teleporter_6.png");
                    
                    // The unsuffixed images fill slots 23-45, the block GetTile uses for the 11 px
                    // size.
                    m_TileArray[23] = Image.createImage("/tile_empty.png");
                    m_TileArray[24] = Image.createImage("/tile_grass.png");
                    m_TileArray[25] = Image.createImage("/tile_rock.png");
                    m_TileArray[26] = Image.createImage("/tile_diamond.png");
                    m_TileArray[27] = Image.createImage("/tile_player.png");
                    m_TileArray[28] = Image.createImage("/tile_exitclosed.png");
                    m_TileArray[29] = Image.createImage("/tile_exitopen.png");
                    m_TileArray[30] = null;
                    m_TileArray[31] = null;
                    m_TileArray[32] = null;
                    m_TileArray[33] = null;
                    m_TileArray[34] = null;
                    m_TileArray[35] = Image.createImage("/tile_wall.png");
                    m_TileArray[36] = Image.createImage("/tile_alienempty.png");
                    m_TileArray[37] = null;
                    m_TileArray[38] = Image.createImage("/tile_aliendiamonds.png");
                    m_TileArray[39] = Image.createImage("/tile_explosion.png");
                    m_TileArray[40] = Image.createImage("/tile_steelwall.png");
                    m_TileArray[41] = Image.createImage("/tile_rock.png");
                    m_TileArray[42] = Image.createImage("/tile_diamond.png");
                    m_TileArray[43] = null;
                    m_TileArray[44] = null;
                    m_TileArray[45] = Image.createImage("/tile_teleporter.png");
                }
                catch(Exception e)
                {
                    // A failed load is printed, and the slots of this segment after the failing
                    // one are not filled.
                    System.err.println(e.toString());
                }
                
                break;    

            case 1:
                try
                {
                    m_TileArray[46] = Image.createImage("/tile_empty_16.png");
                    m_TileArray[47] = Image.createImage("/tile_grass_16.png");
                    m_TileArray[48] = Image.createImage("/tile_rock_16.png");
                    m_TileArray[49] = Image.createImage("/tile_diamond_16.png");
                    m_TileArray[50] = Image.createImage("/tile_player_16.png");
                    m_TileArray[51] = Image.createImage("/tile_exitclosed_16.png");
                    m_TileArray[52] = Image.createImage("/tile_exitopen_16.png");
                    m_TileArray[53] = null;
                    m_TileArray[54] = null;
                    m_TileArray[55] = null;
                    m_TileArray[56] = null;
                    m_TileArray[57] = null;
                    m_TileArray[58] = Image.createImage("/tile_wall_16.png");
                    m_TileArray[59] = Image.createImage("/tile_alienempty_16.png");
                    m_TileArray[60] = null;
                    m_TileArray[61] = Image.createImage("/tile_aliendiamonds_16.png");
                    m_TileArray[62] = Image.createImage("/tile_explosion_16.png");
                    m_TileArray[63] = Image.createImage("/tile_steelwall_16.png");
                    m_TileArray[64] = Image.createImage("/tile_rock_16.png");
                    m_TileArray[65] = Image.createImage("/tile_diamond_16.png");
                    m_TileArray[66] = null;
                    m_TileArray[67] = null;
                    m_TileArray[68] = Image.createImage("/tile_teleporter_16.png");
                }
                catch (Exception e)
                {
                    System.err.println(e.toString());
                }
                
                break;
                
            default:
                
                break;
        }
    }
    
    /**
     * Prepares a map: stores the display geometry and sector layout, reads the map record into the
     * sector buffer, restores the last tile size, computes the window counts, clears the cache
     * cells and buffer area the window uses, and recomputes the display offsets.
     */
    public void SetupLocal(String in_strDatabaseName, 
                            String in_strMappingDatabaseName,
                            String in_strTileDatabaseName,
                            String in_strSectorsDatabase, 
                            int in_nMapRecordEntry, 
                            int in_nMapDisplayWidth, 
                            int in_nMapDisplayHeight, 
                            int in_nMapDisplayXOffset, 
                            int in_nMapDisplayYOffset,                             
                            boolean in_bEvenNumberOfTiles,
                            int in_nTotalNumberOfSectors,
                            int in_nMapWidthSectors,
                            int in_nMapHeightSectors,
                            int in_nSectorWidthTiles, 
                            int in_nSectorHeightTiles,
                            NSWECString in_Buffer)
    {
        m_nMapDisplayXOffset = in_nMapDisplayXOffset;        
        m_nMapDisplayYOffset = in_nMapDisplayYOffset;                
        m_nMapDisplayWidth = in_nMapDisplayWidth;        
        m_nMapDisplayHeight = in_nMapDisplayHeight;
        m_nTotalNumberOfSectors = in_nTotalNumberOfSectors;        
        m_nMapWidthSectors = in_nMapWidthSectors;        
        m_nMapHeightSectors = in_nMapHeightSectors;
        m_nSectorWidthTiles = in_nSectorWidthTiles;
        m_nSectorHeightTiles = in_nSectorHeightTiles;

        m_bSectorLoaded = false;
        m_strSectorDatabaseName = in_strSectorsDatabase;
        
        try
        {
            // Map size is computed before the store is opened, so it is set even when the read
            // fails; in that case the previous sector buffer stays in place.
            m_nMapWidthTiles = m_nMapWidthSectors * m_nSectorWidthTiles;
            m_nMapHeightTiles = m_nMapHeightSectors * m_nSectorHeightTiles;
            
            // Get sector from database
            RecordStore SectorsDatabase = RecordStore.openRecordStore(in_strSectorsDatabase, false);

            // The map record gets an array of its own size, as VerifyPositions gives it, so a map
            // may be larger than the last one. The store is closed even when the read fails.
            try
            {
                m_bySectorArray[0][0] = SectorsDatabase.getRecord(in_nMapRecordEntry);
                m_nSingleSectorNumber = in_nMapRecordEntry;
            }
            finally
            {
                SectorsDatabase.closeRecordStore();                                                
            }
        }
        catch (Exception e)
        {
        }
        
        m_nTileSize = m_nLastTileSize;
        m_nNumberOfTilesPerRow = m_nMapDisplayWidth / m_nTileSize;
        m_nNumberOfTilesPerColumn = m_nMapDisplayHeight / m_nTileSize;

        // The counts are capped as in ChangeTileSize, so they fit in the 29-entry cache.
        if (m_nNumberOfTilesPerRow > 29)
            m_nNumberOfTilesPerRow = 29;

        if (m_nNumberOfTilesPerColumn >= 29)
            m_nNumberOfTilesPerColumn = 14;
        
        // When odd counts are requested, an even count drops by one so the window has a middle
        // tile: 11 stays 11, 16 becomes 15.
        if (! in_bEvenNumberOfTiles)
        {
            if (m_nNumberOfTilesPerRow % 2 == 0)
                m_nNumberOfTilesPerRow = m_nNumberOfTilesPerRow - 1;
            
            if (m_nNumberOfTilesPerColumn % 2 == 0)
                m_nNumberOfTilesPerColumn = m_nNumberOfTilesPerColumn - 1;
        }
        
        // Reset old tile array
        for (int tx = 0; tx < m_nNumberOfTilesPerRow; tx++)
        {
            for (int ty = 0; ty < m_nNumberOfTilesPerColumn; ty++)
                m_nOldTileArray[tx][ty] = (byte) 0xff;
        }
        
        // Re-init container and swap buffer
        m_ContainerBufferAccess.setColor(0, 0, 0);
        m_ContainerBufferAccess.fillRect(0, 0, m_nNumberOfTilesPerRow * m_nTileSize, m_nNumberOfTilesPerColumn * m_nTileSize);
        m_SwapBufferAccess.setColor(255, 0, 0);
        m_SwapBufferAccess.fillRect(0, 0, m_nNumberOfTilesPerRow * m_nTileSize, m_nNumberOfTilesPerColumn * m_nTileSize);
        
        // An origin of -1 never matches a clamped origin, so the first Draw takes the shift
        // branch; since the cache was just marked unknown, every cell is repainted after the shift
        // anyway.
        m_nOldLeft = -1;
        m_nOldTop = -1;
        
        CalculateMapDisplayOffsets();
    }
}
