/*
 * Checks PackageSignature.getSignatureMd5 against the package information Robolectric keeps: with
 * no signatures it gives the empty string, and with several it hashes only the first.
 */
package com.bradaza.gcframework.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class PackageSignatureTest {

    @Test
    public void md5OfFirstSignatureOnceThereIsOne() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // null signatures stand for a package with no signing information, and the result is ""
        // rather than an exception.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures = null;
        assertEquals("", PackageSignature.getSignatureMd5(activity));

        byte[] certificate = {0, 1, 2, 3, 4, 5};
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .signatures = new Signature[]{new Signature(certificate), new Signature(new byte[]{9})};
        // %032x prints the digest, read as an unsigned number, as lowercase hex padded to 32
        // characters, so leading zero bytes are kept; the helper must produce exactly that form.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(certificate)));
        assertEquals(md5, PackageSignature.getSignatureMd5(activity));
    }
}
