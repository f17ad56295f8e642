import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One of the three save slots: the player's name, money, level, a saved tournament stage and the
 * statistics. save and load write and read every field in the same order.
 */
public final class profile
{
   String name;
   int money;
   int level;
   int savedTourney;
   int savedVariant;
   // 0 best bankroll, 1 titles, 2 tournaments entered, 3 prizes, 4 hands, 5 showdown losses,
   // 6 won, 7 folded, 8 lost, 9 biggest win, 10 bank top-ups
   int[] stats = new int[11];
   /**
    * These lengths are part of the save format: no count is written, so changing one misreads
    * every save made before.
    */
   int[] placeCounts = new int[6];
   int[] handCounts = new int[9];
   int[] handWins = new int[9];

   profile(String name, int money) {
      this.name = name;
      this.money = money;
   }

   void addStat(int stat, int amount) {
      stats[stat] += amount;
   }

   // Keeps the larger of the stored and the new value
   void updateStat(int stat, int value) {
      if (value > stats[stat]) {
         stats[stat] = value;
      }
   }

   /**
    * The write order must match load field for field; one field written and not read shifts every
    * later value.
    */
   void save(DataOutputStream out) throws IOException {
      out.writeUTF(name);
      out.writeInt(money);
      out.writeInt(level);
      out.writeInt(savedTourney);
      out.writeInt(savedVariant);
      writeInts(out, stats);
      writeInts(out, placeCounts);
      writeInts(out, handCounts);
      writeInts(out, handWins);
   }

   void load(DataInputStream in) throws IOException {
      name = in.readUTF();
      money = in.readInt();
      level = in.readInt();
      savedTourney = in.readInt();
      savedVariant = in.readInt();
      readInts(in, stats);
      readInts(in, placeCounts);
      readInts(in, handCounts);
      readInts(in, handWins);
   }

   private static void writeInts(DataOutputStream out, int[] values) throws IOException {
      for (int i = 0; i < values.length; i++) {
         out.writeInt(values[i]);
      }
   }

   /**
    * Fills exactly values.length ints, so the reader's array must be as long as the writer's was.
    */
   private static void readInts(DataInputStream in, int[] values) throws IOException {
      for (int i = 0; i < values.length; i++) {
         values[i] = in.readInt();
      }
   }
}
