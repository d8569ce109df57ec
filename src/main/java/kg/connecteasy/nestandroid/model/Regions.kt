/*
 * Holds a region's numeric id together with its name, as plain immutable data.
 */
package kg.connecteasy.nestandroid.model

data class Regions(val id: Int, val region_name: String)
