// Stand-in helper for the Baidu location and geocoder SDKs: the device position they answer with.
// There is no GPS or network locator here, so the position comes from the system property
// "workbench.location" ("lat,lng", BD09LL) or, without it, from the fixed test position below.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class FixedPosition {
    public static final String PROPERTY = "workbench.location";
    public static final double DEFAULT_LATITUDE = 30.274085;
    public static final double DEFAULT_LONGITUDE = 120.155070;

    // The fixed address of the default position.
    static final String PROVINCE = "浙江省";
    static final String CITY = "杭州市";
    static final String DISTRICT = "西湖区";
    static final String TOWN = "北山街道";
    static final String STREET = "北山街";
    static final String ADDRESS = "中国浙江省杭州市西湖区北山街";
    static final String POI_NAME = "西湖风景名胜区";
    static final String POI_ADDR = "浙江省杭州市西湖区龙井路1号";

    private FixedPosition() {}

    /** {latitude, longitude} from the property, or the default position. */
    public static double[] current() {
        String value = System.getProperty(PROPERTY);
        if (value != null) {
            String[] parts = value.split(",");
            if (parts.length == 2) {
                try {
                    return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return new double[]{DEFAULT_LATITUDE, DEFAULT_LONGITUDE};
    }

    public static boolean isDefault(double latitude, double longitude) {
        return latitude == DEFAULT_LATITUDE && longitude == DEFAULT_LONGITUDE;
    }

    /** The address of a position: the fixed address for the default one, else its coordinates. */
    public static String addressOf(double latitude, double longitude) {
        if (isDefault(latitude, longitude)) return ADDRESS;
        return String.format(Locale.US, "%.6f,%.6f", latitude, longitude);
    }

    static BDLocation location() {
        double[] p = current();
        List<Poi> pois = new ArrayList<>();
        if (isDefault(p[0], p[1])) {
            pois.add(new Poi(POI_NAME, POI_ADDR));
            return new BDLocation(p[0], p[1], PROVINCE, CITY, DISTRICT, TOWN, STREET, ADDRESS, pois);
        }
        return new BDLocation(p[0], p[1], "", "", "", "", "", addressOf(p[0], p[1]), pois);
    }
}
