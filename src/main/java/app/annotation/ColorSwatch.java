/*
 * Clickable square color swatch that takes part in a single-selection group. Selecting it clears
 * every item the shared SelectionModel holds and makes this swatch the group's only item, and a
 * selected swatch paints a black border over its color.
 */
package app.annotation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Stroke;

import javax.swing.JComponent;

/**
 * This class represents a single swatch in a color palette.
 */
public class ColorSwatch extends JComponent implements SelectionItem {
    /**
     * Selection model shared with the other swatches of the same palette; may be null, and then
     * selection affects only this swatch.
     */
    private SelectionModel group;
    private boolean selected = false;

    /**
     * Constructor.
     * 
     * @param color the color of the swatch
     */
    public ColorSwatch(Color color) {
        this.setBackground(color);
        this.setPreferredSize(new Dimension(36, 36));
        this.addMouseListener(new ColorSwatchClickListener(this));
    }

    /**
     * Select this swatch.
     */
    public void select() {
        // Selecting an already selected swatch does nothing, so the group is not rewritten.
        if (!this.isSelected()) {
            this.setSelected(true);
            if (null != group) {
                SelectionItem[] items = group.getItems();
                // The group has no items before the first selection.
                if (items != null) {
                    for (SelectionItem i : items) {
                        i.setSelected(false);
                    }
                }
                // The group keeps exactly one item, which keeps selection single within the
                // palette.
                SelectionItem[] newItems = { this };
                group.setItems(newItems);
            }
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        Paint oldPaint = g2.getPaint();
        Stroke oldStroke = g2.getStroke();
        try {
            g2.setPaint(this.getBackground());
            Rectangle r = new Rectangle(0, 0, this.getWidth(), this.getHeight());
            g2.fill(r);

            if (this.selected) {
                // The 4 px stroke is centered on a rectangle inset by 2, so the border covers the
                // outer 4 px of the swatch.
                r.setBounds(2, 2, r.width - 4, r.height - 4);
                g2.setPaint(Color.BLACK);
                g2.setStroke(new BasicStroke(4));
                g2.draw(r);
            }
        } finally {
            g2.setPaint(oldPaint);
            g2.setStroke(oldStroke);
        }
    }

    /** {@inheritDoc} */
    public boolean isSelected() {
        return selected;
    }

    /** {@inheritDoc} */
    public void setSelected(boolean selected) {
        // Repaints only when the state actually changes.
        if (this.selected != selected) {
            this.selected = selected;
            this.repaint();
        }
    }

    /** {@inheritDoc} */
    public void setSelectionModel(SelectionModel selectionModel) {
        this.group = selectionModel;
    }
}
