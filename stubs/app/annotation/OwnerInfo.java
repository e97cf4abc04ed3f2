// Stands in for the team server (sign-in, project assignments and downloads, submissions), which
// cannot be had; it serves the sample under stubs/server/. See ProjectRepository.
package app.annotation;

/**
 * The owner of an assigned project.
 */
class OwnerInfo {

   private final String ownerName;
   private final String ownerEmail;

   OwnerInfo(String ownerName, String ownerEmail) {
      this.ownerName = ownerName;
      this.ownerEmail = ownerEmail;
   }

   String getOwnerName() {
      return this.ownerName;
   }

   String getOwnerEmail() {
      return this.ownerEmail;
   }
}
