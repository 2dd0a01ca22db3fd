/*
 * Draws a tabbed menu screen and a dialog popup, and steps the sprites of one world layer.
 * drawMenuScreen clears the display and has drawMenuFrame lay out the content window and four
 * tabs. It then draws one page chosen by conditionFlags and finishes with a full-screen framed
 * border and the side bars. The stats and info pages read their numbers, indexes and texts
 * straight from the public fields, so callers set those before a frame is drawn. drawPopup layers
 * a bottom bar, the dialog, a cursor and a name label. Menu animation counters live in fields and
 * are timed with System.currentTimeMillis, so they only advance while the menu keeps being drawn.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The drawing methods read only these public fields and statics of other classes, so a changed
 * field shows on the next drawn frame.
 */
public final class ConditionRegistry {
    public Sprite currentSprite;
    /**
     * Body of the first info section, drawn with drawTextBox.
     */
    public String pendingText = null;
    /**
     * Body of the second info section, drawn with drawWrappedText.
     */
    public String bodyText2 = null;
    /**
     * Body of the third info section.
     */
    public String message = null;
    /**
     * Rendered by drawPopup before the cursor and name label, so both sit on top of it.
     */
    public DialogBox dialog;
    /**
     * Both an index into GameText.characterNames and the selector of drawPopup's layout, so it
     * must be a valid index of that array whenever a label is drawn.
     */
    public int dialogOption = 0;
    public boolean begun = false;
    public boolean firstRun = true;
    public boolean dialogClosed = false;
    /**
     * Source of the fixed portrait region on the stats page.
     */
    public Image bgImage;
    public Image barImage2;
    /**
     * Paired with frameImage for the stats and info boxes, and with backdropImage for the
     * full-screen border.
     */
    public Image backdropImage2;
    /**
     * Two halves: the left marks the equipment box, the right the lower text box.
     */
    public Image gemImage;
    /** Sprite sheet of four cells used for the section headers of the info page. */
    public Image buttonSheet;
    /** Cap piece for the right end of the progress bar. */
    public Image barCap;
    /** Repeating fill texture for progress bar interiors. */
    public Image barFill;
    public boolean enabled = false;
    /** Frame image used around menu/stat sections. */
    public Image frameImage;
    /** Background image drawn behind framed panels. */
    public Image backdropImage;
    /** Three icons, one in front of each bar of the stats page. */
    public Image hudImage;
    public Image cursorImage;
    /** Menu tab icons, four cells wide. */
    public Image cursorBuffer;
    /** Arrow drawn on both sides of the selected menu tab. */
    public Image arrowImage;
    /** Bitmap digit strip: ten digits and a separator. */
    public Image digitFont;
    /** Digit image for the values of the stats rows. */
    public Image panelImage;
    /** Portrait/icon table. */
    public static Image[] icons;
    public Image cursorImage2;
    /** Six-cell strip; two of its cells are drawn along the bottom edge. */
    public Image bandImage;
    public Image arrowImage2;
    public byte[] labelBytesA;
    public byte[] labelBytesB;
    /**
     * One byte row per entry, indexed by conditionB for the first equipment row.
     */
    public byte[][] accessorySkillCodes;
    /**
     * One byte row per entry, indexed by secondaryType for the second equipment row.
     */
    public byte[][] animData;
    /**
     * Drawn with digitFont inside the bottom of the portrait box.
     */
    public int conditionE;
    /**
     * Value shown with panelImage digits in the first equipment row.
     */
    public int firstRowValue;
    /**
     * Value shown with panelImage digits in the second equipment row.
     */
    public int conditionC;
    /**
     * Current value of the red bar, paired with maxHp.
     */
    public int pendingBarValueA;
    /**
     * Divisor of the red bar's fill width, so it must not be zero while the stats page is drawn.
     */
    public int maxHp;
    public int pendingBarValueB;
    /**
     * Divisor of the blue bar's fill width.
     */
    public int pendingBarMaxB;
    public int pendingBarValueC;
    /**
     * Divisor of the green bar's fill width.
     */
    public int pendingBarMaxC;
    /**
     * Picks cell conditionD + 1 of the eight-cell arrowImage2 on the stats page.
     */
    public int conditionD;
    public int gold;
    /**
     * Shared index into icons (offset 20), accessorySkillCodes, attackDescs, attackTips and
     * armorTypes, so it must be valid for all of them.
     */
    public byte conditionB;
    /**
     * Index into icons (offset 14) and animData for the second equipment row.
     */
    public byte secondaryType;
    /** Selected menu tab, 0 to 3. */
    public byte conditionFlags;
    public byte subState;
    public Image goldIcon;
    /**
     * Single time reference for both the animation step and the blink toggle.
     */
    public long menuTimer;
    /** Animation timings for the selection arrow/blink; wall-clock driven. */
    public int blinkDelay;
    /**
     * Always 0 or 1 here; multiplies bounceAmount to lift the selected tab icon.
     */
    public int blinkTimer;
    /** Strip of four cells drawn under the menu tab icons. */
    public Image bgStrip;
    /**
     * Needs at least three entries, one per row of the lower stats box.
     */
    public String[] leftLabels;
    public String[] attackDescs;
    public String[] attackTips;
    public String[] armorTypes;
    /**
     * Added to both the x of the row texts and the y of the second equipment row.
     */
    public int rowGap;
    public int bounceAmount;
    /**
     * Milliseconds between animFrame steps.
     */
    public int animDelay;
    /** Runtime frame counters for the menu animation loop. */
    public int animFrame;
    /**
     * animFrame wraps to 0 after exceeding this, so it takes animSteps + 1 values.
     */
    public int animSteps;
    /** Step of the side arrows per animation frame. */
    public int arrowStep;
    /**
     * In drawScrollingBand this is a scroll offset, not a width; drawMenuFrame's local of the same
     * name hides it.
     */
    public int menuWidth;
    /**
     * In drawScrollingBand this is the wrap period added to a negative offset.
     */
    public int menuHeight;

