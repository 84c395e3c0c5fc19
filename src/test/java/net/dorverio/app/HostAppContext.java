/*
 * Test Application that puts SoLoader in test mode before AppContext.onCreate runs.
 */
package net.dorverio.app;

import com.facebook.soloader.SoLoader;

/**
 * The host's part under Robolectric: it gives the app no native-library folder, so SoLoader is put
 * in test mode before the app's own onCreate runs unchanged.
 */
public class HostAppContext extends AppContext {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
