/**
 * One player at the table and the books the canvas reads. Cards are 0 to 51: rank (0 a deuce to
 * 12 an ace) is card % 13 and suit (0 clubs, 1 diamonds, 2 hearts, 3 spades) is card / 13.
 */
public final class Player
{
   String name;
   int chips;
   /**
    * -1 when out of play, as a busted tournament opponent is set by startRound.
    */
   int seat = -1;
   // 0, 1 and 6 face down, 2 to 5 face up; -1 is no card
   int[] cards = new int[7];
   // [0] the hand type, 1 high card to 9 straight flush, then the five ranks that break ties
   int[] handRank = new int[6];
   // The last action bit, 256 won or 1024 lost at the end of the hand, 512 busted
   int status;
   // Net of this hand: negative as chips go in
   int bet;
   // Put in on this street
   int betTotal;
   /**
    * Chips put in by the last action.
    */
   int lastAmount;
   // Won this hand, not yet in chips
   int winnings;
   /**
    * Largest net gain of a hand the player won: bet after the winnings are added.
    */
   int bestWin;
   int peakChips;
   /**
    * Finishing place in a tournament, 1 the winner. Set only for the human.
    */
   int place;
   int handsWon;
   int handsFolded;
   int handsLost;
   int showdowns;
   /**
    * Indexed by hand type minus 1, so 0 high card to 8 straight flush.
    */
   int[] handTypeCounts = new int[9];
   int[] handTypeWins = new int[9];
   int flags;
   // Put in this hand, whether any of it by choice (not ante or bring-in), and acted since the
   // last full bet or raise
   int committed;
   boolean invested;
   boolean acted;

   Player() {
      for (int i = 0; i < 7; i++) {
         cards[i] = -1;
      }
   }

   void setFlags(int flags) {
      this.flags = flags;
   }

   static int rankOf(int card) {
      return card % 13;
   }

   static int suitOf(int card) {
      return card / 13;
   }
}
