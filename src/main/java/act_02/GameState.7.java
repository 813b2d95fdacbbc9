package act_02;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All drawing uses fixed coordinates for a 240 x 320 screen. Several draw methods also advance
 * animation counters, so each call moves its animation one step.
 */
public final class GameState extends Canvas implements Runnable {

    public static int currentLevel;
    public static int difficulty;
    private int ammo;
    private int actionTimer2;
    private int autoTimer;
    private int blinkTimer;
    private int animFrame;
    public int yScroll2;
    public int cursor2;
    private int cursorX;
    private int cursorY;
    private short tileWidth = 320;

    short[] scrollX;
    short[] scrollY;
    short dpixel;
    byte phase;
    static byte bHitInField;
    static byte fWidth;
    static byte fHeight;
    byte[][] graphMatrix;
    byte alphaArray[];

    public static byte gameMode = -1;
    private static byte playerIndex = -1;
    byte isWarning;
    private boolean doUpdate = true;
    boolean soundOn = false;
    boolean kyoJump;
    boolean ldeny = false;
    private static Font textFont;

    Sprite[] spriteRegistry;
    public Sprite hero;
    Sprite playerSprite;
    public PlayerActor heroActor;
    public Actor[] objectSprites;
    private ResourceLoader gameResources;
    Stage stage = null;
    PathSprite[] effectSprites;

    // --- Resources & Assets ---
    Image[] buttonImages = new Image[2];
    Image[] iconImages = new Image[5];
    Image[] spriteMaps = new Image[5];
    Image[] buttonImages2 = new Image[13];
    Image[] backgroundImages = new Image[16];
    Image[] letterImages = new Image[8];

    private int[] SindicatorPosY;
    private int optionNum;
    private int mainMenuCursor;
    private int blinkOffset;
    private static String[] itemNames;
    private static String[] itemDescriptions;
    static byte[] heroCgAdded;
    static boolean[] heroCgUnlocked;
    private static int heroIndex;
    private static int EXP;
    private static int specialEXP;
    private static int maxteshu;
    private static short maxEXP;
    private static byte levelUpFlag;
    private static String[] upgradeNames;
    private static String[] settingItems;
    private static String[] mainMenuItems;
    private static int mainMenuOptCount;
    private static int btnCxtX;
    private static int btnCxtY;
    private String[] alertMessage;
    private String[] blinkMessage;
    private int blinkTimer2;
    private int backgroundScroll;
    private static final byte[] BLINK_PATTERN;

