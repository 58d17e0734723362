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
	private static void cipherInPlace(byte[] b1,int size,int op) {
		byte[] key = "password".getBytes();
		byte keyChecksum = 0;
		int keyLength = key.length;
		for (int i = 0; i < keyLength; i++) {
			keyChecksum += key[i];
		}
		keyChecksum %= 256;
		byte xor = (byte) 85;

		int j = 0;

		for (int i = 5; i < size; i++) {
			byte d = b1[i];
			byte r = (byte) ((d & ~keyChecksum & xor) |
							 (~d & ~keyChecksum & ~xor) |
							 (~d & keyChecksum & xor) |
							 (d & keyChecksum & ~xor));

			xor = (byte) (~xor + key[j]);
			if (++j >= keyLength) {
					j = 0;
			}
			if (op == 0) {
					keyChecksum += r;
			} else {
					keyChecksum += d;
			}
			b1[i] = r;
		}
	}


	// Extended encrypt: each block is prepended with: int32 length
	//											       int8 type (1)
	public static byte[] DellEncryptEx(byte[] data1) {
		byte[] b1 = new byte[data1.length+5];

		// length
		int length = data1.length+1;
		b1[0] = (byte)((length >>> 0) & 0xFF);
		b1[1] = (byte)((length >>> 8) & 0xFF);
		b1[2] = (byte)((length >>> 16) & 0xFF);
		b1[3] = (byte)((length >>> 24) & 0xFF);

		// type
		b1[4] = 1;

		// data
		for(int i=0; i<data1.length; i++) {
				b1[i+5] = data1[i];
		}

		cipherInPlace(b1, b1.length, 1);

		return b1;
	}

	// Extended decrypt: each block is prepended with: int32 length
	//											       int8 type (1)
	public static byte[] DellDecryptEx(byte[] data1) {
		byte[] b1 = null;

		switch(data1[4]) {
			case 1: cipherInPlace(data1, data1.length, 0);
					b1 = new byte[data1.length-5];
					for(int i=0; i < data1.length-5; i++) {
						b1[i] = data1[i+5];
					}
					break;
			default:
					b1 = new byte[data1.length];
					for(int i=0; i < data1.length; i++) {
						b1[i] = 0;
					}
		}

		return b1;
	}


}
