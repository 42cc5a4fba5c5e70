/*
 * Holds one modification that is loaded by id from the repository into LiveData when the view
 * model is created and reloaded after each favorite toggle.
 */
package mc.mod.pe.secret.ui.info

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import mc.mod.pe.secret.data.Modification
import mc.mod.pe.secret.data.ModificationsRepository

class InfoViewModel(
    private val repository: ModificationsRepository,
    private val modId: Int,
) : ViewModel() {
    val modification = MutableLiveData<Modification>()

    init {
        viewModelScope.launch {
            modification.postValue(repository.findModeById(modId))
        }
    }

    fun toggleFavorite() {
        // Does nothing until the first load has posted a value, and reloading by id publishes the
        // stored state instead of flipping a local copy.
        modification.value?.let {
            viewModelScope.launch {
                repository.toggleFavorite(it)
                modification.postValue(repository.findModeById(modId))
            }
        }
    }
}
