package act_02;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class PopupEffect extends Engine
{

    private int pulse;
    private short life;
    boolean showText;
    /**
     * Set when a group 13 effect expires and read by Monster kind 3, static across all instances.
     */
    static boolean blockTaken;

    PopupEffect()
    {
        showText = false;
        alive = false;
    }

    /**
     * l is the life, i1 the group, j1 the action, l1 the sort order and i2 the type. Nothing is
     * spawned if the pool is full.
     */
    public static void spawnEffect(int j, int k, int l, int i1, int j1, int k1, int l1, int i2)
    {
        PopupEffect popupeffect;

        popupeffect = (PopupEffect)GameState.findIdleUnit(Engine.gameState.effects);
        if(popupeffect == null)
        {
            return;
        }
        popupeffect.posX = j;
        popupeffect.posY = k;

        popupeffect.drawX = popupeffect.posX;

        popupeffect.drawY = popupeffect.posY;

        popupeffect.group = i1;

        popupeffect.life = (short)l;

        popupeffect.action = (byte)j1;

        popupeffect.alive = true;

        popupeffect.frameCounter = 0;

        popupeffect.type = (byte)i2;
        popupeffect.sortOrder = (byte)l1;
    }

    static void spawnText(int j, int k, int l, boolean flag)
    {
        PopupEffect popupeffect;
        popupeffect = (PopupEffect)GameState.findIdleUnit(Engine.gameState.effects);
        if(popupeffect == null)
        {
            return;
        }
        popupeffect.posX = j;
        popupeffect.posY = k;

        popupeffect.drawX = popupeffect.posX;

        popupeffect.drawY = popupeffect.posY;

        // Text stays up for 30 frames at full size.
        popupeffect.life = 30;

        popupeffect.showText = true;
        popupeffect.alive = true;
        popupeffect.pulse = 0;
    }

    public final int[] getRect()
    {
        int ai[];

        switch(group)
        {
        case 2: // '\002'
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

        // pulse grows to 9 while life lasts, then shrinks by 1 per frame after life runs out; the
        // effect dies at 0.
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
        if(life >= 0 && frameCounter > ResourceLoader.effectGrid[group][action].length - 1)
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

        if(moveAndCollide() == 0)
        {
            drawY = groundY;
            velY = 0;
        } else
        {

            platform = -1;
            onGround = false;
        }

        // Physics moves drawX/drawY; posX/posY follow them.
        posX = drawX;

        posY = drawY;

        PopupEffect popupeffect;
        // These types follow the player.
        if(type == 2 || type == 27)
        {
            popupeffect = this;

            popupeffect.posX = Engine.gameState.player.drawX;

            popupeffect.posY = Engine.gameState.player.drawY;
        } else
        if(type == 0)
        {
            popupeffect = this;

            popupeffect.posX = Engine.gameState.player.drawX;

            popupeffect.posY = Engine.gameState.player.drawY;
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

        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0xef9340);
        // Grows around a fixed centre: at pulse 9 the box is 160x60 at (40,80). The fill is inset
        // by 1 px.
        graphics.drawRect(112 - 8 * pulse, 107 - 3 * pulse, 16 + 16 * pulse, 6 + 6 * pulse);
        graphics.setColor(0);
        graphics.fillRect(113 - 8 * pulse, 108 - 3 * pulse, 15 + 16 * pulse, 5 + 6 * pulse);
        graphics.setColor(0xbbc6ff);
        // The message appears only once the box is full size. Anchor 17 is HCENTER|TOP.
        if(pulse >= 9)
        {
            int i1 = ((Displayable) Engine.gameState).getWidth() / 2;

            graphics.drawString("获得神秘小块", i1, ((Displayable) Engine.gameState).getHeight() / 2 - 60, 17);
        }
    }

    static
    {
        blockTaken = false;
    }
}
