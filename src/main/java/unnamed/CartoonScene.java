/*
 * Plays a scripted intro cartoon and then shows the title screen. load() calls loadCartoon to read
 * /cartoon.txt into the static scripts table, and fills images from /cartoon.pak; sprite images go
 * into GameCanvas.images from slot 45. update() and render() share the state field: 1 shows a
 * music prompt, 2 steps sceneIndex through the scenes and draws each scene's command list, and 3
 * shows the title logo with a blinking prompt until a key switches ConditionRegistry to state 12.
 * load() has to run before playback, because state 2 reads scripts and images.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CartoonScene
{

  //VARIABLES
  public Image[] images;
  
  /**
   * Screen state shared by update and render: 1 is the music prompt, 2 is cartoon playback and 3
   * is the title screen. load() sets it to 2.
   */
  public byte state = 1;
  public int sceneIndex;
  /**
   * Indexed as scripts[scene][command][argument]. Argument 0 is the opcode that render switches
   * on, and the rest are its numeric operands. Because the field is static, a later load replaces
   * it for every instance.
   */
  public static int [][][] scripts;
  /**
   * Holds the same commands as scripts, as trimmed text tokens before they are converted to
   * numbers.
   */
  public static String [][][] scriptArgs;
  /**
   * Toggled by each state-3 render. The prompt is drawn only on frames where this was 1 on entry.
   */
  public int blinkPhase = 0;
  
  /**
   * Any exception, such as a malformed number or a missing resource, is caught at the end. Loading
   * stops there, and whatever was built so far stays in place.
   */
  private void loadCartoon() {
	  try
	    {
	      // cartoon.txt holds the number of sprite files for the cartoon,
	      // followed by their names, followed by the number of scenes,
	      // followed by each scene's command count and command lines.
	      DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream("/cartoon.txt"));
	     
	      int nextByte;
	      ByteArrayOutputStream baos = new ByteArrayOutputStream();
	      //read in data
	      while((nextByte=dis.read())!=-1)
	      {
	        baos.write(nextByte);
	      }
	      dis.close();
	      
	      // The trim on each line below also removes a trailing '\r' from CRLF files, so the
	      // numbers parse either way.
	      String [] fileLines = GraphicsUtil.splitString(baos.toString().trim(),'\n' );
	      
	      //take whitespace off data
	      for(int i =0 ;i<fileLines.length;i++)
	      {
	        fileLines[i]=fileLines[i].trim();
	      }
	      // s is the sprite file count. The sprite names sit in fileLines[1] to fileLines[s].
	      int s = Integer.parseInt(fileLines[0]);
	      
	      for( int i = 0 ; i <s ; i ++ )
	      {
	        DataInputStream spriteStream = new DataInputStream("aa".getClass().getResourceAsStream("/sprite/"+fileLines[i+1]+".bin"));
	        // Sprite data for file i goes into sprite slot 45+i, the same offset that render's
	        // opcode 2 adds to its sprite index.
	        Sprite.readSprite(spriteStream ,45+i);
	        spriteStream.close();
	        if(GameCanvas.images==null)
	        {
	          // When created here the array has 51 slots, so slot 45+i fits only for i up to 5,
	          // which allows six sprite files.
	          GameCanvas.images = new Image[51];
	        }
	      
	       System.out.println("temText[i+1] is"+fileLines[i+1]);
	       GraphicsUtil.loadResources("/sprite/"+fileLines[i+1]+".pak");
	       // Only the first image of each .pak is kept, in the GameCanvas slot that matches the
	       // sprite data.
	       GameCanvas.images[45+i]=GraphicsUtil.getImage(0);
	      }
	      
	      GraphicsUtil.clearResources();
	      
	      // The scene count follows the sprite names at fileLines[s+1], and the scenes themselves
	      // start at fileLines[s+2].
	      scripts = new int [ Integer.parseInt( fileLines[s+1]) ][][];
	      scriptArgs = new String[scripts.length][][];
	      int scenesLoaded = 0;
	      
	      //load in cartoon data
	      for( int i = s+2 ; i < fileLines.length ; i++ )
	      {
	        // Each scene starts with its command count. The inner loop advances i past that many
	        // command lines, and the outer i++ then lands on the next count. Example: with s=2 and
	        // scene counts 1 and 2, fileLines[4] is scene 0's count, [5] its command, [6] scene
	        // 1's count, and [7] and [8] its commands.
	        int scriptLength = Integer.parseInt(fileLines[i]);
	        scriptArgs[scenesLoaded]=new String[scriptLength][];
	        scripts[scenesLoaded]=new int[scriptLength][];
	        
	        for( int j = 0 ;j <scriptLength ; j++)
	        {
	          ++i;
	          
	          
	          String []commandTokens = GraphicsUtil.splitString( fileLines[i],',');

	          for( int k =0 ; k<commandTokens.length;k++)
	          {
	            commandTokens[k]=commandTokens[k].trim();
	          }
	          
	          scriptArgs[scenesLoaded][j]=new String[commandTokens.length];
	          // The int row is sized from the tokens so the conversion pass below can fill it in
	          // place. The string row allocated just above is then replaced by the token array
	          // itself.
	          scripts[scenesLoaded][j]=new int[commandTokens.length];          
	          
	          scriptArgs[scenesLoaded][j]=commandTokens;
	          
	        }
	        scenesLoaded++;
	      }
	      
	      //convert the elements (decimal or 0x-prefixed hex)
	      //to ints and store result in scripts
	      for( int i = 0 ; i < scriptArgs.length ; i++)
	      {
	        for( int j = 0 ; j < scriptArgs[i].length; j++)
	        {
	          for( int k = 0 ; k < scriptArgs[i][j].length ; k++)
	          {
	            // For example, the tokens "0", "3" and "0x1F" become {0, 3, 31}.
	            scripts[i][j][k] = parseNumber(scriptArgs[i][j][k]);
	          }
	        }
	      }

	    }
	    catch(Exception e)
	    {
	      e.printStackTrace();
	    }
  }
  
  // Parses a decimal number, or a hexadecimal one when it contains a 0x prefix.
  private int parseNumber(String s)
  {
    char[] chars = s.toCharArray();
    int num = 0;
    // Without 0x or 0X anywhere in the string, it goes to Integer.parseInt, which throws on bad
    // input. That throw ends up in loadCartoon's catch.
    if(s.indexOf("0x")==-1 && s.indexOf("0X")==-1 )
    {
      return Integer.parseInt(s);
    }
    // Hex digits are read from index 2 onward, each weighted by 16 to the power of its distance
    // from the end. Example: "0x1F" has 2 digits, giving 1*16 + 15*1 = 31.
    int digits = s.length()-2;
    for(int i = 0 ; i < digits ; i++)
    {
     
      switch(chars[i+2])
      {
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
              // Subtracting 48, the character code of '0', gives the digit's value.
              num+=((chars[i+2]-48)*pow16(digits-i-1));
          break;
        case 'A':
        case 'a':
              num+=(10*pow16(digits-i-1));
          break;
        case 'B':
        case 'b':
              num+=(11*pow16(digits-i-1));
          break;
        case 'C':
        case 'c':
              num+=(12*pow16(digits-i-1));
          break;
        case 'D':
        case 'd':
              num+=(13*pow16(digits-i-1));
          break;
        case 'E':
        case 'e':
              num+=(14*pow16(digits-i-1));
          break;
        case 'F':
        case 'f':
              num+=(15*pow16(digits-i-1));
          break;
        default:
          // Any character outside 0-9, a-f and A-F makes the whole result 0 rather than an error.
          return 0;
      }//end switch
    }//end for
    
    return num;
    
  }
  
  /**
   * Computes 16 to the given power by repeated multiplication: pow16(0)=1 and
   * pow16(3)=16*16*16=4096.
   */
  private static int pow16(int power)
  {
    if( power ==0)
    {
      return 1;
    }
    int result = 16;
    for( int i = 1 ; i < power; i++ )
    {
      result*=16;
    }
    return result;
  }

  public CartoonScene()
  {
	    // Stops any playing sound before the cartoon starts.
	    SoundPlayer.close();
 
  }
  
  public final void load()
  {
	    // Setting state 2 here means the music prompt of state 1 is passed over once load has run.
	    state = 2;

	    loadCartoon();
	    
	         
	    // loadResources returns the number of images in cartoon.pak. Opcode 0 commands index this
	    // array by their first operand.
	    int size = GraphicsUtil.loadResources("/cartoon.pak");
	    images = new Image[size];
	    for(int i = 0 ; i < images.length;i++)
	    {      
	      images[i] = GraphicsUtil.getImage(i);
	    }
	    
	   
	    // Releases the pak data once its images have been copied into the array.
	    GraphicsUtil.clearResources();
	    GraphicsUtil.clearResources();

  }

  //RUN METHODS
  public final void update()
  {
    SoundPlayer.isPlaying();
    
    switch( state )
    {
      // ask whether music should be enabled
      case 1:
        // One key code sets GameData.musicOn and the other code or a cancel press clears it. Both move
        // on to playback.
        if( GameCanvas.isKeyPressed( 65536 ) )
        {
          GameData.musicOn = true;
          state = 2;
        }
        else if( GameCanvas.isKeyPressed( 131072 ) || ConditionRegistry.isCancelPressed() )
        {
          GameData.musicOn = false;
          state = 2;
          
        }
      break;

      // play the cartoon
      case 2:
        
        // Scenes only advance when GraphicsUtil.tickCount is even, which sets the pacing. Scene 0
        // is drawn until the first advance.
        if( GraphicsUtil.tickCount %2 ==0)
        {
          // Example: with 3 scenes, even ticks move sceneIndex from 0 to 1 to 2. The next even
          // tick makes it 3, so it is put back to 2 and state becomes 3, which keeps render from
          // indexing past the last scene.
          if(++sceneIndex >= scripts.length )
          {
            sceneIndex = scripts.length-1;
            state = 3;
            // Drops the cartoon images and GameCanvas slots 45 to 47. Rendering in state 3 uses
            // neither.
            for( int i = 0 ; i < images.length ; i++ )
            {
              images[i]=null;
            }
            images=null;
            GameCanvas.images[45]=null;
            GameCanvas.images[46]=null;
            GameCanvas.images[47]=null;
          }
        }
        {
          // The skip key ends playback the same way as reaching the last scene, unless the last
          // scene has just ended it above.
          if( state == 2 && GameCanvas.isKeyPressed( 131072 ) )
          {
            state = 3;
            for( int i = 0 ; i < images.length ; i++ )
            {
              images[i]=null;
            }
            images = null;
            GameCanvas.images[45]=null;
            GameCanvas.images[46]=null;
            GameCanvas.images[47]=null;
          }
        }
      break;

      // wait for any key on the title screen
      case 3:

        if( GameCanvas.isKeyPressed( -1) )
        {
          // Switches the registry to state 12 (the title menu) whenever any key is held here.
          ConditionRegistry.getInstance().setState((byte) 12);
        }
      break;

    }
  }

  public final void render( Graphics g )
  {

    // Clears the whole screen to black before any state draws.
    g.setColor( -16777216 );
    g.fillRect( 0, 0, GameCanvas.width, GameCanvas.height );
    
    g.setFont(GameData.plainSmallFont);

    switch(state)
    {
      case 2:
        //draw script.
        for(int i = 0 ;i < scripts[sceneIndex].length ; i ++ )
        {
          //set image, x-location, and y-location and transform.
          switch(scripts[sceneIndex][i][0])
          {
            // Opcode 0 draws images[arg1] at (arg2, arg3), with arg5 choosing the transform. A
            // nonzero arg4 is passed as a colour to fillRectColor over the image's bounds.
            case 0:
              int drawTransform=0;
              // Script transform codes 1 and 2 are swapped into the values that
              // drawImageTransformed takes. Any other code leaves the transform at 0.
              switch(scripts[sceneIndex][i][5])
              {
                case 0:
                  drawTransform=0;
                  break;
                case 1:
                  drawTransform=2;
                  break;
                case 2:
                  drawTransform=1;
            }
            GraphicsUtil.drawImageTransformed(g
                                              ,images[scripts[sceneIndex][i][1]]
                                              ,scripts[sceneIndex][i][2]
                                              ,scripts[sceneIndex][i][3]
                                              ,drawTransform )  ;
            //color in image if necessary
            if(scripts[sceneIndex][i][4]!=0)
            {
              GraphicsUtil
                .fillRectColor(  g
                               ,scripts[sceneIndex][i][2]
                               ,scripts[sceneIndex][i][3]
                               ,images[scripts[sceneIndex][i][1]].getWidth()
                               ,images[scripts[sceneIndex][i][1]].getHeight()
                               ,scripts[sceneIndex][i][4] 
                              );
            }
            
            break;
            
            // Opcode 1 passes arguments 1 to 5 straight to fillRectColor.
            case 1:
              GraphicsUtil.fillRectColor(  g
                                           ,scripts[sceneIndex][i][1]
                                           ,scripts[sceneIndex][i][2]
                                           ,scripts[sceneIndex][i][3]
                                           ,scripts[sceneIndex][i][4]
                                           ,scripts[sceneIndex][i][5] 
                                         );
            break;
            
            case 2:
              // Opcode 2 builds a fresh Sprite every frame from slot 45+arg1 at (arg2, arg3),
              // applies setAnimation(arg4, arg5) and paints it.
              Sprite s= new Sprite( 45+scripts[sceneIndex][i][1]
                                  ,scripts[sceneIndex][i][2]
                                  ,scripts[sceneIndex][i][3]
                                  ,(byte) 2 
                                );
            
              //set sprites animation and paint
              s.setAnimation( scripts[sceneIndex][i][4]
                             ,scripts[sceneIndex][i][5]); 
            
            //draw sprite
              s.paint(g);
            break;
            
            // Opcode 3 passes arguments 1 to 7 to drawArcCentered. Any other opcode draws nothing.
            case 3: 
            //draw arc
              GraphicsUtil.drawArcCentered( g
                                          ,scripts[sceneIndex][i][1]
                                          ,scripts[sceneIndex][i][2]
                                          ,scripts[sceneIndex][i][3]
                                          ,scripts[sceneIndex][i][4]
                                          ,scripts[sceneIndex][i][5]
                                          ,scripts[sceneIndex][i][6]
                                          ,scripts[sceneIndex][i][7]
                                         ); 
          }//end swtich
        }//end for loop
        
        break;
      case 1:
      g.setColor( 16777215 );
      // Since - binds tighter than >>, this computes (width - textWidth) / 2: a 240-pixel screen
      // with 100-pixel text gives x = 70. The text asks whether to turn music on.
      g.drawString("是否开启音乐?", GameCanvas.width-GameData.plainSmallFont.stringWidth("是否开启音乐?")>>1,
    		  GameCanvas.height-GameData.plainSmallFont.getHeight()>>1, Graphics.TOP|Graphics.LEFT);
      // The yes and no answers sit in the bottom-left and bottom-right corners.
      g.drawString("是", 0, GameCanvas.height-GameData.plainSmallFont.getHeight(), Graphics.TOP|Graphics.LEFT);
      g.drawString("否", GameCanvas.width-GameData.plainSmallFont.stringWidth("否"), GameCanvas.height-GameData.plainSmallFont.getHeight(), Graphics.TOP|Graphics.LEFT);

      break;
      // Title screen: the logo from ConditionRegistry is centred horizontally at the top.
      case 3:
        //draw logo
        GraphicsUtil.drawImageTransformed( g
                                           ,ConditionRegistry.getInstance().beginBackImage
                                           ,GameCanvas.width
                                           -ConditionRegistry.getInstance().beginBackImage.getWidth()>>1
                                           ,0
                                           ,0 );

        //draw key prompt text
        if(blinkPhase==0)
        {
          g.setColor(0);
          blinkPhase=1;
          
        }
        else
        {
          
          // The prompt is drawn only on this branch, every other frame, which makes it blink.
          blinkPhase=0;

          GameData.primaryPanel.setFont(GameData.plainSmallFont);
          // The press-any-key prompt is drawn centred, a quarter of the screen height above the
          // bottom: y = 240 on a 320-pixel-high screen.
          GameData.primaryPanel.color=
              16777215;
          //draw text
          GameData.primaryPanel.drawText( g
                                          ,"按任意键继续" 
                                          ,GameCanvas.width
                                          -GameData.plainSmallFont.stringWidth("按任意键继续")>>1
                                          ,GameCanvas.height
                                          -GameCanvas.height/4
                                          ,Graphics.TOP|Graphics.LEFT ); 
        }
        
    }
  }
}
