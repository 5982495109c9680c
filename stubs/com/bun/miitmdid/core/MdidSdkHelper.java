package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.util.UUID;

/**
 * Stand-in for the OAID SDK's entry, a device service that is not served: it answers the listener
 * at once with a random OAID and returns 0, success.
 */
public class MdidSdkHelper {

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        // A new random id per call, not stable.
        listener.OnSupport(true, new IdSupplier(UUID.randomUUID().toString()));
        return 0;
    }
}
