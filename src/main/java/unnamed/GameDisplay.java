/*
 * Holds the game's shared display state: it draws the scrolling scene backgrounds and the dialogue
 * boxes, keeps three small tables in the device record store, and adds shot volleys to
 * GameWorld.bullets. Every member is static. The static initializer seeds or reads the record
 * stores and loads the dialogue frame corners. loadScene then picks the background that drawScene
 * paints each frame for the same scene code, while loadExplodeImages and releaseExplodeImages load
 * and drop a second image set on demand. screenWidth and screenHeight start at 0 and feed the
 * scene, text box and expression code. saveTwfxValue and savePhoenixValue write the same
 * decimal-text records that the initializer parses back.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Only static members; drawing state such as scrollOffset and blinkCounter is shared by every
 * caller.
 */
public final class GameDisplay {
    /**
     * Background drawn by the scrolling scene codes. It stays null for the x3 codes, which use
     * endImage instead.
     */
    private static Image scrollImage;
    /**
     * Still image drawn at the top-left for scene codes 13, 23 and 33.
     */
    private static Image endImage;
    /**
     * Accumulated scroll distance in quarter pixels. drawScene shifts it right by 2, and loadScene
     * resets it to 0.
     */
    private static int scrollOffset = 0;
    /**
     * Added to scrollOffset on each drawScene call of a scrolling scene. The default 16 moves the
     * background 16 >> 2 = 4 pixels per call.
     */
    public static int scrollSpeed = 16;
    private static boolean sceneActive = false;
    /**
     * In-memory copy of the three twfx records. Slot i mirrors record id i + 1 and is raised only
     * by saveTwfxValue.
     */
    public static byte[] twfxValues = new byte[3];
    /**
     * In-memory copy of the eight phoenixDances records, filled only by the static initializer.
     */
    public static byte[] phoenixValues = new byte[8];
    public static Image propertyImage;
    /**
     * Two bomb explosion frames, filled by loadExplodeImages. A null value also marks the whole
     * explode set as not loaded.
     */
    public static Image[] bombExplodeImages;
    public static Image enemyShotImage;
    public static Image smallExplodeImage;
    public static Image bigExplodeImage;
    public static Image thunderImage;
    public static Image soundExplodeImage;
    public static Image shapeImage;
    public static Image circleImage;
    public static Image markerImage;
    public static Image showNumberImage;
    public static Image goalNumberImage;
    /**
     * Dialogue box corners, positioned in drawTextBox with TOP|LEFT, BOTTOM|LEFT, BOTTOM|RIGHT and
     * TOP|RIGHT anchors.
     */
    public static Image talkFrameTopLeft;
    public static Image talkFrameBottomLeft;
    public static Image talkFrameBottomRight;
    public static Image talkFrameTopRight;
    /**
     * Corners of the name plate drawn above the bottom dialogue box.
     */
    private static Image nameFrameTopLeft;
    private static Image nameFrameTopRight;
    private static Image nameFrameBottomLeft;
    private static Image nameFrameBottomRight;
    /**
     * Counts drawTextBox calls modulo 20. The blinking marker switches frame every 10 calls.
     */
    private static byte blinkCounter;
    public static int screenWidth;
    public static int screenHeight;
    public static long timeStamp;
    /**
     * The time in ms, set by the canvas at the start of every frame.
     */
    public static long elapsedTime;
    /**
     * Fixed at 20 by the static initializer.
     */
    public static byte tileSize;
    public static byte tileRows;

    static {
        // The three stores are opened one after another, and each is closed before the next one is
        // opened.
        try {
            // On first run, when the store is empty, adds five records. Each record is the UTF-8
            // text of a fixed prefix, the index 0..4, ";" and 0. The class only writes them here
            // and never reads them back.
            RecordStore store = RecordStore.openRecordStore("phoenixDancesOrder", true);
            byte[] bytes;
            if (0 == store.getNumRecords()) {
                for (int i = 0; i < 5; i++) {
                    bytes = new StringBuffer().append("\u82f1\u96c4").append(i).append(";").append(0).toString().getBytes("UTF-8");
                    store.addRecord(bytes,0,bytes.length);
                }
            }
            store.closeRecordStore();
            store = RecordStore.openRecordStore("phoenixDances", true);
            // An empty store gets eight "0" records with ids 1..8, and phoenixValues keeps its
            // zeros. Otherwise record i + 1 is parsed into slot i, because record store ids start
            // at 1. Each record must be decimal text within -128..127, or Byte.parseByte throws.
            if (0 == store.getNumRecords()) {
                String data = "0";
                bytes = "0".getBytes("UTF-8");
                for (int i = 0; i < phoenixValues.length; i++)
                    store.addRecord(bytes,0,bytes.length);
            } else {
                for (int i = 0; i < phoenixValues.length; i++)
                    phoenixValues[i] = Byte.parseByte(new String(store.getRecord(i + 1), "UTF-8"));
            }
            store.closeRecordStore();
            store = RecordStore.openRecordStore("twfx",true);
            // The same scheme for three slots: seed ids 1..3 with "0", or parse them into
            // twfxValues.
            if (0 == store.getNumRecords()) {
                bytes = "0".getBytes("UTF-8");
                store.addRecord(bytes,0,bytes.length);
                twfxValues[0] = 0;
                bytes = "0".getBytes("UTF-8");
                store.addRecord(bytes,0,bytes.length);
                twfxValues[1] = 0;
                bytes = "0".getBytes("UTF-8");
                store.addRecord(bytes,0,bytes.length);
                twfxValues[2] = 0;
            } else {
                twfxValues[0] = Byte.parseByte(new String(store.getRecord(1), "UTF-8"));
                twfxValues[1] = Byte.parseByte(new String(store.getRecord(2), "UTF-8"));
                twfxValues[2] = Byte.parseByte(new String(store.getRecord(3), "UTF-8"));
            }
            store.closeRecordStore();
        } catch(Exception e) {
            // Any failure, such as unparsable text, lands here. Entries not yet read keep their
            // default 0, and the image loading below still runs because it sits outside the try.
            e.printStackTrace();
        }
        // Only the enemy shot and the eight frame corners are loaded eagerly. The other shared
        // images stay null until loadExplodeImages.
        propertyImage = null;
        bombExplodeImages = null;
        enemyShotImage = GameUtils.loadImage("/enemyShoot1");
        smallExplodeImage = null;
        bigExplodeImage = null;
        thunderImage = null;
        soundExplodeImage = null;
        shapeImage = null;
        circleImage = null;
        markerImage = null;
        showNumberImage = null;
        goalNumberImage = null;
        talkFrameTopLeft = GameUtils.loadImage("/talkFrame0");
        talkFrameBottomLeft = GameUtils.loadImage("/talkFrame1");
        talkFrameBottomRight = GameUtils.loadImage("/talkFrame2");
        talkFrameTopRight = GameUtils.loadImage("/talkFrame3");
        nameFrameTopLeft = GameUtils.loadImage("/nameFrame0");
        nameFrameTopRight = GameUtils.loadImage("/nameFrame1");
        nameFrameBottomLeft = GameUtils.loadImage("/nameFrame2");
        nameFrameBottomRight = GameUtils.loadImage("/nameFrame3");
        blinkCounter = 0;
        // Zero until assigned elsewhere. Everything that lays out against the screen reads these
        // two fields.
        screenWidth = 0;
        screenHeight = 0;
        tileSize = 20;
        // Computed while screenHeight is still 0, so this yields 0 / 20 = 0.
        tileRows = (byte)(screenHeight / tileSize);
    }

