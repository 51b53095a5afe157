package effects;

/** The four colours of the composition light effect's particle grid, from one corner to the other. */
public final class GridColors {
    public static final int[] colors = {0xFFFFE26C, 0xFFFFF3C4, 0xFFC9E6FF, 0xFF9CC7FF};

    private GridColors() {
    }
}
