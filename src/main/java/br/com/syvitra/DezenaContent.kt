package br.com.syvitra

import androidx.compose.runtime.Composable

/**
 * Draws DezenaScreen with no lote context, a 0-to-0 range and no bet in progress. Every callback
 * succeeds and always returns bet id 27.
 */
@Composable
fun DezenaContent() {
    // Prizes span the inclusive range premioDo..premioAo, so 10 to 12 gives 3 and a
    // valor of 2.0 yields 6.0. With dividirValor the value is not multiplied. Adding a bet adds
    // the 135.0 that onCarregarAposta reports, while an edit leaves the total at 135.0.
    DezenaScreen(
        nomeUsuario = "Rodrigo",
        nomeExtracao = "LOTECE 15:45 - CE",
        dataHoraExtracao = "28/08/2026 às 15:35",
        modoEdicao = false,
        tipoJogoIdInicial = 0,
        numero1Inicial = "",
        numero2Inicial = "",
        numero3Inicial = "",
        premioDoInicial = 0,
        premioAoInicial = 0,
        valorApostaInicial = 0.0,
        valorTotalInicial = 0.0,
        dividirValorInicial = false,
        onVoltar = {},
        onNovoTipo = {},
        onEncerrarPoule = { _: Long -> },
        onCarregarAposta = { ApostaEmCurso(true, 27L, 135.0, 3) },
        onConfirmar = { _, _, _, valor, premioDo, premioAo, _, dividirValor ->
            val quantidadePremios = premioAo - premioDo + 1
            val valorItem = if (!dividirValor) valor * quantidadePremios else valor
            ResultadoGravacaoAposta(
                sucesso = true,
                mensagem = "Aposta adicionada",
                apostaId = 27L,
                valorItem = valorItem,
                valorAposta = valorItem + 135.0
            )
        },
        onEditar = { _, _, _, valor, premioDo, premioAo, _, dividirValor ->
            val quantidadePremios = premioAo - premioDo + 1
            val valorItem = if (!dividirValor) valor * quantidadePremios else valor
            ResultadoGravacaoAposta(
                sucesso = true,
                mensagem = "Jogo atualizado com sucesso.",
                apostaId = 27L,
                valorItem = valorItem,
                valorAposta = 135.0,
            )
        },
    )
}
