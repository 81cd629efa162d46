package com.bridaren.pixelartspriteeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bridaren.pixelartspriteeditor.Activities.MainActivity;
import com.bridaren.pixelartspriteeditor.Databases.ImagesDBHelper;
import com.bridaren.pixelartspriteeditor.Image.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	@Before
	public void resetGlobals() {
		Globals.g_image = null;
		Globals.g_interstitialAd = null;
		Globals.g_mobileAdsInitialized = false;
	}

	static void saveImage(String name, int width, int height) {
		ImagesDBHelper helper = new ImagesDBHelper(RuntimeEnvironment.getApplication());
		Globals.g_image = new Image(helper.getNextID(), name, width, height, null, 0);
		helper.addImage(name);
		Globals.g_image = null;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void homeScreenListsSavedImagesNewestFirst() {
		saveImage("first", 16, 8);
		saveImage("second", 4, 32);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		RecyclerView list = activity.findViewById(R.id.recyclerView);
		assertEquals(2, list.getAdapter().getItemCount());
		View top = list.getChildAt(0);
		assertEquals("second", text(top, R.id.titleTextView));
		assertEquals("Size: 4 x 32", text(top, R.id.resolutionTextVIew));
		assertTrue(text(top, R.id.dateTextView).startsWith("Modified: "));
		assertEquals("first", text(list.getChildAt(1), R.id.titleTextView));

		assertNotNull(activity.findViewById(R.id.fab));
		Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
		assertEquals("Import", menu.findItem(R.id.importImage).getTitle().toString());
		assertEquals("Write a review", menu.findItem(R.id.writeAReview).getTitle().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bannerAdContainer).getVisibility());
	}
}
