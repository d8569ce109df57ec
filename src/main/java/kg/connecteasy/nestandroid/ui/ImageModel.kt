package kg.connecteasy.nestandroid.ui

/**
 * Holds one drawable resource id.
 */
class ImageModel {

    private var image_drawables: Int = 0

    fun getImage_drawables(): Int {
        return image_drawables
    }

    fun setImage_drawables(image_drawables: Int) {
        this.image_drawables = image_drawables
    }
}
