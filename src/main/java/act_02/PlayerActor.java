/*
 * Runs the player character each tick. update() first finishes the current animation and picks a
 * follow-up state, then fires the effects tied to that state's frames, such as attack boxes,
 * shots, shakes and popups. It then works out the next position and runs the contact checks for
 * items, NPCs, zones, transports, carriers and hazards, and steps any scripted scene. While the
 * run state is 9 it applies gravity and tile collision and commits the position, then handles
 * invincibility, the revive countdown and falling off the map. setAction(byte) sets the velocities
 * for a state and loads that state's action table, and demo scripts alternate between
 * runDemoStep(), which starts a command, and isDone(), which reports when it has finished.
 */
package act_02;

import javax.microedition.lcdui.Graphics;

/**
 * Extends Sprite, which supplies the position, velocity, frame, mode, form and parts fields that
 * every method here reads and writes, along with the inherited setAction(state, table) that this
 * class's setAction(byte) finishes with.
 */
public final class PlayerActor extends Sprite
{
    /**
     * Holds the carrier the player rides, and a non-null value is what ridesCarrier()
     * reports.
     */
    private PathSprite riddenCarrier = null;
    /**
     * When non-null, it keeps a grounded state from starting to fall in snapToTile(1), just as a
     * grabber, platform or carrier does.
     */
    private GroundWalker linkedItem;
    /**
     * Once non-zero, it counts up on each update spent in state 0 and returns to 0 once it reaches
     * attackCooldownMax (4).
     */
    private int attackTimer;
    /**
     * Counts the updates spent with reviving set. It is post-incremented in update() and cleared
     * when the revive runs.
     */
    private int reviveTicks;
    /**
     * Counts up in state 0 in the same way as attackTimer, but against guardCooldownMax.
     */
    private int guardTimer;
    /**
     * Cleared to 0 when a revive completes.
     */
    static int globalCounter = 0;
    /**
     * Shots left for weapons 0, 1 and 2, indexed by currentWeapon. collectGoods() refills them and
     * caps each at 127.
     */
    public static byte[] ammoCounts = new byte[3];
    /**
     * Amount added per pickup for weapons 0, 1 and 2.
     */
    private static byte[] ammoRefill = { 20, 10, 30 };
    /**
     * A non-zero value is counted down by one per update at the end of update(). A weapon pickup
     * sets it to 0.
     */
    public static byte idleCounter;
    private byte attackCooldownMax = 4;
    /**
     * Chooses the follow-up when state 24 finishes: 0 leads to state 5, 1 to state 4 and 2 to
     * state 12. A kind-1 transport landing sets it to 2.
     */
    private byte weaponMode;
    private byte guardCooldownMax = 4;
    /**
     * Counts calls to setAction(4) or setAction(5) since state 0 or a kind-1 transport last
     * cleared it. Only the call that brings it to 1 starts a jump.
     */
    private byte jumpCount;
    /**
     * Hold counter for tickFrame(). It sits at 1 between holds, so a hold costs exactly one
     * skipped advance.
     */
    private byte frameHoldTimer = 1;
    /**
     * Length of the invincibility window. With invincibleTimer starting at 1, damage is blocked
     * for 29 updates.
     */
    private byte invincibleDuration = 30;
    /**
     * Operand of demo command 111. isDone() reads it to choose what the command does.
     */
    private byte commandType;
    private static boolean unusedFlag = false;
    /**
     * Set by loseLife(). While set, contact checks are skipped and the revive countdown
     * runs.
     */
    private static boolean reviving = false;
    /**
     * Added to parts[3].value in attackPower(). Entry i belongs to weapon index i.
     */
    static byte weaponBonus[] = { 10, 20, 30 };
    static short weaponRates[] = { 100, 200, 300 };
    /**
     * The constructor sets each entry to 1.
     */
    static byte weaponLevels[] = new byte[3];
    static byte defenceBonus[] = { 5 };
    static short defenceRate[] = { 200 };
    /**
     * The constructor sets its single entry to 1.
     */
    static byte defenceLevel[] = new byte[1];
    /**
     * Per-weapon value passed through facingValue() as the second argument of the bullet spawn in
     * state 44: 3 for weapon 0, 15 for weapon 1 and 10 for weapon 2.
     */
    private static byte weaponCosts[] = { 3, 15, 10 };
    static final byte tileRow[] = {
        0, 20, 0
    };
    /**
     * Weapon picked up last: 0, 1 or 2. It stays -1 until the first weapon pickup in
     * collectGoods().
     */
    static byte currentWeapon = -1;
    /**
     * Weapon of the previous pickup. collectGoods() compares it with the new one to decide whether
     * the old count is dropped.
     */
    static byte lastWeapon = -1;
    /**
     * The script entry of an active command 108. Index 1 holds the key value that isDone() waits
     * for, and the field is set to null once that key is seen.
     */
    static short keyPromptEntry[];
    /**
     * Set to 50 by the constructor.
     */
    static short healthLimit;
    static short defenceGain;
    /**
     * Twenty-three x, y pairs laid out flat, with x at even indices and y at the odd index after
     * it. They are screen offsets that the form-2 state-13 effect spawns add to the camera
     * position.
     */
    private short effectPoints[] = {
        23, 305, 200, 266, 67, 314, 144, 272, 32, 228,
        206, 310, 70, 274, 141, 233, 39, 305, 224, 303,
        175, 254, 121, 286, 42, 245, 195, 269, 67, 314,
        145, 272, 31, 228, 207, 310, 70, 274, 140, 233,
        37, 305, 223, 303, 176, 254
    };
    public static byte frameCodes[];
    public static byte frameStep;
    static int frameIndex;
    /**
     * Cleared to 0 by every setAction(byte) call that reaches the action table.
     */
    private static int actionCounter = 0;
    /**
     * Entry of ResourceLoader.actionTables for the current form and state, kept for the error log
     * in update().
     */
    private short actionIndex = 0;
    /**
     * Camera target and per-tick steps of demo command 106; a target of -1 means none.
     */
    private int cameraTargetX = -1;
    private int cameraTargetY = -1;
    private int cameraStepX;
    private int cameraStepY;

    /**
     * Builds one BodyPart per row of partDefaults, copying kind, value and maxValue from that
     * row's columns 0, 1 and 2. It relies on the inherited parts array having at least
     * partDefaults.length slots. It also resets the static weapon and defence levels shared by all
     * instances.
     */
    public PlayerActor()
    {
        super();
        animTick = 0;
        spriteId = 0;
        form = 0;
        healthLimit = 50;
        locked = false;
        // Every slot is allocated before any is filled, so the second loop never meets a null
        // part.
        for (int i = 0; i < partDefaults.length; i++)
            parts[i] = new BodyPart();

        for (int i = 0; i < partDefaults.length; i++)
        {
            parts[i].kind = partDefaults[i][0];
            parts[i].value = partDefaults[i][1];
            parts[i].maxValue = partDefaults[i][2];
        }

        // defenceGain takes the armour value once, at construction. weaponBonus is static, so each
        // new instance restores 10, 20, 30.
        defenceGain = parts[4].value;
        weaponBonus = (new byte[] {
            10, 20, 30
        });
        // Every weapon and the single defence slot start at level 1, whatever an earlier instance
        // left in these shared static arrays.
        for (int i = 0; i < weaponLevels.length; i++)
        {
            weaponLevels[i] = 1;
        }

        for (int i = 0; i < defenceLevel.length; i++)
        {
            defenceLevel[i] = 1;
        }

    }

