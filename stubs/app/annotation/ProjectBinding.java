// Stands in for the team server (sign-in, project assignments and downloads, submissions), which
// cannot be had; it serves the sample under stubs/server/. See ProjectRepository.
package app.annotation;

/**
 * The tie of an assigned project to the team project, with its status.
 */
class ProjectBinding {

   private final ProjectStatus status;

   ProjectBinding(ProjectStatus status) {
      this.status = status;
   }

   ProjectStatus getStatus() {
      return this.status;
   }
}
