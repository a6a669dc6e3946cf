/*
 * Drives WeldaTec_2 end to end under MicroEmulator, each test starting a new instance with an
 * in-memory or file record store. Helpers fill the main form's IP field and mask choice, fire
 * commands found by label on the shown screen, and wait in settle for the display's event thread
 * before reading the current Displayable. Results are read as StringItem texts by index, so the
 * tests rely on the order of the result form's items. Each start call resets phone, and every
 * helper except text needs it set.
 */
package WeldaTec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Works WeldaTec_2 as the phone does: MicroEmulator's Headless starts it, and a soft key is one of
 * the app's own commands fired on the screen that is shown.
 */
public class WeldaTec_2Test {

    /**
     * Display access of the MIDlet most recently launched by start.
     */
    private DisplayAccess phone;

    @BeforeClass
    public static void emulator() throws Exception {
        // Lets the emulator's AWT code run with no screen attached.
        System.setProperty("java.awt.headless", "true");
        // The emulator keeps its file record stores under user.home.
        System.setProperty("user.home", Files.createTempDirectory("phone").toString());
    }

    /** The display changes screens on its event thread: this waits for what it has queued. */
    private Displayable settle() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        phone.getDisplay().callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        // The await result is ignored, so after ten seconds the current screen is returned even if
        // the queue has not drained.
        done.await(10, TimeUnit.SECONDS);
        return phone.getCurrent();
    }

    private Form start(String rms) throws InterruptedException {
        // The --rms value picks the record store kind, "memory" or "file" in these tests; the app
        // is loaded through the system class loader from the test classpath.
        Headless.main(new String[] { "--rms", rms, "--appclassloader", "system", "WeldaTec.WeldaTec_2" });
        // The cast in the next line assumes the app's first screen is a Form.
        phone = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
        return (Form) settle();
    }

    private List<Command> shown(String label) {
        List<Command> found = new ArrayList<Command>();
        // Only commands of the screen now shown are seen; all matches are returned, possibly none,
        // in which case press(String) fails with IndexOutOfBoundsException.
        for (Object ui : phone.getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) {
                found.add(command);
            }
        }
        return found;
    }

    private Displayable press(Command command) throws InterruptedException {
        // Delivered as a soft-key press on the current screen, then settle waits for any screen
        // change it queues.
        phone.commandAction(command, phone.getCurrent());
        return settle();
    }

    private Displayable press(String label) throws InterruptedException {
        return press(shown(label).get(0));
    }

    private static String text(Form form, int index) {
        // Throws ClassCastException if the item at that index is not a StringItem.
        return ((StringItem) form.get(index)).getText();
    }

    /**
     * The mask list runs from /32 at index 0 down to /0 at index 32, so prefix 24 selects index 32
     * - 24 = 8.
     */
    private Form calculate(Form main, String ip, int prefix) throws InterruptedException {
        ((TextField) main.get(0)).setString(ip);
        ((ChoiceGroup) main.get(1)).setSelectedIndex(32 - prefix, true);
        return (Form) press("Calcola");
    }

    @Test
    public void startShowsTheMainForm() throws Exception {
        Form main = start("memory");
        assertEquals("WeldaTec", main.getTitle());
        assertEquals("0.0.0.0", ((TextField) main.get(0)).getString());
        ChoiceGroup masks = (ChoiceGroup) main.get(1);
        assertEquals(33, masks.size());
        assertEquals("[32] 255.255.255.255", masks.getString(0));
        assertEquals("[0] 0.0.0.0", masks.getString(32));
        // Default selection is index 8, the /24 mask.
        assertEquals("[24] 255.255.255.0", masks.getString(masks.getSelectedIndex()));
        assertEquals("2011 - Marco", text(main, 2));
        assertEquals(1, shown("Esci").size());
        assertEquals(1, shown("Calcola").size());

        // The phone pauses the app, say for a call, and resumes it by calling startApp again.
        ((TextField) main.get(0)).setString("10.0.0.1");
        MIDletAccess app = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
        app.pauseApp();
        app.startApp();
        // Resuming must not append the items again or clear the typed IP.
        assertEquals(3, main.size());
        assertEquals(33, masks.size());
        assertEquals("10.0.0.1", ((TextField) main.get(0)).getString());
    }

    @Test
    public void calcolaShowsTheResults() throws Exception {
        Form result = calculate(start("memory"), "192.168.1.77", 24);
        String[] expected = { "192.168.1.77", "255.255.255.0", "Privato", "C - 255.255.255.0", "Valido",
            "192.168.1.255", "254", "192.168.1.0" };
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], text(result, i));
        }
        // Catches any item beyond the eight expected.
        assertEquals(expected.length, result.size());
    }

    @Test
    public void calcolaOnAnInvalidIpShowsTheAlertThenTheMainForm() throws Exception {
        Form main = start("memory");
        ((TextField) main.get(0)).setString("");
        // An empty field fails validation, so Calcola shows an Alert instead of the result form.
        Alert alert = (Alert) press("Calcola");
        assertEquals("Indirizzo IP non valido", alert.getTitle());
        // OK is the alert's own dismiss command.
        assertSame(main, press("OK"));
    }

    @Test
    public void eachIndietroReturnsToTheMainForm() throws Exception {
        Form main = start("memory");
        calculate(main, "10.0.0.1", 8);
        List<Command> backs = shown("Indietro");
        // The result screen carries two Indietro commands, and each must lead back to the same
        // main form.
        assertEquals(2, backs.size());
        for (Command back : backs) {
            assertSame(main, press(back));
            // Rebuilds the result from the unchanged fields so the next Indietro is on screen
            // again.
            press("Calcola");
        }
    }

    @Test
    public void statusAndHostsFollowTheIpsPlaceInTheNetwork() throws Exception {
        Form main = start("memory");
        // With /31 only the last bit is host, and 77 is odd, so .77 is the broadcast; with /32 the
        // address is its own single host.
        String[][] cases = {
            // IP, prefix, status, hosts
            { "192.168.1.0", "24", "NON VALIDO - IP = Network!", "254" },
            { "192.168.1.255", "24", "NON VALIDO - IP = Broadcast!", "254" },
            { "192.168.1.77", "32", "Host singolo", "1" },
            { "192.168.1.77", "31", "NON VALIDO - IP = Broadcast!", "Mask non valida!" },
        };
        for (String[] c : cases) {
            Form result = calculate(main, c[0], Integer.parseInt(c[1]));
            // The inputs are echoed into the compared row so a mismatch shows which case failed.
            assertArrayEquals(c, new String[] { c[0], c[1], text(result, 4), text(result, 6) });
            // Returns to the main form so the next calculate edits the same fields.
            press("Indietro");
        }
    }

    @Test
    public void typeAndClassFollowTheAddressRanges() throws Exception {
        Form main = start("memory");
        String[][] cases = {
            // IP, address type, class
            { "0.0.0.1", "Indirizzi ZERO (riservati)", "A - 255.0.0.0" },
            { "10.0.0.1", "Privato", "A - 255.0.0.0" },
            { "127.255.255.255", "Loopback", "A - 255.0.0.0" },
            { "128.0.0.1", "Pubblico", "B - 255.255.0.0" },
            { "169.254.1.1", "Zero Configuration Networking", "B - 255.255.0.0" },
            { "172.31.255.255", "Privato", "B - 255.255.0.0" },
            { "172.32.0.0", "Pubblico", "B - 255.255.0.0" },
            { "192.0.2.1", "Esempio di IP su documentazione", "C - 255.255.255.0" },
            { "192.88.99.1", "IPv6 to IPv4 relay Anycast", "C - 255.255.255.0" },
            { "198.19.0.1", "Network Device Benchmark", "C - 255.255.255.0" },
            { "224.0.0.1", "Multicast", "D - Multicast" },
            { "255.255.255.255", "Riservato", "E - Riservato" },
        };
        for (String[] c : cases) {
            // Prefix is fixed at 24 since type and class depend only on the IP.
            Form result = calculate(main, c[0], 24);
            assertArrayEquals(c, new String[] { text(result, 0), text(result, 2), text(result, 3) });
            press("Indietro");
        }
    }

    @Test
    public void esciSavesTheValidIpAndMaskForTheNextStart() throws Exception {
        // The file store under the temporary user.home lets settings survive from one start to the
        // next.
        Form main = start("file");
        ((TextField) main.get(0)).setString("172.16.5.4");
        ((ChoiceGroup) main.get(1)).setSelectedIndex(12, true);
        // Esci ends the app, whose display then serves no more events.
        phone.commandAction(shown("Esci").get(0), main);
        // commandAction is called directly instead of press, since settle would wait out its ten
        // seconds on the dead display.
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof WeldaTec_2);

        main = start("file");
        assertEquals("172.16.5.4", ((TextField) main.get(0)).getString());
        // Index 12 is the /20 mask, restored along with the IP.
        assertEquals(12, ((ChoiceGroup) main.get(1)).getSelectedIndex());

        ((TextField) main.get(0)).setString("172.16.5");
        phone.commandAction(shown("Esci").get(0), main);
        main = start("file");
        assertEquals("0.0.0.0", ((TextField) main.get(0)).getString());
        assertEquals(8, ((ChoiceGroup) main.get(1)).getSelectedIndex());
    }
}
