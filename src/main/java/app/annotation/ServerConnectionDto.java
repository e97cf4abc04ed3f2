package app.annotation;

/**
 * A server connection as the program uses it: the saved fields (the id is the row's number as a
 * string) and, while signed in, the session key the server gave.
 */
class ServerConnectionDto {

   private String id;
   private String name;
   private String host;
   private String database;
   private int port;
   private String type;
   private String userName;
   private String password;
   /** Not saved: valid only for the running program. */
   private String sessionKey;

   String getId() {
      return this.id;
   }

   void setId(String id) {
      this.id = id;
   }

   String getName() {
      return this.name;
   }

   void setName(String name) {
      this.name = name;
   }

   String getHost() {
      return this.host;
   }

   void setHost(String host) {
      this.host = host;
   }

   String getDatabase() {
      return this.database;
   }

   void setDatabase(String database) {
      this.database = database;
   }

   int getPort() {
      return this.port;
   }

   void setPort(int port) {
      this.port = port;
   }

   String getType() {
      return this.type;
   }

   void setType(String type) {
      this.type = type;
   }

   String getUserName() {
      return this.userName;
   }

   void setUserName(String userName) {
      this.userName = userName;
   }

   String getPassword() {
      return this.password;
   }

   void setPassword(String password) {
      this.password = password;
   }

   String getSessionKey() {
      return this.sessionKey;
   }

   void setSessionKey(String sessionKey) {
      this.sessionKey = sessionKey;
   }
}
