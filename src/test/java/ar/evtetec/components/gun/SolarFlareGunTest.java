/*
 * Tests SolarFlareGun's power rule, how it settles waves, and how the stat buffer's cluster picks
 * past scans. All the recordings are built by hand and linked both ways.
 */
package ar.evtetec.components.gun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ar.evtetec.util.RobotRecording;
import ar.evtetec.util.Util;
import ar.evtetec.util.Wave;
import ar.evtetec.util.stats.GuessFactorArray;
import ar.evtetec.util.stats.GuessFactorRecording;

import java.awt.geom.Point2D;

import org.junit.Test;

public class SolarFlareGunTest {
	@Test
	public void powerInEachMode() {
		SolarFlareGun normal = new SolarFlareGun(false);
		// At 400 away: min(800 / 400, 100 / 4, 100 / 10) = 2. At 200 away, 4 is cut to the
		// maximum, 3.
		assertEquals(2, normal.getBulletPower(400, 100, 100), 1e-9);
		assertEquals(3, normal.getBulletPower(200, 100, 100), 1e-9);
		// Enough to kill the enemy, and less while our own energy runs low.
		assertEquals(1, normal.getBulletPower(400, 100, 4), 1e-9);
		// 0.5 here is 5 / 10. At 0.5 energy, 0.05 is raised to 0.1. Full power ignores all three
		// inputs.
		assertEquals(0.5, normal.getBulletPower(400, 5, 100), 1e-9);
		assertEquals(0.1, normal.getBulletPower(400, 0.5, 100), 1e-9);
		assertEquals(3, new SolarFlareGun(true).getBulletPower(400, 5, 4), 0);
	}

	@Test
	public void passingWaveRecordsTheGuessFactorWhereTheEnemyIs() {
		RobotRecording me = new RobotRecording(10, 10, new Point2D.Double(400, 100), 0, 0, 100);
		RobotRecording enemyAtFireTime = new RobotRecording(10, 10, new Point2D.Double(400, 400), Util.PI_OVER_TWO, 8, 100);
		me.setEnemyRecording(enemyAtFireTime);
		enemyAtFireTime.setEnemyRecording(me);
		// Half its max escape angle clockwise, the way it was going, 300 from us.
		Point2D.Double location = Util.project(me.getLocation(), Math.asin(8.0 / 14) / 2, 300);
		RobotRecording enemy = new RobotRecording(31, 31, location, 0, 0, 100);

		// Fired at tick 10 with speed 14, the radius is 21 × 14 = 294 at tick 31, short of 300,
		// and 22 × 14 = 308 at tick 32.
		assertNull(SolarFlareGun.getPassedRecording(new Wave(me, 2, true), enemy, 31));
		GuessFactorRecording real = SolarFlareGun.getPassedRecording(new Wave(me, 2, true), enemy, 32);
		assertSame(enemyAtFireTime, real.recording);
		assertEquals(0.5, real.guessFactor, 1e-9);
		assertTrue(real.isRealBullet);
		// A virtual wave settles the same way; it is only flagged as not real.
		assertFalse(SolarFlareGun.getPassedRecording(new Wave(me, 2, false), enemy, 32).isRealBullet);
	}

	private static RobotRecording target(long totalTime, double velocity) {
		// Heading π/2 from (400, 400) is at right angles to the line from us, so the lateral
		// velocity equals the whole velocity.
		RobotRecording me = new RobotRecording(0, totalTime, new Point2D.Double(400, 100), 0, 0, 100);
		RobotRecording target = new RobotRecording(0, totalTime, new Point2D.Double(400, 400), Util.PI_OVER_TWO, velocity, 100);
		me.setEnemyRecording(target);
		target.setEnemyRecording(me);
		return target;
	}

	@Test
	public void clusterHoldsTheNearestScanPast2000Ticks() {
		SolarFlareStatBuffer stats = new SolarFlareStatBuffer();
		for (int i = 0; i < 10; i++) {
			stats.add(new GuessFactorRecording(target(3000, 3.04), -1));
		}
		// Lateral velocities of 3.04, ten times at tick 3000, then 4 at tick 5000. Against 3.6,
		// the 4 is 0.4 away and 3.04 is 0.56 away.
		stats.add(new GuessFactorRecording(target(5000, 4), 1));
		// At tick 5000 and speed 3.6 the last scan is the nearest in lateral velocity, and past
		// tick 2000 time no longer tells them apart. Though it sits across the lateral velocity
		// split, it is among the three the cluster takes.
		assertTrue(stats.toGuessFactorArray(target(5000, 3.6)).getAtIndex(GuessFactorArray.BINS - 1) > 0.5);
	}
}
