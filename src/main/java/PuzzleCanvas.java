/*
 * Runs a column-stacking tile puzzle on an MIDP Canvas as one state machine: the byte field state
 * selects what paint draws and how keyPressed reacts, and most key handlers release one screen's
 * images, load the next screen's set, then change state. A thread started in the constructor ticks
 * about every 100 ms, advancing counters and animation offsets and calling repaint. As a result,
 * paint in play state 6 also steps the game: it compacts columns, clears matched groups, spawns
 * rows and checks for game over. The board is an 11 by 7 Actor array, held tiles wait in
 * pendingTiles, and floodFill marks connected groups in the grid scratch array.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Being a Runnable lets the canvas itself serve as the tick thread's body, so run, paint and the
 * key callbacks all read and write the same fields below.
 */
public final class PuzzleCanvas extends Canvas implements Runnable {

    /**
     * Set by hideNotify and cleared only by the centre key (-5) in keyPressed. While it is set,
     * paint draws just a black screen with a prompt, keyPressed ignores every other key, and
     * playMusic returns at once.
     */
    private boolean paused = false;
    /**
     * Scratch marks for floodFill, indexed [column][row]: -1 means unvisited and 1 means part of
     * the group being measured. resetGrid rebuilds it before each search, so marks from one group
     * cannot count toward the next.
     */
    public int[][] grid = null;
    private static Random random = new Random();
    private Cursor cursor;
    /**
     * The Graphics last handed to paint. The draw helpers below use this field rather than a
     * parameter, so they only draw correctly while paint is running.
     */
    private Graphics graphics;
    private Thread gameThread;
    private Image splashImage;
    private Image chassisImage;
    private Image buttonImage;
    private Image[] menuIcons = new Image[4];
    private Image yesImage;
    private Image noImage;
    private Image startGameImage;
    private Image arrowImage;
    private Image arrow2Image;
    private Image backgroundImage;
    private Image puzzleImage;
    private Image lostGameImage;
    private Image energyImage;
    private Image energy2Image;
    private Image textBoxImage;
    private Image textBoxImage2;
    private Image setMusicImage;
    private Image openMusicImage;
    private Image closeMusicImage;
    private Image fixImage;
    private Image returnImage;
    private Image blueButtonImage;
    private Image greenButtonImage;
    private Image pauseImage;
    private Image returnGameBlueImage;
    private Image returnGameGreenImage;
    private Image returnMenuBlueImage;
    private Image returnMenuGreenImage;
    private Image helpGameBlueImage;
    private Image helpGameGreenImage;
    private Image setGameBlueImage;
    private Image setGameGreenImage;
    private Image lockImage;
    private Image easyImage;
    private Image generalImage;
    private Image hardImage;
    private Image guankaGreenImage;
    private Image guankaBlueImage;
    private Image shengcunGreenImage;
    private Image shengcunBlueImage;
    private Image aboutGreenImage;
    private Image aboutBlueImage;
    private Image rankImage;
    private Image totalImage;
    private Image skipImage;
    private Image newsImage;
    private Image guanka1Image;
    private Image colonImage;
    private Image gangImage;
    private Image blueNumberImage;
    private Image yellowNumberImage;
    private Image beijingMarkImage;
    private Image markLanImage;
    private Image markTiaoImage;
    private Image markImage;
    private Image timeImage;
    private Image colonGreenImage;
    private Image colonZongfenImage;
    private Image colonXiaochuImage;
    private Image colonLianjiImage;
    private Image lianjiImage;
    private Image xiaochuImage;
    private Image youImage;
    private Image xiImage;
    private Image shengImage;
    private Image liImage;
    private Image readyImage;
    private Image goImage;
    private Image miaoImage;
    private Image fix1Image;
    private Image loadingImage;
    private Image loading1Image;
    private Image selectGuankaImage;
    private Image loadingZiImage;
    private Image news2Image;
    private Image[] greenDigitImages = new Image[10];
    private Image[] frameImages = new Image[6];
    private Image[] redDigitImages = new Image[10];
    private Image[] levelImages = new Image[10];
    /**
     * Set when play is interrupted by the pause screen, either through the left soft key or
     * through hideNotify, and cleared on resume. While it is set, the menu screens skip
     * playMusic(0), so settings and help opened from the pause menu stay silent.
     */
    private boolean hiddenOnce = false;
    /**
     * Screen code read by paint, keyPressed and run. The codes are: -4 splash, -3 main menu, -2
     * mode choice, -1 stage select, 0 difficulty choice, 1 pause menu, 2 sound settings, 3
     * about/help choice, 4 ranking, 6 play, 8 replay prompt, 9 loading, 10 quit prompt, 11 and 12
     * text pages, 13 return-to-menu prompt, 14 tutorial prompt, 15 tutorial, 16 new/continue, 17
     * no-record notice, 18 level result, 19 clear-progress prompt, 20 exit screen.
     */
    private byte state = -4;
    /**
     * The fixed 320 by 240 size is used to reset clips and to place the touch zones, while layout
     * uses getWidth and getHeight.
     */
    private int screenWidth = 320;
    private int screenHeight = 240;
    private int frameCount;
    /**
     * Incremented by run only in state 6. drawGameScreen spawns a row whenever this is a multiple
     * of the current period, and then sets it back to 0.
     */
    private int tickCounter;
    private int scrollOffset = 0;
    /**
     * Stage 0 to 4 in stage mode. Survival mode sets it to -1, which makes every stage-specific
     * branch fall through to the difficulty-based ones.
     */
    static int stage = 0;
    /**
     * Level 0 to 4 within the current stage. It picks the energy step count and the levelScores
     * slot.
     */
    private int levelIndex;
    private int stepCounter = 1;
    /**
     * Pixels of energy bar gained per unit of scoreMultiplier. drawGameScreen recomputes it every
     * frame from the level's step count.
     */
    private int stepWidth = 0;
    private int menuSelection = 0;
    private int frameLimit = 101;
    private int youX = 0;
    private int xiY = 0;
    private int shengY = getHeight();
    private int liX = getWidth();
    /**
     * Indexed [column 0..10][row 0..6]. Row 0 is the top row, where new rows enter and push older
     * ones down, and row 6 is next to the cursor. A tile is drawn at x = 9 + column*27 and y = 32
     * + row*27.
     */
    public Actor[][] tiles = new Actor[11][7];
    /**
     * Tiles sucked up by the cursor and not yet shot back, in pickup order (lowest row first).
     */
    public Vector pendingTiles = null;
    public EffectLibrary sprites;
    private Font font;
    private ScoreStore scoreStore = new ScoreStore();
    private ProgressStore progressStore = new ProgressStore();
    private ObjectAnimations backgroundLayers;
    private TransitionEffect transition = new TransitionEffect();
    private int arrowPosition = 1;
    private int aboutSelection = 1;
    private int aboutOption = 2;
    private int modeSelection = 1;
    private int modeOption = 2;
    /**
     * 0 in stage mode and 1 to 3 in survival mode. Like stage, it is static.
     */
    static int difficulty = 1;
    /**
     * Row multipliers (in quarters of the height) for the two blue buttons on the difficulty
     * screen. The green button sits at row difficulty, so together the three buttons cover rows 1
     * to 3.
     */
    private int difficultyPos1 = 2;
    private int difficultyPos2 = 3;
    private int pauseRow;
    private int pauseRow2;
    private int pauseRow3;
    private int pauseRow4;
    private int introFrames = 0;
    private int stageTicks = 0;
    /**
     * Number of stages unlocked beyond stage 0. The stage select screen lets stage range over
     * 0..min(unlockedStages, 4).
     */
    static int unlockedStages = 0;
    private int helpStep = 0;
    private boolean unusedFlag = false;
    private boolean animating = true;
    /**
     * score1 to score4 plus bestScore form the ranking list. bestScore is the slot a new result is
     * written into, and paint bubbles it up into place.
     */
    static int score1 = 0;
    static int score2 = 0;
    static int score3 = 0;
    static int score4 = 0;
    static int bestScore = 0;
    /**
     * Stage-mode score. It accumulates across levels and stages and is snapshotted into
     * levelScores at the end of each level.
     */
    static int totalScore = 0;
    /**
     * Survival-mode score, weighted by difficulty in clearMatches.
     */
    int bonusScore = 0;
    private int bgX1 = 200;
    private int bgY1 = 20;
    private int bgX2 = 0;
    private int bgY2 = 300;
    private int layer1X1 = 120;
    private int layer1Y1 = 320;
    private int layer1X2 = 50;
    private int layer1Y2 = 330;
    private int layer1X3 = 100;
    private int layer1Y3 = 380;
    private int layer1X4 = 160;
    private int layer1Y4 = 360;
    private int stage3X = 0;
    private int stage3Y = 200;
    private int stage3X2 = -10;
    private int stage3Y2 = 190;
    private int stage3X3 = -10;
    private int stage3Y3 = 180;
    private int stage3X4 = -10;
    private int stage3Y4 = 170;
    private int stage3X5 = -10;
    private int stage3Y5 = 165;
    private int stage3X6 = -10;
    private int stage3Y6 = 185;
    private int stage3X7 = -10;
    private int stage3Y7 = 195;
    private int stage3X8 = -10;
    private int stage3Y8 = 200;
    private int stage3X9 = -10;
    private int stage3Y9 = 185;
    private int stage3X10 = -10;
    private int stage3Y10 = 160;
    private int stage3X11 = -10;
    private int stage3Y11 = 165;
    private int stage3X12 = -10;
    private int stage3Y12 = 170;
    private int stage3X13 = -10;
    private int stage3Y13 = 185;
    private int stage3X14 = -10;
    private int stage3Y14 = 180;
    private int stage3X15 = -10;
    private int stage3Y15 = 170;
    private int stage3X16 = -10;
    private int stage3Y16 = 165;
    private int stage3X17 = -10;
    private int stage3Y17 = 150;
    private int stage3X18 = -10;
    private int stage3Y18 = 155;
    private int stage3X19 = -10;
    private int stage3Y19 = 190;
    private int stage3Base = 113;
    private int elapsedTicks = 0;
    private int menuRow1 = 0;
    private int menuRow2 = 0;
    private int stageNumber = 0;
    private int levelNumber = 0;
    private Image beijing2Image;
    /**
     * Energy bar fill is stepWidth * scoreMultiplier. A full bar ends the level, and both
     * loadGameImages and the result screen set this back to 0.
     */
    int scoreMultiplier = 0;
    private int elapsedSeconds = 0;
    private int clearScore = 0;
    /**
     * totalScore snapshots taken at the end of each level, indexed by levelIndex. Subtracting the
     * previous snapshot gives the score for one level.
     */
    private int[] levelScores = new int[5];
    private int diffScore = 0;
    private Image newGameGreenImage;
    private Image newGameBlueImage;
    private Image jixuGameGreenImage;
    private Image jixuGameBlueImage;
    private Image lastImage;
    private int arrowLeftOffset = 5;
    private int arrowRightOffset = 5;
    private int animFrame1 = 0;
    private int animFrame2 = 0;
    private int bonusPoints = 0;
    private int currentScore = 0;
    private int clearCount = 0;
    private int lastClearScore = 0;
    /**
     * Kind of tile being collected by the current pickup, or -1. The shoot command resets it.
     */
    private int selectedTileType = -1;
    /**
     * Last command key. moveCursorLeft and moveCursorRight read it on every frame, so a held
     * direction keeps moving the cursor until keyReleased sets it to 0. The values 100 and 1000
     * match no direction.
     */
    private int lastKey = 0;
    /**
     * Set by countSelectableTiles once a compatible tile of a different kind is counted. Nothing
     * in this class clears it.
     */
    public boolean mixedGroup = false;
    public boolean soundOn = true;
    private Player player = null;
    /**
     * Index into midiPaths of the loaded track, or -1 so that the next playMusic call reloads.
     */
    private int currentMusic = -1;
    /**
     * Indexed by the playMusic argument, 0 to 4.
     */
    private final String[] midiPaths = {"/1.mid", "/2.mid", "/3.mid", "/4.mid", "/5.mid"};

    /**
     * Called before every floodFill search and at each game reset. Every cell of the 11 by 7 grid
     * ends up as -1 (unvisited).
     */
    public final void resetGrid()
    {
	this.grid = new int[11][7];
	for(int l = 0; l < 11; l++)
	    for(int i = 0; i < 7; i++)
	    {
		this.grid[l][i] = -1;
	    }
    }

