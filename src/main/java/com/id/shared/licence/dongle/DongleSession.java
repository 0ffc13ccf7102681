/*
 * Contract for one dongle connection: open with a feature number first, then encrypt or decrypt in
 * place, read user memory and its leading MD5 field, read the dongle id, or compare a password's
 * MD5 with that field.
 */
package com.id.shared.licence.dongle;

public interface DongleSession {
    /**
     * Feature numbers passed to open; DongleSessionImpl ORs them into its flag word.
     */
    public static final int DONGLE_FEATURE_DEFAULT = 0x00000000;
    public static final int DONGLE_FEATURE_NR_ID_LOGIK = 0x00000001;
    public static final int DONGLE_FEATURE_NR_ID_EFIX = 0x00000002;

    public void open(int featureNr) throws DongleException;

    public void encrypt(byte[] buffer) throws DongleException;

    public void decrypt(byte[] buffer) throws DongleException;

    public byte[] getUserMemory() throws DongleException;

    public byte[] getMD5Field() throws DongleException;

    public String getMD5FieldAsHexString() throws DongleException;

    public String getDongleId() throws DongleException;

    public boolean checkMD5HashField(String pwd) throws DongleException;
}
