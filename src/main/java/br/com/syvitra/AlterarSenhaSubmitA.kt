/*
 * Runs one password-change submission: it raises the processing flag, clears the error, awaits the
 * callback, then lowers the flag and publishes any error the callback returned.
 */
package br.com.syvitra

import androidx.compose.runtime.MutableState

internal class AlterarSenhaSubmitA(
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

        // A null or blank result means success, so the error cleared earlier stays empty.
        if (!erro.isNullOrBlank()) {
            mensagemErro.value = erro
        }
    }
}
