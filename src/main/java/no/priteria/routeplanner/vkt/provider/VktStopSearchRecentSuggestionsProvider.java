/*
 * Ties the shared stop-search recent-suggestions provider to this package's own authority string.
 */
package no.priteria.routeplanner.vkt.provider;

import no.priteria.routeplanner.common.provider.StopSearchRecentSuggestionsProvider;

public class VktStopSearchRecentSuggestionsProvider extends
		StopSearchRecentSuggestionsProvider {

	/**
	 * Equals the fully qualified name of this class and is returned unchanged by getAuthority.
	 */
	protected static final String AUTHORITY = "no.priteria.routeplanner.vkt.provider.VktStopSearchRecentSuggestionsProvider";

	@Override
	protected String getAuthority() {
		return AUTHORITY;
	}

}
