/*
 * Checks that a Wave turns a point into a guess factor, its angle off the firer-to-target bearing
 * over the maximum escape angle, signed so that positive follows the target's motion, and that
 * getBearingOffset maps a guess factor back to that angle.
 */
package ar.evtetec.util;

import static org.junit.Assert.assertEquals;

import java.awt.geom.Point2D;

import org.junit.Test;

public class WaveTest {
	/**
	 * The target starts 300 north of a stopped firer and moves at 8, and power 2 gives a bullet
	 * speed of 14.
	 */
	private static Wave wave(double targetHeading) {
		RobotRecording firer = new RobotRecording(10, 10, new Point2D.Double(400, 100), 0, 0, 100);
		RobotRecording target = new RobotRecording(10, 10, new Point2D.Double(400, 400), targetHeading, 8, 100);
		firer.setEnemyRecording(target);
		target.setEnemyRecording(firer);
		return new Wave(firer, 2, true);
	}

	@Test
	public void guessFactorIsOrientedWithTheTargetsMotion() {
		double maxEscapeAngle = Math.asin(8.0 / 14);
		// Only the angle of these points counts, so their distances (250 and 320) can differ
		// freely.
		Point2D.Double clockwiseEdge = Util.project(new Point2D.Double(400, 100), maxEscapeAngle, 250);
		Point2D.Double halfCounterclockwise = Util.project(new Point2D.Double(400, 100), -maxEscapeAngle / 2, 320);
		// Heading east, the target moves clockwise around the firer.
		Wave clockwise = wave(Util.PI_OVER_TWO);
		assertEquals(1, clockwise.getGuessFactor(clockwiseEdge), 1e-9);
		assertEquals(-0.5, clockwise.getGuessFactor(halfCounterclockwise), 1e-9);
		assertEquals(-maxEscapeAngle / 2, clockwise.getBearingOffset(-0.5), 1e-9);
		Wave counterclockwise = wave(-Util.PI_OVER_TWO);
		assertEquals(-1, counterclockwise.getGuessFactor(clockwiseEdge), 1e-9);
		assertEquals(-maxEscapeAngle, counterclockwise.getBearingOffset(1), 1e-9);
	}
}
