/*
 * Static helpers over byte grids. One scores rows or columns by their runs of five or more equal
 * cells. The other two report whether a stretch of a row array, or of one column in a 2-D array,
 * has no cell equal to 1. Indexes outside the array are skipped rather than failing.
 */
package unnamed;

final class MaskUtil {
    // Penalty for runs of five or more equal cells along rows (horizontal) or columns.
    static int computeRunPenalty(ByteMatrix byteMatrix, boolean horizontal) {
        int lineCount;int lineLength;int penalty;
        lineCount = horizontal ? byteMatrix.height : byteMatrix.width;
        lineLength = horizontal ? byteMatrix.width : byteMatrix.height;
        penalty = 0;
        for (int line = 0; line < lineCount; line++) {
            int runLength = 0;
            // A start value of -1 makes the first cell begin a new run for cells valued 0 or 1.
            byte previous = -1;
            for (int position = 0; position < lineLength; position++) {
                byte current =horizontal ? byteMatrix.get(position,line) :byteMatrix.get(line,position);
                if (current == previous) {
                    runLength++;
                } else {
                    if (runLength >= 5) {
                        // A run is scored when it ends: 3 for five cells plus 1 for each cell
                        // beyond, so a run of 7 adds 5.
                        penalty += 3;
                        penalty += runLength - 5;
                    }
                    previous = current;
                    runLength = 1;
                }
            }

            // A run that reaches the end of the line has no change to close it, so it is scored
            // here.
            if (runLength >= 5) {
                penalty += 3;
                penalty += runLength - 5;
            }
        }

        return penalty;
    }

    static boolean isRangeClear(byte array[], int from, int to) {
        // from is advanced in place; the bounds test lets the range reach past either edge, so
        // from = -3, to = 2 checks only indexes 0 and 1.
        for(byte dark = 1; from < to; from++)
            if(from >= 0 && from < array.length && array[from] == dark)
                return false;

        return true;
    }

    static boolean isColumnRangeClear(byte array[][], int column, int from, int to) {
        byte dark = 1;
        for(int row = from; row < to; row++)
            if(row >= 0 && row < array.length && array[row][column] == dark)
                return false;
        return true;
    }
}
