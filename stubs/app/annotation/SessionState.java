// Stands in for the team server (sign-in, project assignments and downloads, submissions), which
// cannot be had; it serves the sample under stubs/server/. See ProjectRepository.
package app.annotation;

import java.security.Principal;

/**
 * A signed-in session: active while the server still knows its user and password.
 */
class SessionState {

   private final ProjectRepository server;
   private final String userName;
   private final String password;

   SessionState(ProjectRepository server, String userName, String password) {
      this.server = server;
      this.userName = userName;
      this.password = password;
   }

   boolean isActive() {
      return this.server.accepts(this.userName, this.password);
   }

   /** The team project the user works in. */
   ProjectSelection getSelection() {
      return new ProjectSelection(this.server.getTeamProject());
   }

   /** The user; its name is the display name. */
   Principal getUser() {
      final String displayName = this.server.getDisplayName();
      return new Principal() {
         public String getName() {
            return displayName;
         }
      };
   }
}
