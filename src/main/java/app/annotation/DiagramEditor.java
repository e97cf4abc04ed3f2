package app.annotation;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.imageio.ImageIO;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Shows one diagram: its picture with the element hot spots, the annotations drawn over it, the
 * tool bar on the left and the colour palette on the right.
 */
public class DiagramEditor extends JPanel {
	/** Integers, so JLayeredPane.add takes them as layers and not as indexes. */
	static final Integer TOP_LAYER = JLayeredPane.PALETTE_LAYER;
	static final Integer HANDLE_LAYER = JLayeredPane.MODAL_LAYER;

	private final DiagramContext content;
	private final ContentPanel contentPanel = new ContentPanel();
	private final ViewportWrapper viewport;
	private final JLayeredPane layeredPane = new JLayeredPane();
	private final ColorPalettePanel palette = new ColorPalettePanel();
	private final SelectionModel selectionModel = new SelectionModel();
	private final ToolButton[] toolButtons;
	private HitElement[] elements = new HitElement[0];
	private CanvasTool tool;
	private AnnotationComponent selectedAnnotation;

	DiagramEditor(DiagramContext content) {
		super(new BorderLayout());
		this.content = content;
		Diagram diagram = content.getDiagram();
		contentPanel.setImage(load(diagram, diagram.getProject().getPath()));
		Connection db = ConnectionProvider.getConnection();
		if (db != null) {
			try {
				elements = HitElement.findByDiagram(db, diagram.getId());
			} catch (SQLException e) {
				ConnectionProvider.handleError(e);
			} finally {
				AnnotationComponent.close(db);
			}
		}
		for (HitElement element : elements) {
			element.setSelectionModel(selectionModel);
		}
		// SelectTool hit-tests only while the items are not null.
		selectionModel.setItems(new DiagramItem[0]);

		viewport = new ViewportWrapper(contentPanel);
		layeredPane.add(viewport, JLayeredPane.DEFAULT_LAYER);
		ToolMouseListener mouseListener = new ToolMouseListener(this);
		contentPanel.addMouseListener(mouseListener);
		contentPanel.addMouseMotionListener(mouseListener);
		contentPanel.addComponentListener(new ScrollFollower(this));
		palette.getGroup().getChangeSupport().addPropertyChangeListener(new SwatchChangeListener(palette));

		toolButtons = new ToolButton[] { new ArrowToolButton(this), new OvalToolButton(this),
				new RectangleShapeFactory(this), new DeleteToolButton(this) };
		JToolBar toolBar = new JToolBar(JToolBar.VERTICAL);
		toolBar.setFloatable(false);
		for (ToolButton button : toolButtons) {
			toolBar.add(button);
		}
		add(toolBar, BorderLayout.WEST);
		add(layeredPane, BorderLayout.CENTER);
		add(palette, BorderLayout.EAST);
		setTool(new SelectTool(this));
	}

	/**
	 * The picture of a diagram: images/<diagram id>.png under the project's folder; null when
	 * there is no diagram or no picture.
	 */
	static Image load(Diagram diagram, String basePath) {
		if (diagram == null) {
			return null;
		}
		File file = new File(basePath + "images/" + diagram.getId() + ".png");
		if (!file.isFile()) {
			return null;
		}
		try {
			return ImageIO.read(file);
		} catch (IOException e) {
			ErrorLog.logIo(e);
			return null;
		}
	}

	/** The viewport fills the layered pane; annotations and handles lie over it. */
	@Override
	public void doLayout() {
		super.doLayout();
		viewport.setBounds(0, 0, layeredPane.getWidth(), layeredPane.getHeight());
	}

	JLayeredPane getLayeredPane() {
		return layeredPane;
	}

	ViewportWrapper getViewport() {
		return viewport;
	}

	ContentPanel getContentPanel() {
		return contentPanel;
	}

	DiagramContext getContent() {
		return content;
	}

	double getZoom() {
		return 1.0;
	}

	SelectionModel getSelectionModel() {
		return selectionModel;
	}

	/** The selected diagram items; empty when none is selected. */
	DiagramItem[] getItems() {
		return (DiagramItem[]) selectionModel.getItems();
	}

	CanvasTool getTool() {
		return tool;
	}

	void setTool(CanvasTool newTool) {
		if (tool != null) {
			tool.deactivate();
		}
		tool = newTool;
		tool.activate();
		for (ToolButton button : toolButtons) {
			button.setSelected(button.tool == newTool);
		}
	}

	/** The topmost element under a point of the content panel, or null. */
	HitElement hitTest(Point p) {
		double zoom = getZoom();
		for (int i = elements.length - 1; i >= 0; i--) {
			ItemBounds b = elements[i].getBounds();
			if (new Rectangle((int) (b.getX() * zoom), (int) (b.getY() * zoom), (int) (b.getWidth() * zoom),
					(int) (b.getHeight() * zoom)).contains(p)) {
				return elements[i];
			}
		}
		return null;
	}

	/** Makes the element (null: none) the selection, and outlines it. */
	void selectElement(HitElement h) {
		for (DiagramItem item : getItems()) {
			item.setSelected(false);
		}
		if (h == null) {
			contentPanel.setHighlight(null);
			selectionModel.setItems(new DiagramItem[0]);
		} else {
			h.setSelected(true);
			ItemBounds b = h.getBounds();
			double zoom = getZoom();
			contentPanel.setHighlight(new Rectangle((int) (b.getX() * zoom), (int) (b.getY() * zoom),
					(int) (b.getWidth() * zoom), (int) (b.getHeight() * zoom)));
			selectionModel.setItems(new DiagramItem[] { h });
		}
	}

	/** Gives the annotation its handles and makes it the palette's target. */
	void selectAnnotation(AnnotationComponent c) {
		if (selectedAnnotation != null && selectedAnnotation != c) {
			selectedAnnotation.setHandlesVisible(false);
		}
		selectedAnnotation = c;
		c.setHandlesVisible(true);
		palette.setTarget(c);
	}
}
