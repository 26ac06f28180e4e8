/*
 * Stand-in for the QR library the app was built with (not served): encodes text as a QR code
 * through ZXing, scaled to the 800 x 800 grid the payment screen draws.
 */
package qrencode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.QRCodeWriter;

import qrcommon.QrMatrix;
import qrerror.QrEncodeException;

public final class QrEncoder {
    private static final int SIZE_PX = 800;

    private QrEncoder() {}

    public static QrMatrix encode(String text) throws QrEncodeException {
        try {
            return new QrMatrix(new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE_PX, SIZE_PX));
        } catch (WriterException | IllegalArgumentException e) {
            throw new QrEncodeException("cannot encode text as a QR code", e);
        }
    }
}
