package app.annotation;

import java.awt.Point;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Places a new annotation shape centred over the single selected HitElement, then links the
 * annotation to that element and saves its record. It does nothing unless exactly one item is
 * selected and that item is a HitElement.
 */
class DropShapeTask implements Runnable {
  final DiagramDropHandler handler;

  DropShapeTask(DiagramDropHandler paramDiagramDropHandler) {
    this.handler = paramDiagramDropHandler;
  }

  public void run() {
    DiagramEditor localDiagramEditor = this.handler.editor.getDiagram();
    DiagramItem[] arrayOfDiagramItem = localDiagramEditor.getItems();
    if ((arrayOfDiagramItem != null) && (arrayOfDiagramItem.length == 1)) {
      DiagramItem localDiagramItem = arrayOfDiagramItem[0];
      if (localDiagramItem instanceof HitElement) {
        double d = localDiagramEditor.getZoom();
        AnnotationComponent localAnnotationComponent = this.handler.editor.createAnnotation(localDiagramEditor);
        localDiagramEditor.getLayeredPane().add(localAnnotationComponent, DiagramEditor.TOP_LAYER);
        this.handler.editor.addShape(localAnnotationComponent);
        HitElement localHitElement = (HitElement) localDiagramItem;
        ItemBounds localItemBounds = localHitElement.getBounds();
        ViewportWrapper localViewportWrapper = localDiagramEditor.getViewport();
        Point localPoint = localDiagramEditor.getContentPanel()
            .getViewPosition();
        // Centre of the element in unzoomed diagram units. For example, x=100 and width=40 give
        // 120.
        int i = localItemBounds.getX() + localItemBounds.getWidth() / 2;
        int j = localItemBounds.getY() + localItemBounds.getHeight() / 2;
        // Maps the centre to layered-pane coordinates: scale by zoom, add the viewport origin,
        // subtract the scroll position, then subtract half the shape size. For example, i=120,
        // zoom 2, viewport x 10, view x 50 and shape width 30 give -50+10+240-15=185.
        int k = (int) (-localPoint.x + localViewportWrapper.getX() + i * d - localAnnotationComponent.getWidth() / 2);
        int m = (int) (-localPoint.y + localViewportWrapper.getY() + j * d - localAnnotationComponent.getHeight() / 2);
        localAnnotationComponent.setLocation(k, m);
        this.handler.editor.refresh();
        localAnnotationComponent.refreshLayout();
        Annotation localAnnotation = localAnnotationComponent.getElement();
        AnnotationRecord localAnnotationRecord = localAnnotation.getRecord();
        localAnnotation.setElement(localHitElement);
        localAnnotationRecord.setModelId(localItemBounds.getId());
        // With no connection the record is not saved. A failed save is only logged, and the shape
        // stays on screen.
        Connection localConnection = ConnectionProvider.getConnection();
        if (localConnection != null)
          try {
            localAnnotationRecord.save(localConnection);
          } catch (SQLException localSQLException) {
            ConnectionProvider.handleError(localSQLException);
          } finally {
            // The connection is closed whether or not the save succeeded.
            try {
              localConnection.close();
            } catch (SQLException localSQLException2) {
              ConnectionProvider.handleError(localSQLException2);
            }
          }
      }
    }
  }
}
