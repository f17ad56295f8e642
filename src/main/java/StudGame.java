import java.util.Random;

/**
 * One game of fixed-limit seven-card stud: 2 to 6 players, the human at index 0 and seat 0.
 * Variants 0 to 2 are cash games, 3 to 9 tournaments. The canvas drives it: at each step (a player
 * about to act, a card to deal) the game raises eventPending with currentSeat, the canvas shows it
 * and clears the flag, and update() then carries the step out and raises the next one.
 *
 * States: 0 between hands, 13 the game is over, 2 third street, 3/5/7/9 a card to deal, 4/6/8/10
 * the betting after it, 12 the hand is over. Results at the end of a hand: 2 the human's
 * tournament is over, 4 the antes rise, 5 the cash game is over, 6 opponents are out, 7 a broke
 * opponent is replaced.
 */
public final class StudGame
{
   /**
    * Distinct powers of two, so that legal actions combine in one int. WON, BUSTED and SHOWN are
    * only statuses.
    */
   static final int BRING_IN = 1;
   static final int FOLD = 2;
   static final int CHECK = 4;
   static final int CALL = 8;
   static final int BET = 16;
   static final int RAISE = 32;
   static final int COMPLETE = 64;
   static final int ALL_IN = 128;
   static final int WON = 256;
   static final int BUSTED = 512;
   static final int SHOWN = 1024;
   // Small bets of the cash variants and of the tournament levels; the big bet is twice as much.
   static final int[] CASH_LIMITS = {2, 10, 20};
   /**
    * Levels past the end stay on 2000 (see setLimits).
    */
   static final int[] TOURNAMENT_LIMITS = {10, 20, 30, 50, 80, 100, 150, 200, 300, 400, 600, 800, 1000, 1500, 2000};
   static final int TOURNAMENT_STACK = 1000;
   // Hands between rises of the antes and limits; half as many with option bit 8 (Turbo)
   static final int LEVEL_HANDS = 10;
   // The seats used at each table size, clockwise from the human
   static final int[][] SEATS = {{0, 4}, {0, 2, 5}, {0, 2, 4, 5}, {0, 1, 2, 4, 5}, {0, 1, 2, 3, 4, 5}};
   /**
    * Must be set before create and must hold enough distinct names for every opponent, or
    * newOpponent keeps drawing.
    */
   static String[] playerNames;

   Player[] players = new Player[6];
   int playerCount;
   // Players dealt in: they come first in players
   int rowCount;
   int state;
   boolean eventPending;
   int currentSeat = -1;
   int availableActions;
   int ante;
   int pot;
   int handCount;
   int result;
   int winAmount;
   int options;
   int variant;
   int level;
   int handsAtLevel;
   int bringIn;
   int smallBet;
   // The highest betTotal on this street, and how many full bets and raises it has seen; a short
   // all-in raises currentBet but is neither, so the next full level is (raises + 1) bets
   int currentBet;
   int raises;
   /**
    * -1 until the human has chosen.
    */
   int humanAction = -1;
   int[] deck = new int[52];
   int deckPos;
   Random random = new Random();

   static void setPlayerNames(String[] names) {
      playerNames = names;
   }

   /**
    * startMoney is the human's money in a cash game, -1 in a tournament, where every player gets
    * the tournament stack. startLevel is the first level of antes and limits.
    */
   static StudGame create(int tableSize, int variant, int seriesSlot, int startLevel, int startMoney,
         String name) {
      StudGame game = new StudGame();
      game.variant = variant;
      game.level = startLevel;
      game.setLimits();
      for (int i = 0; i < tableSize; i++) {
         Player player;
         if (i == 0) {
            player = new Player();
            player.name = name;
            player.chips = startMoney;
            player.seat = 0;
         } else {
            // tableSize is 2 to 6, as SEATS has a row for each.
            player = game.newOpponent(SEATS[tableSize - 2][i]);
         }
         // Tournament stacks replace the random stacks that newOpponent gives.
         if (startMoney < 0) {
            player.chips = TOURNAMENT_STACK;
         }
         player.peakChips = player.chips;
         game.players[i] = player;
         game.playerCount++;
      }
      game.rowCount = tableSize;
      return game;
   }

