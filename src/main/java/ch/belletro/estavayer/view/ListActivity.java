/*
 * Shows the enabled entries of one content type as a scrolling list with search, a single-choice
 * sort popup, a multi-choice category filter popup and a map button, and opens a detail, web or
 * PDF screen when an entry is tapped. onCreate copies the entries and builds the sort and filter
 * option lists, then initView wires every widget; onWindowFocusChanged places the two popups above
 * their buttons and runs the opening zoom once. genericShortArray is the visible list and
 * originalGenericShortArray the sorted snapshot that search and filter start from, while
 * selectedGeneric indexes the visible list for detail navigation. onActivityResult steps that
 * index when the detail screen asks for the next or previous entry, and onBackPressed reverses the
 * zoom before returning its result.
 */
package ch.belletro.estavayer.view;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.belletro.estavayer.Constants;
import ch.belletro.estavayer.R;
import ch.belletro.estavayer.object.Generic;
import ch.belletro.estavayer.object.GenericShort;
import ch.belletro.estavayer.object.TypeData;
import ch.belletro.estavayer.singelton.Database;
import ch.belletro.estavayer.singelton.Manager;
import ch.belletro.estavayer.util.BitmapScreenShot;
import ch.belletro.estavayer.util.RenderScript;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads four intent extras: 'type' selects the TypeData, 'headerLogo' a drawable id,
 * 'animationPreviousRect' a start rectangle as [x, y, width, height] for the zoom, and
 * 'useBitmapScreenShot' whether to show the shared screenshot behind the screen.
 */
public class ListActivity extends Activity {
	// UI
	private Context context;
	private RelativeLayout screenView;
	private LinearLayout headerLayout;
	private TextView titleTextView;
	private ImageView headerLogoImageView;	
	private LinearLayout searchHeaderLayout;
	private Button searchCancelButton;
	private ImageView screenBackgroundImageView;
	private ImageView screenImageView;
	private EditText searchEditText;
	private ListView genericListView;
	private GenericListAdapter genericListAdapter;
	private ListView sortListView;
	/**
	 * Single-choice adapter: checking one sort row unchecks all others.
	 */
	private ListAdapter sortListAdapter;
	private ListView filterListView;
	/**
	 * The filter adapter is built with isFilter true, so its rows toggle independently.
	 */
	private ListAdapter filterListAdapter;	private ImageButton searchButton;
	private ImageButton mapButton;
	private ImageButton filterButton;	
	private ImageButton sortButton;
	// data
	private TypeData typeData;
	/**
	 * 0 means no logo; initView then hides the logo view.
	 */
	private int headerLogoResource;
	/**
	 * When null, neither the opening zoom nor the closing zoom runs.
	 */
	private int[] animationPreviousRect = null;
	/**
	 * The list currently shown. The list adapter holds this very object, so code that assigns a
	 * new list to this field must also create and set a new adapter, as the filter and search
	 * cancel do.
	 */
	private ArrayList<GenericShort> genericShortArray;
	/**
	 * Snapshot of the enabled entries taken after the initial sort; search and filter always start
	 * from it, so their results keep that order.
	 */
	private ArrayList<GenericShort> originalGenericShortArray;
	/**
	 * Null unless the caller asked for the shared screenshot.
	 */
	private Bitmap screenBackgroundBitmap;
	/**
	 * Row 0 is always the no-sort label; rows 1 and up are sortElementMap keys.
	 */
	private ArrayList<String> sortArray;
	/**
	 * Row 0 is always the no-filter label; row i above 0 is compared with each entry's category
	 * when filtering.
	 */
	private ArrayList<String> filterArray;
	// anim
	private Boolean viewLoaded = false;
	/**
	 * Starting transform of the zoom, computed once and reused by onBackPressed to shrink the
	 * screen back into the same rectangle.
	 */
	float scaleX;
    float scaleY;
    float translateX;
    float translateY;	
	// state
	private int selectedGeneric;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		
		context = this;
		
		final Intent intent = getIntent();
		// The intent must carry extras containing a 'type' string; it selects the TypeData from
		// the Manager.
		String type = intent.getExtras().getString("type");
		genericShortArray = new ArrayList<GenericShort>();
		headerLogoResource = intent.getIntExtra("headerLogo", 0);
		animationPreviousRect = intent.getIntArrayExtra("animationPreviousRect");
		// When the flag is true the background comes from the BitmapScreenShot singleton, which
		// openGenericDetailActivity fills the same way before opening the detail screen.
		if(intent.getBooleanExtra("useBitmapScreenShot", false)) {
			screenBackgroundBitmap = BitmapScreenShot.sharedInstance().bitmap;
		} else {
			screenBackgroundBitmap = null;
		}
		typeData = Manager.sharedInstance().getTypeData(type);
		// keep only active generic short
		for(int i = 0; i < typeData.genericShortArray.size(); i++) {
			if(typeData.genericShortArray.get(i).enabled) {
				genericShortArray.add(typeData.genericShortArray.get(i));
			}
		}
		// sort array
		sortArray = new ArrayList<String>();
		// Sort labels are the map keys in the map's iteration order; the matching values name the
		// comparators used in applyCurrentSelectedSort.
		if(typeData.sortElementMap != null) {
		    Iterator<Map.Entry<String, String>> it = typeData.sortElementMap.entrySet().iterator();
		    while (it.hasNext()) {
		        Map.Entry<String, String> pairs = it.next();
		        sortArray.add(pairs.getKey());
		    }
		}
		// Inserted after the keys so index 0 is always the neutral row that ListAdapter preselects
		// and the sort scan skips.
		sortArray.add(0, context.getString(R.string.noSort));
		// filter array
		filterArray = new ArrayList<String>();
		if(typeData.allFilterCategoryArray != null) {
			for(int i = 0; i < typeData.allFilterCategoryArray.size(); i++) {
				filterArray.add(typeData.allFilterCategoryArray.get(i));
			}
		}
		// Same layout as the sort list, so filter row i lines up with filterArray.get(i) in
		// applyCurrentSelectedFilter.
		filterArray.add(0, context.getString(R.string.noFilter));
		
