/*
 * Holds one immutable step of a movement prediction: location, velocity, heading, and how many
 * ticks past the start it lies. SolarWindMovement builds the start at tick 0.
 */
package ar.evtetec.util;

import java.awt.geom.Point2D;

/**
 * Where a robot is predicted to be, and how it moves, a number of ticks ahead.
 */
public class PredictedState {
	private final Point2D.Double location;
	private final double velocity;
	private final double heading;
	private final int ticks;

	public PredictedState(Point2D.Double location, double velocity, double heading, int ticks) {
		this.location = location;
		this.velocity = velocity;
		this.heading = heading;
		this.ticks = ticks;
	}

	public Point2D.Double getLocation() {
		return location;
	}

	public double getVelocity() {
		return velocity;
	}

	public double getHeading() {
		return heading;
	}

	public int getTicks() {
		return ticks;
	}
}