   private void setLimits() {
      if (variant < 3) {
         smallBet = CASH_LIMITS[variant];
      } else {
         smallBet = TOURNAMENT_LIMITS[Math.min(level, TOURNAMENT_LIMITS.length - 1)];
      }
      // A small bet of 10 gives ante 2 and bring-in 5. A small bet of 2 gives 1 and 1.
      ante = Math.max(1, smallBet / 4);
      bringIn = Math.max(1, smallBet / 2);
   }

   // An opponent with a name nobody at the table has; in cash games with 20 to 50 big bets
   private Player newOpponent(int seat) {
      Player player = new Player();
      player.seat = seat;
      // nextInt(31) is 0 to 30, so with a small bet of 10 the stack is 400 to 1000.
      player.chips = smallBet * 2 * (20 + random.nextInt(31));
      player.peakChips = player.chips;
      while (player.name == null) {
         String name = playerNames[random.nextInt(playerNames.length)];
         player.name = name;
         // When a broke opponent is replaced, its old entry is still here, so the new name differs
         // from it too.
         for (int i = 0; i < playerCount; i++) {
            if (players[i] != null && name.equals(players[i].name)) {
               player.name = null;
            }
         }
      }
      return player;
   }

   /**
    * Deals the next hand. Players who went broke leave; an opponent still to be named (status 512)
    * waits at the end of players, out of play, until the next hand.
    */
   void startRound() {
      Player[] seated = new Player[6];
      int count = 0;
      for (int i = 0; i < playerCount; i++) {
         // The human stays even with no chips.
         if (i == 0 || players[i].chips > 0) {
            seated[count++] = players[i];
         }
      }
      rowCount = count;
      // Busted tournament opponents are kept after rowCount with seat -1. The loops that deal and
      // bet stop at rowCount.
      for (int i = 1; i < playerCount; i++) {
         if (players[i].chips == 0 && players[i].status == BUSTED) {
            players[i].seat = -1;
            seated[count++] = players[i];
         }
      }
      players = seated;
      playerCount = count;
      for (int i = 0; i < rowCount; i++) {
         Player player = players[i];
         for (int c = 0; c < 7; c++) {
            player.cards[c] = -1;
         }
         player.status = 0;
         player.bet = 0;
         player.betTotal = 0;
         player.lastAmount = 0;
         player.winnings = 0;
         player.committed = 0;
         player.invested = false;
         player.handRank[0] = 0;
      }
      // Inside-out shuffle: it builds a random order of 0 to 51 from nothing, so the deck needs no
      // refill. Six players use at most 42 cards.
      for (int i = 0; i < 52; i++) {
         int j = random.nextInt(i + 1);
         deck[i] = deck[j];
         deck[j] = i;
      }
      deckPos = 0;
      handCount++;
      pot = 0;
      winAmount = 0;
      result = 0;
      humanAction = -1;
      currentSeat = -1;
      eventPending = false;
      state = 2;
   }

   boolean isWaitingForPlayer() {
      // Even states 2 to 10 are the betting rounds. State 12 is even but is not one.
      return currentSeat == 0 && humanAction < 0 && state % 2 == 0 && state >= 2 && state <= 10;
   }

   void playerAction(int action) {
      humanAction = action;
   }

   /**
    * Carries out the step the canvas has shown: the antes and the first three cards, an action, a
    * card for each player, or the end of the hand.
    */
   void update(long remaining) {
      if (eventPending || state == 0 || state == 13 || isWaitingForPlayer()) {
         return;
      }
      switch (state) {
         case 2:
            // currentSeat -1 on third street means the antes are not yet taken. A stack shorter
            // than the ante goes in whole.
            if (currentSeat < 0) {
               for (int i = 0; i < rowCount; i++) {
                  put(players[i], Math.min(ante, players[i].chips));
                  for (int c = 0; c < 3; c++) {
                     players[i].cards[c] = deck[deckPos++];
                  }
               }
               startStreet(bringInSeat());
               return;
            }
            act();
            return;
         case 3:
         case 5:
         case 7:
         case 9: {
            // States 3, 5, 7 and 9 deal cards 3, 4, 5 and 6. Folded players get none; all-in
            // players still get theirs.
            int card = (state - 1) / 2 + 2;
            for (int i = 0; i < rowCount; i++) {
               if (players[i].status != FOLD) {
                  players[i].cards[card] = deck[deckPos++];
               }
            }
            // The state moves to the betting first, so that betSize and endStreet see it.
            state++;
            startStreet(firstToAct());
            return;
         }
         case 4:
         case 6:
         case 8:
         case 10:
            act();
            return;
         case 12:
            finishHand();
            return;
         default:
            return;
      }
   }

