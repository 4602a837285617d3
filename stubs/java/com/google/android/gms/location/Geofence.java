/*
 * Stand-in for Google Play services' Geofence (play-services-location): a circle around a point with
 * the transitions it reports.
 */
package com.google.android.gms.location;

public interface Geofence {

    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    int GEOFENCE_TRANSITION_DWELL = 4;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private final Circle circle = new Circle();

        public Builder setRequestId(String requestId) {
            circle.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            circle.latitude = latitude;
            circle.longitude = longitude;
            circle.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long millis) {
            circle.expiration = millis;
            return this;
        }

        public Builder setTransitionTypes(int types) {
            circle.transitionTypes = types;
            return this;
        }

        public Builder setLoiteringDelay(int millis) {
            circle.loiteringDelay = millis;
            return this;
        }

        /**
         * Nothing is checked, unlike Play services, which throws when the id, region, expiration
         * or transitions are unset.
         */
        public Geofence build() {
            return circle;
        }
    }

    final class Circle implements Geofence {
        String requestId;
        double latitude;
        double longitude;
        float radius;
        long expiration = NEVER_EXPIRE;
        int transitionTypes;
        int loiteringDelay;

        @Override
        public String getRequestId() {
            return requestId;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Geofence && requestId != null && requestId.equals(((Geofence) o).getRequestId());
        }

        @Override
        public int hashCode() {
            return requestId == null ? 0 : requestId.hashCode();
        }

        @Override
        public String toString() {
            return "Geofence[" + requestId + " " + latitude + "," + longitude + " r=" + radius + "]";
        }
    }
}