    /**
     * One tick of the player, in separate phases: animation wrap and per-frame state effects,
     * position prediction and contact checks, the scripted scene step, physics and commit,
     * invincibility, revive, and the fall-off-map check. Each phase has its own try/catch, so a
     * failing phase is logged with its debug marker and the later phases still run in the same
     * tick.
     */
    public final void update()
    {
        // Records the last phase reached. The outer catch prints it, so a logged failure can be
        // tied to a phase.
        int debug = 0;
        try
        {
            debug = 2;
            int actionDebug = 0;
            // A labelled block, so that breaking out of actionUpdate skips both the follow-up
            // choice and the per-frame state effects but still runs the physics and checks below.
            actionUpdate:
            {
                try
                {
                    actionDebug = 3;
                    // Wrapping the frame and picking the follow-up state must come before
                    // frames[frameCounter] is read below. Otherwise a finished animation would index past
                    // the end of frames.
                    if(frameCounter >= frames.length)
                    {
                        actionDebug = 4;
                        frameCounter = 0;
                        // Chooses the follow-up state when the animation has run out. States that
                        // have no case here, or whose inner condition fails, simply replay their
                        // animation from frame 0 in the same state.
                        switch(mode)
                        {
                        // These states return to state 0 and clear slot flag 1, which state 13
                        // raises while it plays.
                        case 6:
                        case 10:
                        case 13:
                        case 18:
                            setAction((byte)0);
                            Engine.gameState.slotFlags[1] = 0;
                            break;

                        // State 8 returns to state 0 in forms 0, 1, 2 and 18. In any other form it
                        // loops, because frameCounter was already reset.
                        case 8:
                            switch(form)
                            {
                            case 0:
                            case 1:
                            case 18:
                                setAction((byte)0);
                                break;

                            case 2:
                                setAction((byte)0);
                                break;

                            default:
                                break;
                            }
                            break;

                        // State 9 returns to state 0 only in forms 0, 1 and 2.
                        case 9:
                            switch(form)
                            {
                            case 0:
                            case 1:
                                setAction((byte)0);
                                break;

                            case 2:
                                setAction((byte)0);
                                break;

                            default:
                                break;
                            }
                            break;

                        // Only form 18 leaves state 11 when the animation ends. In the other forms
                        // state 11 runs until checkJumpLanding() lands it back in state 0.
                        case 11:
                            if(form == 18)
                                setAction((byte)0);
                            break;

                        // In form 18 state 14 goes to state 22 here. Other forms reach state 22
                        // through checkJumpLanding() when they land.
                        case 14:
                            if(form == 18)
                                setAction((byte)22);
                            break;

                        case 16:
                            setAction((byte)2);
                            break;

                        case 17:
                            setAction((byte)19);
                            break;

                        // States 20 and 29 lead into 25, and 25 restarts itself, so state 25
                        // repeats until something else changes the state.
                        case 20:
                        case 25:
                        case 29:
                            setAction((byte)25);
                            break;

                        case 21:
                            setAction((byte)3);
                            break;

                        // The end of state 22's animation is what costs a life.
                        case 22:
                            loseLife();
                            break;

                        case 23:
                            setAction((byte)3);
                            break;

                        case 24:
                            switch(weaponMode)
                            {
                            case 0:
                                setAction((byte)5);
                                break;

                            case 1:
                                setAction((byte)4);
                                break;

                            case 2:
                                setAction((byte)12);
                                break;

                            default:
                                break;
                            }
                            break;

                        // State 28 drains 10 of stat 0 each time its animation ends. It returns to
                        // state 0 only while the result addStat() gives back stays above 0. For
                        // example, 15 becomes 5 and the player returns to state 0, while 10
                        // becomes 0 and the player stays in state 28.
                        case 28:
                            if(addStat(0, -10) > 0)
                                setAction((byte)0);
                            break;

                        case 40:
                            setAction((byte)0);
                            break;

                        case 41:
                            setAction((byte)2);
                            break;

                        case 44:
                            setAction((byte)0);
                            break;

                        case 45:
                            // In mode 4 the rest of this frame's action update is skipped
                            if(Engine.gameState.currentScene == 4)
                                break actionUpdate;
                            setAction((byte)0);
                            break;

                        // Outside scene 4 the form steps 0 to 1 to 2 and back to 0. Any form above
                        // 2, such as 18, becomes 19 and is then reset to 0.
                        case 49:
                            if(Engine.gameState.currentScene != 4)
                            {
                                form++;
                                if(form > 2)
                                    form = 0;
                            }
                            setAction((byte)0);
                            break;

                        // In form 18, state 50 stops all motion and places the player at the fixed
                        // point (200, 152) before returning to state 0.
                        case 50:
                            if(form == 18)
                            {
                                velX = 0;
                                velY = 0;
                                nextX = 200;
                                posX = 200;
                                nextY = 152;
                                posY = 152;
                                setAction((byte)0);
                            }
                            break;

                        default:
                            break;
                        }
                    }
                    actionDebug = 15;
                    frame = frames[frameCounter];
                    actionDebug = 17;
                    // Effects tied to particular frames of the current state. They read
                    // frameCounter as it stands after the wrap above.
                    switch(mode)
                    {
                    // In state 0 the attack and guard cooldowns run.
                    case 0:
                        if(attackTimer != 0)
                        {
                            if(attackTimer >= attackCooldownMax)
                                attackTimer = 0;
                            else
                                attackTimer++;
                        }
                        if(guardTimer != 0)
                            if(guardTimer >= guardCooldownMax)
                                guardTimer = 0;
                            else
                                guardTimer++;
                        break;

                    // While a melee state plays in forms 0 to 2, the attack box is tested against
                    // enemies and switches on every frame, not just once.
                    case 8:
                    case 9:
                    case 10:
                    case 21:
                    case 23:
                        switch(form)
                        {
                        case 0:
                        case 1:
                        case 2:
                            actionDebug = 18;
                            applyAttackBox();
                            actionDebug = 19;
                            break;

                        default:
                            break;
                        }
                        break;

                    // State 13 is scripted per form by frame number: a shake near the start, slot
                    // flag 1 set to 2 partway through, and near the end slot flag 0 is raised and
                    // the fade alpha is set to 255.
                    case 13:
                        switch(form)
                        {
                        case 0:
                            if(frameCounter == 2)
                                Engine.gameState.startShake(-1, 0, -1, 7);
                            else
                            if(frameCounter == 10)
                                Engine.gameState.slotFlags[1] = 2;
                            else
                            if(frameCounter == frames.length - 4)
                            {
                                Engine.gameState.slotFlags[1] = 0;
                                Engine.gameState.slotFlags[0] = 1;
                                StageRenderer.fadeAlpha = 255;
                            }
                            applyAttackBox();
                            break;

                        // Form 1 also fires one straight shot on frame 30, 50 units ahead of posX
                        // along the facing, with damage 30 plus parts[18].value.
                        case 1:
                            applyAttackBox();
                            if(frameCounter == 2)
                                Engine.gameState.startShake(-1, 0, -1, 7);
                            else
                            if(frameCounter == 28)
                                Engine.gameState.startShake(-1, 0, -1, 7);
                            else
                            if(frameCounter == 30)
                                Bullet.spawnStraight(0, facingValue(1), 30 + parts[18].value, posX + facingValue(50), posY, 3, 0, Engine.gameState.bullets, 6, facing);
                            else
                            if(frameCounter == 18)
                                Engine.gameState.slotFlags[1] = 2;
                            else
                            if(frameCounter == frames.length - 4)
                            {
                                Engine.gameState.slotFlags[1] = 0;
                                Engine.gameState.slotFlags[0] = 1;
                                StageRenderer.fadeAlpha = 255;
                            }
                            break;

                        case 2:
                            if(frameCounter == 2)
                                Engine.gameState.startShake(-1, 0, -1, 7);
                            else
                            if(frameCounter == 15)
                                Engine.gameState.slotFlags[1] = 2;
                            else
                            if(frameCounter >= frames.length - 1)
                            {
                                Engine.gameState.slotFlags[1] = 0;
                                Engine.gameState.slotFlags[0] = 1;
                                StageRenderer.fadeAlpha = 255;
                            }
                            // From frame 16 on, one effect is spawned per frame at a pair from
                            // effectPoints, offset by the camera. For example, frame 18 uses pair 2,
                            // (67, 314). Since frameCounter % 16 is below 16, only the first 16 of the 23
                            // pairs are ever used.
                            if(frameCounter >= 16)
                                if(frameCounter % 16 < effectPoints.length / 2)
                                    PopupEffect.spawnEffect(effectPoints[frameCounter % 16 << 1] + Engine.gameState.viewX, effectPoints[(frameCounter % 16 << 1) + 1] + Engine.gameState.viewY, 1, 2, 0, 0, 0, 25);
                            applyAttackBox();
                            break;

                        default:
                            break;
                        }
                        break;

                    // State 44 fires the current weapon once, on frame 2 of its animation.
                    case 44:
                    {
                        // The muzzle sits 20 units ahead of posX on the facing side. Weapon 0 is
                        // then raised 33 units, weapon 1 12 units and weapon 2 22 units.
                        int muzzleOffset = facing != 1 ? -20 : 20;
                        // currentWeapon is -1 until a weapon is picked up, so no shot is fired.
                        // weaponCosts is indexed only inside cases 0 to 2.
                        switch(currentWeapon)
                        {
                        case 0:
                            // Weapon 0 throws an arcing shot with an initial vertical value of
                            // -15. Weapons 1 and 2 use spawnStraight.
                            if(frameCounter == 2)
                                Bullet.spawnArcing(0, facingValue(weaponCosts[currentWeapon]), -15, 25 + parts[17].value, posX + muzzleOffset, posY - 33, 1, 8, Engine.gameState.bullets, 2);
                            break;

                        case 1:
                            if(frameCounter == 2)
                                Bullet.spawnStraight(0, facingValue(weaponCosts[currentWeapon]), 9 + parts[17].value, posX + muzzleOffset, posY - 12, 1, 7, Engine.gameState.bullets, 0, facing);
                            break;

                        case 2:
                            if(frameCounter == 2)
                                Bullet.spawnStraight(0, facingValue(weaponCosts[currentWeapon]), 9 + parts[17].value, posX + muzzleOffset, posY - 22, 1, 9, Engine.gameState.bullets, 0, facing);
                            break;

                        default:
                            break;
                        }
                        break;
                    }

                    // State 45 tests the player's hit box against switches on every frame.
                    case 45:
                        Engine.gameState.checkSwitches(getHitBox(true));
                        break;

                    // State 47 hits enemies with the form's attack box but, unlike
                    // applyAttackBox(), does not test switches.
                    case 47:
                    {
                        int box[] = attackBox(form);
                        Engine.gameState.attackEnemy(box);
                        break;
                    }

                    default:
                        break;
                    }
                }
                catch(Exception exception)
                {
                    System.out.println((new StringBuffer()).append("actionUpdate error ").append(exception).append(" actionState = ").append(mode).append(" debug = ").append(actionDebug).append(" actionIndex= ").append(actionIndex).append(" weaponIndex = 0").toString());
                }
            }
            debug = 3;
            int checkDebug = 0;
            try
            {
                nextX = posX + velX;
                // The next position is taken from the current speed before any collision work, and
                // the current position is kept in prevX/prevY. posX/posY only take the settled
                // values further down, and only while currentState is 9. isDone() relies
                // on prevX and nextX bracketing this step.
                nextY = posY + velY;
                checkDebug = 1;
                prevX = posX;
                prevY = posY;
                checkDebug = 2;
                // A result of 0 from findGround() is treated as standing on ground. When it is 0
                // and the player is not rising, states 3, 15 and 4 return to state 0, and in every
                // state except 4 nextY is pulled to groundY. Any other result clears hitStop and
                // the bridge hold.
                if(findGround() == 0)
                {
                    // velY >= 0 leaves a jump that is still rising alone even though ground was
                    // found.
                    if((mode == 3 || mode == 15 || mode == 4) && velY >= 0)
                        setAction((byte)0);
                    if(mode != 4 && velY >= 0)
                        nextY = groundY;
                } else
                {
                    hitStop = -1;
                    blocked = false;
                }
                checkDebug = 3;
                // Contact checks are skipped in the death states 14 and 22 and during the revive
                // countdown, so a dying player collects nothing and takes no further hits.
                if(mode != 14 && mode != 22 && !reviving)
                {
                    if(Engine.gameState.checkItemHits(getHitBox(true)))
                        GameState.isKeyPressed = true;
                    checkDebug = 6;
                    checkNpcContact();
                    // Map items and decorations go through the same pickup path.
                    collectGoods(Engine.gameState.mapItems);
                    collectGoods(Engine.gameState.decorations);
                    checkDebug = 7;
                    checkWaveZone();
                    checkDebug = 9;
                    checkTransports();
                    checkDebug = 10;
                    checkDebug = 101;
                    // A carrier is boarded only when its area overlaps the player's hit box and
                    // the player stands no lower than the carrier's posY. It is left once the
                    // player's non-true hit box no longer overlaps the carrier's rectangle.
                    if(Engine.gameState.movingPlatforms != null)
                        if(!ridesCarrier())
                        {
                            PathSprite carrier;
                            if((carrier = (PathSprite)GameState.findArea(getHitBox(true), Engine.gameState.movingPlatforms)) != null && posY <= carrier.posY)
                            {
                                riddenCarrier = carrier;
                                carrier.setRider(this);
                                // Boarding a carrier ends a fall, jump or drop (states 3, 4, 5 and
                                // 15) by returning to state 0.
                                if(mode == 3 || mode == 15 || mode == 4 || mode == 5)
                                    setAction((byte)0);
                            }
                        } else
                        if(!Engine.rectsOverlap(getHitBox(false), riddenCarrier.getRect()))
                        {
                            riddenCarrier.setRider(null);
                            riddenCarrier = null;
                        }
                    checkDebug = 102;
                    checkInteractions();
                    checkDebug = 11;
                    // Level exits are tested only in scenes 0 and 4.
                    if(Engine.gameState.currentScene == 0 || Engine.gameState.currentScene == 4)
                        Engine.gameState.checkLevelExits(getHitBox(true));
                    checkDebug = 13;
                }
            }
            catch(Exception exception)
            {
                System.out.println((new StringBuffer()).append("checkother erro =  ").append(exception).append(" debug =  ").append(checkDebug).toString());
            }
            // The pan's hold (scene 9) steps the demo script as scene 4 does: its end sets
            // cutsceneDone, which closes the letterbox and resumes play.
            if(Engine.gameState.currentScene == 4 || Engine.gameState.currentScene == 9 || Engine.gameState.currentScene == 16)
            {
                debug = 10;
                updateScriptScene();
                debug = 11;
            }
            debug = 4;
            // Gravity, collision and the position commit happen only while currentState is 9. In
            // any other run state the actor keeps its position.
            if(Engine.gameState.currentState == 9)
            {
                // Gravity differs by state. The falling states add 3 per tick, state 11 adds 2 and
                // state 12 follows its own rule, each capped at 20 by capFallSpeed().
                switch(mode)
                {
                case 3:
                case 14:
                case 15:
                    velY += 3;
                    capFallSpeed();
                    break;

                case 4:
                case 5:
                    velY += 3;
                    capFallSpeed();
                    break;

                // Melee states in the air lose upward speed fast and gain downward speed slowly.
                // For example, velY -10 becomes -2 and then 6, then rises by 1 per tick, with any
                // value above 18 set back to 18. A velY of exactly 0 stays 0.
                case 8:
                case 9:
                case 10:
                case 21:
                case 23:
                    if(velY < 0)
                        velY += 8;
                    else
                    if(velY > 0)
                        velY = velY <= 18 ? velY + 1 : 18;
                    break;

                case 11:
                    velY += 2;
                    capFallSpeed();
                    break;

                case 12:
                    // State 12 rises under getJumpSpeed() but falls by a fixed 6 per tick, capped at
                    // 20.
                    if(velY < 0)
                        velY += getJumpSpeed();
                    else
                        velY += 6;
                    capFallSpeed();
                    break;

                default:
                    break;
                }
                // checkWall() runs here for its side effects, and its result is not used.
                checkWall();
                // The order of the landing check and the horizontal snap depends on the state. A
                // landing first can turn the state to 0 before the snap reads the body size of
                // that state.
                switch(mode)
                {
                case 2:
                case 3:
                case 5:
                case 14:
                case 15:
                case 20:
                    checkJumpLanding();
                    settleVertical();
                    break;

                case 4:
                case 28:
                {
                    // For states 4 and 28, when the tile below is one-way at the current velY,
                    // landing is resolved before the wall snap. Otherwise the wall snap comes
                    // first, the same order as the default branch.
                    int below[] = cellAt(6);
                    if(Sprite.canStandOn(Engine.gameState.tileAt(below[0], below[1]), velY))
                    {
                        checkJumpLanding();
                        settleVertical();
                    } else
                    {
                        settleVertical();
                        checkJumpLanding();
                    }
                    break;
                }

                default:
                    settleVertical();
                    checkJumpLanding();
                    break;
                }
                // The settled positions are committed together, and only inside this currentState
                // 9 branch.
                posX = nextX;
                posY = nextY;
                // While either lock bound is set, posX is kept at least one frame width plus
                // offset inside the locked span. For example, limitLeft 100, limitRight 340 and
                // margin 30 keep posX within 130 to 310.
                if(GameState.limitLeft != -1 || GameState.limitRight != -1)
                {
                    // Body sizes and offsets are indexed at mode << 1, the width entry of the
                    // current state's pair.
                    int margin = ResourceLoader.bodySizes[spriteId][mode << 1];
                    margin += ResourceLoader.bodyOffsets[spriteId][mode << 1];
                    if(posX >= GameState.limitRight - margin)
                        posX = nextX = GameState.limitRight - margin;
                    else
                    if(posX <= GameState.limitLeft + margin)
                        posX = nextX = GameState.limitLeft + margin;
                }
            }
            debug = 5;
            // Once started at 1, the timer counts up and clears on reaching invincibleDuration
            // (30). That gives 29 updates in which checkInteractions() applies no damage.
            if(invincibleTimer != 0)
            {
                invincibleTimer++;
                if(invincibleTimer >= invincibleDuration)
                    invincibleTimer = 0;
            }
            debug = 6;
            int reviveDebug = 0;
            try
            {
                reviveDebug = 1;
                // reviveTicks is post-incremented, so the revive runs on the 12th update after
                // reviving is set. The checks see 0 through 10 and fail, then 11 passes.
                if(reviving && reviveTicks++ > 10)
                {
                    reviveDebug = 2;
                    Engine.gameState.resetScroll();
                    reviveTicks = 0;
                    setAction((byte)0);
                    GameState.limitLeft = -1;
                    GameState.limitRight = -1;
                    reviveDebug = 3;
                    // Revive order: restore the stage, reset to state 0, clear the horizontal
                    // lock, reset the sprite, then settle it at the reset position. After
                    // that the player gets about 29 updates of invincibility and stat 0 is raised
                    // by its maximum.
                    ResourceLoader.loadSavePoint(this);
                    Engine.gameState.setPlayerPosition(posX, posY);
                    reviveDebug = 30;
                    alive = true;
                    globalCounter = 0;
                    blocked = false;
                    reviving = false;
                    invincibleTimer = 1;
                    reviveDebug = 4;
                    addStat(0, parts[0].maxValue);
                    reviveDebug = 5;
                    Engine.gameState.resetInfo();
                }
            }
            catch(Exception exception)
            {
                System.out.println((new StringBuffer()).append("playerReive error ex=  ").append(exception).append(" debug = ").append(reviveDebug).toString());
            }
            debug = 7;
            tickFrame();
            debug = 8;
            // Tiles are 16 units per row here, so the floor of the map is mapRows << 4. Going 48
            // below it, for example posY 368 on a 20-row map, stops the player. If stat 0 is still
            // positive, the full statLimit(0) is subtracted and a life is lost. When stat 0 is
            // already 0 or below, no life is taken here.
            if(posY >= (Engine.gameState.mapRows << 4) + 48)
            {
                velY = 0;
                velX = 0;
                if(statValue(0) > 0)
                {
                    addStat(0, -statLimit(0));
                    loseLife();
                }
            }
            // A non-zero idleCounter is counted down by one and returns early while it stays
            // positive. The line after runs only on the update where it reaches 0 or below, so a
            // negative value is reset to 0.
            if(idleCounter == 0 || --idleCounter > 0)
                return;
            idleCounter = 0;
        }
        catch(Exception exception)
        {
            System.out.println((new StringBuffer()).append("update error ex  ").append(exception).append("debug = ").append(debug).toString());
        }
    }

