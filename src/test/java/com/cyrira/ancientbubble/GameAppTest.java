/*
 * Starts the game through GameRunner and expects a launch count of exactly 1, so the start must be
 * the first one the stored preferences record.
 */
package com.cyrira.ancientbubble;

import static org.junit.Assert.*;

import game.grid.Prefs;
import org.junit.Test;
import testutil.GameRunner;

public class GameAppTest {
    @Test
    public void startsThroughLoadingToHomeAndCountsTheLaunch() throws Exception {
        GameRunner.start();
        assertEquals(1, Prefs.getInt("launch_count"));
    }
}
