/*
 * Mutable holder for the type, name, path and description strings of one reference table row;
 * every field starts null until its setter is called.
 */
package app.annotation;

/**
 * One row of the reference table.
 */
class ReferenceRow {
   String getType() {
      return type;
   }

   void setType(String type) {
      this.type = type;
   }

   String getName() {
      return name;
   }

   void setName(String name) {
      this.name = name;
   }

   String getPath() {
      return path;
   }

   void setPath(String path) {
      this.path = path;
   }

   String getDescription() {
      return description;
   }

   void setDescription(String description) {
      this.description = description;
   }

   private String type;
   private String name;
   private String path;
   private String description;
}
