/*
 * Checks the stud rules on StudGame directly, with no emulator. Cards are written as two-letter
 * names and turned into indexes 0 to 51, and deal builds a game whose deck is overwritten so that
 * each seat gets chosen cards. Tests then set state, currentSeat, bets and stacks straight in the
 * fields, advance one step at a time, and read the legal-action masks, resolved actions, pot and
 * results. Player names are set once for the class, before any game is made.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the table rests on, on the game itself: hand types and ties, the bring-in and who
 * acts first, the betting cap, all-in and side pots, and the results at the end of a hand.
 */
public class StudRulesTest
{
   @BeforeClass
   public static void names() {
      String[] names = new String[15];
      for (int i = 0; i < 15; i++) {
         names[i] = "Opponent" + i;
      }
      StudGame.setPlayerNames(names);
   }

   // "As" is the ace of spades: ranks 2-A, suits c d h s
   static int card(String name) {
      // The index is suit*13 + rank: 2c is 0, and As is 3*13 + 12 = 51.
      return "cdhs".indexOf(name.charAt(1)) * 13 + "23456789TJQKA".indexOf(name.charAt(0));
   }

   static int[] cards(String hand) {
      String[] names = hand.split(" ");
      int[] cards = new int[7];
      for (int i = 0; i < 7; i++) {
         // Fewer than seven names leave the remaining slots at -1, meaning no card.
         cards[i] = i < names.length ? card(names[i]) : -1;
      }
      return cards;
   }

   static int value(String hand, int[] rank, int[] order) {
      // evaluate scores cards 0 to 6. It fills rank with the hand type in rank[0] and fills order
      // with the cards, best five first. Its return value compares hands, with the type held from
      // bit 20 up.
      return StudGame.evaluate(cards(hand), 0, 7, rank, order);
   }

   @Test
   public void everyHandTypeInOrderWithTheBestFiveFirst() {
      // One hand of each type from 1 to 9, high card up to straight flush, and each must score
      // above the one before.
      String[] hands = {"As Jd 9c 7h 5s 3d 2c", "9s 9d Ac Kh 5s 3d 2c", "9s 9d 5c 5h As 3d 2c", "9s 9d 9c 5h As 3d 2c",
            "Ts 9d 8c 7h 6s 3d 2c", "Kd 9d 7d 4d 2d As Qc", "9s 9d 9c 5h 5s 5d Ac", "9s 9d 9c 9h As 5d 2c",
            "9s 8s 7s 6s 5s Kd Kc"};
      int[] rank = new int[6];
      int[] order = new int[7];
      int last = -1;
      for (int type = 1; type <= 9; type++) {
         int value = value(hands[type - 1], rank, order);
         assertEquals(hands[type - 1], type, rank[0]);
         assertTrue(hands[type - 1], value > last);
         last = value;
      }
      value("9s 9d 5c 5h As 3d 2c", rank, order);
      // Within two pair, each pair's cards come higher suit first, so 5c 5h comes back as 5h 5c,
      // followed by the ace kicker.
      assertArrayEquals(cards("9s 9d 5h 5c As 3d 2c"), order);
      value("9s 9d 9c 5h 5s 5d Ac", rank, order);
      // With two triplets, the lower one gives only its two highest suits as the pair; the ace
      // kicker follows and 5d goes last.
      assertArrayEquals(cards("9s 9d 9c 5s 5h Ac 5d"), order);
      // Ace-low straight is the lowest straight
      assertEquals(5, rank(value("5s 4d 3c 2h Ad Kc Qs", rank, order)));
      // The ace stays after the 2, so the five-high straight is ordered 5 4 3 2 A.
      assertArrayEquals(cards("5s 4d 3c 2h Ad Kc Qs"), order);
      assertTrue(value("6s 5d 4c 3h 2d Kc Qs", rank, order) > value("5s 4d 3c 2h Ad Kc Qs", rank, order));
   }

   static int rank(int value) {
      return value >> 20;
   }

   @Test
   public void kickersBreakTiesAndEqualHandsTie() {
      int[] rank = new int[6];
      int[] order = new int[7];
      assertTrue(value("As Ad Kc 9h 7s 3d 2c", rank, order) > value("Ac Ah Qc Jh 7s 3d 2c", rank, order));
      // Only the best five cards count, so 3d against 4c in the sixth place leaves the two hands
      // equal.
      assertEquals(value("As Ad Kc 9h 7s 3d 2c", rank, order), value("Ac Ah Kd 9s 7d 4c 2h", rank, order));
      // Fewer than seven cards, as on the early streets
      assertEquals(2, rank(value("7s 7d", rank, order)));
   }

