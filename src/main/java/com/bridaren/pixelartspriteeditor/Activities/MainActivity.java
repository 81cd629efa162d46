/*
 * Home screen that lists saved images and starts the editor, either for a blank canvas or for a
 * picture picked from the gallery. The image list is rebuilt from ImagesDBHelper on every resume.
 * A blank canvas is sent to EditorActivity as string extras plus a zeroed RGBA byte buffer. An
 * import runs from the gallery pick through onActivityResult and openImage. openImage stages a
 * size-capped bitmap in Globals.g_importBitmap and shows ImportImageDialog, and importImage later
 * wraps that bitmap in Globals.g_image and clears the staging field. Default preferences are
 * written on the first launch, and a launch counter raises a feedback prompt once.
 */
package com.bridaren.pixelartspriteeditor.Activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bridaren.pixelartspriteeditor.Adapters.ImageSelectionAdapter;
import com.bridaren.pixelartspriteeditor.Adapters.Models.ImageModel;
import com.bridaren.pixelartspriteeditor.Constants;
import com.bridaren.pixelartspriteeditor.Databases.ImagesDBHelper;
import com.bridaren.pixelartspriteeditor.Dialogs.FeedbackDialog;
import com.bridaren.pixelartspriteeditor.Dialogs.ImportImageDialog;
import com.bridaren.pixelartspriteeditor.Dialogs.Interfaces.IFeedbackReceiver;
import com.bridaren.pixelartspriteeditor.Dialogs.NewImageDialog;
import com.bridaren.pixelartspriteeditor.Globals;
import com.bridaren.pixelartspriteeditor.Image.Image;
import com.bridaren.pixelartspriteeditor.R;
import com.bridaren.pixelartspriteeditor.Utilities.BitmapHelper;
import com.bridaren.pixelartspriteeditor.Utilities.SharedPrefs;

import java.util.ArrayList;
import java.util.Date;

import jonathanfinerty.once.Once;

public class MainActivity extends AppCompatActivity implements IFeedbackReceiver {

	/**
	 * Upper bound in pixels for each side of an imported bitmap. It is used as the requested load
	 * size and again as a hard cap after loading.
	 */
	private final static float MAX_OPEN_DIM = 1024;

	/**
	 * Request code that onActivityResult matches to recognise the gallery pick started by
	 * requestImageFromGallery.
	 */
	private final static int REQUEST_IMAGE_GALLERY = 0;
	/**
	 * Once tag that records that the default preferences in runOnce have been written.
	 */
	private final static String WROTE_INITIAL_PREFERENCES = "WROTE_INITIAL_PREFERENCES";

	// Views
	@Nullable
	Toolbar toolbar;

	@Nullable
	FloatingActionButton fab;

	/**
	 * Self-reference set in onCreate, so anonymous listeners, where this is the listener, can hand
	 * the activity to dialogs and intents.
	 */
	@Nullable
	MainActivity activity;

	@Nullable
	ImageSelectionAdapter imageSelectionAdapter;

	@Nullable
	ArrayList<ImageModel> imageModels;

	@Nullable
	RecyclerView recyclerView;

	@Nullable
	AdView adView;

	@Nullable
	FrameLayout bannerAdContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: runOnce must run before setupFeedback, which reads launchCount and
		// feedbackEnabled. setupFAB must run before setupAds, because showBannerAd changes the
		// FAB's layout params. The list itself is built in onResume, not here.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		activity = this;

		// @NOTE: generic once-only one-time setup
		runOnce();

