package app.alarm;

import java.util.ArrayList;

/**
 * Geo points of events as EventStore loads them, and a saved place: the three text parts of the
 * "geo_voice" preference plus its points.
 */
public final class EventExtras {
    public ArrayList<Integer> ids = new ArrayList<>();
    public ArrayList<Double> lats = new ArrayList<>();
    public ArrayList<Double> lngs = new ArrayList<>();
    public ArrayList<Integer> radii = new ArrayList<>();
    public ArrayList<Boolean> externals = new ArrayList<>();
    public ArrayList<Integer> wasInside = new ArrayList<>();
    public ArrayList<Integer> eventIds = new ArrayList<>();
    public ArrayList<Integer> onDemands = new ArrayList<>();
    public ArrayList<Long> timeTargets = new ArrayList<>();
    public ArrayList<Long> alarmTimes = new ArrayList<>();
    public ArrayList<String> titles = null;
    public String firstPart, secondPart, thirdPart;

    /** Points as "lat,lng,radius,external" joined by ";". */
    public String serialize() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lats.size(); i++) {
            if (i > 0) sb.append(';');
            sb.append(lats.get(i)).append(',').append(lngs.get(i)).append(',')
                    .append(i < radii.size() ? radii.get(i) : 0).append(',')
                    .append(i < externals.size() && externals.get(i) ? 1 : 0);
        }
        return sb.toString();
    }

    /** Replaces the points with those of a serialize() text; malformed points are skipped. */
    public void parse(String text) {
        lats.clear(); lngs.clear(); radii.clear(); externals.clear();
        if (text == null) return;
        for (String point : text.split(";")) {
            String[] f = point.trim().split(",");
            if (f.length != 4) continue;
            try {
                double lat = Double.parseDouble(f[0]), lng = Double.parseDouble(f[1]);
                int radius = Integer.parseInt(f[2]);
                lats.add(lat); lngs.add(lng); radii.add(radius); externals.add("1".equals(f[3]));
            } catch (NumberFormatException ignored) {}
        }
    }

    @Override
    public String toString() {
        return firstPart == null ? "" : firstPart;
    }
}
