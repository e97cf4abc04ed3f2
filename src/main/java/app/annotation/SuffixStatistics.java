package app.annotation;

/**
 * SuffixStatistics is used during suffix generation to track how often
 * a suffix occurs and how much storing it may save.
 */
class SuffixStatistics {
	/**
	 * The number of times this suffix has been encountered in the
	 * lexicon files.
	 */
	public int count;
	/**
	 * The estimated benefit computed from the full length of the suffix.
	 */
	public int score;
	/**
	 * The estimated benefit computed from the length of the suffix
	 * minus one.
	 */
	public int secondaryScore;

}
