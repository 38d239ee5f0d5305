/*
 * Keeps favorite bet IDs as a string set in SharedPreferences and converts them to Long on every
 * read. Each change reads the whole set, edits a copy and writes the full set back. IDs of zero or
 * below are never stored or reported as favorites. alternarFavorita chains isFavorita and
 * definirFavorita and returns the new state.
 */
package br.com.syvitra.favoritos

import android.content.Context

class FavoritosManager(context: Context) {
    private val preferences = context.applicationContext.getSharedPreferences(
        "bichomania_favoritos",
        Context.MODE_PRIVATE
    )

    fun listarApostasFavoritas(): Set<Long> {
        // Stored entries that don't parse as Long are dropped silently.
        return preferences.getStringSet(CHAVE_APOSTAS, emptySet())
            .orEmpty()
            .mapNotNull { it.toLongOrNull() }
            .toSet()
    }

    fun isFavorita(apostaId: Long): Boolean {
        return apostaId > 0 && listarApostasFavoritas().contains(apostaId)
    }

    fun definirFavorita(apostaId: Long, favorita: Boolean) {
        if (apostaId <= 0) return

        // The full set is rewritten. For example, {3, 5} with definirFavorita(5, false) stores
        // {"3"}.
        val favoritos = listarApostasFavoritas().toMutableSet()
        if (favorita) {
            favoritos.add(apostaId)
        } else {
            favoritos.remove(apostaId)
        }

        preferences.edit()
            .putStringSet(CHAVE_APOSTAS, favoritos.map { it.toString() }.toSet())
            .apply()
    }

    fun alternarFavorita(apostaId: Long): Boolean {
        // For an ID of 0 or below this returns true, yet definirFavorita stores nothing.
        val novoStatus = !isFavorita(apostaId)
        definirFavorita(apostaId, novoStatus)
        return novoStatus
    }

    companion object {
        private const val CHAVE_APOSTAS = "apostas_favoritas"
    }
}
