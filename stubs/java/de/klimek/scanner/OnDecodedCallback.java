// Stand-in for de.klimek.scanner (not served; needs a camera): receives the text of a decoded code.
package de.klimek.scanner;

public interface OnDecodedCallback {
    void onDecoded(String decodedData);
}
