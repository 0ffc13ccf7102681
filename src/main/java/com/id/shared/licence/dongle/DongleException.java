/*
 * Exception for dongle failures. Its int constructor turns a Hasp status code into readable text
 * and keeps the code, while the other constructors leave haspErrorNr at -1 and take a message, a
 * cause or both.
 */
package com.id.shared.licence.dongle;

public class DongleException extends Exception {
    /**
     * -1 unless the exception was built from a status code through the int constructor.
     */
    private int haspErrorNr = -1;

    public DongleException(int error) {
        // this(...) must come first in a constructor, so the message is built by a static helper
        // before the field can be assigned.
        this(getHASPErrorMessage(error));
        haspErrorNr = error;
    }

    public DongleException() {
        super();
    }

    public DongleException(String arg0) {
        super(arg0);
    }

    public DongleException(Throwable arg0) {
        super(arg0);
    }

    public DongleException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Maps codes 0 to 31, 600, 698 and 699 to text. Any other value falls to the default; for
     * example, 42 yields "<unknown error code: 42>".
     */
    private static String getHASPErrorMessage(int error) {
        // Set before the switch so that a code with no matching case keeps this default text.
        String msg = "<unknown error code: " + error + ">";
        // Every case is braced and ends in break, so no case falls through into the next message.
        switch (error) {
            case 0: {
                // Code 0 still gets a message, so an exception built from 0 reads "no error
                // occured" instead of the unknown-code text.
                msg = "no error occured";
                break;
            }
            case 1: {
                msg = "invalid memory address";
                break;
            }
            case 2: {
                msg = "unknown/invalid feature id option";
                break;
            }
            case 3: {
                msg = "memory allocation failed";
                break;
            }
            case 4: {
                msg = "too many open features";
                break;
            }
            case 5: {
                msg = "feature access denied";
                break;
            }
            case 6: {
                msg = "incompatible feature";
                break;
            }
            case 7: {
                msg = "license container not found";
                break;
            }
            case 8: {
                msg = "en-/decryption length too short";
                break;
            }
            case 9: {
                msg = "invalid handle";
                break;
            }
            case 10: {
                msg = "invalid file id / memory descriptor";
                break;
            }
            case 11: {
                msg = "driver or support daemon version too old";
                break;
            }
            case 12: {
                msg = "real time support not available";
                break;
            }
            case 13: {
                msg = "generic error from host system call";
                break;
            }
            case 14: {
                msg = "hardware key driver not found";
                break;
            }
            case 15: {
                msg = "unrecognized info format";
                break;
            }
            case 16: {
                msg = "request not supported";
                break;
            }
            case 17: {
                msg = "invalid update object";
                break;
            }
            case 18: {
                msg = "key with reuested id was not found";
                break;
            }
            case 19: {
                msg = "update data consistency check failed";
                break;
            }
            case 20: {
                msg = "update not supported by this key";
                break;
            }
            case 21: {
                msg = "update counter mismatch";
                break;
            }
            case 22: {
                msg = "invalid vendor code";
                break;
            }
            case 23: {
                msg = "requested encryption algorithm not supported";
                break;
            }
            case 24: {
                msg = "invalid date / time";
                break;
            }
            case 25: {
                msg = "clock has no power";
                break;
            }
            case 26: {
                msg = "update requested ack., but no area to return it";
                break;
            }
            case 27: {
                msg = "terminal services (remote terminal) detected";
                break;
            }
            case 28: {
                msg = "feature type not implemented";
                break;
            }
            case 29: {
                msg = "unknown algorithm";
                break;
            }
            case 30: {
                msg = "signature check failed";
                break;
            }
            case 31: {
                msg = "feature not found";
                break;
            }
            // Codes 32 to 599 and 601 to 697 have no case and get the unknown-code text.
            case 600: {
                msg = "no classic memory extension block available";
                break;
            }
            case 698: {
                msg = "capability isn't available";
                break;
            }
            case 699: {
                msg = "internal API error";
                break;
            }
        }
        return msg;
    }

}
