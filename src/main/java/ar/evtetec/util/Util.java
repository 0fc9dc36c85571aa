package ar.evtetec.util;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

final public class Util {
	// Braces to acknowledge that it has been privatized
	private Util() { }
	
	// Constants
	public final static double ACCELERATION = 1.0;
	public final static double DECELERATION = 2.0;
	public final static double MAX_VELOCITY = 8.0;
	public final static double RADAR_SCAN_RADIUS = 1200.0;
	public final static double MIN_BULLET_POWER = 0.1;
	public final static double MAX_BULLET_POWER = 3.0;
	public final static double MAX_TURN_RATE = 10.0;		// Note that this is the max turn rate when the robot is still. See getTurnRate()
	public final static double MAX_TURN_RATE_RADIANS = Math.toRadians(MAX_TURN_RATE);
	public final static double GUN_TURN_RATE = 20.0;
	public final static double GUN_TURN_RATE_RADIANS = Math.toRadians(GUN_TURN_RATE);
	public final static double RADAR_TURN_RATE = 45.0;
	public final static double RADAR_TURN_RATE_RADIANS = Math.toRadians(RADAR_TURN_RATE);
	public final static double ROBOT_HIT_DAMAGE = 0.6;
	public final static double ROBOT_HIT_BONUS = 1.2;
	public final static double TWO_PI = Math.PI * 2.0;
	public final static double THREE_PI_OVER_TWO = 1.5 * Math.PI;
	public final static double PI_OVER_TWO = Math.PI / 2.0;
	public final static double ROBOT_WIDTH = 36.0;
	public final static double ROBOT_CENTER = 18.0;
	public final static double GUN_HEAT_AT_START_OF_ROUND = 3.0;
	
	/**
	 * Return the turn rate of the robot at the given velocity, in degrees
	 * @param velocity The velocity to check
	 * @return The turn rate in degrees
	 */
	public static double getTurnRate(double velocity) {
		// Expects a speed magnitude. A speed of 0 gives 10 degrees, and 8 gives 4.
		return MAX_TURN_RATE - (0.75 * velocity);
	}
	
	/**
	 * Return the turn rate of the robot at the given velocity, in radians
	 * @param velocity The velocity to check
	 * @return The turn rate in radians
	 */
	public static double getTurnRateRadians(double velocity) {
		return Math.toRadians(getTurnRate(velocity));
	}
	
	public static double getWallHitDamage(double velocity) {
		return Math.max(Math.abs(velocity) / 2.0 - 1.0, 0); // Taking max so we don't return negative damage (such as in velocity = 1)
	}
	
	public static double getBulletDamage(double bulletPower) {
		// Power 3 gives 12 + 4 = 16, and power 0.5 gives 2.
		double damage = 4.0 * bulletPower;
		if (bulletPower > 1) {
			damage += 2.0 * (bulletPower - 1);
		}
		return damage;
	}
	
	public static double getBulletHitBonus(double bulletPower) {
		return 3.0 * bulletPower;
	}
	
	public static double getBulletSpeed(double bulletPower) {
		// Power 3 gives 11, and power 0.1 gives 19.7.
		return 20.0 - 3.0 * bulletPower;
	}
	
	public static double getGunHeat(double bulletPower) {
		// Power 3 gives 1.6.
		return 1.0 + bulletPower / 5.0;
	}
	
	public static double normalAbsoluteAngle(double angle) {
		// Java's % keeps the dividend's sign, so negative results are shifted up. The result lies
		// in [0, 2π).
		angle %= TWO_PI;
		return angle >= 0 ? angle : angle + TWO_PI;
	}
	
	public static double normalRelativeAngle(double angle) {
		angle %= TWO_PI;
		// The result lies in [-π, π).
		return angle >= 0 ? angle < Math.PI ? angle : angle - TWO_PI : angle >= -Math.PI ? angle :angle + TWO_PI;
	}
	
	public static double normalNearAbsoluteAngle(double angle) {
		angle %= TWO_PI;
		angle = angle >= 0.0 ? angle : angle + TWO_PI;
		// Snaps to multiples of π/2 within 1e-5. Angles just below 2π snap to 0.
		if (isNear(angle, Math.PI)) {
			return Math.PI;
		}
		if (angle < Math.PI) {
			if (isNear(angle, 0)) {
				return 0;
			}
			if (isNear(angle, PI_OVER_TWO)) {
				return PI_OVER_TWO;
			}
		}
		else {
			if (isNear(angle, THREE_PI_OVER_TWO)) {
				return THREE_PI_OVER_TWO;
			}
			if (isNear(angle, TWO_PI)) {
				return 0;
			}
		}
		return angle;
	}
	
