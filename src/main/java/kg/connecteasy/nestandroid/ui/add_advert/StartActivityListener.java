/*
 * Lets an adapter pass a prepared Intent to whatever component can start activities.
 */
package kg.connecteasy.nestandroid.ui.add_advert;

import android.content.Intent;

public interface StartActivityListener {
  void start(Intent intent);
}
