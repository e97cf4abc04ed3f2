package app.annotation;

/**
 * Ordered by suffix text alone, case-sensitively; stats are ignored, so two entries with the same
 * suffix compare as equal.
 */
class SuffixEntry  implements Orderable  {
	/**
	 * The suffix string.
	 */
	public String suffix;
	/**
	 * Statistics for this suffix.
	 */
	public SuffixStatistics stats;

    /**
     * Provides the information Orderable needs to sort an array.
     *   @param  other the object against which to compare this
     *   @return negative - this object should sort before the other
     *           zero     - this object is equal to the other
     *           positive - this object should sort after the other
     */
    public int compareTo(Orderable other) {
        // Throws ClassCastException for any Orderable that is not a SuffixEntry.
        SuffixEntry e = (SuffixEntry)other;
		return suffix.compareTo(e.suffix);            
    }

}
