/*
 * Hands out at most MAX_DONGLE_SESSIONS dongle sessions at once and blocks further callers until a
 * session is released. Each new session gets a vendor code that is RSA-decrypted from a stored
 * ciphertext and checked against a stored MD5 hex digest. Callers pair requestForDongleSession
 * with releaseDongleSession, which closes the session and wakes one waiter. main runs 100
 * DongleTestThreads against this limit and prints their log and timings.
 */
package com.id.shared.licence.dongle;

import com.id.shared.encryption.numeric.NumberCoder;
import com.id.shared.encryption.rsa.RSAEncoder;
import com.id.shared.encryption.rsa.RSAKey;

import java.security.MessageDigest;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DongleSessionFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(DongleSessionFactory.class);

    public final static int MAX_DONGLE_SESSIONS = 10;

    private final static String vendorCodeCrypted =
            "01IZQydROc0IJACJAMM36NRRmlFEiZB22AVai3jlocvU0jPU3GuYj46jmk6UBJLZFpPWEoN5olPZmWQBdBfhPUaa0IKlWF5R3BPvZ7K8d8V"
                    + "37di96aRfq6Ec2uZCgcVKJO7b16JQ42VKunV6b9BGx8Up2SEsWWiddqrqmQYgRTC1JkOi26CGmOqTrCpPEeWcNcUISkhpS9eJxk6xItcDkkjr"
                    + "nxFT1TSY3CCHqUQr1EL4NfRqcdHoOFFIjOv6tmnUchiu0hAX18n4gM3NIOCeYhFKqvQB271xzfyJLzc4vO1Dsaxa1fCc01UbUkNvJ0CW2bEOwI"
                    + "s7CFXPrvxz5dFinIZUe3BSipE00ciuZ3VVZ8fYye0w3BbNvqd49SfgGox16LACYsGCTKi308Eixf0lPHGBOrCvHuOe9RHaqfCblSnqGJ4Ijk12YX"
                    + "fu1fCrPMkcI4B5Ir8yPraXA5wWc0tXyiXhrU7goh6Trxb01RjBUyWjsUGpYERd7tBdgUPjwnb1gWwvPIVIEtec7YQ71ZpVCrCDKd5f8bFA6tj9"
                    + "WEB5sfzIEP3OxqlPei9BswYD2kP10Erta4kpqxlw9xhsDKVajh3fTx83qJhrg5TpVYg81Yjb8nJsO9eUIbMCq4v6PNB2qBNf7PZtmdltBN30TJsO"
                    + "0puiHiaGBTzAZfBKFFJpRFpIWfkdRq2J4L3zonxv3Xgc0RNF4L7lM8uZqxq8nBJrpEzz4FcQgtmjlZZStAgzWcPy0Uh7Cv0rz9gp9h0HEtgAGOSs"
                    + "sz9IYBFgoUlPFiGJn1Xm1LKAT84iCi1XN1DozI0BlBcOAxecOtNKcargPSIBdS9K0g6i0qu6aZrbpXrRSlopTtPqzduIaFNRoZs0KPZzqMjr02k"
                    + "HPPIyhPUkv1LSRbPrFST5Q31o1IbPgNRiG7HXwRLg2bBr32y1wY8C35ljGUhOVuDd9k18KcQlW4cznDRnoEAy1hzwpaGHiurlGhI5lFaVJ2u7pHH"
                    + "k8SWF6KR358y52TEq0nTE4E4vbAouFEaANNqrqIHeEMrKXPRmYI6TvJLYLbjE";

    private final static String vendorCodeHash = "73411986ce7038a8543cc32d6acf3aa1";

    private final static String publicVendorKeyString =
            "1qoQrHlcU3pU4B8EzMFvUZ4ZfgE4jwMcYW6rPluLc2M9:"
                    + "2sWr5yK82nFujS26EWplX4qtfzTzFAdugHcivdZI47zF";

    /**
     * Shared counter and monitor. Request and release both lock it, so reads, increments,
     * decrements, wait and notify all happen under the same lock.
     */
    private static SessionCounter sessionCounter = new SessionCounter();

    private DongleSessionFactory() {
    }

    public static DongleSession requestForDongleSession() {
        synchronized (sessionCounter) {
            // A loop rather than an if, because a woken thread must re-check the count: another
            // thread may have taken the freed slot, or the wakeup may be spurious.
            while (sessionCounter.getValue() >= MAX_DONGLE_SESSIONS) {
                try {
                    sessionCounter.wait();
                } catch (InterruptedException e) {
                    LOGGER.warn("Stack trace", e);
                }
            }
            sessionCounter.inc();
            try {
                // The slot is counted before the session is built. If vendor-code recovery throws,
                // the exception is logged and the caller gets null.
                return new DongleSessionImpl(getVendorCode());
            } catch (Exception e) {
                LOGGER.warn("Stack trace", e);
            }
        }
        return null;
    }

    /**
     * Decrypts and verifies on every call without caching, so each new session pays for one RSA
     * decryption and one MD5.
     */
    private static String getVendorCode() throws Exception {
        RSAKey publicVendorKey = new RSAKey(publicVendorKeyString);
        RSAEncoder rsaEncoder = new RSAEncoder(publicVendorKey);
        String vendorCode = rsaEncoder.decrypt(vendorCodeCrypted);

        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(vendorCode.getBytes());
        byte[] digest = md5.digest();
        // The 16-byte digest becomes a number and is rendered in base 16 with length argument 32,
        // matching the 32-character stored hex string.
        String hexHash = (new NumberCoder(16)).number2String(NumberCoder.bytesToBigInt(digest), 32);
        // On a mismatch no session is created; the exception reaches the catch in
        // requestForDongleSession, and null is returned.
        if (!hexHash.equals(vendorCodeHash)) {
            throw new Exception("ACHTUNG: Dongle-Vendor-Code wurde manipuliert!!!");
        }
        return vendorCode;
    }

    public static void releaseDongleSession(DongleSession session) {
        // Only DongleSessionImpl instances are closed and counted down; null or any other
        // implementation is ignored and frees no slot.
        if (session instanceof DongleSessionImpl) {
            ((DongleSessionImpl) session).close();
            synchronized (sessionCounter) {
                sessionCounter.dec();
                // notify wakes one waiter, matching the single slot just freed.
                sessionCounter.notify();
            }
        }
    }

    /**
     * Creates 100 threads seeded from one Random, starts all of them before joining any, and sums
     * the per-thread durations. With a limit of 10, at most 10 threads hold sessions at the same
     * time.
     */
    public static void main(String[] args) {
        Random random = new Random(System.currentTimeMillis());
        final int testThreads = 100;
        DongleTestThread[] testThread = new DongleTestThread[testThreads];

        for (int i = 0; i < testThreads; i++) {
            testThread[i] = new DongleTestThread(i, random.nextLong());
        }
        long startTime = System.currentTimeMillis();
        for (int i = 0; i < testThreads; i++) {
            testThread[i].setDaemon(false);
            testThread[i].start();
        }
        long durations = 0;
        for (int i = 0; i < testThreads; i++) {
            try {
                testThread[i].join();
                durations += testThread[i].getDurationMillis();
            } catch (InterruptedException e) {
                LOGGER.warn("Stack trace", e);
            }
        }
        long duration = System.currentTimeMillis() - startTime;
        // Integer division. For example, durations summing to 25050 ms give an average of 250 ms.
        long avgDuration = durations / testThreads;
        System.out.println(DongleTestThread.getLog());
        // Read after every join, so it shows how many slots are still counted once all threads
        // have finished.
        synchronized (sessionCounter) {
            System.out.println("sessionCounter.getValue() = " + sessionCounter.getValue());
        }
        System.out.println("\navgDuration = " + DongleTestThread.millisToString(avgDuration));
        System.out.println("\ntotalDuration = " + DongleTestThread.millisToString(duration));
    }

}
