/*
 * Carries one bet item's detail as immutable data, with no logic of its own.
 */
package br.com.syvitra.api

/**
 * Result fields default to unsettled, unprized, zero hits and no prizes, so an item can be built
 * from bet data alone.
 */
data class ApostaDetalheItem(
    val apostaItemId: Long,
    val tipoJogoId: Int,
    val tipoJogo: String,
    val sigla: String?,
    val numero1: String?,
    val numero2: String?,
    val numero3: String?,
    val numerosDescricao: String?,
    val casas: String?,
    val premioDo: Int,
    val premioAo: Int,
    val valorAposta: Double,
    val valorTotal: Double,
    val dividirValor: Boolean,
    val dataCadastro: String,
    val apurado: Boolean = false,
    val premiado: Boolean = false,
    val quantidadeAcertos: Int = 0,
    val premiosEncontrados: List<Int> = emptyList(),
    val valorPremio: Double = 0.0,
    val dataApuracao: String? = null
)
