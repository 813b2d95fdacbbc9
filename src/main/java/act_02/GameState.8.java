package act_02;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Actor;

public final class GameState extends Canvas implements Runnable {

    public static int globalValue;
    public static int globalCount;
    private int ammo;
    private int fadeOffset;
    private int blinkTimer;
    private int animFrame;
    public int cameraX2;
    public int cameraY2;

    public int cursor2;

    private int cursorY;
    private short introKey;
    private short savedCharCount;
    short[] animOffsets;
    short[] enemyTypes;
    byte[] animEnabled;
    short mapRows;
    short mapCols;

    private byte cursorCol;
    private byte cursorRow;

    byte phase;

    private String inputText = null;
    byte[][] tileGrid;
    byte[] byteBufferX;
    byte[] byteBufferY;
    byte[] tileData;
    byte[] slotFlags = new byte[4];
    public static byte gameMode = -1;
    byte flagByte;
    byte bonusState;
    boolean soundOn = false;
    boolean flagPressed;

    private static Font font;

    public Sprite playerSprite;
    Sprite activeActor;
    Cursor cursor = new Cursor();

    public Npc[] sprites;

    Stage gameData = null;
    PopupEffect[] effects = new PopupEffect[20];

    Bullet[] bullets = new Bullet[10];
    Bullet[] balls = new Bullet[40];
    private Monster[] actorArray;
    PathSprite[] actorGroupA;
    PathSprite[] triggers;

    public Actor[] exits;

    private Config[] decorations = new Config[20];
    Config[] hudSprites;

    Image[] buttonImages = new Image[2];
    Image[] tileImages = new Image[81];
    Image backgroundImage;
    Image[] panelImages = new Image[5];
    Image[] backgroundImages = new Image[4];
    Image bottomBarImage;
    Image[] cursorImages = new Image[10];

    private static int carouselIndex = 0;
    private boolean carouselLeftPending;
    private boolean carouselRightPending;
    private static int[] fontColors;
    private static String[] classNames;

    private byte fadeStep;
    private byte animOffset = 0;
    private byte animFrame2;

    private boolean autoPaused = false;
    private boolean inputAccepted = false;

    private int debugValue;
    private int battleTimer;

    private static byte[] demoTextFrames;

    private int[] musicNotes;
    private int effectFrame;
    private static int effectIndex;

    private static byte[] dirX;
    private static byte[] dirY;
    private static String[] effectNames;

    private static String[] hintTexts;

    static int announceTimer;
    static int announceBlink;
    static boolean announceActive;

    static byte[] bitmap;

    private static int carouselOffset;

    private static String[] menuLabels;
    private static String[] infoLabels;
    private static String[] debugLabels;
    private int debugStep;

    static final byte[] expThresholds;
    private int[] cursorXs;
    private int[] cursorYs;
    private int cameraShiftX;
    private int cameraShiftY;
    private int hintTimer2;
    private int fadeBand;
    private int pulseIndex;

    private boolean effectsEnabled;

