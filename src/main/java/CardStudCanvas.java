/*
 * Runs a stud poker game with seven cards per player on a fixed 240 by 320 canvas. run() is a
 * self-rescheduling frame loop paced to 50 ms: it turns key events into bits, updates either the
 * menu screens or the table, and repaints. Menu screens are built by changeScreen as list pages of
 * rows or wrapped text, navigated by pollInput and painted by paintList, and bar-key actions chain
 * one screen id to the next. At the table a StudGame's events become deal, chip, banner, bet-menu
 * and popup animations, and settleHand writes the outcome back into the current profile. Options
 * and three profiles persist in one record store record, all text comes through getText, and
 * startup must pass the splash, language load and resource loader before any list screen uses
 * fonts or images.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class CardStudCanvas extends Canvas implements Runnable, GameTables, CommandListener
{
   /**
    * Table-space positions of each seat position's chip stack. paintChipStack subtracts scrollX,
    * so x values beyond 240 belong to the part of the background reached by scrolling. stackX[0]
    * and stackY[0] also place the player's own stack in paintPlayScreen.
    */
   static final int[] stackX = {342, 116, 43, 140, 332, 440};
   static final int[] stackY = {188, 188, 152, 120, 120, 152};
   /**
    * -1 until the first frame runs, 0 while running, 1 while suspended, and 2 after a key is
    * pressed during the suspension; paint() turns 2 back into 0.
    */
   static int pauseState;
   /**
    * resumeTime is stamped when a suspension ends and cleared by run() after 1000 ms.
    * suspendStartTime marks when hideNotify paused the game. suspendedDuration is the length of
    * the pause, which the splash and loading waits add to idleTimer so paused time does not count.
    */
   public static long resumeTime;
   public static long suspendStartTime;
   public static long suspendedDuration;
   /**
    * Result text ids indexed by seriesSlot (0 to 6), one array per finishing place; settleHand
    * picks the array from the zero-based place and uses otherPlaceTextIds for fourth place and
    * below.
    */
   static final int[] firstPlaceTextIds;
   static final int[] secondPlaceTextIds;
   static final int[] thirdPlaceTextIds;
   static final int[] otherPlaceTextIds;
   static int languageId;
   /**
    * Eight option switches, each on when greater than 0, loaded from and saved to the record
    * store. The code reads index 0 for sound, 1 for animated dealing, chip moves and the narrow
    * seat layout, 2 for round banners, and 4 to add 8 to the game's options; screen 170 toggles an
    * entry with XOR 1.
    */
   static int[] optionFlags;
   static final int[] defaultOptionFlags;
   /**
    * Bet menu state: 0 idle, 1 opening over 250 ms, 2 open and waiting for a number key, 3 closing
    * before the chosen action is sent. betMenuTimer runs up in state 1 and down in state 3.
    */
   int betMenuState = 0;
   int betChoice = 0;
   int betMenuTimer = 0;
   /**
    * Four menu rows, each holding an action bit or -1 when empty; betOptionLabels holds the
    * matching text and betOptionCount the number of labelled rows.
    */
   int[] betOptions = new int[4];
   String[] betOptionKeys = {"1.", "2.", "3.", "4."};
   String[] betOptionLabels = new String[4];
   int betOptionCount;
   private static final Font smallFont;
   /**
    * Ids of the left and right bar labels: a positive id shows text id + 17, 0 shows nothing. The
    * saved copies let popups restore the bars they replaced.
    */
   private static int topBarId;
   private static int bottomBarId;
   private static int savedTopBarId;
   private static int savedBottomBarId;
   private static boolean savedScrollable;
   private String topBarText;
   private String bottomBarText;
   /**
    * Current menu screen id as set by changeScreen; inTable switches run() and paint() from the
    * menu screens to the table.
    */
   static int screen;
   static boolean inTable;
   /**
    * Remembered selected row for each screen id below 19, so returning to a menu restores the
    * previous choice.
    */
   static int[] screenSelections;
   /**
    * Variants 0 to 2 are cash games whose chips come from and go back to the profile's money; 3 to
    * 9 are tournaments with a buy-in and prizes.
    */
   static int variant;
   /**
    * Seats passed to StudGame.create: 6 for tournaments, chosen from a list for cash games.
    */
   static int tableSize;
   /**
    * Three save slots; profile refers to profiles[profileIndex] and is reassigned whenever the
    * slot or the index changes.
    */
   profile[] profiles = new profile[3];
   int profileIndex;
   profile profile;
   // Sprite table rows: image index, x, y, width, height, frame count
   static final int[][] sprites;
   static short nextSpriteId;
   static final short spriteCardBack;
   static final short spriteCardFace;
   static final short spriteRanksRed;
   static final short spriteRanksBlack;
   static final short spriteSuits;
   static final short spriteDealCard;
   static final short spriteChips1;
   static final short spriteChips2;
   static final short spriteChips3;
   static final short spriteChips4;
   static final short spriteChips5;
   static final short spriteChips10;
   static final short spriteChipBody11;
   static final short spriteChipBody13;
   static final short spriteChipBody15;
   static final short spriteChipBody17;
   static final short spriteChipBody19;
   static final short spriteChipBody21;
   static final short spriteChipBody23;
   static final short spriteChipCapTall;
   static final short spriteChipCapLarge;
   static final short spriteChipCapMedium;
   static final short spriteChipCapSmall;
   static final short spriteBannerStep;
   static final short spriteBannerStart;
   static final short spriteBannerEnd;
   static final short spriteBannerFill;
   static final short spritePanelTab;
   static final short spritePanelSide;
   static final short spritePanelCorner;
   static final short spritePanelEdge;
   static final short spriteCardFaceLit;
   static final short spriteRanksLit;
   static final short spriteSuitsLit;
   static final short spriteDecorLarge;
   static final short spriteDecorMedium;
   static final short spriteDecorSmall;
   static final short spriteBackdropTile;
   static final short spriteArrow;
   /**
    * Offset added to the card back and deal card sprite ids; it stays 0 here.
    */
   static int spriteBase;
   static final short[][] chipStackSprites;
   /**
    * Chip values from largest to smallest; the trailing 0 stops the tierIndex search in
    * initChipStacks when the ante is below 1. Everywhere else tiers 0 to 5 index this array.
    */
   static final int[] chipValues;
   /**
    * Frame of the chip sprite sheet used for each tier.
    */
   static final int[] chipFrames;
   /**
    * Chip stacks share one 16-int layout: [0] is the number of columns, [1] the total drawn as a
    * label (0 hides it), and the pair at [2+2i] and [3+2i] holds the height and tier of column i,
    * for up to seven columns.
    */
   static int[] potChips;
   static int[] movingChips;
   static int[][] seatChips;
   static GameFont listFont;
   static GameFont listFontSelected;
   static GameFont textFont;
   static GameFont textFontSelected;
   static GameFont labelFont;
   /**
    * Image slots indexed by resource number; ResourceLoader fills them and the code sets slots to
    * null to free memory.
    */
   static Image[] images;
   static SoundManager sound;
   static AudioSettings audioSettings;
   public WPTstud7 midlet;
   /**
    * Image slot of the selection marker and first of six consecutive decoration slots, both -1
    * until updateHeaderImages first runs; lastLevel is the profile level they were chosen for.
    */
   static int headerImageId;
   static int decorImageBase;
   static int lastLevel;
   /**
    * frameDelta is the measured length of the last frame in ms, starting at the 50 ms target;
    * elapsedTime is their running sum and drives the blink and bob timers.
    */
   static long frameDelta;
   static long elapsedTime;
   static long lastFrameTime;
   static long frameCount;
   /**
    * Per-frame step for table animations: frameDelta, doubled while number key 0 is held so every
    * timer that uses it runs twice as fast.
    */
   static int frameStep;
   static boolean exitRequested;
   /**
    * Loading screen state returned by loader.step(); negative means done. State 1 shows image 0
    * and waits for a key or 2 s, state 2 shows the menu backdrop with a progress bar. loadPercent
    * is progress out of 256.
    */
   int loadState;
   int loadPercent = 0;
   ResourceLoader loader = null;
   /**
    * Position in the tournament series, 0 to 6; it indexes the place text arrays and settleHand
    * advances it when a place earns the next slot.
    */
   int seriesSlot;
   int tournamentTitleId;
   int outcomeType;
   int outcomeTextId;
   /**
    * Level earned by the last tournament result, 0 when none; while above 0 the list screen shows
    * the level-up banner instead of its header.
    */
   int levelReached;
   int betAmount;
   /**
    * Text shown on the result screens, built in settleHand.
    */
   String statusText;
   private Image splashImage;
   private Image aboutImage;
   /**
    * Start time of the splash or loading wait; pause time is added to it so a suspension does not
    * use up the wait.
    */
   public static long idleTimer;
   public int splashDuration;
   /**
    * Parallel arrays for up to 12 list rows: label, right value, far-right value, help text id (-1
    * none), action id (0 means not selectable) and the parameter returned by getSelectedValue.
    */
   static String[] itemLabels;
   static String[] itemValues;
   static String[] itemSubValues;
   static int[] itemHelpIds;
   static int[] itemActions;
   static int[] itemParams;
   static String headerText;
   static int itemCount;
   /**
    * Actions returned by getPressedActions for the left and right bar keys when no selected row
    * supplies one.
    */
   static int primaryAction;
   static int secondaryAction;
   /**
    * Help text for the selected row, scrolled right to left along the bottom; hintX is its current
    * x and hintWidth its width.
    */
   static String hintText;
   static int hintX;
   static int hintWidth;
   static int headerY;
   static int marginX;
   static int rowHeight;
   /**
    * How many rows of the large font (rowHeight) and of the small font (smallRowHeight) fit
    * between listTop and listBottom.
    */
   static int visibleRows;
   static int smallRowHeight;
   static int visibleSmallRows;
   static int maxTextWidth;
   static int labelAnchor;
   static int smallLabelAnchor;
   static int valueAnchor;
   static int centerAnchor;
   static int valueX;
   static int subValueX;
   /**
    * Selected row, or -1 when the list has nothing selectable; firstSelectable and lastSelectable
    * bound the rows pollInput moves between.
    */
   static int selectedItem;
   static int hoverItem;
   static int scrollOffset;
   static int firstSelectable;
   static int lastSelectable;
   static boolean layoutDone;
   static int gapTop;
   static int rowGap;
   /**
    * True when more rows exist than fit; scrollFlags bit 1 shows the up arrow and bit 2 the down
    * arrow.
    */
   static boolean scrollable;
   static int scrollFlags;
   static int totalItems;
   static int visibleItems;
   static int listTop;
   static int listBottom;
   static int listHeight;
   static boolean smallListMode;
   static boolean noTopPad;
   static boolean hasHelpText;
   /**
    * Wrapped lines of a text page. A page has either item rows (itemCount > 0) or text lines:
    * adding rows is ignored once lines exist, and adding text is ignored once rows exist.
    */
   Vector listItems = new Vector();
   /**
    * Selection marker motion: 1 places it at once, 2 starts a 200 ms slide from the last target, 3
    * while sliding, 0 at rest.
    */
   static int selectionMode;
   static int selectionY;
   static int selectionX;
   static int selectionAnimY;
   static int selectionTimer;
   static int selectionFromY;
   static int selectionToY;
   static String versionString;
   static int animTime;
   /**
    * Background decorations: reelX, reelPos and reelSpeed move six images, reelXRef, reelPosAlt
    * and reelSpeedAlt move six sprites the other way. Positions are fixed point with 16 fraction
    * bits.
    */
   static int[] reelX;
   static int[] reelPos;
   static int[] reelSpeed;
   static int[] reelXRef;
   static int[] reelPosAlt;
   static int[] reelSpeedAlt;
   static int[] reelSprite;
   static int reelPhase;
   /**
    * Characters offered in name entry, in the order the up and down keys step through them.
    */
   private static String charSet;
   static char[] nameChars;
   static int nameLength;
   static int cursorBlinkTimer;
   static int cursorVisible;
   static int charIndex;
   /**
    * nameTimer counts ms since the last character change; nameRepeatDelay is the current
    * auto-repeat delay, shortened while a key stays held.
    */
   private static long nameTimer;
   private static int nameRepeatDelay;
   /**
    * The running game; null outside the table.
    */
   StudGame currentGame = null;
   /**
    * Set between rounds so that the next idle game state starts a round and builds the board
    * instead of handling a result.
    */
   boolean firstFrame = true;
   /**
    * eventPending as it was after the last update, so each new game event is handled once, on its
    * rising edge.
    */
   boolean prevPending;
   /**
    * Work queued by one game event and started on the next: pendingSlot is a player whose action
    * animation should play, pendingAction a card count to deal to; -1 means none.
    */
   int pendingSlot;
   int pendingAction;
   int selectedSeat = -1;
   boolean skipAnim;
   /**
    * roundActive is set once the round's end has been reached and the results table is showing;
    * roundEndPending marks that the end event arrived while animations were still running.
    */
   boolean roundActive;
   boolean roundEndPending;
   boolean resultPending;
   boolean dealSkipOffered;
   /**
    * Popup phase: 0 none, 1 requested, 2 opening, 3 open and taking input, 4 closing. phaseTimer
    * runs between 0 and 200 ms as the panel grows and shrinks.
    */
   int phase = 0;
   /**
    * Popup panel height, reset to 120 and shrunk by layoutPopup to fit its contents.
    */
   int panelHeight = 120;
   /**
    * Popup contents chosen by buildPopup: 0 the options menu, 1 or 2 a message from pendingText, 3
    * a quit confirmation.
    */
   int popupAction;
   int phaseTimer;
   String pendingText;
   boolean bustCheckPending = false;
   /**
    * True while a message popup is open; run() then closes popups with the 0x20000 key instead of
    * 0x40000.
    */
   boolean tapHandled = false;
   boolean dealing;
   /**
    * dealState is 0 between cards, otherwise the ms the flying card has travelled. dealCount is
    * the target cards per seat, dealtCount the passes completed, dealSeat the seat position being
    * served and dealCounter the seats visited in the current pass.
    */
   int dealState;
   int dealFrame;
   int dealTargetX;
   int dealTargetY;
   int dealCount;
   int dealtCount;
   int dealSeat;
   int dealSeatId;
   int dealCounter;
   /**
    * Per player index: cards drawn so far, and marks set when that player's action bubble finishes
    * (action 2 sets seatPaid, actions 32 and 64 set seatMarked).
    */
   int[] visibleCards = new int[6];
   boolean[] seatPaid = new boolean[6];
   boolean[] seatMarked = new boolean[6];
   /**
    * Horizontal scroll of the table background: scrollSlot picks one of three stops in
    * scrollPositions, and scrollX eases from scrollFromX to scrollTargetX while scrollTimer counts
    * down from 500.
    */
   static int scrollSlot;
   static int scrollX;
   static int scrollTargetX;
   static int scrollFromX;
   static int scrollTimer;
   /**
    * Negative when the background is shorter than 246 px; the gap is filled black and chip stacks
    * shift by it.
    */
   static int bgOffsetY;
   static int bgWidth;
   static int[] scrollPositions;
   /**
    * Scroll slot that shows each seat position: positions 0, 4 and 5 need the right stop, 1, 2 and
    * 3 the left.
    */
   static int[] scrollSlots;
   static boolean showingMessage;
   static String messageTitle;
   static int messageTitleWidth;
   static String messageBody;
   /**
    * Banner state: 1 sliding in, 2 holding, 3 sliding out, 0 hidden; messageY is the banner's
    * resting y.
    */
   static int messageState;
   static int messageY;
   static int messageTimer;
   /**
    * Index of the largest chip value not above the ante; stacks keep their working supply in this
    * tier.
    */
   static int tierIndex;
   /**
    * Scratch per-tier chip counts reused by addBet and prepareChips.
    */
   int[] workBetsA = new int[6];
   int[] workBetsB = new int[6];
   /**
    * Seat action animation: the acting player index and seat position, the action bit, the amount
    * to move, the bubble label and position, the state machine step (0 to 6), its timer and the
    * bubble scale out of 256.
    */
   static boolean seatPopupActive;
   static int activeSeat;
   static int activeSeatPos;
   static int activeAction;
   static int activeAmount;
   static String actionLabel;
   static int actionX;
   static int actionY;
   static int actionScale;
   static int actionState;
   static int actionTimer;
   /**
    * Table-space point the moving chips start from, taken from stackX and stackY of the acting
    * seat.
    */
   static int moveTargetX;
   static int moveTargetY;
   /**
    * Seat box centres per seat position for the wide layout, the narrow layout and the hidden one,
    * where x 1920 or 0 puts seats off screen.
    */
   static final int[] layoutXWide;
   static final int[] layoutXNarrow;
   /**
    * Current seat positions, moved between the layout tables by setLayoutState and updateLayout;
    * the From and Target arrays hold the two ends of the running move.
    */
   static final int[] seatX;
   static final int[] layoutYWide;
   static final int[] layoutYNarrow;
   static final int[] seatY;
   static final int[] layoutXHidden;
   static final int[] layoutYHidden;
   static int[] seatXFrom;
   static int[] seatYFrom;
   static int[] seatXTarget;
   static int[] seatYTarget;
   static int layoutState;
   static int layoutTimer;
   /**
    * Player index sitting at each seat position, or -1 when empty.
    */
   static int[] seatDealOrder;
   /**
    * Rank sprite row for each suit: suits 0 and 3 use one set, 1 and 2 the other.
    */
   static final int[] rankSpritesBySuit;
   /**
    * Easing curve sampled every 32 steps of an input from 0 to 1024, rising fast at first and
    * flattening at 1024; the trailing repeats of 1024 let sineLookup read one entry past any
    * index.
    */
   static final int[] easeTable;
   /**
    * Results table scroll: scrollBase is the top y of the first row, scrollPos and scrollMax are
    * in 1/256 px.
    */
   int scrollBase;
   int scrollMax;
   int scrollPos;
   /**
    * Width of the widest action label plus the width of the row number, so the bet menu fits every
    * label.
    */
   static int actionTextX;
   static int actionNumWidth;
   /**
    * Input as bit masks from keyToAction: keysQueued and keysReleased collect events between
    * frames, keysDown is the held set, keysLast the set of the previous frame and keysPressed the
    * bits newly down this frame.
    */
   public int keysDown = 0;
   public int keysLast = 0;
   public int keysPressed = 0;
   protected int keysQueued = 0;
   protected int keysReleased = 0;
   /**
    * Bar ids saved while the game is suspended, kept apart from the popup copies so a pause during
    * a popup does not overwrite them.
    */
   private static int savedTopHold;
   private static int savedBottomHold;
   /**
    * Per-step offsets for bobbing arrows; elapsedTime >> 7 steps through them every 128 ms.
    */
   static final int[] wobbleOffsets;
   /**
    * Language text loaded whole by loadBabble; textStream reads it with reset() and skip() for
    * each lookup.
    */
   byte[] textData;
   byte langIndex = 0;
   protected DataInputStream textStream;
   public final String[] languages = {"en-GB"};
   /**
    * Text ids 0 and 1, served by getText without the language resource.
    */
   String[] specialOfferTexts = {"Special Offer",
         "Play for real with Acme Poker and be the next Acme Poker Millionaire.\n\nGo to www.acmepoker.example\n\nUse code WRLS1 and get fantastic sign-up bonuses."};
   /**
    * Text ids 2 to 9, one column per language; getText uses column langIndex.
    */
   final String[][] menuTexts = {{"ENGLISH"}, {"SELECT"}, {"EXIT"}, {"Game Suspended"}, {"Press Any Key"}, {"v"},
         {"To Continue"}, {"Tap Screen"}};

   static {
      firstPlaceTextIds = new int[]{105, 109, 112, 114, 116, 119, 121};
      secondPlaceTextIds = new int[]{106, 110, 113, 115, 117, 120, 122};
      thirdPlaceTextIds = new int[]{107, 111, 113, 115, 118, 120, 123};
      otherPlaceTextIds = new int[]{108, 111, 113, 115, 118, 120, 123};
      languageId = -1;
      optionFlags = new int[8];
      defaultOptionFlags = new int[]{1, 1, 1, 1, 0, 0, 0, 0};
      smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      topBarId = 0;
      bottomBarId = 0;
      screen = 0;
      inTable = false;
      screenSelections = new int[19];
      sprites = new int[][]{{4, 0, 0, 18, 29, 1}, {4, 18, 0, 18, 29, 1}, {4, 36, 0, 18, 29, 1}, {4, 54, 0, 13, 9, 13},
            {4, 54, 9, 13, 9, 13}, {4, 223, 0, 13, 14, 4}, {4, 33, 33, 33, 33, 5}, {4, 231, 33, 33, 33, 5},
            {5, 0, 0, 13, 7, 6}, {5, 0, 7, 13, 9, 6}, {5, 0, 16, 13, 11, 6}, {5, 0, 27, 13, 13, 6},
            {5, 0, 40, 13, 15, 6}, {5, 0, 55, 13, 25, 6}, {5, 0, 55, 13, 7, 6}, {5, 0, 55, 13, 9, 6},
            {5, 0, 55, 13, 11, 6}, {5, 0, 55, 13, 13, 6}, {5, 0, 55, 13, 15, 6}, {5, 0, 55, 13, 17, 6},
            {5, 0, 55, 13, 19, 6}, {5, 0, 55, 13, 21, 6}, {5, 0, 55, 13, 23, 6}, {5, 0, 61, 13, 19, 6},
            {5, 0, 65, 13, 15, 6}, {5, 0, 73, 13, 7, 6}, {5, 0, 77, 13, 3, 6}, {11, 0, 0, 10, 22, 0},
            {11, 10, 0, 10, 5, 0}, {11, 20, 0, 10, 5, 0}, {11, 12, 0, 8, 5, 0}, {13, 0, 0, 127, 23, 0},
            {13, 127, 0, 4, 10, 0}, {13, 131, 0, 6, 6, 4}, {13, 155, 0, 10, 4, 0}, {14, 0, 0, 18, 29, 1},
            {14, 18, 0, 13, 9, 13}, {14, 18, 9, 13, 14, 4}, {18, 0, 0, 33, 47, 0}, {18, 33, 0, 23, 32, 0},
            {18, 56, 0, 18, 24, 0}, {20, 0, 0, 15, 16, 4}, {19, 0, 0, 19, 5, 1}, {19, 19, 0, 19, 5, 1},
            {19, 38, 0, 18, 5, 1}, {19, 56, 0, 15, 5, 1}, {19, 71, 0, 15, 5, 1}, {19, 86, 0, 13, 5, 1},
            {45, 0, 0, 34, 10, 2}};
      // Each sprite id is its row in sprites: the counter hands out consecutive ids and bare
      // increments skip rows that get no name. spriteCardBack is 0, row 1 is skipped, so
      // spriteCardFace is 2 and uses {4, 36, 0, 18, 29, 1}.
      nextSpriteId = 0;
      spriteCardBack = nextSpriteId++;
      nextSpriteId++;
      spriteCardFace = nextSpriteId++;
      spriteRanksRed = nextSpriteId++;
      spriteRanksBlack = nextSpriteId++;
      spriteSuits = nextSpriteId++;
      spriteDealCard = nextSpriteId++;
      nextSpriteId++;
      spriteChips1 = nextSpriteId++;
      spriteChips2 = nextSpriteId++;
      spriteChips3 = nextSpriteId++;
      spriteChips4 = nextSpriteId++;
      spriteChips5 = nextSpriteId++;
      spriteChips10 = nextSpriteId++;
      nextSpriteId++;
      nextSpriteId++;
      spriteChipBody11 = nextSpriteId++;
      spriteChipBody13 = nextSpriteId++;
      spriteChipBody15 = nextSpriteId++;
      spriteChipBody17 = nextSpriteId++;
      spriteChipBody19 = nextSpriteId++;
      spriteChipBody21 = nextSpriteId++;
      spriteChipBody23 = nextSpriteId++;
      spriteChipCapTall = nextSpriteId++;
      spriteChipCapLarge = nextSpriteId++;
      spriteChipCapMedium = nextSpriteId++;
      spriteChipCapSmall = nextSpriteId++;
      spriteBannerStep = nextSpriteId++;
      spriteBannerStart = nextSpriteId++;
      spriteBannerEnd = nextSpriteId++;
      spriteBannerFill = nextSpriteId++;
      spritePanelTab = nextSpriteId++;
      spritePanelSide = nextSpriteId++;
      spritePanelCorner = nextSpriteId++;
      spritePanelEdge = nextSpriteId++;
      spriteCardFaceLit = nextSpriteId++;
      spriteRanksLit = nextSpriteId++;
      spriteSuitsLit = nextSpriteId++;
      spriteDecorLarge = nextSpriteId++;
      spriteDecorMedium = nextSpriteId++;
      spriteDecorSmall = nextSpriteId++;
      spriteBackdropTile = nextSpriteId++;
      nextSpriteId++;
      nextSpriteId++;
      nextSpriteId++;
      nextSpriteId++;
      nextSpriteId++;
      nextSpriteId++;
      // Six rows are skipped before this, so spriteArrow is 48, the last row.
      spriteArrow = nextSpriteId++;
      spriteBase = 0;
      // Sprite pieces (zero-terminated) for a chip column of the given height
      chipStackSprites = new short[][]{{0}, {spriteChips1, 0}, {spriteChips2, 0}, {spriteChips3, 0}, {spriteChips4, 0},
            {spriteChips5, 0}, {spriteChipCapSmall, spriteChipBody13, 0}, {spriteChipCapSmall, spriteChipBody15, 0},
            {spriteChipCapMedium, spriteChipBody13, 0}, {spriteChipCapMedium, spriteChipBody15, 0}, {spriteChips10, 0},
            {spriteChipCapLarge, spriteChipBody11, 0}, {spriteChipCapLarge, spriteChipBody13, 0},
            {spriteChipCapLarge, spriteChipBody15, 0}, {spriteChipCapLarge, spriteChipBody17, 0},
            {spriteChipCapLarge, spriteChipBody19, 0}, {spriteChipCapLarge, spriteChipBody21, 0},
            {spriteChipCapLarge, spriteChipBody23, 0}, {spriteChipCapTall, spriteChipBody21, 0},
            {spriteChipCapTall, spriteChipBody23, 0}};
      chipValues = new int[]{2500, 500, 100, 25, 5, 1, 0};
      chipFrames = new int[]{0, 1, 2, 3, 4, 5};
      potChips = new int[16];
      movingChips = new int[16];
      seatChips = new int[6][16];
      images = new Image[48];
      sound = new SoundManager();
      audioSettings = new AudioSettings();
      headerImageId = -1;
      decorImageBase = -1;
      lastLevel = -1;
      frameDelta = 50L;
      elapsedTime = 0L;
      lastFrameTime = 0L;
      frameCount = 0L;
      exitRequested = false;
      itemLabels = new String[12];
      itemValues = new String[12];
      itemSubValues = new String[12];
      itemHelpIds = new int[12];
      itemActions = new int[12];
      itemParams = new int[12];
      totalItems = 0;
      visibleItems = 0;
      animTime = 0;
      reelX = new int[]{135, 75, 165, 105, 45, 15};
      // Starting heights are 85, 170, 255, 340, 425 and 510 px in fixed point, since 85 << 16 is
      // 5570560.
      reelPos = new int[]{5570560, 11141120, 16711680, 22282240, 27852800, 33423360};
      reelSpeed = new int[]{10, 8, 12, 9, 11, 7};
      reelXRef = new int[]{135, 75, 165, 105, 45, 15};
      reelPosAlt = new int[]{22282240, 27852800, 33423360, 5570560, 11141120, 16711680};
      // Negative speeds move these sprites upwards; updateSelectionAnim wraps them back to the
      // bottom.
      reelSpeedAlt = new int[]{-3, -3, -5, -5, -8, -8};
      reelSprite = new int[]{spriteDecorSmall, spriteDecorSmall, spriteDecorMedium, spriteDecorMedium,
            spriteDecorLarge, spriteDecorLarge};
      reelPhase = 0;
      charSet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789.-";
      nameChars = new char[8];
      cursorBlinkTimer = 0;
      cursorVisible = 0;
      bgOffsetY = 0;
      scrollPositions = new int[3];
      scrollSlots = new int[]{2, 0, 0, 0, 2, 2};
      messageState = 0;
      layoutXWide = new int[]{420, 52, 60, 180, 300, 420};
      layoutXNarrow = new int[]{300, 180, 176, 180, 300, 304};
      seatX = new int[]{300, 60, 60, 180, 300, 420};
      layoutYWide = new int[]{207, 207, 72, 35, 35, 72};
      layoutYNarrow = new int[]{211, 211, 123, 35, 35, 123};
      seatY = new int[]{207, 207, 72, 35, 35, 72};
      layoutXHidden = new int[]{1920, 0, 0, 0, 1920, 1920};
      layoutYHidden = new int[]{211, 211, 123, 35, 35, 123};
      seatXFrom = new int[6];
      seatYFrom = new int[6];
      seatXTarget = new int[6];
      seatYTarget = new int[6];
      seatDealOrder = new int[6];
      rankSpritesBySuit = new int[]{spriteRanksBlack, spriteRanksRed, spriteRanksRed, spriteRanksBlack};
      easeTable = new int[]{0, 50, 100, 150, 200, 249, 297, 345, 392, 438, 483, 526, 569, 610, 650, 688, 724, 759, 792,
            822, 851, 878, 903, 926, 946, 964, 980, 993, 1004, 1013, 1019, 1023, 1024, 1024, 1024};
      actionTextX = 0;
      actionNumWidth = 0;
      wobbleOffsets = new int[]{0, 1, 0, -1};
   }

   /**
    * pauseState = -1 marks that no frame has run yet. run() changes it to 0, and callSerially
    * starts the self-rescheduling frame loop.
    */
   public CardStudCanvas(WPTstud7 midlet)
   {
      this.midlet = midlet;
      setFullScreenMode(true);
      new Player();
      System.gc();
      pauseState = -1;
      Display.getDisplay(this.midlet).setCurrent(this);
      // The first run() is queued after setCurrent, so frames start once the canvas is current.
      Display.getDisplay(this.midlet).callSerially(this);
      // Starting the clock here keeps the first frameDelta to the time before the first run().
      lastFrameTime = System.currentTimeMillis();
   }

   private void initGame() {
      // Opponent names are text ids 162 to 176, handed to StudGame before any game exists.
      String[] names = new String[15];
      for (int i = 0; i < 15; i++) {
         names[i] = getText(162 + i);
      }
      StudGame.setPlayerNames(names);
      // Defaults go in first; loadProgress overwrites them only when a valid record exists.
      initSaveSlots();
      loadProgress();
      // With reload false this only records which header and decoration slots the profile's level
      // needs, without loading images.
      updateHeaderImages(false);
      sound.setSettings(audioSettings);
      // Sound follows option 0.
      sound.setEnabled(isOptionOn(0));
   }

   public final void commandAction(Command cmd, Displayable displayable) {}

   private void initSaveSlots() {
      for (int i = 0; i < 8; i++) {
         optionFlags[i] = defaultOptionFlags[i];
      }
      for (int i = 0; i < 3; i++) {
         // Each slot starts with text 53 followed by its number as the name, and 500 money.
         profiles[i] = new profile(getText(53) + (i + 1), 500);
      }
      // profile must always point at profiles[profileIndex].
      profileIndex = 0;
      profile = profiles[profileIndex];
   }

   private void loadProgress() {
      RecordStore store;
      try {
         // Opening with create set to true makes an empty store on first run; a failure to open
         // leaves the defaults.
         store = RecordStore.openRecordStore("WPTstud7Dat", true);
      } catch (Exception ex) {
         return;
      }
      try {
         // An empty store, or a record not starting with the int 130206, leaves the defaults in
         // place.
         if (store.getNumRecords() == 0) {
            return;
         }
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
         if (in.readInt() != 130206) {
            return;
         }
         // Record 1 layout, matching saveProgress: marker, eight option ints, slot index, then
         // three profiles. A read failure part way keeps whatever was read before it.
         for (int i = 0; i < 8; i++) {
            optionFlags[i] = in.readInt();
         }
         profileIndex = in.readInt();
         for (int i = 0; i < 3; i++) {
            profiles[i].load(in);
         }
         // profile is pointed at the loaded slot only after all three profiles were read.
         profile = profiles[profileIndex];
      } catch (Exception ex) {
      } finally {
         closeStore(store);
      }
   }

   private void saveProgress() {
      RecordStore store;
      try {
         store = RecordStore.openRecordStore("WPTstud7Dat", true);
      } catch (Exception ex) {
         return;
      }
      // The whole record is built in memory and written with one setRecord or addRecord call.
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      try {
         out.writeInt(130206);
         for (int i = 0; i < 8; i++) {
            out.writeInt(optionFlags[i]);
         }
         out.writeInt(profileIndex);
         for (int i = 0; i < 3; i++) {
            profiles[i].save(out);
         }
         // close() flushes the DataOutputStream so toByteArray sees every byte.
         out.close();
      } catch (IOException ex) {
         closeStore(store);
         return;
      }
      byte[] data = bytes.toByteArray();
      try {
         // Record 1 is replaced once it exists; otherwise addRecord creates it, and on an empty
         // store record ids begin at 1.
         if (store.getNumRecords() > 0) {
            store.setRecord(1, data, 0, data.length);
         } else {
            store.addRecord(data, 0, data.length);
         }
      } catch (RecordStoreException ex) {
      } finally {
         closeStore(store);
      }
   }

   // Every load and save opens the store, so each one closes it again when it is done.
   private static void closeStore(RecordStore store) {
      try {
         store.closeRecordStore();
      } catch (RecordStoreException ex) {}
   }

   // Text id of the on/off label for an option
   private static int getOptionTextId(int option) {
      // Text 60 labels an option that is on, 61 one that is off.
      if (optionFlags[option] > 0) {
         return 60;
      }
      return 61;
   }

   private static boolean isOptionOn(int option) {
      return optionFlags[option] > 0;
   }

   private void updateHeaderImages(boolean reload) {
      // Nothing changes unless the profile level differs from the one last handled; lastLevel
      // starts at -1, so the first call always proceeds.
      if (lastLevel == profile.level) {
         return;
      }
      lastLevel = profile.level;
      // Levels other than 2 and 3 use header 17 and decorations 21 to 26; level 2 moves
      // decorations to 31 to 36, level 3 uses header 44 and decorations 37 to 42.
      int newHeaderImage = 17;
      int newDecorImageBase = 21;
      switch (lastLevel) {
         case 2:
            newDecorImageBase = 31;
            break;
         case 3:
            newHeaderImage = 44;
            newDecorImageBase = 37;
            break;
         default:
            break;
      }
      // Images are swapped only on request and only for the ids that changed: old slots are
      // dropped before new ones load synchronously, then the loader is released and memory
      // collected.
      if (reload && (headerImageId != newHeaderImage || decorImageBase != newDecorImageBase)) {
         if (loader == null) {
            loader = new ResourceLoader();
         }
         if (headerImageId != newHeaderImage) {
            images[headerImageId] = null;
            loader.load(newHeaderImage);
         }
         if (decorImageBase != newDecorImageBase) {
            // The decoration images are always six consecutive slots starting at decorImageBase.
            for (int i = 0; i < 6; i++) {
               images[decorImageBase + i] = null;
               loader.load(newDecorImageBase + i);
            }
         }
         loader = null;
         System.gc();
      }
      // The ids are recorded even when reload is false, which is how the first call notes what the
      // level needs.
      headerImageId = newHeaderImage;
      decorImageBase = newDecorImageBase;
   }

   /**
    * One frame of the game loop. It aims for 50 ms per frame and reschedules itself through
    * callSerially unless the game is paused (pauseState == 1).
    */
   public final void run() {
      // The first frame flips -1 to 0, which also lets hideNotify and keyPressed begin to act.
      if (pauseState < 0) {
         pauseState = 0;
      }
      // frameDelta is the real time since the previous frame started, used by every animation.
      long now = System.currentTimeMillis();
      frameDelta = now - lastFrameTime;
      lastFrameTime = now;
      elapsedTime += frameDelta;
      frameCount += 1L;
      // Input bits are composed from queued events before any logic reads keysPressed.
      updateHud();
      if (pauseState == 0) {
         // resumeTime is cleared one second after a resume.
         if (resumeTime != 0L && System.currentTimeMillis() - resumeTime > 1000L) {
            resumeTime = 0L;
         }
         if (inTable) {
            updateGame();
            // A message popup closes on the 0x20000 key; otherwise the 0x40000 key opens the
            // options popup or closes the open one (see dismissPopup).
            int popupKey = tapHandled ? 131072 : 262144;
            if ((keysPressed & popupKey) > 0) {
               dismissPopup();
            }
         } else {
            handleScreenInput();
         }
         // When the canvas is no longer shown without hideNotify having run, it is called here to
         // suspend.
         if (!isShown()) {
            hideNotify();
         }
      }
      // serviceRepaints makes paint run now, so the sleep below accounts for both update and paint
      // time.
      repaint();
      serviceRepaints();
      // Sleeps for what is left of 50 ms since this frame started: 20 ms of work gives a 30 ms
      // sleep, while 49 ms or more only yields.
      long elapsed = System.currentTimeMillis() - lastFrameTime;
      try {
         long wait;
         if ((wait = 50L - elapsed) > 1L) {
            Thread.sleep(wait);
         } else {
            Thread.yield();
         }
      } catch (Exception ex) {}
      // Exit is acted on after the frame is drawn, and no further run is queued.
      if (exitRequested) {
         sound.stop();
         midlet.quit();
         return;
      }
      // While suspended the loop stops; keyPressed queues run() again when play resumes.
      if (pauseState != 1) {
         Display.getDisplay(midlet).callSerially(this);
      }
   }

   /**
    * While pauseState > 0 the paused screen is drawn instead of the game. The first paint after a
    * resume key (pauseState > 1) ends the pause here and works out how long the pause lasted.
    */
   public final void paint(Graphics graphics) {
      // Normal drawing: table or menu screen, then the bars on top.
      if (pauseState <= 0) {
         if (inTable) {
            paintGameScreen(graphics);
         } else {
            paintScreen(graphics);
         }
         paintHud(graphics);
         return;
      }
      // The suspended screen is a black 240 by 320 area with text ids 5 and 6 in white.
      graphics.setColor(0);
      graphics.setClip(0, 0, 240, 320);
      graphics.fillRect(0, 0, 240, 320);
      graphics.setColor(16777215);
      graphics.setFont(smallFont);
      int height = smallFont.getHeight();
      // The two lines sit one and a half line heights above and below the screen centre.
      graphics.drawString(getText(5), 120, 160 - height - height / 2, Graphics.TOP | Graphics.HCENTER);
      graphics.drawString(getText(6), 120, 160 + height + height / 2, Graphics.TOP | Graphics.HCENTER);
      if (pauseState > 1) {
         resumeTime = System.currentTimeMillis();
         pauseState = 0;
         suspendedDuration = System.currentTimeMillis() - suspendStartTime;
         suspendStartTime = 0L;
         // restoreHud brings back the bar labels that saveHud replaced when the pause began.
         restoreHud();
      }
   }

   public final void hideNotify() {
      // Ignored while exiting or before the first frame; a pause also needs more than four frames
      // run, and an already paused game is left as it is.
      if (!exitRequested && pauseState >= 0) {
         if (pauseState == 0 && frameCount > 4L) {
            pauseState = 1;
            suspendStartTime = System.currentTimeMillis();
            // Input is cleared so keys held when the suspension began do not act on resume.
            clearInputFlags();
            saveHud();
            sound.stop();
            // At the table the options popup is requested, so play resumes behind that menu.
            if (inTable) {
               requestPopup(0, "");
            }
         }
      }
   }

   private void handleScreenInput() {
      // Per-frame logic of the menu screens; most screens fall to handleMenuSelect, and 137 first
      // advances its banner.
      switch (screen) {
         case 0:
            // Screen 0 only enters the intro splash on the first frame.
            changeScreen(190);
            return;
         case 1:
            if (keysPressed > 0) {
               changeScreen(4);
               return;
            }
            break;
         case 2:
            return;
         case 3:
            // In loading state 1 each step waits until 2 s have passed since idleTimer; a fire, 5
            // or 0x20000 press sets idleTimer to 0, which ends the wait at once. Pause time is
            // added to idleTimer first.
            if (loadState == 1) {
               if (suspendedDuration != 0L) {
                  idleTimer += suspendedDuration;
                  suspendedDuration = 0L;
               }
               if ((keysPressed & 0x21020) > 0) {
                  idleTimer = 0L;
               }
               if (System.currentTimeMillis() - idleTimer < 2000L) {
                  return;
               }
            }
            // One loading step per frame; once step() returns a negative state, sounds, music and
            // list metrics are set up and the main menu opens.
            loadState = loader.step();
            loadPercent = loader.progress();
            if (loadState < 0) {
               loader = null;
               sound.loadSounds();
               System.gc();
               sound.playMusic(0);
               initFonts();
               changeScreen(4);
               return;
            }
            break;
         // Screen 137 falls through so its list also takes input.
         case 137:
            updateMessage();
         default:
            handleMenuSelect();
            break;
         case 142: {
            int next;
            // Name entry returns the bar action once confirmed or left.
            if ((next = updateNameEntry()) > 0) {
               changeScreen(next);
               return;
            }
            break;
         }
         case 190:
            // After the intro splash its images are dropped and the loader is created for screen
            // 2.
            if (isSplashDone()) {
               unloadImages();
               loader = new ResourceLoader();
               loadState = 0;
               loadPercent = 0;
               changeScreen(2);
               return;
            }
            break;
         case 191:
            // The outro splash ends the program by setting exitRequested, which run() acts on.
            if (isSplashDone()) {
               exitRequested = true;
               return;
            }
            break;
      }
   }

   private void handleMenuSelect() {
      int action;
      // pollInput moves the selection and returns the action of a pressed bar key, or 0.
      if ((action = pollInput()) > 0) {
         if (screen < 19) {
            // The selection is saved before leaving so layoutSelected can restore it later.
            screenSelections[screen] = getSelectedIndex();
         }
         changeScreen(action);
      }
   }

   private void changeScreen(int screenId) {
      // Input is cleared on every screen change so the key that chose the screen does not act on
      // it.
      screen = screenId;
      clearInputFlags();
      switch (screen) {
         case 2:
            // The language is loaded before initGame because initGame already needs text; screen 3
            // then runs the loader.
            languageId = 0;
            loadBabble("/language", languageId);
            initGame();
            changeScreen(3);
            return;
         case 4:
            // Main menu: rows lead to screens 5 to 9, each with a help text, and levelReached is
            // cleared so no level banner shows.
            levelReached = 0;
            // images[43] is dropped on return; screen 137 loads it again for level 3.
            images[43] = null;
            showScreenText(33, 1, 5, 0, 10);
            showTextItem(34, 5);
            setItemHelp(177);
            showTextItem(35, 6);
            setItemHelp(178);
            showTextItem(36, 7);
            setItemHelp(179);
            showTextItem(37, 8);
            setItemHelp(180);
            addItemFromText(68, 9, 0);
            setItemHelp(213);
            layoutSelected();
            return;
         case 5:
            levelReached = 0;
            tableSize = 6;
            // A tournament saved mid-series offers to continue (134) or abandon it (136) before
            // anything else.
            if (profile.savedTourney > 0) {
               seriesSlot = profile.savedTourney;
               variant = profile.savedVariant;
               tournamentTitleId = 41;
               // Slots 4 and above belong to the series titled by text 42, lower ones to text 41.
               if (seriesSlot >= 4) {
                  tournamentTitleId = 42;
               }
               showScreenText(tournamentTitleId, 1, 2, 0, 4);
               addItemFromText(78, 134, 0);
               setItemHelp(222);
               addItemFromText(80, 136, 0);
               setItemHelp(224);
               layoutList();
               return;
            }
            // With no money left the player is sent to the refill notice (138).
            if (profile.money == 0) {
               changeScreen(138);
               return;
            }
            // New game menu: cash (11), two tournament series (12 and 13) and the high-stakes game
            // (14).
            showScreenText(34, 1, 2, 0, 4);
            showTextItem(39, 11);
            setItemHelp(183);
            showTextItem(40, 12);
            setItemHelp(184);
            showTextItem(41, 13);
            setItemHelp(185);
            showTextItem(42, 14);
            setItemHelp(186);
            layoutSelected();
            return;
         case 6:
            showScreenText(35, 1, 2, 0, 4);
            showTextItem(43, 140);
            setItemHelp(200);
            showTextItem(44, 16);
            setItemHelp(201);
            showTextItem(45, 150);
            setItemHelp(202);
            layoutSelected();
            return;
         case 7:
            // Options page: each row toggles an option through screen 170, with the option index
            // as its parameter.
            showScreenText(36, 7, 2, 0, 4);
            addItemFromText(54, 170, 0);
            setItemValues(null, getText(getOptionTextId(0)));
            setItemHelp(207);
            addItemFromText(55, 170, 1);
            setItemValues(null, getText(getOptionTextId(1)));
            setItemHelp(208);
            addItemFromText(56, 170, 2);
            setItemValues(null, getText(getOptionTextId(2)));
            setItemHelp(209);
            addItemFromText(57, 170, 4);
            setItemValues(null, getText(getOptionTextId(4)));
            setItemHelp(210);
            layoutSelected();
            return;
         case 8:
            showScreenText(37, 1, 2, 0, 4);
            addItemFromText(66, 17, 0);
            setItemHelp(211);
            addItemFromText(67, 18, 0);
            setItemHelp(212);
            layoutSelected();
            return;
         case 9:
            showScreenText(68, 0, 2, 0, 4);
            // About page: a name line, the version string and two text blocks, all wrapped as text
            // lines.
            addTextLines("WPT7CardStud\n");
            addTextLines(versionString + "\n\n");
            addTextFromId(91);
            addTextFromId(90);
            layoutList();
            return;
         case 10:
            // Exit confirmation: the left bar confirms through 199, which saves and plays the
            // outro.
            showScreenText(38, 3, 4, 199, 4);
            addTextFromId(62);
            layoutList();
            return;
         case 11:
            showScreenText(39, 1, 2, 0, 5);
            showTextItem(63, 0);
            // Cash game stakes; the parameter becomes variant 0, 1 or 2 and leads to the table
            // size list.
            addItemWithSub(formatMoney(2) + " - " + formatMoney(4), 15, 0);
            setItemHelp(187);
            addItemWithSub(formatMoney(10) + " - " + formatMoney(20), 15, 1);
            setItemHelp(187);
            addItemWithSub(formatMoney(20) + " - " + formatMoney(40), 15, 2);
            setItemHelp(187);
            layoutSelected();
            return;
         case 12:
            seriesSlot = 0;
            tournamentTitleId = 40;
            showScreenText(40, 1, 2, 0, 5);
            showTextItem(64, 0);
            // First tournament series, slot 0: parameters 3 to 5 are variants whose buy-in is set
            // in screen 121.
            addItemWithSub(formatMoney(80), 121, 3);
            setItemHelp(188);
            addItemWithSub(formatMoney(200), 121, 4);
            setItemHelp(189);
            addItemWithSub(formatMoney(400), 121, 5);
            setItemHelp(190);
            layoutSelected();
            return;
         case 13:
            seriesSlot = 1;
            tournamentTitleId = 41;
            showScreenText(41, 1, 2, 0, 5);
            showTextItem(64, 0);
            // Second series, slot 1: variants 6 to 8.
            addItemWithSub(formatMoney(50), 121, 6);
            setItemHelp(191);
            addItemWithSub(formatMoney(150), 121, 7);
            setItemHelp(192);
            addItemWithSub(formatMoney(300), 121, 8);
            setItemHelp(193);
            layoutSelected();
            return;
         case 14:
            variant = 9;
            seriesSlot = 4;
            tournamentTitleId = 42;
            // The high-stakes game requires 10000 money but charges a 2000 buy-in, and counts as a
            // tournament played.
            betAmount = 2000;
            if (profile.money < 10000) {
               changeScreen(139);
               return;
            }
            profile.money -= betAmount;
            profile.addStat(2, 1);
            startGame();
            return;
         case 15:
            variant = getSelectedValue();
            showScreenText(65, 1, 2, 0, 11);
            // Rows 5 down to 1 carry parameter i + 1, so tableSize ends between 2 and 6; help
            // texts 194 to 198 follow the same order.
            for (int i = 5; i > 0; i--) {
               addItemWithSub("" + i, 20, i + 1);
               setItemHelp(194 + i - 1);
            }
            layoutSelected();
            return;
         case 16:
            showScreenText(44, 1, 2, 0, 6);
            showTextItem(46, 146);
            setItemHelp(205);
            showTextItem(47, 143);
            setItemHelp(206);
            showTextItem(48, 145);
            setItemHelp(204);
            layoutSelected();
            return;
         case 17:
            showScreenText(66, 1, 2, 0, 8);
            addItemFromText(70, 160, 0);
            setItemHelp(214);
            addItemFromText(71, 161, 0);
            setItemHelp(215);
            addItemFromText(72, 162, 0);
            setItemHelp(216);
            addItemFromText(77, 167, 0);
            setItemHelp(221);
            layoutSelected();
            return;
         case 18:
            showScreenText(67, 1, 2, 0, 8);
            addItemFromText(73, 163, 0);
            setItemHelp(217);
            addItemFromText(74, 165, 0);
            setItemHelp(219);
            addItemFromText(75, 166, 0);
            setItemHelp(220);
            addItemFromText(76, 168, 0);
            layoutSelected();
            return;
         case 20:
            // Starting a cash game stops the menu music first.
            tableSize = getSelectedValue();
            sound.stop();
            startGame();
            return;
         case 121:
            variant = getSelectedValue();
            // Buy-in per tournament variant; a player who cannot pay it goes to the shortfall
            // notice (133).
            switch (variant) {
               case 3:
                  betAmount = 80;
                  break;
               case 4:
                  betAmount = 200;
                  break;
               case 5:
                  betAmount = 400;
                  break;
               case 6:
                  betAmount = 50;
                  break;
               case 7:
                  betAmount = 150;
                  break;
               case 8:
                  betAmount = 300;
                  break;
               default:
                  break;
            }
            if (profile.money < betAmount) {
               changeScreen(133);
               return;
            }
            profile.money -= betAmount;
            profile.addStat(2, 1);
            startGame();
            return;
         case 130:
         case 131: {
            int backAction = 4;
            // A level earned in this result goes to the level-up screen instead.
            if (levelReached > 0) {
               changeScreen(137);
               return;
            }
            // Further series slots lead to the continue-or-save page (132); otherwise back to the
            // main menu.
            if (seriesSlot > 0) {
               backAction = 132;
            }
            showScreenText(tournamentTitleId, 6, 0, backAction, 0);
            addTextLines(statusText);
            layoutList();
            return;
         }
         case 132:
            showScreenText(tournamentTitleId, 1, 2, 0, 131);
            addItemFromText(78, 134, 0);
            setItemHelp(222);
            addItemFromText(79, 135, 0);
            setItemHelp(223);
            layoutList();
            return;
         case 133: {
            // The '$' in text 125 is followed by the buy-in.
            String text = formatText(125, betAmount, 0);
            showScreenText(tournamentTitleId, 0, 2, 0, 5);
            addTextLines(text);
            layoutList();
            return;
         }
         case 134:
            // Continuing clears the saved tournament before the next game starts.
            profile.savedTourney = 0;
            profile.savedVariant = 0;
            startGame();
            return;
         case 135:
            // Saving keeps the slot and variant in the profile, resets seriesSlot and writes the
            // store before returning to the main menu.
            profile.savedTourney = seriesSlot;
            profile.savedVariant = variant;
            seriesSlot = 0;
            saveProgress();
            changeScreen(4);
            break;
         case 136:
            profile.savedTourney = 0;
            profile.savedVariant = 0;
            changeScreen(5);
            return;
         case 137:
            // A level reached only ever raises profile.level.
            if (levelReached > profile.level) {
               profile.level = levelReached;
               updateHeaderImages(true);
               saveProgress();
            }
            // Level 3 also shows image 43, loaded synchronously here and freed again when the main
            // menu opens.
            if (levelReached == 3) {
               if (loader == null) {
                  loader = new ResourceLoader();
               }
               loader.load(43);
               loader = null;
            }
            // The level-up banner uses text 98 with no body and rests at y 52; it holds until the
            // screen is left because updateMessage stays in state 2 while levelReached is above 0.
            messageTitle = getText(98);
            messageTitleWidth = listFont.stringWidth(messageTitle);
            messageBody = "";
            messageState = 1;
            messageTimer = 500;
            messageY = 52;
            showingMessage = true;
            setupListPage("", 6, 0, 4, 0);
            addTextLines(statusText);
            layoutList();
            return;
         case 138:
            // These notices return to the main menu (4) and to the game menu (5).
            showTextScreen(34, 124, 4);
            return;
         case 139:
            showTextScreen(tournamentTitleId, 126, 5);
            return;
         case 140:
            showScreenText(43, 1, 2, 0, 6);
            // Each slot row shows its name and money and leads to 141; the current slot is
            // preselected.
            for (int i = 0; i < 3; i++) {
               addItemWithSub(profiles[i].name, 141, i);
               setItemValues(null, formatMoney(profiles[i].money));
               setItemHelp(200);
            }
            selectItem(profileIndex);
            layoutList();
            return;
         case 141:
            // Choosing a slot makes it current, saves the choice and loads that level's images.
            profileIndex = getSelectedIndex();
            profile = profiles[profileIndex];
            saveProgress();
            updateHeaderImages(true);
            changeScreen(6);
            return;
         case 142:
            showScreenText(46, 6, 2, 16, 16);
            // A new profile replaces the slot at once and name entry starts from its default name;
            // the name is saved on confirm.
            profiles[profileIndex] = null;
            profiles[profileIndex] = new profile(getText(53) + (profileIndex + 1), 500);
            profile = profiles[profileIndex];
            updateHeaderImages(true);
            startNameEntry();
            layoutList();
            return;
         case 143:
            // Reset confirmation: the left bar leads to 144, which replaces the slot and saves.
            showScreenText(47, 3, 4, 144, 16);
            addTextFromId(49);
            layoutList();
            return;
         case 144:
            profiles[profileIndex] = null;
            profiles[profileIndex] = new profile(getText(53) + (profileIndex + 1), 500);
            profile = profiles[profileIndex];
            updateHeaderImages(true);
            saveProgress();
            changeScreen(16);
            return;
         case 145:
            showScreenText(48, 0, 2, 0, 16);
            // Money below 50 is refilled to 500 and the amount added goes into stat 10; otherwise
            // text 52 explains the 50 limit.
            if (profile.money < 50) {
               int refill = 500 - profile.money;
               profile.money = 500;
               profile.addStat(10, refill);
               saveProgress();
               addTextLines(formatText(51, 500, 0));
            } else {
               addTextLines(formatText(52, 50, 0));
            }
            layoutList();
            return;
         case 146:
            showScreenText(46, 3, 4, 142, 16);
            addTextFromId(50);
            layoutList();
            return;
         case 150:
            // Statistics pages 150 to 153 chain through their bar actions; markSmallList draws
            // them in the small font.
            showScreenText(143, 10, 2, 151, 6);
            markSmallList();
            showTextItem(144, 0);
            setItemValues("", "" + profile.name);
            showTextItem(145, 0);
            setItemValues("", formatMoney(profile.money));
            showTextItem(146, 0);
            setItemValues("", "" + profile.stats[1]);
            layoutList();
            return;
         case 151:
            showScreenText(147, 10, 2, 152, 150);
            markSmallList();
            showTextItem(148, 0);
            setItemValues("", formatMoney(profile.stats[3]));
            showTextItem(149, 0);
            setItemValues("", "" + profile.stats[2]);
            // Place counts as a share of tournaments played (stat 2), with 0 played treated as 1
            // to avoid dividing by zero; 3 wins out of 8 shows 37%.
            for (int i = 0; i < 6; i++) {
               int wins = profile.placeCounts[i];
               int played;
               if ((played = profile.stats[2]) == 0) {
                  played = 1;
               }
               int percentage = wins * 100 / played;
               addItem(getText(128 + i) + getText(150), 0);
               setItemValues("" + wins, "" + percentage + "%");
            }
            layoutList();
            return;
         case 152: {
            showScreenText(151, 10, 2, 153, 151);
            markSmallList();
            int won = profile.stats[6];
            int folded = profile.stats[7];
            int lost = profile.stats[8];
            int hands = profile.stats[4];
            int showdownLosses = profile.stats[5];
            int wonPercent = 0;
            int foldedPercent = 0;
            int lostPercent = 0;
            int showdownPercent = 0;
            if (hands > 0) {
               // Percentages are computed in sixteenths and rounded: winning 1 of 3 hands gives
               // 1600 / 3 = 533, plus 8 is 541, divided by 16 is 33%.
               wonPercent = (won * 1600 / hands + 8) / 16;
               foldedPercent = (folded * 1600 / hands + 8) / 16;
               lostPercent = (lost * 1600 / hands + 8) / 16;
               showdownPercent = (showdownLosses * 1600 / hands + 8) / 16;
            }
            showTextItem(152, 0);
            setItemValues("", wonPercent + "%");
            showTextItem(153, 0);
            setItemValues("", foldedPercent + "%");
            showTextItem(154, 0);
            setItemValues("", lostPercent + "%");
            showTextItem(155, 0);
            setItemValues("", showdownPercent + "%");
            showTextItem(156, 0);
            setItemValues("", formatMoney(profile.stats[9]));
            showTextItem(157, 0);
            setItemValues("", formatMoney(profile.stats[0]));
            System.out.println("FormatCash " + profile.stats[9] + " [" + formatMoney(profile.stats[9]) + "]");
            layoutList();
            return;
         }
         case 153:
            showScreenText(158, 6, 2, 6, 152);
            markSmallList();
            showTextItem(159, 0);
            setItemValues(getText(160), getText(161));
            // Nine hand type rows, each showing how often it was held and how often it won.
            for (int i = 0; i < 9; i++) {
               showTextItem(134 + i, 0);
               setItemValues("" + profile.handCounts[i], "" + profile.handWins[i]);
            }
            layoutList();
            return;
         case 160:
            // Help pages: each shows one text and returns to help menu 17 or 18.
            showTextScreen(70, 81, 17);
            return;
         case 161:
            showTextScreen(71, 82, 17);
            return;
         case 162:
            showTextScreen(72, 83, 17);
            return;
         case 163:
            showTextScreen(73, 84, 18);
            return;
         case 165:
            showTextScreen(74, 85, 18);
            return;
         case 166:
            showTextScreen(75, 86, 18);
            return;
         case 167:
            showTextScreen(77, 87, 17);
            return;
         case 168:
            showTextScreen(76, 88, 18);
            return;
         case 170: {
            // Toggles the option whose index is the row parameter, applies sound at once, saves
            // and redraws the options page.
            int option = getSelectedValue();
            optionFlags[option] ^= 1;
            if (option == 0) {
               sound.setEnabled(isOptionOn(0));
            }
            saveProgress();
            changeScreen(7);
            return;
         }
         case 191:
            // Leaving frees every image slot and falls through to show the outro splash.
            for (int i = 0; i < 48; i++) {
               images[i] = null;
            }
            System.gc();
         case 190:
            // Splash screens hide both bars, and loadImages restarts the splash timer.
            setHud(0, 0);
            loadImages();
            return;
         case 199:
            // The exit path saves first; the outro splash then ends the program.
            saveProgress();
            changeScreen(191);
            return;
         default:
            break;
      }
   }

   private void showTextScreen(int titleId, int textId, int backAction) {
      // A text page whose only key is the right bar, leading back to backAction.
      showScreenText(titleId, 0, 2, 0, backAction);
      addTextFromId(textId);
      layoutList();
   }

   private void startGame() {
      // Clears any list state and sets the bars used at the table.
      setupListPage(null, 0, 8, 0, 4);
      saveProgress();
      // Cash variants bring the profile's money to the table; tournaments pass -1.
      int startMoney = variant < 3 ? profile.money : -1;
      currentGame = StudGame.create(tableSize, variant, seriesSlot, 0, startMoney, profile.name);
      // Option 4 adds flag 8 to the game's options.
      if (isOptionOn(4)) {
         currentGame.options |= 8;
      }
      inTable = true;
      // Screen 123 matches no case, so this only records the id and clears input.
      changeScreen(123);
      clearInputFlags();
      System.gc();
      // Round state is reset so this first updateGame starts a round and builds the board.
      betMenuState = 0;
      roundActive = false;
      firstFrame = true;
      phase = 0;
      updateGame();
   }

   private void settleHand(int result) {
      // Back to the main menu unless a tournament result screen is needed.
      int nextScreen = 4;
      int nextSlot = 0;
      switch (variant) {
         case 0:
         case 1:
         case 2:
            // Cash games end by writing the chips back as the profile's money and passing the
            // money and best win to updateStat 0 and 9.
            currentGame.endCashGame();
            profile.money = currentGame.players[0].chips;
            profile.updateStat(0, profile.money);
            profile.updateStat(9, currentGame.players[0].bestWin);
            break;
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9: {
            short prize = 0;
            levelReached = 0;
            // Only result 2 ends a tournament with a place; other results, such as 999 from the
            // quit popup, pay nothing and return to the main menu.
            if (result == 2) {
               nextScreen = 130;
               currentGame.endTournament();
               // place is one-based, so outcomeType is 0 for first place.
               outcomeType = currentGame.players[0].place - 1;
               // Prizes and place counts are booked only for series slots 0, 3 and 6.
               if (seriesSlot == 0 || seriesSlot == 3 || seriesSlot == 6) {
                  short[] payouts = GameTables.PAYOUTS[variant];
                  // Places beyond the payout table win nothing.
                  if (outcomeType < payouts.length) {
                     prize = payouts[outcomeType];
                  }
                  profile.money += prize;
                  profile.updateStat(0, profile.money);
                  profile.placeCounts[outcomeType]++;
               }
               // The place picks the result text and the series path: a win in slot 0, 3 or 6
               // earns level 1, 2 or 3; a win in slot 1 or 2 moves to slot 3 and in 4 or 5 to slot
               // 6; second place moves slot 1 to 2 and slot 4 to 5.
               switch (outcomeType) {
                  case 0:
                     outcomeTextId = firstPlaceTextIds[seriesSlot];
                     switch (seriesSlot) {
                        case 0:
                           levelReached = 1;
                           break;
                        case 1:
                        case 2:
                           nextSlot = 3;
                           break;
                        case 3:
                           levelReached = 2;
                           break;
                        case 4:
                        case 5:
                           nextSlot = 6;
                           break;
                        case 6:
                           levelReached = 3;
                           profile.addStat(1, 1);
                           break;
                        default:
                           break;
                     }
                     break;
                  case 1:
                     outcomeTextId = secondPlaceTextIds[seriesSlot];
                     switch (seriesSlot) {
                        case 1:
                           nextSlot = 2;
                           break;
                        case 4:
                           nextSlot = 5;
                           break;
                        default:
                           break;
                     }
                     break;
                  case 2:
                     outcomeTextId = thirdPlaceTextIds[seriesSlot];
                     break;
                  default:
                     outcomeTextId = otherPlaceTextIds[seriesSlot];
                     break;
               }
               // nextSlot stays 0 unless set above, so every other outcome ends the series.
               seriesSlot = nextSlot;
               statusText = null;
               if (outcomeTextId > 0) {
                  // '$' is followed by the prize and '#' becomes the place name, text 128 +
                  // outcomeType.
                  statusText = formatText(outcomeTextId, prize, 128 + outcomeType);
               }
            }
            profile.addStat(3, prize);
            break;
         }
         default:
            break;
      }
      // These stats are updated for every kind of game.
      Player player = currentGame.players[0];
      profile.updateStat(0, player.peakChips);
      int hands = currentGame.handCount;
      int won = player.handsWon;
      int folded = player.handsFolded;
      int lost = player.handsLost;
      // Showdowns not won count as showdown losses; the hand count is replaced by the sum of the
      // four outcomes when they disagree, so the shares on page 152 add up.
      int showdownLosses = player.showdowns - player.handsWon;
      int total = won + folded + lost + showdownLosses;
      if (hands != total) {
         hands = total;
      }
      profile.addStat(4, hands);
      profile.addStat(5, showdownLosses);
      profile.addStat(6, won);
      profile.addStat(7, folded);
      profile.addStat(8, lost);
      for (int i = 0; i < 9; i++) {
         profile.handCounts[i] += player.handTypeCounts[i];
         profile.handWins[i] += player.handTypeWins[i];
      }
      // The game is dropped and the profile saved before the next screen reads it.
      currentGame = null;
      saveProgress();
      System.gc();
      inTable = false;
      if (nextScreen >= 0) {
         changeScreen(nextScreen);
      }
   }

   // Puts the number after '$' and replaces '#' with the text of textId
   private String formatText(int id, int number, int textId) {
      String text = getText(id);
      int dollarIndex;
      if ((dollarIndex = text.indexOf('$')) >= 0) {
         // The '$' itself is kept: "Pay $ now" with number 80 becomes "Pay $80 now". Only the
         // first '$' and the first '#' are handled.
         String result = text.substring(0, dollarIndex + 1) + number;
         if (dollarIndex < text.length() - 1) {
            result += text.substring(dollarIndex + 1);
         }
         text = result;
      }
      int hashIndex;
      if ((hashIndex = text.indexOf('#')) >= 0) {
         // The '#' is removed and the other text put in its place.
         String result = text.substring(0, hashIndex) + getText(textId);
         if (hashIndex < text.length() - 1) {
            result += text.substring(hashIndex + 1);
         }
         text = result;
      }
      return text;
   }

   private static String formatMoney(int amount) {
      String digits = "" + amount;
      int length;
      // Up to six digits are shown in full, so 500 gives "$500".
      if ((length = digits.length()) <= 6) {
         return "$" + digits;
      }
      int split;
      int suffix;
      if (length < 7) {
         split = length - 3;
         suffix = 107;
      } else if (length < 10) {
         split = length - 6;
         suffix = 109;
      } else {
         split = length - 9;
         suffix = 98;
      }
      // Longer amounts keep the leading digits, a point, the digits up to index 4 and a letter:
      // 1234567 gives "$1.234m", 12345678 gives "$12.34m", and ten digits use 'b', as in
      // 1234567890 giving "$1.234b".
      return "$" + digits.substring(0, split) + "." + digits.substring(split, 4) + (char) suffix;
   }

   private void paintScreen(Graphics graphics) {
      switch (screen) {
         case 0:
            return;
         case 1:
            paintMenu(graphics, true);
            return;
         case 2:
            return;
         case 3:
            switch (loadState) {
               case 1: {
                  // Loading state 1 shows image 0 centred on white.
                  graphics.setClip(0, 0, 240, 320);
                  graphics.setColor(16777215);
                  graphics.fillRect(0, 0, 240, 320);
                  Image image;
                  if ((image = images[0]) != null) {
                     int y = 320 - image.getHeight() >> 1;
                     graphics.drawImage(image, 240 - image.getWidth() >> 1, y, Graphics.TOP | Graphics.LEFT);
                  }
                  break;
               }
               case 2:
                  paintMenu(graphics, false);
                  break;
               default:
                  break;
            }
            return;
         case 142:
            paintBackground(graphics);
            paintNameEntry(graphics, true);
            return;
         case 190:
            paintSplash(graphics, true);
            return;
         case 191:
            paintSplash(graphics, false);
            return;
         // Every list screen draws the animated backdrop, then the list.
         default:
            paintBackground(graphics);
            paintList(graphics);
            return;
      }
   }

   private void loadImages() {
      try {
         splashImage = Image.createImage("/mf0.png");
         aboutImage = Image.createImage("/casino.png");
      } catch (IOException ex) {}
      // Resetting idleTimer starts the splash clock once the images are ready.
      idleTimer = System.currentTimeMillis();
      suspendedDuration = 0L;
   }

   private void unloadImages() {
      splashImage = null;
      aboutImage = null;
      System.gc();
   }

   private boolean isSplashDone() {
      // Pause time is added so a suspension does not shorten the splash.
      if (suspendedDuration != 0L) {
         idleTimer += suspendedDuration;
         suspendedDuration = 0L;
      }
      // splashDuration is set by paintSplash, so the splash needs at least one paint before it can
      // end.
      return System.currentTimeMillis() - idleTimer > splashDuration;
   }

   private void paintSplash(Graphics graphics, boolean intro) {
      // Centre position of the second image, which is drawn in pieces through clip rectangles.
      int top = 320 - aboutImage.getHeight() >> 1;
      int left = 240 - aboutImage.getWidth() >> 1;
      graphics.setClip(0, 0, 240, 320);
      graphics.setColor(0);
      // On canvases larger than 240 by 320 the whole canvas is cleared, not just the game area.
      if (getHeight() <= 320 && getWidth() <= 240) {
         graphics.setClip(0, 0, 240, 320);
         graphics.fillRect(0, 0, 240, 320);
      } else {
         graphics.setClip(0, 0, getWidth(), getHeight());
         graphics.fillRect(0, 0, getWidth(), getHeight());
      }
      graphics.fillRect(0, 0, 240, 320);
      graphics.drawImage(splashImage, 240 - splashImage.getWidth() >> 1, 320 - splashImage.getHeight() >> 1,
            Graphics.TOP | Graphics.LEFT);
      if (suspendedDuration != 0L) {
         idleTimer += suspendedDuration;
         suspendedDuration = 0L;
      }
      int elapsed = (int) (System.currentTimeMillis() - idleTimer);
      // Intro timing: for 2 s the top 34 rows slide in from the right, until 3.5 s a band below
      // them opens from the centre, then the top 42 rows stay; the splash ends after 4.5 s.
      if (intro) {
         splashDuration = 4500;
         int logoWidth = aboutImage.getWidth() - 9;
         if (elapsed >= 2000) {
            if (elapsed < 3500) {
               graphics.setClip(left, top, logoWidth, 34);
               graphics.drawImage(aboutImage, left, top, Graphics.TOP | Graphics.LEFT);
               // half grows from 0 to 120: at 2750 ms it is 60, so the band spans x 59 to 181,
               // edged by two white lines.
               int half = 120 * (elapsed - 2000) / 1500;
               graphics.setClip(120 - half - 1, top + 34, half * 2 + 2, 8);
               graphics.drawImage(aboutImage, left, top, Graphics.TOP | Graphics.LEFT);
               graphics.setColor(16777215);
               graphics.drawRect(120 - half, top + 34, 1, 8);
               graphics.drawRect(120 + half, top + 34, 1, 8);
               return;
            }
            graphics.setClip(left, top, 240, 42);
            graphics.drawImage(aboutImage, left, top, Graphics.TOP | Graphics.LEFT);
            return;
         }
         int slideX;
         int slideEnd;
         // A 38 px window moves with the sliding image while the part behind it already sits at
         // rest: with left 20 at 1000 ms, slideX is 240 - 220 * 1000 / 2000 = 130.
         if ((slideEnd = (slideX = 240 - (240 - left) * elapsed / 2000) + 38) > 240) {
            slideEnd = 240;
         }
         graphics.setClip(slideX, top, slideEnd - slideX, 34);
         graphics.drawImage(aboutImage, slideX, top, Graphics.TOP | Graphics.LEFT);
         int restStart = slideX + 38;
         int restEnd = left + logoWidth;
         if (restStart < restEnd) {
            graphics.setClip(restStart, top, restEnd - restStart, 34);
            graphics.drawImage(aboutImage, left, top, Graphics.TOP | Graphics.LEFT);
            return;
         }
      } else {
         // Outro: the top strip and three text lines for 4 s.
         splashDuration = 4000;
         graphics.setClip(left, top, 240, 34);
         graphics.drawImage(aboutImage, left, top, Graphics.TOP | Graphics.LEFT);
         graphics.setClip(0, 0, 240, 320);
         int height = smallFont.getHeight();
         graphics.setFont(smallFont);
         graphics.setColor(16777215);
         graphics.drawString("www.northwind.example/stud7", 120, 240, Graphics.TOP | Graphics.HCENTER);
         graphics.drawString("\u00a9 2006", 120, 40 - (height + 1) / 2, Graphics.TOP | Graphics.HCENTER);
         graphics.drawString("Northwind Games Ltd", 120, 40 + (height + 1) / 2, Graphics.TOP | Graphics.HCENTER);
      }
   }

   private void paintMenu(Graphics graphics, boolean showPrompt) {
      Image image;
      if ((image = images[16]) != null) {
         // Image 16 is centred across and placed a quarter of the spare height down.
         int y = 320 - image.getHeight() >> 2;
         graphics.drawImage(image, 240 - image.getWidth() >> 1, y, Graphics.TOP | Graphics.LEFT);
      }
      paintProgressBar(graphics);
      // The prompt blinks while bit 0x100 of elapsedTime is set, 256 ms on and 256 ms off.
      if (showPrompt && (elapsedTime & 0x100L) != 0L) {
         textFont.drawString(graphics, getText(6), 120, 309, Graphics.BOTTOM | Graphics.HCENTER);
      }
   }

   private void paintProgressBar(Graphics graphics) {
      graphics.setColor(0, 0, 0);
      graphics.fillRect(30, 312, 180, 5);
      graphics.setColor(180, 0, 0);
      graphics.drawRect(29, 311, 181, 6);
      // Fill width is loadPercent out of 256 scaled to 178 px, so 128 gives 89.
      int width = interpolate(0, 178, loadPercent, 256, 0);
      graphics.setColor(213, 45, 50);
      graphics.fillRect(31, 313, width, 3);
   }

   private void paintBackground(Graphics graphics) {
      // Image 15 fills the back before the moving decorations.
      graphics.drawImage(images[15], 0, 0, Graphics.TOP | Graphics.LEFT);
      paintReels(graphics);
   }

   private static void setBarHeight(int extra) {
      // Top of the profile line under title image 9: at least 15 px, plus extra.
      headerY = Math.max(images[9].getHeight() + 2, 15) + extra;
   }

   private void initFonts() {
      setBarHeight(0);
      marginX = 5;
      // Row heights come from listFont and textFont, which must already be set; small rows get 1
      // px of spacing.
      rowHeight = listFont.getHeight();
      smallRowHeight = textFont.getHeight() + 1;
      versionString = "v: 1.3.4";
      // Every remembered selection starts at row 0.
      for (int i = 0; i < 19; i++) {
         screenSelections[i] = 0;
      }
   }

   private void showScreenText(int titleId, int leftKey, int rightKey, int primary, int secondary) {
      setupListPage(getText(titleId), leftKey, rightKey, primary, secondary);
   }

   private void setupListPage(String title, int leftKey, int rightKey, int primary, int secondary) {
      resetListState();
      headerText = title;
      setHud(leftKey, rightKey);
      primaryAction = primary;
      secondaryAction = secondary;
      // Text wraps within 240 minus both margins, 230 px with margin 5; values right-align at 180
      // and sub-values at the right margin.
      maxTextWidth = 240 - 2 * marginX;
      labelAnchor = Graphics.TOP | Graphics.LEFT;
      smallLabelAnchor = Graphics.TOP | Graphics.LEFT;
      valueAnchor = Graphics.TOP | Graphics.RIGHT;
      centerAnchor = Graphics.TOP | Graphics.HCENTER;
      valueX = 180;
      subValueX = 240 - marginX;
      new StringBuffer().append(profile.name).append(": ").append(formatMoney(profile.money)).toString();
   }

   private void resetListState() {
      setBarHeight(0);
      itemCount = 0;
      layoutDone = false;
      smallListMode = false;
      scrollable = false;
      hasHelpText = false;
      noTopPad = false;
      scrollOffset = 0;
      selectedItem = -1;
      hoverItem = -1;
      firstSelectable = -1;
      lastSelectable = -1;
      primaryAction = 0;
      secondaryAction = 0;
      // Only these row arrays are cleared; itemParams is overwritten as rows are added.
      for (int i = 0; i < 12; i++) {
         itemLabels[i] = null;
         itemValues[i] = null;
         itemSubValues[i] = null;
         itemHelpIds[i] = -1;
         itemActions[i] = 0;
      }
      listItems.removeAllElements();
      System.gc();
   }

   private static void markSmallList() {
      smallListMode = true;
   }

   private void showTextItem(int textId, int action) {
      addItem(getText(textId), action);
   }

   private void addItemFromText(int textId, int action, int param) {
      addItemWithSub(getText(textId), action, param);
   }

   private void addItem(String label, int action) {
      addItemWithSub(label, action, 0);
   }

   private void addItemWithSub(String label, int action, int param) {
      // Rows cannot be added to a page that already holds text lines, and a thirteenth row is
      // dropped.
      if (!listItems.isEmpty()) {
         return;
      }
      if (itemCount < 12) {
         itemLabels[itemCount] = label;
         itemActions[itemCount] = action;
         itemParams[itemCount] = param;
         // Rows with a positive action are selectable; the first becomes the selection and the
         // last bounds downward moves.
         if (action > 0) {
            if (firstSelectable < 0) {
               firstSelectable = itemCount;
               selectedItem = itemCount;
            }
            lastSelectable = itemCount;
         }
         itemCount++;
      }
   }

   private static void setItemValues(String value, String subValue) {
      // Applies to the last row added, so it must follow an add; a null argument leaves that
      // column unchanged.
      int last = itemCount - 1;
      if (value != null) {
         itemValues[last] = value;
      }
      if (subValue != null) {
         itemSubValues[last] = subValue;
      }
   }

   private static void setItemHelp(int textId) {
      // Also marks that the page needs a help line, which layoutList reserves space for.
      itemHelpIds[itemCount - 1] = textId;
      hasHelpText = true;
   }

   private void addTextFromId(int textId) {
      // Text is ignored on a page that already has rows.
      if (itemCount > 0) {
         return;
      }
      wrapText(getText(textId));
   }

   private void addTextLines(String text) {
      if (itemCount > 0) {
         return;
      }
      wrapText(text);
   }

   private void layoutSelected() {
      // Restores the remembered row for this screen; selectItem ignores it when that row is not
      // selectable.
      selectItem(screenSelections[screen]);
      layoutList();
   }

   private void layoutList() {
      // The list area starts half a small row below headerY and ends half a small row above y 297,
      // losing one more small row at the top for the profile line and at the bottom for the help
      // line.
      listTop = headerY + (smallRowHeight >> 1);
      listBottom = 297 - (smallRowHeight >> 1);
      if (!noTopPad) {
         listTop += smallRowHeight;
      }
      if (hasHelpText) {
         listBottom -= smallRowHeight;
      }
      // Spacing is computed once per page; later calls only refresh the hint and the selection.
      if (!layoutDone) {
         int space;
         visibleRows = (space = listBottom - listTop) / rowHeight;
         visibleSmallRows = space / smallRowHeight;
         int shown;
         int lineHeight;
         if (itemCount > 0) {
            totalItems = itemCount;
            visibleItems = visibleRows;
            shown = Math.min(itemCount, visibleRows);
            lineHeight = rowHeight;
         } else {
            totalItems = listItems.size();
            visibleItems = visibleSmallRows;
            shown = Math.min(listItems.size(), visibleSmallRows);
            lineHeight = smallRowHeight;
         }
         int spare;
         // Spare height becomes gaps of at most half a line: 200 px for 5 rows of 20 leaves 100,
         // the gap is min(100 / 6, 10) = 10, and gapTop (100 - 40) / 2 = 30 centres the block.
         rowGap = Math.min((spare = space - shown * lineHeight) / (shown + 1), (lineHeight + 1) / 2);
         gapTop = (spare - rowGap * (shown - 1)) / 2;
         listTop += gapTop;
         listHeight = rowGap * (shown - 1) + shown * lineHeight;
         // The list scrolls only when rows exceed what fits.
         scrollable = totalItems > visibleItems;
         scrollFlags = 0;
         layoutDone = true;
      }
      updateSelectionText();
      // Scrolls so a restored selection lies within the visible rows.
      while (selectedItem > scrollOffset + visibleRows - 1) {
         scrollOffset++;
      }
      setSelectionMode(1);
   }

   private void paintList(Graphics graphics) {
      graphics.setClip(0, 0, 240, 320);
      // After a tournament level-up the banner and, for level 3, image 43 replace the header.
      if (levelReached > 0) {
         if (levelReached == 3 && images[43] != null) {
            graphics.drawImage(images[43], 120, 295, Graphics.BOTTOM | Graphics.HCENTER);
         }
         paintMessage(graphics);
      } else {
         int barY = headerY;
         if (headerText != null) {
            graphics.drawImage(images[9], 0, 0, Graphics.TOP | Graphics.LEFT);
            paintText(graphics, headerText, marginX, -3, Graphics.TOP | Graphics.LEFT);
         }
         // The profile name and money sit under the title unless noTopPad is set.
         if (!noTopPad) {
            textFontSelected.drawString(graphics, profile.name, marginX, barY, Graphics.TOP | Graphics.LEFT);
            textFontSelected.drawString(graphics, formatMoney(profile.money), 240 - marginX - 1, barY,
                  Graphics.TOP | Graphics.RIGHT);
         }
      }
      graphics.setClip(0, 0, 240, 320);
      int y = listTop;
      if (itemCount > 0) {
         int x = marginX;
         // With a selection, labels indent 19 px to make room for the marker drawn from images[9]
         // at the animated y.
         if (selectedItem >= 0) {
            graphics.drawImage(images[9], selectionX, selectionAnimY, Graphics.BOTTOM | Graphics.LEFT);
            x = marginX + 19;
         }
         for (int row = scrollOffset; row < scrollOffset + visibleRows && row < itemCount; row++) {
            GameFont font;
            if (smallListMode) {
               font = textFont;
            } else if (row != selectedItem && row != hoverItem) {
               font = listFont;
            } else {
               font = listFontSelected;
            }
            if (row == selectedItem) {
               graphics.drawImage(images[headerImageId], 2, selectionY, Graphics.BOTTOM | Graphics.LEFT);
            }
            font.drawString(graphics, itemLabels[row], x, y, labelAnchor);
            if (itemValues[row] != null) {
               font.drawString(graphics, itemValues[row], valueX, y, valueAnchor);
            }
            if (itemSubValues[row] != null) {
               font.drawString(graphics, itemSubValues[row], subValueX, y, valueAnchor);
            }
            y += rowHeight + rowGap;
         }
      } else if (!listItems.isEmpty()) {
         for (int row = scrollOffset; row < scrollOffset + visibleSmallRows && row < listItems.size(); row++) {
            textFont.drawString(graphics, (String) listItems.elementAt(row), marginX, y, smallLabelAnchor);
            y += smallRowHeight + rowGap;
         }
      }
      if (scrollable) {
         // Scroll bars on both edges: thumb offset and height are the visible share of the list,
         // so offset 2 of 8 rows on a 160 px list starts 40 px down, and 4 visible rows give an 80
         // px thumb.
         int barTop = listTop + scrollOffset * listHeight / totalItems;
         int barHeight = visibleItems * listHeight / totalItems;
         graphics.setColor(0);
         graphics.fillRect(0, listTop - 1, 3, listHeight + 2);
         graphics.fillRect(237, listTop - 1, 3, listHeight + 2);
         graphics.setColor(248, 163, 176);
         graphics.fillRect(0, barTop, 2, barHeight);
         graphics.fillRect(238, barTop, 2, barHeight);
      }
      // The help line scrolls along the bottom at hintX.
      if (hintText.length() > 0) {
         textFont.drawString(graphics, hintText, hintX, 295, Graphics.BOTTOM | Graphics.LEFT);
      }
   }

   /**
    * Popup contents inside a panel at x: all rows draw without scrolling, starting gapTop below
    * the panel top, labels at x + 4 and sub-values right-aligned 4 px inside the panel.
    */
   private void paintListSmall(Graphics graphics, int x, int y) {
      graphics.setClip(0, 0, 240, 320);
      // The title sits above the panel's top edge.
      labelFont.drawString(graphics, headerText, x + 4, y - sprites[spritePanelEdge][4], Graphics.BOTTOM | Graphics.LEFT);
      int rowY = y + gapTop;
      if (itemCount > 0) {
         for (int row = 0; row < totalItems; row++) {
            GameFont font;
            if (row == selectedItem) {
               font = textFontSelected;
            } else {
               font = textFont;
            }
            font.drawString(graphics, itemLabels[row], x + 4, rowY, labelAnchor);
            if (itemSubValues[row] != null) {
               font.drawString(graphics, itemSubValues[row], 240 - x - 4, rowY, valueAnchor);
            }
            rowY += rowHeight + rowGap;
         }
      } else if (!listItems.isEmpty()) {
         for (int row = 0; row < totalItems; row++) {
            // Message lines are centred on the screen.
            textFont.drawString(graphics, (String) listItems.elementAt(row), 120, rowY, centerAnchor);
            rowY += smallRowHeight + rowGap;
         }
      }
   }

   private int pollInput() {
      // Down is the down key or 8 (0x8100), up is the up key or 2 (0x2004).
      scrollFlags = 0;
      if (itemCount > 0) {
         if (selectedItem >= 0) {
            boolean moved = false;
            if ((keysPressed & 0x8100) != 0) {
               // Moving down skips rows with no action and scrolls to keep the selection visible;
               // past the last selectable row it wraps to the first and scrolls to the top.
               if (selectedItem < lastSelectable) {
                  do {
                     selectedItem++;
                  } while (itemActions[selectedItem] <= 0);
                  while (selectedItem > scrollOffset + visibleRows - 1) {
                     scrollOffset++;
                  }
               } else {
                  selectedItem = firstSelectable;
                  scrollOffset = 0;
               }
               moved = true;
            }
            if ((keysPressed & 0x2004) != 0) {
               if (selectedItem > firstSelectable) {
                  do {
                     selectedItem--;
                  } while (itemActions[selectedItem] <= 0);
                  while (selectedItem < scrollOffset) {
                     scrollOffset--;
                  }
               } else {
                  // Moving up from the first selectable row wraps to the last and scrolls so the
                  // list's end shows, never below offset 0.
                  selectedItem = lastSelectable;
                  scrollOffset = itemCount - visibleRows;
                  if (scrollOffset < 0) {
                     scrollOffset = 0;
                  }
               }
               moved = true;
            }
            if (moved) {
               updateSelectionText();
               setSelectionMode(2);
            }
            // The arrow flags show whether the selection can move further up or down.
            if (selectedItem > firstSelectable) {
               scrollFlags |= 1;
            }
            if (selectedItem < lastSelectable) {
               scrollFlags |= 2;
            }
         } else {
            // Without a selection the rows themselves scroll, one per key press.
            if ((keysPressed & 0x8100) != 0 && scrollOffset < itemCount - visibleRows) {
               scrollOffset++;
            }
            if ((keysPressed & 0x2004) != 0 && scrollOffset > 0) {
               scrollOffset--;
            }
            if (scrollOffset > 0) {
               scrollFlags |= 1;
            }
            if (scrollOffset < itemCount - visibleRows) {
               scrollFlags |= 2;
            }
         }
      } else if (!listItems.isEmpty()) {
         // Text pages scroll while the key is held (keysDown), one line per frame.
         if ((keysDown & 0x8100) != 0 && scrollOffset < listItems.size() - visibleSmallRows) {
            scrollOffset++;
         }
         if ((keysDown & 0x2004) != 0 && scrollOffset > 0) {
            scrollOffset--;
         }
         if (scrollOffset > 0) {
            scrollFlags |= 1;
         }
         if (scrollOffset < listItems.size() - visibleSmallRows) {
            scrollFlags |= 2;
         }
      }
      // Animations advance every frame even without input; the returned action comes from the bar
      // keys.
      updateSelectionAnim();
      return getPressedActions();
   }

   private void updateSelectionText() {
      int textId = 0;
      if (selectedItem >= 0) {
         textId = itemHelpIds[selectedItem];
      }
      if (textId > 0) {
         hintText = getText(textId);
      } else {
         hintText = "";
      }
      // The hint starts at x 248, just past the right edge, and updateSelectionAnim moves it left.
      hintX = 248;
      hintWidth = textFontSelected.stringWidth(hintText);
   }

   private static void setSelectionMode(int mode) {
      selectionMode = mode;
      if (selectedItem < 0) {
         selectionY = -1;
         return;
      }
      if (mode == 1 || mode == 2) {
         // selectionY is 3 px below the bottom of the selected row on screen.
         selectionY = listTop + (selectedItem - scrollOffset) * (rowHeight + rowGap) + rowHeight + 3;
      }
      switch (selectionMode) {
         case 1:
            // Mode 1 snaps the marker 10 px below that point.
            selectionX = 20;
            selectionAnimY = selectionY + 10;
            selectionToY = selectionAnimY;
            selectionTimer = 0;
            selectionMode = 0;
            return;
         case 2:
            // Mode 2 starts a 200 ms slide from the previous target to the new one.
            selectionFromY = selectionToY;
            selectionToY = selectionY + 10;
            selectionAnimY = selectionFromY;
            selectionTimer = 200;
            selectionMode = 3;
            return;
         default:
            selectionMode = 0;
            return;
      }
   }

   private void updateSelectionAnim() {
      animTime = (int) (animTime + frameDelta);
      int limit = 26214400;
      for (int i = 0; i < 6; i++) {
         // Decorations move speed * 128 fixed-point units per ms: speed 10 over 50 ms adds 64000,
         // just under 1 px. They wrap at 400 px (400 << 16 = 26214400), and the reverse ones wrap
         // from below 0 back to 400 px.
         reelPos[i] = (int) (reelPos[i] + frameDelta * reelSpeed[i] * 128L);
         if (reelPos[i] > limit) {
            reelPos[i] = 0;
         }
         reelPosAlt[i] = (int) (reelPosAlt[i] + frameDelta * reelSpeedAlt[i] * 128L);
         if (reelPosAlt[i] < 0) {
            reelPosAlt[i] = limit;
         }
      }
      reelPhase = (int) (reelPhase + frameDelta * 128L);
      if (selectionMode == 3) {
         selectionTimer = (int) (selectionTimer - frameDelta);
         if (selectionTimer <= 0) {
            selectionMode = 0;
            selectionAnimY = selectionToY;
         } else {
            // Mode 18 reverses time, so the countdown timer carries the marker from selectionFromY
            // to selectionToY along the easing curve.
            selectionAnimY = interpolate(selectionFromY, selectionToY, selectionTimer, 200, 18);
         }
      }
      // The hint moves 2 px per frame and restarts at 244 once it has fully passed the left edge.
      hintX -= 2;
      if (hintX < -4 - hintWidth) {
         hintX = 244;
      }
   }

   private void paintReels(Graphics graphics) {
      int y = 15;
      // Tile rows every 24 px, each 75 px further along (wrapping at 256) and using the next of
      // four frames, starting from an x driven by reelPhase.
      int x = reelPhase >> 16 & 0xff;
      int frame = 0;
      while (y < 320) {
         paintSprite(graphics, spriteBackdropTile, x, y - 16, frame & 3);
         y += 24;
         x += 75;
         x &= 0xff;
         frame++;
      }
      for (int i = 0; i < 6; i++) {
         // Reverse-moving sprites first, then the six decoration images above them.
         paintSprite(graphics, reelSprite[i], reelXRef[i], (reelPosAlt[i] >> 16) - 48, 0);
      }
      graphics.setClip(0, 0, 240, 320);
      for (int i = 0; i < 6; i++) {
         graphics.drawImage(images[decorImageBase + i], reelX[i], reelPos[i] >> 16, Graphics.BOTTOM | Graphics.HCENTER);
      }
   }

   private int getPressedActions() {
      int action = 0;
      // Bar ids 1, 6, 7 and 10 let fire, 5 or the 0x20000 key choose, taking the selected row's
      // action and falling back to primaryAction; other left bars answer only to the 0x20000 key.
      switch (topBarId) {
         case 1:
         case 6:
         case 7:
         case 10:
            if ((keysPressed & 0x21020) != 0) {
               if (selectedItem >= 0) {
                  action = itemActions[selectedItem];
               }
               if (action <= 0) {
                  action = primaryAction;
               }
            }
            break;
         default:
            if ((keysPressed & 0x20000) != 0) {
               action = primaryAction;
            }
            break;
      }
      // The right bar is read last, so its action wins when both are pressed; ids 2 and 11 also
      // accept the 0x80000 key.
      switch (bottomBarId) {
         case 2:
         case 11:
            if ((keysPressed & 0xc0000) != 0) {
               action = secondaryAction;
            }
            break;
         default:
            if ((keysPressed & 0x40000) != 0) {
               action = secondaryAction;
            }
            break;
      }
      return action;
   }

   private static int getSelectedIndex() {
      return selectedItem;
   }

   private static int getSelectedValue() {
      // Requires selectedItem >= 0.
      return itemParams[selectedItem];
   }

   private static void selectItem(int index) {
      // Rows without an action are ignored, so a remembered index cannot select a label row.
      if (itemActions[index] > 0) {
         selectedItem = index;
      }
   }

   private void addWrappedLine(String text, int begin, int end) {
      String line = text.substring(begin, end);
      // Lines are trimmed, dropping the spaces around each break.
      listItems.addElement(line.trim());
   }

   private void wrapText(String text) {
      // Scans for spaces and control characters: a control character such as '\n' forces a break,
      // a space is a possible break. lastBreak is the most recent break point, lineStart the start
      // of the line being built.
      int lineStart = 0;
      int lastBreak = 0;
      int pos = 0;
      boolean forceBreak = false;
      while (pos < text.length()) {
         char ch;
         if ((ch = text.charAt(pos)) <= ' ') {
            if (ch < ' ') {
               forceBreak = true;
            } else if (pos == lineStart) {
               pos++;
               lastBreak = pos;
               lineStart = pos;
               continue;
            }
            int breakPos = pos;
            int width = textFont.substringWidth(text, lineStart, pos - lineStart);
            // When the text up to this break is too wide, the line ends at the previous break: if
            // "ab cd" fits and "ab cd ef" does not, the space after "ef" emits "ab cd" and
            // restarts at "ef". A single word wider than the limit is emitted whole.
            while (width > maxTextWidth) {
               if (lineStart == lastBreak) {
                  lastBreak = pos;
               }
               addWrappedLine(text, lineStart, lastBreak);
               lineStart = lastBreak + 1;
               lastBreak = pos;
               if (pos > lineStart) {
                  width = textFont.substringWidth(text, lineStart, pos - lineStart);
               } else {
                  width = 0;
               }
               if (width == 0) {
                  forceBreak = false;
               }
            }
            lastBreak = breakPos;
            // A control character ends the line after any wrapping above.
            if (forceBreak) {
               addWrappedLine(text, lineStart, pos);
               lastBreak = pos + 1;
               lineStart = pos + 1;
               forceBreak = false;
            }
         }
         pos++;
      }
      // The tail after the last break is split once more if too wide, then emitted.
      if (pos > lineStart) {
         if (textFont.substringWidth(text, lineStart, pos - lineStart) > maxTextWidth) {
            if (lineStart == lastBreak) {
               lastBreak = pos;
            }
            addWrappedLine(text, lineStart, lastBreak);
            lineStart = lastBreak + 1;
         }
         addWrappedLine(text, lineStart, pos);
      }
   }

   private void startNameEntry() {
      // Edits the last character of a copy of the current name; the name must have at least one
      // character.
      nameLength = profile.name.length();
      profile.name.getChars(0, nameLength, nameChars, 0);
      // Starts from that character's place in charSet, or the first entry when it is not in the
      // set.
      charIndex = charSet.indexOf(nameChars[nameLength - 1]);
      if (charIndex < 0) {
         charIndex = 0;
      }
      cursorBlinkTimer = 0;
      cursorVisible = 1;
      // The timer starts at the delay so the first held key acts at once.
      nameTimer = 200L;
      nameRepeatDelay = 200;
   }

   private int updateNameEntry() {
      nameTimer += frameDelta;
      cursorBlinkTimer = (int) (cursorBlinkTimer + frameDelta);
      // The cursor blinks every 150 ms.
      if (cursorBlinkTimer >= 150) {
         cursorBlinkTimer = 0;
         cursorVisible ^= 1;
      }
      int last = nameLength - 1;
      // Held down (0x8100) steps backwards through charSet and up (0x2004) forwards, wrapping at
      // both ends. Each repeat cuts the delay by 10 ms down to 80, so holding speeds up from 200
      // ms; no key resets it so the next press acts at once.
      if (nameTimer >= nameRepeatDelay) {
         if ((keysDown & 0x8100) != 0) {
            if (charIndex == 0) {
               charIndex = charSet.length() - 1;
            } else {
               charIndex--;
            }
            nameChars[last] = charSet.charAt(charIndex);
            nameTimer = 0L;
            if (nameRepeatDelay > 80) {
               nameRepeatDelay -= 10;
            }
         } else if ((keysDown & 0x2004) != 0) {
            if (charIndex == charSet.length() - 1) {
               charIndex = 0;
            } else {
               charIndex++;
            }
            nameChars[last] = charSet.charAt(charIndex);
            nameTimer = 0L;
            if (nameRepeatDelay > 80) {
               nameRepeatDelay -= 10;
            }
         } else {
            nameTimer = 200L;
            nameRepeatDelay = 200;
         }
      }
      // Left, 4 or the 0x80000 key delete the last character, keeping at least one; the slot is
      // zeroed so a later append repeats the current character there.
      if ((keysPressed & 0x90010) != 0 && last > 0) {
         nameChars[last] = '\0';
         last--;
         nameLength--;
         charIndex = charSet.indexOf(nameChars[last]);
         if (charIndex < 0) {
            charIndex = 0;
         }
      } else if ((keysPressed & 0x4040) != 0 && last < 7) {
         last++;
         nameLength++;
         if (nameChars[last] == '\0') {
            nameChars[last] = charSet.charAt(charIndex);
         } else {
            charIndex = charSet.indexOf(nameChars[last]);
         }
         if (charIndex < 0) {
            charIndex = 0;
         }
      }
      // Confirming builds the name from the buffer and saves; the same press also returns the bar
      // action.
      if ((keysPressed & 0x21020) != 0) {
         profile.name = new String(nameChars, 0, nameLength);
         saveProgress();
      }
      updateSelectionAnim();
      return getPressedActions();
   }

   private void paintNameEntry(Graphics graphics, boolean showArrows) {
      graphics.setClip(0, 0, 240, 320);
      // Eight slots 26 px apart from x 29 on y 160; the character being edited blinks between
      // fonts and empty slots show '_'.
      int x = 29;
      if (screen == 142) {
         paintText(graphics, headerText, marginX, headerY, Graphics.TOP | Graphics.LEFT);
      }
      int arrowX = 0;
      for (int i = 0; i < 8; i++) {
         if (i < nameLength) {
            if (i == nameLength - 1 && cursorVisible > 0) {
               listFont.drawChar(graphics, nameChars[i], x, 160, 1);
            } else {
               listFontSelected.drawChar(graphics, nameChars[i], x, 160, 1);
            }
         } else {
            listFontSelected.drawChar(graphics, '_', x, 160, 1);
         }
         if (i == nameLength - 1) {
            // The arrows centre on the last character.
            arrowX = x - sprites[spriteArrow][3] / 2;
         }
         x += 26;
      }
      if (showArrows) {
         // Arrows above and below bob apart and together every 128 ms.
         int wobble = wobbleOffsets[(int) elapsedTime >> 7 & 3];
         paintSprite(graphics, spriteArrow, arrowX, 160 - (3 * rowHeight >> 1) - wobble, 0);
         paintSprite(graphics, spriteArrow, arrowX, 160 + rowHeight + wobble, 1);
      }
      graphics.setClip(0, 0, 240, 320);
   }

   private void updateGame() {
      frameStep = (int) frameDelta;
      if ((keysDown & 1) > 0) {
         frameStep *= 2;
      }
      // Popup handling runs first; while a popup is opening, open or closing (phase above 1) the
      // table is frozen.
      updatePhase();
      if (phase > 1) {
         return;
      }
      // After the round ends, a select key stops drawing the results table and releases the game's
      // pending event so play can continue.
      if (roundActive && (keysPressed & 0x21020) != 0) {
         clearInputFlags();
         currentGame.eventPending = false;
         resultPending = true;
         setHud(0, 8);
      }
      // Results table scroll: holding down or up moves frameDelta * 8 in 1/256 px, about 1.5 px
      // per 50 ms frame, kept between 0 and scrollMax.
      if (scrollable) {
         scrollFlags = 0;
         if ((keysDown & 0x8100) != 0) {
            scrollPos = (int) (scrollPos + (frameDelta << 3));
            if (scrollPos > scrollMax) {
               scrollPos = scrollMax;
            }
         }
         if ((keysDown & 0x2004) != 0) {
            scrollPos = (int) (scrollPos - (frameDelta << 3));
            if (scrollPos < 0) {
               scrollPos = 0;
            }
         }
         if (scrollPos > 0) {
            scrollFlags |= 1;
         }
         if (scrollPos < scrollMax) {
            scrollFlags |= 2;
         }
      }
      // Game states other than 0 and 13 mean a round is in progress.
      if (currentGame.state != 0 && currentGame.state != 13) {
         // While the player has status 2, the 0x20000 key skips the rest of the round's animations
         // and shows the results table.
         if ((keysPressed & 0x20000) > 0 && currentGame.players[0].status == 2) {
            skipAnim = true;
            setScrollBounds();
            setHud(0, 8);
         }
         // On each new event, work queued by the previous event starts first and this event's work
         // is queued, so animations play in event order, one event behind.
         if (currentGame.eventPending && !prevPending) {
            System.gc();
            long freeMemory = Runtime.getRuntime().freeMemory();
            new StringBuffer().append("").append(freeMemory).toString();
            if (pendingAction >= 0) {
               setActiveSeat(pendingAction);
               pendingAction = -1;
            } else if (pendingSlot >= 0) {
               startAction(pendingSlot, currentGame.players[pendingSlot].status, currentGame.players[pendingSlot].lastAmount);
               selectedSeat = pendingSlot;
               pendingSlot = -1;
            }
            // State 2 gathers the bets into the pot, deals to 3 cards and queues the current
            // seat's action; states 3, 5, 7 and 9 queue deals to 4, 5, 6 and 7 cards; 4, 6, 8 and
            // 10 queue the current seat's action; 12 marks the round's end.
            switch (currentGame.state) {
               case 2:
                  collectChips();
                  setActiveSeat(3);
                  pendingSlot = currentGame.currentSeat;
                  break;
               case 3:
                  pendingAction = 4;
                  break;
               case 4:
               case 6:
               case 8:
               case 10:
                  pendingSlot = currentGame.currentSeat;
                  break;
               case 5:
                  pendingAction = 5;
                  break;
               case 7:
                  pendingAction = 6;
                  break;
               case 9:
                  pendingAction = 7;
                  break;
               case 12:
                  roundEndPending = true;
                  break;
               default:
                  break;
            }
         }
         // While the game waits for the player, left and right scroll the table.
         if (currentGame.isWaitingForPlayer() && !dealing) {
            handleBetKeys();
         }
         // The bet menu and automatic actions run only once every animation has finished.
         if (!dealing && !seatPopupActive && !roundEndPending && !roundActive) {
            updateBetState();
            currentGame.eventPending = false;
         }
         // The game gets the time left in this frame's 50 ms budget.
         long remaining = 50L - System.currentTimeMillis() + lastFrameTime;
         prevPending = currentGame.eventPending;
         currentGame.update(remaining);
      } else if (firstFrame) {
         currentGame.startRound();
         firstFrame = false;
         initScrollLayout();
         initBoard();
         System.gc();
      } else {
         System.gc();
         // Results 2 and 5 end the game; 4 and 7 show a message and continue only when the popup
         // request is accepted; 6 continues and checks for players with status 512 in the next
         // frames.
         switch (currentGame.result) {
            case 2:
            case 5:
               settleHand(currentGame.result);
               break;
            case 4:
               if (requestPopup(1, getText(102))) {
                  currentGame.proceed();
               }
               break;
            case 6:
               bustCheckPending = true;
               currentGame.proceed();
               break;
            case 7:
               if (requestPopup(1, getText(101))) {
                  currentGame.proceed();
               }
               break;
            default:
               break;
         }
         firstFrame = true;
      }
      // Scroll and seat layout keep moving while other animations wait.
      updateScroll();
      updateLayout();
      if (phase > 0) {
         return;
      }
      // Only one animation advances per frame, in this order: banner, deal, seat action, then the
      // round end.
      if (showingMessage) {
         updateMessage();
         return;
      }
      if (dealing) {
         updateDeal();
         return;
      }
      if (seatPopupActive) {
         updateAction();
         return;
      }
      // Round end once everything else has finished: the results table shows and, in cash games,
      // chips plus winnings become the profile's money and are saved at once.
      if (roundEndPending) {
         roundEndPending = false;
         roundActive = true;
         if (variant <= 2) {
            profile.money = currentGame.players[0].chips + currentGame.players[0].winnings;
            profile.updateStat(0, profile.money);
            profile.updateStat(9, currentGame.players[0].bestWin);
            saveProgress();
         }
         setHud(6, 8);
         sound.play(6);
         // A skip already set the scroll bounds.
         if (!skipAnim) {
            setScrollBounds();
         }
      }
   }

   private void handleBetKeys() {
      // Right moves to scroll stop 2, left to stop 0.
      if ((keysPressed & 0x4000) > 0) {
         setScrollSlot(2);
         return;
      }
      if ((keysPressed & 0x10000) > 0) {
         setScrollSlot(0);
      }
   }

   private void initBoard() {
      // Board set-up for a new round: flags, seat map, hidden layout, stacks from each player's
      // chips, empty hands and the bet menu width.
      currentGame.players[0].setFlags(0);
      resetRoundFlags();
      updateSeatOrder();
      setLayoutState(0);
      initChipStacks();
      resetSeats();
      measureActionText();
   }

   private void resetRoundFlags() {
      selectedSeat = -1;
      prevPending = false;
      pendingSlot = -1;
      pendingAction = -1;
      skipAnim = false;
      roundActive = false;
      roundEndPending = false;
      showingMessage = false;
      dealing = false;
      seatPopupActive = false;
      resultPending = false;
      scrollable = false;
      dealSkipOffered = false;
      tapHandled = false;
      betMenuState = 0;
      actionState = 0;
   }

   private boolean requestPopup(int popupAction, String pendingText) {
      // A request is refused while a popup is opening or open; otherwise it replaces any pending
      // one, and phase 1 opens it once resultPending is clear (see updatePhase).
      if (phase != 2 && phase != 3) {
         this.popupAction = popupAction;
         this.pendingText = pendingText;
         phase = 1;
         return true;
      }
      return false;
   }

   private void dismissPopup() {
      // Bar key response: with no popup the options popup opens at once; an opening or open popup
      // starts closing and restores the bars; a closing popup opens again from its current size; a
      // requested one is left alone.
      switch (phase) {
         case 0:
            phaseTimer = 0;
            break;
         case 2:
         case 3:
            phase = 4;
            sound.play(8);
            tapHandled = false;
            restoreLayout();
         default:
            return;
         case 4:
            break;
      }
      phase = 2;
      popupAction = 0;
      // The bars are saved before buildPopup replaces them.
      saveLayout();
      buildPopup();
      layoutPopup(true);
      sound.play(7);
   }

   private void updatePhase() {
      switch (phase) {
         case 0:
            // Players with status 512 are announced one per popup; resetting the status keeps each
            // from being announced twice, and the check ends when none remain.
            if (bustCheckPending) {
               for (int i = 1; i < currentGame.playerCount; i++) {
                  if (currentGame.players[i].status == 512) {
                     currentGame.players[i].status = 0;
                     requestPopup(1, currentGame.players[i].name + getText(103));
                     return;
                  }
               }
               bustCheckPending = false;
            }
            return;
         case 1:
            // A requested popup waits while resultPending holds.
            if (!resultPending) {
               phase = 2;
               saveLayout();
               buildPopup();
               layoutPopup(true);
               return;
            }
            break;
         case 2:
            // Opens over 200 ms of frameStep.
            phaseTimer += frameStep;
            if (phaseTimer >= 200) {
               phaseTimer = 200;
               phase = 3;
               return;
            }
            break;
         case 3:
            // An open popup takes list input: action 10 switches to the quit confirmation, 170
            // toggles an option and rebuilds the list keeping the selection, 199 quits through
            // settleHand.
            switch (pollInput()) {
               case 10:
                  popupAction = 3;
                  buildPopup();
                  layoutPopup(false);
                  return;
               case 170: {
                  int option = getSelectedValue();
                  optionFlags[option] ^= 1;
                  if (option == 0) {
                     sound.setEnabled(isOptionOn(0));
                  }
                  saveProgress();
                  int selected = getSelectedIndex();
                  buildPopup();
                  selectItem(selected);
                  return;
               }
               case 199:
                  settleHand(999);
                  return;
               default:
                  if (selectedItem >= 0) {
                     // Otherwise the left bar follows the selected row: id 7 for an option row, 1
                     // for the rest.
                     int savedPhase = phase;
                     phase = 0;
                     if (itemActions[selectedItem] == 170) {
                        setHud(7, 2);
                     } else {
                        setHud(1, 2);
                     }
                     phase = savedPhase;
                  }
                  return;
            }
         case 4:
            // Closing shrinks over the same 200 ms, after which the popup is gone.
            phaseTimer -= frameStep;
            if (phaseTimer <= 0) {
               phaseTimer = 0;
               phase = 0;
               pendingText = null;
               return;
            }
            break;
         default:
            break;
      }
   }

   private void buildPopup() {
      int savedPhase = phase;
      phase = 0;
      // Options popup: three option rows toggled through 170 and a row with action 10 that leads
      // to the quit confirmation.
      switch (popupAction) {
         case 0:
            tapHandled = false;
            showScreenText(58, 7, 2, 0, 0);
            addItemFromText(54, 170, 0);
            setItemValues(null, getText(getOptionTextId(0)));
            addItemFromText(55, 170, 1);
            setItemValues(null, getText(getOptionTextId(1)));
            addItemFromText(56, 170, 2);
            setItemValues(null, getText(getOptionTextId(2)));
            addItemWithSub(getText(59), 10, 0);
            break;
         case 1:
         case 2:
            // Message popups wrap pendingText to 102 px, the panel's text width.
            tapHandled = true;
            setupListPage("", 6, 0, 0, 0);
            maxTextWidth = 102;
            addTextLines(pendingText);
            break;
         case 3:
            tapHandled = false;
            // Quit confirmation: the left bar answers with 199.
            setupListPage("", 3, 4, 199, 0);
            maxTextWidth = 102;
            addTextFromId(104);
            break;
         default:
            break;
      }
      // Clearing keysPressed stops the key that opened or changed the popup from acting on it in
      // the same frame.
      keysPressed = 0;
      phase = savedPhase;
   }

   private void layoutPopup(boolean resetHeight) {
      if (resetHeight) {
         panelHeight = 120;
      }
      int lineHeight;
      if (itemCount > 0) {
         totalItems = itemCount;
         lineHeight = rowHeight;
      } else {
         totalItems = listItems.size();
         lineHeight = smallRowHeight;
      }
      int spare;
      // When rows overflow the panel the gaps turn negative so rows overlap.
      if ((spare = panelHeight - 2 - totalItems * lineHeight) < 0) {
         rowGap = spare / (totalItems - 1);
         gapTop = 0;
         return;
      }
      // Three 20 px rows give spare 118 - 60 = 58, gap min(58 / 4, 10) = 10 and 38 remaining; 38
      // is under four gaps, so nothing shrinks and gapTop is 19.
      rowGap = Math.min(spare / (totalItems + 1), (lineHeight + 1) / 2);
      int remaining = spare - rowGap * (totalItems - 1);
      int excess;
      // A fresh panel drops height beyond four gaps: one 12 px line leaves 106, gap 6, and the
      // panel shrinks by 106 - 24 = 82 to 38 with gapTop 12.
      if (resetHeight && (excess = remaining - 4 * rowGap) > 0) {
         panelHeight -= excess;
         remaining -= excess;
      }
      gapTop = remaining / 2;
   }

   private void paintPopup(Graphics graphics) {
      graphics.setColor(0);
      // The panel grows vertically with phaseTimer, centred on y 160, 136 px wide at x 52; its
      // rows appear only once fully open.
      int height = interpolate(0, panelHeight, phaseTimer, 200, 0);
      int top = 320 - height >> 1;
      paintPanel(graphics, 52, top, 136, height, popupAction == 0);
      if (phase == 3) {
         paintListSmall(graphics, 52, top);
      }
   }

   private void paintPanel(Graphics graphics, int x, int y, int width, int height, boolean withTab) {
      graphics.setColor(0, 0, 0);
      graphics.fillRect(x, y, width, height);
      // Border sprites sit outside the rectangle; corners overlap the edges by cornerSize -
      // sideWidth.
      int cornerSize = sprites[spritePanelCorner][3];
      int sideWidth = sprites[spritePanelSide][3];
      int inset = cornerSize - sideWidth;
      int topStart = x + inset;
      int sideStart = y + inset;
      // With the tab, its sprite replaces the top-left corner and the top edge and left side start
      // after it.
      if (withTab) {
         paintSprite(graphics, spritePanelTab, x - sideWidth, y - sprites[spritePanelTab][4], 0);
         topStart = x + sprites[spritePanelTab][3] - sideWidth - 2;
         sideStart = y - 1;
      }
      paintRowH(graphics, spritePanelEdge, topStart, y - sideWidth, width - (topStart - x) - inset);
      paintRowH(graphics, spritePanelEdge, x + inset, y + height, width - inset - inset);
      paintRowV(graphics, spritePanelSide, x - sideWidth, sideStart, height - (sideStart - y) - inset);
      paintRowV(graphics, spritePanelSide, x + width, y + inset, height - inset - inset);
      if (!withTab) {
         paintSprite(graphics, spritePanelCorner, x - sideWidth, y - sideWidth, 0);
      }
      // Corner frames 1 to 3 are the other three corners.
      paintSprite(graphics, spritePanelCorner, x + width - inset, y - sideWidth, 1);
      paintSprite(graphics, spritePanelCorner, x - sideWidth, y + height - inset, 2);
      paintSprite(graphics, spritePanelCorner, x + width - inset, y + height - inset, 3);
      graphics.setClip(0, 0, 240, 320);
   }

   private void updateBetState() {
      switch (betMenuState) {
         case 0:
            if (currentGame.isWaitingForPlayer() && !dealing) {
               boolean menuShown = false;
               int chosen = 0;
               // The menu is offered only when the game lists actions and the player has chips; a
               // single option is chosen without showing it.
               if (currentGame.availableActions > 0 && currentGame.players[0].chips > 0) {
                  selectedSeat = 0;
                  setBetOptions(currentGame.availableActions);
                  betChoice = -1;
                  if (betOptionCount == 1) {
                     for (int i = 0; i < 4; i++) {
                        if (betOptions[i] >= 0) {
                           chosen = betOptions[i];
                        }
                     }
                  } else if (betOptionCount > 1) {
                     sound.play(5);
                     betMenuState = 1;
                     setScrollTo(0);
                     betMenuTimer = 0;
                     menuShown = true;
                  }
               }
               // Without a menu an action is sent at once: the single option, or 0 when there were
               // none.
               if (!menuShown) {
                  betMenuTimer = 0;
                  betOptionCount = 0;
                  currentGame.eventPending = false;
                  currentGame.playerAction(chosen);
                  return;
               }
            }
            break;
         case 1:
            betMenuTimer += frameStep;
            if (betMenuTimer >= 250) {
               betMenuState = 2;
               betMenuTimer = 250;
               return;
            }
            break;
         case 2: {
            int keys;
            // Number keys are bits 0 to 9; the loop finds the lowest set bit and --bit maps key 1
            // to row 0, so key 0, keys 5 to 9 and empty rows are ignored.
            if ((keys = keysDown & 0x3ff) != 0) {
               // Number keys 1-4 pick the option in that row
               int bit = 0;
               for (int mask = 1; (mask & keys) == 0; mask = 1 << bit) {
                  bit++;
               }
               if (--bit > -1 && bit < 4 && betOptions[bit] >= 0) {
                  betChoice = bit;
                  betMenuState = 3;
                  return;
               }
            }
            break;
         }
         case 3:
            betMenuTimer -= frameStep;
            if (betMenuTimer <= 0) {
               // After the close animation the chosen action goes to the game; action 2 also sets
               // bars 9 and 8.
               int action = betOptions[betChoice];
               currentGame.playerAction(action);
               currentGame.eventPending = false;
               betMenuState = 0;
               switch (action) {
                  case 2:
                     setHud(9, 8);
                     sound.play(4);
                     return;
                  case 8:
                  case 16:
                  case 32:
                  case 64:
                     sound.play(3);
                     break;
                  default:
                     break;
               }
            }
            break;
         default:
            break;
      }
   }

   private void resetSeats() {
      dealtCount = 0;
      dealCount = 0;
      dealState = 0;
      dealCounter = 0;
      for (int i = 0; i < 6; i++) {
         visibleCards[i] = 0;
         seatPaid[i] = false;
         seatMarked[i] = false;
      }
   }

   private void setActiveSeat(int count) {
      // count is the cards per seat to deal to; repeating the current count does nothing.
      if (dealCount == count) {
         return;
      }
      for (int i = 0; i < 6; i++) {
         seatMarked[i] = false;
      }
      selectedSeat = -1;
      // With banners on, the round title slides in while seats move off screen; otherwise seats
      // take the narrow layout.
      if (isOptionOn(2) && !skipAnim) {
         startMessage(count);
         setLayoutState(1);
      } else {
         setLayoutState(2);
      }
      // Seat stack labels are hidden for the new count.
      for (int i = 0; i < 6; i++) {
         seatChips[i][1] = 0;
      }
      dealCount = count;
      // Dealing starts only when more cards are due; animation options also scroll to the middle
      // stop.
      if (dealCount > dealtCount) {
         dealing = true;
         dealState = 0;
         dealSeat = -1;
         dealCounter = 0;
         if (isOptionOn(1) || isOptionOn(2)) {
            setScrollSlot(1);
         }
      }
   }

   private void updateDeal() {
      if (!dealing) {
         return;
      }
      // While the skip is offered, the 0x20000 key shows three cards for every player and ends the
      // deal.
      if (dealSkipOffered && (keysPressed & 0x20000) > 0) {
         dealSkipOffered = false;
         setHud(0, 8);
         dealing = false;
         dealState = 0;
         setLayoutState(3);
         for (int i = 0; i < 6; i++) {
            visibleCards[i] = 3;
         }
         dealState = 0;
         dealtCount = dealCount;
         return;
      }
      if (dealState == 0) {
         // Each step serves the next seat position; after six steps a pass is complete and
         // dealtCount rises, so dealing from 0 to 3 cards takes three passes.
         dealSeat++;
         if (dealSeat >= 6) {
            dealSeat = 0;
         }
         if (dealCounter >= 6) {
            dealtCount++;
            dealCounter = 0;
            if (dealtCount >= dealCount) {
               if (dealSkipOffered) {
                  setHud(0, 8);
                  dealSkipOffered = false;
               }
               dealing = false;
               dealState = 0;
               setLayoutState(3);
               return;
            }
         }
         dealCounter++;
         dealSeatId = seatDealOrder[dealSeat];
         // Empty seats and players with status 2 are passed over.
         if (dealSeatId >= 0 && currentGame.players[dealSeatId].status != 2) {
            // Animated deals fly each card for 250 ms, otherwise one card appears per frame; the
            // skip is offered only for the deal to 3 cards.
            if (isOptionOn(1) && !skipAnim) {
               if (!dealSkipOffered && dealCount == 3) {
                  dealSkipOffered = true;
                  setHud(9, 8);
               }
               dealState = 1;
               dealFrame = 0;
               dealTargetX = seatX[dealSeat];
               dealTargetY = seatY[dealSeat];
               sound.play(1);
               return;
            }
            visibleCards[dealSeatId]++;
            return;
         }
      } else {
         // The flying card advances with frameStep and cycles its five frames.
         dealState += frameStep;
         if (++dealFrame >= sprites[spriteDealCard][5]) {
            dealFrame = 0;
         }
         if (dealState > 250) {
            visibleCards[dealSeatId]++;
            dealState = 0;
         }
      }
   }

   private void paintDealCard(Graphics graphics) {
      if (dealState > 0) {
         // The card eases out from (240, 100) in table space to the seat, shifted by half the 18
         // by 29 card.
         int x = interpolate(240, dealTargetX, dealState, 250, 2) - 9 - scrollX;
         int y = interpolate(100, dealTargetY, dealState, 250, 2) - 14;
         paintSprite(graphics, spriteDealCard + spriteBase, x, y, dealFrame);
         graphics.setClip(0, 0, 240, 320);
      }
   }

   private static void initScrollLayout() {
      bgWidth = images[2].getWidth();
      // Image 3 follows image 2 at x bgWidth; the stops are 0, half of the right stop, and 2 *
      // bgWidth - 240, so bgWidth 240 gives 0, 120 and 240.
      scrollPositions[2] = bgWidth + bgWidth - 240;
      scrollPositions[1] = scrollPositions[2] >> 1;
      scrollPositions[0] = 0;
      scrollSlot = 1;
      int height = images[2].getHeight();
      // A background shorter than 246 px moves everything up by the shortfall.
      if (246 > height) {
         bgOffsetY = height - 246;
      }
      int position = scrollPositions[scrollSlot];
      scrollX = position;
      scrollTargetX = position;
      scrollFromX = position;
      scrollTimer = 0;
   }

   private static void setScrollSlot(int slot) {
      if (slot >= 0 && slot < 3) {
         // Out-of-range or current slots are ignored; a new slot starts a 500 ms ease from where
         // the view is now.
         if (slot == scrollSlot) {
            return;
         }
         scrollSlot = slot;
         scrollTargetX = scrollPositions[slot];
         scrollFromX = scrollX;
         scrollTimer = 500;
      }
   }

   private void updateScroll() {
      if (scrollTimer > 0) {
         scrollTimer -= frameStep;
         if (scrollTimer <= 0) {
            scrollTimer = 0;
            scrollX = scrollTargetX;
            return;
         }
         // Mode 19 reverses time and eases in and out.
         scrollX = interpolate(scrollFromX, scrollTargetX, scrollTimer, 500, 19);
      }
   }

   private static boolean isScrollSlot(int seatPos) {
      return scrollSlot == scrollSlots[seatPos];
   }

   private void setScrollTo(int seatPos) {
      setScrollSlot(scrollSlots[seatPos]);
   }

   private static boolean isScrollSettled() {
      return scrollX == scrollTargetX;
   }

   private void startMessage(int round) {
      // Titles for card counts 3 to 7 are texts 92 to 96; the first deal adds text 99, later ones
      // text 100 and the game's winAmount.
      messageTitle = getText(92 + round - 3);
      messageTitleWidth = listFont.stringWidth(messageTitle);
      if (round == 3) {
         messageBody = getText(99);
         sound.play(8);
      } else {
         messageBody = getText(100) + formatMoney(currentGame.winAmount);
         sound.play(8);
      }
      messageState = 1;
      messageTimer = 500;
      messageY = 106;
      showingMessage = true;
   }

   /**
    * The message states: 1 slides in over 500 ms, 2 holds for 2 s, 3 slides out over 500 ms. While
    * a level-up message is showing (levelReached > 0) it stays in state 2.
    */
   private void updateMessage() {
      if (!showingMessage) {
         return;
      }
      // A skip hides the banner at once.
      if (skipAnim) {
         showingMessage = false;
         return;
      }
      switch (messageState) {
         case 1:
            messageTimer -= frameStep;
            if (messageTimer <= 0) {
               messageState = 2;
               messageTimer = 2000;
               return;
            }
            break;
         case 2:
            if (levelReached == 0) {
               messageTimer -= frameStep;
               if (messageTimer <= 0) {
                  messageState = 3;
                  messageTimer = 0;
                  // Leaving the hold brings the seats back.
                  setLayoutState(2);
                  sound.play(8);
                  return;
               }
            }
            break;
         case 3:
            messageTimer += frameStep;
            if (messageTimer >= 500) {
               messageState = 0;
               showingMessage = false;
            }
            break;
         default:
            break;
      }
   }

   private void paintMessage(Graphics graphics) {
      if (!showingMessage) {
         return;
      }
      int titleX = 42;
      int titleY = messageY;
      int bannerX = 11;
      int bannerY = messageY;
      int tagX = 14;
      int tagY = messageY - 38;
      int frameX = 4;
      int frameY = messageY + 9;
      boolean showBody = false;
      switch (messageState) {
         case 1:
            // Sliding in, each piece arrives from another side: title from above, banner from the
            // right, tag from the left, frame from below.
            titleY = interpolate(-24, messageY, messageTimer, 500, 18);
            bannerX = interpolate(240, 11, messageTimer, 500, 18);
            tagX = interpolate(-120, 14, messageTimer, 500, 18);
            frameY = interpolate(320, messageY + 9, messageTimer, 500, 18);
            break;
         case 2:
            showBody = true;
            break;
         case 3:
            // Sliding out, everything leaves sideways: the title to the right, the rest to the
            // left.
            titleX = interpolate(42, 282, messageTimer, 500, 1);
            tagX = interpolate(14, -237, messageTimer, 500, 1);
            bannerX = interpolate(11, -240, messageTimer, 500, 1);
            frameX = interpolate(4, -247, messageTimer, 500, 1);
            break;
         default:
            break;
      }
      graphics.drawImage(images[10], bannerX, bannerY, Graphics.TOP | Graphics.LEFT);
      graphics.drawImage(images[12], tagX, tagY, Graphics.TOP | Graphics.LEFT);
      paintMessageFrame(graphics, frameX, frameY);
      paintText(graphics, messageTitle, titleX, titleY + 6, Graphics.BASELINE | Graphics.LEFT);
      // The body shows only while holding.
      if (showBody && messageBody != null) {
         labelFont.drawString(graphics, messageBody, 236, titleY + 23, Graphics.VCENTER | Graphics.RIGHT);
      }
   }

   private void paintMessageFrame(Graphics graphics, int x, int y) {
      // A low strip starts the frame: start piece, fill pieces up to x + 48, the tall step piece,
      // one fill per 8 px of title width minus two, then the end piece. With start width 10, fills
      // land at 10, 18, 26, 34 and 42, the step at 50, and an 80 px title gets 8 more fills.
      int fillY = y + sprites[spriteBannerStep][4] - sprites[spriteBannerFill][4];
      int fillWidth = sprites[spriteBannerFill][3];
      paintSprite(graphics, spriteBannerStart, x, fillY, 0);
      int offset;
      for (offset = sprites[spriteBannerStart][3]; offset < 48; offset += fillWidth) {
         paintSprite(graphics, spriteBannerFill, x + offset, fillY, 0);
      }
      paintSprite(graphics, spriteBannerStep, x + offset, y, 0);
      int drawX = x + (offset + sprites[spriteBannerStep][3]);
      for (int count = messageTitleWidth / fillWidth - 2; count > 0; count--) {
         paintSprite(graphics, spriteBannerFill, drawX, y, 0);
         drawX += fillWidth;
      }
      paintSprite(graphics, spriteBannerEnd, drawX, y, 0);
      graphics.setClip(0, 0, 240, 320);
   }

   private void initChipStacks() {
      tierIndex = 0;
      // tierIndex is the largest value not above the ante, so an ante of 10 picks 5.
      while (chipValues[tierIndex] > currentGame.ante) {
         tierIndex++;
      }
      for (int i = 0; i < 6; i++) {
         seatChips[i][1] = 0;
         int amount = 0;
         if (currentGame.players[i] != null) {
            amount = currentGame.players[i].chips;
         }
         // Each seat's stack shows that player's chips; empty seats get an empty stack.
         addBet(seatChips[i], amount);
      }
      movingChips[1] = 0;
      potChips[1] = 0;
      clearChips(movingChips);
      clearChips(potChips);
   }

   private void collectChips() {
      // Runs while the pot has no label: the pot stack is built from the game's pot and labelled,
      // then every seated player's stack passes through takeChips.
      if (potChips[1] == 0) {
         addBet(potChips, currentGame.pot);
         potChips[1] = currentGame.pot;
         for (int i = 0; i < 6; i++) {
            int index;
            if ((index = seatDealOrder[i]) >= 0) {
               Player player = currentGame.players[index];
               takeChips(seatChips[index], movingChips, -player.bet);
            }
         }
         clearChips(movingChips);
      }
   }

   // Splits an amount into chip counts per chip value
   private static void splitChips(int[] counts, int amount) {
      for (int i = 0; i < 6; i++) {
         counts[i] = 0;
      }
      if (amount <= 0) {
         return;
      }
      int firstTier = -1;
      int remaining = amount;
      for (int tier = 0; tier < 6; tier++) {
         int count;
         // A value is used first only if at least three of it fit; after that every smaller value
         // takes what fits. 60 gives twelve 5s, as two 25s are too few, while 80 gives three 25s
         // and one 5.
         if ((count = remaining / chipValues[tier]) >= 3 || firstTier >= 0) {
            if (count > 0) {
               remaining -= count * chipValues[tier];
               counts[tier] = count;
               if (firstTier < 0) {
                  firstTier = tier;
               }
            }
            if (remaining == 0) {
               return;
            }
         }
      }
   }

   private static void addChips(int[] counts, int[] other) {
      for (int i = 0; i < 6; i++) {
         counts[i] += other[i];
      }
   }

   private static void copyChipCounts(int[] stack, int[] counts) {
      for (int i = 0; i < 6; i++) {
         counts[i] = 0;
      }
      // Adds column heights per tier, turning a stack back into counts.
      for (int i = 0; i < 7; i++) {
         int height = stack[2 + i * 2];
         int tier = stack[3 + i * 2];
         if (height > 0) {
            counts[tier] += height;
         }
      }
   }

   // Builds up to 7 chip columns in stack from per-value chip counts
   private void transferChips(int[] counts, int[] stack, boolean rebalance) {
      clearChips(stack);
      int topTier = -1;
      for (int i = 0; i < 6; i++) {
         if (counts[i] > 0) {
            topTier = i;
            break;
         }
      }
      if (topTier < 0) {
         return;
      }
      // Rebalancing: one chip of the top value is broken into the next value when that has fewer
      // than two.
      if (rebalance) {
         int next;
         if ((next = topTier + 1) < 6 && counts[next] < 2) {
            int value = chipValues[topTier];
            counts[topTier]--;
            int change = value / chipValues[next];
            counts[next] += change;
         }
         // The ante tier is topped up to ten chips by breaking the first larger value that can
         // cover the shortfall.
         if (counts[tierIndex] < 10) {
            int needed = (10 - counts[tierIndex]) * chipValues[tierIndex];
            for (int i = tierIndex - 1; i >= 0; i--) {
               if (counts[i] * chipValues[i] >= needed) {
                  int taken = needed / chipValues[i];
                  counts[i] -= taken;
                  int value = chipValues[i] * taken;
                  int converted = value / chipValues[tierIndex];
                  counts[tierIndex] += converted;
                  break;
               }
            }
         }
         // Each tier is capped, 24 in the ante tier and 12 elsewhere, by merging chips into the
         // next larger value.
         for (int tier = 5; tier > 0; tier--) {
            int limit = tier == tierIndex ? 24 : 12;
            if (counts[tier] > limit) {
               int perChip = chipValues[tier - 1] / chipValues[tier];
               while (counts[tier] > limit) {
                  counts[tier] -= perChip;
                  counts[tier - 1]++;
               }
            }
         }
      }
      int[] columns = new int[6];
      int columnCount = 0;
      for (int i = 0; i < 6; i++) {
         if (counts[i] > 0) {
            columns[i] = 1;
            columnCount++;
         } else {
            columns[i] = 0;
         }
      }
      // Extra columns: one per five chips beyond the first five, for the ante tier and again for
      // the top tier, within seven columns.
      if (rebalance) {
         if (counts[tierIndex] >= 5) {
            int extra = counts[tierIndex] / 5 - 1;
            if (columnCount + extra > 7) {
               extra = 7 - columnCount;
            }
            columns[tierIndex] += extra;
            columnCount += extra;
         }
         if (counts[topTier] >= 5) {
            int extra = counts[topTier] / 5 - 1;
            if (columnCount + extra > 7) {
               extra = 7 - columnCount;
            }
            columns[topTier] += extra;
         }
      }
      int used = 0;
      // Heights are shared evenly, leftovers on the first columns. Twelve 5s with ante tier 4
      // become eleven 5s and five 1s; the 5s get three columns of 4, 4 and 3, the 1s one column of
      // 5.
      for (int i = 0; i < 6; i++) {
         if (counts[i] > 0) {
            int perColumn = counts[i];
            int leftover = 0;
            int tierColumns;
            if ((tierColumns = columns[i]) > 1) {
               perColumn = counts[i] / tierColumns;
               leftover = counts[i] - perColumn * tierColumns;
            }
            for (int column = 0; column < tierColumns && used < 7; used++, column++) {
               int height = perColumn;
               if (leftover > 0) {
                  height++;
                  leftover--;
               }
               stack[2 + used * 2] = height;
               stack[3 + used * 2] = i;
            }
         }
      }
      stack[0] = used;
   }

   private void addBet(int[] stack, int amount) {
      // Replaces the stack's columns with a fresh arrangement for amount; the label in [1] is left
      // as it was.
      splitChips(workBetsA, amount);
      transferChips(workBetsA, stack, true);
   }

   private static void clearChips(int[] stack) {
      for (int i = 0; i < 7; i++) {
         stack[2 + i * 2] = 0;
         stack[3 + i * 2] = 0;
      }
      stack[0] = 0;
   }

   private static int sumChips(int[] stack) {
      int total = 0;
      for (int i = 0; i < 7; i++) {
         // Empty pairs add nothing, as their height is 0.
         total += stack[2 + i * 2] * chipValues[stack[3 + i * 2]];
      }
      return total;
   }

   private void moveChips(int[] from, int[] to, int amount) {
      // Rebuilds both stacks from their totals after moving amount, used when the exact chips are
      // not there.
      int fromTotal = sumChips(from);
      int toTotal = sumChips(to);
      addBet(from, fromTotal - amount);
      addBet(to, toTotal + amount);
   }

   private void takeChips(int[] from, int[] to, int amount) {
      clearChips(to);
      int tier = -1;
      // Finds one chip value that pays amount exactly, preferring the ante tier and otherwise the
      // largest that divides it; value 1 divides any amount. 30 with an ante tier of 5s gives six
      // 5s.
      int count = amount / chipValues[tierIndex];
      if (amount != count * chipValues[tierIndex]) {
         for (int i = 0; i < 6; i++) {
            count = amount / chipValues[i];
            if (amount == count * chipValues[i]) {
               tier = i;
               break;
            }
         }
      } else {
         tier = tierIndex;
      }
      int available = 0;
      // Only the first from[0] columns are searched.
      for (int i = 0; i < from[0]; i++) {
         if (from[3 + i * 2] == tier) {
            available += from[2 + i * 2];
         }
      }
      // Without enough chips of that value both stacks are rebuilt from totals instead.
      if (available < count) {
         moveChips(from, to, amount);
         return;
      }
      int column = 0;
      int toRemove = count;
      int size;
      // The taken chips stand in columns of at most five.
      for (; count > 0; count -= size) {
         size = Math.min(count, 5);
         to[3 + column * 2] = tier;
         to[2 + column * 2] = size;
         column++;
      }
      to[0] = column;
      // They come out of matching columns, from the last column back.
      for (int i = from[0] - 1; toRemove > 0 && i >= 0; i--) {
         if (from[3 + i * 2] == tier) {
            int taken = Math.min(from[2 + i * 2], toRemove);
            from[2 + i * 2] -= taken;
            toRemove -= taken;
         }
      }
      normalizeChips(from);
   }

   private void normalizeChips(int[] stack) {
      int[] heights = new int[14];
      int[] tiers = new int[14];
      int total = 0;
      int used = 0;
      // Columns of 12 or more split in two, so 13 becomes 7 and 6; if that needs seven or more
      // columns the stack is rebuilt from its total instead.
      for (int i = 0; i < 7; i++) {
         int height = stack[2 + i * 2];
         int tier = stack[3 + i * 2];
         total += height * chipValues[tier];
         if (height > 0) {
            if (height < 12) {
               heights[used] = height;
               tiers[used] = tier;
               used++;
            } else {
               int half = height / 2;
               heights[used] = height - half;
               tiers[used] = tier;
               used++;
               heights[used] = half;
               tiers[used] = tier;
               used++;
            }
         }
      }
      if (used >= 7) {
         addBet(stack, total);
         return;
      }
      for (int i = 0; i < used; i++) {
         stack[2 + i * 2] = heights[i];
         stack[3 + i * 2] = tiers[i];
      }
      stack[0] = used;
      for (int i = used; i < 7; i++) {
         stack[2 + i * 2] = 0;
         stack[3 + i * 2] = 0;
      }
   }

   // Merges the chips of from into into and empties from
   private void prepareChips(int[] from, int[] into) {
      copyChipCounts(into, workBetsA);
      copyChipCounts(from, workBetsB);
      addChips(workBetsA, workBetsB);
      transferChips(workBetsA, into, true);
      clearChips(from);
   }

   private void startAction(int seat, int action, int amount) {
      activeSeat = seat;
      activeSeatPos = currentGame.players[seat].seat;
      activeAction = action;
      clearChips(movingChips);
      // Only actions in mask 0xf9 move chips; actions 2 and 4 carry no amount.
      if ((activeAction & 0xf9) > 0) {
         activeAmount = amount;
      } else {
         activeAmount = 0;
      }
      int bit = -1;
      // bit ends as the highest set bit, so action 32 uses label text 15.
      for (int bits = activeAction; bits > 0; bits >>= 1) {
         bit++;
      }
      actionLabel = getText(10 + bit);
      // The bubble sits 17 px below the seat's wide-layout centre.
      actionX = layoutXWide[activeSeatPos] + 1;
      actionY = layoutYWide[activeSeatPos] + 16 + 1;
      actionY += 0;
      // A skip goes straight to the chip move; a seat outside the current view first scrolls into
      // it.
      if (skipAnim) {
         actionState = 5;
      } else if (isScrollSlot(activeSeatPos)) {
         actionState = 2;
      } else {
         setScrollTo(activeSeatPos);
         actionState = 1;
      }
      seatPopupActive = true;
      actionTimer = 0;
   }

   private void updateAction() {
      if (skipAnim) {
         seatPopupActive = false;
         return;
      }
      switch (actionState) {
         case 0:
            seatPopupActive = false;
            return;
         case 1:
            if (isScrollSettled()) {
               actionState = 2;
               return;
            }
            break;
         case 2:
            // The player's own action, chosen from a menu, skips the bubble.
            if (activeSeat == 0 && betOptionCount > 1) {
               if (activeAmount > 0) {
                  actionState = 5;
                  return;
               }
               actionState = 0;
               return;
            }
            // The bubble grows over 120 ms (scale 0 to 256), holds 1200 ms with its label, then
            // shrinks over 120 ms.
            actionTimer += frameStep;
            if (actionTimer >= 120) {
               actionState = 3;
               actionTimer = 1200;
               actionScale = 256;
               switch (activeAction) {
                  case 2:
                     seatPaid[activeSeat] = true;
                     break;
                  case 32:
                  case 64:
                     seatMarked[activeSeat] = true;
                     break;
                  default:
                     break;
               }
               return;
            }
            actionScale = (actionTimer << 8) / 120;
            return;
         case 3:
            actionTimer -= frameStep;
            if (actionTimer <= 0) {
               actionState = 4;
               actionTimer = 120;
               return;
            }
            break;
         case 4:
            actionTimer -= frameStep;
            if (actionTimer <= 0) {
               if (activeAmount > 0) {
                  actionState = 5;
                  return;
               }
               actionState = 0;
               return;
            }
            actionScale = (actionTimer << 8) / 120;
            return;
         case 5:
            if (activeAmount > 0) {
               // With animation the chips fly from timer 75 to 500, about 425 ms; otherwise they
               // merge into the pot at once. Either way the seat label shows its bet total and the
               // pot label the game's pot.
               if (isOptionOn(1)) {
                  takeChips(seatChips[activeSeat], movingChips, activeAmount);
                  seatChips[activeSeat][1] = currentGame.players[activeSeat].betTotal;
                  movingChips[1] = activeAmount;
                  moveTargetX = stackX[activeSeatPos];
                  moveTargetY = stackY[activeSeatPos];
                  actionTimer = 75;
                  actionState = 6;
                  return;
               }
               takeChips(seatChips[activeSeat], movingChips, activeAmount);
               prepareChips(movingChips, potChips);
               seatChips[activeSeat][1] = currentGame.players[activeSeat].betTotal;
               potChips[1] = currentGame.pot;
               actionState = 0;
               return;
            }
            actionState = 0;
            return;
         case 6:
            actionTimer += frameStep;
            if (actionTimer >= 500) {
               prepareChips(movingChips, potChips);
               movingChips[1] = 0;
               potChips[1] = currentGame.pot;
               actionState = 0;
               sound.play(2);
            }
            break;
         default:
            break;
      }
   }

   private void paintMovingChips(Graphics graphics, boolean inFront) {
      // Called before and after the pot is drawn: chips from seats below y 152 draw in front of
      // it, others behind. They travel from the seat stack to the pot at (240, 152) with an in-out
      // ease.
      if (actionState == 6 && (moveTargetY > 152) == inFront) {
         paintChipStack(graphics, interpolate(moveTargetX, 240, actionTimer, 500, 3),
               interpolate(moveTargetY, 152, actionTimer, 500, 3), 0, movingChips);
      }
   }

   private void paintAction(Graphics graphics) {
      int x = actionX - scrollX;
      switch (actionState) {
         case 2:
         case 3:
         case 4: {
            // At full scale 256 the bubble is 72 by 24 px: halfHeight 24 * 256 / 512 = 12 and
            // halfWidth 36.
            int halfHeight = 24 * actionScale >> 9;
            int halfWidth = 24 + halfHeight;
            paintPanel(graphics, x - halfWidth, actionY - halfHeight, 2 * halfWidth, 2 * halfHeight, false);
            break;
         }
         default:
            break;
      }
      if (actionState == 3) {
         textFont.drawString(graphics, actionLabel, x - 1, actionY - 1, Graphics.VCENTER | Graphics.HCENTER);
      }
   }

   private void paintChipStack(Graphics graphics, int x, int y, int align, int[] stack) {
      // Positions are table space; scroll and background offset are removed here.
      int drawX = x - scrollX;
      int drawY = y - bgOffsetY;
      int columns = stack[0];
      boolean centreLabel = false;
      int perRow = columns;
      int labelX = drawX;
      // More than three columns split into two rows: five columns put three in front and two
      // behind, 7 px right and 6 px down.
      if (columns > 3) {
         perRow = columns / 2 + 1;
      }
      if (perRow > 1) {
         // align -1 ends the row at x, 0 centres it on x, 1 starts it at x; the label follows the
         // row's middle.
         switch (align) {
            case -1:
               drawX -= (perRow - 1) * 14;
               labelX -= (perRow - 1) * 14 / 2;
               break;
            case 0:
               drawX -= (perRow - 1) * 14 / 2;
               break;
            case 1:
               labelX += (perRow - 1) * 14 / 2;
               break;
            default:
               break;
         }
      }
      int secondRowX = drawX + 7;
      for (int i = 0; i < 7; i++) {
         if (stack[2 + i * 2] > 0) {
            paintChipColumn(graphics, drawX, drawY, stack[2 + i * 2], stack[3 + i * 2]);
            drawX += 14;
            if (i == perRow - 1) {
               drawX = secondRowX;
               drawY += 6;
            }
         }
      }
      graphics.setClip(0, 0, 240, 320);
      if (align == 0) {
         centreLabel = true;
      }
      int total;
      if ((total = stack[1]) > 0) {
         String label = "" + total;
         if (centreLabel) {
            int halfWidth = textFont.stringWidth(label) + 1 >> 1;
            if (labelX < 0) {
               labelX = 0;
            } else if (labelX > 240) {
               labelX = 240;
            }
            // Centred labels are pushed inwards near the edges: at x 0 the label moves right by
            // half its width, at 240 left by half, and at 120 it stays.
            labelX = interpolate(labelX + halfWidth, labelX - halfWidth, labelX, 240, 0);
         }
         textFont.drawString(graphics, label, labelX, drawY - 1, Graphics.BASELINE | Graphics.HCENTER);
      }
   }

   private void paintChipColumn(Graphics graphics, int x, int y, int count, int tier) {
      x -= 7;
      // Heights above 18 draw as 18; each chipStackSprites entry lists pieces bottom first and
      // ends at 0, and each piece is drawn on top of the one before.
      if (count > 18) {
         count = 18;
      }
      int frame = chipFrames[tier];
      for (int i = 0; i < 4; i++) {
         short sprite;
         if ((sprite = chipStackSprites[count][i]) == 0) {
            return;
         }
         // A piece off screen ends the column.
         if ((y = paintChipPiece(graphics, sprite, x, y, frame)) == 0) {
            return;
         }
      }
   }

   private void updateSeatOrder() {
      for (int i = 0; i < 6; i++) {
         seatDealOrder[i] = -1;
      }
      for (int i = 0; i < currentGame.playerCount; i++) {
         int seat;
         // Players with a negative seat are not placed.
         if ((seat = currentGame.players[i].seat) >= 0) {
            seatDealOrder[seat] = i;
         }
      }
   }

   private void setLayoutState(int state) {
      // The narrow layout needs option 1; without it state 2 becomes the wide layout.
      if (state == 2 && !isOptionOn(1)) {
         state = 3;
      }
      if (state == layoutState) {
         return;
      }
      layoutState = state;
      int[] targetX;
      int[] targetY;
      // 2 is narrow, 3 wide, 0 and 1 hidden.
      switch (state) {
         case 2:
            targetX = layoutXNarrow;
            targetY = layoutYNarrow;
            break;
         case 3:
            targetX = layoutXWide;
            targetY = layoutYWide;
            break;
         default:
            targetX = layoutXHidden;
            targetY = layoutYHidden;
            break;
      }
      // State 0 jumps at once; the others move over 500 ms from where the seats are now.
      if (state == 0) {
         for (int i = 0; i < 6; i++) {
            seatX[i] = targetX[i];
            seatY[i] = targetY[i];
         }
         layoutTimer = 0;
         return;
      }
      for (int i = 0; i < 6; i++) {
         seatXFrom[i] = seatX[i];
         seatYFrom[i] = seatY[i];
         seatXTarget[i] = targetX[i];
         seatYTarget[i] = targetY[i];
      }
      layoutTimer = 500;
   }

   private void updateLayout() {
      if (layoutTimer > 0) {
         layoutTimer -= frameStep;
         if (layoutTimer <= 0) {
            layoutTimer = 0;
            for (int i = 0; i < 6; i++) {
               seatX[i] = seatXTarget[i];
               seatY[i] = seatYTarget[i];
            }
         } else {
            for (int i = 0; i < 6; i++) {
               // Mode 19 eases in and out, driven by the countdown timer.
               seatX[i] = interpolate(seatXFrom[i], seatXTarget[i], layoutTimer, 500, 19);
               seatY[i] = interpolate(seatYFrom[i], seatYTarget[i], layoutTimer, 500, 19);
            }
         }
      }
   }

   private void paintSeat(Graphics graphics, int seatPos) {
      int index;
      if ((index = seatDealOrder[seatPos]) < 0) {
         return;
      }
      // The 101 px seat box is centred on the seat and skipped when fully off screen.
      int x = seatX[seatPos] - 50 - scrollX;
      int cardTop;
      int boxY = (cardTop = seatY[seatPos] - 33) + 29;
      Player player;
      if ((player = currentGame.players[index]) == null) {
         return;
      }
      if (x >= 240) {
         return;
      }
      if (x + 101 < 0) {
         return;
      }
      int shown = visibleCards[index];
      int cardFlags = 0;
      int boxFlags = 0;
      // Seats marked in seatPaid draw lit cards and put the box frame over the text; the selected
      // seat uses the highlighted font.
      if (seatPaid[index]) {
         cardFlags = 2;
         boxFlags = 1;
      } else if (index == selectedSeat) {
         boxFlags = 2;
      }
      // Cards 2 to 5 draw 20 px apart above the box, only those already dealt.
      for (int i = 2; i < 6; i++) {
         if (i < shown) {
            paintSeatCard(graphics, x + 10 + (i - 2) * 20, cardTop, player.cards[i], cardFlags);
         }
      }
      paintSeatBox(graphics, x, boxY, index, player.chips, boxFlags);
   }

   private void paintSeatCards(Graphics graphics, int seatPos) {
      // Draws the seat's chip stack: positions 0, 4 and 5 align with -1, positions 1 to 3 with 1.
      int[] align = {-1, 1, 1, 1, -1, -1};
      int index;
      if ((index = seatDealOrder[seatPos]) < 0) {
         return;
      }
      paintChipStack(graphics, stackX[seatPos], stackY[seatPos], align[seatPos], seatChips[index]);
   }

   private void paintSeatBox(Graphics graphics, int x, int y, int playerIndex, int amount, int flags) {
      // Flag 8 blacks the box and blinks the text every 256 ms; flag 1 draws image 6 over the text
      // instead of under it; flag 2 uses the highlighted font.
      if ((flags & 8) != 0) {
         graphics.setColor(0, 0, 0);
         graphics.fillRect(x, y, 101, 36);
      }
      if ((flags & 1) == 0) {
         graphics.drawImage(images[6], x, y, Graphics.TOP | Graphics.LEFT);
      }
      String text;
      if (amount >= 0) {
         text = formatMoney(amount);
      } else {
         // Negative amounts show a minus before the formatted value.
         text = "-" + formatMoney(-amount);
      }
      GameFont font = textFont;
      if ((flags & 2) != 0) {
         font = textFontSelected;
      }
      if ((flags & 8) != 0 && (elapsedTime & 0x100L) != 0L) {
         font = textFontSelected;
      }
      // The name is fitted into 90 px.
      font.drawStringFit(graphics, currentGame.players[playerIndex].name, x + 8, y + 1, 90);
      font.drawString(graphics, text, x + 8, y + 36 - 4, Graphics.BOTTOM | Graphics.LEFT);
      if ((flags & 1) != 0) {
         graphics.drawImage(images[6], x, y, Graphics.TOP | Graphics.LEFT);
      }
   }

   private void paintSeatCard(Graphics graphics, int x, int y, int card, int flags) {
      // -1 marks no card.
      if (card == -1) {
         return;
      }
      // Flag 4 draws the back, flag 2 the lit face; otherwise the rank sprite set follows the
      // suit.
      if ((flags & 4) > 0) {
         paintSprite(graphics, spriteCardBack + spriteBase, x, y, 0);
         graphics.setClip(0, 0, 240, 320);
         return;
      }
      int rank = Player.rankOf(card);
      int suit = Player.suitOf(card);
      if ((flags & 2) > 0) {
         paintSprite(graphics, spriteCardFaceLit, x, y, 0);
         paintSprite(graphics, spriteRanksLit, x + 2, y + 2, rank);
         paintSprite(graphics, spriteSuitsLit, x + 2, y + 12, suit);
      } else {
         paintSprite(graphics, spriteCardFace, x, y, 0);
         paintSprite(graphics, rankSpritesBySuit[suit], x + 2, y + 2, rank);
         paintSprite(graphics, spriteSuits, x + 2, y + 12, suit);
      }
      graphics.setClip(0, 0, 240, 320);
   }

   private static void paintRowH(Graphics graphics, int sprite, int x, int y, int length) {
      if (x >= 240) {
         return;
      }
      if (x + length <= 0) {
         return;
      }
      int image = sprites[sprite][0];
      int srcX = sprites[sprite][1];
      int srcY = sprites[sprite][2];
      int width = sprites[sprite][3];
      int height = sprites[sprite][4];
      int piece;
      // Repeats the sprite along the row, cutting the last piece to fit, and stops at the right
      // screen edge.
      for (; length > 0 && x < 240; x += piece, length -= piece) {
         piece = Math.min(length, width);
         graphics.drawRegion(images[image], srcX, srcY, piece, height, Sprite.TRANS_NONE, x, y,
               Graphics.TOP | Graphics.LEFT);
      }
   }

   private static void paintRowV(Graphics graphics, int sprite, int x, int y, int length) {
      if (x >= 240) {
         return;
      }
      int image = sprites[sprite][0];
      int srcX = sprites[sprite][1];
      int srcY = sprites[sprite][2];
      int width = sprites[sprite][3];
      int height = sprites[sprite][4];
      if (x + width <= 0) {
         return;
      }
      int piece;
      // Repeats downwards the same way, with no lower cut-off.
      for (; length > 0; length -= piece) {
         piece = Math.min(length, height);
         graphics.drawRegion(images[image], srcX, srcY, width, piece, Sprite.TRANS_NONE, x, y,
               Graphics.TOP | Graphics.LEFT);
         y += piece;
      }
   }

   private static void paintSprite(Graphics graphics, int sprite, int x, int y, int frame) {
      // Only horizontal culling is done.
      if (x >= 240) {
         return;
      }
      int image = sprites[sprite][0];
      int srcX = sprites[sprite][1];
      int srcY = sprites[sprite][2];
      int width = sprites[sprite][3];
      int height = sprites[sprite][4];
      if (x + width <= 0) {
         return;
      }
      // Frames sit side by side: frame f starts f widths to the right, so corner frame 3 starts at
      // x 131 + 18 = 149.
      if (frame > 0) {
         srcX += frame * width;
      }
      graphics.drawRegion(images[image], srcX, srcY, width, height, Sprite.TRANS_NONE, x, y,
            Graphics.TOP | Graphics.LEFT);
   }

   // Draws a chip piece above bottom and returns its top y, or 0 when off screen
   private static int paintChipPiece(Graphics graphics, int sprite, int x, int bottom, int frame) {
      if (x >= 240) {
         return 0;
      }
      int srcX = sprites[sprite][1];
      int srcY = sprites[sprite][2];
      int width = sprites[sprite][3];
      int height = sprites[sprite][4];
      int top = bottom - height;
      if (x + width <= 0) {
         return 0;
      }
      // Chip pieces always come from image 5.
      graphics.drawRegion(images[5], srcX + frame * width, srcY, width, height, Sprite.TRANS_NONE, x, top,
            Graphics.TOP | Graphics.LEFT);
      return top;
   }

   // Bit 0x200 picks the small fonts, bit 0x100 the highlighted one
   private static void paintText(Graphics graphics, String text, int x, int y, int anchor) {
      if ((anchor & 0x200) != 0) {
         if ((anchor & 0x100) != 0) {
            textFontSelected.drawString(graphics, text, x, y, anchor & 0xff);
            return;
         }
         textFont.drawString(graphics, text, x, y, anchor & 0xff);
         return;
      }
      if ((anchor & 0x100) != 0) {
         listFontSelected.drawString(graphics, text, x, y, anchor & 0xff);
         return;
      }
      listFont.drawString(graphics, text, x, y, anchor & 0xff);
   }

   private static int sineLookup(int position) {
      // Linear steps between table entries: 48 is entry 1 plus half a step, 50 + (100 - 50) * 16 /
      // 32 = 75.
      int index = position >> 5;
      int fraction = position & 0x1f;
      int value = easeTable[index];
      if (fraction > 0) {
         value += (easeTable[index + 1] - value) * fraction >> 5;
      }
      return value;
   }

   // Eases from start to end; mode bit 0x10 reverses time, low bits pick the curve
   private int interpolate(int start, int end, int time, int duration, int mode) {
      int range = end - start;
      // t is time as a fraction of 1024: time 128 of 256 gives 512, so interpolate(0, 178, 128,
      // 256, 0) returns 89.
      int t = (time << 10) / duration;
      if ((mode & 0x10) > 0) {
         t = 1024 - t;
      }
      // Curve 2 starts fast and settles, 1 starts slow, 3 is slow at both ends, others are linear.
      // Reversing lets countdown timers drive forward motion.
      switch (mode & 0xf) {
         case 1:
            t = 1024 - sineLookup(1024 - t);
            break;
         case 2:
            t = sineLookup(t);
            break;
         case 3:
            if (t >= 512) {
               t = 512 + sineLookup((t - 512) * 2) / 2;
               break;
            }
            t = 512 - sineLookup((512 - t) * 2) / 2;
            break;
         default:
            break;
      }
      return start + (range * t >> 10);
   }

   private void setScrollBounds() {
      scrollBase = images[9].getHeight() + 3;
      // Rows are 39 px; the overflow below y 297 is shifted as a whole into 1/256 px, so 7 rows
      // with scrollBase 25 give (273 - 272) << 8 = 256.
      scrollMax = currentGame.rowCount * 39 - (297 - scrollBase) << 8;
      scrollPos = 0;
      if (scrollMax > 0) {
         scrollable = true;
         return;
      }
      scrollMax = 0;
   }

   private void paintTable(Graphics graphics) {
      int[] offsets = new int[7];
      graphics.setClip(0, 0, 240, 320);
      // Image 8 is centred behind the rows, and title image 9 is drawn over them last.
      int top = 320 - images[8].getHeight() >> 1;
      int left = 240 - images[8].getWidth() >> 1;
      graphics.drawImage(images[8], left, top, Graphics.TOP | Graphics.LEFT);
      int y = scrollBase - (scrollPos >> 8);
      for (int i = 0; i < currentGame.rowCount; i++) {
         int x = 111;
         Player player;
         if ((player = currentGame.players[i]) != null) {
            int cardFlags = 0;
            int boxFlags = 0;
            // Status 2 shows every card face down; status 256 or 1024 with a bet blinks the box.
            switch (player.status) {
               case 2:
                  cardFlags = 4;
                  break;
               case 256:
               case 1024:
                  if (player.bet > 0) {
                     boxFlags = 8;
                  }
                  break;
               default:
                  break;
            }
            // Once the round has ended, each shown hand opens gaps before certain cards depending
            // on handRank[0], with a gap of 1 to 3 px before card 5.
            boolean showHand = cardFlags == 0 && roundActive;
            for (int c = 0; c < 7; c++) {
               offsets[c] = 0;
            }
            if (showHand) {
               // Gaps that separate the cards forming the hand
               switch (player.handRank[0]) {
                  case 1:
                     offsets[1] = 1;
                     offsets[5] = 2;
                     break;
                  case 2:
                     offsets[2] = 1;
                     offsets[5] = 2;
                     break;
                  case 3:
                     offsets[4] = 1;
                     offsets[2] = 1;
                     offsets[5] = 1;
                     break;
                  case 4:
                  case 7:
                     offsets[3] = 1;
                     offsets[5] = 2;
                     break;
                  case 8:
                     offsets[4] = 1;
                     offsets[5] = 2;
                     break;
                  default:
                     offsets[5] = 3;
                     break;
               }
            }
            // The box shows the player's bet, not the chips.
            paintSeatBox(graphics, 3, y, i, player.bet, boxFlags);
            for (int c = 0; c < 7; c++) {
               int flags = cardFlags;
               // During play cards 0, 1 and 6 are face down; after the round ends cards 5 and 6
               // are lit.
               if (roundActive) {
                  if (c >= 5) {
                     flags |= 2;
                  }
               } else if (c < 2 || c == 6) {
                  flags |= 4;
               }
               x += offsets[c];
               paintSeatCard(graphics, x, y + 4, player.cards[c], flags);
               x += 18;
            }
            y += 39;
         }
      }
      graphics.drawImage(images[9], 0, 0, Graphics.TOP | Graphics.LEFT);
      paintText(graphics, getText(97), marginX, -3, Graphics.TOP | Graphics.LEFT);
   }

   private void paintGameScreen(Graphics graphics) {
      // The table view plays the round; after it ends the results table shows until resultPending
      // hides it. A popup draws on top of either.
      if (!roundActive && !skipAnim) {
         paintPlayScreen(graphics);
      } else if (!resultPending) {
         paintTable(graphics);
      }
      if (phase > 0) {
         paintPopup(graphics);
      }
   }

   private void paintPlayScreen(Graphics graphics) {
      // The background is clipped to the top 246 px, above the player's panel.
      graphics.setClip(0, 0, 240, 246);
      if (bgOffsetY < 0) {
         graphics.setColor(0);
         graphics.fillRect(0, 0, 240, -bgOffsetY);
      }
      if (scrollX < bgWidth) {
         graphics.drawImage(images[2], -scrollX, -bgOffsetY, Graphics.TOP | Graphics.LEFT);
      }
      // Image 3 continues to the right of image 2 as the view scrolls.
      if (scrollX > 0) {
         graphics.drawImage(images[3], -scrollX + bgWidth, -bgOffsetY, Graphics.TOP | Graphics.LEFT);
      }
      graphics.setClip(0, 0, 240, 320);
      // Back seats first, then the pot between chips moving behind and in front of it, then front
      // seats, so nearer items cover farther ones.
      paintSeatCards(graphics, 3);
      paintSeatCards(graphics, 4);
      paintSeatCards(graphics, 2);
      paintSeatCards(graphics, 5);
      paintMovingChips(graphics, false);
      paintChipStack(graphics, 240, 152, 0, potChips);
      paintMovingChips(graphics, true);
      paintSeatCards(graphics, 1);
      paintChipStack(graphics, stackX[0], stackY[0], -1, seatChips[0]);
      paintSeat(graphics, 3);
      paintSeat(graphics, 4);
      paintSeat(graphics, 2);
      paintSeat(graphics, 5);
      paintSeat(graphics, 1);
      paintAction(graphics);
      paintDealCard(graphics);
      paintOptions(graphics);
      graphics.setClip(0, 0, 240, 320);
      graphics.drawImage(images[7], 0, 246, Graphics.TOP | Graphics.LEFT);
      Player player;
      if ((player = currentGame.players[0]) != null) {
         GameFont font;
         if (selectedSeat == 0) {
            font = textFontSelected;
         } else {
            font = textFont;
         }
         font.drawStringFit(graphics, currentGame.players[0].name, 1, 250, 104);
         font.drawString(graphics, formatMoney(player.chips), 1, 266, Graphics.TOP | Graphics.LEFT);
         // The player's cards sit 19 px apart from x 107, cards 2 to 5 raised 4 px; status 2 draws
         // them lit.
         for (int i = 0; i < visibleCards[0]; i++) {
            int cardTop;
            if (i > 1 && i < 6) {
               cardTop = 255;
            } else {
               cardTop = 259;
            }
            int flags = 1;
            if (player.status == 2) {
               flags = 3;
            }
            paintSeatCard(graphics, 107 + i * 19, cardTop, player.cards[i], flags);
         }
      }
      paintMessage(graphics);
      graphics.setClip(0, 0, 240, 320);
   }

   private void measureActionText() {
      int widest = 0;
      // Labels for action bits are texts 10 to 17.
      for (int i = 10; i <= 17; i++) {
         String text = getText(i);
         int width;
         if ((width = labelFont.stringWidth(text)) > widest) {
            widest = width;
         }
      }
      actionNumWidth = labelFont.stringWidth("8. ");
      actionTextX = actionNumWidth + widest;
   }

   private void paintOptions(Graphics graphics) {
      int rowH = 0;
      switch (betMenuState) {
         case 0:
            return;
         case 1:
         case 3:
            // Rows grow from 0 to 18 px as the menu opens and shrink as it closes.
            rowH = 18 * betMenuTimer / 250;
            break;
         case 2:
            rowH = 18;
            break;
         default:
            break;
      }
      int x = 236 - actionTextX;
      // Rows stack upwards so the last ends at y 246, right-aligned near x 236.
      int y = 246 - betOptionCount * (rowH + 1);
      for (int i = 0; i < 4; i++) {
         if (betOptions[i] >= 0) {
            graphics.setClip(0, y, 240, rowH);
            graphics.drawImage(images[9], x, y, Graphics.TOP | Graphics.LEFT);
            labelFont.drawString(graphics, betOptionKeys[i], x + 2, y, Graphics.TOP | Graphics.LEFT);
            labelFont.drawString(graphics, betOptionLabels[i], x + 2 + actionNumWidth, y, Graphics.TOP | Graphics.LEFT);
            y += rowH + 1;
         }
      }
   }

   private void setBetOptions(int actions) {
      boolean raiseShown = false;
      for (int i = 0; i < 4; i++) {
         betOptions[i] = -1;
      }
      // Action bits map to menu keys: 1, 4 and 8 to key 1; 16, 32 and 128 to key 2; 2 to key 3; 64
      // and 2048 to key 4. A later bit for the same key replaces an earlier one.
      for (int bit = 1; bit <= 2048; bit <<= 1) {
         if ((bit & actions) > 0) {
            switch (bit) {
               case 1:
               case 4:
               case 8:
                  betOptions[0] = bit;
                  break;
               case 2:
                  betOptions[2] = bit;
                  break;
               case 16:
               case 32:
               case 128:
                  betOptions[1] = bit;
                  break;
               case 64:
               case 2048:
                  betOptions[3] = bit;
                  break;
               default:
                  break;
            }
         }
      }
      betOptionCount = 0;
      for (int i = 0; i < 4; i++) {
         betOptionLabels[i] = null;
         if (betOptions[i] >= 0) {
            int resolved;
            // Each row is resolved by the game; only the first row resolving to 128 is kept, and
            // 2048 takes the label of 64.
            if ((resolved = currentGame.resolveAction(betOptions[i], currentGame.players[0])) == 128) {
               if (raiseShown) {
                  resolved = 0;
                  betOptions[i] = -1;
               } else {
                  raiseShown = true;
               }
            }
            if (resolved == 2048) {
               resolved = 64;
            }
            if (resolved > 0) {
               // The label is text 10 plus the highest set bit.
               int bit = -1;
               for (; resolved > 0; resolved >>= 1) {
                  bit++;
               }
               betOptionCount++;
               betOptionLabels[i] = getText(10 + bit);
            }
         }
      }
   }

   private void updateHud() {
      // Bits 0x60000 (codes -6 and -7, star and pound) are dropped each frame, so they never count
      // as held and each press of them shows as new.
      keysDown &= ~0x60000;
      keysLast = keysDown;
      // Queued presses join the held set and releases leave it; keysPressed keeps only bits not
      // held last frame.
      keysDown |= keysQueued;
      keysDown &= ~keysReleased;
      keysPressed = keysDown & ~keysLast;
      keysQueued = 0;
      keysReleased = 0;
   }

   private void clearInputFlags() {
      keysReleased = 0;
      keysQueued = 0;
      keysLast = 0;
      keysPressed = 0;
      keysDown = 0;
   }

   // Maps a key code to its input bit
   private final int keyToAction(int keyCode) {
      int action = 0;
      // Bits: number keys 0 to 9 map to bits 0 to 9, fire 0x1000, up 0x2000, right 0x4000, down
      // 0x8000, left 0x10000, code -6 and star 0x20000, code -7 and pound 0x40000, code -8
      // 0x80000.
      switch (keyCode) {
         case -8:
            return 524288;
         case -7:
            return 262144;
         case -6:
            return 131072;
         case KEY_POUND:
            return 262144;
         case KEY_STAR:
            return 131072;
         default: {
            if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
               return 1 << keyCode - KEY_NUM0;
            }
            int gameAction;
            // When the device gives no game action, the key code itself is tried as one.
            if ((gameAction = getGameAction(keyCode)) == 0) {
               gameAction = keyCode;
            }
            switch (gameAction) {
               case UP:
                  action = 8192;
                  break;
               case LEFT:
                  action = 65536;
                  break;
               case RIGHT:
                  action = 16384;
                  break;
               case DOWN:
                  action = 32768;
                  break;
               case FIRE:
                  action = 4096;
                  break;
               default:
                  break;
            }
            return action;
         }
      }
   }

   /**
    * While paused, the first key press when shown sets pauseState to 2 and restarts the loop.
    * paint() then ends the pause.
    */
   protected final void keyPressed(int keyCode) {
      // Running and shown: the key is queued for the next frame.
      if (pauseState <= 0 && isShown()) {
         keysQueued |= keyToAction(keyCode);
         return;
      }
      if (pauseState == 1 && isShown()) {
         pauseState++;
         Display.getDisplay(midlet).callSerially(this);
      } else {
         // Any other case sets the paused state, such as a key arriving while the canvas is
         // hidden.
         pauseState = 1;
      }
      clearInputFlags();
   }

   protected final void keyReleased(int keyCode) {
      // Releases are applied at the start of the next frame.
      keysReleased |= keyToAction(keyCode);
   }

   private static void saveLayout() {
      savedTopBarId = topBarId;
      savedBottomBarId = bottomBarId;
      savedScrollable = scrollable;
   }

   private void restoreLayout() {
      // Setting the ids to -1 forces setHud to reload both labels.
      bottomBarId = -1;
      topBarId = -1;
      setHud(savedTopBarId, savedBottomBarId);
      scrollable = savedScrollable;
   }

   private void saveHud() {
      savedTopHold = topBarId;
      savedBottomHold = bottomBarId;
      // Both bars hide while suspended.
      setHud(0, 0);
   }

   private void restoreHud() {
      bottomBarId = -1;
      topBarId = -1;
      setHud(savedTopHold, savedBottomHold);
   }

   private void setHud(int leftKey, int rightKey) {
      // Labels are only looked up when an id changes; id n shows text n + 17.
      if (topBarId != leftKey) {
         topBarId = leftKey;
         if (topBarId > 0) {
            topBarText = getText(topBarId + 18 - 1);
         } else {
            topBarText = " ";
         }
      }
      if (bottomBarId != rightKey) {
         bottomBarId = rightKey;
         if (bottomBarId > 0) {
            bottomBarText = getText(bottomBarId + 18 - 1);
            return;
         }
         bottomBarText = " ";
      }
   }

   private void paintHud(Graphics graphics) {
      // Nothing is drawn with both bars off; otherwise image 9 backs the bar at y 297 and the
      // labels sit in the bottom corners.
      if ((topBarId | bottomBarId) == 0) {
         return;
      }
      if (images[9] != null) {
         graphics.drawImage(images[9], 0, 297, Graphics.TOP | Graphics.LEFT);
      }
      paintHudBars(graphics);
      if (topBarId > 0) {
         textFont.drawString(graphics, topBarText, 2, 320, Graphics.BOTTOM | Graphics.LEFT);
      }
      if (bottomBarId > 0) {
         textFont.drawString(graphics, bottomBarText, 238, 320, Graphics.BOTTOM | Graphics.RIGHT);
      }
   }

   private void paintHudBars(Graphics graphics) {
      if (scrollable) {
         int wobble = wobbleOffsets[(int) elapsedTime >> 7 & 3];
         if ((scrollFlags & 1) > 0) {
            // Scroll arrows sit just left and right of centre, bobbing opposite ways.
            paintSprite(graphics, spriteArrow, 120 - sprites[spriteArrow][3], 298 - wobble, 0);
         }
         if ((scrollFlags & 2) > 0) {
            paintSprite(graphics, spriteArrow, 120, 299 + wobble, 1);
         }
         graphics.setClip(0, 0, 240, 320);
      }
   }

   private void loadBabble(String name, int language) {
      DataInputStream stream = null;
      try {
         langIndex = 0;
         // The resource name is the base name, '.', and the language tag; it holds an int length
         // followed by that many bytes.
         InputStream resource = Runtime.getRuntime().getClass()
               .getResourceAsStream(name + "." + languages[langIndex]);
         stream = new DataInputStream(resource);
         int length = stream.readInt();
         textData = new byte[length];
         int read = 0;
         // read may return fewer bytes than asked, so it loops until the whole block is in.
         while ((read += stream.read(textData, read, length - read)) < length) {}
      } catch (IOException ex) {
         System.out.println("ERROR: Couldn't load babble file." + ex);
      } finally {
         try {
            stream.close();
         } catch (IOException ex) {}
      }
      // Lookups reset this stream, and a ByteArrayInputStream with no mark set resets to position
      // 0.
      textStream = new DataInputStream(new ByteArrayInputStream(textData));
   }

   private String getText(int word) {
      try {
         // Ids 0 and 1, and ids 2 to 9, come from the built-in tables.
         if (word <= 1) {
            return specialOfferTexts[word];
         }
         if (word <= 9) {
            return menuTexts[word - 2][langIndex];
         }
         // Ids from 10 use an offset table: id 12 skips 8 bytes, reads the 4-byte offset there,
         // skips that many bytes past it, skips 2 more and reads a UTF string.
         word -= 10;
         textStream.reset();
         textStream.skip(word << 2);
         textStream.skip(textStream.readInt());
         textStream.skip(2L);
         return textStream.readUTF();
      } catch (IOException ex) {
         System.out.println("Couldn't find word " + word + " " + ex);
         // A failed lookup returns null.
         return null;
      }
   }
}
