package strings;

/**
 * String building.
 */
public final class StringUtils {
    /** Returns the text followed by the number, for example "temp_file_" and 5 give "temp_file_5". */
    public static String concat(String text, long number) {
        return text + number;
    }
}
