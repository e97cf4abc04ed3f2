/*
 * Frame opened for one diagram of a project: a diagram editor in the centre, four side tabs on the
 * right and two submit buttons below. The editor works on the diagram's first context, and each
 * side panel is built around that editor. A listener on the editor's selection model passes
 * selection changes to the step, diagram, reference and requirement panels. Either submit button
 * opens a dialog through a view controller, for the diagram or for the whole project.
 */
package app.annotation;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The window a project opens into: the diagram editor, the side panels, and the Submit buttons.
 */
class ProjectWindow extends JFrame implements ActionListener {
	final Project project;
	final Diagram diagram;
	final DiagramEditor editor;
	private final JButton submitDiagramButton = new JButton("Submit Diagram");
	private final JButton submitProjectButton = new JButton("Submit Project");

	ProjectWindow(Project project, Diagram diagram) {
		super(project.getName() + " \u2013 " + diagram.getHeader().getName());
		this.project = project;
		this.diagram = diagram;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Only the first context is edited, so the diagram must have at least one context or this
		// line throws ArrayIndexOutOfBoundsException.
		editor = new DiagramEditor(diagram.getContexts()[0]);
		getContentPane().add(editor, BorderLayout.CENTER);
		// EAST: the side tabs (steps, diagram text, references, requirement)
		ModelChooserPanel modelChooser = new ModelChooserPanel(editor, SelectionKind.ROW);
		DiagramChooserPanel diagramChooser = new DiagramChooserPanel(editor, SelectionKind.ROW);
		ReferenceTablePanel referenceTable = new ReferenceTablePanel(editor);
		EditorPanelFactory factory = new EditorPanelFactory(editor);
		JTabbedPane side = new JTabbedPane();
		side.addTab("Steps", modelChooser);
		side.addTab("Diagram", diagramChooser);
		side.addTab("References", referenceTable);
		side.addTab("Requirement", factory.getComponent());
		// A preferred height of zero still lets the border layout stretch the tabs to the frame's
		// full height while holding their width at 440.
		side.setPreferredSize(new Dimension(440, 0));
		getContentPane().add(side, BorderLayout.EAST);
		editor.getSelectionModel().getChangeSupport().addPropertyChangeListener(SelectionModel.SELECTION_CHANGED,
				new EditorSelectionListener(editor, modelChooser, diagramChooser, referenceTable, factory));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(submitDiagramButton);
		buttons.add(submitProjectButton);
		submitDiagramButton.addActionListener(this);
		submitProjectButton.addActionListener(this);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(1200, 800);
		setLocationRelativeTo(null);
	}

	public void actionPerformed(ActionEvent e) {
		ViewController controller = ViewController.forComponent(this, true);
		if (e.getSource() == submitDiagramButton) {
			controller.setContent(new SubmitDiagramDialog(diagram));
		} else {
			controller.setContent(new SubmitProjectDialog(project));
		}
		controller.showDialog();
	}
}
