/*
 * Checks how StyledButton applies a map of style rules. Keys match in any letter case. An
 * elevation of zero removes both the elevation and the button's default state-list animator. A
 * background colour becomes a ColorDrawable. Values that cannot be parsed leave the button as it
 * was, while surrounding spaces are accepted.
 */
package com.batch.android.messaging.view.styled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.animation.StateListAnimator;
import android.graphics.drawable.ColorDrawable;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StyledButtonTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets an unstyled button.
     * The button is built on a set-up activity so that it has a real context and its default
     * animator.
     */
    private final StyledButton button = new StyledButton(Robolectric.buildActivity(android.app.Activity.class).setup().get());

    @Test
    public void elevationZeroClearsTheAnimatorAndBackgroundColourApplies() {
        assertNotNull(button.getStateListAnimator());
        Map<String, String> style = new HashMap<>();
        // The keys are in different cases from the other test's keys, so matching must ignore
        // case.
        style.put("Elevation", "0");
        style.put("BACKGROUND-COLOR", "#2E7D32");
        button.applyStyleRules(style);
        assertNull(button.getStateListAnimator());
        assertEquals(0, button.getElevation(), 0);
        // #2E7D32 has no alpha digits, so the parsed colour is fully opaque: 0xFF2E7D32.
        assertEquals(0xFF2E7D32, ((ColorDrawable) button.getBackground()).getColor());
    }

    @Test
    public void unparsableValuesChangeNothing() {
        // The animator and elevation are captured first so the test can show that the bad values
        // left them untouched.
        StateListAnimator animator = button.getStateListAnimator();
        float elevation = button.getElevation();
        Map<String, String> style = new HashMap<>();
        style.put("elevation", "high");
        style.put("background-color", "green-ish");
        button.applyStyleRules(style);
        assertSame(animator, button.getStateListAnimator());
        assertEquals(elevation, button.getElevation(), 0);
        // Padded with spaces, the elevation still parses, so the value is trimmed before it is
        // read.
        style.put("elevation", " 6 ");
        button.applyStyleRules(style);
        assertEquals(6, button.getElevation(), 0);
    }
}
