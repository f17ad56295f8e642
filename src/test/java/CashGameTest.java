/*
 * Plays a heads-up cash game in the running MIDlet through Emulator. It walks the menus to the
 * table, then polls every 50 ms: it answers each open betting menu with key 1, and presses FIRE
 * after each hand that ends without a showdown. At every hand's end it checks that the profile
 * money and the pot agree with the two seats' chips and winnings. Once a hand reaches its
 * showdown, it quits through the in-game menu and checks that the money and the hand statistics
 * were kept.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * A heads-up cash game in the running MIDlet: hands are played with key 1 until one reaches its
 * showdown, then the game is quit from the in-game menu with the money kept.
 */
public class CashGameTest
{
   @Test
   public void aHandPlaysToItsShowdownAndTheMoneyIsKept() throws Exception {
      Emulator emu = Emulator.start(null);
      emu.choose(0);
      emu.choose(0);
      emu.choose(1);
      assertEquals(15, emu.intValue("screen"));
      emu.choose(4);
      assertTrue((Boolean) emu.get("inTable"));
      assertEquals(2, emu.intValue("currentGame.playerCount"));
      // Chips plus what is already committed give the 500 the seat sat down with, whatever has
      // gone in before this check.
      assertEquals(500, emu.intValue("currentGame.players[0].chips") + emu.intValue("currentGame.players[0].committed"));
      assertEquals(1, emu.intValue("currentGame.ante"));
      // One 240-second deadline covers every hand played, and the assertion at the top of the loop
      // fails the test once it passes.
      long end = System.currentTimeMillis() + 240000;
      boolean showdown = false;
      while (!showdown) {
         assertTrue("no showdown in time", System.currentTimeMillis() < end);
         if (emu.intValue("betMenuState") == 2) {
            int legal = emu.intValue("currentGame.availableActions");
            for (int row = 0; row < 4; row++) {
               int option = emu.intValue("betOptions[" + row + "]");
               // A negative entry is an empty row; any other entry must be a bit that is set in
               // the availableActions mask.
               assertTrue("row " + row + " offers " + option, option < 0 || (legal & option) != 0);
            }
            emu.key(Canvas.KEY_NUM1);
         } else if ((Boolean) emu.get("roundActive") && emu.intValue("phase") == 0) {
            int chips = emu.intValue("currentGame.players[0].chips");
            int winnings = emu.intValue("currentGame.players[0].winnings");
            // At a hand's end the profile money must already include this hand's winnings on top
            // of the seat's chips.
            assertEquals(chips + winnings, emu.intValue("profile.money"));
            // The two seats' winnings together must equal the pot, so nothing is lost in the
            // split.
            assertEquals(emu.intValue("currentGame.pot"), winnings + emu.intValue("currentGame.players[1].winnings"));
            // Seat 1 ending with status 2 counts here as a hand without a showdown; FIRE then
            // moves on to the next hand.
            showdown = emu.intValue("currentGame.players[1].status") != 2;
            if (showdown) {
               for (int seat = 0; seat < 2; seat++) {
                  int status = emu.intValue("currentGame.players[" + seat + "].status");
                  assertTrue(status == 256 || status == 1024);
                  assertTrue(emu.intValue("currentGame.players[" + seat + "].handRank[0]") > 0);
                  // A card value of 0 or more at position 6 means the seventh card was dealt.
                  assertTrue(emu.intValue("currentGame.players[" + seat + "].cards[6]") >= 0);
               }
            } else {
               emu.key(emu.code(Canvas.FIRE));
            }
         }
         Thread.sleep(50);
      }
      int money = emu.intValue("profile.money");
      emu.key(Emulator.RIGHT_SOFT);
      emu.waitFor("game menu", () -> emu.intValue("phase") == 3);
      emu.choose(3);
      emu.waitFor("quit question", () -> emu.intValue("popupAction") == 3);
      emu.key(Emulator.LEFT_SOFT);
      assertEquals(4, emu.intValue("screen"));
      assertEquals(money, emu.intValue("profile.money"));
      int hands = emu.intValue("profile.stats[4]");
      assertTrue(hands > 0);
      // Every hand is counted in exactly one of the four outcome counters: showdown losses, wins,
      // folds and losses.
      assertEquals(hands, emu.intValue("profile.stats[5]") + emu.intValue("profile.stats[6]")
            + emu.intValue("profile.stats[7]") + emu.intValue("profile.stats[8]"));
      // Every hand seen to the end is booked under its type, straight flushes too
      int types = 0;
      for (int type = 0; type < 9; type++) {
         types += emu.intValue("profile.handCounts[" + type + "]");
      }
      assertEquals(emu.intValue("profile.stats[5]") + emu.intValue("profile.stats[6]"), types);
   }
}
