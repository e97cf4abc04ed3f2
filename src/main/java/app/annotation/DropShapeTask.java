/*
 * Drops a new annotation shape onto the single hit element selected in the handler's diagram
 * editor, centred on that element, and saves its record. It creates the component through the
 * tool, adds it to the top layer, registers it as a shape, positions it and refreshes. Then it
 * links the annotation to the element, stores the element's id as the model id and saves.
 */
package app.annotation;

import java.awt.Point;
import java.sql.Connection;
import java.sql.SQLException;

class DropShapeTask implements Runnable {
  final DiagramDropHandler handler;

  DropShapeTask(DiagramDropHandler handler) {
    this.handler = handler;
  }

  public void run() {
    DiagramEditor editor = this.handler.tool.getDiagram();
    DiagramItem[] items = editor.getItems();
    // With no item, several items or a non-HitElement item, nothing is created.
    if ((items != null) && (items.length == 1)) {
      DiagramItem item = items[0];
      if (item instanceof HitElement) {
        double zoom = editor.getZoom();
        AnnotationComponent component = this.handler.tool.createAnnotation(editor);
        editor.getLayeredPane().add(component, DiagramEditor.TOP_LAYER);
        this.handler.tool.addShape(component);
        HitElement element = (HitElement) item;
        ItemBounds bounds = element.getBounds();
        ViewportWrapper viewport = editor.getViewport();
        Point view = editor.getContentPanel()
            .getViewPosition();
        int centerX = bounds.getX() + bounds.getWidth() / 2;
        int centerY = bounds.getY() + bounds.getHeight() / 2;
        // Maps the centre to layered-pane coordinates: scale by zoom, add the viewport origin,
        // subtract the scroll position, then subtract half the shape size. For example, centerX=120,
        // zoom 2, viewport x 10, view x 50 and shape width 30 give -50+10+240-15=185.
        int x = (int) (-view.x + viewport.getX() + centerX * zoom - component.getWidth() / 2);
        int y = (int) (-view.y + viewport.getY() + centerY * zoom - component.getHeight() / 2);
        component.setLocation(x, y);
        this.handler.tool.refresh();
        component.refreshLayout();
        Annotation annotation = component.getElement();
        AnnotationRecord record = annotation.getRecord();
        // Linking and the model id are set after layout; the record is saved only when a
        // connection is obtained, and on SQLException the error is reported and the connection is
        // still closed.
        annotation.setElement(element);
        record.setModelId(bounds.getId());
        Connection db = ConnectionProvider.getConnection();
        if (db != null)
          try {
            record.save(db);
          } catch (SQLException e) {
            ConnectionProvider.handleError(e);
          } finally {
            try {
              db.close();
            } catch (SQLException closeError) {
              ConnectionProvider.handleError(closeError);
            }
          }
      }
    }
  }
}
