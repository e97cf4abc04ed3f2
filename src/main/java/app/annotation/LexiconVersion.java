package app.annotation;

/**
 * The version of the lexicon tools.
 */
class LexiconVersion {

    static String getVersion() {
        return "1.0";
    }
}
