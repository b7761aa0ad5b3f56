/*
 * Encodes and decodes Base64 with the standard '+', '/' alphabet and '=' padding, using tables
 * built once in the static block. decode strips spaces, tabs, CR and LF in place and requires a
 * multiple of four characters. It decodes every quartet but the last directly, checks the last one
 * for padding, and returns null on any malformed input. encode emits four characters per three
 * bytes and pads a final one- or two-byte remainder.
 */
package com.torvotec.voice.helper.auth.pay;

public final class Base64Codec {

    private static char padChar = '=';
    /**
     * Has 128 entries indexed by ASCII code, each holding the character's 6-bit value or -1 when
     * the character is outside the alphabet.
     */
    private static byte[] decodeTable;
    private static char[] encodeTable;

    static {
        char i = 0;
        decodeTable = new byte[0x80];
        for (i = 0; i < decodeTable.length; i++) {
            decodeTable[i] = -1;
        }

        for (i = 'A'; i <= 'Z'; i++) {
            decodeTable[i] = (byte) (i - 'A' + 0);
        }

        for (i = 'a'; i <= 'z'; i++) {
            decodeTable[i] = (byte) (i - 'a' + 26);
        }

        for (i = '0'; i <= '9'; i++) {
            decodeTable[i] = (byte) (i - '0' + 52);
        }
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;

        encodeTable = new char[64];
        for (i = 0; i <= 'Z' - 'A'; i++) {
            encodeTable[0 + i] = (char) ('A' + i);
        }
        for (i = 0; i <= 'z' - 'a'; i++) {
            encodeTable[26 + i] = (char) ('a' + i);
        }
        for (i = 0; i <= '9' - '0'; i++) {
            encodeTable[52 + i] = (char) ('0' + i);
        }
        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }

    private static boolean isWhitespace(char c) {
        return (c == ' ' || c == '\r' || c == '\n' || c == '\t');
    }

    private static boolean isPadChar(char c) {
        return (c == padChar);
    }

    private static boolean isBase64Char(char c) {
        // The c < 128 test comes first so that non-ASCII characters never index past the 128-entry
        // table.
        return ((c < 128) && decodeTable[c] != -1);
    }

    /**
     * Moves the non-whitespace characters to the front of the same array and returns their count.
     * Positions beyond that count keep stale characters, and callers must ignore them.
     */
    private static int stripWhitespace(char[] data) {
        if (data == null)
            return 0;
        int newSize = 0;
        int len = data.length;
        for (int i = 0; i < len; i++) {
            if (!isWhitespace(data[i])) {
                data[newSize++] = data[i];
            }
        }
        return newSize;
    }

