/*
 * Shows the detail screen for one item. onCreate reads the item, its type, an optional blurred
 * backdrop and an entry direction from the intent, then initView wires every button and fills
 * three text blocks whose content depends on the type string, hiding whatever stays empty. The
 * scroll view starts invisible. onWindowFocusChanged, once layout has sizes, places the export
 * list above its button and slides the content in. Dragging from a screen edge moves and tilts the
 * content; a long enough drag finishes with a result URI asking the caller for the previous or
 * next item, and Back finishes with a third URI.
 */
package ch.belletro.estavayer.view;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import ch.belletro.estavayer.Constants;
import ch.belletro.estavayer.R;
import ch.belletro.estavayer.object.Generic;
import ch.belletro.estavayer.object.GenericShort;
import ch.belletro.estavayer.object.TypeData;
import ch.belletro.estavayer.singelton.Manager;
import ch.belletro.estavayer.util.BitmapScreenShot;
import ch.belletro.estavayer.util.RenderScript;

import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.osmdroid.bonuspack.kml.KmlDocument;
import org.osmdroid.bonuspack.kml.KmlPlacemark;

/**
 * The touch handlers and animation listeners below read and write the shared fields, so the
 * gesture state lives on the instance rather than in locals.
 */
public class DetailActivity extends Activity {

	// Screen
	private Context context;
	/**
	 * Display size in pixels, taken in onCreate; the swipe threshold, the slide distances and the
	 * export list margins are all derived from it.
	 */
	int screenWidth;
	int screenHeight;
	/**
	 * activateSwipe is a boxed Boolean with no initial value and is set to true only at the end of
	 * the first focus setup or after a spring-back. useWebViewForThirdTextView selects the HTML
	 * view over the plain TextView for the third block, and viewLoaded keeps the focus setup to a
	 * single run.
	 */
	private Boolean activateSwipe, useWebViewForThirdTextView = false, viewLoaded = false;
	/**
	 * Blurred screenshot when the caller asked for one, otherwise null, which makes initView fall
	 * back to the general background image.
	 */
	private Bitmap screenBackgroundBitmap;
	/**
	 * oldX and oldY hold the last touch point and are shared by the edge swipe handler and the
	 * gallery tap handler. sign is -1 for a drag that starts in the left quarter of the screen and
	 * 1 otherwise. translateX and translateY sum the drag offset until the view leaves or springs
	 * back.
	 */
	private float oldX, oldY, sign, translateX, translateY, angle;
	/**
	 * -1 slides the content in from the left, 1 from the right, 2 shows it in place with swiping
	 * off, and any other value shows it in place with swiping on.
	 */
	private int animationDirection;
	private RelativeLayout screenView;
	private ImageView screenBackgroundImageView, leftArrowImageView, rightArrowImageView,
			separation1ImageView, separation2ImageView, separation3ImageView, partnerImageView;
	private Button reportErrorButton;

	// Typedata & generic
	private TypeData typeData;
	/**
	 * Item being shown; its string fields are compared with "" throughout initView, so each one
	 * read there must be non-null.
	 */
	private Generic generic;
	
	// Object
	private TextView titleTextView, firstTextLabel, firstTextView, secondTextLabel, secondTextView, thirdTextLabel,
			thirdTextView, titleLabel;
	/**
	 * HTML variant of the third block, used instead of thirdTextView when
	 * useWebViewForThirdTextView ends up true.
	 */
	private WebView thirdTextWebView;
	private ImageButton phoneButton, mapButton, favoriteButton, profileButton, virtualCityButton, exportButton;
	private ViewPager mediaGallery;
	private CirclePageIndicator mediaGalleryPageIndicator;
	private ListView exportListView;
	private ListAdapter exportListAdapter;
	/**
	 * Labels of the export actions. Clicks are dispatched by comparing the clicked label with the
	 * string resources, not by position, so entries can be added or skipped freely.
	 */
	private ArrayList<String> exportArray;
	
	// bottom layout margin
	private View bottomLayoutSpace0, bottomLayoutSpace1, bottomLayoutSpace2, bottomLayoutSpace3, bottomLayoutSpace4,
			bottomLayoutSpace5, bottomLayoutSpace6;

	// Main view
	private ScrollView scrollView;

