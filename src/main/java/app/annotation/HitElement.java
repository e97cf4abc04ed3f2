/*
 * Builds the clickable elements of one diagram from its DiagramElement rows, and loads each
 * element's model and content lazily over a connection of its own. findByDiagram reads the rows in
 * Id order, making an AnnotationTarget for rows with a TargetId and a plain HitElement otherwise.
 * getContent, getGridModel and getNode all call load first. load sets the loaded flag only once a
 * connection is obtained, so a null connection makes the next call try again, while a failed query
 * still counts as loaded.
 */
package app.annotation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A hot spot of a diagram: one DiagramElement row. Its content (step list, combined model or
 * requirement, by the row's Kind) and its element model are read on first use.
 */
class HitElement implements DiagramItem {
	private final ItemBounds bounds;
	private final ModelRef owner;
	private final ModelRef target;
	private final String kind;
	private boolean selected;
	private SelectionModel selectionModel;
	private boolean loaded;
	private Object content;
	private GridModel gridModel;

	HitElement(ItemBounds bounds, ModelRef owner, ModelRef target, String kind) {
		this.bounds = bounds;
		this.owner = owner;
		this.target = target;
		this.kind = kind;
	}

	/** The elements of a diagram; rows with a TargetId become AnnotationTargets. */
	static HitElement[] findByDiagram(Connection db, int diagramId) throws SQLException {
		List<HitElement> rows = new ArrayList<HitElement>();
		PreparedStatement statement = db.prepareStatement(
				"SELECT X, Y, Width, Height, ModelId, ModelType, TargetId, Kind FROM DiagramElement WHERE Diagram=? ORDER BY Id");
		try {
			statement.setInt(1, diagramId);
			ResultSet rs = statement.executeQuery();
			while (rs.next()) {
				int modelId = rs.getInt("ModelId");
				ItemBounds bounds = new ItemBounds(rs.getInt("X"), rs.getInt("Y"), rs.getInt("Width"),
						rs.getInt("Height"), modelId);
				// The owner pairs the ModelId with a nested ModelRef built from the row's
				// ModelType.
				ModelRef owner = new ModelRef(modelId, new ModelRef(rs.getInt("ModelType"), null));
				int targetId = rs.getInt("TargetId");
				// getInt gives 0 for SQL NULL, so wasNull, checked right after reading TargetId,
				// is what tells an absent target apart from a target id of 0.
				if (rs.wasNull()) {
					rows.add(new HitElement(bounds, owner, null, rs.getString("Kind")));
				} else {
					rows.add(new AnnotationTarget(bounds, owner, new ModelRef(targetId, null), rs.getString("Kind")));
				}
			}
		} finally {
			// Closing the statement in finally also closes its result set, even when reading a row
			// throws.
			statement.close();
		}
		return rows.toArray(new HitElement[rows.size()]);
	}

	ItemBounds getBounds() {
		return bounds;
	}

	ModelRef getOwner() {
		return owner;
	}

	ModelRef getTarget() {
		return target;
	}

	/** DiagramContent, StepListContent, RequirementNode, or null. */
	Object getContent() {
		load();
		return content;
	}

	GridModel getGridModel() {
		load();
		return gridModel;
	}

	/** The selected node of a requirement panel: this element's content. */
	Object getNode() {
		return getContent();
	}

	HitElement getElement() {
		return this;
	}

	private void load() {
		if (loaded) {
			return;
		}
		Connection db = ConnectionProvider.getConnection();
		if (db != null) {
			// Set before the queries, so an SQLException causes no retry; gridModel and content
			// keep whatever was assigned before the failure.
			loaded = true;
			try {
				int modelId = owner.getId();
				gridModel = GridModel.find(db, modelId);
				// kind chooses the content reader; any other kind, or null, leaves content null.
				if ("steps".equals(kind)) {
					content = StepListContent.find(db, modelId, gridModel);
				} else if ("combined".equals(kind)) {
					content = DiagramContent.find(db, modelId);
				} else if ("requirement".equals(kind)) {
					content = RequirementNode.find(db, modelId);
				}
			} catch (SQLException e) {
				ConnectionProvider.handleError(e);
			} finally {
				try {
					db.close();
				} catch (SQLException e) {
					ConnectionProvider.handleError(e);
				}
			}
		}
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setSelectionModel(SelectionModel model) {
		this.selectionModel = model;
	}
}
