/*
 * Carries a single non-null apostaId and no other data for creating a payment.
 */
package br.com.syvitra.api

data class PagamentoCriarRequest(
    val apostaId: Long
)
