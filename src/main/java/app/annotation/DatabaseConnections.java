package app.annotation;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Sends the annotations of a project, or of one of its diagrams, to the team server.
 */
class DatabaseConnections {

	/**
	 * The Annotation rows of the diagrams and their AnnotationPenPoint rows go to the server in the
	 * row format of a download (ConnectionProvider.loadStream). Afterwards the diagrams count as
	 * unmodified; the server marks a finished project that is not kept completed, and the next
	 * download takes that over.
	 */
	static void submit(SubmissionRecord record) throws SQLException {
		Diagram[] diagrams = record.target != null ? new Diagram[] { record.target } : record.project.getDiagrams();
		Connection db = ConnectionProvider.getConnection();
		if (db == null) {
			return;
		}
		try {
			StringBuilder rows = new StringBuilder();
			for (Diagram diagram : diagrams) {
				appendRows(db, "Annotation", "SELECT * FROM Annotation WHERE TargetDiagram=? ORDER BY Id",
						diagram.getId(), rows);
				appendRows(db, "AnnotationPenPoint", "SELECT * FROM AnnotationPenPoint WHERE Annotation IN "
						+ "(SELECT Id FROM Annotation WHERE TargetDiagram=?) ORDER BY Annotation, AIndex", diagram.getId(), rows);
			}
			ServerRecord project = record.project.getRecord();
			Integer serverId = project.getServerId();
			if (serverId == null) {
				throw new SQLException("The project " + project.getName() + " has no server id");
			}
			try {
				AppContextHolder.getInstance().getContext().getRepository().submit(serverId,
						AnnotationUtils.currentUserName(serverId), record.comment, record.finish, record.keep, rows.toString());
			} catch (IOException e) {
				throw new SQLException(e);
			}
			for (Diagram diagram : diagrams) {
				for (DiagramContext context : diagram.getContexts()) {
					context.getAnnotationSet().setModified(false);
				}
			}
		} finally {
			db.close();
		}
	}

	/** One line per row: the table, then Column=value for each column; NULL is an empty value. */
	private static void appendRows(Connection db, String table, String sql, int diagramId, StringBuilder rows)
			throws SQLException {
		PreparedStatement statement = db.prepareStatement(sql);
		try {
			statement.setInt(1, diagramId);
			ResultSet rs = statement.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				rows.append(table);
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					String value = rs.getString(i);
					rows.append('\t').append(meta.getColumnName(i)).append('=').append(value == null ? "" : escape(value));
				}
				rows.append('\n');
			}
		} finally {
			statement.close();
		}
	}

	private static String escape(String value) {
		return value.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n");
	}
}
