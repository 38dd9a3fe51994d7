package com.appbrain.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import com.appbrain.h.c.p;
import java.time.Duration;
import java.util.EnumSet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AdSdkPiecesTest {

  /** Records a() b() c() calls as "abc". */
  static final class Events implements a.a_2 {
    final StringBuilder seen = new StringBuilder();

    @Override public void a() { seen.append('a'); }
    @Override public void b() { seen.append('b'); }
    @Override public void c() { seen.append('c'); }
  }

  private Activity activity;

  @Before
  public void setUp() {
    // The offerwall's loading task runs its background part inline; its result still goes
    // through the main looper.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  @Test
  public void lifecycleListeners() {
    ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
    Activity host = controller.get();
    Events direct = new Events();
    Events viaView = new Events();
    assertSame(direct, a.a(host, direct));
    // The child's context is no activity; its parent's wraps one.
    FrameLayout parent = new FrameLayout(new ContextThemeWrapper(host, 0));
    View child = new View(host.getApplicationContext());
    parent.addView(child);
    a.a(child, viaView);

    controller.start().resume().pause();
    assertEquals("ab", direct.seen.toString());
    assertEquals("ab", viaView.seen.toString());

    a.a(direct); // removed everywhere
    controller.resume().pause().stop().destroy();
    assertEquals("ab", direct.seen.toString());
    assertEquals("ababc", viaView.seen.toString());

    Events late = new Events();
    assertSame(late, a.a(host, late)); // destroyed: not tracked
    assertEquals("", late.seen.toString());
  }

  @Test
  public void confRequestWithoutServerGivesNull() throws Exception {
    assertSame(ac.a(), ac.a());
    assertNull(ac.a().a(new com.appbrain.d.a.i()));
    assertNull(ac.a().a(new com.appbrain.d.a.o()));
  }

  private ad offerwall(p source) {
    ad view = new ad(new bf.a(activity));
    Bundle options = new Bundle();
    options.putInt("src", source.a());
    options.putSerializable("intlop", new v("test"));
    assertNotNull(view.a(options, new Bundle()));
    return view;
  }

  @Test
  public void offerwallShowsPageAndHidesLoadingAfterTimeout() {
    ad view = offerwall(p.DIRECT);
    assertEquals(View.VISIBLE, view.loadingView.getVisibility());
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(shadowOf(view.webView).getLastLoadedUrl().startsWith(k.d + "?data="));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
    assertEquals(View.GONE, view.loadingView.getVisibility());

    ad noPlay = offerwall(p.NO_PLAY_STORE);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(shadowOf(noPlay.webView).getLastLoadedUrl().startsWith(k.e));

    ad closed = offerwall(p.DIRECT);
    shadowOf(Looper.getMainLooper()).idle();
    closed.g();
    assertTrue(closed.l());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
    assertEquals(View.VISIBLE, closed.loadingView.getVisibility());

    assertNull(new ad(new bf.a(activity)).a(new Bundle(), new Bundle())); // no "intlop"
  }

  @Test
  public void backGoesThroughWebViewHistory() {
    ad view = offerwall(p.DIRECT);
    assertFalse(view.c());
    shadowOf(view.webView).setCanGoBack(true);
    assertTrue(view.c());
    assertEquals(1, shadowOf(view.webView).getGoBackInvocations());
  }

  @Test
  public void onlyFourSourcesAnswerTrue() {
    EnumSet<p> listed = EnumSet.of(p.SKIPPED_INTERSTITIAL, p.DIRECT,
        p.USER_COMEBACK_INTERSTITIAL_EVENT, p.ACTIVITY_STARTED_INTERSTITIAL_EVENT);
    for (p source : p.values()) {
      assertEquals(source.name(), listed.contains(source), offerwall(source).b());
    }
  }
}
