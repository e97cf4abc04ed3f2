/*
 * Mutable holder of a ToolOverlay's drawing settings; a new instance starts with both gaps at zero
 * and every line kind and the outline hidden, from Java's field defaults, until the setters change
 * them.
 */
package app.annotation;

/**
 * How a ToolOverlay draws: the gaps between grid lines, which lines, and the outline.
 */
class OverlayOptions {

   /**
    * Gaps are stored exactly as given, with no check for zero or negative values.
    */
   private int horizontalGap;
   private int verticalGap;
   private boolean horizontalLinesVisible;
   private boolean verticalLinesVisible;
   private boolean outlineVisible;

   OverlayOptions() {
      super();
   }

   void setHorizontalGap(int gap) {
      this.horizontalGap = gap;
   }

   int getHorizontalGap() {
      return horizontalGap;
   }

   void setVerticalGap(int gap) {
      this.verticalGap = gap;
   }

   int getVerticalGap() {
      return verticalGap;
   }

   void setHorizontalLinesVisible(boolean visible) {
      this.horizontalLinesVisible = visible;
   }

   boolean isHorizontalLinesVisible() {
      return horizontalLinesVisible;
   }

   void setVerticalLinesVisible(boolean visible) {
      this.verticalLinesVisible = visible;
   }

   boolean isVerticalLinesVisible() {
      return verticalLinesVisible;
   }

   void setOutlineVisible(boolean visible) {
      this.outlineVisible = visible;
   }

   boolean isOutlineVisible() {
      return outlineVisible;
   }

}
