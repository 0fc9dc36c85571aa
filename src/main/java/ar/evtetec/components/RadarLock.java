/*
 * Keeps the radar on the single enemy. An endless spin finds it, each scan sets a turn that
 * overshoots it, and the spin starts again whenever a turn runs out without a scan.
 */
package ar.evtetec.components;

import ar.evtetec.Component;
import ar.evtetec.util.Util;

import robocode.ScannedRobotEvent;

/**
 * Turns the radar until it sees the enemy, then keeps it on the enemy so it is scanned every
 * tick.
 */
public class RadarLock extends Component {
	@Override
	public void run() {
		// No enemy has been seen yet, so the radar spins until the first scan replaces this turn.
		robot.setTurnRadarRightRadians(Double.POSITIVE_INFINITY);
	}

	@Override
	public void onTickBegin() {
		// A missed scan, as on a skipped turn, leaves the radar still once its last turn is done:
		// sweep again. A scan this tick sets the lock back, since it comes after this.
		if (robot.getRadarTurnRemainingRadians() == 0) {
			robot.setTurnRadarRightRadians(Double.POSITIVE_INFINITY);
		}
	}

	@Override
	public void onScannedRobot(ScannedRobotEvent e) {
		// Turning twice as far as the enemy's bearing sweeps the beam across it each tick.
		robot.setTurnRadarRightRadians(2 * Util.angleDifference(
				myRecording.getEnemyAbsoluteBearing(), robot.getRadarHeadingRadians()));
	}
}
