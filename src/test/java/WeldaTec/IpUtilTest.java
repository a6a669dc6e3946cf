/*
 * Checks that IpUtil rejects addresses with a missing, empty, extra, out-of-range or non-digit
 * octet, and that parsing each gives 0.
 */
package WeldaTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class IpUtilTest {

    @Test
    public void malformedAddressesFailTheCheckAndParseToZero() {
        // Each string breaks one rule: three octets, an empty octet, five octets, an octet over
        // 255, a letter.
        String[] malformed = { "1.2.3", "1..3.4", "1.2.3.4.5", "1.2.3.256", "1.2.a.4" };
        for (String ip : malformed) {
            assertFalse(ip, IpUtil.isValidIp(ip));
            assertEquals(ip, 0, IpUtil.parseIp(ip));
        }
    }
}
