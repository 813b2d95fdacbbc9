package act_02;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameState extends Canvas implements Runnable {

    public static int globalState;
    public static int globalCounter;
    private int ammo;
    private int actionTimer2;
    private int autoTimer;
    private int animFrame;
    public int cameraX2;
    public int cameraY2;
    public int viewMode;
    private int cursorX;
    private int colorIndex;
    short[] animThresholds;
    short[] layerX;
    short[] enemyX;
    short[] animOffsets;
    short[] enemyTypes;
    short[] tileMap;
    short mapRows;
    short mapCols;
    byte subState;
    static byte modeFlag;
    static byte levelFlag;
    static byte stageFlag;
    byte[][] tileGrid;
    byte[] tileFlags;
    byte[] tileData;
    byte[] tileAttributes;
    byte[] slotFlags = new byte[4];
    byte pendingCommand = -1;
    byte lastCommand = -1;
    public static byte gameMode = -1;
    byte tilesetCols;
    byte bonusState;
    static boolean fastLoad = false;
    boolean dirtyFlag = false;
    private static Font font;
    Sprite[] actors;
    Sprite activeActor;
    Chaser cursor = new Chaser();
    private Boss[] buttons;
    public Actor[] sprites;
    Image[] backgroundImages = new Image[4];
    Image[] itemImages = new Image[9];
    Image[] animImages;
    Image bannerImage;
    private int[] scrollOffsets = {1, 2, 8};
    private int scrollPhase = 0;
    private int frameIndex = 0;
    private static short[] durations = {200};
    private int mainMenuCursor;
    private int doorState;
    private int[] musicNotes;
    private int pendingTimer;
    private static String[] attackHelp;
    private int creditIndex;
    private final byte[] mapCells;
    private final short[][] hitboxes;
    private final short[][] frameData;
    private int idleTicks;
    private static final String[] helpMenuItems;
    private static final byte[] doorFlags;

    private void drawLoading(Graphics g) {
        // debug records how far the try got, for the log message.
        int debug = 0;
        try {
            debug = 1;
            g.drawImage(backgroundImages[0], 0, 0, 20);
            for (int i = 0; i < attackHelp.length; i++) {
                drawOutlinedString(g, attackHelp[i], getWidth() / 2, 100 + (i * 25), 17, 16777215, 0);
            }
            g.setColor(16777215);
            // When the bar reaches the image width it is held there and actionTimer2 is armed: 64
            // when bonusState is 1, otherwise 10.
            if (autoTimer >= backgroundImages[3].getWidth()) {
                autoTimer = backgroundImages[3].getWidth();
                actionTimer2 = bonusState == 1 ? 64 : 10;
            } else if (!fastLoad) {// 这个加载比较慢
                // In slow mode the last 80 px advance 2 px only every tenth call. That makes them
                // about 400 frames, against 40 frames for the same distance earlier.
                if (autoTimer >= backgroundImages[3].getWidth() - 80) {
                    if (pendingTimer++ % 10 == 0) {
                        autoTimer += 2;
                    }
                } else {
                    autoTimer += 2;

                }
            } else {// 这个加载比较快
                autoTimer += 10;
            }

            g.drawImage(backgroundImages[2], 240 - backgroundImages[2].getWidth(), 280, 17);

            // Only the first autoTimer pixels of the bar image are drawn, 16 rows high. The bar is
            // centred on the 240-px screen and then shifted 4 px left.
            StageRenderer.drawRegionTransform(g, 0, 0, autoTimer, 16, (240 - backgroundImages[3].getWidth()) / 2 + 8 - 12, 280, 0, backgroundImages[3]);

        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("drawLoading  error =  ").append(ex).append(",debug ").append(debug).toString());
        }
    }

    private void drawTextMenu(Graphics g, String[] text) {
        switch (bonusState) {
            case 7:
            case 6:
                g.drawImage(backgroundImages[0], 0, 0, 20);
                drawTextPage(g, text, cursorX);
                g.setColor(0xffffff);
                g.drawString(String.valueOf(cursorX + 1), 108, 287, 20);
                g.drawString("/", 120, 287, 20);
                // The page count rounds up: 7 lines at 3 per page gives 3 pages. creditIndex must
                // be non-zero here.
                g.drawString(String.valueOf(text.length % creditIndex != 0 ? text.length / creditIndex + 1 : text.length / creditIndex),
                        130, 287, 20);
                if (animFrame <= 2) {
                    animFrame++;
                } else {
                    animFrame = 0;
                }
                g.setClip(0, 0, 240, 320);
                drawBackButton(g);
                break;
            case 9:
                StageRenderer.setFullClip(g);
                g.drawImage(backgroundImages[0], 0, 0, 20);
                drawTextPage(g, text, mainMenuCursor);
                //draw pages
                g.setColor(0xffffff);
                g.drawString(String.valueOf(mainMenuCursor + 1), 108, 287, 20);
                g.drawString("/", 120, 287, 20);
                g.drawString(String.valueOf(text.length % creditIndex != 0 ? text.length / creditIndex + 1 : text.length / creditIndex),
                        130, 287, 20);
                if (animFrame <= 2) {
                    animFrame++;
                } else {
                    animFrame = 0;
                }


                g.setClip(0, 0, 240, 320);
                //draw cancel button
                drawBackButton(g);
                break;
        }
    }

    private static void drawBackButton(Graphics g) {
        g.setColor(0);
        // The label is right-aligned by two widths of a full-width glyph plus a margin, with a
        // black copy 1 px down-right for a shadow. font must be set before this runs.
        g.drawString("返回", 240 - (font.stringWidth("王") << 1) - 9, 301, 20);
        g.setColor(0xffffff);
        g.drawString("返回", 240 - (font.stringWidth("王") << 1) - 10, 300, 20);
    }

    private static void drawTitleScreen(Graphics g) {
        g.setColor(0x00000);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(ResourceLoader.sceneImages[0], 120, 16, 17);

        g.drawImage(ResourceLoader.logoImages[3], 120, 80 + ResourceLoader.sceneImages[0].getHeight(), 17);
    }

    private void drawRollLogo(Graphics g) {
        int debug = 0;
        try {

            int keyID;
            int tempX;
            int tempY;
            int imageID;

            idleTicks++;
            // mapCells is played as a loop of one entry per call. A negative entry draws nothing
            // that frame.
            if (idleTicks > mapCells.length - 1) {
                idleTicks = 0;
            }

            keyID = mapCells[idleTicks];
            if (keyID < 0) {
                return;
            }

            // each part is four shorts: image id, frame id, x, y
            short[] parts = hitboxes[keyID];
            // Both the image id and the frame id are 1-based, and the frame id's sign is dropped.
            // Trailing values that do not fill a group of four are ignored, and parts whose image
            // is null are skipped.
            for (int id = 0; id < parts.length / 4; id++) {
                short[] region = frameData[Math.abs(parts[(id << 2) + 1]) - 1];
                tempX = parts[(id << 2) + 2];
                tempY = parts[(id << 2) + 3];
                imageID = parts[id << 2] - 1;

                if (ResourceLoader.logoImages[imageID] != null) {
                    StageRenderer.drawRegionTransform(g,
                            region[0], region[1], region[2], region[3],
                            tempX + 32, tempY + 39,
                            0, ResourceLoader.logoImages[imageID]);
                }
            }

        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("drawRollLogo er: ").append(ex).toString());
        }


    }

    private static void drawOutlinedString(Graphics g, String s, int x, int y, int anchor, int color, int outlineColor) {
        // eight neighbour offsets (dx, dy) for the outline
        byte[] bs = new byte[16];
        bs[0] = -1;
        bs[1] = -1;
        bs[2] = -1;
        bs[3] = 0;
        bs[4] = -1;
        bs[5] = 1;
        bs[6] = 0;
        bs[7] = 1;
        bs[8] = 1;
        bs[9] = 1;
        bs[10] = 1;
        bs[11] = 0;
        bs[12] = 1;
        bs[13] = -1;
        bs[14] = 0;
        bs[15] = -1;

        byte[] bs1 = bs;
        g.setColor(outlineColor);
        // Draws the text eight times in the outline colour at each neighbouring pixel, then once
        // in colour on top. The anchor is always 17.
        for (int l = 0; l < bs1.length >> 1; l++) {
            g.drawString(s, x + bs1[l << 1], y + bs1[(l << 1) + 1], 17);
        }

        g.setColor(color);
        g.drawString(s, x, y, 17);
    }

    private void drawTextPage(Graphics g, String[] text, int page) {
        g.setClip(0, 0, 240, 320);
        g.setColor(16777215);
        // A page shows lines page*creditIndex up to but not including (page+1)*creditIndex, cut at
        // the end of text, spaced 30 px from y 40. Each line is drawn black 1 px down-right and
        // then white, for a shadow.
        int j = ((page + 1) * creditIndex > text.length ? text.length : (page + 1) * creditIndex);
        for (int i = page * creditIndex; i < j; i++) {
            g.setColor(0);
            g.drawString(text[i], getWidth() / 2 + 1, 41 + (i - page * creditIndex) * 30, 17);
            g.setColor(16777215);
            g.drawString(text[i], getWidth() / 2, 40 + (i - page * creditIndex) * 30, 17);
        }

        // redraw highlighted keywords in colour over the plain text
        for (int k = page * creditIndex; k < j; k++) {
            for (int i = 0; i < helpMenuItems.length; i++) {
                // Every occurrence of every keyword is redrawn, overlapping ones included. The x
                // position is the left edge of the line centred on 240 px plus the width of the
                // prefix, so it matches the plain text only when getWidth() is 240.
                for (int p = 0; p <= text[k].length() - helpMenuItems[i].length(); p++) {
                    String perverse = text[k].substring(0, p);
                    String de = text[k].substring(p, p + helpMenuItems[i].length());

                    if (de.equals(helpMenuItems[i])) {
                        g.setColor(0);
                        g.drawString(text[k].substring(p, p + helpMenuItems[i].length()),
                                (240 - font.stringWidth(text[k])) / 2 + (font.stringWidth(perverse)) + 1, 41 + (k - page * creditIndex) * 30, 20);
                        g.setColor(5350142);
                        g.drawString(text[k].substring(p, p + helpMenuItems[i].length()),
                                (240 - font.stringWidth(text[k])) / 2 + (font.stringWidth(perverse)), 40 + (k - page * creditIndex) * 30, 20);
                    }
                }
            }
        }

    }

    private void updateScrollOffsets() {
        // Layers 0 and 1 scroll 1 and 2 px per tick and wrap to their step once past their image
        // height, so the 128-px tiling in drawByStage stays seamless.
        if (scrollOffsets[0] > itemImages[0].getHeight()) {
            scrollOffsets[0] = 1;
        } else {
            scrollOffsets[0]++;
        }

        if (scrollOffsets[1] > itemImages[1].getHeight()) {
            scrollOffsets[1] = 2;
        } else {
            scrollOffsets[1] += 2;
        }

        if (scrollOffsets[2] > 720) {
            scrollOffsets[2] = 8;
            scrollPhase = 0;
        } else {
            scrollOffsets[2] += 8;
        }

        // The phase moves at most once per call and trails the offset by about 48 px a step. It
        // becomes 1 at offset 8 and 2 at offset 56. Only phases 1 to 5 draw a particle in
        // drawByStage mode 60, so the particles vanish once the offset passes 240, until it wraps
        // after 720.
        if (scrollOffsets[2] > 48 * scrollPhase) {
            scrollPhase++;
        }
    }

    public final boolean updateOtherInfo() {
        int debug = 0;
        try {
            debug = 1;
            if (activeActor.actionState == -1) {
                return false;
            } else {
                debug = 2;
                switch (activeActor.actionState) {
                    default:
                        return false;
                    case 0:
                        frameIndex++;
                        updateScrollOffsets();
                        // Case 0 ends after the last durations entry plus 50 ticks, which is 250
                        // with the current table.
                        if (frameIndex >= durations[durations.length - 1] + 50) {
                            frameIndex = 0;
                            return true;
                        }
                        return false;
                    case 1:
                        // autoTimer is not reset after it passes 4, so doorState then changes on
                        // every call. Opening goes 0 to 3 and reports done on the seventh call.
                        // Closing needs four steps because it stops only after going below 0.
                        // autoTimer is also stepped and wrapped by the skip-hint blink in
                        // drawByStage mode 60, so both affect the timing.
                        autoTimer++;
                        if (autoTimer > 4) {
                            doorState++;
                            if (doorState >= 3) {
                                doorState = 3;
                                autoTimer = 0;
                                return true;
                            }
                        }
                        return false;
                    case 2:
                        autoTimer++;
                        if (autoTimer > 4) {
                            doorState--;
                            if (doorState < 0) {
                                doorState = 0;
                                autoTimer = 0;
                                return true;
                            }
                        }
                        break;
                }
                return false;
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("updateother infor ex =  ").append(ex).append(" debug = ").append(debug).toString());
        }
        return false;
    }

    private void drawByStage(Graphics g) {
        switch (gameMode) {
            default:
                updateAnimations();
                drawLayers(g);
                drawTiles(g);
                break;
            case 0:
                updateAnimations();
                drawLayers(g);
                drawTiles(g);
                break;
            case 60:

                int debug = 0;
                try {
                    debug = 1;
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                    // The 128-px tiles start one row above the screen and move diagonally, left
                    // and down, by their scroll offset.
                    for (int k = 0; k < 4; k++) {
                        for (int i = 0; i < 3; i++) {
                            g.drawImage(itemImages[0],
                                    (i << 7) - scrollOffsets[0], ((k << 7) - 128) + scrollOffsets[0],
                                    20);

                            g.drawImage(itemImages[1],
                                    (i << 7) - scrollOffsets[1], ((k << 7) - 128) + scrollOffsets[1],
                                    20);
                        }
                    }

                    switch (scrollPhase) {
                        case 2:
                        case 4:
                            g.drawRegion(itemImages[2], 0, 0, 16, 16, 0, 235 - scrollOffsets[2] - 8, 40 + scrollOffsets[2] - 4, 20);

                            g.drawRegion(itemImages[2], 0, 0, 16, 16, 0, 400 - scrollOffsets[2] - 8, 80 + scrollOffsets[2] - 4, 20);

                            g.drawRegion(itemImages[2], 0, 0, 16, 16, 0, 320 - scrollOffsets[2] - 8, -130 + scrollOffsets[2] - 4, 20);
                            break;
                        case 1:
                        case 5:
                            g.drawRegion(itemImages[2], 0, 18, 5, 5, 0, 235 - scrollOffsets[2], 40 + scrollOffsets[2], 20);
                            g.drawRegion(itemImages[2], 0, 18, 5, 5, 0, 400 - scrollOffsets[2], 80 + scrollOffsets[2], 20);
                            g.drawRegion(itemImages[2], 0, 18, 5, 5, 0, 320 - scrollOffsets[2], -130 + scrollOffsets[2], 20);
                            break;
                        case 3:
                            g.drawRegion(itemImages[2], 16, 0, 23, 23, 0, 235 - scrollOffsets[2] - 12, 40 + scrollOffsets[2] - 6, 20);

                            g.drawRegion(itemImages[2], 16, 0, 23, 23, 0, 400 - scrollOffsets[2] - 12, 80 + scrollOffsets[2] - 6, 20);

                            g.drawRegion(itemImages[2], 16, 0, 23, 23, 0, 320 - scrollOffsets[2] - 12, -130 + scrollOffsets[2] - 6, 20);
                            break;
                    }
                    debug = 2;
                    drawTiles(g);

                    debug = 3;
                    StageRenderer.setFullClip(g);
                    g.drawImage(itemImages[4],
                            64 - cameraX2, 162 - cameraY2 + 222, 20);

                    debug = 4;
                    // The closed door is drawn only while doorState is 0. During opening and
                    // closing, the frame for the current state (itemImages 5 to 8) is drawn over a
                    // rectangle that flashes black and white with autoTimer.
                    if (doorState <= 0) {
                        g.drawImage(itemImages[5],
                                208 - cameraX2, 367 - cameraY2, 20);
                    }

                    if (activeActor.actionState != -1) {
                        switch (activeActor.actionState) {
                            default:
                                break;
                            case 1:
                            case 2:
                                try {
                                    g.setColor(autoTimer % 2 == 0 ? 0xffffff : 0x000000);
                                    g.fillRect(208 - cameraX2, 367 - cameraY2, 80, 128);
                                    g.drawImage(itemImages[5 + doorState],
                                            208 - cameraX2, 367 - cameraY2, 20);
                                } catch (Exception ex) {
                                    System.out.println(new StringBuffer().append("drawDoorOpen_Close error ex = ").append(ex).toString());
                                }

                                break;
                        }
                    }

                    debug = 5;
                    // blinking skip hint
                    StageRenderer.setFullClip(g);
                    // autoTimer cycles through doorFlags as a blink pattern, and the hint is shown
                    // only on entries equal to 1. This shares the counter that updateOtherInfo
                    // uses for the door.
                    if (autoTimer < doorFlags.length - 1) {
                        autoTimer++;
                    } else {
                        autoTimer = 0;
                    }
                    if (doorFlags[autoTimer] == 1) {
                        g.setColor(0xffffff);
                        g.drawString("跳过", 200, 300, 20);
                    }
                } catch (Exception ex) {
                    System.out.println(new StringBuffer().append("drawMap  error ex  ").append(ex).append(",debug ").append(debug).toString());
                }
                break;

        }
    }

    private void drawObjects(Graphics graphics, Engine[] portals) {
        if (portals != null) {
            for (int i = 0; i < portals.length; i++) {
                if (portals[i].active && rectsOverlap(portals[i].getBounds(), musicNotes)) {
                    portals[i].draw(graphics);
                }
            }
        }
    }

    private void drawSprites(Graphics graphics, PopupEffect[] popupEffects) {
        if (popupEffects != null) {
            for (int i = 0; i < popupEffects.length; i++) {
                // Type 27 effects are left out here and drawn separately by drawSpecialSprites, so
                // they can be layered on their own.
                if (popupEffects[i].active && popupEffects[i].type != 27
                        && rectsOverlap(popupEffects[i].getBounds(), musicNotes)) {
                    popupEffects[i].draw(graphics);
                }
            }
        }

    }

    private void drawSpecialSprites(Graphics graphics, PopupEffect[] popupEffects) {
        if (popupEffects != null) {
            for (int i = 0; i < popupEffects.length; i++) {
                if (popupEffects[i].active && popupEffects[i].type == 27
                        && rectsOverlap(popupEffects[i].getBounds(), musicNotes)) {
                    popupEffects[i].draw(graphics);
                }
            }
        }
    }

    private void drawHighlightedObjects(Graphics graphics, Engine[] portals) {
        if (portals != null) {
            for (int i = 0; i < portals.length; i++) {
                if (portals[i].active && portals[i].visible
                        && rectsOverlap(portals[i].getBounds(), musicNotes)
                        && portals[i].type == 15) {
                    portals[i].draw(graphics);
                }
            }
        }
    }

    private void drawItems(Graphics graphics, Actor[] items) {
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                if (items[i].active && rectsOverlap(items[i].getBounds(false), musicNotes)) {
                    items[i].draw(graphics);
                }
            }
        }
    }

    private void drawNearbyObjects(Graphics graphics, Engine[] portals) {
        if (portals != null) {
            for (int k = 0; k < portals.length; k++) {
                // The rectangle runs from 100 px left of and above the camera to its right and
                // bottom edges, 240 + 100 by 320 + 100. The margin is therefore only on the left
                // and top.
                if (portals[k].active && rectsOverlap(portals[k].getBounds(), makeRect(cameraX2 - 100, cameraY2 - 100, 340, 420))) {
                    portals[k].draw(graphics);
                }
            }
        }
    }

    private void drawActors(Graphics graphics) {
        int debug = 0;
        try {
            debug = 1;
            for (int i = 0; i < actors.length; i++) {
                debug = 2;
                if (actors[i] != null && actors[i].enabled && actors[i].visible) {
                    debug = 3;
                    // Modes 49 and 59 draw every enabled, visible actor without culling. A Boss is
                    // drawn when either its main or its secondary bounds meet musicNotes.
                    if (gameMode == 49 || gameMode == 59) {
                        actors[i].draw(graphics);
                    } else if ((actors[i] instanceof Boss)) {
                        if ((rectsOverlap(actors[i].getBounds(false), musicNotes))
                                ||
                                (rectsOverlap(((Boss) actors[i]).getSecondaryBounds(),
                                musicNotes))) {
                            debug = 4;
                            actors[i].draw(graphics);
                        }

                    } else if (rectsOverlap(actors[i].getBounds(false), musicNotes)) {
                        debug = 4;
                        actors[i].draw(graphics);
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("drawAct error  ").append(ex).append(" debug = ").append(debug).toString());
        }
    }

    private void drawNpcs(Graphics graphics) {
        if (buttons != null) {
            for (int i = 0; i < buttons.length; i++) {
                if (buttons[i] != null && buttons[i].enabled
                        && buttons[i].visible
                        && rectsOverlap(buttons[i].getBounds(true),
                        musicNotes)) {
                    buttons[i].draw(graphics);
                }
            }
        }
    }

    private void drawBackground(Graphics g) {
        if (slotFlags[1] == 1 || slotFlags[1] == 2) {
            g.setClip(0, 0, 240, 320);
            if (slotFlags[1] == 1) {
                // In mode 1 the fill steps through menuColors one per frame. The frame after the
                // last colour draws nothing and restarts at 0.
                if (colorIndex <= StageRenderer.menuColors.length - 1) {
                    g.setColor(StageRenderer.menuColors[colorIndex]);
                    g.fillRect(0, 0, 240, 320);
                    colorIndex++;
                } else {
                    colorIndex = 0;
                }
            } else if (slotFlags[1] == 2) {
                g.setColor(0x0000);
                g.fillRect(0, 0, 240, 320);
            }
        }
    }

    private void drawOverlay(Graphics graphics, int i, int j) {
        // Only i == 1 draws the screen fade.
        if (i == 1) {
            StageRenderer.drawScreenFade(graphics, dirtyFlag, 25);
        }
    }

    private void drawLayers(Graphics graphics) {
        try {
            StageRenderer.setFullClip(graphics);
            for (int h = 0; h < animImages.length; h++) {
                // Each layer repeats every animThresholds[h] px. The first copy starts at minus
                // the offset modulo the period, so with offset 50 and period 240 copies go at x
                // -50 and 190. A zero period throws inside the try, and the remaining layers are
                // skipped for that frame.
                layerX[h] = (short) (-(animOffsets[h] % animThresholds[h]));
                while (layerX[h] < 240) {
                    // Layers with type -1 are drawn at x 0 on every pass instead of at layerX.
                    if (enemyTypes[h] == -1) {
                        graphics.drawImage(animImages[h], 0, enemyX[h], 20);
                    } else {
                        if (gameMode == 0) {
                            layerX[h] = 0;
                        }

                        graphics.drawImage(animImages[h],
                                layerX[h],
                                enemyX[h], 20);
                    }
                    layerX[h] += animThresholds[h];

                }
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("o = ").append(ex).toString());
        }
    }

    private void drawTiles(Graphics g) {
        // The window is clamped to the map, and the end columns and rows are exclusive. For
        // example, cameraX2 = 40 gives columns 2 up to 18. Integer division truncates toward zero,
        // so a camera at -8 still starts at tile 0.
        drawTileRange(g, cameraX2 / 16 < 0 ? 0 : cameraX2 / 16,
                cameraY2 / 16 < 0 ? 0 : cameraY2 / 16,
                ((cameraX2 + 240) / 16 + 1) > mapCols ? mapCols : ((cameraX2 + 240) / 16 + 1),
                ((cameraY2 + 320) / 16 + 1) > mapRows ? mapRows : ((cameraY2 + 320) / 16 + 1));
    }

    private void drawTileRange(Graphics g, int minTileX, int minTileY, int maxTileX, int maxTileY) {
        // A range that leaves the map draws nothing at all rather than being clipped.
        if (minTileX < 0 || maxTileX > mapCols || minTileY < 0 || maxTileY > mapRows) {
            return;
        }

        for (int tileY = minTileY; tileY < maxTileY; tileY++) {
            int screenY = tileY * 16 - cameraY2;
            for (int tileX = minTileX; tileX < maxTileX; tileX++) {

                int screenX = tileX * 16 - cameraX2;
                // The map is row-major with mapCols cells per row. A positive id is 1-based into
                // pairs in tileData, and only the first byte of each pair is read. A negative id
                // reads the same entry and negates the result.
                short tile = tileMap[tileY * mapCols + tileX];
                int displayedTile = 0;
                if (tile >= 0) {
                    displayedTile = tileData[(tile - 1) << 1];
                } else {
                    displayedTile = -tileData[(Math.abs(tile) - 1) << 1];
                }
                if (displayedTile != 0 & Math.abs(displayedTile) < tileFlags.length) {
                    drawTile(g, displayedTile, screenX, screenY);
                } else if (displayedTile <= -tileFlags.length) {
                    // values past the table select a pair of stacked tiles
                    displayedTile = 127 - Math.abs(displayedTile);
                    drawTile(g, tileGrid[displayedTile][0], screenX, screenY);
                    drawTile(g, tileGrid[displayedTile][1], screenX, screenY);
                }
            }
        }

    }

    /**
     * tileFlags holds a 1-based cell index into the tileset image, read row by row with
     * tilesetCols cells per row, each 16x16. For example, flag 7 with 5 columns gives source (16,
     * 16). Ids of zero or below take the else branch with transform 1.
     */
    private void drawTile(Graphics g, int tile, int x, int y) {
        if (tile > 0) {
            StageRenderer.drawRegionTransform(g,
                    ((tileFlags[tile] - 1) % tilesetCols) << 4,
                    ((tileFlags[tile] - 1) / tilesetCols) << 4,
                    16, 16,
                    x, y,
                    0, bannerImage);
        } else {
            // negative tile ids are drawn with transform 1
            StageRenderer.drawRegionTransform(g,
                    ((tileFlags[Math.abs(tile)] - 1) % tilesetCols) << 4,
                    ((tileFlags[Math.abs(tile)] - 1) / tilesetCols) << 4,
                    16, 16,
                    x, y,
                    1, bannerImage);
        }
    }
}
