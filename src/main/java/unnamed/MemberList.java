/*
 * Framed list of team members for TeamPanel whose available height is two text lines (lineHeight
 * << 1) shorter than FramedList computes.
 */
package unnamed;

final class MemberList extends FramedList {
    private MemberList(final TeamPanel panel, byte unused) {
    }

    MemberList(TeamPanel panel) {
        this(panel, (byte) 0);
    }

    @Override
    protected final int getAvailableHeight() {
        return super.getAvailableHeight() - (FontMetrics.lineHeight << 1);
    }
}
