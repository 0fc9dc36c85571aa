package ar.evtetec;

import ar.evtetec.components.RadarLock;
import ar.evtetec.components.RaikoGun;
import ar.evtetec.components.gun.SolarFlareGun;
import ar.evtetec.components.movement.SolarWindMovement;
import ar.evtetec.util.RobotLog;
import ar.evtetec.util.RobotRecording;
import ar.evtetec.util.Util;
import ar.evtetec.util.graphics.ColoredShape;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import robocode.AdvancedRobot;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.Condition;
import robocode.CustomEvent;
import robocode.DeathEvent;
import robocode.HitByBulletEvent;
import robocode.ScannedRobotEvent;
import robocode.SkippedTurnEvent;
import robocode.WinEvent;

public class Horizon extends AdvancedRobot {

	// MOVEMENT
	public enum MovementMode {
		NO_MOVEMENT, NORMAL
	}

	// TARGETING
	public enum TargetingMode {
		NO_TARGETING,
		NORMAL,
		FIRE_FULL_POWER,
		RAIKO_GUN
	}

	// ////////////////////////////////////////

	// Change these to make the robot do certain things.
	public static final MovementMode MOVEMENT_MODE = MovementMode.NORMAL;
	public static final TargetingMode TARGETING_MODE = TargetingMode.NORMAL;

	// ////////////////////////////////////////

	private static long totalTime = 0L;
	private static long roundsWon = 0L;

	private List<Component> components = new ArrayList<Component>();

	private List<ColoredShape> fillShapes = new LinkedList<ColoredShape>();

	private int skippedTurns = 0;

	private boolean roundEnded = false;

	private RobotRecording myRecording;
	RobotLog myLog;

	private RobotRecording enemyRecording;
	private RobotLog enemyLog;

	private static final String ON_TICK_BEGIN_EVENT_NAME = "arbitrary name 1";

	private static final String ON_TICK_END_EVENT_NAME = "arbitrary name 2";

	static Rectangle2D.Double fieldRectangle;

	@Override
	public void run() {

		if (getRoundNum() == 0) {
			out.println("\"Do not be in a hurry to succeed. ");
			out.println("What would you have to live for ");
			out.println("afterwards? Better make the horizon ");
			out.println("your goal; it will always be ahead of you.\"");
			out.println("-- William Makepeace Thackeray");
			out.println();
		}

		setColors(new Color(235, 195, 0), // body
				Color.ORANGE, // gun
				Color.YELLOW, // radar
				Color.YELLOW, // bullets
				Color.ORANGE);

		// Set the robot to adjust the radar and gun to turn independently of
		// the robot's turning.
		setAdjustGunForRobotTurn(true);
		setAdjustRadarForGunTurn(true);

		// Add special event for when the robot is at the beginning of its tick.
		addCustomEvent(new Condition(
				ON_TICK_BEGIN_EVENT_NAME,
				99 // As soon as possible.
		) {
			@Override
			public boolean test() {
				return true;
			}
		});

		// Add special event for when the robot is at the end of its tick.
		addCustomEvent(new Condition(
				ON_TICK_END_EVENT_NAME,
				1 // As late as possible.
		) {
			@Override
			public boolean test() {
				return true;
			}
		});

		// Give PaintEvents the lowest priority.
		setEventPriority("PaintEvent", 0);

		if (getRoundNum() == 0) {
			// Built only in round 0 and kept in a static field, so later rounds reuse it. It
			// keeps 18 in from every wall, half a robot's width. An 800x600 field gives x from 18
			// to 782 and y from 18 to 582.
			fieldRectangle = new Rectangle2D.Double(
					Util.ROBOT_CENTER,
					Util.ROBOT_CENTER,
					getBattleFieldWidth() - Util.ROBOT_WIDTH,
					getBattleFieldHeight() - Util.ROBOT_WIDTH);
			Component.fieldRectangle = fieldRectangle;
		}

		// The list order is the order in which every component receives each event.
		components.add(new RadarLock());

		switch (MOVEMENT_MODE) {
		case NO_MOVEMENT:
			break;
		case NORMAL:
			components.add(new SolarWindMovement());
			break;
		default:
			throw new AssertionError("Unexpected movement mode.");
		}
		switch (TARGETING_MODE) {
		case NO_TARGETING:
			break;
		case NORMAL:
			components.add(new SolarFlareGun(false));
			break;
		case FIRE_FULL_POWER:
			components.add(new SolarFlareGun(true));
			break;
		case RAIKO_GUN:
			components.add(new RaikoGun());
			break;
		default:
			throw new AssertionError("Unexpected targeting mode.");
		}

		// Assuming that all components have been added, prepare them to run!
		myLog = new RobotLog(fieldRectangle);
		enemyLog = new RobotLog(fieldRectangle);
		// Each component is initialized before run() is called on it, in the order it was added.
		for (Component component : components) {
			component.initialize(this, myLog);
			component.run();
		}

	}

