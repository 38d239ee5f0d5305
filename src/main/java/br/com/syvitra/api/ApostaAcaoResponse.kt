/*
 * Reply to excluirAposta and encerrarAposta; apostaId and valor are optional and default to null.
 */
package br.com.syvitra.api

data class ApostaAcaoResponse(
    val sucesso: Boolean,
    val mensagem: String,
    val apostaId: Long? = null,
    val valor: Double? = null
)
