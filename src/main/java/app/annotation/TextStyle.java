/*
 * Shared holder of one font and one colour, reached through a single static instance. Size,
 * family, bold and italic are read from the stored font, so setFont must be called before any of
 * those getters.
 */
package app.annotation;

import java.awt.Color;
import java.awt.Font;

public class TextStyle {

   private static final TextStyle instance = new TextStyle();

   public static TextStyle getInstance() {
      return instance;
   }

   private Font font;
   private Color color;

   public int getFontSize() {
      return this.font.getSize();
   }

   public Color getColor() {
      return this.color;
   }

   public String getFontFamily() {
      return this.font.getFamily();
   }

   public boolean isItalic() {
      return this.font.isItalic();
   }

   public boolean isBold() {
      return this.font.isBold();
   }

   public void setColor(Color c) {
      this.color = c;
   }

   public void setFont(Font font) {
      this.font = font;
   }

}
