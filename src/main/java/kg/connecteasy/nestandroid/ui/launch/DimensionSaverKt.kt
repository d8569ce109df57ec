package kg.connecteasy.nestandroid.ui.launch

/**
 * Log tag for DimensionSaver; this evaluates to "DimensionSaver".
 */
internal val TAG=DimensionSaver::class.java.simpleName
