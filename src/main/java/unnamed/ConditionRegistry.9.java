/*
 * Paints the shop and equipment dialogs, choosing what to draw from dialogMode. Mode 1 is a small
 * box with two options. Modes 2 to 11 all draw the same list panel for weapons or armour, with
 * item icons, names, price or status marks, a scrollbar, a gold strip and a description box. Modes
 * 4 to 11 then add their own overlay on top: a stat comparison with a purchase prompt, an equip
 * prompt, or a one-line message. The list reads shared selection, scroll, ownership and stat
 * fields that other code must keep in step with each other, and slotOffset turns the player's
 * level into a value that grows in a straight line with it.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ConditionRegistry {

	public Sprite current;
	public Sprite target;
	public SpriteLayers spriteManager;
	public boolean dirty = false;

	//menu layer images
	public Image frameImage3;
	public Image backdropImage2;
	public Image frameImage;
	public Image slotBorder;
	public Image digitFont;
	/**
	 * Shared icon sheet indexed by fixed offsets: 27 is the slot background, weapon icons start at
	 * 20 and armour icons start at 14, each counted by absolute item index.
	 */
	public static Image[] icons;
	public Image overlayImage;
	public Image rowBarn;

	public byte[] optionTwoText;
	public byte[] accessoryTypeIds;
	/**
	 * One byte row per weapon name, drawn with drawByteSprites; the list treats length minus one
	 * as the number of items.
	 */
	public byte[][] aiInfo;
	public byte[][] armorInfo;
	public String[] weaponCat;
	public String[] wiee_picImgName;

	public int attack;
	public int defense;
	public int maxHp;
	public int playerLevel;
	public int gold;

	public ItemData[] weaponItems;
	public ItemData[] armorItems;
	/**
	 * Owned count per weapon, indexed by absolute item index; a value above zero shows the owned
	 * mark instead of a price.
	 */
	public byte[] weaponCounts;
	/**
	 * Owned count per armour piece, the armour counterpart of weaponCounts.
	 */
	public byte[] wiee_comWeaponInt;

	/**
	 * Absolute indexes into the item, name, skill and type arrays, used as the "before" column of
	 * the comparison.
	 */
	public byte equippedWeapon;
	public byte equippedArmor;
	/**
	 * 0 highlights the first option of a prompt, 1 the second; any other value highlights neither.
	 */
	public byte buttonFocus;
	/**
	 * Absolute list indexes; the highlighted screen row is this value minus the matching scroll
	 * offset.
	 */
	public byte selectedWeapon;
	public byte selectedArmor;
	/**
	 * Index of the first item shown in each list.
	 */
	public int weaponScroll;
	public int armorScroll;

	public Image goldIcon;

	public String degree;
	public String equip_text;
	public String maxHpLabel;
	public String attackLabel;
	public String defenseLabel;
	public String labelSkillName;
	public String infoText;
	public String labelItemName;

	public int decreaseColor;
	public int increaseColor;

	public String[] weaponRea;
	public String[] weaponNotes;
	public String[] ArmorType;

	public Image scrollThumb;
	/**
	 * Number of visible list rows; frames are drawn for all of them even when there are fewer
	 * items.
	 */
	public int wiee_mntInt;
	/**
	 * Used as the text y offset inside a row, as the scrollbar width and as the gap between rows
	 * in the bar height.
	 */
	public int dialogCount;
	/**
	 * In mode 1, the index (0 or 1) of the highlighted option.
	 */
	public int cursorDelay;

	public byte[] weaponLevelReq;
	/**
	 * Read as the armour level requirement, parallel to weaponLevelReq for weapons.
	 */
	public byte[] wiee_wpimgPathInt;

	public StringBuffer currentTitle;
	public StringBuffer requiredTitle;

	public int dialogPadding;
	public int baseA;
	public int dialogCols;
	public int baseB;
	public int dialogStep;
	public int baseC;
	public int auxValue;

	public int dialogMode;
	/**
	 * Category that sub-dialogs fall back to: 2 for weapons, 3 for armour.
	 */
	public int effectIndex2;

	/**
	 * Draws the dialog for the current dialogMode and always finishes with drawSideBars, including
	 * for modes that draw nothing else.
	 */
	private void paintDialog(Graphics g) {
		GameData.primaryPanel.setFont(GameData.boldSmallFont);
		switch (this.dialogMode) {
			case 1: {
				int spareX = 0;
				int spareY = 0;
				// Shift binds looser than minus, so this is (width - 100) / 2; on a 240-pixel
				// screen boxX is 70.
				int boxX = GameCanvas.width - 100 >> 1;
				int boxY = GameCanvas.height - 80 >> 1;
				int spareIndex = 0;
				g.setColor(ScreenEffects.colors[3]);
				g.fillRect(boxX, boxY, 100, 80);
				GraphicsUtil.drawFramedBox(g, this.frameImage, this.backdropImage2, boxX, boxY, 100, 80);
				// Options start 10 pixels into the box and sit 30 pixels apart, each 24 tall, so
				// both fit in the 80-pixel box.
				boxY += 10;
				for (int option = 0; option < 2; option++) {
					if (this.cursorDelay == option) {
						g.setColor(ScreenEffects.colors[1]);
						g.fillRect(boxX + 10, boxY + 30 * option, 80, 24);
						g.setColor(ScreenEffects.colors[0]);
						g.drawRect(boxX + 10, boxY + 30 * option, 80, 24);
					} else {
						g.setColor(ScreenEffects.colors[2]);
						g.fillRect(boxX + 10, boxY + 30 * option, 80, 24);
						g.setColor(ScreenEffects.colors[1]);
						g.drawRect(boxX + 10, boxY + 30 * option, 80, 24);
					}
				}
				// The extra 5 pixels bring the text down inside each 24-pixel option.
				boxY += 5;
				drawCenteredByteSprites(g, this.optionTwoText, GameCanvas.width >> 1, boxY);
				drawCenteredByteSprites(g, this.accessoryTypeIds, GameCanvas.width >> 1, boxY + 30);
				break;
			}
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11: {
				// The panel is inset equally from both sides, so its width is the screen width
				// minus twice panelX.
				int panelX = GameData.defaultCapacity + 10;
				int panelY = GameData.initialCapacity + GameData.defaultSpeed + 5;
				int panelWidth = GameCanvas.width - (panelX << 1);
				int panelHeight = (GameCanvas.height >> 1) - 10;
				g.setColor(ScreenEffects.colors[3]);
				g.fillRect(panelX, panelY, panelWidth, panelHeight);
				GraphicsUtil.drawFramedBox(g, this.frameImage, this.backdropImage2, panelX, panelY, panelWidth, panelHeight);
				int contentX = panelX + 10;
				int contentY = panelY + 10;
				int nameX = contentX + 30 + 7;
				int countX = nameX + 65 + 7;
				byte[][] names = null;
				int scroll = 0;
				int selected = 0;

				// sub-dialogs show the list of the shop category they were opened from
				int category = this.dialogMode;
				// Modes 2 and 3 use their own number as the category, and every other mode here
				// falls back to effectIndex2; if that is neither 2 nor 3, names stays null and the
				// item rows get no text.
				if (4 == this.dialogMode || 5 == this.dialogMode || 6 == this.dialogMode || 7 == this.dialogMode
						|| 9 == this.dialogMode || 10 == this.dialogMode || 11 == this.dialogMode || 8 == this.dialogMode) {
					category = this.effectIndex2;
				}

				// A 50 by 30 title tab centred above the panel; the frame is always drawn, the
				// text only for categories 2 and 3.
				int titleX = (GameCanvas.width >> 1) - 25;
				int titleY = panelY - 30;
				g.setColor(ScreenEffects.colors[3]);
				g.fillRect(titleX, titleY, 50, 30);
				GraphicsUtil.drawFramedBox(g, this.frameImage, this.backdropImage2, titleX, titleY, 50, 30);
				Font font = GameData.plainSmallFont;
				g.setFont(font);
				g.setColor(0);
				if (this.effectIndex2 == 2) {
					g.drawString("武器", (GameCanvas.width >> 1) - (font.stringWidth("武器") >> 1),
							titleY + 15 - (font.getHeight() >> 1), 20);
				} else if (this.effectIndex2 == 3) {
					g.drawString("防具", (GameCanvas.width >> 1) - (font.stringWidth("防具") >> 1),
							titleY + 15 - (font.getHeight() >> 1), 20);
				}
				// selected is relative to the scroll: selectedWeapon 5 with weaponScroll 3
				// highlights row 2.
				switch (category) {
					case 2:
						selected = this.selectedWeapon - this.weaponScroll;
						names = this.aiInfo;
						scroll = this.weaponScroll;
						break;
					case 3:
						selected = this.selectedArmor - this.armorScroll;
						names = this.armorInfo;
						scroll = this.armorScroll;
						break;
					default:
						break;
				}
				for (int row = 0; row < this.wiee_mntInt; row++) {
					// Rows are 33 pixels apart (30-pixel slot plus 3 gap); with scroll 3, row 1 of
					// the weapon list shows icons[24].
					g.drawImage(icons[27], contentX + 2, contentY + 33 * row + 2, 20);
					GraphicsUtil.drawFramedBox(g, this.slotBorder, this.frameImage3, contentX, contentY + 33 * row, 30, 30);
					if (category == 2) {
						g.drawImage(icons[scroll + row + 20], contentX + 3, contentY + 3 + 33 * row, 20);
					} else if (category == 3) {
						g.drawImage(icons[scroll + row + 14], contentX + 3, contentY + 3 + 33 * row, 20);
					}
					// The selected row is filled and outlined in the same colour, other rows get a
					// contrasting outline.
					if (row == selected) {
						g.setColor(ScreenEffects.colors[1]);
						g.fillRect(nameX, contentY + 33 * row, 65, 30);
						g.drawRect(nameX, contentY + 33 * row, 65, 30);
						g.fillRect(countX, contentY + 33 * row, 40, 30);
						g.drawRect(countX, contentY + 33 * row, 40, 30);
					} else {
						g.setColor(ScreenEffects.colors[2]);
						g.fillRect(nameX, contentY + 33 * row, 65, 30);
						g.setColor(ScreenEffects.colors[1]);
						g.drawRect(nameX, contentY + 33 * row, 65, 30);
						g.setColor(ScreenEffects.colors[2]);
						g.fillRect(countX, contentY + 33 * row, 40, 30);
						g.setColor(ScreenEffects.colors[1]);
						g.drawRect(countX, contentY + 33 * row, 40, 30);
					}
				}
				// With no category list, everything after this is skipped, but drawSideBars still
				// runs after the switch.
				if (names == null) {
					break;
				}
				// The last name row is not listed, and the count is capped at the visible rows: 9
				// names with 4 rows give 4, 3 names give 2.
				int rowCount = names.length - 1 > this.wiee_mntInt ? this.wiee_mntInt : names.length - 1;
				int textX = nameX + 4;
				int textY = contentY + this.dialogCount;
				int priceX = countX - 1;
				int markY = textY;
				g.setColor(0);
				g.setFont(GameData.plainSmallFont);
				for (int row = 0; row < rowCount; row++) {
					// owned items get the first half of the mark image, locked ones the second half, others their price
					if (category == 2) {
						if (this.playerLevel >= this.weaponLevelReq[row + scroll]) {
							if (this.weaponCounts[row + scroll] > 0) {
								GraphicsUtil.drawRegion(g, this.rowBarn, 0, 0, this.rowBarn.getWidth() >> 1,
										this.rowBarn.getHeight(), countX + 3, markY + row * 33 - 3);
							} else {
								// An unowned but unlocked item shows its price, taken from
								// stats[1].
								ScreenEffects.drawDigitsRight(g, this.digitFont, this.weaponItems[row + scroll].stats[1],
										priceX, markY + row * 33);
							}
						} else {
							GraphicsUtil.drawRegion(g, this.rowBarn, this.rowBarn.getWidth() >> 1, 0,
									this.rowBarn.getWidth() >> 1, this.rowBarn.getHeight(), countX + 3,
									markY + row * 33 - 3);
						}
					} else if (category == 3) {
						// Same order of checks as for weapons: level requirement first, then
						// ownership, then price.
						if (this.playerLevel >= this.wiee_wpimgPathInt[row + scroll]) {
							if (this.wiee_comWeaponInt[row + scroll] > 0) {
								GraphicsUtil.drawRegion(g, this.rowBarn, 0, 0, this.rowBarn.getWidth() >> 1,
										this.rowBarn.getHeight(), countX + 3, markY + row * 33 - 3);
							} else {
								ScreenEffects.drawDigitsRight(g, this.digitFont, this.armorItems[row + scroll].stats[1],
										priceX, markY + row * 33);
							}
						} else {
							GraphicsUtil.drawRegion(g, this.rowBarn, this.rowBarn.getWidth() >> 1, 0,
									this.rowBarn.getWidth() >> 1, this.rowBarn.getHeight(), countX + 3,
									markY + row * 33 - 3);
						}
					}
					// Names are drawn for every listed row whatever its status.
					drawByteSprites(g, names[row + scroll], textX, textY + row * 33);
				}
				if (names != null) {
					int barX = countX + 40 + this.dialogCount;
					int barY = contentY;
					int barWidth = this.dialogCount;
					// Rows plus gaps minus 20: 4 rows with dialogCount 3 gives 120 + 9 - 20 = 109.
					int barHeight = this.wiee_mntInt * 30 + (this.wiee_mntInt - 1) * this.dialogCount - 20;
					g.setColor(ScreenEffects.colors[2]);
					g.fillRect(barX, barY, barWidth, barHeight);
					int thumbX = barX + barWidth / 2 - this.scrollThumb.getWidth() / 2;
					int thumbStep = 0;
					// The step puts the last item at the bottom of the track, and the guard avoids
					// dividing by zero when there is one item or none; a 109-pixel bar, a 9-pixel
					// thumb and 6 items give a step of 20.
					if (names.length - 1 > 1) {
						thumbStep = (barHeight - this.scrollThumb.getHeight()) / (names.length - 1 - 1);
					}
					// The thumb follows the absolute index, so item 5 sits 100 pixels down in the
					// example above.
					GraphicsUtil.drawImageTransformed(g, this.scrollThumb, thumbX, barY + (selected + scroll) * thumbStep, 0);
				}
				int stripX = panelX;
				// The 35-pixel gold strip sits one pixel below the panel.
				int stripY = panelY + panelHeight + 1;
				int stripWidth = panelWidth;
				g.setColor(ScreenEffects.colors[3]);
				g.fillRect(stripX, stripY, stripWidth, 35);
				GraphicsUtil.drawFramedBox(g, this.frameImage, this.backdropImage2, stripX, stripY, stripWidth, 35);
				g.setColor(0);
				GraphicsUtil.drawImageTransformed(g, this.goldIcon, stripX + 10, stripY + 9, 0);
				ScreenEffects.drawDigitsRight(g, this.digitFont, this.gold, stripX + 10 + this.goldIcon.getWidth(), stripY + 11);
				// Shows the owned count of the selected item for the active category.
				if (category == 2) {
					GameData.primaryPanel.drawString(g,
							new StringBuffer().append("持有数: ").append(this.weaponCounts[selected + scroll]).toString(),
							(GameCanvas.width >> 1) + 5, stripY + 8, 20);
				} else if (category == 3) {
					GameData.primaryPanel.drawString(g,
							new StringBuffer().append("持有数: ").append(this.wiee_comWeaponInt[selected + scroll]).toString(),
							(GameCanvas.width >> 1) + 5, stripY + 8, 20);
				}
				int descX = panelX;
				int descY = panelY + panelHeight + 2 + 35;
				int descWidth = panelWidth;
				// The description box fills the space from below the gold strip to 12 pixels above
				// the screen bottom.
				int descHeight = GameCanvas.height - descY - 12;
				g.setColor(ScreenEffects.colors[3]);
				g.fillRect(descX, descY, descWidth, descHeight);
				GraphicsUtil.drawFramedBox(g, this.frameImage, this.backdropImage2, descX, descY, descWidth, descHeight);
				GameData.primaryPanel.setFont(GameData.plainSmallFont);
				GameData.secondaryPanel.setFont(GameData.plainSmallFont);
				GameData.primaryPanel.color = 0;
				GameData.secondaryPanel.color = 0;
				g.setColor(0);
				// Weapons show stats[3] as attack; armour shows stats[4] as defence and stats[3]
				// as max HP. The description arrays are indexed by absolute item index, so they
				// need an entry for every item.
				if (category == 2) {
					GameData.primaryPanel.drawString(g,
							new StringBuffer().append("攻击力+").append(this.weaponItems[selected + scroll].stats[3])
							.toString(), descX + 15, descY + 10, 20);
					GameData.primaryPanel.drawWrapped(g, GameTexts.weaponDescriptions[selected + scroll], descX + 15,
							descY + descHeight - 25, GameCanvas.width - (descX + 15) * 2);
				} else if (category == 3) {
					GameData.secondaryPanel.drawWrapped(g,
							new StringBuffer().append("防御力+").append(this.armorItems[selected + scroll].stats[4])
							.append("，生命上限+").append(this.armorItems[selected + scroll].stats[3]).toString(),
							descX + 15, descY + 10, GameCanvas.width - (descX + 15) * 2);
					GameData.primaryPanel.drawWrapped(g, GameTexts.armorDescriptions[selected + scroll], descX + 15,
							descY + descHeight - 25, GameCanvas.width - (descX + 15) * 2);
				}
				// Mode 4 is the plain list, with no overlay.
				if (this.dialogMode == 4) {
					break;
				}
				if (this.dialogMode == 7) {
					// comparison of the equipped item with the selected one, then the purchase prompt
					int spareA = 0;
					GameData.primaryPanel.setFont(GameData.plainSmallFont);
					GameData.primaryPanel.color = 0;
					int spareB = 0;
					int boxWidth = GameCanvas.width;
					int spareC = 0;
					int boxHeight;
					// Weapons need one more line than armour for the extra skill and info rows.
					if (this.effectIndex2 == 2) {
						boxHeight = GameData.primaryPanel.lineHeight * 7 + 30;
					} else {
						boxHeight = GameData.primaryPanel.lineHeight * 6 + 30;
					}
					// boxWidth equals the screen width, so boxX is 0 and the prompt starts just
					// below the box at promptTop.
					int boxX = GameCanvas.width - boxWidth >> 1;
					int spareD = 0;
					int promptTop = 30 + boxHeight;
					int labelX = boxX + 5;
					// The current item goes at one third of the width and the selected item at two
					// thirds, with labels at the left edge.
					int oldX = GameCanvas.width / 3;
					int newX = GameCanvas.width / 3 * 2;
					g.setColor(ScreenEffects.colors[3]);
					g.fillRect(boxX, 30, boxWidth, boxHeight);
					GraphicsUtil.drawFramedBox(g, this.frameImage, this.backdropImage2, boxX, 30, boxWidth, boxHeight);
					GameData.primaryPanel.drawString(g, this.degree, oldX, 40, 20);
					StringBuffer oldName = new StringBuffer();
					if (this.effectIndex2 == 2) {
						oldName.append(this.weaponCat[this.equippedWeapon]);
					} else if (this.effectIndex2 == 3) {
						oldName.append(this.wiee_picImgName[this.equippedArmor]);
					}
					int lineStep = GameData.primaryPanel.lineHeight + 1;
					GameData.primaryPanel.drawString(g, oldName.toString(), oldX, 60, 20);
					int hpY = 60 + lineStep;
					GameData.primaryPanel.drawString(g, this.maxHpLabel, labelX, hpY, 20);
					GameData.primaryPanel.drawString(g, new StringBuffer().append("").append(this.maxHp).toString(), oldX, hpY, 20);
					int attackY = hpY + lineStep;
					GameData.primaryPanel.drawString(g, this.attackLabel, labelX, attackY, 20);
					GameData.primaryPanel.drawString(g, new StringBuffer().append("").append(this.attack).toString(), oldX, attackY, 20);
					int defenseY = attackY + lineStep;
					GameData.primaryPanel.drawString(g, this.defenseLabel, labelX, defenseY, 20);
					GameData.primaryPanel.drawString(g, new StringBuffer().append("").append(this.defense).toString(), oldX, defenseY, 20);
					if (this.effectIndex2 == 2) {
						int skillY = defenseY + lineStep;
						GameData.primaryPanel.drawString(g, this.labelSkillName, labelX, skillY, 20);
						GameData.primaryPanel.drawString(g,
								new StringBuffer().append("").append(this.weaponRea[this.equippedWeapon]).toString(), oldX,
								skillY, 20);
						int infoY = skillY + lineStep;
						GameData.primaryPanel.drawString(g, this.infoText, labelX, infoY, 20);
						GameData.primaryPanel.drawString(g,
								new StringBuffer().append("").append(this.weaponNotes[this.equippedWeapon]).toString(), oldX,
								infoY, 20);
					} else {
						int itemY = defenseY + lineStep;
						GameData.primaryPanel.drawString(g, this.labelItemName, labelX, itemY, 20);
						// Armour shows its type under the item-name label at labelX rather than in
						// the value column.
						GameData.primaryPanel.drawString(g, this.ArmorType[this.equippedArmor], labelX, itemY + lineStep, 20);
					}
					GameData.primaryPanel.drawString(g, this.equip_text, newX, 40, 20);
					int newHpY = 60 + lineStep;
					StringBuffer newName = new StringBuffer();
					if (this.effectIndex2 == 2) {
						newName.append(this.weaponCat[this.selectedWeapon]);
					} else if (this.effectIndex2 == 3) {
						newName.append(this.wiee_picImgName[this.selectedArmor]);
					}
					GameData.primaryPanel.drawString(g, newName.toString(), newX, 60, 20);
					int spareE = 0;
					int spareF = 0;
					int spareG = 0;
					int newMaxHp;
					int newDefense;
					int newAttack;
					// The new totals swap the equipped bonus for the selected one: attack 50,
					// equipped bonus 10 and selected bonus 18 give 58, drawn in increaseColor.
					if (this.effectIndex2 == 2) {
						newMaxHp = this.maxHp;
						newDefense = this.defense;
						newAttack = this.attack - this.weaponItems[this.equippedWeapon].stats[3]
								+ this.weaponItems[this.selectedWeapon].stats[3];
					} else {
						newMaxHp = this.maxHp - this.armorItems[this.equippedArmor].stats[3]
								+ this.armorItems[this.selectedArmor].stats[3];
						newAttack = this.attack;
						newDefense = this.defense - this.armorItems[this.equippedArmor].stats[4]
								+ this.armorItems[this.selectedArmor].stats[4];
					}
					int newAttackY = newHpY + lineStep;
					int newDefenseY = newAttackY + lineStep;
					// The colour is saved and restored after each number, so only changed values
					// are tinted and unchanged ones keep the normal colour.
					int color = g.getColor();
					if (newMaxHp > this.maxHp) {
						g.setColor(this.increaseColor);
					} else if (newMaxHp < this.maxHp) {
						g.setColor(this.decreaseColor);
					}
					g.drawString(new StringBuffer().append("").append(newMaxHp).toString(), newX, newHpY, 20);
					g.setColor(color);
					if (newAttack > this.attack) {
						g.setColor(this.increaseColor);
					} else if (newAttack < this.attack) {
						g.setColor(this.decreaseColor);
					}
					g.drawString(new StringBuffer().append("").append(newAttack).toString(), newX, newAttackY, 20);
					g.setColor(color);
					if (newDefense > this.defense) {
						g.setColor(this.increaseColor);
					} else if (newDefense < this.defense) {
						g.setColor(this.decreaseColor);
					}
					g.drawString(new StringBuffer().append("").append(newDefense).toString(), newX, newDefenseY, 20);
					g.setColor(color);
					if (this.effectIndex2 == 2) {
						int newSkillY = newDefenseY + lineStep;
						GameData.primaryPanel.drawString(g, this.weaponRea[this.selectedWeapon], newX, newSkillY, 20);
						GameData.primaryPanel.drawString(g, this.weaponNotes[this.selectedWeapon], newX, newSkillY + lineStep, 20);
					} else {
						GameData.primaryPanel.drawString(g, this.ArmorType[this.selectedArmor], newX, newDefenseY + lineStep, 20);
					}
					// GraphicsUtil.font is set here because the prompt size below is measured
					// through it.
					GraphicsUtil.font = GameData.plainSmallFont;
					int buyWidth = GraphicsUtil.stringWidth("购买");
					// The prompt is as wide as eight characters of this font plus 10, and three
					// lines plus 20 tall.
					int promptWidth = GraphicsUtil.font.charWidth('购') * 8 + 10;
					int promptHeight = GraphicsUtil.font.getHeight() * 3 + 20;
					int promptX = (GameCanvas.width >> 1) - (promptWidth >> 1);
					int promptY = promptTop;
					g.setColor(ScreenEffects.colors[3]);
					g.fillRect(promptX, promptY, promptWidth, promptHeight);
					int optionX = promptX + (promptWidth >> 1) - (buyWidth >> 1);
					int buyY = promptY + (promptHeight >> 1) - 10;
					int cancelY = buyY + GameData.plainSmallFont.getHeight();
					g.setColor(ScreenEffects.colors[2]);
					// buttonFocus 0 highlights the buy option, 1 the cancel option one font height
					// lower.
					if (this.buttonFocus == 0) {
						g.fillRect(optionX - 3, buyY, buyWidth + 6, GameData.plainSmallFont.getHeight());
						g.setColor(ScreenEffects.colors[1]);
						g.drawRect(optionX - 3, buyY, buyWidth + 6, GameData.plainSmallFont.getHeight());
					} else if (this.buttonFocus == 1) {
						g.fillRect(optionX - 3, cancelY, buyWidth + 6, GameData.plainSmallFont.getHeight());
						g.setColor(ScreenEffects.colors[1]);
						g.drawRect(optionX - 3, cancelY, buyWidth + 6, GameData.plainSmallFont.getHeight());
					}
					GraphicsUtil.drawOutlinedString(g, "是否购买此道具?",
							promptX + (promptWidth >> 1) - (GraphicsUtil.font.stringWidth("是否购买此道具?") >> 1),
							promptY + 5, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
					GraphicsUtil.drawOutlinedString(g, "购买", optionX, buyY, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
					GraphicsUtil.drawOutlinedString(g, "取消", optionX, cancelY, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
					// The frame is drawn last, on top of the filled prompt and its text.
					GraphicsUtil.drawFramedBox(g, this.frameImage, this.frameImage3, promptX, promptY, promptWidth, promptHeight);
					break;
				}
				if (this.dialogMode == 5) {
					// Red message (0xFF0000) shown when a purchase is refused.
					drawMessageBox(g, "武勋数不够！", 16711680);
					break;
				}
				// The text carries the current and required title, with ^ marks around names that
				// are passed on to drawRichText unchanged.
				if (this.dialogMode == 8) {
					int boxWidth = GameCanvas.width;
					StringBuffer buffer = new StringBuffer();
					buffer.append("当前装备:");
					buffer.append(new StringBuffer().append(this.currentTitle.toString()).append(",").toString());
					buffer.append("需");
					buffer.append(new StringBuffer().append("^").append(this.requiredTitle.toString()).append("^").toString());
					buffer.append("称号才可开启购买,");
					buffer.append("可于^孙权^处升级称号。");
					// The height is the measured text at full screen width plus one frame-image
					// height above and one below; the box is then centred vertically.
					int boxHeight = measureTextHeight(buffer, boxWidth, g.getFont()) + this.frameImage.getHeight() * 2;
					int spareX = 0;
					int boxY = (GameCanvas.height >> 1) - (boxHeight >> 1);
					int color = g.getColor();
					g.setColor(ScreenEffects.colors[3]);
					drawPanel(g, 0, boxY, boxWidth, boxHeight);
					drawRichText(g, buffer, boxY + this.frameImage.getHeight(), boxWidth - this.frameImage.getWidth() * 2);
					// Both the panel colour and the Graphics colour are restored to what they were
					// before this mode drew.
					GameData.primaryPanel.color = color;
					g.setColor(color);
					break;
				}
				if (this.dialogMode == 9) {
					drawMessageBox(g, "您已经购买了此道具", 0);
					break;
				}
				if (this.dialogMode == 10) {
					int equipWidth = GraphicsUtil.stringWidth("装备");
					// The equip prompt is as wide as its question plus 10 and 75 pixels tall,
					// placed 57 pixels above the screen middle.
					int boxWidth = GraphicsUtil.font.stringWidth("是否装备此道具?") + 10;
					int spareX = 0;
					int boxX = (GameCanvas.width >> 1) - (boxWidth >> 1);
					int boxY = (GameCanvas.height >> 1) - 37 - 20;
					g.setColor(ScreenEffects.colors[3]);
					g.fillRect(boxX, boxY, boxWidth, 75);
					int optionX = boxX + (boxWidth >> 1) - (equipWidth >> 1);
					int equipY = boxY + 37 - 10;
					// The two options are one GraphicsUtil.fontHeight apart, and the highlight
					// uses the same height.
					int cancelY = equipY + GraphicsUtil.fontHeight;
					g.setColor(ScreenEffects.colors[2]);
					if (this.buttonFocus == 0) {
						g.fillRect(optionX - 3, equipY, equipWidth + 6, GraphicsUtil.fontHeight);
						g.setColor(ScreenEffects.colors[1]);
						g.drawRect(optionX - 3, equipY, equipWidth + 6, GraphicsUtil.fontHeight);
					} else if (this.buttonFocus == 1) {
						g.fillRect(optionX - 3, cancelY, equipWidth + 6, GraphicsUtil.fontHeight);
						g.setColor(ScreenEffects.colors[1]);
						g.drawRect(optionX - 3, cancelY, equipWidth + 6, GraphicsUtil.fontHeight);
					}
					GraphicsUtil.drawOutlinedString(g, "是否装备此道具?",
							boxX + (boxWidth >> 1) - (GraphicsUtil.font.stringWidth("是否装备此道具?") >> 1),
							boxY + 5, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
					GraphicsUtil.drawOutlinedString(g, "装备", optionX, equipY, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
					GraphicsUtil.drawOutlinedString(g, "取消", optionX, cancelY, ScreenEffects.colors[0], ScreenEffects.colors[0], 0);
					GraphicsUtil.drawFramedBox(g, this.frameImage, this.frameImage3, boxX, boxY, boxWidth, 75);
					break;
				}
				// Modes 11 and 6 are simple confirmation messages drawn over the list.
				if (this.dialogMode == 11) {
					drawMessageBox(g, "装备成功", 0);
					break;
				}
				if (this.dialogMode == 6) {
					drawMessageBox(g, "购买成功！", 0);
				}
				break;
			}
			default:
				break;
		}
		drawSideBars(g);
	}

	// value that grows linearly with the player's level; 0 at level 0
	private int slotOffset(byte kind) {
		// Each kind picks its own step and base; an unknown kind leaves both at 0, so the result
		// is 0. Level 5 with step 3 and base 10 gives 4 * 3 + 10 = 22, and level 1 gives the base
		// alone.
		int step = 0;
		int base = 0;
		switch (kind) {
			case 1:
				step = this.dialogPadding;
				base = this.baseA;
				break;
			case 2:
				step = this.dialogCols;
				base = this.baseB;
				break;
			case 3:
				step = this.dialogStep;
				base = this.baseC;
				break;
			default:
				break;
		}
		// Level 0 returns 0 instead of base minus step.
		if (this.playerLevel == 0) {
			return 0;
		}
		return (this.playerLevel - 1) * step + base;
	}
}
