/*
 * Loads a scene as a step machine: each call to runCurrentStep does one stage and advances
 * scrollPos, so the work is spread over many frames while kills holds a rising percentage for
 * display. The stages run in a fixed order: start or load state, release the old level, remap
 * difficulty, build a TileMap sized to the canvas minus MARGIN, refresh tiers, spawn entities for
 * every tile in eleven passes, load map images, place the player beside a layer-7 marker, spawn
 * the mission target, close the shared data stream and restore the player's facing. GameData.flagE
 * selects the variant with a preload phase and a progress scale starting near 50, and the final
 * stage of that variant clears the flag. updateSprite is separate: it turns a sprite's stat values
 * into per-frame steps and lets levelData move it.
 */
package unnamed;
import java.io.IOException;
import javax.microedition.lcdui.Image;

public final class ConditionRegistry {
    /**
     * When set at stage 0, startBeginScene runs and the flag is cleared; in runGameStep,
     * saveStateSafely also runs after any stage while it is still set.
     */
    public boolean busy = false;
    /**
     * Checked only at stage 0 when busy is false; it triggers loadState once and is then cleared.
     */
    public boolean finishRequested = false;

    public Sprite player;
    public Sprite bossSprite;
    /**
     * Every non-null entry is hidden and moved to (-10, -10) after each runGameStep call.
     */
    public Sprite[] actors;
    public Sprite[] sprites;
    public Sprite current;

    public boolean active3 = true;
    public boolean active4 = true;
    public boolean active5 = true;

    /**
     * Set to the spawned target's spriteId, narrowed to a byte.
     */
    public byte direction;
    public Image bulletImage2;
    public Image backBuffer;

    public int kills = 0;

    /**
     * Set to 3 when the last stage finishes.
     */
    public int cooldownTimer;
    /**
     * xIndex and yIndex pick which slots of a sprite's stats array updateSprite reads as
     * horizontal and vertical input.
     */
    public byte xIndex;
    public byte yIndex;
    /**
     * Subtracted from the canvas height when the viewport is set, so a 320-pixel-high canvas gives
     * a 275-pixel viewport.
     */
    public static int MARGIN = 45;

    /**
     * Picks both which layer-7 marker the player is placed beside (its animationId must equal
     * this) and the side: 0 left, 1 right, 2 below, 3 above.
     */
    public byte bonusSlot;
    /**
     * Static, so it keeps its value across scene loads; stage 1 remaps it through mapSpriteIndex
     * and copies the result to GameData.modeB.
     */
    public static byte difficulty = 0;

    public TileMap levelData;

    /**
     * In the loading variant the scene stages start only once this reaches 10; until then each
     * call goes to advancePreload.
     */
    public int frameCount;
    /**
     * Despite its name, this is the stage counter of the loading state machine: 0 to 23, reset to
     * 0 by the last stage.
     */
    public int scrollPos;
    /**
     * Captured at stage 0 and compared at stage 22, so the player's facing survives the reload.
     */
    public byte savedFlipBits;
    /**
     * Receives the new map's tile count at stage 3.
     */
    public int selectedLine;
    public int cursorSpeed;
    public boolean fireHeld;

