// Stands in for the team server (sign-in, project assignments and downloads, submissions), which
// cannot be had; it serves the sample under stubs/server/. See ProjectRepository.
package app.annotation;

import java.util.Date;

/**
 * Whether the reviewer has finished an assigned project, and when.
 */
class ProjectStatus {

   private final boolean finished;
   private final Date finishedDate;

   ProjectStatus(boolean finished, Date finishedDate) {
      this.finished = finished;
      this.finishedDate = finishedDate;
   }

   boolean isFinished() {
      return this.finished;
   }

   Date getFinishedDate() {
      return this.finishedDate;
   }
}
