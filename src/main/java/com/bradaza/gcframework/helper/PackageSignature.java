/*
 * Computes the MD5 digest of the app's first signing certificate as lowercase hex and keeps it in
 * a static cache, so the package manager is queried only until a non-empty value has been
 * produced.
 */
package com.bradaza.gcframework.helper;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PackageSignature {

    /**
     * Empty means not yet computed. A failed attempt leaves it empty, so the next call tries
     * again.
     */
    private static String signatureCache = "";

    public static String getSignatureMd5(Activity mainActivity) {

        if (TextUtils.isEmpty(signatureCache)) {
            try {
                PackageInfo packageInfo = mainActivity.getPackageManager().getPackageInfo(
                        mainActivity.getPackageName(),
                        PackageManager.GET_SIGNATURES
                );

                Signature[] signatures = packageInfo.signatures;
                // Only the first signature is used. An empty array throws here, and the method
                // returns the empty string.
                Signature signature = signatures[0];

                StringBuffer signatureHex = new StringBuffer();
                try {
                    MessageDigest md = MessageDigest.getInstance("MD5");
                    md.reset();
                    md.update(signature.toByteArray());
                    byte[] digest = md.digest();
                    for (int i = 0; i < digest.length; i++) {
                        // Pads bytes below 0x10 to two digits, for example 0x0a gives "0a", so a
                        // complete 16-byte digest yields 32 characters.
                        if (Integer.toHexString(0xFF & digest[i]).length() == 1) {
                            signatureHex.append("0").append(Integer.toHexString(0xFF & digest[i]));
                        } else {
                            signatureHex.append(Integer.toHexString(0xFF & digest[i]));
                        }
                    }
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }

                signatureCache = signatureHex.toString();

                return signatureCache;

            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        return signatureCache;
    }

}