    // Builds the scene one step per call; kills carries the loading progress (0 to 100).
    private void runGameStep(int sceneId) {
        // Each stage ends by raising kills into a higher random band, so the reported value never
        // falls before stage 23 resets it to 0.
        if (this.scrollPos == 0) {
            if (this.busy) {
                this.startBeginScene();
                this.busy = false;
            } else if (this.finishRequested) {
                this.loadState();
                this.finishRequested = false;
            }

            // The player may be null on the first load; the later stages that use it (18 and 22)
            // do not check.
            if (this.player != null) {
                this.savedFlipBits = this.player.flipBits;
            }

            this.kills = GameData.randomInRange(2, 6);
            ++this.scrollPos;
            this.releaseLevel();
        } else if (this.scrollPos == 1) {
            difficulty = this.mapSpriteIndex(difficulty);
            GameData.modeB = difficulty;
            this.kills = GameData.randomInRange(7, 10);
            ++this.scrollPos;
        } else if (this.scrollPos == 2) {
            // Dropping the old map one stage before the new one is built means it is no longer
            // referenced while the new TileMap is allocated.
            if (this.levelData != null) {
                this.levelData = null;
            }

            ++this.scrollPos;
            this.kills = GameData.randomInRange(11, 15);
        } else if (this.scrollPos == 3) {
            this.levelData = new TileMap(sceneId);
            this.selectedLine = this.levelData.getTileCount();
            ++this.scrollPos;
            this.kills = GameData.randomInRange(16, 20);
        } else if (this.scrollPos == 4) {
            this.levelData.setViewport(GameCanvas.width, GameCanvas.height - MARGIN);
            ++this.scrollPos;
            this.kills = GameData.randomInRange(21, 25);
        } else if (this.scrollPos == 5) {
            this.updateLevelTier(sceneId);
            this.updateStatTiers();
            ++this.scrollPos;
            this.kills = GameData.randomInRange(26, 30);
        } else if (this.scrollPos == 6) {
            // Stages 6 to 16 each make one full pass over the tiles, last index first, with pass
            // numbers 0 to 10; every pass must finish before the next starts.
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnEntity(index, 0);
            }
            ++this.scrollPos;
            this.kills = GameData.randomInRange(31, 35);
        } else if (this.scrollPos == 7) {
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnEntity(index, 1);
            }
            ++this.scrollPos;
            this.kills = GameData.randomInRange(36, 40);
        } else if (this.scrollPos == 8) {
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnEntity(index, 2);
            }
            ++this.scrollPos;
            this.kills = GameData.randomInRange(41, 45);
        } else if (this.scrollPos == 9) {
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnEntity(index, 3);
            }
            ++this.scrollPos;
            this.kills = GameData.randomInRange(46, 50);
        } else if (this.scrollPos == 10) {
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnEntity(index, 4);
            }
            ++this.scrollPos;
            this.kills = GameData.randomInRange(51, 55);
        } else if (this.scrollPos == 11) {
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnEntity(index, 5);
            }
            ++this.scrollPos;
            this.kills = GameData.randomInRange(56, 60);
        } else if (this.scrollPos == 12) {
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnEntity(index, 6);
            }
            ++this.scrollPos;
            this.kills = GameData.randomInRange(61, 65);
        } else if (this.scrollPos == 13) {
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnEntity(index, 7);
            }
            ++this.scrollPos;
            this.kills = GameData.randomInRange(66, 70);
        } else if (this.scrollPos == 14) {
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnEntity(index, 8);
            }
            ++this.scrollPos;
            this.kills = GameData.randomInRange(71, 75);
        } else if (this.scrollPos == 15) {
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnEntity(index, 9);
            }
            ++this.scrollPos;
            this.kills = GameData.randomInRange(76, 80);
        } else if (this.scrollPos == 16) {
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnEntity(index, 10);
            }
            ++this.scrollPos;
            this.kills = GameData.randomInRange(81, 85);
        } else if (this.scrollPos == 17) {
            this.loadMapImages();
            ++this.scrollPos;
            this.kills = GameData.randomInRange(86, 90);
        } else if (this.scrollPos == 18) {
            // Every matching marker moves the player, so if several match, the last one in the
            // layer wins. Example: bonusSlot 1 and a marker at (100, 60) put the player at (140,
            // 60).
            for (int index = 0; index < SpriteLayers.layers[7].length; ++index) {
                if (SpriteLayers.layers[7][index].spriteId == 23 && SpriteLayers.layers[7][index].animationId == this.bonusSlot) {
                    switch (this.bonusSlot) {
                        case 0:
                            this.player.x = SpriteLayers.layers[7][index].x - 40;
                            this.player.y = SpriteLayers.layers[7][index].y;
                            break;
                        case 1:
                            this.player.x = SpriteLayers.layers[7][index].x + 40;
                            this.player.y = SpriteLayers.layers[7][index].y;
                            break;
                        case 2:
                            this.player.y = SpriteLayers.layers[7][index].y + 40;
                            this.player.x = SpriteLayers.layers[7][index].x;
                            break;
                        case 3:
                            this.player.y = SpriteLayers.layers[7][index].y - 40;
                            this.player.x = SpriteLayers.layers[7][index].x;
                            break;
                        // An unmatched bonusSlot only prints a message; setPosition is still
                        // called with the unchanged coordinates.
                        default:
                            System.out.println("没找到响应的门");
                    }

                    this.player.setPosition(this.player.x, this.player.y);
                }
            }

            ++this.scrollPos;
            this.kills = GameData.randomInRange(91, 93);
        } else if (this.scrollPos == 19) {
            this.fireHeld = false;
            // Must run before stage 20, which reads bossSprite, and that sprite is created here
            // only for mission type 4.
            this.spawnTarget();
            System.gc();
            ++this.scrollPos;
            this.kills = GameData.randomInRange(94, 96);
        } else if (this.scrollPos == 20) {
            // The same type check as in spawnTarget guards this call, so bossSprite is set
            // whenever it is dereferenced here.
            if (4 == Mission.getInstance().type) {
                Mission.getInstance().onPairDone(difficulty, (byte) this.bossSprite.spriteId);
            }

            ++this.scrollPos;
            this.kills = GameData.randomInRange(97, 98);
        } else if (this.scrollPos == 21) {
            // A failed close is only logged; loading still advances.
            try {
                GraphicsUtil.dataStream.close();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }

            ++this.scrollPos;
            this.kills = 99;
        } else if (this.scrollPos == 22) {
            // toggleFlip(1) runs only when the facing differs from the one saved at stage 0.
            if (this.player.flipBits != this.savedFlipBits) {
                this.player.toggleFlip(1);
            }

            ++this.scrollPos;
            this.kills = 100;
        } else if (this.scrollPos == 23) {
            this.kills = 0;
            // Stage 23 leaves the machine ready for the next load: progress 0, counter 0 and the
            // state switched to 0.
            this.setState((byte) 0);
            this.scrollPos = 0;
            this.cooldownTimer = 3;
        }

        // At stage 0 the flag was already cleared above, so no save follows that stage.
        if (this.busy) {
            this.saveStateSafely();
        }

        // Runs after every stage, not only the last, so these sprites stay hidden for the whole
        // load.
        for (int i = 0; i < this.sprites.length; ++i) {
            if (this.sprites[i] != null) {
                this.sprites[i].visible = false;
                this.sprites[i].setPosition(-10, -10);
            }
        }
    }

    /**
     * Same stage sequence as runGameStep, preceded by a preload phase, with progress starting near
     * 50; it neither saves state nor hides sprites after each stage.
     */
    private void runLoadingStep(int sceneId) {
        if (this.frameCount < 10) {
            this.advancePreload();
        } else if (this.scrollPos == 0) {
            if (this.busy) {
                this.startBeginScene();
                this.busy = false;
            } else if (this.finishRequested) {
                this.loadState();
                this.finishRequested = false;
            }

            if (this.player != null) {
                this.savedFlipBits = this.player.flipBits;
            }

            // The bands here are narrower and sometimes overlap (61 to 62 follows 60 to 61), so
            // two stages in a row can report the same value.
            this.kills = GameData.randomInRange(50, 51);
            ++this.scrollPos;
            this.releaseLevel();
        } else if (this.scrollPos == 1) {
            difficulty = this.mapSpriteIndex(difficulty);
            GameData.modeB = difficulty;
            this.kills = GameData.randomInRange(52, 54);
            ++this.scrollPos;
        } else if (this.scrollPos == 2) {
            if (this.levelData != null) {
                this.levelData = null;
            }

            ++this.scrollPos;
            this.kills = GameData.randomInRange(55, 56);
        } else if (this.scrollPos == 3) {
            this.levelData = new TileMap(sceneId);
            this.selectedLine = this.levelData.getTileCount();
            ++this.scrollPos;
            this.kills = GameData.randomInRange(57, 59);
        } else if (this.scrollPos == 4) {
            this.levelData.setViewport(GameCanvas.width, GameCanvas.height - MARGIN);
            ++this.scrollPos;
            this.kills = GameData.randomInRange(60, 61);
        } else if (this.scrollPos == 5) {
            this.updateLevelTier(sceneId);
            this.updateStatTiers();
            ++this.scrollPos;
            this.kills = GameData.randomInRange(61, 62);
        } else if (this.scrollPos == 6) {
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnEntity(index, 0);
            }
            ++this.scrollPos;
            this.kills = GameData.randomInRange(63, 65);
        } else if (this.scrollPos == 7) {
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnEntity(index, 1);
            }
            ++this.scrollPos;
            this.kills = GameData.randomInRange(65, 67);
        } else if (this.scrollPos == 8) {
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnEntity(index, 2);
            }
            ++this.scrollPos;
            this.kills = GameData.randomInRange(68, 70);
        } else if (this.scrollPos == 9) {
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnEntity(index, 3);
            }
            ++this.scrollPos;
            this.kills = GameData.randomInRange(71, 73);
        } else if (this.scrollPos == 10) {
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnEntity(index, 4);
            }
            ++this.scrollPos;
            this.kills = GameData.randomInRange(73, 75);
        } else if (this.scrollPos == 11) {
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnEntity(index, 5);
            }
            ++this.scrollPos;
            this.kills = GameData.randomInRange(77, 79);
        } else if (this.scrollPos == 12) {
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnEntity(index, 6);
            }
            ++this.scrollPos;
            this.kills = GameData.randomInRange(80, 82);
        } else if (this.scrollPos == 13) {
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnEntity(index, 7);
            }
            ++this.scrollPos;
            this.kills = GameData.randomInRange(83, 85);
        } else if (this.scrollPos == 14) {
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnEntity(index, 8);
            }
            ++this.scrollPos;
            this.kills = GameData.randomInRange(86, 88);
        } else if (this.scrollPos == 15) {
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnEntity(index, 9);
            }
            ++this.scrollPos;
            this.kills = GameData.randomInRange(89, 91);
        } else if (this.scrollPos == 16) {
            for (int index = this.levelData.getTileCount() - 1; index >= 0; --index) {
                this.spawnEntity(index, 10);
            }
            ++this.scrollPos;
            this.kills = GameData.randomInRange(91, 93);
        } else if (this.scrollPos == 17) {
            this.loadMapImages();
            ++this.scrollPos;
            this.kills = 94;
        } else if (this.scrollPos == 18) {
            for (int index = 0; index < SpriteLayers.layers[7].length; ++index) {
                if (SpriteLayers.layers[7][index].spriteId == 23 && SpriteLayers.layers[7][index].animationId == this.bonusSlot) {
                    // Unlike runGameStep, only the axis on the chosen side is set; the other
                    // coordinate keeps the value the player already had.
                    switch (this.bonusSlot) {
                        case 0:
                            this.player.x = SpriteLayers.layers[7][index].x - 40;
                            break;
                        case 1:
                            this.player.x = SpriteLayers.layers[7][index].x + 40;
                            break;
                        case 2:
                            this.player.y = SpriteLayers.layers[7][index].y + 40;
                            break;
                        case 3:
                            this.player.y = SpriteLayers.layers[7][index].y - 40;
                            break;
                        default:
                            System.out.println("没找到响应的门");
                    }

                    this.player.setPosition(this.player.x, this.player.y);
                }
            }

            ++this.scrollPos;
            this.kills = 95;
        } else if (this.scrollPos == 19) {
            this.fireHeld = false;
            this.spawnTarget();
            System.gc();
            ++this.scrollPos;
            this.kills = 96;
        } else if (this.scrollPos == 20) {
            if (4 == Mission.getInstance().type) {
                Mission.getInstance().onPairDone(difficulty, (byte) this.bossSprite.spriteId);
            }

            ++this.scrollPos;
            this.kills = 97;
        } else if (this.scrollPos == 21) {
            try {
                GraphicsUtil.dataStream.close();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }

            ++this.scrollPos;
            this.kills = 99;
        } else if (this.scrollPos == 22) {
            if (this.player.flipBits != this.savedFlipBits) {
                this.player.toggleFlip(1);
            }

            ++this.scrollPos;
            this.kills = 100;
        } else if (this.scrollPos == 23) {
            this.kills = 0;
            this.setState((byte) 0);
            this.scrollPos = 0;
            this.cooldownTimer = 3;
            // Clearing the flag sends the next runCurrentStep call to runGameStep.
            GameData.flagE = false;
        }
    }

    /**
     * The flag is read on every call, so it decides the variant for each stage separately, not
     * once per load.
     */
    private void runCurrentStep(int sceneId) {
        if (GameData.flagE) {
            this.runLoadingStep(sceneId);
        } else {
            this.runGameStep(sceneId);
        }
    }

    /**
     * Only mission type 4 spawns a target: the sprite type comes from the mission's
     * getTargetCount(), it is placed at the player's current position on layer 12, and its stats
     * are initialised before its id is kept in direction.
     */
    private void spawnTarget() {
        Mission mission;
        if ((mission = Mission.getInstance()).type == 4) {
            this.bossSprite = Sprite.create(mission.getTargetCount(), this.player.x, this.player.y, (byte) 2);
            SpriteLayers.add(12, this.bossSprite);
            this.initUnitStats(this.bossSprite);
            this.direction = (byte) this.bossSprite.spriteId;
        }

    }

    /**
     * Turns the stat pair into steps by animation: 0 is idle, 1 moves on both axes (5 per unit on
     * x, 4 on y) and 2 moves only horizontally. Example: stats of -1 and 2 in animation 1 give
     * stepX -5 and stepY 8. Any other animation keeps its previous steps. levelData.moveSprite is
     * called afterwards, so the map must be loaded first.
     */
    private void updateSprite(Sprite sprite) {
        switch (sprite.animationId) {
            case 0:
                // Non-zero input calls applyAction 1, but this call still sets zero steps, since
                // the branch was already chosen.
                if (sprite.stats[this.xIndex] != 0 || sprite.stats[this.yIndex] != 0) {
                    this.applyAction(sprite, 1);
                }

                sprite.stepX = 0;
                sprite.stepY = 0;
                break;
            case 1:
                // When both inputs are zero, applyAction 0 is called, yet the steps below are
                // still computed from the stats, which are both zero.
                if (sprite.stats[this.xIndex] == 0 && sprite.stats[this.yIndex] == 0) {
                    this.applyAction(sprite, 0);
                }

                sprite.stepX = 5 * sprite.stats[this.xIndex];
                sprite.stepY = 4 * sprite.stats[this.yIndex];
                break;
            case 2:
                sprite.stepX = 5 * sprite.stats[this.xIndex];
                sprite.stepY = 0;
                break;
            default:
                break;
        }

        this.levelData.moveSprite(sprite);
        // When stepFrame returns true, applyAction 0 is called, whatever animation ran.
        if (sprite.stepFrame()) {
            this.applyAction(sprite, 0);
        }

    }
}
