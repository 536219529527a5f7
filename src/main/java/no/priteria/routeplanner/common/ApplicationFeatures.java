package no.priteria.routeplanner.common;

import no.priteria.routeplanner.common.pilot.model.PilotConfig;

public interface ApplicationFeatures {
    Class getMainActivity();

    boolean enableAdvancedSearch();

    boolean enableBusInMap();

    boolean enableDepartureDetails();

    boolean usePrivacyPolicy();

    boolean checkValidTicketPurchase();

    boolean enablePilot();

    boolean infoTab();

    PilotConfig getPilotConfig();

    boolean showGlobalNotifications();

    boolean isAppBeingPhasedOut();

    boolean enableFirebaseAnalytics();

    boolean showTicketLink();

    String ticketLink();

    String customLanguage();
}
