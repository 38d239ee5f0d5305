/*
 * Deletes one item by its apostaItemId through onExcluirItem. When that succeeds, it reloads
 * through onCarregar and passes the result to aplicarResultado with the header, item list and
 * error states. A failure only shows a long toast. The processing flag is set before the call and
 * cleared after either branch.
 */
package br.com.syvitra

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import br.com.syvitra.api.ApostaDetalheCabecalho
import br.com.syvitra.api.ApostaDetalheItem

suspend fun excluirItemConferencia(
    onExcluirItem: suspend (Long) -> ResultadoOperacaoConferencia,
    item: ApostaDetalheItem,
    context: Context,
    onCarregar: suspend () -> ResultadoConferenciaAposta,
    processandoExclusaoState: MutableState<Boolean>,
    apostaState: MutableState<ApostaDetalheCabecalho?>,
    itensState: MutableState<List<ApostaDetalheItem>>,
    mensagemErroState: MutableState<String?>,
    itemParaExcluirState: MutableState<ApostaDetalheItem?>
) {
    processandoExclusaoState.value = true
    val resultadoOperacao = onExcluirItem(item.apostaItemId)

    if (!resultadoOperacao.sucesso) {
        Toast.makeText(context, resultadoOperacao.mensagem, Toast.LENGTH_LONG).show()
    } else {
        Toast.makeText(context, resultadoOperacao.mensagem, Toast.LENGTH_SHORT).show()
        // The reload runs only after a successful delete, so the item list comes from onCarregar
        // and is not edited locally.
        val resultadoRecarga = onCarregar()
        aplicarResultado(apostaState, itensState, mensagemErroState, resultadoRecarga)
        // This is cleared only on success, so a failed delete leaves the pending item set.
        itemParaExcluirState.value = null
    }
    processandoExclusaoState.value = false
}
