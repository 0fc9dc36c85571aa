/*
 * Tests RaikoGun's static helpers with hand-made recordings. Ours is at (400, 100) and the enemy
 * is at the same x, so the distance is just the y difference. The segments are RaikoGun's static
 * arrays, so what one test logs stays in them.
 */
package ar.evtetec.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ar.evtetec.util.RobotRecording;
import ar.evtetec.util.Util;
import ar.evtetec.util.Wave;
import ar.evtetec.util.stats.GuessFactorArray;

import java.awt.geom.Point2D;

import org.junit.Test;

public class RaikoGunTest {
	/** The enemy's recording, at the given location and linked to ours at (400, 100). */
	private static RobotRecording enemy(double x, double y, double heading, double velocity) {
		RobotRecording me = new RobotRecording(10, 10, new Point2D.Double(400, 100), 0, 0, 100);
		RobotRecording enemy = new RobotRecording(10, 10, new Point2D.Double(x, y), heading, velocity, 100);
		me.setEnemyRecording(enemy);
		enemy.setEnemyRecording(me);
		return enemy;
	}

	@Test
	public void segmentFollowsDistanceAndLateralSpeed() {
		// Distance 250 and lateral speed 8 give distance band 1 and lateral band 4. At 350 the
		// distance band stays 1, at 450 it moves to 2, heading 0 drops the lateral band to 0, and
		// both 800 and 1000 clamp to band 4.
		GuessFactorArray segment = RaikoGun.getSegment(enemy(400, 350, Util.PI_OVER_TWO, 8));
		// Either lateral direction, and anything in the same 200-wide distance band.
		assertSame(segment, RaikoGun.getSegment(enemy(400, 450, -Util.PI_OVER_TWO, 8)));
		assertNotSame(segment, RaikoGun.getSegment(enemy(400, 550, Util.PI_OVER_TWO, 8)));
		// Moving straight away from us is no lateral speed.
		assertNotSame(segment, RaikoGun.getSegment(enemy(400, 350, 0, 8)));
		// Past the last band, the last band.
		assertSame(RaikoGun.getSegment(enemy(400, 900, 0, 8)), RaikoGun.getSegment(enemy(400, 1100, 0, 8)));
	}

	@Test
	public void passingWaveLogsTheEnemysBinInTheFireTimeSegment() {
		RobotRecording enemyAtFireTime = enemy(400, 500, Util.PI_OVER_TWO, 6);
		Wave wave = new Wave(enemyAtFireTime.getEnemyRecording(), 2, true);
		// At the edge of its escape angle the way it was going, 400 from us.
		Point2D.Double location = Util.project(new Point2D.Double(400, 100), Math.asin(8.0 / 14), 400);
		// Speed 14 from tick 10: at tick 38 the radius is 28 × 14 = 392, short of 400; at tick 39
		// it is 406.
		assertFalse(RaikoGun.logIfPassed(wave, location, 38));
		assertTrue(RaikoGun.logIfPassed(wave, location, 39));
		assertEquals(GuessFactorArray.BINS - 2, RaikoGun.getSegment(enemyAtFireTime).getBestAngleIndex());
	}
}
