/*
 * Tests that a PointedCoordinates built from x 12 and y 34 returns that same Point as its screen,
 * viewport and page location. It must keep the coordinates as JSON in its auxiliary string and
 * survive a toJson and fromJson round trip.
 */
package com.dorsadex.rpa.internal.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.Point;

class PointedCoordinatesTest {

    @Test
    void givesItsPointEverywhereAndRoundTripsThroughJson() {
        PointedCoordinates coordinates = new PointedCoordinates(12, 34);
        Point point = new Point(12, 34);

        assertEquals(point, coordinates.onScreen());
        assertEquals(point, coordinates.inViewPort());
        assertEquals(point, coordinates.onPage());
        assertEquals("{\"x\":12,\"y\":34}", coordinates.getAuxiliary());
        assertEquals(point, PointedCoordinates.fromJson(coordinates.toJson()).onScreen());
    }
}
