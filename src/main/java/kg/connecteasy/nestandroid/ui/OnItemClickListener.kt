package kg.connecteasy.nestandroid.ui

/**
 * Row clicks of the category adapters, by adapter position. onItemLongClick has an empty default,
 * so a listener that only needs taps implements onItemClick alone.
 */
interface OnItemClickListener {
    fun onItemClick(position: Int)

    fun onItemLongClick(position: Int) {}
}
