/*
 * Holds the game's shared state and image handles, and runs the loading, story-script, menu and
 * map-population steps that fill them in. Images are loaded into fields in groups (menu, game,
 * musou, mission) and released by setting the same fields to null. loadGameStep spreads game
 * loading over ten calls keyed by loadStep. Sprite sheets are cached once per type in
 * GameCanvas.spriteImages through loadSprite, and actors built from them are registered with
 * ActorManager under a numeric group. Starting a script resets the dialogue state through
 * setLeftSpeaker and setRightSpeaker, and spawnMapObject turns named map objects into actors of
 * matching kinds.
 */
package unnamed;

import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ConditionRegistry {
    /**
     * Set to true by restartGame, after the stage has been cleared and the state set to 5.
     */
    public boolean restartRequested = false;
    /**
     * Set to true by resumeGame, which also clears the stage but keeps the menu index and the open
     * panel.
     */
    public boolean resumeRequested = false;
    public Actor player;
    /**
     * Pool of 12 hidden type-14 actors, created at load step 7.
     */
    public Actor[] effectActors;
    /**
     * Pool of 30 hidden type-18 actors, created at load step 6 from the sheet that loadSprite(18)
     * takes over from propertiesImage.
     */
    public Actor[] itemActors;
    /**
     * Type-48 actor, created hidden at load step 5 and then passed through prepareOverlayActor.
     */
    public Actor overlayActor;
    public Actor backdropActor;
    /**
     * One more hidden type-14 actor, kept outside the effectActors pool.
     */
    public Actor spareEffectActor;
    public Actor markerActor;
    /**
     * The array length fixes how many hidden type-47 actors load step 6 creates.
     */
    public Actor[] pointerActors = new Actor[3];
    public boolean overlayVisible = false;
    public Script script;
    public boolean scriptRunning = false;
    public boolean peaceful = false;
    public boolean gameReady = false;
    public boolean hudVisible = true;
    public boolean controlsEnabled = true;
    public boolean inputEnabled = true;
    public boolean menuOpen = false;
    public boolean screenShaking = false;
    public boolean stageCleared = false;
    public boolean stageFailed = false;
    public boolean autoAdvance = true;
    public Panel activePanel;
    public int stageNumber = 1;
    public int rating;
    public boolean challengeMode = false;
    public Image musouHeroImage;
    public Image hitHeroImage;
    public static Image nameImage;
    public Image musouBackImage;
    public Image flashImage;
    public Image fireImage;
    public Image pdBlankImage;
    public Image bombImage;
    public Image getWxImage;
    public Image ljImage;
    public Image num3Image;
    public Image num2Image;
    public Image backSceneImage;
    public Image thImage;
    public static Image num0Image;
    public static Image num1Image;
    public Image edgeAImage;
    public Image edgeBImage;
    public Image edgeCImage;
    public Image mapImage;
    public Image word1Image;
    public Image wordImage;
    public Image missionImage;
    public Image blank1Image;
    public Image blank1bImage;
    public Image blank5Image;
    public Image blank7Image;
    public Image blank8Image;
    public Image mqlImage;
    public Image xjlImage;
    public Image cardImage;
    public Image arrowImage;
    public Image wordNum1Image;
    public Image wordNum2Image;
    /**
     * The 34 equal-width slices of propertiesImage, cut at load step 3.
     */
    public static Image[] propertyIcons;
    /**
     * Loaded at load step 2. loadSprite(18) at step 6 moves it into sprite slot 18 and sets this
     * field to null, so step 3 must slice it before that happens.
     */
    public static Image propertiesImage;
    public Image titleImage;
    public Image loadImage;
    public Image beginBackImage;
    public Image smallTextImage;
    public Image bigTextImage;
    public Image beginOkBackImage;
    public Image taskImage;
    public Image lockImage;
    public Image chenghaoImage;
    /**
     * Random value inside a band that rises with each load step: 0–4 after step 0, up to 46–49
     * after step 9.
     */
    public int loadProgress = 0;
    public int viewState;
    /**
     * startGame copies this into viewState, and so does startScript("begin0") when the story is
     * not skipped.
     */
    public int pendingViewState;
    /**
     * Both of these are reset to 0 whenever startScript loads a new script.
     */
    public int scriptLine;
    public int scriptTimer;
    /**
     * Set by updateEnemyTier: 1–4 by stage in the story, or 1, 3 or 5 by difficulty in challenge
     * mode.
     */
    public byte enemyTier;
    public byte attackBonus;
    public byte defenseBonus;
    public byte healthBonus;
    public byte skillBonus;
    /**
     * These four are indexes into an actor's bounds array. spawnMapObject writes a trigger area's
     * x, y, width and height at them.
     */
    public byte boundX;
    public byte boundY;
    public byte boundWidth;
    public byte boundHeight;
    public byte transitionStep;
    public Dialogue leftDialogue;
    public Dialogue rightDialogue;
    public Role[] leftRoles;
    public Role[] rightRoles;
    /**
     * When non-null, the matching set*Speaker call replaces it with a fresh six-byte array. The
     * offsets array below is dropped instead.
     */
    public byte[] leftQueue;
    public byte[] rightQueue;
    public int[] leftOffsets;
    public int[] rightOffsets;
    /**
     * Screen-sized off-screen image, created once at load step 0 and only when doubleBuffered is
     * set. Later loads reuse it but fetch its Graphics again.
     */
    public Image bufferImage;
    public Graphics bufferGraphics;
    public boolean doubleBuffered;
    public GameMap map;
    public Image wxImage;
    public Image cardNameImage;
    public byte leftPortraitFrame;
    public Image arrow2Image;
    public int phase;
    /**
     * Selects which chunk loadGameStep runs next: 0 through 9, then 10 once loading is finished.
     */
    public int loadStep;
    public byte rightPortraitFrame;
    public byte difficulty;
    public byte menuIndex;
    /**
     * Raises the whole menu text block above the bottom of the screen by this many pixels.
     */
    public int menuOffset;
    /**
     * These layout values are computed by loadMenuImages from the screen size and the text sheet
     * sizes.
     */
    public int smallTextX;
    public int bigTextX;
    public int menuLeftX;
    public int menuRightX;
    public int cursorX;
    public int smallTextY;
    public int bigTextY;
    public int bottomTextY;
    public int menuSelection;

    /**
     * Resets every left role's progress[0], renews the queue and offsets, and gives the left side
     * a new Dialogue before the chosen role is activated, shown and laid out. leftRoles must
     * already hold the index, because the role is read after the null check.
     */
    private void setLeftSpeaker(byte index) {
        if (leftRoles != null) {
            for (int i = 0; i < leftRoles.length; i++) {
                leftRoles[i].progress[0] = 0;
            }
        }
        if (leftQueue != null) {
            leftQueue = null;
            leftQueue = new byte[6];
        }
        if (leftOffsets != null) {
            leftOffsets = null;
        }
        leftDialogue = new Dialogue();
        activateRole(leftRoles[index]);
        showLeftPortrait(index);
        layoutLeftDialogue();
    }

    /**
     * Right-side counterpart of setLeftSpeaker. It resets rightRoles, rightQueue, rightOffsets and
     * rightDialogue, then activates and shows rightRoles[index].
     */
    private void setRightSpeaker(byte index) {
        if (rightRoles != null) {
            for (int i = 0; i < rightRoles.length; i++) {
                rightRoles[i].progress[0] = 0;
            }
        }
        if (rightQueue != null) {
            rightQueue = null;
            rightQueue = new byte[6];
        }
        if (rightOffsets != null) {
            rightOffsets = null;
        }
        rightDialogue = new Dialogue();
        activateRole(rightRoles[index]);
        showRightPortrait(index);
        layoutRightDialogue();
    }

    /**
     * Loads the named script and rewinds its line and timer. If a player exists, the view is
     * focused on it with 40 as the second argument.
     */
    private void startScript(String name) {
        script = new Script();
        script.load(name);
        scriptRunning = true;
        scriptLine = 0;
        scriptTimer = 0;
        if (player != null) {
            focusOn(player, 40);
        }
        // When the story is skipped, no speakers are set and the view state is not committed here.
        // Only the three names below pick opening speakers.
        if (!GameState.storySkipped) {
            // equals compares characters, so building a new String here matches the same as the
            // literal would.
            if (name.equals(new String("begin0"))) {
                setLeftSpeaker((byte) 1);
                setRightSpeaker((byte) 3);
                // Only the opening script commits the pending view state.
                viewState = pendingViewState;
                return;
            }
            if (name.equals(new String("renwu1"))) {
                setLeftSpeaker((byte) 0);
                setRightSpeaker((byte) 0);
                return;
            }
            if (name.equals(new String("renwu2"))) {
                setLeftSpeaker((byte) 0);
                setRightSpeaker((byte) 0);
            }
        }
    }

    private void startNextTaskScript() {
        // The script name is "renwu" followed by the current stage number. For example,
        // stageNumber 3 starts "renwu3" and then leaves stageNumber at 4.
        startScript(new StringBuffer().append("renwu").append(stageNumber).toString());
        System.out.println(new StringBuffer().append("\u521b\u5efa\u811a\u672c").append(stageNumber).toString());
        stageNumber++;
    }

    // Starts a random idle-talk script that fits the actor's kind.
    private void startChatter(Actor actor) {
        // A kind not listed below keeps 0 and so starts "feihua0".
        byte line = 0;
        if (actor.kind == 1) {
            // Picks an entry from this kind's table using bounds 0 and length − 1. The chosen byte
            // becomes the numeric suffix of the script name.
            line = GameState.ssxLines[GameState.random(0, GameState.ssxLines.length - 1)];
        } else if (actor.kind == 4) {
            line = GameState.fjLines[GameState.random(0, GameState.fjLines.length - 1)];
        } else if (actor.kind == 10) {
            line = GameState.ptLines[GameState.random(0, GameState.ptLines.length - 1)];
        } else if (actor.kind == 9) {
            line = GameState.sqLines[GameState.random(0, GameState.sqLines.length - 1)];
        } else if (actor.kind == 11) {
            line = GameState.zyLines[GameState.random(0, GameState.zyLines.length - 1)];
        } else if (actor.kind == 13) {
            line = GameState.zglLines[GameState.random(0, GameState.zglLines.length - 1)];
        } else if (actor.kind == 2) {
            line = GameState.jbLines[GameState.random(0, GameState.jbLines.length - 1)];
        } else if (actor.kind == 27) {
            // Kind 27 always uses the first entry of its table, with no random pick.
            line = GameState.hgLines[0];
        }
        startScript(new StringBuffer().append("feihua").append(line).toString());
    }

    /**
     * The background is chosen once and kept while it stays loaded. The other menu images are
     * reloaded on every call.
     */
    private void loadMenuImages() {
        try {
            if (beginBackImage == null) {
                // GameState.altBackground selects between the two background files.
                if (GameState.altBackground) {
                    beginBackImage = Image.createImage("/beginBack1.png");
                } else {
                    beginBackImage = Image.createImage("/beginBack.png");
                }
            }
            smallTextImage = Image.createImage("/ziSmall.png");
            bigTextImage = Image.createImage("/ziBig.png");
            loadImage = Image.createImage("/LOAD.png");
            edgeAImage = Image.createImage("/ui/edgeA.png");
            edgeBImage = Image.createImage("/ui/edgeB.png");
            blank1Image = Image.createImage("/ui/blank1.png");
            blank1bImage = Image.createImage("/ui/blank1b.png");
            // These calls load images without keeping them in any field.
            Image.createImage("/ui/blank2.png");
            Image.createImage("/ui/blank2b.png");
            blank8Image = Image.createImage("/ui/blank8.png");
            if (arrowImage == null) {
                arrowImage = Image.createImage("/ui/jiantou.png");
            }
            edgeCImage = Image.createImage("/ui/edgeC.png");
            Image.createImage("/ui/okback.png");
            blank5Image = Image.createImage("/ui/blank5.png");
            blank7Image = Image.createImage("/ui/blank7.png");
            beginOkBackImage = Image.createImage("/beginOkBack.png");
            // Subtraction binds before the shift, so this centres one sixth of the sheet's width.
            // For example, screen width 240 and a 360-wide sheet give (240 − 60) >> 1 = 90.
            smallTextX = GameCanvas.width - smallTextImage.getWidth() / 6 >> 1;
            // Centres one eighth of the big sheet's width, the same way as the line above.
            bigTextX = GameCanvas.width - bigTextImage.getWidth() / 8 >> 1;
            menuLeftX = smallTextX - 30;
            menuRightX = bigTextX + 30;
            cursorX = menuLeftX;
            // Places the block so that two small-text rows and one big row fit above the bottom.
            // For example, height 320, small height 20, big height 30 and offset 0 give 320 − 40 −
            // 30 = 250. Then bigTextY is 280 and bottomTextY is 320.
            smallTextY = GameCanvas.height - smallTextImage.getHeight() * 2 - bigTextImage.getHeight() - menuOffset;
            bigTextY = smallTextY + smallTextImage.getHeight() + 10;
            bottomTextY = bigTextY + bigTextImage.getHeight() + 10;
            menuSelection = 1;
            // Track 0 starts only when nothing is already playing and music is enabled, so
            // reopening the menu does not restart it.
            if (!Sound.isPlaying() && GameState.musicEnabled) {
                Sound.play(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops only the background and the two text sheets. The other menu images stay referenced.
     */
    private void releaseMenuImages() {
        beginBackImage = null;
        smallTextImage = null;
        bigTextImage = null;
    }

    /**
     * Clears the stage, sets state 5, resets the menu and closes any open panel before raising the
     * restart flag.
     */
    private void restartGame() {
        clearStage();
        setState((byte) 5);
        menuIndex = 0;
        activePanel = null;
        restartRequested = true;
    }

    private void resumeGame() {
        clearStage();
        setState((byte) 5);
        resumeRequested = true;
    }

    // Loads the game resources one step per call so the loading screen can advance between steps.
    private void loadGameStep() {
        try {
            if (loadStep == 0) {
                // gameReady stays false until startGame sets it again.
                gameReady = false;
                loadStage(stageNumber);
                if (doubleBuffered) {
                    if (bufferImage == null) {
                        bufferImage = Image.createImage(GameCanvas.width, GameCanvas.height);
                    }
                    // The Graphics is fetched again even when the buffer is reused.
                    bufferGraphics = bufferImage.getGraphics();
                }
                // loadStep only advances after every load in the step has succeeded. If an
                // IOException is thrown, the next call retries the same step.
                loadStep++;
                loadProgress = GameState.random(0, 4);
                return;
            }
            if (loadStep == 1) {
                num0Image = Image.createImage("/num0.png");
                num1Image = Image.createImage("/num1.png");
                num2Image = Image.createImage("/num2.png");
                backSceneImage = Image.createImage("/backScence.png");
                taskImage = Image.createImage("/task.png");
                ljImage = Image.createImage("/lj.png");
                thImage = Image.createImage("/th.png");
                titleImage = Image.createImage("/title.png");
                num3Image = Image.createImage("/num3.png");
                fireImage = Image.createImage("/ui/fire.png");
                getWxImage = Image.createImage("/ui/getWx.png");
                flashImage = Image.createImage("/flash.png");
                musouHeroImage = Image.createImage("/musouHero.png");
                loadStep++;
                loadProgress = GameState.random(5, 8);
                return;
            }
            if (loadStep == 2) {
                nameImage = Image.createImage("/name0.png");
                propertiesImage = Image.createImage("/properties.png");
                hitHeroImage = Image.createImage("/hitHero.png");
                mapImage = Image.createImage("/ui/map.png");
                xjlImage = Image.createImage("/ui/xjl.png");
                if (arrowImage == null) {
                    arrowImage = Image.createImage("/ui/jiantou.png");
                }
                wordNum1Image = Image.createImage("/ui/word/num1.png");
                mqlImage = Image.createImage("/ui/mql.png");
                loadStep++;
                loadProgress = GameState.random(9, 15);
                loadSprite(25);
                markerActor = Actor.create(25, 0, 0, (byte) 3);
                return;
            }
            if (loadStep == 3) {
                // Cut the properties sheet into its 34 icons.
                propertyIcons = new Image[34];
                // Each icon is width/34 wide and as tall as the sheet. For example, a 680-pixel
                // sheet gives 20-pixel icons, with icon i at x = 20·i. Leftover pixels on the
                // right are not used.
                int iconWidth = propertiesImage.getWidth() / 34;
                int height = propertiesImage.getHeight();
                for (int i = 0; i < 34; i++) {
                    propertyIcons[i] = Image.createImage(propertiesImage, 0 + i * iconWidth, 0, iconWidth, height, 0);
                }
                // Makes sure the 51-slot sprite cache exists before later steps store sheets in
                // it.
                if (GameCanvas.spriteImages == null) {
                    GameCanvas.spriteImages = new Image[51];
                }
                loadStep++;
                loadProgress = GameState.random(16, 20);
                return;
            }
            if (loadStep == 4) {
                loadSprite(16);
                loadStep++;
                loadProgress = GameState.random(21, 25);
                return;
            }
            if (loadStep == 5) {
                loadSprite(48);
                overlayActor = Actor.create(48, 0, 0, (byte) 3);
                overlayActor.visible = false;
                // Runs after the overlay actor is created and hidden.
                prepareOverlayActor();
                loadSprite(43);
                backdropActor = Actor.create(43, 0, 0, (byte) 3);
                backdropActor.visible = false;
                loadStep++;
                loadProgress = GameState.random(26, 30);
                return;
            }
            if (loadStep == 6) {
                // Clears the cached slot so that loadSprite reloads type 47 instead of returning
                // early.
                GameCanvas.spriteImages[47] = null;
                loadSprite(47);
                for (int i = 0; i < pointerActors.length; i++) {
                    pointerActors[i] = Actor.create(47, 0, 0, (byte) 3);
                    pointerActors[i].visible = false;
                }
                // Type 18 takes over propertiesImage, which step 3 has already sliced.
                loadSprite(18);
                itemActors = new Actor[30];
                for (int i = 0; i < itemActors.length; i++) {
                    itemActors[i] = Actor.create(18, 0, 0, (byte) 2);
                    itemActors[i].visible = false;
                }
                loadStep++;
                loadProgress = GameState.random(31, 35);
                return;
            }
            if (loadStep == 7) {
                loadSprite(14);
                effectActors = new Actor[12];
                for (int i = 0; i < effectActors.length; i++) {
                    effectActors[i] = Actor.create(14, 0, 0, (byte) 2);
                    effectActors[i].visible = false;
                }
                spareEffectActor = Actor.create(14, 0, 0, (byte) 2);
                spareEffectActor.visible = false;
                loadStep++;
                loadProgress = GameState.random(36, 40);
                return;
            }
            if (loadStep == 8) {
                loadSprite(0);
                loadStep++;
                loadProgress = GameState.random(41, 45);
                return;
            }
            if (loadStep == 9) {
                loadSprite(28);
                // After this step loadStep becomes 10, and later calls match no branch and do
                // nothing.
                finishLoading();
                loadStep++;
                loadProgress = GameState.random(46, 49);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void startGame() {
        gameReady = true;
        // As an ARGB int, -16777216 is 0xFF000000, which is opaque black.
        Fader.color = -16777216;
        startScript("begin0");
        setupRoles();
        // With the story skipped, these roles are activated directly in this fixed order, instead
        // of the speaker setup that startScript would do.
        if (GameState.storySkipped) {
            activateRole(leftRoles[0]);
            activateRole(leftRoles[1]);
            activateRole(leftRoles[2]);
            activateRole(leftRoles[5]);
            activateRole(leftRoles[4]);
            activateRole(leftRoles[3]);
            activateRole(rightRoles[4]);
            activateRole(rightRoles[0]);
        }
        phase = 1;
        // The stage is loaded again here even though load step 0 also loaded it. Player stats are
        // applied only after the stage is in place.
        loadStage(stageNumber);
        applyPlayerStats();
        viewState = pendingViewState;
    }

    private void loadMusouImages() {
        try {
            musouBackImage = Image.createImage("/musouBack.png");
            pdBlankImage = Image.createImage("/ui/pdBlank.png");
            bombImage = Image.createImage("/ui/bomb.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the background and blank images loaded by loadMusouImages.
     */
    private void releaseMusouImages() {
        musouBackImage = null;
        pdBlankImage = null;
    }

    private void updateEnemyTier(int stage) {
        // In challenge mode a difficulty outside 0–2 leaves enemyTier unchanged.
        if (challengeMode) {
            if (difficulty == 0) {
                enemyTier = 1;
                return;
            }
            if (difficulty == 1) {
                enemyTier = 3;
                return;
            }
            if (difficulty == 2) {
                enemyTier = 5;
                return;
            }
        } else {
            // Story stages map to tiers as follows: 1–13 to 1, 14–25 to 2, 26–43 to 3, and 44 or
            // above to 4. For example, stage 30 gets tier 3.
            if (stage <= 13) {
                enemyTier = 1;
                return;
            }
            if (stage <= 25) {
                enemyTier = 2;
                return;
            }
            if (stage < 44) {
                enemyTier = 3;
                return;
            }
            enemyTier = 4;
        }
    }

    private void updateBonusLevels() {
        // In challenge mode every bonus is difficulty + 1. A difficulty outside 0–2 leaves them
        // unchanged.
        if (challengeMode) {
            if (difficulty == 0) {
                defenseBonus = 1;
                attackBonus = 1;
                skillBonus = 1;
                healthBonus = 1;
                return;
            }
            if (difficulty == 1) {
                defenseBonus = 2;
                attackBonus = 2;
                skillBonus = 2;
                healthBonus = 2;
                return;
            }
            if (difficulty == 2) {
                defenseBonus = 3;
                attackBonus = 3;
                skillBonus = 3;
                healthBonus = 3;
                return;
            }
        } else {
            // A rating of 96 or more sets attack, defense and skill to 3. A rating from 86 to 95
            // sets them to 2, and a lower rating leaves all bonuses unchanged.
            if (rating >= 96) {
                defenseBonus = 3;
                attackBonus = 3;
                defenseBonus = 3;
                skillBonus = 3;
                return;
            }
            if (rating >= 86) {
                attackBonus = 2;
                defenseBonus = 2;
                skillBonus = 2;
            }
        }
    }

    /**
     * Empties ActorManager and then drops the map, so both must be rebuilt before the next stage.
     */
    private void clearMap() {
        ActorManager.clear();
        map = null;
    }

    /**
     * Loads each sprite type at most once into the 51-slot cache, so type must be below 51. The
     * cache is created here if no load step has made it yet.
     */
    public static void loadSprite(int type) {
        try {
            if (GameCanvas.spriteImages == null) {
                GameCanvas.spriteImages = new Image[51];
            }
            if (GameCanvas.spriteImages[type] != null) {
                return;
            }
            // Type preparation runs before the image is fetched, on every call that reaches here.
            Actor.prepareType(type);
            if (type != 18) {
                // The pak path is built from the type's entry in Resources.spriteNames, and the
                // first image in the pak becomes the sheet.
                Pak.open(new StringBuffer().append("/sprite/").append(Resources.spriteNames[type]).append(".pak").toString());
                GameCanvas.spriteImages[type] = Pak.getImage(0);
                Pak.close();
                return;
            }
            // Type 18 uses the properties sheet instead of a pak file.
            GameCanvas.spriteImages[type] = propertiesImage;
            // The sheet now lives only in slot 18. If propertiesImage was null when this ran, the
            // slot stays null and a later call tries again.
            propertiesImage = null;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(new StringBuffer().append("type is").append(type).toString());
        }
    }

    private void loadMapTiles() {
        String path;
        // Map indexes 31–44, 50–63, 76, 77 and 81 use the second tile pak, and all others use the
        // first.
        if (GameState.mapIndex >= 50 && GameState.mapIndex <= 63 || GameState.mapIndex >= 31 && GameState.mapIndex <= 44 || GameState.mapIndex == 76 || GameState.mapIndex == 77 || GameState.mapIndex == 81) {
            path = "/scene/map1.pak";
        } else {
            path = "/scene/map0.pak";
        }
        // Records the name "map" plus the index, for example "map12", in Resources.mapNames.
        Resources.mapNames[GameState.mapIndex] = new StringBuffer().append("map").append(GameState.mapIndex).toString();
        // Pak.open returns the number of images, which sizes the tile array. map must already
        // exist.
        int count = Pak.open(path);
        map.tiles = new Image[count];
        for (int i = 0; i < map.tiles.length; i++) {
            map.tiles[i] = Pak.getImage(i);
        }
        Pak.close();
    }

    /**
     * Clears each tile before dropping the array. map.tiles must be non-null.
     */
    private void releaseMapTiles() {
        for (int i = 0; i < map.tiles.length; i++) {
            map.tiles[i] = null;
        }
        map.tiles = null;
    }

    /**
     * Loads the images used by the mission screens. releaseMissionImages below nulls exactly this
     * set.
     */
    private void loadMissionImages() {
        try {
            chenghaoImage = Image.createImage("/chenghao.png");
            lockImage = Image.createImage("/lock.png");
            cardNameImage = Image.createImage("/ui/cardname.png");
            cardImage = Image.createImage("/ui/card.png");
            wordNum2Image = Image.createImage("/ui/word/num2.png");
            wordImage = Image.createImage("/ui/word/word.png");
            word1Image = Image.createImage("/ui/word/1.png");
            missionImage = Image.createImage("/ui/word/mission.png");
            wxImage = Image.createImage("/ui/word/wx.png");
            arrow2Image = Image.createImage("/ui/jiantou2.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void releaseMissionImages() {
        chenghaoImage = null;
        lockImage = null;
        cardNameImage = null;
        cardImage = null;
        wordNum2Image = null;
        wordImage = null;
        word1Image = null;
        missionImage = null;
        wxImage = null;
        arrow2Image = null;
    }

    // Creates the map object at the given index if its name belongs to the given group.
    private boolean spawnMapObject(int index, int group) {
        if (group == 0) {
            if (map.getObjectName(index).equals("player")) {
                player = Actor.create(0, map.getObjectX(index), map.getObjectY(index), (byte) 2);
                // The player gets speed 18 and its stats. The view is then focused on it with 40,
                // the same value startScript uses.
                player.speed = 18;
                ActorManager.add(3, player);
                applyPlayerStats();
                focusOn(player, 40);
            } else if (map.getObjectName(index).equals("boss_ssx")) {
                Actor actor = Actor.create(1, map.getObjectX(index), map.getObjectY(index), (byte) 2);
                // In peaceful mode this actor goes into ActorManager group 12, the group used for
                // the npc_ objects, instead of group 5.
                if (isPeaceful()) {
                    ActorManager.add(12, actor);
                } else {
                    ActorManager.add(5, actor);
                }
                actor.setAction(map.getObjectAction(index), 0);
                trackActor(actor);
            }
        } else if (group == 1) {
            if (map.getObjectName(index).equals("boss_xh")) {
                Actor actor = Actor.create(6, map.getObjectX(index), map.getObjectY(index), (byte) 2);
                ActorManager.add(5, actor);
                actor.setAction(map.getObjectAction(index), 0);
                trackActor(actor);
            } else if (map.getObjectName(index).equals("player_bz")) {
                Actor actor = Actor.create(26, map.getObjectX(index), map.getObjectY(index), (byte) 2);
                // The map's two parameters are copied onto the actor before it is registered.
                actor.primaryParam = map.getPrimaryParam(index);
                actor.secondaryParam = map.getSecondaryParam(index);
                ActorManager.add(3, actor);
                actor.setAction(map.getObjectAction(index), 0);
                trackActor(actor);
            }
        } else if (group == 2) {
            if (map.getObjectName(index).equals("boss_cc")) {
                Actor actor = Actor.create(8, map.getObjectX(index), map.getObjectY(index), (byte) 2);
                ActorManager.add(5, actor);
                actor.setAction(map.getObjectAction(index), 0);
                trackActor(actor);
            } else if (map.getObjectName(index).equals("boss_cr")) {
                Actor actor = Actor.create(7, map.getObjectX(index), map.getObjectY(index), (byte) 2);
                ActorManager.add(5, actor);
                actor.setAction(map.getObjectAction(index), 0);
                trackActor(actor);
            }
        } else if (group == 3) {
            if (map.getObjectName(index).equals("enemy_sb")) {
                Actor actor = Actor.create(3, map.getObjectX(index), map.getObjectY(index), (byte) 2);
                ActorManager.add(5, actor);
                actor.setAction(map.getObjectAction(index), 0);
                trackActor(actor);
            } else if (map.getObjectName(index).equals("npc_zy")) {
                Actor actor = Actor.create(11, map.getObjectX(index), map.getObjectY(index), (byte) 2);
                ActorManager.add(12, actor);
                actor.setAction(map.getObjectAction(index), 0);
                trackActor(actor);
            }
        } else if (group == 4) {
            if (map.getObjectName(index).equals("npc_sq")) {
                Actor actor = Actor.create(9, map.getObjectX(index), map.getObjectY(index), (byte) 2);
                ActorManager.add(12, actor);
                actor.setAction(map.getObjectAction(index), 0);
                trackActor(actor);
            } else if (map.getObjectName(index).equals("npc_zgl")) {
                Actor actor = Actor.create(13, map.getObjectX(index), map.getObjectY(index), (byte) 2);
                ActorManager.add(12, actor);
                actor.setAction(map.getObjectAction(index), 0);
                trackActor(actor);
            }
        } else if (group == 5) {
            if (map.getObjectName(index).equals("npc_zc")) {
                Actor actor = Actor.create(12, map.getObjectX(index), map.getObjectY(index), (byte) 2);
                ActorManager.add(12, actor);
                actor.setAction(map.getObjectAction(index), 0);
                trackActor(actor);
            } else if (map.getObjectName(index).equals("npc_pt")) {
                Actor actor = Actor.create(10, map.getObjectX(index), map.getObjectY(index), (byte) 2);
                ActorManager.add(12, actor);
                actor.setAction(map.getObjectAction(index), 0);
                trackActor(actor);
            }
        }
        // Groups 6 and above are checked in a second chain. A group value matches only one branch
        // across both chains.
        if (group == 6) {
            if (map.getObjectName(index).equals("riverside")) {
                Actor actor = Actor.create(17, map.getObjectX(index), map.getObjectY(index), (byte) 2);
                // Scenery objects such as this one are registered in group 1 and are not passed to
                // trackActor.
                ActorManager.add(1, actor);
                actor.setAction(map.getObjectAction(index), 0);
            } else if (map.getObjectName(index).equals("enemy_fj")) {
                Actor actor = Actor.create(4, map.getObjectX(index), map.getObjectY(index), (byte) 2);
                if (isPeaceful()) {
                    ActorManager.add(12, actor);
                } else {
                    ActorManager.add(5, actor);
                }
                actor.setAction(map.getObjectAction(index), 0);
                trackActor(actor);
            }
        } else if (group == 7) {
            if (map.getObjectName(index).equals("donghua")) {
                Actor actor = Actor.create(28, map.getObjectX(index), map.getObjectY(index), (byte) 2);
                ActorManager.add(10, actor);
                // The animation actor starts hidden. Its trigger area is stored in bounds as
                // described below.
                actor.visible = false;
                actor.setAction(map.getObjectAction(index), 0);
                trackActor(actor);
                // Trigger area in map coordinates: x, y, width, height.
                actor.bounds[boundX] = map.getObjectX(index) + map.getAreaLeft(index);
                actor.bounds[boundY] = map.getAreaTop(index) + map.getObjectY(index);
                actor.bounds[boundWidth] = map.getObjectX(index) + map.getAreaRight(index) - actor.bounds[boundX];
                actor.bounds[boundHeight] = map.getObjectY(index) + map.getAreaBottom(index) - actor.bounds[boundY];
            } else if (map.getObjectName(index).equals("npc_hg")) {
                Actor actor = Actor.create(27, map.getObjectX(index), map.getObjectY(index), (byte) 2);
                ActorManager.add(12, actor);
                actor.setAction(map.getObjectAction(index), 0);
                trackActor(actor);
            }
        } else if (group == 8) {
            if (map.getObjectName(index).equals("ships")) {
                Actor actor = Actor.create(29, map.getObjectX(index), map.getObjectY(index), (byte) 2);
                ActorManager.add(1, actor);
                actor.setAction(map.getObjectAction(index), 0);
            } else if (map.getObjectName(index).equals("boss_ch")) {
                Actor actor = Actor.create(5, map.getObjectX(index), map.getObjectY(index), (byte) 2);
                ActorManager.add(5, actor);
                actor.setAction(map.getObjectAction(index), 0);
                trackActor(actor);
            }
        } else if (group == 9) {
            if (map.getObjectName(index).equals("indicator")) {
                // The indicator is created hidden in group 7, with the map's two parameters copied
                // onto it, and is not passed to trackActor.
                Actor actor = Actor.create(23, map.getObjectX(index), map.getObjectY(index), (byte) 3);
                actor.primaryParam = map.getPrimaryParam(index);
                actor.secondaryParam = map.getSecondaryParam(index);
                actor.visible = false;
                ActorManager.add(7, actor);
                actor.setAction(map.getObjectAction(index), 0);
            } else if (map.getObjectName(index).equals("enemy_jb")) {
                Actor actor = Actor.create(2, map.getObjectX(index), map.getObjectY(index), (byte) 2);
                ActorManager.add(5, actor);
                actor.setAction(map.getObjectAction(index), 0);
                trackActor(actor);
                // Checks the group recorded on the map object itself, not the group argument,
                // before switching to variant 1.
                if (map.getObjectGroup(index) == 9) {
                    actor.setVariant(1);
                }
            }
        } else if (group == 10) {
            if (map.getObjectName(index).equals("common")) {
                Actor actor = Actor.create(16, map.getObjectX(index), map.getObjectY(index), (byte) 2);
                ActorManager.add(1, actor);
                actor.setAction(map.getObjectAction(index), 0);
            } else if (map.getObjectName(index).equals("save")) {
                // Save objects go into ActorManager group 10, the same as the animation trigger,
                // and are not passed to trackActor.
                Actor actor = Actor.create(44, map.getObjectX(index), map.getObjectY(index), (byte) 2);
                ActorManager.add(10, actor);
                actor.setAction(map.getObjectAction(index), 0);
            }
        }
        return true;
    }
}
