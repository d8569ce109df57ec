/*
 * A country with its regions, currencies and prefix, whose field names match the JSON keys
 * directly.
 */
package kg.connecteasy.nestandroid.model

import java.util.ArrayList

data class Countries (
    val id: Int,
    val country_name: String,
    val regions: ArrayList<Regions>,
    val country_currencies: ArrayList<Currency>,
    val country_prefix: String )
