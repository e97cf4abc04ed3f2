/*
 * Read-only pairing of a requirement with its primary and supporting actor arrays. The arrays are
 * stored as given, not copied, so later changes the caller makes to them show through the getters.
 */
package app.annotation;

/**
 * A requirement with the element models of its primary and supporting actors.
 */
class RequirementDetail {
   RequirementDetail(Requirement requirement, GridModel[] primaryActors, GridModel[] supportingActors) {
      this.requirement = requirement;
      this.primaryActors = primaryActors;
      this.supportingActors = supportingActors;
   }

   Requirement getRequirement() {
      return requirement;
   }

   GridModel[] getPrimaryActors() {
      return primaryActors;
   }

   GridModel[] getSupportingActors() {
      return supportingActors;
   }

   private final Requirement requirement;
   private final GridModel[] primaryActors;
   private final GridModel[] supportingActors;
}
