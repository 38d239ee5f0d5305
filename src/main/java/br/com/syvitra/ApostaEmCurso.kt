/*
 * Default construction gives existe false with a zero id, value and item count.
 */
package br.com.syvitra

data class ApostaEmCurso(
    val existe: Boolean = false,
    val apostaId: Long = 0L,
    val valor: Double = 0.0,
    val quantidadeItens: Int = 0
)
