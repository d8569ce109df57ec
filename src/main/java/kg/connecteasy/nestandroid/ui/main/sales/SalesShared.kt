package kg.connecteasy.nestandroid.ui.main.sales

/**
 * Level-1 category ids of the four sales tabs. SalesFragment sets them by category title before it
 * builds the pager; the tabs read them when they load discounts.
 */
object SalesShared {
    var house: Int = 0
    var material: Int = 0
    var builder: Int = 0
    var transport: Int = 0
}
