package WeldaTec;

public final class IpUtil {

    public static String toIpString(long ipAddress) {

        String retval = "";
        String pIpHEX = Long.toString(ipAddress, 16);
        // Only the low 8 hex digits (32 bits) are kept, so 0x1C0A80001 becomes c0a80001.
        if (pIpHEX.length() > 8) {
            pIpHEX = pIpHEX.substring(pIpHEX.length() - 8);
        }
        // Left-pads with zeros to 8 digits, so a000001 becomes 0a000001.
        pIpHEX = "00000000".substring(pIpHEX.length()) + pIpHEX;

        for (int i = 0; i <= 3; i++) {
            if (i > 0) {
                retval = retval + ".";
            }
            // Pass i reads hex digits 2i and 2i+1 as one octet, so c0a80001 gives 192.168.0.1.
            retval = retval + String.valueOf(Long.parseLong(pIpHEX.substring(i << 1, (i << 1) + 2), 16));
        }

        return retval;

    }

    public static long parseIp(String ip) {

        int s1 = 0;
        int s2 = 0;
        int s3 = 0;

        long i1 = 0;
        long i2 = 0;
        long i3 = 0;
        long i4 = 0;

        s1 = ip.indexOf(".");
        // A missing or leading dot is rejected here, and the two checks below also reject empty
        // octets such as 1..2.3.
        if (s1 <= 0) {
            return 0;
        }

        s2 = ip.indexOf(".", s1 + 1);
        if (s2 <= s1 + 1) {
            return 0;
        }

        s3 = ip.indexOf(".", s2 + 1);
        if (s3 <= s2 + 1) {
            return 0;
        }

        try {

            i1 = Long.parseLong(ip.substring(0, s1));
            if (i1 < 0 | i1 > 255) {
                return 0;
            }

            i2 = Long.parseLong(ip.substring(s1 + 1, s2));
            if (i2 < 0 | i2 > 255) {
                return 0;
            }

            i3 = Long.parseLong(ip.substring(s2 + 1, s3));
            if (i3 < 0 | i3 > 255) {
                return 0;
            }

            // The fourth octet is the rest of the string, so input like 1.2.3.4.5 fails to parse
            // and returns 0.
            i4 = Long.parseLong(ip.substring(s3 + 1));
            if (i4 < 0 | i4 > 255) {
                return 0;
            }

        } catch (Exception e) {

            return 0;

        }

        String hxx = "00".substring(Long.toString(i1, 16).length()) + Long.toString(i1, 16);
        hxx = hxx + "00".substring(Long.toString(i2, 16).length()) + Long.toString(i2, 16);
        hxx = hxx + "00".substring(Long.toString(i3, 16).length()) + Long.toString(i3, 16);
        hxx = hxx + "00".substring(Long.toString(i4, 16).length()) + Long.toString(i4, 16);

        return Long.parseLong(hxx, 16);

    }

    public static boolean isValidIp(String ip) {

        int s1 = 0;
        int s2 = 0;
        int s3 = 0;

        s1 = ip.indexOf(".");
        if (s1 <= 0) {
            return false;
        }

        s2 = ip.indexOf(".", s1 + 1);
        if (s2 <= s1 + 1) {
            return false;
        }

        s3 = ip.indexOf(".", s2 + 1);
        if (s3 <= s2 + 1) {
            return false;
        }

        try {

            // Letters, empty text or extra dots make Integer.valueOf throw, which the catch turns
            // into false.
            if (Integer.valueOf(ip.substring(0, s1)).intValue() < 0 | Integer.valueOf(ip.substring(0, s1)).intValue() > 255) {
                return false;
            }
            if (Integer.valueOf(ip.substring(s1 + 1, s2)).intValue() < 0 | Integer.valueOf(ip.substring(s1 + 1, s2)).intValue() > 255) {
                return false;
            }

            if (Integer.valueOf(ip.substring(s2 + 1, s3)).intValue() < 0 | Integer.valueOf(ip.substring(s2 + 1, s3)).intValue() > 255) {
                return false;
            }

            if (Integer.valueOf(ip.substring(s3 + 1)).intValue() < 0 | Integer.valueOf(ip.substring(s3 + 1)).intValue() > 255) {
                return false;
            }

            return true;

        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Any b <= 0 gives 1, and pow(2, 32) = 4294967296 still fits in a long.
     */
    public static long pow(long a, long b) {
        long result = 1;
        for (int i = 0; i < b; i++) {
            result *= a;
        }
        return result;
    }
}
