/*
 * Builds, in static fields, arrays of edition titles and short labels for each product line by
 * putting each edition name or code into a format pattern. Every array has seven entries in the
 * same edition order, so index i of a titles array matches index i of its labels array.
 */
package app.annotation;

/**
 * The edition titles and labels of each product that ProductEdition lists, in the order of its
 * edition numbers: Enterprise, Professional, Standard, Modeler, Personal, Community, Viewer.
 */
class I18NContants {

    /**
     * These two arrays must stay declared above the public arrays: static fields are initialized
     * in text order, and fill would otherwise receive null and fail the class initialization.
     */
    private static final String[] EDITIONS = {"Enterprise", "Professional", "Standard", "Modeler", "Personal", "Community", "Viewer"};
    private static final String[] CODES = {"EE", "PE", "SE", "ME", "LE", "CE", "VE"};

    public static final String[] VP_UML_EDITION_TITLES = fill("Acme Modeler for UML %s Edition", EDITIONS);
    public static final String[] VP_UML_EDITION_LABELS = fill("VP-UML %s", CODES);
    public static final String[] SDE_EC_EDITION_TITLES = sdeTitles("Eclipse");
    public static final String[] SDE_EC_EDITION_LABELS = sdeLabels("EC");
    public static final String[] SDE_IJ_EDITION_TITLES = sdeTitles("IntelliJ");
    public static final String[] SDE_IJ_EDITION_LABELS = sdeLabels("IJ");
    public static final String[] SDE_JB_EDITION_TITLES = sdeTitles("JBuilder");
    public static final String[] SDE_JB_EDITION_LABELS = sdeLabels("JB");
    public static final String[] SDE_JD_EDITION_TITLES = sdeTitles("JDeveloper");
    public static final String[] SDE_JD_EDITION_LABELS = sdeLabels("JD");
    public static final String[] SDE_NB_EDITION_TITLES = sdeTitles("NetBeans");
    public static final String[] SDE_NB_EDITION_LABELS = sdeLabels("NB");
    public static final String[] SDE_WW_EDITION_TITLES = sdeTitles("WebLogic Workshop");
    public static final String[] SDE_WW_EDITION_LABELS = sdeLabels("WW");
    public static final String[] SDE_VS_EDITION_TITLES = sdeTitles("Visual Studio");
    public static final String[] SDE_VS_EDITION_LABELS = sdeLabels("VS");
    public static final String[] SDE_CT_EDITION_TITLES = sdeTitles("C++");
    public static final String[] SDE_CT_EDITION_LABELS = sdeLabels("CT");

    private static String[] sdeTitles(String platform) {
        // The platform name is joined into the pattern before formatting, so only the edition word
        // fills %s; a platform X gives titles ending in "for X".
        return fill("Smart Development Environment %s Edition for " + platform, EDITIONS);
    }

    private static String[] sdeLabels(String platform) {
        // Each label puts the edition code, a hyphen and then the platform code after the shared
        // prefix; the first entry uses code EE.
        return fill("SDE %s-" + platform, CODES);
    }

    private static String[] fill(String pattern, String[] words) {
        String[] result = new String[words.length];
        for (int i = 0; i < words.length; i++) {
            result[i] = String.format(pattern, words[i]);
        }
        return result;
    }
}