    /**
     * Runs at most once per life, because it clears active first. If lives (stat 2) fall to 0 or
     * below, screen 2 is set and the revive countdown never starts. Otherwise reviving starts
     * the revive in update().
     */
    private void loseLife()
    {
        if(alive)
        {
            alive = false;
            // Both this actor and Engine.gameState.hero are marked dead, so any code that reads
            // either one sees the death.
            Engine.gameState.hero.alive = false;
            if(addStat(2, -1) <= 0)
            {
                Engine.gameState.setScene((byte)2);
                return;
            }
            reviving = true;
            // With lives left, the event flag and slot flag 3 are raised alongside reviving, and
            // update() then counts reviveTicks toward the revive.
            Engine.gameState.eventPending = true;
            Engine.gameState.slotFlags[3] = 1;
        }
    }

    /**
     * Advances the animation frame once per update. While frameHold is set, frameHoldTimer goes 1
     * to 0 on the first call without advancing. On the second call it goes 0 to -1, which releases
     * the hold, restores frameHoldTimer to 1 and advances one frame.
     */
    public final void tickFrame()
    {
        if(frameHold)
        {
            frameHoldTimer--;
            if(frameHoldTimer >= 0)
                return;
            frameHold = false;
            frameHoldTimer = 1;
        }
        frameCounter++;
    }

