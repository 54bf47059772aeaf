/*
 * Describes one category of items: its identifiers, the database table and query text used to load
 * it, the mappings between item fields and database names, the sort and filter options, and the
 * loaded list of short items. A copy constructor gives each copy its own collections. The type is
 * parcelable, and writeToParcel and the private parcel constructor share one field order. Each map
 * is written by hand as a count followed by key-value pairs. toMyObjects turns an array of
 * Parcelable values back into a typed array.
 */
package ch.belletro.estavayer.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

public class TypeData implements Parcelable {
    public String type;
    public String typeStringName;
    public String databaseTable;
    public String genericShortGenerationQuery;
    public String mediaPictureGenericQuery;
    public String databaseIDName;
    public ArrayList<String> objectSearch;
    public HashMap<String,String> genericShortMatchingObjectDatabase;
    public HashMap<String,String> genericMatchingObjectDatabase;
    public ArrayList<GenericShort> genericShortArray;
    public HashMap<String,String> sortElementMap;

    public ArrayList<String> allFilterCategoryArray;

    /**
     * Strings start empty but every collection starts null, so code that reads a fresh instance
     * must check the collections before using them.
     */
    public TypeData() {
        super();
        this.type = "";
        this.typeStringName = "";
        this.databaseTable = "";
        this.mediaPictureGenericQuery = "";
        this.genericShortGenerationQuery = "";
        this.databaseIDName = "";
        this.objectSearch = null;
        this.genericShortMatchingObjectDatabase = null;
        this.genericMatchingObjectDatabase = null;
        this.genericShortArray = null;
        this.sortElementMap = null;
        this.allFilterCategoryArray = null;
    }

    /**
     * Strings are copied by reference, since they are immutable, and each non-null collection is
     * copied into a new one, so adding or removing entries in the copy leaves the source
     * untouched. The GenericShort elements themselves are shared, not cloned, and a null source
     * collection stays null in the copy.
     */
    public TypeData(TypeData _typeData) {
        super();

        this.type = _typeData.type;
        this.typeStringName = _typeData.typeStringName;
        this.databaseTable = _typeData.databaseTable;
        this.genericShortGenerationQuery = _typeData.genericShortGenerationQuery;
        this.databaseIDName = _typeData.databaseIDName;
        this.mediaPictureGenericQuery = _typeData.mediaPictureGenericQuery;

        if (_typeData.objectSearch != null) {
            this.objectSearch = new ArrayList<>(_typeData.objectSearch);
        }
        if (_typeData.genericShortMatchingObjectDatabase != null) {
            this.genericShortMatchingObjectDatabase = new HashMap<>(_typeData.genericShortMatchingObjectDatabase);
        }
        if (_typeData.genericMatchingObjectDatabase != null) {
            this.genericMatchingObjectDatabase = new HashMap<>(_typeData.genericMatchingObjectDatabase);
        }
        if (_typeData.genericShortArray != null) {
            this.genericShortArray = new ArrayList<>(_typeData.genericShortArray);
        }
        if (_typeData.sortElementMap != null) {
            this.sortElementMap = new HashMap<>(_typeData.sortElementMap);
        }
        if (_typeData.allFilterCategoryArray != null) {
            this.allFilterCategoryArray = new ArrayList<>(_typeData.allFilterCategoryArray);
        }
    }

    public static final Creator<TypeData> CREATOR = new Creator<TypeData>() {
        public TypeData createFromParcel(Parcel in) {
            return new TypeData(in);
        }

        public TypeData[] newArray(int size) {
            return new TypeData[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.type);
        out.writeString(this.typeStringName);
        out.writeString(this.databaseTable);
        out.writeString(this.genericShortGenerationQuery);
        out.writeString(this.databaseIDName);
        out.writeString(this.mediaPictureGenericQuery);
        if (this.objectSearch != null) {
            out.writeList(this.objectSearch);
        } else {
            out.writeValue(this.objectSearch);
        }
        if (this.genericShortMatchingObjectDatabase != null) {
            // A non-null map is written as its entry count, then each key followed by its value,
            // in the map's iteration order. The constructor reads that count and rebuilds the map
            // with put.
            out.writeInt(this.genericShortMatchingObjectDatabase.size());
            for(String key: this.genericShortMatchingObjectDatabase.keySet())
            {
                out.writeString(key);
                out.writeString(this.genericShortMatchingObjectDatabase.get(key));
            }
        } else {
            out.writeValue(this.genericShortMatchingObjectDatabase);
        }
        if (this.genericMatchingObjectDatabase != null) {
            out.writeInt(this.genericMatchingObjectDatabase.size());
            for(String key: this.genericMatchingObjectDatabase.keySet())
            {
                out.writeString(key);
                out.writeString(this.genericMatchingObjectDatabase.get(key));
            }
        } else {
            out.writeValue(this.genericMatchingObjectDatabase);
        }
        if (this.genericShortArray != null) {
            // writeTypedList writes each element through its own writeToParcel, and the
            // constructor reads the elements back with GenericShort.CREATOR, so every element must
            // be written in the GenericShort layout.
            out.writeTypedList(this.genericShortArray);
        } else {
            out.writeValue(this.genericShortArray);
        }
        if (this.sortElementMap != null) {
            out.writeInt(this.sortElementMap.size());
            for(String key: this.sortElementMap.keySet())
            {
                out.writeString(key);
                out.writeString(this.sortElementMap.get(key));
            }
        } else {
            out.writeValue(this.sortElementMap);
        }
        if (this.allFilterCategoryArray != null) {
            out.writeList(this.allFilterCategoryArray);
        } else {
            out.writeValue(this.allFilterCategoryArray);
        }
    }

    /**
     * Reads the fields in the order writeToParcel writes them. Every collection is created before
     * it is filled, so a restored object has non-null lists and maps even where the default
     * constructor would leave them null.
     */
    private TypeData(Parcel in) {
        this.type = in.readString();
        this.typeStringName = in.readString();
        this.databaseTable = in.readString();
        this.genericShortGenerationQuery = in.readString();
        this.databaseIDName = in.readString();
        this.mediaPictureGenericQuery = in.readString();
        this.objectSearch = new ArrayList<>();
        in.readList(this.objectSearch,null);
        this.genericShortMatchingObjectDatabase = new HashMap<>();
        // The count comes first and the loop then reads that many key-value pairs. With a count of
        // 0 the map stays empty.
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            String data= in.readString();
            this.genericShortMatchingObjectDatabase.put(key, data);
        }
        this.genericMatchingObjectDatabase = new HashMap<>();
        size = in.readInt();
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            String data= in.readString();
            this.genericMatchingObjectDatabase.put(key, data);
        }
        this.genericShortArray = new ArrayList<>();
        in.readTypedList(this.genericShortArray, GenericShort.CREATOR);
        this.sortElementMap = new HashMap<>();
        size = in.readInt();
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            String data= in.readString();
            this.sortElementMap.put(key, data);
        }
        this.allFilterCategoryArray = new ArrayList<>();
        // A null class loader falls back to the default loader, which is enough for a list of
        // strings.
        in.readList(this.allFilterCategoryArray,null);
    }

    /**
     * System.arraycopy checks each element's runtime type as it stores it, so any element that is
     * not a TypeData throws ArrayStoreException. A null input array throws before anything is
     * copied, and an empty input returns an empty TypeData array.
     */
    public static TypeData[] toMyObjects(Parcelable[] parcelables) {
        TypeData[] objects = new TypeData[parcelables.length];
        System.arraycopy(parcelables, 0, objects, 0, parcelables.length);
        return objects;
    }
}
