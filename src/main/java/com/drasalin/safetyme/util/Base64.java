/*
 * Converts between byte arrays and Base64 text using the alphabet A–Z, a–z, 0–9, '+' and '/', with
 * '=' padding. The static block fills ENCODE_TABLE with the 64 characters and DECODE_TABLE with
 * their 6-bit values, marking every other ASCII code as -1 so isBase64Char can reject it. decode
 * strips whitespace and turns each 4-character group into 3 bytes, accepting padding only in the
 * last group. encode does the reverse, writing one 4-character group per 3 bytes and padding a
 * final group of 1 or 2 bytes.
 */
package com.drasalin.safetyme.util;

public final class Base64 {
	private static final int BITS_PER_GROUP = 24;
	private static final int BITS_PER_BYTE = 8;
	private static final int ALPHABET_SIZE = 64;
	private static final int BITS_TWO_BYTES = BITS_PER_BYTE * 2;
	private static final int QUAD_SIZE = 4;
	private static final int ASCII_SIZE = 128;
	/**
	 * As a byte this is 0x80, so b & HIGH_BIT_MASK is non-zero exactly when b is negative.
	 */
	private static final int HIGH_BIT_MASK = -128;
	private static char PADDING = '=';

	private static byte[] DECODE_TABLE = new byte[ASCII_SIZE];
	private static char[] ENCODE_TABLE = new char[ALPHABET_SIZE];

	static {
		int i, j;
		for ( i = 0; i < ASCII_SIZE; ++i) {
			// -1 marks an invalid character; the later loops overwrite only the 64 alphabet
			// entries.
			DECODE_TABLE[i] = -1;
		}
		for ( i = 'Z'; i >= 'A'; --i) {
			DECODE_TABLE[i] = (byte) (i - 'A');
		}
		for ( i = 'z'; i >= 'a'; --i) {
			DECODE_TABLE[i] = (byte) (i - 'a' + 26);
		}
		for (i = '9'; i >= '0'; --i) {
			DECODE_TABLE[i] = (byte) (i - '0' + 52);
		}

		DECODE_TABLE['+'] = 62;
		DECODE_TABLE['/'] = 63;

		for ( i = 0; i <= 25; ++i) {
			ENCODE_TABLE[i] = (char) ('A' + i);
		}
		for ( i = 26, j = 0; i <= 51; ++i, ++j) {
			ENCODE_TABLE[i] = (char) ('a' + j);
		}

		for ( i = 52, j = 0; i<= 61; ++i, ++j) {
			ENCODE_TABLE[i] = (char) ('0' + j);
		}
		ENCODE_TABLE[62] = '+';
		ENCODE_TABLE[63] = '/';
	}

	private static boolean isBase64Char(char octect) {
        // Codes of 128 and above are rejected before indexing, so the 128-entry table is never
        // read out of range.
        return octect < ASCII_SIZE && DECODE_TABLE[octect] !=  -1;
    }

	private static boolean isPadding(char octect) {
        return octect == PADDING;
    }

	private static boolean isWhitespace(char octect) {
        return octect == ' ' || octect == '\r' || octect == '\n' || octect == '\t';
    }
	/**
	 * Compacts the array in place and returns the count of kept chars; entries past that count
	 * keep stale chars, which decode never reads.
	 */
	private static int removeWhitespace(char[] encodedData) {
        if (encodedData == null) {
            return 0;
        }

        int index=0, offset =0;
        final int length = encodedData.length;

        while (index<length) {
            if (!isWhitespace(encodedData[index])) {
                encodedData[offset++] = encodedData[index];
            }
            index++;
        }
        return offset;
    }
	
	public static byte[] decode(String encodedData) {
		if (null == encodedData)
			return null;
		char cArr[] = encodedData.toCharArray();
		// 不但删除空格换行，还将数组压紧，也就是说，在这个函数之后，数组encodedData可能长度变化了，但是后面没内容
		int actualLength = removeWhitespace(cArr);
		// For example, 7 characters left after whitespace removal returns null.
		if ((actualLength % QUAD_SIZE) != 0)// 这是因为每次处理4个字符为1组
			return null;

		int quadCount = actualLength / QUAD_SIZE;
		// An empty or all-whitespace string decodes to an empty array.
		if (quadCount == 0)
			return new byte[0];

		// Sized for full groups; when the last group is padded, the bytes are copied into a
		// shorter array.
		byte[] result = new byte[quadCount * 3];
		int i = 0, len = 0, resultIndex = 0;
		char char1, char2, char3, char4;

		// Decode all but the last 4 bytes
		for (; i < quadCount - 1; i++) {
			char1 = cArr[len++];
			if (!isBase64Char(char1))// 验证字符是否都在表内
				return null;
			char2 = cArr[len++];
			if (!isBase64Char(char2))
				return null;
			char3 = cArr[len++];
			if (!isBase64Char(char3))
				return null;
			char4 = cArr[len++];
			if (!isBase64Char(char4))
				return null;

			byte b1 = DECODE_TABLE[char1];
			byte b2 = DECODE_TABLE[char2];
			byte b3 = DECODE_TABLE[char3];
			byte b4 = DECODE_TABLE[char4];
			// Values are 0–63, so the shifts never sign-extend; the byte cast drops the bits above
			// eight.
			result[resultIndex++] = (byte) ((b1 << 2) | (b2 >> 4));
			result[resultIndex++] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
			result[resultIndex++] = (byte) ((b3 << 6) | b4);
		}

		char1 = cArr[len++];
		if (!isBase64Char(char1))
			return null;
		char2 = cArr[len++];
		if (!isBase64Char(char2))
			return null;

		byte b1 = DECODE_TABLE[char1];
		byte b2 = DECODE_TABLE[char2];

		char3 = cArr[len++];
		char4 = cArr[len++];
		// '=' maps to -1 in DECODE_TABLE and so fails isBase64Char, which is why padding in any
		// earlier group returns null.
		if (!isBase64Char(char3) || !isBase64Char(char4)) {// 正常的非标准等号方式
			if (isPadding(char3) && isPadding(char4)) {
				// "TQ==" gives b1=19 and b2=16, whose low four bits are 0, so it decodes to 19<<2
				// | 1 = 77. "TR==" is rejected because 17 has a low bit set.
				if ((b2 & 0xf) != 0)
					return null;

				// resultIndex equals i * 3 at this point, so it indexes the first slot after the
				// copied bytes.
				byte[] tmp = new byte[i * 3 + 1];
				System.arraycopy(result, 0, tmp, 0, i * 3);
				tmp[resultIndex] = (byte) ((b1 << 2) | (b2 >> 4));
				return tmp;
			}
			if (isBase64Char(char3) && isPadding(char4)) {
				byte b3 = DECODE_TABLE[char3];
				// With one pad character, the low two bits of b3 must be zero, or null is
				// returned.
				if ((b3 & 0x3) != 0)
					return null;

				byte[] tmp = new byte[i * 3 + 2];
				System.arraycopy(result, 0, tmp, 0, i * 3);
				tmp[resultIndex++] = (byte) ((b1 << 2) | (b2 >> 4));
				tmp[resultIndex] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
				return tmp;
			}
			// Other mixes, such as '=' followed by a letter, return null.
			return null;
		}
		byte b3 = DECODE_TABLE[char3];
		byte b4 = DECODE_TABLE[char4];
		// 将4个6位的值合成3个字节
		result[resultIndex++] = (byte) ((b1 << 2) | (b2 >> 4));
		result[resultIndex++] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
		result[resultIndex] = (byte) ((b3 << 6) | b4);

		return result;
	}

