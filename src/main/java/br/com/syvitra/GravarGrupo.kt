/*
 * Saves a grupo bet through the edit or confirm callback using the current Compose form state,
 * then writes the result back into that state. faixaTerno is passed along but never cleared here,
 * so it carries over to the next bet.
 */
package br.com.syvitra

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * Same flow as gravarApostaDezena, but faixaTerno also goes to both callbacks.
 */
suspend fun gravarApostaGrupo(
    modoEdicao: Boolean,
    onEditar: suspend (String, String, String, Double, Int, Int, String, String, Boolean) -> ResultadoGravacaoAposta,
    valor: Double,
    onConfirmar: suspend (String, String, String, Double, Int, Int, String, String, Boolean) -> ResultadoGravacaoAposta,
    context: Context,
    onNovoTipo: () -> Unit,
    gravando: MutableState<Boolean>,
    mensagemErro: MutableState<String>,
    numero1: MutableState<String>,
    numero2: MutableState<String>,
    numero3: MutableState<String>,
    premioDo: MutableIntState,
    premioAo: MutableIntState,
    tipoSelecionado: MutableState<String>,
    faixaTerno: MutableState<String>,
    dividirValor: MutableState<Boolean>,
    possuiAposta: MutableState<Boolean>,
    quantidadeApostas: MutableIntState,
    totalAposta: MutableDoubleState,
    poule: MutableState<String>,
    valorTexto: MutableState<String>
) {
    // The busy flag is raised and the old error is cleared before the suspend call.
    gravando.value = true
    mensagemErro.value = ""

    val resultado = if (modoEdicao) {
        onEditar(numero1.value, numero2.value, numero3.value, valor, premioDo.intValue, premioAo.intValue, tipoSelecionado.value, faixaTerno.value, dividirValor.value)
    } else {
        onConfirmar(numero1.value, numero2.value, numero3.value, valor, premioDo.intValue, premioAo.intValue, tipoSelecionado.value, faixaTerno.value, dividirValor.value)
    }

    // Lowered once the callback returns, on success or failure.
    gravando.value = false

    if (resultado.sucesso) {
        if (modoEdicao) {
            Toast.makeText(context, resultado.mensagem, Toast.LENGTH_SHORT).show()
            // A successful edit leaves the form fields as they are; only the toast and onNovoTipo
            // follow.
            onNovoTipo()
        } else {
            possuiAposta.value = true
            quantidadeApostas.intValue += 1
            // The result's valorAposta replaces the total rather than being added to it.
            totalAposta.doubleValue = resultado.valorAposta
            if (resultado.apostaId > 0L) {
                // Padded to four digits, so id 7 becomes 0007. Ids of 0 or less leave poule
                // unchanged.
                poule.value = resultado.apostaId.toString().padStart(4, '0')
            }
            numero1.value = ""
            numero2.value = ""
            numero3.value = ""
            valorTexto.value = ""
            dividirValor.value = false
            // A TERNO bet keeps its premioDo and premioAo for the next entry; every other type
            // resets to 1 to 10.
            if (tipoSelecionado.value != "TERNO") {
                premioDo.intValue = 1
                premioAo.intValue = 10
            }
        }
    } else {
        // On failure, all inputs and counters stay as they were and only the callback's message is
        // shown.
        mensagemErro.value = resultado.mensagem
    }
}
