/*
 * Loads the game's binary tables, images, sounds and saves, and keeps them in static fields and in
 * the GameState singleton. A constructed instance records itself and GameState. startLoading then
 * runs run on a new thread, which, by loadMode, loads one scene's map, art, object and track
 * tables, loads scene 60, or loads the world-map images, and sets GameState.fastLoad when it ends.
 * Each binary table file is copied whole into fileBytes. The readPos cursor then moves through it
 * via seekSection and the read helpers, which decode big-endian values behind unsigned-byte
 * counts. Images fill GameState slots from paths built by toResourcePath, some recoloured by
 * rewriting their PNG palette before decoding, and three RecordStores hold one save record each.
 */
package act_02;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// 资源加载器：异步读取地图/人物/绘制等二进制数据，管理图片的惰性加载与释放
public final class ResourceLoader
        implements Runnable {

    /**
     * Filled by loadPersonData from the third PersonData position through readShort4D, so every
     * level holds at most 255 entries.
     */
    static short[][][][] enemyScripts = null;

    /**
     * Read per scene by loadTrackData. It becomes null when the track file marks the current
     * scene's section as absent.
     */
    static short[][][] enemyWaves = null;

    /**
     * Read per scene from the second SpData position. The count is an unsigned byte, so a scene
     * has at most 255 values, and the field is null when the scene has no such section.
     */
    static int[] playerSpawns;

    /**
     * Read from OtherData position 7 as a three-level short table, with every count an unsigned
     * byte.
     */
    static short[][][] otherTiles;
    public static short[][][] effectClips;
    static short[][][] bossScripts;
    static short[][][] actorScripts;
    static short[][][] enemyDemoScripts;

    /**
     * Set by loadDrawData from DrawActorData. pictureFrames, drawLayer1 and pictureSequences use
     * unsigned-byte lengths at every level, while highPictureFrames and drawSeqB to drawSeqD take
     * their innermost length from a signed short.
     */
    static short[][][] pictureFrames;
    static short[][][] highPictureFrames;
    static short[][][] drawSeqB;
    static short[][][] drawSeqC;
    static short[][][] drawSeqD;
    static short[][][] drawLayer1;
    static short[][][] pictureSequences;
    /**
     * Filled by loadEffectData from DrawOtherData. effectSeqA and effectSeqB are the two that use
     * short innermost lengths.
     */
    public static short[][][] effectFrames;
    static short[][][] effectSeqA;
    static short[][][] effectSeqB;
    /**
     * Per-scene table from SpData position 11, replaced on each scene load.
     */
    public static short[][] trapTable;

    /**
     * loadOtherData assigns the same array to Config.itemEffects, so both names refer to one table
     * and a change through either is seen by the other.
     */
    static short[][] itemEffectTable;
    /**
     * Rows are read with a short length, so a row may exceed 255 values, unlike most tables here.
     */
    static short[][] clipRects;
    /**
     * This and the following per-scene tables up to objectTableI are set from SpData using the
     * scene index as the section. A table is null when that scene's section flag is zero. If an
     * earlier read throws, the table keeps its previous value.
     */
    static short[][] exitTable;
    static short[][] pathPoints;
    static short[][] damageAreaTable;
    static short[][] platformTable;
    static short[][] npcTable;
    static short[][] monsterTable;
    static short[][] pathTable;
    /**
     * Read from trackInfor together with enemyWaves and enemyDemoScripts for the current scene.
     */
    static short[][] enemyTable;
    static short[][] itemTable;
    static short[][] bossTable;
    static short[][] lockZones;
    static short[][] snagAreas;
    static short[][] objectTableI;
    public static short[][] effectBoxSizes;
    public static short[][][] effectSequences;
    /**
     * Three levels of signed bytes from DrawOtherData position 7.
     */
    static byte[][][] attackFrames;
    static short[][][] attackRects;
    /**
     * Rows of signed bytes from OtherData position 10.
     */
    static byte[][] actionTables;
    /**
     * Indexed by scene number. Each row lists the t<id> images that loadTextImages loads for that
     * scene on top of commonTextIds.
     */
    private static byte[][] sceneTextIds;
    public static byte[][] effectBoxOffsets;
    static byte[][] bodySizes;
    static byte[][] bodyOffsets;
    static byte[][] attackIds;
    static byte[][] otherBytesC;
    static byte[][] cameraPans;
    /**
     * Each row begins with an act image id, followed by the scene numbers that use it.
     * loadMapTiles scans the whole table for rows naming the current scene.
     */
    private static byte[][] tileEntries;
    /**
     * Indexed by scene number. loadBackdrop reads element 0 as the tile sheet id and the later
     * elements as back/ image ids, and a value of -1 at element 1 means the scene has no layers.
     */
    private static byte[][] sceneBackdrops;
    /**
     * A single byte row from OtherData position 4, so it holds at most 255 entries.
     */
    static byte[] cosTable;
    /**
     * loadImageSet set 0 fills all four slots from logo/0 to logo/3. Set 3 clears every slot
     * except the last.
     */
    static Image[] sceneImages = new Image[4];
    // LOGO图片集
    static Image[] logoImages = new Image[8];
    /**
     * The string tables below are filled by loadStringData, and each one is null if its read
     * failed.
     */
    static String[] interfaceTexts;
    static String[] creditLines;
    static String[] speakerNameTable;
    static String[] promptTexts;
    static String[] helpPages;
    /**
     * Image ids loaded as t<id> for every scene by loadTextImages and kept by clearUnused when
     * other tile images are dropped.
     */
    private static final byte[] commonTextIds = {0, 1, 2, 3, 4, 5, 6, 17, 18, 19, 20, 21, 24, 25, 26, 29, 30, 31, 34, 36, 37, 40, 41, 42, 56, 58, 59, 60, 61, 62, 63, 68, 70, 71, 72, 75, 76, 77};
    /**
     * The act image slots that clearUnused keeps.
     */
    private static final byte[] keptActIds = {0, 1, 2, 3, 4, 23, 25, 26, 27, 28, 29, 30, 31, 32};
    /**
     * Act image slots tinted by tile group in loadTileSet and loadTileGroup.
     */
    private static final byte[] armSlotIds = {0, 2, 26, 29, 32};
    /**
     * Act image slots always loaded untinted.
     */
    private static final byte[] baseSlotIds = {1, 3, 4, 23, 25, 27, 28, 30, 31};
    /**
     * Byte offsets into StringData, each pointing at a short count followed by that many UTF
     * strings. loadStringData reads entries 1 to 6 and never entry 0.
     */
    private static final short[] stringOffsets = {0, 0, 229, 229, 816, 1522, 1669};

    /**
     * Entry 0 and the entries starting with /res/ are full resource names. The rest are folders
     * that go after /res/ through toResourcePath, with a number appended; for example entry 1 plus
     * 5 gives /res/act/5, and loadImage adds .png.
     */
    private static final String[] pathPrefixes = {
            "/res/",     // 0
            "act/",   // 1
            "back/",  // 2
            "data/",  // 3
            "gm/",    // 4
            "menu/",  // 5
            "project/",    // 6
            "role/",       // 7
            "select/",   // 8
            "tell/",    // 9
            "/res/SpData",   // 10
            "/res/DrawActorData", // 11
            "/res/DrawOtherData", // 12
            "/res/OtherData",     // 13
            "/res/StringData", // 14
            "/res/PersonData",  // 15
            "smallgame/",  // 16
            "tip/",      // 17
            "/res/trackInfor",  // 18
            "house/",  // 19
            "/res/CgInfor",  // 20
            "cg/",  // 21
            "treasure/",  // 22
            "armament/",  // 23
            "map/",  // 24
            "worldmap/",  // 25
            "statusBar/",  // 26
            "head/",       // 27
            "music/",      // 28
            "armLevel/",  // 29
            "pet/",    // 30
            "logo/",   // 31
            "logonew/"     // 32
    };

    private byte[] fileBytes; // 当前读取的数据文件内容
    private int readPos; // fileBytes 中的读取位置

    // 加载线程要执行的任务
    private static int loadMode = -1;

    /**
     * Set by the constructor. Every static method here that touches gameState needs an instance to
     * have been built first.
     */
    private static GameState gameState;
    /**
     * Created by loadImageSet set 2, which must run before playMusic or stopMusic can act on it.
     */
    private static Player musicPlayer;
    /**
     * The most recently constructed loader. startLoading hands it to each new loading thread.
     */
    private static ResourceLoader instance;

    /**
     * Both statics are overwritten, so a later construction replaces the loader that startLoading
     * uses.
     */
    public ResourceLoader() {
        gameState = GameState.getInstance();
        instance = this;
    }

    /**
     * The three cleared images are the ones loadBackdrop refills on a scene load. The caller
     * returns at once, while the new thread runs the job that m selects through loadMode.
     */
    static void startLoading(int m) {
        loadMode = m;

        gameState.backdropImages = null;
        gameState.frameImage = null;
        gameState.bannerImage = null;

        new Thread(instance).start();
    }

    /**
     * sceneBackdrops[index][0] names both the tile sheet (/res/<id>) and the stage passed to
     * initBackdrop, and entries from [1] on name back/ images. A null tile sheet makes getWidth
     * throw, which the callers catch.
     */
    private static void loadBackdrop(int index) {
        // The sheet is cut into 16-pixel tiles, so tilesetCols is the width divided by 16; a
        // 128-pixel sheet gives 8 columns.
        gameState.bannerImage = loadImage(toResourcePath(String.valueOf(sceneBackdrops[index][0])));
        gameState.tilesetCols = (byte) (gameState.bannerImage.getWidth() / 16);
        // With -1 the method returns before any layer array is rebuilt, so those arrays keep
        // whatever they held before.
        switch (sceneBackdrops[index][1]) {
            case -1:
                return;
        }
        // Element 0 is the tile sheet, so the row {5, 3, 4} gives n = 2 layers, loaded from back/3
        // and back/4.
        int n = sceneBackdrops[index].length - 1;

        gameState.backdropImages = new Image[n];
        gameState.backdropWidths = new short[n];
        gameState.layerX = new short[n];
        gameState.backdropY = new short[n];
        gameState.backdropOffsets = new short[n];
        gameState.backdropTypes = new short[n];
        gameState.backdropAutoScroll = new byte[n];
        gameState.backdropSpeeds = new byte[n];
        for (int i = 1; i < sceneBackdrops[index].length; i++) {
            gameState.backdropImages[i - 1] = loadImage(toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[2])).append(sceneBackdrops[index][i]).toString()));
        }
        // Scene 2 starts its backdrop with 0 rather than with its sheet id, which the other scenes
        // pass.
        if (index == 2) {
            gameState.initBackdrop(0);
            return;
        }
        gameState.initBackdrop(sceneBackdrops[index][0]);
    }

    /**
     * Prepends /res/ without adding an extension, so "t34" becomes "/res/t34".
     */
    static String toResourcePath(String s) {
        return new StringBuffer(String.valueOf(pathPrefixes[0])).append(s).toString();
    }

    /**
     * Each table is read with the scene index as the section, so seekSection follows that scene's
     * offset inside the table's block. Only some of the twenty header positions are used.
     */
    private void loadObjectData(int index)
    {
        int debug = 0; // 哪个地方出错
        try {
            readPos = 0;

            DataInputStream dis = new DataInputStream(
                    Runtime.getRuntime().getClass().getResourceAsStream(pathPrefixes[10]));

            // The buffer size comes from available(), which is taken as the length of the whole
            // resource.
            fileBytes = new byte[dis.available()];
            dis.readFully(fileBytes);

            debug = 1;

            // The header is twenty big-endian ints, 80 bytes in all. Each entry is the start of
            // one table's block, measured from the start of the file.
            int[] pos = new int[20];
            for (int j = 0; j < pos.length; j++) {
                pos[j] = readInt();
            }

            debug = 2;
            exitTable = readShortTable(index, pos[0]);

            debug = 3;
            playerSpawns = readIntArray(index, pos[1]);

            damageAreaTable = readShortTable(index, pos[6]);

            debug = 4;
            itemTable = readShortTable(index, pos[7]);

            debug = 5;
            monsterTable = readShortTable(index, pos[9]);

            debug = 7;
            trapTable = readShortTable(index, pos[11]);

            debug = 8;
            npcTable = readShortTable(index, pos[13]);

            debug = 9;
            pathTable = readShortTable(index, pos[14]);

            debug = 10;
            pathPoints = readShortTable(index, pos[15]);

            debug = 12;
            objectTableI = readShortTable(index, pos[17]);

            debug = 13;
            platformTable = readShortTable(index, pos[18]);

            debug = 15;

            // Dropping the buffer frees the file's memory. The read helpers then have nothing to
            // read until the next load fills fileBytes again.
            fileBytes = null;
            dis.close();
        } catch (Exception e) {
            // The first failing section skips all the ones after it, and those tables keep
            // whatever they held before. debug names the stage reached.
            System.out.println(new StringBuffer("loadObjectData error ex = ").append(e).append(" debug = ").append(debug).toString());
        }
    }

    /**
     * The trackInfor header holds three table positions, each read per scene in the same way as
     * SpData.
     */
    private void loadTrackData(int index) {
        try {
            readPos = 0;
            DataInputStream dis = new DataInputStream(
                    Runtime.getRuntime().getClass().getResourceAsStream(pathPrefixes[18]));

            fileBytes = new byte[dis.available()];
            dis.readFully(fileBytes);

            int[] pos = new int[3];
            for (int i = 0; i < pos.length; i++) {
                pos[i] = readInt();
            }

            // A scene without an enemy section leaves all three tables null, since each read
            // returns null on an unset flag.
            enemyTable = readShortTable(index, pos[0]);
            enemyDemoScripts = readShort3D(index, pos[1]);
            enemyWaves = readShort3D(index, pos[2]);

            fileBytes = null;
            dis.close();
        } catch (Exception e) {
            System.out.println(new StringBuffer("loadTrackData error ex = ").append(e).append(" debug = ").append(0).toString());
        }
    }

    /**
     * Reads DrawActorData's seven tables whole, with section -1, so no per-scene lookup takes
     * place.
     */
    final void loadDrawData() {
        try {
            readPos = 0;
            DataInputStream dis = new DataInputStream(
                    Runtime.getRuntime().getClass().getResourceAsStream(pathPrefixes[11]));

            fileBytes = new byte[dis.available()];
            dis.readFully(fileBytes);

            int[] pos = new int[7];
            for (int i = 0; i < pos.length; i++) {
                pos[i] = readInt();
            }

            // The section is -1, so each position here points directly at a table's count byte.
            pictureFrames = readShort3D(-1, pos[0]);
            drawLayer1 = readShort3D(-1, pos[1]);
            pictureSequences = readShort3D(-1, pos[2]);
            highPictureFrames = readShort3DJagged(-1, pos[3]);
            drawSeqB = readShort3DJagged(-1, pos[4]);
            drawSeqC = readShort3DJagged(-1, pos[5]);
            drawSeqD = readShort3DJagged(-1, pos[6]);

            fileBytes = null;
            dis.close();
        } catch (Exception e) {
            System.out.println(new StringBuffer("loadDrawData error ex = ").append(e).toString());
        }
    }

    /**
     * Reads twelve whole tables from DrawOtherData. A failure logs the same text as loadDrawData,
     * so the two can only be told apart by where they are called.
     */
    final void loadEffectData() {
        try {
            readPos = 0;
            DataInputStream dis = new DataInputStream(
                    Runtime.getRuntime().getClass().getResourceAsStream(pathPrefixes[12]));

            fileBytes = new byte[dis.available()];
            dis.readFully(fileBytes);

            int[] pos = new int[12];
            for (int i = 0; i < pos.length; i++) {
                pos[i] = readInt();
            }

            // The order of assignments follows the header positions one by one, so pos[i] always
            // feeds the i-th table in the file's layout.
            effectFrames = readShort3D(-1, pos[0]);
            effectClips = readShort3D(-1, pos[1]);
            effectSequences = readShort3D(-1, pos[2]);
            effectBoxSizes = readShortTable(-1, pos[3]);
            effectBoxOffsets = readByteTable(-1, pos[4]);
            bodySizes = readByteTable(-1, pos[5]);
            bodyOffsets = readByteTable(-1, pos[6]);
            attackFrames = readByte3D(-1, pos[7]);
            attackRects = readShort3D(-1, pos[8]);
            attackIds = readByteTable(-1, pos[9]);
            effectSeqA = readShort3DJagged(-1, pos[10]);
            effectSeqB = readShort3DJagged(-1, pos[11]);

            fileBytes = null;
            dis.close();
        } catch (Exception e) {
            System.out.println(new StringBuffer("loadDrawData error ex = ").append(e).toString());
        }
    }

    /**
     * Reads OtherData, which fills sceneBackdrops, tileEntries and sceneTextIds. loadBackdrop,
     * loadMapTiles and loadTextImages index those, so this must have run before any scene load.
     */
    final void loadOtherData() {
        // The same buffer-and-cursor pattern as the other loaders is used here, with twenty-two
        // header positions.
        try {
            readPos = 0;
            DataInputStream dis = new DataInputStream(
                    Runtime.getRuntime().getClass().getResourceAsStream(pathPrefixes[13]));

            fileBytes = new byte[dis.available()];
            dis.readFully(fileBytes);

            int[] pos = new int[22];
            for (int i = 0; i < pos.length; i++) {
                pos[i] = readInt();
            }

            otherBytesC = readByteTable(-1, pos[0]);
            sceneBackdrops = readByteTable(-1, pos[1]);

            readIntMatrix(-1, pos[2]);
            readIntMatrix(-1, pos[3]);

            cosTable = readByteArray(-1, pos[4]);

            tileEntries = readByteTable(-1, pos[5]);

            // One table is stored in two places, here and in Config.
            Config.itemEffects = itemEffectTable = readShortJagged(-1, pos[6]);

            otherTiles = readShort3D(-1, pos[7]);

            cameraPans = readByteTable(-1, pos[8]);

            lockZones = readShortTable(-1, pos[9]);

            actionTables = readByteTable(-1, pos[10]);

            // pos[11] is not read; sceneTextIds comes from pos[12].
            sceneTextIds = readByteTable(-1, pos[12]);

            // The backdrop table is stored in GameState rather than in this class.
            GameState.backdropTable = readShortTable(-1, pos[13]);
            readShortTable(-1, pos[14]);

            readByteTable(-1, pos[15]);

            // Obstacle areas, read as rows of up to 255 shorts.
            snagAreas = readShortTable(-1, pos[16]);
            readByteArray(-1, pos[17]);

            readByteTable(-1, pos[18]);
            readByteTable(-1, pos[19]);
            readShortTable(-1, pos[20]);

            // Read last, from the final header position. If any earlier read throws, this and
            // every later field keep their old values.
            clipRects = readShortJagged(-1, pos[21]);

            fileBytes = null;
            dis.close();
        } catch (Exception e) {
            System.out.println(new StringBuffer("loadOtherData error ex = ").append(e).toString());
        }
    }

    /**
     * Reads PersonData from five positions. enemyScripts is the only four-level table.
     */
    final void loadPersonData() {
        // Same pattern as the other loaders, using five header positions of which four are read.
        try {
            readPos = 0;
            DataInputStream dis = new DataInputStream(
                    Runtime.getRuntime().getClass().getResourceAsStream(pathPrefixes[15]));

            fileBytes = new byte[dis.available()];
            dis.readFully(fileBytes);

            int[] pos = new int[5];
            for (int i = 0; i < pos.length; i++) {
                pos[i] = readInt();
            }

            actorScripts = readShort3D(-1, pos[0]);
            bossScripts = readShort3D(-1, pos[1]);
            enemyScripts = readShort4D(-1, pos[2]);
            bossTable = readShortTable(-1, pos[3]);

            fileBytes = null;
            dis.close();
        } catch (Exception e) {
            System.out.println(new StringBuffer("loadPersonData error ex = ").append(e).toString());
        }
    }

    /**
     * Opens a fresh stream instead of using fileBytes, skips to startPos, reads a signed short
     * count and then that many readUTF strings, each prefixed by its two-byte length. Returns null
     * if any step throws.
     */
    static String[] readStringTable(String path, int startPos) {
        try {
            DataInputStream dis = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(path));
            dis.skip(startPos);

            String[] strings = new String[dis.readShort()];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = dis.readUTF();
            }
            dis.close();
            return strings;
        } catch (Exception e) {
            System.out.println(new StringBuffer("Read Dialog Error: ").append(e).append(" path = ").append(path).toString());
        }
        return null;
    }

    /**
     * Static and independent of fileBytes, so it can run before any loader instance reads a data
     * file.
     */
    static void loadStringData() {
        try {
            String path = pathPrefixes[14];
            // interfaceTexts and promptTexts both start at offset 229, so they are separate arrays
            // read from the same table. The fifth table holds the armour upgrade's titles and the
            // sixth the talk pages that GameState.openTalkPage opens.
            creditLines = readStringTable(path, stringOffsets[1]);
            interfaceTexts = readStringTable(path, stringOffsets[2]);
            promptTexts = readStringTable(path, stringOffsets[3]);
            helpPages = readStringTable(path, stringOffsets[4]);
            GameState.armourTitles = readStringTable(path, stringOffsets[5]);
            GameState.talkPages = readStringTable(path, stringOffsets[6]);
        } catch (Exception e) {
            System.out.println(new StringBuffer("loadStringData error ex = ").append(e).toString());
        }
    }

    /**
     * A loop count of -1 makes the player repeat without end. soundOn turns true only after start
     * has returned without an exception.
     */
    static void playMusic() {
        try {
            musicPlayer.setLoopCount(-1);
            musicPlayer.start();
            gameState.soundOn = true;
        } catch (MediaException e) {
            System.out.println(new StringBuffer("playeMusic = ").append(e).toString());
        }
    }

    /**
     * Always stops the player, but only isStop true clears soundOn, so with false the flag
     * still reads true after stopping.
     */
    static void stopMusic(boolean isStop) {
        try {
            musicPlayer.stop();
            if (!isStop) {
                return;
            }
            gameState.soundOn = false;
        } catch (Exception e) {
            System.out.println(new StringBuffer("stopMusic = ").append(e).toString());
        }
    }

    /**
     * The logo jingle player. It is null until loadSound prepares it and again after stopSound or
     * onDecline.
     */
    private static Player soundPlayer = null;

    /**
     * stopSound acts only while this is true. Nothing in this class sets it.
     */
    static boolean soundStarted;

    /**
     * Returns at once when a player already exists, so repeated calls keep the one prepared
     * player. realize and prefetch acquire its resources ahead of time so that a later start has
     * less to do.
     */
    static void loadSound() {
        try {
            if (soundPlayer != null) {
                return;
            }
            DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream("/res/sound.mid"));

            soundPlayer = Manager.createPlayer(dis, "audio/midi");

            soundPlayer.realize();
            soundPlayer.prefetch();

            if (soundPlayer == null) {
                return;
            }
            dis.close();
            // Asks the VM to collect garbage after the stream is released.
            System.gc();
        } catch (Exception e) {
            System.out.println(new StringBuffer("loadMusicG er: ").append(e).toString());
        }
    }

    /**
     * A player already in the STARTED state is left alone, so a repeated call does not restart the
     * jingle.
     */
    static void playSound() {
        try {
            if (soundPlayer.getState() == Player.STARTED) {
                return;
            }
            soundPlayer.setLoopCount(-1);
            soundPlayer.start();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    /**
     * After close, the field is set to null so that a later loadSound builds a new player instead
     * of returning early.
     */
    static void stopSound() {
        try {
            if (!soundStarted) {
                return;
            }
            soundPlayer.stop();
            soundPlayer.close();
            soundPlayer = null;
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    /**
     * The sound prompt's "no": the logo jingle that loadSound prepared is closed unplayed, and as
     * soundStarted stays false no music starts after the logo roll. The settings can still turn
     * the music on.
     */
    static void onDecline() {
        if (soundPlayer != null) {
            soundPlayer.close();
            soundPlayer = null;
        }
    }

    /**
     * Reads an unsigned-byte count and then that many big-endian ints, so at most 255 values. With
     * section != -1 the data is looked up per section, and null means the section has no entry.
     */
    private int[] readIntArray(int section, int pos) {
        if (!seekSection(section, pos)) {
            return null;
        }
        int[] array = new int[readUnsignedByte()];
        for (int i = 0; i < array.length; i++) {
            array[i] = readInt();
        }
        return array;
    }

    /**
     * The section argument is not used, so pos is always taken as the start of the data. The row
     * count and each row length are unsigned bytes, at most 255.
     */
    private int[][] readIntMatrix(int section, int pos) {
        if (!seekSection(-1, pos)) {
            return null;
        }
        int[][] matrix = new int[readUnsignedByte()][];
        for (int i = 0; i < matrix.length; i++) {
            matrix[i] = new int[readUnsignedByte()];
            for (int j = 0; j < matrix[i].length; j++) {
                matrix[i][j] = readInt();
            }
        }
        return matrix;
    }

    /**
     * The section is not used; pos must point at the count byte.
     */
    private byte[] readByteArray(int section, int pos) {
        if (!seekSection(-1, pos)) {
            return null;
        }
        byte[] array = new byte[readUnsignedByte()];
        for (int i = 0; i < array.length; i++) {
            array[i] = readByte();
        }
        return array;
    }

    /**
     * Four levels of unsigned-byte counts around big-endian shorts. The section is not used.
     */
    private short[][][][] readShort4D(int section, int pos) {
        if (!seekSection(-1, pos)) {
            return null;
        }
        short[][][][] array = new short[readUnsignedByte()][][][];
        for (int i = 0; i < array.length; i++) {
            array[i] = new short[readUnsignedByte()][][];
            for (int j = 0; j < array[i].length; j++) {
                array[i][j] = new short[readUnsignedByte()][];
                for (int k = 0; k < array[i][j].length; k++) {
                    array[i][j][k] = new short[readUnsignedByte()];
                    for (int l = 0; l < array[i][j][k].length; l++) {
                        array[i][j][k][l] = readShort();
                    }
                }
            }
        }
        return array;
    }

    /**
     * A table of up to 255 rows, each holding up to 255 signed shorts. The section is forwarded, so
     * per-section tables come back null where absent.
     */
    private short[][] readShortTable(int section, int pos) {
        if (!seekSection(section, pos)) {
            return null;
        }
        short[][] table = new short[readUnsignedByte()][];
        for (int i = 0; i < table.length; i++) {
            table[i] = new short[readUnsignedByte()];
            for (int j = 0; j < table[i].length; j++) {
                table[i][j] = readShort();
            }
        }
        return table;
    }

    /**
     * The section is not used; rows of signed bytes behind unsigned-byte counts.
     */
    private byte[][] readByteTable(int section, int pos) {
        if (!seekSection(-1, pos)) {
            return null;
        }
        byte[][] array = new byte[readUnsignedByte()][];
        for (int i = 0; i < array.length; i++) {
            array[i] = new byte[readUnsignedByte()];
            for (int j = 0; j < array[i].length; j++) {
                array[i][j] = readByte();
            }
        }
        return array;
    }

    /**
     * Like readShortTable, except each row length is a signed short, so rows may reach 32767
     * entries. A length with the top bit set reads as negative, and the allocation then throws.
     */
    private short[][] readShortJagged(int section, int pos) {
        if (!seekSection(-1, pos)) {
            return null;
        }
        short[][] jagged = new short[readUnsignedByte()][];
        for (int i = 0; i < jagged.length; i++) {
            jagged[i] = new short[readShort()];
            for (int j = 0; j < jagged[i].length; j++) {
                jagged[i][j] = readShort();
            }
        }
        return jagged;
    }

    /**
     * Three levels of unsigned-byte counts around big-endian shorts. The section is forwarded, as in
     * readShortTable.
     */
    private short[][][] readShort3D(int section, int pos) {
        if (!seekSection(section, pos)) {
            return null;
        }
        short[][][] array = new short[readUnsignedByte()][][];
        for (int i = 0; i < array.length; i++) {
            array[i] = new short[readUnsignedByte()][];
            for (int j = 0; j < array[i].length; j++) {
                array[i][j] = new short[readUnsignedByte()];
                for (int k = 0; k < array[i][j].length; k++) {
                    array[i][j][k] = readShort();
                }
            }
        }
        return array;
    }

    /**
     * Like readShort3D, but the innermost length is a signed short. The section is not used.
     */
    private short[][][] readShort3DJagged(int section, int pos) {
        if (!seekSection(-1, pos)) {
            return null;
        }
        short[][][] array = new short[readUnsignedByte()][][];
        for (int i = 0; i < array.length; i++) {
            array[i] = new short[readUnsignedByte()][];
            for (int j = 0; j < array[i].length; j++) {
                array[i][j] = new short[readShort()];
                for (int k = 0; k < array[i][j].length; k++) {
                    array[i][j][k] = readShort();
                }
            }
        }
        return array;
    }

    /**
     * Three levels of unsigned-byte counts around signed bytes. The section is not used.
     */
    private byte[][][] readByte3D(int section, int pos) {
        if (!seekSection(-1, pos)) {
            return null;
        }
        byte[][][] array = new byte[readUnsignedByte()][][];
        for (int i = 0; i < array.length; i++) {
            array[i] = new byte[readUnsignedByte()][];
            for (int j = 0; j < array[i].length; j++) {
                array[i][j] = new byte[readUnsignedByte()];
                for (int k = 0; k < array[i][j].length; k++) {
                    array[i][j][k] = readByte();
                }
            }
        }
        return array;
    }

    // 定位到数据段起点；section 不为 -1 时按段标志与偏移表跳到该段，段不存在时返回 false
    private boolean seekSection(int section, int pos) {
        int debug = 0;
        try {
            debug = 0;
            // The cursor is placed at pos before any check, so with section -1 the caller's next
            // read begins exactly at pos.
            readPos = pos;
            if (section == -1) {
                return true;
            }

            debug = 1;
            // The section header holds a count byte, then that many flag bytes, then that many int
            // offsets. The data for a section starts at its offset, measured from the end of the
            // offset list.
            int count = readUnsignedByte();

            debug = 2;
            byte[] present = new byte[count];
            for (int j = 0; j < present.length; j++) {
                present[j] = readByte();
            }

            debug = 3;
            // A section number at or beyond the count throws on this index. The exception is
            // caught below, so that case also returns false and logs the stage reached.
            if (present[section] == 0) {
                return false;
            }

            debug = 4;
            int[] offsets = new int[count];

            debug = 5;
            for (int j = 0; j < offsets.length; j++) {
                offsets[j] = readInt();
            }

            debug = 6;
            // Example: count 3, flags {1, 0, 1} and offsets {0, 0, 40} make a 16-byte header, so
            // section 2 lands at pos + 16 + 40 = pos + 56, while section 1 returns false before
            // the offsets are read.
            readPos += offsets[section];
            return true;
        } catch (Exception e) {
            System.out.println(new StringBuffer("Error in beforeReadProcess =  start = ").append(pos).append("bug = ").append(debug).append(" sp = ").append(section).append("ex=  ").append(e).toString());
            return false;
        }
    }

    /**
     * Big-endian, with each byte masked to stay unsigned: 00 00 01 2C gives 300. The cursor
     * advances by four.
     */
    private int readInt() {
        return (fileBytes[readPos++] & 0xFF) << 24
                | (fileBytes[readPos++] & 0xFF) << 16
                | (fileBytes[readPos++] & 0xFF) << 8
                | fileBytes[readPos++] & 0xFF;
    }

    /**
     * Big-endian, then narrowed to short, so FF FE gives -2. The cursor advances by two.
     */
    private short readShort() {
        return (short) (((fileBytes[readPos++] & 0xFF) << 8
                | fileBytes[readPos++] & 0xFF));
    }

    private byte readByte() {
        return fileBytes[readPos++];
    }

    /**
     * Masking turns 0xFF into 255 rather than -1. Every count here is read this way, so a count is
     * never negative.
     */
    private int readUnsignedByte() {
        return fileBytes[readPos++] & 0xFF;
    }

    /*
        根据 set 加载或释放对应的一组图片
        0：加载 logo 图片
        2：加载背景音乐及音乐界面图片
        3：释放 logo 图片并加载 gm/提示/菜单图片
        */
    final void loadImageSet(int set, boolean getOrRelease) {
        // With getOrRelease false, a slot that is assigned unconditionally is cleared. A slot that
        // is assigned only while null is left as it is if already loaded.
        switch (set) {
            case 0:
                try {
                    for (int i = 0; i < sceneImages.length; i++) {
                        sceneImages[i] = loadImage(toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[31])).append(i).toString()));
                    }
                    for (int i = 0; i < logoImages.length; i++) {
                        logoImages[i] = loadImage(toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[32])).append("logo").append(i).toString()));
                    }
                } catch (Exception e) {
                    System.out.println(new StringBuffer("loadLogoImg------------e").append(e).toString());
                }
                break;
            case 1:
                // Set 1 fills only the empty background slots. It loads menu icons on every call
                // except 1 and 5, whatever is already there, and fills the loading splash and
                // tiles 34 and 56 only if they are empty.
                for (int i = 0; i < gameState.backgroundImages.length; i++) {
                    if (gameState.backgroundImages[i] == null) {
                        gameState.backgroundImages[i] = loadImage(toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[28])).append(i).toString()));
                    }
                }
                for (int i = 0; i < gameState.icons.length; i++) {
                    if (i != 1 && i != 5) {
                        gameState.icons[i] = loadImage(toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[5])).append(i).toString()));
                    }
                }
                if (gameState.splashImage[0] == null) {
                    gameState.splashImage[0] = getOrRelease ? loadImage(toResourcePath("loading")) : null;
                }
                if (gameState.tileImages[34] == null) {
                    gameState.tileImages[34] = loadImage(toResourcePath("t34"));
                }
                if (gameState.tileImages[56] == null) {
                    gameState.tileImages[56] = loadImage(toResourcePath("t56"));
                }
                break;
            case 2: {
                // If creating the player fails, the error is logged and musicPlayer keeps its
                // earlier value. The background loop below runs either way.
                InputStream is = getClass().getResourceAsStream(toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[28])).append("music.mid").toString()));

                try {
                    musicPlayer = Manager.createPlayer(is, "audio/midi");
                    musicPlayer.realize();
                    musicPlayer.prefetch();

                    is.close();
                } catch (Exception e) {
                    System.out.println(new StringBuffer("loadMusic = ").append(e).toString());
                }
                for (int i = 0; i < gameState.backgroundImages.length; i++) {
                    gameState.backgroundImages[i] = getOrRelease ? loadImage(toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[28])).append(i).toString())) : null;
                }
                break;
            }
            case 3:
                // The loop stops one short of the end, so the last scene image, logo/3, stays
                // loaded while every logo/logonew image is dropped.
                for (int i = 0; i < sceneImages.length - 1; i++) {
                    sceneImages[i] = null;
                }

                for (int i = 0; i < logoImages.length; i++) {
                    logoImages[i] = null;
                }
                if (gameState.panelImages[0] == null) {
                    gameState.panelImages[0] = loadImage(toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[4])).append(0).toString()));
                }
                if (gameState.tileImages[35] == null) {
                    gameState.tileImages[35] = loadImage(toResourcePath("t35"));
                }
                if (gameState.bottomBarImage == null) {
                    gameState.bottomBarImage = loadImage(toResourcePath("dialog0"));
                }
                if (gameState.buttonImages[0] == null) {
                    gameState.buttonImages[0] = loadImage(toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[17])).append(0).toString()));
                }
                // Icons are set for every index here, including 1 and 5, which set 1 skips.
                for (int i = 0; i < gameState.icons.length; i++) {
                    gameState.icons[i] = getOrRelease ? loadImage(toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[5])).append(i).toString())) : null;
                }
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                // Sets 4 to 7 load or clear every background except index 2.
                for (int i = 0; i < gameState.backgroundImages.length; i++) {
                    if (i != 2) {
                        gameState.backgroundImages[i] = getOrRelease ? loadImage(toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[28])).append(i).toString())) : null;
                    }
                }
                break;
            case 10:
                break;
            case 15:
                // Set 15 skips background 1. Because the splash is touched only while empty, a
                // release here leaves an already loaded splash in place.
                for (int i = 0; i < gameState.backgroundImages.length; i++) {
                    if (i != 1) {
                        gameState.backgroundImages[i] = getOrRelease ? loadImage(toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[28])).append(i).toString())) : null;
                    }
                }
                if (gameState.splashImage[0] == null) {
                    gameState.splashImage[0] = getOrRelease ? loadImage(toResourcePath("loading")) : null;
                }
                break;
        }
    }

    /*
          加载或释放地图图片
          */
    static void loadSlotImage(int index, boolean load) {
        // Loads map/<index> into cursorImages when load is true and clears that slot otherwise.
        // The index must lie within cursorImages.
        gameState.cursorImages[index] = load ? loadImage(toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[24])).append(index).toString())) : null;
    }

    /*
        释放全部地图图片
        */
    final void clearSlotImages() {
        // Releases every slot through loadSlotImage, so no map/ image stays referenced afterwards.
        for (int i = 0; i < gameState.cursorImages.length; i++) {
            loadSlotImage(i, false);
        }
    }

    /*
        根据 group 加载或释放场景相关的图片
        14:加载 smallgame 图片
        */
    final void loadSceneImages(int group, boolean getOrRelease) {
        // Groups with an empty case and any group number not listed do nothing.
        switch (group) {
            case 0:
                // Group 0 clears its images whatever getOrRelease says, ending with all map slots.
                gameState.titleImage = null;
                gameState.panelImage = null;
                gameState.frameImage = null;
                gameState.iconImage = null;
                gameState.bannerImage = null;

                for (int i = 0; i < gameState.actImages.length; i++) {
                    gameState.actImages[i] = null;
                }

                for (int i = 0; i < gameState.tileImages.length; i++) {
                    gameState.tileImages[i] = null;
                }

                for (int i = 0; i < gameState.statusBarImages.length; i++) {
                    gameState.statusBarImages[i] = null;
                }

                for (int i = 0; i < gameState.buttonImages.length; i++) {
                    gameState.buttonImages[i] = null;
                }

                gameState.portraitImage = null;
                clearSlotImages();
                break;
            case 1:
                // The win image goes to the first arrow slot.
                gameState.arrowImages[0] = getOrRelease ? loadImage(toResourcePath("win")) : null;
                break;
            case 2:
                for (int i = 0; i < gameState.iconImages.length; i++) {
                    gameState.iconImages[i] = getOrRelease ? loadImage(toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[6])).append(i).toString())) : null;
                }
                break;
            case 3:
                break;
            case 5:
                break;
            case 7: {
                // Panel slots are assigned only while empty, so a release through this group
                // leaves loaded panels in place.
                for (int i = 0; i < gameState.panelImages.length; i++) {
                    if (gameState.panelImages[i] == null) {
                        gameState.panelImages[i] = getOrRelease ? loadImage(toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[4])).append(i).toString())) : null;
                    }
                }
                loadSlotImage(0, true);
                loadSlotImage(9, true);
                // Loads the first level slot whose threshold is at least gameMode. With thresholds
                // {5, 12} and gameMode 7, slot 2 loads; if gameMode is above every threshold, no
                // level slot loads.
                for (int i = 0; i < GameState.expThresholds.length; i++) {
                    if (GameState.gameMode <= GameState.expThresholds[i]) {
                        loadSlotImage(i + 1, true);
                        break;
                    }
                }
                // Menu icon 4 is reloaded even when getOrRelease is false.
                gameState.icons[4] = loadImage(toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[5])).append(4).toString()));
                break;
            }
            case 12:
                break;
            case 13:
                break;
            case 14: {
                // Only empty small-game slots are touched, so release through group 14 leaves
                // loaded images in place.
                for (int i = 0; i < gameState.hudImages.length; i++) {
                    if (gameState.hudImages[i] == null) {
                        gameState.hudImages[i] = getOrRelease ? loadImage(toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[16])).append(i).toString())) : null;
                    }
                }
                break;
            }
            case 15:
                break;
            case 16:
                // Loads or clears cg images except index 3. Every act image and the backdrop
                // layers are cleared regardless of the flag.
                for (int i = 0; i < gameState.itemImages.length; i++) {
                    if (i != 3) {
                        gameState.itemImages[i] = getOrRelease ? loadImage(toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[21])).append(i).toString())) : null;
                    }
                }
                for (int i = 0; i < gameState.actImages.length; i++) {
                    gameState.actImages[i] = null;
                }
                gameState.backdropImages = null;
                break;
            case 18:
                // Loaded or cleared for every index, in contrast with groups that fill only empty
                // slots.
                for (int i = 0; i < gameState.letterImages.length; i++) {
                    gameState.letterImages[i] = getOrRelease ? loadImage(toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[25])).append(i).toString())) : null;
                }
                break;
            case 19:
                break;
            case 20:
                // Panel 0 is always reassigned, while arm-level effect images are filled only
                // where empty.
                gameState.panelImages[0] = getOrRelease ? loadImage(toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[4])).append(0).toString())) : null;
                for (int i = 0; i < gameState.effectImages.length; i++) {
                    if (gameState.effectImages[i] == null) {
                        gameState.effectImages[i] = getOrRelease ? loadImage(toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[29])).append(i).toString())) : null;
                    }
                }
                break;
            case 21:
                // Group 21 reassigns panel 0, every arm-level image and every small-game image
                // unconditionally, so a release clears them all.
                gameState.panelImages[0] = getOrRelease ? loadImage(toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[4])).append(0).toString())) : null;
                for (int i = 0; i < gameState.effectImages.length; i++) {
                    gameState.effectImages[i] = getOrRelease ? loadImage(toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[29])).append(i).toString())) : null;
                }
                for (int i = 0; i < gameState.hudImages.length; i++) {
                    gameState.hudImages[i] = getOrRelease ? loadImage(toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[16])).append(i).toString())) : null;
                }
                break;
            case 22:
                gameState.panelImages[0] = getOrRelease ? loadImage(toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[4])).append(0).toString())) : null;
                break;
        }
    }

    /**
     * The order matters. Group 0 clears the map slots and group 7 then loads map slots 0 and 9,
     * one level slot and menu icon 4 again even with false, so those images outlast the release.
     */
    final void releaseSceneImages() {
        loadSceneImages(18, false);
        loadSceneImages(21, false);
        loadSceneImages(0, false);
        loadSceneImages(5, false);
        loadSceneImages(7, false);
        loadSceneImages(1, false);
        loadSceneImages(2, false);
        System.gc();
    }

    /**
     * Keeps the act images listed in keptActIds and the text images listed in commonTextIds. It then
     * releases the world-map, win and project images; group 7 still loads its map slots and menu
     * image 4.
     */
    private void clearUnused() {
        // Each slot is checked by a linear search of keptActIds and cleared unless it is listed.
        for (int i = 0; i < gameState.actImages.length; i++) {
            boolean keep = false;
            for (int j = 0; j < keptActIds.length; j++) {
                if (keptActIds[j] == i) {
                    keep = true;
                    break;
                }
            }
            if (!keep) {
                gameState.actImages[i] = null;
            }
        }
        // Tile images are kept only when their index appears in commonTextIds.
        for (int i = 0; i < gameState.tileImages.length; i++) {
            boolean keep = false;
            for (int j = 0; j < commonTextIds.length; j++) {
                if (commonTextIds[j] == i) {
                    keep = true;
                    break;
                }
            }
            if (!keep) {
                gameState.tileImages[i] = null;
            }
        }
        // Group 7 runs after group 18, so its map and icon loads happen after world-map images
        // have been dropped.
        loadSceneImages(18, false);
        loadSceneImages(7, false);
        loadSceneImages(1, false);
        loadSceneImages(2, false);
    }

    /**
     * A failure at any stage skips the remaining ones, and debug tells the log which stage was
     * reached. Scene 0 also gets arm-level and small-game images.
     */
    private void loadSceneArt(int index)
    {
        // The scene index given to loadSceneArt selects the backdrop row, the text row and the
        // tileEntries match.
        int debug = 0;
        try {
            loadBackdrop(index);
            debug = 1;
            loadTileSet();

            debug = 2;
            // The path is built from /res/head/ with 0 appended, giving /res/head/0, and loadImage
            // then adds .png.
            gameState.portraitImage = loadImage(new StringBuffer(String.valueOf(toResourcePath(pathPrefixes[27]))).append(0).toString());

            debug = 4;
            loadDialogImages();

            debug = 5;
            loadStatusBarImages();

            debug = 6;
            if (index == 0) {
                loadSceneImages(20, true);
                loadSceneImages(14, true);
            }

            debug = 7;
            loadTextImages(index);

            debug = 8;
            loadMapTiles(index);
        } catch (Exception e) {
            System.out.println(new StringBuffer("loadgame = ").append(e).append(" sp =  ").append(index).append("debug =  ").append(debug).toString());
        }
    }

    /**
     * Each image is loaded only while its slot is empty: arm-level image 10, dialog0 and every
     * tip/ button.
     */
    private static void loadDialogImages() {
        if (gameState.effectImages[10] == null) {
            gameState.effectImages[10] = loadImage(toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[29])).append(10).toString()));
        }
        if (gameState.bottomBarImage == null) {
            gameState.bottomBarImage = loadImage(toResourcePath("dialog0"));
        }
        for (int i = 0; i < gameState.buttonImages.length; i++) {
            if (gameState.buttonImages[i] != null) {
                continue;
            }
            gameState.buttonImages[i] = loadImage(toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[17])).append(i).toString()));
        }
    }

    private void loadMapTiles(int index) {
        // Element 0 of each row is an act id and the scan starts at element 1, so a row matches
        // when any later element equals the scene index. One act id may therefore match more than
        // once.
        for (int i = 0; i < tileEntries.length; i++) {
            for (int j = 1; j < tileEntries[i].length; j++) {
                if (tileEntries[i][j] != index) {
                    continue;
                }
                if (GameState.isBossStage()) {
                    byte key = tileEntries[i][0];
                    byte[] keys = {8, 12, 9};
                    int colorIndex = -1;
                    // Keys 8, 12 and 9 map to palette pairs through colorIndex = 2k + 2. For
                    // example, key 12 has k = 1 and is tinted from palette[4] to palette[5], while
                    // other keys load plain.
                    for (int k = 0; k < keys.length; k++) {
                        if (key != keys[k]) {
                            continue;
                        }
                        colorIndex = (k << 1) + 2;
                    }
                    if (colorIndex != -1) {
                        if (gameState.actImages[tileEntries[i][0]] == null) {
                            gameState.actImages[tileEntries[i][0]] = recolorImage(toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[1])).append(tileEntries[i][0]).toString()), StageRenderer.palette[colorIndex], StageRenderer.palette[colorIndex + 1], false);
                        }
                    } else if (gameState.actImages[tileEntries[i][0]] == null) {
                        gameState.actImages[tileEntries[i][0]] = loadImage(toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[1])).append(tileEntries[i][0]).toString()));
                    }
                } else if (gameState.actImages[tileEntries[i][0]] == null) {
                    gameState.actImages[tileEntries[i][0]] = loadImage(toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[1])).append(tileEntries[i][0]).toString()));
                }
                // Scene 17 also loads act/33, tinted with palette 0 and 1, into slot 10, but only
                // while that slot is empty.
                if (index == 17 && gameState.actImages[10] == null) {
                    gameState.actImages[10] = recolorImage(toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[1])).append(33).toString()), StageRenderer.palette[0], StageRenderer.palette[1], false);
                }
                // Tinted copies go 33 slots above the plain one and are rebuilt on every match
                // without an empty check. The act image array must therefore be longer than 33
                // plus the largest id.
                if (StageRenderer.colorSets[tileEntries[i][0]] != null) {
                    gameState.actImages[33 + tileEntries[i][0]] = recolorImage(toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[1])).append(tileEntries[i][0]).toString()), StageRenderer.colorSets[tileEntries[i][0]], StageRenderer.shadeColors[tileEntries[i][0]], false);
                }
            }
        }
    }

    /**
     * Loads the shared commonTextIds first, then the ids sceneTextIds lists for this scene. Images already
     * present are kept.
     */
    private static void loadTextImages(int index) {
        for (int i = 0; i < commonTextIds.length; i++) {
            if (gameState.tileImages[commonTextIds[i]] != null) {
                continue;
            }
            gameState.tileImages[commonTextIds[i]] = loadImage(toResourcePath(new StringBuffer("t").append(commonTextIds[i]).toString()));
        }
        for (int i = 0; i < sceneTextIds[index].length; i++) {
            if (gameState.tileImages[sceneTextIds[index][i]] != null) {
                continue;
            }
            gameState.tileImages[sceneTextIds[index][i]] = loadImage(toResourcePath(new StringBuffer("t").append(sceneTextIds[index][i]).toString()));
        }
    }

    /**
     * Index 0 is never loaded here, and the last status-bar image loads only when
     * GameState.isBossStage() is true.
     */
    private static void loadStatusBarImages() {
        int count;
        if (GameState.isBossStage()) {
            count = gameState.statusBarImages.length;
        } else {
            count = gameState.statusBarImages.length - 1;
        }
        for (int i = 1; i < count; i++) {
            if (gameState.statusBarImages[i] != null) {
                continue;
            }
            gameState.statusBarImages[i] = loadImage(toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[26])).append(i).toString()));
        }
    }

    /**
     * defenceLevel[0] picks the arm tiles: 1 tints them with paletteAlt 8 and 9, and 4 loads them
     * plain. Any other value selects group value − 2 in loadTileGroup, so it must be at least 2.
     * Base tiles load in every case; with 1 they load before the return.
     */
    private void loadTileSet() {
        if (PlayerActor.defenceLevel[0] == 1) {
            loadBaseTiles();
            for (int i = 0; i < armSlotIds.length; i++) {
                if (gameState.actImages[armSlotIds[i]] != null) {
                    continue;
                }
                gameState.actImages[armSlotIds[i]] = recolorImage(toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[1])).append(armSlotIds[i]).toString()), StageRenderer.paletteAlt[8], StageRenderer.paletteAlt[9], false);
            }
            return;
        } else if (PlayerActor.defenceLevel[0] == 4) {
            for (int i = 0; i < armSlotIds.length; i++) {
                if (gameState.actImages[armSlotIds[i]] != null) {
                    continue;
                }
                gameState.actImages[armSlotIds[i]] = loadImage(toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[1])).append(armSlotIds[i]).toString()));
            }
        } else {
            // Examples: defenceLevel 3 selects group 1, which tints with paletteAlt[2] and [3],
            // and defenceLevel 6 selects group 4, which loads the arm tiles plain.
            loadTileGroup(PlayerActor.defenceLevel[0] - 2);
        }
        loadBaseTiles();
    }

    private static void loadBaseTiles() {
        for (int i = 0; i < baseSlotIds.length; i++) {
            if (gameState.actImages[baseSlotIds[i]] != null) {
                continue;
            }
            gameState.actImages[baseSlotIds[i]] = loadImage(toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[1])).append(baseSlotIds[i]).toString()));
        }
    }

    /**
     * Unlike loadTileSet's own branches, this one replaces the arm slots even when they are
     * already loaded. Group 4 loads them plain, and any other group g tints them from
     * paletteAlt[2g] to paletteAlt[2g + 1], so group 2 uses entries 4 and 5.
     */
    final void loadTileGroup(int index) {
        if (index == 4) {
            for (int i = 0; i < armSlotIds.length; i++) {
                gameState.actImages[armSlotIds[i]] = loadImage(toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[1])).append(armSlotIds[i]).toString()));
            }
            return;
        }
        for (int i = 0; i < armSlotIds.length; i++) {
            gameState.actImages[armSlotIds[i]] = recolorImage(toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[1])).append(armSlotIds[i]).toString()), StageRenderer.paletteAlt[index << 1], StageRenderer.paletteAlt[(index << 1) + 1], false);
        }
    }

    // 替换 PNG 调色板 (PLTE 块) 中的颜色并重算该块的 CRC
    private void recolorPng(byte[] png, int[] fromColors, int[] toColors, boolean singleToOne) {
        // debug records the last stage reached and is printed if anything throws.
        int debug = 0;
        try {
            int k = 0;
            int chunkOffset = 0;
            // The CRC starts with all bits set, as PNG's CRC-32 requires.
            int crc = -1;
            debug = 2;
            // This finds the first place where the four PLTE type bytes occur. If none is found,
            // chunkOffset stays 0, the length read below throws at index -4, and the error is
            // logged with debug 3 before any byte has been changed.
            do {
                if (k >= png.length) {
                    break;
                }
                if (png[k] == 80 && png[k + 1] == 76 && png[k + 2] == 84 && png[k + 3] == 69) {
                    chunkOffset = k;
                    break;
                }
                k++;
            } while (true);

            debug = 3;
            // A PNG chunk stores its data length as a big-endian int in the four bytes before the
            // type.
            int chunkLen = (png[chunkOffset - 4] & 0xFF) << 24
                    | (png[chunkOffset - 3] & 0xFF) << 16
                    | (png[chunkOffset - 2] & 0xFF) << 8
                    | png[chunkOffset - 1] & 0xFF;
            debug = 30;
            if (!singleToOne) {
                debug = 4;
                for (int i = 0; i < fromColors.length; i++) {
                    // Palette entries are 3-byte RGB triples, so a chunk length of 48 gives 16
                    // entries. Colour pairs are applied in order, so an entry changed by pair i is
                    // changed again if it then equals fromColors[j] for a later j.
                    for (k = 0; k < chunkLen / 3; k++) {
                        int base = chunkOffset + 4 + k * 3;
                        int r = png[base] & 0xFF;
                        int g = png[base + 1] & 0xFF;
                        int b = png[base + 2] & 0xFF;
                        if (r == (fromColors[i] >> 16 & 0xFF) && g == (fromColors[i] >> 8 & 0xFF) && b == (fromColors[i] & 0xFF)) {
                            png[base] = (byte) (toColors[i] >> 16);
                            png[base + 1] = (byte) (toColors[i] >> 8);
                            png[base + 2] = (byte) toColors[i];
                        }
                    }
                }
            } else {
                debug = 5;
                // Every palette entry becomes toColors[0], and fromColors is ignored.
                for (k = 0; k < chunkLen / 3; k++) {
                    int base = chunkOffset + 4 + k * 3;
                    png[base] = (byte) (toColors[0] >> 16);
                    png[base + 1] = (byte) (toColors[0] >> 8);
                    png[base + 2] = (byte) toColors[0];
                }
            }
            debug = 6;

            // The CRC covers the 4 type bytes and the chunkLen data bytes, using the reflected
            // polynomial 0xEDB88320 and a final inversion, as PNG requires. It is then written
            // big-endian right after the data.
            k = chunkOffset;
            for (; k < chunkOffset + chunkLen + 4; k++) {
                crc = crc ^ png[k] & 0xFF;
                for (int n = 0; n < 8; n++) {
                    if ((crc & 1) != 0) {
                        crc = crc >>> 1 ^ 0xedb88320;
                    } else {
                        crc = crc >>> 1;
                    }
                }
            }
            crc = ~crc;
            debug = 7;

            png[chunkOffset + 4 + chunkLen] = (byte) (crc >> 24);
            png[chunkOffset + 4 + chunkLen + 1] = (byte) (crc >> 16);
            png[chunkOffset + 4 + chunkLen + 2] = (byte) (crc >> 8);
            png[chunkOffset + 4 + chunkLen + 3] = (byte) crc;
        } catch (Exception e) {
            System.out.println(new StringBuffer("imgConvert error ").append(e).append(" debug= ").append(debug).toString());
        }
    }

    /**
     * Reads data/newbig<id>.bin in sequence: column and row shorts, an int cell count and the
     * cells, then three int-prefixed byte blocks.
     */
    private void loadMapData(int id)
    {
        try {
            DataInputStream dis = new DataInputStream(
                    getClass().getResourceAsStream(
                            toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[3])).append("newbig").append(id).append(".bin").toString())));

            gameState.mapCols = dis.readShort();
            gameState.mapRows = dis.readShort();

            int cellCount = dis.readInt();
            gameState.tileMap = new short[cellCount];
            // Map 3 stores a short for each cell. Every other map stores signed bytes, so cell
            // values above 127 read back as negative.
            if (id == 3) {
                for (int i = 0; i < gameState.tileMap.length; i++) {
                    gameState.tileMap[i] = dis.readShort();
                }
            } else {
                for (int i = 0; i < gameState.tileMap.length; i++) {
                    gameState.tileMap[i] = dis.readByte();
                }
            }

            // This count is in bytes and is split into two-byte pairs, so it must be even. An odd
            // count would leave one byte in front of the next int.
            int waypointCount = dis.readInt();
            gameState.stackedTiles = new byte[waypointCount / 2][2];
            for (int i = 0; i < waypointCount / 2; i++) {
                dis.readFully(gameState.stackedTiles[i]);
            }

            int layerACount = dis.readInt();
            gameState.tilesetCells = new byte[layerACount];
            dis.readFully(gameState.tilesetCells);

            int layerBCount = dis.readInt();
            gameState.blockTable = new byte[layerBCount];
            dis.readFully(gameState.blockTable);

            dis.close();
        } catch (IOException e) {
            System.out.println(new StringBuffer("readMapData error ex = ").append(e).toString());
        }
    }

