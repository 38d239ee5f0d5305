/*
 * Duplicates one item by its apostaItemId through onDuplicarItem. On success it reloads through
 * onCarregar and passes the reload to aplicarResultado with the header, item and error states. A
 * failure only shows a long toast. The processing flag is set before the call and cleared after
 * either branch.
 */
package br.com.syvitra

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import br.com.syvitra.api.ApostaDetalheCabecalho
import br.com.syvitra.api.ApostaDetalheItem

suspend fun duplicarItemConferencia(
    onDuplicarItem: suspend (Long) -> ResultadoOperacaoConferencia,
    item: ApostaDetalheItem,
    context: Context,
    onCarregar: suspend () -> ResultadoConferenciaAposta,
    processandoDuplicacaoState: MutableState<Boolean>,
    apostaState: MutableState<ApostaDetalheCabecalho?>,
    itensState: MutableState<List<ApostaDetalheItem>>,
    mensagemErroState: MutableState<String?>,
    itemParaDuplicarState: MutableState<ApostaDetalheItem?>
) {
    processandoDuplicacaoState.value = true
    val resultadoOperacao = onDuplicarItem(item.apostaItemId)

    if (!resultadoOperacao.sucesso) {
        Toast.makeText(context, resultadoOperacao.mensagem, Toast.LENGTH_LONG).show()
    } else {
        Toast.makeText(context, resultadoOperacao.mensagem, Toast.LENGTH_SHORT).show()
        // The reload runs only after a successful duplication, so the header and items come from
        // onCarregar and are not edited locally.
        val resultadoRecarga = onCarregar()
        aplicarResultado(apostaState, itensState, mensagemErroState, resultadoRecarga)
        // This is cleared only on success, so a failed attempt leaves the pending item set.
        itemParaDuplicarState.value = null
    }
    processandoDuplicacaoState.value = false
}
