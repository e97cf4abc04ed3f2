// Stands in for the team server (sign-in, project assignments and downloads, submissions), which
// cannot be had; it serves the sample under stubs/server/. See ProjectRepository.
package app.annotation;

/**
 * An assigned project's assignment: who owns the project.
 */
class ProjectAssignment {

   private final OwnerInfo ownerInfo;

   ProjectAssignment(OwnerInfo ownerInfo) {
      this.ownerInfo = ownerInfo;
   }

   OwnerInfo getOwnerInfo() {
      return this.ownerInfo;
   }
}
