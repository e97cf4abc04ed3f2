/*
 * Maps ServerConnection rows to data objects through ServerConnectionRecord. Each operation
 * borrows its own connection from ConnectionProvider, returns quietly or with null when none is
 * available, and closes it in a finally block. SQL errors go to ConnectionProvider.handleError
 * rather than being thrown, so callers see null results or silent no-ops on failure. Ids travel as
 * strings in the data objects and are parsed to numbers at the record boundary.
 */
package app.annotation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

class ServerConnectionStore implements ServerConnectionDao  {

    ServerConnectionStore(ServerManager owner) {
        this.owner = owner;
    }

    /**
     * Deletes every row with that AnnotationId. A non-numeric annotationId raises
     * NumberFormatException during the bind, which is handed to handleError, so the statement is
     * closed and nothing is deleted.
     */
    public void deleteByAnnotationId(String annotationId) {
        Connection con = ConnectionProvider.getConnection();
        if (con == null) {
            return;
        }

        try {
            PreparedStatement statement = con.prepareStatement("DELETE FROM ServerConnection WHERE AnnotationId=?");
            if (statement != null) {
                try {
                    statement.setLong(1, Long.parseLong(annotationId));
                    statement.executeUpdate();
                }
                finally {
                    // Closed in its own finally, so a failed bind or update still releases the
                    // statement before the connection.
                    statement.close();
                }
            }
        }
        catch (SQLException e) {
             ConnectionProvider.handleError(e);
        }
        catch (NumberFormatException e) {
             ConnectionProvider.handleError(e);
        }
        finally {
            try {
                con.close();
            }
            catch (SQLException e) {
                ConnectionProvider.handleError(e);
            }
        }
    }

    /**
     * Returns null, not an empty array, when there is no connection, no rows or an SQL error.
     * Otherwise it returns one data object per record, in the order ServerConnectionRecord.loadAll
     * gives them.
     */
    public ServerConnectionDto[] loadAll() {
        ServerConnectionDto[] response = null;

        Connection con = ConnectionProvider.getConnection();
        if (con == null) {
            return null;
        }

        try {
            ServerConnectionRecord[] records = ServerConnectionRecord.loadAll(con, null, null);
            if ( records != null) {
                int count = records.length;
                if (count > 0) {
                    response = new ServerConnectionDto[count];
                    // The context is fetched once and reused as the factory for every data object.
                    AppContext context = AppContextHolder.getInstance().getContext();
                    for (int i = 0; i < count; ++i) {
                        response[i] = copyFields(context,records[i]);
                    }
                }
            }
        }
        catch (SQLException e) {
            ConnectionProvider.handleError(e);
        }
        finally {
            try {
                con.close();
            }
            catch (SQLException e) {
                ConnectionProvider.handleError(e);
            }
        }

        return response;
    }

    /**
     * The data object comes from the context factory, not a constructor, and the numeric record id
     * becomes a string, so 42 becomes "42".
     */
    private ServerConnectionDto copyFields(AppContext context, ServerConnectionRecord record) {
        ServerConnectionDto dto = context.createServerConnection();
        dto.setName(record.getName());
        dto.setHost(record.getHost());
        dto.setDatabase(record.getDatabase());
        dto.setPort(record.getPort());
        dto.setType(record.getType());
        dto.setUserName(record.getUserName());
        dto.setPassword(record.getPassword());
        dto.setId(String.valueOf(record.getId()));
        return dto;
    }

    /**
     * Loads the entity with the given id; the returned data object may be null.
     */
    public ServerConnectionDto findById(String id) {
        ServerConnectionDto dto = null;

        Connection con = ConnectionProvider.getConnection();
        if (con == null) {
            return null;
        }

        // Every exception, including a NumberFormatException from a non-numeric id, goes to
        // handleError, and null is returned.
        try {
            ServerConnectionRecord record = ServerConnectionRecord.findById(con, Integer.parseInt(id));
            if (record != null) {
                dto = copyFields(AppContextHolder.getInstance().getContext(), record);
            }
        }
        catch (Exception e) {
            ConnectionProvider.handleError(e);
        }
        finally {
            try {
                con.close();
            }
            catch (SQLException e) {
                ConnectionProvider.handleError(e);
            }
        }

        return dto;
    }

    /**
     * Updates the given dataObject.
     */
    public void update(ServerConnectionDto dto) {
        Connection con = ConnectionProvider.getConnection();
        if (con == null) {
            return;
        }

        // Only rows that already exist are changed; when findById finds nothing, no insert
        // happens. Only SQLException is caught, so a non-numeric id throws NumberFormatException
        // out of this method after the connection is closed.
        try {
            ServerConnectionRecord record = ServerConnectionRecord.findById(con, Integer.parseInt(dto.getId()));
            if (record != null) {
                copyToRecord(dto, record);
                record.update(con);
            }
        }
        catch (SQLException e) {
            ConnectionProvider.handleError(e);
        }
        finally {
            try {
                con.close();
            }
            catch (SQLException e) {
                ConnectionProvider.handleError(e);
            }
        }
    }

    /**
     * The record is built and the id parsed before a connection is taken, so a non-numeric id
     * throws NumberFormatException without opening one. The caller supplies the id; it is not
     * generated here.
     */
    public void insert(ServerConnectionDto dto)  {
        ServerConnectionRecord record = new ServerConnectionRecord();
        record.setId(Integer.parseInt(dto.getId()));
        copyToRecord(dto, record);

        Connection con = ConnectionProvider.getConnection();
        if (con == null) {
            return;
        }

        try {
            record.insert(con);
        }
        catch (SQLException e) {
            ConnectionProvider.handleError(e);
        }
        finally {
            try {
                con.close();
            }
            catch (SQLException e) {
                ConnectionProvider.handleError(e);
            }
        }
    }

    /**
     * Copies every field including the id, so update writes back under the id parsed from the data
     * object.
     */
    private void copyToRecord(ServerConnectionDto dto, ServerConnectionRecord record) {
        record.setName(dto.getName());
        record.setHost(dto.getHost());
        record.setPort(dto.getPort());
        record.setType(dto.getType());
        record.setUserName(dto.getUserName());
        record.setPassword(dto.getPassword());
        record.setDatabase(dto.getDatabase());
        record.setId(Integer.parseInt(dto.getId()));
    }


    /**
     * Batch operations are reported as unsupported, and the metadata getters below return fixed
     * values.
     */
    public boolean supportsBatch() {
        return false;
    }

    /** Gets the name of the table this DAO represents. **/
    public String getTableName() {
        return "";
    }

    /** Gets the version number of the DAO. **/
    public int getVersion() {
        return 0;
    }

    /** Gets the key value of the DAO. **/
    public String getKey() {
        return "";
    }

    /** Gets the description of the DAO. **/
    public String getDescription() {
        return "";
    }

     final ServerManager owner;
}
