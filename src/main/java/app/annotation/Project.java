package app.annotation;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * A downloaded project: its Project row and its diagrams, sorted by name. Two projects are equal
 * when they are the same row.
 */
class Project {

   private ServerRecord record;
   private Diagram[] diagrams = new Diagram[0];

   Project() {
   }

   void load(ServerRecord record, Connection db) throws SQLException {
      this.record = record;
      DiagramRecord[] rows = DiagramRecord.findByProject(db, record.getAnnotationId());
      Diagram[] loaded = new Diagram[rows == null ? 0 : rows.length];
      for (int i = 0; i < loaded.length; i++) {
         loaded[i] = new Diagram(this, rows[i]);
      }
      Arrays.sort(loaded, new NameComparator());
      this.diagrams = loaded;
   }

   ServerRecord getRecord() {
      return this.record;
   }

   Diagram[] getDiagrams() {
      return this.diagrams;
   }

   String getName() {
      return this.record.getName();
   }

   /** The project's storage folder id. */
   String getId() {
      return String.valueOf(this.record.getAnnotationId());
   }

   /** The project's storage folder, ending in a slash. */
   String getPath() {
      return AnnotationUtils.projectBasePath(getId());
   }

   @Override
   public boolean equals(Object other) {
      return other instanceof Project && ((Project) other).record.getAnnotationId() == this.record.getAnnotationId();
   }

   @Override
   public int hashCode() {
      return this.record.getAnnotationId();
   }
}
