// The host's part for the update tool's screens (com.sollavel): an activity whose R.id.container shows BleDevicesList.
package standin;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.lanratra.ibraceletplus.sport8.R;
import com.sollavel.Fragment.BleDevicesList;

/** BleDevicesList replaces what R.id.container shows with Update when a bracelet is tapped. */
public class UpdateToolHost extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container);
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, BleDevicesList.newInstance()).commit();
        }
    }
}
