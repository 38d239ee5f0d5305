/*
 * Holds one open extraction entry, with its dates and times kept as raw strings and only uf and
 * descricao nullable.
 */
package br.com.syvitra.api

data class ExtracaoAberta(
    val extracaoDataId: Long,
    val extracaoId: Long,
    val nome: String,
    val uf: String?,
    val extracaoProgramacaoId: Long,
    val descricao: String?,
    val dataExtracao: String,
    val dataHoraExtracao: String,
    val dataHoraFechamento: String,
    val status: Int
)
