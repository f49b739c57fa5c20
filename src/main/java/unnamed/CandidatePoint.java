/*
 * Immutable point: both added fields are final, so a changed estimate needs a new CandidatePoint.
 * The three-argument constructor sets count to 1.
 */
package unnamed;

import com.google.zxing.ResultPoint;

/**
 * A finder-pattern center found by PatternFinder: its position, the estimated module size and how
 * many times it has been seen.
 */
public final class CandidatePoint extends ResultPoint {
    public final float moduleSize;
    public final int count;

    public CandidatePoint(float x, float y, float moduleSize) {
        this(x, y, moduleSize, 1);
    }

    public CandidatePoint(float x, float y, float moduleSize, int count) {
        super(x, y);
        this.moduleSize = moduleSize;
        this.count = count;
    }
}
