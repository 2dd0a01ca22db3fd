/*
 * Paints one frame of a shop screen: a scrolling list of consumables, weapons or armor with
 * prices, a money and held-count strip, a description panel, and, for popup modes, a quantity
 * picker, an equipment comparison, a buy/cancel box or an alert drawn over the list. Everything is
 * driven by public fields that other code must set before painting: active_mode picks the screen,
 * purchaseSubMode remembers which list a popup came from, and each category keeps its own cursor
 * and scroll pair. Painting only reads this state. The one exception is the static
 * GraphicsUtil.font, which the confirmation boxes reassign and leave set.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds shop, inventory and player-stat state in public fields, and turns it into drawing calls;
 * it handles no input and changes no game data.
 */
public final class ConditionRegistry {

    /**
     * Not read by paintContent.
     */
    public Actor actor;
    public Image cursorImage;
    public Image frameImage;
    public Image borderImage;
    public Image slotBorder;
    public Image arrowDecor;
    public Image digitFont;
    /**
     * Static, so every instance shares one atlas. Consumable icons are indexed by list row from 0,
     * weapon icons from 20 and armor icons from 14.
     */
    public static Image[] iconAtlas;
    public Image panelImage;
    public Image lockIcon;
    public byte[][] itemNameSprites;
    public byte[][] weaponNameSprites;
    public byte[][] armorNameSprites;
    public String[] weaponNames;
    public String[] armorNames;
    /**
     * Treated as already including the equipped weapon's stats[3] bonus, because the comparison
     * subtracts that bonus before adding the candidate's.
     */
    public int playerAttack;
    /**
     * Treated as already including the equipped armor's stats[4] bonus, for the same reason as
     * playerAttack.
     */
    public int playerDefense;
    /**
     * Treated as already including the equipped armor's stats[3] bonus, which the armor comparison
     * swaps out.
     */
    public int playerMaxHp;
    public int playerLevel;
    public int currentMoney;
    /**
     * Each entry's stats[1] is drawn as the price and multiplied by the quantity; stats[3] through
     * stats[8] drive the effect line in the description panel.
     */
    public ShopItem[] shopItems;
    public ShopItem[] shopWeapons;
    public ShopItem[] shopArmors;
    /**
     * Indexed like shopItems and shown as the held count of the selected consumable.
     */
    public byte[] bagCounts;
    public byte[] weaponCounts;
    public byte[] armorCounts;
    public byte equippedWeapon;
    public byte equippedArmor;
    /**
     * Values 1 to 8 draw the shop and anything else draws only the side bars. 1 to 3 show a list
     * directly; 4 is the quantity picker, 7 the buy confirmation, and 5, 6 and 8 are alerts.
     */
    public byte active_mode;
    /**
     * 0 highlights the buy row and 1 the cancel row of the mode 7 boxes; any other value
     * highlights neither.
     */
    public byte confirmFocus;
    public byte purchaseQuantity;
    /**
     * Absolute index into the consumable list. Values shopItems.length and shopItems.length + 1
     * select the extra rows for the last weapon and the last armor.
     */
    public byte itemCursor;
    public byte weaponCursor;
    public byte armorCursor;
    /**
     * Index of the first visible row in the consumable list; subtracting it from itemCursor gives
     * the highlighted on-screen row.
     */
    public int itemScroll;
    public int weaponScroll;
    public int armorScroll;
    public Image coinIcon;
    /**
     * Category (1, 2 or 3) whose list stays on screen under a popup in modes 4 to 8.
     */
    public byte purchaseSubMode;
    /**
     * In the quantity picker, 1 highlights the upper button row and any other value the lower one.
     */
    public int buttonFocus;
    public String purchasePromptMsg;
    public String purchaseLabel;
    public String confirmLabel;
    public String purchaseCancelLabel;
    public String currentLabel;
    public String afterLabel;
    public String compareHpLabel;
    public String compareAtkLabel;
    public String compareDefLabel;
    public String compareSkillLabel;
    public String compareEffectLabel;
    public String armorTypeLabel;
    /**
     * Colors used in the comparison for a new stat lower or higher than the current one; an
     * unchanged stat keeps the current color.
     */
    public int compareDeltaDownColor;
    public int compareDeltaUpColor;
    public String[] skillDescs;
    public String[] skillEffects;
    public String[] armorTypeNames;
    public Image shopScrollThumb;
    /**
     * Number of slot frames drawn per list, whether or not that many entries exist.
     */
    public int shopVisibleRows;
    /**
     * Reused for three things: the vertical offset of names and prices inside a row, the gap
     * before the scrollbar, and the scrollbar's width.
     */
    public int listPadding;
    /**
     * Minimum playerLevel for each weapon; only the last entry is checked, for the weapon row
     * shown in the consumable list.
     */
    public byte[] weaponLevelReqs;
    public byte[] armorLevelReqs;
    public int frameCounter;
    /**
     * 2 compares weapons, 3 compares armor. Any other value draws no names but computes stats
     * along the armor path.
     */
    public int compareCategory;

