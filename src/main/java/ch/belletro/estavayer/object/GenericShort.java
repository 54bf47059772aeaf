/*
 * Holds the summary fields shared by every listed item, such as names, coordinates, schedule and
 * route figures. All of them are strings except the enabled flag and the computed distance. Items
 * can be sorted by several static comparators, which the nested enum exposes as constants.
 * computeDistance fills distance from the device position held by the Manager singleton, so it
 * must run before sorting by distance gives a meaningful order. The object moves between Android
 * components as a Parcel, and writeToParcel and the private parcel constructor share one field
 * order.
 */
package ch.belletro.estavayer.object;

import android.os.Parcel;
import android.os.Parcelable;

import ch.belletro.estavayer.singelton.Manager;

import java.util.Comparator;

public class GenericShort implements Parcelable
{
    /**
     * Each string comparator uses String.compareTo, which is case-sensitive and lexicographic. For
     * example, a duration of "10" sorts before "9" because '1' precedes '9'. A null field in
     * either item throws.
     */
    public static Comparator<GenericShort> CompareByName = new Comparator<GenericShort>()
    {
        public int compare(GenericShort g1, GenericShort g2)
        {
            return g1.name1.compareTo(g2.name1);
        }
    };

    public static Comparator<GenericShort> CompareByPartnerRank = new Comparator<GenericShort>()
    {
        public int compare(GenericShort g1, GenericShort g2)
        {
            return g1.partnerRank.compareTo(g2.partnerRank);
        }
    };

    /**
     * Sorts by ascending distance, nearest first.
     */
    public static Comparator<GenericShort> CompareByDistance = new Comparator<GenericShort>()
    {
        public int compare(GenericShort g1, GenericShort g2)
        {
            // Boxing the primitives lets Double.compareTo order them. Items whose distance was
            // never computed keep the default of 0 and therefore sort first.
            Double a = g1.distance;
            Double b = g2.distance;
            return a.compareTo(b);
        }
    };

    public static Comparator<GenericShort> CompareByDate = new Comparator<GenericShort>()
    {
        public int compare(GenericShort h1, GenericShort h2)
        {
            return h1.date.compareTo(h2.date);
        }
    };

    public static Comparator<GenericShort> CompareByDuration = new Comparator<GenericShort>()
    {
        public int compare(GenericShort f1, GenericShort f2)
        {
            return f1.duration.compareTo(f2.duration);
        }
    };

    public static Comparator<GenericShort> CompareByUpHill = new Comparator<GenericShort>()
    {
        public int compare(GenericShort h1, GenericShort h2)
        {
            return h1.upHill.compareTo(h2.upHill);
        }
    };

    public static Comparator<GenericShort> CompareByRealDistance = new Comparator<GenericShort>()
    {
        public int compare(GenericShort i1, GenericShort i2)
        {
            return i1.realDistance.compareTo(i2.realDistance);
        }
    };

    public static Comparator<GenericShort> CompareByDifficulty = new Comparator<GenericShort>()
    {
        public int compare(GenericShort h1, GenericShort h2)
        {
            return h1.difficulty.compareTo(h2.difficulty);
        }
    };

    public Boolean enabled;
    public String ID;
    public String _type;
    public String name1;
    public String name2;
    public String description;
    public String thumbnailUrl;
    public String latitude;
    public String longitude;
    /**
     * Kilometres from the device position, as set by computeDistance. It stays 0 when no position
     * or no coordinates are known.
     */
    public double distance;
    public String partnerRank;
    public String category;
    public String date;
    public String dateFrom;
    public String dateTo;
    public String regionLocation;
    public String duration;
    public String realDistance;
    public String downHill;
    public String upHill;
    public String maxAltitude;
    public String minAltitude;
    public String difficulty;

    public GenericShort() {
        this.enabled = true;
        this.ID = "";
        this._type = "";
        this.name1 = "";
        this.name2 = "";
        this.description = "";
        this.thumbnailUrl = "";
        this.latitude = "";
        this.longitude = "";
        this.distance = 0;
        this.partnerRank = "";
        this.category = "";
        this.date = "";
        this.dateFrom = "";
        this.dateTo = "";
        this.regionLocation = "";
        this.duration = "";
        this.realDistance = "";
        this.downHill = "";
        this.upHill = "";
        this.maxAltitude = "";
        this.minAltitude = "";
        this.difficulty = "";
    }

