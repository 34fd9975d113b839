/*
 * A custom view that parses a vector drawable XML once, at construction, into groups of filled
 * paths. It draws them scaled from the vector's viewport to the view's size. Callers look up a
 * path or group by name, change its fill colour or rotation, and call update to redraw. All groups
 * sit in one flat list whose first entry is an unrotated root holding the paths outside any group,
 * and drawing follows that list order.
 */
package com.sdsmdg.harjot.vectormaster;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.melretix.magicvpn.R;
import com.sdsmdg.harjot.vectormaster.models.GroupModel;
import com.sdsmdg.harjot.vectormaster.models.PathModel;
import com.sdsmdg.harjot.vectormaster.parser.PathParser;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Draws the vector resource named by its vector_src attribute, scaled to the view, and lets its
 * paths and groups be looked up by name and changed.
 */
public class VectorMasterView extends View {
    /**
     * Namespace of the android: attributes; every attribute read in load uses it.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    // The paths outside any group stand in a root group that never turns.
    private final List<GroupModel> groups = new ArrayList<>();
    private float viewportWidth, viewportHeight;

    /**
     * This is the only constructor, so the view needs an AttributeSet. Without vector_src it loads
     * nothing and draws nothing.
     */
    public VectorMasterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VectorMasterView);
        int resId = a.getResourceId(R.styleable.VectorMasterView_vector_src, 0);
        // The resource id is copied out before recycle, after which the TypedArray must not be
        // read.
        a.recycle();
        if (resId != 0) {
            load(resId);
        }
    }

    private void load(int resId) {
        // The root has an empty name, no rotation and pivot 0,0, so findGroup("") returns it.
        GroupModel root = new GroupModel("", 0, 0, 0);
        groups.add(root);
        GroupModel current = root;
        try (XmlResourceParser parser = getResources().getXml(resId)) {
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Closing any group returns to the root, which flattens nesting. A path after an
                // inner group's end goes to the root rather than the outer group, and rotations of
                // nested groups never combine.
                if (event == XmlPullParser.END_TAG && parser.getName().equals("group")) {
                    current = root;
                } else if (event == XmlPullParser.START_TAG) {
                    // Tags other than these three are ignored.
                    switch (parser.getName()) {
                        case "vector":
                            // A missing viewport size stays 0, which onDraw treats as nothing to
                            // draw.
                            viewportWidth = parser.getAttributeFloatValue(ANDROID, "viewportWidth", 0);
                            viewportHeight = parser.getAttributeFloatValue(ANDROID, "viewportHeight", 0);
                            break;
                        case "group":
                            // A group without a name gets null here; named then compares against
                            // null and never matches it.
                            current = new GroupModel(parser.getAttributeValue(ANDROID, "name"),
                                    parser.getAttributeFloatValue(ANDROID, "rotation", 0),
                                    parser.getAttributeFloatValue(ANDROID, "pivotX", 0),
                                    parser.getAttributeFloatValue(ANDROID, "pivotY", 0));
                            groups.add(current);
                            break;
                        case "path":
                            // A path reads only its name, pathData and fillColor. A missing
                            // pathData sends null to parse, which throws on length; the catch
                            // below then ends the load.
                            current.add(new PathModel(parser.getAttributeValue(ANDROID, "name"),
                                    PathParser.parse(parser.getAttributeValue(ANDROID, "pathData")),
                                    parser.getAttributeIntValue(ANDROID, "fillColor", Color.BLACK)));
                            break;
                    }
                }
            }
        } catch (Exception e) {
            // After a failure, the groups and paths read before it are kept and drawn.
            e.printStackTrace();
        }
    }

    /** The path with this name, or null. */
    public PathModel findPath(String name) {
        // Groups are searched in list order, root first, so if two paths share a name the earliest
        // one wins.
        for (GroupModel group : groups) {
            PathModel path = group.find(name);
            if (path != null) {
                return path;
            }
        }
        return null;
    }

    /** The group with this name, or null. */
    public GroupModel findGroup(String name) {
        // Same order: the first group with the name is returned.
        for (GroupModel group : groups) {
            if (group.named(name)) {
                return group;
            }
        }
        return null;
    }

    /** Redraws with the changed colours and rotations. */
    public void update() {
        // Changes made through the models are not drawn until this is called, because the models
        // hold no link back to the view.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Keeps the divisions below from using zero, and skips drawing when the vector tag gave no
        // viewport.
        if (viewportWidth <= 0 || viewportHeight <= 0) {
            return;
        }
        canvas.save();
        // Maps viewport units to pixels. For example, a 24 by 24 viewport in a 96 by 48 view
        // scales by 4 and 2, so the aspect ratio is not kept.
        canvas.scale(getWidth() / viewportWidth, getHeight() / viewportHeight);
        // Later groups paint over earlier ones, and root paths always draw first, even when they
        // come after groups in the XML.
        for (GroupModel group : groups) {
            group.draw(canvas);
        }
        canvas.restore();
    }
}
