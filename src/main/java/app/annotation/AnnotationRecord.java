/*
 * Maps rows of the Annotation table. findAll builds a SELECT over COLUMNS with optional where and
 * order clauses. save tries an UPDATE by Id and falls back to an INSERT when no row changed. Every
 * setter marks the record dirty; records read by findAll start clean. The three nullable integer
 * columns are held as Integer so SQL NULL survives a read and a write.
 */
package app.annotation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of table Annotation. Setters mark the record dirty; save writes a dirty record.
 */
class AnnotationRecord {
	/**
	 * Insert binds values in this order (Id first, then setValues from 2), so it must match
	 * setValues; findAll reads by column name.
	 */
	private static final String COLUMNS = "Id, Type, Width, Height, TargetId, TargetType, ModelId, StepId, "
			+ "TargetCombinedModelId, TargetDiagram, TargetCombinedModelStartIndex, TargetCombinedModelEndIndex";

	private int id;
	private String type;
	private int width;
	private int height;
	private String targetId;
	private String targetType;
	private String modelId;
	private String stepId;
	private String targetCombinedModelId;
	private Integer targetDiagram;
	private Integer targetCombinedModelStartIndex;
	private Integer targetCombinedModelEndIndex;
	private boolean dirty;

	/** The rows matching the where clause, in the given order; null when there is none. */
	static AnnotationRecord[] findAll(Connection db, String where, String orderBy) throws SQLException {
		// where and orderBy are pasted into the SQL as text, not bound as parameters.
		String sql = "SELECT " + COLUMNS + " FROM Annotation" + (where != null ? " WHERE " + where : "")
				+ (orderBy != null ? " ORDER BY " + orderBy : "");
		List<AnnotationRecord> rows = new ArrayList<AnnotationRecord>();
		PreparedStatement statement = db.prepareStatement(sql);
		try {
			ResultSet rs = statement.executeQuery();
			while (rs.next()) {
				AnnotationRecord row = new AnnotationRecord();
				row.id = rs.getInt("Id");
				row.type = rs.getString("Type");
				row.width = rs.getInt("Width");
				row.height = rs.getInt("Height");
				row.targetId = rs.getString("TargetId");
				row.targetType = rs.getString("TargetType");
				row.modelId = rs.getString("ModelId");
				row.stepId = rs.getString("StepId");
				row.targetCombinedModelId = rs.getString("TargetCombinedModelId");
				// getObject keeps NULL as null, where getInt would give 0; the cast expects the
				// driver to return Integer for these columns.
				row.targetDiagram = (Integer) rs.getObject("TargetDiagram");
				row.targetCombinedModelStartIndex = (Integer) rs.getObject("TargetCombinedModelStartIndex");
				row.targetCombinedModelEndIndex = (Integer) rs.getObject("TargetCombinedModelEndIndex");
				rows.add(row);
			}
		} finally {
			statement.close();
		}
		// No matching row gives null, not an empty array, so callers must check for null.
		return rows.isEmpty() ? null : rows.toArray(new AnnotationRecord[rows.size()]);
	}

	void insert(Connection db) throws SQLException {
		PreparedStatement statement = db.prepareStatement(
				"INSERT INTO Annotation (" + COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		try {
			statement.setInt(1, id);
			// Id takes parameter 1 and the other eleven columns take 2 to 12, in COLUMNS order.
			setValues(statement, 2);
			statement.executeUpdate();
		} finally {
			statement.close();
		}
		dirty = false;
	}

	/** Writes a dirty record: updates its row, or inserts it when no row has its Id. */
	void save(Connection db) throws SQLException {
		// A clean record never touches the database.
		if (!dirty) {
			return;
		}
		PreparedStatement statement = db.prepareStatement("UPDATE Annotation SET Type=?, Width=?, Height=?, "
				+ "TargetId=?, TargetType=?, ModelId=?, StepId=?, TargetCombinedModelId=?, TargetDiagram=?, "
				+ "TargetCombinedModelStartIndex=?, TargetCombinedModelEndIndex=? WHERE Id=?");
		int count;
		try {
			setValues(statement, 1);
			// Id is bound last, at 12, after the eleven SET parameters at 1 to 11.
			statement.setInt(12, id);
			count = statement.executeUpdate();
		} finally {
			statement.close();
		}
		// An update count of 0 means no row has this Id, so the record is inserted instead.
		if (count == 0) {
			insert(db);
		}
		dirty = false;
	}

	/**
	 * Binds eleven parameters, first to first + 10, in COLUMNS order without Id; it is called with
	 * first 1 by the UPDATE and 2 by the INSERT.
	 */
	private void setValues(PreparedStatement statement, int first) throws SQLException {
		statement.setString(first, type);
		statement.setInt(first + 1, width);
		statement.setInt(first + 2, height);
		statement.setString(first + 3, targetId);
		statement.setString(first + 4, targetType);
		statement.setString(first + 5, modelId);
		statement.setString(first + 6, stepId);
		statement.setString(first + 7, targetCombinedModelId);
		// setObject with Types.INTEGER writes SQL NULL when the field is null.
		statement.setObject(first + 8, targetDiagram, java.sql.Types.INTEGER);
		statement.setObject(first + 9, targetCombinedModelStartIndex, java.sql.Types.INTEGER);
		statement.setObject(first + 10, targetCombinedModelEndIndex, java.sql.Types.INTEGER);
	}

	int getId() {
		return id;
	}

	void setId(int id) {
		this.id = id;
		dirty = true;
	}

	void setType(String type) {
		this.type = type;
		dirty = true;
	}

	int getWidth() {
		return width;
	}

	void setWidth(int width) {
		this.width = width;
		dirty = true;
	}

	int getHeight() {
		return height;
	}

	void setHeight(int height) {
		this.height = height;
		dirty = true;
	}

	/**
	 * Stored as decimal text: 42 becomes "42".
	 */
	void setTargetId(int targetId) {
		this.targetId = String.valueOf(targetId);
		dirty = true;
	}

	void setTargetType(int targetType) {
		this.targetType = String.valueOf(targetType);
		dirty = true;
	}

	void setModelId(int modelId) {
		this.modelId = String.valueOf(modelId);
		dirty = true;
	}

	void setTargetDiagram(int targetDiagram) {
		this.targetDiagram = targetDiagram;
		dirty = true;
	}

	String getStepId() {
		return stepId;
	}

	void setStepId(String stepId) {
		this.stepId = stepId;
		dirty = true;
	}

	void setTargetCombinedModelId(String targetCombinedModelId) {
		this.targetCombinedModelId = targetCombinedModelId;
		dirty = true;
	}

	int getTargetCombinedModelStartIndex() {
		// A NULL column reads as 0.
		return targetCombinedModelStartIndex == null ? 0 : targetCombinedModelStartIndex;
	}

	void setTargetCombinedModelStartIndex(int index) {
		this.targetCombinedModelStartIndex = index;
		dirty = true;
	}

	int getTargetCombinedModelEndIndex() {
		return targetCombinedModelEndIndex == null ? 0 : targetCombinedModelEndIndex;
	}

	void setTargetCombinedModelEndIndex(int index) {
		this.targetCombinedModelEndIndex = index;
		dirty = true;
	}

	/**
	 * Lets a caller mark or clear the flag without changing any field.
	 */
	void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
}