   /**
    * Opens the betting of the current state with first to act, or moves on to the next card (or
    * the showdown) when fewer than two players can bet.
    */
   private void startStreet(int first) {
      for (int i = 0; i < rowCount; i++) {
         players[i].betTotal = 0;
         players[i].acted = false;
      }
      currentBet = 0;
      raises = 0;
      // winAmount holds the pot as it stood when the street opened.
      winAmount = pot;
      int able = 0;
      for (int i = 0; i < rowCount; i++) {
         if (canAct(players[i])) {
            able++;
         }
      }
      // With one player able to bet there is nobody to bet against, and the cards keep coming
      // until the showdown.
      if (able < 2) {
         endStreet();
         return;
      }
      currentSeat = first;
      raiseEvent();
   }

   // The street is over: the next card, or the showdown after the seventh
   private void endStreet() {
      // State 10 is the betting after the seventh card.
      if (state == 10) {
         showdown();
         return;
      }
      state++;
      currentSeat = -1;
      raiseEvent();
   }

   private boolean canAct(Player player) {
      return player.status != FOLD && player.chips > 0;
   }

   private void raiseEvent() {
      if (isWaitingForPlayer()) {
         availableActions = legalActions(players[0]);
      }
      eventPending = true;
   }

   // The lowest card showing brings in; equal ranks go by suit.
   private int bringInSeat() {
      int seat = -1;
      for (int i = 0; i < rowCount; i++) {
         if (canAct(players[i]) && (seat < 0 || cardOrder(players[i].cards[2]) < cardOrder(players[seat].cards[2]))) {
            seat = i;
         }
      }
      return seat;
   }

   private static int cardOrder(int card) {
      // Rank first, then suit: the deuce of clubs is 0 and the ace of spades 51, so on equal ranks
      // clubs bring in.
      return Player.rankOf(card) * 4 + Player.suitOf(card);
   }

   // The best hand showing acts first; on equal hands the first in seat order.
   private int firstToAct() {
      int seat = -1;
      int best = -1;
      // Only the up cards 2 to 5 count. Returns -1 when nobody can act, which startStreet never
      // uses, as it needs two.
      int[] rank = new int[6];
      int[] order = new int[7];
      for (int i = 0; i < rowCount; i++) {
         if (canAct(players[i])) {
            int value = evaluate(players[i].cards, 2, 6, rank, order);
            if (value > best) {
               best = value;
               seat = i;
            }
         }
      }
      return seat;
   }

   private int betSize() {
      // Third and fourth street use the small bet and later streets twice as much: 10, 10, 20, 20,
      // 20.
      return state <= 4 ? smallBet : smallBet * 2;
   }

   int legalActions(Player player) {
      // The first action of the hand: no check or fold.
      if (state == 2 && currentBet == 0) {
         return BRING_IN | COMPLETE;
      }
      int actions = currentBet > player.betTotal ? FOLD | CALL : CHECK;
      // Four full bets or raises cap the street. A player who has acted and was not reopened by a
      // full raise may only call, check or fold.
      if (raises < 4 && !player.acted) {
         if (raises == 0) {
            actions |= state == 2 ? COMPLETE : BET;
         } else {
            actions |= RAISE;
         }
      }
      return actions;
   }

