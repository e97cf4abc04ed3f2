package app.annotation;

/**
 * The 32-bit key the compressed lexicon data is written with (the -k argument); 0 writes it plain.
 */
class LexiconKey {

    private static int key;

    static void setKey(int value) {
        key = value;
    }

    static int getKey() {
        return key;
    }
}
