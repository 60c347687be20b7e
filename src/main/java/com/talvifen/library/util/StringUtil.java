/*
 * Static helpers that turn Maps and Bundles into JSON objects or "key=value" text, read one field
 * out of JSON text, and join a Set, List or array into a quoted, comma-separated string. They also
 * parse and format numbers leniently, resolve a host name to its IP addresses, and order strings
 * by their digit groups or by dotted version numbers. Most helpers treat null, blank and the
 * literal text "null" alike through isStringNullOrEmpty, and return a default instead of throwing.
 * No state is shared, so the methods can be called in any order.
 */
package com.talvifen.library.util;

import android.os.Bundle;

import java.math.BigInteger;
import java.net.InetAddress;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class StringUtil {
    public StringUtil() {
    }

    public static JSONObject convertMapToJson(Map<String, String> map) {
        JSONObject jsonObject = new JSONObject();

        try {
            Set<String> keys = map.keySet();
            Iterator<String> iterator = keys.iterator();

            // A failure part way through is printed and the keys copied so far are still returned.
            while(iterator.hasNext()) {
                String key = iterator.next();
                jsonObject.put(key, map.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public static JSONObject convertBundleToJson(Bundle bundle) {
        JSONObject jsonObject = new JSONObject();

        try {
            Set<String> keys = bundle.keySet();
            Iterator<String> iterator = keys.iterator();

            while(iterator.hasNext()) {
                String key = iterator.next();
                // getString is used for every key, so a value stored under another type comes back
                // as null rather than as its text.
                jsonObject.put(key, bundle.getString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public static String encodeMessageToString(String message, String key) {
        // Returns the value stored under key in the JSON text message, by way of getJsonString.
        return getJsonString(message, key);
    }

    public static String getJsonString(String str, String key) {
        // Null, blank or "null" input gives "" without trying to parse it.
        if (isStringNullOrEmpty(str)) {
            return "";
        } else {
            String result = "";

            try {
                JSONObject jsonObject = new JSONObject(str);
                // optString gives "" for a missing key, and unparsable text is swallowed by the
                // catch, so the caller never sees an exception.
                result = jsonObject.optString(key);
            } catch (Exception e) {
            }

            return result;
        }
    }

    /**
     * Compares two strings by the digit groups they contain, in order;
     * falls back to the number of groups when all compared groups are equal.
     */
    public static int compareTo(String s, String t) {
        // Digit groups are compared as numbers, so "a2b10" vs "a2b9" gives 1. "a1" vs
        // "a1b2" ties on the shared group and gives 1 - 2 = -1 from the group count.
        List<String> s1NumList = getNumbers(s);
        List<String> s2NumList = getNumbers(t);
        // With no digit groups on either side, cp stays 0 and the result comes from the group
        // counts, so "abc" against "xyz" gives 0.
        int cp = 0;
        int compPart = Math.min(s1NumList.size(), s2NumList.size());

        for(int i = 0; i < compPart; ++i) {
            try {
                String s1Num = s1NumList.get(i);
                String s2Num = s2NumList.get(i);
                if (isNumberStr(s1Num)) {
                    // BigInteger lets groups longer than a long be compared by value.
                    cp = new BigInteger(s1Num).compareTo(new BigInteger(s2Num));
                } else {
                    cp = s1Num.compareTo(s2Num);
                }

                if (cp != 0) {
                    break;
                }
            } catch (Exception e) {
            }
        }

        return cp != 0 ? cp : s1NumList.size() - s2NumList.size();
    }

    public static List<String> getNumbers(String content) {
        List<String> numbers = new ArrayList();
        // "\\d+" matches maximal runs of ASCII digits, so "v1.20b3" yields ["1", "20", "3"].
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(content);

        while(matcher.find()) {
            numbers.add(matcher.group(0));
        }

        return numbers;
    }

    public static boolean isLetterStr(String str) {
        String reg = "[a-zA-Z]+";
        // The + quantifier makes the empty string fail; only ASCII letters pass.
        return str.matches(reg);
    }

    public static boolean isNumberStr(String str) {
        char[] CHAR_ARRAY = str.toCharArray();

        // An empty string never enters the loop and so counts as a number.
        for(int i = 0; i < CHAR_ARRAY.length; ++i) {
            if (CHAR_ARRAY[i] < '0' || CHAR_ARRAY[i] > '9') {
                return false;
            }
        }

        return true;
    }

    public static String convertBundleToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        Set<String> keys = bundle.keySet();
        Iterator<String> iterator = keys.iterator();

        while(iterator.hasNext()) {
            String key = iterator.next();
            if (sb.length() > 0) {
                sb.append(",");
            }

            // bundle.get accepts any value type, and a null value is appended as "null", e.g.
            // "a=1,b=null".
            sb.append(key).append("=").append(bundle.get(key));
        }

        return sb.toString();
    }

    public static String getDefaultString(String param) {
        return isStringNullOrEmpty(param) ? "" : param;
    }

    public static String getDefaultString(String param, String defaultValue) {
        return isStringNullOrEmpty(param) ? defaultValue : param;
    }

    public static boolean isStringNullOrEmpty(String param) {
        // The check is case-sensitive, so "null" counts as empty but "NULL" does not.
        return isEmpty(param) || param.equals("null");
    }

    public static boolean isEmpty(String str) {
        // trim makes whitespace-only strings count as empty.
        return str == null || str.equals("") || str.trim().equals("");
    }
    
    /**
     * Joins the elements of a Set, List or String[] with commas, wrapping each
     * element in joinStr. List elements already contained in the result are skipped.
     */
    public static String convertToString(Object obj, String joinStr) {
        String result = "";
        boolean isFirst;
        if (obj instanceof Set) {
            isFirst = true;
            Iterator iterator = ((Set)obj).iterator();

            while(iterator.hasNext()) {
                // Each element is cast to String; with joinStr "'", {"a","b"} joins to "'a','b'".
                String str = (String)iterator.next();
                if (!isFirst) {
                    result = result + "," + joinStr + str + joinStr;
                } else {
                    result = joinStr + str + joinStr;
                    isFirst = false;
                }
            }
        } else if (obj instanceof List) {
            List<String> selectedIds = (List)obj;

            for(int j = 0; j < selectedIds.size(); ++j) {
            	String selectedId = selectedIds.get(j);
                if (j != 0) {
                    // Padding both sides with commas makes the match whole-element only: with
                    // joinStr "'", ["1","11","1"] gives "'1','11'", because "'1'" is not found
                    // inside "'11'" but the third "1" is found as ",'1',".
                    if (!("," + result + ",").contains("," + joinStr + selectedId + joinStr + ",")) {
                        result = result + "," + joinStr + selectedId + joinStr;
                    }
                } else if (!result.contains(selectedId)) {
                    result = joinStr + selectedId + joinStr;
                }
            }
        } else if (obj instanceof String[]) {
            isFirst = true;
            String[] selectedIds = (String[])obj;

            for(String selectedId : selectedIds) {
                if (!isFirst) {
                    result = result + "," + joinStr + selectedId + joinStr;
                } else {
                    result = joinStr + selectedId + joinStr;
                    isFirst = false;
                }
            }
        }

        return result;
    }

    public static boolean parseBoolean(String param, boolean originDefault) {
        boolean result = originDefault;

        try {
            if (!isStringNullOrEmpty(param)) {
                // Boolean.valueOf is true only for "true" in any case, so "yes" gives false and
                // the default applies only to empty input.
                result = Boolean.valueOf(param);
            }
        } catch (Exception e) {
        }

        return result;
    }
    
    public static double parseDouble(String param) {
        double result = 0.0D;

        try {
            if (!isStringNullOrEmpty(param)) {
                result = Double.valueOf(param);
            }
        } catch (Exception e) {
        }

        return result;
    }

    public static float parseFloat(String param) {
        float result = 0.0F;

        try {
            if (!isStringNullOrEmpty(param)) {
                result = Float.valueOf(param);
            }
        } catch (Exception e) {
        }

        return result;
    }

    public static int parseInt(String param) {
        int result = 0;

        try {
            if (!isStringNullOrEmpty(param)) {
                // Decimal text such as "3.5" throws NumberFormatException and leaves the result at
                // 0.
                result = Integer.valueOf(param);
            }
        } catch (Exception e) {
        }

        return result;
    }

    public static String formatPoint1(String str) {
        // DecimalFormat rounds to one place, so "3.14159" becomes "3.1"; only null or blank input
        // gets the "0.0" fallback.
        return isStringNullOrEmpty(str) ? "0.0" : (new DecimalFormat("0.0")).format(Double.valueOf(str));
    }

    public static String formatPoint2(String str) {
        return isStringNullOrEmpty(str) ? "0.00" : (new DecimalFormat("0.00")).format(Double.valueOf(str));
    }

    public static String formatWithDecimal(String str, int decimal) {
        String patternStr = "0.";

        // decimal 3 builds the pattern "0.000", which is also returned as is for empty input.
        for(int i = 0; i < decimal; ++i) {
            patternStr = patternStr + "0";
        }

        return isStringNullOrEmpty(str) ? patternStr : (new DecimalFormat(patternStr)).format(Double.valueOf(str));
    }

    public static String[] parseHostGetIPAddress(String hostName) {
        try {
            // Resolves through the system resolver and may block on a network lookup.
            InetAddress[] allByName = InetAddress.getAllByName(hostName);
            if (allByName != null && allByName.length > 0) {
                String[] result = new String[allByName.length];

                for(int i = 0; i < allByName.length; ++i) {
                    result[i] = allByName[i].getHostAddress();
                }

                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when resolution fails or returns nothing; callers must handle null.
        return null;
    }

    public static int compareVersion(String version1, String version2) {
        if (version1.equals(version2)) {
            return 0;
        } else {
            // Splitting on "." or "_" makes "1_2" and "1.2" read alike; each part must be a
            // base-10 long or parseLong throws.
            String[] version1Array = version1.split("[._]");
            String[] version2Array = version2.split("[._]");

            int idx;
            long diff = 0L;
            // The first differing common part decides, so "1.10" against "1.9" gives 1, since 10 -
            // 9 > 0.
            for(idx = 0; idx < Math.min(version1Array.length, version2Array.length); ++idx) {
                diff = Long.parseLong(version1Array[idx]) - Long.parseLong(version2Array[idx]);
                if (diff != 0L) {
                    break;
                }
            }

            int minVersionLen;
            if (diff == 0L) {
                // common parts are equal: the longer version wins only if it has a non-zero remaining part
                for(minVersionLen = idx; minVersionLen < version1Array.length; ++minVersionLen) {
                    if (Long.parseLong(version1Array[minVersionLen]) > 0L) {
                        return 1;
                    }
                }

                for(minVersionLen = idx; minVersionLen < version2Array.length; ++minVersionLen) {
                    if (Long.parseLong(version2Array[minVersionLen]) > 0L) {
                        return -1;
                    }
                }

                // Trailing zero parts are ignored, so "1.2.0" against "1.2" gives 0.
                return 0;
            } else {
                return diff > 0L ? 1 : -1;
            }
        }
    }
}