	public static boolean isNear(double angle1, double angle2) {
		// Compares raw values without wrapping, so callers must handle 0 against 2π themselves.
		if (Math.abs(angle1 - angle2) < .00001 ) {
			return true;
		}
		return false;
	}	

	/**
	 * Project a point from a source location, at a set angle, and a set distance.
	 *
	 * @param sourceLocation initial location to project from
	 * @param angle angle of projection, in radians
	 * @param length length of projection
	 * @return projected location
	 */
	public static Point2D.Double project(Point2D.Double sourceLocation, double angle, double length) {
		// Heading 0 points along +y and π/2 along +x, which is why sine gives x and cosine gives
		// y.
		return new Point2D.Double(sourceLocation.x + Math.sin(angle) * length,
				sourceLocation.y + Math.cos(angle) * length);
	}

	/**
	 * Compute the absolute bearing between two points.
	 *
	 * @param source Location of the first point
	 * @param target Location of the second point
	 * @return the absolute bearing between source and target, in radians
	 */
	public static double absoluteBearing(Point2D.Double source, Point2D.Double target) {
		// The swapped atan2 arguments give the same convention as project.
		return Math.atan2(target.x - source.x, target.y - source.y);
	}
	
	/**
	 * Calculate the difference between two angles, always returning the smallest
	 * possible value for the difference.
	 *
	 * @param angle1 first angle, in radians
	 * @param angle2 second angle, in radians
	 * @return computed difference between the two angles, in radians
	 */
	public static double angleDifference(double angle1, double angle2) {
		return normalRelativeAngle(angle1 - angle2);
	}
	
	/**
	 * Limits a value to the inclusive range provided.
	 * An input value which is below the bounds results in the lower bound
	 * An input value which is above the bounds results in the upper bound
	 * Any input value which is in between the two bounds results in the input value
	 * @param min The lowest output allowed
	 * @param value the value to limit
	 * @param max The highest output allowed
	 * @return The lowest value between max and the higher value between min and value
	 */
	public static double limit(double min, double value, double max) {
		return Math.max(min, Math.min(value, max));
	}
	
	/**
	 * Return  1 if the value is is >= zero, and
	 * return -1 if the value is <  0
	 * @param value The value to test
	 * @return The sign of value
	 */
	public static int sign(double value) {
		// Zero counts as positive, so wallSmoothing treats a direction of 0 as 1.
		return value < 0 ? -1 : 1;
	}
	
	/**
	 * Return the maximum escape angle at the given bullet speed
	 * @param bulletSpeed The speed of the bullet, in units/tick
	 * @return The max escape angle
	 */
	public static double maxEscapeAngle(double bulletSpeed) {
		// Needs bulletSpeed of at least 8, or asin returns NaN. A speed of 11 gives about 0.814
		// rad.
		return Math.asin(MAX_VELOCITY / bulletSpeed);
	}
	
	public static double getGuessFactorFromBearingOffset(double bearingOffset, int lateralDirection, double maxEscapeAngleClockwise, double maxEscapeAngleCounterclockwise) {
		// Positive offsets use the clockwise limit. Multiplying by lateralDirection orients the
		// factor with the target's motion, so an offset of 0.4 with a limit of 0.8 and direction
		// -1 gives -0.5.
		double maxEscapeAngle = (bearingOffset > 0 ? maxEscapeAngleClockwise : maxEscapeAngleCounterclockwise); 
		double directedGuessFactor = bearingOffset / maxEscapeAngle;
		return directedGuessFactor * lateralDirection;
	}
	
	public static double getBearingOffsetFromGuessFactor(double guessFactor, int lateralDirection, double maxEscapeAngleClockwise, double maxEscapeAngleCounterclockwise) {
		double directedGuessFactor = guessFactor * lateralDirection;
		// Choosing the limit by the directed sign makes this invert
		// getGuessFactorFromBearingOffset when lateralDirection is ±1.
		double maxEscapeAngle = (directedGuessFactor > 0 ? maxEscapeAngleClockwise : maxEscapeAngleCounterclockwise);
		return directedGuessFactor * maxEscapeAngle;
	}
	
