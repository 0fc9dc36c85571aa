/*
 * Checks what RobotLog works out as recordings are logged: acceleration and the ticks since speed
 * last changed, found from the earlier entry, and forward and backward wall distances, which swap
 * with the way the recording circles its enemy. Entries are read back newest first.
 */
package ar.evtetec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.junit.Test;

public class RobotLogTest {
	private final RobotLog log = new RobotLog(new Rectangle2D.Double(18, 18, 764, 564));
	private final RobotRecording enemy = new RobotRecording(0, 0, new Point2D.Double(400, 300), 0, 0, 100);

	/**
	 * Links run both ways before logging, and the shared enemy is relinked to each new recording.
	 */
	private RobotRecording add(long time, double x, double y, double heading, double velocity) {
		RobotRecording recording = new RobotRecording(time, time, new Point2D.Double(x, y), heading, velocity, 100);
		recording.setEnemyRecording(enemy);
		enemy.setEnemyRecording(recording);
		log.addEntry(recording);
		return recording;
	}

	@Test
	public void accelerationAndTimeSinceItComeFromEarlierEntries() {
		add(1, 700, 300, 0, 8);
		RobotRecording steady = add(2, 700, 308, 0, 8);
		assertEquals(0, steady.getAcceleration(), 0);
		// With speed unchanged the count grows by the ticks between entries, so the tick-4 entry
		// gets 1 + 2 = 3.
		assertEquals(1, steady.getTimeSinceAcceleration(), 0);
		// A scan missed: two ticks pass.
		assertEquals(3, add(4, 700, 324, 0, 8).getTimeSinceAcceleration(), 0);
		// Reversing from 8 to -6 is a loss of speed.
		RobotRecording braking = add(5, 700, 318, 0, -6);
		// Acceleration compares speeds, so 8 to -6 gives -2 rather than -14, and the count
		// restarts at 0.
		assertEquals(-2, braking.getAcceleration(), 0);
		assertEquals(0, braking.getTimeSinceAcceleration(), 0);
		assertEquals(1, add(6, 700, 312, 0, -6).getTimeSinceAcceleration(), 0);
		// Entries are indexed back from the newest, so index 0 is the tick-6 entry and index 1 the
		// tick-5 one.
		assertEquals(braking, log.getEntry(1));
	}

	@Test
	public void wallDistancesFollowTheLateralDirection() {
		// 82 below the top wall, orbiting the enemy clockwise (southward): the orbit meets the
		// bottom wall far ahead and the top wall just behind.
		RobotRecording recording = add(1, 700, 500, Math.PI, 8);
		// Clockwise orbiting is counted as positive lateral velocity.
		assertTrue(recording.getLateralVelocity() > 0);
		assertEquals(1.486, recording.getWallDistanceForward(), 0.001);
		assertEquals(0.310, recording.getWallDistanceBackward(), 0.001);
		// Orbiting the other way swaps them.
		RobotRecording reversed = add(2, 700, 500, 0, 8);
		assertEquals(0.310, reversed.getWallDistanceForward(), 0.001);
		assertEquals(1.486, reversed.getWallDistanceBackward(), 0.001);
	}
}
