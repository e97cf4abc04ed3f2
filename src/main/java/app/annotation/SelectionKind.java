package app.annotation;

/**
 * What a text selector selects: both choosers select inside a body > table > tr row.
 */
enum SelectionKind {
   ROW
}
