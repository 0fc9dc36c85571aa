/*
 * Surfs enemy waves. Each scan compares the enemy's energy with the previous scan, after removing
 * what hits explain, and a drop in the bullet power range becomes a wave from the enemy's previous
 * position. A bullet that hits us, or hits our bullet, is matched to its wave and teaches the
 * static stats the guess factor it flew at. At each tick end, the nearest wave picks between
 * keeping the orbit, reversing and braking by predicted danger. With no wave, the robot simply
 * orbits the enemy.
 */
package ar.evtetec.components.movement;

import ar.evtetec.Component;
import ar.evtetec.util.PredictedState;
import ar.evtetec.util.RobotRecording;
import ar.evtetec.util.Util;
import ar.evtetec.util.Wave;
import ar.evtetec.util.graphics.ColoredShape;
import ar.evtetec.util.stats.GuessFactorArray;
import ar.evtetec.util.stats.GuessFactorRecording;

import java.awt.Color;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.HitByBulletEvent;
import robocode.ScannedRobotEvent;

/**
 * Wave surfing: sees the enemy's shots in its energy drops, learns where its bullets go, and
 * moves to where they have gone least.
 */
public class SolarWindMovement extends Component {
	/** The length of the stick that wall smoothing keeps clear of the walls. */
	private static final double WALL_STICK = 160;

	/** Kept across rounds: totalTime is one of its dimensions for that reason. */
	static final SolarWindStatBuffer stats = new SolarWindStatBuffer();

	/**
	 * Orbits the given enemy location: at right angles to the line from it from afar, and
	 * turning away from it, up to 0.6 radians, as it comes nearer than 500.
	 */
	private static final Util.GoAngleGenerator ORBIT = new Util.GoAngleGenerator() {
		@Override
		public double getGoAngle(Point2D.Double botLocation, Point2D.Double enemyLocation, int direction) {
			// Retreat examples: at 500 or more away it is 0, at 180 away it is (500 - 180) / 800 =
			// 0.4, and below 20 away it stays at the 0.6 cap.
			double retreat = Util.limit(0, (500 - botLocation.distance(enemyLocation)) / 800, 0.6);
			return Util.absoluteBearing(enemyLocation, botLocation) + direction * (Util.PI_OVER_TWO - retreat);
		}
	};

	/**
	 * Indexed like the directions tried in getSafestDirection: current orbit, reversed orbit,
	 * braking.
	 */
	private static final Color[] PREDICTION_COLORS = { Color.GREEN, Color.CYAN, Color.RED };

	private final List<Wave> waves = new ArrayList<Wave>();

	/** The enemy's energy loss since the last scan that hits, not shots, explain. */
	private double explainedEnergyDrop = 0;

	/** The orbit direction: 1 or -1. */
	private int direction = 1;

	@Override
	public void onTickBegin() {
		Iterator<Wave> iterator = waves.iterator();
		while (iterator.hasNext()) {
			Wave wave = iterator.next();
			wave.update(myRecording.getTime());
			// The margin leaves time to match a bullet that hits us to its wave.
			if (wave.getDistanceTraveled() > wave.getFirerRecording().getLocation().distance(myRecording.getLocation()) + 50) {
				iterator.remove();
			}
		}
	}

	@Override
	public void onBulletHit(BulletHitEvent e) {
		// Our hits lower the enemy's energy without any shot, so their damage is added to the
		// explained drop.
		explainedEnergyDrop += Util.getBulletDamage(e.getBullet().getPower());
	}

	@Override
	public void onHitByBullet(HitByBulletEvent e) {
		// A hit on us gives the enemy energy back, which would hide part of a shot's cost.
		// Subtracting the bonus raises the unexplained drop by that amount.
		explainedEnergyDrop -= Util.getBulletHitBonus(e.getBullet().getPower());
		learn(e.getBullet());
	}

	@Override
	public void onBulletHitBullet(BulletHitBulletEvent e) {
		learn(e.getHitBullet());
	}

	@Override
	public void onScannedRobot(ScannedRobotEvent e) {
		// Entry 0 is this scan's own recording, already logged. Entry 1 is the previous scan, and
		// its linked enemy recording is where a bullet fired then came from.
		RobotRecording previous = log.getEntry(1);
		if (previous != null) {
			Wave wave = detectShot(previous.getEnemyRecording(), enemyRecording, explainedEnergyDrop);
			if (wave != null) {
				wave.update(myRecording.getTime());
				waves.add(wave);
			}
		}
		// Reset on every scan, whether or not a shot was seen, so the drop is counted afresh
		// between each pair of scans.
		explainedEnergyDrop = 0;
	}