    /**
     * Renders the 3x2 selection grid together with the name and description of the selected entry,
     * which are shown only when that entry is unlocked.
     */
    private void drawStageDetails(Graphics graphics) {
        // 1. Draw the mirrored box background
        int img_w = spriteMaps[0].getWidth();
        int img_h = spriteMaps[0].getHeight();
        // Centers two copies of the image across the 240-px width; with width 100, startX = 20 and
        // secondX = 120. Transform 2 on drawRegion is Sprite.TRANS_MIRROR, so the right half is
        // the left half flipped.
        int startX = (240 - (img_w << 1)) >> 1;
        int secondX = startX + img_w;

        int infoBoxY = 56;
        graphics.drawImage(spriteMaps[0], startX, infoBoxY, 20);
        graphics.drawRegion(spriteMaps[0], 0, 0, img_w, img_h, 2, secondX, infoBoxY, 20);

        // 2. Draw the name if this entry is unlocked
        graphics.setColor(0xFFFFFF);
        // Cells are numbered left to right, then top to bottom: index = x + y * 3. The six-cell
        // grid needs heroCgAdded, itemNames and itemDescriptions of length at least 6.
        int stageArrIndex = cursorX + cursorY * 3;
        if (heroCgAdded[stageArrIndex] == 1) {
            graphics.drawString(itemNames[stageArrIndex], getWidth() / 2, 66, 17);
        }

        // 3. Advance the shared animation frame
        if (StageRenderer.frameCursor >= StageRenderer.pathSteps[0].length - 1)
            StageRenderer.frameCursor = 0;
        else
            StageRenderer.frameCursor++;

        // 4. Draw the 3x2 grid
        for (int row = 0; row < 3; row++) {
            // Despite the names, row steps horizontally over three cells and col vertically over
            // two, so row + col * 3 matches cursorX + cursorY * 3 above.
            for (int col = 0; col < 2; col++) {
                StageRenderer.setFullClip(graphics);

                // Cell background
                graphics.drawImage(backgroundImages[1], 52 + row * (StageRenderer.widthOf(backgroundImages[1]) + 8), 106 + col * (StageRenderer.heightOf(backgroundImages[1]) + 3), 20);

                if (heroCgAdded[row + col * 3] == 1) {
                    // Unlocked entry icon
                    graphics.setColor(0xFFFF00);
                    StageRenderer.drawGridTile(graphics, 55 + row * (StageRenderer.widthOf(backgroundImages[1]) + 8), 106 + 8 + col * (StageRenderer.heightOf(backgroundImages[1]) + 3), 32, 32, row + col * 3, backgroundImages[15]);
                } else {
                    // Locked entry marker
                    StageRenderer.drawPathSprites(graphics, 52 + row * (StageRenderer.widthOf(backgroundImages[1]) + 8) + 20, 106 + col * (StageRenderer.heightOf(backgroundImages[1]) + 3) + 35, 0);
                }
            }
        }

        // 5. Draw the cursor over the selected cell
        StageRenderer.setFullClip(graphics);
        graphics.drawImage(backgroundImages[2], cursorX * (StageRenderer.widthOf(backgroundImages[1]) + 8) + 52, 120 + cursorY * (StageRenderer.heightOf(backgroundImages[1]) + 3), 20);

        // 6. Draw the description
        graphics.setColor(0xFFFFFF);
        // The description is split even for a locked entry; only the drawing is skipped. The first
        // line is white and later lines green, 25 px apart from y = 210.
        String[] descLines = splitString(itemDescriptions[stageArrIndex]);
        for (int i = 0; i < descLines.length; i++) {
            if (heroCgAdded[stageArrIndex] == 1) {
                if (i == 0) {
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString(descLines[i], getWidth() / 2, 210 + i * 25, 17);
                } else {
                    graphics.setColor(0x01FE0D);
                    graphics.drawString(descLines[i], getWidth() / 2, 210 + i * 25, 17);
                }
            }
        }
    }

    /**
     * Renders a framed header with a title taken from the labels at the current cursor position.
     *
     * @param graphics The graphics context used for rendering.
     * @param labels   Array of strings where labels[cursorX] is displayed as the title.
     */
    private void drawHeaderPanel(Graphics graphics, String[] labels) {
        // 1. Draw the banner background
        int img_w = spriteMaps[0].getWidth();
        int img_h = spriteMaps[0].getHeight();
        int startX = (240 - (img_w << 1)) >> 1;
        int secondX = startX + img_w;
        int bannerY = 56;

        graphics.drawImage(spriteMaps[0], startX, bannerY, 20);
        graphics.drawRegion(spriteMaps[0], 0, 0, img_w, img_h, 2, secondX, bannerY, 20);

        // 2. Draw the left icon
        graphics.drawImage(backgroundImages[0], startX + 10, bannerY + 35, 20);

        // 3. Draw the avatar and its counter
        int avatarX = (240 - buttonImages2[4].getWidth() >> 1) - 6;
        int avatarY = 60 + backgroundImages[0].getHeight() + 6 + 36 - 10;

        graphics.drawImage(buttonImages2[4], avatarX, avatarY, 20);

        // Draw the hero's counter value
        StageRenderer.drawNumber(graphics, buttonImages2[2], avatarX + buttonImages2[2].getWidth() - 72, avatarY + 2 + 30, buttonImages2[2].getWidth() / 10, buttonImages2[2].getHeight(), hero.frames[6].id, 1);

        // 4. Draw the title
        StageRenderer.setFullClip(graphics);
        // cursorX must be a valid index into labels.
        int titleX = (240 - textFont.stringWidth(labels[cursorX])) >> 1;
        graphics.setColor(0xFFFFFF);
        graphics.drawString(labels[cursorX], titleX, bannerY + 7, 20);

        // 5. Draw arrows beside the title if there is more than one page
        if (labels.length > 1) {
            StageRenderer.drawSlideLines(graphics, titleX - 10 - 3, bannerY + 18, 2, 15654726);
            StageRenderer.drawSlideLines(graphics, titleX + textFont.stringWidth(labels[cursorX]) + 10, bannerY + 18, 3, 15654726);
        }
    }

