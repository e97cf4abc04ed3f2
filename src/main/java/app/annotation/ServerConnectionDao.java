package app.annotation;

/**
 * Saved server connections.
 */
interface ServerConnectionDao {

   /** Null when there is none; never an empty array. */
   ServerConnectionDto[] loadAll();

   void insert(ServerConnectionDto dto);
}
