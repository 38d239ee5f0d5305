package br.com.syvitra

import androidx.compose.runtime.Composable

/**
 * Draws GrupoScreen with no lote context, a 0-to-0 range and no bet in progress. Every callback
 * succeeds and always returns bet id 27.
 */
@Composable
fun GrupoContent() {
    // These write callbacks take nine parameters, with modoTeste last. Cotas span the inclusive
    // range, so 5 to 8 gives 4 and 1.5 yields 6.0. Adding a bet adds 135.0 to the total, while an
    // edit leaves it at 135.0.
    GrupoScreen(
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
        onGravarRequisicao = { _, _, _, valorAposta, faixaInicial, faixaFinal, _, _, modoTeste ->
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
        onAlterarRequisicao = { _, _, _, valorAposta, faixaInicial, faixaFinal, _, _, modoTeste ->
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
