package app.annotation;

import java.io.File;

/**
 * The running program's shared state, held by AppContextHolder: the current server connection
 * (the first saved one) and the team server it leads to.
 */
class AppContext {

   private final ServerConnectionDao store = new ServerConnectionStore(new ServerManager());
   private ServerConnectionDto currentConnection;
   private ProjectRepository repository;

   AppContext() {
   }

   ServerConnectionDto createServerConnection() {
      return new ServerConnectionDto();
   }

   /**
    * The first saved connection. With none saved, the connection to the team-server stand-in and
    * its sample user (stubs/server/server.properties) is saved first. Read on first use, as the
    * store reaches this context through AppContextHolder.
    */
   synchronized ServerConnectionDto getCurrentConnection() {
      if (this.currentConnection == null) {
         ServerConnectionDto[] connections = this.store.loadAll();
         if (connections == null) {
            ServerConnectionDto connection = createServerConnection();
            connection.setId("1");
            connection.setName("Team server");
            connection.setHost("localhost");
            connection.setPort(0);
            connection.setDatabase("stubs/server");
            connection.setType("stub");
            connection.setUserName("reviewer");
            connection.setPassword("review");
            this.store.insert(connection);
            connections = new ServerConnectionDto[] { connection };
         }
         this.currentConnection = connections[0];
      }
      return this.currentConnection;
   }

   /** The team server of the current connection. */
   synchronized ProjectRepository getRepository() {
      if (this.repository == null) {
         this.repository = new ProjectRepository(new File(getCurrentConnection().getDatabase()));
      }
      return this.repository;
   }

   SessionManagerI getSessionManager() {
      return getRepository();
   }

   ProjectRepository getBindings() {
      return getRepository();
   }

   ProjectRepository getAssignments() {
      return getRepository();
   }
}