		// Must run after the lists above exist, because the adapters are built over them and the
		// sorts below go through genericListAdapter.
		initView();
		
		// automatic sort by name (by date for manifestations), then by partner rank
		if(!typeData.type.equals(Constants.kTypeManifestation)) {
			// The adapter sorts genericShortArray in place. The later rank sort is stable, so
			// within each partner rank the name or date order set here stays.
			genericListAdapter.sort(GenericShort.CompareByName);
		} else {
			genericListAdapter.sort(GenericShort.CompareByDate);
		}
		genericListAdapter.sort(GenericShort.CompareByPartnerRank);
		
		// Copied after sorting, so later search and filter results come out in this order.
		originalGenericShortArray = new ArrayList<GenericShort>(genericShortArray);
	}
	
	private void initView() {
		screenView = (RelativeLayout) findViewById(R.id.screenView);
		// Hidden at first; onWindowFocusChanged makes it visible when it starts the zoom-in.
		screenView.setVisibility(View.INVISIBLE);
		
		// Any touch on the screen closes an open sort or filter popup. Returning false lets the
		// touch continue to the views underneath.
		screenView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(filterListView.getVisibility() == View.VISIBLE) {
					hideFilter();
				}
				if(sortListView.getVisibility() == View.VISIBLE) {
					hideSort();
				}
				return false;
			}
		});
		
		screenBackgroundImageView = (ImageView) findViewById(R.id.screenBackgroundImageView);
		if(screenBackgroundBitmap != null) {
			screenBackgroundImageView.setImageDrawable(new BitmapDrawable(context.getResources(), screenBackgroundBitmap));
		}
		screenImageView = (ImageView) findViewById(R.id.screenImageView);
		// screenImageView normally shows the general background; showFilter and showSort put a
		// blurred snapshot there and the hide methods restore this image.
		screenImageView.setImageResource(Manager.sharedInstance().generalBackgroundImage);
		
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(typeData.typeStringName);
		
		headerLogoImageView = (ImageView) findViewById(R.id.headerLogoImageView);
		headerLogoImageView.setImageResource(headerLogoResource);
		// GONE, not INVISIBLE, so the missing logo takes no room in the header.
		if(headerLogoResource == 0) {
			headerLogoImageView.setVisibility(View.GONE);
		}
		
		searchHeaderLayout = (LinearLayout) findViewById(R.id.searchHeaderLayout);
		searchHeaderLayout.setVisibility(View.INVISIBLE);
		
		headerLayout = (LinearLayout) findViewById(R.id.headerLayout);
		
		searchCancelButton = (Button) findViewById(R.id.searchCancelButton);
		// Cancel empties the field, which fires the text watcher and refills the list from the
		// snapshot. It then installs a fresh copy of the snapshot with a new adapter, so the list
		// returns to the initial order with no filter while the sort and filter rows keep their
		// checks.
		searchCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	searchEditText.setText("");
            	hideKeyboard();
            	searchHeaderLayout.setVisibility(View.INVISIBLE);
            	genericShortArray.clear();
				// The old adapter still points at the old list object, hence the new adapter set
				// right after.
				genericShortArray = new ArrayList<GenericShort>(originalGenericShortArray);
               	genericListAdapter = new GenericListAdapter(context, 0, genericShortArray);
               	genericListView.setAdapter(genericListAdapter);
				genericListAdapter.notifyDataSetChanged();
            }
        });
		
		searchEditText = (EditText) findViewById(R.id.searchEditText);
		searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
            	// Posted so the keyboard request runs after this touch event has been handled.
            	searchEditText.post(new Runnable() {
            	    @Override
            	    public void run() {
            	    	showKeyboard();
            	    }
            	});
                return false;
            }
        });
		// Only Enter on key down is consumed, and it just hides the keyboard; every other key goes
		// on to the field.
		searchEditText.setOnKeyListener(new EditText.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
            	boolean ret = false;
                if( event.getAction() == KeyEvent.ACTION_DOWN ) {
                    switch( keyCode ) {
                        case KeyEvent.KEYCODE_ENTER: {
	                            hideKeyboard();
	                            ret = true;
                        	}
                    }
                }                
                return ret;
            }
        });
		searchEditText.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable s) {}
		    public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
		    // Case-sensitive substring match on name1 against the whole snapshot, so an active
		    // filter is not kept. The visible list is cleared and refilled in place, so the
		    // current adapter sees the change. An empty string matches every entry; "Port" matches
		    // "Le Port" but not "le port".
		    public void onTextChanged(CharSequence s, int start,int before, int count) {
				final String searchString = String.valueOf(searchEditText.getText());
		        genericShortArray.clear();
				for(GenericShort genericShort : originalGenericShortArray) {
					if(genericShort.name1.indexOf(searchString) != -1) {
						genericShortArray.add(genericShort);
					}
				}
				genericListAdapter.notifyDataSetChanged();
		    }
		});
		
		genericListAdapter = new GenericListAdapter(this, 0, genericShortArray);
		genericListView = (ListView) findViewById(R.id.genericListView);
		genericListView.setAdapter(genericListAdapter);
		// position indexes genericShortArray, the list the adapter currently shows.
		genericListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				// The adapter only stores this position; its getView does not read it.
				genericListAdapter.setSelectedPosition(position);
				selectedGeneric = position;
				
				// For these three types a non-partner entry (rank "99") opens the map on that one
				// place instead of the detail screen; partners and all other types go to
				// openGenericDetailActivity.
				if(typeData.type.equals(Constants.kTypeRestauration) || typeData.type.equals(Constants.kTypeHebergement) || typeData.type.equals(Constants.kTypeCommerce)) {
					if(genericShortArray.get(position).partnerRank.equals("99")) {
						Generic generic = null;
						 
						// A null databaseIDName means the type's data comes from a plist resource
						// rather than the database.
						if(typeData.databaseIDName != null) {
							String query;
							// Joins partners unless the type's own table is partners, as
							// openGenericDetailActivity does.
							if(!typeData.databaseTable.equals(Constants.kPartnerTable)) {
								// The entry ID is quoted with sqlEscapeString; table and column
								// names are inserted from typeData as they are. The LEFT JOIN
								// keeps the row when no partner matches.
								query = "SELECT *,partners.feed_id AS partnerID FROM "+typeData.databaseTable+" LEFT JOIN partners ON partners.source_id LIKE "+DatabaseUtils.sqlEscapeString(genericShortArray.get(position).ID)+" WHERE "+typeData.databaseTable+"."+typeData.databaseIDName+"="+DatabaseUtils.sqlEscapeString(genericShortArray.get(position).ID);
							} else { // if type is partners table, don't select partner table again
								query = "SELECT *,partners.feed_id AS partnerID FROM "+typeData.databaseTable+" WHERE "+typeData.databaseIDName+"="+DatabaseUtils.sqlEscapeString(genericShortArray.get(position).ID);
							}
							// getGeneric builds the object and queryGeneric then runs on it, so
							// the order of these two calls matters.
							generic = Database.sharedInstance().getGeneric(query, typeData.genericMatchingObjectDatabase, typeData.mediaPictureGenericQuery);
							Database.sharedInstance().queryGeneric(generic, typeData.genericMatchingObjectDatabase);
						} else {
							// if no sqlite connect is declared, load from plist
							// open source shortGeneric plist file
							try (InputStream is = context.getResources().openRawResource(context.getResources().getIdentifier(typeData.genericShortGenerationQuery, null, context.getPackageName()))) {
								// get all fileds of Generic object
								Field fields[] = Generic.class.getFields();
								NSObject tmpObject = PropertyListParser.parse(is);     
	    						// force NSArray type
					        	NSArray array = (NSArray)tmpObject;	
					        	NSObject[] item = array.getArray();
								// for each item
					        	for (NSObject obj : item) {
					        		// Items that are not dictionaries are skipped. A dictionary
					        		// whose "ID" text equals the entry ID fills a new Generic:
					        		// each key that names a public Generic field sets it to the
					        		// value's text, and other keys are ignored. When several
					        		// dictionaries match, the last one wins.
					        		if(obj.getClass().equals(NSDictionary.class)) {
					        			NSDictionary dict = (NSDictionary) obj;
					        			if(genericShortArray.get(position).ID.equals(dict.get("ID").toString())) {
							        		generic = new Generic();
								        	Iterator<Map.Entry<String, NSObject>> it = dict.entrySet().iterator();
								        	// for each key/value pair
								            while (it.hasNext()) {
								                Map.Entry<String, NSObject> pairs = it.next();
								                // set to generic object value with field
								                for(int i=0; i<fields.length; i++) {
								                	// if fields matches pair key
								                	if(fields[i].getName().equals(pairs.getKey())) {
								                		try {
															// A field that cannot take a String makes set throw
															// an exception this catch does not handle, which
															// ends the read in the outer catch.
															fields[i].set(generic, pairs.getValue().toString());
														} catch (IllegalAccessException e) {
															e.printStackTrace();
														}
								                		break;
								                	}
								                }
								            }
					        			}
					        		}
				        		}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						
						// create fake typeDataArray array with just one object
						ArrayList<TypeData> typeDataArray = new ArrayList<TypeData>();
						// generic is null here if no plist entry matched, and nothing opens. An
						// empty latitude or longitude shows the no-coordinate dialog instead of
						// the map.
						if(generic == null) return;
						if(!generic.longitude.equals("") && !generic.latitude.equals("")) { // if no coordinate, don't open map
							// A new TypeData is built from the manager's entry, retyped as a
							// single-place type and given a one-item list with name, coordinates
							// and rank, so the map receives only this place.
							TypeData _typeData = new TypeData(Manager.sharedInstance().getTypeData(typeData.type));
							_typeData .type = Constants.kTypeOneGeneric;
							GenericShort genericShort = new GenericShort();
							genericShort.name1 = generic.name1;
							genericShort.latitude = generic.latitude;
							genericShort.longitude = generic.longitude;
							genericShort.partnerRank = generic.partnerRank;
							_typeData.genericShortArray  = new ArrayList<GenericShort>();
							_typeData.genericShortArray.add(genericShort);
							typeDataArray.add(_typeData);						

							Intent intent = new Intent("ch.belletro.estavayer.view.MapActivity");
							// MapActivity receives the list as a Parcelable array.
							intent.putExtra("typeDataArray", (Parcelable[]) typeDataArray.toArray(new TypeData[typeDataArray.size()]));
							ListActivity.this.startActivity(intent);		
						} else {
							// Informational only: OK just closes the dialog and nothing opens.
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
							alertDialog.setTitle(context.getString(R.string.information))
							.setMessage(context.getString(R.string.no_coordinate))
							.setCancelable(false)
							.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							})
							.create()
							.show();
						}
					} else {
						// 0 is the animation direction used for a plain tap.
						openGenericDetailActivity(0);	
					}
				} else {
					openGenericDetailActivity(0);
				}
			}
		});
		
		// isFilter false gives single-choice sort rows; the filter adapter below passes true for
		// multi-choice rows.
		sortListAdapter = new ListAdapter(this, R.layout.list_item_filter_sort, sortArray, false);
		sortListView = (ListView) findViewById(R.id.sortListView);
		sortListView.setAdapter(sortListAdapter);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				// Updates the checks and the sort button image; the popup stays open until the
				// button or a touch outside closes it.
				sortListAdapter.setSelectedPosition(position);
				sortListAdapter.notifyDataSetChanged();
				applyCurrentSelectedSort();
			}
		});
		sortListView.setVisibility(View.INVISIBLE);
		
		filterListAdapter = new ListAdapter(this, R.layout.list_item_filter_sort, filterArray, true);
		filterListView = (ListView) findViewById(R.id.filterListView);
		filterListView.setAdapter(filterListAdapter);
		filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				filterListAdapter.setSelectedPosition(position);
				filterListAdapter.notifyDataSetChanged();
				// The position is passed on so a tap on row 0 resets the list.
				applyCurrentSelectedFilter(position);
			}
		});
		filterListView.setVisibility(View.INVISIBLE);
		
		searchButton = (ImageButton) findViewById(R.id.searchButton);
		searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	searchEditText.post(new Runnable() {
            	    @Override
            	    public void run() {
            	    	showKeyboard();
            	    }
            	});
            	searchHeaderLayout.setVisibility(View.VISIBLE);
            	searchEditText.requestFocus();
            }
        });
		
		mapButton = (ImageButton) findViewById(R.id.mapButton);
		mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	ArrayList<TypeData> typeDataArray = new ArrayList<TypeData>();
            	// The map button shares the currently visible, filtered or searched list through a
            	// copy of typeData, so the type's own list stays whole.
            	TypeData mapTypeData = new TypeData(typeData);
            	// The map receives whatever list is visible now, including search or filter
            	// results.
            	mapTypeData.genericShortArray = genericShortArray;
				typeDataArray.add(mapTypeData);

				Intent intent = new Intent("ch.belletro.estavayer.view.MapActivity");
				intent.putExtra("typeDataArray", (Parcelable[]) typeDataArray.toArray(new TypeData[typeDataArray.size()]));
			    ListActivity.this.startActivity(intent);		
            }
        });

		
		filterButton = (ImageButton) findViewById(R.id.filterButton);
		filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The filter popup toggles only while the sort popup is hidden, so at most one
            	// popup is open; the sort button below follows the same rule.
            	if(sortListView.getVisibility() == View.INVISIBLE) {
	            	if(filterListView.getVisibility() == View.VISIBLE) {
	            		hideFilter();
	            	} else {
	            		showFilter();
	            	}
            	}
            }
        });

		
		sortButton = (ImageButton) findViewById(R.id.sortButton);
		sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(filterListView.getVisibility() == View.INVISIBLE) {
	            	if(sortListView.getVisibility() == View.VISIBLE) {
	            		hideSort();
	            	} else {
	            		showSort();
	            	}
            	}
            }
        });
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs once, on the first focus change, when views are laid out so their positions and
		// sizes are real.
		if(viewLoaded == false) {
			
			// A factor of 1 and an addition of 0 leave the computed heights unchanged; deltaWidth
			// is the right margin of both popups.
			final float empiricFactor = 1.f;
			final int empiricAdd = 0;
			final int deltaWidth = 5;
			int[] xy;
			int width;
			int height;
			int listHeight;
			int margin;

			xy = new int[2];			
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int screenWidth = size.x;
			int screenHeight = size.y;
			// The row height dimension in pixels divided by density gives it in dp.
			final int buttonHeight = (int) (getResources().getDimension(R.dimen.list_item_filter_sort_height) / getResources().getDisplayMetrics().density);
			
			// place each popup list just above its button
			sortButton.getLocationOnScreen(xy);
			width = xy[0];
			height = xy[1];
			// The popup height is the smaller of (rows + 1) row heights in dp and the list's
			// current height, then converted from dp to pixels. With 4 rows and 44 dp per row that
			// is 220 dp, 440 px at density 2, unless the list is already shorter.
			listHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (int)Math.min((sortArray.size()+1)*empiricFactor*buttonHeight, sortListView.getHeight()), getResources().getDisplayMetrics());
			margin = deltaWidth;
			RelativeLayout.LayoutParams layoutParamLandscape = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The left margin centres the popup on the button: x 500, button width 100 and list
			// width 300 give 400. The bottom margin is screenHeight minus (button y - 10), so the
			// list ends 10 px above the button. The top margin works out to button y - 10 -
			// listHeight, but never less than the header height.
			layoutParamLandscape.setMargins(width+(sortButton.getWidth()/2)-(sortListView.getWidth()/2), Math.max(screenHeight-(screenHeight-(height-10)+listHeight+empiricAdd), headerLayout.getHeight()), margin, screenHeight-(height-10));
			sortListView.setLayoutParams(layoutParamLandscape);
			
			filterButton.getLocationOnScreen(xy);
			width = xy[0];
			height = xy[1];
			listHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (int)Math.min((filterArray.size()+1)*empiricFactor*buttonHeight, sortListView.getHeight()), getResources().getDisplayMetrics());
			margin = deltaWidth;
			layoutParamLandscape = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Same placement for the filter popup above the filter button.
			layoutParamLandscape.setMargins(width+(filterButton.getWidth()/2)-(filterListView.getWidth()/2), Math.max(screenHeight-(screenHeight-(height-10)+listHeight+empiricAdd), headerLayout.getHeight()), margin, screenHeight-(height-10));
			filterListView.setLayoutParams(layoutParamLandscape);
			
			// The scale is the start rectangle's size over the screen size, and the translation
			// moves the screen centre onto the rectangle's centre. A 1080x1920 screen and rect
			// [100, 200, 300, 400] give scales 0.278 and 0.208, translateX 100 - 540 + 150 = -290
			// and translateY 200 - 960 + 200 = -560.
			if(animationPreviousRect != null) {
				scaleX = (((float)animationPreviousRect[2])/screenWidth);
		        scaleY = (((float)animationPreviousRect[3])/screenHeight);
		        translateX = (int)(animationPreviousRect[0]-screenWidth/2.0+animationPreviousRect[2]/2.0);
		        translateY = (int)(animationPreviousRect[1]-screenHeight/2.0+animationPreviousRect[3]/2.0);
				
				screenView.setScaleX(scaleX);
				screenView.setScaleY(scaleY);
				screenView.setTranslationX(translateX);		
				screenView.setTranslationY(translateY);			
				
				// start alpha to 0
				screenView.setAlpha(0.f);			
				// show background view
				screenView.setVisibility(View.VISIBLE);
				
				// Animates from the shrunken, transparent state back to full size and opacity at
				// the rest position.
				screenView.animate()
				.alpha(1.f)
		        .translationX(0).translationY(0)
		        .scaleX(1.f).scaleY(1.f)
		        .setDuration(Constants.kHomeButtonAnimationSpeed)
		        .setListener(new Animator.AnimatorListener() {
		            @Override
		            public void onAnimationStart(Animator animation) {}
		            @Override
		            public void onAnimationEnd(Animator animation) {
		            	// The listener is cleared at the end so later animations on this view do
		            	// not carry it.
		            	screenView.animate().setListener(null);
		            }
		            @Override
		            public void onAnimationCancel(Animator animation) {}
		            @Override
		            public void onAnimationRepeat(Animator animation) {}
		        });    
			}
			
			// Set afterwards so later focus changes, such as returning from the detail screen, do
			// not redo the layout or the zoom.
			viewLoaded = true;
		}
	}
	
	/**
	 * Row adapter for the sort and filter popups. It keeps one check flag per row, sized once from
	 * data, so data must keep its size. Row 0 stands for no sort or no filter, and isFilter
	 * decides whether rows act as radio buttons or toggles and which header button image changes.
	 */
	public class ListAdapter extends ArrayAdapter<String> {
		private final Context context;
		private int resource;
		private ArrayList<String> data;
		private Boolean isFilter;
		private Boolean selectedPosition[];
		
		public ListAdapter(Context context, int resource, ArrayList<String> data, Boolean isFilter) {
			super(context, resource, data);
			this.resource = resource;
			this.context = context;
			this.data = data;
			this.isFilter = isFilter;
			selectedPosition = new Boolean[data.size()];
			Arrays.fill(selectedPosition, false);
			selectedPosition[0] = true;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused.
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(resource, parent, false);

			TextView titleLabel = (TextView)rowView.findViewById(R.id.titleLabel);
			titleLabel.setText(data.get(position));
			
			ImageView accessoryImageView = (ImageView)rowView.findViewById(R.id.accessoryImageView);
			if(selectedPosition[position]) {
				accessoryImageView.setVisibility(View.VISIBLE);
			} else {
				accessoryImageView.setVisibility(View.INVISIBLE);
			}

			return rowView;
		}
		
		/**
		 * Row 0 checks itself alone and turns the button image off. A filter row clears row 0 and
		 * toggles itself: starting from {0}, tapping 2 gives {2}, tapping 3 gives {2, 3}, tapping
		 * 2 again gives {3}, and tapping 3 again leaves nothing checked, which
		 * applyCurrentSelectedFilter treats as no filter. A sort row checks itself alone.
		 */
		public void setSelectedPosition(int pos) {
			if(pos == 0) {
				Arrays.fill(selectedPosition, false);
				selectedPosition[0] = true;
				// change image button state
				if(isFilter) {
					filterButton.setBackgroundResource(R.drawable.navigation_filtre_off);
				} else {
					sortButton.setBackgroundResource(R.drawable.navigation_tri);
				}
			} else {
				if(isFilter) {
					selectedPosition[0] = false;
					selectedPosition[pos] = (selectedPosition[pos] == true) ? false : true;
					// The image is set on even when the toggle leaves no row checked; hideFilter
					// turns it off again in that case.
					filterButton.setBackgroundResource(R.drawable.navigation_filtre_on);
				} else {
					Arrays.fill(selectedPosition, false);
					selectedPosition[pos] = true;
					sortButton.setBackgroundResource(R.drawable.navigation_tri_on);
				}
			}

			notifyDataSetChanged();
		}
		
		/**
		 * Returns the adapter's own array, so callers see later changes to the checks.
		 */
		public Boolean[] getSelectedPosition() {
			return selectedPosition;
		}
	}

	/**
	 * Adapter for the main list. Partner entries (rank other than "99") use the partner layout
	 * with a medal and distance, and non-partner entries use a layout chosen by the activity's
	 * type. selectedPos is stored but getView does not read it.
	 */
	public class GenericListAdapter extends ArrayAdapter<GenericShort> {
		private final Context context;
		private int selectedPos = -1;
		private ArrayList<GenericShort> data;
		
		public GenericListAdapter(Context context, int resource, ArrayList<GenericShort> data) {
			super(context, resource, data);
			this.context = context;
			this.data = data;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView;
			// data is the list given at construction, so the adapter follows changes made in place
			// to that same list.
			GenericShort genericShort = data.get(position);
			if(!genericShort.partnerRank.equals("99")) {
				rowView = inflater.inflate(R.layout.list_item_partner, parent, false);
				
				ImageView thumbnailImageView = (ImageView)rowView.findViewById(R.id.thumbnailImage);
				// Picasso loads the thumbnail only for a non-empty URL, showing the placeholder
				// while loading and the broken-image drawable on failure; with an empty URL the
				// layout's own image stays.
				if(!genericShort.thumbnailUrl.equals("")) {
					Picasso.with(context)
		        	.load(genericShort.thumbnailUrl)
		        	.placeholder(R.drawable.placeholder)
		        	.error(R.drawable.placeholder_broken_image)
		        	.fit().centerCrop()
		        	.into(thumbnailImageView);
				}
				
				ImageView accessoryImageView = (ImageView)rowView.findViewById(R.id.accessoryImageView);
				// Ranks 10, 20 and 30 pick gold, silver and bronze; any other partner rank keeps
				// the layout's accessory image.
				if(genericShort.partnerRank.equals("10")) {
					accessoryImageView.setImageResource(Constants.kImageAccessoryListPartnerGold);
				} else if(genericShort.partnerRank.equals("20")) {
					accessoryImageView.setImageResource(Constants.kImageAccessoryListPartnerSilver);
				} else if(genericShort.partnerRank.equals("30")) {
					accessoryImageView.setImageResource(Constants.kImageAccessoryListPartnerBronze);
				}
				
				TextView titleLabel = (TextView)rowView.findViewById(R.id.titleLabel);
				titleLabel.setText(genericShort.name1);
				
				TextView subTitleLabel = (TextView)rowView.findViewById(R.id.subTitleLabel);
				subTitleLabel.setText(genericShort.realDistance);	
			} else {
				// typeData is the activity's field, so one list uses a single non-partner layout
				// for all its rows.
				if(typeData.type.equals(Constants.kTypeTrail)) {
					rowView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_trail, parent, false);

					ImageView thumbnailImageView = (ImageView)rowView.findViewById(R.id.thumbnailImage);
					if(!genericShort.thumbnailUrl.equals("")) {
						Picasso.with(context)
			        	.load(genericShort.thumbnailUrl)
			        	.placeholder(R.drawable.placeholder)
			        	.error(R.drawable.placeholder_broken_image)
			        	.fit().centerCrop()
			        	.into(thumbnailImageView);
					}
					
					TextView titleLabel = (TextView)rowView.findViewById(R.id.titleLabel);
					titleLabel.setText(genericShort.name1);
					
					TextView subTitleLabel = (TextView)rowView.findViewById(R.id.subTitleLabel);
					subTitleLabel.setText(genericShort.name2);
				} 
				else if(typeData.type.equals(Constants.kTypeManifestation)) {
					rowView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_manifestation, parent, false);

					TextView titleLabel = (TextView)rowView.findViewById(R.id.titleLabel);
					titleLabel.setText(genericShort.name1);

					TextView subTitleLabel = (TextView)rowView.findViewById(R.id.subTitleLabel);
					try {
						// Converts the date text from the database format to the display format by
						// re-patterning the parsing formatter. When parsing fails, the subtitle
						// keeps the layout's text.
						SimpleDateFormat fromUser = new SimpleDateFormat(Constants.kDatabaseDateFormat);
						SimpleDateFormat myFormat = new SimpleDateFormat(Constants.kDateDisplayFormat);
						String inputText = genericShort.date;
						try {
							Date date = fromUser.parse(inputText);
							fromUser.applyPattern(myFormat.toPattern());
							subTitleLabel.setText(fromUser.format(date));
						} catch (java.text.ParseException e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					ImageView thumbnailImageView = (ImageView)rowView.findViewById(R.id.thumbnailImage);
					if(!genericShort.thumbnailUrl.equals("")) {
						Picasso.with(context)
				        	.load(genericShort.thumbnailUrl)
				        	.placeholder(R.drawable.placeholder)
				        	.error(R.drawable.placeholder_broken_image)
				        	.fit().centerCrop()
				        	.into(thumbnailImageView);
					}
				} 
				else if(typeData.type.equals(Constants.kTypeNews) || typeData.type.equals(Constants.kTypeWebcam)) {
					rowView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_news, parent, false);					
					
					TextView titleLabel = (TextView)rowView.findViewById(R.id.titleLabel);
					titleLabel.setText(genericShort.name1);
					
					TextView subTitleLabel = (TextView)rowView.findViewById(R.id.subTitleLabel);
					subTitleLabel.setText(genericShort.name2);
				} 
				else if(typeData.type.equals(Constants.kTypeDestination) || typeData.type.equals(Constants.kTypeActivity) || typeData.type.equals(Constants.kTypeTransport) || typeData.type.equals(Constants.kTypeService)) {
					rowView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_activity, parent, false);					
					
					final ImageView thumbnailImageView = (ImageView)rowView.findViewById(R.id.thumbnailImage);
					if(!genericShort.thumbnailUrl.equals("")) {
						Picasso.with(context)
			        	.load(genericShort.thumbnailUrl)
			        	.placeholder(R.drawable.placeholder)
			        	.error(R.drawable.placeholder_broken_image)
			        	.fit().centerCrop()
			        	.into(thumbnailImageView);
					}
					
					TextView titleLabel = (TextView)rowView.findViewById(R.id.titleLabel);
					titleLabel.setText(genericShort.name1);
					
					TextView subTitleLabel = (TextView)rowView.findViewById(R.id.subTitleLabel);
					subTitleLabel.setText(genericShort.name2);
				}
				else {
					rowView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_not_partner, parent, false);				
	
					TextView titleLabel = (TextView)rowView.findViewById(R.id.titleLabel);
					titleLabel.setText(genericShort.name1);
					
					TextView subTitleLabel = (TextView)rowView.findViewById(R.id.subTitleLabel);
					subTitleLabel.setText(genericShort.name2);
				}
				
			}
			return rowView;
		}

		public void setSelectedPosition(int pos) {
			selectedPos = pos;
			
			notifyDataSetChanged();
		}
		
		public int getSelectedPosition() {
			return selectedPos;
		}
	}
	
	/**
	 * Closes the filter popup. The scan from row 1 finds whether any real filter is checked, and
	 * only when none is does the button go back to its off image. The header, list and plain
	 * background come back.
	 */
	private void hideFilter() {
		filterListView.setVisibility(View.INVISIBLE);
		int i;
		for(i = 1; i < filterListAdapter.getSelectedPosition().length; i++) {
			if(filterListAdapter.getSelectedPosition()[i]) {
				break;
			}
		}
		if(i == filterListAdapter.getSelectedPosition().length) {
			filterButton.setBackgroundResource(R.drawable.navigation_filtre_off);
		} // else already on in setSelectedPosition
		screenImageView.setImageResource(Manager.sharedInstance().generalBackgroundImage);
		headerLayout.setVisibility(View.VISIBLE);
		genericListView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Opens the filter popup over a blurred snapshot of the screen. The drawing cache is enabled
	 * only while the bitmap is taken, and the blurred image replaces the background while the
	 * header and list are hidden, so only the popup stands clear.
	 */
	private void showFilter() {
		filterListView.setVisibility(View.VISIBLE);
		filterButton.setBackgroundResource(R.drawable.navigation_filtre_on);

		Bitmap screenViewBitmap;
		screenView.setDrawingCacheEnabled(true);
		screenView.buildDrawingCache();
		screenViewBitmap = Bitmap.createBitmap(screenView.getDrawingCache());
		screenView.setDrawingCacheEnabled(false);
		screenViewBitmap = RenderScript.blur(context, screenViewBitmap, Constants.kBlurRadius, false);
		screenImageView.setImageDrawable(new BitmapDrawable(context.getResources(), screenViewBitmap));
		headerLayout.setVisibility(View.INVISIBLE);
		genericListView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Same as showFilter for the sort popup and sort button.
	 */
	private void showSort() {
		sortListView.setVisibility(View.VISIBLE);
		sortButton.setBackgroundResource(R.drawable.navigation_tri_on);

		Bitmap screenViewBitmap;
		screenView.setDrawingCacheEnabled(true);
		screenView.buildDrawingCache();
		screenViewBitmap = Bitmap.createBitmap(screenView.getDrawingCache());
		screenView.setDrawingCacheEnabled(false);
		screenViewBitmap = RenderScript.blur(context, screenViewBitmap, Constants.kBlurRadius, false);
		screenImageView.setImageDrawable(new BitmapDrawable(context.getResources(), screenViewBitmap));
		headerLayout.setVisibility(View.INVISIBLE);
		genericListView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Mirrors hideFilter for the sort popup and the sort button image.
	 */
	private void hideSort() {
		sortListView.setVisibility(View.INVISIBLE);
		int i;
		for(i = 1; i < sortListAdapter.getSelectedPosition().length; i++) {
			if(sortListAdapter.getSelectedPosition()[i]) {
				break;
			}
		}
		if(i == sortListAdapter.getSelectedPosition().length) {
			sortButton.setBackgroundResource(R.drawable.navigation_tri);
		} // else already on in setSelectedPosition
		screenImageView.setImageResource(Manager.sharedInstance().generalBackgroundImage);
		headerLayout.setVisibility(View.VISIBLE);
		genericListView.setVisibility(View.VISIBLE);
	}

	/**
	 * Applies the first checked sort row. Row 0 has no entry in sortElementMap, so the scan starts
	 * at 1; a type without a sort map has only row 0. The map value must name a
	 * GenericShort.Comparators constant, or valueOf throws. Rank always sorts last.
	 */
	void applyCurrentSelectedSort() {
		for(int i = 1; i < sortListAdapter.getSelectedPosition().length; i++) {
			if(sortListAdapter.getSelectedPosition()[i]) {
				Iterator<Map.Entry<String, String>> it = typeData.sortElementMap.entrySet().iterator();
			    while (it.hasNext()) {
			        Map.Entry<String, String> pairs = it.next();
			        if(pairs.getKey().equals(sortListAdapter.getItem(i))) {
		        		// valueOf turns the map value into a comparator, and the adapter sorts the
		        		// visible list in place.
		        		genericListAdapter.sort(GenericShort.Comparators.valueOf(pairs.getValue()).getComparator());
		        		break;
			        }
			    }
			    // Only the first checked row is used; single choice makes it the only one.
			    break;
			}
		}
		
		// Run even when no sort row is checked, so the list is then ordered by rank alone, keeping
		// its current order within each rank.
		genericListAdapter.sort(GenericShort.CompareByPartnerRank);
	}

	/**
	 * Position 0, or no checked row, restores the full list. Otherwise an item is kept when its
	 * category equals any checked filter. The loop goes over items first, so the original order
	 * is kept. Search text is not applied again.
	 */
	void applyCurrentSelectedFilter(int position) {
		if(position == 0 || !Arrays.asList(filterListAdapter.getSelectedPosition()).contains(true)) {
			genericShortArray.clear();
			genericShortArray = new ArrayList<GenericShort>(originalGenericShortArray);
		} else {
			ArrayList<GenericShort> tmpGenericShortArray = new ArrayList<GenericShort>();
			for(GenericShort genericShort : originalGenericShortArray) {
				// Row 0 is always unchecked in this branch because setSelectedPosition clears it
				// for any other row. An item is added once for each checked row whose label equals
				// its category, so it appears once unless two rows share a label.
				for(int i = 0; i < filterListAdapter.getSelectedPosition().length; i++) {
					if(filterListAdapter.getSelectedPosition()[i]) {
						if(genericShort.category.equals(filterArray.get(i))) {
							tmpGenericShortArray.add(genericShort);
						}
					}
				}
			}
			
			genericShortArray.clear();
			genericShortArray = new ArrayList<GenericShort>(tmpGenericShortArray);
			tmpGenericShortArray.clear();
		}
		
		// A new adapter is needed because genericShortArray now points to a new list.
		genericListAdapter = new GenericListAdapter(this, 0, genericShortArray);
		genericListView.setAdapter(genericListAdapter);
		genericListAdapter.notifyDataSetChanged();
		
		// The filtered list comes out in snapshot order, so the chosen sort is applied again.
		applyCurrentSelectedSort();
	}
	
	/**
	 * Opens the entry at selectedGeneric, which callers must set within genericShortArray's range.
	 * animationDirection goes to the detail screen: 0 for a tap, 1 when moving to the next entry,
	 * -1 for the previous one.
	 */
	void openGenericDetailActivity(int animationDirection) {
		Generic generic = null;
		 
		if(typeData.databaseIDName != null) {
			String query;
			if(!typeData.databaseTable.equals(Constants.kPartnerTable)) {
				// Same query scheme as the map path in the list click handler.
				query = "SELECT *,partners.feed_id AS partnerID FROM "+typeData.databaseTable+" LEFT JOIN partners ON partners.source_id LIKE "+DatabaseUtils.sqlEscapeString(genericShortArray.get(selectedGeneric).ID)+" WHERE "+typeData.databaseTable+"."+typeData.databaseIDName+"="+DatabaseUtils.sqlEscapeString(genericShortArray.get(selectedGeneric).ID);
			} else { // if type is partners table, don't select partner table again
				query = "SELECT *,partners.feed_id AS partnerID FROM "+typeData.databaseTable+" WHERE "+typeData.databaseIDName+"="+DatabaseUtils.sqlEscapeString(genericShortArray.get(selectedGeneric).ID);
			}
			generic = Database.sharedInstance().getGeneric(query, typeData.genericMatchingObjectDatabase, typeData.mediaPictureGenericQuery);
			Database.sharedInstance().queryGeneric(generic, typeData.genericMatchingObjectDatabase);
			
			// Webcam entries skip the detail screen and open their internet address directly in
			// the web screen.
			if(typeData.type.equals(Constants.kTypeWebcam)) { // if cam type, direct open webView with url
				final Intent intent = new Intent("ch.belletro.estavayer.view.WebActivity");
				intent.putExtra("title", generic.name1);
				intent.putExtra("url", generic.internet);
				startActivity(intent);									
			} else {
				// The screenshot goes into the BitmapScreenShot singleton, where the detail screen
				// reads it as its background because useBitmapScreenShot is true.
				Bitmap screenViewBitmap;
				screenView.setDrawingCacheEnabled(true);
				screenView.buildDrawingCache();
				screenViewBitmap = Bitmap.createBitmap(screenView.getDrawingCache());
				screenView.setDrawingCacheEnabled(false);
				BitmapScreenShot.sharedInstance().bitmap = screenViewBitmap;
				final Intent intent = new Intent("ch.belletro.estavayer.view.DetailActivity");
				// This extra carries the type string, not the TypeData object.
				intent.putExtra("typeData", typeData.type);
				intent.putExtra("generic", generic);
				intent.putExtra("useBitmapScreenShot", true);
				intent.putExtra("animationDirection", animationDirection);
				// Started for a result so onActivityResult can reopen the same, next or previous
				// entry.
				startActivityForResult(intent, 0);									
			}
		} else {
			// open source shortGeneric plist file
			try (InputStream is = context.getResources().openRawResource(context.getResources().getIdentifier(typeData.genericShortGenerationQuery, null, context.getPackageName()))) {
				// get all fileds of Generic object
				Field fields[] = Generic.class.getFields();
				NSObject tmpObject = PropertyListParser.parse(is);     
				// force NSArray type
	        	NSArray array = (NSArray)tmpObject;			        	
				// for each item
	        	for (NSObject obj : array.getArray()) {
	        		// Same plist matching as the map path: last matching dictionary wins, and
	        		// unknown keys are ignored.
	        		if(obj.getClass().equals(NSDictionary.class)) {
	        			NSDictionary dict = (NSDictionary) obj;
	        			if(genericShortArray.get(selectedGeneric).ID.equals(dict.get("ID").toString())) {
			        		generic = new Generic();
					        Iterator<Map.Entry<String, NSObject>> it = dict.entrySet().iterator();
					        // for each key/value pair
					        while (it.hasNext()) {
					             Map.Entry<String, NSObject> pairs = it.next();
					             // set to generic object value with field
					             for(int i=0; i<fields.length; i++) {
					               // if fields matches pair key
					               if(fields[i].getName().equals(pairs.getKey())) {
					                 try {
										fields[i].set(generic, pairs.getValue().toString());
									} catch (IllegalAccessException e) {
										e.printStackTrace();
									}
					                 break;
					               }
					             }
					        }
	        			}
	        		}
        		}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// No plist entry matched, or reading failed
			if(generic == null) return;
			
			// Information entries open a PDF whose path is webUrl relative to the external storage
			// root, through a chooser; NO_HISTORY keeps the viewer off the back stack.
			if(typeData.type.equals(Constants.kTypeInformation)) { // open pdf
				File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+generic.webUrl);
				Intent target = new Intent(Intent.ACTION_VIEW);  
				target.setDataAndType(Uri.fromFile(file),"application/pdf");  
				target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);  
				Intent intent = Intent.createChooser(target, "Open File");  
				try {  
				    startActivity(intent);  
				} catch (ActivityNotFoundException e) {  
					// tell the user that no PDF reader is installed
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
					alertDialog.setTitle(context.getString(R.string.information))
					.setMessage("No pdf file reader installed")
					.setCancelable(false)
					.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {}
					})
					.create()
					.show();
				}  
			} else { // open web view with url
				// Every other plist-backed type opens webUrl in the web screen.
				final Intent webIntent = new Intent("ch.belletro.estavayer.view.WebActivity");
				webIntent.putExtra("title", generic.name1);
				webIntent.putExtra("url", generic.webUrl);
				startActivity(webIntent);
			}
		}
	}
	
	private void showKeyboard() {
		InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT asks for the keyboard as if the user had not explicitly requested it.
		inputMethodManager.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
	}	
	
	private void hideKeyboard() {
		InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
	}	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK) {
			String action = data.getData().toString();
			if(action.equals(Constants.kDetailActivityFinishedAndOpenSame)) {
				openGenericDetailActivity(0);
			} else if(action.equals(Constants.kDetailViewFinishedAndOpenNext)) { // assume next
				// Going past the end keeps the last entry and reopens it with direction -1: with 5
				// entries, 4 becomes 5, fails the bound and is set back to 4.
				selectedGeneric++;
	        	if(selectedGeneric < genericShortArray.size()) {
	        		openGenericDetailActivity(1);
		        } else {
		        	selectedGeneric = genericShortArray.size()-1;
		        	openGenericDetailActivity(-1);
		        }
			} else if(action.equals(Constants.kDetailViewFinishedAndOpenPrevious)) { // assume previous
				// Going before the start reopens entry 0 with direction 1.
				selectedGeneric--;
	        	if(selectedGeneric >= 0) {
	        		openGenericDetailActivity(-1);
	        	} else {
	        		selectedGeneric = 0;
	        		openGenericDetailActivity(1);
	        	}
			}
		}
	}	

	@Override
	public void onBackPressed() {
		// With a start rectangle, the screen first shrinks and fades back into it, and the result
		// and finish only happen once the animation ends.
		if(animationPreviousRect != null) {
			screenView.animate()
	        .alpha(0.f)
	        .translationX(translateX).translationY(translateY)
	        .scaleX(scaleX).scaleY(scaleY)
	        .setDuration(Constants.kHomeButtonAnimationSpeed)
	        .setListener(new Animator.AnimatorListener() {
	            @Override
	            public void onAnimationStart(Animator animation) {}
	            @Override
	            public void onAnimationEnd(Animator animation) {
	            	// transmit result ok
					final Intent data = new Intent();
					data.setData(Uri.parse(Constants.kListActivityFinished));
					setResult(RESULT_OK, data);
					finish();
	            }
	            @Override
	            public void onAnimationCancel(Animator animation) {}
	            @Override
	            public void onAnimationRepeat(Animator animation) {}
	        });    
		} else {
			// Without a start rectangle the same finished result is returned at once.
			final Intent data = new Intent();
			data.setData(Uri.parse(Constants.kListActivityFinished));
			setResult(RESULT_OK, data);
			finish();
		}
	}

}
