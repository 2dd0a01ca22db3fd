/*
 * Holds the state of a two-tab menu panel and drives it from the keys: a shop tab with purchase
 * lists, a quantity dialog, yes/no confirmation and an unlock list, and an army tab with unit,
 * weapon and armor lists, an action menu, slot assignment, equip and sell flows. handleInput polls
 * GameCanvas once per call and advances three state bytes: keyState picks the tab, lastAction the
 * shop screen and cooldownSlot the army screen. subMode and currentTab remember which list a
 * prompt returns to. Each list pairs a cursor with a scroll-top field and refreshes the GameData
 * panels after moves. The remaining methods run a full-screen flash that counts down on each draw
 * and a combo popup that turns into merit and is later added to gold.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 菜单面板：商店/部队列表输入、闪屏与武勋弹窗
public final class ConditionRegistry {

    // 单例实例
    public static ConditionRegistry instance;
    public boolean busy = false;
    public Sprite player;
    public Sprite target;
    public Sprite current;
    public int selectedIndex = 0;
    public int frameCounter2 = 0;
    public boolean inputLocked = false;
    public boolean hudVisible = true;
    public Image badgeIcon;
    public Image bannerIcon;
    public Image arrowImage4;
    public Image boxImage;
    public Image overlayImage;
    /**
     * Only its length is used: it gives the number of consumable rows in the purchase list, and
     * cursor values equal to that length and one past it stand for two extra weapon and armor
     * rows.
     */
    public byte[][] categoryIdsA;
    /**
     * Its length bounds chainAction, the weapon purchase cursor, to 0..length-1.
     */
    public byte[][] animData;
    /**
     * Its length bounds aiMode, the armor purchase cursor, to 0..length-1.
     */
    public byte[][] accessorySkillCodes;
    /**
     * Price of each unlock row, indexed by confirmAction and compared with gold before the unlock
     * confirmation opens.
     */
    public int[] itemPrices;
    /**
     * One flag per unlock row; it is set once the row is bought, and a set flag sends later
     * confirms to the already-owned prompt (state 8).
     */
    public boolean[] binaryChoiceFlagsA;
    /**
     * Checked against itemPrices for unlocks and raised by the merit amount when the merit popup
     * finishes.
     */
    public int gold;
    /**
     * Becomes true once the combo has passed 50 and stays true until the floating merit text has
     * run out and the merit has been added to gold.
     */
    public boolean menuHeld;
    /**
     * Counts down by 5 per popup frame to 0 and offsets the combo digits to the left of the
     * banner; at exactly 5 the banner is drawn nudged 5 pixels right.
     */
    public int hitPopupTimer;
    /**
     * Combo count read by drawMeritPopup: 3 to 50 shows the sliding banner, above 50 switches to
     * merit display, below 3 finishes any pending merit.
     */
    public int chainLevel;
    /**
     * Merit amount, chainLevel minus 50; for example a combo of 63 gives 13.
     */
    public int hudY;
    /**
     * Frame countdown for the floating merit text, reset to 12 while in merit mode; it also lifts
     * the text one pixel per frame as it falls.
     */
    public int maxEnergy;
    /**
     * Horizontal position of the combo popup, slid left 20 pixels per frame until it reaches its
     * rest position.
     */
    public int nextTick;
    /**
     * Vertical position of the combo popup, fixed to 52 while the banner is shown.
     */
    public int attackBonus;
    /**
     * First formation slot; state 6 refuses to put the unit held in altSlot here, so the two slots
     * never hold the same id.
     */
    public byte firstBadgeIndex;
    public byte altSlot;
    public UnitList armyList;
    public UnitList battleStats;
    public UnitList accessoryBag;
    /**
     * Definitions indexed by item id; sale value is read from stats[2] of the bagItems entry.
     */
    public Item[] bagItems;
    public Item[] weaponItems;
    public Item[] armorItems;
    /**
     * Owned counts per consumable id; they cap both the buy quantity (quantityLimit minus owned)
     * and the sell quantity (1..owned).
     */
    public byte[] itemCounts;
    public byte[] weaponCounts;
    public byte[] armorCounts;
    /**
     * Id of the weapon currently equipped; it is left out of the displayed weapon list, so cursor
     * rows are shifted past it before equipping.
     */
    public byte armorIndex;
    /**
     * Id of the armor currently equipped, skipped in altUnitOrder in the same way as armorIndex.
     */
    public byte boostType;
    /**
     * Maps unit-list rows to consumable ids; the cursor indexes it and the result indexes
     * itemCounts and bagItems.
     */
    public int[] firstList;
    public int[] attackIndices;
    public int[] altUnitOrder;
    /**
     * Tab index, clamped to 0..3; only tabs 0 and 2 have screens of their own in handleInput.
     */
    public byte keyState;
    /**
     * Army-tab screen: 0 submenu, 1 to 3 lists, 5 action menu, 6 slot assignment, 7 to 11 prompts
     * and dialogs.
     */
    public byte cooldownSlot;
    /**
     * Total sale value, the price stat times the quantity, computed just before a sale.
     */
    public int hudOffset;
    /**
     * Shop-tab screen: 0 submenu, 1 to 3 lists, 4 quantity dialog, 5 and 8 prompts, 6 success, 7
     * yes/no, 9, 10 unlock list, 11 unlock confirm.
     */
    public byte lastAction;
    /**
     * Which of two buttons has focus; 0 means yes in states 7 and 11, while the sell dialog treats
     * 1 as confirm.
     */
    public byte buttonFocus;
    /**
     * Sell quantity, cycling within 1..owned count of the selected unit.
     */
    public byte quantity;
    /**
     * Buy quantity, cycling within 1..quantityLimit minus the owned count, reset to 1 whenever a
     * purchase finishes or the menu exits.
     */
    public byte quantity2;
    public byte quantityLimit;
    /**
     * Cursor over the three army sublists; confirming opens cooldownSlot keySlot+1.
     */
    public byte keySlot;
    /**
     * Cursor over the three shop entries: 0 opens the purchase list (1), 1 the unlock list (10), 2
     * state 9.
     */
    public byte holdAction;
    public byte consumableCursor;
    public byte chainAction;
    public byte aiMode;
    public byte unitCursor;
    public byte attackCursor;
    public byte cursor;
    public byte confirmAction;
    public static boolean introShown = false;
    public static boolean saveDone = false;
    public static int defaultFontSize = 4;
    public static int fadeAmount = 0;
    // 闪屏剩余帧数
    public static int flashTimer = 0;
    public int consumableScroll;
    public int weaponScroll;
    public int armorScroll;
    public int delayCount;
    public int attackCount;
    public int defenseCount;
    public int slotScrollTop;
    /**
     * Army list (1 to 3) that the action menu and its prompts return to.
     */
    public byte currentTab;
    /**
     * Shop list (1, 2, 3 or 10) that dialogs and prompts return to when they close.
     */
    public byte subMode;
    /**
     * Action-menu row 1..5, reset to 5 after every confirm so the menu reopens on its last row.
     */
    public int highlightRow;
    /**
     * Focus in the quantity dialog: 1 is the confirm button and 2 the cancel button.
     */
    public int actionStep;
    /**
     * Which formation slot state 6 writes to: 1 for firstBadgeIndex, 2 for altSlot.
     */
    public int charCount;
    public int visibleRows;
    /**
     * Number of rows in the unlock list; it bounds confirmAction.
     */
    public int shopItemCount;
    public byte holdPress;
    public int panelIndex;
    public int ch;

    // ────────────────────────────────────────────
    // 键盘输入处理
    // ────────────────────────────────────────────
    private void handleInput() {
        // ── 左右切换标签页,软键退出 ──
        if (keyState == 3 || keyState == 1 || (keyState == 2 && cooldownSlot == 0)
                || (keyState == 0 && lastAction == 1 && !GameData.flagA8)
                || (keyState == 0 && lastAction == 0 && GameData.flagA8)) {
            // The guard above allows tab changes on tabs 1 and 3 always, on tab 2 only at its
            // submenu, and on tab 0 only at its top screen, which is the purchase list when flagA8
            // is false and the submenu when it is true.
            if (GameCanvas.isKeyHeld(16400)) {
                // Tabs are clamped to 0..3, and cooldownSlot and keySlot are cleared so the army
                // tab always reopens at its submenu.
                if (keyState > 0) {
                    keyState--;
                    cooldownSlot = 0;
                    keySlot = 0;
                }
            } else if (GameCanvas.isKeyHeld(32832)) {
                if (keyState < 3) {
                    keyState++;
                    cooldownSlot = 0;
                    keySlot = 0;
                }
            } else if (GameCanvas.isKeyHeld(131072)) {
                // Leaving the menu hands state 0 to setState and resets the purchase list to its
                // top row with quantity 1.
                setState((byte) 0);
                consumableScroll = 0;
                consumableCursor = 0;
                quantity2 = 1;
            }
        }

        // Tabs 1 and 3 have no case here, so on them only the tab-switch keys above act.
        switch (keyState) {
            case 0: // 商店页
                switch (lastAction) {
                    case 0: // 选择子菜单
                        // Confirm maps holdAction 0, 1, 2 to lastAction 1, 10 and 9.
                        if (GameCanvas.isKeyHeld(262176) || GameCanvas.isKeyHeld(65536)) {
                            if (holdAction == 0) {
                                lastAction = 1;
                            } else if (holdAction == 1) {
                                lastAction = 10;
                            } else if (holdAction == 2) {
                                lastAction = 9;
                            }
                        } else if (GameCanvas.isKeyHeld(4100)) {
                            if (holdAction > 0)
                                holdAction--;
                            // The panel is refreshed after each cursor move so it redraws with the
                            // new highlight.
                            GameData.primaryPanel.refresh();
                        } else if (GameCanvas.isKeyHeld(8448)) {
                            if (holdAction < 2)
                                holdAction++;
                            GameData.primaryPanel.refresh();
                        } else if (GameCanvas.isKeyHeld(131072)) {
                            setState((byte) 0);
                            holdAction = 0;
                        }
                        break;
    
                    case 1: // 购买列表
                        // Back leads to the submenu only when flagA8 is true; otherwise this list
                        // is the top screen, and the tab-switch block already handles the back key
                        // by leaving the menu.
                        if (GameCanvas.isKeyHeld(131072)) {
                            if (GameData.flagA8) {
                                lastAction = 0;
                            }
                        } else if (GameCanvas.isKeyHeld(262176) || GameCanvas.isKeyHeld(65536)) {
                            // 最后两行为武器/防具的最后一项
                            if (consumableCursor == categoryIdsA.length) {
                                if (weaponCounts[weaponItems.length - 1] > 0) {
                                    lastAction = 8;
                                } else if (canAffordItem((byte) (weaponItems.length - 1), 1)) {
                                    lastAction = 7;
                                    quantity2 = 1;
                                } else {
                                    lastAction = 5;
                                }
                            } else if (consumableCursor == categoryIdsA.length + 1) {
                                if (armorCounts[armorItems.length - 1] > 0) {
                                    lastAction = 8;
                                } else if (canAffordSkill((byte) (armorItems.length - 1), 1)) {
                                    lastAction = 7;
                                    quantity2 = 1;
                                } else {
                                    lastAction = 5;
                                }
                            } else {
                                lastAction = 4;
                            }
                            // subMode 1 tells every later prompt to come back to this list, and
                            // actionStep 1 puts focus on the confirm button.
                            subMode = 1;
                            actionStep = 1;
                        } else if (GameCanvas.isKeyHeld(4100)) {
                            if (consumableCursor > 0) {
                                // 光标上移,视口跟随
                                if (consumableScroll == consumableCursor)
                                    consumableScroll--;
                                consumableCursor--;
                                GameData.primaryPanel.refresh();
                            }
                        } else if (GameCanvas.isKeyHeld(8448)) {
                            if (GameData.flagA8) {
                                if (consumableCursor < categoryIdsA.length - 1) {
                                    // The view scrolls only when the cursor sits on the last
                                    // visible row; with visibleRows 5, scroll 0 and cursor 4,
                                    // moving down gives scroll 1 and cursor 5.
                                    if (consumableScroll + visibleRows - 1 == consumableCursor)
                                        consumableScroll++;
                                    consumableCursor++;
                                    GameData.primaryPanel.refresh();
                                }
                            } else {
                                // 额外两行:武器/防具
                                if (consumableCursor < categoryIdsA.length - 1 + 2) {
                                    if (consumableScroll + visibleRows - 1 == consumableCursor)
                                        consumableScroll++;
                                    consumableCursor++;
                                    GameData.primaryPanel.refresh();
                                }
                            }
                        }
                        break;
    
                    case 2: // 武器列表
                        if (GameCanvas.isKeyHeld(131072)) {
                            lastAction = 0;
                        } else if (GameCanvas.isKeyHeld(262176)) {
                            // Each weapon is bought singly, so the quantity dialog is opened with
                            // subMode 2 and only its confirm is used.
                            lastAction = 4;
                            subMode = 2;
                            actionStep = 1;
                        } else if (GameCanvas.isKeyHeld(4100)) {
                            if (chainAction > 0) {
                                if (weaponScroll == chainAction)
                                    weaponScroll--;
                                chainAction--;
                                GameData.primaryPanel.refresh();
                            }
                        } else if (GameCanvas.isKeyHeld(8448)) {
                            // Bounded by animData, which sets how many weapon rows exist.
                            if (chainAction < animData.length - 1) {
                                if (weaponScroll + visibleRows - 1 == chainAction)
                                    weaponScroll++;
                                chainAction++;
                                GameData.primaryPanel.refresh();
                            }
                        }
                        break;
    
                    case 3: // 防具列表
                        if (GameCanvas.isKeyHeld(131072)) {
                            lastAction = 0;
                        } else if (GameCanvas.isKeyHeld(262176)) {
                            // Like the weapon list, but with subMode 3 so the dialog checks armor
                            // affordability.
                            lastAction = 4;
                            subMode = 3;
                            actionStep = 1;
                        } else if (GameCanvas.isKeyHeld(4100)) {
                            if (aiMode > 0) {
                                if (armorScroll == aiMode)
                                    armorScroll--;
                                aiMode--;
                                GameData.primaryPanel.refresh();
                            }
                        } else if (GameCanvas.isKeyHeld(8448)) {
                            // Bounded by accessorySkillCodes, which sets how many armor rows
                            // exist.
                            if (aiMode < accessorySkillCodes.length - 1) {
                                if (armorScroll + visibleRows - 1 == aiMode)
                                    armorScroll++;
                                aiMode++;
                                GameData.primaryPanel.refresh();
                            }
                        }
                        break;
    
                    case 4: // 购买数量与确认
                        if (GameCanvas.isKeyHeld(131072)) {
                            // Back in the quantity dialog returns to whichever list opened it.
                            lastAction = subMode;
                        } else if (GameCanvas.isKeyHeld(262176)) {
                            // With cancel focused (actionStep 2), confirm restores the list and
                            // resets quantity. With confirm focused, each subMode checks whether
                            // the chosen quantity can be bought and goes to yes/no 7 or prompt 5.
                            if (actionStep == 2) {
                                lastAction = subMode;
                                quantity2 = 1;
                            } else if (actionStep == 1) {
                                switch (subMode) {
                                    case 1: {
                                        if (consumableCursor == bagItems.length) {
                                            if (canAffordItem((byte) (weaponItems.length - 1),
                                                    (int) quantity2)) {
                                                lastAction = 7;
                                            } else {
                                                lastAction = 5;
                                            }
                                        } else if (consumableCursor == bagItems.length + 1) {
                                            if (canAffordSkill((byte) (armorItems.length - 1), quantity2)) {
                                                lastAction = 7;
                                            } else {
                                                lastAction = 5;
                                            }
                                        } else {
                                            // The boolean from dispatchSpawn for this row and
                                            // quantity decides between yes/no 7 and prompt 5;
                                            // focus is set to yes.
                                            if (dispatchSpawn(consumableCursor, (int) quantity2)) {
                                                lastAction = 7;
                                                buttonFocus = 0;
                                            } else {
                                                lastAction = 5;
                                            }
                                        }
                                        actionStep = 2;
                                    }
                                    break;
                                    case 2: {
                                        if (canAffordItem(chainAction, 1)) {
                                            lastAction = 7;
                                            buttonFocus = 0;
                                        } else {
                                            lastAction = 5;
                                        }
                                    }
                                    break;
                                    case 3: {
                                        if (canAffordSkill(aiMode, 1)) {
                                            lastAction = 7;
                                            buttonFocus = 0;
                                        } else {
                                            lastAction = 5;
                                        }
                                        }
                                        break;
                                }
                                actionStep = 2;
                            }
                        }
                        // 切换按钮焦点
                        if (GameCanvas.isKeyHeld(4100)) {
                            actionStep = (actionStep == 1) ? 2 : 1;
                        } else if (GameCanvas.isKeyHeld(8448)) {
                            actionStep = (actionStep == 1) ? 2 : 1;
                        } else if (GameCanvas.isKeyTapped(16400)) {
                            // 调整数量,循环于 1..上限
                            quantity2--;
                            if (quantity2 < 1) {
                                quantity2 = (byte) (quantityLimit - itemCounts[consumableCursor]);
                            }
                        } else if (GameCanvas.isKeyTapped(32832)) {
                            quantity2++;
                            System.out.println(itemCounts[consumableCursor]);
                            if (quantity2 > quantityLimit - itemCounts[consumableCursor]) {
                                quantity2 = 1;
                            }
                        }
                        break;
    
                    // The money-short and already-owned prompts both close on the -1 key check and
                    // return to the list in subMode.
                    case 5: // 提示:金钱不足
                    case 8: // 提示:已拥有
                        if (GameCanvas.isKeyHeld(-1)) {
                            lastAction = subMode;
                        }
                        break;
    
                    case 6: // 购买成功,按任意键执行购买
                        // Purchases happen only when leaving the success screen. Extra rows call
                        // buyItem or buySkill on the last item quantity2 times, ordinary rows call
                        // buyUnitA, and weapon and armor lists buy once. refreshAllLists then
                        // rebuilds the lists from the new counts.
                        if (GameCanvas.isKeyHeld(-1)) {
                            lastAction = subMode;
                            if (subMode == 1) {
                                if(consumableCursor == bagItems.length){
                                    for (int i = 0; i < quantity2; i++) {
                                        buyItem((byte)(weaponItems.length-1));
                                    }
                                }else if (consumableCursor == bagItems.length + 1){
                                    for (int i = 0; i < quantity2; i++) {
                                        buySkill((byte)(armorItems.length - 1));
                                    }
                                }else{
	                                for (int i = 0; i < quantity2; i++) {
	                                    buyUnitA(consumableCursor);
	                                }
                                }
                            } else if (subMode == 2) {
                                buyItem(chainAction);
                            } else if (subMode == 3) {
                                buySkill(aiMode);
                            }
                            quantity2 = 1;
                            refreshAllLists();
                        }
                        break;
    
                    case 7: // 是/否确认
                        // Yes (focus 0) goes to the success screen, whose exit performs the
                        // purchase; no returns to the list. The back check after it overrides
                        // both.
                        if (GameCanvas.isKeyHeld(262176) || GameCanvas.isKeyHeld(65536)) {
                            if (buttonFocus == 0) {
                                lastAction = 6;
                            } else {
                                lastAction = subMode;
                            }
                        } else if (GameCanvas.isKeyHeld(4100) || GameCanvas.isKeyHeld(8448)) {
                            buttonFocus = (byte) ((buttonFocus == 0) ? 1 : 0);
                        }
                        if (GameCanvas.isKeyHeld(131072))
                            lastAction = subMode;
                        break;
    
                    case 9:
                        // Back returns to the submenu; 65536 returns from handleInput without
                        // changing state.
                        if (GameCanvas.isKeyHeld(131072)) {
                            lastAction = 0;
                        } else if (GameCanvas.isKeyHeld(65536)) {
                            return;
                        }
                        break;
    
                    case 10: // 解锁列表
                        if (GameCanvas.isKeyHeld(131072)) {
                            lastAction = 0;
                        } else if (GameCanvas.isKeyHeld(262176) || GameCanvas.isKeyHeld(65536)) {
                            // An owned row goes to prompt 8, enough gold opens unlock confirm 11,
                            // and otherwise prompt 5 opens. subMode 10 brings all three back here.
                            if (binaryChoiceFlagsA[confirmAction]) {
                                // 已解锁
                                lastAction = 8;
                            } else if (gold >= itemPrices[confirmAction]) {
                                // 金钱足够 → 确认
                                lastAction = 11;
                            } else {
                                // 金钱不足
                                lastAction = 5;
                            }
                            subMode = 10;
                            actionStep = 1;
                        } else if (GameCanvas.isKeyHeld(4100)) {
                            if (confirmAction > 0) {
                                if (slotScrollTop == confirmAction)
                                    slotScrollTop--;
                                confirmAction--;
                                GameData.primaryPanel.refresh();
                            }
                        } else if (GameCanvas.isKeyHeld(8448)) {
                            // Unlike the other lists, the cursor moves before the scroll test, so
                            // the test uses scroll+visibleRows; with 5 rows, scroll 0 and cursor
                            // 4→5 the scroll becomes 1.
                            if (confirmAction < shopItemCount - 1) {
                                confirmAction++;
                                if (slotScrollTop + visibleRows==confirmAction)
                                slotScrollTop++;
                                GameData.primaryPanel.refresh();
                            }
                        }
                        break;
    
                    case 11: // 解锁确认
                        if (GameCanvas.isKeyHeld(262176) || GameCanvas.isKeyHeld(65536)) {
                            // The unlock takes effect here: the row flag is set, and rows 5 and 6
                            // also grant item 5 through buyItem or buySkill. Because subMode is
                            // 10, leaving success screen 6 runs none of its buy branches. Focus
                            // toggles on 32832 and 16400 here, not on the up and down masks used
                            // in state 7.
                            if (buttonFocus == 0) {
                                lastAction = 6;
                                if (confirmAction == 5) buyItem((byte)5);
                                else if (confirmAction == 6) buySkill((byte)5);
                                binaryChoiceFlagsA[confirmAction] = true;
                            } else {
                                lastAction = subMode;
                            }
                        } else if (GameCanvas.isKeyHeld(32832) || GameCanvas.isKeyHeld(16400)) {
                            buttonFocus = (byte) ((buttonFocus == 0) ? 1 : 0);
                        }
                        if (GameCanvas.isKeyHeld(131072))
                            lastAction = subMode;
                        break;
                }
                break;

            case 2: // 部队页
                switch (cooldownSlot) {
                    case 0: // 选择子列表
                        // keySlot stays within 0..2; confirm opens list keySlot+1 and clears
                        // keySlot for the next return.
                        if (GameCanvas.isKeyHeld(4100)) {
                            if (keySlot > 0)
                                keySlot--;
                        } else if (GameCanvas.isKeyHeld(8448)) {
                            if (keySlot < 2)
                                keySlot++;
                        } else if (GameCanvas.isKeyHeld(262176)) {
                            cooldownSlot = (byte) (keySlot + 1);
                            keySlot = 0;
                        }
                        break;

                    case 1: // 部队列表
                        if (GameCanvas.isKeyHeld(131072)) {
                            cooldownSlot = 0;
                            keySlot = 0;
                        } else if (GameCanvas.isKeyHeld(262176)) {
                            // Confirm is ignored when the army is empty or the cursor lies past
                            // firstList, so the action menu always has a valid row.
                            if(armyList.size()==0||unitCursor>=firstList.length){
                                return;
                            }
                            cooldownSlot = 5;
                        } else if (GameCanvas.isKeyHeld(4100)) {
                            if (unitCursor > 0) {
                                if (delayCount == unitCursor)
                                    delayCount--;
                                unitCursor--;
                            }
                            // Refreshed even when the cursor could not move.
                            GameData.primaryPanel.refresh();
                        } else if (GameCanvas.isKeyHeld(8448)) {
                            if (unitCursor < armyList.size() - 1) {
                                if (delayCount + visibleRows - 1 == unitCursor)
                                    delayCount++;
                                unitCursor++;
                            }
                            GameData.primaryPanel.refresh();
                        }
                        break;

                    case 2: // 武器列表
                        if (GameCanvas.isKeyHeld(131072)) {
                            cooldownSlot = 0;
                        } else if (GameCanvas.isKeyHeld(262176)) {
                            // The weapon list shows battleStats.size()-1 rows because the equipped
                            // entry is left out; with only that entry the list is empty and
                            // confirm is ignored. The cursor limit size()-2 follows from the same
                            // count.
                            if(battleStats.size()-1==0||attackCursor>=attackIndices.length){
                                return;
                            }
                            cooldownSlot = 5;
                        } else if (GameCanvas.isKeyHeld(4100)) {
                            if (attackCursor > 0) {
                                if (attackCount == attackCursor)
                                    attackCount--;
                                attackCursor--;
                            }
                            GameData.primaryPanel.refresh();
                        } else if (GameCanvas.isKeyHeld(8448)) {
                            if (attackCursor < battleStats.size()-2) {
                                if (attackCount + visibleRows - 1 == attackCursor)
                                    attackCount++;
                                attackCursor++;
                            }
                            GameData.primaryPanel.refresh();
                        }
                        break;

                    case 3: // 防具列表
                        if (GameCanvas.isKeyHeld(131072)) {
                            cooldownSlot = 0;
                        } else if (GameCanvas.isKeyHeld(262176)) {
                            if (accessoryBag.size()-1==0||cursor>=altUnitOrder.length) {
                                return;
                            }
                            cooldownSlot = 5;
                        } else if (GameCanvas.isKeyHeld(4100)) {
                            if (cursor > 0) {
                                if (defenseCount == cursor)
                                    defenseCount--;
                                cursor--;
                            }
                            GameData.primaryPanel.refresh();
                            // Moving in the armor list also refreshes the secondary panel.
                            GameData.secondaryPanel.refresh();
                        } else if (GameCanvas.isKeyHeld(8448)) {
                            if (cursor < accessoryBag.size()-2) {
                                if (defenseCount + visibleRows - 1 == cursor)
                                    defenseCount++;
                                cursor++;
                            }
                            GameData.primaryPanel.refresh();
                            GameData.secondaryPanel.refresh();
                        }
                        break;

                    case 4:
                        break;

                    case 5: // 操作选择
                        // Back returns to the list in currentTab. Row 1 sells all on the unit tab
                        // (then prompt 11) or goes to equip prompt 8 on the other tabs. Row 2
                        // opens slot assignment, row 3 prompt 8, row 4 the sell dialog, and row 5
                        // the list.
                        if (GameCanvas.isKeyHeld(131072)) {
                            cooldownSlot = currentTab;
                        } else if (GameCanvas.isKeyHeld(262176)) {
                            switch (highlightRow) {
                                case 1:
                                    switch (currentTab) {
                                        case 1:
                                        	sellAll(firstList[unitCursor]);
                                        	// 列表变短后修正光标与视口
                                        	if(unitCursor>=firstList.length){
                                        		delayCount=(byte)(firstList.length-visibleRows);
                                        		if(delayCount<0) delayCount=0;
                                        		unitCursor=(byte)(firstList.length-1);
                                        		if(unitCursor<0) unitCursor=0;
                                        	}
                                            cooldownSlot = 11;
                                            break;
                                        case 2:
                                            cooldownSlot = 8;
                                            break;
                                        case 3:
                                            cooldownSlot = 8;
                                            break;
                                    }
                                    ch = highlightRow;
                                    break;
                                case 2:
                                    cooldownSlot = 6;
                                    break;
                                case 3:
                                    ch = highlightRow;
                                    cooldownSlot = 8;
                                    break;
                                case 4:
                                    cooldownSlot = 9;
                                    break;
                                case 5:
                                    cooldownSlot = currentTab;
                                    break;
                            }
                            highlightRow = 5;
                        } else if (GameCanvas.isKeyHeld(4100)) {
                            // On the unit tab the rows are 1, 2, 4 and 5, and moving up from 1
                            // wraps to 5. On the weapon and armor tabs the rows are 1, 3 and 5
                            // without wrap; for example 5 goes to 4, skipped to 3, and 1 goes to
                            // 0, held at 1.
                            switch (currentTab) {
                                case 1: // 跳过第 3 项,到 0 回到 5
                                    highlightRow--;
                                    if (highlightRow == 3)
                                        highlightRow--;
                                    if (highlightRow == 0) {
                                        highlightRow = 5;
                                        return;
                                    }
                                    break;
                                case 2:
                                case 3: // 跳过第 2、4 项
                                    highlightRow--;
                                    if (highlightRow == 2 || highlightRow == 4)
                                        highlightRow--;
                                    if (highlightRow == 0)
                                        highlightRow = 1;
                                    break;
                            }
                        } else if (GameCanvas.isKeyHeld(8448)) {
                            // Moving down mirrors this: on the unit tab 2 skips to 4 and 5 wraps
                            // to 1, while on the other tabs 1 skips to 3 and 5 stays at 5.
                            switch (currentTab) {
                                case 1:
                                    highlightRow++;
                                    if (highlightRow == 3)
                                        highlightRow++;
                                    if (highlightRow == 6)
                                        highlightRow = 1;
                                    break;
                                case 2:
                                case 3:
                                    highlightRow++;
                                    if (highlightRow == 2 || highlightRow == 4)
                                        highlightRow++;
                                    if (highlightRow == 6)
                                        highlightRow = 5;
                                    break;
                            }
                        }
                        break;

                    case 6: // 编入两个槽位之一
                        if (GameCanvas.isKeyHeld(131072)) {
                            cooldownSlot = 5;
                        } else if (GameCanvas.isKeyHeld(262176)) {
                            // Writes the selected unit into the slot picked by charCount, but
                            // refuses a unit already held in the other slot; any direction mask
                            // flips between the two slots.
                            if(charCount==1){
                                if(firstList[unitCursor]==altSlot)return;
                                firstBadgeIndex=(byte)firstList[unitCursor];
                            }else{
                                if(firstList[unitCursor]==firstBadgeIndex)return;
                                altSlot=(byte)firstList[unitCursor];
                            }
                        } else if (GameCanvas.isKeyHeld(4100) || GameCanvas.isKeyHeld(8448) || GameCanvas.isKeyHeld(32832) || GameCanvas.isKeyHeld(16400)) {
                            charCount = (charCount == 1) ? 2 : 1;
                        }
                        break;

                    case 7:
                        if (GameCanvas.isKeyHeld(-1)) {
                            cooldownSlot = currentTab;
                        }
                        break;

                    case 8: // 装备确认
                        // When row 3 was confirmed, any key only returns to the list. Otherwise it
                        // equips the selected row and moves to prompt 7.
                        if(ch == 3){
                        	if (GameCanvas.isKeyHeld(-1)) {
                                cooldownSlot = currentTab;
                            }
                        }else{
	                        if (GameCanvas.isKeyHeld(-1)) {
	                            cooldownSlot = 7;
	                            // 列表不含当前装备,光标位置需跳过它
	                            if (currentTab == 2) {
	                                // The shown list omits the equipped id, so the cursor is
	                                // shifted past it. For attackIndices [4,7,9] with armorIndex
	                                // 7, the saved index is 1: cursor 0 picks 4 and cursor 1 picks
	                                // 9. If no id matches, the saved index stays 0 and every row
	                                // shifts by one.
	                                int savedActionId=0;
	                                for(int i=0;i<attackIndices.length;i++){
	                                	if(attackIndices[i]==armorIndex){
	                                		 savedActionId=i;
	                                	}
	                                }
	                                int spot = attackCursor;
	                                if (attackCursor >= savedActionId) {
	                                    spot++;
	                                }
	                                setFormation((byte) attackIndices[spot]);
	                                refreshSecondList();
	
	                            } else {
	                                // Same cursor mapping for armor, skipping boostType in
	                                // altUnitOrder before applyBoost, then the third list is
	                                // rebuilt.
	                                int savedActionId=0;
	                                for(int i=0;i<altUnitOrder.length;i++){
	                                	if(altUnitOrder[i]==boostType){
	                                		 savedActionId=i;
	                                	}
	                                }
	                                int spot = cursor;
	                                if (cursor >= savedActionId) {
	                                    spot++;
	                                }
	                                applyBoost((byte) altUnitOrder[spot]);
	                                refreshThirdList();
	                            }
	                        }
                        }
                        break;
                    case 9: // 出售数量与确认
                        if (GameCanvas.isKeyHeld(131072)) {
                            cooldownSlot = currentTab;
                            quantity = 1;
                        } else if (GameCanvas.isKeyHeld(4100)) {
                            buttonFocus = (byte) ((buttonFocus == 0) ? 1 : 0);
                        } else if (GameCanvas.isKeyHeld(8448)) {
                            buttonFocus = (byte) ((buttonFocus == 0) ? 1 : 0);
                        } else if (GameCanvas.isKeyTapped(16400)) {
                            // Sell quantity wraps within 1..owned; with 3 owned, going below 1
                            // gives 3 and going above 3 gives 1.
                            quantity--;
                            if (quantity < 1)
                                quantity = itemCounts[firstList[unitCursor]];
                        } else if (GameCanvas.isKeyTapped(32832)) {
                            quantity++;
                            if (quantity > itemCounts[firstList[unitCursor]])
                                quantity = 1;
                        } else if (GameCanvas.isKeyHeld(262176)) {
                            // Here focus 1 confirms. The total is computed from the unit's
                            // stats[2] times quantity before the sells, then sellUnitA runs once
                            // per unit; cursor and scroll go back to the top because the list may
                            // shrink.
                            if (buttonFocus == 1) {
                                hudOffset = bagItems[firstList[unitCursor]].stats[2] * quantity;
                                for (int i = 0; i < quantity; i++)sellUnitA((byte)firstList[unitCursor]);
                                cooldownSlot = 10;
                                delayCount=0;
                                unitCursor=0;
                                quantity=1;
                            } else {
                                cooldownSlot = currentTab;
                                quantity = 1;
                            }
                        }
                        break;
                    case 10:
                        // Result prompts 10 and 11 return to the list in currentTab on the -1 key
                        // check.
                        if (GameCanvas.isKeyHeld(-1)) {
                            cooldownSlot = currentTab;
                        }
                        break;
                    case 11:
                        if (GameCanvas.isKeyHeld(-1)) {
                            cooldownSlot = currentTab;
                        }
                        break;
                }
                break;
        }

    }

    private void openMenu(boolean modalShop) {
        // The first call ever sets defaultFontSize to 5 once, through the static introShown flag;
        // a modal shop also sets fadeAmount to 3 and gets the longer flash.
        if (!introShown) {
            introShown = true;
            defaultFontSize = 5;
        }
        if (modalShop) {
            fadeAmount = 3;
        }
        startFlash(modalShop);
    }

    private void openTips() {
        // Like openMenu but guarded by saveDone, setting defaultFontSize to 2 and always using the
        // short flash.
        if (!saveDone) {
            saveDone = true;
            defaultFontSize = 2;
        }
        startFlash(false);
    }

    private void reloadView() {
        // flashTimer is set to 4 only when flagG is true; otherwise the current value is kept
        // before resetFlash.
        if (GameData.flagG)
            flashTimer = 4;
        resetFlash();
    }

    private void startFlash(boolean modalShop) {
        // A six-frame start includes white frames; a four-frame start shows only the gray fade.
        if (modalShop)
        	flashTimer = 6;
        else
            flashTimer = 4;
        resetFlash();
    }

    // 闪屏:由白渐暗铺满全屏
    private static void drawFlash(Graphics graphics) {
        // The timer is decremented before drawing, so a start of 6 draws white at 5 and 4, then
        // gray at 3, 2 and 1, and draws nothing at 0; a start of 4 draws only the three gray
        // frames. The rectangle overshoots the screen by 20 pixels on every side so it covers the
        // screen even under a translated origin.
        if (flashTimer > 0) {
            flashTimer--;
            if (flashTimer == 4 || flashTimer == 5) {
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(-20, -20, GameCanvas.width + 40, GameCanvas.height + 40);
            } else if (flashTimer == 3) {
                graphics.setColor(0x4D4D4D);
                graphics.fillRect(-20, -20, GameCanvas.width + 40, GameCanvas.height + 40);
            } else if (flashTimer == 2) {
                graphics.setColor(0x222222);
                graphics.fillRect(-20, -20, GameCanvas.width + 40, GameCanvas.height + 40);
            } else if (flashTimer == 1) {
                graphics.setColor(0x0F0F0F);
                graphics.fillRect(-20, -20, GameCanvas.width + 40, GameCanvas.height + 40);
            }
        }
    }

    /**
     * 绘制连击/武勋弹窗:连击数超过 50 时转为武勋显示,结束后把武勋加到金钱上。
     */
    private void drawMeritPopup(Graphics graphics) {
    	// Combos below 3 show no banner and only finish any merit still pending.
    	if(chainLevel>=3){
	    	// In merit mode each frame resets the 12-frame countdown and sets menuHeld, so the
	    	// floating text starts only after the combo drops. The digits move 10 pixels further
	    	// right once the merit exceeds 100, and the badge is drawn just left of nextTick.
	    	if(chainLevel>50){
		    	hudY= chainLevel-50;
		        maxEnergy=12;
		        menuHeld= true;
		        drawWave(graphics,nextTick+5,attackBonus-12);
		        if(hudY>100)ScreenEffects.drawDigitsLeft(graphics, arrowImage4, hudY, nextTick+25, attackBonus+5);
		        else ScreenEffects.drawDigitsLeft(graphics, arrowImage4, hudY, nextTick+15, attackBonus+5);
		        graphics.drawImage(badgeIcon, nextTick - badgeIcon.getWidth(), attackBonus - 20, 20);
		    }else{
		    	// 从右侧滑入
		    	if(nextTick<=GameCanvas.width-bannerIcon.getWidth()-5) nextTick=GameCanvas.width-bannerIcon.getWidth()-5;
		    	else nextTick-=20;
		    	attackBonus=52;
		    	graphics.setColor(0x0000FF);
		    	// The digit offset shrinks by 5 per frame to 0; for example 10 becomes 5 and that
		    	// frame draws the banner nudged right.
		    	if(hitPopupTimer<=0) hitPopupTimer=0;
		    	else hitPopupTimer-=5;
		    	
		    	if(hitPopupTimer==5) graphics.drawImage(bannerIcon, nextTick+5, attackBonus, 20);
	    		else graphics.drawImage(bannerIcon, nextTick, attackBonus, 20);
	            ScreenEffects.drawDigitsLeft(graphics, boxImage, chainLevel, nextTick-25-hitPopupTimer, attackBonus);
		    }
    	}else{
	    	// After a merit combo ends, the text floats above the player for 12 frames, rising one
	    	// pixel per frame as maxEnergy falls. On the next frame the merit is added to gold
	    	// exactly once and menuHeld is cleared.
	    	if(menuHeld){
		        if(maxEnergy>0){
		            // 在玩家头顶上浮显示获得的武勋
		            maxEnergy--;
		            // The clip is reset to the whole screen so that earlier clipping cannot hide
		            // the text.
		            graphics.setClip(0,0,GameCanvas.width,GameCanvas.height);
		            GameData.primaryPanel.setFont(GameData.plainSmallFont);
		            GameData.primaryPanel.color = 0xffffff;
		            GameData.primaryPanel.drawText(graphics, "武勋+" + hudY,
		                player.x - TileMap.cameraX,
		                maxEnergy + player.y - 60 - TileMap.cameraY,
		                20);
		        }else{
		            gold += hudY;
		            menuHeld=false;
		        }
	        }
    	}
    }

}
