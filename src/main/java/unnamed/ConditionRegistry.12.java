/*
 * Runs a purchase menu and draws a set of full-screen menu pages. updateMenuInput is a state
 * machine keyed on lastAction. State 0 picks one of three lists through holdAction, states 1–3
 * move a scrolling cursor in each list, and state 4 sets a quantity and checks affordability.
 * State 7 is a two-button prompt, state 6 performs the purchase, and states 5 and 8 wait to be
 * dismissed; subMode records which list to go back to. paintScreen draws by inputPhase and shares
 * the animFrame/lastFrameTime timer between its branches. It also shows the lines wrapText stores
 * in itemList through drawTextPage.
 */
package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ConditionRegistry {

    public Image backdropImage2;
    public Image frameImage;
    public boolean busy = false;
    /**
     * Its right half is the only part drawn, as the animated arrow on the option pages.
     */
    public Image arrowImage;
    /**
     * Sheet of four equal-width icon slots; drawItemMarkers picks a slot by sprite id.
     */
    public Image cursorImage;
    public Image beginBackImage;
    public Sprite target;
    public Image cursorImage2;
    /**
     * Treated as a strip of eight equal cells: paintScreen takes width / 8 as one cell and uses
     * dialogChoice - 1 to select it.
     */
    public Image bigFontImage;
    public byte[][] categoryIdsA;
    public byte[][] animData;
    public byte[][] accessorySkillCodes;
    public StatTable[] bagItems;
    public StatTable[] weaponItems;
    public StatTable[] armorItems;
    /**
     * Indexed by consumableCursor in state 4, where coinSlot - itemCounts[cursor] is the largest
     * quantity allowed.
     */
    public byte[] itemCounts;
    public byte[] weaponCounts;
    public byte[] armorCounts;
    /**
     * Current state of updateMenuInput: 0 top level, 1–3 list browsing, 4 quantity step, 5 and 8
     * message screens, 6 purchase, 7 two-button prompt.
     */
    public byte lastAction;
    /**
     * Focused button in state 7: 0 leads to the purchase state 6, any other value returns to the
     * list.
     */
    public byte buttonFocus;
    /**
     * Purchase quantity; kept from 1 up to coinSlot - itemCounts[consumableCursor] by the
     * wrap-around in state 4, and reset to 1 whenever a list is re-entered.
     */
    public byte quantity2;
    public byte coinSlot;
    /**
     * Top-level selection, clamped to 0..2 and turned into list state holdAction + 1.
     */
    public byte holdAction;
    public byte consumableCursor;
    /**
     * Cursor in the state-2 list; weaponScroll is the first visible row of that list.
     */
    public byte chainAction;
    /**
     * Cursor in the state-3 list; armorScroll is the first visible row of that list.
     */
    public byte aiMode;
    public int selectedIndex = 0;
    public int consumableScroll;
    public int weaponScroll;
    public int armorScroll;
    public long lastFrameTime;
    /**
     * List state (1, 2 or 3) that the quantity, prompt, message and purchase states return to.
     */
    public byte subMode;
    /**
     * 1 or 2 in state 4: pressing mask 262176 on 1 runs the affordability check, and on 2 it
     * returns to the list.
     */
    public int actionStep;
    public boolean finished = false;
    /**
     * Height of each list window in rows; the scroll offsets move only when the cursor would leave
     * this window.
     */
    public int visibleRows;
    public int animDelay;
    public int animFrame;
    public int animFrameMax;
    public int arrowStep;
    /**
     * Wrapped text lines as StringBuffer objects, filled by wrapText and read by drawTextPage and
     * the page counter.
     */
    private Vector itemList;
    private int linesPerPage;
    private int scrollOffset;
    public String bossName;
    private Font smallFont;
    /**
     * Selects the page paintScreen draws; values not handled there get only the background and
     * side bars.
     */
    public byte inputPhase;
    /**
     * Indexes GameTexts.menuItems directly, but bigFontImage cells at dialogChoice - 1.
     */
    public byte dialogChoice;
    public int level = 1;
    public Sprite effectSprite;
    public byte pendingState;
    public byte nextState;
    public int bagSize;
    public int arrowTopY;
    public int flashStep;
    public int arrowBottomY;
    public int panelWidth;
    public boolean confirmExit;
    public Sprite current;

    /**
     * Draws one icon above each sprite in layer 12, with the slot chosen by spriteId: id 1 uses
     * slot 3 only once level reaches 62; id 4 uses slot 1 when gameData.modeB is 7 and slot 0
     * otherwise; id 9 uses slot 2. Other ids draw nothing.
     */
    private void drawItemMarkers(Graphics graphics) {
        for (int index = 0; index < spriteLayers.layers[12].length; index++) {
            Sprite sprite = spriteLayers.layers[12][index];
            int slotWidth = cursorImage.getWidth() >> 2;
            int imageHeight = cursorImage.getHeight();
            // World-to-screen conversion that centres the slot on the sprite; e.g. a 64-pixel
            // sheet gives slotWidth 16, and with sprite.x 100 and cameraX 20, drawX = 100 - 8 - 20
            // = 72.
            int drawX = sprite.x - (slotWidth >> 1) - tileMap.cameraX;
            // The icon's bottom edge sits 70 pixels above the sprite's y.
            int drawY = (sprite.y - 70) - imageHeight - tileMap.cameraY;
            switch (sprite.spriteId) {
                case 1:
                    if (level >= 62) {
                        GraphicsUtil.drawRegionSafe(graphics, cursorImage, slotWidth * 3, 0, slotWidth, imageHeight, drawX, drawY);
                    }
                    break;
                case 4:
                    if (gameData.modeB == 7) {
                        GraphicsUtil.drawRegionSafe(graphics, cursorImage, slotWidth, 0, slotWidth, imageHeight, drawX, drawY);
                    } else {
                        GraphicsUtil.drawRegionSafe(graphics, cursorImage, 0, 0, slotWidth, imageHeight, drawX, drawY);
                    }
                    break;
                case 9:
                    GraphicsUtil.drawRegionSafe(graphics, cursorImage, slotWidth << 1, 0, slotWidth, imageHeight, drawX, drawY);
            }
        }
    }

    /**
     * Reads the held keys once per call and advances lastAction; each arrow-key move calls
     * primaryPanel.refresh so the panel redraws.
     */
    private void updateMenuInput() {
        switch (lastAction) {
            case 0:
                // Either mask enters the list for the current top-level choice: holdAction 0, 1, 2
                // gives state 1, 2, 3.
                if (canvas.isKeyHeld(262176) || canvas.isKeyHeld(65536)) {
                    lastAction = (byte) (0 + holdAction + 1);
                } else if (canvas.isKeyHeld(4100)) {
                    if (holdAction > 0) {
                        holdAction--;
                    }
                    gameData.primaryPanel.refresh();
                    return;
                } else if (canvas.isKeyHeld(8448)) {
                    if (holdAction < 2) {
                        holdAction++;
                    }
                    gameData.primaryPanel.refresh();
                    return;
                }
                break;
            case 1:
                if (canvas.isKeyHeld(131072)) {
                    // Leaving the first list clears its cursor, scroll and quantity, so reopening
                    // it starts at the top.
                    setState((byte) 0);
                    consumableScroll = 0;
                    consumableCursor = 0;
                    quantity2 = 1;
                    break;
                } else if (!canvas.isKeyHeld(262176) && !canvas.isKeyHeld(65536)) {
                    if (canvas.isKeyHeld(4100)) {
                        if (consumableCursor > 0) {
                            // Moving up from the top visible row scrolls the window up one row
                            // together with the cursor.
                            if (consumableScroll == consumableCursor) {
                                consumableScroll--;
                            }
                            consumableCursor--;
                        } else {
                            break;
                        }
                    } else if (canvas.isKeyHeld(8448)) {
                        if (consumableCursor < categoryIdsA.length - 1) {
                            // Scrolls when the cursor is on the last visible row; e.g. visibleRows
                            // 4, scroll 2, cursor 5: 2 + 4 - 1 == 5, so scroll becomes 3 and
                            // cursor 6.
                            if ((consumableScroll + visibleRows) - 1 == consumableCursor) {
                                consumableScroll++;
                            }
                            consumableCursor = (byte) (consumableCursor + 1);
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                    gameData.primaryPanel.refresh();
                    break;
                } else if (consumableCursor == categoryIdsA.length) {
                    if (weaponCounts[weaponItems.length - 1] > 0) {
                        lastAction = 8;
                    } else if (canAffordItem((byte) (weaponItems.length - 1), 1)) {
                        lastAction = 7;
                        quantity2 = 1;
                    } else {
                        lastAction = 5;
                    }
                } else if (consumableCursor == categoryIdsA.length + 1) {
                    if (armorCounts[armorItems.length - 1] > 0) {
                        lastAction = 8;
                    } else if (canAffordSkill((byte) (armorItems.length - 1), 1)) {
                        lastAction = 7;
                        quantity2 = 1;
                    } else {
                        lastAction = 5;
                    }
                } else {
                    // Ordinary rows go to the quantity step first, and do not jump straight to the
                    // prompt.
                    lastAction = 4;
                }
                // subMode and actionStep are set for every selection branch above, so states 4–8
                // know which list they came from.
                subMode = 1;
                actionStep = 1;
                break;
            case 2:
                if (canvas.isKeyHeld(131072)) {
                    lastAction = 0;
                    break;
                } else {
                    if (canvas.isKeyHeld(262176)) {
                        lastAction = 4;
                        subMode = 2;
                        actionStep = 1;
                        break;
                    }
                    if (canvas.isKeyHeld(4100)) {
                        if (chainAction > 0) {
                            if (weaponScroll == chainAction) {
                                weaponScroll--;
                            }
                            chainAction--;
                            gameData.primaryPanel.refresh();
                            break;
                        }
                        break;
                    }
                    if (canvas.isKeyHeld(8448)) {
                        if (chainAction < animData.length - 1) {
                            if ((weaponScroll + visibleRows) - 1 == chainAction) {
                                weaponScroll++;
                            }
                            chainAction = (byte) (chainAction + 1);
                            gameData.primaryPanel.refresh();
                            break;
                        }
                        break;
                    }
                    break;
                }
            case 3:
                if (canvas.isKeyHeld(131072)) {
                    lastAction = 0;
                    break;
                } else {
                    if (canvas.isKeyHeld(262176)) {
                        lastAction = 4;
                        subMode = 3;
                        actionStep = 1;
                        break;
                    }
                    if (canvas.isKeyHeld(4100)) {
                        if (aiMode > 0) {
                            if (armorScroll == aiMode) {
                                armorScroll--;
                            }
                            aiMode--;
                            gameData.primaryPanel.refresh();
                            break;
                        }
                        break;
                    }
                    if (canvas.isKeyHeld(8448)) {
                        if (aiMode < accessorySkillCodes.length - 1) {
                            if ((armorScroll + visibleRows) - 1 == aiMode) {
                                armorScroll++;
                            }
                            aiMode = (byte) (aiMode + 1);
                            gameData.primaryPanel.refresh();
                            break;
                        }
                        break;
                    }
                    break;
                }
            case 4:
                // Backing out of the quantity step goes to the list it came from and resets the
                // quantity.
                if (canvas.isKeyHeld(131072)) {
                    lastAction = subMode;
                    quantity2 = 1;
                } else if (canvas.isKeyHeld(262176)) {
                    if (actionStep == 2) {
                        lastAction = subMode;
                        quantity2 = 1;
                    } else if (actionStep == 1) {
                        // Checks affordability with the chosen quantity for the first list, and
                        // with quantity 1 for the second and third lists. The outcome picks prompt
                        // state 7 or message state 5.
                        switch (subMode) {
                            case 1:
                                if (consumableCursor == bagItems.length) {
                                    if (canAffordItem((byte) (weaponItems.length - 1), quantity2)) {
                                        lastAction = 7;
                                    } else {
                                        lastAction = 5;
                                    }
                                } else if (consumableCursor == bagItems.length + 1) {
                                    if (canAffordSkill((byte) (armorItems.length - 1), quantity2)) {
                                        lastAction = 7;
                                    } else {
                                        lastAction = 5;
                                    }
                                } else if (canAfford(consumableCursor, quantity2)) {
                                    lastAction = 7;
                                    buttonFocus = 0;
                                } else {
                                    lastAction = 5;
                                }
                                actionStep = 2;
                                break;
                            case 2:
                                if (canAffordItem(chainAction, 1)) {
                                    lastAction = 7;
                                    buttonFocus = 0;
                                } else {
                                    lastAction = 5;
                                }
                                break;
                            case 3:
                                if (canAffordSkill(aiMode, 1)) {
                                    lastAction = 7;
                                    buttonFocus = 0;
                                } else {
                                    lastAction = 5;
                                }
                                break;
                        }
                        actionStep = 2;
                    }
                }
                // Runs in the same call as the check above, so a held 4100 or 8448 mask toggles
                // actionStep between 1 and 2 independently of a selection.
                if (canvas.isKeyHeld(4100)) {
                    actionStep = actionStep == 1 ? 2 : 1;
                    break;
                } else {
                    if (canvas.isKeyHeld(8448)) {
                        actionStep = actionStep == 1 ? 2 : 1;
                        break;
                    }
                    if (canvas.keyTapped(16400)) {
                        // Wraps below 1 to the maximum; e.g. coinSlot 10 and itemCounts[cursor] 7
                        // give a maximum of 3, so going down from 1 lands on 3.
                        quantity2--;
                        if (quantity2 < 1) {
                            quantity2 = (byte) (coinSlot - itemCounts[consumableCursor]);
                            break;
                        }
                    } else if (canvas.keyTapped(32832)) {
                        // Wraps above the maximum back to 1; with the same numbers, going up from
                        // 3 lands on 1.
                        quantity2++;
                        System.out.println(itemCounts[consumableCursor]);
                        if (quantity2 > coinSlot - itemCounts[consumableCursor]) {
                            quantity2 = 1;
                            break;
                        }
                    }
                }
                break;
            case 5:
            case 8:
                // Both message states wait for mask 65536 and then return to the list.
                if (canvas.isKeyHeld(65536)) {
                    lastAction = subMode;
                    break;
                }
                break;
            case 6:
                // Commits the purchase: the first list repeats the buy quantity2 times, with the
                // helper chosen by row as in state 1, while the other two lists buy a single
                // entry. It then resets the quantity and rebuilds every list through
                // refreshAllLists.
                if (canvas.isKeyHeld(-1)) {
                    lastAction = subMode;
                    if (subMode == 1) {
                        if (consumableCursor == bagItems.length) {
                            for (int index2 = 0; index2 < quantity2; index2++) {
                                buyItem((byte) (weaponItems.length - 1));
                            }
                        } else if (consumableCursor == bagItems.length + 1) {
                            for (int index3 = 0; index3 < quantity2; index3++) {
                                buySkill((byte) (armorItems.length - 1));
                            }
                        } else {
                            for (int index = 0; index < quantity2; index++) {
                                buyUnitA(consumableCursor);
                            }
                        }
                    } else if (subMode == 2) {
                        buyItem(chainAction);
                    } else if (subMode == 3) {
                        buySkill(aiMode);
                    }
                    quantity2 = 1;
                    refreshAllLists();
                }
                break;
            case 7:
                if (canvas.isKeyHeld(262176) || canvas.isKeyHeld(65536)) {
                    if (buttonFocus == 0) {
                        lastAction = 6;
                    } else {
                        lastAction = subMode;
                    }
                } else if (canvas.isKeyHeld(4100) || canvas.isKeyHeld(8448)) {
                    // Two buttons, so focus flips between 0 and 1.
                    buttonFocus = (byte) (buttonFocus != 0 ? 0 : 1);
                }
                // Tested after the selection keys, so when it is also held it overrides them and
                // returns to the list.
                if (canvas.isKeyHeld(131072)) {
                    lastAction = subMode;
                    break;
                }
                break;
        }
    }

    // Breaks the text into lines no wider than maxWidth, splitting also at '\n'.
    private void wrapText(StringBuffer buffer, Font font, int maxWidth, int height) {
        int lineWidth;
        int lineHeight;
        int index;

        if (buffer == null) {
            return;
        }
        // Integer division, so lines that only partly fit are not counted; e.g. height 100 and
        // font height 16 give 6 lines per page.
        linesPerPage = height / font.getHeight();
        smallFont = font;
        lineWidth = 0;
        index = 0;
        // itemList is replaced, not appended to, so earlier wrapped text is dropped; a null buffer
        // returns before this point and leaves the old lines in place.
        itemList = null;
        itemList = new Vector();
        StringBuffer buffer1 = new StringBuffer();
        while (index < buffer.length()) {
            // Despite its name, lineHeight holds the width the line would have with the current
            // character added.
            lineHeight = lineWidth + font.charWidth(buffer.charAt(index));
            StringBuffer buffer2 = new StringBuffer();
            buffer2.append(buffer.charAt(index));
            System.out.println(buffer2.toString());
            // A character that fits is added and consumed. One that does not fit is left
            // unconsumed, so it starts the next line; e.g. width 30 and 12-pixel characters turn
            // "abcd" into "ab" and "cd".
            if (buffer.charAt(index) != '\n' && lineHeight <= maxWidth) {
                buffer1.append(buffer.charAt(index));
                lineWidth += font.charWidth(buffer.charAt(index));
                if (lineHeight <= maxWidth) {
                    index++;
                }
                if (index >= buffer.length()) {
                    itemList.addElement(buffer1);
                    return;
                }
            } else {
                // Only a newline is consumed at a break; a width break keeps the character for the
                // next line.
                if (buffer.charAt(index) == '\n') {
                    index++;
                }
                lineWidth = 0;
                itemList.addElement(buffer1);
                buffer1 = new StringBuffer();
                // Text that ends right after a break gets an extra empty final line.
                if (index >= buffer.length()) {
                    itemList.addElement(buffer1);
                    return;
                }
            }
        }
    }

    /**
     * Draws up to linesPerPage lines starting at rowIndex. It returns 1 when the last stored line
     * was drawn and 0 otherwise, including when there is nothing to draw.
     */
    private int drawTextPage(Graphics graphics, int rowIndex, int x, int y) {
        if (itemList == null) {
            return 0;
        }
        if (itemList.isEmpty()) {
            return 0;
        }
        if (rowIndex < 0) {
            rowIndex = 0;
        } else if (rowIndex >= itemList.size()) {
            if (itemList.size() % linesPerPage == 0) {
                rowIndex = (itemList.size() / linesPerPage - 1) * linesPerPage;
            } else {
                rowIndex = itemList.size() / linesPerPage * linesPerPage;
            }
        }
        graphics.setColor(0);
        int rowY = 0;
        for (int line = 0; line < linesPerPage; line++) {
            // Anchor 20 is the MIDP TOP | LEFT combination.
            graphics.drawString(((StringBuffer) itemList.elementAt(line + rowIndex)).toString(), x, y + rowY, 20);
            rowY += smallFont.getHeight();
            if (line + rowIndex + 1 >= itemList.size()) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Stores the pair only when the two states differ; an identical pair leaves both fields
     * unchanged.
     */
    private void setPendingState(byte pending, byte next) {
        if (pending == next) {
            return;
        }
        this.pendingState = pending;
        this.nextState = next;
    }

    private void paintScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, canvas.width, canvas.height);
        // The shift binds after the subtraction, so this centres the image horizontally: (width -
        // imageWidth) / 2.
        GraphicsUtil.drawImageTransformed(graphics, beginBackImage, canvas.width - beginBackImage.getWidth() >> 1, 0, 0);
        switch (inputPhase) {
            case 0: {
                long currentTimeMillis = System.currentTimeMillis();
                // Advances one frame per animDelay milliseconds and wraps to 0 after animFrameMax.
                // The timer fields are shared with page 3, so both pages keep the same phase.
                if (currentTimeMillis >= lastFrameTime + animDelay) {
                    animFrame++;
                    if (animFrame > animFrameMax) {
                        animFrame = 0;
                    }
                    lastFrameTime = currentTimeMillis;
                }
                graphics.setColor(0);
                graphics.fillRect((canvas.width - panelWidth) >> 1, flashStep - 3, panelWidth, bigFontImage.getHeight() + 6);
                // Both arrows use the right half of arrowImage, one above arrowTopY and one below
                // arrowBottomY. They move apart by animFrame * arrowStep pixels.
                GraphicsUtil.drawTransformedRegion(graphics, arrowImage, arrowImage.getWidth() >> 1, 0, arrowImage.getWidth() >> 1, arrowImage.getHeight(), (canvas.width - (arrowImage.getWidth() >> 1)) >> 1, (arrowTopY - arrowImage.getHeight()) - (animFrame * arrowStep), 5);
                GraphicsUtil.drawTransformedRegion(graphics, arrowImage, arrowImage.getWidth() >> 1, 0, arrowImage.getWidth() >> 1, arrowImage.getHeight(), (canvas.width - (arrowImage.getWidth() >> 1)) >> 1, arrowBottomY + arrowImage.getHeight() + (animFrame * arrowStep), 6);
                cursorImage2.getWidth();
                int cellW = bigFontImage.getWidth() / 8;
                int cellX = (canvas.width - cellW) >> 1;
                int rowTop = canvas.height - cursorImage2.getHeight() * 2 - bigFontImage.getHeight() - bagSize;
                int cellY = rowTop + cursorImage2.getHeight() + 10;
                bigFontImage.getHeight();
                // Centres the label using a fixed width per character; e.g. width 240 and four
                // 12-pixel characters give (240 - 48) >> 1 = 96.
                int textX = canvas.width - (GameTexts.menuItems[dialogChoice]).toCharArray().length * gameData.primaryPanel.getCharWidth() >> 1;
                graphics.setColor(0);
                graphics.fillRect(0, cellY, canvas.width, gameData.primaryPanel.lineHeight);
                // Menu entry 6 is drawn in red and every other entry in white.
                if (dialogChoice == 6) {
                    gameData.primaryPanel.textColor = 0xFF0000;
                } else {
                    gameData.primaryPanel.textColor = 0xFFFFFF;
                }
                gameData.primaryPanel.drawText(graphics, GameTexts.menuItems[dialogChoice], textX, cellY, 20);
                drawFramedImage(graphics, frameImage, cellX - 7, cellY - 3, cellW + 14, bigFontImage.getHeight() + 6);
                break;
            }
            case 1:
            case 3:
            case 4:
            case 5: {
                graphics.setFont(gameData.plainSmallFont);
                int panelW = canvas.width;
                int panelH = canvas.height;
                // Both offsets are 0 because the panel fills the whole canvas.
                int panelX = (canvas.width - panelW) >> 1;
                int panelY = (canvas.height - panelH) >> 1;
                graphics.setColor(ScreenEffects.colors[3]);
                graphics.fillRect(panelX, panelY, panelW, panelH);
                GraphicsUtil.drawFramedBox(graphics, frameImage, backdropImage2, panelX, panelY, panelW, panelH);
                int cellW = bigFontImage.getWidth() / 8;
                int cellX = (canvas.width - cellW) >> 1;
                // Draws the title cell dialogChoice - 1 centred near the top, which assumes
                // dialogChoice is at least 1 on these pages.
                GraphicsUtil.drawRegionSafe(graphics, bigFontImage, (dialogChoice - 1) * cellW, 0, cellW, bigFontImage.getHeight(), cellX, 10);
                GraphicsUtil.drawFramedBox(graphics, frameImage, backdropImage2, cellX - 5, 7, cellW + 10, bigFontImage.getHeight() + 6);
                switch (inputPhase) {
                    case 1:
                    case 3:
                        if (effectSprite != null) {
                            effectSprite.setAnimation(0, 0);
                        }
                        if (1 == inputPhase) {
                            graphics.setClip(0, 0, canvas.width, canvas.height);
                            gameData.primaryPanel.setFont(gameData.plainSmallFont);
                            gameData.primaryPanel.textColor = 0;
                            gameData.primaryPanel.drawParagraph(graphics, "重新开始游戏会导致之前游戏记录全部丢失哦，确定要继续吗？", 5, canvas.height - 40, canvas.width - 10);
                        }
                        if (3 == inputPhase) {
                            graphics.setColor(0);
                            // The x position comes from the width of musicOnLabel even when
                            // musicOffLabel is drawn. The label shown is musicOffLabel when
                            // gameData.flagD is true.
                            int labelX = canvas.width - graphics.getFont().stringWidth(GameTexts.musicOnLabel) - 30;
                            if (gameData.flagD) {
                                graphics.drawString(GameTexts.musicOffLabel, labelX, 140, 20);
                            } else {
                                graphics.drawString(GameTexts.musicOnLabel, labelX, 140, 20);
                            }
                            fillPanel(graphics, 0, 230, canvas.width, canvas.height - 230);
                            gameData.primaryPanel.setFont(gameData.plainSmallFont);
                            gameData.primaryPanel.textColor = 0;
                            gameData.primaryPanel.drawParagraph(graphics, bossName, 20, 250, canvas.width - 40);
                            long currentTimeMillis = System.currentTimeMillis();
                            if (currentTimeMillis >= lastFrameTime + animDelay) {
                                animFrame++;
                                if (animFrame > animFrameMax) {
                                    animFrame = 0;
                                }
                                lastFrameTime = currentTimeMillis;
                            }
                            int arrowX = (labelX - arrowImage.getWidth()) + (animFrame * arrowStep);
                            // Centres the arrow vertically on the text line at y 140, and it
                            // slides right by animFrame * arrowStep.
                            int arrowY = 140 + ((graphics.getFont().getHeight() - arrowImage.getHeight()) >> 1);
                            GraphicsUtil.drawTransformedRegion(graphics, arrowImage, arrowImage.getWidth() >> 1, 0, arrowImage.getWidth() >> 1, arrowImage.getHeight(), arrowX, arrowY, 2);
                        }
                        drawSideBars(graphics);
                        // Each nested case returns after drawing side bars, so the drawSideBars
                        // call at the end of the method does not run a second time.
                        return;
                    case 4:
                        graphics.setColor(0);
                        int textY = bigFontImage.getHeight() + 15;
                        graphics.setFont(gameData.plainSmallFont);
                        drawTextPage(graphics, scrollOffset, 10, textY);
                        // Page numbers are 1-based; e.g. scrollOffset 3 with 3 lines per page is
                        // page 2, and 7 lines give 2 full pages + 1 partial, so the text reads
                        // "2/3".
                        int currentPage = scrollOffset / linesPerPage + 1;
                        int fullPages = itemList.size() / linesPerPage;
                        int partialPage = itemList.size() % linesPerPage == 0 ? 0 : 1;
                        String pageText = new StringBuffer().append(currentPage).append("/").append(fullPages + partialPage).toString();
                        graphics.drawString(pageText, canvas.width - gameData.plainSmallFont.stringWidth(pageText) >> 1, canvas.height - gameData.plainSmallFont.getHeight() - 10, 20);
                        drawSideBars(graphics);
                        return;
                    case 5:
                        gameData.primaryPanel.setFont(gameData.plainSmallFont);
                        gameData.primaryPanel.textColor = 0;
                        for (int i = 0; i < GameTexts.contactInfo.length; i++) {
                            // Anchor 17 is MIDP HCENTER | TOP, so each line is centred on the
                            // canvas midline, 15 pixels below the previous one.
                            gameData.primaryPanel.drawText(graphics, GameTexts.contactInfo[i], canvas.width >> 1, bigFontImage.getHeight() + (i * 15), 17);
                        }
                        drawSideBars(graphics);
                        return;
                    default:
                        drawSideBars(graphics);
                        return;
                }
            }
            case 7:
                // With confirmExit false this page shows only the background and side bars.
                if (confirmExit) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, canvas.width, canvas.height);
                    gameData.primaryPanel.setFont(gameData.plainSmallFont);
                    gameData.primaryPanel.textColor = 0xFFFFFF;
                    int promptX = canvas.width - gameData.plainSmallFont.stringWidth("确定要退出游戏吗？") >> 1;
                    int promptY = canvas.height - gameData.plainSmallFont.getHeight() >> 1;
                    gameData.primaryPanel.drawText(graphics, "确定要退出游戏吗？", promptX, promptY, 20);
                    graphics.setColor(0xFFFFFF);
                    // The two fixed labels sit in the bottom-left and bottom-right corners, level
                    // with each other.
                    graphics.drawString("是", 0, canvas.height - gameData.plainSmallFont.getHeight(), 20);
                    graphics.drawString("否", canvas.width - gameData.plainSmallFont.stringWidth("否"), canvas.height - gameData.plainSmallFont.getHeight(), 20);
                }
                break;
        }
        drawSideBars(graphics);
    }

    /**
     * Calls GraphicsUtil.drawAligned four times on the same rectangle with transform codes 0, 2, 1
     * and 3. The anchors 20, 24, 36 and 40 are the MIDP TOP or BOTTOM combined with LEFT or RIGHT.
     */
    private static void drawFramedImage(Graphics graphics, Image img, int x, int y, int imgWidth, int imgHeight) {
        GraphicsUtil.drawAligned(graphics, img, x, y, imgWidth, imgHeight, 0, 20);
        GraphicsUtil.drawAligned(graphics, img, x, y, imgWidth, imgHeight, 2, 24);
        GraphicsUtil.drawAligned(graphics, img, x, y, imgWidth, imgHeight, 1, 36);
        GraphicsUtil.drawAligned(graphics, img, x, y, imgWidth, imgHeight, 3, 40);
    }
}
