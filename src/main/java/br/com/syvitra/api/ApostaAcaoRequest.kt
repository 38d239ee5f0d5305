/*
 * Body shared by excluirAposta and encerrarAposta, carrying only the apostaId.
 */
package br.com.syvitra.api

data class ApostaAcaoRequest(
    val apostaId: Long
)