    private void drawGaming(Graphics g)
    {
        // i records the last step reached so the catch can report where drawing failed. The catch
        // also stops one failing layer from escaping paint.
        int i = 0;
        try {
            i = 2000;
            // The viewport rectangle is kept for this frame and used to cull monsters.
            this.musicNotes = this.getViewport();
            i = 2001;
            drawByStage(g);
            i = 1;
            if (this.actorArray != null) {
                for (int i1 = 0; i1 < this.actorArray.length; i1++) {
                    // Skip monsters that are inactive, hidden or off screen, or whose state is 7,
                    // 9 or 10.
                    if (this.actorArray[i1].active
                            && this.actorArray[i1].visible
                            && rectsOverlap(
                            this.actorArray[i1].getBounds(), this.musicNotes)
                            && this.actorArray[i1].state != 9
                            && this.actorArray[i1].state != 7
                            && this.actorArray[i1].state != 10)
                        this.actorArray[i1].draw(g);
                }
            }
            i = 2;
            drawConfigSprites(g, this.hudSprites);
            i = 333;
            drawTrackedSprites(g, this.actorGroupA);
            i = 3334;
            drawTrackedSprites(g, this.triggers);
            i = 6;
            drawItems(g, this.sprites);
            try {
                if (this.exits != null) {
                    for (int i1 = 0; i1 < this.exits.length; i1++) {
                        if (this.exits[i1].isVisible()) {
                            if (rectsOverlap(
                                    this.exits[i1].getBounds(), this
                                            .getViewport())) {
                                this.exits[i1].draw(g);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // An exception in one exit skips the remaining exits for this frame only; the
                // later layers still draw.
                System.out.println(new StringBuffer(" ex = ").append(ex)
                        .append(" bug = ").append(-1).append("  harmCut.length = ")
                        .append(this.exits.length).toString());
            }

            drawMonsters(g, this.actorArray);
            if (gameMode == 3) {
                // battleTimer cycles from 0 to demoTextFrames.length - 1 and picks the frame used
                // by both banner tiles.
                if (this.battleTimer >= (demoTextFrames.length - 1))
                    this.battleTimer = 0;
                else
                    this.battleTimer++;
                StageRenderer.setFullClip(g);
                StageRenderer.drawGridTile(
                        g, 0, 0 - this.cameraY2 + 10, 240, 48,
                        demoTextFrames[this.battleTimer],
                        this.tileImages[38]);
                // The bottom banner uses a third of tileImages[39]'s height.
                StageRenderer.drawGridTile(
                        g, 0,
                        288 - this.cameraY2 + 64 - 10, 240,
                        this.tileImages[39].getHeight() / 3,
                        demoTextFrames[this.battleTimer],
                        this.tileImages[39]);
            }
            i = 8;
            drawSceneLayer(g);
            drawSlotEffect(g, this.slotFlags[0], 25);
            drawSpecialSprites(g, this.effects);
            i = 11;
            drawNpcs(g);
            i = 12;
            drawNearbyObjects(g);
            if (this.cursor.visible)
                this.cursor.draw(g);
            drawStateOverlay(g, 0);
            drawStateOverlay(g, 1);
            i = 13;
            drawBalls(g, this.balls);
            i = 14;
            drawBullets(g, this.bullets);
            i = 15;
            drawConfigSprites(g, this.decorations);
            i = 9;
            drawPopupEffects(g, this.effects);
            drawOverlayLayer(g);
            i = 17;
            fade:
            if (this.flagByte == 8 || this.flagByte == 9) {
                g.setClip(0, 0, 240, 320);
                g.setColor(0);
                g.fillRect(0, 0, 240, this.fadeOffset);
                g.fillRect(0, 320 - this.fadeOffset, 240,
                        this.fadeOffset);
                // After flagPressed the bars shrink by 8 per frame (32, 24, 16, 8, 0). At 0,
                // onGameOver(0) is called and the rest of the block is skipped.
                if (this.flagPressed) {
                    if (this.fadeOffset == 0) {
                        this.onGameOver((byte) 0);
                        break fade;
                    }
                    this.fadeOffset -= 8;
                }
                if (this.fadeOffset != 32 && !this.flagPressed)
                    this.fadeOffset += 4;
            }
            i = 23;
            try {
                demoEffect:
                if (gameMode != 1) {
                    if (gameMode == 3) {
                        // In mode 3 the bottom band is twice the height of the top band. Red
                        // 1-pixel lines mark the inner edges.
                        if (this.flagByte == 4) {
                            g.setClip(0, 0, 240, 320);
                            g.setColor(0);
                            g.fillRect(0, 0, 240, this.fadeBand);
                            g
                                    .fillRect(
                                            0,
                                            320 - (this.fadeBand << 1),
                                            240,
                                            this.fadeBand << 1);
                            g.setColor(0xff0000);
                            g.fillRect(0, 320 - (this.fadeBand << 1), 240, 1);
                            g.fillRect(0, this.fadeBand, 240, 1);
                            // Bands grow by 6 up to 30 (five frames) and shrink by 10 after
                            // flagPressed (30, 20, 10, 0). Reaching 0 ends in onGameOver(0).
                            if (this.flagPressed) {
                                if (this.fadeBand == 0) {
                                    this.onGameOver((byte) 0);
                                    break demoEffect;
                                }
                                this.fadeBand -= 10;
                            }
                            if (this.fadeBand != 30 && !this.flagPressed)
                                this.fadeBand += 6;
                        }
                    } else if (this.flagByte == 4
                            || this.flagByte == 5) {
                        g.setColor(0xffffff);
                        g.setClip(0, 0, 240, 320);
                        // The flash runs only on the last frame of the player's current animation,
                        // and only while action code 100 is active with actionTimer at most 20.
                        if (isBloodMode()
                                && this.playerSprite.frame == (ResourceLoader.personBase[this.playerSprite.animation].length - 1)) {
                            // flash pattern: every other step fills the screen white
                            byte[] bs = new byte[16];
                            bs[0] = 1;
                            bs[2] = 1;
                            bs[4] = 1;
                            bs[6] = 1;
                            bs[8] = 1;
                            bs[10] = 1;
                            bs[12] = 1;
                            bs[14] = 1;
                            if (this.playerSprite.actionCodes[0] == 100) {
                                if (playerSprite.actionTimer <= 20) {
                                    // pulseIndex moves up one per frame and then holds at 15. The
                                    // white fill falls on even indices, so the screen flashes
                                    // every other frame and stops once index 15 is reached.
                                    // pulseIndex is not reset in this method.
                                    if (this.pulseIndex < bs.length - 1)
                                        this.pulseIndex++;
                                    else
                                        this.pulseIndex = bs.length - 1;
                                    if (bs[this.pulseIndex] == 1) {
                                        g.fillRect(0, 0, 240, 320);
                                    }
                                }
                            }
                        }
                        g.setColor(0);
                        g.fillRect(0, 0, 240, this.fadeBand);
                        // The bottom band is 16 pixels taller than the top band.
                        g.fillRect(0, 320 - this.fadeBand - 16, 240,
                                this.fadeBand + 16);
                        g.setColor(0xff0000);
                        g.fillRect(0, this.fadeBand, 240, 1);
                        g.fillRect(0, 320 - this.fadeBand - 16, 240, 1);
                        if (this.flagPressed) {
                            if (this.fadeBand == 0) {
                                this.onGameOver((byte) 0);
                                break demoEffect;
                            }
                            this.fadeBand -= 10;
                        }
                        if (this.fadeBand != 30 && !this.flagPressed)
                            this.fadeBand += 6;
                    }
                }
            } catch (Exception ex) {
                System.out
                        .println(new StringBuffer(
                                "drawDemoEffect error =  ").append(ex)
                                .append("debug = ").append(0).toString());
            }
            drawIntroText(g);
            StageRenderer.drawFade(g);
            i = 24;
            drawSlotEffect(g, this.slotFlags[3], 25);
            i = 27;
            // Action codes 104 and 105 both fade the screen. Only 104 passes true.
            if (this.activeActor.actionCodes != null) {
                if (this.activeActor.actionCodes[0] == 104
                        || this.activeActor.actionCodes[0] == 105)
                    StageRenderer.drawScreenFade(g,
                            this.activeActor.actionCodes[0] == 104, 25);
            }
            drawStateOverlay(g, 2);
        } catch (Exception ex) {
            System.out.println(new StringBuffer("drawGaming error").append(
                            ex).append(" debug =  ").append(i)
                    .toString());
        }
    }

    private void drawStateOverlay(Graphics g, int para)
    {
        switch (para) {
            case 0:
                if (this.effectsEnabled) {
                    StageRenderer.setFullClip(g);
                    // effectIndex steps through dirX as a per-frame vertical offset and wraps to 0
                    // after the last entry. It is static, so every instance shares it.
                    if (effectIndex++ >= dirX.length - 1)
                        effectIndex = 0;
                    // dirY[effectFrame] picks a 29-pixel column of tileImages[66]. The image is
                    // drawn 15 pixels left of and 70 pixels above the player.
                    g
                            .drawRegion(
                                    tileImages[66],
                                    dirY[this.effectFrame] * 29,
                                    0,
                                    29,
                                    29,
                                    0,
                                    this.playerSprite.posX
                                            - this.cameraX2 - 15,
                                    this.playerSprite.posY
                                            - this.cameraY2 - 70
                                            + dirX[effectIndex], 20);
                    // effectFrame cycles 0, 1, 2, 3, so dirY needs at least four entries.
                    this.effectFrame = this.effectFrame > 2 ? 0
                            : this.effectFrame + 1;
                }
                break;
            case 1:
                if (announceActive) {
                    StageRenderer.setFullClip(g);
                    // The colour alternates between red and white on every frame.
                    if (announceBlink++ % 2 == 0)
                        g.setColor(0xff0000);
                    else
                        g.setColor(0xffffff);
                    g.drawString(effectNames[PlayerActor.currentKey],
                            this.playerSprite.posX - 30 - this.cameraX2,
                            this.playerSprite.posY - 40 - announceTimer
                                    - this.cameraY2, 20);
                    // The text rises 2 pixels per frame. It is drawn at timer values 0 through 50,
                    // which is 26 frames, and then all three announce fields reset.
                    if (announceTimer >= 50) {
                        announceActive = false;
                        announceBlink = 0;
                        announceTimer = 0;
                    } else
                        announceTimer += 2;
                }
                break;
            case 2:
                // Hints appear only in gameMode 0 with flagByte 0 and a nonzero fadeBand. When
                // several conditions hold, their hints draw in the same spot and the last one ends
                // up on top. Anchor 17 centres the item horizontally on its top edge.
                if (gameMode == 0 && this.flagByte == 0
                        && this.fadeBand != 0)
                {
                    if (!this.gameData.isActive(Stage.getIndex())) {
                        StageRenderer.setFullClip(g);
                        g.drawImage(this.buttonImages[1], this.getWidth() / 2,
                                this.getHeight() / 2 - 40 - 48, 17);
                        g.setColor(0xffffff);
                        g.drawString(hintTexts[0], this.getWidth() / 2,
                                this.getHeight() / 2 + 8 - 40 - 48, 17);
                    }
                    if (bitmap[0] == 2 && bitmap[1] != 2) {
                        StageRenderer.setFullClip(g);
                        g.drawImage(this.buttonImages[1], this.getWidth() / 2,
                                this.getHeight() / 2 - 40 - 48, 17);
                        g.setColor(0xffffff);
                        g.drawString(hintTexts[1], this.getWidth() / 2,
                                this.getHeight() / 2 + 8 - 40 - 48, 17);
                    }
                    if (bitmap[1] == 2 && bitmap[2] == 0) {
                        StageRenderer.setFullClip(g);
                        g.drawImage(this.buttonImages[1], this.getWidth() / 2,
                                this.getHeight() / 2 - 40 - 48, 17);
                        g.setColor(0xffffff);
                        g.drawString(hintTexts[2], this.getWidth() / 2,
                                this.getHeight() / 2 + 8 - 40 - 48, 17);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void drawTitleCarousel(Graphics g, int i)
    {
        // The offset moves 20 pixels per frame. At ±60, three frames later, the slide ends, the
        // offset resets and the index steps, wrapping within i.
        if (this.carouselLeftPending && (carouselOffset -= (20)) % 60 == 0) {
            this.carouselLeftPending = false;
            carouselOffset = 0;
            carouselIndex = carouselIndex == i - 1 ? 0
                    : ++carouselIndex;
        }
        // A right slide steps the index backwards, and from 0 it wraps to i - 1.
        if (this.carouselRightPending && (carouselOffset += (20)) % 60 == 0) {
            this.carouselRightPending = false;
            carouselOffset = 0;
            carouselIndex = carouselIndex == 0 ? i - 1
                    : --carouselIndex;
        }
        // Labels are 60 pixels apart. Slot j = 2 holds the current index at x = 104 + offset, and
        // that label is redrawn in yellow afterwards. (i - 2 + j + carouselIndex) % i stays
        // non-negative only when i >= 2.
        for (int j = 0; j < i; j++) {
            g.setColor(6316341);
            g.drawString(
                    StageRenderer.menuLabels[(i - 2 + j + carouselIndex)
                            % i], 104 + (j - 2) * 60 + carouselOffset, 64,
                    20);
        }
        g.setColor(0xffff00);
        g.drawString(StageRenderer.menuLabels[carouselIndex],
                104 + carouselOffset, 64, 20);
        // The arrow lines animate only while no slide is running. frame cycles 0 to 3, moving the
        // two lines in opposite directions.
        if (carouselOffset == 0) {
            int frame;
            if (this.animFrame <= 2) {
                frame = this.animFrame;
                this.animFrame = frame + 1;
            } else {
                frame = 0;
                this.animFrame = 0;
            }
            StageRenderer.drawSlideLines(g, frame + 104 - 10, 74, 2, 0xffff00);
            StageRenderer.drawSlideLines(g, 146 - frame + 4, 74, 3, 0xffff00);
        }
    }

    private void drawMenuItems(Graphics g)
    {
        g.setClip(0, 0, 240, 320);
        // Nothing is drawn until cameraShiftY reaches the panel width.
        if (this.cameraShiftY >= this.panelImages[0].getWidth()) {
            // The highlight sits at y = 127 + 24 * cursorY. It is drawn at x 56 and again at x 155
            // with transform 1.
            g.drawImage(this.backgroundImages[1], 56, 127 + this.cursorY
                    * 24, 20);
            StageRenderer.drawRegionTransform(g, 0, 0, this.backgroundImages[1]
                            .getWidth(), this.backgroundImages[1].getHeight(),
                    155, 127 + this.cursorY * 24, 1,
                    this.backgroundImages[1]);
            g.setClip(0, 0, 240, 320);
            for (int i = 0; i < 4; i++) {
                int rgb = i == this.cursorY ? 15725445 : 6316341;
                // Row y = (320 - panel height) / 2 + 76 + 24 per row, because >> binds looser than
                // -. With a 200-pixel panel, row 0 is at 136.
                this.drawOutlinedString(g, menuLabels[i], this.getWidth() / 2,
                        (320 - this.panelImages[0].getHeight() >> 1) + 76
                                + i * 24, 17, 0, rgb);
            }
        }
    }

    private void drawInfoList(Graphics g)
    {
        StageRenderer.setFullClip(g);
        for (int i = 0; i < 6; i++)
            g.drawImage(this.panelImages[3], 35, 118 + i * 24, 20);
        for (int i = 0; i < Stage.states.length; i++) {
            g.setColor(15720008);
            // State 0 uses the normal colour. State 1 uses a darker colour and is struck through.
            if (Stage.states[i] == 0)
                g.drawString(infoLabels[i], 37, 95 + i * 24, 20);
            if (Stage.states[i] == 1) {
                g.setColor(8550184);
                g.drawString(infoLabels[i], 37, 95 + i * 24, 20);
                g.drawLine(35, 103 + i * 24, 98, 103 + i * 24);
            }
        }
        // Descriptions start at infoLabels[7] and are offset by the current stage index, so
        // infoLabels needs index + 8 entries.
        String s = infoLabels[Stage.getIndex() + 7];
        String[] s1 = this.splitString(s);
        g.setColor(0);
        // The description is drawn only when the stage is active. The black pass 1 pixel down and
        // right is a shadow under the white text.
        if (this.gameData.isActive(Stage.getIndex())) {
            for (int i = 0; i < s1.length; i++)
                g.drawString(s1[i], 114, 98 + i * 20, 20);
            g.setColor(16777215);
            for (int i = 0; i < s1.length; i++)
                g.drawString(s1[i], 113, 97 + i * 20, 20);
        }
    }

    private void drawDebugValues(Graphics g)
    {
        try {
            // debugStep marks progress so the catch message shows the last step reached.
            this.debugStep = 1;
            g.setClip(0, 0, 240, 320);
            this.debugStep = 2;
            g.setColor(0);
            this.debugStep = 3;
            // as holds six values, and both loops read six labels and values, so debugLabels needs
            // at least six entries.
            int as[] = { this.playerSprite.attributes[7].value,
                    this.playerSprite.attributes[5].value,
                    this.playerSprite.attributes[0].value,
                    this.playerSprite.attributes[1].value,
                    this.playerSprite.attributes[3].value
                            + PlayerActor.offsets[0],
                    this.playerSprite.attributes[4].value};
            this.debugStep = 4;
            for (int i = 0; i < 6; i++)
                g.drawString(new StringBuffer(String.valueOf(debugLabels[i]))
                        .append(":            ").append(as[i]).toString(), 61, 111 + i * 24,
                        20);
            this.debugStep = 5;
            g.setColor(0xffffff);
            for (int i = 0; i < 6; i++)
                g.drawString(new StringBuffer(String.valueOf(debugLabels[i]))
                        .append(":            ").append(as[i]).toString(), 60, 110 + i * 24,
                        20);
            this.debugStep = 6;
        } catch (Exception ex) {
            System.out
                    .println(new StringBuffer("doing=========")
                            .append(ex)
                            .append("debug11===================")
                            .append(this.debugStep)
                            .toString());
        }
    }

    private void drawCursor(Graphics g)
    {
        g.setClip(0, 0, 240, 320);
        int i;
        // Uses the first threshold with gameMode <= expThresholds[i] and shows cursorImages[1 +
        // i]. If gameMode is above every threshold, no image is drawn.
        for (i = 0; i < expThresholds.length; i++)
            if (gameMode > expThresholds[i]);
            else {
                if (gameMode == 0)
                    g.drawImage(this.cursorImages[1 + i], 113, 172, 20);
                else
                    g.drawImage(this.cursorImages[1 + i], 53, 141, 20);
                break;
            }
        // Four-frame blink: image 0 while the counter is 0 to 2, then image 9 shifted 1 pixel on
        // the fourth frame, then reset. cursorXs and cursorYs are indexed by gameMode, so gameMode
        // must not be the initial -1 here.
        if (this.cameraShiftX <= 2) {
            g.drawImage(this.cursorImages[0],
                    this.cursorXs[gameMode],
                    this.cursorYs[gameMode], 20);
            this.cameraShiftX++;
        } else if (this.cameraShiftX > 2) {
            g.drawImage(this.cursorImages[9],
                    this.cursorXs[gameMode] + 1,
                    this.cursorYs[gameMode] + 1, 20);
            this.cameraShiftX = 0;
        }
    }

    private void drawMapTitle(Graphics g)
    {
        g.setClip(0, 0, 240, 320);
        // The panel pair is centred: x = (240 - 2w) / 2. A 100-pixel panel starts at 20 and its
        // mirror at 120.
        g.drawImage(this.panelImages[0], (240 - (this.panelImages[0]
                        .getWidth() << 1)) / 2,
                (320 - this.panelImages[0].getHeight()) / 2, 20);
        // right half is the left panel drawn mirrored
        g.drawRegion(this.panelImages[0], 0, 0, this.panelImages[0]
                        .getWidth(), this.panelImages[0].getHeight(),
                2, (240 - (this.panelImages[0]
                        .getWidth() << 1)) / 2 + this.panelImages[0].getWidth(), (320 - this.panelImages[0]
                        .getHeight()) / 2, 20);
        g.setColor(15589446);
        g.drawString("地图", 120, 66, 17);
        int i;
        // Same threshold search and blink as in drawCursor, and they share the cameraShiftX
        // counter.
        for (i = 0; i < expThresholds.length; i++)
            if (gameMode > expThresholds[i]);
            else {
                if (gameMode == 0)
                    g.drawImage(this.cursorImages[1 + i], 113, 172, 20);
                else
                    g.drawImage(this.cursorImages[1 + i], 53, 141, 20);
                break;
            }
        if (this.cameraShiftX <= 2) {
            g.drawImage(this.cursorImages[0],
                    this.cursorXs[gameMode],
                    this.cursorYs[gameMode], 20);
            this.cameraShiftX++;
        } else if (this.cameraShiftX > 2) {
            g.drawImage(this.cursorImages[9],
                    this.cursorXs[gameMode] + 1,
                    this.cursorYs[gameMode] + 1, 20);
            this.cameraShiftX = 0;
        }
    }

    private void drawIntroText(Graphics g)
    {
        // Draws nothing unless autoPaused is set and introKey is not -1.
        if (!this.autoPaused)
            return;
        if (this.introKey == -1)
            return;
        // The first text line sits 15 pixels below the top of the bottom bar. Lines are 21 pixels
        // apart, starting at x = 15.
        int i = 320 - this.bottomBarImage.getHeight() + 15;
        int j = i;
        int k = 21;
        int l = 2;
        int i1 = 15;
        String s = this.inputText;
        int j1 = 0;
        try {
            // Once the reveal has passed the page end, the whole page (savedCharCount + 1
            // characters) is shown at once on every frame.
            if (this.inputAccepted) {
                this.blinkTimer = this.savedCharCount + 1;
            } else {
                // reveal text one character per frame, up to the current page end
                int end = 22 + this.animOffset * 11;
                // Clamp to the last index so blinkTimer stops at s.length() and substring(0,
                // blinkTimer) stays in range.
                if (end >= s.length())
                    end = s.length() - 1;
                if (this.blinkTimer <= end)
                    this.blinkTimer++;
                else
                    this.inputAccepted = true;
                this.savedCharCount = (short) end;
            }
            j1 = 1;
            String s1 = s.substring(0, this.blinkTimer);
            j1 = 2;
            g.setClip(0, 0, 240, 320);
            String as[] = new String[30];
            this.debugValue = 1;
            int k1 = this.bottomBarImage.getHeight()
                    - 3;
            int l1 = this.backgroundImage.getHeight();
            int i2 = l1 / 10;
            int j2 = this.backgroundImage.getWidth();
            int k2 = 0;
            // Phase 1 puts the portrait against the right edge. Phase is also the transform passed
            // when the portrait is drawn.
            if (this.phase == 1)
                k2 = 240 - this.backgroundImage.getWidth();
            else
                k2 = 0;
            this.hintTimer2++;
            if (this.hintTimer2 >= 10)
                this.hintTimer2 = 10;
            this.debugValue = 2;
            // The portrait wipes in as 10-pixel strips. Each strip's drawn height grows by one per
            // frame until it reaches 10. Rows past the last full multiple of 10 are never drawn.
            if (this.cursorCol == 2) {
                for (int l2 = 0; l2 < i2; l2++)
                    StageRenderer.drawRegionTransform(g, 0, l2 * 10,
                            j2, this.hintTimer2, k2, 320 - k1 - l1
                                    + l2 * 10, this.phase,
                            this.backgroundImage);
            }
            this.debugValue = 3;
            g.setClip(0, 0, 240, 320);
            g.drawImage(this.bottomBarImage, 0,
                    320 - this.bottomBarImage.getHeight(), 20);
            StageRenderer.drawRegionTransform(g, 0, 0, StageRenderer.widthOf(this.bottomBarImage),
                    StageRenderer.heightOf(this.bottomBarImage), StageRenderer.widthOf(this.bottomBarImage),
                    320 - this.bottomBarImage.getHeight(), 1,
                    this.bottomBarImage);
            this.debugValue = 4;
            StageRenderer.setFullClip(g);
            int k3 = 0;
            int m = 0;
            this.fadeStep = 0;
            this.debugValue = 5;
            // Split the revealed text into lines. as[fadeStep] is rebuilt on each character, so it
            // always ends at the newest one. as has room for 30 lines.
            for (int l3 = 0; l3 < s1.length(); l3++) {
                if (this.fadeStep == 0) {
                    // The first line shares its row with the speaker name. It holds 11 characters
                    // minus the name's width counted in widths of the reference glyph. Later lines
                    // hold 11.
                    if (m == 11
                            - (font
                            .stringWidth(classNames[this.cursorRow]) / font
                            .stringWidth("任")))
                    {
                        this.fadeStep++;
                        k3 = l3;
                        m = 0;
                    }
                } else if (m == 11) {
                    this.fadeStep++;
                    k3 = l3;
                    m = 0;
                }
                as[this.fadeStep] = s1.substring(k3, l3 + 1);
                m++;
            }
            this.debugValue = 7;
            g.setClip(0, 0, 240, 320);
            int i3 = font
                    .stringWidth(classNames[this.cursorRow]);
            // Only two lines are shown, starting at line animFrame2. Slots that were never filled
            // are null and are skipped.
            for (int j3 = 0; j3 < l; j3++) {
                if (as[this.animFrame2 + j3] == null)
                    continue;
                if (this.animFrame2 + j3 == 0) {
                    g.setColor(0);
                    g.drawString(classNames[this.cursorRow], i1 + 1, j + j3
                            * k + 1, 20);
                    g.setColor(fontColors[this.cursorCol]);
                    g.drawString(classNames[this.cursorRow], i1, j + j3 * k,
                            20);
                    g.setColor(0);
                    g.drawString(as[this.animFrame2 + j3], i1 + 1 + i3, j
                            + j3 * k + 1, 20);
                    g.setColor(16750899);
                    g.drawString(as[this.animFrame2 + j3], i1 + i3, j + j3
                            * k, 20);
                } else {
                    g.setColor(0);
                    g.drawString(as[this.animFrame2 + j3], i1 + 1, j + j3
                            * k + 1, 20);
                    g.setColor(16750899);
                    g
                            .drawString(as[this.animFrame2 + j3], i1, j + j3
                                    * k, 20);
                }
            }
        } catch (Exception ex) {
            System.out
                    .println(new StringBuffer("drawIntroduce error = ")
                            .append(ex).append(" debug = ").append(j1)
                            .append(" count = ").append(this.blinkTimer)
                            .append(" legth = ").append(s.length())
                            .append("beginKey = ")
                            .append(this.inputAccepted).append(
                                    "temp_key ").append(this.animOffset)
                            .append("saveFontNum = ").append(
                                    this.savedCharCount).toString());
        }
    }


}