   // The betTotal the player reaches with a legal action
   private int targetOf(int action, Player player) {
      switch (action) {
         case BRING_IN:
            return bringIn;
         case CALL:
            return currentBet;
         case BET:
         case COMPLETE:
         case RAISE:
            // With raises 1 on sixth street and a small bet of 10, this is 2 * 20 = 40. A bring-in
            // counts as no raise, so completing reaches one small bet.
            return (raises + 1) * betSize();
         default:
            return player.betTotal;
      }
   }

   /**
    * What a legal action bit does for the player now: 0 if it is not legal, the all-in bit 128 for
    * a bet the player cannot cover.
    */
   int resolveAction(int action, Player player) {
      if ((legalActions(player) & action) == 0) {
         return 0;
      }
      // Short of the target, even a call becomes all-in.
      if (targetOf(action, player) - player.betTotal > player.chips) {
         return ALL_IN;
      }
      return action;
   }

   /**
    * Antes go through here as well, so they count in committed and in the side pots.
    */
   private void put(Player player, int amount) {
      player.chips -= amount;
      player.committed += amount;
      player.bet -= amount;
      pot += amount;
   }

   /**
    * The player at currentSeat acts (the human with the action from playerAction), then the next
    * player is raised, or the street ends.
    */
   private void act() {
      Player player = players[currentSeat];
      int action = currentSeat == 0 ? humanAction : decide(currentSeat);
      humanAction = -1;
      int resolved = resolveAction(action, player);
      if (resolved == 0) {
         // No choice, or an illegal one, folds facing a bet and otherwise checks.
         resolved = currentBet > player.betTotal ? FOLD : CHECK;
      }
      int amount = 0;
      if (resolved == ALL_IN) {
         amount = player.chips;
      } else if (resolved != FOLD) {
         amount = targetOf(resolved, player) - player.betTotal;
      }
      put(player, amount);
      player.betTotal += amount;
      if (player.betTotal > currentBet) {
         // Only a full bet or raise reopens the betting for those who have acted.
         if (player.betTotal >= targetOf(RAISE, player)) {
            raises++;
            for (int i = 0; i < rowCount; i++) {
               players[i].acted = false;
            }
         }
         currentBet = player.betTotal;
      }
      // The bring-in is forced, so it does not mark the hand as played by choice. handsLost
      // depends on this.
      if (amount > 0 && resolved != BRING_IN) {
         player.invested = true;
      }
      player.status = resolved;
      player.lastAmount = amount;
      player.acted = true;
      int live = 0;
      for (int i = 0; i < rowCount; i++) {
         if (players[i].status != FOLD) {
            live++;
         }
      }
      // Everyone else has folded: the hand ends at once, with no more cards.
      if (live == 1) {
         showdown();
         return;
      }
      for (int step = 1; step < rowCount; step++) {
         int next = (currentSeat + step) % rowCount;
         Player other = players[next];
         // The search goes clockwise from the actor. All-in players, and those who have acted and
         // matched, are passed over.
         if (canAct(other) && (!other.acted || other.betTotal < currentBet)) {
            currentSeat = next;
            raiseEvent();
            return;
         }
      }
      endStreet();
   }

   /**
    * An opponent's choice from its own cards against the best hand the others show, the price
    * against the pot, and some chance.
    */
   private int decide(int seat) {
      Player player = players[seat];
      int actions = legalActions(player);
      int[] rank = new int[6];
      int[] order = new int[7];
      int own = evaluate(player.cards, 0, 7, rank, order);
      // Hand type times 20 plus the top rank: a pair of kings is 51 and ace high is 32.
      int strength = rank[0] * 20 + rank[1];
      // Something better showing across the table
      for (int i = 0; i < rowCount; i++) {
         // rank is reused here; strength has already been taken from it.
         if (i != seat && players[i].status != FOLD && evaluate(players[i].cards, 2, 6, rank, order) > own) {
            strength -= 20;
            break;
         }
      }
      // Four to a flush is worth a draw while cards are to come.
      int[] suits = new int[4];
      for (int c = 0; c < 6; c++) {
         if (player.cards[c] >= 0) {
            suits[Player.suitOf(player.cards[c])]++;
         }
      }
      for (int s = 0; s < 4; s++) {
         if (suits[s] == 4 && player.cards[6] < 0) {
            strength += 15;
         }
      }
      // Chance moves strength by -15 to +15.
      int roll = strength + random.nextInt(31) - 15;
      int toCall = currentBet - player.betTotal;
      int aggressive = actions & (BET | RAISE | COMPLETE);
      if ((actions & BRING_IN) != 0) {
         return roll > 60 ? COMPLETE : BRING_IN;
      }
      // At most one of the three bits is set.
      if (roll > 70 && aggressive != 0) {
         return aggressive;
      }
      if (toCall == 0) {
         return CHECK;
      }
      // Calls when roll reaches the price as a percentage of the pot after calling, plus 5: 20
      // into 60 is 25, so 30 or more calls.
      return roll >= toCall * 100 / (pot + toCall) + 5 ? CALL : FOLD;
   }

