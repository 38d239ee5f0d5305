/*
 * Performs the same sequence as RegisterScreenRegistrarA on the two shared states: it sets
 * processing and clears the error, awaits the callback, then resets processing.
 */
package br.com.syvitra

import androidx.compose.runtime.MutableState

private suspend fun RegisterScreenRegistrarB(
    onRegistrar: suspend (String, String, String) -> String?,
    nomeLimpo: String,
    emailLimpo: String,
    senhaLimpa: String,
    processando: MutableState<Boolean>,
    mensagemErro: MutableState<String>
) {

                                processando.value = true
                                mensagemErro.value = ""

                                val erroCadastro = onRegistrar(
                                    nomeLimpo,
                                    emailLimpo,
                                    senhaLimpa
                                )

                                // Processing is reset before the error is set, and a null or blank
                                // result leaves the error empty.
                                processando.value = false

                                if (!erroCadastro.isNullOrBlank()) {
                                    mensagemErro.value = erroCadastro
                                }
                            }