	public static String encode(byte[] binaryData) {
		if (binaryData == null)
			return null;

		int lengthDataBits = binaryData.length * BITS_PER_BYTE;
		if (lengthDataBits == 0) {
			return "";
		}

		int fewerThan24bits = lengthDataBits % BITS_PER_GROUP;
		int numberTriplets = lengthDataBits / BITS_PER_GROUP;
		// For example, 4 bytes are 32 bits: 1 full triplet plus 8 leftover bits, so 2 quartets
		// make 8 chars.
		int numberQuartet = fewerThan24bits != 0 ? numberTriplets + 1
				: numberTriplets;
		char encodedData[] = null;
		encodedData = new char[numberQuartet * QUAD_SIZE];
		byte k = 0, l = 0, b1 = 0, b2 = 0, b3 = 0;

		int encodedIndex = 0;
		int dataIndex = 0;

		for (int i = 0; i < numberTriplets; i++) {
			b1 = binaryData[dataIndex++];
			b2 = binaryData[dataIndex++];
			b3 = binaryData[dataIndex++];

			l = (byte) (b2 & 0xf);
			k = (byte) (b1 & 0x3);

			// On a negative byte, >> fills with sign bits, and the XOR clears the ones that fall
			// inside the result. For 0xFF, -1 >> 2 is still -1, and ^ 0xc0 leaves 0x3F = 63 after
			// the byte cast.
			byte val1 = ((b1 & HIGH_BIT_MASK) == 0) ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xc0);
			byte val2 = ((b2 & HIGH_BIT_MASK) == 0) ? (byte) (b2 >> 4) : (byte) ((b2) >> 4 ^ 0xf0);
			byte val3 = ((b3 & HIGH_BIT_MASK) == 0) ? (byte) (b3 >> 6) : (byte) ((b3) >> 6 ^ 0xfc);

			encodedData[encodedIndex++] = ENCODE_TABLE[val1];//高六位
			// k << 4 puts b1's low two bits above the top four bits of b2.
			encodedData[encodedIndex++] = ENCODE_TABLE[val2 | (k << 4)];//添上低两位
			encodedData[encodedIndex++] = ENCODE_TABLE[(l << 2) | val3];
			encodedData[encodedIndex++] = ENCODE_TABLE[b3 & 0x3f];
		}

		// form integral number of 6-bit groups
		if (fewerThan24bits == BITS_PER_BYTE) {
			b1 = binaryData[dataIndex];
			k = (byte) (b1 & 0x3);//得到低两位
			byte val1 = ((b1 & HIGH_BIT_MASK) == 0) ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xc0);//得到高六位
			encodedData[encodedIndex++] = ENCODE_TABLE[val1];
			encodedData[encodedIndex++] = ENCODE_TABLE[k << 4];
			encodedData[encodedIndex++] = PADDING;
			encodedData[encodedIndex++] = PADDING;
		} else if (fewerThan24bits == BITS_TWO_BYTES) {
			b1 = binaryData[dataIndex];
			b2 = binaryData[dataIndex + 1];
			l = (byte) (b2 & 0xf);
			k = (byte) (b1 & 0x3);

			byte val1 = ((b1 & HIGH_BIT_MASK) == 0) ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xc0);
			byte val2 = ((b2 & HIGH_BIT_MASK) == 0) ? (byte) (b2 >> 4) : (byte) ((b2) >> 4 ^ 0xf0);

			encodedData[encodedIndex++] = ENCODE_TABLE[val1];
			encodedData[encodedIndex++] = ENCODE_TABLE[val2 | (k << 4)];
			encodedData[encodedIndex++] = ENCODE_TABLE[l << 2];
			encodedData[encodedIndex++] = PADDING;
		}

		return new String(encodedData);
	}
}