    /**
     * Nulls the background images and the shared sprite images held by the enemy classes. Garbage
     * collection can then reclaim them if nothing else refers to them.
     */
    public static void releaseImages() {
        scrollImage = null;
        endImage = null;
        AssassinEnemy.image = null;
        Bat.image = null;
        BehemothEnemy.image = null;
        Gunner.image = null;
        Gunner2.gunnerImage = null;
        Siren.sheet = null;
    }

    public static void loadScene(byte scene) {
        // Releasing first means the previous scene's images are no longer referenced from here
        // when the new one is decoded.
        releaseImages();
        sceneActive = false;
        // Each scene starts its background at offset 0 rather than where the last one stopped.
        scrollOffset = 0;
        // The tens digit picks the resource folder. Codes 11, 12, 21, 22, 31 and 32 load a
        // scrolling image, and 41, 42 and 51 load one too. Codes 13, 23 and 33 load a still
        // endImage. Any other code leaves both images null.
        switch(scene) {
            case 11:
                scrollImage = null;
                endImage = null;
                scrollImage = GameUtils.loadImage("/1/1/1");
                return;
            case 12:
                scrollImage = null;
                endImage = null;
                scrollImage = GameUtils.loadImage("/1/2/1");
                return;
            case 13:
                scrollImage = null;
                endImage = GameUtils.loadImage("/1/end");
                return;
            case 21:
                scrollImage = null;
                endImage = null;
                scrollImage = GameUtils.loadImage("/2/1/1");
                return;
            case 22:
                scrollImage = null;
                endImage = null;
                scrollImage = GameUtils.loadImage("/2/2/1");
                return;
            case 23:
                scrollImage = null;
                endImage = GameUtils.loadImage("/2/end");
                return;
            case 31:
                scrollImage = null;
                scrollImage = GameUtils.loadImage("/3/1/1");
                return;
            case 32:
                endImage = null;
                scrollImage = GameUtils.loadImage("/3/2/1");
                return;
            case 33:
                scrollImage = null;
                endImage = GameUtils.loadImage("/3/end");
                return;
            case 41:
                endImage = null;
                scrollImage = GameUtils.loadImage("/4/2");
                return;
            case 42:
                endImage = null;
                scrollImage = GameUtils.loadImage("/4/1");
                return;
            case 51:
                endImage = null;
                scrollImage = GameUtils.loadImage("/5/1");
                return;
        }
    }

    /**
     * Pass the same code last given to loadScene. Scrolling codes dereference scrollImage and the
     * x3 codes dereference endImage, and the other image is null. Each scrolling call also
     * advances the shared scrollOffset, so two calls in one frame scroll twice as far.
     */
    public static void drawScene(Graphics graphics, byte scene) {
        switch(scene) {
            case 11:
                // Converts quarter pixels to pixels. With the default speed, scrollOffset goes 16,
                // 32, 48, so scrolled goes 4, 8, 12.
                int scrolled = (scrollOffset += scrollSpeed) >> 2;
                int height = scrollImage.getHeight();
                int y;
                // The image tiles vertically. For example, with height 320 and screenHeight 208,
                // scrolled 400 gives y = 80, so copies are drawn at 80 and -240. Scrolled 570
                // gives y = 250, which is below the screen, so only the upper copy is drawn.
                if ((y = scrolled % scrollImage.getHeight()) - screenHeight < 0)
                    graphics.drawImage(scrollImage,0,y,20);
                // The upper copy always fills the gap between the top of the screen and y. Anchor
                // 20 is TOP|LEFT.
                graphics.drawImage(scrollImage,0,y - height,20);
                return;
            case 12:
                scrolled = (scrollOffset += scrollSpeed) >> 2;
                height = scrollImage.getHeight();
                if ((y = scrolled % scrollImage.getHeight()) - screenHeight < 0)
                    graphics.drawImage(scrollImage,0,y,20);
                graphics.drawImage(scrollImage,0,y - height,20);
                return;
            case 13:
                // Still scenes do not touch scrollOffset.
                graphics.drawImage(endImage,0,0,20);
                return;
            case 21:
                scrolled = (scrollOffset += scrollSpeed) >> 2;
                height = scrollImage.getHeight();
                if ((y = scrolled % scrollImage.getHeight()) - screenHeight < 0)
                    graphics.drawImage(scrollImage,0,y,20);
                graphics.drawImage(scrollImage,0,y - height,20);
                return;
            case 22:
                scrolled = (scrollOffset += scrollSpeed) >> 2;
                height = scrollImage.getHeight();
                if ((y = scrolled % scrollImage.getHeight()) - screenHeight < 0)
                    graphics.drawImage(scrollImage,0,y,20);
                graphics.drawImage(scrollImage,0,y - height,20);
                return;
            case 23:
                graphics.drawImage(endImage,0,0,20);
                return;
            case 31:
                scrolled = (scrollOffset += scrollSpeed) >> 2;
                height = scrollImage.getHeight();
                if ((y = scrolled % scrollImage.getHeight()) - screenHeight < 0)
                    graphics.drawImage(scrollImage,0,y,20);
                graphics.drawImage(scrollImage,0,y - height,20);
                return;
            case 32:
                scrolled = (scrollOffset += scrollSpeed) >> 2;
                height = scrollImage.getHeight();
                if ((y = scrolled % scrollImage.getHeight()) - screenHeight < 0)
                    graphics.drawImage(scrollImage,0,y,20);
                graphics.drawImage(scrollImage,0,y - height,20);
                return;
            case 33:
                graphics.drawImage(endImage,0,0,20);
                return;
            case 41:
                scrolled = (scrollOffset += scrollSpeed) >> 2;
                height = scrollImage.getHeight();
                if ((y = scrolled % scrollImage.getHeight()) - screenHeight < 0)
                    graphics.drawImage(scrollImage,0,y,20);
                graphics.drawImage(scrollImage,0,y - height,20);
                return;
            case 42:
                scrolled = (scrollOffset += scrollSpeed) >> 2;
                height = scrollImage.getHeight();
                if ((y = scrolled % scrollImage.getHeight()) - screenHeight < 0)
                    graphics.drawImage(scrollImage,0,y,20);
                graphics.drawImage(scrollImage,0,y - height,20);
                return;
            // Same wrap-around scrolling. A code without a case draws nothing and leaves
            // scrollOffset unchanged.
            case 51:
                scrolled = (scrollOffset += scrollSpeed) >> 2;
                height = scrollImage.getHeight();
                if ((y = scrolled % scrollImage.getHeight()) - screenHeight < 0)
                    graphics.drawImage(scrollImage,0,y,20);
                graphics.drawImage(scrollImage,0,y - height,20);
                return;
        }
    }

