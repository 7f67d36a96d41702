package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.ran.tv.AppTestBase;
import com.ran.tv.R;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

public class GlassVpnTest extends AppTestBase {

    /**
     * Three servers. "Broken" has no remote line, so picking it must start nothing.
     */
    static final String VPNS = "{vpns:["
        + "{name:'Frankfurt DE',ovpn:'client\\nremote de.vpn.example 1194\\n<ca>\\nCERT\\n</ca>\\n',username:'u1',password:'p1'},"
        + "{name:'Amsterdam NL',ovpn:'client\\nremote nl.vpn.example 443\\n',username:'u2',password:'p2'},"
        + "{name:'Broken',ovpn:'client\\ndev tun\\n',username:'u3',password:'p3'}]}";

    @Before
    public void forgetVpn() {
        GlassVpnPicker.sNames = null;
        GlassVpnPicker.sByName = null;
        GlassVpn.sName = null;
        GlassVpn.sConnecting = false;
    }

    private ListView openPicker(Activity a) throws InterruptedException {
        // Reset so getLatestDialog returns only the picker opened here.
        ShadowDialog.reset();
        a.findViewById(R.id.btn_glass_vpn).performClick();
        // The list is fetched off the main thread, so the dialog appears later.
        await(() -> ShadowDialog.getLatestDialog() != null);
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
    }

    private static void pick(ListView list, int row) {
        list.getAdapter().getView(row, null, list).performClick();
        // Lets the main looper run work posted up to 2 s after the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }

    @Test
    public void aPickedVpnIsLaunchedWithItsAccountAndTheButtonFollowsIt() throws Exception {
        answers.put("/vpns.php", VPNS);
        Activity a = startHome();
        assertEquals("Connect VPN", text(a, R.id.btn_glass_vpn_text));
        ListView list = openPicker(a);
        // Four rows: "Disconnect VPN" first, then the three servers.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Disconnect VPN", list.getAdapter().getItem(0));
        // Typing filters rows by name; only "Amsterdam NL" matches "Amster".
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("Amster");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());

        // In the filtered list, row 0 is Amsterdam.
        pick(list, 0);
        Intent launch = shadowOf(a).getNextStartedActivity();
        assertEquals(LaunchVPN.class.getName(), launch.getComponent().getClassName());
        VpnProfile profile = ProfileManager.get(a, launch.getStringExtra("de.blinkt.openvpn.shortcutProfileUUID"));
        // The profile carries the picked account and the host and port from the remote line of its
        // config.
        assertEquals("u2 p2 nl.vpn.example 443", profile.mUsername + " " + profile.mPassword + " " + profile.mServerName + " " + profile.mServerPort);
        assertEquals("Connecting...", text(a, R.id.btn_glass_vpn_text));
        assertEquals("Connecting...", text(a, R.id.ly_vpn));

        // Fakes an active VPN network so the button and the pill switch to connected. They show
        // "Amsterdam" for "Amsterdam NL".
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network vpn = ShadowNetwork.newInstance(77);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(cm).addNetwork(vpn, cm.getActiveNetworkInfo());
        shadowOf(cm).setNetworkCapabilities(vpn, caps);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("Connected: Amsterdam", text(a, R.id.btn_glass_vpn_text));
        assertEquals("Amsterdam", text(a, R.id.ly_vpn));
    }

    @Test
    public void aConfigWithoutRemoteStartsNothingAndDisconnectStopsTheService() throws Exception {
        answers.put("/vpns.php", VPNS);
        Activity a = startHome();
        // Row 3 is "Broken", after Disconnect and the two working servers.
        pick(openPicker(a), 3);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("Connect VPN", text(a, R.id.btn_glass_vpn_text));

        // Row 0 is Disconnect, which sends DISCONNECT_VPN to OpenVPNService.
        pick(openPicker(a), 0);
        Intent stop = shadowOf(a.getApplication()).getNextStartedService();
        assertEquals(OpenVPNService.class.getName(), stop.getComponent().getClassName());
        assertEquals("de.blinkt.openvpn.DISCONNECT_VPN", stop.getAction());
    }

    @Test
    public void aListThatArrivesAfterTheScreenIsLeftShowsNoDialog() throws Exception {
        answers.put("/vpns.php", VPNS);
        Activity a = startHome();
        ShadowDialog.reset();
        a.findViewById(R.id.btn_glass_vpn).performClick();
        // Leaves the screen before the list has arrived.
        a.finish();
        await(() -> requests.stream().anyMatch(r -> r.contains("vpns.php")));
        // Gives the worker time to post its result before the main looper is drained.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anUnreachablePanelWithNoEarlierListSaysSo() throws Exception {
        // No answer is registered for vpns.php, and the list cache was cleared before the test.
        Activity a = startHome();
        a.findViewById(R.id.btn_glass_vpn).performClick();
        await(() -> "Could not load VPN list".equals(ShadowToast.getTextOfLatestToast()));
    }
}
