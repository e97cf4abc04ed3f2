package app.annotation;

/**
 * A diagram of a project: its Diagram row and its one context. The project is null for a diagram
 * read on its own (ConnectionProvider.fetchDiagram).
 */
class Diagram {
	private final Project project;
	private final DiagramRecord header;
	private final DiagramContext[] contexts;

	Diagram(Project project, DiagramRecord header) {
		this.project = project;
		this.header = header;
		this.contexts = new DiagramContext[] { new DiagramContext(this) };
	}

	Project getProject() {
		return project;
	}

	DiagramRecord getHeader() {
		return header;
	}

	int getId() {
		return header.getId();
	}

	DiagramContext[] getContexts() {
		return contexts;
	}
}
