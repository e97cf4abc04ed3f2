/*
 * Maps rows of the AnnotationPenPoint table to objects and back: findWhere reads matching rows
 * into new records, the setters fill a record, and insert or save writes it. Each method prepares
 * its own statement on the connection it is given and closes that statement in a finally block, so
 * the caller keeps the connection and its transaction.
 */
package app.annotation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of table AnnotationPenPoint: point AIndex of a line annotation, in unzoomed diagram units.
 */
class PenPointRecord {
	private int id;
	private int annotation;
	private int index;
	private int x;
	private int y;

	/** The rows matching the where clause, in the given order; null when there is none. */
	static PenPointRecord[] findWhere(Connection db, String where, String order) throws SQLException {
		// The where and order strings go into the SQL text as they are, not as parameters; with
		// both null the whole table is read in the database's own order.
		String sql = "SELECT Id, Annotation, AIndex, X, Y FROM AnnotationPenPoint"
				+ (where != null ? " WHERE " + where : "") + (order != null ? " ORDER BY " + order : "");
		List<PenPointRecord> rows = new ArrayList<PenPointRecord>();
		PreparedStatement statement = db.prepareStatement(sql);
		try {
			ResultSet rs = statement.executeQuery();
			while (rs.next()) {
				PenPointRecord row = new PenPointRecord();
				row.id = rs.getInt("Id");
				row.annotation = rs.getInt("Annotation");
				row.index = rs.getInt("AIndex");
				row.x = rs.getInt("X");
				row.y = rs.getInt("Y");
				rows.add(row);
			}
		} finally {
			statement.close();
		}
		// An empty result gives null rather than an empty array, so callers must check for null
		// before looping.
		return rows.isEmpty() ? null : rows.toArray(new PenPointRecord[rows.size()]);
	}

	void insert(Connection db) throws SQLException {
		PreparedStatement statement = db.prepareStatement(
				"INSERT INTO AnnotationPenPoint (Id, Annotation, AIndex, X, Y) VALUES (?, ?, ?, ?, ?)");
		try {
			statement.setInt(1, id);
			statement.setInt(2, annotation);
			statement.setInt(3, index);
			statement.setInt(4, x);
			statement.setInt(5, y);
			statement.executeUpdate();
		} finally {
			statement.close();
		}
	}

	/**
	 * Updates by Id, so every column except Id is rewritten; an Id with no row changes nothing and
	 * raises no error.
	 */
	void save(Connection db) throws SQLException {
		PreparedStatement statement = db.prepareStatement(
				"UPDATE AnnotationPenPoint SET Annotation=?, AIndex=?, X=?, Y=? WHERE Id=?");
		try {
			statement.setInt(1, annotation);
			statement.setInt(2, index);
			statement.setInt(3, x);
			statement.setInt(4, y);
			statement.setInt(5, id);
			statement.executeUpdate();
		} finally {
			statement.close();
		}
	}

	void setId(int id) {
		this.id = id;
	}

	void setAnnotation(int annotation) {
		this.annotation = annotation;
	}

	void setIndex(int index) {
		this.index = index;
	}

	void setX(int x) {
		this.x = x;
	}

	void setY(int y) {
		this.y = y;
	}
}
