import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * A single-table tournament in the running MIDlet, played to its end, and the tournament rules on
 * the game itself: the ante schedule, busts and places, payouts.
 */
public class TournamentTest
{
   @Test
   public void aTournamentPaysThePlaceAndLevelsUp() throws Exception {
      Emulator emu = Emulator.start(null);
      // Animations and street messages off, as a player in a hurry would have them
      emu.choose(2);
      emu.choose(1);
      emu.choose(2);
      emu.key(Emulator.RIGHT_SOFT);
      emu.choose(0);
      emu.choose(1);
      emu.choose(1);
      assertTrue((Boolean) emu.get("inTable"));
      assertEquals(420, emu.intValue("profile.money"));
      assertEquals(6, emu.intValue("currentGame.playerCount"));
      // The opponents are left with what they have put in: the first hands decide the tournament.
      for (int i = 1; i < 6; i++) {
         emu.set("currentGame.players[" + i + "].chips", 0);
      }
      // Polls every 50 ms, answering whichever prompt is open, and gives up after 400 seconds.
      long end = System.currentTimeMillis() + 400000;
      while (emu.intValue("screen") != 137) {
         assertTrue("the tournament did not end in time", System.currentTimeMillis() < end);
         if (emu.intValue("betMenuState") == 2) {
            emu.key(Canvas.KEY_NUM1);
         } else if (emu.intValue("phase") == 3) {
            emu.key(Emulator.LEFT_SOFT);
         } else if ((Boolean) emu.get("roundActive") && emu.intValue("phase") == 0) {
            emu.key(emu.code(Canvas.FIRE));
         }
         Thread.sleep(50);
      }
      // 240 is 3 × 80, the first-place payout in the table for an 80 fee.
      assertEquals(420 + 240, emu.intValue("profile.money"));
      assertEquals(1, emu.intValue("profile.placeCounts[0]"));
      assertEquals(240, emu.intValue("profile.stats[3]"));
      assertEquals(1, emu.intValue("profile.level"));
      assertTrue(emu.text(), emu.text().contains("won the tournament and $240"));
   }

   static StudGame tournament(int players) {
      StudGame.setPlayerNames(new String[] {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O"});
      StudGame game = StudGame.create(players, 3, 0, 0, -1, "Me");
      game.startRound();
      return game;
   }

   // Ends the current hand and starts the next, as the canvas does once it has shown the result
   static void endHand(StudGame game) {
      game.state = 12;
      game.eventPending = false;
      game.update(0);
   }

   @Test
   public void antesRiseEveryTenHandsOrFiveWithTurbo() {
      for (int turbo = 0; turbo < 2; turbo++) {
         StudGame game = tournament(3);
         // Only the turbo pass sets bit 8; the first pass leaves the options as created.
         game.options |= turbo * 8;
         assertEquals(2, game.ante);
         // Hands 1 to 9 (or 1 to 4 with turbo) keep the ante; the endHand after the loop finishes
         // the tenth (or fifth) hand, which is the one that raises it.
         for (int hand = 1; hand < (turbo == 1 ? 5 : 10); hand++) {
            endHand(game);
            assertEquals(0, game.result);
            game.startRound();
         }
         endHand(game);
         assertEquals(4, game.result);
         game.proceed();
         assertEquals(5, game.ante);
         assertEquals(10, game.bringIn);
      }
   }

   @Test
   public void bustedPlayersArePlacedByTheirStacksBeforeTheHand() {
      StudGame game = tournament(4);
      // Seat 2 is out; 1 and 3 go broke in the same hand, 1 with more than the human, 3 with less.
      game.players[1].committed = 1200;
      game.players[1].chips = 0;
      game.players[0].committed = 800;
      game.players[0].chips = 0;
      game.players[3].committed = 500;
      game.players[3].chips = 0;
      endHand(game);
      assertEquals(2, game.result);
      assertEquals(13, game.state);
      game.endTournament();
      // Stacks before the hand are 1200, 800 and 500, so only seat 3 places below the human.
      assertEquals(3, game.players[0].place);

      game = tournament(3);
      game.players[1].chips = 0;
      endHand(game);
      assertEquals(6, game.result);
      assertEquals(512, game.players[1].status);
      game.players[1].status = 0;
      game.startRound();
      // Seat 1 is left out of the next round even with its status cleared.
      assertEquals(2, game.playerCount);
      game.players[1].chips = 0;
      endHand(game);
      assertEquals(2, game.result);
      game.endTournament();
      // The human is placed first once the last opponent busts.
      assertEquals(1, game.players[0].place);
   }

   @Test
   public void payoutsAreThreeOnePointEightAndOnePointTwoFees() {
      int[] fees = {80, 200, 400, 50, 150, 300, 2000};
      for (int variant = 3; variant <= 9; variant++) {
         short[] payouts = GameTables.PAYOUTS[variant];
         int fee = fees[variant - 3];
         assertEquals(3, payouts.length);
         assertEquals(fee * 3, payouts[0]);
         // Integer division is exact only because every fee is a multiple of 5: a fee of 80 pays
         // 240, 144 and 96.
         assertEquals(fee * 9 / 5, payouts[1]);
         assertEquals(fee * 6 / 5, payouts[2]);
      }
   }
}
