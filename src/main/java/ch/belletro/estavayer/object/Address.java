/*
 * Holds a three-level address tree in which a City owns a list of Street objects and each Street
 * owns a list of House objects. Every level keeps its own name, longitude and latitude as text.
 * The classes carry no behaviour, so the code that fills them decides what the strings contain.
 */
package ch.belletro.estavayer.object;

import java.util.ArrayList;

public class Address {

    public static class House {
        public String name;
        public String longitude;
        public String latitude;

        public House() {
            super();
            this.name = "";
            this.longitude = "";
            this.latitude = "";
        }
    }

    public static class Street {
        public String ID;
        public String name;
        public String number;
        public String longitude;
        public String latitude;
        /**
         * Starts as an empty list rather than null, so callers can add houses without checking
         * first.
         */
        public ArrayList<House> houseArray;

        public Street() {
            super();
            this.ID = "";
            this.name = "";
            this.number = "";
            this.longitude = "";
            this.latitude = "";
            this.houseArray = new ArrayList<>();
        }
    }

    public static class City {
        public String name;
        public String zip;
        public String longitude;
        public String latitude;
        public ArrayList<Street> streetArray;

        public City() {
            super();
            this.name = "";
            this.zip = "";
            this.longitude = "";
            this.latitude = "";
            this.streetArray = new ArrayList<>();
        }

        /**
         * Uses the same defaults as the no-argument constructor; only the name is supplied.
         */
        public City(String _name) {
            super();
            this.name = _name;
            this.zip = "";
            this.longitude = "";
            this.latitude = "";
            this.streetArray = new ArrayList<>();
        }
    }
}