	public interface GoAngleGenerator {
		public double getGoAngle(Point2D.Double botLocation, Point2D.Double enemyLocation, int direction);
	}
	
	/**
	 * Smooth the wall angles for precise prediction.
	 * @param botLocation The location of the predicted bot
	 * @param angle The proposed go-angle
	 * @param direction The circular direction
	 * @param wallStick The distance to keep from the walls
	 * @param fieldRectangle The battlefield bounds
	 * @return A smoothed angle
	 */
	public static double wallSmoothing(Point2D.Double botLocation, double angle, int direction, double wallStick, Rectangle2D.Double fieldRectangle) {
//		If it's not mathematically possible to avoid walls with the supplied angle and direction, we calculate one which will allow us to skim at the wall_stick offset
//		this is kinda confusing, so it will take some explaining. Fortunately the "exclamation point" comments will help you follow along.
		int nonzeroDirection = sign(direction);
		// Each call rotates the frame so the tested wall is the west one, smooths, and rotates
		// back. The first four calls test top, right, bottom, left. The last three repeat bottom,
		// right, top so a turn made for one wall is rechecked against the others.
		angle = smoothWest(fieldRectangle.getMaxY() - botLocation.y, angle - PI_OVER_TWO, nonzeroDirection, wallStick) + PI_OVER_TWO; 	//!!! Test the side we're heading towards to see if we need to turn. (We don't smooth walls we're traveling perpendicular to)
		angle = smoothWest(fieldRectangle.getMaxX() - botLocation.x, angle + Math.PI, nonzeroDirection, wallStick) - Math.PI;			//!!! then we wall smooth the current side - if we don't we'd crash during our wall smoothing escape turn.
		angle = smoothWest(botLocation.y - fieldRectangle.y, angle + PI_OVER_TWO, nonzeroDirection, wallStick) - PI_OVER_TWO;	//!!! after that we continue with the next side - the comments will stop here for the rest of the function
		angle = smoothWest(botLocation.x - fieldRectangle.x, angle, nonzeroDirection, wallStick);
		angle = smoothWest(botLocation.y - fieldRectangle.y, angle + PI_OVER_TWO, nonzeroDirection, wallStick) - PI_OVER_TWO;
		angle = smoothWest(fieldRectangle.getMaxX() - botLocation.x, angle + Math.PI, nonzeroDirection, wallStick) - Math.PI;
		angle = smoothWest(fieldRectangle.getMaxY() - botLocation.y, angle - PI_OVER_TWO, nonzeroDirection, wallStick) + PI_OVER_TWO;
		return angle;
	}
	
	/**
	 * To "smooth" out any wall collisions - no matter how shallow the angle
	 * @param distance The distance to the wall
	 * @param theta The absolute bearing the bot desires to travel on
	 * @param orientation The direction the bot wants to move
	 * @param wallStick The distance to keep from the wall
	 * @return A new absolute bearing which can be checked for collisions
	 */
	private static double smoothWest(double distance, double theta, int orientation, double wallStick) {
		// The westward reach over wallStick units is -wallStick·sin(theta). Heading due west with
		// a stick of 160 reaches 160, so any wall nearer than that forces a turn.
		if (distance < -wallStick * Math.sin(theta)) { // if the distance from the wall is less than our wall_stick offset
			// The new heading's westward reach equals distance exactly. orientation picks which
			// way round the turn goes.
			return Math.acos(orientation * distance / wallStick) - orientation * PI_OVER_TWO; // then turn so we're wall_stick offset away from it
		}
		else {
			return theta; // else don't modify the heading
		}
	}

    // Calculate the angle-based distance to the nearest wall
    public static double getWallDistance(RobotRecording entry, int direction, Rectangle2D.Double fieldRectangle) {
    	// The entry orbits its enemy, so the circle is centred on the enemy.
    	Point2D.Double location = entry.getEnemyRecording().getLocation();
    	double distance = entry.getEnemyDistance();
    	double absoluteBearing = entry.getEnemyRecording().getEnemyAbsoluteBearing();
        return Math.min(
                Math.min(    distanceWest(fieldRectangle.getMaxY() - location.y, distance, absoluteBearing - PI_OVER_TWO, direction),
                             distanceWest(fieldRectangle.getMaxX() - location.x, distance, absoluteBearing + Math.PI, direction)),
                Math.min(    distanceWest(location.y - fieldRectangle.y, distance, absoluteBearing + PI_OVER_TWO, direction),
                             distanceWest(location.x - fieldRectangle.x, distance, absoluteBearing, direction)));
    }

