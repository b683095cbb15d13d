/*
 * Tests three binder helpers against Robolectric's shadow package manager and bindService:
 * CustomTabsManager binding a browser's Custom Tabs service through its states, BinderWaiter
 * handing one bound binder to its caller, and OpenIdInterface's stub and proxy on a fixed
 * interface descriptor. CustomTabsManager keeps a static instance that bindService and getInstance
 * share. That instance is cleared before each test so earlier state cannot block later binds.
 * Binding completes only when the main looper is idled, so tests check the state before and after
 * that step.
 */
package com.tornerel.tax.ad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import androidx.browser.customtabs.CustomTabsService;
import androidx.browser.customtabs.CustomTabsSessionToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BindersTest {
    /**
     * The interface descriptor shared by the local stub and the fake remote binder. The token
     * written into a Parcel must equal it, or enforceInterface throws.
     */
    private static final String DESCRIPTOR = "com.heytap.openid.IOpenID";
    private final Application context = RuntimeEnvironment.getApplication();

    /** The browser's Custom Tabs service, as a device would have it: it records warm-up and sessions. */
    static class Browser extends CustomTabsService {
        /**
         * Starts at -1 so that a warmup call with flags 0 can be told apart from no call at all.
         */
        long warmups = -1;
        /**
         * Counts newSession calls; one bind should create exactly one session.
         */
        int sessions;
        @Override protected boolean warmup(long flags) { warmups = flags; return true; }
        @Override protected boolean newSession(CustomTabsSessionToken token) { sessions++; return true; }
        /**
         * The remaining abstract methods are only declared to satisfy CustomTabsService and refuse
         * every request.
         */
        @Override protected boolean mayLaunchUrl(CustomTabsSessionToken t, Uri u, Bundle b, List<Bundle> l) { return false; }
        @Override protected Bundle extraCommand(String command, Bundle args) { return null; }
        @Override protected boolean updateVisuals(CustomTabsSessionToken t, Bundle b) { return false; }
        @Override protected boolean requestPostMessageChannel(CustomTabsSessionToken t, Uri u) { return false; }
        @Override protected int postMessage(CustomTabsSessionToken t, String m, Bundle b) { return 0; }
        @Override protected boolean validateRelationship(CustomTabsSessionToken t, int r, Uri u, Bundle b) { return false; }
        @Override protected boolean receiveFile(CustomTabsSessionToken t, Uri u, int p, Bundle b) { return false; }
    }

    static class OpenIdService extends OpenIdInterface.OpenIdStub {
        /**
         * Attaching itself under the descriptor lets asInterface find the local object and return
         * it as is, with no proxy.
         */
        OpenIdService() { attachInterface(this, DESCRIPTOR); }
        @Override public IBinder asBinder() { return this; }
    }

    @Before
    public void freshManager() {
        // Clearing the static instance keeps one test's state, such as CONNECTED, from stopping
        // the next test's bind.
        CustomTabsManager.instance = null;
    }

    /**
     * Registers a service for the package that answers the Custom Tabs connection action, and
     * makes bindService to that component deliver the fake browser's binder.
     */
    private Browser installBrowser(String pkg) {
        ComponentName name = new ComponentName(pkg, pkg + ".CustomTabsService");
        shadowOf(context.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(context.getPackageManager()).addIntentFilterForService(name,
                new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
        Browser browser = new Browser();
        shadowOf(context).setComponentNameAndServiceForBindService(name, browser.onBind(new Intent()));
        return browser;
    }

    @Test
    public void customTabsManagerBindsTheBrowserAndTheConnectionGetsTheClient() {
        Browser browser = installBrowser("org.browser");
        // The true flag leads to a warmup call, which the browser records with flags 0 once
        // connected.
        CustomTabsManager.bindService(context, Collections.singletonList("org.browser"), true);
        CustomTabsManager manager = CustomTabsManager.getInstance();
        // Binding is asynchronous: the state is BINDING and the browser package is chosen before
        // any connection callback runs.
        assertEquals(CustomTabsManager.STATE_BINDING, manager.state);
        assertEquals("org.browser", manager.browserPackage);
        // Idling the main looper delivers onServiceConnected. Only then do the client and session
        // exist, with one new session and a warmup.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CustomTabsManager.STATE_CONNECTED, manager.state);
        assertNotNull(manager.client);
        assertNotNull(manager.session);
        assertEquals(1, browser.sessions);
        assertEquals(0, browser.warmups);

        // A disconnect drops the client and returns the state to IDLE, so a later bindService may
        // bind again.
        manager.serviceConnection.onServiceDisconnected(null);
        assertNull(manager.client);
        assertEquals(CustomTabsManager.STATE_IDLE, manager.state);
    }

    @Test
    public void customTabsWithoutABrowserOrTwiceStopEarly() {
        // A null context with no packages leaves the manager IDLE.
        CustomTabsManager.bindService(null, Collections.emptyList(), false);
        CustomTabsManager manager = CustomTabsManager.getInstance();
        assertEquals(CustomTabsManager.STATE_IDLE, manager.state);
        // A listed package without a Custom Tabs service ends in CONNECTED with no package and no
        // connection.
        CustomTabsManager.bindService(context, Collections.singletonList("org.absent"), false);
        assertEquals(CustomTabsManager.STATE_CONNECTED, manager.state);
        assertNull(manager.browserPackage);
        assertNull(manager.serviceConnection);

        installBrowser("org.browser");
        // Although the browser is now installed, this call makes no bind because the state is
        // still CONNECTED.
        CustomTabsManager.bindService(context, Collections.singletonList("org.browser"), false);
        assertNull(manager.browserPackage);
        // After forcing IDLE again, a null package list also ends in CONNECTED without a browser
        // package.
        manager.state = CustomTabsManager.STATE_IDLE;
        CustomTabsManager.bindService(context, null, false);
        assertEquals(CustomTabsManager.STATE_CONNECTED, manager.state);
        assertNull(manager.browserPackage);
    }

    @Test
    public void binderWaiterHandsTheBoundBinderToOneCaller() throws Exception {
        Binder service = new Binder();
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName("org.ids", "org.ids.Service"), service);
        BinderWaiter waiter = new BinderWaiter();
        assertTrue(context.bindService(new Intent().setPackage("org.ids"), waiter, Context.BIND_AUTO_CREATE));
        // The connection reaches the waiter only when the main looper runs, so the looper is idled
        // before awaitBinder is called.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(service, waiter.awaitBinder());
        // The binder is handed out once, and any further awaitBinder call throws
        // IllegalStateException.
        try {
            waiter.awaitBinder();
            fail("a second wait must be refused");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void openIdStubAndProxyCarryTheDescriptor() throws Exception {
        OpenIdService service = new OpenIdService();
        assertSame(service, OpenIdInterface.OpenIdStub.asInterface(service));

        // The fake remote checks the descriptor on incoming data and answers with it for any
        // transaction code.
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface(DESCRIPTOR);
                reply.writeString(DESCRIPTOR);
                return true;
            }
        };
        // A binder with no local interface under the descriptor is wrapped in an OpenIdProxy.
        OpenIdInterface proxy = OpenIdInterface.OpenIdStub.asInterface(remote);
        assertTrue(proxy instanceof OpenIdInterface.OpenIdStub.OpenIdProxy);
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // Without this token, enforceInterface in the remote would reject the call.
        data.writeInterfaceToken(DESCRIPTOR);
        assertTrue(proxy.asBinder().transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0));
        // The reply must be rewound to its start before the string written by the remote can be
        // read.
        reply.setDataPosition(0);
        assertEquals(DESCRIPTOR, reply.readString());
        data.recycle();
        reply.recycle();

        // A null binder gives a null interface rather than a proxy.
        assertNull(OpenIdInterface.OpenIdStub.asInterface(null));
    }
}
