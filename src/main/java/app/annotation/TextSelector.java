package app.annotation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/**
 * Shows a text in an HtmlEditorPanel with its saved annotations highlighted; a selection the
 * target maps to a step is saved as a new annotation.
 */
abstract class TextSelector extends JPanel implements EditorPanel {
   TextSelector(DiagramEditor diagram, SelectionKind kind) {
      this.diagram = diagram;
      this.kind = kind;
      setLayout(new BorderLayout());
      editorPanel = new HtmlEditorPanel(Callback.NO_OP);
      editorPanel.getHandler().getHandlers().setLinkHandler(new TextLinkHandler(editorPanel));
      add("North", new FormatToolBar(editorPanel));
      add("Center", editorPanel);
      editorPanel.getTextComponent().addMouseListener(new TextSelectionListener(this));
   }

   HtmlEditorPanel getEditorPanel() {
      return editorPanel;
   }

   /**
    * Created on first use: the subclasses' targets read fields that are set only after this
    * class's constructor.
    */
   EditorTarget getTarget() {
      if (target == null) {
         target = createTarget();
      }
      return target;
   }

   /** Shows the text; the records shown over the old text are dropped. */
   void setText(String html) {
      getEditorPanel().setHtml(html);
      reset();
      Highlighter highlighter = getEditorPanel().getTextComponent().getHighlighter();
      for (Object mark : marks) {
         highlighter.removeHighlight(mark);
      }
      marks.clear();
      // The text's own annotation spans are marked too.
      IntRange[] ranges = createMapping().first;
      if (ranges != null) {
         for (IntRange range : ranges) {
            try {
               marks.add(highlighter.addHighlight(range.min, range.max, MARK_PAINTER));
            } catch (BadLocationException exception) {
               ErrorLog.log(exception);
            }
         }
      }
   }

   /** Removes the highlights of the shown records and forgets them. */
   void reset() {
      Highlighter highlighter = getEditorPanel().getTextComponent().getHighlighter();
      for (Object highlight : highlights) {
         highlighter.removeHighlight(highlight);
      }
      highlights.clear();
      records.clear();
   }

   /** Highlights the record where its step is found in the text; model is not used. */
   void addRecord(Object model, AnnotationRecord record) {
      Annotation annotation = new Annotation(record);
      Point range = findStepPoint(record.getTargetCombinedModelStartIndex(), record.getTargetCombinedModelEndIndex(), annotation);
      if (range != null) {
         try {
            highlights.add(getEditorPanel().getTextComponent().getHighlighter().addHighlight(range.x, range.y, PAINTER));
            records.add(annotation);
         } catch (BadLocationException exception) {
            ErrorLog.log(exception);
         }
      }
   }

   /** Saves the selection as a new annotation when the target maps it to a step. */
   void annotateSelection() {
      JTextComponent text = getEditorPanel().getTextComponent();
      int start = text.getSelectionStart();
      int end = text.getSelectionEnd();
      if (start == end) {
         return;
      }
      Highlighter highlighter = text.getHighlighter();
      Object highlight;
      try {
         highlight = highlighter.addHighlight(start, end, PAINTER);
      } catch (BadLocationException exception) {
         ErrorLog.log(exception);
         return;
      }
      TextRange range = getTarget().findRange(text, new EditorState(text, highlight, start, end));
      // addRecord highlights the saved record again.
      highlighter.removeHighlight(highlight);
      if (range == null || range.key == null) {
         return;
      }
      AnnotationRecord record = new AnnotationRecord();
      record.setId(UniqueIdGenerator.nextId("Annotation"));
      record.setTargetCombinedModelId(getTarget().getKey());
      record.setTargetDiagram(diagram.getContent().getDiagram().getId());
      record.setStepId(range.key);
      record.setTargetCombinedModelStartIndex(range.start);
      record.setTargetCombinedModelEndIndex(range.end);
      Connection connection = ConnectionProvider.getConnection();
      if (connection != null) {
         try {
            record.save(connection);
            diagram.getContent().getAnnotationSet().setModified(true);
            addRecord(null, record);
         } catch (SQLException exception) {
            ConnectionProvider.handleError(exception);
         } finally {
            try {
               connection.close();
            } catch (SQLException exception) {
               ConnectionProvider.handleError(exception);
            }
         }
      }
   }

   /** The text's own annotation spans. */
   protected abstract ElementRanges createMapping();

   /** The document offsets of a record's row-relative start and end, or null. */
   protected abstract Point findStepPoint(int start, int end, Annotation annotation);

   protected abstract EditorTarget createTarget();

   private static final Highlighter.HighlightPainter PAINTER = new DefaultHighlighter.DefaultHighlightPainter(Color.YELLOW);
   // Translucent: layered highlights paint the first added last, so the marks lie over the records.
   private static final Highlighter.HighlightPainter MARK_PAINTER = new DefaultHighlighter.DefaultHighlightPainter(new Color(0, 0, 0, 40));
   final DiagramEditor diagram;
   final SelectionKind kind;
   private final HtmlEditorPanel editorPanel;
   private EditorTarget target;
   final List<Annotation> records = new ArrayList<Annotation>();
   private final List<Object> highlights = new ArrayList<Object>();
   private final List<Object> marks = new ArrayList<Object>();
}
