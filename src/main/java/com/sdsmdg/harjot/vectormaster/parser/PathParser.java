/*
 * Turns SVG path data into an android.graphics.Path by reading one command letter at a time and
 * then its numbers through PathTokenizer. It tracks three points: the current point, the start of
 * the current subpath and the last control point. With these it resolves relative commands, Z and
 * the smooth S and T curves to absolute coordinates. Arcs are converted from endpoint form to a
 * centre and angles before arcTo adds them. Unknown characters are logged and stepped over.
 */
package com.sdsmdg.harjot.vectormaster.parser;

import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;

public class PathParser {
    /**
     * A null value throws on length; an empty one gives an empty Path.
     */
    public static Path parse(String value) {
        float currentX = 0;
        float currentY = 0;
        float ctrlPointX = 0;
        float ctrlPointY = 0;
        float startX = 0;
        float startY = 0;
        int length = value.length();
        PathTokenizer tokenizer = new PathTokenizer(value);
        // Leading blanks and commas are skipped, so the first character read is a command letter
        // or a number.
        tokenizer.skipSeparators();

        Path path = new Path();
        RectF rect = new RectF();
        // 'x' matches no case. Numbers before any command therefore reach the default branch and
        // are stepped over one character at a time.
        char command = 'x';
        // Starting as 'm' makes a zero-length line at the very start count as if it followed a
        // move.
        char previousCommand = 'm';
        while (tokenizer.pos < length) {
            char tmpCommand = value.charAt(tokenizer.pos);
            // A number where a command letter would stand repeats the last command, except that
            // extra pairs after M or m become L or l, as SVG requires. A leading '+' is not caught
            // by this test and goes to the default branch.
            if (Character.isDigit(tmpCommand) || tmpCommand == '.' || tmpCommand == '-') {
                if (command == 'M') {
                    // implicit command must follow M
                    command = 'L';
                } else if (command == 'm') {
                    command = 'l';
                }
            } else {
                // Any other character becomes the command, including ones the switch does not
                // know.
                command = tmpCommand;
                tokenizer.advance();
            }
            // Set only by C, S, Q and T, so that their control point survives to the next command.
            boolean wasCurve = false;
            path.computeBounds(rect, true);
            switch (command) {
                case 'M':
                case 'm': {
                    float x = tokenizer.nextFloat();
                    float y = tokenizer.nextFloat();
                    if (command == 'm') {
                        path.rMoveTo(x, y);
                        // The absolute point is still needed for later relative commands and for
                        // Z, so the offsets are added after the move.
                        x += currentX;
                        y += currentY;
                    } else {
                        path.moveTo(x, y);
                    }
                    // A move starts a new subpath, so a later Z returns to this point.
                    startX = x;
                    startY = y;
                    currentX = x;
                    currentY = y;
                    break;
                }
                case 'A':
                case 'a': {
                    float rx = tokenizer.nextFloat();
                    float ry = tokenizer.nextFloat();
                    float theta = tokenizer.nextFloat();
                    // The flags arrive as numbers and are cast to int, so only a value that
                    // truncates to 1 counts as true.
                    int largeArc = (int) tokenizer.nextFloat();
                    int sweepArc = (int) tokenizer.nextFloat();
                    float x = tokenizer.nextFloat();
                    float y = tokenizer.nextFloat();

                    // Only the end point is relative; the radii and the angle are the same in both
                    // forms.
                    if (command == 'a') {
                        x += currentX;
                        y += currentY;
                    }
                    // The current point is passed as the start of the arc, so it must already be
                    // absolute here.
                    drawArc(path, currentX, currentY, x, y, rx, ry, theta, (largeArc == 1), (sweepArc == 1));
                    currentX = x;
                    currentY = y;
                    break;
                }
                case 'L':
                case 'l': {
                    float x = tokenizer.nextFloat();
                    float y = tokenizer.nextFloat();
                    if (command == 'l') {
                        // A relative zero-length line straight after a move becomes a circle of
                        // radius 1 at the current point. This leaves a visible dot where a
                        // zero-length line would fill nothing, and the current point does not
                        // move.
                        if ((previousCommand == 'M' || previousCommand == 'm') && x == 0 && y == 0)
                            path.addCircle(currentX, currentY, 1, Path.Direction.CW);
                        else {
                            path.rLineTo(x, y);
                            currentX += x;
                            currentY += y;
                        }
                    } else {
                        // The absolute form checks for a line to the point just moved to; for
                        // example, M 4 4 L 4 4 adds a circle at 4,4.
                        if ((previousCommand == 'M' || previousCommand == 'm') && x == currentX && y == currentY)
                            path.addCircle(x, y, 1, Path.Direction.CW);
                        else
                            path.lineTo(x, y);
                        currentX = x;
                        currentY = y;
                    }
                    break;
                }
                case 'H':
                case 'h': {
                    float x = tokenizer.nextFloat();
                    if (command == 'h') {
                        // Horizontal lines leave currentY as it is; the relative form adds x to
                        // currentX only after drawing.
                        path.rLineTo(x, 0);
                        x += currentX;
                    } else path.lineTo(x, currentY);
                    currentX = x;
                    break;
                }
                case 'V':
                case 'v': {
                    float y = tokenizer.nextFloat();
                    if (command == 'v') {
                        // Vertical lines leave currentX as it is, mirroring the horizontal case.
                        path.rLineTo(0, y);
                        y += currentY;
                    } else path.lineTo(currentX, y);
                    currentY = y;
                    break;
                }
                case 'C':
                case 'c': {
                    float x1 = tokenizer.nextFloat();
                    float y1 = tokenizer.nextFloat();
                    float x2 = tokenizer.nextFloat();
                    float y2 = tokenizer.nextFloat();
                    float x = tokenizer.nextFloat();
                    float y = tokenizer.nextFloat();
                    if (command == 'c') {
                        // In c, both control points and the end point are relative to the same
                        // start point, so all six numbers are shifted by currentX and currentY.
                        x1 += currentX;
                        x2 += currentX;
                        x += currentX;
                        y1 += currentY;
                        y2 += currentY;
                        y += currentY;
                    }
                    path.cubicTo(x1, y1, x2, y2, x, y);
                    currentX = x;
                    currentY = y;
                    // The second control point is kept so that a following S can reflect it.
                    ctrlPointX = x2;
                    ctrlPointY = y2;
                    wasCurve = true;
                    break;
                }
                case 'S':
                case 's': {
                    float x2 = tokenizer.nextFloat();
                    float y2 = tokenizer.nextFloat();
                    float x = tokenizer.nextFloat();
                    float y = tokenizer.nextFloat();

                    if (command == 's') {
                        x2 += currentX;
                        x += currentX;
                        y2 += currentY;
                        y += currentY;
                    }
                    // Reflects the last control point about the current point. For example,
                    // current point 10,10 and last control 6,8 give 14,12. After a command that is
                    // not a curve the control point equals the current point, so the reflection is
                    // the current point itself.
                    float x1 = 2 * currentX - ctrlPointX;
                    float y1 = 2 * currentY - ctrlPointY;
                    path.cubicTo(x1, y1, x2, y2, x, y);
                    currentX = x;
                    currentY = y;
                    ctrlPointX = x2;
                    ctrlPointY = y2;
                    wasCurve = true;
                    break;
                }
                case 'Q':
                case 'q': {
                    float x1 = tokenizer.nextFloat();
                    float y1 = tokenizer.nextFloat();
                    float x = tokenizer.nextFloat();
                    float y = tokenizer.nextFloat();

                    if (command == 'q') {
                        x += currentX;
                        y += currentY;
                        x1 += currentX;
                        y1 += currentY;
                    }
                    path.quadTo(x1, y1, x, y);
                    currentX = x;
                    currentY = y;
                    // Kept so that a following T can reflect it.
                    ctrlPointX = x1;
                    ctrlPointY = y1;
                    wasCurve = true;
                    break;
                }
                case 'T':
                case 't': {
                    float x = tokenizer.nextFloat();
                    float y = tokenizer.nextFloat();
                    if (command == 't') {
                        x += currentX;
                        y += currentY;
                    }
                    // Same reflection as S. The reflected point becomes the new control point, so
                    // a chain of T commands keeps reflecting.
                    float x1 = 2 * currentX - ctrlPointX;
                    float y1 = 2 * currentY - ctrlPointY;
                    path.quadTo(x1, y1, x, y);
                    currentX = x;
                    currentY = y;
                    ctrlPointX = x1;
                    ctrlPointY = y1;
                    wasCurve = true;
                    break;
                }
                case 'Z':
                case 'z': {
                    // close draws back to the subpath start, and the current point moves there
                    // too, so relative commands after Z start from it.
                    path.close();
                    currentX = startX;
                    currentY = startY;
                    break;
                }
                default: {
                    Log.w("PATH_PARSER", "Invalid path command: " + command);
                    // Steps over the character so the loop moves on.
                    tokenizer.advance();
                }
            }
            if (!wasCurve) {
                // After any command that is not a curve, the control point snaps to the current
                // point, so an S or T after it has no reflected handle.
                ctrlPointX = currentX;
                ctrlPointY = currentY;
            }
            tokenizer.skipSeparators();
            // Remembered so that L or l can tell whether it follows a move.
            previousCommand = command;
        }
        return path;
    }

