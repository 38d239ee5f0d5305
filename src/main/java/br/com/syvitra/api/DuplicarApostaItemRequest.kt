package br.com.syvitra.api

/**
 * Carries the parent bet's id alongside the item id, naming both together.
 */
data class DuplicarApostaItemRequest(
    val apostaId: Long,

    // ID do item original
    val apostaItemId: Long
)
