@file:JvmName("SalesFragmentKt")

package kg.connecteasy.nestandroid.ui.main.sales

import kg.connecteasy.nestandroid.R

/**
 * Indexed by tab position. The order must match SalesPagerAdapter.getItem: house, materials,
 * builder, transport.
 */
val tabsUnselected = intArrayOf(
    R.drawable.ic_house,
    R.drawable.ic_materials,
    R.drawable.ic_builder,
    R.drawable.ic_transport
)
val tabSelected = intArrayOf(
    R.drawable.ic_house__selected,
    R.drawable.ic_materials_selected,
    R.drawable.ic_builder_selected,
    R.drawable.ic_transport__selected
)
