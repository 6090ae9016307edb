/*
 * Parses raw card reader bytes, telling encrypted STX/ETX frames from plain text, and extracts
 * track 1 as ASCII. The constructor does all the work once, and the getters only return what it
 * stored.
 */
package com.britebex.swiper.unimag;

import java.nio.charset.StandardCharsets;

public class CardData {
    private static final byte STX = 0x02, ETX = 0x03, CR = 0x0D;

    private final byte[] mRaw;
    private final boolean mEncrypted;
    private String mT1;

    public CardData(byte[] raw) {
        mRaw = raw;
        int length = raw == null ? 0 : raw.length;
        // Encrypted frames are longer than ten bytes and bracketed by STX and ETX; a null array
        // counts as length 0.
        mEncrypted = length > 10 && raw[0] == STX && raw[length - 1] == ETX;
        if (mEncrypted) {
            // Byte 5 gives the track 1 length as an unsigned value, and bit 0 of byte 8 flags that
            // track 1 is present. The text starts at offset 10 and must end before the final ETX
            // byte.
            int t1Length = raw[5] & 0xFF;
            if ((raw[8] & 0x01) != 0 && 10 + t1Length < length) {
                mT1 = new String(raw, 10, t1Length, StandardCharsets.US_ASCII);
            }
        } else if (length > 0 && raw[0] == '%' && raw[length - 1] == CR) {
            String text = new String(raw, StandardCharsets.US_ASCII);
            int end = text.indexOf('?');
            if (end > 0) {
                mT1 = text.substring(0, end + 1);
            }
        }
    }

    public boolean isDataEncrypted() {
        return mEncrypted;
    }

    public byte[] getByteData() {
        return mRaw;
    }

    public String getT1DataAscii() {
        return mT1;
    }
}
