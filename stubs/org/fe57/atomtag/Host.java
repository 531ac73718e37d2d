package org.fe57.atomtag;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the Android host's part that Robolectric leaves to its caller: it creates
 * BluetoothLeService and hands its binder to whoever binds it.
 */
final class Host {
    private Host() {
    }

    static BluetoothLeService provideService() {
        Application application = RuntimeEnvironment.getApplication();
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, BluetoothLeService.class),
                service.onBind(new Intent(application, BluetoothLeService.class)));
        return service;
    }
}
