/*
 * Base for a decoded licence: holds user, extra data, creation and expiration dates and several
 * flags, and decides through isValid whether the licence is usable now. The constructor normalises
 * both dates, moving them to the end of their day and shifting expiration by configured weekend
 * and time offsets. isValid checks the dates first and then, as the flags demand, the online
 * server, the database and a hardware dongle, stopping at the first failure. toString and
 * getAsStringNoExtraData build pipe-separated text, and the latter is hashed for the dongle
 * comparison.
 */
package com.id.shared.licence;

import com.id.shared.FileProperties;
import com.id.shared.encryption.numeric.NumberCoder;
import com.id.shared.encryption.numeric.NumberCoderException;
import com.id.shared.licence.dongle.DongleException;
import com.id.shared.licence.dongle.DongleSession;
import com.id.shared.licence.dongle.DongleSessionFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class IDLicenceUnit {

    private static final Logger LOGGER = LoggerFactory.getLogger(IDLicenceUnit.class);

	static final String LICENCE_DATE_FORMAT = "yyyyMMdd";

	static final String LICENCE_EXPIRATION_TIME_PROPERTY = "licence.expiration_time";
	static final String LICENCE_EXPIRATION_WEEKEND_ADJUSTMENT = "licence.auto_adjust_expiration_on_weekend";

	boolean forceDongleCheck = false;
	boolean onlineLicence = false;
	/**
	 * Written by checkDongle: dongleCheckFailed becomes true on any dongle failure, including a
	 * failed user check.
	 */
	boolean dongleCheckFailed = false;
	boolean userDongleCheckFailed = false;
	boolean dbCheckFailed = false;

	boolean checkUserDongle = false;
	/**
	 * By default each dongle check compares the extra data, and the user hash check does not run.
	 */
	boolean checkExtraDataDongle = true;
	boolean forceCheckDB = false;

	String user = "";
	Date creationDate = null;
	Date expirationDate = null;
	String extraData = "";
	boolean limited = false;

	/**
	 * Set by IDLicenceCommon to the absolute path of the file this unit was decoded from.
	 */
	String licenceFileName = "";
	int version = 1;
	private OnlineServerStatus onlineServerStatus;

	private boolean forceInvalid = false;

	IDLicenceUnit(OnlineServerStatus server, boolean inForceDongleCheck, boolean onlineLicence, String user, String extraData, Date creationDate,
			Date expirationDate, int version, boolean limited) {
		this.onlineServerStatus = server;
		this.version = version;
		this.forceDongleCheck = inForceDongleCheck;
		this.onlineLicence = onlineLicence;
		if (user != null) {
			this.user = user;
		}
		if (extraData != null) {
			this.extraData = extraData;
		}
		// A missing date is replaced by 1 January 1900, so a licence without an expiration date is
		// already expired.
		if (creationDate != null) {
			this.creationDate = creationDate;
		} else {
			SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
			try {
				this.creationDate = fmt.parse("19000101");
			} catch (ParseException e) {
				LOGGER.warn("Stack trace", e);
				this.creationDate = null;
			}
		}

		if (expirationDate != null) {
			this.expirationDate = expirationDate;
		} else {
			SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
			try {
				this.expirationDate = fmt.parse("19000101");
			} catch (ParseException e) {
				LOGGER.warn("Stack trace", e);
				this.expirationDate = null;
			}
		}

		// The creation date is also moved to 23:59:59.999 of its day, so creation and expiration
		// on the same day still compare as ordered.
		if (this.creationDate != null) {
			this.creationDate = adjustDate(this.creationDate);
		}

		if (this.expirationDate != null) {
			// the expiration time is moved to the last millisecond of the day,
			// then shifted by the configured weekend and time offset adjustments
			this.expirationDate = adjustExpirationTime(this.expirationDate);
		}
		this.limited = limited;
	}

	/**
	 * isValid reads today from here, so a subclass can supply another current time.
	 */
	protected Date getCurrentDate() {
    return new Date();
  }

  public boolean isValid() {
		boolean result = false;
		if (!forceInvalid && (this.creationDate != null) && (this.expirationDate != null)) {
			Date today = getCurrentDate();
			// Only creation <= expiration and today <= expiration are compared; today is not
			// compared with the creation date.
			result = this.creationDate.compareTo(this.expirationDate) <= 0 &&
					today.compareTo(this.expirationDate) <= 0;
			if (result && isOnlineLicence()) {
				result = checkOnlineServer();
			}

			if (result && isForceCheckDB()) {
				result = checkDB();
			}

			// The dongle is opened only when every earlier check passed, because each step is
			// guarded by result.
			if (result && isForceDongleCheck()) {
				result = checkDongle();
			}
		}
		return result;
	}

	public boolean isForceCheckDB() {
		return this.forceCheckDB;
	}

	public void setForceCheckDB(boolean checkDB) {
		this.forceCheckDB = checkDB;
	}

	boolean checkDB() {
		// TODO: Check DataBase Staff
		return true;
	}

	public String getUser() {
		return this.user;
	}

	public boolean isForceDongleCheck() {
		return this.forceDongleCheck;
	}

	public boolean isOnlineLicence() {
		return this.onlineLicence;
	}

	public Date getCreationDate() {
		return this.creationDate;
	}

	public String getExtraData() {
		return this.extraData;
	}

	public Date getExpirationDate() {
		return this.expirationDate;
	}

	boolean checkDongle() {
		boolean result = false;
		int outBufferLen = 0;
		// The session is released in finally, also when open or a check throws DongleException,
		// which counts as a failure.
		DongleSession ds = DongleSessionFactory.requestForDongleSession();
			try {
				ds.open(1);
				result = true;
				if (checkExtraDataDongle) {
					// Compares the stored extra data with a value recomputed from the licence text
					// and the dongle; a mismatch fails the check and skips the user check.
					String extraData = calcDongleExtraData(ds);
					result = this.extraData.equals(extraData);
				}

				if (result) {
					if (checkUserDongle) {
						result = ds.checkMD5HashField(user);
						// in diesem Ast erfolgte der Mitschnitt des Fehlers
						// der User2Dongle checks
						userDongleCheckFailed = !result;
					}
				}
			} catch (DongleException e) {
				result = false;
			} finally {
				DongleSessionFactory.releaseDongleSession(ds);
			}
		// in diesem Ast erfolgte der Mitschnitt des Fehlers der Extradata-check
		dongleCheckFailed = !result;
		return result;
	}

	/**
	 * Without an OnlineServerStatus an online licence always fails.
	 */
	private boolean checkOnlineServer() {
		boolean result = false;
		if (onlineServerStatus != null) {
			result = onlineServerStatus.isOnlineServer();
		}
		return result;
	}

	@Override
	public String toString() {
		// Format: force-dongle flag as 1 or 0, user, extra data, then creation and expiration
		// dates as yyyyMMdd, joined by '|'. IDClientLicence prefixes and extends this text.
		StringBuffer sb = new StringBuffer();
		sb.append(bool2Str(this.forceDongleCheck)).append('|');
		sb.append(this.user).append('|');
		sb.append(this.extraData).append('|');
		sb.append(date2Str(this.creationDate)).append('|');
		sb.append(date2Str(this.expirationDate));
		return sb.toString();
	}

	/**
	 * Entspricht toString() mit weglassen der extra data.
	 */
	String getAsStringNoExtraData() {
		StringBuffer sb = new StringBuffer();
		sb.append(bool2Str(this.forceDongleCheck)).append('|');
		sb.append(this.user).append('|');
		sb.append(date2Str(this.creationDate)).append('|');
		sb.append(date2Str(this.expirationDate));
		return sb.toString();
	}

	/**
	 * MD5 of getAsStringNoExtraData in the platform's default charset, encrypted in place by the
	 * dongle, then written in base 62, so the value changes when any field in that text, or in a
	 * subclass's override of it, changes. Any failure is logged and the empty result is returned.
	 */
	String calcDongleExtraData(DongleSession ds) {
		String result = "";

		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(getAsStringNoExtraData().getBytes());
			byte[] buf = md.digest();
			ds.encrypt(buf);
			NumberCoder nc = new NumberCoder(62);
			result = nc.number2String(NumberCoder.bytesToBigInt(buf));
		} catch (NoSuchAlgorithmException | DongleException | NumberCoderException e) {
			LOGGER.warn("Stack trace", e);
		}

		return result;
	}

	String bool2Str(boolean b) {
		return (b) ? "1" : "0";
	}

	String date2Str(Date d) {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
		return fmt.format(d);
	}

	/**
	 * Keeps the calendar date in the default time zone and sets the time to 23:59:59.999.
	 */
	Date adjustDate(Date d) {
		Calendar cal = new GregorianCalendar();
		cal.setTime(d);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
		d = cal.getTime();
		return d;
	}

	Date adjustExpirationTime(Date date) {
		Date dateAdjustment = adjustDate(date);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dateAdjustment);

		String autoAdjustOnWeekend = FileProperties.current()
				.getProperty(LICENCE_EXPIRATION_WEEKEND_ADJUSTMENT);
		// Only when the property parses as true: a Friday expiry moves two days and a Saturday
		// expiry one day, both landing on Sunday at 23:59:59.999.
		if (StringUtils.isNotBlank(autoAdjustOnWeekend) && Boolean.parseBoolean(autoAdjustOnWeekend)) {
			if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
				calendar.add(Calendar.DAY_OF_MONTH, 2);
			} else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
		}

		String expirationTimeOffset = FileProperties.current().getProperty(LICENCE_EXPIRATION_TIME_PROPERTY);
		if (StringUtils.isNotBlank(expirationTimeOffset)) {
			String[] split = expirationTimeOffset.split(":");
			// hh:mm format expected
			if (split.length == 2) {
				try {

					// parseUnsignedInt rejects a leading minus, and values above Integer.MAX_VALUE
					// come back negative, which the hours >= 0 test then rejects. The accepted
					// range is 00:00 to 24:00. Example: "06:30" on a Monday expiry gives Tuesday
					// 06:29:59.999.
					final int hours = Integer.parseUnsignedInt(split[0]);
					final int minutes = Integer.parseUnsignedInt(split[1]);
					if (hours >= 0 && ((hours == 24 && minutes == 0) || (hours <= 23 && minutes >= 0 && minutes <= 59))) {
						calendar.add(Calendar.HOUR, hours);
						calendar.add(Calendar.MINUTE, minutes);
					} else {
						LOGGER.error("The expiration time offset is out of range: {}", expirationTimeOffset);
					}
				} catch (NumberFormatException e) {
					LOGGER.error("The expiration time offset has invalid values for hour and/or minutes: {}",
							expirationTimeOffset, e);
				}
			} else {
				LOGGER.error("The expiration time offset has an invalid format: {}", expirationTimeOffset);
			}
		} else {
			LOGGER.debug("No expiration time offset set");
		}

		return calendar.getTime();
	}

	public boolean getDongleCheckFailed() {
		return this.dongleCheckFailed;
	}

	public boolean getUserDongleCheckFailed() {
		return this.userDongleCheckFailed;
	}

	public boolean isDBCheckFailed() {
		return this.dbCheckFailed;
	}

	public int getVersion() {
		return this.version;
	}

	OnlineServerStatus getOnlineServerStatus() {
		return this.onlineServerStatus;
	}

	public boolean isLimited() {
		return limited;
	}

	/**
	 * Markiert die Lizenz dauerhaft als ungültig; isValid() liefert danach immer false.
	 */
	void invalidate() {
		this.forceInvalid = true;
	}

	public boolean isForceInvalid() {
		return forceInvalid;
	}
}
