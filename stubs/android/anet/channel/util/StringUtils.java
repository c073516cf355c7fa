// Stand-in for the network library's string helper (anet.channel.util.StringUtils): only isBlank.
package anet.channel.util;

public class StringUtils {
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}
