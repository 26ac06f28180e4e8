/*
 * Stand-in for the QR library the app was built with (not served): thrown when text can't be
 * encoded as a QR code. Part of a small replacement that hands the work on to ZXing.
 */
package qrerror;

public class QrEncodeException extends Exception {
    public QrEncodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
