package app.annotation;

/**
 * What a Submit dialog hands to DatabaseConnections.submit. A null target means the whole project.
 */
class SubmissionRecord {
	boolean finish;
	boolean keep;
	String comment;
	Project project;
	Diagram target;
}
