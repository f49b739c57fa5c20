/*
 * Holds two byte arrays together as one value, keeping the references passed in.
 */
package unnamed;

final class BytePair {

    final byte[] first;
    final byte[] second;

    BytePair(byte first[], byte second[]) {
        this.first = first;
        this.second = second;
    }
}