    public static byte[] decode(String b64Data) {

        if (b64Data == null)
            return null;

        char[] cData = b64Data.toCharArray();

        int len = stripWhitespace(cData);

        // For example, "QQ=" has 3 characters and returns null. An empty or all-whitespace string
        // has length 0, passes this check and yields an empty array below.
        if (len % 4 != 0) {
            return null;
        }

        int nTuple = len / 4;

        if (nTuple == 0)
            return new byte[0];

        int encodedIndex = 0;

        byte b1, b2, b3, b4;
        char c1, c2, c3, c4;

        // Sized for full quartets. A padded last quartet makes the result one or two bytes
        // shorter, and that result is copied into a smaller array below.
        byte[] dData = new byte[nTuple * 3];

        int dataIndex = 0;
        int iTuple = 0;

        // Stops one quartet early because only the last quartet may hold padding. A '=' in any
        // earlier quartet fails isBase64Char and returns null.
        for (iTuple = 0; iTuple < nTuple - 1; iTuple++) {

            c1 = cData[encodedIndex++];
            c2 = cData[encodedIndex++];
            c3 = cData[encodedIndex++];
            c4 = cData[encodedIndex++];

            if (!isBase64Char(c1) || !isBase64Char(c2) || !isBase64Char(c3) || !isBase64Char(c4)) {
                return null;
            }

            b1 = decodeTable[c1];
            b2 = decodeTable[c2];
            b3 = decodeTable[c3];
            b4 = decodeTable[c4];
            // Worked example: "TWFu" gives 19, 22, 5, 46. 19<<2|22>>4 is 77 'M', (22&15)<<4|5>>2
            // is 97 'a', and 5<<6|46 is 366, which the byte cast reduces to 110 'n'.
            dData[dataIndex++] = (byte) (b1 << 2 | b2 >> 4);
            dData[dataIndex++] = (byte) ((b2 & 0xf) << 4 | b3 >> 2 & 0xf);
            dData[dataIndex++] = (byte) (b3 << 6 | b4);
        }

        c1 = cData[encodedIndex++];
        c2 = cData[encodedIndex++];
        if (!isBase64Char(c1) || !isBase64Char(c2)) {
            return null;
        }

        b1 = decodeTable[c1];
        b2 = decodeTable[c2];

        c3 = cData[encodedIndex++];
        c4 = cData[encodedIndex++];

        if (!isBase64Char(c3) || !isBase64Char(c4)) {
            if (isPadChar(c3) && isPadChar(c4)) {
                // With two pad characters only 8 bits carry data, so the low four bits of b2 must
                // be zero. "QQ==" has b2 = 16, passes, and yields the single byte 65 'A'. "QR=="
                // returns null.
                if ((b2 & 0xf) != 0)
                    return null;

                byte[] tmp = new byte[iTuple * 3 + 1];
                System.arraycopy(dData, 0, tmp, 0, iTuple * 3);
                tmp[dataIndex] = (byte) (b1 << 2 | b2 >> 4);

                return tmp;
            } else if (!isPadChar(c3) && isPadChar(c4)) {
                b3 = decodeTable[c3];
                // With one pad character, 16 bits carry data and the low two bits of b3 must be
                // zero.
                if ((b3 & 0x3) != 0)
                    return null;

                byte[] tmp = new byte[iTuple * 3 + 2];
                System.arraycopy(dData, 0, tmp, 0, iTuple * 3);
                tmp[dataIndex++] = (byte) (b1 << 2 | b2 >> 4);
                tmp[dataIndex] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));

                return tmp;
            } else {
                // Any other mix, such as '=' followed by a data character, returns null.
                return null;
            }
        } else {
            b3 = decodeTable[c3];
            b4 = decodeTable[c4];

            dData[dataIndex++] = (byte) (b1 << 2 | b2 >> 4);
            dData[dataIndex++] = (byte) ((b2 & 0xf) << 4 | b3 >> 2 & 0xf);
            dData[dataIndex++] = (byte) (b3 << 6 | b4);
        }

        return dData;
    }

    public static String encode(byte[] data) {
        if (data == null)
            return null;

        byte byte1, byte2, byte3;
        int bitSize = data.length * 8;

        if (bitSize == 0)
            return "";

        // byteSize counts full three-byte groups, and modulus is the leftover bit count: 0, 8 or
        // 16. For 5 bytes, bitSize is 40, byteSize is 1 and modulus is 16, so dataSize is 8
        // characters.
        int modulus = bitSize % 24;
        int byteSize = bitSize / 24;

        int dataSize = (modulus != 0) ? (byteSize + 1) * 4 : (byteSize) * 4;
        char[] cData = new char[dataSize];

        int dataIndex = 0;
        int encodedIndex = 0;

        for (int i = 0; i < byteSize; i++) {
            byte1 = data[dataIndex++];
            byte2 = data[dataIndex++];
            byte3 = data[dataIndex++];

            // low1 and low2 are the bits that spill into the next character: the bottom 2 bits of
            // byte1 and the bottom 4 bits of byte2.
            byte low1 = (byte) (byte1 & 0x3);
            byte low2 = (byte) (byte2 & 0xf);

            // right shifts of negative bytes fill with sign bits, so those are cleared again
            byte high1 = (byte) ((byte1 & ~0x7f) != 0 ? (byte1 >> 2) ^ 0xc0 : (byte1 >> 2));
            byte high2 = (byte) ((byte2 & ~0x7f) != 0 ? (byte2 >> 4) ^ 0xf0 : (byte2 >> 4));
            byte high3 = (byte) ((byte3 & ~0x7f) != 0 ? (byte3 >> 6) ^ 0xfc : (byte3 >> 6));

            // For byte1 = -1, -1 >> 2 is still -1. XOR with 0xc0 and the byte cast leave 63, a
            // valid table index.
            cData[encodedIndex++] = encodeTable[high1];
            cData[encodedIndex++] = encodeTable[low1 << 4 | high2];
            cData[encodedIndex++] = encodeTable[low2 << 2 | high3];
            // Masking with 0x3f needs no sign handling, because only the low six bits are kept.
            cData[encodedIndex++] = encodeTable[byte3 & 0x3f];
        }

        // One leftover byte gives two characters plus "==". For example, {65} encodes to "QQ==".
        if (modulus == 8) {
            byte1 = data[dataIndex++];

            byte low1 = (byte) (byte1 & 0x3);
            byte high1 = (byte) ((byte1 & ~0x7f) != 0 ? (byte1 >> 2) ^ 0xc0 : (byte1 >> 2));

            cData[encodedIndex++] = encodeTable[high1];
            cData[encodedIndex++] = encodeTable[low1 << 4];
            cData[encodedIndex++] = padChar;
            cData[encodedIndex++] = padChar;
        } else if (modulus == 16) {
            byte1 = data[dataIndex++];
            byte2 = data[dataIndex++];

            byte low1 = (byte) (byte1 & 0x3);
            byte low2 = (byte) (byte2 & 0xf);
            byte high1 = (byte) ((byte1 & ~0x7f) != 0 ? (byte1 >> 2) ^ 0xc0 : (byte1 >> 2));
            byte high2 = (byte) ((byte2 & ~0x7f) != 0 ? (byte2 >> 4) ^ 0xf0 : (byte2 >> 4));

            cData[encodedIndex++] = encodeTable[high1];
            cData[encodedIndex++] = encodeTable[high2 | low1 << 4];
            cData[encodedIndex++] = encodeTable[low2 << 2];
            cData[encodedIndex++] = padChar;
        }

        return new String(cData);
    }

}
