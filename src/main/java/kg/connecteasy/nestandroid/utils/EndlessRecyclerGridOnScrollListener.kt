package kg.connecteasy.nestandroid.utils

import android.support.v7.widget.GridLayoutManager

/**
 * EndlessRecyclerOnScrollListener for grids: counts rows of the grid's items the same way.
 */
abstract class EndlessRecyclerGridOnScrollListener(layoutManager: GridLayoutManager) :
    EndlessRecyclerOnScrollListener(layoutManager)
