package ch.garmevio.common.iab;

import android.app.Activity;

/**
 * Purchase screen of apps with in-app billing; billing is off in this app, so none extends it.
 */
public abstract class AbstractBillingActivity extends Activity {
}
