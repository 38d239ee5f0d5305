/*
 * Renders one row of a lazy list in which the bet items are already grouped into rows, and lays
 * each item in the row out as a CardAposta of equal weight. It reads the favourites set and the
 * selected filter from shared state on every composition, so a change to either recomposes the
 * row. Callbacks are bound to each item, and the remembered ones are keyed on both the callback
 * and the item.
 */
package br.com.syvitra

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import br.com.syvitra.api.ApostaListaItem

class ApostasItemsRenderer(
    private val items: List<List<ApostaListaItem>>,
    private val onRepetirAposta: (ApostaListaItem) -> Unit,
    private val onApostaClick: (ApostaListaItem) -> Unit,
    private val favoritosIds: MutableState<Set<Long>>,
    private val filtroSelecionado: MutableState<FiltroApostas>,
    private val onAlternarFavorito: (ApostaListaItem) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must fall inside items, or the lookup throws; each entry is a whole row, not a
        // single bet.
        val linha = items[index]
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            linha.forEach { item ->
                val isFavorito = favoritosIds.value.contains(item.apostaId)
                val isFiltroFavoritos = filtroSelecionado.value == FiltroApostas.FAVORITOS
                CardAposta(
                    aposta = item,
                    modifier = Modifier.weight(1f),
                    isFavorito = isFavorito,
                    isFavoritosFilter = isFiltroFavoritos,
                    remember(onRepetirAposta, item) {
                        { onRepetirAposta(item) }
                    },
                    remember(onApostaClick, item) {
                        { onApostaClick(item) }
                    },
                    onAlternarFavorito = { onAlternarFavorito(item) }
                )
            }

            // Keeps a lone card at half width
            if (linha.size == 1) {
                // The spacer takes the second weight slot, and spacedBy still adds 12dp before it,
                // so a single card is exactly as wide as each card in a two-card row.
                Spacer(modifier = Modifier.weight(1f))
            }
        }
    }
}
