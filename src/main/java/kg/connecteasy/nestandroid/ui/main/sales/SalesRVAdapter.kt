package kg.connecteasy.nestandroid.ui.main.sales

import kg.connecteasy.nestandroid.ui.adverts.AdvertAdapter

/**
 * The rows of the four sales tabs are AdvertAdapter's: discounted adverts in sales_list_item, each page appended
 * by swapData, a tap opening AdsActivity.
 */
typealias SalesRVAdapter = AdvertAdapter
