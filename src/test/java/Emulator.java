import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: starts WPTstud7 in MicroEmulator as the host does (no window, a memory record
 * store, the MIDlet loaded by the emulator's class loader), drives the canvas by key codes and
 * reads its fields.
 */
final class Emulator
{
   static final int LEFT_SOFT = -6;
   static final int RIGHT_SOFT = -7;
   final Displayable canvas;
   // The start-up as seen: screen/loadState pairs in order, and the loading progress values
   final List<String> startScreens = new ArrayList<String>();
   final List<Integer> progress = new ArrayList<Integer>();

   private Emulator(Displayable canvas) {
      this.canvas = canvas;
   }

   /**
    * Starts the MIDlet and waits for the main menu. A record store from an earlier run is handed
    * on, as a phone keeps it between runs.
    */
   static Emulator start(RecordStoreManager store) throws Exception {
      // Runs the MIDlet with no window; the emulator loads it with its own class loader.
      Headless.main(new String[] {"WPTstud7"});
      if (store != null) {
         ((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(store);
      }
      long end = System.currentTimeMillis() + 20000;
      // The class is compared by name, because the test's own CardStudCanvas class would not match
      // the one the emulator loaded.
      while (current() == null || !current().getClass().getName().equals("CardStudCanvas")) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("the canvas did not show");
         }
         Thread.sleep(20);
      }
      Emulator emulator = new Emulator(current());
      while (emulator.intValue("screen") != 4 && System.currentTimeMillis() < end) {
         String seen = emulator.intValue("screen") + "/" + emulator.intValue("loadState");
         // Only changes are recorded, so startScreens is the sequence of distinct screen/loadState
         // pairs.
         if (emulator.startScreens.isEmpty() || !emulator.startScreens.get(emulator.startScreens.size() - 1).equals(seen)) {
            emulator.startScreens.add(seen);
         }
         emulator.progress.add(emulator.intValue("loadPercent"));
         Thread.sleep(20);
      }
      // The loop above can stop at the deadline without the menu; this turns that case into a
      // failure.
      emulator.waitFor("main menu", () -> emulator.intValue("screen") == 4);
      return emulator;
   }

   static Displayable current() {
      return display() == null ? null : display().getCurrent();
   }

   static DisplayAccess display() {
      return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
   }

   int code(int gameAction) {
      return ((Canvas) canvas).getKeyCode(gameAction);
   }

   // A press that the next frame sees, then released
   void key(int code) throws InterruptedException {
      hold(code, 0);
   }

   void hold(int code, int millis) throws InterruptedException {
      // Waiting until frameCount passes frame + 1 ensures at least one whole frame ran with the
      // key down, so the press is not missed.
      long frame = ((Long) get("frameCount")).longValue();
      display().keyPressed(code);
      Thread.sleep(millis);
      waitFor("a frame", () -> ((Long) get("frameCount")).longValue() > frame + 1);
      display().keyReleased(code);
      // The pause lets the release be seen before the next press.
      Thread.sleep(120);
   }

   // Moves the selection to a row and selects it
   void choose(int row) throws InterruptedException {
      for (int moves = 0; intValue("selectedItem") != row; moves++) {
         // More than 12 moves means the row is not on the screen, which fails the test instead of
         // looping forever.
         if (moves > 12) {
            throw new AssertionError("no row " + row + " on screen " + intValue("screen"));
         }
         key(code(intValue("selectedItem") < row ? Canvas.DOWN : Canvas.UP));
      }
      key(code(Canvas.FIRE));
   }

   void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
      waitFor(what, condition, 20000);
   }

   void waitFor(String what, BooleanSupplier condition, long millis) throws InterruptedException {
      long end = System.currentTimeMillis() + millis;
      while (!condition.getAsBoolean()) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("timed out waiting for " + what + " on screen " + intValue("screen"));
         }
         Thread.sleep(20);
      }
   }

   /**
    * A field of the canvas by a dotted path, with [n] for an array element: "profile.money",
    * "currentGame.players[0].chips".
    */
   Object get(String path) {
      Object target = canvas;
      for (String part : path.split("\\.")) {
         int index = -1;
         if (part.endsWith("]")) {
            // "players[0]" gives index 0 and field "players"; only one index per part is read.
            index = Integer.parseInt(part.substring(part.indexOf('[') + 1, part.length() - 1));
            part = part.substring(0, part.indexOf('['));
         }
         target = read(target, part);
         if (index >= 0) {
            target = Array.get(target, index);
         }
      }
      return target;
   }

   int intValue(String path) {
      // Works only for int fields; frameCount is a long and is read through get.
      return ((Integer) get(path)).intValue();
   }

   void set(String path, Object value) {
      int dot = path.lastIndexOf('.');
      // The last part must be a plain field name; an array element cannot be set this way.
      Object target = dot < 0 ? canvas : get(path.substring(0, dot));
      try {
         field(target, path.substring(dot + 1)).set(target, value);
      } catch (Exception ex) {
         throw new AssertionError(ex);
      }
   }

   Object call(String method, int argument) {
      try {
         // Finds only methods declared on the canvas class that take a single int.
         Method found = canvas.getClass().getDeclaredMethod(method, int.class);
         found.setAccessible(true);
         return found.invoke(canvas, argument);
      } catch (Exception ex) {
         throw new AssertionError(ex);
      }
   }

   // The wrapped text lines on the screen
   String text() {
      return get("listItems").toString();
   }

   private static Object read(Object target, String name) {
      try {
         return field(target, name).get(target);
      } catch (Exception ex) {
         throw new AssertionError(ex);
      }
   }

   private static Field field(Object target, String name) throws NoSuchFieldException {
      // getDeclaredField looks only at the object's own class, not its superclasses; setAccessible
      // reaches private fields.
      Field field = target.getClass().getDeclaredField(name);
      field.setAccessible(true);
      return field;
   }
}
