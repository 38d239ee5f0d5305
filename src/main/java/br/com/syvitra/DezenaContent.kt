package br.com.syvitra

import androidx.compose.runtime.Composable

/**
 * Draws DezenaScreen with no lote context, a 0-to-0 range and no bet in progress. Every callback
 * succeeds and always returns bet id 27.
 */
@Composable
fun DezenaContent() {
    // Cotas span the inclusive range faixaInicial..faixaFinal, so 10 to 12 gives 3 and a
    // valorAposta of 2.0 yields 6.0. In modoTeste the value is not multiplied. Adding a bet adds
    // the 135.0 that onConsultarInforme reports, while an edit leaves the total at 135.0.
    DezenaScreen(
        bancaOperadora = "Rodrigo",
        identificacaoCartela = "LOTECE 15:45 - CE",
        timestampConexao = "28/08/2026 às 15:35",
        primeiraConexao = false,
        origemInicial = 0,
        etapaInicial = null,
        apostaEmCursoInicial = null,
        loteContextoAtual = null,
        inicioFaixa = 0,
        fimFaixa = 0,
        faixaVigenteMinutos = 0.0,
        faixaToleranciaMinutos = 0.0,
        cartelaConfirmada = false,
        onLogoutRequested = {},
        onBancaCorrigidaAutomaticamente = {},
        onConexaoRevalidada = { _: Long -> },
        onConsultarInforme = { ApostaEmCurso(true, 27L, 135.0, 3) },
        onGravarRequisicao = { _, _, _, valorAposta, faixaInicial, faixaFinal, _, modoTeste ->
            val quantidadeCotas = faixaFinal - faixaInicial + 1
            val apuracao = if (!modoTeste) valorAposta * quantidadeCotas else valorAposta
            ResultadoGravacaoAposta(
                sucesso = true,
                mensagem = "Aposta adicionada",
                idAposta = 27L,
                valorApuracao = apuracao,
                totalValorApostas = apuracao + 135.0
            )
        },
        onAlterarRequisicao = { _, _, _, valorAposta, faixaInicial, faixaFinal, _, modoTeste ->
            val quantidadeCotas = faixaFinal - faixaInicial + 1
            val apuracao = if (!modoTeste) valorAposta * quantidadeCotas else valorAposta
            ResultadoGravacaoAposta(
                sucesso = true,
                mensagem = "Jogo atualizado com sucesso.",
                idAposta = 27L,
                valorApuracao = apuracao,
                totalValorApostas = 135.0,
            )
        },
    )
}
