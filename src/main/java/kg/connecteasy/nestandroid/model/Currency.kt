/*
 * Holds a currency's numeric id and its display name.
 */
package kg.connecteasy.nestandroid.model

data class Currency (
    val id: Int,
    val currency_name: String
)
