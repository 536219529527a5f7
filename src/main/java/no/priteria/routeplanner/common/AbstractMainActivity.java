/*
 * Hosts the main tabbed screen: a ViewPager whose pages come from PagerAdapter, with tabs built
 * from a list of title resources that drops the info and notifications tabs when their feature
 * flags are off. Page selection sets the toolbar title and refreshes the chosen fragment, and back
 * presses, search requests and activity results are routed to the fragment that should handle
 * them. New intents go first to notification handling and otherwise to the fragment recorded with
 * setSearchOrigin. The selected tab and a restart flag survive recreation through the saved-state
 * bundle. Notification and deep-link intents both switch the pager to the notifications tab before
 * acting.
 */
package no.priteria.routeplanner.common;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import no.priteria.routeplanner.common.activity.NearbyNavigation;
import no.priteria.routeplanner.common.adapter.PagerAdapter;
import no.priteria.routeplanner.common.data.DataManager;
import no.priteria.routeplanner.common.fragment.FavouritesFragment;
import no.priteria.routeplanner.common.fragment.InfoFragment;
import no.priteria.routeplanner.common.fragment.MapFragment;
import no.priteria.routeplanner.common.fragment.NearbyFragment;
import no.priteria.routeplanner.common.fragment.RouteplannerFragment;
import no.priteria.routeplanner.common.listener.DGOnBackPressedListener;
import no.priteria.routeplanner.common.outphasing.PhasingOutHelper;
import no.priteria.routeplanner.common.pilot.DeepLinkHandler;
import no.priteria.routeplanner.common.pilot.presentation.notification.NotificationActivity;
import no.priteria.routeplanner.common.pilot.presentation.notifications.NotificationsFragment;
import no.priteria.routeplanner.common.util.IntentUtil;
import no.priteria.routeplanner.common.view.CustomViewPager;
import no.priteria.routeplanner.common.view.TouchableWrapper;

public abstract class AbstractMainActivity extends AbstractMainActivityKotlin implements NearbyNavigation, ViewPager.OnPageChangeListener, TouchableWrapper.UpdateMapAfterUserInteraction {
	public static final int LOG_LEVEL = Log.DEBUG;
	public static final String INTENT_ACTION_SEARCH_SUGGESTION_SELECTED = "no.priteria.routeplanner.intent.action.SEARCH_SUGGESTION_SELECTED";
	private static final String TAG = "Activity";
	/**
	 * Taken from this class's package, so the bundle keys below become, for example,
	 * "no.priteria.routeplanner.common.routeplanner".
	 */
	private static final String PACKAGE_NAME = AbstractMainActivity.class.getPackage().getName();
	public static final String BUNDLE_USER_IS_USING_THE_ROUTEPLANNER = PACKAGE_NAME + ".routeplanner";
	public static final String BUNDLE_USER_IS_PICKING_DEPARTURE_STOP = PACKAGE_NAME + ".routeplanner_depature";
	public static final String BUNDLE_ROUTEPLANNER_STOP_TYPE = PACKAGE_NAME + ".routeplanner_stop_type";

	private Fragment searchOrigin = null;

	private boolean locationServiceWarningShown = false;

	private CustomViewPager viewPager;
	private PagerAdapter adapter;
	private TabLayout tabLayout;
	/**
	 * Set by every constructor call to the runtime subclass, so getMainClass returns the most
	 * recently constructed concrete activity class, or null before any has been created.
	 */
	private static Class<? extends AbstractMainActivity>  mainClass = null;

	public AbstractMainActivity() {	mainClass = this.getClass(); }




	// DataManager is also initialised here, before the activity itself is created
    @Override
	public void onCreate(Bundle savedInstanceState) {
		// Running this before super.onCreate means DataManager is ready when super restores any
		// saved fragments.
		DataManager.init(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sherlockmain);

        setupToolbar(getString(R.string.stops));

		final boolean infoTab = CommonInfo.getInstance().getApplicationFeatures().infoTab();
		final boolean pilotTab = CommonInfo.getInstance().getApplicationFeatures().enablePilot();

		// Tab titles; disabled tabs are null and get removed below
		List<Integer> tabTitleRes = new ArrayList<>(Arrays.asList(
				R.string.departure_times,
				pilotTab ? R.string.notifications : null,
				R.string.favourites,
				infoTab ? R.string.info : null,
				R.string.routeplanner
		));

		// Strips every null placeholder, so with both flags off the tabs are departure times,
		// favourites and route planner, which is 3 tabs; with both on there are 5.
		tabTitleRes.removeAll(Collections.singleton(null));

		List<String> tabTitles = new ArrayList<>();
		for (Integer titleRes : tabTitleRes) {
			tabTitles.add(getString(titleRes));
		}

		// Set up the tabs.
        tabLayout = findViewById(R.id.tab_layout);
		// Only 4 or 5 tabs switch to scrollable; 3 tabs stay fixed.
		if (tabTitleRes.size() > 3)
			tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		else
			tabLayout.setTabMode(TabLayout.MODE_FIXED);

		tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);

