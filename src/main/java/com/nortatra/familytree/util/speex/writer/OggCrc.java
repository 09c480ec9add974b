/*
 * Computes an unreflected CRC-32 over bytes using a lookup table built once when the class loads.
 * The caller supplies the starting crc, so calls can be chained over consecutive buffers.
 */
package com.nortatra.familytree.util.speex.writer;

public class OggCrc {

    private static int[] crc_lookup = new int[256];

    static {
        // Init the crc_lookup table
        for (int i = 0; i < crc_lookup.length; i++) {
            int r = i << 24;
            for (int j = 0; j < 8; j++) {
                if ((r & 0x80000000) != 0) {
                    r = (r << 1) ^ 0x04c11db7; /* The same as the ethernet generator polynomial, unreflected */
                } else {
                    r <<= 1;
                }
            }
            crc_lookup[i] = r & 0xffffffff;
        }
    }

    /**
     * Static crc calculation method.
     */
    public static int checksum(int crc, byte[] buf, int offset, int len) {
        // The end index is exclusive, so a len of 0 returns crc unchanged.
        int ptr = offset + len;
        for (int i = offset; i < ptr; i++) {
            // The table index is the crc's top byte XOR the next input byte.
            crc = (crc_lookup[((crc >>> 24) & 0xff) ^ (buf[i] & 0xff)]) ^ (crc << 8);

        }
        return crc;
    }
}
