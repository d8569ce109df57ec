/*
 * A ViewModel that holds no state; onCleared only calls the superclass.
 */
package kg.connecteasy.nestandroid.ui.main.maincategory.subcategory

import android.arch.lifecycle.ViewModel

class SubCategoryViewModel : ViewModel() {
    override fun onCleared() {
        super.onCleared()
    }
}
