/*
 * Immutable value pairing a bet id with its poule, extraction and date strings.
 */
package br.com.syvitra

data class AtalhoUltimaPoule(
    val apostaId: Long,
    val poule: String,
    val nomeExtracao: String,
    val dataAposta: String,
)
