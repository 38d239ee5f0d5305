/*
 * Saves a dezena bet by passing the form's Compose state to the edit or confirm callback, then
 * writes the outcome back into that state. A new bet updates the running count, the total and the
 * poule, then clears the form. An edit only shows a toast and calls onNovoTipo. A failure only
 * sets mensagemErro.
 */
package br.com.syvitra

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

suspend fun gravarApostaDezena(
    modoEdicao: Boolean,
    onEditar: suspend (String, String, String, Double, Int, Int, String, Boolean) -> ResultadoGravacaoAposta,
    valor: Double,
    onConfirmar: suspend (String, String, String, Double, Int, Int, String, Boolean) -> ResultadoGravacaoAposta,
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
    dividirValor: MutableState<Boolean>,
    possuiAposta: MutableState<Boolean>,
    quantidadeApostas: MutableIntState,
    totalAposta: MutableDoubleState,
    poule: MutableState<String>,
    valorTexto: MutableState<String>
) {
    gravando.value = true
    // Cleared so that an earlier error does not linger during this attempt.
    mensagemErro.value = ""

    val resultado = if (modoEdicao) {
        onEditar(numero1.value, numero2.value, numero3.value, valor, premioDo.intValue, premioAo.intValue, tipoSelecionado.value, dividirValor.value)
    } else {
        onConfirmar(numero1.value, numero2.value, numero3.value, valor, premioDo.intValue, premioAo.intValue, tipoSelecionado.value, dividirValor.value)
    }

    // Reset once the callback returns, whatever the outcome.
    gravando.value = false

    if (resultado.sucesso) {
        if (modoEdicao) {
            Toast.makeText(context, resultado.mensagem, Toast.LENGTH_SHORT).show()
            onNovoTipo()
        } else {
            possuiAposta.value = true
            quantidadeApostas.intValue += 1
            // The result's valorAposta is assigned as the running total, not added to it.
            totalAposta.doubleValue = resultado.valorAposta
            if (resultado.apostaId > 0L) {
                // Zero-padded to at least four digits: id 42 shows as 0042, while 12345 stays
                // 12345. An id of 0 or less keeps the previous poule.
                poule.value = resultado.apostaId.toString().padStart(4, '0')
            }
            numero1.value = ""
            numero2.value = ""
            numero3.value = ""
            valorTexto.value = ""
            dividirValor.value = false
            // The prize range falls back to 1 to 10 for the next bet.
            premioDo.intValue = 1
            premioAo.intValue = 10
        }
    } else {
        mensagemErro.value = resultado.mensagem
    }
}
