/*
 * Immutable value holding the fields of one bet request.
 */
package br.com.syvitra.api

/**
 * Only the three numbers and casas accept null.
 */
data class ApostaRequest(
    val apostaId: Long,
    val extracaoDataId: Long,
    val tipoJogoId: Int,
    val numero1: String?,
    val numero2: String?,
    val numero3: String?,
    val casas: String?,
    val premioDo: Int,
    val premioAo: Int,

    // Valor informado ao criar a aposta
    val valorAposta: Double,

    val dividirValor: Boolean
)
