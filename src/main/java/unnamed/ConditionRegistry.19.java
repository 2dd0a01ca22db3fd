/*
 * Runs several input-driven screens. They are a sprite preview whose view offset the keys move, a
 * purchase flow over two item lists, a save confirmation dialog with its drawing, a challenge
 * selection menu, and a screen that spends gold to raise the level. Each update method is a state
 * machine keyed on one field (dialogMode, saveDialogStep, menuState or musicPriority) and advances
 * at most one step per call, reading keys through GameCanvas queries. All state lives in shared
 * public fields, and setState((byte) 0) is how a screen is left. drawArchiveDialog renders
 * whatever step updateDialog has reached.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ConditionRegistry {
    public boolean started = false;
    public Sprite player;
    public Sprite focusSprite;
    public int stateTimer = 0;
    public SpriteLayers spriteManager;
    public String pendingText = null;
    public String titleText = null;
    public boolean ready = false;
    public boolean locked = false;
    public boolean visible = false;
    public boolean finished = false;
    public boolean busy = false;
    public Image bgImage;
    public Image iconImage;
    public Image frameImage3;
    public Image frameImage;
    public Image backdropImage;
    public byte[][] animData;
    public byte[][] armorData;
    public String[] weaponNames;
    public String[] armorNames;
    public int attack;
    public int defense;
    public int barValueA;
    public int maxHp;
    public int playerLevel;
    public int gold;
    public int[][] gridValues;
    public byte[] weaponCounts;
    public byte[] armorCounts;
    public byte currentMode;
    public byte coinSlot;
    public byte subState;
    public byte quantity2;
    public byte quantity;
    public byte menuIndex;
    public byte pageIndex;
    public byte chainAction;
    public byte aiMode;
    public int elapsedTime;
    /**
     * Index of the first visible row of the list walked by chainAction; armorScroll plays the same
     * part for aiMode, both windows being visibleRows tall.
     */
    public int weaponScroll;
    public int armorScroll;
    public byte stageId;
    public int actionStep;
    public int visibleRows;
    public int frameCounter;
    public byte zoneId;
    /**
     * View offsets moved by handleScroll in steps of cursorDelay, halfW clamped to
     * 0..keyRepeatTimer and halfH to 0..keyHoldTimer.
     */
    public int halfW;
    public int halfH;
    public int keyRepeatTimer;
    public int keyHoldTimer;
    public int scrollOffset;
    public int currentZone;
    public int cursorSpeed;
    public int dialogState2;
    public byte[] levelsA;
    public byte[] bankItems;
    public StringBuffer currentEquipName;
    public StringBuffer messageBuilder;
    public String[] dialogLines;
    public int[] lineWidths;
    public byte nextLevel;
    public int bestScore;
    public int blinkColor;
    public byte menuState;
    public byte difficulty3;
    public byte menuCursor;
    public byte pageSpeed;
    public String bannerText;
    public String[] challengeLevelNames;
    public String[] bankItemNames;
    public byte[][] slotData;
    public String[] challengeRewardNames;
    public String[] advancedHints;
    public boolean confirmSelected;
    public int clickX;
    public int clickY;
    public byte inputPhase;
    public int cursorDelay;
    /**
     * Purchase-flow state for updateState: 1 picks a list, 2 and 3 walk the two lists, 4 to 11 are
     * quantity, confirm, result and message steps.
     */
    public int dialogMode;
    /**
     * Holds 2 or 3, the list the purchase flow came from; every sub-step returns to dialogMode =
     * effectIndex2 and branches on it.
     */
    public int effectIndex2;
    public byte saveDialogStep;
    public boolean dialogChoiceYes;
    public byte musicPriority;
    /**
     * Start time of a blink period in milliseconds, 0 meaning none runs; soundEnd is the period
     * length compared against it in updateProgress.
     */
    public long lastTickTime;
    public long soundEnd;
    public boolean hasNewFormat;

    /**
     * Any of the leave keys removes every spriteId 24 sprite from layer 1 before switching to
     * state 0. The offset keys are separate ifs, so they still apply on that same call.
     */
    private void handleScroll() {
        if (GameCanvas.isKeyHeld(131072) || GameCanvas.isKeyHeld(1) || isCancelPressed() || isFirePressed()) {
            for (int i = 0; i < SpriteLayers.layers[1].length; i++) {
                if (SpriteLayers.layers[1][i].spriteId == 24) spriteManager.remove(SpriteLayers.layers[1][i]);
            }
            setState((byte) 0);
        } else if (GameCanvas.isKeyHeld(2048) && frameCounter != currentZone) {
            cursorSpeed = cursorSpeed == 0 ? 1 : 0;
            for (int i = 0; i < SpriteLayers.layers[1].length; i++) {
                Sprite tmp;
                if ((tmp = SpriteLayers.layers[1][i]).spriteId == 24) {
                    // cursorSpeed 0 shows animation frameCounter and 1 shows currentZone, so each
                    // 2048 press flips every id-24 sprite between the two.
                    if (cursorSpeed == 0) tmp.setAnimation(frameCounter, 0); else tmp.setAnimation(currentZone, 0);
                }
            }
        }
        if (GameCanvas.isKeyTapped(4100)) {
            // Example: halfH 3, cursorDelay 4 gives -1, which is clamped to 0; the other three
            // keys clamp the same way at their bounds.
            halfH -= cursorDelay;
            if (halfH < 0) halfH = 0;
        }
        if (GameCanvas.isKeyTapped(8448)) {
            halfH += cursorDelay;
            if (halfH > keyHoldTimer) halfH = keyHoldTimer;
        }
        if (GameCanvas.isKeyTapped(16400)) {
            halfW -= cursorDelay;
            if (halfW < 0) halfW = 0;
        }
        if (GameCanvas.isKeyTapped(32832)) {
            halfW += cursorDelay;
            if (halfW > keyRepeatTimer) halfW = keyRepeatTimer;
        }
    }

    /**
     * elapsedTime serves as a two-option cursor here. Either vertical key flips it between 0 and
     * 1, and confirm then runs finishStage for 0 or resetSelection for 1.
     */
    private void handleModeToggle() {
        if (GameCanvas.isKeyHeld(4100) || GameCanvas.isKeyHeld(8448)) {
            elapsedTime = (elapsedTime == 0) ? 1 : 0;
        } else if (GameCanvas.isKeyHeld(262176)) {
            if (elapsedTime == 0) {
                finishStage();
                return;
            }
            if (elapsedTime == 1) resetSelection();
        }
    }

    private void resetSelection() {
        // The state switch comes before resetState, and inputPhase is cleared last so the new
        // state starts from phase 0.
        setState((byte) 12);
        resetState();
        inputPhase = 0;
    }

    private void updateState() {
        switch (dialogMode) {
            // dialogState2 is clamped to 0..1, and confirm maps it to list mode 2 or 3. The same
            // value goes into effectIndex2, so later steps know where to return.
            case 1:
                if (GameCanvas.isKeyHeld(131072)) {
                    setState((byte) 0);
                } else if (GameCanvas.isKeyHeld(4100)) {
                    dialogState2--;
                    if (dialogState2 < 0) dialogState2 = 0;
                } else if (GameCanvas.isKeyHeld(8448)) {
                    dialogState2++;
                    if (dialogState2 > 1) dialogState2 = 1;
                } else if (GameCanvas.isKeyHeld(262176) || GameCanvas.isKeyHeld(65536)) {
                    dialogMode = 2 + dialogState2;
                    effectIndex2 = 2 + dialogState2;
                }
                break;
            case 2:
                if (GameCanvas.isKeyHeld(131072)) {
                    dialogMode = 1;
                } else if (GameCanvas.isKeyHeld(262176) || GameCanvas.isKeyHeld(65536)) {
                    // The three outcomes are tested in order. The level requirement comes first,
                    // then ownership (count above 0), and only then the confirm step. Example:
                    // playerLevel 3 with levelsA[chainAction] 5 gives mode 8, whose message is
                    // dialogLines[5] alongside the item name.
                    if (playerLevel < levelsA[chainAction]) {
                        dialogMode = 8;
                        currentEquipName = new StringBuffer(weaponNames[chainAction]);
                        messageBuilder = new StringBuffer(dialogLines[levelsA[chainAction]]);
                    } else if (weaponCounts[chainAction] > 0) {
                        dialogMode = 9;
                    } else {
                        dialogMode = 7;
                        effectIndex2 = 2;
                        actionStep = 1;
                    }
                } else if (GameCanvas.isKeyHeld(4100)) {
                    // If the cursor sits on the top visible row, the window scrolls up with it.
                    // Example: weaponScroll 2 and chainAction 2 become 1 and 1.
                    if (chainAction > 0) {
                        if (weaponScroll == chainAction) weaponScroll--;
                        chainAction--;
                        Game.textCanvas.resetScroll();
                    }
                } else if (GameCanvas.isKeyHeld(8448) && chainAction < animData.length - 1 - 1) {
                    if (weaponScroll + visibleRows - 1 == chainAction) weaponScroll++;
                    chainAction++;
                    Game.textCanvas.resetScroll();
                }
                break;
            case 3:
                // Mirrors case 2 for the second list, using aiMode, bankItems, armorNames,
                // armorCounts, armorData and armorScroll.
                if (GameCanvas.isKeyHeld(131072)) {
                    dialogMode = 1;
                } else if (GameCanvas.isKeyHeld(262176) || GameCanvas.isKeyHeld(65536)) {
                    if (playerLevel < bankItems[aiMode]) {
                        dialogMode = 8;
                        currentEquipName = new StringBuffer(armorNames[aiMode]);
                        messageBuilder = new StringBuffer(dialogLines[bankItems[aiMode]]);
                    } else if (armorCounts[aiMode] > 0) {
                        dialogMode = 9;
                    } else {
                        dialogMode = 7;
                        effectIndex2 = 3;
                        actionStep = 1;
                    }
                } else if (GameCanvas.isKeyHeld(4100)) {
                    if (aiMode > 0) {
                        if (armorScroll == aiMode) armorScroll--;
                        aiMode--;
                        Game.textCanvas.resetScroll();
                    }
                } else if (GameCanvas.isKeyHeld(8448) && aiMode < armorData.length - 1 - 1) {
                    if (armorScroll + visibleRows - 1 == aiMode) armorScroll++;
                    aiMode++;
                    Game.textCanvas.resetScroll();
                }
                break;
            // Quantity step. actionStep picks between two buttons and quantity2 ranges from 1 to
            // quantity. Cancel and the actionStep 2 button both return to the list with the
            // quantity reset to 1.
            case 4:
                if (GameCanvas.isKeyHeld(131072)) {
                    dialogMode = effectIndex2;
                    quantity2 = 1;
                } else if (GameCanvas.isKeyHeld(262176) || GameCanvas.isKeyHeld(65536)) {
                    if (actionStep == 2) {
                        dialogMode = effectIndex2;
                        quantity2 = 1;
                    } else if (actionStep == 1) {
                        // Mode 7 follows only when the chosen quantity is affordable, with
                        // coinSlot reset to its first option; otherwise the mode 5 message
                        // appears.
                        switch (effectIndex2) {
                            case 2:
                                if (canAffordItem(chainAction, (int) quantity2)) {
                                    dialogMode = 7;
                                    coinSlot = 0;
                                } else
                                    dialogMode = 5;
                                break;
                            case 3:
                                if (canAffordSkill(aiMode, quantity2)) {
                                    dialogMode = 7;
                                    coinSlot = 0;
                                } else
                                    dialogMode = 5;
                                break;
                        }
                        // Set after the check, so a later confirm in this state takes the return
                        // branch above.
                        actionStep = 2;
                    }
                }
                // Direction keys are read even after a confirm or cancel press
                if (GameCanvas.isKeyHeld(4100)) {
                    actionStep = (actionStep == 1) ? 2 : 1;
                } else if (GameCanvas.isKeyHeld(8448)) {
                    actionStep = (actionStep == 1) ? 2 : 1;
                } else if (GameCanvas.isKeyHeld(16400)) {
                    quantity2--;
                    if (quantity2 < 1) quantity2 = 1;
                } else if (GameCanvas.isKeyHeld(32832)) {
                    quantity2++;
                    // Example: quantity 3 and quantity2 3 goes to 4, then back to 3.
                    if (quantity2 > quantity) quantity2 = quantity;
                }
                break;
            case 5:
                // The -1 mask dismisses this message and returns to the list recorded in
                // effectIndex2.
                if (GameCanvas.isKeyHeld(-1)) {
                    dialogMode = effectIndex2;
                    break;
                }
                break;
            // The purchase runs one buyItem or buySkill call per unit, so quantity2 3 makes three
            // calls. All lists are then refreshed, and mode 10 offers to apply the item.
            case 6:
                if (GameCanvas.isKeyHeld(-1)) {
                    dialogMode = effectIndex2;
                    if (effectIndex2 == 2) {
                        for (int i = 0; i < quantity2; i++)
                            buyItem(chainAction);
                    } else if (effectIndex2 == 3) {
                        for (int i = 0; i < quantity2; i++)
                            buySkill(aiMode);
                    }
                    quantity2 = 1;
                    refreshAllLists();
                    dialogMode = 10;
                }
                break;
            case 7:
                if (GameCanvas.isKeyHeld(262176) || GameCanvas.isKeyHeld(65536)) {
                    // With coinSlot 0, affordability is checked again before mode 6 performs the
                    // purchase. coinSlot is then set to 1, so mode 10 opens on its second option.
                    if (coinSlot == 0) {
                        if (effectIndex2 == 2) {
                            if (canAffordItem(chainAction, (int) quantity2))
                                dialogMode = 6;
                            else
                                dialogMode = 5;
                        } else if (effectIndex2 == 3) {
                            if (canAffordSkill(aiMode, quantity2))
                                dialogMode = 6;
                            else
                                dialogMode = 5;
                        }
                        coinSlot = 1;
                    } else
                        dialogMode = effectIndex2;
                } else if (GameCanvas.isKeyHeld(4100) || GameCanvas.isKeyHeld(8448)) {
                    coinSlot = (coinSlot == 0) ? (byte) 1 : (byte) 0;
                }
                // Cancel is tested after the confirm branch, so on the same call it overrides any
                // mode chosen there.
                if (GameCanvas.isKeyHeld(131072)) dialogMode = effectIndex2;
                break;
            case 8:
                if (GameCanvas.isKeyHeld(-1)) {
                    dialogMode = effectIndex2;
                    break;
                }
                break;
            case 9:
                if (GameCanvas.isKeyHeld(-1)) {
                    dialogMode = effectIndex2;
                    break;
                }
                break;
            case 10:
                if (GameCanvas.isKeyHeld(262176) || GameCanvas.isKeyHeld(65536)) {
                    // Reached from mode 6, coinSlot is still 1, so the player must toggle to 0
                    // before confirm applies setFormation or applyBoost and refreshes the matching
                    // list.
                    if (coinSlot == 0) {
                        dialogMode = 11;
                        if (effectIndex2 == 2) {
                            setFormation(chainAction);
                            refreshSecondList();
                        } else if (effectIndex2 == 3) {
                            applyBoost(aiMode);
                            refreshThirdList();
                        }
                    } else
                        dialogMode = effectIndex2;
                } else if (GameCanvas.isKeyHeld(4100) || GameCanvas.isKeyHeld(8448)) {
                    coinSlot = (coinSlot == 0) ? (byte) 1 : (byte) 0;
                }
                if (GameCanvas.isKeyHeld(131072)) {
                    dialogMode = effectIndex2;
                    break;
                }
                break;
            // Final message after applying; the -1 mask returns to the list.
            case 11:
                if (GameCanvas.isKeyHeld(-1)) {
                    dialogMode = effectIndex2;
                    break;
                }
                break;
        }
    }

    private void updateDialog() {
        // Step 0 only advances to 1, so the prompt never reads a confirm on the call that opened
        // it.
        switch (saveDialogStep) {
            case 0:
                saveDialogStep = 1;
                break;
            case 1:
                if (GameCanvas.isKeyHeld(262176) || GameCanvas.isKeyHeld(65536) || isStartPressed()) {
                    // Confirm with yes highlighted moves to the saving step. With no highlighted,
                    // it closes the dialog just as cancel does.
                    if (dialogChoiceYes) {
                        saveDialogStep = 2;
                        break;
                    }
                    setState((byte) 0);
                    saveDialogStep = 0;
                    break;
                }
                if (GameCanvas.isKeyHeld(131072) || isCancelPressed()) {
                    setState((byte) 0);
                    saveDialogStep = 0;
                    break;
                }
                // Any of the four direction masks flips the single yes/no choice.
                if (GameCanvas.isKeyHeld(4100) || GameCanvas.isKeyHeld(8448) || GameCanvas.isKeyHeld(16400) || GameCanvas.isKeyHeld(32832))
                    dialogChoiceYes = !dialogChoiceYes;
                break;
            case 2:
                // saveState runs one call after the choice, so step 2 is the state in which
                // drawArchiveDialog shows the in-progress text.
                saveState();
                saveDialogStep = 3;
                break;
            case 3:
                if (GameCanvas.isKeyHeld(262176) || GameCanvas.isKeyHeld(65536) || isStartPressed()) {
                    setState((byte) 0);
                    saveDialogStep = 0;
                    // Clearing the choice makes the next prompt open with the second option
                    // highlighted.
                    dialogChoiceYes = false;
                    break;
                }
                break;
        }
    }

    /**
     * Each box is sized from a border image plus text metrics and centred on screen. In case 1,
     * subtraction binds tighter than >>, so x is (width - w) >> 1. Example: backdrop 10x10, char
     * width 12, lineHeight 14 gives an 84x38 box, and on a 240-wide screen x = (240 - 84) >> 1 =
     * 78.
     */
    private void drawArchiveDialog(Graphics g) {
        switch (saveDialogStep) {
            case 0:
                break;
            case 1: {
                Game.textCanvas.setFont(Game.smallFont);
                int archiveDialogW = backdropImage.getWidth() * 2 + Game.textCanvas.getCjkCharWidth() * 5;
                int archiveDialogH = backdropImage.getHeight() + Game.textCanvas.lineHeight * 2;
                int archiveDialogX = GameCanvas.width - archiveDialogW >> 1;
                int archiveDialogY = GameCanvas.height - archiveDialogH >> 1;
                g.setColor(ScreenEffects.colors[3]);
                g.fillRect(archiveDialogX, archiveDialogY, archiveDialogW, archiveDialogH);
                GraphicsUtil.drawFramedBox(g, backdropImage, frameImage3, archiveDialogX, archiveDialogY, archiveDialogW, archiveDialogH);
                Game.textCanvas.color = 0;
                Game.textCanvas.drawText(g, "是否存档?", archiveDialogX + backdropImage.getWidth(), archiveDialogY + (backdropImage.getHeight() >> 1), 20);
                g.setColor(ScreenEffects.colors[2]);
                // The highlight is one character wide and one line tall. It sits under the first
                // label when dialogChoiceYes is true, otherwise three character widths to the
                // right under the second.
                g.fillRect(dialogChoiceYes ? archiveDialogX + backdropImage.getWidth() : archiveDialogX + backdropImage.getWidth() + Game.textCanvas.getCjkCharWidth() * 3, archiveDialogY + (backdropImage.getHeight() >> 1) + Game.textCanvas.lineHeight, Game.textCanvas.getCjkCharWidth(), Game.textCanvas.lineHeight);
                Game.textCanvas.color = 0;
                Game.textCanvas.drawText(g, "是", archiveDialogX + backdropImage.getWidth(), archiveDialogY + (backdropImage.getHeight() >> 1) + Game.textCanvas.lineHeight, 20);
                Game.textCanvas.drawText(g, "否", archiveDialogX + backdropImage.getWidth() + Game.textCanvas.getCjkCharWidth() * 3, archiveDialogY + (backdropImage.getHeight() >> 1) + Game.textCanvas.lineHeight, 20);
                break;
            }
            case 2: {
                // Width is two frame widths plus the measured text width, less two character
                // widths; the height adds one line to the frame height.
                int archiveDialogW = frameImage.getWidth() * 2 + Game.textCanvas.measureWidth("存档中...") - Game.textCanvas.getCjkCharWidth() * 2;
                int archiveDialogH = frameImage.getHeight() + Game.textCanvas.lineHeight;
                int archiveDialogX = (GameCanvas.width >> 1) - (archiveDialogW >> 1);
                int archiveDialogY = (GameCanvas.height >> 1) - (archiveDialogH >> 1);
                g.setColor(ScreenEffects.colors[3]);
                g.fillRect(archiveDialogX, archiveDialogY, archiveDialogW, archiveDialogH);
                GraphicsUtil.drawFramedBox(g, frameImage, frameImage3, archiveDialogX, archiveDialogY, archiveDialogW, archiveDialogH);
                Game.textCanvas.color = 0;
                Game.textCanvas.drawText(g, "存档中...", archiveDialogX + frameImage.getWidth(), archiveDialogY + (frameImage.getHeight() >> 1), 20);
                break;
            }
            case 3:
                // The finished step is drawn by showAlert instead of a custom box.
                showAlert(g, "存档完成！", 0);
                break;
        }
    }

    private void updateMenu() {
        // menuState 0 chooses a category, 1 to 3 choose an entry, and 4 confirms before
        // resetBattle runs.
        switch (menuState) {
            case 0:
                if (GameCanvas.isKeyHeld(4100)) {
                    if (menuCursor > 0)
                        menuCursor--;
                    break;
                }
                if (GameCanvas.isKeyHeld(8448)) {
                    if (menuCursor < challengeLevelNames.length - 1)
                        menuCursor++;
                    break;
                }
                if (GameCanvas.isKeyHeld(262176)) {
                    // Example: menuCursor 1 gives menuState 2 and difficulty3 1. Later the banner
                    // comes from challengeRewardNames and the slot row from slotData[1].
                    menuState = (byte) (menuCursor + 1);
                    difficulty3 = menuCursor;
                    break;
                }
                if (GameCanvas.isKeyHeld(131072)) {
                    setState((byte) 0);
                    menuCursor = 0;
                    break;
                }
                break;
            case 1:
            case 2:
                if (GameCanvas.isKeyHeld(4100)) {
                    if (pageSpeed > 0)
                        pageSpeed--;
                    break;
                }
                if (GameCanvas.isKeyHeld(8448)) {
                    // States 1 and 2 both bound pageSpeed by bankItemNames, so
                    // challengeRewardNames must be at least that long for state 2.
                    if (pageSpeed < bankItemNames.length - 1)
                        pageSpeed++;
                    break;
                }
                if (GameCanvas.isKeyHeld(262176)) {
                    if (menuState == 1)
                        bannerText = bankItemNames[pageSpeed];
                    else if (menuState == 2)
                        bannerText = challengeRewardNames[pageSpeed];
                    menuState = 4;
                    break;
                }
                if (GameCanvas.isKeyHeld(131072)) {
                    menuState = (byte) 0;
                    pageSpeed = 0;
                    break;
                }
                break;
            case 3:
                if (GameCanvas.isKeyHeld(262176)) {
                    // State 3 has no cursor movement, so the hint shown is at pageSpeed as left by
                    // earlier states, which is 0 after any reset here.
                    bannerText = advancedHints[pageSpeed];
                    menuState = 4;
                    break;
                }
                if (GameCanvas.isKeyHeld(131072)) {
                    menuState = (byte) 0;
                    pageSpeed = 0;
                    break;
                }
                break;
            case 4:
                if (GameCanvas.isKeyHeld(262176)) {
                    if (confirmSelected) {
                        busy = true;
                        // The level comes from slotData[category][entry]. Player x and y are read
                        // only after resetBattle returns, then every menu cursor resets for the
                        // next visit.
                        resetBattle(slotData[difficulty3][pageSpeed], (byte) -1);
                        clickX = player.x;
                        clickY = player.y;
                        difficulty3 = 0;
                        menuCursor = 0;
                        pageSpeed = 0;
                        menuState = 0;
                    } else
                        menuState = (byte) (difficulty3 + 1);
                    // Forced true on every exit from state 4, so the confirm step always opens on
                    // the first option.
                    confirmSelected = true;
                    break;
                }
                if (GameCanvas.isKeyHeld(131072)) {
                    menuState = (byte) (difficulty3 + 1);
                    confirmSelected = true;
                    break;
                }
                // These two masks only toggle the confirm choice; they move no cursor.
                if (GameCanvas.isKeyHeld(32768) || GameCanvas.isKeyHeld(16384))
                    confirmSelected = !confirmSelected;
                break;
        }
    }

    private void updateProgress() {
        // The level is capped at the last index of dialogLines, with nextLevel pinned to the same
        // value there.
        nextLevel = (byte) (playerLevel + 1);
        if (playerLevel >= dialogLines.length - 1) {
            playerLevel = (byte) (dialogLines.length - 1);
            nextLevel = (byte) (dialogLines.length - 1);
        }
        // While the blink period runs, only the highlight colour alternates
        if (lastTickTime != 0L) {
            long currentTimeMillis;
            // Input is ignored while the period lasts, and blinkColor alternates between 14276889
            // and 0 on each call. Once soundEnd milliseconds pass, the timer and colour reset to
            // 0.
            if ((currentTimeMillis = System.currentTimeMillis()) - lastTickTime <= soundEnd) {
                blinkColor = (blinkColor == 0) ? 14276889 : 0;
                return;
            }
            lastTickTime = 0L;
            blinkColor = 0;
        }
        switch (musicPriority) {
            case 1:
                if (GameCanvas.isKeyHeld(131072)) {
                    setState((byte) 0);
                    break;
                }
                // Releasing the key restores a 500 ms period. Each tap shortens it by 100 with a
                // floor of 0, so steady taps give 400, 300, 200 and so on.
                if (GameCanvas.wasKeyReleased(32)) {
                    soundEnd = 500L;
                    break;
                }
                // The tap is refused when playerLevel equals lineWidths.length, and also once
                // hasNewFormat marks the cap reached.
                if (GameCanvas.isKeyTapped(32) && playerLevel != lineWidths.length) {
                    if (hasNewFormat)
                        break;
                    // The gold needed to tap is a tenth of the threshold, but each tap moves only
                    // a hundredth. Example: lineWidths[level] 5000 and gold 600 passes the 500
                    // check, adds 50 to bestScore and leaves gold at 550.
                    if (gold < lineWidths[playerLevel] / 10) {
                        musicPriority = 3;
                        break;
                    }
                    soundEnd -= 100L;
                    if (soundEnd < 0L)
                        soundEnd = 0L;
                    bestScore += lineWidths[playerLevel] / 100;
                    gold -= lineWidths[playerLevel] / 100;
                    lastTickTime = System.currentTimeMillis();
                    // Reaching the threshold raises the level and adds the slotOffset gains to
                    // attack, defense and maxHp, refilling barValueA. Below the cap, bestScore
                    // restarts at 0; at the cap it is kept and further taps are blocked.
                    if (bestScore >= lineWidths[playerLevel]) {
                        playerLevel++;
                        nextLevel = (byte) (playerLevel + 1);
                        attack += slotOffset((byte) 2);
                        defense += slotOffset((byte) 3);
                        maxHp += slotOffset((byte) 1);
                        barValueA = maxHp;
                        if (playerLevel >= dialogLines.length - 1) {
                            playerLevel = (byte) (dialogLines.length - 1);
                            nextLevel = (byte) (dialogLines.length - 1);
                            hasNewFormat = true;
                        } else
                            bestScore = 0;
                        musicPriority = 2;
                        break;
                    }
                    break;
                }
                break;
            // Modes 2 (level gained) and 3 (too little gold) are messages that the -1 mask returns
            // to mode 1.
            case 2:
                if (GameCanvas.isKeyHeld(-1)) {
                    musicPriority = 1;
                    break;
                }
                break;
            case 3:
                if (GameCanvas.isKeyHeld(-1)) {
                    musicPriority = 1;
                    break;
                }
                break;
        }
    }

}
