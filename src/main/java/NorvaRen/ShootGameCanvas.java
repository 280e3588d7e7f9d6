/*
 * Runs a side-scrolling shooter on a full-screen MIDP canvas. The screens are the logo and loading
 * bar, character choice, a title card per stage, a fade-in, play with regular enemies and one boss
 * per stage, and the pass and game-over screens. A UI thread sleeps and calls repaint, and paint
 * dispatches on screenState. paintScene both advances the game by one frame and draws it, so game
 * speed follows the repaint rate. A second thread runs the same run method and calls fireShots
 * every fireDelay ms, filling the shot pools that paintScene moves and tests. setStage resets
 * those pools, startBoss swaps in the boss, the stage loaders swap images, and menuLocked pauses
 * both threads while the menu is up.
 */
package NorvaRen;

import app.menu.AnimatedSprite;
import app.menu.HighScores;
import app.menu.MenuCanvas;
import lib.MenuListener;
import app.menu.ResourceTextReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * The canvas is its own Runnable. gameThread and uiThread both execute run(), which tells them
 * apart by comparing Thread.currentThread() with the two fields. As MenuListener it receives
 * menuAction calls from the pause menu built in the constructor, and its key callbacks feed
 * handleKey.
 */
public class ShootGameCanvas extends Canvas implements MenuListener, Runnable {
    /**
     * Used to switch the display to the name form and to end the application from the exit item.
     */
    NorvaRenMidlet midlet;
    /**
     * Sleeps, moves the startup screens on, and requests repaints. Setting this field to null ends
     * its loop in run at the next check.
     */
    public Thread uiThread;
    /**
     * Calls fireShots at the fire rate. Setting this field to null, as the game-over paths do,
     * ends its loop in run at the next check.
     */
    public Thread gameThread;
    /**
     * Pause menu. Each place that shows it also sets menuLocked so that both threads wait while it
     * is up.
     */
    private MenuCanvas menu;
    /**
     * Created by the constructor and shown by checkHighScore when the score beats the lowest
     * stored entry.
     */
    public static NameEntryForm nameForm;
    /**
     * High score table under the key given here. buildScoreText reads it and NameEntryForm adds to
     * it.
     */
    HighScores scoreStore = new HighScores("NorvaRen");

    /**
     * Set from getWidth in the constructor. Right-edge spawn positions, shot removal and movement
     * bounds use it.
     */
    protected int screenWidth;

    /**
     * Fixed to 204 by the constructor whatever the real canvas height. Vertical bounds, removal
     * checks and row spawn heights derive from it. The title and select screens fill 220 rows
     * instead.
     */
    protected int screenHeight;

    protected int halfWidth;

    protected int halfHeight;

    /**
     * Held direction in keypad digits: 2 up, 4 left, 6 right, 8 down, 0 none. handleGameKey sets
     * it, and keyReleased, hideNotify and showNotify clear it. paintScene applies it once per
     * frame, so a held key moves the player 8 px per frame.
     */
    private int moveAction = 0;

    /**
     * damage is the contact damage it deals: 10, or 30 or 60 with laser upgrades.
     */
    private ViewState player;

    /**
     * 1 to 3. startStage and respawnPlayer set it to 2, and bonus pickups raise it. For the spread
     * gun it decides how many extra bullets fireShots adds per volley. For the laser it decides
     * player.damage and which laser frame is drawn.
     */
    private int weaponLevel;

    /**
     * Regular enemies during the normal phase; startBoss turns slot 0 into the boss. Only the
     * first enemyCount slots are used.
     */
    private ViewState[] enemies;

    /**
     * Five-member formation placed by spawnRow5. It is moved, drawn and tested against shots only
     * while row5Active is set.
     */
    private ViewState[] enemyRow5;

    /**
     * Three-member formation placed by spawnRow3, handled like enemyRow5 under row3Active.
     */
    private ViewState[] enemyRow3;

    /**
     * Player projectiles, one volley per index. shotsB to shotsD carry the extra spread bullets,
     * and shotsE and shotsF are launched with tilt.
     */
    private ViewState[] shotsA;

    private ViewState[] shotsB;

    private ViewState[] shotsC;

    private ViewState[] shotsD;

    private ViewState[] shotsE;

    private ViewState[] shotsF;

    /**
     * Enemy and boss bullets. pattern holds the movement code, and only the first
     * enemyBulletCount slots are live.
     */
    private ViewState[] enemyBullets;

    /**
     * Scratch references reused by the game loop. fireShots, on the other thread, keeps its own.
     */
    private ViewState shot;

    private ViewState other;

    private ViewState bulletF;

    private ViewState bulletB;

    private ViewState bulletC;

    private ViewState bulletD;

    private ViewState bonusItem;

    /**
     * Alias of enemies[0] once startBoss has run.
     */
    private ViewState boss;

    /**
     * Number of volley indices in use in each shot array. startStage and respawnPlayer set it to
     * 20, the length of every shot array.
     */
    private int shotCount;

    /**
     * Current stage, 1 to 3 during play. handleHit increments it the moment a boss dies, so during
     * the victory explosion it already holds the next number. 4 means the stage 3 boss is beaten
     * and selects the pass screen.
     */
    private int stage;

    private int bossPhase;

    /**
     * How many enemyBullets slots the move, fire, draw and hit loops visit. setStage gives 6 or 7,
     * and startBoss raises it to 13, 15 or 38.
     */
    private int enemyBulletCount;

    /**
     * How many enemies slots the update, draw and hit loops visit. setStage gives 3 and startBoss
     * gives 5.
     */
    private int enemyCount;

    /**
     * Base hit point amount. Rows get 2 ×, side enemies 4 ×, centre enemies 10 ×, carriers 60 ×
     * and bosses 225 × or 300 ×. With the value 10 the stage 1 boss starts with 2250 hit points.
     */
    private int hitPointUnit;

    /**
     * Damage dealt by enemies and enemy bullets. setStage copies it into every slot, and the spawn
     * calls pass it again.
     */
    private int enemyDamage;

    private int shotInterval;

    /**
     * elapsedTicks value after which startBoss runs. setStage sets it to 944, so the boss arrives
     * on tick 945, about 45 frames after regular spawning stops at tick 900.
     */
    private int bossStartTick;

    /**
     * Base score value. Row members are worth 1 ×, centre enemies 3 ×, carriers 5 ×, and the
     * bosses 15 ×, 20 × and 30 ×.
     */
    private int pointUnit;

    private Random random;

    /**
     * Horizontal offset of the background tiles, which are drawn 88 px apart. It falls 2 px per
     * frame and wraps from -88 back to 0, so the three tiles repeat without a visible jump.
     */
    private int scrollX;

    /**
     * Vertical offset of the map tiles on the fade-in screen. It is set back to 0 whenever it
     * reaches 208.
     */
    private int scrollY;

    /**
     * x of the stage 1 boss overlay during the intro. It starts at 176 and falls by 1 per
     * boss-fight frame, and the overlay is drawn at introX + 13.
     */
    private int introX;

    /**
     * Stage 2 intro head slide. It grows by 1 per frame once introCounter passes 91, and the head
     * is drawn at 144 - slideX.
     */
    private int slideX;

    /**
     * Stage 2 intro leg slide. It grows by 1 per frame once introCounter passes 32, and the leg is
     * drawn at 144 - legOffset.
     */
    private int legOffset;

    /**
     * Stage 3 intro slide. The boss is drawn at 176 - bossOffset while the intro runs.
     */
    private int bossOffset;

    private int spareD = 0;

    /**
     * Carriers spawned so far this stage, 0 to 2. It keeps the carriers on ticks 350 and 700 from
     * being placed twice.
     */
    private int carrierSpawns = 0;

    /**
     * Blink counter. During play it alternates 0 and 1 each frame, and on the select screen it
     * cycles 0 to 2. It gates the carrier glow, the big boss shot and the select-screen bullets.
     */
    private int animFrame = 1;

    /**
     * Cycles 0 to 7 each play frame. The stage 2 boss turns left when it is 0 and back when it is
     * 3.
     */
    private int flashTick = 1;

    private int spareCount = 0;

    private int score;

    /**
     * Lives left. The extra-life rule caps it at 9, and reaching 0 on a death ends the game.
     */
    private int lives = 3;

    /**
     * Scratch copy of score that the status bar loop divides down one digit at a time.
     */
    private int scoreTemp;

    /**
     * x step for the score digits. It grows 10 px per digit and is reset after the loop.
     */
    private int digitOffset = 0;

    /**
     * Frames since setStage. It drives row and enemy spawning, the carriers on ticks 350 and 700,
     * the quiet windows around them, the end of spawning at 900 and the boss start.
     */
    private int elapsedTicks = 0;

    /**
     * Set by startBoss and cleared by setStage. It switches paintScene from the normal-phase
     * update to the boss update.
     */
    private boolean bossFight;

    /**
     * Set when the boss intro animation finishes. From then on the boss slot draws the boss and
     * its firing cycle runs.
     */
    private boolean introEnd = false;

    /**
     * Frames of the boss intro so far. The intro lasts 176, 144 or 105 frames in stages 1, 2 and
     * 3.
     */
    private int introCounter = 0;

    /**
     * Set by handleHit on a boss hit. The boss draw shows the hit image for that frame and then
     * clears it.
     */
    private boolean hitFlash = false;

    private int uptime = 0;

    private boolean spareFlag = false;

    /**
     * Stays 0 in the code here, so the stage 1 title block runs on every title card and the other
     * stages paint over it.
     */
    private int titleState = 0;

    /**
     * While true the player cannot be hurt and blinks between frames 0 and 3. respawnPlayer and
     * setStage set it, and it is cleared when hideCounter reaches 30.
     */
    private boolean playerHidden = true;

    /**
     * Frames since the player was last placed. At 30 the player becomes hittable.
     */
    private int hideCounter = 0;

    /**
     * Score already turned into extra lives, advanced in steps of 30000.
     */
    private int lifeThreshold;

    /**
     * Angle value handed to the shotsE and shotsF launches: -1, 0 or 1. Left and right moves nudge
     * it while fireToggle is off.
     */
    private int tilt = 1;

    /**
     * 0 plays the woman sprite with the sandan2 bullets, and 1 plays the man sprite with the
     * sandan bullets.
     */
    private int characterIndex = 0;

    /**
     * When true, handleGameKey swallows the next in-game key and clears the flag.
     */
    public boolean menuPending = false;

    /**
     * Figure highlighted on the select screen, 0 for left and 1 for right. Confirming copies it
     * into characterIndex.
     */
    private int selectedFigure = 0;

    /**
     * Set together with introEnd when the boss intro ends. Boss hit boxes, the damage for flying
     * into the boss and the stage 2 and 3 fight backgrounds wait for it.
     */
    private boolean bossReady = false;

    private int lastShot = 0;

    /**
     * 0 until a boss slot is drawn exploding. From then on it grows every frame, and past 40 the
     * next title card is shown.
     */
    private int transitionTicks = 0;

    /**
     * True while the five-enemy formation is in play. No second formation spawns until it clears.
     */
    private boolean row5Active = false;

    private boolean row3Active = false;

    /**
     * 0 makes the formation drift up during its ticks 5 to 9, and 1 makes it drift down. It is
     * picked at random when spawned.
     */
    private int row5Side;

    private int row3Side;

    /**
     * Milliseconds the game thread sleeps between fireShots calls: 200 for the base spread gun,
     * 300 for the upgraded spread and 100 for the laser.
     */
    private int fireDelay = 0;

    /**
     * 1 is the spread gun and 2 is the laser.
     */
    private int weaponType = 1;

    /**
     * Frames since the bonus item last changed kind. At 20 the kind flips between 1 and 2.
     */
    private int bonusCounter = 0;

    /**
     * Flipped by the fire key. While true, left and right moves leave tilt as it is.
     */
    private boolean fireToggle = false;

    /**
     * False during the entry slide at stage start and after a respawn. While false, fireShots
     * places nothing and handleGameKey ignores movement.
     */
    private boolean entered = false;

    /**
     * Frames of the entry slide. The slide runs 11 frames of 5 px, taking the player from x -20 to
     * 35.
     */
    private int enterTicks = 0;

    /**
     * Width in tens of pixels of the black cover on the fade-in screen. 18 gives 180 px, enough to
     * hide the 176 px of map drawn.
     */
    private int transitionFrames = 18;

    /**
     * Frames since setStage, counted up to 41. The normal-phase update waits until it reaches 40.
     */
    private int readyTicks = 0;

    /**
     * Frames since the stage 1 big shot was placed. It chooses which of the shot's two frames is
     * drawn.
     */
    private int bossFrame = 0;

    /**
     * Set on the stage 2 boss's firing ticks. It picks an open-mouth head frame and is cleared
     * after each draw.
     */
    private boolean bossMouth = false;

    /**
     * Picks the left-facing half of the stage 2 head frames.
     */
    private boolean bossFacingLeft = false;

    private int spareJ = 0;

    private int spareA2 = 30;

    /**
     * Set when a boss dies. The stage switch in paintScene then draws the explosion scene of the
     * beaten boss.
     */
    private boolean levelClear = false;

    /**
     * Current frame, 0 to 4, of each of up to five random explosions in the victory scenes.
     */
    private int[] explosionFrames = new int[5];

    /**
     * While true no enemy or bullet can hurt the player, and flying into the boss costs nothing.
     */
    private boolean restarting = false;

    /**
     * Cleared when a centre enemy (pattern 3 or 4) spawns. It is set again when one leaves the
     * screen or is shot down. While false, new spawns draw only directions 0 to 2.
     */
    private boolean centerFree = true;

    /**
     * Edge used by the last top or bottom spawn. The next side enemy is sent to the other edge.
     */
    private int lastSpawnSide = 0;

    /**
     * Set when a centre enemy is hit and cleared when enemies move, so its glow shows only in the
     * frame of the hit. One flag serves all centre enemies.
     */
    private boolean flameOn = false;

    /**
     * Carrier counterpart of flameOn: set on a carrier hit and cleared by the carrier's move.
     */
    private boolean lightOn = false;

    /**
     * Set when a carrier dies and cleared at the next carrier spawn. Meanwhile rows may spawn
     * inside the carrier windows, and new regular enemies come only from the edges.
     */
    private boolean forceSpawn = false;

    private boolean finalStage = false;

    /**
     * Offset from the aiming enemy to the player, written by computeVelocity.
     */
    private int deltaX;

    private int deltaY;

    /**
     * Aimed step per frame from computeVelocity, passed to setMotion for code 88 bullets.
     */
    private int velX;

    private int velY;

    /**
     * Stage that startStage begins with, 1 in the code here.
     */
    private int startStageNo = 1;

    /**
     * Load flags. Each loader sets its own flag and clears the others, so coming back to a stage
     * loads its art again.
     */
    private boolean baseLoaded;

    private boolean stage1Loaded = false;

    private boolean stage2Loaded = false;

    private boolean stage3Loaded = false;

    private boolean resultLoaded = false;

    private boolean skipIntro;

    /**
     * Field initialisers run before the constructor body, so this uses the canvas width from
     * before setFullScreenMode. With a width of 176 it gives (176 - 120) / 2 + 20 = 48.
     */
    int loadingBarX = (getWidth() - 120) / 2 + 20;

    int loadingBarY = getHeight() / 2 + 48;

    int loadingBarWidth = 0;

    /**
     * Grows by 10 on each loading-bar repaint and is added to the bar width. The UI thread leaves
     * the loading bar once it passes 80, which takes nine repaints.
     */
    int loadingTick = 0;

    /**
     * Holds the image being cut into a sprite. It is cleared between loads so the collector can
     * reclaim it.
     */
    private Image tempImage;

    private Image stage1Map;

    private Image stage2Map;

    private Image stage3Map;

    private Image unusedImage;

    private Image enemyImage1;

    private Image gameOverImage;

    private Image loadingImage;

    private Image spareImage;

    private Image spareImage2;

    private Image enemyImage2;

    private Image enemyImage3;

    private Image bulletImage;

    private Image laserImage;

    private Image enemy5Image;

    private Image stage1Boss;

    private Image stage1BossHit;

    private Image enemy5Glow;

    private Image lightImage;

    private Image stage3Boss;

    private Image stage3BossHit;

    private Image stage3Fire;

    private Image passImage;

    private Image flameImage;

    private Image stage3Laser;

    private Image enemy4Glow;

    private Image enemy6Glow;

    private Image stage2Leg;

    private AnimatedSprite explosionSprite;

    private AnimatedSprite itemSprite;

    private AnimatedSprite bigShotSprite;

    private AnimatedSprite stage2HeadSprite;

    private AnimatedSprite digitSprite;

    private AnimatedSprite manSprite;

    private AnimatedSprite womanSprite;

    private AnimatedSprite sandanSprite;

    private AnimatedSprite sandan2Sprite;

    private AnimatedSprite laserSprite;

    private AnimatedSprite spareSprite;

    private AnimatedSprite spareSprite2;

    private AnimatedSprite enemy4Sprite;

    private AnimatedSprite enemy6Sprite;

    private AnimatedSprite textSprite;

    private AnimatedSprite xmanSprite;

    private AnimatedSprite frameSprite;

    private AnimatedSprite barSprite;

    private AnimatedSprite barSpriteV;

    boolean ready = true;
    public static String readyMusicPath = "/res/ready.mid";
    // while true the worker threads idle (menu or name entry shown)
    volatile boolean menuLocked = false;
    /**
     * Loaded again on each logo or loading-bar repaint and dropped when the loading bar ends.
     */
    Image logoImage;
    private static long startTimeMs;
    /**
     * First UI-thread sleep in ms. It paces the logo and loading-bar screens until sleepTime is
     * lowered to 100.
     */
    public final int initialDelay = 1000;

    /**
     * UI-thread sleep per loop. At 100 ms, play runs at up to about ten frames a second less the
     * time spent painting.
     */
    private int sleepTime = initialDelay;
    /** Logo screen state. */
    public final int stateLogo = -888;

    /** Loading bar screen state. */
    public final int stateLoadingBar = -444;
    /**
     * Values used: stateLogo, stateLoadingBar, -2 loading, -1 character select, 0 title card,
     * 4 fade-in, 1 play and 2 game over.
     */
    private int screenState = stateLogo;
    /**
     * Connection and streams are held in fields so the error path of fetchRemoteText can close
     * whatever was opened.
     */
    HttpConnection httpConn;
    InputStream inStream;
    OutputStream outStream;
    ResourceTextReader reader;

