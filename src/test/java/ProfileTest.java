/*
 * Round-trips one profile through save and load over an in-memory byte stream, into a profile
 * built with other values. It then checks that every scalar and every array comes back, together
 * with the add and keep-larger rules of the stats.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class ProfileTest
{
   @Test
   public void saveAndLoadKeepEveryFieldAndStatsKeepTheirRule() throws Exception {
      profile saved = new profile("Ann", 1234);
      saved.level = 2;
      saved.savedTourney = 5;
      saved.savedVariant = 9;
      int[][] arrays = {saved.stats, saved.placeCounts, saved.handCounts, saved.handWins};
      for (int a = 0; a < arrays.length; a++) {
         for (int i = 0; i < arrays[a].length; i++) {
            // Each array gets distinct values a*100+i+1, so a value read into the wrong place
            // shows up; stats[0] starts at 1, stats[4] at 5 and stats[9] at 10.
            arrays[a][i] = a * 100 + i + 1;
         }
      }
      saved.addStat(4, 10);
      saved.updateStat(0, 50);
      saved.updateStat(9, 5);
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      saved.save(new DataOutputStream(bytes));
      profile loaded = new profile("x", 0);
      loaded.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
      assertEquals("Ann", loaded.name);
      assertEquals(1234, loaded.money);
      assertEquals(2, loaded.level);
      assertEquals(5, loaded.savedTourney);
      assertEquals(9, loaded.savedVariant);
      // addStat adds, giving 5 + 10 = 15. updateStat keeps the larger value, so 50 replaces 1 in
      // stats[0], while 5 leaves 10 in stats[9].
      assertEquals(15, loaded.stats[4]);
      assertEquals(50, loaded.stats[0]);
      assertEquals(10, loaded.stats[9]);
      assertArrayEquals(saved.stats, loaded.stats);
      assertArrayEquals(saved.placeCounts, loaded.placeCounts);
      assertArrayEquals(saved.handCounts, loaded.handCounts);
      assertArrayEquals(saved.handWins, loaded.handWins);
   }
}
