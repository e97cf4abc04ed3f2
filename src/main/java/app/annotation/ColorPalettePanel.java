package app.annotation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * This class provides a palette of color choices for the selected annotation,
 * along with a button to delete it.
 */
public class ColorPalettePanel extends JPanel {

	private JPanel swatchPanel;
	private SelectionModel group;
	AnnotationComponent target;
	private IconPushButton deleteButton;

	public SelectionModel getGroup() {
		return group;
	}

	protected final IconPushButton getDeleteButton() {
		return deleteButton;
	}

	protected final JPanel getSwatchPanel() {
		return swatchPanel;
	}

	/**
	 * Constructor.
	 */
	public ColorPalettePanel() {
		super();
		this.setLayout(new BorderLayout());
		swatchPanel = new JPanel();
		// The string is the BorderLayout constraint.
		this.add("North", swatchPanel);
		deleteButton = new IconPushButton(
			new ImageIcon(ResourceLoader.getInstance().getResource("images/diagram_view/Delete.png")));
		this.add("South", deleteButton);
		deleteButton.addActionListener(new DeleteActionListener(this));
		// Zero rows with one column puts every swatch in a single column, with a 10 px vertical
		// gap.
		swatchPanel.setLayout(new GridLayout(0, 1, 8, 10));
		swatchPanel.setBorder(BorderFactory.createEmptyBorder(8, 5, 6, 5));
		// All swatches share one group, so selecting one clears the others.
		group = new SelectionModel();
		swatchPanel.add(createSwatch(group, new Color(0xFFFF00)));
		swatchPanel.add(createSwatch(group, new Color(0xFF9D00)));
		swatchPanel.add(createSwatch(group, new Color(0xFF7155)));
		swatchPanel.add(createSwatch(group, new Color(0xD93EFF)));
		swatchPanel.add(createSwatch(group, new Color(0x3E5FFF)));
		swatchPanel.add(createSwatch(group, new Color(0x2CE1FF)));
		swatchPanel.add(createSwatch(group, new Color(0x00FF79)));
		swatchPanel.add(createSwatch(group, new Color(0x3DBF00)));
	}

	/**
	 * Create and return a new ColorSwatch.
	 * 
	 * @param selectionModel
	 *            the group that this swatch will select into
	 * @param color
	 *            the color of the swatch
	 * @return the new swatch
	 */
	public ColorSwatch createSwatch(SelectionModel selectionModel, Color color) {
		ColorSwatch swatch = new ColorSwatch(color);
		swatch.setSelectionModel(selectionModel);
		return swatch;
	}

	public AnnotationComponent getTarget() {
		return target;
	}

	/**
	 * target must be non-null. Selects the first swatch whose colour equals the target's
	 * background. Color.equals compares alpha as well as RGB. When none equals it, no swatch
	 * stays selected.
	 */
	public void setTarget(AnnotationComponent target) {
		this.target = target;
		Color color = target.getBackground();
		int count = swatchPanel.getComponentCount();
		ColorSwatch swatch = null;
		for (int i = 0; swatch == null && i < count; i++) {
			// The cast requires every child of swatchPanel to be a ColorSwatch.
			ColorSwatch candidate = (ColorSwatch) swatchPanel.getComponent(i);
			if (color.equals(candidate.getBackground())) {
				swatch = candidate;
			}
		}
		if (swatch != null) {
			swatch.select();
		} else if (group.getItems() != null) {
			for (SelectionItem i : group.getItems()) {
				i.setSelected(false);
			}
			group.setItems(new SelectionItem[0]);
		}
	}
}
