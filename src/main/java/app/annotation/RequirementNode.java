/*
 * Loads a requirement and its actors for one element model in two queries. The first reads the
 * Requirement row by model id; the second reads its RequirementActor rows by requirement id, and
 * each actor is resolved to an element model with a separate lookup. The result is returned as a
 * detail wrapped in a node, and both statements are closed by try-with-resources on the caller's
 * connection.
 */
package app.annotation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Content of a requirement element: its requirement row and actors.
 */
class RequirementNode {
   RequirementNode(RequirementDetail detail) {
      this.detail = detail;
   }

   RequirementDetail getDetail() {
      return detail;
   }

   /** The requirement of the element model, or null when it has none. */
   static RequirementNode find(Connection con, int modelId) throws SQLException {
      Requirement requirement = null;
      try (PreparedStatement statement = con.prepareStatement("SELECT Id, Rank, Justification, BusinessModel, Setup, Configurations"
            + " FROM Requirement WHERE ModelId=?")) {
         statement.setInt(1, modelId);
         try (ResultSet rs = statement.executeQuery()) {
            // When several rows share the model id, only the first row read is used.
            if (rs.next()) {
               requirement = new Requirement();
               requirement.id = rs.getString("Id");
               requirement.rank = rs.getString("Rank");
               requirement.justification = rs.getString("Justification");
               requirement.businessModel = (Boolean) rs.getObject("BusinessModel");
               requirement.setup = rs.getString("Setup");
               requirement.configurations = rs.getString("Configurations");
            }
         }
      }
      // A model with no requirement row returns here, so the actor query never runs for it.
      if (requirement == null) {
         return null;
      }
      List<GridModel> primary = new ArrayList<GridModel>();
      List<GridModel> supporting = new ArrayList<GridModel>();
      try (PreparedStatement statement = con.prepareStatement("SELECT ActorModel, Kind FROM RequirementActor WHERE Requirement=?")) {
         // Actors are matched on the requirement's string id, not on the model id.
         statement.setString(1, requirement.id);
         try (ResultSet rs = statement.executeQuery()) {
            while (rs.next()) {
               GridModel actor = GridModel.find(con, rs.getInt("ActorModel"));
               // Actor rows whose model is not found are dropped. A Kind of exactly "primary" goes
               // to the primary list; any other value, including NULL, goes to supporting.
               if (actor != null) {
                  ("primary".equals(rs.getString("Kind")) ? primary : supporting).add(actor);
               }
            }
         }
      }
      return new RequirementNode(new RequirementDetail(requirement, primary.toArray(new GridModel[primary.size()]),
            supporting.toArray(new GridModel[supporting.size()])));
   }

   private final RequirementDetail detail;
}
