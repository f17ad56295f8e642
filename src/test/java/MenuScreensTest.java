/*
 * Drives each screen outside the table through one Emulator, started once before all tests. The
 * fixed name order matters because tests leave state for later ones: d_ renames a profile, e_ tops
 * up the bank and g_ flips options. k_ then ends the MIDlet and restarts it on the same record
 * store to check that these survive. Each test walks from the main menu (screen 4) by rows and
 * soft keys and back again, checking screen ids and canvas fields read by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;

/**
 * Every screen outside the table, driven by key codes in the running MIDlet. The tests run in
 * name order and each starts and ends on the main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuScreensTest
{
   /**
    * Replaced by a fresh emulator in k_ after the restart.
    */
   static Emulator emu;

   @BeforeClass
   public static void start() throws Exception {
      emu = Emulator.start(null);
   }

   @Test
   public void a_startShowsSplashLoadingThenMainMenu() {
      // startScreens holds each distinct screen/loadState pair in the order it was seen during
      // start-up.
      assertEquals("190/0", emu.startScreens.get(0));
      assertTrue(emu.startScreens.toString(), emu.startScreens.contains("3/1"));
      assertTrue(emu.startScreens.toString(), emu.startScreens.contains("3/2"));
      // The loading bar fills: its value only grows, through values short of full
      for (int i = 1; i < emu.progress.size(); i++) {
         assertTrue(emu.progress.get(i) >= emu.progress.get(i - 1));
      }
      // The bar runs up to 256, so a value strictly between 0 and 256 proves it was drawn part
      // filled.
      assertTrue(emu.progress.stream().anyMatch(p -> p > 0 && p < 256));
      assertEquals(256, emu.intValue("loadPercent"));
      assertEquals("Main Menu", emu.get("headerText"));
      assertEquals("Player1", emu.get("profile.name"));
      assertEquals(500, emu.intValue("profile.money"));
      // Each listed slot of the canvas images array must be loaded by the time the main menu
      // shows.
      for (int id : new int[] {0, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 26, 45}) {
         assertNotNull("image " + id, emu.get("images[" + id + "]"));
      }
      assertNotNull(emu.get("labelFont"));
   }

   @Test
   public void b_textTableLooksUpEveryId() {
      assertEquals("Bring-in", emu.call("getText", 10));
      assertEquals(" is out of the tournament.", emu.call("getText", 103));
      assertEquals("Give up your place", emu.call("getText", 224));
      // Id 29 maps to the empty string, yet the loop still finds a non-null text for every id from
      // 10 to 224.
      assertEquals("", emu.call("getText", 29));
      for (int id = 10; id <= 224; id++) {
         assertNotNull("text " + id, emu.call("getText", id));
      }
   }

   @Test
   public void c_profilesChooseDeleteAndRename() throws Exception {
      // Main menu row 1 opens screen 6; rows 0 and then 1 there pick the second slot, so
      // profileIndex becomes 1.
      emu.choose(1);
      assertEquals(6, emu.intValue("screen"));
      emu.choose(0);
      emu.choose(1);
      assertEquals(1, emu.intValue("profileIndex"));
      assertEquals("Player2", emu.get("profile.name"));
      emu.choose(1);
      emu.choose(1);
      assertEquals(143, emu.intValue("screen"));
      emu.key(Emulator.LEFT_SOFT);
      // Left soft on screen 143 goes back to screen 16 with the chosen profile unchanged.
      assertEquals(16, emu.intValue("screen"));
      assertEquals("Player2", emu.get("profile.name"));
      emu.choose(0);
      assertEquals(146, emu.intValue("screen"));
      emu.key(Emulator.LEFT_SOFT);
      // Screen 142 edits the name with the arrow keys, and FIRE keeps the result.
      assertEquals(142, emu.intValue("screen"));
      // "Player2": drop two letters, step the last one up, add one
      emu.key(emu.code(Canvas.LEFT));
      emu.key(emu.code(Canvas.LEFT));
      emu.key(emu.code(Canvas.UP));
      emu.key(emu.code(Canvas.RIGHT));
      emu.key(emu.code(Canvas.FIRE));
      assertEquals(16, emu.intValue("screen"));
      // Traced: Player2 loses 2 and r to give Playe, UP steps e to f to give Playf, and RIGHT
      // appends a copy of the last letter, giving Playff.
      assertEquals("Playff", emu.get("profile.name"));
      emu.key(Emulator.RIGHT_SOFT);
      emu.key(Emulator.RIGHT_SOFT);
      assertEquals(4, emu.intValue("screen"));
   }

   @Test
   public void d_nameEntryKeepsOneToEightLetters() throws Exception {
      emu.choose(1);
      emu.choose(1);
      emu.choose(0);
      emu.key(Emulator.LEFT_SOFT);
      for (int i = 0; i < 9; i++) {
         emu.key(emu.code(Canvas.LEFT));
      }
      // Nine LEFT presses stop at one letter, and nine RIGHT presses stop at eight.
      assertEquals(1, emu.intValue("nameLength"));
      for (int i = 0; i < 9; i++) {
         emu.key(emu.code(Canvas.RIGHT));
      }
      assertEquals(8, emu.intValue("nameLength"));
      emu.key(Emulator.LEFT_SOFT);
      // Each added letter copies the last one kept, so the single P grows to eight.
      assertEquals("PPPPPPPP", emu.get("profile.name"));
      emu.key(Emulator.RIGHT_SOFT);
      emu.key(Emulator.RIGHT_SOFT);
   }

   @Test
   public void e_bankRefillsOnlyBelowFifty() throws Exception {
      emu.choose(1);
      emu.choose(1);
      // Money is set by reflection just before the bank row is chosen; exactly 50 is refused
      // because a top-up needs less than 50.
      emu.set("profile.money", 50);
      emu.choose(2);
      assertEquals(145, emu.intValue("screen"));
      assertTrue(emu.text(), emu.text().contains("less than $50"));
      assertEquals(50, emu.intValue("profile.money"));
      emu.key(Emulator.RIGHT_SOFT);
      emu.set("profile.money", 49);
      emu.choose(2);
      assertTrue(emu.text(), emu.text().contains("up to $500"));
      assertEquals(500, emu.intValue("profile.money"));
      // The top-up counter gains the amount added: 500 - 49 = 451.
      assertEquals(451, emu.intValue("profile.stats[10]"));
      emu.key(Emulator.RIGHT_SOFT);
      emu.key(Emulator.RIGHT_SOFT);
      emu.key(Emulator.RIGHT_SOFT);
      assertEquals(4, emu.intValue("screen"));
   }

   @Test
   public void f_statisticsPageForwardAndBack() throws Exception {
      emu.choose(1);
      emu.choose(2);
      // The traced path is 150, 151, 150, 151, 152, 153, 152, 153 and then 6: left soft pages
      // forward, right soft pages back, and left soft on the last page returns to screen 6.
      assertEquals(150, emu.intValue("screen"));
      emu.key(Emulator.LEFT_SOFT);
      assertEquals(151, emu.intValue("screen"));
      emu.key(Emulator.RIGHT_SOFT);
      assertEquals(150, emu.intValue("screen"));
      emu.key(Emulator.LEFT_SOFT);
      emu.key(Emulator.LEFT_SOFT);
      assertEquals(152, emu.intValue("screen"));
      emu.key(Emulator.LEFT_SOFT);
      assertEquals(153, emu.intValue("screen"));
      emu.key(Emulator.RIGHT_SOFT);
      assertEquals(152, emu.intValue("screen"));
      emu.key(Emulator.LEFT_SOFT);
      emu.key(Emulator.LEFT_SOFT);
      assertEquals(6, emu.intValue("screen"));
      emu.key(Emulator.RIGHT_SOFT);
   }

   @Test
   public void g_optionsFlipAndSoundFollows() throws Exception {
      emu.choose(2);
      assertEquals(7, emu.intValue("screen"));
      for (int row = 0; row < 4; row++) {
         // Rows 0 to 2 flip optionFlags 0 to 2, and row 3 flips optionFlags[4].
         int option = row < 3 ? row : 4;
         int before = emu.intValue("optionFlags[" + option + "]");
         emu.choose(row);
         assertEquals(7, emu.intValue("screen"));
         assertEquals(1 - before, emu.intValue("optionFlags[" + option + "]"));
         // A row shows getText(61 - new flag): text 61 when the flag is 0 and text 60 when it is
         // 1.
         assertEquals(emu.call("getText", 61 - (1 - before)), emu.get("itemSubValues[" + row + "]"));
         if (option == 0) {
            // Flag 0 drives sound.enabled; choosing the row a second time turns sound back on,
            // leaving that flag as it began.
            assertFalse((Boolean) emu.get("sound.enabled"));
            emu.choose(row);
            assertTrue((Boolean) emu.get("sound.enabled"));
         }
      }
      emu.key(Emulator.RIGHT_SOFT);
   }

   @Test
   public void h_hiddenCanvasPausesUntilAKey() throws Exception {
      Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
      // Showing another Displayable hides the canvas, which must set pauseState to 1.
      display.setCurrent(new Form("call"));
      emu.waitFor("pause", () -> emu.intValue("pauseState") == 1);
      display.setCurrent(emu.canvas);
      emu.waitFor("shown", () -> emu.canvas.isShown());
      Thread.sleep(300);
      // Showing the canvas again does not resume it; 300 ms later it is still paused, waiting for
      // a key.
      assertEquals(1, emu.intValue("pauseState"));
      emu.key(Canvas.KEY_NUM5);
      emu.waitFor("resume", () -> emu.intValue("pauseState") == 0);
      long frames = (Long) emu.get("frameCount");
      // More than five new frames prove the frame loop runs again after key 5.
      emu.waitFor("frames", () -> (Long) emu.get("frameCount") > frames + 5);
      assertEquals(4, emu.intValue("screen"));
   }

   @Test
   public void i_helpTopicsOpenAndLongPagesScroll() throws Exception {
      emu.choose(3);
      // The screen ids reached by topic rows 0 to 3 in help parts 0 and 1.
      int[][] topics = {{160, 161, 162, 167}, {163, 165, 166, 168}};
      for (int part = 0; part < 2; part++) {
         emu.choose(part);
         for (int row = 0; row < 4; row++) {
            emu.choose(row);
            assertEquals(topics[part][row], emu.intValue("screen"));
            assertFalse(emu.text().equals("[]"));
            if (row == 0 && part == 0) {
               assertTrue((Boolean) emu.get("scrollable"));
               // Holding DOWN for 400 ms lets several frames see the key, so the first topic's
               // long text scrolls.
               emu.hold(emu.code(Canvas.DOWN), 400);
               assertTrue(emu.intValue("scrollOffset") > 0);
            }
            emu.key(Emulator.RIGHT_SOFT);
         }
         emu.key(Emulator.RIGHT_SOFT);
      }
      emu.key(Emulator.RIGHT_SOFT);
      emu.choose(4);
      assertEquals(9, emu.intValue("screen"));
      // Row 4 opens screen 9, whose text carries the version string.
      assertTrue(emu.text(), emu.text().contains("v: 1.3.4"));
      emu.key(Emulator.RIGHT_SOFT);
      assertEquals(4, emu.intValue("screen"));
   }

   @Test
   public void j_playMenuOpens() throws Exception {
      emu.choose(0);
      assertEquals(5, emu.intValue("screen"));
      // The play menu offers four rows.
      assertEquals(4, emu.intValue("itemCount"));
      emu.key(Emulator.RIGHT_SOFT);
   }

   @Test
   public void k_exitAsksThenEndsAndTheSaveOutlivesARestart() throws Exception {
      emu.key(Emulator.RIGHT_SOFT);
      // Right soft on the main menu asks at screen 10, and right soft there cancels.
      assertEquals(10, emu.intValue("screen"));
      emu.key(Emulator.RIGHT_SOFT);
      assertEquals(4, emu.intValue("screen"));
      emu.key(Emulator.RIGHT_SOFT);
      emu.key(Emulator.LEFT_SOFT);
      // Left soft confirms, and screen 191 shows before the MIDlet ends.
      assertEquals(191, emu.intValue("screen"));
      Object midlet = MIDletBridge.getCurrentMIDlet();
      emu.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
      RecordStoreManager store = MIDletBridge.getRecordStoreManager();
      // The restart must come back on slot 1 with the name from d_ and the money and counter from
      // e_, with slot 0 untouched and flags 1 and 4 as g_ left them.
      emu = Emulator.start(store);
      assertEquals(1, emu.intValue("profileIndex"));
      assertEquals("PPPPPPPP", emu.get("profiles[1].name"));
      assertEquals(500, emu.intValue("profiles[1].money"));
      assertEquals(451, emu.intValue("profiles[1].stats[10]"));
      assertEquals("Player1", emu.get("profiles[0].name"));
      assertEquals(0, emu.intValue("optionFlags[1]"));
      assertEquals(1, emu.intValue("optionFlags[4]"));
   }
}