    /**
     * Renders the animated panel, the selected hero's values and its progress bar;
     * raises the level-up flag once the bar is full.
     */
    private void drawStatBars(Graphics graphics) {
        int pStartX = (240 - (spriteMaps[0].getWidth() << 1)) >> 1;

        // 1. Draw the two badges
        graphics.drawImage(backgroundImages[13], 38, 91, 20);
        graphics.drawImage(backgroundImages[13], 150, 91, 20);

        // 2. Draw the animated tiles
        StageRenderer.drawGridTile(graphics, 57 + cursorX * 56, 81, StageRenderer.widthOf(backgroundImages[4]) / 6, StageRenderer.heightOf(backgroundImages[4]), StageRenderer.nextCycleValue(0, 0), backgroundImages[4]);
        StageRenderer.drawGridTile(graphics, 169, 170, StageRenderer.widthOf(backgroundImages[9]) / 6, StageRenderer.heightOf(backgroundImages[9]), StageRenderer.nextCycleValue(1, 0), backgroundImages[9]);

        StageRenderer.setFullClip(graphics);

        // 3. Draw the three icons
        int iconOffset = StageRenderer.nextCycleValue(2, 1);
        for (int i = 0; i < 3; i++) {
            StageRenderer.drawGridTile(graphics, pStartX + 12 + i * 56 + 7, 96, StageRenderer.widthOf(backgroundImages[i + 5]) / 4, StageRenderer.heightOf(backgroundImages[i + 5]), iconOffset, backgroundImages[i + 5]);
        }

        // 4. Values to display
        int[] targets = {PlayerActor.levels[heroIndex], PlayerActor.attributes[heroIndex], maxteshu, PlayerActor.levels[heroIndex] * 5};

        // 5. Draw the values; from level 6 on the third one is hidden
        for (int i = 0; i < targets.length; i++) {
            if (PlayerActor.levels[heroIndex] >= 6) {
                if (i != 2) {
                    StageRenderer.drawNumber(graphics, backgroundImages[8], 113 + i / 3 * 20, 120 - i / 3 * 5 + i * 20 + 36 - 5, StageRenderer.widthOf(backgroundImages[8]) / 10, StageRenderer.heightOf(backgroundImages[8]), targets[i], 1);
                }
            } else {
                StageRenderer.drawNumber(graphics, backgroundImages[8], 113 + i / 3 * 20, 120 - i / 3 * 5 + i * 20 + 36 - 5, StageRenderer.widthOf(backgroundImages[8]) / 10, StageRenderer.heightOf(backgroundImages[8]), targets[i], 1);
            }
        }

        // 6. Draw the progress bar
        StageRenderer.setFullClip(graphics);
        graphics.setColor(0xAAB9);
        // Width is EXP in pixels with no scaling, so the bar is as long as the raw value.
        graphics.fillRect(34, 221, EXP, 6);

        // 7. Raise the level-up flag once the bar is full
        if (levelUpFlag == 0 && EXP >= maxEXP && !heroCgUnlocked[heroIndex]) {
            levelUpFlag = 1;
        }
    }

    /**
     * Draws the max level notice in the center of the screen.
     */
    private void drawLevelMaxed(Graphics graphics) {
        graphics.drawImage(buttonImages[0], getWidth() / 2, getHeight() / 2 + 36 - 15, 17);
        graphics.setColor(0xFFFFFF);
        graphics.drawString("\u7ea7\u522b\u5df2\u5347\u6ee1", getWidth() / 2, getHeight() / 2 - 10 + 36, 17); // Level is Maxed
    }