   /**
    * Shares out the pot, side pot by side pot, to the best hands still in, and books the hand.
    */
   void showdown() {
      int[] values = new int[6];
      int[] order = new int[7];
      for (int i = 0; i < rowCount; i++) {
         Player player = players[i];
         if (player.status != FOLD) {
            // The cards are rewritten best five first, so after this they no longer follow the
            // deal layout of down and up cards.
            values[i] = evaluate(player.cards, 0, 7, player.handRank, order);
            for (int c = 0; c < 7; c++) {
               player.cards[c] = order[c];
            }
         }
      }
      // Each side pot runs from the last level up to the next smallest amount put in by a player
      // still in, and goes to the best hands of those who put in that much.
      int floor = 0;
      while (true) {
         // Example: A is all in for 30, B has put in 100, and C folded after 50. The first pot, up
         // to 30, is 90 for the best of A and B. The second, 30 to 100, is 70 + 20 = 90 for B.
         int top = Integer.MAX_VALUE;
         for (int i = 0; i < rowCount; i++) {
            if (players[i].status != FOLD && players[i].committed > floor && players[i].committed < top) {
               top = players[i].committed;
            }
         }
         if (top == Integer.MAX_VALUE) {
            break;
         }
         int share = 0;
         int best = -1;
         int winners = 0;
         for (int i = 0; i < rowCount; i++) {
            Player player = players[i];
            share += Math.min(player.committed, top) - Math.min(player.committed, floor);
            if (player.status != FOLD && player.committed >= top) {
               if (values[i] > best) {
                  best = values[i];
                  winners = 0;
               }
               if (values[i] == best) {
                  winners++;
               }
            }
         }
         // Equal hands split; an odd chip goes to the first winner in seat order.
         int odd = share % winners;
         for (int i = 0; i < rowCount; i++) {
            Player player = players[i];
            if (player.status != FOLD && player.committed >= top && values[i] == best) {
               player.winnings += share / winners + odd;
               odd = 0;
            }
         }
         floor = top;
      }
      for (int i = 0; i < rowCount; i++) {
         Player player = players[i];
         // bet becomes the net result of the hand.
         player.bet += player.winnings;
         if (player.status == FOLD) {
            if (player.invested) {
               player.handsLost++;
            } else {
               player.handsFolded++;
            }
            continue;
         }
         player.showdowns++;
         player.handTypeCounts[player.handRank[0] - 1]++;
         player.status = SHOWN;
         if (player.winnings > 0) {
            player.status = WON;
            player.handsWon++;
            player.handTypeWins[player.handRank[0] - 1]++;
            player.bestWin = Math.max(player.bestWin, player.bet);
         }
      }
      state = 12;
      currentSeat = -1;
      raiseEvent();
   }