    /**
     * Creates the game canvas.
     * 
     * @param midlet
     *            the MIDlet that owns this canvas
     */
    public ShootGameCanvas(NorvaRenMidlet midlet) {
        // Full screen mode is requested before anything reads the width for the game.
        setFullScreenMode(true);

        this.midlet = midlet;
        nameForm = new NameEntryForm(this);
        // Six entries: back to game, restart, leaderboard, help, service information and exit.
        // menuAction receives each entry's position, 0 to 5.
        String[] menuItems = { "返回游戏", "重新游戏", "排行榜", "游戏帮助", "客服信息",
                "退出游戏", };

        menu = new MenuCanvas(NorvaRenMidlet.instance, this, this, menuItems);

        System.out.println("height=====" + screenHeight);
        screenWidth = getWidth();
        // The play area keeps a fixed height. The vertical rules in paintScene, such as the 15 px
        // top margin and the 60 px bottom danger strip, assume it.
        screenHeight = 204;
        halfWidth = screenWidth / 2;
        halfHeight = screenHeight / 2;
        scrollX = 0;
        scrollY = 0;
        // 176 is the far end of the three-tile background strip, where the stage 1 boss overlay
        // starts.
        introX = 176;
        slideX = 0;
        legOffset = 0;
        bossOffset = 0;

        // A missing logo only prints the error and leaves loadingImage null for paintLoading.
        try {
            // load splash screen image
            loadingImage = Image.createImage("/res/lg1.png");
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        // The select-screen and player sprites must be in memory before state -1, which is reached
        // before any stage art loads.
        loadBaseSprites();

        random = new Random();
    }

    /**
     * Loads the sprites used from the select screen on, once. Each strip is cut by passing a frame
     * width that is a fraction of the image width, or a frame height for the vertical strips,
     * matching the frame numbers drawn later. The flag is set only at the end of the try, so a
     * failed load leaves it false and a later call tries again.
     */
    private void loadBaseSprites() {
        if (!baseLoaded) {
            try {
                tempImage = null;
                tempImage = Image.createImage("/res/sandan.png");
                // A third of the width. Frames 0 to 2 are the straight, upward and downward spread
                // bullets drawn by paintScene.
                sandanSprite = AnimatedSprite.create(tempImage, 0, 0, tempImage
                        .getWidth(), tempImage.getHeight(), tempImage
                        .getWidth() / 3, tempImage.getHeight());
                tempImage = null;

                tempImage = Image.createImage("/res/sandan2.png");
                sandan2Sprite = AnimatedSprite.create(tempImage, 0, 0,
                        tempImage.getWidth(), tempImage.getHeight(), tempImage
                                .getWidth() / 3, tempImage.getHeight());
                tempImage = null;

                tempImage = Image.createImage("/res/man.png");
                // Four frames per character. Frames 0 and 3 alternate while invulnerable, 0 and 1
                // with the spread gun, and 0 and 2 with the laser.
                manSprite = AnimatedSprite.create(tempImage, 0, 0, tempImage
                        .getWidth(), tempImage.getHeight(), tempImage
                        .getWidth() / 4, tempImage.getHeight());
                tempImage = null;

                tempImage = Image.createImage("/res/woman.png");
                womanSprite = AnimatedSprite.create(tempImage, 0, 0, tempImage
                        .getWidth(), tempImage.getHeight(), tempImage
                        .getWidth() / 4, tempImage.getHeight());
                tempImage = null;

                tempImage = Image.createImage("/res/xman.png");
                xmanSprite = AnimatedSprite.create(tempImage, 0, 0, tempImage
                        .getWidth(), tempImage.getHeight(), tempImage
                        .getWidth() / 2, tempImage.getHeight());
                tempImage = null;

                tempImage = Image.createImage("/res/xkuang.png");
                // Cut by height instead, giving two frames stacked vertically.
                frameSprite = AnimatedSprite.create(tempImage, 0, 0, tempImage
                        .getWidth(), tempImage.getHeight(), tempImage.getWidth(),
                        tempImage.getHeight() / 2);
                tempImage = null;

                tempImage = Image.createImage("/res/xtiao.png");
                barSprite = AnimatedSprite.create(tempImage, 0, 0, tempImage
                        .getWidth(), tempImage.getHeight(), tempImage
                        .getWidth() / 4, tempImage.getHeight());
                tempImage = null;

                tempImage = Image.createImage("/res/xtiao1.png");
                barSpriteV = AnimatedSprite.create(tempImage, 0, 0, tempImage
                        .getWidth(), tempImage.getHeight(), tempImage.getWidth(),
                        tempImage.getHeight() / 4);

                // Result-screen art is dropped so only one screen's art is held at a time.
                textSprite = null;
                gameOverImage = null;
                passImage = null;
                tempImage = null;
                System.gc();
                baseLoaded = true;
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }// end if
    }

    /**
     * Drops stage 2 and 3 art and the result images. It then loads the status bar digits, the
     * explosion, the bullet and enemy sprites and the stage 1 map and boss. The stage 2 and 3
     * loaders leave the shared enemy, bullet and explosion art untouched, so those stages draw
     * with what this loader left in memory.
     */
    private void loadStage1Sprites() {
        if (!stage1Loaded) {
            try {
                loadingImage = null;
                textSprite = null;
                gameOverImage = null;
                passImage = null;
                stage2Map = null;
                stage3Map = null;
                stage2Leg = null;
                stage2HeadSprite = null;
                stage3Boss = null;
                stage3BossHit = null;
                stage3Fire = null;
                stage3Laser = null;
                tempImage = null;
                tempImage = Image.createImage("/res/number.png");
                // Thirteen frames. The status bar draws frames 0 to 2 as fixed symbols, and frames
                // 3 to 12 are the digits 0 to 9, hence the + 3 wherever a digit is drawn.
                digitSprite = AnimatedSprite.create(tempImage, 0, 0, tempImage
                        .getWidth(), tempImage.getHeight(), tempImage
                        .getWidth() / 13, tempImage.getHeight());
                tempImage = null;

                tempImage = Image.createImage("/res/enemy4.png");
                enemy4Sprite = AnimatedSprite.create(tempImage, 0, 0, tempImage
                        .getWidth(), tempImage.getHeight(), tempImage
                        .getWidth() / 2, tempImage.getHeight());
                tempImage = null;

                tempImage = Image.createImage("/res/enemy6.png");
                enemy6Sprite = AnimatedSprite.create(tempImage, 0, 0, tempImage
                        .getWidth(), tempImage.getHeight(), tempImage
                        .getWidth() / 2, tempImage.getHeight());
                tempImage = null;

                tempImage = Image.createImage("/res/boss1_l.png");
                bigShotSprite = AnimatedSprite.create(tempImage, 0, 0,
                        tempImage.getWidth(), tempImage.getHeight(), tempImage
                                .getWidth() / 2, tempImage.getHeight());
                tempImage = null;

                tempImage = Image.createImage("/res/bomb.png");
                // Six frames across. The explosion code cycles frames 0 to 4.
                explosionSprite = AnimatedSprite.create(tempImage, 0, 0,
                        tempImage.getWidth(), tempImage.getHeight(), tempImage
                                .getWidth() / 6, tempImage.getHeight());
                tempImage = null;

                tempImage = Image.createImage("/res/jiguang.png");
                laserSprite = AnimatedSprite.create(tempImage, 0, 0, tempImage
                        .getWidth(), tempImage.getHeight(), tempImage
                        .getWidth() / 2, tempImage.getHeight());
                tempImage = null;

                tempImage = Image.createImage("/res/item.png");
                itemSprite = AnimatedSprite.create(tempImage, 0, 0, tempImage
                        .getWidth(), tempImage.getHeight(), tempImage
                        .getWidth() / 3, tempImage.getHeight());
                tempImage = null;
                stage1Map = Image.createImage("/res/map1.png");

                enemyImage1 = Image.createImage("/res/enemy1.png");

                enemyImage2 = Image.createImage("/res/enemy2.png");

                enemyImage3 = Image.createImage("/res/enemy3.png");
                bulletImage = Image.createImage("/res/bullet.png");
                laserImage = Image.createImage("/res/slaser.png");
                enemy5Image = Image.createImage("/res/enemy5.png");
                stage1Boss = Image.createImage("/res/b1.png");
                stage1BossHit = Image.createImage("/res/boss1_a.png");
                enemy5Glow = Image.createImage("/res/enemy5l.png");

                lightImage = Image.createImage("/res/light.png");

                enemy4Glow = Image.createImage("/res/enemy4l.png");

                enemy6Glow = Image.createImage("/res/enemy6l.png");

                System.gc();
                // Clearing the other flags makes a later visit to those screens load their art
                // again.
                stage1Loaded = true;
                baseLoaded = false;
                stage2Loaded = false;
                stage3Loaded = false;
                resultLoaded = false;
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }// end if
    }

    /**
     * Drops stage 1 and 3 art and loads the stage 2 map, boss head, leg and flame shot. It runs
     * from the stage 2 title card, after the stage 1 victory scene, which draws under stage 2, has
     * finished with stage1Map and stage1Boss.
     */
    private void loadStage2Sprites() {
        if (!stage2Loaded) {
            try {
                loadingImage = null;
                stage1Boss = null;
                stage1BossHit = null;
                stage1Map = null;
                textSprite = null;
                passImage = null;
                gameOverImage = null;
                stage3Boss = null;
                stage3BossHit = null;
                stage3Fire = null;
                stage3Laser = null;
                stage3Map = null;
                tempImage = null;
                tempImage = Image.createImage("/res/b2head.png");
                // Six head frames. The pattern 12 draw uses 0 to 2 while bossFacingLeft is false
                // and 3 to 5 while it is true.
                stage2HeadSprite = AnimatedSprite.create(tempImage, 0, 0,
                        tempImage.getWidth(), tempImage.getHeight(), tempImage
                                .getWidth() / 6, tempImage.getHeight());
                stage2Map = Image.createImage("/res/map2.png");
                stage2Leg = Image.createImage("/res/b2leg.png");
                flameImage = Image.createImage("/res/flame.png");
                System.gc();
                stage2Loaded = true;
                baseLoaded = false;
                stage1Loaded = false;
                stage3Loaded = false;
                resultLoaded = false;
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }// end if
    }

    /**
     * Drops stage 1 and 2 art and loads the stage 3 map, boss, hit overlay and its two shot
     * images. It runs from the stage 3 title card, once the stage 2 victory scene no longer needs
     * stage2Map, stage2Leg or stage2HeadSprite.
     */
    private void loadStage3Sprites() {
        if (!stage3Loaded) {
            try {
                loadingImage = null;
                textSprite = null;
                gameOverImage = null;
                passImage = null;
                stage1Boss = null;
                stage1BossHit = null;
                stage1Map = null;
                stage2Map = null;
                stage2Leg = null;
                stage2HeadSprite = null;
                stage3Boss = Image.createImage("/res/b3.png");
                stage3BossHit = Image.createImage("/res/b3a.png");
                stage3Fire = Image.createImage("/res/b3f.png");
                stage3Laser = Image.createImage("/res/b3laser.png");
                stage3Map = Image.createImage("/res/map3.png");
                stage3Loaded = true;
                baseLoaded = false;
                stage1Loaded = false;
                stage2Loaded = false;
                resultLoaded = false;
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }// end if
    }

    /**
     * Starts over from the pause menu. It returns to character select with three lives and no
     * score, rebuilds the pools and stage data through startStage, and starts threads if a game
     * over left a field null.
     */
    private void restartGame() {
        screenState = -1;
        lives = 3;
        score = 0;
        // Reset along with score so extra lives are counted from zero again.
        lifeThreshold = 0;
        weaponType = 1;
        weaponLevel = 2;
        scrollX = 0;
        scrollY = 0;
        introX = 176;
        slideX = 0;
        legOffset = 0;
        bossOffset = 0;
        centerFree = true;
        finalStage = false;
        startStage();
        if (uiThread == null) {
            startThreads();
        }

        if (gameThread == null) {
            startThreads();
        }
    }

    /**
     * Puts the player back after a lost life. The player reappears at x -20 and slides in again at
     * the end of paintScene, with 30 frames of invulnerability and the base spread gun. Unlike
     * startStage it keeps tilt and all stage state.
     */
    private void respawnPlayer() {
        player.reset();
        player.spawn(-20, screenHeight / 2 - 10, 10, 10, 0);
        weaponLevel = 2;
        shotCount = 20;
        hideCounter = 0;
        playerHidden = true;
        fireDelay = 200;
        // Back to the spread gun at level 2, firing every 200 ms.
        weaponType = 1;
        bonusItem.kind = 1;
        fireToggle = false;
        entered = false;
    }

    /**
     * Builds fresh object pools, places the player off the left edge and resets the weapon, then
     * lets setStage fill in the stage parameters. It is called when a figure is confirmed and by
     * restartGame.
     */
    private void startStage() {
        initSprites();

        player.reset();
        player.spawn(-20, screenHeight / 2 - 10, 10, 10, 0);
        weaponLevel = 2;
        shotCount = 20;
        tilt = 1;
        fireDelay = 200;
        weaponType = 1;
        fireToggle = false;
        entered = false;
        setStage(startStageNo);
    }

    /**
     * Sets the stage parameters and resets every slot. hitPointUnit and enemyDamage also feed the
     * hit points and damage of later spawn calls.
     */
    private void setStage(int stageNum) {
        this.stage = stageNum;

        // The three stages share the same parameters except enemyBulletCount. A value of 4 matches
        // no branch and keeps the previous values.
        if (this.stage == 1) {
            enemyBulletCount = 6;
            enemyCount = 3;
            hitPointUnit = 10;
            enemyDamage = 10;
            shotInterval = 100;
            bossStartTick = 944;
            pointUnit = 100;
        }
        if (this.stage == 2) {
            enemyBulletCount = 7;
            enemyCount = 3;
            hitPointUnit = 10;
            enemyDamage = 10;
            shotInterval = 100;
            bossStartTick = 944;
            pointUnit = 100;
        }
        if (this.stage == 3) {
            enemyBulletCount = 7;
            enemyCount = 3;
            hitPointUnit = 10;
            enemyDamage = 10;
            shotInterval = 100;
            bossStartTick = 944;
            pointUnit = 100;
        }

        // Every player projectile deals 10, whichever weapon fired it. Laser upgrades change only
        // player.damage.
        for (int i = 0; i < 20; i++) {
            ViewState e = shotsA[i];
            e.reset();
            e.damage = 10;

            e = shotsB[i];
            e.reset();
            e.damage = 10;

            e = shotsC[i];
            e.reset();
            e.damage = 10;

            e = shotsD[i];
            e.reset();
            e.damage = 10;

            e = shotsE[i];
            e.reset();
            e.damage = 10;

            e = shotsF[i];
            e.reset();
            e.damage = 10;
        }

        // These loops cover the whole arrays (13, 5, 3 and 38) rather than the counts in use, so
        // nothing left from the last stage or boss fight stays active.
        for (int i = 0; i < 13; i++) {
            ViewState s = enemies[i];
            s.reset();
            s.hitPoints = hitPointUnit;
            s.damage = enemyDamage;
        }

        for (int i = 0; i < 5; i++) {
            ViewState s = enemyRow5[i];
            s.reset();
            s.hitPoints = hitPointUnit;
            s.damage = enemyDamage;
        }

        for (int i = 0; i < 3; i++) {
            ViewState s = enemyRow3[i];
            s.reset();
            s.hitPoints = hitPointUnit;
            s.damage = enemyDamage;
        }

        for (int i = 0; i < 38; i++) {
            ViewState p = enemyBullets[i];
            p.reset();
            p.damage = enemyDamage;
        }

        // Clearing bossFight and bossReady returns paintScene to the normal phase. elapsedTicks 0
        // restarts the spawn schedule, and readyTicks 0 restarts the 40-frame wait.
        bossFight = false;
        introEnd = false;
        bossReady = false;
        lastShot = 0;
        introCounter = 0;
        elapsedTicks = 0;
        carrierSpawns = 0;
        playerHidden = true;
        hideCounter = 0;
        entered = false;
        enterTicks = 0;
        readyTicks = 0;
        introX = 176;
        slideX = 0;
        legOffset = 0;
        bossOffset = 0;
        scrollX = 0;
        scrollY = 0;
        levelClear = false;
        centerFree = true;
        player.x = -20;
        player.y = screenHeight / 2 - 10;
        // finalStage is set when the pass screen is shown. Doubling hitPointUnit here doubles the
        // hit points of enemy and boss spawns.
        if (finalStage) {
            hitPointUnit = 20;
        }
    }

    /**
     * Allocates fresh objects each time. boss keeps pointing at the old enemies[0] until
     * startBoss reassigns it.
     */
    private void initSprites() {
        // New player object, so earlier hit points and damage upgrades do not carry over.
        player = new ViewState();

        shotsA = new ViewState[20];
        for (int i = 0; i < 20; i++) {
            shotsA[i] = new ViewState();
        }

        shotsB = new ViewState[20];
        for (int i = 0; i < 20; i++) {
            shotsB[i] = new ViewState();
        }

        shotsC = new ViewState[20];
        for (int i = 0; i < 20; i++) {
            shotsC[i] = new ViewState();
        }

        shotsD = new ViewState[20];
        for (int i = 0; i < 20; i++) {
            shotsD[i] = new ViewState();
        }

        shotsE = new ViewState[20];
        for (int i = 0; i < 20; i++) {
            shotsE[i] = new ViewState();
        }

        shotsF = new ViewState[20];
        for (int i = 0; i < 20; i++) {
            shotsF[i] = new ViewState();
        }

        enemies = new ViewState[13];
        for (int i = 0; i < 13; i++) {
            enemies[i] = new ViewState();
        }

        enemyRow5 = new ViewState[5];
        for (int i = 0; i < 5; i++) {
            enemyRow5[i] = new ViewState();
        }

        enemyRow3 = new ViewState[3];
        for (int i = 0; i < 3; i++) {
            enemyRow3[i] = new ViewState();
        }

        // Thirty-eight bullet slots, the most any pattern uses: the stage 3 boss fills slots 0 to
        // 37.
        enemyBullets = new ViewState[38];
        for (int i = 0; i < 38; i++) {
            enemyBullets[i] = new ViewState();
        }

        bonusItem = new ViewState();
    }

    /**
     * Dispatches on screenState. stateLogo and stateLoadingBar draw a centred image on white, -2
     * the loading screen, -1 character select and 2 game over. States 0, 1, 3 and 4 go through
     * paintScene, which also advances the game.
     */
    public void paint(Graphics g) {
        // Logo and loading-bar screens are drawn on white with the image centred on the play area.
        if (screenState == stateLogo || screenState == stateLoadingBar) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, screenWidth, screenHeight);
            try {
                if (screenState == stateLogo) {
                    // The image is reloaded on every repaint. A failed load keeps the previous
                    // logoImage.
                    logoImage = Image.createImage("/res/cmcc.png");
                } else {
                    logoImage = Image.createImage("/res/mbox.png");
                }
            } catch (Exception e) {
            }
            g.drawImage(logoImage, screenWidth / 2, screenHeight / 2,
                    Graphics.VCENTER | Graphics.HCENTER);
            //更新进度条
            if (screenState == stateLoadingBar) {
                // The bar starts at loadingBarX and widens by 10 px per repaint through
                // loadingTick.
                g.setColor(0x00ab9d);
                g.setClip(0, 0, screenWidth, screenHeight);
                g.fillRect(loadingBarX, loadingBarY + 11, loadingBarWidth + loadingTick, 4);
                loadingTick += 10;
            }
        } else {
            // Other states start from a white fill 16 rows taller than the play area, 220 in all,
            // the height the title and select screens cover.
            g.setGrayScale(0xff);
            g.fillRect(0, 0, screenWidth, screenHeight + 16);
            if (screenState == -2) {
                paintLoading(g);
            }

            if (screenState == -1) {
                if (selectedFigure == 0) {
                    paintLeftFigureSelected(g);
                }// end if
                if (selectedFigure == 1) {
                    paintRightFigureSelected(g);
                }// end if

                // The select-screen blink counter cycles 0 to 2. The highlighted figure's bullets
                // show only at 0, one frame in three.
                animFrame = (animFrame + 1) % 3;
            }// end if

            if (screenState == 2) {
                paintGameOver(g);
            }// end if

            if (screenState == 0 || screenState == 1 || screenState == 3
                    || screenState == 4) {

                paintScene(g);
            }// end if
        }// end if
    }

    /**
     * Draws the screen for screenState and advances the game. State 0 draws the current stage's
     * title card and loads its art, and state 4 fades the map in. States 1 and 3 run a full frame:
     * background and boss intro, shot movement, the boss or normal-phase update, the bonus item,
     * hit tests, pickups, drawing, the status bar, and the timers that start the boss and end the
     * stage. The extra-life rule, entry slide and ready counter at the end run in every state
     * routed here.
     */
    protected void paintScene(Graphics g) {
        if (screenState == 0) {

            // The card shows the stage name, the chosen character, the lives left and a prompt to
            // press a key. Loading the stage art here means it happens while the card waits.
            if (titleState == 0) {
                g.setClip(0, 0, screenWidth, 220);

                g.setColor(0, 0, 0);
                g.fillRect(0, 0, screenWidth, 220);
                g.setColor(0xffffff);
                g.setClip(0, 0, screenWidth, 220);
                g.drawString("第 1 关", 65, 50, 0);

                if (this.characterIndex == 0) {
                    womanSprite.drawFrame(g, 0, 40, 90, 0);
                } else {
                    manSprite.drawFrame(g, 0, 40, 90, 0);
                }// end if

                g.setClip(0, 0, screenWidth, screenHeight);
                g.drawString(Integer.toString(lives), 120, 95, 0);
                g.setColor(0xeef57a);
                g.drawString("按任意键继续", 40, 160, 0);
                // Stage 1 art loads while its title card is up, before the fade-in needs
                // stage1Map.
                if (stage == 1) {
                    loadStage1Sprites();
                }// end if

            }// end if
            // Stages 2 and 3 paint their own card over the stage 1 text and load their art.
            if (stage == 2) {

                g.setClip(0, 0, screenWidth, 220);
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, screenWidth, 220);
                g.setColor(0xffffff);
                g.setClip(0, 0, screenWidth, 220);
                g.drawString("第 2 关", 65, 50, 0);

                if (this.characterIndex == 0) {
                    womanSprite.drawFrame(g, 0, 40, 90, 0);
                } else {
                    manSprite.drawFrame(g, 0, 40, 90, 0);
                }// end if

                g.setClip(0, 0, screenWidth, 220);

                g.drawString(Integer.toString(lives), 120, 95, 0);
                g.setColor(0xeef57a);
                g.drawString("按任意键继续", 40, 160, 0);
                loadStage2Sprites();
            }// end if
            if (stage == 3) {

                g.setClip(0, 0, screenWidth, 220);

                g.setColor(0, 0, 0);
                g.fillRect(0, 0, screenWidth, 220);
                g.setColor(0xffffff);
                g.setClip(0, 0, screenWidth, 220);

                g.drawString("第 3 关", 65, 50, 0);

                if (this.characterIndex == 0) {
                    womanSprite.drawFrame(g, 0, 40, 90, 0);
                } else {
                    manSprite.drawFrame(g, 0, 40, 90, 0);
                }// end if

                g.setClip(0, 0, screenWidth, 220);
                g.drawString(Integer.toString(lives), 120, 95, 0);
                g.setColor(0xeef57a);
                g.drawString("按任意键继续", 40, 160, 0);
                loadStage3Sprites();
            }

            // Stage 4 is the pass screen after the final boss. resultLoaded keeps the text sprite
            // and pass image from loading again on each repaint.
            if (stage == 4) {
                if (resultLoaded == false) {
                    try {
                        if (textSprite == null) {
                            tempImage = null;
                            tempImage = Image.createImage("/res/wenzi.png");
                            textSprite = AnimatedSprite.create(tempImage, 0, 0,
                                    tempImage.getWidth(), tempImage.getHeight(),
                                    tempImage.getWidth() / 2, tempImage
                                            .getHeight());
                            tempImage = null;
                            System.gc();
                        }

                        passImage = Image.createImage("/res/pass.png");
                        tempImage = null;
                        System.gc();
                        resultLoaded = true;
                    } catch (Exception e) {
                        System.out.println(e.toString());
                    }
                }// end if
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(passImage, 0, 0, 0);
                // Frame 1 of the text sprite goes at x 10 for characterIndex 1 and 60 px in from
                // the right edge otherwise.
                if (this.characterIndex == 1) {
                    textSprite.drawFrame(g, 1, 10, 20, 0);
                } else {
                    textSprite.drawFrame(g, 1, screenWidth - 10 - 50, 20, 0);
                }// end if
                // restartGame clears it again before the next setStage could double hitPointUnit.
                finalStage = true;
            }// end if
        } else if (screenState == 4) {
            // Fade-in. The map is drawn under a black bar that starts 180 px wide and narrows by
            // 10 px per frame. After 18 frames play starts and the counter returns to 18 for the
            // next stage.
            if (stage == 1) {
                g.drawImage(stage1Map, 176, scrollY, 0);
                g.drawImage(stage1Map, 88, scrollY, 0);
                g.drawImage(stage1Map, 0, scrollY, 0);
                g.setColor(0x000000);
                g.fillRect(0, 0, transitionFrames * 10, 220);
                g.setClip(0, 0, screenWidth, screenHeight);
                transitionFrames--;
                if (transitionFrames <= 0) {
                    screenState = 1;
                    transitionFrames = 18;
                }// end if
            } else if (stage == 2) {
                g.drawImage(stage2Map, 176, scrollY, 0);
                g.drawImage(stage2Map, 88, scrollY, 0);
                g.drawImage(stage2Map, 0, scrollY, 0);
                g.setColor(0x000000);
                g.fillRect(0, 0, transitionFrames * 10, 220);
                g.setClip(0, 0, screenWidth, screenHeight);
                transitionFrames--;
                if (transitionFrames <= 0) {
                    screenState = 1;
                    transitionFrames = 18;
                }// end if
            } else if (stage == 3) {
                g.drawImage(stage3Map, 176, scrollY, 0);
                g.drawImage(stage3Map, 88, scrollY, 0);
                g.drawImage(stage3Map, 0, scrollY, 0);
                g.setColor(0x000000);
                g.fillRect(0, 0, transitionFrames * 10, 220);
                g.setClip(0, 0, screenWidth, screenHeight);
                transitionFrames--;
                if (transitionFrames <= 0) {
                    screenState = 1;
                    transitionFrames = 18;
                }// end if
            }// end if
        } else {
            // Background and boss intro for the current stage. stage is already incremented when a
            // boss dies, so each case also draws the previous stage's victory scene: case 2 blows
            // up the stage 1 boss, case 3 the stage 2 boss and case 4 the stage 3 boss.
            switch (stage) {
            case 1: {
                // Boss intro: runs for 176 frames after startBoss sets bossFight. The overlay
                // slides from x 189 to about x 13, where the boss slot draws it afterwards.
                if (bossFight && !introEnd && introCounter <= 176) {
                    g.drawImage(stage1Map, 176 + scrollX, 0, 0);
                    g.drawImage(stage1Map, 88 + scrollX, 0, 0);
                    g.drawImage(stage1Map, 0 + scrollX, 0, 0);
                    g.drawImage(stage1Boss, introX + 13, 0, 0);
                    introCounter++;
                    if (introCounter >= 176) {
                        introEnd = true;
                        bossReady = true;
                    }// end if
                } else {
                    // Both branches place the tiles the same way, because MIDP treats an anchor of
                    // 0 as TOP | LEFT.
                    if (!bossFight) {
                        if (elapsedTicks <= 416) {
                            g.drawImage(stage1Map, 176 + scrollX, 0, Graphics.TOP
                                    | Graphics.LEFT);
                            g.drawImage(stage1Map, 88 + scrollX, 0, Graphics.TOP
                                    | Graphics.LEFT);
                            g.drawImage(stage1Map, 0 + scrollX, 0, Graphics.TOP
                                    | Graphics.LEFT);
                        } else {
                            g.drawImage(stage1Map, 176 + scrollX, 0, 0);
                            g.drawImage(stage1Map, 88 + scrollX, 0, 0);
                            g.drawImage(stage1Map, 0 + scrollX, 0, 0);
                        }// end if
                    }// end if
                }// end if
            }
                break;

            case 2: {
                // Stage 2 intro, 144 frames. From frame 32 the leg slides in from x 144 and ends
                // near x 32. From frame 91 the head slides from x 143 to 91. Those end points are
                // where the boss slot draws the leg and head after the intro.
                if (bossFight && !introEnd && introCounter <= 144) {
                    g.drawImage(stage2Map, 176 + scrollX, 0, 0);
                    g.drawImage(stage2Map, 88 + scrollX, 0, 0);
                    g.drawImage(stage2Map, 0 + scrollX, 0, 0);

                    if (introCounter >= 91) {
                        // The clip limits the head to an 85 × 122 window while it slides.
                        g.setClip(91 + slideX, 70, 85, 122);
                        stage2HeadSprite.drawFrame(g, 0, 144 - slideX, 70, 0);
                        g.setClip(0, 0, screenWidth, screenHeight);
                    }// end if

                    if (introCounter >= 32) {
                        g.drawImage(stage2Leg, 144 - legOffset, -20, 0);
                    }// end if

                    introCounter++;

                    if (introCounter >= 144) {
                        introEnd = true;
                        bossReady = true;
                    }// end if

                } else {
                    // During the stage 2 fight the map is drawn as four tiles 88 px apart,
                    // starting at x -32 + scrollX.
                    if (bossReady) {
                        if (!levelClear) {
                            g.drawImage(stage2Map, 232 + scrollX, 0, 0);
                            g.drawImage(stage2Map, 144 + scrollX, 0, 0);
                            g.drawImage(stage2Map, 56 + scrollX, 0, 0);
                            g.drawImage(stage2Map, -32 + scrollX, 0, 0);
                        } else {
                            // stage cleared: keep blowing up the defeated boss
                            g.drawImage(stage1Map, 176 + scrollX, 0, 0);
                            g.drawImage(stage1Map, 88 + scrollX, 0, 0);
                            g.drawImage(stage1Map, 0 + scrollX, 0, 0);
                            g.drawImage(stage1Boss, 13, 0, 0);
                            // Bullet slots 0 to 19 are reset every frame of the scene, so leftover
                            // boss shots cannot reach the player.
                            for (int i = 0; i < 20; i++) {
                                enemyBullets[i].reset();
                            }// end for

                            for (int i = 0; i < 3; i++) {
                                int expX = 0;
                                int expY = 0;

                                // Redraws until expX lies between 101 and 149, keeping the
                                // explosions over the boss on the right.
                                while (expX <= 100 || expX >= 176) {
                                    expX = Math.abs(random.nextInt()) % 150;
                                }

                                expY = Math.abs(random.nextInt()) % 200;
                                // For explosions low on the screen x is drawn again from 0 to 149
                                // without that limit, spreading them wider.
                                if (expY > 140) {
                                    expX = Math.abs(random.nextInt()) % 150;
                                }

                                // The 30 × 30 clip at the explosion's position shows a single
                                // frame of the explosion strip.
                                g.setClip(expX, expY, 30, 30);
                                explosionSprite.drawFrame(g, explosionFrames[i],
                                        expX, expY, 0);
                                g.setClip(0, 0, screenWidth, screenHeight);
                                explosionFrames[i]++;
                                if (explosionFrames[i] >= 5) {
                                    explosionFrames[i] = 0;
                                }// end if
                            }// end for

                        }// end if

                    } else if (!bossFight) {
                        if (elapsedTicks <= 416) {
                            g.drawImage(stage2Map, 176 + scrollX, 0, Graphics.TOP
                                    | Graphics.LEFT);
                            g.drawImage(stage2Map, 88 + scrollX, 0, Graphics.TOP
                                    | Graphics.LEFT);
                            g.drawImage(stage2Map, 0 + scrollX, 0, Graphics.TOP
                                    | Graphics.LEFT);
                        } else {
                            g.drawImage(stage2Map, 176 + scrollX, 0, 0);
                            g.drawImage(stage2Map, 88 + scrollX, 0, 0);
                            g.drawImage(stage2Map, 0 + scrollX, 0, 0);
                        }// end if
                    }// end if
                }// end if
            }
                break;

            case 3: {
                // Stage 3 intro, 105 frames. The boss slides left from x 176 by bossOffset and
                // stops near x 71, beside the boss spawn x of 70.
                if (bossFight && !introEnd && introCounter <= 105) {
                    g.drawImage(stage3Map, 176 + scrollX, 0, 0);
                    g.drawImage(stage3Map, 88 + scrollX, 0, 0);
                    g.drawImage(stage3Map, 0 + scrollX, 0, 0);

                    g.drawImage(stage3Boss, 176 - bossOffset, 30, 0);

                    introCounter++;

                    if (introCounter >= 105) {
                        introEnd = true;
                        bossReady = true;
                    }// end if

                } else {
                    if (bossReady) {
                        if (!levelClear) {
                            // During the stage 3 fight the map is drawn at fixed positions and
                            // does not scroll.
                            g.drawImage(stage3Map, 179, 0, 0);
                            g.drawImage(stage3Map, 91, 0, 0);
                            g.drawImage(stage3Map, 3, 0, 0);
                            g.drawImage(stage3Map, -85, 0, 0);
                        } else {
                            // Stage 2 victory scene under stage 3. The stage 2 map, leg and head
                            // stay in place while explosions play, and boss.y still holds the dead
                            // boss's last height.
                            g.drawImage(stage2Map, 232 + scrollX, 0, 0);
                            g.drawImage(stage2Map, 144 + scrollX, 0, 0);
                            g.drawImage(stage2Map, 56 + scrollX, 0, 0);
                            g.drawImage(stage2Map, -32 + scrollX, 0, 0);

                            g.drawImage(stage2Leg, 32, 55 - boss.y, 0);

                            stage2HeadSprite.drawFrame(g, 0, 91, 70, 0);

                            for (int i = 0; i < 20; i++) {
                                enemyBullets[i].reset();
                            }// end for

                            for (int i = 0; i < 3; i++) {
                                int expX = 0;
                                int expY = 0;

                                while (expX <= 100 || expX >= 176) {
                                    expX = Math.abs(random.nextInt()) % 150;
                                }

                                expY = Math.abs(random.nextInt()) % 200;
                                // Here the redraw of x applies to explosions near the top instead.
                                if (expY < 60) {
                                    expX = Math.abs(random.nextInt()) % 150;
                                }

                                g.setClip(expX, expY, 30, 30);
                                explosionSprite.drawFrame(g, explosionFrames[i],
                                        expX, expY, 0);
                                g.setClip(0, 0, screenWidth, screenHeight);
                                explosionFrames[i]++;
                                if (explosionFrames[i] >= 5) {
                                    explosionFrames[i] = 0;
                                }// end if
                            }// end for
                        }// end if

                    } else if (!bossFight) {
                        if (elapsedTicks <= 416) {
                            g.drawImage(stage3Map, 176 + scrollX, 0, Graphics.TOP
                                    | Graphics.LEFT);
                            g.drawImage(stage3Map, 88 + scrollX, 0, Graphics.TOP
                                    | Graphics.LEFT);
                            g.drawImage(stage3Map, 0 + scrollX, 0, Graphics.TOP
                                    | Graphics.LEFT);
                        } else {
                            g.drawImage(stage3Map, 176 + scrollX, 0, 0);
                            g.drawImage(stage3Map, 88 + scrollX, 0, 0);
                            g.drawImage(stage3Map, 0 + scrollX, 0, 0);
                        }// end if
                    }// end if
                }// end if
            }
                break;

            case 4: {
                // Final victory scene. The stage 3 background and boss are shown with five
                // explosions until transitionTicks moves on to the pass screen.
                if (levelClear) {

                    g.drawImage(stage3Map, 179, 0, 0);
                    g.drawImage(stage3Map, 91, 0, 0);
                    g.drawImage(stage3Map, 3, 0, 0);
                    g.drawImage(stage3Map, -85, 0, 0);
                    g.drawImage(stage3Boss, 70, 25, 0);
                    for (int i = 0; i < 20; i++) {
                        enemyBullets[i].reset();
                    }// end for

                    for (int i = 0; i < 5; i++) {
                        int expX = 0;
                        int expY = 0;

                        // expX ends between 81 and 149.
                        while (expX <= 80 || expX >= 176) {
                            expX = Math.abs(random.nextInt()) % 150;
                        }

                        expY = Math.abs(random.nextInt()) % 200;

                        g.setClip(expX, expY, 30, 30);
                        explosionSprite.drawFrame(g, explosionFrames[i], expX,
                                expY, 0);
                        g.setClip(0, 0, screenWidth, screenHeight);
                        explosionFrames[i]++;
                        if (explosionFrames[i] >= 5) {
                            explosionFrames[i] = 0;
                        }// end if
                    }// end for
                }// end if
            }
                break;

            default:
                break;
            }// end switch

            // At elapsedTicks 416 exactly both checks below apply, and the map moves 4 px that
            // frame.
            if (stage == 1) {
                if (elapsedTicks >= 416) {
                    scrollX -= 2;
                } else if (bossFight) {
                    scrollX--;
                }// end if
                if (elapsedTicks <= 416) {
                    scrollX -= 2;
                }// end if

                // The tiles are 88 px apart, so wrapping at -88 lines the strip up exactly with
                // its start.
                if (scrollX <= -88) {
                    scrollX = 0;
                }// end if

                if (scrollY >= 208) {
                    scrollY = 0;
                }// end if

                // Moves the stage 1 boss overlay one pixel left per intro frame.
                if (bossFight) {
                    introX--;
                }

            } else if (stage == 2) {
                if (elapsedTicks >= 416) {
                    scrollX -= 2;
                }// end if
                if (elapsedTicks <= 416) {
                    scrollX -= 2;
                }// end if

                if (scrollX <= -88) {
                    scrollX = 0;
                }// end if

                if (scrollY >= 208) {
                    scrollY = 0;
                }// end if

                // Slide counters for the stage 2 intro, in step with the introCounter thresholds
                // the intro branch checks.
                if (bossFight) {
                    if (introCounter >= 91) {
                        slideX += 1;
                    }// end if
                    if (introCounter >= 32) {
                        legOffset += 1;
                    }// end if
                }// end if
            } else if (stage == 3) {
                if (elapsedTicks >= 416) {
                    scrollX -= 2;
                }// end if
                if (elapsedTicks <= 416) {
                    scrollX -= 2;
                }// end if

                if (scrollX <= -88) {
                    scrollX = 0;
                }// end if

                if (scrollY >= 208) {
                    scrollY = 0;
                }// end if

                if (bossFight) {
                    bossOffset++;
                }// end if
            }// end if

            // move the player's shots
            for (int i = 0; i < shotCount; i++) {
                shot = shotsA[i];

                // weaponType 1 is the spread gun: its shot moves 10 px per frame and is dropped 20
                // px before the right edge. The laser moves 20 px and is dropped 40 px before the
                // edge.
                if (weaponType == 1) {
                    if (shot.active) {
                        shot.x += 10;
                        if ((shot.x >= (screenWidth - 20))
                                || (shot.x < -20)
                                || (shot.y < 0)) {
                            shot.reset();
                        }// end if
                    }// end if
                } else {
                    if (shot.active) {
                        shot.x += 20;
                        if ((shot.x >= (screenWidth - 40))
                                || (shot.x < -20)
                                || (shot.y < 0)) {
                            shot.reset();
                        }// end if
                    }// end if
                }// end if

                bulletB = shotsB[i];
                if (bulletB.active) {
                    // shotsB slots fly up 4 px and shotsC slots down 4 px per frame, which fans
                    // out the spread shot.
                    bulletB.x += 10;
                    bulletB.y -= 4;
                    if ((bulletB.x >= (screenWidth - 20))
                            || (bulletB.x < -20)
                            || (bulletB.y < 0)) {
                        bulletB.reset();
                    }// end if
                }// end if

                bulletC = shotsC[i];
                if (bulletC.active) {
                    bulletC.x += 10;
                    bulletC.y += 4;
                    if ((bulletC.x >= (screenWidth - 20))
                            || (bulletC.x < -20)
                            || (bulletC.y < 0)) {
                        bulletC.reset();
                    }// end if
                }// end if

                // shotsD flies straight at the same speed as the main spread shot.
                bulletD = shotsD[i];
                if (bulletD.active) {
                    bulletD.x += 10;
                    if ((bulletD.x >= (screenWidth - 20))
                            || (bulletD.x < -20)
                            || (bulletD.y < 0)) {
                        bulletD.reset();
                    }// end if
                }// end if

                other = shotsE[i];
                if (other.active) {

                }// end if

                bulletF = shotsF[i];
                if (bulletF.active) {

                }// end if
            }// end for

            // bossFight is true from startBoss on; the else branch below is the normal phase.
            if (bossFight) {

                // Boss firing waits for the intro to end. boss.tick drives a repeating cycle per
                // stage, and the code stored in each bullet's pattern chooses how the move loop
                // below steps it.
                if (introEnd && bossReady) {

                    if (stage == 1) {
                        int count = 0;

                        // Stage 1 cycle. Ticks 0 to 9 refill slots 0 to 2 with codes 110 to 112,
                        // and ticks 10 to 19 fill slots 3 to 5 with 113 to 115. Ticks 20 to 29
                        // fill slots 6 to 8 on a coin toss each frame, and ticks 30 to 39 fill
                        // slots 9 to 11 on one frame in three. Ticks 51 to 59 bring the big shot
                        // in slot 12, and tick 60 restarts the cycle.
                        if (boss.active) {
                            if (boss.pattern == 11) {
                                if (boss.tick < 10) {
                                    for (int i = 0; i < 3; i++) {
                                        shot = enemyBullets[i];

                                        // count advances only for free slots. If slot 0 is still
                                        // flying, slot 1 gets code 110 and slot 2 gets 111.
                                        if (!shot.active) {
                                            shot.setPosition(boss.x - 15,
                                                    boss.y + 90);
                                            shot.pattern = 110 + count;
                                            count++;
                                        }// end if
                                    }// end for

                                } else if (boss.tick < 20) {
                                    for (int i = 3; i < 6; i++) {
                                        shot = enemyBullets[i];

                                        if (!shot.active) {
                                            shot.setPosition(boss.x - 12,
                                                    boss.y - 20);
                                            shot.pattern = 113 + count;
                                            count++;
                                        }// end if
                                    }// end for
                                } else if (boss.tick < 30) {
                                    if (Math.abs(random.nextInt()) % 2 == 1) {
                                        for (int i = 6; i < 9; i++) {
                                            shot = enemyBullets[i];

                                            if (!shot.active) {
                                                shot.setPosition(
                                                        boss.x - 15, boss.y + 90);
                                                shot.pattern = 116 + count;
                                                count++;
                                            }// end if
                                        }// end for
                                    }// end if
                                } else if (boss.tick < 40) {
                                    if (Math.abs(random.nextInt()) % 3 == 2) {
                                        for (int i = 9; i < 12; i++) {
                                            shot = enemyBullets[i];

                                            if (!shot.active) {
                                                shot.setPosition(
                                                        boss.x - 12, boss.y - 20);
                                                shot.pattern = 119 + count;
                                                count++;
                                            }// end if
                                        }// end for
                                    }// end if
                                } else if (boss.tick > 50 && boss.tick < 60) {
                                    // The small shots are switched off before the big shot so they
                                    // vanish from the screen while it shows.
                                    for (int i = 0; i < 12; i++) {
                                        enemyBullets[i].active = false;
                                    }// end for

                                    // Slot 12 holds the big shot, code 122. The move loop has no
                                    // step for it, so it stays 70 px left of boss.x until tick 60
                                    // switches it off.
                                    shot = enemyBullets[12];
                                    if (!shot.active) {
                                        shot.setPosition(boss.x - 70,
                                                boss.y - 10);
                                        shot.pattern = 122;
                                        bossFrame = 0;
                                    }// end if

                                } else if (boss.tick >= 60 || !boss.active) {
                                    // Resetting to 0 lets the increment below start the next cycle
                                    // at tick 1.
                                    enemyBullets[12].active = false;
                                    boss.tick = 0;
                                }// end
                            }// end if
                            boss.tick++;
                        }// end if
                    }// end if

                    if (stage == 2) {

                        int count = 0;

                        if (boss.active) {
                            // Stage 2 cycle of 80 ticks. Spreads of six bullets, codes 130 to 135,
                            // fire at ticks 0, 10, 20 and 30, alternating between slots 0 to 5 and
                            // 6 to 11. Three flame shots, code 142, follow in slots 12 to 14 at
                            // ticks 52, 60 and 68.
                            if (boss.pattern == 12) {
                                // bossMouth marks the firing ticks and every tick from 40 on,
                                // which selects an open-mouth head frame.
                                if (boss.tick == 0 || boss.tick == 10 || boss.tick == 20
                                        || boss.tick == 30 || boss.tick >= 40) {
                                    bossMouth = true;
                                }// end if

                                if (boss.tick == 0) {
                                    for (int i = 0; i < 6; i++) {
                                        shot = enemyBullets[i];

                                        if (!shot.active) {
                                            shot.setPosition(boss.x - 15,
                                                    boss.y + 90);
                                            shot.pattern = 130 + count;
                                            count++;
                                        }// end if
                                    }// end for
                                } else if (boss.tick == 10) {
                                    for (int i = 6; i < 12; i++) {
                                        shot = enemyBullets[i];

                                        if (!shot.active) {
                                            shot.setPosition(boss.x - 20,
                                                    boss.y + 90);
                                            shot.pattern = 130 + count;
                                            count++;
                                        }// end if
                                    }// end for
                                } else if (boss.tick == 20) {
                                    for (int i = 0; i < 6; i++) {
                                        shot = enemyBullets[i];

                                        if (!shot.active) {
                                            shot.setPosition(boss.x - 15,
                                                    boss.y + 90);
                                            shot.pattern = 130 + count;
                                            count++;
                                        }// end if
                                    }// end for
                                } else if (boss.tick == 30) {
                                    for (int i = 6; i < 12; i++) {
                                        shot = enemyBullets[i];

                                        if (!shot.active) {
                                            shot.setPosition(boss.x - 20,
                                                    boss.y + 90);
                                            shot.pattern = 130 + count;
                                            count++;
                                        }// end if
                                    }// end for
                                } else if (boss.tick > 50 && boss.tick < 70) {
                                    if (boss.tick == 52) {
                                        shot = enemyBullets[12];
                                        if (!shot.active) {
                                            shot.setPosition(boss.x, boss.y + 70);
                                            shot.pattern = 142;
                                        }// end if
                                    }// end if
                                    if (boss.tick == 60) {
                                        shot = enemyBullets[13];
                                        if (!shot.active) {
                                            shot.setPosition(boss.x, boss.y + 70);
                                            shot.pattern = 142;
                                        }// end if
                                    }// end if
                                    if (boss.tick == 68) {
                                        shot = enemyBullets[14];
                                        if (!shot.active) {
                                            shot.setPosition(boss.x, boss.y + 70);
                                            shot.pattern = 142;
                                        }// end if
                                    }// end if

                                } else if (boss.tick >= 80) {
                                    boss.tick = 0;
                                }// end
                                // flashTick cycles 0 to 7, so the head faces left for three frames
                                // out of eight.
                                if (flashTick == 0) {
                                    bossFacingLeft = true;
                                } else if (flashTick == 3) {
                                    bossFacingLeft = false;
                                }// end if

                            }// end if

                            // boss.y rises 20 over ticks 0 to 19, falls 20, rises and falls again,
                            // ending each 80-tick cycle where it began. The pattern 12 draw uses
                            // 125 - boss.y and 55 - boss.y. With boss.y at 55 the head is at y 70
                            // and the leg at y 0, and a larger boss.y lifts the drawing.
                            if (boss.tick < 20) {
                                boss.y += 1;
                            } else if (boss.tick < 40) {
                                boss.y -= 1;
                            } else if (boss.tick < 60) {
                                boss.y += 1;
                            } else if (boss.tick < 80) {
                                boss.y -= 1;
                            }// end if

                            boss.tick++;
                        }// end if
                    }// end if

                    if (stage == 3) {

                        int count = 0;

                        if (boss.active) {
                            // Stage 3 cycle of 46 ticks. Rings of 16 bullets, codes 155 to 170,
                            // fire at ticks 0 and 5 while the boss moves down 3 px per tick for
                            // ticks 0 to 9. Fire shots, code 172, follow at ticks 18, 23 and 28,
                            // and lasers, code 171, at ticks 33, 38 and 43. Meanwhile the boss
                            // rises 1 px per tick for ticks 15 to 44, undoing the 30 px descent.
                            if (boss.pattern == 13) {
                                if (boss.tick < 10) {
                                    if (boss.tick == 0) {
                                        for (int i = 0; i < 16; i++) {
                                            shot = enemyBullets[i];

                                            if (!shot.active) {
                                                shot.setPosition(boss.x + 35,
                                                        boss.y + 120);
                                                // Each of the 16 codes is one direction of the ring.
                                                // count advances only on free slots, so a busy slot
                                                // shifts the remaining directions down by one.
                                                shot.pattern = 155 + count;
                                                count++;
                                            }// end if
                                        }// end for
                                    }
                                    if (boss.tick == 5) {
                                        for (int i = 16; i < 32; i++) {
                                            shot = enemyBullets[i];

                                            if (!shot.active) {
                                                shot.setPosition(boss.x + 35,
                                                        boss.y + 120);
                                                shot.pattern = 155 + count;
                                                count++;
                                            }// end if
                                        }// end for
                                    }// end if
                                    boss.y += 3;
                                } else if (boss.tick >= 15 && boss.tick < 45) {
                                    if (boss.tick == 18) {
                                        shot = enemyBullets[32];
                                        if (!shot.active) {
                                            shot.setPosition(boss.x - 15, boss.y + 70);
                                            shot.pattern = 172;
                                        }// end if
                                    }// end if
                                    if (boss.tick == 23) {
                                        shot = enemyBullets[33];
                                        if (!shot.active) {
                                            shot.setPosition(boss.x - 15, boss.y + 70);
                                            shot.pattern = 172;
                                        }// end if
                                    }// end if
                                    if (boss.tick == 28) {
                                        shot = enemyBullets[34];
                                        if (!shot.active) {
                                            shot.setPosition(boss.x - 15, boss.y + 70);
                                            shot.pattern = 172;
                                        }// end if
                                    }// end if
                                    if (boss.tick == 33) {
                                        shot = enemyBullets[35];
                                        if (!shot.active) {
                                            shot.setPosition(boss.x - 15,
                                                    boss.y + 10);
                                            shot.pattern = 171;
                                        }// end if
                                    }// end if
                                    if (boss.tick == 38) {
                                        shot = enemyBullets[36];
                                        if (!shot.active) {
                                            shot.setPosition(boss.x - 15,
                                                    boss.y + 15);
                                            shot.pattern = 171;
                                        }// end if
                                    }// end if
                                    if (boss.tick == 43) {
                                        shot = enemyBullets[37];
                                        if (!shot.active) {
                                            shot.setPosition(boss.x - 15,
                                                    boss.y + 10);
                                            shot.pattern = 171;
                                        }// end if
                                    }// end if

                                    boss.y -= 1;
                                } else if (boss.tick >= 45) {
                                    // Setting -1 lets the increment below bring the next cycle
                                    // back to tick 0, so the first ring fires again.
                                    boss.tick = -1;
                                }// end
                            }// end if
                            boss.tick++;
                        }// end if
                    }// end if
                }// end if

                // Only slots below enemyBulletCount are moved here, drawn and tested against the
                // player. This is why startBoss raises it to cover each pattern's highest slot: 12
                // in stage 1, 14 in stage 2 and 37 in stage 3.
                for (int i = 0; i < enemyBulletCount; i++) {
                    shot = enemyBullets[i];
                    if (shot.active) {
                        int shotV = enemyBullets[i].pattern;

                        // The code in pattern picks each bullet's step per frame. The codes are set
                        // by the boss patterns above.
                        if (shotV == 110) {
                            shot.x -= 8;
                        } else if (shotV == 111) {
                            shot.x -= 8;
                            shot.y -= 8;
                        } else if (shotV == 112) {
                            shot.y -= 8;
                        } else if (shotV == 113) {
                            shot.x -= 8;
                        } else if (shotV == 114) {
                            shot.x -= 8;
                            shot.y += 8;
                        } else if (shotV == 115) {
                            shot.y += 8;
                        }// end if

                        // Codes 116 to 121 belong to the later stage 1 volleys. 117 and 120 add a
                        // 10 px vertical step for a steeper angle.
                        if (shotV == 116) {
                            shot.x -= 8;
                            shot.y -= 2;
                        } else if (shotV == 117) {
                            shot.x -= 8;
                            shot.y -= 10;
                        } else if (shotV == 118) {
                            shot.y -= 8;
                            shot.y -= 2;
                        } else if (shotV == 119) {
                            shot.x -= 8;
                            shot.y += 2;
                        } else if (shotV == 120) {
                            shot.x -= 8;
                            shot.y += 10;
                        } else if (shotV == 121) {
                            shot.y += 8;
                            shot.y += 2;
                        }// end if

                        // Codes 130 to 135 fan the stage 2 spread from down-left, round through
                        // level, to steeply up-left.
                        if (shotV == 130) {
                            shot.x -= 6;
                            shot.y += 7;
                        } else if (shotV == 131) {
                            shot.x -= 8;
                            shot.y += 3;
                        } else if (shotV == 132) {
                            shot.x -= 9;
                            shot.y--;
                        } else if (shotV == 133) {
                            shot.x -= 8;
                            shot.y -= 5;
                        } else if (shotV == 134) {
                            shot.x -= 6;
                            shot.y -= 9;
                        } else if (shotV == 135) {
                            shot.x -= 4;
                            shot.y -= 11;
                        }// end if

                        // The flame moves 25 px per frame and crosses the 176 px screen in about
                        // seven frames.
                        if (shotV == 142) {
                            shot.x -= 25;
                        }// end if

                        // stage 3 spread shots move faster after the first frames
                        if (shotV == 155) {
                            // boss.tick is read after the boss update has incremented it. Bullets
                            // fired at tick 0 take six slow steps before doubling speed, and those
                            // fired at tick 5 take one.
                            if (boss.tick <= 6) {
                                shot.x -= 7;
                                shot.y += 7;
                            } else {
                                shot.x -= 14;
                                shot.y += 14;
                            }// end if
                        } else if (shotV == 156) {
                            if (boss.tick <= 6) {
                                shot.x -= 10;
                            } else {
                                shot.x -= 20;
                            }// end if
                        } else if (shotV == 157) {
                            if (boss.tick <= 6) {
                                shot.x -= 7;
                                shot.y -= 7;
                            } else {
                                shot.x -= 14;
                                shot.y -= 14;
                            }// end if
                        } else if (shotV == 158) {
                            if (boss.tick <= 6) {
                                shot.y -= 10;
                            } else {
                                shot.y -= 20;
                            }// end if
                        } else if (shotV == 159) {
                            if (boss.tick <= 6) {
                                shot.x += 7;
                                shot.y -= 7;
                            } else {
                                shot.x += 14;
                                shot.y -= 14;
                            }// end if
                        } else if (shotV == 160) {
                            if (boss.tick <= 6) {
                                shot.x += 10;
                            } else {
                                shot.x += 20;
                            }// end if
                        } else if (shotV == 161) {
                            if (boss.tick <= 6) {
                                shot.x += 7;
                                shot.y += 7;
                            } else {
                                shot.x += 14;
                                shot.y += 14;
                            }// end if
                        } else if (shotV == 162) {
                            if (boss.tick <= 6) {
                                shot.y += 10;
                            } else {
                                shot.y += 20;
                            }// end if
                        } else if (shotV == 163) {
                            if (boss.tick <= 6) {
                                shot.x -= 9;
                                shot.y += 4;
                            } else {
                                shot.x -= 18;
                                shot.y += 8;
                            }// end if
                        } else if (shotV == 164) {
                            if (boss.tick <= 6) {
                                shot.x -= 9;
                                shot.y -= 4;
                            } else {
                                shot.x -= 18;
                                shot.y -= 8;
                            }// end if
                        } else if (shotV == 165) {
                            if (boss.tick <= 6) {
                                shot.x -= 4;
                                shot.y -= 9;
                            } else {
                                shot.x -= 8;
                                shot.y -= 18;
                            }// end if
                        } else if (shotV == 166) {
                            if (boss.tick <= 6) {
                                shot.x += 4;
                                shot.y -= 9;
                            } else {
                                shot.x += 8;
                                shot.y -= 18;
                            }// end if
                        } else if (shotV == 167) {
                            if (boss.tick <= 6) {
                                shot.x += 9;
                                shot.y -= 4;
                            } else {
                                shot.x += 18;
                                shot.y -= 8;
                            }// end if
                        } else if (shotV == 168) {
                            if (boss.tick <= 6) {
                                shot.x += 9;
                                shot.y += 4;
                            } else {
                                shot.x += 18;
                                shot.y += 8;
                            }// end if
                        } else if (shotV == 169) {
                            if (boss.tick <= 6) {
                                shot.x += 4;
                                shot.y += 9;
                            } else {
                                shot.x += 8;
                                shot.y += 18;
                            }// end if
                        } else if (shotV == 170) {
                            if (boss.tick <= 6) {
                                shot.x -= 4;
                                shot.y += 9;
                            } else {
                                shot.x -= 8;
                                shot.y += 18;
                            }// end if
                        } else if (shotV == 171) {
                            if (boss.tick < 1) {
                                shot.x -= 8;
                            } else {
                                shot.x -= 16;
                            }// end if
                        } else if (shotV == 172) {
                            shot.x -= 8;
                        }// end if

                        // The flame is kept until it is 30 px past the left edge. Other bullets
                        // are removed once x drops below 0.
                        if (shot.pattern == 142) {
                            if ((shot.y > screenHeight) || (shot.y < 0)
                                    || (shot.x > screenWidth)
                                    || (shot.x < -30)) {
                                shot.reset();
                            }// end
                        } else {
                            if ((shot.y > screenHeight) || (shot.y < 0)
                                    || (shot.x > screenWidth)
                                    || (shot.x < 0)) {
                                shot.reset();
                            }// end if
                        }// end if
                    }// end if
                }// end for
            } else if (readyTicks >= 40) {

                // One draw from 0 to 24 per frame: 4 may start the five-enemy row and 7 the
                // three-enemy row, a 1 in 25 chance each. Rows come only before tick 900 and
                // outside ticks 301 to 449 and 651 to 799, around the carriers at 350 and 700,
                // unless forceSpawn is set.
                int r = Math.abs(random.nextInt()) % 25;
                int r2 = Math.abs(random.nextInt()) % 25;
                if (r == 4
                        && !row5Active
                        && elapsedTicks < 900
                        && (((elapsedTicks <= 300) || (elapsedTicks >= 450))
                                && ((elapsedTicks <= 650) || (elapsedTicks >= 800)) || forceSpawn)) {
                    row5Side = Math.abs(random.nextInt()) % 2;
                    spawnRow5(row5Side);
                    row5Active = true;
                }// end if

                if (r == 7
                        && !row3Active
                        && elapsedTicks < 900
                        && (((elapsedTicks <= 300) || (elapsedTicks >= 450))
                                && ((elapsedTicks <= 650) || (elapsedTicks >= 800)) || forceSpawn)) {
                    row3Side = Math.abs(random.nextInt()) % 2;
                    spawnRow3(row3Side);
                    row3Active = true;
                }// end if

                // Rows fly left 10 px per frame. During their ticks 5 to 9 they drift 4 px per
                // frame, down for side 1 and up for side 0, 20 px in all.
                if (row5Active) {
                    for (int i = 0; i < enemyRow5.length; i++) {
                        shot = enemyRow5[i];
                        if (shot.active) {
                            if (row5Side == 1) {
                                if (shot.tick < 5) {
                                    shot.x -= 10;
                                } else if (shot.tick < 10) {
                                    shot.x -= 10;
                                    shot.y += 4;
                                } else {
                                    shot.x -= 10;
                                }// end if
                            } else if (row5Side == 0) {
                                if (shot.tick < 5) {
                                    shot.x -= 10;
                                } else if (shot.tick < 10) {
                                    shot.x -= 10;
                                    shot.y -= 4;
                                } else {
                                    shot.x -= 10;
                                }// end if
                            }// end if

                            if ((shot.y < 0) || (shot.y > screenHeight)
                                    || (shot.x < -30)) {
                                shot.reset();
                            }// end if

                            shot.tick++;
                        }// end if
                    }// end for
                    // The flag clears once all five members are inactive, which allows another row
                    // to spawn.
                    if (!enemyRow5[0].active && !enemyRow5[1].active
                            && !enemyRow5[2].active
                            && !enemyRow5[3].active
                            && !enemyRow5[4].active) {
                        row5Active = false;
                    }// end if
                }// end if

                if (row3Active) {
                    for (int i = 0; i < enemyRow3.length; i++) {
                        other = enemyRow3[i];
                        if (other.active) {
                            if (row3Side == 1) {
                                if (other.tick < 5) {
                                    other.x -= 10;
                                } else if (other.tick < 10) {
                                    other.x -= 10;
                                    other.y += 4;
                                } else {
                                    other.x -= 10;
                                }// end if
                            } else if (row3Side == 0) {
                                if (other.tick < 5) {
                                    other.x -= 10;
                                } else if (other.tick < 10) {
                                    other.x -= 10;
                                    other.y -= 4;
                                } else {
                                    other.x -= 10;
                                }// end if
                            }// end if

                            if ((other.y < 0) || (other.y > screenHeight)
                                    || (other.x < -30)) {
                                other.reset();
                            }// end if

                            other.tick++;
                        }// end if
                    }// end for
                    if (!enemyRow3[0].active && !enemyRow3[1].active
                            && !enemyRow3[2].active) {
                        row3Active = false;
                    }// end if
                }// end if

                // The regular enemies. pattern gives the kind: 0 swoops in from the top, 2 from
                // the bottom, 1 is a carrier that drops a bonus, 3 and 4 cross the centre.
                for (int i = 0; i < enemyCount; i++) {
                    shot = enemies[i];
                    if (shot.active) {
                        if (shot.pattern == 0 || shot.pattern == 1
                                || shot.pattern == 2 || shot.pattern == 3
                                || shot.pattern == 4) {
                            // countdown counts down once per tick. Kinds 0, 2, 3 and 4 fire only on
                            // the one tick it reaches 0. Only carriers are rearmed, to 25, at the
                            // end of this loop.
                            shot.countdown--;
                        }// end if

                        // spawned counts bullets placed this frame by a three-way volley. A
                        // carrier's spreadMode, drawn each frame, picks its volley: 0 is one fast
                        // bullet (code 21) and 1 is a three-way spread (codes 22 to 24).
                        int spawned = 0;
                        int spreadMode = 0;

                        if (shot.pattern == 1) {
                            spreadMode = Math.abs(random.nextInt()) % 2;
                        }// end if

                        // look for free bullets; the enemy fires when its countdown reaches 0
                        int j = 0;
                        // The loop walks the bullet slots, skipping busy ones. It falls through to
                        // the movement code at the first free slot it does not fill, or once j
                        // passes enemyBulletCount, so with every slot busy the enemy still moves
                        // but cannot fire. The break at the end makes the movement code run once
                        // per enemy per frame.
                        while (true) {
                            if (j < enemyBulletCount) {
                                other = enemyBullets[j];
                                if (other.active) {
                                    j++;
                                    continue;
                                }// end if
                                if (shot.pattern == 0 || shot.pattern == 2) {
                                    if (shot.countdown == 0) {
                                        // Aims from this enemy at the player's current position,
                                        // leaving the step in velX and velY.
                                        computeVelocity(shot, player);
                                        // velX and velY go to setMotion with code 88. The enemy
                                        // bullet move loop steps code 88 bullets by stepX and
                                        // stepY each frame.
                                        other.setMotion(shot.x, shot.y + 20,
                                                88, velX, velY);
                                    }// end if
                                } else if (shot.pattern == 1) {
                                    // A carrier shows frame 1 on the frame it fires and frame 0
                                    // otherwise.
                                    if (shot.countdown != 0) {
                                        shot.frame = 0;
                                    } else {
                                        shot.frame = 1;
                                        if (spreadMode == 0) {
                                            // Single fast shot, code 21, moving 10 px left per
                                            // frame.
                                            other.setPosition(shot.x, shot.y + 20);
                                            other.pattern = 21;
                                        } else if (spreadMode == 1 && spawned < 3) {
                                            other.setPosition(shot.x, shot.y + 20);
                                            // Codes 22, 23 and 24 move left, up-left and down-left
                                            // at 5 px per frame.
                                            other.pattern = 22 + spawned;
                                            spawned++;
                                            j++;
                                            continue;
                                        }// end if
                                    }// end if
                                } else {
                                    // Any other pattern passes over every slot and goes straight
                                    // to movement.
                                    if (shot.pattern != 3 && shot.pattern != 4) {
                                        j++;
                                        continue;
                                    }// end if
                                    if (shot.countdown == 0 && spawned < 3) {
                                        other.setPosition(shot.x, shot.y + 20);
                                        other.pattern = 22 + spawned;
                                        spawned++;
                                        j++;
                                        continue;
                                    }// end if
                                }// end if
                            }// end if

                            // With a 1 in 20 chance per frame the loop breaks before the movement
                            // code, so the enemy holds still for that frame.
                            if (Math.abs(random.nextInt()) % 20 == 0) {
                                for (int k = 0; k < enemyBulletCount; k++) {
                                    other = enemyBullets[k];
                                    if (other.active) {
                                    }// end if
                                }// end for
                                break;
                            }// end if

                            // Example for pattern 0 on a 176 px screen. From (176, 0) it reaches
                            // (56, 80) after ten ticks, then turns right, reaches (176, 160) at
                            // tick 20 and is removed at tick 21 when x becomes 188.
                            if (shot.pattern == 0) {
                                if (shot.tick < 10) {
                                    shot.x -= 12;
                                    shot.y += 8;
                                } else {
                                    shot.x += 12;
                                    shot.y += 8;
                                }// end if
                            } else if (shot.pattern == 1) {
                                // Carrier path. It flies in 80 px, bobs up 20, down 40 and up 20
                                // px in place, then leaves left at 6 px per tick. Spawned at (166,
                                // 68) on a 176 px screen, it parks at x 86.
                                if (shot.tick < 10) {
                                    shot.x -= 8;
                                } else if (shot.tick < 20) {
                                    shot.y -= 2;
                                } else if (shot.tick < 40) {
                                    shot.y += 2;
                                } else if (shot.tick < 50) {
                                    shot.y -= 2;
                                } else {
                                    shot.x -= 6;
                                }// end if
                                lightOn = false;
                            } else if (shot.pattern == 2) {
                                if (shot.tick < 10) {
                                    shot.x -= 12;
                                    shot.y -= 8;
                                } else {
                                    shot.x += 12;
                                    shot.y -= 8;
                                }// end if
                            } else if (shot.pattern == 3) {
                                // Centre enemies travel 160 px in 40 ticks and then turn back.
                                // Pattern 3 goes from y 0 down to 160, and pattern 4 from y 184 up
                                // to 24.
                                if (shot.tick < 40) {
                                    shot.y += 4;
                                } else {
                                    shot.y -= 4;
                                }// end if
                                flameOn = false;
                            } else if (shot.pattern == 4) {
                                if (shot.tick < 40) {
                                    shot.y -= 4;
                                } else {
                                    shot.y += 4;
                                }// end if
                                flameOn = false;
                            }// end if

                            shot.tick++;
                            // Carriers are kept until x drops below -60 so they leave fully. Other
                            // kinds are removed at any edge, and a departing centre enemy frees
                            // the centre.
                            if (shot.pattern == 1) {
                                if ((shot.y < 0)
                                        || (shot.y > screenHeight)
                                        || (shot.x < -60)
                                        || (shot.x > screenWidth)) {
                                    shot.reset();
                                }// end if
                            } else if ((shot.y < 0)
                                    || (shot.y > screenHeight)
                                    || (shot.x < 0)
                                    || (shot.x > screenWidth)) {
                                if (shot.pattern == 3
                                        || shot.pattern == 4) {
                                    centerFree = true;
                                }// end if
                                shot.reset();
                            }// end if
                            break;
                        }// end while
                    } else if (elapsedTicks < 900
                            && Math.abs(random.nextInt()) % 10 == 0) {
                        // An empty slot gets a new enemy on one frame in ten, and only before tick
                        // 900.
                        int dir;
                        // In stages 1 and 2 a centre direction, 3 or 4, needs two draws of 3 or 4
                        // in a row, a chance of 4 in 25. Stage 3 draws only 0 to 2, so no centre
                        // enemies appear there.
                        if (stage != 3) {
                            dir = Math.abs(random.nextInt()) % 5;
                        } else {
                            dir = Math.abs(random.nextInt()) % 3;
                        }// end if
                        if (dir == 3 || dir == 4) {
                            dir = Math.abs(random.nextInt()) % 5;
                        }// end if

                        // A live centre enemy, the carrier windows (ticks 301 to 449 and 651 to
                        // 799) or forceSpawn limit the draw to 0 to 2.
                        if (!centerFree) {
                            dir = Math.abs(random.nextInt()) % 3;
                        }// end if

                        if (((elapsedTicks > 300) && (elapsedTicks < 450))
                                || ((elapsedTicks > 650) && (elapsedTicks < 800)) || forceSpawn) {
                            dir = Math.abs(random.nextInt()) % 3;
                        }// end if

                        // lastSpawnSide decides the edge rather than the draw, so top and bottom
                        // spawns alternate. A draw of 1 spawns nothing, and the slot only records
                        // pattern 1.
                        if (dir == 0 || dir == 2) {
                            if (lastSpawnSide == 0) {
                                dir = 2;
                                lastSpawnSide = 2;
                            } else {
                                dir = 0;
                                lastSpawnSide = 0;
                            }// end if
                        }// end if
                        if (dir == 0) {
                            // Side enemies start at the right edge on the top or bottom border,
                            // with 4 × hitPointUnit hit points.
                            shot.spawn(screenWidth, 0, 4 * hitPointUnit,
                                    enemyDamage, 150, 7);
                        } else if (dir == 2) {
                            shot.spawn(screenWidth, screenHeight,
                                    4 * hitPointUnit, enemyDamage, 150, 13);
                        } else if (dir == 3) {
                            // Centre enemies get 10 × hitPointUnit hit points, against 4 × for
                            // side enemies. Each one blocks further centre spawns until
                            // centerFree is restored.
                            shot.spawn(screenWidth / 2, 0,
                                    10 * hitPointUnit, enemyDamage,
                                    3 * pointUnit, 13);
                            centerFree = false;
                        } else if (dir == 4) {
                            shot.spawn(screenWidth / 2,
                                    screenHeight - 20,
                                    10 * hitPointUnit, enemyDamage,
                                    3 * pointUnit, 13);
                            centerFree = false;
                        }// end if
                        shot.pattern = dir;
                    }// end if

                    // There are two carriers per stage, on ticks 350 and 700. carrierSpawns changes
                    // on the first pass of the loop, so a carrier always lands in enemies[0] and
                    // replaces whatever was there.
                    if (carrierSpawns < 2) {
                        if ((elapsedTicks == 350)
                                && (carrierSpawns == 0)) {
                            // Carriers appear at a third of the height with 60 × hitPointUnit hit
                            // points, 600 at the base value, and 5 × pointUnit points. kind
                            // decides which bonus they drop.
                            shot.spawn(screenWidth - 10,
                                    screenHeight / 3,
                                    60 * hitPointUnit, enemyDamage,
                                    5 * pointUnit, 2);
                            carrierSpawns++;
                            bonusCounter = 0;
                            if (Math.abs(random.nextInt()) % 2 == 0) {
                                shot.kind = 1;
                            } else {
                                shot.kind = 2;
                            }// end if

                            shot.pattern = 1;
                            forceSpawn = false;
                        }// end if
                        if ((elapsedTicks == 700)
                                && (carrierSpawns == 1)) {
                            shot.spawn(screenWidth - 10,
                                    screenHeight / 3,
                                    60 * hitPointUnit, enemyDamage,
                                    5 * pointUnit, 2);
                            carrierSpawns++;
                            bonusCounter = 0;
                            if (Math.abs(random.nextInt()) % 2 == 0) {
                                shot.kind = 1;
                            } else {
                                shot.kind = 2;
                            }// end if
                            shot.pattern = 1;
                            forceSpawn = false;
                        }// end if
                    }// end if

                    // A carrier that fired at 0 is rearmed here, so it fires once every 25 frames.
                    if (shot.pattern == 1) {
                        if (shot.countdown <= 0) {
                            shot.countdown = 25;
                        }// end if
                    }// end if
                }// end for - enemyCount

                // Normal-phase enemy bullets. Codes 20 to 33 use fixed steps, and code 88 uses the
                // aimed step stored at launch.
                for (int i = 0; i < enemyBulletCount; i++) {
                    shot = enemyBullets[i];
                    if (!shot.active) {
                        continue;
                    }// end if

                    int shotV = enemyBullets[i].pattern;
                    if (shotV == 20) {
                        shot.x -= 5;
                    }// end if

                    if (shotV == 21) {
                        shot.x -= 10;
                    }// end if

                    if (shotV == 22) {
                        shot.x -= 5;
                    } else if (shotV == 23) {
                        shot.x -= 5;
                        shot.y -= 5;
                    } else if (shotV == 24) {
                        shot.x -= 5;
                        shot.y += 5;
                    } else if (shotV == 30) {
                        shot.x -= 6;
                        shot.y -= 4;
                    } else if (shotV == 31) {
                        shot.x += 5;
                        shot.y -= 6;
                    } else if (shotV == 32) {
                        shot.x -= 6;
                        shot.y += 4;
                    } else if (shotV == 33) {
                        shot.x += 5;
                        shot.y += 6;
                    } else if (shotV == 88) {
                        // Aimed bullets: stepX and stepY hold the step taken from
                        // computeVelocity.
                        shot.x -= shot.stepX;
                        shot.y -= shot.stepY;
                    }// end if

                    // These bullets are removed 10 px before the right edge. Boss bullets are
                    // removed at the edge itself.
                    if ((shot.x < 0) || (shot.x > screenWidth - 10)
                            || (shot.y < 0) || (shot.y > screenHeight)) {
                        shot.reset();
                    }// end if
                }// end for
            }// end if

            // The bonus item drifts diagonally, 2 px per frame on each axis.
            if (bonusItem.active) {
                if (bonusItem.pattern == 30) {
                    bonusItem.x += 2;
                    bonusItem.y += 2;
                } else if (bonusItem.pattern == 31) {
                    bonusItem.x += 2;
                    bonusItem.y -= 2;
                } else if (bonusItem.pattern == 32) {
                    bonusItem.x -= 2;
                    bonusItem.y -= 2;
                } else if (bonusItem.pattern == 33) {
                    bonusItem.x -= 2;
                    bonusItem.y += 2;
                }// end if

                // bounce off the screen edges for a while, then let it fly away
                if (bonusItem.tick < 100) {
                    // Each edge sets a fixed new direction: left sends it down-right, top
                    // down-left, right up-left and bottom up-right. A dropped item, which starts
                    // up-left, tends to touch the top, left, bottom and right edges in turn.
                    if (bonusItem.x < 0) {
                        bonusItem.pattern = 30;
                    } else if (bonusItem.y < 0) {
                        bonusItem.pattern = 33;
                    } else if (bonusItem.x > screenWidth) {
                        bonusItem.pattern = 32;
                    } else if (bonusItem.y > screenHeight) {
                        bonusItem.pattern = 31;
                    }// end if
                } else {
                    if ((bonusItem.x < 0) || (bonusItem.x > screenWidth)
                            || (bonusItem.y < 0)
                            || (bonusItem.y > screenHeight)) {
                        bonusItem.reset();
                    }// end if
                }// end if

                // The kind flips every 20 frames, so which upgrade is collected depends on when
                // the item is touched.
                if (bonusCounter >= 20) {
                    if (bonusItem.kind == 1) {
                        bonusItem.kind = 2;
                    } else {
                        bonusItem.kind = 1;
                    }// end if
                    bonusCounter = 0;
                }// end if

                bonusCounter++;
                bonusItem.tick++;
            }// end if

            // player's shots against enemies
            for (int i = 0; i < shotCount; i++) {
                shot = shotsA[i];
                if (shot.active) {
                    // Boxes are half-sizes around the positions. Row members use 18 px each way,
                    // ordinary enemies 20 px, and carriers 20 px across by 50 px tall.
                    if (row5Active) {
                        for (int j = 0; j < enemyRow5.length; j++) {
                            other = enemyRow5[j];
                            if (other.active
                                    && (Math.abs(shot.x - other.x) < 18 && Math
                                            .abs(shot.y - other.y) < 18)) {
                                handleHit(shot, other, false, false);
                            }// end if
                        }// end for
                    }// end if

                    if (row3Active) {
                        for (int j = 0; j < enemyRow3.length; j++) {
                            other = enemyRow3[j];
                            if (other.active
                                    && (Math.abs(shot.x - other.x) < 18 && Math
                                            .abs(shot.y - other.y) < 18)) {
                                handleHit(shot, other, false, false);
                            }// end if
                        }// end for
                    }// end if

                    for (int j = 0; j < enemyCount; j++) {
                        other = enemies[j];
                        if (other.pattern == 1) {
                            if (other.active
                                    && (Math.abs(shot.x - other.x) < 20 && Math
                                            .abs(shot.y - other.y) < 50)) {
                                handleHit(shot, other, true, false);
                            }// end if
                        } else if (bossReady && other.pattern == 11) {
                            // Boss hit boxes apply only once bossReady is set, so the boss cannot
                            // be hurt during its intro. Each box is offset from boss.x and boss.y;
                            // stage 1 centres it 35 px below boss.y.
                            if (other.active
                                    && (Math.abs(shot.x - other.x) < 30 && Math
                                            .abs(shot.y - other.y - 35) < 20)) {
                                handleHit(shot, other, false, true);
                            }// end if
                        } else if (bossReady && other.pattern == 12) {
                            if (other.active
                                    && (Math.abs(shot.x - other.x) < 15 && Math
                                            .abs(shot.y - other.y - 30) < 15)) {
                                handleHit(shot, other, false, true);
                            }// end if
                        } else if (bossReady && other.pattern == 13) {
                            if (other.active
                                    && (Math.abs(shot.x - other.x - 25) < 20 && Math
                                            .abs(shot.y - other.y) < 20)) {
                                handleHit(shot, other, false, true);
                            }// end if
                        } else {
                            // Boss kinds are skipped here, so a boss before bossReady takes no
                            // damage through the ordinary-enemy box.
                            if (other.pattern != 11 && other.pattern != 12
                                    && other.pattern != 13) {
                                if (other.active
                                        && (Math.abs(shot.x - other.x) < 20 && Math
                                                .abs(shot.y - other.y) < 20)) {
                                    handleHit(shot, other, false, false);
                                }// end if
                            }// end if
                        }// end if
                    }// end for
                }// end if

                // The extra spread bullets in shotsB to shotsD count only with the spread gun at
                // level 2 or above.
                if (weaponType == 1 && weaponLevel > 1) {
                    bulletB = shotsB[i];
                    if (bulletB.active) {
                        if (row5Active) {
                            for (int j = 0; j < enemyRow5.length; j++) {
                                other = enemyRow5[j];
                                if (other.active
                                        && (Math.abs(bulletB.x - other.x) < 18 && Math
                                                .abs(bulletB.y - other.y) < 18)) {
                                    handleHit(bulletB, other, false, false);
                                }// end if
                            }// end for
                        }// end if

                        if (row3Active) {
                            for (int j = 0; j < enemyRow3.length; j++) {
                                other = enemyRow3[j];
                                if (other.active
                                        && (Math.abs(bulletB.x - other.x) < 18 && Math
                                                .abs(bulletB.y - other.y) < 18)) {
                                    handleHit(bulletB, other, false, false);
                                }// end if
                            }// end for
                        }// end if

                        for (int j = 0; j < enemyCount; j++) {
                            other = enemies[j];
                            if (other.pattern == 1) {
                                if (other.active
                                        && (Math.abs(bulletB.x - other.x) < 20 && Math
                                                .abs(bulletB.y - other.y) < 50)) {
                                    handleHit(bulletB, other, true, false);
                                }// end if
                            } else if (bossReady && other.pattern == 11) {
                                if (other.active
                                        && (Math.abs(bulletB.x - other.x) < 30 && Math
                                                .abs(bulletB.y - other.y - 35) < 20)) {
                                    handleHit(bulletB, other, false, true);
                                }// end if
                            } else if (bossReady && other.pattern == 12) {
                                // For the spread bullets the stage 2 and 3 boss boxes are centred
                                // 6 px left of boss.x. shotsB checks 30 px below boss.y, and
                                // shotsC checks level with boss.y.
                                if (other.active
                                        && (Math.abs(bulletB.x - other.x + 6) < 15 && Math
                                                .abs(bulletB.y - other.y - 30) < 15)) {
                                    handleHit(bulletB, other, false, true);
                                }// end if
                            } else if (bossReady && other.pattern == 13) {
                                if (other.active
                                        && (Math.abs(bulletB.x - other.x + 6) < 15 && Math
                                                .abs(bulletB.y - other.y - 30) < 15)) {
                                    handleHit(bulletB, other, false, true);
                                }// end if
                            } else {
                                if (other.pattern == 11 || other.pattern == 12
                                        || other.pattern == 13) {
                                    continue;
                                }// end if
                                if (other.active
                                        && (Math.abs(bulletB.x - other.x) < 20 && Math
                                                .abs(bulletB.y - other.y) < 20)) {
                                    handleHit(bulletB, other, false, false);
                                }// end if
                            }// end if
                        }// end for

                    }// end if

                    bulletC = shotsC[i];
                    if (bulletC.active) {
                        if (row5Active) {
                            for (int j = 0; j < enemyRow5.length; j++) {
                                other = enemyRow5[j];
                                if (other.active
                                        && (Math.abs(bulletC.x - other.x) < 18 && Math
                                                .abs(bulletC.y - other.y) < 18)) {
                                    handleHit(bulletC, other, false, false);
                                }// end if
                            }// end for
                        }// end if

                        if (row3Active) {
                            for (int j = 0; j < enemyRow3.length; j++) {
                                other = enemyRow3[j];
                                if (other.active
                                        && (Math.abs(bulletC.x - other.x) < 18 && Math
                                                .abs(bulletC.y - other.y) < 18)) {
                                    handleHit(bulletC, other, false, false);
                                }// end if
                            }// end for
                        }// end if

                        for (int j = 0; j < enemyCount; j++) {
                            other = enemies[j];
                            if (other.pattern == 1) {
                                if (other.active
                                        && (Math.abs(bulletC.x - other.x) < 20 && Math
                                                .abs(bulletC.y - other.y) < 50)) {
                                    handleHit(bulletC, other, true, false);
                                }// end if
                            } else if (bossReady && other.pattern == 11) {
                                if (other.active
                                        && (Math.abs(bulletC.x - other.x) < 30 && Math
                                                .abs(bulletC.y - other.y - 35) < 20)) {
                                    handleHit(bulletC, other, false, true);
                                }// end if
                            } else if (bossReady && other.pattern == 12) {
                                // shotsC compares y with boss.y directly, without the 30 px offset
                                // shotsB uses.
                                if (other.active
                                        && (Math.abs(bulletC.x - other.x + 6) < 15 && Math
                                                .abs(bulletC.y - other.y) < 15)) {
                                    handleHit(bulletC, other, false, true);
                                }// end if
                            } else if (bossReady && other.pattern == 13) {
                                if (other.active
                                        && (Math.abs(bulletC.x - other.x + 6) < 15 && Math
                                                .abs(bulletC.y - other.y) < 15)) {
                                    handleHit(bulletC, other, false, true);
                                }// end if
                            } else {
                                if (other.pattern == 11 || other.pattern == 12
                                        || other.pattern == 13) {
                                    continue;
                                }// end if
                                if (other.active
                                        && (Math.abs(bulletC.x - other.x) < 20 && Math
                                                .abs(bulletC.y - other.y) < 20)) {
                                    handleHit(bulletC, other, false, false);
                                }// end if
                            }// end if
                        }// end for

                    }// end if

                    bulletD = shotsD[i];
                    if (bulletD.active) {
                        if (row5Active) {
                            for (int j = 0; j < enemyRow5.length; j++) {
                                other = enemyRow5[j];
                                if (other.active
                                        && (Math.abs(bulletD.x - other.x) < 18 && Math
                                                .abs(bulletD.y - other.y) < 18)) {
                                    handleHit(bulletD, other, false, false);
                                }// end if
                            }// end for
                        }// end if

                        if (row3Active) {
                            for (int j = 0; j < enemyRow3.length; j++) {
                                other = enemyRow3[j];
                                if (other.active
                                        && (Math.abs(bulletD.x - other.x) < 18 && Math
                                                .abs(bulletD.y - other.y) < 18)) {
                                    handleHit(bulletD, other, false, false);
                                }// end if
                            }// end for
                        }// end if

                        for (int j = 0; j < enemyCount; j++) {
                            other = enemies[j];
                            if (other.pattern == 1) {
                                if (other.active
                                        && (Math.abs(bulletD.x - other.x) < 20 && Math
                                                .abs(bulletD.y - other.y) < 50)) {
                                    handleHit(bulletD, other, true, false);
                                }// end if
                            } else if (bossReady && other.pattern == 11) {
                                if (other.active
                                        && (Math.abs(bulletD.x - other.x) < 30 && Math
                                                .abs(bulletD.y - other.y - 35) < 20)) {
                                    handleHit(bulletD, other, false, true);
                                }// end if
                            } else if (bossReady && other.pattern == 12) {
                                // shotsD, shotsE and shotsF use a smaller box on the stage 2 and 3
                                // bosses, 8 px across and 6 px tall each way.
                                if (other.active
                                        && (Math.abs(bulletD.x - other.x + 6) < 8 && Math
                                                .abs(bulletD.y - other.y - 30) < 6)) {
                                    handleHit(bulletD, other, false, true);
                                }// end if
                            } else if (bossReady && other.pattern == 13) {
                                if (other.active
                                        && (Math.abs(bulletD.x - other.x + 6) < 8 && Math
                                                .abs(bulletD.y - other.y - 30) < 6)) {
                                    handleHit(bulletD, other, false, true);
                                }// end if
                            } else {
                                if (other.pattern == 11 || other.pattern == 12
                                        || other.pattern == 13) {
                                    continue;
                                }// end if
                                if (other.active
                                        && (Math.abs(bulletD.x - other.x) < 20 && Math
                                                .abs(bulletD.y - other.y) < 20)) {
                                    handleHit(bulletD, other, false, false);
                                }// end if
                            }// end if
                        }// end for

                    }// end if
                }// end if - weaponType

                // shotsE and shotsF are tested for both weapons. On ordinary enemies they use a 15
                // px box each way.
                bulletF = shotsE[i];
                if (bulletF.active) {
                    if (row5Active) {
                        for (int j = 0; j < enemyRow5.length; j++) {
                            other = enemyRow5[j];
                            if (other.active
                                    && (Math.abs(bulletF.x - other.x) < 18 && Math
                                            .abs(bulletF.y - other.y) < 18)) {
                                handleHit(bulletF, other, false, false);
                            }// end if
                        }// end for
                    }// end if

                    if (row3Active) {
                        for (int j = 0; j < enemyRow3.length; j++) {
                            other = enemyRow3[j];
                            if (other.active
                                    && (Math.abs(bulletF.x - other.x) < 18 && Math
                                            .abs(bulletF.y - other.y) < 18)) {
                                handleHit(bulletF, other, false, false);
                            }// end if
                        }// end for
                    }// end if

                    for (int j = 0; j < enemyCount; j++) {
                        other = enemies[j];
                        if (other.pattern == 1) {
                            if (other.active
                                    && (Math.abs(bulletF.x - other.x) < 20 && Math
                                            .abs(bulletF.y - other.y) < 50)) {
                                handleHit(bulletF, other, true, false);
                            }// end if
                        } else if (bossReady && other.pattern == 11) {
                            if (other.active
                                    && (Math.abs(bulletF.x - other.x) < 30 && Math
                                            .abs(bulletF.y - other.y - 35) < 20)) {
                                handleHit(bulletF, other, false, true);
                            }// end if
                        } else if (bossReady && other.pattern == 12) {
                            if (other.active
                                    && (Math.abs(bulletF.x - other.x + 6) < 8 && Math
                                            .abs(bulletF.y - other.y - 30) < 6)) {
                                handleHit(bulletF, other, false, true);
                            }// end if
                        } else if (bossReady && other.pattern == 13) {
                            if (other.active
                                    && (Math.abs(bulletF.x - other.x + 6) < 8 && Math
                                            .abs(bulletF.y - other.y - 30) < 6)) {
                                handleHit(bulletF, other, false, true);
                            }// end if
                        } else {
                            if (other.pattern == 11 || other.pattern == 12
                                    || other.pattern == 13) {
                                continue;
                            }// end if
                            if (other.active
                                    && (Math.abs(bulletF.x - other.x) < 15 && Math
                                            .abs(bulletF.y - other.y) < 15)) {
                                handleHit(bulletF, other, false, false);
                            }// end if
                        }// end if
                    }// end for

                }// end if

                bulletF = shotsF[i];
                if (bulletF.active) {
                    if (row5Active) {
                        for (int j = 0; j < enemyRow5.length; j++) {
                            other = enemyRow5[j];
                            if (other.active
                                    && (Math.abs(bulletF.x - other.x) < 18 && Math
                                            .abs(bulletF.y - other.y) < 18)) {
                                handleHit(bulletF, other, false, false);
                            }// end if
                        }// end for
                    }// end if

                    if (row3Active) {
                        for (int j = 0; j < enemyRow3.length; j++) {
                            other = enemyRow3[j];
                            if (other.active
                                    && (Math.abs(bulletF.x - other.x) < 18 && Math
                                            .abs(bulletF.y - other.y) < 18)) {
                                handleHit(bulletF, other, false, false);
                            }// end if
                        }// end for
                    }// end if

                    for (int j = 0; j < enemyCount; j++) {
                        other = enemies[j];
                        if (other.pattern == 1) {
                            if (other.active
                                    && (Math.abs(bulletF.x - other.x) < 20 && Math
                                            .abs(bulletF.y - other.y) < 50)) {
                                handleHit(bulletF, other, true, false);
                            }// end if
                        } else if (bossReady && other.pattern == 11) {
                            if (other.active
                                    && (Math.abs(bulletF.x - other.x) < 30 && Math
                                            .abs(bulletF.y - other.y - 35) < 20)) {
                                handleHit(bulletF, other, false, true);
                            }// end if
                        } else if (bossReady && other.pattern == 12) {
                            if (other.active
                                    && (Math.abs(bulletF.x - other.x + 6) < 8 && Math
                                            .abs(bulletF.y - other.y - 30) < 6)) {
                                handleHit(bulletF, other, false, true);
                            }// end if
                        } else if (bossReady && other.pattern == 13) {
                            if (other.active
                                    && (Math.abs(bulletF.x - other.x + 6) < 8 && Math
                                            .abs(bulletF.y - other.y - 30) < 6)) {
                                handleHit(bulletF, other, false, true);
                            }// end if
                        } else {
                            if (other.pattern == 11 || other.pattern == 12
                                    || other.pattern == 13) {
                                continue;
                            }// end if
                            if (other.active
                                    && (Math.abs(bulletF.x - other.x) < 15 && Math
                                            .abs(bulletF.y - other.y) < 15)) {
                                handleHit(bulletF, other, false, false);
                            }// end if
                        }// end if
                    }// end for

                }// end if
            }// end for - shotCount

            // enemies and their bullets against the player
            if (!restarting) {
                for (int i = 0; i < enemyBulletCount; i++) {
                    shot = enemyBullets[i];
                    // The big stage 1 shot has a wide box. With the shot at x 28, any player x
                    // from 9 to 167 is hit if within 80 px vertically.
                    if (!playerHidden && shot.pattern == 122 && shot.active
                            && Math.abs(shot.x - player.x + 60) < 80
                            && Math.abs(shot.y - player.y) < 80) {
                        // Each bullet subtracts its damage from the player's hit points.
                        player.hitPoints -= shot.damage;
                        shot.explode();
                        // Each player death follows the same steps: lose a life, drop a random
                        // bonus at the spot if none is out, end the game at zero lives, otherwise
                        // respawn.
                        if (player.hitPoints <= 0) {
                            player.explode();
                            lives--;
                            if (!bonusItem.active) {
                                int itemKind = Math.abs(random.nextInt()) % 2;
                                bonusItem.setPosition(player.x, player.y);
                                if (itemKind == 0) {
                                    bonusItem.kind = 1;
                                } else {
                                    bonusItem.kind = 2;
                                }// end if
                                bonusItem.pattern = 32;
                            }// end if
                            // paintGameOver also clears both thread fields, ending their loops.
                            // The break leaves only this bullet loop.
                            if (lives <= 0) {
                                paintGameOver(g);
                                screenState = 2;
                                break;
                            }// end if
                            respawnPlayer();
                        }// end if
                    } else if (!playerHidden && shot.pattern == 142 && shot.active
                            && Math.abs(shot.x - player.x + 20) < 40
                            && Math.abs(shot.y - player.y) < 30) {
                        // Flame box: the player is hit when its x is within 40 px of shot.x + 20
                        // and its y within 30 px of shot.y.
                        player.hitPoints -= shot.damage;
                        shot.explode();
                        if (player.hitPoints <= 0) {
                            player.explode();
                            lives--;
                            if (!bonusItem.active) {
                                int itemKind = Math.abs(random.nextInt()) % 2;
                                bonusItem.setPosition(player.x, player.y);
                                if (itemKind == 0) {
                                    bonusItem.kind = 1;
                                } else {
                                    bonusItem.kind = 2;
                                }// end if
                                bonusItem.pattern = 32;
                            }// end if
                            if (lives <= 0) {
                                uiThread = null;
                                gameThread = null;
                                paintGameOver(g);
                                screenState = 2;
                                break;
                            }// end if
                            respawnPlayer();
                        }// end if
                    } else if (!playerHidden && shot.pattern == 171 && shot.active
                            && Math.abs(shot.x - player.x - 4) < 20
                            && Math.abs(shot.y - player.y - 20) < 20) {
                        // The laser box is centred 4 px right of and 20 px below the player's
                        // position, 20 px each way.
                        player.hitPoints -= shot.damage;
                        shot.explode();
                        if (player.hitPoints <= 0) {
                            player.explode();
                            lives--;
                            if (!bonusItem.active) {
                                int itemKind = Math.abs(random.nextInt()) % 2;
                                bonusItem.setPosition(player.x, player.y);
                                if (itemKind == 0) {
                                    bonusItem.kind = 1;
                                } else {
                                    bonusItem.kind = 2;
                                }// end if
                                bonusItem.pattern = 32;
                            }// end if
                            if (lives <= 0) {
                                uiThread = null;
                                gameThread = null;
                                paintGameOver(g);
                                screenState = 2;
                                break;
                            }// end if
                            respawnPlayer();
                        }// end if
                    } else if (!playerHidden && shot.active
                            && Math.abs(shot.x - player.x - 4) < 15
                            && Math.abs(shot.y - player.y - 10) < 12) {
                        // Every other bullet uses a box 15 px across and 12 px tall each way,
                        // centred 4 px right of and 10 px below the player's position.
                        player.hitPoints -= shot.damage;
                        shot.explode();
                        if (player.hitPoints <= 0) {
                            player.explode();
                            lives--;
                            if (!bonusItem.active) {
                                int itemKind = Math.abs(random.nextInt()) % 2;
                                bonusItem.setPosition(player.x, player.y);
                                if (itemKind == 0) {
                                    bonusItem.kind = 1;
                                } else {
                                    bonusItem.kind = 2;
                                }// end if
                                bonusItem.pattern = 32;
                            }// end if
                            if (lives <= 0) {
                                uiThread = null;
                                gameThread = null;
                                paintGameOver(g);
                                screenState = 2;
                                break;
                            }// end if
                            respawnPlayer();
                        }// end if
                    }// end if
                }// end for

                for (int i = 0; i < enemyCount; i++) {
                    shot = enemies[i];
                    // Body contact with ordinary enemies uses a flat box, 25 px across and 8 px
                    // tall each way.
                    if (!playerHidden && shot.active
                            && Math.abs(shot.x - player.x) < 25
                            && Math.abs(shot.y - player.y) < 8) {
                        // Body contact hurts both sides. The enemy loses player.damage, which the
                        // laser upgrades raise to 30 and 60.
                        player.hitPoints -= shot.damage;
                        shot.hitPoints -= player.damage;
                        if (player.hitPoints <= 0) {
                            player.explode();
                            lives--;
                            if (!bonusItem.active) {
                                int itemKind = Math.abs(random.nextInt()) % 2;
                                bonusItem.setPosition(player.x, player.y);
                                if (itemKind == 0) {
                                    bonusItem.kind = 1;
                                } else {
                                    bonusItem.kind = 2;
                                }// end if
                                bonusItem.pattern = 32;
                            }// end if
                            if (lives <= 0) {
                                uiThread = null;
                                gameThread = null;
                                paintGameOver(g);
                                screenState = 2;
                                break;
                            }// end if
                            respawnPlayer();
                        }// end if
                        // An enemy rammed down to zero also scores its points.
                        if (shot.hitPoints <= 0) {
                            shot.explode();
                            score += shot.points;
                        }// end if
                    }// end if
                }// end for

                if (row5Active) {
                    for (int i = 0; i < enemyRow5.length; i++) {
                        shot = enemyRow5[i];
                        // Row members use a 20 by 15 px box for contact.
                        if (!playerHidden && shot.active
                                && Math.abs(shot.x - player.x) < 20
                                && Math.abs(shot.y - player.y) < 15) {
                            player.hitPoints -= shot.damage;
                            shot.hitPoints -= player.damage;
                            if (player.hitPoints <= 0) {
                                player.explode();
                                lives--;
                                if (!bonusItem.active) {
                                    int itemKind = Math.abs(random.nextInt()) % 2;
                                    bonusItem.setPosition(player.x, player.y);
                                    if (itemKind == 0) {
                                        bonusItem.kind = 1;
                                    } else {
                                        bonusItem.kind = 2;
                                    }// end if
                                    bonusItem.pattern = 32;
                                }// end if
                                if (lives <= 0) {
                                    uiThread = null;
                                    gameThread = null;
                                    paintGameOver(g);
                                    screenState = 2;
                                    break;
                                }// end if
                                respawnPlayer();
                            }// end if
                            if (shot.hitPoints <= 0) {
                                shot.explode();
                                score += shot.points;
                            }// end if
                        }// end if
                    }// end for
                }// end if

                if (row3Active) {
                    for (int i = 0; i < enemyRow3.length; i++) {
                        shot = enemyRow3[i];
                        if (!playerHidden && shot.active
                                && Math.abs(shot.x - player.x) < 20
                                && Math.abs(shot.y - player.y) < 15) {
                            player.hitPoints -= shot.damage;
                            shot.hitPoints -= player.damage;
                            if (player.hitPoints <= 0) {
                                player.explode();
                                lives--;
                                if (!bonusItem.active) {
                                    int itemKind = Math.abs(random.nextInt()) % 2;
                                    bonusItem.setPosition(player.x, player.y);
                                    if (itemKind == 0) {
                                        bonusItem.kind = 1;
                                    } else {
                                        bonusItem.kind = 2;
                                    }// end if
                                    bonusItem.pattern = 32;
                                }// end if
                                if (lives <= 0) {
                                    uiThread = null;
                                    gameThread = null;
                                    paintGameOver(g);
                                    screenState = 2;
                                    break;
                                }// end if
                                respawnPlayer();
                            }// end if
                            if (shot.hitPoints <= 0) {
                                shot.explode();
                                score += shot.points;
                            }// end if
                        }// end if
                    }// end for
                }// end if
            }// end if

            // bonus pickup: kind 1 powers the spread gun, kind 2 the laser
            if (bonusItem.active && Math.abs(bonusItem.x - player.x) < 14
                    && Math.abs(bonusItem.y - player.y) < 14) {
                if (bonusItem.kind == 1) {
                    if (weaponType == 1) {
                        // Example: spread at level 2 picking up kind 1 goes to level 3 and 300 ms.
                        // Another kind 1 at level 3 gives 3000 points instead.
                        if (weaponLevel <= 2) {
                            weaponLevel++;
                            fireDelay = 300;
                        } else {
                            score += 3000;
                        }// end if
                    } else {
                        // Changing weapon keeps the current level.
                        weaponType = 1;
                        if (weaponLevel == 1) {
                            fireDelay = 200;
                        } else {
                            fireDelay = 300;
                        }// end if
                        // player.damage is the contact damage dealt to enemies.
                        player.damage = 10;
                    }// end if
                } else if (bonusItem.kind == 2) {
                    // Laser levels set contact damage to 30 at level 2 and 60 at level 3. The
                    // laser fires every 100 ms at every level.
                    if (weaponType == 2) {
                        if (weaponLevel <= 2) {
                            weaponLevel++;
                            if (weaponLevel == 2) {
                                player.damage = 30;
                            } else if (weaponLevel == 3) {
                                player.damage = 60;
                            }// end if
                            fireDelay = 100;
                        } else {
                            score += 3000;
                        }// end if
                    } else {
                        weaponType = 2;
                        if (weaponLevel == 1) {
                            fireDelay = 100;
                            player.damage = 10;
                        } else if (weaponLevel == 2) {
                            fireDelay = 100;
                            player.damage = 30;
                        } else {
                            fireDelay = 100;
                            player.damage = 60;
                        }// end if
                    }// end if
                }// end if
                bonusItem.reset();
            }// end if

            // The frame counter advances after spawning and hit tests, so next frame's schedule
            // checks see the new value.
            elapsedTicks++;

            // Enemy drawing. Patterns 0 and 2 use one image, and carriers use a two-frame sprite,
            // enemy4 in stages 1 and 2 and enemy6 in stage 3. Centre enemies use enemy5, and
            // bosses their own art.
            for (int i = 0; i < enemyCount; i++) {
                shot = enemies[i];
                if (shot.active) {
                    if (shot.pattern != 0 && shot.pattern != 2) {
                        if (shot.pattern == 1) {
                            if (stage != 3) {
                                // Carrier frames are only 0 and 1.
                                if (shot.frame > 1) {
                                    shot.frame = 0;
                                }// end if
                                g.setClip(shot.x, shot.y, 55, 62);
                                enemy4Sprite.drawFrame(g, shot.frame, shot.x, shot.y, 0);
                                g.setClip(0, 0, screenWidth, screenHeight);
                                // The carrier glow shows in the frame of a hit, and only when
                                // animFrame is 1.
                                if (lightOn && animFrame == 1) {
                                    g.drawImage(enemy4Glow, shot.x, shot.y + 17, 0);
                                    g.drawImage(lightImage, shot.x + 5, shot.y, 0);
                                }// end if
                            } else {
                                if (shot.frame > 1) {
                                    shot.frame = 0;
                                }// end if
                                g.setClip(shot.x, shot.y, 51, 43);
                                enemy6Sprite.drawFrame(g, shot.frame, shot.x, shot.y, 0);
                                g.setClip(0, 0, screenWidth, screenHeight);
                                if (lightOn && animFrame == 1) {
                                    g.drawImage(enemy6Glow, shot.x, shot.y, 0);
                                    g.drawImage(lightImage, shot.x - 10, shot.y - 10, 0);
                                }// end if
                            }// end if
                        } else if (shot.pattern == 3) {
                            g.drawImage(enemy5Image, shot.x, shot.y, 0);
                            if (flameOn) {
                                g.drawImage(enemy5Glow, shot.x, shot.y + 3, 0);
                                g.drawImage(lightImage, shot.x - 10, shot.y - 4, 0);
                            }// end if
                        } else if (shot.pattern == 4) {
                            g.drawImage(enemy5Image, shot.x, shot.y, 0);
                            if (flameOn) {
                                g.drawImage(enemy5Glow, shot.x, shot.y + 4, 0);
                                g.drawImage(lightImage, shot.x - 10, shot.y - 10, 0);
                            }// end if
                        } else if (shot.pattern == 11) {
                            // During the stage 1 boss fight nothing earlier in the frame draws a
                            // background. The boss slot is drawn first as enemies[0], so it
                            // paints the map and overlay here, followed by its hit overlay.
                            if (introEnd) {
                                g.drawImage(stage1Map, 176 + scrollX, 0, 0);
                                g.drawImage(stage1Map, 88 + scrollX, 0, 0);
                                g.drawImage(stage1Map, scrollX, 0, 0);
                                g.drawImage(stage1Boss, 13, 0, 0);
                                if (hitFlash) {
                                    g.drawImage(stage1BossHit, shot.x + 20, shot.y + 3 + 16, 0);
                                    hitFlash = false;
                                }// end if
                            }// end if
                        } else if (shot.pattern == 12) {
                            if (introEnd) {
                                int headFrame;
                                // Head frames: 0 idle, 1 hit and 2 mouth open, with 3 to 5 the
                                // same while bossFacingLeft is set. A hit wins over an open mouth.
                                if (!hitFlash && !bossMouth && !bossFacingLeft) {
                                    headFrame = 0;
                                } else if (hitFlash && !bossFacingLeft) {
                                    headFrame = 1;
                                    hitFlash = false;
                                } else if (!hitFlash && bossMouth && !bossFacingLeft) {
                                    headFrame = 2;
                                    hitFlash = false;
                                } else if (!hitFlash && !bossMouth && bossFacingLeft) {
                                    headFrame = 3;
                                } else if (hitFlash && bossFacingLeft) {
                                    headFrame = 4;
                                    hitFlash = false;
                                } else if (!hitFlash && bossMouth && bossFacingLeft) {
                                    headFrame = 5;
                                    hitFlash = false;
                                } else {
                                    headFrame = 0;
                                }// end if
                                // Head and leg are placed from boss.y, so the bob moves the drawn
                                // boss while boss.x stays where it spawned.
                                g.setClip(91, 125 - boss.y, 85, 122);
                                stage2HeadSprite.drawFrame(g, headFrame, 91, 125 - boss.y, 0);
                                g.setClip(0, 0, screenWidth, screenHeight);
                                g.drawImage(stage2Leg, 32, 55 - boss.y, 0);
                                // Clearing both flags makes each last a single drawn frame.
                                bossMouth = false;
                                hitFlash = false;
                            }// end if
                        } else if (shot.pattern == 13 && introEnd) {
                            g.drawImage(stage3Boss, shot.x, shot.y, 0);
                            if (hitFlash) {
                                g.drawImage(stage3BossHit, shot.x + 9, shot.y + 5, 0);
                                hitFlash = false;
                            }// end if
                        }// end if
                    } else {
                        g.drawImage(enemyImage3, shot.x, shot.y, 0);
                    }// end if
                } else if (shot.exploding) {
                    // a destroyed boss ends the stage after a short delay
                    if (shot.pattern == 11 || shot.pattern == 12 || shot.pattern == 13) {
                        // Counted while the boss explosion plays and again by the check after the
                        // row drawing, so those frames add two each.
                        transitionTicks++;
                    }// end if
                    // Explosion: five frames through a 30 × 30 clip, then the slot is reset.
                    g.setClip(shot.x, shot.y, 30, 30);
                    explosionSprite.drawFrame(g, shot.frame, shot.x, shot.y, 0);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    shot.frame++;
                    if (shot.frame >= 5) {
                        shot.reset();
                    }// end if
                }// end if
            }// end for

            // Movement is 8 px per frame in the held direction. It stops 15 px from the top, 5 px
            // from the left, 30 px from the right and 20 px from the bottom.
            if (player.active) {
                switch (moveAction) {
                case 2:
                    if (player.y > 15) {
                        player.y -= 8;
                    }// end if
                    break;
                case 4:
                    if (player.x > 5) {
                        player.x -= 8;
                    }// end if
                    // Left raises tilt to at most 1 and right lowers it to at least -1, unless
                    // fire is toggled on.
                    if (!fireToggle && tilt < 1) {
                        tilt++;
                    }// end if
                    break;
                case 6:
                    if (player.x < screenWidth - 30) {
                        player.x += 8;
                    }// end if
                    if (!fireToggle && tilt > -1) {
                        tilt--;
                    }// end if
                    // flying into the boss hurts
                    if (!restarting && bossReady && !playerHidden
                            && player.x > screenWidth - 60) {
                        player.hitPoints -= 10;
                        if (player.hitPoints <= 0) {
                            player.explode();
                            lives--;
                            // With lives left the player respawns. Otherwise both thread fields
                            // are cleared and the game-over state is set.
                            if (lives > 0) {
                                respawnPlayer();
                                break;
                            }// end if
                            uiThread = null;
                            gameThread = null;
                            screenState = 2;
                        }// end if
                    }// end if
                    break;
                case 8:
                    if (player.y < screenHeight - 20) {
                        player.y += 8;
                    }// end if
                    // In stage 1 only, the bottom 60 px also hurt during the boss fight.
                    if (stage == 1 && bossReady && !playerHidden
                            && player.y > screenHeight - 60) {
                        player.hitPoints -= 10;
                        if (player.hitPoints <= 0) {
                            player.explode();
                            lives--;
                            if (lives > 0) {
                                respawnPlayer();
                                break;
                            }// end if
                            uiThread = null;
                            gameThread = null;
                            screenState = 2;
                        }// end if
                    }// end if
                    break;
                default:
                    break;
                }// end switch

                if (characterIndex == 0) {
                    g.setClip(player.x, player.y, 59, 47);
                    womanSprite.drawFrame(g, player.frame, player.x, player.y, 0);
                }// end if
                if (characterIndex == 1) {
                    g.setClip(player.x, player.y, 59, 47);
                    manSprite.drawFrame(g, player.frame, player.x, player.y, 0);
                    g.setClip(0, 0, screenWidth, screenHeight);
                }// end if
                // While invulnerable the player alternates frames 0 and 3. When visible it
                // alternates 0 with 1 for the spread gun or with 2 for the laser.
                if (playerHidden) {
                    if (player.frame == 0) {
                        player.frame = 3;
                    } else {
                        player.frame = 0;
                    }// end if
                }// end if
                if (!playerHidden) {
                    if (weaponType == 1) {
                        if (player.frame == 0) {
                            player.frame = 1;
                        } else {
                            player.frame = 0;
                        }// end if
                    } else if (player.frame == 0) {
                        player.frame = 2;
                    } else {
                        player.frame = 0;
                    }// end if
                }// end if
            }// end if

            // Rows are drawn only while their flag is set, explosions of destroyed members
            // included.
            if (row5Active) {
                for (int i = 0; i < enemyRow5.length; i++) {
                    shot = enemyRow5[i];
                    if (shot.active) {
                        g.drawImage(enemyImage1, shot.x, shot.y, 0);
                    } else if (shot.exploding) {
                        g.setClip(shot.x, shot.y, 30, 30);
                        explosionSprite.drawFrame(g, shot.frame, shot.x, shot.y, 0);
                        g.setClip(0, 0, screenWidth, screenHeight);
                        shot.frame++;
                        if (shot.frame >= 5) {
                            shot.reset();
                        }// end if
                    }// end if
                }// end for
            }// end if

            if (row3Active) {
                for (int i = 0; i < enemyRow3.length; i++) {
                    shot = enemyRow3[i];
                    if (shot.active) {
                        g.drawImage(enemyImage2, shot.x, shot.y, 0);
                    } else if (shot.exploding) {
                        g.setClip(shot.x, shot.y, 30, 30);
                        explosionSprite.drawFrame(g, shot.frame, shot.x, shot.y, 0);
                        g.setClip(0, 0, screenWidth, screenHeight);
                        shot.frame++;
                        if (shot.frame >= 5) {
                            shot.reset();
                        }// end if
                    }// end if
                }// end for
            }// end if

            // transitionTicks starts with the boss explosion and grows here each frame. Past 40
            // the next title card is shown. After the final boss (stage 4) the high score check
            // runs first.
            if (transitionTicks != 0) {
                transitionTicks++;
            }// end if
            if (transitionTicks > 40) {
                if (stage == 4) {
                    checkHighScore(g);
                }// end if
                screenState = 0;
                transitionTicks = 0;
            }// end if

            // Spread shots use the chosen character's bullet sprite. At level 3 the main shot is
            // drawn 9 px higher than at levels 1 and 2.
            for (int i = 0; i < shotCount; i++) {
                shot = shotsA[i];
                if (shot.active) {
                    if (weaponType == 1) {
                        if (weaponLevel != 1 && weaponLevel != 2) {
                            if (weaponLevel == 3) {
                                g.setClip(shot.x, shot.y, 15, 14);
                                if (characterIndex == 1) {
                                    sandanSprite.drawFrame(g, 0, shot.x + 20, shot.y - 3, 0);
                                } else {
                                    sandan2Sprite.drawFrame(g, 0, shot.x + 20, shot.y - 3, 0);
                                }// end if
                                g.setClip(0, 0, screenWidth, screenHeight);
                            }// end if
                        } else {
                            g.setClip(shot.x, shot.y, 15, 14);
                            if (characterIndex == 1) {
                                sandanSprite.drawFrame(g, 0, shot.x + 20, shot.y + 6, 0);
                            } else {
                                sandan2Sprite.drawFrame(g, 0, shot.x + 20, shot.y + 6, 0);
                            }// end if
                            g.setClip(0, 0, screenWidth, screenHeight);
                        }// end if
                    } else if (weaponLevel == 2) {
                        // Laser level 2 draws frame 0 of the laser sprite, and level 3 draws frame
                        // 1 shifted 10 px further right.
                        g.setClip(shot.x, shot.y, 34, 31);
                        laserSprite.drawFrame(g, 0, shot.x + 10, shot.y + 2, 0);
                        g.setClip(0, 0, screenWidth, screenHeight);
                    } else if (weaponLevel == 3) {
                        g.setClip(shot.x, shot.y, 34, 31);
                        laserSprite.drawFrame(g, 1, shot.x + 20, shot.y + 2, 0);
                        g.setClip(0, 0, screenWidth, screenHeight);
                    }// end if
                }// end if
                // Spread frames: 1 for the upward shot, 2 for the downward shot and 0 for the
                // straight shots.
                bulletB = shotsB[i];
                if (bulletB.active) {
                    g.setClip(bulletB.x, bulletB.y, 15, 14);
                    if (characterIndex == 1) {
                        sandanSprite.drawFrame(g, 1, bulletB.x + 20, bulletB.y - 4, 0);
                    } else {
                        sandan2Sprite.drawFrame(g, 1, bulletB.x + 20, bulletB.y - 4, 0);
                    }// end if
                    g.setClip(0, 0, screenWidth, screenHeight);
                }// end if
                bulletC = shotsC[i];
                if (bulletC.active) {
                    g.setClip(bulletC.x, bulletC.y, 15, 14);
                    if (characterIndex == 1) {
                        sandanSprite.drawFrame(g, 2, bulletC.x + 18, bulletC.y + 22, 0);
                    } else {
                        sandan2Sprite.drawFrame(g, 2, bulletC.x + 18, bulletC.y + 22, 0);
                    }// end if
                    g.setClip(0, 0, screenWidth, screenHeight);
                }// end if
                bulletD = shotsD[i];
                if (bulletD.active) {
                    g.setClip(bulletD.x, bulletD.y, 15, 14);
                    if (characterIndex == 1) {
                        sandanSprite.drawFrame(g, 0, bulletD.x + 20, bulletD.y + 5, 0);
                    } else {
                        sandan2Sprite.drawFrame(g, 0, bulletD.x + 20, bulletD.y + 5, 0);
                    }// end if
                    g.setClip(0, 0, screenWidth, screenHeight);
                }// end if
                other = shotsE[i];
            }// end for

            // Each enemy bullet is drawn with the image for its code. Codes not listed use the
            // plain bullet image.
            for (int i = 0; i < enemyBulletCount; i++) {
                shot = enemyBullets[i];
                if (shot.active) {
                    if (shot.pattern == 21) {
                        g.drawImage(laserImage, shot.x, shot.y, 0);
                    } else if (shot.pattern == 122) {
                        g.setClip(shot.x, shot.y, 93, 109);
                        // The big shot is drawn only on frames where animFrame is 0, so it
                        // flickers. bossFrame selects frame 0 at counts 0 and 2 and frame 1 from 3
                        // on.
                        if (animFrame == 0 && (bossFrame == 0 || bossFrame == 2)) {
                            bigShotSprite.drawFrame(g, 0, shot.x, shot.y, 0);
                        } else if (animFrame == 0 && bossFrame > 2) {
                            bigShotSprite.drawFrame(g, 1, shot.x, shot.y, 0);
                        }// end if
                        bossFrame++;
                        g.setClip(0, 0, screenWidth, screenHeight);
                    } else if (shot.pattern == 142) {
                        g.drawImage(flameImage, shot.x, shot.y, 0);
                    } else if (shot.pattern == 171) {
                        g.drawImage(stage3Laser, shot.x, shot.y, 0);
                    } else if (shot.pattern == 172) {
                        g.drawImage(stage3Fire, shot.x, shot.y, 0);
                    } else {
                        g.drawImage(bulletImage, shot.x, shot.y, 0);
                    }// end if
                } else if (shot.exploding) {
                    g.setClip(shot.x, shot.y, 30, 30);
                    explosionSprite.drawFrame(g, shot.frame, shot.x, shot.y, 0);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    shot.frame++;
                    if (shot.frame >= 5) {
                        shot.reset();
                    }// end if
                }// end if
            }// end for

            // Blink counters advance once per play frame.
            animFrame = (animFrame + 1) % 2;
            flashTick = (flashTick + 1) % 8;
            if (bonusItem.active) {
                if (bonusItem.kind == 1) {
                    // Kind 1 uses the character's own item frame, 2 for the man and 0 for the
                    // woman. Kind 2 uses frame 1.
                    g.setClip(bonusItem.x, bonusItem.y, 17, 17);
                    if (characterIndex == 1) {
                        itemSprite.drawFrame(g, 2, bonusItem.x, bonusItem.y, 0);
                    } else {
                        itemSprite.drawFrame(g, 0, bonusItem.x, bonusItem.y, 0);
                    }// end if
                    g.setClip(0, 0, screenWidth, screenHeight);
                } else {
                    g.setClip(bonusItem.x, bonusItem.y, 17, 17);
                    itemSprite.drawFrame(g, 1, bonusItem.x, bonusItem.y, 0);
                    g.setClip(0, 0, screenWidth, screenHeight);
                }// end if
            }// end if

            // status bar: lives and six digit score
            digitSprite.drawFrame(g, 0, 10, 3, 0);
            digitSprite.drawFrame(g, 1, 92, 3, 0);
            digitSprite.drawFrame(g, 2, 18, 3, 0);
            digitSprite.drawFrame(g, 2, 100, 3, 0);
            // Lives show as one digit, frame lives + 3, because the digit frames begin at 3.
            if (lives - 1 >= 0) {
                digitSprite.drawFrame(g, lives - 1 + 3 + 1, 26, 3, 0);
            }// end if
            // Six score digits are drawn right to left from x 160 in 10 px steps. Score 1234 puts
            // 4 at 160, 3 at 150, 2 at 140, 1 at 130 and zeros at 120 and 110, and digits above
            // the sixth are not shown.
            scoreTemp = score;
            for (int i = 0; i < 6; i++) {
                digitSprite.drawFrame(g, scoreTemp % 10 + 3, 160 - digitOffset, 3, 0);
                scoreTemp /= 10;
                digitOffset += 10;
            }// end for
            digitOffset = 0;
            g.setClip(0, 0, screenWidth, 220);
            g.setColor(255, 255, 255);
            // Label for the menu soft key at the bottom left. During play, key codes 21 and -21
            // open the menu.
            g.drawString("菜单", 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            // bossFight stays true after this, so startBoss runs once per stage.
            if (elapsedTicks > bossStartTick && !bossFight) {
                startBoss();
            }// end if
            uptime++;
            // hideCounter reaching 30 ends the invulnerability that began at spawn.
            hideCounter++;
            if (hideCounter == 30) {
                playerHidden = false;
            }// end if
        }// end if

        // A death or the move into the boss may have set the game-over state mid-frame. It is
        // painted at once and the score is checked.
        if (screenState == 2) {
            paintGameOver(g);
            checkHighScore(g);
        }// end if
        // an extra life every 30000 points
        if (score - lifeThreshold >= 30000) {
            // Example: score 65000 with lifeThreshold 0 grants a life this frame and another the
            // next, leaving lifeThreshold at 60000. At 9 lives the threshold still advances but no
            // life is added.
            if (lives < 9) {
                lives++;
            }// end if
            lifeThreshold += 30000;
        }// end if
        // Entry slide: 11 frames of 5 px once entered is cleared. It runs in every state routed to
        // paintScene, so it can complete during the title card and fade-in.
        if (!entered && enterTicks <= 10) {
            player.x += 5;
            enterTicks++;
        } else {
            entered = true;
            enterTicks = 0;
        }// end if
        // readyTicks stops at 41, past the normal phase's check for 40.
        if (readyTicks <= 40) {
            readyTicks++;
        }// end if
    }

    /**
     * Applies one hit from a player projectile: bullet.damage comes off target.hitPoints. A boss
     * kill ends the stage: stage is incremented at once, levelClear starts the explosion scene,
     * and transitionTicks later moves on to the next title card. A carrier kill also drops a bonus
     * item and sets forceSpawn.
     */
    public void handleHit(ViewState bullet, ViewState target, boolean isCarrier, boolean isBoss) {
        // Ordinary enemies and row members. Hitting a centre enemy lights its glow, and destroying
        // one frees the centre for new spawns.
        if (!isBoss && !isCarrier) {
            if (target.pattern == 3 || target.pattern == 4) {
                flameOn = true;
            }// end if
            target.hitPoints -= bullet.damage;
            bullet.explode();
            if (target.hitPoints <= 0) {
                target.explode();
                score += target.points;
                if (target.pattern == 3 || target.pattern == 4) {
                    centerFree = true;
                }// end if
            }// end if
        } else if (isBoss) {
            // The boss flash is set on every hit, fatal or not.
            hitFlash = true;
            target.hitPoints -= bullet.damage;
            bullet.explode();
            if (target.hitPoints <= 0) {
                target.explode();
                score += target.points;
                levelClear = true;
                stage++;
                System.out.println("nStage =====+++===== " + stage);
                // screenState is already 1 here. The stage change takes effect through stage and
                // levelClear.
                screenState = 1;
            }// end if
        }// end if
        // A carrier takes its damage here alone.
        if (isCarrier) {
            lightOn = true;
            target.hitPoints -= bullet.damage;
            bullet.explode();
            if (target.hitPoints <= 0) {
                target.explode();
                score += target.points;
                // The carrier's kind, set when it spawned, decides the item dropped. An item
                // already in play is left alone.
                if (!bonusItem.active) {
                    bonusItem.setPosition(target.x, target.y);
                    bonusItem.kind = target.kind;
                    bonusItem.pattern = 32;
                }// end if
                forceSpawn = true;
            }// end if
        }// end if
    }

    /**
     * Places the five-enemy row past the right edge, 30 px apart, each with 2 × hitPointUnit hit
     * points and pointUnit points. With screenHeight 204 both sides start at y 102, so side only
     * changes which way the row drifts.
     */
    private void spawnRow5(int side) {
        int rowY;
        if (side == 0) {
            rowY = screenHeight / 2;
        } else {
            rowY = screenHeight - screenHeight / 2;
        }// end if
        enemyRow5[0].spawnInFormation(screenWidth, rowY, 2 * hitPointUnit, enemyDamage, pointUnit, 0, true);
        enemyRow5[1].spawnInFormation(screenWidth + 30, rowY, 2 * hitPointUnit, enemyDamage, pointUnit, -5, true);
        enemyRow5[2].spawnInFormation(screenWidth + 60, rowY, 2 * hitPointUnit, enemyDamage, pointUnit, -10, true);
        enemyRow5[3].spawnInFormation(screenWidth + 90, rowY, 2 * hitPointUnit, enemyDamage, pointUnit, -15, true);
        enemyRow5[4].spawnInFormation(screenWidth + 120, rowY, 2 * hitPointUnit, enemyDamage, pointUnit, -20, true);
    }

    /**
     * Three enemies 50 px apart past the right edge. With screenHeight 204, side 0 starts at y 68
     * and side 1 at y 136.
     */
    private void spawnRow3(int side) {
        int rowY;
        if (side == 0) {
            rowY = screenHeight / 3;
        } else {
            rowY = screenHeight - screenHeight / 3;
        }// end if
        enemyRow3[0].spawnInFormation(screenWidth, rowY, 2 * hitPointUnit, enemyDamage, pointUnit, 0, true);
        enemyRow3[1].spawnInFormation(screenWidth + 50, rowY, 2 * hitPointUnit, enemyDamage, pointUnit, -5, true);
        enemyRow3[2].spawnInFormation(screenWidth + 100, rowY, 2 * hitPointUnit, enemyDamage, pointUnit, -10, true);
    }

    /** Computes the velocity of an aimed bullet from {@code from} towards {@code to}. */
    public void computeVelocity(ViewState from, ViewState to) {
        // delta is enemy minus player. The bullet subtracts its step each frame, so it heads
        // toward where the player was when it fired.
        deltaX = from.x - to.x;
        deltaY = from.y - to.y;
        // Under 50 px on an axis the delta is divided by 8, otherwise by 14. Example: enemy at
        // (100, 40) and player at (20, 100) give deltaX 80 and step 5, and deltaY -60 and step -4
        // after truncation, so the bullet moves 5 px left and 4 px down per frame. A delta under 8
        // in size gives no step on that axis.
        if (Math.abs(deltaX) < 50) {
            velX = deltaX / 8;
        } else {
            velX = deltaX / 14;
        }// end if
        if (Math.abs(deltaY) < 50) {
            velY = deltaY / 8;
        } else {
            velY = deltaY / 14;
        }// end if
    }

    /**
     * Runs on the game thread every fireDelay ms once the entry slide is done. Each shotsA index
     * is one volley slot. A free index gets the main shot and, at spread level 2 or 3, extra
     * bullets from shotsB to shotsD. A busy bullet in an index skips the rest of that index. The
     * loop returns after the first index whose shotsE and shotsF slots were both free. Otherwise
     * it keeps placing shots in every free index.
     */
    private void fireShots() {
        ViewState shot, other, bulletF, bulletB, bulletC, bulletD;
        if (entered) {
            // The collector is asked to run before each volley.
            System.gc();
            for (int i = 0; i < shotCount; i++) {
                if (weaponType == 1) {
                    shot = shotsA[i];
                    if (shot.active) {
                        continue;
                    }// end if
                    shot.setPosition(player.x, player.y - 5);
                    // Example at level 3 with every slot free. Index 0 gets the main shot at y -
                    // 5, shotsB at y - 13, and shotsC and shotsD at y + 3; then shotsE and shotsF
                    // launch and the method returns.
                    if (weaponLevel == 2 || weaponLevel == 3) {
                        bulletB = shotsB[i];
                        if (bulletB.active) {
                            continue;
                        }// end if
                        // shotsB starts 8 px above the main shot and shotsC 8 px below it.
                        bulletB.setPosition(player.x, player.y - 13);
                        bulletC = shotsC[i];
                        if (bulletC.active) {
                            continue;
                        }// end if
                        bulletC.setPosition(player.x, player.y + 3);
                    }// end if
                    if (weaponLevel == 3) {
                        bulletD = shotsD[i];
                        if (bulletD.active) {
                            continue;
                        }// end if
                        bulletD.setPosition(player.x, player.y + 3);
                    }// end if
                } else {
                    // The laser places one main shot at y - 5 at any level from 1 to 3.
                    if (weaponLevel == 1) {
                        shot = shotsA[i];
                        if (shot.active) {
                            continue;
                        }// end if
                        shot.setPosition(player.x, player.y - 5);
                    }// end if
                    if (weaponLevel == 2) {
                        shot = shotsA[i];
                        if (shot.active) {
                            continue;
                        }// end if
                        shot.setPosition(player.x, player.y - 5);
                    }// end if
                    if (weaponLevel == 3) {
                        shot = shotsA[i];
                        if (shot.active) {
                            continue;
                        }// end if
                        shot.setPosition(player.x, player.y - 5);
                    }// end if
                }// end if
                other = shotsE[i];
                if (!other.active) {
                    // launch receives tilt, so these two shots follow the last left or right move.
                    other.launch(0, 0, tilt);
                    bulletF = shotsF[i];
                    if (!bulletF.active) {
                        bulletF.launch(0, 0, tilt);
                        return;
                    }// end if
                }// end if
            }// end for
        }// end if
    }

    /**
     * Clears all enemies and rows and makes enemies[0] the boss. It also sets bossFight, which
     * switches paintScene to the boss branch. enemyBulletCount grows to 13, 15 or 38 so that the
     * move, draw and hit loops reach every slot the boss pattern uses.
     */
    private void startBoss() {
        bossFight = true;
        for (int i = 0; i < 13; i++) {
            enemies[i].reset();
        }// end for
        for (int i = 0; i < 25; i++) {
            enemyBullets[i].reset();
        }// end for
        for (int i = 0; i < 5; i++) {
            enemyRow5[i].reset();
        }// end for
        for (int i = 0; i < 3; i++) {
            enemyRow3[i].reset();
        }// end for
        // The boss takes over slot 0. boss keeps this reference through the fight and the victory
        // scene that follows.
        boss = enemies[0];
        boss.reset();
        if (stage == 1) {
            hitFlash = false;
            int bossX = 98;
            int bossY = 55;
            // bossStartTick drops to 100, but bossFight stays set, so startBoss does not run again
            // until setStage clears it.
            bossStartTick = 100;
            enemyBulletCount = 13;
            enemyCount = 5;
            pointUnit = 100;
            boss.pattern = 11;
            // Stage 1 boss: 225 × 10 = 2250 hit points, worth 1500 points.
            boss.spawn(bossX, bossY, 225 * hitPointUnit, enemyDamage, 15 * pointUnit);
        }// end if
        if (stage == 2) {
            hitFlash = false;
            int bossX = 98;
            int bossY = 55;
            bossStartTick = 100;
            enemyBulletCount = 15;
            enemyCount = 5;
            pointUnit = 100;
            boss.pattern = 12;
            // Stage 2 boss: 3000 hit points and 2000 points. Stage 3 below: 3000 hit points and
            // 3000 points.
            boss.spawn(bossX, bossY, 300 * hitPointUnit, enemyDamage, 20 * pointUnit);
        }// end if
        if (stage == 3) {
            hitFlash = false;
            int bossX = 70;
            int bossY = 25;
            bossStartTick = 100;
            enemyBulletCount = 38;
            enemyCount = 5;
            pointUnit = 100;
            boss.pattern = 13;
            boss.spawn(bossX, bossY, 300 * hitPointUnit, enemyDamage, 30 * pointUnit);
        }// end if
        bossPhase = 0;
        if (bossReady) {
            elapsedTicks = 0;
        }// end if
    }

    /**
     * Draws the loading picture for state -2, where any key moves on to character select. The wait
     * text shows while baseLoaded is false.
     */
    public void paintLoading(Graphics g) {
        g.drawImage(loadingImage, 0, 0, 0);
        if (!baseLoaded) {
            g.setColor(0, 174, 239);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawString("请稍候......", 85, screenHeight - 25, Graphics.TOP | Graphics.HCENTER);
        }// end if
    }

    /**
     * Clears both thread fields, which ends their loops in run. It loads the text sprite and
     * game-over image on first use and draws them on black. showNotify or restartGame start new
     * threads later.
     */
    public void paintGameOver(Graphics g) {
        uiThread = null;
        gameThread = null;
        try {
            if (textSprite == null) {
                tempImage = null;
                tempImage = Image.createImage("/res/wenzi.png");
                textSprite = AnimatedSprite.create(tempImage, 0, 0,
                        tempImage.getWidth(), tempImage.getHeight(),
                        tempImage.getWidth() / 2, tempImage.getHeight());
                if (gameOverImage == null) {
                    gameOverImage = Image.createImage("/res/gameover.png");
                }// end if
                tempImage = null;
                System.gc();
            }// end if
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        g.setColor(0, 0, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(gameOverImage, 0, 0, 0);
        textSprite.drawFrame(g, 0, 10, 20, 0);
    }

    /**
     * Both threads enter here and stay in the loop that matches their field. The game thread spins
     * without sleeping while menuLocked is set, and the UI thread polls it in 100 ms sleeps.
     */
    public void run() {
        // the game thread fires the player's weapons
        while (Thread.currentThread() == gameThread) {
            while (menuLocked) {
            }
            // The fire rate comes from fireDelay: 200 ms for the base spread gun, 300 ms for the
            // upgraded spread, 100 ms for the laser.
            fireShots();
            try {
                Thread.sleep(fireDelay);
            } catch (Exception e) {
                System.out.println(e);
            }
        }
        // the ui thread drives the screen states and repaints
        while (Thread.currentThread() == uiThread) {
            try {
                while (menuLocked) {
                    Thread.sleep(100L);
                }
                // Each pass sleeps sleepTime, moves the startup screens on, then asks for a
                // repaint. That repaint runs paint, and with it one game frame.
                Thread.sleep(sleepTime);
                switch (screenState) {
                case stateLogo:
                    // The logo stays up for sleepTime plus 1.5 s before the loading bar.
                    screenState = stateLoadingBar;
                    Thread.sleep(1500L);
                    break;
                case stateLoadingBar:
                    // With sleepTime still 1000 ms, the nine repaints the bar needs take about
                    // nine seconds, fewer if the system repaints more often.
                    if (loadingTick > 80) {
                        screenState = -2;
                        // From here on the loop runs every 100 ms plus painting time.
                        sleepTime = 100;
                        logoImage = null;
                        System.gc();
                    }// end if
                    break;
                default:
                    break;
                }// end switch
                repaint();
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    }

    /**
     * Creates either thread if its field is null and starts both. Each runs this object's run
     * method and picks its loop by comparing itself with the fields.
     */
    public void startThreads() {
        if (gameThread == null) {
            gameThread = new Thread(this);
        }
        gameThread.start();
        if (uiThread == null) {
            uiThread = new Thread(this);
        }
        uiThread.start();
    }

    /**
     * Select screen with the left figure highlighted. Its panel uses the other bar frames, the
     * woman shows frame 1 and her spread bullets blink with animFrame. The right figure is drawn
     * idle.
     */
    public void paintLeftFigureSelected(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, 220);
        xmanSprite.drawFrame(g, 0, 15, 15, 0);
        barSpriteV.drawFrame(g, 3, 8, 10, 0);
        barSprite.drawFrame(g, 1, 8, 15, 0);
        barSprite.drawFrame(g, 0, 79, 15, 0);
        barSpriteV.drawFrame(g, 1, 8, 127, 0);
        frameSprite.drawFrame(g, 1, 11, 140, 0);
        womanSprite.drawFrame(g, 1, 30, 153, 0);
        if (animFrame == 0) {
            sandan2Sprite.drawFrame(g, 0, 65, 152, 0);
            sandan2Sprite.drawFrame(g, 1, 55, 142, 0);
            sandan2Sprite.drawFrame(g, 2, 55, 167, 0);
        }
        xmanSprite.drawFrame(g, 1, 95, 15, 0);
        barSpriteV.drawFrame(g, 2, 88, 10, 0);
        barSprite.drawFrame(g, 3, 88, 15, 0);
        barSprite.drawFrame(g, 2, 159, 15, 0);
        barSpriteV.drawFrame(g, 0, 88, 127, 0);
        frameSprite.drawFrame(g, 0, 91, 140, 0);
        manSprite.drawFrame(g, 0, 110, 153, 0);
    }

    /**
     * Mirror of paintLeftFigureSelected with the man highlighted and the sandan bullets blinking
     * beside him.
     */
    public void paintRightFigureSelected(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, 220);
        xmanSprite.drawFrame(g, 0, 15, 15, 0);
        barSpriteV.drawFrame(g, 2, 8, 10, 0);
        barSprite.drawFrame(g, 3, 8, 15, 0);
        barSprite.drawFrame(g, 2, 79, 15, 0);
        barSpriteV.drawFrame(g, 0, 8, 127, 0);
        frameSprite.drawFrame(g, 1, 11, 140, 0);
        womanSprite.drawFrame(g, 0, 30, 153, 0);
        xmanSprite.drawFrame(g, 1, 95, 15, 0);
        barSpriteV.drawFrame(g, 3, 88, 10, 0);
        barSprite.drawFrame(g, 1, 88, 15, 0);
        barSprite.drawFrame(g, 0, 159, 15, 0);
        barSpriteV.drawFrame(g, 1, 88, 127, 0);
        frameSprite.drawFrame(g, 0, 91, 140, 0);
        manSprite.drawFrame(g, 1, 110, 153, 0);
        if (animFrame == 0) {
            sandanSprite.drawFrame(g, 0, 145, 152, 0);
            sandanSprite.drawFrame(g, 1, 135, 142, 0);
            sandanSprite.drawFrame(g, 2, 135, 167, 0);
        }
    }

    protected void keyPressed(int key) {
        handleKey(key);
    }

    /**
     * Key dispatch by screen: skip the loading screen, choose and confirm a figure, leave a title
     * card, play, or open the menu from game over.
     */
    private void handleKey(int key) {
        switch (screenState) {
        // Any key on the loading screen goes to character select.
        case -2:
            skipIntro = true;
            screenState = -1;
            break;
        case -1:
            // 4 and 6 pick a figure, and 5 or a select key confirms.
            if (key == 2 || key == -2 || key == KEY_NUM4) {
                selectedFigure = 0;
            } else if (key == 5 || key == -5 || key == KEY_NUM6) {
                selectedFigure = 1;
            } else if (key == 20 || key == 21 || key == 22 || key == 23
                    || key == -20 || key == -21 || key == -22 || key == -23
                    || key == KEY_NUM5) {
                if (selectedFigure == 0) {
                    characterIndex = 0;
                } else {
                    characterIndex = 1;
                }// end if
                screenState = 0;
                startStage();
            }// end if
            break;
        // On a title card, stage 1 goes straight to the fade-in, because startStage already ran
        // setStage(1). Stages 2 and 3 reset their stage with setStage first. The pass screen opens
        // the menu.
        case 0:
            if (stage == 1) {
                repaint();
                screenState = 4;
            }
            if (stage == 2) {
                setStage(2);
                repaint();
                screenState = 4;
            }
            if (stage == 3) {
                setStage(3);
                repaint();
                screenState = 4;
            }
            if (stage == 4) {
                menuPending = false;
                // menuLocked pauses both threads while the menu is shown.
                menuLocked = true;
                menu.show();
            }
            break;
        case 1:
            handleGameKey(key);
            // Key codes 21 and -21 go through the game handler first and then open the menu.
            if (key != 21 && key != -21) {
                break;
            }
            menuLocked = true;
            menu.show();
            break;
        case 2:
            // Any key on the game-over screen opens the menu.
            menuPending = false;
            menuLocked = true;
            menu.show();
            break;
        default:
            break;
        }
    }

    /**
     * Held keys repeat through keyPressed, which keeps moveAction set.
     */
    protected void keyRepeated(int key) {
        keyPressed(key);
    }

    /**
     * Any key release stops movement, whichever key was held.
     */
    protected void keyReleased(int key) {
        moveAction = 0;
    }

    /**
     * Turns a key into a movement or a fire toggle. Input is ignored during the entry slide.
     */
    protected void handleGameKey(int key) {
        if (menuPending) {
            menuPending = false;
            return;
        }
        if (entered) {
            switch (mapKey(key)) {
            case UP:
                moveAction = 2;
                break;
            case LEFT:
                moveAction = 4;
                break;
            case RIGHT:
                moveAction = 6;
                break;
            case DOWN:
                moveAction = 8;
                break;
            case FIRE:
                fireToggle = !fireToggle;
                break;
            default:
                break;
            }
        }
    }

    /**
     * Keypad digits 2, 4, 5, 6 and 8 map to game actions first. Other keys go through
     * getGameAction, which covers the arrow keys.
     */
    private int mapKey(int key) {
        if (key == KEY_NUM5) {
            return FIRE;
        }
        if (key == KEY_NUM2) {
            return UP;
        }
        if (key == KEY_NUM8) {
            return DOWN;
        }
        if (key == KEY_NUM6) {
            return RIGHT;
        }
        if (key == KEY_NUM4) {
            return LEFT;
        }
        return getGameAction(key);
    }

    /**
     * Handles a menu choice by the item's position in the constructor's list. -1 unlocks the
     * threads and repaints.
     */
    public void menuAction(int item, String text) {
        switch (item) {
        case -1:
            menuLocked = false;
            repaint();
            break;
        case 0:
            // Item 0 returns to the game view.
            menu.goBack();
            repaint();
            break;
        case 1:
            // Restart goes back to character select through restartGame.
            menu.goBack();
            restartGame();
            repaint();
            break;
        case 2:
            // The leaderboard text is rebuilt from storage on each request.
            menu.showText("排行榜", buildScoreText());
            break;
        case 3:
            menu.showText("游戏帮助",
                    "游戏简介:威震天带领着邪恶的狂派入侵赛博特并将疯狂蔓延全宇宙，擎天柱带领着博派与威震天展开一场宇宙战争！__操作说明:游戏开始时左右键或数字键4,6 来切换机器人;方向键和数字2.4.6.8控制机器人的移动.");
            break;
        case 4:
            menu.showText("客服信息", "客服电话:_8000000000__Email:_support@company.example");
            break;
        case 5:
            // Exit: destroyApp followed by notifyDestroyed ends the MIDlet.
            midlet.destroyApp(false);
            midlet.notifyDestroyed();
            break;
        default:
            break;
        }
    }

    /**
     * Opens an HTTP connection to a fixed address with an X-Online-Host header, reads the whole
     * response as UTF-8 text and returns it. On any exception it closes whatever was opened and
     * returns a fixed network-busy message instead of throwing.
     */
    public String fetchRemoteText() throws IOException {
        try {
            httpConn = (HttpConnection) Connector.open("http://10.0.0.172/common/connect.jsp?gameid=GAME_ID");
            httpConn.setRequestProperty("X-Online-Host", "wap.game.example");
            inStream = httpConn.openInputStream();
            reader = new ResourceTextReader(inStream, "UTF8");
            String s = reader.readAll();
            inStream.close();
            httpConn.close();
            return s;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (inStream != null) {
                    inStream.close();
                }// end if
                if (httpConn != null) {
                    httpConn.close();
                }// end if
            } catch (IOException closing) {
            }
            return "网络忙，请稍候再试!";
        }
    }

    /**
     * Stops movement while the canvas is hidden.
     */
    public void hideNotify() {
        moveAction = 0;
    }

    /**
     * Clears movement and starts threads again if either field was cleared, as the game-over paths
     * do.
     */
    public void showNotify() {
        moveAction = 0;
        if (gameThread == null || uiThread == null) {
            startThreads();
        }
    }

    /**
     * Gives other code the same HighScores instance the form writes to.
     */
    public HighScores getHighScores() {
        return scoreStore;
    }

    /**
     * Blanks the screen. If the score beats the lowest stored entry, it switches the display to
     * the name form, whose save command records the score.
     */
    private void checkHighScore(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(255, 255, 255);
        g.setClip(0, 0, screenWidth, screenHeight);
        if (score > scoreStore.getLowestScore()) {
            midlet.display.setCurrent(nameForm);
            return;
        }
    }

    /**
     * Reloads the table and joins five lines of the form "1: name score" with underscores, the
     * separator the help and contact texts also use. Name and score are concatenated with nothing
     * between them.
     */
    private String buildScoreText() {
        String s = "";
        scoreStore.reload();
        for (int i = 0; i < 5; i++) {
            if (i != 0) {
                s = s + "_";
            }
            s = s + (i + 1) + ": " + scoreStore.names[i] + "" + scoreStore.scores[i];
        }
        return s;
    }

    /** Form that asks for the player's name after a top five score. */
    static class NameEntryForm extends Form implements CommandListener {
        TextField nameField;
        Command saveCommand;
        private final ShootGameCanvas owner;

        NameEntryForm(ShootGameCanvas owner) {
            super("恭喜进入前五名");
            this.owner = owner;
            saveCommand = new Command("保存", Command.SCREEN, 1);
            // Names are limited to three characters.
            nameField = new TextField("请输入姓名", "", 3, TextField.ANY);
            addCommand(saveCommand);
            setCommandListener(this);
            append(nameField);
        }

        /**
         * Any command saves the typed name with the owner's score and clears the field for next
         * time. It then shows the leaderboard text through menuAction(2) and shows the menu with
         * the threads locked.
         */
        public void commandAction(Command command, Displayable displayable) {
            owner.scoreStore.addScore(nameField.getString(), owner.score);
            nameField.setString("");
            owner.menuAction(2, "");
            owner.menuLocked = true;
            owner.menu.show();
        }
    }
}
