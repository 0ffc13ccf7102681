package Aladdin;

/**
 * STAND-IN for the Java API of the hardware dongle (HASP). The device and its native library are
 * not rebuilt here. The dongle is a licence check, so this stand-in never finds one: login fails
 * and getLastError() reports 7, "license container not found"; every other call fails the same
 * way, as there is no open session.
 */
public class Hasp {

	/** Format of getSessionInfo that asks for the key information. */
	public static final String HASP_KEYINFO = "keyinfo";

	/** Error code of the real API for "license container not found". */
	private static final int HASP_CONTAINER_NOT_FOUND = 7;

	private int lastError = 0;

	/**
	 * Ignores the feature, unlike the real Hasp, which logs in to it.
	 */
	public Hasp(long feature) {
	}

	public boolean login(String vendorCode) {
		return fail();
	}

	public boolean logout() {
		return fail();
	}

	public boolean encrypt(byte[] buffer, int length) {
		return fail();
	}

	public boolean decrypt(byte[] buffer, int length) {
		return fail();
	}

	public int getSize(int fileId) {
		fail();
		return 0;
	}

	public boolean read(int fileId, int offset, int length, byte[] buffer) {
		return fail();
	}

	public String getSessionInfo(String format) {
		fail();
		return "";
	}

	public int getLastError() {
		return lastError;
	}

	private boolean fail() {
		lastError = HASP_CONTAINER_NOT_FOUND;
		return false;
	}
}
