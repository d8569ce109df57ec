package kg.connecteasy.nestandroid.ui.add_advert

/**
 * Log tag for this package, holding the class's simple name, "AddAdActivity".
 */
val TAG = AddAdActivity::class.java.simpleName
