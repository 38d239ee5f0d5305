/*
 * Holds one premio row: a Long id, Int premio and grupo, and three strings.
 */
package br.com.syvitra.api

data class ResultadoPremio(
    val resultadoId: Long,
    val premio: Int,
    val milhar: String,
    val centena: String,
    val dezena: String,
    val grupo: Int
)
