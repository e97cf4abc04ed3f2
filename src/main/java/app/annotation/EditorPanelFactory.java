package app.annotation;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Element;

/**
 * The "Requirement" and "Testing" tabs of the selected requirement element. Each tab is built and
 * loaded when it is shown; a selection change marks both for reloading.
 */
class EditorPanelFactory implements ChangeListener {
   EditorPanelFactory(DiagramEditor diagram) {
      context = diagram.getContent();
      requirementPanel = new RequirementEditPanel(this);
      testingPanel = new TestingSetupPanel(this);
      tabs.addTab("Requirement", requirementPanel);
      tabs.addTab("Testing", testingPanel);
      tabs.addChangeListener(this);
      requirementPanel.ensureInitialized();
   }

   Component getComponent() {
      return tabs;
   }

   /**
    * Keeps the single selected element when its content is a requirement, else null; both panels
    * reload when shown next and follow the new selection's enabled state.
    */
   void setSelection(DiagramItem[] items) {
      selection = null;
      if (items != null && items.length == 1 && items[0] instanceof HitElement
            && ((HitElement) items[0]).getContent() instanceof RequirementNode) {
         selection = (HitElement) items[0];
      }
      LazyEnabledPanel[] panels = { requirementPanel, testingPanel };
      for (LazyEnabledPanel panel : panels) {
         panel.markDirty();
         if (panel.isBuilt()) {
            panel.refreshEnabled();
         }
      }
      ((LazyEnabledPanel) tabs.getSelectedComponent()).ensureInitialized();
   }

   /** A tab shown for the first time is built, a dirty one reloaded. */
   public void stateChanged(ChangeEvent e) {
      ((LazyEnabledPanel) tabs.getSelectedComponent()).ensureInitialized();
   }

   /** The selected requirement's id, or null without a selection. */
   String getKey() {
      return selection == null ? null : ((RequirementNode) selection.getNode()).getDetail().getRequirement().getId();
   }

   /** A row with the label on the left and a read-only text field, handed to the binder. */
   Component createLabeledField(ComponentBinder binder, LabelAligner aligner, String text, char mnemonic) {
      JPanel result = new JPanel();
      result.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
      result.setLayout(new BorderLayout());
      JLabel label = new JLabel(text);
      label.setDisplayedMnemonic(mnemonic);
      result.add("West", label);
      JTextField field = new JTextField();
      field.setEditable(false);
      result.add("Center", field);
      label.setLabelFor(field);
      aligner.addLabel(label);
      binder.bind(field);

      return result;
   }

   /** The label above a read-only text area, handed to the binder. */
   Component createLabeledTextArea(ComponentBinder binder, String text, char mnemonic) {
      JPanel result = new JPanel();
      result.setLayout(new BorderLayout());
      JLabel label = new JLabel(text);
      label.setDisplayedMnemonic(mnemonic);
      result.add("North", label);
      JTextArea area = new JTextArea();
      area.setEditable(false);
      result.add("Center", new JScrollPane(area));
      label.setLabelFor(area);
      binder.bind(area);

      return result;
   }

   /** Fills the range's start and end, relative to the row, from the state. */
   void setRowOffsets(EditorState state, Element row, TextRange range) {
      range.start = state.getStart() - row.getStartOffset();
      range.end = state.getEnd() - row.getStartOffset();
   }

   final DiagramContext context;
   HitElement selection;
   JLayeredPane layer;
   StepLocator locator;
   private final JTabbedPane tabs = new JTabbedPane();
   private final RequirementEditPanel requirementPanel;
   private final TestingSetupPanel testingPanel;
}
