/*
 * Holds one group's paths and draws them rotated about the group's pivot, in viewport units. The
 * drawing happens inside a saved canvas state, so the rotation does not carry over to later
 * groups. The view finds a group by name and calls setRotation, and the change shows at the next
 * draw.
 */
package com.sdsmdg.harjot.vectormaster.models;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of the vector: its paths, turned by its rotation about its pivot.
 */
public class GroupModel {
    final String name;
    private final float pivotX, pivotY;
    private float rotation;
    final List<PathModel> paths = new ArrayList<>();

    public GroupModel(String name, float rotation, float pivotX, float pivotY) {
        this.name = name;
        this.rotation = rotation;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }

    /** Sets the rotation in degrees. */
    public void setRotation(float degrees) {
        rotation = degrees;
    }

    public void add(PathModel path) {
        paths.add(path);
    }

    /** The path with this name, or null. */
    public PathModel find(String pathName) {
        for (PathModel path : paths) {
            if (path.name.equals(pathName)) {
                return path;
            }
        }
        return null;
    }

    public boolean named(String groupName) {
        // Called on the argument, so a group whose own name is null simply does not match.
        return groupName.equals(name);
    }

    public void draw(Canvas canvas) {
        canvas.save();
        // Turns the canvas about the pivot in the already scaled viewport space; positive degrees
        // turn clockwise on screen.
        canvas.rotate(rotation, pivotX, pivotY);
        for (PathModel path : paths) {
            path.draw(canvas);
        }
        // Restores the canvas state saved above, so the next group starts without this rotation.
        canvas.restore();
    }
}
