/*
 * Stores a width-by-height grid of bytes addressed as (x, y) and prints it as text, two characters
 * per cell and one line per row.
 */
package unnamed;

public final class ByteMatrix {
  /**
   * Row-major storage: the outer index is y, so get and set take x first but index the array by y
   * first.
   */
  final byte[][] grid;

  public final int width;
  public final int height;

  public ByteMatrix(int width, int height) {
    grid = new byte[height][width];
    this.width = width;
    this.height = height;
  }

  public final byte get(int x, int y) {
    return grid[y][x];
  }

  public final void set(int x, int y, int value) {
    // Only the low 8 bits are kept, so for example 256 is stored as 0 and 255 as -1.
    grid[y][x] = (byte) value;
  }

  public final void setBit(int x, int y, boolean bit) {
    grid[y][x] = (byte) (bit ? 1 : 0);
  }

  @Override
  public final String toString() {
    // Sized for two characters per cell plus 2; the newline after each row can make the builder
    // grow past this.
    StringBuilder builder = new StringBuilder(2 * this.width * this.height + 2);
    for (int i = 0; this.height > i; i++) {
      for (int j = 0; this.width > j; j++) {
        switch (this.grid[i][j]) {
          case 0:
            builder.append(" 0");
            break;

          case 1:
            builder.append(" 1");
            break;

          // Any value other than 0 or 1 prints as two blanks, so such cells show as gaps in the
          // text.
          default:
            builder.append("  ");
            break;
        }
      }
      builder.append('\n');
    }
    return builder.toString();
  }

}
