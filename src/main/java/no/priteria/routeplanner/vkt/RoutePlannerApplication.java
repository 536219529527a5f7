/*
 * Application subclass that names MainActivity as its main activity class and answers true to both
 * the advanced-search and info-tab flags.
 */
package no.priteria.routeplanner.vkt;

import no.priteria.routeplanner.common.AbstractApplication;

public class RoutePlannerApplication extends AbstractApplication {

	@Override
	public Class getMainActivity() {
		return MainActivity.class;
	}

	@Override
	public boolean enableAdvancedSearch() {
		return true;
	}

	@Override
	public boolean infoTab() {
		return true;
	}

}
