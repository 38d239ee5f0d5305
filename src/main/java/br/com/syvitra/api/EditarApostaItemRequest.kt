/*
 * Pairs apostaId and apostaItemId with the item's new values; only numero1, numero2, numero3 and
 * casas may be null.
 */
package br.com.syvitra.api

data class EditarApostaItemRequest(
    val apostaId: Long,
    val apostaItemId: Long,
    val tipoJogoId: Int,
    val numero1: String?,
    val numero2: String?,
    val numero3: String?,
    val casas: String?,
    val premioDo: Int,
    val premioAo: Int,
    val valorAposta: Double,
    val valorTotal: Double,
    val dividirValor: Boolean
)