		// @NOTE: UI Setup
		setupToolbar();
		setupFAB();
		setupAds();
		setupFeedback();
	}

	/**
	 * Scales the staged bitmap only when its size differs from the chosen one. isSmooth goes to
	 * createScaledBitmap as the filter flag. For example, a staged 1024x768 bitmap with a chosen
	 * 64x48 is scaled, while a chosen 1024x768 leaves it untouched.
	 */
	public void importImage(int dispWidth, int dispHeight, boolean isSmooth) {
		if (Globals.g_importBitmap != null) { // resize if desired dims are different
			if (Globals.g_importBitmap.getWidth() != dispWidth || Globals.g_importBitmap.getHeight() != dispHeight) {
				Globals.g_importBitmap = Bitmap.createScaledBitmap(Globals.g_importBitmap, dispWidth, dispHeight, isSmooth);
			}
		}

		ImagesDBHelper imagesDBHelper = new ImagesDBHelper(this);
		// The imported image takes the next database id, and its name is fixed as "Unnamed".
		int id = imagesDBHelper.getNextID();
		String name = "Unnamed";
		Globals.g_image = new Image(id, name, new Date().getTime(), Globals.g_importBitmap);
		// Clears the staging field. From here the editor reaches the pixels only through
		// Globals.g_image, and "isImport" set to "1" tells it to look there.
		Globals.g_importBitmap = null;
		Intent editorIntent = new Intent(activity, EditorActivity.class);
		editorIntent.putExtra("isImport", "1");
		startActivity(editorIntent);
	}

	/**
	 * Every value goes to the editor as a string extra. getNextID is called once for the id and
	 * once for the name, so both carry the same number while the database is unchanged.
	 */
	public void newImage(int width, int height) {
		ImagesDBHelper dbHelper = new ImagesDBHelper(this);
		Intent editorIntent = new Intent(activity, EditorActivity.class);
		editorIntent.putExtra("id", dbHelper.getNextID() + "");
		editorIntent.putExtra("width", width + "");
		editorIntent.putExtra("height", height + "");
		editorIntent.putExtra("name", "New Image " + (dbHelper.getNextID()));
		editorIntent.putExtra("date", new Date().getTime() + "");
		editorIntent.putExtra("isImport", "0");
		// Four bytes per pixel, so a 32x32 canvas needs 4096 bytes.
		final int size = width * height * 4;
		byte[] pixelBytes = new byte[size];
		// @NOTE: Populate with all transparent pixels
		for (int i = 0; i < size; ) {
			pixelBytes[i++] = 0;
			pixelBytes[i++] = 0;
			pixelBytes[i++] = 0;
			pixelBytes[i++] = 0;
		}
		editorIntent.putExtra("pixelBytes", pixelBytes);
		// "hasBytes" set to "1" marks that the pixelBytes extra is present.
		editorIntent.putExtra("hasBytes", "1");
		startActivity(editorIntent);
	}

	/**
	 * Public hook that reloads the list from the database, the same step that onResume runs.
	 */
	public void invalidateView() {
		setupRecyclerView();
	}

	/**
	 * Once.initialise must come before beenDone. markDone runs last, so if the defaults are not
	 * all written, they are written again on the next launch.
	 */
	private void runOnce() {
		// Setup  libs
		Once.initialise(this);

		if (!Once.beenDone(0, WROTE_INITIAL_PREFERENCES)) {
			SharedPrefs sp = new SharedPrefs(this);

			// The ad timestamps start at install time. onResume compares lastBannerClick with now,
			// so during the first THIRTY_SECONDS after install it does not re-show the banner.
			sp.writeLong("lastInterstitial", new Date().getTime());
			sp.writeLong("lastBannerClick", new Date().getTime());
			sp.writeLong("lastBannerClick2", new Date().getTime());
			sp.writeInt("showTransparency", 1);
			sp.writeInt("showGrid", 1);
			sp.writeInt("backgroundColor", Color.WHITE);

			// Feedback
			sp.writeInt("launchCount", 0);
			sp.writeInt("feedbackEnabled", 1);
			sp.writeInt("pixelPerfect", 1);

			// @NOTE: Default current size
			sp.writeInt("width", Constants.DEFAULT_IMAGE_WIDTH);
			sp.writeInt("height", Constants.DEFAULT_IMAGE_HEIGHT);

			Once.markDone(WROTE_INITIAL_PREFERENCES);
		}
	}

	private void setupToolbar() {
		toolbar = findViewById(R.id.toolbar);
		toolbar.setTitleTextColor(Color.WHITE);
		// Becoming the support action bar is what lets onCreateOptionsMenu place menu_main in this
		// toolbar.
		setSupportActionBar(toolbar);
	}

	private void setupFAB() {
		fab = findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Uses the activity field, because inside the listener this refers to the
				// OnClickListener.
				NewImageDialog newImageDialog = new NewImageDialog(activity);
				newImageDialog.show();
			}
		});
	}

	/**
	 * Each call creates a fresh layout manager, list and adapter from the database. Calling it
	 * from onResume makes the list show images saved in the editor.
	 */
	private void setupRecyclerView() {
		recyclerView = findViewById(R.id.recyclerView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		ImagesDBHelper helper = new ImagesDBHelper(this);
		imageModels = helper.getImages();
		imageSelectionAdapter = new ImageSelectionAdapter(this, imageModels);
		recyclerView.setAdapter(imageSelectionAdapter);
		imageSelectionAdapter.notifyDataSetChanged();
	}

	/**
	 * Counts onCreate calls, not resumes. The prompt fires only when the count equals exactly 10.
	 * feedbackEnabled is cleared before the dialog shows, so it stays off even if the dialog is
	 * dismissed.
	 */
	private void setupFeedback() {
		// @NOTE: feedback reminder - register opens, prompt once reached limit
		SharedPrefs sharedPrefs = new SharedPrefs(this);

		int launchCount = sharedPrefs.getInt("launchCount");
		launchCount++;
		sharedPrefs.writeInt("launchCount", launchCount);
		boolean feedbackEnabled = sharedPrefs.getInt("feedbackEnabled") == 1;

		// Check times
		if (feedbackEnabled && launchCount == 10) {
			sharedPrefs.writeInt("feedbackEnabled", 0);

			// The second this is the IFeedbackReceiver, so the chosen rating comes back through
			// onFeedbackReceived.
			FeedbackDialog feedbackDialog = new FeedbackDialog(this, this);
			feedbackDialog.show();
		}
	}

	/**
	 * The banner is hidden first and appears only after ad initialization completes. When ads are
	 * on, the request configuration marks requests as child-directed and under the age of consent
	 * and limits content to the G rating, all before MobileAds.initialize.
	 */
	private void setupAds() {
		bannerAdContainer = findViewById(R.id.bannerAdContainer);
		adView = findViewById(R.id.adView);

		showBannerAd(false);
		if(Globals.g_showAds) {
			RequestConfiguration requestConfiguration = MobileAds.getRequestConfiguration().toBuilder().setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE).setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G).build();
			MobileAds.setRequestConfiguration(requestConfiguration);
			MobileAds.initialize(this, new OnInitializationCompleteListener() {
				@Override
				public void onInitializationComplete(InitializationStatus initializationStatus) {
					Globals.log("INITIALIZED");
					Globals.g_mobileAdsInitialized = true;

					// @NOTE: once google completes init, check and set up the interstitial && banner
					setupBannerAd();
					setupInterstitialAd();
					showBannerAd(true);
				}
			});
		}
	}

	/**
	 * Loads a banner request into adView and hides the banner whenever the ad opens a full-screen
	 * overlay. The final call shows the banner exactly when Globals.g_showAds is set.
	 */
	private void setupBannerAd() {
		if (Globals.g_showAds) {
			MobileAds.initialize(this, new OnInitializationCompleteListener() {
				@Override
				public void onInitializationComplete(InitializationStatus initializationStatus) {
				}
			});
			adView = findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
				}

				@Override
				public void onAdOpened() {
					// Code to be executed when an ad opens an overlay that
					// covers the screen.

					showBannerAd(false);
				}

				@Override
				public void onAdLeftApplication() {
				}

				@Override
				public void onAdClosed() {
				}

				@Override
				public void onAdClicked() {
				}
			});
		}
		showBannerAd(Globals.g_showAds);
	}

	private void setupInterstitialAd() {
	}

	/**
	 * Toggles the banner container and moves the FAB to a bottom margin of 132dp when the banner
	 * shows or 32dp when it hides, so the FAB sits above the banner. It needs fab and
	 * bannerAdContainer already found, and the FAB's params must be LinearLayout.LayoutParams for
	 * the cast to work.
	 */
	private void showBannerAd(boolean isEnabled) {
		if (isEnabled) {
			bannerAdContainer.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fab.getLayoutParams();
			params.bottomMargin = (int) Globals.dpToPixel(132, this);
			fab.setLayoutParams(params);
		}
		else {
			bannerAdContainer.clearAnimation();
			bannerAdContainer.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fab.getLayoutParams();
			params.bottomMargin = (int) Globals.dpToPixel(32, this);
			fab.setLayoutParams(params);
		}
	}

	/**
	 * The picked image comes back to onActivityResult under REQUEST_IMAGE_GALLERY.
	 */
	private void requestImageFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_IMAGE_GALLERY);
	}

	/**
	 * Resolves the MediaStore DATA column into Globals.g_currentFilePath, stages the bitmap, then
	 * asks for the import size. A null URI or null cursor clears the path and shows a toast. A
	 * missing column closes the cursor and returns before any bitmap is loaded.
	 */
	private void openImage(Uri fullPhotoUri, boolean isSmoothed) {
		if (fullPhotoUri != null) {
			String[] filePathColumn = {MediaStore.Images.Media.DATA};
			Cursor imageCursor = getContentResolver().query(fullPhotoUri, filePathColumn, null, null, null);
			if (imageCursor != null) {
				// Move to first row
				imageCursor.moveToFirst();
				int columnIndex = imageCursor.getColumnIndex(filePathColumn[0]);
				if (columnIndex >= 0) {
					Globals.g_currentFilePath = imageCursor.getString(columnIndex);
				}
				else {
					Globals.log("INVALID COLUMN!");
					Toast.makeText(this, "INVALID COLUMN!", Toast.LENGTH_SHORT).show();
					imageCursor.close();
					return;
				}
				BitmapHelper.getBitmapOnDiskDimensions(this, fullPhotoUri, new Point(-1, -1));

				// loadBitmap is asked for at most MAX_OPEN_DIM on each side. The check below
				// enforces that cap whatever size actually comes back.
				Globals.g_importBitmap = BitmapHelper.loadBitmap(fullPhotoUri, this, (int) MAX_OPEN_DIM, (int) MAX_OPEN_DIM, isSmoothed);

				// Scales by the smaller of the two ratios to keep the aspect ratio. For example,
				// 2048x1536 gives 0.5 and about 0.667; 0.5 wins, so the result is 1024x768.
				if (!(Globals.g_importBitmap.getWidth() <= MAX_OPEN_DIM) || !(Globals.g_importBitmap.getHeight() <= MAX_OPEN_DIM)) {
					float scale = MAX_OPEN_DIM / Globals.g_importBitmap.getWidth();
					float heightScale = MAX_OPEN_DIM / Globals.g_importBitmap.getHeight();

					// @NOTE: use the smaller factor so both sides fit
					if (heightScale < scale) {
						scale = heightScale;
					}

					// @NOTE: Correct aspect ratio
					int scaleWidth, scaleHeight;
					scaleWidth = Math.round(Globals.g_importBitmap.getWidth() * scale);
					scaleHeight = Math.round(Globals.g_importBitmap.getHeight() * scale);

					// @NOTE: forced resize bc imported image larger than MAX_OPEN_DIM
					Globals.g_importBitmap = Bitmap.createScaledBitmap(Globals.g_importBitmap, scaleWidth, scaleHeight, true);
				}

				imageCursor.close();
				Toast.makeText(this, "OK............................!", Toast.LENGTH_SHORT).show();

				// @NOTE: coerse into editor
				ImportImageDialog importImageDialog = new ImportImageDialog(this, Globals.g_importBitmap.getWidth(), Globals.g_importBitmap.getHeight());
				importImageDialog.show();
			}
			else {
				Globals.log("Cursor not found");
				Toast.makeText(this, "Cursor NULL!", Toast.LENGTH_SHORT).show();
				Globals.g_currentFilePath = null;
			}
		}
		else {
			Globals.log("IMAGE NULL!");
			Toast.makeText(this, "IMAGE NULL!", Toast.LENGTH_SHORT).show();
			Globals.g_currentFilePath = null;
		}
	}

	/**
	 * Tries the market: URI first. If no app handles it, ActivityNotFoundException falls back to
	 * the store's web page.
	 */
	private void popPlayStorePage() {
		final String appPackageName = this.getPackageName(); // getPackageName() from Context or Activity object

		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		}
		catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Rebuilt on every resume so that changes made in the editor show up in the list.
		setupRecyclerView();

		if (Globals.g_showAds) {
			SharedPrefs sp = new SharedPrefs(this);
			long lastBannerAdClick = sp.getLong("lastBannerClick");
			long nowTime = new Date().getTime();
			long interval = nowTime - lastBannerAdClick;

			// Re-shows the banner only after more than THIRTY_SECONDS since the stored stamp, then
			// moves the stamp to now. For example, with a stamp at 0s, a resume at 45s shows the
			// banner and stores 45s, while a resume at 60s (15s later) does nothing.
			if (interval > Constants.THIRTY_SECONDS) {
				sp.writeLong("lastBannerClick", nowTime);

				showBannerAd(true);
			}
		}
	}

	// @NOTE: overflow menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every id, including ids not listed here.
		switch (item.getItemId()) {
		case R.id.importImage:
			requestImageFromGallery();
			break;
		case R.id.newImage:
			NewImageDialog newImageDialog = new NewImageDialog(activity);
			newImageDialog.show();
			break;
		case R.id.settings:
			startActivity(new Intent(this, SettingsActivity.class));
			break;
		case R.id.writeAReview:
			popPlayStorePage();
			break;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled pick does nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_IMAGE_GALLERY:
				// @NOTE: allow back into activity and accept data
				if (data != null) {
					Uri fullPhotoUri = data.getData();

					// Gallery imports always load with smoothing on.
					openImage(fullPhotoUri, true);
				}
				else {
					Toast.makeText(this, "DATA NULL!", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onFeedbackReceived(int rating, String message) {
		// Only a rating of 5 leads to the store-review prompt. Other ratings end here.
		if (rating == 5) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Thank you!\n\nWould you like to add a review in the Play Store as well?");
			builder.setCancelable(true);
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					popPlayStorePage();
					dialog.cancel();
				}
			});
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
}