    /**
     * Prepares velocities and side effects for the new state, then records actionIndex and hands
     * the form's action table to the inherited setAction(state, table). States 4 and 5 can return
     * early, before the table is applied, and then the state does not change. form and state index
     * ResourceLoader.actionTables directly, so a state outside the form's row throws to the
     * caller, where update()'s catch logs it.
     */
    final void setAction(byte state)
    {
        switch(state)
        {
        // Death knock-back: the player is pushed against the facing unless a wall blocks, rises on
        // a jump arc of height 40 except in form 18, and leaves any transport platform.
        case 14:
            Engine.gameState.resetMeter();
            velX = checkWall() ? 0 : -facingValue(4);
            if(form != 18)
            {
                setJumpSpeed(2);
                velY = jumpArc(getJumpSpeed(), 40);
            } else
            {
                velY = 0;
            }
            if(ridingPlatform != null)
                leavePlatform();
            break;

        case 7:
            velX = facingValue(5);
            velY = 0;
            break;

        // State 3 is the fall.
        case 3:
            // State 3 keeps a horizontal push only if already moving. velY 1 makes the falling
            // checks run on the next tick.
            if(velX != 0)
                velX = facingValue(3);
            else
                velX = 0;
            velY = 1;
            Engine.gameState.resetMeter();
            break;

        case 15:
            velX = facingValue(7);
            velY = 1;
            Engine.gameState.resetMeter();
            break;

        // Hit reaction: the invincibility window starts here at 1, which is what later keeps
        // checkInteractions() from dealing damage again. The player is pushed back 5 against the
        // facing and, except in form 18, rises on a jump arc of height 25.
        case 11:
            invincibleTimer = 1;
            GameState.paletteIndex = 0;
            Engine.gameState.resetMeter();
            velX = -facingValue(5);
            if(form != 18)
            {
                setJumpSpeed(2);
                velY = jumpArc(getJumpSpeed(), 25);
            } else
            {
                velY = 0;
            }
            break;

        case 8:
            velY = 0;
            velX = 0;
            break;

        case 9:
            velY = 0;
            velX = 0;
            break;

        // Rest state. In form 18 outside scene 4 the player keeps drifting at GameState.fallSpeed
        // instead of stopping. The slot flags, jumpCount and chargeTicks are all cleared, so the
        // next jump request starts fresh.
        case 0:
            if(form == 18)
            {
                if(Engine.gameState.currentScene != 4)
                    velX = GameState.fallSpeed;
                else
                    velX = 0;
                velY = 0;
            } else
            {
                velY = 0;
                velX = 0;
            }
            Engine.gameState.slotFlags[1] = 0;
            Engine.gameState.slotFlags[0] = 0;
            jumpCount = 0;
            chargeTicks = 0;
            break;

        case 4:
            // Only the call that raises jumpCount to 1 starts the jump. Later calls, while
            // jumpCount is 2 or more, return before the action table is applied. State 0 and a
            // kind-1 transport landing clear jumpCount again. State 5 below follows the same rule.
            if(++jumpCount > 2)
                return;
            if(jumpCount == 2)
            {
                return;
            }
            else
            {
                if(jumpCount == 1)
                {
                    velX = facingValue(6);
                    setJumpSpeed(4);
                    velY = jumpArc(getJumpSpeed(), 60);
                } else
                {
                    velX = facingValue(6);
                    velY = -12;
                }
                Engine.gameState.jumpReady = false;
                break;
            }

        // Unlike state 4, state 5 also stores mode itself before the action table is applied, and
        // it keeps its horizontal speed.
        case 5:
            if(++jumpCount > 2)
                return;
            if(jumpCount == 2)
                return;
            if(jumpCount == 1)
            {
                setJumpSpeed(4);
                velY = jumpArc(getJumpSpeed(), 60);
            } else
            {
                velY = -8;
            }
            mode = state;
            Engine.gameState.jumpReady = false;
            break;

        case 6:
            velX = facingValue(0);
            velY = 0;
            break;

        // Walking speed is set only outside form 18, where the current velocities are kept.
        case 1:
            if(form != 18)
            {
                velX = facingValue(6);
                velY = 0;
            }
            break;

        // Stat 1 is emptied and slot flag 1 raised. The state-13 frames in update() then set that
        // flag to 2, and the state's end clears it.
        case 13:
            velY = 0;
            velX = 0;
            setStat(1, 0);
            Engine.gameState.slotFlags[1] = 1;
            break;

        case 18:
            if(form == 0)
            {
                velX = facingValue(4);
                velY = 0;
            }
            break;

        case 22:
            velY = 0;
            velX = 0;
            break;

        case 17:
            break;

        case 47:
            velX = facingValue(8);
            velY = 0;
            break;

        case 46:
            velX = facingValue(15);
            velY = 0;
            break;

        case 43:
            velX = facingValue(3);
            velY = 0;
            break;

        // The high launch of state 12, a jump arc of height 120. In scene 4 it also forces velX to
        // 8.
        case 12:
            chargeTicks = 0;
            if(Engine.gameState.currentScene == 4)
                velX = 8;
            setJumpSpeed(2);
            velY = jumpArc(getJumpSpeed(), 120);
            Engine.gameState.jumpReady = false;
            break;

        case 26:
            break;

        // Any state without a case starts from rest.
        default:
            velY = 0;
            velX = 0;
            break;
        }
        // The table is looked up by form first and state second, so a form change takes effect at
        // the next setAction() call.
        actionIndex = ResourceLoader.actionTables[form][state];
        actionCounter = 0;
        setAction(state, ResourceLoader.actionTables[form]);
    }

    /**
     * If the player moves horizontally and isBlocked(0) reports a block, the landing check runs
     * first. The horizontal tile snap always follows.
     */
    private void settleVertical()
    {
        if(velX != 0 && isBlocked(0))
            checkJumpLanding();
        snapToTile(0);
    }

    /**
     * Only vertical motion is checked. While rising, a hit ends the upward push in states 4 and 5.
     * While falling, a hit ends the airborne states. When velY is 0 and form is not 18, mode 1
     * checks whether the ground is still there.
     */
    private void checkJumpLanding()
    {
        if(velY < 0)
        {
            if(isBlocked(1))
            {
                switch(mode)
                {
                case 4:
                case 5:
                    velY = 1;
                    break;

                default:
                    break;
                }
                return;
            }
        } else
        if(velY > 0)
        {
            if(isBlocked(1))
            {
                switch(mode)
                {
                case 3:
                case 4:
                case 5:
                case 11:
                case 12:
                case 15:
                    setAction((byte)0);
                    return;

                // State 7 turns into state 2 on landing, then leaves through the same return as
                // the other states.
                case 7:
                    setAction((byte)2);
                    break;

                case 14:
                    setAction((byte)22);
                    return;

                default:
                    break;
                }
                return;
            }
        } else
        if(form != 18)
            snapToTile(1);
    }

    /**
     * check 0 pushes nextX out of a solid column beside the body. check 1 decides whether a
     * grounded state starts falling. Any other value does nothing.
     */
    private void snapToTile(int check)
    {
        if(check == 0)
        {
            int extent = ResourceLoader.bodySizes[spriteId][mode << 1];
            extent += ResourceLoader.bodyOffsets[spriteId][mode << 1];
            int topRow = cellAt(2)[1];
            int bottomRow = cellAt(3)[1];
            int column = cellAt(2)[0];
            // Facing 1 tests the column of cellAt(2) and places the body's far edge at that
            // column's left edge. For example, column 12 with extent 20 gives nextX 192 - 20 =
            // 172. The other facing uses cellAt(0)'s column and its right edge, so column 5 gives
            // 96 + 20 = 116.
            if(facing == 1)
            {
                // Every row from the top cell to the bottom cell is tested, so a solid tile at any
                // height along that side stops the body.
                for(int row = topRow; row <= bottomRow; row++)
                {
                    if(Sprite.isSolidFor(Engine.gameState.tileAt(column, row), this))
                        nextX = (column << 4) - extent;
                }

            } else
            {
                int leftTop = cellAt(0)[1];
                int leftBottom = cellAt(1)[1];
                int leftColumn = cellAt(0)[0];
                for(int row = leftTop; row <= leftBottom; row++)
                {
                    if(Sprite.isSolidFor(Engine.gameState.tileAt(leftColumn, row), this))
                        nextX = (leftColumn + 1 << 4) + extent;
                }

            }
        } else
        if(check == 1)
        {
            switch(mode)
            {
            case 0:
            case 1:
            case 2:
            case 6:
            case 7:
            case 22:
            case 48:
                int feet[] = cellAt(5);
                // A grounded state starts falling only when nothing holds the player up. That
                // means no ground contact, grabber, platform, bridge hold, linked item or carrier,
                // and no tile 5 or -5 under the feet.
                if(!isBlocked(1) && grabber == null && !isOnPlatform() && !blocked && linkedItem == null && !ridesCarrier() && Engine.gameState.tileAt(feet[0], feet[1]) != 5 && Engine.gameState.tileAt(feet[0], feet[1]) != -5)
                    setAction((byte)3);
                break;
            }
            // A second check on the same tick: in states 0 and 2, standing on a platform above a
            // one-way tile drops the player into state 3.
            switch(mode)
            {
            case 0:
            case 2:
                int below[] = cellAt(6);
                int tile;
                // On a platform, a one-way tile below at the current velY drops the player into
                // state 3. Tiles 5 and -5 are excluded.
                if((tile = Engine.gameState.tileAt(below[0], below[1])) != 5 && tile != -5 && Sprite.canStandOn(tile, velY) && isOnPlatform())
                    setAction((byte)3);
                break;
            }
        }
    }

    /**
     * The tick of the scripted scenes (4 and 16): runs the demo script, and while command 106 has
     * a camera target, moves the camera toward it by the command's steps until isDone() sees it
     * arrive.
     */
    private void updateScriptScene()
    {
        stepScript();
        // Only a positive target moves the camera, so -1 (no target) and 0 both leave it. The
        // step's sign is dropped by Math.abs and the direction comes from comparing target and
        // view. For example, target 400 with viewX 300 and step -8 moves +8.
        if(cameraTargetX > 0)
            Engine.gameState.viewX += cameraTargetX > Engine.gameState.viewX ? Math.abs(cameraStepX) : -Math.abs(cameraStepX);
        if(cameraTargetY > 0)
            Engine.gameState.viewY += cameraTargetY > Engine.gameState.viewY ? Math.abs(cameraStepY) : -Math.abs(cameraStepY);
    }

    /**
     * The state a landing on a transport leaves the player in, by the rule checkJumpLanding()
     * uses for a landing on the ground: the falling and jumping states come to rest in state rest, state 7
     * goes to 2 and state 14 to 22, and any other state goes on.
     */
    private byte restState(byte rest)
    {
        switch(mode)
        {
        case 3:
        case 4:
        case 5:
        case 11:
        case 12:
        case 15:
            return rest;

        case 7:
            return 2;

        case 14:
            return 22;

        default:
            return mode;
        }
    }

    /**
     * Limits downward speed to 20 per tick and leaves upward speed alone.
     */
    private void capFallSpeed()
    {
        if(velY > 20)
            velY = 20;
    }

