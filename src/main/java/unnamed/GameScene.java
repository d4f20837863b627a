/*
 * Runs one game session, either a run of stages or the tutorial, from loading through dialogue,
 * play, special-weapon animations, a pause menu and the fade between stages. A loader thread fills
 * the scene while the loading flag keeps update and paint on the buffer-only path. Once loading
 * clears, update advances the current mode and draws it into an off-screen buffer, and paint
 * copies that buffer to the screen with overlays. The flags loading, showMenu, busy, textMode,
 * challengeMode, gameOver and finished pick the branch taken each frame; enemies, bullets,
 * missiles, effects and drops live in Vectors shared with GameWorld. Script text resources drive
 * talks through parseScript and checkCondition and drive enemy arrivals through spawnScripted, and
 * clearing a stage fades out, saves progress and either reloads this same object for the next
 * stage or switches to a story screen.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import com.phoenix.phoenixdances.GameView;
import com.phoenix.phoenixdances.ScreenManager;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Two constructors exist: (type, index) starts a regular stage on route type at position index,
 * and the no-argument one starts the tutorial. Both hand the object to a StageLoader thread and
 * return at once.
 */
public final class GameScene extends GameWorld {

    // Stage ids per route, played in this order
    public static final byte[][] stageOrder = {{21, 22, 23, 31, 32, 33, 11, 12, 13, 41, 42, 51},
            {11, 12, 13, 21, 22, 23, 31, 32, 33, 41, 42, 51}, {31, 32, 33, 11, 12, 13, 21, 22, 23, 41, 42, 51}};

    /**
     * Initialised once when the class loads, so each alias refers to the Vector object the
     * inherited field held at that moment. The four aliases and the inherited names are used
     * interchangeably in this class.
     */
    public static Vector enemyBullets = shots;

    public static Vector playerBullets = bullets;

    public static Vector enemies = actors;

    public static Vector effects = sprites;

    /**
     * Every frame of play and dialogue is drawn here first and then copied to the screen in paint.
     * This lets the whole picture be shifted for the shake effect and kept as a still background
     * during weapon animations.
     */
    private Image buffer = Image.createImage(GameDisplay.screenWidth, GameDisplay.screenHeight);
    private Graphics bufferGraphics = buffer.getGraphics();
    private Player player = null;
    private boolean shakeScreen = false;
    private byte shakeX;
    private byte shakeY;
    private boolean cardsVisible;
    private boolean darkenBackground = false;
    /**
     * The boss or tutorial target of a stage. In play its death ends the stage; in dialogue script
     * commands move and paint it, and it is added to enemies when the fight starts.
     */
    private Scene specialActor = null;
    /**
     * Only created for stage id 42. When updatePlay sees it dead, it loads the talk from /42-.txt.
     */
    private Spawner talkEvent = null;
    /**
     * At most one pickup exists at a time. dropType cycles 0, 1, 2, 3 and back to 0 each time a
     * pickup disappears, so successive pickups rotate through the four kinds.
     */
    private Bird dropItem = null;
    private byte dropType = 0;
    private boolean finished = false;
    private boolean fading = false;
    private boolean gameOver = false;
    private boolean loading = false;
    private boolean showMenu = false;
    /**
     * Spawn script lines are consumed from the end of this Vector. The resource must therefore
     * list lines in falling time order, with the earliest spawn last.
     */
    private Vector scriptLines = new Vector();
    private byte stageType;
    /**
     * 0 for regular stages and 1 for the tutorial; exposed through getPhase.
     */
    private byte phase;
    private byte hintIndex;
    private boolean showHint;
    /**
     * While true, update and paint run the weapon animation chosen by actionType: 0 for the ring
     * of balls, 1 for the beam explosion and any other value for the card effect. -1 means no
     * animation.
     */
    private boolean busy = false;
    private byte actionType = -1;
    private byte menuCursor = 0;
    private int hintStart;
    private Image[] hintImages = null;
    private Image menuImage = GameUtils.loadImage("/gameMenu");
    private String passText = "\u8fc7\u5173";
    private String failText = "\u51fa\u5e08\u672a\u6377\u8eab\u5148\u6b7b";
    private int typeIndex = 0;
    /**
     * Fade transitions cover the screen in horizontal strips tileSize pixels tall, and tileHeights
     * keeps one fill height per strip. A 320 pixel screen gives 16 strips.
     */
    private byte tileSize = 20;
    private byte tileCount = (byte) (GameDisplay.screenHeight / tileSize);
    private byte[] tileHeights = new byte[tileCount];
    private boolean fadeActive = true;
    private byte fadeRow = 0;
    /**
     * Frames of play before a stage without a boss ends; at 25 frames per second, 2500 is 100
     * seconds. It also sets the pickup period in spawnScripted.
     */
    private int timeLimitValue = 2500;
    /**
     * Effects that blastsDone waits for. clearAll true means only wait for them to finish; false
     * means they also damage enemies on the way.
     */
    private Vector pendingList;
    private boolean clearAll;
    /**
     * Screen positions, targets and per-frame speeds of the three party portraits drawn during
     * dialogue. The index matches the hero type returned by player.getType().
     */
    private short[] faceX = new short[3];
    private short[] faceY = new short[3];
    private short[] faceTargetX = new short[3];
    private short[] faceTargetY = new short[3];
    /**
     * Destination of specialActor during a scripted move, approached by moveSpeed pixels per axis
     * per frame.
     */
    private short targetX = 0;
    private short targetY = 0;
    private byte[] faceSpeed = new byte[3];
    private byte moveSpeed = 1;
    /**
     * orbitRadius, orbitStep and orbitAngle drive the three balls in the intro at stage index 10.
     * Case 7 of checkCondition shrinks the radius by one and widens the angle step by one every
     * frame.
     */
    private byte orbitRadius = 90;
    private byte orbitStep = 15;
    private boolean[] faceMoving = new boolean[3];
    private boolean bossMoving = false;
    private short orbitAngle = 270;
    private Vector hintText = new Vector();
    private boolean textMode = false;
    private boolean showSpeaker = false;
    private boolean needLoadLine = false;
    private boolean flashing = false;
    private boolean faceFiring = false;
    private boolean noIntro = true;
    /**
     * parseScript sets speakerId and expression for the current speech line, and the text box
     * reads them. nextCondition selects what checkCondition waits for before the next script line.
     */
    private byte speakerId;
    private byte expression;
    private byte nextCondition;
    private byte flashTimer = 10;
    private String speech = null;
    private String speakerTitle;
    private String caption = "";
    /**
     * lineStart to lineEnd is the window of wrapped text lines shown and lineCount is the total
     * number of wrapped lines. visibleLines is passed to the text box with them.
     */
    private int lineStart;
    private int lineEnd;
    private int lineCount;
    private int visibleLines;
    private Image[] faceImages = new Image[3];
    private Image[] faceSprites = new Image[3];
    private Image[] ballImages = null;
    private short[][] ballPositions = null;
    /**
     * Set in playerInit from the font width; parseScript divides by it to wrap speech.
     */
    private byte charsPerLine = 0;
    /**
     * In the tutorial this is true during a hands-on step. update then runs play and polls
     * checkCondition instead of running the talk.
     */
    private boolean waiting = false;
    private boolean challengeMode = false;
    /**
     * Written by the loader thread and read by update on the game loop; volatile makes the write
     * visible across the two threads.
     */
    private volatile boolean askPurchase;
    /**
     * Tutorial step number, equal to nextCondition minus 7. Steps below 3 block the weapon key in
     * play, and steps 1, 2 and 6 in updateTalk each wait for one specific key.
     */
    private byte challengeStep = 0;
    private Image jumpImage = null;
    private byte centerX;
    private byte centerY;
    private byte subState;
    private byte ballCount = 1;
    private long lastTick;
    private short spinOffset = 0;
    /**
     * Per-ball data for the ring weapon, nine slots each: current and start positions, travel
     * angle, distance travelled, a launched flag and an arrived flag. startBalls allocates them
     * and they are dropped when the effect finishes.
     */
    private short[] posX = null;
    private short[] posY = null;
    private short[] angleBase = null;
    private short[] startX = null;
    private short[] startY = null;
    private byte[] speedArr = null;
    private byte[] hitFlags = null;
    private byte[] hitArr = null;
    private boolean redrawBackground = true;
    /**
     * Per-card data for the card weapon, seven slots each: position, start delay, delay counter,
     * animation frame and time of the last frame change.
     */
    private short[] cardX = null;
    private short[] cardY = null;
    private short[] cardTarget = null;
    private short[] cardProgress = null;
    private byte[] cardIndex = null;
    private long[] cardTime = null;
    /**
     * Geometry and timing of the beam in the explosion weapon; startExplosion resets them to these
     * same starting values.
     */
    private short barX = (short) ((GameDisplay.screenWidth - 46) >> 1);
    private byte barPhase = 0;
    private byte barMax = 10;
    private byte barTick = 0;
    private short barY = (short) (GameDisplay.screenHeight - 10);

    /**
     * loading is set before the thread starts, so update and paint stay on the buffer-only path
     * until the load finishes and clears it.
     */
    public GameScene(int type, int index) {
        stageIndex = index;
        stageType = (byte) type;
        phase = 0;
        loading = true;
        new StageLoader(this).start();
    }

    /**
     * Returns the id of the current stage, or -1 once stageIndex has run past the end of the
     * route.
     */
    private byte getStageId() {
        if (stageIndex >= stageOrder[stageType].length) {
            return -1;
        }
        return stageOrder[stageType][stageIndex];
    }

    /**
     * Anchor 20 is TOP | LEFT, so the buffer is placed with its corner at the origin.
     */
    private void drawBackground(Graphics gc) {
        gc.drawImage(buffer, 0, 0, 20);
    }