		// Create the adapter that will return a fragment for each section
		viewPager = findViewById(R.id.pager);
		adapter = new PagerAdapter(getSupportFragmentManager(), tabTitles, tabTitleRes);
		viewPager.setAdapter(adapter);
		// Clearing first leaves this activity as the only page listener, even if listeners were
		// added earlier.
		viewPager.clearOnPageChangeListeners();
		viewPager.addOnPageChangeListener(this);

		// A limit of size minus one keeps every page alive; for example, 5 tabs gives a limit of
		// 4.
		viewPager.setOffscreenPageLimit(tabTitleRes.size()-1);

		tabLayout.setupWithViewPager(viewPager);


		// After recreation the flag is true, because onSaveInstanceState always writes true, and
		// the previously selected tab is reselected.
		if (null != savedInstanceState) {
			locationServiceWarningShown = savedInstanceState.getBoolean("IsRestarted");
			viewPager.setCurrentItem(savedInstanceState.getInt("currentTabPos"));
		}

        // The second argument tells the helper whether this is a recreation rather than a fresh
        // start.
        PhasingOutHelper.INSTANCE.handle(this, savedInstanceState != null);

        // Both handlers read the launch intent; each acts only when pilot is enabled.
        handleNotificationClick(getIntent());
        handleDeepLink(getIntent());
	}


	@Override
	protected void onResume() {
		super.onResume();

		// Refreshes favourites when returning to the activity while that tab is showing.
		Fragment fragment = adapter.getFragment(viewPager.getCurrentItem());
		if (fragment instanceof FavouritesFragment) ((FavouritesFragment)fragment).showFavourites();
	}

	public void setSwipeEnabled(boolean enabled) {
		viewPager.setSwipeEnabled(enabled);
	}

	private void changeFirstTab(boolean showMap) {
		adapter.changeFirstTab(showMap);
		// The notification makes the pager rebuild its pages, so the swapped first page actually
		// appears.
		adapter.notifyDataSetChanged();
	}


	@Override
	public void showMap() {
		changeFirstTab(true);
		// The options menu is rebuilt because the first page has changed between map and nearby.
		invalidateOptionsMenu();
	}

	@Override
	public void showNearby() {
		changeFirstTab(false);
		invalidateOptionsMenu();
	}

	@Override
	public void onBackPressed() {
		Fragment fragment = adapter.getFragment(viewPager.getCurrentItem());
		if (fragment instanceof DGOnBackPressedListener) {
			// The fragment returns true when it consumed the back press; false falls through to
			// the default behaviour.
			if (!((DGOnBackPressedListener) fragment).onBackPressed()) {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	
	@SuppressWarnings("unused")
	private void showAnalyticsNotification() {
		String text = getString(R.string.app_name) + " bruker Google Analytics.\nLes mer";

		final SpannableStringBuilder sb = new SpannableStringBuilder(text);

	    // Makes "Les mer" open the analytics info page
	    final ClickableSpan clickableSpan = new ClickableSpan() {
			@Override public void onClick(View widget) {
		        Intent intent = IntentUtil.getAnalyticsInfoIntent(AbstractMainActivity.this);
		        startActivity(intent);
			}
	    };
	    

	    // The span covers the last 7 characters, which is exactly "Les mer", so only that phrase
	    // is clickable.
	    sb.setSpan(clickableSpan, text.length()-"Les mer".length(), text.length(), 
	               0);

		final Snackbar snackbar = Snackbar.make(viewPager, sb, Snackbar.LENGTH_INDEFINITE);
		TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);

		textView.setMovementMethod(LinkMovementMethod.getInstance());

		snackbar.setAction(R.string.cancel, new View.OnClickListener() {
			@Override public void onClick(View v) {
				snackbar.dismiss();
			}
		});

		snackbar.show();
	}


	@Override
	protected void onNewIntent(Intent intent) {
		// A notification intent takes priority; otherwise the intent goes to whichever map, nearby
		// or route planner fragment was last recorded as the search origin, and it is dropped if
		// that is null or any other type.
		if (!handleNotificationClick(intent)) {
			if (searchOrigin instanceof MapFragment){
				((MapFragment)searchOrigin).onNewIntent(intent);
			} else if (searchOrigin instanceof NearbyFragment){
				((NearbyFragment)searchOrigin).onNewIntent(intent);
			} else if (searchOrigin instanceof RouteplannerFragment){
				((RouteplannerFragment)searchOrigin).onNewIntent(intent);
			}
		}

        super.onNewIntent(intent);
	}

	@Override
	public boolean onSearchRequested() {
		// The route planner fragment is told about the search before the default search handling
		// runs.
		adapter.getRouteplannerFragment().onSearchRequested();
		return super.onSearchRequested();
	}

	public void setSearchOrigin(Fragment fragment) {
		searchOrigin = fragment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request code 1 goes to the route planner fragment only when data is non-null, and it
		// never reaches super; all other codes go to super.
		case 1:
			if (data != null)
				adapter.getRouteplannerFragment().onActivityResult(requestCode, resultCode, data);

			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("IsRestarted", true);
		// The position is read from the tab layout, and onCreate restores it into the pager.
		outState.putInt("currentTabPos", tabLayout.getSelectedTabPosition());

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onUpdateMapAfterUserInteraction() {
		Fragment fragment = adapter.getFirstFragment();
		// Only a map shown as the first page reacts to a map interaction; when nearby is first,
		// nothing happens.
		if (fragment instanceof MapFragment) {
			((MapFragment) fragment).setCustomMapLocation();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public static Class<? extends AbstractMainActivity> getMainClass() {
		return mainClass;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Matching is by fragment type, so positions can shift with the feature flags; nearby and
		// route planner are refreshed by calling onResume directly.
		Fragment fragment = adapter.getFragment(position);
		if (fragment instanceof InfoFragment) {
			setPageTitle(getString(R.string.info));
			((InfoFragment) fragment).showInfoPage();
		} else if (fragment instanceof FavouritesFragment) {
			setPageTitle(getString(R.string.favourites));
			((FavouritesFragment) fragment).showFavourites();
		} else if (fragment instanceof NearbyFragment) {
			setPageTitle(getString(R.string.stops));
			fragment.onResume();
		} else if (fragment instanceof RouteplannerFragment) {
			setPageTitle(getString(R.string.routeplanner));
			fragment.onResume();
		} else if (fragment instanceof NotificationsFragment) {
			setPageTitle(getString(R.string.notifications));
		}

		// Swiping is re-enabled on every page change, undoing any earlier setSwipeEnabled(false).
		setSwipeEnabled(true);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Returns true only when pilot is enabled and the intent carries a NOTIFICATION_KEY;
	 * onNewIntent uses this result to skip forwarding.
	 */
	private boolean handleNotificationClick(Intent intent) {
        boolean handled = false;

        if (CommonInfo.getInstance().getApplicationFeatures().enablePilot()) {

            String notificationId = intent.getStringExtra("NOTIFICATION_KEY");
            if (null != notificationId) {

                // The notification is handled here, so remove it from the activity's intent.
                getIntent().removeExtra("NOTIFICATION_KEY");

                // Switches to the notifications tab before opening the single notification on top
                // of it.
                viewPager.setCurrentItem(adapter.getItemPositionByTitleRes(R.string.notifications));
                Intent notificationIntent = NotificationActivity.Companion.getIntent(this, notificationId, true);
                startActivity(notificationIntent);
                handled = true;
            }
        }
		return handled;
	}

    private void handleDeepLink(Intent intent) {
        if(CommonInfo.getInstance().getApplicationFeatures().enablePilot()){
            // A non-null topic means the intent is a deep link; the notifications tab is selected
            // first, then the topic is handled.
            String topic = DeepLinkHandler.INSTANCE.readTopicName(intent, true);
            if(topic != null){
                viewPager.setCurrentItem(adapter.getItemPositionByTitleRes(R.string.notifications));
                DeepLinkHandler.INSTANCE.handleDeepLinkTopic(this, topic);
            }
        }
    }
}
