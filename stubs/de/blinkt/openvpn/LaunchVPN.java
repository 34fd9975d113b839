/*
 * Replacement for the VPN engine's launch screen (the engine is not served anywhere): asks for the
 * VPN permission, then starts OpenVPNService for the profile, or reports the refusal.
 */
package de.blinkt.openvpn;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

public class LaunchVPN extends Activity {
    private static final int START_VPN_PROFILE = 70;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent permission = VpnService.prepare(this);
        if (permission != null) {
            startActivityForResult(permission, START_VPN_PROFILE);
        } else {
            onActivityResult(START_VPN_PROFILE, RESULT_OK, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Intent start = new Intent(this, OpenVPNService.class);
            // Forwards only the UUID, without the library's profile checks or credential prompt
            // before starting the service.
            start.putExtra(OpenVPNService.EXTRA_PROFILE_UUID, getIntent().getStringExtra(OpenVPNService.EXTRA_PROFILE_UUID));
            startService(start);
        } else {
            VpnStatus.updateState("USER_VPN_PERMISSION_CANCELLED", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        }
        finish();
    }
}
