/*
 * Checks ServerConnectionStore against the local database reached through ConnectionProvider, and
 * the current connection held by the AppContext. Before each test every ServerConnection row is
 * deleted and AppContextHolder gets a new AppContext, so no test sees another's rows or current
 * connection. The tests cover insert, update, lookup and delete, the default connection a new
 * context gives, and what the store and context do when the database URL property names an
 * unusable JDBC scheme.
 */
package app.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.Before;
import org.junit.Test;

/**
 * Saved server connections in the local database, and the AppContext's current one.
 */
public class ServerConnectionStoreTest {

   private final ServerConnectionStore store = new ServerConnectionStore(new ServerManager());

   @Before
   public void noConnections() throws Exception {
      try (Connection db = ConnectionProvider.getConnection(); Statement st = db.createStatement()) {
         // Emptying the table makes loadAll count only this test's rows.
         st.execute("DELETE FROM ServerConnection");
      }
      AppContextHolder.getInstance().setContext(new AppContext());
   }

   @Test
   public void connectionsAreAddedEditedAndRemoved() {
      ServerConnectionDto dto = new ServerConnectionDto();
      dto.setId("5");
      dto.setName("Team");
      dto.setHost("host");
      dto.setPort(8080);
      dto.setDatabase("db");
      dto.setType("stub");
      dto.setUserName("user");
      dto.setPassword("pw");
      store.insert(dto);
      ServerConnectionDto[] all = store.loadAll();
      assertEquals(1, all.length);
      // text joins all fields with spaces, so one string compares a whole record.
      assertEquals("5 Team host 8080 db stub user pw", text(all[0]));
      dto.setHost("other");
      store.update(dto);
      assertEquals("5 Team other 8080 db stub user pw", text(store.findById("5")));
      assertNull(store.findById("x"));
      dto.setId("x");
      try {
         // A non-numeric id makes update throw NumberFormatException, while findById with the same
         // id returns null.
         store.update(dto);
         fail();
      } catch (NumberFormatException expected) {
      }
      store.deleteByAnnotationId("5");
      // Deleting the only row leaves loadAll returning null, not an empty array.
      assertNull(store.loadAll());
   }

   private static String text(ServerConnectionDto c) {
      return c.getId() + " " + c.getName() + " " + c.getHost() + " " + c.getPort() + " " + c.getDatabase() + " "
            + c.getType() + " " + c.getUserName() + " " + c.getPassword();
   }

   @Test
   public void aFreshDatabaseGetsTheTeamServerConnection() {
      ServerConnectionDto current = AppContextHolder.getInstance().getContext().getCurrentConnection();
      // Even with the table emptied, the new context's current connection is the record with id 1
      // named "Team server".
      assertEquals("1 Team server localhost 0 stubs/server stub reviewer review", text(current));
      // After getCurrentConnection the stored list starts with that same record.
      assertEquals(text(current), text(store.loadAll()[0]));
      // Storing the stub repository's session key on the current connection lets currentUserName
      // resolve the signed-in user's display name for id 1.
      current.setSessionKey(AppContextHolder.getInstance().getContext().getRepository().signIn("reviewer", "review"));
      assertEquals("Sam Reviewer", AnnotationUtils.currentUserName(1));
   }

   @Test
   public void withoutADatabaseNothingIsStored() {
      // The property is saved so the finally block can restore it for the tests that run after
      // this one.
      String url = System.getProperty("annotation.db.url");
      // No JDBC driver accepts this scheme, so every database call in the store fails.
      System.setProperty("annotation.db.url", "jdbc:nosuch:x");
      try {
         ServerConnectionDto dto = new ServerConnectionDto();
         dto.setId("6");
         store.insert(dto);
         // insert throws nothing, and both reads return null.
         assertNull(store.loadAll());
         assertNull(store.findById("6"));
         // The context still supplies the default connection by name without a database.
         assertEquals("Team server", AppContextHolder.getInstance().getContext().getCurrentConnection().getName());
      } finally {
         System.setProperty("annotation.db.url", url);
      }
   }
}
