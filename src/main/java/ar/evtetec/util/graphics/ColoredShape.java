/*
 * Pairs a color with a shape, so a component can hand the robot one filled debug mark, as
 * SolarWindMovement does for predicted points.
 */
package ar.evtetec.util.graphics;

import java.awt.Color;
import java.awt.Shape;

/**
 * A shape to fill in a color, for the debug overlay.
 */
public class ColoredShape {
	private final Color color;
	private final Shape shape;

	public ColoredShape(Color color, Shape shape) {
		this.color = color;
		this.shape = shape;
	}

	public Color getColor() {
		return color;
	}

	public Shape getShape() {
		return shape;
	}
}
