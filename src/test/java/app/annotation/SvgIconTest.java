/*
 * Checks that SvgIcon sizes itself from the drawn content, truncating fractions, paints at the x
 * and y it is given, and lets loading errors through as their own exception types.
 */
package app.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class SvgIconTest {

   private static final String SVG = "<svg xmlns='http://www.w3.org/2000/svg' width='40' height='30'>"
         + "<rect x='5' y='5' width='23.8' height='15.2' fill='red'/></svg>";

   @Test
   public void streamIconHasTruncatedBoundsAndPaintsAtItsPlace() {
      SvgIcon icon = new SvgIcon(new ByteArrayInputStream(SVG.getBytes(StandardCharsets.UTF_8)));
      // The size follows the rectangle's 23.8 by 15.2 rather than the declared 40 by 30, with
      // fractions dropped, giving 23 by 15.
      assertEquals(23, icon.getIconWidth());
      assertEquals(15, icon.getIconHeight());
      BufferedImage image = new BufferedImage(50, 50, BufferedImage.TYPE_INT_ARGB);
      // Painted with offset 5,5 into a transparent 50 by 50 image: pixel 15,15 falls inside the
      // rectangle, while 2,2 lies before the paint origin and stays untouched.
      icon.paintIcon(null, image.createGraphics(), 5, 5);
      assertEquals(Color.RED.getRGB(), image.getRGB(15, 15));
      assertEquals(0, image.getRGB(2, 2));
   }

   @Test
   public void errorsEscapeUnwrapped() {
      try {
         new SvgIcon("/no/such.svg");
         fail();
      } catch (Exception e) {
         // A missing path surfaces as FileNotFoundException itself, and truncated markup as an
         // IOException.
         assertTrue(e.toString(), e instanceof FileNotFoundException);
      }
      try {
         new SvgIcon(new ByteArrayInputStream("<svg".getBytes(StandardCharsets.UTF_8)));
         fail();
      } catch (Exception e) {
         assertTrue(e.toString(), e instanceof IOException);
      }
   }
}