    /**
     * Draws cells 2 and 3 of the six-cell bandImage flush with the bottom edge, the first shifted
     * right from the left edge by menuWidth and the second shifted left from the right edge by the
     * same amount, so the two move in mirror image as the offset changes.
     */
    private void drawScrollingBand(Graphics g) {
        // Only one period is added, so an offset below -menuHeight stays negative for this frame.
        if (menuWidth < 0) menuWidth += menuHeight; // wrap the scroll offset
        DrawUtil.drawRegionSafe(g, /*src*/bandImage, /*srcX*/(bandImage.getWidth() / 6) * 2, /*srcY*/0, /*width*/bandImage.getWidth() / 6, /*height*/bandImage.getHeight(), /*x*/0 + menuWidth, /*y*/GameScreen.height - bandImage.getHeight());
        DrawUtil.drawRegionSafe(g, /*src*/bandImage, /*srcX*/(bandImage.getWidth() / 6) * 3, /*srcY*/0, /*width*/bandImage.getWidth() / 6, /*height*/bandImage.getHeight(), /*x*/GameScreen.width - bandImage.getWidth() / 6 - menuWidth, /*y*/GameScreen.height - bandImage.getHeight());
    }

    /**
     * Bottom bar, dialog, cursor and label are drawn in that order, each later layer covering the
     * earlier ones.
     */
    private void drawPopup(Graphics g) {
        Hud.drawBottomBar(g, UiConfig.quarterSetting);

        UiConfig.primaryPanel.setFont(UiConfig.plainSmallFont);

        dialog.render(g);

        // Options 26, 2 and 4 draw no cursor; option 2 also returns before any label.
        if (dialogOption != 26 && dialogOption != 2 && dialogOption != 4) paintCursor(g);

        if (dialogOption == 2) return;
        // Options 0 and 26 anchor the label bottom-left, any other shown option bottom-right, both
        // quarterSetting above the bottom edge; width is one charWidth per character plus 6, so a
        // five-character name at charWidth 6 gives a 36-pixel box, lineHeight + 6 tall.
        if (dialogOption == 0 || dialogOption == 26) {
            // draw label in bottom left corner
            int tWidth = UiConfig.primaryPanel.charWidth() * GameText.characterNames[dialogOption].toCharArray().length + 6,
                    tHeight = UiConfig.primaryPanel.lineHeight + 6;
            int cX = 0,
                    cY = GameScreen.height - tHeight - UiConfig.quarterSetting;
            // Three fills each inset one pixel give a two-pixel border in colors 1 and 2 around a
            // colors[3] interior; text starts at +3 so it clears both border rows.
            g.setColor(Hud.colors[1]);
            g.fillRect(cX, cY, tWidth, tHeight);
            g.setColor(Hud.colors[2]);
            g.fillRect(cX + 1, cY + 1, tWidth - 2, tHeight - 2);
            g.setColor(Hud.colors[3]);
            g.fillRect(cX + 2, cY + 2, tWidth - 4, tHeight - 4);
            UiConfig.primaryPanel.textAlign = 0;
            UiConfig.primaryPanel.drawText(g, GameText.characterNames[dialogOption], cX + 3, cY + 3, 20);
        } else {
            // draw label in bottom right corner
            int tWidth = UiConfig.primaryPanel.charWidth() * GameText.characterNames[dialogOption].toCharArray().length + 6,
                    tHeight = UiConfig.primaryPanel.lineHeight + 6;
            // Subtracting the full label width from the screen width right-aligns it, so longer
            // names grow leftward.
            int cX = GameScreen.width - tWidth,
                    cY = GameScreen.height - tHeight - UiConfig.quarterSetting;
            g.setColor(Hud.colors[1]);
            g.fillRect(cX, cY, tWidth, tHeight);
            g.setColor(Hud.colors[2]);
            g.fillRect(cX + 1, cY + 1, tWidth - 2, tHeight - 2);
            g.setColor(Hud.colors[3]);
            g.fillRect(cX + 2, cY + 2, tWidth - 4, tHeight - 4);
            UiConfig.primaryPanel.textAlign = 0;
            UiConfig.primaryPanel.drawText(g, GameText.characterNames[dialogOption], cX + 3, cY + 3, 20);
        }
    }

