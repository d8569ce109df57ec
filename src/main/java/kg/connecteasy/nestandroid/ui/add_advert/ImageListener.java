/*
 * Callbacks for image-slot taps: add a new image from a slot, or edit the image at a given
 * position.
 */
package kg.connecteasy.nestandroid.ui.add_advert;

public interface ImageListener {
  void newImage(int pos);
  void redactor(int pos);
}