    public void computeDistance() {

        // Distance à partir de la localisation au point courant
        this.distance = 0;
        // The distance was reset to 0 just above, so when the singleton reports no position, or
        // either coordinate string is empty, the item ends with 0.
        if (Manager.sharedInstance().isLocalizationFounded) {
            double lat = Manager.sharedInstance().myLatitude;
            double lon = Manager.sharedInstance().myLongitude;
            if (!this.latitude.equals("") && !this.longitude.equals("")) {
                // Float.valueOf parses the stored text, so a non-numeric coordinate throws
                // NumberFormatException. Both the item and device coordinates are converted from
                // degrees to radians.
                double latA = (Math.PI * Float.valueOf(this.latitude) / 180);
                double lonA = (Math.PI * Float.valueOf(this.longitude) / 180);
                double latB = (Math.PI * lat / 180);
                double lonB = (Math.PI * lon / 180);
                double R = 6371;
                // Uses the spherical law of cosines with an Earth radius of 6371 km; the two
                // cosine products expand cos(latA)cos(latB)cos(lonA-lonB). For example, two
                // equator points one degree of longitude apart give acos(cos 1°) = 0.01745 rad,
                // and 0.01745 × 6371 is about 111.2 km.
                this.distance = R * Math.acos((Math.cos(latA) * Math.cos(latB) * Math.cos(lonA) * Math.cos(lonB)) + (Math.cos(latA) * Math.sin(lonA) * Math.cos(latB) * Math.sin(lonB)) + (Math.sin(latA) * Math.sin(latB)));
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // Stores true as 0 and false as 1, and the parcel constructor reverses this; Generic uses
        // the same encoding.
        out.writeInt(this.enabled?0:1);
        out.writeString(this._type);
        out.writeString(this.ID);
        out.writeString(this.name1);
        out.writeString(this.name2);
        out.writeString(this.description);
        out.writeString(this.thumbnailUrl);
        out.writeString(this.latitude);
        out.writeString(this.longitude);
        out.writeDouble(this.distance);
        out.writeString(this.partnerRank);
        out.writeString(this.category);
        // The order here is date, dateTo, dateFrom. Generic writes these three in another order,
        // so the two layouts are not interchangeable.
        out.writeString(this.date);
        out.writeString(this.dateTo);
        out.writeString(this.dateFrom);
        out.writeString(this.regionLocation);
        out.writeString(this.duration);
        out.writeString(this.realDistance);
        out.writeString(this.downHill);
        out.writeString(this.upHill);
        out.writeString(this.maxAltitude);
        out.writeString(this.minAltitude);
        out.writeString(this.difficulty);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Inserting or moving a field
     * on only one side shifts every later read.
     */
    private GenericShort(Parcel in) {
        this.enabled = in.readInt()==0?true:false;
        this._type = in.readString();
        this.ID = in.readString();
        this.name1 = in.readString();
        this.name2 = in.readString();
        this.description = in.readString();
        this.thumbnailUrl = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.distance = in.readDouble();
        this.partnerRank = in.readString();
        this.category = in.readString();
        this.date = in.readString();
        this.dateTo = in.readString();
        this.dateFrom = in.readString();
        this.regionLocation = in.readString();
        this.duration = in.readString();
        this.realDistance = in.readString();
        this.downHill = in.readString();
        this.upHill = in.readString();
        this.maxAltitude = in.readString();
        this.minAltitude = in.readString();
        this.difficulty = in.readString();
    }

    public static final Parcelable.Creator<GenericShort> CREATOR = new Parcelable.Creator<GenericShort>() {
        public GenericShort createFromParcel(Parcel in) {
            return new GenericShort(in);
        }

        public GenericShort[] newArray(int size) {
            return new GenericShort[size];
        }
    };

    /**
     * Lets callers choose a sort order by enum constant. Each constant holds the matching static
     * comparator above and returns it as a raw Comparator, so callers use it without type checks.
     */
    public enum Comparators {
        COMPARE_BY_NAME(GenericShort.CompareByName),
        COMPARE_BY_PARTNER_RANK(GenericShort.CompareByPartnerRank),
        COMPARE_BY_DISTANCE(GenericShort.CompareByDistance),
        COMPARE_BY_DATE(GenericShort.CompareByDate),
        COMPARE_BY_DURATION(GenericShort.CompareByDuration),
        COMPARE_BY_UPHILL(GenericShort.CompareByUpHill),
        COMPARE_BY_REAL_DISTANCE(GenericShort.CompareByRealDistance),
        COMPARE_BY_DIFFICULTY(GenericShort.CompareByDifficulty);

        private Comparator comparator;

        private Comparators(Comparator comparator) {
            this.comparator = comparator;
        }

        public Comparator getComparator() {
            return this.comparator;
        }
    }
}