    /**
     * Writes only when value is higher than the cached slot, so each slot keeps the highest value
     * saved. index must be 0..2 and maps to record id index + 1.
     */
    public static void saveTwfxValue(int index,byte value) {
        // Equal or lower values return without opening the store.
        if (twfxValues[index] < value) {
            RecordStore store = null;
            try {
                store = RecordStore.openRecordStore("twfx",true);
                StringBuffer data = new StringBuffer();
                data.append(value);
                byte[] bytes = data.toString().getBytes("UTF-8");
                // setRecord overwrites a record that already exists; the static initializer seeds
                // all three ids.
                store.setRecord(index + 1,bytes,0,bytes.length);
                store.closeRecordStore();
                // The cache is updated only after both setRecord and close succeed.
                twfxValues[index] = value;
            } catch(Exception e) {
                e.printStackTrace();
                // Best-effort close after a failure. Any second error is ignored so the method
                // still returns normally.
                try { store.closeRecordStore(); } catch(Exception closeFailure) {}
            }
        }
    }

    /**
     * recordId is the record store id (1..8 for the seeded records), not an array index. The write
     * is unconditional and phoenixValues is not updated, so the cache shows the new value only
     * after the static initializer runs again. Values outside -128..127 would not parse back as
     * bytes.
     */
    public static void savePhoenixValue(int recordId,int value) {
        try {
            RecordStore store = RecordStore.openRecordStore("phoenixDances",true);
            StringBuffer data = new StringBuffer();
            data.append(value);
            byte[] bytes = data.toString().getBytes("UTF-8");
            store.setRecord(recordId,bytes,0,bytes.length);
            store.closeRecordStore();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The null check makes repeated calls cheap: the seven images are decoded only when the set is
     * absent.
     */
    public static void loadExplodeImages() {
        if (bombExplodeImages == null) {
            // Clears all six fields first, so the whole set is reloaded together and no stale
            // partial set survives.
            releaseExplodeImages();
            bombExplodeImages = new Image[2];
            bombExplodeImages[0] = GameUtils.loadImage("/bombSmallExplode");
            bombExplodeImages[1] = GameUtils.loadImage("/bombBigExplode");
            smallExplodeImage = GameUtils.loadImage("/smallExplode");
            bigExplodeImage = GameUtils.loadImage("/bigExplode");
            propertyImage = GameUtils.loadImage("/property");
            goalNumberImage = GameUtils.loadImage("/goalNumber");
            showNumberImage = GameUtils.loadImage("/showNumber");
        }
    }

    /**
     * Nulling bombExplodeImages as well makes the next loadExplodeImages call reload everything.
     */
    public static void releaseExplodeImages() {
        bombExplodeImages = null;
        smallExplodeImage = null;
        bigExplodeImage = null;
        propertyImage = null;
        goalNumberImage = null;
        showNumberImage = null;
    }

    /**
     * Styles 0..2 draw a bottom box with a portrait and a name plate. Style 3 draws a box at the
     * top, styles 4..6 add a blinking marker taken from portrait, and style 7 centres the box
     * vertically. Any other style draws nothing. Text is split into fixed chunks of charsPerLine
     * characters, and lines firstLine to lastLine - 1 are drawn.
     */
    public static void drawTextBox(Graphics graphics, byte style, int lineCount, int charsPerLine, Image portrait, byte expression, int firstLine, int lastLine, String text, String name) {
        // Advances on every call, whatever the style, so the marker blinks at the caller's frame
        // rate.
        blinkCounter = (byte)(++blinkCounter % 20);
        Font font = graphics.getFont();
        int lineHeight = font.getHeight();
        // Worked example with screenHeight 208, lineHeight 16 and lineCount 3: boxTop = 208 - 48 -
        // 1 = 159, and boxHeight = 16 * 2 + 4 = 36. Only lineCount - 1 text lines fit in the box.
        int boxTop = screenHeight - lineCount * lineHeight - 1;
        int boxHeight = lineHeight * (lineCount - 1) + 4;
        if (style < 3) {
            // Continuing the example, textTop = 159 + 13 = 172. The box then spans 172..208 and
            // ends at the bottom of the screen.
            int textTop = boxTop + (lineHeight - 3);
            if (style == 1) {
                // Copies the 80x80 face from the top-left of portrait so that its bottom edge
                // rests on textTop.
                graphics.drawRegion(portrait,0,0,80,80,0,0,textTop - 80,20);
                // Expression 2 shows the base face only. Expressions 4, 0, 3 and 1 paste an 18x20
                // overlay from column 80, rows 0, 20, 40 and 60. Other values also show no
                // overlay.
                if (expression != 2) {
                    if (expression == 1)
                        graphics.drawRegion(portrait,80,60,18,20,0,34,textTop - 62,20);
                    else if (expression == 0)
                        graphics.drawRegion(portrait,80,20,18,20,0,34,textTop - 62,20);
                    else if (expression == 3)
                        graphics.drawRegion(portrait,80,40,18,20,0,34,textTop - 62,20);
                    else if (expression == 4)
                        graphics.drawRegion(portrait,80,0,18,20,0,34,textTop - 62,20);
                }
            } else if (style == 0) {
                // This layout uses a 95x79 base and 36x27 overlays from column 95: row 0 for
                // expression 0, row 27 for expression 1.
                graphics.drawRegion(portrait,0,0,95,79,0,0,textTop - 79,20);
                if (expression != 2) {
                    if (expression == 0)
                        graphics.drawRegion(portrait,95,0,36,27,0,38,textTop - 70,20);
                    else if (expression == 1)
                        graphics.drawRegion(portrait,95,27,36,27,0,38,textTop - 70,20);
                }
            } else if (style == 2) {
                // This layout uses a 55x82 base and 20x22 overlays: (75,0) for 1, (55,44) for 0,
                // (55,0) for 3 and (55,22) for 4.
                graphics.drawRegion(portrait,0,0,55,82,0,0,textTop - 82,20);
                if (expression != 2) {
                    if (expression == 1)
                        graphics.drawRegion(portrait,75,0,20,22,0,18,textTop - 58,20);
                    else if (expression == 0)
                        graphics.drawRegion(portrait,55,44,20,22,0,18,textTop - 58,20);
                    else if (expression == 3)
                        graphics.drawRegion(portrait,55,0,20,22,0,18,textTop - 58,20);
                    else if (expression == 4)
                        graphics.drawRegion(portrait,55,22,20,22,0,18,textTop - 58,20);
                }
            }
            // The name plate hugs the right edge. Its left side sits 7 pixels beyond the name's
            // width, and its bottom sits on textTop.
            int nameWidth = font.stringWidth(name);
            int nameLeft = screenWidth - nameWidth - 7;
            int nameTop = textTop - lineHeight - 4;
            // Fills inside the 2-pixel border, then draws the name in the text colour used for the
            // dialogue lines.
            graphics.setColor(16772782);
            graphics.fillRect(nameLeft + 2,nameTop + 2,screenWidth - nameLeft - 4,lineHeight);
            graphics.setColor(3612416);
            graphics.drawString(name,nameLeft + 4,nameTop + 2,20);
            // The right corners are anchored at screenWidth with RIGHT, and the bottom corners at
            // textTop with BOTTOM. The plate therefore meets the box exactly.
            graphics.drawImage(nameFrameTopLeft,nameLeft,nameTop,20);
            graphics.drawImage(nameFrameTopRight,screenWidth,nameTop,24);
            graphics.drawImage(nameFrameBottomLeft,nameLeft,textTop,36);
            graphics.drawImage(nameFrameBottomRight,screenWidth,textTop,40);
            graphics.setColor(0);
            // Each edge is three lines: dark at offsets 0 and 2, with the lighter middle line
            // added below. They are inset 10 pixels to clear the corner images.
            graphics.drawLine(nameLeft + 10,nameTop,screenWidth - 10,nameTop);
            graphics.drawLine(nameLeft + 10,nameTop + 2,screenWidth - 10,nameTop + 2);
            graphics.drawLine(nameLeft + 10,textTop - 1,screenWidth - 10,textTop - 1);
            graphics.drawLine(nameLeft + 10,textTop - 3,screenWidth - 10,textTop - 3);
            // Side edges are drawn only if there is room between the corners. With lineHeight 16,
            // nameTop + 6 = textTop - 14, which is less than textTop - 6, so they are drawn.
            if (nameTop + 6 < textTop - 6) {
                graphics.drawLine(nameLeft,nameTop + 6,nameLeft,textTop - 6);
                graphics.drawLine(nameLeft + 2,nameTop + 6,nameLeft + 2,textTop - 6);
                graphics.drawLine(screenWidth - 1,nameTop + 6,screenWidth - 1,textTop - 6);
                graphics.drawLine(screenWidth - 3,nameTop + 6,screenWidth - 3,textTop - 6);
            }
            graphics.setColor(12834439);
            graphics.drawLine(nameLeft + 10,nameTop + 1,screenWidth - 10,nameTop + 1);
            graphics.drawLine(nameLeft + 10,textTop - 2,screenWidth - 10,textTop - 2);
            if (nameTop + 6 < textTop - 6) {
                graphics.setColor(7570288);
                graphics.drawLine(nameLeft + 1,nameTop + 6,nameLeft + 1,textTop - 6);
                graphics.drawLine(screenWidth - 2, nameTop + 6, screenWidth - 2, textTop - 6);
            }
            graphics.setColor(16772782);
            // The box body is inset 2 pixels on each side and is boxHeight tall, starting at
            // textTop.
            graphics.fillRect(2, textTop, screenWidth - 4, boxHeight);
            graphics.drawImage(talkFrameTopLeft, 0, textTop, 20);
            graphics.drawImage(talkFrameTopRight, screenWidth, textTop, 24);
            graphics.drawImage(talkFrameBottomLeft, 0, textTop + boxHeight, 36);
            graphics.drawImage(talkFrameBottomRight, screenWidth, textTop + boxHeight, 40);
            graphics.setColor(0);
            // The horizontal border lines stop 14 pixels from each end, where the corner images
            // take over.
            graphics.drawLine(14, textTop, screenWidth - 14, textTop);
            graphics.drawLine(14, textTop + 2, screenWidth - 14, textTop + 2);
            graphics.drawLine(14, textTop + boxHeight - 1, screenWidth - 14, textTop + boxHeight - 1);
            graphics.drawLine(14, textTop + boxHeight - 3, screenWidth - 14, textTop + boxHeight - 3);
            // True only when boxHeight exceeds 29. Three 16-pixel lines give 36, so the sides are
            // drawn. Two lines give 20, and then the corners alone form the sides.
            if (textTop + 14 < textTop + boxHeight - 15) {
                graphics.drawLine(1, textTop + 14, 1, textTop + boxHeight - 15);
                graphics.drawLine(3, textTop + 14, 3, textTop + boxHeight - 15);
                graphics.drawLine(screenWidth - 1, textTop + 14, screenWidth - 1, textTop + boxHeight - 15);
                graphics.drawLine(screenWidth - 3, textTop + 14, screenWidth - 3, textTop + boxHeight - 15);
            }
            graphics.setColor(12834439);
            graphics.drawLine(14, textTop + 1, screenWidth - 14, textTop + 1);
            graphics.drawLine(14, textTop + boxHeight - 2, screenWidth - 14, textTop + boxHeight - 2);
            if (textTop + 14 < textTop + boxHeight - 15) {
                graphics.setColor(7570288);
                graphics.drawLine(2, textTop + 14, 2, textTop + boxHeight - 15);
                graphics.drawLine(screenWidth - 2, textTop + 14, screenWidth - 2, textTop + boxHeight - 15);
            }
            graphics.setColor(3612416);
            // Requires (lastLine - 1) * charsPerLine to be at most text.length(), or substring
            // throws. Only the last chunk is clipped short.
            for(int line = firstLine; line < lastLine; line++) {
                int start = line * charsPerLine;
                int end = start + charsPerLine;
                if (end > text.length())
                    end = text.length();
                String part = text.substring(start,end);
                int partWidth = font.stringWidth(part);
                // Subtraction binds tighter than >>, so x is (screenWidth - partWidth) / 2. In the
                // example, line firstLine lands at 208 - 32 - 2 = 174, which is textTop + 2, and
                // the next line lands at 190.
                graphics.drawString(part,screenWidth - partWidth >> 1,screenHeight + (line - firstLine - lineCount + 1) * lineHeight - 2,20);
            }
        } else if (style == 3) {
            // This box is 2 pixels taller than the bottom style (+6 instead of +4) and is pinned
            // to y = 0, with no portrait or name plate.
            int frameHeight = lineHeight * (lineCount - 1) + 6;
            graphics.setColor(16772782);
            graphics.fillRect(2, 0, screenWidth - 4, frameHeight);
            graphics.drawImage(talkFrameTopLeft, 0, 0, 20);
            graphics.drawImage(talkFrameTopRight, screenWidth, 0, 24);
            graphics.drawImage(talkFrameBottomLeft, 0, frameHeight, 36);
            graphics.drawImage(talkFrameBottomRight, screenWidth, frameHeight, 40);
            graphics.setColor(0);
            graphics.drawLine(14, 0, screenWidth - 14, 0);
            graphics.drawLine(14, 2, screenWidth - 14, 2);
            graphics.drawLine(14, frameHeight + 0 - 1, screenWidth - 14, frameHeight + 0 - 1);
            graphics.drawLine(14, frameHeight + 0 - 3, screenWidth - 14, frameHeight + 0 - 3);
            // The same room check as the bottom box, measured from y = 0.
            if (14 < frameHeight + 0 - 15) {
                graphics.drawLine(1, 14, 1, frameHeight + 0 - 15);
                graphics.drawLine(3, 14, 3, frameHeight + 0 - 15);
                graphics.drawLine(screenWidth - 1, 14, screenWidth - 1, frameHeight + 0 - 15);
                graphics.drawLine(screenWidth - 3, 14, screenWidth - 3, frameHeight + 0 - 15);
            }
            graphics.setColor(12834439);
            graphics.drawLine(14, 1, screenWidth - 14, 1);
            graphics.drawLine(14, frameHeight + 0 - 2, screenWidth - 14, frameHeight + 0 - 2);
            if (14 < frameHeight + 0 - 15) {
                graphics.setColor(7570288);
                graphics.drawLine(2, 14, 2, frameHeight + 0 - 15);
                graphics.drawLine(screenWidth - 2, 14, screenWidth - 2, frameHeight + 0 - 15);
            }
            graphics.setColor(3612416);
            for(int line = firstLine; line < lastLine; line++) {
                int start = line * charsPerLine;
                int end = start + charsPerLine;
                if (end > text.length())
                    end = text.length();
                String part = text.substring(start,end);
                int partWidth = font.stringWidth(part);
                // Lines start 2 pixels below the top edge and step down by lineHeight.
                graphics.drawString(part,screenWidth - partWidth >> 1,(line - firstLine) * lineHeight + 2,20);
            }
        } else if (style > 3 && style < 7) {
            // The same top box as style 3. Here portrait is the marker sheet, whose 20x19 frames
            // at x 20 and x 0 alternate every 10 calls at the box's bottom-left.
            int frameHeight = lineHeight * (lineCount - 1) + 6;
            graphics.setColor(16772782);
            graphics.fillRect(2, 0, screenWidth - 4, frameHeight);
            graphics.drawImage(talkFrameTopLeft, 0, 0, 20);
            graphics.drawImage(talkFrameTopRight, screenWidth, 0, 24);
            graphics.drawImage(talkFrameBottomLeft, 0, frameHeight + 0, 36);
            graphics.drawImage(talkFrameBottomRight, screenWidth, frameHeight + 0, 40);
            graphics.setColor(0);
            graphics.drawLine(14, 0, screenWidth - 14, 0);
            graphics.drawLine(14, 2, screenWidth - 14, 2);
            graphics.drawLine(14, frameHeight + 0 - 1, screenWidth - 14, frameHeight + 0 - 1);
            graphics.drawLine(14, frameHeight + 0 - 3, screenWidth - 14, frameHeight + 0 - 3);
            if (14 < frameHeight + 0 - 15) {
                graphics.drawLine(1, 14, 1, frameHeight + 0 - 15);
                graphics.drawLine(3, 14, 3, frameHeight + 0 - 15);
                graphics.drawLine(screenWidth - 1, 14, screenWidth - 1, frameHeight + 0 - 15);
                graphics.drawLine(screenWidth - 3, 14, screenWidth - 3, frameHeight + 0 - 15);
            }
            graphics.setColor(12834439);
            graphics.drawLine(14, 1, screenWidth - 14, 1);
            graphics.drawLine(14, frameHeight + 0 - 2, screenWidth - 14, frameHeight + 0 - 2);
            if (14 < frameHeight + 0 - 15) {
                graphics.setColor(7570288);
                graphics.drawLine(2, 14, 2, frameHeight + 0 - 15);
                graphics.drawLine(screenWidth - 2, 14, screenWidth - 2, frameHeight + 0 - 15);
            }
            graphics.setColor(3612416);
            for(int line = firstLine; line < lastLine; line++) {
                int start = line * charsPerLine;
                int end = start + charsPerLine;
                if (end > text.length())
                    end = text.length();
                String part = text.substring(start,end);
                int partWidth = font.stringWidth(part);
                graphics.drawString(part, screenWidth - partWidth >> 1, 0 + (line - firstLine) * lineHeight + 2, 20);
            }
            // blinking "more" marker below the text
            if (blinkCounter % 20 < 10)
                graphics.drawRegion(portrait, 20, 0, 20, 19, 0, 0, frameHeight + 0 - 2, 20);
            else
                graphics.drawRegion(portrait, 0, 0, 20, 19, 0, 0, frameHeight + 0 - 2, 20);
        } else if (style == 7) {
            // Example with screenHeight 208, lineCount 3 and lineHeight 16: frameTop = 104 - 32 =
            // 72, and frameHeight = 38, so the box spans 72..110.
            int frameTop = (screenHeight >> 1) - (lineCount - 1) * lineHeight;
            int frameHeight = lineHeight * (lineCount - 1) + 6;
            graphics.setColor(16772782);
            graphics.fillRect(2, frameTop, screenWidth - 4, frameHeight);
            graphics.drawImage(talkFrameTopLeft, 0, frameTop, 20);
            graphics.drawImage(talkFrameTopRight, screenWidth, frameTop, 24);
            graphics.drawImage(talkFrameBottomLeft, 0, frameTop + frameHeight, 36);
            graphics.drawImage(talkFrameBottomRight, screenWidth, frameTop + frameHeight, 40);
            graphics.setColor(0);
            graphics.drawLine(14, frameTop, screenWidth - 14, frameTop);
            graphics.drawLine(14, frameTop + 2, screenWidth - 14, frameTop + 2);
            graphics.drawLine(14, frameTop + frameHeight - 1, screenWidth - 14, frameTop + frameHeight - 1);
            graphics.drawLine(14, frameTop + frameHeight - 3, screenWidth - 14, frameTop + frameHeight - 3);
            if (frameTop + 14 < frameTop + frameHeight - 15) {
                graphics.drawLine(1, frameTop + 14, 1, frameTop + frameHeight - 15);
                graphics.drawLine(3, frameTop + 14, 3, frameTop + frameHeight - 15);
                graphics.drawLine(screenWidth - 1, frameTop + 14, screenWidth - 1, frameTop + frameHeight - 15);
                graphics.drawLine(screenWidth - 3, frameTop + 14, screenWidth - 3, frameTop + frameHeight - 15);
            }
            graphics.setColor(12834439);
            graphics.drawLine(14, frameTop + 1, screenWidth - 14, frameTop + 1);
            graphics.drawLine(14, frameTop + frameHeight - 2, screenWidth - 14, frameTop + frameHeight - 2);
            if (frameTop + 14 < frameTop + frameHeight - 15) {
                graphics.setColor(7570288);
                graphics.drawLine(2, frameTop + 14, 2, frameTop + frameHeight - 15);
                graphics.drawLine(screenWidth - 2, frameTop + 14, screenWidth - 2, frameTop + frameHeight - 15);
            }
            graphics.setColor(3612416);
            for(int line = firstLine; line < lastLine; line++) {
                int start = line * charsPerLine;
                int end = start + charsPerLine;
                if (end > text.length())
                    end = text.length();
                String part = text.substring(start,end);
                int partWidth = font.stringWidth(part);
                // Text rows are measured from frameTop, so they move with the box.
                graphics.drawString(part,screenWidth - partWidth >> 1,frameTop + (line - firstLine) * lineHeight + 2,20);
            }
        }
    }

    /**
     * The shift wraps in the byte cast. For example, 100 becomes 200, which is stored as -56.
     */
    public static byte doubleValue(byte a) {
        return (byte)(a << 1);
    }

    /**
     * Returns an int, so nothing wraps. For example, -13 gives -130.
     */
    public static int tenTimes(byte a) {
        return a * 10;
    }

    /**
     * An int result as well. For example, 30 gives 150, with no byte wrap.
     */
    public static int fiveTimes(byte a) {
        return a * 5;
    }

    /**
     * Same result as doubleValue. For example, 64 gives 128, which wraps to -128.
     */
    public static byte doubleByteValue(byte a) {
        return (byte)(a << 1);
    }

    /**
     * Wraps at the top of the byte range. For example, 126 + 3 = 129, which is stored as -127.
     */
    public static byte addThreeToByte(byte a) {
        return (byte)(a + 3);
    }

    /**
     * Same computation as addThreeToByte.
     */
    public static byte addThreeToValue(byte a) {
        return (byte)(a + 3);
    }

    /**
     * Multiplies by 8 and wraps. For example, 20 gives 160, which is stored as -96.
     */
    public static byte scaleByEight(byte a) {
        return (byte)(a << 3);
    }

    /**
     * Multiplies by 4 and wraps. For example, 40 gives 160, which is also stored as -96.
     */
    public static byte scaleByFour(byte a) {
        return (byte)(a << 2);
    }

    /**
     * Same result as scaleByEight. For example, 16 gives 128, which wraps to -128.
     */
    public static byte scaleByEightUnits(byte a) {
        return (byte)(a << 3);
    }

    /**
     * Same result as scaleByEight. For example, 3 gives 24.
     */
    public static byte scaleByEightSteps(byte a) {
        return (byte)(a << 3);
    }

    /**
     * Adds a random offset from GameUtils.random(5) to eight times the value, then wraps the sum
     * to a byte.
     */
    public static byte scaleWithOffset(byte a) {
        // For example, with a = 3 the result is 24 plus whatever GameUtils.random(5) returns, and
        // the sum is cast back to a byte.
        return (byte)(GameUtils.random(5) + (a << 3));
    }

    /**
     * Same result as scaleByEight. For example, -2 gives -16.
     */
    public static byte scaleByEightBeats(byte a) {
        return (byte)(a << 3);
    }

    /**
     * Same result as scaleByEight. For example, 15 gives 120, which still fits in a byte.
     */
    public static byte scaleByEightRows(byte a) {
        return (byte)(a << 3);
    }

    /**
     * Adds to the shared GameWorld.bullets Vector, so the new objects take part from the next
     * update of that list. Only x, y, kind, speed, pattern and withSparks affect the result.
     */
    public static void spawnShotPattern(int x, int y, byte kind, int speed, int extraA, int extraB, byte pattern, boolean withSparks) {
        // Patterns 0..4 add 2, 3, 4, 5 and 6 bullets. When withSparks is set, patterns 2..4 also
        // add 2, 3 and 4 sparks. Any other pattern adds nothing.
        switch(pattern) {
            case 0:
                // Every bullet gets the same 270 and 12 arguments and differs only in position,
                // which is mirrored about x.
                GameWorld.bullets.addElement(new Bullet2(x - 8, y, 270, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x + 8, y, 270, kind, speed, 12));
                return;
            case 1:
                GameWorld.bullets.addElement(new Bullet2(x - 10, y, 270, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x, y - 10, 270, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x + 10, y, 270, kind, speed, 12));
                return;
            case 2:
                GameWorld.bullets.addElement(new Bullet2(x - 8, y - 10, 270, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x + 8, y - 10, 270, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x - 20, y, 270, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x + 20, y, 270, kind, speed, 12));
                if (withSparks) {
                    // Spark values mirror around 270 to match their offsets: 255 on the left and
                    // 285 on the right. Pattern 4 adds 240 and 300 further out.
                    GameWorld.bullets.addElement(new Spark(x - 25, y - 15, 255, 16));
                    GameWorld.bullets.addElement(new Spark(x + 25, y - 15, 285, 16));
                }
                return;
            case 3:
                GameWorld.bullets.addElement(new Bullet2(x - 20, y + 10, 270, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x - 10, y, 270, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x, y - 10, 270, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x + 10, y, 270, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x + 20, y + 10, 270, kind, speed, 12));
                if (withSparks) {
                    GameWorld.bullets.addElement(new Spark(x + 25, y - 15, 285, 16));
                    GameWorld.bullets.addElement(new Spark(x - 25, y - 15, 255, 16));
                    GameWorld.bullets.addElement(new Spark(x, y - 30, 270, 16));
                }
                return;
            case 4:
                GameWorld.bullets.addElement(new Bullet2(x - 8, y - 20, 270, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x + 8, y - 20, 270, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x - 20, y - 10, 270, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x + 20, y - 10, 270, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x - 30, y, 270, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x + 30, y, 270, kind, speed, 12));
                if (withSparks) {
                    GameWorld.bullets.addElement(new Spark(x - 25, y - 15,255, 16));
                    GameWorld.bullets.addElement(new Spark(x + 25, y - 15, 285, 16));
                    GameWorld.bullets.addElement(new Spark(x - 35, y, 240, 16));
                    GameWorld.bullets.addElement(new Spark(x + 35, y, 300, 16));
                }
                return;
        }
    }

    /**
     * The same bullet layouts as spawnShotPattern. Instead of sparks, TargetedBullets are added,
     * each bound to an entry of targets. Patterns 0 and 1 never read targets. The other patterns
     * need a non-null Vector of Enemy objects, because each entry is cast.
     */
    public static void spawnTargetedShotPattern(int x, int y, byte kind, int speed, int extraA, int extraB, byte pattern, Vector targets, boolean withTargets) {
        switch(pattern) {
            case 0:
                GameWorld.bullets.addElement(new Bullet2(x - 8, y, 270, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x + 8, y, 270, kind, speed, 12));
                return;
            case 1:
                GameWorld.bullets.addElement(new Bullet2(x - 10, y, 270, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x, y - 10, 270, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x + 10, y, 270, kind, speed, 12));
                return;
            case 2:
                GameWorld.bullets.addElement(new Bullet2(x - 8, y - 10, 270, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x + 8, y - 10, 270, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x - 20, y, 270, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x + 20, y, 270, kind, speed, 12));
                int count = targets.size();
                // An empty Vector, or withTargets false, adds no targeted shots.
                if (count > 0 && withTargets) {
                    int index = 0;
                    GameWorld.bullets.addElement(new TargetedBullet(x - 25, y - 15, 16, (Enemy)targets.elementAt(index)));
                    // The index wraps modulo count, so targets are reused when there are fewer
                    // targets than shots. In pattern 4 with two targets, the shots go to entries
                    // 0, 1, 0, 1. With one target, every shot goes to entry 0.
                    index = (index + 1) % count;
                    GameWorld.bullets.addElement(new TargetedBullet(x + 25, y - 15, 16, (Enemy)targets.elementAt(index)));
                }
                return;
            case 3:
                GameWorld.bullets.addElement(new Bullet2(x - 20, y + 10, 270, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x - 10, y, 270, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x, y - 10, 270, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x + 10, y, 270, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x + 20, y + 10, 270, kind, speed, 12));
                count = targets.size();
                if (count > 0 && withTargets) {
                    int index = 0;
                    // Assignment always restarts at entry 0, so entry 0 is always targeted first.
                    GameWorld.bullets.addElement(new TargetedBullet(x - 25, y - 15, 16, (Enemy)targets.elementAt(index)));
                    index = (index + 1) % count;
                    GameWorld.bullets.addElement(new TargetedBullet(x + 25, y - 15, 16, (Enemy)targets.elementAt(index)));
                    index = (index + 1) % count;
                    GameWorld.bullets.addElement(new TargetedBullet(x, y - 30, 16, (Enemy)targets.elementAt(index)));
                }
                return;
            case 4:
                GameWorld.bullets.addElement(new Bullet2(x - 8, y - 20, 270, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x + 8, y - 20, 270, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x - 20, y - 10, 270, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x + 20, y - 10, 270, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x - 30, y, 270, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x + 30, y, 270, kind, speed, 12));
                count = targets.size();
                if (count > 0 && withTargets) {
                    int index = 0;
                    GameWorld.bullets.addElement(new TargetedBullet(x - 25, y - 15, 16, (Enemy)targets.elementAt(index)));
                    index = (index + 1) % count;
                    GameWorld.bullets.addElement(new TargetedBullet(x + 25, y - 15, 16, (Enemy)targets.elementAt(index)));
                    index = (index + 1) % count;
                    GameWorld.bullets.addElement(new TargetedBullet(x + 35, y, 16, (Enemy)targets.elementAt(index)));
                    index = (index + 1) % count;
                    GameWorld.bullets.addElement(new TargetedBullet(x - 35, y, 16, (Enemy)targets.elementAt(index)));
                }
        }
    }

    /**
     * Like spawnShotPattern, but the angles fan out around 270 (for example 268 and 272) so the
     * volley spreads. Wing offsets are passed with ship rather than taken from x and y.
     */
    public static void spawnMissilePattern(int x, int y, byte kind, int speed, int extraA, byte pattern, boolean withWings, Player ship) {
        // The angles fan out in mirrored pairs that add up to 540: 268/272, 267/273, 264/276,
        // 262/278 and 260/280. The centre shots in patterns 1 and 3 keep 270. Any other pattern
        // adds nothing.
        switch(pattern) {
            case 0:
                GameWorld.bullets.addElement(new Bullet2(x - 8, y, 268, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x + 8, y, 272, kind, speed, 12));
                return;
            case 1:
                GameWorld.bullets.addElement(new Bullet2(x - 10, y, 267, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x, y - 10, 270, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x + 10, y, 273, kind, speed, 12));
                return;
            case 2:
                GameWorld.bullets.addElement(new Bullet2(x - 8, y - 10, 268, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x + 8, y - 10, 272, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x - 20, y, 264, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x + 20, y, 276, kind, speed, 12));
                // Wings receive fixed offsets together with ship instead of positions derived from
                // x and y.
                if (withWings) {
                    GameWorld.bullets.addElement(new Wing(-20, 22, ship));
                    GameWorld.bullets.addElement(new Wing(13, 22, ship));
                }
                return;
            case 3:
                GameWorld.bullets.addElement(new Bullet2(x - 30, y + 10, 262, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x - 20, y, 267, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x, y - 10, 270, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x + 20, y, 273, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x + 30, y + 10, 278, kind, speed, 12));
                if (withWings) {
                    GameWorld.bullets.addElement(new Wing(-25, 27, ship));
                    GameWorld.bullets.addElement(new Wing(-4, -10, ship));
                    GameWorld.bullets.addElement(new Wing(17, 27, ship));
                }
                return;
            case 4:
                GameWorld.bullets.addElement(new Bullet2(x - 30, y + 10, 260, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x - 20, y, 264, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x - 8, y - 10, 268, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x + 8, y - 10, 272, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x + 20, y, 276, kind, speed, 12));
                GameWorld.bullets.addElement(new Bullet2(x + 30, y + 10, 280, kind, speed, 12));
                if (withWings) {
                    GameWorld.bullets.addElement(new Wing(-15, 26, ship));
                    GameWorld.bullets.addElement(new Wing(7, 26, ship));
                    GameWorld.bullets.addElement(new Wing(-33, -10, ship));
                    GameWorld.bullets.addElement(new Wing(25, -10, ship));
                }
        }
    }

    // Evaluates strictly left to right; 'w' and 'h' stand for the screen size, '<' and '>' are shifts.
    public static int evaluateExpression(String expression) {
        // Starting from 0 with a pending '+' means the first term is simply added. Example:
        // "2+3*4" gives ((0+2)+3)*4 = 20, not 14.
        int result = 0;
        char op = '+';
        char ch;
        StringBuffer term = new StringBuffer();
        for(int i = 0; i < expression.length(); i++) {
            if ((ch = expression.charAt(i)) == ' ')
                continue;
            // Appends the decimal screen size to the current term. For example, "w>1" with width
            // 176 yields 176 >> 1 = 88.
            if (ch == 'w'){
                term.append(screenWidth);
                continue;
            } else if (ch == 'h') {
                term.append(screenHeight);
                continue;
            } else if (ch == '*' || ch == '-' || ch == '+' || ch == '/' || ch == '<' || ch == '>') {
                // A sign that arrives while the term is empty becomes part of the number. So
                // "-5+2" gives -3, and "3*-2" gives 3 * -2 = -6.
                if (term.length() == 0 && (ch == '-' || ch == '+')) {
                    term.append(ch);
                    continue;
                }
            } else {
                // Digits and every other character are collected into the term. A non-digit, an
                // empty expression or a trailing operator makes Integer.parseInt throw
                // NumberFormatException.
                term.append(ch);
                continue;
            }
            // The operator just read closes the term. The pending operator from the previous step
            // is applied to it, then replaced.
            int operation = Integer.parseInt(term.toString());
            term.setLength(0);
            switch(op) {
                case '+':
                    result += operation;
                    break;
                case '-':
                    result -= operation;
                    break;
                case '*':
                    result *= operation;
                    break;
                case '/':
                    // Integer division truncates toward zero, and a zero divisor throws
                    // ArithmeticException.
                    result /= operation;
                    break;
                case '>':
                    // An arithmetic shift, so negative results stay negative. For example, -8 >> 1
                    // = -4.
                    result = result >> operation;
                    break;
                case '<':
                    result = result << operation;
            }
            // The new operator waits until the next term has been read.
            op = ch;
        }
        // The last term has no operator after it, so the pending operator is applied once more
        // after the loop.
        int operation = Integer.parseInt(term.toString());
        switch(op) {
            case '+':
                result += operation;
                break;
            case '-':
                result -= operation;
                break;
            case '*':
                result *= operation;
                break;
            case '/':
                result /= operation;
                break;
            case '>':
                result = result >> operation;
                break;
            case '<':
                result = result << operation;
        }
        return result;
    }
}
