/*
 * Mirrors the reply's nesting rgc → result → location, one class per level. A level missing from
 * the reply leaves its field null, so callers go down the chain checking each getter.
 */
package com.ty.kobelco2.utils.map;

/**
 * IP定位接口的返回结果，只取 rgc.result.location 的经纬度
 */
public class MapModel {
    private Rgc rgc;

    public Rgc getRgc() {
        return rgc;
    }

    public class Rgc {
        private Result result;

        public Result getResult() {
            return result;
        }
    }

    public class Result {
        private Location location;

        public Location getLocation() {
            return location;
        }
    }

    public class Location {
        /**
         * Both coordinates stay strings; callers parse them.
         */
        private String lat;//纬度
        private String lng;//经度

        public String getLat() {
            return lat;
        }

        public String getLng() {
            return lng;
        }
    }
}
