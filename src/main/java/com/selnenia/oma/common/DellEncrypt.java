package com.selnenia.oma.common;

/**
 *
 * <p>DellEncrypt provides encryption and decryption of byte arrays.</p>
 *
*/

public class DellEncrypt {

	public DellEncrypt() {
	}

	// Reversible byte cipher applied in place from offset 5;
	// op 0 decrypts, any other value encrypts.
	private static void cipherInPlace(byte[] buf,int size,int op) {
		byte[] key = "password".getBytes();
		byte keyChecksum = 0;
		int keyLength = key.length;
		for (int i = 0; i < keyLength; i++) {
			keyChecksum += key[i];
		}
		keyChecksum %= 256;
		byte xor = 85;

		int j = 0;

		// The first five bytes are the length and type header. They stay plain so decryption can
		// read the type first.
		for (int i = 5; i < size; i++) {
			byte d = buf[i];
			// Bitwise this is ~(d ^ keyChecksum ^ xor), so the same step reverses itself.
			byte r = (byte) ((d & ~keyChecksum & xor) |
							 (~d & ~keyChecksum & ~xor) |
							 (~d & keyChecksum & xor) |
							 (d & keyChecksum & ~xor));

			xor = (byte) (~xor + key[j]);
			if (++j >= keyLength) {
					j = 0;
			}
			// Both directions add the plaintext byte to the checksum, keeping encryption and
			// decryption in step.
			if (op == 0) {
					keyChecksum += r;
			} else {
					keyChecksum += d;
			}
			buf[i] = r;
		}
	}


	// Extended encrypt: each block is prepended with: int32 length
	//											       int8 type (1)
	public static byte[] DellEncryptEx(byte[] data) {
		byte[] block = new byte[data.length+5];

		// length
		int length = data.length+1;
		// This is the little-endian length of the type byte plus the data; 3 data bytes give 04 00
		// 00 00.
		block[0] = (byte)((length >>> 0) & 0xFF);
		block[1] = (byte)((length >>> 8) & 0xFF);
		block[2] = (byte)((length >>> 16) & 0xFF);
		block[3] = (byte)((length >>> 24) & 0xFF);

		// type
		block[4] = 1;

		// data
		for(int i=0; i<data.length; i++) {
				block[i+5] = data[i];
		}

		cipherInPlace(block, block.length, 1);

		return block;
	}

	// Extended decrypt: each block is prepended with: int32 length
	//											       int8 type (1)
	public static byte[] DellDecryptEx(byte[] block) {
		byte[] data = null;

		// Blocks under 5 bytes throw ArrayIndexOutOfBoundsException. An unknown type yields all
		// zero bytes of the block's length.
		switch(block[4]) {
			case 1: cipherInPlace(block, block.length, 0);
					data = new byte[block.length-5];
					for(int i=0; i < block.length-5; i++) {
						data[i] = block[i+5];
					}
					break;
			default:
					data = new byte[block.length];
					for(int i=0; i < block.length; i++) {
						data[i] = 0;
					}
		}

		return data;
	}


}
