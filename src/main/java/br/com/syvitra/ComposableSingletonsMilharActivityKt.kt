package br.com.syvitra

import androidx.compose.runtime.Composable

internal object ComposableSingletonsMilharActivityKt {
    /**
     * Fixed sample data. Without dividirValor, both callbacks multiply valor by the inclusive count
     * premioAo - premioDo + 1. For example, valor 2.0 over 1..5 gives 10.0. Add then reports a
     * valorAposta of 145.0, which includes the 135.0 from ApostaEmCurso.
     */
    internal val previewMilhar: @Composable () -> Unit = {
        MilharScreen(
            "Fulano",
            "LOTECE 19:00 - CE",
            "28/08/2026 às 18:50",
            onVoltar = { },
            onNovoTipo = { },
            onEncerrarPoule = { },
            onCarregarAposta = {
                ApostaEmCurso(true, 27L, 135.0, 3)
            },
            onConfirmar = { _, _, valor, premioDo, premioAo, _, dividirValor ->
                // Sem valor fixo, o valor vale para cada item do intervalo
                val valorItem = if (!dividirValor) valor * (premioAo - premioDo + 1) else valor
                ResultadoGravacaoAposta(
                    sucesso = true,
                    mensagem = "Aposta adicionada",
                    apostaId = 27L,
                    valorItem = valorItem,
                    valorAposta = valorItem + 135.0
                )
            },
            onEditar = { _, _, valor, premioDo, premioAo, _, dividirValor ->
                val valorItem = if (!dividirValor) valor * (premioAo - premioDo + 1) else valor
                ResultadoGravacaoAposta(
                    sucesso = true,
                    mensagem = "Jogo atualizado com sucesso.",
                    apostaId = 27L,
                    valorItem = valorItem,
                    valorAposta = 135.0
                )
            }
        )
    }
}
