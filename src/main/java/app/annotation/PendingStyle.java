package app.annotation;

import java.awt.Color;

import sferyx.administration.editors.CustomHTMLEditorKit;

/**
 * Editor kit of the rich text panel that also holds the style waiting for the next typed text: font
 * size (as the size shown minus 1, -1 for none), colour, face, bold, italic and underline (null for
 * none). PendingStyleFilter uses them up on one insertion.
 */
class PendingStyle extends CustomHTMLEditorKit {

   final EditorPlugin plugin;
   private int fontSize = -1;
   private Color color;
   private String face;
   private Boolean bold;
   private Boolean italic;
   private Boolean underline;

   PendingStyle(EditorPlugin plugin) {
      super();
      this.plugin = plugin;
   }

   int getFontSize() {
      return fontSize;
   }

   void setFontSize(int fontSize) {
      this.fontSize = fontSize;
   }

   Color getColor() {
      return color;
   }

   void setColor(Color color) {
      this.color = color;
   }

   String getFace() {
      return face;
   }

   void setFace(String face) {
      this.face = face;
   }

   Boolean getBold() {
      return bold;
   }

   void setBold(Boolean bold) {
      this.bold = bold;
   }

   Boolean getItalic() {
      return italic;
   }

   void setItalic(Boolean italic) {
      this.italic = italic;
   }

   Boolean getUnderline() {
      return underline;
   }

   void setUnderline(Boolean underline) {
      this.underline = underline;
   }

}
