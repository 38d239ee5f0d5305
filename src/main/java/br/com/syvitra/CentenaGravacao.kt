/*
 * Saves one bet entry from form fields held in Compose state, sending them to the edit callback or
 * the confirm callback according to a mode flag fixed at construction. The gravando flag marks the
 * save as in progress while the suspend call runs. The result then drives the shared state. A
 * successful edit shows a toast and hands control to onNovoTipo. A successful create updates the
 * count, total and poule and resets the form. A failure only exposes the message.
 */
package br.com.syvitra

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class CentenaGravacao(
    private val modoEdicao: Boolean,
    private val onEditar: suspend (
        tipo: String,
        numero: String,
        valor: Double,
        doPremio: Int,
        aoPremio: Int,
        casas: String,
        dividirValor: Boolean
    ) -> ResultadoGravacaoAposta,
    private val valor: Double,
    private val onConfirmar: suspend (
        tipo: String,
        numero: String,
        valor: Double,
        doPremio: Int,
        aoPremio: Int,
        casas: String,
        dividirValor: Boolean
    ) -> ResultadoGravacaoAposta,
    private val context: Context,
    private val onNovoTipo: () -> Unit,
    private val gravando: MutableState<Boolean>,
    private val mensagemErro: MutableState<String>,
    private val numero: MutableState<String>,
    private val casasTexto: MutableState<String>,
    private val doPremio: MutableIntState,
    private val aoPremio: MutableIntState,
    private val tipoSelecionado: MutableState<String>,
    private val dividirValor: MutableState<Boolean>,
    private val possuiAposta: MutableState<Boolean>,
    private val quantidadeApostas: MutableIntState,
    private val totalAposta: MutableDoubleState,
    private val poule: MutableState<String>,
    private val valorTexto: MutableState<String>,
) {
    suspend operator fun invoke() {
        gravando.value = true
        // Clears any earlier error before the attempt, so a stale message does not outlive a
        // retry.
        mensagemErro.value = ""

        // The amount sent is the constructor's valor; valorTexto is not read here, only cleared
        // afterwards.
        val resultado = if (modoEdicao) {
            onEditar(
                tipoSelecionado.value,
                numero.value,
                valor,
                doPremio.value,
                aoPremio.value,
                casasTexto.value,
                dividirValor.value
            )
        } else {
            onConfirmar(
                tipoSelecionado.value,
                numero.value,
                valor,
                doPremio.value,
                aoPremio.value,
                casasTexto.value,
                dividirValor.value
            )
        }

        // Reached only when the callback returns; an exception from it propagates out of invoke
        // and leaves gravando true.
        gravando.value = false

        if (resultado.sucesso) {
            if (modoEdicao) {
                // An edit returns early without touching the count, total, poule or form fields.
                Toast.makeText(context, resultado.mensagem, Toast.LENGTH_SHORT).show()
                onNovoTipo()
                return
            }

            possuiAposta.value = true
            // The count rises by one per successful create, while the total is replaced with
            // whatever valorAposta the result reports rather than accumulated.
            quantidadeApostas.intValue++
            totalAposta.doubleValue = resultado.valorAposta
            if (resultado.apostaId > 0L) {
                // For example, id 42 becomes "0042", and id 12345 stays "12345" because padStart
                // never truncates. An id of zero or below leaves poule unchanged.
                poule.value = resultado.apostaId.toString().padStart(4, '0')
            }
            numero.value = ""
            casasTexto.value = ""
            valorTexto.value = ""
            dividirValor.value = false
            doPremio.intValue = 1
            // Resets the prize range to its 1 to 10 default; tipoSelecionado is kept, so the next
            // entry uses the same type.
            aoPremio.intValue = 10
        } else {
            // The form fields keep their values on failure, so the entry can be corrected and
            // saved again.
            mensagemErro.value = resultado.mensagem
        }
    }
}
