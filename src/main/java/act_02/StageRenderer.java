/*
 * Supplies a 240 by 320 MIDP canvas with fixed lookup tables and static drawing helpers: region
 * blits with mirror and flip codes, grid tiles, digit-strip numbers, arrow marks, a rain layer, an
 * edge wipe and a full-screen alpha fade, plus random helpers and a quantizer that turns a
 * direction vector into one of 40 indices. All fields and methods are static, and the constructor
 * stores the GameState singleton in a shared field that drawRain, drawLockedMarker and
 * drawScreenFade read, so an instance must be built before those run. Each blit sets its own clip,
 * and the region helpers leave it narrowed to the last drawn rectangle, so later full-screen
 * drawing needs setFullClip first. Animation counters such as dropTick, cycleIndex, fadeRemaining
 * and fadeAlpha advance on every call, so their speed is measured in calls.
 */
package act_02;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StageRenderer {

    /**
     * Shared by randomBelow, randomRange and randomBetween, and through them by chooseTip and
     * initParticles.
     */
    private static Random rng = new Random();
    /**
     * Null until the constructor runs.
     */
    private static GameState game;

    public static final String[] menuLabels = { "系统", "任务", "地图", "状态" };

    /**
     * Rows differ in length and row 11 is empty, so a column that exists in one row may be out of
     * range in another.
     */
    static final byte[][] enemyActions = new byte[][] {
            { 0, 1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 4, -1, 2, 0,
                    -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                    -1, -1, -1, -1, -1, -1, -1, 1, 1, 0, -1, -1 },
            { 0, 1, -1, -1, -1, -1, -1, -1, 3, -1, -1, 4, -1, -1, 0,
                    -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                    -1, -1, -1, -1, -1, -1, -1, 1, 1, 0, -1, -1 },
            { 0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, 4, -1, 5, 0,
                    -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                    -1, -1, -1, -1, -1, -1, -1, 0, 0, 0, -1, -1 },
            { 0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, 4, -1, -1, 0,
                    -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                    -1, -1, -1, -1, -1, -1, -1, 3, 0, 0, -1, -1 },
            { 0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, 4, -1, -1, 0,
                    -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                    -1, -1, -1, -1, -1, -1, -1, 0, 0, 0, -1, 1 },
            { 0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, 4, -1, -1, 0,
                    -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                    -1, 5, -1, -1, -1, 0, 0, 1, 0, 0, -1 },
            { 0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, 4, -1, 2, 0,
                    -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                    -1, -1, -1, -1, -1, 0, 0, 0, 0, 0, -1, -1 },
            { 1, 1, -1, -1, -1, -1, -1, -1, 4, 6, -1, 5, -1, -1, 0,
                    -1, -1, -1, -1, -1, -1, -1, 1, -1, -1, -1, -1, -1, -1, -1,
                    4, 4, 4, -1, 1, 1, 1, 1, 1, -1, -1 },
            { 0, 1, -1, -1, -1, -1, -1, -1, 2, -1, -1, 5, -1, -1, 0,
                    -1, -1, -1, -1, -1, -1, -1, 1,
                    -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                    0, 0, 1, 1, 0, -1, -1 },
            { 0, 1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 5, -1, 3, 0,
                    -1, -1, -1, -1, -1, -1, -1, 1,
                    -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                    0, 0, 1, 1, 0, -1, -1 },
            { 0, 1, -1, -1, -1, -1, -1, -1, 4, -1, -1, 5, -1, -1, 0,
                    -1, -1, -1, -1, -1, -1, -1, 1,
                    -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                    0, 0, 1, 1, 0, -1, -1 },
            {},
            { 0, 1, -1, -1, -1, -1, -1, -1, 3, -1, -1, 4, -1, -1, 0,
                    -1, -1, -1, -1, -1, -1, -1, 1,
                    -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                    0, 0, 1, 1, 0, -1, -1 },
            { 0, 1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 4, -1, 2, 0,
                    -1, -1, -1, -1, -1, -1, -1, 1,
                    -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                    0, 0, 1, 1, 0, -1, -1 },
            { 1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 7, -1, 6, 0,
                    -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                    -1, -1, -1, -1, -1, -1, -1, 1, 1, 1, -1, -1 },
            { 0, 2, -1, -1, -1, -1, -1, -1, 3, -1, -1, 7, -1, -1, 0,
                    -1, -1, -1, -1, -1, -1, -1, 2,
                    -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                    0, 0, 2, 2, 0, -1, -1 },
            { 0, 2, -1, -1, -1, -1, -1, -1, 4, -1, -1, 7, -1, -1, 0,
                    -1, -1, -1, -1, -1, -1, -1, 2,
                    -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                    0, 0, 2, 2, 0, -1, -1 },
            { 0, 1, -1, -1, -1, -1, -1, -1, 4, -1, -1, 5, -1, -1, 0,
                    -1, -1, -1, -1, -1, -1, -1, 1,
                    -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                    0, 0, 1, 1, 0, -1, -1 },
            { 0, 1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 5, -1, 9, 0,
                    -1, -1, -1, -1, -1, -1, -1, 1,
                    -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                    0, 0, 1, 1, 0, -1, -1 },
            { 0, 1, -1, -1, -1, -1, -1, -1, 2, -1, -1, 5, -1, -1, 0,
                    -1, -1, -1, -1, -1, -1, -1, 1,
                    -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                    0, 0, 1, 1, 0, -1, -1 },
            { 0, -1, -1, -1, -1, -1, -1, -1, 1, -1, -1, 0, -1, -1, 0,
                    -1, -1, -1, -1, -1, -1, -1, 0,
                    -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                    0, 0, 0, 0, 0, -1, -1 },
            { 0, 0, -1, -1, -1, -1, -1, -1, 3, -1, -1, 4, -1, -1, 0,
                    -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                    -1, -1, -1, -1, -1, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1, 5 },
            { 0, 4, 1, 0, 0, 3, 7, 10, 3, 5, 0, -1, -1, 9, 11, 6, 8, 2, 0, -1, -1, -1, -1, -1, -1, -1 },
            { 0, 1, 0, 0, 0, 0, 3, -1, 3, -1, 0, -1, -1, 3, 0, 2, -1, 0, 1, -1, -1, -1, -1, -1, -1, -1 },
            { 0, 2, 1, 0, 0, -1, -1, -1, -1, 7, 6, 6, -1, -1, 8, 4, 3, 5, -1, -1, -1, -1, -1, -1, -1, -1 },
            { 0, 7, 1, -1, 5, -1, 2, 4, -1, -1, 8, -1, -1, -1, 8, 3, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 },
            { 0, 1, 0, -1, -1, -1, -1, -1, -1, -1, 8, -1, -1, 6, 0, 7, 3, -1, -1, -1, -1, -1 } };
    /**
     * Every value here and in paletteAlt fits in 24 bits, with no alpha byte.
     */
    static final int[][] palette = new int[][] {
            { 12792071, 14564873, 13710855, 14564873, 14564873, 14564873, 15156489, 15616778, 15616778, 15616778,
                    16078091, 16549669, 16560727, 16634777, 16704190 },
            { 8405, 29429, 12773, 16885, 37877, 25333, 1090805, 2143477, 2147573, 2151925, 3270133, 7534069, 10810869,
                    14022133, 16119285 },
            { 13005568, 16758016, 534866, 4354981, 16777108, 1067668, 5936326, 8075520, 7585238, 3737649, 5378114,
                    8073571, 6033744 },
            { 8355711, 12040119, 5770766, 11488332, 15987699, 10295577, 13920360, 4671303, 15699084, 793917, 1321814,
                    3559552, 1454177 },
            { 9735267, 12432772, 7564098, 4868641, 4862241, 3219728, 7551281, 10244674, 13005667, 15183260, 14603941 },
            { 8227502, 10728156, 6056333, 3818851, 4143382, 2827786, 5721365, 7891486, 10391355, 13418881, 12899325 },
            { 8650752, 16745604, 13513009 }, { 77678, 8237560, 2583236 } };
    static final int[][] paletteAlt = new int[][] {
            { 7888968, 10520688, 13678752, 7360576, 10514528, 7360512, 9459744, 11047024, 7093256, 7823175, 10586481,
                    7356416, 4997156, 9724972, 12348456, 8018228, 10114603, 7889996, 4736048 },
            { 5395034, 8094876, 11910598, 5395034, 8094876, 5395034, 5395034, 8094876, 5395034, 5395034, 8094876,
                    4210728, 4210728, 5395034, 5395034, 4210728, 5395034, 5395034, 4210728 },
            { 4210728, 7888968, 10520688, 13678752, 7360512, 9459744, 11047024, 7093256, 7823175, 10586481, 7356416,
                    4997156, 9724972, 12348456, 8931384, 8018228, 10114603, 7889996, 4736048 },
            { 8663320, 10830369, 12997169, 16216889, 10830369, 10830369, 12997169, 10830369, 10830369, 12997169,
                    8663320, 8663320, 10830369, 10830369, 12997169, 8663320, 10830369, 10830369, 8663320 },
            { 4210728, 7888968, 10520688, 13678752, 7360512, 7823175, 7889996 },
            { 5329174, 10182436, 12814156, 15972220, 10182436, 10182436, 10182436 },
            { 4210728, 7888968, 10520688, 13678752, 7360576, 10514528, 5259280, 7360512, 9459744, 11047024, 7093256,
                    7823175, 10586481, 7356416, 4997156, 9724972, 12348456, 8931384, 8018228, 10114603, 7889996,
                    4736048 },
            { 12416, 1073312, 3182792, 6342888, 1073312, 3182792, 12416, 1073312, 1073312, 3182792, 1073312, 1073312,
                    3182792, 12416, 12416, 1073312, 1073312, 3182792, 12416, 1073312, 1073312, 12416 },
            { 4210728, 7888968, 10520688, 13678752, 7360576, 10514528, 5259280, 7360512, 9459744, 7818802, 11047024,
                    7093256, 7823175, 10586481, 7356416, 4997156, 12091460, 12367000, 9724972, 12348456, 8931384,
                    8018228, 10114603, 7889996 },
            { 25377, 31537, 37954, 3262092, 31537, 37954, 25377, 31537, 25377, 37954, 37954, 25377, 31537, 37954, 25377,
                    31537, 31537, 37954, 25377, 25377, 31537, 25377, 31537, 31537 } };
    /**
     * There are 37 rows, the same count as scriptPlayed. Rows 5 to 13, 15 and 17 are filled and the
     * rest are null.
     */
    static final int[][] colorSets = new int[][] {
            null, null, null, null, null,
            { 7237397, 8290352, 10921586, 14737561, 4473894, 4325376, 8650752, 12976128, 16732672, 16764416, 12993024,
                    16741186, 3026439 },
            { 65535, 7018496, 11352320, 4325376, 10821888, 13515024, 14572032, 16747520, 16210481, 12430757, 7033426,
                    15193814, 16777207, 14079719, 9208964, 4335905, 4340067, 15128276, 11382214, 8060928, 5921379,
                    8684709, 5907818, 16382418, 16579811, 16579812, 16711408, 786703, 10223616, 12976128, 16711680,
                    16749568, 16762368, 16770816 },
            { 1572905, 2695424, 6509080, 4338002, 7035524, 3217474, 10849469, 15189759, 16755760, 16760064, 16777100,
                    12430674, 16769890, 8060928, 12976128, 16743192, 16737024, 16760105 },
            { 65535, 13005568, 16758016, 534866, 4858112, 16758016, 13005568, 8075520, 16777108, 3737649, 1067668,
                    5936326, 7585238, 16777108, 16775019, 16756009, 4354981, 6033744, 8073571, 5378114, 9720485,
                    10838965, 11373766, 11917031, 11906518, 49, 11923447, 9722516, 16250871, 16777207, 3766703,
                    16764416, 8673792, 11897856, 5912832, 3211313, 3803951, 6926799, 6136775, 8075520 },
            new int[] { 8669696, 65535, 9737331, 16768652, 16760146, 14060585, 4335872, 3223841, 6513474, 0,
                    3211264, 8650752, 13513009, 13026981, 16745604, 16316648, 11057384, 7375048, 5267608, 16312320,
                    16295936, 13107200, 7344144, 11026480 },
            { 1579049, 3750218, 6513523, 65535, 9211036, 11908550, 10008776, 4335872, 7553536, 7377056, 15709539,
                    3735593, 7012426, 6844528, 13005592, 11868275, 2107440, 16745686, 2635840, 5244217, 15684244,
                    12638432, 3164240, 15268088, 4745336 },
            { 65535, 4344386, 3223874, 1583409, 5925731, 11380116, 8092531, 14079702, 16777207, 4862224, 7029264,
                    13009986, 9724721, 15185251, 5460834, 1052688, 11645377, 16450319, 2105376, 8553106, 15790320,
                    5263456, 8421520, 8290191, 11579584, 5197663, 11447998, 16772979, 8355983, 5263455, 7037795,
                    9208964, 13024693, 3223841, 12437206, 9737397 },
            { 65535, 3225889, 14625, 18977, 4868641, 7564098, 27458, 4862241, 12432772, 9735267, 10244674, 13005667,
                    35939, 46468, 12577, 2164736, 7551281, 1583409, 15183260, 15132390, 3219728, 44444, 14641, 8464,
                    29539, 255, 21058, 2048, 14077555, 16775060, 2105376, 14603941, 2172439, 54949 },
            { 65535, 14641, 14603941, 2048, 12432772, 7551281, 2164736, 1583409, 15183260, 13005667, 10244674, 15132390,
                    3225889, 8464, 3219728, 9735267, 7564098, 4868641, 12577, 4862241, 14625 },
            null,
            new int[] { 65535, 4077416, 2499388, 4597252, 8865539, 16759151, 16767408, 14452783, 7168941, 10194673,
                    14341631, 4335872, 4849664, 9699328, 2564180, 13500416, 7365322, 4931983, 1775666, 16730624,
                    8669696, 14060585, 16760146, 16768652, 11839743, 4534034, 10312462, 16355133, 16765836, 14870224 },
            null,
            new int[] { 65535, 2697554, 4335872, 1052721, 9211069, 13027071, 5395092, 8669696, 16768652, 14060585,
                    9699328, 16760146, 4849664, 16711680, 16739072, 2119848, 526344, 11055280, 12613680, 5789807,
                    6974086, 8088141 },
            null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, null };
    /**
     * Has 38 rows, one more than colorSets, filled at the same indices (5 to 13, 15 and 17); rows
     * 5, 6 and 7 also have the same lengths as their colorSets rows.
     */
    static final int[][] shadeColors = new int[][] {
            null, null, null, null, null,
            { 16777166, 16711648, 16777209, 16777215, 16777155, 16757683, 16763080, 16763080, 16774088, 16777160,
                    16771784, 16777194, 16777134 },
            { 62455, 16766152, 16770504, 16757683, 16767432, 16770512, 16775112, 16777160, 16775137, 16777215, 16774131,
                    16777215, 16777215, 16777215, 16777215, 16765636, 15262463, 16777215, 16777215, 16763080, 16053503,
                    16777215, 16243711, 16777215, 16777215, 16777215, 16777215, 14463971, 16763080, 16763080, 16763080,
                    16777160, 16777160, 16777160 },
            { 14264063, 16772774, 16774609, 15390207, 16775167, 15056895, 16777215, 16777215, 16777185, 16777160,
                    16777215, 16777203, 16777211, 16763080, 16763080, 16777172, 16776392, 16777181 },
            { 62455, 13072129, 16759042, 12639231, 16766903, 16777160, 16777160, 16770504, 16646037, 16757490, 13692671,
                    16252927, 16777215, 16777215, 16775532, 16757035, 15400959, 16763381, 16769532, 16762096, 16774143,
                    16776447, 16777215, 16777215, 16777215, 11184895, 16777215, 16775167, 16777215, 16777215, 15073279,
                    16777160, 16775112, 16777160, 16771008, 16755455, 16757997, 16777215, 16318463, 8141825 },
            new int[] { 16772808, 62455, 16777215, 16777215, 16777203, 16777181, 16769715, 16316609, 16777191, 13158600,
                    16755370, 16763080, 16769505, 16777215, 16777215, 16777215, 16777215, 16777215, 15858431, 16777160,
                    16777160, 16763080, 16765136, 16771553 },
            new int[] { 12171767, 13948159, 16579839, 62455, 16777215, 16777215, 16777215, 16769715, 16771784, 16777215,
                    16777212, 16756457, 16763118, 16711679, 16777172, 16766207, 12441851, 16777215, 13037055, 16760042,
                    16774143, 16777215, 13890815, 16777215, 15597311 },
            new int[] { 62455, 14613214, 13421823, 11987199, 16252924, 16777215, 16777215, 16777215, 16777215, 16769983,
                    16771792, 16777194, 16776417, 16777212, 15724543, 13684944, 16777215, 16763343, 14211288, 16777215,
                    16777215, 15527167, 16777215, 16777215, 16777215, 15461375, 16777215, 16777215, 16777215, 15461375,
                    16776444, 16777215, 16777215, 16316609, 16777215, 16777215 },
            new int[] { 62455, 15335359, 62455, 62455, 16777160, 16777194, 62455, 16768456, 16777215, 16777212, 16774122,
                    16777212, 62455, 62455, 62455, 16758946, 16770529, 11987199, 16777215, 16777215, 16767922, 62455,
                    62455, 62455, 62455, 62455, 62455, 62455, 16777215, 16777215, 14211288, 16777215, 15004347,
                    62455 },
            new int[] { 62455, 62455, 16777215, 62455, 16777215, 16770529, 16758946, 11987199, 16777215, 16777212,
                    16774122, 16777215, 15335359, 62455, 16767922, 16777212, 16777194, 16777160, 62455, 16768456,
                    62455 },
            null,
            new int[] { 62455, 15197183, 13091583, 16767927, 16772553, 16777215, 16777215, 16777184, 16776447,
                    16777215, 16777215, 16769715, 16758711, 16763080, 13946367, 16763080, 16776191, 15723263, 12695551,
                    16772808, 16772808, 16777181, 16777203, 16777215, 16777215, 16769726, 16775119, 16777191, 16777215,
                    16777215 },
            null,
            new int[] { 62455, 13750783, 16769715, 11711231, 16777215, 16777215, 15987711, 16772808, 16777215, 16777181,
                    16763080, 16777203, 16758711, 16763080, 16777160, 14219007, 13421772, 16777215, 16777185, 16185087,
                    16777215, 16777200 },
            null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, null, null };

    static short[][] regionRects = new short[][] {
            { 0, 0, 12, 13 }, { 12, 0, 12, 13 }, { 24, 0, 12, 13 }, { 36, 0, 12, 13 }, { 48, 0, 12, 13 },
            { 0, 13, 12, 12 }, { 12, 13, 12, 12 }, { 24, 13, 12, 12 }, { 36, 13, 12, 12 }, { 48, 13, 12, 12 },
            { 0, 25, 12, 13 }, { 12, 25, 12, 13 }, { 24, 25, 12, 13 }, { 36, 25, 12, 13 }, { 48, 25, 12, 13 },
            { 0, 38, 12, 12 }, { 12, 38, 12, 12 }, { 24, 38, 12, 12 }, { 36, 38, 12, 12 }, { 50, 38, 9, 17 },
            { 0, 50, 16, 18 }, { 16, 50, 17, 17 }, { 33, 50, 20, 17 } };
    /**
     * There are 20 rows, and every row's length is a multiple of four.
     */
    static short[][] animFrames = new short[][] { { 1, 21, -8, -18, 1, 13, -6, -16 }, { 1, 21, -8, -18, 1, 18, -6, -15 },
            { 1, 21, 5, -18, 1, 1, 7, -16, 1, -22, -17, -40, 1, -22, -13, -36 },
            { 1, 21, 5, -18, 1, 6, 7, -15, 1, -22, -20, -43, 1, -22, -14, -37 },
            new short[] { 1, 21, -7, -18, 1, 5, -5, -16, -1, 20, -8, -34, -1, -20, 0, -34, -1, -20, 0, -40, -1, 20,
                    -8, -40 },
            new short[] { 1, 21, -7, -18, -1, 20, -8, -35, -1, -20, 0, -35, -1, -20, 0, -43, -1, 20, -8, -43, 1, 10,
                    -5, -15 },
            { 1, 21, -20, -18, 1, 2, -18, -16, 1, 22, 1, -40, 1, 22, -3, -36 },
            { 1, 21, -20, -18, 1, 22, 4, -43, 1, 22, -2, -37, 1, 7, -18, -15 },
            { 1, 21, 8, -18, 1, 3, 10, -16, 1, -23, -22, -17, 1, -23, -15, -17 },
            { 1, 21, 8, -18, 1, -23, -24, -17, 1, -23, -16, -17, 1, 8, 10, -15 }, { 1, 21, -7, -18, 1, 15, -5, -16 },
            { 1, 21, -7, -18 }, { 1, 23, 2, -17, 1, 21, -24, -18, 1, 4, -22, -15, 1, 23, -5, -17 },
            { 1, 23, 5, -17, 1, 21, -24, -18, 1, 23, -4, -17, 1, 9, -22, -15 },
            { 1, 21, -8, -18, 1, 11, -6, -16 }, { 1, 21, -8, -18, 1, 16, -6, -15 },
            new short[] { 1, 21, -7, -44, 1, 14, -5, -42, 1, -20, 0, -26, 1, 20, -8, -26, 1, -20, 0, -20, 1, 20,
                    -8, -20 },
            new short[] { 1, 21, -7, -44, 1, -20, 0, -25, 1, 20, -8, -25, 1, -20, 0, -17, 1, 20, -8, -17, 1, 19, -5,
                    -41 },
            { 1, 21, -8, -18, 1, 12, -6, -16 }, { 1, 21, -8, -18, 1, 17, -6, -15 } };
    /**
     * Row k holds 2k, 2k, 2k+1, 2k+1 for k from 0 to 9, so the values cover 0 to 19; animFrames
     * has 20 rows.
     */
    static int[][] pairIndices = new int[][] { { 0, 0, 1, 1 }, { 2, 2, 3, 3 }, { 4, 4, 5, 5 }, { 6, 6, 7, 7 },
            { 8, 8, 9, 9 }, { 10, 10, 11, 11 }, { 12, 12, 13, 13 }, { 14, 14, 15, 15 }, { 16, 16, 17, 17 },
            { 18, 18, 19, 19 } };

    static final int[] menuColors = new int[] { 0, 16711680, 16777215 };

    /**
     * Both step tables alternate 0 with a value, so every even index holds 0.
     */
    static final byte[][] scrollStepsX = new byte[][] {
            { 0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6, 0, 7, 0, 8, 0, 9, 0, 10, 0, 11, 0, 12, 0, 13, 0, 14, 0, 15, 0, 16, 0,
                    17, 0, 18 },
            { 0, -2, 0, -4, 0, -6 },
            { 0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6 } };
    static final byte[][] scrollStepsY = new byte[][] {
            { 0, 2, 0, 4, 0, 6, 0, 8, 0, 2, 0, 4, 0, 6, 0, 8, 0, 2, 0, 4, 0, 6, 0, 8, 0, 2, 0, 4, 0, 6, 0, 8 },
            { 0, 2, 0, 4, 0, 6 },
            { 0, 1, 0, 4, 0, 7 },
            { 0, 2, 0, 4, 0, 6, 0, 8, 0, 10, 0, 12 },
            { 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1 },
            { 0, 2, 0, 4 } };
    /**
     * zoneStates and sceneScripts are both 60 long and indexed alike. Every slot starts at -1.
     */
    static byte[] zoneStates = new byte[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
    /**
     * The entries that are not -1 are 1, 12, 16, 18, 20, 23, 25, 27, 29 and 32, all below 37, the
     * length of scriptPlayed.
     */
    static final byte[] sceneScripts = new byte[] { -1, 1, -1, 25, -1, -1, -1, -1, -1, -1, 12, -1, -1, 16, -1, -1, -1,
            18, -1, -1, -1, -1, -1, -1,
            20, -1, -1, -1, -1, -1, -1, -1, -1, 23, -1, -1, -1, -1, -1, -1, -1, 27, -1, -1, -1, -1, -1, -1, -1, 29,
            -1, -1, -1, -1, -1, -1, -1, -1, -1, 32 };
    /**
     * All 37 entries start at 0.
     */
    static final byte[] scriptPlayed = new byte[37];
    /**
     * Its two entries that are not -1, 6 and 35, are also below 37.
     */
    static final byte[] stageScripts = new byte[] { 6, -1, -1, -1, -1, -1, 35 };
    static byte[] dropItemTypes = new byte[] { 2, 3, 13 };

    /**
     * Sets the size of every particle array that initParticles builds.
     */
    private static int particleCount = 10;
    /**
     * These five arrays stay null until initParticles runs in gameMode 0, and from then on each
     * holds particleCount entries.
     */
    private static int[] particleX = null;
    private static int[] particleY = null;
    private static byte[] particleSpeedX = null;
    private static byte[] particleSpeedY = null;
    private static int[] particleKind = null;
    /**
     * Particle positions and speeds come from this generator rather than from rng.
     */
    private static final Random effectRng = new Random();

    /**
     * Row 0 is the tile sequence that drawRain cycles through, one entry per drop drawn.
     */
    private static byte[][] spriteFrames = { { 0, 0, 1, 1 }, { 0, 0, 1, 1, 0, 0, 2, 2 }, { 0 }, { 1 }, { 2 } };
    /**
     * Holds 35 drops as x, y pairs at even and odd indices, all starting at (0, 0).
     */
    private static short[] dropPositions = new short[70];
    private static int dropTick;
    /**
     * drawRain reads and advances only element 0.
     */
    private static int[] dropFrame = new int[3];
    /**
     * One read position per slot for nextCycleValue, giving 10 slots.
     */
    private static int[] cycleIndex = new int[10];
    /**
     * Rows 0 to 4 count upward with each value repeated (row 3 three times each); rows 5 and 6
     * swing between -2 and 2, and row 7 between 0 and 2.
     */
    private static byte[][] cycleTables = { { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5 }, { 0, 0, 1, 1, 2, 2, 3, 3 },
            { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4 }, { 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4 },
            { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6 },
            { -2, -2, -1, -1, 0, 0, 1, 1, 2, 2, 1, 1, 0, 0, -1, -1 },
            { -2, -1, 0, 1, 2, 1, 0, -1, -2 }, { 0, 1, 2, 1 } };

    /**
     * Index into markerPoses[0], read by drawLockedMarker.
     */
    static int frameCursor;
    static byte[][] markerPoses = { { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11 },
            { 0, 0, 1, 1, 2, 2, 3, 3 } };
    /**
     * Row 0 holds 12 poses of one four-short group each; the poses in row 1 hold several groups
     * each. drawLockedMarker reads only row 0.
     */
    private static short[][][] spriteSequences = new short[][][] {
            { { 3, 1, -9, -21 }, { 3, 2, -8, -21 }, { 3, 3, -6, -21 }, { 3, 4, -4, -21 }, { 3, 5, -6, -21 },
                    { 3, 6, -9, -21 }, { 3, 7, -10, -21 }, { 3, 8, -9, -21 }, { 3, 9, -6, -21 }, { 3, 10, -4, -21 },
                    { 3, 11, -6, -21 }, { 3, 12, -8, -21 } },
            { { 5, 5, 50, -107, 5, 11, 30, -101, 5, 8, 2, -76, 5, 1, -19, -44, 5, 18, -3, -44 },
                    { 5, 1, -19, -44, 5, 10, -3, -55, 5, 15, 7, -78, 5, 13, 23, -82, 5, 2, 45, -107, 5, 7, 35, -99 },
                    { 5, 1, -19, -44, 5, 9, -3, -55, 5, 17, 10, -83, 5, 20, 21, -55, 5, 4, 31, -95, 5, 3, 47, -107 },
                    { 5, 1, -19, -44, 5, 6, -3, -50, 5, 16, 6, -74, 5, 12, 24, -92, 5, 14, 47, -92, 5, 19, 42,
                            -107 } } };
    /**
     * Each row is a run of x, y, width, height rectangles; row 0 holds 12, one for each rect
     * number 1 to 12 used in spriteSequences[0].
     */
    private static short[][] spriteRects = {
            { 0, 0, 18, 21, 18, 0, 16, 21, 34, 0, 12, 21, 46, 0, 7, 21, 53, 0, 11, 21, 64, 0, 18, 21,
                    82, 0, 19, 21, 101, 0, 17, 21, 118, 0, 11, 21, 129, 0, 7, 21, 136, 0, 12, 21, 148, 0, 16, 21 },
            { 0, 0, 38, 44, 38, 0, 25, 44, 63, 0, 26, 41, 89, 0, 16, 40, 105, 0, 22, 40,
                    127, 0, 27, 29, 144, 29, 10, 17, 115, 40, 28, 32, 65, 41, 24, 34, 89, 41, 26, 34,
                    0, 44, 20, 57, 20, 44, 23, 50, 43, 44, 22, 46, 127, 72, 24, 27, 72, 75, 16, 23,
                    88, 75, 18, 24, 106, 75, 21, 28, 38, 94, 34, 24, 72, 99, 33, 15, 16, 101, 22, 17 } };
    /**
     * Built on the first drawFade call made while a wipe is active, then reused.
     */
    private static Image fadeImage = null;
    /**
     * Counts down one per drawn wipe frame and goes back to fadeWidth when the wipe ends.
     */
    static int fadeRemaining = 20;
    /**
     * Width of the wipe strip and therefore the number of drawn calls in one wipe.
     */
    private static int fadeWidth = 20;
    /**
     * drawFade does nothing while this is false, and it clears the flag when a wipe ends.
     */
    static boolean fadeActive = false;
    /**
     * Alpha of the black overlay that drawScreenFade paints: 0 is clear and 255 opaque.
     */
    static int fadeAlpha;
    /**
     * The loading-screen tip that the last chooseTip call chose.
     */
    static int tipIndex;

    static {
        int[][] tilePoints = new int[][] { null, { 816, 112, 896, 112 }, {}, null,
                { 544, 96, 624, 96, 112, 64, 736, 224, 816, 224, 1152, 48, 1232, 48 },
                { 176, 240, 720, 240, 800, 240 }, { 320, 336, 400, 336 }, { 192, 624, 272, 624 }, { 448, 176 },
                { 384, 128, 464, 128 }, { 80, 160, 192, 160, 272, 160 }, null, null };
        short[] cosTable = { 512, 511, 509, 506, 501, 495, 487, 478, 468, 456, 443, 429, 414, 398, 380, 362, 343, 322,
                301, 279, 256, 232, 208, 183, 158, 133, 106, 80, 54, 27 };
        short[] sinTable = { 0, 27, 54, 80, 106, 133, 158, 183, 208, 232, 256, 279, 301, 322, 343, 362, 380, 398, 414,
                429, 443, 456, 468, 478, 487, 495, 501, 506, 509, 511 };
        short[][] areaRects = { { 0, 32, 288, 144, 80, 71, 1, 1 }, { 0, 272, 288, 128, 80, 72, 1, 1 },
                { 0, 480, 192, 112, 128, 73, 1, 1 }, { 1, 1504, 352, 352, 256, 91, 0, 1 },
                { 7, 0, 240, 80, 48, 90, 1, 1 }, { 8, 0, 176, 16, 128, 92, 1, 1 }, { 11, 0, 160, 80, 112, 93, 1, 1 },
                { 13, 448, 1504, 48, 80, 94, 1, 1 }, { 1, 1785, 744, 6, 30, 10, 1, 2, 1807, 715 },
                { 2, 1340, 104, 6, 30, 10, 1, 2, 1358, 90 }, { 4, 592, 104, 6, 30, 10, 1, 2, 603, 71 },
                { 10, 464, 126, 6, 30, 10, 1, 2, 472, 90 } };
        byte[][] stepSequences = { { 1, 2, 4, 5, 7, 18 }, { 1, 2, 13, 25, 26, 27 }, { 1, 3, 14, 28, 29, 30 } };
        short[] frameDelays = { 0, 0, 5, 7, 5, 2, 8, 3, 0, 0, 9, 9, 9, 0, 9, 9 };
        short[][] markerOffsets = { { 35, 1, -6, -13 }, { 35, 2, -4, -3 }, { 35, -1, 0, -8 }, { 35, 3, 0, 0 },
                { 35, 4, 0, 0 } };
    }

    /**
     * Building any instance only refreshes the shared game field; there is no per-instance state.
     */
    StageRenderer() {
        game = GameState.getInstance();
    }

    /**
     * Maps a direction vector to one of 40 discrete direction indices.
     */
    static int angleIndex(int dx, int dy) {
        // A zero vector has no direction and yields 0.
        if (dx == 0 && dy == 0) {
            return 0;
        }
        // Screen y grows downward, so a vertical vector maps to 10 for up and 30 for down, and a
        // horizontal one below maps to 0 for right and 20 for left; ten indices per quarter turn
        // make each step 9 degrees.
        if (dx == 0) {
            return dy < 0 ? 10 : 30;
        }
        if (dy == 0) {
            return dx < 0 ? 20 : 0;
        }
        int a = Math.abs(dx);
        int b = Math.abs(dy);
        // Exact diagonals fall midway between the axes: up-right 5, up-left 15, down-left 25 and
        // down-right 35.
        if (a == b) {
            return dx > 0 ? (dy > 0 ? 35 : 5) : (dy > 0 ? 25 : 15);
        }
        int low;
        int high;
        // The signs choose the quadrant, and a > b (nearer the x axis) chooses its half, giving a
        // span of five indices from low to high. Example: dx=3, dy=-1 points up-right and closer
        // to horizontal, so low=0 and high=5.
        if (dx > 0) {
            if (dy > 0) {
                low = (a > b) ? 35 : 30;
                high = (a > b) ? 40 : 35;
            } else {
                low = (a > b) ? 0 : 5;
                high = (a > b) ? 5 : 10;
            }
        } else {
            if (dy > 0) {
                low = (a > b) ? 20 : 25;
                high = (a > b) ? 25 : 30;
            } else {
                low = (a > b) ? 15 : 10;
                high = (a > b) ? 20 : 15;
            }
        }
        // t is the squared cosine of the angle scaled by 4096; for dx=3, dy=-1 it is 9*4096/10 =
        // 3686. The shift runs in int before widening to long, so |dx| must stay at or below 724
        // for dx*dx<<12 to fit.
        long t = (dx * dx << 12) / (dx * dx + dy * dy);
        // p and q are squares of consecutive cosTable entries, so they are compared with t on
        // the same scale. The search walks from low towards high until t falls between p and q.
        long p = ResourceLoader.cosTable[low] * ResourceLoader.cosTable[low];
        int i = low + 1;
        boolean beforeWrap = true;
        long q;
        do {
            // Only the span starting at 35 reaches index 40. It wraps to 0, and clearing beforeWrap
            // ends the loop after that entry is tested.
            if (i >= 40) {
                i -= 40;
                beforeWrap = false;
            }
            q = ResourceLoader.cosTable[i] * ResourceLoader.cosTable[i];
            // The product is positive exactly when t lies strictly between p and q in either
            // order, so the test holds whether the table values rise or fall across the span.
            if (t == q || (q - t) * (t - p) > 0L) {
                break;
            }
            i++;
            p = q;
        } while (i <= high && beforeWrap);
        // When the walk stops, p and q bracket t; if t is nearer p the index steps back to p's
        // entry, so the closer of the two table directions wins.
        if (Math.abs(q - t) > Math.abs(p - t)) {
            i--;
        }
        // Stepping back from a wrapped 0 gives -1, which becomes 39.
        if (i < 0) {
            i += 40;
        }
        return i;
    }

    /**
     * The unsigned shift by one clears the sign bit, so the remainder lies in 0 to bound-1; bound
     * must be positive.
     */
    static int randomBelow(int bound) {
        return (rng.nextInt() >>> 1) % bound;
    }

    /**
     * Chooses which of count tips the loading screen shows; count must be positive.
     */
    static void chooseTip(int count) {
        tipIndex = randomBelow(count);
    }

    static int randomRange(int low, int high) {
        // Masking the sign bit keeps the dividend non-negative. The result lies in low to high-1
        // and needs high > low.
        return ((rng.nextInt() & 0x7FFFFFFF) % (high - low)) + low;
    }

    /**
     * r holds a source rectangle as x, y, width, height, and flip takes the codes of
     * drawRegionTransform.
     */
    public static void drawSprite(Graphics g, short[] r, int x, int y, int flip, Image img) {
        drawRegionTransform(g, r[0], r[1], r[2], r[3], x, y, flip, img);
    }

    static void drawSpriteClipped(Graphics g, short[] r, int x, int y, int flip, Image img, short[] clip) {
        int cw = r[2], ch = r[3], sx = r[0], sy = r[1];
        // dst is the on-screen rectangle that the region would cover.
        short[] dst = { (short) x, (short) y, r[2], r[3] };
        // The clip is the intersection of dst with clip, which is also given as x, y, width,
        // height, so only their overlap is painted.
        g.setClip((short) Math.max(clip[0], dst[0]), (short) Math.max(clip[1], dst[1]),
                (short) (Math.min(clip[0] + clip[2], dst[0] + dst[2]) - Math.max(clip[0], dst[0])),
                (short) (Math.min(clip[1] + clip[3], dst[1] + dst[3]) - Math.max(clip[1], dst[1])));
        // Only code 0 (as is) and code 1 (mirrored) are drawn; any other code draws nothing.
        switch (flip) {
            default:
                break;
            case 0:
                g.drawImage(img, x - sx, y - sy, 20);
                break;
            case 1:
                g.drawRegion(img, sx, sy, cw, ch, 2, x, y, 20);
        }
    }

    static void drawSpriteMirrorH(Graphics g, short[] r, int x, int y, int flip, Image img) {
        // Swaps 0 with 1 and 2 with 3, which toggles the horizontal mirror of the given code.
        // flip must be 0 to 3.
        drawRegionTransform(g, r[0], r[1], r[2], r[3], x, y, new byte[] { 1, 0, 3, 2 }[flip], img);
    }

    static void drawSpriteMirrorV(Graphics g, short[] r, int x, int y, int flip, Image img) {
        // Swaps 0 with 2 and 1 with 3, which toggles the vertical flip of the given code. flip
        // must be 0 to 3.
        drawRegionTransform(g, r[0], r[1], r[2], r[3], x, y, new byte[] { 2, 3, 0, 1 }[flip], img);
    }

    /**
     * Flip codes: 0 draws as is, 1 mirrors horizontally, 2 flips vertically and 3 does both (a
     * half turn); other codes draw nothing. Anchor 20 is TOP|LEFT, and the clip set here stays in
     * force after the call.
     */
    static void drawRegionTransform(Graphics g, int sx, int sy, int w, int h, int dx, int dy, int flip, Image img) {
        g.setClip(dx, dy, w, h);
        switch (flip) {
            default:
                break;
            case 0:
                // With no transform, the whole sheet is drawn shifted so that (sx, sy) lands on
                // (dx, dy), and the clip cuts it down to the w by h region.
                g.drawImage(img, dx - sx, dy - sy, 20);
                break;
            case 1:
                g.drawRegion(img, sx, sy, w, h, 2, dx, dy, 20);
                break;
            case 2:
                g.drawRegion(img, sx, sy, w, h, 1, dx, dy, 20);
                break;
            case 3:
                g.drawRegion(img, sx, sy, w, h, 3, dx, dy, 20);
        }
    }

    /**
     * Tiles are numbered row by row across the sheet. Example: a 45-pixel-wide sheet with tw=9 has
     * 5 columns, so tile 7 is column 2 of row 1 and the sheet is drawn at (x-18, y-th).
     */
    static void drawGridTile(Graphics g, int x, int y, int tw, int th, int tile, Image img) {
        int cols = img.getWidth() / tw;
        g.setClip(x, y, tw, th);
        g.drawImage(img, x - tile % cols * tw, y - tile / cols * th, 20);
    }

    /**
     * 240 by 320 is the full screen size that the helpers here draw to.
     */
    static void setFullClip(Graphics g) {
        g.setClip(0, 0, 240, 320);
    }

    static void initParticles() {
        // Arrays are allocated only in gameMode 0; in any other mode they keep what they held
        // before, which is null at start.
        if (GameState.gameMode == 0) {
            particleX = new int[particleCount];
            particleY = new int[particleCount];
            particleSpeedX = new byte[particleCount];
            particleSpeedY = new byte[particleCount];
            particleKind = new int[particleCount];
            for (int i = 0; i < particleCount; i++) {
                // nextInt() % 100 keeps the sign of nextInt, so the remainder lies in -99 to 99
                // before it is scaled by 240/100 for x and 320/100 for y.
                particleX[i] = ((effectRng.nextInt() % 100) * 240) / 100;
                particleY[i] = ((effectRng.nextInt() % 100) * 320) / 100;
                particleSpeedX[i] = (byte) (2 + (((effectRng.nextInt() % 100) << 2) / 100));
                particleSpeedY[i] = (byte) (1 + (((effectRng.nextInt() % 100) << 2) / 100));
                particleKind[i] = (byte) randomBelow(1);
            }
        }
    }

    /**
     * When max >= min the result runs from min to max inclusive; for example, 240 and 360 give 121
     * possible values starting at 240.
     */
    public static final int randomBetween(int min, int max) {
        return Math.abs(rng.nextInt()) % (max - min + 1) + min;
    }

    static void drawRain(Graphics g, int phase) {
        // Rain appears only in gameMode 0 or in scenes 1 and 3; otherwise nothing moves and
        // nothing is drawn.
        if (GameState.gameMode == 0 || game.currentScene == 3 || game.currentScene == 1) {
            int mode = 2;

            // dropTick goes to 1, then to 2, which resets it, so drops move only on every second
            // call.
            if (++dropTick > 1) {
                dropTick = 0;
                for (int i = (dropPositions.length >> 1) - 1; i >= 0; --i) {
                    switch (mode) {
                    case 1:
                        dropPositions[(i << 1) + 1] = (short) (dropPositions[(i << 1) + 1] - 2);
                        dropPositions[i << 1] = (dropPositions[(i << 1) + 1] >= 0) ? dropPositions[i << 1] : (short) (randomBetween(0, 240));
                        dropPositions[(i << 1) + 1] = (dropPositions[(i << 1) + 1] >= 0) ? dropPositions[(i << 1) + 1] : (short) (randomBetween(320, 100));
                        break;
                    case 2:
                        // With mode fixed at 2, each update moves a drop 2 pixels left and 2
                        // pixels up.
                        dropPositions[i << 1] = (short) (dropPositions[i << 1] - 2);
                        dropPositions[(i << 1) + 1] = (short) (dropPositions[(i << 1) + 1] - 2);
                        // Once a drop's y goes negative it respawns with x drawn from 240 to 360;
                        // every pair starts at (0, 0), so the first update respawns all 35 drops.
                        dropPositions[i << 1] = (dropPositions[(i << 1) + 1] >= 0) ? dropPositions[i << 1] : (short) (randomBetween(240, 360));
                        dropPositions[(i << 1) + 1] = (dropPositions[(i << 1) + 1] >= 0) ? dropPositions[(i << 1) + 1] : (short) (randomBetween(320, 100));
                        break;
                    default:
                        break;
                    }
                }
            }
            setFullClip(g);
            for (int i = (dropPositions.length >> 1) - 1; i >= 0; i--) {
                // dropFrame[0] advances once per drop rather than once per call, so neighbouring
                // drops show consecutive entries of spriteFrames[0] (0, 0, 1, 1), and with 35
                // drops the pattern shifts by three entries between calls.
                if (dropFrame[0] >= spriteFrames[0].length - 1) {
                    dropFrame[0] = 0;
                } else {
                    dropFrame[0]++;
                }
                setFullClip(g);

                // Drops are 9 x 9 tiles from tileImages[35], drawn 84 pixels left of and 10 pixels
                // above the stored coordinates.
                drawGridTile(g, dropPositions[i << 1] - 84, dropPositions[(i << 1) + 1] - 10, 9, 9, spriteFrames[0][dropFrame[0]], game.tileImages[35]);
            }
        }
    }

    static int widthOf(Image img) {
        return img.getWidth();
    }

    static int heightOf(Image img) {
        return img.getHeight();
    }

    static void resetCycles() {
        // Puts every slot back at position 0, a value that the next nextCycleValue call on that
        // slot steps past before reading.
        for (int i = 0; i < cycleIndex.length; i++) {
            cycleIndex[i] = 0;
        }
    }

    static int nextCycleValue(int slot, int axis) {
        // The index advances before the read and wraps to 0 after the last entry. Example with
        // axis 7 ({0, 1, 2, 1}) from a reset slot: 1, 2, 1, 0, 1. A slot keeps its position when
        // used with another axis, and a position at or past that table's last index wraps to 0.
        if (cycleIndex[slot] >= cycleTables[axis].length - 1) {
            cycleIndex[slot] = 0;
        } else {
            cycleIndex[slot]++;
        }
        return cycleTables[axis][cycleIndex[slot]];
    }

    static void drawLockedMarker(Graphics g, int x, int y, int index) {
        // markerPoses[0] lists each of the 12 poses twice, so a pose holds for two values of
        // frameCursor. frameCursor must stay below 24.
        byte pose = markerPoses[0][frameCursor];
        // Each pose is a run of four-short groups: a sheet, a signed rect number counted from one,
        // and x and y offsets from (x, y).
        short[] set = spriteSequences[0][pose];
        for (int i = 0; i < set.length >> 2; i++) {
            int base = i << 2;
            short sheet = set[base];
            // Example: frameCursor 5 picks pose 2, the group {3, 3, -6, -21}, so rect 2 reads
            // spriteRects[0][8..11] = 34, 0, 12, 21 and a 12 by 21 region of effectImages[3] is
            // drawn at (x-6, y-21).
            int rect = Math.abs(set[base + 1]) - 1;
            short ox = set[base + 2];
            short oy = set[base + 3];

            short b = set[base + 1];
            int flip;
            // A negative rect field selects the horizontal mirror, a negative sheet field the
            // vertical flip, and both together code 3.
            if (sheet >= 0 && b >= 0) {
                flip = 0;
            } else if (sheet >= 0 && b < 0) {
                flip = 1;
            } else if (sheet < 0 && b >= 0) {
                flip = 2;
            } else {
                flip = 3;
            }
            Image src = game.effectImages[sheet];
            drawRegionTransform(g, spriteRects[0][rect << 2], spriteRects[0][(rect << 2) + 1],
                    spriteRects[0][(rect << 2) + 2], spriteRects[0][(rect << 2) + 3], x + ox, y + oy, flip, src);
        }
    }

    /**
     * Draws the edge wipe that closes in from all four sides, one step per call.
     */
    static void drawFade(Graphics g) {
        // A wipe lasts fadeWidth drawn calls; the call after fadeRemaining reaches 0 draws
        // nothing, clears fadeActive and restores fadeRemaining for the next wipe.
        if (fadeActive) {
            if (fadeRemaining > 0) {
                if (fadeImage == null) {
                    // The strip is built once and cached at 20 columns by 320 rows; the buffer
                    // size of 6400 and the row stride of 20 match fadeWidth's value of 20.
                    int[] rgb = new int[6400];
                    for (int y = 0; y < 320; y++) {
                        if (y == 0) {
                            for (int x = 0; x < fadeWidth; x++) {
                                // Row 0 fades from opaque at x=0 to nearly clear at x=19: alpha is
                                // 255 - x*255/20, giving 255, 243 and so on down to 13, while red
                                // stays at 197 and green and blue at 0.
                                int alpha = 255 - x * 255 / fadeWidth & 0xff;
                                int red = 197 - 0 * x / fadeWidth & 0xff;
                                int green = 0 - 0 * x / fadeWidth & 0xff;
                                int blue = 0 - 0 * x / fadeWidth & 0xff;
                                rgb[x + y * 20] = alpha << 24 | red << 16 | green << 8 | blue;
                            }
                        } else {
                            // Every later row is a copy of row 0, so the strip is a horizontal
                            // gradient.
                            System.arraycopy(rgb, 0, rgb, y * fadeWidth, 20);
                        }
                    }
                    fadeImage = Image.createRGBImage(rgb, fadeWidth, 320, true);
                }
                g.setClip(0, 0, 240, 320);
                // left and right edges
                g.drawRegion(fadeImage, 0, 0, fadeWidth, 320, 0, fadeRemaining - fadeWidth, 0, 0);
                g.drawRegion(fadeImage, 0, 0, fadeWidth, 320, 0x02, 240 - fadeRemaining, 0, 0);
                // top and bottom edges
                g.drawRegion(fadeImage, 0, 0, fadeWidth, 240, 0x05, 0, fadeRemaining - fadeWidth, 0);
                g.drawRegion(fadeImage, 0, 0, fadeWidth, 240, 0x07, 0, 320 - fadeRemaining, 0);
                fadeRemaining--;
            } else {
                fadeActive = false;
                fadeRemaining = fadeWidth;
            }
        }
    }

    static void drawScreenFade(Graphics g, boolean fadeOut, int step) {
        if (fadeOut) {
            // Fading out adds step while fadeAlpha is at most 230 and otherwise pins it to 255;
            // with step 10 the values run on through 230, 240 and 255.
            if (fadeAlpha <= 230) {
                fadeAlpha += step;
            } else {
                fadeAlpha = 255;
            }
        } else {
            // Fade-in clamps at 0, and reaching 0 also clears slotFlags[0] and slotFlags[3].
            if (fadeAlpha >= step) {
                fadeAlpha -= step;
            } else {
                fadeAlpha = 0;
                game.slotFlags[0] = 0;
                game.slotFlags[3] = 0;
            }
        }
        setFullClip(g);

        int alpha = fadeAlpha;
        // A fresh 240 by 320 buffer is allocated on each call, and its entries start at 0, so the
        // masked colour bits stay 0 and every pixel is black at the current alpha.
        int[] rgb = new int[240 * 320];

        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = (alpha << 24) | (rgb[i] & 0x00ffffff);
        }

        // With processAlpha true, drawRGB blends the overlay over what is already drawn; the scan
        // length of 240 matches the row width.
        g.drawRGB(rgb, 0, 240, 0, 0, 240, 320, true);
    }

    static void drawArrowMarks(Graphics g, int x, int y, int shape, int color) {
        setFullClip(g);
        g.setColor(color);
        // Shapes are centred on row 74 at x; y is not read. Case 0 is a 4-row triangle widening
        // downward and case 1 one widening upward. Case 2 is a double chevron pointing left, with
        // the second copy 4 pixels further left. Case 3 is the mirrored double chevron pointing
        // right.
        switch (shape) {
        case (0): {
            for (int i = 0; i < 4; i++) {
                // Row i spans 2i+1 pixels, from x-i to x+i.
                g.drawLine(x - i, i + 74, x + i, i + 74);
            }

            break;
        }
        case (1): {
            for (int i = 0; i < 4; i++) {
                g.drawLine(x - i, 74 - i, x + i, 74 - i);
            }

            break;
        }
        case (2): {
            g.setColor(color);
            for (int i = 0; i < 4; i++) {
                // Each arm row is 3 pixels wide, from x+i-2 to x+i, and moves right as i grows, so
                // the upper and lower arms meet in a point on the left at row 74.
                g.drawLine(x + i - 2, 74 - i, x + i, 74 - i);
            }

            for (int i = 0; i < 4; i++) {
                g.drawLine(x + i - 2, i + 74, x + i, i + 74);
            }

            for (int i = 0; i < 4; i++) {
                g.drawLine(x + i - 2 - 4, 74 - i, x + i - 4, 74 - i);
            }

            for (int i = 0; i < 4; i++) {
                g.drawLine(x + i - 2 - 4, i + 74, x + i - 4, i + 74);
            }

            break;
        }
        case (3): {
            g.setColor(color);
            for (int i = 0; i < 4; i++) {
                g.drawLine(x - i + 2, 74 - i, x - i, 74 - i);
            }

            for (int i = 0; i < 4; i++) {
                g.drawLine(x - i + 2, i + 74, x - i, i + 74);
            }

            for (int i = 0; i < 4; i++) {
                g.drawLine(x - i + 2 + 4, 74 - i, x - i + 4, 74 - i);
            }

            for (int i = 0; i < 4; i++) {
                g.drawLine(x - i + 2 + 4, i + 74, x - i + 4, i + 74);
            }

            break;
        }
        default:
            break;
        }
    }

    /**
     * Draws a number from a strip of digit glyphs, right to left; mode selects
     * the alignment of the starting position.
     */
    static final void drawNumber(Graphics g, Image img, int x, int y, int dw, int dh, int num, int mode) {
        // The string's length gives the digit count used for alignment. Digits come from num % 10,
        // and the glyph for digit d sits d*dw pixels into the strip; 0 still draws one glyph
        // because the loop runs at least once.
        String numStr = num + "";

        int curX = x;
        int curW = dw;
        if (mode == 1) {
            // Mode 1 roughly centres the number on x: with dw=8 and three digits, curX = x + 21/2
            // - 8 + 1 = x + 3, and the glyphs land at x+3, x-4 and x-11, spanning x-11 to x+10.
            curX = x + ((dw - 1) * numStr.length()) / 2 - dw + 1;
        } else if (mode == 2) {
            // Mode 2 starts far enough right that the leftmost glyph lands near x: dw=8 with three
            // digits gives curX = x + 18, then x+11 and x+4.
            curX = x + (dw + 1) * (numStr.length() - 1);
        } else if (mode == 3) {
            // Mode 3, like any other unlisted mode, puts the last digit at x, so the number grows
            // leftward from there.
            curX = x;
        }
        do {
            g.setClip(curX, y, curW, dh);
            // Shifting the strip left by digit*dw brings that digit's glyph under the clip window.
            g.drawImage(img, curX - num % 10 * dw, y, 20);
            num /= 10;
            // Each earlier digit sits dw-1 pixels further left, so neighbouring glyphs overlap by
            // one column.
            curX -= curW - 1;
        } while (num != 0);
        // The loop leaves the clip on the last glyph, so the full screen is restored before
        // returning.
        setFullClip(g);
    }
}
