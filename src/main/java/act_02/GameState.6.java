package act_02;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas whose paint draws one screen per bonusState value, with flagByte choosing the
 * in-game screen under state 9. The fixed coordinates assume a 240 x 320 screen.
 */
public final class GameState extends Canvas implements Runnable {

    /**
     * Starts at 4, which paint shows as the option panel when focusIndex is 0.
     */
    private byte menuState = 4;
    public static int bonusCount;
    public static int difficulty;
    private int revealWidth;
    public int cameraY2;
    public int cursorY2;
    private int menuCursor;
    short enemyX[];
    short animOffsets[];
    short enemyTypes[];
    byte animEnabled[];
    short mapRows;
    short mapCols;
    byte phase;
    private byte focusIndex;
    static byte flagT;
    static byte flagU;
    static byte activeSlot;
    byte tileGrid[][];
    byte byteBufferX[];
    byte byteBufferY[];
    byte slotFlags[] = new byte[4];
    byte flagByte;
    byte bonusState;
    private static Font font;
    public PlayerActor player;
    Chaser cursor = new Chaser();
    public Actor sprites[];
    private ResourceLoader commandQueue;
    PopupEffect effects[] = new PopupEffect[20];
    Bullet bullets[] = new Bullet[10];
    Bullet balls[] = new Bullet[40];
    Monster cards[];
    PathSprite actorGroupA[];
    PathSprite triggers[];
    Image iconImages[] = new Image[2];
    Image buttonImages[] = new Image[2];
    Image icons[] = new Image[5];
    Image panelImages[] = new Image[5];
    Image backgroundImages[] = new Image[4];
    Image effectImages[] = new Image[16];
    Image bottomBarImage;
    private boolean initialized;
    private static byte confirmType;
    private String[] credits;
    // last drawing step reached, printed when paint fails
    private int debugScreenCode;
    private static int blinkCounter;
    private static int actorIndex;
    private static byte dialogPhase;
    private static String[] armorNames;
    private static String[] dialogTextsA;
    private int[] viewport;
    private int panelHalfWidth;
    private static int creditTimer;
    private final byte[] mapCells;

