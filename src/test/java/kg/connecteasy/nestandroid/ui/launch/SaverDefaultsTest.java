/*
 * Checks, under Robolectric, what the country and dimension savers return before anything has been
 * stored: -1 for the country id and for the width, and "+996" as the phone prefix.
 */
package kg.connecteasy.nestandroid.ui.launch;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import kg.connecteasy.nestandroid.retrofit.CountrySaver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SaverDefaultsTest {

    /** LaunchActivity reads -1 as "not chosen yet"; the phone fields start from the prefix. */
    @Test
    public void beforeAnythingIsSavedCountryAndWidthAreUnsetAndThePrefixIsKyrgyz() {
        // Every read below takes the application context that Robolectric builds for this test.
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(-1, CountrySaver.INSTANCE.getCountryId(context));
        assertEquals(-1, DimensionSaver.INSTANCE.getWidth(context));
        assertEquals("+996", CountrySaver.INSTANCE.getCountryPhonePrefix(context));
    }
}