    /**
     * Moves to the next demo step. At the end of a script the stage and script number decide how
     * the demo ends. Otherwise the command at this step is started, and isDone() later
     * reports when it is done.
     */
    final void runDemoStep()
    {
        int debug = 0;
        try
        {
            scriptIndex++;
            // At the end of a script, GameState.gameMode and scriptId together pick the ending:
            // back to scene 0 or 1 after resetState(), a cutscene end, or activating a map object.
            // Combinations with no case just return.
            if(scriptIndex >= ResourceLoader.actorScripts[scriptId].length)
            {
                switch(GameState.gameMode)
                {
                case 0:
                case 2:
                case 11:
                case 13:
                case 17:
                case 18:
                case 25:
                case 34:
                case 50:
                    switch(scriptId)
                    {
                    case 6:
                        Engine.gameState.resetState();
                        Engine.gameState.setScene((byte)0);
                        // Script 6 also marks itself in StageRenderer.scriptPlayed.
                        StageRenderer.scriptPlayed[scriptId] = 1;
                        return;

                    case 11:
                    case 15:
                    case 16:
                    case 18:
                    case 19:
                    case 22:
                    case 26:
                    case 31:
                        Engine.gameState.resetState();
                        Engine.gameState.setScene((byte)0);
                        return;

                    case 35:
                        Engine.gameState.resetState();
                        Engine.gameState.setScene((byte)1);
                        break;

                    default:
                        break;
                    }
                    return;

                case 3:
                    Engine.gameState.cutsceneDone = true;
                    break;

                case 10:
                    switch(scriptId)
                    {
                    // Script 12 ends the cutscene and also advances actor 0's script by one step.
                    case 12:
                        Engine.gameState.cutsceneDone = true;
                        Engine.gameState.actors[0].runDemoStep();
                        return;

                    case 13:
                        Engine.gameState.resetState();
                        // Script 13 activates map object 1 before returning to scene 0. Scripts
                        // 21, 28, 30 and 33 do the same with object 0, and script 24 with object
                        // 6.
                        Engine.gameState.mapObjects[1].activate(true);
                        Engine.gameState.setScene((byte)0);
                        return;

                    case 36:
                        Engine.gameState.cutsceneDone = true;
                        break;

                    default:
                        break;
                    }
                    return;

                case 24:
                case 33:
                case 41:
                case 49:
                case 59:
                    switch(scriptId)
                    {
                    case 20:
                    case 23:
                    case 27:
                    case 29:
                    case 32:
                        Engine.gameState.cutsceneDone = true;
                        return;

                    case 21:
                    case 28:
                    case 30:
                    case 33:
                        Engine.gameState.resetState();
                        Engine.gameState.mapObjects[0].activate(true);
                        Engine.gameState.setScene((byte)0);
                        return;

                    case 24:
                        Engine.gameState.resetState();
                        Engine.gameState.mapObjects[6].activate(true);
                        Engine.gameState.setScene((byte)0);
                        break;

                    default:
                        break;
                    }
                    return;

                default:
                    break;
                }
                return;
            }
            // Each entry holds the command at index 0 and its operands after it.
            scriptEntry = ResourceLoader.actorScripts[scriptId][scriptIndex];
            switch(scriptEntry[0])
            {
            // Command 4 may carry a duration. When present, the timer limit is set and
            // isDone() ends it after the limit even if state 0 is never reached.
            case 4:
                setAction((byte)scriptEntry[0]);
                if(scriptEntry.length > 1)
                {
                    timer = 1;
                    timeLimit = scriptEntry[1];
                }
                return;

            case 13:
                setAction((byte)scriptEntry[0]);
                return;

            // A plain wait. isDone() ends it once timer exceeds timeLimit, the entry's operand.
            case 100:
                timer = 1;
                timeLimit = scriptEntry[1];
                return;

            // Sets property 0 (the facing, as applyThrow() also uses it) from operand 1, then
            // waits for operand 2.
            case 101:
                setProperty((byte)0, (byte)scriptEntry[1]);
                timer = 1;
                timeLimit = scriptEntry[2];
                return;

            // Clears the fade alpha. Unlike command 100, isDone() ends it when timer reaches the
            // limit, not when it exceeds it.
            case 104:
                StageRenderer.fadeAlpha = 0;
                timer = 1;
                timeLimit = scriptEntry[1];
                return;

            // The timer is set, but isDone() ends this command only when the fade alpha has
            // dropped to 0 or below.
            case 105:
                timer = 1;
                timeLimit = scriptEntry[1];
                return;

            // Operands 1 to 4 are the camera target x, y and the steps per tick.
            // updateScriptScene() then moves the camera and isDone() stops it.
            case 106:
                cameraTargetX = scriptEntry[1];
                cameraTargetY = scriptEntry[2];
                cameraStepX = scriptEntry[3];
                cameraStepY = scriptEntry[4];
                GameState.inTransition = true;
                return;

            case 107:
                timer = 1;
                timeLimit = scriptEntry[1];
                GameState.inTransition = true;
                return;

            // The whole entry is kept, because isDone() reads the awaited key from it later.
            case 108:
                keyPromptEntry = scriptEntry;
                return;

            case 109:
                timer = 1;
                timeLimit = scriptEntry[1];
                Engine.gameState.startShake(-1, 0, -1, 7);
                return;

            // isDone() ends this command once Engine.gameState.updateOtherInfo() returns true, and
            // then sets waitTarget back to -1.
            case 110:
                waitTarget = scriptEntry[1];
                short waitValue = waitTarget;
                return;

            // The operands are stored only here. The first isDone() call applies them and reports
            // completion at once.
            case 111:
                commandType = (byte)scriptEntry[1];
                timeLimit = scriptEntry[2];
                return;

            case 112:
                Engine.gameState.mapObjects[2].setHidden(false);
                Engine.gameState.mapObjects[2].setActive(true);
                Engine.gameState.mapObjects[2].changeState(1);
                return;

            // Only a map object of kind 4 reacts. It gets operand 2 as its count, and sprite 0
            // restarts script operand 2 from its first step, because scriptIndex -1 is incremented
            // to 0 by runDemoStep().
            case 113:
                switch(Engine.gameState.mapObjects[scriptEntry[1]].getKind())
                {
                case 4:
                    Engine.gameState.mapObjects[scriptEntry[1]].setCount(scriptEntry[2]);
                    Engine.gameState.sprites[0].scriptId = (byte)scriptEntry[2];
                    Engine.gameState.sprites[0].scriptIndex = -1;
                    Engine.gameState.sprites[0].runDemoStep();
                    break;

                default:
                    break;
                }
                return;

            // Outside game modes 10 and 13 the command does nothing, and isDone()'s default case
            // treats it as finished only once the current animation reaches its last frame.
            case 114:
                if(GameState.gameMode != 10 && GameState.gameMode != 13)
                    return;
                Engine.gameState.sprites[0].scriptId = (byte)scriptEntry[1];
                Engine.gameState.sprites[0].scriptIndex = -1;
                Engine.gameState.sprites[0].runDemoStep();
                return;

            default:
                // Any other non-negative command is taken as a state number. A negative command
                // loads stage |command| - 1, so -3 loads stage 2, with scriptEntry[1] as the next
                // stage.
                if(scriptEntry[0] >= 0)
                {
                    setAction((byte)scriptEntry[0]);
                    return;
                }
                debug = 1;
                int stage = Math.abs(scriptEntry[0]) - 1;
                debug = 2;
                Engine.gameState.pendingAction = (byte)scriptEntry[1];
                debug = 3;
                // In scene 16 the talk opens in scene 19, and from any other scene in scene 5.
                if(Engine.gameState.currentScene == 16)
                {
                    debug = 4;
                    Engine.gameState.setScene((byte)19);
                } else
                {
                    debug = 5;
                    Engine.gameState.setScene((byte)5);
                }
                debug = 6;
                Engine.gameState.openTalkPage(stage);
                break;
            }
        }
        catch(Exception exception)
        {
            System.out.println((new StringBuffer()).append("nextdemoAction error = ").append(exception).append("  ap  = ").append(scriptIndex).append(" dp = ").append(scriptId).append(",debug ").append(debug).toString());
        }
    }

    /**
     * Starts demo script from its first step; scene 4 (GameState.setScene) runs it.
     */
    final void startDemoScript(byte script)
    {
        scriptId = script;
        // -1 makes the increment at the top of runDemoStep() land on step 0.
        scriptIndex = -1;
        runDemoStep();
    }

    /**
     * A throw by the enemy at x, y that faces dir (Boss actions 20 and 31). The player turns to
     * the thrower and takes state: stages 0 and 1 hold it at the thrower, stage 2 lets go and
     * pushes it away as a hit in state 11 does.
     */
    final void applyThrow(byte state, int stage, int x, int y, byte dir)
    {
        setProperty((byte)0, (byte)(dir == 1 ? 0 : 1));
        setAction(state);
        // Stages 0 and 1 overwrite both the committed and the next position, so physics in the
        // same tick starts from the thrower's point.
        if(stage < 2)
        {
            posX = nextX = x;
            posY = nextY = y;
        } else
        {
            velX = -facingValue(5);
        }
    }

    /**
     * Brings the player back to life at the fixed point (250, 512), facing 1 in form 0, and starts
     * action 6. The position comes from the constants rather than from the parameters.
     */
    public final void resetAt(int x, int y, int width, int height, int type)
    {
        Engine.gameState.player.alive = true;
        Engine.gameState.setPlayerPosition(250, 512);
        facing = 1;
        form = 0;
        startAction(6);
    }

    /**
     * Tests the current form's attack box against enemies and then against switches, using the
     * same box for both.
     */
    private void applyAttackBox()
    {
        int box[] = attackBox(form);
        Engine.gameState.attackEnemy(box);
        Engine.gameState.checkSwitches(box);
    }

    /**
     * Stage 1 skips this. Every talkable NPC in range is highlighted and its kind (action) is
     * stored as autoMode. Every other NPC has its highlight cleared, and continue skips the clear for those
     * in range.
     */
    private void checkNpcContact()
    {
        // NPCs are only examined when the sprite list exists and the game mode is not 1.
        if(Engine.gameState.sprites != null && GameState.gameMode != 1)
        {
            for(int i = 0; i < Engine.gameState.sprites.length; i++)
            {
                if(Engine.gameState.sprites[i].ready)
                {
                    int box[] = getHitBox(true);
                    int npcBox[] = Engine.gameState.sprites[i].getHitBox(false);
                    // The talk area reaches a little beyond the NPC's own box
                    if(Engine.rectsOverlap(box, new int[] {
                        npcBox[0] - 10, npcBox[1], npcBox[2] + 20, npcBox[3] + 10
                    }))
                    {
                        Engine.gameState.autoMode = Engine.gameState.sprites[i].action;
                        Engine.gameState.sprites[i].engaged = true;
                        // Skipping the clear below keeps the highlight on, and autoMode ends up
                        // holding the action of the last talkable NPC in range.
                        continue;
                    }
                }
                Engine.gameState.sprites[i].engaged = false;
            }
        }
    }

    /**
     * Zero damage and game mode 60 are ignored. Otherwise a popup is spawned at the player and the
     * fade is activated. In scene 16 any hit goes straight to the death state 14 without touching
     * stat 0. Elsewhere the player enters the hit state 11, which starts the invincibility window,
     * and then loses the armour-reduced amount.
     */
    final void takeDamage(int damage)
    {
        if(damage != 0 && GameState.gameMode != 60)
        {
            PopupEffect.spawnEffect(Engine.gameState.player.posX, Engine.gameState.player.posY, 1, 15, 7, 0, 0, 27);
            StageRenderer.fadeActive = true;
            int loss;
            // Loss is damage minus parts[4].value, with a floor of 1 when the armour matches or
            // exceeds the damage. For example, 30 against 12 gives 18 and 10 or 12 against 12
            // gives 1.
            if(damage - parts[4].value > 0)
                loss = Math.abs(damage - parts[4].value);
            else
                loss = 1;
            if(Engine.gameState.currentScene == 16)
            {
                setAction((byte)14);
                return;
            }
            setAction((byte)11);
            // When stat 0 drops to 0 or below, a death state follows, and the invincibility that
            // state 11 just started is cancelled.
            if(addStat(0, -loss) <= 0)
            {
                if(mode == 28)
                    setAction((byte)22);
                else
                    setAction((byte)14);
                invincibleTimer = 0;
            }
        }
    }

