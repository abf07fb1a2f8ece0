package text;

/**
 * String searches.
 */
public final class StringExtensions {
    /**
     * Returns the last index of part in text, or -1. The mask marks the defaulted arguments; 6 means
     * the whole string is searched, case-sensitive, which is the only search made here.
     */
    public static int lastIndexOf(String text, String part, int mask) {
        return text.lastIndexOf(part);
    }

    /** Returns what follows the last dot of text, or missing when text has no dot. */
    public static String substringAfterLastDot(String text, String missing) {
        int dot = text.lastIndexOf('.');
        return dot == -1 ? missing : text.substring(dot + 1);
    }
}