   /**
    * The winnings go into the chips and the hand's result is set: the end of the game, a broke
    * opponent, or a rise of the antes.
    */
   private void finishHand() {
      // Winnings reach chips only here, after the canvas has shown the hand.
      for (int i = 0; i < rowCount; i++) {
         Player player = players[i];
         player.chips += player.winnings;
         player.winnings = 0;
         player.peakChips = Math.max(player.peakChips, player.chips);
      }
      state = 0;
      boolean broke = false;
      for (int i = 1; i < rowCount; i++) {
         if (players[i].chips == 0) {
            broke = true;
         }
      }
      if (variant < 3) {
         if (players[0].chips == 0) {
            state = 13;
            result = 5;
         } else if (broke) {
            result = 7;
         }
         return;
      }
      int left = 0;
      for (int i = 1; i < rowCount; i++) {
         if (players[i].chips == 0) {
            // Marked so that startRound keeps them out of play at the end of players.
            players[i].status = BUSTED;
         } else {
            left++;
         }
      }
      handsAtLevel++;
      if (players[0].chips == 0 || left == 0) {
         state = 13;
         result = 2;
      } else if (broke) {
         result = 6;
      } else if (handsAtLevel >= ((options & 8) != 0 ? LEVEL_HANDS / 2 : LEVEL_HANDS)) {
         result = 4;
      }
   }

   /**
    * Called by the canvas once it has shown the result: the antes rise (4) or broke opponents are
    * replaced (7).
    */
   void proceed() {
      if (result == 4) {
         level++;
         handsAtLevel = 0;
         setLimits();
      }
      if (result == 7) {
         for (int i = 1; i < rowCount; i++) {
            if (players[i].chips == 0) {
               players[i] = newOpponent(players[i].seat);
            }
         }
      }
      result = 0;
   }

   // Leaving a cash game: winnings not yet in chips are added; chips in a running hand are lost.
   void endCashGame() {
      players[0].chips += players[0].winnings;
      players[0].winnings = 0;
      state = 13;
   }

   /**
    * Places the human: first with every chip, otherwise behind everyone still in and behind those
    * who went broke in the same hand with a bigger stack before it.
    */
   void endTournament() {
      Player human = players[0];
      human.place = 1;
      if (human.chips > 0) {
         return;
      }
      for (int i = 1; i < rowCount; i++) {
         // committed comes from the last hand, so among those who went broke in it, more put in
         // means a bigger stack. Opponents who went out earlier sit beyond rowCount and are not
         // counted.
         if (players[i].chips > 0 || players[i].committed > human.committed) {
            human.place++;
         }
      }
   }

