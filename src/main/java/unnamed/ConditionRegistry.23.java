/*
 * Paints one frame of an inventory-style dialog, chosen by the mode value in cooldownSlot, from
 * public fields that other code fills in before calling drawDialog. Mode 0 draws a small
 * three-choice menu. Modes 1 to 3 pick a tab (bag, weapon list or armor list) and draw its
 * scrolling list, a gold bar and a description panel. Modes 5 to 11 draw that same tab, taken from
 * currentTab, and then a popup on top: an action menu, two quick slots, a buy-quantity box, a sale
 * or success notice, or a comparison of the equipped item with the selected one. Because
 * currentTab keeps its value between calls, a tab mode must have run before any popup mode so the
 * popup has a list to read from.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Dialog drawing: paints the item, weapon and armor panels and their text for the current dialog mode.
public final class ConditionRegistry {

    public Actor current;
    public Image frameImage3;
    public Image backdropImage2;
    public Image frameImage;
    public Image slotBorder;
    public Image barImage;
    public Image frameImage2;
    public Image arrowImage;
    public Image digitFont;
    public Image panelImage;
    public static Image[] icons;
    /**
     * Byte-encoded labels for the three rows of the mode-0 menu, drawn top to bottom as
     * helmetTypeIds, optionTwoText and then accessoryTypeIds.
     */
    public byte[] optionTwoText;
    public byte[] accessoryTypeIds;
    public byte[] helmetTypeIds;
    /**
     * Per-id byte-encoded names for the bag, weapon and armor tabs. Each is indexed by the id read
     * from that tab's list, not by the list position.
     */
    public byte[][] categoryIdsA;
    public byte[][] animData;
    public byte[][] accessorySkillCodes;
    public String[] weaponNames;
    public String[] armorNames;
    /**
     * Current stats. Mode 8 shows them in its left column and uses them as the baseline that
     * decides the color of each projected value.
     */
    public int attack;
    public int defense;
    public int maxHp;
    public int gold;
    /**
     * Item id shown in the left quick slot of mode 6. A negative value, or a zero count in
     * itemCounts, leaves the slot empty.
     */
    public byte firstBadgeIndex;
    /**
     * Item id shown in the right quick slot of mode 6, with the same rule for empty slots as
     * firstBadgeIndex.
     */
    public byte altSlot;
    public StatTable[] bagItems;
    public StatTable[] weaponItems;
    public StatTable[] armorItems;
    /**
     * Stack counts indexed by item id. Both the bag rows and the quick slots look them up through
     * an id.
     */
    public byte[] itemCounts;
    /**
     * Id of the equipped entry on the weapon tab. It indexes weaponNames, weaponItems, attackDescs
     * and attackTips, and the list drawing skips its entry in attackIndices.
     */
    public byte armorIndex;
    /**
     * Id of the equipped entry on the armor tab. It indexes armorNames, armorItems and armorTypes,
     * and the list drawing skips its entry in altUnitOrder.
     */
    public byte boostType;
    /**
     * Bag item ids in display order. itemCounts and bagItems are both indexed through these ids.
     */
    public int[] firstList;
    public int[] attackIndices;
    public int[] altUnitOrder;
    /**
     * Dialog mode read by drawDialog. 0 is the small menu, 1 to 3 select a tab, and 5 to 11 are
     * popups over the last tab. Any other value draws nothing.
     */
    public byte cooldownSlot;
    public int lastFrameTime2;
    /**
     * In mode 9, a value of 1 highlights the confirm row; any other value highlights the cancel
     * row.
     */
    public byte buttonFocus;
    /**
     * Purchase amount shown in mode 9, which also multiplies the unit price. Values above 9 shift
     * the text left to make room for two digits.
     */
    public byte quantity;
    /**
     * Row (0 to 2) highlighted in the mode-0 menu.
     */
    public byte keySlot;
    /**
     * Absolute cursor position in the bag list. Subtracting delayCount gives the highlighted row
     * inside the visible window.
     */
    public byte aiPhase;
    public byte attackCursor;
    public byte cursor;
    /**
     * Index of the first visible bag entry, the scroll offset that pairs with aiPhase.
     */
    public int delayCount;
    public int attackCount;
    public int defenseCount;
    public Image goldIcon;
    /**
     * Last tab chosen by a mode from 1 to 3. Popup modes leave it unchanged, so the list
     * underneath keeps the same content.
     */
    public byte currentTab;
    /**
     * Popup menu row to highlight in mode 5. The bag menu reacts to 1, 2, 4 and 5, and the weapon
     * and armor menu to 1, 3 and 5.
     */
    public int highlightRow;
    /**
     * Picks which mode-6 quick slot gets the selection frame: 1 means the left slot, anything else
     * the right slot.
     */
    public int charCount;
    public String helpText;
    public String creditsText;
    public String costLabel;
    public String endingText;
    public String equipLabel;
    public String cancelLabel;
    public String gameOverText;
    public String header;
    public String rightTitle;
    public String hintText;
    public String attackLabel;
    public String defenseLabel;
    public String labelSkillName;
    public String infoText;
    public String labelItemName;
    /**
     * Colors for mode-8 projected stats that fall below or rise above the current value. Equal
     * values keep the previous color.
     */
    public int decreaseColor;
    public int increaseColor;
    public String[] attackDescs;
    public String[] attackTips;
    public String[] armorTypes;
    public Image scrollThumb;
    /**
     * Number of slot rows the list shows at once, and the basis for the scroll bar height.
     */
    public int visibleRows;
    /**
     * Padding in pixels between a box edge and its text, also used as the scroll bar width.
     */
    public int rowGap;
    public int slotOffset;

    /**
     * Values of currentTab. Tab 2 reads the weapon data (attackIndices, weaponItems) and tab 3
     * reads the armor data (altUnitOrder, armorItems).
     */
    private static final byte DLG_BAG = 1;
    private static final byte DLG_ATTACK = 2;
    private static final byte DLG_EQUIP = 3;

    /**
     * Draws everything for the current cooldownSlot in a single pass. Later draws cover earlier
     * ones, so the popups are painted last.
     */
    private void drawDialog(Graphics graphics) {
        switch (cooldownSlot) {
            case 0: {
                // Centers a 100x120 box. Subtraction binds tighter than the shift, so with a
                // 240-pixel width the x is (240-100)>>1 = 70.
                int width = GameCanvas.width - 100 >> 1;
                int height = GameCanvas.height - 120 >> 1;

                graphics.setColor(ScreenEffects.colors[3]);

                graphics.fillRect(width, height, 100, 120);
                GraphicsUtil.drawFramedBox(graphics, frameImage, backdropImage2, width, height, 100, 120);

                // Rows start 10 px inside the box, are 27 px tall and are stepped by 33 px, so
                // three rows span 93 px of the 120.
                height = height + 10;
                for (int row = 0; row < 3; row++) {
                    if (keySlot == row) {
                        graphics.setColor(ScreenEffects.colors[1]);
                        graphics.fillRect(width + 10, height + 33 * row, 80, 27);
                        graphics.setColor(ScreenEffects.colors[0]);
                        graphics.drawRect(width + 10, height + 33 * row, 80, 27);
                    } else {
                        graphics.setColor(ScreenEffects.colors[2]);
                        graphics.fillRect(width + 10, height + 33 * row, 80, 27);
                        graphics.setColor(ScreenEffects.colors[1]);
                        graphics.drawRect(width + 10, height + 33 * row, 80, 27);
                    }
                }

                // Labels sit 5 px below each row top, and the screen center x is passed as their
                // position.
                height = height + 5;
                drawCenteredByteSprites(graphics, helmetTypeIds, GameCanvas.width >> 1, height);
                drawCenteredByteSprites(graphics, optionTwoText, GameCanvas.width >> 1, height + 33);
                drawCenteredByteSprites(graphics, accessoryTypeIds, GameCanvas.width >> 1, height + 66);
                return;
            }
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11: {

                // The side margin comes from GameData values, and width2 subtracts it twice, so
                // the box stays horizontally centered for any screen width.
                int width = (GameData.defaultCapacity + 10);
                int height = GameData.initialCapacity + GameData.defaultSpeed + 5;

                int width2 = (GameCanvas.width - (width << 1));
                int height2 = (GameCanvas.height >> 1) - 10;

                graphics.setColor(ScreenEffects.colors[3]);
                graphics.fillRect(width, height, width2, height2);

                GraphicsUtil.drawFramedBox(graphics, frameImage, backdropImage2, width, height, width2, height2);

                int width3 = width + 10;
                int height3 = height + 10;
                // Three columns per row: a 30-px icon slot at width3, then after a 7-px gap a
                // 75-px name box at width4, then after another 7-px gap a 30-px count box at
                // width5.
                int width4 = width3 + 30 + 7;
                int width5 = width4 + 75 + 7;
                int ofs = 0;
                byte[][] anim = (byte[][]) null;
                int[] list0 = null;
                int index = 0;
                // Only modes 1 to 3 store a new tab. Every popup mode keeps the one already
                // stored, so the list behind the popup does not change.
                if (cooldownSlot != 5 && cooldownSlot != 6 && cooldownSlot != 7 && cooldownSlot != 8 && cooldownSlot != 9 && cooldownSlot != 10 && cooldownSlot != 11) {
                    currentTab = cooldownSlot;
                }
                switch (currentTab) {
                    case DLG_BAG:
                        // Cursor row inside the visible window. For example, aiPhase 5 with
                        // delayCount 3 highlights row 2.
                        ofs = aiPhase - delayCount;
                        list0 = firstList;
                        anim = categoryIdsA;
                        index = delayCount;
                        break;
                    case DLG_ATTACK:
                        ofs = attackCursor - attackCount;
                        list0 = attackIndices;
                        anim = animData;
                        index = attackCount;
                        break;
                    case DLG_EQUIP:
                        ofs = cursor - defenseCount;
                        list0 = altUnitOrder;
                        anim = accessorySkillCodes;
                        index = defenseCount;
                        break;
                    default:
                        break;
                }
                // Empty slot frames are drawn for every visible row, even when the list has fewer
                // entries than visibleRows.
                for (int row = 0; row < visibleRows; row++) {
                    graphics.drawImage(icons[27], width3 + 2, height3 + 33 * row + 2, Graphics.LEFT | Graphics.TOP);
                    GraphicsUtil.drawFramedBox(graphics, slotBorder, frameImage3, width3, height3 + 33 * row, 30, 30);

                    if (row == ofs) {
                        graphics.setColor(ScreenEffects.colors[1]);
                        graphics.fillRect(width4, height3 + 33 * row, 75, 30);
                        graphics.drawRect(width4, height3 + 33 * row, 75, 30);

                        graphics.fillRect(width5, height3 + 33 * row, 30, 30);
                        graphics.drawRect(width5, height3 + 33 * row, 30, 30);
                    } else {
                        graphics.setColor(ScreenEffects.colors[2]);
                        graphics.fillRect(width4, height3 + 33 * row, 75, 30);
                        graphics.setColor(ScreenEffects.colors[1]);
                        graphics.drawRect(width4, height3 + 33 * row, 75, 30);

                        graphics.setColor(ScreenEffects.colors[2]);
                        graphics.fillRect(width5, height3 + 33 * row, 30, 30);
                        graphics.setColor(ScreenEffects.colors[1]);
                        graphics.drawRect(width5, height3 + 33 * row, 30, 30);
                    }
                }
                boolean maybeArrow = true;
                int visibleCount;
                // Bag rows are capped at the list length. For example, with visibleRows 4, a list
                // of 5 weapons shows 4 rows, while a list of 3 weapons shows 2 because one entry
                // is equipped.
                if (currentTab != 3 && currentTab != 2) {
                    if (list0.length > visibleRows) {
                        visibleCount = visibleRows;
                    } else {
                        visibleCount = list0.length;
                    }
                } else {
                    // the equipped entry is skipped in the weapon and armor lists
                    maybeArrow = false;
                    if ((list0.length - 1) > visibleRows) {
                        visibleCount = visibleRows;
                    } else {
                        visibleCount = list0.length - 1;
                    }
                }
                int textX = width4 + rowGap;
                int textY = height3 + rowGap;
                int countX = width5 + rowGap;
                int countY = textY;
                // offset becomes 1 once the equipped id has been passed, so every later row reads
                // the next list entry and the equipped entry never appears. This first scan covers
                // the entries before the cursor.
                int offset = 0;
                if (currentTab == 3) {
                    for (int i = 0; i < cursor; i++) {
                        if (list0[i] == boostType) {
                            offset = 1;
                        }
                    }
                } else if (currentTab == 2) {
                    for (int i = 0; i < attackCursor; i++) {
                        if (list0[i] == armorIndex) {
                            offset = 1;
                        }
                    }
                }
                for (int row = 0; row < visibleCount; row++) {
                    // An index outside the list skips that row and only logs the values. Java
                    // concatenates index and row as text in the message rather than adding them.
                    if (list0 == null || (index + row) < 0 || (index + row) >= list0.length) {
                        System.out.println("显示道具文字和个数出错:index=" + index + row);
                    } else {
                        // Bag rows use the id as the icon index and show the real stack count.
                        // Armor rows shift the id by 14 and weapon rows by 20 in icons, and both
                        // always show a count of 1.
                        if (currentTab == 1) {
                            graphics.drawImage(icons[list0[index + row]], width3 + 3, height3 + 33 * row + 3, Graphics.LEFT | Graphics.TOP);
                            ScreenEffects.drawDigitsLeft(graphics, panelImage, itemCounts[firstList[index + row]], countX, countY + row * 33);
                        } else if (currentTab == 3) {
                            // Example: list [4,7,9] with 7 equipped and index 0. Row 0 draws id 4.
                            // Row 1 meets 7, sets offset to 1 and draws id 9, so only two rows are
                            // filled.
                            if (list0[index + row] == boostType) {
                                offset = 1;
                            }
                            graphics.drawImage(icons[list0[(index + row + offset)] + 14], width3 + 3, height3 + 33 * row + 3, Graphics.LEFT | Graphics.TOP);
                            ScreenEffects.drawDigitsLeft(graphics, panelImage, 1, countX, countY + row * 33);
                        } else if (currentTab == 2) {
                            if (list0[index + row] == armorIndex) {
                                offset = 1;
                            }
                            graphics.drawImage(icons[list0[(index + row + offset)] + 20], width3 + 3, height3 + 33 * row + 3, Graphics.LEFT | Graphics.TOP);
                            ScreenEffects.drawDigitsLeft(graphics, panelImage, 1, countX, countY + row * 33);
                        }
                        // The name sprite uses the same shifted position as the icon, so the name
                        // and icon of a row always belong to the same id.
                        drawByteSprites(graphics, anim[list0[index + row + offset]], textX, textY + row * 33);
                    }
                }
                // scroll bar beside the list
                if (list0 != null) {
                    int sbX = width5 + 30 + rowGap;
                    int sbY = height3;
                    int sbW = rowGap;
                    // The track spans the visible rows minus 20 px. For example, 4 rows with
                    // rowGap 3 give 120 + 9 - 20 = 109 px.
                    int sbH = visibleRows * 30 + (visibleRows - 1) * rowGap - 20;
                    graphics.setColor(ScreenEffects.colors[2]);
                    graphics.fillRect(sbX, sbY, sbW, sbH);
                    int iconX2 = sbX + (sbW / 2) - (scrollThumb.getWidth() / 2);
                    int iconStep = 0;
                    int divisor;
                    // The step divides by the last reachable position: length-1 for the bag, and
                    // length-2 when the equipped entry is hidden. A divisor of 1 or less leaves
                    // the step at 0, so the thumb stays at the top.
                    if (maybeArrow) {
                        divisor = list0.length - 1;
                    } else {
                        divisor = list0.length - 2;
                    }
                    if (divisor > 1) {
                        iconStep = (sbH - scrollThumb.getHeight()) / (divisor);
                    }
                    // Example: 6 bag items, a 109-px track and a 9-px thumb give a step of
                    // (109-9)/5 = 20. At absolute position 5 the thumb sits 100 px down, at the
                    // track bottom.
                    GraphicsUtil.drawImageTransformed(graphics, scrollThumb, iconX2, sbY + (ofs + index) * iconStep, 0);
                }
                // A 35-px gold bar sits 1 px under the list box, with the gold amount drawn just
                // right of its icon.
                height = height + height2 + 1;
                graphics.setColor(ScreenEffects.colors[3]);
                graphics.fillRect(width, height, width2, 35);

                GraphicsUtil.drawFramedBox(graphics, frameImage, backdropImage2, width, height, width2, 35);

                GraphicsUtil.drawImageTransformed(graphics, goldIcon, width + 10, height + 9, 0);
                ScreenEffects.drawDigitsRight(graphics, digitFont, gold, width + 10 + (goldIcon.getWidth()), height + 11);

                height = height + 35 + 1;
                // The description panel takes whatever height is left, down to 12 px above the
                // screen bottom.
                height2 = GameCanvas.height - height - 12;

                graphics.setColor(ScreenEffects.colors[3]);
                graphics.fillRect(width, height, width2, height2);

                GraphicsUtil.drawFramedBox(graphics, frameImage, backdropImage2, width, height, width2, height2);

                GameData.primaryPanel.setFont(GameData.plainSmallFont);
                GameData.secondaryPanel.setFont(GameData.plainSmallFont);
                graphics.setColor(0);
                // Last absolute index that has a description on the weapon and armor tabs. It is
                // one less on those tabs because the equipped entry is hidden.
                int index2 = 0;
                if (maybeArrow) {
                    index2 = list0.length - 1;
                } else {
                    index2 = list0.length - 2;
                }
                if (currentTab == 1 && list0 != null && list0.length > 0) {
                    // Only the first nonzero field from values[3] to values[8] produces an effect
                    // line. For example, values[3] = 30 yields "补充30%生命", and the later fields are
                    // ignored.
                    if (bagItems[list0[index + ofs]].values[3] != 0) {
                        GameData.primaryPanel.drawString(graphics, "补充" + bagItems[list0[index + ofs]].values[3] + "%生命", width + 15, height + 10, 20);
                    } else if (bagItems[list0[index + ofs]].values[4] != 0) {
                        GameData.primaryPanel.drawString(graphics, "补充" + bagItems[list0[index + ofs]].values[4] + "%气力", width + 15, height + 10, 20);
                    } else if (bagItems[list0[index + ofs]].values[5] != 0) {
                        GameData.primaryPanel.drawString(graphics, "永久增加生命上限" + bagItems[list0[index + ofs]].values[5], width + 15, height + 10, 20);
                    } else if (bagItems[list0[index + ofs]].values[6] != 0) {
                        GameData.primaryPanel.drawString(graphics, "气力上限永久减少" + bagItems[list0[index + ofs]].values[6], width + 15, height + 10, 20);
                    } else if (bagItems[list0[index + ofs]].values[7] != 0) {
                        GameData.primaryPanel.drawString(graphics, "永久增加" + bagItems[list0[index + ofs]].values[7] + "点攻击力", width + 15, height + 10, 20);
                    } else if (bagItems[list0[index + ofs]].values[8] != 0) {
                        GameData.primaryPanel.drawString(graphics, "永久增加" + bagItems[list0[index + ofs]].values[8] + "点防御力", width + 15, height + 10, 20);
                    }
                    // Descriptions are indexed by the item id, and the text starts 27 px above the
                    // panel bottom.
                    GameData.primaryPanel.drawWrapped(graphics, GameTexts.itemDescriptions[list0[index + ofs]], width + 15, height + height2 - 27, GameCanvas.width - (width + 15) * 2);
                } else if (currentTab == 2 && (index + ofs) <= index2) {
                    GameData.primaryPanel.drawString(graphics, "攻击力+" + weaponItems[list0[index + ofs]].values[3], width + 15, height + 10, 20);
                    GameData.primaryPanel.drawWrapped(graphics, GameTexts.weaponDescriptions[list0[index + ofs]], width + 15, height + height2 - 25, GameCanvas.width - (width + 15) * 2);
                } else if (currentTab == 3 && (index + ofs) <= index2) {
                    // Armor details read values[4] as defense and values[3] as max HP, the fields
                    // mode 8 uses for those stats.
                    GameData.secondaryPanel.drawWrapped(graphics, "防御力+" + armorItems[list0[index + ofs]].values[4] + "，生命上限+" + armorItems[list0[index + ofs]].values[3], width + 15, height + 10, GameCanvas.width - (width + 15) * 2);
                    GameData.primaryPanel.drawWrapped(graphics, GameTexts.armorDescriptions[list0[index + ofs]], width + 15, height + height2 - 25, GameCanvas.width - (width + 15) * 2);
                }

                // Action menu popup, drawn over the full tab layout.
                if (cooldownSlot == 5) {
                    graphics.setColor(ScreenEffects.colors[3]);
                    // The width of one wide glyph serves as the character cell for sizing the box
                    // and its highlight bars.
                    int i2 = GraphicsUtil.stringWidth("好");
                    switch (currentTab) {
                        case DLG_BAG: {
                            // Bag menu: a box 7 cells wide and 5 lines tall, centered on screen.
                            int width7 = i2 * 7;
                            int height5 = GraphicsUtil.fontHeight * 5;
                            int width6 = GameCanvas.width / 2 - width7 / 2;
                            int height4 = GameCanvas.height / 2 - height5 / 2;
                            graphics.fillRect(width6, height4, width7, height5);

                            int x2 = width6 + i2;
                            // y is moved to the last of the four text lines, and each row is
                            // placed by subtracting whole line heights from it.
                            int y = height4 + GraphicsUtil.fontHeight / 2;
                            y += GraphicsUtil.fontHeight;
                            y += GraphicsUtil.fontHeight;
                            y += GraphicsUtil.fontHeight;
                            // highlightRow 3 matches no row here, so nothing is highlighted for
                            // it. Every bar is sized by the length of creditsText.
                            if (highlightRow == 1) {
                                graphics.setColor(ScreenEffects.colors[2]);
                                graphics.fillRect(x2, y - 3 * GraphicsUtil.fontHeight, i2 * creditsText.length(), GraphicsUtil.fontHeight);
                                graphics.setColor(ScreenEffects.colors[1]);
                                graphics.drawRect(x2, y - 3 * GraphicsUtil.fontHeight, i2 * creditsText.length(), GraphicsUtil.fontHeight);
                            } else if (highlightRow == 2) {
                                graphics.setColor(ScreenEffects.colors[2]);
                                graphics.fillRect(x2, y - 2 * GraphicsUtil.fontHeight, i2 * creditsText.length(), GraphicsUtil.fontHeight);
                                graphics.setColor(ScreenEffects.colors[1]);
                                graphics.drawRect(x2, y - 2 * GraphicsUtil.fontHeight, i2 * creditsText.length(), GraphicsUtil.fontHeight);
                            } else if (highlightRow == 4) {
                                graphics.setColor(ScreenEffects.colors[2]);
                                graphics.fillRect(x2, y - GraphicsUtil.fontHeight, i2 * creditsText.length(), GraphicsUtil.fontHeight);
                                graphics.setColor(ScreenEffects.colors[1]);
                                graphics.drawRect(x2, y - GraphicsUtil.fontHeight, i2 * creditsText.length(), GraphicsUtil.fontHeight);
                            } else if (highlightRow == 5) {
                                graphics.setColor(ScreenEffects.colors[2]);
                                graphics.fillRect(x2, y, i2 * creditsText.length(), GraphicsUtil.fontHeight);
                                graphics.setColor(ScreenEffects.colors[1]);
                                graphics.drawRect(x2, y, i2 * creditsText.length(), GraphicsUtil.fontHeight);
                            }
                            GraphicsUtil.drawOutlinedString(graphics, helpText, x2, y - 3 * GraphicsUtil.fontHeight, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
                            GraphicsUtil.drawOutlinedString(graphics, creditsText, x2, y - 2 * GraphicsUtil.fontHeight, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
                            GraphicsUtil.drawOutlinedString(graphics, endingText, x2, y - GraphicsUtil.fontHeight, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
                            GraphicsUtil.drawOutlinedString(graphics, cancelLabel, x2, y, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
                            // The frame is drawn after the text so its border stays on top.
                            GraphicsUtil.drawFramedBox(graphics, frameImage, backdropImage2, width6, height4, width7, height5);
                            break;
                        }
                        case DLG_ATTACK:
                        case DLG_EQUIP: {
                            // Weapon and armor menu: a box 4 cells wide and 4 lines tall with
                            // three rows.
                            int width6 = i2 * 4;
                            int height4 = GraphicsUtil.fontHeight * 4;

                            int width7 = GameCanvas.width / 2 - width6 / 2;
                            int height5 = GameCanvas.height / 2 - height4 / 2;
                            graphics.fillRect(width7, height5, width6, height4);
                            int x2 = width7 + i2;
                            int y = height5 + GraphicsUtil.fontHeight / 2;
                            y += GraphicsUtil.fontHeight;
                            y += GraphicsUtil.fontHeight;
                            graphics.setColor(ScreenEffects.colors[2]);
                            // Bars are filled in colors[2] only, without the outline used in the
                            // bag menu.
                            if (highlightRow == 1) {
                                graphics.fillRect(x2, y - 2 * GraphicsUtil.fontHeight, i2 * helpText.length(), GraphicsUtil.fontHeight);
                            } else if (highlightRow == 3) {
                                graphics.fillRect(x2, y - GraphicsUtil.fontHeight, i2 * gameOverText.length(), GraphicsUtil.fontHeight);
                            } else if (highlightRow == 5) {
                                graphics.fillRect(x2, y, i2 * cancelLabel.length(), GraphicsUtil.fontHeight);
                            }
                            GraphicsUtil.drawOutlinedString(graphics, equipLabel, x2, y - 2 * GraphicsUtil.fontHeight, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
                            GraphicsUtil.drawOutlinedString(graphics, gameOverText, x2, y - GraphicsUtil.fontHeight, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
                            GraphicsUtil.drawOutlinedString(graphics, cancelLabel, x2, y, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);

                            GraphicsUtil.drawFramedBox(graphics, frameImage, backdropImage2, width7, height5, width6, height4);
                            break;
                        }
                        default:
                            break;
                    }
                    return;
                } else if (cooldownSlot == 6) {
                    int nHeight = 0;
                    int iImageWidth = 0;
                    int boxWidth = 100;
                    int boxHeight = 50;

                    // A 100x50 box centered on screen. It is filled with whatever color the
                    // Graphics object currently has.
                    int nTagX = GameCanvas.width / 2 - boxWidth / 2;
                    int nTagY = GameCanvas.height / 2 - boxHeight / 2;
                    graphics.fillRect(nTagX, nTagY, boxWidth, boxHeight);
                    GraphicsUtil.drawFramedBox(graphics, frameImage, backdropImage2, nTagX, nTagY, boxWidth, boxHeight);
                    int iImageHeight = 0;
                    // Two 30-px slots 32 px apart, beginning 32 px left of the screen center.
                    // Their interiors are painted with fixed RGB literals.
                    int endx = GameCanvas.width / 2 - 32;
                    int endy = GameCanvas.height / 2 - 16;
                    graphics.setColor(4269577);
                    graphics.fillRect(endx, endy, 30, 30);
                    graphics.fillRect(endx + 32, endy, 30, 30);
                    graphics.setColor(6902587);
                    graphics.fillRect(endx + 4, endy + 3, 22, 12);
                    graphics.fillRect(endx + 4 + 32, endy + 3, 22, 12);
                    graphics.setColor(10650208);
                    graphics.fillRect(endx + 5, endy + 5, 20, 1);
                    graphics.fillRect(endx + 5 + 32, endy + 5, 20, 1);

                    if (charCount == 1) {
                        GraphicsUtil.drawFramedBox(graphics, slotBorder, frameImage3, endx, endy, 30, 30);
                    } else {
                        GraphicsUtil.drawFramedBox(graphics, slotBorder, frameImage3, endx + 32, endy, 30, 30);
                    }

                    // An id of 0 or more with a nonzero count draws the icon, with its count near
                    // the bottom-right corner. The offset subtracts two digit-cell widths, each
                    // digitFont.getWidth()/11.
                    if (firstBadgeIndex >= 0 && itemCounts[firstBadgeIndex] > 0) {
                        GraphicsUtil.drawImageTransformed(graphics, icons[firstBadgeIndex], endx + 3, endy + 3, 0);
                        if (itemCounts[firstBadgeIndex] < 10) {
                            ScreenEffects.drawDigitsRight(graphics, digitFont, itemCounts[firstBadgeIndex], endx + 3 + (icons[firstBadgeIndex].getWidth()) - (digitFont.getWidth() / 11) * 2, endy + (icons[firstBadgeIndex].getWidth()) - (digitFont.getHeight()) + 3);
                        } else {
                            // Counts of 10 or more start 7 px further left (-4 instead of +3) so
                            // the extra digit still fits.
                            ScreenEffects.drawDigitsRight(graphics, digitFont, itemCounts[firstBadgeIndex], endx - 4 + (icons[firstBadgeIndex].getWidth()) - (digitFont.getWidth() / 11) * 2, endy + (icons[firstBadgeIndex].getWidth()) - (digitFont.getHeight()) + 3);
                        }
                    }
                    if (altSlot >= 0 && itemCounts[altSlot] > 0) {
                        GraphicsUtil.drawImageTransformed(graphics, icons[altSlot], endx + 3 + 32, endy + 3, 0);
                        if (itemCounts[altSlot] < 10) {
                            ScreenEffects.drawDigitsRight(graphics, digitFont, itemCounts[altSlot], endx + 32 + 3 + icons[altSlot].getWidth() - digitFont.getWidth() / 11 * 2, endy + icons[altSlot].getWidth() - digitFont.getHeight() + 3);
                        } else {
                            ScreenEffects.drawDigitsRight(graphics, digitFont, itemCounts[altSlot], endx + 32 - 4 + icons[altSlot].getWidth() - digitFont.getWidth() / 11 * 2, endy + icons[altSlot].getWidth() - digitFont.getHeight() + 3);
                        }
                    }
                    // The left third of barImage is drawn over the left slot and the middle third
                    // over the right slot.
                    GraphicsUtil.drawRegionSafe(graphics, barImage, 0, 0, barImage.getWidth() / 3, barImage.getHeight(), endx, endy);
                    GraphicsUtil.drawRegionSafe(graphics, barImage, barImage.getWidth() / 3, 0, barImage.getWidth() / 3, barImage.getHeight(), endx + 32, endy);
                    return;
                } else if (cooldownSlot == 7) {
                    // Equip-success notice, drawn over the tab layout.
                    showAlert(graphics, "装备成功！", 0);
                    return;
                } else if (cooldownSlot == 9) {
                    int iImageWidth = 0;
                    // The box is 130 px wide and four font lines plus 50 px tall, centered on
                    // screen.
                    int iImageHeight = GraphicsUtil.font.getHeight() * 4 + 30 + 20;
                    width = 120 + 10;
                    height = iImageHeight;
                    int x, y;
                    x = GameCanvas.width - width >> 1;
                    y = GameCanvas.height - height >> 1;
                    graphics.setColor(ScreenEffects.colors[3]);
                    graphics.fillRect(x, y, width, height);
                    GraphicsUtil.drawFramedBox(graphics, frameImage, backdropImage2, x, y, width, height);

                    // A 60-px-wide strip is centered for the counter: arrow, number, then a second
                    // arrow 45 px right of the first.
                    int baseX = GameCanvas.width - 60 >> 1;
                    int baseY = y + (frameImage.getHeight());

                    int arrowX = baseX + 35 + 10;
                    int arrowY = baseY;

                    iImageWidth = 0;
                    int dX;
                    if (quantity > 9) {
                        dX = baseX + 17 + 5;
                    } else {
                        dX = baseX + 20 + 5;
                    }
                    int dY = baseY - 2;
                    // Both arrows use the right half of arrowImage, and the second call passes
                    // transform 2 for the right-hand one.
                    GraphicsUtil.drawRegionSafe(graphics, arrowImage, arrowImage.getWidth() >> 1, 0, arrowImage.getWidth() >> 1, arrowImage.getHeight(), baseX, baseY);
                    GraphicsUtil.drawTransformedRegion(graphics, arrowImage, arrowImage.getWidth() >> 1, 0, arrowImage.getWidth() >> 1, arrowImage.getHeight(), arrowX, arrowY, 2);
                    GameData.primaryPanel.drawString(graphics, "" + quantity, dX, dY, 20);

                    int payX = baseX - 15;
                    int payY = baseY + GameData.primaryPanel.lineHeight + 4;
                    GameData.primaryPanel.drawString(graphics, costLabel, payX, payY, 20);

                    iImageWidth = 0;
                    // Cost is the unit price in values[1] times quantity. For example, 50 × 3 =
                    // 150. aiPhase is used as an absolute index into the current list.
                    int pay = bagItems[list0[aiPhase]].values[1] * quantity;
                    graphics.drawString("" + pay, payX + (GameData.primaryPanel.stringWidth(costLabel)), payY, 20);

                    x = baseX;
                    y = payY + GameData.primaryPanel.lineHeight + 4;
                    x += 18;
                    y += GameData.primaryPanel.lineHeight + 4;
                    graphics.setColor(ScreenEffects.colors[2]);
                    // A highlight bar sits behind the focused button, using the width of that
                    // button's label.
                    if (buttonFocus == 1) {
                        graphics.fillRect(x, y - (GameData.primaryPanel.lineHeight + 4), GameData.primaryPanel.stringWidth(endingText), GameData.primaryPanel.lineHeight);
                    } else {
                        graphics.fillRect(x, y, GameData.primaryPanel.stringWidth(cancelLabel), GameData.primaryPanel.lineHeight);
                    }

                    GameData.primaryPanel.drawString(graphics, endingText, x, y - (GameData.primaryPanel.lineHeight + 4), 20);
                    GameData.primaryPanel.drawString(graphics, cancelLabel, x, y, 20);
                    return;
                } else if (cooldownSlot == 10) {

                    GameData.primaryPanel.setFont(GameData.plainSmallFont);

                    // The box width is the wider of the two message strings plus one frame width
                    // on each side.
                    width = GameData.primaryPanel.stringWidth("获得武勋：" + lastFrameTime2) > GameData.primaryPanel.stringWidth("出售成功！") ? GameData.primaryPanel.stringWidth("获得武勋：" + lastFrameTime2) : GameData.primaryPanel.stringWidth("出售成功！");
                    width += frameImage.getWidth() * 2;
                    height2 = frameImage.getHeight();
                    height2 += GameData.primaryPanel.lineHeight;
                    height2 += GameData.primaryPanel.lineHeight;

                    int x2 = (GameCanvas.width >> 1) - (width >> 1);
                    int y = (GameCanvas.height >> 1) - (height2 >> 1);
                    graphics.setColor(ScreenEffects.colors[3]);
                    graphics.fillRect(x2, y, width, height2);
                    // lastFrameTime2 is the amount reported after a sale, shown on the second
                    // line.
                    GraphicsUtil.drawFramedBox(graphics, frameImage, frameImage3, x2, y, width, height2);
                    GameData.primaryPanel.drawString(graphics, "出售成功！", x2 + (frameImage.getWidth()), y + (frameImage.getHeight() >> 1), 20);
                    GameData.primaryPanel.drawString(graphics, "获得武勋：" + lastFrameTime2, x2 + (frameImage.getWidth()), y + (frameImage.getHeight() >> 1) + GameData.primaryPanel.lineHeight, 20);
                    return;
                } else if (cooldownSlot == 11) {
                    // Use-success notice, drawn over the tab layout.
                    showAlert(graphics, "使用成功！", 0);
                    return;
                } else if (cooldownSlot == 8) {
                    GameData.primaryPanel.setFont(GameData.plainSmallFont);
                    GameData.primaryPanel.scrollOffset = 0;

                    int dialogXOffset = 0;
                    int dialogYOffset = 30;

                    // The comparison panel spans the full screen width at y = 30. The weapon tab
                    // gets one extra line for its tip row.
                    int dialogWidth = GameCanvas.width;
                    int y_ = 0;
                    if (currentTab == 2) {
                        y_ = 30 + GameData.primaryPanel.lineHeight * 7;
                    } else {
                        y_ = 30 + GameData.primaryPanel.lineHeight * 6;
                    }

                    int dialogHeight = y_;

                    int posX = (((GameCanvas.width - dialogWidth) >> 1)) + dialogXOffset;
                    int posY = dialogYOffset;

                    // Labels sit at x = 5, the equipped item at one third of the width, and the
                    // selected item at two thirds.
                    int x3 = posX + 5;
                    int x4 = GameCanvas.width / 3;
                    int x5 = GameCanvas.width / 3 * 2;

                    graphics.setColor(ScreenEffects.colors[3]);
                    graphics.fillRect(posX, posY, dialogWidth, dialogHeight);

                    GraphicsUtil.drawFramedBox(graphics, frameImage, backdropImage2, posX, posY, dialogWidth, dialogHeight);
                    int rowHeight = GameData.primaryPanel.lineHeight + 1;

                    int seperator = 0;
                    // left column: currently equipped item
                    GameData.primaryPanel.drawString(graphics, header, x4, posY + seperator + 10, 20);
                    StringBuffer weaponname = new StringBuffer();
                    int j = 0;
                    // The left column names the equipped entry by id through armorIndex or
                    // boostType.
                    if (currentTab == 2) {
                        weaponname.append(weaponNames[armorIndex]);
                    } else {
                        weaponname.append(armorNames[boostType]);
                    }
                    GameData.primaryPanel.drawString(graphics, weaponname.toString(), x4, posY + seperator + 30, 20);

                    GameData.primaryPanel.drawString(graphics, hintText, x3, posY + seperator + 30 + rowHeight, 20);
                    GameData.primaryPanel.drawString(graphics, "" + maxHp, x4, posY + seperator + 30 + rowHeight, 20);

                    GameData.primaryPanel.drawString(graphics, attackLabel, x3, posY + seperator + 30 + rowHeight * 2, 20);
                    GameData.primaryPanel.drawString(graphics, "" + attack, x4, posY + seperator + 30 + rowHeight * 2, 20);

                    GameData.primaryPanel.drawString(graphics, defenseLabel, x3, posY + seperator + 30 + rowHeight * 3, 20);
                    GameData.primaryPanel.drawString(graphics, "" + defense, x4, posY + seperator + 30 + rowHeight * 3, 20);

                    // Weapons add the description and tip rows of the equipped id. Armor adds only
                    // its type text.
                    if (currentTab == 2) {
                        GameData.primaryPanel.drawString(graphics, labelSkillName, x3, posY + 30 + rowHeight * 4, 20);
                        GameData.primaryPanel.drawString(graphics, "" + attackDescs[armorIndex], x4, posY + 30 + rowHeight * 4, 20);
                        GameData.primaryPanel.drawString(graphics, infoText, x3, posY + 30 + rowHeight * 5, 20);
                        GameData.primaryPanel.drawString(graphics, "" + attackTips[armorIndex], x4, posY + 30 + rowHeight * 5, 20);
                    } else {
                        GameData.primaryPanel.drawString(graphics, labelItemName, x3, posY + 30 + rowHeight * 4, 20);
                        GameData.primaryPanel.drawString(graphics, armorTypes[boostType], x4, posY + 30 + rowHeight * 4, 20);
                    }
                    // right column: selected item, with changed stats colored
                    GameData.primaryPanel.drawString(graphics, rightTitle, x5, posY + 10, 20);
                    int index4 = 0;

                    int xy = posY + seperator + 30;

                    StringBuffer weaponname2 = new StringBuffer();
                    int i = 0;
                    // Finds i, the position of the equipped id in the list. A cursor at or past i
                    // moves one entry further to skip it. For example, [2,5,8] with 5 equipped and
                    // cursor 1 selects id 8.
                    if (currentTab == 2) {
                        for (int j2 = 0; j2 < attackIndices.length; j2++) {
                            if (attackIndices[j2] == armorIndex) {
                                i = j2;
                            }
                        }
                        index4 = attackCursor;
                        if (attackCursor >= i) {
                            index4 = index4 + 1;
                        }
                    } else {
                        for (int j2 = 0; j2 < altUnitOrder.length; j2++) {
                            if (altUnitOrder[j2] == boostType) {
                                i = j2;
                            }
                        }
                        index4 = cursor;
                        if (cursor >= i) {
                            index4 = index4 + 1;
                        }
                    }
                    // The right-column name comes from the candidate id at list position index4.
                    if (currentTab == 2) {
                        weaponname2.append(weaponNames[attackIndices[index4]]);
                    } else {
                        weaponname2.append(armorNames[altUnitOrder[index4]]);
                    }
                    GameData.primaryPanel.drawString(graphics, weaponname2.toString(), x5, xy, 20);

                    int lastValue2 = 0;
                    int lastValue3 = 0;
                    int lastValue4 = 0;
                    int fontColor = 0;
                    // Projected stats swap out the equipped bonus and add the candidate's. A
                    // weapon changes only attack, while armor changes max HP (values[3]) and
                    // defense (values[4]).
                    if (currentTab == 2) {
                        lastValue2 = maxHp;
                        lastValue3 = defense;
                        // Example: attack 40, equipped bonus 10 and candidate bonus 15 give 45,
                        // drawn in increaseColor.
                        lastValue4 = attack - weaponItems[armorIndex].values[3] + weaponItems[attackIndices[index4]].values[3];
                    } else {
                        lastValue2 = maxHp - armorItems[boostType].values[3] + armorItems[altUnitOrder[index4]].values[3];
                        lastValue4 = attack;
                        lastValue3 = defense - armorItems[boostType].values[4] + armorItems[altUnitOrder[index4]].values[4];
                    }

                    // The previous color is saved and restored after each value, so an unchanged
                    // stat is drawn in the normal text color.
                    fontColor = graphics.getColor();
                    if (lastValue2 > maxHp) {
                        graphics.setColor(increaseColor);
                    } else if (lastValue2 < maxHp) {
                        graphics.setColor(decreaseColor);
                    }
                    graphics.drawString("" + lastValue2, x5, xy + rowHeight, 20);
                    graphics.setColor(fontColor);
                    if (lastValue4 > attack) {
                        graphics.setColor(increaseColor);
                    } else if (lastValue4 < attack) {
                        graphics.setColor(decreaseColor);
                    }
                    graphics.drawString("" + lastValue4, x5, xy + rowHeight * 2, 20);
                    graphics.setColor(fontColor);
                    if (lastValue3 > defense) {
                        graphics.setColor(increaseColor);
                    } else if (lastValue3 < defense) {
                        graphics.setColor(decreaseColor);
                    }
                    graphics.drawString("" + lastValue3, x5, xy + rowHeight * 3, 20);
                    graphics.setColor(fontColor);

                    // The candidate's description, tip or type rows line up with the left column's
                    // rows 4 and 5.
                    if (currentTab == 2) {
                        GameData.primaryPanel.drawString(graphics, attackDescs[attackIndices[index4]], x5, xy + rowHeight * 4, 20);
                        GameData.primaryPanel.drawString(graphics, attackTips[attackIndices[index4]], x5, xy + rowHeight * 5, 20);
                    } else {
                        GameData.primaryPanel.drawString(graphics, armorTypes[altUnitOrder[index4]], x5, xy + rowHeight * 4, 20);
                    }
                }
                // Modes 1 to 3 and 8 end here with no further drawing, while the other popup modes
                // return inside their branch.
                break;
            }
            default:
                break;
        }
    }
}