	@Override
	public void onTickEnd() {
		if (enemyRecording == null) {
			return;
		}
		Wave wave = getNearestWave();
		Point2D.Double orbitCenter = enemyRecording.getLocation();
		int goDirection = direction;
		if (wave != null) {
			orbitCenter = wave.getFirerRecording().getLocation();
			goDirection = getSafestDirection(wave, new PredictedState(myRecording.getLocation(),
					myRecording.getVelocity(), myRecording.getHeading(), 0));
			// Braking (0) leaves the remembered direction unchanged, so orbiting resumes the same
			// way.
			if (goDirection != 0) {
				direction = goDirection;
			}
		}
		robot.setMaxVelocity(goDirection == 0 ? 0 : Util.MAX_VELOCITY);
		Point2D.Double location = myRecording.getLocation();
		robot.setBackAsFront(Util.wallSmoothing(location, ORBIT.getGoAngle(location, orbitCenter, goDirection),
				goDirection, WALL_STICK, fieldRectangle));
	}

	/**
	 * Reads an enemy shot from its energy drop between two scans.
	 * 
	 * @return The wave of the bullet fired at the earlier scan, or null if the drop is no shot
	 */
	static Wave detectShot(RobotRecording previousEnemyRecording, RobotRecording enemyRecording, double explainedEnergyDrop) {
		// Example: 100 energy before, 97.6 now and 0.6 explained leaves 1.8, which counts as a
		// shot. A drop of 0 is not a shot.
		double bulletPower = previousEnemyRecording.getEnergy() - enemyRecording.getEnergy() - explainedEnergyDrop;
		// The margin absorbs rounding in the energies.
		if (bulletPower < Util.MIN_BULLET_POWER - 0.001 || bulletPower > Util.MAX_BULLET_POWER + 0.001) {
			return null;
		}
		// The firer recording is linked to our recording of that scan, so the wave's target
		// recording is us.
		return new Wave(previousEnemyRecording, bulletPower, true);
	}

	/** Adds where the bullet was to the stats, under the situation its wave was aimed at. */
	void learn(Bullet bullet) {
		Point2D.Double bulletLocation = new Point2D.Double(bullet.getX(), bullet.getY());
		for (Wave wave : waves) {
			// A match is a wave whose radius is within 50 of the bullet's distance from the wave's
			// origin and whose power agrees within 0.01. The first match wins.
			if (Math.abs(wave.getDistanceTraveled() - wave.getFirerRecording().getLocation().distance(bulletLocation)) < 50
					&& Math.abs(wave.getBulletPower() - bullet.getPower()) < 0.01) {
				stats.add(new GuessFactorRecording(wave.getTargetRecording(), wave.getGuessFactor(bulletLocation)));
				// Removing inside the for-each works only because the method returns at once;
				// iterating on would throw ConcurrentModificationException.
				waves.remove(wave);
				return;
			}
		}
	}

	/** The wave that will reach us first, of those still more than a tick away. */
	private Wave getNearestWave() {
		Wave nearest = null;
		double nearestDistance = Double.POSITIVE_INFINITY;
		for (Wave wave : waves) {
			double distance = wave.getFirerRecording().getLocation().distance(myRecording.getLocation()) - wave.getDistanceTraveled();
			// A wave within one tick of bullet travel is passed over, so the choice moves on to
			// the next wave.
			if (distance > Util.getBulletSpeed(wave.getBulletPower()) && distance < nearestDistance) {
				nearest = wave;
				nearestDistance = distance;
			}
		}
		return nearest;
	}

	/**
	 * Predicts where each direction (the current orbit, the other one, and braking) brings us
	 * when the wave arrives, draws the predictions, and picks the one whose guess factor the
	 * stats find least dangerous; the first of them on a tie.
	 */
	int getSafestDirection(Wave wave, PredictedState start) {
		GuessFactorArray dangers = stats.toGuessFactorArray(wave.getTargetRecording());
		// This order sets the tie-break. Only a strictly lower danger replaces the choice, so
		// staying on the orbit beats reversing, and reversing beats braking.
		int[] directions = { direction, -direction, 0 };
		int safestDirection = direction;
		double lowestDanger = Double.POSITIVE_INFINITY;
		for (int i = 0; i < directions.length; i++) {
			LinkedList<PredictedState> predictions = Util.predictPosition(start, wave,
					wave.getFirerRecording().getLocation(), directions[i], ORBIT, WALL_STICK, fieldRectangle);
			for (PredictedState prediction : predictions) {
				Point2D.Double location = prediction.getLocation();
				robot.debugFillShape(new ColoredShape(PREDICTION_COLORS[i],
						new Ellipse2D.Double(location.x - 2, location.y - 2, 4, 4)));
			}
			// Only the last prediction is scored, by its guess factor on this wave.
			double danger = dangers.getAtIndex(GuessFactorArray.getIndexFromGuessFactor(
					wave.getGuessFactor(predictions.getLast().getLocation())));
			if (danger < lowestDanger) {
				safestDirection = directions[i];
				lowestDanger = danger;
			}
		}
		return safestDirection;
	}
}
