/*
 * Holds one record with its premios list; only descricao is nullable, while status fields, counts
 * and premios default to zero, empty text or an empty list.
 */
package br.com.syvitra.api

data class ResultadoExtracao(
    val extracaoDataId: Long,
    val extracaoId: Long,
    val nomeExtracao: String,
    val descricao: String? = null,
    val dataExtracao: String,
    val dataHoraExtracao: String,
    val status: Int = 0,
    val statusApuracao: Int = 0,
    val statusDescricao: String = "",
    val quantidadePremios: Int = 0,
    val premios: List<ResultadoPremio> = emptyList()
)