    /**
     * Any exception from drawing is caught and printed with debugScreenCode, so a failed frame is
     * logged and never leaves paint. Anchor 20 is TOP | LEFT, 17 is TOP | HCENTER and 3 is HCENTER
     * | VCENTER.
     */
    public final void paint(Graphics g)
    {
        try
        {
            g.setFont(font);
            switch(bonusState)
            {
            case 0: // '\0'
                // A title failure only logs. creditTimer has already advanced, so the frame still
                // counts.
                try
                {
                    creditTimer++;
                    drawTitleScreen(g);
                }
                catch(Exception e)
                {
                    System.out.println(new StringBuffer("draw logo ex=  ").append(e).toString());
                }
                break;

            case 1: // '\001'
                drawLoading(g);
                break;

            case 2: // '\002'
                drawTitleScreen(g);
                // Anchor 17 is TOP | HCENTER, so x 120 centres the image on the 240-wide screen. y
                // = 320 - height puts its bottom edge on the screen bottom.
                g.drawImage(ResourceLoader.sceneImages[1], 120, 320 - ResourceLoader.sceneImages[1].getHeight(), 17);
                break;

            // States with no case below draw nothing beyond setting the font.
            default:
                break;

            case 3: // '\003'
                // Until initialized is set, only the menu is drawn. Afterwards the bar, button and
                // labels are drawn over it.
                if(!initialized)
                {
                    debugScreenCode = 1;
                    drawMainMenu(g);
                    break;
                }
                debugScreenCode = 2;
                drawMainMenu(g);
                StageRenderer.setFullClip(g);
                g.drawImage(bottomBarImage, 0, 105, 20);
                StageRenderer.drawRegionTransform(g, 0, 0, bottomBarImage.getWidth(), bottomBarImage.getHeight(), bottomBarImage.getWidth(), 105, 1, bottomBarImage);
                StageRenderer.setFullClip(g);
                g.drawImage(buttonImages[0], 0, 320 - buttonImages[0].getHeight(), 20);
                g.setColor(0);
                g.drawString("\u91CD\u65B0\u5F00\u59CB\u6E38\u620F" + "\u8986\u76D6\u539F\u8BB0\u5F55", getWidth() / 2, 125, 17);
                g.setColor(0xffffff);
                g.drawString("\u786E\u5B9A", 5, 320 - font.getHeight() - 5, 20);
                // The right label ends 5 pixels from the edge. Its width is taken as twice one
                // reference glyph, since the label has two characters.
                g.drawString("\u53D6\u6D88", 240 - (font.stringWidth("\u5218") << 1) - 5, 320 - font.getHeight() - 5, 20);
                break;

            case 4: // '\004'
                debugScreenCode = 3;
                g.drawImage(backgroundImages[0], 0, 0, 20);
                g.setColor(0x7a7a7a);
                g.drawString(ResourceLoader.stringsC[30], getWidth() / 2, getHeight() / 2, 17);
                drawBackButton(g);
                break;

            case 5: // '\005'
                debugScreenCode = 4;
                g.drawImage(backgroundImages[0], 0, 0, 20);
                debugScreenCode = 5;
                drawSettingsMenu(g);
                break;

            case 6: // '\006'
                debugScreenCode = 6;
                drawTextMenu(g, ResourceLoader.stringsD);
                break;

            case 7: // '\007'
                debugScreenCode = 7;
                drawTextMenu(g, credits);
                break;

            case 8: // '\b'
                // The clip is reset first because earlier drawing may have left it narrowed.
                g.setClip(0, 0, 240, 320);
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0xffffff);
                g.drawString("\u786E\u5B9A\u9000\u51FA", 120, 106, 17);
                g.drawString("\u662F", 10, 300, 20);
                g.drawString("\u5426", 240 - font.stringWidth("\u738B") - 10, 300, 20);
                break;

            case 9: // '\t'
                switch(flagByte)
                {
                case 0: // '\0'
                case 3: // '\003'
                case 4: // '\004'
                case 5: // '\005'
                case 8: // '\b'
                case 9: // '\t'
                    debugScreenCode = 12;
                    drawGameScene(g);
                    debugScreenCode = 13;
                    // eventFlags may be null, so it is checked before indexing. The overlay needs
                    // both 108 in slot 0 and a nonzero slot 1.
                    if(GameData.eventFlags != null && GameData.eventFlags[0] == 108 && GameData.eventFlags[1] != 0)
                    {
                        drawEventOverlay(g);
                    }
                    break;

                case 1: // '\001'
                    debugScreenCode = 33;
                    drawGameplayScreen(g);
                    break;

                case 2: // '\002'
                    debugScreenCode = 34;
                    drawGameScene(g);
                    StageRenderer.setFullClip(g);
                    g.drawImage(iconImages[0], getWidth() / 2, getHeight() / 2, 3);
                    g.setColor(0xffffff);
                    g.drawString("\u518D\u6B21\u6311\u6218", getWidth() / 2, getHeight() / 2 - 15, 17);
                    g.drawString("\u9000\u51FA\u6E38\u620F", getWidth() / 2, getHeight() / 2 + 15, 17);
                    // The cursor rows are 30 pixels apart starting at 145. On a 320-high screen
                    // this lines up with the two options at 160 - 15 and 160 + 15.
                    g.drawImage(iconImages[1], 57, 145 + menuCursor * 30, 20);
                    break;

                case 7: // '\007'
                {
                    debugScreenCode = 18;
                    drawGameScene(g);
                    g.setClip(0, 0, 240, 320);
                    // the panel opens from the centre, 8 pixels wider each frame
                    int width;
                    // Within 8 pixels of full width the reveal snaps to the image width instead of
                    // stepping past it, and revealWidth keeps its last value. With a 100-pixel
                    // image, 88 steps to 96, then 96 >= 92 gives 100.
                    if(revealWidth >= panelImages[0].getWidth() - 8)
                    {
                        width = panelImages[0].getWidth();
                    } else
                    {
                        revealWidth = width = revealWidth + 8;
                    }
                    panelHalfWidth = width;
                    // The y term parses as (320 - height) >> 1, because minus binds tighter than
                    // shift. With a 200-pixel panel the clip starts at y 60 and spans 2 *
                    // panelHalfWidth, centred on x 120.
                    g.setClip(120 - panelHalfWidth, 320 - panelImages[0].getHeight() >> 1, panelHalfWidth << 1, panelImages[0].getHeight());
                    // The panel is one image drawn twice: the left copy at (240 - 2w) / 2, then a
                    // copy with transform 2 (mirrored) right after it. For w = 100 that gives x 20
                    // and x 120.
                    g.drawImage(panelImages[0], (240 - (panelImages[0].getWidth() << 1)) / 2, (320 - panelImages[0].getHeight()) / 2, 20);
                    g.drawRegion(panelImages[0], 0, 0, panelImages[0].getWidth(), panelImages[0].getHeight(), 2, (240 - (panelImages[0].getWidth() << 1)) / 2 + panelImages[0].getWidth(), (320 - panelImages[0].getHeight()) / 2, 20);
                    drawPanelRows(g, StageRenderer.tiles.length);
                    // Nine-pixel edge strips are drawn at the current clip edges, so both sides of
                    // the panel show a border while it is still opening.
                    StageRenderer.drawRegionTransform(g, 0, 0, 9, panelImages[0].getHeight(), 120 - panelHalfWidth, 320 - panelImages[0].getHeight() >> 1, 0, panelImages[0]);
                    StageRenderer.drawRegionTransform(g, 0, 0, 9, panelImages[0].getHeight(), 120 + panelHalfWidth - 9, 320 - panelImages[0].getHeight() >> 1, 1, panelImages[0]);
                    // focusIndex picks the panel contents. With focus 0, menuState picks it
                    // instead.
                    switch(focusIndex)
                    {
                    case 0: // '\0'
                        switch(menuState)
                        {
                        case 1: // '\001'
                            drawItemPanel(g);
                            break;

                        case 2: // '\002'
                            drawTextMenu(g, ResourceLoader.stringsD);
                            break;

                        case 4: // '\004'
                            drawOptionPanel(g);
                            break;

                        default:
                            break;
                        }
                        break;

                    case 3: // '\003'
                        drawEquipPanel(g);
                        break;

                    case 4: // '\004'
                        drawStatusPanel(g);
                        break;

                    case 5: // '\005'
                        drawSkillPanel(g);
                        break;

                    default:
                        break;
                    }
                    break;
                }

                case 12: // '\f'
                    debugScreenCode = 15;
                    drawGameScene(g);
                    debugScreenCode = 16;
                    break;

                case 13: // '\r'
                    break;

                case 14: // '\016'
                    debugScreenCode = 25;
                    drawGameScene(g);
                    debugScreenCode = 26;
                    drawEventScene(g);
                    break;

                case 15: // '\017'
                    debugScreenCode = 27;
                    drawGameScene(g);
                    break;

                case 16: // '\020'
                case 19: // '\023'
                {
                    debugScreenCode = 14;
                    // debugStep tags the last sub-step reached for the log. The values are labels,
                    // not a sequence. A failure here is printed and swallowed, so debugScreenCode
                    // stays 14.
                    int debugStep = 0;
                    try
                    {
                        debugStep = 1;
                        viewport = getViewRect();
                        debugStep = 2;
                        // Later calls paint over earlier ones, so this order is the layering:
                        // background, triggers, map, slot 0, terrain, sorted balls, bullets,
                        // effects, actors, HUD, overlay, and finally slot 3 on top.
                        drawBackground(g);
                        debugStep = 3;
                        drawPathSprites(g, triggers);
                        debugStep = 4;
                        drawMapLayer(g);
                        drawSlot(g, slotFlags[0], 25);
                        drawTerrain(g);
                        debugStep = 5;
                        drawEntitiesSorted(g, balls);
                        debugStep = 14;
                        drawBullets(g, bullets);
                        drawEntities(g, (Entity[]) effects);
                        debugStep = 6;
                        drawActors(g, sprites);
                        debugStep = 7;
                        drawHud(g);
                        StageRenderer.drawOverlay(g);
                        drawSlot(g, slotFlags[3], 25);
                    }
                    catch(Exception e)
                    {
                        // The message names the sub-step, while the outer catch would only report
                        // the screen code.
                        System.out.println(new StringBuffer("draw  ").append(e).append(",debug = ").append(debugStep).toString());
                    }
                    break;
                }

                case 17: // '\021'
                    debugScreenCode = 34;
                    drawGameScene(g);
                    debugScreenCode = 36;
                    drawResultScreen(g);
                    break;

                case 18: // '\022'
                    debugScreenCode = 17;
                    switch(confirmType)
                    {
                    case 0: // '\0'
                    {
                        drawPauseBackground(g);
                        StageRenderer.setFullClip(g);
                        String leftLabel = ResourceLoader.stringsC[9];
                        String rightLabel = ResourceLoader.stringsC[11];
                        g.setColor(0);
                        g.drawString(leftLabel, 11, 300, 20);
                        g.setColor(0xe0d0a8);
                        g.drawString(leftLabel, 10, 299, 20);
                        g.setColor(0);
                        // Each label is drawn twice, first black and then in colour one pixel
                        // away, giving a shadow. The left shadow sits one pixel right and down;
                        // the right shadow sits one pixel left.
                        g.drawString(rightLabel, 240 - font.stringWidth(rightLabel) - 10 + 1 - 2, 299, 20);
                        g.setColor(0xe0d0a8);
                        g.drawString(rightLabel, 240 - font.stringWidth(rightLabel) - 10, 299, 20);
                        break;
                    }

                    case 1: // '\001'
                        drawPauseBackground(g);
                        StageRenderer.setFullClip(g);
                        g.drawImage(bottomBarImage, 0, 30, 20);
                        StageRenderer.drawRegionTransform(g, 0, 0, bottomBarImage.getWidth(), bottomBarImage.getHeight(), bottomBarImage.getWidth(), 30, 1, bottomBarImage);
                        StageRenderer.setFullClip(g);
                        g.drawImage(buttonImages[0], 0, 320 - buttonImages[0].getHeight(), 20);
                        g.setColor(0);
                        g.drawString("\u662F\u5426\u8FD4\u56DE\u4E3B\u754C\u9762", getWidth() / 2, 50, 17);
                        g.setColor(0xffffff);
                        g.drawString("\u662F", 5, 320 - font.getHeight() - 5, 20);
                        g.drawString("\u5426", 240 - font.stringWidth("\u5218") - 5, 320 - font.getHeight() - 5, 20);
                        break;

                    case 2: // '\002'
                        drawPauseBackground(g);
                        StageRenderer.setFullClip(g);
                        g.drawImage(bottomBarImage, 0, 30, 20);
                        StageRenderer.drawRegionTransform(g, 0, 0, bottomBarImage.getWidth(), bottomBarImage.getHeight(), bottomBarImage.getWidth(), 30, 1, bottomBarImage);
                        StageRenderer.setFullClip(g);
                        g.drawImage(buttonImages[0], 0, 320 - buttonImages[0].getHeight(), 20);
                        g.setColor(0);
                        g.drawString("\u662F\u5426\u8FDB\u5165\u6559\u5B66\u5173", getWidth() / 2, 50, 17);
                        g.setColor(0xffffff);
                        g.drawString("\u662F", 5, 320 - font.getHeight() - 5, 20);
                        g.drawString("\u5426", 240 - font.stringWidth("\u5218") - 5, 320 - font.getHeight() - 5, 20);
                        break;

                    default:
                        break;
                    }
                    break;

                case 20: // '\024'
                    debugScreenCode = 19;
                    drawGameScene(g);
                    debugScreenCode = 20;
                    StageRenderer.setFullClip(g);
                    switch(dialogPhase)
                    {
                    case 0: // '\0'
                        drawArmorList(g, armorNames);
                        drawBattleFrame(g);
                        break;

                    case 1: // '\001'
                        drawArmorList(g, armorNames);
                        drawBattleFrame(g);
                        // actorIndex must be a valid index into both armorNames and
                        // GameData.armorValues.
                        drawInfoBox(g, armorNames[actorIndex], GameData.armorValues[actorIndex]);
                        break;

                    case 2: // '\002'
                        drawArmorList(g, armorNames);
                        drawBattleFrame(g);
                        drawConfirmBox(g);
                        break;

                    default:
                        break;
                    }
                    break;

                case 21: // '\025'
                    debugScreenCode = 21;
                    drawGameScene(g);
                    debugScreenCode = 22;
                    StageRenderer.setFullClip(g);
                    switch(dialogPhase)
                    {
                    case 0: // '\0'
                        drawTurnBattle(g);
                        break;

                    case 1: // '\001'
                        drawTurnBattle(g);
                        drawInfoBox(g, dialogTextsA[0], GameData.dialogValues[0]);
                        break;

                    case 2: // '\002'
                        drawTurnBattle(g);
                        drawConfirmBox(g);
                        break;

                    default:
                        break;
                    }
                    break;

                case 22: // '\026'
                    debugScreenCode = 23;
                    drawGameScene(g);
                    debugScreenCode = 24;
                    StageRenderer.setFullClip(g);
                    switch(dialogPhase)
                    {
                    case 0: // '\0'
                        drawPetSelect(g);
                        break;

                    case 1: // '\001'
                        drawPetSelect(g);
                        StageRenderer.setFullClip(g);
                        // The image is drawn 36 - 15 pixels below centre, and the text 36 - 10
                        // below, so the text sits inside the image.
                        g.drawImage(effectImages[10], getWidth() / 2, getHeight() / 2 + 36 - 15, 17);
                        g.setColor(0xffffff);
                        g.drawString("\u9009\u62E9\u4E86\u8BE5\u5BA0\u7269", getWidth() / 2, getHeight() / 2 - 10 + 36, 17);
                        // the message stays for about ten frames
                        if(blinkCounter++ >= 10)
                        {
                            blinkCounter = 0;
                            // The state change is made from inside paint, so the delay is counted
                            // in repaints, not time. blinkCounter is static and shared by every
                            // instance.
                            enterSubState((byte)0);
                        }
                        break;

                    default:
                        break;
                    }
                    break;

                case 23: // '\027'
                    debugScreenCode = 28;
                    drawGameScene(g);
                    StageRenderer.setFullClip(g);
                    g.drawImage(buttonImages[0], getWidth() / 2, getHeight() / 2, 17);
                    g.setColor(0xffffff);
                    g.drawString(new StringBuffer("\u4EBA\u7269\u7B49\u7EA7\u63D0\u5347\u81F3").append(player.attributes[7].value).append("\u7EA7").toString(), getWidth() / 2, getHeight() / 2 + 8, 17);
                    break;

                case 24: // '\030'
                    debugScreenCode = 29;
                    drawGameScene(g);
                    debugScreenCode = 30;
                    StageRenderer.setFullClip(g);
                    g.drawImage(buttonImages[0], getWidth() / 2, getHeight() / 2, 17);
                    g.setColor(0xffffff);
                    g.drawString("\u83B7\u5F97\u65B0\u7684\u5BA0\u7269\uFF01", getWidth() / 2, getHeight() / 2 + 8, 17);
                    break;

                case 25: // '\031'
                    debugScreenCode = 31;
                    drawGameScene(g);
                    debugScreenCode = 32;
                    StageRenderer.setFullClip(g);
                    g.drawImage(buttonImages[0], getWidth() / 2, getHeight() / 2, 17);
                    g.setColor(0xffffff);
                    g.drawString("\u83B7\u5F97\u5C0F\u6E38\u620F\u7684\u5165\u573A\u7968", getWidth() / 2, getHeight() / 2 + 8, 17);
                    break;

                default:
                    break;
                }
                break;

            case 10: // '\n'
                debugScreenCode = 9;
                break;

            case 15: // '\017'
                debugScreenCode = 10;
                drawLoading(g);
                break;

            case 16: // '\020'
                debugScreenCode = 11;
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0xffffff);
                g.drawString(ResourceLoader.stringsC[0], getWidth() / 2, getHeight() / 2, 17);
                g.drawString(ResourceLoader.stringsC[1], 10, 300, 20);
                g.drawString(ResourceLoader.stringsC[2], 240 - font.stringWidth(ResourceLoader.stringsC[2]) - 10, 300, 20);
                break;

            case 17: // '\021'
                break;

            case 18: // '\022'
                debugScreenCode = 8;
                drawGrid(g);
                break;

            case 19: // '\023'
                creditTimer++;
                // creditTimer counts paint calls. The roll ends once it exceeds the last index of
                // mapCells, so a 50-entry table shows timer values 1 to 49 when entered at 0. The
                // same counter is advanced in state 0, so the roll length counts from whatever
                // value it holds on entry.
                if(creditTimer > mapCells.length - 1)
                {
                    // soundStarted is cleared inside this branch, so the music switch runs only
                    // once per roll.
                    if(ResourceLoader.soundStarted)
                    {
                        ResourceLoader.stopSound();
                        ResourceLoader.playMusic();
                        ResourceLoader.soundStarted = false;
                    }
                    // The timer is zeroed after the state change so the next roll starts from the
                    // beginning.
                    changeState((byte)3, (byte)3);
                    creditTimer = 0;
                    break;
                }
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setClip(0, 0, 240, 320);
                g.drawImage(ResourceLoader.sceneImages[2], 120, 40, 17);
                drawRollLogo(g);
                break;

            case 21: // '\025'
                g.drawImage(ResourceLoader.sceneImages[3], 0, 0, 20);
                g.setColor(0xffffff);
                g.drawString("\u66F4\u591A\u7CBE\u5F69\u6E38\u620F", 120, 117, 17);
                g.drawString("\u5C3D\u5728\u6E38\u620F\u9891\u9053", 120, 137, 17);
                g.drawString("mobile.games.example", 120, 157, 17);
                g.drawString("\u786E\u5B9A", 10, 300, 20);
                g.drawString("\u9000\u51FA", 240 - (font.stringWidth("\u738B") << 1) - 10, 300, 20);
                break;

            case 33: // '!'
                g.setClip(0, 0, 240, 320);
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(255, 255, 255);
                g.drawString("\u8FD4\u56DE\u5230\u4E3B\u83DC\u5355", 120, 30, 17);
                g.drawString("\u662F", 5, 300, 20);
                g.drawString("\u5426", 220, 300, 20);
                break;

            case 103: // 'g'
                g.drawImage(ResourceLoader.sceneImages[3], 0, 0, 20);
                g.setColor(0xffffff);
                g.drawString("\u4F60\u786E\u5B9A\u8981\u8BBF\u95EE\u6E38\u620F", 120, 117, 17);
                g.drawString("\u9891\u9053\u5E76\u9000\u51FA\u6E38\u620F\u5417\uFF1F", 120, 137, 17);
                g.drawString("\u786E\u5B9A", 10, 300, 20);
                g.drawString("\u8FD4\u56DE", 240 - (font.stringWidth("\u738B") << 1) - 10, 300, 20);
                break;
            }
        }
        catch(Exception e)
        {
            System.out.println(new StringBuffer("paint error ").append(e).append("debuge===========").append(debugScreenCode).toString());
        }
    }
}
