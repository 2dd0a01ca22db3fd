/*
 * Drives per-frame drawing for the game's screens from the state fields held in this class.
 * renderScreen branches on playerState: the world states share one layered path of map, overlays
 * and panels, and every other state is handed to a single painter. The settings-style sub-screen
 * is split between drawSubScreen and updateSubScreen, which share currentState, menuIndex,
 * needsRedraw, moveStep and the four slide offsets. updateSubScreen changes these values and the
 * next drawSubScreen call shows the result. drawWorld builds the world frame either directly on
 * the given Graphics or through this.graphics, copying transformMap afterwards. Most fields are
 * public, so any caller may change the state these methods read between frames.
 */
package unnamed;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ConditionRegistry {
    public boolean started = false;
    public Sprite player;
    public Sprite talkTarget;
    public Sprite battleBtn;
    public Sprite auxSprite;
    public int stateValue = 0;
    public String messageText = null;
    public String pendingText = null;
    public boolean loadingDone = false;
    public boolean menuOpen = false;
    public boolean data_initialized = false;
    public boolean eventRunning = false;
    public boolean cleaned = true;
    public boolean mapSprite = false;
    public boolean gateUnlocked = true;
    public boolean upButtonHidden = true;
    public boolean whiteScreen = false;
    public boolean downButtonHidden = true;
    public boolean inFX = false;
    public boolean inputLocked = false;
    public boolean game_play_battle = false;
    public boolean disposed = false;
    public boolean visible = true;
    public boolean overlayShown = false;
    public String tipText;
    public TextPanel textPager;
    public String nextMessage = null;
    public int skillPower = 1;
    public int taskId;
    public boolean dirty3 = false;
    public boolean gamepaused_ = false;
    public boolean cutsceneActive = false;
    public boolean controlEnabled = true;
    public boolean autoSaved = false;
    public Image bgImage;
    public Image waveImage;
    public Image panelImage;
    public Image enemyDeathImage;
    public Image transparencyImg;
    public Image settingsFrameImage;
    public Image dialogIconImage;
    public Image arrowImage;
    public Image cursorImage;
    public static Image sharedImage;
    public Image iconImage;
    public Image buttonImage;
    public Image titleImage;
    public Image loadingImg;
    public Image barImage;
    public Image headImage;
    public Image frameImage;
    public Image hpImage;
    public Image mpImage;
    public Image numberImage;
    public Image shadowImage;
    public boolean snowing;
    /**
     * Static, so shared by every instance. When either flag is set, drawWorld skips the scrolling
     * background and the tile map, but it still draws the scene, effects and HUD.
     */
    public static boolean gameover_ = false;
    public static boolean game_pause = false;
    public byte mapId;
    public byte subState;
    public byte effectType;
    public int drawMenuType;
    public byte playerState;
    public int stateTimer;
    public byte lastState;
    public byte prevState;
    public byte nextState;
    public Image transformMap;
    public Graphics graphics;
    /**
     * When set, drawWorld shakes this.graphics by 4 + fadeAmount pixels a frame in the fontBold
     * path until defaultFontSize counts down to zero, then clears this flag.
     */
    public static boolean introShown = false;
    public static boolean saveDone = false;
    /**
     * drawWorld uses this as a frame countdown for both kinds of shake. It is decremented once per
     * frame and put back to 4 when it reaches zero, so a shake ends on the fourth frame after it
     * starts.
     */
    public static int defaultFontSize = 4;
    public static int fadeAmount = 0;
    public boolean fontBold;
    public TileMap tileMap;
    /**
     * Millisecond time of the last icon frame step. drawSubScreen compares it with
     * dialogIconAnimDelay to decide when to advance dialogIconAnimFrame.
     */
    public long dialogIconAnimLastTime;
    public int musicId;
    public int dialogIconAnimDelay;
    public int dialogIconAnimFrame;
    public int dialogIconAnimFrameMax;
    public int dialogIconAnimStep;
    /**
     * Wrapped lines for the paged text page. moveStep indexes the first visible line and only
     * moves in whole steps of linesPerPage, kept between 0 and textLines.size().
     */
    private Vector textLines;
    private int linesPerPage;
    private int moveStep;
    public byte subMenuMode;
    public int titleOffsetX;
    /**
     * Pixels the slide offsets move per frame during the coarse approach. slideStepFine is used
     * for the overshoot and for settling back.
     */
    public int slideStep;
    public int slideStepFine;
    public boolean showExitConfirm;
    /**
     * drawWorld draws the scrolling band only while lifePoints is at least this value.
     */
    public int bandThreshold;
    public int lifePoints;
    /**
     * Cell of the four-cell wave strip to draw next, cycling 0, 1, 2, 3.
     */
    public int waveFrame;
    public Image[] frameImages;
    /**
     * Selected row of the sub-screen list. Key handling keeps it within 2 to 4, and the highlight
     * is drawn at itemsTop + (menuIndex - 1) * 2 * row height.
     */
    public byte menuIndex;
    public byte currentState;
    /**
     * True while the list items slide in. During that time drawSubScreen draws the items at the
     * animated offsets, and updateSubScreen ignores all input except the skip key.
     */
    public boolean needsRedraw;
    /**
     * firstXOffset is never drawn, but it decides when each slide phase ends. enemyXOffset and
     * shieldEndXOffset move opposite to it, and shieldXOffset moves with it.
     */
    public int firstXOffset;
    public int enemyXOffset;
    public int shieldXOffset;
    public int shieldEndXOffset;
    /**
     * 0 while the items approach and overshoot, 1 while they settle back to titleOffsetX.
     */
    public int slidePhase;
    public int fadeOffset;

    // Draws two clipped copies of the current frame of a four-frame strip, then advances the frame.
    private void drawWave(Graphics g2, int x, int y) {
        // The strip holds four equal cells side by side, so one cell is a quarter of its width.
        // For example, a 128-px strip gives 32-px cells, and frame 2 shifts the image 64 px left
        // so that cell lands in the clip window.
        int imageWidth = this.waveImage.getWidth() >> 2;
        int height = this.waveImage.getHeight();
        if (this.waveFrame == 0) {
            g2.setClip(x, y, imageWidth, height);
            g2.drawImage(this.waveImage, x, y, 20);
            // A second copy 20 px to the left uses the same cell, clipped to its own one-cell
            // window.
            g2.setClip(x - 20, y, imageWidth, height);
            g2.drawImage(this.waveImage, x - 20, y, 20);
            ++this.waveFrame;
        } else if (this.waveFrame == 1) {
            g2.setClip(x, y, imageWidth, height);
            g2.drawImage(this.waveImage, x - imageWidth, y, 20);
            g2.setClip(x - 20, y, imageWidth, height);
            g2.drawImage(this.waveImage, x - 20 - imageWidth, y, 20);
            ++this.waveFrame;
        } else if (this.waveFrame == 2) {
            g2.setClip(x, y, imageWidth, height);
            g2.drawImage(this.waveImage, x - (imageWidth << 1), y, 20);
            g2.setClip(x - 20, y, imageWidth, height);
            g2.drawImage(this.waveImage, x - 20 - (imageWidth << 1), y, 20);
            ++this.waveFrame;
        } else if (this.waveFrame == 3) {
            g2.setClip(x, y, imageWidth, height);
            g2.drawImage(this.waveImage, x - imageWidth * 3, y, 20);
            g2.setClip(x - 20, y, imageWidth, height);
            g2.drawImage(this.waveImage, x - 20 - imageWidth * 3, y, 20);
            this.waveFrame = 0;
        }
        // Restores the full-canvas clip so later drawing is not cut to the last cell window.
        g2.setClip(0, 0, GameCanvas.width, GameCanvas.height);
    }

    /**
     * Fills frameImages from /gmg/0.png, /gmg/1.png and so on, one file per slot; the array must
     * already be allocated at the wanted length. A file that fails to load is skipped silently,
     * its slot keeps its previous value, and the loop goes on.
     */
    private void loadImages() {
        int i;
        for (i = 0; i < this.frameImages.length; ++i) {
            try {
                this.frameImages[i] = Image.createImage("/gmg/" + i + ".png");
                continue;
            }
            catch (Exception exception) {}
        }
    }

    /**
     * Places four pieces with the top-left anchor: piece 4 at the origin, piece 3 centred
     * horizontally at y 100, piece 0 at bottom-left and piece 1 at bottom-right. Slots 0, 1, 3 and
     * 4 must hold images.
     */
    private void drawFrameCorners(Graphics g2) {
        g2.drawImage(this.frameImages[4], 0, 0, 20);
        // Shift binds more loosely than minus, so this is (width - image width) / 2, which centres
        // the piece.
        g2.drawImage(this.frameImages[3], GameCanvas.width - this.frameImages[3].getWidth() >> 1, 100, 20);
        g2.drawImage(this.frameImages[0], 0, GameCanvas.height - this.frameImages[0].getHeight(), 20);
        // The y uses image 0's height, so both bottom pieces share the baseline set by image 0.
        g2.drawImage(this.frameImages[1], GameCanvas.width - this.frameImages[1].getWidth(), GameCanvas.height - this.frameImages[0].getHeight(), 20);
    }

    /**
     * The world states share one layered path, and each other state returns after a single
     * painter. A state with no case draws nothing.
     */
    public final void renderScreen(Graphics g2) {
        switch (this.playerState) {
            case 0:
            case 9:
            case 10:
            case 13:
            case 16:
            case 17:
            case 21:
            case 22: {
                // The map and scene come first; every later call in this block draws on top of
                // them, in the order written.
                this.drawWorld(g2);
                if (this.isSpecialMode()) {
                    if (this.dirty3) {
                        GameData.executionActionsFont.setFont(GameData.plainSmallFont);
                        GameData.executionActionsFont.color = 0;
                        // The label box fits two characters plus 3 px padding on each side and 2
                        // px above and below. It is centred on talkTarget's x and raised 90 px
                        // above its y, and subtracting the camera position makes both
                        // screen-relative.
                        int boxWidth = GameData.executionActionsFont.charWidth() * 2 + 6;
                        int boxHeight = GameData.executionActionsFont.lineHeight + 4;
                        int boxX = this.talkTarget.x - (boxWidth >> 1) - TileMap.cameraX;
                        int boxY = this.talkTarget.y - 90 - TileMap.cameraY;
                        this.drawBox(g2, boxX, boxY, boxWidth, boxHeight);
                        GameData.executionActionsFont.drawText(g2, "\u4ea4\u8c08", boxX + 3, boxY + 2, 20);
                    }
                    this.drawItemMarkers(g2);
                }
                this.drawInfoBar(g2);
                this.drawMarkers(g2);
                if (this.game_play_battle) {
                    this.drawMessage(g2);
                }
                if (this.disposed) {
                    this.drawPlaceholder(g2);
                }
                if (this.data_initialized) {
                    this.drawPopup(g2);
                }
                if (!this.cleaned) {
                    this.drawBackButton(g2);
                }
                if (!this.gateUnlocked) {
                    this.drawOkButton(g2);
                }
                if (!this.upButtonHidden) {
                    this.drawUpButton(g2);
                }
                if (!this.downButtonHidden) {
                    this.drawDownButton(g2);
                }
                // The full-screen black fill (mapSprite) and then the white fill (whiteScreen)
                // hide everything drawn so far. The slide message, task animation and state panels
                // drawn below still appear on top of them.
                if (this.mapSprite) {
                    g2.setColor(0);
                    g2.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                }
                if (this.whiteScreen) {
                    g2.setColor(16777215);
                    g2.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                }
                // inFX holds what slideMessage returned on the latest frame only.
                this.inFX = this.slideMessage(g2);
                this.drawTaskAnim(g2);
                // Each world state then adds its own panel. State 13 draws nothing here and
                // instead clears completed items.
                if (this.playerState == 9) {
                    this.paintReward(g2);
                } else if (this.playerState == 13) {
                    this.clearCompletedItems();
                } else if (this.playerState == 10) {
                    this.paintDialog(g2);
                } else if (this.playerState == 16) {
                    this.paintContent(g2);
                } else if (this.playerState == 21) {
                    this.drawShortcutHelp(g2);
                } else if (this.playerState == 22) {
                    this.drawRewardPanel(g2);
                } else if (this.playerState == 17) {
                    // State 17 waits on stateTimer. Once the timer passes 5, confirmDialog(1) runs
                    // and the state becomes 18, so from a timer of 0 this takes six frames.
                    ++this.stateTimer;
                    if (this.stateTimer > 5) {
                        this.confirmDialog(1);
                        this.setState((byte)18);
                    }
                }
                // While paused, every sprite in layer 10 with spriteId 44 gets the same
                // two-character label box as the talk target, placed from that sprite's own
                // position.
                if (this.gamepaused_) {
                    GameData.executionActionsFont.setFont(GameData.plainSmallFont);
                    GameData.executionActionsFont.color = 0;
                    int i = 0;
                    while (i < SpriteLayers.layers[10].length) {
                        if (SpriteLayers.layers[10][i].spriteId == 44) {
                            Sprite sprite = SpriteLayers.layers[10][i];
                            int boxWidth = GameData.executionActionsFont.charWidth() * 2 + 6;
                            int boxHeight = GameData.executionActionsFont.lineHeight + 4;
                            int boxX = sprite.x - (boxWidth >> 1) - TileMap.cameraX;
                            int boxY = sprite.y - 90 - TileMap.cameraY;
                            this.drawBox(g2, boxX, boxY, boxWidth, boxHeight);
                            GameData.executionActionsFont.drawText(g2, "\u50a8\u5b58", boxX + 3, boxY + 2, 20);
                        }
                        ++i;
                    }
                }
                // Snow covers only the top third of the screen and is drawn after the HUD. Here
                // the return and the break end the method the same way.
                if (this.snowing) {
                    ScreenEffects.drawSnow(g2, GameCanvas.width, GameCanvas.height / 3);
                    return;
                }
                break;
            }
            case 1: {
                this.drawMenuScreen(g2);
                return;
            }
            case 4: {
                this.paintScene(g2);
                return;
            }
            case 5: {
                this.drawLoadingScreen(g2);
                return;
            }
            // Draws the mission panel and then two white text lines at the top-left showing taskId
            // and skillPower.
            case 7: {
                Mission.drawPanel(g2);
                g2.setColor(16777215);
                g2.drawString("\u5f53\u524d\u4efb\u52a1\u53f7\uff1a" + this.taskId, 0, 0, 20);
                g2.drawString("\u5f53\u524d\u811a\u672c\u53f7\uff1a" + this.skillPower, 0, 30, 20);
                return;
            }
            case 8: {
                this.drawMap(g2);
                return;
            }
            case 11: {
                this.paintDetail(g2);
                return;
            }
            case 12: {
                this.drawArchiveDialog(g2);
                return;
            }
            case 14: {
                this.drawListScreen(g2);
                return;
            }
            case 15: {
                this.drawSaveMenu(g2);
                // Breaks instead of returning, which ends the method the same way as its
                // neighbours.
                break;
            }
            case 18: {
                this.paintScene2(g2);
                return;
            }
            case 19: {
                this.drawSubScreen(g2);
                return;
            }
            case 23: {
                this.paintScreen(g2);
                return;
            }
            case 25: {
                this.drawFrameCorners(g2);
                return;
            }
            case 26: {
                this.drawLogo(g2);
                return;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Paints the sub-screen for currentState: 0 is the list with its slide-in, 1 to 3 are detail
     * pages that share a frame and title, and 4 is the leave prompt. Row height and cell width
     * both come from the ziBig strip, which is split into eight equal cells.
     */
    private void drawSubScreen(Graphics g2) {
        switch (this.currentState) {
            case 0: {
                g2.setColor(0);
                g2.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                int menuWidth = GameCanvas.width;
                int menuHeight = GameCanvas.height;
                int menuX = 0;
                int menuY = 0;
                g2.setColor(0);
                g2.fillRect(0, 0, menuWidth, menuHeight);
                GraphicsUtil.drawFramedBox(g2, this.settingsFrameImage, this.transparencyImg, 0, 0, menuWidth, menuHeight);
                // Loaded lazily on the first list draw. Cases 1 to 3 use loadingImg without this
                // check, so they depend on state 0 having drawn first.
                if (this.loadingImg == null) {
                    try {
                        this.loadingImg = Image.createImage("/ziBig.png");
                    }
                    catch (IOException iOException) {
                        iOException.printStackTrace();
                    }
                }
                // For example, a 320-px strip gives 40-px cells. The title is cell 2, and the list
                // rows use cells 3, 4 and 7.
                int cellWidth = this.loadingImg.getWidth() / 8;
                int titleX = GameCanvas.width - cellWidth >> 1;
                GraphicsUtil.drawRegionSafe(g2, this.loadingImg, 2 * cellWidth, 0, cellWidth, this.loadingImg.getHeight(), titleX, 10);
                GraphicsUtil.drawFramedBox(g2, this.settingsFrameImage, this.transparencyImg, titleX - 5, 7, cellWidth + 10, this.loadingImg.getHeight() + 6);
                // The list starts a quarter of the way down the screen less 15 px. Rows sit 2, 4
                // and 6 row heights below that, leaving a row-high gap between them.
                int itemsTop = (GameCanvas.height >> 2) - 15;
                if (this.needsRedraw) {
                    // Items are still sliding in from both sides
                    if (this.firstXOffset == 0) {
                        this.firstXOffset = this.titleOffsetX - 30;
                        this.enemyXOffset = this.titleOffsetX + 30;
                        this.shieldXOffset = this.titleOffsetX - 30;
                        this.shieldEndXOffset = this.titleOffsetX + 30;
                    }
                    GraphicsUtil.drawRegionSafe(g2, this.loadingImg, 3 * cellWidth, 0, cellWidth, this.loadingImg.getHeight(), this.enemyXOffset, itemsTop + this.loadingImg.getHeight() * 2);
                    GraphicsUtil.drawRegionSafe(g2, this.loadingImg, 4 * cellWidth, 0, cellWidth, this.loadingImg.getHeight(), this.shieldXOffset, itemsTop + this.loadingImg.getHeight() * 4);
                    GraphicsUtil.drawRegionSafe(g2, this.loadingImg, 7 * cellWidth, 0, cellWidth, this.loadingImg.getHeight(), this.shieldEndXOffset, itemsTop + this.loadingImg.getHeight() * 6);
                    // During the slide the method stops here, so the selection highlight and side
                    // bars appear only once the items are at rest.
                    break;
                }
                GraphicsUtil.drawRegionSafe(g2, this.loadingImg, 3 * cellWidth, 0, cellWidth, this.loadingImg.getHeight(), this.titleOffsetX, itemsTop + this.loadingImg.getHeight() * 2);
                GraphicsUtil.drawRegionSafe(g2, this.loadingImg, 4 * cellWidth, 0, cellWidth, this.loadingImg.getHeight(), this.titleOffsetX, itemsTop + this.loadingImg.getHeight() * 4);
                GraphicsUtil.drawRegionSafe(g2, this.loadingImg, 7 * cellWidth, 0, cellWidth, this.loadingImg.getHeight(), this.titleOffsetX, itemsTop + this.loadingImg.getHeight() * 6);
                int selectionX = GameCanvas.width - cellWidth >> 1;
                // menuIndex 2 gives itemsTop + 2 * height, which matches the first row; indexes 3
                // and 4 match the second and third rows.
                int selectionY = itemsTop + (this.menuIndex - 1) * this.loadingImg.getHeight() * 2;
                g2.setColor(0);
                GraphicsUtil.drawFramedBox(g2, this.enemyDeathImage, this.enemyDeathImage, selectionX, selectionY, cellWidth, this.loadingImg.getHeight());
                this.drawSideBars(g2);
                return;
            }
            case 1:
            case 2:
            case 3: {
                g2.setFont(GameData.plainSmallFont);
                g2.setColor(ScreenEffects.colors[2]);
                g2.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                int menuWidth = GameCanvas.width;
                int menuHeight = GameCanvas.height;
                int menuX = GameCanvas.width - menuWidth >> 1;
                int menuY = GameCanvas.height - menuHeight >> 1;
                GraphicsUtil.drawFramedBox(g2, this.settingsFrameImage, this.transparencyImg, menuX, menuY, menuWidth, menuHeight);
                int cellWidth = this.loadingImg.getWidth() / 8;
                int titleX = GameCanvas.width - cellWidth >> 1;
                // The title uses cell menuIndex + 1, so index 2 shows cell 3 and index 3 shows
                // cell 4, the same cells those rows use in the list.
                GraphicsUtil.drawRegionSafe(g2, this.loadingImg, (this.menuIndex + 1) * cellWidth, 0, cellWidth, this.loadingImg.getHeight(), titleX, 10);
                GraphicsUtil.drawFramedBox(g2, this.settingsFrameImage, this.transparencyImg, titleX - 5, 7, cellWidth + 10, this.loadingImg.getHeight() + 6);
                switch (this.currentState) {
                    case 1: {
                        this.drawBox(g2, 0, 250, GameCanvas.width, GameCanvas.height - 250);
                        GameData.executionActionsFont.setFont(GameData.plainSmallFont);
                        GameData.executionActionsFont.color = 0;
                        GameData.executionActionsFont.paintPageSlide(g2, this.tipText, 20, 270, GameCanvas.width - 40);
                        if (this.battleBtn != null) {
                            this.battleBtn.setAnimation(0, 0);
                        }
                        g2.setColor(0);
                        // The x comes from musicOffLabel's width whichever label is shown, so both
                        // labels start at the same spot, 30 px clear of the right edge.
                        int labelX = GameCanvas.width - g2.getFont().stringWidth(GameTexts.musicOffLabel) - 30;
                        if (GameData.musicEnabled) {
                            g2.drawString(GameTexts.musicOnLabel, labelX, 140, 20);
                        } else {
                            g2.drawString(GameTexts.musicOffLabel, labelX, 140, 20);
                        }
                        long currentTimeMillis = System.currentTimeMillis();
                        // The icon frame advances by time rather than by draw count: once per
                        // dialogIconAnimDelay ms, wrapping to 0 after dialogIconAnimFrameMax.
                        if (currentTimeMillis >= this.dialogIconAnimLastTime + (long)this.dialogIconAnimDelay) {
                            ++this.dialogIconAnimFrame;
                            if (this.dialogIconAnimFrame > this.dialogIconAnimFrameMax) {
                                this.dialogIconAnimFrame = 0;
                            }
                            this.dialogIconAnimLastTime = currentTimeMillis;
                        }
                        // The icon starts just left of the label and moves right by
                        // dialogIconAnimStep per frame. Its y centres it on the text line at y
                        // 140.
                        int iconX = labelX - this.dialogIconImage.getWidth() + this.dialogIconAnimFrame * this.dialogIconAnimStep;
                        int iconY = 140 + (g2.getFont().getHeight() - this.dialogIconImage.getHeight() >> 1);
                        // Only the right half of dialogIconImage is drawn, using transform value
                        // 2.
                        GraphicsUtil.drawTransformedRegion(g2, this.dialogIconImage, this.dialogIconImage.getWidth() >> 1, 0, this.dialogIconImage.getWidth() >> 1, this.dialogIconImage.getHeight(), iconX, iconY, 2);
                        break;
                    }
                    case 2: {
                        g2.setColor(0);
                        int textTop = this.loadingImg.getHeight() + 15;
                        g2.setFont(GameData.plainSmallFont);
                        this.drawTextPage(g2, this.moveStep, 10, textTop);
                        // Page indicator: current page / total pages
                        int page = this.moveStep / this.linesPerPage + 1;
                        int fullPages = this.textLines.size() / this.linesPerPage;
                        int extraPage = this.textLines.size() % this.linesPerPage == 0 ? 0 : 1;
                        String pageText = page + "/" + (fullPages + extraPage);
                        g2.drawString(pageText, GameCanvas.width - GameData.plainSmallFont.stringWidth(pageText) >> 1, GameCanvas.height - GameData.plainSmallFont.getHeight() - 10, 20);
                        break;
                    }
                    case 3: {
                        GameData.executionActionsFont.setFont(GameData.plainSmallFont);
                        GameData.executionActionsFont.color = 0;
                        int i = 0;
                        while (i < GameTexts.contactInfo.length) {
                            // Anchor 17 (top plus horizontal centre) centres each line on the
                            // screen; lines are 15 px apart.
                            GameData.executionActionsFont.drawText(g2, GameTexts.contactInfo[i], GameCanvas.width >> 1, this.loadingImg.getHeight() + 15 * i, 17);
                            ++i;
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                this.drawSideBars(g2);
                return;
            }
            case 4: {
                // Until updateSubScreen arms the prompt, this state draws nothing.
                if (this.showExitConfirm) {
                    g2.setColor(0);
                    g2.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                    GameData.executionActionsFont.setFont(GameData.plainSmallFont);
                    GameData.executionActionsFont.color = 0xFFFFFF;
                    GameData.executionActionsFont.drawText(g2, "\u786e\u5b9a\u8fd4\u56de\u4e3b\u754c\u9762\u5417\uff1f", GameCanvas.width - GameData.plainSmallFont.stringWidth("\u786e\u5b9a\u8981\u9000\u51fa\u6e38\u620f\u5417\uff1f") >> 1, GameCanvas.height - GameData.plainSmallFont.getHeight() >> 1, 20);
                    g2.setColor(16777215);
                    // The two answer labels sit at the bottom-left and bottom-right corners.
                    g2.drawString("\u662f", 0, GameCanvas.height - GameData.plainSmallFont.getHeight(), 20);
                    g2.drawString("\u5426", GameCanvas.width - GameData.plainSmallFont.stringWidth("\u5426"), GameCanvas.height - GameData.plainSmallFont.getHeight(), 20);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Reads keys for the sub-screen once per frame. While needsRedraw is set, it runs the slide-in
     * animation and reacts to nothing but the skip key. It updates currentState, menuIndex,
     * moveStep and the offsets that the next drawSubScreen call reads.
     */
    private void updateSubScreen() {
        if (this.needsRedraw) {
            // Slide-in animation: move towards the target, overshoot a little, then settle back
            if (GameCanvas.isKeyPressed(-1)) {
                // Key code -1 ends the slide early. The offsets may still move once below, but
                // drawing stops reading them once needsRedraw is false.
                this.needsRedraw = false;
            }
            // Example with titleOffsetX 100, slideStep 10 and slideStepFine 2: firstXOffset goes
            // 70, 80, 90, 100, then 102 up to 110, then 108 down to 100, and the next call snaps
            // all four offsets to 100.
            if (this.firstXOffset < this.titleOffsetX && this.slidePhase == 0) {
                this.firstXOffset += this.slideStep;
                this.enemyXOffset -= this.slideStep;
                this.shieldXOffset += this.slideStep;
                this.shieldEndXOffset -= this.slideStep;
                return;
            }
            if (this.firstXOffset < this.titleOffsetX + 10 && this.slidePhase == 0) {
                this.firstXOffset += this.slideStepFine;
                this.enemyXOffset -= this.slideStepFine;
                this.shieldXOffset += this.slideStepFine;
                this.shieldEndXOffset -= this.slideStepFine;
                return;
            }
            // Once the overshoot reaches titleOffsetX + 10, the phase latches to 1 so the two
            // approach branches stop firing while the items move back.
            this.slidePhase = 1;
            if (this.firstXOffset > this.titleOffsetX) {
                this.firstXOffset -= this.slideStepFine;
                this.enemyXOffset += this.slideStepFine;
                this.shieldXOffset -= this.slideStepFine;
                this.shieldEndXOffset += this.slideStepFine;
                return;
            }
            // Snapping all four to the target removes any leftover when the fine step does not
            // divide the distance evenly.
            int targetX = this.titleOffsetX;
            this.shieldEndXOffset = targetX;
            this.shieldXOffset = targetX;
            this.enemyXOffset = targetX;
            this.firstXOffset = targetX;
            this.needsRedraw = false;
            return;
        }
        switch (this.currentState) {
            case 0:
                // In the list, cancel leaves the screen, and the two other keys move the
                // selection, which cycles through 2, 3 and 4.
                if (!GameCanvas.isKeyPressed(131072) && !isCancelPressed()) {
                    if (GameCanvas.isKeyPressed(4096)) {
                        this.menuIndex--;
                        // Moving up from 2 reaches 1, which wraps to 4; moving down from 4 reaches
                        // 5, which wraps to 2.
                        if (this.menuIndex <= 1) {
                            this.menuIndex = 4;
                            return;
                        }
                        break;
                    }
                    if (GameCanvas.isKeyPressed(8192)) {
                        this.menuIndex++;
                        if (this.menuIndex >= 5) {
                            this.menuIndex = 2;
                            return;
                        }
                        break;
                    }
                    if (!GameCanvas.isKeyPressed(65536) && !GameCanvas.isKeyPressed(262176) && !isConfirmPressed()) {
                        break;
                    }
                    // Confirm opens the page whose state equals the selected index. Index 4 has no
                    // setup here and goes straight to the leave prompt.
                    this.currentState = this.menuIndex;
                    if (this.menuIndex == 1) {
                        this.tipText = GameData.musicEnabled
                                ? "\u5173\u95ed\u97f3\u4e50\u53ef\u4ee5\u4f7f\u6e38\u620f\u66f4\u987a\u7545\u54e6\uff01"
                                : "\u5f00\u542f\u97f3\u4e50\u53ef\u4ee5\u589e\u5f3a\u6e38\u620f\u7684\u4f53\u9a8c\u611f\uff0c\u4f46\u662f\u4e5f\u8981\u6ce8\u610f\u5468\u56f4\u670b\u53cb\u7684\u4f11\u606f\u548c\u624b\u673a\u7684\u5269\u4f59\u7535\u91cf\u54e6~";
                        this.resetScroll(0, 0, 0);
                        this.subMenuMode = 0;
                        return;
                    }
                    if (this.menuIndex == 2) {
                        this.textPager = new TextPanel(GameData.executionActionsFont);
                        this.subMenuMode = 4;
                        // The story text is wrapped to the screen width less 20, and to the height
                        // left below the title less 15 px and one font line.
                        this.wrapText(new StringBuffer("\u6545\u4e8b\u7b80\u4ecb\n\n\u751f\u4e8e\u73b0\u4ee3\u7684\u4e3b\u89d2\u5076\u7136\u88ab\u5e26\u56de\u4e86\u8fc7\u53bb\u7684\u8d64\u58c1\u6218\u573a\u4e2d\uff0c\u9634\u5dee\u9633\u9519\u7684\u52a0\u5165\u4e86\u5b59\u5218\u8054\u519b\uff0c\u5e76\u9047\u5230\u4e86\u540c\u6837\u88ab\u65f6\u95f4\u6240\u675f\u7f1a\u7684\u5973\u5b69\u513f\u66f9\u534e...\n\n\u64cd\u4f5c\u8bf4\u660e\n\n\u6570\u5b57\u952e2468\u6216\u65b9\u5411\u952e\u63a7\u5236\u4e0a\u4e0b\u5de6\u53f3\u65b9\u5411\n5\u952e\u6216\u4e2d\u5fc3\u952e\u653b\u51fb\n9\u952e\u4f7f\u7528\u6781\u9650\u653b\u51fb\n0\u952e\u67e5\u770b\u5c0f\u5730\u56fe"),
                                GameData.plainSmallFont, GameCanvas.width - 20, GameCanvas.height - this.loadingImg.getHeight() - 15 - GameData.executionActionsFont.lineHeight);
                        return;
                    }
                    if (this.menuIndex == 3) {
                        this.textPager = new TextPanel(GameData.executionActionsFont);
                        this.subMenuMode = 5;
                        return;
                    }
                    break;
                }
                // Leaving reseeds the offsets 30 px to each side and sets needsRedraw, so the next
                // visit plays the slide again.
                this.setState((byte)0);
                this.currentState = 0;
                this.needsRedraw = true;
                this.slidePhase = 0;
                this.firstXOffset = this.titleOffsetX - 30;
                this.enemyXOffset = this.titleOffsetX + 30;
                this.shieldXOffset = this.titleOffsetX - 30;
                this.shieldEndXOffset = this.titleOffsetX + 30;
                this.subMenuMode = 0;
                return;
            case 1:
                if (!GameCanvas.isKeyPressed(262176) && !GameCanvas.isKeyPressed(65536) && !isConfirmPressed()) {
                    if (!GameCanvas.isKeyPressed(131072) && !isCancelPressed()) {
                        break;
                    }
                    this.currentState = 0;
                    return;
                }
                // Confirm toggles music, stopping it or starting track musicId. tipText switches
                // to the message for the new setting, the same choice made when the page opened.
                if (GameData.musicEnabled) {
                    GameData.musicEnabled = false;
                    MusicPlayer.stop();
                    GameData.executionActionsFont.reset();
                    this.tipText = "\u5f00\u542f\u97f3\u4e50\u53ef\u4ee5\u589e\u5f3a\u6e38\u620f\u7684\u4f53\u9a8c\u611f\uff0c\u4f46\u662f\u4e5f\u8981\u6ce8\u610f\u5468\u56f4\u670b\u53cb\u7684\u4f11\u606f\u548c\u624b\u673a\u7684\u5269\u4f59\u7535\u91cf\u54e6~";
                    return;
                }
                GameData.musicEnabled = true;
                MusicPlayer.play(this.musicId);
                GameData.executionActionsFont.reset();
                this.tipText = "\u5173\u95ed\u97f3\u4e50\u53ef\u4ee5\u4f7f\u6e38\u620f\u66f4\u987a\u7545\u54e6\uff01";
                return;
            case 2:
                if (!GameCanvas.isKeyPressed(131072) && !isCancelPressed()) {
                    if (!GameCanvas.isKeyPressed(4100) && !GameCanvas.isKeyPressed(16384)) {
                        if (!GameCanvas.isKeyPressed(8192) && !GameCanvas.isKeyPressed(32768)) {
                            break;
                        }
                        // Paging down adds one page and undoes it if the page would start past the
                        // end. For example, with 23 lines and 10 per page, 20 + 10 = 30 is at
                        // least 23, so moveStep stays at 20.
                        this.moveStep += this.linesPerPage;
                        if (this.moveStep >= this.textLines.size()) {
                            this.moveStep -= this.linesPerPage;
                            return;
                        }
                        break;
                    }
                    // Paging up clamps at the first line.
                    this.moveStep -= this.linesPerPage;
                    if (this.moveStep < 0) {
                        this.moveStep = 0;
                        return;
                    }
                    break;
                }
                this.currentState = 0;
                // Clearing the wrapped lines on exit means they are only rebuilt when the page is
                // opened again from the list.
                this.textLines = null;
                this.subMenuMode = 0;
                return;
            case 3:
                if (!GameCanvas.isKeyPressed(131072) && !isCancelPressed()) {
                    break;
                }
                this.currentState = 0;
                this.subMenuMode = 0;
                return;
            case 4:
                // Leaving takes two steps: the first confirm only arms the prompt, and the second
                // clears the game state and switches to state 12.
                if (this.showExitConfirm) {
                    if (!GameCanvas.isKeyPressed(262176) && !GameCanvas.isKeyPressed(65536) && !isConfirmPressed()) {
                        if (!GameCanvas.isKeyPressed(131072) && !isCancelPressed()) {
                            break;
                        }
                        this.currentState = 0;
                        return;
                    }
                    this.subMenuMode = 0;
                    this.currentState = 0;
                    this.clearGameState();
                    this.setState((byte)12);
                    return;
                }
                if (!GameCanvas.isKeyPressed(262176) && !GameCanvas.isKeyPressed(65536) && !isConfirmPressed()) {
                    break;
                }
                this.showExitConfirm = true;
                break;
            default:
                break;
        }
    }

    /**
     * With fontBold set, the map and scene are drawn through this.graphics, shaken by translating
     * it, and then transformMap is copied to g2. Otherwise everything goes straight into g2. In
     * both cases the HUD, band, overlay and shortcut bar are drawn on g2 afterwards.
     */
    private void drawWorld(Graphics g2) {
        if (this.fontBold) {
            if (introShown) {
                --defaultFontSize;
                if (defaultFontSize <= 0) {
                    defaultFontSize = 4;
                    introShown = false;
                    fadeAmount = 0;
                } else if (defaultFontSize % 2 == 0) {
                    this.graphics.translate(4 + fadeAmount, 4 + fadeAmount);
                } else if (defaultFontSize % 2 == 1) {
                    this.graphics.translate(-4 - fadeAmount, -4 - fadeAmount);
                }
            } else if (saveDone || GameData.screenShake) {
                --defaultFontSize;
                if (defaultFontSize <= 0) {
                    defaultFontSize = 4;
                    saveDone = false;
                    fadeAmount = 0;
                } else if (defaultFontSize % 2 == 0) {
                    this.graphics.translate(1, 1);
                } else if (defaultFontSize % 2 == 10) {
                    this.graphics.translate(-1, -1);
                }
            }
            this.graphics.setColor(0);
            // The fill starts at -10 so that a shifted origin still leaves no edge uncovered.
            this.graphics.fillRect(-10, -10, GameCanvas.width + 10, GameCanvas.height + 10);
            if (!gameover_ && !game_pause) {
                this.drawScrollingBackground(this.graphics);
                this.tileMap.drawMap(this.graphics, 0, 0);
            }
            this.drawFlash(this.graphics);
            this.tileMap.renderScene(this.graphics);
            this.paintEffects(this.graphics);
            this.drawBackground(this.graphics);
            // transformMap is copied at the origin after the world layers have been drawn through
            // this.graphics.
            g2.drawImage(this.transformMap, 0, 0, 20);
            this.updateParticles(this.graphics);
        } else {
            g2.setColor(0);
            g2.fillRect(-10, -10, GameCanvas.width + 10, GameCanvas.height + 10);
            if (!gameover_ && !game_pause) {
                this.drawScrollingBackground(g2);
                this.tileMap.drawMap(g2, 0, 0);
            }
            this.drawFlash(g2);
            this.tileMap.renderScene(g2);
            this.paintEffects(g2);
            this.updateParticles(this.graphics);
            this.drawBackground(g2);
        }
        this.paintBackground(g2);
        this.drawMeritPopup(g2);
        // The HUD is placed 10 px left of the player and 50 + drawMenuType px above, in screen
        // coordinates.
        this.drawHud(g2, this.player.x - TileMap.cameraX - 10, this.player.y - TileMap.cameraY - 50 - this.drawMenuType);
        this.drawStatusText(g2);
        // While lifePoints is below the threshold, fadeOffset is held at -30, so the band starts
        // from that offset once lifePoints reaches bandThreshold.
        if (this.lifePoints >= this.bandThreshold) {
            this.drawScrollingBand(g2);
        } else {
            this.fadeOffset = -30;
        }
        this.drawOverlay(g2);
        this.drawPlayerPhase(g2);
        this.drawShortcutBar(g2);
        // The shortcut bar is drawn first and then updated in the same frame.
        this.updateShortcutBar();
    }
}
