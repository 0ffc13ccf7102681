/*
 * Implements DongleSession over the native Hasp binding. open creates the Hasp object and logs in
 * with the vendor code. The other operations require an open session and turn false results or
 * nonzero last-error codes into DongleException. User memory is read once and cached, and its
 * first 16 bytes form the MD5 field. close logs out and is called by
 * DongleSessionFactory.releaseDongleSession.
 */
package com.id.shared.licence.dongle;

import Aladdin.Hasp;

import com.id.shared.encryption.numeric.NumberCoder;
import com.id.shared.encryption.numeric.NumberCoderException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DongleSessionImpl implements DongleSession {
    private static final Logger LOGGER = LoggerFactory.getLogger(DongleSessionImpl.class);

    private static final int MD5_FIELD_SIZE = 16;

    private String vendorCode;

    /**
     * Null means the session is not open or has been closed; isOpen and checkDongleOpened rely on
     * this.
     */
    private Hasp hasp = null;

    /**
     * Filled on the first getUserMemory call and then reused by later reads and by getMD5Field.
     */
    private byte[] userMemory = null;

    protected DongleSessionImpl(String vendorCode) {
        this.vendorCode = vendorCode;
    }

    private boolean isOpen() {
        return hasp != null;
    }

    private void checkDongleOpened() throws DongleException {
        if (!isOpen()) {
            throw new DongleException("Dongle session not opened");
        }
    }

    /**
     * For Hasp calls that return a status boolean; on false, the code from getLastError goes into
     * the exception.
     */
    private void checkHaspStatus(boolean status) throws DongleException {
        if (!status) {
            throw new DongleException(hasp.getLastError());
        }
    }

    /**
     * For Hasp calls that return data instead of a status, so failure shows only in the last error
     * code.
     */
    private void checkHaspStatus() throws DongleException {
        if (hasp.getLastError() != 0) {
            throw new DongleException(hasp.getLastError());
        }
    }

    protected void close() {
        if (isOpen()) {
            hasp.logout();
            hasp = null;
        }
    }

    /* (non-Javadoc)
     * @see com.id.shared.licence.dongle.DongleSession#open(int)
     */
    public void open(int featureNr) throws DongleException {
        try {
            // featureNr is widened to long and ORed with fixed masks; all upper 48 bits end up
            // set. Example: feature 0 gives 0xffffffffffff4800, and feature 1 gives
            // 0xffffffffffff4801.
            hasp = new Hasp(featureNr | 0xffffffffffff0000L | 0x4000L | 0x800L);
        } catch (Throwable t) {
            // A native library or class that cannot be loaded gets its own message; any other
            // throwable is wrapped with its class and message.
            if ((t instanceof UnsatisfiedLinkError) || (t instanceof NoClassDefFoundError)) {
                throw new DongleException("Die native Bibliothek HaspJava konnte nicht geladen werden.");
            } else {
                throw new DongleException(t.getClass() + ": " + t.getMessage());
            }
        }
        checkHaspStatus(hasp.login(vendorCode));
    }

    /* (non-Javadoc)
     * @see com.id.shared.licence.dongle.DongleSession#encrypt(byte[])
     */
    public void encrypt(byte[] buffer) throws DongleException {
        checkDongleOpened();
        // Works in place over the whole array, so the caller's buffer holds the ciphertext
        // afterwards.
        checkHaspStatus(hasp.encrypt(buffer, buffer.length));
    }

    /* (non-Javadoc)
     * @see com.id.shared.licence.dongle.DongleSession#decrypt(byte[])
     */
    public void decrypt(byte[] buffer) throws DongleException {
        checkDongleOpened();
        checkHaspStatus(hasp.decrypt(buffer, buffer.length));
    }

    /* (non-Javadoc)
     * @see com.id.shared.licence.dongle.DongleSession#getUserMemory()
     */
    public byte[] getUserMemory() throws DongleException {
        checkDongleOpened();
        if (userMemory == null) {
            int haspFileId = 65520;
            int memSize = hasp.getSize(haspFileId);
            // getSize returns a size, not a status, so the last error is checked before that size
            // is used to allocate.
            checkHaspStatus();
            userMemory = new byte[memSize];
            // Reads from offset 0 over the full reported size, so the cache holds the whole memory
            // of that file id.
            checkHaspStatus(hasp.read(haspFileId, 0, userMemory.length, userMemory));
        }
        return userMemory;
    }

    /* (non-Javadoc)
     * @see com.id.shared.licence.dongle.DongleSession#getMD5Field()
     */
    public byte[] getMD5Field() throws DongleException {
        // Called for its effects: it checks that the session is open and fills the cache that the
        // next lines read.
        getUserMemory();
        if (userMemory.length < MD5_FIELD_SIZE) {
            throw new DongleException("No MD5 hash value in dongle user memory; user memory too small");
        }
        byte[] md5Field = new byte[MD5_FIELD_SIZE];
        // Copies bytes 0 to 15; for example, a 112-byte memory contributes only its first 16
        // bytes.
        for (int i = 0; i < MD5_FIELD_SIZE; i++) {
            md5Field[i] = userMemory[i];
        }
        return md5Field;
    }

    /* (non-Javadoc)
     * @see com.id.shared.licence.dongle.DongleSession#getMD5FieldAsHexString()
     */
    public String getMD5FieldAsHexString() throws DongleException {
        byte[] md5Field = getMD5Field();
        String hexHash = "";
        try {
            hexHash = new NumberCoder(16).number2String(NumberCoder.bytesToBigInt(md5Field), 32);
        } catch (NumberCoderException e) {
            LOGGER.warn("Stack trace", e);
            throw new DongleException(e.getClass().getName() + ": " + e.getLocalizedMessage());
        }
        return hexHash;
    }

    /* (non-Javadoc)
     * @see com.id.shared.licence.dongle.DongleSession#getDongleId()
     */
    public String getDongleId() throws DongleException {
        checkDongleOpened();
        // The session info is text from which the first <haspid>digits</haspid> element is taken.
        // For example, "<haspid>123456</haspid>" yields "123456"; with no match, the id stays "".
        String sessInfo = hasp.getSessionInfo(Hasp.HASP_KEYINFO);
        checkHaspStatus();
        String id = "";
        Pattern r = Pattern.compile("<haspid>(\\d+)</haspid>");
        Matcher m = r.matcher(sessInfo);
        if (m.find()) {
            id = m.group(1);
        }
        return id;
    }

    /* (non-Javadoc)
     * @see com.id.shared.licence.dongle.DongleSession#checkMD5HashField(java.lang.String)
     */
    public boolean checkMD5HashField(String pwd) throws DongleException {
        checkDongleOpened();
        boolean ok = false;
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so a non-ASCII password can hash
            // differently on another platform.
            md5.update(pwd.getBytes());
            byte[] digest = md5.digest();
            // Compares the 16-byte digest byte by byte with the dongle field; a DongleException
            // from getMD5Field propagates.
            ok = Arrays.equals(digest, getMD5Field());
        } catch (NoSuchAlgorithmException e) {
            LOGGER.warn("Stack trace", e);
        }
        return ok;
    }
}