    /**
     * Draws a shop frame. It uses the shared ScreenEffects palette: colors[3] for panel fill,
     * colors[1] for highlights, borders and the too-expensive warning, and colors[2] for
     * unselected cells and button focus. Every exit from the mode 1 to 8 case uses break, so
     * drawSideBars always runs last, after any popup.
     */
    private void paintContent(Graphics g) {
        switch (this.active_mode) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8: {
            // Layout is relative to the header and the screen: the box is indented 10 px from the
            // left margin on both sides and takes half the screen height less 10.
            int bx = GameData.leftMargin + 10;
            int by = GameData.headerY + GameData.headerHeight + 5;
            int bw = GameCanvas.width - (bx << 1);
            int bh = (GameCanvas.height >> 1) - 10;
            g.setColor(ScreenEffects.colors[3]);
            g.fillRect(bx, by, bw, bh);
            GraphicsUtil.drawFramedBox(g, borderImage, frameImage, bx, by, bw, bh);

            final int SLOT_W = 30;
            final int SLOT_H = 30;
            final int SLOT_GAP = 7;
            final int LIST_W = 65;
            final int PRICE_W = 40;

            // Columns run as icon slot, name cell and price cell, with 7 px gaps between them. For
            // example, bx 20 gives slotX 30, listX 67 and priceX 139.
            int slotX = bx + 10;
            int slotY = by + 10;
            int listX;
            int priceX = (listX = slotX + SLOT_W + SLOT_GAP) + LIST_W + SLOT_GAP;
            byte[][] activeShopNames = (byte[][]) null;
            int scrollOff = 0;
            int selRow = 0;

            // popups keep showing the list of the category they were opened from
            byte subMode = this.active_mode;
            if (4 == this.active_mode || 5 == this.active_mode ||
                6 == this.active_mode || 7 == this.active_mode || 8 == this.active_mode) {
                subMode = purchaseSubMode;
            }
            // Turns the category's cursor into an on-screen row. For example, weaponCursor 5 with
            // weaponScroll 3 highlights row 2. It also picks the name sprites and scroll offset
            // used by every panel below.
            switch (subMode) {
            case 1: selRow = itemCursor - itemScroll;
                    activeShopNames = itemNameSprites;
                    scrollOff       = itemScroll; break;
            case 2: selRow = weaponCursor - weaponScroll;
                    activeShopNames = weaponNameSprites;
                    scrollOff       = weaponScroll; break;
            case 3: selRow = armorCursor - armorScroll;
                    activeShopNames = armorNameSprites;
                    scrollOff       = armorScroll; break;
            default:
                    break;
            }

            // Rows are spaced 33 px, which is the 30 px slot height plus a 3 px gap. All frames
            // are drawn even when the list is shorter than shopVisibleRows.
            for (int i = 0; i < shopVisibleRows; i++) {
                // Anchor 20 is Graphics.TOP | Graphics.LEFT in MIDP, so every such call positions
                // by the top-left corner.
                g.drawImage(iconAtlas[27], slotX + 2, slotY + 33 * i + 2, 20);
                GraphicsUtil.drawFramedBox(g, slotBorder, cursorImage, slotX, slotY + 33 * i, SLOT_W, SLOT_H);

                // Weapon icons start at atlas index 20, armor icons at 14.
                if (subMode == 1) {
                    // The two extra consumable rows take the icon of the last weapon and the last
                    // armor, found from the length of each name-sprite table.
                    if (scrollOff + i == shopItems.length) {
                        g.drawImage(iconAtlas[weaponNameSprites.length - 1 + 20], slotX + 3, slotY + 3 + 33 * i, 20);
                    } else if (scrollOff + i == shopItems.length + 1) {
                        g.drawImage(iconAtlas[armorNameSprites.length - 1 + 14], slotX + 3, slotY + 3 + 33 * i, 20);
                    } else {
                        g.drawImage(iconAtlas[scrollOff + i], slotX + 3, slotY + 3 + 33 * i, 20);
                    }
                } else if (subMode == 2) {
                    g.drawImage(iconAtlas[scrollOff + i + 20], slotX + 3, slotY + 3 + 33 * i, 20);
                } else if (subMode == 3) {
                    g.drawImage(iconAtlas[scrollOff + i + 14], slotX + 3, slotY + 3 + 33 * i, 20);
                }

                // The selected row's name and price cells are filled solid with the highlight
                // color. Other rows get the plain fill with a highlight-colored border.
                if (i == selRow) {
                    g.setColor(ScreenEffects.colors[1]);
                    g.fillRect(listX, slotY + 33 * i, LIST_W, SLOT_H);
                    g.drawRect(listX, slotY + 33 * i, LIST_W, SLOT_H);
                    g.fillRect(priceX, slotY + 33 * i, PRICE_W, SLOT_H);
                    g.drawRect(priceX, slotY + 33 * i, PRICE_W, SLOT_H);
                } else {
                    g.setColor(ScreenEffects.colors[2]);
                    g.fillRect(listX, slotY + 33 * i, LIST_W, SLOT_H);
                    g.setColor(ScreenEffects.colors[1]);
                    g.drawRect(listX, slotY + 33 * i, LIST_W, SLOT_H);
                    g.setColor(ScreenEffects.colors[2]);
                    g.fillRect(priceX, slotY + 33 * i, PRICE_W, SLOT_H);
                    g.setColor(ScreenEffects.colors[1]);
                    g.drawRect(priceX, slotY + 33 * i, PRICE_W, SLOT_H);
                }
            }

            // Caps drawing at the rows that exist. With 3 names and 4 visible rows, only 3 names
            // and prices are drawn over the 4 frames.
            int visCount   = activeShopNames.length > shopVisibleRows
                             ? shopVisibleRows : activeShopNames.length;
            int nameX      = listX + 4;
            int nameY      = slotY + this.listPadding;
            int priceX2    = priceX - 1;
            int priceY     = nameY;
            for (int i = 0; i < visCount; i++) {
                g.setColor(0);
                if (subMode == 1) {
                    // the last two rows of the item list offer the top weapon and the top armor
                    if (i + scrollOff == shopItems.length) {
                        // The weapon row shows one of three states. If the level requirement is
                        // met and one is already held, the left half of lockIcon is drawn. If the
                        // requirement is met and none is held, the price is drawn. Otherwise the
                        // right half of lockIcon is drawn.
                        drawNameSprite(g, weaponNameSprites[shopWeapons.length - 1], nameX, nameY + i * 33);
                        if (playerLevel >= weaponLevelReqs[shopWeapons.length - 1]) {
                            if (weaponCounts[shopWeapons.length - 1] > 0) {
                                GraphicsUtil.drawRegionSafe(g, lockIcon, 0, 0, lockIcon.getWidth() >> 1, lockIcon.getHeight(), priceX + 3,
                                        priceY + i * 33 - 3);
                            } else {
                                ScreenEffects.drawDigitsRight(g, digitFont, shopWeapons[shopWeapons.length - 1].stats[1], priceX2, priceY + i * 33);
                            }
                        } else {
                            GraphicsUtil.drawRegionSafe(g, lockIcon, lockIcon.getWidth() >> 1, 0, lockIcon.getWidth() >> 1, lockIcon.getHeight(), priceX + 3,
                                    priceY + i * 33 - 3);
                        }
                    } else if (i + scrollOff == shopItems.length + 1) {
                        // Same three-way choice as the weapon row, using the last armor's level
                        // requirement and held count.
                        drawNameSprite(g, armorNameSprites[shopArmors.length - 1], nameX, nameY + i * 33);
                        if (playerLevel >= armorLevelReqs[shopArmors.length - 1]) {
                            if (armorCounts[shopArmors.length - 1] > 0) {
                                GraphicsUtil.drawRegionSafe(g, lockIcon, 0, 0, lockIcon.getWidth() >> 1, lockIcon.getHeight(), priceX + 3,
                                        priceY + i * 33 - 3);
                            } else {
                                ScreenEffects.drawDigitsRight(g, digitFont, shopArmors[shopArmors.length - 1].stats[1], priceX2, priceY + i * 33);
                            }
                        } else {
                            GraphicsUtil.drawRegionSafe(g, lockIcon, lockIcon.getWidth() >> 1, 0, lockIcon.getWidth() >> 1, lockIcon.getHeight(), priceX + 3,
                                    priceY + i * 33 - 3);
                        }
                    } else {
                        drawNameSprite(g, activeShopNames[i + scrollOff], nameX, nameY + i * 33);
                        ScreenEffects.drawDigitsRight(g, digitFont, shopItems[i + scrollOff].stats[1], priceX2, priceY + i * 33);
                    }
                } else if (subMode == 2) {
                    // Weapon and armor lists draw only the price column here.
                    ScreenEffects.drawDigitsRight(g, digitFont, shopWeapons[i + scrollOff].stats[1], priceX2, priceY + i * 33);
                } else if (subMode == 3) {
                    ScreenEffects.drawDigitsRight(g, digitFont, shopArmors[i + scrollOff].stats[1], priceX2, priceY + i * 33);
                }
            }

            // The scrollbar track spans the visible rows less 20 px. The thumb moves a fixed step
            // per entry. For example, 4 rows with padding 5 give sbH 115; a 15 px thumb over 11
            // entries gives a step of (115 - 15) / 10 = 10, so entry 7 sits 70 px down.
            if (activeShopNames != null) {
                int sbX = priceX + PRICE_W + this.listPadding;
                int sbY = slotY;
                int sbW = this.listPadding;
                int sbH = shopVisibleRows * SLOT_H + (shopVisibleRows - 1) * this.listPadding - 20;
                g.setColor(ScreenEffects.colors[2]);
                g.fillRect(sbX, sbY, sbW, sbH);
                int thumbX = sbX + sbW / 2 - shopScrollThumb.getWidth() / 2;
                int thumbStep = 0;
                // A single-entry list leaves the step at 0 and avoids dividing by zero, so the
                // thumb stays at the top.
                if (activeShopNames.length > 1) {
                    thumbStep = (sbH - shopScrollThumb.getHeight()) / (activeShopNames.length - 1);
                }
                GraphicsUtil.drawImageTransformed(g, shopScrollThumb, thumbX, sbY + (selRow + scrollOff) * thumbStep, 0);
            }

            // A 35 px strip under the list shows the coin icon, the money total and the selected
            // entry's held count, which starts 5 px right of the screen centre.
            int infoX = bx;
            int infoY = by + bh + 1;
            int infoW = bw;
            g.setColor(ScreenEffects.colors[3]);
            g.fillRect(infoX, infoY, infoW, 35);
            GraphicsUtil.drawFramedBox(g, borderImage, frameImage, infoX, infoY, infoW, 35);
            g.setColor(0);
            GraphicsUtil.drawImageTransformed(g, coinIcon, infoX + 10, infoY + 9, 0);
            ScreenEffects.drawDigitsRight(g, digitFont, currentMoney, infoX + 10 + coinIcon.getWidth(), infoY + 11);
            if (subMode == 1) {
                if (itemCursor == shopItems.length) {
                    GameData.textRender1.drawText(g, new StringBuffer().append("持有数: ").append(weaponCounts[shopWeapons.length - 1]).toString(), (GameCanvas.width >> 1) + 5, infoY + 8, 20);
                } else if (itemCursor == shopItems.length + 1) {
                    GameData.textRender1.drawText(g, new StringBuffer().append("持有数: ").append(armorCounts[shopArmors.length - 1]).toString(), (GameCanvas.width >> 1) + 5, infoY + 8, 20);
                } else {
                    // In the consumable list, selRow + scrollOff equals itemCursor, so this is the
                    // count for the selected consumable.
                    GameData.textRender1.drawText(g, new StringBuffer().append("持有数: ").append(bagCounts[selRow + scrollOff]).toString(), (GameCanvas.width >> 1) + 5, infoY + 8, 20);
                }
            } else if (subMode == 2) {
                GameData.textRender1.drawText(g, new StringBuffer().append("持有数: ").append(weaponCounts[selRow + scrollOff]).toString(), (GameCanvas.width >> 1) + 5, infoY + 8, 20);
            } else if (subMode == 3) {
                GameData.textRender1.drawText(g, new StringBuffer().append("持有数: ").append(armorCounts[selRow + scrollOff]).toString(), (GameCanvas.width >> 1) + 5, infoY + 8, 20);
            }

            // The description panel fills from under the money strip to 12 px above the screen
            // bottom. The effect line sits 10 px from its top and the wrapped description 25 to 27
            // px above its bottom.
            int descX = bx;
            int descY = by + bh + 2 + 35;
            int descW = bw;
            int descH = GameCanvas.height - descY - 12;
            g.setColor(ScreenEffects.colors[3]);
            g.fillRect(descX, descY, descW, descH);
            GraphicsUtil.drawFramedBox(g, borderImage, frameImage, descX, descY, descW, descH);

            GameData.textRender1.setFont(GameData.cachedFontSmall);
            GameData.textRender2.setFont(GameData.cachedFontSmall);
            // Both renderers are reset to scroll offset 0 before drawing, so wrapped text starts
            // from its first line.
            GameData.textRender1.scrollOffset = 0;
            GameData.textRender2.scrollOffset = 0;
            g.setColor(0);
            if (subMode == 1) {
                if (itemCursor == shopItems.length) {
                    // Weapons show their stats[3] bonus, and armor shows stats[4] followed by
                    // stats[3].
                    GameData.textRender1.drawText(g, new StringBuffer().append("攻击力+").append(shopWeapons[shopWeapons.length - 1].stats[3]).toString(), descX + 15, descY + 10, 20);
                    GameData.textRender1.drawWrapped(g, ItemTexts.weaponDescriptions[shopWeapons.length - 1], descX + 15, descY + descH - 25, GameCanvas.width - (descX + 15) * 2);
                } else if (itemCursor == shopItems.length + 1) {
                    g.setFont(GameData.cachedFontSmall);
                    GameData.textRender1.drawWrapped(g, new StringBuffer().append("防御力+").append(shopArmors[shopArmors.length - 1].stats[4]).append("，生命上限+").append(shopArmors[shopArmors.length - 1].stats[3]).toString(), descX + 15, descY + 10, GameCanvas.width - (descX + 15) * 2);
                    GameData.textRender1.drawWrapped(g, ItemTexts.armorDescriptions[shopArmors.length - 1], descX + 15, descY + descH - 25, GameCanvas.width - (descX + 15) * 2);
                } else {
                    // the first non-zero effect of the item is the one described
                    if (shopItems[selRow + scrollOff].stats[3] != 0) {
                        // If stats[3] to stats[8] are all zero, no effect line is drawn and only
                        // the description appears.
                        GameData.textRender1.drawText(g, new StringBuffer().append("补充").append(shopItems[selRow + scrollOff].stats[3]).append("%生命").toString(), descX + 15, descY + 10, 20);
                    } else if (shopItems[selRow + scrollOff].stats[4] != 0) {
                        GameData.textRender1.drawText(g, new StringBuffer().append("补充").append(shopItems[selRow + scrollOff].stats[4]).append("%气力").toString(), descX + 15, descY + 10, 20);
                    } else if (shopItems[selRow + scrollOff].stats[5] != 0) {
                        GameData.textRender1.drawText(g, new StringBuffer().append("永久增加生命上限").append(shopItems[selRow + scrollOff].stats[5]).toString(), descX + 15, descY + 10, 20);
                    } else if (shopItems[selRow + scrollOff].stats[6] != 0) {
                        GameData.textRender1.drawText(g, new StringBuffer().append("减少气力最大值").append(shopItems[selRow + scrollOff].stats[6]).toString(), descX + 15, descY + 10, 20);
                    } else if (shopItems[selRow + scrollOff].stats[7] != 0) {
                        GameData.textRender1.drawText(g, new StringBuffer().append("永久增加").append(shopItems[selRow + scrollOff].stats[7]).append("点攻击力").toString(), descX + 15, descY + 10, 20);
                    } else if (shopItems[selRow + scrollOff].stats[8] != 0) {
                        GameData.textRender1.drawText(g, new StringBuffer().append("永久增加").append(shopItems[selRow + scrollOff].stats[8]).append("点防御力").toString(), descX + 15, descY + 10, 20);
                    }
                    GameData.textRender1.drawWrapped(g, ItemTexts.itemDescriptions[selRow + scrollOff], descX + 15, descY + descH - 27, GameCanvas.width - (descX + 15) * 2);
                }
            } else if (subMode == 2) {
                GameData.textRender1.drawText(g, new StringBuffer().append("攻击力+").append(shopWeapons[selRow + scrollOff].stats[3]).toString(), descX + 15, descY + 10, 20);
                GameData.textRender1.drawWrapped(g, ItemTexts.weaponDescriptions[selRow + scrollOff], descX + 15, descY + descH - 25, GameCanvas.width - (descX + 15) * 2);
            } else if (subMode == 3) {
                GameData.textRender2.drawWrapped(g, new StringBuffer().append("防御力+").append(shopArmors[selRow + scrollOff].stats[4]).append("，生命上限+").append(shopArmors[selRow + scrollOff].stats[3]).toString(), descX + 15, descY + 10, GameCanvas.width - (descX + 15) * 2);
                GameData.textRender1.drawWrapped(g, ItemTexts.armorDescriptions[selRow + scrollOff], descX + 15, descY + descH - 25, GameCanvas.width - (descX + 15) * 2);
            }

            if (this.active_mode == 4) {
                // purchase quantity popup
                int popH = GraphicsUtil.font.getHeight() * 4 + 50;
                int popX = GameCanvas.width - 130 >> 1;
                int popY = GameCanvas.height - popH >> 1;
                g.setColor(ScreenEffects.colors[3]);
                g.fillRect(popX, popY, 130, popH);
                GraphicsUtil.drawFramedBox(g, borderImage, frameImage, popX, popY, 130, popH);
                int leftArrowX = GameCanvas.width - 60 >> 1;
                int arrowY = popY + borderImage.getHeight();
                int rightArrowX = leftArrowX + 45;
                int rightArrowY = arrowY;
                int qtyX;
                // Two-digit quantities start 3 px further left so the number stays roughly
                // centered between the arrows.
                if (purchaseQuantity > 9) {
                    qtyX = leftArrowX + 22;
                } else {
                    qtyX = leftArrowX + 25;
                }
                int qtyY = arrowY - 2;
                // Both arrows come from the right half of arrowDecor. The right-hand copy is
                // passed transform 2 so it is drawn transformed rather than as a plain copy.
                GraphicsUtil.drawRegionSafe(g, arrowDecor, arrowDecor.getWidth() >> 1, 0,
                                                        arrowDecor.getWidth() >> 1, arrowDecor.getHeight(),
                                                        leftArrowX, arrowY);
                GraphicsUtil.drawTransformedRegion(g, arrowDecor, arrowDecor.getWidth() >> 1, 0,
                                                        arrowDecor.getWidth() >> 1, arrowDecor.getHeight(),
                                                        rightArrowX, rightArrowY, 2);
                GameData.textRender1.drawText(g, new StringBuffer().append("").append(purchaseQuantity).toString(), qtyX, qtyY, 20);
                int priceLabelX = leftArrowX - 15;
                int priceLabelY = arrowY + GameData.textRender1.lineStep + 4;
                GameData.textRender1.drawText(g, purchasePromptMsg, priceLabelX, priceLabelY, 20);
                int costValue;
                // Total cost is unit price times purchaseQuantity. For example, price 30 with
                // quantity 4 gives 120, which turns to the warning color if currentMoney is 100.
                // The extra rows take the last weapon's or last armor's price.
                if (itemCursor == shopItems.length) {
                    costValue = shopWeapons[shopWeapons.length - 1].stats[1] * purchaseQuantity;
                } else if (itemCursor == shopItems.length + 1) {
                    costValue = shopArmors[shopArmors.length - 1].stats[1] * purchaseQuantity;
                } else {
                    costValue = shopItems[selRow + scrollOff].stats[1] * purchaseQuantity;
                }
                // total cost turns to the warning color when the money does not cover it
                if (costValue > currentMoney) {
                    g.setColor(ScreenEffects.colors[1]);
                }
                // The total is drawn just past the prompt text, measured with the same renderer
                // that drew the prompt.
                g.drawString(new StringBuffer().append("").append(costValue).toString(), priceLabelX + GameData.textRender1.textWidth(purchasePromptMsg),
                        priceLabelY, 20);
                int btnX = leftArrowX + 18;
                int btnY = priceLabelY + GameData.textRender1.lineStep + 4;
                int cancelX = btnX;
                int cancelY = btnY + GameData.textRender1.lineStep + 4;
                g.setColor(ScreenEffects.colors[2]);
                // The highlight goes behind one of the two button rows; both labels are then drawn
                // on top.
                if (buttonFocus == 1) {
                    g.fillRect(btnX, btnY, GameData.textRender1.textWidth(purchaseLabel), GameData.textRender1.lineStep);
                } else {
                    g.fillRect(cancelX, cancelY, GameData.textRender1.textWidth(purchaseCancelLabel), GameData.textRender1.lineStep);
                }
                GameData.textRender1.drawText(g, confirmLabel, btnX, btnY, 20);
                GameData.textRender1.drawText(g, purchaseCancelLabel, cancelX, cancelY, 20);
                break;
            }
            if (this.active_mode == 7) {
                // The comparison panel appears only for the two extra rows, that is, a weapon or
                // armor bought from the consumable list. Plain consumables get the small box
                // further down.
                if (itemCursor >= shopItems.length) {
                    // equipment comparison: current gear on the left, the selected one on the right
                    GameData.textRender1.setFont(GameData.cachedFontSmall);
                    GameData.textRender1.scrollOffset = 0;
                    int popW = GameCanvas.width;
                    // The panel spans the full width from y 30 and fits seven text lines plus 30
                    // px. Labels sit at x 5, current values at one third of the width and new
                    // values at two thirds.
                    int popH = GameData.textRender1.lineStep * 7 + 30;
                    int popX = GameCanvas.width - popW >> 1;
                    int buyBoxY = 30 + popH;
                    int labelX = popX + 5;
                    int currentX = GameCanvas.width / 3;
                    int afterX = GameCanvas.width / 3 * 2;
                    g.setColor(ScreenEffects.colors[3]);
                    g.fillRect(popX, 30, popW, popH);
                    GraphicsUtil.drawFramedBox(g, borderImage, frameImage, popX, 30, popW, popH);
                    GameData.textRender1.drawText(g, currentLabel, currentX, 40, 20);
                    StringBuffer currentName = new StringBuffer();
                    if (compareCategory == 2) {
                        currentName.append(weaponNames[equippedWeapon]);
                    } else if (compareCategory == 3) {
                        currentName.append(armorNames[equippedArmor]);
                    }
                    // Rows are stacked one line step plus 1 px apart, starting below the names at
                    // y 60.
                    int lineGap = GameData.textRender1.lineStep + 1;
                    int currentNameX = currentX;
                    GameData.textRender1.drawText(g, currentName.toString(), currentNameX, 60, 20);
                    int hpY = 60 + lineGap;
                    GameData.textRender1.drawText(g, compareHpLabel, labelX, hpY, 20);
                    GameData.textRender1.drawText(g, new StringBuffer().append("").append(this.playerMaxHp).toString(), currentX, hpY, 20);
                    int atkY = hpY + lineGap;
                    GameData.textRender1.drawText(g, compareAtkLabel, labelX, atkY, 20);
                    GameData.textRender1.drawText(g, new StringBuffer().append("").append(playerAttack).toString(), currentX, atkY, 20);
                    int defY = atkY + lineGap;
                    GameData.textRender1.drawText(g, compareDefLabel, labelX, defY, 20);
                    GameData.textRender1.drawText(g, new StringBuffer().append("").append(this.playerDefense).toString(), currentX, defY, 20);
                    // Weapons add skill and effect rows for the equipped weapon. Armor instead
                    // adds a type label with the type name on the line below it.
                    if (compareCategory == 2) {
                        int skillY = defY + lineGap;
                        GameData.textRender1.drawText(g, compareSkillLabel, labelX, skillY, 20);
                        GameData.textRender1.drawText(g, new StringBuffer().append("").append(skillDescs[equippedWeapon]).toString(), currentX, skillY,
                                20);
                        int effectY = skillY + lineGap;
                        GameData.textRender1.drawText(g, compareEffectLabel, labelX, effectY, 20);
                        GameData.textRender1.drawText(g, new StringBuffer().append("").append(skillEffects[equippedWeapon]).toString(), currentX, effectY,
                                20);
                    } else {
                        int typeY = defY + lineGap;
                        GameData.textRender1.drawText(g, armorTypeLabel, labelX, typeY, 20);
                        GameData.textRender1.drawText(g, armorTypeNames[equippedArmor], labelX, typeY + lineGap, 20);
                    }
                    GameData.textRender1.drawText(g, afterLabel, afterX, 40, 20);
                    int newHpY = 60 + lineGap;
                    StringBuffer newName = new StringBuffer();
                    if (compareCategory == 2) {
                        newName.append(weaponNames[weaponCursor]);
                    } else if (compareCategory == 3) {
                        newName.append(armorNames[armorCursor]);
                    }
                    GameData.textRender1.drawText(g, newName.toString(), afterX, 60, 20);
                    int newMaxHp;
                    int newDefense;
                    int newAttack;
                    // New stats swap the equipped piece's bonus for the candidate's. For example,
                    // attack 50 with an equipped stats[3] of 10 and a candidate's 18 gives 58,
                    // drawn in the up color.
                    if (compareCategory == 2) {
                        newMaxHp = this.playerMaxHp;
                        newDefense = this.playerDefense;
                        newAttack = playerAttack - shopWeapons[equippedWeapon].stats[3] + shopWeapons[weaponCursor].stats[3];
                    } else {
                        newMaxHp = this.playerMaxHp - shopArmors[equippedArmor].stats[3] + shopArmors[armorCursor].stats[3];
                        newAttack = playerAttack;
                        newDefense = this.playerDefense - shopArmors[equippedArmor].stats[4] + shopArmors[armorCursor].stats[4];
                    }
                    int newAtkY;
                    int newDefY = (newAtkY = newHpY + lineGap) + lineGap;
                    // The current color is saved and restored after each value, so a delta color
                    // does not spill into the next stat.
                    int originalColor = g.getColor();
                    if (newMaxHp > this.playerMaxHp) {
                        g.setColor(compareDeltaUpColor);
                    } else if (newMaxHp < this.playerMaxHp) {
                        g.setColor(compareDeltaDownColor);
                    }
                    g.drawString(new StringBuffer().append("").append(newMaxHp).toString(), afterX, newHpY, 20);
                    g.setColor(originalColor);
                    if (newAttack > playerAttack) {
                        g.setColor(compareDeltaUpColor);
                    } else if (newAttack < playerAttack) {
                        g.setColor(compareDeltaDownColor);
                    }
                    g.drawString(new StringBuffer().append("").append(newAttack).toString(), afterX, newAtkY, 20);
                    g.setColor(originalColor);
                    if (newDefense > this.playerDefense) {
                        g.setColor(compareDeltaUpColor);
                    } else if (newDefense < this.playerDefense) {
                        g.setColor(compareDeltaDownColor);
                    }
                    g.drawString(new StringBuffer().append("").append(newDefense).toString(), afterX, newDefY, 20);
                    g.setColor(originalColor);
                    if (compareCategory == 2) {
                        int skillY = newDefY + lineGap;
                        GameData.textRender1.drawText(g, skillDescs[weaponCursor], afterX, skillY, 20);
                        GameData.textRender1.drawText(g, skillEffects[weaponCursor], afterX, skillY + lineGap, 20);
                    } else {
                        GameData.textRender1.drawText(g, armorTypeNames[armorCursor], afterX, newDefY + lineGap, 20);
                    }
                    // This assignment to the static font stays in effect after this method
                    // returns.
                    GraphicsUtil.font = GameData.cachedFontSmall;
                    int buyBtnW = GraphicsUtil.stringWidth("购买");
                    // Box width allows eight of those characters plus 10 px. The box starts right
                    // under the comparison panel (30 + popH) and is centred horizontally.
                    int boxW = GraphicsUtil.font.charWidth('购') * 8 + 10;
                    int boxH = GraphicsUtil.font.getHeight() * 3 + 20;
                    int boxX = (GameCanvas.width >> 1) - (boxW >> 1);
                    int boxY = buyBoxY;
                    g.setColor(ScreenEffects.colors[3]);
                    g.fillRect(boxX, boxY, boxW, boxH);
                    int buttonX = boxX + (boxW >> 1) - (buyBtnW >> 1);
                    int buyY;
                    // The buy and cancel rows are one small-font line apart. Their highlight is
                    // drawn 3 px lower, matching the label offset below.
                    int cancelY = (buyY = boxY + (boxH >> 1) - 10) + GameData.cachedFontSmall.getHeight();
                    g.setColor(ScreenEffects.colors[2]);
                    if (confirmFocus == 0) {
                        g.fillRect(buttonX - 3, buyY + 3, buyBtnW + 6, GameData.cachedFontSmall.getHeight());
                        g.setColor(ScreenEffects.colors[1]);
                        g.drawRect(buttonX - 3, buyY + 3, buyBtnW + 6, GameData.cachedFontSmall.getHeight());
                    } else if (confirmFocus == 1) {
                        g.fillRect(buttonX - 3, cancelY + 3, buyBtnW + 6, GameData.cachedFontSmall.getHeight());
                        g.setColor(ScreenEffects.colors[1]);
                        g.drawRect(buttonX - 3, cancelY + 3, buyBtnW + 6, GameData.cachedFontSmall.getHeight());
                    }
                    GraphicsUtil.drawOutlinedString(g, "是否购买此道具?",
                            boxX + (boxW >> 1)
                            - (GraphicsUtil.font.stringWidth("是否购买此道具?") >> 1), boxY + 5,
                            ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
                    GraphicsUtil.drawOutlinedString(g, "购买", buttonX, buyY + 3, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
                    GraphicsUtil.drawOutlinedString(g, "取消", buttonX, cancelY + 3, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
                    // The frame is drawn after the text and uses cursorImage rather than
                    // frameImage as its second image.
                    GraphicsUtil.drawFramedBox(g, borderImage, cursorImage, boxX, boxY, boxW, boxH);
                    break;
                }
                // plain buy / cancel box for consumables
                GraphicsUtil.font = GameData.cachedFontSmall;
                int buyBtnW = GraphicsUtil.stringWidth("购买");
                // A fixed 50 by 60 box sits centred horizontally, with its top 50 px above the
                // screen's vertical middle.
                int boxX = (GameCanvas.width >> 1) - 25;
                int boxY = (GameCanvas.height >> 1) - 30 - 20;
                g.setColor(ScreenEffects.colors[3]);
                g.fillRect(boxX, boxY, 50, 60);
                int buttonX = boxX + 25 - (buyBtnW >> 1);
                int buyY;
                // buyY is one font line above the box's middle and cancelY sits on the middle, so
                // the two rows straddle it.
                int cancelY = (buyY = boxY + 30 - GraphicsUtil.fontHeight) + GraphicsUtil.fontHeight;
                g.setColor(ScreenEffects.colors[2]);
                if (confirmFocus == 0) {
                    g.fillRect(buttonX - 3, buyY, buyBtnW + 6, GraphicsUtil.fontHeight);
                    g.setColor(ScreenEffects.colors[1]);
                    g.drawRect(buttonX - 3, buyY, buyBtnW + 6, GraphicsUtil.fontHeight);
                } else if (confirmFocus == 1) {
                    g.fillRect(buttonX - 3, cancelY, buyBtnW + 6, GraphicsUtil.fontHeight);
                    g.setColor(ScreenEffects.colors[1]);
                    g.drawRect(buttonX - 3, cancelY, buyBtnW + 6, GraphicsUtil.fontHeight);
                }
                GraphicsUtil.drawOutlinedString(g, "购买", buttonX, buyY, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
                GraphicsUtil.drawOutlinedString(g, "取消", buttonX, cancelY, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
                GraphicsUtil.drawFramedBox(g, borderImage, cursorImage, boxX, boxY, 50, 60);
                break;
            }
            // Modes 5, 6 and 8 draw only a message over the list. Only mode 5 passes a non-zero
            // color value to showAlert.
            if (this.active_mode == 5) {
                showAlert(g, "武勋数不够！", 16711680);
                break;
            }
            if (this.active_mode == 6) {
                showAlert(g, "购买成功！", 0);
                break;
            }
            if (8 == this.active_mode) {
                showAlert(g, "您已经购买了此道具", 0);
            }
            break;
        }
        default:
            break;
        }
        // Runs for every mode, including those outside 1 to 8, so the side bars are always drawn.
        drawSideBars(g);
    }

}
