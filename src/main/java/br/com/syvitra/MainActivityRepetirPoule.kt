/*
 * Repeats the poule identified by repetirApostaId into extracaoDestino, passing its
 * extracaoDataId, and writes the outcome into Compose states. This function only clears the
 * processing flag and never sets it. The success flag and message are stored whatever the outcome.
 */
package br.com.syvitra

import androidx.compose.runtime.MutableState
import br.com.syvitra.api.ExtracaoAberta

suspend fun repetirPoule(
    onRepetirPoule: suspend (Long, Long) -> ResultadoRepeticaoPoule,
    repetirApostaId: Long,
    extracaoDestino: ExtracaoAberta,
    processandoRepeticaoState: MutableState<Boolean>,
    repeticaoSucessoState: MutableState<Boolean>,
    mensagemRepeticaoState: MutableState<String?>,
    repeticaoConcluidaState: MutableState<Boolean>,
    extracaoSelecionadaState: MutableState<ExtracaoAberta?>,
    extracaoRepeticaoPendenteState: MutableState<ExtracaoAberta?>
) {
    val resultado = onRepetirPoule(repetirApostaId, extracaoDestino.extracaoDataId)

    processandoRepeticaoState.value = false
    repeticaoSucessoState.value = resultado.sucesso
    mensagemRepeticaoState.value = resultado.mensagem
    // On success, extracaoDestino becomes the selected extracao and the pending one is cleared. On
    // failure, both keep their previous values.
    if (resultado.sucesso) {
        repeticaoConcluidaState.value = true
        extracaoSelecionadaState.value = extracaoDestino
        extracaoRepeticaoPendenteState.value = null
    }
}
