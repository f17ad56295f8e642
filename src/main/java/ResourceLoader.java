import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Loads the pictures into CardStudCanvas.images (image n is /n.png) and, one item a step, the
 * start-up list: the first picture, every picture the canvas draws, then the fonts.
 */
public final class ResourceLoader
{
   // The title picture (16) comes second so that it shows while the rest loads.
   private static final int[] STARTUP_IMAGES = {0, 16, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 18, 19, 20, 45};
   /**
    * Index of the next item. It goes past the list once the fonts are made.
    */
   private int next = 0;
   private int[] items;

   public void load(int id) {
      try {
         CardStudCanvas.images[id] = Image.createImage("/" + id + ".png");
      } catch (Exception ex) {
         // A picture that fails leaves its slot as it was, and loading goes on.
         System.out.println("ERROR: Couldn't load image " + id + " " + ex);
      }
   }

   /**
    * Loads the next item. Returns 1 after the first picture (the canvas then holds it for 2 s), 2
    * while more remain, and -1 once everything, the fonts last, is in.
    */
   public int step() {
      if (items == null) {
         // The header picture and the six decorations depend on the profile's level, known by now.
         items = new int[STARTUP_IMAGES.length + 7];
         System.arraycopy(STARTUP_IMAGES, 0, items, 0, STARTUP_IMAGES.length);
         items[STARTUP_IMAGES.length] = CardStudCanvas.headerImageId;
         for (int i = 0; i < 6; i++) {
            items[STARTUP_IMAGES.length + 1 + i] = CardStudCanvas.decorImageBase + i;
         }
      }
      if (next < items.length) {
         load(items[next]);
         next++;
         // The timer starts when the first picture is in, for the canvas's 2 s hold.
         if (next == 1) {
            CardStudCanvas.idleTimer = System.currentTimeMillis();
            return 1;
         }
         return 2;
      }
      Font plain = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
      Font bold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
      Font small = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      Font smallBold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
      CardStudCanvas.listFont = new GameFont(bold, 0xffffff);
      CardStudCanvas.listFontSelected = new GameFont(bold, 0xffd040);
      CardStudCanvas.textFont = new GameFont(small, 0xffffff);
      CardStudCanvas.textFontSelected = new GameFont(smallBold, 0xffd040);
      CardStudCanvas.labelFont = new GameFont(plain, 0xffffff);
      next++;
      return -1;
   }

   // 0 to 256 as the list loads
   public int progress() {
      if (items == null) {
         return 0;
      }
      // Capped at 256 once the fonts are in. With 27 items, 13 loaded gives 123.
      return Math.min(next, items.length) * 256 / items.length;
   }
}
