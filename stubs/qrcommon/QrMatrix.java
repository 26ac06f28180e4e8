/*
 * Stand-in for the QR library the app was built with (not served): the encoded code as a square
 * grid of dark (true) and light (false) cells, read with get(x, y). Backed by ZXing's BitMatrix.
 */
package qrcommon;

import com.google.zxing.common.BitMatrix;

public final class QrMatrix {
    private final BitMatrix bits;

    public QrMatrix(BitMatrix bits) {
        this.bits = bits;
    }

    public boolean get(int x, int y) {
        return bits.get(x, y);
    }
}