   // A game whose deck deals each player's cards in turn: three each, then one each a street
   static StudGame deal(int money, String... hands) {
      return deal(0, money, hands);
   }

   static StudGame deal(int variant, int money, String... hands) {
      // The seed and startRound come first, so the round's own setup is done before the deck
      // positions are overwritten.
      StudGame game = StudGame.create(hands.length, variant, 0, 0, money, "Me");
      game.random.setSeed(7);
      game.startRound();
      int position = 0;
      for (int street = 0; street < 5; street++) {
         for (String hand : hands) {
            int[] cards = cards(hand);
            // Street 0 gives each seat cards 0 to 2, and a later street s gives card s + 2; street
            // 4 therefore deals index 6, the seventh card.
            for (int c = street == 0 ? 0 : street + 2; c < (street == 0 ? 3 : street + 3); c++) {
               game.deck[position++] = cards[c];
            }
         }
      }
      return game;
   }

   static void step(StudGame game) {
      // Clearing eventPending lets update(0) advance the game without waiting on a pending event.
      game.eventPending = false;
      game.update(0);
   }

   // The human, at seat 0, takes the action
   static void humanActs(StudGame game, int action) {
      game.currentSeat = 0;
      game.playerAction(action);
      step(game);
   }

   @Test
   public void lowestUpCardBringsInThenBestShowingActsFirst() {
      StudGame game = deal(500, "Kd Kh 4s Ac Ad", "2d 3d 4c 7h 8h", "5s 6s 9h 9c 2c");
      // The first step reaches state 2 with seat 1 to bring in.
      step(game);
      assertEquals(2, game.state);
      // 4c is lower than 4s by suit
      assertEquals(1, game.currentSeat);
      assertEquals(StudGame.BRING_IN | StudGame.COMPLETE, game.legalActions(game.players[1]));
      assertEquals(3, game.pot);
      // Forcing state 3 with no seat set makes the next step pick the first actor for the next
      // street from the up cards.
      game.state = 3;
      game.currentSeat = -1;
      step(game);
      assertEquals(4, game.state);
      // Showing 9h 9c beats 4s Ac and 4c 7h
      assertEquals(2, game.currentSeat);
      // winAmount follows the pot.
      assertEquals(game.pot, game.winAmount);
   }

   @Test
   public void aRoundAllowsOneBetAndThreeRaises() {
      StudGame game = deal(500, "Kd Kh 4s Ac Ad", "2d 3d 4c 7h 8h");
      game.state = 6;
      Player player = game.players[0];
      // In state 6 with no bet open, the choice is check or bet. At currentBet 12, three raises
      // still allow another raise; at four the cap leaves only fold or call, so a raise resolves
      // to 0.
      assertEquals(StudGame.CHECK | StudGame.BET, game.legalActions(player));
      game.currentBet = 12;
      game.raises = 3;
      assertEquals(StudGame.FOLD | StudGame.CALL | StudGame.RAISE, game.legalActions(player));
      game.raises = 4;
      assertEquals(StudGame.FOLD | StudGame.CALL, game.legalActions(player));
      assertEquals(0, game.resolveAction(StudGame.RAISE, player));
      // A call the stack cannot cover is all-in
      player.chips = 11;
      // Eleven chips cannot meet the bet of 12.
      assertEquals(StudGame.ALL_IN, game.resolveAction(StudGame.CALL, player));
   }