   /**
    * Finds the best five of cards[from..to-1] (empty slots are -1). Fills rank with the hand type
    * (1 high card to 9 straight flush) and the five ranks that break ties, and order with the best
    * five first, in the groups the results table draws, then the rest. Returns a value that orders
    * hands.
    */
   static int evaluate(int[] cards, int from, int to, int[] rank, int[] order) {
      int[] sorted = new int[7];
      int count = 0;
      for (int i = from; i < to; i++) {
         if (cards[i] >= 0) {
            sorted[count++] = cards[i];
         }
      }
      // Highest rank first
      for (int i = 1; i < count; i++) {
         // Insertion sort by rank then suit, highest first, so pick takes the higher suit first on
         // equal ranks.
         for (int j = i; j > 0 && cardOrder(sorted[j]) > cardOrder(sorted[j - 1]); j--) {
            int card = sorted[j];
            sorted[j] = sorted[j - 1];
            sorted[j - 1] = card;
         }
      }
      int[] counts = new int[13];
      int[] suits = new int[4];
      int ranks = 0;
      for (int i = 0; i < count; i++) {
         counts[Player.rankOf(sorted[i])]++;
         suits[Player.suitOf(sorted[i])]++;
         ranks |= 1 << Player.rankOf(sorted[i]);
      }
      int flushSuit = -1;
      int flushRanks = 0;
      for (int s = 0; s < 4; s++) {
         // Seven cards hold at most one suit with five or more cards.
         if (suits[s] >= 5) {
            flushSuit = s;
            for (int i = 0; i < count; i++) {
               if (Player.suitOf(sorted[i]) == s) {
                  flushRanks |= 1 << Player.rankOf(sorted[i]);
               }
            }
         }
      }
      int quads = -1;
      int trips = -1;
      int pair = -1;
      int secondPair = -1;
      // Scans from the top. A second set of trips lands in pair, making a full house; a third pair
      // is left for the kickers.
      for (int r = 12; r >= 0; r--) {
         if (counts[r] == 4 && quads < 0) {
            quads = r;
         } else if (counts[r] == 3 && trips < 0) {
            trips = r;
         } else if (counts[r] >= 2) {
            if (pair < 0) {
               pair = r;
            } else if (secondPair < 0) {
               secondPair = r;
            }
         }
      }
      boolean[] used = new boolean[count];
      int picked = 0;
      int type;
      int top;
      if (flushSuit >= 0 && (top = straightTop(flushRanks)) >= 0) {
         type = 9;
         picked = pickStraight(sorted, count, used, order, top, flushSuit);
      } else if (quads >= 0) {
         type = 8;
         picked = pick(sorted, count, used, order, picked, quads, -1, 4);
      } else if (trips >= 0 && pair >= 0) {
         type = 7;
         picked = pick(sorted, count, used, order, picked, trips, -1, 3);
         picked = pick(sorted, count, used, order, picked, pair, -1, 2);
      } else if (flushSuit >= 0) {
         type = 6;
         for (int r = 12; r >= 0 && picked < 5; r--) {
            picked = pick(sorted, count, used, order, picked, r, flushSuit, 1);
         }
      } else if ((top = straightTop(ranks)) >= 0) {
         type = 5;
         picked = pickStraight(sorted, count, used, order, top, -1);
      } else if (trips >= 0) {
         type = 4;
         picked = pick(sorted, count, used, order, picked, trips, -1, 3);
      } else if (secondPair >= 0) {
         type = 3;
         picked = pick(sorted, count, used, order, picked, pair, -1, 2);
         picked = pick(sorted, count, used, order, picked, secondPair, -1, 2);
      } else if (pair >= 0) {
         type = 2;
         picked = pick(sorted, count, used, order, picked, pair, -1, 2);
      } else {
         type = 1;
      }
      // Kickers up to five cards, then the cards that do not play
      for (int i = 0; i < count && picked < 5; i++) {
         if (!used[i]) {
            used[i] = true;
            order[picked++] = sorted[i];
         }
      }
      rank[0] = type;
      int value = type;
      for (int i = 0; i < 5; i++) {
         rank[i + 1] = i < picked ? Player.rankOf(order[i]) : 0;
         // The type, then five ranks of 4 bits each: kings and fives with an ace is 0x3BB33C.
         // Empty places are 0, the same as a deuce.
         value = value << 4 | rank[i + 1];
      }
      for (int i = 0; i < count; i++) {
         if (!used[i]) {
            order[picked++] = sorted[i];
         }
      }
      // Filled with -1 up to seven, as showdown copies all seven.
      while (picked < 7) {
         order[picked++] = -1;
      }
      return value;
   }

   // The top rank of the highest straight in a rank mask, 3 for five-high (ace low), -1 for none
   private static int straightTop(int ranks) {
      for (int top = 12; top >= 4; top--) {
         // Five ranks ending at top: top 12 is 0x1f << 8, ten to ace.
         int need = 0x1f << (top - 4);
         if ((ranks & need) == need) {
            return top;
         }
      }
      int wheel = 0xf | 1 << 12;
      // Ace with deuce to five. Top 3 ranks it below a six-high straight.
      return (ranks & wheel) == wheel ? 3 : -1;
   }

   private static int pickStraight(int[] sorted, int count, boolean[] used, int[] order, int top, int suit) {
      int picked = 0;
      for (int r = top; r > top - 5; r--) {
         // -1, past the deuce, is the ace of the wheel.
         picked = pick(sorted, count, used, order, picked, r < 0 ? 12 : r, suit, 1);
      }
      return picked;
   }

   // Takes the first n unused cards of the rank (and suit, unless -1) into order.
   private static int pick(int[] sorted, int count, boolean[] used, int[] order, int picked, int rank, int suit,
         int n) {
      for (int i = 0; i < count && n > 0; i++) {
         if (!used[i] && Player.rankOf(sorted[i]) == rank && (suit < 0 || Player.suitOf(sorted[i]) == suit)) {
            used[i] = true;
            order[picked++] = sorted[i];
            n--;
         }
      }
      return picked;
   }
}
