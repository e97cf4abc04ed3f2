// Stands in for the team server (sign-in, project assignments and downloads, submissions), which
// cannot be had; it serves the sample under stubs/server/. See ProjectRepository.
package app.annotation;

import java.util.Date;

/**
 * An assigned project as the server sees it now.
 */
class ProjectData {

   private final int serverId;
   private final String name;
   private final boolean completed;
   private final boolean expired;
   private final Date completeDate;

   ProjectData(int serverId, String name, boolean completed, boolean expired, Date completeDate) {
      this.serverId = serverId;
      this.name = name;
      this.completed = completed;
      this.expired = expired;
      this.completeDate = completeDate;
   }

   int getServerId() {
      return this.serverId;
   }

   String getName() {
      return this.name;
   }

   boolean isCompleted() {
      return this.completed;
   }

   boolean isExpired() {
      return this.expired;
   }

   /** A plain Date (the caller compares it with equals against a Date), or null. */
   Date getCompleteDate() {
      return this.completeDate;
   }
}
