/*
 * Sets up app-wide services when the process starts and supplies the default feature flags that
 * concrete applications override. onCreate initialises dependency injection, then DataManager,
 * then CommonInfo, and finally connects or disconnects Firebase depending on whether the
 * notifications privacy policy has been accepted. attachBaseContext installs MultiDex, and a
 * configuration change pushes a refresh broadcast to every favourite-stop widget. Every flag here
 * defaults to off or null, except showGlobalNotifications, which is true, and enablePilot, which
 * follows getPilotConfig.
 */
package no.priteria.routeplanner.common;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import androidx.multidex.MultiDex;

import no.priteria.routeplanner.common.data.DataManager;
import no.priteria.routeplanner.common.pilot.model.PilotConfig;
import no.priteria.routeplanner.common.provider.FavouriteStopWidget;
import no.priteria.routeplanner.common.service.PrivacyPolicyHelper;
import no.priteria.routeplanner.common.service.PrivacyPolicyType;
import no.priteria.routeplanner.common.util.FirebaseHelper;

public abstract class AbstractApplication extends Application implements ApplicationFeatures {
    @Override
    public void onCreate() {
        super.onCreate();

        DependencyInjection.INSTANCE.init(this);

        DataManager.init(this);
        CommonInfo.init(this);

        // Firebase is re-evaluated on every process start, so revoking notification consent takes
        // effect the next time the app starts, through the disconnect branch.
        if (PrivacyPolicyHelper.Companion.getInstance().isAccepted(PrivacyPolicyType.NOTIFICATIONS)) {
            FirebaseHelper.INSTANCE.connectFirebase(this);
        } else {
            FirebaseHelper.INSTANCE.disconnectFirebase(this);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run after super.attachBaseContext, because it needs the base
        // context that super attaches.
        MultiDex.install(this);

    }

    /**
     * Update favorite widget when changing the configuration (language or orientation).
     *
     * @param newConfig The new device configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Update favorite widget when changing the configuration.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, FavouriteStopWidget.class);
        // The extra lists the ids of every placed FavouriteStopWidget; if none is placed the array
        // is empty and the broadcast updates nothing.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
            AppWidgetManager.getInstance(this)
                .getAppWidgetIds(new ComponentName(this, FavouriteStopWidget.class)));
        sendBroadcast(intent);
    }

    @Override
    public Class getMainActivity() {
        // Plain Activity.class is only a placeholder default, so each concrete application is
        // expected to return its own main activity here.
        return Activity.class;
    }

    @Override
    public boolean enableAdvancedSearch() {
        return false;
    }

	@Override
	public boolean enableBusInMap() { return false; }

    @Override
    public boolean enableDepartureDetails() {
        return false;
    }

    @Override
    public boolean usePrivacyPolicy() { return false; }

    @Override
    public boolean checkValidTicketPurchase() {
        return false;
    }

    @Override
    public boolean enablePilot() {
        // Pilot is enabled exactly when a config exists; since the default getPilotConfig returns
        // null, a subclass only has to override getPilotConfig to turn pilot on.
        return getPilotConfig() != null;
    }

    @Override
    public boolean infoTab() {
        return false;
    }

    @Override
    public PilotConfig getPilotConfig() {
        return null;
    }

    @Override
    public boolean showGlobalNotifications() {
        return true;
    }

    @Override
    public boolean isAppBeingPhasedOut() { return false; }

    @Override
    public boolean enableFirebaseAnalytics() {
        return false;
    }

    @Override
    public boolean showTicketLink() {
        return false;
    }

    @Override
    public String ticketLink() {
        return null;
    }

    @Override
    public String customLanguage() { return null; }
}
