/*
 * Turns Base64 data from the server back into raw bytes, using Android's DEFAULT flags.
 */
package net.dorverio.app.util;

import android.util.Base64;

/**
 * 服务端数据解码：目录等以 Base64 传输
 */
public final class ByteCodec {

    public static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
