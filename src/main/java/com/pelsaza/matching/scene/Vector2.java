/*
 * Plain 2D vector of doubles with distance and normalisation helpers.
 */
package com.pelsaza.matching.scene;

public class Vector2 {
    public double x,y;

    public Vector2(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public static double distance(Vector2 a, Vector2 b) {
        return Math.sqrt((b.y-a.y)*(b.y-a.y) + (b.x-a.x)*(b.x-a.x));
    }

    public Vector2 normalized() {
        // A zero vector gives an infinite factor and NaN components.
        double invLength = 1.0 / Math.sqrt(x*x + y*y);
        return new Vector2(x*invLength, y*invLength);
    }
}
