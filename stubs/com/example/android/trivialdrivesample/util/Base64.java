// Stand-in for the Play billing helper of Google's TrivialDrive sample (com.example.android.trivialdrivesample.util): Base64 encoding, as the sample's own class gives it (no line breaks).
package com.example.android.trivialdrivesample.util;

public class Base64 {
    public static String encode(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
