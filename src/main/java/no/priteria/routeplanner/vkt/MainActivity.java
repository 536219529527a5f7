/*
 * Concrete main activity that adds nothing to the inherited AbstractMainActivity behaviour.
 */
package no.priteria.routeplanner.vkt;

import no.priteria.routeplanner.common.AbstractMainActivity;

public class MainActivity extends AbstractMainActivity {
}
