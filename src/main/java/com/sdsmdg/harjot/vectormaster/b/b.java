package com.sdsmdg.harjot.vectormaster.b;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of the vector: its paths, turned by its rotation about its pivot.
 */
public class b {
    final String name;
    private final float pivotX, pivotY;
    private float rotation;
    final List<c> paths = new ArrayList<>();

    public b(String name, float rotation, float pivotX, float pivotY) {
        this.name = name;
        this.rotation = rotation;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }

    /** Sets the rotation in degrees. */
    public void b(float degrees) {
        rotation = degrees;
    }

    public void add(c path) {
        paths.add(path);
    }

    /** The path with this name, or null. */
    public c find(String pathName) {
        for (c path : paths) {
            if (path.name.equals(pathName)) {
                return path;
            }
        }
        return null;
    }

    public boolean named(String groupName) {
        return groupName.equals(name);
    }

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.rotate(rotation, pivotX, pivotY);
        for (c path : paths) {
            path.draw(canvas);
        }
        canvas.restore();
    }
}
