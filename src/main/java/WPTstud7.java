import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts. The canvas is created once; it shows itself and runs the frame loop.
 */
public final class WPTstud7 extends MIDlet
{
   CardStudCanvas canvas;

   protected void startApp() {
      if (canvas == null) {
         // The first start only builds the canvas, which makes itself current; a later start, as
         // after a pause, puts it back on the display.
         canvas = new CardStudCanvas(this);
         return;
      }
      Display.getDisplay(this).setCurrent(canvas);
   }

   protected void pauseApp() {}

   protected void destroyApp(boolean unconditional) {}

   /**
    * Called by the canvas once the closing splash has run.
    */
   public void quit() {
      destroyApp(true);
      notifyDestroyed();
   }
}
