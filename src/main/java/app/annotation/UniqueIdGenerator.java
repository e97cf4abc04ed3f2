/*
 * Hands out sequential integer ids per type, kept in UniqueIDTable. It reads the row for the type
 * and stores LastId plus one, or inserts a row starting at 1 if there is none. The synchronized
 * lock serializes callers only within this JVM. It returns 0 when there is no connection or an
 * SQLException occurs.
 */
package app.annotation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class UniqueIdGenerator {

	public static synchronized int nextId(String idType) {
		int id = 0;
		try {
			Connection connection = ConnectionProvider.getConnection();
			if (connection != null) {
				try {
					// quotes are doubled so the type cannot break out of the SQL literal
					String quotedType = String.valueOf(idType).replace("'", "''");
					UniqueIdRecord[] rows = UniqueIdRecord.query(connection, "Type='" + quotedType + "'", null);
					if (rows != null && rows.length != 0) {
						UniqueIdRecord row = rows[0];
						// If several rows match the type, only the first is used.
						id = row.getLastId() + 1;
						PreparedStatement statement = connection.prepareStatement("UPDATE UniqueIDTable SET LastId=? WHERE Type=?");
						if (statement != null) {
							try {
								statement.setInt(1, id);
								statement.setString(2, String.valueOf(idType));
								statement.executeUpdate();
							} finally {
								statement.close();
							}
						}
					} else {
						UniqueIdRecord row = new UniqueIdRecord();
						id = 1;
						row.setLastId(id);
						row.setType(idType);
						row.insert(connection);
					}					
				} finally {
					connection.close();
				}
			}
			
		} catch (SQLException e) {
			// 0 marks failure, since successful ids start at 1.
			id = 0;
			ConnectionProvider.handleError(e);
		}
		return id;
	}
}
