/*
 * A Graphics whose every drawing, clipping and state call does nothing: setters discard their
 * argument, getters return null, each drawImage reports completion, and create hands back another
 * such instance, so painting code can run without producing output.
 */
package app.annotation;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.ImageObserver;
import java.text.AttributedCharacterIterator;

/**
 * Graphics that draws nothing and keeps no state.
 */
class NullGraphics extends Graphics {

   NullGraphics() {
      super();
   }

   /**
    * Returns a fresh instance rather than a copy, because there is no state to copy.
    */
   public Graphics create() {
      return new NullGraphics();
   }

   public void translate(int x, int y) {
   }

   /**
    * Null rather than a default colour, so a caller that reads the colour back after setColor gets
    * null, not what it set.
    */
   public Color getColor() {
      return null;
   }

   public void setColor(Color c) {
   }

   public void setPaintMode() {
   }

   public void setXORMode(Color c) {
   }

   public Font getFont() {
      return null;
   }

   public void setFont(Font font) {
   }

   /**
    * Null, so text measured through this object has no metrics to work from.
    */
   public FontMetrics getFontMetrics(Font f) {
      return null;
   }

   /**
    * Null is how Graphics reports that no clip is set, so callers treat the whole area as visible.
    */
   public Rectangle getClipBounds() {
      return null;
   }

   public void clipRect(int x, int y, int width, int height) {
   }

   public void setClip(int x, int y, int width, int height) {
   }

   public Shape getClip() {
      return null;
   }

   public void setClip(Shape clip) {
   }

   public void copyArea(int x, int y, int width, int height, int dx, int dy) {
   }

   public void drawLine(int x1, int y1, int x2, int y2) {
   }

   public void fillRect(int x, int y, int width, int height) {
   }

   public void clearRect(int x, int y, int width, int height) {
   }

   public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
   }

   public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
   }

   public void drawOval(int x, int y, int width, int height) {
   }

   public void fillOval(int x, int y, int width, int height) {
   }

   public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
   }

   public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
   }

   public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
   }

   public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
   }

   public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
   }

   public void drawString(String str, int x, int y) {
   }

   public void drawString(AttributedCharacterIterator iterator, int x, int y) {
   }

   /**
    * Returning true tells the caller that the image is fully drawn, so no ImageObserver update
    * follows; every drawImage overload below does the same.
    */
   public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
      return true;
   }

   public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
      return true;
   }

   public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
      return true;
   }

   public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
      return true;
   }

   public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
         ImageObserver observer) {
      return true;
   }

   public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
         Color bgcolor, ImageObserver observer) {
      return true;
   }

   /**
    * There is nothing to release, so a disposed instance, or one made by create, can still be
    * called.
    */
   public void dispose() {
   }

}
