/*
 * Tests three parts of the movement: detectShot reading an enemy's energy change as a bullet of
 * legal power, getSafestDirection choosing to keep going or reverse against a wave once guess
 * factors are learned, and Util.wallSmoothing turning a heading only when its stick would leave
 * the field.
 */
package ar.evtetec.components.movement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import ar.evtetec.Component;
import ar.evtetec.Horizon;
import ar.evtetec.util.PredictedState;
import ar.evtetec.util.RobotRecording;
import ar.evtetec.util.Util;
import ar.evtetec.util.Wave;
import ar.evtetec.util.stats.GuessFactorRecording;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.junit.Test;

public class SolarWindMovementTest {
	private static RobotRecording enemy(double energy) {
		return new RobotRecording(10, 10, new Point2D.Double(400, 150), 0, 0, energy);
	}

	@Test
	public void energyDropIsAShotOnlyWithinBulletPowers() {
		RobotRecording previous = enemy(100);
		// The third argument is energy change already explained by hits, and what is left of the
		// drop is the power; the Wave keeps the earlier recording as its firer.
		Wave wave = SolarWindMovement.detectShot(previous, enemy(98), 0);
		assertSame(previous, wave.getFirerRecording());
		assertEquals(2, wave.getBulletPower(), 1e-9);
		assertEquals(0.1, SolarWindMovement.detectShot(previous, enemy(99.9), 0).getBulletPower(), 1e-9);
		// Drops of 0.05 and 3.5 fall outside the 0.1 to 3 range of bullet powers, so neither is a
		// shot.
		assertNull(SolarWindMovement.detectShot(previous, enemy(99.95), 0));
		assertNull(SolarWindMovement.detectShot(previous, enemy(96.5), 0));
		// Our hit took 10 of a 12 drop: the rest is a shot of 2.
		assertEquals(2, SolarWindMovement.detectShot(previous, enemy(88), 10).getBulletPower(), 1e-9);
		// Once hits are taken out, 100 to 90 after our 10, or 100 to 103 after 3 given back,
		// leaves no drop at all.
		assertNull(SolarWindMovement.detectShot(previous, enemy(90), 10));
		// Its own hit gave it 3 back.
		assertEquals(2, SolarWindMovement.detectShot(previous, enemy(101), -3).getBulletPower(), 1e-9);
		assertNull(SolarWindMovement.detectShot(previous, enemy(103), -3));
	}

	@Test
	public void safestDirectionAvoidsWhereBulletsWent() {
		// Only the initializer matters, because the instance is dropped: it sets fieldRectangle to
		// run from (18, 18) to (782, 582).
		new Component() {
			{
				fieldRectangle = new Rectangle2D.Double(18, 18, 764, 564);
			}
		};
		RobotRecording enemy = enemy(100);
		// We are north of the enemy, going east: clockwise around it.
		RobotRecording me = new RobotRecording(10, 10, new Point2D.Double(400, 450), Util.PI_OVER_TWO, 8, 100);
		enemy.setEnemyRecording(me);
		me.setEnemyRecording(enemy);
		Wave wave = new Wave(enemy, 2, true);
		PredictedState start = new PredictedState(me.getLocation(), 8, Util.PI_OVER_TWO, 0);
		SolarWindMovement movement = new SolarWindMovement();
		movement.initialize(new Horizon(), null);

		// With nothing learned, head-on is the danger: keep going.
		assertEquals(1, movement.getSafestDirection(wave, start));
		// These ten guess factors of 0.9 lie near the clockwise edge we are heading for, so
		// reversing (-1) becomes the safer choice.
		for (int i = 0; i < 10; i++) {
			SolarWindMovement.stats.add(new GuessFactorRecording(me, 0.9));
		}
		assertEquals(-1, movement.getSafestDirection(wave, start));
	}

	@Test
	public void wallSmoothingTurnsOnlyWithinTheStickOfAWall() {
		Rectangle2D.Double field = new Rectangle2D.Double(18, 18, 764, 564);
		// 172 from the right and top edges (782 and 582), a stick of 160 stays clear.
		assertEquals(Util.PI_OVER_TWO, Util.wallSmoothing(new Point2D.Double(610, 300), Util.PI_OVER_TWO, 1, 160, field), 1e-9);
		// Heading north, the stick's end at y 570 stays short of 582.
		assertEquals(0, Util.wallSmoothing(new Point2D.Double(400, 410), 0, 1, 160, field), 1e-9);
		// 142 from the right edge, heading east turns clockwise until it reaches only 142 east.
		assertEquals(Util.PI_OVER_TWO + Math.acos(142.0 / 160), Util.normalAbsoluteAngle(
				Util.wallSmoothing(new Point2D.Double(640, 300), Util.PI_OVER_TWO, 1, 160, field)), 1e-9);
	}
}
