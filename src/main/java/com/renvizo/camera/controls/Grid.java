package com.renvizo.camera.controls;

/**
 * Supported Grid types.
 */
public enum Grid {
    OFF(0), // No grid.
    DRAW_3X3(1), // 3x3 grid - two horizontal, two vertical lines
    DRAW_4X4(2), // 4x4 grid - three horizontal, three vertical lines
    DRAW_PHI(3), // Phi grid
    /**
     * The numeric values are not in declaration order: DRAW_3 is 5 and DRAW_CENTER is 4.
     */
    DRAW_3(5),
    DRAW_CENTER(4); // center grid
    private int value;

    Grid(int value) {
        this.value = value;
    }
}
