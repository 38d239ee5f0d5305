/*
 * Holds reusable Compose content for the bet-checking screen as values of a single object. Each
 * lambda is built once and shared by every caller. Four lambdas render fixed Portuguese labels for
 * the delete and duplicate dialogs. One lambda renders the edit icon, an 8 dp gap and a bold label
 * for the back-and-correct button. The preview lambda wraps stub callbacks in `remember`, so they
 * keep their identity across recompositions, and passes them to `ConferenciaApostaScreen`, which
 * drives loading, delete, duplicate, edit, check and navigation through them.
 */
package br.com.syvitra

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.syvitra.api.ApostaDetalheCabecalho
import br.com.syvitra.api.ApostaDetalheItem

import kotlin.collections.emptyList
import kotlin.collections.listOf

/**
 * Blocos de conteúdo composable reutilizados pela tela de conferência de aposta
 * (textos de diálogos e botões, e a pré-visualização da tela com dados fixos).
 */
object `ComposableSingletons$ConferenciaApostaActivityKt` {
    // Texto do botão de cancelar do diálogo de exclusão
    internal val textoBotaoCancelarExclusao: @Composable RowScope.() -> Unit = {
        Text(text = "CANCELAR")
    }

    // Texto do botão de cancelar do diálogo de duplicação
    internal val textoBotaoCancelarDuplicacao: @Composable RowScope.() -> Unit = {
        Text(text = "CANCELAR")
    }

    // Título do diálogo de exclusão
    internal val tituloDialogoExclusao: @Composable () -> Unit = {
        Text(text = "Excluir este jogo?", fontWeight = FontWeight.ExtraBold)
    }

    // Título do diálogo de duplicação
    internal val tituloDialogoDuplicacao: @Composable () -> Unit = {
        Text(text = "Duplicar este jogo?", fontWeight = FontWeight.ExtraBold)
    }

    // Conteúdo do botão de voltar e corrigir
    internal val conteudoBotaoVoltarCorrigir: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.Edit, contentDescription = null)
        Spacer(modifier = Modifier.size(8.dp))
        Text(text = "VOLTAR E CORRIGIR", fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
    }

    // Pré-visualização da tela de conferência com dados fixos e ações sem efeito
    internal val previewConferenciaAposta: @Composable () -> Unit = {
        val onCarregarDetalhe = remember<suspend () -> ResultadoConferenciaAposta> {
            {
                // The load stub suspends nothing and returns straight away with success and an
                // empty message. It supplies one header and two items, a "Milhar" on "2194" and a
                // "Dezena" on "72", so the screen shows a filled list with no network. The delete,
                // duplicate and check stubs likewise return success with a fixed message, whatever
                // id they get. The edit, back and continue-to-payment stubs do nothing. Tapping
                // any action in the preview therefore changes no data, and reloading always yields
                // these same two items.
                ResultadoConferenciaAposta(
                    true,
                    "",
                    ApostaDetalheCabecalho(
                        31L, "0031", 31L, "", 2L, "LOTECE 14:00 - CE",
                        "Loteria dos Sonhos Tarde", "2099-12-31", "2099-12-31 14:00:00", "2099-12-31 13:50:00",
                        0, 0, "2099-12-31 12:00:00", 3.0, 0, "Em andamento", 2, 0, "Pendente", null, null, null,
                        false, 0, 0.0, null, null, "EM ANDAMENTO"
                    ),
                    listOf(
                        ApostaDetalheItem(
                            1L, 1, "Milhar", "M", "2194", null, null, "2194", null, 1, 10, 2.0, 2.0, false,
                            "2099-12-31 12:00:00", false, false, 0, emptyList(), 0.0, null
                        ),
                        ApostaDetalheItem(
                            2L, 7, "Dezena", "D", "72", null, null, "72", null, 1, 5, 1.0, 1.0, false,
                            "2099-12-31 12:01:00", false, false, 0, emptyList(), 0.0, null
                        )
                    )
                )
            }
        }
        val onExcluirItem = remember<suspend (Long) -> ResultadoOperacaoConferencia> {
            { ResultadoOperacaoConferencia(true, "Jogo exclu\u00eddo com sucesso.") }
        }
        val onDuplicarItem = remember<suspend (Long) -> ResultadoOperacaoConferencia> {
            { ResultadoOperacaoConferencia(true, "Jogo duplicado com sucesso.") }
        }
        val onEditarItem = remember<(ApostaDetalheItem, ApostaDetalheCabecalho) -> Unit> {
            { _, _ -> }
        }
        val onConferir = remember<suspend () -> ResultadoOperacaoConferencia> {
            { ResultadoOperacaoConferencia(true, "Aposta encerrada com sucesso.") }
        }
        val onVoltar = remember<() -> Unit> { {} }
        val onContinuarPagamento = remember<() -> Unit> { {} }
        ConferenciaApostaScreen(
            "Fulano", 31L, 0, onCarregarDetalhe, onExcluirItem, onDuplicarItem,
            onEditarItem, onConferir, onVoltar, onContinuarPagamento
        )
    }
}
