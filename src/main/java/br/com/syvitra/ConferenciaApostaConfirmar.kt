/*
 * Sets confirmandoState to true, awaits onConfirmar, and shows its message as a toast. On success
 * it opens payment and leaves the flag true; only a failure resets it.
 */
package br.com.syvitra

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

suspend fun confirmarConferencia(
    onConfirmar: suspend () -> ResultadoOperacaoConferencia,
    context: Context,
    onAbrirPagamento: () -> Unit,
    confirmandoState: MutableState<Boolean>
) {
    confirmandoState.value = true
    val conferencia = onConfirmar()

    if (conferencia.sucesso) {
        Toast.makeText(context, conferencia.mensagem, Toast.LENGTH_SHORT).show()
        onAbrirPagamento()
    } else {
        Toast.makeText(context, conferencia.mensagem, Toast.LENGTH_LONG).show()
        confirmandoState.value = false
    }
}
