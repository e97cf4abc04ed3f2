/*
 * Swing component holding one AWT Canvas that fills it through BorderLayout. After each paint it
 * queues one shared BoundsUpdater on the event thread, which clips the canvas to the visible
 * region.
 */
package app.annotation;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.SwingUtilities;

public class CanvasPanel extends javax.swing.JComponent {
    
    /** Creates a new instance of CanvasPanel */
    public CanvasPanel() {
        super();
        canvas.setBackground(Color.GREEN);
        setLayout(new BorderLayout());
        add(canvas);
    }
    /**
     * Field initializers run after super() and before the rest of the constructor, so canvas
     * already exists when add(canvas) runs.
     */
    Canvas canvas = new Canvas();
    Rectangle visibleRect = new Rectangle();
    Runnable updater = new BoundsUpdater(this);
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        SwingUtilities.invokeLater(updater);
    }
}