    /**
     * Calculate the bot_angle-based distance to the wall
     * @param toWall The straight-line distance to the wall
     * @param eDist The distance to our target
     * @param eAngle The absolute bearing to our target
     * @param oDir The orbital direction
     * @return The angle-based distance
     */
    private static double distanceWest(double toWall, double eDist, double eAngle, int oDir) {
        // If the wall is no nearer than the orbit radius, the circle never meets it.
        if (eDist <= toWall) {
            return Double.POSITIVE_INFINITY;
        }
        // The angle at which a circle of radius eDist meets this wall.
        double wallAngle = Math.acos(-oDir * toWall / eDist) + oDir * PI_OVER_TWO;
        // The rotation in oDir from eAngle to that point, kept in [0, 2π).
        return normalAbsoluteAngle(oDir * (wallAngle - eAngle));
    }
    
	/**
	 * Predicts the position a robot will be in as indicated by the parameters, discarding predictions after interception (if a wave is given)
	 * @param wave The wave (may be null if we are not going to intercept)
	 * @param orbitPosition The movement-center of the bot
	 * @param direction The circular direction the bot would like to move
	 * @param wallStick The distance from the wall.
	 * @return The linked list of predicted positions, which excludes the starting position
	 */
	public static LinkedList<PredictedState> predictPosition(PredictedState startPosition, Wave wave, Point2D.Double orbitPosition, int direction, GoAngleGenerator goAngleGenerator, double wallStick, Rectangle2D.Double fieldRectangle) {
		LinkedList<PredictedState> predictions = new LinkedList<PredictedState>();
		// Without a wave the loop stops by tick 10. With one, it stops at interception or at tick
		// 500.
		boolean waveMode = wave != null;
		Point2D.Double predictedPosition = (Point2D.Double) startPosition.getLocation().clone();
		double predictedVelocity = startPosition.getVelocity();
		double predictedHeading = startPosition.getHeading();
		int counter = startPosition.getTicks();
		boolean intercepted = false;
		
        do {
            double goAngle = goAngleGenerator.getGoAngle(predictedPosition, orbitPosition, direction);
            double moveAngle = wallSmoothing(predictedPosition, goAngle, direction, wallStick, fieldRectangle) - predictedHeading;
            double moveDir = 1;
            // A turn of more than 90° is done by driving backwards: the angle flips by π and
            // moveDir becomes -1.
            if (Math.cos(moveAngle) < 0) {
                moveAngle += Math.PI;
                moveDir = -1;
            }
            moveAngle = normalRelativeAngle(moveAngle);
            // The turn limit uses the speed from before this tick's velocity change.
            double maxTurning = getTurnRateRadians(Math.abs(predictedVelocity));
            predictedHeading = normalRelativeAngle(predictedHeading + limit(-maxTurning, moveAngle, maxTurning));
            if (direction == 0) {
            	// Direction 0 brakes: speed falls by 2 per tick toward zero and never changes
            	// sign.
            	predictedVelocity = predictedVelocity < 0 ? limit(-MAX_VELOCITY, predictedVelocity + DECELERATION, 0) : limit(0, predictedVelocity - DECELERATION, MAX_VELOCITY);
            }
            else {
	            // Moving against the current velocity brakes by 2; otherwise the bot accelerates
	            // by 1. A velocity of -1 with moveDir 1 becomes 1.
	            predictedVelocity += (predictedVelocity * moveDir) < 0 ? DECELERATION * moveDir : moveDir * ACCELERATION;
				predictedVelocity = limit(-MAX_VELOCITY, predictedVelocity, MAX_VELOCITY);
            }
			// Heading and velocity are both updated before the move.
			predictedPosition = project(predictedPosition, predictedHeading, predictedVelocity);
			predictions.add(new PredictedState(predictedPosition, predictedVelocity, predictedHeading, counter));
			counter++;
			// counter is already incremented, so the wave is extrapolated one tick beyond the
			// state just added. That state stays in the list.
			if (waveMode && predictedPosition.distance(wave.getFirerRecording().getLocation()) < wave.getDistanceTraveled() + (counter + 1) * getBulletSpeed(wave.getBulletPower())) {
				intercepted = true;
			}
        } while (!intercepted && counter < (waveMode ? 500 : 10));

		return predictions;
	}
}
