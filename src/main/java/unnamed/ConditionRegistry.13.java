/*
 * Runs the title menu and per-frame sprite upkeep: a slide-in animation, then key handling that
 * opens the new-game, continue, music, help and exit screens. It also paints the sliding headline,
 * the reward box and a mirrored background. updateSlide is a two-stage state machine. While
 * layoutReady is 0 it only moves currentX, bigFontRightX, fadeStep and panelWidth. After that,
 * inputPhase picks the screen that reads keys; phase 0 moves dialogChoice, and confirming copies
 * dialogChoice into inputPhase. Sprites are reached through SpriteLayers.layers by index, and
 * effectSprite holds whichever sprite an addSprite helper last created, which paintCursor then
 * keeps pinned to the view.
 */
package unnamed;

import Default.GameMIDlet;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ConditionRegistry {
    public boolean loading = false;
    public Sprite player;
    public Sprite secondarySprite;
    public Sprite overlaySprite;
    public Sprite[] actors;
    public Sprite effectSprite;
    public Sprite current;
    public Sprite bombSprite;
    /**
     * Fixed at three entries when the object is built.
     */
    public Sprite[] spriteSlots = new Sprite[3];
    public int phaseCounter = 0;
    public SpriteLayers spriteManager;
    public String pendingText = null;
    public String message = null;
    public boolean dirty2 = false;
    public boolean paused = false;
    public boolean hintVisible = false;
    public boolean fireHeld = false;
    public boolean active3 = true;
    public boolean flagT1 = true;
    public String dialogText;
    public String bossName;
    public TypewriterPager dialog;
    public int level = 1;
    public boolean blocked = false;
    public boolean firstRun = true;
    /**
     * Counts the intro scripts loaded by updateRewardState: 0 before "begin1", 1 before "begin2",
     * and 2 once both have run.
     */
    public byte fadeLevel = 0;
    public Image backgroundImage3;
    public Image arrowImage4;
    public Image cursorImage2;
    public Image fillImage;
    public Image lockImage;
    public Image bigFontImage;
    public Image boxImage;
    public Image bannerIcon;
    public Image bulletImage;
    public Image arrowImage2;
    public Image panelImage;
    public Image frameImage;
    public Image iconImage;
    public int dirX;
    public int gold;
    /**
     * Static, so the value carries across instances and is read by updateRewardState to skip the
     * first-run intro.
     */
    public static boolean autoFight = false;
    public boolean allowSpecial;
    public byte flashTimer2;
    public byte animIndex;
    public byte frameIndex;
    public byte effectIndex;
    public byte animSlot;
    /**
     * Static and not final; updateCursor uses it as the gap kept free at the bottom of the screen
     * when picking a random Y.
     */
    public static int MARGIN = 45;
    /**
     * Current left edge of the sliding headline box in slideMessage; it restarts at -30 after the
     * box leaves the screen.
     */
    public int msgX;
    public int msgY;
    /**
     * Counts the frames the headline has held at the centre; slideMessage lets it reach 9 before
     * the box moves on.
     */
    public int bonus;
    /**
     * Per-frame step added to msgX; it grows by 6 each frame, so the headline accelerates.
     */
    public int msgSpeed;
    /**
     * Holds the headline box width that slideMessage computes, despite the name.
     */
    public int combo;
    /**
     * Holds the headline box height that slideMessage computes, despite the name.
     */
    public int comboTimer;
    public String headline;
    public String levelName;
    public int[][] collisionMap;
    public Scene scene;
    public int musicId;
    public byte menuCursor;
    /**
     * Indexed by menuCursor when a blocked challenge is resolved in updateRewardState, so it needs
     * at least three entries.
     */
    public String[] challengeRewardTexts;
    public int clickX;
    public int clickY;
    /**
     * Wrapped help lines paged through in input phase 4; it is set to null when that screen
     * closes.
     */
    private Vector itemList;
    private int linesPerPage;
    private int scrollOffset;
    /**
     * 0 means the main menu takes keys; any other value equals the menu choice that was confirmed.
     */
    public byte inputPhase;
    /**
     * Menu selection, kept between 1 and 7 by the wrap rules in updateSlide; stepping never stops
     * on 3.
     */
    public byte dialogChoice;
    /**
     * Target X the slide-in animation settles on.
     */
    public int gamma;
    public int currentX;
    public int bigFontRightX;
    public int fadeStep;
    public int shakeStep;
    public int shakeMax;
    public int panelWidth;
    public boolean confirmExit;
    /**
     * Latches to 1 once the overshoot past gamma ends, so the overshoot step cannot run again
     * while sliding back.
     */
    public int slideDone;
    /**
     * 0 while the slide-in animation runs; 1 once the menu accepts input.
     */
    public int layoutReady;
    public int baseY;
    public Sprite activeSprite;
    /**
     * Gates the layer-7 sprites in updateSlide's companion updateSpriteVisibility;
     * updateRewardState sets it each call.
     */
    public boolean active4;
    /**
     * Upper bound for hintIndex, which paintReward raises by one per frame to slide the banner
     * icon.
     */
    public int hintTimer;
    public int hintIndex;
    public boolean showBanner;

    /**
     * Called once per frame; each call moves the animation one step or handles one frame of keys,
     * and most branches return right away so only one action happens per frame.
     */
    private void updateSlide() {
        // slide-in animation runs until the layout is ready, then the menu takes input
        if (layoutReady == 0) {
            // This skip does not return, so the current frame still takes one animation step
            // before the next frame reaches the input switch.
            if (GameCanvas.isKeyHeld(-1)) {
                panelWidth = GameCanvas.width;
                layoutReady = 1;
            }
            // Example with gamma 100, shakeStep 4 and shakeMax 8: currentX climbs 0, 4, … 100,
            // overshoots to 108 and 116, then steps back to 108 and 100. After that the panel
            // starts to widen.
            if (currentX < gamma) {
                currentX += shakeStep;
                bigFontRightX -= shakeStep;
                fadeStep += shakeStep;
                return;
            }
            // The overshoot only runs while currentX is under gamma + 10; the last step may carry
            // it further, as in the 116 case.
            if (currentX < gamma + 10 && slideDone == 0) {
                currentX += shakeMax;
                bigFontRightX -= shakeMax;
                fadeStep += shakeMax;
                return;
            }
            slideDone = 1;
            // Stepping back may land below gamma; the first branch then nudges it up again by
            // shakeStep.
            if (currentX > gamma) {
                currentX -= shakeMax;
                bigFontRightX += shakeMax;
                fadeStep -= shakeMax;
                return;
            }
            // The panel grows by twice shakeStep per frame and may end wider than the screen.
            if (panelWidth < GameCanvas.width) {
                panelWidth += shakeStep * 2;
                return;
            }
            layoutReady = 1;
            return;
        }
        // The phase values match the dialogChoice values confirmed in case 0, so each case serves
        // one menu entry.
        switch (inputPhase) {
            case 0:
                // Moving back skips 3 (4 goes to 2) and wraps 1 around to 7.
                if (GameCanvas.isKeyHeld(4096)) {
                    byte previousChoice = dialogChoice;
                    dialogChoice--;
                    if (dialogChoice == 3) {
                        dialogChoice = 2;
                    }
                    if (dialogChoice == 0) {
                        dialogChoice = 7;
                    }
                    // Both the old and the new choice are passed, so setPendingState can act on
                    // the change.
                    setPendingState(previousChoice, dialogChoice);
                    return;
                }
                // Moving forward skips 3 (2 goes to 4) and wraps 7 around to 1.
                if (GameCanvas.isKeyHeld(8192)) {
                    byte previousChoice = dialogChoice;
                    dialogChoice++;
                    if (dialogChoice == 3) {
                        dialogChoice = 4;
                    }
                    if (dialogChoice == 8) {
                        dialogChoice = 1;
                    }
                    setPendingState(previousChoice, dialogChoice);
                    return;
                }
                // isStartPressed always returns false, so only the key masks confirm here.
                if (!GameCanvas.isKeyHeld(262176) && !GameCanvas.isKeyHeld(65536) && !isStartPressed()) {
                    break;
                }
                // From the next frame on, the case matching this choice handles the keys.
                inputPhase = dialogChoice;
                // New game: if save record 0 exists, a warning dialog opens and phase 1 waits for
                // an answer. Otherwise the title images are unloaded and the stage restarts at
                // once.
                if (dialogChoice == 1) {
                    try {
                        if (GraphicsUtil.readRecord(0) != null) {
                            dialog = new TypewriterPager(GameData.primaryPanel);
                            dialog.showIndicator = false;
                            dialogText = "重新开始游戏会导致之前游戏记录全部丢失哦，确定要继续吗？";
                            dialog.setText(dialogText);
                            TypewriterPager.pageRevealed = true;
                            addSpriteE(0, 0, 0);
                            break;
                        }
                        unloadBeginImages();
                        restartStage();
                        return;
                    } catch (Exception ex) {
                        Exception copy = ex;
                        ex.printStackTrace();
                        return;
                    }
                }
                // The platform request is wrapped on its own, so the app is destroyed even if the
                // request throws.
                if (dialogChoice == 6) {
                    try {
                        GraphicsUtil.midlet.platformRequest("http://studio.example");
                    } catch (Exception ex) {}
                    GameMIDlet.getInstance().destroyApp(true);
                    return;
                }
                // Continue loads the saved record when one exists and restarts otherwise; either
                // way the menu phase goes back to 0.
                if (dialogChoice == 2) {
                    try {
                        if (GraphicsUtil.readRecord(0) != null) {
                            finishStage();
                        } else {
                            restartStage();
                        }
                    } catch (Exception ex) {
                        Exception copy = ex;
                        ex.printStackTrace();
                    }
                    unloadBeginImages();
                    inputPhase = 0;
                    return;
                }
                // The hint shown describes the current music setting, while bossName holds the
                // opposite text so phase 3 can swap them after a toggle.
                if (dialogChoice == 3) {
                    dialog = new TypewriterPager(GameData.primaryPanel);
                    dialog.showIndicator = false;
                    dialogText = GameData.flagD ? "关闭音乐可以使游戏更顺畅哦！"
                            : "开启音乐可以增强游戏的体验感，但是也要注意周围朋友的休息和手机的剩余电量哦~";
                    dialog.setText(dialogText);
                    TypewriterPager.pageRevealed = true;
                    if (GameData.flagD) {
                        bossName = "开启音乐可以增强游戏的体验感，但是也要注意周围朋友的休息和手机的剩余电量哦~";
                    } else {
                        bossName = "关闭音乐可以使游戏更顺畅哦！";
                    }
                    addSpriteB(0, 0, 0);
                    return;
                }
                // Help text is wrapped to the screen width minus 20. The height left is what
                // remains below bigFontImage, a 15-pixel gap and one text line.
                if (dialogChoice == 4) {
                    wrapText(new StringBuffer("故事简介\n\n生于现代的主角偶然被带回了过去的赤壁战场中，阴差阳错的加入了孙刘联军，并遇到了同样被时间所束缚的女孩儿曹华...\n\n操作说明\n\n数字键2468或方向键控制上下左右方向\n5键或中心键攻击\n9键使用极限攻击\n0键查看小地图"),
                            GameData.plainSmallFont, GameCanvas.width - 20, GameCanvas.height - bigFontImage.getHeight() - 15 - GameData.primaryPanel.lineHeight);
                    dialog = new TypewriterPager(GameData.primaryPanel);
                    return;
                }
                if (dialogChoice == 5) {
                    dialog = new TypewriterPager(GameData.primaryPanel);
                    return;
                }
                break;
            // Only acts while save record 0 exists; if it has gone, this phase does nothing each
            // frame and no key leads back to the menu.
            case 1:
                try {
                    if (GraphicsUtil.readRecord(0) != null) {
                        if (dialog != null) {
                            dialog.handleInput();
                        }
                        // Confirming the overwrite restarts the stage and releases cached image
                        // 36.
                        if (GameCanvas.isKeyHeld(262176) || GameCanvas.isKeyHeld(65536) || isStartPressed()) {
                            unloadBeginImages();
                            restartStage();
                            GameCanvas.images[36] = null;
                            break;
                        }
                        if (GameCanvas.isKeyHeld(131072) || isCancelPressed()) {
                            inputPhase = 0;
                        }
                    }
                    return;
                } catch (Exception ex) {
                    Exception copy = ex;
                    ex.printStackTrace();
                    return;
                }
            // Confirm toggles GameData.flagD. Turning music off closes the sound player and
            // turning it on plays musicId; the panel scroll is reset and the hint text swaps to
            // describe the next toggle.
            case 3:
                if (!GameCanvas.isKeyHeld(262176) && !GameCanvas.isKeyHeld(65536) && !isStartPressed()) {
                    if (!GameCanvas.isKeyHeld(131072) && !isCancelPressed()) {
                        break;
                    }
                    inputPhase = 0;
                    return;
                }
                if (GameData.flagD) {
                    GameData.flagD = false;
                    SoundPlayer.close();
                    GameData.primaryPanel.resetScroll();
                    bossName = "开启音乐可以增强游戏的体验感，但是也要注意周围朋友的休息和手机的剩余电量哦~";
                    return;
                }
                GameData.flagD = true;
                SoundPlayer.play(musicId);
                GameData.primaryPanel.resetScroll();
                bossName = "关闭音乐可以使游戏更顺畅哦！";
                return;
            // Cancel closes the help screen; the other keys page by linesPerPage. Example with 10
            // lines and 4 per page: offsets go 0, 4, 8, and a forward step from 8 reaches 12 ≥ 10,
            // so it reverts to 8. Paging back from 0 clamps to 0.
            case 4:
                if (!GameCanvas.isKeyHeld(131072) && !isCancelPressed()) {
                    if (!GameCanvas.isKeyHeld(4100) && !GameCanvas.isKeyHeld(16384)) {
                        if (!GameCanvas.isKeyHeld(8192) && !GameCanvas.isKeyHeld(32768)) {
                            break;
                        }
                        scrollOffset += linesPerPage;
                        if (scrollOffset >= itemList.size()) {
                            scrollOffset -= linesPerPage;
                            return;
                        }
                        break;
                    }
                    scrollOffset -= linesPerPage;
                    if (scrollOffset < 0) {
                        scrollOffset = 0;
                        return;
                    }
                    break;
                }
                itemList = null;
                inputPhase = 0;
                return;
            // Cancel drops the dialog and returns to the menu.
            case 5:
                if (!GameCanvas.isKeyHeld(131072) && !isCancelPressed()) {
                    break;
                }
                inputPhase = 0;
                dialog = null;
                return;
            // Exit takes two confirms: the first sets confirmExit and the second switches to state
            // 25. Cancel after the first confirm returns to the menu but leaves confirmExit true,
            // so the next visit exits on one confirm.
            case 7:
                if (confirmExit) {
                    if (!GameCanvas.isKeyHeld(262176) && !GameCanvas.isKeyHeld(65536) && !isStartPressed()) {
                        if (!GameCanvas.isKeyHeld(131072) && !isCancelPressed()) {
                            break;
                        }
                        inputPhase = 0;
                        return;
                    }
                    setState((byte) 25);
                    return;
                }
                if (!GameCanvas.isKeyHeld(262176) && !GameCanvas.isKeyHeld(65536) && !isStartPressed()) {
                    break;
                }
                confirmExit = true;
                break;
            default:
                break;
        }
    }

    /**
     * This helper and the three below always return false, so every input check rests on the
     * GameCanvas key masks alone.
     */
    public static boolean isCancelPressed() {
        return false;
    }

    private static boolean isFirePressed() {
        return false;
    }

    private static boolean isSelectPressed() {
        return false;
    }

    private static boolean isStartPressed() {
        return false;
    }

    private void paintScene2(Graphics graphics) {
        scene.render(graphics);
    }

    private void refreshScene() {
        scene.update();
    }

    /**
     * Returns true once the headline has left the right edge, and false on every other frame or
     * when headline is null.
     */
    private boolean slideMessage(Graphics graphics) {
        if (headline == null) {
            return false;
        }
        GameData.primaryPanel.setFont(GameData.plainSmallFont);
        // Every character is counted at the CJK glyph width, plus 10 pixels of padding.
        combo = headline.toCharArray().length * GameData.primaryPanel.getCjkCharWidth() + 10;
        comboTimer = GameData.primaryPanel.lineHeight + 6;
        // Shift binds looser than minus, so this is (width - combo) / 2, the centred X. Example:
        // width 240 and combo 130 give 55; from -30 the box moves to -24, -12, 6, 30, 60, then
        // snaps to 55. It holds until bonus passes 8, then accelerates again from speed 0.
        if (msgX >= GameCanvas.width - combo >> 1 && bonus <= 8) {
            bonus++;
            msgSpeed = 0;
            msgX = GameCanvas.width - combo >> 1;
        } else {
            msgSpeed += 6;
            msgX += msgSpeed;
        }
        drawBox(graphics, msgX, msgY, combo, comboTimer);
        GameData.primaryPanel.color = 0;
        GameData.primaryPanel.drawText(graphics, headline, msgX + 1, msgY + 3, 20);
        // Resetting bonus here lets the next pass hold at the centre again.
        if (msgX > GameCanvas.width) {
            msgX = -30;
            bonus = 0;
            return true;
        }
        return false;
    }

    /**
     * Box size comes from the character count of levelName. Example: width 240 and glyph width 12
     * give 19 characters per line; a 25-character name gives 2 lines, width 228 and height 2 ×
     * lineHeight + 8.
     */
    private void paintReward(Graphics graphics) {
        GameData.primaryPanel.setFont(GameData.plainSmallFont);
        int charsPerLine = GameCanvas.width / GameData.primaryPanel.getCjkCharWidth() - 1;
        int spare1 = 0;
        int spare2 = 0;
        int spare3 = 0;
        int spare4 = 0;
        int spare5 = 0;
        int length;
        int boxWidth;
        int boxHeight;
        if ((length = levelName.toCharArray().length) <= charsPerLine) {
            boxWidth = GameData.primaryPanel.getCjkCharWidth() * levelName.toCharArray().length + 8;
            boxHeight = GameData.primaryPanel.lineHeight + 8;
        } else {
            // The +1 adds a line even when the length is an exact multiple; for example, 38
            // characters give 3 lines.
            int lines = length / charsPerLine + 1;
            boxWidth = GameData.primaryPanel.getCjkCharWidth() * charsPerLine;
            boxHeight = lines * GameData.primaryPanel.lineHeight + 8;
        }
        // Horizontal centring uses the same rule as slideMessage, (width - boxWidth) / 2; the Y is
        // raised 30 pixels above centre.
        int boxX = GameCanvas.width - boxWidth >> 1;
        int boxY = (GameCanvas.height - boxHeight >> 1) - 30;
        // The banner form adds one line for the heading and draws the left half of bannerIcon. The
        // icon starts hintTimer pixels higher and drops one pixel per frame until hintIndex
        // reaches hintTimer.
        if (showBanner) {
            hintIndex++;
            if (hintIndex >= hintTimer) {
                hintIndex = hintTimer;
            }
            drawBox(graphics, 0, boxY, GameCanvas.width, boxHeight + GameData.primaryPanel.lineHeight);
            GraphicsUtil.drawRegionSafe(graphics, bannerIcon, 0, 0, bannerIcon.getWidth() >> 1, bannerIcon.getHeight(), 0, boxY - bannerIcon.getHeight() - hintTimer + hintIndex);
            GameData.primaryPanel.drawWrapped(graphics, "获得奖励：", boxX + 4, boxY + 4, boxWidth, boxHeight, 20);
            GameData.primaryPanel.drawWrapped(graphics, levelName, boxX + 4, boxY + 4 + GameData.primaryPanel.lineHeight, boxWidth, boxHeight, 20);
            // The prompt is centred by its character count and sits one extra line lower to clear
            // the heading line.
            GameData.primaryPanel.drawShadowed(graphics, "按0键继续",
                    GameCanvas.width - "按0键继续".toCharArray().length * GameData.primaryPanel.getCjkCharWidth() >> 1, boxY + boxHeight + 6 + GameData.primaryPanel.lineHeight,
                    20, 16777215, 0);
            return;
        }
        drawBox(graphics, 0, boxY, GameCanvas.width, boxHeight);
        GameData.primaryPanel.drawWrapped(graphics, levelName, boxX + 4, boxY + 4, boxWidth, boxHeight, 20);
        GameData.primaryPanel.drawShadowed(graphics, "按0键继续",
                GameCanvas.width - "按0键继续".toCharArray().length * GameData.primaryPanel.getCjkCharWidth() >> 1, boxY + boxHeight + 6, 20, 16777215,
                0);
    }

    /**
     * Three fills, each inset by one more pixel, give a two-step border in colours 1 and 2 around
     * a colour-3 body; widths or heights under 4 make the inner fills negative.
     */
    private static void drawBox(Graphics graphics, int x, int y, int w, int h) {
        graphics.setColor(ScreenEffects.colors[1]);
        graphics.fillRect(x, y, w, h);
        graphics.setColor(ScreenEffects.colors[2]);
        graphics.fillRect(x + 1, y + 1, w - 2, h - 2);
        graphics.setColor(ScreenEffects.colors[3]);
        graphics.fillRect(x + 2, y + 2, w - 4, h - 4);
    }

    /**
     * The sprite goes into layer 6; variant 1 also flips it, and the variant is stored in flipBits
     * before the unit stats are set.
     */
    private void addEffect(int x, int y, byte variant, int value) {
        Sprite sprite = Sprite.create(22, x, y, (byte) 2);
        SpriteLayers.add(6, sprite);
        sprite.setAnimation(value, 0);
        if (variant == 1) {
            sprite.toggleFlip(1);
        }
        sprite.flipBits = variant;
        initUnitStats(sprite);
    }

    /**
     * Restarts the bomb animation at the player's current position and makes it visible.
     */
    private void positionBomb() {
        bombSprite.setAnimation(0, 0);
        bombSprite.setPosition(player.x, player.y);
        bombSprite.visible = true;
    }

    /**
     * While the flag at animSlot is set, stats[frameIndex] counts up until it passes
     * stats[animIndex]; that frame clears the count and the flag and spawns nothing. Each earlier
     * frame spawns particle kind 18 for ids 1 and 5 to 8, 17 for id 4, and 16 for the rest.
     */
    private void tickHitEffect(Sprite sprite) {
        if (sprite.flags[animSlot]) {
            if (++sprite.stats[frameIndex] > sprite.stats[animIndex]) {
                sprite.stats[frameIndex] = 0;
                sprite.flags[animSlot] = false;
                return;
            }
            if (sprite.spriteId == 8 || sprite.spriteId == 7 || sprite.spriteId == 5 || sprite.spriteId == 6 || sprite.spriteId == 1) {
                spawnParticles(sprite.x, sprite.y, 18);
                return;
            }
            if (sprite.spriteId == 4) {
                spawnParticles(sprite.x, sprite.y, 17);
                return;
            }
            spawnParticles(sprite.x, sprite.y, 16);
        }
    }

    /**
     * Setting 1 makes paintBackground draw on exactly one following frame.
     */
    private void resetFlash() {
        flashTimer2 = 1;
    }

    /**
     * Draws nothing while flashTimer2 is 0; each draw uses up one count.
     */
    private void paintBackground(Graphics graphics) {
        if (flashTimer2 == 0) {
            return;
        }
        flashTimer2--;
        int width = backgroundImage3.getWidth();
        int height = backgroundImage3.getHeight();
        // The same image is drawn into four quadrants with transforms 0 to 3. The lower pair sits
        // at (height - 40) / 2, since shift binds looser than plus.
        GraphicsUtil.drawTransformedRegion(graphics, backgroundImage3, 0, 0, width, height, 0, 0, 0);
        GraphicsUtil.drawTransformedRegion(graphics, backgroundImage3, 0, 0, width, height, GameCanvas.width >> 1, 0, 2);
        GraphicsUtil.drawTransformedRegion(graphics, backgroundImage3, 0, 0, width, height, 0, -40 + GameCanvas.height >> 1, 1);
        GraphicsUtil.drawTransformedRegion(graphics, backgroundImage3, 0, 0, width, height, GameCanvas.width >> 1, -40 + GameCanvas.height >> 1, 3);
    }

    /**
     * Each of these helpers replaces effectSprite, so only the most recent sprite is kept and
     * painted by paintCursor; they differ only in the sprite type id.
     */
    private void addSpriteA(int animation, int x, int y) {
        effectSprite = Sprite.create(31, x, y, (byte) 4);
        effectSprite.setAnimation(animation, 0);
    }

    private void addSpriteB(int animation, int x, int y) {
        effectSprite = Sprite.create(32, x, y, (byte) 4);
        effectSprite.setAnimation(animation, 0);
    }

    private void addSpriteC(int animation, int x, int y) {
        effectSprite = Sprite.create(34, x, y, (byte) 4);
        effectSprite.setAnimation(animation, 0);
    }

    private void addSpriteD(int animation, int x, int y) {
        effectSprite = Sprite.create(33, x, y, (byte) 4);
        effectSprite.setAnimation(animation, 0);
    }

    private void addSpriteE(int animation, int x, int y) {
        effectSprite = Sprite.create(36, x, y, (byte) 4);
        effectSprite.setAnimation(animation, 0);
    }

    private void addSpriteF(int animation, int x, int y) {
        effectSprite = Sprite.create(40, x, y, (byte) 4);
        effectSprite.setAnimation(animation, 0);
    }

    private void addSpriteG(int animation, int x, int y) {
        effectSprite = Sprite.create(42, x, y, (byte) 4);
        effectSprite.setAnimation(animation, 0);
    }

    private void addSpriteH(int animation, int x, int y) {
        effectSprite = Sprite.create(37, x, y, (byte) 4);
        effectSprite.setAnimation(animation, 0);
    }

    private void addSpriteI(int animation, int x, int y) {
        effectSprite = Sprite.create(39, x, y, (byte) 4);
        effectSprite.setAnimation(animation, 0);
    }

    private void addSpriteJ(int animation, int x, int y) {
        effectSprite = Sprite.create(41, x, y, (byte) 4);
        effectSprite.setAnimation(animation, 0);
    }

    private void addSpriteK(int animation, int x, int y) {
        effectSprite = Sprite.create(38, x, y, (byte) 4);
        effectSprite.setAnimation(animation, 0);
    }

    private void addSpriteL(int animation, int x, int y) {
        effectSprite = Sprite.create(35, x, y, (byte) 4);
        effectSprite.setAnimation(animation, 0);
    }

    /**
     * Y is baseY below the camera top, and X is the right edge of the view; type 0 is placed at
     * the left edge. Types not listed leave effectSprite as it was.
     */
    private void dispatchSpawn(int type, int index) {
        int baseX = TileMap.cameraX + GameCanvas.width;
        int y = TileMap.cameraY + baseY;
        switch (type) {
            case 0:
                addSpriteA(index, baseX - GameCanvas.width, y);
                return;
            case 1:
                addSpriteB(index, baseX, y);
                return;
            case 5:
                addSpriteE(index, baseX, y);
                return;
            case 6:
                addSpriteL(index, baseX, y);
                return;
            case 7:
                addSpriteD(index, baseX, y);
                return;
            case 8:
                addSpriteC(index, baseX, y);
                return;
            case 9:
                addSpriteF(index, baseX, y);
                return;
            case 10:
                addSpriteG(index, baseX, y);
                return;
            case 11:
                addSpriteI(index, baseX, y);
                break;
            case 12:
                addSpriteJ(index, baseX, y);
                return;
            case 13:
                addSpriteK(index, baseX, y);
                return;
            case 27:
                addSpriteH(index, baseX, y);
                return;
            default:
                break;
        }
    }

    /**
     * Empties layer 14 by nulling each slot; the array keeps its length.
     */
    private static void clearSpriteGroup() {
        for (int index = 0; index < SpriteLayers.layers[14].length; index++) {
            SpriteLayers.layers[14][index] = null;
        }
    }

    /**
     * Places the sprite the same way as dispatchSpawn, so it stays fixed in the view as the camera
     * moves; it needs effectSprite to be non-null. A finished animation restarts from frame 0.
     */
    private void paintCursor(Graphics graphics) {
        int baseX = TileMap.cameraX + GameCanvas.width;
        int y = TileMap.cameraY + baseY;
        if (effectSprite.spriteId == 31) {
            effectSprite.setPosition(baseX - GameCanvas.width, y);
        } else {
            effectSprite.setPosition(baseX, y);
        }
        if (effectSprite.stepFrame()) {
            effectSprite.setAnimation(effectSprite.animationId, 0);
        }
        effectSprite.paint(graphics);
    }

    /**
     * Reuses the first hidden actor with an animation from randomInRange(3, 5); when every actor
     * is visible the request is dropped.
     */
    private void spawnFromPool(int x, int y) {
        for (int index = 0; index < actors.length; index++) {
            if (!actors[index].visible) {
                actors[index].visible = true;
                int random = GameData.randomInRange(3, 5);
                actors[index].setAnimation(random, 0);
                actors[index].setPosition(x, y);
                return;
            }
        }
    }

    /**
     * Picks a random on-screen point, kept at least 100 pixels from the top and MARGIN from the
     * bottom, and turns it into world coordinates by adding the camera offset; from level 79 on
     * the sprite is also flipped.
     */
    private void updateCursor() {
        current.visible = true;
        int randomX = GameData.randomInRange(0, GameCanvas.width);
        int randomY = GameData.randomInRange(100, GameCanvas.height - MARGIN);
        current.setAnimation(0, 0);
        current.setPosition(randomX + TileMap.cameraX, randomY + TileMap.cameraY);
        if (level >= 79) {
            current.toggleFlip(1);
        }
    }

    /**
     * Replaces activeSprite with type 30 in animation 0; the next helper uses animation 1 for the
     * selected look.
     */
    private void spawnHoverAt(int x, int y) {
        activeSprite = Sprite.create(30, x, y, (byte) 2);
        activeSprite.setAnimation(0, 0);
    }

    private void spawnHoverSelected(int x, int y) {
        activeSprite = Sprite.create(30, x, y, (byte) 2);
        activeSprite.setAnimation(1, 0);
    }

    /**
     * Loops the animations of ids 16, 17 and 29 in layer 1; every slot must hold a sprite, since
     * spriteId is read without a null check.
     */
    private static void updateTypeOneSprites() {
        for (int index = 0; index < SpriteLayers.layers[1].length; index++) {
            Sprite sprite;
            switch ((sprite = SpriteLayers.layers[1][index]).spriteId) {
                case 16:
                case 17:
                case 29:
                    if (sprite.stepFrame()) {
                        sprite.setAnimation(sprite.animationId, 0);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A layer-7 sprite shows only while active4 is set and the mission flag at its prevState is
     * true. On the first run, entries below GameData.modeB stay hidden; id 23 animates only while
     * visible.
     */
    private void updateSpriteVisibility() {
        for (int index = 0; index < SpriteLayers.layers[7].length; index++) {
            Sprite sprite = SpriteLayers.layers[7][index];
            if (active4) {
                if (Mission.flags[sprite.prevState]) {
                    sprite.visible = true;
                } else {
                    sprite.visible = false;
                }
                if (firstRun && sprite.prevState < GameData.modeB) {
                    sprite.visible = false;
                }
            } else {
                sprite.visible = false;
            }
            switch (sprite.spriteId) {
                case 23:
                    if (sprite.visible && sprite.stepFrame()) {
                        sprite.setAnimation(sprite.animationId, 0);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Special mode always sets active4. Otherwise active4 is true only while layer 5 is empty, and
     * that empty case also runs the intro scripts or resolves a blocked challenge.
     */
    private void updateRewardState() {
        if (isSpecialMode()) {
            active4 = true;
            return;
        }
        if (SpriteLayers.layers[5].length == 0) {
            if (firstRun && !paused && GameData.modeB == 0 && !autoFight && !allowSpecial) {
                // Successive calls load "begin1" and then "begin2"; after fadeLevel reaches 2
                // nothing more loads.
                if (fadeLevel == 0) {
                    loadScript("begin1");
                    fadeLevel = 1;
                } else if (fadeLevel == 1) {
                    loadScript("begin2");
                    fadeLevel = 2;
                }
            } else if (blocked) {
                // The battle resets, the player returns to the saved click point, and gold rises
                // by 1000, 1500 or 5000 for menuCursor 0, 1 or 2 before the cursor goes back to 0.
                resetBattle((byte) 24, (byte) -1);
                player.setPosition(clickX, clickY);
                blocked = false;
                dirty2 = true;
                message = challengeRewardTexts[menuCursor];
                if (menuCursor == 0) {
                    gold += 1000;
                }
                if (menuCursor == 1) {
                    gold += 1500;
                }
                if (menuCursor == 2) {
                    gold += 5000;
                }
                menuCursor = 0;
            }
            active4 = true;
            return;
        }
        active4 = false;
    }

    /**
     * Id 44 in layer 10 loops by restarting animation 0 when it ends.
     */
    private static void updateTypeTenSprites() {
        for (int index = 0; index < SpriteLayers.layers[10].length; index++) {
            Sprite sprite;
            switch ((sprite = SpriteLayers.layers[10][index]).spriteId) {
                case 44:
                    if (sprite.stepFrame()) {
                        sprite.setAnimation(0, 0);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Id 14 in animations 0, 1 or 14 turns toward dirX each frame and is removed through
     * spriteManager once its animation ends.
     */
    private void updateTypeNineSprites() {
        for (int index = 0; index < SpriteLayers.layers[9].length; index++) {
            Sprite sprite;
            switch ((sprite = SpriteLayers.layers[9][index]).spriteId) {
                case 14:
                    switch (sprite.animationId) {
                        case 0:
                        case 1:
                        case 14:
                            {
                                tryTurn(sprite, dirX);
                                if (sprite.stepFrame()) {
                                    spriteManager.remove(sprite);
                                }
                                continue;
                            }
                        default:
                            continue;
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Works with spawnFromPool: a pooled actor hides on the frame its animation ends, so that last
     * frame is not painted, and the slot is free for reuse.
     */
    private void paintEffects(Graphics graphics) {
        for (int index = 0; index < actors.length; index++) {
            if (actors[index].visible) {
                if (actors[index].stepFrame()) {
                    actors[index].visible = false;
                } else {
                    actors[index].paint(graphics);
                }
            }
        }
    }
}
