/*
 * Test worker for DongleSessionFactory.main. Each thread takes a session, opens the default
 * feature and reads the MD5 field. It then encrypts and decrypts a copy of its 500 random bytes,
 * checks the round trip and releases the session. Progress lines from all threads collect in one
 * shared StringBuffer, which getLog returns.
 */
package com.id.shared.licence.dongle;

import com.id.shared.encryption.numeric.NumberCoder;
import com.id.shared.encryption.numeric.NumberCoderException;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DongleTestThread extends Thread {
    private static final Logger LOGGER = LoggerFactory.getLogger(DongleTestThread.class);

    /**
     * Shared by every thread and used as its own lock in out and getLog, so lines from different
     * threads do not interleave.
     */
    private static StringBuffer syncObject = new StringBuffer();
    private int DATA_LENGTH = 500;
    private byte[] buffer;
    /**
     * Sum of the MD5 bytes as signed values; for example, bytes 0x01 and 0xFF add to 0.
     */
    private long k = 0L;
    private Random random;
    private int nr;
    private long durationMillis = 0;

    DongleTestThread(int nr, long seed) {
        buffer = new byte[DATA_LENGTH];
        random = new Random(seed);
        // Seeded from main, so each thread's data is reproducible for a given seed.
        random.nextBytes(buffer);
        this.nr = nr;
    }

    long getDurationMillis() {
        return durationMillis;
    }

    public void run() {
        long start = System.currentTimeMillis();
        // get dongle session
        out("Request for dongle session ");
        DongleSession dongleSession = DongleSessionFactory.requestForDongleSession();
        out("successfully got a dongle session");
        try {
            // open dongle session (connection)
            out("Open dongle session");
            dongleSession.open(DongleSession.DONGLE_FEATURE_DEFAULT);
            out("dongle session opened successfully");
            // get MD5 hash value from dongle 
            byte[] buffer = dongleSession.getMD5Field();
            out("Read MD5 hash value from dongle memory");
            processMd5Hash(buffer);
            // copy the random buffer
            byte[] buffer2 = new byte[DATA_LENGTH];
            for (int i = 0; i < DATA_LENGTH; i++) {
                buffer2[i] = this.buffer[i];
            }
            // test encrypt / decrypt
            out("Encrypt buffer");
            dongleSession.encrypt(buffer2);
            out("Encrypting ok");
            out("Decrypt buffer");
            dongleSession.decrypt(buffer2);
            // Equal arrays mean decrypt exactly reversed encrypt for these 500 bytes.
            if (Arrays.equals(this.buffer, buffer2)) {
                out("decrypted and original buffers are equal");
            } else {
                out("WARNING: differences between decrypted and original buffer");
            }
        } catch (DongleException e) {
            LOGGER.warn("Stack trace", e);
        }
        out("release dongle session");
        // Comes after the catch, so a DongleException during the test still frees the session slot
        // and wakes a waiter.
        DongleSessionFactory.releaseDongleSession(dongleSession);
        out("successfully released dongle session");
        durationMillis = System.currentTimeMillis() - start;
        out("duration was: " + millisToString(durationMillis));

    }

    private void processMd5Hash(byte[] md5) {
        k = 0;
        for (int i = 0; i < md5.length; i++) {
            k += md5[i];
        }
        // BigInteger(byte[]) reads the bytes as a signed two's-complement number, so a field whose
        // first byte has its top bit set gives a negative value.
        BigInteger md5number = new BigInteger(md5);
        String md5hex = "";
        try {
            md5hex = (new NumberCoder(16)).number2String(md5number, 32);
            out("Dongle MD5 hash value is \"" + md5hex + "\"");
        } catch (NumberCoderException e) {
            LOGGER.warn("Stack trace", e);
        }
    }

    private void out(String s) {
        synchronized (syncObject) {
            syncObject.append("[DongleTestThread #" + nr + "]: " + s + "\n");
        }
    }

    static String getLog() {
        String log = "";
        synchronized (syncObject) {
            log = syncObject.toString();
        }
        return log;
    }

    /**
     * Splits into whole seconds and leftover milliseconds; for example, 2345 gives "2 s. 345 ms".
     */
    static String millisToString(long m) {
        long seconds = (m / 1000);
        long milliseconds = m % 1000;
        return "" + seconds + " s. " + milliseconds + " ms";
    }
}
