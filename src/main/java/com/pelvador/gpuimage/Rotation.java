package com.pelvador.gpuimage;

public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    /**
     * The rotation in degrees.
     */
    public int asInt() {
        // Relies on declaration order: ROTATION_270 has ordinal 3, which gives 270. Reordering the
        // constants breaks it.
        return ordinal() * 90;
    }
}