   @Test
   public void aShortAllInIsNeitherABetNorARaise() {
      // Cash variant 1: bet 10, bring-in 5, ante 2. The opponent brings in all-in for 3.
      StudGame game = deal(1, 500, "Kd Kh As", "5d 6d 2c");
      game.players[1].chips = 5;
      step(game);
      step(game);
      // Two steps cover the antes and the short bring-in, leaving seat 0 to act.
      assertEquals(0, game.currentSeat);
      assertEquals(0, game.raises);
      // The all-in bring-in counts as no raise, so the human may complete rather than raise.
      assertEquals(StudGame.FOLD | StudGame.CALL | StudGame.COMPLETE, game.availableActions);

      // The opponent completes to 10; the human raises all-in for 13 of the full 20.
      game = deal(1, 15, "Kd Kh As", "5d 6d 2c");
      step(game);
      game.currentBet = 10;
      game.raises = 1;
      game.players[1].betTotal = 10;
      game.players[1].acted = true;
      // 15 less the ante of 2 is 13; this short raise leaves raises at 1, and seat 1, which has
      // already acted, may only fold or call.
      humanActs(game, StudGame.RAISE);
      assertEquals(13, game.currentBet);
      assertEquals(1, game.raises);
      assertEquals(1, game.currentSeat);
      assertEquals(StudGame.FOLD | StudGame.CALL, game.legalActions(game.players[1]));

      // Fifth street (bet 20): seat 2 bets 20, seat 3 calls, the human goes all-in for 25.
      game = deal(1, 500, "Kd Kh As", "5d 6d 2c", "7s 8s 9s", "Tc Jc Qc");
      game.state = 6;
      game.currentBet = 20;
      game.raises = 1;
      for (int i = 2; i < 4; i++) {
         game.players[i].betTotal = 20;
         game.players[i].acted = true;
      }
      game.players[0].chips = 25;
      humanActs(game, StudGame.RAISE);
      assertEquals(25, game.currentBet);
      assertEquals(1, game.currentSeat);
      Player next = game.players[1];
      // Seat 1 has not acted yet, so it may still raise. The next full level is 20 + 20 = 40,
      // which a stack of 39 reaches only by going all-in.
      assertEquals(StudGame.FOLD | StudGame.CALL | StudGame.RAISE, game.legalActions(next));
      // The raise is to 40, the second full level
      next.chips = 39;
      assertEquals(StudGame.ALL_IN, game.resolveAction(StudGame.RAISE, next));
      next.chips = 40;
      assertEquals(StudGame.RAISE, game.resolveAction(StudGame.RAISE, next));
      for (int i = 2; i < 4; i++) {
         // Seats 2 and 3 acted on the full bet, and the short all-in does not reopen raising for
         // them.
         assertEquals(StudGame.FOLD | StudGame.CALL, game.legalActions(game.players[i]));
      }

      // Opening all-in for 5 on fifth street leaves a bet of 20, not a raise.
      game = deal(1, 500, "Kd Kh As", "5d 6d 2c");
      game.state = 6;
      game.players[0].chips = 5;
      humanActs(game, StudGame.BET);
      assertEquals(1, game.currentSeat);
      assertEquals(0, game.raises);
      // The 5 all-in opens no bet, so seat 1 may still bet the full 20, which a 20 stack covers.
      assertEquals(StudGame.FOLD | StudGame.CALL | StudGame.BET, game.legalActions(game.players[1]));
      game.players[1].chips = 20;
      assertEquals(StudGame.BET, game.resolveAction(StudGame.BET, game.players[1]));
   }

   @Test
   public void anAllInPlayerWinsOnlyTheMainPot() {
      StudGame game = deal(500, "As Ad Ac Kh Ks 2d 3c", "Qd Qh 4c 7h 8h 9d Jc", "5s 6s 9h 9c 2c Th 3s");
      int[] committed = {20, 60, 60};
      for (int i = 0; i < 3; i++) {
         System.arraycopy(cards(new String[] {"As Ad Ac Kh Ks 2d 3c", "Qd Qh 4c 7h 8h 9d Jc", "5s 6s 9h 9c 2c Th 3s"}[i]), 0,
               game.players[i].cards, 0, 7);
         game.players[i].committed = committed[i];
         game.players[i].bet = -committed[i];
      }
      game.players[0].chips = 0;
      game.pot = 140;
      game.showdown();
      // Seat 0 is all-in for 20, so it takes only 20 from each seat, 60 in all. The other 80 goes
      // to the better of seats 1 and 2: queens over nines.
      assertEquals(60, game.players[0].winnings);
      assertEquals(80, game.players[1].winnings);
      assertEquals(0, game.players[2].winnings);
      assertEquals(StudGame.WON, game.players[0].status);
      assertEquals(StudGame.SHOWN, game.players[2].status);
      // bet starts at minus the commitment, so -60 + 80 leaves 20 for seat 1.
      assertEquals(20, game.players[1].bet);
      assertEquals(12, game.state);
   }

   @Test
   public void cashResultsEndTheGameOrReplaceABrokeOpponent() {
      StudGame game = deal(500, "As Ad Ac Kh Ks 2d 3c", "Qd Qh 4c 7h 8h 9d Jc");
      game.players[1].chips = 0;
      game.state = 12;
      step(game);
      // With the opponent out of chips the hand ends in state 0 with result 7, and proceed seats a
      // new opponent with chips and another name.
      assertEquals(0, game.state);
      assertEquals(7, game.result);
      String broke = game.players[1].name;
      game.proceed();
      assertTrue(game.players[1].chips > 0);
      assertTrue(!broke.equals(game.players[1].name));
      assertEquals(4, game.players[1].seat);
      game.startRound();
      game.players[0].chips = 0;
      game.state = 12;
      step(game);
      assertEquals(13, game.state);
      // When the human's chips are gone, the step goes to state 13 with result 5 instead.
      assertEquals(5, game.result);
   }
}
