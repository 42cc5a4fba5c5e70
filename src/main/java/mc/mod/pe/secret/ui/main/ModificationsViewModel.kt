/*
 * Loads modifications for one screen. When created, it fetches the list from the repository and
 * saves both the items and their files. It then collects either the favorites-only stream or the
 * full stream into LiveData for the fragment to observe.
 */
package mc.mod.pe.secret.ui.main

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import mc.mod.pe.secret.data.Modification
import mc.mod.pe.secret.data.ModificationsRepository

class ModificationsViewModel(
    private val modificationsRepository: ModificationsRepository,
    private val isFavorites: Boolean,
) : ViewModel() {

    val modifications: MutableLiveData<List<Modification>> = MutableLiveData<List<Modification>>()

    init {
        loadModifications()
    }

    fun toggleFavorite(modification: Modification) {
        viewModelScope.launch {
            modificationsRepository.toggleFavorite(modification)
        }
    }

    private fun loadModifications() {
        viewModelScope.launch {
            val items = modificationsRepository.getModifications()
            modificationsRepository.saveModifications(items)
            modificationsRepository.saveFiles(items)
            // The coroutine stays suspended in collect while the flow keeps emitting, until
            // viewModelScope is cancelled. postValue is used because it may be called from any
            // thread.
            modificationsRepository.getModifications(isFavorites).collect {
                modifications.postValue(it)
            }
        }
    }
}
