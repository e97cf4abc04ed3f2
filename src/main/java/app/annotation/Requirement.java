/*
 * Plain holder for one requirement's columns. RequirementNode fills the package-private fields
 * directly and callers read them through the getters; businessModel is null when the column is
 * NULL.
 */
package app.annotation;

/**
 * A row of Requirement, as read by RequirementNode.find.
 */
class Requirement {
   String getId() {
      return id;
   }

   String getRank() {
      return rank;
   }

   String getJustification() {
      return justification;
   }

   Boolean getBusinessModel() {
      return businessModel;
   }

   String getSetup() {
      return setup;
   }

   String getConfigurations() {
      return configurations;
   }

   String id;
   String rank;
   String justification;
   Boolean businessModel;
   String setup;
   String configurations;
}
