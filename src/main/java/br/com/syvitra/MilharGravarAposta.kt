/*
 * Submits a bet through one of two callbacks, chosen by modoEdicao, passing the current form
 * values, then updates the Compose state from the result. gravando is set before the callback and
 * cleared after it returns, and a failure puts the message into mensagemErro. A successful edit
 * shows a toast and calls onNovoTipo, while a successful new bet marks that a bet exists, bumps
 * the count, updates the total and resets the form fields for the next entry.
 */
package br.com.syvitra

import android.content.Context
import android.widget.Toast

suspend fun gravarAposta(
    modoEdicao: Boolean,
    onEditar: suspend (String, String, Double, Int, Int, String, Boolean) -> ResultadoGravacaoAposta,
    valor: Double,
    onConfirmar: suspend (String, String, Double, Int, Int, String, Boolean) -> ResultadoGravacaoAposta,
    context: Context,
    onNovoTipo: () -> Unit,
    gravando: androidx.compose.runtime.MutableState<Boolean>,
    mensagemErro: androidx.compose.runtime.MutableState<String>,
    numero: androidx.compose.runtime.MutableState<String>,
    casasTexto: androidx.compose.runtime.MutableState<String>,
    doPremio: androidx.compose.runtime.MutableIntState,
    aoPremio: androidx.compose.runtime.MutableIntState,
    tipoSelecionado: androidx.compose.runtime.MutableState<String>,
    dividirValor: androidx.compose.runtime.MutableState<Boolean>,
    possuiAposta: androidx.compose.runtime.MutableState<Boolean>,
    quantidadeApostas: androidx.compose.runtime.MutableIntState,
    totalAposta: androidx.compose.runtime.MutableDoubleState,
    poule: androidx.compose.runtime.MutableState<String>,
    valorTexto: androidx.compose.runtime.MutableState<String>
) {
    gravando.value = true
    // Clears any earlier error so only this attempt's message shows.
    mensagemErro.value = ""

    val resultado = if (modoEdicao) onEditar(
        numero.value,
        tipoSelecionado.value,
        valor,
        doPremio.intValue,
        aoPremio.intValue,
        casasTexto.value,
        dividirValor.value
    ) else onConfirmar(
        numero.value,
        tipoSelecionado.value,
        valor,
        doPremio.intValue,
        aoPremio.intValue,
        casasTexto.value,
        dividirValor.value
    )

    gravando.value = false

    if (resultado.sucesso) {
        if (modoEdicao) {
            Toast.makeText(context, resultado.mensagem, Toast.LENGTH_SHORT).show()
            onNovoTipo()
        } else {
            possuiAposta.value = true
            quantidadeApostas.intValue += 1
            // Set from resultado.valorAposta, not summed from valor here.
            totalAposta.doubleValue = resultado.valorAposta

            if (resultado.apostaId > 0) {
                // Zero-pads the id to four digits, e.g. 7 becomes 0007, while longer ids stay as
                // they are; an id of 0 or less leaves poule unchanged.
                poule.value = resultado.apostaId.toString().padStart(4, '0')
            }

            numero.value = ""
            casasTexto.value = ""
            valorTexto.value = ""
            dividirValor.value = false
            doPremio.intValue = 1
            aoPremio.intValue = 10
        }
    } else {
        mensagemErro.value = resultado.mensagem
    }
}