    /**
     * Draws the notice that the named entry has reached the given level.
     */
    private void drawLevelUp(Graphics graphics, String charName, byte newLevel) {
        graphics.drawImage(buttonImages[0], getWidth() / 2, getHeight() / 2 + 36 - 15, 17);
        graphics.setColor(0xFFFFFF);
        // Message format: "[Name] has reached Level [X]"
        graphics.drawString(charName + "\u5df2\u5347\u81f3" + newLevel + "\u7ea7", getWidth() / 2, getHeight() / 2 - 10 + 36, 17);
    }

    /**
     * Renders the upgrade screen: header, frames, animated tile, values and progress bar;
     * once the bar is full the next tile group is loaded and the level-up flag is raised.
     */
    private void drawUpgradeStats(Graphics graphics) {
        // 1. Draw the header with the current page title
        drawHeaderPanel(graphics, upgradeNames);

        // 2. Draw the frames
        graphics.drawImage(backgroundImages[12], 33, 149, 20);
        graphics.drawImage(backgroundImages[11], 92, 203, 20);

        int uStartX = (240 - (spriteMaps[0].getWidth() << 1)) >> 1;
        int headerY = 56;
        int[] targets;

        // 3. Draw the animated tile
        int uOffset = StageRenderer.nextCycleValue(2, 2);
        StageRenderer.drawGridTile(graphics, uStartX + 68 + 7, headerY + 40, StageRenderer.widthOf(backgroundImages[14]) / 5, StageRenderer.heightOf(backgroundImages[14]), uOffset, backgroundImages[14]);

        // 4. Values to display
        targets = new int[]{PlayerActor.readyFlags[0], PlayerActor.initialFlag[0], maxteshu, PlayerActor.readyFlags[0] << 1};

        // 5. Draw the values; from level 6 on the third one is hidden
        for (int i = 0; i < targets.length; i++) {
            if (PlayerActor.readyFlags[0] >= 6) {
                if (i != 2) {
                    StageRenderer.drawNumber(graphics, backgroundImages[8], 113 + i / 3 * 20, 120 - i / 3 * 5 + i * 20 + 36 - 5, StageRenderer.widthOf(backgroundImages[8]) / 10, StageRenderer.heightOf(backgroundImages[8]), targets[i], 1);
                }
            } else {
                StageRenderer.drawNumber(graphics, backgroundImages[8], 113 + i / 3 * 20, 120 - i / 3 * 5 + i * 20 + 36 - 5, StageRenderer.widthOf(backgroundImages[8]) / 10, StageRenderer.heightOf(backgroundImages[8]), targets[i], 1);
            }
        }

        // 6. Draw the progress bar
        StageRenderer.setFullClip(graphics);
        graphics.setColor(0xAAB9);
        graphics.fillRect(34, 221, specialEXP, 6);

        // 7. Once the bar is full, load the next tile group and raise the level-up flag
        if (levelUpFlag == 0 && specialEXP >= maxEXP && !heroCgUnlocked[3]) {
            gameResources.loadTileGroup(PlayerActor.readyFlags[0] - 2);
            levelUpFlag = 1;
        }
    }