/*
    保存场景编号
    */
    static void saveScene() {
        // One byte per save, so gameMode must fit in a signed byte.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            dos.writeByte(GameState.gameMode);

            byte[] data = baos.toByteArray();

            RecordStore rs;
            // Opening with create true makes the store if it is missing. Its first record gets id
            // 1, which setRecord then overwrites on later saves.
            if ((rs = RecordStore.openRecordStore("saveScene", true)).getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
            baos.close();
            dos.close();
        } catch (Exception e) {
            System.out.println(new StringBuffer("saveSceneInfor error = ").append(e).toString());
        }
    }

    /**
     * Sets both GameState.gameMode and currentDirection from the one stored byte. Returns false when
     * nothing has been saved.
     */
    static boolean restoreSceneId() {
        try {
            RecordStore rs;
            // Because the store is opened with create true, asking for a save that does not exist
            // still creates an empty store before returning false.
            if ((rs = RecordStore.openRecordStore("saveScene", true)).getNumRecords() == 0) {
                rs.closeRecordStore();
                return false;
            }
            byte[] data = rs.getRecord(1);
            rs.closeRecordStore();

            ByteArrayInputStream bais = new ByteArrayInputStream(data);

            DataInputStream dis = new DataInputStream(bais);

            GameState.gameMode = gameState.currentDirection = dis.readByte();

            return true;
        } catch (Exception e) {
            System.out.println(new StringBuffer("getSceneId error ").append(e).toString());
        }

        return false;
    }

    /*
    保存存档点的坐标与朝向
    */
    public static void savePoint(Sprite player) {
        // The record is five bytes: x and y as shorts and facing as a byte. Positions outside the
        // short range are truncated.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            dos.writeShort(player.posX);
            dos.writeShort(player.posY);
            dos.writeByte(player.facing);

            byte[] data = baos.toByteArray();

            RecordStore rs;
            if ((rs = RecordStore.openRecordStore("savePoint", true)).getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }

            rs.closeRecordStore();
            baos.close();
            dos.close();
        } catch (RecordStoreException e) {
            System.out.println(new StringBuffer("savePointInfor error = ").append(e).toString());
        } catch (IOException e) {
            System.out.println(new StringBuffer("savePointInfor error = ").append(e).toString());
        }
    }

    /**
     * Reads the three values in the order savePoint writes them, and returns false when the store
     * is empty or any read fails.
     */
    static boolean loadSavePoint(PlayerActor p) {
        try {
            RecordStore rs;
            if ((rs = RecordStore.openRecordStore("savePoint", true)).getNumRecords() == 0) {
                rs.closeRecordStore();
                return false;
            }

            byte[] data = rs.getRecord(1);
            rs.closeRecordStore();
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);

            p.posX = dis.readShort();
            p.posY = dis.readShort();
            p.facing = dis.readByte();

            return true;
        } catch (Exception ex) {
            System.out.println(new StringBuffer("getSavePointInfor error = ").append(ex).toString());
        }
        return false;
    }

    /*
    保存人物存档，返回写入的数据
    */
    static byte[] savePerson(Sprite player) {
        // The field order here and in loadPerson must match exactly. The record length depends on
        // the lengths of every array written, so changing any of those lengths changes how an
        // existing save is read.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            dos.writeShort(player.posX);
            dos.writeShort(player.posY);
            dos.writeByte(player.facing);
            dos.writeByte(player.spriteId);
            dos.writeShort(PlayerActor.healthLimit);
            dos.writeByte(Stage.index);

            // Writes one value per entry of Sprite.partDefaults, taken from player.parts, which
            // must be at least that long.
            for (int i = 0; i < Sprite.partDefaults.length; i++) {
                dos.writeShort(player.parts[i].value);
            }

            // Only part 0's maximum is saved. The other parts keep their maximums from elsewhere.
            dos.writeShort(player.parts[0].maxValue);

            for (int i = 0; i < GameState.upgradeProgress.length; i++) {
                dos.writeInt(GameState.upgradeProgress[i]);
            }

            for (int i = 0; i < GameState.itemUnlocked.length; i++) {
                dos.writeBoolean(GameState.itemUnlocked[i]);
            }

            for (int i = 0; i < PlayerActor.weaponBonus.length; i++) {
                dos.writeByte(PlayerActor.weaponBonus[i]);
            }

            for (int i = 0; i < GameState.petUnlocked.length; i++) {
                dos.writeByte(GameState.petUnlocked[i]);
            }

            for (int i = 0; i < StageRenderer.scriptPlayed.length; i++) {
                dos.writeByte(StageRenderer.scriptPlayed[i]);
            }

            for (int i = 0; i < GameState.hubHints.length; i++) {
                dos.writeByte(GameState.hubHints[i]);
            }

            for (int i = 0; i < Stage.states.length; i++) {
                dos.writeByte(Stage.states[i]);
            }

            for (int i = 0; i < PlayerActor.weaponLevels.length; i++) {
                dos.writeByte(PlayerActor.weaponLevels[i]);
            }

            for (int i = 0; i < PlayerActor.defenceLevel.length; i++) {
                dos.writeByte(PlayerActor.defenceLevel[i]);
            }

            for (int i = 0; i < GameState.petBonusAmounts.length; i++) {
                dos.writeShort(GameState.petBonusAmounts[i]);
            }

            dos.writeByte(player.form);
            dos.writeByte(PlayerActor.currentWeapon);

            for (int i = 0; i < PlayerActor.ammoCounts.length; i++) {
                dos.writeByte(PlayerActor.ammoCounts[i]);
            }

            dos.writeShort(GameState.ticketsLeft);
            dos.writeShort(GameState.spinCount);
            dos.writeBoolean(player.visible);
            dos.writeBoolean(player.locked);

            byte[] data = baos.toByteArray();

            RecordStore rs;
            // The same single-record pattern as saveScene, here in the savePer store. The written
            // bytes are also returned, and null is returned on failure.
            if ((rs = RecordStore.openRecordStore("savePer", true)).getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }

            rs.closeRecordStore();
            baos.close();
            dos.close();
            return data;
        } catch (Exception e) {
            System.out.println(new StringBuffer("savePersonInfo error ").append(e).append(" debug = ").append(0).toString());
            return null;
        }
    }

    static boolean loadPerson(Sprite player) {
        try {
            RecordStore rs;
            // An empty store means nothing has been saved, and false is returned without touching
            // the player.
            if ((rs = RecordStore.openRecordStore("savePer", true)).getNumRecords() == 0) {
                rs.closeRecordStore();
                return false;
            }
            byte[] data = rs.getRecord(1);
            rs.closeRecordStore();

            ByteArrayInputStream bais = new ByteArrayInputStream(data);

            DataInputStream dis = new DataInputStream(bais);

            // Fields are assigned as they are read. If the record runs out partway, the read
            // throws and false is returned, but the fields read before that point keep their new
            // values.
            player.posX = dis.readShort();
            player.posY = dis.readShort();
            player.facing = dis.readByte();

            player.spriteId = dis.readByte();
            PlayerActor.healthLimit = dis.readShort();
            Stage.index = dis.readByte();

            for (int i = 0; i < Sprite.partDefaults.length; i++) {
                player.parts[i].value = dis.readShort();
            }

            player.parts[0].maxValue = dis.readShort();

            for (int i = 0; i < GameState.upgradeProgress.length; i++) {
                GameState.upgradeProgress[i] = dis.readInt();
            }

            for (int i = 0; i < GameState.itemUnlocked.length; i++) {
                GameState.itemUnlocked[i] = dis.readBoolean();
            }

            for (int i = 0; i < PlayerActor.weaponBonus.length; i++) {
                PlayerActor.weaponBonus[i] = dis.readByte();
            }

            for (int i = 0; i < GameState.petUnlocked.length; i++) {
                GameState.petUnlocked[i] = dis.readByte();
            }

            for (int i = 0; i < StageRenderer.scriptPlayed.length; i++) {
                StageRenderer.scriptPlayed[i] = dis.readByte();
            }

            for (int i = 0; i < GameState.hubHints.length; i++) {
                GameState.hubHints[i] = dis.readByte();
            }

            for (int i = 0; i < Stage.states.length; i++) {
                Stage.states[i] = dis.readByte();
            }

            for (int i = 0; i < PlayerActor.weaponLevels.length; i++) {
                PlayerActor.weaponLevels[i] = dis.readByte();
            }

            for (int i = 0; i < PlayerActor.defenceLevel.length; i++) {
                PlayerActor.defenceLevel[i] = dis.readByte();
            }

            for (int i = 0; i < GameState.petBonusAmounts.length; i++) {
                GameState.petBonusAmounts[i] = dis.readShort();
            }

            player.form = dis.readByte();
            PlayerActor.currentWeapon = dis.readByte();

            for (int i = 0; i < PlayerActor.ammoCounts.length; i++) {
                PlayerActor.ammoCounts[i] = dis.readByte();
            }

            GameState.ticketsLeft = dis.readShort();
            GameState.spinCount = dis.readShort();
            player.visible = dis.readBoolean();
            player.locked = dis.readBoolean();
            return true;
        } catch (Exception e) {
            System.out.println(new StringBuffer("getPersonInfo error = ").append(e).append(" debug = ").append(0).toString());
        }
        return false;
    }

    /**
     * Continue: reads the saved player ("savePer") and then the point it returns to
     * ("savePoint"), which replaces the place stored with the player. Returns false when no
     * player has been saved.
     */
    static boolean loadPlayer(PlayerActor p) {
        if (!loadPerson(p)) {
            return false;
        }
        loadSavePoint(p);
        return true;
    }

    /**
     * Leaving play for the main menu: the map and the player are saved for Continue (the point
     * stays the last one reached), and the images of the play scenes are released; the menu's
     * own images are loaded again when the menu opens.
     */
    final void saveAndRelease() {
        saveScene();
        savePerson(gameState.player);
        releaseSceneImages();
    }

    // 异步资源加载线程（switch loadMode: 0=加载当前场景 16=加载场景 60 18=加载世界地图图片）
    public final void run() {
        // GameState.fastLoad stays false for the whole load and is set true only when run finishes,
        // including after a logged failure.
        GameState.fastLoad = false;
        // Any mode not listed loads nothing, but fastLoad is still set at the end.
        switch (loadMode) {
            case 0: {
                // For a scene load, images other scenes used are released first, then the map,
                // images, object data and track data load. loadSceneArt relies on tables that
                // loadOtherData read beforehand.
                clearUnused();
                int debug = 0;
                try {
                    debug = 1;
                    // gameMode serves as the map id, the scene index for art and the section for
                    // object and track data.
                    loadMapData(GameState.gameMode);
                    debug = 2;
                    loadSceneArt(GameState.gameMode);
                    debug = 3;
                    loadObjectData(GameState.gameMode);
                    debug = 4;
                    loadTrackData(GameState.gameMode);
                } catch (Exception ex) {
                    System.out.println(new StringBuffer("run error debug = ").append(ex).append("debug=  ").append(debug).toString());
                }
                System.gc();
                break;
            }
            case 16: {
                // Scene 60 gets its map, its backdrop row, cg images and the portrait and dialog
                // images, each of the last two only if empty.
                loadMapData(60);
                int index = 60;
                try {
                    loadBackdrop(index);
                    loadSceneImages(16, true);
                    if (gameState.portraitImage == null) {
                        gameState.portraitImage = loadImage(toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[27])).append(0).toString()));
                    }
                    if (gameState.bottomBarImage == null) {
                        gameState.bottomBarImage = loadImage(toResourcePath("dialog0"));
                    }
                    // Act images 15 and 16, and their tinted copies 33 slots higher, are added on
                    // top of the arm and base tiles.
                    byte[] actIds = {15, 16};
                    byte[] armTargets = {5, 6, 7, 8, 9};
                    // armTargets and armSlotIds are walked with the same index, so the two arrays
                    // must have the same length (five each). act/<armSlotIds[i]> lands in
                    // act image slot armTargets[i].
                    for (int i = 0; i < armSlotIds.length; i++) {
                        if (gameState.actImages[armTargets[i]] != null) {
                            continue;
                        }
                        gameState.actImages[armTargets[i]] = loadImage(toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[1])).append(armSlotIds[i]).toString()));
                    }
                    byte[] textIds = {17, 18, 20, 22, 42, 58, 65, 73, 74, 77};
                    // Fills arm and base slots by the player's defence level, as in a normal
                    // scene.
                    loadTileSet();
                    for (int i = 0; i < actIds.length; i++) {
                        if (gameState.actImages[actIds[i]] == null) {
                            gameState.actImages[actIds[i]] = loadImage(toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[1])).append(actIds[i]).toString()));
                        }
                        // The tinted copy is rebuilt on each load without an empty check, as in
                        // loadMapTiles.
                        if (StageRenderer.colorSets[actIds[i]] != null) {
                            gameState.actImages[33 + actIds[i]] = recolorImage(toResourcePath(new StringBuffer(String.valueOf(pathPrefixes[1])).append(actIds[i]).toString()), StageRenderer.colorSets[actIds[i]], StageRenderer.shadeColors[actIds[i]], false);
                        }
                    }
                    // Only the text images still missing are loaded, from t<id> for the ten listed
                    // ids.
                    for (int i = 0; i < textIds.length; i++) {
                        if (gameState.tileImages[textIds[i]] == null) {
                            gameState.tileImages[textIds[i]] = loadImage(toResourcePath(new StringBuffer("t").append(textIds[i]).toString()));
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(new StringBuffer("ex=  ").append(ex).toString());
                }
                // Runs outside the try, so object data for scene 60 is read even if an image step
                // failed, and a repaint is then requested.
                loadObjectData(index);
                gameState.repaint();
                break;
            }
            case 18:
                // Loads every worldmap/ image into the letter slots.
                loadSceneImages(18, true);
                break;
        }
        GameState.fastLoad = true;
    }

    /**
     * Reads the whole PNG into memory, rewrites its palette, then decodes from the bytes. Colours
     * are always swapped pairwise, because recolorPng gets false whatever singleToOne holds.
     * Returns null if any step fails.
     */
    private Image recolorImage(String resPath,
                               int[] fromColors, int[] toColors,
                               boolean singleToOne
    ) {
        try {
            InputStream is = getClass().getResourceAsStream(new StringBuffer(String.valueOf(resPath)).append(".png").toString());

            // The buffer is sized from available() and filled by one read call, and the palette is
            // then rewritten in place.
            byte[] buf = new byte[is.available()];

            is.read(buf);
            is.close();

            recolorPng(buf, fromColors, toColors, false);

            // The image is decoded from the edited bytes, so the file on disk stays unchanged.
            Image img = Image.createImage(buf, 0, buf.length);
            return img;
        } catch (Exception e) {
            System.out.println(new StringBuffer("getColoredImage error ").append(e).toString());
        }
        return null;
    }


    /**
     * Appends .png and returns null on any failure. Callers store that null, so slots guarded by a
     * null check try the load again on a later call.
     */
    private static Image loadImage(String resPath) {
        try {
            return Image.createImage(new StringBuffer(String.valueOf(resPath)).append(".png").toString());
        } catch (Exception e) {
            System.out.println(new StringBuffer("create image fail ex = ").append(e).append(" path = ").append(resPath).toString());
        }
        return null;
    }
}
