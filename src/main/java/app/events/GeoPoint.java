package app.events;

/** A track point (or a stay point with its duration in time). */
public final class GeoPoint {
    public double lat;
    public double lng;
    public long time;

    public GeoPoint(double lat, double lng, long time) {
        this.lat = lat;
        this.lng = lng;
        this.time = time;
    }
}
