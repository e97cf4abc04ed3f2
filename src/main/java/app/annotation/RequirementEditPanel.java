/*
 * Lazily built panel for the selected requirement's ID, rank, justification, actors, documentation
 * and business-model flag. buildUi creates the rows, and binders write each factory-made text
 * field into this panel's package-visible fields. The base class runs buildUi before the first
 * loadData, so those fields are set when loadData fills them from factory.selection. loadData
 * clears every control when nothing is selected and reads the documentation diagram from the
 * database when a connection is available.
 */
package app.annotation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.sql.Connection;
import java.sql.SQLException;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class RequirementEditPanel extends LazyEnabledPanel {
   RequirementEditPanel(EditorPanelFactory owner) {
      super(owner);
      factory = owner;
   }

   @Override
   protected void buildUi() {
      // The documentation editor takes Center, so it gets the spare height between the field rows
      // and the checkbox row.
      setLayout(new BorderLayout());
      add("North", createRequirementFieldsPanel());
      add("Center", createDocumentationPanel());
      add("South", createBusinessModelPanel());
   }

   private Component createBusinessModelPanel() {
      JPanel result = new JPanel();
      result.setLayout(new FlowLayout(FlowLayout.LEFT));
      // The cast is needed because createCheckBox returns Component; the object is a JCheckBox
      // subclass.
      businessModelBox = (JCheckBox) createCheckBox("Business model", 'b');
      result.add(businessModelBox);

      return result;
   }

   private Component createCheckBox(String label, char mnemonic) {
      // MnemonicCheckBox reports no point as inside itself. The mnemonic set here is the key
      // binding that still reaches the box.
      JCheckBox result = new MnemonicCheckBox(this, label);
      result.setMnemonic(mnemonic);

      return result;
   }

   private Component createDocumentationPanel() {
      JPanel result = new JPanel();
      result.setLayout(new BorderLayout());
      JPanel labelPanel = new JPanel();
      labelPanel.setLayout(new BorderLayout());
      JLabel documentationLabel = new JLabel("Documentation: ");
      labelPanel.add("West", documentationLabel);
      documentationLabel.setDisplayedMnemonic('d');
      // Shown read-only with its toolbar hidden, and the label's mnemonic d moves focus to it.
      documentationField = new HtmlEditor(new HtmlDocument(), new TextEditorKit());
      documentationLabel.setLabelFor(documentationField);
      documentationField.setEditable(false);
      documentationField.setToolbarVisible(false);
      result.add("North", labelPanel);
      result.add("Center", documentationField);

      return result;
   }

   private Component createRequirementFieldsPanel() {
      JPanel result = new JPanel();
      result.setLayout(new BoxLayout(result, BoxLayout.Y_AXIS));
      LabelAligner aligner = new LabelAligner();
      // Each binder's bind stores the component it receives into the matching field here. All five
      // labels share one aligner, which is aligned after the last row.
      result.add(factory.createLabeledField(new RequirementIdBinder(this), aligner, "ID: ", 'i'));
      result.add(factory.createLabeledField(new RankFieldBinder(this), aligner, "Rank: ", 'r'));
      result.add(factory.createLabeledField(new JustificationFieldBinder(this), aligner, "Justification: ", 'j'));
      result.add(factory.createLabeledField(new PrimaryActorsFieldBinder(this), aligner, "Primary Actors: ", 'p'));
      result.add(factory.createLabeledField(new SupportingActorsFieldBinder(this), aligner, "Supporting Actors: ", 's'));
      aligner.alignLabels();

      return result;
   }

   @Override
   protected void loadData() {
      // With no selection every control is cleared; setText(null) leaves a text component empty.
      if (factory.selection == null) {
         rankField.setText(null);
         idField.setText(null);
         justificationField.setText(null);
         businessModelBox.setSelected(false);
         documentationField.setDiagram(null);
         primaryActorsField.setText(null);
         supportingActorsField.setText(null);
      } else {
         // The cast requires the selected node to be a RequirementNode.
         RequirementNode node = (RequirementNode) factory.selection.getNode();
         RequirementDetail detail = node.getDetail();
         Requirement requirement = detail.getRequirement();
         String rank = requirement.getRank();

         // Blank or whitespace-only ranks are shown as "<Unspecified>".
         if (rank == null || rank.trim().length() == 0) {
            rank = "<Unspecified>";
         }

         rankField.setText(rank);
         idField.setText(requirement.getId());
         justificationField.setText(requirement.getJustification());
         businessModelBox.setSelected(ConnectionProvider.isTrue(requirement.getBusinessModel()));
         // The documentation changes only when a connection is obtained and a model record exists
         // for the owner of the selected element. Otherwise the editor keeps the diagram it showed
         // before.
         Connection cn = ConnectionProvider.getConnection();

         if (cn != null) {
            try {
               ModelRecord modelRecord = ModelRecord.find(cn, factory.selection.getElement().getOwner().getId());

               if (modelRecord != null) {
                  documentationField.setDiagram(DiagramEditor.load(ConnectionProvider.fetchDiagram(modelRecord.getDiagramId()),
                          factory.context.getDiagram().getProject().getPath()));
               }
            } catch (SQLException e) {
               ConnectionProvider.handleError(e);
            } finally {
               // Closing in finally releases the connection after both success and SQLException. A
               // failing close goes to the same error handler.
               try {
                  cn.close();
               } catch (SQLException e) {
                  ConnectionProvider.handleError(e);
               }
            }
         }

         // The actors are filled after the database step, so an SQLException there does not keep
         // them blank.
         primaryActorsField.setText(joinActorNames(detail.getPrimaryActors()));
         supportingActorsField.setText(joinActorNames(detail.getSupportingActors()));
      }
   }

   /**
    * Joins actor names with ", " in array order. Actors A, B and C give "A, B, C", a single actor
    * gives its name alone, and a null or empty array gives null, which clears the field.
    */
   private String joinActorNames(GridModel[] models) {
      String result = null;

      if (models != null) {
         int count = models.length;

         if (count > 0) {
            String first = models[0].getActor().getName();

            if (count == 1) {
               result = first;
            } else {
               StringBuffer buffer = new StringBuffer(first);

               for (int index = 1; index < count; index++) {
                  GridModel model = models[index];
                  buffer.append(", ").append(model.getActor().getName());
               }

               result = buffer.toString();
            }
         }
      }

      return result;
   }

   /**
    * Same object as the base class's owner, kept under its own name. The package-visible fields
    * below are written by the binders.
    */
   final EditorPanelFactory factory;
   JTextField rankField;
   JTextField idField;
   JTextField justificationField;
   private HtmlEditor documentationField;
   private JCheckBox businessModelBox;
   JTextField primaryActorsField;
   JTextField supportingActorsField;
}
