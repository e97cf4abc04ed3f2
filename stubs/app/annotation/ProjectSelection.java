// Stands in for the team server (sign-in, project assignments and downloads, submissions), which
// cannot be had; it serves the sample under stubs/server/. See ProjectRepository.
package app.annotation;

/**
 * The team project a session works in.
 */
class ProjectSelection {

   private final int projectId;

   ProjectSelection(int projectId) {
      this.projectId = projectId;
   }

   int getProjectId() {
      return this.projectId;
   }
}
