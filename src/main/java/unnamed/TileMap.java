package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the level's tile grid, its 32-pixel collision grid and the per-frame draw order of
 * sprites.
 */
public final class TileMap
    implements ScriptHost
{
  // Dimension attributes.
  public static int cameraX = GameCanvas.initialCameraX, cameraY = GameCanvas.initialCameraY; // Point.
  public static final int viewWidth =  GameCanvas.screenWidth;    // Width of viewing area on screen.
  public int          mapPixelWidth,   mapPixelHeight;   // Map dimensions in pixels.
  public int       tileWidth,    tileHeight;          // Tile dimensions in pixels.
  /**
   * Static and overwritten by each loadScene. The code uses mapTileCountX as the x tile count and
   * mapTileCountY as the y count.
   */
  public static int mapTileCountX,mapTileCountY;
  /**
   * Indexed [x tile][y tile]. The low 8 bits are the image index and bits 8 and 9 are the
   * transform.
   */
  public int[][] tileIds;
  /**
   * Indexed [y cell][x cell] over 32-pixel cells, independent of tileWidth. A value of 0 blocks
   * movement.
   */
  public static byte[][] collisionMap;

  // Tile image data.
  public Image[] tileImages;
  /**
   * One Item per entry read after the collision map. The getTile* accessors above expose its
   * fields under tile names.
   */
  private Item[] tileDefs;
  /**
   * Five layers, indexed by Sprite.renderLayer, rebuilt every renderScene.
   */
  public Sprite[][] layers;

  public boolean tilesVisible = true;

  public final int getTileCount()
  {
    return tileDefs.length;
  }

  public final String getTileName(int tileIndex) { return tileDefs[ tileIndex ].name; }

  public final byte getTileKind(int tileIndex) { return tileDefs[ tileIndex ].tier; }

  public final byte getTileFlags(int tileIndex) { return tileDefs[ tileIndex ].rarity; }

  public final byte getTileType(int tileIndex) { return tileDefs[ tileIndex ].slot; }

  public final int getTileStartFrame(int tileIndex) { return tileDefs[ tileIndex ].power; }

  public final int getTileEndFrame(int tileIndex) { return tileDefs[ tileIndex ].type; }

  public final int getTileDelay(int tileIndex) { return tileDefs[ tileIndex ].defense; }

  public final short getTileBoundsX(int tileIndex) { return tileDefs[ tileIndex ].range; }

  public final short getTileBoundsY(int tileIndex) { return tileDefs[ tileIndex ].cooldown; }

  public final short getTileBoundsW(int tileIndex) { return tileDefs[ tileIndex ].cost; }

  public final short getTileBoundsH(int tileIndex) { return tileDefs[ tileIndex ].speed; }
  
  
  
  // Position and dimension attributes.
  public short          viewX,     viewY;       // Top left drawing position.
  public short  clipW,     clipH;       // Onscreen size.
  public short          visibleW,     visibleH;       // Visible width and height.
  public short         offsetX,    offsetY;      // Offset of visible viewing area from unclipped drawing area.

  public short         screenX,   screenY;     // Top left drawing position of viewing area on screen, including offset.
  public short         maxX,        maxY;        // Maximum position of viewing area.
  /**
   * Only setCamera updates these. Writing cameraX or cameraY directly leaves drawMap starting from
   * stale tiles.
   */
  private short          firstCol, firstRow; // Grid of first visible tiles.


  /**
   * Creates a new tile map for the given level.
   * @param levelId Index of the level's scene file.
   */

  public TileMap(int levelId)
  {
    // The camera is static, so a new map resets it for every user.
    resetCamera();
  //set level data and collision map
    loadScene(sceneNames[levelId]);
  }

  //METHODS.
  private static void resetCamera()
  {
    cameraX=0;
    cameraY=0;
  }
  private void loadScene(String sceneName)
    {
      //open file
      try
      {
        System.out.println(sceneName);
          DataInputStream dis = 
            new DataInputStream
              (
                getClass().getResourceAsStream("/scene/"+sceneName+".bin")
              );
          
          //set map dimensions
          mapPixelHeight=dis.readShort();
          mapPixelWidth=dis.readShort();

          //set tile height and width
          tileHeight= dis.readByte();
          // Tile sizes are signed bytes, so sizes above 127 read as negative.
          tileWidth = dis.readByte();
          
          mapTileCountY=dis.readShort();
          mapTileCountX=dis.readShort();
          
          
          //read in tile ids then collision map
          tileIds = new int[mapTileCountX][mapTileCountY];
          // Tile ids are stored x-major: all y values for one x before the next.
          for(int i = 0;i<mapTileCountY;i++)
          {
            for(int k = 0; k < mapTileCountX;k++)
            {
              tileIds[k][i]=dis.readShort();
            }
          }
          // Collision bytes follow the tile ids in the same order but land in [y][x].
          collisionMap = new byte[mapTileCountY][mapTileCountX];
          for(int i = 0;i<mapTileCountY;i++)
          {
            for(int k = 0; k < mapTileCountX;k++)
            {
              collisionMap[i][k]=dis.readByte();
            }
          }
          
          //grab item information following collision map
          short nEntries=dis.readShort();
          
          tileDefs = new Item[nEntries];
          
          for(int i = 0; i <nEntries;i++)
          {
            String name = dis.readUTF();
            byte tier = dis.readByte();
            byte rarity = dis.readByte();
            short power = dis.readShort();
            short defense = dis.readShort();
            short speed = dis.readShort();
            short range = dis.readShort();
            short cooldown = dis.readShort();
            short cost = dis.readShort();
            byte slot = dis.readByte();
            byte type = dis.readByte();
            byte talent = dis.readByte();
            tileDefs[i]=
              new Item
              (
                name
                ,tier 
                ,rarity
                ,power
                ,defense
                ,speed
                ,range
                ,cooldown
                ,cost
                ,slot
                ,type
                ,talent
              );
            
          }
          
          // On an exception the stream stays open and the map is partly filled.
          dis.close();
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }

  //METHODS.

  /**
   * Moves the given sprite, clamping its step against the collision map.
   */
  public final void moveSprite( Sprite sprite )
  {
    // Horizontal motion is resolved before vertical, so a diagonal move can slide along a wall.
    // Each clamp method moves the sprite itself when unblocked and returns false. When clamped it
    // shortens the step and returns true, so the sprite moves exactly once per axis.
    if( sprite.stepX != 0 )
      if (clampSpriteHorizontal(sprite))
         sprite.translate( sprite.stepX, 0 );

    if( sprite.stepY != 0 )
      if (clampSpriteVertical(sprite))
        sprite.translate( 0, sprite.stepY );
  }

  // Returns true if the step was clamped; otherwise the sprite is moved here.
  private boolean clampSpriteVertical(Sprite sprite) {
	  if( sprite.stepY >  0 )
      {
        int s;
        // Tests every offset from 0 to stepY inclusive. Example: stepY 5, blocked first at 3,
        // leaves stepY 2. Blocked already at 0 gives -1 and pushes the sprite back one pixel.
        for(s=0;s<=sprite.stepY;s++)
        {
          if(isBlockedY(sprite,s))
          {
            sprite.stepY=s-1;

            return true;

          }
        }
      }
      else
      {
        int s;
        for(s = 0;s>=sprite.stepY;s--)
        {
          if(isBlockedY(sprite,s))
          {
            sprite.stepY=s+1;

            return true;

          }
        }

      }
     sprite.translate( 0, sprite.stepY );
     return false;
  }

  // Returns true if the step was clamped; otherwise the sprite is moved here.
  private boolean clampSpriteHorizontal(Sprite sprite) {
      if( sprite.stepX > 0 )
      {
        int t;
        for(t=0;t<=sprite.stepX;t++)
        {
          if(isBlockedX(sprite,t))
          {
            sprite.stepX = t-1;

            return true;

          }
        }
      }

      else
      {
        int t;
        for(t = 0;t>=sprite.stepX;t--)
        {
          if(isBlockedX(sprite,t))
          {
            sprite.stepX = t+1;

            return true;

          }
        }
      }
      sprite.translate( sprite.stepX, 0 );
      return false;
  }

  /**
   * The hitbox is hitboxWidth wide, centred on x, and spans hitboxHeight pixels up to y. Only its left and
   * right edges are tested, on every pixel row.
   */
  private static boolean isBlockedX(Sprite sprite,int shiftX)
    {
      int xRight=shiftX+sprite.x+(sprite.hitboxWidth>>1);
      int xLeft =shiftX+sprite.x-(sprite.hitboxWidth>>1);
      
      for(int s = sprite.y-sprite.hitboxHeight;s<=sprite.y;s++)
      {
        // Anything outside the grid counts as blocked.
        if(s>>5>mapTileCountY-1||xRight>>5>mapTileCountX-1||s>>5<0||xLeft>>5<0)
        {
          return true;
        }
        
       
        if(collisionMap[s>>5][xRight>>5]==0||collisionMap[s>>5][xLeft>>5]==0)
        {

          return true;
        }        
      }
      return false;
  }

  /**
   * Tests the top and bottom edges of the same hitbox on every pixel column.
   */
  private static boolean isBlockedY(Sprite sprite,int shiftY)
  {
    int yBottom=shiftY+sprite.y;
    int yTop = shiftY+sprite.y-sprite.hitboxHeight;
        
    for(int s = sprite.x-(sprite.hitboxWidth>>1);
            s<=sprite.x+(sprite.hitboxWidth>>1);s++)
    {
      if(yBottom>>5>mapTileCountY-1||s>>5>mapTileCountX-1||yTop>>5<0||s>>5<0)
        {
          return true;
        }
        
      if(  collisionMap[yBottom>>5][s>>5]==0
         ||collisionMap[yTop>>5][s>>5]==0)
      {
         return true;
       }        
      }
      return false;
    }
  
  private void clearSprites()
  {
    layers = new Sprite[ 5 ][ 0 ];    
  }
  
  private void sortLayers()
  {
   
    for( int i = 0 ; i < layers.length ;i++)
    { 
     
      // Simple bubble sort.
      Sprite[] sortedLayer = layers[i];
      // Orders each layer by ascending y, so sprites lower on screen paint later and on top.
      // Entries must be non-null.
      for( int j = sortedLayer.length - 1; j > -1; j-- )
        for( int k = 0; k < j; k++ )
          if( sortedLayer[ k ].y > sortedLayer[ k + 1 ].y )
          {
            Sprite t = sortedLayer[ k ];
            sortedLayer[ k ] = sortedLayer[ k + 1 ]; 
            sortedLayer[ k + 1 ] = t;
          }
      
    }
  }
  
  
  public final void renderScene(Graphics g)
  {
    clearSprites();

    Sprite[]groupSprites;

    for( int i = 0 ; i < SpriteLayers.layers.length ; i++)
    {
      groupSprites = SpriteLayers.layers[i];
      Sprite groupSprite;
      for( int j = 0 ; j < groupSprites.length ; j++)
      {
          groupSprite=groupSprites[j];          
          // Only x is tested: sprites within 60 pixels of the view width horizontally are kept, at
          // any y.
          if( isNearView( groupSprite , 60 ) )
          {           
            addSprite(groupSprite);
          }        
      }
    }
    

    sortLayers();

    drawSprites(g);
  }

  private static boolean isNearView(Sprite s,int marginX)
  {
    if(  s.x > cameraX-marginX
        &&s.x < cameraX+viewWidth+marginX)
    {

      return true;
    }
    return false;
  }
  private void drawSprites(Graphics g)
  {

  // Sorted Sprite order:
  for( int i = 0 ; i < layers.length ; i++)
  {
    Sprite[] layerSprites = layers[i];
    for( int j = 0 ; j < layerSprites.length ; j++)
    {
      // While playerBannerTimer or enemyBannerTimer is positive, ids 16, 17 and 29 are never drawn. Otherwise they are
      // drawn only with flashTimer <= 1 (no screen flash under way), not paused and no dialog open.
      if(GameData.playerBannerTimer>0||GameData.enemyBannerTimer>0)
        {

          if  (
                   layerSprites[j].spriteId!=16
                &&layerSprites[j].spriteId!=17
                &&layerSprites[j].spriteId!=29)
          {
            layerSprites[j].paint( g );
          }
        }
        else
      {
          if(   ConditionRegistry.flashTimer<=1
              &&!ConditionRegistry.getInstance().paused
              &&!ConditionRegistry.getInstance().dialogOpen
              
            )
          {
            layerSprites[j].paint( g );
          }
            else if( layerSprites[j].spriteId!=16
                    &&layerSprites[j].spriteId!=17
                    &&layerSprites[j].spriteId!=29
                   )
          {
            layerSprites[j].paint( g );
          }
      }
      
      
      // Ids 2, 3, 4 and those ConditionRegistry.isSpecial accepts always get a bar and label. Ids 1 and 5 to 8
      // get them only with showAll.
      if( layerSprites[j].spriteId==2 ||
           layerSprites[j].spriteId==3 ||
           layerSprites[j].spriteId==4 || ConditionRegistry.isSpecial(layerSprites[ j ] ) )
        {
        layerSprites[ j ].paintHealthBar(g);
        layerSprites[ j ].paintLabel(g);
          

        }
        
        
      
     if( ConditionRegistry.getInstance().showAll && (  layerSprites[j].spriteId==8 
                              ||layerSprites[j].spriteId==5
                              ||layerSprites[j].spriteId==7
                              ||layerSprites[j].spriteId==6
                              ||layerSprites[j].spriteId==1
                              )
          )
      {
        layerSprites[j].paintHealthBar(g); 
        layerSprites[j].paintLabel(g); 
       }

    }
  }

  }//end method
  
  
  private void addSprite(Sprite addedSprite)
  {
    Sprite[]layer = layers[addedSprite.renderLayer];
    // Every sprite in layers[d] was added with renderLayer d, so the test below does not match and
    // the sprite is appended. sortLayers then orders it by y. renderLayer must be 0 to 4.
    int entry = layer.length;
    for( int i = 0 ; i < layers[addedSprite.renderLayer].length; i++)
    {
      if(addedSprite.renderLayer>layers[addedSprite.renderLayer][i].renderLayer)
      {
        entry = i; 
        break;
      }      
    }
    
    
    layers[addedSprite.renderLayer]=
      Sprite.resizeArray(layers[addedSprite.renderLayer], entry, 1);
    
    //regardless of entry point, entry point is a null object.
    layers[addedSprite.renderLayer][entry]=addedSprite;
  }

  /**
   * Updates the on-screen position of the viewing area from the view position and offset.
   */
  private final void updateScreenPos()
  {
    screenX      = ( short ) ( viewX + offsetX );
    screenY      = ( short ) ( viewY + offsetY );
  }

  /**
   * Sets the size of the rectangle in which the tile map is drawn.
   * If the given width is larger than the tile map, the viewing area is centered within the view.
   * @param newClipW Clipping width.
   * @param newClipH Clipping height.
   */
  public final void setViewport( int newClipW, int newClipH )
  {
    clipW  = ( short ) newClipW;
    clipH  = ( short ) newClipH;

    visibleW = ( short ) Math.min( clipW,  mapPixelWidth  );
    visibleH = ( short ) Math.min( clipH, mapPixelHeight );

    // A map narrower than the clip is centred. Example: clip 240 and map 200 give maxX -40,
    // offsetX 20 and maxX 0.
    maxX = ( short ) ( mapPixelWidth  - newClipW );
    if ( maxX < 0 ) {
      offsetX = ( short ) ( -maxX >> 1 );
      maxX = 0;
    } else {
      offsetX = 0;
    }

    maxY = ( short ) ( mapPixelHeight - newClipH );
    if ( maxY < 0 ) {
      offsetY = ( short ) ( -maxY >> 1 );
      maxY = 0;
    } else {
      offsetY = 0;
    }

    updateScreenPos();
  }


  /**
   * Sets the map's view position.
   * @param x Top left view position.
   * @param y Top left view position.
   */
  private void setCamera( int x, int y )
  {
    // Clamp to map bounds, then store.
    if      ( x < 0 ) x = 0;
    else if ( x > maxX ) x = maxX;
    
    if      ( y < 0 ) y = 0;
    else if ( y > maxY ) y = maxY;

    // firstCol and firstRow are recomputed only when the position changes.
    if ( x != cameraX || y != cameraY )
    {
      cameraX = (short)x;
      cameraY = (short)y;

      firstCol = ( short ) ( cameraX / tileWidth );
      firstRow = ( short ) ( cameraY / tileHeight );
    }
  }

  
  /**
   * Calculates the next camera position given the target position.
   */
  private void followTarget( int targetX, int targetY, int slopeWeightX, int slopeWeightY, int minStepX, int minStepY ) {
    // Center target on camera position.
    final int dx = targetX - ( visibleW >> 1 );
    final int dy = targetY - ( visibleH >> 1 );

    // Update viewing area horizontally according to target level.
    int stepX = 0;
    if ( dx != cameraX ) {
      // Step is slopeWeight percent of the distance, but at least minStep. Example: distance 3 at
      // 25 percent gives 0, raised to 1, so the camera always reaches the target.
      stepX = ( dx - cameraX ) * slopeWeightX / 100;
      if ( Math.abs( stepX ) < minStepX ) {
        stepX = dx < cameraX ? -minStepX : minStepX;
      }
    }

    // Update viewing area vertically according to target level.
    int stepY = 0;
    if ( dy != cameraY ) {
      stepY = ( dy - cameraY ) * slopeWeightY / 100;
      if ( Math.abs( stepY ) < minStepY ) {
        stepY = dy < cameraY ? -minStepY : minStepY;
      }
    }

    // Move the camera towards the target position.
    setCamera( cameraX + stepX, cameraY + stepY );
  }

  /**
   * Moves the tile map's visible view window to follow the target sprite position.
   */
  public final void follow( int spriteX, int spriteY, int targetWeightX, int targetWeightY )
  {
    // The vertical target is raised by ConditionRegistry.cameraOffsetY before following.
    followTarget( spriteX, spriteY - ConditionRegistry.cameraOffsetY, targetWeightX, targetWeightY, 1, 1 );
  }

  public final void drawMap( Graphics g, int translateX, int translateY )
  {
    // Save the clipping area.
    final int prevClipX = g.getClipX();
    final int prevClipY = g.getClipY();
    final int prevClipW = g.getClipWidth();
    final int prevClipH = g.getClipHeight();

    // Clip the viewing area.
    g.clipRect(screenX, screenY, visibleW, visibleH);

    // Calculate the top left drawing position of the map.
    final int left = translateX + screenX;
    final int top  = translateY + screenY;

    // Calculate the drawing positions.
    final int tW = this.tileWidth;
    final int tH = this.tileHeight;

    // Starts left of the clip by the part of the first tile scrolled off. Example: cameraX 50 and
    // tile width 16 start 2 pixels left.
    int x = left - ( cameraX % tW );
    int y = top  - ( cameraY % tH );

    // Calculate the first and last visible columns and rows.
    int firstCol, firstRow, lastCol, lastRow;

    firstCol = this.firstCol;
    firstRow = this.firstRow;

    // Example: cameraX 50, visibleW 176 and tile width 16 give lastCol 225 / 16 = 14.
    lastCol  = ( cameraX + visibleW - 1 ) / tW;
    lastRow  = ( cameraY + visibleH - 1 ) / tH;

    
    if( tilesVisible )
    {
     for (int row = firstRow; row <= lastRow; ++row, y += tH) {
       final int beginX = x;
       for (int column = firstCol; column <= lastCol; ++column, x += tW) {
         
         final int tileIndex = getTileId( column, row );
         // 255 marks an empty cell.
         if (tileIndex != 255) { 
          // tileImages must hold an image for every index below 255 used by the map.
          GraphicsUtil.drawImageTransformed( g, tileImages[ tileIndex ] , x, y, getTileFlipMode( column, row ));
         }
       }
       // Reset the X position.
       x = beginX;
     }
   }
   // Restore the clipping area.
    g.setClip(prevClipX, prevClipY, prevClipW, prevClipH );
    
    // Fills the margins left by centring in setViewport with black.
    if ( visibleW < clipW ) {
      // Paint the left side of the image.
      g.setColor(0);
      g.fillRect( viewX, screenY, offsetX, clipH - offsetY );
      // Paint the right side of the image.
      g.fillRect( screenX + visibleW, viewY, clipW - offsetX - visibleW, offsetY + visibleH );
    }
    if ( visibleH < clipH ) {
      // Paint the top side of the image.
      g.setColor(0);
      g.fillRect( viewX, viewY, offsetX + visibleW, offsetY );
      // Paint the bottom side of the image.
      g.fillRect( screenX, screenY + visibleH, clipW - offsetX, clipH - offsetY - visibleH );
    }
  }

  /**
   * Gets the tile image index at the specified cell (the low 8 bits of the cell value).
   */
  private int getTileId( int column, int row )
  {
    return tileIds[column][row]&0xff;
  }

  // Bits 8 and 9 of the cell value select the transform.
  private int getTileFlipMode(int col, int row)
  {
    // Both bits give 3, bit 8 alone gives 1 and bit 9 alone gives 2. Example: 0x305 is image 5
    // drawn with mode 3.
    if(  ((tileIds[col][row]&((1<<8)+(1<<9)))
           ==((1<<8)+(1<<9)) ))
    {
      return 3;
    }
    if (GraphicsUtil.hasFlag(tileIds[col][row], 1 << 8)) return 1;
    if (GraphicsUtil.hasFlag(tileIds[col][row], 1 << 9)) return 2;
    return 0;
  }
  
}
