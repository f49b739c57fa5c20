/*
 * Holds three candidate points, read from the first three array entries as top-left, top-right and
 * bottom-left.
 */
package unnamed;

public final class PatternGroup {

    public PatternGroup(CandidatePoint points[]) {
        topLeft = points[0];
        topRight = points[1];
        bottomLeft = points[2];
    }

    final CandidatePoint bottomLeft;
    final CandidatePoint topLeft;
    final CandidatePoint topRight;
}
