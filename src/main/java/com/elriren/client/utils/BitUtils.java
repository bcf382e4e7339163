package com.elriren.client.utils;

public class BitUtils {

    /** Returns src with its 2-bit field at bits pos..pos+1 replaced by the low two bits of value. */
    public static byte setBitValue2(byte src, int pos, byte value) {
        return (byte) ((src & ~(0x03 << pos)) | ((value & 0x03) << pos));
    }
}
