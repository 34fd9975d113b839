/*
 * Checks PathParser through measured geometry rather than through the commands it emits. length
 * sums the lengths of every contour, bounds takes the path's bounds, and yRange samples the
 * flattened path for its lowest and highest y. Straight commands are checked by length and bounds,
 * curves by their extreme y values, and arcs by length and by staying within a single contour.
 */
package com.sdsmdg.harjot.vectormaster.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.PathMeasure;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PathParserTest {

    private static float length(String data) {
        PathMeasure measure = new PathMeasure(PathParser.parse(data), false);
        float length = 0;
        // A do-while counts the first contour before nextContour moves on, so a path with several
        // subpaths yields the sum of their lengths.
        do {
            length += measure.getLength();
        } while (measure.nextContour());
        return length;
    }

    private static RectF bounds(String data) {
        RectF bounds = new RectF();
        PathParser.parse(data).computeBounds(bounds, true);
        return bounds;
    }

    /** The lowest and highest y along the path, from points at most 0.01 off it. */
    private static float[] yRange(String data) {
        // approximate returns triples of fraction, x and y, so every third value from index 2 is a
        // y.
        float[] points = PathParser.parse(data).approximate(0.01f);
        // Starting from the float extremes lets the first y replace both ends of the range.
        float[] range = {Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int i = 2; i < points.length; i += 3) {
            range[0] = Math.min(range[0], points[i]);
            range[1] = Math.max(range[1], points[i]);
        }
        return range;
    }

    @Test
    public void linesAbsoluteRelativeAndImplicit() {
        // A 10 by 10 square traced from a corner is 40 long, whether absolute or relative. Z
        // supplies the closing side.
        assertEquals(40, length("M0,0 L10,0 V10 H0 Z"), 0.01);
        assertEquals(40, length("m5 5 l10 0 v10 h-10 z"), 0.01);
        // Coordinates that follow a move with no command are lines: absolute after M and relative
        // after m. Both give 10 + 10 = 20.
        assertEquals(20, length("M0,0 10,0 10,10"), 0.01);
        assertEquals(20, length("m0,0 10,0 0,10"), 0.01);
        // numbers run together: "1e1-5" is 10 and -5, "-8.5.5" is -8.5 and .5
        assertEquals(new RectF(0, -5, 10, 0), bounds("M0,0L1e1-5l-8.5.5"));
        // an unknown command is stepped over
        assertEquals(10, length("M0,0 X L10,0"), 0.01);
        // a zero-length relative line after a move marks the point with a dot
        assertEquals(new RectF(29, 39, 31, 41), bounds("M30,40 l0,0"));
    }

    @Test
    public void curvesAbsoluteAndRelativeWithTheirReflections() {
        // S mirrors the last control point: the second half dips as far as the first rises
        float[] cubic = yRange("M0,0 C0,-10 10,-10 10,0 S20,10 20,0");
        // A cubic from (0,0) to (10,0) with both control points at y = -10 is lowest at t = 0.5:
        // 3·0.25·0.5·(-10) + 3·0.5·0.25·(-10) = -7.5. The mirrored half reaches +7.5.
        assertEquals(-7.5f, cubic[0], 0.05);
        assertEquals(7.5f, cubic[1], 0.05);
        float[] relative = yRange("m0,0 c0,-10 10,-10 10,0 s10,10 10,0");
        // The relative form must trace the same curve as the absolute form, within 0.001.
        assertEquals(cubic[0], relative[0], 0.001);
        assertEquals(cubic[1], relative[1], 0.001);
        // a quadratic through (10,-10) peaks half way, at -5; T mirrors it
        float[] quad = yRange("M0,0 Q10,-10 20,0 T40,0");
        assertEquals(-5, quad[0], 0.05);
        assertEquals(5, quad[1], 0.05);
        float[] relativeQuad = yRange("m0,0 q10,-10 20,0 t20,0");
        assertEquals(-5, relativeQuad[0], 0.05);
        assertEquals(5, relativeQuad[1], 0.05);
    }

    @Test
    public void arcsContinueTheSubpath() {
        // a half circle of radius 50 above the chord, joined to the line before it
        PathMeasure measure = new PathMeasure(PathParser.parse("M-100,0 L0,0 A50,50 0 0,1 100,0"), false);
        // The length is the line's 100 plus half a circle of radius 50, which is 50π ≈ 157.1.
        // nextContour returning false shows that the arc did not start a new contour.
        assertEquals(100 + 50 * Math.PI, measure.getLength(), 1);
        assertFalse(measure.nextContour());
        // With sweep flag 1 the arc bulges to y = -50, and with sweep flag 0 it bulges to +50.
        assertEquals(-50, yRange("M0,0 a50,50 0 0,1 100,0")[0], 0.05);
        assertEquals(50, yRange("M0,0 a50,50 0 0,0 100,0")[1], 0.05);
    }
}