	/**
	 * Poll the controllers each tick to see what they want to do.
	 * 
	 * @param e
	 *            the CustomEvent that triggered this poll
	 */
	@Override
	public void onCustomEvent(CustomEvent e) {
		String name = e.getCondition().getName();
		// The two condition names must differ, because the tick events are told apart only by
		// name.
		if (name.equals(ON_TICK_BEGIN_EVENT_NAME)) {
			// Gather enough information to give to the components.
			fillShapes.clear();
			myRecording = new RobotRecording(e.getTime(), totalTime,
					new Point2D.Double(getX(), getY()),
					getHeadingRadians(),
					getVelocity(), getEnergy());

			// Read after the recording is built, so each recording holds the number of earlier
			// ticks. The field is static, so the count runs on across rounds while e.getTime()
			// restarts each round.
			totalTime++;

			for (Component component : components) {
				component.myRecording = myRecording;
				component.onTickBegin();
			}
		} else if (name.equals(ON_TICK_END_EVENT_NAME)) {
			for (Component component : components) {
				component.onTickEnd();
			}
		}
	}

	@Override
	public void onScannedRobot(ScannedRobotEvent e) {
		double absoluteBearing = getHeadingRadians() + e.getBearingRadians();
		// Uses myRecording from this tick's begin event, which runs first because of its priority
		// 99. The enemy's position is projected from our own position along the absolute bearing
		// by the scanned distance.
		enemyRecording = new RobotRecording(e.getTime(), totalTime, Util
				.project(myRecording.getLocation(), absoluteBearing, e
						.getDistance()), e.getHeadingRadians(), e
				.getVelocity(), e.getEnergy());
		// Each recording is linked to the other, so either side can reach its opponent's state for
		// the same tick.
		myRecording.setEnemyRecording(enemyRecording);
		enemyRecording.setEnemyRecording(myRecording);

		// Both logs gain an entry only on a scan, so their entries stay paired one to one.
		myLog.addEntry(myRecording);
		enemyLog.addEntry(enemyRecording);

		for (Component component : components) {
			component.enemyRecording = enemyRecording;
			component.onScannedRobot(e);
		}
	}

	@Override
	public void onBulletHit(BulletHitEvent e) {
		for (Component component : components) {
			component.onBulletHit(e);
		}
	}

	@Override
	public void onHitByBullet(HitByBulletEvent e) {
		for (Component component : components) {
			component.onHitByBullet(e);
		}
	}

	@Override
	public void onBulletHitBullet(BulletHitBulletEvent e) {
		for (Component component : components) {
			component.onBulletHitBullet(e);
		}
	}

	@Override
	public void onSkippedTurn(SkippedTurnEvent e) {
		debugPrintLine("Skipped turn.");
		skippedTurns++;
	}

	// ////////////////////////////////////////

	@Override
	public void onPaint(Graphics2D g) {
		for (ColoredShape shape : fillShapes) {
			g.setColor(shape.getColor());
			g.fill(shape.getShape());
		}
	}

	@Override
	public void onWin(WinEvent e) {
		// roundsWon is static, so it counts across all rounds, while skippedTurns is per instance.
		roundsWon++;
		endRound();
	}

	@Override
	public void onDeath(DeathEvent e) {
		endRound();
	}

	// ////////////////////////////////////////

	private void endRound() {
		// Guards against running the round-end work twice if both onWin and onDeath arrive.
		if (roundEnded) {
			return;
		}
		roundEnded = true;
		for (Component component : components) {
			component.roundEnded = true;
			component.onRoundEnd();
		}
		debugPrintLine("Total skipped turns: " + skippedTurns);
		debugPrintLine("Rounds won: " + roundsWon + " / "
				+ (getRoundNum() + 1));
	}

	// ////////////////////////////////////////

	/**
	 * Turn the robot toward the given angle, driving backwards when that
	 * needs less turning.
	 * 
	 * @param goAngle
	 *            Absolute angle to move along.
	 */

	public void setBackAsFront(double goAngle) {
		double angle = Util.angleDifference(goAngle, getHeadingRadians());
		// Past 90 degrees it turns toward the opposite heading and drives backwards. For an angle
		// of 2.5 rad it turns left by pi - 2.5, about 0.64, and backs up.
		if (Math.abs(angle) > Math.PI / 2) {
			if (angle < 0) {
				setTurnRightRadians(Math.PI + angle);
			} else {
				setTurnLeftRadians(Math.PI - angle);
			}
			// The 100 only gives a direction of travel and is set again on each call.
			setBack(100);
		} else {
			if (angle < 0) {
				setTurnLeftRadians(-angle);
			} else {
				setTurnRightRadians(angle);
			}
			setAhead(100);
		}
	}

	// ////////////////////////////////////////

	/**
	 * Aims the gun at the enemy's absolute bearing plus the given offset.
	 * 
	 * @param bearingOffset
	 *            offset added to the enemy's absolute bearing
	 */
	public void aim(double bearingOffset) {
		setTurnGunRightRadians(Util.angleDifference(myRecording
				.getEnemyAbsoluteBearing()
				+ bearingOffset, getGunHeadingRadians()));
	}

	public void aimHeadOn() {
		aim(0);
	}

	// ////////////////////////////////////////
	// Debugging tools

	/**
	 * Prints a line prefixed with the current time.
	 * 
	 * @param line
	 *            The string to print
	 */
	public void debugPrintLine(String line) {
		// The tick is padded to four characters, so tick 42 prints as "  42:  ".
		out.format("%1$4d:  ", getTime());
		out.println(line);
	}

	public void debugFillShape(ColoredShape shape) {
		fillShapes.add(shape);
	}

}
