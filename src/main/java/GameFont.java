import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A MIDP font in one colour. It places text by the anchor itself, so VCENTER (2) and BASELINE (64)
 * work as well as TOP and BOTTOM.
 */
public final class GameFont
{
   final Font font;
   final int colour;

   GameFont(Font font, int colour) {
      this.font = font;
      this.colour = colour;
   }

   public int getHeight() {
      return font.getHeight();
   }

   public int stringWidth(String text) {
      return font.stringWidth(text);
   }

   public int substringWidth(String text, int offset, int length) {
      return font.substringWidth(text, offset, length);
   }

   public void drawString(Graphics graphics, String text, int x, int y, int anchor) {
      if (text == null) {
         return;
      }
      graphics.setFont(font);
      graphics.setColor(colour);
      // MIDP does not accept VCENTER for text, so the anchor is worked out here and the platform
      // always gets TOP | LEFT. A string 41 wide centred at x 100 starts at 80.
      if ((anchor & Graphics.HCENTER) != 0) {
         x -= font.stringWidth(text) / 2;
      } else if ((anchor & Graphics.RIGHT) != 0) {
         x -= font.stringWidth(text);
      }
      if ((anchor & Graphics.VCENTER) != 0) {
         y -= font.getHeight() / 2;
      } else if ((anchor & Graphics.BOTTOM) != 0) {
         y -= font.getHeight();
      } else if ((anchor & Graphics.BASELINE) != 0) {
         y -= font.getBaselinePosition();
      }
      graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
   }

   public void drawChar(Graphics graphics, char ch, int x, int y, int anchor) {
      drawString(graphics, String.valueOf(ch), x, y, anchor);
   }

   /**
    * Draws the text from (x, y) top left, cut at the last character that fits in width.
    */
   public void drawStringFit(Graphics graphics, String text, int x, int y, int width) {
      int length = text.length();
      // Shrinks one character at a time. If not even the first character fits, an empty string is
      // drawn.
      while (length > 0 && font.substringWidth(text, 0, length) > width) {
         length--;
      }
      drawString(graphics, text.substring(0, length), x, y, Graphics.TOP | Graphics.LEFT);
   }
}
