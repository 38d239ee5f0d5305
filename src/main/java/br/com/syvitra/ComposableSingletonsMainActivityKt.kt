/*
 * Holds ready-made composable lambdas as vals of one object, so each lambda is built once when the
 * object is first used and every later read returns that same instance. The first lambda draws the
 * main screen with fixed sample data and do-nothing callbacks. The rest are small button labels
 * and icons. Their receiver types, RowScope or BoxScope, mean they can only be called inside
 * matching row or box content, such as a button's content slot.
 */
package br.com.syvitra

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.syvitra.api.ApostaAbertaResponse
import br.com.syvitra.api.ExtracaoAberta
import br.com.syvitra.api.PagamentoPendenteResponse
import br.com.syvitra.model.OpcaoJogo
import br.com.syvitra.ui.theme.BichoManiaColors

/**
 * In the preview, each suspend lambda returns a constant at once with no I/O, and those taking a
 * Long ignore it: consultarAposta returns the same ApostaAbertaResponse for any id. Wrapping each
 * callback in remember keeps the same lambda instance across recompositions, so TelaPrincipal
 * receives unchanged arguments each time.
 */
internal object `ComposableSingletons$MainActivityKt` {
    // Sample data for previewing the main screen
    val previewTelaPrincipal: @Composable () -> Unit = {
        val extracoes = listOf(
            ExtracaoAberta(
                7L,
                3L,
                "LOTECE 15:45",
                "CE",
                10L,
                "Loteria dos Sonhos Tarde II",
                "2099-12-31",
                "2099-12-31 15:45:00",
                "2099-12-31 15:35:00",
                0
            )
        )
        val consultarAposta = remember<suspend (Long) -> ApostaAbertaResponse> { { _ -> ApostaAbertaResponse(true, true, 27L, 135.0, 3, null) } }
        val pagamentoPendente = remember<suspend () -> PagamentoPendenteResponse> { { PagamentoPendenteResponse(true, false, "Nenhum pagamento pendente.", pagamentoId = null) } }
        val consultarSituacaoAposta = remember<suspend (Long) -> String> { { _ -> "AGUARDANDO RESULTADO" } }
        val resumoPoules = remember<suspend () -> ResumoPoulesMain> { { ResumoPoulesMain(1, 1, 2, 1, 1, 3, 1) } }
        val ultimaPoule = remember<suspend () -> AtalhoUltimaPoule> { { AtalhoUltimaPoule(23L, "0023", "LOTECE 14:00 - CE", "2026-09-01 12:00:00") } }
        TelaPrincipal(
            "Usuário Demo",
            extracoes,
            0,
            onConsultarAposta = consultarAposta,
            onConsultarPagamentoPendente = pagamentoPendente,
            onConsultarSituacaoAposta = consultarSituacaoAposta,
            onConsultarResumoPoules = resumoPoules,
            onConsultarUltimaPouleRepetivel = ultimaPoule,
            contadorNotificacoes = 3,
            onAbrirNotificacoes = remember { { } },
            onAbrirPerfil = remember { { } },
            onAbrirFavoritos = remember { { } },
            onRepetirUltimaPoule = remember { { _: AtalhoUltimaPoule -> } },
            onPagarPendente = remember { { _: Long -> } },
            onJogoClick = remember { { _: OpcaoJogo, _: ExtracaoAberta -> } },
            onDeleteClick = remember { { _: Long -> } },
            onEncerrarClick = remember { { _: Long -> } },
            onHistoricoApostasClick = remember { { } },
            onHistoricoResultadosClick = remember { { } },
            onLogoutClick = remember { { } },
        )
    }

    /**
     * The RowScope receiver makes this callable only where a RowScope is in scope.
     */
    val textoBotaoExcluir: @Composable RowScope.() -> Unit = {
        Text("Excluir", fontWeight = FontWeight.Bold)
    }

    /**
     * This has the same text and weight as textoBotaoCancelarRepeticao but is a separate instance,
     * so either one can change on its own.
     */
    val textoBotaoCancelarExclusao: @Composable RowScope.() -> Unit = {
        Text("Cancelar", fontWeight = FontWeight.Bold)
    }

    /**
     * A null contentDescription gives accessibility services no label for this icon, and its tint
     * uses the theme's error colour.
     */
    val iconeExcluir: @Composable () -> Unit = {
        Icon(Icons.Default.Delete, contentDescription = null, tint = BichoManiaColors.erro)
    }

    val textoBotaoConferirPagamento: @Composable RowScope.() -> Unit = {
        Text("Conferir", fontWeight = FontWeight.Bold)
    }

    /**
     * This is bold, unlike the plain "Cancelar" in textoBotaoCancelarModoRepeticao just below.
     */
    val textoBotaoCancelarRepeticao: @Composable RowScope.() -> Unit = {
        Text("Cancelar", fontWeight = FontWeight.Bold)
    }

    val textoBotaoCancelarModoRepeticao: @Composable RowScope.() -> Unit = {
        Text("Cancelar")
    }

    /**
     * It is drawn at 12.sp, smaller than the 14.sp used in conteudoBotaoFinalizar.
     */
    val textoBotaoTrocarExtracao: @Composable RowScope.() -> Unit = {
        Text("Trocar extração", fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * It is 24.dp and labelled for accessibility, and its BoxScope receiver means it must be
     * placed in box content.
     */
    val iconeNotificacoes: @Composable BoxScope.() -> Unit = {
        Icon(
            Icons.Default.Notifications,
            contentDescription = "Notificações",
            modifier = Modifier.size(24.dp),
            tint = BichoManiaColors.verdePrincipal
        )
    }

    /**
     * It has no scope receiver, so any composable slot can call it, and at 26.dp it is 2.dp larger
     * than the notifications icon.
     */
    val iconePerfil: @Composable () -> Unit = {
        Icon(
            Icons.Default.AccountCircle,
            contentDescription = "Meu perfil",
            modifier = Modifier.size(26.dp),
            tint = BichoManiaColors.verdePrincipal
        )
    }

    /**
     * The row lays out the icon, a 7.dp gap and the label in this order, and without the Spacer
     * the text would touch the icon.
     */
    val conteudoBotaoFinalizar: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.CheckCircle, contentDescription = null, modifier = Modifier.size(19.dp))
        Spacer(Modifier.size(7.dp))
        Text("FINALIZAR", fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
    }
}
