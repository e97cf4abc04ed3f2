/*
 * Stand-in for CustomHighlighter of the commercial sferyx HTML editor (sferyx.administration.editors),
 * which no registry serves. Built on Swing's DefaultHighlighter with only the members the project calls.
 */
package sferyx.administration.editors;

import java.awt.Graphics;

import javax.swing.text.DefaultHighlighter;

/**
 * Highlighter whose painting can be suspended.
 */
public class CustomHighlighter extends DefaultHighlighter {

   public boolean suspendPainting;

   @Override
   public void paint(Graphics g) {
      if (!suspendPainting) {
         super.paint(g);
      }
   }

}
