/*
 * Runs several overlays and effects for one screen: a help panel for item shortcuts, a sliding bar
 * that lists items as they are added as shortcuts, three sprites that circle the player, and the
 * shot and hazard sprites kept in sprite layers 4 and 6. The bar keeps each entry's id, x, y,
 * width, state, shown-frame counter and row count in seven parallel Vectors of StringBuffers.
 * These are parsed and rewritten in place every frame, so every add and remove must change all
 * seven together. addShortcutItem fills the bar, updateShortcutBar animates it and drawShortcutBar
 * paints it. The orbiters start in spawnOrbiters and are then driven by updateOrbiters through
 * moveOrbiters. Shots and hazards are made by the spawn methods and moved each frame by
 * updateShots and updateSprites.
 */
package unnamed;
import java.util.Stack;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ConditionRegistry {

    /**
     * Phase of the whole bar as updateShortcutBar handles it: 0 idle, 1 sliding in from the left,
     * 2 fully shown, 4 sliding back out. It returns to 0 once fully hidden.
     */
    public int barState;
    public int barWidth;
    public int barX;
    public int barY;

    /**
     * Current x of each bar entry, stored as a StringBuffer. A new entry starts at minus its
     * width, fully off the left edge.
     */
    public Vector effects;
    /**
     * Current y of each bar entry, as a StringBuffer. It starts at maxEvents, one row below the
     * bar.
     */
    public Vector itemY;

    /**
     * Frames since the orbiters were spawned. updateOrbiters uses it to time the radius growing,
     * holding, shrinking and the end of the effect.
     */
    public int orbitFrames;

    /**
     * While true, updateOrbiters moves the orbiters. Once it is false, moveOrbiters removes them
     * from layer 0.
     */
    public boolean autoSave;

    public SpriteLayers spriteManager;

    /**
     * Item id of each bar entry, as a StringBuffer. Its size is the entry count that the other six
     * parallel Vectors must match.
     */
    public Vector itemIds;
    /**
     * Number of rows each entry must move down. It starts at 1 and gains one each time a later
     * entry finishes sliding in.
     */
    public Vector itemFrames;
    /**
     * Per-entry animation state, with the values listed in updateShortcutBar.
     */
    public Vector events;
    /**
     * Frames each entry has spent in state 2. At 30 the entry switches to state 4 and leaves.
     */
    public Vector doors;

    /**
     * Starts at 0. addShortcutItem sets it to 1 the first time it runs, so setState(21) happens
     * only once.
     */
    public int bufferLength;
    public boolean attackPending;
    public boolean chargeFlag;
    public boolean bossHit;

    public byte screenMode;

    /**
     * Item ids waiting while screenMode is non-zero. popPendingKey takes them off in last-in,
     * first-out order.
     */
    public Stack pendingKeys;

    /**
     * Indexed by item id, the same way as ItemTable.itemNames, for the icon drawn beside each bar
     * entry.
     */
    public static Image[] icons;

    public String barTitle;
    public boolean barAnimating;

    public int orbitAngle;
    public int orbitRadius;
    /**
     * Added to the angular step each frame. It grows by 8 from 1 until it reaches at least 800, so
     * the orbit speeds up over its first 100 frames.
     */
    public int loadCount;
    public int orbit0X;
    public int orbit0Y;
    public int orbit1X;
    public int orbit1Y;
    public int orbit2X;
    public int orbit2Y;

    public Sprite player;
    public Sprite auxSprite;
    public Sprite effectSprite;
    public Sprite[] sprites;
    public Sprite current;
    public Sprite bombSprite;
    /**
     * Used by drawPlayerPhase as a delay counter before the current sprite's animation plays.
     */
    public int selectedIndex = 0;
    public boolean enabled = true;
    public boolean paused = false;
    public boolean finished = false;
    public boolean blocked = false;
    public byte stage;
    public Image backgroundImage;
    public Image hintIcon;
    public Image frameImage;
    public byte menuIndex;
    public byte subMenuIndex;
    public byte tabIndex;
    public byte pageIndex;
    public byte slotIndex;
    public byte cursorRow;
    public byte cursorColumn;
    public int borderWidth;
    /**
     * Most entries the bar may hold. addShortcutItem refuses a new entry when the count is already
     * at this value.
     */
    public int mapOffsetY;
    public Vector itemWidths;
    /**
     * Height in pixels of the bar and of each entry box, and also the distance one row step moves
     * an entry down.
     */
    public final int maxEvents;
    /**
     * Item id handed over together with setState(22), either directly or taken from pendingKeys.
     */
    public int selectedIndex2;


    /**
     * Paints a panel centred vertically with a title, the wrapped help text and a prompt line. The
     * panel height is measured from the wrapped text before anything is drawn.
     */
    private void drawShortcutHelp(Graphics graphics) {
        String helpText = "在背包中的持有道具上选择“设置快捷键”，就可以将所选道具装备到相应的快捷键中，并在战场中一键使用该道具。";
        GameData.primaryPanel.setFont(GameData.plainSmallFont);
        int panelWidth = Stats.width;
        // Height is the wrapped text plus one line gap, two icon heights and a 20-pixel margin.
        int panelHeight = this.measureWrappedHeight(new StringBuffer(helpText), panelWidth, GameData.plainSmallFont)
                + GameData.primaryPanel.lineSpacing + this.hintIcon.getHeight() * 2 + 20;
        // Subtraction binds tighter than the shift, so this halves the spare space. With a screen
        // 320 high and a panel 200 high, panelY is 60.
        int panelY = Stats.height - panelHeight >> 1;
        this.drawPanel(graphics, 0, panelY, panelWidth, panelHeight);
        GameData.primaryPanel.textColor = 16776960;
        String title = "快捷使用道具";
        // Draws the title centred horizontally. Anchor 20 is Graphics.TOP | Graphics.LEFT, so x
        // and y give the top-left corner of the text.
        GameData.primaryPanel.drawText(graphics, title, Stats.width - graphics.getFont().stringWidth(title) >> 1, panelY + 10, 20);
        GameData.primaryPanel.textColor = 0;
        // Draws the same title again in colour 0, one pixel right and one pixel down, on top of
        // the first pass.
        GameData.primaryPanel.drawText(graphics, title, (Stats.width - graphics.getFont().stringWidth(title) >> 1) + 1, panelY + 10 + 1, 20);
        // The text block starts one font height plus 10 below the panel top, under the title, and
        // wraps to the panel width less 20.
        this.drawWrappedText(graphics, new StringBuffer(helpText), panelY + graphics.getFont().getHeight() + 10, panelWidth - 20);
        GameData.primaryPanel.textColor = 16777215;
        String continueText = "按0键继续";
        // The prompt is drawn at the panel's bottom edge, so its top sits at the bottom of the
        // panel.
        GameData.primaryPanel.drawText(graphics, continueText, Stats.width - graphics.getFont().stringWidth(continueText) >> 1, panelY + panelHeight, 20);
    }

    /**
     * Acts only while key 1 is held. If no item ids are waiting it calls setState(0). Otherwise it
     * hands the most recently pushed id to state 22, one per call.
     */
    private void popPendingKey() {
        if (Stats.isKeyHeld(1)) {
            if (this.pendingKeys.isEmpty()) {
                this.setState((byte) 0);
            } else {
                this.selectedIndex2 = ((Integer) this.pendingKeys.pop()).intValue();
                this.setState((byte) 22);
            }
        }
    }

    /**
     * Adds an item to the bar and returns whether an entry was created. Returns false when the bar
     * already holds mapOffsetY entries. The setFlag step runs before the capacity check, so it
     * happens even when no entry is added.
     */
    private boolean addShortcutItem(int itemId) {
        if (this.bufferLength == 0) {
            this.setState((byte) 21);
            this.bufferLength = 1;
        }

        // When setFlag accepts the id, the id is handed over at once through state 22 if
        // screenMode is 0. Otherwise it is queued on pendingKeys for popPendingKey.
        if (this.setFlag(itemId)) {
            if (this.screenMode != 0) {
                this.pendingKeys.push(new Integer(itemId));
            } else {
                this.selectedIndex2 = itemId;
                this.setState((byte) 22);
            }
        }

        if (this.itemIds.size() >= this.mapOffsetY) {
            return false;
        } else {
            this.itemIds.addElement(new StringBuffer().append(itemId));
            // The entry is as wide as its name plus 30 plus both borders. A 40-pixel name with
            // borderWidth 2 gives 74. The entry then starts at x -74 and, moving 5 per frame, is
            // clamped to 0 on its 15th frame.
            int width = GameData.plainSmallFont.stringWidth(ItemTable.itemNames[itemId]) + 30 + (this.borderWidth << 1);
            this.itemWidths.addElement(new StringBuffer().append(width));
            this.effects.addElement(new StringBuffer().append(-width));
            // Every entry is created in the same order across all seven Vectors, so index i refers
            // to the same entry in each.
            this.itemY.addElement(new StringBuffer().append(this.maxEvents));
            this.events.addElement(new StringBuffer().append(0));
            this.doors.addElement(new StringBuffer().append(0));
            this.itemFrames.addElement(new StringBuffer().append(1));
            return true;
        }
    }

    /**
     * Drops entry 0 from all seven Vectors. StringBuffer keeps Object's identity equality, so
     * removeElement finds exactly the element just read at index 0. Does nothing if the bar is
     * empty.
     */
    private void removeFirstItem() {
        if (this.itemIds.isEmpty()) {
            return;
        }

        this.itemIds.removeElement(this.itemIds.elementAt(0));
        this.effects.removeElement(this.effects.elementAt(0));
        this.itemY.removeElement(this.itemY.elementAt(0));
        this.events.removeElement(this.events.elementAt(0));
        this.itemWidths.removeElement(this.itemWidths.elementAt(0));
        this.doors.removeElement(this.doors.elementAt(0));
        this.itemFrames.removeElement(this.itemFrames.elementAt(0));
    }

    /**
     * Skipped only when there are no entries and the bar is idle. Otherwise it draws the bar box
     * at barX, barY and then each entry box at its own x and y, all maxEvents high.
     */
    private void drawShortcutBar(Graphics graphics) {
        if (this.itemIds.isEmpty() && this.barState == 0) {
            return;
        }

        graphics.setFont(GameData.plainSmallFont);
        graphics.setColor(Palette.colors[1]);
        graphics.fillRect(this.barX, this.barY, this.barWidth, this.maxEvents);
        graphics.setColor(Palette.colors[3]);
        // The inner box is inset by borderWidth on every side, which leaves a frame in colour
        // index 1 around a fill in colour index 3.
        graphics.fillRect(this.barX + this.borderWidth, this.barY + this.borderWidth, this.barWidth - (this.borderWidth << 1), this.maxEvents - (this.borderWidth << 1));
        graphics.setColor(0);
        graphics.drawString(this.barTitle, this.barX + this.borderWidth, this.barY + this.borderWidth, 20);

        for (int index = 0; index < this.itemIds.size(); ++index) {
            // Positions and ids are parsed back from their StringBuffers on every draw.
            int x = Integer.parseInt(((StringBuffer) this.effects.elementAt(index)).toString());
            int y = Integer.parseInt(((StringBuffer) this.itemY.elementAt(index)).toString());
            int width = Integer.parseInt(((StringBuffer) this.itemWidths.elementAt(index)).toString());
            int itemId = Integer.parseInt(((StringBuffer) this.itemIds.elementAt(index)).toString());
            graphics.setColor(Palette.colors[1]);
            graphics.fillRect(x, y, width, this.maxEvents);
            graphics.setColor(Palette.colors[3]);
            graphics.fillRect(x + this.borderWidth, y + this.borderWidth, width - (this.borderWidth << 1), this.maxEvents - (this.borderWidth << 1));
            graphics.setColor(0);
            graphics.drawImage(icons[itemId], x + this.borderWidth, y + this.borderWidth, 20);
            // The name is drawn just right of the icon, so an entry's width must cover the icon as
            // well as the text.
            graphics.drawString(ItemTable.itemNames[itemId], x + icons[itemId].getWidth() + this.borderWidth, y + this.borderWidth, 20);
        }
    }

    /**
     * Advances the bar one frame: first each entry's own state machine while barAnimating is set,
     * then the bar's own phase. Entries only start moving after the bar is halfway in, and the bar
     * leaves only after the last entry is removed.
     */
    private void updateShortcutBar() {
        if (this.itemIds.isEmpty() && this.barState == 0) {
            return;
        }

        if (this.barAnimating) {
            // Per-item state: 0 waiting, 1 sliding in, 2 shown, 3 moving down a row, 4 sliding out
            for (int index = 0; index < this.itemIds.size(); ++index) {
                StringBuffer stateBuffer = (StringBuffer) this.events.elementAt(index);
                int state = Integer.parseInt(stateBuffer.toString());
                int value;
                StringBuffer valueBuffer;
                int rows;
                switch (state) {
                    case 0:
                        // Only the first entry leaves the waiting state here. Later entries are
                        // started by case 3 once the entry before them reaches its row.
                        if (index == 0) {
                            stateBuffer.delete(0, stateBuffer.length());
                            stateBuffer.append(1);
                        }
                        break;
                    case 1:
                        valueBuffer = (StringBuffer) this.effects.elementAt(index);
                        value = Integer.parseInt(valueBuffer.toString());
                        // Slides right 5 pixels per frame and clamps at x 0.
                        value += 5;
                        if (value >= 0) {
                            value = 0;
                            StringBuffer otherState;
                            // When the last entry arrives it simply stays shown. Otherwise this
                            // entry and all earlier ones, except any already leaving, go to state
                            // 3, and each gains one row, so the stack moves down to make room.
                            if (index == this.itemIds.size() - 1) {
                                otherState = (StringBuffer) this.events.elementAt(index);
                                otherState.delete(0, otherState.length());
                                otherState.append(2);
                            } else {
                                for (int previous = index; previous >= 0; --previous) {
                                    otherState = (StringBuffer) this.events.elementAt(previous);
                                    int otherValue = Integer.parseInt(otherState.toString());
                                    if (otherValue != 4) {
                                        otherState.delete(0, otherState.length());
                                        otherState.append(3);
                                    }

                                    StringBuffer rowBuffer = (StringBuffer) this.itemFrames.elementAt(previous);
                                    int rowCount = Integer.parseInt(rowBuffer.toString());
                                    ++rowCount;
                                    rowBuffer.delete(0, rowBuffer.length());
                                    rowBuffer.append(rowCount);
                                }
                            }
                        }

                        // This write stores either the moved x or the clamped 0.
                        valueBuffer.delete(0, valueBuffer.length());
                        valueBuffer.append(value);
                        break;
                    case 2:
                        valueBuffer = (StringBuffer) this.doors.elementAt(index);
                        value = Integer.parseInt(valueBuffer.toString());
                        ++value;
                        // Counts frames shown. On the 30th frame the entry switches to state 4;
                        // the counter itself is not rewritten on that frame.
                        if (value >= 30) {
                            valueBuffer = (StringBuffer) this.events.elementAt(index);
                            valueBuffer.delete(0, valueBuffer.length());
                            valueBuffer.append(4);
                        } else {
                            valueBuffer.delete(0, valueBuffer.length());
                            valueBuffer.append(value);
                        }
                        break;
                    case 3:
                        valueBuffer = (StringBuffer) this.itemY.elementAt(index);
                        value = Integer.parseInt(valueBuffer.toString());
                        value += 3;
                        rows = Integer.parseInt(((StringBuffer) this.itemFrames.elementAt(index)).toString());
                        // Moves down 3 pixels per frame until it reaches maxEvents times its row
                        // count. With maxEvents 20 and 2 rows the target is y 40.
                        if (value >= this.maxEvents * rows) {
                            valueBuffer.delete(0, valueBuffer.length());
                            valueBuffer.append(this.maxEvents * rows);
                            // Reads the next entry, which exists because case 1 sets state 3 only
                            // when a later entry exists. If that entry is still waiting it starts
                            // sliding in, so entries enter one after another.
                            StringBuffer nextState = (StringBuffer) this.events.elementAt(index + 1);
                            int nextValue = Integer.parseInt(nextState.toString());
                            if (nextValue == 0) {
                                nextState.delete(0, nextState.length());
                                nextState.append(1);
                            }

                            stateBuffer.delete(0, stateBuffer.length());
                            stateBuffer.append(2);
                        } else {
                            valueBuffer.delete(0, valueBuffer.length());
                            valueBuffer.append(value);
                        }
                        break;
                    case 4:
                        valueBuffer = (StringBuffer) this.itemY.elementAt(index);
                        value = Integer.parseInt(valueBuffer.toString());
                        value += 3;
                        rows = Integer.parseInt(((StringBuffer) this.itemFrames.elementAt(index)).toString());
                        // While leaving, an entry keeps moving down until it reaches its row
                        // target, and at the same time slides left 5 pixels per frame.
                        if (value < this.maxEvents * rows) {
                            valueBuffer.delete(0, valueBuffer.length());
                            valueBuffer.append(value);
                        }

                        StringBuffer xBuffer = (StringBuffer) this.effects.elementAt(index);
                        value = Integer.parseInt(xBuffer.toString());
                        value -= 5;
                        int width = Integer.parseInt(((StringBuffer) this.itemWidths.elementAt(index)).toString());
                        // Once fully off the left edge, the first entry in the lists is dropped.
                        // If none remain, the bar switches to sliding out and entry animation
                        // stops.
                        if (value <= -width) {
                            xBuffer.delete(0, xBuffer.length());
                            xBuffer.append(-width);
                            this.removeFirstItem();
                            if (this.itemIds.isEmpty()) {
                                this.barState = 4;
                                this.barAnimating = false;
                                return;
                            }
                        }

                        xBuffer.delete(0, xBuffer.length());
                        xBuffer.append(value);
                }
            }
        }

        // Case 0 only moves the bar to 1. Phase 2 has no case here, so the bar holds still until
        // the entries empty it.
        switch (this.barState) {
            case 0:
                this.barState = 1;
                break;
            case 1:
                this.barX += 5;
                if (this.barX >= 0) {
                    this.barX = 0;
                    this.barState = 2;
                } else if (this.barX >= -(this.barWidth >> 1) && !this.barAnimating) {
                    StringBuffer firstState = (StringBuffer) this.events.elementAt(0);
                    firstState.delete(0, firstState.length());
                    firstState.append(1);
                    this.barAnimating = true;
                }
                break;
            case 4:
                this.barX -= 5;
                // Slides out 5 per frame and clamps at minus barWidth, then goes back to idle.
                if (this.barX <= -this.barWidth) {
                    this.barX = -this.barWidth;
                    this.barState = 0;
                }
        }
    }

    /**
     * Creates sprite 18 at the given point in layer 2 and starts its animation 15.
     */
    private void spawnSpark(int x, int y) {
        Sprite sprite = Sprite.create(18, x, y, (byte) 2);
        SpriteLayers.add(2, sprite);
        sprite.setAnimation(15, 0);
    }

    /**
     * Places three sprite-20 orbiters 30 pixels above the player in layer 0 and resets the orbit:
     * radius 20, angle 0, speed bonus 1. Setting autoSave lets updateOrbiters take over.
     */
    private void spawnOrbiters() {
        Sprite first = Sprite.create(20, this.player.x, this.player.y - 30, (byte) 2);
        Sprite second = Sprite.create(20, this.player.x, this.player.y - 30, (byte) 2);
        Sprite third = Sprite.create(20, this.player.x, this.player.y - 30, (byte) 2);
        SpriteLayers.add(0, first);
        SpriteLayers.add(0, second);
        SpriteLayers.add(0, third);
        first.setAnimation(0, 0);
        third.setAnimation(0, 0);
        second.setAnimation(0, 0);
        this.autoSave = true;
        this.orbitFrames = 0;
        this.orbitRadius = 20;
        this.orbitAngle = 0;
        this.loadCount = 1;
    }

    /**
     * Gives each sprite 20 in layer 0 a precomputed position chosen by its slot index 0, 1 or 2,
     * so the first three slots of the layer get the three orbit points. Each animation loops by
     * restarting when it ends. Once autoSave is false, all of layer 0 is removed through
     * spriteManager.
     */
    private void moveOrbiters(int x0, int y0, int x1, int y1, int x2, int y2) {
        for (int index = 0; index < SpriteLayers.layers[0].length; ++index) {
            Sprite sprite = SpriteLayers.layers[0][index];
            switch (sprite.spriteId) {
                case 20:
                    if (!this.autoSave) {
                        this.spriteManager.remove(sprite);
                    }

                    if (index == 0) {
                        sprite.setPosition(x0, y0);
                    } else if (index == 1) {
                        sprite.setPosition(x1, y1);
                    } else if (index == 2) {
                        sprite.setPosition(x2, y2);
                    }

                    if (sprite.stepFrame()) {
                        sprite.setAnimation(sprite.animationId, 0);
                    }
            }
        }

        if (!this.autoSave) {
            for (int index = 0; index < SpriteLayers.layers[0].length; ++index) {
                this.spriteManager.remove(SpriteLayers.layers[0][index]);
            }

        }
    }

    /**
     * Computes three points 120 degrees apart from orbitAngle and orbitRadius in FixedMath units,
     * moves the angle on, changes the radius on a fixed timetable, then hands the points to
     * moveOrbiters.
     */
    private void updateOrbiters() {
        if (!this.autoSave) {
            return;
        }

        // Three orbiters 120 degrees apart on a flattened ellipse around the player
        this.orbit0X = FixedMath.roundToInt(this.orbitRadius * FixedMath.cos(this.orbitAngle - FixedMath.fromInt(30))) + this.player.x;
        // Halving the sine term makes the vertical spread half the horizontal one. The centre sits
        // 20 pixels above the player.
        this.orbit0Y = (FixedMath.roundToInt(this.orbitRadius * FixedMath.sin(this.orbitAngle - FixedMath.fromInt(30))) >> 1) + this.player.y - 20;
        this.orbit1X = FixedMath.roundToInt(this.orbitRadius * FixedMath.cos(this.orbitAngle + FixedMath.fromInt(90))) + this.player.x;
        this.orbit1Y = (FixedMath.roundToInt(this.orbitRadius * FixedMath.sin(this.orbitAngle + FixedMath.fromInt(90))) >> 1) + this.player.y - 20;
        this.orbit2X = FixedMath.roundToInt(this.orbitRadius * FixedMath.cos(this.orbitAngle + FixedMath.fromInt(210))) + this.player.x;
        this.orbit2Y = (FixedMath.roundToInt(this.orbitRadius * FixedMath.sin(this.orbitAngle + FixedMath.fromInt(210))) >> 1) + this.player.y - 20;
        if (this.loadCount < 800) {
            this.loadCount += 8;
        }

        // The player's flipBits picks the spin direction. The step is 1000 plus loadCount, so it
        // grows while loadCount climbs.
        if (this.player.flipBits == 1) {
            this.orbitAngle += 1000 + this.loadCount;
        } else {
            this.orbitAngle -= 1000 + this.loadCount;
        }

        ++this.orbitFrames;
        // orbitFrames is counted before the test. Frames 1 to 29 each add 3, taking the radius
        // from 20 to 107. Frames 30 to 69 hold it. Frames 70 to 99 each subtract 3, bringing it to
        // 17. On frame 100 autoSave is cleared, so the moveOrbiters call below removes the
        // orbiters.
        if (this.orbitFrames < 30) {
            this.orbitRadius += 3;
        } else if (this.orbitFrames >= 70) {
            if (this.orbitFrames < 100) {
                this.orbitRadius -= 3;
            } else {
                this.autoSave = false;
            }
        }

        this.moveOrbiters(this.orbit0X, this.orbit0Y, this.orbit1X, this.orbit1Y, this.orbit2X, this.orbit2Y);
    }

    /**
     * Does nothing in special mode. Otherwise it waits 11 calls, counting selectedIndex up from 0
     * to 11, and then steps and paints current each call. When current's animation ends it calls
     * updateCursor and resets the counter, so the wait starts again.
     */
    private void drawPlayerPhase(Graphics graphics) {
        if (!this.isSpecialMode()) {
            if (this.selectedIndex > 10) {
                if (this.current.stepFrame()) {
                    this.updateCursor();
                    this.selectedIndex = 0;
                } else {
                    this.current.paint(graphics);
                }
            } else {
                ++this.selectedIndex;
            }
        }
    }

    /**
     * Plays bombSprite once while it is visible. On the frame its animation ends it is hidden and
     * setState(0) is called instead of painting.
     */
    private void drawOverlay(Graphics graphics) {
        if (this.bombSprite.visible) {
            if (this.bombSprite.stepFrame()) {
                this.bombSprite.visible = false;
                this.setState((byte) 0);
            } else {
                this.bombSprite.paint(graphics);
            }
        }
    }

    /**
     * Same as spawnShot but with animation 0 and a random y offset. The offset is y plus 30 minus
     * a value from randomInRange(0, 60), so shots land around y give or take 30.
     */
    private void spawnRisingShot(int x, int y, byte direction) {
        Sprite sprite = Sprite.create(19, x, y - GameData.randomInRange(0, 60) + 30, (byte) 2);
        SpriteLayers.add(4, sprite);
        sprite.setAnimation(0, 0);
        if (direction == 1) {
            sprite.toggleFlip(1);
        }

        // updateShots reads flipBits to pick the direction, so it must hold the same direction
        // that set the flip.
        sprite.flipBits = direction;
    }

    /**
     * Sprite 19 with animation 1 in layer 4, mirrored when direction is 1.
     */
    private void spawnShot(int x, int y, byte direction) {
        Sprite sprite = Sprite.create(19, x, y, (byte) 2);
        SpriteLayers.add(4, sprite);
        sprite.setAnimation(1, 0);
        if (direction == 1) {
            sprite.toggleFlip(1);
        }

        sprite.flipBits = direction;
    }

    /**
     * Moves every sprite 19 in layer 4 by 16 pixels per step, to the right when flipBits is 0 and
     * to the left otherwise.
     */
    private void updateShots() {
        for (int index = 0; index < SpriteLayers.layers[4].length; ++index) {
            Sprite sprite = SpriteLayers.layers[4][index];
            switch (sprite.spriteId) {
                case 19:
                    // The kept band runs from Camera.viewY minus one screen width to Camera.viewY
                    // plus two widths. Removing one sprite returns at once, so the sprites after
                    // it in the layer are not moved this frame.
                    if (sprite.x > Camera.viewY + Stats.width * 2 || sprite.x < Camera.viewY - Stats.width) {
                        this.spriteManager.remove(sprite);
                        return;
                    }

                    if (sprite.flipBits == 0) {
                        sprite.stepX = 16;
                    } else {
                        sprite.stepX = -16;
                    }

                    sprite.advance();
            }
        }

    }

    /**
     * A single sprite 15 in layer 6 with animation 3, which updateSprites moves straight along x.
     * initUnitStats is applied to it.
     */
    private void spawnMine(int x, int y, byte direction) {
        Sprite sprite = Sprite.create(15, x, y, (byte) 2);
        SpriteLayers.add(6, sprite);
        sprite.setAnimation(3, 0);
        if (direction == 1) {
            sprite.toggleFlip(1);
        }

        sprite.flipBits = direction;
        this.initUnitStats(sprite);
    }

    /**
     * Three sprite 15 instances with animations 0, 1 and 2. updateSprites gives them y steps of 4,
     * none and -4, so they fan out from one point.
     */
    private void spawnMineTriple(int x, int y, byte direction) {
        Sprite first = Sprite.create(15, x, y, (byte) 2);
        Sprite second = Sprite.create(15, x, y, (byte) 2);
        Sprite third = Sprite.create(15, x, y, (byte) 2);
        SpriteLayers.add(6, first);
        SpriteLayers.add(6, second);
        SpriteLayers.add(6, third);
        first.setAnimation(0, 0);
        second.setAnimation(1, 0);
        third.setAnimation(2, 0);
        if (direction == 1) {
            first.toggleFlip(1);
            second.toggleFlip(1);
            third.toggleFlip(1);
        }

        first.flipBits = direction;
        second.flipBits = direction;
        third.flipBits = direction;
        this.initUnitStats(first);
        this.initUnitStats(second);
        this.initUnitStats(third);
    }

    /**
     * Sprite 21 with animation 0, which updateSprites moves horizontally and tests against the
     * player.
     */
    private void spawnTurret(int x, int y, byte direction) {
        Sprite sprite = Sprite.create(21, x, y, (byte) 2);
        SpriteLayers.add(6, sprite);
        sprite.setAnimation(0, 0);
        if (direction == 1) {
            sprite.toggleFlip(1);
        }

        sprite.flipBits = direction;
        this.initUnitStats(sprite);
    }

    /**
     * Sprite 21 with animation 1. updateSprites plays that animation once and then switches to the
     * hitting animation 2.
     */
    private void spawnDrone(int x, int y) {
        Sprite sprite = Sprite.create(21, x, y, (byte) 2);
        SpriteLayers.add(6, sprite);
        sprite.setAnimation(1, 0);
        this.initUnitStats(sprite);
    }

    /**
     * Sprite 21 with animation 4. On contact updateSprites also calls openMenu(true), and removes
     * it once its animation ends.
     */
    private void spawnTrap(int x, int y) {
        Sprite sprite = Sprite.create(21, x, y, (byte) 2);
        SpriteLayers.add(6, sprite);
        sprite.setAnimation(4, 0);
        this.initUnitStats(sprite);
    }

    /**
     * Steps every sprite in layer 6 by its sprite id and animation id. Ids 15 and 22 only move and
     * cull. Id 21 also checks contact with the player, through canAct and collidesWith, and raises
     * attackPending together with bossHit or chargeFlag.
     */
    private void updateSprites() {
        for (int index = 0; index < SpriteLayers.layers[6].length; ++index) {
            Sprite sprite = SpriteLayers.layers[6][index];
            switch (sprite.spriteId) {
                case 15:
                    switch (sprite.animationId) {
                        case 0:
                            // Culling here does not skip the rest of the case, so a removed sprite
                            // still gets this frame's step.
                            if (sprite.x > Camera.viewY + Stats.width * 2 || sprite.x < Camera.viewY - Stats.width) {
                                this.spriteManager.remove(sprite);
                            }

                            if (sprite.flipBits == 0) {
                                sprite.stepX = 16;
                            } else {
                                sprite.stepX = -16;
                            }

                            // stepY is set before advance, so this animation drifts down 4 per
                            // step while moving 16 along x.
                            sprite.stepY = 4;
                            sprite.advance();
                            break;
                        case 1:
                            if (sprite.x > Camera.viewY + Stats.width * 2 || sprite.x < Camera.viewY - Stats.width) {
                                this.spriteManager.remove(sprite);
                            }

                            if (sprite.flipBits == 0) {
                                sprite.stepX = 16;
                            } else {
                                sprite.stepX = -16;
                            }

                            sprite.advance();
                            break;
                        case 2:
                            if (sprite.x > Camera.viewY + Stats.width * 2 || sprite.x < Camera.viewY - Stats.width) {
                                this.spriteManager.remove(sprite);
                            }

                            if (sprite.flipBits == 0) {
                                sprite.stepX = 16;
                            } else {
                                sprite.stepX = -16;
                            }

                            sprite.stepY = -4;
                            sprite.advance();
                            break;
                        case 3:
                            if (sprite.x > Camera.viewY + Stats.width * 2 || sprite.x < Camera.viewY - Stats.width) {
                                this.spriteManager.remove(sprite);
                            }

                            if (sprite.flipBits == 0) {
                                sprite.stepX = 16;
                            } else {
                                sprite.stepX = -16;
                            }

                            sprite.advance();
                    }
                    break;
                case 21:
                    switch (sprite.animationId) {
                        case 0:
                            if (sprite.x > Camera.viewY + Stats.width * 2 || sprite.x < Camera.viewY - Stats.width) {
                                this.spriteManager.remove(sprite);
                            }

                            if (canAct(this.player) && collidesWith(sprite, this.player)) {
                                this.attackPending = true;
                                this.bossHit = true;
                            }

                            if (sprite.flipBits == 0) {
                                sprite.stepX = 16;
                            } else {
                                sprite.stepX = -16;
                            }

                            sprite.advance();
                            break;
                        case 1:
                            // When the intro animation ends, the sprite switches to its active
                            // animation 2.
                            if (sprite.stepFrame()) {
                                sprite.setAnimation(2, 0);
                            }
                            break;
                        case 2:
                            if (canAct(this.player) && collidesWith(sprite, this.player)) {
                                sprite.setAnimation(3, 0);
                                this.attackPending = true;
                                // A hit in animation 2 sets bossHit only when the sprite is on
                                // frame 6. Any other frame sets chargeFlag. Either way the sprite
                                // moves to animation 3.
                                if (sprite.frameIndex == 6) {
                                    this.bossHit = true;
                                } else {
                                    this.chargeFlag = true;
                                }
                            }

                            // speedLimit counts down once per frame in animation 2. At zero the
                            // sprite moves to animation 3 even without a hit.
                            --sprite.speedLimit;
                            if (sprite.speedLimit <= 0) {
                                sprite.setAnimation(3, 0);
                            }

                            // Restarting animation 2 when it ends keeps the sprite looping there
                            // until a hit or the countdown ends it.
                            if (sprite.stepFrame()) {
                                sprite.setAnimation(2, 0);
                            }
                            break;
                        case 3:
                            // A hit during the closing animation sets chargeFlag. The sprite is
                            // removed when this animation ends.
                            if (canAct(this.player) && collidesWith(sprite, this.player)) {
                                this.attackPending = true;
                                this.chargeFlag = true;
                            }

                            if (sprite.stepFrame()) {
                                this.spriteManager.remove(sprite);
                            }
                            break;
                        case 4:
                            if (canAct(this.player) && collidesWith(sprite, this.player)) {
                                this.attackPending = true;
                                this.bossHit = true;
                                this.openMenu(true);
                            }

                            if (sprite.stepFrame()) {
                                this.spriteManager.remove(sprite);
                            }
                    }
                    break;
                case 22:
                    switch (sprite.animationId) {
                        case 0:
                            // Id 22 with animation 0 is also removed once its active flag is
                            // cleared, as well as when it leaves the band around the view.
                            if (sprite.x > Camera.viewY + Stats.width * 2 || sprite.x < Camera.viewY - Stats.width || !sprite.active) {
                                this.spriteManager.remove(sprite);
                            }

                            if (sprite.flipBits == 0) {
                                sprite.stepX = 16;
                            } else {
                                sprite.stepX = -16;
                            }

                            sprite.advance();
                            break;
                        case 1:
                            if (sprite.stepFrame()) {
                                this.spriteManager.remove(sprite);
                            } else {
                                // On frame 7 the sprite holds still. On other frames it moves 14
                                // per step in its direction, and it is removed when the animation
                                // ends.
                                if (sprite.frameIndex == 7) {
                                    sprite.stepX = 0;
                                } else if (sprite.flipBits == 0) {
                                    sprite.stepX = 14;
                                } else {
                                    sprite.stepX = -14;
                                }

                                sprite.advance();
                            }
                    }
            }
        }

    }


}
