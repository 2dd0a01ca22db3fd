/*
 * Holds the state and drawing code for two full-screen menus: a challenge selection screen and a
 * detail screen with a rank, a progress bar, a merit count and a level-up summary. Other code sets
 * the public fields; the paint methods read them, pick a sub-view from menuState or musicPriority,
 * and draw through the shared GameData.primaryPanel text helper and GraphicsUtil.drawFramedBox.
 * Both paint methods change primaryPanel's font and text color and do not restore them, so
 * anything drawn afterwards inherits those settings. slotOffset computes a cumulative per-level
 * stat bonus, and showAlert draws a centered message box over whatever is already on screen.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ConditionRegistry {
   public static ConditionRegistry instance;
   public boolean busy = false;
   public Sprite[] actors;
   public Sprite[] sprites;
   public Sprite effectSprite;
   public Sprite current;
   public int selectedIndex = 0;
   public SpriteLayers spriteManager;
   public boolean dirty2 = false;
   public boolean finished = false;
   public Image frameImage3;
   public Image backdropImage2;
   public Image frameImage;
   public Image backdropImage;
   public static Image[] icons;
   public Image cursorImage2;
   public String[] weaponNames;
   public String[] armorNames;
   public int attack;
   public int defense;
   public int barValueA;
   public int playerLevel;
   public int gold;
   public int increaseColor;
   public String[] dialogLines;
   public String bonusPrefixText;
   public String bodyText;
   /**
    * Progress thresholds, indexed by playerLevel, or read from the last entry when hasNewFormat is
    * set; paintDetail divides by the chosen entry.
    */
   public int[] lineWidths;
   /**
    * Per-level armor index into armorNames, or -1 when that level unlocks no armor.
    */
   public int[] lineOffsets;
   /**
    * Per-level weapon index into weaponNames, or -1 when that level unlocks no weapon.
    */
   public int[] lineStarts;
   public byte dialogState;
   public int bestScore;
   public int blinkColor;
   public int dialogY;
   public int borderColor2;
   public int barWidth2;
   public int barHeight;
   public int dialogPadding;
   public int baseA;
   public int dialogCols;
   public int baseB;
   public int dialogCount;
   public int baseC;
   /**
    * 0 shows the tier list, 1 to 3 show a tier's entries, 4 shows the yes/no confirmation; other
    * values draw only the bottom panel.
    */
   public byte menuState;
   public byte difficulty3;
   public byte pageFlip;
   public byte menuCursor;
   public byte pageSpeed;
   public String bannerText;
   public String[] challengeLevelNames;
   public String[] bankItems;
   public String[] challengeRewardNames;
   public String[] advancedHints;
   public String[] challengeRewardTexts;
   public String footerText;
   public boolean confirmSelected;
   public byte musicPriority;
   public boolean hasNewFormat;

   // Total bonus for stat 1, 2 or 3 at the current level: per-level steps summed plus base times level.
   private int slotOffset(byte stat) {
      // A level of zero returns 0 early. A negative level skips the loop and returns base times a
      // negative level.
      if (this.playerLevel == 0) {
         return 0;
      } else {
         int step = 0;
         int base = 0;
         int total = 0;
         // A stat other than 1, 2 or 3 leaves step and base at zero, so the result is 0.
         switch(stat) {
         case 1:
            step = this.dialogPadding;
            base = this.baseA;
            break;
         case 2:
            step = this.dialogCols;
            base = this.baseB;
            break;
         case 3:
            step = this.dialogCount;
            base = this.baseC;
         }

         // Sums step*(1+2+...+(L-1)). For example, level 3 with step 2 gives 1*2+2*2 = 6.
         for(int level = 1; level < this.playerLevel; ++level) {
            total += level * step;
         }

         // Continuing the example with base 5: 6 + 5*3 = 21.
         total += base * this.playerLevel;
         return total;
      }
   }

   /**
    * Draws the challenge menu for the current menuState, then a bottom info panel whose position
    * depends on the list drawn above it, then the side bars.
    */
   private void paintChallenge(Graphics g) {
      g.setColor(ScreenEffects.colors[3]);
      // Background and frame use a fixed 240x320 area at the origin, while the lists and info
      // panel use GameCanvas.width and height.
      g.fillRect(0, 0, 240, 320);
      GraphicsUtil.drawFramedBox(g, this.frameImage, this.backdropImage2, 0, 0, 240, 320);
      GameData.primaryPanel.setFont(GameData.plainSmallFont);
      GameData.primaryPanel.textColor = 0;
      int margin = 0;
      int infoTop = 0;
      GameData.primaryPanel.getTextWidth();
      int titleWidth;
      int titleX;
      int lineHeight;
      int listWidth;
      int listHeight;
      switch(this.menuState) {
      case 0:
         // The title box is two text widths plus 20 px of padding. Shift binds looser than minus,
         // so x is (240 - width) / 2; a width of 44 gives x = 98.
         titleWidth = GameData.primaryPanel.getTextWidth() * 2 + 20;
         titleX = 240 - titleWidth >> 1;
         g.setColor(ScreenEffects.colors[2]);
         g.fillRect(titleX, 10, titleWidth, 35);
         GraphicsUtil.drawFramedBox(g, this.backdropImage, this.frameImage3, titleX, 10, titleWidth, 35);
         // The box spans y 10 to 45, and 27 minus half the text height centers the text on it.
         GameData.primaryPanel.drawString(g, "挑战", titleX + 10, 27 - (GameData.primaryPanel.textHeight >> 1), 20);
         lineHeight = GameData.primaryPanel.textHeight;
         margin = 20;
         listWidth = GameCanvas.width - 40;
         // Three rows, each one text height plus 20 px tall.
         listHeight = (lineHeight + 20) * 3;
         g.setColor(ScreenEffects.colors[2]);
         g.fillRect(20, 75, listWidth, listHeight);
         g.setColor(ScreenEffects.colors[1]);
         g.drawRect(20, 75, listWidth, listHeight);
         // The info panel starts 30 px below the list.
         infoTop = 75 + listHeight + 30;
         g.setColor(ScreenEffects.colors[1]);
         // listHeight / 3 is exactly one row, so the highlight covers row menuCursor.
         g.fillRect(20, 75 + (lineHeight + 20) * this.menuCursor, listWidth, listHeight / 3);
         GameData.primaryPanel.setFont(GameData.defaultFont);
         GameData.primaryPanel.textColor = 0;

         for(int i = 0; i < this.challengeLevelNames.length; ++i) {
            // Tiers with an index up to pageFlip get the opened label and the rest the not-opened
            // label. With pageFlip 1, the first two tiers show as opened.
            if (this.pageFlip >= i) {
               GameData.primaryPanel.drawString(g, this.challengeLevelNames[i] + "         已开启", 30, 85 + i * (20 + lineHeight), 20);
            } else {
               GameData.primaryPanel.drawString(g, this.challengeLevelNames[i] + "         未开启", 30, 85 + i * (20 + lineHeight), 20);
            }
         }
         break;
      case 1:
      case 2:
      case 3:
      case 4:
         // This title box is four text widths wide, centered the same way as in state 0.
         titleWidth = GameData.primaryPanel.getTextWidth() * 4 + 20;
         titleX = 240 - titleWidth >> 1;
         g.setColor(ScreenEffects.colors[2]);
         g.fillRect(titleX, 10, titleWidth, 35);
         GraphicsUtil.drawFramedBox(g, this.backdropImage, this.frameImage3, titleX, 10, titleWidth, 35);
         // Only states 1 to 3 assign footerText. It is a field, so state 4 keeps the title last
         // set, which is the tier the player came from.
         if (2 == this.menuState) {
            this.footerText = "中级挑战";
         } else if (1 == this.menuState) {
            this.footerText = "初级挑战";
         } else if (3 == this.menuState) {
            this.footerText = "高级挑战";
         }

         GameData.primaryPanel.drawString(g, this.footerText, titleX + 10, 27 - (GameData.primaryPanel.textHeight >> 1), 20);
         lineHeight = GameData.primaryPanel.textHeight;
         margin = 20;
         listWidth = GameCanvas.width - 40;
         // Four rows, each one text height plus 15 px tall. listHeight / 4 below is one row, and
         // pageSpeed picks the highlighted row.
         listHeight = (lineHeight + 15) * 4;
         g.setColor(ScreenEffects.colors[2]);
         g.fillRect(20, 75, listWidth, listHeight);
         g.setColor(ScreenEffects.colors[1]);
         g.drawRect(20, 75, listWidth, listHeight);
         infoTop = 75 + listHeight + 30;
         GameData.primaryPanel.setFont(GameData.defaultFont);
         GameData.primaryPanel.textColor = 0;
         if (3 == this.menuState) {
            g.setColor(ScreenEffects.colors[1]);
            g.fillRect(20, 75 + (lineHeight + 15) * this.pageSpeed, listWidth, listHeight / 4);

            for(int i = 0; i < this.advancedHints.length; ++i) {
               GameData.primaryPanel.drawString(g, this.advancedHints[i], 30, 80 + i * (15 + lineHeight), 20);
            }
         } else if (2 == this.menuState) {
            g.setColor(ScreenEffects.colors[1]);
            g.fillRect(20, 75 + (lineHeight + 15) * this.pageSpeed, listWidth, listHeight / 4);

            for(int i = 0; i < this.challengeRewardNames.length; ++i) {
               GameData.primaryPanel.drawString(g, this.challengeRewardNames[i], 30, 80 + i * (15 + lineHeight), 20);
            }
         } else if (1 == this.menuState) {
            g.setColor(ScreenEffects.colors[1]);
            g.fillRect(20, 75 + (lineHeight + 15) * this.pageSpeed, listWidth, listHeight / 4);

            for(int i = 0; i < this.bankItems.length; ++i) {
               GameData.primaryPanel.drawString(g, this.bankItems[i], 30, 80 + i * (15 + lineHeight), 20);
            }
         } else if (4 == this.menuState) {
            // The question is placed 40 px above the middle of the list box, and the options sit
            // 50 px below it.
            int promptY = 75 + (listHeight >> 1) - 40;
            GameData.primaryPanel.drawLine(g, "要挑战" + this.bannerText + "吗？", promptY);
            // "Yes" ends 30 px left of center and "no" starts 30 px right of center, each one text
            // width wide.
            int yesX = (GameCanvas.width >> 1) - GameData.primaryPanel.getTextWidth() - 30;
            int noX = (GameCanvas.width >> 1) + 30;
            int optionY = promptY + 50;
            // A true confirmSelected highlights "yes" and false highlights "no". The highlight
            // extends 2 px past the text on each side.
            if (this.confirmSelected) {
               g.setColor(ScreenEffects.colors[1]);
               g.fillRect(yesX - 2, optionY - 2, GameData.primaryPanel.getTextWidth() + 4, GameData.primaryPanel.textHeight + 4);
            } else {
               g.setColor(ScreenEffects.colors[1]);
               g.fillRect(noX - 2, optionY - 2, GameData.primaryPanel.getTextWidth() + 4, GameData.primaryPanel.textHeight + 4);
            }

            GameData.primaryPanel.drawString(g, "是", yesX, promptY + 50, 20);
            GameData.primaryPanel.drawString(g, "否", noX, promptY + 50, 20);
         }
         break;
      default:
         break;
      }

      g.setColor(ScreenEffects.colors[2]);
      // In the default state margin and infoTop stay 0, so the panel covers the full width from
      // the top. It always stops 20 px above the bottom edge.
      g.fillRect(margin >> 1, infoTop, GameCanvas.width - margin, GameCanvas.height - infoTop - 20);
      g.setColor(ScreenEffects.colors[1]);
      g.drawRect(margin >> 1, infoTop, GameCanvas.width - margin, GameCanvas.height - infoTop - 20);
      GraphicsUtil.drawFramedBox(g, this.backdropImage, this.frameImage3, margin >> 1, infoTop, GameCanvas.width - margin, GameCanvas.height - infoTop - 20);
      if (0 == this.menuState) {
         GameData.primaryPanel.drawWrapped(g, "通过不同等级的挑战会获得不同的奖励。", (margin >> 1) + 10, infoTop + 15, GameCanvas.width - margin - 20);
      } else if (3 == this.menuState || 2 == this.menuState || 1 == this.menuState) {
         GameData.primaryPanel.drawWrapped(g, "请选择挑战内容。", (margin >> 1) + 10, infoTop + 15, GameCanvas.width - margin - 20);
      } else if (4 == this.menuState) {
         // difficulty3 must be a valid index into challengeRewardTexts.
         GameData.primaryPanel.drawWrapped(g, this.challengeRewardTexts[this.difficulty3], (margin >> 1) + 10, infoTop + 15, GameCanvas.width - margin - 20);
      }

      this.drawSideBars(g);
   }

   /**
    * Draws the rank screen: the current rank, the next rank with a progress bar, the merit count,
    * a text panel and a mirrored sprite. Depending on musicPriority it then overlays a level-up
    * popup or a shortage alert.
    */
   private void paintDetail(Graphics g) {
      // left and top center a 240x320 area, but the title box, stat box and lower panel use
      // absolute coordinates.
      int left = GameCanvas.width - 240 >> 1;
      int top = GameCanvas.height - 320 >> 1;
      g.setColor(ScreenEffects.colors[3]);
      g.fillRect(left, top, 240, 320);
      GraphicsUtil.drawFramedBox(g, this.frameImage, this.backdropImage2, left, top, 240, 320);
      GameData.primaryPanel.setFont(GameData.plainSmallFont);
      GameData.primaryPanel.textColor = 0;
      // The title box height is derived from the text width; the "封赏" title is later centered
      // inside it.
      int titleHeight = GameData.primaryPanel.getTextWidth() * 2 + 10;
      g.setColor(ScreenEffects.colors[2]);
      g.fillRect(90, 10, 60, titleHeight);
      GraphicsUtil.drawFramedBox(g, this.backdropImage, this.frameImage3, 90, 10, 60, titleHeight);
      g.setColor(ScreenEffects.colors[2]);
      g.fillRect(10, 80, 140, 100);
      GraphicsUtil.drawFramedBox(g, this.backdropImage, this.frameImage3, 10, 80, 140, 100);
      int textX = left + 20;
      int textY = top + 90;
      g.setColor(ScreenEffects.colors[1]);
      // The highlight strip sits behind the second text line and uses the Graphics font height
      // from before the font is switched.
      g.fillRect(textX - 5, textY + g.getFont().getHeight(), 120, g.getFont().getHeight());
      Font oldFont = g.getFont();
      g.setFont(GameData.plainSmallFont);
      int oldColor = g.getColor();
      g.setColor(0);
      GameData.primaryPanel.drawString(g, "武勋:" + this.gold, left + 20, top + 155, 20);
      // A level of -1 skips the current-rank line. At the last index, the second-to-last entry is
      // shown instead; with five entries, level 4 shows entry 3.
      if (this.playerLevel != -1) {
         if (this.dialogLines.length - 1 == this.playerLevel) {
            GameData.primaryPanel.drawString(g, this.dialogLines[this.dialogLines.length - 2], textX, textY, 20);
         } else {
            GameData.primaryPanel.drawString(g, this.dialogLines[this.playerLevel], textX, textY, 20);
         }
      }

      g.setColor(this.blinkColor);
      // The dialogState entry is drawn in blinkColor on the highlighted line.
      GameData.primaryPanel.drawString(g, this.dialogLines[this.dialogState], textX, textY + g.getFont().getHeight(), 20);
      g.setColor(0);
      // Prints bestScore over a threshold. The threshold is the one for the current level, or the
      // last one under hasNewFormat.
      if (!this.hasNewFormat) {
         GameData.primaryPanel.drawString(g, "" + this.bestScore + "/" + this.lineWidths[this.playerLevel], textX + 50, textY, 20);
      } else {
         GameData.primaryPanel.drawString(g, "" + this.bestScore + "/" + this.lineWidths[this.lineWidths.length - 1], textX + 50, textY, 20);
      }

      // "???" is drawn below unless dialogState is already the last entry.
      if (this.dialogLines.length - 1 != this.dialogState) {
         GameData.primaryPanel.drawString(g, "???", textX, textY + g.getFont().getHeight() * 2, 20);
      }

      g.setColor(this.dialogY);
      int barX = textX + 50;
      int barY = textY + g.getFont().getHeight() + 5;
      int fillWidth;
      if (!this.hasNewFormat) {
         // The fill is proportional to the score and truncated by integer division. Score 30, bar
         // width 60 and threshold 120 give 15 px.
         fillWidth = this.bestScore * this.barWidth2 / this.lineWidths[this.playerLevel];
      } else {
         fillWidth = this.bestScore * this.barWidth2 / this.lineWidths[this.lineWidths.length - 1];
      }

      g.fillRect(barX, barY, fillWidth, this.barHeight);
      g.setColor(this.borderColor2);
      g.drawRect(barX, barY, this.barWidth2, this.barHeight);
      // Puts back the Graphics color and font saved before the stats block.
      g.setColor(oldColor);
      g.setFont(oldFont);
      int panelX = left + 10;
      this.drawPanel(g, panelX, 230, 220, 80);
      g.setColor(0);
      int panelTextX = panelX + 5;
      GameData.primaryPanel.drawString(g, this.bonusPrefixText, panelTextX, 235, 20);
      // Wrap width is the screen width minus the text's left inset on both sides.
      GameData.primaryPanel.drawWrapped(g, this.bodyText, panelTextX, 230 + g.getFont().getHeight() * 2, GameCanvas.width - panelTextX * 2);
      // Centers the title on x 120 and vertically within the title box.
      GameData.primaryPanel.drawString(g, "封赏", 120 - (GameData.primaryPanel.stringWidth("封赏") >> 1), 10 + (titleHeight >> 1) - (GameData.primaryPanel.textHeight >> 1), 20);
      // The sprite is updated before its current image index is read for drawing.
      this.effectSprite.update(0, 0);
      // Transform 2 draws the sprite frame mirrored.
      g.drawRegion(GameCanvas.images[this.effectSprite.imageIndex], 30, 0, 80, 130, 2, 150, 100, 20);
      // State 2 draws the level-up popup and returns; state 3 draws an alert. Any other value adds
      // nothing.
      switch(this.musicPriority) {
      case 2:
         GameData.primaryPanel.setFont(GameData.plainSmallFont);
         String arrow = "->";
         // Title reads previous rank, arrow, new rank. It indexes playerLevel - 1, so it needs a
         // level of at least 1.
         String title = this.dialogLines[this.playerLevel - 1] + arrow + this.dialogLines[this.playerLevel];
         int boxWidth = GameData.primaryPanel.stringWidth(title) + this.backdropImage.getWidth() * 2;
         // Room for five text lines plus the frame, and one icon height for each item this level
         // unlocks.
         int boxHeight = GameData.primaryPanel.textHeight * 5 + this.backdropImage.getHeight();
         if (this.lineStarts[this.playerLevel] != -1) {
            boxHeight += icons[0].getHeight();
         }

         if (this.lineOffsets[this.playerLevel] != -1) {
            boxHeight += icons[0].getHeight();
         }

         int boxX = GameCanvas.width - boxWidth >> 1;
         int boxY = GameCanvas.height - boxHeight >> 1;
         // The panel spans the full screen width; boxWidth only affects the x of the item lines.
         this.drawPanel(g, 0, boxY, GameCanvas.width, boxHeight);
         g.setColor(0);
         int titleX = GameCanvas.width - GameData.plainSmallFont.stringWidth(title) >> 1;
         // Each stat line is centered on its full "name:old->new" text, where old is the current
         // value minus levelGain for that stat.
         int lifeX = GameCanvas.width - GameData.plainSmallFont.stringWidth("生命:" + (this.barValueA - this.levelGain((byte)1)) + arrow + this.barValueA) >> 1;
         int attackX = GameCanvas.width - GameData.plainSmallFont.stringWidth("攻击:" + (this.attack - this.levelGain((byte)2)) + arrow + this.attack) >> 1;
         int defenseX = GameCanvas.width - GameData.plainSmallFont.stringWidth("防御:" + (this.defense - this.levelGain((byte)3)) + arrow + this.defense) >> 1;
         GameData.primaryPanel.drawString(g, title, titleX, boxY + 5, 20);
         GameData.primaryPanel.drawString(g, "生命:" + (this.barValueA - this.levelGain((byte)1)) + arrow, lifeX, boxY + 5 + g.getFont().getHeight(), 20);
         GameData.primaryPanel.drawString(g, "攻击:" + (this.attack - this.levelGain((byte)2)) + arrow, attackX, boxY + 5 + g.getFont().getHeight() * 2, 20);
         GameData.primaryPanel.drawString(g, "防御:" + (this.defense - this.levelGain((byte)3)) + arrow, defenseX, boxY + 5 + g.getFont().getHeight() * 3, 20);
         GameData.primaryPanel.textColor = this.increaseColor;
         // The new value is drawn in increaseColor right after the measured black prefix, so the
         // two pieces line up as one centered string.
         int lifeValueX = GameData.plainSmallFont.stringWidth("生命:" + (this.barValueA - this.levelGain((byte)1)) + arrow) + lifeX;
         int attackValueX = GameData.plainSmallFont.stringWidth("攻击:" + (this.attack - this.levelGain((byte)2)) + arrow) + attackX;
         int defenseValueX = GameData.plainSmallFont.stringWidth("防御:" + (this.defense - this.levelGain((byte)3)) + arrow) + defenseX;
         GameData.primaryPanel.drawString(g, "" + this.barValueA, lifeValueX, boxY + 5 + g.getFont().getHeight(), 20);
         GameData.primaryPanel.drawString(g, "" + this.attack, attackValueX, boxY + 5 + g.getFont().getHeight() * 2, 20);
         GameData.primaryPanel.drawString(g, "" + this.defense, defenseValueX, boxY + 5 + g.getFont().getHeight() * 3, 20);
         GameData.primaryPanel.textColor = 0;
         int itemX = boxX + 15;
         GameData.primaryPanel.drawString(g, "开启的装备：", itemX, boxY + 5 + g.getFont().getHeight() * 4, 20);
         boolean weaponShown = false;
         // Weapon icons are read from icons starting at index 20, armor icons from index 14.
         if (this.lineStarts[this.playerLevel] != -1) {
            g.drawImage(icons[this.lineStarts[this.playerLevel] + 20], itemX, boxY + 5 + g.getFont().getHeight() * 5, 20);
            GameData.primaryPanel.drawString(g, this.weaponNames[this.lineStarts[this.playerLevel]], itemX + 30, boxY + 5 + g.getFont().getHeight() * 5, 20);
            weaponShown = true;
         }

         if (this.lineOffsets[this.playerLevel] != -1) {
            int armorY = boxY + 5 + g.getFont().getHeight() * 6 + 5;
            // Without a weapon line, the armor line moves up into the weapon row.
            if (!weaponShown) {
               armorY = boxY + 5 + g.getFont().getHeight() * 5;
            }

            g.drawImage(icons[this.lineOffsets[this.playerLevel] + 14], itemX, armorY, 20);
            GameData.primaryPanel.drawString(g, this.armorNames[this.lineOffsets[this.playerLevel]], itemX + 30, armorY, 20);
         }
         return;
      case 3:
         // 16711680 is 0xFF0000, pure red.
         this.showAlert(g, "武勋数不够！", 16711680);
         break;
      default:
         break;
      }

   }

   /**
    * Sizes the box to the text plus two frame widths and 10 px, and to one text line plus one
    * frame height. It then centers the box on the screen.
    */
   private void showAlert(Graphics g, String text, int color) {
      GameData.primaryPanel.setFont(GameData.plainSmallFont);
      GameData.primaryPanel.textColor = 0;
      int boxWidth = GameData.primaryPanel.stringWidth(text) + this.frameImage.getWidth() * 2 + 10;
      int boxHeight = GameData.primaryPanel.textHeight + this.frameImage.getHeight();
      int boxX = (GameCanvas.width >> 1) - (boxWidth >> 1);
      int boxY = (GameCanvas.height >> 1) - (boxHeight >> 1);
      g.setColor(ScreenEffects.colors[3]);
      g.fillRect(boxX, boxY, boxWidth, boxHeight);
      GraphicsUtil.drawFramedBox(g, this.frameImage, this.frameImage3, boxX, boxY, boxWidth, boxHeight);
      // The text color is set to color and left that way after the call.
      GameData.primaryPanel.textColor = color;
      GameData.primaryPanel.drawString(g, text, boxX + this.frameImage.getWidth(), boxY + (this.frameImage.getHeight() >> 1), 20);
   }
}
