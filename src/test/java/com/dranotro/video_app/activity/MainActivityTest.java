/*
 * Drives MainActivity under Robolectric and checks four things: its launch layout, where each
 * navigation drawer item leads, the exit dialog on back, and the in-app update flow. The drawer
 * tests share openDrawer and viaDrawer. These click the menu button and then step the drawer with
 * settles until it reaches the wanted state, so each item's launch is read only after the drawer
 * has opened and closed again. The update test puts a FakeAppUpdateManager into the update
 * library's cached component by reflection before the activity is built, and clears that field in
 * finally.
 */
package com.dranotro.video_app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dranotro.video_app.AppTest;
import com.dranotro.video_app.R;
import com.dranotro.video_app.start.Host;
import com.dranotro.video_app.videostatus.fragment.VideoStatusFragment;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

public class MainActivityTest extends AppTest {
    @Test
    public void launcherShowsHeaderDrawerAndStatusFeed() {
        // setup() takes the activity through create, start, resume and visible, so the views exist
        // and the feed request has started before the asserts run.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.menu));
        assertNotNull((DrawerLayout) activity.findViewById(R.id.drawerLayoutHome));
        assertEquals(View.GONE, activity.findViewById(R.id.save_wp).getVisibility());
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // The pager holds a single page, and its fragment is the first one the fragment manager
        // lists.
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof VideoStatusFragment);
        RecyclerView feed = activity.findViewById(R.id.recyclerview);
        // The feed fills asynchronously, so the test polls until the adapter reports exactly 12
        // rows rather than checking once.
        assertTrue(Host.waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 12));
    }

    // Nothing draws here, so the test steps the drawer's slide as each drawn frame would.
    private static void settles(DrawerLayout d, boolean open) {
        // DrawerLayout.computeScroll advances the drawer's settle animation by one step, so each
        // retry of waitFor moves it closer until isDrawerOpen matches.
        assertTrue(Host.waitFor(() -> {
            d.computeScroll();
            return d.isDrawerOpen(GravityCompat.START) == open;
        }));
    }

    private static DrawerLayout openDrawer(MainActivity a) {
        DrawerLayout d = a.findViewById(R.id.drawerLayoutHome);
        // Opening through the menu button rather than calling openDrawer directly means the
        // activity's click handler is what gets tested.
        a.findViewById(R.id.menu).performClick();
        settles(d, true);
        return d;
    }

    private static Intent viaDrawer(MainActivity a, int item) {
        DrawerLayout d = openDrawer(a);
        a.findViewById(item).performClick();
        settles(d, false);
        // getNextStartedActivity removes the intent from the queue, so each viaDrawer call sees
        // only the launch caused by its own item.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void drawerItemsOpenTheirTargetsAndCloseTheDrawer() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(AlbumActivity.class.getName(), viaDrawer(a, R.id.ll_my_video_nav).getComponent().getClassName());
        // Share is started as a chooser, and its EXTRA_INTENT holds a text intent whose text is
        // the share string followed by the package name.
        Intent share = viaDrawer(a, R.id.ll_share_app);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(a.getString(R.string.share) + "com.dranotro.video_app",
                share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        // Only the suffix is compared, so any scheme in front of the store details path passes.
        assertTrue(viaDrawer(a, R.id.ll_rate_app).getDataString().endsWith("details?id=com.dranotro.video_app"));
        assertEquals("https://privacy.example/policy", viaDrawer(a, R.id.ll_privacy_policy).getDataString());
    }

    @Test
    public void backShowsExitDialogWithAdNoDismissesYesFinishes() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the drawer closed, back shows the exit dialog instead of finishing the activity.
        a.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ViewGroup ad = d.findViewById(R.id.fl_adplaceholder);
        // The native ad is added to the placeholder asynchronously, and exactly one child view is
        // expected.
        assertTrue(Host.waitFor(() -> ad.getChildCount() == 1));
        d.findViewById(R.id.btn_no).performClick();
        assertFalse(d.isShowing());
        a.onBackPressed();
        // d still refers to the first dialog, so the second back press must show that same
        // instance again rather than create a new one.
        assertTrue(d.isShowing());
        d.findViewById(R.id.btn_yes).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void backClosesAnOpenDrawerWithoutTheExitDialog() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout d = openDrawer(a);
        a.onBackPressed();
        settles(d, false);
        // Null means no dialog was shown at any point in this test: back only closed the drawer.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void updateStartsImmediateFlowAndDownloadedStateOffersRestart() throws Exception {
        // calls[0] captures the request code passed to startUpdateFlowForResult, and calls[1]
        // counts completeUpdate calls.
        int[] calls = new int[2];
        InstallStateUpdatedListener[] registered = new InstallStateUpdatedListener[1];
        FakeAppUpdateManager fake = new FakeAppUpdateManager(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean startUpdateFlowForResult(AppUpdateInfo info, int type, Activity activity, int code) {
                calls[0] = code;
                return super.startUpdateFlowForResult(info, type, activity, code);
            }

            @Override
            public void registerListener(InstallStateUpdatedListener listener) {
                // super is not called, so the fake never reports install states itself; the test
                // later drives the captured listener by hand.
                registered[0] = listener;
            }

            @Override
            public Task<Void> completeUpdate() {
                calls[1]++;
                return super.completeUpdate();
            }
        };
        // Offers available version code 2 with update type 1, which is AppUpdateType.IMMEDIATE, so
        // the activity should start the immediate flow.
        fake.setUpdateAvailable(2, 1);
        // AppUpdateManagerFactory.create returns the manager of the library's cached component
        // (zzb.zza in 2.1.0): the fake stands in there while this test runs, as no Play Store is here.
        Class<?> component = Class.forName("com.google.android.play.core.appupdate.zza");
        Field cached = Class.forName("com.google.android.play.core.appupdate.zzb").getDeclaredField("zza");
        cached.setAccessible(true);
        // The proxy answers every method of the component interface with the fake, whichever
        // accessor the factory happens to call.
        cached.set(null, Proxy.newProxyInstance(component.getClassLoader(), new Class<?>[] {component}, (p, m, args) -> fake));
        try {
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(fake.isImmediateFlowVisible());
            // The activity must pass request code 121 to the update flow.
            assertEquals(121, calls[0]);
            registered[0].onStateUpdate(new InstallState() {
                public int installStatus() {
                    // 11 is InstallStatus.DOWNLOADED, the state in which the activity should offer
                    // a restart.
                    return 11;
                }

                public int installErrorCode() {
                    return 0;
                }

                public long bytesDownloaded() {
                    return 0;
                }

                public long totalBytesToDownload() {
                    return 0;
                }

                public String packageName() {
                    return a.getPackageName();
                }
            });
            View decor = a.getWindow().getDecorView();
            // The snackbar is attached to the window's decor view and appears after the callback,
            // so the test waits for its text view.
            assertTrue(Host.waitFor(() -> decor.findViewById(com.google.android.material.R.id.snackbar_text) != null));
            assertEquals("Update almost finished!",
                    ((TextView) decor.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
            TextView restart = decor.findViewById(com.google.android.material.R.id.snackbar_action);
            assertEquals("Restart", restart.getText().toString());
            // Pressing Restart must call completeUpdate exactly once.
            restart.performClick();
            assertEquals(1, calls[1]);
        } finally {
            // Clearing the cached field in finally stops the fake from reaching later tests, even
            // when an assert above fails.
            cached.set(null, null);
        }
    }
}