	/**
	 * Reads the intent extras and the display size before initView runs, because initView and the
	 * touch handlers depend on all of them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		context = this;

		// Recover parameters
		Intent intent = getIntent();
		// The type arrives either as a parcel or as a string key resolved through the Manager
		// singleton; the fallback calls getExtras(), so the intent must carry extras.
		typeData = intent.getParcelableExtra("typeData");
		if (typeData == null) {
			String typeDataString = intent.getExtras().getString("typeData");
			typeData = Manager.sharedInstance().getTypeData(typeDataString);
		}
		generic = intent.getParcelableExtra("generic");
		// The screenshot comes from a shared singleton that the caller fills before starting this
		// activity; it is blurred with the constant radius before use.
		if (intent.getBooleanExtra("useBitmapScreenShot", false)) {
			screenBackgroundBitmap = BitmapScreenShot.sharedInstance().bitmap;
			screenBackgroundBitmap = RenderScript.blur(this, screenBackgroundBitmap, Constants.kBlurRadius, true);
		} else
			screenBackgroundBitmap = null;
		// A missing extra gives 0, which shows the content in place with swiping enabled.
		animationDirection = intent.getIntExtra("animationDirection", 0);

		// Recover some infos about device
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// getSize returns the usable area in pixels, so swipe distances are measured in the same
		// units as MotionEvent coordinates.
		screenWidth = size.x;
		screenHeight = size.y;

		// Set the view up
		initView();
	}

	/**
	 * Looks up and wires every view, builds the export list, fills the text blocks by type and
	 * hides empty parts. It must run after onCreate has set typeData, generic and the screen size.
	 */
	private void initView() {
		

		// Main scroll view
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		// Kept hidden until onWindowFocusChanged has placed it off screen or in place, so it never
		// flashes at its layout position first.
		scrollView.setVisibility(View.INVISIBLE);

		// arrow imageview
		leftArrowImageView = (ImageView) findViewById(R.id.leftArrowImageView);
		rightArrowImageView = (ImageView) findViewById(R.id.rightArrowImageView);

		// this relativelayout allow to catch swiping action
		screenView = (RelativeLayout) findViewById(R.id.screenView);
		// Edge swipe: a press inside the border strip starts a drag, each move shifts and tilts
		// the scroll view, and release either closes the screen toward a neighbour or animates
		// back.
		screenView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// de ce côté gauche et droit de l'écran, le slide tactile est
				// considéré
				if(activateSwipe)
				{
				// A quarter of the width; on a 1080 px screen, a drag of 270 px or more in either
				// direction closes the view.
				float valueSlideBeforeChange = screenWidth / 4f;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Only a press within kBorderClickWidth of the left or right edge records the
					// start point and hides the arrows.
					if ((event.getX() < Constants.kBorderClickWidth) || (event.getX() > screenWidth - Constants.kBorderClickWidth)) {
						oldX = event.getX();
						oldY = event.getY();
						// sign makes the tilt direction depend on which side the drag started
						// from.
						sign = 1;
						if (event.getX() < valueSlideBeforeChange)
							sign = -1;

						leftArrowImageView.setVisibility(View.INVISIBLE);
						rightArrowImageView.setVisibility(View.INVISIBLE);
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					float x = event.getX();
					float y = event.getY();
					// Offsets accumulate from the last point rather than from the press point, so
					// the total is the whole drag distance.
					translateX += x - oldX;
					translateY += y - oldY;

					float middle = screenWidth / 2f;
					// Tilt in radians. With a 1000 px screen (middle 500), sign -1 and x 250: (x -
					// middle) / middle is -0.5, 1 - (-1)(-0.5) is 0.5, so angle is -0.05 * 0.5 =
					// -0.025.
					angle = (sign * 0.05f) * (1 - sign * ((x - middle) / middle));

					scrollView.setTranslationX(translateX);
					scrollView.setTranslationY(translateY);

					// Converts radians to degrees for setRotation; the example above gives about
					// 1.43 degrees.
					scrollView.setRotation(-angle * 180 / (float) Math.PI);

					oldX = x;
					oldY = y;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					leftArrowImageView.setVisibility(View.VISIBLE);
					rightArrowImageView.setVisibility(View.VISIBLE);
					
					// Swiping is blocked until the closing or return animation ends, so a new
					// touch cannot restart the drag mid-animation.
					activateSwipe = false;
					// A drag to the right past the threshold slides the content off to the right
					// and reports that the previous item should open.
					if (translateX >= valueSlideBeforeChange) {
						// fermeture de la vue lors du slide à droite
						TranslateAnimation slide = new TranslateAnimation(0, screenWidth, 0, 0);
						slide.setDuration(Constants.kSlidingViewAnimationSpeed);
						slide.setFillAfter(true);
						slide.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								
								Intent data = new Intent();					
				                // The caller tells the three outcomes apart by the URI set as
				                // data: previous, next, or plain finish from onBackPressed.
				                data.setData(Uri.parse(Constants.kDetailViewFinishedAndOpenPrevious));
				                setResult(RESULT_OK, data);
				                finish();
							}
						});
						scrollView.startAnimation(slide);
					} else if(translateX <= -valueSlideBeforeChange){
						// fermeture de la vue lors du slide à gauche
						TranslateAnimation slide = new TranslateAnimation(0, -screenWidth, 0, 0);
						// A drag to the left past the threshold mirrors the right case and reports
						// that the next item should open.
						slide.setDuration(Constants.kSlidingViewAnimationSpeed);
						slide.setFillAfter(true);
						slide.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								
								Intent data = new Intent();					
				                // Sets the URI that asks the caller to open the next item.
				                data.setData(Uri.parse(Constants.kDetailViewFinishedAndOpenNext));
				                setResult(RESULT_OK, data);
				                finish();
							}
						});
						scrollView.startAnimation(slide);						
					}
					else {
						// retour de la vue à sa place initiale
						scrollView.animate().translationX(0).translationY(0).rotation(0)
						.setDuration(Constants.kSlidingViewAnimationSpeed).setListener(new AnimatorListener() {
							
							@Override
							public void onAnimationStart(Animator animation) {
								
							}
							
							@Override
							public void onAnimationRepeat(Animator animation) {
								
							}
							
							@Override
							public void onAnimationEnd(Animator animation) {

								// Only after the return animation are the accumulated offsets
								// cleared and swiping re-enabled, so the next drag starts from
								// zero.
								activateSwipe = true;
								translateX = 0;
								translateY = 0;
								angle = 0;
							}
							
							@Override
							public void onAnimationCancel(Animator animation) {
								
							}
						});
					}
				}
			}
			// Returning true claims every gesture for screenView, including while swiping is off.
			return true;
			}
		});

		// screen background image
		screenBackgroundImageView = (ImageView) findViewById(R.id.screenBackgroundImageView);

		// The blurred screenshot, when present, gives the screen a see-through look over the
		// previous screen.
		if (screenBackgroundBitmap != null) {

			screenBackgroundImageView.setImageDrawable(new BitmapDrawable(context.getResources(), screenBackgroundBitmap));
		} else
			screenBackgroundImageView.setImageResource(Manager.sharedInstance().generalBackgroundImage);
		
		// title
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(generic.name1);
		
		// report error button
		reportErrorButton = (Button) findViewById(R.id.reportErrorButton);
		reportErrorButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Prefills an error report mail to the constant address with the item name as
				// body; the mailto data limits handlers to mail apps.
				Intent intent = new Intent(Intent.ACTION_SENDTO);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.report_error));
				intent.putExtra(Intent.EXTRA_TEXT, generic.name1);
				intent.setData(Uri.parse("mailto:" + Constants.kEmailErrorLink)); // only email apps
															
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}});
		
		// Media gallery
		mediaGallery = (ViewPager) findViewById(R.id.mediaGallery);
		// One page per media URL; an empty list gives a pager with no pages, which initView hides
		// later.
		mediaGallery.setAdapter(new GalleryAdapter(this, generic.mediaUrlArray));
		mediaGallery.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// Tap detection on the gallery. A release within kTouchMoveThresholdForClick pixels of the
		// press on both axes opens the full gallery, and with a threshold of 10 a press at (100,
		// 50) counts as a tap up to (110, 60). The listener returns false so the pager still
		// scrolls.
		mediaGallery.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					oldX = event.getX();
					oldY = event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if ((event.getX() <= oldX + Constants.kTouchMoveThresholdForClick) && (event.getX() >= oldX - Constants.kTouchMoveThresholdForClick)
							&& (event.getY() <= oldY + Constants.kTouchMoveThresholdForClick) && (event.getY() >= oldY - Constants.kTouchMoveThresholdForClick)) {
						Intent intent = new Intent("ch.belletro.estavayer.view.GalleryActivity");
						intent.putExtra("imagesUrlArray", generic.mediaUrlArray);
						intent.putExtra("local", false);
						startActivity(intent);
					}
				}
				// let the pager handle the event too
				return false;
			}
		});

		// Media gallery
		mediaGalleryPageIndicator = (CirclePageIndicator) findViewById(R.id.mediaGalleryPageIndicator);
		// Dots under the pager follow its current page.
		mediaGalleryPageIndicator.setViewPager(mediaGallery);

		// Partner imageView
		partnerImageView = (ImageView) findViewById(R.id.partnerImageView);

		// Phone button
		phoneButton = (ImageButton) findViewById(R.id.phoneButton);
		phoneButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Use the Uri class to convert to Uri
				Intent intent = new Intent(Intent.ACTION_CALL);
				// ACTION_CALL dials at once without a confirmation screen and requires the
				// CALL_PHONE permission.
				intent.setData(Uri.parse("tel:" + generic.telephone)); 
				startActivity(intent);
			}
		});

		// Map button
		mapButton = (ImageButton) findViewById(R.id.mapButton);
		mapButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Map for one generic
				if (!typeData.type.equals(Constants.kTypeTrail)) {
					// Types other than trails show the single item on the map.
					openMapWithOneGeneric();
				}

				// Map for trail
				else {

					// Check if kmz exist
					ArrayList<TypeData> typeDataArray = new ArrayList<TypeData>();
					// A trail's itinerary is looked up as a file named after the item ID with the
					// .kmz extension in the shared kmz folder; without it the trail falls back to
					// a single marker.
					File kmzFile = new File(Manager.sharedInstance().kmzFolder + File.separator + generic.ID + ".kmz");
					if (kmzFile.exists()) {

						// Get the info from kml
						TypeData _typeData = new TypeData();
						_typeData.type = Constants.kTypeKmlItinerary;
						// recover marker from kml
						ArrayList<GenericShort> genericShortArray = new ArrayList<GenericShort>();
						// get the info from kml
						KmlDocument kmlDocument = new KmlDocument();
						// Each root item is cast to KmlPlacemark, so the document root must
						// contain only placemarks.
						kmlDocument.parseKMZFile(kmzFile);
						for (int j = 0; j < kmlDocument.mKmlRoot.mItems.size(); j++) {

							// Get the item
							KmlPlacemark kmlPlacemark = (KmlPlacemark) kmlDocument.mKmlRoot.mItems.get(j);

							// Placemarks with any style other than "line" become one marker at
							// their first coordinate.
							if (!kmlPlacemark.mStyle.equals("line")) {
								GenericShort genericShort = new GenericShort();
								genericShort.name1 = kmlPlacemark.mName;
								genericShort.latitude = Double.toString(kmlPlacemark.mGeometry.mCoordinates.get(0).getLatitude());
								genericShort.longitude = Double.toString(kmlPlacemark.mGeometry.mCoordinates.get(0).getLongitude());
								genericShortArray.add(genericShort);
							} else {
								// A "line" placemark expands into one point per coordinate, all
								// named "x", so the map receives the track as an ordered point
								// list.
								for (int i = 0; i < kmlPlacemark.mGeometry.mCoordinates.size(); i++) {
									GenericShort genericShort = new GenericShort();
									genericShort.name1 = "x";
									genericShort.latitude = Double.toString(kmlPlacemark.mGeometry.mCoordinates.get(i).getLatitude());
									genericShort.longitude = Double.toString(kmlPlacemark.mGeometry.mCoordinates.get(i).getLongitude());
									genericShortArray.add(genericShort);
								}
							}
						}

						// Add generic to typedata
						_typeData.genericShortArray = new ArrayList<GenericShort>();
						// All points go into one TypeData of the itinerary type, sent to the map
						// as a one-element array.
						_typeData.genericShortArray.addAll(genericShortArray);
						typeDataArray.add(_typeData);

						// Open the map
						Intent intent = new Intent("ch.belletro.estavayer.view.MapActivity");
						// Put more info in the intent for multiple generic
						intent.putExtra("typeDataArray", typeDataArray.toArray(new TypeData[typeDataArray.size()]));
						startActivity(intent);

					} else {// open selected generic
						openMapWithOneGeneric();
					}
				}
			}
		});

		// Favorite button
		favoriteButton = (ImageButton) findViewById(R.id.favoriteButton);
		favoriteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the favorite state in the Manager singleton and switches the button
				// image to match: the delete image while the item is a favorite, the add image
				// otherwise.
				if (!Manager.sharedInstance().checkFavorite(typeData.type, generic.ID)) {
					// Add the favorite
					Manager.sharedInstance().addFavorite(typeData.type, generic.ID);
					favoriteButton.setBackgroundResource(Constants.kImageFavoriteDelete);

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
					alertDialog.setTitle(context.getString(R.string.information)).setMessage(context.getString(R.string.favorite_added)).setCancelable(false)
							.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							});
					alertDialog.create().show();

				} else {
					// Delete the favorite
					Manager.sharedInstance().deleteFavorite(typeData.type, generic.ID);
					favoriteButton.setBackgroundResource(Constants.kImageFavoriteAdd);

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
					alertDialog.setTitle(context.getString(R.string.information)).setMessage(context.getString(R.string.favorite_deleted)).setCancelable(false)
							.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							});
					alertDialog.create().show();
				}
			}
		});

		// Profile button
		profileButton = (ImageButton) findViewById(R.id.profileButton);
		profileButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					// The profile image is expected as a PNG named after the item ID in the
					// profile folder; it opens in the gallery with local set to true so the path
					// is read as a file.
					File profileFile = new File(Manager.sharedInstance().profileFolder + File.separator + generic.ID + ".png");
					if (profileFile.exists()) {
						ArrayList<String> imagesArray = new ArrayList<String>();
						imagesArray.add(profileFile.getAbsolutePath());
						// open profile in gallery
						Intent intent = new Intent("ch.belletro.estavayer.view.GalleryActivity");
						intent.putExtra("imagesUrlArray", imagesArray);
						intent.putExtra("local", true);
						startActivity(intent);
					}
					// else open just alert
					else {
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
						alertDialog.setTitle(context.getString(R.string.information)).setMessage(context.getString(R.string.no_profile)).setCancelable(false)
								.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
									}
								});
						alertDialog.create().show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Virtual city button
		virtualCityButton = (ImageButton) findViewById(R.id.virtualCityButton);
		virtualCityButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// An empty URL leaves the tap without effect; initView also hides this button in
				// that case.
				if (!generic.virtualCity.equals("")) {
					// Open the virtual city page in a web activity
					Intent intent = new Intent("ch.belletro.estavayer.view.WebActivity");
					intent.putExtra("title", generic.name1);
					intent.putExtra("url", generic.virtualCity);
					startActivity(intent);
				}
			}
		});

		// export button
		exportButton = (ImageButton) findViewById(R.id.exportButton);
		exportButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Slides the export list in or out. Showing sets translationX to screenWidth minus
				// x, which puts its left edge at the screen edge; getX() is then read again and
				// equals screenWidth, so the animation target is 0. With a left position of 360 on
				// a 1080 px screen, it starts at translation 720 and slides to 0.
				if (exportListView.getVisibility() == View.INVISIBLE) {
					exportListView.setVisibility(View.VISIBLE);

					exportListView.setTranslationX(screenWidth - exportListView.getX());
					exportListView.setTranslationY(0);
					exportListView.animate().translationX(screenWidth - exportListView.getX()).translationY(0).setDuration(Constants.kSlidingViewAnimationSpeed).setListener(new AnimatorListener() {
						
						@Override
						public void onAnimationStart(Animator animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animator animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animator animation) {
							
						}
						
						@Override
						public void onAnimationCancel(Animator animation) {
							
						}
					});
				} else {
					// Hiding reads getX() at the layout position, so the target moves the list's
					// left edge to the right screen edge.
					exportListView.animate().translationX(screenWidth - exportListView.getX()).translationY(0).setDuration(Constants.kSlidingViewAnimationSpeed).setListener(new AnimatorListener() {
						
						@Override
						public void onAnimationStart(Animator animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animator animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animator animation) {
							
							// Resetting translation and visibility after the slide means the next
							// show starts from the layout position again.
							exportListView.setVisibility(View.INVISIBLE);
							exportListView.setTranslationX(0);
							exportListView.setTranslationY(0);
						}
						
						@Override
						public void onAnimationCancel(Animator animation) {
							
						}
					});
					}
			}
		});

		// titles object
		titleLabel = (TextView) findViewById(R.id.titleLabel);

		// first block
		firstTextLabel = (TextView) findViewById(R.id.firstTextLabel);
		firstTextView = (TextView) findViewById(R.id.firstTextView);

		// second block
		secondTextLabel = (TextView) findViewById(R.id.secondTextLabel);
		secondTextView = (TextView) findViewById(R.id.secondTextView);

		// third block
		thirdTextLabel = (TextView) findViewById(R.id.thirdTextLabel);
		thirdTextView = (TextView) findViewById(R.id.thirdTextView);
		thirdTextWebView = (WebView) findViewById(R.id.thirdTextWebView);

		// Report error button
		reportErrorButton = (Button) findViewById(R.id.reportErrorButton);
		// Separators
		separation1ImageView = (ImageView) findViewById(R.id.separation1ImageView);
		separation2ImageView = (ImageView) findViewById(R.id.separation2ImageView);
		separation3ImageView = (ImageView) findViewById(R.id.separation3ImageView);

		// Indicate if this is the favorite
		if (Manager.sharedInstance().checkFavorite(typeData.type, generic.ID)) {
			// Shows the delete image from the start when the item is already a favorite.
			favoriteButton.setBackgroundResource(Constants.kImageFavoriteDelete);
		} 

		// Fill the buttons list
		exportArray = new ArrayList<String>();	
		// Entries appear in this order: web page, email, contact for anything but trails, calendar
		// only for events.
		if(!generic.internet.equals("")){
			exportArray.add(context.getString(R.string.display_web));
		}
		if(!generic.email.equals("")){
			exportArray.add(context.getString(R.string.send_email));
		}
		if(!typeData.type.equals(Constants.kTypeTrail)){
			exportArray.add(context.getString(R.string.add_contact));
		}
		if(typeData.type.equals(Constants.kTypeManifestation)){
			exportArray.add(context.getString(R.string.add_agenda));
		}		 
		// Set the list view
		exportListAdapter = new ListAdapter(this, R.layout.list_item_detail_export, exportArray);
		exportListView = (ListView) findViewById(R.id.exportListView);
		exportListView.setAdapter(exportListAdapter);
		// Matches the clicked label against each string resource in turn and runs the matching
		// export.
		exportListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				
				// web page
				if(exportArray.get(position).equals(context.getString(R.string.display_web))) { 
					// Opens the item's site inside the app's own web activity rather than an
					// external browser.
					Intent intent = new Intent("ch.belletro.estavayer.view.WebActivity");
					intent.putExtra("title", generic.name1);
					intent.putExtra("url", generic.internet);
					startActivity(intent);
				}
				// email
				else if(exportArray.get(position).equals(context.getString(R.string.send_email))) { 
					// Subject and body stay empty; only the recipient is filled from the item.
					Intent intent = new Intent(Intent.ACTION_SENDTO);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, "");
					intent.putExtra(Intent.EXTRA_TEXT, "");
					intent.setData(Uri.parse("mailto:" + generic.email)); // only email apps should handle this
																// compose
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);	
				}
				// contact
				else if(exportArray.get(position).equals(context.getString(R.string.add_contact))) { 
					
					// check if exist
					String contactName = generic.name1;
					// The display name is passed as a selection argument, and the MIME type
					// literal limits matches to phone rows.
					String selection = String.format("%s=? AND %s='%s'", 
						    ContactsContract.Data.DISPLAY_NAME,
						    ContactsContract.Data.MIMETYPE,
						    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
					String[] projection = new String[] {
						    ContactsContract.Data.RAW_CONTACT_ID,
					};
					Cursor c = getContentResolver().query(
						    ContactsContract.Data.CONTENT_URI,
						    projection,
						    selection,
						    new String[] { contactName },
						    null);
					
					int rawContactId = 0;
					// rawContactId takes the raw contact ID of the first existing contact with this
					// display name and a phone row, or 0 if none matches. It is cast to int. The
					// new rows do not use it.
					if (c.moveToFirst()) {
					    rawContactId = (int) c.getLong(c.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
					}
					// The cursor is closed right after reading, before the batch is built.
					c.close();
					
					// start add contact procedure
					ArrayList< ContentProviderOperation > ops = new ArrayList< ContentProviderOperation >(); 
					// The first operation inserts a raw contact with no account, which keeps it
					// device local. The following rows refer back to it, at index 0 of the batch.
					ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
		                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null ) 
		                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null ) 
		                    .build()); 
		                    
		                   // insert name
		                    ops.add(ContentProviderOperation .newInsert(ContactsContract.Data.CONTENT_URI) 
		                    .withValueBackReference( ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
		                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE) 
		                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, generic.name1) 
		                    .build()); 
		                    
		                    // insert mail
		                    if(!generic.email.equals("")){
				                    // Optional rows are added only for non-empty fields, so the
				                    // new contact carries only what the item has.
				                    ops.add(ContentProviderOperation .newInsert(ContactsContract.Data.CONTENT_URI) 
					                    .withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0) 
					                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE) 
					                    .withValue(ContactsContract.CommonDataKinds.Email.DATA, generic.email) 
					                    .build());
		                    }
		                   
		                 // insert internet
		                    if(!generic.internet.equals("")){
				                    ops.add(ContentProviderOperation .newInsert(ContactsContract.Data.CONTENT_URI) 
					                    .withValueBackReference(ContactsContract.CommonDataKinds.Website.RAW_CONTACT_ID, 0) 
					                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE) 
					                    .withValue(ContactsContract.CommonDataKinds.Website.DATA, generic.internet) 
					                    .build());
		                    }
		                    
		                    // insert phone number
		                    if(!generic.telephone.equals("")){
				                    ops.add(ContentProviderOperation .newInsert(ContactsContract.Data.CONTENT_URI) 
					                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0) 
					                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE) 
					                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, generic.telephone) 
					                    .build());
		                    }
		                    
		                    // city, zip and street go into one address row
		                    ContentProviderOperation.Builder postal = ContentProviderOperation .newInsert(ContactsContract.Data.CONTENT_URI) 
					                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, 0) 
					                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
		                    
		                    // insert city
		                    if(!generic.city.equals("")){
				                    // City, zip and street share one address builder; each field
				                    // is set only when non-empty.
				                    postal.withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, generic.city);
		                    }
		                    
		                    // insert zip
		                    if(!generic.zip.equals("")){
				                    postal.withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, generic.zip);
		                    }
		                    
		                    // insert street
		                    if(!generic.street.equals("")){
				                    // The number is written before the street, for example
				                    // streetNb "5" and street "Main" give "5 Main".
				                    postal.withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, generic.streetNb + " " + generic.street);
		                    } 
		                    // The address row is added only if at least one of its three fields
		                    // was set.
		                    if(!generic.city.equals("") || !generic.zip.equals("") || !generic.street.equals("")){
				                    ops.add(postal.build());
		                    }
		                   
		                    // apply procedure
		                    try { 
		                    // All rows are applied in one batch. A failure is logged and shown in a
		                    // toast of its own.
		                    getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops); 
		                    // Success reuses the add_contact label as its message.
		                    Toast.makeText(getApplicationContext(), context.getString(R.string.add_contact), Toast.LENGTH_SHORT).show(); 
		                    } catch (RemoteException e) { 
		                    e.printStackTrace(); 
		                    Toast.makeText(getApplicationContext(), context.getString(R.string.add_contact_error), Toast.LENGTH_SHORT).show();
		                    } catch (OperationApplicationException e) { 
		                    e.printStackTrace();
		                    Toast.makeText(getApplicationContext(), context.getString(R.string.add_contact_error), Toast.LENGTH_SHORT).show();
		                    }
				}
				// calendar
				else if(exportArray.get(position).equals(context.getString(R.string.add_agenda))) { 
					
					try{
						// calendar field
						SimpleDateFormat simpleDate =  new SimpleDateFormat(Constants.kDatabaseDateFormat);
						// The item's date string must match kDatabaseDateFormat; a parse failure
						// is printed and no calendar screen opens.
						Date date = simpleDate.parse(generic.date);
						Calendar cal = Calendar.getInstance();
						cal.setTime(date);
						
						// intent
						Intent intent = new Intent(Intent.ACTION_INSERT)
				        .setData(CalendarContract.Events.CONTENT_URI)
				        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal.getTimeInMillis())
				        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, cal.getTimeInMillis()+60*60*1000)
				        .putExtra(CalendarContract.Events.TITLE, generic.name1)
				        .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
						// The event lasts one hour, since 60*60*1000 is 3,600,000 ms added to the
						// start time.
						startActivity(intent);
					
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		// The list starts hidden; the export button's handler relies on INVISIBLE to decide
		// whether to show it.
		exportListView.setVisibility(View.INVISIBLE);
		
		// space views
	    bottomLayoutSpace0 = (View) findViewById(R.id.bottomLayoutSpace0);
	    bottomLayoutSpace1 = (View) findViewById(R.id.bottomLayoutSpace1);
	    bottomLayoutSpace2 = (View) findViewById(R.id.bottomLayoutSpace2);
	    bottomLayoutSpace3 = (View) findViewById(R.id.bottomLayoutSpace3);
	    bottomLayoutSpace4 = (View) findViewById(R.id.bottomLayoutSpace4);
	    bottomLayoutSpace5 = (View) findViewById(R.id.bottomLayoutSpace5);
	    bottomLayoutSpace6 = (View) findViewById(R.id.bottomLayoutSpace6);
	    
	    // Hide if not a trail 
	    if(!typeData.type.equals(Constants.kTypeTrail)){
	    	// hide profile
	    	profileButton.setVisibility(View.GONE);
	    	// The profile button applies to trails only. Each hidden button also hides its spacer
	    	// so the remaining buttons close the gap.
	    	bottomLayoutSpace3.setVisibility(View.GONE);
	    	
	    	// hide map if needed
	    	if(Manager.sharedInstance().numberOfOpenMapActivity>=1){
	    		// Hidden when the Manager counts an open map activity, which keeps map screens
	    		// from piling up; the virtual city button follows the same rule.
	    		mapButton.setVisibility(View.GONE);
	    		bottomLayoutSpace2.setVisibility(View.GONE);
	    	}
	    	if(Manager.sharedInstance().numberOfOpenVirtualCityActivity>=1){
	    		virtualCityButton.setVisibility(View.GONE);
	    		bottomLayoutSpace4.setVisibility(View.GONE);
	    	}
	    }
	    
	    // hide virtual city if url is empty
	    if (generic.virtualCity.equals("")){
	    	// Checked for every type, so an empty URL hides the button even for trails.
	    	virtualCityButton.setVisibility(View.GONE);
	    	bottomLayoutSpace4.setVisibility(View.GONE);
	    }
	    
	    // hide phone button if number is empty
	    if (generic.telephone.equals("")){
	    	phoneButton.setVisibility(View.GONE);
	    	bottomLayoutSpace1.setVisibility(View.GONE);
	    }
	    
	    // hide export list if no entries
	    if (exportArray.size() == 0){
	    	// With no export entries, the button and its spacer are removed.
	    	exportButton.setVisibility(View.GONE);
	    	bottomLayoutSpace5.setVisibility(View.GONE);
	    }

		// Load the text related to the typedata
		titleLabel.setText(generic.name1);

		// Fill the first text
		String firstText = "";
		// address
		if (!generic.street.equals("")) {
			// Address line: street "Rue A", number "5", zip "1000" and city "Town" give "Rue A 5,
			// 1000 Town" followed by a newline.
			firstText += generic.street;
		}
		if (!generic.streetNb.equals("")) {
			firstText += " " + generic.streetNb;
		}
		// The comma follows whenever street or number produced text, even if zip and city are
		// empty.
		if (!firstText.equals(""))
			firstText += ", ";
		if (!generic.zip.equals("")) {
			firstText += generic.zip;
		}
		if (!generic.city.equals("")) {
			firstText += " " + generic.city;
			firstText += "\n";
		}
		// space between these two types of info ?
		if (!firstText.equals("") && (!generic.telephone.equals("") || !generic.fax.equals("") || !generic.email.equals("") || !generic.internet.equals("")))
			firstText += "\n";
		// communications
		if (!generic.telephone.equals("")) {
			// Phone and fax each take a labelled line, and a blank line follows if either exists.
			firstText += context.getString(R.string.tel) + ": " + generic.telephone;
			firstText += "\n";
		}
		if (!generic.fax.equals("")) {
			firstText += context.getString(R.string.fax) + ": " + generic.fax;
			firstText += "\n";
		}
		// space between these two types of info ?
		if (!generic.telephone.equals("") || !generic.fax.equals(""))
			firstText += "\n";
		// Email & web site
		if (!generic.email.equals("")) {
			// Email and website come last, with the website on its own line.
			firstText += generic.email;
		}
		if (!generic.internet.equals("")) {
			firstText += "\n";
			firstText += generic.internet;
		}

		// Set the first text
		firstTextView.setText(firstText);
		// The label is set only when there is text, although it is hidden again further down.
		if (!firstText.equals("")) {
			firstTextLabel.setText(context.getString(R.string.address));
		}

		// Fill the second & third block when type is a trail
		useWebViewForThirdTextView = false;
		// Trails use the second block for route figures and the third for teaser and description,
		// and clear the address block.
		if (typeData.type.equals(Constants.kTypeTrail)) {
			firstTextView.setText("");
			// info
			String secondText = "";
			secondTextLabel.setText(context.getString(R.string.informations));
			// The category line is added without a check, so trails always show a second block.
			secondText += context.getString(R.string.type) + ": " + generic.category + "\n\n";
			if (!generic.duration.equals("")) {
				// Duration values get " min" and distances and altitudes get " m"; fields that are
				// empty are skipped.
				secondText += context.getString(R.string.duration) + ": " + generic.duration + " min\n";
			}
			if (!generic.realDistance.equals("")) {
				secondText += context.getString(R.string.realDistance) + ": " + generic.realDistance + " m\n";
			}
			if (!generic.downHill.equals("")) {
				secondText += context.getString(R.string.downHill) + ": " + generic.downHill + " m\n";
			}
			if (!generic.upHill.equals("")) {
				secondText += context.getString(R.string.upHill) + ": " + generic.upHill + " m\n";
			}
			if (!generic.maxAltitude.equals("")) {
				secondText += context.getString(R.string.maxAltitude) + ": " + generic.maxAltitude + " m\n";
			}
			if (!generic.minAltitude.equals("")) {
				secondText += context.getString(R.string.minAltitude) + ": " + generic.minAltitude + " m\n";
			}
			if (!generic.difficulty.equals("")) {
				secondText += context.getString(R.string.difficulty) + ": " + generic.difficulty + "\n";
			}
			secondTextView.setText(secondText);

			// Description
			String thirdText = "";
			thirdTextLabel.setText(context.getString(R.string.description));
			// Teaser and description are joined by a blank line only when both exist.
			if (!generic.teaser.equals("")) {
				thirdText += generic.teaser;
			}
			if (!generic.description.equals("")) {
				if (!generic.teaser.equals("")) {
					thirdText += "\n\n";
				}
				thirdText += generic.description;
			}
			thirdTextView.setText(thirdText);
		}

		// Fill the second text when type is restauration
		else if (typeData.type.equals(Constants.kTypeRestauration)) {

			String secondText = "";
			secondTextLabel.setText(context.getString(R.string.informations));
			// hours
			if (!generic.teaser.equals("") && !generic.teaser.equals("0")) {
				// For restaurants, the teaser holds opening hours, duration holds the closing day,
				// and label holds the number of places; the value "0" counts as empty for hours
				// and places.
				secondText += context.getString(R.string.openingTime) + ": " + generic.teaser;
				secondText += "\n";
			}
			// closing
			if (!generic.duration.equals("") && !generic.duration.equals("{}")) {
				// "{}" counts as an empty closing day.
				secondText += context.getString(R.string.closingDay) + ": " + generic.duration;
				secondText += "\n";
			}
			// place
			if (!generic.label.equals("") && !generic.label.equals("0")) {
				secondText += context.getString(R.string.placeNumber) + ": " + generic.label;
				secondText += "\n";
			}
			// services
			if (!generic.services.equals("")) {
				// Services follow after a blank line.
				secondText += "\n";
				secondText += generic.services;
			}

			secondTextView.setText(secondText);

			String thridText = "";
			// description
			if (!generic.description.equals("")) {
				// A restaurant description is rendered as HTML in the web view.
				useWebViewForThirdTextView = true;
				thirdTextLabel.setText(context.getString(R.string.description));
				thridText += generic.description;
			}
			thirdTextView.setText(thridText);
		}

		// Fill the second text when type is accommodation
		else if (typeData.type.equals(Constants.kTypeHebergement)) {
			String secondText = "";
			secondTextLabel.setText(context.getString(R.string.informations));
			// label
			if (!generic.label.equals("") && !generic.label.equals("0")) {
				// Accommodation shows label and teaser as bare lines, each skipped when empty or
				// "0".
				secondText += generic.label;
				secondText += "\n";
			}
			// place alone
			if (!generic.teaser.equals("") && !generic.teaser.equals("0")) {
				secondText += generic.teaser;
				secondText += "\n";
			}
			// services
			if (!generic.services.equals("")) {
				secondText += "\n";
				secondText += generic.services;
			}

			secondTextView.setText(secondText);

			String thridText = "";
			// description
			if (!generic.description.equals("")) {
				useWebViewForThirdTextView = true;
				thirdTextLabel.setText(context.getString(R.string.description));
				thridText += generic.description;
			}
			thirdTextView.setText(thridText);
		}

		// Fill the second text when type is event
		else if (typeData.type.equals(Constants.kTypeManifestation)) {
			// info
			secondTextLabel.setText(context.getString(R.string.informations));
			// Events show services as the second block and the description as HTML.
			if (!generic.services.equals("")) {
				secondTextView.setText(generic.services);
			}
			// description
			thirdTextLabel.setText(context.getString(R.string.description));
			if (!generic.description.equals("")) {
				useWebViewForThirdTextView = true;
				thirdTextView.setText(generic.description);
			}
		}

		// Fill the second text when type is commerce
		else if (typeData.type.equals(Constants.kTypeCommerce)) {
			String secondText = "";
			secondTextLabel.setText(context.getString(R.string.informations));
			// hours
			if (!generic.teaser.equals("") && !generic.teaser.equals("0")) {
				secondText += context.getString(R.string.openingTime) + ": " + generic.teaser;
				secondText += "\n";
			}
			// closing day
			if (!generic.duration.equals("") && !generic.duration.equals("{}")) {
				secondText += context.getString(R.string.closingDay) + ": " + generic.duration;
				secondText += "\n";
			}
			// closing day
			if (!generic.label.equals("") && !generic.label.equals("0")) {
				// For shops, a non-empty label is shown under the closing day heading as well.
				secondText += context.getString(R.string.closingDay) + ": " + generic.label;
				secondText += "\n";
			}
			// services
			if (!generic.services.equals("")) {
				secondText += "\n";
				secondText += generic.services;
			}
			secondTextView.setText(secondText);

			String thridText = "";
			// description
			if (!generic.description.equals("")) {
				// Shop descriptions stay in the plain TextView; the web view is not used for this
				// type.
				thirdTextLabel.setText(context.getString(R.string.description));
				thridText += generic.description;
			}
			thirdTextView.setText(thridText);
		}

		// Fill the second text when type is point of interest
		else {
			// info
			secondTextLabel.setText(context.getString(R.string.informations));
			// Any other type is handled like an event: services, then the description as HTML.
			if (!generic.services.equals("")) {
				secondTextView.setText(generic.services);
			}
			// description
			thirdTextLabel.setText(context.getString(R.string.description));
			if (!generic.description.equals("")) {
				useWebViewForThirdTextView = true;
				thirdTextView.setText(generic.description);
			}
		}

		// Third text web view
		if (useWebViewForThirdTextView) {
			// Wraps the description in a style block for grey sans text on white at 12px before
			// the HTML is rendered.
			String thridText = "<STYLE TYPE=\"text/css\"><!--table, body, tbody, td, tr, p{color:#585858;background-color:white;font-family:sans;font-size:12px}--></STYLE><p>";
			thridText += generic.description;
			// A null base URL loads the markup as inline data with no origin for relative links.
			thirdTextWebView.loadDataWithBaseURL(null, thridText, "text/html", "UTF-8", null);
			// The TextView is hidden but keeps its text, so the check below keeps the third label
			// and separator visible.
			thirdTextView.setVisibility(View.GONE);
		} else {
			thirdTextWebView.setVisibility(View.GONE);
		}

		// hide the partner imageview is rank is 99
		if (generic.partnerRank.equals("99")) {
			// Partner rank "99" means no partner image is shown.
			partnerImageView.setVisibility(View.GONE);
		} else {
			String urlString = generic.thumbnailUrl;
			if (!urlString.equals("")) {

				int lastindex = urlString.lastIndexOf("/");
				// Replaces everything after the last slash with the banner name;
				// "media/p/logo.jpg" has its last slash at 7, the end index 23 is clamped to the
				// length 16, and the result is "media/p/234x100.png".
				urlString = new StringBuilder(urlString).replace(lastindex + 1, lastindex + urlString.length(), "234x100.png").toString();

				// Picasso loads the image asynchronously and shows the placeholder until it
				// arrives, or the broken image on failure.
				Picasso.with(this).load(urlString).placeholder(R.drawable.placeholder_empty).error(R.drawable.placeholder_broken_image).into(partnerImageView);
			} else {
				partnerImageView.setVisibility(View.GONE);
			}
		}

		// hide first block
		firstTextLabel.setVisibility(View.GONE);

		// hide gallery if no media
		if (generic.mediaUrlArray.size() == 0) {
			// The pager and its indicator take no space when there is no media.
			mediaGallery.setVisibility(View.GONE);
		}

		// hide text which are not necessary
		// hide the first separator and first text if no information
		if (firstTextView.getText().equals("")) {
			// Each block's label, text and separator are hidden together when the text came out
			// empty.
			firstTextLabel.setVisibility(View.GONE);
			firstTextView.setVisibility(View.GONE);
			separation1ImageView.setVisibility(View.GONE);
		}
		// hide the second separator and second text if no information
		if (secondTextView.getText().equals("")) {
			secondTextLabel.setVisibility(View.GONE);
			secondTextView.setVisibility(View.GONE);
			separation2ImageView.setVisibility(View.GONE);
		}
		// hide the third separator and third text if no information
		if (thirdTextView.getText().equals("")) {
			thirdTextLabel.setVisibility(View.GONE);
			thirdTextView.setVisibility(View.GONE);
			separation3ImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs its setup on the first focus change only, because view sizes and screen positions are
	 * valid only after layout.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		/* first visible size of buttons */
		if (viewLoaded == false) {

			// position of export button
			int[] location = new int[2];
			// Divides the row height in pixels by the density, which gives the row height in dp.
			int numberOfPixelForEachLine = (int)(getResources().getDimension(R.dimen.list_item_detail_export_height)/getResources().getDisplayMetrics().density);
			float ratioForEachLine = 1.0f;
			int addWeight = 0;
			int height, xLoc, yLoc;

			// The button's top on screen anchors the list just above it.
			exportButton.getLocationOnScreen(location);
			xLoc = location[0];
			yLoc = location[1];

			// generate the new layout
			height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (int)Math.min((exportArray.size()+1)*ratioForEachLine*numberOfPixelForEachLine, exportListView.getHeight()), getResources().getDisplayMetrics()));
			// height is the rows plus one extra row, in dp, capped by the list's current height,
			// then converted to pixels. With 48 dp rows, 3 entries and density 2, (3+1)*48 = 192
			// dp becomes 384 px.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// The left margin is a third of the width. The top margin works out to yLoc - 10 -
			// height and the bottom margin to screenHeight - (yLoc - 10), so the list ends 10 px
			// above the button. For a button at y 1700 and height 384, the list spans from 1306 to
			// 1690.
			layoutParams.setMargins((int) (((double) screenWidth) / 3), screenHeight - (screenHeight - (yLoc - 10) + height + addWeight), 0, screenHeight - (yLoc - 10));
			exportListView.setLayoutParams(layoutParams);

			/* set up animation for the layout */
			if (animationDirection != 2) {
				// The content starts one screen width to the side it enters from.
				switch (animationDirection) {
				case -1:
					scrollView.setX(-screenWidth);
					break;
				case 1:
					scrollView.setX(screenWidth);
					break;
				default:
					break;
				}
				// The content slides to its layout position and swiping is enabled right away, not
				// at the end of the slide.
				scrollView.animate().translationX(0);
				activateSwipe = true;
			} else {
				// desactivate slide
				leftArrowImageView.setVisibility(View.INVISIBLE);
				rightArrowImageView.setVisibility(View.INVISIBLE);
				// Direction 2 shows the content where it is, with no arrows and no swiping.
				activateSwipe = false;
			}
			// Made visible only now, after it has been moved off screen where needed.
			scrollView.setVisibility(View.VISIBLE);

			viewLoaded = true;
		}
	}

	// ----------------------------------------------------------
	// new map for just one generic
	private void openMapWithOneGeneric() {
		// look if we have coordinate to continue
		ArrayList<TypeData> typeDataArray = new ArrayList<TypeData>();
		// Both coordinates must be non-empty strings; otherwise an alert is shown instead of the
		// map.
		if (!generic.longitude.equals("") && !generic.latitude.equals("")) {

			// put a marker
			TypeData _typeData = new TypeData(Manager.sharedInstance().getTypeData(typeData.type));
			// Copies the registered type's data, then sets it to the single-item type so the map
			// shows just this marker.
			_typeData.type = Constants.kTypeOneGeneric;
			GenericShort genericShort = new GenericShort();
			genericShort.name1 = generic.name1;
			genericShort.latitude = generic.latitude;
			genericShort.longitude = generic.longitude;
			// The partner rank travels with the marker so the map gets it along with the position.
			genericShort.partnerRank = generic.partnerRank;
			_typeData.genericShortArray = new ArrayList<GenericShort>();
			_typeData.genericShortArray.add(genericShort);
			typeDataArray.add(_typeData);

			// Open the map
			Intent intent = new Intent("ch.belletro.estavayer.view.MapActivity");
			// Put more info in the intent for multiple generic
			intent.putExtra("typeDataArray", typeDataArray.toArray(new TypeData[typeDataArray.size()]));
			startActivity(intent);

		}
		// no coordinates available
		else {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(context.getString(R.string.information)).setMessage(context.getString(R.string.no_coordinate)).setCancelable(false)
					.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// ignore this
						}
					});
			alertDialog.create().show();
		}
	}

	// ------------------------------------------------------------------------------------
	// transition when closing the detail view
	@Override
	public void onBackPressed() {
        // Sets the finish-only URI so the caller opens no neighbour.
        Intent data = new Intent();					
        data.setData(Uri.parse(Constants.kDetailActivityFinished));
        setResult(RESULT_OK, data);
        finish();
	}

	// ----------------------------------------------------------
	// Adapter for gallery
	public class GalleryAdapter extends PagerAdapter {

		/**
		 * Pages are plain ImageViews filled by Picasso from the URL list.
		 */
		private final Context context;
		private ArrayList<String> data;

		public GalleryAdapter(Context context, ArrayList<String> data) {
			this.context = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			// The list must be non-null; its size is the page count.
			return data.size();
		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {

			// Each page is created on demand and added to the pager, and the view itself serves as
			// the page key.
			ImageView imageView = new ImageView(context);

			String imageUrl = data.get(position);

			Picasso.with(context).load(imageUrl).placeholder(R.drawable.placeholder_empty).error(R.drawable.placeholder_broken_image).into(imageView);
			collection.addView(imageView);

			return imageView;
		}

		/**
		 * Removes the page view the pager no longer keeps.
		 */
		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			((ViewPager) collection).removeView((ImageView) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages match by identity, since instantiateItem returns the view itself.
			return view == ((ImageView) object);
		}
	}

	// ----------------------------------------------------------
	// Adapter for list view
	public class ListAdapter extends ArrayAdapter<String> {

		/**
		 * Renders each export label into its own row layout.
		 */
		private int resource;
		private final Context context;
		private ArrayList<String> data;

		public ListAdapter(Context context, int resource, ArrayList<String> data) {
			super(context, resource, data);
			this.resource = resource;
			this.context = context;
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on each call and leaves convertView unused.
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(resource, parent, false);

			// item content
			TextView titleLabel = (TextView) rowView.findViewById(R.id.titleLabel);
			// Only the label text is set; the row layout supplies the rest.
			titleLabel.setText(data.get(position));

			return rowView;
		}
	}

}
