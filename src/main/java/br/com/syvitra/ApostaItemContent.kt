/*
 * Renders one bet row of a lazy list: it takes the item at the index, marks it favorite if its
 * apostaId is in the favorites collection, and passes it to CardAposta with callbacks bound to
 * that item.
 */
package br.com.syvitra

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import br.com.syvitra.api.ApostaListaItem

@Composable fun ApostaItemContent(
    lazyItemScope: LazyItemScope,
    indice: Int,
    items: List<ApostaListaItem>,
    onRepetirAposta: (ApostaListaItem) -> Unit,
    onApostaClick: (ApostaListaItem) -> Unit,
    favoritosIds: State<Collection<Any?>>,
    filtroSelecionado: State<FiltroApostas>,
    onAlternarFavorito: (ApostaListaItem) -> Unit
) {
    // `indice` must be a valid index into items, or this throws.
    val aposta = items[indice]
    // Reading each State's value here makes the row recompose when favorites or the filter change.
    val isFavorito = favoritosIds.value.contains(aposta.apostaId)
    val isFavoritosFilter = filtroSelecionado.value == FiltroApostas.FAVORITOS

    CardAposta(
        aposta = aposta,
        isFavorito = isFavorito,
        isFavoritosFilter = isFavoritosFilter,
        onRepetirAposta = { onRepetirAposta(aposta) },
        onApostaClick = { onApostaClick(aposta) },
        onAlternarFavorito = { onAlternarFavorito(aposta) }
    )
}
