/*
 * Runs pooled short-lived effects of two sorts. spawnEffect starts an animation from
 * ResourceLoader.effectSequences whose life counts down once the sequence has played. spawnText
 * starts a box that grows over nine updates, holds, then shrinks and disappears. Some types follow
 * the player or raise GameState.eventActive at a fixed frame. The static blockTaken is set when a
 * group 13 effect expires, and Monster reads it.
 */
package act_02;

import javax.microedition.lcdui.Graphics;

public final class PopupEffect extends Engine
{

    /**
     * Size step of the text box, 0 to 9; draw scales the box by it and shows the text only at 9.
     */
    private int pulse;
    private short life;
    boolean showText;
    static boolean blockTaken;

    PopupEffect()
    {
        showText = false;
        alive = false;
    }

    /**
     * Nothing is spawned if the pool is full.
     */
    public static void spawnEffect(int x, int y, int lifeTime, int groupId, int actionId, int unusedArg, int order, int typeId)
    {
        PopupEffect effect;

        effect = (PopupEffect)GameState.findIdleUnit(Engine.gameState.effects);
        if(effect == null)
        {
            return;
        }
        effect.posX = x;
        effect.posY = y;

        effect.drawX = effect.posX;

        effect.drawY = effect.posY;

        effect.group = groupId;

        effect.life = (short)lifeTime;

        effect.action = (byte)actionId;

        effect.alive = true;

        effect.frameCounter = 0;

        effect.type = (byte)typeId;
        effect.sortOrder = (byte)order;
    }

    /**
     * The box opens during the first 9 updates, starts shrinking after 30, and closes about 9
     * updates later.
     */
    static void spawnText(int x, int y, int lifeTime, boolean show)
    {
        PopupEffect effect;
        effect = (PopupEffect)GameState.findIdleUnit(Engine.gameState.effects);
        if(effect == null)
        {
            return;
        }
        effect.posX = x;
        effect.posY = y;

        effect.drawX = effect.posX;

        effect.drawY = effect.posY;

        effect.life = 30;

        effect.showText = true;
        effect.alive = true;
        effect.pulse = 0;
    }

    /**
     * Group 2 effects report the whole viewport as their rectangle.
     */
    public final int[] getRect()
    {
        int ai[];

        switch(group)
        {
        case 2:
            ai = Engine.gameState.getViewport();
            break;
        default:
            ai = super.getRect();
            break;
        }

        return ai;
    }

    public final void update()
    {
        advanceFrame();

        if(showText)
        {
            life--;
            if(life <= 0)
            {
                if(pulse <= 0)
                {
                    pulse = 0;
                    showText = false;
                    alive = false;
                } else
                {
                    pulse--;
                }
            } else
            if(pulse < 9)
            {
                pulse++;
            } else
            if(pulse >= 9)
            {
                pulse = 9;
            }
        } else
        if(life >= 0 && frameCounter > ResourceLoader.effectSequences[group][action].length - 1)
        {
            life--;
            if(life <= 0 && group != 5)
            {
                alive = false;

                if(group == 13)
                {
                    blockTaken = true;
                }
            }
        }

        // Ground settling works on drawX/drawY, which are then copied back to posX/posY.
        if(findGround() == 0)
        {
            drawY = groundY;
            velY = 0;
        } else
        {

            platform = -1;
            onGround = false;
        }

        posX = drawX;

        posY = drawY;

        // Types 0, 2 and 27 follow the player's draw position each update.
        if(type == 2 || type == 27)
        {
            posX = Engine.gameState.player.drawX;

            posY = Engine.gameState.player.drawY;
        } else
        if(type == 0)
        {
            posX = Engine.gameState.player.drawX;

            posY = Engine.gameState.player.drawY;
        } else
        if(type == 17)
        {
            // Types 17, 18 and 19 set eventActive once, at frames 1, 10 and 20.
            if(frameCounter == 1 && !Engine.gameState.eventActive)
            {
                Engine.gameState.eventActive = true;
            }
        } else
        if(type == 18)
        {
            if(frameCounter == 10 && !Engine.gameState.eventActive)
            {
                Engine.gameState.eventActive = true;
            }
        } else
        if(type == 19 && frameCounter == 20 && !Engine.gameState.eventActive)
        {
            Engine.gameState.eventActive = true;
        }
    }

    public final void draw(Graphics graphics)
    {
        if(!showText)
        {
            super.draw(graphics);
            return;
        }

        // The box is centred at x 120; at pulse 9 the outline spans x 40 to 200 and y 80 to 140.
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0xef9340);
        graphics.drawRect(112 - 8 * pulse, 107 - 3 * pulse, 16 + 16 * pulse, 6 + 6 * pulse);
        graphics.setColor(0);
        graphics.fillRect(113 - 8 * pulse, 108 - 3 * pulse, 15 + 16 * pulse, 5 + 6 * pulse);
        graphics.setColor(0xbbc6ff);
        if(pulse >= 9)
        {
            int centerX = Engine.gameState.getWidth() / 2;

            // Anchor 17 is HCENTER | TOP, so the text is centred across the screen, with its top
            // 60 pixels above the vertical centre.
            graphics.drawString("获得神秘小块", centerX, Engine.gameState.getHeight() / 2 - 60, 17);
        }
    }

    static
    {
        blockTaken = false;
    }
}
