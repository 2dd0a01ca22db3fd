/*
 * Animates and draws a multi-part sprite from per-id tables, which readSprite fills into static
 * arrays with 51 slots. Each id's file gives sheet regions, frames made of draw commands with
 * eight bound values, and animation groups of (frame number, duration) pairs. An instance copies
 * one group's frame numbers into frameList through setAnimation. stepFrame or advanceFrame moves
 * frameIndex as frameTimer passes each frame's duration, then refreshes bounds from the current
 * frame, mirrored by flipX and flipY. paint draws the current frame's commands from
 * GameCanvas.images[spriteId] relative to TileMap.cameraX and cameraY, so an id's tables and sheet
 * must be loaded before a Sprite of that id is built or drawn.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite implements ScriptHost {

    public byte state;
    public byte targetMapId;
    private byte timerMode;

    /**
     * Position within frameList, not a frame number; frameList[frameIndex] selects the frame in
     * frameCommands and frameBounds.
     */
    public int frameIndex;
    /**
     * Ticks spent on the current frame, counted by tickTimer.
     */
    public int frameTimer;
    public byte layerIndex;
    public byte renderLayer;
    public int x;
    public int y;
    public int hitboxWidth;
    public int hitboxHeight;
    /**
     * When false, stepFrame and advanceFrame stop counting ticks but still refresh bounds.
     */
    public boolean active;
    /**
     * When true, stepFrame and advanceFrame return at once without touching bounds.
     */
    public boolean stopped;
    public boolean visible;
    public int spriteId;
    public int animationVariant;
    public int animationId;
    public boolean flipX;
    public boolean flipY;
    /**
     * 1 while flipX is set and 0 otherwise; only toggleFlip keeps it in step.
     */
    public byte flipBits;
    public int[] frameList;
    public int startFrame;
    public int activeTicksLeft;
    // Movement speed given at spawn (the player gets 18).
    public int speed;
    // The two parameters a map object carries, copied on at spawn (player_bz and indicator objects).
    public int primaryParam, secondaryParam;

    public int dropType;
    /**
     * Two boxes of four values (x1, y1, x2, y2) at indices 0 to 3 and 4 to 7, copied from the
     * current frame's bounds.
     */
    public short[] bounds;
    /**
     * Per id, four shorts for each sheet region: x, y, width, height.
     */
    public static short[][] spriteRegions;
    /**
     * Per id and frame, four shorts for each draw command: region index, transform code, x offset,
     * y offset.
     */
    public static short[][][] frameCommands;
    /**
     * Per id, eight bytes for each frame, with frame n starting at n * 8.
     */
    public static byte[][] frameBounds;
    /**
     * Per id and animation group, (frame number, duration) pairs: the frame at the even index and
     * the duration at the odd index.
     */
    public static int[][][] frameOffsets;
    /**
     * Per id, the number of frames in each animation group.
     */
    public static short[][] frameCounts;

    public Sprite(int spriteId, int x, int y, byte renderLayer) {
        activeTicksLeft = 400;
        state = 0;
        targetMapId = 0;
        timerMode = 0;
        dropType = 0;
        bounds = new short[8];
        // Starts on animation group 0 at index 0, because startFrame is still 0 here. The id's
        // frameCounts and frameBounds must already be loaded.
        frameList = new int[frameCounts[spriteId][0]];
        fillFrames(spriteId, startFrame, frameList);
        active = true;
        visible = true;
        this.spriteId = spriteId;
        this.renderLayer = renderLayer;
        setPosition(x, y);
        updateBounds(spriteId, flipX, flipY);
    }

    private static short[] swapShorts(short[] list, int leftIndex, int rightIndex) {
        // Swaps in place and returns the same array, so updateBounds can reassign it.
        short temp = list[leftIndex];
        list[leftIndex] = list[rightIndex];
        list[rightIndex] = temp;
        return list;
    }

    static {
        // 51 slots, one per sprite id; each stays null until readSprite loads that id.
        spriteRegions = new short[51][];
        frameCommands = new short[51][][];
        frameBounds = new byte[51][];
        frameOffsets = new int[51][][];
        frameCounts = new short[51][];
    }

    public final int getLeft(int boundsMode) {
        // boundsMode 1 reads the first box (indices 0 to 3); any other value reads the second box
        // (4 to 7).
        return bounds[boundsMode == 1 ? 0 : 4];
    }

    public final int getWidth(int boundsMode) {
        // An absolute difference keeps the width positive whatever order the two edges are stored
        // in.
        return Math.abs(bounds[boundsMode == 1 ? 2 : 6] - bounds[boundsMode == 1 ? 0 : 4]);
    }

    public final int getTop(int boundsMode) {
        return bounds[boundsMode == 1 ? 1 : 5];
    }

    public final int getHeight(int boundsMode) {
        return Math.abs(bounds[boundsMode == 1 ? 3 : 7] - bounds[boundsMode == 1 ? 1 : 5]);
    }

    private boolean tickTimer(int limit) {
        // Counts only while timerMode is 0 and fires once frameTimer passes limit. A duration of 2
        // holds the frame for three ticks (1, 2, 3), then resets to 0.
        if (timerMode == 0) {
            frameTimer++;
            if (frameTimer > limit) {
                frameTimer = 0;
                return true;
            }
        }
        return false;
    }



    public static void loadSprite(int spriteId) {
        try {
            DataInputStream stream;
            // The path is /sprite/ + ScriptHost.resourceNames[spriteId] + .bin. Because it is
            // absolute, the class whose getResourceAsStream is called does not matter.
            readSprite(stream = new DataInputStream("aa".getClass().getResourceAsStream(new StringBuffer().append("/sprite/").append(ScriptHost.resourceNames[spriteId]).append(".bin").toString())), spriteId);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final Sprite create(int spriteId, int x, int y, byte renderLayer) {
        // Allocates the shared 51-slot image table on first use. It then calls
        // ConditionRegistry.loadSprite for the id and runs the collector before the constructor,
        // which needs that id's tables in place.
        if (GameCanvas.images == null) {
            GameCanvas.images = new Image[51];
        }
        ConditionRegistry.loadSprite(spriteId);
        System.gc();
        return new Sprite(spriteId, x, y, renderLayer);
    }

    public static void readSprite(DataInputStream stream, int spriteId) {
        try {
            short numRegions = 0;
            // Layout: a short region count, then four shorts per region. Next a short frame count,
            // and per frame a byte command count, four shorts per command and eight bound bytes.
            // Last a short group count, and per group a byte frame count and two ints per frame.
            int numShorts = (numRegions = stream.readShort()) << 2;
            spriteRegions[spriteId] = new short[numShorts];
            readShorts(stream, spriteRegions[spriteId], 0, numShorts);
            short numFrames = stream.readShort();
            frameBounds[spriteId] = new byte[numFrames << 3];
            frameCommands[spriteId] = new short[numFrames][];
            for (int frameIndex = 0; frameIndex < numFrames; frameIndex++)
                try {
                    byte numCommands;
                    int commandShorts = (numCommands = stream.readByte()) << 2;
                    int boundsOffset = frameIndex << 3;
                    frameCommands[spriteId][frameIndex] = new short[commandShorts];
                    readShorts(stream, frameCommands[spriteId][frameIndex], 0, commandShorts);
                    readBytes(stream, frameBounds[spriteId], boundsOffset, 8);
                } catch (Exception e) {
                }

            short numGroups = stream.readShort();
            if (spriteId == 18) {
                System.out.println(new StringBuffer().append("i1 is").append(numGroups).toString());
            }
            frameOffsets[spriteId] = new int[numGroups][];
            frameCounts[spriteId] = new short[numGroups];
            for (int groupIndex = 0; groupIndex < numGroups; groupIndex++) {
                byte groupFrameCount = stream.readByte();
                new StringBuffer().append(groupFrameCount).append("").toString();
                int numInts = groupFrameCount * 2;
                frameCounts[spriteId][groupIndex] = groupFrameCount;
                frameOffsets[spriteId][groupIndex] = new int[numInts];
                readInts(stream, frameOffsets[spriteId][groupIndex], 0, numInts);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fillFrames(int spriteId, int animationGroup, int[] frames) {
        // Copies the frame numbers (the even slots) of one group; frames must have room for
        // frameCounts[spriteId][animationGroup] entries.
        for (int frameIndex = 0; frameIndex < frameCounts[spriteId][animationGroup]; frameIndex++) {
            frames[frameIndex] = getFrameValue(spriteId, animationGroup, frameIndex);
        }
    }

    private static int readShorts(DataInputStream stream, short[] shorts, int startIndex, int count) {
        // Each reader stops at the first failed read and returns -1, leaving the rest of the
        // target unchanged; on success it returns count.
        try {
            for (int index = 0; index < count; index++) {
                shorts[startIndex + index] = stream.readShort();
            }

            return count;
        } catch (Exception exception) {
            return -1;
        }
    }

    private static int readBytes(DataInputStream stream, byte[] bytes, int startIndex, int count) {
        try {
            for (int index = 0; index < count; index++) {
                bytes[startIndex + index] = stream.readByte();
            }

            return count;
        } catch (Exception exception) {
            return -1;
        }
    }

    private static int readInts(DataInputStream stream, int[] ints, int startIndex, int count) {
        try {
            for (int index = 0; index < count; index++) {
                ints[startIndex + index] = stream.readInt();
            }

            return count;
        } catch (Exception exception) {
            return -1;
        }
    }

    private static int getFrameValue(int spriteId, int groupIndex, int frameIndex) {
        // Returns -1 when the group or frame is out of range.
        if (groupIndex >= 0 && groupIndex < frameCounts[spriteId].length) {
            if (frameIndex >= 0 && frameIndex < frameCounts[spriteId][groupIndex]) {
                return frameOffsets[spriteId][groupIndex][frameIndex * 2];
            }
            return -1;
        }
        return -1;
    }

    private final void updateBounds(int spriteId, boolean flipX, boolean flipY) {
        // Reloads the current frame's eight stored values on every call, so a flip is always
        // applied to fresh data and never twice.
        for (int boundIndex = 0; boundIndex < 8; boundIndex++) {
            bounds[boundIndex] = frameBounds[spriteId][frameList[frameIndex] * 8 + boundIndex];
        }

        // A flip negates that axis and swaps the box's two edges so the smaller value stays first:
        // x values -5 and 10 become 5 and -10, then -10 and 5.
        if (flipX) {
            for (int boundIndex = 0; boundIndex < 8; boundIndex += 2) {
                bounds[boundIndex] = (short) (bounds[boundIndex] * -1);
            }

            bounds = swapShorts(bounds, 0, 2);
            bounds = swapShorts(bounds, 4, 6);
        }
        if (flipY) {
            for (int boundIndex = 1; boundIndex < 8; boundIndex += 2) {
                bounds[boundIndex] = (short) (bounds[boundIndex] * -1);
            }

            bounds = swapShorts(bounds, 1, 3);
            bounds = swapShorts(bounds, 5, 7);
        }
    }

    public final void setPosition(int newX, int newY) {
        x = newX;
        y = newY;
    }

    private boolean lockX;
    private boolean lockY;

    public final void translate(int dx, int dy) {
        // Each axis moves only while it is not locked; advance does the same with the stored stepX
        // and stepY.
        if (!lockX) {
            x += dx;
        }
        if (!lockY) {
            y += dy;
        }
    }

    public int stepX;
    public int stepY;

    public final void advance() {
        if (!lockX) {
            x += stepX;
        }
        if (!lockY) {
            y += stepY;
        }
    }

    public final void toggleFlip(int direction) {
        // Only 1 (horizontal) and 2 (vertical) do anything. Bounds pick up the new flip on the
        // next setAnimation, stepFrame or advanceFrame call.
        switch (direction) {
            case 1:
                flipX = !flipX;
                flipBits = !flipX ? (byte) 0 : (byte) 1;
                break;
            case 2:
                flipY = !flipY;
                break;
            default:
                break;
        }
    }

    public final void paint(Graphics g) {
        if (visible) {
            try {
                short[] frameData = frameCommands[spriteId][frameList[frameIndex]];
                Image sheet = GameCanvas.images[spriteId];
                for (int i = 0; i < frameData.length; i = i + 4) {
                    // Region index times four gives the position of that region's x, y, width and
                    // height.
                    int regionIndex = frameData[i] << 2;
                    int transform = frameData[i + 1];

                    short regionX = spriteRegions[spriteId][regionIndex];
                    short regionY = spriteRegions[spriteId][regionIndex + 1];
                    short regionW = spriteRegions[spriteId][regionIndex + 2];
                    short regionH = spriteRegions[spriteId][regionIndex + 3];

                    int drawX = x - TileMap.cameraX;
                    int drawY = y - TileMap.cameraY;

                    short drawW = regionW;
                    short drawH = regionH;

                    int tx;
                    int ty;
                    // A horizontal flip negates the x offset and toggles bit 0 of the data's
                    // transform code, so code 0 becomes 1, which maps to TRANS_MIRROR below.
                    if (flipX) {
                        tx = drawX - frameData[i + 2];
                        ty = drawY + frameData[i + 3];
                        transform ^= 1;
                    } else {
                        tx = drawX + frameData[i + 2];
                        ty = drawY + frameData[i + 3];
                    }

                    // Shifts the top-left so that the offset marks the corner the piece hangs from
                    // after mirroring or turning; code 6 falls through to 7 and shifts both axes.
                    // Example with flipX, offset (4, -6), width 10 and code 0: tx = drawX - 4, the
                    // code becomes 1, then tx = drawX - 14. The piece spans drawX - 14 to drawX -
                    // 4, mirroring drawX + 4 to drawX + 14.
                    switch (transform) {
                        case 1:
                            tx -= drawW;
                            break;
                        case 2:
                            ty -= drawH;
                            break;
                        case 3:
                            tx -= drawW;
                            ty -= drawH;
                            break;
                        case 4:
                            tx -= drawH;
                            break;
                        case 6:
                            tx -= drawH;
                        case 7:
                            ty -= drawW;
                            break;
                        default:
                            break;
                    }
                    // Map the data's transform codes to the codes drawTransformedRegion expects.
                    switch (transform) {
                        case 0:
                            transform = 0;
                            break;
                        case 1:
                            transform = 2;
                            break;
                        case 2:
                            transform = 1;
                            break;
                        case 3:
                            transform = 3;
                            break;
                        case 4:
                            transform = 5;
                            break;
                        case 5:
                            transform = 7;
                            break;
                        case 6:
                            transform = 4;
                            break;
                        case 7:
                            transform = 6;
                            break;
                        default:
                            break;
                    }
                    GraphicsUtil.drawTransformedRegion(g, sheet, regionX, regionY, drawW, drawH, tx, ty, transform);
                }

            } catch (Exception e) {
                // Any failure, such as a sheet or table not loaded, is printed, and the rest of
                // this frame's commands are skipped.
                e.printStackTrace();
            }
        }
    }

    public int[] stats;
    public byte[] tileData;
    public boolean[] flags;
    public byte[][] stateWeights;

    public final void paintHealthBar(Graphics g) {
        int barLeft = x - TileMap.cameraX - 10;
        int barTop = y - TileMap.cameraY;

        g.setColor(65280);
        // Fill width is 20 * health / max health, so 30 of 60 fills 10 pixels. The bar starts 10
        // pixels left of x so the 20-pixel outline is centred on the sprite, and max health must
        // not be 0.
        g.fillRect(barLeft, barTop, 20 * stats[ConditionRegistry.STAT_HEALTH] / stats[ConditionRegistry.STAT_MAX_HEALTH], 6);

        g.setColor(0);
        g.drawRect(barLeft, barTop, 20, 6);
    }

    public final void paintLabel(Graphics g) {
        if (stats[ConditionRegistry.STAT_HIT_LABEL_TIMER] > 0) {
            // Uses the screen x stored at the end of the previous call.
            int labelX = stats[ConditionRegistry.STAT_LABEL_X];
            // The label rises as the hit timer (STAT_HIT_LABEL_TIMER, 25 on a hit) drops by 5 each frame;
            // below 6 it switches to the faded style. STAT_LAST_DAMAGE holds the damage dealt.
            int labelY = y - TileMap.cameraY - 100 + stats[ConditionRegistry.STAT_HIT_LABEL_TIMER];
            // Starting from 25 the label draws five times, at 75, 80, 85, 90 and 95 pixels above
            // y: three times with num0Image, then twice with num1Image after the timer falls to 5
            // and 0.
            stats[ConditionRegistry.STAT_HIT_LABEL_TIMER] -= 5;
            if (stats[ConditionRegistry.STAT_HIT_LABEL_TIMER] < 6) {
                ScreenEffects.drawDigitsLeft(g, ConditionRegistry.num1Image, stats[ConditionRegistry.STAT_LAST_DAMAGE], labelX + 8, labelY);
            } else {
                ScreenEffects.drawDigitsLeft(g, ConditionRegistry.num0Image, stats[ConditionRegistry.STAT_LAST_DAMAGE], labelX + 8, labelY);
            }
        }

        // Recorded after drawing, so a moving sprite's label trails it by one call.
        stats[ConditionRegistry.STAT_LABEL_X] = x - TileMap.cameraX;
    }

    /**
     * Selects the variant row set (animationVariant 0, 1 or 2: animations action + 8 * variant). Enemy
     * id 2 reports kill ids 31 and 32 for variants 1 and 2 (SpriteLayers.remove).
     */
    public final void setVariant(int variant) {
        animationVariant = variant;
    }

    public final void setAnimation(int animationId, int startFrame) {
        try {
            // An unknown animationId throws here, before any field changes, so the previous
            // animation stays. startFrame must be a valid index in the new group, because bounds
            // are read for it.
            frameList = new int[frameCounts[spriteId][animationId]];
            fillFrames(spriteId, animationId, frameList);
            this.startFrame = startFrame;
            this.animationId = animationId;
            frameIndex = startFrame;

            updateBounds(spriteId, flipX, flipY);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final boolean stepFrame() {
        // Plays once: advances until the last frame, then holds it and returns true each time that
        // frame's duration elapses. While stopped it returns false without refreshing bounds.
        if (stopped) {
            return false;
        }

        boolean finished = false;
        if (active && tickTimer(getFrameDuration(animationId, frameIndex))) {
            if (frameIndex >= frameList.length - 1) {
                frameIndex = frameList.length - 1;
                finished = true;
            } else {
                frameIndex++;
                finished = false;
            }
        }

        updateBounds(spriteId, flipX, flipY);
        return finished;
    }

    public final void advanceFrame() {
        if (stopped) {
            return;
        }

        if (active && tickTimer(getFrameDuration(animationId, frameIndex))) {
            frameIndex++;
            // Looping form: after the last frame it wraps to index 0, not to startFrame.
            if (frameIndex >= frameList.length) {
                frameIndex = 0;
            }
        }

        updateBounds(spriteId, flipX, flipY);
    }

    private int getFrameDuration(int animationId, int frameIndex) {
        // Odd slot of the pair at this position in the group, matching the even slots that
        // fillFrames copied.
        return frameOffsets[spriteId][animationId][(frameIndex << 1) + 1];
    }

    public static final Sprite[] resizeArray(Sprite[] array, int offset, int delta) {
        // A positive delta opens delta null slots at offset; a negative delta removes -delta
        // entries starting at offset. {a, b, c} with offset 1 gives {a, null, null, b, c} for
        // delta 2 and {a, c} for delta -1, and delta 0 returns a plain copy.
        int oldLength = array.length;
        Sprite[] oldArray = array;
        Sprite[] newArray = new Sprite[oldLength + delta];
        System.arraycopy(oldArray, 0, newArray, 0, offset);
        if (delta > 0) {
            System.arraycopy(oldArray, offset, newArray, offset + delta, oldLength - offset);
        } else {
            System.arraycopy(oldArray, offset - delta, newArray, offset, oldLength + delta - offset);
        }

        return newArray;
    }

}
