/*
 * Runs one registration attempt for RegisterScreen. It marks the screen as processing and clears
 * the old error, suspends on the supplied callback, then clears the flag and publishes the
 * returned text when it is not blank.
 */
package br.com.syvitra

import androidx.compose.runtime.MutableState

internal suspend fun RegisterScreenRegistrarA(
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

                                processando.value = false

                                // A null or blank result counts as success and leaves the error
                                // empty.
                                if (!erroCadastro.isNullOrBlank()) {
                                    mensagemErro.value = erroCadastro
                                }
                            }
