package android.support.v4.media;

/**
 * Shared string helper.
 */
public class b {

    /** The builder's text followed by s1 and s2. */
    public static String b(StringBuilder sb, String s1, String s2) {
        return sb.append(s1).append(s2).toString();
    }
}
