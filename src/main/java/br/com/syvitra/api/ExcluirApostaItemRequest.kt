/*
 * Names one item by apostaId and apostaItemId; neither field accepts null.
 */
package br.com.syvitra.api

data class ExcluirApostaItemRequest(
    val apostaId: Long,
    val apostaItemId: Long
)
