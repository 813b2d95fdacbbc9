package act_02;

import javax.microedition.lcdui.Graphics;

/**
 * The base of the characters (Actor, Chaser, PlayerActor, Boss).
 */
public abstract class Sprite extends Engine {
    // handleKey and handleSpecialKey follow
}
