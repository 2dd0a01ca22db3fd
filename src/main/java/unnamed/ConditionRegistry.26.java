/*
 * Holds the battle-screen state (player and actor sprites, HUD images, three gauges with their
 * maxima, item counts, unit lists and dialog state) and drives it each frame. drawStatsPanel
 * paints the bottom HUD and also advances several per-frame counters (flashPhase, cursorBlink,
 * barColorPhase, hintOffset, infoWidth, infoOffset), so its animations run at the rate it is
 * called. The script-style public methods find sprites by spriteId inside the SpriteLayers group
 * chosen by getSpriteGroupIndex, then move, steer, animate or remove them. Several return false
 * until a multi-frame action ends, so callers poll them every tick.
 */
package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ConditionRegistry {
	public Sprite player;
	public Sprite bossSprite;
	public Sprite target;
	public Sprite current;
	public Sprite cursorSprite;
	public Sprite[] actorSprites = new Sprite[3];
	public SpriteLayers spriteManager;
	public String bodyText2 = null;
	public boolean dirty2 = false;
	public boolean attacking = false;
	public boolean locked = false;
	public boolean flagLeft = false;
	public int frameCounter2 = 0;
	public boolean actionBlocked = false;
	public boolean actionLocked = false;
	public boolean canMove = true;
	public int blinkTick = 0;
	public String dialogText;
	public TypewriterPager dialog;
	public int dialogId = 0;
	public int level = 1;
	public byte difficulty2;
	public Image bgImage, buttonImage, frameImage3, backdropImage2, keyImage, bridgeImage, barCap, barFill, frameImage, slotBorder, hudImage, barImage, digitFont, bigFontImage, overlayImage, lockImage;
	public byte[] optionTwoText;
	public String[] weaponNames;
	public int[] itemPrices;
	public boolean[] flags;
	/**
	 * Gauge pairs drawn as three stacked bars: barValueA over maxHp, barValueB over barMaxB,
	 * barValueC over maxC; each maximum is a divisor in drawStatsPanel and must not be zero.
	 */
	public int barValueA, maxHp, barValueB, barMaxB, barValueC, barMaxC, dirX, dirY;
	public boolean attackPending;
	/**
	 * Indices into a sprite's stats array where steerSpriteTo writes the -1/0/1 step direction for
	 * non-player sprites.
	 */
	public byte xIndex, yIndex;
	/**
	 * Height of the bottom HUD panel; the panel's top edge is GameCanvas.height minus this value.
	 */
	public static int MARGIN = 45;
	public int cameraYOffset;
	/**
	 * Indices into both itemCounts and icons for the first and second HUD slots; a negative value
	 * hides that slot.
	 */
	public byte firstBadgeIndex, altSlot;
	/**
	 * Head element is dropped by tickMessageQueue on a fixed timer.
	 */
	public Vector messageQueue;
	public int[][] collisionMap;
	public CountedList armyList;
	public CountedList battleStats;
	public CountedList accessoryBag;
	public byte[] itemCounts;
	public int[] firstList, attackIndices, altUnitOrder;
	public byte bonusSlot;
	public static byte difficulty = 0;
	public byte saveSlot;
	public byte currentTab;
	public byte subMode;
	public byte loadState;
	public int animFrame, animFrameMax, bagSize;
	public boolean movingToTarget;
	public int barColorPhase, cursorBlink, stripPeriod;
	public boolean cursorVisible;
	public int flashTick, flashPeriod, infoWidth, infoHeight, flashPhase;
	public int infoOffset;
	public boolean infoVisible;
	public int hintOffset;
	public static Image[] icons;
	private void drawStatsPanel(Graphics g) {
		// Top edge of the panel; every HUD row below is placed relative to it.
		int y = GameCanvas.height - MARGIN;
		ScreenEffects.drawBottomBar(g, MARGIN + 8);
		GraphicsUtil.drawTransformedRegion(g, bgImage, 44, 40, 49, 38, 0, y + 1, 0);
		System.currentTimeMillis();
		// While attackPending stays set, each frame re-arms the flash, so it repeats until
		// updateSpriteActions clears the flag for type 0.
		if (attackPending) {
			cursorVisible = true;
		}
		flashTick++;
		if (flashTick == flashPeriod) {
			flashTick = 0;
		}
		// Flash runs over three calls: phase 0 fills red only, phase 1 adds the button and frame
		// strip, phase 2 draws them again and ends the flash by clearing cursorVisible.
		if (cursorVisible) {
			if (flashPhase == 0) {
				g.setColor(16711680);
				g.fillRect(0, y, 50, MARGIN);
				flashPhase++;
			} else if (flashPhase == 1) {
				g.setColor(16711680);
				g.fillRect(0, y, 50, MARGIN);
				GraphicsUtil.drawTransformedRegion(g, buttonImage, 44, 41, 49, 38, -5, y + 3, 0);
				GraphicsUtil.tileImage(g, frameImage3, 0, y, 50, frameImage3.getHeight(), 0);
				flashPhase++;
			} else {
				g.fillRect(0, y, 50, MARGIN);
				GraphicsUtil.drawTransformedRegion(g, buttonImage, 44, 41, 49, 38, -5, y + 3, 0);
				GraphicsUtil.tileImage(g, frameImage3, 0, y, 50, frameImage3.getHeight(), 0);
				flashPhase = 0;
				cursorVisible = false;
			}
		} else {
			// portrait bobs up and down over the cycle
			cursorBlink++;
			// cursorBlink wraps at stripPeriod; the branches map it to vertical offsets
			// +1,+2,+3,+4,+5,+4,+3,+2, and a value of 18 or more matches no branch, so no portrait
			// is drawn on that frame.
			if (cursorBlink >= stripPeriod) {
				cursorBlink = 0;
			}
			if (cursorBlink == 0 || cursorBlink == 1) {
				GraphicsUtil.drawTransformedRegion(g, bgImage, 44, 40, 49, 38, 0, y + 1, 0);
				GraphicsUtil.tileImage(g, frameImage3, 0, y, 50, frameImage3.getHeight(), 0);
			} else if (cursorBlink == 2 || cursorBlink == 3) {
				GraphicsUtil.drawTransformedRegion(g, bgImage, 44, 40, 49, 38, 0, y + 2, 0);
				GraphicsUtil.tileImage(g, frameImage3, 0, y, 50, frameImage3.getHeight(), 0);
			} else if (cursorBlink == 4 || cursorBlink == 5) {
				GraphicsUtil.drawTransformedRegion(g, bgImage, 44, 40, 49, 38, 0, y + 3, 0);
				GraphicsUtil.tileImage(g, frameImage3, 0, y, 50, frameImage3.getHeight(), 0);
			} else if (cursorBlink == 6 || cursorBlink == 7) {
				GraphicsUtil.drawTransformedRegion(g, bgImage, 44, 40, 49, 38, 0, y + 4, 0);
				GraphicsUtil.tileImage(g, frameImage3, 0, y, 50, frameImage3.getHeight(), 0);
			} else if (cursorBlink == 8 || cursorBlink == 9 || cursorBlink == 10 || cursorBlink == 11) {
				GraphicsUtil.drawTransformedRegion(g, bgImage, 44, 40, 49, 38, 0, y + 5, 0);
				GraphicsUtil.tileImage(g, frameImage3, 0, y, 50, frameImage3.getHeight(), 0);
			} else if (cursorBlink == 12 || cursorBlink == 13) {
				GraphicsUtil.drawTransformedRegion(g, bgImage, 44, 40, 49, 38, 0, y + 4, 0);
				GraphicsUtil.tileImage(g, frameImage3, 0, y, 50, frameImage3.getHeight(), 0);
			} else if (cursorBlink == 14 || cursorBlink == 15) {
				GraphicsUtil.drawTransformedRegion(g, bgImage, 44, 40, 49, 38, 0, y + 3, 0);
				GraphicsUtil.tileImage(g, frameImage3, 0, y, 50, frameImage3.getHeight(), 0);
			} else if (cursorBlink == 16 || cursorBlink == 17) {
				GraphicsUtil.drawTransformedRegion(g, bgImage, 44, 40, 49, 38, 0, y + 2, 0);
				GraphicsUtil.tileImage(g, frameImage3, 0, y, 50, frameImage3.getHeight(), 0);
			}
		}
		// Bar left edge is 55 plus one third of hudImage, which holds three label cells side by
		// side; width is 40 plus half of barCap. Example: hudImage 60 wide and barCap 24 wide give
		// u=75 and v=52.
		int u = 55 + hudImage.getWidth() / 3;
		int barY = y + 5;
		int v = 40 + (barCap.getWidth() >> 1);
		g.setColor(0);
		g.fillRect(u, barY + 3, v, barFill.getHeight() - 5);
		// Below a tenth of maxHp (integer division, so maxHp 95 gives threshold 9) the first bar
		// cycles red, green, blue one step per frame.
		if (barValueA < maxHp / 10) {
			if (barColorPhase == 0) {
				g.setColor(16711680);
			} else if (barColorPhase == 1) {
				g.setColor(65280);
			} else {
				g.setColor(255);
			}
			barColorPhase++;
			if (barColorPhase == 3) {
				barColorPhase = 0;
			}
			// Checked after the increment, so barValueB gains one point once every three frames,
			// only while the first bar is low, capped at barMaxB.
			if (barColorPhase == 2 && barValueB < barMaxB) {
				barValueB++;
				if (barValueB > barMaxB) {
					barValueB = barMaxB;
				}
			}
		} else {
			g.setColor(16711680);
		}
		// Filled width scales v by the ratio; with v=52, barValueA=50 and maxHp=100 the fill is 26
		// pixels.
		g.fillRect(u, barY + 3, v * barValueA / maxHp, barFill.getHeight() - 5);
		int value = barValueA;
		int max = maxHp;
		// Negative values are clamped to 0 so the trail never extends past the empty end.
		int shown = value < 0 ? 0 : value;
		// white trail that shrinks toward the current value
		if (hintOffset < 0) {
			hintOffset = shown;
		}
		if (shown != hintOffset) {
			// The trail shrinks by one percent of max per frame. Example: max 200 steps by 2, so a
			// trail at 150 over a value of 140 reaches it in 5 frames; a trail below the value
			// snaps up at once through the clamp.
			hintOffset -= max / 100;
			if (hintOffset <= shown) {
				hintOffset = shown;
			}
		}
		g.setColor(16777215);
		g.fillRect((GameCanvas.width >> 1) + v * shown / max, barY + 3, v * (hintOffset - shown) / max, barFill.getHeight() - 5);
		GraphicsUtil.drawRegionSafe(g, hudImage, 0, 0, hudImage.getWidth() / 3, hudImage.getHeight(), 55, y + 5);
		GraphicsUtil.tileImage(g, barFill, u, barY, v, barFill.getHeight(), 0);
		GraphicsUtil.drawImageTransformed(g, barCap, u + v - 12, barY, 0);
		g.setColor(0);
		g.fillRect(u, barY + 3 + hudImage.getHeight(), v, barFill.getHeight() - 5);
		// When the second gauge is full it shows white for one frame out of every infoHeight
		// frames and blue otherwise.
		if (barValueB == barMaxB) {
			if (infoWidth == 0) {
				g.setColor(16777215);
			} else {
				g.setColor(255);
			}
			infoWidth++;
			if (infoWidth >= infoHeight) {
				infoWidth = 0;
			}
		} else {
			g.setColor(255);
		}
		g.fillRect(u, barY + 3 + hudImage.getHeight(), v * barValueB / barMaxB, barFill.getHeight() - 5);
		GraphicsUtil.drawRegionSafe(g, hudImage, hudImage.getWidth() / 3, 0, hudImage.getWidth() / 3, hudImage.getHeight(), 55, y + 5 + hudImage.getHeight());
		GraphicsUtil.tileImage(g, barFill, u, barY + hudImage.getHeight(), v, barFill.getHeight(), 0);
		GraphicsUtil.drawImageTransformed(g, barCap, u + v - 12, barY + hudImage.getHeight(), 0);
		// While canMove is false, a double red and green outline is drawn around the second bar on
		// even blinkTick values, so it blinks every other frame.
		if (!canMove) {
			if (blinkTick % 2 == 0) {
				g.setColor(16711680);
				g.drawRect(u - 5, barY + hudImage.getHeight() - 2, v + 10, barFill.getHeight() + 5);
				g.setColor(65280);
				g.drawRect(u - 6, barY + hudImage.getHeight() - 3, v + 12, barFill.getHeight() + 6);
			}
			blinkTick++;
		}
		g.setColor(0);
		g.fillRect(u, barY + 3 + (hudImage.getHeight() << 1), v, barFill.getHeight() - 5);
		g.setColor(65280);
		g.fillRect(u, barY + 3 + (hudImage.getHeight() << 1), v * barValueC / barMaxC, barFill.getHeight() - 5);
		GraphicsUtil.drawRegionSafe(g, hudImage, (hudImage.getWidth() << 1) / 3, 0, hudImage.getWidth() / 3, hudImage.getHeight(), 55, y + 5 + (hudImage.getHeight() << 1));
		GraphicsUtil.tileImage(g, barFill, u, barY + (hudImage.getHeight() << 1), v, barFill.getHeight(), 0);
		GraphicsUtil.drawImageTransformed(g, barCap, u + v - 12, barY + (hudImage.getHeight() << 1), 0);
		// Three 30-pixel item slots sit 32 pixels apart, starting 21 pixels right of screen
		// center; the third slot always shows keyImage.
		int slotX = 21 + (GameCanvas.width >> 1);
		int slotY = GameCanvas.height - MARGIN + 9;
		g.setColor(4269577);
		g.fillRect(slotX, slotY, 30, 30);
		g.fillRect(slotX + 32, slotY, 30, 30);
		g.fillRect(slotX + 64, slotY, 30, 30);
		g.setColor(6902587);
		g.fillRect(slotX + 4, slotY + 3, 22, 12);
		g.fillRect(slotX + 4 + 32, slotY + 3, 22, 12);
		g.fillRect(slotX + 4 + 64, slotY + 3, 22, 12);
		g.setColor(10650208);
		g.fillRect(slotX + 5, slotY + 5, 20, 1);
		g.fillRect(slotX + 5 + 32, slotY + 5, 20, 1);
		g.fillRect(slotX + 5 + 64, slotY + 5, 20, 1);
		g.drawImage(slotBorder, slotX, slotY, 20);
		g.drawImage(slotBorder, slotX + 32, slotY, 20);
		g.drawImage(slotBorder, slotX + 64, slotY, 20);
		int iconX = slotX + 3;
		int labelY = slotY - 5;
		GraphicsUtil.drawImageTransformed(g, keyImage, iconX + 64, slotY + 5, 0);
		// The bounds check guards both itemCounts and icons; single-digit counts are drawn 5
		// pixels further right than two-digit ones.
		if (altSlot >= 0 && itemCounts[altSlot] > 0) {
			GraphicsUtil.drawImageTransformed(g, icons[altSlot], iconX + 32, slotY + 3, 0);
			if (itemCounts[altSlot] > 9) {
				ScreenEffects.drawDigitsRight(g, digitFont, itemCounts[altSlot], iconX + 32 + 8, slotY + 32 - 15);
			} else {
				ScreenEffects.drawDigitsRight(g, digitFont, itemCounts[altSlot], iconX + 32 + 8 + 5, slotY + 32 - 15);
			}
		}

		if (firstBadgeIndex >= 0 && itemCounts[firstBadgeIndex] > 0) {
			GraphicsUtil.drawImageTransformed(g, icons[firstBadgeIndex], iconX, slotY + 3, 0);
			if (itemCounts[firstBadgeIndex] > 9) {
				ScreenEffects.drawDigitsRight(g, digitFont, itemCounts[firstBadgeIndex], iconX + 8, slotY + 32 - 15);
			} else {
				ScreenEffects.drawDigitsRight(g, digitFont, itemCounts[firstBadgeIndex], iconX + 8 + 5, slotY + 32 - 15);
			}
		}

		// barImage is split into three equal cells, one label drawn above each slot.
		GraphicsUtil.drawRegionSafe(g, barImage, 0, 0, barImage.getWidth() / 3, barImage.getHeight(), iconX, labelY);
		GraphicsUtil.drawRegionSafe(g, barImage, barImage.getWidth() / 3, 0, barImage.getWidth() / 3, barImage.getHeight(), iconX + 32, labelY);
		GraphicsUtil.drawRegionSafe(g, barImage, (barImage.getWidth() << 1) / 3, 0, barImage.getWidth() / 3, barImage.getHeight(), iconX + 64, labelY);

		// Frames are drawn last so their borders overlap the bars and slots: widths 52 and 85,
		// then the rest of the screen.
		GraphicsUtil.drawFramedBox(g, frameImage, backdropImage2, 0, y, 52, MARGIN);
		GraphicsUtil.drawFramedBox(g, frameImage, frameImage3, 52, y, 85, MARGIN);
		GraphicsUtil.drawFramedBox(g, frameImage, frameImage3, 137, y, GameCanvas.width - 137, MARGIN);
		// Any time the second gauge is below full, the rise animation is reset so the next fill
		// starts it from the bottom.
		if (barValueB != barMaxB) {
			infoVisible = true;
			infoOffset = 0;
		} else {
			// full gauge: the actor sprites rise above the panel
			for (int r = 0; r < actorSprites.length; r++) {
				// When stepFrame returns true the sprite is made visible and restarted on
				// animation 0, which keeps it looping.
				if (actorSprites[r].stepFrame()) {
					actorSprites[r].visible = true;
					actorSprites[r].setAnimation(0, 0);
				}
				if (infoVisible) {
					infoOffset++;
					if (infoOffset >= 40) {
						infoVisible = false;
					}
				} else {
					infoOffset--;
					if (infoOffset < 20) {
						infoOffset = 20;
					}
				}
				// Actors are spaced 80 pixels apart and placed infoOffset above the screen bottom;
				// the camera offsets are added to both coordinates.
				actorSprites[r].setPosition(r * 80 + TileMap.cameraX, GameCanvas.height - infoOffset + TileMap.cameraY);
				actorSprites[r].paint(g);
			}
		}
	}
	/**
	 * Each byte picks an 18-pixel-wide cell of bridgeImage; cells advance 14 pixels, so neighbours
	 * overlap by 4.
	 */
	private void drawByteSprites(Graphics g, byte[] b, int x, int y) {
		for (int i = 0; i < b.length; i++) {
			GraphicsUtil.drawRegionSafe(g, bridgeImage, 18 * b[i], 0, 18, bridgeImage.getHeight(), x + i * 14, y);
		}
	}
	/**
	 * Shifts the row left by half its total advance; four bytes shift it by 28 pixels so the row
	 * centers on x.
	 */
	private void drawCenteredByteSprites(Graphics g, byte[] b, int x, int y) {
		for (int i = 0; i < b.length; i++) {
			GraphicsUtil.drawRegionSafe(g, bridgeImage, 18 * b[i], 0, 18, bridgeImage.getHeight(), x + i * 14 - (14 * b.length >> 1), y);
		}
	}
	/**
	 * Refreshes firstList from armyList.
	 */
	private void refreshFirstList() {
		this.firstList = armyList.toArray();
	}

	/**
	 * Refreshes attackIndices from battleStats.
	 */
	private void refreshSecondList() {
		this.attackIndices = battleStats.toArray();
	}

	/**
	 * Refreshes altUnitOrder from accessoryBag.
	 */
	private void refreshThirdList() {
		this.altUnitOrder = accessoryBag.toArray();
	}

	/**
	 * Refreshes all three lists from their sources.
	 */
	private void refreshAllLists() {
		refreshFirstList();
		refreshSecondList();
		refreshThirdList();
	}
	/**
	 * Counts 0 to 20 and drops the oldest message on the next call, so one message leaves every 21
	 * calls; an empty queue still resets the counter.
	 */
	private void tickMessageQueue() {
		if (cameraYOffset < 20) {
			cameraYOffset++;
		} else {
			if (!messageQueue.isEmpty()) {
				messageQueue.removeElementAt(0);
			}
			cameraYOffset = 0;
		}
	}
	/**
	 * Every lookup and add for a given id must go through this mapping. Ids 0 and 26 always use
	 * layer 3; in special mode all other ids use 12; when modeB is 21, ids above 8 and id 5 use
	 * 12; otherwise only ids above 8 do, and the rest use 5.
	 */
	private int getSpriteGroupIndex(int id) {
		if (isSpecialMode()) {
			if (id == 0 || id == 26) {
				return 3;
			}
			return 12;
		} else if (GameData.modeB == 21) {
			if (id == 0 || id == 26) {
				return 3;
			}
			if (id > 8 || id == 5) {
				return 12;
			}
			return 5;
		} else {
			if (id == 0 || id == 26) {
				return 3;
			}
			if (id > 8) {
				return 12;
			}
			return 5;
		}
	}
	/**
	 * The sprite is added to its layer before being animated, given stats, having images loaded
	 * and being turned; any exception is printed and reported as false.
	 */
	public final boolean spawnSprite(int id, int type, int x, int y, byte slot) {
		try {
			Sprite sprite = Sprite.create(id, x, y, (byte) 2);
			SpriteLayers.add(getSpriteGroupIndex(id), sprite);
			sprite.setAnimation(type, 0);
			initUnitStats(sprite);
			loadSpriteImages(id);
			setDirection(sprite, slot);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	public final boolean removeSpritesOfType(int id) {
		for (int i = 0; i < SpriteLayers.layers[getSpriteGroupIndex(id)].length; i++) {
			if (SpriteLayers.layers[getSpriteGroupIndex(id)][i].spriteId == id) {
				// For id 27 the stored bossSprite is removed and the field cleared, rather than
				// the matched layer entry.
				if (id == 27) {
					this.spriteManager.remove(this.bossSprite);
					this.bossSprite = null;
				} else {
					this.spriteManager.remove(SpriteLayers.layers[getSpriteGroupIndex(id)][i]);
				}
			}
		}
		System.out.println("spritegroup length is " + SpriteLayers.layers[12].length);
		return true;
	}

	/**
	 * Uses a 10-pixel dead zone. The x axis takes priority, so one call sets at most one non-zero
	 * direction, while either axis is zeroed once within 10. Example: sprite at (100,50) and
	 * target (130,52) gives x step 1 and y step 0, and the call returns false.
	 */
	public final boolean steerSpriteTo(int id, int x, int y) {
		for (int i = 0; i < SpriteLayers.layers[getSpriteGroupIndex(id)].length; i++) {
			Sprite currentSprite = SpriteLayers.layers[getSpriteGroupIndex(id)][i];
			if (currentSprite.spriteId == id) {
				// The player's direction lives in dirX and dirY; other sprites keep it in their
				// stats slots and then go through checkTurn.
				if (id == 0) {
					if (x < currentSprite.x && Math.abs(currentSprite.x - x) >= 10) {
						dirX = -1;
					} else if (x > currentSprite.x && Math.abs(currentSprite.x - x) >= 10) {
						dirX = 1;
					} else if (y < currentSprite.y && Math.abs(currentSprite.y - y) >= 10) {
						dirY = -1;
					} else if (y > currentSprite.y && Math.abs(currentSprite.y - y) >= 10) {
						dirY = 1;
					}
					if (Math.abs(currentSprite.x - x) < 10) {
						dirX = 0;
					}
					if (Math.abs(currentSprite.y - y) < 10) {
						dirY = 0;
					}
				} else {
					if (x < currentSprite.x && Math.abs(currentSprite.x - x) >= 10) {
						currentSprite.stats[xIndex] = -1;
					} else if (x > currentSprite.x && Math.abs(currentSprite.x - x) >= 10) {
						currentSprite.stats[xIndex] = 1;
					} else if (y < currentSprite.y && Math.abs(currentSprite.y - y) >= 10) {
						currentSprite.stats[yIndex] = -1;
					} else if (y > currentSprite.y && Math.abs(currentSprite.y - y) >= 10) {
						currentSprite.stats[yIndex] = 1;
					}
					if (Math.abs(currentSprite.x - x) < 10) {
						currentSprite.stats[xIndex] = 0;
					}
					if (Math.abs(currentSprite.y - y) < 10) {
						currentSprite.stats[yIndex] = 0;
					}
					checkTurn(currentSprite);
				}
				// Arrival needs both axes within 10 pixels; callers poll until this returns true.
				if (Math.abs(currentSprite.y - y) < 10 && Math.abs(currentSprite.x - x) < 10) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Forces the player into animation 4 while steering and uses the same 10-pixel rule as
	 * steerSpriteTo; the animation is not changed back on arrival.
	 */
	public final boolean steerRoleTo(int x, int y) {
		if (this.player.animationId != 4) {
			changeAction(this.player, 4);
		}
		if (x < this.player.x && Math.abs(this.player.x - x) >= 10) {
			dirX = -1;
		} else if (x > this.player.x && Math.abs(this.player.x - x) >= 10) {
			dirX = 1;
		} else if (y < this.player.y && Math.abs(this.player.y - y) >= 10) {
			dirY = -1;
		} else if (y > this.player.y && Math.abs(this.player.y - y) >= 10) {
			dirY = 1;
		}
		if (Math.abs(this.player.x - x) < 10) {
			dirX = 0;
		}
		if (Math.abs(this.player.y - y) < 10) {
			dirY = 0;
		}
		if (Math.abs(this.player.y - y) < 10 && Math.abs(this.player.x - x) < 10) {
			return true;
		}
		return false;
	}
	/**
	 * The third parameter is the y coordinate. Id 0 moves the player directly; other ids move only
	 * the first matching sprite.
	 */
	public final boolean setRolePosition(int id, int px, int sprite) {
		if (id == 0) {
			this.player.setPosition(px, sprite);
			return true;
		}
		for (int i = 0; i < SpriteLayers.layers[getSpriteGroupIndex(id)].length; i++) {
			if (SpriteLayers.layers[getSpriteGroupIndex(id)][i].spriteId == id) {
				SpriteLayers.layers[getSpriteGroupIndex(id)][i].setPosition(px, sprite);
				return true;
			}
		}
		System.out.println("没找到需要设置坐标的人物 --  setRolePos  " + id);
		return false;
	}
	/**
	 * The type picks the handler: 26 sets direction from id, the listed types go to
	 * applyActionCase, 2 and 3 to applyActionAir, and 0 changes the player's action and clears
	 * attackPending. Every match is then also given direction spawnType.
	 */
	public final boolean updateSpriteActions(int type, int id, byte spawnType) {
		for (int i = 0; i < SpriteLayers.layers[getSpriteGroupIndex(type)].length; i++) {
			if (SpriteLayers.layers[getSpriteGroupIndex(type)][i].spriteId == type) {
				if (type == 26) {
					setDirection(SpriteLayers.layers[getSpriteGroupIndex(type)][i], id);
				} else if (type == 8 || type == 5 || type == 7 || type == 1 || type == 6 || type == 10 || type == 9 || type == 12 || type == 13 || type == 11 || type == 27) {
					applyActionCase(SpriteLayers.layers[getSpriteGroupIndex(type)][i], id);
				} else if (type != 0) {
					if (type == 2 || type == 3) {
						applyActionAir(SpriteLayers.layers[getSpriteGroupIndex(type)][i], id);
					}
				} else {
					changeAction(this.player, id);
					this.attackPending = false;
				}
				setDirection(SpriteLayers.layers[getSpriteGroupIndex(type)][i], spawnType);
			}
		}
		return true;
	}
	/**
	 * Stores the difficulty in both the static field and saveSlot, switches to state 5, removes
	 * every layer-2 sprite and clears the GameCanvas.images entries for the ids in layers 5 and
	 * 12.
	 */
	public final boolean resetBattle(byte b, byte bo) {
		this.bonusSlot = bo;
		difficulty = b;
		this.saveSlot = difficulty;
		setState((byte) 5);
		for (int i = 0; i < SpriteLayers.layers[2].length; i++) {
			this.spriteManager.remove(SpriteLayers.layers[2][i]);
		}
		for (int i = 0; i < SpriteLayers.layers[5].length; i++) {
			GameCanvas.images[SpriteLayers.layers[5][i].spriteId] = null;
		}
		for (int i = 0; i < SpriteLayers.layers[12].length; i++) {
			GameCanvas.images[SpriteLayers.layers[12][i].spriteId] = null;
		}
		return true;
	}
	/**
	 * The first call, made while dialog is null, opens the pager and spawns; later calls only poll
	 * locked. Once locked is true the dialog is dropped and the group cleared, so the next call
	 * starts over.
	 */
	public final boolean beginLoading(String text, int id, int index) {
		if (this.dialog == null) {
			this.dialog = new TypewriterPager(GameData.primaryPanel);
			this.dialogText = text;
			this.dialog.setText(this.dialogText);
			this.attacking = true;
			this.locked = false;
			this.dialogId = id;
			dispatchSpawn(id, index);
		}
		if (this.locked) {
			this.dialog = null;
			clearSpriteGroup();
			this.difficulty2 = -1;
			// The target's spriteId picks the next state: 1 goes to 23 only at level 62 or above,
			// 4 goes to 16 at difficulty 7 and to 10 otherwise, and 9 goes to 11.
			if (this.movingToTarget) {
				switch (this.target.spriteId) {
				case 1:
					if (this.level >= 62) {
						setState((byte) 23);
					}
					break;
				case 4:
					if (difficulty == 7) {
						setState((byte) 16);
					} else {
						setState((byte) 10);
					}
					break;
				case 9:
					setState((byte) 11);
				}
				this.movingToTarget = false;
			}
		}
		return this.locked;
	}
	/**
	 * Sets stopped to true on every sprite with this id; hideSpriteGroup sets it back to false.
	 */
	public final boolean showSpriteGroup(int id) {
		for (int i = 0; i < SpriteLayers.layers[getSpriteGroupIndex(id)].length; i++) {
			if (SpriteLayers.layers[getSpriteGroupIndex(id)][i].spriteId == id) {
				SpriteLayers.layers[getSpriteGroupIndex(id)][i].stopped = true;
			}
		}
		return true;
	}
	public final boolean hideSpriteGroup(int id) {
		for (int i = 0; i < SpriteLayers.layers[getSpriteGroupIndex(id)].length; i++) {
			if (SpriteLayers.layers[getSpriteGroupIndex(id)][i].spriteId == id) {
				SpriteLayers.layers[getSpriteGroupIndex(id)][i].stopped = false;
			}
		}
		return true;
	}
	public final boolean advanceSpriteTurn(int spritetype, byte byte1, byte byte2) {
		// A three-call hop shared through frameCounter2: arm it, raise matched sprites 10 pixels,
		// lower them 10 pixels, then set actionLocked so the hop does not repeat until the lock is
		// cleared.
		if (byte2 == 0 && !this.actionLocked) {
			for (int i = 0; i < SpriteLayers.layers[getSpriteGroupIndex(spritetype)].length; i++) {
				if (SpriteLayers.layers[getSpriteGroupIndex(spritetype)][i].spriteId == spritetype) {
					if (this.frameCounter2 == 0) {
						this.frameCounter2 = 2;
					} else if (this.frameCounter2 == 2) {
						SpriteLayers.layers[getSpriteGroupIndex(spritetype)][i].y -= 10;
						this.frameCounter2--;
					} else if (this.frameCounter2 == 1) {
						SpriteLayers.layers[getSpriteGroupIndex(spritetype)][i].y += 10;
						this.frameCounter2--;
						this.actionLocked = true;
					}
				}
			}
		}
		// Action 11 only reports !actionBlocked and clears the lock on success, without showing
		// any effect.
		if (byte1 == 11) {
			if (this.actionBlocked) {
				return false;
			}
			this.actionLocked = false;
			return true;
		} else {
			int x = 0;
			int y = 0;
			// On the first call the cursor sprite is shown at the last matching sprite's position,
			// or at (0,0) if none matches, and started on animation byte1.
			if (!this.cursorSprite.visible) {
				this.cursorSprite.visible = true;
				for (int i = 0; i < SpriteLayers.layers[getSpriteGroupIndex(spritetype)].length; i++) {
					if (SpriteLayers.layers[getSpriteGroupIndex(spritetype)][i].spriteId == spritetype) {
						x = SpriteLayers.layers[getSpriteGroupIndex(spritetype)][i].x;
						y = SpriteLayers.layers[getSpriteGroupIndex(spritetype)][i].y;
					}
				}
				this.cursorSprite.setPosition(x, y);
				this.cursorSprite.setAnimation(byte1, 0);
			}
			// The effect advances one frame per call; when stepFrame reports true it is hidden,
			// the lock is released and the call returns true.
			if (this.cursorSprite.stepFrame() && this.cursorSprite.visible) {
				this.cursorSprite.visible = false;
				this.actionLocked = false;
				return true;
			} else {
				return false;
			}
		}
	}
	/**
	 * Paints only while advanceSpriteTurn keeps the cursor sprite visible.
	 */
	private void drawCursorSprite(Graphics g) {
		if (this.cursorSprite.visible) {
			this.cursorSprite.paint(g);
		}
	}
}