    /**
     * Each sprite with id 43 in World.layers[9] is stepped once per call; when stepFrame() returns
     * true it is hidden and setState((byte) 0) runs. The loop goes on afterwards, so several such
     * sprites in one call each call setState; other ids are ignored.
     */
    private void clearCompletedItems() {
        for (int i = 0; i < World.layers[9].length; i++) {
            Sprite sprite = World.layers[9][i];
            switch (sprite.spriteId) {
                case 43:
                    if (sprite.stepFrame()) {
                        sprite.visible = false;
                        setState((byte) 0);
                    }
                    break;

            }
        }
    }

    /**
     * The page draws inside the window set up by drawMenuFrame, and the full-screen framed border
     * and side bars come last so they overlay page content that reaches the edges.
     */
    private void drawMenuScreen(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, GameScreen.width, GameScreen.height);

        // draw menu frame
        drawMenuFrame(g);

        // draw the page of the selected tab
        UiConfig.primaryPanel.setFont(UiConfig.plainSmallFont);
        // The shared panel's font and alignment are set again here because drawPopup and the info
        // page also change them.
        UiConfig.primaryPanel.textAlign = 0;
        // A conditionFlags value outside 0 to 3 draws no page, leaving only the frame and tabs.
        switch (conditionFlags) {
            case 0:
                drawPanel(g);
                break;
            case 1:
                drawStatsPanel(g);
                break;
            case 2:
                drawDialog(g);
                break;
            case 3:
                drawInfoPanels(g);
                break;
        }
        DrawUtil.drawFramedBox(g, backdropImage, backdropImage2, 0, 0, GameScreen.width, GameScreen.height);
        drawSideBars(g);
    }

    /**
     * The content window starts at y = initialCapacity + defaultSpeed, exactly where the tabs (top
     * initialCapacity, height defaultSpeed) end, keeps defaultCapacity margins left and right and
     * stops 10 pixels above the bottom.
     */
    private void drawMenuFrame(Graphics g) {
        // clear screen
        g.setColor(0x000000);
        g.fillRect(0, 0, GameScreen.width, GameScreen.height);

        for (int i = 0; i < 4; i++) {
            // Four bgStrip cells spaced one cell width plus 5 pixels apart, starting at x 10.
            DrawUtil.drawRegionSafe(g, bgStrip, (bgStrip.getWidth() >> 2) * i, 0, bgStrip.getWidth() >> 2, bgStrip.getHeight(), 10 + (5 + (bgStrip.getWidth() >> 2)) * i, 5);
        }

        g.setColor(0xfff0c9);
        g.fillRect(0, 0, GameScreen.width, GameScreen.height);
        int cwX = UiConfig.defaultCapacity,
                cwY = UiConfig.initialCapacity + UiConfig.defaultSpeed,
                cwWidth = GameScreen.width - (UiConfig.defaultCapacity << 1),
                cwHeight = GameScreen.height - cwY - 10;
        // Filled in colors[2], outlined in colors[1], with a white outline one pixel inside.
        g.setColor(Hud.colors[2]);
        g.fillRect(cwX, cwY, cwWidth, cwHeight);
        g.setColor(Hud.colors[1]);
        g.drawRect(cwX, cwY, cwWidth, cwHeight);
        g.setColor(0xffffff);
        g.drawRect(cwX + 1, cwY + 1, cwWidth - 2, cwHeight - 2);

        // draw menu
        int menuX = cwX + 20,
                menuY = UiConfig.initialCapacity,
                menuWidth = GameScreen.width - (menuX << 1),
                menuHeight = UiConfig.defaultSpeed;
        // Each tab is a quarter of the tab row, which starts 20 pixels into the window and is
        // centred by taking twice menuX off the screen width.
        for (int i = 0; i < 4; i++) {
            // The selected tab's fill runs from 2 pixels below its top down to menuHeight + 1,
            // painting over its own bottom outline and the window's top edge across its width, so
            // it opens into the window; unselected tabs keep a closed outline.
            if (i == conditionFlags) {
                g.setColor(Hud.colors[1]);
                g.drawRect(menuX + i * (menuWidth >> 2), menuY, menuWidth >> 2, menuHeight);
                g.setColor(0xffffff);
                g.drawRect(menuX + i * (menuWidth >> 2) + 1, menuY + 1, (menuWidth >> 2) - 2, menuHeight - 1);
                g.setColor(Hud.colors[2]);
                g.fillRect(menuX + i * (menuWidth >> 2) + 2, menuY + 2, (menuWidth >> 2) - 3, menuHeight);
            } else {
                g.setColor(Hud.colors[2]);
                g.fillRect(menuX + i * (menuWidth >> 2), menuY, menuWidth >> 2, menuHeight);
                g.setColor(Hud.colors[1]);
                g.drawRect(menuX + i * (menuWidth >> 2), menuY, menuWidth >> 2, menuHeight);
            }

        }
        // draw menu cursor
        int menuIconX = menuX + (menuWidth - cursorBuffer.getWidth() >> 3),
                menuIconY = menuY + (menuHeight - cursorBuffer.getHeight() >> 1),
                menuArrowX = menuX - (arrowImage.getWidth() >> 1) - 5,
                menuArrowY = menuY + 12,
                menuTextX = menuIconX,
                menuTextY = menuIconY + cursorBuffer.getHeight() - bgStrip.getHeight();
        long time;
        // animFrame steps once every animDelay milliseconds and wraps after animSteps.
        if ((time = System.currentTimeMillis()) >= menuTimer + animDelay) {
            animFrame++;
            if (animFrame > animSteps) {
                animFrame = 0;
            }
            menuTimer = time;
        }
        for (int i = 0; i < 4; i++) {
            if (i == conditionFlags) {
                // menuTimer is shared, so each reset restarts the other wait as well; in a frame
                // where the animation just stepped, this test compares against the same time and
                // passes only when blinkDelay is zero or less.
                if (time >= menuTimer + blinkDelay) {
                    blinkTimer = blinkTimer == 0 ? 1 : 0;
                    menuTimer = time;
                }
                // The selected icon is lifted by bounceAmount pixels while blinkTimer is 1.
                DrawUtil.drawRegionSafe(g, cursorBuffer, (cursorBuffer.getWidth() >> 2) * i, 0, cursorBuffer.getWidth() >> 2, cursorBuffer.getHeight(), menuIconX + (menuWidth >> 2) * i, menuIconY - bounceAmount * blinkTimer);
                // The right half of arrowImage sits left of the tab row and moves further left by
                // arrowStep per animation frame.
                DrawUtil.drawRegionSafe(g, arrowImage, arrowImage.getWidth() >> 1, 0, arrowImage.getWidth() >> 1, arrowImage.getHeight(), menuArrowX - animFrame * arrowStep, menuArrowY);
                // Its partner, drawn with transform 2, sits at the mirrored x about the screen
                // centre and moves right by the same amount, so both spread out and jump back when
                // animFrame wraps.
                DrawUtil.drawTransformedRegion(g, arrowImage, arrowImage.getWidth() >> 1, 0, arrowImage.getWidth() >> 1, arrowImage.getHeight(), GameScreen.width - menuArrowX - (arrowImage.getWidth() >> 1) + animFrame * arrowStep, menuArrowY, 2);
            } else {
                // The offset (menuWidth - sheet width) >> 3 centres one icon cell in one tab,
                // since both are quarters: a 200-pixel row and a 120-pixel sheet give 50-pixel
                // tabs, 30-pixel cells and an offset of 10.
                DrawUtil.drawRegionSafe(g, cursorBuffer, (cursorBuffer.getWidth() >> 2) * i, 0, cursorBuffer.getWidth() >> 2, cursorBuffer.getHeight(), menuIconX + (menuWidth >> 2) * i, menuIconY);
            }
            // menuTextY is the icon's bottom minus the strip height, so each bgStrip cell is
            // bottom-aligned with its icon.
            DrawUtil.drawRegionSafe(g, bgStrip, (bgStrip.getWidth() >> 2) * i, 0, bgStrip.getWidth() >> 2, bgStrip.getHeight(), menuTextX + (menuWidth >> 2) * i, menuTextY);
        }
    }

    /**
     * The value returned for a is used as a count of glyph cells, each an eleventh of the strip
     * width: with a 110-pixel strip and a return of 3, the separator lands at x + 41 and b starts
     * at x + 40.
     */
    private void drawNumberPair(Graphics g, int a, int b, int x, int y) {
        int size;
        size = Hud.drawDigitsRight(g, digitFont, a, x, y);
        // the eleventh glyph of the strip separates the two numbers
        DrawUtil.drawRegionSafe(g, digitFont, digitFont.getWidth() * 10 / 11, 0, digitFont.getWidth() / 11, digitFont.getHeight(), x + 1 + (size + 1) * digitFont.getWidth() / 11, y);
        Hud.drawDigitsRight(g, digitFont, b, x + (size + 1) * digitFont.getWidth() / 11, y);
    }

    /**
     * Stats page: portrait box, three proportional bars with number pairs, two equipment rows, a
     * three-row text box, and the gold and level readouts, all placed from statsX/statsY and the
     * screen size.
     */
    private void drawStatsPanel(Graphics g) {
        int statsX = UiConfig.defaultCapacity + 10,
                statsY = UiConfig.defaultSpeed + UiConfig.initialCapacity + 6;

        int portraitW = 50,
                portraitH = 42,
                portraitX = statsX,
                portraitY = statsY;
        // A fixed 49 by 38 region of bgImage goes 3 pixels below the top of the 50 by 42 frame
        // drawn right after it, so the frame overlays the picture's edges.
        DrawUtil.drawTransformedRegion(g,
                bgImage,
                44,41,49,38,
                portraitX, portraitY + 3, 0);
        DrawUtil.drawFramedBox(g, frameImage, barImage2, portraitX, portraitY, portraitW, portraitH);

        Hud.drawDigitsRight(g, digitFont, conditionE, statsX + 32, statsY + 38 - 9);

        int barsX = statsX + portraitW + hudImage.getWidth() / 3, barsY = statsY + 5;
        // The cap is drawn 12 pixels in from the bar's right end, overlapping its last part.
        int barWidth = 40 + (barCap.getWidth() >> 1);

        // first bar: background
        g.setColor(0x000000);
        // Each bar is built back to front: black track, coloured fill, icon, then barFill tiled
        // over the full width and the cap on top.
        g.fillRect(barsX, barsY + 3, barWidth, barFill.getHeight() - 5);
        // first bar: red fill
        g.setColor(0xff0000);
        // Fill width multiplies before dividing in integer arithmetic: barWidth 50, value 30 and
        // max 120 give 1500 / 120 = 12 pixels; a value equal to max fills the whole bar, and a
        // zero max throws ArithmeticException.
        g.fillRect(barsX, barsY + 3, barWidth * pendingBarValueA / maxHp, barFill.getHeight() - 5);
        // first icon
        DrawUtil.drawRegionSafe(g, hudImage, 0, 0, hudImage.getWidth() / 3, hudImage.getHeight(), barsX - hudImage.getWidth() / 3, statsY + 5);
        // bar texture and cap
        DrawUtil.tileImage(g, barFill, barsX, barsY, barWidth, barFill.getHeight(), 0);
        DrawUtil.drawImageTransformed(g, barCap, barsX + barWidth - 12, barsY, 0);
        // Number pairs sit 30 pixels right of the screen centre, independent of the bar width.
        drawNumberPair(g, pendingBarValueA, maxHp, (GameScreen.width >> 1) + 30, barsY);

        // second bar: background
        g.setColor(0x000000);
        // The second and third bars repeat the first, each one hudImage height lower and using the
        // next third of hudImage as its icon.
        g.fillRect(barsX, barsY + 3 + hudImage.getHeight(), barWidth, barFill.getHeight() - 5);
        // second bar: blue fill
        g.setColor(0x0000ff);
        g.fillRect(barsX, barsY + 3 + hudImage.getHeight(), barWidth * pendingBarValueB / pendingBarMaxB, barFill.getHeight() - 5);
        // second icon
        DrawUtil.drawRegionSafe(g, hudImage, hudImage.getWidth() / 3, 0, hudImage.getWidth() / 3, hudImage.getHeight(), barsX - hudImage.getWidth() / 3, statsY + 5 + hudImage.getHeight());
        // bar texture and cap
        DrawUtil.tileImage(g, barFill, barsX, barsY + hudImage.getHeight(), barWidth, barFill.getHeight(), 0);
        DrawUtil.drawImageTransformed(g, barCap, barsX + barWidth - 12, barsY + hudImage.getHeight(), 0);
        drawNumberPair(g, pendingBarValueB, pendingBarMaxB, (GameScreen.width >> 1) + 30, barsY + hudImage.getHeight() + 3);

        // third bar: background
        g.setColor(0x000000);
        g.fillRect(barsX, barsY + 3 + hudImage.getHeight() * 2, barWidth, barFill.getHeight() - 5);
        // third bar: green fill
        g.setColor(0x00ff00);
        g.fillRect(barsX, barsY + 3 + hudImage.getHeight() * 2, barWidth * pendingBarValueC / pendingBarMaxC, barFill.getHeight() - 5);
        // third icon
        DrawUtil.drawRegionSafe(g, hudImage, hudImage.getWidth() * 2 / 3, 0, hudImage.getWidth() / 3, hudImage.getHeight(), barsX - hudImage.getWidth() / 3, statsY + 5 + hudImage.getHeight() * 2);
        // bar texture and cap
        DrawUtil.tileImage(g, barFill, barsX, barsY + hudImage.getHeight() * 2, barWidth, barFill.getHeight(), 0);
        DrawUtil.drawImageTransformed(g, barCap, barsX + barWidth - 12, barsY + hudImage.getHeight() * 2, 0);
        drawNumberPair(g, pendingBarValueC, pendingBarMaxC, (GameScreen.width >> 1) + 30, barsY + hudImage.getHeight() * 2 + 3);

        int equipmentY;
        int equipmentX = UiConfig.defaultCapacity + 10,
                equipmentWidth = GameScreen.width - (equipmentX << 1);
        g.setColor(Hud.colors[2]);
        // The box top is 40 pixels above the screen's vertical middle and the box is 95 tall; the
        // lower box starts exactly at its bottom.
        g.fillRect(equipmentX, equipmentY = (GameScreen.height >> 1) - 40, equipmentWidth, 95);
        DrawUtil.drawFramedBox(g, frameImage, backdropImage2, equipmentX, equipmentY, equipmentWidth, 95);
        // draw gem
        DrawUtil.drawRegionSafe(g, gemImage, 0, 0, gemImage.getWidth() >> 1, gemImage.getHeight(), equipmentX + 6, equipmentY + 5);

        // equipmentFirstRow is an x position; the two row y values are 33 pixels apart, matching
        // the row backgrounds at +7 and +40.
        int equipmentFirstRow = equipmentX + rowGap + 8,
                equipmentSecondRow = equipmentY + rowGap + gemImage.getHeight() + 5,
                equipmentThirdRow = equipmentSecondRow + 33;
        // draw first row's background
        g.setColor(Hud.colors[1]);
        // Each row is a colors[1] 95 by 30 box plus a 70 by 30 colors[0] box to its right.
        g.fillRect(equipmentX + 8, equipmentY + gemImage.getHeight() + 7, 95, 30);
        g.setColor(Hud.colors[0]);
        g.drawRect(equipmentX + 8, equipmentY + gemImage.getHeight() + 7, 95, 30);
        g.fillRect(equipmentX + 90 + 14 + 5, equipmentY + gemImage.getHeight() + 7, 70, 30);

        // draw icons
        g.drawImage(icons[26], equipmentX + 16, equipmentSecondRow - 5, 20);
        // icons[26] is drawn first and the entry icon on top at the same spot; conditionB + 20
        // must index the static icons table.
        g.drawImage(icons[conditionB + 20], equipmentX + 16, equipmentSecondRow - 5, 20);
        // draw byte-encoded texts
        drawByteSprites(g, accessorySkillCodes[conditionB], equipmentX + 60 - 5 - 10, equipmentSecondRow);
        drawByteSprites(g, labelBytesA, equipmentFirstRow + 90 + 5, equipmentSecondRow);

        // draw value
        Hud.drawDigitsLeft(g, panelImage, firstRowValue, equipmentFirstRow + 90 + 55, equipmentSecondRow);

        // draw second row's background
        g.setColor(Hud.colors[1]);
        g.fillRect(equipmentX + 8, equipmentY + gemImage.getHeight() + 40, 95, 30);
        g.setColor(Hud.colors[0]);
        g.drawRect(equipmentX + 8, equipmentY + gemImage.getHeight() + 40, 95, 30);
        g.fillRect(equipmentX + 90 + 14 + 5, equipmentY + gemImage.getHeight() + 40, 70, 30);

        // draw icons
        g.drawImage(icons[26], equipmentX + 16, equipmentThirdRow - 5, 20);
        // The second row uses offset 14 into icons and indexes animData by secondaryType.
        g.drawImage(icons[secondaryType + 14], equipmentX + 16, equipmentThirdRow - 5, 20);
        // draw byte-encoded texts
        drawByteSprites(g, animData[secondaryType], equipmentX + 60 - 5 - 10, equipmentThirdRow);
        drawByteSprites(g, labelBytesB, equipmentFirstRow + 90 + 5, equipmentThirdRow);

        // draw value
        Hud.drawDigitsLeft(g, panelImage, conditionC, equipmentFirstRow + 90 + 55, equipmentThirdRow);


        // lower box with three label rows
        equipmentY = equipmentY + 95;
        // The lower box is 85 pixels tall with three 18-pixel rows at 20-pixel steps, marked with
        // the right half of gemImage.
        g.setColor(Hud.colors[2]);
        g.fillRect(equipmentX, equipmentY, GameScreen.width - (equipmentX << 1), 85);
        DrawUtil.drawFramedBox(g, frameImage, backdropImage2, equipmentX, equipmentY, GameScreen.width - (equipmentX << 1), 85);
        DrawUtil.drawRegionSafe(g, gemImage, gemImage.getWidth() >> 1, 0, gemImage.getWidth() >> 1, gemImage.getHeight(), equipmentX + 6, equipmentY + 5);

        // first row background
        g.setColor(Hud.colors[1]);
        g.fillRect(equipmentX + 8, equipmentY + gemImage.getHeight() + 6, 90, 18);
        g.setColor(Hud.colors[0]);
        g.drawRect(equipmentX + 8, equipmentY + gemImage.getHeight() + 6, 90, 18);
        g.fillRect(equipmentX + 104, equipmentY + gemImage.getHeight() + 6, 75, 18);
        // second row background
        g.setColor(Hud.colors[1]);
        g.fillRect(equipmentX + 8, equipmentY + gemImage.getHeight() + 26, 90, 18);
        g.setColor(Hud.colors[0]);
        g.drawRect(equipmentX + 8, equipmentY + gemImage.getHeight() + 26, 90, 18);
        g.fillRect(equipmentX + 104, equipmentY + gemImage.getHeight() + 26, 75, 18);
        // third row background
        g.setColor(Hud.colors[1]);
        g.fillRect(equipmentX + 8, equipmentY + gemImage.getHeight() + 46, 90, 18);
        g.setColor(Hud.colors[0]);
        g.drawRect(equipmentX + 8, equipmentY + gemImage.getHeight() + 46, 90, 18);
        g.fillRect(equipmentX + 104, equipmentY + gemImage.getHeight() + 46, 75, 18);

        // draw gold
        {
            // Gold digits start right after goldIcon, which sits 43 pixels below the portrait's
            // top.
            int sprOffX = goldIcon.getWidth();
            int goldX = portraitX + 0,
                    goldY = portraitY + 38 + 5;
            DrawUtil.drawImageTransformed(g,
                    goldIcon,
                    goldX, goldY, 0);
            Hud.drawDigitsRight(g, digitFont, gold, goldX + sprOffX, goldY);

            // Cell 0 is always drawn, then cell conditionD + 1 beside it, so conditionD from 0 to
            // 6 keeps that cell inside the image; conditionD 2 draws cell 3.
            int levelArrW = arrowImage2.getWidth() >> 3,
                    levelArrH = arrowImage2.getHeight();
            // The pair's x counts from the right: screen width minus goldX minus 110.
            DrawUtil.drawRegionSafe(g, arrowImage2, 0, 0, levelArrW, levelArrH, GameScreen.width - goldX - 110, goldY);
            DrawUtil.drawRegionSafe(g, arrowImage2, levelArrW * (conditionD + 1), 0, levelArrW, levelArrH, GameScreen.width - goldX - 110 + levelArrW, goldY);
        }

        // render text in the lower box
        {
            // store previous font
            Font prev = g.getFont();
            g.setFont(UiConfig.plainSmallFont);
            DrawUtil.setFontSize(8);

            // Draw label text on the left side of each row
            DrawUtil.drawOutlinedString(g, leftLabels[0], equipmentX + 14, equipmentY + gemImage.getHeight() + 6, 0, g.getColor(), 0);
            DrawUtil.drawOutlinedString(g, leftLabels[1], equipmentX + 14, equipmentY + gemImage.getHeight() + 26, 0, g.getColor(), 0);
            DrawUtil.drawOutlinedString(g, leftLabels[2], equipmentX + 14, equipmentY + gemImage.getHeight() + 46, 0, g.getColor(), 0);

            // Draw the texts of the selected entry to the right of the labels
            DrawUtil.drawOutlinedString(g, attackDescs[conditionB], equipmentX + 90 + 20, equipmentY + gemImage.getHeight() + 6, -1, g.getColor(), 0);
            // All three right-hand texts are indexed by conditionB, so the lower box describes the
            // first equipment row's entry, not secondaryType's.
            DrawUtil.drawOutlinedString(g, attackTips[conditionB], equipmentX + 90 + 20, equipmentY + gemImage.getHeight() + 26, -1, g.getColor(), 0);
            DrawUtil.drawOutlinedString(g, armorTypes[conditionB], equipmentX + 90 + 20, equipmentY + gemImage.getHeight() + 46, -1, g.getColor(), 0);

            // restore font
            g.setFont(prev);
        }
    }

    /**
     * Draws cell 1 of the four-cell buttonSheet at dx, then, one cell to the right, the cell
     * chosen by face: 0 gives cell 0, 1 gives cell 2, 2 gives cell 3; any other face draws only
     * cell 1.
     */
    private void drawSegmentedBox(Graphics g, int face, int dx, int dy) {

        // second cell first, then the cell chosen by face beside it
        DrawUtil.drawRegionSafe(g, buttonSheet, buttonSheet.getWidth() >> 2, 0, buttonSheet.getWidth() >> 2, buttonSheet.getHeight(), dx, dy);

        switch (face) {
            case 0:
                DrawUtil.drawRegionSafe(g, buttonSheet, 0, 0, buttonSheet.getWidth() >> 2, buttonSheet.getHeight(), dx + (buttonSheet.getWidth() >> 2), dy);
                return;
            case 1:
                DrawUtil.drawRegionSafe(g, buttonSheet, buttonSheet.getWidth() >> 1, 0, buttonSheet.getWidth() >> 2, buttonSheet.getHeight(), dx + (buttonSheet.getWidth() >> 2), dy);
                return;
            case 2:
                // 3 * width >> 2 parses as (3 * width) >> 2, the start of the fourth cell; a
                // 160-pixel sheet gives 120.
                DrawUtil.drawRegionSafe(g, buttonSheet, 3 * buttonSheet.getWidth() >> 2, 0, buttonSheet.getWidth() >> 2, buttonSheet.getHeight(), dx + (buttonSheet.getWidth() >> 2), dy);
                break;
        }
    }

    /**
     * Info page: three stacked sections, each with a drawSegmentedBox header and an inset text
     * box, 100, 65 and 90 pixels tall; the first has its own frame and one frame drawn last spans
     * the other two.
     */
    private void drawInfoPanels(Graphics g) {
        int infoX,
                infoY = UiConfig.defaultSpeed + UiConfig.initialCapacity + 6,
                infoW = GameScreen.width - ((infoX = UiConfig.defaultCapacity + 10) << 1);

        UiConfig.primaryPanel.setFont(UiConfig.plainSmallFont);
        UiConfig.primaryPanel.textAlign = 0;
        g.setColor(Hud.colors[3]);
        g.fillRect(infoX, infoY, infoW, 100);
        DrawUtil.drawFramedBox(g, frameImage, backdropImage2, infoX, infoY, infoW, 100);

        drawSegmentedBox(g, 0, infoX + 10, infoY + 5);
        g.setColor(Hud.colors[2]);
        // The inset box starts 8 pixels under the header and ends 12 pixels above the section
        // bottom; text starts 5 pixels right and 2 down from its corner.
        g.fillRect(infoX + 10, infoY + buttonSheet.getHeight() + 8, infoW - 20, 100 - buttonSheet.getHeight() - 20);
        g.setColor(Hud.colors[1]);
        g.drawRect(infoX + 10, infoY + buttonSheet.getHeight() + 8, infoW - 20, 100 - buttonSheet.getHeight() - 20);
        UiConfig.primaryPanel.drawTextBox(g, pendingText, infoX + 15, infoY + buttonSheet.getHeight() + 10, infoW - 20, 100 - buttonSheet.getHeight() - 20, 20);

        // The second section starts 3 pixels below the first.
        infoY = infoY + 100 + 3;
        g.setColor(Hud.colors[3]);
        g.fillRect(infoX, infoY, infoW, 65);
        drawSegmentedBox(g, 1, infoX + 10, infoY + 5);
        g.setColor(Hud.colors[2]);
        g.fillRect(infoX + 10, infoY + buttonSheet.getHeight() + 8, infoW - 20, 65 - buttonSheet.getHeight() - 20);
        g.setColor(Hud.colors[1]);
        g.drawRect(infoX + 10, infoY + buttonSheet.getHeight() + 8, infoW - 20, 65 - buttonSheet.getHeight() - 20);
        // Only this section uses drawWrappedText, with no height limit and 4 pixels below the box
        // top instead of 2.
        UiConfig.primaryPanel.drawWrappedText(g, bodyText2, infoX + 15, infoY + buttonSheet.getHeight() + 12, infoW - 20);

        // The third section starts 55 pixels after the second although the second is 65 tall; the
        // second's inset box ends at +53, so the overlap paints over only its bottom margin.
        infoY = infoY + 55;
        g.setColor(Hud.colors[3]);
        g.fillRect(infoX, infoY, infoW, 90);

        drawSegmentedBox(g, 2, infoX + 10, infoY + 5);
        g.setColor(Hud.colors[2]);
        g.fillRect(infoX + 10, infoY + buttonSheet.getHeight() + 8, infoW - 20, 90 - buttonSheet.getHeight() - 20);
        g.setColor(Hud.colors[1]);
        g.drawRect(infoX + 10, infoY + buttonSheet.getHeight() + 8, infoW - 20, 90 - buttonSheet.getHeight() - 20);
        UiConfig.primaryPanel.drawTextBox(g, message, infoX + 15, infoY + buttonSheet.getHeight() + 10, infoW - 20, 90 - buttonSheet.getHeight() - 10, 20);
        // one frame around the second and third sections
        DrawUtil.drawFramedBox(g, frameImage, backdropImage2, infoX, infoY - 55, infoW, 155);
    }
}