    /**
     * The box lies along the bottom part of the body for the current state. checkTransports() uses
     * it to find triggers under the feet.
     */
    private int[] footBox(boolean useNext)
    {
        int x = nextX;
        int y = nextY;
        // Facing bit 1 starts the box at the body offset. Otherwise it starts size plus offset
        // behind posX, so the box follows the body on either side.
        int left = (byte)(facing & 1) == 1 ? ResourceLoader.bodyOffsets[spriteId][mode << 1] : -(ResourceLoader.bodySizes[spriteId][mode << 1] + ResourceLoader.bodyOffsets[spriteId][mode << 1]);
        // The foot box is a 14-pixel-high strip as wide as the current frame. Its top is drop
        // pixels below the frame top: 9 in states 2, 7, 40 and 41, 30 in state 3, 40 in state 4,
        // and 25 otherwise. useNext is not read.
        int drop = 25;
        if(mode != 41 && mode != 2 && mode != 7 && mode != 40)
        {
            if(mode == 3)
                drop = 30;
            else
            if(mode == 4)
                drop = 40;
        } else
        {
            drop = 9;
        }
        // The box is [x, y, width, height], and its width is the current state's body width.
        return new int[] {
            x + left, y - ResourceLoader.bodySizes[spriteId][(mode << 1) + 1] + drop, ResourceLoader.bodySizes[spriteId][mode << 1], 14
        };
    }

    /**
     * Checked for the current scriptEntry. It returns true when the command is finished, and some
     * branches act as they check, by snapping the position, changing state or applying command
     * 111. An exception is logged and reported as not finished.
     */
    final boolean isDone()
    {
        int debug = 0;
        try
        {
            debug = 10;
            switch(scriptEntry[0])
            {
            // Negative commands, the stage loads, finish at once. Other state commands finish when
            // the animation has reached its last frame.
            default:
                if(scriptEntry[0] < 0)
                    return true;
                debug = 111;
                if(frameCounter < frames.length - 1)
                    return false;
                break;

            // Walk commands move toward the x target in operand 1. The player turns toward the
            // target, switches from state 0 into walking, and finishes on reaching it exactly or
            // on crossing it. For example, target 300 with prevX 290 and nextX 305 gives 10 × -5 <
            // 0, so posX snaps to 300.
            case 1:
            case 7:
            case 43:
            case 46:
                short target;
                if(posX == (target = scriptEntry[1]))
                {
                    setAction((byte)0);
                    return true;
                }
                if(prevX < target && (byte)(facing & 1) != 1)
                {
                    setProperty((byte)0, (byte)1);
                } else
                if(prevX > target && (byte)(facing & 1) != 0)
                {
                    setProperty((byte)0, (byte)0);
                }
                velX = facingValue(velX);
                if(mode == 0)
                {
                    setAction((byte)1);
                }
                if((nextX - target) * (prevX - target) < 0)
                {
                    posX = scriptEntry[1];
                    setAction((byte)0);
                    return true;
                }
                return false;

            case 100:
            case 101:
            case 107:
            case 109:
                if(timer > timeLimit)
                    return true;
                return false;

            case 104:
                if(timer >= timeLimit)
                    return true;
                return false;

            case 105:
                if(StageRenderer.fadeAlpha <= 0)
                    return true;
                return false;

            // The camera is finished when the view has reached or passed the target, as measured
            // from startCameraX or startCameraY. For example, start 100, target 300 and view 304
            // give -200 × 4 = -800 ≤ 0. Whichever axis finishes first clears both targets.
            case 106:
                if(cameraTargetX > 0 && (Engine.gameState.startCameraX - cameraTargetX) * (Engine.gameState.viewX - cameraTargetX) <= 0)
                {
                    Engine.gameState.viewX = cameraTargetX;
                    cameraTargetX = -1;
                    cameraTargetY = -1;
                    return true;
                }
                if(cameraTargetY > 0 && (Engine.gameState.startCameraY - cameraTargetY) * (Engine.gameState.viewY - cameraTargetY) <= 0)
                {
                    Engine.gameState.viewY = cameraTargetY;
                    cameraTargetX = -1;
                    cameraTargetY = -1;
                    return true;
                }
                return false;

            case 108:
                byte keyCodes[] = {
                    -1, -3, -4, -2
                };
                // Values 50, 52, 54 and 56 select keyCodes 0 to 3 through value % 50 / 2, so 54
                // selects -4. Any exact match with rawKeyCode also finishes the command. Both ways
                // consume the key.
                if((keyPromptEntry[1] == 50 || keyPromptEntry[1] == 52 || keyPromptEntry[1] == 54 || keyPromptEntry[1] == 56) && GameState.rawKeyCode == keyCodes[keyPromptEntry[1] % 50 / 2])
                {
                    GameState.rawKeyCode = 0;
                    keyPromptEntry = null;
                    return true;
                }
                if(keyPromptEntry[1] == GameState.rawKeyCode)
                {
                    GameState.rawKeyCode = 0;
                    keyPromptEntry = null;
                    return true;
                }
                return false;

            // Jumps and falls finish when the player is back in state 0, or, if the entry carried
            // a duration, once timer exceeds it.
            case 4:
            case 5:
            case 15:
            case 3:
                if(mode == 0)
                    return true;
                if(scriptEntry.length > 1 && timer > timeLimit)
                    return true;
                return false;

            case 110:
                if(Engine.gameState.updateOtherInfo())
                {
                    waitTarget = -1;
                    return true;
                }
                return false;

            case 111:
                switch(commandType)
                {
                case 0:
                    GameState.inTransition = timeLimit != 0;
                    break;

                // Switches form to the operand and enters state 49. Outside scene 4, state 49's
                // ending in update() then advances the form one more step.
                case 1:
                    form = (byte)timeLimit;
                    PopupEffect.spawnEffect(facing == 0 ? posX + 26 : posX, posY + 3, 1, 16, 0, 0, 0, 6);
                    setAction((byte)49);
                    break;

                case 2:
                    ((Boss)Engine.gameState.actors[1]).triggered = true;
                    break;
                }
                return true;
            }
            // Any command not handled above, such as 13, 112 and 113, is finished at once.
            return true;
        }
        catch(Exception exception)
        {
            System.out.println((new StringBuffer()).append("demoActionFinish error = ").append(exception).append("debug= ").append(debug).toString());
        }
        return false;
    }

    final void onScriptStep(int stepIndex)
    {
    }

    /**
     * Transport platforms are ignored in states 26, 27 and 28. Off a platform, the first trigger
     * under the foot box is boarded only if the player is not rising, the hit box misses the
     * trigger's rectangle lowered by 5, and posY is at most 5 below its top (for example, top 200
     * allows posY up to 205). On a platform, the player leaves it once the foot box stops
     * overlapping or posY sinks more than 5 below its top. It returns true only for a boarding.
     */
    private boolean checkTransports()
    {
        try
        {
            if(mode == 27 || mode == 26 || mode == 28)
                return false;
            if(Engine.gameState.triggers == null)
                return false;
            if(!isOnPlatform())
            {
                PathSprite transport;
                if((transport = Engine.gameState.findTrigger(footBox(true))) != null)
                {
                    boolean falling = velY >= 0;
                    boolean outside = Engine.intersectsRect(transport.getRect()[0], transport.getRect()[1] + 5, transport.getRect()[2], transport.getRect()[3], getHitBox(false)) ? false : true;
                    boolean above = posY <= transport.getRect()[1] + 5;
                    if(falling && outside && above)
                    {
                        attachPlatform(transport);
                        switch(transport.type)
                        {
                        // Kind 1 launches the player straight into state 12 and clears jumpCount,
                        // so a new jump can start later. It also advances the transport's own
                        // state.
                        case 1:
                            // The player is set one unit below the trigger's top edge, the same
                            // placement the other kinds use.
                            nextY = transport.getRect()[1] + 1;
                            jumpCount = 0;
                            weaponMode = 2;
                            setAction((byte)12);
                            transport.setAction(transport.action + 1);
                            return true;

                        // Kind 11 in action 18 is boarded but changes nothing else. Otherwise a
                        // first landing (phase 1) moves it to phase 2 and advances its action
                        // once, and action 1 shakes the screen.
                        case 11:
                            if(transport.action != 18)
                            {
                                if(transport.phase == 1)
                                {
                                    transport.phase = 2;
                                    if(transport.action != 18)
                                        transport.setAction(transport.action + 1);
                                }
                                if(transport.action == 1)
                                    Engine.gameState.startShake(-1, 4, -1, 11);
                                setAction(restState((byte)0));
                                nextY = transport.getRect()[1] + 1;
                            }
                            return true;
                        }
                        setAction(restState((byte)0));
                        nextY = transport.getRect()[1] + 1;
                        return true;
                    }
                }
                return false;
            }
            // While walking, every trigger the feet overlap is tagged with its slot index, set to
            // phase 2 and attached. For each trigger that is not overlapping, the current platform
            // is checked for leaving.
            if(mode == 1)
            {
                for(int i = 0; i < Engine.gameState.triggers.length; i++)
                    if(Engine.rectsOverlap(Engine.gameState.triggers[i].getRect(), footBox(true)))
                    {
                        Engine.gameState.triggers[i].slot = (byte)i;
                        Engine.gameState.triggers[i].phase = 2;
                        attachPlatform(Engine.gameState.triggers[i]);
                    } else
                    if(ridingPlatform != null && (!Engine.rectsOverlap(footBox(true), ridingPlatform.getRect()) || posY > ridingPlatform.getRect()[1] + 5))
                        leavePlatform();

                return false;
            }
            if(ridingPlatform == null)
                return false;
            if(!Engine.rectsOverlap(footBox(true), ridingPlatform.getRect()) || posY > ridingPlatform.getRect()[1] + 5)
                leavePlatform();
        }
        catch(Exception exception)
        {
            System.out.println((new StringBuffer()).append("get trans =  ").append(exception).toString());
        }
        return false;
    }

    /**
     * Does nothing in states 13, 14 and 22. Damage from bullets, hazards and hurting effects is
     * applied only while invincibleTimer is 0, but object contacts are checked either way. A
     * bullet hit puts the player into state 11 through takeDamage(), so the hazard test in the
     * same call is then skipped, though an effect can still hit.
     */
    private void checkInteractions()
    {
        if(mode == 14 || mode == 22 || mode == 13)
            return;
        int debug = 0;
        try
        {
            debug = 1;
            int box[] = getHitBox(true);
            if(invincibleTimer == 0)
            {
                debug = 2;
                Bullet bullet;
                if((bullet = (Bullet)GameState.findArea(box, Engine.gameState.balls)) != null)
                {
                    debug = 3;
                    takeDamage(bullet.damage);
                }
                debug = 4;
                if(Engine.gameState.hazards != null)
                {
                    debug = 5;
                    Monster monster;
                    if((monster = (Monster)GameState.findArea(box, Engine.gameState.hazards)) != null && mode != 11)
                    {
                        debug = 7;
                        takeDamage(monster.damage);
                    }
                }
                debug = 8;
                checkEffectHurt(box);
            }
            debug = 9;
            Engine.gameState.checkObjectContacts(box);
        }
        catch(Exception exception)
        {
            System.out.println((new StringBuffer()).append(" actor checkOther = ").append(exception).append("  bug = ").append(debug).toString());
        }
    }

