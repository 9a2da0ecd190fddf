/*
 * String helpers for network names.
 */
package kr.mirino.phoneusage.datastore.util;

public class StringUtils {

    /** Drops the quotes that WifiInfo.getSSID() puts around a name; never returns null. */
    public static String removeQuotationMark(String text) {
        if (text == null)
            return "";
        // The length check keeps a lone quote character unchanged. For example, "\"Home\"" becomes
        // Home, while "\"Home" is returned as it is.
        if (text.length() > 1 && text.startsWith("\"") && text.endsWith("\""))
            return text.substring(1, text.length() - 1);
        return text;
    }
}