    /**
     * Builds spriteRegistry from the hero plus one Boss per person whose column 5 is 60, and
     * objectSprites from objectTableE. objectSprites stays null when that table is null, so
     * readers must check it.
     */
    private void initActors() {
        try {
            Vector vector;
            (vector = new Vector()).addElement(heroActor);
            // Hero setup has its own catch. A bad playerIndex (it starts at -1) or scene entry
            // then only skips the hero, and bosses and objects are still built.
            try {
                bindHeroActor();
                // sceneIndices packs the spawn point: bits 21-31 hold x, bits 10-20 hold y (each
                // 0..2047), and bit 0 holds the pose. For (100 << 21) | (50 << 10) | 1 the hero
                // spawns at (100, 50) with pose 1. The mask makes the sign of the arithmetic shift
                // irrelevant.
                hero.posX = hero.spawnPx = ResourceLoader.sceneIndices[playerIndex] >> 21 & 2047;
                hero.posY = hero.spawnPy = ResourceLoader.sceneIndices[playerIndex] >> 10 & 2047;
                hero.setPose((byte) 0, (byte) (ResourceLoader.sceneIndices[playerIndex] & 1));
                hero.setAction((byte) 0);
                hero.setLayer(2);
                hero.active = true;
                hero.animIndex = 0;
                PlayerActor.currentKey = 2;
                actionTimer2 = 0;
                doUpdate = true;
            } catch (Exception ex) {
                System.out.println(new StringBuffer().append("initCgPlayer ex =").append(ex).toString());
            }

            // Add every person whose type entry is 60
            for (int index = 0; index < ResourceLoader.personTable.length; index++) {
                if (60 == ResourceLoader.personTable[index][5]) {
                    vector.addElement(new Boss(1, index, 0));
                }
            }

            // Initialize objects
            if (ResourceLoader.objectTableE != null) {
                objectSprites = new Actor[ResourceLoader.objectTableE.length];
                for (int index = 0; index < objectSprites.length; index++) {
                    objectSprites[index] = new Actor(index);
                }
            } else objectSprites = null;

            // Registry
            spriteRegistry = new Sprite[vector.size()];
            for (int index = 0; index < spriteRegistry.length; index++) {
                spriteRegistry[index] = (Sprite) vector.elementAt(index);
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("initCgActor error =  ").append(ex).toString());
        }
    }

    private void bindHeroActor() {
        // playerSprite and hero both end up referring to heroActor.
        playerSprite = heroActor;
        hero = heroActor;
    }

    private void initEffects() {
        // effectSprites is null when objectTableD is null.
        if (ResourceLoader.objectTableD != null) {
            effectSprites = new PathSprite[ResourceLoader.objectTableD.length];
            for (int index = 0; index < effectSprites.length; index++) {
                effectSprites[index] = new PathSprite(index, 0);
            }
        } else
            effectSprites = null;
    }

    /**
     * Draws a 16 x 21 lattice of squares 16 px apart, starting at (8, 8). Each square is 2 *
     * blinkTimer wide and centered on its point, so nothing shows while blinkTimer is 0. The color
     * is whatever the caller set.
     */
    private void drawGrid(Graphics graphics) {
        for (int i = 0; i <= 15; i++) {
            for (int k = 0; k <= 20; k++) {
                graphics.fillRect(8 + (i << 4) - blinkTimer, 8 + (k << 4) - blinkTimer, 2 * blinkTimer, 2 * blinkTimer);
            }
        }
    }

