/*
 * Tests boilerplate widgets and base classes inside a MainActivity that Robolectric builds afresh
 * before each test. The cases cover the view pager's neighbour hooks, attribute handling in
 * MaterialButton and GoogleLoadingOverlay, PhotoViewAttacherV2's touch handling, WebViewForWa's
 * forced measure, the base activity's progress dialogs and shared instance, and the permission
 * check. Each test builds its own views against that activity and asserts on visibility, recorded
 * events or returned flags.
 */
package com.midador.boilerplate;

import android.Manifest;
import android.app.Application;
import android.app.ProgressDialog;
import android.util.AttributeSet;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.midador.boilerplate.base.FbbAppCompatActivity;
import com.midador.boilerplate.base.FbbApplication;
import com.midador.boilerplate.base.FbbFragment;
import com.midador.boilerplate.widgets.googleloadingoverlay.GoogleLoadingOverlay;
import com.midador.boilerplate.widgets.imageview.PhotoViewAttacherV2;
import com.midador.boilerplate.widgets.materialbutton.MaterialButton;
import com.midador.boilerplate.widgets.viewpager.FbbViewPager;
import com.midador.boilerplate.widgets.viewpager.adapters.FbbFragmentPagerAdapter;
import com.midador.whats_online_app_notify.R;
import com.midador.whats_online_app_notify.activities.MainActivity;
import com.midador.whats_online_app_notify.widgets.WebViewForWa;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BoilerplateTest {

    private MainActivity activity;

    @Before
    public void launchActivity() {
        // setup() takes the activity through create, start and resume, so its fragment manager and
        // context are ready for the views built in each test.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Writes down which pager hooks reach it.
     */
    public static class RecordingFragment extends FbbFragment {
        /**
         * Events are recorded in the order they arrive, and the tests compare whole lists, so both
         * the order and the number of calls matter.
         */
        final List<String> events = new ArrayList<>();

        @Override public void onSelected() { events.add("selected"); }
        @Override public void onUnselected() { events.add("unselected"); }
        @Override public void onNearByBefore() { events.add("nearByBefore"); }
        @Override public void onNearByBeforeFirst() { events.add("nearByBeforeFirst"); }
        @Override public void onNearByAfter() { events.add("nearByAfter"); }
        @Override public void onNearByAfterFirst() { events.add("nearByAfterFirst"); }
        /**
         * No root view and empty setup, because only the pager hooks are under test.
         */
        @Override protected View inflateRootView(LayoutInflater inflater, ViewGroup container) { return null; }
        @Override protected void initialize() { }
        @Override protected void initializeVariables() { }
        @Override public boolean handleBackPressed() { return false; }
    }

    @Test
    public void viewPagerNotifiesTheCachedPagesAroundTheSelectedOne() {
        final RecordingFragment[] pages = new RecordingFragment[4];
        FbbFragmentPagerAdapter adapter = new FbbFragmentPagerAdapter(activity.getSupportFragmentManager()) {
            @Override public Fragment getItem(int position) { return pages[position]; }
            // The adapter reports five pages while the cache holds only positions 0 to 3.
            @Override public int getCount() { return 5; }
        };
        FbbViewPager viewPager = new FbbViewPager(activity);
        // The adapter is attached before the fragments exist; getItem reads the array, which the
        // loop below fills in.
        viewPager.setAdapter(adapter);
        // Page 4 stays out of the cache.
        for (int i = 0; i < pages.length; i++) {
            pages[i] = new RecordingFragment();
            adapter.putFragmentToCache(i, pages[i]);
        }

        // Selecting page 2 calls one hook on each cached page: page 0 gets nearByBeforeFirst, page
        // 1 nearByBefore, page 2 selected and page 3 nearByAfter.
        viewPager.setCurrentItem(2);
        assertEquals(Arrays.asList("nearByBeforeFirst"), pages[0].events);
        assertEquals(Arrays.asList("nearByBefore"), pages[1].events);
        assertEquals(Arrays.asList("selected"), pages[2].events);
        assertEquals(Arrays.asList("nearByAfter"), pages[3].events);

        // Moving back to 0 adds only selected to page 0, while page 2 gets nearByAfterFirst before
        // unselected; the hooks for pages 1 and 3 are not checked here.
        viewPager.setCurrentItem(0);
        assertEquals(Arrays.asList("nearByBeforeFirst", "selected"), pages[0].events);
        assertEquals(Arrays.asList("selected", "nearByAfterFirst", "unselected"), pages[2].events);
    }

    @Test
    public void materialButtonTakesTextAndIconFromXmlAndHidesAnEmptyText() {
        // Builds the attributes in code, with the app's custom title and icon attributes, instead
        // of inflating a layout.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.title, "Agree")
                .addAttribute(R.attr.icon, "@android:drawable/star_on")
                .build();
        MaterialButton button = new MaterialButton(activity, attrs);
        assertEquals("Agree", button.getText().toString());
        assertNotNull(button.getIcon());
        // Child 0 follows the icon and child 2 the text; both are visible when the XML gives an
        // icon and a title.
        assertEquals(View.VISIBLE, button.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, button.getChildAt(2).getVisibility());

        // An empty text hides children 1 and 2 and leaves the icon shown.
        button.setText("");
        assertEquals(View.GONE, button.getChildAt(1).getVisibility());
        assertEquals(View.GONE, button.getChildAt(2).getVisibility());

        // Without attributes there is no icon, so child 0 starts hidden; setIcon shows it.
        MaterialButton withoutIcon = new MaterialButton(activity, Robolectric.buildAttributeSet().build());
        assertEquals(View.GONE, withoutIcon.getChildAt(0).getVisibility());
        withoutIcon.setIcon(button.getIcon());
        assertEquals(View.VISIBLE, withoutIcon.getChildAt(0).getVisibility());
    }

    @Test
    public void googleLoadingOverlayShowsItsTextAndHides() {
        GoogleLoadingOverlay overlay = new GoogleLoadingOverlay(activity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "Loading").build());
        assertEquals("Loading", overlay.getText().toString());
        // The overlay starts hidden even though the text is set from android:text.
        assertEquals(View.GONE, overlay.getVisibility());

        overlay.show();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // show(String) replaces the text that came from XML.
        overlay.show("Saving");
        assertEquals("Saving", overlay.getText().toString());
        overlay.hide();
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void photoViewAttacherWithThePopupDisabledKeepsTheTouch() {
        final boolean[] disallowed = {false};
        // Three levels above the image; the standard ViewGroup passes
        // requestDisallowInterceptTouchEvent up its parents, so this override records whether the
        // request climbed the whole chain.
        FrameLayout ancestor = new FrameLayout(activity) {
            @Override
            public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                disallowed[0] = disallowIntercept;
            }
        };
        FrameLayout grandParent = new FrameLayout(activity);
        FrameLayout parent = new FrameLayout(activity);
        ImageView imageView = new ImageView(activity);
        ancestor.addView(grandParent);
        grandParent.addView(parent);
        parent.addView(imageView);
        PhotoViewAttacherV2 attacher = new PhotoViewAttacherV2(imageView);
        // A single ACTION_DOWN at (1, 1) with zero times and no meta state.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);

        // By default the attacher does not consume the touch and asks no parent to stop
        // intercepting.
        assertFalse(attacher.onTouch(imageView, down));
        assertFalse(disallowed[0]);

        attacher.setDisableOnTouchPopUp(true);
        // With the popup disabled, the attacher consumes the touch and asks its ancestors not to
        // intercept.
        assertTrue(attacher.onTouch(imageView, down));
        assertTrue(disallowed[0]);
    }

    @Test
    public void webViewForWaForceCallOnMeasureMeasuresWithItsSpecs() {
        final int[] specs = new int[2];
        WebViewForWa webView = new WebViewForWa(activity) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                specs[0] = widthMeasureSpec;
                specs[1] = heightMeasureSpec;
            }
        };
        webView.forceCallOnMeasure();
        // The specs arrive as the raw ints 1000 and 900; with no mode bits set, MeasureSpec reads
        // them as UNSPECIFIED with sizes 1000 and 900.
        assertEquals(1000, specs[0]);
        assertEquals(900, specs[1]);
    }

    @Test
    public void progressDialogsShowUpdateAndDismiss() {
        activity.showIncrementableProgressDialog("Syncing", "Just a moment");
        assertTrue(activity.progressDialog.isShowing());
        // The update returns true while a dialog exists and sets its progress to 40.
        assertTrue(activity.updateProgressDialogContent("Syncing", "Almost", 40));
        assertEquals(40, activity.progressDialog.getProgress());

        activity.dismissProgressDialog();
        // Dismissing clears the field, so a later update returns false and leaves nothing changed.
        assertEquals(null, activity.progressDialog);
        assertFalse(activity.updateProgressDialogContent("Syncing", "Almost", 50));

        activity.showProgressDialog("Saving consent", "Just a moment");
        assertTrue(activity.progressDialog.isShowing());
        // The plain progress dialog is indeterminate, unlike the incrementable one.
        assertTrue(activity.progressDialog.isIndeterminate());
    }

    @Test
    public void destroyingAnOlderActivityKeepsTheNewerOneAndClosesItsDialog() {
        ActivityController<MainActivity> older = Robolectric.buildActivity(MainActivity.class).setup();
        older.get().showProgressDialog("Saving consent", "Just a moment");
        ProgressDialog dialog = older.get().progressDialog;
        // The newer activity is created after the older one, so it becomes the shared instance.
        MainActivity newer = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Destroying the older activity closes its own dialog but must leave the shared instance
        // pointing at the newer one.
        older.destroy();
        assertFalse(dialog.isShowing());
        assertEquals(newer, FbbAppCompatActivity.getSharedInstance());
    }

    @Test
    public void permissionsAreGrantedOnlyWhenAllFourAre() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS);
        // Three of the four permissions are not enough.
        assertFalse(FbbApplication.arePermissionsAlreadyGranted(application));

        shadowOf(application).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        assertTrue(FbbApplication.arePermissionsAlreadyGranted(application));
    }
}