    /**
     * The constructor loads only the images shared by many screens plus the splash set. Each
     * screen's own images are loaded later by the key handlers.
     */
    public PuzzleCanvas()
    {
	        try {
	        	resetGrid();
			    new Loader();
			    cursor = new Cursor(this);
			    sprites = new EffectLibrary();
			    backgroundLayers = new ObjectAnimations();
			    setFullScreenMode(true);
			    pendingTiles = new Vector();
			    tiles = new Actor[11][7];
			    font=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
	    		yesImage = Image.createImage("/yes.png");
			    noImage = Image.createImage("/no.png");
			    returnImage = Image.createImage("/return.png");
			    arrowImage = Image.createImage("/Arrow.png");
			    fixImage = Image.createImage("/fix.png");
			    fix1Image =Image.createImage("/fix1.png");
			    blueNumberImage=Image.createImage("/bluenumber.png");
			    yellowNumberImage=Image.createImage("/yellownumber.png");
			    textBoxImage = Image.createImage("/wenbenkuang.png");
			    textBoxImage2 = Image.createImage("/wenbenkuang2.png");
			    splashImage = Image.createImage("/fengmian.png");
			    puzzleImage = Image.createImage("/puzipuzi.png");
			    startGameImage = Image.createImage("/startGame.png");
			    // The tick thread starts here, before the last image below is loaded. The splash
			    // state it first paints does not use that image.
			    this.gameThread = new Thread(this);
			    gameThread.start();
			    beijingMarkImage = Image.createImage("/mark_Beijing.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

    /**
     * When the canvas is hidden, this pauses the game, stops the music and sets currentMusic to -1
     * so the track reloads later. If play was running, it also switches to the pause menu with its
     * first row (row 2) highlighted.
     */
    public final void hideNotify()
    {
	this.paused = true;
	stopMusic();
	this.currentMusic = -1;
	if(state == 6)
	    {
	    this.pauseRow = 2;
	    this.pauseRow2 = 3;
	    this.pauseRow3 = 4;
	    this.pauseRow4 = 5;
		try
		{
		    this.loadPauseImages();
		}
		catch(IOException ioexception)
		{
		ioexception.printStackTrace();
		}
	this.hiddenOnce = true;
	this.state = 1;
	    }
    }

    /**
     * Only waits 100 ms. The game stays paused until the centre key is pressed.
     */
    public final void showNotify()
    {
		try
		{
		    Thread.sleep(100L);
		}
		catch(InterruptedException interruptedexception)
		{
		interruptedexception.printStackTrace();
	}
    }

    /**
     * Draws the screen for the current state. In states 6, 9, 15 and 18 it also advances game
     * logic, because run calls repaint on every tick.
     */
    public final void paint(Graphics g)
    {
		this.graphics = g;
		// The paused screen skips the ranking update and all state drawing.
		if (this.paused) {
		    g.setColor(0);
		    g.fillRect(0, 0, screenWidth, screenHeight);
		    g.setColor(0xffffff);
		    g.drawString("\u6309\u4e2d\u5fc3\u952e\u7ee7\u7eed",screenWidth / 2, screenHeight / 2,Graphics.HCENTER|Graphics.TOP);
		    return;
		}
		// The single upward pass inserts bestScore into an already sorted list. For example, with
		// 900, 700, 500, 300 and bestScore 800, the value 800 swaps past 300, 500 and 700, giving
		// 900, 800, 700, 500 with bestScore 300. It runs on every frame, so the list is kept
		// sorted.
		int i;
		// keep the five ranking scores in descending order
		if(bestScore > score4)
		{
		    i = score4;
		    score4 = bestScore;
		    bestScore = i;
		}
		if(score4 > score3)
		{
		    i = score3;
		    score3 = score4;
		    score4 = i;
		}
		if(score3 > score2)
		{
		    i = score2;
		    score2 = score3;
		    score3 = i;
		}
		if(score2 > score1)
		{
		    i = score1;
		    score1 = score2;
		    score2 = i;
		}
	// Each case draws one screen. The cases that call playMusic rely on it doing nothing when the
	// requested track is already playing.
	switch(state)
	{
	// Splash screen. The flower sprites are advanced and drawn with negated offsets, as every
	// drawAtPosition call in this class is.
	case -4:
		playMusic(0);
	    sprites.flowerAnim0.advanceLoop();
	    sprites.flowerAnim1.advanceLoop();
	    sprites.flowerAnim2.advanceLoop();
	    sprites.flowerAnim3.advanceLoop();
	    graphics.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	    graphics.drawImage(puzzleImage, getWidth() / 2, 10, Graphics.HCENTER | Graphics.TOP);
	    sprites.flowerAnim0.drawAtPosition(graphics, 0 - (getWidth() / 7 << 2), 0 - (getHeight() / 6 << 2));
	    sprites.flowerAnim1.drawAtPosition(graphics, 0 - getWidth() + 40, 0 - getHeight() + 40);
	    sprites.flowerAnim3.drawAtPosition(graphics, 0, 0 - getHeight() / 2 - 20);
	    sprites.flowerAnim2.drawAtPosition(graphics, 0 - getWidth() / 2 - 20, 0);
	    // The start prompt is skipped on one tick in five, which makes it blink.
	    if (introFrames % 5 != 0) {
		graphics.drawImage(startGameImage, getWidth() / 2, getHeight() - 50, Graphics.HCENTER | Graphics.TOP);
	    }
	    break;

	// Main menu: a chassis, a rotating icon animation and a button showing
	// menuIcons[menuSelection], flanked by arrows.
	case -3:
	playMusic(0);
		animFrame1++;
	    // sprites.selected values 0 to 3 loop idle icons. Values 4 to 11 are one-shot turns that
	    // settle as follows: 7 or 11 to 0, 4 or 10 to 1, 5 or 9 to 2, 6 or 8 to 3. For example,
	    // pressing right while on 0 sets 4, which plays once and lands on 1.
	    if(sprites.selected == 0 || sprites.selected == 1 || sprites.selected == 2 || sprites.selected == 3)
		sprites.iconAnim.advanceLoop();
	    if(sprites.selected != 0 && sprites.selected != 1 && sprites.selected != 2 && sprites.selected != 3 && !sprites.iconAnim.isFinished())
		sprites.iconAnim.advanceLoop();
	    else
	    if(sprites.selected == 7 || sprites.selected == 11)
		{
		    if(sprites.iconAnim.advanceOnce())
			sprites.selected = 0;
		} else
		if(sprites.selected == 4 || sprites.selected == 10)
		    {
			if(sprites.iconAnim.advanceOnce())
			    sprites.selected = 1;
		    } else
		    if(sprites.selected == 5 || sprites.selected == 9)
			{
			    if(sprites.iconAnim.advanceOnce())
				sprites.selected = 2;
			} else
			if((sprites.selected == 6 || sprites.selected == 8) && sprites.iconAnim.advanceOnce())
			    sprites.selected = 3;

	    backgroundLayers.pieceAnim10.advanceLoop();
	    backgroundLayers.pieceAnim9.advanceLoop();
	    backgroundLayers.pieceAnim8.advanceLoop();
	    backgroundLayers.pieceAnim7.advanceLoop();
	    graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	    graphics.drawImage(buttonImage, getWidth() / 2, getHeight() - buttonImage.getHeight() - buttonImage.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
	    graphics.drawImage(chassisImage, getWidth() / 2, getHeight() / 2 - chassisImage.getHeight() / 2 - 25, Graphics.HCENTER | Graphics.TOP);
	    backgroundLayers.pieceAnim10.drawAtPosition(graphics, -getWidth() / 2 + 20, -(getHeight() / 2 - 50));
	    backgroundLayers.pieceAnim9.drawAtPosition(graphics, -getWidth() / 2 + 20, -(getHeight() / 2 - 50));
	    backgroundLayers.pieceAnim8.drawAtPosition(graphics, -getWidth() / 2 + 20, -(getHeight() / 2 - 50));
	    backgroundLayers.pieceAnim7.drawAtPosition(graphics, -getWidth() / 2 + 20, -(getHeight() / 2 - 50));

	    // The sequence index is the selected value itself, so each idle or turning state has its
	    // own frame sequence.
	    sprites.iconAnim.setSequence(sprites.selected);
	    sprites.iconAnim.drawAtPosition(graphics, -getWidth() / 2 + 20, -(getHeight() / 3 - 10));
	    // The full-screen clip is restored here before the menu button and arrows, which cover the
	    // whole screen, are drawn.
	    graphics.setClip(0, 0, screenWidth, screenHeight);
	    graphics.drawImage(menuIcons[menuSelection], getWidth()/2 , getHeight() - buttonImage.getHeight() - buttonImage.getHeight() / 2 + menuIcons[0].getHeight() / 2 + 3, Graphics.HCENTER | Graphics.TOP);
	    // On every fifth animFrame1 tick, the arrows are pushed outward by the offsets, which
	    // gives a small pulse.
	    if(animFrame1 % 5 == 0){
	    	graphics.drawImage(arrowImage, getWidth() / 2 + buttonImage.getWidth() / 2 + 8+arrowRightOffset, getHeight() - buttonImage.getHeight() - buttonImage.getHeight() / 2 + menuIcons[0].getHeight() / 2 + 2, Graphics.HCENTER | Graphics.TOP);
		    graphics.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), Sprite.TRANS_MIRROR,getWidth() / 2 - buttonImage.getWidth() / 2 - 8-arrowLeftOffset , getHeight() - buttonImage.getHeight() - buttonImage.getHeight() / 2 + menuIcons[0].getHeight() / 2 + 2, Graphics.HCENTER | Graphics.TOP);
	    }
	    else{
	    graphics.drawImage(arrowImage, getWidth() / 2 + buttonImage.getWidth() / 2 + 8, getHeight() - buttonImage.getHeight() - buttonImage.getHeight() / 2 + menuIcons[0].getHeight() / 2 + 2, Graphics.HCENTER | Graphics.TOP);
	    graphics.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), Sprite.TRANS_MIRROR,getWidth() / 2 - buttonImage.getWidth() / 2 - 8 , getHeight() - buttonImage.getHeight() - buttonImage.getHeight() / 2 + menuIcons[0].getHeight() / 2 + 2, Graphics.HCENTER | Graphics.TOP);
	    }

	    graphics.drawImage(returnImage, getWidth() - returnImage.getWidth(), getHeight() - returnImage.getHeight(), Graphics.TOP | Graphics.LEFT);

	    graphics.setColor(0xff0000);
	    graphics.drawString("\u66f4\u591a\u6e38\u620f", 0, screenHeight-20, Graphics.TOP
		    | Graphics.LEFT);
	    break;

	// Mode choice between two buttons placed at thirds of the height. The green one is at
	// modeSelection (1 or 2), the blue one at modeOption, and the labels swap colour to match.
	case -2:
		if(!hiddenOnce){
			playMusic(0);
		}
		graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(this.greenButtonImage, getWidth() / 2, getHeight() / 3 * this.modeSelection, Graphics.HCENTER | Graphics.TOP);
		graphics.drawImage(this.blueButtonImage, getWidth() / 2, getHeight() / 3 * modeOption, Graphics.HCENTER | Graphics.TOP);
	    if (this.modeSelection == 1) {
	    	graphics.drawImage(this.guankaGreenImage, getWidth() / 2, (getHeight() / 3) + 3, Graphics.HCENTER | Graphics.TOP);
	    	graphics.drawImage(this.shengcunBlueImage, getWidth() / 2, (getHeight()/ 3 << 1) + 3, Graphics.HCENTER | Graphics.TOP);
	    }
	    else if (modeSelection == 2) {
	    	graphics.drawImage(this.shengcunGreenImage, getWidth() / 2, (getHeight() / 3 << 1) + 3, Graphics.HCENTER | Graphics.TOP);
		    graphics.drawImage(this.guankaBlueImage, getWidth() / 2, (getHeight() / 3) + 3, Graphics.HCENTER | Graphics.TOP);
	    }
	    graphics.drawImage(this.returnImage, getWidth() - returnImage.getWidth(), getHeight() - returnImage.getHeight(), Graphics.TOP | Graphics.LEFT);
    break;

    // Stage select. All five stage icons are drawn, and the highlighted variant (odd index) of the
    // current stage is drawn on top, skipped when animFrame2 is a multiple of 3 so that it blinks.
    case -1:
    	if(!hiddenOnce){
			playMusic(0);
		}
	    animFrame2++;
	    graphics.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	    graphics.drawImage(this.fixImage, 0, getHeight() - fixImage.getHeight(), Graphics.TOP | Graphics.LEFT);
	    graphics.drawImage(this.returnImage, getWidth() - returnImage.getWidth(), getHeight() - returnImage.getHeight(), Graphics.TOP | Graphics.LEFT);
	    graphics.drawImage(this.selectGuankaImage, getWidth() / 2, selectGuankaImage.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);

	    // Each highlight also requires that its stage is unlocked, so an out-of-range stage value
	    // shows no highlight.
	    if (stage == 0 && animFrame2 % 3 != 0) {
		graphics.drawImage(this.levelImages[1], getWidth() / 3, getHeight() / 6 + 5,
			Graphics.HCENTER | Graphics.TOP);
	    }
	    if (unlockedStages > 0 && stage == 1 && animFrame2 % 3 != 0) {
		graphics.drawImage(this.levelImages[3], getWidth() / 3 << 1, getHeight() / 6 << 1,
			Graphics.HCENTER | Graphics.TOP);
	    }
	    if (unlockedStages >= 2 && stage == 2 && animFrame2 % 3 != 0) {
		graphics.drawImage(this.levelImages[5], getWidth() / 4, getHeight() / 6 * 3,
			Graphics.HCENTER | Graphics.TOP);
	    }
	    if (unlockedStages >= 3 && stage == 3 && animFrame2 % 3 != 0) {
		graphics.drawImage(this.levelImages[7], getWidth() / 4 * 3, getHeight() / 6 * 3 + 10,
			Graphics.HCENTER | Graphics.TOP);
	    }
	    if (unlockedStages > 3 && stage == 4 && animFrame2 % 3 != 0) {
		graphics.drawImage(this.levelImages[9], getWidth() / 2, getHeight() / 6 << 2,
			Graphics.HCENTER | Graphics.TOP);
	    }
	    graphics.drawImage(this.levelImages[0], getWidth() / 3, getHeight() / 6 + 7,
		    Graphics.HCENTER | Graphics.TOP);
	    graphics.drawImage(this.levelImages[2], getWidth() / 3 << 1, (getHeight() / 6 << 1) + 2,
		    Graphics.HCENTER | Graphics.TOP);
	    graphics.drawImage(this.levelImages[4], getWidth() / 4, getHeight() / 6 * 3 + 2,
		    Graphics.HCENTER | Graphics.TOP);
	    graphics.drawImage(this.levelImages[6], getWidth() / 4 * 3, getHeight() / 6 * 3 + 12,
		    Graphics.HCENTER | Graphics.TOP);
	    graphics.drawImage(this.levelImages[8], getWidth() / 2, (getHeight() / 6 << 2) + 2,
		    Graphics.HCENTER | Graphics.TOP);
	    // Locks cover every stage above unlockedStages. For example, unlockedStages 1 leaves
	    // stages 0 and 1 open and locks the last three icons.
	    if (unlockedStages == 0) {
		graphics.drawImage(this.lockImage, (getWidth() / 3 << 1) - 5, (getHeight() / 6 << 1) + 5,
			Graphics.HCENTER | Graphics.TOP);
		graphics.drawImage(this.lockImage, getWidth() / 4, getHeight() / 6 * 3 + 5,
			Graphics.HCENTER | Graphics.TOP);
		graphics.drawImage(this.lockImage, getWidth() / 4 * 3, getHeight() / 6 * 3 + 20,
			Graphics.HCENTER | Graphics.TOP);
		graphics.drawImage(this.lockImage, getWidth() / 2, (getHeight() / 6 << 2) + 15,
			Graphics.HCENTER | Graphics.TOP);
	    } else if (unlockedStages == 1) {
		graphics.drawImage(this.lockImage, getWidth() / 4, getHeight() / 6 * 3 + 5,
			Graphics.HCENTER | Graphics.TOP);
		graphics.drawImage(this.lockImage, getWidth() / 4 * 3, getHeight() / 6 * 3 + 20,
			Graphics.HCENTER | Graphics.TOP);
		graphics.drawImage(this.lockImage, getWidth() / 2, (getHeight() / 6 << 2) + 15,
			Graphics.HCENTER | Graphics.TOP);
	    } else if (unlockedStages == 2) {
		graphics.drawImage(this.lockImage, getWidth() / 4 * 3, getHeight() / 6 * 3 + 20,
			Graphics.HCENTER | Graphics.TOP);
		graphics.drawImage(this.lockImage, getWidth() / 2, (getHeight() / 6 << 2) + 15,
			Graphics.HCENTER | Graphics.TOP);
	    } else if (unlockedStages == 3) {
		graphics.drawImage(this.lockImage, getWidth() / 2, (getHeight() / 6 << 2) + 15,
			Graphics.HCENTER | Graphics.TOP);
	    }
	    break;

	// Text page. Six fixed lines are drawn at sevenths of the height.
	case 11:
	    if(!hiddenOnce){
			playMusic(0);
	    }
	    graphics.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	    graphics.drawImage(this.returnImage, getWidth() - returnImage.getWidth(), getHeight() - returnImage.getHeight(), Graphics.TOP | Graphics.LEFT);
	    graphics.setColor(0xffffff);
		graphics.setFont(font);
	    graphics.drawString("\u7248\u672c\u53f7:1.0.0", getWidth() / 2, getHeight() / 7, Graphics.HCENTER | Graphics.TOP);
		graphics.drawString("示例游戏工作室", getWidth() / 2, getHeight() / 7 << 1, Graphics.HCENTER | Graphics.TOP);
		graphics.drawString("客服电话:000-0000000", getWidth() / 2, getHeight() / 7 * 3, Graphics.HCENTER | Graphics.TOP);
		graphics.drawString("客服邮箱:support@mail.example", getWidth() / 2, getHeight() / 7 << 2, Graphics.HCENTER | Graphics.TOP);
		graphics.drawString("游戏制作:示范团队", getWidth() / 2, getHeight() / 7 * 5, Graphics.HCENTER | Graphics.TOP);
		graphics.drawString("\u5f00\u53d1\u516c\u53f8", getWidth() / 2, getHeight() / 7 * 6, Graphics.HCENTER | Graphics.TOP);
	    break;

	// Difficulty choice: the green button at row difficulty, blue buttons at the two other rows,
	// and fixed labels at rows 1 to 3.
	case 0:
	    if(!hiddenOnce){
			playMusic(0);
	    }
	    graphics.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	    graphics.drawImage(this.greenButtonImage, getWidth() / 2, getHeight() / 4 * difficulty, Graphics.HCENTER | Graphics.TOP);
	    graphics.drawImage(this.blueButtonImage, getWidth() / 2, getHeight() / 4 * this.difficultyPos1, Graphics.HCENTER | Graphics.TOP);
	    graphics.drawImage(this.blueButtonImage, getWidth() / 2, getHeight() / 4 * this.difficultyPos2, Graphics.HCENTER | Graphics.TOP);
	    graphics.drawImage(this.returnImage, getWidth() - returnImage.getWidth(), getHeight() - returnImage.getHeight(), Graphics.TOP | Graphics.LEFT);
	    graphics.drawImage(this.easyImage, getWidth() / 2, getHeight() / 4 + 4, Graphics.HCENTER | Graphics.TOP);
	    graphics.drawImage(this.generalImage, getWidth() / 2, (getHeight() / 4 << 1) + 4, Graphics.HCENTER | Graphics.TOP);
	    graphics.drawImage(this.hardImage, getWidth() / 2, getHeight() / 4 * 3 + 4, Graphics.HCENTER | Graphics.TOP);
	    break;

	// Pause menu drawn over the board. drawGameScreen still animates tiles, but its row spawning
	// requires state 6, so the board does not grow here.
	case 1:
	    drawGameScreen();
	    graphics.drawImage(this.fixImage, 0, getHeight() - fixImage.getHeight(), Graphics.TOP | Graphics.LEFT);
	    graphics.drawImage(this.returnImage, getWidth() - returnImage.getWidth(), getHeight() - returnImage.getHeight(), Graphics.TOP | Graphics.LEFT);
	    graphics.drawImage(this.beijingMarkImage, getWidth()/2, getHeight()/4, Graphics.HCENTER | Graphics.TOP);
	    graphics.drawImage(this.greenButtonImage, getWidth() / 2, (getHeight() / 8) * pauseRow + 5,Graphics.HCENTER | Graphics.TOP);
	    graphics.drawImage(this.blueButtonImage, getWidth() / 2, (getHeight() / 8) * pauseRow2 + 5,Graphics.HCENTER | Graphics.TOP);
	    graphics.drawImage(this.blueButtonImage, getWidth() / 2, (getHeight() / 8) * this.pauseRow3 + 5,Graphics.HCENTER | Graphics.TOP);
	    graphics.drawImage(this.blueButtonImage, getWidth() / 2, (getHeight() / 8) * this.pauseRow4 + 5,Graphics.HCENTER | Graphics.TOP);
	    // pauseRow (2 to 5, in eighths of the height) picks which of the four labels is drawn
	    // green.
	    if (this.pauseRow == 2) {
		graphics.drawImage(this.returnGameGreenImage, getWidth() / 2, (getHeight() / 8 << 1) + 8,Graphics.HCENTER | Graphics.TOP);
	    } else {
		graphics.drawImage(this.returnGameBlueImage, getWidth() / 2, (getHeight() / 8 << 1) + 8,Graphics.HCENTER | Graphics.TOP);
	    }
	    if (pauseRow == 3) {
		graphics.drawImage(this.returnMenuGreenImage, getWidth() / 2, getHeight() / 8 * 3 + 8,Graphics.HCENTER | Graphics.TOP);
	    } else {
		graphics.drawImage(this.returnMenuBlueImage, getWidth() / 2, getHeight() / 8 * 3 + 8,Graphics.HCENTER | Graphics.TOP);
	    }
	    if(pauseRow == 4) {
			graphics.drawImage(this.helpGameGreenImage, getWidth() / 2, (getHeight() / 8 << 2) + 8,Graphics.HCENTER | Graphics.TOP);
	    } else {
		graphics.drawImage(this.helpGameBlueImage, getWidth() / 2, (getHeight() / 8 << 2) + 8,Graphics.HCENTER | Graphics.TOP);
	    }
	    if (this.pauseRow == 5) {
		graphics.drawImage(this.setGameGreenImage, getWidth() / 2, getHeight() / 8 * 5 + 8,Graphics.HCENTER | Graphics.TOP);
	    } else {
		graphics.drawImage(this.setGameBlueImage, getWidth() / 2, getHeight() / 8 * 5 + 8,Graphics.HCENTER | Graphics.TOP);
	    }
	    break;

	// Sound settings. The text box is built from a left cap, a mirrored right cap and repeated
	// middle tiles.
	case 2:
		if(!hiddenOnce) playMusic(0);
		graphics.drawImage(backgroundImage, 0, 0,  Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(textBoxImage,getWidth() / 6, getHeight() / 4,Graphics.TOP | Graphics.LEFT);
		graphics.drawRegion(textBoxImage, 0, 0, textBoxImage.getWidth(), textBoxImage.getHeight(), Sprite.TRANS_MIRROR, getWidth() / 6 * 5 - textBoxImage.getWidth(), getHeight() / 4,Graphics.TOP | Graphics.LEFT);
		 // The loop draws gap/tileWidth + 1 middle tiles, counting down. For example, with width
		 // 320, a 30 px cap and a 10 px middle tile, the caps sit at 53 and 235, the gap is 235 -
		 // 83 = 152, so j starts at 15 and 16 tiles are drawn from x 83.
		 for(int j = (getWidth() / 6 * 5 - textBoxImage.getWidth() - (getWidth() / 6 + textBoxImage.getWidth())) / textBoxImage2.getWidth(); j >= 0; j--)
            {
                graphics.drawImage(textBoxImage2, getWidth() / 6 + textBoxImage.getWidth() + textBoxImage2.getWidth() * j, getHeight() / 4,  Graphics.TOP | Graphics.LEFT);
            }
		graphics.drawImage(setMusicImage,getWidth()/2, getHeight()/4+setMusicImage.getHeight(), Graphics.HCENTER | Graphics.TOP);
		graphics.drawImage(openMusicImage,getWidth()/3, (getHeight()/3<<1) - openMusicImage.getHeight()/2, Graphics.HCENTER | Graphics.TOP);
		graphics.drawImage(closeMusicImage,(getWidth()/3<<1), (getHeight()/3<<1) - openMusicImage.getHeight()/2, Graphics.HCENTER | Graphics.TOP);
		// The arrow sits left of the option at third arrowPosition: 1 for the first option and 2
		// for the second. It is set from soundOn when the screen opens.
		graphics.drawImage(arrowImage,getWidth()/3 * this.arrowPosition - openMusicImage.getWidth(), (getHeight()/3<<1) - openMusicImage.getHeight()/3,Graphics.HCENTER | Graphics.TOP);
		graphics.drawImage(fixImage, 0, getHeight() - fixImage.getHeight(), Graphics.TOP| Graphics.LEFT);
		graphics.drawImage(returnImage, getWidth() - returnImage.getWidth(), getHeight() - returnImage.getHeight(), Graphics.TOP | Graphics.LEFT);
	    break;

	// About/help choice, laid out in the same two-button style as the mode choice.
	case 3:
		if(!hiddenOnce){
			playMusic(0);
	    }
	    graphics.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	    graphics.drawImage(this.fixImage, 0, getHeight() - fixImage.getHeight(), Graphics.TOP | Graphics.LEFT);
	    graphics.drawImage(this.returnImage, getWidth() - returnImage.getWidth(), getHeight() - returnImage.getHeight(), Graphics.TOP | Graphics.LEFT);
	    graphics.drawImage(this.greenButtonImage, getWidth() / 2, getHeight() / 3 * this.aboutSelection, Graphics.HCENTER | Graphics.TOP);
	    graphics.drawImage(this.blueButtonImage, getWidth() / 2, getHeight() / 3 * this.aboutOption, Graphics.HCENTER | Graphics.TOP);
	    if (this.aboutSelection == 1) {
		graphics.drawImage(this.aboutGreenImage, getWidth() / 2, (getHeight() / 3) + 3, Graphics.HCENTER | Graphics.TOP);
		graphics.drawImage(this.helpGameBlueImage, getWidth() / 2, (getHeight() / 3
			<< 1) + 3, Graphics.HCENTER | Graphics.TOP);
	    } else if (this.aboutSelection == 2) {
	    	graphics.drawImage(this.aboutBlueImage, getWidth() / 2, (getHeight() / 3) + 3, Graphics.HCENTER | Graphics.TOP);
	    	graphics.drawImage(this.helpGameGreenImage, getWidth() / 2, (getHeight() / 3
			<< 1) + 3, Graphics.HCENTER | Graphics.TOP);
	    }
	    break;

	// Ranking: rank numerals 1 to 5 in the left third and the five stored scores in the right
	// third, centred with drawNumber.
	case 4:
		if(!hiddenOnce) playMusic(0);
		graphics.drawImage(backgroundImage, 0, 0,  Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(fixImage, 0, getHeight() - fixImage.getHeight(), Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(returnImage, getWidth() - returnImage.getWidth(), getHeight() - returnImage.getHeight(), Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(rankImage,getWidth()/3, getHeight()/8, Graphics.HCENTER | Graphics.TOP);
		graphics.drawImage(redDigitImages[1],getWidth()/3, getHeight()/8<<1, Graphics.HCENTER | Graphics.TOP);
		graphics.drawImage(redDigitImages[2],getWidth()/3, getHeight()/8*3, Graphics.HCENTER | Graphics.TOP);
		graphics.drawImage(redDigitImages[3],getWidth()/3, getHeight()/8<<2, Graphics.HCENTER | Graphics.TOP);
		graphics.drawImage(redDigitImages[4],getWidth()/3, getHeight()/8*5, Graphics.HCENTER | Graphics.TOP);
		graphics.drawImage(redDigitImages[5],getWidth()/3, getHeight()/8*6, Graphics.HCENTER | Graphics.TOP);
		graphics.drawImage(totalImage,getWidth()/3<<1, getHeight()/8, Graphics.HCENTER | Graphics.TOP);
		drawNumber(graphics,""+score1,getWidth()/3<<1,getHeight()/8<<1,Graphics.HCENTER | Graphics.TOP, blueNumberImage);
		drawNumber(graphics,""+score2,getWidth()/3<<1,getHeight()/8*3,Graphics.HCENTER | Graphics.TOP, blueNumberImage);
		drawNumber(graphics,""+score3,getWidth()/3<<1,getHeight()/8<<2,Graphics.HCENTER | Graphics.TOP, blueNumberImage);
		drawNumber(graphics,""+score4,getWidth()/3<<1,getHeight()/8*5,Graphics.HCENTER | Graphics.TOP, blueNumberImage);
		drawNumber(graphics,""+bestScore,getWidth()/3<<1,getHeight()/8*6,Graphics.HCENTER | Graphics.TOP, blueNumberImage);
	    break;

	// Play state. The track depends on the stage, and survival mode (stage -1) picks it by
	// difficulty instead.
	case 6:
		if (stage == 0) {
		    playMusic(1);
		} else if (stage == 1) {
		    playMusic(4);
		} else if (stage == 2) {
		    playMusic(2);
		} else if (stage == 3) {
		    playMusic(3);
		} else if (stage == 4) {
		    playMusic(0);
		} else {
		    if(difficulty == 1)
			playMusic(3);
		    else if(difficulty == 2)
			playMusic(1);
		    else if(difficulty == 3)
			playMusic(2);
		    else
			playMusic(0);
		}

	    // The frame is drawn first and columns are compacted and matched afterwards, so tile moves
	    // from clearMatches show on the next frame.
	    drawGameScreen();
	    clearMatches();
	    // The transition effect is advanced and drawn last, with a full clip, so it overlays the
	    // board.
	    transition.advance();
	    graphics.setClip(0, 0, screenWidth, screenHeight);
	    transition.render(graphics);
	    break;

	// Replay prompt shown by checkGameOver: a lost-game banner and a text box with yes/no soft key
	// labels.
	case 8:
	    graphics.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	    graphics.drawImage(this.lostGameImage, getWidth() / 2, getHeight() / 3, Graphics.HCENTER | Graphics.TOP);
	    graphics.drawImage(this.textBoxImage, getWidth() / 12, getHeight() / 2, Graphics.LEFT | Graphics.TOP);
	    graphics.drawRegion(textBoxImage, 0, 0, textBoxImage.getWidth(), textBoxImage.getHeight(), Sprite.TRANS_MIRROR, getWidth() / 12 * 11 - textBoxImage.getWidth(), getHeight() / 2,Graphics.LEFT | Graphics.TOP);
	    int j = (getWidth() / 12 * 11 - textBoxImage.getWidth() - (getWidth() / 12 + textBoxImage.getWidth())) / textBoxImage2.getWidth();
            for(; j >= 0; j--)
            {
                graphics.drawImage(textBoxImage2, getWidth() / 12 + textBoxImage.getWidth() + textBoxImage2.getWidth() * j, getHeight() / 2,  Graphics.LEFT | Graphics.TOP);
            }
		// The cursor is drawn through Cursor.update, which receives the Graphics. The clip is
		// reset afterwards.
		cursor.update(graphics);
		graphics.setClip(0, 0, screenWidth, screenHeight);
	    graphics.setColor(0xff0000);
	    graphics.setFont(font);
        graphics.drawString("\u662f\u5426\u91cd\u73a9\u672c\u5173\uff1f", getWidth()/2, getHeight()/2+15, Graphics.HCENTER
			| Graphics.TOP);
        graphics.drawImage(yesImage, 0, getHeight() - yesImage.getHeight(), Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(noImage, getWidth() - noImage.getWidth(), getHeight() - noImage.getHeight(), Graphics.TOP | Graphics.LEFT);
		break;

	// Loading screen. progressUnit is one thirtieth of the bar width, and run adds 1 to stageTicks
	// per tick, so the bar fills after about 30 ticks.
	case 9:
	    int progressUnit = loading1Image.getWidth() / 30;
	    graphics.drawImage(beijing2Image, 0, 0, Graphics.TOP | Graphics.LEFT);
	    graphics.drawImage(loadingZiImage, getWidth() / 2, getHeight() / 2-40,  Graphics.HCENTER | Graphics.TOP);
	    graphics.drawImage(loadingImage, getWidth() / 2, getHeight() / 2,  Graphics.HCENTER | Graphics.TOP);
	    // The clip reveals the full bar only up to progressUnit*stageTicks. For example, a 150 px
	    // bar gives a unit of 5, so at stageTicks 12 the first 60 px show and the bar completes at
	    // 30.
	    graphics.setClip((getWidth()-loading1Image.getWidth())/2,getHeight() / 2,progressUnit*stageTicks,loading1Image.getHeight());
	    graphics.drawImage(loading1Image, getWidth() / 2, getHeight() / 2+1,  Graphics.HCENTER | Graphics.TOP);
	    // When the bar completes, stage 0 goes to the tutorial prompt and any other stage resets
	    // the board state and enters play with a fresh transition.
	    if(progressUnit*stageTicks>= loading1Image.getWidth() && stage == 0){
	    	state = 14;
	    }else if(progressUnit*stageTicks>= loading1Image.getWidth()){
	    	try {
				resetGame();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    	state = 6;
	    	transition.reset();
	    }
	    break;

	case 10:
	    drawQuitPrompt();
	    break;

	// Control help page of fixed text lines at ninths of the height.
	case 12:
		if(!hiddenOnce) playMusic(0);
		graphics.drawImage(backgroundImage, 0, 0,  Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(returnImage, getWidth() - returnImage.getWidth(), getHeight() - returnImage.getHeight(), Graphics.TOP | Graphics.LEFT);
		 graphics.setColor(0xffffff);
			graphics.setFont(font);
		    graphics.drawString("\u64cd\u4f5c\u5e2e\u52a9", getWidth() / 2, getHeight() / 9, Graphics.HCENTER | Graphics.TOP);
			graphics.drawString("\u6309\u4e0a\u952e\u3001\u6570\u5b572\u952e\u53d1\u5c04", getWidth() / 2, (getHeight() / 9<<1)+10, Graphics.HCENTER | Graphics.TOP);
			graphics.drawString("\u6309\u4e2d\u952e\u3001\u6570\u5b575\u952e\u5438\u53d6", getWidth() / 2, getHeight() / 9*3+10, Graphics.HCENTER | Graphics.TOP);
			graphics.drawString("\u6309\u5de6\u952e\u3001\u6570\u5b574\u952e\u5411\u5de6\u79fb\u52a8", getWidth() / 2, (getHeight() / 9<<2)+10, Graphics.HCENTER | Graphics.TOP);
			graphics.drawString("\u6309\u53f3\u952e\u3001\u6570\u5b576\u952e\u5411\u53f3\u79fb\u52a8", getWidth() / 2, getHeight() / 9*5+10, Graphics.HCENTER | Graphics.TOP);
			graphics.drawString("\u751f\u5b58\u6a21\u5f0f\u79ef\u5206\u4f1a\u8ba1\u5165\u6392\u884c\u699c", getWidth() / 2, getHeight() / 9*6+10, Graphics.HCENTER | Graphics.TOP);
		break;

	case 13:
	{
	    drawReturnPrompt();
	    break;
	}
	case 14:
	{
	    drawTeachPrompt();
	    break;
	}
	case 15:
	{
	    clearMatches();
	    drawTutorial();
	    break;
	}
	// New/continue choice. menuRow1 is the green row and menuRow2 the blue one, both in thirds of
	// the height.
	case 16:
{		if(!hiddenOnce){
			playMusic(0);
	    }
	graphics.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	graphics.drawImage(greenButtonImage, getWidth() / 2, (getHeight() / 3) * this.menuRow1,Graphics.HCENTER | Graphics.TOP);
	graphics.drawImage(blueButtonImage, getWidth() / 2, (getHeight() / 3) * this.menuRow2,Graphics.HCENTER | Graphics.TOP);
	// When menuRow1 is 1 the first option is highlighted; otherwise the labels are drawn in the
	// opposite colours.
	if(this.menuRow1 == 1){
    	graphics.drawImage(this.newGameGreenImage, getWidth() / 2, (getHeight() / 3 * this.menuRow1) + 3, Graphics.HCENTER | Graphics.TOP);
    	graphics.drawImage(this.jixuGameBlueImage, getWidth() / 2, (getHeight()/ 3 * this.menuRow2) + 3, Graphics.HCENTER | Graphics.TOP);
    }
    else {
    	graphics.drawImage(this.newGameBlueImage, getWidth() / 2, (getHeight()/ 3 * this.menuRow2) + 3, Graphics.HCENTER | Graphics.TOP);
    	graphics.drawImage(this.jixuGameGreenImage, getWidth() / 2, (getHeight() / 3 * menuRow1) + 3, Graphics.HCENTER | Graphics.TOP);
    }

    graphics.drawImage(this.returnImage, getWidth() - returnImage.getWidth(), getHeight() - returnImage.getHeight(), Graphics.TOP | Graphics.LEFT);
	   break;
	}
	case 17:
	{
	    drawEmptyRecords();
	    break;
	}
	// Level result overlay. It runs every frame and keeps the cursor in state 6 until a key is
	// pressed.
	case 18:
    {
	    drawGameScreen();
	    cursor.setState(6);
	    currentScore = totalScore;
	    clearScore = clearCount;
	    // Ticks are 100 ms apart, so dividing by 10 gives whole seconds. For example, 347 ticks
	    // show as 34.
	    elapsedSeconds = elapsedTicks /10;
	    // Stores the cumulative total in this level's slot, so the chain below can take
	    // differences between consecutive slots.
	    if(levelIndex == 0){
	    	levelScores[0] = currentScore;
	    }else if(levelIndex == 1){
	    	levelScores[1] = currentScore;
	    }else if(levelIndex == 2){
	    	levelScores[2] = currentScore;
	    }else if(levelIndex == 3){
	    	levelScores[3] = currentScore;
	    }else if(levelIndex == 4){
	    	levelScores[4] = currentScore;
	    }
	    graphics.drawImage(beijingMarkImage, getWidth()/2, getHeight()/3, Graphics.HCENTER | Graphics.TOP);
	    graphics.drawImage(markLanImage, getWidth()/2, getHeight()/3-markLanImage.getHeight(), Graphics.HCENTER | Graphics.TOP);
	    graphics.drawImage(markImage, getWidth()/2, getHeight()/3-markLanImage.getHeight()+2, Graphics.HCENTER | Graphics.TOP);
	    graphics.drawImage(timeImage, getWidth()/2-timeImage.getWidth()+5, getHeight()/7*3-timeImage.getHeight()+5, Graphics.HCENTER | Graphics.TOP);
	    graphics.drawImage(colonGreenImage, getWidth()/2-colonGreenImage.getWidth(), getHeight()/7*3-timeImage.getHeight()+2+5, Graphics.HCENTER | Graphics.TOP);
	    drawNumber(graphics,""+elapsedSeconds,getWidth()/2+miaoImage.getWidth(),getHeight()/7*3-timeImage.getHeight()+2+5,Graphics.HCENTER | Graphics.TOP, yellowNumberImage);
	    graphics.drawImage(miaoImage, getWidth()/2+timeImage.getWidth()+5, getHeight()/7*3-timeImage.getHeight()+5, Graphics.HCENTER | Graphics.TOP);
	    graphics.drawImage(markTiaoImage, getWidth()/2, getHeight()/7*3+5, Graphics.HCENTER | Graphics.TOP);
	    graphics.drawImage(lianjiImage, getWidth()/2-timeImage.getWidth()+5, getHeight()/7*3+timeImage.getHeight()+4, Graphics.HCENTER | Graphics.TOP);
	    graphics.drawImage(colonLianjiImage, getWidth()/2-colonLianjiImage.getWidth(), getHeight()/7*3+timeImage.getHeight()+5, Graphics.HCENTER | Graphics.TOP);
	    drawNumber(graphics,""+clearScore,getWidth()/2+xiaochuImage.getWidth()/2,getHeight()/7*3+timeImage.getHeight()+5,Graphics.HCENTER | Graphics.TOP, yellowNumberImage);
	    graphics.drawImage(xiaochuImage, getWidth()/2-timeImage.getWidth()+5, getHeight()/7*3+(timeImage.getHeight()<<1)+9, Graphics.HCENTER | Graphics.TOP);
	    graphics.drawImage(colonXiaochuImage, getWidth()/2-colonXiaochuImage.getWidth(), getHeight()/7*3+(timeImage.getHeight()<<1)+11, Graphics.HCENTER | Graphics.TOP);
	    // diffScore is this level's share of totalScore. bonusPoints removes the flat 600 per
	    // clear and divides by 100, which gives the number of tiles cleared. For example, two
	    // clears of 3 and 4 tiles add 900 + 1000 = 1900, and (1900 - 1200) / 100 = 7.
	    if(levelIndex == 0){
	    	// Level 0 of a later stage is measured against slot 4, the last snapshot of the
	    	// previous stage. Stage 0 zeroes that slot first so its first level counts from 0.
	    	if(stage !=0){
	    		diffScore = (levelScores[0]-levelScores[4]);
	    		bonusPoints = (levelScores[0]-levelScores[4]-clearCount*600)/100;
	    	}else{
	    		levelScores[4] = 0;
	    		diffScore = (levelScores[0]-levelScores[4]);
	    		bonusPoints = (levelScores[0]-levelScores[4]-clearCount*600)/100;
	    	}
	    } else if(levelIndex == 1){
	    	diffScore = (levelScores[1]- levelScores[0]);
	    	bonusPoints = (levelScores[1]- levelScores[0]-clearCount*600)/100;
	    }else if(levelIndex == 2){
	    	diffScore = (levelScores[2]- levelScores[1]);
	    	bonusPoints = (levelScores[2]- levelScores[1]-clearCount*600)/100;
	    }else if(levelIndex == 3){
	    	diffScore = (levelScores[3]- levelScores[2]);
	    	bonusPoints = (levelScores[3]- levelScores[2]-clearCount*600)/100;
	    }else if(levelIndex == 4){
	    	diffScore = (levelScores[4]- levelScores[3]);
	    	bonusPoints = (levelScores[4]- levelScores[3]-clearCount*600)/100;
	    }
	    drawNumber(graphics,""+bonusPoints,getWidth()/2+timeImage.getWidth()/2,getHeight()/7*3+(timeImage.getHeight()<<1)+12,Graphics.HCENTER | Graphics.TOP, blueNumberImage);
	    graphics.drawImage(markTiaoImage, getWidth()/2, getHeight()/3<<1, Graphics.HCENTER | Graphics.TOP);
	    graphics.drawImage(totalImage, getWidth()/2-timeImage.getWidth()+5, (getHeight()/3<<1)+timeImage.getHeight(), Graphics.HCENTER | Graphics.TOP);
	    graphics.drawImage(colonZongfenImage, getWidth()/2-colonZongfenImage.getWidth(), (getHeight()/3<<1)+timeImage.getHeight()+2, Graphics.HCENTER | Graphics.TOP);
	    drawNumber(graphics,""+diffScore,getWidth()/2+timeImage.getWidth()-(colonZongfenImage.getWidth()<<1),(getHeight()/3<<1)+timeImage.getHeight()+3,Graphics.HCENTER | Graphics.TOP, yellowNumberImage);
	    // The bottom-left label is swapped for fix1Image on this screen. It is placed using the
	    // height of the other label image.
	    graphics.drawImage(fix1Image, 0, getHeight() - fixImage.getHeight(), Graphics.TOP | Graphics.LEFT);
	    break;
    }
	case 19:
	    drawClearPrompt();
	    break;

	case 20:
		drawAboutScreen();
	    break;

	default:
	    break;
	}
    }

    /**
     * Exit screen: a black background, a centred image, three centred text lines and yes/no
     * labels.
     */
    private void drawAboutScreen() {
    	graphics.setColor(0x000000);
	    graphics.fillRect(0, 0, screenWidth, screenHeight);
        	graphics.drawImage(lastImage,screenWidth/2,(screenHeight-lastImage.getHeight())/2, Graphics.HCENTER
				| Graphics.TOP);
	    graphics.setColor(0xffffff);
	    graphics.setFont(font);
        graphics.drawString("更多精彩游戏", screenWidth/2, screenHeight/2-10, Graphics.HCENTER
			| Graphics.TOP);
        graphics.drawString("尽在游戏频道", screenWidth/2, screenHeight/2+10, Graphics.HCENTER
			| Graphics.TOP);
        graphics.drawString("wap.games.example", screenWidth/2, screenHeight/2+30, Graphics.HCENTER
			| Graphics.TOP);
        graphics.drawImage(yesImage, 0, screenHeight - yesImage.getHeight(), Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(noImage, screenWidth - noImage.getWidth(), screenHeight - noImage.getHeight(), Graphics.TOP | Graphics.LEFT);
	}

    /**
     * Prompt in the lower quarter, using the same cap-and-middle text box as the other prompts but
     * spanning the full width.
     */
    private void drawClearPrompt() {
		graphics.drawImage(this.textBoxImage, 0, this.getHeight() / 4 * 3, Graphics.LEFT | Graphics.TOP);
		graphics.drawRegion(this.textBoxImage, 0, 0, this.textBoxImage.getWidth(), this.textBoxImage.getHeight(), Sprite.TRANS_MIRROR,
			this.getWidth()
				- this.textBoxImage.getWidth(), this.getHeight() / 4 * 3, Graphics.LEFT
				| Graphics.TOP);
		for (int j = (this.getWidth() - this.textBoxImage.getWidth() - this.textBoxImage.getWidth())
			/ this.textBoxImage2.getWidth(); j >= 0; j--) {
			this.graphics.drawImage(this.textBoxImage2, this.textBoxImage.getWidth() + this.textBoxImage2.getWidth()
				* j, this.getHeight() / 4 * 3, Graphics.LEFT | Graphics.TOP);
		}
		this.graphics.setColor(0xff0000);
		this.graphics.setFont(font);
		this.graphics.drawString("是否清除之前的进度?", this.getWidth() / 2, this.getHeight() / 4 * 3 + 15, Graphics.HCENTER
			| Graphics.TOP);
		 graphics.drawImage(yesImage, 0, this.getHeight() - this.yesImage.getHeight(), Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(noImage, this.getWidth() - this.noImage.getWidth(), this.getHeight()
				- this.noImage.getHeight(), Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Images for the loading screen. releaseLoadingImages drops the same four fields.
	 */
	private void loadLoadingImages() throws IOException
    {
	    beijing2Image = Image.createImage("/beijing2.png");
		loadingImage = Image.createImage("/loading.png");
		loading1Image = Image.createImage("/loading1.png");
		loadingZiImage = Image.createImage("/loading_zi.png");
    }

    /**
     * The load/release pairs below each null exactly the fields their loader set and then call
     * System.gc, so one screen's images can be reclaimed before the next set is created.
     */
    private void releaseLoadingImages(){
    	beijing2Image = null;
    	loadingImage = null;
  		loading1Image = null;
  		loadingZiImage = null;
  		System.gc();
    }

    /**
     * New/continue screen set. backgroundImage is shared by many screens, and each loader simply
     * overwrites it.
     */
    private void loadSelectImages() throws IOException
    {
    	backgroundImage =Image.createImage("/beijing3.png");
		blueButtonImage =Image.createImage("/Bluebutton.png");
		greenButtonImage = Image.createImage("/Greenbutton.png");
		newGameGreenImage = Image.createImage("/new_game_green.png");
		newGameBlueImage = Image.createImage("/new_game_blue.png");
		jixuGameGreenImage = Image.createImage("/jixu_game_green.png");
		jixuGameBlueImage = Image.createImage("/jixu_game_blue.png");
    }
    private void releaseSelectImages(){
    	 newGameGreenImage=null;
  	     newGameBlueImage=null;
  		 jixuGameGreenImage=null;
  		 jixuGameBlueImage=null;
  	 backgroundImage=null;
     blueButtonImage=null;
 	 greenButtonImage=null;
  		System.gc();
    }

    /**
     * Main menu set. menuIcons index matches menuSelection: 0 to 3.
     */
    private void loadMainMenuImages() throws IOException
    {
    	backgroundImage = Image.createImage("/beijing9.png");
		 buttonImage = Image.createImage("/Button.png");
         chassisImage = Image.createImage("/Chassis.png");
		 menuIcons[0] = Image.createImage("/gamestart.png");
		 menuIcons[1] = Image.createImage("/paihangbang.png");
		 menuIcons[2] = Image.createImage("/setgame.png");
		 menuIcons[3] = Image.createImage("/helpgame.png");
    }
    private void releaseMainMenuImages(){
  	 backgroundImage=null;
      buttonImage=null;
     chassisImage=null;
     menuIcons[0]=null;
     menuIcons[1]=null;
	 menuIcons[2]=null;
	 menuIcons[3]=null;
  		System.gc();
    }

    /**
     * Mode choice set.
     */
    private void loadModeImages() throws IOException
    {
		 backgroundImage=Image.createImage("/beijing2.png");
	     blueButtonImage=Image.createImage("/Bluebutton.png");
	     greenButtonImage=Image.createImage("/Greenbutton.png");
		 guankaGreenImage=Image.createImage("/guankagreen.png");
		 guankaBlueImage=Image.createImage("/guankablue.png");
		 shengcunGreenImage=Image.createImage("/shengcungreen.png");
		 shengcunBlueImage=Image.createImage("/shengcunblue.png");
    }
    private void releaseModeImages(){
    	backgroundImage=null;
    	 blueButtonImage=null;
    	 greenButtonImage=null;
    	 guankaGreenImage=null;
    	 guankaBlueImage=null;
    	 shengcunGreenImage=null;
    	 shengcunBlueImage=null;
      System.gc();
    }
    /**
     * Stage select set. levelImages pairs each stage's normal icon (even index) with its
     * highlighted one (odd index).
     */
    private void loadLevelImages() throws IOException
    {
    	 backgroundImage=Image.createImage("/beijing2.png");
    	 selectGuankaImage = Image.createImage("/select_guanka.png");
    	 levelImages[0] = Image.createImage("/1-1.png");
    	 levelImages[1] = Image.createImage("/1-2.png");
    	 levelImages[2] = Image.createImage("/2-1.png");
    	 levelImages[3] = Image.createImage("/2-2.png");
    	 levelImages[4] = Image.createImage("/3-1.png");
    	 levelImages[5] = Image.createImage("/3-2.png");
    	 levelImages[6] = Image.createImage("/4-1.png");
    	 levelImages[7] = Image.createImage("/4-2.png");
    	 levelImages[8] = Image.createImage("/5-1.png");
    	 levelImages[9] = Image.createImage("/5-2.png");
         lockImage = Image.createImage("/lock.png");
    }
    private void releaseLevelImages(){
    	backgroundImage=null;
     selectGuankaImage = null;
	 levelImages[0] = null;
	 levelImages[1] = null;
	 levelImages[2] = null;
	 levelImages[3] = null;
	 levelImages[4] = null;
	 levelImages[5] = null;
	 levelImages[6] = null;
	 levelImages[7] = null;
	 levelImages[8] = null;
	 levelImages[9] = null;
	 lockImage = null;
     System.gc();
    }
    /**
     * Releases the difficulty screen's images, which are loaded inline in the mode-choice key
     * handler.
     */
    private void releaseButtonImages(){
    	backgroundImage=null;
   	    blueButtonImage=null;
  	    greenButtonImage=null;
		easyImage =null;
		generalImage = null;
		hardImage = null;
   	   System.gc();
    }
    /**
     * Sound settings set.
     */
    private void loadMusicImages() throws IOException
    {
    	backgroundImage =Image.createImage("/beijing1.png");
    	setMusicImage = Image.createImage("/setMusic.png");
    	openMusicImage = Image.createImage("/openMusic.png");
         closeMusicImage = Image.createImage("/closeMusic.png");
    }
    private void releaseMusicImages(){
    	backgroundImage=null;
    	 setMusicImage=null;
    	 openMusicImage=null;
    	 closeMusicImage=null;
     		System.gc();
    }
	/**
	 * Notice shown when continue finds no saved progress, with only a return label.
	 */
	private void drawEmptyRecords() {
		graphics.drawImage(this.backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(this.textBoxImage, this.getWidth() / 12, this.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
		graphics.drawRegion(this.textBoxImage, 0, 0, this.textBoxImage.getWidth(), this.textBoxImage.getHeight(), Sprite.TRANS_MIRROR,
			this.getWidth() / 12 * 11 - this.textBoxImage.getWidth(), this.getHeight() / 2, Graphics.LEFT
				| Graphics.TOP);
		for (int j = (this.getWidth() / 12 * 11 - this.textBoxImage.getWidth() - (this
			.getWidth() / 12 + this.textBoxImage.getWidth()))
			/ this.textBoxImage2.getWidth(); j >= 0; j--) {
			this.graphics.drawImage(this.textBoxImage2, this.getWidth() / 12 + this.textBoxImage.getWidth() + this.textBoxImage2
				.getWidth()
				* j, this.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
		}
		graphics.setColor(0xff0000);
		graphics.setFont(font);
		graphics.drawString("没有任何记录！", this.getWidth() / 2, this.getHeight() / 2 + 13,
			Graphics.HCENTER | Graphics.TOP);
		graphics.drawImage(this.returnImage, this.getWidth() - this.returnImage.getWidth(), this.getHeight()
			- this.returnImage.getHeight(), Graphics.LEFT | Graphics.TOP);
	}

    /**
     * Loads every play-screen image. The background is first chosen by difficulty and then
     * overridden by stage. Stage mode runs with difficulty 0 and survival with stage -1, so on
     * those paths only one of the two blocks matches.
     */
    private void loadGameImages()
    {
	    try{
		lostGameImage=Image.createImage("/lostgame.png");
	       if(difficulty == 1) {
	backgroundImage = Image.createImage("/beijing1.png");
	    } else if(difficulty == 2) {
	backgroundImage = Image.createImage("/beijing2.png");
	    } else if(difficulty == 3) {
	backgroundImage = Image.createImage("/beijing5.png");
	    }
    		if(stage == 0){
    		backgroundImage = Image.createImage("/beijing5.png");
    	}
	else if(stage == 1){
    		 backgroundImage=Image.createImage("/beijing2.png");
    	}
	else if(stage == 2){
    		backgroundImage=Image.createImage("/beijing1.png");
    	}
    	else if(stage == 3){
    		backgroundImage=Image.createImage("/beijing3.png");
    	}
    	else if(stage == 4){
    		backgroundImage=Image.createImage("/Beijing4.png");
    	}
    	// Resetting the energy multiplier and the cursor state here means every level start or
    	// reload begins with an empty bar.
    	this.scoreMultiplier = 0;
    	cursor.setState(0);
    	frameImages[0] = Image.createImage("/Frame1.png");
   	 frameImages[1] = Image.createImage("/Frame2.png");
   	 frameImages[2] = Image.createImage("/Frame3.png");
   	 frameImages[3] = Image.createImage("/Frame4.png");
   	 frameImages[4] = Image.createImage("/Frame5.png");
   	 pauseImage = Image.createImage("/Pause.png");
   	 energyImage = Image.createImage("/Energy.png");
   	 energy2Image = Image.createImage("/Energy2.png");
   	newsImage = Image.createImage("/News.png");
	news2Image=Image.createImage("/News2.png");
   	guanka1Image= Image.createImage("/guanka1.png");
   	colonImage = Image.createImage("/colon.png");
   	greenDigitImages[0] = Image.createImage("/green0.png");
   	greenDigitImages[1] = Image.createImage("/green1.png");
   	greenDigitImages[2] = Image.createImage("/green2.png");
   	greenDigitImages[3] = Image.createImage("/green3.png");
   	greenDigitImages[4] = Image.createImage("/green4.png");
	greenDigitImages[5] = Image.createImage("/green5.png");
   	greenDigitImages[6] = Image.createImage("/green6.png");
   	greenDigitImages[7] = Image.createImage("/green7.png");
   	greenDigitImages[8] = Image.createImage("/green8.png");
   	greenDigitImages[9] = Image.createImage("/green9.png");
	gangImage = Image.createImage("/gang.png");
	totalImage = Image.createImage("/total.png");
	 readyImage = Image.createImage("/ready.png");
	 goImage = Image.createImage("/go.png");
	 markLanImage = Image.createImage("/mark_lan.png");
	 markTiaoImage =Image.createImage("/mark_tiao.png");
	 markImage =Image.createImage("/mark.png");
	 timeImage =Image.createImage("/time.png");
	 colonGreenImage =Image.createImage("/colon_green.png");
	 colonZongfenImage =Image.createImage("/colon_zongfen.png");
	 colonLianjiImage =Image.createImage("/colon_lianji.png");
	 colonXiaochuImage =Image.createImage("/colon_xiaochu.png");
	 lianjiImage =Image.createImage("/lianji.png");
	 xiaochuImage =Image.createImage("/xiaochu.png");
	 youImage =Image.createImage("/you.png");
	 xiImage =Image.createImage("/xi.png");
	 shengImage =Image.createImage("/sheng.png");
	 liImage =Image.createImage("/li.png");
	 miaoImage=Image.createImage("/miao.png");
	    }catch(Exception e){
       	 // A failure stops loading at that image and leaves the later fields as they were.
       	 e.printStackTrace();
       }
    }
    /**
     * Drops every image set by loadGameImages except lostGameImage, which clearBackground handles.
     */
    private void releaseGameImages(){
    	news2Image = null;
	 miaoImage=null;
	 youImage=null;
	 xiImage=null;
	 shengImage=null;
	 liImage=null;
	 xiaochuImage=null;
 	 lianjiImage=null;
 	 colonXiaochuImage=null;
 	 colonLianjiImage=null;
	 colonZongfenImage=null;
	 colonGreenImage=null;
	 timeImage=null;
		 markImage=null;
		 markTiaoImage= null;
		 markLanImage=null;
	 readyImage = null;
	 goImage = null;
  	 backgroundImage=null;
  	 frameImages[0] = null;
	 frameImages[1] = null;
	frameImages[2] = null;
	frameImages[3] = null;
  	frameImages[4] = null;
  	pauseImage = null;
  	energyImage = null;
  	energy2Image = null;
  	newsImage = null;
  	guanka1Image= null;
  	colonImage = null;
  	greenDigitImages[0] = null;
  	greenDigitImages[1] = null;
  	greenDigitImages[2] = null;
  	greenDigitImages[3] = null;
  	greenDigitImages[4] = null;
	 greenDigitImages[5] = null;
  	 greenDigitImages[6] = null;
  	 greenDigitImages[7] = null;
  	 greenDigitImages[8] = null;
  	 greenDigitImages[9] = null;
	 gangImage = null;
	 totalImage = null;
   	   System.gc();
    }
    /**
     * Draws the board and the top and bottom bars. It also moves the cursor, spawns rows, checks
     * for game over and detects a full energy bar, so calling it advances the game.
     */
    private void drawGameScreen()
    {
		// Converted to 1-based numbers for the header digits. Survival's stage -1 gives 0, which
		// selects the shorter header below.
		stageNumber=stage+1;
		levelNumber=levelIndex+1;
    	String s2=null;
		// The header score is totalScore in stage mode and bonusScore in survival.
		if(stage>=0){
			s2=""+totalScore;
		}
		else if(difficulty>0){
			 s2=""+this.bonusScore;
		}
	      // Stage backgrounds. Each sprite layer is drawn before the full clip is restored and the
	      // corner frames go on top.
	      if(stage == 0) {
	    	  graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	    	  sprites.effectAnim29.drawAtPosition(graphics, -bgX1, -bgY1);
	        	sprites.effectAnim30.drawAtPosition(graphics, -bgX2, -bgY2);
	        	graphics.setClip(0, 0, screenWidth, screenHeight);
	        	graphics.drawImage(frameImages[4], 0, 0,  Graphics.TOP | Graphics.LEFT);
	      	  graphics.drawImage(frameImages[4], getWidth()-frameImages[4].getWidth(), 0,  Graphics.TOP | Graphics.LEFT);
	      }
	        else if(stage == 1) {
	        	graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	        	sprites.effectAnim5.drawAtPosition(graphics, -layer1X1, -layer1Y1);
	        	sprites.effectAnim6.drawAtPosition(graphics, -layer1X2, -layer1Y2);
	        	sprites.effectAnim7.drawAtPosition(graphics, -layer1X3, -layer1Y3);
	        	sprites.effectAnim8.drawAtPosition(graphics, -layer1X4, -layer1Y4);
	        	graphics.setClip(0, 0, screenWidth, screenHeight);
	      	  graphics.drawImage(frameImages[1], 0, 0,  Graphics.TOP | Graphics.LEFT);
	      	  graphics.drawImage(frameImages[1], getWidth()-frameImages[1].getWidth(), 0,  Graphics.TOP | Graphics.LEFT);
	      	  graphics.drawImage(frameImages[1], 0, frameImages[1].getHeight(),  Graphics.TOP | Graphics.LEFT);
	      	  graphics.drawImage(frameImages[1], getWidth()-frameImages[1].getWidth(), frameImages[1].getHeight(),  Graphics.TOP | Graphics.LEFT);
	        }
	        else if(stage == 2) {
	        	graphics.setClip(0, 0, screenWidth, screenHeight);
	        	graphics.drawImage(backgroundImage, 0, 0,  Graphics.TOP | Graphics.LEFT);
	        	graphics.drawImage(frameImages[0], 0, 0,  Graphics.TOP | Graphics.LEFT);
	          	 graphics.drawImage(frameImages[0], getWidth()-frameImages[0].getWidth(), 0,  Graphics.TOP | Graphics.LEFT);
	          	 graphics.drawImage(frameImages[0], 0, frameImages[0].getHeight(),  Graphics.TOP | Graphics.LEFT);
	          	 graphics.drawImage(frameImages[0], getWidth()-frameImages[0].getWidth(), frameImages[0].getHeight(),  Graphics.TOP | Graphics.LEFT);
	      }else if(stage == 3){
	      	graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
              // Each later sprite in the stage 3 chain is drawn only once the one before it has
              // reached x 15, so sprites still waiting off to the left are skipped.
              sprites.effectAnim9.drawAtPosition(graphics, -stage3X, -stage3Y);
              if(stage3X>=15)
              sprites.effectAnim10.drawAtPosition(graphics, -stage3X2, -stage3Y2);
              if(stage3X2>=15)
              sprites.effectAnim11.drawAtPosition(graphics, -stage3X3, -stage3Y3);
              if(stage3X3>=15)
              sprites.effectAnim12.drawAtPosition(graphics, -stage3X4, -stage3Y4);
              if(stage3X4>=15)
              sprites.effectAnim13.drawAtPosition(graphics, -stage3X5, -stage3Y5);
              if(stage3X5>=15)
              sprites.effectAnim14.drawAtPosition(graphics, -stage3X6, -stage3Y6);
              if(stage3X6>=15)
              sprites.effectAnim15.drawAtPosition(graphics, -stage3X7, -stage3Y7);
              if(stage3X7>=15)
              sprites.effectAnim16.drawAtPosition(graphics, -stage3X8, -stage3Y8);
              if(stage3X8>=15)
              sprites.effectAnim17.drawAtPosition(graphics, -stage3X9, -stage3Y9);
              if(stage3X9>=15)
              sprites.effectAnim18.drawAtPosition(graphics, -stage3X10, -stage3Y10);
              if(stage3X10>=15)
              sprites.effectAnim19.drawAtPosition(graphics, -stage3X11, -stage3Y11);
              if(stage3X11>=15)
              sprites.effectAnim20.drawAtPosition(graphics, -stage3X12, -stage3Y12);
              if(stage3X12>=15)
              sprites.effectAnim21.drawAtPosition(graphics, -stage3X13, -stage3Y13);
              if(stage3X13>=15)
              sprites.effectAnim22.drawAtPosition(graphics, -stage3X14, -stage3Y14);
              if(stage3X14>=15)
              sprites.effectAnim23.drawAtPosition(graphics, -stage3X15, -stage3Y15);
              if(stage3X15>=15)
              sprites.effectAnim24.drawAtPosition(graphics, -stage3X16, -stage3Y16);
              if(stage3X16>=15)
              sprites.effectAnim25.drawAtPosition(graphics, -stage3X17, -stage3Y17);
              if(stage3X17>=15)
              sprites.effectAnim26.drawAtPosition(graphics, -stage3X18, -stage3Y18);
              if(stage3X18>=15)
              sprites.effectAnim27.drawAtPosition(graphics, -stage3X19, -stage3Y19);
              graphics.setClip(0, 0, screenWidth, screenHeight);
              graphics.drawImage(frameImages[2], 0, 0,  Graphics.TOP | Graphics.LEFT);
          	  graphics.drawImage(frameImages[2], getWidth()-frameImages[2].getWidth(), 0,  Graphics.TOP | Graphics.LEFT);
          	  graphics.drawImage(frameImages[2], 0, frameImages[2].getHeight(),  Graphics.TOP | Graphics.LEFT);
          	  graphics.drawImage(frameImages[2], getWidth()-frameImages[2].getWidth(), frameImages[2].getHeight(),  Graphics.TOP | Graphics.LEFT);
          }else if(stage == 4){
          	graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
          	graphics.setClip(0, 0, screenWidth, screenHeight);
          	graphics.drawImage(frameImages[3], 0, 0,  Graphics.TOP | Graphics.LEFT);
          	graphics.drawImage(frameImages[3], getWidth()-frameImages[3].getWidth(), 0,  Graphics.TOP | Graphics.LEFT);
          	graphics.drawImage(frameImages[3], 0, frameImages[3].getHeight(),  Graphics.TOP | Graphics.LEFT);
          	graphics.drawImage(frameImages[3], getWidth()-frameImages[3].getWidth(), frameImages[3].getHeight(),  Graphics.TOP | Graphics.LEFT);
          }
	      // Survival backgrounds reuse the frame and sprite styles of stages 2, 1 and 0 for
	      // difficulties 1, 2 and 3.
	      if(difficulty == 1) {
	    	  graphics.setClip(0, 0, screenWidth, screenHeight);
	    	  graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	    	  graphics.drawImage(frameImages[0], 0, 0,  Graphics.TOP | Graphics.LEFT);
	      	  graphics.drawImage(frameImages[0], getWidth()-frameImages[0].getWidth(), 0,  Graphics.TOP | Graphics.LEFT);
	      	  graphics.drawImage(frameImages[0], 0, frameImages[0].getHeight(),  Graphics.TOP | Graphics.LEFT);
	      	  graphics.drawImage(frameImages[0], getWidth()-frameImages[0].getWidth(), frameImages[0].getHeight(),  Graphics.TOP | Graphics.LEFT);
	          } else if(difficulty == 2) {
	        	  graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	        	  sprites.effectAnim5.drawAtPosition(graphics, -layer1X1, -layer1Y1);
	        	  sprites.effectAnim6.drawAtPosition(graphics, -layer1X2, -layer1Y2);
	        	  sprites.effectAnim7.drawAtPosition(graphics, -layer1X3, -layer1Y3);
	        	  sprites.effectAnim8.drawAtPosition(graphics, -layer1X4, -layer1Y4);
	        	  graphics.setClip(0, 0, screenWidth, screenHeight);
	        	  graphics.drawImage(frameImages[1], 0, 0,  Graphics.TOP | Graphics.LEFT);
	            	  graphics.drawImage(frameImages[1], getWidth()-frameImages[1].getWidth(), 0,  Graphics.TOP | Graphics.LEFT);
	            	  graphics.drawImage(frameImages[1], 0, frameImages[1].getHeight(),  Graphics.TOP | Graphics.LEFT);
	            	  graphics.drawImage(frameImages[1], getWidth()-frameImages[1].getWidth(), frameImages[1].getHeight(),  Graphics.TOP | Graphics.LEFT);
	          }else if(difficulty == 3) {
	        	  graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	              sprites.effectAnim29.drawAtPosition(graphics, -bgX1, -bgY1);
	              sprites.effectAnim30.drawAtPosition(graphics, -bgX2, -bgY2);
	              graphics.setClip(0, 0, screenWidth, screenHeight);
	              graphics.drawImage(frameImages[4], 0, 0,  Graphics.TOP | Graphics.LEFT);
	          	  graphics.drawImage(frameImages[4], getWidth()-frameImages[4].getWidth(), 0,  Graphics.TOP | Graphics.LEFT);
	            }
	      // Every board tile is updated and drawn at its grid position, and a tile that reports
	      // finished (for example after clearing) is removed from the board.
	      for(int l = 0; l < 11; l++)
	            for(int i = 0; i < 7; i++)
	                if(tiles[l][i] != null)
	                {
	                    tiles[l][i].update();
	                    tiles[l][i].render(graphics, (9 + l * 27),(32 + i * 27));
	                    if(tiles[l][i].finished)
	                        tiles[l][i] = null;
	                }
	    // Held tiles in Actor state 1 are drawn in the cursor's column, with the list index passed
	    // as the last render argument.
	    for(int j = 0; j < pendingTiles.size(); j++)
	    {
		Actor tile = (Actor)pendingTiles.elementAt(j);
		if(tile.state == 1)
		    {
			tile.update();
			tile.render(graphics, (9 + cursor.column * 27),(j));
			}
	    }
	// The cursor is drawn after the tiles so it appears above them.
	cursor.update(graphics);

	// The bar needs 5, 7, 10, 15 or 18 steps for levels 0 to 4. stepWidth comes from energyImage's
	// width while the full test uses energy2Image's width. For example, at 100 px and level 3,
	// 100/15 = 6, so 17 steps are needed, since 6*17 = 102.
	if(levelIndex ==0){
	 stepWidth = (energyImage.getWidth()/5);
	}else if(levelIndex ==1){
		stepWidth = (energyImage.getWidth()/7);
	}else if(levelIndex ==2){
		stepWidth = (energyImage.getWidth()/10);
	}else if(levelIndex ==3){
		stepWidth = (energyImage.getWidth()/15);
	}else if(levelIndex ==4){
		stepWidth = (energyImage.getWidth()/18);
	}
	// For levels 0 to 3, a full bar jumps to the result screen. The lastKey value 100 matches no
	// movement key, which stops any held motion.
	if(stepWidth*scoreMultiplier >= energy2Image.getWidth() && levelIndex<4 ){
		lastKey = 100;
		state =18;
	}
	graphics.setClip(0, 0, screenWidth, screenHeight);
	// The top bar: a left cap, a mirrored right cap and tiled middle pieces, the same scheme as
	// the text boxes.
	graphics.drawImage(newsImage,0, 0,Graphics.TOP|Graphics.LEFT);
	 graphics.drawRegion(newsImage, 0, 0, newsImage.getWidth(), newsImage.getHeight(), Sprite.TRANS_MIRROR,
		    		  getWidth()-newsImage.getWidth(), 0,
		    		 Graphics.TOP|Graphics.LEFT);
	for (int k1 = 0; k1 <= (getWidth()- (newsImage.getWidth()<<1))/news2Image.getWidth(); k1++) {
		graphics.drawImage(news2Image, newsImage.getWidth()+news2Image.getWidth()* k1, 0,
			Graphics.TOP | Graphics.LEFT);
	}
	// Stage mode shows the stage number and level number separated by a dash, then the score.
	// Survival shows only the score.
	if(stageNumber > 0 && levelNumber >0) {
	graphics.drawImage(guanka1Image,getWidth()/8 , newsImage.getHeight()/2-guanka1Image.getHeight()/2,
		Graphics.TOP|Graphics.HCENTER);
	graphics.drawImage(colonImage,getWidth()/4 , newsImage.getHeight()/2-colonImage.getHeight()/2,
			Graphics.TOP|Graphics.HCENTER);
	graphics.drawImage(greenDigitImages[stageNumber],getWidth()/4+(colonImage.getWidth()<<1) , newsImage.getHeight()/2-greenDigitImages[0].getHeight()/2,
			Graphics.TOP|Graphics.HCENTER);
	graphics.drawImage(gangImage,getWidth()/4+(colonImage.getWidth()<<1)+ greenDigitImages[stageNumber].getWidth()+3 , newsImage.getHeight()/2-greenDigitImages[0].getHeight()/2+3,
			Graphics.TOP|Graphics.HCENTER);
	graphics.drawImage(greenDigitImages[levelNumber],getWidth()/4+(colonImage.getWidth()<<1)+ greenDigitImages[stageNumber].getWidth()+gangImage.getWidth()+5 , newsImage.getHeight()/2-greenDigitImages[0].getHeight()/2,
			Graphics.TOP|Graphics.HCENTER);
	graphics.drawImage(totalImage,getWidth()/2+totalImage.getWidth()/2 , newsImage.getHeight()/2-totalImage.getHeight()/2,
			Graphics.TOP|Graphics.HCENTER);
	graphics.drawImage(colonImage,getWidth()/2+totalImage.getWidth()+colonImage.getWidth(), newsImage.getHeight()/2-colonImage.getHeight()/2,
			Graphics.TOP|Graphics.HCENTER);
	// With only the RIGHT anchor, drawNumber shifts the digits left by their total width and
	// leaves y unchanged.
	drawNumber(graphics,s2,getWidth()/2+newsImage.getWidth()-10,newsImage.getHeight()/2-5,Graphics.RIGHT, yellowNumberImage);
       }
	else {
	graphics.drawImage(totalImage,getWidth()/2-totalImage.getWidth(),
				newsImage.getHeight()/2-totalImage.getHeight()/2,
				Graphics.TOP|Graphics.HCENTER);
	graphics.drawImage(colonImage,getWidth()/2-totalImage.getWidth()/2+colonImage.getWidth(),
			newsImage.getHeight()/2-colonImage.getHeight()/2,
			Graphics.TOP|Graphics.HCENTER);
	drawNumber(graphics,s2,getWidth()/2-totalImage.getWidth()/2+(colonImage.getWidth()*7),newsImage.getHeight()/2-5,Graphics.HCENTER | Graphics.TOP, yellowNumberImage);
	}
    // Sprite animations advance once per drawn frame, so their speed follows the repaint rate.
    sprites.effectAnim1.advanceLoop();
    sprites.effectAnim2.advanceLoop();
    sprites.effectAnim3.advanceLoop();
    sprites.effectAnim4.advanceLoop();
    sprites.effectAnim5.advanceLoop();
    sprites.effectAnim28.advanceLoop();
    sprites.effectAnim29.advanceLoop();
	// Checked on every frame, so holding a direction moves one column each time the cursor returns
	// to its idle state 0.
	moveCursorLeft();
    moveCursorRight();
    // The energy bar is drawn twice: the empty image, then the full image clipped to
    // stepWidth*scoreMultiplier pixels from its left edge. For example, with a 150 px bar, level 0
    // steps are 30, so a multiplier of 3 shows 90 px.
    if(stage >= 0){
    	graphics.drawImage(energyImage, getWidth()/2, getHeight() - energyImage.getHeight() - 1, Graphics.HCENTER| Graphics.TOP);
        graphics.setClip((getWidth()-energy2Image.getWidth())/2, getHeight() - energy2Image.getHeight(), stepWidth*scoreMultiplier, energyImage.getHeight() - 1);
        graphics.drawImage(energy2Image, getWidth()/2, getHeight() - energy2Image.getHeight() - 1, Graphics.HCENTER| Graphics.TOP);
    }
    graphics.setClip(0, 0, screenWidth, screenHeight);
    // On a full bar in level 4, four banner pieces slide toward the centre (run moves them), and
    // the pause label is hidden. When the falling piece reaches half height, the game moves to the
    // result screen.
    if(stepWidth*scoreMultiplier >= energy2Image.getWidth() && levelIndex == 4){
    	graphics.drawImage(youImage, youX, getHeight()/2, Graphics.HCENTER| Graphics.TOP);
    	graphics.drawImage(xiImage, getWidth()/2-xiImage.getWidth()/2, xiY, Graphics.HCENTER| Graphics.TOP);
    	graphics.drawImage(shengImage, getWidth()/2+shengImage.getWidth()/2, shengY, Graphics.HCENTER| Graphics.TOP);
    	graphics.drawImage(liImage, liX, getHeight()/2, Graphics.HCENTER| Graphics.TOP);
    	if(xiY >= getHeight()/2){
    		state = 18;
    	}
    }
    else{
    graphics.drawImage(pauseImage, 0, getHeight() - pauseImage.getHeight(), Graphics.TOP | Graphics.LEFT);
    }
   // Rows spawn only while not paused mid-pickup (animating) and while the cursor reports
   // isBoardEmpty in play state.
   if(levelIndex <=4 && animating == true)
   {
		if(cursor.isBoardEmpty() && state == 6){
		     // If row 0 or row 1 holds fewer than 4 tiles across the 11 columns, a row is pushed
		     // in at once, which refills a nearly empty board without waiting for the timer.
		     if(countColumnTiles(0) < 4 || countColumnTiles(1)<4){
			scrollGridAndSpawn();
		     }
		     // Timed pushes at 130, 100, 90, 80 and 70 ticks for stages 0 to 4, that is 13 down to
		     // 7 seconds. Each push is followed by a game-over check.
		     if(tickCounter % 130 == 0 &&stage ==0){
		    	 	tickCounter =0;
			 scrollGridAndSpawn();
			 checkGameOver();
		    }if(tickCounter % 100 == 0 &&stage ==1){
		    	 	tickCounter =0;
			 scrollGridAndSpawn();
			 checkGameOver();
		    }if(tickCounter % 90 == 0 &&stage ==2){
		    		tickCounter =0;
		    		scrollGridAndSpawn();
		    		checkGameOver();
		    }if(tickCounter % 80 == 0 &&stage ==3){
		    		tickCounter =0;
		    		scrollGridAndSpawn();
		    		checkGameOver();
		    }
		    if(tickCounter % 70 == 0 &&stage ==4){
	    		tickCounter =0;
	    		scrollGridAndSpawn();
	    		checkGameOver();
		    }if(tickCounter % 90 == 0 && difficulty ==1){
		    	 	tickCounter =0;
			 scrollGridAndSpawn();
			 checkGameOver();
		    }if(tickCounter % 70 == 0 && difficulty == 2){
		    	 	tickCounter =0;
			 scrollGridAndSpawn();
			 checkGameOver();
		    }if(tickCounter % 50 == 0 && difficulty == 3){
		    	 	tickCounter =0;
			 scrollGridAndSpawn();
			 checkGameOver();
		    }
			this.stepCounter++;
		}
	}
	 // Ticks 6 to 14 show the ready banner and ticks 16 to 24 the go banner, which is roughly the
	 // first two and a half seconds of a level.
	 if(elapsedTicks >5 && elapsedTicks <15){
		graphics.drawImage(readyImage, getWidth()/2, getHeight()/3, Graphics.HCENTER | Graphics.TOP);
	    }else if(elapsedTicks >15 && elapsedTicks <25){
	    	graphics.drawImage(goImage, getWidth()/2, getHeight()/3, Graphics.HCENTER | Graphics.TOP);
	    }
    }
/**
 * Return-to-menu prompt drawn over the pause screen's last frame, with its text box in the lower
 * quarter between eighths of the width.
 */
private void drawReturnPrompt() {
	graphics.drawImage(textBoxImage, getWidth() / 8, getHeight() / 4 * 3, Graphics.LEFT | Graphics.TOP);
	graphics.drawRegion(textBoxImage, 0, 0, textBoxImage.getWidth(), textBoxImage.getHeight(), Sprite.TRANS_MIRROR, getWidth() / 8 * 7
		- textBoxImage.getWidth(), getHeight() / 4 * 3, Graphics.LEFT | Graphics.TOP);
	for (int j = (getWidth() / 8 * 7 - textBoxImage.getWidth() - (getWidth() / 8 + textBoxImage.getWidth()))
		/ textBoxImage2.getWidth(); j >= 0; j--) {
		 graphics.drawImage(textBoxImage2, getWidth() / 8 + textBoxImage.getWidth() + textBoxImage2
			.getWidth()
			* j, getHeight() / 4 * 3, Graphics.LEFT | Graphics.TOP);
	}
	graphics.setColor(0xff0000);
	graphics.setFont(font);
	graphics.drawString("是否返回主菜单？", getWidth()/2, getHeight()/4*3+15, Graphics.HCENTER
			| Graphics.TOP);
	 graphics.drawImage(this.yesImage, 0, getHeight() - yesImage.getHeight(), Graphics.LEFT | Graphics.TOP);
	graphics.drawImage(noImage, getWidth() - noImage.getWidth(), getHeight() - noImage.getHeight(), Graphics.LEFT | Graphics.TOP);
}
    /**
     * Used before the tutorial or play images load, dropping only the shared background.
     */
    private void releaseBackgroundImage()
    {
		backgroundImage=null;
		System.gc();
    }

/**
 * Tutorial prompt over the background that run loads at loading tick 20 for stage 0.
 */
private void drawTeachPrompt() {
	graphics.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
	graphics.drawImage(textBoxImage, getWidth() / 8, getHeight() / 2, Graphics.LEFT | Graphics.TOP);
	graphics.drawRegion(textBoxImage, 0, 0, textBoxImage.getWidth(), textBoxImage.getHeight(), Sprite.TRANS_MIRROR, getWidth() / 8 * 7
		- textBoxImage.getWidth(), getHeight() / 2, Graphics.LEFT | Graphics.TOP);
	for (int j = (getWidth() / 8 * 7 - textBoxImage.getWidth() - (getWidth() / 8 + textBoxImage.getWidth()))
		/ textBoxImage2.getWidth(); j >= 0; j--) {
		graphics.drawImage(textBoxImage2, getWidth() / 8 + textBoxImage.getWidth() + textBoxImage2
			.getWidth()
			* j, getHeight() / 2, Graphics.LEFT | Graphics.TOP);
	}
	graphics.setColor(0xff0000);
	graphics.setFont(font);
	graphics.drawString("是否进入教学？", getWidth()/2, getHeight()/2+ 15, Graphics.HCENTER
			| Graphics.TOP);
	 graphics.drawImage(this.yesImage, 0, getHeight() - yesImage.getHeight(), Graphics.LEFT | Graphics.TOP);
	 graphics.drawImage(noImage,getWidth() - noImage.getWidth(),getHeight() - noImage.getHeight(), Graphics.LEFT | Graphics.TOP);
}

/**
 * Tutorial frame. It draws the board without the spawning, scoring or energy logic of
 * drawGameScreen, plus one hint line per helpStep. handleCommand advances helpStep 0 to 3 only
 * when the matching action is done, and step 4 waits for the skip key.
 */
private void drawTutorial() {
	graphics.drawImage(this.backgroundImage, 0, 0,  Graphics.TOP  | Graphics.LEFT);
    for(int l = 0; l < 11; l++)
        for(int i = 0; i < 7; i++)
            if(tiles[l][i] != null)
            {
                tiles[l][i].update();
                tiles[l][i].render(graphics, (9 + l * 27),(32 + i * 27));
                if(tiles[l][i].finished)
                    tiles[l][i] = null;
            }
    graphics.setClip(0, 0, screenWidth, screenHeight);
    graphics.drawImage(textBoxImage, 0, getHeight() / 2, Graphics.LEFT | Graphics.TOP);
	graphics.drawRegion(textBoxImage, 0, 0, textBoxImage.getWidth(), textBoxImage.getHeight(), Sprite.TRANS_MIRROR,
			getWidth()- textBoxImage.getWidth(), getHeight() / 2,Graphics.LEFT | Graphics.TOP);
	for(int j = (getWidth() - textBoxImage.getWidth()- textBoxImage.getWidth())/ textBoxImage2.getWidth();j >= 0; j--)
    {
        this.graphics.drawImage(textBoxImage2, textBoxImage.getWidth() + textBoxImage2.getWidth()* j, getHeight() / 2,Graphics.LEFT | Graphics.TOP);
    }
	graphics.setColor(0xff0000);
	graphics.setFont(font);

    // Steps are: 0 move left, 1 move right, 2 pick up, 3 shoot, 4 skip.
    if(helpStep == 0){
    	graphics.drawString("按左方向键向左移动",getWidth()/2, getHeight()/2+ 15, Graphics.HCENTER
    			| Graphics.TOP);
    }
   else if(helpStep == 1){
	   graphics.drawString("按右方向键向右移动", getWidth()/2, getHeight()/2+ 15, Graphics.HCENTER
   			| Graphics.TOP);
    }
   else if(helpStep == 2){
	   graphics.drawString("按中心键吸取上方的元素", getWidth()/2, getHeight()/2+5, Graphics.HCENTER
   			| Graphics.TOP);
	   graphics.drawString("可以多次吸收相同的元素", getWidth()/2, getHeight()/2+27, Graphics.HCENTER
	   			| Graphics.TOP);
    }
   else if(helpStep == 3){
	   graphics.drawString("按上方向键吐出吸取的元素", getWidth()/2, getHeight()/2+15, Graphics.HCENTER
   			| Graphics.TOP);
    }
   else if(helpStep == 4){
	   graphics.drawString("按右软键跳过教学模式", getWidth()/2, getHeight()/2+15, Graphics.HCENTER
   			| Graphics.TOP);
	  }
   graphics.drawImage(skipImage, getWidth() - skipImage.getWidth(), getHeight() - skipImage.getHeight(), Graphics.TOP | Graphics.LEFT);
   // A pointing arrow sits beside the cursor during the two movement steps, mirrored to point
   // right for step 1.
   if(helpStep == 1){
    graphics.drawRegion(arrow2Image, 0, 0, arrow2Image.getWidth(), arrow2Image.getHeight(), Sprite.TRANS_MIRROR, cursor.x+10, cursor.y - 20,Graphics.TOP | Graphics.LEFT);
   }
   else if(helpStep == 0){
	    graphics.drawImage(this.arrow2Image, cursor.x -50, cursor.y - 20, Graphics.TOP | Graphics.LEFT);
   }
   cursor.update(graphics);

   graphics.setClip(0, 0, screenWidth, screenHeight);
   graphics.drawImage(newsImage,0, 0,Graphics.TOP|Graphics.LEFT);
   graphics.drawRegion(newsImage, 0, 0, newsImage.getWidth(), newsImage.getHeight(), Sprite.TRANS_MIRROR,
	    		  getWidth()-newsImage.getWidth(), 0,
	    		 Graphics.TOP|Graphics.LEFT);
	for (int k1 = 0; k1 <= (getWidth()- (newsImage.getWidth()<<1))/news2Image.getWidth(); k1++) {
		graphics.drawImage(news2Image, newsImage.getWidth()+news2Image.getWidth()* k1, 0,
			Graphics.TOP | Graphics.LEFT);
	}

           // Held tiles are drawn after the top bar here, so they overlay it.
           for(int j = 0; j < pendingTiles.size(); j++)
       	    {
       		Actor tile = (Actor)pendingTiles.elementAt(j);
       		if(tile.state == 1)
       		    {
       			tile.update();
       			tile.render(graphics, (9 + cursor.column * 27),(j));
       			}
       	    }
    // Cursor movement runs here as well, so the movement steps can be practised.
    moveCursorLeft();
    moveCursorRight();
}

/**
 * Quit prompt opened from the main menu's right soft key.
 */
private void drawQuitPrompt() {
	graphics.drawImage(textBoxImage, getWidth() / 8, getHeight() / 4 * 3, Graphics.LEFT | Graphics.TOP);
	graphics.drawRegion(textBoxImage, 0, 0, textBoxImage.getWidth(), textBoxImage.getHeight(), Sprite.TRANS_MIRROR, getWidth() / 8 * 7
		- textBoxImage.getWidth(), getHeight() / 4 * 3, Graphics.LEFT | Graphics.TOP);
	for (int j = (getWidth() / 8 * 7 - textBoxImage.getWidth() - (getWidth() / 8 + textBoxImage.getWidth()))
		/ textBoxImage2.getWidth(); j >= 0; j--) {
		 graphics.drawImage(textBoxImage2, getWidth() / 8 + textBoxImage.getWidth() + textBoxImage2
			.getWidth()
			* j, getHeight() / 4 * 3, Graphics.LEFT | Graphics.TOP);
	}
	graphics.setColor(0xff0000);
	graphics.setFont(font);
	graphics.drawString("是否退出游戏？",getWidth()/2, getHeight()/4*3+15, Graphics.HCENTER
			| Graphics.TOP);
	 graphics.drawImage(this.yesImage, 0, getHeight() - yesImage.getHeight(), Graphics.LEFT | Graphics.TOP);
	graphics.drawImage(noImage,getWidth() - noImage.getWidth(),getHeight() - noImage.getHeight(), Graphics.LEFT | Graphics.TOP);
}

    /**
     * Pause menu button images. loadAboutImages also sets the help images, so this pair and the
     * about pair share those fields.
     */
    private void loadPauseImages() throws IOException
    {
	 blueButtonImage =Image.createImage("/Bluebutton.png");
	 greenButtonImage = Image.createImage("/Greenbutton.png");
	 returnGameBlueImage =Image.createImage("/returngameblue.png");
	 returnGameGreenImage = Image.createImage("/returngamegreen.png");
	 returnMenuBlueImage = Image.createImage("/returnmenublue.png");
	 returnMenuGreenImage = Image.createImage("/returnmenugreen.png");
	 helpGameBlueImage = Image.createImage("/helpgameblue.png");
	 helpGameGreenImage = Image.createImage("/helpgamegreen.png");
	 setGameBlueImage = Image.createImage("/setgameblue.png");
	 setGameGreenImage = Image.createImage("/setgamegreen.png");
    }
    /**
     * Also nulls the help images, which the about screen reloads for itself.
     */
    private void releasePauseImages(){
	 blueButtonImage=null;
	 greenButtonImage=null;
	 returnGameBlueImage=null;
	 returnGameGreenImage=null;
	 returnMenuBlueImage=null;
	 returnMenuGreenImage=null;
	 helpGameBlueImage=null;
	 helpGameGreenImage=null;
	 setGameBlueImage=null;
	 setGameGreenImage=null;
		System.gc();
    }
    /**
     * About/help choice set. When reached from the pause menu, it replaces the released game
     * images.
     */
    private void loadAboutImages() throws IOException
    {
    	backgroundImage = Image.createImage("/Beijing4.png");
	 blueButtonImage =Image.createImage("/Bluebutton.png");
	 greenButtonImage = Image.createImage("/Greenbutton.png");
	 aboutGreenImage = Image.createImage("/aboutgreen.png");
	 aboutBlueImage = Image.createImage("/aboutblue.png");
	 helpGameBlueImage = Image.createImage("/helpgameblue.png");
	 helpGameGreenImage = Image.createImage("/helpgamegreen.png");
    }

    private void releaseAboutImages(){
    	backgroundImage=null;
	    blueButtonImage=null;
		greenButtonImage=null;
		aboutGreenImage=null;
		aboutBlueImage=null;
	 	helpGameBlueImage=null;
	 	helpGameGreenImage=null;
	 	System.gc();
    }
    /**
     * Drops the ranking images, which are loaded inline by the main menu handler.
     */
    private void releaseRankImages(){
    	backgroundImage=null;
    	rankImage=null;
    	 redDigitImages[0]=null;
    	 redDigitImages[1]=null;
    	 redDigitImages[2]=null;
    	 redDigitImages[3]=null;
    	 redDigitImages[4]=null;
    	 redDigitImages[5]=null;
    	 redDigitImages[6]=null;
    	 redDigitImages[7]=null;
    	 redDigitImages[8]=null;
    	 redDigitImages[9]=null;
    	totalImage=null;
	 	System.gc();
    }
  //自定义一个画数字的方法，string为要画的字符串，x，y为起始坐标，anchor为锚点，numberimage为图片资源
    private void drawNumber(Graphics g,String string,int x,int y, int anchor,Image numberimage)
    {
    	// A null string draws nothing and leaves the clip unchanged.
    	if(string == null)
    		return;
    	//字符串长度
		int stringLEN = string.length();
		//单个数字的宽度
		int w = numberimage.getWidth() / 10;
		// The strip is read as ten equal cells holding digits 0 to 9 from left to right, each w
		// pixels wide.
		int h = numberimage.getHeight();
		//首先判断所要画的坐标关于锚点的偏移
		//判断Y坐标的锚点--BOTTOM，修改y值
		if((anchor & Graphics.BOTTOM) == Graphics.BOTTOM){
		     y -= h;
		}else if((anchor & Graphics.VCENTER) == Graphics.VCENTER){
		     y -= h / 2;
		}
		//判断X坐标的锚点--HCENTER，修改x值
		if((anchor & Graphics.HCENTER) == Graphics.HCENTER){
		     // HCENTER centres the whole run of digits on x. For example, "250" with 8 px digits
		     // starts 12 px left of x.
		     x -= w * stringLEN / 2;
		}else if((anchor & Graphics.RIGHT) == Graphics.RIGHT){
		     x -= w * stringLEN;
		}
		//利用循环逐个画数字
		for(int i = 0;i < stringLEN;i++){
		    char number = string.charAt(i);
		    // Characters other than 0 to 9, such as a minus sign, are not drawn but still take up
		    // their cell width.
		    int n = -1;
		    if(number >= '0' && number <= '9')
			    n = number - '0';

		    if(n >= 0){
			// 设置合适的剪贴区域，来裁剪出需要显示的字符
			g.setClip(x + w * i, y, w, h);
			// 设置图片的最终起始位置，并把图像绘制出来
			try{
				// The clip exposes one cell, and the strip is shifted left by n*w so digit n lands
				// in it. For example, with w 8, digit 3 at position 1 from x 100 clips 108 to 116
				// and draws the strip at 84.
				g.drawImage(numberimage, x + w * i - n * w, y, Graphics.TOP | Graphics.LEFT);
			}catch(Exception e){ }
		    }
		}
		//还原剪贴区域
		g.setClip(0, 0, screenWidth, screenHeight);
    }
    /**
     * Background for play, chosen by stage and then overridden by difficulty. Survival has stage
     * -1 and stage mode difficulty 0, so each mode matches only its own block.
     */
    private void chooseBackground() throws IOException {
    	if(stage == 0) {
	    	backgroundImage = Image.createImage("/beijing5.png");
    	}
    		 else if(stage == 1) {
	    	backgroundImage = Image.createImage("/beijing2.png");
    	} else if(stage == 2) {
	    	backgroundImage = Image.createImage("/beijing1.png");
    	 } else if(stage == 3) {
 	    	backgroundImage = Image.createImage("/beijing3.png");
     	} else if(stage == 4) {
  	    	backgroundImage = Image.createImage("/Beijing4.png");
      	}
    	if(difficulty == 1) {
	    	backgroundImage = Image.createImage("/beijing1.png");
        } else if(difficulty == 2) {
	    	backgroundImage = Image.createImage("/beijing2.png");
        } else if(difficulty == 3) {
	    	backgroundImage = Image.createImage("/beijing5.png");
        }
    }
    /**
     * Drops the play background and the lost-game banner, which releaseGameImages leaves in place.
     */
    private void clearBackground(){
    	backgroundImage = null;
    	lostGameImage = null;
       }
    /**
     * Returns a value from min to max inclusive by taking the absolute value of nextInt modulo the
     * span.
     */
    private static int randomRange(int min, int max)
    {
	int i = random.nextInt();
	if(i < 0)
	    i = -i;
	// For example, randomRange(1, 100) takes i % 100 + 1, which gives 1 to 100, and randomRange(0,
	// 3) gives 0 to 3.
	int j = i % ((max + 1) - min) + min;
	return j;
    }

    /**
     * Pushes every column down one row and fills row 0 with new random tiles. Whatever sat in row
     * 6 is overwritten.
     */
    private void scrollGridAndSpawn()
    {
	// Copying from row 6 upward means each tile moves exactly one row. Going top-down would smear
	// row 0 through the whole column.
	for(int l = 6; l > 0; l--)
	    for(int i = 10; i >= 0; i--)
		this.tiles[i][l] = this.tiles[i][l - 1];

	for(int j = 10; j >= 0; j--)
	{
	    // Rolls 1 to 89 (89%) give kinds 0 to 3, rolls 96 to 100 (5%) give kinds 4 to 7, and rolls
	    // 90 to 95 (6%) give kinds 8 and 9.
	    int roll = randomRange(1, 100);
	    if(roll < 90)
		this.tiles[j][0] = new Actor(this, randomRange(0, 3));
	    else if(roll >= 96 && roll <= 100)
		this.tiles[j][0] = new Actor(this, 4 + randomRange(0, 3));
	    else
		this.tiles[j][0] = new Actor(this, 8 + randomRange(0, 1));
	}
    }

    /**
     * Starting board: everything is cleared, then rows 0 to 2 are filled.
     */
    private void fillGrid()
    {
	for(int k = 0; k < 11; k++)
	    for(int i = 0; i < 7; i++)
		this.tiles[k][i] = null;

	for(int l = 10; l >= 0; l--)
	    for(int j = 0; j <= 2; j++)
	    {
		// Here rolls 90 to 95 give kinds 4 to 7 and rolls 96 to 100 give kinds 8 and 9, the
		// reverse of the 5% and 6% split used by scrollGridAndSpawn.
		int i1 = randomRange(1, 100);
		if(i1 < 90)
		    this.tiles[l][j] = new Actor(this, randomRange(0, 3));
		else
		if(i1 <= 95 && i1 >= 90)
		    this.tiles[l][j] = new Actor(this, 4 + randomRange(0, 3));
		else
		    this.tiles[l][j] = new Actor(this, 8 + randomRange(0, 1));
	    }
    }

    /**
     * Counts occupied cells in one row across all 11 columns. Despite the method name, the
     * argument is a row index.
     */
    private int countColumnTiles(int row)
    {
	int count = 0;
	for(int i = 0; i < 11; i++)
	    if(this.tiles[i][row] != null)
		count++;
	return count;
    }

    /**
     * Runs each frame in play and the tutorial. It first closes gaps in every column by pulling
     * lower tiles up toward row 0, then checks for matches starting only from the cells where
     * tiles landed.
     */
    private void clearMatches()
    {
	Vector filledGaps = new Vector();
	for(int l = 10; l >= 0; l--)
	{
	    for(int k = 6; k > 0; k--)
	    {
		// A tile with an empty cell above it shifts, together with everything below it, up by one
		// row. For example, if rows 0, 1 and 3 are filled, then rows 2 to 5 take 3 to 6, row 6 is
		// emptied and (column, 2) is recorded.
		if(this.tiles[l][k] != null && this.tiles[l][k - 1] == null)
		{
		    filledGaps.addElement(new int[] {
			l, k - 1
		    });
		    for(int k1 = k - 1; k1 < 6; k1++)
			this.tiles[l][k1] = this.tiles[l][k1 + 1];

		    this.tiles[l][6] = null;
		}
	    }
	}
	// Each landing cell gets its own search, with a fresh grid, so a cell already cleared by an
	// earlier group is skipped through the Actor state 3 check inside floodFill.
	int j = filledGaps.size();
	for(int i = 0; i < j; i++)
	{
	    resetGrid();
	    int ai[] = (int[])filledGaps.elementAt(i);
	    if(this.tiles[ai[0]][ai[1]] != null)
	    {
		// The search uses the landed tile's own kind, and the result is the number of connected
		// compatible cells marked in grid.
		int l1 = floodFill(ai[0], ai[1], this.tiles[ai[0]][ai[1]].kind, -1);
		if(l1 >= 3)
		{
		    this.clearCount++;
		    // Marked tiles go to state 3. drawGameScreen removes them once they report finished,
		    // and floodFill ignores them in the meantime.
		    for(int l2 = 0; l2 < 11; l2++)
			for(int i3 = 0; i3 < 7; i3++)
			    if(this.grid[l2][i3] == 1)
				this.tiles[l2][i3].setState(3);

		    // A group of n scores n*100 plus a flat 600. For example, 4 tiles add 1000 to
		    // totalScore.
		    this.lastClearScore = l1 * 100;

		    totalScore = totalScore + this.lastClearScore+600;

		    // Survival weighting of the same 4-tile group: difficulty 1 adds 200 + 600, difficulty
		    // 2 adds 400 + 600 and difficulty 3 adds 600 + 600.
		    if(difficulty == 1)
			this.bonusScore =this.bonusScore+(lastClearScore/2+600);
		    else if (difficulty == 2)
			this.bonusScore = this.bonusScore + lastClearScore+600;
		    else if (difficulty == 3)
			this.bonusScore = this.bonusScore+(lastClearScore+lastClearScore/2+600);
		}
	    }
	}
    }

    /**
     * Touches in the bottom 20 px strip (y 221 to 239) act as soft keys: the left 50 px press -6
     * and the right 50 px press -7.
     */
    protected final void pointerPressed(int i, int j)
    {
	 if(j > screenHeight - 20 && j < screenHeight){
	    if(i >= 0 && i <= 50)
		keyPressed(-6);
	    else if(i <= screenWidth && i >= screenWidth - 50)
		keyPressed(-7);
    }
    }

    /**
     * Mirrors pointerPressed so that a touch also produces the matching key release.
     */
    protected final void pointerReleased(int i, int j)
    {
	if(j > screenHeight - 20 && j < screenHeight){
	    if(i >= 0 && i <= 50)
		keyReleased(-6);
	    else if(i <= screenWidth && i >= screenWidth - 50)
		keyReleased(-7);
    }
    }

    /**
     * Dispatches a key by the current state. Most menu transitions release the current screen's
     * images, load the next screen's set and only then change state, so paint never sees a state
     * without its images.
     */
    protected final void keyPressed(int key)
    {
        int j1;
        // Letter codes listed in mapKeyCode become keypad constants. Any other code comes back as
        // -100, and the key is then kept as is.
        if ((j1 = mapKeyCode(key)) != -100) {
            key = j1;
        }
	// While paused, only -5 resumes. Every other key is ignored, even the soft keys.
	if(this.paused)
	{
	    if(key == -5)
		this.paused = false;
	    return;
	}
	// The handlers pair -1 with KEY_NUM2, -2 with KEY_NUM8, -3 with KEY_NUM4, -4 with KEY_NUM6 and
	// -5 with KEY_NUM5. -6 is the left soft key (yes/confirm labels) and -7 the right one
	// (return/no labels).
	switch(this.state)
	{
	// Any key leaves the splash, drops its images and loads the main menu.
	case -4:
	if (state == -4) {
		try {
		    splashImage = null;
		    puzzleImage = null;
		    startGameImage = null;
		    System.gc();
		    loadMainMenuImages();
		    state = -3;
		} catch (IOException ioexception) {
		    ioexception.printStackTrace();
		}
	}
	break;

case -3:
    switch(key)
    {
    // The right soft key opens the quit prompt without unloading the menu images.
    case -7:
    	state = 10;
    	break;

    // The left soft key issues a platformRequest and then shuts the MIDlet down through
    // IMidlet.instance.destroyApp.
    case -6:
    	try {
    		IMidlet.instance.platformRequest("http://games.example/go");
    	} catch (Exception e) {
    	    e.printStackTrace();
    	    IMidlet.instance.destroyApp(true);
    	}
    	IMidlet.instance.destroyApp(true);
    	break;

    // Only an idle icon state (0 to 3) starts a turn. The separate ifs cannot chain, because each
    // new value (4 to 7) matches none of the later tests. menuSelection wraps from 3 to 0.
    case -4:
    case KEY_NUM6:
    	if (sprites.selected == 0) {
    		sprites.selected = 4;
		    sprites.iconAnim.resetFrame(0);
		    if (menuSelection < 3) {
			menuSelection++;
		    } else if (menuSelection == 3) {
			menuSelection = 0;
		    }
	}
	    if (sprites.selected == 1) {
		sprites.selected = 5;
		sprites.iconAnim.resetFrame(0);
		if (menuSelection < 3) {
		    menuSelection++;
		} else if (menuSelection == 3) {
		    menuSelection = 0;
		}
	    } if (sprites.selected == 2) {
		sprites.selected = 6;
		sprites.iconAnim.resetFrame(0);
		if (menuSelection < 3) {
		    menuSelection++;
		} else if (menuSelection == 3) {
		    menuSelection = 0;
		}
	    } if (sprites.selected == 3) {
		sprites.selected = 7;
		sprites.iconAnim.resetFrame(0);
		if (menuSelection < 3) {
		    menuSelection++;
		} else if (menuSelection == 3) {
		    menuSelection = 0;
		}
	    }
	    break;

	// Left turns use sequences 8 to 11, and menuSelection wraps from 0 to 3.
	case -3:
	case KEY_NUM4:
		if (sprites.selected == 0) {
		sprites.selected = 8;
		sprites.iconAnim.resetFrame(0);
		if (menuSelection > 0) {
		    menuSelection--;
		} else if (menuSelection == 0) {
		    menuSelection = 3;
		}
	    }
	if (sprites.selected == 1) {
			sprites.selected = 11;
			sprites.iconAnim.resetFrame(0);
			if (menuSelection > 0) {
			    menuSelection--;
			} else if (menuSelection == 0) {
			    menuSelection = 3;
			}
		    }
		if (sprites.selected == 2) {
				sprites.selected = 10;
				sprites.iconAnim.resetFrame(0);
				if (menuSelection > 0) {
				    menuSelection--;
				} else if (menuSelection == 0) {
				    menuSelection = 3;
				}
			    }
			if (sprites.selected == 3) {
					sprites.selected = 9;
					sprites.iconAnim.resetFrame(0);
					if (menuSelection > 0) {
					    menuSelection--;
					} else if (menuSelection == 0) {
					    menuSelection = 3;
					}
				    }
	    break;

	// Fire acts only on an idle icon, so a press during a turn animation (selected 4 to 11) is
	// ignored.
	case -5:
	case KEY_NUM5:
		pauseRow = 0; // the pause menu's row: help and settings opened here return to this menu
	  	if (sprites.selected == 0) {
		    	// Entering through the first icon sets difficulty to 0, which marks stage mode
		    	// unless survival is chosen next.
		    	difficulty =0;
	    		modeSelection = 1;
		    	modeOption = 2;
		    	releaseMainMenuImages();
				try {
				    loadModeImages();
				} catch (IOException ioexception2) {
				    ioexception2.printStackTrace();
				}
				state = -2;
			}

		    // Ranking images are loaded inline here, and stored scores are read only when a record
		    // exists.
		    if (sprites.selected == 1) {
				releaseMainMenuImages();
				try {
			    	backgroundImage = Image.createImage("/beijing3.png");
				    rankImage = Image.createImage("/rank.png");
				    redDigitImages[0] = Image.createImage("/red0.png");
				    redDigitImages[1] = Image.createImage("/red1.png");
				    redDigitImages[2] = Image.createImage("/red2.png");
				    redDigitImages[3] = Image.createImage("/red3.png");
				    redDigitImages[4] = Image.createImage("/red4.png");
				    redDigitImages[5] = Image.createImage("/red5.png");
				    redDigitImages[6] = Image.createImage("/red6.png");
				    redDigitImages[7] = Image.createImage("/red7.png");
				    redDigitImages[8] = Image.createImage("/red8.png");
				    redDigitImages[9] = Image.createImage("/red9.png");
				    totalImage = Image.createImage("/total.png");
				} catch (IOException ioexception3) {
				    ioexception3.printStackTrace();
				}
				if(scoreStore.readRecord() != null)
			    scoreStore.load();

				    state = 4;
		    }

		     // The arrow starts on the first option when sound is on and on the second when it is
		     // off.
		     if (sprites.selected == 2) {
				releaseMainMenuImages();
				try {
				    loadMusicImages();
				} catch (IOException ioexception4) {
				    ioexception4.printStackTrace();
				}
				if (!soundOn) {
				    arrowPosition = 2;
				} else {
				    arrowPosition = 1;
				}
				state = 2;
		 }
		     if (sprites.selected == 3) {
		    	 aboutSelection = 1;
		    	 aboutOption = 2;
		    	 releaseMainMenuImages();
		    		try {
		    		    loadAboutImages();
		    		} catch (IOException ioexception5) {
		    		    ioexception5.printStackTrace();
		    		}

		    		state = 3;
		    		    break;
		        }
		     break;

    default:
    	 break;
    		}
    break;

// The mode screen has only two rows, so up and down both toggle between them.
case -2:
	switch (key) {
		case -7:
			releaseModeImages();
			try {
			    loadMainMenuImages();
			} catch (IOException ioexception1) {
			    ioexception1.printStackTrace();
			}
			state = -3;
		    break;
			case -5:
			case KEY_NUM5:
				// The first mode goes to the new/continue screen with its first row highlighted.
				if (modeSelection == 1) {
				    menuRow2 = 2;
				    menuRow1 = 1;
			        releaseModeImages();
					try {
					    loadSelectImages();
					} catch (IOException ioexception6) {
					    ioexception6.printStackTrace();
					}
					state = 16;
		            break;
				}
			// Survival resets the difficulty screen to its first row (difficulty 1) before loading
			// that screen's images.
			if (modeSelection == 2) {
				    difficulty = 1;
				    difficultyPos1 = 2;
				    difficultyPos2 = 3;
				    releaseModeImages();
					try {
					    backgroundImage = Image.createImage("/beijing2.png");
					    blueButtonImage =Image.createImage("/Bluebutton.png");
				        greenButtonImage = Image.createImage("/Greenbutton.png");
				        easyImage = Image.createImage("/easy.png");
				        generalImage = Image.createImage("/General.png");
				        hardImage = Image.createImage("/Hard.png");
					} catch (IOException ioexception7) {
					    ioexception7.printStackTrace();
					}
					state = 0;
		            break;
				}
		    break;
	case -2:
	case KEY_NUM8:
		if (modeSelection == 1 && modeOption == 2) {
		    modeSelection = 2;
		    modeOption = 1;
		    break;
		}
		if (modeSelection == 2 && modeOption == 1) {
		    modeSelection = 1;
		    modeOption = 2;
		    break;
		}
		break;

	case -1:
	case KEY_NUM2:
		if (modeSelection == 1 && modeOption == 2) {
		    modeSelection = 2;
		    modeOption = 1;
		    break;
		}
		if (modeSelection == 2 && modeOption == 1) {
		    modeSelection = 1;
		    modeOption = 2;
		    break;
		}
		break;

			default:
			    break;
			}
	break;

// Stage select.
case -1:
		switch (key) {
		case -7:
		    	// Progress is saved before going back.
		    	progressStore.save();
				releaseLevelImages();
				try {
				    loadSelectImages();
				} catch (IOException ioexception7) {
				    ioexception7.printStackTrace();
				}
				state = 16;
				break;
			case -6:
			case -5:
			case KEY_NUM5:
					// Starting a stage resets the loading counter and level state and builds a
					// fresh board. Music stops until play picks the stage's track.
					stageTicks = 0;
					releaseLevelImages();
					try {
					    loadLoadingImages();
					    fillGrid();
						}catch (IOException ioexception2) {
						    ioexception2.printStackTrace();
						}
					levelIndex = 0;
					elapsedTicks = 0;
					state = 9;
					stopMusic();
					break;
			case -2:
			case KEY_NUM8:
				// Moving down raises stage by one up to min(unlockedStages, 4). Nothing moves
				// while unlockedStages is 0.
				if(unlockedStages != 0){
					if(unlockedStages == 1){
						if(stage <= 0){
							stage++;
						}
					}
					else if(unlockedStages == 2){
						if(stage < 2){
							stage++;
						}
					}
					else if(unlockedStages == 3){
						if(stage < 3){
							stage++;
						}
					}
					else if(stage < 4){
						stage++;
					}
				}
				break;

			case -1:
			case KEY_NUM2:
				// Moving up lowers stage by one down to 0.
				if(unlockedStages != 0){
					if(unlockedStages == 1 && stage > 0){
						stage--;
					}
					else if(unlockedStages == 2){
						if(stage > 0 && stage <= 2){
							stage--;
						}
					}
					else if(unlockedStages == 3){
						if(stage > 0 && stage <= 3){
							stage--;
						}
					}
					else if(unlockedStages >= 4 && stage > 0 && stage <= 4){
						stage--;
					}
				}
				break;

			default:
				break;
		}
			break;

// Difficulty choice.
case 0:
	switch (key) {
	case -7:
		// Going back clears difficulty, returning to stage-mode defaults.
		difficulty = 0;
	    releaseButtonImages();
		try {
		    loadModeImages();
		} catch (IOException ioexception8) {
		    ioexception8.printStackTrace();
		}
	  state = -2;
		break;

	case -5:
	case KEY_NUM5:
		// stage -1 marks survival, so loading, play and the background choosers all use difficulty
		// instead.
		stageTicks = 0;
	    releaseButtonImages();
		try {
		    loadLoadingImages();
		}catch (IOException ioexception3) {
		    ioexception3.printStackTrace();
		}
		fillGrid();
		stage = -1;
		state = 9;
		stopMusic();
		break;

	// Down cycles difficulty 1, 2, 3, 1 and moves the blue buttons into the rows left free. For
	// example, 1 to 2 sets difficultyPos1 to 1, so the blue buttons sit at rows 1 and 3 around the
	// green one at row 2.
	case -2:
	case KEY_NUM8:
		if(difficulty == 1 ){
			difficulty =2;
    		this.difficultyPos1 =1;
    		break;
    	}
    	if(difficulty == 2){
    		difficulty =3;
    		this.difficultyPos2 =2;
    		break;
    	}
    	if(difficulty == 3){
    		difficulty =1;
    		difficultyPos2 =3;
    		difficultyPos1 =2;
    		break;
    	}
    	break;

	// Up cycles in the opposite direction (3, 2, 1, 3) and always sets both blue positions except
	// when going from 3 to 2.
	case -1:
	case KEY_NUM2:
		if(difficulty == 3 ){
    		difficulty =2;
    		this.difficultyPos1 =1;
    		this.difficultyPos2=3;
    		break;
    	}
		if(difficulty == 2 ){
    		difficulty =1;
    		difficultyPos2 =3;
    		difficultyPos1=2;
    		break;
    	}
    	if(difficulty == 1){
    		difficulty =3;
    		difficultyPos2 =2;
    		this.difficultyPos1 =1;
    		break;
    	}
    	break;

	default:
		break;
	}
	break;

    // Pause menu.
    case 1:
			switch (key) {
			// The right soft key resumes play directly, whichever row is highlighted.
			case -7:
			    releasePauseImages();
			    hiddenOnce =false;
					state = 6;
				break;

			case -6:
			case -5:
			case KEY_NUM5:
				// Row 2 resumes, row 3 opens the return prompt over the board, and rows 4 and 5
				// unload the game images to show help or sound settings. Those screens use
				// pauseRow to find their way back.
				if(this.pauseRow == 2){
				    releasePauseImages();
				    state = 6;
					hiddenOnce =false;
				}
			if(this.pauseRow == 3){
					state = 13;
			}
			if (this.pauseRow == 4) {
				releasePauseImages();
				releaseGameImages();
				try {
				    loadAboutImages();
				} catch (IOException ioexception2) {
				    ioexception2.printStackTrace();
				}
				state = 3;
			}
			if (this.pauseRow == 5) {
				releasePauseImages();
				releaseGameImages();
				try {
				    loadMusicImages();
				} catch (IOException ioexception2) {
				    ioexception2.printStackTrace();
				}
				if (!soundOn) {
				    arrowPosition = 2;
				} else {
				    arrowPosition = 1;
				}
				state = 2;
				break;
			}
			    break;
				// Down moves the green row 2, 3, 4, 5, 2 and puts the vacated row into the blue
				// slot. For example, from 3 to 4 sets pauseRow3 to 3, leaving the blues at rows 2,
				// 3 and 5.
				case -2:
				case KEY_NUM8:
  					if(this.pauseRow == 2){
  					    		pauseRow =3;
  					    		pauseRow2 =2;
  					break;
  					}
  					if(this.pauseRow == 3){
  					    		pauseRow =4;
  					    		pauseRow3 =3;
  					    		break;
  					}
  					if(this.pauseRow == 4){
  					    		pauseRow =5;
  					    		pauseRow4 =4;
  					    		break;
  					}
  					if(this.pauseRow == 5){
  					    		pauseRow =2;
  					    		pauseRow2 =3;
  					    		pauseRow3 =4;
  					    		pauseRow4 =5;
  					    		break;
  					}
  					break;

				// Up goes 2, 5, 4, 3, 2, setting all four rows so the green and blue buttons never
				// overlap.
				case -1:
				case KEY_NUM2:
  					if(this.pauseRow == 2){
  					    		pauseRow =5;
  					    		pauseRow2 =2;
  					    		pauseRow3 =3;
  					    		pauseRow4 =4;
  					    		break;
  					}
  					if(this.pauseRow == 5){
  					    		pauseRow =4;
  					    		pauseRow2 =2;
  					    		pauseRow3 =3;
  					    		pauseRow4 =5;
  					    		break;
  					}
  					if(this.pauseRow == 4){
  					    		pauseRow =3;
  					    		pauseRow2 =2;
  					    		pauseRow3 =4;
  					    		pauseRow4 =5;
  					    		break;
  					}
  					if(this.pauseRow == 3){
  					    		pauseRow =2;
  					    		pauseRow2 =3;
  					    		pauseRow3 =4;
  					    		pauseRow4 =5;
  					    		break;
  					}
				    break;
    	default:
    	    break;
    	}
    	break;

    // Sound settings.
    case 2:
	    switch (key) {
		case -7:
	    case -6:
	    case -5:
	    case KEY_NUM5:
	    	// pauseRow 5 means the screen was opened from the pause menu, so the pause and game
	    	// images are reloaded and the pause menu returns. Entry from the main menu sets
	    	// pauseRow to 0.
	    	if(this.pauseRow == 5){
	    		try {
	    		    releaseMusicImages();
	    		    try {
	    		        loadPauseImages();
	    		    } catch (IOException ioexception2) {
	    		        ioexception2.printStackTrace();
	    		    }
	                loadGameImages();
	    	    state = 1;
			} catch (Exception exception10) {
	    	    exception10.printStackTrace();
	    	}
			break;
			}
	    releaseMusicImages();
	    try {
		loadMainMenuImages();
	    } catch (IOException ioexception2) {
	        ioexception2.printStackTrace();
	    }
	    state = -3;
			break;
	    // Right moves the arrow and toggles sound. When turning sound on, the current stage's
	    // track (or survival's difficulty track) starts at once.
	    case -4:
	    case KEY_NUM6:
	    	if (this.arrowPosition == 1) {
			    this.arrowPosition = 2;
			} else if (this.arrowPosition == 2) {
			    this.arrowPosition = 1;
			}
	    soundOn = !soundOn;
		if (!soundOn) {
		    stopMusic();
		    break;
		}
		if (stage == 0) {
		    playMusic(1);
		} else if (stage == 1) {
		    playMusic(4);
		} else if (stage == 2) {
		    playMusic(2);
		} else if (stage == 3) {
		    playMusic(3);
		} else if (stage == 4) {
		    playMusic(0);
		} else {
		    if(difficulty == 1)
			playMusic(3);
		    else if(difficulty == 2)
			playMusic(1);
		    else if(difficulty == 3)
			playMusic(2);
		    else
			playMusic(0);
		}
		break;
		 // Left toggles the same way but only stops music. After turning sound on, music resumes
		 // at paint's next playMusic call.
		 case -3:
		    case KEY_NUM4:
		    	if (this.arrowPosition == 1) {
				    this.arrowPosition = 2;
				} else if (this.arrowPosition == 2) {
				    this.arrowPosition = 1;
				}
		    soundOn = !soundOn;
			if (!soundOn) {
			    stopMusic();
		            break;
			}
			break;
		 default:
			break;
	    }
	break;

// About/help choice.
case 3:
	switch (key) {
	case -7:
		// pauseRow 4 means the screen came from the pause menu, so the right soft key returns
		// there with the game images reloaded. Otherwise it returns to the main menu.
		if (pauseRow == 4) {
	    releaseAboutImages();
		try {
		    loadPauseImages();
		    loadGameImages();
		} catch (IOException ioexception3) {
		    ioexception3.printStackTrace();
		}
		state = 1;
		break;
	    }
		releaseAboutImages();
		try {
		    loadMainMenuImages();
		} catch (IOException ioexception3) {
		    ioexception3.printStackTrace();
		}
		state = -3;
	    break;
	case -6:
	case -5:
	case KEY_NUM5:
	   	// Either option swaps in a plain background and shows one of the two text pages.
	   	if (aboutSelection == 1) {
	   	    releaseAboutImages();
		    try {
			backgroundImage = Image.createImage("/beijing2.png");
		    } catch (IOException ioexception7) {
			ioexception7.printStackTrace();
		    }
		    state = 11;
		    break;
		}
	   	if (aboutSelection == 2) {
	   	    releaseAboutImages();
		    try {
			backgroundImage = Image.createImage("/beijing2.png");
		    } catch (IOException ioexception7) {
			ioexception7.printStackTrace();
		    }
		    state = 12;
		    break;
		}
	    break;
	case -2:
	case KEY_NUM8:
		if (this.aboutSelection == 1 && this.aboutOption == 2) {
		    this.aboutSelection = 2;
		    this.aboutOption = 1;
		    break;
		}
		if (this.aboutSelection == 2 && this.aboutOption == 1) {
		    this.aboutSelection = 1;
		    this.aboutOption = 2;
		    break;
		}
	    break;
	case -1:
	case KEY_NUM2:
		if (this.aboutSelection == 1 && this.aboutOption == 2) {
		    this.aboutSelection = 2;
		    this.aboutOption = 1;
		    break;
		}
		if (this.aboutSelection == 2 && this.aboutOption == 1) {
		    this.aboutSelection = 1;
		    this.aboutOption = 2;
		    break;
		}
	    break;
	default:
	    break;
	}
	break;

// Every soft key and fire leaves the ranking for the main menu.
case 4:
	switch (key) {
	case -7:
	case -6:
	case -5:
	case KEY_NUM5:
		releaseRankImages();
		try {
		    loadMainMenuImages();
		} catch (IOException ioexception4) {
		    ioexception4.printStackTrace();
		}
		state = -3;
		break;
	default:
		break;
	}
	break;

// Play keys are shared with the tutorial through handleCommand.
case 6:
	handleCommand(key);
	break;

// Replay prompt after game over.
case 8:
		switch (key) {
		// Declining ends the run: images and board are reset and the main menu returns. Stage mode
		// saves progress and survival saves scores, and difficulty goes back to 0.
		case -7:
		{
		    clearBackground();
			releaseGameImages();
			try {
			    resetGame();
			} catch (IOException ioexception10) {
			    ioexception10.printStackTrace();
			}
			try {
			    loadMainMenuImages();
			} catch (IOException ioexception10) {
			    ioexception10.printStackTrace();
			}
			bonusScore=0;
			lastClearScore=0;
			state = -3;
			if(stage>=0){
		    	progressStore.save();
		    }
		    else{
		    	scoreStore.save();
		    }
			difficulty = 0;
			stopMusic();
	        break;
		}
			// Replaying rebuilds the board, goes back through the loading screen (which reloads
			// the game images at tick 20) and restarts from level 0.
			case -6:
			try {
				loadLoadingImages();
			    fillGrid();
			} catch (Exception ioexception10) {
			    ioexception10.printStackTrace();
			}
			bonusScore=0;
			lastClearScore=0;
			levelIndex = 0;
			try {
				resetGame();
			} catch (IOException ioexception7) {
			    ioexception7.printStackTrace();
			}
			releaseGameImages();
			stageTicks = 0;
			// Survival keeps stage at -1 so the loading screen treats it as survival again.
			if(difficulty > 0){
				stage = -1;
			}
			else{
				scoreStore.save();
			}
			state = 9;
			stopMusic();
			break;
			default:
				break;
		}
	break;

// Quit prompt: no returns to the menu, and yes loads the exit image and shows the exit screen.
case 10:
	switch (key) {
	case -7:
		state = -3;
	    break;
	case -6:
	try {
	    lastImage = Image.createImage("/last.png");
	} catch (IOException ioexception11) {
	    ioexception11.printStackTrace();
	}
	state = 20;
	break;
	default:
	break;
	}
	break;

// Both text pages return to the about/help choice on the right soft key.
case 11:
	switch (key) {
	case -7:
		backgroundImage = null;
	    System.gc();
		try {
		    loadAboutImages();
		} catch (IOException ioexception3) {
		    ioexception3.printStackTrace();
		}
		state = 3;
		break;
	default:
		break;
	    }
	break;

case 12:
	switch (key) {
	case -7:
		backgroundImage = null;
		try {
		    loadAboutImages();
		} catch (IOException ioexception8) {
		    ioexception8.printStackTrace();
		}
		state = 3;
		break;
	default:
		break;
	}
	break;

// Return-to-menu prompt over the pause screen.
case 13:
	switch (key) {
	case -6:
	{
		bonusScore=0;
		lastClearScore=0;
		 releaseGameImages();
		 releasePauseImages();
		 try {
			    loadMainMenuImages();
		} catch (IOException ioexception8) {
		    ioexception8.printStackTrace();
		}
		// Progress is saved only in stage mode, where difficulty is 0.
		if(difficulty <= 0){
			progressStore.save();
		}
		state = -3;
	    stopMusic();
	    break;
	}
			// No returns to the pause menu, whose images are still loaded.
			case -7:
				state = 1;
				break;
			default:
				break;
	    }
		break;

// Tutorial prompt shown after loading stage 0.
case 14:
	try {
	    switch (key) {
	    // Yes loads the play images plus the tutorial's background, skip label and arrow, resets
	    // helpStep and builds a board for practice.
	    case -6:
		{
			releaseBackgroundImage();
			releaseLoadingImages();
			try {
				loadGameImages();
				backgroundImage = Image.createImage("/beijing9.png");
				skipImage = Image.createImage("/Skip.png");
		        arrow2Image = Image.createImage("/Arrow2.png");
		        helpStep = 0;
				fillGrid();
			} catch (IOException ioexception8) {
			    ioexception8.printStackTrace();
			}
			state = 15;
	            break;
		}
	    // No goes straight into play with the stage background.
	    case -7:
		{
			releaseBackgroundImage();
			releaseLoadingImages();
			try {
			    loadGameImages();
			    fillGrid();
			    chooseBackground();
			} catch (IOException ioexception9) {
			    ioexception9.printStackTrace();
			}
			resetGame();
			state = 6;
	            break;
		}
	    default:
	    	break;
	    }
	} catch (IOException ioexception8) {
	    ioexception8.printStackTrace();
	}
	break;

// Tutorial: keys act as in play. Once helpStep reaches 4, the right soft key starts real play with
// the game images reloaded.
case 15:
	handleCommand(key);
	if(key == -7 && helpStep == 4){
		transition.reset();
		state = 6;
		releaseGameImages();
		try {
		    loadGameImages();
		} catch (Exception ioexception9) {
		    ioexception9.printStackTrace();
		}
	}
	break;

// New/continue choice.
case 16:
	switch (key) {
	case -7:
	{
	    releaseSelectImages();
		try {
		    loadModeImages();
		} catch (IOException ioexception9) {
		    ioexception9.printStackTrace();
		}
		state = -2;
		break;
		}
	case -5:
	case KEY_NUM5:
			// A new game with existing progress first asks whether to clear it. Without progress
			// it starts at stage 0 on the stage select screen.
			if (menuRow1 == 1) {
				if(unlockedStages > 0){
					state = 19;
					break;
				}else{
					stage = 0;
					unlockedStages = 0;
				    releaseSelectImages();
					try {
					    loadLevelImages();
					} catch (IOException ioexception7) {
					    ioexception7.printStackTrace();
					}
					state = -1;
			            break;
				}
			}
		// Continue shows the no-record notice when nothing is saved. Otherwise it loads the saved
		// progress and opens stage select.
		if (menuRow1 == 2) {
			if (progressStore.readRecord() == null) {
				releaseSelectImages();
				try {
					backgroundImage = Image.createImage("/Beijing4.png");
				} catch (IOException ioexception8) {
				    ioexception8.printStackTrace();
				}
				state = 17;
		            break;
			}
		    else{
		    	releaseSelectImages();
				try {
				    loadLevelImages();
				} catch (IOException ioexception9) {
				    ioexception9.printStackTrace();
				}
				progressStore.load();
				state = -1;
		            break;
		    }
	    }
		break;
		// Two rows, so all four vertical keys just swap the highlight.
		case -2:
			case -1:
			case KEY_NUM2:
			case KEY_NUM8:
				if(menuRow1 == 1){
			    menuRow2 = 1;
				    menuRow1 = 2;
				    break;
				}
				if(menuRow1 == 2){
				    menuRow2 = 2;
					    menuRow1 = 1;
					    break;
					}
			    break;
		default:
			break;
	    }
	break;

// The no-record notice returns to the new/continue choice.
case 17:
	switch (key) {
	case -7:
		backgroundImage = null;
	    System.gc();
		try {
		    loadSelectImages();
		} catch (IOException ioexception3) {
		    ioexception3.printStackTrace();
		}
		state = 16;
	    break;
	default:
		break;
	}
	break;

// Level result. The left soft key continues, and any other key only resets the cursor state.
case 18:
	cursor.setState(0);
	if(key == -6)
	{
		transition.reset();
		transition.advance();
		transition.render(graphics);
		// Finishing level 4 of a stage unlocks and moves to the next stage, at most one step per
		// finish and up to stage 4.
		if(levelIndex == 4 && stepWidth*scoreMultiplier >= energy2Image.getWidth()){
			cursor.setState(6);
			if(unlockedStages <= 0 && stage == 0){
				unlockedStages = 1;
				stage = 1;
			}
			else if(unlockedStages <=1 && stage == 1){
				unlockedStages = 2;
				stage = 2;
			    }
			else if(unlockedStages <=2 && stage == 2){
				unlockedStages = 3;
				stage = 3;
			    }
			else if(unlockedStages <=3 && stage == 3){
				unlockedStages = 4;
				stage = 4;
			    }
		}

		// Per-level counters restart, while totalScore keeps accumulating for the levelScores
		// differences.
		scoreMultiplier = 0;
		elapsedTicks = 0;
		clearCount = 0;
		currentScore = 0;

		// Levels 0 to 3 continue in place with the next level. After level 4, play returns to
		// stage select and the banner positions and saved progress are reset.
		if(levelIndex < 4){
			state = 6;
			levelIndex = levelIndex + 1;
			drawGameScreen();
		}
		else{
			    releaseGameImages();
			    clearBackground();
				try {
					loadLevelImages();
				} catch (IOException ioexception8) {
				    ioexception8.printStackTrace();
				}
				stopMusic();
				playMusic(0);
				youX = 0;
				xiY = 0;
				shengY = getHeight();
				liX = getWidth();
				state = -1;
				progressStore.save();
		}
		// The cumulative stage score is written into the ranking's entry slot, and paint's
		// insertion pass files it.
		if(stage == 4 && levelIndex == 4){
			bestScore = levelScores[4];
		}
	}
	break;

// Clear-progress prompt. Yes wipes stage, unlock count and total score before opening stage
// select. No goes back to the new/continue choice, or to the no-record notice when nothing is
// saved.
case 19:
	switch (key) {
	case -6:
	{
		stage = 0;
		unlockedStages = 0;
		totalScore = 0;
		releaseSelectImages();
		try {
		    loadLevelImages();
		} catch (IOException ioexception8) {
		    ioexception8.printStackTrace();
		}
		state = -1;
	            break;
	}
			case -7:
				if(progressStore.readRecord() == null){
					state = 17;
					break;
				}
				state = 16;
			break;
			default:
				break;
	    }
	break;

// Exit screen: both soft keys end the MIDlet, and the left one first issues a platformRequest.
case 20:
	switch (key) {
	case -7:
			IMidlet.instance.destroyApp(true);
	    break;
	case -6:
		try {
			IMidlet.instance.platformRequest("http://games.example/go");
		} catch (Exception e) {
		    e.printStackTrace();
		    IMidlet.instance.destroyApp(true);
		}
	    IMidlet.instance.destroyApp(true);
	    return;
	default:
		break;
	}
	break;
default:
	 break;
}
    }

/**
 * Maps twelve character codes onto the keypad constants and returns -100 for every other code.
 * keyPressed and keyReleased treat -100 as "keep the raw code".
 */
private static int mapKeyCode(int i)
{
    if(i == 114)
        return KEY_NUM1;
    if(i == 116)
        return KEY_NUM2;
    if(i == 121)
        return KEY_NUM3;
    if(i == 102)
        return KEY_NUM4;
    if(i == 103)
        return KEY_NUM5;
    if(i == 104)
        return KEY_NUM6;
    if(i == 118)
        return KEY_NUM7;
    if(i == 98)
        return KEY_NUM8;
    if(i == 110)
        return KEY_NUM9;
    if(i == 109)
        return KEY_NUM0;
    return i != 117 ? i != 106 ? -100 : KEY_POUND : KEY_STAR;
}

    /**
     * In play and in the tutorial, releasing a left or right key clears lastKey, which stops the
     * per-frame cursor movement.
     */
    protected final void keyReleased(int key)
    {
        int j1;
        if ((j1 = mapKeyCode(key)) != -100) {
            key = j1;
        }

	if(this.state == 6)
	    if(key == -3 || key == KEY_NUM4 || key == -4 || key == KEY_NUM6)
		lastKey = 0;
	if(this.state == 15)
	    if(key == -3 || key == KEY_NUM4 || key == -4 || key == KEY_NUM6)
		lastKey = 0;
    }

    /**
     * Starts a clean board: new grid, empty hand, empty tile array and a new idle Cursor. lastKey
     * 1000 matches no direction, so no movement carries over.
     */
    private void resetGame() throws IOException
    {
		lastKey = 1000;
		transition.reset();
		resetGrid();
		pendingTiles = new Vector();
		tiles = new Actor[11][7];
		cursor = new Cursor(this);
		cursor.setState(0);
    }

    /**
     * Play and tutorial command handler. lastKey is stored first, so every key, not only the
     * direction keys, replaces any held direction.
     */
    private void handleCommand(int key)
    {
	lastKey = key;
	switch(key)
	{
    // The left soft key opens the pause menu with row 2 highlighted and music stopped. It does
    // nothing in the tutorial or while the level-4 victory banner is showing.
    case -6:
     if((stepWidth*scoreMultiplier < energy2Image.getWidth() || levelIndex != 4) && state != 15){
    	 pauseRow =2;
		 pauseRow2 = 3;
		 pauseRow3 = 4;
		 pauseRow4 = 5;
	            try {
				    loadPauseImages();
				} catch (IOException ioexception11) {
				    ioexception11.printStackTrace();
				}
        this.hiddenOnce = true;
        this.stopMusic();
        this.state = 1;
        }
    break;
	// Pickup. animating is cleared at once, which suspends row spawning while the column is being
	// read.
	case -5:
	case KEY_NUM5:
		animating=false;
	    if(cursor.state != 0)
		return;
	    // When tiles are already held, the lowest occupied tile in the column (searched from row 6
	    // up to row 1) must be of the held kind. Otherwise the cursor enters state 5 and nothing
	    // is taken.
	    if(cursor.pendingMove != -1)
	    {
		for(int i = 6; i > 0; i--)
		    if(tiles[cursor.column][i] != null)
		    {
			if(tiles[cursor.column][i].kind != cursor.pendingMove)
			    cursor.setState(5);
			break;
		    }
	    }
	    if(cursor.state == 5)
		return;
	    // Scans from row 6 upward, skipping empty and clearing cells, collecting tiles of one kind
	    // until a different kind appears. For example, rows 0 to 2 holding A, B, B take rows 2 and
	    // 1 and stop at A.
	    for(int k = 6; k >= 0; k--)
	    {
		if(tiles[cursor.column][k] == null || tiles[cursor.column][k].state == 3)
		    continue;
		if(selectedTileType == -1)
		    selectedTileType = tiles[cursor.column][k].kind;
		if(selectedTileType == -1)
		    continue;
		if(tiles[cursor.column][k].kind != selectedTileType)
		    break;
		// Each taken tile's y is set to its cell's screen position (row 2 gives 32 + 54 = 86), so
		// its pickup animation starts where it sat.
		tiles[cursor.column][k].y = 32 + k * 27;
		pendingTiles.addElement(tiles[cursor.column][k]);
		tiles[cursor.column][k] = null;
	    }

	    // If nothing was taken, the cursor stays idle and no animation starts.
	    if(pendingTiles.size() == 0)
		return;
	    // The cursor enters state 3, the mist effect restarts and each held tile switches to state
	    // 1. pendingMove records the held kind for the next pickup check.
	    cursor.setState(3);
	    sprites.mistAnim.resetFrame(0);
	    sprites.spawnIndex = 1;
	    for(int j = 0; j < pendingTiles.size(); j++)
	    {
		Actor tile = (Actor)pendingTiles.elementAt(j);
		tile.setState(1);
		cursor.pendingMove = tile.kind;
	    }
	    animating=true;
 	   if(state == 15){
 		   if(helpStep == 2){
 			   helpStep++;
 		    }
 	    }
	    break;

	// Left and right only advance tutorial steps here. The movement itself happens in
	// moveCursorLeft and moveCursorRight, driven by lastKey.
	case -4:
	case KEY_NUM6:
	    if(state == 15)
		if(helpStep == 1)
		    helpStep++;
	    break;

	case -3:
	case KEY_NUM4:
	    if(state == 15)
		if(helpStep == 0)
		    helpStep++;
	    break;

	// Shoot: requires an idle cursor and a non-empty hand.
	case -1:
	case KEY_NUM2:
	    if(cursor.state != 0)
		return;
	    if(pendingTiles.isEmpty())
		return;
	    // cursor.row ends up as the first row a shot tile fills, or stays -1 if the column is
	    // full.
	    cursor.row = -1;
	    cursor.setState(4);
	    int j1 = pendingTiles.size();
	    // Each held tile goes to the first empty cell from row 0 down in the cursor's column. The
	    // labelled continue moves to the next tile once one is placed, and tiles that find no free
	    // cell are not placed.
	    label0:
	    for(int l = 0; l < j1; l++)
	    {
		for(int i = 0; i < 7; i++)
		{
		    if(tiles[cursor.column][i] != null)
			continue;
		    if(cursor.row == -1)
			cursor.row = i;
		    // Placed tiles enter state 2 with minY at their cell (row 3 gives 113) and y starting
		    // at 190, near the bottom row.
		    tiles[cursor.column][i] = (Actor)pendingTiles.elementAt(l);
		    tiles[cursor.column][i].setState(2);
		    tiles[cursor.column][i].minY = 32 + i * 27;
		    tiles[cursor.column][i].y = 190;
		    tiles[cursor.column][i].dead = false;
		    continue label0;
		}
	    }

	    // Clearing the selected kind lets the next pickup take any kind.
	    selectedTileType = -1;
	    if(state == 15){
		   if(helpStep == 3){
			   helpStep++;
		    }
	    }
	    break;

	default:
	    break;
	}
    }

    /**
     * Moves one column right (limit 10) only when the cursor is idle, and puts it in state 1 for
     * the move.
     */
    private void moveCursorRight()
    {
	if((lastKey == -4 || lastKey == KEY_NUM6) && cursor.state == 0 && cursor.column < 10)
	{
	    cursor.column++;
	    cursor.setState(1);
	}
    }

    /**
     * Moves one column left (limit 0) only when the cursor is idle, and puts it in state 2 for the
     * move.
     */
    private void moveCursorLeft()
    {
	if((lastKey == -3 || lastKey == KEY_NUM4) && cursor.state == 0 && cursor.column > 0)
	{
	    cursor.column--;
	    cursor.setState(2);
	}
    }

    /**
     * Returns the held count plus the number of compatible tiles in the unbroken run directly
     * above (column, row). The starting tile itself is not added. For example, 2 held tiles with
     * two compatible tiles above give 4. Off-board, empty or incompatible starts give 0.
     */
    public final int countSelectableTiles(int column, int row, int kind)
    {
	int pending = pendingTiles.size();
	if(column < 0 || column >= 11)
	    return 0;
	if(row < 0 || row >= 7)
	    return 0;
	if(this.tiles[column][row] == null)
	    return 0;
	if(!this.tiles[column][row].isCompatible(kind))
	    return 0;
	int extra = 0;
	// The walk stops at the first empty or incompatible cell or at row 0.
	for(int i1 = row - 1; i1 >= 0 && this.tiles[column][i1] != null && this.tiles[column][i1].isCompatible(kind); i1--)
	{
	    if(!mixedGroup && this.tiles[column][i1].kind != kind)
		mixedGroup = true;
	    extra++;
	}

	return pending + extra;
    }

    /**
     * Marks every cell connected to (column, row) whose tile is not clearing and is compatible
     * with kind, and returns the total marked so far. Callers must reset grid first and use the
     * value from the top-level call, which is the group size.
     */
    public final int floodFill(int column, int row, int kind, int direction)
    {
	if(column < 0 || column >= 11)
	    return 0;
	if(row < 0 || row >= 7)
	    return 0;
	try {
	    if(this.tiles[column][row] == null)
		return 0;
	if (this.tiles[column][row].state == 3)
	    return 0;
	if (!this.tiles[column][row].isCompatible(kind))
	    return 0;
	// Already-marked cells stop the recursion, so each cell is visited at most once and the search
	// ends.
	if( this.grid[column][row] == 1){
	    return 0;
	}
	if(this.grid[column][row] == 1){
	    return 0;
	}
        grid[column][row] = 1;
	// direction names the move that led here: 2 left, 3 right, 0 up (row - 1), 1 down (row + 1).
	// Each branch skips the neighbour it came from, and -1 is the starting call, which tries all
	// four.
	if(direction == -1)
	{
	    floodFill(column - 1, row, kind, 2);
	    floodFill(column + 1, row, kind, 3);
	    floodFill(column, row - 1, kind, 0);
	    floodFill(column, row + 1, kind, 1);
	} else
	if(direction == 0)
	{
	    floodFill(column - 1, row, kind, 2);
	    floodFill(column + 1, row, kind, 3);
	    floodFill(column, row - 1, kind, 0);
	} else
	if(direction == 1)
	{
	    floodFill(column - 1, row, kind, 2);
	    floodFill(column + 1, row, kind, 3);
	    floodFill(column, row + 1, kind, 1);
	} else
	if(direction == 2)
	{
	    floodFill(column - 1, row, kind, 2);
	    floodFill(column, row - 1, kind, 0);
	    floodFill(column, row + 1, kind, 1);
	} else
	if(direction == 3)
	{
	    floodFill(column + 1, row, kind, 3);
	    floodFill(column, row - 1, kind, 0);
	    floodFill(column, row + 1, kind, 1);
	}
	// Counting the whole grid after the recursion gives the group size without summing return
	// values. For example, three matching tiles in a row mark 3 cells.
	int count = 0;
	for(int j2 = 0; j2 < 11; j2++)
	    for(int l1 = 0; l1 < 7; l1++)
		if(this.grid[j2][l1] == 1)
		    count++;

	return count;

	} catch (Exception ioexception) {
		// Any exception during the search yields 0, so the group is treated as too small to clear.
		ioexception.printStackTrace();
	}
	return 0;
    }

    /**
     * Ends the game when any column has a tile that is not clearing in row 6, the row next to the
     * cursor.
     */
    private void checkGameOver()
    {
	// The checks below run once for every column that triggers, and each ends by setting state 8.
	for(int l = 0; l < 11; l++)
	    if(this.tiles[l][6] != null && this.tiles[l][6].state != 3)
	    {
		this.cursor.setState(7);
		pendingTiles.removeAllElements();
		selectedTileType = -1;
		// Stored scores are loaded first so the ranking comparison uses saved values.
		if(scoreStore.readRecord() != null)
		    scoreStore.load();
		// Survival offers its score to the ranking entry slot only if it beats the current one.
		// Stage mode drops the accumulated total instead.
		if(difficulty > 0){
		if( this.bonusScore > bestScore)
			bestScore = this.bonusScore;
		}else{
			totalScore = 0;
		}
		state = 8;
	    }
    }

    /**
     * Builds a MIDI Player for midiPaths[musicIndex]. -1 or a missing resource leaves player
     * untouched.
     */
    private void loadMusic(int musicIndex)
    {
	InputStream in;
	if (musicIndex == -1) {
	    return;
	}

	// The resource path comes from the fixed table, so musicIndex must be 0 to 4.
	if((in = getClass().getResourceAsStream(midiPaths[musicIndex])) == null) {
	    return;
	}
	try{
	player = Manager.createPlayer(in, "audio/midi");
	// Realizing and prefetching before start acquires the player's resources so that start can
	// begin quickly. On failure the stream is closed here.
	player.realize();
	player.prefetch();
	} catch(IOException e) {
		    e.printStackTrace();
		    try { in.close(); } catch (IOException e2) { }
		    return;
		} catch (MediaException e) {
			player = null;
			e.printStackTrace();
			try { in.close(); } catch (IOException e2) { }
			return;
		}
    }

    /**
     * Called on every paint of most screens. If the requested track is already playing, it only
     * reads the player state. Otherwise it swaps tracks or restarts a stopped player.
     */
    private void playMusic(int musicIndex)
    {
    try {
			if (paused) {
			    return;
			}

			if(!soundOn)
			    return;

			// A different track or no player means closing the old player and loading a new one.
			if (this.currentMusic != musicIndex
				|| player == null) {

			    if (player != null) {
				player.stop();
				player.close();
			    }
			    loadMusic(musicIndex);
			    // A loop count of -1 makes the player repeat without end.
			    player.setLoopCount(-1);
			    player.start();
			    currentMusic = musicIndex;
			    return;
			}
			int playerState;
			// A player that exists but is not started is restarted, and a closed one is replaced
			// by reloading the track first.
			if ((playerState = player.getState()) != Player.STARTED) {
			    if (playerState == Player.CLOSED) {
				player.stop();
				player.deallocate();
				loadMusic(musicIndex);
			    }
			    player.setLoopCount(-1);
			    player.start();
			    currentMusic = musicIndex;
			    return;
			}
		    } catch (Exception e) {
			e.printStackTrace();
		    }
    }
    /**
     * Closes and drops the player, so the next playMusic has to build it again.
     */
    private void stopMusic() {
		try {
		    if (player == null)
				return;
					player.stop();
					player.close();
					player = null;
		}catch(MediaException e){ e.printStackTrace(); }
	    }

   /**
    * Tick loop: about every 100 ms it advances counters and animation positions, drives the
    * loading screen's image swaps and requests a repaint. It only exits if the thread is stopped
    * from outside.
    */
   public final void run()
    {
	do
	    try
	    {
		frameCount++;
		// tickCounter (row spawning) and elapsedTicks (banners, elapsed seconds) advance only
		// during play.
		if(state == 6)
		    {
		    tickCounter++;
		    elapsedTicks++;
		    }
		if(state == -4)
		    introFrames++;
		if(this.state == 6){
			// Two drifting sprites move 2 and 3 px per axis each tick. The first wraps after 120
			// ticks (x 200 to -40) and the second after 84 ticks (x 0 to 252).
			if(stage == 0 || difficulty == 3){
		    bgX1 = bgX1 - 2;
		    bgY1 = bgY1 + 2;
            bgX2 = bgX2 + 3;
            bgY2 = bgY2- 3;
            if (bgX1 <= -40) {
    			bgX1 = 250;
    			bgY1 = -10;
    		}
            if (bgX2 >= 250) {
    			bgX2 = 0;
    			bgY2 = 330;
    		}
		}

		// Four sprites rise 2 px per tick. All of them reset together once the third reaches 0,
		// about 190 ticks from its start at 380, which keeps their spacing.
		if(stage == 1 || difficulty == 2){
	        layer1Y1 = layer1Y1 - 2;
	        layer1Y2 = layer1Y2 - 2;
	        layer1Y3 = layer1Y3 - 2;
	        layer1Y4 = layer1Y4 - 2;

	        if (layer1Y3 <= 0) {
					layer1Y1 = 320;
					layer1Y2 = 330;
					layer1Y3 = 380;
					layer1Y4 = 360;
				}
		}

		// Only the first stage 3 sprite is driven by the stage. Each later one advances on ticks
		// when its predecessor is at x 10 or more, so they trail in a line and pause while a
		// predecessor has just wrapped to -10.
		if(stage == 3){
			stage3X = stage3X + 2;
		}
				if(stage3X >= screenWidth){
				stage3X = -10;
			}
				// For example, the first reaches 10 after 5 ticks and the second, starting at -10,
				// reaches 10 ten ticks after that, so the sprites end up about 20 px apart.
				if(stage3X >= 10){
				stage3X2 = stage3X2+2;
			}
				 if(stage3X2 >= screenWidth){
				stage3X2 = -10;
			}
				if(stage3X2 >= 10){
				stage3X3 = stage3X3+2;
			}
				 if(stage3X3 >= screenWidth){
				stage3X3 = -10;
			}
				if(stage3X3 >= 10){
				stage3X4 = stage3X4+2;
			}
				 if(stage3X4 >= screenWidth){
				stage3X4 = -10;
			}
				if(stage3X4 >= 10){
				stage3X5 = stage3X5+2;
			}
				 if(stage3X5 >= screenWidth){
				stage3X5 = -10;
			}
				if(stage3X5 >= 10){
				stage3X6 = stage3X6+2;
			}
				 if(stage3X6 >= screenWidth){
				stage3X6 = -10;
			}
				if(stage3X6 >= 10){
				stage3X7 = stage3X7+2;
			}
				 if(stage3X7 >= screenWidth){
				stage3X7 = -10;
			}
				if(stage3X7 >= 10){
				stage3X8 = stage3X8+2;
			}
				 if(stage3X8 >= screenWidth){
				stage3X8 = -10;
			}
				if(stage3X8 >= 10){
				stage3X9 = stage3X9+2;
			}
				 if(stage3X9 >= screenWidth){
				stage3X9 = -10;
			}
				if(stage3X9 >= 10){
				stage3X10 = stage3X10+2;
			}
				 if(stage3X10 >= screenWidth){
				stage3X10 = -10;
			}
				if(stage3X10 >= 10){
				stage3X11 = stage3X11+2;
			}
				 if(stage3X11 >= screenWidth){
				stage3X11 = -10;
			}
				if(stage3X11 >= 10){
				stage3X12 = stage3X12+2;
			}
				 if(stage3X12 >= screenWidth){
				stage3X12 = -10;
			}
				if(stage3X12 >= 10){
				stage3X13 = stage3X13+2;
			}
				 if(stage3X13 >= screenWidth){
				stage3X13 = -10;
			}
				if(stage3X13 >= 10){
				stage3X14 = stage3X14+2;
			}
				 if(stage3X14 >= screenWidth){
				stage3X14 = -10;
			}
				if(stage3X14 >= 10){
				stage3X15 = stage3X15+2;
			}
				 if(stage3X15 >= screenWidth){
				stage3X15 = -10;
			}
				if(stage3X15 >= 10){
				stage3X16 = stage3X16+2;
			}
				 if(stage3X16 >= screenWidth){
				stage3X16 = -10;
			}
				if(stage3X16 >= 10){
				stage3X17 = stage3X17+2;
			}
				 if(stage3X17 >= screenWidth){
				stage3X17 = -10;
			}
				if(stage3X17 >= 10){
				stage3X18 = stage3X18+2;
			}
				 if(stage3X18 >= screenWidth){
				stage3X18 = -10;
			}
				if(stage3X18 >= 10){
				stage3X19 = stage3X19+2;
			}
				 if(stage3X19 >= screenWidth){
				stage3X19 = -10;
			}
		}
		// During the level-4 victory, four banner pieces slide toward their centre positions. The
		// vertical pieces move 8 px per tick, so on a 240 px screen the falling one reaches 120
		// after 15 ticks and drawGameScreen moves to the result screen.
		if(state == 6 && energy2Image != null && stepWidth*scoreMultiplier >= energy2Image.getWidth() && levelIndex == 4){
			if(youX < ((getWidth()/2)-(youImage.getWidth()/2)-xiImage.getWidth()) ){
				youX= youX + 6;
			}
	    	if(xiY < (getHeight()/2) ){
				xiY= xiY + 8;
			}
	    	if(shengY > (getHeight()/2)){
				shengY= shengY - 8;
			}
	    	if(liX > (getWidth()/2+shengImage.getWidth()+(liImage.getWidth()/2) )){
				liX= liX - 6;
			}
		}
		// The loading screen swaps images in two steps: the previous screen's images are released
		// at tick 10 and the play images are loaded at tick 20. Both happen before the bar
		// completes at about tick 30.
		if(state == 9){
			// Stage 0 comes from stage select, so those images are released. The other stages
			// release the difficulty screen's set.
			if(stageTicks == 10 && stage==0){
				releaseLevelImages();
			}
			else if(stageTicks == 10){
				releaseButtonImages();
			}
			// Stage 0 only loads the background used by the tutorial prompt. The play images are
			// loaded after that prompt is answered.
			if(stageTicks == 20 && stage==0){
				try {
					backgroundImage = Image.createImage("/beijing9.png");
				} catch (IOException ioexception10) {
				    ioexception10.printStackTrace();
				}
			}
			else if(stageTicks == 20 && stage > 0){
				try {
					// Later stages reset the victory banner positions and reload the play images
					// and stage background.
					youX = 0;
					xiY = 0;
					shengY = getHeight();
					liX = getWidth();
					releaseGameImages();
					loadGameImages();
					chooseBackground();
				} catch (IOException ioexception10) {
				    ioexception10.printStackTrace();
				}
			}
			else if(stageTicks == 20){
				// Survival (stage -1) reloads the play images and picks its background by
				// difficulty.
				try {
					releaseGameImages();
					loadGameImages();
					chooseBackground();
				} catch (IOException ioexception10) {
				    ioexception10.printStackTrace();
				}
			}
			stageTicks ++;
		}
		// repaint only queues a paint, and the 100 ms sleep sets the tick rate that every timer in
		// this class counts in.
		repaint();
		Thread.sleep(100L);
	    }
	    catch(InterruptedException interruptedexception)
	    {
		interruptedexception.printStackTrace();
	    }
	while(true);
    }
}
