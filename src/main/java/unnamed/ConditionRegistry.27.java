/*
 * Drives scripted stage sequences: it clamps and moves the camera toward points or sprites, runs
 * screen-fade handshakes, tracks title, message and dialog flags, refills a bar, creates missions
 * and grants rewards, saves and loads progress, and plays the logo intro. Most public boolean
 * methods return false until their step completes, so callers poll them repeatedly. The private
 * draw methods advance the fades and flip the shared flags that those polls read. Save and load
 * use one record, index 0, and must keep the same field order. The logo frames are drawn from
 * logoSlots, which advanceLogo updates on each tick after initLogo has loaded the images.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ConditionRegistry
{ 
    /**
     * Sprite created by createMission to replace the matching layer-12 sprite when the selected
     * mission has kind 4.
     */
    public Sprite bossSprite;
    /**
     * Last sprite whose spriteId matched in selectRole; when several match, the later one in the
     * layer wins.
     */
    public Sprite lastTarget;
    public Sprite targetSprite;
    public int phase = 0;
    public SpriteLayers spriteManager;
    public boolean active = true;
    public int blinkColor = 0;
    public String hintText;
    public String tipText;
    public int counter = 0;
    public String message = null;
    public int missionNumber;
    public byte selection;
    /**
     * Per-slot item stock counts, indexed by bag item index; loadState reallocates this with 14
     * entries before restocking.
     */
    public byte[] rawData;
    public int barValueB;
    public int barValueC;
    public byte nextPart;
    public byte badgeSlot;
    public byte altSlot;
    public CountedList armyList;
    public CountedList accessoryBag;
    public Item[] bagItems;
    public Item[] weaponItems;
    public Item[] armorItems;
    public byte[] itemCounts;
    public byte[] weaponCounts;
    public byte[] armorCounts;
    public byte armorIndex;
    public int[] altUnitOrder;
    /**
     * Static, so it is shared by every instance; it is saved and restored as a single byte.
     */
    public static byte difficulty = 0;
    public byte saveSlot;
    public int musicId;
    public int bestScore;
    public int stageFlag;
    public boolean hasNewFormat;
    /**
     * 0 hides the task animation, 1 draws the left frame of the task image and 2 draws the right
     * frame.
     */
    public byte hintState;
    /**
     * Total slide distance in pixels for the task animation, and also the number of frames it
     * lasts.
     */
    public int hintTimer;
    public int hintIndex;
    public Image hintImage;
    public Image[] hintImages;
    /**
     * Three rows of per-tick frame indices for the logo slots, where -1 leaves a slot empty.
     */
    public int[][] hintMap;
    public int hintCount;
    public Image portraitImage;
    public Image[] portraitImages;
    /**
     * Current image index for each of the three logo slots, where -1 means the slot is not drawn.
     */
    public int[] logoSlots;
    public byte currentPart;
    public TileMap map;
    public boolean dirty = false;
    public boolean loading = false;
    public Image image;
    public int selectedPartIndex;
    public Sprite enemy;
    /**
     * Clamps the target so the camera center stays between half a screen from either map edge. For
     * example, with width 240 and map width 1000, x 900 becomes 880 and x 50 becomes 120. It
     * returns true only once the camera center has reached the clamped x; the y value is passed
     * through without clamping.
     */
    public final boolean scrollToX(int x, int y)
    {
        active = true;
        final int sMapX = map.mapPixelWidth;
        if (x + (GameCanvas.width >> 1) > sMapX)
        {
            x = sMapX - (GameCanvas.width >> 1);
        }
        else if (x < GameCanvas.width >> 1)
        {
            x = GameCanvas.width >> 1;
        }
        map.follow(x, y, 25, 25);
        if (x == TileMap.cameraX + (GameCanvas.width >> 1))
        {
            return true;
        }
        return false;
    }

    public final boolean scrollToRole(int levelId)
    {
        active = true;
        int sMapX = 0;
        int sMapY = 0;
        int k = 0;
        // Scans the whole group without breaking, so the last sprite with a matching id supplies
        // the position. If no sprite matches, the position stays at 0,0, which clamps to the left
        // edge.
        while (k < SpriteLayers.layers[getSpriteGroupIndex(levelId)].length)
        {
            if (SpriteLayers.layers[getSpriteGroupIndex(levelId)][k].spriteId == levelId)
            {
                sMapX = SpriteLayers.layers[getSpriteGroupIndex(levelId)][k].x;
                sMapY = SpriteLayers.layers[getSpriteGroupIndex(levelId)][k].y;
            }
            k++;
        }
        // Uses the same horizontal clamp as scrollToX, so completion is detected against the
        // clamped center rather than the sprite's own x.
        if (sMapX + (GameCanvas.width >> 1) > map.mapPixelWidth)
        {
            sMapX = map.mapPixelWidth - (GameCanvas.width >> 1);
        }
        else if (sMapX < GameCanvas.width >> 1)
        {
            sMapX = GameCanvas.width >> 1;
        }
        map.follow(sMapX, sMapY, 25, 25);
        if (sMapX == TileMap.cameraX + (GameCanvas.width >> 1))
        {
            return true;
        }
        return false;
    }

    public final boolean selectRole(int levelId)
    {
        // Clears active, which scrollToX and scrollToRole set again. The method always reports
        // success, even when no sprite matches and lastTarget is left unchanged.
        active = false;
        int k = 0;
        while (k < SpriteLayers.layers[getSpriteGroupIndex(levelId)].length)
        {
            if (SpriteLayers.layers[getSpriteGroupIndex(levelId)][k].spriteId == levelId)
            {
                lastTarget = SpriteLayers.layers[getSpriteGroupIndex(levelId)][k];
            }
            k++;
        }
        return true;
    }

    public boolean fullscreen = false;
    public boolean flagLeft = false;
    public boolean active2 = true;
    public boolean pointerDown = false;
    public boolean active4 = true;
    public boolean confirming = false;
    public boolean active5 = true;
    public boolean cameraLocked = false;
    public Image bulletImage;
    public Image bgImage;
    public Image enemyImage;
    /**
     * Starts a fade on the first call: it records the direction, clears active2 and sets
     * fullscreen, so this call returns false. Later calls return active2, which stays false until
     * drawBackButton finishes its fade. The first call after that clears fullscreen and returns
     * true.
     */
    public final boolean confirmDialog(int direction)
    {
        if (fullscreen)
        {
            if (active2)
            {
                fullscreen = false;
            }
            return active2;
        }
        if (direction == 0)
        {
            flagLeft = false;
        }
        else
        {
            flagLeft = true;
        }
        active2 = false;
        fullscreen = true;
        // active2 was just cleared, so this branch cannot run on the starting call, and that call
        // always reports not finished.
        if (active2)
        {
            fullscreen = false;
        }
        return active2;
    }

    private void drawBackButton(Graphics paramGraphics2D)
    {
        if (active2)
        {
            return;
        }
        // When the row fade reports completion, loading is set to true, which makes the next
        // isBackClicked call start the second fade.
        if (ScreenEffects.fadeOutRows(paramGraphics2D, 0, 0, GameCanvas.width, GameCanvas.height, flagLeft))
        {
            loading = true;
            active2 = true;
        }
    }

    public boolean active3 = true;
    public Image image2;
    /**
     * Consumes the loading flag once: it clears active3, so the call returns false until
     * drawOkButton finishes its fade and sets active3 back to true.
     */
    public final boolean isBackClicked()
    {
        if (loading)
        {
            active3 = false;
            loading = false;
        }
        return active3;
    }

    private void drawOkButton(Graphics paramGraphics2D)
    {
        if (active3)
        {
            return;
        }
        if (ScreenEffects.fadeOut(paramGraphics2D, 0, 0, GameCanvas.width, GameCanvas.height))
        {
            active3 = true;
        }
    }

    /**
     * On the first poll it clears active4 and marks pointerDown, so the white fade-in in
     * drawUpButton begins. Once that fade sets active4, the next poll resets pointerDown and
     * returns true, so a later poll starts a new cycle.
     */
    public final boolean isUpPressed()
    {
        if (!pointerDown)
        {
            active4 = false;
            pointerDown = true;
        }
        if (active4)
        {
            pointerDown = false;
        }
        return active4;
    }

    private void drawUpButton(Graphics paramGraphics2D)
    {
        if (active4)
        {
            return;
        }
        if (ScreenEffects.fadeInWhite(paramGraphics2D, 0, 0, GameCanvas.width, GameCanvas.height))
        {
            // Sets confirming so that isDownPressed starts the follow-up white fade-out.
            confirming = true;
            active4 = true;
        }
    }

    public final boolean isDownPressed()
    {
        // Consumes the confirming flag left by drawUpButton and returns false until
        // drawDownButton's fade restores active5.
        if (confirming)
        {
            active5 = false;
            confirming = false;
        }
        return active5;
    }

    private void drawDownButton(Graphics paramGraphics2D)
    {
        if (active5)
        {
            return;
        }
        if (ScreenEffects.fadeOutWhite(paramGraphics2D, 0, 0, GameCanvas.width, GameCanvas.height))
        {
            active5 = true;
        }
    }

    public String title;
    public boolean finished = false;

    /**
     * Stores the title only when none is pending and clears finished. The title is kept until
     * finished is set to true, then the stored title is dropped and true is returned.
     */
    public final boolean showTitle(String title)
    {
        if (this.title == null)
        {
            this.title = title;
            finished = false;
        }
        if (finished)
        {
            this.title = null;
        }
        return finished;
    }

    public final boolean setTitle(String message)
    {
        this.message = message;
        // Sets finished2 so that the message is shown; hideText clears it again.
        this.finished2 = true;
        return true;
    }

    private void drawMessage(Graphics paramGraphics2D)
    {
        paramGraphics2D.setColor(0);
        paramGraphics2D.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        GameData.primaryPanel.color = 16777215;
        GameData.primaryPanel.setFont(GameData.plainSmallFont);
        // Centers the text horizontally from its character count times the fixed CJK glyph width.
        // For example, a width of 240 and 10 characters at 12 pixels each gives (240 - 120) >> 1 =
        // 60.
        int k = GameCanvas.width - message.toCharArray().length * GameData.primaryPanel.getCjkCharWidth() >> 1;
        // Anchor 20 is TOP|LEFT, so the text's top edge sits 20 pixels above the vertical middle.
        GameData.primaryPanel.drawText(paramGraphics2D, message, k, (GameCanvas.height >> 1) - 20, 20);
    }

    public boolean finished2 = false;
    public final boolean hideText()
    {
        finished2 = false;
        return true;
    }

    /**
     * The index argument is not read; the method only locks the camera and reports success at
     * once.
     */
    public final boolean showImage(byte index)
    {
        cameraLocked = true;
        return true;
    }

    private static void drawPlaceholder(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        g.setColor(16777215);
        // Anchor TOP|LEFT puts the string's top-left corner at the screen center rather than
        // centering the text.
        g.drawString("这里画图片", GameCanvas.width >> 1, GameCanvas.height >> 1, 20);
    }

    public final boolean hideImage()
    {
        cameraLocked = false;
        return true;
    }

    public boolean dirty2 = false;
    public boolean finished3 = false;
    public String levelName;
    /**
     * On the first poll it stores the title as levelName, switches to state 9 and, when sound is
     * on, restarts music with track 2. When finished3 later becomes true, the poll returns true
     * after going back to state 0 and clearing dirty2 and dirty, so the next call starts over.
     */
    public final boolean showDialog(String title)
    {
        if (!dirty2)
        {
            dirty2 = true;
            finished3 = false;
            levelName = title;
            setState((byte) 9);
            if (GameData.soundEnabled)
            {
                SoundPlayer.close();
                SoundPlayer.play(2);
                musicId = 2;
            }
        }
        if (finished3)
        {
            dirty2 = false;
            setState((byte) 0);
            dirty = false;
        }
        return finished3;
    }

    public boolean bossAlive = false;
    public boolean canMove = true;
    /**
     * The first call arms the refill and returns false; each later call fills barValueB by one
     * step. When the bar is already full, canMove is set, bossAlive is reset for the next use and
     * true is returned.
     */
    public final boolean isTimerDone()
    {
        if (!bossAlive)
        {
            bossAlive = true;
            canMove = false;
        }
        else
        {
            updateProgress2();
        }
        if (canMove)
        {
            bossAlive = false;
        }
        return canMove;
    }

    private void updateProgress2()
    {
        // Adds a twentieth of the maximum per call and clamps at the maximum. With barMaxB 100 and
        // the bar at 0, twenty calls fill it, and the call after that reports completion.
        if (barValueB != barMaxB)
        {
            barValueB += barMaxB / 20;
            if (barValueB > barMaxB)
            {
                barValueB = barMaxB;
            }
        }
        else
        {
            canMove = true;
            blinkColor = 0;
        }
    }

    public Image digitImage;
    public Image arrowImage2;
    public byte costSlot;
    /**
     * Acts on the first sprite in the role's group whose id matches and returns at once. Role 0
     * loads the stage banner, while any other role records skillSlot in costSlot before
     * loadCharacter receives the sprite. It returns false when no sprite matches.
     */
    public final boolean useRole(byte roleIndex, byte skillSlot)
    {
        int k = 0;
        while (k < SpriteLayers.layers[getSpriteGroupIndex(roleIndex)].length)
        {
            if (SpriteLayers.layers[getSpriteGroupIndex(roleIndex)][k].spriteId == roleIndex)
            {
                if (roleIndex != 0)
                {
                    costSlot = skillSlot;
                    loadCharacter(SpriteLayers.layers[getSpriteGroupIndex(roleIndex)][k]);
                }
                else
                {
                    loadStageBanner();
                }
                return true;
            }
            k++;
        }
        System.out.println("没找到施放无双的角色");
        return false;
    }

    public int exp;
    public final void applyRewards()
    {
        // Mission parameters are laid out as gold base and exponent, then a pair count at index 2,
        // then pairs of item index and quantity from index 3.
        gold += GameData.timesPowerOfTen(Controls.getInstance().parameters[0], Controls.getInstance().parameters[1]);
        final byte n = Controls.getInstance().parameters[2];
        int i = 0;
        while (i < n)
        {
            int j = 0;
            // For pair i, index 3+2i holds the bag item index and 4+2i holds its quantity. For
            // example, with a pair count of 2 and values 5,3,7,1, item 5 is stocked three times
            // and item 7 once.
            while (j < Controls.getInstance().parameters[3 + (i << 1) + 1])
            {
                stockItem(bagItems[Controls.getInstance().parameters[3 + (i << 1)]]);
                j++;
            }
            i++;
        }
    }

    private void drawTaskAnim(Graphics g)
    {
        int xoff;

        if (hintState == 0)
        {
            return;
        }
        // The task image is loaded lazily on first use and then reused for later frames.
        if (digitFont == null)
        {
            try
            {
                digitFont = Image.createImage("/task.png");
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        // The shift is applied after the subtraction, so this centers a half-width frame
        // horizontally.
        xoff = (GameCanvas.width - (digitFont.getWidth() >> 1) >> 1);
        // The frame starts hintTimer/2 pixels above center and moves down one pixel per call, so
        // over hintTimer calls it slides across the center.
        final int yoff = (GameCanvas.height - (digitFont.getHeight() >> 1) >> 1) - (hintTimer >> 1);
        // the image holds two frames side by side
        if (hintState == 1)
        {
            GraphicsUtil.drawRegionSafe(g, digitFont, 0, 0, digitFont.getWidth() >> 1, digitFont.getHeight(), xoff, yoff + hintIndex);
        }
        else if (hintState == 2)
        {
            GraphicsUtil.drawRegionSafe(g, digitFont, digitFont.getWidth() >> 1, 0, digitFont.getWidth() >> 1, digitFont.getHeight(), xoff, yoff + hintIndex);
        }
        hintIndex++;
        // Once hintIndex reaches hintTimer, the animation stops and resets so the next hintState
        // change replays it from the top.
        if (hintIndex >= hintTimer)
        {
            hintState = 0;
            hintIndex = 0;
        }
    }

    public final void newMission()
    {
        // In mode 1 the finished mission's rewards are granted and dirty is set; in other modes
        // the task animation's second frame is queued instead.
        if (Controls.getInstance().mode == 1)
        {
            applyRewards();
            dirty = true;
        }
        else
        {
            hintState = 2;
        }
        missionNumber++;
        // Mission names are built from the incremented counter, so mission_3 follows mission_2.
        createMission(("mission_" + missionNumber));
        System.out.println(("创建任务" + missionNumber));
    }

    public final boolean createMission(String mission)
    {
        // Resets bufferLength to -1 on every call, including the null case that returns false.
        bufferLength = -1;
        if (mission == null)
        {
            return false;
        }
        Controls.getInstance().select(mission);
        // For kind-4 missions, each matching layer-12 sprite is replaced by a new sprite of type 2
        // at the same position, which is given unit stats before the old sprite is removed.
        if (Controls.getInstance().kind == 4)
        {
            int i = 0;
            while (i < SpriteLayers.layers[12].length)
            {
                final Sprite enemySprite = SpriteLayers.layers[12][i];
                if (enemySprite.spriteId == Controls.getInstance().currentId())
                {
                    bossSprite = Sprite.create(Controls.getInstance().currentId(), enemySprite.x, enemySprite.y, (byte) 2);
                    SpriteLayers.add(12, bossSprite);
                    initUnitStats(bossSprite);
                    spriteManager.remove(enemySprite);
                }
                i++;
            }
        }
        System.out.println(("创建任务" + mission));
        return true;
    }

    public int level = 1;
    /**
     * Writes progress into record 0. The order is the bar and score ints, then the three stock
     * lists as count followed by index and count pairs, then slot bytes, event bytes, flags,
     * mission number and level, and finally the grid for kind-2 missions. loadState reads the same
     * order back.
     */
    private void saveState()
    {
        try
        {
            final ByteArrayOutputStream bais = new ByteArrayOutputStream();
            final DataOutputStream dis = new DataOutputStream(bais);
            dis.writeInt(mapHeight);
            dis.writeInt(barValueA);
            dis.writeInt(barValueB);
            dis.writeInt(gold);
            dis.writeInt(barValueC);
            dis.writeInt(exp);
            dis.writeInt(bestScore);
            dis.writeInt(firstList.length);
            int i = 0;
            while (i < firstList.length)
            {
                dis.writeInt(firstList[i]);
                dis.writeByte(itemCounts[firstList[i]]);
                i++;
            }
            dis.writeInt(attackIndices.length);
            i = 0;
            while (i < attackIndices.length)
            {
                dis.writeInt(attackIndices[i]);
                dis.writeByte(weaponCounts[attackIndices[i]]);
                i++;
            }
            dis.writeInt(altUnitOrder.length);
            i = 0;
            while (i < altUnitOrder.length)
            {
                dis.writeInt(altUnitOrder[i]);
                dis.writeByte(armorCounts[altUnitOrder[i]]);
                i++;
            }
            dis.writeByte(armorIndex);
            dis.writeByte(boostType);
            dis.writeByte(badgeSlot);
            dis.writeByte(altSlot);
            i = 0;
            // Event bytes are written without a length prefix, so loadState relies on eventData
            // already having the same length.
            while (i < eventData.length)
            {
                dis.writeByte(eventData[i]);
                i++;
            }
            // Only the low 8 bits of stageFlag are stored, since writeByte truncates the int.
            dis.writeByte(stageFlag);
            dis.writeByte(difficulty);
            dis.writeByte(saveSlot);
            dis.writeInt(missionNumber);
            dis.writeInt(level);
            // The grid is stored only while the current mission has kind 2; loadState reselects
            // the saved mission before checking kind, so both sides agree.
            if (Controls.getInstance().kind == 2)
            {
                final byte[][] map = Controls.getInstance().grid;
                i = 0;
                while (i < map.length)
                {
                    int j = 0;
                    while (j < map[i].length)
                    {
                        dis.writeByte(map[i][j]);
                        j++;
                    }
                    i++;
                }
            }
            final byte[] array = bais.toByteArray();
            GraphicsUtil.writeRecord(0, array);
            bais.close();
            dis.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Refills barValueA to maxHp after every save attempt, whether or not the write succeeded.
        barValueA = maxHp;
    }

    public int mapHeight;
    public int barMaxB;
    public int maxHp;
    public int gold;
    public byte[] eventData;
    public int bufferLength = 0;
    /**
     * Rebuilds progress from record 0 in the same order that saveState wrote it. The bars are
     * first reset to their maximums and the lists are recreated, so a partial read keeps those
     * defaults. Any exception is only printed, and the method always returns true.
     */
    private boolean loadState()
    {
        try
        {
            final ByteArrayInputStream bais = new ByteArrayInputStream(GraphicsUtil.readRecord(0));
            final DataInputStream dis = new DataInputStream(bais);
            barValueA = maxHp;
            barValueB = barMaxB;
            armyList = new CountedList();
            battleStats = new CountedList();
            accessoryBag = new CountedList();
            mapHeight = dis.readInt();
            barValueA = dis.readInt();
            barValueB = dis.readInt();
            gold = dis.readInt();
            barValueC = dis.readInt();
            exp = dis.readInt();
            // Stats are recomputed right after exp is read, before the stock lists are restored.
            computeStats();
            bestScore = dis.readInt();
            // An exp of 6 or more marks hasNewFormat.
            if (exp >= 6)
            {
                hasNewFormat = true;
            }
            final int bagSizeA = dis.readInt();
            itemCounts = null;
            itemCounts = new byte[14];
            int k = 0;
            int index = 0;
            while (k < bagSizeA)
            {
                index = dis.readInt();
                final byte num = dis.readByte();
                int i = 0;
                while (i < num)
                {
                    // Restocking calls stockItem once per unit, so a saved count of 3 adds the
                    // same item three times.
                    stockItem(bagItems[index]);
                    i++;
                }
                k++;
            }
            final int bagSizeB = dis.readInt();
            k = 0;
            index = 0;
            while (k < bagSizeB)
            {
                index = dis.readInt();
                final byte num = dis.readByte();
                int i = 0;
                while (i < num)
                {
                    stockItem(weaponItems[index]);
                    i++;
                }
                k++;
            }

            final int bagSizeC = dis.readInt();
            k = 0;
            index = 0;
            while (k < bagSizeC)
            {
                index = dis.readInt();
                final byte num = dis.readByte();
                int i = 0;
                while (i < num)
                {
                    stockItem(armorItems[index]);
                    i++;
                }
                k++;
            }
            armorIndex = dis.readByte();
            boostType = dis.readByte();
            // The formation and boost are applied as soon as their bytes are read, before the
            // badge and alternate slots.
            setFormation(armorIndex);
            applyBoost(boostType);
            badgeSlot = dis.readByte();
            altSlot = dis.readByte();
            int i = 0;
            while (i < eventData.length)
            {
                eventData[i] = dis.readByte();
                i++;
            }
            stageFlag = dis.readByte();
            difficulty = dis.readByte();
            saveSlot = dis.readByte();
            missionNumber = dis.readInt();
            this.level = dis.readInt();
            // Indices are updated for the restored level before the mission is recreated from its
            // number.
            updateAllIndices(this.level);
            createMission(("mission_" + missionNumber));
            // This runs after createMission has reselected the mission, because only then does
            // kind reflect the saved mission and the grid have the right shape.
            if (Controls.getInstance().kind == 2)
            {
                i = 0;
                while (i < Controls.getInstance().grid.length)
                {
                    int j = 0;
                    while (j < Controls.getInstance().grid[i].length)
                    {
                        Controls.getInstance().grid[i][j] = dis.readByte();
                        j++;
                    }
                    i++;
                }
            }
            dis.close();
            bais.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return true;
    }

    private void saveStateSafely()
    {
        try
        {
            saveState();
            // A garbage collection is requested after saving to free the temporary buffers.
            System.gc();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public int barValueA;
    public byte boostType;
    public CountedList battleStats;
    public int[] attackIndices;
    public Image arrowImage3;
    private void initLogo()
    {
        // frame sequences for the three logo slots
        hintMap = new int[][]{{-1, -1, -1, -1, -1, -1, -1, -1, 2, 3, 4, 2, 3, 4, 2, 3, 4, 2, 3, 4, 6, 6, 6, 6, 6, 6, 6, 6,
                6, 6, 6, 6, 6, 6, 6, 6, 6},
                {2, 3, 4, 2, 3, 4, 2, 3, 4, 2, 3, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
                5, 5, 5, 5, 5},
                {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 2, 3, 4, 2, 3, 4, 2, 3, 4, 7, 7, 7,
                7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7}};

        hintImages = new Image[8];
        portraitImages = new Image[2];
        try
        {
            // Loads frames /logo/0.png through /logo/7.png. A failed load stops the sequence at
            // that point, so later images stay null.
            for (int i = 0; i < hintImages.length; i++)
            {
                hintImages[i] = Image.createImage("/logo/" + i + ".png");
            }
            portraitImages[0] = Image.createImage("/logo/star1.png");
            portraitImages[1] = Image.createImage("/logo/star2.png");
            hintImage = Image.createImage("/logo/logoBack.png");
            System.out.println("1111111111111");
            portraitImage = Image.createImage("/sanGuoLogo.png");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public int mapMapY;
    /**
     * Drops the frame images, the back image and the portrait so they can be collected;
     * portraitImages is kept.
     */
    private void releaseLogo()
    {
        for (int i = 0; i < hintImages.length; i++)
        {
            hintImages[i] = null;
        }
        hintImages = null;
        hintImage = null;
        portraitImage = null;
    }

    /**
     * Runs once per tick. Ticks 0 to 9 show frames 5, 0 and 1, and ticks 10 to 14 blank all slots.
     * From tick 15 the slots follow hintMap column by column; row 0 has 37 entries, so this lasts
     * to tick 51. At tick 52 the state moves to 14 and the logo images are released.
     */
    private void advanceLogo()
    {
        if (hintCount < 10)
        {
            logoSlots[0] = 5;
            logoSlots[1] = 0;
            logoSlots[2] = 1;
        }
        else if (hintCount < 15)
        {
            logoSlots[0] = -1;
            logoSlots[1] = -1;
            logoSlots[2] = -1;
        }
        else if (hintCount < 15 + hintMap[0].length)
        {
            // All three rows are read at the same column, so rows 1 and 2 must be at least as long
            // as row 0.
            logoSlots[0] = hintMap[0][hintCount - 15];
            logoSlots[1] = hintMap[1][hintCount - 15];
            logoSlots[2] = hintMap[2][hintCount - 15];
        }
        else
        {
            setState((byte) 14);
            releaseLogo();
        }
        hintCount++;
    }

    public Image digitFont;
    public int currentZone;
    public int cursorSpeed;
    public int cursorDelay;
    private void drawLogo(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        // When hintCount is negative, a fixed rating layout is drawn instead. It shows the
        // portrait above center, then frame 5 followed by three star1 and two star2 images, spaced
        // w pixels apart on one row.
        if (hintCount < 0)
        {
            final int w = portraitImages[0].getWidth() + 2;
            g.drawImage(portraitImage, GameCanvas.width - portraitImage.getWidth() >> 1, (GameCanvas.height >> 1) - portraitImage.getHeight(), 20);
            g.drawImage(hintImages[5], (GameCanvas.width - hintImages[5].getWidth() >> 1) - w * 3 + 5, (GameCanvas.height >> 1) + 10, 20);
            g.drawImage(portraitImages[0], (GameCanvas.width - w >> 1) - w, (GameCanvas.height >> 1) + 10 + (hintImages[5].getHeight() - portraitImages[0].getHeight() >> 1), 20);
            g.drawImage(portraitImages[0], GameCanvas.width - w >> 1, (GameCanvas.height >> 1) + 10 + (hintImages[5].getHeight() - portraitImages[0].getHeight() >> 1), 20);
            g.drawImage(portraitImages[0], (GameCanvas.width - w >> 1) + w, (GameCanvas.height >> 1) + 10 + (hintImages[5].getHeight() - portraitImages[0].getHeight() >> 1), 20);
            g.drawImage(portraitImages[1], (GameCanvas.width - w >> 1) + w * 2, (GameCanvas.height >> 1) + 10 + (hintImages[5].getHeight() - portraitImages[0].getHeight() >> 1), 20);
            g.drawImage(portraitImages[1], (GameCanvas.width - w >> 1) + w * 3, (GameCanvas.height >> 1) + 10 + (hintImages[5].getHeight() - portraitImages[0].getHeight() >> 1), 20);
            return;
        }
        // Precedence applies the -2 before the shift, which places the back image at ((height -
        // imageHeight) - 2) >> 1.
        g.drawImage(hintImage, GameCanvas.width - hintImage.getWidth() >> 1, -2 + (GameCanvas.height - hintImage.getHeight()) >> 1, 20);
        if (logoSlots[0] != -1)
        {
            // Slots sit at fixed x positions around a 52-pixel center cell. With width 240, slot 0
            // is at 42, slot 1 at 94 and slot 2 at 147, and each slot is centered vertically by
            // its own image height.
            g.drawImage(hintImages[logoSlots[0]], (GameCanvas.width - 52 >> 1) - 52, GameCanvas.height - hintImages[logoSlots[0]].getHeight() >> 1, 20);
        }
        if (logoSlots[1] != -1)
        {
            g.drawImage(hintImages[logoSlots[1]], GameCanvas.width - 52 >> 1, GameCanvas.height - hintImages[logoSlots[1]].getHeight() >> 1, 20);
        }
        if (logoSlots[2] != -1)
        {
            g.drawImage(hintImages[logoSlots[2]], (GameCanvas.width >> 1) + 27, GameCanvas.height - hintImages[logoSlots[2]].getHeight() >> 1, 20);
        }
    }

    /**
     * Item indices whose counts saveState writes from itemCounts.
     */
    public int[] firstList;
    public Image bufferImage;
}
