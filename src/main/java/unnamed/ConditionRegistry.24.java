/*
 * Draws one frame of a shop screen. lastAction picks the layout: mode 0 is a three-button menu,
 * and modes 1–8, 10 and 11 show a scrolling list with an icon, a name sprite and a price per row,
 * a gold and held-count strip, and a description box. Some modes add overlays on top: a quantity
 * dialog, a buy confirmation with a stat comparison, or an alert. All state comes from public
 * fields that other code must fill before drawing. The dialog modes 4–8 borrow subMode to decide
 * which list stays visible underneath them. Screen size, fonts, palette and low-level drawing come
 * from static helpers on GameData, GameCanvas, ScreenEffects and GraphicsUtil.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ConditionRegistry {
    public Sprite current;
    public boolean finished = false;

    public Image frameImage;
    public Image frameImage3;
    public Image backdropImage2;
    public Image slotBorder;
    public Image scrollThumb;
    public Image arrowImage;
    public Image arrowImage3;
    public Image lockImage;
    public Image goldIcon;
    public Image bulletImage;
    public Image flagImage;
    /**
     * Shared by all instances. Consumable icons are read at the plain row index, armor icons at
     * index + 14 and weapon icons at index + 20. icons[27] is drawn behind every slot.
     */
    public static Image[] icons;
    public Image digitFont;
    /**
     * Byte sprite drawn centered across the first button of the mode 0 menu.
     */
    public byte[] helmetTypeIds;
    /**
     * One byte sprite per consumable row. In modes 1–3 the length of the chosen array caps how
     * many rows get text and prices.
     */
    public byte[][] categoryIdsA;
    /**
     * Weapon name sprites. The last entry also serves the extra weapon row appended after the
     * consumables and row 5 of the mode 10/11 list.
     */
    public byte[][] animData;
    /**
     * Armor name sprites. The last entry also serves the second extra row after the consumables
     * and row 6 of the mode 10/11 list.
     */
    public byte[][] accessorySkillCodes;
    public String[] weaponNames;
    public String[] armorNames;
    /**
     * Prices for rows 0–4 of the mode 10/11 list. They are shown only while the matching flags
     * entry is false.
     */
    public int[] itemPrices;
    /**
     * When an entry is true, that mode 10/11 row shows the left half of lockImage instead of its
     * price.
     */
    public boolean[] flags;
    /**
     * Current attack. Mode 7 prints it in the left column and compares the projected value against
     * it.
     */
    public int attack;
    public int defense;
    public int maxHp;
    public int playerLevel;
    /**
     * power[1] is the cost shown in the price column and multiplied by quantity. For consumables
     * the first non-zero of power[3..8] picks the effect line.
     */
    public StatTable[] bagItems;
    /**
     * power[3] is the attack bonus used in the description and in the weapon comparison.
     */
    public StatTable[] weaponItems;
    /**
     * power[3] is the max-HP bonus and power[4] the defense bonus, both used in the armor
     * comparison.
     */
    public StatTable[] armorItems;
    public int gold;

    /**
     * Held counts. The info strip prints the count for the cursor row.
     */
    public byte[] itemCounts;
    /**
     * A value above zero for a weapon makes its row show the left half of lockImage instead of its
     * cost.
     */
    public byte[] weaponCounts;
    public byte[] armorCounts;

    /**
     * Index into weaponNames, attackDescs, attackTips and weaponItems for the left (current)
     * column of the weapon comparison.
     */
    public byte equippedWeapon;

    /**
     * Selects the layout. Modes 1, 2 and 3 are the consumable, weapon and armor lists; 4 is the
     * quantity dialog; 5, 6 and 8 are alerts; 7 is buy confirmation; 10 and 11 are the special
     * list and its confirm box; 0 is the menu. Any other value draws nothing.
     */
    public byte lastAction;
    /**
     * List mode (1, 2 or 3) drawn under the dialogs 4–8, so the list the dialog came from stays
     * visible.
     */
    public byte subMode;
    /**
     * In the quantity dialog, 1 highlights the confirm row and any other value highlights the
     * cancel row.
     */
    public int actionStep;

    /**
     * Absolute cursor index in the weapon list. Subtracting weaponScroll gives the highlighted
     * screen row.
     */
    public byte chainAction;

    /**
     * Absolute cursor index in the armor list.
     */
    public byte aiMode;
    /**
     * Absolute cursor index in the mode 10 list. It also indexes purchaseDescriptions in the mode
     * 11 box.
     */
    public byte confirmAction;

    public int slotScrollTop;

    public String costLabel;
    public String confirmHighlightText;
    public String buttonText;
    public String cancelLabel;
    public String labelSkillName;

    /**
     * Which of the three mode 0 buttons (0..2) is filled in the highlight colour.
     */
    public byte holdAction;
    public int weaponScroll;

    public String[] attackDescs;
    public String[] attackTips;
    public String[] armorTypes;

    public byte[] armorLevelReq;
    public String attackLabel;
    public String defenseLabel;
    public String infoText;
    public String rightTitle;
    public String hintText;
    public String header;

    /**
     * 0 highlights the first button and 1 the second. In mode 7 any other value highlights
     * neither.
     */
    public byte buttonFocus;
    /**
     * Quantity shown in the mode 4 dialog and multiplied into the total cost. Values above 9 move
     * the number 3 px left to allow for the second digit.
     */
    public byte quantity2;
    /**
     * Colour for a projected stat lower than the current one in the mode 7 comparison.
     */
    public int decreaseColor;
    /**
     * Colour for a projected stat higher than the current one. Equal values keep the colour in
     * effect before the draw.
     */
    public int increaseColor;

    /**
     * Number of slot rows drawn. Rows are 30 px tall and start every 33 px. It also feeds the
     * scrollbar height.
     */
    public int visibleRows;

    public byte equippedArmor;

    /**
     * Used in three ways: the vertical text inset inside a row, the scrollbar width, and the gap
     * term in the scrollbar height.
     */
    public int rowGap;

    public String armorTypeLabel;

    /**
     * Total entries in the mode 10/11 list. It must exceed 1 when those modes draw, because the
     * thumb step divides by slotCount - 1.
     */
    public int slotCount;

    /**
     * Absolute consumable cursor. The values bagItems.length and bagItems.length + 1 select the
     * two extra rows (last weapon, last armor) appended to the consumables.
     */
    public byte consumableCursor;

    /**
     * Level requirement for the extra weapon row. A playerLevel below it shows the right half of
     * lockImage instead of a price.
     */
    public byte[] levelsA;
    public int counter;

    public int consumableScroll;

    public int armorScroll;

    /**
     * Paints the whole panel for the current lastAction in a single pass. Later blocks draw over
     * earlier ones, so overlays come after the list, strip and description. Nothing in this method
     * changes any field except the shared GraphicsUtil.font and the fonts and text offsets of the
     * two GameData panels.
     */
    private void drawPanel(Graphics graphics) {
        switch (lastAction) {
            case 1: //商店
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
            case 11: {
                // The list panel is inset by x0 on both sides and takes half the screen height
                // minus 10. For example, a 240 px screen with x0 = 20 gives a 200 px wide panel.
                int x0 = GameData.defaultCapacity + 10;
                int y0 = GameData.speed + GameData.initialCapacity + 5;
                int width = GameCanvas.width - (x0 << 1);
                int height = (GameCanvas.height >> 1) - 10;
                graphics.setColor(ScreenEffects.colors[3]);
                graphics.fillRect(x0, y0, width, height);
                GraphicsUtil.drawFramedBox(graphics, frameImage, backdropImage2, x0, y0, width, height);
                // Three columns per row: a 30 px icon slot, a 68 px name box 7 px to its right,
                // and a 40 px price box 7 px beyond that. With leftX 30 that gives rightX 67 and
                // priceX 142.
                int leftX = x0 + 10;
                int listTop = y0 + 10;
                int itemIconW = 30;
                int rightX = leftX + itemIconW + 7;
                int priceX = rightX + 68 + 7;

                byte[][] dataArray = null;

                int rowOffset = 0;
                int localCurrentIndex = 0;
                // curMode decides which list content is drawn. lastAction still decides the
                // overlays further down.
                byte curMode = lastAction;
                // dialog modes keep showing the list they were opened from
                if (4 == lastAction || 5 == lastAction || 6 == lastAction || 7 == lastAction || 8 == lastAction)
                    curMode = subMode;
                //显示道具图标和数字
                switch (curMode) {
                    case 1://道具列表
                        // Converts the absolute cursor to a screen row. For example, cursor 5 with
                        // scroll 3 highlights row 2. A negative or too-large result simply
                        // highlights no row.
                        localCurrentIndex = consumableCursor - consumableScroll;
                        dataArray = categoryIdsA;
                        rowOffset = consumableScroll;
                        break;
                    case 2://武器列表
                        localCurrentIndex = chainAction - weaponScroll;
                        dataArray = animData;
                        rowOffset = weaponScroll;
                        break;
                    case 3://防具列表
                        localCurrentIndex = aiMode - armorScroll;
                        dataArray = accessorySkillCodes;
                        rowOffset = armorScroll;
                        break;
                    // Mode 10 leaves dataArray null, so it skips the generic text loop and uses
                    // its own branch. Mode 11 falls to default, so its list draws from row 0 with
                    // row 0 highlighted.
                    case 10:
                        localCurrentIndex = confirmAction - slotScrollTop;
                        rowOffset = slotScrollTop;
                        break;
                    default:
                        break;
                }
                for (int row = 0; row < visibleRows; ++row) {
                    // The highlighted row is filled and outlined in colors[1]. Other rows are
                    // filled in colors[2] and outlined in colors[1].
                    if (row == localCurrentIndex) {
                        graphics.setColor(ScreenEffects.colors[1]);
                        graphics.fillRect(rightX, listTop + (row * 33), 68, 30);
                        graphics.drawRect(rightX, listTop + (row * 33), 68, 30);
                        graphics.fillRect(priceX, listTop + (row * 33), 40, 30);
                        graphics.drawRect(priceX, listTop + (row * 33), 40, 30);
                    } else {
                        graphics.setColor(ScreenEffects.colors[2]);
                        graphics.fillRect(rightX, listTop + (row * 33), 68, 30);
                        graphics.setColor(ScreenEffects.colors[1]);
                        graphics.drawRect(rightX, listTop + (row * 33), 68, 30);
                        graphics.setColor(ScreenEffects.colors[2]);
                        graphics.fillRect(priceX, listTop + (row * 33), 40, 30);
                        graphics.setColor(ScreenEffects.colors[1]);
                        graphics.drawRect(priceX, listTop + (row * 33), 40, 30);
                    }
                    //当前项背景框
                    graphics.drawImage(icons[27], (leftX + 2), listTop + (row * 33) + 2, 20);
                    // Anchor 20 used throughout is TOP|LEFT in MIDP, so coordinates give the
                    // top-left corner.
                    GraphicsUtil.drawFramedBox(graphics, slotBorder, frameImage3, leftX, listTop + (row * 33), 30, 30);
                    if (curMode == 1) {
                        // The two rows just past the consumables show the icons of the last weapon
                        // and the last armor.
                        if (rowOffset + row == bagItems.length) {
                            graphics.drawImage(icons[(animData.length - 1) + 20], leftX + 3, listTop + 3 + (row * 33), 20);
                        } else if (rowOffset + row == bagItems.length + 1) {
                            graphics.drawImage(icons[(accessorySkillCodes.length - 1) + 14], leftX + 3, listTop + 3 + (row * 33), 20);
                        } else {
                            graphics.drawImage(icons[rowOffset + row], leftX + 3, listTop + 3 + (row * 33), 20);
                        }
                    } else if (curMode == 2) {
                        // Weapon icons start at index 20. For example, screen row 1 with scroll 2
                        // draws icons[23].
                        graphics.drawImage(icons[(rowOffset + row) + 20], leftX + 3, listTop + 3 + (row * 33), 20);
                    } else if (curMode == 3) {
                        graphics.drawImage(icons[(rowOffset + row) + 14], leftX + 3, listTop + 3 + (row * 33), 20);
                    } else if (curMode == 10 || curMode == 11) {
                        // x1 and y1 are the same text baseline, listTop + rowGap. Each row adds 33
                        // px to it.
                        int _x = rightX + 2;
                        int x1 = listTop + rowGap;
                        int y1 = listTop + rowGap;
                        // Rows 5 and 6 of the special list reuse the last weapon and the last
                        // armor. Rows 0–4 take frames from the bullet and flag strips.
                        if (rowOffset + row == 5) {
                            graphics.drawImage(icons[(animData.length - 1) + 20], leftX + 3, listTop + 3 + (row * 33), 20);
                            drawByteSprites(graphics, animData[weaponItems.length - 1], _x + 8, x1 + (row * 33));
                            // A held count of zero or less shows the cost. Otherwise the left half
                            // of lockImage is drawn in the price box.
                            if (weaponCounts[weaponItems.length - 1] <= 0) {
                                ScreenEffects.drawDigitsRight(graphics, digitFont, weaponItems[weaponItems.length - 1].power[1], priceX - 3, y1 + (row * 33) - 2);
                            } else {
                                GraphicsUtil.drawRegionSafe(graphics, lockImage, 0, 0, lockImage.getWidth() >> 1, lockImage.getHeight(), priceX - 3, y1 + (row * 33) - 2);
                            }
                        } else if (rowOffset + row == 6) {
                            graphics.drawImage(icons[(accessorySkillCodes.length - 1) + 14], leftX + 3, listTop + 3 + (row * 33), 20);
                            drawByteSprites(graphics, accessorySkillCodes[armorItems.length - 1], _x + 8, x1 + (row * 33));
                            if (armorCounts[armorItems.length - 1] <= 0) {
                                ScreenEffects.drawDigitsRight(graphics, digitFont, armorItems[armorItems.length - 1].power[1], priceX - 3, y1 + (row * 33) - 2);
                            } else {
                                GraphicsUtil.drawRegionSafe(graphics, lockImage, 0, 0, lockImage.getWidth() >> 1, lockImage.getHeight(), priceX - 3, y1 + (row * 33) - 2);
                            }
                        } else {
                            // Both strips are cut into five equal frames chosen by absolute row.
                            // For example, a 150 px wide strip and row 2 give source x 60 and
                            // width 30. Multiplying before dividing keeps each frame edge
                            // consistent under integer division.
                            GraphicsUtil.drawRegionSafe(graphics, bulletImage, (bulletImage.getWidth() * (row + rowOffset)) / 5, 0, bulletImage.getWidth() / 5, bulletImage.getHeight(), leftX + 3, y1 + (row * 33) - 6);
                            GraphicsUtil.drawRegionSafe(graphics, flagImage, (flagImage.getWidth() * (row + rowOffset)) / 5, 0, flagImage.getWidth() / 5, flagImage.getHeight(), _x, y1 + (row * 33) - 2);
                            if (!flags[row + rowOffset]) {
                                ScreenEffects.drawDigitsRight(graphics, digitFont, itemPrices[row + rowOffset], priceX - 3, y1 + (row * 33) - 2);
                            } else {
                                GraphicsUtil.drawRegionSafe(graphics, lockImage, 0, 0, lockImage.getWidth() >> 1, lockImage.getHeight(), priceX - 3, y1 + (row * 33) - 2);
                            }
                        }
                    }
                }
                // The special modes draw their own scrollbar because dataArray is null for them.
                if (10 == lastAction || 11 == lastAction) {
                    int barX = priceX + 40 + rowGap;
                    int barY = listTop;
                    int barWidth = rowGap;
                    // The bar spans the rows minus 20 px. For example, 4 rows with rowGap 3 give
                    // 120 + 9 - 20 = 109.
                    int barHeight = (visibleRows * 30) + ((visibleRows - 1) * rowGap) - 20;
                    graphics.setColor(ScreenEffects.colors[2]);
                    graphics.fillRect(barX, barY, barWidth, barHeight);
                    int thumbX = barX + (barWidth / 2) - (scrollThumb.getWidth() / 2);
                    // The thumb moves by an integer step per entry. For example, bar 109, thumb 9
                    // and slotCount 7 give a step of 100 / 6 = 16, and entry 6 sits at offset 96.
                    int thumbY = barY + ((localCurrentIndex + rowOffset) * ((barHeight - scrollThumb.getHeight()) / (slotCount - 1)));
                    GraphicsUtil.drawImageTransformed(graphics, scrollThumb, thumbX, thumbY, 0);
                    // The mode 11 box sits at fixed (30, 100) and is three text lines high:
                    // description, question, and yes/no buttons.
                    if (lastAction == 11) {
                        GameData.primaryPanel.setFont(GameData.plainSmallFont);
                        int lineStep = GameData.primaryPanel.lineHeight + 10;
                        int boxWidth = GameCanvas.width - 60;
                        int boxHeight = lineStep * 3;
                        graphics.setColor(ScreenEffects.colors[3]);
                        graphics.fillRect(30, 100, boxWidth, boxHeight);
                        GraphicsUtil.drawFramedBox(graphics, frameImage, backdropImage2, 30, 100, boxWidth, boxHeight);
                        GameData.primaryPanel.drawWrapped(graphics, GameTexts.purchaseDescriptions[confirmAction], 40, 110, boxWidth - 20);
                        int questionY = 100 + lineStep;
                        String text = "确定购买吗？";
                        GameData.primaryPanel.drawString(graphics, text, (GameCanvas.width - GameData.primaryPanel.stringWidth(text)) >> 1, questionY + 5, 20);
                        // The two buttons sit 30 px either side of the centre. The left one is
                        // shifted by one character width so both gaps match.
                        int yesX = (GameCanvas.width / 2) - 30 - GameData.primaryPanel.charWidth();
                        int noX = (GameCanvas.width / 2) + 30;
                        int buttonY = questionY + lineStep;
                        graphics.setColor(ScreenEffects.colors[1]);
                        if (buttonFocus == 0) {
                            graphics.fillRect(yesX - 1, buttonY - 1, GameData.primaryPanel.charWidth() + 2, GameData.primaryPanel.lineHeight + 2);
                        } else {
                            graphics.fillRect(noX - 1, buttonY - 1, GameData.primaryPanel.charWidth() + 2, GameData.primaryPanel.lineHeight + 2);
                        }
                        GameData.primaryPanel.drawString(graphics, "是", yesX, buttonY, 20);
                        GameData.primaryPanel.drawString(graphics, "否", noX, buttonY, 20);
                    }
                } else if (dataArray != null) {
                    // Text rows are capped at both visibleRows and the data length, but each row
                    // indexes its data by ii + rowOffset.
                    int curItemsLen = dataArray.length > visibleRows ? visibleRows : dataArray.length;
                    int _x = rightX + 4;
                    int textY = listTop + rowGap;
                    int priceRight = priceX - 1;
                    int priceY = textY;
                    for (int ii = 0; ii < curItemsLen; ++ii) {
                        // Name sprites and digits are drawn over the boxes in black.
                        graphics.setColor(0);
                        if (curMode == 1) {
                            // Extra weapon row: if playerLevel is below levelsA, the right half of
                            // lockImage is shown. If the level is met and the count is above zero,
                            // the left half is shown. Otherwise the cost is shown.
                            if (ii + rowOffset == bagItems.length) {
                                drawByteSprites(graphics, animData[weaponItems.length - 1], _x, textY + (ii * 33));
                                if (this.playerLevel >= levelsA[weaponItems.length - 1]) {
                                    if (weaponCounts[weaponItems.length - 1] > 0) {
                                        GraphicsUtil.drawRegionSafe(graphics, lockImage, 0, 0, lockImage.getWidth() >> 1, lockImage.getHeight(), priceX + 3, priceY + (ii * 33) - 3);
                                    } else {
                                        ScreenEffects.drawDigitsRight(graphics, digitFont, weaponItems[weaponItems.length - 1].power[1], priceRight, priceY + (ii * 33));
                                    }
                                } else {
                                    GraphicsUtil.drawRegionSafe(graphics, lockImage, lockImage.getWidth() >> 1, 0, lockImage.getWidth() >> 1, lockImage.getHeight(), priceX + 3, priceY + (ii * 33) - 3);
                                }
                            } else if (ii + rowOffset == bagItems.length + 1) {
                                // Extra armor row: the same three-way choice, using armorLevelReq
                                // and armorCounts.
                                drawByteSprites(graphics, accessorySkillCodes[armorItems.length - 1], _x, textY + (ii * 33));
                                if (this.playerLevel >= armorLevelReq[armorItems.length - 1]) {
                                    if (armorCounts[armorItems.length - 1] > 0) {
                                        GraphicsUtil.drawRegionSafe(graphics, lockImage, 0, 0, lockImage.getWidth() >> 1, lockImage.getHeight(), priceX + 3, priceY + (ii * 33) - 3);
                                    } else {
                                        ScreenEffects.drawDigitsRight(graphics, digitFont, armorItems[armorItems.length - 1].power[1], priceRight, priceY + (ii * 33));
                                    }
                                } else {
                                    GraphicsUtil.drawRegionSafe(graphics, lockImage, lockImage.getWidth() >> 1, 0, lockImage.getWidth() >> 1, lockImage.getHeight(), priceX + 3, priceY + (ii * 33) - 3);
                                }
                            } else {
                                drawByteSprites(graphics, dataArray[ii + rowOffset], _x, textY + (ii * 33));
                                ScreenEffects.drawDigitsRight(graphics, digitFont, bagItems[ii + rowOffset].power[1], priceRight, priceY + (ii * 33));
                            }
                        } else if (curMode == 2) {
                            // Weapon and armor rows draw only their cost in this loop.
                            ScreenEffects.drawDigitsRight(graphics, digitFont, weaponItems[ii + rowOffset].power[1], priceRight, priceY + (ii * 33));
                        } else if (curMode == 3) {
                            ScreenEffects.drawDigitsRight(graphics, digitFont, armorItems[ii + rowOffset].power[1], priceRight, priceY + (ii * 33));
                        }
                    }

                    int barX = priceX + 40 + rowGap;
                    int barY = listTop;
                    int barWidth = rowGap;
                    int barHeight = (visibleRows * 30) + ((visibleRows - 1) * rowGap) - 20;
                    graphics.setColor(ScreenEffects.colors[2]);
                    graphics.fillRect(barX, barY, barWidth, barHeight);

                    int thumbX = barX + (barWidth / 2) - (scrollThumb.getWidth() / 2);
                    int step = 0;
                    // The step is left at 0 for one entry, which avoids dividing by zero. The
                    // non-compact layout divides by length + 1 to allow for the two extra rows.
                    // For example, bar 109, thumb 9 and 5 entries give a step of 25 compact or 16
                    // otherwise.
                    if (dataArray.length > 1) {
                        if (GameData.compactShopList)
                            step = (barHeight - scrollThumb.getHeight()) / (dataArray.length - 1);
                        else
                            step = (barHeight - scrollThumb.getHeight()) / ((dataArray.length + 2) - 1);
                    }
                    GraphicsUtil.drawImageTransformed(graphics, scrollThumb, thumbX, barY + ((localCurrentIndex + rowOffset) * step), 0);
                }
                // A 35 px strip directly below the list shows gold at the left and the held count
                // at the screen centre.
                int infoY = y0 + height + 1;

                graphics.setColor(ScreenEffects.colors[3]);
                graphics.fillRect(x0, infoY, width, 35);
                GraphicsUtil.drawFramedBox(graphics, frameImage, backdropImage2, x0, infoY, width, 35);
                GraphicsUtil.drawImageTransformed(graphics, goldIcon, x0 + 10, infoY + 9, 0);
                ScreenEffects.drawDigitsRight(graphics, digitFont, gold, x0 + 10 + goldIcon.getWidth(), infoY + 11);
                if (curMode == 1) {
                    // The extra rows show weapon or armor counts. Other rows use the consumable
                    // count at the cursor.
                    if (consumableCursor == bagItems.length)
                        GameData.primaryPanel.drawString(graphics, "持有数: " + weaponCounts[armorItems.length - 1], (GameCanvas.width >> 1) + 5, infoY + 8, 20);
                    else if (consumableCursor == bagItems.length + 1)
                        GameData.primaryPanel.drawString(graphics, "持有数: " + armorCounts[weaponItems.length - 1], (GameCanvas.width >> 1) + 5, infoY + 8, 20);
                    else
                        GameData.primaryPanel.drawString(graphics, "持有数: " + itemCounts[localCurrentIndex + rowOffset], (GameCanvas.width >> 1) + 5, infoY + 8, 20);
                } else if (curMode == 2) {
                    GameData.primaryPanel.drawString(graphics, "持有数: " + weaponCounts[localCurrentIndex + rowOffset], (GameCanvas.width >> 1) + 5, infoY + 8, 20);
                } else if (curMode == 3) {
                    GameData.primaryPanel.drawString(graphics, "持有数: " + armorCounts[localCurrentIndex + rowOffset], (GameCanvas.width >> 1) + 5, infoY + 8, 20);
                }
                //选中框介绍
                int descY = y0 + height + 2 + 35;
                // The description box fills from below the strip down to 12 px above the screen
                // bottom.
                int descHeight = (GameCanvas.height - descY) - 12;
                graphics.setColor(ScreenEffects.colors[3]);
                graphics.fillRect(x0, descY, width, descHeight);
                GraphicsUtil.drawFramedBox(graphics, frameImage, backdropImage2, x0, descY, width, descHeight);
                //介绍文字设置
                GameData.primaryPanel.setFont(GameData.plainSmallFont);
                GameData.secondaryPanel.setFont(GameData.plainSmallFont);
                GameData.primaryPanel.textOffset = 0;
                GameData.secondaryPanel.textOffset = 0;
                graphics.setColor(0);
                // For the extra rows the description uses the last weapon or armor stats and
                // texts. For example, attack bonus 25 prints "攻击力+25".
                if (curMode == 1) {
                    if (consumableCursor == bagItems.length) {
                        GameData.primaryPanel.drawString(graphics, "攻击力+" + weaponItems[weaponItems.length - 1].power[3], x0 + 15, descY + 10, 20);
                        GameData.primaryPanel.drawWrapped(graphics, GameTexts.weaponDescriptions[weaponItems.length - 1], x0 + 15, (descY + descHeight) - 25, GameCanvas.width - ((x0 + 15) * 2));
                    } else if (consumableCursor == bagItems.length + 1) {
                        graphics.setFont(GameData.plainSmallFont);
                        GameData.primaryPanel.drawWrapped(graphics, "防御力+" + armorItems[armorItems.length - 1].power[4] + "，生命上限+" + armorItems[armorItems.length - 1].power[3], x0 + 15, descY + 10, GameCanvas.width - ((x0 + 15) * 2));
                        GameData.primaryPanel.drawWrapped(graphics, GameTexts.armorDescriptions[armorItems.length - 1], x0 + 15, (descY + descHeight) - 25, GameCanvas.width - ((x0 + 15) * 2));
                    } else {
                        // Only the first non-zero field among power[3..8] produces an effect line.
                        // For example, power[3] = 0 and power[4] = 30 prints the power[4] line
                        // with 30, and later fields are ignored.
                        if (bagItems[localCurrentIndex + rowOffset].power[3] != 0)
                            GameData.primaryPanel.drawString(graphics, "补充" + bagItems[localCurrentIndex + rowOffset].power[3] + "%生命", x0 + 15, descY + 10, 20);
                        else if (bagItems[localCurrentIndex + rowOffset].power[4] != 0)
                            GameData.primaryPanel.drawString(graphics, "补充" + bagItems[localCurrentIndex + rowOffset].power[4] + "%气力", x0 + 15, descY + 10, 20);
                        else if (bagItems[localCurrentIndex + rowOffset].power[5] != 0)
                            GameData.primaryPanel.drawString(graphics, "永久增加生命上限" + bagItems[localCurrentIndex + rowOffset].power[5], x0 + 15, descY + 10, 20);
                        else if (bagItems[localCurrentIndex + rowOffset].power[6] != 0)
                            GameData.primaryPanel.drawString(graphics, "气力上限永久减少" + bagItems[localCurrentIndex + rowOffset].power[6], x0 + 15, descY + 10, 20);
                        else if (bagItems[localCurrentIndex + rowOffset].power[7] != 0)
                            GameData.primaryPanel.drawString(graphics, "永久增加" + bagItems[localCurrentIndex + rowOffset].power[7] + "点攻击力", x0 + 15, descY + 10, 20);
                        else if (bagItems[localCurrentIndex + rowOffset].power[8] != 0)
                            GameData.primaryPanel.drawString(graphics, "永久增加" + bagItems[localCurrentIndex + rowOffset].power[8] + "点防御力", x0 + 15, descY + 10, 20);
                        // The flavour text is anchored 27 px above the box bottom. The wrap width
                        // leaves an x0 + 15 margin on both sides.
                        GameData.primaryPanel.drawWrapped(graphics, GameTexts.itemDescriptions[localCurrentIndex + rowOffset], x0 + 15, (descY + descHeight) - 27, GameCanvas.width - ((x0 + 15) * 2));
                    }
                } else if (curMode == 2) {
                    GameData.primaryPanel.drawString(graphics, "攻击力+" + weaponItems[localCurrentIndex + rowOffset].power[3], x0 + 15, descY + 10, 20);
                    GameData.primaryPanel.drawWrapped(graphics, GameTexts.weaponDescriptions[localCurrentIndex + rowOffset], x0 + 15, (descY + descHeight) - 25, GameCanvas.width - ((x0 + 15) * 2));
                } else if (curMode == 3) {
                    GameData.secondaryPanel.drawWrapped(graphics, "防御力+" + armorItems[localCurrentIndex + rowOffset].power[4] + "，生命上限+" + armorItems[localCurrentIndex + rowOffset].power[3], x0 + 15, descY + 10, GameCanvas.width - ((x0 + 15) * 2));
                    GameData.primaryPanel.drawWrapped(graphics, GameTexts.armorDescriptions[localCurrentIndex + rowOffset], x0 + 15, (descY + descHeight) - 25, GameCanvas.width - ((x0 + 15) * 2));
                } else if (curMode == 10) {
                    // Mode 10 prints an effect line at the top and a flavour text near the bottom,
                    // both indexed by absolute row.
                    GameData.secondaryPanel.drawWrapped(graphics, GameTexts.effectDescriptions[localCurrentIndex + rowOffset], x0 + 15, descY + 10, GameCanvas.width - ((x0 + 15) * 2));
                    GameData.primaryPanel.drawWrapped(graphics, GameTexts.uniqueItemDescriptions[localCurrentIndex + rowOffset], x0 + 15, (descY + descHeight) - 25, GameCanvas.width - ((x0 + 15) * 2));
                }
                if (lastAction == 4) {
                    //购买数量和确定否选择框
                    int dialogHeight = (GraphicsUtil.font.getHeight() * 4) + 50;
                    int dialogX = (GameCanvas.width - 130) >> 1;
                    int dialogY = (GameCanvas.height - dialogHeight) >> 1;
                    graphics.setColor(ScreenEffects.colors[3]);
                    graphics.fillRect(dialogX, dialogY, 130, dialogHeight);
                    GraphicsUtil.drawFramedBox(graphics, frameImage, backdropImage2, dialogX, dialogY, 130, dialogHeight);
                    int arrowLeftX = (GameCanvas.width - 60) >> 1;
                    int arrowY = dialogY + frameImage.getHeight();
                    int arrowRightX = arrowLeftX + 45;
                    int countX;
                    if (quantity2 > 9)
                        countX = arrowLeftX + 22;
                    else
                        countX = arrowLeftX + 25;
                    int countY = arrowY - 2;
                    // Both arrows come from the right half of arrowImage. The right arrow is drawn
                    // through the transforming call with code 2.
                    GraphicsUtil.drawRegionSafe(graphics, arrowImage, arrowImage.getWidth() >> 1, 0, arrowImage.getWidth() >> 1, arrowImage.getHeight(), arrowLeftX, arrowY);
                    GraphicsUtil.drawRegionTransformed(graphics, arrowImage, arrowImage.getWidth() >> 1, 0, arrowImage.getWidth() >> 1, arrowImage.getHeight(), arrowRightX, arrowY, 2);
                    GameData.primaryPanel.drawString(graphics, "" + quantity2, countX, countY, 20);
                    int costX = arrowLeftX - 15;
                    int costY = arrowY + GameData.primaryPanel.lineHeight + 4;
                    GameData.primaryPanel.drawString(graphics, costLabel, costX, costY, 20);

                    //显示总金额
                    int totalCost;
                    // Total is cost times quantity2. For example, cost 120 and quantity 3 give
                    // 360. With gold 300, the total is drawn in colors[1]; otherwise it keeps the
                    // current colour.
                    if (consumableCursor == bagItems.length)
                        totalCost = (weaponItems[weaponItems.length - 1].power[1] * quantity2);
                    else if (consumableCursor == bagItems.length + 1)
                        totalCost = (armorItems[armorItems.length - 1].power[1] * quantity2);
                    else
                        totalCost = (bagItems[localCurrentIndex + rowOffset].power[1] * quantity2);
                    if (totalCost > gold) {
                        graphics.setColor(ScreenEffects.colors[1]);
                    }
                    graphics.drawString(totalCost + "", costX + GameData.primaryPanel.stringWidth(costLabel), costY, 20);
                    int optionX = arrowLeftX + 18;
                    int confirmY = costY + GameData.primaryPanel.lineHeight + 4;
                    int cancelY = confirmY + GameData.primaryPanel.lineHeight + 4;

                    graphics.setColor(ScreenEffects.colors[2]);
                    // The highlight bar is filled before the labels so the text stays on top.
                    if (actionStep == 1) {
                        graphics.fillRect(optionX, confirmY, GameData.primaryPanel.stringWidth(confirmHighlightText), GameData.primaryPanel.lineHeight);
                    } else {
                        graphics.fillRect(optionX, cancelY, GameData.primaryPanel.stringWidth(cancelLabel), GameData.primaryPanel.lineHeight);
                    }
                    GameData.primaryPanel.drawString(graphics, buttonText, optionX, confirmY, 20);
                    GameData.primaryPanel.drawString(graphics, cancelLabel, optionX, cancelY, 20);

                } else if (lastAction == 7) {
                    // Confirming either extra row shows a full-width table comparing the equipped
                    // item with the new one. Ordinary consumables get only a small buy/cancel box.
                    if (consumableCursor >= bagItems.length) {
                        if (consumableCursor == bagItems.length) {
                            GameData.primaryPanel.setFont(GameData.plainSmallFont);
                            GameData.primaryPanel.textOffset = 0;
                            // The table is full width, seven lines plus 30 px tall, starting at y
                            // = 30. The confirm box is placed directly below it at confirmTop.
                            int boxWidth = GameCanvas.width;
                            int boxHeight = (GameData.primaryPanel.lineHeight * 7) + 30;
                            int boxX = (GameCanvas.width - boxWidth) >> 1;
                            int confirmTop = 30 + boxHeight;
                            int labelX = boxX + 5;
                            // Labels sit 5 px in, current values at one third of the width, and
                            // projected values at two thirds. On a 240 px screen that is 80 and
                            // 160.
                            int leftCol = GameCanvas.width / 3;
                            int rightCol = (GameCanvas.width / 3) * 2;
                            graphics.setColor(ScreenEffects.colors[3]);
                            graphics.fillRect(boxX, 30, boxWidth, boxHeight);
                            GraphicsUtil.drawFramedBox(graphics, frameImage, backdropImage2, boxX, 30, boxWidth, boxHeight);
                            GameData.primaryPanel.drawString(graphics, header, leftCol, 40, 20);
                            StringBuffer sb = new StringBuffer();
                            sb.append(weaponNames[equippedWeapon]);
                            int lineStep = GameData.primaryPanel.lineHeight + 1;
                            GameData.primaryPanel.drawString(graphics, sb.toString(), leftCol, 60, 20);
                            int hpY = 60 + lineStep;
                            GameData.primaryPanel.drawString(graphics, hintText, labelX, hpY, 20);
                            GameData.primaryPanel.drawString(graphics, "" + maxHp, leftCol, hpY, 20);
                            int attackY = hpY + lineStep;
                            GameData.primaryPanel.drawString(graphics, attackLabel, labelX, attackY, 20);
                            GameData.primaryPanel.drawString(graphics, "" + attack, leftCol, attackY, 20);
                            int defenseY = attackY + lineStep;
                            GameData.primaryPanel.drawString(graphics, defenseLabel, labelX, defenseY, 20);
                            GameData.primaryPanel.drawString(graphics, "" + defense, leftCol, defenseY, 20);
                            int skillY = defenseY + lineStep;
                            GameData.primaryPanel.drawString(graphics, labelSkillName, labelX, skillY, 20);
                            GameData.primaryPanel.drawString(graphics, "" + attackDescs[equippedWeapon], leftCol, skillY, 20);
                            int tipY = skillY + lineStep;
                            GameData.primaryPanel.drawString(graphics, infoText, labelX, tipY, 20);
                            GameData.primaryPanel.drawString(graphics, "" + attackTips[equippedWeapon], leftCol, tipY, 20);
                            GameData.primaryPanel.drawString(graphics, rightTitle, rightCol, 40, 20);
                            int newHpY = 60 + lineStep;
                            StringBuffer sb2 = new StringBuffer();
                            sb2.append(weaponNames[weaponItems.length - 1]);
                            GameData.primaryPanel.drawString(graphics, sb2.toString(), rightCol, 60, 20);
                            //绘制右侧值
                            int newMaxHp = maxHp;
                            int newDefense = defense;
                            int newAttack = ((attack - weaponItems[equippedWeapon].power[3]) + weaponItems[weaponItems.length - 1].power[3]);
                            int newAttackY = newHpY + lineStep;
                            int newDefenseY = newAttackY + lineStep;
                            // The colour is saved and restored after each tinted number so the
                            // next value starts from the same colour.
                            int color = graphics.getColor();
                            if (newMaxHp > maxHp) {
                                graphics.setColor(increaseColor);
                            } else if (newMaxHp < maxHp) {
                                graphics.setColor(decreaseColor);
                            }
                            graphics.drawString("" + newMaxHp, rightCol, newHpY, 20);
                            graphics.setColor(color);
                            if (newAttack > attack) {
                                graphics.setColor(increaseColor);
                            } else if (newAttack < attack) {
                                graphics.setColor(decreaseColor);
                            }
                            graphics.drawString("" + newAttack, rightCol, newAttackY, 20);
                            graphics.setColor(color);
                            if (newDefense > defense) {
                                graphics.setColor(increaseColor);
                            } else if (newDefense < defense) {
                                graphics.setColor(decreaseColor);
                            }
                            graphics.drawString("" + newDefense, rightCol, newDefenseY, 20);
                            graphics.setColor(color);
                            GameData.primaryPanel.drawString(graphics, attackDescs[weaponItems.length - 1], rightCol, skillY, 20);
                            GameData.primaryPanel.drawString(graphics, attackTips[weaponItems.length - 1], rightCol, tipY, 20);
                            // This assignment changes the shared GraphicsUtil font for every later
                            // GraphicsUtil call, not just this box.
                            GraphicsUtil.font = GameData.plainSmallFont;
                            int glb_w = GraphicsUtil.stringWidth("购买");
                            // The confirm box is sized to eight wide characters plus 10 px, and
                            // three font lines plus 20 px.
                            int confirmWidth = GraphicsUtil.font.charWidth('购') * 8 + 10;
                            int confirmHeight = (GraphicsUtil.font.getHeight() * 3) + 20;
                            int confirmX = (GameCanvas.width >> 1) - (confirmWidth >> 1);
                            int confirmY = confirmTop;
                            graphics.setColor(ScreenEffects.colors[3]);
                            graphics.fillRect(confirmX, confirmY, confirmWidth, confirmHeight);
                            int optionX = confirmX + (confirmWidth >> 1) - (glb_w >> 1);
                            // The buy and cancel rows sit one font height apart, starting 10 px
                            // above the box middle.
                            int buyY = confirmY + (confirmHeight >> 1) - 10;
                            int cancelY = buyY + GameData.plainSmallFont.getHeight();
                            graphics.setColor(ScreenEffects.colors[2]);
                            if (buttonFocus == 0) {
                                graphics.fillRect(optionX - 3, buyY + 3, glb_w + 6, GameData.plainSmallFont.getHeight());
                                graphics.setColor(ScreenEffects.colors[1]);
                                graphics.drawRect(optionX - 3, buyY + 3, glb_w + 6, GameData.plainSmallFont.getHeight());
                            } else if (buttonFocus == 1) {
                                graphics.fillRect(optionX - 3, cancelY + 3, glb_w + 6, GameData.plainSmallFont.getHeight());
                                graphics.setColor(ScreenEffects.colors[1]);
                                graphics.drawRect(optionX - 3, cancelY + 3, glb_w + 6, GameData.plainSmallFont.getHeight());
                            }
                            GraphicsUtil.drawOutlinedString(graphics, "是否购买此道具?", confirmX + (confirmWidth >> 1) - (GraphicsUtil.font.stringWidth("是否购买此道具?") >> 1), confirmY + 5, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
                            GraphicsUtil.drawOutlinedString(graphics, "购买", optionX, buyY + 3, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
                            GraphicsUtil.drawOutlinedString(graphics, "取消", optionX, cancelY + 3, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
                            // The frame is drawn last so its border covers the edges of the fill.
                            GraphicsUtil.drawFramedBox(graphics, frameImage, frameImage3, confirmX, confirmY, confirmWidth, confirmHeight);
                        } else {
                            GameData.primaryPanel.setFont(GameData.plainSmallFont);
                            GameData.primaryPanel.textOffset = 0;
                            int boxWidth = GameCanvas.width;
                            // The armor table has six lines, since it shows one type row instead
                            // of the skill and tip rows.
                            int boxHeight = (GameData.primaryPanel.lineHeight * 6) + 30;
                            int boxX = (GameCanvas.width - boxWidth) >> 1;
                            int confirmTop = 30 + boxHeight;
                            int labelX = boxX + 5;
                            int leftCol = GameCanvas.width / 3;
                            int rightCol = (GameCanvas.width / 3) * 2;

                            graphics.setColor(ScreenEffects.colors[3]);
                            graphics.fillRect(boxX, 30, boxWidth, boxHeight);
                            GraphicsUtil.drawFramedBox(graphics, frameImage, backdropImage2, boxX, 30, boxWidth, boxHeight);
                            GameData.primaryPanel.drawString(graphics, header, leftCol, 40, 20);
                            StringBuffer sb = new StringBuffer();
                            sb.append(armorNames[equippedArmor]);
                            int lineStep = GameData.primaryPanel.lineHeight + 1;
                            GameData.primaryPanel.drawString(graphics, sb.toString(), leftCol, 60, 20);
                            int hpY = 60 + lineStep;
                            GameData.primaryPanel.drawString(graphics, hintText, labelX, hpY, 20);
                            GameData.primaryPanel.drawString(graphics, "" + maxHp, leftCol, hpY, 20);
                            int attackY = hpY + lineStep;
                            GameData.primaryPanel.drawString(graphics, attackLabel, labelX, attackY, 20);
                            GameData.primaryPanel.drawString(graphics, "" + attack, leftCol, attackY, 20);
                            int defenseY = attackY + lineStep;
                            GameData.primaryPanel.drawString(graphics, defenseLabel, labelX, defenseY, 20);
                            GameData.primaryPanel.drawString(graphics, "" + defense, leftCol, defenseY, 20);
                            int typeY = defenseY + lineStep;
                            GameData.primaryPanel.drawString(graphics, armorTypeLabel, labelX, typeY, 20);
                            GameData.primaryPanel.drawString(graphics, armorTypes[equippedArmor], leftCol, typeY, 20);
                            GameData.primaryPanel.drawString(graphics, rightTitle, rightCol, 40, 20);
                            int newHpY = 60 + lineStep;
                            StringBuffer sb2 = new StringBuffer();
                            sb2.append(armorNames[armorItems.length - 1]);
                            GameData.primaryPanel.drawString(graphics, sb2.toString(), rightCol, 60, 20);
                            //绘制右侧值
                            int newMaxHp = (maxHp - armorItems[equippedArmor].power[3] + armorItems[armorItems.length - 1].power[3]);
                            int newAttack = attack;
                            int newDefense = (defense - armorItems[equippedArmor].power[4] + armorItems[armorItems.length - 1].power[4]);
                            int newAttackY = newHpY + lineStep;
                            int newDefenseY = newAttackY + lineStep;
                            int color = graphics.getColor();
                            if (newMaxHp > maxHp) {
                                graphics.setColor(increaseColor);
                            } else if (newMaxHp < maxHp) {
                                graphics.setColor(decreaseColor);
                            }
                            graphics.drawString("" + newMaxHp, rightCol, newHpY, 20);
                            graphics.setColor(color);
                            if (newAttack > attack) {
                                graphics.setColor(increaseColor);
                            } else if (newAttack < attack) {
                                graphics.setColor(decreaseColor);
                            }
                            graphics.drawString("" + newAttack, rightCol, newAttackY, 20);
                            graphics.setColor(color);
                            if (newDefense > defense) {
                                graphics.setColor(increaseColor);
                            } else if (newDefense < defense) {
                                graphics.setColor(decreaseColor);
                            }
                            graphics.drawString("" + newDefense, rightCol, newDefenseY, 20);
                            graphics.setColor(color);
                            GameData.primaryPanel.drawString(graphics, armorTypes[armorItems.length - 1], rightCol, typeY, 20);
                            GraphicsUtil.font = GameData.plainSmallFont;
                            int glb_w = GraphicsUtil.stringWidth("购买");
                            int confirmWidth = GraphicsUtil.font.charWidth('购') * 8 + 10;
                            int confirmHeight = (GraphicsUtil.font.getHeight() * 3) + 20;
                            int confirmX = (GameCanvas.width >> 1) - (confirmWidth >> 1);
                            int confirmY = confirmTop;
                            graphics.setColor(ScreenEffects.colors[3]);
                            graphics.fillRect(confirmX, confirmY, confirmWidth, confirmHeight);
                            int optionX = confirmX + (confirmWidth >> 1) - (glb_w >> 1);
                            int buyY = confirmY + (confirmHeight >> 1) - 10;
                            int cancelY = buyY + GameData.plainSmallFont.getHeight();
                            graphics.setColor(ScreenEffects.colors[2]);
                            if (buttonFocus == 0) {
                                graphics.fillRect(optionX - 3, buyY + 3, glb_w + 6, GameData.plainSmallFont.getHeight());
                                graphics.setColor(ScreenEffects.colors[1]);
                                graphics.drawRect(optionX - 3, buyY + 3, glb_w + 6, GameData.plainSmallFont.getHeight());
                            } else if (buttonFocus == 1) {
                                graphics.fillRect(optionX - 3, cancelY + 3, glb_w + 6, GameData.plainSmallFont.getHeight());
                                graphics.setColor(ScreenEffects.colors[1]);
                                graphics.drawRect(optionX - 3, cancelY + 3, glb_w + 6, GameData.plainSmallFont.getHeight());
                            }
                            GraphicsUtil.drawOutlinedString(graphics, "是否购买此道具?", confirmX + (confirmWidth >> 1) - (GraphicsUtil.font.stringWidth("是否购买此道具?") >> 1), confirmY + 5, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
                            GraphicsUtil.drawOutlinedString(graphics, "购买", optionX, buyY + 3, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
                            GraphicsUtil.drawOutlinedString(graphics, "取消", optionX, cancelY + 3, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
                            GraphicsUtil.drawFramedBox(graphics, frameImage, frameImage3, confirmX, confirmY, confirmWidth, confirmHeight);
                        }
                    } else {
                        // plain items get a small buy/cancel box without a comparison table
                        GraphicsUtil.font = GameData.plainSmallFont;
                        int glb_w = GraphicsUtil.stringWidth("购买");
                        int boxX = (GameCanvas.width >> 1) - 25;
                        int boxY = (GameCanvas.height >> 1) - 30 - 20;
                        graphics.setColor(ScreenEffects.colors[3]);
                        graphics.fillRect(boxX, boxY, 50, 60);
                        int optionX = boxX + 25 - (glb_w >> 1);
                        // The buy and cancel rows straddle the box's vertical centre, one
                        // GraphicsUtil line each.
                        int buyY = boxY + 30 - GraphicsUtil.lineHeight;
                        int cancelY = buyY + GraphicsUtil.lineHeight;
                        graphics.setColor(ScreenEffects.colors[2]);
                        if (buttonFocus == 0) {
                            graphics.fillRect(optionX - 3, buyY, glb_w + 6, GraphicsUtil.lineHeight);
                            graphics.setColor(ScreenEffects.colors[1]);
                            graphics.drawRect(optionX - 3, buyY, glb_w + 6, GraphicsUtil.lineHeight);
                        } else if (buttonFocus == 1) {
                            graphics.fillRect(optionX - 3, cancelY, glb_w + 6, GraphicsUtil.lineHeight);
                            graphics.setColor(ScreenEffects.colors[1]);
                            graphics.drawRect(optionX - 3, cancelY, glb_w + 6, GraphicsUtil.lineHeight);
                        }
                        GraphicsUtil.drawOutlinedString(graphics, "购买", optionX, buyY, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
                        GraphicsUtil.drawOutlinedString(graphics, "取消", optionX, cancelY, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
                        GraphicsUtil.drawFramedBox(graphics, frameImage, frameImage3, boxX, boxY, 50, 60);
                    }
                } else if (lastAction == 5) {
                    // The alert modes pass a message and its text colour to showAlert, drawn over
                    // the list. Mode 5 uses pure red.
                    showAlert(graphics, "武勋数不够！", 0xff0000);
                } else if (lastAction == 6) {
                    showAlert(graphics, "购买成功！", 0);
                } else if (8 == lastAction) {
                    showAlert(graphics, "您已经购买了此道具", 0);
                }
                break;
            }
            case 0: {
                // Mode 0 draws a 100x120 panel centered on screen.
                int x0 = (GameCanvas.width - 100) >> 1;//背景左上角坐标
                int y0 = (GameCanvas.height - 120) >> 1;
                graphics.setColor(ScreenEffects.colors[3]);
                graphics.fillRect(x0, y0, 100, 120);
                GraphicsUtil.drawFramedBox(graphics, frameImage, backdropImage2, x0, y0, 100, 120);

                int vv2 = y0 + 10;//按钮列表坐标起点
                // Three 80x27 buttons start every 33 px. Only the one matching holdAction is
                // filled with the highlight colour.
                for (int ic = 0; ic < 3; ic++) {
                    if (holdAction == ic) {
                        graphics.setColor(ScreenEffects.colors[1]);
                        graphics.fillRect(x0 + 10, vv2 + (ic * 33), 80, 27);
                        graphics.setColor(ScreenEffects.colors[1]);
                        graphics.drawRect(x0 + 10, vv2 + (ic * 33), 80, 27);
                    } else {
                        graphics.setColor(ScreenEffects.colors[2]);
                        graphics.fillRect(x0 + 10, vv2 + (ic * 33), 80, 27);
                        graphics.setColor(ScreenEffects.colors[1]);
                        graphics.drawRect(x0 + 10, vv2 + (ic * 33), 80, 27);
                    }
                }
                // The 5 px shift moves the content inside each button. Each later item is placed
                // another 33 px down.
                vv2 += 5;
                drawCenteredByteSprites(graphics, helmetTypeIds, GameCanvas.width >> 1, vv2);
                // The second button shows the right half of arrowImage3 and the third shows the
                // left half. Each half is centered using half the image width.
                GraphicsUtil.drawRegionSafe(graphics, arrowImage3, arrowImage3.getWidth() >> 1, 0, arrowImage3.getWidth() >> 1, arrowImage3.getHeight(), (GameCanvas.width - (arrowImage3.getWidth() / 2)) >> 1, vv2 + 33);
                GraphicsUtil.drawRegionSafe(graphics, arrowImage3, 0, 0, arrowImage3.getWidth() >> 1, arrowImage3.getHeight(), (GameCanvas.width - (arrowImage3.getWidth() / 2)) >> 1, vv2 + 66);

                break;
            }
            default:
                break;
        }
    }

}
