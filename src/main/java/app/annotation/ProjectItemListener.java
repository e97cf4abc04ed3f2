package app.annotation;

import java.awt.Image;

/**
 * The listener of one project item: steps through the project's diagram pictures and opens the
 * project on the diagram shown.
 */
class ProjectItemListener implements GridListener {

   final ProjectPanel panel;
   final Project project;
   int index;

   ProjectItemListener(ProjectPanel panel, Project project, int index) {
      this.panel = panel;
      this.project = project;
      this.index = index;
   }

   /** Captions the item with the project and diagram names and shows the picture (null: the diagram's). */
   void showDiagram(GridItem item, Image picture) {
      Diagram[] diagrams = this.project.getDiagrams();
      Diagram diagram = this.index < diagrams.length ? diagrams[this.index] : null;
      item.setCaption(diagram == null ? this.project.getName()
            : this.project.getName() + " \u2013 " + diagram.getHeader().getName());
      item.setBackgroundImage(picture != null ? picture : DiagramEditor.load(diagram, this.project.getPath()));
   }

   public boolean showPrevious() {
      return this.index > 0;
   }

   public boolean showNext() {
      return this.index < this.project.getDiagrams().length - 1;
   }

   public void onPrevious(GridItem item) {
      this.index--;
      showDiagram(item, null);
   }

   public void onNext(GridItem item) {
      this.index++;
      showDiagram(item, null);
   }

   public void onItemClick() {
      if (this.index < this.project.getDiagrams().length) {
         new ProjectWindow(this.project, this.project.getDiagrams()[this.index]).setVisible(true);
      }
   }

   /** The project: items are matched by it when the grid state is restored. */
   public Object getModel() {
      return this.project;
   }

   public void onDragEnd(GridItem item) {
   }

   public void onZoomed(GridItem item) {
   }

   public void onLayout(GridCanvas canvas) {
   }

   public void onSelectionChanged(GridItem item) {
   }
}
