/*
 * Extends the short record with contact, media and partner details, and makes the full record
 * parcelable by itself. Its writeToParcel writes every subclass field first and then writes the
 * base-class fields again. The private parcel constructor reads them back in that same sequence,
 * so the two methods form one fixed layout that must change together. In both constructors the
 * base constructor runs first, and its defaults are then overwritten.
 */
package ch.belletro.estavayer.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Generic extends GenericShort implements Parcelable {
    public String street;
    public String streetNb;
    public String zip;
    public String city;
    public String country;
    public String email;
    public String internet;
    public String telephone;
    public String fax;
    public String gsm;
    public String skype;
    public String facebook;
    public String twitter;
    public String pdf;
    public String teaser;
    public String services;
    public String virtualCity;
    public String videoLink;
    public String label;
    public String partnerID;
    /**
     * Null after the default constructor but a list after unparcelling, because the parcel
     * constructor always creates a fresh list before filling it.
     */
    public ArrayList<String> mediaUrlArray;
    public String webUrl;

    /**
     * The base constructor has already set the shared fields to empty strings; this constructor
     * sets them again along with every contact field. The enabled and distance fields keep the
     * base values of true and 0.
     */
    public Generic() {
        super();

        this.ID = "";
        this._type = "";
        this.category = "";
        this.name1 = "";
        this.name2 = "";
        this.street = "";
        this.streetNb = "";
        this.zip = "";
        this.city = "";
        this.country = "";
        this.email = "";
        this.internet = "";
        this.telephone = "";
        this.fax = "";
        this.gsm = "";
        this.skype = "";
        this.facebook = "";
        this.twitter = "";
        this.pdf = "";
        this.teaser = "";
        this.description = "";
        this.services = "";
        this.virtualCity = "";
        this.videoLink = "";
        this.thumbnailUrl = "";
        this.latitude = "";
        this.longitude = "";
        this.label = "";
        this.partnerID = "";
        this.mediaUrlArray = null;
        this.webUrl = "";
    }

    /**
     * Static fields are hidden rather than overridden, so this is the creator found on Generic; it
     * rebuilds the object through the private parcel constructor below.
     */
    public static final Creator<Generic> CREATOR = new Creator<Generic>() {
        public Generic createFromParcel(Parcel in) {
            return new Generic(in);
        }

        public Generic[] newArray(int size) {
            return new Generic[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * Does not call the base writeToParcel. It writes the base fields itself, after the subclass
     * fields, and puts dateTo, dateFrom and date in a different order from the base class, so a
     * Generic parcel cannot be read by the base creator.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.street);
        out.writeString(this.streetNb);
        out.writeString(this.zip);
        out.writeString(this.city);
        out.writeString(this.country);
        out.writeString(this.email);
        out.writeString(this.internet);
        out.writeString(this.telephone);
        out.writeString(this.fax);
        out.writeString(this.gsm);
        out.writeString(this.skype);
        out.writeString(this.facebook);
        out.writeString(this.twitter);
        out.writeString(this.pdf);
        out.writeString(this.teaser);
        out.writeString(this.services);
        out.writeString(this.virtualCity);
        out.writeString(this.videoLink);
        out.writeString(this.label);
        out.writeString(this.partnerID);
        out.writeList(this.mediaUrlArray);
        out.writeString(this.webUrl);

        // Encodes true as 0 and false as 1, and the reader maps 0 back to true, so both sides must
        // keep this inverted convention. A null enabled throws here when it is unboxed.
        out.writeInt(this.enabled?0:1);
        out.writeString(this._type);
        out.writeString(this.ID);
        out.writeString(this.name1);
        out.writeString(this.name2);
        out.writeString(this.description);
        out.writeString(this.thumbnailUrl);
        out.writeString(this.latitude);
        out.writeString(this.longitude);
        // This is the only value written as a double, so the reader must call readDouble at
        // exactly this position or every later string shifts.
        out.writeDouble(this.distance);
        out.writeString(this.partnerRank);
        out.writeString(this.category);
        out.writeString(this.dateTo);
        out.writeString(this.dateFrom);
        out.writeString(this.date);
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
     * Reads in exactly the same order as writeToParcel.
     */
    private Generic(Parcel in) {
        // The implicit base constructor has already run and set the defaults; each read below
        // replaces one of them in the writer's order.
        this.street = in.readString();
        this.streetNb = in.readString();
        this.zip = in.readString();
        this.city = in.readString();
        this.country = in.readString();
        this.email = in.readString();
        this.internet = in.readString();
        this.telephone = in.readString();
        this.fax = in.readString();
        this.gsm = in.readString();
        this.skype = in.readString();
        this.facebook = in.readString();
        this.twitter = in.readString();
        this.pdf = in.readString();
        this.teaser = in.readString();
        this.services = in.readString();
        this.virtualCity = in.readString();
        this.videoLink = in.readString();
        this.label = in.readString();
        this.partnerID = in.readString();
        this.mediaUrlArray = new ArrayList<>();
        // Passing a null class loader means the default loader is used, which is enough for a list
        // that holds only strings.
        in.readList(this.mediaUrlArray,null);
        this.webUrl = in.readString();

        // A value of 0 means enabled, which matches the inverted encoding in writeToParcel.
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
        this.dateTo = in.readString();
        this.dateFrom = in.readString();
        this.date = in.readString();
        this.regionLocation = in.readString();
        this.duration = in.readString();
        this.realDistance = in.readString();
        this.downHill = in.readString();
        this.upHill = in.readString();
        this.maxAltitude = in.readString();
        this.minAltitude = in.readString();
        this.difficulty = in.readString();
    }
}
