package br.com.syvitra.api

/**
 * Every field after mensagem is nullable, so callers must handle each being absent.
 */
data class ApostaResponse(
    val sucesso: Boolean,

    val mensagem: String,

    val apostaId: Long?,

    val apostaItemId: Long?,

    // Valor final do item
    val valorItem: Double?,

    // Valor atual total da aposta
    val valorAposta: Double?
)