    /**
     * Effect type 24 deals 30 and type 26 deals 45, both passed through takeDamage()'s armour
     * rule. With armour 12, that is 18 and 33. Both can land in one call.
     */
    private void checkEffectHurt(int box[])
    {
        int debug = 0;
        try
        {
            debug = 1;
            PopupEffect smallHit = Engine.gameState.findEffect(box, 24);
            PopupEffect bigHit = Engine.gameState.findEffect(box, 26);
            debug = 2;
            if(smallHit != null)
            {
                debug = 3;
                takeDamage(30);
            }
            if(bigHit != null)
                takeDamage(45);
        }
        catch(Exception exception)
        {
            System.out.println((new StringBuffer()).append(" checkEffectHurt ex = ").append(exception).append(" bug = ").append(debug).toString());
        }
    }

    final void noteState()
    {
        short current = mode;
    }

    static
    {
        frameCodes = (new byte[] {
            1, 1, 1, 3
        });
        (new byte[10])[2] = -30;
        actionCounter = 0;
        // Frame and offset tables that are built here but not kept
        short animFrames[][] = {
            { 0, 0, 0, 1, 1, 1 },
            { 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10 },
            { 30, 30, 30, 30, 30 },
            { -1 },
            { -1 },
            { -1 },
            { 23, 24, 25, 25 },
            { 31, 32, 32, 30, 30 },
            { 23, 23, 38, 38 },
            { -1, -1, 39, -1, -1, 39, -1, -1, 39 },
            { -1 },
            { -1 },
            { 2, 2, 2, 2, 2, 2 },
            { 11, 11, 12, 12, 13, 13, 14, 14, 15, 15, 16, 16 },
            { 33, 33, 33, 33, 33 },
            { 26, 26, 26, -1, -1, -1, -1, 27, 27, 27, 27, 27, 27, 27 },
            { 33, 33, -1, -1, -1, -1, 34, 34, 33, 33 },
            { 40, 40, 41, 41 },
            { -1, -1, -1, 42, 27, 27, 27, 27, 27, 27 },
            { 3, 3, 3, 4, 4, 4 },
            { 22, 22, 18, 18, 17, 17, 19, 19, 20, 20, 21, 21 },
            { 35, 35, 35, 35, 35 },
            { 28, 28, 28, 29, 29, 29, 29, 29, 29, 29, 28 },
            { 35, 35, 36, 36, -1, -1, 35, 35 },
            { 28, 28, 28, 43, 43, 43 },
            { 44, 45, 46, 47, 47, 47, 47, 47, 47, 47, 47, 47, 47 },
            { -1 },
            { -1 },
            { -1 },
            { -1 },
            { -1 },
            { 24 },
            { -1 }
        };
        int hitFrames[][] = {
            { -1 },
            { -1 },
            { -1 },
            { -1 },
            { -1 },
            { -1 },
            { -1, 3, 4 },
            { -1 },
            { -1 },
            { -1, 0, 1, 2, -1, -1, 0, 1, 2, -1, -1, 0, 1, 2, -1 },
            { -1 },
            { -1 },
            { -1 },
            { 5, 6, 7, 8, 9, 10 },
            { -1 },
            { -1, -1, -1, 11, 12, 13, 14, -1, -1, -1, -1, -1, -1 },
            { -1, -1, 15, 16, 17, 18, -1, -1, -1, -1 },
            { -1 },
            { 19, 20, 21, 22, 23, 24, 25, 26, 26, 26, 26 },
            { -1 },
            { -1 },
            { -1 },
            { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 },
            { -1, -1, 28, 28, 28 },
            { -1 },
            { -1, -1, -1, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38 },
            { -1 },
            { -1 },
            { -1 },
            { -1 },
            { -1 },
            { -1 },
            { -1 },
            { -1 }
        };
        short attachOffsets[][][] = {{{1, 11, 7, -39}, {1, 11, 7, -40}, {1, 15, -29, -19}, {1, 39, 20, -14}, {1, 39, 20, -15},
                {1, 58, 13, -60}, {1, 58, 14, -62}, {1, 58, 13, -62}, {1, 58, 15, -60}, {1, 58, 14, -62},
                {1, 58, 15, -62}, {1, 42, -42, -18}, {1, 42, -42, -20}, {1, 42, -43, -18}, {1, 42, -41, -18},
                {1, 42, -42, -18}, {1, 42, -42, -19}, {1, -39, -70, -27}, {1, -39, -71, -25}, {1, -39, -71, -26},
                {1, -39, -71, -25}, {1, -39, -69, -27}, {1, -39, -70, -26}, {1, 88, -7, -22}, {1, 88, 27, -29},
                {1, 88, 26, -28}, {1, -45, -42, -27}, {1, 45, 48, -17}, {1, 53, 22, -10}, {1, 84, 52, -26},
                {1, 58, 8, -61}, {1, 88, -7, -21}, {1, 88, 16, -31}, {1, 54, -33, -16}, {1, 45, 36, -21},
                {1, -61, -44, -16}, {1, 53, 21, -17}, {1, 84, 45, -34}, {1, 88, -6, -22}, {1, 88, 26, -28},
                {1, -45, -42, -27}, {1, -45, -41, -27}, {1, 45, 49, -16}, {1, 53, 20, -10}, {1, 53, 23, -10},
                {1, 61, -8, -12}, {1, 53, 21, -10}, {1, 50, 35, -73}},
                {{3, 278, 11, -39, 3, 265, 8, -23}, {3, 278, 11, -40, 3, 265, 8, -24}, {3, 284, -29, -19},
                {3, 274, 20, -14}, {3, 274, 20, -15}, {3, 266, 12, -61}, {3, 266, 13, -63}, {3, 266, 13, -63},
                {3, 266, 15, -61}, {3, 266, 13, -63}, {3, 266, 14, -63}, {3, -257, -42, -18}, {3, -257, -42, -20},
                {3, -257, -43, -18}, {3, -257, -41, -18}, {3, -257, -42, -18}, {3, -257, -42, -20}, {3, -274, -78, -27},
                {3, -274, -79, -25}, {3, -274, -79, -26}, {3, -274, -79, -25}, {3, -274, -77, -27}, {3, -274, -78, -26},
                {3, 275, -8, -23}, {3, 275, 24, -30}, {3, 275, 24, -29}, {3, -257, -42, -26}, {3, 257, 49, -16},
                {3, 274, 19, -10}, {3, 264, 49, -27}, {3, 266, 8, -61}, {3, 275, -8, -21}, {3, 275, 13, -32},
                {3, 285, -33, -15}, {3, 257, 36, -20}, {3, -254, -51, -16}, {3, 274, 21, -17}, {3, 264, 45, -35},
                {3, 275, -7, -23}, {3, 275, 24, -29}, {3, -257, -42, -26}, {3, -257, -40, -26}, {3, 257, 48, -14},
                {3, 274, 18, -10}, {3, 274, 23, -10}, {3, 254, -8, -12}, {3, 274, 21, -11}, {-3, 254, 34, -77}},
                {{3, 259, 11, -39, 3, 260, 8, -23}, {3, 259, 11, -40, 3, 260, 8, -24}, {-3, 282, -29, -19},
                {3, 251, 20, -16}, {3, 251, 20, -17}, {3, 267, 12, -61}, {3, 267, 13, -63}, {3, 267, 13, -63},
                {3, 267, 15, -61}, {3, 267, 13, -63}, {3, 267, 14, -63}, {3, 249, -46, -25}, {3, 249, -46, -26},
                {3, 249, -47, -24}, {3, 249, -45, -24}, {3, 249, -46, -25}, {3, 249, -46, -26}, {3, -251, -86, -29},
                {3, -251, -88, -27}, {3, -251, -87, -28}, {3, -251, -87, -27}, {3, -251, -85, -29}, {3, -251, -86, -28},
                {3, 276, -9, -25}, {3, 276, 24, -32}, {3, 276, 24, -31}, {3, 249, -45, -33}, {3, -249, 47, -22},
                {3, 251, 18, -12}, {-3, 246, 52, -30}, {3, 267, 8, -61}, {3, 276, -8, -21}, {3, 276, 13, -32},
                {-3, 281, -39, -21}, {3, -249, 36, -26}, {-3, -256, -58, -17}, {3, 251, 20, -19}, {-3, 246, 45, -38},
                {3, 276, -8, -25}, {3, 276, 24, -31}, {3, 249, -45, -33}, {3, 249, -44, -33}, {3, -249, 49, -20},
                {3, 251, 17, -12}, {3, 251, 22, -13}, {-3, 256, -8, -12}, {3, 251, 21, -14}, {3, 256, 35, -84}},
                {{3, 272, 12, -39, 3, 273, 8, -25}, {3, 259, 10, -42, 3, 260, 8, -25, 3, 272, 12, -42, 3, 273, 8, -27},
                {3, 283, -29, -19}, {3, 255, 15, -16}, {3, 255, 15, -17}, {3, 268, 10, -61}, {3, 268, 12, -63},
                {3, 268, 11, -63}, {3, 268, 13, -61}, {3, 268, 11, -63}, {3, 268, 12, -63}, {3, 252, -46, -25},
                {3, 252, -46, -26}, {3, 252, -47, -23}, {3, 252, -45, -24}, {3, 252, -46, -25}, {3, 252, -45, -25},
                {3, -255, -83, -30}, {3, -255, -84, -28}, {3, -255, -84, -29}, {3, -255, -84, -28}, {3, -255, -82, -30},
                {3, -255, -83, -29}, {3, 279, -8, -23}, {3, 279, 24, -30}, {3, 279, 24, -29}, {3, 252, -45, -33},
                {3, -252, 48, -22}, {3, 255, 16, -13}, {-3, 270, 46, -29}, {3, 268, 6, -61}, {3, 279, -8, -23},
                {3, 279, 13, -34}, {3, 250, -39, -21}, {3, -252, 37, -26}, {-3, -248, -56, -22}, {3, 255, 15, -21},
                {-3, 270, 39, -37}, {3, 279, -7, -23}, {3, 279, 24, -29}, {3, 252, -45, -33}, {3, 252, -44, -33},
                {3, -252, 49, -21}, {3, 255, 15, -13}, {3, 255, 17, -13}, {-3, 248, -14, -18}, {3, 255, 16, -15},
                {3, 248, 28, -81}},
                {{3, 263, 6, -24, 3, 271, 11, -38}, {3, 263, 6, -25, 3, 271, 11, -39}, {3, 262, -30, -20},
                {3, 258, 20, -18}, {3, 258, 20, -19}, {3, 269, 10, -63}, {3, 269, 12, -64}, {3, 269, 11, -64},
                {3, 269, 11, -64}, {3, 269, 11, -64}, {3, 269, 17, -64}, {3, -253, -48, -25}, {3, -253, -47, -26},
                {3, -253, -48, -23}, {3, -253, -47, -23}, {3, -253, -48, -25}, {3, -253, -47, -25}, {3, -258, -80, -32},
                {3, -258, -80, -29}, {3, -258, -81, -30}, {3, -258, -80, -29}, {3, -258, -78, -31}, {3, -258, -79, -30},
                {3, 280, -9, -25}, {3, 280, 24, -32}, {3, 280, 24, -31}, {3, -253, -47, -32}, {3, 253, 47, -22},
                {3, 258, 24, -15}, {-3, 261, 52, -34}, {3, 269, 6, -62}, {3, 280, -8, -23}, {3, 280, 13, -34},
                {3, 277, -41, -21}, {3, 253, 36, -26}, {-3, -247, -51, -18}, {3, 258, 20, -21}, {-3, 261, 45, -42},
                {3, 280, -8, -25}, {3, 280, 24, -31}, {3, -253, -47, -32}, {3, -253, -46, -32}, {3, 253, 48, -22},
                {3, 258, 23, -15}, {3, 258, 22, -14}, {-3, 247, -9, -13}, {3, 258, 21, -15}, {3, 247, 34, -78}}};
        short effectOffsets[][] = {
            { 0, 121, 14, -33, 0, 122, 18, -27 },
            { 0, 121, 13, -19, 0, 124, 9, -26, 0, 113, 15, -37 },
            { 0, 122, 23, -38, 0, 113, 18, -25 },
            { 0, 125, 22, -28 },
            { 0, 125, 11, -30 },
            { 0, 99, -57, -9 },
            { 0, 107, -54, -6 },
            { 0, 119, -51, -6 },
            { 0, 99, -56, -9 },
            { 0, 119, -51, -4 },
            { 0, 119, -49, -6 },
            { 0, 104, -53, -44 },
            { 0, 105, -37, -64 },
            { 0, 116, 2, -65 },
            { 0, 118, 44, -46 },
            { 0, 104, -64, -48 },
            { 0, 105, -47, -68 },
            { 0, 116, -10, -69 },
            { 0, 118, 33, -51 },
            { 0, 104, -51, -43 },
            { 0, 105, -35, -63 },
            { 0, 116, 3, -64, 0, 108, 6, -66, 0, 110, 55, -48 },
            { 0, 96, 2, -73, 0, 94, 53, -54 },
            { 0, 115, -5, -79, 0, 91, 55, -62 },
            { 0, 100, -15, -87, 0, 117, 48, -20, 0, 92, 66, -71 },
            { 0, 106, 53, -11, 0, 98, -17, -93, 0, 93, 69, -73 },
            { 0, 102, -17, -96, 0, 111, 83, -77, 0, 109, 56, -33 },
            { 0, 120, 42, -24, 0, 114, 65, -28 },
            { 0, 120, 35, -32, 0, 114, 58, -36 },
            { 0, 97, 34, -34 },
            { 0, 101, 33, -73 },
            { 0, 112, 33, -79 },
            { 0, 90, 34, -92, 0, 97, 68, -34 },
            { 0, 101, 66, -73 },
            { 0, 112, 65, -79 },
            { 0, 90, 66, -92, 0, 97, 102, -34 },
            { 0, 101, 99, -73 },
            { 0, 90, 99, -92 },
            { 0, 112, 97, -76 }
        };
    }