    /**
     * Converts an SVG endpoint arc to centre form and adds it with arcTo. The radii are first
     * scaled up if they cannot span the chord; then the centre, start angle and sweep are found
     * from the flags.
     */
    private static void drawArc(Path p,
                          double x0,
                          double y0,
                          double x1,
                          double y1,
                          double a,
                          double b,
                          double theta,
                          boolean isMoreThanHalf,
                          boolean isPositiveArc) {

        /* Half of the chord between the start and end point */
        double halfDx = (x0 - x1) / 2.0;
        double halfDy = (y0 - y1) / 2.0;
        /* Convert rotation angle from degrees to radians */
        double thetaD = Math.toRadians(theta % 360.0);
        /* Pre-compute rotation matrix entries */
        double cosTheta = Math.cos(thetaD);
        double sinTheta = Math.sin(thetaD);
        /* Start point in the rotated coordinate system */
        double x1p = cosTheta * halfDx + sinTheta * halfDy;
        double y1p = -sinTheta * halfDx + halfDy * cosTheta;
        // The signs of the radii are dropped, so negative radii act as positive ones.
        double rx = Math.abs(a);
        double ry = Math.abs(b);
        double rxSq = rx * rx;
        double rySq = ry * ry;
        double x1pSq = x1p * x1p;
        double y1pSq = y1p * y1p;
        /* Scale the radii up when they are too small to reach the end point */
        double radiiCheck = x1pSq / rxSq + y1pSq / rySq;
        // Example: from 0,0 to 4,0 with radii 1,1 and theta 0, x1p is -2 and y1p is 0, so the
        // check is 4. Both radii are multiplied by 2 and the arc becomes a half circle.
        if (radiiCheck > 1.0) {
            rx *= Math.sqrt(radiiCheck);
            ry *= Math.sqrt(radiiCheck);
            rxSq = rx * rx;
            rySq = ry * ry;
        }
        /* Center in the rotated coordinate system */
        double rxSqY1pSq = rxSq * y1pSq;
        double rySqX1pSq = rySq * x1pSq;
        // In exact arithmetic the radicand is zero or above after the scale-up, and the next line
        // clamps any rounding below zero to 0. In the example it is (16 - 0 - 16) / 16 = 0.
        double radicand = (rxSq * rySq - rxSqY1pSq - rySqX1pSq) / (rxSqY1pSq + rySqX1pSq);
        // The sign chooses between the two possible centres: equal flags take the negative root.
        double coef = (isMoreThanHalf == isPositiveArc ? -1.0 : 1.0) * Math.sqrt(radicand < 0.0 ? 0.0 : radicand);
        double cxp = rx * y1p / ry * coef;
        double cyp = coef * -(ry * x1p / rx);
        /* Center in the original coordinate system */
        double cx = (x0 + x1) / 2.0 + (cosTheta * cxp - sinTheta * cyp);
        double cy = (y0 + y1) / 2.0 + (sinTheta * cxp + cosTheta * cyp);
        /* Start angle and sweep angle of the arc */
        double ux = (x1p - cxp) / rx;
        double uy = (y1p - cyp) / ry;
        double vx = (-x1p - cxp) / rx;
        double vy = (-y1p - cyp) / ry;
        double uLengthSq = ux * ux + uy * uy;
        // Angles come from u, the unit vector from centre to start, and v, the one to the end.
        // acos gives 0 to 180 degrees, and the sign of uy, or of the cross product for the sweep,
        // picks the side. In the example the centre is 2,0, u is -1,0 and v is 1,0, so the start
        // angle is 180 and the sweep 180.
        double startAngle = Math.toDegrees((uy < 0.0 ? -1.0 : 1.0) * Math.acos(ux / Math.sqrt(uLengthSq)));
        double sweep = Math.toDegrees((ux * vy - uy * vx < 0.0 ? -1.0 : 1.0)
                * Math.acos((ux * vx + uy * vy) / Math.sqrt(uLengthSq * (vx * vx + vy * vy))));
        // The sweep direction follows the sweep flag; in the example, with the flag off, 180
        // becomes -180 and the arc goes the other way round.
        if (!isPositiveArc && sweep > 0.0) {
            sweep -= 360.0;
        } else if (isPositiveArc && sweep < 0.0) {
            sweep += 360.0;
        }
        // % keeps the sign of its left side, so negative sweeps and angles stay negative.
        sweep = (sweep % 360.0);
        startAngle = (startAngle % 360.0);
        // The oval's bounds are the centre plus and minus each radius, aligned with the axes.
        RectF rect = new RectF((float) (cx - rx), (float) (cy - ry), (float) (cx + rx), (float) (cy + ry));
        // arcTo takes degrees measured from the positive x axis, clockwise on screen, in the same
        // sense as the values computed here.
        p.arcTo(rect, (float) startAngle, (float) sweep);
    }
}
