/*
 * Pairs a parsed Path with an anti-aliased fill paint. setFillColor changes that paint in place,
 * and the owning group draws it.
 */
package com.sdsmdg.harjot.vectormaster.models;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * A path of the vector: its name, its shape and its fill.
 */
public class PathModel {
    final String name;
    private final Path path;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PathModel(String name, Path path, int fillColor) {
        this.name = name;
        this.path = path;
        // The paint only fills, so paths are never stroked.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
    }

    /** Sets the fill colour. */
    public void setFillColor(int color) {
        paint.setColor(color);
    }

    /**
     * Package-private, so drawing goes through GroupModel.draw, which applies the rotation first.
     */
    void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }
}
