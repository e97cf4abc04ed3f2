/*
 * A clickable tab showing a bold label with an Indicator to its right; the indicator is visible
 * and the background is filled with the panel colour only while the tab is selected.
 * TabClickListener calls toggle on a left-button release. toggle deselects whatever tab the shared
 * TabSelectionModel reports and then selects this one, which registers it with the model, so tabs
 * that share one model act as a single-choice group. Clicking an already selected tab calls
 * onActivate instead.
 */
package app.annotation;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Contains a text label, and an icon that indicates whether this component is
 * selected or not.
 */
public class SelectableTab extends JComponent {
    private TabSelectionModel selectionModel;
    private final static int LEFT_INSET = 8;
    private final static int GAP = 5;// gap between icon and label
    private final static int TRAILING_GAP = 5;// gap between label icon component border
    private boolean selected = false;
    private JLabel label;
    private Indicator indicator;

    public void setLabelText(String text) {
        label.setText(text);
    }

    public SelectableTab() {
        setLayout(null);
        add(label = new JLabel());
        add(indicator = new Indicator());
        setOpaque(false);
        // This runs after both children exist because setSelected styles the label and indicator;
        // the model is still null here, so nothing is registered.
        setSelected(false);
        label.setFont(new Font("Arial", Font.BOLD, 12));
        addMouseListener(new TabClickListener(this));
    }

    /**
     * Selects the tab if it is unselected; otherwise calls onActivate().
     */
    public void toggle() {
        if (!isSelected()) {
            if (selectionModel != null) {
                // The previous tab is deselected before this one is selected, because
                // setSelected(false) never clears the model; only selecting updates it.
                SelectableTab selectedTab = selectionModel.getSelected();
                if (selectedTab != null)
                    selectedTab.setSelected(false);
            }
            setSelected(true);
        } else
            onActivate();
    }

    /**
     * Empty hook; subclasses override it to react to a click on the tab that is already selected.
     */
    protected void onActivate() {
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The enabled state is passed to the label so it greys out; TabClickListener also checks
        // isEnabled before toggling.
        label.setEnabled(enabled);
    }

    @Override
    public void doLayout() {
        Dimension lsize = label.getPreferredSize();
        int h = lsize.height;
        int my = getHeight() / 2;
        label.setBounds(LEFT_INSET, my - h / 2, lsize.width, h);
        // The indicator follows the label after GAP and is centred on the same midline.
        indicator.setBounds(label.getX() + label.getWidth() + GAP, my - indicator
                .getHeight() / 2, indicator.getWidth(), indicator.getHeight());
    }

    @Override
    public Dimension getPreferredSize() {
        // For example, a label 60 by 15 and an indicator 8 by 8 give a width of 60+5+8+16 = 89 and
        // a height of 15+10 = 25.
        Dimension lsize = label.getPreferredSize();
        // calculate height and width of content (not counting border)
        int w = lsize.width + GAP + indicator.getWidth();
        int h = lsize.height;
        int indicatorHeight = indicator.getHeight();
        if (indicatorHeight > h)
            h = indicatorHeight;
        // leading and trailing gap
        w += 2 * LEFT_INSET;
        // top and bottom gap
        h += 2 * TRAILING_GAP;
        return new Dimension(w, h);
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (selected) {
            g.setColor(RenderHints.PANEL_COLOR);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        if (this.selected)
            if (selectionModel != null)
                selectionModel.setSelected(this);
        Color color = this.selected ? RenderHints.SELECTED_COLOR
                : RenderHints.UNSELECTED_COLOR;
        label.setForeground(color);
        indicator.setBackground(color);
        repaint();
        // Hiding the indicator when the tab is deselected leaves only the label colour to mark the
        // state.
        indicator.setVisible(this.selected);
    }

    public Indicator getIndicator() {
        return indicator;
    }

    public void setSelectionModel(TabSelectionModel selectionModel) {
        this.selectionModel = selectionModel;
    }
}
