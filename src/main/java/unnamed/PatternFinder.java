/*
 * Finds candidate centers of square target patterns in a binary image: dark, light, dark, light,
 * dark runs in a 1:1:3:1:1 width ratio. A row scan passes the five run lengths and the end column
 * to processCandidate. That method re-measures the pattern down the column through its estimated
 * center, then along the refined row; both measurements share one stateCount array. A center
 * confirmed both ways is averaged into a matching earlier center, or appended and reported to the
 * optional ResultPointCallback. hasConsistentCenters tests whether enough centers were seen
 * repeatedly with similar module sizes, and the two comparators order candidates by count and by
 * module size.
 */
package unnamed;

import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.BitMatrix;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class PatternFinder {
    public final BitMatrix image;
    public final List<CandidatePoint> possibleCenters;
    private final ResultPointCallback callback;
    public boolean found;
    /**
     * Scratch counts shared by both cross-checks: clearStateCount zeroes and returns this same
     * array, so its values hold only until the next cross-check.
     */
    private final int stateCount[];

    public PatternFinder(BitMatrix bitImage, ResultPointCallback pointCallback) {
        image = bitImage;
        possibleCenters = new ArrayList<>();
        stateCount = new int[5];
        callback = pointCallback;
    }

    /**
     * end is the index just past the last run; subtracting the last two runs and half the middle
     * run gives its center, e.g. counts {1,1,3,1,1} ending at 10 give 6.5.
     */
    private static float centerFromEnd(int counts[], int end) {
        return ((float)(end - counts[4] - counts[3]) - (float)counts[2] / 2.0F);
    }

    // Checks that the five run lengths follow the 1:1:3:1:1 ratio.
    public static boolean foundPatternCross(int counts[]) {
        int i = 0;
        int total = 0;
        while (i < 5)  {
            int count = counts[i];
            if(count == 0)
                return false;
            total += count;
            i++;
        }
        // Fewer than 7 pixels cannot give even one pixel per module.
        if(total < 7)
            return false;
        // Fixed-point arithmetic in 256ths of a pixel. For counts {2,2,6,2,2}, moduleSize is 512
        // and each run matches exactly; an outer run of 3 gives 768, which misses 512 by 256 and
        // fails because the test is strict.
        int moduleSize = (total << 8) / 7;
        int maxVariance = moduleSize / 2;
        return Math.abs(moduleSize - (counts[0] << 8)) < maxVariance && Math.abs(moduleSize - (counts[1] << 8)) < maxVariance && Math.abs(moduleSize * 3 - (counts[2] << 8)) < maxVariance * 3 && Math.abs(moduleSize - (counts[3] << 8)) < maxVariance && Math.abs(moduleSize - (counts[4] << 8)) < maxVariance;
    }

    private int[] clearStateCount() {
        stateCount[0] = 0;
        stateCount[1] = 0;
        stateCount[2] = 0;
        stateCount[3] = 0;
        stateCount[4] = 0;
        return stateCount;
    }

    public final boolean hasConsistentCenters() {
        float deviation = 0.0F;
        int size = possibleCenters.size();
        Iterator iterator = possibleCenters.iterator();
        int confirmed = 0;
        float totalModuleSize = 0.0F;
        do {
            if(!iterator.hasNext())
                break;
            CandidatePoint center = (CandidatePoint)iterator.next();
            // Only centers seen at least twice count as confirmed.
            if(center.count >= 2) {
                confirmed++;
                totalModuleSize += center.moduleSize;
            }
        } while(true);
        // Fewer than three confirmed centers always gives false.
        if(confirmed < 3)
            return false;
        float average = totalModuleSize / (float)size;
        Iterator iterator1 = possibleCenters.iterator();
        while(iterator1.hasNext())  {
            CandidatePoint center = (CandidatePoint)iterator1.next();
            deviation += Math.abs(center.moduleSize - average);
        }
        // The deviation is summed over every center, confirmed or not, and must stay within 5% of
        // the confirmed module-size total.
        return deviation <= 0.05F * totalModuleSize;
    }

    // Cross-checks a candidate vertically and horizontally, then merges it with a nearby
    // known center or records it as a new one.
    public final boolean processCandidate(int counts[], int row, int endColumn) {
        int total = counts[0] + counts[1] + counts[2] + counts[3] + counts[4];
        // The horizontal center of the row scan becomes the column for the vertical check; the
        // middle run bounds every other run in the cross-checks.
        int centerColumn = (int)centerFromEnd(counts, endColumn);
        float centerY = foundVerticalCenter(centerColumn, row, counts[2], total);
        if(!Float.isNaN(centerY)) {
            int centerRow = (int)centerY;
            // The horizontal check runs on the row found by the vertical one, so the x value is
            // measured through the refined center.
            float centerX = foundHorizontalCenter(centerColumn, centerRow, counts[2], total);
            if(!Float.isNaN(centerX)) {
                // One module is a seventh of the pattern width, e.g. 21 pixels give 3.0.
                float moduleSize = (float)total / 7F;
                int merged = 0;
                for(int index = 0; index < possibleCenters.size(); index++) {
                    CandidatePoint center = possibleCenters.get(index);
                    // A match lies within one module on both axes and has a module size within 1
                    // pixel of the stored one or within the stored size itself.
                    if(Math.abs(centerY - center.getY()) <= moduleSize && Math.abs(centerX - center.getX()) <= moduleSize && (Math.abs(moduleSize - center.moduleSize) <= 1.0F || Math.abs(moduleSize - center.moduleSize) <= center.moduleSize)) {
                        int newCount = center.count + 1;
                        // Count-weighted running average: a stored x of 10 seen once merged with a
                        // new x of 12 gives 11 with count 2.
                        possibleCenters.set(index, new CandidatePoint(((float) center.count * center.getX() + centerX) / (float) newCount, ((float) center.count * center.getY() + centerY) /
                                ((float) newCount), ((float) center.count * center.moduleSize + moduleSize) / (float) newCount, newCount));
                        merged = 1;
                        break;
                    }
                }

                if(merged == 0) {
                    CandidatePoint point = new CandidatePoint(centerX, centerY, moduleSize);
                    possibleCenters.add(point);
                    // Only new centers are reported; merges into an existing one are not.
                    if(callback != null)
                        callback.foundPossibleResultPoint(point);
                }
                // True means the pattern passed both cross-checks, whether it was merged or added.
                return true;
            }
        }
        return false;
    }

    private float foundHorizontalCenter(int startColumn, int centerRow, int maxCount, int originalTotal) {
        BitMatrix bitImage = image;
        int maxColumn = bitImage.getWidth();
        int counts[] = clearStateCount();
        int column = startColumn;
        // Walks left from the start column through the middle dark run.
        for(; column >= 0 && bitImage.get(column, centerRow); column--)
            counts[2]++;
        // Reaching the left edge inside the middle run means the pattern cannot be complete on
        // this row.
        if (column < 0) {
            return Float.NaN;
        }
        // Left-side runs may reach maxCount pixels, while right-side runs must stay below it.
        for(; column >= 0 && !bitImage.get(column, centerRow) && counts[1] <= maxCount; column--)
            counts[1]++;
        if (column < 0 || counts[1] > maxCount) {
            return Float.NaN;
        }
        // The left outer dark run may end at the image edge without failing.
        for(; column >= 0 && bitImage.get(column, centerRow) && counts[0] <= maxCount; column--)
            counts[0]++;
        if (counts[0] > maxCount) {
            return Float.NaN;
        }

        // Restarts one past the start column, since the start pixel was already counted on the way
        // left.
        for(column = startColumn + 1; column < maxColumn && bitImage.get(column, centerRow); column++)
            counts[2]++;
        if (column == maxColumn) {
            return Float.NaN;
        }
        for(; column < maxColumn && !bitImage.get(column, centerRow) && counts[3] < maxCount; column++)
            counts[3]++;
        if (column == maxColumn || counts[3] >= maxCount) {
            return Float.NaN;
        }
        for(; column < maxColumn && bitImage.get(column, centerRow) && counts[4] < maxCount; column++)
            counts[4]++;
        if (counts[4] >= maxCount) {
            return Float.NaN;
        }
        int sum = counts[0] + counts[1] + counts[2] + counts[3] + counts[4];
        // Rejects a width differing from the row scan by 20% or more; an original total of 35
        // allows sums of 29 to 41.
        if(5 * Math.abs(sum - originalTotal) >= originalTotal)
            return Float.NaN;
        // column is now just past the right outer run, as centerFromEnd expects.
        return foundPatternCross(counts) ? centerFromEnd(counts, column) : Float.NaN;
    }

    private float foundVerticalCenter(int centerColumn, int startRow, int maxCount, int originalTotal) {
        BitMatrix bitImage = image;
        int maxRow = bitImage.getHeight();
        int counts[] = clearStateCount();
        int row = startRow;
        for(; row >= 0 && bitImage.get(centerColumn, row); row--)
            counts[2]++;
        if(row < 0)
            return Float.NaN;
        for(; row >= 0 && !bitImage.get(centerColumn, row) && counts[1] <= maxCount; row--)
            counts[1]++;
        if(row < 0 || counts[1] > maxCount)
            return Float.NaN;
        for(; row >= 0 && bitImage.get(centerColumn, row) && counts[0] <= maxCount; row--)
            counts[0]++;
        if(counts[0] > maxCount)
            return Float.NaN;

        for(row = startRow + 1; row < maxRow && bitImage.get(centerColumn, row); row++)
            counts[2]++;
        if(row == maxRow)
            return Float.NaN;
        for(; row < maxRow && !bitImage.get(centerColumn, row) && counts[3] < maxCount; row++)
            counts[3]++;
        if(row == maxRow || counts[3] >= maxCount)
            return Float.NaN;
        for(; row < maxRow && bitImage.get(centerColumn, row) && counts[4] < maxCount; row++)
            counts[4]++;
        if(counts[4] >= maxCount)
            return Float.NaN;
        int sum = counts[0] + counts[1] + counts[2] + counts[3] + counts[4];
        // Allows twice the horizontal tolerance, 40%; an original total of 35 allows sums of 22 to
        // 48.
        if(5 * Math.abs(sum - originalTotal) >= 2 * originalTotal)
            return Float.NaN;
        return foundPatternCross(counts) ? centerFromEnd(counts, row) : Float.NaN;
    }

    /**
     * Sorts candidates seen more often first, and among equal counts puts the module size closest
     * to target first.
     */
    public static final class CountThenDistanceComparator implements Serializable, Comparator {

        private final float target;

        public final int compare(Object o, Object o1) {
            CandidatePoint first = (CandidatePoint) o;
            CandidatePoint second = (CandidatePoint) o1;
            if(second.count == first.count) {
                float secondDistance = Math.abs(second.moduleSize - target);
                float firstDistance = Math.abs(first.moduleSize - target);
                if(secondDistance < firstDistance)
                    return 1;
                return secondDistance == firstDistance ? 0 : -1;
            } else {

                return second.count - first.count;
            }
        }

        private CountThenDistanceComparator(float f) {
            target = f;
        }

        /**
         * The byte argument is ignored.
         */
        public CountThenDistanceComparator(float f, byte b) {
            this(f);
        }
    }

    /**
     * Sorts candidates by how far their module size is from target, the farthest first.
     */
    public static final class DistanceComparator implements Serializable, Comparator {

        private final float target;

        public final int compare(Object o, Object o1) {
            CandidatePoint first = (CandidatePoint) o;
            float secondDistance = Math.abs(((CandidatePoint) (o1)).moduleSize - target);
            float firstDistance = Math.abs(first.moduleSize - target);
            if (secondDistance < firstDistance)
                return -1;
            return (secondDistance == firstDistance) ? 0 : 1;
        }

        private DistanceComparator(float f) {
            target = f;
        }

        /**
         * The byte argument is ignored.
         */
        public DistanceComparator(float f, byte b) {
            this(f);
        }
    }

}