    /**
     * Resets per-stage state, empties every shared list, then reads this stage's dialogue and
     * spawn script. It runs on the loader thread, called from loadStage and loadTutorial.
     */
    private void playerInit() {
        bufferGraphics.setFont(ScreenManager.font);
        if (GameDisplay.phoenixValues[7] == 2) {
            GameDisplay.phoenixValues[7] = 0;
        }
        actionType = -1;
        busy = false;
        finished = false;
        shakeScreen = false;
        // frameCounter restarts at 0 for each stage; the stage timer, the spawn times and the
        // pickup period all count from it.
        frameCounter = 0;
        showHint = false;
        dropItem = null;
        cardsVisible = false;
        scriptLines.removeAllElements();
        // how many characters fit on one dialog line
        charsPerLine = (byte) ((GameDisplay.screenWidth - (bufferGraphics.getFont().stringWidth("\u8df3") << 1))
                / bufferGraphics.getFont().stringWidth("\u8df3"));
        bufferGraphics.setClip(0, 0, GameDisplay.screenWidth, GameDisplay.screenHeight);
        // The Player is created only on the first call; later stages keep the same object and
        // reset it through init_common.
        if (player == null) {
            player = new Player(this, stageType);
        }
        player.init_common();
        enemyBullets.removeAllElements();
        missiles.removeAllElements();
        playerBullets.removeAllElements();
        enemies.removeAllElements();
        effects.removeAllElements();
        drops.removeAllElements();
        timeLimitValue = 2500;
        faceMoving = new boolean[3];
        fading = false;
        fadeRow = (byte) (tileCount - 1);
        typeIndex = 0;
        // The tutorial has already read teach.txt in loadTutorial, so here it only puts its target
        // back into enemies and skips the hint images and script files.
        if (challengeMode) {
            enemies.addElement(specialActor);
            return;
        }
        hintImages = null;
        hintImages = new Image[4];
        hintImages[0] = GameUtils.loadImage("/powerInfo");
        hintImages[1] = GameUtils.loadImage("/bloodInfo");
        hintImages[2] = GameUtils.loadImage("/magicInfo");
        hintImages[3] = GameUtils.loadImage("/killInfo");
        // Stages at index 1, 4, 7 and 10 begin straight in play; all others open with a talk read
        // from a text resource.
        if (stageIndex != 1 && stageIndex != 4 && stageIndex != 7 && stageIndex != 10) {
            textMode = true;
            try {
                hintText.removeAllElements();
                // The dialogue file is named by stage id and route, so id 21 on route 1 reads
                // /211-.txt. From index 9 on, every route shares the file named by the id alone,
                // for example /41-.txt.
                String path = "/" + stageOrder[stageType][stageIndex] + "" + stageType + "-.txt";
                if (stageIndex > 8) {
                    path = "/" + stageOrder[stageType][stageIndex] + "-.txt";
                }
                // Makes portrait 0 fire shot patterns while it moves in this talk; updateTalk
                // turns this off when that move ends.
                if (stageOrder[stageType][stageIndex] == 21 && stageType == 1) {
                    faceFiring = true;
                }
                DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Bytes are gathered until a CR or LF byte, and the gathered bytes become one
                // UTF-8 line. Bytes after the last line break are not stored.
                while (true) {
                    int temp = in.read();
                    if (temp == -1) {
                        break;
                    } else if (temp == 13 || temp == 10) {
                        hintText.addElement(new String(baos.toByteArray(), "UTF-8"));
                        baos.reset();
                    } else {
                        baos.write(temp);
                    }
                }
                baos.close();
                in.close();
                // The first line is parsed now so the talk opens on it. needLoadLine false makes
                // updateTalk wait for checkCondition or a key before the next line.
                parseScript((String) hintText.elementAt(0));
                hintText.removeElementAt(0);
                needLoadLine = false;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            textMode = false;
        }
        // Stage 42 has no spawn script. Its Spawner enemy runs the wave, and its death starts the
        // talk in updatePlay.
        if (42 == stageOrder[stageType][stageIndex]) {
            talkEvent = new Spawner(this);
            enemies.addElement(talkEvent);
            return;
        }
        if (51 == stageOrder[stageType][stageIndex]) {
            scriptLines.removeAllElements();
            return;
        }
        try {
            // Spawn files are named by stageIndex, not by stage id, so /0- holds the spawns for
            // the first stage of every route. Indices 2, 5, 8, 10 and 11 leave scriptLines empty.
            if (stageIndex > 9 || stageIndex == 2 || stageIndex == 5 || stageIndex == 8) {
                return;
            }
            DataInputStream din = new DataInputStream(getClass().getResourceAsStream("/" + stageIndex + "-"));
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            while (true) {
                int nextByte = din.read();
                if (nextByte == -1) {
                    break;
                } else if (nextByte == 13 || nextByte == 10) {
                    scriptLines.addElement(new String(bout.toByteArray(), "UTF-8"));
                    bout.reset();
                } else {
                    bout.write(nextByte);
                }
            }
            bout.close();
            din.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the actor used as the tutorial target; playerInit puts it into enemies when
     * challengeMode is set.
     */
    public final void setTarget(Scene target) {
        specialActor = target;
    }

    /**
     * Outside loading and the menu, a non-busy frame finishes the buffer with fades and HUD and
     * copies it to the screen. A busy frame instead draws the weapon animation directly over the
     * last buffer. While loading or in the menu, the buffer is shown as it stands, with the menu
     * on top.
     */
    public final void paint(Graphics g) {
        if (!loading && !showMenu) {
            if (!busy) {
                if (cardsVisible) {
                    drawCards(bufferGraphics);
                }
                boolean isFinish = false;
                // Leaving this block with break skips the rest of the fade. isFinish is set when
                // the screen was switched or a new load started, so the buffer is not copied this
                // frame.
                transition: {
                    if (fadeActive) {
                        bufferGraphics.setColor(0);
                        // Fade-in: strips open from the bottom up, each strip's black part being
                        // tileSize minus its fill height. The strip at fadeRow starts the one
                        // above it when its height reaches 3, so with 16 strips of 20 pixels the
                        // top strip starts about 46 frames in and the fade ends near frame 65.
                        if (!fading) {
                            for (int h = 0; h < tileCount; h++) {
                                bufferGraphics.fillRect(0, h * tileSize, GameDisplay.screenWidth, tileSize - tileHeights[h]);
                                if (h >= fadeRow) {
                                    tileHeights[h]++;
                                    if (tileHeights[h] > tileSize) {
                                        tileHeights[h] = tileSize;
                                    }
                                    if (h != 0 && h == fadeRow && tileHeights[h] == 3) {
                                        fadeRow--;
                                    }
                                    // The fade ends when the top row reaches tileSize.
                                    if (h == 0 && tileHeights[h] == tileSize) {
                                        fadeActive = false;
                                        tileHeights = new byte[tileCount];
                                        fadeRow = (byte) (tileCount - 1);
                                        break transition;
                                    }
                                }
                            }
                            // The caption set by the script's setName command stays centred on
                            // screen while the strips open.
                            int temp = bufferGraphics.getFont().stringWidth(caption);
                            bufferGraphics.setColor(16777215);
                            bufferGraphics.drawString(caption, (GameDisplay.screenWidth - temp) >> 1,
                                    (GameDisplay.screenHeight - bufferGraphics.getFont().getHeight()) >> 1, 20);
                        } else {
                            for (int h = 0; h < tileCount; h++) {
                                bufferGraphics.fillRect(0, h * tileSize, GameDisplay.screenWidth, tileHeights[h]);
                                if (h <= fadeRow) {
                                    tileHeights[h]++;
                                    if (tileHeights[h] > tileSize) {
                                        tileHeights[h] = tileSize;
                                    }
                                    if (h != tileCount - 1 && h == fadeRow && tileHeights[h] == 3) {
                                        fadeRow++;
                                    }
                                    // The fade-out ends when the bottom row reaches tileSize; what
                                    // follows depends on whether it closed a talk, a lost game or
                                    // a cleared stage.
                                    if (h == tileCount - 1 && tileHeights[h] == tileSize) {
                                        fadeActive = false;
                                        tileHeights = new byte[tileCount];
                                        // A fade-out started by the script's finish command ends
                                        // the talk. Portraits and text are dropped and
                                        // frameCounter restarts, so the stage timer in updatePlay
                                        // counts from the start of play.
                                        if (textMode) {
                                            textMode = false;
                                            faceImages = null;
                                            faceImages = new Image[3];
                                            faceSprites = null;
                                            faceSprites = new Image[3];
                                            hintText.removeAllElements();
                                            speech = null;
                                            speakerTitle = null;
                                            caption = "";
                                            frameCounter = 0;
                                            // Ending the tutorial talk leaves for a StoryScreen
                                            // and stores 1 in phoenixValues[0]. That is the value
                                            // that enables the tutorial skip key and the jump
                                            // image on later runs.
                                            if (challengeMode) {
                                                player.releaseImages();
                                                GameDisplay.releaseImages();
                                                GameDisplay.releaseExplodeImages();
                                                GameDisplay.phoenixValues[0] = 1;
                                                GameDisplay.savePhoenixValue(1, 1);
                                                ScreenManager.setScreen(new StoryScreen());
                                                isFinish = true;
                                                break transition;
                                            }
                                            // After the talk of stage index 6, when
                                            // phoenixValues[2] is 0, an SmsPurchaseScreen opens
                                            // with this scene passed to it.
                                            if (stageIndex == 6 && GameDisplay.phoenixValues[2] == 0) {
                                                ScreenManager.setScreen(new SmsPurchaseScreen(this, 3));
                                            }
                                            break transition;
                                        }
                                        // A fade-out caused by losing opens SmsPurchaseScreen with
                                        // code 4. onKey(4) is the call that clears gameOver and
                                        // restarts the player.
                                        if (gameOver) {
                                            ScreenManager.setScreen(new SmsPurchaseScreen(this, 4));
                                            isFinish = true;
                                            break transition;
                                        }
                                        specialActor = null;
                                        byte next;
                                        // Progress is saved as the next index, capped at 11.
                                        // Clearing index 11 moves stageIndex to 12 but saves 11,
                                        // and 12 then fails the length test below, ending the
                                        // route.
                                        if ((next = (byte) ++stageIndex) > 11) {
                                            next = 11;
                                        }
                                        GameDisplay.saveTwfxValue(stageType, next);
                                        if (stageIndex >= stageOrder[stageType].length) {
                                            player.releaseImages();
                                            GameDisplay.releaseExplodeImages();
                                            hintImages = null;
                                            cardsVisible = false;
                                            scriptLines.removeAllElements();
                                            enemyBullets.removeAllElements();
                                            missiles.removeAllElements();
                                            playerBullets.removeAllElements();
                                            enemies.removeAllElements();
                                            effects.removeAllElements();
                                            drops.removeAllElements();
                                            // The screen is cleared and the scene's images and
                                            // lists released before System.gc runs and before the
                                            // StoryScreen is built with the final score.
                                            ScreenManager.setScreen(null);
                                            GameDisplay.releaseImages();
                                            System.gc();
                                            ScreenManager.setScreen(new StoryScreen(player.getScore()));
                                            isFinish = true;
                                            break transition;
                                        }
                                        // For a following stage the same scene reloads itself.
                                        // Lists and images are freed, phase returns to 0, and a
                                        // new StageLoader runs while loading keeps the game loop
                                        // out.
                                        player.releaseImages();
                                        GameDisplay.releaseExplodeImages();
                                        hintImages = null;
                                        cardsVisible = false;
                                        scriptLines.removeAllElements();
                                        enemyBullets.removeAllElements();
                                        missiles.removeAllElements();
                                        playerBullets.removeAllElements();
                                        enemies.removeAllElements();
                                        effects.removeAllElements();
                                        drops.removeAllElements();
                                        GameDisplay.releaseImages();
                                        System.gc();
                                        phase = 0;
                                        loading = true;
                                        new StageLoader(this).start();
                                        isFinish = true;
                                        break transition;
                                    }
                                }
                            }
                            if (gameOver) {
                                int temp = bufferGraphics.getFont().stringWidth(failText);
                                int height = bufferGraphics.getFont().getHeight();
                                bufferGraphics.setColor(16776960);
                                // typewriter effect for the failure text
                                int length;
                                // typeIndex is reset to 0 in playerInit and grows on every fifth
                                // frame. Each step shows one more character of failText until the
                                // whole text is out.
                                if ((length = 1 + typeIndex) > failText.length()) {
                                    length = failText.length();
                                }
                                bufferGraphics.drawString(failText.substring(0, length), (GameDisplay.screenWidth - temp) >> 1,
                                        (GameDisplay.screenHeight - height) >> 1, 20);
                                if (frameCounter % 5 == 0) {
                                    typeIndex++;
                                }
                            }
                        }
                    }
                }
                if (!isFinish) {
                    // In a tutorial hands-on step the HUD is drawn even though textMode may still
                    // be set.
                    if (challengeMode && waiting) {
                        player.paintHud(bufferGraphics);
                    }
                    // In play the right-corner label is always drawn. The left-corner label only
                    // appears from stage index 3 on, once the player's cooldown is over, and only
                    // on random frames, so it flickers.
                    if (!textMode) {
                        player.paintHud(bufferGraphics);
                        int temp = bufferGraphics.getFont().getHeight();
                        int width = bufferGraphics.getFont().stringWidth("\u79d8\u6280");
                        bufferGraphics.setColor(16776960);
                        bufferGraphics.drawString("\u79d8\u6280", (GameDisplay.screenWidth - width) - 1, (GameDisplay.screenHeight - temp) - 1, 20);
                        if (stageIndex > 2 && player.isCooldownOver() && GameUtils.random(2) == 0) {
                            bufferGraphics.drawString("换人", 1, (GameDisplay.screenHeight - temp) - 1, 20);
                        }
                        // passText is centred while the stage-clear fade-out runs.
                        if (finished) {
                            int strSize = bufferGraphics.getFont().stringWidth(passText);
                            bufferGraphics.setColor(16776960);
                            bufferGraphics.drawString(passText, (GameDisplay.screenWidth - strSize) >> 1, (GameDisplay.screenHeight - temp) >> 1, 20);
                        }
                    } else if (flashing) {
                        if (frameCounter % 3 == 0) {
                            flashTimer--;
                            if (flashTimer < 0) {
                                flashing = false;
                            }
                        } else {
                            bufferGraphics.setColor(16777215);
                            bufferGraphics.fillRect(0, 0, GameDisplay.screenWidth, GameDisplay.screenHeight);
                        }
                    }
                    // The shake draws the whole buffer at a new offset each frame: 5 minus a
                    // random value on each axis.
                    if (shakeScreen) {
                        shakeX = (byte) (5 - GameUtils.random(10));
                        shakeY = (byte) (5 - GameUtils.random(10));
                        g.drawImage(buffer, shakeX, shakeY, 20);
                    } else {
                        g.drawImage(buffer, 0, 0, 20);
                    }
                    // Anchor 3 is HCENTER | VCENTER, so the pickup hint is centred. It is hidden
                    // once more than 20 frames have passed since the pickup set hintStart.
                    if (showHint) {
                        g.drawImage(hintImages[hintIndex], GameDisplay.screenWidth >> 1, GameDisplay.screenHeight >> 1, 3);
                        if (frameCounter - hintStart - 20 > 0) {
                            showHint = false;
                        }
                    }
                }
                // The jump image, loaded only when phoenixValues[0] is 1, marks the tutorial skip
                // key in the bottom right corner.
                if (challengeMode && jumpImage != null) {
                    g.drawImage(jumpImage, GameDisplay.screenWidth - 40, GameDisplay.screenHeight - 21, 20);
                    return;
                }
            } else if (actionType != -1) {
                if (0 == actionType) {
                    // Ring weapon: state 0 shows only the background and state 1 a flickering
                    // circle with the balls on a ring. State 2 shows the balls that have not yet
                    // reached the centre.
                    switch (subState) {
                        case 0:
                            drawBackground(g);
                            return;
                        case 1:
                            drawBackground(g);
                            if (0 == GameUtils.random(2)) {
                                g.drawImage(GameDisplay.circleImage, centerX, centerY, 20);
                            }
                            for (int i = 0; i < ballCount; i++) {
                                // Trig results are fixed point with 14 fractional bits, so
                                // multiplying by 58 and shifting right 14 gives a pixel offset on
                                // a ring of radius 58. Nine balls sit 40 angle units apart, and
                                // ball i uses the i-th 21 pixel frame of markerImage.
                                int x = centerX + 38 + (58 * Trig.cos(spinOffset + i * 40) >> 14);
                                int y = centerY + 38 + (58 * Trig.sin(spinOffset + i * 40) >> 14);
                                g.drawRegion(GameDisplay.markerImage, i * 21, 0, 21, 21, 0, x, y, 20);
                            }
                            return;
                        case 2:
                            drawBackground(g);
                            if (0 == GameUtils.random(2)) {
                                g.drawImage(GameDisplay.circleImage, centerX, centerY, 20);
                            }
                            for (int i = 0; i < ballCount; i++) {
                                if (1 != hitArr[i]) {
                                    // posX and posY hold ball centres, so drawing at minus 10
                                    // centres the 21 pixel marker on them.
                                    g.drawRegion(GameDisplay.markerImage, i * 21, 0, 21, 21, 0, posX[i] - 10, posY[i] - 10, 20);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                // Beam weapon: once barTick reaches barMax, the beam grows up from the bottom 60
                // pixels per frame (phase 0). It holds at full height for 250 ms (phase 1), then
                // shrinks from the bottom 60 pixels per frame (phase 2). Phase 3 tells
                // updateExplosion to release the beams.
                if (1 == actionType) {
                    drawBackground(g);
                    if (barTick >= barMax) {
                        switch (barPhase) {
                            case 0:
                                g.setColor(16777215);
                                g.drawLine(barX + 23, GameDisplay.screenHeight, barX + 23, barY);
                                g.setColor(4830462);
                                g.drawLine(barX + 24, GameDisplay.screenHeight, barX + 24, barY);
                                g.drawLine(barX + 22, GameDisplay.screenHeight, barX + 22, barY);
                                barY -= 60;
                                if (barY < 0) {
                                    barY = 0;
                                    barPhase++;
                                    lastTick = GameDisplay.elapsedTime;
                                    return;
                                }
                                break;
                            case 1:
                                g.setColor(16777215);
                                g.drawLine(barX + 23, GameDisplay.screenHeight, barX + 23, 0);
                                g.setColor(4830462);
                                g.drawLine(barX + 24, GameDisplay.screenHeight, barX + 24, 0);
                                g.drawLine(barX + 22, GameDisplay.screenHeight, barX + 22, 0);
                                if (GameDisplay.elapsedTime - lastTick - 250L > 0L) {
                                    barPhase++;
                                    return;
                                }
                                break;
                            case 2:
                                g.setColor(16777215);
                                g.drawLine(barX + 23, GameDisplay.screenHeight - barY, barX + 23, 0);
                                g.setColor(4830462);
                                g.drawLine(barX + 24, GameDisplay.screenHeight - barY, barX + 24, 0);
                                g.drawLine(barX + 22, GameDisplay.screenHeight - barY, barX + 22, 0);
                                barY += 60;
                                if (barY > GameDisplay.screenHeight) {
                                    barPhase++;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    return;
                }
                // Any other actionType is the card weapon.
                drawCards(g);
            }
            return;
        }
        // Reached while loading, when the loader's progress bar is in the buffer, or while the
        // pause menu is open.
        drawBackground(g);
        // The panel is centred from a 116 by 102 size, with frame corner images and edge lines.
        // The highlight row is 17 pixels tall and follows menuCursor, which ranges from 0 to 5.
        if (showMenu) {
            int startX = (GameDisplay.screenWidth - 116) >> 1;
            int startY = (GameDisplay.screenHeight - 102) >> 1;
            g.setColor(16772782);
            g.fillRect(((GameDisplay.screenWidth - 116) >> 1) + 4, (GameDisplay.screenHeight - 102) >> 1, 118, 108);
            g.setColor(15382615);
            g.fillRect(((GameDisplay.screenWidth - 116) >> 1) + 3, ((GameDisplay.screenHeight - 102) >> 1) + menuCursor * 17 + 3, 119, 17);
            g.drawImage(menuImage, (GameDisplay.screenWidth >> 1) + 5, (GameDisplay.screenHeight >> 1) + 3, 3);
            g.drawImage(GameDisplay.talkFrameTopLeft, (GameDisplay.screenWidth - 116) >> 1, (GameDisplay.screenHeight - 102) >> 1, 20);
            g.drawImage(GameDisplay.talkFrameTopRight, ((GameDisplay.screenWidth - 116) >> 1) + 126, (GameDisplay.screenHeight - 102) >> 1, 24);
            g.drawImage(GameDisplay.talkFrameBottomLeft, (GameDisplay.screenWidth - 116) >> 1, ((GameDisplay.screenHeight - 102) >> 1) + 108, 36);
            g.drawImage(GameDisplay.talkFrameBottomRight, ((GameDisplay.screenWidth - 116) >> 1) + 126, ((GameDisplay.screenHeight - 102) >> 1) + 108, 40);
            g.setColor(0);
            g.drawLine(startX + 14, startY, ((GameDisplay.screenWidth - 116) >> 1) + 116, startY);
            g.drawLine(startX + 14, startY + 2, ((GameDisplay.screenWidth - 116) >> 1) + 116, startY + 2);
            g.drawLine(startX + 14, (startY + 108) - 1, ((GameDisplay.screenWidth - 116) >> 1) + 116, (startY + 108) - 1);
            g.drawLine(startX + 14, (startY + 108) - 3, ((GameDisplay.screenWidth - 116) >> 1) + 116, (startY + 108) - 3);
            if (startY + 14 < (startY + 108) - 15) {
                g.drawLine(startX + 1, startY + 14, startX + 1, (startY + 108) - 15);
                g.drawLine(startX + 3, startY + 14, startX + 3, (startY + 108) - 15);
                g.drawLine((((GameDisplay.screenWidth - 116) >> 1) + 116) + 6, startY + 14, (((GameDisplay.screenWidth - 116) >> 1) + 116) + 6, (startY + 108) - 15);
                g.drawLine((((GameDisplay.screenWidth - 116) >> 1) + 116) + 8, startY + 14, (((GameDisplay.screenWidth - 116) >> 1) + 116) + 8, (startY + 108) - 15);
            }
            g.setColor(12834439);
            g.drawLine(startX + 14, startY + 1, ((GameDisplay.screenWidth - 116) >> 1) + 116, startY + 1);
            g.drawLine(startX + 14, (startY + 108) - 2, ((GameDisplay.screenWidth - 116) >> 1) + 116, (startY + 108) - 2);
            if (startY + 14 < (startY + 108) - 15) {
                g.setColor(7570288);
                g.drawLine(startX + 2, startY + 14, startX + 2, (startY + 108) - 15);
                g.drawLine((((GameDisplay.screenWidth - 116) >> 1) + 116) + 7, startY + 14, (((GameDisplay.screenWidth - 116) >> 1) + 116) + 7, (startY + 108) - 15);
            }
            // The back label flickers because it is drawn on random frames only.
            if (GameUtils.random(2) == 0) {
                int fontHeight = g.getFont().getHeight();
                g.setColor(16776960);
                int stringWidth = g.getFont().stringWidth("返回");
                g.drawString("返回", (GameDisplay.screenWidth - stringWidth) - 1, (GameDisplay.screenHeight - fontHeight) - 1, 20);
            }
        }
    }

    /**
     * Each frame first opens a purchase prompt the loader asked for, then picks one branch: talk
     * or play for stages, the tutorial steps, a weapon animation while busy, or the menu and
     * loading path, which also clears keyState.
     */
    public final void update() {
        // The loader asks for the prompt; it opens here, once this scene is on screen.
        if (askPurchase) {
            askPurchase = false;
            ScreenManager.setScreen(new SmsPurchaseScreen(this, 2));
        }
        if (!loading && !showMenu) {
            if (!busy) {
                if (!challengeMode) {
                    if (textMode) {
                        updateTalk();
                        return;
                    }
                    // After losing, the lists keep updating and painting behind the fade-out, but
                    // there are no collisions and no input, and the player is not drawn.
                    if (gameOver) {
                        // keep the scene moving while the failure screen fades in
                        frameCounter++;
                        GameDisplay.drawScene(bufferGraphics, stageOrder[stageType][stageIndex]);
                        if (darkenBackground) {
                            bufferGraphics.setColor(0);
                            bufferGraphics.fillRect(0, 0, GameDisplay.screenWidth, GameDisplay.screenHeight);
                        }
                        int size = enemies.size();
                        int i = 0;
                        // The size is re-read after every element, and the index only moves on
                        // when the list did not shrink. An element that removes itself during
                        // update is therefore not painted, and the element that slides into its
                        // slot is handled next. currentIndex is set to the slot before each
                        // update, and the same pattern is used for every list below.
                        for (; i < size; size = enemies.size()) {
                            currentIndex = i;
                            Enemy enemy = (Enemy) enemies.elementAt(i);
                            enemy.setPosition(player.getX(), player.getY());
                            enemy.update();
                            if (size <= enemies.size()) {
                                i++;
                                enemy.paint(bufferGraphics);
                            }
                        }
                        int size1 = missiles.size();
                        int i1 = 0;
                        for (; i1 < size1; size1 = missiles.size()) {
                            currentIndex = i1;
                            MissileSprite missile = (MissileSprite) missiles.elementAt(i1);
                            missile.update();
                            if (size1 <= missiles.size()) {
                                i1++;
                                missile.paint(bufferGraphics);
                            }
                        }
                        if (dropItem != null) {
                            dropItem.update();
                            dropItem.draw(bufferGraphics);
                        }
                        int size2 = effects.size();
                        int i2 = 0;
                        for (; i2 < size2; size2 = effects.size()) {
                            currentIndex = i2;
                            GameView effect = (GameView) effects.elementAt(i2);
                            effect.update();
                            if (size2 <= effects.size()) {
                                i2++;
                                effect.paint(bufferGraphics);
                            }
                        }
                        int size3 = drops.size();
                        int i3 = 0;
                        for (; i3 < size3; size3 = drops.size()) {
                            currentIndex = i3;
                            GameView drop = (GameView) drops.elementAt(i3);
                            drop.update();
                            if (size3 <= drops.size()) {
                                i3++;
                                drop.paint(bufferGraphics);
                            }
                        }
                        int size4 = playerBullets.size();
                        int i4 = 0;
                        for (; i4 < size4; size4 = playerBullets.size()) {
                            currentIndex = i4;
                            Element bullet = (Element) playerBullets.elementAt(i4);
                            bullet.update();
                            if (size4 <= playerBullets.size()) {
                                i4++;
                                bullet.paint(bufferGraphics);
                            }
                        }
                        int i5 = 0;
                        size4 = enemyBullets.size();
                        while (i5 < enemyBullets.size()) {
                            currentIndex = i5;
                            Element bullet = (Element) enemyBullets.elementAt(i5);
                            bullet.update();
                            if (size4 <= enemyBullets.size()) {
                                i5++;
                                bullet.paint(bufferGraphics);
                            }
                            size4 = enemyBullets.size();
                        }
                        if (!gameOver) {
                            player.paint(bufferGraphics);
                        }
                        // The shake lasts until blastsDone reports the pending effects finished;
                        // then player input is reset.
                        if (shakeScreen && blastsDone()) {
                            shakeScreen = false;
                            player.resetInput(true);
                        }
                        return;
                    }
                    updatePlay();
                    return;
                }
                // In the tutorial, when phoenixValues[0] is 1, the key with mask 0x10000 skips straight
                // to the result screen.
                if (GameDisplay.phoenixValues[0] == 1 && (ScreenManager.keyState & 0x10000) != 0) {
                    GameDisplay.releaseImages();
                    GameDisplay.releaseExplodeImages();
                    faceImages = null;
                    faceImages = new Image[3];
                    faceSprites = null;
                    faceSprites = new Image[3];
                    player.releaseImages();
                    ScreenManager.setScreen(new StoryScreen());
                    return;
                }
                // A tutorial talk runs updateTalk. A hands-on step runs play and then checks
                // whether the step's health target was reached.
                if (!waiting) {
                    updateTalk();
                    return;
                }
                updatePlay();
                checkCondition();
            } else if (actionType != -1) {
                // Ring weapon states: 0 waits 50 ms, 1 spins the ring and adds a ball every 50 ms
                // up to nine, 2 launches and moves the balls, and 3 replaces them with blasts.
                if (0 == actionType) {
                    switch (subState) {
                        case 0:
                            if (GameDisplay.elapsedTime - lastTick - 50L > 0L) {
                                lastTick = GameDisplay.elapsedTime;
                                subState = 1;
                                return;
                            }
                            break;
                        case 1:
                            spinOffset += 10;
                            if (GameDisplay.elapsedTime - lastTick - 50L > 0L) {
                                lastTick = GameDisplay.elapsedTime;
                                ballCount++;
                                if (ballCount > 9) {
                                    ballCount = 9;
                                    subState = 2;
                                    // With nine balls the launch points are fixed. The ring centre
                                    // used here is centerX + 48, the screen middle for an even
                                    // width (240 gives centerX 72 and 72 + 48 = 120), and
                                    // angleBase adds 180 so each ball heads back towards that
                                    // centre.
                                    for (int i = 0; i < ballCount; i++) {
                                        int x = centerX + 48 + (58 * Trig.cos(spinOffset + i * 40) >> 14);
                                        int y = centerY + 48 + (58 * Trig.sin(spinOffset + i * 40) >> 14);
                                        posX[i] = startX[i] = (short) x;
                                        posY[i] = startY[i] = (short) y;
                                        angleBase[i] = (short) (180 + (spinOffset + i * 40));
                                    }
                                    return;
                                }
                            }
                            break;
                        case 2: {
                            // Every 100 ms one more ball, chosen at random among those not yet
                            // launched, is released. The empty loop keeps drawing indices until it
                            // lands on one not yet launched.
                            if (GameDisplay.elapsedTime - lastTick - 100L > 0L) {
                                lastTick = GameDisplay.elapsedTime;
                                boolean allLaunched = true;
                                for (int i = 0; i < ballCount; i++) {
                                    if (hitFlags[i] != 1) {
                                        allLaunched = false;
                                        break;
                                    }
                                }
                                if (!allLaunched) {
                                    // launch one more ball, picked at random among those still waiting
                                    int index;
                                    for (index = GameUtils.random(ballCount); 1 == hitFlags[index]; index = GameUtils.random(ballCount)) {
                                    }
                                    hitFlags[index] = 1;
                                }
                            }
                            // A launched ball's distance grows by 8 pixels per frame along
                            // angleBase from its start point. Starting 58 pixels from the centre,
                            // it comes within 8 pixels on both axes after six or seven frames and
                            // is marked as arrived.
                            for (int i = 0; i < ballCount; i++) {
                                if (hitFlags[i] == 1 && hitArr[i] != 1) {
                                    speedArr[i] += 8;
                                    posX[i] = (short) (startX[i] + (speedArr[i] * Trig.cos(angleBase[i]) >> 14));
                                    posY[i] = (short) (startY[i] + (speedArr[i] * Trig.sin(angleBase[i]) >> 14));
                                    if (Math.abs(posX[i] - (GameDisplay.screenWidth >> 1)) < 8
                                            && Math.abs(posY[i] - (GameDisplay.screenHeight >> 1)) < 8) {
                                        hitArr[i] = 1;
                                    }
                                }
                            }
                            boolean allHit = true;
                            for (int i = 0; i < ballCount; i++) {
                                if (0 == hitArr[i]) {
                                    allHit = false;
                                    break;
                                }
                            }
                            if (allHit) {
                                subState = 3;
                                return;
                            }
                            break;
                        }
                        // Frees the per-ball arrays and replaces the balls with 24 EffectSprites
                        // in two rows 30 pixels apart, the second shifted 15 right and 18 down.
                        // setEnemies(vector, false) lets them damage enemies, every enemy is set
                        // to team 0 so each can be struck once, and clearAction returns to play
                        // while the blasts run.
                        case 3: {
                            posX = null;
                            posY = null;
                            angleBase = null;
                            startX = null;
                            startY = null;
                            speedArr = null;
                            hitFlags = null;
                            hitArr = null;
                            Vector vector = new Vector();
                            for (int i = 0; i < 12; i++) {
                                EffectSprite effectSpriteOld = new EffectSprite(i * 30, 0, true);
                                vector.addElement(effectSpriteOld);
                                effects.addElement(effectSpriteOld);
                            }
                            for (int i = 0; i < 12; i++) {
                                EffectSprite effectSpriteNew = new EffectSprite(15 + i * 30, 18, true);
                                vector.addElement(effectSpriteNew);
                                effects.addElement(effectSpriteNew);
                            }
                            setEnemies(vector, false);
                            for (int i = 0; i < enemies.size(); i++) {
                                ((Enemy) enemies.elementAt(i)).setTeam(0);
                            }
                            clearAction(false);
                            break;
                        }
                        default:
                            break;
                    }
                    return;
                }
                if (1 == actionType) {
                    updateExplosion();
                    return;
                }
                updateCardPhase();
            }
            return;
        }
        // Keys 0x4020 confirm. Row 5 frees the stage and returns to the main menu; rows 0 to 4
        // open SmsPurchaseScreen with menuCursor + 5, except row 4, whose 9 is above 8 and becomes
        // 3.
        if (showMenu) {
            if ((ScreenManager.keyState & 0x4020) != 0) {
                if (menuCursor == 5) {
                    player.releaseImages();
                    GameDisplay.releaseExplodeImages();
                    cardsVisible = false;
                    scriptLines.removeAllElements();
                    menuImage = null;
                    hintImages = null;
                    enemyBullets.removeAllElements();
                    missiles.removeAllElements();
                    playerBullets.removeAllElements();
                    enemies.removeAllElements();
                    effects.removeAllElements();
                    drops.removeAllElements();
                    GameDisplay.releaseImages();
                    ScreenManager.setScreen(new MainMenu());
                    return;
                }
                int menuIndex;
                if ((menuIndex = menuCursor + 5) > 8) {
                    menuIndex = 3;
                }
                ScreenManager.setScreen(new SmsPurchaseScreen(this, menuIndex));
                return;
            }
            // Keys 0x404 move the cursor back and 0x900 forward, both wrapping within 0 to 5;
            // 0x10000 closes the menu.
            if ((ScreenManager.keyState & 0x404) != 0) {
                menuCursor--;
                if (menuCursor < 0) {
                    menuCursor = 5;
                }
            } else if ((ScreenManager.keyState & 0x900) != 0) {
                menuCursor++;
                if (menuCursor > 5) {
                    menuCursor = 0;
                }
            } else if ((ScreenManager.keyState & 0x10000) != 0) {
                showMenu = false;
            }
        }
        // Only the loading and menu paths reach here, so keys pressed during them are dropped
        // rather than reaching play.
        ScreenManager.keyState = 0;
    }

    /**
     * Advances one frame of play: end-of-stage checks, player input, scripted spawns and the scene
     * background, then each list updated, collided and painted, and finally the player.
     */
    private void updatePlay() {
        frameCounter++;
        if (!challengeMode) {
            // A stage ends when its timer passes timeLimitValue with no boss present (except at
            // index 10) or when the boss dies. finished stops input and collisions, and fading
            // with fadeRow 0 starts the fade-out that leads to the next stage.
            if ((specialActor == null && frameCounter > timeLimitValue && stageIndex != 10
                    || specialActor != null && specialActor.isDead()) && !finished) {
                fading = true;
                finished = true;
                fadeActive = true;
                fadeRow = 0;
                if (specialActor != null) {
                    enemies.removeElement(specialActor);
                    specialActor = null;
                }
            }
            // When stage 42's Spawner dies, the game switches to a talk read from /42-.txt. The
            // three ball images and their positions, 10 pixels above the top, are prepared for the
            // intro played by the script's init(-2,...) and conditions 5 to 7.
            if (talkEvent != null && talkEvent.isDead()) {
                enemies.removeElement(talkEvent);
                talkEvent = null;
                try {
                    textMode = true;
                    hintText.removeAllElements();
                    DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/42-.txt"));
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    while (true) {
                        int temp = in.read();
                        if (temp == -1) {
                            break;
                        } else if (temp == 13 || temp == 10) {
                            hintText.addElement(new String(baos.toByteArray(), "UTF-8"));
                            baos.reset();
                        } else {
                            baos.write(temp);
                        }
                    }
                    baos.close();
                    in.close();
                    ballImages = new Image[3];
                    ballImages[0] = GameUtils.loadImage("/ball0");
                    ballImages[1] = GameUtils.loadImage("/ball1");
                    ballImages[2] = GameUtils.loadImage("/ball2");
                    ballPositions = new short[3][2];
                    ballPositions[0] = new short[2];
                    ballPositions[0][1] = -10;
                    ballPositions[1] = new short[2];
                    ballPositions[1][1] = -10;
                    ballPositions[2] = new short[2];
                    ballPositions[2][1] = -10;
                    parseScript((String) hintText.elementAt(0));
                    hintText.removeElementAt(0);
                    needLoadLine = false;
                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
            }
        }
        checkInput:
        if (!finished && !gameOver) {
            // The weapon key only acts while the player is not entering, and the first two
            // tutorial steps swallow it. triggerWeapon returns the animation type, or -1 when none
            // can be used.
            if (!player.isEntered() && (ScreenManager.keyState & 0x4020) != 0) {
                if (challengeMode && challengeStep < 3) {
                    ScreenManager.keyState = 0;
                    break checkInput;
                }
                actionType = player.triggerWeapon();
                ScreenManager.keyState = 0;
                if (actionType == -1) {
                    break checkInput;
                }
                if (0 == actionType) {
                    startBalls();
                } else if (1 == actionType) {
                    startExplosion();
                } else {
                    subState = 0;
                    redrawBackground = true;
                    cardX = new short[7];
                    cardY = new short[7];
                    cardTarget = new short[7];
                    cardProgress = new short[7];
                    cardIndex = new byte[7];
                    cardTime = new long[7];
                    // shuffle the order in which the cards appear
                    byte[] order = {0, 1, 2, 3, 4, 5, 6};
                    int i = GameUtils.random(7);
                    int b3 = GameUtils.random(7);
                    byte temp = order[i];
                    order[i] = order[b3];
                    order[b3] = temp;
                    i = GameUtils.random(7);
                    b3 = GameUtils.random(7);
                    temp = order[i];
                    order[i] = order[b3];
                    order[b3] = temp;
                    i = GameUtils.random(7);
                    b3 = GameUtils.random(7);
                    temp = order[i];
                    order[i] = order[b3];
                    order[b3] = temp;
                    i = GameUtils.random(7);
                    b3 = GameUtils.random(7);
                    temp = order[i];
                    order[i] = order[b3];
                    order[b3] = temp;
                    // Seven card slots sit in two rows, 66 and 33 pixels above the bottom, spread
                    // from the left edge to the right edge.
                    cardX[0] = (short) ((GameDisplay.screenWidth - 37) >> 1);
                    cardY[0] = (short) (GameDisplay.screenHeight - 66);
                    // Each card waits its shuffled order times 3 frames before showing, so the
                    // seven cards appear one after another within 18 frames and then step through
                    // frames every 50 ms.
                    cardTarget[0] = (short) (order[0] * 3);
                    cardX[1] = (short) (((GameDisplay.screenWidth + 37) >> 1) - 5);
                    cardY[1] = (short) (GameDisplay.screenHeight - 33);
                    cardTarget[1] = (short) (order[1] * 3);
                    cardX[2] = (short) (((GameDisplay.screenWidth - 37) >> 1) - 32);
                    cardY[2] = (short) (GameDisplay.screenHeight - 33);
                    cardTarget[2] = (short) (order[2] * 3);
                    cardX[3] = (short) (((GameDisplay.screenWidth + 37) >> 1) + 30);
                    cardY[3] = (short) (GameDisplay.screenHeight - 66);
                    cardTarget[3] = (short) (order[3] * 3);
                    cardX[4] = (short) (((GameDisplay.screenWidth - 37) >> 1) - 67);
                    cardY[4] = (short) (GameDisplay.screenHeight - 66);
                    cardTarget[4] = (short) (order[4] * 3);
                    cardX[5] = -5;
                    cardY[5] = (short) (GameDisplay.screenHeight - 33);
                    cardTarget[5] = (short) (order[5] * 3);
                    cardX[6] = (short) (GameDisplay.screenWidth - 32);
                    cardY[6] = (short) (GameDisplay.screenHeight - 33);
                    cardTarget[6] = (short) (order[6] * 3);
                }
                // busy is set last so the next frame runs the chosen animation in both update and
                // paint.
                busy = true;
            }
            if ((ScreenManager.keyState & 0x10000) != 0 && !challengeMode) {
                showMenu = true;
            }
        }
        // Spawning happens before drawing, so a new enemy is updated and painted in this same
        // frame.
        spawnScripted();
        GameDisplay.drawScene(bufferGraphics, stageOrder[stageType][stageIndex]);
        if (darkenBackground) {
            bufferGraphics.setColor(0);
            bufferGraphics.fillRect(0, 0, GameDisplay.screenWidth, GameDisplay.screenHeight);
        }
        int size = enemies.size();
        int i = 0;
        for (; i < size; size = enemies.size()) {
            currentIndex = i;
            Enemy actor = (Enemy) enemies.elementAt(i);
            // Each enemy gets the player's position before it updates.
            actor.setPosition(player.getX(), player.getY());
            actor.update();
            if (size <= enemies.size()) {
                i++;
                actor.paint(bufferGraphics);
            }
        }
        // Bounds are x, y, width and height, read once for all player collision tests this frame;
        // centres are computed as x + width / 2.
        int[] playerBounds = player.getBounds();
        if (!challengeMode) {
            int missileCount = missiles.size();
            int j = 0;
            while (j < missiles.size()) {
                currentIndex = j;
                MissileSprite missile = (MissileSprite) missiles.elementAt(j);
                // A missile that reaches the player is launched with false and deals its damage.
                // When all heroes are dead, the losing fade-out starts.
                if (!finished && missile.isAlive() && !gameOver
                        && missile.collidesWith(playerBounds[0], playerBounds[1], playerBounds[2], playerBounds[3])) {
                    missile.launch(false);
                    player.takeHit(missile.getDamage());
                    if (player.allHeroesDead()) {
                        gameOver = true;
                        fading = true;
                        fadeActive = true;
                        fadeRow = 0;
                    }
                }
                missile.update();
                if (missileCount <= missiles.size()) {
                    j++;
                    missile.paint(bufferGraphics);
                }
                missileCount = missiles.size();
            }
            if (dropItem != null) {
                dropItem.update();
                dropItem.draw(bufferGraphics);
                // Touching the pickup applies the upgrade for its frame and shows the matching
                // hint card for about 20 frames.
                if (dropItem.collides(playerBounds[0], playerBounds[1], playerBounds[2], playerBounds[3])) {
                    player.applyUpgrade(dropItem.getFrame());
                    dropItem.kill(true);
                    hintIndex = dropItem.getFrame();
                    showHint = true;
                    hintStart = frameCounter;
                }
                if (dropItem.isDead()) {
                    dropItem = null;
                    // The pre-increment with % 4 cycles the kinds, so after kind 3 the next pickup
                    // is kind 0.
                    dropType = (byte) (++dropType % 4);
                }
            }
        }
        int size1 = effects.size();
        int i1 = 0;
        for (; i1 < size1; size1 = effects.size()) {
            currentIndex = i1;
            GameView effect = (GameView) effects.elementAt(i1);
            effect.update();
            if (size1 <= effects.size()) {
                i1++;
                effect.paint(bufferGraphics);
            }
        }
        if (!challengeMode) {
            int size2 = drops.size();
            int i2 = 0;
            for (; i2 < size2; size2 = drops.size()) {
                currentIndex = i2;
                GameView drop = (GameView) drops.elementAt(i2);
                drop.update();
                if (size2 <= drops.size()) {
                    i2++;
                    drop.paint(bufferGraphics);
                }
            }
        }
        int size2 = playerBullets.size();
        int i2 = 0;
        for (; i2 < size2; size2 = playerBullets.size()) {
            currentIndex = i2;
            Element element = (Element) playerBullets.elementAt(i2);
            // A player bullet tests every live enemy. A kill adds a Drop built from the enemy's
            // range, speed, score value and the current frame, and adds that score to the player;
            // a hit on kind 4 reports the bullet's own position, and other hits report the enemy's
            // centre. updateGauge runs after each hit, and the bullet stops testing once it is no
            // longer alive.
            if (!finished && element.isAlive()) {
                for (int count = 0; count < enemies.size(); count++) {
                    Enemy actor = (Enemy) enemies.elementAt(count);
                    if (!actor.isDead()) {
                        int[] actorBounds = actor.getBounds();
                        if (element.hitTest(actorBounds[0], actorBounds[1], actorBounds[2], actorBounds[3])) {
                            actor.takeDamage(element.getDamage());
                            if (actor.isDead()) {
                                drops.addElement(new Drop(actor.getRange(), actor.getSpeed(), actor.getScoreValue(), frameCounter));
                                player.addScore(actor.getScoreValue());
                                element.onHit((byte) 2, actorBounds[0] + (actorBounds[2] >> 1), actorBounds[1] + (actorBounds[3] >> 1));
                            } else if (actor.getKind() == 4) {
                                element.onHit(actor.getKind(), element.getX(), element.getY());
                            } else {
                                element.onHit(actor.getKind(), actorBounds[0] + (actorBounds[2] >> 1), actorBounds[1] + (actorBounds[3] >> 1));
                            }
                            player.updateGauge();
                            if (!element.isAlive()) {
                                break;
                            }
                        }
                    }
                }
                // Outside the tutorial a bullet can also hit a missile not yet launched, which
                // launches it with true.
                if (!challengeMode) {
                    for (int count = 0; count < missiles.size(); count++) {
                        MissileSprite missile = (MissileSprite) missiles.elementAt(count);
                        if (!missile.isLaunched()) {
                            int[] missileBounds = missile.getBounds();
                            if (element.hitTest(missileBounds[0], missileBounds[1], missileBounds[2], missileBounds[3])) {
                                missile.launch(true);
                                element.onHit((byte) 0, missileBounds[0] + (missileBounds[2] >> 1), missileBounds[1] + (missileBounds[3] >> 1));
                                player.updateGauge();
                                if (!element.isAlive()) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            element.update();
            if (size2 <= playerBullets.size()) {
                i2++;
                element.paint(bufferGraphics);
            }
        }
        int size3 = enemyBullets.size();
        int i3 = 0;
        for (; i3 < size3; size3 = enemyBullets.size()) {
            currentIndex = i3;
            Element bullet = (Element) enemyBullets.elementAt(i3);
            // An enemy bullet hitting the player always shows its hit effect but only deals damage
            // outside the tutorial.
            if (!gameOver && !finished && bullet.isAlive()
                    && bullet.hitTest(playerBounds[0], playerBounds[1], playerBounds[2], playerBounds[3])) {
                bullet.onHit((byte) 1, playerBounds[0] + (playerBounds[2] >> 1), playerBounds[1] + (playerBounds[3] >> 1));
                if (!challengeMode) {
                    player.takeHit(bullet.getDamage());
                    if (player.allHeroesDead()) {
                        gameOver = true;
                        fading = true;
                        fadeActive = true;
                        fadeRow = 0;
                    }
                }
            }
            bullet.update();
            if (size3 <= enemyBullets.size()) {
                i3++;
                bullet.paint(bufferGraphics);
            }
        }
        if (!gameOver) {
            player.paint(bufferGraphics);
        }
        if (shakeScreen && blastsDone()) {
            shakeScreen = false;
            player.resetInput(true);
        }
        // After a stage is cleared the player keeps moving but takes no input.
        if (finished) {
            player.updateMotion();
            return;
        }
        player.update();
    }

    /**
     * Advances one frame of dialogue: key handling, then the condition check that may load the
     * next script line. It then draws the boss, balls, effects, bullets, portraits and text box
     * into the buffer.
     */
    private void updateTalk() {
        frameCounter++;
        GameDisplay.drawScene(bufferGraphics, stageOrder[stageType][stageIndex]);
        input: {
            if (!fadeActive) {
                if ((ScreenManager.keyState & 0x404) != 0 && showSpeaker) {
                    lineStart--;
                    lineEnd--;
                    if (lineStart < 0) {
                        lineStart++;
                        lineEnd++;
                    }
                }
                // tutorial steps wait for the player to try the explained key
                if (challengeStep > 0 && speakerId == 7 && challengeMode && lineEnd == lineCount) {
                    // Step 1 advances on key bit 1, and step 2 on 0x4020, which fires the beam
                    // explosion for real. Step 6 advances on 0x8000 and swaps the hero to type 0
                    // at portrait 0's position. Other steps at the last line wait here, while step
                    // 3 falls through to the normal advance.
                    if (challengeStep == 1 && (ScreenManager.keyState & 1) != 0) {
                        lineStart++;
                        lineEnd++;
                        needLoadLine = true;
                        // keyState is briefly set to the taught key so handleInput sees it
                        // pressed, then cleared.
                        ScreenManager.keyState = 1;
                        player.setLevel((byte) 9);
                        player.handleInput();
                        ScreenManager.keyState = 0;
                    }
                    if (challengeStep == 2 && (ScreenManager.keyState & 0x4020) != 0) {
                        lineStart++;
                        lineEnd++;
                        needLoadLine = true;
                        ScreenManager.keyState = 0;
                        player.triggerWeapon();
                        actionType = 1;
                        startExplosion();
                        busy = true;
                    }
                    if (challengeStep == 6 && (ScreenManager.keyState & 0x8000) != 0) {
                        lineStart++;
                        lineEnd++;
                        needLoadLine = true;
                        ScreenManager.keyState = 32768;
                        player.setType((byte) 0);
                        player.setX(faceX[0]);
                        player.setY(faceY[0]);
                        player.setLevel((byte) 11);
                        player.resetInput(true);
                        player.handleInput();
                        ScreenManager.keyState = 0;
                    }
                    if (challengeStep != 3) {
                        break input;
                    }
                }
                // Keys 0x4020 or 0x900 show the next line. Once lineEnd passes lineCount, the box
                // hides and the next script line is loaded.
                if (((ScreenManager.keyState & 0x4020) != 0 || (ScreenManager.keyState & 0x900) != 0) && showSpeaker) {
                    lineStart++;
                    lineEnd++;
                    if (lineEnd > lineCount) {
                        showSpeaker = false;
                        needLoadLine = true;
                    }
                }
            }
            ScreenManager.keyState = 0;
        }
        checkCondition();
        // At most one script line is parsed per frame, so a run of command lines takes one frame
        // each.
        if (needLoadLine) {
            parseScript((String) hintText.elementAt(0));
            hintText.removeElementAt(0);
            needLoadLine = false;
        }
        if (darkenBackground) {
            bufferGraphics.setColor(0);
            bufferGraphics.fillRect(0, 0, GameDisplay.screenWidth, GameDisplay.screenHeight);
        }
        if (specialActor != null) {
            if (bossMoving) {
                // The boss steps up to moveSpeed pixels per axis towards targetX and targetY and
                // snaps onto the target once within one step. The next check then ends the move.
                if (Math.abs(specialActor.getX() - targetX) < moveSpeed && Math.abs(specialActor.getY() - targetY) < moveSpeed) {
                    bossMoving = false;
                } else {
                    if (specialActor.getX() > targetX) {
                        specialActor.setX(specialActor.getX() - moveSpeed);
                    } else if (specialActor.getX() < targetX) {
                        specialActor.setX(specialActor.getX() + moveSpeed);
                    }
                    if (specialActor.getY() > targetY) {
                        specialActor.setY(specialActor.getY() - moveSpeed);
                    } else if (specialActor.getY() < targetY) {
                        specialActor.setY(specialActor.getY() + moveSpeed);
                    }
                    if (Math.abs(specialActor.getX() - targetX) < moveSpeed) {
                        specialActor.setX(targetX);
                    }
                    if (Math.abs(specialActor.getY() - targetY) < moveSpeed) {
                        specialActor.setY(targetY);
                    }
                }
            }
            specialActor.paint(bufferGraphics);
        }
        // noIntro is false only between init(-2,...) and the end of condition 7.
        if (stageIndex == 10 && !noIntro) {
            // two animation frames, switched every 10 frames
            if (frameCounter % 20 < 10) {
                bufferGraphics.drawRegion(ballImages[0], 0, 0, 20, 19, 0, ballPositions[0][0], ballPositions[0][1], 3);
                bufferGraphics.drawRegion(ballImages[1], 0, 0, 20, 19, 0, ballPositions[1][0], ballPositions[1][1], 3);
                bufferGraphics.drawRegion(ballImages[2], 0, 0, 20, 19, 0, ballPositions[2][0], ballPositions[2][1], 3);
            } else {
                bufferGraphics.drawRegion(ballImages[0], 20, 0, 20, 19, 0, ballPositions[0][0], ballPositions[0][1], 3);
                bufferGraphics.drawRegion(ballImages[1], 20, 0, 20, 19, 0, ballPositions[1][0], ballPositions[1][1], 3);
                bufferGraphics.drawRegion(ballImages[2], 20, 0, 20, 19, 0, ballPositions[2][0], ballPositions[2][1], 3);
            }
        }
        int size = effects.size();
        int i = 0;
        for (; i < size; size = effects.size()) {
            currentIndex = i;
            GameView effect = (GameView) effects.elementAt(i);
            effect.update();
            if (size <= effects.size()) {
                i++;
                effect.paint(bufferGraphics);
            }
        }
        int size1 = playerBullets.size();
        int i1 = 0;
        for (; i1 < size1; size1 = playerBullets.size()) {
            currentIndex = i1;
            Element bullet = (Element) playerBullets.elementAt(i1);
            bullet.update();
            if (size1 <= playerBullets.size()) {
                i1++;
                bullet.paint(bufferGraphics);
            }
        }
        if (faceSprites != null) {
            if (faceSprites[0] != null) {
                if (faceMoving[0]) {
                    moveFace(0);
                    // While portrait 0 moves it fires a shot pattern every fifth frame. faceFiring
                    // copies faceMoving[0], so firing stops for good once that move ends.
                    if (faceFiring) {
                        if (frameCounter % 5 == 0) {
                            GameDisplay.spawnShotPattern(-3 + faceX[0] + 15, faceY[0], (byte) 0, 0, 16, 12, (byte) 0, false);
                        }
                        faceFiring = faceMoving[0];
                    }
                }
                player.drawAnimation(0, faceX[0], faceY[0], bufferGraphics, faceSprites[0]);
            }
            if (faceSprites[1] != null) {
                if (faceMoving[1]) {
                    moveFace(1);
                }
                player.drawAnimation(1, faceX[1], faceY[1], bufferGraphics, faceSprites[1]);
            }
            if (faceSprites[2] != null) {
                if (faceMoving[2]) {
                    moveFace(2);
                }
                player.drawAnimation(2, faceX[2], faceY[2], bufferGraphics, faceSprites[2]);
            }
        }
        if (showSpeaker) {
            Image image = null;
            // Speakers 0 to 2 show a face and ids 4 to 6 a ball image; ids 3 and 7 show no
            // picture.
            if (speakerId < 3) {
                image = faceImages[speakerId];
            } else if (speakerId > 3 && speakerId < 7) {
                image = ballImages[speakerId - 4];
            }
            GameDisplay.drawTextBox(bufferGraphics, speakerId, visibleLines, charsPerLine, image, expression, lineStart,
                    lineEnd, speech, speakerTitle);
        }
        if (shakeScreen && blastsDone()) {
            shakeScreen = false;
        }
    }

    /**
     * Ends a weapon animation so the next frame runs play again.
     */
    private void clearAction(boolean success) {
        busy = false;
        actionType = -1;
    }

    /**
     * Starts the screen shake and registers the effects blastsDone waits on. entrance true makes
     * blastsDone only wait; false makes the effects hit enemies too.
     */
    public final void setEnemies(Vector list, boolean entrance) {
        cardsVisible = false;
        shakeScreen = true;
        pendingList = list;
        clearAll = entrance;
    }

    // true once every pending effect has finished; blasts damage enemies on the way
    private boolean blastsDone() {
        // Waiting only: true once none of the pending effects is still in effects.
        if (clearAll) {
            for (int i = 0; i < pendingList.size(); i++) {
                if (effects.contains(pendingList.elementAt(i))) {
                    return false;
                }
            }
            pendingList.removeAllElements();
            pendingList = null;
            return true;
        }
        // In damaging mode every enemy bullet is cleared on each frame of the shake. Each pending
        // Panel hits each team 0 enemy at most once, for 200 damage, then moves it to team 1 and
        // adds an explosion sprite; the shake ends when no pending effect is left in effects.
        if (enemyBullets != null) {
            enemyBullets.removeAllElements();
        }
        boolean done = true;
        for (int i = 0; i < pendingList.size(); i++) {
            Panel blast = (Panel) pendingList.elementAt(i);
            if (done && effects.contains(blast)) {
                done = false;
            }
            if (enemies != null) {
                for (int j = 0; j < enemies.size(); j++) {
                    Enemy enemy = (Enemy) enemies.elementAt(j);
                    if (enemy.getTeam() == 0) {
                        int[] bounds = enemy.getBounds();
                        if (blast.hitTest(bounds[0], bounds[1], bounds[2], bounds[3])) {
                            enemy.takeDamage(200);
                            enemy.setTeam(1);
                            effects.addElement(new EffectSprite(enemy.getCenterX(), enemy.getCenterY(), (byte) 3));
                        }
                    }
                }
            }
        }
        if (!done) {
            return done;
        }
        pendingList.removeAllElements();
        cardsVisible = false;
        pendingList = null;
        return true;
    }

    // script line: "<seconds>;<kind><variant><level><x expr>,<y expr>"; W/H stand for the enemy's size
    private void spawnScripted() {
        // With the default limit a pickup appears every (2500 >> 2) - 88 = 537 frames, and only if
        // none is present.
        if (0 == frameCounter % ((timeLimitValue >> 2) - 88) && dropItem == null) {
            dropItem = new Bird(dropType);
        }
        // Spawning pauses during a shake, after losing and in the tutorial.
        if (scriptLines.size() != 0 && !shakeScreen && !gameOver && !challengeMode) {
            String line = (String) scriptLines.lastElement();
            int separator = line.indexOf(59);
            // Spawn time is in seconds at 25 frames per second; a line with time 4 fires once
            // frameCounter reaches 100. Byte.parseByte limits the time to 127 seconds.
            for (byte time = Byte.parseByte(line.substring(0, separator)); frameCounter >= time * 25; time = Byte.parseByte(line.substring(0,
                    separator))) {
                scriptLines.removeElementAt(scriptLines.size() - 1);
                int pos = separator + 1;
                // Three single digits follow the ';' (char 59): kind, variant and level.
                // Constructors receive variant + 1 and level + 1, so the digits are zero-based:
                // "123" gives kind 1, variant 3 and level 4.
                byte kind = (byte) (line.charAt(pos) - '0');
                pos++;
                byte variant = (byte) (line.charAt(pos) - '0');
                pos++;
                byte level = (byte) (line.charAt(pos) - '0');
                pos++;
                int comma = line.indexOf(44);
                String xExpr = line.substring(pos, comma);
                String yExpr = line.substring(comma + 1);
                int width;
                int height;
                // The kind digit picks the enemy class and loads its images first so that its
                // frame size is known. Any digit above 4 gives a BehemothEnemy.
                if (kind == 0) {
                    Bat.loadImages();
                    width = Bat.frameWidth;
                    height = Bat.frameHeight;
                } else if (kind == 1) {
                    Gunner2.loadImages();
                    width = Gunner2.frameWidth;
                    height = Gunner2.frameHeight;
                } else if (kind == 2) {
                    AssassinEnemy.loadImages();
                    width = AssassinEnemy.frameWidth;
                    height = AssassinEnemy.frameHeight;
                } else if (kind == 3) {
                    Siren.loadSheet();
                    width = Siren.frameWidth;
                    height = Siren.frameHeight;
                } else if (kind == 4) {
                    Gunner.loadImages();
                    width = Gunner.imageWidth;
                    height = Gunner.imageHeight;
                } else {
                    BehemothEnemy.loadImage();
                    width = BehemothEnemy.frameWidth;
                    height = BehemothEnemy.frameHeight;
                }
                StringBuffer xBuffer = new StringBuffer(xExpr);
                // Each W (char 87) in the x part is replaced by the width in decimal, and each H
                // (char 72) in the y part by the height. For an enemy 30 wide, "W+10" becomes
                // "30+10" before evaluateExpression.
                for (int index = xExpr.indexOf(87); index != -1; index = xBuffer.toString().indexOf(87, index + 1)) {
                    xBuffer.deleteCharAt(index);
                    xBuffer.insert(index, width);
                }
                String x = xBuffer.toString();
                StringBuffer yBuffer = new StringBuffer(yExpr);
                for (int index = yExpr.indexOf(72); index != -1; index = yBuffer.toString().indexOf(72, index)) {
                    yBuffer.deleteCharAt(index);
                    yBuffer.insert(index, height);
                }
                String y = yBuffer.toString();
                Enemy enemy;
                if (kind == 0) {
                    enemy = new Bat(GameDisplay.evaluateExpression(x), GameDisplay.evaluateExpression(y), variant + 1, level + 1);
                } else if (kind == 1) {
                    enemy = new Gunner2(GameDisplay.evaluateExpression(x), GameDisplay.evaluateExpression(y), variant + 1, level + 1);
                } else if (kind == 2) {
                    enemy = new AssassinEnemy(GameDisplay.evaluateExpression(x), GameDisplay.evaluateExpression(y), variant + 1, level + 1);
                } else if (kind == 3) {
                    enemy = new Siren(GameDisplay.evaluateExpression(x), GameDisplay.evaluateExpression(y), variant + 1, level + 1);
                } else if (kind == 4) {
                    enemy = new Gunner(GameDisplay.evaluateExpression(x), GameDisplay.evaluateExpression(y), level + 1);
                } else {
                    enemy = new BehemothEnemy(GameDisplay.evaluateExpression(x), GameDisplay.evaluateExpression(y), level + 1);
                }
                enemies.addElement(enemy);
                // Several lines due in the same frame are all spawned. The loop stops when the
                // next line's time is still ahead or the list is empty.
                if (scriptLines.size() == 0) {
                    return;
                }
                separator = (line = (String) scriptLines.lastElement()).indexOf(59);
            }
        }
    }

    public final Player getPlayer() {
        return player;
    }

    public final byte getStageType() {
        return stageType;
    }

    /**
     * Steps both axes by faceSpeed towards the target and snaps an axis once it is within one
     * step. The move ends when both axes are within one step, checked at the start of the next
     * call.
     */
    private void moveFace(int i) {
        if (Math.abs(faceX[i] - faceTargetX[i]) < faceSpeed[i] && Math.abs(faceY[i] - faceTargetY[i]) < faceSpeed[i]) {
            faceMoving[i] = false;
            return;
        }
        if (faceX[i] > faceTargetX[i]) {
            faceX[i] -= faceSpeed[i];
        } else if (faceX[i] < faceTargetX[i]) {
            faceX[i] += faceSpeed[i];
        }
        if (faceY[i] > faceTargetY[i]) {
            faceY[i] -= faceSpeed[i];
        } else if (faceY[i] < faceTargetY[i]) {
            faceY[i] += faceSpeed[i];
        }
        if (Math.abs(faceX[i] - faceTargetX[i]) < faceSpeed[i]) {
            faceX[i] = faceTargetX[i];
        }
        if (Math.abs(faceY[i] - faceTargetY[i]) < faceSpeed[i]) {
            faceY[i] = faceTargetY[i];
        }
    }

    /**
     * Begins the fade-out that ends a talk and sends all three portraits up to y = -80 at 6 pixels
     * per frame; paint closes the talk when the fade completes.
     */
    private void resetFaces() {
        fading = true;
        fadeActive = true;
        fadeRow = 0;
        faceSpeed[0] = 6;
        faceMoving[0] = true;
        faceTargetX[0] = faceX[0];
        faceTargetY[0] = -80;
        faceSpeed[1] = 6;
        faceMoving[1] = true;
        faceTargetX[1] = faceX[1];
        faceTargetY[1] = -80;
        faceSpeed[2] = 6;
        faceMoving[2] = true;
        faceTargetX[2] = faceX[2];
        faceTargetY[2] = -80;
    }

    // a line is either "<speaker>:<text>" or "cmd:<command>(<args>);..."
    private void parseScript(String line) {
        int colon = line.indexOf(58);
        String head = line.substring(0, colon);
        // A speech line: heads 0, 1 and 2 are the heroes, boss is id 3, 4 to 6 are the balls, and
        // any other head becomes id 7. nextCondition 0 makes the line wait for a key.
        if (!"cmd".equals(head)) {
            nextCondition = 0;
            showSpeaker = true;
            if ("1".equals(head)) {
                speakerTitle = "\u67f3\u6155\u767d";
                speakerId = 1;
            } else if ("0".equals(head)) {
                speakerTitle = "\u672a\u955c";
                if (challengeMode) {
                    speakerTitle = "\u89c9\u8fdc";
                }
                speakerId = 0;
            } else if ("2".equals(head)) {
                speakerTitle = "\u94c3\u97f3";
                speakerId = 2;
            } else if ("boss".equals(head)) {
                speakerId = 3;
            } else if ("4".equals(head)) {
                speakerId = 4;
            } else if ("5".equals(head)) {
                speakerId = 5;
            } else if ("6".equals(head)) {
                speakerId = 6;
            } else {
                speakerId = 7;
            }
            speech = line.substring(colon + 1, line.length());
            if (speakerId < 3) {
                // the text ends with ">mood"
                int mark = speech.indexOf(62);
                String mood = speech.substring(mark + 1, speech.length());
                speech = speech.substring(0, mark);
                // Moods map to expressions 0 to 4, with bitter and eyeClosed sharing 1. An unknown
                // mood keeps the previous expression.
                if ("angery".equals(mood)) {
                    expression = 0;
                } else if (!"bitter".equals(mood) && !"eyeClosed".equals(mood)) {
                    if ("normal".equals(mood)) {
                        expression = 2;
                    } else if ("laught".equals(mood)) {
                        expression = 3;
                    } else if ("smile".equals(mood)) {
                        expression = 4;
                    }
                } else {
                    expression = 1;
                }
            }
            lineStart = 0;
            // Wraps by character count. With 18 characters per line, a 40 character speech needs 3
            // lines; lineEnd becomes the smaller of lineStart + 3 and lineCount, here 3, and
            // visibleLines becomes 4.
            lineCount = speech.length() / charsPerLine;
            if (speech.length() % charsPerLine != 0) {
                lineCount++;
            }
            lineEnd = lineStart + 3;
            if (lineCount < lineStart + 3) {
                lineEnd = lineCount;
            }
            visibleLines = lineEnd - lineStart + 1;
            return;
        }
        showSpeaker = false;
        // Commands are "name(args)", each followed by one separator character, so every handler
        // moves pos to the closing parenthesis plus 2.
        String commands = line.substring(colon + 1, line.length());
        int pos = 0;
        while (pos < commands.length()) {
            int paren = commands.indexOf(40, pos);
            String command = commands.substring(pos, paren);
            // init(id,x,y): a negative id is the hero in play, 0 to 2 a named hero, 3 and above a
            // boss. x and y are expressions handed to evaluateExpression.
            if ("init".equals(command)) {
                int start = paren + 1;
                int comma = commands.indexOf(44, start);
                int id;
                int end;
                if ((id = Integer.parseInt(commands.substring(start, comma))) < 0) {
                    // The hero in play uses the live player sprite and rises 60 pixels into view
                    // at 2 pixels per frame. The other heroes get face images only, so they can
                    // speak but are not drawn.
                    byte current = player.getType();
                    faceImages[current] = GameUtils.loadImage("/face/" + current);
                    faceSprites[current] = player.getImage();
                    int xStart = comma + 1;
                    int comma2 = commands.indexOf(44, xStart);
                    faceX[current] = (short) GameDisplay.evaluateExpression(commands.substring(xStart, comma2));
                    int yStart = comma2 + 1;
                    end = commands.indexOf(41, yStart);
                    faceY[current] = (short) GameDisplay.evaluateExpression(commands.substring(yStart, end));
                    faceTargetX[current] = faceX[current];
                    faceTargetY[current] = (short) (faceY[current] - 60);
                    faceMoving[current] = true;
                    faceSpeed[current] = 2;
                    // id -2 instead starts the portrait at the player's position and moves it to
                    // the bottom middle, where the player is placed too. It begins the ball intro
                    // by setting nextCondition 5 and placing the balls' x on the orbit.
                    if (id == -2) {
                        faceX[current] = (short) player.getX();
                        faceY[current] = (short) player.getY();
                        faceTargetX[current] = (short) ((GameDisplay.screenWidth - 30) >> 1);
                        faceTargetY[current] = (short) (GameDisplay.screenHeight - 60);
                        player.setX(faceTargetX[current]);
                        player.setY(faceTargetY[current]);
                        nextCondition = 5;
                        noIntro = false;
                        int middle = GameDisplay.screenWidth >> 1;
                        ballPositions[0][0] = (short) (middle + (orbitRadius * Trig.cos(orbitAngle) >> 14));
                        ballPositions[1][0] = (short) (middle + (orbitRadius * Trig.cos(orbitAngle + 120) >> 14));
                        ballPositions[2][0] = (short) (middle + (orbitRadius * Trig.cos(orbitAngle + 240) >> 14));
                    }
                    for (int k = 0; k < 3; k++) {
                        if (k != current) {
                            faceImages[k] = GameUtils.loadImage("/face/" + k);
                            faceSprites[k] = null;
                        }
                    }
                } else if (id < 3 && id > -1) {
                    // A named hero reuses the player's sprite when it is the hero in play and
                    // loads /p<id> otherwise; it is placed without a move.
                    faceImages[id] = GameUtils.loadImage("/face/" + id);
                    if (id == player.getType()) {
                        faceSprites[id] = player.getImage();
                    } else {
                        faceSprites[id] = GameUtils.loadImage("/p" + id);
                    }
                    int xStart = comma + 1;
                    int comma2 = commands.indexOf(44, xStart);
                    faceX[id] = (short) GameDisplay.evaluateExpression(commands.substring(xStart, comma2));
                    int yStart = comma2 + 1;
                    end = commands.indexOf(41, yStart);
                    faceY[id] = (short) GameDisplay.evaluateExpression(commands.substring(yStart, end));
                } else {
                    // Boss ids 3 to 6 pick fixed classes, and anything above 6 gives a Fiend. In x
                    // the text "bw" is replaced by the boss width, and in y "bh", when present, by
                    // its height.
                    if (id == 3) {
                        specialActor = new BossTank(this);
                    } else if (id == 4) {
                        specialActor = new Boss(this);
                    } else if (id == 5) {
                        specialActor = new PixyEnemy(this);
                    } else if (id == 6) {
                        specialActor = new Level(this);
                    } else {
                        specialActor = new Fiend(this);
                    }
                    // "bw" and "bh" stand for the boss's width and height
                    int xStart = comma + 1;
                    int comma2 = commands.indexOf(44, xStart);
                    String xExpr;
                    int bw = (xExpr = commands.substring(xStart, comma2)).indexOf("bw");
                    StringBuffer xBuffer;
                    (xBuffer = new StringBuffer(xExpr)).delete(bw, bw + 2);
                    xBuffer.insert(bw, specialActor.getWidth());
                    specialActor.setX(GameDisplay.evaluateExpression(xBuffer.toString()));
                    int yStart = comma2 + 1;
                    end = commands.indexOf(41, yStart);
                    String yExpr;
                    int bh = (yExpr = commands.substring(yStart, end)).indexOf("bh");
                    StringBuffer yBuffer = new StringBuffer(yExpr);
                    if (bh != -1) {
                        yBuffer.delete(bh, bh + 2);
                        yBuffer.insert(bh, specialActor.getHeight());
                    }
                    specialActor.setY(GameDisplay.evaluateExpression(yBuffer.toString()));
                }
                pos = end + 2;
                continue;
            }
            // move(id,x,y): ids 0 to 2 set a portrait target and higher ids set the boss target
            // with the same bw and bh substitution. The motion itself runs in updateTalk.
            if ("move".equals(command)) {
                int start = paren + 1;
                int comma = commands.indexOf(44, start);
                int id;
                int end;
                if ((id = Integer.parseInt(commands.substring(start, comma))) < 3) {
                    int xStart = comma + 1;
                    int comma2 = commands.indexOf(44, xStart);
                    faceTargetX[id] = (short) GameDisplay.evaluateExpression(commands.substring(xStart, comma2));
                    int yStart = comma2 + 1;
                    end = commands.indexOf(41, yStart);
                    faceTargetY[id] = (short) GameDisplay.evaluateExpression(commands.substring(yStart, end));
                    faceMoving[id] = true;
                } else {
                    bossMoving = true;
                    int xStart = comma + 1;
                    int comma2 = commands.indexOf(44, xStart);
                    String xExpr;
                    int bw = (xExpr = commands.substring(xStart, comma2)).indexOf("bw");
                    StringBuffer xBuffer;
                    (xBuffer = new StringBuffer(xExpr)).delete(bw, bw + 2);
                    xBuffer.insert(bw, specialActor.getWidth());
                    targetX = (short) GameDisplay.evaluateExpression(xBuffer.toString());
                    int yStart = comma2 + 1;
                    end = commands.indexOf(41, yStart);
                    String yExpr;
                    int bh = (yExpr = commands.substring(yStart, end)).indexOf("bh");
                    StringBuffer yBuffer = new StringBuffer(yExpr);
                    if (bh != -1) {
                        yBuffer.delete(bh, bh + 2);
                        yBuffer.insert(bh, specialActor.getHeight());
                    }
                    targetY = (short) GameDisplay.evaluateExpression(yBuffer.toString());
                }
                pos = end + 2;
                continue;
            }
            // setRate(id,value) sets pixels per frame for a portrait, or for the boss when the id
            // is 3 or above.
            if ("setRate".equals(command)) {
                int start = paren + 1;
                int comma = commands.indexOf(44, start);
                int id;
                int end;
                if ((id = Integer.parseInt(commands.substring(start, comma))) < 3) {
                    int valueStart = comma + 1;
                    end = commands.indexOf(41, valueStart);
                    faceSpeed[id] = (byte) GameDisplay.evaluateExpression(commands.substring(valueStart, end));
                } else {
                    int valueStart = comma + 1;
                    end = commands.indexOf(41, valueStart);
                    moveSpeed = (byte) GameDisplay.evaluateExpression(commands.substring(valueStart, end));
                }
                pos = end + 2;
                continue;
            }
            // Doubles or halves the background scroll speed.
            if ("backgroundAccelerate".equals(command)) {
                int start = paren + 1;
                int end = commands.indexOf(41, start);
                if ("true".equals(commands.substring(start, end))) {
                    GameDisplay.scrollSpeed <<= 1;
                } else {
                    GameDisplay.scrollSpeed >>= 1;
                }
                pos = end + 2;
                continue;
            }
            if ("nextCondition".equals(command)) {
                int start = paren + 1;
                int end = commands.indexOf(41, start);
                nextCondition = Byte.parseByte(commands.substring(start, end));
                // conditions from 8 on are tutorial steps played by the player
                if (nextCondition >= 8) {
                    waiting = true;
                    // Every step except 11 puts the player back at the bottom middle.
                    // challengeStep is nextCondition - 7, so conditions 8 to 13 map to steps 1 to
                    // 6, and the player's level takes the condition number.
                    if (nextCondition != 11) {
                        player.stopEntering(false);
                        player.setX((GameDisplay.screenWidth - 10) >> 1);
                        player.setY(GameDisplay.screenHeight - 60);
                    }
                    challengeStep = (byte) (nextCondition - 7);
                    player.setLevel(nextCondition);
                    // Condition 12 ends the fight part. Five blasts burst around the point offset
                    // from the target by its width and height, enemies are cleared, and
                    // nextCondition 2 holds the talk until the shake ends.
                    if (nextCondition == 12) {
                        waiting = false;
                        Vector vector = new Vector();
                        EffectSprite sprite1 = new EffectSprite(specialActor.getX() + specialActor.getWidth() - 35, specialActor.getY() + specialActor.getHeight());
                        vector.addElement(sprite1);
                        effects.addElement(sprite1);
                        EffectSprite sprite2 = new EffectSprite(specialActor.getX() + specialActor.getWidth() + 35, specialActor.getY() + specialActor.getHeight());
                        vector.addElement(sprite2);
                        effects.addElement(sprite2);
                        EffectSprite sprite3 = new EffectSprite(specialActor.getX() + specialActor.getWidth(), specialActor.getY() + specialActor.getHeight());
                        vector.addElement(sprite3);
                        effects.addElement(sprite3);
                        EffectSprite sprite4 = new EffectSprite(specialActor.getX() + specialActor.getWidth(), specialActor.getY() + specialActor.getHeight() - 35);
                        vector.addElement(sprite4);
                        effects.addElement(sprite4);
                        EffectSprite sprite5 = new EffectSprite(specialActor.getX() + specialActor.getWidth(), specialActor.getY() + specialActor.getHeight() + 35);
                        vector.addElement(sprite5);
                        effects.addElement(sprite5);
                        enemies.removeAllElements();
                        specialActor = null;
                        nextCondition = 2;
                        ScreenManager.keyState = 0;
                        setEnemies(vector, true);
                    }
                }
                pos = end + 2;
                continue;
            }
            int end;
            // flash starts the white flash that condition 3 waits out.
            if ("flash".equals(command)) {
                flashing = true;
                flashTimer = 10;
                end = commands.indexOf(41, paren + 1);
            } else {
                // destroy(id) removes the boss for ids above 2; smaller ids change nothing.
                if ("destroy".equals(command)) {
                    int start = paren + 1;
                    end = commands.indexOf(41, start);
                    if (Integer.parseInt(commands.substring(start, end)) > 2) {
                        specialActor = null;
                    }
                    pos = end + 2;
                    continue;
                }
                // playBigExplode(type) plays a weapon animation as a script event: 0 runs the ball
                // ring and any other value the beam.
                if ("playBigExplode".equals(command)) {
                    int start = paren + 1;
                    end = commands.indexOf(41, start);
                    actionType = Byte.parseByte(commands.substring(start, end));
                    pos = end + 2;
                    if (0 == actionType) {
                        startBalls();
                    } else {
                        startExplosion();
                    }
                    busy = true;
                    continue;
                }
                // setName sets the caption shown during the fade-in.
                if ("setName".equals(command)) {
                    int start = paren + 1;
                    end = commands.indexOf(41, start);
                    caption = commands.substring(start, end);
                } else {
                    if (!"finish".equals(command)) {
                        continue;
                    }
                    int start = paren + 1;
                    end = commands.indexOf(41, start);
                    // finish(0) fades out the talk. finish(1) sends the portraits below the screen
                    // and lets condition 4 start play once they stop. finish(2) starts the fight
                    // at once, and any other value fades out and stops reading commands.
                    byte mode = Byte.parseByte(commands.substring(start, end));
                    if (0 == mode) {
                        resetFaces();
                    } else if (1 == mode) {
                        nextCondition = 4;
                        needLoadLine = false;
                        if (faceSprites[0] != null) {
                            faceSpeed[0] = 6;
                            faceMoving[0] = true;
                            faceTargetX[0] = faceX[0];
                            faceTargetY[0] = (short) (GameDisplay.screenHeight + 1);
                        }
                        if (faceSprites[1] != null) {
                            faceSpeed[1] = 6;
                            faceMoving[1] = true;
                            faceTargetX[1] = faceX[1];
                            faceTargetY[1] = (short) (GameDisplay.screenHeight + 1);
                        }
                        if (faceSprites[2] != null) {
                            faceSpeed[2] = 6;
                            faceMoving[2] = true;
                            faceTargetX[2] = faceX[2];
                            faceTargetY[2] = (short) (GameDisplay.screenHeight + 1);
                        }
                    } else {
                        if (2 != mode) {
                            resetFaces();
                            return;
                        }
                        faceImages = null;
                        faceImages = new Image[3];
                        enemies.addElement(specialActor);
                        textMode = false;
                    }
                }
            }
            pos = end + 2;
        }
    }

    // decides whether the next script line may be loaded
    private void checkCondition() {
        // -1 loads the next line at once and 0 waits for a key. 1 waits for all portraits and the
        // boss to stop, 2 for the shake and 3 for the flash. 4 waits for the portraits before
        // starting play, 5 to 7 play the ball intro, and 8 to 13 wait on the tutorial target's
        // health.
        switch (nextCondition) {
            case -1:
                needLoadLine = true;
                return;
            case 0:
                return;
            case 1:
                needLoadLine = !faceMoving[0] && !faceMoving[2] && !faceMoving[1] && !bossMoving;
                return;
            case 2:
                needLoadLine = !shakeScreen;
                return;
            case 3:
                needLoadLine = !flashing;
                return;
            case 4:
                if (!faceMoving[0] && !faceMoving[2] && !faceMoving[1]) {
                    textMode = false;
                    faceImages = null;
                    faceImages = new Image[3];
                    faceSprites = null;
                    faceSprites = new Image[3];
                    speech = null;
                    speakerTitle = null;
                    caption = "";
                    hintText.removeAllElements();
                    enemies.addElement(specialActor);
                    frameCounter = 0;
                    return;
                }
                break;
            case 5: {
                boolean reached = false;
                // Ball 0 drops 1 pixel per frame until it reaches the height its orbit position
                // has at orbitAngle. That orbit is the circle of radius 90 around the screen
                // middle and y 100 that case 7 then uses.
                int limit = 100 + (90 * Trig.sin(orbitAngle) >> 14);
                if (ballPositions[0][1] < limit) {
                    ballPositions[0][1]++;
                } else {
                    reached = true;
                }
                if (reached && !faceMoving[0] && !faceMoving[2] && !faceMoving[1]) {
                    needLoadLine = true;
                    return;
                }
                break;
            }
            // Balls 1 and 2 drop 3 pixels per frame to their own orbit heights, 120 and 240 angle
            // units further round.
            case 6: {
                boolean secondReached = false;
                boolean thirdReached = false;
                int secondLimit = 100 + (90 * Trig.sin(orbitAngle + 120) >> 14);
                if (ballPositions[1][1] < secondLimit) {
                    ballPositions[1][1] += 3;
                } else {
                    secondReached = true;
                }
                int thirdLimit = 100 + (90 * Trig.sin(orbitAngle + 240) >> 14);
                if (ballPositions[2][1] < thirdLimit) {
                    ballPositions[2][1] += 3;
                } else {
                    thirdReached = true;
                }
                needLoadLine = thirdReached && secondReached;
                return;
            }
            case 7: {
                // balls spiral inwards until the boss appears
                int middle = GameDisplay.screenWidth >> 1;
                ballPositions[0][0] = (short) (middle + (orbitRadius * Trig.cos(orbitAngle) >> 14));
                ballPositions[0][1] = (short) (100 + (orbitRadius * Trig.sin(orbitAngle) >> 14));
                ballPositions[1][0] = (short) (middle + (orbitRadius * Trig.cos(orbitAngle + 120) >> 14));
                ballPositions[1][1] = (short) (100 + (orbitRadius * Trig.sin(orbitAngle + 120) >> 14));
                ballPositions[2][0] = (short) (middle + (orbitRadius * Trig.cos(orbitAngle + 240) >> 14));
                ballPositions[2][1] = (short) (100 + (orbitRadius * Trig.sin(orbitAngle + 240) >> 14));
                // The radius shrinks from 90 to 2 over 88 frames while the angle step grows by one
                // each frame, so the balls spiral in faster and faster. At radius 2 they are
                // replaced by a Level boss centred on the orbit centre.
                orbitRadius--;
                if (orbitRadius == 2) {
                    noIntro = true;
                    ballImages = null;
                    ballPositions = null;
                    specialActor = new Level(this);
                    specialActor.setX(middle - (specialActor.getWidth() >> 1));
                    specialActor.setY(100 - (specialActor.getHeight() >> 1));
                    needLoadLine = true;
                    return;
                }
                orbitAngle += orbitStep;
                orbitStep++;
                return;
            }
            case 8:
                // Each threshold takes maxHealth / 10 first: condition 8 waits for below 8 tenths,
                // 9 for 7 tenths, 10 for 4 tenths, 13 for 2 tenths and 11 for below 0. With a
                // maximum of 4000 these are 3200, 2800, 1600 and 800. On reaching one, projectiles
                // and effects are cleared and the hero's portrait takes the player's position for
                // the talk.
                if (specialActor.getHealth() < specialActor.getMaxHealth() / 10 << 3) {
                    waiting = false;
                    enemyBullets.removeAllElements();
                    playerBullets.removeAllElements();
                    effects.removeAllElements();
                    faceX[player.getType()] = (short) player.getX();
                    faceY[player.getType()] = (short) player.getY();
                    needLoadLine = true;
                    return;
                }
                break;
            case 9:
                if (specialActor.getHealth() < specialActor.getMaxHealth() / 10 * 7) {
                    waiting = false;
                    enemyBullets.removeAllElements();
                    playerBullets.removeAllElements();
                    effects.removeAllElements();
                    faceX[player.getType()] = (short) player.getX();
                    faceY[player.getType()] = (short) player.getY();
                    needLoadLine = true;
                    return;
                }
                break;
            case 10:
                if (specialActor.getHealth() < specialActor.getMaxHealth() / 10 << 2) {
                    waiting = false;
                    enemyBullets.removeAllElements();
                    playerBullets.removeAllElements();
                    effects.removeAllElements();
                    faceX[player.getType()] = (short) player.getX();
                    faceY[player.getType()] = (short) player.getY();
                    needLoadLine = true;
                    return;
                }
                break;
            case 11:
                if (specialActor.getHealth() < 0) {
                    waiting = false;
                    enemyBullets.removeAllElements();
                    playerBullets.removeAllElements();
                    effects.removeAllElements();
                    // Condition 11 also parks portraits 0 and 1 at the bottom edge before the
                    // hero's own portrait takes the player's position.
                    faceX[0] = 5;
                    faceY[0] = (short) GameDisplay.screenHeight;
                    faceX[1] = (short) (GameDisplay.screenWidth - 10);
                    faceY[1] = (short) GameDisplay.screenHeight;
                    faceX[player.getType()] = (short) player.getX();
                    faceY[player.getType()] = (short) player.getY();
                    needLoadLine = true;
                    ScreenManager.keyState = 0;
                    return;
                }
                break;
            case 13:
                if (specialActor.getHealth() < specialActor.getMaxHealth() / 10 << 1) {
                    waiting = false;
                    enemyBullets.removeAllElements();
                    playerBullets.removeAllElements();
                    effects.removeAllElements();
                    faceX[player.getType()] = (short) player.getX();
                    faceY[player.getType()] = (short) player.getY();
                    needLoadLine = true;
                }
                break;
            default:
                break;
        }
    }

    // tutorial
    public GameScene() {
        // In the tutorial, index 11 of route 1 is stage id 51 and phase is 1. textMode and
        // challengeMode are set before the loader starts, so the tutorial opens in a talk.
        stageIndex = 11;
        stageType = 1;
        phase = 1;
        loading = true;
        textMode = true;
        challengeMode = true;
        new StageLoader(this).start();
    }

    /**
     * Prepares the ring weapon: clears enemy bullets, starts with one ball, centres a 96 pixel
     * square and allocates nine slots per array.
     */
    private void startBalls() {
        subState = 0;
        enemyBullets.removeAllElements();
        spinOffset = 0;
        ballCount = 1;
        centerX = (byte) ((GameDisplay.screenWidth - 96) >> 1);
        centerY = (byte) ((GameDisplay.screenHeight - 96) >> 1);
        lastTick = GameDisplay.elapsedTime;
        speedArr = new byte[9];
        hitFlags = new byte[9];
        hitArr = new byte[9];
        posX = new short[9];
        posY = new short[9];
        angleBase = new short[9];
        startX = new short[9];
        startY = new short[9];
    }

    /**
     * State 0 advances each card's delay and then its frame every 50 ms until all seven have
     * passed frame 7. State 1 replaces the cards with 21 Lanterns, three per card and 150 pixels
     * apart going down, with a type depending on the card, and hands them to setEnemies as
     * damaging blasts.
     */
    private void updateCardPhase() {
        switch (subState) {
            case 0: {
                boolean allShown = true;
                for (int i = 0; i < 7; i++) {
                    if (cardIndex[i] <= 7) {
                        allShown = false;
                        break;
                    }
                }
                if (allShown) {
                    subState++;
                    return;
                }
                for (int i = 0; i < 7; i++) {
                    if (cardProgress[i] < cardTarget[i]) {
                        cardProgress[i]++;
                    } else if (GameDisplay.elapsedTime - cardTime[i] - 50L > 0L) {
                        cardTime[i] = GameDisplay.elapsedTime;
                        cardIndex[i]++;
                    }
                }
                return;
            }
            case 1: {
                Vector vector = new Vector();
                effects.addElement(new Lantern(cardX[0], cardY[0], 0));
                vector.addElement(effects.lastElement());
                effects.addElement(new Lantern(cardX[0], cardY[0] + 150, 0));
                vector.addElement(effects.lastElement());
                effects.addElement(new Lantern(cardX[0], cardY[0] + 300, 0));
                vector.addElement(effects.lastElement());
                effects.addElement(new Lantern(cardX[1], cardY[1], 3));
                vector.addElement(effects.lastElement());
                effects.addElement(new Lantern(cardX[1], cardY[1] + 150, 3));
                vector.addElement(effects.lastElement());
                effects.addElement(new Lantern(cardX[1], cardY[1] + 300, 3));
                vector.addElement(effects.lastElement());
                effects.addElement(new Lantern(cardX[2], cardY[2], 3));
                vector.addElement(effects.lastElement());
                effects.addElement(new Lantern(cardX[2], cardY[2] + 150, 3));
                vector.addElement(effects.lastElement());
                effects.addElement(new Lantern(cardX[2], cardY[2] + 300, 3));
                vector.addElement(effects.lastElement());
                effects.addElement(new Lantern(cardX[3], cardY[3], 6));
                vector.addElement(effects.lastElement());
                effects.addElement(new Lantern(cardX[3], cardY[3] + 150, 6));
                vector.addElement(effects.lastElement());
                effects.addElement(new Lantern(cardX[3], cardY[3] + 300, 6));
                vector.addElement(effects.lastElement());
                effects.addElement(new Lantern(cardX[4], cardY[4], 6));
                vector.addElement(effects.lastElement());
                effects.addElement(new Lantern(cardX[4], cardY[4] + 150, 6));
                vector.addElement(effects.lastElement());
                effects.addElement(new Lantern(cardX[4], cardY[4] + 300, 6));
                vector.addElement(effects.lastElement());
                effects.addElement(new Lantern(cardX[5], cardY[5], 9));
                vector.addElement(effects.lastElement());
                effects.addElement(new Lantern(cardX[5], cardY[5] + 150, 9));
                vector.addElement(effects.lastElement());
                effects.addElement(new Lantern(cardX[5], cardY[5] + 300, 9));
                vector.addElement(effects.lastElement());
                effects.addElement(new Lantern(cardX[6], cardY[6], 9));
                vector.addElement(effects.lastElement());
                effects.addElement(new Lantern(cardX[6], cardY[6] + 150, 9));
                vector.addElement(effects.lastElement());
                effects.addElement(new Lantern(cardX[6], cardY[6] + 300, 9));
                vector.addElement(effects.lastElement());
                setEnemies(vector, false);
                cardsVisible = true;
                redrawBackground = false;
                for (int i = 0; i < enemies.size(); i++) {
                    ((Enemy) enemies.elementAt(i)).setTeam(0);
                }
                cardX = null;
                cardY = null;
                cardTarget = null;
                cardProgress = null;
                cardIndex = null;
                cardTime = null;
                clearAction(false);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Draws each card whose delay is over, using 36 by 33 frames of shapeImage. An index past 7
     * uses x 252, the same frame as index 7.
     */
    private void drawCards(Graphics g) {
        if (redrawBackground) {
            drawBackground(g);
        }
        if (subState != 0) {
            return;
        }
        for (int i = 0; i < 7; i++) {
            if (cardProgress[i] >= cardTarget[i]) {
                if (cardIndex[i] > 7) {
                    g.drawRegion(GameDisplay.shapeImage, 252, 0, 36, 33, 0, cardX[i], cardY[i], 20);
                } else {
                    g.drawRegion(GameDisplay.shapeImage, 36 * cardIndex[i], 0, 36, 33, 0, cardX[i], cardY[i], 20);
                }
            }
        }
    }

    /**
     * Darkens the scene behind the beam and resets the bar to its starting values.
     */
    private void startExplosion() {
        darkenBackground = true;
        subState = 0;
        barX = (short) ((GameDisplay.screenWidth - 46) >> 1);
        barPhase = 0;
        barMax = 10;
        barTick = 0;
        barY = (short) (GameDisplay.screenHeight - 10);
    }

    /**
     * State 0 counts barTick up to barMax and waits for paint to move barPhase past 2. State 1
     * releases seven Beams spread over the width and passes them to setEnemies as damaging blasts.
     */
    private void updateExplosion() {
        switch (subState) {
            case 0: {
                if (barPhase > 2) {
                    subState++;
                    return;
                }
                if (barTick < barMax) {
                    barTick++;
                }
                return;
            }
            case 1: {
                Vector vector = new Vector();
                Beam bolt1 = new Beam((GameDisplay.screenWidth - 46) >> 1, 0);
                effects.addElement(bolt1);
                vector.addElement(bolt1);
                Beam bolt2 = new Beam(((GameDisplay.screenWidth + 46) >> 1) - 20, 15);
                effects.addElement(bolt2);
                vector.addElement(bolt2);
                Beam bolt3 = new Beam(((GameDisplay.screenWidth - 46) >> 1) - 26, 15);
                effects.addElement(bolt3);
                vector.addElement(bolt3);
                Beam bolt4 = new Beam(((GameDisplay.screenWidth + 46) >> 1) + 10, 30);
                effects.addElement(bolt4);
                vector.addElement(bolt4);
                Beam bolt5 = new Beam(((GameDisplay.screenWidth - 46) >> 1) - 56, 30);
                effects.addElement(bolt5);
                vector.addElement(bolt5);
                Beam bolt6 = new Beam(0, 45);
                effects.addElement(bolt6);
                vector.addElement(bolt6);
                Beam bolt7 = new Beam(GameDisplay.screenWidth - 46, 45);
                effects.addElement(bolt7);
                vector.addElement(bolt7);
                setEnemies(vector, false);
                darkenBackground = false;
                for (int i = 0; i < enemies.size(); i++) {
                    ((Enemy) enemies.elementAt(i)).setTeam(0);
                }
                clearAction(false);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Code 4 clears the losing state and restarts the player, resetting phoenixValues[3] from 2 to
     * 0 first. Code 7 sets the weapon charge to 4, and code 8 fills the gauge three times.
     */
    public final void onKey(byte gameA) {
        if (gameA == 4) {
            if (GameDisplay.phoenixValues[3] == 2) {
                GameDisplay.phoenixValues[3] = 0;
            }
            gameOver = false;
            player.restart();
            return;
        }
        if (gameA == 7) {
            player.getCurrentWeapon().setCharge((byte) 4);
            return;
        }
        if (gameA == 8) {
            player.getCurrentWeapon().fillGauge();
            player.getCurrentWeapon().fillGauge();
            player.getCurrentWeapon().fillGauge();
        }
    }

    /**
     * Static accessors give code outside the instance, such as the stage loader, the buffer
     * graphics and the phase.
     */
    static Graphics getBufferGraphics(GameScene gameScene) {
        return gameScene.bufferGraphics;
    }

    static byte getPhase(GameScene gameScene) {
        return gameScene.phase;
    }

    // loads the tutorial while drawing the progress bar
    static void loadTutorial(GameScene gameScene) {
        // Between steps the progress bar is drawn at growing widths, up to 172 of the 202 pixel
        // frame. The steps build a Fiend target with 4000 health and a new player set defeated,
        // read teach.txt, run playerInit and load the scene.
        Image frame = GameUtils.loadImage("/processFrame");
        gameScene.bufferGraphics.drawImage(frame, (GameDisplay.screenWidth - 202) >> 1, GameDisplay.screenHeight >> 1, 20);
        Fiend fiend = new Fiend(gameScene);
        fiend.setTutorial(true);
        fiend.setHealth(4000);
        gameScene.specialActor = fiend;
        Image progress = GameUtils.loadImage("/process");
        gameScene.bufferGraphics.drawRegion(progress, 0, 0, 3, 5, 0, ((GameDisplay.screenWidth - 202) >> 1) + 14, (GameDisplay.screenHeight >> 1) + 8, 20);
        gameScene.player = new Player(gameScene, gameScene.stageType);
        gameScene.player.setDefeated(true);
        gameScene.player.getCurrentWeapon().setCharge((byte) 4);
        gameScene.bufferGraphics.drawRegion(progress, 0, 0, 17, 5, 0, ((GameDisplay.screenWidth - 202) >> 1) + 14, (GameDisplay.screenHeight >> 1) + 8, 20);
        if (GameDisplay.phoenixValues[0] == 1) {
            gameScene.jumpImage = GameUtils.loadImage("/jump");
        }
        gameScene.bufferGraphics.drawRegion(progress, 0, 0, 25, 5, 0, ((GameDisplay.screenWidth - 202) >> 1) + 14, (GameDisplay.screenHeight >> 1) + 8, 20);
        try {
            gameScene.hintText.removeAllElements();
            DataInputStream in = new DataInputStream(gameScene.getClass().getResourceAsStream("/teach.txt"));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while (true) {
                int temp = in.read();
                if (temp == -1) {
                    break;
                } else if (temp == 13 || temp == 10) {
                    gameScene.hintText.addElement(new String(baos.toByteArray(), "UTF-8"));
                    baos.reset();
                } else {
                    baos.write(temp);
                }
            }
            baos.close();
            in.close();
            gameScene.parseScript((String) gameScene.hintText.elementAt(0));
            gameScene.hintText.removeElementAt(0);
            // needLoadLine true makes the first updateTalk load the second line straight away.
            gameScene.needLoadLine = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        gameScene.bufferGraphics.drawRegion(progress, 0, 0, 34, 5, 0, ((GameDisplay.screenWidth - 202) >> 1) + 14, (GameDisplay.screenHeight >> 1) + 8, 20);
        GameDisplay.loadExplodeImages();
        gameScene.bufferGraphics.drawRegion(progress, 0, 0, 86, 5, 0, ((GameDisplay.screenWidth - 202) >> 1) + 14, (GameDisplay.screenHeight >> 1) + 8, 20);
        // playerInit sees challengeMode here and only re-adds specialActor to enemies.
        gameScene.playerInit();
        gameScene.bufferGraphics.drawRegion(progress, 0, 0, 137, 5, 0, ((GameDisplay.screenWidth - 202) >> 1) + 14, (GameDisplay.screenHeight >> 1) + 8, 20);
        GameDisplay.loadScene(gameScene.getStageId());
        gameScene.bufferGraphics.drawRegion(progress, 0, 0, 172, 5, 0, ((GameDisplay.screenWidth - 202) >> 1) + 14, (GameDisplay.screenHeight >> 1) + 8, 20);
        gameScene.loading = false;
    }

    // loads a regular stage while drawing the progress bar
    static void loadStage(GameScene gameScene) {
        // The purchase screen is asked for before loading whenever phoenixValues[1] is below 4, and
        // loading continues regardless.
        if (GameDisplay.phoenixValues[1] < 4) {
            gameScene.askPurchase = true;
        }
        Image frame = GameUtils.loadImage("/processFrame");
        gameScene.bufferGraphics.drawImage(frame, (GameDisplay.screenWidth - 202) >> 1, GameDisplay.screenHeight >> 1, 20);
        Image progress = GameUtils.loadImage("/process");
        gameScene.bufferGraphics.drawRegion(progress, 0, 0, 17, 5, 0, ((GameDisplay.screenWidth - 202) >> 1) + 14, (GameDisplay.screenHeight >> 1) + 8, 20);
        // playerInit runs on the loader thread while loading still keeps the game loop out.
        // loading is cleared only after the scene has been loaded.
        gameScene.playerInit();
        gameScene.bufferGraphics.drawRegion(progress, 0, 0, 68, 5, 0, ((GameDisplay.screenWidth - 202) >> 1) + 14, (GameDisplay.screenHeight >> 1) + 8, 20);
        GameDisplay.loadExplodeImages();
        gameScene.bufferGraphics.drawRegion(progress, 0, 0, 146, 5, 0, ((GameDisplay.screenWidth - 202) >> 1) + 14, (GameDisplay.screenHeight >> 1) + 8, 20);
        GameDisplay.loadScene(gameScene.getStageId());
        gameScene.bufferGraphics.drawRegion(progress, 0, 0, 172, 5, 0, ((GameDisplay.screenWidth - 202) >> 1) + 14, (GameDisplay.screenHeight >> 1) + 8, 20);
        gameScene.loading = false;
    }
}
