/*
 * Performs a single password-change call, with the shared processing flag raised around it and any
 * non-blank returned error written into the shared message state.
 */
package br.com.syvitra

import androidx.compose.runtime.MutableState

internal class AlterarSenhaSubmitB(
    private val onAlterarSenha: suspend (String, String, String) -> String?,
    private val emailLimpo: String,
    private val codigoLimpo: String,
    private val senhaLimpa: String,
    private val processando: MutableState<Boolean>,
    private val mensagemErro: MutableState<String>
) {
    suspend operator fun invoke() {
        processando.value = true
        mensagemErro.value = ""

        val erro = onAlterarSenha(
            emailLimpo,
            codigoLimpo,
            senhaLimpa
        )

        processando.value = false

        // The message state was emptied at the start, so a null or blank result leaves no error
        // showing.
        if (!erro.isNullOrBlank()) {
            mensagemErro.value = erro
        }
    }
}
