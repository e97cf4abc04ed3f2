// Stands in for the team server (sign-in, project assignments and downloads, submissions), which
// cannot be had; it serves the sample under stubs/server/. See ProjectRepository.
package app.annotation;

/**
 * The answer to a project query: whether it was found, the projects assigned in a team project,
 * or one project's state.
 */
class ProjectLookup {

   private final boolean found;
   private final ProjectData[] projects;
   private final ProjectData data;

   ProjectLookup(boolean found, ProjectData[] projects, ProjectData data) {
      this.found = found;
      this.projects = projects;
      this.data = data;
   }

   boolean isFound() {
      return this.found;
   }

   /** May be null. */
   ProjectData[] getProjects() {
      return this.projects;
   }

   ProjectData getData() {
      return this.data;
   }
}
