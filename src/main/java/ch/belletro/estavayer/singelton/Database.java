/*
 * Locates a single SQLite file in external app storage when Manager reports it, otherwise in the
 * package data directory, and records whether it exists and when it was last modified. A
 * default-preferences flag marks that the file should be refreshed on the next launch. Downloads
 * and header fetches go to Downloader, which reports the outcome under the success and error
 * notification names it is given. Query methods open the file, run raw SQL, copy columns into
 * public fields of GenericShort or Generic by reflection, driven by a map from field name to
 * column name, and close it again. Map values in square brackets are follow-up queries, run
 * separately after the main rows are loaded.
 */
package ch.belletro.estavayer.singelton;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import ch.belletro.estavayer.App;
import ch.belletro.estavayer.Constants;
import ch.belletro.estavayer.R;
import ch.belletro.estavayer.object.Generic;
import ch.belletro.estavayer.object.GenericShort;
import ch.belletro.estavayer.util.Downloader;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Database {

	/**
	 * Holder idiom: the instance is built on the first call to sharedInstance(), and class
	 * initialisation guarantees that happens once.
	 */
	private static class DatabaseHolder {
		private final static Database instance = new Database();
	}
	
	/**
	 * Reassigned by every open() and released by close(); each query method opens and closes it
	 * itself, so getGeneric closes before getMediaWithQuery opens it again.
	 */
	private SQLiteDatabase db = null;
	private String databasePath;
	
	/**
	 * Set only when the file was found at construction; stays null otherwise.
	 */
	public Date databaseDate;
	public Boolean isDatabaseFounded = false;
	
	private Database() {
		checkDatabase();
		System.out.println(databasePath);
	}
	
	public static Database sharedInstance() {      
		return DatabaseHolder.instance;   
	}
	
	/**
	 * Both branches end the path with kDatabaseFileName, so downloads and queries use the same
	 * file.
	 */
	private void checkDatabase() {
		try {
			if (Manager.sharedInstance().hasExternalStorage)
				// Using external storage
				databasePath = App.getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + Constants.kDatabaseFileName;
			else
				// Using internal storage
				databasePath = App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0).applicationInfo.dataDir + File.separator + Constants.kDatabaseFileName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		File file = new File(databasePath);
		
		// When the file is missing, isDatabaseFounded stays false and databaseDate stays null.
		if ( file.exists() ) {
			isDatabaseFounded = true;
			// Last time database has been modified
			databaseDate = new Date(file.lastModified());
		}
	}
	
	public void notifyDatabaseUpdateForNextLaunch() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(Constants.kUserDatabaseNeedUpdate, true);
		editor.commit();
	}
	
	public void disableDatabaseUpdateForNextLaunch() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(Constants.kUserDatabaseNeedUpdate, false);
		editor.commit();
	}
	
	/**
	 * Reads false when neither notify nor disable has ever written the key.
	 */
	public Boolean isDatabaseUpdateNeeded() {
		if ( PreferenceManager.getDefaultSharedPreferences(App.getContext()).getBoolean(Constants.kUserDatabaseNeedUpdate, false) )
			return true;
			
		return false;
	}
	
	/**
	 * Writes to databasePath, the same path open() reads.
	 */
	public void downloadDatabase() {
		Downloader downloader = new Downloader(Constants.kNotificationDatabaseDownloadSuccess, Constants.kNotificationDatabaseDownloadError);
		downloader.startDownload(App.getContext().getString(R.string.kUrlDatabase), databasePath);
	}


	/**
	 * Requests only the HTTP header of the database URL; the result arrives under the date
	 * notification names.
	 */
	public void downloadDatabaseOnlineDate() {
		Downloader downloader = new Downloader(Constants.kNotificationDatabaseDateSuccess, Constants.kNotificationDatabaseDateError);
		downloader.getHTTPHeader(App.getContext().getString(R.string.kUrlDatabase));
	}

	private void open() {
		// The flags leave out OPEN_READONLY, so the file opens read-write, without a localized
		// collator.
		db = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}
	
	private void close() {
		db.close();
	}

	/**
	 * Map keys are GenericShort field names and values are result column names. A first pass
	 * resolves each pair to a field index and up to two column indexes; a second pass fills one
	 * object per row, then fills partnerRank.
	 */
	public ArrayList<GenericShort> getGenericShortArray(String query,
			HashMap<String, String> genericShortMatchingObjectDatabase) {
		ArrayList<GenericShort> genericShortArray = new ArrayList<GenericShort>();
		GenericShort genericShort;
		String object;
		Field[] fields = GenericShort.class.getFields();
		int[] indexFieldsVariable;
		int[][] indexColumnVariable;
		Cursor cursor;
		int i, j, pairIndex;
		
		open();
		
		cursor = db.rawQuery(query, null);
		indexFieldsVariable = new int[genericShortMatchingObjectDatabase.size()];
		indexColumnVariable = new int[genericShortMatchingObjectDatabase.size()][2];

		cursor.moveToFirst();
		
		pairIndex = 0;
        @SuppressWarnings("rawtypes")
		Iterator it = genericShortMatchingObjectDatabase.entrySet().iterator();
		while (it.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, String> pairs = (Map.Entry<String, String>)it.next();
			
			// -1 means no column; it stays -1 unless the column name is in the result and the key
			// names a field.
			indexColumnVariable[pairIndex][0] = -1;
			indexColumnVariable[pairIndex][1] = -1;
			
			for ( i = 0 ; i < cursor.getColumnCount(); i++ ) {
				if ( pairs.getValue().equals(cursor.getColumnName(i)) ) {
					for ( j = 0 ; j < fields.length ; j++ ) {
						if ( fields[j].getName().equals(pairs.getKey()) ) {
							// A joined query can return one column name twice. For columns [id,
							// name, id] and pair ID→id, the slots become {0, 2}; a third duplicate
							// would overwrite slot 1.
							if ( indexColumnVariable[pairIndex][0] == -1 )
								indexColumnVariable[pairIndex][0] = i;
							else
								indexColumnVariable[pairIndex][1] = i;
							
							indexFieldsVariable[pairIndex] = j;
						}
					}
				}
			}
			
			pairIndex++;
	    }
        
        // moveToFirst was only needed to read column names; stepping back lets the moveToNext loop
        // visit row 0. On an empty result the loop body never runs.
        cursor.moveToPrevious();
        
		while ( cursor.moveToNext() ) {
			genericShort = new GenericShort();
			
			pairIndex = 0;
			it = genericShortMatchingObjectDatabase.entrySet().iterator();
		    while (it.hasNext()) {
		        Map.Entry<String, String> pairs = (Map.Entry<String, String>)it.next();
		        
		        for ( i = 0 ; i < 2 ; i++ ) {
					if ( indexColumnVariable[pairIndex][i] != -1 ) {
						try {
							object = cursor.getString(indexColumnVariable[pairIndex][i]);
							if ( object == null ) object = "";

							// Writes only while the field is still "". The first column wins,
							// unless it is null or empty; then the second fills it. A null field
							// throws here, and the exception is caught, so the pair is skipped for
							// that row.
							if ( fields[indexFieldsVariable[pairIndex]].get(genericShort).equals("") ) fields[indexFieldsVariable[pairIndex]].set(genericShort, object);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				pairIndex++;
		    }
		    
		    // Runs only once every mapped field of this row is set.
		    genericShort.computeDistance();

		    // Set rank to 99 if there is no partner
			if ( genericShort.partnerRank.equals("") ) genericShort.partnerRank = "99";
			
			genericShortArray.add(genericShort);
		}
		
		cursor.close();
		close();
		
		return genericShortArray;
	}
	
	/**
	 * Only bracketed map values are used. Each one runs as its own query, and its i-th row goes
	 * into the i-th list element. The query must return rows in the list's order and no more rows
	 * than the list holds, or get() throws.
	 */
	public void queryGenericShortArray(ArrayList<GenericShort> genericShortArray,
			HashMap<String, String> genericShortMatchingObjectDatabase) {
		Field[] fields = GenericShort.class.getFields();
		int[] indexFieldsVariable;
		int pairIndex, j, m;
		
		indexFieldsVariable = new int[genericShortMatchingObjectDatabase.keySet().size()];

		pairIndex = 0;
        @SuppressWarnings("rawtypes")
		Iterator it = genericShortMatchingObjectDatabase.entrySet().iterator();
		while (it.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, String> pairs = (Map.Entry<String, String>)it.next();
			
			for ( j = 0 ; j < fields.length ; j++ ) {
				if ( fields[j].getName().equals(pairs.getKey()) ) {
					indexFieldsVariable[pairIndex] = j;
					break;
				}
			}
			
			pairIndex++;
	    }
        
        pairIndex = 0;
		it = genericShortMatchingObjectDatabase.entrySet().iterator();
	    while (it.hasNext()) {
	        Map.Entry<String, String> pairs = (Map.Entry<String, String>)it.next();

	        String query = pairs.getValue();
			
			// Values between brackets are sub-queries
			if ( query.startsWith("[") ) {
				// Drops the first and last characters, so "[SELECT x FROM t]" becomes "SELECT x
				// FROM t".
				query = query.substring(1, query.length()-1);
				ArrayList<String> resultArray = getArrayResult(query);
				
				m = 0;
				for ( String object : resultArray ) {
					GenericShort genericShort = genericShortArray.get(m);
					try {
						fields[indexFieldsVariable[pairIndex]].set(genericShort, object);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}

					m++;
				}
			}
			
			pairIndex++;
	    }
	    
		return;
	}

	/**
	 * Reads only the first row; it returns null when the query yields no rows. Map keys are
	 * Generic field names and values are column names.
	 */
	public Generic getGeneric(String query, HashMap<String, String> genericMatchingObjectDatabase, String mediaPictureQuery) {

		Generic generic = null;
		Field[] fields = Generic.class.getFields();
		Cursor cursor;
		int i, j;
		
		open();
		
		cursor = db.rawQuery(query, null);

		if ( cursor.moveToNext() ) {
			generic = new Generic();
			
			@SuppressWarnings("rawtypes")
			Iterator it = genericMatchingObjectDatabase.entrySet().iterator();
			while (it.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, String> pairs = (Map.Entry<String, String>)it.next();
				for ( i = 0 ; i < cursor.getColumnCount(); i++ ) {
					if ( pairs.getValue().equals(cursor.getColumnName(i)) ) {
						for ( j = 0 ; j < fields.length ; j++ ) {
							if ( fields[j].getName().equals(pairs.getKey()) ) {
								try {
									String object = cursor.getString(i);
									if ( object == null ) object = "";
									
									// The ID is only set if not already set
									if ( pairs.getKey().equals("ID") ) {
										// ID keeps the first value it receives. Other fields are
										// overwritten only by a non-empty column, so a later empty
										// duplicate column does not erase them. A null column
										// throws on the getString check and is caught, leaving the
										// field unchanged.
										if ( fields[j].get(generic).equals("") ) fields[j].set(generic, object);
									} else if ( !cursor.getString(i).equals("") ) {
										fields[j].set(generic, object);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Stops at the first field with the key's name.
								break;
							}
						}
					}
				}
			}
			
			// Closed before the media lookup, because getMediaWithQuery opens its own connection
			// through getResult.
			cursor.close();
			close();
			
			// Set rank to 99 if there is no partner
			if ( generic.partnerRank.equals("") ) generic.partnerRank = "99";
			
			// Media are keyed by partnerID when one is present, otherwise by the object's own ID.
			if ( !generic.partnerID.equals("") ) {
				generic.mediaUrlArray = getMediaWithQuery(mediaPictureQuery, generic.partnerID);
			} else {
				generic.mediaUrlArray = getMediaWithQuery(mediaPictureQuery, generic.ID);
			}
		} else {
			cursor.close();
			close();
		}
		
		return generic;
	}

	/**
	 * Only bracketed values containing "$ID$" are run. Text from that marker to the last '$' names
	 * a field whose value replaces it. For example, "SELECT n FROM t WHERE id='$ID$'" with ID "42"
	 * becomes "...id='42'". If the name matches no field, the placeholder stays in the query.
	 */
	public void queryGeneric(Generic generic, HashMap<String, String> genericMatchingObjectDatabase) {
		Field[] fields = Generic.class.getFields();
		
		@SuppressWarnings("rawtypes")
		Iterator it = genericMatchingObjectDatabase.entrySet().iterator();
		while (it.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, String> pairs = (Map.Entry<String, String>)it.next();

	        String query = pairs.getValue();
			
			// Values between brackets are sub-queries
			if ( query.startsWith("[") ) {
				query = query.substring(1, query.length()-1);
				
				int startRange = query.indexOf("$ID$");
				if ( startRange == -1 )
					continue;
				
				int endRange = query.lastIndexOf("$");
				int range = endRange - startRange;
				if ( range == 0 ) continue;
				String variable = query.substring(startRange+1, endRange);

				// Replace the placeholder with the value of the matching field
				for ( int j = 0 ; j < fields.length ; j++ ) {
					if ( fields[j].getName().equals(variable) ) {
						try {
							query = query.substring(0, startRange) + fields[j].get(generic) + query.substring(endRange+1, query.length());
							break;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				ArrayList<ArrayList<String>> resultArray = getResult(query);

				// Every column of every row is joined with " \n ", so rows "a" and "b" give "a \n
				// b" once the trailing separator is cut.
				String concatResult = "";
				for ( ArrayList<String> result : resultArray ) {
					for ( String object : result ) {
						concatResult += object + " \n ";
					}
				}

				// Remove last " \n "
				if ( !concatResult.equals("") ) concatResult = concatResult.substring(0, concatResult.length() - 3);
				
				for ( int j = 0 ; j < fields.length ; j++ ) {
					if ( fields[j].getName().equals(pairs.getKey()) ) {
						try {
							fields[j].set(generic, concatResult);
							break;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
	    }
	    
	    return;
	}

	/**
	 * With a null query, it selects media URLs by the ID, with single quotes doubled. Otherwise
	 * the span from the first '$' to the last '$' is replaced by the raw ID. For example, "SELECT
	 * url FROM m WHERE id='$X$'" with ID 7 becomes "...id='7'".
	 */
	public ArrayList<String> getMediaWithQuery(String _query, String ID) {
		ArrayList<String> mediaUrlArray = new ArrayList<String>();

		ArrayList<ArrayList<String>> array = null;

		if ( _query == null )
			array = getResult("SELECT " + Constants.kMediaPictureUrlColumn + " FROM " + Constants.kMediaTable + " WHERE id='" + String.valueOf(ID).replace("'", "''") + "' ORDER BY " + Constants.kMediaPictureUrlColumn);
		else {

			String query = _query;
			
			int startRange = query.indexOf("$");
			int endRange = query.lastIndexOf("$");
			int range = endRange - startRange;
			if ( range != 0 ) {
				query = query.substring(0, startRange) + ID + query.substring(endRange+1, query.length());

				array = getResult(query);
			}
		}


		for ( ArrayList<String> result : array ) {
			for ( String mediaUrl : result ) {

				// Skip logos and empty urls
				int logoRange = mediaUrl.lastIndexOf("/200x200.png");
				// Skips URLs containing "/200x200.png" and empty ones, and drops repeats. The
				// order of first appearance is kept.
				if ( logoRange == -1 && !mediaUrl.equals("") ) {

					Boolean alreadyThere = false;
					for ( String url : mediaUrlArray ) {
						if ( url.equals(mediaUrl) )
							alreadyThere = true;
					}

					if ( !alreadyThere )
						mediaUrlArray.add(mediaUrl);
				}
			}
		}
		
		return mediaUrlArray;
	}
	
	/**
	 * Returns only the first column of each row, with null read as "". On an exception it returns
	 * the rows read so far, and finally always closes.
	 */
	public ArrayList<String> getArrayResult(String query) {

	    ArrayList<String> resultArray = new ArrayList<String>();
	    
	    try {
	    	open();
	    	
	        Cursor cursor = db.rawQuery(query, null);
	        
	        while ( cursor.moveToNext() ) {
	            String object = cursor.getString(0);
	            if ( object == null ) object = "";
	            resultArray.add(object);
	        }
	        
	        cursor.close();
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	    	close();
	    }
	    
	    return resultArray;
	}
	
	/**
	 * Returns every column of every row, each null read as "". An exception leaves the rows
	 * collected so far, and the connection is closed in every case.
	 */
	public ArrayList<ArrayList<String>> getResult(String query) {

	    ArrayList<ArrayList<String>> resultArray = new ArrayList<ArrayList<String>>();
	    
	    try {
	    	open();
	    	
	        Cursor cursor = db.rawQuery(query, null);
	        
	        while ( cursor.moveToNext() ) {
	            ArrayList<String> set = new ArrayList<String>();
	            resultArray.add(set);
	            
	            for ( int i = 0 ; i < cursor.getColumnCount() ; i++ ) {
		            String object = cursor.getString(i);
		            if ( object == null ) object = "";
		            set.add(object);
	            }
	        }
	        
	        cursor.close();
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	    	close();
	    }
	    
	    return resultArray;
	}
}