    /**
     * Renders the settings menu with the cursor placed by the current sound flag.
     */
    private void drawSettingsMenu(Graphics graphics) {
        try {
            StageRenderer.setFullClip(graphics);

            // Recomputed from soundOn every frame: item 0 means sound on and item 1 off. The arrow
            // row follows 127 + 36 * index, matching the 36-px item spacing.
            cursorY = soundOn ? 0 : 1;

            for (int i = 0; i < settingItems.length; i++) {
                // Highlight the item under the cursor
                int targetColor = i == cursorY ? 15725445 : 6316341;
                drawOutlinedString(graphics, settingItems[i], getWidth() / 2, (320 - spriteMaps[0].getHeight() >> 1) + 76 + i * 36, 17, 0, targetColor);
            }

            // Draw the selection arrow
            graphics.drawImage(iconImages[4], 60, 127 + 36 * cursorY, 20);

            drawBackButton(graphics);
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("drawSetting =  ").append(ex).toString());
        }
    }

    /**
     * Draws the settings list with the cursor at the current option.
     */
    private void drawSettingsPage(Graphics graphics) {
        try {
            StageRenderer.setFullClip(graphics);
            for (int i = 0; i < settingItems.length; i++) {
                int targetColor = i == optionNum ? 15725445 : 6316341;
                drawOutlinedString(graphics, settingItems[i], getWidth() / 2, (320 - spriteMaps[0].getHeight() >> 1) + 76 + i * 36, 17, 0, targetColor);
            }
            graphics.drawImage(iconImages[4], 60, 127 + 36 * optionNum, 20);
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("drawSetting =  ").append(ex).toString());
        }
    }

    private void drawMainMenu(Graphics graphics) {
        try {
            int n2 = 0;
            int n3 = 0;
            int n4 = 0;
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(iconImages[1], 120, 0, 17);
            final Graphics graphics2 = graphics;
            String str;
            String s;
            // Item 2 is drawn in red and every other item in the other color. Both branches return
            // after drawing the arrows.
            if (mainMenuCursor == 2) {
                n2 = 16711680;
                str = mainMenuItems[mainMenuCursor];
                n3 = 120;
                n4 = 287;
                s = str;
                final int n5 = 17;
                final int n6 = n3;
                final int n7 = n4;
                int n = n5;
                final String s2 = s;
                final Graphics graphics3 = graphics2;
                final int n8 = n2;
                final byte[] b = new byte[8];
                final byte[] b2 = b;
                b[0] = -1;
                b2[2] = 1;
                b2[5] = -1;
                b2[7] = 1;
                graphics3.setColor(n8);
                graphics3.drawString(s2, n6, n7, n);
                // animFrame yields offsets 0, 1, 2, 0 in a loop. The right arrow moves right by
                // that offset and the mirrored left arrow moves left by the same amount.
                if (this.animFrame <= 2) {
                    n2 = this.animFrame++;
                } else {
                    n2 = 0;
                    this.animFrame = 0;
                }
                graphics.drawImage(iconImages[2], n2 + 163, 290, 17);
                StageRenderer.drawRegionTransform(graphics, 0, 0, iconImages[2].getWidth(), iconImages[2].getHeight(), 73 - n2, 290, 1, iconImages[2]);
                return;
            }
            n2 = 15387014;
            str = mainMenuItems[mainMenuCursor];
            n3 = 120;
            n4 = 287;
            s = str;
            final int n5 = 17;
            final int n6 = n3;
            final int n7 = n4;
            int n = n5;
            final String s2 = s;
            final Graphics graphics3 = graphics2;
            final int n8 = n2;
            final byte[] b = new byte[8];
            final byte[] b2 = b;
            b[0] = -1;
            b2[2] = 1;
            b2[5] = -1;
            b2[7] = 1;
            graphics3.setColor(n8);
            graphics3.drawString(s2, n6, n7, n);
            if (this.animFrame <= 2) {
                n2 = this.animFrame++;
            } else {
                n2 = 0;
                this.animFrame = 0;
            }
            graphics.drawImage(iconImages[2], n2 + 163, 290, 17);
            StageRenderer.drawRegionTransform(graphics, 0, 0, iconImages[2].getWidth(), iconImages[2].getHeight(), 73 - n2, 290, 1, iconImages[2]);
            return;
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("draw main menu ex=  ").append(ex).toString());
        }
    }

    private void drawSelectScene(Graphics graphics) {
        int currentDbg = 0;

        try {
            StageRenderer.setFullClip(graphics);
            graphics.setColor(0);
            // The markers are not in step order (1, 2, 3, 6, 7, 4, 5); they only tell which block
            // was reached when the catch logs.
            currentDbg = 1; // progress marker reported on failure

            graphics.fillRect(0, 0, 240, 320);

            for (int i = 0; i < 3; i++) {
                StageRenderer.drawRegionTransform(
                        graphics, 0, 0,
                        StageRenderer.widthOf(letterImages[5]),
                        StageRenderer.heightOf(letterImages[5]),
                        i * letterImages[5].getWidth() - backgroundScroll,
                        0,
                        i % 2,
                        letterImages[5]
                );
            }

            // Scroll runs 0..2w in 2-px steps. At 2w the third copy (i = 2) starts at x = 0 with
            // the same transform as copy 0, so resetting to 0 shows the same picture and the loop
            // has no seam. The three copies fill the 240-px width at every offset only if the
            // image is at least 240 wide.
            if (backgroundScroll >= letterImages[5].getWidth() << 1)
                backgroundScroll = 0;
            else
                backgroundScroll += 2;

            currentDbg = 2;
            StageRenderer.setFullClip(graphics);

            int peerCountW = letterImages[0].getWidth() * 2;
            int peerCountH = letterImages[0].getHeight();

            graphics.drawImage(
                    letterImages[0],
                    (240 - peerCountW) / 2,
                    (320 - peerCountH) / 2 - 15,
                    20
            );

            graphics.drawRegion(
                    letterImages[0], 0, 0,
                    letterImages[0].getWidth(),
                    letterImages[0].getHeight(),
                    2,
                    (240 - peerCountW) / 2 + letterImages[0].getWidth(),
                    (320 - peerCountH) / 2 - 15,
                    20
            );

            graphics.drawImage(letterImages[7], 67, 85, 20);
            graphics.drawImage(letterImages[6], 65, 5, 20);

            StageRenderer.setFullClip(graphics);

            if (gameMode == 0) {
                graphics.drawRegion(
                        letterImages[1],
                        0 + blinkOffset,
                        8,
                        10,
                        8,
                        0,
                        btnCxtX,
                        btnCxtY,
                        20
                );
            }

            // blinkTimer2 stays in 0..9. blinkTimer2 / 5 is 0 for five frames and 1 for the next
            // five. It picks letterImages[3] or [4] and shifts the latter 1 px up and left.
            if (blinkTimer2 >= 10)
                blinkTimer2 = 0;

            graphics.drawImage(
                    letterImages[3 + blinkTimer2 / 5],
                    btnCxtX - 4 + (blinkTimer2 / 5 == 0 ? 0 : -1),
                    btnCxtY - 4 + (blinkTimer2 / 5 == 0 ? 0 : -1),
                    20
            );

            currentDbg = 3;
            graphics.setColor(65535);

            // SindicatorPosY holds x,y pairs, with pair i at [2i] and [2i+1]. Entry i shows
            // Stage.getState(i - 1), so pair 0 is not read here and the array needs 2 *
            // mainMenuOptCount values.
            for (int i = 1; i < mainMenuOptCount; i++) {
                if (Stage.getState(i - 1) == 0) {
                    graphics.drawRegion(
                            letterImages[1],
                            0 + blinkOffset,
                            0,
                            10,
                            8,
                            0,
                            SindicatorPosY[i << 1],
                            SindicatorPosY[(i << 1) + 1],
                            20
                    );

                    if (blinkTimer2 / 5 == 0) {
                        graphics.drawRegion(
                                letterImages[2],
                                0, 0, 9, 20,
                                0,
                                SindicatorPosY[i << 1],
                                SindicatorPosY[(i << 1) + 1] - 24,
                                20
                        );
                    } else {
                        graphics.drawRegion(
                                letterImages[2],
                                9, 0, 9, 20,
                                0,
                                SindicatorPosY[i << 1],
                                SindicatorPosY[(i << 1) + 1] - 24,
                                20
                        );
                    }
                } else if (Stage.getState(i - 1) == 1) {
                    graphics.drawRegion(
                            letterImages[1], 0, 8, 10, 8, 0,
                            SindicatorPosY[i << 1],
                            SindicatorPosY[(i << 1) + 1],
                            20
                    );
                } else {
                    graphics.drawRegion(
                            letterImages[1], 60, 0, 10, 8, 0,
                            SindicatorPosY[i << 1],
                            SindicatorPosY[(i << 1) + 1],
                            20
                    );
                }
            }

            currentDbg = 6;

            String[] blockingDesc;

            // alertMessage and blinkMessage are indexed by findGroup(gameMode). Index 8 is the
            // fallback text, used when the group is negative or is above 0 with its preceding
            // group inactive. Both arrays therefore need at least nine entries.
            if (findGroup(gameMode) > 0 && stage.isActive(findGroup(gameMode) - 1)
                    || findGroup(gameMode) == 0) {

                blockingDesc = splitString(blinkMessage[findGroup(gameMode)]);

                graphics.setColor(0);
                // The black copy goes first, one pixel right and one pixel up, and the colored
                // text is drawn over it as a drop shadow.
                graphics.drawString(
                        alertMessage[findGroup(gameMode)],
                        getWidth() / 2 + 1,
                        10,
                        17
                );

                graphics.setColor(65382);
                graphics.drawString(
                        alertMessage[findGroup(gameMode)],
                        getWidth() / 2,
                        11,
                        17
                );

            } else {

                currentDbg = 7;
                blockingDesc = splitString(blinkMessage[8]);

                graphics.setColor(0);
                graphics.drawString(alertMessage[8], getWidth() / 2 + 1, 10, 17);

                graphics.setColor(14733480);
                graphics.drawString(alertMessage[8], getWidth() / 2, 11, 17);
            }

            currentDbg = 4;

            byte[] splitOffests = new byte[4];
            splitOffests[0] = 20;
            splitOffests[1] = 10;

            currentDbg = 5;

            for (int i = 0; i < blockingDesc.length; i++) {
                graphics.setColor(0);

                graphics.drawString(
                        blockingDesc[i],
                        5,
                        240 + i * 20 + 1 + splitOffests[blockingDesc.length - 1] + 3,
                        20
                );

                graphics.setColor(16766335);

                graphics.drawString(
                        blockingDesc[i],
                        4,
                        240 + i * 20 + splitOffests[blockingDesc.length - 1] + 3,
                        20
                );
            }

            // Advanced only when the whole frame drew without an exception, so a failing frame
            // holds the blink still.
            blinkTimer2++;

        } catch (Exception ex) {
            System.out.println(
                    new StringBuffer()
                            .append("drawSelectScene errror  ")
                            .append(ex)
                            .append(",debug ")
                            .append(currentDbg)
                            .toString()
            );
        }
    }

    /**
     * Splits on '&' and keeps only the segments that end in '&'. "a&b&" gives {"a","b"}, "a&b"
     * gives {"a"}, text with no '&' gives an empty array, and "&&" yields an empty segment. A null
     * argument is caught here and null is returned.
     */
    private static String[] splitString(String detail) {
        try {
            Vector vector = new Vector();
            int index = 0;
            for (int i = 0; i < detail.length(); i++) {
                if (detail.charAt(i) == '&') {
                    vector.addElement(detail.substring(index, i));
                    index = i + 1;
                }
            }
            String[] result = new String[vector.size()];
            vector.copyInto(result);
            return result;
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("retunStr error  = ").append(ex).toString());
            return null;
        }
    }

    private void drawCredits(Graphics graphics) {
        // The && short-circuits, so autoTimer only counts once tileWidth is 220 or less, and it is
        // held at 56.
        if (tileWidth <= 220 && autoTimer++ >= 56) autoTimer = 56;
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        StageRenderer.drawRain(graphics, 2);
        StageRenderer.setFullClip(graphics);
        graphics.setColor(16777215);

        // tileWidth serves as the y of the first line, and the lines are 20 px apart.
        for (int index = 0; index < ResourceLoader.dialogTexts.length; index++) {
            graphics.drawString(ResourceLoader.dialogTexts[index], getWidth() / 2, index * 20 + tileWidth, 17);
        }

        // Black bands above y = 80 and below y = 240 hide text outside the window, with red rules
        // at 80 and 239.
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 80);
        graphics.setColor(0);
        graphics.fillRect(0, 240, 240, 80);
        graphics.setColor(16711680);
        graphics.fillRect(0, 239, 240, 1);
        graphics.fillRect(0, 80, 240, 1);
        graphics.setColor(16777215);
        // blinkTimer is advanced before it is read and wraps to 0 after the last index, so every
        // pattern entry is visited. The same field sets the square size in drawGrid.
        if (blinkTimer < BLINK_PATTERN.length - 1) {
            ++blinkTimer;
        } else {
            blinkTimer = 0;
        }
        if (BLINK_PATTERN[blinkTimer] == 1) {
            graphics.drawString(ResourceLoader.stringsC[25], 240 - textFont.stringWidth(ResourceLoader.stringsC[25]) - 10, 297, 20);
        }
    }

}
