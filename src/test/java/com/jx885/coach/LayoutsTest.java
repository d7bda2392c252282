/*
 * Inflates each XML file under src/main/res/layout into a throwaway FrameLayout of an activity
 * using the app theme. It collects every failure with its layout name, so one run reports all
 * broken layouts together.
 */
package com.jx885.coach;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Every layout of the app inflates, with the views and attributes it names. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setTheme(R.style.AppTheme);
		LayoutInflater inflater = LayoutInflater.from(activity);
		List<String> failed = new ArrayList<String>();
		// The path is relative to the working directory, so the test must run from the module root
		// where this folder exists.
		File[] files = new File("src/main/res/layout").listFiles();
		for (File f : files) {
			String name = f.getName().replace(".xml", "");
			// Reflection on the R.layout class turns the file name into its resource id. A file
			// with no matching field throws here, which ends the test instead of being collected.
			int id = R.layout.class.getField(name).getInt(null);
			try {
				inflater.inflate(id, new FrameLayout(activity), true);
			} catch (Exception e) {
				failed.add(name + ": " + e);
			}
		}
		// This keeps an empty or wrongly located folder from passing with nothing inflated.
		assertTrue(files.length > 0);
		assertTrue(failed.toString(), failed.isEmpty());
	}
}
