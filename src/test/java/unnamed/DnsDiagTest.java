/*
 * Runs DnsDiagActivity end to end against a local dnsmasq serving a small zone, then checks the
 * packet parser, record naming and DNS server discovery directly. The lookup helper types a name,
 * presses the button, and pumps the main looper until the button is enabled again, which is how
 * the test knows a query has ended. Results are read from the bound views and from the saved
 * history preferences.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import java.io.LineNumberReader;
import java.io.StringReader;
import java.net.DatagramSocket;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DnsDiagTest {
    /**
     * Shared by all tests in the class: one server process and the port it listens on.
     */
    static Process dnsmasq;
    static int port;

    @BeforeClass
    public static void startDnsmasq() throws Exception {
        // Binding to port 0 lets the system pick a free UDP port, which is then released and
        // handed to dnsmasq.
        try (DatagramSocket probe = new DatagramSocket(0)) {
            port = probe.getLocalPort();
        }
        // dnsmasq answers only from its command line: no config file, resolv or hosts file, the
        // example.test zone kept local, and one address record, one MX record and one TXT record.
        // It stays in the foreground so that destroy can stop it.
        dnsmasq = new ProcessBuilder("/usr/sbin/dnsmasq", "--keep-in-foreground", "--conf-file=/dev/null",
                "--user=root", "--pid-file=", "--listen-address=127.0.0.1", "--bind-interfaces", "--port=" + port,
                "--no-resolv", "--no-hosts", "--local=/example.test/", "--host-record=www.example.test,192.0.2.10",
                "--mx-host=example.test,mail.example.test,10", "--txt-record=example.test,hello world")
                .inheritIO().start();
        // Gives the server time to start listening before the first query.
        Thread.sleep(500);
    }

    @AfterClass
    public static void stopDnsmasq() {
        dnsmasq.destroy();
    }

    DnsDiagActivity activity = Robolectric.buildActivity(DnsDiagActivity.class).setup().get();
    DnsDiagBinding binding = activity.binding;

    /**
     * Waits up to 8 s, idling every 20 ms, and fails if the button never comes back.
     */
    void lookup(String name) throws Exception {
        binding.nameInput.setText(name);
        binding.lookupButton.performClick();
        for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (binding.lookupButton.isEnabled()) return;
        }
        throw new AssertionError("lookup did not end");
    }

    @Test
    public void lookupsShowTheServersReply() throws Exception {
        binding.serverInput.setText("127.0.0.1");
        binding.portInput.setText(String.valueOf(port));
        lookup("www.example.test");
        // An A lookup shows the address, the NOERROR code and a count of 1, and the name and
        // server go into the history.
        assertEquals("192.0.2.10", binding.valueText.getText().toString());
        assertEquals("NOERROR", binding.thirdValueText.getText().toString());
        assertEquals("1", binding.sixthValueText.getText().toString());
        SharedPreferences prefs = activity.getSharedPreferences("DnsDiag", 0);
        assertEquals("www.example.test", prefs.getString("history_name", null));
        assertEquals("127.0.0.1", prefs.getString("history_server", null));

        // Type and transport are chosen by enum ordinal, and idling lets the spinners' selection
        // listeners run before the next lookup.
        binding.typeSpinner.setSelection(DnsConstants.DnsType.MX.ordinal());
        binding.protocolSpinner.setSelection(DnsQuery.DnsTransport.TCP.ordinal());
        shadowOf(Looper.getMainLooper()).idle();
        lookup("example.test");
        assertEquals("10 mail.example.test.", binding.valueText.getText().toString());
        assertEquals("TCP", prefs.getString("history_protocol", null));

        // A reverse lookup turns the address into its in-addr.arpa name and queries it as PTR,
        // while the history keeps the MX type.
        binding.reverseCheck.setChecked(true);
        lookup("192.0.2.10");
        assertEquals("10.2.0.192.in-addr.arpa. IN PTR", binding.titleText.getText().toString());
        assertEquals("www.example.test.", binding.valueText.getText().toString());
        assertEquals("MX", prefs.getString("history_type", null));

        binding.reverseCheck.setChecked(false);
        // A name missing from the local zone gives NXDOMAIN.
        lookup("nothing.example.test");
        assertEquals("NXDOMAIN", binding.thirdValueText.getText().toString());
    }

    @Test
    public void historyKeepsTheTenNewestNamesOnce() throws Exception {
        binding.serverInput.setText("127.0.0.1");
        binding.portInput.setText(String.valueOf(port));
        // Worked case: n0 to n10 fill the list, then n5 again moves to the front instead of
        // repeating, and n0, the oldest, falls off, leaving ten names.
        for (int i = 0; i < 11; i++) lookup("n" + i + ".example.test");
        lookup("n5.example.test");
        String names = activity.getSharedPreferences("DnsDiag", 0).getString("history_name", null);
        assertEquals("n5.example.test, n10.example.test, n9.example.test, n8.example.test, n7.example.test, "
                + "n6.example.test, n4.example.test, n3.example.test, n2.example.test, n1.example.test", names);
    }

    @Test
    public void aSilentServerTimesOut() throws Exception {
        // A bound socket that never replies makes the query time out.
        try (DatagramSocket silent = new DatagramSocket(0)) {
            binding.serverInput.setText("127.0.0.1");
            binding.portInput.setText(String.valueOf(silent.getLocalPort()));
            lookup("www.example.test");
        }
        assertEquals(activity.getString(R.string.dns_error_timeout), binding.footerText.getText().toString());

        // An empty port fails number parsing, and the exception text is shown in the footer.
        binding.portInput.setText("");
        lookup("www.example.test");
        assertTrue(binding.footerText.getText().toString().startsWith("java.lang.NumberFormatException"));
    }

    @Test
    public void packetParsingFollowsCompressedNames() {
        // A hand-built response message, cast to bytes one by one. The assertions expect the id,
        // the rcode, the question, and each answer's owner name and data to come out with every
        // name fully spelled out. A record type the parser does not know is printed by number with
        // hex data.
        int[] bytes = {0x12, 0x34, 0x81, 0x80, 0, 1, 0, 3, 0, 0, 0, 0,
                3, 'w', 'w', 'w', 1, 'x', 0, 0, 5, 0, 1,
                0xc0, 12, 0, 5, 0, 1, 0, 0, 0, 60, 0, 4, 1, 'y', 0xc0, 16,
                0xc0, 37, 0, 16, 0, 1, 0, 0, 0, 60, 0, 3, 2, 'h', 'i',
                0xc0, 35, 0, 99, 0, 1, 0, 0, 0, 60, 0, 2, 0xab, 0x01};
        byte[] message = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) message[i] = (byte) bytes[i];
        DnsPacket packet = new DnsPacket(message);
        assertEquals(0x1234, packet.id);
        assertEquals("NOERROR", packet.getRcodeName());
        assertEquals("www.x. IN CNAME", packet.questions.get(0).toString());
        assertEquals("www.x. 60 IN CNAME y.x.", packet.answers.get(0).toString());
        assertEquals("\"hi\"", packet.answers.get(1).data);
        assertEquals("y.x. 60 IN TYPE99 ab01", packet.answers.get(2).toString());
    }

    @Test
    public void recordEntryNamesAnUnknownClassByNumber() {
        // Class 1 prints as IN; an unknown class prints as CLASS plus its number.
        assertEquals("a. IN A", new RecordEntry(null, "a.", (short) 1, (short) 1).toString());
        assertEquals("a. CLASS300 A", new RecordEntry(null, "a.", (short) 1, (short) 300).toString());
    }

    @Test
    public void readDnsServersTakesEachNetDnsPropertyOnce() throws Exception {
        // Input in getprop style: only net.dns properties count, and the value repeated in
        // net.dns3 appears once, in first-seen order.
        String getprop = "[net.dns1]: [10.0.0.1]\n[net.hostname]: [box]\n[net.dns2]: [fe80::1]\n[net.dns3]: [10.0.0.1]\n";
        assertEquals(Arrays.asList("10.0.0.1", "fe80::1"),
                new DnsServerFinder(activity).readDnsServers(new LineNumberReader(new StringReader(getprop))));
    }
}
