/*
 * Runs pooled projectiles. A spawn method takes an idle Bullet from a caller's pool through
 * GameState.findIdleUnit, resets its fields and picks a movement mode. update then moves it each
 * frame by that mode, settles it against the ground and, for some group 1 actions, ceiling tiles,
 * and kills it once it leaves the viewport or clip area. draw renders each part of the current
 * frame from ResourceLoader.effectFrames and effectClips, mirrored when moving left. moveCounter,
 * timeLimit, bounceCount and bounceSpeed are static, so all bullets share them, and each spawn
 * call resets some of them for bullets already in flight.
 */
package act_02;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bullet extends Engine
{

    /**
     * Distance from spawnX at which a mode 4 shot stops or turns back; the constructor sets 50.
     */
    private int threshold;
    private int delay;
    /**
     * X at spawn time; modes 4 and 5 measure travel as the distance of posX from it.
     */
    private int spawnX;
    /**
     * Distance from baseX/baseY in the radial modes (1, 3 and any mode without its own case);
     * spawnStraight and spawnAngled start it at 5.
     */
    private short radius;
    private short baseX;
    private short baseY;
    /**
     * Added to radius each frame in the radial modes; also the starting velX and the shared
     * bounceSpeed for straight and angled shots.
     */
    private byte moveStep;
    /**
     * Index into ResourceLoader.cosTable; update wraps the second lookup at 40.
     */
    private byte angleIndex;
    /**
     * Phase of a mode 4 shot: 1 outbound, 2 braking, 3 moving back and speeding up, 4 stopped at
     * the limit.
     */
    byte state;

    /**
     * In mode 6, kind 1 makes velX grow by 1 per frame and any other value makes it shrink by 1.
     */
    int kind;

    /**
     * Counts down by one each update and then holds at 0; it starts at 4 from the constructor and
     * at 0 from each spawn.
     */
    int cooldown;

    /**
     * Selects the movement in update: 0 straight, 2 with gravity, 4 out and back, 5 boomerang, 6
     * speeding up after a delay, anything else radial.
     */
    byte mode;

    /**
     * Set when the player's attack turns an enemy shot back (GameState.attackEnemy); such a shot
     * then hurts the enemies it meets (Boss).
     */
    boolean turnedBack;

    /**
     * Shared pause counter for mode 5 turnarounds; while it is above 0, no mode 5 bullet moves.
     */
    private static int moveCounter = 0;

    /**
     * Updates spent in mode 6, compared against timeLimit.
     */
    private int timer;

    /**
     * Updates before a mode 6 shot starts changing speed; spawnArcing sets 5 and spawnStraight
     * sets 20, for all bullets at once.
     */
    private static byte timeLimit;

    private boolean initialized;
    /**
     * How many times mode 4 shots have reached threshold since the last spawnStraight or
     * spawnAngled.
     */
    private static int bounceCount;
    /**
     * Speed a mode 4 shot turns back with: the moveStep of the last straight or angled spawn.
     */
    private static int bounceSpeed;
    /**
     * Written in draw so the draw error message can report it.
     */
    private int imageIndex;

    /**
     * Builds a dead bullet for a pool; it stays dead until a spawn method claims it.
     */
    Bullet()
    {
        threshold = 50;
        cooldown = 4;
        alive = false;
    }

    public final void update()
    {

        // Clamped so that a negative cooldown reads back as 0.
        if(cooldown <= 0)
        {
            cooldown = 0;
        } else
        {
            cooldown--;
        }

        advanceFrame();

        switch(mode)
        {
        case 1:
        case 3:
        default:
        {
            // The radius grows by moveStep each frame. velX and velY here are offsets from
            // baseX/baseY, not per-frame steps.
            radius += moveStep;

            // X reads cosTable at angleIndex and Y reads it 10 entries later, wrapping at 40. >>6
            // divides by 64: a scale of 5 with an entry of 64 gives (5*64)>>6 = 5.
            velX = (radius * ResourceLoader.cosTable[angleIndex]) >> 6;

            velY = (radius * ResourceLoader.cosTable[(angleIndex + 10) % 40]) >> 6;

            posX = baseX + velX;

            posY = baseY + velY;

            break;
        }
        case 2:
        {
            posX += velX;

            posY += velY;

            if(mode == 2)
            {
                velY += 2;
            }
            // Group 1 shots and action 6 keep their action; others pick an animation from the new
            // velY. With velY starting at -6, the next frame gives -4 and action 2, then -2 gives
            // 3, 0 and 2 give 4, and 4 upward gives 5; an odd velY never matches and keeps the old
            // action.
            if(group == 1 || action == 6)
            {
                break;
            }
            if(velY == -4)
            {
                action = 2;
            } else
            if(velY == -2)
            {
                action = 3;
            } else
            if(velY == 0 || velY == 2)
            {
                action = 4;
            } else

            if(velY >= 4)
            {
                action = 5;
            }
            break;
        }
        case 4:
        {
            posX += velX;

            posY += velY;

            // bounceCount++ compares the old value, so the first two arrivals at threshold stop
            // the shot (state 4) and the third and later send it back at bounceSpeed (state 3).
            // The count is shared, so arrivals of other mode 4 shots count too.
            if(Math.abs(posX - spawnX) >= threshold)
            {
                if(bounceCount++ >= 2)
                {

                    velX = -bounceSpeed;
                    state = 3;
                } else
                {

                    velX = 0;
                    state = 4;
                }
            }

            // Example: with moveStep 8 the shot reaches 32 after four frames, enters state 2 and
            // slows to 6 that frame, then to 4, 2 and 0 on the following frames.
            if(state == 1 && Math.abs(posX - spawnX) >= 30)
            {
                state = 2;
            }

            // Braking subtracts 2 from a positive velX and adds 2 otherwise, including when velX
            // is 0.
            if(state == 2)
            {
                if(velX > 0)
                {
                    velX -= 2;
                } else
                {
                    velX += 2;
                }
            }

            // Moving back, the shot speeds up by 1 per frame in its current direction; a velX of 0
            // counts as moving left.
            if(state == 3)
            {
                if(velX <= 0)
                {
                    velX--;
                } else
                {
                    velX++;
                }
            }

            break;
        }
        case 5:
        {
            // Looks for the boss whose getEnemyType is 21. If that boss is dead, the bullet lives
            // until it leaves the viewport; if it is alive and the bullet touches its hit box, the
            // bullet is caught, Boss.boomerangOut is cleared and the bullet dies.
            for(int i = 0; i < Engine.gameState.actors.length; i++)
            {
                if(!(Engine.gameState.actors[i] instanceof Boss) ||
                   ((Boss)Engine.gameState.actors[i]).getEnemyType() != 21)
                {
                    continue;
                }

                if(!Engine.gameState.actors[i].alive)
                {
                    if(!GameState.rectsOverlap(getRect(), Engine.gameState.getViewport()))
                    {
                        alive = false;
                    }
                    break;
                }
                if(Engine.rectsOverlap(getRect(), Engine.gameState.actors[i].getHitBox(true)))
                {
                    Boss.boomerangOut = false;

                    alive = false;
                    break;
                }
            }

            // Past 100 px and still heading outward, moveCounter rises once per frame while
            // movement is held. On reaching 5 the bullet reverses and moves again, so it pauses 4
            // frames at the far end.
            if(Math.abs(posX - spawnX) >= 100 && (posX > spawnX) == (velX > 0) && ++moveCounter >= 5)
            {
                velX = -velX;
                moveCounter = 0;
            }
            // Each moving frame also adds 2 to velX, whatever its direction.
            if(moveCounter <= 0)
            {
                posX += velX;

                velX += 2;
            }
            break;
        }
        case 6:
        {
            posX += velX;

            // timer is compared before it increments, so with timeLimit 20 the speed first changes
            // on the 21st update.
            if(timer++ >= timeLimit)
            {
                velX += kind != 1 ? -1 : 1;
            }
            break;
        }
        case 0:
        {
            posX += velX;

            break;
        }
        }

        // The draw position copies the new position first; a landing then moves drawY to groundY.
        drawX = posX;

        drawY = posY;

        // A return of 0 from findGround counts as touching ground, and the bullet stops there and
        // dies. Otherwise it is marked airborne with no platform.
        if(findGround() == 0)
        {
            drawY = groundY;

            velY = 0;
            alive = false;


        } else
        {

            platform = -1;
            onGround = false;
        }
        // Airborne group 1 bullets with action 14 or 5 die on hitting a ceiling. firstCol and lastCol
        // are the same column, so one tile is checked.
        if(!onGround && group == 1 && (action == 14 || action == 5))
        {

            boolean hitCeiling;

            int firstCol;

            firstCol = GameState.tileToCell(posX);

            int lastCol;
            int row;
            int lastStep;

            lastCol = GameState.tileToCell(posX);
            row = GameState.tileToCell(posY);
            hitCeiling = false;
            for(int col = firstCol; col <= lastCol; col++)
            {
                int tile;

                tile = Engine.gameState.tileAt(col, row);
                // canStandOn gets velY along with the tile, and a hit snaps posY to the top of
                // that 16-pixel row.
                if(Sprite.canStandOn(tile, velY))
                {
                    velY = 0;
                    hitCeiling = true;

                    posY = row << 4;
                }
                if(hitCeiling)
                {

                    break;
                }
            }
            // A ceiling hit ends the bullet and spawns an effect chosen by its action; action 14
            // also calls startShake.
            if(hitCeiling)
            {

                posY = row << 4;

                velY = 0;

                moveStep = 0;
                alive = false;

                switch(action)
                {
                default:
                    break;

                case 14:
                    PopupEffect.spawnEffect(posX, posY, 1, 20, 1, 0, 0, 15);

                    // Last index of scrollStepsY[5], passed to startShake.
                    lastStep = StageRenderer.scrollStepsY[5].length - 1;

                    Engine.gameState.startShake(-1, 5, -1, lastStep);

                    break;

                case 5:
                    PopupEffect.spawnEffect(posX, posY, 10, 12, 2, 6, 0, 24);

                    break;

                case 6:
                    PopupEffect.spawnEffect(posX, posY, 1, 12, 3, 6, 0, 15);

                    break;
                }

            }
        }

        // Mode 5 bullets skip the screen check below; their only off-screen removal is the one
        // tied to a dead boss.
        if(mode == 5)
        {

            return;
        }
        // In these game modes the clip bounds replace the viewport as the area a bullet must
        // overlap to stay alive.
        if(GameState.gameMode == 10 ||
           GameState.gameMode == 17 ||
           GameState.gameMode == 41 ||
           GameState.gameMode == 24 ||
           GameState.gameMode == 59)
        {
            if (!GameState.rectsOverlap(getRect(), Engine.gameState.getClipBounds()))
            {
                alive = false;
            }
        } else if (!GameState.rectsOverlap(getRect(), Engine.gameState.getViewport()))
        {
            alive = false;
        }
    }

    /**
     * debugStep records how far drawing got. Any exception is caught and printed with it, so a bad
     * frame skips its remaining parts.
     */
    public final void draw(Graphics graphics)
    {
        int debugStep;
        debugStep = 0;
        try
        {
            short groupFrames[][];
            short parts[];

            loadFrame();
            debugStep = 1;

            groupFrames = ResourceLoader.effectFrames[group];

            parts = groupFrames[frameIndex];

            int k;
            int clipEntry;
            int base;

            clipEntry = 0;

            debugStep = 2;

            int partCount;
            // parts holds four shorts per part: image number, clip number, x offset and y offset.
            // The signs of the first two go to getFlipFlags, and their absolute values select the
            // image and the clip.
            partCount = parts.length / 4;
            for(int part = 0; part < partCount; part++)
            {

                base = part << 2;

                short clips[][];

                clips = ResourceLoader.effectClips[group];

                // Clip numbers are stored from 1, so 1 selects clips[0].
                k = Math.abs(parts[clipEntry = base + 1]) - 1;

                short clip[];

                clip = clips[k];

                int screenY;

                screenY = posY + parts[base + 3] - Engine.gameState.viewY;

                byte flags;

                flags = Engine.getFlipFlags(parts[base], parts[clipEntry]);

                imageIndex = Math.abs(parts[base]);
                debugStep = 3;

                Image image;
                // Image 75 comes from tileImages[18] instead of actImages.
                if(imageIndex == 75)
                {
                    image = Engine.gameState.tileImages[18];
                } else
                {
                    debugStep = 4;
                    image = Engine.gameState.actImages[imageIndex];
                }
                debugStep = 5;
                // Moving left draws the part mirrored: the x offset is applied leftward and the
                // clip width clip[2] is subtracted. A part at offset 4 with width 10 and posX 100
                // spans 86 to 96 before the view shift.
                if(velX >= 0)
                {
                    debugStep = 6;
                    StageRenderer.drawSprite(graphics, clip, posX + parts[base + 2] - Engine.gameState.viewX, screenY, flags, image);
                } else
                {
                    debugStep = 7;

                    short mirrorClips[][];

                    mirrorClips = ResourceLoader.effectClips[group];

                    k = posX - parts[base + 2] - mirrorClips[Math.abs(parts[clipEntry]) - 1][2] - Engine.gameState.viewX;

                    StageRenderer.drawRegionTransform(graphics, clip[0], clip[1], clip[2], clip[3], k, screenY, 1, image);
                }
            }

        }
        catch(Exception exception)
        {
            System.out.println((new StringBuffer()).append("draw bullet ex  ").append(exception).append("imageIndex = ").append(imageIndex).append(" debug = ").append(debugStep).append("frameIndex=  ").append(frameIndex).toString());
        }
    }

    public final int[] getRect()
    {
        return super.getRect();
    }

    /**
     * Claims an idle bullet from pool for a gravity or boomerang shot, or returns null when
     * findIdleUnit finds none. speedX and speedY are cast to byte, so values outside -128..127
     * wrap. It also sets the shared timeLimit to 5.
     */
    static Bullet spawnArcing(int angle, int speedX, int speedY, int damage, int x, int y, int groupId, int actionId, Bullet pool[], int shotMode)
    {
        Bullet bullet;
        bullet = (Bullet)GameState.findIdleUnit(pool);
        if(bullet == null)
        {
            return null;
        }

        bullet.posX = x;
        bullet.posY = y;

        bullet.spawnX = bullet.posX;

        bullet.baseX = (short)x;
        bullet.baseY = (short)y;

        bullet.mode = (byte)shotMode;

        bullet.angleIndex = 0;
        if(shotMode == 5)
        {
            int step;
            int rushSpeed;
            boolean movingRight;

            step = 0;
            rushSpeed = 0;

            movingRight = speedX > 0;

            // grow the speed in steps of 2 until the summed steps pass 100
            for(int distance = 0; distance <= 100; distance += step)
            {
                step = rushSpeed;

                rushSpeed += 2;
            }

            // The loop always ends with rushSpeed = 22, when distance reaches 110, so the speed is ±22;
            // only the sign of speedX is used.
            bullet.velX = movingRight ? rushSpeed : -rushSpeed;
        } else
        {
            bullet.velX = (byte)speedX;
        }

        bullet.velY = (byte)speedY;

        // Always group 1 with kind 0.
        bullet.group = 1;
        bullet.kind = 0;

        bullet.cooldown = 0;

        bullet.timer = 0;
        timeLimit = 5;

        bullet.damage = (byte)damage;

        bullet.action = (byte)actionId;

        bullet.turnedBack = false;
        bullet.initialized = false;
        bullet.alive = true;

        bullet.frameCounter = 0;

        return bullet;
    }

    /**
     * Claims an idle bullet for a straight, out-and-back or delayed-acceleration shot, with speed
     * as both moveStep and velX. It resets the shared bounceCount and bounceSpeed and sets
     * timeLimit to 20, which changes them for every bullet already in flight.
     */
    static Bullet spawnStraight(int angle, int speed, int damage, int x, int y, int groupId, int actionId, Bullet pool[], int shotMode, int kindId)
    {
        Bullet bullet;
        bullet = (Bullet)GameState.findIdleUnit(pool);
        if(bullet == null)
        {
            return null;
        }
        bullet.posX = x;
        bullet.posY = y;

        bullet.spawnX = bullet.posX;

        bullet.baseX = (short)x;
        bullet.baseY = (short)y;

        bullet.mode = (byte)shotMode;

        bullet.angleIndex = 0;
        bullet.moveStep = (byte)speed;

        bullet.velX = bullet.moveStep;

        bullet.damage = (byte)damage;

        bullet.state = 1;

        bullet.radius = 5;

        bullet.kind = kindId;

        bounceSpeed = bullet.moveStep;

        bullet.group = groupId;

        bullet.action = (byte)actionId;

        bullet.cooldown = 0;
        bullet.delay = bullet.group != 3 ? 2 : 0;
        bullet.alive = true;
        bullet.turnedBack = false;
        bullet.initialized = false;
        bounceCount = 0;

        bullet.timer = 0;
        timeLimit = 20;
        bullet.frameCounter = 0;
        return bullet;
    }

    /**
     * Claims an idle bullet for a radial shot starting at angle, always in mode 3 and group 1. Any
     * exception while setting it up, such as an angle outside cosTable, is printed and null is
     * returned.
     */
    static Bullet spawnAngled(int angle, int speed, int damage, int x, int y, int groupId, int actionId, Bullet pool[], int shotMode)
    {
        try
        {
            Bullet bullet;

            bullet = (Bullet)GameState.findIdleUnit(pool);
            if(bullet == null)
            {
                return null;
            }
            bullet.posX = x;
            bullet.posY = y;

            bullet.spawnX = bullet.posX;

            bullet.baseX = (short)x;
            bullet.baseY = (short)y;

            bullet.mode = 3;

            bullet.angleIndex = (byte)angle;

            bullet.moveStep = (byte)speed;

            bullet.velX = bullet.moveStep;

            bullet.damage = (byte)damage;

            bullet.state = 1;

            bullet.radius = 5;

            // Uses the same formula as update, so the first frame's offset matches the next ones.
            // angle must be a valid cosTable index.
            bullet.velX = (bullet.radius * ResourceLoader.cosTable[bullet.angleIndex]) >> 6;

            bullet.velY = (bullet.radius * ResourceLoader.cosTable[(bullet.angleIndex + 10) % 40]) >> 6;

            // Shares the shot speed and resets bounceCount as spawnStraight does.
            bounceSpeed = bullet.moveStep;

            bullet.group = 1;

            bullet.action = (byte)actionId;

            bullet.initialized = false;
            bullet.cooldown = 0;
            bullet.alive = true;
            bullet.turnedBack = false;
            bounceCount = 0;
            bullet.frameCounter = 0;

            return bullet;
        } catch(Exception exception)
        {
            System.out.println((new StringBuffer()).append("genge erorr=  ").append(exception).toString());
        }
        return null;
    }

    static
    {
        bounceCount = 0;

        bounceSpeed = 0;
    }
}
