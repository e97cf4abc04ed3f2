/*
 * Reads ReferenceItem rows into read-only objects. findById loads one row together with its
 * description source, and findByModel loads all rows of an element model without it. Both queries
 * bind their values as parameters, close statements and result sets with try-with-resources, and
 * fill the common columns through read.
 */
package app.annotation;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of ReferenceItem: a URL, diagram, shape or model element that an element model refers to.
 */
class ReferenceItem {
   /** The row with the given id, with its description, or null when there is none. */
   static ReferenceItem findById(Connection con, int id) throws SQLException {
      try (PreparedStatement statement = con.prepareStatement("SELECT Id, Url, Name, Diagram, Shape, Element, DescriptionSource"
            + " FROM ReferenceItem WHERE Id=?")) {
         statement.setInt(1, id);
         try (ResultSet rs = statement.executeQuery()) {
            ReferenceItem result = null;
            if (rs.next()) {
               result = read(rs);
               // Only this lookup reads the description column, so records from findByModel return
               // null from getDescriptionSource.
               result.descriptionSource = rs.getClob("DescriptionSource");
            }
            return result;
         }
      }
   }

   /** The references of an element model in id order, or null when it has none. */
   static ReferenceItem[] findByModel(Connection con, int modelId) throws SQLException {
      List<ReferenceItem> rows = new ArrayList<ReferenceItem>();
      try (PreparedStatement statement = con.prepareStatement("SELECT Id, Url, Name, Diagram, Shape, Element"
            + " FROM ReferenceItem WHERE ModelId=? ORDER BY Id")) {
         statement.setInt(1, modelId);
         try (ResultSet rs = statement.executeQuery()) {
            while (rs.next()) {
               rows.add(read(rs));
            }
         }
      }
      // No rows gives null rather than an empty array, so callers must check for null just as they
      // do after findById.
      return rows.isEmpty() ? null : rows.toArray(new ReferenceItem[rows.size()]);
   }

   private static ReferenceItem read(ResultSet rs) throws SQLException {
      ReferenceItem row = new ReferenceItem();
      row.id = rs.getInt("Id");
      row.url = rs.getString("Url");
      row.name = rs.getString("Name");
      // The column is read as an object so that a SQL NULL diagram stays null instead of becoming
      // 0; the cast expects the driver to return an Integer for this column.
      row.diagram = (Integer) rs.getObject("Diagram");
      row.shape = rs.getString("Shape");
      row.element = rs.getString("Element");
      return row;
   }

   int getId() {
      return id;
   }

   String getUrl() {
      return url;
   }

   String getName() {
      return name;
   }

   Integer getDiagram() {
      return diagram;
   }

   String getShape() {
      return shape;
   }

   String getElement() {
      return element;
   }

   Clob getDescriptionSource() {
      return descriptionSource;
   }

   private int id;
   private String url;
   private String name;
   private Integer diagram;
   private String shape;
   private String element;
   private Clob descriptionSource;
}
