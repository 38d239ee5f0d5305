package br.com.syvitra

import androidx.compose.runtime.Composable

/**
 * The stubs charge valor per prize in the inclusive range unless dividirValor is set, so valor 2.0
 * over 10..14 gives 10.0. Adding reports that plus the sample bet's 135.0, while updating keeps
 * 135.0.
 */
@Suppress("ktlint:standard:property-naming", "ktlint:standard:function-naming")
internal object ComposableSingletonsCentenaActivityKt {
    // Preview content: CentenaScreen with sample data and stubbed callbacks.
    val previewCentena: @Composable () -> Unit = {
        CentenaScreen(
            "Joana",
            "LOTECE 15:45 - CE",
            "28/08/2026 \u00e0s 15:35",
            onVoltar = {},
            onNovoTipo = {},
            onEncerrarPoule = {},
            onCarregarAposta = {
                ApostaEmCurso(true, 27L, 135.0, 3)
            },
            onConfirmar = { _, _, valor, premioDo, premioAo, _, dividirValor ->
                // Unless the value is already the total, it is charged once per number in the range.
                val total = if (!dividirValor) valor * (premioAo - premioDo + 1) else valor
                ResultadoGravacaoAposta(true, "Aposta adicionada", 27L, total, total + 135.0)
            },
            onEditar = { _, _, valor, premioDo, premioAo, _, dividirValor ->
                val total = if (!dividirValor) valor * (premioAo - premioDo + 1) else valor
                ResultadoGravacaoAposta(true, "Jogo atualizado com sucesso.", 27L, total, 135.0)
            },
        )
    }
}
