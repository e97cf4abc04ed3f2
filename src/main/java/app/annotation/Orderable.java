package app.annotation;

/**
 * An object that can be ordered against another of its kind.
 */
interface Orderable {

    /**
     * @return negative, zero or positive when this sorts before, with or after the other
     */
    int compareTo(Orderable other);
}
