/*
 * Binder glue for an OpenID service. asInterface turns an IBinder into an OpenIdInterface: it
 * returns the local implementation when the binder lives in this process, and otherwise wraps the
 * binder in OpenIdProxy. OpenIdProxy only holds the remote binder and returns it from asBinder.
 */
package com.tornerel.tax.ad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface OpenIdInterface extends IInterface {

    public static abstract class OpenIdStub extends Binder implements OpenIdInterface {

        public static OpenIdInterface asInterface(IBinder binder) {
            try {
                // A null binder, or anything else that throws, is caught and gives null, so
                // callers must check the result.
                IInterface iInterface = binder.queryLocalInterface("com.heytap.openid.IOpenID");
                if (iInterface != null && iInterface instanceof OpenIdInterface) {
                    return (OpenIdInterface) iInterface;
                } else {
                    return new OpenIdProxy(binder);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return null;
        }


        public static class OpenIdProxy implements OpenIdInterface {
            public IBinder remote;

            public OpenIdProxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public final IBinder asBinder() {
                return remote;
            }

        }

    }
}
