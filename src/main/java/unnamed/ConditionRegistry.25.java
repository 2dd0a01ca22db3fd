/*
 * Draws the game's overlay and interstitial screens from shared public fields: a loading screen
 * with circling icons and a tip, a two-row menu with music switching, a tiled background, bobbing
 * markers over matching sprites, mission progress text and a portrait gauge with health and energy
 * bars. drawHud is the per-frame battle overlay entry. It draws the gauge from the state left by
 * the previous frame, then calls updateSkillIcon, which rescans sprite layer 5, loads the portrait
 * on first sight and eases the displayed health held in cursorHeight towards the real value.
 */
package unnamed;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ConditionRegistry
{
    /**
     * Values of inputPhase; drawSideBars picks which sidebar frames to draw from them, and
     * PHASE_LOAD_B draws none.
     */
    private static final int PHASE_INIT = 0;
    private static final int PHASE_LOAD_A = 1;
    private static final int PHASE_LOAD_B = 2;
    private static final int PHASE_READY = 3;
    private static final int PHASE_SAVE = 4;
    private static final int PHASE_RUN = 5;
    public Sprite player;
    public Sprite current;
    public String message = null;
    public boolean paused = false;
    public int coins = 0;
    public int frameCount2 = 0;
    public boolean blocked = false;
    public Image backSceneImage;
    public Image bulletImage2;
    public Image explosionImage;
    public Image barImage2;
    public Image barCap;
    public Image barFill;
    public Image overlayImage = null;
    public Sprite currentPanel = null;
    public boolean dirty = false;
    public String imagePath;
    public Image frameImage;
    public Image digitFont;
    public Image panelImage;
    public static Image sharedImage;
    public Image cursorImage;
    public Image hudImageB;
    public Image beginBackImage;
    public Image cursorImage2;
    public Image bigFontImage;
    public Image sideBarImage;
    public int kills = 0;
    /**
     * Indices into Sprite.stats; the gauge reads them as current and maximum health, with
     * STAT_LEVEL_A and STAT_CHANCE as current and maximum energy.
     */
    public static byte STAT_HP = 11;
    public static byte STAT_MAX_B = 12;
    public byte STAT_LEVEL_A;
    public byte STAT_CHANCE;
    /**
     * Horizontal scroll offset subtracted from every tile in drawScrollingBackground.
     */
    public int clipHeight;
    public static int MARGIN = 45;
    public Vector messageQueue;
    public byte confirmAction;
    public int elapsedTime;
    public int musicId;
    public byte inputPhase;
    public boolean collided;
    public int optionX;
    /**
     * gaugeX2 and gaugeY are the loading screen's text anchor and the centre of the icon circle;
     * iconOffsetX is the circle radius.
     */
    public int gaugeX2;
    public int gaugeY;
    public int iconOffsetX;
    public int iconSpacing;
    public int cursorOffsetX;
    public int cursorOffsetY;
    public int cursorWidth;
    /**
     * Holds the displayed health for the gauge, not a size: updateSkillIcon seeds it with the
     * maximum and steps it down towards the real health, and drawSkillGauge draws the gap as a
     * lagging strip.
     */
    public int cursorHeight;

    private void drawLoadingScreen(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        graphics.setColor(16777215);
        graphics.drawString(new StringBuffer().append("").append(kills).append("%").toString(), gaugeX2 - 10, gaugeY, 20);
        // four icon frames placed on a rotating circle around the percentage text
        for (int i = 0; i < 4; i++) {
            final int angle = cursorOffsetX + i * iconSpacing;
            final int x = FixedMath.roundToInt(FixedMath.multiply(FixedMath.sin(FixedMath.fromInt(angle)), FixedMath.fromInt(iconOffsetX)) + FixedMath.fromInt(gaugeX2));
            final int y = FixedMath.roundToInt(FixedMath.multiply(FixedMath.cos(FixedMath.fromInt(angle)), FixedMath.fromInt(iconOffsetX)) + FixedMath.fromInt(gaugeY));
            // hudImageB is cut into four equal-width frames, one per icon.
            GraphicsUtil.drawRegionSafe(graphics, hudImageB, hudImageB.getWidth() / 4 * i, 0, hudImageB.getWidth() / 4, hudImageB.getHeight(), x, y);
        }
        GameData.primaryPanel.shadowColor = 16777215;
        GameData.primaryPanel.setFont(GameData.plainSmallFont);
        // The result is the wrapped height of this text at this width; subtracting it from the
        // screen height puts the tip's block at the bottom edge.
        final int textWidth = measureWrappedHeight(new StringBuffer("在背包中的持有道具上选择“设置快捷键”，就可以将所选道具装备到相应的快捷键中，并在战场中一键使用该道具。"), GameCanvas.width - 20, GameData.plainSmallFont);
        // flagE selects the fixed first-load notice; otherwise the tip comes from gameTips at
        // index optionX, which must be in range.
        if (GameData.flagE) {
            drawWrappedText(graphics, new StringBuffer("初次加载游戏时间较长，请耐心等待。"), GameCanvas.height - textWidth, GameCanvas.width - 20);
        } else {
            drawWrappedText(graphics, new StringBuffer(GameTexts.gameTips[optionX]), GameCanvas.height - textWidth, GameCanvas.width - 20);
        }
        // The shadow colour is restored so later text on the shared panel draws with its normal
        // shadow.
        GameData.primaryPanel.shadowColor = 0;
        cursorOffsetX -= iconSpacing;
    }

    private void drawSaveMenu(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        GameData.primaryPanel.setFont(GameData.plainSmallFont);
        GameData.primaryPanel.textColor = 0;
        // The box is five measured widths plus 10 wide and two lines plus 15 tall, centred
        // horizontally with its top at mid-screen.
        final int boxWidth = GameData.primaryPanel.measureWidth() * 5 + 10;
        final int boxHeight = GameData.primaryPanel.lineHeight * 2 + 15;
        final int boxX = GameCanvas.width - boxWidth >> 1;
        final int boxY = GameCanvas.height >> 1;
        graphics.drawImage(explosionImage, GameCanvas.width - explosionImage.getWidth() >> 1, 100, 20);
        drawPanelBox(graphics, boxX, boxY, boxWidth, boxHeight);
        final int rowHeight = GameData.primaryPanel.lineHeight + 4;
        // elapsedTime selects the highlighted row: 0 highlights the first entry, any other value
        // the second.
        if (elapsedTime == 0) {
            graphics.setColor(ScreenEffects.colors[1]);
            graphics.fillRect(boxX + 2, boxY + 3, boxWidth - 4, rowHeight);
            graphics.setColor(ScreenEffects.colors[0]);
            graphics.drawRect(boxX + 2, boxY + 3, boxWidth - 4, rowHeight);
        } else {
            graphics.setColor(ScreenEffects.colors[1]);
            graphics.fillRect(boxX + 2, boxY + rowHeight, boxWidth - 4, rowHeight);
            graphics.setColor(ScreenEffects.colors[0]);
            graphics.drawRect(boxX + 2, boxY + rowHeight, boxWidth - 4, rowHeight);
        }
        GameData.primaryPanel.drawText(graphics, "读取记录", boxX + 5, boxY + 5, 20);
        GameData.primaryPanel.drawText(graphics, "返回主菜单", boxX + 5, boxY + 5 + GameData.primaryPanel.lineHeight + 5, 20);
        // musicId guards the switch so track 3 starts once when flagD is set instead of being
        // restarted on every redraw.
        if (GameData.flagD && musicId != 3) {
            SoundPlayer.close();
            SoundPlayer.play(3);
            musicId = 3;
        }
    }

    private void drawScrollingBackground(final Graphics graphics) {
        final int imageWidth = backSceneImage.getWidth();
        // Draws width / imageWidth + 4 copies side by side; for a 240-pixel screen and a 100-pixel
        // image that is 6 copies spanning 600 pixels, shifted left by clipHeight and up by the
        // camera's Y.
        for (int i = 0; i < GameCanvas.width / imageWidth + 4; i++) {
            graphics.drawImage(backSceneImage, -clipHeight + imageWidth * i, -TileMap.cameraY, 20);
        }
    }

    private void drawMarkers(final Graphics graphics) {
        // Returning here also skips the frameCount2 increment, so the bob freezes while paused.
        if (paused) {
            return;
        }
        int countA = 0;
        int countB = 0;
        for (int i = 0; i < SpriteLayers.layers[12].length; i++) {
            // Only layer-12 sprites whose spriteId equals coins get a marker, drawn 90 pixels
            // above the sprite's y and converted to screen space by the camera.
            if (SpriteLayers.layers[12][i].spriteId == coins) {
                final int x = SpriteLayers.layers[12][i].x;
                final int y = SpriteLayers.layers[12][i].y - 90;
                // bob the marker by two pixels every other pair of frames
                if (frameCount2 % 4 == 0 || frameCount2 % 4 == 1) {
                    graphics.drawImage(bulletImage2, x - TileMap.cameraX, y - TileMap.cameraY + 2, 20);
                } else {
                    graphics.drawImage(bulletImage2, x - TileMap.cameraX, y - TileMap.cameraY, 20);
                }
            }
        }
        frameCount2++;
    }

    /**
     * Returns null for every index except 2, 3, 31 and 32; drawStatusText relies on the null to
     * skip rows.
     */
    private static String getTroopName(final int index) {
        String name = null;
        switch (index) {
            case 2:
                name = "剑兵";
                break;
            case 3:
                name = "水兵";
                break;
            case 31:
                name = "刀盾兵";
                break;
            case 32:
                name = "弩兵";
                break;
            default:
                break;
        }
        return name;
    }

    private void drawStatusText(final Graphics graphics) {
        GameData.primaryPanel.setFont(GameData.boldSmallFont);
        GameData.primaryPanel.textColor = 16777215;
        // The first row sits one line plus 5 pixels above the bottom MARGIN, and later rows stack
        // upwards by one line each.
        final int rowBaseY = GameCanvas.height - MARGIN - GameData.primaryPanel.lineHeight - 5;
        if (Mission.getInstance().type == 2) {
            // Each progress row is read as id, target and current count and drawn as
            // name:current/target; a skipped row still uses its slot i, which leaves a gap.
            for (int i = 0; i < Mission.getInstance().progress.length; i++) {
                if (getTroopName(Mission.getInstance().progress[i][0]) != null) {
                    GameData.primaryPanel.drawText(graphics, new StringBuffer().append(getTroopName(Mission.getInstance().progress[i][0])).append(":").append(Mission.getInstance().progress[i][2]).append("/").append(Mission.getInstance().progress[i][1]).toString(), 10, rowBaseY - GameData.primaryPanel.lineHeight * i, 20);
                }
            }
            return;
        }
        // Type 5 shows the remaining seconds, timeLimit minus progressCount, only while the
        // mission state is not 1.
        if (Mission.getInstance().type == 5 && Mission.getInstance().state != 1) {
            GameData.primaryPanel.drawText(graphics, new StringBuffer().append("生存时间：").append(Mission.getInstance().timeLimit - Mission.getInstance().progressCount).append("秒").toString(), 10, rowBaseY, 20);
        }
    }

    private void drawHud(final Graphics graphics, final int centerX, final int baseY) {
        if (collided) {
            graphics.setColor(16777215);
            // The notice is centred on both axes using the current font's string width and height.
            graphics.drawString("道具栏已满", GameCanvas.width - graphics.getFont().stringWidth("道具栏已满") >> 1, GameCanvas.height - graphics.getFont().getHeight() >> 1, 20);
        }
        if (!messageQueue.isEmpty()) {
            GameData.primaryPanel.setFont(GameData.boldSmallFont);
            GameData.primaryPanel.textColor = 16777215;
            // Only the head of the queue is shown; the queue is not changed here.
            GameData.primaryPanel.drawText(graphics, (String) messageQueue.elementAt(0), centerX, baseY, 20);
        }
        if (!blocked) {
            // The gauge is drawn before updateSkillIcon runs, so it shows the tracked sprite and
            // displayed health from the previous frame.
            drawSkillGauge(graphics);
        }
        updateSkillIcon();
        drawHudOverlay(graphics);
    }

    private void drawSkillGauge(final Graphics graphics) {
        if (paused) {
            return;
        }
        // dirty is set by updateSkillIcon only while a sprite in layer 5 passes isMobileUnit, so
        // the gauge disappears as soon as none does.
        if (!dirty) {
            return;
        }
        final int rightX = GameCanvas.width - overlayImage.getWidth();
        graphics.drawImage(overlayImage, rightX, 0, 20);
        if (currentPanel == null) {
            return;
        }
        final int health = currentPanel.stats[STAT_HP];
        final int maxHealth = currentPanel.stats[STAT_MAX_B];
        final int energy = currentPanel.stats[STAT_LEVEL_A];
        final int maxEnergy = currentPanel.stats[STAT_CHANCE];
        // Health is clamped to the range 0 to maximum and energy only to its maximum, so the bar
        // widths stay within barWidth.
        final int shownHealth = (health > maxHealth) ? maxHealth : health;
        final int shownEnergy = (energy > maxEnergy) ? maxEnergy : energy;
        final int clampedHealth = (shownHealth < 0) ? 0 : shownHealth;
        // The bars span the gauge width cursorWidth minus the portrait width and grow from the
        // right edge towards the left.
        final int barWidth = cursorWidth - overlayImage.getWidth();
        // lagging damage part of the health bar, then the current health
        graphics.setColor(6553614);
        // The lagging strip covers the gap between the displayed and real health; with barWidth
        // 80, maximum 100, real 40 and displayed 70, it starts 24 pixels in and is 25 wide,
        // touching the current-health bar, which starts 48 pixels in and is 33 wide.
        graphics.fillRect(GameCanvas.width - cursorWidth + barWidth * (maxHealth - cursorHeight) / maxHealth, overlayImage.getHeight() - (cursorOffsetY << 1) + 2, barWidth * (cursorHeight - clampedHealth) / maxHealth + 1, barFill.getHeight() - 5);
        graphics.setColor(16711680);
        graphics.fillRect(GameCanvas.width - cursorWidth + barWidth * (maxHealth - clampedHealth) / maxHealth, overlayImage.getHeight() - (cursorOffsetY << 1) + 2, 1 + barWidth * clampedHealth / maxHealth, barFill.getHeight() - 5);
        GraphicsUtil.tileImage(graphics, barFill, GameCanvas.width - cursorWidth, overlayImage.getHeight() - (cursorOffsetY << 1), barWidth, barFill.getHeight(), 0);
        GraphicsUtil.drawImageTransformed(graphics, barCap, GameCanvas.width - cursorWidth - 12, overlayImage.getHeight() - (cursorOffsetY << 1), 2);
        graphics.setColor(255);
        // The energy row sits cursorOffsetY lower than the health row and uses the same
        // right-anchored layout.
        graphics.fillRect(GameCanvas.width - cursorWidth + barWidth * (maxEnergy - shownEnergy) / maxEnergy, overlayImage.getHeight() - cursorOffsetY + 2, barWidth * shownEnergy / maxEnergy, barFill.getHeight() - 5);
        GraphicsUtil.tileImage(graphics, barFill, GameCanvas.width - cursorWidth, overlayImage.getHeight() - cursorOffsetY, barWidth, barFill.getHeight(), 0);
        GraphicsUtil.drawImageTransformed(graphics, barCap, GameCanvas.width - cursorWidth - 12, overlayImage.getHeight() - cursorOffsetY, 2);
        GraphicsUtil.drawFramedBox(graphics, frameImage, barImage2, rightX, 0, overlayImage.getWidth(), overlayImage.getHeight());
    }

    private void updateSkillIcon() {
        if (paused) {
            return;
        }
        // dirty is recomputed from scratch every call, so it is true only if some layer-5 sprite
        // passes isMobileUnit on this pass.
        dirty = false;
        for (int i = 0; i < SpriteLayers.layers[5].length; i++) {
            final Sprite panel;
            if (isMobileUnit(panel = SpriteLayers.layers[5][i])) {
                dirty = true;
                // The portrait is loaded once per tracked sprite: while overlayImage is set, later
                // matches are not checked again, and it is cleared only when the tracked health
                // reaches zero.
                if (overlayImage == null) {
                    try {
                        switch (panel.spriteId) {
                            case 1:
                                imagePath = "/musouSSX.png";
                                // Each sprite id has its own source image and crop origin, and
                                // every crop is 50 by 50 pixels; for any other id overlayImage
                                // stays null but the sprite is still tracked.
                                overlayImage = Image.createImage(Image.createImage(imagePath), 15, 25, 50, 50, 0);
                                break;
                            case 5:
                                imagePath = "/musouCH.png";
                                overlayImage = Image.createImage(Image.createImage(imagePath), 41, 33, 50, 50, 0);
                                break;
                            case 6:
                                imagePath = "/musouXH.png";
                                overlayImage = Image.createImage(Image.createImage(imagePath), 37, 33, 50, 50, 0);
                                break;
                            case 7:
                                imagePath = "/musouCR.png";
                                overlayImage = Image.createImage(Image.createImage(imagePath), 32, 36, 50, 50, 0);
                                break;
                            case 8:
                                imagePath = "/musouCC.png";
                                overlayImage = Image.createImage(Image.createImage(imagePath), 8, 28, 50, 50, 0);
                                break;
                            default:
                                break;
                        }
                        // currentPanel and the displayed health are set only after the image
                        // loads, so an IOException leaves the previous tracked sprite in place.
                        currentPanel = panel;
                        cursorHeight = panel.stats[STAT_MAX_B];
                    } catch (IOException ex) {
                        final IOException error = ex;
                        ex.printStackTrace();
                    }
                }
            }
        }
        if (dirty) {
            final int health;
            // let the displayed health drain towards the real value
            if ((health = currentPanel.stats[STAT_HP]) != cursorHeight) {
                // The step is a fiftieth of the displayed value, at least 1: from 1200 it drops by
                // 24, from 40 by 1, and it stops at the real health instead of going past it.
                final int step = (cursorHeight / 50 <= 0) ? 1 : (cursorHeight / 50);
                cursorHeight -= step;
                if (cursorHeight <= health) {
                    cursorHeight = health;
                }
            }
            // When the tracked health reaches zero, the portrait and sprite are cleared, so the
            // next matching sprite gets its own image loaded.
            if (health <= 0) {
                overlayImage = null;
                currentPanel = null;
                dirty = false;
            }
        }
    }

    private void drawSideBars(final Graphics graphics) {
        switch (inputPhase) {
            case PHASE_INIT:
                // sideBarImage holds six equal frames; this phase draws frame 4 at the bottom-left
                // and frame 1 at the bottom-right.
                GraphicsUtil.drawRegionSafe(graphics, sideBarImage, sideBarImage.getWidth() / 6 * 4, 0, sideBarImage.getWidth() / 6, sideBarImage.getHeight(), 0, GameCanvas.height - sideBarImage.getHeight());
                GraphicsUtil.drawRegionSafe(graphics, sideBarImage, sideBarImage.getWidth() / 6 * 1, 0, sideBarImage.getWidth() / 6, sideBarImage.getHeight(), GameCanvas.width - sideBarImage.getWidth() / 6, GameCanvas.height - sideBarImage.getHeight());
                break;
            case PHASE_LOAD_A:
                GraphicsUtil.drawRegionSafe(graphics, sideBarImage, 0, 0, sideBarImage.getWidth() / 6, sideBarImage.getHeight(), 0, GameCanvas.height - sideBarImage.getHeight());
                GraphicsUtil.drawRegionSafe(graphics, sideBarImage, sideBarImage.getWidth() / 6, 0, sideBarImage.getWidth() / 6, sideBarImage.getHeight(), GameCanvas.width - sideBarImage.getWidth() / 6, GameCanvas.height - sideBarImage.getHeight());
                break;
            case PHASE_LOAD_B:
                break;
            // With no break, this case also runs the next cases' right-hand draw, so it shows
            // frame 3 on the left and frame 1 on the right, while PHASE_SAVE and PHASE_RUN show
            // only the right one.
            case PHASE_READY:
                GraphicsUtil.drawRegionSafe(graphics, sideBarImage, sideBarImage.getWidth() / 6 * 3, 0, sideBarImage.getWidth() / 6, sideBarImage.getHeight(), 0, GameCanvas.height - sideBarImage.getHeight());
            case PHASE_SAVE:
            case PHASE_RUN:
                GraphicsUtil.drawRegionSafe(graphics, sideBarImage, sideBarImage.getWidth() / 6, 0, sideBarImage.getWidth() / 6, sideBarImage.getHeight(), GameCanvas.width - sideBarImage.getWidth() / 6, GameCanvas.height - sideBarImage.getHeight());
                break;
            default:
                break;
        }
    }
}
