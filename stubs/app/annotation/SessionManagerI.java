// Stands in for the team server (sign-in, project assignments and downloads, submissions), which
// cannot be had; it serves the sample under stubs/server/. See ProjectRepository.
package app.annotation;

/**
 * Finds the session that a sign-in issued.
 */
interface SessionManagerI {

   /** The session of the given key, or null. */
   SessionState getSession(String key);
}
