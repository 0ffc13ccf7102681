/*
 * Creates and checks licence passwords tied to a user name, in one of two forms: a five-part
 * numeric key built and checked here, or a dash-free string that IDLicenceUnitDecoder turns into
 * an IDModuleLicence. In the numeric key, digits[0] comes from the user name, digits[1] packs a
 * count and module bits, and digits[3] holds the expiry day. digits[2] and digits[4] are check
 * numbers for digits[1] and digits[3]. Callers set the user name, then the password through
 * setAsString, then ask integrity, containsModule or gueltigBisJDate. The checkPassword methods
 * run that sequence and keep the result in errorCode for getError and getErrorText.
 */
package com.id.shared;

import com.id.shared.licence.IDLicenceException;
import com.id.shared.licence.IDLicenceUnit;
import com.id.shared.licence.IDLicenceUnitDecoder;
import com.id.shared.licence.IDModuleLicence;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValidateUser {

	private final static Logger log = LoggerFactory.getLogger(ValidateUser.class);

	public final static int MAX_MODULES = 7;

	/**
	 * Each legacy module ID is a distinct bit, so several can be ORed into the upper half of the
	 * packed value in digits[1].
	 */
	public final static int MODULE_ID_DIACOS = 0x01;
	public final static int MODULE_ID_EFIX = 0x02;
	public final static int MODULE_ID_PHARMA = 0x04;
	public final static int MODULE_ID_HARRISON = 0x08;
	public final static int MODULE_ID_GROUPER = 0x10;
	public final static int MODULE_ID_KRCHECK = 0x20;
	public final static int MODULE_ID_TARMED = 0x40;
	public final static int MODULE_ID_EBM = 0x80;
	public final static int MODULE_ID_PFLEGE_HEUTE = 0x100;
	public final static int MODULE_ID_KRCHECK_CH = 0x200;
	public final static int MODULE_ID_KRCHECK_A = 0x400;
	public final static int MODULE_ID_MEDIQ = 0x800;
	public final static int MODULE_ID_PHARMA_CHECK = 0x1000;

	public static int[] getAllModules() {
		return new int[] { MODULE_ID_DIACOS, MODULE_ID_EFIX, MODULE_ID_PHARMA, MODULE_ID_HARRISON, MODULE_ID_GROUPER, MODULE_ID_KRCHECK, MODULE_ID_TARMED, MODULE_ID_EBM };
	}

	public static String[] getAllModuleNames() {
		return new String[] { "ID DIACOS", "ID EFIX", "ID Pharma", "Harrison", "ID Grouper", "ID KR-Check", "Tarmed", "EBM", "ID Pharma Check" };
	}

	private final static int prime1 = 4687;
	private final static int prime2 = 3568;

	private final static int prime3 = 773; // Muss eine Primzahl sein, der Wert
	// bestimmt, fuer welchen Bereich
	// Korrekturnummern gesucht werden.

	private int delayOfEnd = 1296000000; // 15 Tage in Millisekunden

	/**
	 * Byte sum of the user name, set by encodeUserName and used as the rotation count for
	 * digits[1] and digits[3]. encodeUserName must therefore run before those values are decoded.
	 */
	private int FQuerSumme = 0;
	private String FUserName = "";
	private boolean FOldPW = false;

	private IDModuleLicence moduleLicence = null;
	private String moduleLicenceCrypted = null;

	/**
	 * Key parts in order: name code, packed count and modules, its check number, encoded expiry
	 * day, and its check number.
	 */
	public int[] digits = { 0, 0, 0, 0, 0 };
	/**
	 * -1 means not yet checked; checkPassword and checkPasswordEx set the other codes that
	 * getErrorText translates.
	 */
	private int errorCode = -1;

	public ValidateUser() {
	}

	public ValidateUser(String user_name, int codierAnzahl, long endInMillis) {
		this(user_name, codierAnzahl, MODULE_ID_DIACOS, endInMillis);
	}

	/**
	 * Order matters: encodeUserName sets digits[0] and FQuerSumme, which the next encoder uses. An
	 * empty or null name leaves all digits at 0.
	 */
	public ValidateUser(String user_name, int codierAnzahl, int modules, long endInMillis) {
		if ((user_name == null) || (user_name.length() <= 0)) {
			return;
		}
		digits[0] = encodeUserName(user_name);
		digits[1] = encodeCodierAnzahlAndModuleNo(codierAnzahl, modules, user_name);
		digits[2] = findKorrNumber(digits[1]);
		digits[3] = encodeDate(getDelphiDateFromFromJavaDate(endInMillis), user_name);
		digits[4] = findKorrNumber(digits[3]);
		FUserName = user_name;
	}

	/**
	 * Adds the signed bytes of the platform default encoding, so "AB" gives 65+66=131, and
	 * non-ASCII bytes count as negative.
	 */
	private int querSumme(String s) {
		if (s != null) {
			int sum = 0;
			byte inter[] = s.getBytes();
			for (int j = 0; j < inter.length; j++) {
				sum = sum + inter[j];
			}
			return sum;
		} else {
			return 0;
		}
	}

	/**
	 * Moves the first character to the end, so "12345" becomes "23451".
	 */
	private String rotLStr(String s) {
		if ((s != null) && (s.length() > 0)) {
			char r;
			char[] inter = s.toCharArray();
			r = inter[0];
			for (int i = 1; i < inter.length; i++) {
				inter[i - 1] = inter[i];
			}
			inter[inter.length - 1] = r;
			String output = new String(inter);
			return output;
		} else {
			return s;
		}
	}

	private String rotLStr(String s, int count) {
		if (s != null) {
			String output = s;
			for (int i = 0; i < count; i++) {
				output = rotLStr(output);
			}
			return output;
		} else {
			return s;
		}
	}

	/**
	 * Moves the last character to the front, so "12345" becomes "51234"; this undoes rotLStr.
	 */
	private String rotRStr(String s) {

		if ((s != null) && (s.length() > 0)) {
			char r;
			char[] inter = s.toCharArray();
			r = inter[s.length() - 1];

			for (int i = inter.length - 1; i > 0; i--) {
				inter[i] = inter[i - 1];
			}
			inter[0] = r;
			String output = new String(inter);
			return output;
		} else {
			return s;
		}
	}

	private String rotRStr(String s, int count) {
		if (s != null) {
			String output = s;
			for (int i = 0; i < count; i++) {
				output = rotRStr(output);
			}
			return output;
		} else {
			return s;
		}
	}

	private String ensure7Characters(String input) {
		if (input != null) {
			String output = input;
			while (output.length() < 7) {
				output = '0' + output;
			}
		}
		return input;
	}

	/**
	 * Each of five digits is (byte sum + byte at i mod length) mod 10, for i = 1 to 5. For "AB",
	 * the sum is 131 and the bytes at 1,0,1,0,1 give 76767. A negative byte sum can yield "-"
	 * inside the string, and the parse then falls back to 0.
	 */
	private int encodeUserName(String user_name) {
		int output;
		if (user_name != null) {
			StringBuilder inter = new StringBuilder();
			int i;
			byte name_bytes[] = user_name.getBytes();
			FQuerSumme = querSumme(user_name);
			for (i = 1; i < 6; i++) {
				inter.append(Integer.toString((FQuerSumme + name_bytes[0 + i % name_bytes.length]) % 10));
			}
			try {
				output = Integer.parseInt(inter.toString());
			} catch (Exception e) {
				output = 0;
			}
			return output;
		} else {
			return 0;
		}
	}

	/**
	 * The count is kept in units of 500, truncated, so 1200 becomes 2 and later decodes as 1000.
	 * The module bits are shifted into the upper 16 bits, so DIACOS with 1200 gives 65538 before
	 * digits[0] is added and the XOR is applied.
	 */
	private int encodeCodierAnzahlAndModuleNo(int anzahl, int moduleNo, String user_name) {
		String output;
		if (anzahl < 0) {
			anzahl = 0;
		}
		int temp = anzahl / 500;
		temp = temp & 0x0000FFFF;
		temp = (moduleNo * 0x00010000) | temp;
		temp = (digits[0] + temp) ^ 0x124F;
		output = new DecimalFormat("0000000").format(temp);
		// Rotating by the name's byte sum makes the same data give different digits for different
		// users.
		output = rotLStr(output, FQuerSumme);
		try {
			return Integer.parseInt(output);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Reverses the encoder step by step: rotate right, parse, XOR, then subtract digits[0]. It
	 * needs digits[0] and FQuerSumme for the same user.
	 */
	private int decodeCodierAnzahlAndModuleNo(String cryptedAnzahl, String user_name) {

		String temp = ensure7Characters(cryptedAnzahl);
		temp = rotRStr(temp, FQuerSumme);
		int tempI = 0;
		try {
			tempI = Integer.parseInt(temp);
		} catch (Exception e) {
			tempI = 0;
		}
		tempI = tempI ^ 0x124F;
		tempI = tempI - digits[0];
		return tempI;
	}

	private int decodeCodierAnzahl(String cryptedAnzahl, String user_name) {
		return (decodeCodierAnzahlAndModuleNo(cryptedAnzahl, user_name) & 0x0000FFFF) * 500;
	}

	private int decodeModuleNo(String cryptedAnzahl, String user_name) {
		int tempI = decodeCodierAnzahlAndModuleNo(cryptedAnzahl, user_name);
		// A packed value with no module bits counts as module 1, so numeric keys without module
		// data grant DIACOS.
		int moduleNo = (tempI & 0xFFFF0000) / 0x00010000;
		if (moduleNo == 0) {
			moduleNo = 1;
		}
		return moduleNo;
	}

	/**
	 * Takes a Delphi day number, applies the XOR, formats to five digits and rotates it like
	 * digits[1].
	 */
	private int encodeDate(int datum, String user_name) {
		int tempI;
		tempI = datum;

		tempI = tempI ^ 0x0DF0;
		String temp = new DecimalFormat("00000").format(tempI);
		temp = rotLStr(temp, FQuerSumme);
		try {
			return Integer.parseInt(temp);
		} catch (Exception e) {
			return 0;
		}

	}

	private int decodeDate(String encodedDate, String user_name) {
		int tempI;
		int output;

		try {
			tempI = Integer.parseInt(rotRStr(encodedDate, FQuerSumme));
		} catch (Exception e) {
			tempI = 0;
		}
		tempI = tempI ^ 0x0DF0;
		output = tempI;
		return output;
	}

	/**
	 * Starts at a random value below 100000 and counts up, wrapping to 0, until the value is at
	 * least 10000 and its product with the input is divisible by prime3. So the same data gives
	 * varying check numbers. When the input is not a multiple of 773, the result is a multiple of
	 * it, for example 10049 = 773 * 13.
	 */
	private int findKorrNumber(int codiereUserDaten) {
		long temp;
		long inter;

		Random random = new Random();
		inter = codiereUserDaten;
		temp = new Long(random.nextInt(100000));

		while (((inter * temp) % prime3 != 0) || (temp < 10000)) {
			temp++;
			if (temp > 100000) {
				temp = 0;
			}
		}
		return (int) temp;
	}

	private boolean isKorrNumber(int codiereUserDaten, int korrNumber) {
		long temp1;
		long temp2;
		temp1 = codiereUserDaten;
		temp2 = korrNumber;
		// Both values must be positive, so a zero part fails even though 0 times anything is
		// divisible.
		if (((temp1 * temp2) % prime3 == 0) && (temp1 > 0) && (temp2 > 0)) {
			return true;
		}
		return false;
	}

	private int getLastGueltigBis() {
		return 0;
	}

	private void setLastGueltigBis(int lastGueltigBis) {

	}

	private int getLastCallDate() {
		return 0;
	}

	private void setLastCallDate(int lastCall) {
		setLastGueltigBis(lastCall);

	}

	/**
	 * Gives widths 5-7-5-5-5, which makes 31 characters when no part overflows its width.
	 */
	public String getAsString() {
		String temp;
		temp = new DecimalFormat("00000").format(digits[0]);
		temp = temp + '-';
		temp = temp + new DecimalFormat("0000000").format(digits[1]);
		temp = temp + '-';
		temp = temp + new DecimalFormat("00000").format(digits[2]);
		temp = temp + '-';
		temp = temp + new DecimalFormat("00000").format(digits[3]);
		temp = temp + '-';
		temp = temp + new DecimalFormat("00000").format(digits[4]);

		return temp;
	}

	/**
	 * 
	 * @param passWord
	 *            Passwortstring
	 */
	public void setAsString(String passWord) {
		if (passWord == null) {
			return;
		}

		// Drops any earlier module licence so it cannot carry over to a numeric password.
		clearIDModuleLicence();

		// A string without a dash is taken as an encoded module licence. If it does not decode to
		// an IDModuleLicence, isIDModuleLicence stays false.
		if (passWord.indexOf('-') < 0) {
			moduleLicenceCrypted = passWord;
			IDLicenceUnit licenceUnit = new IDLicenceUnitDecoder().decode(moduleLicenceCrypted);
			if ((licenceUnit != null) && (licenceUnit instanceof IDModuleLicence)) {
				moduleLicence = (IDModuleLicence) licenceUnit;
			}
		} else {
			for (int i = 0; i < 5; i++) {
				digits[i] = 0;
			}

			// The length is measured before trimming. Anything shorter than the 31-character form
			// from getAsString marks the key as pre-5.3.1.
			FOldPW = passWord.length() < 31;
			String temp;
			int inter;

			temp = passWord.trim();
			// Parts that do not parse become 0. With fewer dashes the last segment still lands in
			// digits[4]: "1-2" gives digits 1,0,0,0,2.
			for (int i = 0; i < 4; i++) {
				try {
					inter = Integer.parseInt(temp.substring(0, temp.indexOf('-')));
					digits[i] = inter;
				} catch (Exception e) {
					digits[i] = 0;
				}
				temp = temp.substring(temp.indexOf('-') + 1, temp.length());
			}
			try {
				inter = Integer.parseInt(temp);
				digits[4] = inter;
			} catch (Exception e) {
				digits[4] = 0;
			}

		}
	}

	/**
	 * An empty or null name becomes "DEMO".
	 */
	public void setUserName(String name) {
		if ((name != null) && (name.length() > 0)) {
			FUserName = name;
		} else {
			FUserName = "DEMO";
		}
	}

	public String getUserName() {
		return FUserName;
	}

	/**
	 * A module licence only has to name the same user. A numeric key must match the name code, and
	 * both check numbers must hold. Calling encodeUserName here also refreshes FQuerSumme for
	 * later decoding.
	 */
	public boolean integrity() {
		if (isIDModuleLicence()) {
			return FUserName.equals(moduleLicence.getUser());
		} else {
			return ((digits[0] == encodeUserName(FUserName)) && isKorrNumber(digits[1], digits[2]) && isKorrNumber(digits[3], digits[4]));
		}
	}

	/**
	 * Returns 0 when the key fails integrity or is a module licence, and -1 when the decoded count
	 * is zero.
	 */
	public int codierAnzahl() {
		int output = 0;
		if (integrity() && !isIDModuleLicence()) {
			output = decodeCodierAnzahl(new DecimalFormat("0000000").format(digits[1]), getUserName());
			if (output == 0) {
				output = -1;
			}
		}
		return output;
	}

	/**
	 * Takes new module numbers. For numeric keys it maps them to legacy bits, and an unmapped
	 * number gives -1.
	 */
	public int containsIDLogikModule(int requestedModule) {
		if (isIDModuleLicence()) {
			if (requestedModule == moduleLicence.getModuleNr()) {
				return 1;
			} else {
				return -1;
			}
		} else {
			try {
				return containsModule(getOldFromNewModule(requestedModule));
			} catch (IDLicenceException e) {
				return -1;
			}
		}
	}

	/**
	 * Returns 0 when integrity fails, 1 when granted and -1 otherwise. For numeric keys every
	 * requested bit must be present, so asking for 0x03 needs both DIACOS and EFIX.
	 */
	public int containsModule(int requestedModule) {
		int temp_modulNo = 0;
		if (integrity()) {
			if (isPre531()) {
				if (requestedModule == MODULE_ID_DIACOS) {
					return 1;
				} else {
					return -1;
				}
			} else if (isIDModuleLicence()) {
				try {
					if (moduleLicence.isValid() && (getNewFromOldModule(requestedModule) == moduleLicence.getModuleNr())) {
						return 1;
					} else {
						return -1;
					}
				} catch (IDLicenceException e) {
					return -1;
				}
			} else {
				temp_modulNo = decodeModuleNo(new DecimalFormat("0000000").format(digits[1]), getUserName());
				if ((temp_modulNo & requestedModule) == requestedModule) {
					return 1;
				} else {
					return -1;
				}
			}
		}

		return 0;
	}

	/**
	 * Falls back to today's Delphi day when integrity fails.
	 */
	private int gueltigBis() {
		int output = getDelphiDateFromFromJavaDate(new Date().getTime());
		if (integrity()) {
			output = decodeDate(new DecimalFormat("00000").format(digits[3]), getUserName());
		}
		return output;
	}

	/**
	 * Returns the current time when integrity fails, so callers see no remaining validity.
	 */
	public long gueltigBisJDate() {
		long output = new Date().getTime();
		if (integrity()) {
			if (isIDModuleLicence()) {
				output = moduleLicence.getExpirationDate().getTime();
			} else {
				output = getJavaDateFromDelphiDate(decodeDate(new DecimalFormat("00000").format(digits[3]), getUserName()));
			}
		}
		return output;
	}

	public void expire() {
		setLastCallDate((getDelphiDateFromFromJavaDate(new Date().getTime())));
	}

	public boolean isCracked() {
		if (integrity()) {
			if (gueltigBis() > getLastGueltigBis()) {
				setLastCallDate(gueltigBis());
			}
		}
		return getLastCallDate() > getDelphiDateFromFromJavaDate(new Date().getTime());
	}

	public boolean isPre531() {
		return FOldPW;
	}

	/**
	 * For example, day 25570 gives 86400000 ms, one day after the epoch.
	 */
	protected long getJavaDateFromDelphiDate(int in) {
		// 25569 Tage liegen zwischen dem 30.12.1899 (Delphi-Datum 0) und dem
		// 01.01.1970
		return (in - 25569) * 86400000L;
	}

	/**
	 * Counts whole UTC days since the epoch, so the time of day is dropped.
	 */
	protected int getDelphiDateFromFromJavaDate(long in) {
		return (int) (in / 86400000L) + 25569;
	}

	/**
	 * Only DIACOS gets the grace period past the expiry date; every other value gets none.
	 */
	private int getDelayOfEnd(int module) {
		switch (module) {
		case MODULE_ID_DIACOS:
			return delayOfEnd;
		default:
			return 0;
		}
	}

	/**
	 * Maps the containsModule result to an error code. A -1 on a module licence whose dongle check
	 * failed becomes -8 or -7 instead of -5. For result 1, the key has expired once expiry plus
	 * grace is at or before now.
	 */
	public int checkPasswordEx(String userName, String password, int module) {
		int temp;
		errorCode = -1;
		setUserName(userName);
		setAsString(password);
		switch (temp = containsModule(module)) {
		case -1:
			if (isIDModuleLicence() && moduleLicence.getDongleCheckFailed()) {
				if (moduleLicence.getUserDongleCheckFailed()) {
					errorCode = -8;
				} else {
					errorCode = -7;
				}
			} else {
				errorCode = -5;
			}
			break;
		case 0:
			errorCode = -3;
			break;
		case 1:
			if (gueltigBisJDate() + getDelayOfEnd(module) - System.currentTimeMillis() <= 0) {
				errorCode = -2;
			} else {
				errorCode = 0;
			}
			break;
		default:
			log.warn(String.format("Unerwarteter R\u00fcckgabewert von containsModule(): %d", temp));
		}
		return errorCode;
	}

	/**
	 * Checks user and key only, without modules, and passes -1 so no grace period applies.
	 */
	public int checkPassword(String userName, String password) {
		errorCode = -1;
		setUserName(userName);
		setAsString(password);
		if (!integrity()) {
			errorCode = -3;
		} else if (gueltigBisJDate() + getDelayOfEnd(-1) - System.currentTimeMillis() <= 0) {
			errorCode = -2;
		} else {
			errorCode = 0;
		}
		return errorCode;
	}

	public String getErrorText() {
		switch (errorCode) {
		case -8:
			return "Feld User in Lizenz passt nicht zum Dongle";
		case -7:
			return "Dongle erforderlich";
		case -6:
			return "Unbegrenzt";
		case -5:
			return "Passwort gilt f\u00fcr dieses Modul nicht";
		case -4:
			return "Fehler bei der \u00dcberpr\u00fcfung";
		case -3:
			return "User und PWD stimmen nicht \u00fcberein";
		case -2:
			return "Passwort abgelaufen";
		case -1:
			return "Passwort wurde noch nicht \u00fcberpr\u00fcft";
		case 0:
			return "Passwort g\u00fcltig";
		default:
			return "";
		}
	}

	public int getError() {
		return errorCode;
	}

	/**
	 * Formats the expiry in the default time zone, and shows today when integrity fails.
	 */
	public String getEndOfValidity() {
		Date d = new Date(gueltigBisJDate());
		SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
		return df.format(d);
	}

	/**
	 * Loads the name and password into this instance as a side effect.
	 */
	public int isOldPW(String user_name, String pwd) {

		setUserName(user_name);
		setAsString(pwd);

		if (isPre531()) {
			return 1;
		}

		return 0;
	}

	public boolean isIDModuleLicence() {
		return (moduleLicence != null);
	}

	public IDModuleLicence getIDModuleLicence() {
		return moduleLicence;
	}
	
	private void clearIDModuleLicence() {
		moduleLicence = null;
		moduleLicenceCrypted = null;
	}

	/**
	 * Maps legacy bit IDs to module-licence numbers. Any value without a case throws
	 * IDLicenceException, which callers here turn into -1.
	 */
	public static int getNewFromOldModule(int oldModule) throws IDLicenceException {
		switch (oldModule) {
		case ValidateUser.MODULE_ID_DIACOS:
			return 1;
		case ValidateUser.MODULE_ID_EFIX:
			return 5;
		case ValidateUser.MODULE_ID_HARRISON:
			return 4;
		case ValidateUser.MODULE_ID_GROUPER:
			return 2;
		case ValidateUser.MODULE_ID_KRCHECK:
			return 3;
		case ValidateUser.MODULE_ID_MEDIQ:
			return 35;
		case ValidateUser.MODULE_ID_PHARMA:
			return 11;
		case ValidateUser.MODULE_ID_PHARMA_CHECK:
			return 17;
		case ValidateUser.MODULE_ID_TARMED:
			return 10;
		case ValidateUser.MODULE_ID_EBM:
			return 12;
		case ValidateUser.MODULE_ID_PFLEGE_HEUTE:
			return 21;
		case ValidateUser.MODULE_ID_KRCHECK_A:
			return 25;
		case ValidateUser.MODULE_ID_KRCHECK_CH:
			return 22;
		}
		throw new IDLicenceException();
	}

	public static int getOldFromNewModule(int newModule) throws IDLicenceException {
		switch (newModule) {
		case 1:
			return ValidateUser.MODULE_ID_DIACOS;
		case 2:
			return ValidateUser.MODULE_ID_GROUPER;
		case 3:
			return ValidateUser.MODULE_ID_KRCHECK;
		case 4:
			return ValidateUser.MODULE_ID_HARRISON;
		case 5:
			return ValidateUser.MODULE_ID_EFIX;
		case 10:
			return ValidateUser.MODULE_ID_TARMED;
		case 11:
			return ValidateUser.MODULE_ID_PHARMA;
		case 12:
			return ValidateUser.MODULE_ID_EBM;
		case 17:
			return ValidateUser.MODULE_ID_PHARMA_CHECK;
		case 21:
			return ValidateUser.MODULE_ID_PFLEGE_HEUTE;
		case 22:
			return ValidateUser.MODULE_ID_KRCHECK_CH;
		case 25:
			return ValidateUser.MODULE_ID_KRCHECK_A;
		}
		throw new IDLicenceException();
	}

}
