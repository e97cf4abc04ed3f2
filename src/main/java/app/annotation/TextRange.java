package app.annotation;

/**
 * A step found under a selection: the row's key (its stepid, in testing editors followed by a
 * newline and the procedure id) and the selection offsets relative to the row start.
 */
class TextRange {
   String key;
   int start;
   int end;
}
