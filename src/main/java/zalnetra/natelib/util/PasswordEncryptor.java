/*
 * Encodes a password as 48 hex characters, builds an MD5 hex digest, and cuts an ID at its '@'.
 * encrypt fills 24 slots with values taken from the last character. It then overwrites the front
 * slots with the length and with each character passed through swapNibbles. Finally it prints
 * every slot as two hex digits.
 */
package zalnetra.natelib.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 네이트온 메신저 패스워드 암호화 클래스 Nateon Messenger Password Encryptor Class
 */
public class PasswordEncryptor {

	private static int key = 231;

	private static int[] highBits = new int[] { 240, 240, 224, 224, 224, 224 };

	private static int[] lowBits = new int[] { 0, 4, 8, 12, 0, 4 };

	/**
	 * XORs the character with key and swaps its two 4-bit halves, so 'a' (97) gives 0x86 and then
	 * 0x68.
	 */
	private static int swapNibbles(char aValue) {
		int value = aValue ^ key;
		return (value & 0xF0) >> 4 | (value & 0x0F) << 4;
	}

	/**
	 * For 'a' (97) the slot is 4, so this returns 0 | (224 - 64) = 160. Codes outside 17..127
	 * index past the tables and throw ArrayIndexOutOfBoundsException.
	 */
	private static int mapToByte(int bit) {
		int i = (bit - 32) / 16;
		return lowBits[i] | (highBits[i] - 64 * (bit % 4));
	}

	private static int applyKey(int value) {
		return value ^ key;
	}

	public static String encrypt(String password) {
		String passwd = new String();
		// Null, empty or over-20-character input returns an empty string; slots 1 to 20 hold the
		// characters.
		if (password == null || password.length() <= 0
				|| password.length() > 20)
			return passwd;

		int[] data = new int[24];
		int newData[] = new int[8];

		int test = swapNibbles(password.charAt(password.length() - 1));

		newData[0] = test >> 2;
		newData[1] = newData[0] << 1;
		newData[2] = test;
		newData[3] = newData[2] << 1;
		newData[4] = mapToByte(password.charAt(password.length() - 1));
		newData[5] = newData[4] << 1;
		newData[6] = test >> 4;
		newData[7] = (newData[6] << 1) + 1;

		// Repeats the eight values at offsets 2, 10 and 18; the last copy is cut to six so it ends
		// at slot 23.
		System.arraycopy(newData, 0, data, 2, 8);
		System.arraycopy(newData, 0, data, 10, 8);
		System.arraycopy(newData, 0, data, 18, 6);

		data[0] = applyKey(password.length());

		for (int j = 0; j < password.length(); j++) {
			data[j + 1] = swapNibbles(password.charAt(j));
		}

		for (int j = 0; j < data.length; j++) {
			// Zero slots become 1, so no pair in the output is 00.
			if (data[j] == 0) {
				data[j] = 1;
			}
		}

		for (int j = 0; j < data.length; j++) {
			// Keeps the last two hex digits, so 5 prints as 05 and 504 prints as f8.
			String str = "0" + Integer.toHexString(data[j]);
			passwd += str.substring(str.length() - 2);
		}

		return passwd;
	}

	/**
	 * get MD5 Hash value
	 */
	public static String getMD5String(String md5String) {

		MessageDigest md = null;

		try {
			md = MessageDigest.getInstance("MD5");

		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		}

		md.update(md5String.getBytes());
		StringBuffer hexString = new StringBuffer(32);
		int i = 0;
		byte data[] = md.digest();
		for (i = 0; i < data.length; i++) {
			int v = data[i];
			// Turns the signed byte into 0..255 and pads it to two digits, which gives 32
			// characters in total.
			if (v < 0)
				v += 256;
			if (v <= 15)
				hexString.append('0');
			hexString.append(Integer.toHexString(v));
		}

		return hexString.toString();
	}

	public static String getID(String userId) {
		
		return (userId.substring(0, userId.indexOf("@")));
	}

	public static void main(String args[]) {

		System.out.println(PasswordEncryptor.getID("id@mail.example"));

	}
}