    public final void paint(Graphics graphics)
    {
        super.paint(graphics);
    }

    /**
     * For each visible item whose rectangle overlaps the player and whose status is not 3, the
     * item's effect row from Config.itemEffects is applied, a popup is shown and the item is
     * removed. Removal is what keeps the same item from being collected again on the next tick.
     */
    private void collectGoods(Config items[])
    {
        int debug = 0;
        try
        {
            debug = 1;
            if(items != null)
            {
                for(int i = 0; i < items.length; i++)
                {
                    if(items[i].visible && Engine.rectsOverlap(getHitBox(false), items[i].getRect()) && items != null && items[i].status != 3)
                    {
                        debug = 2;
                        short effects[] = Config.itemEffects[items[i].itemType];
                        debug = 3;
                        // The last three entries describe the pickup popup; the rest are kind/value pairs
                        int endIndex = effects.length - 3;
                        debug = 4;
                        short popupType = effects[endIndex];
                        debug = 5;
                        short popupStyle = effects[endIndex + 1];
                        debug = 6;
                        short popupTime = effects[endIndex + 2];
                        debug = 7;
                        // endIndex >> 1 pairs are read. For example, a row of length 7 has
                        // endIndex 4 and so 2 kind/value pairs, at indices 0-1 and 2-3.
                        for(int j = 0; j < endIndex >> 1; j++)
                        {
                            debug = 7;
                            switch(effects[j << 1])
                            {
                            // Kind 0 does not add to the stat directly. It records the current
                            // stat 0 as healBase and the value as fillTarget, with fillRemaining
                            // at 0.
                            case 0:
                                GameState.healBase = parts[0].value;
                                GameState.fillTarget = effects[(j << 1) + 1];
                                GameState.fillRemaining = 0;
                                break;

                            case 6:
                                debug = 8;
                                addStat(effects[j << 1], effects[(j << 1) + 1]);
                                debug = 100;
                                break;

                            case 8:
                                break;

                            // Kinds 9, 10 and 11 select weapon 0, 1 and 2. currentWeapon then
                            // indexes ammoCounts, ammoRefill and weaponCosts.
                            case 9:
                            case 10:
                            case 11:
                                debug = 9;
                                // Picking up a different weapon than last time drops the old count
                                // before the refill is added. Picking up the same weapon again
                                // adds to the existing count, which a byte holds up to 127.
                                if((currentWeapon = (byte)(effects[j << 1] - 9)) != lastWeapon)
                                    ammoCounts[currentWeapon] = 0;
                                ammoCounts[currentWeapon] = (byte)Math.min(ammoCounts[currentWeapon] + ammoRefill[currentWeapon], 127);
                                lastWeapon = currentWeapon;
                                // A pickup also restarts the weapon announcement, with its timer
                                // and blink cleared.
                                idleCounter = 0;
                                GameState.announceTimer = 0;
                                GameState.announceBlink = 0;
                                GameState.announceActive = true;
                                break;

                            // Kinds 12, 13 and 14 each count one collected item in the matching
                            // slot of Config.collected.
                            case 12:
                                Config.collected[0]++;
                                break;

                            case 13:
                                Config.collected[1]++;
                                break;

                            case 14:
                                Config.collected[2]++;
                                break;

                            // Kind 15 reports event 1 to the stage along with the item's type.
                            case 15:
                                GameState.bonusShown = true;
                                Engine.gameState.stage.onEvent(1, items[i].itemType);
                                break;

                            case 16:
                                GameState.dialogOpen = true;
                                GameState.dialogDelay = 0;
                                addStat(effects[j << 1], effects[(j << 1) + 1]);
                                break;

                            default:
                                addStat(effects[j << 1], effects[(j << 1) + 1]);
                                break;
                            }
                        }

                        // Item types 7, 8 and 9 show a text popup of 30 instead of the popup
                        // described by the row's last three entries. Both kinds of popup sit 10
                        // below the item, centred on it.
                        if(items[i].itemType != 7 && items[i].itemType != 8 && items[i].itemType != 9)
                            PopupEffect.spawnEffect(items[i].posX + items[i].width / 2, items[i].posY + items[i].height + 10, 1, popupType, popupStyle, 0, 0, popupTime);
                        else
                            PopupEffect.spawnText(items[i].posX + items[i].width / 2, items[i].posY + items[i].height + 10, 30, true);
                        items[i].remove();
                    }
                }

            }
        }
        catch(Exception exception)
        {
            System.out.println((new StringBuffer()).append("check goods ex= ").append(exception).append(debug).toString());
        }
    }

    /**
     * Mode 0 only. The gene-zone rows of lockZones hold the stage id at [0], the x, y, width and
     * height test box at [1..4], the type at [6] and the value at [9].
     */
    private void checkWaveZone()
    {
        if(Engine.gameState.currentScene != 0)
            return;
        try
        {
            int box[] = getHitBox(true);
            int i;
            // Zones are searched in order and the first match for the current game mode wins, so
            // overlapping zones behind it are not considered this tick.
            for(i = 0; i < ResourceLoader.lockZones.length; i++)
                if(ResourceLoader.lockZones[i][0] == GameState.gameMode && Engine.rectsOverlap(box, new int[] {
                    ResourceLoader.lockZones[i][1], ResourceLoader.lockZones[i][2], ResourceLoader.lockZones[i][3], ResourceLoader.lockZones[i][4]
                }))
                    break;

            byte zone = i >= ResourceLoader.lockZones.length ? -1 : (byte)i;
            // A zoneStates entry of -1 means the zone has not fired yet. Setting it to 0 makes
            // each zone fire only once.
            if(zone != -1 && StageRenderer.zoneStates[zone] == -1)
            {
                GameState.waveSet = (byte)ResourceLoader.lockZones[zone][6];
                GameState.zoneItem = (byte)ResourceLoader.lockZones[zone][9];
                GameState.activeSlot = zone;
                StageRenderer.zoneStates[zone] = 0;
                // The horizontal lock spans the current view, 240 wide, so viewX 480 gives 480 to
                // 720. The clamp in update() keeps the player inside this span until a revive
                // clears it.
                GameState.limitLeft = (short)Engine.gameState.viewX;
                GameState.limitRight = (short)(Engine.gameState.viewX + 240);
                Engine.gameState.waveSpawnPending = true;
            }
        }
        catch(Exception exception)
        {
            System.out.println((new StringBuffer()).append("checkGene error =  ").append(exception).append(" debug = ").append(0).toString());
        }
    }

    private boolean ridesCarrier()
    {
        if(riddenCarrier != null)
            return true;
        return false;
    }

    /**
     * The attack is parts[3].value plus the weapon's bonus. For example, 12 + 10 gives 22 for
     * weapon 0. In state 13, weapon 0 also adds 15 and parts[18].value, so with parts[18] at 5 it
     * gives 42. weaponBonus has three entries, so an index outside 0 to 2 throws.
     */
    final int attackPower(int index)
    {
        switch(index)
        {
        case 0:
            if(mode == 13)
                return parts[3].value + weaponBonus[index] + 15 + parts[18].value;
            return parts[3].value + weaponBonus[index];

        case 1:
        case 2:
            return parts[3].value + weaponBonus[index];
        }
        return parts[3].value + weaponBonus[index];
    }

}
